/*
 * Records body-temperature readings on a single screen, either entered by hand on a four-wheel
 * picker or received from a Bluetooth LE thermometer, and stores each one as a local record before
 * trying to upload pending records. The Bluetooth path runs goToBle, then startBleScan, then the
 * device callback, which connects, receives a reading, disconnects and saves it through saveToDB.
 * The manual path is goToSave. Both paths then refresh the pending count and picker, and start
 * AddTemperatureRecordService, whose result comes back as a broadcast to
 * onAddTemperatureRecordService. The shared nowString holds the measurement time and is reset to
 * the current time whenever the last record is shown.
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
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.AddTemperatureRecordService;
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

public class TemperatureNewActivity extends BaseActivity {
    private static final String TAG = "TemperatureNewActivity";

    private EditText editText_memo;
    private TemperatureItemPicker tempPick;
    private TextView textView_unupload_record, textView_record_time;

    /**
     * Shows the search dialog during a scan and the receive dialog after connecting; every path
     * that ends a Bluetooth session dismisses it first.
     */
    private ProgressDialog bTprogressDialog;
    private static final int REQUEST_ENABLE_BT = 0;

    private GshTemperatureBLEDeviceManager mBLEDeviceManage;

    private ImageView imageView_ble;
    /**
     * Bluetooth session state: startBleScan sets 1, a successful connection sets 2, and cancelBle
     * resets it to 0. goToBle and onStop branch on it.
     */
    private int bleStatus = 0;
    private int mNotUploadCount = 0;
    /**
     * Count of the last reading handled from the device, or -1 before any reading. A later
     * callback that carries the same count is ignored.
     */
    private int bleValueCount = -1;
    private TemperatureRecordDataSource tempDs;
    private int mYear, mMonth, mDay, mHour, mMinute, mSecond;
    /**
     * Measurement time as "yyyy/MM/dd HH:mm:ss", the layout the dialog parser and the display
     * split depend on. The screen shows only the part before the second colon, so seconds are
     * dropped.
     */
    private String nowString;

    /**
     * Keeps the picker inside BaseActivity's MIN_VALUE..MAX_VALUE. When a scroll lands outside
     * that range, the picker snaps to the nearest bound and keeps its location wheel.
     */
    private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {

        @Override
        public void onScrollingFinished(float wheel) {
            Log.d(TAG, "onScrollingFinished value=" + wheel);
            int ONEIdx = tempPick.getONEIdx();

            // Digit positions are fixed: character 0 is tens, 1 is units, 3 is tenths. The tens
            // wheel index is the tens digit minus 3, so a bound of 37.5 would give setItem(idx, 0,
            // 7, 5).
            DecimalFormat format = new DecimalFormat("00.0");
            if (wheel > BaseActivity.MAX_VALUE) {
                String s = format.format(BaseActivity.MAX_VALUE);
                int two = Integer.valueOf((String) s.subSequence(0, 1));
                int three = Integer.valueOf((String) s.subSequence(1, 2));
                int four = Integer.valueOf((String) s.subSequence(3, 4));
                tempPick.setItem(ONEIdx, two - 3, three, four);
            }
            else if (wheel < BaseActivity.MIN_VALUE) {
                String s = format.format(BaseActivity.MIN_VALUE);
                int two = Integer.valueOf((String) s.subSequence(0, 1));
                int three = Integer.valueOf((String) s.subSequence(1, 2));
                int four = Integer.valueOf((String) s.subSequence(3, 4));
                tempPick.setItem(ONEIdx, two - 3, three, four);
            }
        }
    };

    /**
     * Device callbacks can arrive off the main thread, so every dialog and view change is posted
     * with runOnUiThread.
     */
    private TemperatureDeviceCallback mdeviceManagerCallback = new TemperatureDeviceCallback() {
        @Override
        public void onDiscoverDevice(BluetoothDevice device) {
            Log.d(TAG, "onDiscoverDevice device Name=" + device.getName() + " Address=" + device.getAddress());

        }

        @Override
        public void onConnectStatusChange(boolean result, boolean isLowPower) {
            Log.d(TAG, "onConnectStatusChange result=" + result);
            // On connect, the search dialog is swapped for a cancelable receive dialog. Cancelling
            // it disconnects the device and ends the session. A failed connection just ends the
            // session.
            if (result) {
                bleStatus = 2;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
                            bTprogressDialog.dismiss();
                        }
                        bTprogressDialog = ProgressDialog.show(TemperatureNewActivity.this, getResources().getString(getStringId("tempsdk_receive_ble_data")), getResources().getString(getStringId("tempsdk_processing")), true, true);
                        bTprogressDialog
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mBLEDeviceManage.disconnectLeDevice(false);
                                    cancelBle();
                                }
                            });
                    }
                });
            }
            else {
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

        @Override
        public void onReceiveTemperatureMeasurementData(final TemperatureData tData) {
            Log.d(TAG, "value=" + tData.getTemperature() + " location=" + tData.getLocation() + " count=" + tData.getCount() + " name=" + tData.getName() + " macAddress=" + tData.getMacAddress() + " bleValueCount=" + bleValueCount);
            
            // Same as checking that the stored count differs from the reading's count, since -1
            // also differs. bleValueCount is only updated inside the posted runnable.
            if (bleValueCount == -1 || (bleValueCount != -1 && bleValueCount != tData.getCount())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bleValueCount = tData.getCount();
                        if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
                            bTprogressDialog.dismiss();
                        }
                        // The session ends after one accepted reading. The time label is refreshed
                        // even when the value is rejected below.
                        mBLEDeviceManage.disconnectLeDevice(false);
                        cancelBle();
                        textView_record_time.setText(nowString.split(":")[0] + ":" + nowString.split(":")[1]);

                        int ONEIdx = tempPick.getONEIdx();
                        // Reported location 9 selects picker location 0 and 2 selects 1. Any other
                        // value keeps the location currently on the picker.
                        if (tData.getLocation() == 9)
                            ONEIdx = 0;
                        else if (tData.getLocation() == 2)
                            ONEIdx = 1;

                        // US symbols ensure a dot decimal separator, so the Float.valueOf in
                        // saveToDB can parse the string. For example, 36.84 becomes "36.8".
                        DecimalFormat format = new DecimalFormat("00.0", DecimalFormatSymbols.getInstance(Locale.US));
                        String value = format.format(tData.getTemperature());

                        // Out-of-range readings are only reported with a toast. Nothing is stored
                        // or uploaded.
                        if (tData.getTemperature() > BaseActivity.MAX_VALUE || tData.getTemperature() < BaseActivity.MIN_VALUE) {
                            Toast.makeText(TemperatureNewActivity.this, RHelper.getStringId(TemperatureNewActivity.this, "tempsdk_value_incorrect"), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            saveToDB(tData, ONEIdx, value, nowString);
                            updateUnuploadCount();
                            updateLastRecord();
                            callServiceAddTemperatureRecord();
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before findView looks up views by name. The Bluetooth manager is
        // not created here but in onResume.
        setContentView("temperature_sdk_new_layout");

        // This action string is also passed to the service as FROM_ACTIVITY, so the service's
        // result broadcast reaches onAddTemperatureRecordService. The receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("AddTemperaturehRecordServiceFromNew");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddTemperatureRecordService, filter);

        tempDs = new TemperatureRecordDataSource(getApplicationContext());

        findView();
        updateLastRecord();
        // Tries at startup to upload records left over from earlier sessions.
        callServiceAddTemperatureRecord();
    }

    private void findView() {
        imageView_ble = (ImageView)findViewByName("imageView_ble");
        textView_unupload_record = (TextView)findViewByName("textView_unupload_record");
        textView_record_time = (TextView)findViewByName("textView_record_time");
        editText_memo = (EditText)findViewByName("editText_memo");

        tempPick = (TemperatureItemPicker)findViewByName("picker_temp");
        // Wires the range clamp to the picker, so manual scrolling cannot settle outside the
        // allowed values.
        tempPick.addScrollFinishListener(onScrollFinish);
    }

    /**
     * Default used when no record exists: it stamps the current time and sets the picker to
     * location 0, with wheels 0, 7, 0. Through goToSave's formula that reads as 37.0.
     */
    private void initialView() {
        nowString = getNow();
        textView_record_time.setText(nowString.split(":")[0] + ":" + nowString.split(":")[1]);

        tempPick.setItem(0, 0, 7, 0);
    }

    /**
     * Must run before goToBle, cancelBle or startBleScan, because they call mBLEDeviceManage
     * without a null check. It runs on every resume and again after Bluetooth is enabled.
     */
    private void initialBle() {
        Log.d(TAG, "initialBle()");
        mBLEDeviceManage = GshTemperatureBLEDeviceManager.getInstance();
        if (mBLEDeviceManage != null) {
            mBLEDeviceManage.Initial(this, mdeviceManagerCallback);
            mBLEDeviceManage.addScanDeviceType(Type.TEMPERATURE);
        }
    }

    private void updateUnuploadCount() {
        ArrayList<TemperatureRecordDataEntity> records = tempDs.getNotUploadTemperatureRecord();
        // A null result from the data source is treated as zero pending records.
        if (records == null)
            mNotUploadCount = 0;
        else
            mNotUploadCount = records.size();
        textView_unupload_record.setText(getResources().getString(getStringId("tempsdk_record_unupload_count"), mNotUploadCount));

    }

    /**
     * Resets the measurement time to now and puts the picker on the newest stored record's
     * location and value, so the next manual save starts from the last reading.
     */
    private void updateLastRecord() {
        TemperatureRecordDataEntity record = tempDs.getLastTemperatureRecordByDate();
        if (record != null) {
            Log.d(TAG, "showLastRecord time=" + record.getRecordTime() + " value=" + record.getValue());
            nowString = getNow();
            textView_record_time.setText(nowString.split(":")[0] + ":" + nowString.split(":")[1]);

            int Location = record.getLocation();

            DecimalFormat format = new DecimalFormat("00.0");
            String s = format.format(record.getValue());

            // Same fixed digit positions as the scroll clamp. A stored 38.2 formats as "38.2" and
            // sets wheels 0, 8, 2 after the minus-3 offset.
            int value1 = Integer.valueOf((String) s.subSequence(0, 1));
            int value2 = Integer.valueOf((String) s.subSequence(1, 2));
            int value3 = Integer.valueOf((String) s.subSequence(3, 4));
            tempPick.setItem(Location, value1 - 3, value2, value3);
        }
        else {
            initialView();
            Log.d(TAG, "showLastRecord null");
        }
    }

    /**
     * Only starts the upload service when at least one record is pending. The inherited
     * progressDialog shown here is closed by the broadcast receiver.
     */
    private void callServiceAddTemperatureRecord() {
        if (!Helper.network.haveInternet(this, false)) {
            Toast.makeText(this, RHelper.getStringId(this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
        }
        else {

            TemperatureRecordDataSource ds = new TemperatureRecordDataSource(getApplicationContext());
            ArrayList<TemperatureRecordDataEntity> records = ds.getNotUploadTemperatureRecord();
            if (records.size() > 0) {
                progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);
                Intent intent = new Intent();
                intent.setClass(this, AddTemperatureRecordService.class);
                intent.putExtra(FROM_ACTIVITY, "AddTemperaturehRecordServiceFromNew");
                intent.putExtra(ID, TemperatureStartup.username);
                intent.putExtra(PASSWORD, TemperatureStartup.password);
                startService(intent);
            }
        }
    }
    
    /**
     * mEatType is used as the record's location index. Readings are stored with unit 0, server id
     * -1 and update flag 1, the same markers goToSave uses for pending records. The MAC address is
     * stored without colons.
     */
    private void saveToDB(TemperatureData tData, int mEatType, String Temperature, String nowString) {
        TemperatureRecordDataEntity record = new TemperatureRecordDataEntity();
        //Add Date Time to Record
        record.setRecordTime(nowString);
        record.setMemo("");
        record.setAuto("Y");
        record.setDeviceType(tData.getName());
        record.setMacAddress(tData.getMacAddress().replace(":", ""));
        record.setServerId(-1);
        record.setUpdate(1);
        int unitIdx = 0;
        record.setUnit(unitIdx);
        
        record.setLocation(mEatType);

        record.setValue(Float.valueOf(Temperature));

        tempDs.insertTemperatureRecord(record);
    }

    /**
     * These helpers toggle FLAG_KEEP_SCREEN_ON on the window, so the screen stays on only while a
     * scan or connection is in progress.
     */
    private void releaseWakeLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void startWakeLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected final void backActivity() {
        Log.d(TAG, "backActivity()");
        Intent intent = new Intent();
        // Goes to whatever class the startup object names as the return target, then finishes so
        // this screen leaves the back stack.
        intent.setClass(this, mTemperatureStartup.getReturnClass());
        startActivity(intent);
        this.finish();
    }

    /**
     * Common end point for every Bluetooth session, whether cancelled, failed, completed or
     * stopped. It resets the state, switches the icon to off, stops scanning and lets the screen
     * sleep.
     */
    private void cancelBle() {
        bleStatus = 0;
        imageView_ble.setImageResource(RHelper.getIdByName(mContext, "drawable", "tempsdk_off_bluetooth_icon"));
        mBLEDeviceManage.scanLeDevice(false);
        releaseWakeLock();
    }

    protected void showDateTimeDialogWithWheel() {
        Log.d(TAG, "showDateTimeDialogWithWheel() nowString=" + nowString);
        final DateTimePicker dt = new DateTimePicker(this, 365, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(RHelper.getStringId(this, "tempsdk_measure_time"));
        // These splits assume nowString is "yyyy/MM/dd HH:mm:ss". Splitting on ":" and then on " "
        // isolates the hour from the date.
        mYear = Integer.valueOf(nowString.split("/")[0]);
        mMonth = Integer.valueOf(nowString.split("/")[1]);
        mDay = Integer.valueOf(nowString.split("/")[2].split(" ")[0]);
        mHour = Integer.valueOf(nowString.split(":")[0].split(" ")[1]);
        mMinute = Integer.valueOf(nowString.split(":")[1]);
        mSecond = Integer.valueOf(nowString.split(":")[2]);
        // The picker is seeded without zero padding; seconds are not passed because the picker has
        // no seconds wheel.
        dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":" + mMinute);
        builder.setView(dt);
        builder.setPositiveButton(RHelper.getStringId(this, "tempsdk_submit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String now = getNow();
                // Seconds come from the current clock because the picker has none. The substrings
                // assume getDateTime returns "yyyy/MM/dd HH:mm" with fixed two-digit fields.
                mSecond = Integer.valueOf(now.split(":")[2]);
                String time = dt.getDateTime();
                mYear = Integer.valueOf(time.substring(0, 4));
                mMonth = Integer.valueOf(time.substring(5, 7));
                mDay = Integer.valueOf(time.substring(8, 10));
                mHour = Integer.valueOf(time.substring(11, 13));
                mMinute = Integer.valueOf(time.substring(14, 16));

                // Rebuilds nowString with zero padding so later splits and substring reads keep
                // working.
                nowString = String.format("%04d", mYear) + "/" + String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + " " + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":" + String.format("%02d", mSecond);
                textView_record_time.setText(nowString.split(":")[0] + ":" + nowString.split(":")[1]);

                Log.d(TAG, "set nowString=" + nowString);
            }
        });

        // Cancel leaves nowString and the time label unchanged.
        builder.setNegativeButton(RHelper.getStringId(this, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Enters state 1 and shows a cancelable search dialog. The connection callback replaces that
     * dialog once a device connects.
     */
    private void startBleScan() {
        startWakeLock();
        bleStatus = 1;
        imageView_ble.setImageResource(RHelper.getIdByName(mContext, "drawable", "tempsdk_on_bluetooth_icon"));
        mBLEDeviceManage.scanLeDevice(true);
        bTprogressDialog = ProgressDialog.show(this, getResources().getString(getStringId("tempsdk_search_ble_device")), getResources().getString(getStringId("tempsdk_processing")), true, true);
        bTprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelBle();
            }
        });
    }

    /**
     * The Bluetooth button toggles. When idle it scans if Bluetooth is supported and on; otherwise
     * it asks the user to enable it, and the scan starts in onActivityResult. When not idle it
     * ends the session.
     */
    public void goToBle(View view) {
        if (bleStatus == 0) {
            if (mBLEDeviceManage.isSupportBluetooth() && mBLEDeviceManage.isOpenBluetooth()) {
                startBleScan();
            }
            else {
                // A request dialog will appear
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        else {
            cancelBle();
        }

    }

    public void onClickTime(View view) {
        showDateTimeDialogWithWheel();
    }

    public void onClickNumberMean(View view) {
        Intent intent = new Intent();
        intent.setClass(this, TemperatureNumberMeansActivity.class);
        startActivity(intent);

    }

    public void goToHistory(View view) {
        Intent intent = new Intent();
        intent.setClass(this, TemperatureListActivity.class);
        startActivity(intent);

    }

    public void goToChart(View view) {
        Intent intent = new Intent();
        intent.setClass(this, TemperatureChartActivity.class);
        startActivity(intent);
    }

    public void goToShare(View view) {
        // Falls back to the whole window when the main layout is not found by name. The drawing
        // cache is enabled only long enough to build the bitmap.
        View localView = getWindow().getDecorView().findViewById(RHelper.getId(this, "relativeLayout_main"));
        if (localView == null)
        {
            localView = getWindow().getDecorView().getRootView();
        }
        localView.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(localView.getDrawingCache());
        localView.setDrawingCacheEnabled(false);

        Uri outputFileUri = null;

        // Both the external and the internal file are shared as a FileProvider content Uri (a file
        // Uri handed to another app throws from API 24 on), and the authority must match the
        // provider declared for the app. If the internal one fails, the Uri stays null and sharing
        // still proceeds.
        File file = Helper.bmp.saveBmpToExternal(bmp, "TemperatureResult.png");
        // External storage is tried first and internal storage second. A null Uri is still passed
        // to shareCheckResult.
        if (file == null) {
            file = Helper.bmp.saveBmpToInternal(this, bmp, "TemperatureResult.png");
            try {
                outputFileUri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", file);
            }
            catch (IllegalArgumentException e) {
                Log.d("TAG", "The file can't be shared");
                e.printStackTrace();
            }

        }
        else {
            outputFileUri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", file);
        }

        String msg = getString(getStringId("tempsdk_share_from")) + getString(getStringId("tempsdk_app_name")) + getString(getStringId("tempsdk_add_record_title")) + "\n\n";
        String title = getString(getStringId("tempsdk_str_share_link"));
        Helper.network.shareCheckResult(this, msg, title, outputFileUri);
    }

    public void goToSave(View view) {
        Log.d(TAG, "nowString=" + nowString);
        TemperatureRecordDataEntity record = new TemperatureRecordDataEntity();
        record.setRecordTime(nowString);
        record.setMemo(editText_memo.getText().toString());
        record.setAuto("N");
        record.setDeviceType("");
        record.setMacAddress("");
        record.setServerId(-1);
        record.setUpdate(1);
        int unitIdx = 0;
        record.setUnit(unitIdx);

        record.setLocation(tempPick.getONEIdx());

        // Rebuilds the value from the wheel indexes, with the tens wheel offset by 3. Indexes 0,
        // 7, 5 give "37.5" and so 37.5.
        record.setValue(Float.parseFloat(String.valueOf(tempPick.getTWOIdx() + 3) + String.valueOf(tempPick.getTHREEIdx()) + "." + String.valueOf(tempPick.getFOURIdx())));

        // Manual records carry the memo text, auto flag "N" and no device data. Afterwards the
        // picker and time are reset to the newest record and an upload is attempted.
        tempDs.insertTemperatureRecord(record);
        
        updateUnuploadCount();
        updateLastRecord();
        callServiceAddTemperatureRecord();
    }

    public void goToTabMe(View v) {
        Intent i = new Intent();
        try {
            // The tab targets are looked up by class name at run time. If a class is absent, the
            // exception is only printed and this activity stays open; otherwise it finishes after
            // starting the target.
            i.setClass(this, Class.forName("tw.com.lanritro.me_main"));
            startActivity(i);
            this.finish();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void goToTabMeasure(View v) {
        Intent i = new Intent();
        try {
            Bundle bl = new Bundle();
            // Each add-record tab target gets NewOrEdit set to true.
            bl.putBoolean("NewOrEdit", true);
            i.putExtras(bl);
            i.setClass(this, Class.forName("tw.com.lanritro.wgt_add"));
            this.startActivity(i);
            this.finish();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void goToTabSport(View v) {
        Intent i = new Intent();
        try {
            Bundle bl = new Bundle();
            bl.putBoolean("NewOrEdit", true);
            i.putExtras(bl);
            i.setClass(this, Class.forName("tw.com.lanritro.NewOrEditSportRecord"));
            this.startActivity(i);
            this.finish();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void goToTabMeal(View v) {
        Intent i = new Intent();
        try {
            Bundle bl = new Bundle();
            bl.putBoolean("NewOrEdit", true);
            i.putExtras(bl);
            i.setClass(this, Class.forName("tw.com.lanritro.NewOrEditMealRecord"));
            this.startActivity(i);
            this.finish();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void goToTabMenu(View v) {
        Intent i = new Intent();
        try {
            i.setClass(this, Class.forName("tw.com.lanritro.MyMainPage"));
            startActivity(i);
            this.finish();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "get requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth-enable request is handled. initialBle runs again before the scan so
        // the manager is ready. A refused request does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_ENABLE_BT:

                initialBle();
                startBleScan();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        
        // Refreshes pending count, last record and Bluetooth manager each time the screen returns.
        // This also resets nowString to the current time.
        updateUnuploadCount();
        updateLastRecord();
        initialBle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
            bTprogressDialog.dismiss();
        }
        // Only a connected session (state 2) needs a disconnect. cancelBle then stops any scan
        // whatever the state, so leaving the screen always ends Bluetooth activity.
        if (bleStatus == 2)
            mBLEDeviceManage.disconnectLeDevice(false);
        cancelBle();
        releaseWakeLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        unregisterReceiver(onAddTemperatureRecordService);

        // Releases the manager set up in initialBle. The null check covers the case where it was
        // never created.
        if (mBLEDeviceManage != null)
            mBLEDeviceManage.unInitial(this);

        releaseWakeLock();
    }

    BroadcastReceiver onAddTemperatureRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the upload dialog opened by callServiceAddTemperatureRecord. A result of "0"
            // counts as success and any other value as failure. The pending count is refreshed
            // either way.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();
            if (intent.getExtras().getString("result").equals("0")) {
                Toast.makeText(TemperatureNewActivity.this, RHelper.getStringId(TemperatureNewActivity.this, "tempsdk_upload_success"), Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(TemperatureNewActivity.this, RHelper.getStringId(TemperatureNewActivity.this, "tempsdk_upload_fail"), Toast.LENGTH_SHORT).show();

            updateUnuploadCount();
        }
    };
}
