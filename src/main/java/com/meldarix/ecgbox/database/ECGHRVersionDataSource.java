/*
 * Reads and writes version strings in the ECGHRVersion table through the database handle inherited
 * from IHealthDataSource. Each method opens the source, runs one query, insert or update, and then
 * closes it in finally. Exceptions are printed rather than thrown, so callers see only the default
 * result.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ECGHRVersionDataSource extends IHealthDataSource {

	private String[] allColumns = { "HRVersion"};
	public ECGHRVersionDataSource(Context context) {
		super(context);		
	}
	
	/**
	 * Returns true only when no row holds exactly this value; a matching row or any exception
	 * gives false.
	 */
	public boolean checkNeedDownload(String value){
		boolean result = false;
		Cursor cursor = null;
		try
		{
			super.open();				
			cursor = database.query("ECGHRVersion", allColumns,
					"HRVersion = ?", new String[] { value }, null, null, null);
			if(cursor.getCount() <= 0)
				result = true;
			else
				result = false;
		} catch(Exception ex){
			ex.printStackTrace();				
		} finally {
			if (cursor != null)
				cursor.close();
			super.close();
		}
		return result;
	}
	
	/**
	 * Returns HRVersion from the first row of an unordered query, or an empty string when the
	 * table is empty or the query fails.
	 */
	public String getLastVersions(){
		String result = "";
		Cursor cursor = null;
		
		try
		{
			super.open();
			cursor = database.query("ECGHRVersion", allColumns, null, null, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				int index = cursor.getColumnIndex("HRVersion");		
				result = cursor.getString(index);
			}
		} catch(Exception ex){
			ex.printStackTrace();				
		} finally {
			if (cursor != null)
				cursor.close();
			super.close();
		}
		return result;
	}

	public void insert(String value) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			values.put("HRVersion", value);
			
			database.insert("ECGHRVersion", null, values);			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {			
			super.close();
		}
	}
	
	public void update(String value){
		try {
			super.open();
			
			ContentValues values = new ContentValues();
			values.put("HRVersion", value);
			
			// Update never adds a row, so on an empty table nothing changes and insert must run
			// first.
			database.update("ECGHRVersion", values, "HRVersion != ''", null);			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {			
			super.close();
		}
	}
}
