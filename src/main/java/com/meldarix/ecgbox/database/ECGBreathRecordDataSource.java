/*
 * Reads and writes rows of the ECGBreathRecord table in the local SQLite database, mapping each
 * row to and from an ECGBreathRecordDataEntity. Each data method opens the connection through the
 * superclass, works through the inherited database handle, and closes it again in a finally block,
 * so callers need no prior setup and no connection stays open between calls. Queries build
 * entities by copying the twelve columns named in allColumns, and writes fill ContentValues from
 * the entity getters. A record is tied to the server through its ServerId and UpdateState columns:
 * the not-uploaded query selects rows by them, and the server-id update changes them once a record
 * has been sent. Errors are caught and printed rather than thrown.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ECGBreathRecordDataSource extends IHealthDataSource {
	
	/**
	 * Column order matters: every reader fetches values by allColumns[0] to allColumns[11], so
	 * moving a name changes which setter receives which column. The same array is the projection
	 * passed to query, so it also decides which columns are fetched.
	 */
	private String[] allColumns = { "ID", "RecordTime", "Level", "TrainingTime", "AvgHR", "MaxHR", 
			"MinHR", "HRDetail", "MacAddress", "Memo", "ServerId", "UpdateState" };

	/**
	 * Hands the context to the superclass, which supplies open, close and the database handle used
	 * by every method here.
	 */
	public ECGBreathRecordDataSource(Context context) {
		super(context);
	}
	
	/**
	 * 查詢RecordTime最新的一筆ECG呼吸訓練資料
	 */
	public ECGBreathRecordDataEntity getLastECGBreathRecordByDate(){
		// Created before the query, so the caller gets a non-null entity even when the table is
		// empty or the query fails; in those cases none of the setters run.
		ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
		Cursor cursor = null;
		try {
			super.open();
			// Ordering RecordTime descending with a limit of "1" returns only the row whose
			// RecordTime sorts last as text, so the stored time format must sort chronologically
			// for this to be the newest record.
			cursor = database.query("ECGBreathRecord", allColumns, null,
					null, null, null, "RecordTime desc", "1");
			// On an empty result moveToFirst leaves the cursor past the end, so the isAfterLast
			// check below is what skips the copy.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				data.setId(cursor.getInt(cursor
						.getColumnIndex(allColumns[0])));
				data.setRecordTime(cursor.getString(cursor
						.getColumnIndex(allColumns[1])));
				data.setLevel(cursor.getInt(cursor
						.getColumnIndex(allColumns[2])));
				data.setTrainingTime(cursor.getInt(cursor
						.getColumnIndex(allColumns[3])));
				data.setAvgHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[4])));
				data.setMaxHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[5])));
				data.setMinHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[6])));
				data.setHrDetail(cursor.getString(cursor
						.getColumnIndex(allColumns[7])));
				data.setMacAddress(cursor.getString(cursor
						.getColumnIndex(allColumns[8])));
				data.setMemo(cursor.getString(cursor
						.getColumnIndex(allColumns[9])));
				data.setServerId(cursor.getInt(cursor
						.getColumnIndex(allColumns[10])));
				data.setUpdate(cursor.getInt(cursor
						.getColumnIndex(allColumns[11])));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database, so its resources are released while the
			// connection is still open; the null check covers a failure in open or in query.
			if (cursor != null) cursor.close();
			super.close();
		}
		return data;
	}
	
	/**
	 * 查詢ID最大的一筆ECG呼吸訓練資料
	 */
	public ECGBreathRecordDataEntity getLastECGBreathRecordById(){
		ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
		Cursor cursor = null;
		try {
			super.open();
			// Sorting by ID rather than RecordTime picks the row with the highest ID, which can
			// differ from the row with the newest RecordTime when records are inserted out of time
			// order.
			cursor = database.query("ECGBreathRecord", allColumns, null,
					null, null, null, "ID desc", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				data.setId(cursor.getInt(cursor
						.getColumnIndex(allColumns[0])));
				data.setRecordTime(cursor.getString(cursor
						.getColumnIndex(allColumns[1])));
				data.setLevel(cursor.getInt(cursor
						.getColumnIndex(allColumns[2])));
				data.setTrainingTime(cursor.getInt(cursor
						.getColumnIndex(allColumns[3])));
				data.setAvgHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[4])));
				data.setMaxHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[5])));
				data.setMinHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[6])));
				data.setHrDetail(cursor.getString(cursor
						.getColumnIndex(allColumns[7])));
				data.setMacAddress(cursor.getString(cursor
						.getColumnIndex(allColumns[8])));
				data.setMemo(cursor.getString(cursor
						.getColumnIndex(allColumns[9])));
				data.setServerId(cursor.getInt(cursor
						.getColumnIndex(allColumns[10])));
				data.setUpdate(cursor.getInt(cursor
						.getColumnIndex(allColumns[11])));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return data;
	}
	
	/**
	 *  依據ID查詢指定ECG呼吸訓練資料 
	 * @param id
	 */
	public ECGBreathRecordDataEntity getECGBreathRecordByRecordId(int id) {
		ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
		Cursor cursor = null;
		try {
			super.open();
			// The id is bound as a string argument; the ordering and the limit of one keep the
			// result to a single row even if several rows share the ID.
			cursor = database.query("ECGBreathRecord", allColumns, "ID" + " = ?",
					new String[] { String.valueOf(id) }, null, null, "RecordTime desc", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				data.setId(cursor.getInt(cursor
						.getColumnIndex(allColumns[0])));
				data.setRecordTime(cursor.getString(cursor
						.getColumnIndex(allColumns[1])));
				data.setLevel(cursor.getInt(cursor
						.getColumnIndex(allColumns[2])));
				data.setTrainingTime(cursor.getInt(cursor
						.getColumnIndex(allColumns[3])));
				data.setAvgHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[4])));
				data.setMaxHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[5])));
				data.setMinHr(cursor.getInt(cursor
						.getColumnIndex(allColumns[6])));
				data.setHrDetail(cursor.getString(cursor
						.getColumnIndex(allColumns[7])));
				data.setMacAddress(cursor.getString(cursor
						.getColumnIndex(allColumns[8])));
				data.setMemo(cursor.getString(cursor
						.getColumnIndex(allColumns[9])));
				data.setServerId(cursor.getInt(cursor
						.getColumnIndex(allColumns[10])));
				data.setUpdate(cursor.getInt(cursor
						.getColumnIndex(allColumns[11])));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return data;
	}
	
	/**
	 * 依據日期查詢 ECG呼吸訓練資料
	 * @param day
	 */
	public ArrayList<ECGBreathRecordDataEntity> getECGBreathRecordByDay(String day) {
		// Stays null until open succeeds and is reset to null in the catch, so callers must tell
		// null (an error) apart from an empty list (no matching rows).
		ArrayList<ECGBreathRecordDataEntity> listData = null;
		Cursor cursor = null;
		try {
			super.open();
			listData = new ArrayList<ECGBreathRecordDataEntity>();
			// substr(RecordTime,1,10) keeps the first ten characters of the stored time, and the
			// comparison is plain text equality, so day must use exactly the same formatting, zero
			// padding included, as the stored values.
			cursor = database
					.query("ECGBreathRecord", allColumns,
							"substr(RecordTime,1,10) = ?",
							new String[] { day }, null,
							null, "RecordTime desc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
				data.setId(cursor.getInt(cursor.getColumnIndex(allColumns[0])));
				data.setRecordTime(cursor.getString(cursor
						.getColumnIndex(allColumns[1])));
				data.setLevel(cursor.getInt(cursor.getColumnIndex(allColumns[2])));
				data.setTrainingTime(cursor.getInt(cursor
						.getColumnIndex(allColumns[3])));
				data.setAvgHr(cursor.getInt(cursor.getColumnIndex(allColumns[4])));
				data.setMaxHr(cursor.getInt(cursor.getColumnIndex(allColumns[5])));
				data.setMinHr(cursor.getInt(cursor.getColumnIndex(allColumns[6])));
				data.setHrDetail(cursor.getString(cursor
						.getColumnIndex(allColumns[7])));
				data.setMacAddress(cursor.getString(cursor
						.getColumnIndex(allColumns[8])));
				data.setMemo(cursor.getString(cursor.getColumnIndex(allColumns[9])));
				data.setServerId(cursor.getInt(cursor
						.getColumnIndex(allColumns[10])));
				data.setUpdate(cursor.getInt(cursor
						.getColumnIndex(allColumns[11])));
				listData.add(data);
				// Advancing here is what ends the loop; once the cursor moves past the last row,
				// isAfterLast turns true.
				cursor.moveToNext();
			}

		} catch (Exception e) {
			listData = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return listData;
	}
	
	/**
	 * 依據日期區間查詢 ECG呼吸訓練資料
	 * @param selFirstDate
	 * @param selLastDate
	 */
	public ArrayList<ECGBreathRecordDataEntity> getECGBreathRecordByDate(String selFirstDate, String selLastDate) {
		ArrayList<ECGBreathRecordDataEntity> listData = null;
		Cursor cursor = null;
		try {
			super.open();
			listData = new ArrayList<ECGBreathRecordDataEntity>();
			// between is inclusive at both ends and compares text, so both bounds must share the
			// stored ten-character format; if selFirstDate sorts after selLastDate no rows match.
			// The query has no ORDER BY, so the list order is whatever SQLite returns.
			String selectQuery = "SELECT * FROM ECGBreathRecord WHERE "
					+ "substr(RecordTime,1,10) between  ? and ?"; //只比對YYYY-MM-DD部分
			String[] seleArg = new String[] { selFirstDate, selLastDate };
			cursor = database.rawQuery(selectQuery, seleArg);

			// With no rows the count check skips the loop and an empty, non-null list is returned.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
					data.setId(cursor.getInt(cursor.getColumnIndex(allColumns[0])));
					data.setRecordTime(cursor.getString(cursor
							.getColumnIndex(allColumns[1])));
					data.setLevel(cursor.getInt(cursor.getColumnIndex(allColumns[2])));
					data.setTrainingTime(cursor.getInt(cursor
							.getColumnIndex(allColumns[3])));
					data.setAvgHr(cursor.getInt(cursor.getColumnIndex(allColumns[4])));
					data.setMaxHr(cursor.getInt(cursor.getColumnIndex(allColumns[5])));
					data.setMinHr(cursor.getInt(cursor.getColumnIndex(allColumns[6])));
					data.setHrDetail(cursor.getString(cursor
							.getColumnIndex(allColumns[7])));
					data.setMacAddress(cursor.getString(cursor
							.getColumnIndex(allColumns[8])));
					data.setMemo(cursor.getString(cursor.getColumnIndex(allColumns[9])));
					data.setServerId(cursor.getInt(cursor
							.getColumnIndex(allColumns[10])));
					data.setUpdate(cursor.getInt(cursor
							.getColumnIndex(allColumns[11])));
					listData.add(data);
					cursor.moveToNext();
				}

			}

		} catch (Exception e) {
			listData = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return listData;
	}
	
	/**
	 * 新增ECGBreathRecord
	 * @param ECGBreathRecord
	 */
	public void insertECGBreathRecord(ECGBreathRecordDataEntity ECGBreathRecord) {
		try {
			super.open();
			// ID is left out of the values, so its value comes from the table definition and the
			// entity's own id is ignored.
			ContentValues values = new ContentValues();
			values.put("RecordTime", ECGBreathRecord.getRecordTime());
			values.put("Level", ECGBreathRecord.getLevel());
			values.put("TrainingTime", ECGBreathRecord.getTrainingTime());
			values.put("AvgHR", ECGBreathRecord.getAvgHr());
			values.put("MaxHR", ECGBreathRecord.getMaxHr());
			values.put("MinHR", ECGBreathRecord.getMinHr());
			values.put("HRDetail", ECGBreathRecord.getHrDetail());
			values.put("MacAddress", ECGBreathRecord.getMacAddress());
			values.put("Memo", ECGBreathRecord.getMemo());
			values.put("ServerId", ECGBreathRecord.getServerId());
			values.put("UpdateState", ECGBreathRecord.getUpdate());
			// SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and the
			// result is discarded here, so a failed insert is not visible to the caller.
			database.insert("ECGBreathRecord", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}

	/**
	 * 依據ServerId 與 UpdateState 查詢未上傳過的ECGBreathRecord
	 */
	public ArrayList<ECGBreathRecordDataEntity> getNotUploadECGBreathRecord() {
		Cursor cursor = null;
		ArrayList<ECGBreathRecordDataEntity> listData = null;
		try {
			super.open();
			listData = new ArrayList<ECGBreathRecordDataEntity>();
			// A row is selected when either condition holds: it has no server id yet (-1), or its
			// UpdateState is 1. Example: a row with ServerId 57 and UpdateState 0 is left out,
			// while ServerId 57 with UpdateState 1 is returned.
			cursor = database.query("ECGBreathRecord", allColumns,
					"ServerId = ? OR UpdateState = ?", new String[]{"-1","1"}, null, null, "RecordTime desc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();
				data.setId(cursor.getInt(cursor.getColumnIndex(allColumns[0])));
				data.setRecordTime(cursor.getString(cursor
						.getColumnIndex(allColumns[1])));
				data.setLevel(cursor.getInt(cursor.getColumnIndex(allColumns[2])));
				data.setTrainingTime(cursor.getInt(cursor
						.getColumnIndex(allColumns[3])));
				data.setAvgHr(cursor.getInt(cursor.getColumnIndex(allColumns[4])));
				data.setMaxHr(cursor.getInt(cursor.getColumnIndex(allColumns[5])));
				data.setMinHr(cursor.getInt(cursor.getColumnIndex(allColumns[6])));
				data.setHrDetail(cursor.getString(cursor
						.getColumnIndex(allColumns[7])));
				data.setMacAddress(cursor.getString(cursor
						.getColumnIndex(allColumns[8])));
				data.setMemo(cursor.getString(cursor.getColumnIndex(allColumns[9])));
				data.setServerId(cursor.getInt(cursor
						.getColumnIndex(allColumns[10])));
				data.setUpdate(cursor.getInt(cursor
						.getColumnIndex(allColumns[11])));
				listData.add(data);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			listData = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return listData;
	}
	
	/**
	 * 檢查ServerID是否存在
	 * @param ServerId
	 */
	public boolean checkServerExists(int ServerId){
		// Stays false when the query throws, so an error reads the same as no match.
		boolean exists = false;
		Cursor cursor = null;
		try {
			super.open();
			// Only the row count is used; the projection and ordering do not affect the result.
			cursor = database.query("ECGBreathRecord", allColumns, "ServerId = ?",
					new String[]{ ServerId + "" }, null, null, "RecordTime desc");
			if (cursor.getCount() > 0) {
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
	 * 根據ServerId來更新  ECGBreathRecord資料
	 * @param ECGBreathRecord
	 */
	public void updateECGBreathRecord(ECGBreathRecordDataEntity ECGBreathRecord) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			// The filter matches by ServerId, so every row carrying that value is rewritten;
			// ServerId itself is not put into values and stays unchanged, and the entity's local
			// ID plays no part.
			String strFilter = "ServerId=" + ECGBreathRecord.getServerId();
			values.put("RecordTime", ECGBreathRecord.getRecordTime());
			values.put("Level", ECGBreathRecord.getLevel());
			values.put("TrainingTime", ECGBreathRecord.getTrainingTime());
			values.put("AvgHR", ECGBreathRecord.getAvgHr());
			values.put("MaxHR", ECGBreathRecord.getMaxHr());
			values.put("MinHR", ECGBreathRecord.getMinHr());
			values.put("HRDetail", ECGBreathRecord.getHrDetail());
			values.put("MacAddress", ECGBreathRecord.getMacAddress());
			values.put("Memo", ECGBreathRecord.getMemo());
			values.put("UpdateState", ECGBreathRecord.getUpdate());
			database.update("ECGBreathRecord", values, strFilter, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}
	
	/**
	 * 依據ServerId刪除ECGBreathRecord
	 * @param serverId
	 */
	public void deleteECGBreathRecordByServerId(int serverId) {
		try {
			super.open();
			// Removes every row whose ServerId equals serverId; zero matches leaves the table
			// unchanged and raises no error.
			database.delete("ECGBreathRecord", "ServerId = " +  
					serverId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}

	/**
	 * 更新上傳過去後ECG的ServerId;
	 * @param id 						: SQL ID
	 * @param serverId 					: Server ID
	 * @param UpdateState 				: 上傳狀態
	 */
	public void updateECGBreathRecorServerID(int id,  int serverId,
			int UpdateState) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			// Keyed by the local ID, unlike updateECGBreathRecord, which keys by ServerId.
			// Example: after this sets ServerId 57 and UpdateState 0, the row no longer matches
			// getNotUploadECGBreathRecord.
			values.put("ServerId", serverId);
			values.put("UpdateState", UpdateState);
			String strFilter = "ID=" + id;
			database.update("ECGBreathRecord", values, strFilter, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}
	
	/**刪除所有資料 */
	public void deleteAllData() {
		try {
			super.open();
			// Clears four tables, not only ECGBreathRecord. The statements run one by one without
			// a transaction, so an exception partway leaves the earlier tables emptied and the
			// later ones untouched.
			database.execSQL("DELETE FROM " + "ECGHRRecord");
			database.execSQL("DELETE FROM " + "ECGHRVersion");
			database.execSQL("DELETE FROM " + "ECGBreathRecord");
			database.execSQL("DELETE FROM " + "ECGBreathVersion");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}

	}
}
