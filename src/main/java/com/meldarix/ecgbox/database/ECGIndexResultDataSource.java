/*
 * Reads and writes the ECGIndexResult table, mapping rows to and from ECGIndexResultDataEntity.
 * Each method calls the inherited open() before using the database handle and close() in finally,
 * and prints any exception instead of throwing it. IndexResultID is the key for update and the
 * existence check. IndexID groups the results that getIndexResultDataByIndexID returns together.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ECGIndexResultDataSource extends IHealthDataSource{
	/**
	 * Every column read in getIndexResultDataByIndexID has to be listed here, since values are
	 * looked up by name.
	 */
	private String[] allColumns = {"ID", "RecordTime", "IndexResultID", "IndexID", "IndexParamTypeID", "IndexTypeName", "IndexName", "IndexValue", "IndexUnit"};
	
	public ECGIndexResultDataSource(Context context) {
		super(context);
	}
	
	/**
	 * ID is left out, so the stored row's ID comes from the table. A failure is printed, and the
	 * call returns normally.
	 */
	public void insertECGIndexResult(ECGIndexResultDataEntity data)
	{
		try
		{
			super.open();
			
			ContentValues newValues = new ContentValues();
			newValues.put("RecordTime", data.getRecordTime());
			newValues.put("IndexResultID", data.getIndexResultId());
			newValues.put("IndexID", data.getIndexId());
			newValues.put("IndexParamTypeID", data.getIndexParamTypeId());
			newValues.put("IndexTypeName", data.getIndexTypeName());
			newValues.put("IndexName", data.getIndexName());
			newValues.put("IndexValue", data.getIndexValue());
			newValues.put("IndexUnit", data.getIndexUnit());
			
			database.insert("ECGIndexResult", null, newValues);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			super.close();
		}
	}
	
	/**
	 * Rewrites every row with the entity's IndexResultID, while IndexResultID and ID themselves
	 * are not changed. No matching row means nothing happens.
	 */
	public void updateECGIndexResult(ECGIndexResultDataEntity data)
	{
		try
		{
			super.open();
			
			ContentValues newValues = new ContentValues();
			String whereClause = "IndexResultID=" + data.getIndexResultId();
			
			newValues.put("RecordTime", data.getRecordTime());
			newValues.put("IndexID", data.getIndexId());
			newValues.put("IndexParamTypeID", data.getIndexParamTypeId());
			newValues.put("IndexTypeName", data.getIndexTypeName());
			newValues.put("IndexName", data.getIndexName());
			newValues.put("IndexValue", data.getIndexValue());
			newValues.put("IndexUnit", data.getIndexUnit());
			
			database.update("ECGIndexResult", newValues, whereClause, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			super.close();
		}
	}
	
	/**
	 * The argument is compared with IndexResultID. Returns true when any row matches, and false
	 * when none does or the query throws; the ORDER BY has no effect on the count.
	 */
	public boolean checkServerExists(int serverId)
	{
		boolean isExist = false;
		Cursor cursor = null;
		
		try
		{
			super.open();
			cursor = database.query("ECGIndexResult", allColumns, "IndexResultID = ?", new String[]{serverId+""}, null, null, "RecordTime, IndexParamTypeID desc");
			
			if(cursor.getCount() > 0){
				isExist = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (cursor != null) cursor.close();
			super.close();
		}
		return isExist;
	}
	
	/**
	 * Returns the results for one IndexID, lowest IndexParamTypeID first. When no row matches, it
	 * gives null rather than an empty list. It also gives null on error, because rows is assigned
	 * to listData only after the loop completes.
	 */
	public ArrayList<ECGIndexResultDataEntity> getIndexResultDataByIndexID(int indexID)
	{
		ArrayList<ECGIndexResultDataEntity> listData = null;
		Cursor cursor = null;
		
		try
		{
			super.open();
			
			cursor = database.query("ECGIndexResult", allColumns, "IndexID = ?", new String[] {String.valueOf(indexID)}, null, null, "IndexParamTypeID asc");
			
			if(cursor.getCount() > 0)
			{
				ArrayList<ECGIndexResultDataEntity> rows = new ArrayList<ECGIndexResultDataEntity>();
				
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					ECGIndexResultDataEntity data = new ECGIndexResultDataEntity();
					
					data.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
					data.setIndexResultId(cursor.getInt(cursor.getColumnIndex("IndexResultID")));
					data.setIndexId(cursor.getInt(cursor.getColumnIndex("IndexID")));
					data.setIndexParamTypeId(cursor.getInt(cursor.getColumnIndex("IndexParamTypeID")));
					data.setIndexTypeName(cursor.getString(cursor.getColumnIndex("IndexTypeName")));
					data.setIndexName(cursor.getString(cursor.getColumnIndex("IndexName")));
					data.setIndexValue(cursor.getInt(cursor.getColumnIndex("IndexValue")));
					data.setIndexUnit(cursor.getString(cursor.getColumnIndex("IndexUnit")));
					
					rows.add(data);
					cursor.moveToNext();
				}
				
				listData = rows;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return listData;
	}
}
