package tw.com.lanritro;
import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.commom.BroadcastType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tw.com.meldarix.wghserieslibrary.entity.Pedometer_Object;

public class NewCalneZaRecord extends MainActivity implements ViewPager.OnPageChangeListener {

    private ProgressDialog BTprogressDialog;
    private TextView bleStatusTv;
    private boolean LeSupport =true;
    private LeDeviceListAdapter mLeDeviceListAdapter= null;
    private int bt_repeater;
    private final Handler bt_handler;
    private boolean bt_or_share;
    private final Handler pairCountHandler;
    private PowerManager.WakeLock wakeLock;
    private final Handler powerHandler;
    private ImageButton btnBtLink;
    private final Handler countHandler;
    private boolean bt_on;
    private boolean discover_device;
    private LsBleManagerA2 mLsBleManagerA2;
    private boolean isA2CalneZa;
    private BroadcastType mBroadcastType;
    private boolean isPairingProcess;
    private int measurementDataWaitCount;

    private LsDeviceInfo device_out = new LsDeviceInfo();
    private int measurement_data_cnt;
    private int typeMode;
    private final ReceiveDataCallback mReceiveDataCallback;
    private final SearchCallbackA2 mSearchCallback;
    private final Runnable pairCountRunnable;
    private final Runnable countRunnable;
    private final Runnable bt_runnable;

    /**
     * Turns a batch of pedometer samples into sleep records and saves each one with
     * saveSleepRecordToDB. Sleep status 1 opens a record, 2 continues it and 3 closes it. The
     * caller's list is sorted in place and then emptied. The method always returns true.
     */
    private boolean parserSleepData(List<Pedometer_Object> arrayList) {
        Pedometer_Object pedometer;

        pedometer = new Pedometer_Object();
        String smallTime = "";
        String largeTime = "";
        String time = "";
        long lightSleep = 0;
        long deepSleep = 0;
        long awakeSleep = 0;
        int size = arrayList.size();
        // Sorts oldest first so each gap is measured from the previous sample in the same record.
        Collections.sort(arrayList, new Comparator<Pedometer_Object>() {
            @Override
            public int compare(Pedometer_Object pedometer, Pedometer_Object pedometer2) {
                return (DateUtil.stringToDate(pedometer.getDate()).after(DateUtil.stringToDate(pedometer2.getDate()))) ? 1 : -1;
            }
        });
        JSONArray sleepDataArray = new JSONArray();
        // true while a sleep record is still open and not yet saved
        boolean b =false;

        for (int i =0;i<size;i++) {
            pedometer = arrayList.get(i);
            JSONObject jArray;

            Log.i("NewCalneZaRecord", "Pedometer Measurement Data Sort After: Date - "
                    + pedometer.getDate() + ", Walk Steps :"
                    + pedometer.getWalksteps() + ", Exercise Time :"
                    + pedometer.getExerciseTime() + ", Examount: "
                    + pedometer.getExamount() + ", ArrayList item :"+i);

            // Status 3 closes the record. This sample's gap is counted, the sample is appended,
            // and the record is saved.
            if (pedometer.getSleepStatus() == 3) {
                Log.i("NewCalneZaRecord", "Pedometer Measurement Data : Date - "
                        + pedometer.getDate() + " Sleep Status:"
                        + pedometer.getSleepStatus() + " Intensity Level:"
                        + pedometer.getIntensityLevel());
                long interval = 0;

                // The gap is measured from the last status 1 or 2 sample, so time is the anchor
                // for every sample in the record.
                interval = dateDiffMinutes(time, pedometer.getDate());
                // Gaps over 5 minutes are all deep sleep at intensity below 3. At intensity 3 or
                // 4, 5 minutes go to light sleep and the rest to deep. At 5 or more, 5 minutes go
                // to awake and the rest to deep. Example: a 20-minute gap at intensity 4 adds 15
                // to deep and 5 to light.
                if (interval > 5) {
                    if (pedometer.getIntensityLevel() < 3) {
                        deepSleep = deepSleep + interval;
                        Log.i("NewCalneZaRecord", "interval > 5 deep = deep + interval");
                    } else if (pedometer.getIntensityLevel() < 5) {
                        deepSleep = deepSleep + interval - 5;
                        lightSleep = lightSleep + 5;
                        Log.i("NewCalneZaRecord", "interval > 5 deep = deep + interval -5, light+5");
                    } else {
                        deepSleep = deepSleep + interval - 5;
                        awakeSleep = awakeSleep + 5;
                        Log.i("NewCalneZaRecord", "interval> 5 deep = deep + interval -5, awake+5");
                    }
                } else {
                    // For gaps of 5 minutes or less, the whole gap goes to one bucket, chosen only
                    // by intensity.
                    if (pedometer.getIntensityLevel() < 3) {
                        deepSleep = deepSleep + interval;
                        Log.i("NewCalneZaRecord", "interval < 5 deep = deep + interval");
                    } else if (pedometer.getIntensityLevel() < 5) {
                        lightSleep = lightSleep + interval;
                        Log.i("NewCalneZaRecord", "interval < 5 light = light + interval");
                    } else {
                        awakeSleep = awakeSleep + interval;
                        Log.i("NewCalneZaRecord", "interval < 5 awake = awake + interval");
                    }
                }
                jArray = new JSONObject();
                try {
                    jArray.put("sleepTime", pedometer.getDate());
                    jArray.put("sleepLevel", String.valueOf(pedometer.getIntensityLevel()));
                    sleepDataArray.put(jArray);
                } catch (JSONException err) {
                    err.printStackTrace();
                }
                largeTime = pedometer.getDate();
                Log.i("NewCalneZaRecord", "saveSleepRecordToDB startTime:" + smallTime + " endTime:" + largeTime + " light:" + lightSleep + " deep:" + deepSleep);
                // largeTime was just set and the JSON text is never empty, so in practice this
                // only checks whether a start time exists.
                if (smallTime.length() == 0 || largeTime.length() == 0 || sleepDataArray.toString().length() == 0) {
                    if (smallTime.length() == 0) {
                        try {
                            // With no open record, the start time falls back to the first entry
                            // still in sleepDataArray. That array and the running totals are not
                            // reset after a save, so they carry over from earlier samples.
                            smallTime = sleepDataArray.getJSONObject(0).getString("sleepTime");
                            saveSleepRecordToDB(smallTime, largeTime, lightSleep, deepSleep, awakeSleep, sleepDataArray.toString());
                            // Clearing both times marks the record as saved. The end-of-batch
                            // check below relies on this.
                            smallTime = "";
                            largeTime = "";
                            b = false;
                        } catch (JSONException err) {
                            err.printStackTrace();
                        }
                    }
                }else {
                    saveSleepRecordToDB(smallTime, largeTime, lightSleep, deepSleep, awakeSleep, sleepDataArray.toString());
                    smallTime = "";
                    largeTime = "";
                    b =false;
                }
            }else {
                Log.i("NewCalneZaRecord", "Pedometer Measurement Data : Date - "
                        + pedometer.getDate() + " Sleep Status:"
                        + pedometer.getSleepStatus() + " Intensity Level:"
                        + pedometer.getIntensityLevel());
                // Status 1 always starts a fresh record, even if one is already open. An open,
                // unsaved record is dropped here without being saved.
                if (pedometer.getSleepStatus() == 1) {
                    sleepDataArray = new JSONArray();
                    lightSleep = 0;
                    deepSleep = 0;
                    awakeSleep =0;
                    time = pedometer.getDate();
                    smallTime = time;
                    jArray = new JSONObject();
                    try {
                        jArray.put("sleepTime", pedometer.getDate());
                        jArray.put("sleepLevel", String.valueOf(pedometer.getIntensityLevel()));
                        sleepDataArray.put(jArray);
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                } else if (pedometer.getSleepStatus() == 2) {
                    // A status 2 sample with no open record starts one at its own time. Its first
                    // gap is then zero.
                    if(smallTime.length() == 0){
                        sleepDataArray = new JSONArray();
                        lightSleep = 0;
                        deepSleep = 0;
                        awakeSleep =0;
                        smallTime =  pedometer.getDate();
                        time = smallTime;
                    }
                    long interval = 0;

                    interval = dateDiffMinutes(time, pedometer.getDate());
                    if (interval > 5) {
                        if (pedometer.getIntensityLevel() < 3) {
                            deepSleep = deepSleep + interval;
                            Log.i("NewCalneZaRecord", "interval > 5 deep = deep + interval");
                        } else if (pedometer.getIntensityLevel() < 5) {
                            deepSleep = deepSleep + interval - 5;
                            lightSleep = lightSleep + 5;
                            Log.i("NewCalneZaRecord", "interval > 5 deep = deep + interval -5, light+5");
                        } else {
                            deepSleep = deepSleep + interval - 5;
                            awakeSleep = awakeSleep + 5;
                            Log.i("NewCalneZaRecord", "interval > 5 awake = awake + interval -5, awake+5");
                        }
                    } else {
                        if (pedometer.getIntensityLevel() < 3) {
                            deepSleep = deepSleep + interval;
                            Log.i("NewCalneZaRecord", "interval < 5 deep = deep + interval");
                        } else if (pedometer.getIntensityLevel() < 5) {
                            lightSleep = lightSleep + interval;
                            Log.i("NewCalneZaRecord", "interval < 5 light = light + interval");
                        } else {
                            awakeSleep = awakeSleep + interval;
                            Log.i("NewCalneZaRecord", "interval < 5 awake = awake + interval");
                        }
                    }
                    // Moves the anchor forward so the next gap covers only the time since this
                    // sample.
                    time = pedometer.getDate();
                    jArray = new JSONObject();

                    try {
                        jArray.put("sleepTime", pedometer.getDate());
                        jArray.put("sleepLevel", String.valueOf(pedometer.getIntensityLevel()));
                        sleepDataArray.put(jArray);
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }

                }
                // Set for any status other than 3, including statuses that are neither 1 nor 2.
                b = true;
            }
        }
        // Empties the caller's list, so the same samples are never parsed twice.
        arrayList.clear();
        // A record still open at the end of the batch is saved with its last appended sample as
        // the end time.
        if(b && largeTime.length() == 0){
            try {
                JSONObject objectLast = sleepDataArray.getJSONObject(sleepDataArray.length()-1);
                saveSleepRecordToDB(smallTime, objectLast.getString("sleepTime"), lightSleep, deepSleep, awakeSleep, sleepDataArray.toString());
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Stops an active link. The wake lock is released and the dialog and counter are reset on
     * every call. Device teardown and upload only run while bt_on is true.
     */
    private void cancelBTLink() {
        releaseWakeLock();
        Log.i("NewCalneZaRecord", "cancelBTLink bt_on="+bt_on);
        if (BTprogressDialog != null && BTprogressDialog.isShowing())
            BTprogressDialog.cancel();
        measurement_data_cnt =0;
        if (bt_on) {
            bt_on = false;

            bleStatusTv.setText("");
            btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
            // removeCallbacks drops every pending post of this runnable, including all four scan
            // timeouts queued in btLink.
            bt_handler.removeCallbacks(bt_runnable);
            pairCountHandler.removeCallbacks(pairCountRunnable);
            if (LeSupport && (mLsBleManager != null|| mLsBleManagerA2!=null)) {
                // A pairing scan started through the A2 manager must be cancelled before the
                // search is stopped.
                if(isPairingProcess)
                    mLsBleManagerA2.cancelPairingProcess();
                if(device_out!=null && device_out.getFirmwareVersion()!=null) {
                    // Devices with firmware A883, A856 or any version containing T0 skip teardown,
                    // upload and the processing dialog.
                    if (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856") && !device_out.getFirmwareVersion().contains("T0")) {
                        // The A2 manager is not used to stop A5 hardware. A5 devices are driven
                        // only through mLsBleManager.
                        if(!device_out.getHardwareVersion().equals("A5") && mLsBleManagerA2 !=null) {
                            mLsBleManagerA2.stopSearch();
                            mLsBleManagerA2.deleteMeasureDevice(device_out.getMacAddress());
                            mLsBleManagerA2.stopDataReceiveService();
                        }
                        if (mLsBleManager != null) {
                            mLsBleManager.stopSearch();
                            mLsBleManager.deleteMeasureDevice(device_out.getMacAddress());
                            mLsBleManager.stopDataReceiveService();
                        }
                        showProcessingDialog();
                        uploadData();
                    }
                }else {
                    if(mLsBleManagerA2 !=null) {
                        mLsBleManagerA2.stopSearch();
                    }
                }
                isPairingProcess=false;
            }
        }
    }

    /**
     * Puts the screen in A2 mode with typeMode 2 before asking for the listed permissions.
     */
    private void requestPermissionNoArgs() {
        isA2CalneZa =true;
        bt_or_share =true;
        typeMode= 2;
        startRequest(
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_SMS,
                });
    }



    /**
     * Toggles the link. If a link is active it is cancelled. Otherwise a wake lock is taken and
     * the device is searched for or connected.
     */
    public void btLink() {
        Log.d("NewCalneZaRecord", "btLink() bt_on="+bt_on);
        if(bt_on) {
            Log.d("bella 5062", "btLink()");
            cancelBTLink();
        }
        else {
            powerHandler.post(new Runnable() {

                public void run() {
                    // Releasing the old lock before replacing the reference keeps an earlier lock
                    // from staying held with nothing pointing at it.
                    if(wakeLock != null)
                        wakeLock.release();
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(268435462, "AccelOn");
                    // The timeout lets the lock release itself after 10 minutes even if
                    // cancelBTLink never runs.
                    wakeLock.acquire(10*60*1000L /*10 minutes*/);

                }

            });
            if (BTprogressDialog != null && BTprogressDialog.isShowing())
                BTprogressDialog.cancel();

            if(!needGps()) {
                // bt_on becomes true only when Bluetooth LE is supported and switched on. In every
                // other case the next tap tries again from the start.
                if(mLsBleManager.isSupportLowEnergy() && mLsBleManager.isOpenBluetooth()) {
                    Log.d("NewCalneZaRecord", "btLink() bt_on = true;");
                    Log.d("bella 5097", "btLink()");
                    bt_on = true;
                    discover_device = false;
                    bleStatusTv.setText("");

                    btnBtLink.setBackgroundResource(R.drawable.bt_button);
                    // No bound device yet, so a pairing broadcast scan starts.
                    if(mLeDeviceListAdapter.getCount()==0) {
                        Log.d("bella 5105", "btLink()");
                        showBTProgressDialog(getResources().getString(R.string.search)+"...\n"+getResources().getString(R.string.press_10_seconds), getResources().getString(R.string.strCancel));
                        mBroadcastType = BroadcastType.PAIR;
                        Log.i("NewCalneZaRecord", "only scan pair device");
                        bt_repeater = 0;
                        isPairingProcess =false;
                        mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
                        // The same runnable is posted four times, at about 8, 16, 24 and 32
                        // seconds. The extra 1 to 3 ms keeps the posts from sharing a timestamp.
                        bt_handler.postDelayed(bt_runnable, 8000);
                        bt_handler.postDelayed(bt_runnable, 8000*2+1);
                        bt_handler.postDelayed(bt_runnable, 8000*3+2);
                        bt_handler.postDelayed(bt_runnable, 8000*4+3);
                        measurementDataWaitCount =0;
                        pairCountHandler.postDelayed(pairCountRunnable, 1000);
                        Log.i("NewCalneZaRecord", "Start Scan BT (initial)");
                    } else if(device_out!=null && device_out.getHardwareVersion()!=null) {
                        // A5 hardware connects straight to the stored device without scanning.
                        if( device_out.getHardwareVersion().equals("A5") ) {
                            if (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856") && !device_out.getFirmwareVersion().contains("T0")) {
                                Log.d("bella 5139", "btLink()");
                                showBTProgressDialog(getResources().getString(R.string.search)+"...\n", getResources().getString(R.string.strCancel));
                                LsDeviceInfo deviceInfo = new LsDeviceInfo();
                                deviceInfo.setProtocolType("A5");
                                // The stored MAC is kept without separators. The manager is given
                                // it with colons inserted.
                                deviceInfo.setMacAddress(macAddressInsertColon(device_out.getMacAddress()));
                                deviceInfo.setBroadcastID(device_out.getBroadcastID());
                                deviceInfo.setDeviceName(device_out.getDeviceName());
                                deviceInfo.setDeviceId(device_out.getDeviceId());
                                deviceInfo.setDeviceSn(device_out.getDeviceSn());
                                deviceInfo.setFirmwareVersion(device_out.getFirmwareVersion());
                                deviceInfo.setHardwareVersion(device_out.getHardwareVersion());
                                deviceInfo.setManufactureName(device_out.getManufactureName());
                                deviceInfo.setModelNumber(device_out.getModelNumber());
                                deviceInfo.setSoftwareVersion(device_out.getSoftwareVersion());
                                deviceInfo.setSystemId(device_out.getSystemId());
                                deviceInfo.setDeviceType(device_out.getDeviceType());
                                deviceInfo.setPassword(device_out.getPassword());
                                Log.i("NewCalneZaRecord","addMeasureDevice:"+deviceInfo.getDeviceName()+", "+deviceInfo.getMacAddress()+", "+deviceInfo.getBroadcastID()+", "+deviceInfo.getDeviceId()+", "+deviceInfo.getDeviceSn()+", "+deviceInfo.getFirmwareVersion()+", "+deviceInfo.getHardwareVersion()+", "+deviceInfo.getManufactureName()+", "+deviceInfo.getModelNumber()+", "+deviceInfo.getSoftwareVersion()+", "+deviceInfo.getSystemId()+", "+deviceInfo.getDeviceType()+", "+deviceInfo.getPassword()+", "+deviceInfo.hashCode());
                                measurement_data_cnt =0;
                                measurementDataWaitCount=0;
                                List<LsDeviceInfo> mDevices = new ArrayList<LsDeviceInfo>();
                                mDevices.add(deviceInfo);
                                // Passes a one-element list, so this device is the only one given
                                // for measurement.
                                mLsBleManager.setMeasureDevice(mDevices);

                                String userHeight = dbHelper.getUserHeight(userinfo.getUserName());
                                String userWeight= dbHelper.getUserWeight(userinfo.getUserName());

                                com.calrovia.ble.bean.PedometerUserInfo userInfo = new com.calrovia.ble.bean.PedometerUserInfo();
                                // Height is stored in centimetres and sent in metres, with stride
                                // set to half the height. Example: "175" gives height 1.75 and
                                // stride 0.875. Float.parseFloat throws on a null or non-numeric
                                // height or weight, and nothing here catches it.
                                userInfo.setHeight(Float.parseFloat(userHeight)/100);
                                userInfo.setStride(Float.parseFloat(userHeight)/100*0.5f);
                                userInfo.setWeight(Float.parseFloat(userWeight));
                                userInfo.setWeightUnit("Kg");
                                userInfo.setLengthUnit(com.calrovia.ble.bean.constant.LengthUnit.KILOMETER);
                                userInfo.setHourSystem(com.calrovia.ble.bean.constant.HourSystem.HOUR_24);
                                // User info is set before the receive service starts, as the log
                                // line below records.
                                mLsBleManager.setPedometerUserInfo(userInfo);
                                Log.i("NewCalneZaRecord","setPedometerUserInfo before startDataReceiveService");
                                Log.d("NewCalneZaRecord", "startDataReceiveServiceNoScan result="+mLsBleManager.startDataReceiveService(mReceiveDataCallback));
                                // countRunnable is first run one second after the service starts.
                                countHandler.postDelayed(countRunnable, 1000);
                            }
                        } else {
                            Log.d("bella 5247", "btLink()");
                            showBTProgressDialog(getResources().getString(R.string.search)+"...\n"+getResources().getString(R.string.click_pedometer_button), getResources().getString(R.string.strCancel));
                            // Clears any earlier search and registration before this device is
                            // added again.
                            mLsBleManager.stopSearch();
                            mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
                            mLsBleManager.stopDataReceiveService();
                            mBroadcastType = BroadcastType.NORMAL;
                            Log.i("NewCalneZaRecord", "only scan normal device");
                            // This changes device_out itself, so the new name and A2 protocol stay
                            // on it for later calls.
                            device_out.setDeviceName("0405A0"+device_out.getBroadcastID());
                            device_out.setProtocolType("A2");
                            Log.i("NewCalneZaRecord","addMeasureDevice:"+device_out.getDeviceName()+", "+device_out.getMacAddress()+", "+device_out.getBroadcastID()+", "+device_out.getDeviceId()+", "+device_out.getDeviceSn()+", "+device_out.getFirmwareVersion()+", "+device_out.getHardwareVersion()+", "+device_out.getManufactureName()+", "+device_out.getModelNumber()+", "+device_out.getSoftwareVersion()+", "+device_out.getSystemId()+", "+device_out.getDeviceType()+", "+device_out.getPassword()+", "+device_out.hashCode());
                            LsDeviceInfo deviceInfo = new LsDeviceInfo();
                            deviceInfo.setBroadcastID(device_out.getBroadcastID());
                            deviceInfo.setDeviceId(device_out.getDeviceId());
                            deviceInfo.setDeviceName(device_out.getDeviceName());
                            deviceInfo.setDeviceSn(device_out.getDeviceSn());
                            deviceInfo.setDeviceType(device_out.getDeviceType());
                            deviceInfo.setFirmwareVersion(device_out.getFirmwareVersion());
                            deviceInfo.setHardwareVersion(device_out.getFirmwareVersion());
                            deviceInfo.setMacAddress(device_out.getMacAddress());
                            deviceInfo.setManufactureName(device_out.getManufactureName());
                            deviceInfo.setModelNumber(device_out.getModelNumber());
                            deviceInfo.setPassword(device_out.getPassword());
                            deviceInfo.setProtocolType(device_out.getProtocolType());
                            deviceInfo.setSoftwareVersion(device_out.getSoftwareVersion());
                            deviceInfo.setSystemId(device_out.getSystemId());
                            measurement_data_cnt =0;
                            measurementDataWaitCount=0;
                            mLsBleManager.addMeasureDevice(deviceInfo);

                            String userHeight = dbHelper.getUserHeight(userinfo.getUserName());
                            String userWeight= dbHelper.getUserWeight(userinfo.getUserName());

                            com.calrovia.ble.bean.PedometerUserInfo userInfo = new com.calrovia.ble.bean.PedometerUserInfo();
                            userInfo.setHeight(Float.parseFloat(userHeight)/100);
                            userInfo.setStride(Float.parseFloat(userHeight)/100*0.5f);
                            userInfo.setWeight(Float.parseFloat(userWeight));
                            userInfo.setWeightUnit("Kg");
                            userInfo.setLengthUnit(com.calrovia.ble.bean.constant.LengthUnit.KILOMETER);
                            userInfo.setHourSystem(com.calrovia.ble.bean.constant.HourSystem.HOUR_24);
                            mLsBleManager.setPedometerUserInfo(userInfo);
                            Log.i("NewCalneZaRecord","setPedometerUserInfo before startDataReceiveService");
                            Log.d("NewCalneZaRecord", "startDataReceiveServiceNoScan result="+mLsBleManager.startDataReceiveService(mReceiveDataCallback));

                            countHandler.postDelayed(countRunnable, 1000);
                        }

                    }
                } else if(mLsBleManager.isSupportLowEnergy() && !mLsBleManager.isOpenBluetooth()){
                    // LE is supported but Bluetooth is off, so the system is asked to turn it on,
                    // with request code 0. bt_on stays false.
                    Intent intentOpenBluetooth = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
                    startActivityForResult(intentOpenBluetooth, 0);
                }
            }

        }
    }

	/**
	 * Button handler. With no bound device it only shows a toast. Otherwise it starts the
	 * permission request in A2 mode.
	 */
	public void onCallBTLink(View v) {
        Log.d("NewCalneZaRecord", "onCallBTLink()");
        if (mLeDeviceListAdapter.getCount() == 0) {
            Toast.makeText(this, R.string.please_bind_device, Toast.LENGTH_SHORT).show();
        } else
            requestPermissionNoArgs();
    }
}
