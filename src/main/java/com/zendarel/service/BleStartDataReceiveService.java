/*
 * Runs a background Android service that connects to one BLE band whose address and type arrive as
 * start-intent extras, and stores the data the band uploads. Each start either re-broadcasts that
 * the band is already connected, or registers a device descriptor with the BLE manager and starts
 * its data-receive service with mReceiveDataCallback. When the band reports a connection, the
 * logged-in user's height, weight and age are pushed to it, and step records are saved only after
 * that push succeeds. Every received packet restarts a one-second countdown that signals the end
 * of the sync. Step, heart-rate and sleep packets from the last 90 days go to temporary database
 * tables, and today's latest values are broadcast to the UI.
 */
package com.zendarel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerTargetState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import tw.com.lanritro.NewCalneZaRecord;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class BleStartDataReceiveService extends Service {
    private static final String TAG = "BleStartDataReceiveService";

    /**
     * The same ID is used for startForeground and the cancel call that follows it.
     */
    private static final int NOTIFICATION_ID = 10;
    private UserInfo userinfo;
    private DatabaseHelper dbHelper;

    /**
     * The handler binds to the looper of the thread that builds the service, so countRunnable's
     * ticks run there.
     */
    private final Handler countHandler = new Handler();
    /**
     * Counts one-second ticks since the last packet; each packet resets it to zero.
     */
    private int measurementDataWaitCount = 0;
    /**
     * Static and overwritten with a random 5–14 on every packet; it is the number of idle ticks
     * allowed before the sync counts as finished.
     */
    private static int PEDO_SYNC_TIMEOUT = 5;
    /**
     * Only the success listener in setUserInfo sets this, and nothing in this class sets it back
     * to false; it gates saving step records.
     */
    private boolean isUpdateUserInfoSuccess = false;
    /**
     * These are kept as fields so the asynchronous update listener can log the values that were
     * sent.
     */
    private String strHeight, strWeight, strAge;
    private LsBleManager mLsBleManager;
    /**
     * The address from the latest start intent, which may lack colons; setUserInfo and onDestroy
     * read it.
     */
    private String macAddress;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Service", "BleStartDataReceiveService: onBind()");
        // Binding is not supported, so callers talk to this service only through startService and
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The login user is read once per service instance, so a later login is not seen until the
        // service is recreated.
        dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();
        userinfo = dbHelper.getLoginUserInfo();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart of the sticky service, and there is no address
        // to connect to; this returns before the BLE setup and the foreground notification.
        if (intent == null) return START_STICKY_COMPATIBILITY;
        mLsBleManager = LsBleManager.getInstance();
        if (mLsBleManager != null) {
            Log.d("Service", "BleStartDataReceiveService: onStartCommand() mLsBleManager status = " + mLsBleManager.getLsBleManagerStatus());
            // The manager is a shared instance, so it is initialised only the first time and
            // reused on later starts.
            if (mLsBleManager.hasInitialized() == false) {
                mLsBleManager.initialize(getApplicationContext());
                Log.d("Service", "BleStartDataReceiveService: onStartCommand() mLsBleManager initialize");
            }

            macAddress = intent.getStringExtra("MacAddress");
            String hwVersion = intent.getStringExtra("FirmwareVersion");
            // The "Type" extra is used both as the protocol type and as the hardware version
            // below.
            String protocolType = intent.getStringExtra("Type");

            // When the band is already connected, no second receive service is started; the two
            // broadcasts only let listeners refresh their state.
            DeviceConnectState dcs = mLsBleManager.checkDeviceConnectState(macAddress);
            Log.d("Service", "BleStartDataReceiveService: DeviceConnectState = " + dcs);
            if (dcs.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                // The same event goes out under two action names so that receivers registered for
                // either one are notified.
                Intent intent_band1 = new Intent();
                intent_band1.setAction(NewCalneZaRecord.BleDeviceConnectStateChange);
                intent_band1.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intent_band1);

                Intent intent_band = new Intent();
                intent_band.setAction("BLE_DEVICE_CONNECT_STATE_CHANGE");
                intent_band.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(intent_band);
            } else {
                // The broadcast ID and device ID keep the raw address, while the MAC field gets
                // the colon-separated form; the remaining fields are fixed values.
                LsDeviceInfo device = new LsDeviceInfo();
                device.setProtocolType(protocolType);
                device.setMacAddress(macAddressInsertColon(macAddress));
                device.setBroadcastID(macAddress);
                device.setDeviceName("GSH_HR");
                device.setDeviceId(macAddress);
                device.setDeviceSn("");
                device.setFirmwareVersion(hwVersion);
                device.setHardwareVersion(protocolType);
                device.setManufactureName("GSH");
                device.setModelNumber("LSB405");
                device.setSoftwareVersion("B0");
                device.setSystemId("");
                device.setDeviceType("04");
                device.setPassword("");

                List<LsDeviceInfo> mDeviceList = new ArrayList<>();
                mDeviceList.add(device);
                // The device list must be set before the receive service starts, and the service
                // then reports through mReceiveDataCallback.
                mLsBleManager.setMeasureDevice(mDeviceList);
                boolean isStartDRS = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
                Log.d("Service", "BleStartDataReceiveService: startDataReceiveService " + macAddress + " " + isStartDRS);
            }
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26 and later require a channel for the notification, and IMPORTANCE_NONE keeps it
        // silent.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("calneZaReceiver",
                    this.getResources().getString(R.string.smart_band_notification_name),
                    NotificationManager.IMPORTANCE_NONE);

            Notification.Builder nb = new Notification.Builder(this.getApplicationContext(), "calneZaReceiver");
            if(mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);

                // Promoting the service to the foreground raises its priority while the sync runs;
                // the same ID is then cancelled.
                startForeground(NOTIFICATION_ID, nb.build());
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
        }

        // This asks the system to recreate the service after it is killed; such a restart may
        // deliver a null intent, which is handled at the top.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Service", "BleStartDataReceiveService: onDestroy() " + macAddress);
        // Removing pending ticks stops the countdown from broadcasting after the service is gone.
        countHandler.removeCallbacks(countRunnable);
        stopForeground(true);
        stopSelf();
    }

    private final ReceiveDataCallback mReceiveDataCallback = new ReceiveDataCallback() {
        @Override
        public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
            Log.d("Service", "BleStartDataReceiveService: onDeviceConnectStateChange " + broadcastId + " " + state);
            Intent intent = new Intent();
            intent.setAction(NewCalneZaRecord.BleDeviceConnectStateChange);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(intent);

            Intent intent_band = new Intent();
            intent_band.setAction("BLE_DEVICE_CONNECT_STATE_CHANGE");
            intent_band.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(intent_band);

            // On connect, the profile is sent only when there is a logged-in user name; without
            // one, the service stops because there is no user to store records for.
            if (state.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                if (userinfo.getUserName() != null && userinfo.getUserName().length() != 0) {
                    setUserInfo();
                } else {
                    stopSelf();
                }
            }
        }

        @Override
        public void onReceivePedometerMeasureData(Object obj, PacketProfile profile, String broadcastId) {
            // Every packet restarts the idle countdown: the pending tick is removed, the counter
            // is zeroed and a fresh tick is posted. With a timeout of 5, the finish broadcast
            // comes about 6 seconds after the last packet.
            countHandler.removeCallbacks(countRunnable);

            measurementDataWaitCount = 0;

            // nextInt(10) returns 0–9, so the timeout falls between 5 and 14 ticks.
            PEDO_SYNC_TIMEOUT = new Random().nextInt(10) + 5;
            Log.d("Service", "BleStartDataReceiveService: PEDO_SYNC_TIMEOUT = " + PEDO_SYNC_TIMEOUT);

            countHandler.postDelayed(countRunnable, 1000);

            String userName = "";
            int userId = 0;
            // The user ID is looked up again for each packet. With no user name, stopSelf is
            // requested, but the rest of this packet is still handled with userId 0.
            if (userinfo.getUserName() != null && userinfo.getUserName().length() != 0) {
                userName = userinfo.getUserName();
                userId = dbHelper.getUserIdByUserName(userName);
            } else {
                Log.d("Service", "BleStartDataReceiveService: userName null");
                stopSelf();
            }
            Calendar cal = Calendar.getInstance();
            TimeZone timeZone = cal.getTimeZone();

            Log.d("Time zone: ", timeZone.getDisplayName());
            // Locale.US keeps the digits ASCII, so the splits on " " and ":" below see the
            // expected fields; the phone's current time zone sets the local times.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(timeZone);

            // Device-info packets are only printed and are not stored.
            if (profile == PacketProfile.PEDOMETER_DEVIE_INFO && obj instanceof PedometerInfo) {
                PedometerInfo pdo = (PedometerInfo) obj;
                System.out.println("MacAddress=" + pdo.getMacAddress());
                System.out.println("ModelNumber=" + pdo.getModelNumber());
                System.out.println("SoftwareVersion=" + pdo.getSoftwareVersion());
            } else if (profile == PacketProfile.DAILY_MEASUREMENT_DATA || profile == PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
                // Daily and hourly packets both carry a list of PedometerData, so the unchecked
                // cast serves both profiles.
                List<PedometerData> pedometerDataList = (List<PedometerData>) obj;
                System.out.println("pedometerDataList=" + pedometerDataList);
                for (PedometerData pedometer : pedometerDataList) {
                    long utc = pedometer.getUtc();
                    if (utc != 0) {  //utc是裝置中所存的當時的時間戳
                        // The device timestamp is in seconds; it is multiplied by 1000 for Date,
                        // and readings older than 90 days are skipped.
                        if (isInThreeMonths(utc)) {
                            String time = sdf.format(new Date(utc * 1000));
                            // Step packets that arrive before the band accepts the profile in
                            // setUserInfo are dropped.
                            if (isUpdateUserInfoSuccess) {
                                // This keeps the date and hour and moves the record to the end of
                                // that hour, so a reading at 14:07:30 becomes 14:59:59 on the same
                                // date.
                                String updateTime = time.split(":")[0] + ":59:59";
                                Log.d("Service", "BleStartDataReceiveService: New STEP UTC:" + time + " to New Local Time:" + updateTime + " steps = " + (pedometer.getWalkSteps() + pedometer.getRunSteps()));
                                // Hours with zero walk plus run steps create no row.
                                if (pedometer.getWalkSteps() + pedometer.getRunSteps() > 0) {
                                    SportRecord sportRecord = new SportRecord(userId, "420", getResources().getString(R.string.smart_band), null, (float) pedometer.getCalories(), pedometer.getExerciseTime(), updateTime, String.valueOf(pedometer.getDistance()), pedometer.getWalkSteps() + pedometer.getRunSteps(), "Y", null, null, null, null, null, null, null, null, null, 0, 1);
                                    dbHelper.addOrUpdateSportRecordTemp(sportRecord);
                                }

                                // Only readings dated today that have steps can update the live
                                // display.
                                if (CommonFunction.isToday(time.split(" ")[0]) && pedometer.getWalkSteps() + pedometer.getRunSteps() > 0) {
                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    String stepsDate = pref.getString("STEPS_DATE", "");
                                    Log.d("Service", "BleStartDataReceiveService: stepsDate = " + stepsDate);
                                    // STEPS_DATE stores the time of the last reading that was
                                    // broadcast. The preference and the broadcast change together,
                                    // only when nothing is stored yet or checkDates does not
                                    // return true for the new time and the stored one.
                                    if (stepsDate.equals("") || CommonFunction.checkDates(time, stepsDate) != true) {
                                        pref.edit().putString("STEPS_DATE", time).apply();
                                        Intent intent = new Intent();
                                        intent.setAction(NewCalneZaRecord.BlePedoDataReceived);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.putExtra("Steps", String.valueOf(pedometer.getWalkSteps() + pedometer.getRunSteps()));
                                        intent.putExtra("ExerciseTime", String.valueOf(pedometer.getExerciseTime()));
                                        // Calories are truncated to an int for the broadcast,
                                        // while the stored record keeps the float.
                                        intent.putExtra("Calories", String.valueOf((int) pedometer.getCalories()));
                                        Log.d("calorieLog", "Calories =" + pedometer.getCalories());
                                        intent.putExtra("Distance", String.valueOf(pedometer.getDistance()));
                                        sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (profile == PacketProfile.HEART_RATE_DATA && obj instanceof PedometerHeartRateData) {
                final PedometerHeartRateData heartRateData = (PedometerHeartRateData) obj;
                // The formatter and calendar captured when the packet arrived are passed along, so
                // heart-rate rows use the same time zone and the same arrival time.
                heartRateDataAccess(heartRateData, sdf, cal, userId, dbHelper);
            } else if (profile == PacketProfile.SLEEP_DATA && obj instanceof PedometerSleepData) {
                // Before each sleep packet is stored, temporary sleep rows older than seven days
                // are purged; the cutoff is in seconds to match the device timestamps.
                Calendar oneWeekAgo = Calendar.getInstance();
                oneWeekAgo.add(Calendar.DAY_OF_MONTH, -7);
                long timestamp7Days = oneWeekAgo.getTimeInMillis() / 1000;
                dbHelper.deleteA5SleepRecordTempBeforeTimestamp(timestamp7Days);

                PedometerSleepData sleepInfo = (PedometerSleepData) obj;
                System.out.println("sleepInfo=" + sleepInfo);
                long utc = sleepInfo.getUtc();
                if (utc != 0) {
                    Log.d("Service", "BleStartDataReceiveService: SLEEP UTC:" + utc + " to Local Time:" + sdf.format(new Date(utc * 1000)));
                    if (isInThreeMonths(utc)) {
                        // Each sleep value becomes two hex digits; for example, [3, 255, 16]
                        // becomes "03FF10".
                        String sleepData = listToHex(sleepInfo.getSleeps());
                        int count = 1;
                        A5SleepRecord a5SleepRecord = new A5SleepRecord(userId, String.valueOf(utc), sleepData, 0, count);
                        dbHelper.addOrUpdateA5SleepRecordTemp(a5SleepRecord);
                    }
                } else {
                    Log.d("Service", "BleStartDataReceiveService: SLEEP UTC = 0");

                }
            }
        }
    };

    /**
     * Ticks once per second while no packet arrives. With a timeout of 5, ticks 1–5 repost
     * themselves, only tick 1 sends the receiving broadcast, and tick 6 sends the finished
     * broadcast and ends the loop.
     */
    Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            measurementDataWaitCount = measurementDataWaitCount + 1;
            Log.d("Service", "BleStartDataReceiveService: countRunnable = " + measurementDataWaitCount);
            if (measurementDataWaitCount > PEDO_SYNC_TIMEOUT) {
                countHandler.removeCallbacks(countRunnable);
                Intent i = new Intent();
                i.setAction(NewCalneZaRecord.BleStartDataReceiveService);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(i);

            } else {
                countHandler.postDelayed(countRunnable, 1000);
                // The counter is 1 only on the first tick after a packet, so the "receiving"
                // broadcast goes out once per packet gap.
                if (measurementDataWaitCount < 2) {
                    Intent intent = new Intent();
                    intent.setAction(NewCalneZaRecord.BleDataReceiving);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * Only the low 8 bits of each value are kept, so 300 becomes "2C"; an empty list gives "".
     */
    public String listToHex(List<Integer> data) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            int value = data.get(i) & 0xFF;
            result.append(String.format("%02X", value));
        }
        return result.toString();
    }

    /**
     * Text that already contains a colon is returned as is. Otherwise pairs of characters are
     * joined with colons, so "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; an odd trailing character
     * is dropped ("ABC" gives "AB"), and an empty string gives "".
     */
    private String macAddressInsertColon(String macAddress) {
        StringBuilder resultMACaddress = new StringBuilder();
        if (macAddress.contains(":") == true) {
            resultMACaddress = new StringBuilder(macAddress);
        } else {
            if (macAddress.length() > 0) {
                for (int a = 0; a <= macAddress.length() - 2; ) {
                    if (resultMACaddress.length() == 0) {
                        resultMACaddress = new StringBuilder(macAddress.substring(a, a + 2));
                    } else {
                        resultMACaddress.append(":");
                        resultMACaddress.append(macAddress.substring(a, a + 2));
                    }
                    a = a + 2;
                }
            }
        }

        return resultMACaddress.toString();
    }

    /**
     * The stored height and weight must parse as floats, or parseFloat throws. Height is read in
     * centimetres and sent in metres, so 170 becomes 1.7, and the stride is half of that, 0.85.
     */
    private void setUserInfo() {
        strHeight = dbHelper.getUserHeight(userinfo.getUserName());
        strWeight = dbHelper.getUserWeight(userinfo.getUserName());

        // A missing birthday gives an age of 0, which is sent as is.
        strAge = String.valueOf(getAge(dbHelper.getBirthdayInUserTable(userinfo.getUserName())));

        PedometerUserInfo mPedoUserInfo = new PedometerUserInfo();
        mPedoUserInfo.setHeight(Float.parseFloat(strHeight) / 100);
        mPedoUserInfo.setWeight(Float.parseFloat(strWeight));
        mPedoUserInfo.setAge(Integer.parseInt(strAge));
        mPedoUserInfo.setStride(Float.parseFloat(strHeight) / 100 * 0.5F);
        mPedoUserInfo.setWeightUnit("Kg");
        mPedoUserInfo.setLengthUnit(LengthUnit.KILOMETER);
        mPedoUserInfo.setHourSystem(HourSystem.HOUR_24);
        mPedoUserInfo.setEnableHeartRateDetect(true);
        mPedoUserInfo.setWeekTargetSteps(100000);
        mPedoUserInfo.setTargetState(PedometerTargetState.STEP);
        mPedoUserInfo.setMacAddress(macAddressInsertColon(macAddress));

        // The update is asynchronous, and only its onSuccess enables step saving; a failure is
        // just logged, so step packets stay dropped.
        mLsBleManager.updatePedometerUserInfo(macAddressInsertColon(macAddress), mPedoUserInfo, new OnSettingListener() {
                    @Override
                    public void onSuccess(String macAddress) {
                        isUpdateUserInfoSuccess = true;
                        Log.i("Service", "BleStartDataReceiveService: setPedometerUserInfo after startDataReceiveService onSuccess h=" + strHeight + " w=" + strWeight + " age=" + strAge);
                    }

                    @Override
                    public void onFailure(int code) {
                        Log.i("Service", "BleStartDataReceiveService: setPedometerUserInfo after startDataReceiveService onFailure h=" + strHeight + " w=" + strWeight + " age=" + strAge);
                    }
                }
        );
    }

    /**
     * Expects the year at characters 0–4, the month at 5–7 and the day at 8–10, as in
     * "yyyy-MM-dd". For a birthday on the 15th of month 6 and a current date of the 10th of month
     * 6, the months match and 10 − 15 < 0, so the year difference minus one is returned.
     */
    private int getAge(String birthday) {
        Calendar calendar = Calendar.getInstance();
        int yearNow = calendar.get(Calendar.YEAR);
        int monthNow = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);

        if (birthday == null || birthday.equals("")) {
            return 0;
        } else {
            int yearBirth = Integer.parseInt(birthday.substring(0, 4));
            int monthBirth = Integer.parseInt(birthday.substring(5, 7));
            int dayOfMonthBirth = Integer.parseInt(birthday.substring(8, 10));
            int age = yearNow - yearBirth;
            // 如果生日還沒到 , 年齡就 -1, 如果生日已過, 就只回傳 年齡
            if (monthNow - monthBirth >= 0) {
                if (monthNow - monthBirth == 0) {
                    if (dayOfMonthNow - dayOfMonthBirth >= 0) {
                        return age;
                    } else {
                        return age - 1;
                    }
                } else {
                    return age;
                }
            } else {
                return age - 1;
            }
        }
    }

    /**
     * Lays out a run of 5-minute readings that starts at the packet's timestamp on a 288-slot day
     * string stored per date. Any readings past midnight go into a second row for the next date.
     */
    public void heartRateDataAccess(PedometerHeartRateData heartRateData, SimpleDateFormat sdf, Calendar cal, int userId, DatabaseHelper dbHelper) {
        System.out.println("heartRateData = " + heartRateData);
        long utc = heartRateData.getUtc();

        if (utc != 0) {  //utc是裝置中所存的當時的時間戳
            String time = sdf.format(new Date(utc * 1000));
            Log.d("Service", "BleStartDataReceiveService: HR UTC:" + utc + " to Local Time:" + time);
            // This takes the HH:mm:ss part of the formatted time; for example, 14:07 maps to slot
            // 14*12 + 7/5 = 169.
            String vt = time.split(" ")[1];
            String[] ary = vt.split(":");
            // one slot per 5 minutes, 288 slots per day
            int arrayIndex = Integer.parseInt(ary[0]) * 12 + Integer.parseInt(ary[1]) / 5;

            List<Integer> heartRates = heartRateData.getHeartRates();
            Integer unit = 1;
            // The list must not be empty, since the last element is read here. It is treated as
            // the newest reading, timed (n−1)×300 seconds after the start, so 4 readings from
            // 14:07 give 14:22.
            Log.d("Service", "BleStartDataReceiveService: BlePedoDataReceiving HR = " + heartRates.get(heartRates.size() - 1));
            long UTCforNew = utc + (unit * (heartRates.size()-1) * 5 * 60);
            String time_new = sdf.format(new Date(UTCforNew * 1000));
            String time_temp = time_new.split(" ")[1].split(":")[0] + ":" + time_new.split(" ")[1].split(":")[1];
            Intent intent = new Intent();
            intent.setAction(NewCalneZaRecord.BlePedoDataReceived);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("HeartRate", String.valueOf(heartRates.get(heartRates.size() - 1)));
            intent.putExtra("HeartRateTime", time_temp);
            sendBroadcast(intent);

            StringBuilder sb = new StringBuilder();
            int listLength = heartRates.size();
            Log.d("Service", "BleStartDataReceiveService: arrayIndex = " + arrayIndex + " listLength = " + listLength);
            // Slots before the start index are 0, then the readings follow, then 0 once the list
            // runs out. A start index of 2 with readings [70, 72] gives "0,0,70,72,0,…" across 288
            // entries.
            for (int i = 0; i < 288; i++) {
                if (i < arrayIndex) {
                    if (sb.length() == 0) {
                        sb = new StringBuilder("0");
                    } else {
                        sb.append(",");
                        sb.append("0");
                    }
                } else {
                    if (sb.length() == 0) {
                        sb = new StringBuilder(String.valueOf(heartRates.get(i - arrayIndex)));
                    } else {
                        if ((i - arrayIndex) < listLength) {
                            sb.append(",");
                            sb.append(heartRates.get(i - arrayIndex));
                        } else {
                            sb.append(",");
                            sb.append("0");
                        }
                    }
                }
            }
            Log.d("Service", "BleStartDataReceiveService: heartRateValueArray = " + sb);

            if (isInThreeMonths(utc)) {
                // The record's second time is when the packet arrived, from the Calendar captured
                // in the callback, not when it was measured.
                String strDate = sdf.format(cal.getTime());
                int count = 1;
                HeartRateRecord heartRateRecord = new HeartRateRecord(userId, time.split(" ")[0], sb.toString(), 0, count, strDate);
                dbHelper.addOrUpdateHeartRateRecordTemp(heartRateRecord);
            }

            // values that run past midnight go into the next day's record
            int index = 288 - arrayIndex;
            // index is the number of slots left today. With a start index of 286 and 5 readings,
            // index is 2, so readings 2–4 fill slots 0–2 of the next date, whose time is utc + 600
            // seconds.
            if (index < listLength) {
                long utcNext = (utc + 300 * index);
                String timeNext = sdf.format(new Date(utcNext * 1000));
                Log.d("Service", "BleStartDataReceiveService: Next HR UTC:" + utcNext + " to Local Time:" + timeNext);
                StringBuilder sbNext = new StringBuilder();
                // The first slot reads heartRates[index] without a bounds check; this is safe
                // because index < listLength was just tested, and later slots fall back to 0.
                for (int i = 0; i < 288; i++) {
                    if (sbNext.length() == 0) {
                        sbNext = new StringBuilder(String.valueOf(heartRates.get(index)));
                    } else {
                        if (index < listLength) {
                            sbNext.append(",");
                            sbNext.append(heartRates.get(index));
                        } else {
                            sbNext.append(",");
                            sbNext.append("0");
                        }
                    }
                    index = index + 1;
                }
                Log.d("Service", "BleStartDataReceiveService: Next heartRateValueArray = " + sbNext);

                // The 90-day check uses the original start time, so the next-day row is kept or
                // skipped together with the first row.
                if (isInThreeMonths(utc)) {
                    String strDateNext = sdf.format(cal.getTime());
                    int count = 1;
                    HeartRateRecord heartRateRecordNext = new HeartRateRecord(userId, timeNext.split(" ")[0], sbNext.toString(), 0, count, strDateNext);
                    dbHelper.addOrUpdateHeartRateRecordTemp(heartRateRecordNext);
                }
            }
        } else {
            Log.d("Service", "BleStartDataReceiveService: HR UTC = 0");
        }
    }

    /**
     * Both values are in seconds, and 90 days is 7,776,000 seconds; a timestamp in the future
     * gives a negative difference and passes.
     */
    protected boolean isInThreeMonths(long utc) {
        long timestamp = System.currentTimeMillis();
        long beginTime = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        long threeMonths = beginTime - utc;
        return threeMonths <= 90 * 24 * 60 * 60;
    }
}
