/*
 * Drives the heart-rhythm screens end to end under Robolectric against a local SOAP server seeded
 * per test. Records are put in the account's ECGHR table, and the hub is started through
 * HeartRhythmNewActivityTest.start. Each following screen is built from the intent the previous
 * one started. Services.runAll runs the queued server calls and returns how many ran, and the
 * tests assert that count to pin the number and order of requests. The hub's heart-rhythm tab is
 * clicked before its history, chart or tips links are used.
 */
package com.meldarix.ecgbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.ecgbox.Services;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRVersionDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class HeartRhythmHistoryActivityTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets a fresh server and store,
     * and accounts and rows never carry over between tests.
     */
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    @Test
    public void historyFetchesTheRecordsWhoseMemoIsEditedAndTheChartShowsThem() throws Exception {
        Store.Account amy = server.createAccount("amy", "pw1234");
        // RecordTime is built from the local date so the records fall inside the history's
        // last-30-days window and on the chart's current day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Two readings, 70 and 80, ten minutes apart; their mean, 75, is what the chart's average
        // must show later.
        for (String[] r : new String[][] {{"00:10:00", "70"}, {"00:20:00", "80"}})
            amy.table("ECGHR").add(Map.of("RecordTime", today + "T" + r[0], "Heartbeat", r[1], "Pressure", "40", "VitalityAge", "35",
                    "EmoIndex", "60", "MacAddress", "0011223344EC", "Memo", "", "Status", "A", "LastUpdate", ""));

        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start();
        hub.findViewById(R.id.btnTabHeartRhythm).performClick();
        hub.findViewById(R.id.ll_history).performClick();
        // The history screen is built from the exact intent the hub started, so it gets whatever
        // extras the hub put on it.
        HeartRhythmHistoryActivity history = Robolectric.buildActivity(HeartRhythmHistoryActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals(2, Services.runAll()); // the last 30 days, then the version
        ListView list = history.findViewById(R.id.lv_hr_history);
        // Idling the main looper lets the adapter's data reach the list before its rows are
        // counted and read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        // Child 0 holds the 00:20 record with 80 bpm, so the list is expected newest first.
        View newest = list.getChildAt(0);
        assertEquals("80", ((TextView) newest.findViewById(R.id.tv_HR)).getText().toString());
        assertTrue(newest.findViewById(R.id.linear_left).getWidth() > 0); // the row shows its values
        // The tap on the row's right side starts the notepad, which is picked up below from the
        // history's started intents.
        newest.findViewById(R.id.linear_right).performClick();
        HeartRhythmNotepadActivity memo = Robolectric.buildActivity(HeartRhythmNotepadActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        ((EditText) memo.findViewById(R.id.et_memo)).setText("after climbing stairs");
        // Saving queues the upload; runAll sends it before the server row is read.
        memo.findViewById(R.id.action_btn_right).performClick();
        Services.runAll();
        // Row 2 is the second record added, the 80 bpm one, so this checks that the memo reached
        // the row that was tapped.
        assertEquals("after climbing stairs", amy.table("ECGHR").get(2).data.get("Memo"));

        hub.findViewById(R.id.ll_chart).performClick();
        HeartRhythmChartActivity chart = Robolectric.buildActivity(HeartRhythmChartActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        Services.runAll(); // nothing new on the server for today
        // 75 is (70 + 80) / 2 over today's two records, which the history already stored locally.
        assertEquals(chart.getString(R.string.ecg_average_title) + ":75", ((TextView) chart.findViewById(R.id.tvAvg)).getText().toString());
        assertTrue(chart.findViewById(R.id.tvDate).getWidth() > 0); // the day shows between previous and next

        hub.findViewById(R.id.ll_tips).performClick();
        HeartRhythmNumberMeansActivity means = Robolectric.buildActivity(HeartRhythmNumberMeansActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The tips page loads a bundled asset by file URL; the open below throws IOException if
        // that asset is absent, so a wrong file name fails the test.
        assertEquals("file:///android_asset/ecg_number_means/number_mean_w640.html",
                shadowOf((WebView) means.findViewById(R.id.wv_tips)).getLastLoadedUrl());
        means.getAssets().open("ecg_number_means/number_mean_w640.html").close();
    }

    @Test
    public void aMemoSavedOfflineGoesBackToTheHistory() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        amy.table("ECGHR").add(Map.of("RecordTime", today + "T00:10:00", "Heartbeat", "70", "Pressure", "40", "VitalityAge", "35",
                "EmoIndex", "60", "MacAddress", "0011223344EC", "Memo", "", "Status", "A", "LastUpdate", ""));
        // Same path as the first test, but with one record, so the list's first child is that
        // record.
        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start();
        hub.findViewById(R.id.btnTabHeartRhythm).performClick();
        hub.findViewById(R.id.ll_history).performClick();
        HeartRhythmHistoryActivity history = Robolectric.buildActivity(HeartRhythmHistoryActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        Services.runAll();
        ((ListView) history.findViewById(R.id.lv_hr_history)).getChildAt(0).findViewById(R.id.linear_right).performClick();
        HeartRhythmNotepadActivity memo = Robolectric.buildActivity(HeartRhythmNotepadActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // With no active network the memo cannot be uploaded; the notepad must still finish and
        // start the history again.
        shadowOf(memo.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) memo.findViewById(R.id.et_memo)).setText("after climbing stairs");
        memo.findViewById(R.id.action_btn_right).performClick();
        assertTrue(memo.isFinishing());
        assertEquals(HeartRhythmHistoryActivity.class.getName(), shadowOf(memo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnPreviousShowsTheDayBefore() {
        server.createAccount("amy", "pw1234");
        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start();
        hub.findViewById(R.id.btnTabHeartRhythm).performClick();
        hub.findViewById(R.id.ll_chart).performClick();
        HeartRhythmChartActivity chart = Robolectric.buildActivity(HeartRhythmChartActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        Services.runAll();
        View previous = chart.findViewById(R.id.btnLeft);
        // The tap goes through the window at the button's centre, not through performClick, so it
        // only lands if the button is laid out, visible and not covered by another view.
        int[] at = new int[2];
        previous.getLocationInWindow(at);
        float x = at[0] + previous.getWidth() / 2f, y = at[1] + previous.getHeight() / 2f;
        // DOWN and UP are 50 ms apart, well under the long-press timeout, so together they count
        // as a click.
        long t = SystemClock.uptimeMillis();
        View window = chart.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Changing the day queues a fetch for it; running the fetch settles the screen before the
        // date label is read.
        Services.runAll();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The label uses yyyy/MM/dd; Calendar.add rolls the month and year back, so this also
        // holds on the first day of a month.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(yesterday.getTime()),
                ((TextView) chart.findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void recordsChangedSinceTheStoredVersionAreSynced() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Store.Table hr = amy.table("ECGHR");
        // The time takes the first digit of the beats, giving 00:07 for 70 and 00:08 for 80.
        for (String beats : new String[] {"70", "80"})
            hr.add(Map.of("RecordTime", today + "T00:0" + beats.charAt(0) + ":00", "Heartbeat", beats, "Pressure", "40",
                    "VitalityAge", "35", "EmoIndex", "60", "MacAddress", "", "Memo", "", "Status", "A", "LastUpdate", ""));
        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start();
        hub.findViewById(R.id.btnTabHeartRhythm).performClick();
        hub.findViewById(R.id.ll_history).performClick();
        ActivityController<HeartRhythmHistoryActivity> first =
                Robolectric.buildActivity(HeartRhythmHistoryActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        Services.runAll();
        // Destroying the first screen leaves its synced records and stored version in the local
        // database for the second screen to compare against.
        first.pause().stop().destroy();

        // changed on another phone: one edited, one deleted, one added
        hr.update(1, Map.of("Heartbeat", "75", "Status", "U"));
        // Row 2 is the 80 bpm record, so after these changes the server holds 75 at 00:07 and 90
        // at 00:09.
        hr.delete(2);
        hr.add(Map.of("RecordTime", today + "T00:09:00", "Heartbeat", "90", "Pressure", "40", "VitalityAge", "35",
                "EmoIndex", "60", "MacAddress", "", "Memo", "", "Status", "A", "LastUpdate", ""));
        hub.findViewById(R.id.ll_history).performClick();
        HeartRhythmHistoryActivity history = Robolectric.buildActivity(HeartRhythmHistoryActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals(2, Services.runAll()); // version, then the count of changes since the stored one
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The expected text is built from the same string resource with 3 and 1, so only the
        // numbers are checked, not the wording.
        assertEquals(history.getString(R.string.ecg_heart_rhythm_history_sync_message, 3, 1), shadowOf(offer).getMessage().toString());
        // Accepting the offer runs exactly one more request, the one that brings the changes down.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, Services.runAll());

        List<String> beats = new ArrayList<>();
        for (ECGHRRecordDataEntity e : new ECGHRRecordDataSource(history).getAllECGHRRecord())
            beats.add(e.getHeartbeat() + "");
        // 90 at 00:09 comes before 75 at 00:07, and the deleted 80 is gone, so the local table now
        // matches the server, newest first.
        assertEquals(List.of("90", "75"), beats);
        // 5 equals the number of writes made to the table: two adds, an update, a delete and one
        // more add.
        assertEquals("5", new ECGHRVersionDataSource(history).getLastVersions());
    }
}
