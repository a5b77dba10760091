/*
 * Robolectric tests of DatabaseHelper on a database created through the app context. The schema
 * test lists sqlite_master and compares it with QUERIED_TABLES. The record tests add weight, blood
 * pressure and glucose readings through the helper's add methods and read them back through its
 * per-user queries. Each test gets its own helper from the field initializer.
 */
package tw.com.meldarix.wghserieslibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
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

    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * This uses the default locale and time zone at minute precision, so readings added within one
     * test share the same time.
     */
    private final String now = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());

    @Test
    public void freshDatabaseHasEveryQueriedTable() {
        // getReadableDatabase creates the database on first open, so this also runs the helper's
        // table creation.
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
        helper.addBloodPressure(new BloodPressureData("bob", now, "140", "90", "70", "", 0, 1, 0, 0,
                "", "0", "", "", now));

        assertEquals("61.5", helper.getWeightRecordArrayByUserName("amy", false)[0].getWeight());
        BloodPressureData[] bp = helper.getBpRecordArrayByUserName("amy", false);
        // A length of 1 shows that bob's row, added with the same time, is not returned for amy.
        assertEquals(1, bp.length);
        assertEquals("121", bp[0].getSBP());
        // Another user's reading in the same minute is kept apart, not dropped.
        assertEquals("140", helper.getBpRecordArrayByUserName("bob", false)[0].getSBP());
        assertEquals("98", helper.getGluRecordArrayByUserName("amy", false)[0].getGLU());
    }

    @Test
    public void notUploadedQueryReturnsOnlyPendingRecords() {
        // The two readings differ in time, values and the integer arguments after the empty
        // string. The test relies on those integer arguments to mark which reading is still
        // pending, and expects only the later one back.
        helper.addBloodPressure(new BloodPressureData("amy", "2024/01/01 08:00", "120", "80", "60", "", 7, 0, 0, 0,
                "", "0", "", "", now));
        helper.addBloodPressure(new BloodPressureData("amy", "2024/01/01 09:00", "130", "85", "65", "", 0, 1, 0, 0,
                "", "0", "", "", now));

        // The second argument is null here; the array and the count query must agree on one
        // pending record.
        BloodPressureData[] pending = helper.getNotUploadBPRecordByUserName("amy", null);
        assertEquals(1, pending.length);
        assertEquals("130", pending[0].getSBP());
        assertEquals(1, helper.getNotUploadBPRecordCountByUserName("amy"));
    }
}
