/*
 * Shows a paired wristband's steps, sleep and heart rate from the local database and keeps a
 * background Bluetooth data service connecting to it. onCreate loads the stored device from
 * WristbandDatabaseHelper, turns its MAC into colon form, builds a two- or three-page ViewPager,
 * and either restores the connection state or starts connecting; onResume starts and binds
 * CalneZa_GSH420R_DataReceive_Service. Events arrive as broadcasts: the data action carries one
 * extra key per event, and the web-service actions carry a "result" string that replaces the
 * stored device, starts uploads or logs the user out. new_point, device_out and mac are shared by
 * most methods, so page rendering, sharing, unpairing and reconnecting all read the same state.
 * Pairing goes through a QR scan or a typed 16-character serial, and unpairing shows a QR of the
 * MAC before calling the delete service.
 */
package tw.CalneZa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.circleprogress.DonutProgress;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.AddAppLogService;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.service.GetNewUserKeyService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepAnalyzeRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.google.android.zbar.CameraTestActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calrovia.ble.bean.LsDeviceInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tw.com.lanritro.DateUtil;
import tw.com.lanritro.NewCalneZaRecord;
import tw.com.lanritro.Smart_band_heart_rate_chart;
import tw.com.lanritro.Smart_band_sleep_chart;
import tw.com.lanritro.Smart_band_sport_chart;
import tw.com.lanritro.login;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;
import tw.com.lanleto.gsh420r.GSH420Manager;

/**
 * Implements ViewPager.OnPageChangeListener so swiping redraws the page that becomes visible;
 * every place that replaces the adapter also clears and re-adds this listener, so it is registered
 * once per adapter.
 */
public class NewCalneZaGSH420 extends MainActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "NewSmartBandGSH420";

    /**
     * Action that onBleGSH420DataReceive is registered for in registerReceivers; it is public so a
     * sender elsewhere in the app can use the same string, and the receiver decides what happened
     * from which extra key the intent carries.
     */
    public static final String bleGSH420DataReceive = "BLE_GSH420_DATA_RECEIVE";
    /**
     * Default-preferences flag set to true once the sport config download answers "0". onCreate
     * then skips the download and goes straight to getUserDeviceInfo. clearDevice does not reset
     * it, since it clears only the GSH420_SET file and six named *_temp keys.
     */
    public static final String PREF_SPORT_TARGET = "sport_target_downloaded";
    public static final String UploadJsonSleepRecordService = SoHappyParameter.appName + "_UPLOAD_JSON_SLEEP_RECORD_SERVICE";

    /**
     * Request codes handed to startActivityForResult; onActivityResult uses them to tell the
     * Bluetooth-enable prompt (0) from the QR scanner (1).
     */
    private static final int REQUEST_ENABLE_BT = 0;
    private static final int CAMERA_SCAN_REQUEST = 1;

    /**
     * Notification channel id used both when building the find-phone notification and when
     * creating the channel on API 26 and later; the two must match or the notification has no
     * channel there.
     */
    private static final String CHANNEL_ID = "2020";

    /**
     * Label that shows which kind of wristband is paired; it also counts taps, and the fifth tap
     * sends the sleep log.
     */
    private TextView Display_bt_device;

    /**
     * One progress dialog shared by pairing, unpairing and log upload; each reply receiver cancels
     * it before anything else, so the spinner closes whichever request it was shown for.
     */
    private ProgressDialog progressDialog;

    /**
     * Action string for the sport-config reply. It shares its simple name with the imported
     * service class: as an expression the bare name means this String (used in registerReceivers),
     * while DownLoadSportConfigService.class is a class literal and still means the service
     * started in downLoadSportConfigService.
     */
    public final static String DownLoadSportConfigService = SoHappyParameter.appName + "_DOWN_LOAD_SPORT_CONFIG_SERVICE";

    /**
     * The action includes Class.toString(), so it begins with "class
     * tw.CalneZa.NewCalneZaGSH420" followed by the suffix.
     */
    public static final String GetNewUserKeyService = NewCalneZaGSH420.class.toString() + "GET_NEW_USER_KEY_SERVICE";
    /**
     * Each action below has the same name as an imported service class, so the same rule applies:
     * the String is used to build the IntentFilter and Name.class is used with setClass to start
     * the service whose reply is expected on that action.
     */
    public final static String AddUserKeyByUser_Service = SoHappyParameter.appName + "_ADD_USERKEY_BY_USER_SERVICE";
    public final static String DeleteHRMSmartWristbandService = SoHappyParameter.appName + "_DELETE_HRM_SMART_WRISTBAND_SERVICE";
    public final static String AddHRMSmartWristbandService = SoHappyParameter.appName + "_ADD_HRM_SMART_WRISTBAND_SERVICE";
    public final static String UpdateHRMSmartWristbandService = SoHappyParameter.appName + "_UPDATE_HRM_SMART_WRISTBAND_SERVICE";
    public final static String UploadJsonHeartRateRecordService = SoHappyParameter.appName + "_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE";

    /**
     * Bluetooth icon; it flickers while searching, is steady while connected or syncing, and
     * switches to the pressed drawable when no device is paired or Bluetooth was refused.
     */
    private ImageButton btnBtLink;

    /**
     * Page indexes in the order views are added to the adapter: sport 0, sleep 1, heart rate 2.
     * Index 2 exists only after haveHeartRateView builds the three-page adapter.
     */
    private static final int SPORT_VIEW = 0;
    private static final int SLEEP_VIEW = 1;
    private static final int HEART_RATE_VIEW = 2;
    /**
     * Page last reported by onPageSelected; setView, goToChartActivity and goShare branch on it,
     * and both adapter rebuilds reset it to 0 along with the visible page.
     */
    private int new_point = 0;
    private TextView bleStatusTv;

    /**
     * Created with this activity as context before onCreate runs. Every pairing path here calls
     * deleteUserWristbandDevice before insertUserWristbandInfo, so a new device replaces the
     * stored one rather than adding to it.
     */
    private final WristbandDatabaseHelper wristbandDbHelper = new WristbandDatabaseHelper(this);

    /**
     * Current paired device. It starts as an empty LsDeviceInfo so null checks pass before
     * onCreate loads the stored one, and clearDevice(true) sets it to null; callers check
     * getFirmwareVersion() for null to tell the empty placeholder from a real device.
     */
    private LsDeviceInfo device_out = new LsDeviceInfo();
    /**
     * Tab text colors as ARGB ints with full alpha: the first for the selected tab, the second for
     * the other two.
     */
    public final int fcous_color = 0xffffffff;
    public final int nonfcous_color = 0xff93845f;

    private Button btnSport;
    private Button btnSleep;
    private Button btnHeartRate;

    /**
     * Page views inflated once in initViewPager and reused by every adapter rebuild, so the
     * TextView fields found in findSportViews, findSleepViews and findHeartRateViews stay valid
     * after switching between two and three pages.
     */
    private View viewSport;
    private View viewSleep;
    private View viewHeartRate;

    private ViewPager mViewPager;

    /**
     * Singleton from GSH420Manager.getInstance. It is assigned in onCreate after the receivers are
     * registered and again on the GSH420R_init event, so view code checks it for null before
     * asking about connection or sync state.
     */
    public  GSH420Manager manager;

    // 分析中
    private boolean inAnalyzeFlagGSH420 = false;

    /**
     * Created during construction on the main thread, so bleSyncCountRunnable runs on the main
     * looper; each view-state method removes the pending tick before changing the status text.
     */
    private final Handler bleSyncCountHandler = new Handler();

    /**
     * Seconds counted by bleSyncCountRunnable during a step sync and shown after the synchronizing
     * text; every view-state method resets it to 0.
     */
    private int bleSyncCount = 0;

    /**
     * Read together with typeMode in onRequestResult: typeMode PAIR_SET opens the scanner, while
     * BT_SHARE starts the BLE service when this is true and shares a screenshot when it is false.
     */
    private boolean bt_or_share = true;

    private int typeMode;
    private final int PAIR_SET = 1;
    private final int BT_SHARE = 2;

    // sport view
    private DonutProgress sportTargetProgress;
    private TextView sportTodayStepsTv;
    private TextView sportDistanceTv;
    private TextView sportCalorieTv;
    private TextView sportTargetTv;
    private TextView sportReachingRateTv;
    private TextView sportExerciseTimeTv;

    // sleep view
    private DonutProgress sleepTargetProgress;
    private TextView sleepDateTv;
    private TextView sleepTotalTimeTv;
    private TextView lightSleepTv;
    private TextView deepSleepTv;
    private TextView awakeSleepTv;
    private TextView sleepTimeTv;
    private TextView wakeUpTimeTv;

    // heart rate view
    private TextView heartRateTv;
    private TextView heartRateTimeTv;
    private TextView averageHeartRateTv;
    private TextView maximumHeartRateTv;
    private TextView minimumHeartRateTv;

    /**
     * Colon-separated MAC given to startConnect, built two characters at a time from the stored
     * address, e.g. AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF. onCreate appends to it without
     * clearing, relying on a fresh activity's empty builder; onGetNewUserKeyService empties it
     * first with setLength(0).
     */
    private final StringBuilder mac = new StringBuilder();

    /**
     * Holds the raw address without colons, as stored; onGetNewUserKeyService compares it with the
     * server's macAddress to decide whether the paired device changed.
     */
    private String LocalMac = "";  //存放從資料庫拿出來的Mac Address;

    /**
     * Posts runGSH420RService three seconds after startBleDataReceiveService; clearDevice removes
     * the pending post so a cleared device is not reconnected.
     */
    private final Handler mServiceHandler = new Handler();

    /**
     * The counter is reset to 0 only when AddAppLogService replies, so taps after the fifth do
     * nothing until that reply arrives.
     */
    private int uploadSleepLogCount = 0; //上傳Log紀錄上傳次數計算，當量到五次時再上傳ㄧ次Log

    /**
     * Posted with a three-second delay by startBleDataReceiveService. It connects only when the
     * manager reports no connection and the service has been bound; if the bind has not completed
     * by then it does nothing and posts nothing further.
     */
    private final Runnable runGSH420RService = new Runnable() {
        public void run() {
            if(!manager.isConnect() && gsh420_Service != null){
                gsh420_Service.startConnect(mac.toString());
            }
        }
    };

    /**
     * Set in onServiceConnected and not cleared by onServiceDisconnected or onPause, so after an
     * unbind it still refers to the last bound instance; callers only null-check it.
     */
    private CalneZa_GSH420R_DataReceive_Service gsh420_Service;
    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to the service's own ServiceBinder, which works only for a bind
            // to a service running in this process.
            gsh420_Service = ((CalneZa_GSH420R_DataReceive_Service.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Handles the reply to addUserKeyService, the typed or scanned serial-number path. On result
     * "0" it builds an LsDeviceInfo from the reply's Mac and FW extras, replaces the stored
     * wristband row and shows the pairing dialog; any other result, or a missing Mac, shows the
     * failure toast.
     */
    private final BroadcastReceiver onAddUserKeyByUserService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            if ("0".equals(intent.getStringExtra("result"))) {

                // A missing or empty FW extra is treated as A882, so the device name and firmware
                // below fall back to those defaults.
                String deviceType = intent.getStringExtra("FW");

                if(deviceType == null || deviceType.length() == 0)
                    deviceType = "A882";

                String deviceName = "";

                // deviceName is "A5" only for A882, A883, A856 or a value containing T0; anything
                // else, A853 and GSH420R included, leaves it empty. It is also stored as model
                // number and hardware version, which unPairCalneZa later checks.
                if(deviceType.equals("A882") || deviceType.equals("A883") || deviceType.equals("A856") || deviceType.contains("T0"))
                    deviceName ="A5";

                // Firmware is kept only when it is one of the listed values or contains T0 or
                // GSH420R in any case; every other value is stored as A882. Example: FW "gsh420r"
                // stays as given, FW "B100" becomes A882.
                String firmwareVersion = "A882";

                if(deviceType.equals("A856") || deviceType.equals("A853") || deviceType.equals("A883") || deviceType.contains("T0") || deviceType.toUpperCase().contains("GSH420R"))
                    firmwareVersion = deviceType;

                LsDeviceInfo LsdeviceInfo = new LsDeviceInfo();
                LsdeviceInfo.setDeviceId(intent.getStringExtra("Mac"));
                LsdeviceInfo.setDeviceSn("");
                LsdeviceInfo.setDeviceName(deviceName);
                LsdeviceInfo.setMacAddress(intent.getStringExtra("Mac"));
                // The MAC is used for device id, password and broadcast id alike; the serial
                // number is left empty.
                LsdeviceInfo.setPassword(intent.getStringExtra("Mac"));
                LsdeviceInfo.setDeviceType("04");
                LsdeviceInfo.setBroadcastID(intent.getStringExtra("Mac"));
                LsdeviceInfo.setModelNumber(deviceName);

                LsdeviceInfo.setSoftwareVersion("B0");
                LsdeviceInfo.setHardwareVersion(deviceName);
                LsdeviceInfo.setFirmwareVersion(firmwareVersion);
                LsdeviceInfo.setManufactureName("GSH");
                LsdeviceInfo.setSystemId(null);

                // Server dates are normalised for the local table: a value shaped
                // yyyy/MM/ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss. A missing or empty date falls
                // back to a fixed default timestamp.
                String LastUpdated = intent.getStringExtra("date");
                if (LastUpdated != null && LastUpdated.length() > 0) {
                    LastUpdated = LastUpdated.replace("T", " ");
                    LastUpdated = LastUpdated.replace("/", "-");
                } else {
                    LastUpdated = "2009-01-01 00:00:00";
                }

                // Delete then insert replaces the stored device; saveHRMSmartWristband then calls
                // clearDevice(false), which stops the service connection and wipes sync caches but
                // keeps the row just inserted.
                String Mac = intent.getStringExtra("Mac");
                if (Mac != null && Mac.length() > 0) {
                    wristbandDbHelper.deleteUserWristbandDevice();
                    wristbandDbHelper.insertUserWristbandInfo(LastUpdated, LsdeviceInfo);
                    saveHRMSmartWristband(LsdeviceInfo);
                } else {
                    Toast.makeText(NewCalneZaGSH420.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(NewCalneZaGSH420.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Handles the reply to addHRMSmartWristbandService, the scanned "MAC,type" path. On "0" it
     * stores the device with an upper-cased MAC and the reply's Type as name and hardware version;
     * on any other result that still carries a MAC it retries the same values as an update.
     */
    private final BroadcastReceiver onAddHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            if ("0".equals(intent.getStringExtra("result"))) {

                String firmwareVersion = intent.getStringExtra("FirmwareVersion");

                if(firmwareVersion == null || firmwareVersion.length() == 0)
                    firmwareVersion = "A882";

                // Same firmware whitelist as the serial path: listed values or ones containing T0
                // or GSH420R are kept, everything else is stored as A882.
                String firmwareVersion_bk = "A882";

                if(firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.equals("A883") || firmwareVersion.contains("T0") || firmwareVersion.toUpperCase().contains("GSH420R"))
                    firmwareVersion_bk = firmwareVersion;

                // Same date normalisation as the serial path, with the same fixed fallback when
                // CreateDate is missing.
                String createDate = intent.getStringExtra("CreateDate");
                if (createDate != null && createDate.length() > 0) {
                    createDate = createDate.replace("T", " ");
                    createDate = createDate.replace("/", "-");
                } else {
                    createDate = "2009-01-01 00:00:00";
                }

                // Every stored id field uses the upper-cased MAC, so later comparisons and the
                // unpair QR see one spelling regardless of how the scan returned it.
                String mac = intent.getStringExtra("MacAddress");
                if (mac != null && mac.length() > 0) {

                    LsDeviceInfo LsdeviceInfo = new LsDeviceInfo();
                    LsdeviceInfo.setDeviceId(mac.toUpperCase());
                    LsdeviceInfo.setDeviceSn("");
                    LsdeviceInfo.setDeviceName(intent.getStringExtra("Type"));
                    LsdeviceInfo.setMacAddress(mac.toUpperCase());
                    LsdeviceInfo.setPassword(mac.toUpperCase());
                    LsdeviceInfo.setDeviceType("04");
                    LsdeviceInfo.setBroadcastID(mac.toUpperCase());
                    LsdeviceInfo.setModelNumber(intent.getStringExtra("Type"));

                    LsdeviceInfo.setSoftwareVersion("B0");
                    LsdeviceInfo.setHardwareVersion(intent.getStringExtra("Type"));
                    LsdeviceInfo.setFirmwareVersion(firmwareVersion_bk);
                    LsdeviceInfo.setManufactureName("GSH");
                    LsdeviceInfo.setSystemId(null);

                    wristbandDbHelper.deleteUserWristbandDevice();
                    wristbandDbHelper.insertUserWristbandInfo(createDate, LsdeviceInfo);
                    saveHRMSmartWristband(LsdeviceInfo);
                } else {
                    Toast.makeText(NewCalneZaGSH420.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
                }
            }else {
                // A non-zero result falls back to updateHRMSmartWristbandService with the reply's
                // MAC, firmware and Type; the spinner was cancelled above, so a new one is shown
                // and onUpdateHRMSmartWristbandService closes it.
                String mac = intent.getStringExtra("MacAddress");
                if(mac != null && mac.length() > 0){
                    progressDialog = ProgressDialog.show(NewCalneZaGSH420.this, "", getResources().getString(R.string.processing), true, false);
                    updateHRMSmartWristbandService(mac.toUpperCase(), intent.getStringExtra("FirmwareVersion"), intent.getStringExtra("Type"));
                }else{
                    Toast.makeText(NewCalneZaGSH420.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Handles the reply to updateHRMSmartWristbandService. Success stores the device exactly as
     * the add path does; failure shows the server's Message extra when it is non-empty, otherwise
     * the generic failure toast.
     */
    private final BroadcastReceiver onUpdateHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            if ("0".equals(intent.getStringExtra("result"))) {

                String firmwareVersion = intent.getStringExtra("FirmwareVersion");

                if(firmwareVersion == null || firmwareVersion.length() == 0)
                    firmwareVersion = "A882";

                String firmwareVersion_bk = "A882";

                if(firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.equals("A883") || firmwareVersion.contains("T0") || firmwareVersion.toUpperCase().contains("GSH420R"))
                    firmwareVersion_bk = firmwareVersion;

                String createDate = intent.getStringExtra("CreateDate");
                if (createDate != null && createDate.length() > 0) {
                    createDate = createDate.replace("T", " ");
                    createDate = createDate.replace("/", "-");
                } else {
                    createDate = "2009-01-01 00:00:00";
                }

                String mac = intent.getStringExtra("MacAddress");
                if (mac != null && mac.length() > 0) {

                    LsDeviceInfo LsdeviceInfo = new LsDeviceInfo();
                    LsdeviceInfo.setDeviceId(mac.toUpperCase());
                    LsdeviceInfo.setDeviceSn("");
                    LsdeviceInfo.setDeviceName(intent.getStringExtra("Type"));
                    LsdeviceInfo.setMacAddress(mac.toUpperCase());
                    LsdeviceInfo.setPassword(mac.toUpperCase());
                    LsdeviceInfo.setDeviceType("04");
                    LsdeviceInfo.setBroadcastID(mac.toUpperCase());
                    LsdeviceInfo.setModelNumber(intent.getStringExtra("Type"));

                    LsdeviceInfo.setSoftwareVersion("B0");
                    LsdeviceInfo.setHardwareVersion(intent.getStringExtra("Type"));
                    LsdeviceInfo.setFirmwareVersion(firmwareVersion_bk);
                    LsdeviceInfo.setManufactureName("GSH");
                    LsdeviceInfo.setSystemId(null);

                    wristbandDbHelper.deleteUserWristbandDevice();
                    wristbandDbHelper.insertUserWristbandInfo(createDate, LsdeviceInfo);
                    saveHRMSmartWristband(LsdeviceInfo);
                } else {
                    Toast.makeText(NewCalneZaGSH420.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
                }

            }else {
                // The server text is shown as given; only a missing or empty Message falls back to
                // the generic string resource.
                String feedback_massage = intent.getStringExtra("Message");
                if(feedback_massage != null && feedback_massage.length() > 0)
                    Toast.makeText(NewCalneZaGSH420.this, feedback_massage, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(NewCalneZaGSH420.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Handles the reply to deleteHRMSmartWristbandService sent from the unpair QR dialog. Only on
     * "0" and only while a real device is loaded does it wipe the local device, including its
     * table row, and leave for NewCalneZaRecord without the OpenA2 extra; other results just close
     * the spinner.
     */
    private final BroadcastReceiver onDeleteHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            if ("0".equals(intent.getStringExtra("result"))) {
                if (device_out != null && device_out.getFirmwareVersion() != null) {
                    clearDevice(true);
                    backToNewCalneZaRecord(false);
                }
            }
        }
    };

    /**
     * onRequestResult compares its requestCode with this value and treats any other code as a
     * refusal, showing the feature-needs-permission toast.
     */
    private final int REQUEST_CAMERA_PERMISSION = 334;

    /**
     * After original sleep records are sent, starts the delete step when temp sleep records
     * counted with flag 1 remain and the delete service is not already running; the result extra
     * is only logged.
     */
    private final BroadcastReceiver onAddOriginalSleepRecordsService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedback_string = intent.getStringExtra("result");
            Log.d(TAG, "onAddOriginalSleepRecordsService receiver "+feedback_string);
            if(!DeleteOriginalSleepRecordsService.isUploading && dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 1) > 0)
                deleteOriginalSleepRecords();
        }
    };

    /**
     * Result "2" logs the user out locally and shows the cert_error dialog, whose only button
     * opens the login screen; every other result, success included, redraws the current page so
     * the not-uploaded count refreshes.
     */
    private final BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedback_string = intent.getStringExtra("result");
            Log.d(TAG, "onUploadJsonSportRecordService result = " + feedback_string);

            if("2".equals(feedback_string)){
                dbHelper.logoutUser();
                showPwdErrorDialog();
            }
            else{
                Log.d(TAG, "onUploadJsonSportRecordService 未知錯誤");
                setView();
            }
        }
    };

    /**
     * Same handling as the sport reply, except that both "2" and "6" log the user out.
     */
    private final BroadcastReceiver onUploadJsonHeartRateRecordService = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedback_string = intent.getStringExtra("result");
            Log.d(TAG, "onUploadJsonHeartRateRecordService result = " + feedback_string);

            if("2".equals(feedback_string) || "6".equals(feedback_string)) {
                dbHelper.logoutUser();
                showPwdErrorDialog();
            }else{
                Log.d(TAG, "onUploadJsonHeartRateRecordService 未知錯誤");
                setView();
            }

        }
    };

    /**
     * Result "2" logs the user out; any other result redraws the page to refresh the pending
     * count.
     */
    private final BroadcastReceiver onUploadJsonSleepRecordService = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedback_string = intent.getStringExtra("result");
            if("2".equals(feedback_string)) {
                dbHelper.logoutUser();
                showPwdErrorDialog();
            }else{
                setView();
            }
        }
    };

    /**
     * On "0" records that the sport target has been downloaded and redraws with the new target;
     * otherwise shows a no-internet toast. Either way getUserDeviceInfo runs next, so onCreate's
     * download branch also ends with a server device check.
     */
    private final BroadcastReceiver onDownLoadSportConfigService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String feedback_string = intent.getStringExtra("result");

            if ("0".equals(feedback_string)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewCalneZaGSH420.this);
                sp.edit().putBoolean(PREF_SPORT_TARGET, true).apply();
                setView();
            } else {
                Toast.makeText(NewCalneZaGSH420.this, getResources().getString(R.string.cannot_connect_to_internet), Toast.LENGTH_SHORT).show();
            }
            getUserDeviceInfo();
        }
    };

    /**
     * Handles the device check from getUserDeviceInfo. It acts only when the server returns a
     * non-empty MAC that differs from LocalMac: the current connection is reset, then the firmware
     * decides whether to reconnect here, hand over to NewCalneZaRecord, or show the no-device page
     * set.
     */
    private final BroadcastReceiver onGetNewUserKeyService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("0".equals(intent.getStringExtra("result"))) {

                String macAddress = intent.getStringExtra("macAddress");
                String firmwareVersion = intent.getStringExtra("FirmwareVersion");

                Log.d(TAG,"onGetNewUserKeyService mac ="+macAddress);
                Log.d(TAG,"onGetNewUserKeyService fw ="+firmwareVersion);

                if(macAddress != null && macAddress.length() > 0 && !LocalMac.equals(macAddress)) {//如果從Call API拿到的新更新mac或是fw有與原本的Mac不相同代表要換新手環連接，需重新清除要所之裝置再連接。
                    Log.d(TAG,"onGetNewUserKeyService CALL API拿到的mac不等於當前的mac");
                    // clearDevice(false) stops the service connection and clears caches but keeps
                    // the local table row, which is then read back into device_out.
                    clearDevice(false);

                    device_out = wristbandDbHelper.getUserWristbandInfo();

                    // A missing firmware value is treated as A882, which sends the flow into the
                    // hand-over branch below.
                    if(firmwareVersion == null || firmwareVersion.length() == 0)
                        firmwareVersion = "A882";

                    // Only GSH420R firmware reconnects here. The listed older firmwares hand over
                    // to NewCalneZaRecord, and any other value resets the page set with no
                    // device.
                    if(firmwareVersion.toUpperCase().contains("GSH420R")) {
                        Log.d(TAG, "onGetNewUserKeyService fw = GSH420R");
                        mac.setLength(0);
                        // Expects an even-length address; for 12 characters i takes 0, 2, ... 10,
                        // and only the pair at i = 10 is appended without a trailing colon.
                        for (int i = 0; i < macAddress.length(); i += 2) {
                            if(i >= macAddress.length()-2)
                                mac.append(macAddress.substring(i, i + 2));
                            else
                                mac.append(macAddress.substring(i, i + 2)).append(":");
                        }
                        // Reconnects to the server's MAC; LocalMac keeps its earlier value.
                        startBleDataReceiveService();
                    } else if (firmwareVersion.equals("A882") || firmwareVersion.equals("A883") || firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.contains("T0")) {
                        Log.d(TAG, "onGetNewUserKeyService fw = 樂心");
                        backToNewCalneZaRecord(false);
                    }
                    else {
                        Log.d(TAG, "onGetNewUserKeyService fw 不是樂心跟gsh420r");
                        updateHeartRateViewAndDeviceName(null);
                    }
                }else{
                    Log.d(TAG,"onGetNewUserKeyService 不作任何動作。");
                }
            }
        }
    };

    /**
     * Handles the reply to the sleep-log upload started by five taps on the device label; it
     * resets the tap count so five more taps are needed, closes the spinner, and shows success or
     * failure in a dialog the user must confirm.
     */
    private final BroadcastReceiver onAddSleepLogService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message;

            uploadSleepLogCount = 0;

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if ("0".equals(intent.getStringExtra("result")))
                message =getString(R.string.bug_upload_success);
            else
                message =getString(R.string.bug_upload_failed);

            showMessageDialog(message);
        }
    };

    /**
     * Dispatches on the first matching extra in this order, so an intent carrying several keys is
     * handled only by the earliest branch that matches.
     */
    private final BroadcastReceiver onBleGSH420DataReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.hasExtra("GSH420R_init")){
                // Re-reads the manager singleton when the service reports it is initialised, so
                // later isConnect and sync checks go to the instance the service set up.
                manager = GSH420Manager.getInstance(getApplicationContext());
            }
            else if(intent.hasExtra("Sync")) {
                // A sync is starting: the ticker begins and shows elapsed seconds until the
                // manager's step sync ends or 60 ticks pass.
                setSyncView();
            }
            else if(intent.hasExtra("STEP")) {
                // Step data arrived, which also means the band is connected, so the connected
                // state is shown before the page redraws.
                setConnectedView();
                setView();
            }
            else if(intent.hasExtra("RATE")) {
                setView();
            }
            else if(intent.hasExtra("UPLOAD_SLEEP_RAW_DATA")) {
                // If sleepAnalysis starts a background analysis, the redraw and upload come from
                // its finish callback; if it returns false, because one is already running or
                // nothing is pending, they happen now.
                if(!sleepAnalysis()) {
                    setView();
                    uploadData();
                }
            }
            else if(intent.hasExtra("HeartRateValue")){
                // Shows a live reading with the phone's current time, not a device timestamp; e.g.
                // a reading at 9:05 shows "09:05". An empty or missing value leaves both fields
                // unchanged.
                String value =  intent.getStringExtra("HeartRateValue");
                if(value != null && value.length() > 0) {
                    heartRateTv.setText(value);
                    String heartRateTime = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + ":" + String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MINUTE));
                    heartRateTimeTv.setText(heartRateTime);
                }
            }
            else if(intent.hasExtra("FIND_PHONE")) {
                // Tapping the notification reopens this activity.
                PendingIntent calneZaIntent = PendingIntent.getActivity(NewCalneZaGSH420.this, 0, new Intent(NewCalneZaGSH420.this, NewCalneZaGSH420.class), 0);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,CHANNEL_ID);
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                mBuilder.setContentTitle(getResources().getString(R.string.app_name));
                mBuilder.setContentText(getResources().getString(R.string.find_phone));
                // Vibration pattern in milliseconds alternating off and on, starting with a 100 ms
                // delay: wait 100, buzz 200, wait 300, buzz 400, wait 500.
                mBuilder.setVibrate(new long[]{100, 200, 300, 400, 500});
                mBuilder.setContentIntent(calneZaIntent);
                mBuilder.setAutoCancel(true);

                // 如果是 Android 8.0 (也就是 Android O) 以後的版本需要另外做 NotificationChannel 的設定
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    // Creating a channel with an existing id on each event does not reset it; the
                    // system keeps the existing channel's user-set importance.
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Noti", importance);
                    // Configure the notification channel.
                    mChannel.setLightColor(Color.GREEN);
                    NotificationManager mNotifyManager =(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    mNotifyManager.createNotificationChannel(mChannel);
                }

                // 建立通知訊息
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Fixed notification id, so repeated find-phone events replace one notification
                // instead of stacking.
                notificationManager.notify(2020, mBuilder.build());
            }
            else if(intent.hasExtra("DISCONNECT")) {
                // Checks the manager's current state, so a disconnect event that arrives after the
                // band has already reconnected leaves the view alone.
                if(!GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
                    setConnectingView();
                }
            }
        }
    };

    /**
     * Ticks once a second while the manager reports a step sync, showing the elapsed seconds. It
     * stops when the sync ends or after tick 61 (count above 60), clears the sync flag, and shows
     * connected or searching. Example: setSyncView posts the first tick at 100 ms, which shows
     * "synchronizing 1".
     */
    private final Runnable bleSyncCountRunnable = new Runnable() {
        public void run() {
            bleSyncCount++;
            if(!GSH420Manager.getInstance(getApplicationContext()).isStepsSync() || bleSyncCount > 60) {
                bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
                // The flag is cleared even when the loop ends by timeout, so the page views, which
                // show the connected text only when no sync is flagged, stop waiting on it.
                GSH420Manager.getInstance(getApplicationContext()).setStepsSync(false);
                if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
                    CommonFunction.stopFlick(btnBtLink);
                    bleStatusTv.setText(R.string.pedo_connected);
                    btnBtLink.setBackgroundResource(R.drawable.bt_button);
                } else
                    setConnectingView();
            }else {
                bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
                Log.d(TAG, "bleSyncCountRunnable bleSyncCount="+bleSyncCount);
                runOnUiThread(new Runnable() {
                    public void run() {
                        String connectString = getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount;
                        bleStatusTv.setText(connectString);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; its result tells initTitleBar
        // whether the custom title layout may be set.
        boolean setFeatureSuccess = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.smart_band_manager);

        // The whole setup is in one try: any exception is reported through sendErrLog and the
        // activity stays with whatever was set up before the failure.
        try {
            initTitleBar(setFeatureSuccess);
            initViews();

            // Receivers are registered before any service is started here, so replies to the
            // download, device check and uploads cannot arrive unheard.
            registerReceivers();

            LsDeviceInfo userWristbandInfo = wristbandDbHelper.getUserWristbandInfo();

            // The page set and device label are chosen from the stored device first; a missing
            // device gives two pages and the not-matched label.
            updateHeartRateViewAndDeviceName(userWristbandInfo);

            manager = GSH420Manager.getInstance(getApplicationContext());

            // With no stored wristband onCreate stops here: no MAC is built, nothing connects, no
            // config download, device check or upload starts. onResume still starts and binds the
            // data service.
            if (userWristbandInfo == null)
                return;

            device_out = userWristbandInfo;

            // mac is built only when both firmware and MAC are present; otherwise it stays empty
            // and runGSH420RService would connect with an empty string.
            if (this.device_out.getFirmwareVersion() != null && this.device_out.getMacAddress() != null) {
                LocalMac = this.device_out.getMacAddress();
                String excMac = this.device_out.getMacAddress();
                for(int i = 0; i < excMac.length(); i += 2) {
                    if(i >= excMac.length()-2)
                        mac.append(excMac.substring(i, i + 2));
                    else
                        mac.append(excMac.substring(i, i + 2)).append(":");
                }

                Log.d(TAG,"onCreate MAC =" +mac.toString());
            }

            // A running, connected service only needs its state reflected in the view; in every
            // other case startBleDataReceiveService asks for Bluetooth or schedules a connect.
            if(isServiceRunning()) {
                if (manager.isConnect()) {
                    if (manager.isStepsSync())
                        setSyncView();
                    else
                        setConnectedView();
                } else
                    startBleDataReceiveService();
            }else {
                startBleDataReceiveService();
            }

            // Offline, neither the config download nor the device check runs. Online, the download
            // runs until it first succeeds and its receiver then calls getUserDeviceInfo, so both
            // branches end with the device check.
            if(commonfun.haveInternet(NewCalneZaGSH420.this, false)) {
                if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_SPORT_TARGET, false))
                    downLoadSportConfigService();
                else
                    getUserDeviceInfo();
            }

            if (Build.VERSION.SDK_INT >= 28) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            // Runs on every creation; uploadData checks connectivity itself and skips any upload
            // whose service is already busy.
            uploadData();   //upload原始資料
        } catch (Exception e) {
            commonfun.sendErrLog(e, this, TAG + " onCreate Exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Redraws the page, starts the data service when it is not running (as a foreground service on
     * API 26 and later, which requires the service to call startForeground promptly) and binds on
     * every resume; onPause unbinds, so the bound reference is refreshed each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        setView();

        Intent intent = new Intent(this, CalneZa_GSH420R_DataReceive_Service.class);
        if(!isServiceRunning()) {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
                Log.d(TAG,"GSH420R Service start");
            }else
                startService(intent);
        }
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE); //與服務連結在一起
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound, which the
     * catch absorbs.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            unbindService(serviceConnection); //解除綁定服務
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops pending sync ticks so the runnable cannot touch views after destruction, then
     * unregisters all receivers; the delayed connect posted on mServiceHandler is not removed
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(bleSyncCountHandler != null)
            bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
        unregisterReceivers();
    }

    /**
     * Back opens the app's main page class and finishes, rather than returning to whatever screen
     * started this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, ClassNameInfo.MyMainPageClass);
        startActivity(intent);
        finish();
    }

    /**
     * Sets this screen's title-bar layout: heading text, the sport-settings button and the share
     * container shown, the title and list containers hidden. The custom title layout is applied
     * only if the window feature was granted.
     */
    private void initTitleBar(boolean setFeatureSuccess) {
        if (setFeatureSuccess)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);

        TextView textView = (TextView) findViewById(R.id.textView1);
        if (textView != null) {
            textView.setText(R.string.smart_band);
        }

        Button btnSet = (Button) findViewById(R.id.btnSet);
        if (btnSet != null) {
            btnSet.setVisibility(View.VISIBLE);
            btnSet.setText(R.string.strsportset);
        }

        RelativeLayout rl_btnshare = (RelativeLayout) findViewById(R.id.rl_btnshare);
        if (rl_btnshare != null) {
            rl_btnshare.setVisibility(View.VISIBLE);
        }

        RelativeLayout rl_btnSet = (RelativeLayout) findViewById(R.id.rl_btnSet);
        if (rl_btnSet != null) {
            rl_btnSet.setVisibility(View.VISIBLE);
        }

        RelativeLayout rl_btnTitle = (RelativeLayout) findViewById(R.id.rl_btnTitle);
        rl_btnTitle.setVisibility(View.GONE);

        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setVisibility(View.VISIBLE);
            btnTitle.setText("");
            btnTitle.setBackgroundResource(R.drawable.info);
        }

        RelativeLayout rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
        if (rl_btnlist != null) {
            rl_btnlist.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        initHeaderViews();
        initViewPager();
    }

    /**
     * The sport tab starts highlighted and the heart-rate tab hidden; haveHeartRateView shows that
     * tab when the device supports it.
     */
    private void initHeaderViews() {
        LinearLayout ll_tabbar = (LinearLayout) findViewById(R.id.ll_tabbar);
        setTabbar(ll_tabbar);
        btnSport = (Button) findViewById(R.id.sportBtn);
        btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSport.setVisibility(View.VISIBLE);

        btnSleep = (Button) findViewById(R.id.sleepBtn);
        btnSleep.setBackgroundResource(0);
        btnSleep.setVisibility(View.VISIBLE);

        btnHeartRate = (Button)findViewById(R.id.heartRateBtn);
        btnHeartRate.setBackgroundResource(0);
        btnHeartRate.setVisibility(View.GONE);

        btnBtLink = (ImageButton) findViewById(R.id.bt_link);
        Display_bt_device = (TextView) findViewById(R.id.BtTexV);

        Display_bt_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 連續點擊五次時上傳睡眠 Log
                uploadSleepLogCount++;
                // Fires on exactly the fifth tap; the count keeps rising after that, so extra taps
                // send nothing until the reply resets it.
                if (uploadSleepLogCount == 5) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    progressDialog = ProgressDialog.show(NewCalneZaGSH420.this, "", getString(R.string.processing), false, false);
                    commonfun.sendSleepLog(NewCalneZaGSH420.this);
                }
            }
        });

        bleStatusTv = (TextView)findViewById(R.id.textViewBleStatus);
    }

    /**
     * Inflates all three pages with the pager as parent for layout parameters but not attached,
     * then starts with the two-page set. The heart-rate view is inflated even when unused so
     * findHeartRateViews always has a view to search.
     */
    private void initViewPager(){
        mViewPager = (ViewPager) findViewById(R.id.viewpager_smart_band);

        LayoutInflater lf = LayoutInflater.from(this);
        try {

            viewSport = lf.inflate(R.layout.new_smart_band_sport, mViewPager, false); //視窗陣列的內容（步數分析圖表）
            viewSleep = lf.inflate(R.layout.new_smart_band_sleep, mViewPager, false); //視窗陣列的內容（睡眠分析圖表）

            viewHeartRate = lf.inflate(R.layout.new_smart_band_heart_rate, mViewPager, false);
        } catch (Exception e) {
            Log.i(TAG, "initViewPager error: " + e.getMessage());
        }

        ArrayList<View> views = new ArrayList<View>();
        views.add(viewSport);
        views.add(viewSleep);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        myViewPagerAdapter.getView(views);
        mViewPager.setAdapter(myViewPagerAdapter);
        // Clearing first keeps one listener per adapter; without it each rebuild would add another
        // and onPageSelected would run more than once per swipe.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);

        findSportViews();
        findSleepViews();
        findHeartRateViews();
    }

    private void findSportViews(){
        sportTargetProgress = (DonutProgress) viewSport.findViewById(R.id.donut_progress);
        sportTodayStepsTv = (TextView) viewSport.findViewById(R.id.textView_sport_today_steps);
        sportDistanceTv = (TextView) viewSport.findViewById(R.id.textView_sport_distance);
        sportCalorieTv = (TextView) viewSport.findViewById(R.id.textView_sport_calorie);
        sportTargetTv = (TextView) viewSport.findViewById(R.id.textView_sport_target);
        sportReachingRateTv = (TextView) viewSport.findViewById(R.id.textView_sport_reaching_rate);
        sportExerciseTimeTv = (TextView) viewSport.findViewById(R.id.textView_sport_exercise_time);
    }
    private void findSleepViews(){
        sleepTargetProgress = (DonutProgress) viewSleep.findViewById(R.id.donut_progress);
        sleepDateTv = (TextView) viewSleep.findViewById(R.id.textView_sleep_date);
        sleepTotalTimeTv = (TextView) viewSleep.findViewById(R.id.textView_sleep_time);
        deepSleepTv = (TextView) viewSleep.findViewById(R.id.textView_deep);
        awakeSleepTv = (TextView) viewSleep.findViewById(R.id.textView_awake);
        lightSleepTv = (TextView) viewSleep.findViewById(R.id.textView_light);
        sleepTimeTv = (TextView) viewSleep.findViewById(R.id.textView_sleep);
        wakeUpTimeTv = (TextView) viewSleep.findViewById(R.id.textView_wake_up);
    }
    private void findHeartRateViews(){
        heartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_heart_rate_value);
        heartRateTimeTv = (TextView) viewHeartRate.findViewById(R.id.textView_heart_rate_time);
        averageHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_average);
        maximumHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_maxmum);
        minimumHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_minimum);
    }

    /**
     * Closes any spinner, since most reply receivers end here, and redraws only the page in
     * new_point; any value outside 0..2 falls back to the sport page.
     */
    private void setView() {

        Log.d(TAG,"setView");

        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();

        if (new_point == SPORT_VIEW)
            setSportView();
        else if(new_point == SLEEP_VIEW)
            setSleepView();
        else if(new_point == HEART_RATE_VIEW)
            setHeartRateView();
        else
            setSportView();
    }

    /**
     * 運動記錄的畫面內容
     */
    public void setSportView(){
        // Resets every field to zero, then fills them from cached values in GSH420_SET when their
        // current_date is today, and from the last of today's auto sport records in the database.
        Log.d(TAG,"setSportView");

        btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSport.setTextColor(fcous_color);
        btnSleep.setBackgroundResource(0);
        btnSleep.setTextColor(nonfcous_color);
        btnHeartRate.setBackgroundResource(0);
        btnHeartRate.setTextColor(nonfcous_color);

        // The connected text is written only when connected and not syncing; otherwise the text
        // from the sync ticker or searching view stays.
        if(manager != null && manager.isConnect() && !manager.isStepsSync()){
            bleStatusTv.setText(R.string.pedo_connected);
        }

        sportTargetProgress.setProgress(0);
        sportTodayStepsTv.setText("0");
        sportDistanceTv.setText("0");
        sportCalorieTv.setText("0");
        sportExerciseTimeTv.setText("0");
        String sportReachingRateTvStr = getResources().getString(R.string.reaching_rate) + ":0%";
        sportReachingRateTv.setText(sportReachingRateTvStr);

        // Only the first sport config is used. No config gives the "no setting" target and leaves
        // sportConfig at 0, which keeps the rate below from dividing by zero.
        int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
        SportConfig[] sportConfigs = dbHelper.getAutoSportConfigData(userId);

        int sportConfig = 0;
        String sportTargetTvStr = "";
        if(sportConfigs == null){
            sportTargetTvStr = getResources().getString(R.string.target) + ":" +getResources().getString(R.string.no_setting);
        }else{
            sportConfig = sportConfigs[0].getTargetFootSteps();
            sportTargetTvStr = getResources().getString(R.string.target) + ":" + sportConfig + getResources().getString(R.string.step_unit);
        }

        sportTargetTv.setText(sportTargetTvStr);

        double targetRate = 0.0f;

        String Dst_temp = "", Cal_temp = "", Stp_temp = "", ExT_temp = "";
        String sportFinalTime = "";

        // The cached step, distance, calorie and exercise values are used only when current_date
        // starts with today's yyyy-MM-dd; substring(0, 10) expects at least ten characters when
        // the value is non-empty.
        SharedPreferences sharedPreferences = getSharedPreferences("GSH420_SET", MODE_PRIVATE);
        sportFinalTime = sharedPreferences.getString("current_date", "");

        // to get current date
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Date date = new Date();
        String currentDate = df.format(date);

        if(!(sportFinalTime == null || sportFinalTime.equals("")) ){
            if( sportFinalTime.substring(0, 10).equals(currentDate) ){
                Dst_temp = sharedPreferences.getString("Distance_temp","");
                ExT_temp = sharedPreferences.getString("ExerciseTime_temp","");
                Cal_temp = sharedPreferences.getString("Calories_temp","");
                Stp_temp = sharedPreferences.getString("Steps_temp","");
            }
        }

        // Today's date is the part of GetDateTimeUtil.getDateTime() before the first space; the
        // last element of the returned array is treated as the current record.
        final String StrLocalDate = GetDateTimeUtil.getDateTime();
        String LocalDate = StrLocalDate.split(" ")[0];

        SportRecord[] getAutoSpt = dbHelper.getAutoSportDataByDate(userinfo.getUserId(), LocalDate.substring(0, 10));

        SportRecord sportrecord = null;

        if(getAutoSpt.length != 0){
            Log.d(TAG,"getAutoSpt.length > 0");

            sportrecord = getAutoSpt[getAutoSpt.length -1];

            if(sportConfigs  == null){
                Log.i(TAG, "No Sport Config Data");
            } else {
                // The rate prefers the cached steps over the stored record. The double cast avoids
                // integer division: 6500 steps against an 8000 target gives 6500.0 / 8000 * 100 =
                // 81.25, shown as "81.3%" with the progress ring at 81.
                if(sportConfig != 0){
                    if(Stp_temp != null && !Stp_temp.equals(""))
                        targetRate = (double)Integer.parseInt(Stp_temp) / sportConfig * 100;
                    else
                        targetRate = (double)sportrecord.getfootsteps() / sportConfig * 100;
                }
                // Capped at 100, so 12000 steps against 8000 shows 100% instead of 150%.
                if(targetRate > 100){
                    targetRate = 100;
                }
                Log.i(TAG, "TargetRate = " + targetRate);
            }
            sportTargetProgress.setProgress((int)targetRate);

            if(Stp_temp != null && !Stp_temp.equals("")){
                sportTodayStepsTv.setText(Stp_temp);
            }else{
                sportTodayStepsTv.setText(String.valueOf( sportrecord.getfootsteps()) );
            }

            // Distance is printed with no decimals, rounding half up, e.g. "3.6" shows as "4".
            if(Dst_temp != null && !Dst_temp.equals("")){
                sportDistanceTv.setText(String.format(Locale.US, "%.0f", Float.valueOf(Dst_temp)));
            }else{
                sportDistanceTv.setText(String.format(Locale.US, "%.0f", Float.valueOf(sportrecord.getdistance())));
            }
            if(Cal_temp != null && !Cal_temp.equals("")){
                sportCalorieTv.setText(Cal_temp);
            }else{
                // Stored calories are truncated to an int, e.g. 123.9 shows as 123.
                sportCalorieTv.setText(String.valueOf((int)sportrecord.getCalorie() ));
            }

            String sportReachingRateTvStrs = getResources().getString(R.string.reaching_rate) + ":" + String.format(Locale.US, "%.1f", targetRate) + "%";
            sportReachingRateTv.setText(sportReachingRateTvStrs);
        }else{
            // No stored record today: only cached values are shown, and the rate is computed only
            // when both a non-zero target and cached steps exist.
            Log.d(TAG,"getAutoSpt.length = 0");

            if(sportConfigs != null){
                if(sportConfig != 0 && Stp_temp != null && !Stp_temp.equals("")){
                    targetRate = (double)Integer.parseInt(Stp_temp) / sportConfig * 100;

                }
            }
            if(targetRate > 100){
                targetRate = 100;
            }
            sportTargetProgress.setProgress((int)targetRate);
            if(Stp_temp != null && !Stp_temp.equals("")){
                sportTodayStepsTv.setText(Stp_temp);    }

            if(Dst_temp != null && !Dst_temp.equals("")){
                sportDistanceTv.setText(String.format(Locale.US, "%.0f", Float.valueOf(Dst_temp)));    }

            if(Cal_temp != null && !Cal_temp.equals("")){
                sportCalorieTv.setText(Cal_temp);   }

            if(ExT_temp != null && !ExT_temp.equals("")){
                sportExerciseTimeTv.setText(ExT_temp);  }

            String sportReachingRateTvStrs = getResources().getString(R.string.reaching_rate) + ":" + String.format(Locale.US, "%.1f", targetRate) + "%";
            sportReachingRateTv.setText(sportReachingRateTvStrs);
        }

        // 取得最後同步時間 (yyyyMMddHH)
        SharedPreferences settings = getSharedPreferences("GSH420_SET", MODE_PRIVATE);
        String sportFinalTimeTemp = settings.getString("sync_step_final_time","");
        String showTime = "";

        if(sportFinalTimeTemp != null){
            // A ten-character yyyyMMddHH value is shown as ", (MM/dd HH)" taken from characters
            // 4-6, 6-8 and 8-10; any other length, including the empty default, adds nothing to
            // the header.
            if(sportFinalTimeTemp.length() == 10){
                String hour = sportFinalTimeTemp.substring(8,10);
                String month = sportFinalTimeTemp.substring(4,6);
                String day = sportFinalTimeTemp.substring(6,8);

                showTime = ", (" + month + "/" + day + " " + hour + ")";
            }
        }else{
            showTime = sportFinalTimeTemp;
        }

        // 取得手機端未上傳數值
        int getSportRecordsGSH420 = dbHelper.getNotUploadSportRecordCountByUserId(userinfo.getUserId());
        TextView tvHeaderText = (TextView) findViewById(R.id.tvHeader);
        // Header reads label, pending count, label suffix, then the last-sync text, e.g. the sport
        // label, then 3, then the suffix and ", (MM/dd HH)".
        tvHeaderText.setText(getResources().getString(R.string.sportRecord)+getSportRecordsGSH420+getResources().getString(R.string.how_many_not_uploaded) + showTime);
    }

    /**
     * 睡眠記錄的畫面內容
     */
    private void setSleepView(){
        // Highlights the sleep tab and shows only the first record returned with empty interval
        // bounds, and only if its end date equals today in yyyy/MM/dd; otherwise every field shows
        // its empty placeholder.
        Log.d(TAG,"setSleepView");

        btnSport.setBackgroundResource(0);
        btnSport.setTextColor(nonfcous_color);
        btnSleep.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSleep.setTextColor(fcous_color);
        btnHeartRate.setBackgroundResource(0);
        btnHeartRate.setTextColor(nonfcous_color);

        if(manager != null && manager.isConnect() && !manager.isStepsSync()){
            // While raw sleep data is still syncing, the connected text gets the processing
            // suffix, telling the user the numbers may change.
            if(manager.isSleepRawDataSync()) {
                String connectString = getResources().getString(R.string.pedo_connected) + "..." + getResources().getString(R.string.sleep_data_process);
                bleStatusTv.setText(connectString);
            }else
                bleStatusTv.setText(R.string.pedo_connected);
        }

        sleepTargetProgress.setProgress(0);

        // to get current date
        String currentDate = new SimpleDateFormat ("yyyy/MM/dd", Locale.US).format (new Date ());

        SleepRecord[] sleepRecords = dbHelper.getSleepDataInTimeIntervalByUserId(userinfo.getUserId(), "", "", "",true);

        if(sleepRecords.length != 0){
            SleepRecord sleepRecord = sleepRecords[0];

            // Record times are expected as "yyyy/MM/dd HH:mm..." with a space before the time; the
            // date part must use slashes to match currentDate.
            String sleepDate = sleepRecord.getSleepEndTime().split(" ")[0];
            if(currentDate.equals(sleepDate)){
                sleepDateTv.setText(sleepDate);

                // Total sleep is light plus deep, with awake time excluded; e.g. 250 light and 95
                // deep minutes give 345, shown as "5h45m".
                sleepTotalTimeTv.setText(minutes2HourString(sleepRecord.getLightMinutes() + sleepRecord.getDeepMinutes()));
                lightSleepTv.setText(minutes2HourString(sleepRecord.getLightMinutes()));
                deepSleepTv.setText(minutes2HourString(sleepRecord.getDeepMinutes()));
                awakeSleepTv.setText(minutes2HourString(sleepRecord.getAwakeMinutes()));

                // Keeps only hours and minutes of the start time, e.g. "yyyy/MM/dd 23:40:00" shows
                // "23:40".
                String sleepTime = sleepRecord.getSleepStartTime().split(" ")[1].split(":")[0] + ":" + sleepRecord.getSleepStartTime().split(" ")[1].split(":")[1];
                sleepTimeTv.setText(sleepTime);
                String wakeUpTime = sleepRecord.getSleepEndTime().split(" ")[1].split(":")[0] + ":" + sleepRecord.getSleepEndTime().split(" ")[1].split(":")[1];
                wakeUpTimeTv.setText(wakeUpTime);
            }else{
                sleepDateTv.setText(currentDate);
                sleepTotalTimeTv.setText(R.string.data_empty);
                lightSleepTv.setText("-h-m");
                deepSleepTv.setText("-h-m");
                awakeSleepTv.setText("-h-m");
                sleepTimeTv.setText("--:--");
                wakeUpTimeTv.setText("--:--");
            }
        }else{
            sleepDateTv.setText(currentDate);
            sleepTotalTimeTv.setText(R.string.data_empty);
            lightSleepTv.setText("-h-m");
            deepSleepTv.setText("-h-m");
            awakeSleepTv.setText("-h-m");
            sleepTimeTv.setText("--:--");
            wakeUpTimeTv.setText("--:--");
        }
        // 取得手機端未上傳數值
        int getSportRecordsGSH420 = dbHelper.getNotUploadSleepRecordCountByUserId(userinfo.getUserId());
        TextView tvHeaderText = (TextView) findViewById(R.id.tvHeader);
        String showTime = "";

        SharedPreferences settings = getSharedPreferences("GSH420_SET", MODE_PRIVATE);
        // Same ten-character yyyyMMddHH rule as the sport page, read from the sleep sync key.
        String sportFinalTimeTemp = settings.getString("sync_sleep_final_time","");

        if(sportFinalTimeTemp != null){
            if(sportFinalTimeTemp.length() == 10){
                String hour = sportFinalTimeTemp.substring(8,10);
                String month = sportFinalTimeTemp.substring(4,6);
                String day = sportFinalTimeTemp.substring(6,8);

                showTime = ", (" + month + "/" + day + " " + hour + ")";
            }
        }else{
            showTime = sportFinalTimeTemp;
        }

        tvHeaderText.setText(getResources().getString(R.string.sleepRecord)+getSportRecordsGSH420+getResources().getString(R.string.how_many_not_uploaded) + showTime);
    }

    /**
     * 心律記錄的畫面內容
     */
    private void setHeartRateView(){
        // Highlights the heart-rate tab, writes the header from the heart-rate sync key, then
        // derives current, average, maximum and minimum from today's first record's
        // comma-separated samples.
        Log.d(TAG,"setHeartRateView");

        btnSport.setBackgroundResource(0);
        btnSport.setTextColor(nonfcous_color);
        btnSleep.setBackgroundResource(0);
        btnSleep.setTextColor(nonfcous_color);
        btnHeartRate.setBackgroundResource(R.drawable.tabswitcher_short);
        btnHeartRate.setTextColor(fcous_color);

        if(manager != null && manager.isConnect() && !manager.isStepsSync()){
            // While raw heart-rate data is still syncing, the connected text gets the processing
            // suffix.
            if(manager.isHeartRateRawDataSync()) {
                String connectString = getResources().getString(R.string.pedo_connected) + "..." + getResources().getString(R.string.heart_rate_data_process);
                bleStatusTv.setText(connectString);
            }else
                bleStatusTv.setText(R.string.pedo_connected);
        }

        // 取得手機端未上傳數值
        int getSportRecordsGSH420 = dbHelper.getNotUploadHeartRateRecordCountByUserId(userinfo.getUserId());
        TextView tvHeaderText = (TextView) findViewById(R.id.tvHeader);
        String showTime = "";

        SharedPreferences settings = getSharedPreferences("GSH420_SET", MODE_PRIVATE);

        String sportFinalTimeTemp = settings.getString("sync_rate_final_time","");
        if(sportFinalTimeTemp != null){
            if(sportFinalTimeTemp.length() == 10){
                String hour = sportFinalTimeTemp.substring(8,10);
                String month = sportFinalTimeTemp.substring(4,6);
                String day = sportFinalTimeTemp.substring(6,8);

                showTime = ", (" + month + "/" + day + " " + hour + ")";
            }
        }else{
            showTime = sportFinalTimeTemp;
        }

        tvHeaderText.setText(getResources().getString(R.string.heart_rate_record)+getSportRecordsGSH420+getResources().getString(R.string.how_many_not_uploaded) + showTime);

        // to get current date
        String StrLocalDate = GetDateTimeUtil.getDateTime();
        String LocalDate = StrLocalDate.split(" ")[0];

        // Start and end are both today's date, so only today's records are requested; only the
        // first one is read.
        HeartRateRecord[] getHRAutoSpt = dbHelper.getHeartRateDataInTimeIntervalByUserId(userinfo.getUserId(), LocalDate,  LocalDate);

        if(getHRAutoSpt.length > 0){
            String[] heartRates = getHRAutoSpt[0].getHeartRateValueArray().split(",");

            // Samples that are empty, 0 or -1 are skipped. For "0,72,80,-1,65" the valid ones are
            // 72, 80 and 65: count 3, sum 217, max 80, min 65, current 65, and xPoint ends at
            // index 4, the last valid sample.
            int heartRate = -1, averageHeartRate = 0, maxHeartRate = 0, minHeartRate = 0, hrmValidCount = 0, i = 0, sumTemp = 0, xPoint = 0;
            for (i = 0; i < heartRates.length; i++){
                if( !heartRates[i].equals("") && (Integer.parseInt(heartRates[i]) != 0) && (Integer.parseInt(heartRates[i]) != -1) ){
                    heartRate = Integer.parseInt(heartRates[i]);
                    hrmValidCount++;
                    sumTemp = sumTemp + Integer.parseInt(heartRates[i]);

                    // The first valid sample seeds both max and min, so the initial 0 values never
                    // win the comparisons.
                    if(hrmValidCount == 1){
                        maxHeartRate = Integer.parseInt(heartRates[i]);
                        minHeartRate = Integer.parseInt(heartRates[i]);
                    }else{
                        if(Integer.parseInt(heartRates[i]) > maxHeartRate){
                            maxHeartRate = Integer.parseInt(heartRates[i]); //更新最大值
                        }
                        if(Integer.parseInt(heartRates[i])  < minHeartRate){
                            minHeartRate = Integer.parseInt(heartRates[i]); //更新最小值
                            xPoint = i;
                        }
                    }

                    xPoint = i;	//最後時間點
                }
            }

            // heartRate stays -1 only when no sample was valid, so every statistic shows a
            // placeholder.
            if(heartRate == -1){ //如果串只有0,heartRate = -1
                heartRateTv.setText(R.string.data_empty);
                heartRateTimeTv.setText("");
                averageHeartRateTv.setText("-");
                maximumHeartRateTv.setText("-");
                minimumHeartRateTv.setText("-");
            }else{
                // xPoint + 1 is passed to CommonFunction.indexToTime and the result is parsed as
                // "HH:mm".
                String indexToTime = CommonFunction.indexToTime(xPoint+1);
                try {
                    int inputHour = Integer.parseInt(indexToTime.split(":")[0]);
                    int inputMinute = Integer.parseInt(indexToTime.split(":")[1]);
                    // Places that HH:mm on today's date; if it lies after the current moment, the
                    // current time is shown instead. A string that does not parse keeps the
                    // indexToTime text.
                    Calendar calendar = Calendar.getInstance();
                    long minDifference = calendar.getTimeInMillis();
                    String currentHour = String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY));
                    String currentMinute = String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE));
                    calendar.set(Calendar.HOUR_OF_DAY, inputHour);
                    calendar.set(Calendar.MINUTE, inputMinute);
                    minDifference = calendar.getTimeInMillis() - minDifference;
                    if(minDifference > 0){	//判斷是否是現在時間以前的資料(現在時間可能資料庫還沒輸入值)
                        indexToTime = currentHour + ":" + currentMinute;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                heartRateTv.setText(String.valueOf(heartRate));
                heartRateTimeTv.setText(indexToTime);
                // hrmValidCount is at least 1 here; the float division keeps the fraction so
                // rounding works, e.g. 217 / 3 = 72.33 rounds to 72.
                averageHeartRate = Math.round((float) sumTemp / hrmValidCount); //回傳數值四捨五入
                averageHeartRateTv.setText(String.valueOf(averageHeartRate));
                maximumHeartRateTv.setText(String.valueOf(maxHeartRate));
                minimumHeartRateTv.setText(String.valueOf(minHeartRate));

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                String sharePerfHeartRate = sp.getString("HeartRate_temp","");
                String sharePerfHeartRate_Time = sp.getString("HeartRateTime_temp","");

                // A cached live reading in default preferences overrides the current value and
                // time when it is non-empty and not "0" or "-1"; average, maximum and minimum
                // still come from the record.
                if((sharePerfHeartRate != null && !sharePerfHeartRate.equals("")) && !sharePerfHeartRate.equals("0")  && !sharePerfHeartRate.equals("-1")){
                    heartRateTv.setText(sharePerfHeartRate);
                    heartRateTimeTv.setText(sharePerfHeartRate_Time);
                }
            }
        }else{
            // No record today: statistics show "-", and the current value comes from the cached
            // live reading if valid, otherwise the empty placeholder.
            averageHeartRateTv.setText("-");
            maximumHeartRateTv.setText("-");
            minimumHeartRateTv.setText("-");

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String sharePerfHeartRate = sp.getString("HeartRate_temp","");
            String sharePerfMaxHeartRate = sp.getString("HeartRateTime_temp","");

            if((sharePerfHeartRate != null && !sharePerfHeartRate.equals("")) && !sharePerfHeartRate.equals("0")  && !sharePerfHeartRate.equals("-1")){
                heartRateTv.setText(sharePerfHeartRate);
                heartRateTimeTv.setText(sharePerfMaxHeartRate);
            }else{
                heartRateTv.setText(R.string.data_empty);
                heartRateTimeTv.setText("");
            }
        }
    }

    /**
     * Rebuilds a two-page adapter without heart rate, hides that tab, and moves new_point back to
     * sport before drawing it.
     */
    private void noHeartRateView(){

        ArrayList<View> views = new ArrayList<View>();
        views.add(viewSport);
        views.add(viewSleep);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        myViewPagerAdapter.getView(views);
        mViewPager.setAdapter(myViewPagerAdapter);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);

        btnHeartRate.setVisibility(View.GONE);
        new_point = 0;

        setSportView();
    }

    /**
     * Same rebuild with all three pages and the heart-rate tab shown; the first page is sport
     * again.
     */
    private void haveHeartRateView(){

        ArrayList<View> views = new ArrayList<View>();
        views.add(viewSport);
        views.add(viewSleep);
        views.add(viewHeartRate);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        myViewPagerAdapter.getView(views);
        mViewPager.setAdapter(myViewPagerAdapter);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);

        btnHeartRate.setVisibility(View.VISIBLE);
        new_point = 0;

        setSportView();
    }

    /**
     * Searching state: the icon flickers every 1000 ms, any sync ticker stops, and the icon is not
     * clickable.
     */
    private void setConnectingView() {

        CommonFunction.startFlick(btnBtLink, 1000);
        btnBtLink.setBackgroundResource(R.drawable.bt_button);

        bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
        bleSyncCount = 0;

        bleStatusTv.setText(R.string.ble_searching);

        btnBtLink.setVisibility(View.VISIBLE);
        btnBtLink.setClickable(false);
    }

    /**
     * Syncing state: the icon stops flickering and the ticker restarts from 0 after 100 ms; the
     * ticker writes the status text.
     */
    private void setSyncView() {

        CommonFunction.stopFlick(btnBtLink);
        btnBtLink.setBackgroundResource(R.drawable.bt_button);

        bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);

        bleSyncCount = 0;

        bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 100);
    }

    /**
     * Connected state: no flicker, ticker stopped, icon visible but not clickable.
     */
    private void setConnectedView() {

        CommonFunction.stopFlick(btnBtLink);
        btnBtLink.setBackgroundResource(R.drawable.bt_button);

        bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
        bleSyncCount = 0;

        bleStatusTv.setText(R.string.pedo_connected);

        btnBtLink.setVisibility(View.VISIBLE);
        btnBtLink.setClickable(false);
    }

    /**
     * No-device state: empty status, stopped ticker, and the pressed icon.
     */
    private void setNoDeviceView() {
        CommonFunction.stopFlick(btnBtLink);
        bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
        bleSyncCount = 0;
        bleStatusTv.setText("");
        btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
    }

    /**
     * A856 and A853 get two pages; GSH420R in any case and every other firmware get three pages; a
     * null device or empty MAC gets two pages and the not-matched label. A non-empty MAC expects a
     * non-null firmware value.
     */
    private void updateHeartRateViewAndDeviceName(LsDeviceInfo device){
        if(device != null && device.getMacAddress().length() > 0) {
            if(device.getFirmwareVersion().equals("A856") || device.getFirmwareVersion().equals("A853")){
                noHeartRateView(); //無心律方法
                Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band)); //GSH智慧手環
            } else if(device.getFirmwareVersion().toUpperCase().contains("GSH420R")){
                haveHeartRateView();
                Display_bt_device.setText(getResources().getString(R.string.smart_band_gsh420));
            } else{
                haveHeartRateView();
                Display_bt_device.setText(getResources().getString(R.string.GSH_hrm_smart_band)); //GSH心律智慧手環
            }
        }
        else{
            noHeartRateView();
            Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        Log.i(TAG, "onPageScrollStateChanged, point =" + arg0);
    }

    /**
     * new_point is updated after the switch, so the comparison sees the previous page. For sleep,
     * analysis runs first unless raw sleep data is still syncing; when it starts, the page is
     * redrawn by the analysis callback instead.
     */
    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected, point =" + position);

        if(new_point != position){
            switch (position) {
                case SPORT_VIEW:
                    setSportView();
                    mViewPager.setCurrentItem(SPORT_VIEW);
                    break;
                case SLEEP_VIEW:
                    mViewPager.setCurrentItem(SLEEP_VIEW);

                    if(manager == null) {
                        if(!sleepAnalysis()) setSleepView();
                    } else{
                        if(!manager.isSleepRawDataSync()) {
                            if(!sleepAnalysis()) setSleepView();
                        }
                        else
                            setSleepView();
                    }
                    break;
                case HEART_RATE_VIEW:
                    setHeartRateView();
                    mViewPager.setCurrentItem(HEART_RATE_VIEW);
                    break;
            }
        }
        new_point = position;
    }

    /**
     * Each filter matches one action. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out,
     * and the added default category does not exclude intents that carry no category.
     */
    private void registerReceivers() {
        // The sport and original-sleep filters use the service classes' ServerName constants,
        // sleep uses ServiceName, and the log filter uses serviceName; the remaining ones use this
        // class's action fields.
        IntentFilter uploadJsonSprotRecordServiceFilter = new IntentFilter(SportRecordJsonUploadService.ServerName);
        uploadJsonSprotRecordServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onUploadJsonSportRecordService, uploadJsonSprotRecordServiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter uploadJsonSleepRecordServiceFilter = new IntentFilter(SleepAnalyzeRecordUploadService.ServiceName);
        uploadJsonSleepRecordServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onUploadJsonSleepRecordService, uploadJsonSleepRecordServiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter downLoadSportConfigServiceFilter = new IntentFilter(DownLoadSportConfigService);
        downLoadSportConfigServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onDownLoadSportConfigService, downLoadSportConfigServiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter getNewUserKeyServiceFilter = new IntentFilter(GetNewUserKeyService);
        getNewUserKeyServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onGetNewUserKeyService, getNewUserKeyServiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter mfilter_onAddUserKeyByUserService = new IntentFilter(AddUserKeyByUser_Service);
        mfilter_onAddUserKeyByUserService.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onAddUserKeyByUserService, mfilter_onAddUserKeyByUserService, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter mfilter_onDeleteHRMSmartWristbandService = new IntentFilter(DeleteHRMSmartWristbandService);
        mfilter_onDeleteHRMSmartWristbandService.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onDeleteHRMSmartWristbandService, mfilter_onDeleteHRMSmartWristbandService, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter mfilter_onAddHRMSmartWristbandService = new IntentFilter(AddHRMSmartWristbandService);
        mfilter_onAddHRMSmartWristbandService.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onAddHRMSmartWristbandService, mfilter_onAddHRMSmartWristbandService, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter ufilter_onUpdateHRMSmartWristbandService = new IntentFilter(UpdateHRMSmartWristbandService);
        ufilter_onUpdateHRMSmartWristbandService.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onUpdateHRMSmartWristbandService, ufilter_onUpdateHRMSmartWristbandService, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter mfilter_onAddOriginalSleepRecordsService = new IntentFilter(AddOriginalSleepRecordsService.ServerName);
        mfilter_onAddOriginalSleepRecordsService.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onAddOriginalSleepRecordsService, mfilter_onAddOriginalSleepRecordsService, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter mfilter_onBleGSH420DataReceive = new IntentFilter(bleGSH420DataReceive);
        mfilter_onBleGSH420DataReceive.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onBleGSH420DataReceive, mfilter_onBleGSH420DataReceive, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter uploadJsonHeartRateRecordServiceFilter = new IntentFilter(UploadJsonHeartRateRecordService);
        uploadJsonHeartRateRecordServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onUploadJsonHeartRateRecordService, uploadJsonHeartRateRecordServiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter syncSleepFilter_onAddSleepLogService = new IntentFilter(AddAppLogService.serviceName);
        syncSleepFilter_onAddSleepLogService.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onAddSleepLogService, syncSleepFilter_onAddSleepLogService, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Each receiver is unregistered in its own try, so one that was never registered, e.g. when
     * onCreate failed before registerReceivers, throws alone and the rest are still removed.
     */
    private void unregisterReceivers() {
        {
            try {
                unregisterReceiver(onUploadJsonSportRecordService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onUploadJsonSleepRecordService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onDownLoadSportConfigService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onGetNewUserKeyService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onAddUserKeyByUserService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onDeleteHRMSmartWristbandService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onAddHRMSmartWristbandService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onUpdateHRMSmartWristbandService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onUploadJsonHeartRateRecordService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onAddOriginalSleepRecordsService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onBleGSH420DataReceive);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        {
            try {
                unregisterReceiver(onAddSleepLogService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the chart for the page in new_point and finishes this activity, so returning from the
     * chart does not come back here through the back stack.
     */
    public void goToChartActivity(View v){
        Intent intent = new Intent();
        if(new_point == SPORT_VIEW){
            intent.setClass(this, Smart_band_sport_chart.class);
        }else if(new_point == SLEEP_VIEW){
            intent.setClass(this, Smart_band_sleep_chart.class);
        }else if(new_point == HEART_RATE_VIEW){
            intent.setClass(this, Smart_band_heart_rate_chart.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Marks the request as share before asking for storage permission; onRequestResult then calls
     * goShare.
     */
    public void goToShare(android.view.View v){
        bt_or_share = false;
        typeMode = BT_SHARE;
        startRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }
    /**
     * Screenshots the whole window, saves it as Record.png, and shares it with a caption for the
     * current page.
     */
    private void goShare(){

        View view = getWindow().getDecorView().getRootView();

        view.setDrawingCacheEnabled(true); //設置生成cache前，要先呼叫此功能
        // createBitmap copies the cache before it is disabled, because disabling the drawing cache
        // discards the cached bitmap.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache()); //生成截圖
        view.setDrawingCacheEnabled(false); //記得把cache設為false

        // Tries external storage first and falls back to internal storage when that returns null.
        File ImageFile = CommonFunction.saveBmpToExternal(bmp, "Record.png");
        if (ImageFile == null)
            ImageFile = CommonFunction.saveBmpToInternal(this, bmp, "Record.png");

        Uri uri;
        int APIversion = Build.VERSION.SDK_INT;
        // Below API 23 a file Uri is used; from 23 up a FileProvider content Uri with this app's
        // authority is used instead.
        if (APIversion < 23)
            uri = Uri.fromFile(ImageFile);
        else
            uri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", ImageFile);
        String commendStr = "";
        if(new_point == SPORT_VIEW){
            commendStr = getString(R.string.from) + getString(R.string.app_name)+ getString(R.string.str_share_steps_from) + "\n\n";
        }else if(new_point == SLEEP_VIEW){
            commendStr = getString(R.string.from) + getString(R.string.app_name)+ getString(R.string.str_share_sleep_from) + "\n\n";
        }else if(new_point == HEART_RATE_VIEW){
            commendStr = getString(R.string.from) + getString(R.string.app_name)+ getString(R.string.str_share_heart_rate_from) + "\n\n";
        }
        CommonFunction.shareCheckResult(this, commendStr, "", uri);
    }

    /**
     * Sport settings open only while the manager reports a connection; otherwise a toast asks the
     * user to connect first.
     */
    public void goToSportSet(View v){
        if(manager != null && manager.isConnect()){
            Intent intent = new Intent();
            intent.setClass(this, SportSet_GSH420.class);
            startActivity(intent);
        }else{
            Toast.makeText(this, R.string.need_connect_pedo_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the page before moving the pager; if the page changes, onPageSelected then updates
     * new_point and draws it again.
     */
    public void onClickSport(View v){
        setSportView();
        mViewPager.setCurrentItem(SPORT_VIEW);
    }

    public void onClickHeartRate(View v){
        setHeartRateView();
        mViewPager.setCurrentItem(HEART_RATE_VIEW);
    }

    public void onClickSleep(View v){
        setSleepView();
        mViewPager.setCurrentItem(SLEEP_VIEW);
    }

    public void onClickTitleBarButton(View v){
    }

    public void onCallBTLink(View v){
    }

    /**
     * Device menu dialog: one row clears the device, four rows start a QR scan, a field accepts a
     * serial number, and the positive button starts unpairing.
     */
    public void onCalldeleteBT(View view) {

        LayoutInflater inflater = LayoutInflater.from(NewCalneZaGSH420.this);
        View itemView = inflater.inflate(R.layout.single_select_with_image_item, null);
        RelativeLayout rlClear = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout01);
        RelativeLayout rlPairSet01 = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout02);
        RelativeLayout rlPairSet02 = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout03);
        RelativeLayout rlPairSet03 = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout05);
        RelativeLayout rlPairSet04 = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout06);

        final EditText et_sn = (EditText) itemView.findViewById(R.id.et_sn);
        Button sendSNBtn = (Button) itemView.findViewById(R.id.sendSN);

        AlertDialog.Builder builder = new AlertDialog.Builder(NewCalneZaGSH420.this);
        builder.setTitle(R.string.strSelect);
        builder.setView(itemView);
        builder.setNegativeButton(R.string.strCancel, null);
        builder.setPositiveButton(R.string.unbind, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                unPairCalneZa();
            }
        });
        builder.setCancelable(false);
        final AlertDialog selectAlertDialog = builder.show();

        sendSNBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serials shorter than 16 characters are refused; longer ones are sent as typed,
                // while the QR path requires exactly 16 characters after removing spaces.
                if ( et_sn.getText().toString().length() < 16) {
                    Toast.makeText(NewCalneZaGSH420.this, R.string.please_input_correct_SN, Toast.LENGTH_LONG).show();
                } else {
                    selectAlertDialog.dismiss();
                    addUserKeyService(et_sn.getText().toString());
                }
            }
        });

        rlClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAlertDialog.dismiss();

                // Wipes the device and its row, then opens NewCalneZaRecord with OpenA2 "Y", the
                // only caller that passes true.
                clearDevice(true);
                backToNewCalneZaRecord(true);
            }
        });
        rlPairSet01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four pair rows do the same thing: set PAIR_SET and request the camera, whose
                // grant opens the scanner.
                selectAlertDialog.dismiss();
                typeMode = PAIR_SET;
                requestPermission_Camera();
            }
        });
        rlPairSet02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAlertDialog.dismiss();
                typeMode = PAIR_SET;
                requestPermission_Camera();
            }
        });
        rlPairSet03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAlertDialog.dismiss();
                typeMode = PAIR_SET;
                requestPermission_Camera();
            }
        });
        rlPairSet04.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAlertDialog.dismiss();
                typeMode = PAIR_SET;
                requestPermission_Camera();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "get requestCode = " + requestCode);

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and RESULT_CANCELED are handled; a scan is acted on only when online.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_SCAN_REQUEST){
                String feedback_string = data.getStringExtra("MacAddress");
                Log.d(TAG,"qr code data = "+feedback_string);
                if(commonfun.haveInternet(NewCalneZaGSH420.this, false)) {
                    if(progressDialog != null && progressDialog.isShowing())
                        progressDialog.cancel();

                    if (feedback_string != null && feedback_string.length() > 0) {
                        // Accepts "MAC,type" with exactly two parts and a 12-character hex MAC,
                        // e.g. "AABBCCDDEEFF,GSH420R" starts the add service; a pair whose MAC
                        // fails the check does nothing, without a toast. Anything else is treated
                        // as a serial if it has 16 characters once spaces are removed.
                        if(feedback_string.contains(",") && feedback_string.split(",").length==2){
                            String deviceType = feedback_string.split(",")[1];
                            String macAddress = feedback_string.split(",")[0];

                            if(deviceType.equals(""))
                                deviceType = "A882";

                            if(macAddress.length() == 12 && CommonFunction.isHexNumber(macAddress)){
                                progressDialog = ProgressDialog.show(NewCalneZaGSH420.this, "", getResources().getString(R.string.processing), true, false);
                                addHRMSmartWristbandService(macAddress, deviceType);
                            }
                        }else if(feedback_string.replace(" ", "").length() == 16){
                            progressDialog = ProgressDialog.show(NewCalneZaGSH420.this, "", getResources().getString(R.string.processing), true, false);
                            addUserKeyService(feedback_string.replace(" ", ""));
                        }else{
                            Toast.makeText(NewCalneZaGSH420.this, "QR Code Error!", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(NewCalneZaGSH420.this, "QR Code Error!", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(NewCalneZaGSH420.this, R.string.network_not_stable, Toast.LENGTH_LONG).show();
                }
            }

            // Bluetooth was turned on: with a real device loaded, the permission request in
            // Bluetooth mode follows, and its grant starts the connection.
            if(requestCode == REQUEST_ENABLE_BT){
                Log.d(TAG, "REQUEST_ENABLE_BT result OK");
                if(device_out != null && device_out.getFirmwareVersion() != null){
                    bleStatusTv.setText("");
                    requestPermission();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {

            // Bluetooth was refused: toast, pressed icon, and the data service is told to close.
            if(requestCode == REQUEST_ENABLE_BT){
                Toast.makeText(this, getResources().getString(R.string.strBluetoothPowerOff), Toast.LENGTH_SHORT).show();
                CommonFunction.stopFlick(btnBtLink);
                btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
                if(gsh420_Service != null)
                    gsh420_Service.close();
            }
        }
    }

    /**
     * Sets Bluetooth mode so onRequestResult starts the data service after the grant.
     */
    private void requestPermission(){
        bt_or_share = true;
        typeMode = BT_SHARE;
        String[] perms = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG};
        startRequest(perms);
    }

    /**
     * Does not set typeMode; every caller sets PAIR_SET first so the grant opens the scanner.
     */
    public void requestPermission_Camera() {
        String[] perms = {
                Manifest.permission.CAMERA};
        startRequest(perms);
    }

    @Override
    public void onRequestResult(int requestCode) {
        // PAIR_SET opens the QR scanner; BT_SHARE either connects or shares depending on
        // bt_or_share.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            switch (typeMode) {
                case PAIR_SET:
                    Intent intent = new Intent();
                    intent.setClass(NewCalneZaGSH420.this, CameraTestActivity.class);
                    startActivityForResult(intent, CAMERA_SCAN_REQUEST);
                    break;
                case BT_SHARE:
                    if (bt_or_share) {
                        startBleDataReceiveService();
                    } else
                        goShare();
                    break;
            }


        } else {
            Toast.makeText(NewCalneZaGSH420.this, getResources().getString(R.string.feature_need_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only on devices with Bluetooth LE. If no adapter exists or it is off, the enable prompt
     * is shown and the flow continues in onActivityResult; otherwise the searching view is shown
     * and runGSH420RService connects three seconds later.
     */
    public void startBleDataReceiveService() {
        Log.d(TAG,"startBleDataReceiveService()");

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // 藍牙未開啟時要求使用者開啟
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON ) {
                Log.d(TAG,"bluetooth power off");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else { // Bluetooth is available and enabled
                setConnectingView();
                mServiceHandler.postDelayed(runGSH420RService , 3000);
            }
        }
    }

    /**
     * Asks the service class's static running check rather than the bound instance, so it works
     * before the bind completes.
     */
    private boolean isServiceRunning(){
        return CalneZa_GSH420R_DataReceive_Service.isServiceRunning();
    }

    /**
     * Puts the screen in the no-device state with two pages, closes the service connection, and
     * cancels any pending delayed connect. With clearDB it also deletes the stored row and nulls
     * device_out. Either way it runs the four dbHelper table calls, empties GSH420_SET and blanks
     * the six *_temp keys in default preferences.
     */
    @SuppressWarnings("deprecation")
    public void clearDevice(boolean clearDB) {
        CommonFunction.stopFlick(btnBtLink);
        btnBtLink.setVisibility(View.VISIBLE);
        btnBtLink.setClickable(true);
        bleStatusTv.setText("");
        btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);

        setNoDeviceView();

        noHeartRateView();

        if(gsh420_Service != null)
            gsh420_Service.close();

        if(clearDB){
            wristbandDbHelper.deleteUserWristbandDevice();
            // Runs the no-device page set again and writes the not-matched label.
            updateHeartRateViewAndDeviceName(null);

            device_out = null;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.createCallReminderTableV17(db);
        dbHelper.createAlarmClockTableV17(db);
        dbHelper.deleteA5SleepTempTable();
        dbHelper.deleteSleepResultRecordTempTable();

        SharedPreferences timeStamps = getSharedPreferences("GSH420_SET", MODE_PRIVATE);
        timeStamps.edit().clear().apply();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putString("Steps_temp", "").putString("ExerciseTime_temp", "").putString("Calories_temp", "").putString("Distance_temp", "").putString("HeartRate_temp", "").putString("HeartRateTime_temp", "").apply();

        if(mServiceHandler != null)
            mServiceHandler.removeCallbacks(runGSH420RService);
    }

    /**
     * Resets the connection first but keeps the row just stored, then shows a non-cancelable
     * dialog naming the device kind: A882, A883 or T0 as the heart-rate band, GSH420R as its own
     * label, and anything else as the plain band.
     */
    private void saveHRMSmartWristband(LsDeviceInfo LsdeviceInfo){

        clearDevice(false);

        if(LsdeviceInfo.getMacAddress().length() > 0){
            AlertDialog.Builder dialog = new AlertDialog.Builder(NewCalneZaGSH420.this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View itemView = inflater.inflate(R.layout.smart_band_match_ok_dialog, null);
            TextView textViewName = (TextView) itemView.findViewById(R.id.TextViewName);
            if(LsdeviceInfo.getFirmwareVersion().equals("A882") || LsdeviceInfo.getFirmwareVersion().equals("A883") || LsdeviceInfo.getFirmwareVersion().contains("T0"))
                textViewName.setText(R.string.GSH_hrm_smart_band);
            else if(LsdeviceInfo.getFirmwareVersion().toUpperCase().contains("GSH420R"))
                textViewName.setText(R.string.smart_band_gsh420);
            else
                textViewName.setText(R.string.GSH_smart_band);

            dialog.setView(itemView);
            final AlertDialog tishiDialog = dialog.create();
            View button_finish = itemView.findViewById(R.id.tvOk);
            button_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK restarts this activity for GSH420R firmware so it reconnects with the new
                    // MAC. Other firmwares go to NewCalneZaRecord.
                    if(LsdeviceInfo.getFirmwareVersion().toUpperCase().contains("GSH420R"))
                        backToNewCalneZaGSH420();
                    else
                        backToNewCalneZaRecord(false);

                    tishiDialog.dismiss();
                }
            });
            tishiDialog.setCancelable(false);
            tishiDialog.setCanceledOnTouchOutside(false);
            tishiDialog.show();
        }
    }

    /**
     * Formats minutes as hours and minutes: 45 gives "45m", 60 gives "1h0m", 125 gives "2h5m".
     */
    private String minutes2HourString(int minutes) {
        int h = minutes / 60;
        int m = minutes % 60;
        if (h == 0)
            return m + "m";
        return h + "h" + m + "m";
    }

    /**
     * Any exception from the database update is shown as a toast instead of being thrown.
     */
    public void updateAutoSportRecord(SportRecord sportRecord) {
        try {
            dbHelper.updateAutoSportRecord(sportRecord);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Non-cancelable dialog whose only button opens the login screen with the current user name
     * and finishes this activity.
     */
    private void showPwdErrorDialog() {
        final Intent intent = new Intent();
        intent.putExtra("name", userinfo.getUserName());
        intent.setClass(NewCalneZaGSH420.this, login.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.center_text_dialog, null);
        TextView tv_message = (TextView) itemView.findViewById(R.id.tvMessage);
        tv_message.setText(getString(R.string.cert_error));
        builder.setView(itemView);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
                finish();
            }
        });

        AlertDialog pwdErrorDialog = builder.create();
        pwdErrorDialog.setCanceledOnTouchOutside(false);
        pwdErrorDialog.setCancelable(false);
        pwdErrorDialog.show();
    }

    /**
     * Non-cancelable dialog with one button that only dismisses it.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.center_text_dialog, null);
        TextView tv_message = (TextView) itemView.findViewById(R.id.tvMessage);
        tv_message.setText(message);
        builder.setView(itemView);

        builder.setPositiveButton(R.string.submit, null);
        AlertDialog messageDialog = builder.create();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    /**
     * Needs a loaded device with a hardware version. The QR dialog opens only for hardware "A5" or
     * firmware containing T0 or GSH420R; other devices get no dialog and no message.
     */
    private void unPairCalneZa() {

        if(device_out == null || device_out.getHardwareVersion() == null)
        {
            Toast.makeText(NewCalneZaGSH420.this, R.string.please_bind_device, Toast.LENGTH_SHORT).show();
            return;
        }

        if(device_out.getHardwareVersion().equals("A5") || device_out.getFirmwareVersion().contains("T0") || device_out.getFirmwareVersion().toUpperCase().contains("GSH420R")) {
            showQrDialog();
        }
    }

    /**
     * Shows a QR of the device and, on Save, stores a screenshot of the dialog content in DCIM and
     * then asks the server to delete the binding if online.
     */
    private void showQrDialog() {

        if(device_out == null || device_out.getFirmwareVersion() == null)
            return;

        try {
            Bitmap bitmap = null;

            // The listed firmwares and those containing T0 or GSH420R are encoded as
            // "MAC,firmware", the same format onActivityResult parses when scanning; others, A882
            // included, are encoded as the MAC alone.
            if ( device_out.getFirmwareVersion().equals("A883") ||
                 device_out.getFirmwareVersion().equals("A856") ||
                 device_out.getFirmwareVersion().equals("A853") ||
                 device_out.getFirmwareVersion().contains("T0") ||
                 device_out.getFirmwareVersion().toUpperCase().contains("GSH420R")
            )
                bitmap = encodeAsBitmap(device_out.getMacAddress() + "," + device_out.getFirmwareVersion());
            else
                bitmap = encodeAsBitmap(device_out.getMacAddress());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View itemView = inflater.inflate(R.layout.image_text_dialog, null);
            ImageView iv = (ImageView) itemView.findViewById(R.id.imageView_qr);
            iv.setImageBitmap(bitmap);

            String qrCodeInfo;
            // The text under the QR always shows "MAC,firmware", with A882 substituted when the
            // firmware is empty.
            if (!device_out.getFirmwareVersion().equals(""))
                qrCodeInfo = device_out.getMacAddress() + "," + device_out.getFirmwareVersion();
            else
                qrCodeInfo = device_out.getMacAddress() + "," + "A882";
            TextView tv_message = (TextView) itemView.findViewById(R.id.tvMessage);
            tv_message.setText(qrCodeInfo);

            builder.setView(itemView);
            builder.setIcon(R.drawable.bt_icon);
            builder.setMessage(R.string.save_bt_devices_mac_address);
            builder.setTitle(R.string.delete_bt_devices);
            builder.setPositiveButton(R.string.strSave, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    itemView.setDrawingCacheEnabled(true);
                    // 获取内容视图的截图
                    Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
                    // 关闭视图的缓存
                    itemView.setDrawingCacheEnabled(false);

                    String fileName = "LS405-B6_"+device_out.getMacAddress()+".png";

                    // The file name prefix depends on firmware; GSH420R names the file after the
                    // device serial instead of the MAC.
                    if(device_out.getFirmwareVersion().contains("T0"))
                        fileName = "LS405-M2_"+device_out.getMacAddress()+".png";
                    else if(device_out.getFirmwareVersion().toUpperCase().contains("GSH420R"))
                        fileName = "GSH420R_"+device_out.getDeviceSn()+".png";

                    CommonFunction.saveBmpToDefaultDCIM(bitmap, fileName);

                    // The spinner is closed first so only one is open;
                    // onDeleteHRMSmartWristbandService closes the new one.
                    if (commonfun.haveInternet(NewCalneZaGSH420.this, false)) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                        progressDialog = ProgressDialog.show(NewCalneZaGSH420.this, "", getResources().getString(R.string.processing), true, false);
                        deleteHRMSmartWristbandService();
                    } else {
                        Toast.makeText(NewCalneZaGSH420.this, getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(R.string.strCancel, null);
            builder.show();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the text as a 500 by 500 QR code and paints set modules black and the rest white,
     * row by row at offset y * w; an IllegalArgumentException from the writer returns null, which
     * leaves the dialog's image empty.
     */
    private Bitmap encodeAsBitmap(String msg) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(msg,
                    BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 500, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Only online. Original sleep records are sent first if any are counted with flag 0, otherwise
     * flag-1 records are deleted. Heart-rate, sport ("Y") and sleep uploads then start only when
     * records wait and that service's static isUploading flag is false, so a running upload is not
     * started twice.
     */
    private void uploadData() {
        Log.d(TAG,"uploadData" );

        if(commonfun.haveInternet(NewCalneZaGSH420.this, false)) {
            if (!AddOriginalSleepRecordsService.isUploading) {
                if (dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 0) > 0)
                    addOriginalSleepRecords();
                else if (!DeleteOriginalSleepRecordsService.isUploading && dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 1) > 0)
                    deleteOriginalSleepRecords();

            }

            //for 心律 資料
            HeartRateRecord[] uploadHr = dbHelper.getNotUploadHeartRateRecordByUserId(userinfo.getUserId());

            Log.d(TAG,"uploadHr.length="+uploadHr.length);

            if (!HeartRateRecordUploadService.isUploading && uploadHr.length > 0) {
                uploadJsonHeartRateRecordService();
            }

            //for 運動 資料
            SportRecord[] uploadSpt = dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId(), null,"Y");
            Log.d(TAG,"uploadSpt.length="+uploadSpt.length);
            if (!SportRecordJsonUploadService.isUploading && uploadSpt.length > 0) {
                uploadJsonSportRecordService(uploadSpt);
            }

            //for 睡眠 資料
            SleepRecord[] uploadSlp = dbHelper.getNotUploadSleepRecordByUserId(userinfo.getUserId());
            Log.d(TAG,"uploadSlp.length="+uploadSlp.length);
            if (!SleepAnalyzeRecordUploadService.isUploading && uploadSlp.length > 0) {
                uploadJsonSleepRecordService();
            }
        }
    }

    /**
     * Returns true only when it starts a background analysis; false when one is already running or
     * no result records await analysis, and callers then redraw themselves. synchronized makes the
     * check-and-set of the flag one step; the flag is cleared on the UI thread when analysis
     * finishes, before the redraw and upload.
     */
    private synchronized boolean sleepAnalysis() {

        if (inAnalyzeFlagGSH420)
            return false;

        if(dbHelper.getSleepResultRecordNotAnalyzeCount(userinfo.getUserId()) <= 0)
            return false;

        inAnalyzeFlagGSH420 = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                new SleepAnalysis(dbHelper, userinfo).AnalysisSleep(new OnSleepAnalysisListener() {
                    @Override
                    public void onAnalysisFinish() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                inAnalyzeFlagGSH420 = false;
                                setView();
                                uploadData();
                            }
                        });
                    }
                });
            }
        }).start();

        return true;
    }

    /**
     * Opens NewCalneZaRecord, adding OpenA2 "Y" when bCall is true, and finishes; the same
     * animation resource is passed for both enter and exit.
     */
    private void backToNewCalneZaRecord(boolean bCall) {
        final Intent intent = new Intent(this, NewCalneZaRecord.class);
        int mTransitionAnimation;

        if(bCall)
            intent.putExtra("OpenA2", "Y");

        startActivity(intent);
        mTransitionAnimation = R.anim.anim_no;
        overridePendingTransition(mTransitionAnimation, mTransitionAnimation);
        finish();
    }

    /**
     * Restarts this activity so onCreate reloads the newly stored device, rebuilds mac and
     * connects to it.
     */
    private void backToNewCalneZaGSH420() {
        final Intent intent = new Intent(this, NewCalneZaGSH420.class);
        int mTransitionAnimation;
        startActivity(intent);
        mTransitionAnimation = R.anim.anim_no;
        overridePendingTransition(mTransitionAnimation, mTransitionAnimation);
        finish();
    }

    /**
     * Sends the serial with an empty device id and "0" for user key and app password; the reply
     * arrives on AddUserKeyByUser_Service.
     */
    private void addUserKeyService(String SN){

        Intent intent = new Intent(this, AddUserKeyByUserService.class);
        intent.putExtra("DeviceId", "");
        intent.putExtra("DeviceSN", SN);
        intent.putExtra("UserKey", "0");
        intent.putExtra("PasswordForApp", "0");
        intent.putExtra("LastUpdated", DateUtil.isToday("yyyy-MM-dd'T'HH:mm:ss"));
        startService(intent);
    }

    /**
     * Type is empty for GSH420R firmware and "A5" otherwise; the add reply stores Type as name and
     * hardware, so a GSH420R device passes unPairCalneZa by its firmware rather than its hardware.
     */
    private void addHRMSmartWristbandService(String macAddr, String deviceType){
        Intent intent = new Intent(this, AddHRMSmartWristbandService.class);
        intent.putExtra("MacAddress", macAddr);
        intent.putExtra("FirmwareVersion", deviceType);
        intent.putExtra("Type", deviceType.toUpperCase().contains("GSH420R") ? "" : "A5");
        intent.putExtra("CreateDate", DateUtil.isToday("yyyy-MM-dd'T'HH:mm:ss"));
        startService(intent);
    }

    private void updateHRMSmartWristbandService(String macAddr, String fw, String hw){

        Intent intent = new Intent();
        intent.setClass(this, UpdateHRMSmartWristbandService.class);
        intent.putExtra("MacAddress", macAddr);
        intent.putExtra("FirmwareVersion", fw);
        intent.putExtra("Type", hw);
        intent.putExtra("CreateDate", DateUtil.isToday("yyyy-MM-dd'T'HH:mm:ss"));
        startService(intent);
    }

    /**
     * Uses device_out's MAC; its only caller, showQrDialog, has already checked that device_out is
     * loaded.
     */
    private void deleteHRMSmartWristbandService(){
        Intent intent = new Intent();
        intent.setClass(this, DeleteHRMSmartWristbandService.class);
        intent.putExtra("FromActivity", NewCalneZaGSH420.class.toString());
        intent.putExtra("MacAddress", device_out.getMacAddress());
        intent.putExtra("LastUpdated", DateUtil.isToday("yyyy-MM-dd'T'HH:mm:ss"));
        startService(intent);
    }

    private void addOriginalSleepRecords(){

        Intent intent = new Intent();
        intent.setClass(this, AddOriginalSleepRecordsService.class);
        startService(intent);
    }

    private void deleteOriginalSleepRecords(){

        Intent intent = new Intent();
        intent.setClass(this, DeleteOriginalSleepRecordsService.class);
        startService(intent);
    }

    /**
     * Type and auto-measure come from the first record only, so the array must be non-empty;
     * uploadData calls it only when records exist.
     */
    public void uploadJsonSportRecordService(SportRecord[] aSportRecord) {

        String SportType = aSportRecord[0].getSportType();
        String AutoMeasure = aSportRecord[0].getautomeasure();

        Intent intent = new Intent();
        intent.setClass(this, SportRecordJsonUploadService.class);
        intent.putExtra("SportType", SportType);
        intent.putExtra("AutoMeasure", AutoMeasure);
        startService(intent);
    }

    public void uploadJsonHeartRateRecordService() {

        Intent intent = new Intent();
        intent.setClass(this, HeartRateRecordUploadService.class);
        startService(intent);
    }

    public void uploadJsonSleepRecordService() {

        Intent intent = new Intent();
        intent.setClass(this, SleepAnalyzeRecordUploadService.class);
        startService(intent);
    }

    private void downLoadSportConfigService(){

        Intent intent = new Intent();
        intent.setClass(this, DownLoadSportConfigService.class);
        startService(intent);
    }

    /**
     * Only online. The reply is expected on the GetNewUserKeyService action, which
     * onGetNewUserKeyService handles.
     */
    private void getUserDeviceInfo(){

        if (commonfun.haveInternet(NewCalneZaGSH420.this, false)) {

            Intent intent = new Intent();
            intent.setClass(this, GetNewUserKeyService.class);
            intent.putExtra("FromActivity", NewCalneZaGSH420.class.toString());
            startService(intent);
        }
    }
}
