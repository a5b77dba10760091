/*
 * Keeps version strings in the TemperatureVersion table so callers can compare a given version
 * with the stored one. Each method opens and closes the inherited database itself.
 */
package com.meldarix.temperature.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class TemperatureVersionDataSource extends IHealthDataSource {
	
	private String[] allColumns = {"Version"};

	public TemperatureVersionDataSource(Context context) {
		super(context);
	}

	/**
	 * True when no row holds exactly this version. It stays false if the query throws.
	 */
	public boolean checkNeedDownload(String version){
		
		Cursor cursor = null ;
		boolean needDownload = false;
		try {
			
			super.open();
			cursor = database.query("TemperatureVersion", allColumns, "Version = ?", new String[] {version}, null, null, null);
			if (cursor.getCount()<=0) {
				needDownload = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return needDownload;
	}
	
	/**
	 * Returns the Version of the first row the query yields, or the initial value when the table
	 * is empty or the query fails.
	 */
	public String getLastVersions(){
		
		Cursor cursor = null ;
		String version = "";
		try {
			
			super.open();
			cursor = database.query("TemperatureVersion", allColumns, null, null, null, null, null);
			if (cursor.getCount()>0) {
				cursor.moveToFirst();
				version = cursor.getString(cursor.getColumnIndex("Version"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return version;
	}
	
	public void insert(String versions){
		
		try {
			
			super.open();
			ContentValues cv = new ContentValues();
			cv.put("Version", versions);
			database.insert("TemperatureVersion", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}
	
	public void update(String versions){
		
		try {
			super.open();
			
			ContentValues values = new ContentValues();
			// Matches every row with a non-empty version, so all such rows take the new value;
			// rows with a NULL Version do not match.
			String where = "Version != ''";
			values.put("Version", versions);
			database.update("TemperatureVersion", values, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}
}
