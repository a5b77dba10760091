/*
 * Keeps an ECG index version string in the ECGIndexVersion table, with the inherited open() and
 * close() around each call. getLastVersions reads the first row, insert adds a row, update
 * overwrites existing rows, and checkNeedDownload reports whether a given version is absent.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ECGIndexRecordVersionDataSource extends IHealthDataSource{

	private String[]allColumns = {"IndexVersion"};
	
	public ECGIndexRecordVersionDataSource(Context context) {
		super(context);
	}
	
	/**
	 * Returns the first row's value, or an empty string when the table has no rows or the query
	 * throws.
	 */
	public String getLastVersions()
	{
		String returnValue = "";
		Cursor cursor = null;
		
		try
		{
			super.open();
			cursor = database.query("ECGIndexVersion", allColumns, null, null, null, null, null);
			
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				returnValue = cursor.getString(cursor.getColumnIndex("IndexVersion"));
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
			newValues.put("IndexVersion", version);
			
			database.insert("ECGIndexVersion", null, newValues);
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
			newValues.put("IndexVersion", version);
			
			// Only rows whose value is not the empty string are rewritten, and a NULL value is not
			// matched either. An empty table stays unchanged, so a version has to be stored with
			// insert first.
			String whereClause = "IndexVersion != ''";
			
			database.update("ECGIndexVersion", newValues, whereClause, null);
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
	 * True when no row holds exactly this text; with v1 stored and v2 passed, the count is 0 and
	 * the result is true. If the query throws, the result stays false.
	 */
	public boolean checkNeedDownload(String version)
	{
		boolean needDownload = false;
		
		Cursor cursor = null;
		
		try
		{
			super.open();
			
			cursor = database.query("ECGIndexVersion", allColumns, "IndexVersion = ?" , new String[] {version}, null, null, null);
		
			if(cursor.getCount() <= 0)
			{
				needDownload = true;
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
		
		return needDownload;
	}
}
