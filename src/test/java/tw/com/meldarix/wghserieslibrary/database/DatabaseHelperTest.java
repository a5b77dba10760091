/*
 * Checks DatabaseHelper's schema and a few of its queries on Robolectric's in-memory SQLite. One
 * test compares the fresh schema with a fixed list of table names that the queries use; others
 * write records for users and read them back by user name or upload state. The upgrade tests build
 * an old database file by hand with raw SQL, stamp it with an older version number and open it
 * through the helper at version 34, which makes SQLiteOpenHelper run the upgrade path. They then
 * require each listed table to have exactly the column names of a fresh install and the seeded
 * rows to survive.
 */
package tw.com.meldarix.wghserieslibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /** Every table that a query of DatabaseHelper or SMSDao names. */
    private static final String[] QUERIED_TABLES = {
            "A5SleepTemp", "AlarmClock", "Blood_Glucose", "Blood_Pressure", "CallReminder", "CommentData",
            "Concern_List", "FriendProfile", "HeartRate", "HeartRateEn", "HeartRateTemp", "MealCalorieData",
            "MessageReminder", "NurseQA", "NurseQATemp", "PointEXPInfo", "PointInfo", "PointsRecord",
            "PointsRule", "PrefixInfo", "ReminderSetting", "SMSErrCodeTrans", "SMSResult", "SMSVerification",
            "ScreenMode", "SedentaryReminder", "Sleep", "SleepTemp", "StepRank", "UrgeGroupInfo",
            "UrgeLastUpdated", "UrgeMessageInfo", "UrgeMessageReplyInfo", "UrgePartnerInfo", "WearingStyle",
            "WeekComment", "WghLanguages", "bw_BasicWeight", "cm_C2DM", "fc_FoodCalorie", "ft_FoodType",
            "lastSetverVersion", "ml_MealRecord", "mll_MealLimit", "mt_MealType", "normal_Msg", "ol_OutLine",
            "pc_Pic", "sc_SportClass", "scf_SixCategoryOfFood", "si_SportItem", "sleepResultRecordTimeTemp",
            "sp_SportConfig", "sp_SportRecord", "sp_SportRecordTemp", "u_User", "wgt_Weight"};

    /** u_User as createUserTable makes it. */
    private static final String USER_TABLE = "CREATE TABLE u_User (u_UserId INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " u_UserName TEXT NOT NULL, u_UserPwd TEXT NOT NULL, u_IsLogin TEXT NOT NULL, u_NowWeight TEXT,"
            + " u_NowHeight TEXT, u_HasGroup TEXT";
    /** wgt_Weight without the columns of the V7 to V24 steps. */
    private static final String WEIGHT_TABLE = "CREATE TABLE wgt_Weight (wgt_WeightRecordId INTEGER PRIMARY KEY"
            + " AUTOINCREMENT, wgt_UserName INTEGER NOT NULL, wgt_Date TEXT NOT NULL, wgt_Weight TEXT, wgt_BodyFat TEXT,"
            + " wgt_WaistLine TEXT, wgt_Buttock TEXT, wgt_UpdateFlag INTEGER";

    /**
     * Uses the helper's default database name, which the upgrade tests also open as the fresh
     * reference schema.
     */
    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * Records are stamped with the current minute; the format uses the default locale.
     */
    private final String now = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());

    @Test
    public void freshDatabaseHasEveryQueriedTable() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        // The table name is the assertion message, so a failure names the missing table.
        for (String table : QUERIED_TABLES) assertTrue(table, tables.contains(table));
    }

    @Test
    public void recordsComeBackByUserName() {
        helper.addWeightRecord(new WeightRecord("amy", now, "61.5", "22", "", "", "", "", "", 1, "0",
                "", "", "", "", "0", "", now, ""));
        helper.addBloodPressure(new BloodPressureData("amy", now, "121", "79", "66", "", 0, 1, 0, 0,
                "", "0", "", "", now));
        helper.addBloodGlucose(new BloodGlucoseData("amy", now, "1", "98", "", 0, 1, 0, "", "0", "", "", now));
        // bob's reading has the same timestamp as amy's on purpose, so the lookup must tell the
        // two apart by user name.
        helper.addBloodPressure(new BloodPressureData("bob", now, "140", "90", "70", "", 0, 1, 0, 0,
                "", "0", "", "", now));

        assertEquals("61.5", helper.getWeightRecordArrayByUserName("amy", false)[0].getWeight());
        BloodPressureData[] bp = helper.getBpRecordArrayByUserName("amy", false);
        assertEquals(1, bp.length);
        assertEquals("121", bp[0].getSBP());
        // Another user's reading in the same minute is kept apart, not dropped.
        assertEquals("140", helper.getBpRecordArrayByUserName("bob", false)[0].getSBP());
        assertEquals("98", helper.getGluRecordArrayByUserName("amy", false)[0].getGLU());
    }

    @Test
    public void serverUserIdOfNewUserReadsAsZero() {
        helper.insertUser("amy", "pw", RuntimeEnvironment.getApplication());
        assertEquals(0, helper.getServerUserID(helper.getLoginUserInfo().getUserId()));
    }

    @Test
    public void notUploadedQueryReturnsOnlyPendingRecords() {
        // The two records differ in their integer arguments; only the 09:00 one must come back as
        // not uploaded, and the count query must agree with the array query.
        helper.addBloodPressure(new BloodPressureData("amy", "2024/01/01 08:00", "120", "80", "60", "", 7, 0, 0, 0,
                "", "0", "", "", now));
        helper.addBloodPressure(new BloodPressureData("amy", "2024/01/01 09:00", "130", "85", "65", "", 0, 1, 0, 0,
                "", "0", "", "", now));

        // A null second argument is accepted here and still returns the pending record.
        BloodPressureData[] pending = helper.getNotUploadBPRecordByUserName("amy", null);
        assertEquals(1, pending.length);
        assertEquals("130", pending[0].getSBP());
        assertEquals(1, helper.getNotUploadBPRecordCountByUserName("amy"));
    }

    @Test
    public void fileAtVersion22UpgradesAndKeepsItsRows() {
        // The version 22 file already has the later user and weight columns, so this covers only
        // the last few upgrade steps.
        SQLiteDatabase db = upgradeFrom(22,
                USER_TABLE + ", u_Birthday TEXT, u_Gender TEXT)",
                WEIGHT_TABLE + ", wgt_Bone TEXT, wgt_Muscle TEXT, wgt_Water TEXT, wgt_ServerId TEXT, wgt_Impedance TEXT,"
                        + " wgt_BMR TEXT, wgt_VisceralFat TEXT, wgt_PhysicalAge TEXT, wgt_Status TEXT,"
                        + " wgt_AutoMeasure TEXT, wgt_MacAddress TEXT, wgt_DeviceType TEXT, wgt_LastUpdate TEXT)",
                "CREATE TABLE Blood_Pressure (bp_BPRecordId INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " bp_UserName INTEGER NOT NULL, bp_Date TEXT, bp_sbp TEXT, bp_dbp TEXT, bp_pulse TEXT,"
                        + " bp_TextRemark TEXT, bp_ServerId INTEGER, bp_UpdateFlag INTEGER, bp_IRPDFlag INTEGER DEFAULT 0,"
                        + " bp_MacAddress TEXT, bp_autoMeasure TEXT, bp_DeviceType TEXT, bp_Status TEXT, bp_LastUpdate TEXT)",
                "INSERT INTO u_User (u_UserName, u_UserPwd, u_IsLogin) VALUES ('amy', 'pw', 'Y')",
                "INSERT INTO wgt_Weight (wgt_UserName, wgt_Date, wgt_Weight) VALUES ('amy', '2024/01/01 08:00', '61.5')",
                "INSERT INTO Blood_Pressure (bp_UserName, bp_Date, bp_sbp) VALUES ('amy', '2024/01/01 08:00', '121')");

        // PointsRecord is not created in the old file, so the upgrade must create it with the
        // fresh install's columns.
        assertSameColumns(db, "u_User", "wgt_Weight", "Blood_Pressure", "PointsRecord");
        assertEquals("amy", DatabaseUtils.stringForQuery(db, "SELECT u_UserName FROM u_User", null));
        assertEquals("61.5", DatabaseUtils.stringForQuery(db, "SELECT wgt_Weight FROM wgt_Weight", null));
        assertEquals("121", DatabaseUtils.stringForQuery(db, "SELECT bp_sbp FROM Blood_Pressure", null));
    }

    @Test
    public void fileAtVersion1UpgradesAndKeepsItsRows() {
        // Version 1 holds only the earliest tables, so every upgrade step from 2 to 34 runs and
        // must add the later tables and columns.
        SQLiteDatabase db = upgradeFrom(1, USER_TABLE + ")", WEIGHT_TABLE + ")",
                "CREATE TABLE ml_MealRecord (ml_MealRecordId INTEGER PRIMARY KEY AUTOINCREMENT, ml_User INTEGER NOT NULL,"
                        + " ml_MealType TEXT, ml_MealDate TEXT, ml_MealTime TEXT, ml_Img1 BLOB, ml_Img2 BLOB, ml_Img3 BLOB,"
                        + " ml_Img4 BLOB, ml_Img5 BLOB, ml_Img6 BLOB, ml_Img7 BLOB, ml_Img8 BLOB, ml_Img9 BLOB, ml_Memo TEXT,"
                        + " ml_ServerId INTEGER, ml_UpdateFlag INTEGER)",
                "CREATE TABLE sp_SportRecord (sp_SportRecordId INTEGER PRIMARY KEY AUTOINCREMENT, sp_User INTEGER NOT NULL,"
                        + " sp_SportType TEXT, sp_SportTypeName TEXT, sp_TextRemark TEXT, sp_Calorie NUMERIC,"
                        + " sp_RunMinutes INTEGER, sp_RecordTime TEXT NOT NULL, sp_ServerId INTEGER, sp_UpdateFlag INTEGER)",
                "CREATE TABLE ol_OutLine (ol_UserId TEXT, ol_MeHtml TEXT, ol_MealHtml TEXT, ol_SportHtml TEXT,"
                        + " ol_WeightHtml TEXT)",
                "CREATE TABLE sc_SportClass (sc_SportClassId INTEGER PRIMARY KEY AUTOINCREMENT, sc_ClassId TEXT,"
                        + " sc_ClassName TEXT, sc_ClassOrder INTEGER)",
                "CREATE TABLE si_SportItem (si_SportItemId INTEGER PRIMARY KEY AUTOINCREMENT, si_ItemId TEXT,"
                        + " si_ItemName TEXT, si_ClassId INTEGER, si_Cofficient NUMERIC, si_ItemImg TEXT, si_ItemOrder INTEGER)",
                "INSERT INTO u_User (u_UserName, u_UserPwd, u_IsLogin) VALUES ('amy', 'pw', 'Y')",
                "INSERT INTO wgt_Weight (wgt_UserName, wgt_Date, wgt_Weight) VALUES ('amy', '2024/01/01 08:00', '61.5')",
                "INSERT INTO ml_MealRecord (ml_User, ml_MealType, ml_MealDate) VALUES (1, '1', '2024/01/01')",
                "INSERT INTO sp_SportRecord (sp_User, sp_SportTypeName, sp_RecordTime) VALUES (1, 'walk', '2024/01/01 08:00')",
                "INSERT INTO ol_OutLine (ol_UserId, ol_MeHtml) VALUES ('1', '<p>me</p>')");

        // Blood_Pressure, Blood_Glucose, Sleep and the other later tables do not exist at version
        // 1 and must come out of the upgrade matching a fresh install.
        assertSameColumns(db, "u_User", "wgt_Weight", "ml_MealRecord", "sp_SportRecord", "ol_OutLine", "Blood_Pressure",
                "Blood_Glucose", "Sleep", "UrgePartnerInfo", "FriendProfile", "UrgeGroupInfo", "StepRank", "PointsRecord");
        assertEquals("61.5", DatabaseUtils.stringForQuery(db, "SELECT wgt_Weight FROM wgt_Weight", null));
        assertEquals("2024/01/01", DatabaseUtils.stringForQuery(db, "SELECT ml_MealDate FROM ml_MealRecord", null));
        assertEquals("walk", DatabaseUtils.stringForQuery(db, "SELECT sp_SportTypeName FROM sp_SportRecord", null));
        assertEquals("<p>me</p>", DatabaseUtils.stringForQuery(db, "SELECT ol_MeHtml FROM ol_OutLine", null));
    }

    /** Writes "old.db" with the given statements, stamps it with version and opens it with the helper at 34. */
    private static SQLiteDatabase upgradeFrom(int version, String... statements) {
        Context context = RuntimeEnvironment.getApplication();
        // The file lives in the application's database directory, where DatabaseHelper looks for
        // it by the same name.
        SQLiteDatabase old = context.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
        for (String sql : statements) old.execSQL(sql);
        // setVersion writes SQLite's user_version, which SQLiteOpenHelper compares with 34 to
        // choose onUpgrade with this old version.
        old.setVersion(version);
        // The handle is closed before the helper opens the same file, so the upgrade is not
        // running against an open connection.
        old.close();
        return new DatabaseHelper(context, "old.db", null, 34).getWritableDatabase();
    }

    /** Each table has the same columns as in a fresh install. */
    private void assertSameColumns(SQLiteDatabase db, String... tables) {
        SQLiteDatabase fresh = helper.getReadableDatabase();
        // Only column names are compared, as sets, so column order, types and defaults may differ
        // without failing.
        for (String table : tables) assertEquals(table, columns(fresh, table), columns(db, table));
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) names.add(c.getString(1));
        c.close();
        return names;
    }
}
