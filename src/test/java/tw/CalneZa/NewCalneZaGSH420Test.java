/*
 * Runs the band screen against a simulated band and the SOAP server. Setup records a bound band in
 * the app database and puts a device with step, heart-rate and sleep history in range. Each test
 * starts the data-receive service, opens the screen, and then advances the main looper one second
 * at a time while draining and running the IntentServices the screen starts; this is how synced
 * data reaches the server. The tests cover the firmware update flow, the distance shown on the
 * sport page, the bind dialog's layout and what one full sync stores.
 */
package tw.CalneZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.info.StepOneHourInfo;
import com.yc.pedometer.sdk.BandDevice;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.CalendarUtils;
import com.zendarel.dao.WristbandDatabaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cn.com.tianruihealth.R;

import tw.com.lanleto.gsh420r.GSH420Manager;
import tw.com.lanritro.BandTestSupport;
import tw.com.lanritro.LoggedInServer;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

/** The GSH420R band screen with its data-receive service, a band in range and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NewCalneZaGSH420Test {
    /**
     * Provides the server, a logged-in account, and a db field for reaching the app's database.
     */
    @Rule public final LoggedInServer server = new LoggedInServer();
    private Application app;
    private BandDevice band;

    /** A history block: the hour (yyyy MM dd HH in hex) and twelve 5-byte groups. */
    private static String block(Calendar hour, String group) {
        // The header is the year as four hex digits, then the month (Calendar's zero-based month
        // plus one), the day and the hour as two digits each, 10 characters in all. For example,
        // hour 22 becomes 16.
        return String.format(Locale.US, "%04x%02x%02x%02x", hour.get(Calendar.YEAR), hour.get(Calendar.MONTH) + 1,
                hour.get(Calendar.DAY_OF_MONTH), hour.get(Calendar.HOUR_OF_DAY)).toUpperCase() + group.repeat(12);
    }

    @Before
    public void bandInRange() throws Exception {
        // Shared band test state is reset before anything is set up.
        BandTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Bluetooth LE is reported as present and the adapter as enabled, as on a phone with
        // Bluetooth switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server.db.updateBirthdayInUserTable("amy", "1990/01/01");

        LsDeviceInfo bound = new LsDeviceInfo();
        bound.setMacAddress("C01122334455");
        bound.setPassword("C01122334455");
        bound.setBroadcastID("C01122334455");
        bound.setFirmwareVersion("GSH420R");
        bound.setHardwareVersion("");
        bound.setDeviceSn("");
        // The bound band is stored by its address without colons; the simulated device below uses
        // the same address with colons.
        new WristbandDatabaseHelper(app).insertUserWristbandInfo("2024-01-01 00:00:00", bound);

        band = new BandDevice("C0:11:22:33:44:55");
        ArrayList<StepOneHourInfo> hours = new ArrayList<>();
        hours.add(new StepOneHourInfo(60, 1200)); // 00:00-01:00
        // The day's total of 1200 steps is the FootSteps value the sync test expects on the
        // server.
        band.stepDays.add(new StepOneDayAllInfo(CalendarUtils.getCalendar(0), 1200, 0.9f, 48f, hours));
        Calendar now = Calendar.getInstance();
        band.heartRateBlocks.add(block(now, "4848484848")); // 72 bpm this hour
        // Slept from 22:00 three days ago to 01:00 two days ago: restless for the first 20 minutes, then still.
        band.sleepTimes.put(CalendarUtils.getCalendar(-2), new SleepTimeInfo(22 * 60, 60));
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DATE, -3);
        night.set(Calendar.HOUR_OF_DAY, 22);
        // The first hour keeps its 10-character header and the first four groups (40 characters)
        // of the pattern, then eight all-zero groups, making 12 groups. Three all-zero hours
        // follow.
        band.sleepBlocks.add(block(night, "0A0A0A0000").substring(0, 10 + 40) + "0000000000".repeat(8));
        for (int i = 0; i < 3; i++) {
            night.add(Calendar.HOUR_OF_DAY, 1);
            band.sleepBlocks.add(block(night, "0000000000"));
        }
        // Only after this can the screen find the band and connect to it.
        BandDevice.putInRange(band);
    }

    /** Runs the web-service IntentServices started so far. */
    private List<String> runStartedServices() {
        List<String> ran = new ArrayList<>();
        Intent next;
        // Drains the started-service queue; services that are not IntentServices are taken off the
        // queue but never run.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), next).create().handleIntent();
                    ran.add(type.getSimpleName());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Idling after each service lets the main looper handle what that service posted,
            // which may start further services that this same loop then runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ran;
    }

    /** Starts the band's data-receive service and opens the band screen, as the app does. */
    private NewCalneZaGSH420 openBandScreen() {
        ServiceController<CalneZa_GSH420R_DataReceive_Service> service =
                Robolectric.buildService(CalneZa_GSH420R_DataReceive_Service.class).create().startCommand(0, 0);
        // Registered before the screen is built, so the screen's bindService call receives this
        // service's binder while setup() runs the lifecycle.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CalneZa_GSH420R_DataReceive_Service.class),
                service.get().onBind(new Intent()));
        return Robolectric.buildActivity(NewCalneZaGSH420.class).setup().get();
    }

    /** Lets up to a minute pass, a second at a time, running the started services, until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            // Each pass moves the looper clock on by one second, because the band's answers come
            // about a second apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20); // the screen's sleep analysis runs on its own thread
            runStartedServices();
        }
        // Fails if 60 passes, one simulated minute, go by without the condition holding.
        assertTrue(condition.getAsBoolean());
    }

    /** Touches the middle of the view as a finger would, scrolled into the screen first; returns the screen this opens. */
    private static Intent tap(Activity screen, View view) {
        // Scrolls the whole view into its screen first, so the touch point lands on the view.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, are sent through the activity, so a view
        // covering this one would take the touch instead.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull(opened);
        return opened;
    }

    @Test
    public void firmwareScreenOffersTheServersFirmwareAndUpdatesTheBand() throws Exception {
        band.version = "GSH420R_V1.2";
        band.battery = 73;
        Updates.setServerFirmware("GSH420R_V1.5");
        NewCalneZaGSH420 bandScreen = openBandScreen();
        runUntil(() -> GSH420Manager.getInstance(app).isConnect());
        // Tapping with real touch events makes a hidden or covered title-bar button fail the test.
        Intent toSettings = tap(bandScreen, bandScreen.findViewById(R.id.rl_btnSet)); // the title bar's Settings
        SportSet_GSH420 settings = Robolectric.buildActivity(SportSet_GSH420.class, toSettings).setup().get();
        Intent toFirmware = tap(settings, settings.findViewById(R.id.rl_FirmwareUpdate));
        FirmwareUpdate_GSH420 screen = Robolectric.buildActivity(FirmwareUpdate_GSH420.class, toFirmware).setup().get();
        // this screen has no goToSportSet or goToShare for the title bar's Settings and Share
        assertFalse(screen.findViewById(R.id.rl_btnSet).isShown() || screen.findViewById(R.id.rl_btnshare).isShown());
        TextView status = screen.findViewById(R.id.tvStatus);
        Button update = screen.findViewById(R.id.btnUpdate);

        // the battery and the band's version are read, then the server answers
        runUntil(() -> app.getString(R.string.ota_check_has_new).equals(status.getText().toString()));
        assertEquals("GSH420R_V1.2", ((TextView) screen.findViewById(R.id.tvCurrentVersion)).getText().toString());
        assertEquals("GSH420R_V1.5", ((TextView) screen.findViewById(R.id.tvNewVersion)).getText().toString());
        assertEquals("73%", ((TextView) screen.findViewById(R.id.tvBattery)).getText().toString());
        assertEquals(app.getString(R.string.ota_click_update), update.getText().toString());

        update.performClick();
        // Waiting until the button is enabled again marks the end of the update, after which the
        // band must report the server's version.
        runUntil(() -> update.isEnabled());
        assertEquals(app.getString(R.string.ota_update_finish), status.getText().toString());
        assertEquals("GSH420R_V1.5", band.version);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void sportPageShowsTodaysRecordWithItsDistance() {
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        server.db.addSportRecord(new SportRecord(server.db.getUserIdByUserName("amy"), "420", "", null, 85f, 30, now, "1234.6", 4500, "Y",
                null, null, null, null, null, null, null, null, null, 0, 1));
        NewCalneZaGSH420 screen = openBandScreen(); // no distance cached from the band yet

        TextView distance = screen.findViewById(R.id.textView_sport_distance);
        // The record's distance of 1234.6 is shown as the whole number 1235.
        assertEquals("1235", distance.getText().toString());
        assertTrue(distance.isShown() && distance.getHeight() > 0); // below the ring, not under it
    }

    @Test
    public void bindDialogsRowsCanBeTouched() {
        // Called with null as its argument; the dialog it shows is checked once the looper has
        // idled.
        openBandScreen().onCalldeleteBT(null);
        shadowOf(Looper.getMainLooper()).idle();
        // A height above zero shows that the row was laid out and can receive touches.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.RelativeLayout01).getHeight() > 0); // back to the search
    }

    @Test
    public void syncStoresTheBandsDataAndUploadsIt() throws Exception {
        openBandScreen();

        // Connect, time, basic info, steps, heart rate, sleep: each answer comes a second or so after the last.
        List<String> uploads = new ArrayList<>();
        // Stops as soon as the sleep-analysis upload has run, or after 60 simulated seconds.
        for (int i = 0; i < 60 && !uploads.contains("SleepAnalyzeRecordUploadService"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20); // the screen's sleep analysis runs on its own thread
            uploads.addAll(runStartedServices());
        }
        assertTrue(uploads.toString(), uploads.containsAll(List.of("SportRecordJsonUploadService", "HeartRateRecordUploadService",
                "AddOriginalSleepRecordsService", "SleepAnalyzeRecordUploadService")));

        Store.Account amy = server.store().find("amy");
        // 1200 is the step total given to the band in setup.
        assertEquals("1200", amy.table("Sport").rows().get(0).data.get("FootSteps"));
        String hr = amy.table("HeartRate").rows().get(0).data.get("HR");
        assertTrue(hr, hr.contains("72"));
        Store.Row night = amy.table("Sleep").rows().get(0);
        assertEquals("10", night.data.get("awakeMinutes")); // awake while the next three slots add up to 54 or more
        // One row for each sleep block given to the band: the first hour plus three more.
        assertEquals(4, amy.table("OriginalSleep").rows().size());
        // The band's settings were written on this first sync.
        assertEquals("1,1", band.settings.get("hourFormat")); // 24-hour clock unless set otherwise
    }
}
