/*
 * Shows three alarm-clock slots, each loaded from the database by number 1 to 3 and drawn as an
 * on/off switch image, a 12-hour time with a before/after-noon label, and a weekday line. Tapping
 * a switch flips that slot's open flag, restyles its row and writes the record back through the
 * inherited dbHelper. When the screen was started with the isGSH420R extra, the switch tap also
 * sends the alarm to the band, using the vibration value stored in the GSH420_SET preferences.
 * Tapping a row opens the edit activity for that slot, but only while the slot is on.
 * readSettingFromDB runs in onCreate once the views are found and again in onResume, filling the
 * m_intSwitchN flags and alarmN records that the click listeners read and change.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

import tw.com.meldarix.wghserieslibrary.entity.AlarmClockRecord;
import tw.com.lanleto.gsh420r.GSH420Manager;

public class SmartWristbandAlarmSettingsActivity extends MainActivity {
    /**
     * Index n in each view name matches alarm number n in the database and the NUMBER value passed
     * to the editor.
     */
    private ImageView switch1Iv, switch2Iv, switch3Iv;
    private RelativeLayout switch1Layout, switch2Layout, switch3Layout;
    private TextView switch1AmPmTv, switch2AmPmTv, switch3AmPmTv;
    private TextView switch1TimeTv, switch2TimeTv, switch3TimeTv;
    private TextView switch1WeekTv, switch2WeekTv, switch3WeekTv;
    private SharedPreferences pref;

    /**
     * Indexed by switch state: 0 picks the off image and 1 the on image, so any state other than 0
     * or 1 would fall outside this array.
     */
    private final int[] m_intResId = { R.drawable.switch_off, R.drawable.switch_on};
    /**
     * Mirror alarmN.getClockIsOpen(), with 1 meaning on and 0 off; the listeners and
     * readSettingFromDB keep them in step with the records.
     */
    private int m_intSwitch1 = 0, m_intSwitch2 = 0, m_intSwitch3 = 0;
    private AlarmClockRecord alarm1, alarm2, alarm3;

    /**
     * When true, every action is gated on the band connection and switch changes are also sent to
     * the band.
     */
    private boolean isGSH420R = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; its result decides whether the
        // custom title layout can be installed below.
        boolean intFlag = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.smart_wristband_alarm_settings_layout);

        if(intFlag)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.titlebar_new);
        // Runs after the content view and title layout are in place so its findViewById calls can
        // find the title bar views.
        setActionBar();

        // Holds per-slot keys Vibration1 to Vibration3, read with a default of 5 when a key is
        // absent.
        pref = getSharedPreferences("GSH420_SET", MODE_PRIVATE);
        if (getIntent().hasExtra("isGSH420R")) {
            isGSH420R = getIntent().getBooleanExtra("isGSH420R", false);
        }

        switch1Iv = (ImageView)findViewById(R.id.imageView_switch1);
        switch2Iv = (ImageView)findViewById(R.id.imageView_switch2);
        switch3Iv = (ImageView)findViewById(R.id.imageView_switch3);

        switch1Layout = (RelativeLayout)findViewById(R.id.relativeLayout_alarm1);
        switch2Layout = (RelativeLayout)findViewById(R.id.relativeLayout_alarm2);
        switch3Layout = (RelativeLayout)findViewById(R.id.relativeLayout_alarm3);

        switch1AmPmTv = (TextView)findViewById(R.id.textView_alarm1_ampm);
        switch2AmPmTv = (TextView)findViewById(R.id.textView_alarm2_ampm);
        switch3AmPmTv = (TextView)findViewById(R.id.textView_alarm3_ampm);

        switch1TimeTv = (TextView)findViewById(R.id.textView_alarm1_time);
        switch2TimeTv = (TextView)findViewById(R.id.textView_alarm2_time);
        switch3TimeTv = (TextView)findViewById(R.id.textView_alarm3_time);

        switch1WeekTv = (TextView)findViewById(R.id.textView_alarm1_week);
        switch2WeekTv = (TextView)findViewById(R.id.textView_alarm2_week);
        switch3WeekTv = (TextView)findViewById(R.id.textView_alarm3_week);

        // Must follow every findViewById above, because it writes straight into those views and
        // switch images.
        readSettingFromDB(); // Get alarm setting info.

        switch1Layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // An off slot cannot be edited, and in band mode a disconnected band also blocks
                // the editor (checkBandIsConnect shows a toast).
                if (m_intSwitch1 == 1 && checkBandIsConnect()) {
                    Intent intent = new Intent();
                    intent.setClass(SmartWristbandAlarmSettingsActivity.this, SmartWristbandAlarmEditActivity.class);
                    intent.putExtra("isGSH420R", isGSH420R);
                    // The editor learns which of the three slots to load from this number.
                    intent.putExtra(NUMBER, 1);
                    startActivity(intent);
                }
            }

        });

        switch2Layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (m_intSwitch2 == 1 && checkBandIsConnect()) {
                    Intent intent = new Intent();
                    intent.setClass(SmartWristbandAlarmSettingsActivity.this, SmartWristbandAlarmEditActivity.class);
                    intent.putExtra("isGSH420R", isGSH420R);
                    intent.putExtra(NUMBER, 2);
                    startActivity(intent);
                }
            }

        });

        switch3Layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (m_intSwitch3 == 1 && checkBandIsConnect()) {
                    Intent intent = new Intent();
                    intent.setClass(SmartWristbandAlarmSettingsActivity.this, SmartWristbandAlarmEditActivity.class);
                    intent.putExtra("isGSH420R", isGSH420R);
                    intent.putExtra(NUMBER, 3);
                    startActivity(intent);
                }
            }

        });

        // A switch tap toggles the state, restyles the row, persists the record and, in band mode,
        // sends it to the band, all only after the connection check passes.
        switch1Iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (checkBandIsConnect()) {
                    // 0 becomes 1, and any other stored value is treated as on and becomes 0.
                    if(m_intSwitch1 == 0) {
                        m_intSwitch1 = 1;
                        setSwitch1On();
                    } else {
                        m_intSwitch1 = 0;
                        setSwitch1Off();
                    }
                    switch1Iv.setImageResource(m_intResId[m_intSwitch1]);

                    // The record is updated before saving and before the band call, so both the
                    // database and setGSH420Alarm see the new open flag.
                    alarm1.setClockIsOpen(m_intSwitch1);
                    dbHelper.updateAlarmClockSetting(alarm1);

                    if (isGSH420R) {
                        // Slot 1 reads key Vibration1; with nothing stored, 5 is sent.
                        int vibration = pref.getInt("Vibration1", 5);
                        setGSH420Alarm(alarm1, vibration);
                    }
                }
            }

        });

        switch2Iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (checkBandIsConnect()) {
                    if(m_intSwitch2 == 0) {
                        m_intSwitch2 = 1;
                        setSwitch2On();
                    } else {
                        m_intSwitch2 = 0;
                        setSwitch2Off();
                    }
                    switch2Iv.setImageResource(m_intResId[m_intSwitch2]);

                    alarm2.setClockIsOpen(m_intSwitch2);
                    dbHelper.updateAlarmClockSetting(alarm2);

                    if (isGSH420R) {
                        int vibration = pref.getInt("Vibration2", 5);
                        setGSH420Alarm(alarm2, vibration);
                    }
                }
            }

        });

        switch3Iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (checkBandIsConnect()) {
                    if(m_intSwitch3 == 0) {
                        m_intSwitch3 = 1;
                        setSwitch3On();
                    } else {
                        m_intSwitch3 = 0;
                        setSwitch3Off();
                    }
                    switch3Iv.setImageResource(m_intResId[m_intSwitch3]);

                    alarm3.setClockIsOpen(m_intSwitch3);
                    dbHelper.updateAlarmClockSetting(alarm3);

                    if (isGSH420R) {
                        int vibration = pref.getInt("Vibration3", 5);
                        setGSH420Alarm(alarm3, vibration);
                    }
                }
            }

        });

    }

    /**
     * Reloads all three slots so changes saved in the edit activity show when the user returns
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        readSettingFromDB(); // Get alarm setting info.
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Intent extra key carrying the slot number (1 to 3) to SmartWristbandAlarmEditActivity.
     */
    public static String NUMBER = "NUMBER";

    /**
     * Empty, so a tap on the title bar button does nothing on this screen.
     */
    public void onClickTitleBarButton(View view) {
    }
    /**
     * Adapts the shared title bar: hides the save button and chart area, shows the left-arrow back
     * area and sets the alarm-clock title. Each view is null-checked because the title layout may
     * not have been installed.
     */
    public void setActionBar() {
        Button titlebar_button = (Button) findViewById(R.id.btnTitle);
        if (titlebar_button != null) {
            titlebar_button.setText(R.string.strSave);
            titlebar_button.setVisibility(View.INVISIBLE);
        }
        RelativeLayout rl_btn = (RelativeLayout) findViewById(R.id.rl_btnlist);
        if (rl_btn != null) {
            rl_btn.setVisibility(View.VISIBLE);
            rl_btn.setBackgroundResource(R.drawable.arrow_left);
            Button btn = (Button) findViewById(R.id.btn_list);
            btn.setVisibility(View.INVISIBLE);
        }

        RelativeLayout rl_btn2chart = (RelativeLayout) findViewById(R.id.rl_btnchart);
        if (rl_btn2chart != null) {
            rl_btn2chart.setVisibility(View.INVISIBLE);
        }

        TextView textView = (TextView) findViewById(R.id.textView1);
        if (textView != null) {
            textView.setText(R.string.strAlarmClock);
        }
    }

    /**
     * Returns true at once when the screen is not for the band. Otherwise it asks GSH420Manager
     * and, if the band is disconnected, shows a short toast and returns false.
     */
    private boolean checkBandIsConnect() {
        if (isGSH420R && !GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            Toast.makeText(this, getResources().getString(R.string.need_connect_pedo_first), Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    /**
     * Checks the connection again and silently skips the send when disconnected. An open flag of 1
     * is sent as true and any other value as false, along with the slot number, weekdays, hour,
     * minute and vibration.
     */
    private void setGSH420Alarm(AlarmClockRecord alarmClockRecord, int vibration) {
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            GSH420Manager.getInstance(getApplicationContext()).setAlarm(alarmClockRecord.getClockNumber(),
                    alarmClockRecord.getClockWeeks(),
                    alarmClockRecord.getClockHour(),
                    alarmClockRecord.getClockMinute(),
                    (alarmClockRecord.getClockIsOpen() == 1),
                    vibration);
        }
    }

    /**
     * Same result as the back key: onBackPressed just finishes this activity.
     */
    public void goToHistoryList(View view){
        this.onBackPressed();
    }

    /**
     * On style: row clickable, nearly transparent white background, black text for the label, time
     * and weekdays.
     */
    private void setSwitch1On() {
        switch1Layout.setClickable(true);
        switch1Layout.setBackgroundColor(0x0FFFFFFF);
        switch1AmPmTv.setTextColor(0xFF000000);
        switch1TimeTv.setTextColor(0xFF000000);
        switch1WeekTv.setTextColor(0xFF000000);
    }

    /**
     * Off style: row not clickable, light grey background and grey text, so the slot reads as
     * disabled.
     */
    private void setSwitch1Off() {
        switch1Layout.setClickable(false);
        switch1Layout.setBackgroundColor(0xFFF4F4F4);
        switch1AmPmTv.setTextColor(0xFF9B9B9B);
        switch1TimeTv.setTextColor(0xFF9B9B9B);
        switch1WeekTv.setTextColor(0xFF9B9B9B);
    }

    private void setSwitch2On() {
        switch2Layout.setClickable(true);
        switch2Layout.setBackgroundColor(0x0FFFFFFF);
        switch2AmPmTv.setTextColor(0xFF000000);
        switch2TimeTv.setTextColor(0xFF000000);
        switch2WeekTv.setTextColor(0xFF000000);
    }

    private void setSwitch2Off() {
        switch2Layout.setClickable(false);
        switch2Layout.setBackgroundColor(0xFFF4F4F4);
        switch2AmPmTv.setTextColor(0xFF9B9B9B);
        switch2TimeTv.setTextColor(0xFF9B9B9B);
        switch2WeekTv.setTextColor(0xFF9B9B9B);
    }

    private void setSwitch3On() {
        switch3Layout.setClickable(true);
        switch3Layout.setBackgroundColor(0x0FFFFFFF);
        switch3AmPmTv.setTextColor(0xFF000000);
        switch3TimeTv.setTextColor(0xFF000000);
        switch3WeekTv.setTextColor(0xFF000000);
    }

    private void setSwitch3Off() {
        switch3Layout.setClickable(false);
        switch3Layout.setBackgroundColor(0xFFF4F4F4);
        switch3AmPmTv.setTextColor(0xFF9B9B9B);
        switch3TimeTv.setTextColor(0xFF9B9B9B);
        switch3WeekTv.setTextColor(0xFF9B9B9B);
    }

    /**
     * Loads alarms 1 to 3 from dbHelper and, for each, sets the switch state and image, the row
     * style, the 12-hour time and the weekday line; it overwrites any unsaved in-memory state.
     */
    private void readSettingFromDB() {
        // strAlarm is the prefix put before a non-empty weekday list.
        String temp, tmpStr, strAlarm = getResources().getString(R.string.strClock);

        alarm1 = dbHelper.getAlarmClockSetting(1);
        // Taken straight from the record and later used as an index into m_intResId.
        m_intSwitch1 = alarm1.getClockIsOpen();
        if(m_intSwitch1 == 1) setSwitch1On(); else setSwitch1Off();
        switch1Iv.setImageResource(m_intResId[m_intSwitch1]);
        // Hours from 12 get the afternoon label and those above 12 are reduced by 12, so 15:05
        // shows as "03:05" and noon as "12:00". Hours below 12 are shown unchanged.
        if(alarm1.getClockHour() >= 12) {
            switch1AmPmTv.setText(R.string.after12);
            tmpStr = String.format(Locale.US, "%02d", (alarm1.getClockHour() > 12 ? alarm1.getClockHour() - 12 : 12)) + ":" + String.format(Locale.US, "%02d", alarm1.getClockMinute());
            switch1TimeTv.setText(tmpStr);
        } else {
            // Because hours below 12 are shown unchanged, hour 0 with minute 30 shows as "00:30"
            // with the before-noon label, not "12:30".
            switch1AmPmTv.setText(R.string.before12);
            tmpStr = String.format(Locale.US, "%02d", (alarm1.getClockHour())) + ":" + String.format(Locale.US, "%02d", alarm1.getClockMinute());
            switch1TimeTv.setText(tmpStr);
        }
        // If weekString gives an empty string the line stays empty; otherwise it becomes strAlarm,
        // a comma and a space, then the day text.
        temp = CommonFunction.weekString(this, alarm1.getClockWeeks());
        if(!temp.equals("")) temp = strAlarm + ", " + temp;
        switch1WeekTv.setText(temp);

        // Slot 2 follows the same steps as slot 1, including the 12-hour conversion and the
        // weekday prefix rule.
        alarm2 = dbHelper.getAlarmClockSetting(2);
        m_intSwitch2 = alarm2.getClockIsOpen();
        if(m_intSwitch2 == 1) setSwitch2On(); else setSwitch2Off();
        switch2Iv.setImageResource(m_intResId[m_intSwitch2]);
        if(alarm2.getClockHour() >= 12) {
            switch2AmPmTv.setText(R.string.after12);
            tmpStr = String.format(Locale.US, "%02d", (alarm2.getClockHour() > 12 ? alarm2.getClockHour() - 12 : 12)) + ":" + String.format(Locale.US, "%02d", alarm2.getClockMinute());
            switch2TimeTv.setText(tmpStr);
        } else {
            switch2AmPmTv.setText(R.string.before12);
            tmpStr = String.format(Locale.US, "%02d", (alarm2.getClockHour())) + ":" + String.format(Locale.US, "%02d", alarm2.getClockMinute());
            switch2TimeTv.setText(tmpStr);
        }
        temp = CommonFunction.weekString(this, alarm2.getClockWeeks());
        if(!temp.equals("")) temp = strAlarm + ", " + temp;
        switch2WeekTv.setText(temp);

        // Slot 3 follows the same steps; its m_intSwitch3 and alarm3 are what the slot 3 listeners
        // read and update.
        alarm3 = dbHelper.getAlarmClockSetting(3);
        m_intSwitch3 = alarm3.getClockIsOpen();
        if(m_intSwitch3 == 1) setSwitch3On(); else setSwitch3Off();
        switch3Iv.setImageResource(m_intResId[m_intSwitch3]);
        if(alarm3.getClockHour() >= 12) {
            switch3AmPmTv.setText(R.string.after12);
            tmpStr = String.format(Locale.US, "%02d", (alarm3.getClockHour() > 12 ? alarm3.getClockHour() - 12 : 12)) + ":" + String.format(Locale.US, "%02d", alarm3.getClockMinute());
            switch3TimeTv.setText(tmpStr);
        } else {
            switch3AmPmTv.setText(R.string.before12);
            tmpStr = String.format(Locale.US, "%02d", (alarm3.getClockHour())) + ":" + String.format(Locale.US, "%02d", alarm3.getClockMinute());
            switch3TimeTv.setText(tmpStr);
        }
        temp = CommonFunction.weekString(this, alarm3.getClockWeeks());
        if(!temp.equals("")) temp = strAlarm + ", " + temp;
        switch3WeekTv.setText(temp);
    }
}
