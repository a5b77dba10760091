/*
 * Drives a temperature entry screen: the user either dials a value on a four-wheel picker and
 * saves it, or scans for a Bluetooth LE thermometer whose reading is saved automatically. Both
 * paths insert a row through TemperatureRecordDataSource, refresh the unuploaded count and the
 * picker, then either start UpdateTemperatureRecordService with the unuploaded rows or, offline,
 * show a saved message. The service's answer comes back through a broadcast receiver registered in
 * onCreate and unregistered in onDestroy. Bluetooth progress is kept in bleStatus and driven by
 * the device manager callback, which posts its UI work to the UI thread. onResume runs initialBle
 * before any scan can be started, and onStop tears the Bluetooth session down.
 */
package com.meldarix.temperature.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.meldarix.temperature.api.GshTemperatureBLEDeviceManager;
import com.meldarix.temperature.api.TemperatureData;
import com.meldarix.temperature.api.TemperatureDeviceCallback;
import com.meldarix.temperature.api.Type;
import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.BmpHelper;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.helper.NetworkHelper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.landaNix.picker.DateTimePicker;
import com.meldarix.temperature.landaNix.picker.TemperatureItemPicker;
import com.landaNix.picker.GLU_FourItemPicker.OnWheelScrollFinishListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 速量體溫首頁
 *
 */
public class TemperatureNewActivityV2 extends BaseActivity {
    private static final String TAG = "TemperatureNewActivity";
    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 0;
    /**
     * Bluetooth state: 0 idle, 1 scanning (set in startBleScan), 2 connected (set on connect);
     * goToBle tests only for 0, and onStop disconnects only on 2.
     */
    private int bleStatus = 0;
    private TextView textView_record_time;
    private EditText editText_memo;
    private TextView textView_unupload_record;
    private TemperatureRecordDataSource tempDs;
    private int mNotUploadCount = 0;
    /**
     * Count of the last handled device reading; -1 until the first arrives, so a repeated
     * notification with the same count is ignored.
     */
    private int bleValueCount = -1;
    /**
     * Date and time parts parsed from nowString and rebuilt into it by the time dialog.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    /**
     * Record time for the next save, laid out as year/month/day hour:minute:second; screens show
     * only the part before the second colon, dropping the seconds.
     */
    private String nowString;
    /**
     * Dialog for the search and receive phases; replaced on connect and dismissed on a reading, a
     * disconnect or onStop.
     */
    private ProgressDialog bTprogressDialog;
    private GshTemperatureBLEDeviceManager mBLEDeviceManage;
    private TemperatureItemPicker tempPick;
    private ImageView imageView_ble;
    /**
     * When the wheels stop, a value above MAX_VALUE or below MIN_VALUE is snapped back to that
     * bound while the location wheel is kept.
     */
    private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {
        @Override
        public void onScrollingFinished(float value) {
            Log.d(TAG, "onScrollingFinished value=" + value);
            // Location wheel index, carried over when the digit wheels are reset.
            int one = tempPick.getONEIdx();
            DecimalFormat df = new DecimalFormat("00.0");
            /** 控制溫度值 */
            if (value > MAX_VALUE) {
                String testString = df.format(MAX_VALUE);
                // Digits are read by position from the formatted bound: a bound formatted as
                // "42.0" gives ONE=4, TWO=2, DOT=0 (index 2 is the point); the tens wheel starts
                // at 3, so ONE-3 is its index, here 1.
                int ONE = Integer.valueOf((String) testString.subSequence(0, 1));
                int TWO = Integer.valueOf((String) testString.subSequence(1, 2));
                int DOT = Integer.valueOf((String) testString.subSequence(3, 4));
                tempPick.setItem(one, ONE - 3, TWO, DOT);
            } else if (value < MIN_VALUE) {
                String testString = df.format(MIN_VALUE);
                int ONE = Integer.valueOf((String) testString.subSequence(0, 1));
                int TWO = Integer.valueOf((String) testString.subSequence(1, 2));
                int DOT = Integer.valueOf((String) testString.subSequence(3, 4));
                tempPick.setItem(one, ONE - 3, TWO, DOT);
            }
        }
    };

    /**
     * Device manager callback; every view or dialog change it makes is posted through
     * runOnUiThread.
     */
    private TemperatureDeviceCallback mdeviceManagerCallback = new TemperatureDeviceCallback() {
        /**通知搜尋到BLE裝置*/
        public void onDiscoverDevice(BluetoothDevice Bluetoothdevice) {
            // Discovery is only logged here.
            Log.d(TAG, "onDiscoverDevice device Name=" + Bluetoothdevice.getName()
                    + " Address=" + Bluetoothdevice.getAddress());
        }

        /**通知BLE連線結果*/
        public void onConnectStatusChange(boolean connect, final boolean result) {
            Log.d(TAG, "onConnectStatusChange result=" + connect);
            // On connect, the search dialog is swapped for a cancelable receive dialog; cancelling
            // it disconnects and stops scanning.
            if (connect) {
                bleStatus = 2;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
                            bTprogressDialog.dismiss();
                        }
                        bTprogressDialog = ProgressDialog.show(TemperatureNewActivityV2.this,
                                getResources().getString(getStringId("tempsdk_receive_ble_data")),
                                getResources().getString(getStringId("tempsdk_processing")),
                                true, true);
                        bTprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            /** 按下取消鍵強制離開搜尋頁面並關閉藍芽 */
                            public void onCancel(DialogInterface dialog) {
                                mBLEDeviceManage.disconnectLeDevice(false);
                                cancelBle();
                            }
                        });
                    }
                });
            } else {
                // On disconnect, any showing dialog is closed and the state returns to idle.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
                            bTprogressDialog.dismiss();
                        }
                        cancelBle();
                    }
                });
            }
        }

        /**通知BLE測量溫度值*/
        public void onReceiveTemperatureMeasurementData(final TemperatureData tData) {
            Log.d(TAG, "value=" + tData.getTemperature() + " location=" + tData.getLocation()
                    + " count=" + tData.getCount() + " name="
                    + tData.getName() + " macAddress=" + tData.getMacAddress()
                    + " bleValueCount=" + bleValueCount);

            /* Skip a measurement already handled (same count) */
            if (bleValueCount == -1 || (bleValueCount != -1 && bleValueCount != tData.getCount())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored first so later notifications with this count are skipped.
                        bleValueCount = tData.getCount();
                        if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
                            bTprogressDialog.dismiss();
                        }

                        // One reading per session: the device is disconnected and scanning stopped
                        // before the value is used, which also sets bleStatus to 0 and clears the
                        // keep-screen-on flag.
                        mBLEDeviceManage.disconnectLeDevice(false);
                        cancelBle();
                        /** 顯示測試當下時間到體溫測量紀錄時間上 */
                        textView_record_time.setText(nowString.split(":")[0] + ":" + nowString.split(":")[1]);

                        // Device location code 9 maps to picker index 0 and code 2 to index 1; any
                        // other code keeps the location chosen on the picker.
                        int location = tempPick.getONEIdx();
                        if (tData.getLocation() == 9) {
                            location = 0;
                        } else if (tData.getLocation() == 2) {
                            location = 1;
                        }
                        // Locale.US fixes '.' as the decimal separator so saveToDB can parse the
                        // string back with Float.valueOf; 36.54 becomes "36.5".
                        DecimalFormat df = new DecimalFormat("00.0",
                                DecimalFormatSymbols.getInstance(Locale.US));
                        String btValueString = df.format(tData.getTemperature());
                        // The range check uses the raw reading, not the rounded string; an
                        // out-of-range reading is only reported and never saved.
                        if (tData.getTemperature() > MAX_VALUE
                                || tData.getTemperature() < MIN_VALUE) {
                            Toast.makeText(TemperatureNewActivityV2.this,
                                    RHelper.getStringId(
                                            TemperatureNewActivityV2.this,
                                            "tempsdk_value_incorrect"), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The record time is nowString, the last time set by updateLastRecord,
                            // initialView or the time dialog, not the moment the reading arrived.
                            saveToDB(tData, location, btValueString, nowString);
                            /* Update unupload count */
                            updateUnuploadCount();
                            // Reloads the picker from the newest record and resets nowString to
                            // the current time for the next entry.
                            updateLastRecord();

                            // Online, the unuploaded rows are sent to the service; offline, the
                            // row stays local and a saved message is shown.
                            if (NetworkHelper.haveInternet(TemperatureNewActivityV2.this,
                                    false)) {
                                callServiceUpdateTemperatureRecord();
                            } else {
                                getAlertMessageDialog(
                                        RHelper.getStringId(
                                                mContext,
                                                "tempsdk_save_success"),
                                        RHelper.getStringId(mContext,
                                                "tempsdk_submit")).show();
                            }
                        }
                    }
                });
            }
        }
    }; // end of callback

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context kept for the RHelper lookups in cancelBle, startBleScan and the
        // saved-message dialog.
        mContext = this.getApplicationContext();
        this.mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("temperature_sdk_new_layout");

        // register receiver for the upload service result
        IntentFilter intentFilter = new IntentFilter("UpdateTemperatureRecordServiceFromNew");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUpdateTemperatureRecordService, intentFilter);

        tempDs = new TemperatureRecordDataSource(this.getApplicationContext());

        // Views must be bound before updateLastRecord writes to them.
        findView();
        updateLastRecord();
    } // End of onCreate

    private void findView() {
        imageView_ble = (ImageView) findViewByName("imageView_ble");
        textView_unupload_record = (TextView) findViewByName("textView_unupload_record");
        textView_record_time = (TextView) findViewByName("textView_record_time");
        editText_memo = (EditText) findViewByName("editText_memo");
        tempPick = (TemperatureItemPicker) findViewByName("picker_temp");
        tempPick.addScrollFinishListener(onScrollFinish);
    }

    /**
     * Defaults for when no record exists: current time and picker indices 0,0,7,0, which goToSave
     * reads as 37.0 at location 0 because the tens wheel is offset by 3.
     */
    private void initialView() {
        nowString = getNow();
        textView_record_time.setText(nowString.split(":")[0] + ":" + nowString.split(":")[1]);
        tempPick.setItem(0, 0, 7, 0);
    }

    /**
     * Gets the shared manager, registers this activity's callback and limits scans to temperature
     * devices; runs from onResume and again after Bluetooth is enabled.
     */
    private void initialBle() {
        Log.d(TAG, "initialBle()");
        mBLEDeviceManage = GshTemperatureBLEDeviceManager.getInstance();
        if (mBLEDeviceManage != null) {
            mBLEDeviceManage.Initial(this, mdeviceManagerCallback);
            mBLEDeviceManage.addScanDeviceType(Type.TEMPERATURE);
        }
    }

    /**
     * A null list from the data source counts as zero; the count fills the formatted string
     * resource.
     */
    private void updateUnuploadCount() {
        /* Update unupload data count */
        ArrayList<TemperatureRecordDataEntity> temp = tempDs.getNotUploadTemperatureRecord();
        if (temp == null) {
            mNotUploadCount = 0;
        } else {
            mNotUploadCount = temp.size();
        }

        textView_unupload_record.setText(
                getResources().getString(getStringId("tempsdk_record_unupload_count"),
                        mNotUploadCount));
    }

    /**
     * Shows the current time as record time but loads the picker with the newest stored record's
     * location and value, so a new entry starts from the last reading; with no record it falls
     * back to initialView.
     */
    private void updateLastRecord() {
        TemperatureRecordDataEntity lastItem = tempDs.getLastTemperatureRecordByDate();
        if (lastItem != null) {
            Log.d(TAG, "showLastRecord time=" + lastItem.getRecordTime()
                    + " value=" + lastItem.getValue());
            nowString = getNow();
            textView_record_time.setText(nowString.split(":")[0] + ":" + nowString.split(":")[1]);

            int location = lastItem.getLocation();

            DecimalFormat df = new DecimalFormat("00.0");
            String btValueString = df.format(lastItem.getValue());
            // For a stored 36.5, "36.5" yields ONE=3, TWO=6, DOT=5, and the tens wheel gets index
            // 0.
            int ONE = Integer.valueOf((String) btValueString.subSequence(0, 1));
            int TWO = Integer.valueOf((String) btValueString.subSequence(1, 2));
            int DOT = Integer.valueOf((String) btValueString.subSequence(3, 4));

            tempPick.setItem(location, ONE - 3, TWO, DOT);
        } else {
            initialView();
            Log.d(TAG, "showLastRecord null");
        }
    }

    /** Call UpdateTemperatureRecordService */
    private void callServiceUpdateTemperatureRecord() {
        // Blocking dialog, closed by the receiver when the service reports back.
        progressDialog = ProgressDialog.show(TemperatureNewActivityV2.this, "",
                getResources().getString(
                        getStringId("tempsdk_processing")), true);

        // A fresh data source is used here; the list sent is whatever
        // getNotUploadTemperatureRecord returns, not only the row just saved.
        TemperatureRecordDataSource tempDs =
                new TemperatureRecordDataSource(this.getApplicationContext());
        ArrayList<TemperatureRecordDataEntity> temp = tempDs.getNotUploadTemperatureRecord();

        Intent intent_service = new Intent();
        intent_service.setClass(TemperatureNewActivityV2.this,
                UpdateTemperatureRecordService.class);
        // Tags the request with the action the receiver listens for; the credentials come from
        // static TemperatureStartup fields.
        intent_service.putExtra(FROM_ACTIVITY, "UpdateTemperatureRecordServiceFromNew");
        intent_service.putExtra(ID, TemperatureStartup.username);
        intent_service.putExtra(PASSWORD, TemperatureStartup.password);
        intent_service.putExtra(TEMPERATURE_ENTITY_LIST, temp);
        startService(intent_service);
    }

    /** BroadcastReceiver - UpdateTemperatureRecordServiceFromNew */
    BroadcastReceiver onUpdateTemperatureRecordService =
            new BroadcastReceiver() {
                // Any result other than "0" is shown as a failure; the unuploaded count is
                // refreshed in both cases.
                public void onReceive(Context context, Intent intent) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    // Expects a "result" string extra on the broadcast.
                    String result = intent.getExtras().getString("result");
                    if (result.equals("0")) {
                        Toast.makeText(
                                TemperatureNewActivityV2.this,
                                RHelper.getStringId(TemperatureNewActivityV2.this,
                                        "tempsdk_upload_success"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                TemperatureNewActivityV2.this,
                                RHelper.getStringId(TemperatureNewActivityV2.this,
                                        "tempsdk_upload_fail"), Toast.LENGTH_SHORT).show();
                    }

                    updateUnuploadCount();
                }
            };

    /**
     * Builds an automatic ("Y") row from a device reading; the value is parsed from the already
     * rounded string, so the stored number matches what was formatted.
     */
    private void saveToDB(TemperatureData tData, int location, String btValueString,
                          String nowString) {
        /* Information input to database */
        TemperatureRecordDataEntity entity = new TemperatureRecordDataEntity();
        entity.setRecordTime(nowString);
        entity.setMemo(editText_memo.getText().toString());
        entity.setAuto("Y");
        entity.setDeviceType(tData.getName());
        // Colons are stripped, so "AA:BB:CC" is stored as "AABBCC".
        entity.setMacAddress(tData.getMacAddress().replace(":", ""));
        // Server id -1 and update 1 match the values goToSave uses for a new local row.
        entity.setServerId(-1);
        entity.setUpdate(1);
        entity.setUnit(0);
        entity.setLocation(location);
        entity.setValue(Float.valueOf(btValueString));
        entity.setStatus("A");
        entity.setLastUpdate("");
        tempDs.insertTemperatureRecord(entity);
    }

    /** 取消WakeLock */
    private void releaseWakeLock() {
        // Clearing FLAG_KEEP_SCREEN_ON lets the screen turn off normally again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** 啟動WakeLock */
    private void startWakeLock() {
        // Keeps the screen on while a scan runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected final void backActivity() {
        Log.d(TAG, "backActivity()");
        Intent intent = new Intent();
        intent.setClass(this, mTemperatureStartup.getReturnClass());
        startActivity(intent);
        finish();
    }

    /** 停止搜尋 */
    private void cancelBle() {
        bleStatus = 0;
        imageView_ble.setImageResource(RHelper.getIdByName(mContext, "drawable",
                "tempsdk_off_bluetooth_icon"));
        mBLEDeviceManage.scanLeDevice(false);
        releaseWakeLock();
    }

    /**
     * Seeds the wheel picker from nowString: for a time part "08:05:30", splitting on ':' gives
     * hour 08 after the space, minute 05 and second 30.
     */
    protected void showDateTimeDialogWithWheel() {
        Log.d(TAG, "showDateTimeDialogWithWheel() nowString=" + nowString);

        final DateTimePicker dt = new DateTimePicker(
                TemperatureNewActivityV2.this, 365, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                TemperatureNewActivityV2.this);

        builder.setTitle(RHelper.getStringId(TemperatureNewActivityV2.this,
                "tempsdk_measure_time"));
        mYear = Integer.valueOf(nowString.split("/")[0]);
        mMonth = Integer.valueOf(nowString.split("/")[1]);
        mDay = Integer.valueOf(nowString.split("/")[2].split(" ")[0]);
        mHour = Integer.valueOf(nowString.split(":")[0].split(" ")[1]);
        mMinute = Integer.valueOf(nowString.split(":")[1]);
        mSecond = Integer.valueOf(nowString.split(":")[2]);
        // Parts are joined without zero padding here, so hour 8 and minute 5 become "8:5".
        dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":"
                + mMinute);
        builder.setView(dt);

        builder.setPositiveButton(
                RHelper.getStringId(TemperatureNewActivityV2.this,
                        "tempsdk_submit"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker has no seconds, so the seconds are taken from the current
                        // time.
                        String now = getNow();
                        mSecond = Integer.valueOf(now.split(":")[2]);
                        String dateTime = dt.getDateTime();
                        // The fixed offsets need getDateTime to return zero-padded "yyyy/MM/dd
                        // HH:mm".
                        mYear = Integer.valueOf(dateTime.substring(0, 4));
                        mMonth = Integer.valueOf(dateTime.substring(5, 7));
                        mDay = Integer.valueOf(dateTime.substring(8, 10));
                        mHour = Integer.valueOf(dateTime.substring(11, 13));
                        mMinute = Integer.valueOf(dateTime.substring(14, 16));
                        // Rebuilt zero-padded so later splitting and parsing see the same layout.
                        nowString = String.format("%04d", mYear) + "/" + String.format("%02d", mMonth)
                                + "/" + String.format("%02d", mDay) + " "
                                + String.format("%02d", mHour) + ":"
                                + String.format("%02d", mMinute) + ":"
                                + String.format("%02d", mSecond);
                        textView_record_time.setText(nowString.split(":")[0] + ":"
                                + nowString.split(":")[1]);
                        Log.d(TAG, "set nowString=" + nowString);
                    }
                }); // End of setPositiveButton

        builder.setNegativeButton(
                RHelper.getStringId(TemperatureNewActivityV2.this,
                        "tempsdk_cancel"),
                new DialogInterface.OnClickListener() {
                    // Cancel leaves nowString unchanged.
                    public void onClick(DialogInterface dialog, int which) {
                    } // End of onClick
                }); // End of setNegativeButton
        builder.show();
    }

    /** 開啟藍牙 */
    private void startBleScan() {
        // State is set before the dialog appears, so a cancel, which calls cancelBle, resets it.
        startWakeLock();
        bleStatus = 1;
        imageView_ble.setImageResource(RHelper.getIdByName(mContext, "drawable",
                "tempsdk_on_bluetooth_icon"));
        mBLEDeviceManage.scanLeDevice(true);
        // Cancelable search dialog; this instance is replaced once a connection arrives.
        bTprogressDialog = ProgressDialog.show(TemperatureNewActivityV2.this,
                getResources().getString(getStringId(
                        "tempsdk_search_ble_device")),
                getResources().getString(
                        getStringId("tempsdk_processing")), true, true);
        bTprogressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    /**  按下取消鍵強制離開搜尋頁面並關閉藍芽 */
                    public void onCancel(DialogInterface dialog) {
                        cancelBle();
                    }
                });
    }

    /**
     * Returns the dialog unshown; callers call show(), and the OK button only dismisses it.
     */
    private AlertDialog getAlertMessageDialog(int messageID, int okID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageID);
        builder.setPositiveButton(okID, null);
        return builder.create();
    }

    public void goToBle(View v) {
        // A tap toggles: when idle it scans if Bluetooth is supported and on, otherwise asks the
        // user to enable it; in any other state it stops scanning.
        if (bleStatus == 0) {
            // Check whether telephone had support BLE function
            // & BLE already open?
            if (mBLEDeviceManage.isSupportBluetooth()
                    && mBLEDeviceManage.isOpenBluetooth()) {
                startBleScan();
            } else {
                Intent intent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Scanning starts in onActivityResult only if the user accepts.
                startActivityForResult(intent, REQUEST_ENABLE_BT);
            }

        } else {
            cancelBle();
        }
    }

    public void onClickTime(View v) {
        showDateTimeDialogWithWheel();
    }

    public void onClickNumberMean(View v) {
        Intent intent = new Intent();
        intent.setClass(this, TemperatureNumberMeansActivity.class);
        startActivity(intent);
    }

    public void goToHistory(View v) {
        Intent intent = new Intent();
        intent.setClass(this, TemperatureListActivityV2.class);
        startActivity(intent);
        // History replaces this screen, while the number-meaning and chart screens open on top of
        // it.
        finish();
    }

    public void goToChart(View v) {
        Intent intent = new Intent();
        intent.setClass(this, TemperatureChartActivity.class);
        startActivity(intent);
    }

    public void goToShare(View v) {
        // Filename for Share
        String filename = "TemperatureResult.png";

        // Get relativeLayout_main view
        View content = getWindow().getDecorView()
                .findViewById(RHelper.getId(this, "relativeLayout_main"));
        if (content == null) {
            // Fall back to the root view
            content = getWindow().getDecorView().getRootView();
        }
        // Get bitmap from relativeLayout_main
        content.setDrawingCacheEnabled(true);
        // The cache bitmap is copied before caching is turned off, since disabling it discards the
        // cache.
        Bitmap bitmap = Bitmap.createBitmap(content.getDrawingCache());
        content.setDrawingCacheEnabled(false);

        Uri uri = null;
        // Save bitmap to external
        File file = BmpHelper.saveBmpToExternal(bitmap, filename);
        // Both the external file and the internal fallback are shared as a content Uri through the
        // FileProvider authority given to TemperatureStartup.start (a file Uri handed to another
        // app throws from API 24 on).
        if (file == null) {
            // No external storage: save bitmap to internal
            file = BmpHelper.saveBmpToInternal(this, bitmap, filename);

            try {
                // If the internal file lies outside the provider's configured paths, getUriForFile
                // throws and uri stays null.
                uri = FileProvider.getUriForFile(this,
                        TemperatureStartup.instant.fileProviderAuthority, file);
            } catch (IllegalArgumentException e) {
                Log.d("TAG", "The file can't be shared");
                e.printStackTrace();
            }
        } else {
            uri = FileProvider.getUriForFile(this,
                    TemperatureStartup.instant.fileProviderAuthority, file);
        }

        // Share to as global
        String message = getString(getStringId("tempsdk_share_from")) +
                getString(getStringId("tempsdk_app_name")) +
                getString(getStringId("tempsdk_add_record_title")) + "\n\n";

        final String APP_PACKAGE_URL = getString(getStringId("tempsdk_str_share_link"));

        // The message, link and possibly null uri go to the shared helper.
        NetworkHelper.shareCheckResult(this, message, APP_PACKAGE_URL, uri);
    }

    /**
     * Saves the picker value as a manual ("N") row using the location wheel, then follows the same
     * refresh and upload path as a device reading; no range check is done here, the scroll
     * listener clamps the wheels.
     */
    public void goToSave(View v) {
        Log.d(TAG, "nowString=" + nowString);

        /* Information input to database */
        TemperatureRecordDataEntity entity = new TemperatureRecordDataEntity();
        entity.setRecordTime(nowString);
        entity.setMemo(editText_memo.getText().toString());
        entity.setAuto("N");
        entity.setDeviceType("");
        entity.setMacAddress("");
        entity.setServerId(-1);
        entity.setUpdate(1);
        entity.setUnit(0);
        entity.setLocation(tempPick.getONEIdx());

        // The tens wheel index is offset by 3: indices 0, 6, 5 give "36.5" and 36.5f.
        float btValueFloat = Float.parseFloat(
                String.valueOf(tempPick.getTWOIdx() + 3)
                        + String.valueOf(tempPick.getTHREEIdx())
                        + "."
                        + String.valueOf(tempPick.getFOURIdx()));

        entity.setValue(btValueFloat);
        entity.setStatus("A");
        entity.setLastUpdate("");
        tempDs.insertTemperatureRecord(entity);

        /* Update unupload count */
        updateUnuploadCount();

        updateLastRecord();

        if (NetworkHelper.haveInternet(TemperatureNewActivityV2.this, false)) {
            callServiceUpdateTemperatureRecord();
        } else {
            getAlertMessageDialog(RHelper.getStringId(mContext,
                    "tempsdk_save_success"),
                    RHelper.getStringId(mContext,
                    "tempsdk_submit")).show();
        }
    }

    /**
     * Target screens are loaded by class name at runtime; if a class is absent the exception is
     * only printed and this screen stays open.
     */
    public void goToTabMe(View v) {
        try {
            Intent intent = new Intent();
            intent.setClass(TemperatureNewActivityV2.this, Class
                    .forName("tw.com.lanritro.me_main"));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, with NewOrEdit=true passed to the target.
     */
    public void goToTabMeasure(View v) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NewOrEdit", true);
            intent.putExtras(bundle);
            intent.setClass(TemperatureNewActivityV2.this, Class
                    .forName("tw.com.lanritro.wgt_add"));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void goToTabSport(View v) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NewOrEdit", true);
            intent.putExtras(bundle);
            intent.setClass(TemperatureNewActivityV2.this, Class
                    .forName("tw.com.lanritro.NewOrEditSportRecord"));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void goToTabMeal(View v) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NewOrEdit", true);
            intent.putExtras(bundle);
            intent.setClass(TemperatureNewActivityV2.this, Class
                    .forName("tw.com.lanritro.NewOrEditMealRecord"));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void goToTabMenu(View v) {
        try {
            Intent intent = new Intent();
            intent.setClass(TemperatureNewActivityV2.this, Class
                    .forName("tw.com.lanritro.MyMainPage"));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start scanning once the user has enabled Bluetooth
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQUEST_ENABLE_BT starts a scan, re-initialising the manager first
        // now that Bluetooth is on.
        Log.i(TAG, "get requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ENABLE_BT:
                    initialBle();
                    startBleScan();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Refreshes the count and picker each time the screen returns, and registers the callback
        // so scans can start.
        updateUnuploadCount();
        updateLastRecord();
        initialBle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        // Leaving the screen ends any Bluetooth session: dismiss, disconnect only when connected,
        // then reset to idle.
        if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
            bTprogressDialog.dismiss();
        }

        if (bleStatus == 2) {
            mBLEDeviceManage.disconnectLeDevice(false);
        }

        cancelBle();
        releaseWakeLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(onUpdateTemperatureRecordService);
        if (mBLEDeviceManage != null) {
            // Releases the callback registration made in initialBle.
            mBLEDeviceManage.unInitial(this);
        }
        releaseWakeLock();
    }
}
