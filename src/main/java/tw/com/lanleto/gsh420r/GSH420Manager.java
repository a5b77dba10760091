/*
 * Bridges an app and a wrist band reached through the com.yc.pedometer SDK. It connects to a band,
 * turns SDK callbacks into string events for one OnGSH420Listener, forwards incoming calls and app
 * notifications to the band as text, and sends setting and sync commands. SDK callbacks mostly
 * post to mHandler or mUpdateHandler, and those handlers call onValue with an event name and a
 * value. Incoming calls are caught by a PhoneStateListener and rebroadcast inside the app.
 * MsgReceiver then filters them, along with other notification broadcasts, against the call, SMS
 * and app flags before writing to the band. The expected order is getInstance, setGSH420Listener,
 * getInit, then start, because getInit dereferences the listener and sets the static context that
 * registration, contact lookup and initUpdates read.
 */
package tw.com.lanleto.gsh420r;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yc.pedometer.info.HeartRateHeadsetSportModeInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.SportsModesInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.listener.RateCalibrationListener;
import com.yc.pedometer.listener.TurnWristCalibrationListener;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.sdk.RateChangeListener;
import com.yc.pedometer.sdk.ServiceStatusCallback;
import com.yc.pedometer.sdk.StepChangeListener;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.CalendarUtils;
import com.yc.pedometer.utils.GetFunctionList;
import com.yc.pedometer.utils.GlobalVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One shared instance implements the SDK's service-status, result and calibration callbacks
 * itself, so start and OnServiceStatuslt register this same object with BluetoothLeService.
 */
public class GSH420Manager implements ServiceStatusCallback, ICallback, RateCalibrationListener, TurnWristCalibrationListener {

    private final String TAG = "GSH420Manager";

    /**
     * 電話
     */
    public static final String CALL = "com.android.call.ringing";
    /**
     * 簡訊
     */
    public static final String MMS = "com.android.mms";
    /**
     * A second messaging package treated exactly like MMS: MsgReceiver forwards its text only
     * while SMSFlag is on.
     */
    public static final String MMS2 = "com.google.android.apps.messaging";
    /**
     * QQ
     */
    public static final String QQ = "com.tencent.mobileqq";
    /**
     * SKYPE
     */
    public static final String SKYPE = "com.skype.raider";
    /**
     * FACEBOOK
     */
    public static final String MESSENGER = "com.facebook.orca";

    /**
     * Gmail
     */
    public static final String GMAIL = "com.google.android.gm";

    /**
     * WHATSAPP
     */
    public static final String WHATSAPP = "com.whatsapp";

    /**
     * WeiXin(WeChat)
     */
    public static final String WX = "com.tencent.mm";

    /**
     * LINE
     */
    public static final String LINE = "jp.naver.line.android";

    /**
     * Held statically and built on the first getInstance call only, so the context passed to later
     * calls is ignored and the SDK helpers stay bound to the first one.
     */
    private static GSH420Manager mGSH420Manager = null;
    /**
     * Set by getInit and read by registerBroadCast, the call listener, getPhoneContactName, close,
     * initUpdates and isSupportLanguageSetting; it stays null until getInit runs.
     */
    private static Context context;
    /**
     * Sole event sink; every handler calls onValue on it without checking, so it must be set
     * before getInit and before any SDK callback can arrive.
     */
    private OnGSH420Listener gsh420Listener;

    /**
     * What codes for mHandler; each handled code becomes one onValue event, and codes that carry
     * data put it in arg1.
     */
    private final int CONNECTED_MSG = 0;
    private final int SYNC_TIME_OK_MSG = 1;
    private final int STEP_SYNC_MSG = 2;
    private final int OFFLINE_24_HOUR_RATE_SYNCING_MSG = 3;
    private final int OFFLINE_24_HOUR_RATE_SYNC_OK_MSG = 4;
    private final int SLEEP_SYNC_MSG = 5;
    private final int UPDATE_STEP_UI_MSG = 6;
    private final int UPDATE_REAL_RATE_MSG = 7;
    private final int DISCONNECT_MSG = 8;
    private final int FIND_PHONE_MSG = 9;
    private final int SYNC_LANGUAGE_MSG = 10;
    private final int GET_BATTERY_MSG = 11;
    private final int GET_UPDATE_VERSION_MSG = 12;

    /**
     * Set by start or by the first status 39, and cleared by activeDisconnect; a null value lets
     * OnServiceStatuslt wire the service again.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Created once by initUpdates, then shared by the version check in OnResult, getUpdateVersion
     * and startToUpdate.
     */
    private Updates mUpdates;

    /**
     * Only fetches SDK singletons and the SDK settings preferences; no receiver or listener is
     * registered until getInit.
     */
    private GSH420Manager(Context context) {
        mySQLOperate = UTESQLOperate.getInstance(context);
        mDataProcessing = DataProcessing.getInstance(context);
        mWriteCommand = WriteCommandToBLE.getInstance(context);
        mBLEServiceOperate = BLEServiceOperate.getInstance(context);

        sp = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
    }

    public static GSH420Manager getInstance(Context context) {
        if (mGSH420Manager == null) {
            mGSH420Manager = new GSH420Manager(context);
        }
        return mGSH420Manager;
    }

    /**
     * Latest day totals from the step listener, kept so mHandler can format them on its own
     * thread; mDistance is already multiplied by 1000.
     */
    private int mStep = 0;
    /**
     * Last rate seen, whether in range or not; start resets it to 0 so the first reading after
     * connecting is not dropped as a repeat.
     */
    private int mPreRate = 0;
    private float mDistance = 0;
    private float mCalorie = 0;
    private final UTESQLOperate mySQLOperate;
    private final DataProcessing mDataProcessing;
    private final WriteCommandToBLE mWriteCommand;
    private final BLEServiceOperate mBLEServiceOperate;
    /**
     * SDK settings preferences; this class only reads the "ble_connected" and
     * "img_local_version_name" keys and never writes them.
     */
    private final SharedPreferences sp;

    /**
     * isBleConnect is refreshed from "ble_connected" on connect, on disconnect and in isConnect;
     * the three sync flags are only stored and returned for callers.
     */
    private boolean isBleConnect, isStepsSync, isSleepRawDataSync, isHeartRateRawDataSync;
    /**
     * Gates for forwarding: CallFlag, SMSFlag and APPFlag for MsgReceiver, and FindPhoneFlag for
     * status 62. getInit loads them from "GSH420_SET", and the setters change only the in-memory
     * values.
     */
    private boolean CallFlag, SMSFlag, APPFlag, FindPhoneFlag;

    // 初始化呼叫這個方法
    public void getInit(Context context) {
        // Registrations made with an earlier context are released before registering again.
        if (GSH420Manager.context != null) {
            // unregisterAppReceivers tolerates receivers that were never registered on that
            // context, so a repeated getInit does not fail here.
            unregisterAppReceivers(GSH420Manager.context);
        }
        // Set before registering, because registerBroadCast, the call listener and
        // getPhoneContactName all read this static context.
        GSH420Manager.context = context;
        // The level stays unknown until the band answers a read, so getBattery returns -1 after
        // each getInit until then.
        battery = -1;
        // Battery
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVariable.READ_BATTERY_ACTION);

        // mReceiver stores the level carried by READ_BATTERY_ACTION and raises the GET_BATTERY
        // event.
        registerAppReceiver(context, mReceiver, filter);

        // Live step and rate updates from the SDK flow into the two listener fields below, which
        // hand their values off to mHandler.
        mDataProcessing.setOnStepChangeListener(mOnStepChangListener);
        mDataProcessing.setOnRateListener(mOnRateListener);

        // Service status arrives at OnServiceStatuslt, which wires this object into
        // BluetoothLeService on status 39.
        mBLEServiceOperate.setServiceStatusCallback(this);

        // Restores the last stored connection state from preferences rather than querying the
        // band.
        isBleConnect = sp.getBoolean("ble_connected", false);
        SharedPreferences sharedPreferences = context.getSharedPreferences("GSH420_SET", Context.MODE_PRIVATE);
        CallFlag = sharedPreferences.getInt("CallFlag", 0) != 0;
        SMSFlag = sharedPreferences.getInt("SMSFlag", 0) != 0;
        APPFlag = sharedPreferences.getInt("AppReminderFlag", 0) != 0;
        // Find-phone defaults to on and the other three flags default to off when nothing is
        // stored; any non-zero stored int counts as on.
        FindPhoneFlag = sharedPreferences.getInt("FindPhoneFlag", 1) != 0;

        registerBroadCast();

        // Tells the listener setup is done; a listener not yet set throws here.
        gsh420Listener.onValue("SMART_BAND_SERVICE", "SMART_BAND_SERVICE");

        // 來電時 注册手机电话状态监听
        TelephonyManager tpm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tpm != null) {
            // Call-state changes go to the listener field below; the next getInit stops them on
            // the old context with LISTEN_NONE.
            tpm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    // 手机电话监听状态
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the ringing state does work; idle and off-hook just print.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // 电话呼叫被终止
                    System.out.println("結束通話");
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    // 电话铃声响起
                    System.out.println("響鈴:來電號碼" + incomingNumber);
                    // The check reads the static context, which stays null if the listener fires
                    // before getInit has set it.
                    if (context != null) {
                        // The contact name, or the number itself when no contact matches, becomes
                        // the text sent to the band.
                        String contactName = getPhoneContactName(incomingNumber);
                        System.out.println("incomingNumber: " + incomingNumber + ", contactName: " + contactName);
                        Intent sendIntent = new Intent();// 创建Intent对象
                        sendIntent.setAction("tw.com.lanleto.gsh420r_SEND_MSG_BROADCAST");
                        // Limiting the broadcast to this package and using the action MsgReceiver
                        // filters on puts the call into the same path as app notifications, where
                        // CallFlag decides whether it is sent.
                        sendIntent.setPackage(context.getPackageName());
                        sendIntent.putExtra("packageName", CALL);
                        sendIntent.putExtra("tickerText", contactName);
                        context.sendBroadcast(sendIntent);// 发送广播
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // 电话接通
                    System.out.println("接聽");
                    break;
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    // step
    private final StepChangeListener mOnStepChangListener = new StepChangeListener() {
        @Override
        public void onStepChange(StepOneDayAllInfo StepOneDayAllInfo) {
            Log.d(TAG, "mOnStepChangListener");
            // A null day total is ignored, so the previous values stay in place.
            if (StepOneDayAllInfo != null) {
                Log.d(TAG, "mOnStepChangListener -> date = " + StepOneDayAllInfo.getCalendar());
                mStep = StepOneDayAllInfo.getStep();
                // The SDK distance is scaled by 1000 before display; 1.2345 is stored as 1234.5,
                // which mHandler later rounds to 1235.
                mDistance = StepOneDayAllInfo.getDistance() * 1000;
                mCalorie = StepOneDayAllInfo.getCalories();

                Log.d(TAG, "mOnStepChangListener -> step = " + mStep + ", distance =" + mDistance + ", calorie =" + mCalorie);
                // The message carries no payload, and mHandler reads the three fields when it
                // runs, so a newer update may already have replaced them.
                mHandler.sendEmptyMessage(UPDATE_STEP_UI_MSG);
            }
        }
    };

    // heart
    private final RateChangeListener mOnRateListener = new RateChangeListener() {
        @Override
        public void onRateChange(int rate, int maxRate) {
            // Equal consecutive readings are dropped, so 72 followed by 72 is sent once.
            if (mPreRate != rate) {
                mPreRate = rate;
                // Only 41 to 199 is forwarded; an out-of-range reading still updates mPreRate, so
                // a repeat of that reading stays silent too.
                if (rate > 40 && rate < 200) {
                    Message msg = new Message();
                    msg.what = UPDATE_REAL_RATE_MSG;
                    msg.arg1 = rate;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Receives update progress from Updates, set up in initUpdates. Code 100 becomes START_UPDATE,
     * 101 DOWNLOAD_FAILED, 102 FINISH_UPDATE and 103 UPDATE_PROGRESS with arg1 as the value; other
     * codes are ignored.
     */
    private final Handler mUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    gsh420Listener.onValue("DOWNLOAD_FAILED", "DOWNLOAD_FAILED");
                    break;
                case 100:
                    gsh420Listener.onValue("START_UPDATE", "START_UPDATE");
                    break;
                case 102:
                    gsh420Listener.onValue("FINISH_UPDATE", "FINISH_UPDATE");
                    break;
                case 103:
                    gsh420Listener.onValue("UPDATE_PROGRESS", String.valueOf(msg.arg1));
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    /**
     * Built with the constructor that takes no Looper, so it runs on the looper of the thread that
     * creates the singleton, and callbacks from SDK threads reach the listener there.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECTED_MSG:
                    // Connect and disconnect both reread the flag from preferences instead of
                    // setting it directly.
                    isBleConnect = sp.getBoolean("ble_connected", false);
                    gsh420Listener.onValue("CONNECT", "CONNECT");
                    break;
                case SYNC_TIME_OK_MSG:
                    gsh420Listener.onValue("SYNC_TIME_OK", "SYNC_TIME_OK");
                    break;
                case DISCONNECT_MSG:
                    isBleConnect = sp.getBoolean("ble_connected", false);
                    gsh420Listener.onValue("DISCONNECT", "DISCONNECT");
                    break;
                case SLEEP_SYNC_MSG:
                    gsh420Listener.onValue("SLEEP_SYNC_OK", "SLEEP_SYNC_OK");
                    break;
                case STEP_SYNC_MSG:
                    gsh420Listener.onValue("STEP_SYNC_OK", "STEP_SYNC_OK");
                    break;
                case OFFLINE_24_HOUR_RATE_SYNC_OK_MSG:
                    gsh420Listener.onValue("RATE_SYNC_OK", "RATE_SYNC_OK");
                    break;
                case UPDATE_STEP_UI_MSG: {
                    // Formats "step,distance,calorie" with distance rounded to an int and calorie
                    // floored as a double, so 1234 steps, 1234.5 and 56.7 give "1234,1235,56.0".
                    gsh420Listener.onValue("STEP_LISTENER", mStep + "," + Math.round(mDistance) + "," + Math.floor(mCalorie));
                }
                break;
                case UPDATE_REAL_RATE_MSG:
                    gsh420Listener.onValue("REAL_RATE_LISTENER", String.valueOf(msg.arg1));
                    break;
                case FIND_PHONE_MSG:
                    gsh420Listener.onValue("FIND_PHONE", "FIND_PHONE");
                    break;
                case SYNC_LANGUAGE_MSG:
                    gsh420Listener.onValue("SYNC_LANGUAGE_OK", "SYNC_LANGUAGE_OK");
                    break;
                case GET_BATTERY_MSG:
                    gsh420Listener.onValue("GET_BATTERY", "GET_BATTERY");
                    break;
                case GET_UPDATE_VERSION_MSG:
                    // arg1 is -1 from OnResult and from most server callbacks, and 0 for server
                    // code 202.
                    gsh420Listener.onValue("GET_UPDATE_VERSION", String.valueOf(msg.arg1));
                    break;
            }
            return false;
        }
    });

    /**
     * Registers on the static context, so it must run after getInit has set that field.
     */
    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter("tw.com.lanleto.gsh420r_SEND_MSG_BROADCAST");
        registerAppReceiver(context, MsgReceiver, intentFilter);
    }

    /**
     * IllegalArgumentException means the receiver was not registered on this context; catching it
     * lets re-initialisation go on, and the phone listener is still removed.
     */
    private void unregisterAppReceivers(Context oldContext) {
        try {
            oldContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            oldContext.unregisterReceiver(MsgReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        TelephonyManager tpm = (TelephonyManager) oldContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tpm != null) {
            tpm.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Android 13 and later require an export flag for receivers registered at runtime;
     * RECEIVER_NOT_EXPORTED keeps both receivers private to this app, and older versions use the
     * two-argument form.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns "unknown" for a null or empty number, and otherwise the display name of the first
     * PhoneLookup match. When there is no match, no cursor, or the query throws (for example a
     * SecurityException without contacts permission), it returns the number itself.
     */
    private String getPhoneContactName(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() <= 0) return "unknown";

        String contactName = phoneNumber;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] columns = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(uri, columns, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst())
                    contactName = cur.getString(0);
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactName;
    }

    /**
     * Turns a packageName and tickerText broadcast into at most one text write to the band;
     * packages are matched exactly, and each is gated by its flag.
     */
    private final BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
        private static final String TAG = "MsgReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String sourcePackageName = intent.getStringExtra("packageName");
            // A missing extra and the literal text "null" both become "isNull", which also keeps
            // null out of the switch below.
            if (sourcePackageName == null || "null".equals(sourcePackageName))
                sourcePackageName = "isNull";

            String tickerText = intent.getStringExtra("tickerText");
            if (tickerText == null || "null".equals(tickerText))
                tickerText = "isNull";

            Log.d(TAG, "MsgReceiver: packageName = " + sourcePackageName + ", tickerText = " + tickerText);
            Log.d(TAG, "--------------------------------------------------");

            // Nothing is sent unless both a source and a text are present.
            if ("isNull".equals(sourcePackageName) || "isNull".equals(tickerText)) return;

            // These packages are distinct strings, so at most one branch in default sends; a
            // package that matches none is dropped.
            boolean isMMS = (MMS.equals(sourcePackageName) || MMS2.equals(sourcePackageName)),
                    isCall = (CALL.equals(sourcePackageName)), isWhatsApp = (WHATSAPP.equals(sourcePackageName)),
                    isLINE = (LINE.equals(sourcePackageName));

            switch (sourcePackageName) {
                case QQ:
                    // All app sources share APPFlag; only the number passed along with the text
                    // differs between them.
                    if (APPFlag) {
                        mWriteCommand.sendTextToBle(tickerText, 1);
                    }
                    break;
                case SKYPE:
                    if (APPFlag) {
                        mWriteCommand.sendTextToBle(tickerText, 8);
                    }
                    break;
                case MESSENGER:
                    if (APPFlag) {
                        mWriteCommand.sendTextToBle(tickerText, 9);
                    }
                    break;
                case WX:
                    if (APPFlag) {
                        mWriteCommand.sendTextToBle(tickerText, 2);
                    }
                    break;
                case GMAIL:
                    if (APPFlag) {
                        mWriteCommand.sendTextToBle(tickerText, 19);
                    }
                    break;
                default:
                    if (isWhatsApp) {
                        if (APPFlag) {
                            mWriteCommand.sendTextToBle(tickerText, 7);
                        }
                    }
                    if (isLINE) {
                        if (APPFlag) {
                            mWriteCommand.sendTextToBle(tickerText, 11);
                        }
                    }
                    // MMS and MMS2 both depend on SMSFlag.
                    if (isMMS) {
                        if (SMSFlag) {
                            mWriteCommand.sendTextToBle(tickerText, 3);
                        }
                    }
                    // Calls arrive here through the PhoneStateListener rebroadcast, with the
                    // contact name or number as the text.
                    if (isCall) {
                        if (CallFlag) {
                            mWriteCommand.sendTextToBle(tickerText, 0);
                        }
                    }
                    break;
            }
        }
    };

    // Connects to the band with the given address
    public void start(String bandAddress) {
        // Returns without any event when BLE 4.0 is unsupported or Bluetooth is off, so the
        // listener gets neither CONNECT nor an error.
        if (!mBLEServiceOperate.isSupportBle4_0()) {
            return;
        }

        if (!mBLEServiceOperate.isBleEnabled()) {
            return;
        }

        // If the service is already running it is wired now; otherwise OnServiceStatuslt wires it
        // on status 39.
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setICallback(this);
            mBluetoothLeService.setRateCalibrationListener(this);
            mBluetoothLeService.setTurnWristCalibrationListener(this);
            initUpdates();
        }

        try {
            // The address is upper-cased before connecting; a null address throws inside the try
            // and is only logged.
            mBLEServiceOperate.connect(bandAddress.toUpperCase());
        } catch (Exception e) {
            Log.d(TAG, "BLEServiceOperate connect error");
            e.printStackTrace();
        }

        mPreRate = 0;
    }

    public void close() {
        // Local SDK data is deleted through isDeleteAllSQLTable before disconnecting; this needs
        // getInit to have set the static context.
        deleteAllSQLData(context);
        mBLEServiceOperate.disConnect();
        isBleConnect = false;
    }

    private void deleteAllSQLData(Context context) {
        UTESQLOperate.getInstance(context).isDeleteAllSQLTable();
    }

    /**
     * Reads "ble_connected" on every call, so the answer follows the stored state rather than the
     * last event seen here.
     */
    public boolean isConnect() {
        if (sp == null) {
            isBleConnect = false;
        } else {
            isBleConnect = sp.getBoolean("ble_connected", false);
        }
        return isBleConnect;
    }

    @Override
    public void OnResult(boolean isOneDayAll, int state) {
        Log.d(TAG, "OnResult -> result=" + isOneDayAll + ",status =" + state);
        // Each listed state code is turned into an mHandler code; any other code is only logged.
        switch (state) {
            case 7:
                mWriteCommand.queryDeviceFearture();

                // The update check runs only when a band version is stored; the default "0" skips
                // it.
                String img_local_version_name = sp.getString("img_local_version_name", "0");
                if (!"0".equals(img_local_version_name)) {
                    // check updates
                    int status = mUpdates.accessServerersionStatus(img_local_version_name);
                    // Status 2 raises GET_UPDATE_VERSION with arg1 -1.
                    if (status == 2) // have updates
                    {
                        Message message = new Message();
                        message.what = GET_UPDATE_VERSION_MSG;
                        message.arg1 = -1;
                        mHandler.sendMessage(message);
                    }
                }
                break;
            case 20:
                mHandler.sendEmptyMessage(CONNECTED_MSG);
                // The password status query is posted 600 ms after CONNECTED_MSG and runs on
                // mHandler's looper.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.sendToQueryPasswardStatus();
                    }
                }, 600);
                break;
            case 19:
                mHandler.sendEmptyMessage(DISCONNECT_MSG);
                break;
            case 6:
                mHandler.sendEmptyMessage(SYNC_TIME_OK_MSG);
                break;
            case 81:
                mHandler.sendEmptyMessage(OFFLINE_24_HOUR_RATE_SYNCING_MSG);
                break;
            case 82:
                mHandler.sendEmptyMessage(OFFLINE_24_HOUR_RATE_SYNC_OK_MSG);
                break;
            case 5:
                mHandler.sendEmptyMessage(SLEEP_SYNC_MSG);
                break;
            case 2:
                mHandler.sendEmptyMessage(STEP_SYNC_MSG);
                break;
            // find phone
            case 62:
                // Status 62 reaches the listener only while FindPhoneFlag is on.
                if (FindPhoneFlag) {
                    mHandler.sendEmptyMessage(FIND_PHONE_MSG);
                }
                break;

            case 78:
                mHandler.sendEmptyMessage(SYNC_LANGUAGE_MSG);
                break;
        }

    }

    @Override
    public void OnDataResult(boolean isSendToBleData, int status, byte[] data) {

        Log.d(TAG, "OnDataResult -> status =" + status);
        switch (status) {
            case 68:
                // Hex text of the payload, two upper-case digits per byte.
                String dataResult = byteArrayToHexStr(data);

                // A payload whose first byte prints as F6 is reported as ON_DATA_RESULT SUCCESS;
                // anything else goes to the listener as RAW_DATA hex.
                if (dataResult.length() > 0 && dataResult.startsWith("F6")) {
                    gsh420Listener.onValue("ON_DATA_RESULT", "SUCCESS");
                } else {
                    gsh420Listener.onValue("RAW_DATA", dataResult);
                }
                // Log long results in chunks of 4000 characters
                if (dataResult.length() > 4000) {
                    // Logcat cuts long entries, so the text goes out in 4000-character pieces;
                    // 9000 characters log as 0 to 4000, 4000 to 8000 and 8000 to 9000.
                    for (int i = 0; i < dataResult.length(); i += 4000) {
                        if (i + 4000 < dataResult.length())
                            Log.d(TAG, "OnDataResult =" + dataResult.substring(i, i + 4000));
                        else
                            Log.d(TAG, "OnDataResult =" + dataResult.substring(i));
                    }
                } else {
                    Log.d(TAG, "OnDataResult =" + dataResult + ", byte[].size =" + data.length);
                }
                break;
            case 69:
                gsh420Listener.onValue("ON_DATA_RESULT", "FAILURE");
                break;
        }
    }

    /**
     * Returns null for null input and "" for an empty array; each byte becomes two upper-case hex
     * digits, so {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) return null;

        final char[] HEX_CHAR_TABLE = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF removes sign extension, so byte -1 becomes 255 and maps to "FF"
            // instead of a negative index.
            int v = byteArray[i] & 0xFF;
            hexChars[i * 2] = HEX_CHAR_TABLE[v >>> 4];
            hexChars[i * 2 + 1] = HEX_CHAR_TABLE[v & 0xF];
        }

        return new String(hexChars);
    }

    @Override
    public void OnServiceStatuslt(int status) {
        if (status == 39) {
            // Only the first status 39 wires the service while a reference is held. mUpdates is
            // created once, here or in start when the service is already available.
            if (mBluetoothLeService == null) {
                mBluetoothLeService = mBLEServiceOperate.getBleService();
                mBluetoothLeService.setICallback(this);
                mBluetoothLeService.setRateCalibrationListener(this);
                mBluetoothLeService.setTurnWristCalibrationListener(this);

                initUpdates();
            }
        } else if (status == 19) {
            // Statuses 19 and 20 are only logged here; CONNECT and DISCONNECT events for the
            // listener come from OnResult.
            Log.d(TAG, "OnServiceStatuslt -> 設備斷線");
        } else if (status == 20) {
            Log.d(TAG, "OnServiceStatuslt -> 設備已連接");
        }
    }

    /**
     * The guard makes this run once per singleton. It binds Updates to mUpdateHandler for progress
     * and to onServerCallbackListener for version answers, and it reads the static context.
     */
    private void initUpdates() {
        if (mUpdates != null) return;
        mUpdates = Updates.getInstance(context);
        mUpdates.setHandler(mUpdateHandler);
        mUpdates.registerBroadcastReceiver();
        mUpdates.setOnServerCallbackListener(onServerCallbackListener);
    }

    /**
     * Clearing mBluetoothLeService lets the next status 39 wire the service again, while mUpdates
     * is kept. Exceptions from the SDK disconnect are caught so the GATT reset below still runs.
     */
    public void activeDisconnect() {
        if (mBluetoothLeService != null) {
            try {
                mBluetoothLeService.activeDisconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBluetoothLeService = null;
        }
        if (mWriteCommand != null) mWriteCommand.initBluetoothGatt(null);
    }

    /**
     * The STEP_SYNC_OK event comes from OnResult state 2; stored days are read back with
     * getOneDayTotalStepInfo or getAllDayStep.
     */
    public void syncStep() {
        mWriteCommand.syncAllStepData();
    }

    public void setStepsSync(boolean isStepsSync) {
        this.isStepsSync = isStepsSync;
    }

    public boolean isStepsSync() {
        return isStepsSync;
    }

    /**
     * calendar is handed straight to the SDK query without any formatting.
     */
    public StepInfo getOneDayTotalStepInfo(String calendar) {
        return mySQLOperate.queryStepInfo(calendar);
    }

    public List<StepOneDayAllInfo> getAllDayStep() {
        return mySQLOperate.queryRunWalkAllDay();
    }

    public void syncSleep() {
        mWriteCommand.syncAllSleepData();
    }

    public void setSleepRawDataSync(boolean isSleepRawDataSync) {
        this.isSleepRawDataSync = isSleepRawDataSync;
    }

    public boolean isSleepRawDataSync() {
        return isSleepRawDataSync;
    }

    /**
     * Covers today and the six days before it, oldest first, and skips days with no record. Each
     * entry is "date,begin,end,previous date", where the last part is the day before, so offset -2
     * is paired with offset -3.
     */
    public List<String> getAllSleep() {

        List<String> sleepList = new ArrayList<>();

        // 睡眠
        int getVoiceDay = -6;
        SleepTimeInfo sleepTimeInfo;
        for (int day = getVoiceDay; day <= 0; day++) {
            sleepTimeInfo = mySQLOperate.querySleepInfo(CalendarUtils.getCalendar(day));
            if (sleepTimeInfo != null) {
                String beginDate = CalendarUtils.getCalendar(day);
                String time1 = sleepTimeInfo.getBeginTime();
                String time2 = sleepTimeInfo.getEndTime();
                String date1 = CalendarUtils.getCalendar(day - 1);
                sleepList.add(beginDate + "," + time1 + "," + time2 + "," + date1);
            }
        }

        return sleepList;
    }

    /**
     * Same entry format over offsets -90 to 0, so up to 91 entries, with each day queried
     * separately.
     */
    public List<String> getAllSleepThreeMonths() {
        List<String> sleepList = new ArrayList<>();

        // 睡眠
        int getVoiceDay = -90;
        SleepTimeInfo sleepTimeInfo;
        for (int day = getVoiceDay; day <= 0; day++) {
            sleepTimeInfo = mySQLOperate.querySleepInfo(CalendarUtils.getCalendar(day));
            if (sleepTimeInfo != null) {
                String beginDate = CalendarUtils.getCalendar(day);
                String time1 = sleepTimeInfo.getBeginTime();
                String time2 = sleepTimeInfo.getEndTime();
                String date1 = CalendarUtils.getCalendar(day - 1);
                sleepList.add(beginDate + "," + time1 + "," + time2 + "," + date1);
            }
        }

        return sleepList;
    }

    /**
     * The RATE_SYNC_OK event comes from OnResult state 82.
     */
    public void syncRate() {
        mWriteCommand.sync24HourRate();
    }

    public void setHeartRateRawDataSync(boolean isHeartRateRawDataSync) {
        this.isHeartRateRawDataSync = isHeartRateRawDataSync;
    }

    public boolean isHeartRateRawDataSync() {
        return isHeartRateRawDataSync;
    }

    public void setGSH420Listener(OnGSH420Listener gsh420Listener) {
        this.gsh420Listener = gsh420Listener;
    }

    // 警報 int id, String days , int hrs, int min, boolean isEnable, int type
    public void setAlarm(int id, String days, int hrs, int min, boolean isEnable, int type) {
        // Entries 0 to 6 are the bits for days "1" to "7", and entry 7 ("8") is all days. Each day
        // is parsed and its bit added, so "1,7" gives 0x02 + 0x01 = 0x03. Each day must be listed
        // once, since values are summed rather than OR-ed. A value outside 0..8 throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        byte[] week = {0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x01, 0x7F};

        // Used as is when the alarm is disabled; the days string is then not parsed, so it may be
        // null in that case.
        byte day = 0x7F;

        if (isEnable) {
            String[] day_array = days.split(",");

            int week_setting = 0;

            for (String value : day_array) {
                // "0" is the alarm screen's "never repeat": no day bit.
                if ("0".equals(value)) continue;
                int index = Integer.parseInt(value) - 1;
                week_setting += byteToInt(week[index]);
            }

            // The sum is cast to a byte; listing days 1 to 7 once each gives 0x7F, the same as
            // "8", and "0" alone gives 0.
            day = (byte) week_setting;
        }

        mWriteCommand.sendToSetAlarmCommand(id, day, hrs, min, isEnable, type);
    }

    private int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Only the seven caller arguments vary; every other argument passed to the SDK is a fixed
     * value.
     */
    public void sendAgeAndLen(int height, int len, int weight, int age, boolean isMale, boolean isMetric, int bp) {
        mWriteCommand.sendStepLenAndWeightToBLE(height, len, weight, age, isMale, false, 150, isMetric, bp, false, false, 50, 0, true);
    }

    /**
     * Changes only the in-memory CallFlag that MsgReceiver checks; nothing is sent to the band or
     * saved.
     */
    public void sendCall(boolean isOpen) {
        CallFlag = isOpen;
    }

    /**
     * Changes only the in-memory SMSFlag; nothing is sent or saved.
     */
    public void sendSms(boolean isOpen) {
        SMSFlag = isOpen;
    }

    // 久坐
    public void setSedentaryRemind(boolean isOpen, int interval, int beginHour, int beginMinute, int endHour, int endMinute, boolean isAllDay) {
        // The SDK takes the switch as 1 or 0, and takes the interval after the end time rather
        // than first.
        int sedentary_command_switch = isOpen ? 1 : 0;
        mWriteCommand.sendSedentaryRemindCommand(sedentary_command_switch, beginHour, beginMinute, endHour, endMinute, interval, isAllDay);
    }

    // Unit
    public void setHourFormat(boolean isOpen) {
        // true selects mode 1 and false selects mode 2; the first argument is always 1.
        int time_mode = isOpen ? 1 : 2;
        mWriteCommand.sendUnitAndHourFormatToBLE(1, time_mode);
    }

    // Disturb
    public void setDisturb(boolean isOpen) {
        // Only the third flag comes from the caller; the other flags and the four time values are
        // fixed.
        mWriteCommand.sendDisturbToBle(false, false, isOpen, 22,
                0, 8, 0);
    }

    /**
     * Only 1, 5 and 10 select a command string; the string is converted to bytes and sent through
     * universalInterface with 1.
     */
    public void setRateMinutes(int minute) {
        String f60 = "";
        switch (minute) {
            case 1:
                f60 = "F60101";
                break;
            case 5:
                f60 = "F60105";
                break;
            case 10:
                f60 = "F6010A";
                break;
        }

        byte[] f60_arr = WriteCommandToBLE.hexString2Bytes(f60);
        mWriteCommand.universalInterface(f60_arr, 1);
    }

    /**
     * The date text is appended unchanged to the f6fa prefix, and the whole string goes through
     * hexString2Bytes, so it must already be in the form that method accepts.
     */
    public void getRateHistory(String date) {
        String f6fa = "f6fa";
        String cmd_f6fa_Date = f6fa + date;

        Log.d(TAG, "getRateHistory Cmd =" + cmd_f6fa_Date);

        byte[] f6fa_arr = WriteCommandToBLE.hexString2Bytes(cmd_f6fa_Date);
        mWriteCommand.universalInterface(f6fa_arr, 1);
    }

    /**
     * Works like setRateMinutes with the F602 prefix, and accepts only 1 or 5.
     */
    public void setSleepMinutes(int minute) {
        String f60 = "";
        switch (minute) {
            case 1:
                f60 = "F60201";
                break;
            case 5:
                f60 = "F60205";
                break;
        }

        byte[] f60_arr = WriteCommandToBLE.hexString2Bytes(f60);
        mWriteCommand.universalInterface(f60_arr, 1);
    }

    public void getSleepHistory(String date) {
        String f6fb = "f6fb";
        String cmd_f6fb_Date = f6fb + date;

        Log.d(TAG, "getSleepHistory Cmd =" + cmd_f6fb_Date);

        byte[] f6fb_arr = WriteCommandToBLE.hexString2Bytes(cmd_f6fb_Date);
        mWriteCommand.universalInterface(f6fb_arr, 1);
    }

    /**
     * The seconds become two lower-case hex digits after F603, so 10 gives "F6030a" and 40 gives
     * "F60328".
     */
    public void setBroadcastInterval(int _10to40_Second) {
        String F603 = "F603";

        String NN = String.format("%02x", _10to40_Second);

        // 發送指令
        String cmd = F603 + NN;

        byte[] cmdArr = WriteCommandToBLE.hexString2Bytes(cmd);
        mWriteCommand.universalInterface(cmdArr, 1);
    }

    /**
     * Reads the function list for the static context, so getInit must have run.
     */
    public boolean isSupportLanguageSetting() {
        return GetFunctionList.isSupportFunction_Second(context, 8);
    }

    /**
     * Language zh with country CN sends 1, zh with any other country (for example zh_TW) sends 23,
     * and every other language sends 2.
     */
    public void setLanguageAccordingToLocale() {
        String languageType = Locale.getDefault().getLanguage();
        if (languageType.equals("zh")) {
            String CountryType = Locale.getDefault().getCountry();
            if (CountryType.equals("CN")) {
                mWriteCommand.syncBandLanguage(1);
            } else {
                mWriteCommand.syncBandLanguage(23);
            }
        } else {
            mWriteCommand.syncBandLanguage(2);
        }
    }

    public void isOpenRate(boolean isOpenRate) {
        mWriteCommand.open24HourRate(isOpenRate);
    }

    /**
     * Changes only the in-memory APPFlag that MsgReceiver checks for app sources.
     */
    public void setAppReminder(boolean isOpen) {
        APPFlag = isOpen;
    }

    /**
     * Changes only the in-memory flag checked on status 62.
     */
    public void setFindPhone(boolean isOpen) {
        FindPhoneFlag = isOpen;
    }

    /**
     * Written by mReceiver and read by getBattery; -1 means no reading yet.
     */
    private int battery = -1;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (GlobalVariable.READ_BATTERY_ACTION.equals(action)) {
                // A broadcast without the extra also stores -1, and GET_BATTERY fires either way,
                // so a listener reading getBattery should handle -1.
                battery = intent.getIntExtra("get_ble_battery", -1);

                mHandler.sendEmptyMessage(GET_BATTERY_MSG);
            }
        }
    };

    /**
     * The level arrives later through mReceiver and the GET_BATTERY event, not as a return value.
     */
    public void checkBattery() {
        mWriteCommand.sendToReadBLEBattery();
    }

    public int getBattery() {
        return battery;
    }

    public void checkUpdates() {
        mWriteCommand.sendToReadBLEVersion();
    }

    /**
     * Returns the stored version, "0" when none is stored, or "" when the stored value is empty.
     */
    public String getCurrentVersion() {
        String img_local_version_name = sp.getString("img_local_version_name", "0");
        return img_local_version_name != null && img_local_version_name.length() > 0 ? img_local_version_name : "";
    }

    // check updates
    public String getUpdateVersion() {
        // Returns GlobalVariable.bleVersionName only when Updates reports status 1 for the current
        // version and the name is non-empty; otherwise it returns "".
        String version = getCurrentVersion(), serverVersion = "";
        if (mUpdates.getBLEVersionStatus(version) == 1 &&
                GlobalVariable.bleVersionName != null &&
                GlobalVariable.bleVersionName.length() > 0) {
            serverVersion = GlobalVariable.bleVersionName;
        }
        return serverVersion;
    }

    /**
     * Server code 202 becomes arg1 0 and any other code becomes -1; both are sent as the
     * GET_UPDATE_VERSION event.
     */
    private final OnServerCallbackListener onServerCallbackListener = new OnServerCallbackListener() {
        @Override
        public void OnServerCallback(int i, String s) {
            int updateStatus = -1;

            switch (i) {
                case 202:
                    updateStatus = 0;
                    break;
            }

            Message message = new Message();
            message.what = GET_UPDATE_VERSION_MSG;
            message.arg1 = updateStatus;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Starts the band update; progress and the result arrive through mUpdateHandler.
     */
    public void startToUpdate() {
        mUpdates.startUpdateBLE();
    }

    /**
     * This and the callbacks below are required by the implemented interfaces and do nothing here.
     */
    @Override
    public void onTurnWristCalibrationStatus(int turnWristCalibrationStatus) {

    }

    /**
     * HEART CALIBRATION
     */
    @Override
    public void onRateCalibrationStatus(int heartCalibrationStatus) {

    }

    @Override
    public void onCharacteristicWriteCallback(int Status) {

    }

    @Override
    public void onIbeaconWriteCallback(boolean resultStatus, int mark, int Status, String uuid) {

    }

    @Override
    public void onControlDialCallback(boolean resultStatus, int mark, int Status) {

    }

    @Override
    public void onQueryDialModeCallback(boolean resultStatus, int mark, int dialMode, int Status) {

    }

    @Override
    public void onSportsTimeCallback(boolean resultStatus, String sportsTime, int mark, int Status) {

    }

    @Override
    public void OnResultHeartRateHeadset(boolean isOneDayAll, int mark, int sportsFlag, int sportsMode, HeartRateHeadsetSportModeInfo heartRateHeadsetSportModeInfo) {

    }

    @Override
    public void OnResultSportsModes(boolean isOneDayAll, int mark, boolean sportsModesOpenOrClose, int updateType, SportsModesInfo sportsModesInfo) {

    }

}
