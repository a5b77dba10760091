/*
 * Settings screen for a wristband driven through GSH420Manager. It shows on/off switches whose
 * states are kept in the "GSH420_SET" preferences and pushed to the band when it is connected,
 * plus a daily step target. onCreate builds the views and title bar, then wires click handlers,
 * and every handler first checks the connection. The call, SMS and app-reminder switches record
 * permissionType before asking for access, and onRequestResult and onActivityResult read it to
 * finish turning the switch on. onResume loads the body data that setUserInfoAndDeviceInfo sends.
 * Back-press saves the step target, may start an upload, resends user info and then finishes.
 */
package tw.CalneZa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.service.SportConfigUploadService;
import com.zendarel.utility.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.lanritro.SmartWristbandAlarmSettingsActivity;
import tw.com.lanritro.SmartWristbandSedentarySettingActivity;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import tw.com.lanleto.gsh420r.GSH420Manager;

/**
 * dbHelper, userinfo, commonfun, startRequest and onRequestResult are not declared here; they are
 * inherited through MainActivity.
 */
public class SportSet_GSH420 extends MainActivity {

    private final String TAG = "SportSet_GSH420";
    /**
     * Values stored in permissionType so that a later result callback knows which switch asked for
     * access.
     */
    private final static int PERMISSION_CALL = 1;
    private final static int PERMISSION_SMS = 2;
    private final static int PERMISSION_APP_REMINDER = 3;
    /**
     * Request code passed to the notification-listener dialog and matched in onActivityResult; it
     * sits in a separate namespace from the PERMISSION_ values, so sharing the value 1 with
     * PERMISSION_CALL does not clash.
     */
    private final static int REQUEST_FOR_NOTIFICATION_LISTENER = 1;
    /**
     * Index 0 is the off image and 1 the on image; every setter indexes it with enabled ? 1 : 0.
     */
    private final int[] SwitchImageResID = {R.drawable.switch_off, R.drawable.switch_on};
    private ImageView iv_CallSwitch;
    private ImageView iv_MessageReminderSwitch;
    private ImageView iv_HeartRateEnSwitch;
    private ImageView iv_RaiseWakeSwitch;
    private ImageView iv_HourSystemSwitch;
    private ImageView iv_DoNotDisturbSwitch;
    private ImageView iv_AppReminderSwitch;
    private ImageView iv_FindPhoneSwitch;
    private EditText ed_StepInput;
    private RelativeLayout rl_Call;
    private RelativeLayout rl_Alarm;
    private RelativeLayout rl_MessageReminder;
    private RelativeLayout rl_HeartRateEn;
    private RelativeLayout rl_SedentaryReminder;
    private RelativeLayout rl_RaiseWake;
    private RelativeLayout rl_HourSystem;
    private RelativeLayout rl_DoNotDisturb;
    private RelativeLayout rl_OnScreenTime;
    private RelativeLayout rl_AppReminder;
    private RelativeLayout rl_FindPhone;
    private RelativeLayout rl_FirmwareUpgrade;

    /**
     * Holds the last PERMISSION_ value set by a request; 0 until one of the permission flows
     * starts.
     */
    private int permissionType = 0;
    private SharedPreferences pref;
    private TextView tv_OnScreenTime;
    /**
     * height and weight are whole numbers rounded from the stored values, gender is "0" or "1",
     * and age is in years; all four are filled in onResume and read by setUserInfoAndDeviceInfo.
     */
    private int height;
    private int weight;
    private String gender;
    private int age;
    /**
     * Step target as loaded in init. The raise-wake and screen-time actions resend user info with
     * this value, so an edited but unsaved target reaches the band only through onBackPressed.
     */
    private int originStep = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; its result tells setTitleBar
        // whether the custom title layout can be installed.
        boolean b = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.sport_set__gsh420);
        // init must run before setEvent, because setEvent attaches listeners to the views that
        // init looks up.
        init();
        setTitleBar(b);
        setEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The database returns strings, which are parsed as floats and rounded, e.g. "170.6"
        // becomes 171.
        height = Math.round(Float.parseFloat(dbHelper.getUserHeight(userinfo.getUserName())));
        weight = Math.round(Float.parseFloat(dbHelper.getUserWeight(userinfo.getUserName())));
        gender = dbHelper.getGenderInUserTable(userinfo.getUserName());
        // The stored value is inverted: null, empty or "0" becomes "1", and any other value
        // becomes "0". setUserInfoAndDeviceInfo later sends true only for "0".
        if (gender == null || gender.equals("") || gender.equals("0")) {
            gender = "1";
        } else {
            gender = "0";
        }
        String birthday = dbHelper.getBirthdayInUserTable(userinfo.getUserName());
        // The year is expected before the first "/", e.g. "1990/05/12" gives 1990. The age is just
        // the current year minus that year, so month and day are ignored.
        String[] birthYear = birthday.split("/");
        // Locale.US keeps the formatted year in ASCII digits so that Integer.parseInt can read it.
        String nowYear = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        age = Integer.parseInt(nowYear) - Integer.parseInt(birthYear[0]);
        Log.d(TAG, "身高：" + height + "體重：" + weight + "生日：" + birthday + "年份：" + nowYear + "性別：" + gender + "年齡：" + age);
    }

    private void init() {
        ed_StepInput = (EditText) findViewById(R.id.ed_StepInput);

        SportConfig[] sportConfigData = null;
        sportConfigData = dbHelper.getAutoSportConfigData(userinfo.getUserId());
        // A null result fills in the default of 5000. An empty array leaves the field's text
        // untouched, which may be empty.
        if (sportConfigData != null) {
            if (sportConfigData.length != 0) {
                ed_StepInput.setText(String.valueOf(sportConfigData[0].getTargetFootSteps()));
            }
        } else {
            ed_StepInput.setText("5000");
        }
        // If the text does not parse, for example when it is empty, originStep falls back to 0.
        try {
            originStep = Integer.parseInt(ed_StepInput.getText().toString());
        } catch (Exception e) {
            originStep = 0;
        }
        rl_Call = (RelativeLayout) findViewById(R.id.rl_call);
        rl_Alarm = (RelativeLayout) findViewById(R.id.rl_Alarm);
        rl_MessageReminder = (RelativeLayout) findViewById(R.id.rl_MessageReminder);
        rl_HeartRateEn = (RelativeLayout) findViewById(R.id.rl_HeartRateEn);
        rl_SedentaryReminder = (RelativeLayout) findViewById(R.id.rl_SedentaryReminder);
        rl_RaiseWake = (RelativeLayout) findViewById(R.id.rl_RaiseWake);
        rl_HourSystem = (RelativeLayout) findViewById(R.id.rl_HourSystem);
        rl_DoNotDisturb = (RelativeLayout) findViewById(R.id.rl_DoNotDisturb);
        rl_OnScreenTime = (RelativeLayout) findViewById(R.id.rl_OnScreenTime);
        rl_AppReminder = (RelativeLayout) findViewById(R.id.rl_AppReminder);
        rl_FindPhone = (RelativeLayout) findViewById(R.id.rl_FindPhone);
        rl_FirmwareUpgrade = (RelativeLayout) findViewById(R.id.rl_FirmwareUpdate);

        iv_CallSwitch = (ImageView) findViewById(R.id.iv_CallSwitch);
        iv_MessageReminderSwitch = (ImageView) findViewById(R.id.iv_MessageReminderSwitch);
        iv_HeartRateEnSwitch = (ImageView) findViewById(R.id.iv_HeartRateEnSwitch);
        iv_RaiseWakeSwitch = (ImageView) findViewById(R.id.iv_RaiseWakeSwitch);
        iv_HourSystemSwitch = (ImageView) findViewById(R.id.iv_HourSystemSwitch);
        iv_DoNotDisturbSwitch = (ImageView) findViewById(R.id.iv__DoNotDisturbSwitch);
        iv_AppReminderSwitch = (ImageView) findViewById(R.id.iv_AppReminderSwitch);
        iv_FindPhoneSwitch = (ImageView) findViewById(R.id.iv_FindPhoneSwitch);

        tv_OnScreenTime = (TextView) findViewById(R.id.tv_OnScreenTime);

        // pref must be assigned before the setter calls below, since each of them reads or writes
        // it.
        pref = getSharedPreferences("GSH420_SET", Context.MODE_PRIVATE);

        // Each setter rewrites the stored value, refreshes its switch image and, if the band is
        // connected, sends the value, so opening the screen syncs the band to the stored state.
        // Call, SMS, do-not-disturb and app reminder default to off; heart rate, raise-wake,
        // 24-hour and find-phone default to on.
        setCallEnabled(isCallEnabled());
        setSMSEnabled(isSMSEnabled());
        setHRDetectEnabled(isHRDetectEnabled());
        setRaiseWakeEnabled(isRaiseWakeEnabled());
        setHour24Enabled(isHour24Enabled());
        setNotDisturbEnabled(isNotDisturbEnabled());
        setAppReminderEnabled(isAppReminderEnabled());
        setFindPhoneEnabled(isFindPhoneEnabled());

        // Defaults to 15, one of the three choices offered by the picker dialog.
        int onScreenTime = pref.getInt("OnScreenTime", 15);
        tv_OnScreenTime.setText(String.valueOf(onScreenTime));
    }

    /**
     * Every title view is null-checked, because its lookup can return null. The save button is
     * hidden, and saving happens through the back arrow, which calls onBackPressed.
     */
    private void setTitleBar(boolean b) {
        if (b) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        }
        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (null != btnTitle) {
            btnTitle.setText(R.string.strSave);
            btnTitle.setVisibility(View.INVISIBLE);
        }
        RelativeLayout bntBack = (RelativeLayout) findViewById(R.id.rl_btnlist);
        if (null != bntBack) {
            bntBack.setVisibility(View.VISIBLE);
            bntBack.setBackgroundResource(R.drawable.arrow_left);
            bntBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        Button bntList = (Button) findViewById(R.id.btn_list);
        if (null != bntList) {
            bntList.setVisibility(View.INVISIBLE);
        }
        RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
        if (rl_btnchart != null) {
            rl_btnchart.setVisibility(View.INVISIBLE);
        }

        TextView titleview = (TextView) findViewById(R.id.textView1);
        if (null != titleview) {
            titleview.setText(R.string.strsportset);
        }
    }

    private void setEvent() {
        rl_Call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                // Turning the switch off takes effect at once. Turning it on goes through a
                // permission request and is completed in onRequestResult.
                if (isCallEnabled()) {
                    setCallEnabled(false);
                } else {
                    requestForCallPermission();
                }
            }
        });
        rl_Alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(SportSet_GSH420.this, SmartWristbandAlarmSettingsActivity.class);
                intent.putExtra("isGSH420R", true);
                startActivity(intent);
            }
        });
        rl_MessageReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                // Same pattern as the call switch, but the SMS path can also need
                // notification-listener access after the permissions are granted.
                if (isSMSEnabled()) {
                    setSMSEnabled(false);
                } else {
                    requestForSMSPermission();
                }
            }
        });
        rl_HeartRateEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                // Heart-rate, hour-format, do-not-disturb and find-phone switches need no
                // permission and simply flip their stored state.
                setHRDetectEnabled(!isHRDetectEnabled());
            }
        });
        rl_SedentaryReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(SportSet_GSH420.this, SmartWristbandSedentarySettingActivity.class);
                intent.putExtra("isGSH420R", true);
                startActivity(intent);
            }
        });
        rl_RaiseWake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                // Raise-wake has no command of its own; its state travels in sendAgeAndLen, so the
                // whole user record is resent with originStep.
                setRaiseWakeEnabled(!isRaiseWakeEnabled());
                setUserInfoAndDeviceInfo(originStep);
            }
        });
        rl_HourSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                setHour24Enabled(!isHour24Enabled());
            }
        });
        rl_DoNotDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                setNotDisturbEnabled(!isNotDisturbEnabled());
            }
        });
        rl_AppReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                if (isAppReminderEnabled()) {
                    setAppReminderEnabled(false);
                } else {
                    // If listener access is already on, the switch is enabled directly. Otherwise
                    // permissionType is recorded, and onActivityResult finishes the job once the
                    // dialog's screen returns.
                    if (commonfun.NotificationListenerIsOpen(SportSet_GSH420.this)) {
                        setAppReminderEnabled(true);
                    } else {
                        permissionType = PERMISSION_APP_REMINDER;
                        commonfun.openNotificationListenerDialog(SportSet_GSH420.this, REQUEST_FOR_NOTIFICATION_LISTENER);
                    }
                }
            }
        });
        rl_OnScreenTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                final Dialog dialog = new Dialog(SportSet_GSH420.this, R.style.MyDialog);
                dialog.setContentView(R.layout.on_screen_time_dialog);


                final NumberPicker mNumberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
                // Picker indexes 0 to 2 map to these strings. The picker always opens at index 0
                // ("5"), not at the current setting.
                final String[] time = {"5", "10", "15"};
                mNumberPicker.setMinValue(0);
                mNumberPicker.setMaxValue(2);
                mNumberPicker.setDisplayedValues(time);
                mNumberPicker.setValue(0);
                mNumberPicker.setWrapSelectorWheel(false);
                // Blocking descendant focus keeps the picker's text from being edited by keyboard,
                // so getValue stays within 0 to 2.
                mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The connection is checked again because it may drop while the dialog is
                        // open. If it did, nothing is saved, but the dialog still closes.
                        if (checkBandIsConnect()) {
                            tv_OnScreenTime.setText(time[mNumberPicker.getValue()]);
                            // The stored int is parsed back from the text just set, e.g. index 1
                            // gives "10" and stores 10.
                            pref.edit().putInt("OnScreenTime", Integer.parseInt(tv_OnScreenTime.getText().toString())).apply();
                            setUserInfoAndDeviceInfo(originStep);
                        }
                        dialog.cancel();

                    }
                });
                dialog.show();
            }
        });
        rl_FindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                setFindPhoneEnabled(!isFindPhoneEnabled());
            }
        });
        rl_FirmwareUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBandIsConnect()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(SportSet_GSH420.this, FirmwareUpdate_GSH420.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a toast and returns false when the band is not connected. Every click handler and the
     * picker's OK button return early on false.
     */
    private boolean checkBandIsConnect() {
        if (!GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            Toast.makeText(this, getResources().getString(R.string.need_connect_pedo_first),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onRequestResult(int result) {
        // Only result 334 counts as success; any other result shows the permission-needed toast
        // and leaves the switch off.
        if (result == 334) {
            if (permissionType == PERMISSION_CALL) {
                setCallEnabled(true);
            } else if (permissionType == PERMISSION_SMS) {
                // SMS also needs notification-listener access. permissionType stays
                // PERMISSION_SMS, so onActivityResult can enable SMS after the dialog's screen
                // returns.
                if (commonfun.NotificationListenerIsOpen(this)) {
                    setSMSEnabled(true);
                } else {
                    commonfun.openNotificationListenerDialog(this, REQUEST_FOR_NOTIFICATION_LISTENER);
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.feature_need_permission),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "get requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is handled. The access state is then checked again directly rather
        // than inferred from the result code.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_FOR_NOTIFICATION_LISTENER) {
                if (commonfun.NotificationListenerIsOpen(this)) {
                    if (permissionType == PERMISSION_SMS) {
                        setSMSEnabled(true);
                    } else if (permissionType == PERMISSION_APP_REMINDER) {
                        setAppReminderEnabled(true);

                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.feature_need_permission),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The non-cancelable progress dialog is shown before validation, so every exit path below
        // must dismiss it.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
        // When validation fails, the dialog is dismissed and the activity stays open so the user
        // can correct the target.
        if (!uploadSportSet()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            return;
        }
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            // Parsing here follows uploadSportSet's check, which has already rejected empty text.
            setUserInfoAndDeviceInfo(Integer.parseInt(ed_StepInput.getText().toString()));
        }
        // The activity finishes 1000 ms later, after closing the progress dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                finish();
            }
        }, 1000);
    }

    private boolean uploadSportSet() {
        String stepStr = ed_StepInput.getText().toString();
        // Empty text and values above 120000 are rejected; 120000 itself and 0 pass. Returns false
        // so onBackPressed stays on the screen.
        if ("".equals(stepStr) || Integer.parseInt(stepStr) > 120000) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getResources()
                    .getString(R.string.remind)).setMessage(getResources()
                    .getString(R.string.target_step_warning))
                    .setPositiveButton(R.string.submit, null)
                    .show();
            return false;
        }

        // Only the step target comes from the user; every other SportConfig field gets these fixed
        // values.
        int targetCalories = 0;
        String targetDistance = "00:00";
        String exerciseTime = "00:00";
        String autoSleep = "N";
        String autoMotto = "N";
        String sleepNotify = "N";
        String sleepRatio = "0";
        final SportConfig tempSportConfig = new SportConfig(userinfo.getUserId(),
                Integer.parseInt(stepStr), targetCalories, targetDistance, exerciseTime,
                autoSleep, autoMotto, sleepNotify, sleepRatio);

        // 刪除本機資料庫資料
        dbHelper.deleteSportConfigByUserId(userinfo.getUserId());
        // 本機資料庫新增
        dbHelper.addSportConfig(tempSportConfig);
        // The local save always happens, but the upload starts only when commonfun.haveInternet
        // reports a connection; the method returns true either way.
        if (commonfun.haveInternet(this, false)) {
            uploadService(tempSportConfig);
        }
        return true;
    }

    private void uploadService(SportConfig tempSportConfig) {
        Intent intent = new Intent();
        intent.setClass(this, SportConfigUploadService.class);
        // The config is passed as an Intent extra, so SportConfig travels as a Serializable or
        // Parcelable copy.
        intent.putExtra("sportConfigData", tempSportConfig);
        startService(intent);
    }

    private void requestForCallPermission() {
        permissionType = PERMISSION_CALL;
        // All three permissions are requested together, and one combined result arrives in
        // onRequestResult.
        startRequest(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG});
    }

    /**
     * Each flag is stored as the int 1 or 0 under its own key; only 1 reads as enabled.
     */
    private boolean isCallEnabled() {
        return pref.getInt("CallFlag", 0) == 1;
    }

    /**
     * Same order in every setter: persist first, update the icon, and send to the band only while
     * connected. A value changed while disconnected is resent the next time init runs.
     */
    private void setCallEnabled(boolean enabled) {
        pref.edit().putInt("CallFlag", enabled ? 1 : 0).apply();
        iv_CallSwitch.setImageResource(SwitchImageResID[enabled ? 1 : 0]);
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            GSH420Manager.getInstance(getApplicationContext()).sendCall(enabled);
        }
    }

    private void requestForSMSPermission() {
        permissionType = PERMISSION_SMS;
        startRequest(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS});
    }

    private boolean isSMSEnabled() {
        return pref.getInt("SMSFlag", 0) == 1;
    }

    private void setSMSEnabled(boolean enabled) {
        pref.edit().putInt("SMSFlag", enabled ? 1 : 0).apply();
        iv_MessageReminderSwitch.setImageResource(SwitchImageResID[enabled ? 1 : 0]);
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            GSH420Manager.getInstance(getApplicationContext()).sendSms(enabled);
        }
    }

    private boolean isHRDetectEnabled() {
        // Heart rate, like raise-wake, 24-hour and find-phone, defaults to enabled when its key is
        // absent.
        return pref.getInt("RateFlag", 1) == 1;
    }

    private void setHRDetectEnabled(boolean enabled) {
        pref.edit().putInt("RateFlag", enabled ? 1 : 0).apply();
        iv_HeartRateEnSwitch.setImageResource(SwitchImageResID[enabled ? 1 : 0]);
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            GSH420Manager.getInstance(getApplicationContext()).isOpenRate(enabled);
        }
    }

    private boolean isRaiseWakeEnabled() {
        return pref.getInt("RaiseWakeFlag", 1) == 1;
    }

    /**
     * Unlike the other setters, this one sends nothing to the band; the value goes out later
     * through setUserInfoAndDeviceInfo.
     */
    private void setRaiseWakeEnabled(boolean enabled) {
        pref.edit().putInt("RaiseWakeFlag", enabled ? 1 : 0).apply();
        iv_RaiseWakeSwitch.setImageResource(SwitchImageResID[enabled ? 1 : 0]);
    }

    private boolean isHour24Enabled() {
        return pref.getInt("HourSystemFlag", 1) == 1;
    }

    private void setHour24Enabled(boolean enabled) {
        pref.edit().putInt("HourSystemFlag", enabled ? 1 : 0).apply();
        iv_HourSystemSwitch.setImageResource(SwitchImageResID[enabled ? 1 : 0]);
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            GSH420Manager.getInstance(getApplicationContext()).setHourFormat(enabled);
        }
    }

    private boolean isNotDisturbEnabled() {
        return pref.getInt("DoNotDisturbFlag", 0) == 1;
    }

    private void setNotDisturbEnabled(boolean enabled) {
        pref.edit().putInt("DoNotDisturbFlag", enabled ? 1 : 0).apply();
        iv_DoNotDisturbSwitch.setImageResource(SwitchImageResID[enabled ? 1 : 0]);
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            GSH420Manager.getInstance(getApplicationContext()).setDisturb(enabled);
        }
    }

    private boolean isAppReminderEnabled() {
        return pref.getInt("AppReminderFlag", 0) == 1;
    }

    private void setAppReminderEnabled(boolean enabled) {
        pref.edit().putInt("AppReminderFlag", enabled ? 1 : 0).apply();
        iv_AppReminderSwitch.setImageResource(SwitchImageResID[enabled ? 1 : 0]);
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            GSH420Manager.getInstance(getApplicationContext()).setAppReminder(enabled);
        }
    }

    private boolean isFindPhoneEnabled() {
        return pref.getInt("FindPhoneFlag", 1) == 1;
    }

    private void setFindPhoneEnabled(boolean enabled) {
        pref.edit().putInt("FindPhoneFlag", enabled ? 1 : 0).apply();
        iv_FindPhoneSwitch.setImageResource(SwitchImageResID[enabled ? 1 : 0]);
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            GSH420Manager.getInstance(getApplicationContext()).setFindPhone(enabled);
        }
    }

    /**
     * Sends body data, screen time, step target, raise-wake state, the gender flag and age in one
     * call. It relies on onResume having set gender, which otherwise stays null.
     */
    private void setUserInfoAndDeviceInfo(int step) {
        if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
            boolean b = false;
            // Example: a stored gender of "0" becomes the field "1" in onResume, so b stays false
            // here.
            if (gender.equals("0")) {
                b = true;
            }
            // Screen time is parsed from the TextView, which init and the picker keep in step with
            // the stored "OnScreenTime" value.
            GSH420Manager.getInstance(getApplicationContext()).sendAgeAndLen(height, weight,
                    Integer.parseInt(tv_OnScreenTime.getText().toString()), step, isRaiseWakeEnabled(), b, age);
        }
    }
}
