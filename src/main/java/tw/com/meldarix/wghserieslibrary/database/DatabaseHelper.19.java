package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import tw.com.meldarix.wghserieslibrary.entity.PointRecord;
import tw.com.meldarix.wghserieslibrary.entity.SedentaryRecord;

/**
 * Keeps app settings, point records, point rules and server version markers in SQLite. Each public
 * method serializes on the shared "DB_LOCK" literal and closes the database before it returns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Return nurseQA last server version
     */
    public String getNurseQALastServerVersion(){
        // "0" is returned both when no NurseQARecord row exists and when the query throws, because
        // errors are only logged.
        String result = "0";
        // The lock is a string literal, and Java interns literals, so every synchronized
        // ("DB_LOCK") block shares one lock object across the whole process, not just within this
        // helper. Every method here opens and closes the database inside it, so one method never
        // closes the handle while another is still using it.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query("lastSetverVersion",
                        new String[]{"VERSION"},
                        "TYPE = ?",
                        new String[]{"NurseQARecord"},
                        null, null, null, "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(cursor.getColumnIndex("VERSION"));
                }
                cursor.close();
                // Nulling the cursor tells the finally block it is already closed, so it is not
                // closed twice.
                cursor = null;
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getNurseQaLastServerVersion error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
                db = null;
            }

            return result;
        }
    }

    /**
     * Add or update nurseQA last server version
     */
    public void addOrUpdateNurseQALastServerVersion(String version){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("TYPE", "NurseQARecord");
            values.put("VERSION", version);
            Cursor cursor = null;

            try {
                cursor  =  db.query("lastSetverVersion",
                        new String[]{"VERSION"},
                        "TYPE = ?",
                        new String[]{"NurseQARecord"},
                        null, null, null, "1");
                // The existence check and the write run under the same lock, so two callers cannot
                // both insert a NurseQARecord row. Only one row per TYPE is kept this way, since
                // the table itself does not enforce it.
                if (cursor.getCount() > 0){
                    db.update("lastSetverVersion", values,
                            "TYPE = ?",
                            new String[]{"NurseQARecord"});
                }
                else {
                    db.insert("lastSetverVersion", null, values);
                }
                cursor.close();
                cursor = null;

            } catch (Exception e) {
                Log.d("DatabaseHelper", "addOrUpdateNurseQALastServerVersion error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
                db = null;
            }
        }
    }

    //************** Screen Mode Setting Start **************
    private void createScreenModeTableV22(SQLiteDatabase db) {
        // Dropping first discards any existing setting. Calling this during an upgrade resets the
        // value to the seed.
        db.execSQL("DROP TABLE IF EXISTS ScreenMode");
        db.execSQL("CREATE TABLE ScreenMode (" +
                "ScreenMode_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ScreenMode_IsOpen INTEGER, " +
                "ScreenMode_Uploaded INTEGER" +
                ");");
        // Seeds row 1 as open and not uploaded. The update methods only touch ScreenMode_Id 1, so
        // without this row they change nothing, raise no error, and the getter keeps returning its
        // default.
        db.execSQL("INSERT INTO ScreenMode " + "VALUES(" + "1,1,0);");
    }

    public void updateScreenModeSetting(int openStatus){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ScreenMode_IsOpen", openStatus);
            // Each change sets the uploaded flag back to 0, so the row reads as not yet uploaded
            // until something else sets it again.
            values.put("ScreenMode_Uploaded", 0);

            // Only row 1 is updated. If that row is missing, nothing changes and no error is
            // raised.
            db.update("ScreenMode", values,
                    "ScreenMode_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public int getScreenModeSetting(){
        // The default of 1 matches the seeded ScreenMode_IsOpen value, so an empty table reads the
        // same as a fresh one.
        int returnValue = 1;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM ScreenMode", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getInt(cursor.getColumnIndex("ScreenMode_IsOpen"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }
        return returnValue;
    }
    //************** Screen Mode Setting End **************

    //************** Message Reminder Setting Start **************
    private void createMessageReminderTableV22(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS MessageReminder");
        db.execSQL("CREATE TABLE MessageReminder (" +
                "MessageReminder_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "MessageReminder_IsOpen INTEGER, " +
                "MessageReminder_Uploaded INTEGER" +
                ");");
        db.execSQL("INSERT INTO MessageReminder " + "VALUES(" + "1,1,0);");
    }

    public void updateMessageReminderSetting(int openStatus){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("MessageReminder_IsOpen", openStatus);
            values.put("MessageReminder_Uploaded", 0);

            db.update("MessageReminder", values,
                    "MessageReminder_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public int getMessageReminderSetting(){
        int returnValue = 1;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM MessageReminder", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getInt(cursor.getColumnIndex("MessageReminder_IsOpen"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }
        return returnValue;
    }
    //************** Message Reminder Setting End **************

    //************** Wearing Style Setting Start **************
    private void createWearingStyleTableV22(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS WearingStyle");
        db.execSQL("CREATE TABLE WearingStyle (" +
                "WearingStyle_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "WearingStyle_IsOpen INTEGER, " +
                "WearingStyle_Uploaded INTEGER" +
                ");");
        db.execSQL("INSERT INTO WearingStyle " + "VALUES(" + "1,1,0);");
    }

    public void updateWearingStyleSetting(int openStatus){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("WearingStyle_IsOpen", openStatus);
            values.put("WearingStyle_Uploaded", 0);

            db.update("WearingStyle", values,
                    "WearingStyle_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public int getWearingStyleSetting(){
        int returnValue = 1;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM WearingStyle", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getInt(cursor.getColumnIndex("WearingStyle_IsOpen"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }
        return returnValue;
    }
    //************** Wearing Style Setting End **************

    //************** Heart rate setting Start **************
    private void createHeartRateEnTableV22(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS HeartRateEn");
        db.execSQL("CREATE TABLE HeartRateEn (" +
                "HeartRateEn_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "HeartRateEn_IsOpen INTEGER, " +
                "HeartRateEn_Uploaded INTEGER" +
                ");");
        db.execSQL("INSERT INTO HeartRateEn " + "VALUES(" + "1,1,0);");
    }

    public void updateHeartRateEnSetting(int openStatus){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("HeartRateEn_IsOpen", openStatus);
            values.put("HeartRateEn_Uploaded", 0);

            db.update("HeartRateEn", values,
                    "HeartRateEn_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public int getHeartRateEnSetting(){
        int returnValue = 1;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM HeartRateEn", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getInt(cursor.getColumnIndex("HeartRateEn_IsOpen"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }
        return returnValue;
    }
    //************** Heart rate setting End **************

    //************** sedentary reminder Start **************
    private void createSedentaryReminderTableV22(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS SedentaryReminder");
        db.execSQL("CREATE TABLE SedentaryReminder (" +
                "SedentaryReminder_Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "SedentaryReminder_IsOpen INTEGER, " +
                "SedentaryReminder_StartTime INTEGER, " +
                "SedentaryReminder_EndTime INTEGER, " +
                "SedentaryReminder_Interval INTEGER, " +
                "SedentaryReminder_ShockTime INTEGER, " +
                "SedentaryReminder_Weeks TEXT, " +
                "SedentaryReminder_Uploaded INTEGER" +
                ");");
        // Seed row: disabled, start 6, end 23, interval 30, shock time 30, weeks "1,2,3,4,5,6,7",
        // not uploaded. Weeks is one comma-separated TEXT value, not a separate table.
        db.execSQL("INSERT INTO SedentaryReminder " + "VALUES(" +
                "1,0,6,23,30,30,'1,2,3,4,5,6,7',0);");
    }

    public void updateSedentaryReminderSetting(SedentaryRecord record){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("SedentaryReminder_IsOpen", record.getIsOpen());
            values.put("SedentaryReminder_StartTime", record.getStartTime());
            values.put("SedentaryReminder_EndTime", record.getEndTime());
            values.put("SedentaryReminder_Interval", record.getIntervalTime());
            values.put("SedentaryReminder_ShockTime", record.getShockTime());
            values.put("SedentaryReminder_Weeks", record.getWeeks());
            // Every save sets the uploaded flag back to 0, whatever the record's own flag holds.
            values.put("SedentaryReminder_Uploaded", 0);

            db.update("SedentaryReminder", values,
                    "SedentaryReminder_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public SedentaryRecord getSedentaryReminderSetting(){
        // These defaults match the row seeded by createSedentaryReminderTableV22 (off, 6 to 23,
        // 30, 30, all seven days, not uploaded). An empty table therefore reads the same as a
        // freshly created one, and the two must change together.
        SedentaryRecord record = new SedentaryRecord(0,6,23,30,30,"1,2,3,4,5,6,7",0);

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM SedentaryReminder", null);
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                int index = 0;

                index = cursor.getColumnIndex("SedentaryReminder_IsOpen");
                int temp1 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_StartTime");
                int temp2 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_EndTime");
                int temp3 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_Interval");
                int temp4 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_ShockTime");
                int temp5 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_Weeks");
                String temp6 = cursor.getString(index);

                index = cursor.getColumnIndex("SedentaryReminder_Uploaded");
                int temp7 = cursor.getInt(index);

                record = new SedentaryRecord(temp1,temp2,temp3,temp4,temp5,temp6,temp7);
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return record;

    }
    //************** sedentary reminder End **************

    //************** PointsRecord Start **************

    private void createPointsRecordTable(SQLiteDatabase db) {
        // Dropping first discards every existing points record.
        db.execSQL("DROP TABLE IF EXISTS PointsRecord");
        db.execSQL("CREATE TABLE PointsRecord (" +
                "pr_Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pr_User TEXT, " +
                "pr_Date TEXT, " +
                "pr_RuleID INTEGER, " +
                "pr_TypeID INTEGER, " +
                "pr_Points INTEGER, " +
                "pr_Reward TEXT, " +
                "pr_Redeem TEXT" +
                ");");
    }

    /**
     * Adds the reward and redeem columns to an older PointsRecord table. It fails with a duplicate
     * column error on a table built by createPointsRecordTable, because that table already has
     * both columns, so it only fits tables created without them.
     */
    private void alterPointsRecordTableV24(SQLiteDatabase db){
        db.execSQL("ALTER TABLE PointsRecord ADD pr_Reward TEXT");
        db.execSQL("ALTER TABLE PointsRecord ADD pr_Redeem TEXT");
    }

    public void insertPoints(PointRecord record){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pr_User", record.getUserName());
            values.put("pr_RuleID", record.getRuleID());
            values.put("pr_TypeID", record.getTypeID());
            values.put("pr_Points", record.getPoints());
            values.put("pr_Date", record.getDate());

            // pr_Reward and pr_Redeem are not set here, so they stay null for rows inserted this
            // way.
            db.insert("PointsRecord", null, values);
            db.close();
        }

    }

    public PointRecord selectLastPoints(String userName){
        PointRecord result = null;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // pr_Id is AUTOINCREMENT, so the highest id is the most recently inserted row for this
            // user. Null is returned when the user has none.
            Cursor cursor = db.rawQuery("select * from PointsRecord" +
                    " where pr_User = ? " +
                    " order by pr_Id desc", new String[]{userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String user = cursor.getString(cursor.getColumnIndex("pr_User"));
                int ruleID = cursor.getInt(cursor.getColumnIndex("pr_RuleID"));
                int typeID = cursor.getInt(cursor.getColumnIndex("pr_TypeID"));
                int points = cursor.getInt(cursor.getColumnIndex("pr_Points"));
                String date = cursor.getString(cursor.getColumnIndex("pr_Date"));
                result = new PointRecord(user, ruleID, typeID, points, date);
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return result;
    }

    public void addPointsRecord(String user, String points, String reward, String redeem, String date){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            ContentValues values = new ContentValues();
            values.put("pr_Points", points);
            values.put("pr_Reward", reward);
            values.put("pr_Redeem", redeem);
            values.put("pr_Date", date);

            try {
                // Every row for this user is overwritten, not just the latest one. A new row is
                // inserted only when the user has no rows at all.
                cursor = db.query("PointsRecord", new String[]{"*"}, "pr_User = ?", new String[]{user}, null,null,null);
                if ( cursor.getCount() > 0){
                    db.update("PointsRecord", values, "pr_User = ?", new String[]{user});
                }
                else {
                    db.insert("PointsRecord", null, values);
                }
                cursor.close();
                cursor = null;
            } catch (Exception e) {
                Log.d("DatabaseHelper", "addPointsRecord exception: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
                db = null;
            }
        }
    }

    public ArrayList<String> getPointsRecord(){
        ArrayList<String> result = new ArrayList<>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // pr_Date is TEXT, so "desc" compares the strings character by character. The first
            // row is the newest only if the stored dates sort that way as text.
            Cursor cursor = db.rawQuery("select * from PointsRecord order by pr_Date desc", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Returns one row as four strings in the order points, reward, redeem, date. The
                // list is empty when the table has no rows.
                result.add(cursor.getString(cursor.getColumnIndex("pr_Points")));
                result.add(cursor.getString(cursor.getColumnIndex("pr_Reward")));
                result.add(cursor.getString(cursor.getColumnIndex("pr_Redeem")));
                result.add(cursor.getString(cursor.getColumnIndex("pr_Date")));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return result;
    }

    public void deletePointRecord() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause deletes every row, for all users.
            db.delete("PointsRecord", null, new String[]{});
            db.close();
        }
    }

    //************** PointsRecord End **************

    //************** PointsRule Start **************

    private void createPointsRuleTable(SQLiteDatabase db) {
        // Dropping first discards all stored rules. ruleID is TEXT here, while PointsRecord keeps
        // its rule id as INTEGER.
        db.execSQL("DROP TABLE IF EXISTS PointsRule");
        db.execSQL("CREATE TABLE PointsRule (" +
                "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ruleID TEXT, " +
                "ruleDesc TEXT, " +
                "updateTime TEXT, " +
                "language TEXT" +
                ");");
    }

    public void addOrUpdatePointRule(String ruleID, String ruleDesc, String updateTime, String language){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            boolean isUpdate = false;
            Cursor cursor = db.rawQuery("select * from PointsRule where ruleID = ? and language = ?",
                    new String[]{ruleID, language});
            // The table has no unique constraint, so this check-then-write under the lock is the
            // only thing that keeps one row per (ruleID, language) pair.
            if (cursor.getCount() > 0) {
                isUpdate = true;
            }
            if (isUpdate) {
                ContentValues values = new ContentValues();
                values.put("ruleDesc", ruleDesc);
                values.put("updateTime", updateTime);
                db.update("PointsRule", values, "ruleID = ? AND language = ?", new String[]{ruleID, language});
            } else {
                ContentValues values = new ContentValues();
                values.put("ruleID", ruleID);
                values.put("ruleDesc", ruleDesc);
                values.put("updateTime", updateTime);
                values.put("language", language);
                db.insert("PointsRule", null, values);
            }
            db.close();
        }
    }

    public String selectLastDateByPointRule(){
        String result = "";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // updateTime is TEXT, so this returns the greatest string, not a parsed maximum. An
            // empty string is returned when there are no rules.
            Cursor cursor = db.rawQuery("select * from PointsRule" +
                    " order by updateTime desc",
                    new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex("updateTime"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return result;
    }

    public String getRuleDesc(String ruleID, String language) {
        String result = "";
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from PointsRule" +
                            " where ruleID = ? AND language = ? ",
                    new String[]{ruleID, language});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex("ruleDesc"));
            } else {
                // fall back to the English description
                cursor = db.rawQuery("select * from PointsRule" +
                                " where ruleID = ? AND language = ? ",
                        new String[]{ruleID, "en-us"});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(cursor.getColumnIndex("ruleDesc"));
                }
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return result;
    }

    //************** PointsRule End **************

    private void createPointInfoTable(SQLiteDatabase db) {
        // Dropping first discards all stored point info whenever the table is created. Points,
        // dates and type and rule ids are all kept as TEXT here.
        db.execSQL("DROP TABLE IF EXISTS PointInfo");
        db.execSQL("CREATE TABLE PointInfo (" +
                "_Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "serverID INTEGER, " +
                "typeID TEXT, " +
                "ruleID TEXT, " +
                "recordTime TEXT, " +
                "point TEXT, EXPDate TEXT, " +
                "purchaseOrderNumber TEXT, " +
                "versionCol TEXT" +
                ");");
    }


}
