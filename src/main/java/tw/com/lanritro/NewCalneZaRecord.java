package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.circleprogress.DonutProgress;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.service.GetHRMSmartWristbandService;
import com.zendarel.service.GetNewUserKeyService;
import com.zendarel.service.GetOriginalSleepRecordsService;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.PairCallbackA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import java.util.List;

/**
 * Activity for the wristband record screen. Implementing ViewPager.OnPageChangeListener requires
 * onPageScrolled, onPageSelected and onPageScrollStateChanged.
 */
public class NewCalneZaRecord extends MainActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * This runs during field initialization, so the helper receives this activity before onCreate
     * has run.
     */
    private final WristbandDatabaseHelper wristbandDbHelper = new WristbandDatabaseHelper(this);
    private static final String TAG = "NewCalneZaRecord";
    //layout (record)
    private LinearLayout sportLayoutStep;
    private TextView bleStatusTv,
            //Sport Layout
    sportReachingRateTv, sportTargetTv, sportTodayStepsTv,
            sportDistanceTv, sportCalorieTv, sportExerciseTimeTv,
            //Sleep Layout
    sleepDateTv, sleepTimeTv, wakeUpTimeTv, sleepTotalTimeTv,
            deepSleepTv, lightSleepTv, awakeSleepTv,
            //Heart rate Layout
    heartRateTimeTv, heartRateTv, averageHeartRateTv,
            minimumHeartRateTv, maximumHeartRateTv;
    private DonutProgress sportTargetProgress;
    private View sportDivideStep;
    private DonutProgress sleepTargetProgress;
    private static final int SPORT_VIEW = 0, SLEEP_VIEW = 1, HEART_RATE_VIEW = 2;
    private ViewPager mViewPager; //swipe
    private View viewSport, viewSleep, viewHeartRate; //swipe
    // Request Code
    private static final int REQUEST_ENABLE_BT = 0,
            REQUEST_FOR_NOTIFICATION_LISTENER = 3, CAMERA_SCAN_REQUEST = 1;
    private AlertDialog alertDialog;

    private int new_point = 0;

    //Calrovia BLE
    private LsBleManagerA2 mLsBleManagerA2;
    private boolean LeSupport = true;
    private LeDeviceListAdapter mLeDeviceListAdapter = null;
    /**
     * Starts non-null, so reads before a device is found get an empty LsDeviceInfo rather than
     * null.
     */
    private LsDeviceInfo device_out = new LsDeviceInfo();

    /**
     * The default is in year-month-day hour:minute:second form, and a replacement value should
     * keep that pattern.
     */
    private String mLastUpdated = "2009-01-01 00:00:00", mDeviceAddress,mFirmwareVersion,
            mMacAddress,mType;

    /**
     * Blank finals like these must be assigned exactly once on every constructor or initializer
     * path, or the class will not compile.
     */
    public final int fcous_color, nonfcous_color;
    private boolean discover_device, isPairingProcess,
            bt_on;
    private TextView Display_bt_device;
    private final Handler bt_handler, countHandler,
            pairCountHandler, powerHandler;
    private String message;
    private int bt_repeater;
    private ProgressDialog progressDialog;
    private ProgressDialog BTprogressDialog;
    private boolean inAnalyzeFlag;
    /**
     * These are in seconds, while Handler delays take milliseconds, so 15 becomes 15000 when used
     * as a delay.
     */
    private static final int
    PEDO_SCAN_TIMEOUT = 15, //sec
            PEDO_SYNC_TIMEOUT = 8; //sec
    private int measurementDataWaitCount, measurement_data_cnt;
    /**
     * As public compile-time constants, these values are inlined into other classes that use them,
     * so changing a value also needs those classes recompiled.
     */
    public static final int
            UN_UPLOAD = 0,
            NOT_ANALYSIS = 1,
            UPLOAD = 2,
            DELETE = 3;
    private final Handler bleSyncCountHandler;
    private int bleSyncCount;
    private final Class BleStartDataReceiveServiceClass;
    private boolean isA2CalneZa;
    private boolean bt_or_share;
    private PowerManager.WakeLock wakeLock;
    private List<DeviceType> mScanDeviceType;

    public static final String PREF_SLEEP_START = "PREF_SLEEP_START";
    public static final String PREF_SLEEP_END = "PREF_SLEEP_END";
    public static final String PREF_SPORT_TARGET = "sport_target_downloaded";
    private BroadcastType mBroadcastType;
    private ImageButton btnBtLink;
    private Button btnBtDel,btnSport, btnSleep, btnHeartRate;

    private int uploadSleepLogCount;

    private final int PAIR_SET;
    private final int BT_SHARE;
    private int typeMode;

    /**
     * Each action is the app name plus a suffix. GetNewUserKeyService and
     * BleDeviceConnectStateChange join without an underscore, so senders and receivers should use
     * these fields rather than retyping the strings. Several fields share a name with an imported
     * service class; in expression context the simple name means the String field, so reach a
     * class's static members by qualified name.
     */
    public static final String
            DownLoadSportConfigService = SoHappyParameter.appName +
            "_DOWN_LOAD_SPORT_CONFIG_SERVICE",
            GetNewUserKeyService = SoHappyParameter.appName +
                    "GET_NEW_USER_KEY_SERVICE",
            AddUserKeyByUser_Service = SoHappyParameter.appName +
                    "_ADD_USERKEY_BY_USER_SERVICE",
            AddUserKeyByUserA2_Service = SoHappyParameter.appName +
                    "_ADD_USERKEY_BY_USER_A2_SERVICE",
            DeleteUserKeyByUser_Service = SoHappyParameter.appName +
                    "_DELETE_USERKEY_BY_USER_SERVICE",
            BlePedoDataReceived = SoHappyParameter.appName + "_BLE_PEDO_DATA_RECEIVED",
            BleDataReceiving = SoHappyParameter.appName + "_BLE_DATA_RECEIVING",
            BleStartDataReceiveService = SoHappyParameter.appName + "_BLE_START_DATA_RECEIVE_SERVICE",
            BleDeviceConnectStateChange = SoHappyParameter.appName + "BLE_DEVICE_CONNECT_STATE_CHANGE",
            DeleteHRMSmartWristbandService = SoHappyParameter.appName + "_DELETE_HRM_SMART_WRISTBAND_SERVICE",
            AddHRMSmartWristbandService = SoHappyParameter.appName + "_ADD_HRM_SMART_WRISTBAND_SERVICE",
            UpdateHRMSmartWristbandService = SoHappyParameter.appName + "_UPDATE_HRM_SMART_WRISTBAND_SERVICE",
            GetHRMSmartWristbandService = SoHappyParameter.appName + "_GET_HRM_SMART_WRISTBAND_SERVICE",
            GetOriginalSleepRecordsService = SoHappyParameter.appName + "_GET_ORIGINAL_SLEEP_RECORDS_SERVICE";

    private final Handler mAnalyzeHandler;

    private final BroadcastReceiver onUploadJsonSleepRecordService;

    //Broadcast Receiver for Sport
    private final BroadcastReceiver onUploadJsonSportRecordService;

    private final BroadcastReceiver onAddUserKeyByUserService;

    private final BroadcastReceiver onAddUserKeyByUserA2Service;

    private final BroadcastReceiver onDeleteUserKeyByUserService;

    private final BroadcastReceiver onGetOriginalSleepRecordsService;

    private final BroadcastReceiver onAddOriginalSleepRecordsService;

    private final BroadcastReceiver onUploadJsonHeartRateRecordService;

    private final BroadcastReceiver onDeleteHRMSmartWristbandService;

    private final BroadcastReceiver onAddHRMSmartWristbandService;

    private final BroadcastReceiver onUpdateHRMSmartWristbandService;

    private final BroadcastReceiver onBleStartDataReceiveService;

    private final BroadcastReceiver onBleDataReceiving;

    private final Runnable bleSyncCountRunnable;

    private final ReceiveDataCallback mReceiveDataCallback;

    private final PairCallbackA2 mPairCallback;

    private final SearchCallbackA2 mSearchCallback;

    private final Runnable pairCountRunnable;

    private final Runnable countRunnable;

    private final Runnable bt_runnable;

    private final BroadcastReceiver onDownLoadSportConfigService;

    private final BroadcastReceiver onGetNewUserKeyService;

    private final BroadcastReceiver onGetHRMSmartWristbandService;

    private final BroadcastReceiver onBleDeviceConnectStateChange;

    private final BroadcastReceiver onBlePedoDataReceived;

    private final BroadcastReceiver onAddSleepLogService;

}
