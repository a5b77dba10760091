package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.StepRank;
import tw.com.meldarix.wghserieslibrary.entity.UrgeGroup;

/**
 * 資料庫操作
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The constant names are stored as ItemName text in UrgeLastUpdated; renaming one leaves
     * earlier rows unreachable.
     */
    public enum UrgeDataItem {
        UrgeMessageList, UrgeFriendList, UrgeStepRank
    }

    /**
     * Create table UrgeGroupInfo
     */
    private void createUrgeGroupInfoTable(SQLiteDatabase db) {
        String sql;

        //--------------------------- Create Table -------------------------------
        sql = "DROP TABLE IF EXISTS UrgeGroupInfo";
        db.execSQL(sql);

        sql = "CREATE TABLE UrgeGroupInfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF TEXT NOT NULL UNIQUE, "
                + "GroupName TEXT NOT NULL, "
                + "Pwd TEXT, "
                + "CreateDate TEXT, "
                + "LastUpdated TEXT)";
        db.execSQL(sql);
    }

    /**
     * Upgrade database (V13): alter table UrgeGroupInfo, add JoinState, MemberCount
     */
    private void alterJoinStateMemberCountInUrgeGroupInfoTableV13(SQLiteDatabase db) {
        String sql;

        //--------------------------- Alter Table -------------------------------
        sql = "ALTER TABLE UrgeGroupInfo ADD JoinState TEXT";
        db.execSQL(sql);

        sql = "ALTER TABLE UrgeGroupInfo ADD MemberCount INTEGER";
        db.execSQL(sql);
    }

    //---------------------------------------- Table UrgeGroupInfo ----------------------------------------

    /**
     * 將從Webservice取得的群組訊息，存入資料庫
     *
     * @param groupInfos 群組訊息
     */
    public void updateUrgeGroupInfo(List<UrgeGroup> groupInfos) {
        // Every method locks on the literal "DB_LOCK". Java interns string literals, so all
        // methods share one monitor. Each method closes the database before releasing it, so no
        // thread keeps using a connection another thread has closed.
        synchronized ("DB_LOCK") {
            // getReadableDatabase is used for writes here; it normally returns the same writable
            // database that getWritableDatabase gives.
            SQLiteDatabase db = this.getReadableDatabase();

            for (UrgeGroup groupInfo : groupInfos) {
                // GroupIdF is UNIQUE, so REPLACE deletes the old row and inserts a new one with a
                // new _id. Every other column is rewritten from the object.
                String sql = "INSERT OR REPLACE INTO UrgeGroupInfo "
                        + "(GroupIdF, GroupName, Pwd, CreateDate, JoinState, MemberCount, LastUpdated) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?)";
                db.execSQL(sql,
                        new String[]{groupInfo.GroupIdF, groupInfo.GroupName, groupInfo.Pwd, groupInfo.CreateDate, groupInfo.JoinState, groupInfo.MemberCount + "", groupInfo.LastUpdated});

                //如果JoinState為“D”，則刪除該群組之MsgList、Friend等資料
                if (groupInfo.JoinState.equals("D")) {
                    String[] groupArgs = new String[]{String.valueOf(groupInfo.GroupIdF)};
                    db.execSQL("DELETE FROM UrgeMessageInfo WHERE GroupIdF = ?", groupArgs);
                    db.execSQL("DELETE FROM UrgePartnerInfo WHERE GroupIdF = ?", groupArgs);
                    db.execSQL("DELETE FROM FriendProfile WHERE GroupIdF = ?", groupArgs);
                    db.execSQL("DELETE FROM StepRank WHERE GroupIdF = ?", groupArgs);
                }
            }

            db.close();
        }
    }

    /**
     * 由資料庫取得群組訊息
     *
     * @return 群組訊息
     */
    public List<UrgeGroup> getUrgeGroupInfos() {
        List<UrgeGroup> groupInfos = new ArrayList<UrgeGroup>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Groups in any state other than "A" are hidden, including "D". Rows whose JoinState
            // is NULL are still listed.
            String sql = "SELECT * FROM UrgeGroupInfo WHERE (JoinState = 'A' OR JoinState ISNULL) ORDER BY GroupName ASC";
            Cursor cursor = db.rawQuery(sql, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                UrgeGroup groupInfo = new UrgeGroup();
                groupInfo.GroupIdF = cursor.getString(cursor.getColumnIndex("GroupIdF"));
                groupInfo.GroupName = cursor.getString(cursor.getColumnIndex("GroupName"));
                groupInfo.Pwd = cursor.getString(cursor.getColumnIndex("Pwd"));
                groupInfo.CreateDate = cursor.getString(cursor.getColumnIndex("CreateDate"));
                groupInfo.JoinState = cursor.getString(cursor.getColumnIndex("JoinState"));
                groupInfo.MemberCount = cursor.getInt(cursor.getColumnIndex("MemberCount"));
                groupInfo.LastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));

                groupInfos.add(groupInfo);
            }

            cursor.close();
            db.close();
        }

        return groupInfos;
    }

    /**
     * 由資料庫取得群組訊息的最新LastUpdated
     *
     * @return 最新LastUpdated日期
     */
    public String getUrgeGroupLastUpdated() {
        String lastUpdated;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // LastUpdated is text, so ORDER BY finds the latest only while every value uses the
            // same fixed-width format as the fallback below. Groups marked "D" are included.
            String sql = "SELECT LastUpdated FROM UrgeGroupInfo ORDER BY LastUpdated DESC LIMIT 1";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            } else
                lastUpdated = "2009-01-01T00:00:00";
            cursor.close();
            db.close();
        }
        return lastUpdated;
    }

    /**
     * 刪除群組訊息 (將JoinState設為“D”)
     */
    public void deleteUrgeGroup(String groupIdF) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // This only flags the group. Its messages, partners, friend profiles and step ranks
            // stay until updateUrgeGroupInfo receives the group with JoinState "D".
            String sql = "UPDATE UrgeGroupInfo SET JoinState = 'D' WHERE GroupIdF = ?";
            db.execSQL(sql, new String[]{String.valueOf(groupIdF)});
            db.close();
        }
    }

    //---------------------------------------- Table StepRank ----------------------------------------

    private void createStepRankTable(SQLiteDatabase db) {
        String sql;

        //------------------ Create Table -----------------
        sql = "DROP TABLE IF EXISTS StepRank";
        db.execSQL(sql);

        sql = "CREATE TABLE StepRank("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF TEXT NOT NULL, "
                + "UserName TEXT, "
                + "Steps INTEGER, "
                + "StartDate TEXT, "
                + "EndDate TEXT, "
                + "LastUpdated TEXT, "
                + "UNIQUE (GroupIdF, UserName, StartDate, EndDate) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    /**
     * Upgrade database (V13): alter table StepRank, add JoinState
     */
    private void alterJoinStateInStepRankTableV13(SQLiteDatabase db) {
        // Like the group alter, this runs only once per database; existing rank rows get a NULL
        // JoinState.
        String sql = "ALTER TABLE StepRank ADD JoinState TEXT";
        db.execSQL(sql);
    }

    /**
     * get urge group step rank from db
     *
     * @param urgeGroupId his urgeGroupId
     * @param startDate   start date
     * @param endDate     end date
     * @return list of StepRank
     */
    public List<StepRank> getUrgeStepRanks(String urgeGroupId, String startDate, String endDate) {
        List<StepRank> stepRanks = new ArrayList<StepRank>();
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getReadableDatabase();

            // Profiles are loaded first so each rank row can take its display name and image from
            // memory. A user without a profile shows the UserName and a null image URL.
            Map<String, String> map_userName2ProfileImgURL = new HashMap<String, String>();
            Map<String, String> map_userName2DisplayName = new HashMap<String, String>();
            String sql = "SELECT UserName, DisplayName, ProfileImgUrl FROM FriendProfile WHERE GroupIdF = ?";
            Cursor acttemp = db.rawQuery(sql, new String[]{String.valueOf(urgeGroupId)});
            if (acttemp.getCount() > 0) {
                for (int j = 0; j < acttemp.getCount(); j++) {
                    acttemp.moveToPosition(j);
                    String userName = acttemp.getString(acttemp.getColumnIndex("UserName"));
                    String displayName = acttemp.getString(acttemp.getColumnIndex("DisplayName"));
                    String imgUrl = acttemp.getString(acttemp.getColumnIndex("ProfileImgUrl"));
                    map_userName2ProfileImgURL.put(userName, imgUrl);
                    map_userName2DisplayName.put(userName, displayName);
                }
            }
            acttemp.close();

            // Only ranks for exactly this period are read, highest steps first.
            sql = "SELECT * FROM StepRank WHERE GroupIdF = ? AND StartDate = ? AND EndDate = ? ORDER BY StepRank.Steps DESC";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(urgeGroupId), String.valueOf(startDate), String.valueOf(endDate)});

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String userName = cursor.getString(cursor.getColumnIndex("UserName"));
                int steps = cursor.getInt(cursor.getColumnIndex("Steps"));
                String joinState = cursor.getString(cursor.getColumnIndex("JoinState"));
                String imgURL = map_userName2ProfileImgURL.get(userName);

                String displayUserName = map_userName2DisplayName.get(userName);
                stepRanks.add(new StepRank(displayUserName != null ? displayUserName : userName, imgURL, steps, joinState));
            }
            cursor.close();
            db.close();
        }

        return stepRanks;
    }

    /**
     * get StepRank table last updated date in db
     *
     * @param urgeGroupId his urge group id
     * @param startDate   his start date
     * @param endDate     his end date
     * @return last update date in StepRank table
     */
    public String getUrgeStepRankLastUpdated(String urgeGroupId, String startDate, String endDate) {
        synchronized ("DB_LOCK")
        {
            String lastUpdated;
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT LastUpdated FROM StepRank WHERE GroupIdF = ? AND StartDate = ? AND EndDate = ? ORDER BY LastUpdated DESC LIMIT 1";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(urgeGroupId), String.valueOf(startDate), String.valueOf(endDate)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            } else
                lastUpdated = "2009-01-01T00:00:00";
            cursor.close();
            db.close();
            return lastUpdated;
        }
    }

    /**
     * update urge step rank data in db
     *
     * @param urgeGroupId his urge group id
     * @param startDate   his start date
     * @param endDate     his end date
     * @param stepRanks   his step ranks data
     * @param lastUpdated last update date
     */
    public void updateUrgeStepRanks(String urgeGroupId, String startDate, String endDate, List<StepRank> stepRanks, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Every row gets the same lastUpdated. Users missing from the list keep their old rows
            // for this period.
            for (StepRank stepRank : stepRanks) {
                String sql = "INSERT OR REPLACE INTO StepRank "
                        + "(GroupIdF, UserName, Steps, StartDate, EndDate, JoinState, LastUpdated) VALUES " +
                        "(?, ?, ?, ?, ?, ?, ?)";
                db.execSQL(sql,
                        new String[]{urgeGroupId, stepRank._UserName, stepRank._Steps + "", startDate, endDate, stepRank._JoinState, lastUpdated});
            }

            db.close();
        }
    }

    /**
     * 刪除EndDate超過90天的StepRank資料
     */
    public void deleteAgedStepRank() {
        // The cutoff is today minus 90 days as yyyy-MM-dd, computed outside the lock. EndDate is
        // compared as text, so it must use the same form. An EndDate 91 days back sorts below the
        // cutoff and is deleted; one exactly 90 days back equals it and stays.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -90);
        String beforeDate = dateFormat.format(cal.getTime());

        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete("StepRank", "EndDate < ? ", new String[]{beforeDate});

            db.close();
        }
    }

    //---------------------------------------- Table UrgeLastUpdated ----------------------------------------

    private void createLastUpdatedTableV13(SQLiteDatabase db) {
        String sql;

        //------------------ Create Table -----------------
        sql = "DROP TABLE IF EXISTS UrgeLastUpdated";
        db.execSQL(sql);

        sql = "CREATE TABLE UrgeLastUpdated("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF TEXT, "
                + "ItemName TEXT, "
                + "StartDate TEXT DEFAULT NULL, "
                + "EndDate TEXT DEFAULT NULL, "
                + "LastUpdated TEXT, "
                + "UNIQUE (GroupIdF, ItemName, StartDate, EndDate) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    /**
     * Get last update date time for urge data
     *
     * @param urgeGroupId urge group id
     * @param dataName    define UrgeDataItem item
     * @param startDate   his start date
     * @param endDate     his end date
     * @return the latest date time for urge data, or an empty string if none
     */
    public String getUrgeLastUpdated(String urgeGroupId, UrgeDataItem dataName, String startDate, String endDate) {
        synchronized ("DB_LOCK")
        {
            // Returns "" when no row matches, unlike the group and StepRank lookups, which fall
            // back to a fixed early date.
            String lastUpdated = "";
            SQLiteDatabase db = this.getReadableDatabase();
            // StartDate and EndDate are compared with =, which never matches NULL. String.valueOf
            // turns a null argument into the text "null", so callers pass the same non-null dates
            // that were stored.
            String sql = "SELECT LastUpdated FROM UrgeLastUpdated WHERE GroupIdF = ? AND ItemName = ? AND StartDate = ? AND EndDate = ? ORDER BY LastUpdated DESC LIMIT 1";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(urgeGroupId), String.valueOf(dataName), String.valueOf(startDate), String.valueOf(endDate)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
            return lastUpdated;
        }
    }

    /**
     * Update OR Replace urge data last updated to database
     */
    public void updateUrgeLastUpdated(String urgeGroupId, UrgeDataItem dataName, String startDate, String endDate, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "INSERT OR REPLACE INTO UrgeLastUpdated "
                    + "(GroupIdF, ItemName, StartDate, EndDate, LastUpdated) VALUES " +
                    "(?, ?, ?, ?, ?)";
            db.execSQL(sql,
                    new String[]{urgeGroupId, dataName + "", startDate, endDate, lastUpdated});
            db.close();
        }
    }

    //-------------------------------------------- Table HeartRate --------------------------------------
    /**
     * create heart rate table in db
     */
    private void createHeartRateTableV15(SQLiteDatabase db) {
        String sql;

        //-----------HeartRate------------
        sql = "DROP TABLE IF EXISTS HeartRate";
        db.execSQL(sql);
        sql = "CREATE TABLE HeartRate (" +
                "heartrate_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "heartrate_UserId INTEGER NOT NULL, " +
                "heartrate_Date TEXT, " +
                "heartrate_ValueArray TEXT, " +
                "heartrate_UploadFlag INTEGER, " +
                "heartrate_ServerId INTEGER, " +
                "heartrate_LastUpdate TEXT, " +
                "FOREIGN KEY (heartrate_UserId) REFERENCES u_User (u_UserId));";
        db.execSQL(sql);

        //-----------HeartRateTemp------------
        sql = "DROP TABLE IF EXISTS HeartRateTemp";
        db.execSQL(sql);
        sql = "CREATE TABLE HeartRateTemp (" +
                "heartrate_temp_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "heartrate_temp_UserId INTEGER NOT NULL, " +
                "heartrate_temp_Date TEXT, " +
                "heartrate_temp_ValueArray TEXT, " +
                "heartrate_temp_UploadFlag INTEGER, " +
                "heartrate_temp_ServerId INTEGER, " +
                "heartrate_temp_LastUpdate TEXT, " +
                "FOREIGN KEY (heartrate_temp_UserId) REFERENCES u_User (u_UserId));";
        db.execSQL(sql);
    }

    /**
     * Add or update heart rate in heart rate table in db
     *
     * @param heartRateRecord an object of heart rate record
     */
    public void addOrUpdateHeartRateRecord(HeartRateRecord heartRateRecord) {
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT * FROM HeartRate WHERE " +
                    "heartrate_UserId ='" + heartRateRecord.getUserId() + "' AND " +
                    "heartrate_Date = ?";

            try {
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(heartRateRecord.getHeartRateDate())});
                // Check is value in database
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String[] hisHRArray = cursor.getString(cursor.getColumnIndex("heartrate_ValueArray")).split(",");
                    String[] newHRArray = heartRateRecord.getHeartRateValueArray().split(",");
                    String newHRString = "";

                    // Update heart rate array string; "-1" keeps the stored value
                    for (int i = 0; i < hisHRArray.length; i++) {
                        String eachHR;
                        if (!newHRArray[i].equals("-1")) {
                            eachHR = newHRArray[i];

                            // Merge HR array string
                            if (newHRString.length() == 0)
                                newHRString = eachHR;
                            else
                                newHRString = newHRString + "," + eachHR;
                        } else {
                            eachHR = hisHRArray[i];

                            // Merge HR array string
                            if (newHRString.length() == 0)
                                newHRString = eachHR;
                            else
                                newHRString = newHRString + "," + eachHR;
                        }
                    }

                    // Update ContentValue in database
                    ContentValues values = new ContentValues();
                    values.put("heartrate_ValueArray", newHRString);
                    values.put("heartrate_ServerId", heartRateRecord.getServerId());
                    values.put("heartrate_LastUpdate", heartRateRecord.getLastUpdate());
                    // An update keeps heartrate_UploadFlag as stored; only a newly inserted row
                    // takes the record's flag.
                    int updatCount = db.update("HeartRate", values, "heartrate_UserId = ? AND heartrate_Date = ?", new String[]{String.valueOf(heartRateRecord.getUserId()), heartRateRecord.getHeartRateDate()});
                    Log.d("DatabaseHelper", "HR DB update result=" + updatCount + " " + heartRateRecord.getHeartRateDate() + " " + newHRString);

                } else {
                    // Insert ContentValue to database
                    ContentValues values = new ContentValues();
                    values.put("heartrate_UserId", heartRateRecord.getUserId());
                    values.put("heartrate_Date", heartRateRecord.getHeartRateDate());
                    values.put("heartrate_ValueArray", heartRateRecord.getHeartRateValueArray());
                    values.put("heartrate_ServerId", heartRateRecord.getServerId());
                    values.put("heartrate_UploadFlag", heartRateRecord.getUploadFlag());
                    values.put("heartrate_LastUpdate", heartRateRecord.getLastUpdate());
                    db.insert("HeartRate", null, values);
                    Log.d("DatabaseHelper", "HR DB insert " + heartRateRecord.getHeartRateDate() + " " + heartRateRecord.getHeartRateValueArray());

                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.close();
        }
    }

    /**
     * Copy the HeartRateTemp rows of a user into the HeartRate table, merging values of existing dates
     *
     * @param userId      a user's id
     * @param useMinusOne true if "-1" marks an unused temp value, otherwise "0"
     */
    public void copyHeartRateTempToHeartRateRecord(int userId, boolean useMinusOne) {
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getReadableDatabase();

            // Temp rows are read newest date first. HeartRateTemp is not emptied here, so calling
            // again repeats the same merge.
            String sql = "SELECT * FROM HeartRateTemp WHERE " +
                    "heartrate_temp_UserId ='" + userId + "' ORDER BY " +
                    "heartrate_temp_Date DESC";

            Cursor cursor = db.rawQuery(sql, null);
            // moveToFirst is false when the user has no temp rows, so nothing is copied.
            if (cursor.moveToFirst()) {
                do {
                    sql = "SELECT * FROM HeartRate WHERE " +
                            "heartrate_UserId ='" + userId + "' AND " +
                            "heartrate_Date = ?";
                    Cursor cursor2 = db.rawQuery(sql, new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("heartrate_temp_Date")))});

                    if (cursor2.getCount() > 0) {
                        cursor2.moveToFirst();
                        String[] hisHRArray = cursor2.getString(cursor2.getColumnIndex("heartrate_ValueArray")).split(",");
                        String[] newHRArray = cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray")).split(",");
                        String newHRString = "";

                        // Update heart rate array string
                        String notUseValue = "0";
                        if (useMinusOne)
                            notUseValue = "-1";
                        // The temp array needs at least as many values as the stored one. No
                        // exception is caught in this method, so a shorter array ends the copy
                        // before the database is closed.
                        for (int i = 0; i < hisHRArray.length; i++) {
                            String eachHR;
                            if (!newHRArray[i].equals(notUseValue)) {
                                eachHR = newHRArray[i];

                                // Merge HR array string
                                if (newHRString.length() == 0)
                                    newHRString = eachHR;
                                else
                                    newHRString = newHRString + "," + eachHR;
                            } else {
                                eachHR = hisHRArray[i];

                                // Merge HR array string
                                if (newHRString.length() == 0)
                                    newHRString = eachHR;
                                else
                                    newHRString = newHRString + "," + eachHR;
                            }
                        }

                        // Update ContentValue in database
                        ContentValues values = new ContentValues();
                        // On a merge heartrate_ServerId stays as stored, while UploadFlag and
                        // LastUpdate come from the temp row.
                        values.put("heartrate_ValueArray", newHRString);
                        values.put("heartrate_UploadFlag", cursor.getString(cursor.getColumnIndex("heartrate_temp_UploadFlag")));
                        values.put("heartrate_LastUpdate", cursor.getString(cursor.getColumnIndex("heartrate_temp_LastUpdate")));
                        int updatCount = db.update("HeartRate", values, "heartrate_UserId = ? AND heartrate_Date = ?", new String[]{String.valueOf(userId), cursor.getString(cursor.getColumnIndex("heartrate_temp_Date"))});
                        Log.d("DatabaseHelper", "HR DB update result=" + updatCount + " " + cursor.getString(cursor.getColumnIndex("heartrate_temp_Date")) + " " + cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray")));

                    } else {
                        // Insert ContentValue to database
                        ContentValues values = new ContentValues();
                        // Values are copied as text; the INTEGER affinity of the target columns
                        // turns numeric text back into numbers.
                        values.put("heartrate_UserId", cursor.getString(cursor.getColumnIndex("heartrate_temp_UserId")));
                        values.put("heartrate_Date", cursor.getString(cursor.getColumnIndex("heartrate_temp_Date")));
                        values.put("heartrate_ValueArray", cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray")));
                        values.put("heartrate_ServerId", cursor.getString(cursor.getColumnIndex("heartrate_temp_ServerId")));
                        values.put("heartrate_UploadFlag", cursor.getString(cursor.getColumnIndex("heartrate_temp_UploadFlag")));
                        values.put("heartrate_LastUpdate", cursor.getString(cursor.getColumnIndex("heartrate_temp_LastUpdate")));
                        db.insert("HeartRate", null, values);
                        Log.d("DatabaseHelper", "HR DB insert " + cursor.getString(cursor.getColumnIndex("heartrate_temp_Date")) + " " + cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray")));

                    }

                    cursor2.close();

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
    }


    /**
     * Count those not uploaded heart rate records by user_id
     *
     * @param user_id a user's id
     * @return a count of not uploaded heartrate records
     */
    public int getNotUploadHeartRateRecordCountByUserId(int user_id) {
        int count;
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor =
                    db.query("HeartRate",
                            // Columns
                            new String[]{"heartrate_Id"},
                            // Where
                            "heartrate_UserId = ? AND " +
                                    "( heartrate_ServerId = 0 OR " +
                                    "heartrate_UploadFlag = 1 )",
                            // Where column's value
                            new String[]{String.valueOf(user_id)},
                            null, null, null);

            count = cursor.getCount();

            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Get those not uploaded heart rate records by user_id
     *
     * @param user_id a user's id
     * @return an array of not uploaded heartrate records
     */
    public HeartRateRecord[] getNotUploadHeartRateRecordByUserId(int user_id) {
        HeartRateRecord[] heartRateRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();

            // Same filter as the count method, oldest dates first, so the array length equals that
            // count at the time of the query.
            String sql = "SELECT * FROM " + "HeartRate" + " WHERE " +
                    "heartrate_UserId = " + user_id + " AND " +
                    "( heartrate_ServerId = 0 OR heartrate_UploadFlag = 1 )" +
                    " ORDER BY heartrate_Date ASC ";
            Cursor cursor = db.rawQuery(sql, null);
            int count = cursor.getCount();
            heartRateRecords = new HeartRateRecord[count];

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                heartRateRecords[i] = new HeartRateRecord(
                        cursor.getInt(cursor.getColumnIndex("heartrate_Id")),
                        user_id,
                        cursor.getString(cursor.getColumnIndex("heartrate_Date")),
                        cursor.getString(cursor.getColumnIndex("heartrate_ValueArray")),
                        cursor.getInt(cursor.getColumnIndex("heartrate_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("heartrate_UploadFlag")),
                        cursor.getString(cursor.getColumnIndex("heartrate_LastUpdate"))
                );
            }

            cursor.close();
            db.close();
        }
        return heartRateRecords;
    }

    /**
     * Update json result to heartrate record
     *
     * @param DBHeartRateId the id which is in db heartrate table
     * @param newServerId   new server id which is from server
     * @param uploadFlag    the upload flag(0 is upload successfully, 1 is unsuccessfully)
     */
    public void updateJsonHeartRateRecord(String DBHeartRateId, String newServerId, String uploadFlag) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("heartrate_ServerId", newServerId);
            values.put("heartrate_UploadFlag", uploadFlag);
            // DBHeartRateId is the local heartrate_Id. The row leaves the not-uploaded set only
            // once its server id is nonzero and its flag is not 1.
            db.update("HeartRate", values, "heartrate_Id = ?", new String[]{DBHeartRateId});
            db.close();
        }
    }

    /**
     * Update json result to heartrate record
     *
     * @param DBHeartRateId the id which is in db heartrate table
     * @param newServerId   new server id which is from server
     * @param uploadFlag    the upload flag(0 is upload successfully, 1 is unsuccessfully)
     * @param newLastUpdate new last update
     */
    public void updateJsonHeartRateRecordLastUpdate(String DBHeartRateId, String newServerId, String uploadFlag, String newLastUpdate) {
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("heartrate_ServerId", newServerId);
            values.put("heartrate_UploadFlag", uploadFlag);
            values.put("heartrate_LastUpdate", newLastUpdate);
            db.update("HeartRate", values, "heartrate_Id = ?", new String[]{DBHeartRateId});
            db.close();
        }
    }
}
