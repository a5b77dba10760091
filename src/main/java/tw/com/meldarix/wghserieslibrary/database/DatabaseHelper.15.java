package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.GSH420SleepDataInfo;
import tw.com.meldarix.wghserieslibrary.entity.MealCalorieData;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

/**
 * Public methods serialize on the shared "DB_LOCK" monitor and open the database inside each call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * A5SleepTemp
     */
    public void addOrUpdateA5SleepRecordTemp(A5SleepRecord sleepRecord) {
        // String literals are interned, so every block synchronized on "DB_LOCK" in this process
        // shares one monitor. Holding it across the select and the insert or update keeps two
        // callers from both seeing zero rows and inserting the same user and sleep time twice.
        synchronized ("DB_LOCK") {
            ContentValues records = new ContentValues();
            records.put("sleep_UserId", sleepRecord.getUserId());
            records.put("sleep_ServerId", sleepRecord.getServerId());
            records.put("sleep_UploadFlag", sleepRecord.getUploadFlag());
            records.put("sleep_SleepUTC", sleepRecord.getSleepUTC());
            records.put("sleep_SleepArray", sleepRecord.getSleepArray());

            SQLiteDatabase db = this.getReadableDatabase();
            String[] whereArgs = new String[]{String.valueOf(sleepRecord.getUserId()),
                    String.valueOf(sleepRecord.getSleepUTC())};
            String selectQuery = "SELECT * FROM A5SleepTemp" +
                    " WHERE " +
                    "sleep_UserId = ? AND " +
                    "sleep_SleepUTC = ?";
            Cursor cursor = db.rawQuery(selectQuery, whereArgs);

            // Rows are matched on user and sleep UTC. No match inserts a row; otherwise every
            // matching row gets all five values, so the server id and upload flag are overwritten
            // too.
            if (cursor.getCount() == 0) {
                db.insert("A5SleepTemp", null, records);
            } else {
                db.update("A5SleepTemp", records,
                        "sleep_UserId = ? AND " +
                                "sleep_SleepUTC = ?", whereArgs);
            }
            cursor.close();
            db.close();
        }
    }

    public void updateA5SleepRecordTempServerId(int sleepId, String serverId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            //update serverId; an upload flag of 1 is reset to 0, other flags are kept
            String sqlCmd = "UPDATE A5SleepTemp" +
                    " SET sleep_ServerId = ?, " +
                    "sleep_UploadFlag = CASE WHEN sleep_UploadFlag = ? THEN ? ELSE sleep_UploadFlag END " +
                    " WHERE sleep_SleepId = ?";
            // Arguments bind in placeholder order: serverId first, then "1" as the flag tested,
            // "0" as its replacement, and last the sleep id.
            db.execSQL(sqlCmd, new String[]{serverId, "1", "0", String.valueOf(sleepId)});
            db.close();
        }
    }

    /**
     * tempSleepId is a comma-separated list of sleep ids, so "5,7,9" runs one update for each of
     * the three ids.
     */
    public void updateOrDeleteA5SleepRecordTemp(String tempSleepId, String uploadFlag) {
        synchronized ("DB_LOCK") {
            String[] eachSleepId = tempSleepId.split(",");
            String sqlCmd;
            String[] sqlParam;
            SQLiteDatabase db = this.getWritableDatabase();
            for (String sleepId : eachSleepId) {
                ContentValues addVal = new ContentValues();
                addVal.put("sleep_UploadFlag", uploadFlag);
                // Upload flag 3 is never overwritten here: rows already at 3 keep it whatever
                // uploadFlag is given.
                sqlCmd = "sleep_SleepId = ? AND sleep_UploadFlag != ?";
                sqlParam = new String[]{String.valueOf(sleepId), "3"};
                db.update("A5SleepTemp", addVal, sqlCmd, sqlParam);
            }
            db.close();
        }
    }

    /**
     * serverId is one id or a comma-separated list, and "0" stands for no server id and is
     * skipped. For example, "12,0,15" deletes the user's rows with server ids 12 and 15. A
     * one-character string takes the direct branch, while a longer single id such as "42" splits
     * into one element with the same effect. A null serverId throws NullPointerException.
     */
    public void deleteA5SleepRecordTempByServerId(int userId, String serverId) {
        synchronized ("DB_LOCK") {
            String sqlCmd;
            String[] sqlParam;
            SQLiteDatabase db = this.getWritableDatabase();
            if (serverId.length() > 1) {
                String[] eachId = serverId.split(",");
                for (String id_server : eachId) {
                    if (!id_server.equals("0")) {
                        sqlCmd = "sleep_UserId = ? AND sleep_ServerId = ?";
                        sqlParam = new String[]{String.valueOf(userId), id_server};
                        db.delete("A5SleepTemp", sqlCmd, sqlParam);
                    }
                }
            } else {
                if (!serverId.equals("0")) {
                    sqlCmd = "sleep_UserId = ? AND sleep_ServerId = ?";
                    sqlParam = new String[]{String.valueOf(userId), serverId};
                    db.delete("A5SleepTemp", sqlCmd, sqlParam);
                }
            }
            db.close();
        }
    }

    /**
     * Only rows older than utcTime that already have a server id and upload flag 0 or 3 are
     * removed. Rows without a server id, or with flag 1 or 2, stay regardless of age.
     */
    public void deleteA5SleepRecordTempBeforeTimestamp(long utcTime) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            String sqlCmd = "sleep_SleepUTC < ? AND "
                    + "sleep_ServerId != ? AND sleep_UploadFlag IN(?, ?)";
            String[] sqlParam = new String[]{String.valueOf(utcTime), "0", "0", "3"};
            db.delete("A5SleepTemp", sqlCmd, sqlParam);
            db.close();
        }
    }

    public int getA5SleepRecordTempCount(int userId, int flag) {
        synchronized ("DB_LOCK") {
            int count = 0;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            // Any flag other than 0 or 1 skips the query and returns 0.
            if (flag == 0) {
                //rows without a server id
                cursor = db.query("A5SleepTemp", new String[]{"COUNT(sleep_SleepId) as " + "amount"},
                        "sleep_UserId = ? AND sleep_ServerId = ?",
                        new String[]{String.valueOf(userId), "0"}, null, null, null);
            } else if (flag == 1) {
                //rows with a server id and upload flag 2
                String sqlCmd = "sleep_UserId = ? AND sleep_ServerId != ? AND sleep_UploadFlag = ?";
                String[] sqlParam = new String[]{String.valueOf(userId), "0", "2"};
                cursor = db.query("A5SleepTemp", new String[]{"COUNT(sleep_SleepId) as " + "amount"}, sqlCmd, sqlParam, null, null, null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(cursor.getColumnIndex("amount"));
                }
                cursor.close();
            }
            db.close();
            return count;
        }
    }

    /**
     * Results are ordered by sleep_SleepUTC ascending. userId is an int, so concatenating it adds
     * only digits to the SQL.
     */
    public A5SleepRecord[] getA5SleepRecordTemp(int userId, int flag) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String sqlCmd = "";
            if (flag == 0) {
                //rows without a server id
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId ='" + userId + "' AND sleep_ServerId = 0"
                        + " ORDER BY sleep_SleepUTC ASC";
            } else if (flag == 1) {
                //rows whose upload flag is neither 2 nor 3
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId ='" + userId + "' AND sleep_UploadFlag NOT IN(2, 3) "
                        + " ORDER BY sleep_SleepUTC ASC";
            } else if (flag == 2) {
                //rows with a server id
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId ='" + userId + "' AND sleep_ServerId != 0"
                        + " ORDER BY sleep_SleepUTC ASC";

            } else if (flag == 3) {
                //rows with a server id and upload flag 2
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId ='" + userId + "' AND ( sleep_ServerId != 0 AND sleep_UploadFlag = 2 )"
                        + " ORDER BY sleep_SleepUTC ASC";

            } else if (flag == 4) {
                //全部
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId='" + userId + "'"
                        + " ORDER BY sleep_SleepUTC ASC";
            }
            Cursor cursor = db.rawQuery(sqlCmd, null);
            // The array is sized to the row count, so no matches give an empty array rather than
            // null.
            A5SleepRecord[] sleepDataRecords = new A5SleepRecord[cursor.getCount()];
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int sleepId = cursor.getInt(cursor.getColumnIndex("sleep_SleepId"));
                    int userId_temp = cursor.getInt(cursor.getColumnIndex("sleep_UserId"));
                    String sleepUTC = cursor.getString(cursor.getColumnIndex("sleep_SleepUTC"));
                    String sleepArray = cursor.getString(cursor.getColumnIndex("sleep_SleepArray"));
                    int serverId = cursor.getInt(cursor.getColumnIndex("sleep_ServerId"));
                    int uploadFlag = cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag"));
                    sleepDataRecords[i] = new A5SleepRecord(sleepId, userId_temp, sleepUTC, sleepArray, serverId, uploadFlag);
                }
            }
            cursor.close();
            db.close();
            return sleepDataRecords;
        }
    }

    /**
     * There is no user filter: rows of every user between beginDate and endDate, both inclusive,
     * are returned. Rows whose sleep array is not exactly 24 characters are left out, and an empty
     * list means nothing matched.
     */
    public ArrayList<GSH420SleepDataInfo> getSleepRawData(String beginDate, String endDate){
        ArrayList<GSH420SleepDataInfo> memberArrayList = new ArrayList<>();
        synchronized("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            String sql = "SELECT * FROM A5SleepTemp" +
                    " WHERE sleep_SleepUTC >= ?" +
                    " AND sleep_SleepUTC <= ?" +
                    " AND LENGTH(sleep_SleepArray) = 24" +
                    " ORDER BY sleep_SleepUTC ASC";     //睡眠時間排序
            Cursor cursorUser = db.rawQuery(sql, new String[]{beginDate, endDate});

            if(cursorUser.getCount() > 0) {
                for (int i = 0; i < cursorUser.getCount(); i++) {
                    cursorUser.moveToPosition(i);
                    GSH420SleepDataInfo info = new GSH420SleepDataInfo(
                            cursorUser.getInt(cursorUser.getColumnIndex("sleep_SleepId")),
                            cursorUser.getString(cursorUser.getColumnIndex("sleep_SleepUTC")),
                            cursorUser.getString(cursorUser.getColumnIndex("sleep_SleepArray")));
                    memberArrayList.add(info);
                }
            }
            cursorUser.close();
            db.close();
            return memberArrayList;
        }
    }

    /**
     * Removes every row for every user; the table itself stays.
     */
    public void deleteA5SleepTempTable() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("A5SleepTemp", null, null);
            db.close();
        }
    }

    /**
     * 運動紀錄：v11
     */
    private void createSportRecordTempTableV11(SQLiteDatabase db) {
        // Dropping first discards all stored sport records whenever this runs. SQLite checks the
        // foreign key on sp_User only when foreign key support is enabled on the connection.
        db.execSQL("DROP TABLE IF EXISTS sp_SportRecordTemp");
        db.execSQL("CREATE TABLE sp_SportRecordTemp (" +
                "sp_SportRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sp_User INTEGER NOT NULL, " +
                "sp_SportType TEXT, " +
                "sp_SportTypeName TEXT, " +
                "sp_TextRemark TEXT, " +
                "sp_Calorie NUMERIC, " +
                "sp_RunMinutes INTEGER, " +
                "sp_RecordTime TEXT NOT NULL, " +
                "sp_distance TEXT, " +
                "sp_footsteps INTEGER, " +
                "sp_automeasure TEXT, " +
                "sp_Img1 BLOB, " +
                "sp_Img2 BLOB, " +
                "sp_Img3 BLOB, " +
                "sp_Img4 BLOB, " +
                "sp_Img5 BLOB, " +
                "sp_Img6 BLOB, " +
                "sp_Img7 BLOB, " +
                "sp_Img8 BLOB, " +
                "sp_Img9 BLOB, " +
                "sp_ServerId INTEGER, " +
                "sp_UpdateFlag INTEGER, " +
                "FOREIGN KEY (sp_User) REFERENCES u_User (u_UserId)" +
                ");");
    }

    /**
     * This always inserts. Calling it twice with the same user and record time leaves two rows,
     * and addOrUpdateSportRecordTemp then matches only the first of them.
     */
    public void addSportRecordTemp(SportRecord sportRecord) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues addMember = new ContentValues();
            addMember.put("sp_User", sportRecord.getUserId());
            addMember.put("sp_SportType", sportRecord.getSportType());
            addMember.put("sp_SportTypeName", sportRecord.getSportTypeName());
            addMember.put("sp_TextRemark", sportRecord.getTextRemark());
            addMember.put("sp_Calorie", sportRecord.getCalorie());
            addMember.put("sp_RunMinutes", sportRecord.getRunMinutes());
            addMember.put("sp_RecordTime", sportRecord.getRecordTime());
            addMember.put("sp_distance", sportRecord.getdistance());
            addMember.put("sp_footsteps", sportRecord.getfootsteps());
            addMember.put("sp_automeasure", sportRecord.getautomeasure());
            addMember.put("sp_Img1", sportRecord.getBtImg1());
            addMember.put("sp_Img2", sportRecord.getBtImg2());
            addMember.put("sp_Img3", sportRecord.getBtImg3());
            addMember.put("sp_Img4", sportRecord.getBtImg4());
            addMember.put("sp_Img5", sportRecord.getBtImg5());
            addMember.put("sp_Img6", sportRecord.getBtImg6());
            addMember.put("sp_Img7", sportRecord.getBtImg7());
            addMember.put("sp_Img8", sportRecord.getBtImg8());
            addMember.put("sp_Img9", sportRecord.getBtImg9());
            addMember.put("sp_ServerId", sportRecord.getServerId());
            addMember.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
            db.insert("sp_SportRecordTemp", null, addMember);
            db.close();
        }
    }

    /**
     * This is an upsert keyed on user and record time, and an update rewrites every column, images
     * included. Any exception is written through exportLog and not rethrown, so the caller cannot
     * tell a failed write from a good one.
     */
    public void addOrUpdateSportRecordTemp(SportRecord sportRecord) {
        synchronized ("DB_LOCK") {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                String sportRecordId = "";
                Cursor cursorSportRecordTemp = db.query("sp_SportRecordTemp",
                        new String[]{"sp_SportRecordId", "sp_footsteps"},
                        "sp_User = ? AND sp_RecordTime = ? ",
                        new String[]{String.valueOf(sportRecord.getUserId()), sportRecord.getRecordTime()}, null, null, null);

                // If several rows share the key, only the first one returned is updated.
                if (cursorSportRecordTemp.getCount() > 0) {
                    cursorSportRecordTemp.moveToFirst();
                    sportRecordId = cursorSportRecordTemp.getString(cursorSportRecordTemp.getColumnIndex("sp_SportRecordId"));
                    int oldSteps = cursorSportRecordTemp.getInt(cursorSportRecordTemp.getColumnIndex(("sp_footsteps")));
                    Log.d("DatabaseHelper", "Update Time=" + sportRecord.getRecordTime() + " sportRecordId=" + sportRecordId + " Steps=" + oldSteps);
                }
                cursorSportRecordTemp.close();

                // An empty id means no matching row was found.
                if (sportRecordId.equals("")) {
                    Log.d("DatabaseHelper", "Insert Time=" + sportRecord.getRecordTime() + " Steps=" + sportRecord.getfootsteps());
                    ContentValues addMember = new ContentValues();
                    addMember.put("sp_User", sportRecord.getUserId());
                    addMember.put("sp_SportType", sportRecord.getSportType());
                    addMember.put("sp_SportTypeName", sportRecord.getSportTypeName());
                    addMember.put("sp_TextRemark", sportRecord.getTextRemark());
                    addMember.put("sp_Calorie", sportRecord.getCalorie());
                    addMember.put("sp_RunMinutes", sportRecord.getRunMinutes());
                    addMember.put("sp_RecordTime", sportRecord.getRecordTime());
                    addMember.put("sp_distance", sportRecord.getdistance());
                    addMember.put("sp_footsteps", sportRecord.getfootsteps());
                    addMember.put("sp_automeasure", sportRecord.getautomeasure());
                    addMember.put("sp_Img1", sportRecord.getBtImg1());
                    addMember.put("sp_Img2", sportRecord.getBtImg2());
                    addMember.put("sp_Img3", sportRecord.getBtImg3());
                    addMember.put("sp_Img4", sportRecord.getBtImg4());
                    addMember.put("sp_Img5", sportRecord.getBtImg5());
                    addMember.put("sp_Img6", sportRecord.getBtImg6());
                    addMember.put("sp_Img7", sportRecord.getBtImg7());
                    addMember.put("sp_Img8", sportRecord.getBtImg8());
                    addMember.put("sp_Img9", sportRecord.getBtImg9());
                    addMember.put("sp_ServerId", sportRecord.getServerId());
                    addMember.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
                    db.insert("sp_SportRecordTemp", null, addMember);
                } else {
                    ContentValues updateMember = new ContentValues();
                    updateMember.put("sp_User", sportRecord.getUserId());
                    updateMember.put("sp_SportType", sportRecord.getSportType());
                    updateMember.put("sp_SportTypeName", sportRecord.getSportTypeName());
                    updateMember.put("sp_TextRemark", sportRecord.getTextRemark());
                    updateMember.put("sp_Calorie", sportRecord.getCalorie());
                    updateMember.put("sp_RunMinutes", sportRecord.getRunMinutes());
                    updateMember.put("sp_RecordTime", sportRecord.getRecordTime());
                    updateMember.put("sp_distance", sportRecord.getdistance());
                    updateMember.put("sp_footsteps", sportRecord.getfootsteps());
                    updateMember.put("sp_automeasure", sportRecord.getautomeasure());
                    updateMember.put("sp_Img1", sportRecord.getBtImg1());
                    updateMember.put("sp_Img2", sportRecord.getBtImg2());
                    updateMember.put("sp_Img3", sportRecord.getBtImg3());
                    updateMember.put("sp_Img4", sportRecord.getBtImg4());
                    updateMember.put("sp_Img5", sportRecord.getBtImg5());
                    updateMember.put("sp_Img6", sportRecord.getBtImg6());
                    updateMember.put("sp_Img7", sportRecord.getBtImg7());
                    updateMember.put("sp_Img8", sportRecord.getBtImg8());
                    updateMember.put("sp_Img9", sportRecord.getBtImg9());
                    updateMember.put("sp_ServerId", sportRecord.getServerId());
                    updateMember.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
                    db.update("sp_SportRecordTemp", updateMember,
                            "sp_SportRecordId = ?",
                            new String[]{sportRecordId});
                }
                db.close();
            } catch (Exception ex) {
                String strException = Log.getStackTraceString(ex);
                // The log prefix uses local time to the millisecond, in the form "yyyy-MM-dd
                // HH:mm:ss.SSS".
                String sSQLStartDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                exportLog(sSQLStartDate + "\ndbHelper.addOrUpdateSportRecordTemp Exception：\n" + strException + "\n\n");
            }
        }
    }

    public int getSportRecordTempCountByUserId(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursorSportRecordTemp = db.query("sp_SportRecordTemp",
                    new String[]{"sp_SportRecordId"},
                    "sp_User = ? " + "ORDER BY sp_RecordTime ASC",
                    new String[]{String.valueOf(userId)}, null, null, null);

            int nTempCount = cursorSportRecordTemp.getCount();
            cursorSportRecordTemp.close();
            return nTempCount;
        }
    }

    /**
     * An empty recordDate deletes every sport row of the user. Otherwise dashes become slashes and
     * the text is cut to 19 characters, so "yyyy-MM-dd HH:mm:ss.SSS" turns into "yyyy/MM/dd
     * HH:mm:ss". Input shorter than 19 characters throws StringIndexOutOfBoundsException, and a
     * null one throws NullPointerException.
     */
    public void deleteSportRecordTemp(int userId, String recordDate) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            if (recordDate.length() == 0) {
                db.execSQL("DELETE FROM sp_SportRecordTemp WHERE sp_User = " + userId);
            } else {
                recordDate = recordDate.replaceAll("-", "/");
                recordDate = recordDate.substring(0, 19);
                // sp_RecordTime is TEXT, so "<" compares strings; rows are removed in time order
                // only if they were stored in the same zero-padded slash format.
                db.execSQL("DELETE FROM sp_SportRecordTemp WHERE sp_User = " + userId + " AND sp_RecordTime < ?",
                        new Object[]{recordDate});
            }
            db.close();
        }
    }

    //MealCalorieData
    private void createMealCalorieDataTable(SQLiteDatabase db) {
        // No DROP precedes this, so it fails if MealCalorieData already exists. CalorieId INTEGER
        // PRIMARY KEY aliases the rowid and is assigned on insert, and the UNIQUE MealId is what
        // updateMealCalorieData replaces on.
        db.execSQL("CREATE TABLE MealCalorieData (" +
                "CalorieId INTEGER PRIMARY KEY DEFAULT NULL, " +
                "MealId INTEGER DEFAULT NULL UNIQUE, " +
                "Heat NUMERIC, " +
                "MainFood NUMERIC, " +
                "ProteinLow NUMERIC, " +
                "ProteinMid NUMERIC, " +
                "ProteinHigh NUMERIC, " +
                "Sugar NUMERIC, " +
                "Fruits NUMERIC, " +
                "Vegetables NUMERIC, " +
                "Oil NUMERIC, " +
                "MilkLow NUMERIC, " +
                "MilkFull NUMERIC, " +
                "MilkSkim NUMERIC, " +
                "Feedback TEXT DEFAULT NULL" +
                ")");
    }

    /**
     * Returns null when the meal has no row. MealId is UNIQUE, so the loop sees at most one row.
     */
    public MealCalorieData getMealCalorieData(int mealId) {
        synchronized ("DB_LOCK") {
            MealCalorieData mealCalorieData = null;
            int calorieId;
            double Heat;
            double MainFood;
            double ProteinLow;
            double ProteinMid;
            double ProteinHigh;
            double Sugar;
            double Fruits;
            double Vegetables;
            double Oil;
            double MilkLow;
            double MilkFull;
            double MilkSkim;
            String Feedback;

            SQLiteDatabase db = this.getReadableDatabase();
            // mealId is an int, so concatenating it adds only digits to the SQL.
            String sqlCmd = "SELECT * FROM MealCalorieData" +
                    " WHERE MealId = " + mealId;

            Cursor cursor = db.rawQuery(sqlCmd, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    calorieId = cursor.getInt(cursor.getColumnIndex("CalorieId"));
                    Heat = cursor.getDouble(cursor.getColumnIndex("Heat"));
                    MainFood = cursor.getDouble(cursor.getColumnIndex("MainFood"));
                    ProteinLow = cursor.getDouble(cursor.getColumnIndex("ProteinLow"));
                    ProteinMid = cursor.getDouble(cursor.getColumnIndex("ProteinMid"));
                    ProteinHigh = cursor.getDouble(cursor.getColumnIndex("ProteinHigh"));
                    Sugar = cursor.getDouble(cursor.getColumnIndex("Sugar"));
                    Fruits = cursor.getDouble(cursor.getColumnIndex("Fruits"));
                    Vegetables = cursor.getDouble(cursor.getColumnIndex("Vegetables"));
                    Oil = cursor.getDouble(cursor.getColumnIndex("Oil"));
                    MilkLow = cursor.getDouble(cursor.getColumnIndex("MilkLow"));
                    MilkFull = cursor.getDouble(cursor.getColumnIndex("MilkFull"));
                    MilkSkim = cursor.getDouble(cursor.getColumnIndex("MilkSkim"));
                    Feedback = cursor.getString(cursor.getColumnIndex("Feedback"));
                    mealCalorieData = new MealCalorieData(calorieId, mealId,
                            Heat, MainFood, ProteinLow, ProteinMid, ProteinHigh, Sugar, Fruits, Vegetables,
                            Oil, MilkLow, MilkFull, MilkSkim, Feedback);
                }
            }
            cursor.close();
            db.close();
            return mealCalorieData;
        }
    }

    /**
     * MealId is UNIQUE, so a second write for the same meal becomes delete plus insert. The row
     * gets a new CalorieId and every listed column is overwritten. All values are bound as text;
     * NUMERIC affinity stores numeric-looking text such as "12.5" as a number, which
     * getMealCalorieData reads back with getDouble.
     */
    public void updateMealCalorieData(String mealId, String Heat,
                                      String MainFood, String ProteinLow, String ProteinMid, String ProteinHigh,
                                      String Sugar, String Fruits, String Vegetables, String Oil,
                                      String MilkLow, String MilkFull, String MilkSkim, String Feedback) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String insertCmd = "INSERT OR REPLACE INTO MealCalorieData" +
                    " (" +
                    "MealId, " +
                    "Heat, " +
                    "MainFood, " +
                    "ProteinLow, " +
                    "ProteinMid, " +
                    "ProteinHigh, " +
                    "Sugar, " +
                    "Fruits, " +
                    "Vegetables, " +
                    "Oil, " +
                    "MilkLow, " +
                    "MilkFull, " +
                    "MilkSkim, " +
                    "Feedback" +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(insertCmd, new String[]{
                    mealId, Heat, MainFood, ProteinLow, ProteinMid, ProteinHigh,
                    Sugar, Fruits, Vegetables, Oil, MilkLow, MilkFull, MilkSkim, Feedback});
            db.close();
        }
    }

    private void createCommentDataTable(SQLiteDatabase db) {
        // Dropping first discards all stored comments whenever this runs.
        db.execSQL("DROP TABLE IF EXISTS CommentData");
        db.execSQL("CREATE TABLE CommentData (" +
                "CommentId INTEGER PRIMARY KEY DEFAULT NULL, " +
                "ServerId INTEGER DEFAULT NULL UNIQUE, " +
                "CommentDate TEXT DEFAULT NULL, " +
                "DisplayName TEXT DEFAULT NULL, " +
                "Comment TEXT DEFAULT NULL, " +
                "DetailDietIdList TEXT DEFAULT NULL, " +
                "Content TEXT DEFAULT NULL" +
                ")");
    }

    /**
     * Returns the server ids joined by commas, for example "3,8,15", or an empty string when the
     * table has no rows.
     */
    public String getAllCommentDataIds() {
        synchronized ("DB_LOCK") {
            StringBuilder allCommentDataIds = new StringBuilder();
            SQLiteDatabase db = this.getReadableDatabase();
            String sqlCmd = "SELECT ServerId FROM CommentData";

            Cursor cursor = db.rawQuery(sqlCmd, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    allCommentDataIds.append(cursor.getString(0));
                    allCommentDataIds.append(",");
                }

                // drop the trailing comma
                allCommentDataIds.setLength(allCommentDataIds.length() - 1);
            }

            cursor.close();
            db.close();
            return allCommentDataIds.toString();
        }
    }

    /**
     * The id is stored as ServerId, which is UNIQUE, so INSERT OR REPLACE deletes any earlier row
     * with that ServerId and inserts a fresh one. Content is not in the column list, so a replaced
     * row always ends up with Content NULL and a new CommentId.
     */
    public void updateCommentData(String commentId, String commentDate,
                                  String displayName, String comment, String detailDietId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String insertCmd = "INSERT OR REPLACE INTO CommentData" +
                    " (" +
                    "ServerId, " +
                    "CommentDate, " +
                    "DisplayName, " +
                    "Comment, " +
                    "DetailDietIdList" +
                    ") VALUES (?, ?, ?, ?, ?)";
            db.execSQL(insertCmd, new String[]{commentId, commentDate, displayName, comment, detailDietId});
            db.close();
        }
    }
    
}
