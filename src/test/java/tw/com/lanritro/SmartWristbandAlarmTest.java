/*
 * Checks the band alarm and sedentary screens end to end: settings list, edit screen and week
 * picker, then the values stored through DatabaseHelper and the strings the connected band records
 * in band.settings. Before each test, a fresh database gets a user, and a band is put in range and
 * connected, so saves can reach band.settings. Screens are chained by building the next started
 * activity recorded by each shadow, and results are handed back by hand with receiveResult. The
 * last test calls GSH420Manager.setAlarm directly to pin down the week byte.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.landaNix.util.WheelView3;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BandDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.tianruihealth.R;
import tw.com.lanleto.gsh420r.GSH420Manager;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.database.FreshDatabase;
import tw.com.meldarix.wghserieslibrary.entity.AlarmClockRecord;

/** GSH420R band alarms: switch, time and repeat days, stored and written to the connected band. */
@RunWith(RobolectricTestRunner.class)
public class SmartWristbandAlarmTest {
    @Rule public final FreshDatabase fresh = new FreshDatabase();
    private BandDevice band;
    private DatabaseHelper db;

    @Before
    public void connectBand() throws Exception {
        // Clears band state left by an earlier test before a new device is put in range.
        BandTestSupport.reset();
        db = DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabaseHelper();
        db.insertUser("sam", "pw1234", RuntimeEnvironment.getApplication());
        band = new BandDevice("C0:11:22:33:44:55");
        // Makes the device findable before the service connects to its address.
        BandDevice.putInRange(band);
        BLEServiceOperate.getInstance(RuntimeEnvironment.getApplication()).connect(band.macAddress);
    }

    @Test
    public void alarmIsSavedWithItsRepeatDays() {
        // With isGSH420R true, the screens run in the mode whose saves reach band.settings in the
        // week-byte format checked at the end.
        Intent open = new Intent().putExtra("isGSH420R", true);
        SmartWristbandAlarmSettingsActivity settings = Robolectric.buildActivity(SmartWristbandAlarmSettingsActivity.class,
                open.setClass(RuntimeEnvironment.getApplication(), SmartWristbandAlarmSettingsActivity.class)).setup().get();
        settings.findViewById(R.id.imageView_switch1).performClick();
        // Flipping a switch stores the open flag at once, before any edit screen is opened.
        assertEquals(1, db.getAlarmClockSetting(1).getClockIsOpen());
        settings.findViewById(R.id.relativeLayout_alarm1).performClick();

        // Robolectric only records the started intent, so the test builds the edit screen from it.
        Intent toEdit = shadowOf(settings).getNextStartedActivity();
        SmartWristbandAlarmEditActivity edit = Robolectric.buildActivity(SmartWristbandAlarmEditActivity.class, toEdit).setup().get();
        WheelView3 hour = edit.findViewById(R.id.hour), mins = edit.findViewById(R.id.mins);
        assertTrue(mins.getLeft() >= hour.getRight() && mins.getTop() == hour.getTop()); // the minutes beside the hours
        // The wheel item index equals the value here: items 7 and 30 come back below as hour 7 and
        // minute 30.
        hour.setCurrentItem(7);
        mins.setCurrentItem(30);
        edit.findViewById(R.id.relativeLayout_week).performClick();

        Intent toWeeks = shadowOf(edit).getNextStartedActivity();
        SmartWristbandWeekEditActivity weeks = Robolectric.buildActivity(SmartWristbandWeekEditActivity.class, toWeeks).setup().get();
        // Every day is ticked at first; untick all but Sunday (1) and Tuesday (3).
        for (int day : new int[]{R.id.RelativeLayout2, R.id.RelativeLayout4, R.id.RelativeLayout5, R.id.RelativeLayout6, R.id.RelativeLayout7})
            weeks.findViewById(day).performClick();
        // Back press is what finishes the week picker with RESULT_OK and the chosen days.
        weeks.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(weeks).getResultCode());
        // Results are not passed between separately built activities, so the picker's result
        // intent is delivered to the edit screen by hand.
        shadowOf(edit).receiveResult(toWeeks, Activity.RESULT_OK, shadowOf(weeks).getResultIntent());

        // Saves through the title-bar handler; this one call writes both the database row and the
        // band.
        edit.onClickTitleBarButton(null);
        AlarmClockRecord alarm = db.getAlarmClockSetting(1);
        assertEquals("1,3", alarm.getClockWeeks());
        assertEquals(7, alarm.getClockHour());
        assertEquals(30, alarm.getClockMinute());
        // Sunday and Tuesday give week byte 0A, followed by the time, the on flag and a last field
        // of 10.
        assertEquals("0A 07:30 true 10", band.settings.get("alarm1"));
    }

    @Test
    public void aNoonAlarmIsShownAsAnAfternoonTime() {
        // Alarm 2 already exists in the fresh database, so it is edited in place before the screen
        // reads it.
        AlarmClockRecord noon = db.getAlarmClockSetting(2);
        noon.setClockHour(12);
        noon.setClockMinute(15);
        db.updateAlarmClockSetting(noon);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SmartWristbandAlarmSettingsActivity.class).putExtra("isGSH420R", true);
        SmartWristbandAlarmSettingsActivity settings = Robolectric.buildActivity(SmartWristbandAlarmSettingsActivity.class, open).setup().get();
        // An hour of 12 is marked as afternoon and shown as 12:15, not 00:15.
        assertEquals(settings.getString(R.string.after12), ((TextView) settings.findViewById(R.id.textView_alarm2_ampm)).getText().toString());
        assertEquals("12:15", ((TextView) settings.findViewById(R.id.textView_alarm2_time)).getText().toString());
    }

    @Test
    public void sedentaryReminderReachesTheBandWithItsHoursAndInterval() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SmartWristbandSedentarySettingActivity.class).putExtra("isGSH420R", true);
        SmartWristbandSedentarySettingActivity sedentary = Robolectric.buildActivity(SmartWristbandSedentarySettingActivity.class, open).setup().get();
        // Turns the reminder on and leaves the hours and interval at the screen's defaults; the
        // title button then saves them.
        sedentary.findViewById(R.id.relativeLayout_SedentaryReminder).performClick();
        sedentary.findViewById(R.id.btnTitle).performClick();
        // on, from 08:00 to 16:00 every 30 minutes, as the band's command takes them
        assertEquals("1,8,0,16,0,30,false", band.settings.get("sedentary"));
    }

    @Test
    public void anLsBandsAlarmRingsForTheTimePickedInItsDialog() {
        Intent open = new Intent().putExtra("isGSH420R", false); // as SportSet, the LS band's settings, opens it
        SmartWristbandAlarmSettingsActivity settings = Robolectric.buildActivity(SmartWristbandAlarmSettingsActivity.class,
                open.setClass(RuntimeEnvironment.getApplication(), SmartWristbandAlarmSettingsActivity.class)).setup().get();
        settings.findViewById(R.id.imageView_switch2).performClick();
        settings.findViewById(R.id.relativeLayout_alarm2).performClick();
        SmartWristbandAlarmEditActivity edit = Robolectric.buildActivity(SmartWristbandAlarmEditActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View row = edit.findViewById(R.id.relativeLayout_shock_time);
        // The shock-time row must be laid out and visible on this path, not merely present.
        assertTrue(row.isShown() && row.getHeight() > 0);
        row.performClick();

        // The row opens its picker as an AlertDialog, which the shadow exposes as the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView3) dialog.findViewById(R.id.mins)).setCurrentItem(3); // 10, 20, 30, 40 seconds
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Item 3 shows as 40 followed by the localized unit for seconds.
        assertEquals("40" + edit.getString(R.string.second), ((TextView) edit.findViewById(R.id.textView_shock_time)).getText().toString());
        edit.findViewById(R.id.btnTitle).performClick(); // the title bar's Save
        // The title-bar save stores the 40 seconds on alarm 2.
        assertEquals(40, db.getAlarmClockSetting(2).getClockShockTime());
    }

    @Test
    public void repeatDaysAreSentAsTheBandsWeekBits() {
        GSH420Manager manager = GSH420Manager.getInstance(RuntimeEnvironment.getApplication());
        manager.setAlarm(1, "1,7", 6, 0, true, 5);  // Sunday 0x02, Saturday 0x01
        // The last field repeats setAlarm's last argument, 5.
        assertEquals("03 06:00 true 5", band.settings.get("alarm1"));
        // The expected bytes fit day n setting bit 1 << (n % 7): days 2 to 6 give 0x04 + 0x08 +
        // 0x10 + 0x20 + 0x40 = 0x7C, and the same rule gives 1 and 3 as 0x0A.
        manager.setAlarm(2, "2,3,4,5,6", 6, 0, true, 5);
        assertEquals("7C 06:00 true 5", band.settings.get("alarm2"));
        manager.setAlarm(3, "0", 6, 0, true, 5);  // never repeats
        assertEquals("00 06:00 true 5", band.settings.get("alarm3"));
        manager.setAlarm(3, "0", 6, 0, false, 5); // off: every day bit
        assertEquals("7F 06:00 false 5", band.settings.get("alarm3"));
    }
}
