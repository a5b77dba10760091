/*
 * Stores and reads heart-rate measurement rows in the ECGHRRecord table through the `database`
 * handle that the parent IHealthDataSource opens and closes. Each public method opens the
 * database, runs one query or write, and closes the cursor and database in finally, so no call
 * depends on state left by another. Readers turn rows into ECGHRRecordDataEntity objects. The list
 * readers return null when an exception occurs and an empty list when nothing matches. Upload
 * tracking uses two columns: ServerId and UpdateState are set at insert time, selected by the
 * getNotUpload readers, and rewritten by updateECGHRRecorServerID and updateECGHRRecordMemo.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldarix.ecgbox.ECGBoxData;

import java.util.ArrayList;

public class ECGHRRecordDataSource extends IHealthDataSource {
	/**
	 * Full projection for the per-row readers. Those readers look each column up by name, so
	 * reordering this array does not change their results.
	 */
	private String[] allColumns = { "ID", "RecordTime", "Heartbeat", "Pressure", "VitalityAge", "EmoIndex", "MacAddress", "Memo", "ServerId", "UpdateState" };
	/**
	 * Projection for the per-day readers, which read it by position (0 to 5), so the order must
	 * stay as it is. Index 0 is the first ten characters of RecordTime, the day part when
	 * RecordTime starts with a yyyy-MM-dd date. Averages are read back with getInt, so the
	 * fraction is dropped: three readings of 70, 75 and 81 average to 75.33, which is read as 75.
	 */
	private String[] avgColumns  = { "substr(RecordTime,1,10) ", "avg(Heartbeat)  asHeartbeat", "avg(Pressure)  asPressure",  "avg(VitalityAge)  asVitalityAge", "avg(EmoIndex)  asEmoIndex" ,"max(ServerId)  asServerId"  };

	public ECGHRRecordDataSource(Context context)
	{
		super(context);
	}

	/**
	 * Returns a list of at most one entity, the row that sorts first under "RecordTime desc". On
	 * an empty table, isAfterLast is already true and the list stays empty. The ordering compares
	 * text, so the newest row only comes first when RecordTime is stored in a sortable format.
	 */
	public ArrayList<ECGHRRecordDataEntity> getLastECGHRRecord()
	{
		ArrayList<ECGHRRecordDataEntity> result = null;
		Cursor cursor = null;
		
		try {
			// The database must be opened before `database` is used. The finally block closes the
			// cursor before closing the database.
			super.open();
			result = new ArrayList<ECGHRRecordDataEntity>();
			cursor = database.query("ECGHRRecord", allColumns, null, null, null, null, "RecordTime desc");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGHRRecordDataEntity rowData = new ECGHRRecordDataEntity();
				
				rowData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				rowData.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				rowData.setHeartbeat(cursor.getInt(cursor.getColumnIndex("Heartbeat")));
				rowData.setPressure(cursor.getInt(cursor.getColumnIndex("Pressure")));
				rowData.setVitalityAge(cursor.getInt(cursor.getColumnIndex("VitalityAge")));
				rowData.setEmoIndex(cursor.getInt(cursor.getColumnIndex("EmoIndex")));
				rowData.setServer_id(cursor.getInt(cursor.getColumnIndex("ServerId")));
				rowData.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				rowData.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				rowData.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				
				result.add(rowData);

				break;	//only last one
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return result;
	}

	/**
	 * Returns every row, newest first by RecordTime text. On an empty table the list stays empty,
	 * and on any exception the result is null.
	 */
	public ArrayList<ECGHRRecordDataEntity> getAllECGHRRecord()
	{
		ArrayList<ECGHRRecordDataEntity> result = null;
		Cursor cursor = null;
		
		try {
			super.open();
			result = new ArrayList<ECGHRRecordDataEntity>();
			// sort by timestamp
			cursor = database.query("ECGHRRecord", allColumns, null, null, null, null, "RecordTime desc");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGHRRecordDataEntity rowData = new ECGHRRecordDataEntity();
				
				rowData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				rowData.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				rowData.setHeartbeat(cursor.getInt(cursor.getColumnIndex("Heartbeat")));
				rowData.setPressure(cursor.getInt(cursor.getColumnIndex("Pressure")));
				rowData.setVitalityAge(cursor.getInt(cursor.getColumnIndex("VitalityAge")));
				rowData.setEmoIndex(cursor.getInt(cursor.getColumnIndex("EmoIndex")));				
				rowData.setServer_id(cursor.getInt(cursor.getColumnIndex("ServerId")));
				rowData.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				rowData.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				rowData.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				
				result.add(rowData);
				// Without this step isAfterLast never turns true and the loop would not end.
				cursor.moveToNext();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return result;
	}
	
	/**
	 * Matches rows whose first ten characters of RecordTime equal `day` exactly. The argument must
	 * use the same format and zero padding as the stored times, or nothing matches.
	 */
	public ArrayList<ECGHRRecordDataEntity> getECGHRRecordByDay(String day)
	{
		ArrayList<ECGHRRecordDataEntity> result = null;
		Cursor cursor = null;
		
		try {
			super.open();
			result = new ArrayList<ECGHRRecordDataEntity>();
			cursor = database.query("ECGHRRecord", allColumns,  "substr(RecordTime,1,10) = ?", new String[]{day}, null,null,"RecordTime desc");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGHRRecordDataEntity rowData = new ECGHRRecordDataEntity();
				
				rowData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				rowData.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				rowData.setHeartbeat(cursor.getInt(cursor.getColumnIndex("Heartbeat")));
				rowData.setPressure(cursor.getInt(cursor.getColumnIndex("Pressure")));
				rowData.setVitalityAge(cursor.getInt(cursor.getColumnIndex("VitalityAge")));
				rowData.setEmoIndex(cursor.getInt(cursor.getColumnIndex("EmoIndex")));
				rowData.setServer_id(cursor.getInt(cursor.getColumnIndex("ServerId")));
				rowData.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				rowData.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				rowData.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				
				result.add(rowData);
				cursor.moveToNext();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return result;
	}
	
	/**
	 * Returns one averaged entity per day between start and end. BETWEEN is inclusive and compares
	 * text, so both bounds need the stored day format. Rows are grouped by the ten-character day
	 * prefix. Ordering by RecordTime inside a group still sorts by day, because every row in a
	 * group shares that prefix. Id, MacAddress, Memo and UpdateState are not set on these
	 * entities.
	 */
	public ArrayList<ECGHRRecordDataEntity> getECGHRRecordByWeekly(String start, String end)
	{	
		ArrayList<ECGHRRecordDataEntity> result = null;
		Cursor cursor = null;
		
		try 
		{
			super.open();
			result = new ArrayList<ECGHRRecordDataEntity>();
			cursor = database.query("ECGHRRecord", avgColumns, "substr(RecordTime,1,10) between  ? and ?", new String[]{start,end}, "substr(RecordTime,1,10) ",null, "RecordTime desc");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGHRRecordDataEntity rowData = new ECGHRRecordDataEntity();
				// assume timestamp is at begin
				rowData.setRecordTime( cursor.getString(0) +" 00:00:00");
				// Index 1 onward follows avgColumns: heart rate, pressure, vitality age and mood
				// index as truncated averages, then the largest ServerId in the day's group.
				rowData.setHeartbeat( cursor.getInt(1));
				rowData.setPressure( cursor.getInt(2));
				rowData.setVitalityAge( cursor.getInt(3));
				rowData.setEmoIndex(  cursor.getInt(4));
				rowData.setServer_id( cursor.getInt(5));
				result.add(rowData);
				
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return result;			
	}
	/**
	 * Same range filter as the weekly reader, but it returns individual rows rather than daily
	 * averages. There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
	 */
	public ArrayList<ECGHRRecordDataEntity> getECGHRRecordByDate(String startDate, String endDate) {
		String sql = null;
		ArrayList<ECGHRRecordDataEntity> result = null;
		Cursor cursor = null;
		
		try {
			super.open();
			result = new ArrayList<ECGHRRecordDataEntity>();
			
			// The statement is built only from fixed text. The two dates reach SQLite as bound
			// arguments.
			sql = "SELECT * FROM ECGHRRecord WHERE " + "substr(" + "RecordTime" + ",1,10)" + " between  ? and ?";
			cursor = database.rawQuery(sql, new String[]{startDate, endDate});
						
			// With zero rows the loop is skipped and the caller gets an empty list, not null.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					ECGHRRecordDataEntity rowData = new ECGHRRecordDataEntity();

					rowData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					rowData.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
					rowData.setHeartbeat(cursor.getInt(cursor.getColumnIndex("Heartbeat")));
					rowData.setPressure(cursor.getInt(cursor.getColumnIndex("Pressure")));
					rowData.setVitalityAge(cursor.getInt(cursor.getColumnIndex("VitalityAge")));
					rowData.setEmoIndex(cursor.getInt(cursor.getColumnIndex("EmoIndex")));
					rowData.setServer_id(cursor.getInt(cursor.getColumnIndex("ServerId")));
					rowData.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
					rowData.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
					rowData.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
					
					result.add(rowData);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return result;		
	}
	
	/**
	 * Filters on the first seven characters of RecordTime (year and month) but still groups per
	 * day, giving one averaged entity per day of the month. Unlike the weekly reader, index 5 (the
	 * max ServerId) is not copied into the entity.
	 */
	public ArrayList<ECGHRRecordDataEntity> getECGHRRecordByMothly(String month)
	{	
		ArrayList<ECGHRRecordDataEntity> result = null;
		Cursor cursor = null;
		
		try {
			super.open();
			result = new ArrayList<ECGHRRecordDataEntity>();
			cursor = database.query("ECGHRRecord", avgColumns,  "substr(RecordTime,1,7) = ?", new String[]{month},  "substr(RecordTime,1,10) ", null, "RecordTime desc");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGHRRecordDataEntity rowData = new ECGHRRecordDataEntity();
				// assume timestamp is at begin
				rowData.setRecordTime(cursor.getString(0)+" 00:00:00");
				// Positions follow avgColumns, as in the weekly reader.
				rowData.setHeartbeat(cursor.getInt(1));
				rowData.setPressure(cursor.getInt(2));
				rowData.setVitalityAge(cursor.getInt(3));
				rowData.setEmoIndex(cursor.getInt(4));
				result.add(rowData);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return result;			
	}
	
	//insert
	public void insertECGHRRecord(ECGHRRecordDataEntity records)
	{
		// Copies every field of the entity except its ID; the table's own ID handling assigns one.
		// Exceptions are only printed, so the caller gets no signal when the insert fails.
		try 
		{
			super.open();
			
			ContentValues values = new ContentValues();
			values.put("RecordTime", records.getRecordTime());
			values.put("Heartbeat", records.getHeartbeat());
			values.put("Pressure", records.getPressure());
			values.put("VitalityAge", records.getVitalityAge());
			values.put("EmoIndex", records.getEmoIndex());
			values.put("MacAddress", records.getMacAddress());
			values.put("Memo", records.getMemo());
			//extend             
			values.put("ServerId", records.getServer_id());
			values.put("UpdateState", records.getUpdate());
			
			database.insert("ECGHRRecord", null, values);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			super.close();
		}
	}
	
	/**
	 * Builds a row from live device data. The timestamp comes from the parent's
	 * getNowSystemTimeZone, the memo is empty, and ServerId is DEFAULT_SERVER_ID. UpdateState is
	 * 1, which lets getNotUploadECGHRRecord select the row.
	 */
	public void insertECGHRRecord(ECGBoxData data) {
		try {
			super.open();

			ContentValues values = new ContentValues();
			values.put("RecordTime", getNowSystemTimeZone());
			values.put("Heartbeat", data.getHeartRate());
			values.put("Pressure", data.getStress());
			values.put("VitalityAge", data.getHeartage());
			values.put("EmoIndex", data.getMood());
			values.put("MacAddress", data.getMacAddress());
			values.put("Memo", "");
			// extend
			values.put("ServerId", ECGHRRecordDataEntity.DEFAULT_SERVER_ID);
			values.put("UpdateState", 1);

			database.insert("ECGHRRecord", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}

	}
	
	/**
	 * Deletes by local ID. Returns true only when at least one row was removed, and false both
	 * when no row matched and when an exception was caught.
	 */
	public boolean deleteECGHRRecordByHrId(int hrId) {
		boolean res = false;
		
		try {
			super.open();
			int delCount = database.delete("ECGHRRecord", "ID = "+hrId, null);
			if(delCount > 0){
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
		
		return res;
	}
	
	/**
	 * Selects rows whose ServerId is the literal -1 or whose UpdateState is 1, newest first. The
	 * same null-on-exception and empty-on-no-match rules apply as in the other readers.
	 */
	public ArrayList<ECGHRRecordDataEntity> getNotUploadECGHRRecord()
	{
		ArrayList<ECGHRRecordDataEntity> result = null;
		Cursor cursor = null;
	    // sort by timestamp
		try {
			super.open();
			result = new ArrayList<ECGHRRecordDataEntity>();
			cursor = database.query("ECGHRRecord", allColumns, "ServerId = ? OR UpdateState = ?", new String[]{"-1", "1"}, null, null, "RecordTime desc");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGHRRecordDataEntity rowData = new ECGHRRecordDataEntity();
				
				rowData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				rowData.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				rowData.setHeartbeat(cursor.getInt(cursor.getColumnIndex("Heartbeat")));
				rowData.setPressure(cursor.getInt(cursor.getColumnIndex("Pressure")));
				rowData.setVitalityAge(cursor.getInt(cursor.getColumnIndex("VitalityAge")));
				rowData.setEmoIndex(cursor.getInt(cursor.getColumnIndex("EmoIndex")));				
				rowData.setServer_id(cursor.getInt(cursor.getColumnIndex("ServerId")));
				rowData.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				rowData.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				rowData.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				
				result.add(rowData);
				cursor.moveToNext();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return result;
	}
	
	/**
	 * Only the row count is used. It returns true when any row carries this ServerId, and false on
	 * no match or on an exception.
	 */
	public boolean checkServerExists(int serverID){
		boolean res = false;
		Cursor cursor = null;
		try {
			super.open();
			
			cursor = database.query("ECGHRRecord", allColumns, "ServerId = ?", new String[]{serverID+""}, null, null, "RecordTime desc");

			if(cursor.getCount() > 0){
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		

		return res;
	}
	
	/**
	 * Matches rows by ServerId, not by local ID, so every row carrying that ServerId receives the
	 * same values. ServerId itself is not in the values and stays unchanged.
	 */
	public void updateECGHRRecord(ECGHRRecordDataEntity records)
	{
		try 
		{
			super.open();
			
			ContentValues values = new ContentValues();
			String rowId = "ServerId="+records.getServer_id();
			values.put("RecordTime", records.getRecordTime());
			values.put("Heartbeat", records.getHeartbeat());
			values.put("Pressure", records.getPressure());
			values.put("VitalityAge", records.getVitalityAge());
			values.put("EmoIndex", records.getEmoIndex());
			values.put("MacAddress", records.getMacAddress());
			values.put("Memo", records.getMemo());			
			values.put("UpdateState", records.getUpdate());
			
			database.update("ECGHRRecord", values, rowId, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			super.close();
		}
	}
	
	/**
	 * Removes every row with the given ServerId and reports neither the count nor any failure.
	 */
	public void deleteECGHRRecordByServerId(int serverId)
	{
		try 
		{
			super.open();
			database.delete("ECGHRRecord", "ServerId = "+serverId, null);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			super.close();
		}
	}
	
	/**
	 * Writes a ServerId and state onto the one row with the given local ID. After this, the row
	 * leaves getNotUploadECGHRRecord only if the new ServerId is not -1 and the state is not 1.
	 */
	public void updateECGHRRecorServerID(int recordId, int serverID, int state)
	{
		try 
		{
			super.open();
			ContentValues newValues = new ContentValues();   
			newValues.put("ServerId", serverID);    
			newValues.put("UpdateState", state);
			String rowId = "ID="+recordId;
			database.update("ECGHRRecord", newValues, rowId, null);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			super.close();
		}
	}
	
	/**
	 * Updates memo and state by local ID. Passing state 1 makes the row appear in
	 * getNotUploadECGHRRecordMemo, provided its ServerId is not DEFAULT_SERVER_ID.
	 */
	public void updateECGHRRecordMemo(int recordId, String memo, int state)
	{
		try 
		{
			super.open();
			ContentValues newValues = new ContentValues();   
			newValues.put("Memo", memo);    
			newValues.put("UpdateState", state);
			String rowId = "ID="+recordId;
			database.update("ECGHRRecord", newValues, rowId, null);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			super.close();
		}
	}
	
	/**
	 * Selects rows that still need a change sent (UpdateState 1) and that already have a ServerId
	 * other than DEFAULT_SERVER_ID. Because the condition requires a ServerId other than the
	 * default, rows inserted from device data with the default ServerId are not selected here.
	 */
	public ArrayList<ECGHRRecordDataEntity> getNotUploadECGHRRecordMemo()
	{
		ArrayList<ECGHRRecordDataEntity> result = null;
		Cursor cursor = null;
	    // sort by timestamp
		try {
			super.open();
			result = new ArrayList<ECGHRRecordDataEntity>();
			cursor = database.query("ECGHRRecord", allColumns, "UpdateState = ? AND ServerId  != ? ", new String[]{"1",""+ECGHRRecordDataEntity.DEFAULT_SERVER_ID}, null, null, "RecordTime desc");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGHRRecordDataEntity rowData = new ECGHRRecordDataEntity();
				
				rowData.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				rowData.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				rowData.setHeartbeat(cursor.getInt(cursor.getColumnIndex("Heartbeat")));
				rowData.setPressure(cursor.getInt(cursor.getColumnIndex("Pressure")));
				rowData.setVitalityAge(cursor.getInt(cursor.getColumnIndex("VitalityAge")));
				rowData.setEmoIndex(cursor.getInt(cursor.getColumnIndex("EmoIndex")));				
				rowData.setServer_id(cursor.getInt(cursor.getColumnIndex("ServerId")));
				rowData.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				rowData.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				rowData.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				
				result.add(rowData);
				cursor.moveToNext();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return result;
	}
	
	/**
	 * Empties nine tables in the order listed, under a single open. The statements run outside a
	 * transaction, so an exception partway leaves the earlier tables empty and the later ones
	 * untouched. The exception is then printed and swallowed.
	 */
	public void deleteAllData()
	{
		try 
		{
			super.open();
			
			database.execSQL("DELETE FROM ECGHRRecord");
			database.execSQL("DELETE FROM ECGHRVersion");
			database.execSQL("DELETE FROM ECGBreathRecord");
			database.execSQL("DELETE FROM ECGBreathVersion");
			database.execSQL("DELETE FROM ECGIndexRecord");
			database.execSQL("DELETE FROM ECGIndexVersion");
			database.execSQL("DELETE FROM ECGIndexResult");
			database.execSQL("DELETE FROM ECGIndexResultVersion");
			database.execSQL("DELETE FROM ECGMeasCompositeIndex");
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			super.close();
		}
	}
}
