/*
 * Same single-value version store pattern as ECGIndexRecordVersionDataSource, but for the
 * ECGIndexResultVersion table. getLastVersions reads the first row, insert adds a row and update
 * overwrites existing ones, with the inherited open() and close() around each call.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ECGIndexResultVersionDataSource extends IHealthDataSource {

	private String[]allColumns = {"IndexResultVersion"};
	
	public ECGIndexResultVersionDataSource(Context context) {
		super(context);
	}
	
	/**
	 * Returns an empty string when the table has no rows or the query throws; otherwise returns
	 * the first row's value.
	 */
	public String getLastVersions()
	{
		String returnValue = "";
		Cursor cursor = null;
		
		try
		{
			super.open();
			cursor = database.query("ECGIndexResultVersion", allColumns, null, null, null, null, null);
			
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				returnValue = cursor.getString(cursor.getColumnIndex("IndexResultVersion"));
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
		
		return returnValue;
	}
	
	public void insert(String version)
	{		
		try
		{
			super.open();
			
			ContentValues newValues = new ContentValues();
			newValues.put("IndexResultVersion", version);
			
			database.insert("ECGIndexResultVersion", null, newValues);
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
	
	public void update(String version)
	{
		try
		{
			super.open();
			
			ContentValues newValues = new ContentValues();
			newValues.put("IndexResultVersion", version);
			
			// Only rows whose value is not the empty string are rewritten. An empty table stays
			// unchanged, so a version has to be stored with insert first.
			String whereClause = "IndexResultVersion != ''";
			
			database.update("ECGIndexResultVersion", newValues, whereClause, null);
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
}
