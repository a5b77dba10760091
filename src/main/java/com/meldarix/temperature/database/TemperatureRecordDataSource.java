/*
 * Reads and writes temperature readings in the TemperatureRecord SQLite table and maps each cursor
 * row to a TemperatureRecordDataEntity by column name. Every public method opens the inherited
 * database itself, runs one query or statement, and closes the cursor and database in finally, so
 * no connection is held between calls. Most reads skip rows whose Stasue is 'D'. The lookups by Id
 * or ServerId and the not-uploaded query do not skip them. The ServerId and UpdateState columns
 * tie local rows to server copies, and exceptions are printed and never rethrown.
 */
package com.meldarix.temperature.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class TemperatureRecordDataSource extends IHealthDataSource {
	
	private Context mContext;
	/**
	 * Columns are read back with getColumnIndex by name, so their order here does not matter, but
	 * a column left out of this array cannot be read.
	 */
	private String[] allColumns = {"Id","RecordTime","Value","Location","Unit","MacAddress","DeviceType","AutoMeasure","Memo","ServerId","UpdateState","Stasue","LastUpdate"};
	/**
	 * Aliases the grouped day and its average back to RecordTime and Value, so
	 * getTemperatureRecordByWeekly can read them with the same column names as full rows.
	 */
	private String[] avgColumns = {"substr(RecordTime,1,10) as RecordTime","avg(Value)  as Value"};
	
	public TemperatureRecordDataSource(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Returns the newest row not marked 'D', or null when the table has no such row or the query
	 * fails.
	 */
	public TemperatureRecordDataEntity getLastTemperatureRecordByDate(){
		
		TemperatureRecordDataEntity record = null;
		Cursor cursor = null;
		try {
			
			super.open();
			// The "OR Stasue IS NULL" part is needed because NULL != 'D' gives NULL in SQL, which
			// would drop rows that have no status; "RecordTime desc" with limit "1" picks the
			// latest reading.
			cursor = database.query("TemperatureRecord", allColumns, "Stasue != 'D' OR Stasue IS NULL", null, null, null, "RecordTime desc","1");
			
			cursor.moveToFirst();
			// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs and record stays null; the break makes this loop act as an if.
			while (!cursor.isAfterLast()) {
				record = new  TemperatureRecordDataEntity();
				record.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				record.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				record.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
				record.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
				record.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
				record.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				record.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				record.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
				record.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));	
				record.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				record.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				record.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
				record.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return record;
	}
	
	/**
	 * Returns every non-deleted row, newest first: an empty list when there are none, and null if
	 * anything throws.
	 */
	public ArrayList<TemperatureRecordDataEntity> getAllTemperatureRecord(){
		
		ArrayList<TemperatureRecordDataEntity> records = null;
		Cursor cursor = null;
		try {
			
			super.open();
			// The list is created only after open succeeds, so a failure in open leaves records
			// null rather than empty.
			records = new ArrayList<TemperatureRecordDataEntity>();
			cursor = database.query("TemperatureRecord", allColumns, "Stasue != 'D' OR Stasue IS NULL", null, null, null, "RecordTime desc");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TemperatureRecordDataEntity record = new  TemperatureRecordDataEntity();
				record.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				record.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				record.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
				record.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
				record.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
				record.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				record.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				record.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
				record.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));	
				record.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				record.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				record.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
				record.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
				records.add(record);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			records = null;
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return records;
	}
	
	/**
	 * Unlike the other single-row reads, this creates the entity before the query, so an unmatched
	 * Id returns an entity with default fields instead of null. The parameter is matched against
	 * the Id column, and rows marked 'D' are included.
	 */
	public TemperatureRecordDataEntity getTemperatureRecordByRecordId(int uploadId){
		
		TemperatureRecordDataEntity record = new TemperatureRecordDataEntity();
		Cursor cursor = null;
		try {
			
			super.open();
			
			// Id is bound as a string argument; the ordering and limit still leave at most one
			// row.
			cursor = database.query("TemperatureRecord", allColumns, "Id = ?", new String[] {String.valueOf(uploadId)}, null, null, "RecordTime desc","1");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				record.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				record.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				record.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
				record.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
				record.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
				record.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				record.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				record.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
				record.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));	
				record.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				record.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				record.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
				record.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return record;
	}
	
	/**
	 * Matches the first ten characters of RecordTime against day. For example, with RecordTime
	 * "2000-01-02 08:30:00", a day of "2000-01-02" matches, and only rows with the given Location
	 * are returned.
	 */
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByDay(String day,int location){
		
		ArrayList<TemperatureRecordDataEntity> records = null;
		Cursor cursor = null;
		try {
			
			super.open();
			records = new ArrayList<TemperatureRecordDataEntity>();
			cursor = database.query("TemperatureRecord", allColumns, "substr(RecordTime,1,10) = ? AND Location = ? AND (Stasue != 'D' OR Stasue IS NULL)", new String[] {day,String.valueOf(location)}, null, null, "RecordTime desc");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TemperatureRecordDataEntity record = new  TemperatureRecordDataEntity();
				record.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				record.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				record.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
				record.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
				record.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
				record.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				record.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				record.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
				record.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));	
				record.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				record.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				record.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
				record.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
				records.add(record);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			records = null;
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return records;
	}
	
	/**
	 * Filters by day range only, with no Location condition, and returns full rows.
	 */
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByDate(String begin,String end){
		
		ArrayList<TemperatureRecordDataEntity> records = null;
		Cursor cursor = null;
		try {
			
			super.open();
			records = new ArrayList<TemperatureRecordDataEntity>();
			
			// BETWEEN includes both ends, so begin "2000-01-01" and end "2000-01-07" return seven
			// days of rows. No ORDER BY is given, so the row order is whatever SQLite returns.
			String sql = "SELECT * FROM TemperatureRecord WHERE substr(RecordTime,1,10) between  ? and ? and (Stasue != 'D' OR Stasue IS NULL)";
			String[] selectionArgs = new String[]{begin, end};
			cursor = database.rawQuery(sql, selectionArgs);
			
			if (cursor.getCount() > 0) {
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TemperatureRecordDataEntity record = new  TemperatureRecordDataEntity();
					record.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					record.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
					record.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
					record.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
					record.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
					record.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
					record.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
					record.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
					record.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));	
					record.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
					record.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
					record.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
					record.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
					records.add(record);
					cursor.moveToNext();
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			records = null;
		} finally{
			if (cursor != null) cursor.close();
			super.close();
		}
		return records;
	}
	
	/**
	 * Produces one entity per day in the range for a location, holding the average Value. For
	 * example, readings of 36.5, 36.7 and 36.9 on one day give one entity with Value 36.7. All
	 * other fields keep the entity's defaults.
	 */
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByWeekly(String begin,String end,int location){
		
		ArrayList<TemperatureRecordDataEntity> records = null;
		Cursor cursor = null;
		try {
			
			super.open();
			records = new ArrayList<TemperatureRecordDataEntity>();
			// one averaged value per day
			cursor = database.query("TemperatureRecord", avgColumns, "substr(RecordTime,1,10) between  ? and ? AND Location = ? AND (Stasue != 'D' OR Stasue IS NULL)", new String[] {begin,end,String.valueOf(location)}, "substr(RecordTime,1,10) ", null, "RecordTime desc");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TemperatureRecordDataEntity record = new  TemperatureRecordDataEntity();

				// Appends a midnight time so the day string has the same length and shape as a
				// full timestamp.
				record.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime"))+" 00:00:00");
				record.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
				records.add(record);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			records = null;
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return records;
	}
	
	/**
	 * Id is not put, so the table supplies it. A failed insert is only printed, and the caller
	 * gets no signal.
	 */
	public void insertTemperatureRecord(TemperatureRecordDataEntity record){
		
		try {
			
			super.open();
			ContentValues cv = new ContentValues();
			cv.put("RecordTime", record.getRecordTime());
			cv.put("Value", record.getValue());
			cv.put("Location", record.getLocation());
			cv.put("Unit", record.getUnit());
			cv.put("MacAddress", record.getMacAddress());
			cv.put("DeviceType", record.getDeviceType());
			cv.put("AutoMeasure", record.getAuto());
			cv.put("Memo", record.getMemo());
			cv.put("ServerId", record.getServerId());
			cv.put("UpdateState", record.getUpdate());
			cv.put("Stasue", record.getStatus());
			cv.put("LastUpdate", record.getLastUpdate());
			
			database.insert("TemperatureRecord", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}
	
	/**
	 * Selects rows whose ServerId is -1 or whose UpdateState is 1, newest first, whatever their
	 * Stasue.
	 */
	public ArrayList<TemperatureRecordDataEntity> getNotUploadTemperatureRecord(){
		ArrayList<TemperatureRecordDataEntity> records = null;
		Cursor cursor = null;
		try {
			
			super.open();
			records = new ArrayList<TemperatureRecordDataEntity>();
			// Both values are passed as strings and compared with the stored columns by SQLite.
			cursor = database.query("TemperatureRecord", allColumns, "ServerId = ? OR UpdateState = ?", new String[] {"-1","1"}, null, null, "RecordTime desc");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TemperatureRecordDataEntity record = new  TemperatureRecordDataEntity();
				record.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				record.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				record.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
				record.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
				record.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
				record.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				record.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				record.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
				record.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));	
				record.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				record.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				record.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
				record.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
				records.add(record);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			records = null;
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return records;
	}
	
	/**
	 * True when at least one row, of any status, has this ServerId; false when none do or the
	 * query throws.
	 */
	public boolean checkServerExists(int serverId){
		
		Cursor cursor = null ;
		boolean exists = false;
		try {
			
			super.open();
			cursor = database.query("TemperatureRecord", allColumns, "ServerId = ?", new String[] {serverId+""}, null, null, "RecordTime desc");
			if (cursor.getCount()>0) {
				exists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return exists;
	}
	
	/**
	 * Overwrites every column except Id on the row whose Id equals record.getId(), ServerId
	 * included.
	 */
	public void updateTemperatureRecordById(TemperatureRecordDataEntity record){
		
		try {
			super.open();
			
			ContentValues values = new ContentValues();
			String where = "Id="+record.getId();
			values.put("RecordTime", record.getRecordTime());
			values.put("Value", record.getValue());
			values.put("Location", record.getLocation());
			values.put("Unit", record.getUnit());
			values.put("MacAddress", record.getMacAddress());
			values.put("DeviceType", record.getDeviceType());
			values.put("AutoMeasure", record.getAuto());
			values.put("Memo", record.getMemo());
			values.put("ServerId", record.getServerId());
			values.put("UpdateState", record.getUpdate());
			values.put("Stasue", record.getStatus());
			values.put("LastUpdate", record.getLastUpdate());
			
			database.update("TemperatureRecord", values, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}
	
	/**
	 * Matches on ServerId and writes every column except Id and ServerId, so all rows sharing that
	 * ServerId get the same values.
	 */
	public void updateTemperatureRecordByServerId(TemperatureRecordDataEntity record){
		
		try {
			super.open();
			
			ContentValues values = new ContentValues();
			String where = "ServerId="+record.getServerId();
			values.put("RecordTime", record.getRecordTime());
			values.put("Value", record.getValue());
			values.put("Location", record.getLocation());
			values.put("Unit", record.getUnit());
			values.put("MacAddress", record.getMacAddress());
			values.put("DeviceType", record.getDeviceType());
			values.put("AutoMeasure", record.getAuto());
			values.put("Memo", record.getMemo());
			values.put("UpdateState", record.getUpdate());
			values.put("Stasue", record.getStatus());
			values.put("LastUpdate", record.getLastUpdate());
			
			database.update("TemperatureRecord", values, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}
	
	/**
	 * Removes matching rows outright, unlike a Stasue of 'D', which leaves the row in the table.
	 */
	public void deleteTemperatureRecordByServerId(int serverId){
		
		try {
			super.open();
			
			database.delete("TemperatureRecord", "ServerId = "+serverId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			super.close();
		}
	}
	
	/**
	 * Changes only ServerId and UpdateState on the row with this Id, leaving the reading itself
	 * untouched.
	 */
	public void updateTemperatureRecorServerID(int record_id,int newServerId,int updateState){
		
		try {
			super.open();
			
			ContentValues values = new ContentValues();
			values.put("ServerId", newServerId);
			values.put("UpdateState", updateState);
			String where = "Id="+record_id;
			database.update("TemperatureRecord", values, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			super.close();
		}
	}
	
	/**
	 * Empties both TemperatureRecord and TemperatureVersion. The two statements run separately, so
	 * if the second throws, the record rows are already gone.
	 */
	public void deleteAllData() {
		
		try {
			super.open();
			String deleteRecordSQL = "DELETE FROM TemperatureRecord";
			String deleteVersionListSQL = "DELETE FROM TemperatureVersion";
			database.execSQL(deleteRecordSQL);
			database.execSQL(deleteVersionListSQL);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			super.close();
		}
	}
}
