/*
 * Runs the app's web-service IntentServices one at a time against the SoapServerRule server and
 * checks the result each one broadcasts. run() builds a service, handles a single intent on the
 * calling thread and returns the latest broadcast, whose result extra is "0" in the success cases.
 * Before each test an account is created and logged in; tests then seed server tables, shared
 * preferences or the local database and read them back after the run. Unreachable-server cases
 * point ServerAddress at a port that was just closed.
 */
package com.zendarel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tempuri.ServerAddress;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;
import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;
import tw.com.lanritro.SportCalendar;

/** The web-service services against the replacement server (ksoap2 stand-in, transports, setting). */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    @Rule public final SoapServerRule server = new SoapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so services that act for the logged-in user find one.
     */
    @Before
    public void logIn() {
        server.createAccount("amy", "pw1234");
        server.loginUser("amy", "pw1234");
    }

    /** Runs the service on the intent and returns the broadcast it sent. */
    private Intent run(Class<? extends IntentService> service, Intent intent) {
        // create and handleIntent do the service's work synchronously, before the broadcasts are
        // read.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        // Broadcasts pile up over a test, so the last one is this run's; a service that sent none
        // would make this return an earlier run's, or throw on an empty list.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void registeredAccountLogsInAndAWrongPasswordFails() {
        MemberData bob = new MemberData("bob", "Bob", "Bobby", "1985/04/02", "true", "true", "0912345678",
                "bob@example.com", "台中市", "secret1", "", "");
        // The member goes in as a one-element Parcelable array under MemberData.
        Intent register = new Intent().putExtra("MemberData", new Parcelable[] {bob});
        // The first registration gives 0; the identical second one gives 50, the name being taken
        // by then.
        assertEquals("0", run(CreateUserNoVerificationService.class, register).getStringExtra("result"));
        assertEquals("50", run(CreateUserNoVerificationService.class, register).getStringExtra("result"));

        Intent login = new Intent().putExtra("name", "bob").putExtra("pwd", "secret1");
        assertEquals("0", run(LoginByCustomerV3Service.class, login).getStringExtra("result"));
        login.putExtra("pwd", "secret2");
        // A wrong password gives 2.
        assertEquals("2", run(LoginByCustomerV3Service.class, login).getStringExtra("result"));
    }

    @Test
    public void planSavedByUpdateComesBackThroughGet() {
        // Of these values only the start date, two clock times, target weight, target body fat and
        // calorie reduction are checked below.
        MemberPlan plan = new MemberPlan(34, "true", "170", 0, "2024-03-01 00:00:00 +0000",
                "2024-06-30 23:59:59 +0000", 80f, 72f, 0f, 0.25f, 0.2f, 90f, 84f, 100f, 96f, 3, 30, 2, 500,
                "1900-01-01 07:00:00 +0000", "1900-01-01 08:30:00 +0000", "1900-01-01 12:00:00 +0000",
                "1900-01-01 13:00:00 +0000", "1900-01-01 18:00:00 +0000", "1900-01-01 19:30:00 +0000",
                "1900-01-01 21:00:00 +0000", "1900-01-01 23:59:00 +0000", "1900-01-01 00:00:00 +0000",
                "1900-01-01 06:00:00 +0000");
        Intent update = new Intent().putExtra("MemberPlan", new Parcelable[] {plan});
        assertEquals("0", run(NewOrUpdateMemberPlanService.class, update).getStringExtra("result"));

        Intent got = run(GetMemberPlanService.class, new Intent());
        assertEquals("0", got.getStringExtra("result"));
        MemberPlan back = got.getParcelableExtra("data");
        // Only the first ten characters (the date) and characters 11 to 15 (hours and minutes) are
        // compared, so seconds and the zone suffix may come back in any form.
        assertEquals("2024-03-01", back.getStartDate().substring(0, 10));
        assertEquals("07:00", back.getBreakfastST().substring(11, 16));
        assertEquals("06:00", back.getForbiddenET2().substring(11, 16));
        assertEquals(72f, back.getTgWeight(), 0.01f);
        // 25 is expected back where 0.25 went in, a factor of 100.
        assertEquals(25f, back.getFtBodyFat(), 0.01f);
        assertEquals(500, back.getReducingCalorie());
    }

    @Test
    public void unitsComeBackFromTheServerAndResetWhenItHoldsNone() {
        // Mode 0 is MODE_PRIVATE; the services must write the same preference file for these reads
        // to see their values.
        SharedPreferences units = app.getSharedPreferences("MeasureUnit", 0);
        // Preset to 1 so a reset to 0 is visible, as the new account holds no setting on the
        // server yet.
        units.edit().putInt("weightUnit", 1).apply();
        assertEquals("0", run(GetUserSettingService.class, new Intent()).getStringExtra("result"));
        assertEquals(0, units.getInt("weightUnit", -1));

        Intent set = new Intent().putExtra("weight_type", 1).putExtra("temperature_type", 1);
        assertEquals("0", run(SetUserSettingService.class, set).getStringExtra("result"));
        run(GetUserSettingService.class, new Intent());
        // After the set, weight and temperature come back as 1 while the blood pressure unit,
        // never set, reads 0.
        assertEquals(1, units.getInt("weightUnit", -1));
        assertEquals(1, units.getInt("temperatureUnit", -1));
        assertEquals(0, units.getInt("bpUnit", -1));
    }

    @Test
    public void closedPortGivesTheFailureResult() throws Exception {
        // Port 0 takes any free port; closing it at once leaves a port nobody listens on, so
        // connections are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // ServerAddress is pointed at that port through its system property key.
        System.setProperty(ServerAddress.KEY, "http://127.0.0.1:" + socket.getLocalPort());
        // A transport failure gives an empty result string, not a numeric code.
        assertEquals("", run(GetMemberPlanService.class, new Intent()).getStringExtra("result"));
    }

    @Test
    public void heartRateUploadThatCannotReachTheServerIsNoSuccess() throws Exception {
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        // A stored record gives the upload something to send.
        db.addOrUpdateHeartRateRecord(new HeartRateRecord(db.getLoginUserInfo().getUserId(), "2024/03/01", "72,75", 0, 1, ""));
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty(ServerAddress.KEY, "http://127.0.0.1:" + socket.getLocalPort());
        // Any result other than 0 passes; the exact failure code is left open.
        assertNotEquals("0", run(HeartRateRecordUploadService.class, new Intent()).getStringExtra("result"));
    }

    /** A blood sugar record of today at 08:00 as the server keeps it, with the given period. */
    private static Map<String, String> sugar(String typeId) {
        // Built from today, so the record's date moves with the clock; recordTime has a space and
        // LastUpdate a T between date and time.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Map<String, String> r = new HashMap<>();
        r.put("recordTime", today + " 08:00:00");
        r.put("consistency", "110");
        r.put("typeId", typeId);
        r.put("memo", "");
        r.put("autoMeasure", "N");
        r.put("LastUpdate", today + "T08:00:00");
        return r;
    }

    @Test
    public void glucoseSyncStoresTheServersRecord() {
        // find selects the logged-in account's data on the server.
        server.store().find("amy").table("bloodSugar").add(sugar("1"));
        assertEquals("0", run(GetBGRecordSyncService.class, new Intent()).getStringExtra("result"));
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        assertEquals("110", db.getGluRecordArrayByUserName("amy", true)[0].getGLU());
    }

    @Test
    public void weightSyncStoresTheServersRecord() {
        Map<String, String> r = new HashMap<>();
        // Only the date and weight are filled; every other field is an empty string, which the
        // sync must get through with result 0.
        r.put("measureDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 08:00:00");
        r.put("weight", "60.5");
        for (String f : new String[] {"bodyFat", "waistline", "buttocks", "RateOfBone", "SoftLeanMass", "TotalBodyWater",
                "BMR", "VisceralFat", "autoMeasure", "Protein", "LastUpdate"})
            r.put(f, "");
        server.store().find("amy").table("weight").add(r);
        assertEquals("0", run(GetMeasureRecordSyncService.class, new Intent()).getStringExtra("result"));
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        assertEquals("60.5", db.getWeightRecordArrayByUserName("amy", true)[0].getWeight());
    }

    @Test
    public void glucoseRecordsOfAFailedSyncComeWithTheNextSync() {
        Store.Table table = server.store().find("amy").table("bloodSugar");
        // A record with no period is added first and its id kept for the update below.
        int noPeriod = table.add(sugar("")).id;
        table.add(sugar("2"));
        // One record without a typeId makes the sync report 3.
        assertEquals("3", run(GetBGRecordSyncService.class, new Intent()).getStringExtra("result"));
        // Once that record gets period 1, the next sync gives 0 and both records are stored, so
        // neither was lost after the failed run.
        table.update(noPeriod, sugar("1"));
        assertEquals("0", run(GetBGRecordSyncService.class, new Intent()).getStringExtra("result"));
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        assertEquals(2, db.getGluRecordArrayByUserName("amy", true).length);
    }

    @Test
    public void sportUploadWhereAnEarlierRecordIsRefusedIsNoSuccess() {
        Store.Table sport = server.store().find("amy").table("Sport");
        // Two rows are added and the first deleted, so one local record below points at a server
        // row that no longer exists.
        int gone = sport.add(new HashMap<>()).id, kept = sport.add(new HashMap<>()).id;
        sport.delete(gone);
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        int uid = db.getUserIdByUserName("amy");
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        // Each local record carries one of the two server ids.
        for (int serverId : new int[] {gone, kept})
            db.addSportRecord(new SportRecord(uid, "331", "", "", 100f, 30, now, "0", 0, "N",
                    null, null, null, null, null, null, null, null, null, serverId, 1));
        SportRecord[] records = db.getSportRecordByUserId(uid);
        // Sorted by server id so the order sent is fixed whatever order the database returns.
        Arrays.sort(records, (a, b) -> a.getServerId() - b.getServerId());
        for (Class<? extends IntentService> service : Arrays.asList(SportRecordUploadService.class, L10N_SportRecordUploadService.class)) {
            // Class.toString gives "class " plus the fully qualified name, so FromActivity carries
            // that form.
            Intent upload = new Intent().putExtra("FromActivity", SportCalendar.class.toString()).putExtra("SptDatas", records);
            // Both upload services must report false; true is the default used if the extra is
            // missing.
            assertFalse(run(service, upload).getBooleanExtra("result", true));
        }
    }

    /** A sport record of now as the server keeps it, with the given remark and calorie. */
    private static Map<String, String> sport(String remark, String calorie) {
        Map<String, String> r = new HashMap<>();
        r.put("Type", "331");
        r.put("TypeName", "");
        r.put("Remark", remark);
        r.put("Calorie", calorie);
        r.put("RunMinutes", "30");
        r.put("RecordTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
        r.put("Distance", "0");
        r.put("FootSteps", "0");
        r.put("AutoMeasure", "N");
        return r;
    }

    @Test
    public void sportDownloadThatCannotReadTheRecordsIsNoSuccess() {
        // A calorie of "much" cannot be read as a number.
        server.store().find("amy").table("Sport").add(sport("", "much"));
        assertNotEquals("0", run(DownLoadSportRecordService.class, new Intent()).getStringExtra("result"));
    }

    @Test
    public void sportDownloadKeepsAQuoteInTheRemark() {
        // The quotes in the remark must come back unchanged in the local record.
        server.store().find("amy").table("Sport").add(sport("the \"long\" loop", "100"));
        assertEquals("0", run(DownLoadSportRecordService.class, new Intent()).getStringExtra("result"));
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        assertEquals("the \"long\" loop", db.getSportRecordByUserId(db.getUserIdByUserName("amy"))[0].getTextRemark());
    }

    @Test
    public void mealLimitsFromTheServerAreStored() {
        // The reply is built by hand: a NewDataSet of GetMealLimit rows whose Column1 to Column3
        // hold meal type, begin and end time.
        StringBuilder rows = new StringBuilder("<NewDataSet>");
        // Meal type 0 has two ranges, before 05:30 and from 21:00, so one type may appear twice.
        String[][] limits = {{"0", "00:00", "05:29"}, {"0", "21:00", "23:59"}, {"1", "05:30", "09:59"},
                {"2", "10:00", "14:59"}, {"3", "15:00", "20:59"}};
        for (String[] l : limits)
            rows.append("<GetMealLimit><Column1>").append(l[0]).append("</Column1><Column2>").append(l[1])
                    .append("</Column2><Column3>").append(l[2]).append("</Column3></GetMealLimit>");
        // updateMealLimit is called directly on a created service, so no request reaches the
        // server.
        Robolectric.buildIntentService(GetMealLimitService.class).create().get().updateMealLimit(rows + "</NewDataSet>");
        List<MealLimit> stored = DatabaseProvider.getInstance(app).getDatabaseHelper().getAllMealLimit();
        // The stored rows must come back in the order they were given.
        for (int i = 0; i < 5; i++)
            assertEquals(Arrays.asList(limits[i]),
                    Arrays.asList(stored.get(i).getMealType(), stored.get(i).getBeginTime(), stored.get(i).getEndTime()));
    }
}
