/*
 * Exercises the temperature chart. It syncs the day's server readings after the user accepts an
 * offer, then checks their average and highest values, number formatting by locale, and moving to
 * the previous month or week. The chart is always opened from the start screen's chart button.
 * targetDate is set directly to pin a fixed date before a move.
 */
package com.meldarix.temperature.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldarix.ecgbox.Services;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class TemperatureChartActivityTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    @Test
    public void chartOffersTheServersReadingsOfTheDayAndShowsThem() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Two type-0 readings, 36.5 and 37.5, and one type-1 reading of 38.0. The shown average
        // 37.0 and highest 37.5 leave the 38.0 out; with it they would be 37.3 and 38.0.
        for (String[] r : new String[][] {{"00:10:00", "36.5"}, {"00:20:00", "37.5"}, {"00:30:00", "38.0", "1"}})
            amy.table("TR").add(Map.of("RecordTime", today + "T" + r[0], "Degrees", r[1], "MeasureType", r.length > 2 ? r[2] : "0",
                    "MeasureUnit", "0", "autoMeasure", "Y", "Memo", "", "Status", "A", "LastUpdate", ""));

        TemperatureNewActivityV2 start = TemperatureNewActivityV2Test.start();
        start.findViewById(R.id.btn_temperature_chart).performClick();
        TemperatureChartActivity chart = Robolectric.buildActivity(TemperatureChartActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // On opening, one call asks the server what changed, and its answer becomes the sync offer
        // rather than a download.
        assertEquals(1, Services.runAll());
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Built from the same resource with 3 and 1, so only the numbers are checked, not the
        // wording.
        assertEquals(chart.getString(R.string.tempsdk_sync_message, 3, 1), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting runs the one download, and the chart then shows the local data.
        assertEquals(1, Services.runAll());

        // the ear readings of today
        assertEquals(chart.getString(R.string.tempsdk_average_title) + ":37.0", ((TextView) chart.findViewById(R.id.tvAvg)).getText().toString());
        assertEquals(chart.getString(R.string.tempsdk_highest_title) + ":37.5", ((TextView) chart.findViewById(R.id.tvMax)).getText().toString());
        assertTrue(chart.findViewById(R.id.tvDate).getWidth() > 0); // the day shows between previous and next
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void chartShowsTheReadingsOfTheDayWhereTheDecimalSeparatorIsAComma() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (String degrees : new String[] {"36.5", "37.5"})
            amy.table("TR").add(Map.of("RecordTime", today + "T00:10:00", "Degrees", degrees, "MeasureType", "0",
                    "MeasureUnit", "0", "autoMeasure", "Y", "Memo", "", "Status", "A", "LastUpdate", ""));

        TemperatureNewActivityV2 start = TemperatureNewActivityV2Test.start();
        start.findViewById(R.id.btn_temperature_chart).performClick();
        TemperatureChartActivity chart = Robolectric.buildActivity(TemperatureChartActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals(1, Services.runAll());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, Services.runAll());

        assertEquals(chart.getString(R.string.tempsdk_average_title) + ":37,0", ((TextView) chart.findViewById(R.id.tvAvg)).getText().toString());
    }

    @Test
    public void previousFromTheLastDayOfAMonthShowsTheMonthBefore() {
        TemperatureChartActivity chart = openChart();
        chart.findViewById(R.id.btn_monthly).performClick();
        // March 31 is chosen because February has no 31st; the label must still show February.
        chart.targetDate = new GregorianCalendar(2025, Calendar.MARCH, 31).getTime();
        touch(chart.findViewById(R.id.llLeft));

        // The expected label uses the same pattern and the default locale, so the month
        // abbreviation matches whatever locale the test runs in.
        String february = new SimpleDateFormat("yyyy-MMM").format(new GregorianCalendar(2025, Calendar.FEBRUARY, 1).getTime());
        assertEquals(february, ((TextView) chart.findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void weekRunsFromSundayToSaturdayWhereWeeksStartOnMonday() {
        TemperatureChartActivity chart = openChart();
        chart.findViewById(R.id.btn_weekly).performClick();
        chart.targetDate = new GregorianCalendar(2025, Calendar.MARCH, 19).getTime(); // a Wednesday
        touch(chart.findViewById(R.id.llLeft));

        // Weeks run Sunday to Saturday, so the Wednesday falls in 16–22 March and the week before
        // is 9–15 March, although the German calendar would start that week on Monday the 10th.
        assertEquals("2025/03/09~2025/03/15", ((TextView) chart.findViewById(R.id.tvDate)).getText().toString());
    }

    /**
     * No server account is created here; these tests only move the date and read its label.
     */
    private static TemperatureChartActivity openChart() {
        TemperatureNewActivityV2 start = TemperatureNewActivityV2Test.start();
        start.findViewById(R.id.btn_temperature_chart).performClick();
        return Robolectric.buildActivity(TemperatureChartActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static void touch(View view) {
        // Only an ACTION_DOWN at (0, 0) is sent, straight to the view, so the move must happen on
        // the press itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
