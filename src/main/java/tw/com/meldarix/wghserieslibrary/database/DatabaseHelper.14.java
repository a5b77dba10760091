package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;
import tw.com.meldarix.wghserieslibrary.entity.Pedometer_Object;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;

/**
 * Modify data
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Update specific data in concern_List
     */
    public void updateConcernList(MemberData member) {
        // The lock is a string literal, and Java interns literals, so every method here that locks
        // on "DB_LOCK" shares one monitor. Each method opens and closes the database inside that
        // lock, so no call can close the handle while another call is still using it.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            // The values must stay in the same order as the 17 placeholders. The last one matches
            // con_UserId against the member's account. If no row matches, nothing is changed and
            // no row is inserted.
            db.execSQL("UPDATE Concern_List SET con_Email1 = ? , con_Email2 = ? , con_EmailFlag1 = ? , con_EmailFlag2 = ? , con_Phone1 = ? , con_Phone2 = ? , con_PhoneFlag1 = ? , con_PhoneFlag2 = ? , con_BpDay = ? , con_BpDayFlag = ? , con_BpHighFlag = ? , con_BpMeassureFlag = ? ," +
                            "con_BsDay = ? , con_BsDayFlag = ? , con_BsHighFlag = ? , con_BsMeassureFlag = ?  WHERE con_UserId = ? ",
                    new Object[]{
                            member.getNoticeMail_1(),
                            member.getNoticeMail_2(),
                            member.getNoticeMailFlag_1(),
                            member.getNoticeMailFlag_2(),
                            member.getNoticePhone_1(),
                            member.getNoticePhone_2(),
                            member.getNoticePhoneFlag_1(),
                            member.getNoticePhoneFlag_2(),
                            member.getBpDay(),
                            member.getBpDayFlag(),
                            member.getBpHighFlag(),
                            member.getBpMeassureFlag(),
                            member.getBsDay(),
                            member.getBsDayFlag(),
                            member.getBsHighFlag(),
                            member.getBsMeassureFlag(),
                            member.getAccount()

                    });
            db.close();
        }
    }

    private void createSleepTableV9(SQLiteDatabase db) {
        // sleep_StartTime together with sleep_UserId is how the add-or-update methods find an
        // existing record, but the schema does not make that pair unique.
        String sql = "CREATE TABLE Sleep (sleep_SleepId INTEGER PRIMARY KEY AUTOINCREMENT, sleep_UserId INTEGER NOT NULL, sleep_StartTime TEXT, sleep_EndTime TEXT, sleep_LightSleepMinutes INTEGER, sleep_DeepSleepMinutes INTEGER, sleep_UploadFlag INTEGER, sleep_ServerId INTEGER, sleep_SleepRawData TEXT, FOREIGN KEY (sleep_UserId) REFERENCES u_User (u_UserId));";
        db.execSQL(sql);
    }

    private void alterAwakeInSleepTableV15(SQLiteDatabase db) {
        // Rows that existed before this column was added hold NULL in it.
        String sql = "ALTER TABLE Sleep ADD sleep_AwakeSleepMinutes INTEGER";

        db.execSQL(sql);
    }

    /**
     * Insert/ Update sleep record
     *
     * @param userId            User ID
     * @param sleepStartTime    Sleep start time
     * @param sleepEndTime      Sleep end time
     * @param lightSleepMinutes Light sleep minutes
     * @param deepSleepMinutes  Deep sleep minutes
     * @param awakeMinutes      Awake minutes
     * @param sleepRawData      Sleep raw data
     */
    public void addOrUpdateSleepRecord(
            int userId,
            String sleepStartTime,
            String sleepEndTime,
            long lightSleepMinutes,
            long deepSleepMinutes,
            long awakeMinutes,
            String sleepRawData) {
        // Rows are matched by start time and user ID. Every write sets upload flag 1 so the record
        // is picked up for upload again.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;

            try {
                // Check record exists (sleep start time + user ID identify a record)
                cursor = db.query("Sleep",
                        new String[]{"sleep_SleepId", "sleep_ServerId"},
                        "sleep_StartTime = ? AND sleep_UserId = ?",
                        new String[]{sleepStartTime, String.valueOf(userId)},
                        null,
                        null,
                        null);

                int sleepId = 0;
                int serverId = 0;
                boolean hasRecord = cursor.getCount() != 0;



                // If several rows share this start time and user, only the first row returned is
                // updated.
                if (hasRecord) {
                    cursor.moveToFirst();

                    sleepId = cursor.getInt(
                            cursor.getColumnIndex("sleep_SleepId"));

                    serverId = cursor.getInt(
                            cursor.getColumnIndex("sleep_ServerId"));

                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("sleep_UserId", userId);
                contentValues.put("sleep_StartTime", sleepStartTime);
                contentValues.put("sleep_EndTime", sleepEndTime);
                contentValues.put("sleep_LightSleepMinutes", lightSleepMinutes);
                contentValues.put("sleep_DeepSleepMinutes", deepSleepMinutes);
                contentValues.put("sleep_AwakeSleepMinutes", awakeMinutes);
                contentValues.put("sleep_UploadFlag", 1); // Means this record is not sync with server yet
                contentValues.put("sleep_ServerId", serverId); // Keeps the existing server ID, 0 for a new record
                contentValues.put("sleep_SleepRawData", sleepRawData);

                if (!hasRecord) {
                    db.insert("Sleep", null, contentValues);
                } else {
                    db.update("Sleep",
                            contentValues,
                            "sleep_SleepId = ?",
                            new String[]{String.valueOf(sleepId)});
                }
            } catch (Exception e) {
                // Any failure is only printed. The caller gets no signal, and the cursor and
                // database are still closed below.
                e.printStackTrace();
            }

            // The cursor stays null when the query itself throws.
            if (cursor != null)
                cursor.close();

            db.close();
        }
    }

    /**
     * Stores a record that already has a server ID. An unchanged row gets upload flag 0, and a row
     * whose end time changed gets flag 1.
     */
    public void addOrUpdateSleepRecord(SleepRecord sleepRecord) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId",
                            "sleep_UserId",
                            "sleep_StartTime",
                            "sleep_EndTime",
                            "sleep_LightSleepMinutes",
                            "sleep_DeepSleepMinutes",
                            "sleep_AwakeSleepMinutes",
                            "sleep_SleepRawData",
                            "sleep_UploadFlag",
                            "sleep_ServerId"},
                    "sleep_StartTime = ?  AND sleep_UserId = ?",
                    new String[]{sleepRecord.getSleepStartTime(), String.valueOf(sleepRecord.getUserId())},
                    null,
                    null,
                    null);

            boolean hasRecord = cursor.getCount() != 0;

            ContentValues contentValues = new ContentValues();
            contentValues.put("sleep_UserId", sleepRecord.getUserId());
            contentValues.put("sleep_StartTime", sleepRecord.getSleepStartTime());
            contentValues.put("sleep_EndTime", sleepRecord.getSleepEndTime());
            contentValues.put("sleep_LightSleepMinutes", sleepRecord.getLightMinutes());
            contentValues.put("sleep_DeepSleepMinutes", sleepRecord.getDeepMinutes());
            contentValues.put("sleep_AwakeSleepMinutes", sleepRecord.getAwakeMinutes());
            contentValues.put("sleep_SleepRawData", sleepRecord.getSleepRawData());
            // A record coming in with a server ID is stored with flag 0. That keeps it out of the
            // "not uploaded" queries, which pick rows whose server ID is 0 or whose flag is 1.
            contentValues.put("sleep_UploadFlag", 0);
            contentValues.put("sleep_ServerId", sleepRecord.getServerId());


            if(hasRecord) {
                cursor.moveToFirst();

                boolean isNewRecord = true;

                while (!cursor.isAfterLast()) {
                    // Check server ID
                    int serverId = cursor.getInt(cursor.getColumnIndex("sleep_ServerId"));

                    // A stored row only counts as the same record when its server ID is nonzero
                    // and equal to the incoming one. So a record with server ID 0 always adds a
                    // new row, even when a row with the same start time and user already exists.
                    if(serverId != 0 && serverId == sleepRecord.getServerId()) {
                        int sleepId = cursor.getInt(cursor.getColumnIndex("sleep_SleepId"));

                        String sleepEndTimeSrv = cursor.getString(cursor.getColumnIndex("sleep_EndTime"));

                        // Mark as changed when the end time differs
                        if(!sleepRecord.getSleepEndTime().equals(sleepEndTimeSrv)) {
                            contentValues.put("sleep_UploadFlag", 1);
                        }

                        db.update("Sleep",
                                contentValues,
                                "sleep_SleepId = ?",
                                new String[]{String.valueOf(sleepId)});

                        isNewRecord = false;
                        break;
                    }
                    else
                        cursor.moveToNext();
                }

                // No row with this start time carried a matching server ID, so the record is added
                // as a separate row.
                if(isNewRecord) {
                    db.insert("Sleep", null, contentValues);
                }
            }
            else {
                db.insert("Sleep", null, contentValues);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Select not upload sleep record count by user ID
     *
     * @param userId User ID
     * @return Sleep record
     */
    public int getNotUploadSleepRecordCountByUserId(int userId) {
        synchronized ("DB_LOCK") {
            // Returns 0 when the user has no pending rows.
            int recordCount = 0;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId"},
                    "sleep_UserId = ? AND (sleep_ServerId = 0 OR sleep_UploadFlag = 1 )", // Local record without server ID / Uploaded but record changed
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);

            // This filter must stay the same as the one in getNotUploadSleepRecordByUserId, so the
            // count equals the length of the array that method returns.
            recordCount = cursor.getCount();

            cursor.close();
            db.close();

            return recordCount;
        }
    }

    public SleepRecord[] getNotUploadSleepRecordByUserId(int userId) {
        synchronized ("DB_LOCK") {
            SleepRecord[] sleepRecords = new SleepRecord[0];

            SQLiteDatabase db = this.getReadableDatabase();
            // The ORDER BY is placed inside the selection string. It only works because groupBy,
            // having and orderBy are passed as null, which leaves it at the end of the generated
            // WHERE clause. Passing any of those arguments would make the statement invalid. The
            // other selections that carry ORDER BY or LIMIT follow the same rule.
            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId",
                            "sleep_UserId",
                            "sleep_StartTime",
                            "sleep_EndTime",
                            "sleep_LightSleepMinutes",
                            "sleep_DeepSleepMinutes",
                            "sleep_AwakeSleepMinutes",
                            "sleep_SleepRawData",
                            "sleep_UploadFlag",
                            "sleep_ServerId"},
                    "sleep_UserId = ? AND (sleep_ServerId = 0 OR sleep_UploadFlag = 1 ) ORDER BY sleep_StartTime ASC", // Local record without server ID / Uploaded but record changed
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);

            int rowCount = cursor.getCount();
            // The array is sized from the row count, and each position is filled by moving to that
            // row, so no row is skipped. No match gives an empty array, never null.
            sleepRecords = new SleepRecord[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                // The user ID comes from the argument instead of the column. The WHERE clause
                // guarantees the two are equal.
                sleepRecords[rowIndex] = new SleepRecord(
                        cursor.getInt(cursor.getColumnIndex("sleep_SleepId")),
                        userId,
                        cursor.getString(cursor.getColumnIndex("sleep_StartTime")),
                        cursor.getString(cursor.getColumnIndex("sleep_EndTime")),
                        cursor.getInt(cursor.getColumnIndex("sleep_LightSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_DeepSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_AwakeSleepMinutes")),
                        cursor.getString(cursor.getColumnIndex("sleep_SleepRawData")),
                        cursor.getInt(cursor.getColumnIndex("sleep_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag")));
            }

            cursor.close();
            db.close();

            return sleepRecords;
        }
    }

    /**
     * Select sleep records ending on or after the given date whose upload flag is not 1
     *
     * @param userId        User ID
     * @param latestCheckDate   Start checking date
     * @return sleep record
     */

    public SleepRecord[] getSleepDataUploadedInTimeIntervalByUserId(int userId, String latestCheckDate) {
        synchronized ("DB_LOCK") {
            SleepRecord[] sleepRecords = new SleepRecord[0];

            SQLiteDatabase db = this.getReadableDatabase();
            // SUBSTR takes the first ten characters of the end time and compares them as text.
            // latestCheckDate must therefore use the same format and zero padding as the stored
            // prefix. Rows with a NULL end time or a NULL upload flag never match. The flag bound
            // as the text "1" is still compared numerically, because the column has INTEGER
            // affinity.
            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId",
                            "sleep_UserId",
                            "sleep_StartTime",
                            "sleep_EndTime",
                            "sleep_LightSleepMinutes",
                            "sleep_DeepSleepMinutes",
                            "sleep_AwakeSleepMinutes",
                            "sleep_SleepRawData",
                            "sleep_UploadFlag",
                            "sleep_ServerId"},
                    "sleep_UserId = ? AND  SUBSTR(sleep_EndTime,1 , 10) >= ?  AND sleep_UploadFlag != ?  ORDER BY sleep_StartTime ASC",
                    new String[]{String.valueOf(userId), latestCheckDate ,"1"},
                    null,
                    null,
                    null);

            int rowCount = cursor.getCount();
            sleepRecords = new SleepRecord[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                sleepRecords[rowIndex] = new SleepRecord(
                        cursor.getInt(cursor.getColumnIndex("sleep_SleepId")),
                        userId,
                        cursor.getString(cursor.getColumnIndex("sleep_StartTime")),
                        cursor.getString(cursor.getColumnIndex("sleep_EndTime")),
                        cursor.getInt(cursor.getColumnIndex("sleep_LightSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_DeepSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_AwakeSleepMinutes")),
                        cursor.getString(cursor.getColumnIndex("sleep_SleepRawData")),
                        cursor.getInt(cursor.getColumnIndex("sleep_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag")));
            }

            cursor.close();
            db.close();

            return sleepRecords;
        }
    }

    /**
     * Select sleep record list by user id
     *
     * @param userId    User ID
     * @param dateStart Start date
     * @param dateEnd   End date
     * @param posTime   Anchor date
     * @param isGoUp    Search older records than the anchor date
     * @return sleep record
     */

    public SleepRecord[] getSleepDataInTimeIntervalByUserId(int userId, String dateStart, String dateEnd, String posTime, boolean isGoUp) {
        synchronized ("DB_LOCK") {
            SleepRecord[] sleepRecords = new SleepRecord[0];

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;

            // An empty start and end date switch to one-record navigation around posTime. All
            // three strings must be non-null. If only one date is empty, the range query below
            // runs with "" as that bound. An empty dateStart then sets no lower limit. An empty
            // dateEnd matches only rows whose end-time prefix is empty.
            if (dateStart.length() == 0 && dateEnd.length() == 0) {
                // If anchor date empty, then get latest record
                if (posTime.equals("")) {
                    // This branch and the two below it return at most one row. The older and newer
                    // searches use strict < and >, so other records with exactly the same start
                    // time as posTime are skipped. All display queries leave out rows with upload
                    // flag 2.
                    cursor = db.query("Sleep",
                            new String[]{"sleep_SleepId",
                                    "sleep_UserId",
                                    "sleep_StartTime",
                                    "sleep_EndTime",
                                    "sleep_LightSleepMinutes",
                                    "sleep_DeepSleepMinutes",
                                    "sleep_AwakeSleepMinutes",
                                    "sleep_SleepRawData",
                                    "sleep_UploadFlag",
                                    "sleep_ServerId"},
                            "sleep_UserId = ?  AND sleep_UploadFlag != ? ORDER BY sleep_StartTime DESC LIMIT 1",
                            new String[]{String.valueOf(userId),"2"},
                            null,
                            null,
                            null);
                } else if (isGoUp) {
                    // Find next old record
                    cursor = db.query("Sleep",
                            new String[]{"sleep_SleepId",
                                    "sleep_UserId",
                                    "sleep_StartTime",
                                    "sleep_EndTime",
                                    "sleep_LightSleepMinutes",
                                    "sleep_DeepSleepMinutes",
                                    "sleep_AwakeSleepMinutes",
                                    "sleep_SleepRawData",
                                    "sleep_UploadFlag",
                                    "sleep_ServerId"},
                            "sleep_UserId = ? AND sleep_StartTime < ?  AND sleep_UploadFlag != ?  ORDER BY sleep_StartTime DESC LIMIT 1",
                            new String[]{String.valueOf(userId), posTime,"2"},
                            null,
                            null,
                            null);
                } else {
                    // Find next new record
                    cursor = db.query("Sleep",
                            new String[]{"sleep_SleepId",
                                    "sleep_UserId",
                                    "sleep_StartTime",
                                    "sleep_EndTime",
                                    "sleep_LightSleepMinutes",
                                    "sleep_DeepSleepMinutes",
                                    "sleep_AwakeSleepMinutes",
                                    "sleep_SleepRawData",
                                    "sleep_UploadFlag",
                                    "sleep_ServerId"},
                            "sleep_UserId = ? AND sleep_StartTime > ? AND sleep_UploadFlag != ?  ORDER BY sleep_StartTime ASC LIMIT 1",
                            new String[]{String.valueOf(userId), posTime,"2"},
                            null,
                            null,
                            null);
                }
            } else {
                // Data search by start/end date
                cursor = db.query("Sleep",
                        new String[]{"sleep_SleepId",
                                "sleep_UserId",
                                "sleep_StartTime",
                                "sleep_EndTime",
                                "sleep_LightSleepMinutes",
                                "sleep_DeepSleepMinutes",
                                "sleep_AwakeSleepMinutes",
                                "sleep_SleepRawData",
                                "sleep_UploadFlag",
                                "sleep_ServerId"},
                        "sleep_UserId = ? AND  SUBSTR(sleep_EndTime,1 , 10) >= ?  AND SUBSTR(sleep_EndTime,1 , 10) <= ?  AND sleep_UploadFlag != ?  ORDER BY sleep_StartTime ASC",
                        new String[]{String.valueOf(userId), dateStart, dateEnd,"2"},
                        null,
                        null,
                        null);
            }


            int rowCount = cursor.getCount();
            sleepRecords = new SleepRecord[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                sleepRecords[rowIndex] = new SleepRecord(
                        cursor.getInt(cursor.getColumnIndex("sleep_SleepId")),
                        userId,
                        cursor.getString(cursor.getColumnIndex("sleep_StartTime")),
                        cursor.getString(cursor.getColumnIndex("sleep_EndTime")),
                        cursor.getInt(cursor.getColumnIndex("sleep_LightSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_DeepSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_AwakeSleepMinutes")),
                        cursor.getString(cursor.getColumnIndex("sleep_SleepRawData")),
                        cursor.getInt(cursor.getColumnIndex("sleep_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag")));
            }

            cursor.close();
            db.close();

            return sleepRecords;
        }
    }

    /**
     * Select sleep record list by user ID
     *
     * @param userId User ID
     * @return sleep record
     */
    public SleepRecord[] getAllSleepRecordByUserId(int userId) {
        synchronized ("DB_LOCK") {
            SleepRecord[] sleepRecords = new SleepRecord[0];

            SQLiteDatabase db = this.getReadableDatabase();
            // Unlike the display queries, this one also returns rows with upload flag 2.
            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId",
                            "sleep_UserId",
                            "sleep_StartTime",
                            "sleep_EndTime",
                            "sleep_LightSleepMinutes",
                            "sleep_DeepSleepMinutes",
                            "sleep_AwakeSleepMinutes",
                            "sleep_SleepRawData",
                            "sleep_UploadFlag",
                            "sleep_ServerId"},
                    "sleep_UserId = ? ORDER BY sleep_StartTime ASC",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);

            int rowCount = cursor.getCount();
            sleepRecords = new SleepRecord[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                sleepRecords[rowIndex] = new SleepRecord(
                        cursor.getInt(cursor.getColumnIndex("sleep_SleepId")),
                        userId,
                        cursor.getString(cursor.getColumnIndex("sleep_StartTime")),
                        cursor.getString(cursor.getColumnIndex("sleep_EndTime")),
                        cursor.getInt(cursor.getColumnIndex("sleep_LightSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_DeepSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_AwakeSleepMinutes")),
                        cursor.getString(cursor.getColumnIndex("sleep_SleepRawData")),
                        cursor.getInt(cursor.getColumnIndex("sleep_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag")));
            }

            cursor.close();
            db.close();

            return sleepRecords;
        }
    }


    public void updateJsonSleepRecord(String sleepId, String serverId , String uploadFlag) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            // Both values are put as strings. The INTEGER columns store numeric text as integers,
            // so later getInt reads and "= 0" or "= 1" comparisons still match.
            contentValues.put("sleep_ServerId", serverId);
            contentValues.put("sleep_UploadFlag", uploadFlag);

            // serverId must be decimal integer text. It is parsed before the update, so a value
            // that cannot be parsed throws and leaves the row unchanged.
            setLatestSeverId(Integer.parseInt(serverId));

            db.update("Sleep",
                    contentValues,
                    "sleep_SleepId = ?",
                    new String[]{sleepId});

            db.close();
        }
    }

    //--------------------------SleepTemp------------------------------------//
    private void createSleepTempTableV11(SQLiteDatabase db) {
        // Remove old SleepTemp
        String dropSql = "DROP TABLE IF EXISTS SleepTemp";
        // The drop comes first so the CREATE below cannot fail on an existing table. Any rows
        // already in SleepTemp are lost.
        db.execSQL(dropSql);

        // Create SleepTemp with time, status, intensity level and steps
        String sql = "CREATE TABLE SleepTemp (sleep_SleepId INTEGER PRIMARY KEY AUTOINCREMENT, sleep_UserId INTEGER NOT NULL, sleep_Time TEXT, sleep_Status INTEGER, sleep_IntensityLevel INTEGER, sleep_Steps INTEGER, FOREIGN KEY (sleep_UserId) REFERENCES u_User (u_UserId));";
        db.execSQL(sql);
    }

    /**
     * Sleep record temp add
     *
     * @param userId         User ID
     * @param time           Time
     * @param status         Status
     * @param intensityLevel Intensity level
     * @param steps          Step
     */
    public void addSleepRecordTemp(int userId, String time, int status, int intensityLevel, int steps) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("sleep_UserId", userId);
            contentValues.put("sleep_Time", time);
            contentValues.put("sleep_Status", status);
            contentValues.put("sleep_IntensityLevel", intensityLevel);
            contentValues.put("sleep_Steps", steps);

            db.insert("SleepTemp", null, contentValues);
            db.close();
        }
    }

    /***
     * Select not upload sleep record list by user ID
     *
     * @param userId User ID
     * @return Pedometer_Object
     */
    public List<Pedometer_Object> getNotUploadSleepRecordTempByUserId(int userId) {
        // The list is created outside the lock, so a user with no rows gets an empty list, never
        // null.
        List<Pedometer_Object> sleepRecords = new ArrayList<>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("SleepTemp",
                    new String[]{"sleep_SleepId",
                            "sleep_Time",
                            "sleep_Status",
                            "sleep_IntensityLevel",
                            "sleep_Steps"},
                    "sleep_UserId = ? ORDER BY sleep_Time ASC",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);

            int rowCount = cursor.getCount();

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                Pedometer_Object pedometerObject = new Pedometer_Object();

                pedometerObject.setDate(cursor.getString(
                        cursor.getColumnIndex("sleep_Time")));

                pedometerObject.setWalksteps(cursor.getInt(
                        cursor.getColumnIndex("sleep_Steps")));

                // SleepTemp holds no running, distance, calorie or exercise data, so those fields
                // are set to zero.
                pedometerObject.setRunsteps(0);
                pedometerObject.setDistance(0);
                pedometerObject.setCalories(0.0);
                pedometerObject.setExamount(0.0);
                pedometerObject.setExerciseTime(0);

                pedometerObject.setSleepStatus(cursor.getInt(
                        cursor.getColumnIndex("sleep_Status")));

                pedometerObject.setIntensityLevel(cursor.getInt(
                        cursor.getColumnIndex("sleep_IntensityLevel")));

                sleepRecords.add(pedometerObject);
            }

            cursor.close();
            db.close();
        }
        return sleepRecords;
    }

    /**
     * Delete temp sleep records
     *
     * @param userId User ID
     */
    public void deleteSleepRecordTemp(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            // userId is an int, so only its digits are placed into the SQL text. This removes
            // every SleepTemp row of the user.
            String sql = "DELETE FROM SleepTemp" + " WHERE sleep_UserId = " + userId;

            db.execSQL(sql);
            db.close();
        }
    }
    //--------------------------------------------------------------//

    private void createA5SleepTempTableV15(SQLiteDatabase db) {
        // Remove old A5SleepTemp
        String dropSql = "DROP TABLE IF EXISTS A5SleepTemp";
        // Same as SleepTemp: dropping first lets the CREATE succeed, and any earlier A5SleepTemp
        // rows are discarded.
        db.execSQL(dropSql);

        // Create A5SleepTemp
        String sql = "CREATE TABLE A5SleepTemp (sleep_SleepId INTEGER PRIMARY KEY AUTOINCREMENT, sleep_UserId INTEGER NOT NULL, sleep_SleepUTC TEXT, sleep_SleepArray TEXT, sleep_ServerId INTEGER, sleep_UploadFlag INTEGER, FOREIGN KEY (sleep_UserId) REFERENCES u_User (u_UserId));";

        db.execSQL(sql);
    }

    /**---------------  SleepRecord method end  ----------------**/
}
