package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import tw.com.meldarix.wghserieslibrary.entity.AlarmClockRecord;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;

/**
 * SQLite access for heart rate, reminder, alarm clock and last-server-version data. Every public
 * accessor locks on the literal "DB_LOCK". Java interns string literals, so all of these blocks
 * share one monitor and never run at the same time.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	//user heart_rate
	public HeartRateRecord[] getHeartRateDataInTimeIntervalByUserId(int userId,String startDate,String endDate) {
		HeartRateRecord[] records = null;
		// The sort order rides at the end of the selection text. query() puts it after WHERE, and
		// its own orderBy argument is null here.
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			StringBuilder selection = new StringBuilder();
			List<String> selectionArgs = new ArrayList<>();
			selection.append("heartrate_UserId");
			selection.append(" ='");
			// userId is an int, so quoting it here cannot break the statement. The date bounds
			// below go through bind arguments instead.
			selection.append(userId);
			selection.append("'");

			// A bound is applied only when the string is exactly 10 characters long. Any other
			// length, including an empty string, drops that limit. The comparison is textual, so
			// stored dates sort in character order.
			if(startDate.length()==10) {
				selection.append(" AND ");
				selection.append("heartrate_Date");
				selection.append(" >= ?");
				selectionArgs.add(startDate);
			}
			if(endDate.length()==10) {
				selection.append(" AND ");
				selection.append("heartrate_Date");
				selection.append(" <= ?");
				selectionArgs.add(endDate);
			}

			selection.append(" ORDER BY ");
			selection.append("heartrate_Date");
			selection.append(" ASC");
			cursor = db.query("HeartRate", new String[] { "*" }, selection.toString(), selectionArgs.toArray(new String[0]), null, null, null);
			// If nothing matches, this yields a zero-length array, not null.
			records = new HeartRateRecord[cursor.getCount()];
			for (int i=0; i<records.length; i++) {
				cursor.moveToPosition(i);
				records[i] = new HeartRateRecord(
						cursor.getInt(cursor.getColumnIndex("heartrate_Id")),
						userId,
						cursor.getString(cursor.getColumnIndex("heartrate_Date")),
						cursor.getString(cursor.getColumnIndex("heartrate_ValueArray")),
						cursor.getInt(cursor.getColumnIndex("heartrate_ServerId")),
						cursor.getInt(cursor.getColumnIndex("heartrate_UploadFlag")),
						cursor.getString(cursor.getColumnIndex("heartrate_LastUpdate")));
				Log.d("DatabaseHelper", records[i].getHeartRateDate()+" "+records[i].getHeartRateValueArray());
			}
			cursor.close();
			db.close();
		}
		return records;
	}
	/**
	 * Merges a value list into the existing HeartRateTemp row for the same date and user, or
	 * inserts a new row.
	 */
	public void addOrUpdateHeartRateRecordTemp(HeartRateRecord record) {
		String oldVal = "";
		boolean exist = false;

		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;

			cursor = db.rawQuery("SELECT heartrate_temp_ValueArray FROM HeartRateTemp WHERE heartrate_temp_Date = ? AND heartrate_temp_UserId = ?",
					new String[] { String.valueOf(record.getHeartRateDate()), String.valueOf(record.getUserId()) });
			// Only the first matching row is read, and its stored list becomes the base for the
			// merge.
			if (cursor.getCount() > 0) {
				exist = true;
				cursor.moveToFirst();
				oldVal = cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray"));

			}
			cursor.close();

			if (exist) {
				// get old and new HR ValueArray
				// new HR ValueArray = (新生成的Data)
				// a "-1" entry in the new array keeps the stored value at that position
				String[] oldArray = oldVal.split(",");
				String[] newArray = record.getHeartRateValueArray().split(",");

				String mixVal = "";
				// The loop runs over the stored list's length. The new list needs at least that
				// many entries, or newArray[i] throws. Extra new entries are dropped. For example,
				// stored "70,72,75" and new "-1,80,-1" give "70,80,75".
				for (int i = 0; i < oldArray.length; i++) {
					if (!(newArray[i]).equals("-1")) {
						if (mixVal.length() == 0)
							mixVal = newArray[i];
						else
							mixVal = mixVal + "," + newArray[i];
					} else {
						if (mixVal.length() == 0)
							mixVal = oldArray[i];
						else
							mixVal = mixVal + "," + oldArray[i];
					}
				}

				// The record passed in is changed in place, so the caller sees the merged list
				// afterwards.
				record.setHeartRateValueArray(mixVal);
				ContentValues values = new ContentValues();
				values.put("heartrate_temp_ValueArray", record.getHeartRateValueArray());
				values.put("heartrate_temp_UploadFlag", record.getUploadFlag());
				values.put("heartrate_temp_LastUpdate", record.getLastUpdate());

				// updating row
				int res = db.update("HeartRateTemp",
						values,
						"heartrate_temp_Date" + " = ?",
						new String[] { record.getHeartRateDate()});
				Log.d("DatabaseHelper", "HR TEMP DB update result=" + res + " " + record.getHeartRateDate() + " " + record.getHeartRateValueArray());

			} else {
				ContentValues values = new ContentValues();
				values.put("heartrate_temp_UserId", record.getUserId());
				values.put("heartrate_temp_Date", record.getHeartRateDate());
				values.put("heartrate_temp_ValueArray", record.getHeartRateValueArray());
				values.put("heartrate_temp_ServerId", record.getServerId());
				values.put("heartrate_temp_UploadFlag", record.getUploadFlag());
				values.put("heartrate_temp_LastUpdate", record.getLastUpdate());

				// inserting row
				db.insert("HeartRateTemp", null, values);
				Log.d("DatabaseHelper", "HR TEMP DB insert " + record.getHeartRateDate() + " " + record.getHeartRateValueArray());
			}

			db.close();

		}
	}
	/**
	 * Only the id column is fetched, because only the row count is needed.
	 */
	public int getHeartRateRecordTempCountByUserId(int userId){
		int count=0;
		synchronized("DB_LOCK"){
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = null;
			cursor = db.query("HeartRateTemp",new String[]{"heartrate_temp_Id"},"heartrate_temp_UserId"+" = ? ",new String[]{String.valueOf(userId)},null,null,null);
			count= cursor.getCount();
			cursor.close();
			db.close();
		}
		return count;
	}
	public void deleteHeartRateRecordTemp(int userId) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getWritableDatabase();
			// userId is an int, so concatenating it into the statement yields a plain number.
			String T = "DELETE FROM HeartRateTemp WHERE heartrate_temp_UserId = " + userId;
			db.execSQL(T);
			db.close();
		}
	}

	//about call reminder
	public void createCallReminderTableV17(SQLiteDatabase db) {
		String TABLE_REMINDER = "CallReminder";
		String REMINDER_ID = "reminder_Id";
		String REMINDER_ISOPEN = "reminder_IsOpen";
		String REMINDER_UPLOADED = "reminder_Uploaded";
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDER);
		String CREATE_REMINDER_TABLE = "CREATE TABLE " + TABLE_REMINDER + " ("
				+ REMINDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ REMINDER_ISOPEN + " INTEGER, "
				+ REMINDER_UPLOADED + " INTEGER);";
		db.execSQL(CREATE_REMINDER_TABLE);
		db.execSQL("INSERT INTO " + TABLE_REMINDER + " VALUES(1,1,0);");
	}
	public void updateCallReminderSetting(int isOpen) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("reminder_IsOpen", isOpen);
			// Each change to the setting writes reminder_Uploaded back to 0.
			values.put("reminder_Uploaded", 0);
			db.update("CallReminder", values, "reminder_Id = ? ", new String[]{"1"});
			db.close();
		}
	}
	public int getCallReminderSetting() {
		// Returns 1 when the table has no row, the same value as the seeded default.
		int isOpen = 1;
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM CallReminder", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				isOpen = cursor.getInt(cursor.getColumnIndex("reminder_IsOpen"));
			}
			cursor.close();
			db.close();
		}
		return isOpen;
	}

	//alarm clock view
	public void createAlarmClockTableV17(SQLiteDatabase db) {
		String TABLE_ALARM_CLOCK = "AlarmClock";
		String CLOCK_ID = "clock_Id";
		String CLOCK_NUMBER = "clock_Number";
		String CLOCK_ISOPEN = "clock_IsOpen";
		String CLOCK_SHOCKTIME = "clock_ShockTime";
		String CLOCK_WEEKS = "clock_Weeks";
		String CLOCK_HOUR = "clock_Hour";
		String CLOCK_MINUTE = "clock_Minute";
		String CLOCK_UPLOADED = "clock_Uploaded";
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM_CLOCK);
		String CREATE_CLOCK_TABLE = "CREATE TABLE " + TABLE_ALARM_CLOCK + " ("
				+ CLOCK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CLOCK_NUMBER + " INTEGER, "
				+ CLOCK_ISOPEN + " INTEGER, "
				+ CLOCK_SHOCKTIME + " INTEGER, "
				+ CLOCK_WEEKS + " TEXT, "
				+ CLOCK_HOUR + " INTEGER, "
				+ CLOCK_MINUTE + " INTEGER, "
				+ CLOCK_UPLOADED + " INTEGER);";
		db.execSQL(CREATE_CLOCK_TABLE);
		db.execSQL("INSERT INTO " + TABLE_ALARM_CLOCK + " VALUES(1,1,0,30,'1,2,3,4,5,6,7',8,0,0);");
		db.execSQL("INSERT INTO " + TABLE_ALARM_CLOCK + " VALUES(2,2,0,30,'1,2,3,4,5,6,7',8,0,0);");
		db.execSQL("INSERT INTO " + TABLE_ALARM_CLOCK + " VALUES(3,3,0,30,'1,2,3,4,5,6,7',8,0,0);");
	}
	/**
	 * Returns null for any clock number without a row, which after seeding is anything outside 1
	 * to 3.
	 */
	public AlarmClockRecord getAlarmClockSetting(int clockNumber) {
		AlarmClockRecord record = null;
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM AlarmClock WHERE clock_Number = ?", new String[]{String.valueOf(clockNumber)});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				record = new AlarmClockRecord(
						cursor.getInt(cursor.getColumnIndex("clock_Number")),
						cursor.getInt(cursor.getColumnIndex("clock_IsOpen")),
						cursor.getInt(cursor.getColumnIndex("clock_ShockTime")),
						cursor.getString(cursor.getColumnIndex("clock_Weeks")),
						cursor.getInt(cursor.getColumnIndex("clock_Hour")),
						cursor.getInt(cursor.getColumnIndex("clock_Minute")),
						cursor.getInt(cursor.getColumnIndex("clock_Uploaded")));
			}
			cursor.close();
			db.close();
		}
		return record;
	}
	public void updateAlarmClockSetting(AlarmClockRecord record) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("clock_IsOpen", record.getClockIsOpen());
			values.put("clock_ShockTime", record.getClockShockTime());
			values.put("clock_Weeks", record.getClockWeeks());
			values.put("clock_Hour", record.getClockHour());
			values.put("clock_Minute", record.getClockMinute());
			values.put("clock_Uploaded", record.getClockUploaded());
			// Rows are matched by clock_Number, not clock_Id. A number with no row updates nothing
			// and inserts nothing.
			db.update("AlarmClock", values, "clock_Number = ? ", new String[]{String.valueOf(record.getClockNumber())});
			db.close();
		}
	}

	//Reminder table
	private void createReminderSettingTableV18(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS ReminderSetting");
		db.execSQL("CREATE TABLE ReminderSetting (ReminderId INTEGER PRIMARY KEY AUTOINCREMENT, Type TEXT, Times INTEGER, Uploaded INTEGER);");
	}
	/**
	 * Returns 0 when no row exists for the type.
	 */
	public int getReminderSetting(String type) {
		int times=0;
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM ReminderSetting WHERE Type = ?", new String[]{String.valueOf(type)});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				times = cursor.getInt(cursor.getColumnIndex("Times"));
			}
			cursor.close();
			db.close();
		}
		return times;
	}
	/**
	 * Looks up by Type and updates by the ReminderId of the first match. Without a match it
	 * inserts a new row. The cursor is closed in both branches before writing.
	 */
	public void addorUpdateReminderSetting(String type, int times, int uploaded) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM ReminderSetting WHERE Type = ?", new String[]{String.valueOf(type)});
			if (cursor.getCount() > 0) {
				Log.d("DatabaseHelper", "addReminderSetting update type=" + type + " times=" + times);
				cursor.moveToFirst();
				//判斷有沒有這項計時器在，有的話直接更新就好
				int id = cursor.getInt(cursor.getColumnIndex("ReminderId"));
				cursor.close();
				ContentValues v = new ContentValues();
				v.put("Times", times);
				v.put("Uploaded", uploaded);
				db.update("ReminderSetting", v, "ReminderId = ? ",
						new String[]{String.valueOf(id)});
			} else {
				cursor.close();
				Log.d("DatabaseHelper", "addReminderSetting insert type=" + type + " times=" + times);
				ContentValues v = new ContentValues();
				v.put("Type", type);
				v.put("Times", times);
				v.put("Uploaded", uploaded);

				// inserting row
				db.insert("ReminderSetting", null, v);
			}
			db.close();
		}
	}

	/**
	 * TYPE has no unique constraint. Keeping one row per type relies on the select-then-insert
	 * done under the lock in the add-or-update methods.
	 */
	private void createLastServerVersionTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS lastSetverVersion");
		db.execSQL("CREATE TABLE lastSetverVersion (" +
				"TYPE" + " TEXT, "+
				"VERSION" +" TEXT);");
	}
	public void addOrUpdateMeasureServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM lastSetverVersion WHERE "+
					"TYPE"+ " ='"+"MeasureRecord"+"'",null);
			// The cursor is checked only for its count. It stays open through the write and is
			// closed afterwards.
			if(c.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("VERSION",newVersion);
				db.update("lastSetverVersion",values,"TYPE= ?",new String[]{"MeasureRecord"});
			}
			else{
				ContentValues values = new ContentValues();
				values.put("TYPE","MeasureRecord");
				values.put("VERSION",newVersion);
				db.insert("lastSetverVersion", null, values);
			}
			c.close();
			db.close();
		}
	}
	public String getMeasureLastServerVersion(){
		// Returns an empty string when no version is stored for this type.
		String version = "";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT VERSION FROM lastSetverVersion WHERE " +
					"TYPE" + " ='" + "MeasureRecord" + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("VERSION"));
			}
			c.close();
			db.close();
		}
		return version;
	}

	//血壓紀錄
	public void addOrUpdateBPServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM lastSetverVersion WHERE "+
					"TYPE"+ " ='"+"BPRecord"+"'",null);
			if(c.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("VERSION",newVersion);
				db.update("lastSetverVersion",values,"TYPE= ?",new String[]{"BPRecord"});
			}
			else{
				ContentValues values = new ContentValues();
				values.put("TYPE","BPRecord");
				values.put("VERSION",newVersion);
				db.insert("lastSetverVersion", null, values);
			}
			c.close();
			db.close();
		}
	}
	public String getBPLastServerVersion(){
		// Returns an empty string when no BPRecord version is stored.
		String version = "";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT VERSION FROM lastSetverVersion WHERE " +
					"TYPE" + " ='" + "BPRecord" + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("VERSION"));
			}
			c.close();
			db.close();
		}
		return version;
	}

	//血糖量測紀錄
	public void addOrUpdateGLUServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM lastSetverVersion WHERE "+
					"TYPE"+ " ='"+"GLURecord"+"'",null);
			if(c.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("VERSION",newVersion);
				int res = db.update("lastSetverVersion",values,"TYPE = ?",new String[]{"GLURecord"});
				Log.d("DatabaseHelper","GLUVersion update result: "+res);
			}
			else{
				ContentValues values = new ContentValues();
				values.put("TYPE","GLURecord");
				values.put("VERSION",newVersion);
				db.insert("lastSetverVersion", null, values);
				Log.d("DatabaseHelper","GLUVersion insert");
			}
			c.close();
			db.close();
		}
	}
	public String getGLULastServerVersion(){
		// Returns an empty string when no GLURecord version is stored.
		String version = "";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT VERSION FROM lastSetverVersion WHERE " +
					"TYPE" + " ='" + "GLURecord" + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("VERSION"));
			}
			c.close();
			db.close();
		}
		return version;
	}

	//饮食纪录
	public void addOrUpdateMealServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM lastSetverVersion WHERE "+
					"TYPE"+ " ='"+"mealRecord"+"'",null);
			if(c.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("VERSION",newVersion);
				db.update("lastSetverVersion",values,"TYPE = ?",new String[]{"mealRecord"});
			}
			else{
				ContentValues values = new ContentValues();
				values.put("TYPE","mealRecord");
				values.put("VERSION",newVersion);
				db.insert("lastSetverVersion", null, values);
			}
			c.close();
			db.close();
		}
	}
	public String getMealLastServerVersion(){
		// Returns an empty string when no mealRecord version is stored.
		String version = "";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT VERSION FROM lastSetverVersion WHERE " +
					"TYPE" + " ='" + "mealRecord" + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("VERSION"));
			}
			c.close();
			db.close();
		}
		return version;
	}

	public void addOrUpdateWeekCommentLastServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getWritableDatabase();
			// TYPE is included in the values, so the update rewrites it with the same text. The
			// insert branch needs it too.
			ContentValues values = new ContentValues();
			values.put("TYPE", "WeekCommentRecord");
			values.put("VERSION", newVersion);
			Cursor c = null;
			try {
				c = db.query("lastSetverVersion", new String[]{"VERSION"},"TYPE" + " = ?", new String[]{"WeekCommentRecord"}, null, null, null, "1");
				if (c.getCount() > 0) {
					db.update("lastSetverVersion", values,"TYPE" + " = ?", new String[]{"WeekCommentRecord"});
				} else {
					db.insert("lastSetverVersion", null, values);
				}
			} catch (Exception e) {
				Log.d("DatabaseHelper","addOrUpdateWeekCommentLastServerVersion error: "+e.toString());
			} finally {
				if(c != null) {
					c.close();
				}
				db.close();
			}
		}
	}
	public String getWeekCommentLastServerVersion(){
		// Unlike the other getters, this one defaults to "0". It also returns that default when
		// the query throws, because the exception is only logged.
		String version = "0";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.query("lastSetverVersion", new String[]{"VERSION"},"TYPE" + " = ?", new String[]{"WeekCommentRecord"}, null, null, null, "1");

				if (c.getCount() > 0) {
					c.moveToFirst();
					version = c.getString(c.getColumnIndex("VERSION"));
				}
			} catch (Exception e) {
				Log.d("DatabaseHelper","getWeekCommentLastServerVersion error: "+e.toString());
			} finally {
				if(c != null) {
					c.close();
				}
				db.close();
			}
		}
		return version;
	}

}
