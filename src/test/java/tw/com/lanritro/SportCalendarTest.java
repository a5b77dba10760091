/*
 * Checks the sport calendar's download flow against a SOAP test server. A record on the server is
 * counted, confirmed in a dialog, fetched by started services, then shown in the month grid,
 * today's list and a detail screen. The first test drains services inline and follows the calendar
 * into the activity it starts next, then into the detail screen. The second checks only that the
 * count request stayed off the main thread and that the dialog title reports one record.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.zallaNo.adapter.CalendarAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class SportCalendarTest {
    @Rule public final SoapServerRule server = new SoapServerRule();
    @Rule public final MainThreadRequests mainThread = new MainThreadRequests();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsAMachineRecordAndOpensItsCharts() throws Exception {
        Store.Account amy = server.createAccount("amy", "pw1234");
        Map<String, String> rec = new HashMap<>();
        // This Type value, with the Remark's summary and two Dtl samples, is what the detail
        // screen's charts and list counts are checked against later.
        rec.put("Type", "2134");
        rec.put("TypeName", "");
        rec.put("Remark", "{\"Sum\":{\"SDT\":\"10:00\",\"WAvgHR\":\"120\",\"WMaxHR\":\"130\",\"WMinHR\":\"110\"},\"TZ\":\"UTC\",\"Dtl\":["
                + "{\"TS\":\"1700000000000\",\"HR\":\"110\",\"Strength\":\"5\",\"Pull\":\"20\",\"Push\":\"18\",\"vPull\":\"0.5\",\"vPush\":\"0.4\"},"
                + "{\"TS\":\"1700000005000\",\"HR\":\"130\",\"Strength\":\"6\",\"Pull\":\"22\",\"Push\":\"19\",\"vPull\":\"0.6\",\"vPush\":\"0.5\"}]}");
        rec.put("Calorie", "40");
        rec.put("RunMinutes", "10");
        // Dated today at 10:00, so the record lands in the current month's grid and in today's
        // list.
        rec.put("RecordTime", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()) + " 10:00:00");
        rec.put("Distance", "0");
        rec.put("FootSteps", "0");
        rec.put("AutoMeasure", "Y");
        amy.table("Sport").add(rec);
        server.loginUser("amy", "pw1234");

        SportCalendar calendar = Robolectric.buildActivity(SportCalendar.class,
                new Intent(app, SportCalendar.class).putExtra("NewOrEdit", true)).setup().get();
        UrgeTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the confirm click run before the started services are drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Same drain as UrgeTestSupport.runServices: each started IntentService is built from its
        // component name and run, then the main looper idles so its results arrive before the next
        // one.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildIntentService(type, next).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the download, the calendar starts a new calendar activity, which is built here to
        // read the stored record.
        calendar = Robolectric.buildActivity(SportCalendar.class, shadowOf(calendar).getNextStartedActivity()).setup().get();

        GridView days = calendar.findViewById(R.id.gvDays);
        // Today's cell is found by its day-of-month text in the adapter's days array; indexOf
        // takes the first match.
        int pos = Arrays.asList(((CalendarAdapter) days.getAdapter()).days).indexOf(new SimpleDateFormat("d", Locale.US).format(new Date()));
        ImageView mark = days.getAdapter().getView(pos, null, days).findViewById(R.id.date_icon);
        assertTrue(mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null);
        GridView today = calendar.findViewById(R.id.gvSportRecord);
        assertEquals(1, today.getAdapter().getCount());
        // The record's Calorie value of 40 is rendered into this label.
        assertEquals("(Cost 40 kcal)", ((TextView) today.getAdapter().getView(0, null, today).findViewById(R.id.tvCalories)).getText().toString());
        // Clicking the item starts the detail screen, which is picked up from the calendar's
        // shadow.
        today.performItemClick(today.getAdapter().getView(0, null, today), 0, 0);
        SportBiofitDetailActivity detail = Robolectric.buildActivity(SportBiofitDetailActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();

        // The average heart rate shown comes from the Remark summary's WAvgHR, 120.
        assertTrue(((TextView) detail.findViewById(R.id.tvHrValue)).getText().toString().contains("120"));
        LineChart hr = detail.findViewById(R.id.sportHrChart);
        // One chart entry per Dtl sample, so two.
        assertEquals(2, hr.getData().getDataSets().get(0).getEntries().size());
        ListView strength = detail.findViewById(R.id.sportStrListView);
        assertEquals(3, strength.getAdapter().getCount());
    }

    @Test
    public void countsTheRecordsToDownloadOffTheMainThread() throws Exception {
        Map<String, String> rec = new HashMap<>();
        rec.put("Type", "1");
        rec.put("Calorie", "40");
        rec.put("RunMinutes", "10");
        rec.put("RecordTime", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()) + " 10:00:00");
        server.createAccount("amy", "pw1234").table("Sport").add(rec);
        server.loginUser("amy", "pw1234");

        Robolectric.buildActivity(SportCalendar.class, new Intent(app, SportCalendar.class).putExtra("NewOrEdit", true)).setup();
        // Checked right after setup, before any waiting, so no request may have run on the main
        // thread while the count was started.
        assertTrue(mainThread.urls.isEmpty());
        UrgeTestSupport.await(() -> UrgeTestSupport.dialogText(R.id.tvTitle) != null);
        // The title should read the confirm text followed by the record count, 1.
        assertTrue(UrgeTestSupport.dialogText(R.id.tvTitle).startsWith(app.getString(R.string.confirm_download_total) + "1"));
    }
}
