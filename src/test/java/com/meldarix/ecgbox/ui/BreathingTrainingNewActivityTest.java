package com.meldarix.ecgbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.api.FakeMeter;
import com.meldarix.ecgbox.Services;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class BreathingTrainingNewActivityTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    @Test
    public void primaryTrainingIsSavedUploadedAndItsHeartRateTrendShown() throws InterruptedException {
        Store.Account amy = server.createAccount("amy", "pw1234");
        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start();
        hub.findViewById(R.id.btnTabBreathingTraining).performClick();
        FakeMeter box = HeartRhythmNewActivityTest.connectBox(hub, R.id.iv_bt_ble);
        hub.findViewById(R.id.btn_bt_primary).performClick();
        BreathingTrainingNewActivity training = Robolectric.buildActivity(BreathingTrainingNewActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // one cycle (2 s in, 1 s hold, 4 s out) after a 1 s wait for the signal, instead of 20 after 10 s
        ReflectionHelpers.setField(training, "signalWaitTime", 1);
        ReflectionHelpers.setField(training, "cyclesCount", 0);
        training.findViewById(R.id.btn_bt_start).performClick();
        View complete = training.findViewById(R.id.rl_training_complete);
        for (int s = 0; s < 15 && complete.getVisibility() != View.VISIBLE; s++) {
            long until = System.currentTimeMillis() + 1000;
            HeartRhythmNewActivityTest.beat(box, 1);
            while (System.currentTimeMillis() < until) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(1, Services.runAll());
        Store.Row row = amy.table("ECGBreath").rows().get(0);
        assertEquals("0", row.data.get("RecordLevel"));
        assertEquals("140", row.data.get("TrainingTime"));
        assertEquals("120", row.data.get("AvgHR"));

        training.findViewById(R.id.btn_bt_trend).performClick();
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent,
                shadowOf(training).getResultCode(), shadowOf(training).getResultIntent());
        BreathHeartRateTrendActivity trend = Robolectric.buildActivity(BreathHeartRateTrendActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals(trend.getString(R.string.ecg_average_title) + ":120",
                ((TextView) trend.findViewById(R.id.textView_avg)).getText().toString());
    }

    @Test
    public void aTrainingLeftWithBackSavesNoRecord() throws InterruptedException {
        server.createAccount("amy", "pw1234");
        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start();
        hub.findViewById(R.id.btnTabBreathingTraining).performClick();
        FakeMeter box = HeartRhythmNewActivityTest.connectBox(hub, R.id.iv_bt_ble);
        hub.findViewById(R.id.btn_bt_primary).performClick();
        ActivityController<BreathingTrainingNewActivity> controller = Robolectric.buildActivity(BreathingTrainingNewActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        BreathingTrainingNewActivity training = controller.get();
        ReflectionHelpers.setField(training, "signalWaitTime", 1);
        ReflectionHelpers.setField(training, "cyclesCount", 0);
        training.findViewById(R.id.btn_bt_start).performClick();
        for (int s = 0; s < 12; s++) {
            long until = System.currentTimeMillis() + 1000;
            HeartRhythmNewActivityTest.beat(box, 1);
            while (System.currentTimeMillis() < until) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (s == 2) { // training, one cycle of 7 s under way
                training.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertTrue(training.isFinishing());
                controller.pause().stop().destroy();
            }
        }
        assertEquals(0, new ECGBreathRecordDataSource(hub).getECGBreathRecordByDay(
                ECGBreathRecordDataEntity.FORMAT_DATE.format(new Date())).size());
    }

    @Test
    public void calendarDownloadsTheMonthsTrainings() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        amy.table("ECGBreath").add(Map.of("RecordTime", now, "RecordLevel", "1", "TrainingTime", "200", "AvgHR", "70",
                "MaxHR", "80", "MinHR", "60", "MacAddress", "0011223344EC", "Memo", "", "Status", "A", "LastUpdate", ""));
        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start();
        hub.findViewById(R.id.btnTabBreathingTraining).performClick();
        hub.findViewById(R.id.ll_calendar).performClick();
        BreathTrainingCalendarActivity calendar = Robolectric.buildActivity(BreathTrainingCalendarActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals(1, Services.runAll());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, Services.runAll());
        GridView records = calendar.findViewById(R.id.gvRecord);
        assertEquals(1, records.getAdapter().getCount());
        TextView hr = records.getAdapter().getView(0, null, records).findViewById(R.id.textView_hr_value);
        assertTrue(hr.getText().toString().startsWith("Heart rate Average:") && ((ViewGroup) hr.getParent()).getChildCount() == 1);
        assertTrue(calendar.findViewById(R.id.textView_date).getWidth() > 0); // the month shows between previous and next
        assertEquals("Sun", ((TextView) ((GridView) calendar.findViewById(R.id.gvDayOfWeek)).getChildAt(0)).getText().toString());
        ImageView marker = ((GridView) calendar.findViewById(R.id.gvDays)).getChildAt(0).findViewById(R.id.date_icon);
        assertEquals(R.drawable.ecg_mark, shadowOf(marker.getDrawable()).getCreatedFromResId()); // a plain mark, not the BT art
        GridView days = calendar.findViewById(R.id.gvDays);
        int today = BreathTrainingCalendarActivity.todayPosition, first = today + 1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        days.performItemClick(days.getChildAt(first), first, 0);
        int ground = ((ColorDrawable) days.getChildAt(today).getBackground()).getColor();
        assertTrue(1.05 / (Color.luminance(ground) + 0.05) >= 4.5); // today's white number stays readable
    }

    @Test
    public void calendarMarksATrainingOnTheMonthsFirstDay() {
        server.createAccount("amy", "pw1234");
        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start();
        ECGBreathRecordDataEntity training = new ECGBreathRecordDataEntity();
        training.setRecordTime(new SimpleDateFormat("yyyy.MM").format(new Date()) + ".01 00:30:00");
        new ECGBreathRecordDataSource(hub).insertECGBreathRecord(training);
        hub.findViewById(R.id.btnTabBreathingTraining).performClick();
        hub.findViewById(R.id.ll_calendar).performClick();
        BreathTrainingCalendarActivity calendar = Robolectric.buildActivity(BreathTrainingCalendarActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        Services.runAll();
        GridView days = calendar.findViewById(R.id.gvDays);
        int first = BreathTrainingCalendarActivity.todayPosition + 1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals(View.VISIBLE, days.getChildAt(first).findViewById(R.id.date_icon).getVisibility());
    }
}
