/*
 * Reads and writes rows of the ECGIndexRecord table, converting between ECGIndexRecordDataEntity
 * objects and column values. Each method calls the inherited open() before using the database
 * handle and close() in a finally block, so no connection is held between calls. Rows whose
 * ServerId is -1 or whose UpdateState is 1 are the ones getNotUploadECGIndexRecord selects.
 * updateECGIndexRecordServerId rewrites those two columns by local ID, while the other writes
 * match rows by ServerId. Exceptions are printed, not rethrown, so failures show only as null,
 * false or an unchanged table.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ECGIndexRecordDataSource extends IHealthDataSource{
	/**
	 * Projection shared by every query here. Columns are read by name, so any name read below but
	 * missing here makes getColumnIndex return -1, the read throws, and the method's catch takes
	 * over.
	 */
	private String[] allColumns = {"ID", "RecordTime", "Type", "R2r", "MacAddress", "Status", "Memo", "ServerId", "LastUpdate", "UpdateState"};
	
	public ECGIndexRecordDataSource(Context context) {
		super(context);
	}
	
	/**
	 * ID is not put into the values, so the stored row's ID comes from the table, not from
	 * data.getId(). A failed insert is only printed.
	 */
	public void insertECGIndexRecord(ECGIndexRecordDataEntity data)
	{
		try
		{
			super.open();
			
			ContentValues newValues = new ContentValues();
			newValues.put("RecordTime", data.getRecordTime());
			newValues.put("Type", data.getType());
			newValues.put("R2r", data.getR2r());
			newValues.put("MacAddress", data.getMacAddress());
			newValues.put("Status", data.getStatus());
			newValues.put("Memo", data.getMemo());
			newValues.put("ServerId", data.getServerId());
			newValues.put("LastUpdate", data.getLastUpdate());
			newValues.put("UpdateState", data.getUpdate());
			
			database.insert("ECGIndexRecord", null, newValues);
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
	 * Rows are matched by ServerId and ServerId itself is not rewritten. Every row sharing that
	 * value gets the same fields, so an entity whose ServerId is -1 updates every row holding -1.
	 */
	public void updateECGIndexRecord(ECGIndexRecordDataEntity data)
	{
		try
		{
			super.open();
			
			ContentValues newValues = new ContentValues();
			String whereClause = "ServerId=" + data.getServerId();
			
			newValues.put("RecordTime", data.getRecordTime());
			newValues.put("Type", data.getType());
			newValues.put("R2r", data.getR2r());
			newValues.put("MacAddress", data.getMacAddress());
			newValues.put("Status", data.getStatus());
			newValues.put("Memo", data.getMemo());
			newValues.put("LastUpdate", data.getLastUpdate());
			newValues.put("UpdateState", data.getUpdate());
			
			database.update("ECGIndexRecord", newValues, whereClause, null);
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
	 * Removes every row with this ServerId; a value that matches nothing simply deletes nothing.
	 */
	public void deleteECGIndexRecordByServerId(int serverId)
	{
		try
		{
			super.open();
			
			database.delete("ECGIndexRecord", "ServerId = " + serverId, null);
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
	 * Returns rows with ServerId -1 or UpdateState 1, latest RecordTime first. An empty match
	 * gives an empty list, while any exception gives null because the partly filled list is
	 * dropped.
	 */
	public ArrayList<ECGIndexRecordDataEntity> getNotUploadECGIndexRecord()
	{
		ArrayList<ECGIndexRecordDataEntity> memberList = null;
		Cursor cursor = null;
		
		try
		{
			super.open();
			
			memberList = new ArrayList<ECGIndexRecordDataEntity>();
			
			cursor = database.query("ECGIndexRecord", allColumns, "ServerId = ? OR UpdateState = ?", new String[] {"-1", "1"}, null, null, "RecordTime desc");
			
			// On an empty cursor isAfterLast is already true, so the loop body never runs.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				ECGIndexRecordDataEntity data = new ECGIndexRecordDataEntity();
				
				data.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				data.setType(cursor.getString(cursor.getColumnIndex("Type")));
				data.setR2r(cursor.getString(cursor.getColumnIndex("R2r")));
				data.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				data.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
				data.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				data.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				data.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
				data.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				
				memberList.add(data);
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			memberList = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return memberList;
	}
	
	/**
	 * Same row mapping with no filter: every row, latest RecordTime first, an empty list for an
	 * empty table and null on error.
	 */
	public ArrayList<ECGIndexRecordDataEntity> getAllECGIndexRecord()
	{
		ArrayList<ECGIndexRecordDataEntity> memberList = null;
		Cursor cursor = null;
		
		try
		{
			super.open();
			
			memberList = new ArrayList<ECGIndexRecordDataEntity>();
			
			cursor = database.query("ECGIndexRecord", allColumns, null, null, null, null, "RecordTime desc");
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				ECGIndexRecordDataEntity data = new ECGIndexRecordDataEntity();
				
				data.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				data.setType(cursor.getString(cursor.getColumnIndex("Type")));
				data.setR2r(cursor.getString(cursor.getColumnIndex("R2r")));
				data.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				data.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
				data.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				data.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				data.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
				data.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				
				memberList.add(data);
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			memberList = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return memberList;
	}
	
	/**
	 * Matches by local ID and sets ServerId and UpdateState together. For id 7, serverId 120 and
	 * updateState 0, row 7 gets ServerId 120 and UpdateState 0 and so no longer meets
	 * getNotUploadECGIndexRecord's filter. An unknown id changes nothing.
	 */
	public void updateECGIndexRecordServerId(int id, int serverId, int updateState)
	{
		try
		{
			super.open();
			
			ContentValues newValues = new ContentValues();
			newValues.put("ServerId", serverId);
			newValues.put("UpdateState", updateState);
			
			String whereClause = "ID=" + id;
			
			database.update("ECGIndexRecord", newValues, whereClause, null);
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
	 * True when at least one row has this ServerId; the sort order does not affect the count. An
	 * exception leaves false, the same as not found.
	 */
	public boolean checkServerExists(int serverId)
	{
		boolean isExist = false;
		Cursor cursor = null;
		
		try
		{
			super.open();
			cursor = database.query("ECGIndexRecord", allColumns, "ServerId = ?", new String[]{serverId+""}, null, null, "RecordTime desc");
			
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
	 * Walks rows latest RecordTime first and returns the first whose ServerId is not -1. Returns
	 * null when every row has -1, the table is empty, or the query throws.
	 */
	public ECGIndexRecordDataEntity getNewestIndexRecordData()
	{
		ECGIndexRecordDataEntity data = null;
		Cursor cursor = null;
		
		try
		{
			super.open();
			
			cursor = database.query("ECGIndexRecord", allColumns, null, null, null, null, "RecordTime desc");
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				
				if(cursor.getInt(cursor.getColumnIndex("ServerId")) != -1)
				{
					ECGIndexRecordDataEntity newest = new ECGIndexRecordDataEntity();
					
					newest.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					newest.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
					newest.setType(cursor.getString(cursor.getColumnIndex("Type")));
					newest.setR2r(cursor.getString(cursor.getColumnIndex("R2r")));
					newest.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
					newest.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
					newest.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
					newest.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
					newest.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
					newest.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
					
					data = newest;
					// Stops at the first match; without it the loop would keep overwriting data
					// with older rows.
					break;
				}
				
				cursor.moveToNext();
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
		
		return data;
	}
}
