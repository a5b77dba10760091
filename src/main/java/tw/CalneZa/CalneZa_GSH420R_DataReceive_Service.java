/*
 * Runs a bound and started Android service that keeps a smart band connected over Bluetooth LE and
 * repeatedly copies its step, heart-rate and sleep data into the local database and shared
 * preferences. Each device event reaches one listener, which starts the next stage by posting a
 * delayed runnable. The chain runs: time sync, then optional language and first-time settings,
 * then steps, heart rate and sleep, then a five-minute wait before the cycle starts again. The
 * field INT_RAW_DATA records which request is outstanding, so the shared ON_DATA_RESULT and
 * RAW_DATA events reach the right branch. Three yyyyMMddHH preference keys record how far each
 * data kind has been saved, so each sync fetches only from that point.
 */
package tw.CalneZa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.com.tianruihealth.R;

import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.info.StepOneHourInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.lanritro.NewCalneZaRecord;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.AlarmClockRecord;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;
import tw.com.lanleto.gsh420r.GSH420Manager;
import tw.com.lanleto.gsh420r.OnGSH420Listener;

/**
 * Clients bind to get this instance through ServiceBinder, then drive it with startConnect and
 * close; isServiceRunning can be read without binding.
 */
public class CalneZa_GSH420R_DataReceive_Service extends Service {
    private static final String TAG = "GSH420R_Service";

    /**
     * Set true only in onStartCommand and false in onDestroy, so a client that only binds, without
     * starting the service, leaves it false.
     */
    private static boolean serviceIsRunning = false;//是否執行中

    /**
     * Singleton obtained in onCreate; every request to the band and every value read back goes
     * through it.
     */
    private GSH420Manager manager;//I/O
    private SharedPreferences pref;//偏好設定
    private DatabaseHelper dbHelper;//資料庫

    /**
     * Written by startConnect and read by runBleConnect on every reconnect attempt, including the
     * attempts scheduled after a DISCONNECT event.
     */
    private String strMac;//裝置位址
    //BLE重連&connected or disconnect
    private final Handler bleConnectHandler = new Handler();
    //自動同步資料
    private final Handler syncDataHandler = new Handler();
    /**
     * SLEEP, RATE, RATE_SET_MINUTES, SLEEP_SET_MINUTES and BROADCAST_SECOND are the state codes
     * stored in INT_RAW_DATA; they are not values sent to the band.
     */
    private static final int SLEEP = 0;
    private static final int RATE = 1;
    private static final int RATE_SET_MINUTES = 3;
    private static final int SLEEP_SET_MINUTES = 4;
    /**
     * Starts at 2, which matches no branch in ON_DATA_RESULT or RAW_DATA, so a result that arrives
     * before any request has been made changes nothing.
     */
    private int INT_RAW_DATA = 2;
    /**
     * broadcastSecond (7) is the interval actually sent by setBroadcastInterval, while
     * BROADCAST_SECOND (5) only tags that request in INT_RAW_DATA.
     */
    private static final int broadcastSecond = 7;
    private static final int BROADCAST_SECOND = 5;
    private static final int Empty = 2;

    /**
     * Each key holds a yyyyMMddHH string giving the newest hour saved for that data kind; null or
     * a malformed value makes the next fetch start seven days back.
     */
    private static final String PREF_STEP_FINAL_TIME = "sync_step_final_time";
    private static final String PREF_RATE_FINAL_TIME = "sync_rate_final_time";
    private static final String PREF_SLEEP_FINAL_TIME = "sync_sleep_final_time";
    /**
     * The flags read true when absent. The two minutes flags turn false only after the band
     * reports SUCCESS, but setBasicInfo clears the basic-info flag even when no settings were
     * sent.
     */
    private static final String PREF_IS_FIRST_SET_RATE_MINUTES = "isFirstSetRateMinutes";
    private static final String PREF_IS_FIRST_SET_SLEEP_MINUTES = "isFirstSetSleepMinutes";
    private static final String PREF_IS_FIRST_SET_BASIC_INFO = "isFirstSetBasicInfo";

    /**
     * Live STEP_LISTENER values are ignored until a full step sync has been saved; DISCONNECT
     * resets this to false.
     */
    private boolean syncStepCompleted = false;
    /**
     * These count RAW_DATA replies within one heart-rate or sleep stage. With retryLimit 2, the
     * first empty or incomplete reply triggers a full refetch, and the second is saved as-is
     * before the stage ends.
     */
    private int heartRateRetry = 0;
    private int sleepRetry = 0;
    private static final int retryLimit = 2;

    public CalneZa_GSH420R_DataReceive_Service(){}

    /**
     * Lets an in-process client reach the running service object directly after binding.
     */
    public class ServiceBinder extends Binder {
        public CalneZa_GSH420R_DataReceive_Service getService() {
            return CalneZa_GSH420R_DataReceive_Service.this;
        }
    }

    private final ServiceBinder binder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets up the foreground notification, the database, the band manager and the Bluetooth state
     * receiver before any start command or listener event can use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, a started background service must enter the foreground, so a channel
        // and a notification are built here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int notifyID = 420;
            final String CHANNEL_ID = "GSH420R";

            // The request code is the current day, hour and minute read as an integer. For
            // example, day 15 at 09:30 gives "150930", which becomes 150930, so the code changes
            // each minute.
            SimpleDateFormat sdf = new SimpleDateFormat("ddHHmm", Locale.US);
            String currentDateTime = sdf.format(new Date());
            int channelName = Integer.parseInt(currentDateTime);
            // Tapping the notification opens the system application-details settings page for the
            // package in the URI.
            Uri packageUri = Uri.parse("package:cn.com.tianruihealth");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, channelName,
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel uses IMPORTANCE_NONE, and the same string serves as both its ID and its
            // visible name.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
            Notification.Builder notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            notification.setSmallIcon(R.drawable.notification)
                    .setContentTitle(getResources().getString(R.string.smart_band_background_running_title))
                    .setContentText(getResources().getString(R.string.smart_band_background_running_content))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false);
            if (notifiManager != null) {
                notifiManager.createNotificationChannel(channel);
                // The service is promoted with notifyID first, and then the notification posted
                // under that same ID is cancelled.
                startForeground(notifyID, notification.build());
                notifiManager.cancel(notifyID);
            }
        }

        dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();

        manager = GSH420Manager.getInstance(getApplicationContext());
        // The listener is attached before getInit, so events raised during initialisation already
        // reach gsh420Listener.
        manager.setGSH420Listener(gsh420Listener);//Listener
        manager.getInit(this);//Init

        // The "GSH420_SET" preferences hold the sync progress keys, the first-set flags, the
        // user's band toggles and the latest totals that receivers read.
        pref = getSharedPreferences("GSH420_SET", MODE_PRIVATE);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service object.
        registerReceiver(onBluetoothStateChangedReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceIsRunning = true;
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // with compatibility-mode restart semantics.
        return Service.START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceIsRunning = false;
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // this is caught so that teardown always completes.
        try {
            unregisterReceiver(onBluetoothStateChangedReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * This channel and notification ID 2020 serve only the find-phone alert and are separate from
     * the foreground channel created in onCreate.
     */
    private static final String CHANNEL_ID = "2020";
    private static final int GSH420R_ID = 420;

    private final BroadcastReceiver onBluetoothStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing, the value defaults to ERROR, which matches no branch, so
            // nothing happens.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                //如果已經有連接，主動斷線，注意：這邊不是呼叫close()!
                if (manager.isConnect()) {
                    manager.activeDisconnect();
                    // Feeding a synthetic DISCONNECT into the listener sends Bluetooth-off through
                    // the same path as a dropped link: sync flags reset, pending runnables are
                    // removed and a reconnect is scheduled.
                    gsh420Listener.onValue("DISCONNECT", "未連接");
                }
            }
        }
    };

    /**
     * Central dispatcher for band events. text names the event and value carries its payload. Most
     * branches report to the UI with a broadcast whose action is BLE_GSH420_DATA_RECEIVE and whose
     * extra key names the event.
     */
    private final OnGSH420Listener gsh420Listener = new OnGSH420Listener() {

        @Override
        public void onValue(String text, String value) {
            // A fresh Intent is built for each event; branches that send no broadcast simply leave
            // it unused.
            Intent intent = new Intent();
            switch (text) {
                case "SMART_BAND_SERVICE": {
                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("GSH420R_init", "S");
                    sendBroadcast(intent);
                }
                break;
                // Start of each sync cycle. The three sync flags are raised, leftover runnables
                // and the reconnect loop are cancelled, and the first stage is scheduled.
                case "SYNC_TIME_OK": {
                    //設備同步時間OK
                    manager.setStepsSync(true);
                    manager.setSleepRawDataSync(true);
                    manager.setHeartRateRawDataSync(true);

                    //移除所有同步handler
                    removeAllSyncRunnable();
                    bleConnectHandler.removeCallbacks(runBleConnect);

                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("Sync", "Sync");
                    sendBroadcast(intent);

                    Log.d(TAG, "OnGSH420Listener.SYNC_TIME_OK");

                    //若裝置支援連接手機語言，則自動設定裝置為手機語言
                    if (manager.isSupportLanguageSetting()) {
                        manager.setLanguageAccordingToLocale();
                    } else {

                        //Basic info for smart band：For setting alarm, sedentary remind.
                        if (pref.getBoolean(PREF_IS_FIRST_SET_BASIC_INFO, true)) {//判斷是否為第一次同步
                            syncDataHandler.postDelayed(runBasicInfo, 2500);
                            syncDataHandler.postDelayed(runBroadcastInterval, 3000);
                        } else {
                            syncDataHandler.postDelayed(runSyncStep, 2000);
                        }
                    }
                }
                break;
                // Resumes the chain after the language was set, using the same first-time
                // branching as the non-language path of SYNC_TIME_OK.
                case "SYNC_LANGUAGE_OK": {
                    //語言同步
                    if (pref.getBoolean(PREF_IS_FIRST_SET_BASIC_INFO, true)) {//判斷是否為第一次同步
                        syncDataHandler.postDelayed(runBasicInfo, 2500);
                        syncDataHandler.postDelayed(runBroadcastInterval, 3000);
                    } else {
                        syncDataHandler.postDelayed(runSyncStep, 2000);
                    }
                }
                break;
                case "STEP_SYNC_OK": {
                    //步數同步OK
                    saveStepAllInfo();

                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("STEP", "Step");
                    sendBroadcast(intent);

                    // Clearing the step flag and setting syncStepCompleted ends the history stage;
                    // from here on, live STEP_LISTENER values overwrite the totals, and the
                    // heart-rate stage starts after 1 s.
                    manager.setStepsSync(false);

                    syncStepCompleted = true;

                    syncDataHandler.postDelayed(runSyncRate, 1000);
                }
                break;
                case "STEP_LISTENER": {
                    if (syncStepCompleted) {
                        //步數同步完成後才更新即時步數
                        String[] v = value.split(",");

                        pref.edit().putString("Steps_temp", v[0]).apply();
                        pref.edit().putString("Distance_temp", v[1]).apply();
                        pref.edit().putString("Calories_temp", v[2]).apply();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                        // Stamps the time of the latest total update with millisecond precision.
                        pref.edit().putString("current_date", sdf.format(new Date())).apply();

                        intent.setAction("BLE_GSH420_DATA_RECEIVE");
                        intent.putExtra("STEP", "Step");
                        sendBroadcast(intent);

                        Log.d(TAG, "OnGSH420Listener STEP_LISTENER value =" + value);
                    }
                }
                break;
                case "RATE_SYNC_OK": {
                    //Set Rate Minutes
                    if (pref.getBoolean(PREF_IS_FIRST_SET_RATE_MINUTES, true)) {
                        // The state is set before the request, so the ON_DATA_RESULT that answers
                        // setRateMinutes is routed to the rate-minutes branch.
                        INT_RAW_DATA = RATE_SET_MINUTES;
                        manager.setRateMinutes(1);
                    } else {
                        syncDataHandler.postDelayed(runRateHistory, 1000);
                    }
                }
                break;
                case "ON_DATA_RESULT": {
                    if (value.equals("SUCCESS")) {
                        // On SUCCESS, the state code tells which setting was confirmed, and the
                        // next fetch is scheduled; a SUCCESS for RATE or SLEEP falls through every
                        // branch.
                        Log.d(TAG, "ON_DATA_RESULT rawData狀態 =" + INT_RAW_DATA);
                        if (INT_RAW_DATA == BROADCAST_SECOND) {
                            syncDataHandler.postDelayed(runSyncStep, 1000);
                        } else if (INT_RAW_DATA == RATE_SET_MINUTES) {
                            pref.edit().putBoolean(PREF_IS_FIRST_SET_RATE_MINUTES, false).apply();
                            syncDataHandler.postDelayed(runRateHistory, 1000);
                        } else if (INT_RAW_DATA == SLEEP_SET_MINUTES) {
                            pref.edit().putBoolean(PREF_IS_FIRST_SET_SLEEP_MINUTES, false).apply();
                            syncDataHandler.postDelayed(runSleepHistory, 1000);
                        }
                    } else if (value.equals("FAILURE")) {
                        // On FAILURE, the request named by INT_RAW_DATA is sent again at once. No
                        // counter limits these resends, so they repeat until a SUCCESS or RAW_DATA
                        // reply changes the path.
                        Log.d(TAG, "ON_DATA_RESULT FAILURE INT_RAW_DATA = " + INT_RAW_DATA);
                        if (INT_RAW_DATA == BROADCAST_SECOND) {
                            manager.setBroadcastInterval(broadcastSecond);
                        } else if (INT_RAW_DATA == RATE_SET_MINUTES) {
                            //FAILURE Loop
                            manager.setRateMinutes(1);
                        } else if (INT_RAW_DATA == SLEEP_SET_MINUTES) {
                            //FAILURE Loop
                            manager.setSleepMinutes(1);
                        } else if (INT_RAW_DATA == SLEEP) {
                            getSleepHistory();
                        } else if (INT_RAW_DATA == RATE) {
                            getRateHistory();
                        }
                    }
                }
                break;
                // The first-time flag is read before saveSleepRecordTime stores the band's sleep
                // sessions, and then either the sleep-minutes setting or the sleep history request
                // follows.
                case "SLEEP_SYNC_OK": {
                    //睡眠同步OK
                    boolean isFirstSleepMinutes = pref.getBoolean(PREF_IS_FIRST_SET_SLEEP_MINUTES, true);

                    //繼續解析儲存睡眠時間資訊
                    saveSleepRecordTime();

                    if (isFirstSleepMinutes) {
                        // As with heart rate, the state is set before the request so its
                        // confirmation reaches the sleep-minutes branch.
                        INT_RAW_DATA = SLEEP_SET_MINUTES;
                        manager.setSleepMinutes(1);
                    } else {
                        syncDataHandler.postDelayed(runSleepHistory, 1000);
                    }
                }
                break;
                case "RAW_DATA": {
                    if (INT_RAW_DATA == RATE) {
                        //heart rate
                        heartRateRetry++;

                        // For example, first reply empty: the counter is 1, the final time is
                        // cleared and history is refetched from seven days back. Second reply
                        // empty: the counter is 2, so the save runs, returns 1 and the stage ends.
                        if (value.length() == 0 && heartRateRetry < retryLimit) {
                            //若取回的心率原始資料為0，重新取心率歷史資料
                            //若第二次仍回應0筆，則結束同步作業
                            pref.edit().putString(PREF_RATE_FINAL_TIME, null).apply();
                            syncDataHandler.postDelayed(runRateHistory, 1000);
                        } else {
                            // lastRequest is true only on the retryLimit-th reply, which makes
                            // saveRateRawDataAllInfo skip its completeness checks and keep
                            // whatever records are valid.
                            int saveRateResult = saveRateRawDataAllInfo(value, heartRateRetry == retryLimit);

                            // -1 means the reply length was not a multiple of 130. The
                            // rate-minutes setting is resent, and its SUCCESS reissues the history
                            // request; the retry counter is not reset on this path.
                            if (saveRateResult == -1) {
                                INT_RAW_DATA = RATE_SET_MINUTES;
                                manager.setRateMinutes(1);
                            } else if (saveRateResult == 1 && heartRateRetry < retryLimit) {
                                //資料不完整重試
                                pref.edit().putString(PREF_RATE_FINAL_TIME, null).apply();
                                syncDataHandler.postDelayed(runRateHistory, 1000);
                            } else {
                                //同步結束
                                heartRateRetry = 0;

                                // End of the heart-rate stage: the counter was reset, the flag is
                                // lowered, receivers are told and sleep temp rows older than seven
                                // days are pruned before the sleep stage starts.
                                manager.setHeartRateRawDataSync(false);
                                intent.setAction("BLE_GSH420_DATA_RECEIVE");
                                intent.putExtra("RATE", "RATE");
                                sendBroadcast(intent);

                                //清除7天前的睡眠原始資料及睡眠結果暫存資料
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.DATE, -7);
                                // The cutoff is in seconds, matching the timestamps that
                                // saveSleepRawDataAllInfo writes into the sleep temp rows.
                                long endTimestamp = cal.getTimeInMillis() / 1000;
                                dbHelper.deleteA5SleepRecordTempBeforeTimestamp(endTimestamp);
                                dbHelper.deleteSleepResultRecordTempBeforeTimestamp(endTimestamp);

                                //接下來進行睡眠同步
                                syncDataHandler.postDelayed(runSyncSleep, 1000);
                            }
                        }
                    } else if (INT_RAW_DATA == SLEEP) {
                        //sleep
                        sleepRetry++;

                        // Same retry scheme as heart rate: the first empty reply refetches from
                        // seven days back, and the second reply is processed whatever it holds.
                        if (value.length() == 0 && sleepRetry < retryLimit) {
                            //若取回的睡眠原始資料為0，重新取睡眠歷史資料
                            //若第二次仍回應0筆，則結束同步作業

                            pref.edit().putString(PREF_SLEEP_FINAL_TIME, null).apply();
                            syncDataHandler.postDelayed(runSleepHistory, 1000);
                        } else {
                            // The sleep save has no lastRequest flag, so it applies no
                            // completeness or two-hour checks; its result 1 only reflects empty or
                            // out-of-range data.
                            int saveSleepResult = saveSleepRawDataAllInfo(value);

                            if (saveSleepResult == -1) {
                                INT_RAW_DATA = SLEEP_SET_MINUTES;
                                manager.setSleepMinutes(1);
                            } else if (saveSleepResult == 1 && sleepRetry < retryLimit) {
                                //資料不完整重試
                                pref.edit().putString(PREF_SLEEP_FINAL_TIME, null).apply();
                                syncDataHandler.postDelayed(runSleepHistory, 1000);
                            } else {
                                //同步結束
                                sleepRetry = 0;

                                // End of the sleep stage, and so of the cycle. runFiveMinutes is
                                // posted with a 300,000 ms delay and restarts the chain without a
                                // new time sync.
                                manager.setSleepRawDataSync(false);
                                intent.setAction("BLE_GSH420_DATA_RECEIVE");
                                intent.putExtra("UPLOAD_SLEEP_RAW_DATA", "UPLOAD_SLEEP_RAW_DATA");
                                sendBroadcast(intent);

                                //5分鐘後重新同步活動資料
                                syncDataHandler.postDelayed(runFiveMinutes, 1000 * 60 * 5);//五分鐘
                            }
                        }
                    }
                }
                break;
                case "DISCONNECT": {
                    //連接中斷, Connect Disconnect

                    manager.setStepsSync(false);
                    manager.setSleepRawDataSync(false);
                    manager.setHeartRateRawDataSync(false);

                    syncStepCompleted = false;

                    bleConnectHandler.removeCallbacks(runBleConnect);
                    // Removing before posting keeps at most one reconnect pending; the first
                    // attempt comes after 5 s, and runBleConnect then retries every 36 s.
                    bleConnectHandler.postDelayed(runBleConnect, 5000);

                    //移除所有同步handler
                    removeAllSyncRunnable();

                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("DISCONNECT", "DISCONNECT");
                    sendBroadcast(intent);
                }
                break;
                case "FIND_PHONE": {
                    //尋找手機
                    Intent notificationIntent = new Intent(CalneZa_GSH420R_DataReceive_Service.this, NewCalneZaRecord.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes repeated alerts share a single
                    // PendingIntent that opens NewCalneZaRecord.
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(CalneZa_GSH420R_DataReceive_Service.this,
                            0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(CalneZa_GSH420R_DataReceive_Service.this,
                            CHANNEL_ID)
                            .setSmallIcon(R.drawable.notification)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(getResources().getString(R.string.find_phone))
                            .setVibrate(new long[]{0, 10000})
                            .setContentIntent(pendingNotificationIntent)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel is created on every alert; Android keeps an existing
                        // channel's importance and vibration settings when the same ID is created
                        // again.
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                getResources().getString(R.string.find_phone),
                                NotificationManager.IMPORTANCE_HIGH);
                        channel.enableVibration(false);
                        channel.setVibrationPattern(new long[]{0, 10000});
                        NotificationManager notificationManager = getSystemService(NotificationManager.class);
                        notificationManager.createNotificationChannel(channel);
                    }
                    // Within this block, the local name manager shadows the band-manager field.
                    NotificationManagerCompat manager = NotificationManagerCompat.from(CalneZa_GSH420R_DataReceive_Service.this);
                    // The fixed ID 2020 makes a new find-phone alert replace any earlier one still
                    // showing.
                    manager.notify(2020, builder.build());
                }
                break;
                case "GET_BATTERY": {
                    //電池電量
                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    // The event's value is ignored; the level is read from the manager when the
                    // event arrives.
                    intent.putExtra("GetBattery", manager.getBattery());
                    sendBroadcast(intent);
                }
                break;
                case "GET_UPDATE_VERSION": {
                    //取得裝置可是否可更新的訊息
                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    // The raw value is forwarded along with the band's current and latest
                    // versions, both read from the manager at this moment.
                    intent.putExtra("GetUpdateVersion", value);//上傳資訊
                    intent.putExtra("CurrentVersion", manager.getCurrentVersion());//取得裝置目前版本
                    intent.putExtra("NewVersion", manager.getUpdateVersion());//取得最新版本
                    sendBroadcast(intent);
                }
                break;
                // This branch and the next three forward value unchanged under their own extra
                // key; this service keeps no firmware-update state of its own.
                case "START_UPDATE": {
                    //啟動更新
                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("StartUpdate", value);
                    sendBroadcast(intent);
                }
                break;
                case "UPDATE_PROGRESS": {
                    //更新進度條
                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("UpdateProgress", value);
                    sendBroadcast(intent);
                }
                break;
                case "FINISH_UPDATE": {
                    //完成更新
                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("FinishUpdate", value);
                    sendBroadcast(intent);
                }
                break;
                case "DOWNLOAD_FAILED": {
                    //下載文件失敗
                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("DownloadFailed", value);
                    sendBroadcast(intent);
                }
                break;
                // Live heart-rate values are forwarded at any time, even while syncStepCompleted
                // is false.
                case "REAL_RATE_LISTENER": {
                    //即時心率
                    intent.setAction("BLE_GSH420_DATA_RECEIVE");
                    intent.putExtra("HeartRate", "HeartRate");
                    intent.putExtra("HeartRateValue", value);
                    sendBroadcast(intent);

                    Log.d(TAG, "OnGSH420Listener REAL Rate =" + value);
                }
                break;
            }
        }
    };
    /**
     * Saves the band's per-day and per-hour step history as SportRecord rows, then writes today's
     * totals to preferences. Days before the last-synced day and days after today are skipped, and
     * PREF_STEP_FINAL_TIME advances to the newest hour written.
     */
    private void saveStepAllInfo() {
        //取得所有步數(New)
        List<StepOneDayAllInfo> list = manager.getAllDayStep();

        // With no data, the method returns before touching the stored totals or the final-sync
        // time.
        if (list == null || list.size() == 0) {
            Log.d(TAG, "saveStepAllInfo -> list = null or list.size = 0");
            return;
        }

        //取得今日零時
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // nowHourDate is today's midnight. cal keeps the millisecond field from getInstance, and
        // every later cal.set leaves it unchanged, so the exact equality test further down works.
        Date nowHourDate = cal.getTime();

        //取得同步最終結束時間
        Date finalSyncDate = null;
        String strFinalSyncTime = pref.getString(PREF_STEP_FINAL_TIME, null);
        String finalSyncTime = strFinalSyncTime;
        //字串規則：yyyyMMddHH，長度應為10碼
        if (strFinalSyncTime != null && strFinalSyncTime.length() == 10) {
            // The stored yyyyMMddHH value is parsed. A value later than the current hour, for
            // example after the clock moved back, is discarded; otherwise it is cut to midnight so
            // the whole last-synced day is rewritten.
            cal.set(Integer.parseInt(strFinalSyncTime.substring(0, 4)), Integer.parseInt(strFinalSyncTime.substring(4, 6)) - 1, Integer.parseInt(strFinalSyncTime.substring(6, 8)), Integer.parseInt(strFinalSyncTime.substring(8, 10)), 0, 0);
            if (isDateHourOverNow(cal.getTime())) {
                Log.d(TAG, "saveStepAllInfo -> finalSyncDate is over now, clear");
                //比較結果為finalSync大於nowHour，清空finalSync設定
                pref.edit().putString(PREF_STEP_FINAL_TIME, null).apply();
                finalSyncTime = null;
            } else {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                finalSyncDate = cal.getTime();
            }
        }

        // The login user's ID is stamped on every row written below.
        final UserInfo loginUserInfo = dbHelper.getLoginUserInfo();
        int stepTotal = 0;
        int distanceTotalInMeters = 0;
        int caloriesTotal = 0;

        //全日步數(天)儲存
        for (int i = 0; i < list.size(); i++) {
            // getCalendar is read as yyyyMMdd; for example, the first four characters are the year
            // and the next two are the month, converted to a 0-based Calendar month.
            String strDate = list.get(i).getCalendar();

            if (strDate.length() != 8 && !strDate.startsWith("2")) {
                Log.d(TAG, "saveStepAllInfo -> date length or format is wrong");
                continue;
            }

            cal.set(Integer.parseInt(strDate.substring(0, 4)),
                    Integer.parseInt(strDate.substring(4, 6)) - 1,
                    Integer.parseInt(strDate.substring(6, 8)),
                    0, 0, 0);
            // tmpDate is the same day as "yyyy/MM/dd", which is used both for the record time
            // string and, with the slashes removed, for the final-sync key.
            String tmpDate = strDate.substring(0, 4) + "/" + strDate.substring(4, 6) + "/" + strDate.substring(6, 8);
            Date recordDate = cal.getTime();

            // Days after today are skipped, and so are days before the last-synced day; the
            // last-synced day itself is processed again.
            if (recordDate.after(nowHourDate)) {
                //和今日比較，跳過比今日還晚的資料
                Log.d(TAG, String.format(Locale.US, "saveStepAllInfo -> recordDate(%s) is over nowHourDate(%s)", recordDate, nowHourDate));
                continue;
            } else if (finalSyncDate != null && recordDate.before(finalSyncDate)) {
                //和finalSyncDate比較，跳過比finalSyncDate還早的資料
                Log.d(TAG, String.format("saveStepAllInfo -> recordDate(%s) is before finalSyncDate(%s)", recordDate, finalSyncDate));
                continue;
            }

            // Only today's entry sets the totals. Distance is multiplied by 1000 and rounded to
            // whole metres; if today is absent, the totals written later stay 0.
            if (recordDate.getTime() == nowHourDate.getTime()) {
                //今日總計，寫入偏好設定
                stepTotal = list.get(i).getStep();
                distanceTotalInMeters = Math.round(list.get(i).getDistance() * 1000);
                caloriesTotal = Math.round(list.get(i).getCalories());
            }

            //每小時步數儲存
            ArrayList<StepOneHourInfo> stepArrayList = list.get(i).getStepOneHourArrayInfo();
            // The per-day running total: each hourly row carries the steps accumulated so far that
            // day, not that hour's own count.
            int tmpStepSum = 0;
            for (int j = 0; j < stepArrayList.size(); j++) {
                int hour = stepArrayList.get(j).getTime();
                // getTime is divided by 60 and reduced by one to get the hour; for example, 540
                // gives 8, so that row is stamped "08:59:59" and finalSyncTime becomes the day
                // followed by "08".
                String strHour = String.format(Locale.US, "%02d", (hour / 60) - 1);
                finalSyncTime = tmpDate.replace("/", "") + strHour;
                String strRecordTime = tmpDate + " " + strHour + ":59:59";
                tmpStepSum += stepArrayList.get(j).getStep();//遞加累積當天步數
                float calorie = 0f; //卡路里
                float distance = 0f; //距離
                // When the day's steps or the running total is 0, the division is skipped and
                // calorie and distance stay 0.
                if (list.get(i).getStep() != 0 && tmpStepSum != 0) {
                    // Calories and distance are prorated: the day's total divided by the day's
                    // steps, times the running step total; distance is also scaled by 1000.
                    calorie = (list.get(i).getCalories() / list.get(i).getStep()) * tmpStepSum;
                    distance = (list.get(i).getDistance() / list.get(i).getStep()) * tmpStepSum * 1000f;
                }
                Log.d(TAG, String.format(Locale.US, "saveStepAllInfo -> %s: calorie = %s, distance = %s, totalStep = %s", strRecordTime, calorie, distance, tmpStepSum));

                //新增步數運動資料
                SportRecord sportRecord = new SportRecord(loginUserInfo.getUserId(),
                        "420",
                        getResources().getString(R.string.smart_band),
                        null,
                        calorie,
                        0,
                        strRecordTime,
                        String.valueOf(distance),
                        tmpStepSum,
                        "Y",
                        null, null, null, null, null, null, null, null, null, 0, 1);
                // Each row carries the day's running total up to this hour, so the last hour of a
                // day holds the full day's steps.
                dbHelper.addOrUpdateSportRecord(sportRecord);
            }
        }
        //更新finalSync時間
        if (finalSyncTime != null)
            pref.edit().putString(PREF_STEP_FINAL_TIME, finalSyncTime).apply();

        // These totals are written even when today had no entry, which resets them to 0 until
        // STEP_LISTENER updates arrive.
        pref.edit().putString("Steps_temp", String.valueOf(stepTotal)).apply();
        pref.edit().putString("Distance_temp", String.valueOf(distanceTotalInMeters)).apply();
        pref.edit().putString("Calories_temp", String.valueOf(caloriesTotal)).apply();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        pref.edit().putString("current_date", sdf.format(new Date())).apply();
    }

    /**
     * Sets the state to RATE and asks the band for heart-rate history, starting either at the
     * last-synced day or seven days back.
     */
    private void getRateHistory() {
        INT_RAW_DATA = RATE;

        final String strFinalSyncTime = pref.getString(PREF_RATE_FINAL_TIME, null);

        //取得目前時間
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String strNowHour = sdf.format(new Date());

        // A valid final time that is not later than the current hour restarts the fetch at that
        // day's hour 00. Each field is sent as hex; for example, month 12 becomes "0c" and day 31
        // becomes "1f".
        if (strFinalSyncTime != null && strFinalSyncTime.length() == 10 && Integer.parseInt(strNowHour) >= Integer.parseInt(strFinalSyncTime)) {
            String strFinalSyncDate = String.format(
                    Locale.US,
                    "%04x%02x%02x00",
                    Integer.parseInt(strFinalSyncTime.substring(0, 4)),
                    Integer.parseInt(strFinalSyncTime.substring(4, 6)),
                    Integer.parseInt(strFinalSyncTime.substring(6, 8)));
            Log.d(TAG, "getRateHistory() finalTime not null, date: " + strFinalSyncDate);
            manager.getRateHistory(strFinalSyncDate); //進行日期同步
        } else {
            // The invalid or future value is cleared first, so the save that follows treats every
            // returned record as new.
            pref.edit().putString(PREF_RATE_FINAL_TIME, null).apply();
            //取得手機目前日期的前7天資料
            String strFinalSyncDate = dayToHexStr(-7) + "00";
            Log.d(TAG, "getRateHistory() finalTime is null, date: " + strFinalSyncDate);
            manager.getRateHistory(strFinalSyncDate); //從前7天的原始資料開始同步
        }
    }

    /**
     * Parses 130-character hex records into per-day strings of 288 heart-rate slots, saves them
     * via the temp table and advances PREF_RATE_FINAL_TIME. It returns 1 for empty or incomplete
     * data, -1 when the length is not a multiple of 130, and 0 once the data is saved.
     */
    private int saveRateRawDataAllInfo(String strRateRawData, boolean lastRequest) {
        int rawDataLength = strRateRawData.length();

        if (rawDataLength == 0) {
            Log.d(TAG, "saveRateRawDataAllInfo -> data length = 0");
            return 1;
        } else if (rawDataLength % 130 != 0) {
            Log.d(TAG, "saveRateRawDataAllInfo -> data length % 130 != 0");
            return -1;
        }

        ArrayList<String> rawDataArray = new ArrayList<>();
        int year, month, day, hour;
        // Each record starts with a 10-character header: the year as 4 hex characters, then month,
        // day and hour as 2 each. Records whose year falls outside 2000 to 2200 are dropped.
        for (int i = 0; i < rawDataLength; i += 130) {
            year = Integer.valueOf(strRateRawData.substring(i, i + 130).substring(0, 4), 16); //yyyy
            if (year >= 2000 && year <= 2200)
                rawDataArray.add(strRateRawData.substring(i, i + 130)); //yyyyMMddHH
        }

        if (rawDataArray.size() == 0) {
            Log.d(TAG, "saveRateRawDataAllInfo -> valid data length = 0");
            return 1;
        }

        String[] rawDataArr = new String[rawDataArray.size()];
        for (int i = 0; i < rawDataArray.size(); i++) {
            rawDataArr[i] = rawDataArray.get(i);
        }
        // Sorting into ascending header order lets the loop below detect day changes and take the
        // last element as the newest record.
        sortArrayByDate(rawDataArr);

        Calendar cal = Calendar.getInstance();
        String strFinalSyncTime = pref.getString(PREF_RATE_FINAL_TIME, null);
        String strLatestDate = "";
        int count = rawDataArray.size();
        // Completeness checks run only before the last retry; on the final request, whatever is
        // present is saved.
        if (!lastRequest) {
            int currentYear, currentMonth, currentDay, currentHour;
            currentYear = Integer.parseInt(rawDataArr[rawDataArr.length - 1].substring(0, 4), 16);
            currentMonth = Integer.parseInt(rawDataArr[rawDataArr.length - 1].substring(4, 6), 16);
            currentDay = Integer.parseInt(rawDataArr[rawDataArr.length - 1].substring(6, 8), 16);
            currentHour = Integer.parseInt(rawDataArr[rawDataArr.length - 1].substring(8, 10), 16);
            String currentDate = String.format(Locale.US,"%04d%02d%02d%02d", currentYear, currentMonth, currentDay, currentHour);
            cal.set(currentYear, currentMonth - 1, currentDay, currentHour, 0, 0);
            Date currentDateValue = cal.getTime();
            long diff = new Date().getTime() - currentDateValue.getTime();
            // 120 minutes is 7,200,000 ms. If the newest record's hour start is older than that,
            // the batch counts as incomplete and the caller refetches.
            if (diff > (1000 * 60 * 120)) {
                //ex: 現在時間8:40，超過兩小時應只到 06:00:00
                Log.d(TAG, "saveRateRawDataAllInfo -> difference is over 2 hours");//rawDataArr有誤
                return 1;
            }
            //檢查數量是否符合預期
            if (strFinalSyncTime != null && strFinalSyncTime.length() == 10) {
                cal.set(Integer.parseInt(strFinalSyncTime.substring(0, 4)),
                        Integer.parseInt(strFinalSyncTime.substring(4, 6)) - 1,
                        Integer.parseInt(strFinalSyncTime.substring(6, 8)), 0, 0, 0);
                Date finalSyncDate = cal.getTime();

                String finalSyncYearMonthDay = strFinalSyncTime.substring(0, 8);
                // countDiff is the number of hours from the last-synced day's midnight to the
                // newest record, plus one. For example, a newest record at hour 5 of that same day
                // gives 6, and any other record count returns 1.
                long countDiff = (currentDateValue.getTime() - finalSyncDate.getTime()) / 1000 / 60 / 60 + 1;//因為會比少一筆，所以多加1
                if ((!finalSyncYearMonthDay.equals(currentDate) || count != 1) && countDiff != count) {
                    Log.d(TAG, "saveRateRawDataAllInfo -> count is not correct");
                    return 1; //開始遺失資料
                }
            }
        }

        // Here the final time keeps its hour, whereas the count check above used the day's
        // midnight.
        Date finalSyncDate = null;
        if (strFinalSyncTime != null && strFinalSyncTime.length() == 10) {
            cal.set(Integer.parseInt(strFinalSyncTime.substring(0, 4)),
                    Integer.parseInt(strFinalSyncTime.substring(4, 6)) - 1,
                    Integer.parseInt(strFinalSyncTime.substring(6, 8)),
                    Integer.parseInt(strFinalSyncTime.substring(8, 10)), 0, 0);
            finalSyncDate = cal.getTime();
        }
        ArrayList<String> listReturn = new ArrayList<>();
        // 24 hours times 12 values per hour gives 288 slots; "-1" marks a slot with no data.
        String[] arrHeartRateValue = new String[288];
        String strHeartRateDate = "";
        Arrays.fill(arrHeartRateValue, "-1");


        for (int i = 0; i < count; i++) {
            String strValue = rawDataArr[i];
            Log.d(TAG, "saveRateRawDataAllInfo -> Rate data =" + strValue);

            year = Integer.valueOf(strValue.substring(0, 4), 16); //yyyy
            month = Integer.valueOf(strValue.substring(4, 6), 16); //MM
            day = Integer.valueOf(strValue.substring(6, 8), 16); //dd
            hour = Integer.parseInt(strValue.substring(8, 10), 16); //HH
            cal.set(year, month - 1, day, hour, 0, 0);

            Date recordDate = cal.getTime();

            String strRecordTime = String.format(Locale.US,"%04d%02d%02d%02d", year, month, day, hour);
            // A record later than the current hour stops the loop after the current day's buffer
            // is flushed, so later records are never saved.
            if (isDateHourOverNow(recordDate)) {
                Log.d(TAG, String.format(Locale.US, "saveRateRawDataAllInfo -> recordDate(%s) is over nowHourDate", recordDate));
                //比較結果為strRateTime大於nowHourDate，強制結束，儲存上一筆資料
                addHeartRateRecordToList(listReturn, arrHeartRateValue, strHeartRateDate);
                break;
            } else if (strFinalSyncTime != null && !isDateHourOverNow(finalSyncDate) && recordDate.before(finalSyncDate)) {
                //和finalSyncDate比較，跳過比finalSyncDate還早的資料
                Log.d(TAG, String.format("saveRateRawDataAllInfo -> recordTime(%s) is before finalSync(%s)", strRecordTime, strFinalSyncTime));
                continue;
            }

            //紀錄最新時間日期
            if (!strLatestDate.equals("")) {
                cal.set(Integer.parseInt(strLatestDate.substring(0, 4)),
                        Integer.parseInt(strLatestDate.substring(4, 6)) - 1,
                        Integer.parseInt(strLatestDate.substring(6, 8)),
                        Integer.parseInt(strLatestDate.substring(8, 10)),
                        0, 0);
                if (recordDate.after(cal.getTime())) {
                    strLatestDate = strRecordTime;
                }
            } else {
                strLatestDate = strRecordTime;
            }

            //一開始沒有Values，直接設定strDate
            if (strHeartRateDate.equals("")) {
                strHeartRateDate = strRecordTime;
            }

            //跨日期
            if (!strRecordTime.substring(0, 8).equals(strHeartRateDate.substring(0, 8))) {//取年月日
                //儲存前一天資料，接下來新增的資料是隔天的
                addHeartRateRecordToList(listReturn, arrHeartRateValue, strHeartRateDate);

                //strDate設為新的年月日時
                strHeartRateDate = strRecordTime.substring(0, 10);//取年月日時
                //arrHeartRateValue初始化為"-1"
                Arrays.fill(arrHeartRateValue, "-1");
            }

            //每10字元為一組，計算平均後依序填入arrHeartRateValue
            int insertIndex = hour * 12;//一個小時會插入12個值，從此處開始插入心率數值
            // The 120 characters after the header form 12 groups of 10 hex characters (5 bytes
            // each), and each group becomes one slot.
            for (int el = 10; el < strValue.length(); el += 10) {
                int averageValue = calHeartRateAvg(strValue.substring(el, el + 10));

                arrHeartRateValue[insertIndex] = String.valueOf(averageValue);

                //update insert value index
                insertIndex++;
            }

            //最後一筆，儲存當天資料
            if (i == count - 1) {
                addHeartRateRecordToList(listReturn, arrHeartRateValue, strHeartRateDate);
            }
        }

        if (listReturn.size() > 0) {
            SimpleDateFormat strDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

            final UserInfo loginUserInfo = dbHelper.getLoginUserInfo();

            for (int i = 0; i < listReturn.size(); i++) {
                Log.d(TAG, "saveRateRawDataAllInfo -> rateList[" + i + "] = " + listReturn.get(i));

                // Every row saved in this pass gets the same write time, to the second.
                String strCurrentDateTime = strDateFormat.format(new Date());

                //parts:日期 時:心率值1,心率值2,心率值3...
                String[] parts = listReturn.get(i).split(":");

                //parts[1]為以逗號串接的心率值
                HeartRateRecord heartRateRecord = new HeartRateRecord(loginUserInfo.getUserId(),
                        parts[0].split(" ")[0], parts[1], 0, 1, strCurrentDateTime);

                //insert heart rate temp
                dbHelper.addOrUpdateHeartRateRecordTemp(heartRateRecord);
            }

            //將temp表資料複製到心率紀錄表
            if (dbHelper.getHeartRateRecordTempCountByUserId(loginUserInfo.getUserId()) > 0) {
                dbHelper.copyHeartRateTempToHeartRateRecord(loginUserInfo.getUserId(), true);

                //delete temp
                dbHelper.deleteHeartRateRecordTemp(loginUserInfo.getUserId());
            }
        }

        //更新finalSync時間
        if (strLatestDate.length() > 0) {
            Log.d(TAG, "saveRateRawDataAllInfo -> Rate_sync_Final_Date =" + strLatestDate);
            pref.edit().putString(PREF_RATE_FINAL_TIME, strLatestDate).apply();
        }
        return 0;
    }

    /**
     * Appends one entry "yyyy/MM/dd HH:" followed by the 288 slot values joined by commas; strDate
     * needs at least 10 characters.
     */
    private void addHeartRateRecordToList(ArrayList<String> listReturn, String[] arrHeartRateValue, String strDate) {
        StringBuilder strHeartRateValues = new StringBuilder();
        String strDateFormat = String.format(Locale.US,"%s/%s/%s %s", strDate.substring(0, 4), strDate.substring(4, 6), strDate.substring(6, 8), strDate.substring(8, 10));

        for (int i = 0; i < arrHeartRateValue.length; i++) {
            strHeartRateValues.append(arrHeartRateValue[i]);
            if (i != arrHeartRateValue.length - 1) {
                strHeartRateValues.append(",");
            }
        }

        listReturn.add(strDateFormat + ":" + strHeartRateValues.toString());
    }

    /**
     * Averages the 2-hex-digit bytes that lie between 40 and 200. For example, "3C3E00FF40" keeps
     * 60, 62 and 64 and gives 62; with no byte in range, it returns -1.
     */
    private int calHeartRateAvg(String hex) {
        int value, sum = 0, count = 0, result = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            //hex轉數值，只計算40~200之間的值
            value = Integer.valueOf(hex.substring(i, i + 2), 16);
            if (value >= 40 && value <= 200) {
                sum += value;
                count++;
            }
        }
        if (count > 0) {
            result = Math.round((float) sum / (float) count);
        }
        return result == 0 ? -1 : result; //沒有有效資料，return -1
    }

    /**
     * The sleep counterpart of getRateHistory: it sets the state to SLEEP and uses the same choice
     * between the last-synced day and seven days back.
     */
    private void getSleepHistory() {
        INT_RAW_DATA = SLEEP;

        String strFinalSynTime = pref.getString(PREF_SLEEP_FINAL_TIME, null);

        //取得目前時間
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String strNowHour = sdf.format(new Date());

        if (strFinalSynTime != null && strFinalSynTime.length() == 10 && Integer.parseInt(strNowHour) >= Integer.parseInt(strFinalSynTime)) {//後兩者較大才不會異常回應
            String strFinalSyncDate = String.format(
                    Locale.US,
                    "%04x%02x%02x00",
                    Integer.parseInt(strFinalSynTime.substring(0, 4)),
                    Integer.parseInt(strFinalSynTime.substring(4, 6)),
                    Integer.parseInt(strFinalSynTime.substring(6, 8)));
            Log.d(TAG, "getSleepHistory() finalTime not null, date: " + strFinalSyncDate);
            manager.getSleepHistory(strFinalSyncDate); //進行日期同步
        } else {
            pref.edit().putString(PREF_SLEEP_FINAL_TIME, null).apply();
            //取得手機目前日期的前7天資料
            String strFinalSyncDate = dayToHexStr(-7) + "00";
            Log.d(TAG, "getSleepHistory() finalTime is null, date: " + strFinalSyncDate);
            manager.getSleepHistory(strFinalSyncDate); //從前7天的原始資料開始同步
        }
    }

    /**
     * Splits sleep history into 130-character hex records like the heart-rate data, stores one
     * temp row per past hour with each 10-character group reduced to a byte, and advances
     * PREF_SLEEP_FINAL_TIME. It returns 1, -1 or 0 like the heart-rate save.
     */
    private int saveSleepRawDataAllInfo(String strSleepRawData) {
        int rawDataLength = strSleepRawData.length();

        if (rawDataLength == 0) {
            Log.d(TAG, "saveSleepRawDataAllInfo -> data length = 0");
            return 1;

        } else if (rawDataLength % 130 != 0) {
            Log.d(TAG, "saveSleepRawDataAllInfo -> data length % 130 != 0");
            //有可能是資料傳輸異常
            return -1;
        }

        ArrayList<String> rawDataArray = new ArrayList<>();
        int year, month, day, hour;
        for (int i = 0; i < rawDataLength; i += 130) {
            year = Integer.valueOf(strSleepRawData.substring(i, i + 130).substring(0, 4), 16); //yyyy
            if (year >= 2000 && year <= 2200)
                rawDataArray.add(strSleepRawData.substring(i, i + 130)); //yyyyMMddHH
        }

        if (rawDataArray.size() == 0) {
            Log.d(TAG, "saveSleepRawDataAllInfo -> valid data length = 0");
            return 1;
        }

        String[] rawDataArr = new String[rawDataArray.size()];
        for (int i = 0; i < rawDataArray.size(); i++) {
            rawDataArr[i] = rawDataArray.get(i);
        }
        sortArrayByDate(rawDataArr);

        Calendar cal = Calendar.getInstance();
        String strFinalSyncTime = pref.getString(PREF_SLEEP_FINAL_TIME, null);
        String strLatestDate = "";
        Date finalSyncDate = null;
        if (strFinalSyncTime != null && strFinalSyncTime.length() == 10) {
            cal.set(Integer.parseInt(strFinalSyncTime.substring(0, 4)),
                    Integer.parseInt(strFinalSyncTime.substring(4, 6)) - 1,
                    Integer.parseInt(strFinalSyncTime.substring(6, 8)),
                    Integer.parseInt(strFinalSyncTime.substring(8, 10)), 0, 0);
            finalSyncDate = cal.getTime();
        }

        //取得目前時間
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String strNowHour = sdf.format(new Date());

        for (int i = 0; i < rawDataArr.length; i++) {
            String strValue = rawDataArr[i];
            Log.d(TAG, "saveSleepRawDataAllInfo -> Rate data =" + strValue);

            year = Integer.valueOf(strValue.substring(0, 4), 16); //yyyy
            month = Integer.valueOf(strValue.substring(4, 6), 16); //MM
            day = Integer.valueOf(strValue.substring(6, 8), 16); //dd
            hour = Integer.parseInt(strValue.substring(8, 10), 16); //HH
            // Each record time is set to minute 04, second 59 of its hour. Because the final-sync
            // time sits at minute 00, the last saved hour is not before it and is processed again
            // on the next sync.
            cal.set(year, month - 1, day, hour, 4, 59);
            Date recordDate = cal.getTime();

            String strRecordTime = String.format(Locale.US,"%04d%02d%02d%02d", year, month, day, hour);
            // A future record ends the loop, and the records after it are left for a later sync.
            if (isDateHourOverNow(recordDate)) {
                //比較結果為recordDate大於nowHourDate，強制結束
                Log.d(TAG, String.format(Locale.US, "saveSleepRawDataAllInfo -> recordDate(%s) is over nowHourDate", recordDate));
                break;
            } else if (finalSyncDate != null && !isDateHourOverNow(finalSyncDate) && recordDate.before(finalSyncDate)) {
                //和finalSyncDate比較，跳過比finalSyncDate還早的資料
                Log.d(TAG, String.format("saveSleepRawDataAllInfo -> recordTime(%s) is before finalSync(%s)", strRecordTime, strFinalSyncTime));
                continue;
            }

            //目前小時的資料不放進資料庫
            if (!strNowHour.equals(strRecordTime)) {
                long strTimestamp = cal.getTimeInMillis() / 1000;
                //每10字元計算一次結果後串接
                StringBuilder tmp = new StringBuilder();
                // The 12 groups become 12 two-character results, so each row stores a 24-character
                // hex string keyed by its timestamp in seconds.
                for (int el = 10; el < strValue.length(); el += 10) {
                    String result = calSleepRawData(strValue.substring(el, el + 10));
                    tmp.append(result);
                }

                //A5SleepValue為計算後的hex字串
                A5SleepRecord a5SleepRecord = new A5SleepRecord(dbHelper.getLoginUserInfo().getUserId(),
                        String.valueOf(strTimestamp),
                        tmp.toString(),
                        0,
                        1);

                //寫入暫存表
                dbHelper.addOrUpdateA5SleepRecordTemp(a5SleepRecord);

            }
            //Final sync date record
            strLatestDate = strRecordTime;
        }

        //更新finalSync時間
        if (strLatestDate.length() > 0) {
            Log.d(TAG, "saveSleepRawDataAllInfo -> strLatestDate: " + strLatestDate);
            pref.edit().putString(PREF_SLEEP_FINAL_TIME, strLatestDate).apply();
        }

        return 0;
    }

    /**
     * Reduces five bytes to one: FF bytes are ignored, FE bytes are counted, and other bytes are
     * summed. For example, "0102FFFE03" sums 1+2+3 and returns "06"; "FEFFFFFFFF" returns "FE".
     */
    private String calSleepRawData(String hex) {
        String strReturn = "FF";
        int value, valueCount = 0, sum = 0, countFE = 0;
        String strHex;
        for (int i = 0; i < hex.length(); i += 2) {
            strHex = hex.substring(i, i + 2);

            if (strHex.equals("FE")) {
                //為FE，累積FE次數
                countFE++;
            } else if (strHex.equals("FF")) {
                //為FF(無效資料)，不處理，繼續跑迴圈
            } else {
                //其餘有效資料
                value = Integer.valueOf(strHex, 16);
                valueCount++; //有效資料累積計數
                sum += value; //將值累積
            }
        }

        if (valueCount == 0) {
            //沒有有效資料，若countFE > 0，return FE
            strReturn = countFE > 0 ? "FE" : "FF";
        } else {
            //總和大於253時回傳FD，其餘轉為Hex
            if (sum > 253) {
                strReturn = "FD";
            } else {
                strReturn = String.format("%02x", sum);
            }
        }
        return strReturn;
    }

    /**
     * Turns the band's sleep sessions into absolute start and end times and stores each finished
     * session with its record date; sessions ending after now are skipped.
     */
    private void saveSleepRecordTime() {
        List<String> list = manager.getAllSleep();//SleepDate, StartTime, EndTime, RecordDate

        for (int i = 0; i < list.size(); i++) {
            // Each entry holds the sleep date as yyyyMMdd, the start and end as minutes of the
            // day, and the record date.
            String[] fields = list.get(i).split(",");
            String sleepDate = fields[0];//裝置睡眠日期
            int startTimeInMin = Integer.parseInt(fields[1]);//換算成時間為當天時間
            int endTimeInMin = Integer.parseInt(fields[2]);
            String recordDate = fields[3];//睡眠紀錄儲存時間

            String timeStartInLong;
            String timeEndInLong;
            //儲存資料庫
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Date parseDate = null;
            try {
                parseDate = sdf.parse(sleepDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (parseDate != null) {
                // The seconds value for midnight of the band's date is the base for both ends of
                // the session.
                long datetimeOfBandDate = parseDate.getTime() / 1000;
                //分鐘數1080以上視為前一天的時間
                if (startTimeInMin >= 2 * 540) {
                    timeStartInLong = String.valueOf(datetimeOfBandDate - ((60 * 24 - startTimeInMin) * 60));
                } else {
                    timeStartInLong = String.valueOf(datetimeOfBandDate + (startTimeInMin * 60));
                }

                if (endTimeInMin >= 2 * 540) {
                    timeEndInLong = String.valueOf(datetimeOfBandDate - ((60 * 24 - endTimeInMin) * 60));
                } else {
                    timeEndInLong = String.valueOf(datetimeOfBandDate + (endTimeInMin * 60));
                }

                SimpleDateFormat sdforStringDT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                String strValue = sdforStringDT.format(new Date(Long.parseLong(timeStartInLong) * 1000));
                String strCurrentDate = sdforStringDT.format(new Date(Long.parseLong(timeEndInLong) * 1000));

                //結束時間晚於現在則略過
                if (new Date().before(new Date(Long.parseLong(timeEndInLong) * 1000))) {
                    Log.d(TAG, String.format(Locale.US, "saveSleepRecordTime -> endDate(%s) is after nowHourDate", (new Date(Long.parseLong(timeEndInLong) * 1000))));
                } else {
                    //Save sleep time
                    dbHelper.insertOrUpdateSleepResultRecordTime(dbHelper.getLoginUserInfo().getUserId(), strValue, strCurrentDate, 1, recordDate);

                    Log.d(TAG, String.format(Locale.US, "saveSleepRecordTime -> start: %s, end: %s, recordDate: %s", strValue, strCurrentDate, recordDate));
                }
            }
        }
    }

    /**
     * Compares the date and now at hour precision by reading "yyyyMMddHH" as an int; this fits in
     * an int for years up to 2146.
     */
    private boolean isDateHourOverNow(Date recordDate) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String dateHour = sdf1.format(recordDate);

        //取得目前時間
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        String nowHour = sdf2.format(new Date());

        return Integer.parseInt(dateHour) > Integer.parseInt(nowHour);
    }

    /**
     * Bubble sort into ascending order of each record's header. Records with equal hours keep
     * their relative order, because only strictly later dates are swapped.
     */
    private void sortArrayByDate(String[] arr) {
        int year, month, day, hour;
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < arr.length - 1; i++) {
            for (int j = 0; j < arr.length - 1 - i; j++) {
                year = Integer.valueOf(arr[j].substring(0, 4), 16); //yyyy
                month = Integer.valueOf(arr[j].substring(4, 6), 16); //MM
                day = Integer.valueOf(arr[j].substring(6, 8), 16); //dd
                hour = Integer.valueOf(arr[j].substring(8, 10), 16); //HH
                cal.set(year, month - 1, day, hour, 0, 0);
                Date date1 = cal.getTime();

                year = Integer.valueOf(arr[j + 1].substring(0, 4), 16); //yyyy
                month = Integer.valueOf(arr[j + 1].substring(4, 6), 16); //MM
                day = Integer.valueOf(arr[j + 1].substring(6, 8), 16); //dd
                hour = Integer.valueOf(arr[j + 1].substring(8, 10), 16); //HH
                cal.set(year, month - 1, day, hour, 0, 0);
                Date date2 = cal.getTime();

                if (date1.after(date2)) {
                    String temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Sends the user's body data, notification toggles, alarms and sedentary reminder to the band,
     * using values from the database and the preferences.
     */
    private void setBasicInfo() {
        final UserInfo loginUserInfo = dbHelper.getLoginUserInfo();

        //身高
        int height = Math.round(Float.parseFloat(dbHelper.getUserHeight(loginUserInfo.getUserName())));
        //體重
        int weight = Math.round(Float.parseFloat(dbHelper.getUserWeight(loginUserInfo.getUserName())));
        //性別
        String gender = dbHelper.getGenderInUserTable(loginUserInfo.getUserName());
        // A null, empty or "0" gender gives false; any other value gives true.
        boolean ifGender = (gender == null || gender.equals("") || gender.equals("0")) ? false : true;

        //來電提醒
        int callFlag = pref.getInt("CallFlag", 0);
        //簡訊提醒
        int SMSFlag = pref.getInt("SMSFlag", 0);
        //持續心率測量
        int rateFlag = pref.getInt("RateFlag", 1);
        //抬腕亮屏
        int raiseWakeFlag = pref.getInt("RaiseWakeFlag", 1);
        //時制
        int hourSystemFlag = pref.getInt("HourSystemFlag", 1);
        //勿擾模式
        int doNoDisturbFlag = pref.getInt("DoNotDisturbFlag", 0);
        //APP提醒
        int RemindFlag = pref.getInt("AppReminderFlag", 0);

        // The birthday's first slash-separated field is taken as the year, and age is the year
        // difference only, ignoring month and day.
        String[] bandBirthday = dbHelper.getBirthdayInUserTable(loginUserInfo.getUserName()).split("/");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
        String tmp = sdf.format(new Date());
        int age = Integer.parseInt(tmp) - Integer.parseInt(bandBirthday[0]);

        Log.d(TAG, "setBasicInfo -> Basic Info：height = " + height +",weight = " + weight + ",gender = " + ifGender + ",age = " + age);

        // Settings are sent only while connected, yet the first-set flag below is cleared in every
        // case, so a disconnected first attempt is not repeated.
        if (manager.isConnect()) {
            manager.sendAgeAndLen(height, weight, 15, 10000, (raiseWakeFlag != 0), ifGender, age);
            manager.sendCall((callFlag != 0));
            manager.sendSms((SMSFlag != 0));
            manager.isOpenRate((rateFlag != 0));//是否開啟持續心率測量
            manager.setHourFormat(hourSystemFlag != 0);

            //勿擾模式，APP提醒設定
            manager.setDisturb(doNoDisturbFlag != 0);
            manager.setAppReminder((RemindFlag != 0));

            //設置三組鬧鐘, Set alarm 1 to 3
            setAlarm(manager);

            //設置久坐提醒, SR = Sedentary Remind
            setSedentary(manager);
        }

        //更新標記，下次不再進行basic info
        pref.edit().putBoolean(PREF_IS_FIRST_SET_BASIC_INFO, false).apply();
    }

    /**
     * Sends alarm slots 1 to 3. Each uses its stored vibration mode, which defaults to 5.
     */
    private void setAlarm(GSH420Manager manager) {
        final AlarmClockRecord alarmClock1 = dbHelper.getAlarmClockSetting(1);
        final AlarmClockRecord alarmClock2 = dbHelper.getAlarmClockSetting(2);
        final AlarmClockRecord alarmClock3 = dbHelper.getAlarmClockSetting(3);

        int alarmMode1 = pref.getInt("Vibration1", 5);
        int alarmMode2 = pref.getInt("Vibration2", 5);
        int alarmMode3 = pref.getInt("Vibration3", 5);

        // A closed alarm is still sent, with placeholder day, hour and minute values and the
        // enabled flag false.
        if (alarmClock1.getClockIsOpen() == 1)
            manager.setAlarm(1, alarmClock1.getClockWeeks(), alarmClock1.getClockHour(), alarmClock1.getClockMinute(), true, alarmMode1);//第一組鬧鐘
        else
            manager.setAlarm(1, "1", 1, 1, false, alarmMode1);

        if (alarmClock2.getClockIsOpen() == 1)
            manager.setAlarm(2, alarmClock2.getClockWeeks(), alarmClock2.getClockHour(), alarmClock2.getClockMinute(), true, alarmMode2);//第二組鬧鐘
        else
            manager.setAlarm(2, "1", 1, 1, false, alarmMode2);

        if (alarmClock3.getClockIsOpen() == 1)
            manager.setAlarm(3, alarmClock3.getClockWeeks(), alarmClock3.getClockHour(), alarmClock3.getClockMinute(), true, alarmMode3);//第三組鬧鐘
        else
            manager.setAlarm(3, "1", 1, 1, false, alarmMode3);
    }

    /**
     * Reads the sedentary-reminder settings. Start and end are "HH:mm" strings with defaults 08:00
     * and 16:00, and the interval defaults to "30".
     */
    private void setSedentary(GSH420Manager manager) {
        //久坐提醒開關, SR = Sedentary Remind
        int sedentaryFlag = pref.getInt("SRFlag", 0);
        String startTime = pref.getString("SR_StartTime", "08:00");
        String endTime = pref.getString("SR_EndTime", "16:00");
        String value = pref.getString("SR_Interval", "30");
        int lunchBreakFlag = pref.getInt("SR_LunchBreakFlag", 0);

        boolean sedentaryFlagBoolean = sedentaryFlag != 0;//久坐提醒開關
        boolean lunchBreakFlagBoolean = lunchBreakFlag != 0;//午休開關
        int interval = Integer.parseInt(value);

        String[] start = startTime.split(":");
        String[] end = endTime.split(":");

        manager.setSedentaryRemind(sedentaryFlagBoolean, interval, Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(end[0]), Integer.parseInt(end[1]), lunchBreakFlagBoolean);
    }

    /**
     * Returns the date nDay days from today as hex year, month and day; for example, -7 gives the
     * date one week back, with month 12 written as "0c".
     */
    private String dayToHexStr(int nDay) {
        Calendar cal;
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, nDay);
        return String.format(Locale.US,"%04x%02x%02x", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    public static boolean isServiceRunning() {
        return serviceIsRunning;
    }

    /**
     * Stores the address and restarts the reconnect loop, with the first attempt 3 s later.
     */
    public void startConnect(String strMac) {
        this.strMac = strMac;

        //將runBleConnect使用handler執行
        bleConnectHandler.removeCallbacks(runBleConnect);
        bleConnectHandler.postDelayed(runBleConnect, 3000);
    }

    /**
     * While disconnected, each run starts a connection and reschedules itself 36 s later. Once
     * connected it neither starts nor reschedules, and SYNC_TIME_OK removes any pending run.
     */
    private final Runnable runBleConnect = new Runnable() {
        @Override
        public void run() {
            if (!manager.isConnect()) {
                manager.start(strMac);
                bleConnectHandler.removeCallbacks(runBleConnect);
                bleConnectHandler.postDelayed(runBleConnect, 36000);
                Log.d(TAG, "bleConnectRunnable -> 連線中...");
            }
        }
    };

    /**
     * Disconnects if connected, closes the manager, and cancels every sync stage and the reconnect
     * loop, so no runnable touches the closed manager afterwards.
     */
    public void close() {
        if (manager != null) {
            if (manager.isConnect())
                manager.activeDisconnect();
            manager.close();
        }

        removeAllSyncRunnable();
        bleConnectHandler.removeCallbacks(runBleConnect);
    }

    /**
     * Cancels every stage runnable but not runBleConnect, which callers remove separately.
     */
    private void removeAllSyncRunnable() {
        syncDataHandler.removeCallbacks(runBasicInfo);
        syncDataHandler.removeCallbacks(runBroadcastInterval);
        syncDataHandler.removeCallbacks(runSyncStep);
        syncDataHandler.removeCallbacks(runSyncRate);
        syncDataHandler.removeCallbacks(runRateHistory);
        syncDataHandler.removeCallbacks(runSyncSleep);
        syncDataHandler.removeCallbacks(runSleepHistory);
        syncDataHandler.removeCallbacks(runFiveMinutes);
    }

    private final Runnable runBasicInfo = new Runnable() {
        public void run() {
            setBasicInfo();
        }
    };

    /**
     * The state is set before the request, so the interval's SUCCESS reply schedules the step
     * sync, and a FAILURE resends the interval.
     */
    private final Runnable runBroadcastInterval = new Runnable() {
        @Override
        public void run() {
            INT_RAW_DATA = BROADCAST_SECOND;
            manager.setBroadcastInterval(broadcastSecond);
        }
    };

    private final Runnable runSyncStep = new Runnable() {
        @Override
        public void run() {
            manager.syncStep();//同步步數
        }
    };

    private final Runnable runSyncRate = new Runnable() {
        @Override
        public void run() {
            manager.syncRate();//同步心率
        }
    };

    private final Runnable runRateHistory = new Runnable() {
        @Override
        public void run() {
            getRateHistory();
        }
    };

    private final Runnable runSyncSleep = new Runnable() {
        @Override
        public void run() {
            manager.syncSleep();//同步睡眠
        }
    };

    private final Runnable runSleepHistory = new Runnable() {
        @Override
        public void run() {
            getSleepHistory();
        }
    };

    /**
     * Restarts the cycle without a new time sync: it raises the three sync flags, tells receivers,
     * and then sets the language or schedules the step sync after 2 s.
     */
    private final Runnable runFiveMinutes = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction("BLE_GSH420_DATA_RECEIVE");
            intent.putExtra("Sync", "Sync");
            sendBroadcast(intent);
            //手動控制重新進行同步
            manager.setStepsSync(true);
            manager.setSleepRawDataSync(true);
            manager.setHeartRateRawDataSync(true);

            if (manager.isSupportLanguageSetting()) {
                manager.setLanguageAccordingToLocale();
            } else {
                syncDataHandler.postDelayed(runSyncStep, 2000);
            }
        }
    };
}
