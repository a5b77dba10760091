/*
 * Shows the bound wristband's daily steps, latest night of sleep and heart rate on a swipeable set
 * of pages, and manages binding, syncing and unbinding of that band. Bands whose firmware is
 * served by the background receive service report through app-wide broadcasts. Other bands are
 * synced on demand through btLink, whose library callbacks write sport, heart-rate and raw sleep
 * rows into temporary tables. uploadData copies temporary rows into record tables and starts the
 * upload services, whose replies arrive at the BroadcastReceiver fields registered in
 * registerReceivers and removed in onDestroy. Raw sleep blocks are grouped into nights and handed
 * to the native analyzer on a worker thread whose result returns through mAnalyzeHandler, while
 * shared fields such as device_out, mLastUpdated, the counters and new_point tie these paths
 * together.
 */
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;
import cn.com.tianruihealth.R;
import com.zendarel.entity.CommonFunction;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.bleA2.bean.HourSystem;
import com.calrovia.bleA2.bean.LengthUnit;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import tw.CalneZa.NewCalneZaGSH420;
import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.zendarel.service.AddAppLogService;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepAnalyzeRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.MyViewPagerAdapter;
import com.calrovia.ble.LsBleManager;
import java.util.ArrayList;
import android.graphics.Color;
import com.zendarel.utility.GetDateTimeUtil;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import android.bluetooth.BluetoothAdapter;
import com.google.android.zbar.CameraTestActivity;
import java.text.DateFormat;
import java.text.ParseException;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeConfig;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import java.util.GregorianCalendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.FileProvider;
import com.zendarel.service.AddUserKeyByUserService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.io.File;
import tw.com.meldarix.wghserieslibrary.entity.Pedometer_Object;
import android.Manifest;
import java.util.Collections;
import java.util.Comparator;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import com.zendarel.service.AddUserKeyByUserA2Service;
import com.zendarel.service.DeleteUserKeyByUserService;

/**
 * Acts as its own ViewPager listener so onPageSelected keeps new_point in step with the visible
 * page. It leans on inherited members such as dbHelper, userinfo and commonfun, and on
 * startRequest with the onRequestResult and onGpsEnableResult callbacks it overrides, for database
 * access, the current user and permission handling.
 */
public class NewCalneZaRecord extends MainActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Built during field initialization with the activity as context. The add, update and key
     * receivers delete the stored band before inserting a new one, so after each of them a single
     * band row is stored.
     */
    private final WristbandDatabaseHelper wristbandDbHelper = new WristbandDatabaseHelper(this);
    private static final String TAG = "NewCalneZaRecord";
    //layout (record)
    private LinearLayout sportLayoutStep;
    /**
     * These views are looked up inside the three inflated pages by findSportViews, findSleepViews
     * and findHeartRateViews, not in the activity layout, so they exist even while a page is not
     * attached to the pager.
     */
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
    /**
     * Page positions; new_point takes these values, and setView, onPageSelected, goShare and
     * goToChartActivity test the same numbers as literals.
     */
    private static final int SPORT_VIEW = 0, SLEEP_VIEW = 1, HEART_RATE_VIEW = 2;
    private ViewPager mViewPager; //swipe
    private View viewSport, viewSleep, viewHeartRate; //swipe
    // Request Code
    private static final int REQUEST_ENABLE_BT = 0,
            REQUEST_FOR_NOTIFICATION_LISTENER = 3, CAMERA_SCAN_REQUEST = 1;
    private AlertDialog alertDialog;

    /**
     * Index of the page on screen, 0 sport, 1 sleep, 2 heart rate. Each adapter rebuild resets it
     * to 0, and setView, goShare and goToChartActivity read it to decide which page they act on.
     */
    private int new_point = 0;

    //Calrovia BLE
    private LsBleManagerA2 mLsBleManagerA2;
    /**
     * Set by the FEATURE_BLUETOOTH_LE check in onCreate. When false, onCreate creates neither BLE
     * manager, and onDestroy and cancelBTLink skip all manager calls.
     */
    private boolean LeSupport = true;
    /**
     * Holds the bound band. Most bind paths clear it before adding, while the pairing result adds
     * without clearing. Adding with isOpenBluetoothDevice false also stores and registers the
     * band.
     */
    private LeDeviceListAdapter mLeDeviceListAdapter = null;
    /**
     * The bound band. It starts as an empty LsDeviceInfo and is set to null when a band is
     * removed. Most methods test it, then its firmware and hardware strings, to choose between the
     * background-service path and the on-demand sync path.
     */
    private LsDeviceInfo device_out = new LsDeviceInfo();

    /**
     * mLastUpdated is the time of the last band change, with a space between date and time.
     * Receivers build it from server values by replacing T with a space and slashes with hyphens,
     * and getHRMSmartWristbandService turns the space back into T. mMacAddress, mFirmwareVersion
     * and mType carry requestPermission's arguments until the permission result arrives.
     */
    private String mLastUpdated = "2009-01-01 00:00:00", mDeviceAddress,mFirmwareVersion,
            mMacAddress,mType;
    /**
     * True while a pairing request or a pairing search is in progress. onDestroy and cancelBTLink
     * use it to cancel pairing on the A2 manager, and pairCountRunnable uses it to pick its dialog
     * text.
     */
    private boolean isPairingProcess;
    private TextView Display_bt_device;
    /**
     * Counts bt_runnable firings during a pairing search. The fourth firing gives up.
     */
    private int bt_repeater;
    /**
     * progressDialog covers server round trips and is closed by their receivers. BTprogressDialog
     * is the single BLE dialog that showBTProgressDialog reuses.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog BTprogressDialog;
    /**
     * Both limits are in seconds. countRunnable applies the same numbers as literals: more than 8
     * idle seconds once data has arrived, more than 15 before any data.
     */
    private static final int
    PEDO_SCAN_TIMEOUT = 15, //sec
            PEDO_SYNC_TIMEOUT = 8; //sec
    /**
     * measurementDataWaitCount counts seconds since the last packet, connect or restart and drives
     * the countRunnable timeouts. measurement_data_cnt counts packets in the current sync, and a
     * connect sets it to 1.
     */
    private int measurementDataWaitCount, measurement_data_cnt;
    /**
     * The sleep temp-table helpers receive the literals 1 and "2", which equal NOT_ANALYSIS and
     * UPLOAD.
     */
    public static final int
            UN_UPLOAD = 0,
            NOT_ANALYSIS = 1,
            UPLOAD = 2,
            DELETE = 3;
    /**
     * Created in btLink with a timeout so that it ends on its own. releaseWakeLock drops it when
     * the link ends or the activity is destroyed.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Built lazily by getDeviceTypes.
     */
    private List<DeviceType> mScanDeviceType;

    public static final String PREF_SLEEP_START = "PREF_SLEEP_START";
    public static final String PREF_SLEEP_END = "PREF_SLEEP_END";
    /**
     * The code reads and writes the literal key, which equals this constant. Once the key is true,
     * onCreate skips the sport target download.
     */
    public static final String PREF_SPORT_TARGET = "sport_target_downloaded";
    /**
     * PAIR while searching for a band in pairing mode, NORMAL after a pairing succeeds.
     * getBroadcastType passes it to every A2 search call.
     */
    private BroadcastType mBroadcastType;
    private ImageButton btnBtLink;
    private Button btnBtDel,btnSport, btnSleep, btnHeartRate;
    /**
     * Says which request a permission result answers: 1 is the camera request for the QR scanner,
     * 2 is the Bluetooth or share request.
     */
    private int typeMode;

    /**
     * Intent actions prefixed with the app name. The receivers only match intents whose action
     * equals these exact strings, so each string must stay identical to what the matching service
     * broadcasts. Each one is registered with CATEGORY_DEFAULT in registerReceivers.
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
            GetOriginalSleepRecordsService = SoHappyParameter.appName + "_GET_ORIGINAL_SLEEP_RECORDS_SERVICE",
            UploadJsonSleepRecordService = SoHappyParameter.appName + "_UPLOAD_JSON_SLEEP_RECORD_SERVICE";

	/**
	 * Equal to the white and tan values that the set*View methods pass as literals for the
	 * selected and unselected tab text.
	 */
	public final int fcous_color=0xffffffff;
	public final int nonfcous_color=0xff93845f;
	/**
	 * Set when a band in pair status 1 is found, so that bt_runnable stops restarting the search
	 * or timing out while the pairing dialog is open.
	 */
	private boolean discover_device=false;
	/**
	 * True while a manual link started by btLink is active. btLink uses it as a toggle, and
	 * cancelBTLink tears the link down only when it is set.
	 */
	private boolean bt_on=false;
	/**
	 * Created with the activity, so all four handlers run their posts on the main thread. Each
	 * carries one repeating job: bt_handler the search retries, countHandler the sync watchdog,
	 * pairCountHandler the pairing counter, powerHandler the wake-lock setup. removeCallbacks on
	 * one stops only its own timer.
	 */
	private final Handler bt_handler = new Handler();
	private final Handler countHandler = new Handler();
	private final Handler pairCountHandler = new Handler();
	private final Handler powerHandler = new Handler();
	/**
	 * Label of the latest packet type, shown by the progress dialogs. It is cleared on connect and
	 * on disconnect, so an empty value tells countRunnable that no typed packet has come in yet.
	 */
	private String message = "";
	/**
	 * Guards against two sleep analyses at once. analyzeSleepThread checks it on the main thread,
	 * analyzeA5SleepRecord sets it on the worker thread, and mAnalyzeHandler clears it when the
	 * result arrives.
	 */
	private boolean inAnalyzeFlag = false;
	private final Handler bleSyncCountHandler = new Handler();
	/**
	 * Number shown after the synchronizing text. bleSyncCountRunnable raises it once a second and
	 * onBlePedoDataReceived once per data broadcast. It is zeroed when the band reports connected.
	 */
	private int bleSyncCount = 0;
	/**
	 * Both start and stop go through this one field, so they always address the same service
	 * class.
	 */
	private final Class BleStartDataReceiveServiceClass = BleStartDataReceiveHeartRateFixService.class;
	/**
	 * Chooses what a granted Bluetooth permission starts: true calls btLink, false starts the
	 * background receive service.
	 */
	private boolean isA2CalneZa = false;

	/**
	 * Splits permission results for typeMode 2: true continues the Bluetooth path, false opens the
	 * share flow.
	 */
	private boolean bt_or_share = true;
	private final int PAIR_SET = 1;
	private final int BT_SHARE = 2;

	/**
	 * Taps on the device label. Exactly the fifth tap sends the sleep log.
	 */
	private int uploadSleepLogCount = 0;

	/**
	 * Receives analyzeA5SleepRecord's return value from the worker thread. It is created on the
	 * main thread, so its cases may touch views directly. It clears inAnalyzeFlag before anything
	 * else so that a later switch to the sleep page can start a new analysis.
	 */
	private final Handler mAnalyzeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("NewCalneZaRecord", "mAnalyzeHandler msg.what=" + msg.what);
			inAnalyzeFlag = false;
			switch (msg.what) {
				case 0:
					Log.d("NewCalneZaRecord", "mAnalyzeHandler 0");
					// getOriginalSleepRecords starts the fetch service only when the phone is
					// online.
					getOriginalSleepRecords();
				break;
				case 1:
					Log.d("NewCalneZaRecord", "mAnalyzeHandler 1");
					// 1 means at least one night was analyzed and saved, so the current page is
					// redrawn to show it.
					setView();
				break;
				case 2:
					Log.d("NewCalneZaRecord", "mAnalyzeHandler 2");
				break;
				case 3:
					Log.d("NewCalneZaRecord", "mAnalyzeHandler 3");
					// 3 comes back when the newest raw sleep block is more than ten minutes old,
					// in which case no night was analyzed.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(NewCalneZaRecord.this, R.string.pedo_data_not_complete, Toast.LENGTH_SHORT).show();
						}
					});
				break;
				default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reply from the sleep upload. Result "2" logs the user out and shows the cert_error dialog
	 * that leads to login. Any other result closes the dialog and redraws the page so the header's
	 * not-uploaded count updates.
	 */
	private final BroadcastReceiver onUploadJsonSleepRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			if ("2".equals(result)) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				dbHelper.logoutUser();
				showPwdErrorDialog();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				setView();
			}
		}
	};

	/**
	 * Same handling as the sleep upload reply, for sport records.
	 */
	private final BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String result = intent.getStringExtra("result");
			Log.d("NewCalneZaRecord", "onUploadJsonSportRecordService result=" + result);

			if ("2".equals(result)) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				dbHelper.logoutUser();
				showPwdErrorDialog();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				setView();
			}
		}
	};

	/**
	 * Reply to a serial-number bind, started from the serial field in onCalldeleteBT or from a
	 * 16-character QR code. On result "0" the band is rebuilt from the reply, stored as the only
	 * band and shown with the success dialog through saveHRMSmartWristband. A reply without a MAC,
	 * or any other result, only shows a failure toast.
	 */
	private final BroadcastReceiver onAddUserKeyByUserService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				String macAddress = intent.getStringExtra("Mac");
				String createDate = intent.getStringExtra("date");
				String firmwareVersion = intent.getStringExtra("FW");

				// A missing firmware string is treated as A882, so both classifications below
				// always get a non-null input.
				if (firmwareVersion == null || firmwareVersion.length() == 0) {
					firmwareVersion = "A882";
				}
				// valA5 becomes "A5" for this firmware set and stays empty otherwise. It is stored
				// as name, model and hardware version, and later code sends hardware "A5" bands
				// down the on-demand A5 sync path.
				String valA5 = "";
				if (firmwareVersion.equals("A882") || firmwareVersion.equals("A883") || firmwareVersion.equals("A856") || firmwareVersion.contains("T0")) {
					valA5 = "A5";
				}

				// Firmware outside the recognised set is stored as A882, so later equality tests
				// only meet strings from a fixed set or values containing T0 or GSH420R.
				String fwVersion;
				if (firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.toUpperCase().contains("GSH420R") || firmwareVersion.equals("A883") || firmwareVersion.contains("T0")) {
					fwVersion = firmwareVersion;
				} else {
					fwVersion = "A882";
				}
				LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
	    		lsDeviceInfo.setDeviceId(intent.getStringExtra("Mac"));
	    		// Only firmware containing GSH420R keeps the serial number from the reply; all
	    		// other bands store an empty serial.
	    		if (fwVersion.toUpperCase().contains("GSH420R")) {
	    			lsDeviceInfo.setDeviceSn(intent.getStringExtra("SN"));
				} else {
					lsDeviceInfo.setDeviceSn("");
				}

				lsDeviceInfo.setDeviceName(valA5);
				lsDeviceInfo.setMacAddress(intent.getStringExtra("Mac"));
				// For bands bound this way the MAC also serves as password and broadcast ID.
				lsDeviceInfo.setPassword(intent.getStringExtra("Mac"));

				// An empty creation date falls back to the fixed default. Otherwise the server
				// form becomes the local form by replacing T with a space and slashes with
				// hyphens.
				if (createDate == null || createDate.length() == 0) {
					createDate = "2009-01-01 00:00:00";
				} else {
					createDate = createDate.replace("T", " ").replace("/","-");
				}
				mLastUpdated = createDate;

				lsDeviceInfo.setDeviceType("04");
				lsDeviceInfo.setBroadcastID(intent.getStringExtra("Mac"));
	    		lsDeviceInfo.setModelNumber(valA5);
	    		lsDeviceInfo.setSoftwareVersion("B0");
	    		lsDeviceInfo.setHardwareVersion(valA5);
	    		lsDeviceInfo.setFirmwareVersion(fwVersion);
                lsDeviceInfo.setManufactureName("GSH");
                lsDeviceInfo.setSystemId(null);
	    		// The old row is deleted first so the table holds only this band.
	    		// saveHRMSmartWristband then updates the pages, the adapter and device_out and
	    		// shows the success dialog, because isDialog is true.
	    		if( macAddress!=null && macAddress.length()>0 ){
	    			wristbandDbHelper.deleteUserWristbandDevice();
		    		wristbandDbHelper.insertUserWristbandInfo(mLastUpdated, lsDeviceInfo);
		    		saveHRMSmartWristband(lsDeviceInfo, true);
	    		}else{
	    			Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
	    		}
			}
			else{
				Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Reply to the server registration that LeDeviceListAdapter.addDevice starts after pairing.
	 * The band was already stored locally by addDevice, so success only updates the label, the
	 * pages and shows a dialog. Failure removes that local row, empties the adapter and drops
	 * device_out, so the pairing has to be repeated.
	 */
	private final BroadcastReceiver onAddUserKeyByUserA2Service = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				Display_bt_device.setText( getResources().getString(R.string.GSH_smart_band) );
				noHeartRateView();

				AlertDialog.Builder ad1 = new AlertDialog.Builder(NewCalneZaRecord.this);
				View view = LayoutInflater.from(NewCalneZaRecord.this).inflate(R.layout.smart_band_match_ok_dialog, null);
				ad1.setView(view);
				final AlertDialog dialog = ad1.create();
				view.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else{
				wristbandDbHelper.deleteUserWristbandDevice();
				Display_bt_device.setText( getResources().getString(R.string.not_match_smart_band) );
				device_out = null;
				mLeDeviceListAdapter.clear();
				Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Only success clears the local band. Any other result leaves the band in place, with just the
	 * processing dialog closed.
	 */
	private final BroadcastReceiver onDeleteUserKeyByUserService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				wristbandDbHelper.deleteUserWristbandDevice();
				Display_bt_device.setText( getResources().getString(R.string.not_match_smart_band) );
				device_out = null;
				mLeDeviceListAdapter.clear();
				Toast.makeText(NewCalneZaRecord.this, "Delete BT Device", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Only logs; nothing follows when the fetch finishes.
	 */
	private final BroadcastReceiver onGetOriginalSleepRecordsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onGetOriginalSleepRecordsService receiver");
		}
	};

	/**
	 * After raw sleep blocks are uploaded, blocks with flag 1 are handed to the delete service,
	 * unless that service is already running.
	 */
	private final BroadcastReceiver onAddOriginalSleepRecordsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onAddOriginalSleepRecordsService receiver "+ intent.getStringExtra("result"));
			if(!DeleteOriginalSleepRecordsService.isUploading){
				if( dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 1)>0 ){
					deleteOriginalSleepRecords();
				}
			}
		}
	};

	/**
	 * Result "6" is handled like "2" here, which the sport and sleep upload receivers do not do.
	 */
	private final BroadcastReceiver onUploadJsonHeartRateRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String result = intent.getStringExtra("result");
			if( "2".equals(result) || "6".equals(result)){
				if( progressDialog!=null && progressDialog.isShowing() ){
					progressDialog.cancel();
				}
				dbHelper.logoutUser();
				showPwdErrorDialog();
			}else{
				if( progressDialog!=null && progressDialog.isShowing() ){
					progressDialog.cancel();
				}
				setView();
			}
		}
	};

	/**
	 * Reply to the server delete started from the QR dialog's save button. For firmware served by
	 * the background service, the service is stopped before the band is forgotten. The two
	 * create*TableV17 helpers then run on a writable database, clearDevice wipes the stored band
	 * and cached values, and the pages drop back to two.
	 */
	private final BroadcastReceiver onDeleteHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				if (device_out != null && device_out.getFirmwareVersion() != null) {
					if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().contains("T0")) {
						stopBleDataReceiveService();
					}
				}
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				dbHelper.createCallReminderTableV17(db);
				dbHelper.createAlarmClockTableV17(db);
				clearDevice();
				noHeartRateView();
			}
		}
	};

	/**
	 * Reply to AddHRMSmartWristbandService, started from a "MAC,firmware" QR code. On success the
	 * band is rebuilt with an upper-case MAC, the Type extra as name, model and hardware version,
	 * and the firmware normalised to the recognised set or A882. On failure with a MAC, the same
	 * band goes to UpdateHRMSmartWristbandService with the current time as creation date, so a
	 * refused add becomes an update whose reply arrives at onUpdateHRMSmartWristbandService.
	 */
	private final BroadcastReceiver onAddHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				String firmwareVersion = intent.getStringExtra("FirmwareVersion");

				if (firmwareVersion == null || firmwareVersion.length() == 0) {
					firmwareVersion = "A882";
				}
				String valA5 = "";
				if (firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.equals("A883") || firmwareVersion.contains("T0") || firmwareVersion.toUpperCase().contains("GSH420R")) {
					valA5 = firmwareVersion;
				} else {
					valA5 = "A882";
				}
				String createDate = intent.getStringExtra("CreateDate");
				if (createDate == null || createDate.length() == 0) {
					createDate = "2009-01-01 00:00:00";
				} else {
					createDate = createDate.replace("T", " ").replace("/","-");
				}
				mLastUpdated = createDate;

				String macAddress = intent.getStringExtra("MacAddress");
				if (macAddress != null && macAddress.length() > 0) {
					LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
					lsDeviceInfo.setDeviceId(macAddress.toUpperCase());
					lsDeviceInfo.setDeviceSn("");
					lsDeviceInfo.setDeviceName(intent.getStringExtra("Type"));
					lsDeviceInfo.setMacAddress(macAddress.toUpperCase());
					lsDeviceInfo.setPassword(macAddress.toUpperCase());
					lsDeviceInfo.setDeviceType("04");
					lsDeviceInfo.setBroadcastID(macAddress.toUpperCase());
					lsDeviceInfo.setModelNumber(intent.getStringExtra("Type"));
					lsDeviceInfo.setSoftwareVersion("B0");
					lsDeviceInfo.setHardwareVersion(intent.getStringExtra("Type"));
					lsDeviceInfo.setFirmwareVersion(valA5);
					lsDeviceInfo.setManufactureName("GSH");
					lsDeviceInfo.setSystemId(null);

					wristbandDbHelper.deleteUserWristbandDevice();
					wristbandDbHelper.insertUserWristbandInfo(mLastUpdated, lsDeviceInfo);

					saveHRMSmartWristband(lsDeviceInfo, true);
				} else {
					Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
				}
			}else{
				String macAddress = intent.getStringExtra("MacAddress");
				if (macAddress != null && macAddress.length() > 0) {
					// A new progress dialog is opened because the one closed above belonged to the
					// add request.
					progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "", getResources().getString(R.string.processing), true, false );

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
					String createDate = sdf.format(new Date());
					Intent intent1 = new Intent();
					intent1.setClass(NewCalneZaRecord.this, UpdateHRMSmartWristbandService.class);
					intent1.putExtra("MacAddress", macAddress.toUpperCase());
					intent1.putExtra("FirmwareVersion", intent.getStringExtra("FirmwareVersion"));
					intent1.putExtra("Type", intent.getStringExtra("Type"));
					intent1.putExtra("CreateDate", createDate);
					startService(intent1);
				} else {
					Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Builds the band exactly as the add receiver does. On failure it shows the server's Message
	 * extra when one is present, otherwise a generic failure toast.
	 */
	private final BroadcastReceiver onUpdateHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				String firmwareVersion = intent.getStringExtra("FirmwareVersion");

				if (firmwareVersion == null || firmwareVersion.length() == 0) {
					firmwareVersion = "A882";
				}
				String valA5 = "";
				if (firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.equals("A883") || firmwareVersion.contains("T0") || firmwareVersion.toUpperCase().contains("GSH420R")) {
					valA5 = firmwareVersion;
				} else {
					valA5 = "A882";
				}
				String createDate = intent.getStringExtra("CreateDate");
				if (createDate == null || createDate.length() == 0) {
					createDate = "2009-01-01 00:00:00";
				} else {
					createDate = createDate.replace("T", " ").replace("/","-");
				}
				mLastUpdated = createDate;

				String macAddress = intent.getStringExtra("MacAddress");
				if (macAddress != null && macAddress.length() > 0) {
					LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
					lsDeviceInfo.setDeviceId(macAddress.toUpperCase());
					lsDeviceInfo.setDeviceSn("");
					lsDeviceInfo.setDeviceName(intent.getStringExtra("Type"));
					lsDeviceInfo.setMacAddress(macAddress.toUpperCase());
					lsDeviceInfo.setPassword(macAddress.toUpperCase());
					lsDeviceInfo.setDeviceType("04");
					lsDeviceInfo.setBroadcastID(macAddress.toUpperCase());
					lsDeviceInfo.setModelNumber(intent.getStringExtra("Type"));
					lsDeviceInfo.setSoftwareVersion("B0");
					lsDeviceInfo.setHardwareVersion(intent.getStringExtra("Type"));
					lsDeviceInfo.setFirmwareVersion(valA5);
					lsDeviceInfo.setManufactureName("GSH");
					lsDeviceInfo.setSystemId(null);

					wristbandDbHelper.deleteUserWristbandDevice();
					wristbandDbHelper.insertUserWristbandInfo(mLastUpdated, lsDeviceInfo);

					saveHRMSmartWristband(lsDeviceInfo, true);
				} else {
					Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
				}
			}else{
				String message = intent.getStringExtra("Message");
				if( message!=null && message.length()>0 ){
					Toast.makeText(NewCalneZaRecord.this, message, Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Sent by the background receive service. It stops the synchronizing counter, shows the band
	 * as connected with a steady, non-clickable icon, redraws the page and runs uploadData to
	 * flush and send the stored rows.
	 */
	private final BroadcastReceiver onBleStartDataReceiveService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onBleStartDataReceiveService onReceive()");
			bleSyncCount = 0;
			bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
			bleStatusTv.setText(R.string.ble_connected);
			CommonFunction.stopFlick(btnBtLink);
			btnBtLink.setVisibility(View.VISIBLE);
			btnBtLink.setClickable(false);
			btnBtLink.setBackgroundResource(R.drawable.bt_button);
			setView();
			uploadData();
		}
    };

	/**
	 * Each broadcast removes and reposts bleSyncCountRunnable, so exactly one ticking copy is
	 * queued. bleSyncCount is not reset here; it keeps growing until a connected or start
	 * broadcast zeroes it. The icon flickers at 300 ms to show activity.
	 */
	private final BroadcastReceiver onBleDataReceiving = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onBleDataReceiving bleSyncCount=" + bleSyncCount );
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
					String str = getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount;
					bleStatusTv.setText(str);
					btnBtLink.setVisibility(View.VISIBLE);
					btnBtLink.setBackgroundResource(R.drawable.bt_button);
					CommonFunction.startFlick(btnBtLink, 300);
				}
			});
		}
	};

	/**
	 * Adds one per second and reposts itself. It stops only when removed: by the start broadcast,
	 * by a not-connected state change, by stopBleDataReceiveService or in onDestroy.
	 */
	private final Runnable bleSyncCountRunnable = new Runnable() {
		public void run() {
			bleSyncCount++;
			bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
			Log.d("NewCalneZaRecord", "bleSyncCountRunnable bleSyncCount=" + bleSyncCount );
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String str = getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount;
					bleStatusTv.setText(str);
				}
			});
		}
	};

	/**
	 * Library callbacks during an on-demand sync started by btLink or countRunnable. Every packet
	 * is written to a temporary table and resets measurementDataWaitCount, which keeps
	 * countRunnable from ending the sync while data keeps coming.
	 */
	private final ReceiveDataCallback mReceiveDataCallback = new ReceiveDataCallback() {
		@Override
		public void onReceivePedometerData(PedometerData data) { 	
			if(data!=null){
				measurementDataWaitCount = 0;
				System.err.println("receive pedometer data:" + data.toString());
				String date = data.getDate();
				measurement_data_cnt++;
				int userId = userinfo.getUserId();
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
				Date convertDate;
				// Used when the library date cannot be parsed, so the record still gets a
				// timestamp.
				String ChgDate = "2009/01/01 00:00:00";
				try {
					convertDate = sdf1.parse(date);
			        if( convertDate!=null ){
			        	ChgDate = sdf2.format(convertDate);
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.err.println("receive ChgDate:" + ChgDate );

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this);
				// Clearing the cached heart rate makes setHeartRateView fall back to the stored
				// records, since this sync path delivers no live heart rate.
				sharedPreferences.edit().putString("HeartRate_temp", "").apply();
				sharedPreferences.edit().putString("HeartRateTime_temp", "").apply();
				// Steps are cached as walk plus run: 3000 walking and 500 running are stored as
				// "3500". Calories are rounded to a whole number before caching.
				sharedPreferences.edit().putString("Steps_temp", String.valueOf(data.getWalkSteps()+data.getRunSteps()) ).apply();
				sharedPreferences.edit().putString("ExerciseTime_temp", String.valueOf(data.getExerciseTime())).apply();
				sharedPreferences.edit().putString("Calories_temp", String.valueOf(Math.round(data.getCalories()))).apply();
				sharedPreferences.edit().putString("Distance_temp", String.valueOf(data.getDistance())).apply();

				// Sleep status 0 yields only a sport row. Any other status also adds a sleep temp
				// row carrying the status, the intensity level and the walk steps.
				if(data.getSleepStatus()==0){
					// The "420" type and auto-measure "Y" match the "Y" filter that uploadData
					// uses when it selects unsent sport records.
					SportRecord sportData = new SportRecord(userId,
							"420",
							getResources().getString(R.string.smart_band),
		        			null,
							(float)data.getCalories(),
		        			data.getExerciseTime(),
							ChgDate,
							String.valueOf(data.getDistance()),
							data.getWalkSteps()+data.getRunSteps(),
		        			"Y",
		        			null, null, null, null, null, null, null, null,
		        			null, 0,  1);
					dbHelper.addSportRecordTemp(sportData);
				}
				else{
					SportRecord sportData = new SportRecord(userId,
							"420",
							getResources().getString(R.string.smart_band),
		        			null,
							(float)data.getCalories(),
		        			data.getExerciseTime(),
							ChgDate,
							String.valueOf(data.getDistance()),
							data.getWalkSteps()+data.getRunSteps(),
		        			"Y",
		        			null, null, null, null, null, null, null, null,
		        			null, 0,  1);
					dbHelper.addSportRecordTemp(sportData);

					dbHelper.addSleepRecordTemp(userId,
							ChgDate,
							data.getSleepStatus(),
							data.getIntensityLevel(),
							data.getWalkSteps()
							);
				}
				// The dialog shows how many records have arrived so far.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
								+ getResources().getString(R.string.processing) + measurement_data_cnt, getResources().getString(R.string.strCancel));
					}
				});
			}else{
				Log.i( "NewCalneZaRecord", "Pedometer Measurement Data Null" );
			}
		}

		@Override
		public void onDeviceConnectStateChange(DeviceConnectState state, String deviceAddress) {
			System.out.println("onDeviceConnectStateChange "+deviceAddress+" "+state);
			if( state.equals(DeviceConnectState.DISCONNECTED) ){
				message = "";
				if( device_out!=null && device_out.getBroadcastID()!=null ){
					mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
				}
			}else if( state.equals(DeviceConnectState.CONNECTED_SUCCESS) ) {
				measurementDataWaitCount = 0;
				measurement_data_cnt = 1;
				message = "";
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showBTProgressDialog(getResources().getString(R.string.pedo_connected) + "..." + measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
								+ getResources().getString(R.string.receive_data) + " " + measurement_data_cnt, getResources().getString(R.string.strCancel));
					}
				});
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onReceivePedometerMeasureData(Object obj, PacketProfile type, String deviceAddress) {
			measurement_data_cnt++;
			measurementDataWaitCount = 0;
			int userId = userinfo.getUserId();

			// UTC seconds from the band are formatted in the phone's own time zone, so all stored
			// times below are local.
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			Log.d("Time zone: " , tz.getDisplayName());
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
			sdf1.setTimeZone(tz);

			// Removing before posting keeps a single countRunnable queued, since each run reposts
			// itself.
			countHandler.removeCallbacks(countRunnable);
			countHandler.postDelayed(countRunnable, 1000);
			
			// Device info is only logged.
			if(type==PacketProfile.PEDOMETER_DEVIE_INFO && obj instanceof PedometerInfo){ 
				PedometerInfo pedometerInfo = (PedometerInfo)obj;
				System.out.println("MacAddress="+pedometerInfo.getMacAddress());
				System.out.println("ModelNumber="+pedometerInfo.getModelNumber());
				System.out.println("SoftwareVersion="+pedometerInfo.getSoftwareVersion());
			}else if(type==PacketProfile.DAILY_MEASUREMENT_DATA || type==PacketProfile.PER_HOUR_MEASUREMENT_DATA){
				List<PedometerData> pedometerDataList = (List<PedometerData>)obj;
				System.out.println("pedometerDataList="+pedometerDataList);
				message = getResources().getString(R.string.pedo_data);

				for (PedometerData pedometerData : pedometerDataList) {
					// A zero UTC carries no usable time and is skipped. Every other entry becomes
					// one sport row with its local time.
					if( pedometerData.getUtc()!=0 ){
						Date d1 = new Date(pedometerData.getUtc() * 1000L);
						String ChgDate = sdf1.format(d1);
						Log.d("NewCalneZaRecord", "STEP UTC:" + pedometerData.getUtc()+ " to Local Time:"+ChgDate);
						SportRecord sportData = new SportRecord(userId,
								"420",
								getResources().getString(R.string.smart_band),
			        			null,
								(float)pedometerData.getCalories(),
								pedometerData.getExerciseTime(),
								ChgDate,
								String.valueOf(pedometerData.getDistance()),
								pedometerData.getWalkSteps()+pedometerData.getRunSteps(),
			        			"Y",
			        			null, null, null, null, null, null, null, null,
								null, 0,  1);
						dbHelper.addSportRecordTemp(sportData);
					}
					else{
						Log.d("NewCalneZaRecord", "STEP UTC = 0");	
					}
				}
			} 
			else if(type==PacketProfile.HEART_RATE_DATA && obj instanceof PedometerHeartRateData){ 
				PedometerHeartRateData heartRateData = (PedometerHeartRateData)obj;
				System.out.println("heartRateData="+heartRateData);
				message = getResources().getString(R.string.heart_rate_data);

				long utc = heartRateData.getUtc();
				if (utc != 0) {
					Date dateHR = new Date(utc * 1000L);
					String ChgDateHR = sdf1.format(dateHR);
					Log.d("NewCalneZaRecord", "HR UTC:" + utc+ " to Local Time:"+ChgDateHR);
					String[] dateHRArray = ChgDateHR.split(" ");
					String[] timeHRArray = dateHRArray[1].split(":");
					// one slot per 5 minutes, 288 slots per day
					int startTimeIndex = Integer.parseInt( timeHRArray[0] )*12 + Integer.parseInt( timeHRArray[1] )/5;
					// Worked example of the start slot: a first sample at 13:47 gives 13*12 + 47/5
					// = 156 + 9 = 165, so slots 0 to 164 are written as 0.
					List<Integer> listHR = heartRateData.getHeartRates();
					StringBuilder heartRateValueSB = new StringBuilder();
					int listLength = listHR.size();
					int heartRateIndex = 0;
					Log.d("NewCalneZaRecord", "arrayIndex="+startTimeIndex+" listLength="+listLength);
					// Builds a 288-entry comma list for the sample's day: zeros before the start
					// slot, then the band's values in order, then zeros once the list runs out.
					// When the start slot is 0, the first entry is the first value itself.
					for (int i=0; i<288; i++) {
						if (i < startTimeIndex) {
							if (heartRateValueSB.length() == 0) {
								heartRateValueSB = new StringBuilder("0");
							} else {
								heartRateValueSB.append(",");
								heartRateValueSB.append("0");							
							}
                        } else {
							if (heartRateValueSB.length() == 0) {
								heartRateValueSB = new StringBuilder(String.valueOf(listHR.get(heartRateIndex)));
							} else {
								if (heartRateIndex < listLength) {
									heartRateValueSB.append(",");
									heartRateValueSB.append(listHR.get(heartRateIndex));
								} else {
									heartRateValueSB.append(",");
									heartRateValueSB.append("0");
								}
							}
							heartRateIndex++;
						}
					}
					Log.d("NewCalneZaRecord", "heartRateValueArray="+heartRateValueSB);

					// fetchedAt is the time the callback began, and both day records share it.
					Date date = cal.getTime();
					String fetchedAt = sdf1.format(date);
					HeartRateRecord heartRateRecord = new HeartRateRecord(userId, 
                			ChgDateHR.split(" ")[0], 
                			heartRateValueSB.toString(),
                			0, 1, fetchedAt);
					dbHelper.addOrUpdateHeartRateRecordTemp(heartRateRecord);

					// Values left after slot 287 belong to the next day. Example: a first sample
					// at 23:30 gives start slot 282, so six values fill slots 282 to 287 and
					// heartRateIndex ends at 6. With ten values, the next record is dated from utc
					// + 6*300, just after midnight, and holds indexes 6 to 9 followed by zeros.
					if (heartRateIndex < listLength) {
						long nextUtc = utc + heartRateIndex*300;
						Date dateHR2 = new Date(nextUtc * 1000L);
						String ChgDateHR2 = sdf1.format(dateHR2);
						Log.d("NewCalneZaRecord", "Next HR UTC:" + nextUtc+ " to Local Time:"+ChgDateHR2);

						StringBuilder heartRateValueSBNext = new StringBuilder();
						// This loop fills the next day from slot 0 and keeps advancing
						// heartRateIndex past the end of the list, writing 0 for the remaining
						// slots.
						for (int i=0; i<288; i++) {
							if (heartRateValueSBNext.length() == 0) {
								heartRateValueSBNext = new StringBuilder(String.valueOf(listHR.get(heartRateIndex)));
							} else {
								if (heartRateIndex < listLength) {
									heartRateValueSBNext.append(",");
									heartRateValueSBNext.append(listHR.get(heartRateIndex));
								} else {
									heartRateValueSBNext.append(",");
									heartRateValueSBNext.append("0");
								}
							}
							heartRateIndex++;
						}
						Log.d("NewCalneZaRecord", "Next heartRateValueArray="+heartRateValueSBNext);

						Date dateNext = cal.getTime();
						String fetchedAtNext = sdf1.format(dateNext);
						HeartRateRecord heartRateRecordNext = new HeartRateRecord(userId,
								ChgDateHR2.split(" ")[0],
								heartRateValueSBNext.toString(),
								0, 1, fetchedAtNext);
						dbHelper.addOrUpdateHeartRateRecordTemp(heartRateRecordNext);
					}
		        } else {
					Log.d("NewCalneZaRecord", "HR UTC = 0");
                }
			}
			else if(type==PacketProfile.SLEEP_DATA && obj instanceof PedometerSleepData){
				PedometerSleepData pedometerSleepData = (PedometerSleepData)obj;
				System.out.println("sleepInfo="+pedometerSleepData);

				long utc = pedometerSleepData.getUtc();
				if (utc != 0) {
					Date dateSLEEP = new Date(utc * 1000L);
					String ChgDateSLEEP = sdf1.format(dateSLEEP);
					Log.d("NewCalneZaRecord", "SLEEP UTC:" + utc+ " to Local Time:"+ChgDateSLEEP);
                } else {
					Log.d("NewCalneZaRecord", "SLEEP UTC = 0");
                }

				message = getResources().getString(R.string.sleep_data);
				List<Integer> sleepValue = pedometerSleepData.getSleeps();
				// For example, samples [1, 2, 255] are stored as "0102FF".
				String sleepValueHexString = listToHex(sleepValue);

				A5SleepRecord sleepData = new A5SleepRecord(userId, 
						String.valueOf(utc),
						sleepValueHexString,
            			0, 1);
				dbHelper.addOrUpdateA5SleepRecordTemp(sleepData);
			}
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showBTProgressDialog(getResources().getString(R.string.receive_data) + "..." + measurementDataWaitCount + "\n"
							+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
							+ message + " " + measurement_data_cnt, getResources().getString(R.string.strCancel));
				}
			});
		}
	};

	//配对回调
	private final PairCallbackA2 mPairCallback = new PairCallbackA2() {
		// Result of pairingWithDevice started from the search dialog. Success needs a device,
		// status 0 and a manufacturer name starting with "GSH". The band is then copied into the
		// older LsDeviceInfo type and added with isOpenBluetoothDevice false, which stores it and
		// starts the registration answered by onAddUserKeyByUserA2Service.
		@Override
		public void onPairResults(final com.calrovia.bleA2.bean.LsDeviceInfo lsDeviceInfo, int status) {
			// The pairing counter stops as soon as any result arrives, before the UI work is
			// queued.
			pairCountHandler.removeCallbacks(pairCountRunnable);
			
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	Log.i( "NewCalneZaRecord", "PairCallback onPairResults" );
			    	if( lsDeviceInfo!=null && status==0 && lsDeviceInfo.getManufactureName().startsWith("GSH") ){
				    	Log.i( "NewCalneZaRecord", "PairCallback Pairing success" );
						if (lsDeviceInfo.getPairStatus() == 1) {
							lsDeviceInfo.setDeviceName("0405A-PEDOMETER");
						}

				    	// mLastUpdated must be set before addDevice, because addDevice stores it
				    	// with the band and sends it to the server.
				    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				    	Date date = new Date();
				    	mLastUpdated = sdf.format( date );

						LsDeviceInfo deviceInfo = new LsDeviceInfo();
						deviceInfo.setBroadcastID(lsDeviceInfo.getBroadcastID());
						deviceInfo.setDeviceId(lsDeviceInfo.getDeviceId());
						deviceInfo.setDeviceName(lsDeviceInfo.getDeviceName());
						deviceInfo.setDeviceSn(lsDeviceInfo.getDeviceSn());
						deviceInfo.setDeviceType(lsDeviceInfo.getDeviceType());
						deviceInfo.setFirmwareVersion(lsDeviceInfo.getFirmwareVersion());
						deviceInfo.setHardwareVersion(lsDeviceInfo.getFirmwareVersion());
						deviceInfo.setMacAddress(lsDeviceInfo.getMacAddress());
						deviceInfo.setManufactureName(lsDeviceInfo.getManufactureName());
						deviceInfo.setModelNumber(lsDeviceInfo.getModelNumber());
						deviceInfo.setPassword(lsDeviceInfo.getPassword());
						deviceInfo.setProtocolType(lsDeviceInfo.getProtocolType());
						deviceInfo.setSoftwareVersion(lsDeviceInfo.getSoftwareVersion());
						deviceInfo.setSystemId(lsDeviceInfo.getSystemId());
						mLeDeviceListAdapter.addDevice(deviceInfo,false);
						mLeDeviceListAdapter.notifyDataSetChanged();
						device_out = deviceInfo;
						mBroadcastType = BroadcastType.NORMAL;
			    	}
			    	else{
			    		Log.i( "NewCalneZaRecord", "PairCallback Pairing failed, please try again" );
			    		Toast.makeText(NewCalneZaRecord.this, R.string.match_failed, Toast.LENGTH_SHORT).show();
						// Failure switches the next search back to pairing mode.
						mBroadcastType = BroadcastType.PAIR;
			    	}
			    	// Either way the manual link ends here: the icon returns to its idle look and
			    	// bt_on is cleared directly, without cancelBTLink, so no upload starts.
			    	btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
			    	bt_on = false;

					Log.d("NewCalneZaRecord", "mPairCallback bt_on = false;");
					BTprogressDialog.cancel();
			    }
			});
		}
	};

	//扫描回调
	private final SearchCallbackA2 mSearchCallback = new SearchCallbackA2() {
		// A null result restarts the search at once, in the current broadcast mode.
		@Override
		public void onSearchResults(final com.calrovia.bleA2.bean.LsDeviceInfo lsDeviceInfo) {
			if( lsDeviceInfo == null ) {
				isPairingProcess = false;
				mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
			}
			else{
				// A real result stops the search and the pending retry timers, so bt_runnable
				// cannot restart the search behind the dialog.
				mLsBleManagerA2.stopSearch();

				bt_handler.removeCallbacks(bt_runnable);

				mDeviceAddress = lsDeviceInfo.getMacAddress();
				String deviceType = lsDeviceInfo.getDeviceType();
				String deviceName = lsDeviceInfo.getDeviceName();
				String broadcastID = lsDeviceInfo.getBroadcastID();
				String modelNumber = lsDeviceInfo.getModelNumber();

				Log.i( "NewCalneZaRecord", "Discover Device : " + deviceType + ", " + mDeviceAddress + ", " + deviceName + ", " + broadcastID + ", " + modelNumber  );

				// Only device type "04" is handled here. Any other type restarts the search with a
				// fresh set of retry timers.
				if ("04".equals(lsDeviceInfo.getDeviceType())) {
					if( lsDeviceInfo.getPairStatus()==1 ){
						lsDeviceInfo.setDeviceName("1405A-PEDOMETER");
					}
					if( lsDeviceInfo.getPairStatus()==0 ){
						lsDeviceInfo.setDeviceName("0405A-PEDOMETER");
					}
					// Only a band in pair status 1 is offered for pairing. Setting discover_device
					// keeps bt_runnable from restarting the search or timing out while the user
					// decides.
					if( lsDeviceInfo.getPairStatus()==1 ){
						discover_device=true;
						pairCountHandler.removeCallbacks(pairCountRunnable);
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								BTprogressDialog.cancel();
							}
						});
						new AlertDialog.Builder(NewCalneZaRecord.this)
						.setTitle(getResources().getString(R.string.discover_bt_devices))
						.setIcon(R.drawable.bt_icon)
						.setMessage( modelNumber +"("+ lsDeviceInfo.getMacAddress()+")" +"\n"+getResources().getString(R.string.if_connect_press_connectbtn))
						.setPositiveButton(R.string.match, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isPairingProcess = true;

								// Height is divided by 100 and the stride is half of that: a
								// stored "170" gives 1.7 and 0.85. Weight is sent as stored, in
								// kilograms.
								String height = dbHelper.getUserHeight(userinfo.getUserName());
								String weight = dbHelper.getUserWeight(userinfo.getUserName());

								PedometerUserInfo pedometerUserInfo=new PedometerUserInfo();
								float steplength = Float.parseFloat(height) / 100 * (float) 0.5;
								pedometerUserInfo.setHeight(Float.parseFloat(height) / 100);
								pedometerUserInfo.setStride(steplength);
								pedometerUserInfo.setWeight(Float.parseFloat(weight));
								pedometerUserInfo.setWeightUnit("Kg");
								pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
								pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
								// User info is handed to the manager before pairing starts.
								mLsBleManagerA2.setPedometerUserInfo(pedometerUserInfo);

								Log.i( "NewCalneZaRecord", "setPedometerUserInfo before pairingWithDevice");
								mLsBleManagerA2.pairingWithDevice(lsDeviceInfo, mPairCallback);

								Log.i( "NewCalneZaRecord", "Paring : " + lsDeviceInfo.getDeviceType() + ", " + mDeviceAddress);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showBTProgressDialog(getResources().getString(R.string.match_with_ring) + "\n"
												+ getResources().getString(R.string.processing), getResources().getString(R.string.strCancel));
										// The counter is zeroed so the pairing dialog counts
										// seconds from this point.
										measurementDataWaitCount = 0;
										pairCountHandler.postDelayed(pairCountRunnable, 1000);
									}
								});
							}
						})
						.setNegativeButton(R.string.no_match, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.i( "NewCalneZaRecord", "Cancel Paring : " + lsDeviceInfo.getDeviceType() + ", " + mDeviceAddress);
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										// Declining ends the link without cancelBTLink. The search
										// was already stopped when the band was found.
										btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
										bt_on = false;
										Log.d("NewCalneZaRecord", "Cancel Paring bt_on = false;");
										BTprogressDialog.cancel();
									}
								});
							}
						})
						.setCancelable(false)
						.show();
					}
				} else {
					// bt_repeater is reset so the new search gets its full three retries before
					// the timeout.
					bt_repeater = 0;
					isPairingProcess = false;
					mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
					// Four posts of the same runnable, at about 8, 16, 24 and 32 seconds. The
					// first three restart the search, and the fourth, with bt_repeater at 4, gives
					// up.
					bt_handler.postDelayed(bt_runnable, 8000);
					bt_handler.postDelayed(bt_runnable, 16001);
					bt_handler.postDelayed(bt_runnable, 24002);
					bt_handler.postDelayed(bt_runnable, 32003);
				}
			}
		}

	};

	/**
	 * Ticks every second while pairing or searching and shows the elapsed seconds. It does not
	 * stop itself; it is removed by the pairing result, the discovery of a pairable band, the
	 * cancel button, cancelBTLink, onStop and onDestroy.
	 */
	private final Runnable pairCountRunnable = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					if (isPairingProcess) {
						showBTProgressDialog(getResources().getString(R.string.match_with_ring) + "\n"
								+ getResources().getString(R.string.processing) + "..." + measurementDataWaitCount, getResources().getString(R.string.strCancel));
					} else {
						showBTProgressDialog(getResources().getString(R.string.search) + "..." + measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.press_10_seconds), getResources().getString(R.string.strCancel));
					}
					pairCountHandler.postDelayed(pairCountRunnable, 1000);
				}
			});
		}
	};

	/**
	 * One-second watchdog for an on-demand sync. Once data has arrived, more than 8 seconds
	 * without a packet ends the sync with cancelBTLink. With no data after more than 15 seconds,
	 * it either keeps waiting (A5 hardware) or restarts reception through LsBleManager with
	 * protocol type A2.
	 */
	private final Runnable countRunnable = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					if ((measurementDataWaitCount > 8 && measurement_data_cnt > 0) ||
							((measurement_data_cnt == 0) && (measurementDataWaitCount > 15))) {
						if (measurement_data_cnt == 0) {
							if (device_out != null && device_out.getHardwareVersion() != null) {
								if (device_out.getHardwareVersion().equals("A5")) {
									// An A5 band gets its counter reset and keeps waiting, so a
									// silent A5 sync ends only through the cancel button or by
									// leaving the screen.
									measurementDataWaitCount = 0;
								} else {
									// Other bands are moved to the A2 protocol: the old measure
									// device is dropped, the name becomes "0405A0" plus the
									// broadcast ID, and reception restarts with a copy of the
									// band.
									mLsBleManagerA2.stopSearch();
									mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
									mLsBleManager.stopDataReceiveService();

									device_out.setDeviceName("0405A0" + device_out.getBroadcastID());
									device_out.setProtocolType("A2");

									LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
									lsDeviceInfo.setBroadcastID(device_out.getBroadcastID());
									lsDeviceInfo.setDeviceId(device_out.getDeviceId());
									lsDeviceInfo.setDeviceName(device_out.getDeviceName());
									lsDeviceInfo.setDeviceSn(device_out.getDeviceSn());
									lsDeviceInfo.setDeviceType(device_out.getDeviceType());
									lsDeviceInfo.setFirmwareVersion(device_out.getFirmwareVersion());
									lsDeviceInfo.setHardwareVersion(device_out.getFirmwareVersion());
									lsDeviceInfo.setMacAddress(device_out.getMacAddress());
									lsDeviceInfo.setManufactureName(device_out.getManufactureName());
									lsDeviceInfo.setModelNumber(device_out.getModelNumber());
									lsDeviceInfo.setPassword(device_out.getPassword());
									lsDeviceInfo.setProtocolType(device_out.getProtocolType());
									lsDeviceInfo.setSoftwareVersion(device_out.getSoftwareVersion());
									lsDeviceInfo.setSystemId(device_out.getSystemId());
									mLsBleManager.addMeasureDevice(lsDeviceInfo);
									boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
									measurementDataWaitCount = 0;

									showBTProgressDialog(getResources().getString(R.string.click_pedometer_button), getResources().getString(R.string.strCancel));

									Log.d("NewCalneZaRecord", "startDataReceiveServiceNoScan result=" + result);
								}
								// Reposted after either choice, but only when device_out and its
								// hardware version are known. Otherwise the watchdog is not
								// reposted.
								countHandler.postDelayed(countRunnable, 1000);
							}
						} else {
							cancelBTLink();
						}

					} else {
						// Before any timeout, the dialog text follows the sync phase. The watchdog
						// reposts itself only while device_out and its hardware version are known.
						if (device_out != null && device_out.getHardwareVersion() != null) {
							if (device_out.getHardwareVersion().equals("A5")) {
								if (measurement_data_cnt == 0) {
									showBTProgressDialog(getResources().getString(R.string.pedo_connecting) + "..." + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.pedo_closing), getResources().getString(R.string.strCancel));
								} else if (message.length() == 0) {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..." + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
											+ getResources().getString(R.string.pedo_record_empty), getResources().getString(R.string.strCancel));
								} else {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..." + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
											+ message + " "
											+ measurement_data_cnt, getResources().getString(R.string.strCancel));
								}
							} else {
								if( measurement_data_cnt == 0 ){
									showBTProgressDialog(getResources().getString(R.string.search) + "..." + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.click_pedometer_button), getResources().getString(R.string.strCancel));
									Log.d("calneza_debug", "");
								}
								else{
									showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone)+ " " + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.processing) + measurement_data_cnt, getResources().getString(R.string.strCancel));
								}
							}
							countHandler.postDelayed(countRunnable, 1000);
						}
					}
				}
			});
		}
	};
	
	/**
	 * Retry timer for a pairing search. It does nothing once a pairable band has been found or the
	 * link has ended. Otherwise its first three firings stop the search and start a fresh one a
	 * second later, and the fourth cancels the link, closes the dialog and shows a failure toast.
	 */
	private final Runnable bt_runnable = new Runnable() {
        public void run() {
        	if(discover_device==false){
        		if(bt_on){
					bt_repeater++;
        			if(bt_repeater<4){
        				mLsBleManagerA2.stopSearch();
						isPairingProcess = false;
						// The new search starts one second after stopSearch, through a new Handler
						// on the main thread, where bt_runnable runs.
						new Handler().postDelayed(new Runnable(){
							public void run() {
								mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());

								Log.i( "NewCalneZaRecord", "bt_runnable " + bt_repeater );
							}
						},1000);
        			}else{
        				runOnUiThread(new Runnable() {
        					@Override
        					public void run() {
								Log.i( "NewCalneZaRecord", "bt_runnable stop" + bt_repeater );
        						cancelBTLink();
          					  	if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
          					  		BTprogressDialog.cancel();
          					  	}
          						Toast.makeText(NewCalneZaRecord.this, getResources().getString(R.string.operate_failed_try_again_later), Toast.LENGTH_SHORT).show();
	        				}
	        			});
        			}
        		}
        	}
        }

    };

	/**
	 * Reply to the sport target download. Success sets the preference that makes onCreate skip the
	 * download next time, then redraws. Either way the band lookup continues through
	 * getUserDeviceInfo, so a failed download does not stop binding.
	 */
	private final BroadcastReceiver onDownLoadSportConfigService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			if ("0".equals(result)) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this);
				sharedPreferences.edit().putBoolean("sport_target_downloaded", true).apply();
				setView();
			} else {
				Toast.makeText(NewCalneZaRecord.this, getResources().getString(R.string.cannot_connect_to_internet), Toast.LENGTH_SHORT).show();
			}
			getUserDeviceInfo();
		}
	};

	/**
	 * First step of restoring the bound band from the server. With result 0 there are three
	 * outcomes. Firmware containing GSH420R hands over to NewCalneZaGSH420. A MAC restores or
	 * re-saves the band stored locally. An empty MAC means no band, so the background service is
	 * stopped and local data cleared. Any other result falls back to the HRM wristband lookup, and
	 * result "5" also clears the local band first.
	 */
	private final BroadcastReceiver onGetNewUserKeyService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String resultCode = intent.getStringExtra("result");
			if( "0".equals(resultCode) ){
				String macAddress = intent.getStringExtra("macAddress");
				String passwordForApp = intent.getStringExtra("passwordForApp");
				mLastUpdated = intent.getStringExtra("lastUpdated");

				String firmwareVersion = intent.getStringExtra("FirmwareVersion");
				// GSH420R bands are handled by NewCalneZaGSH420; this activity closes without a
				// transition animation.
				if (firmwareVersion != null && firmwareVersion.length() > 0 && firmwareVersion.toUpperCase().contains("GSH420R")) {
					Intent intent1 = new Intent();
					intent1.setClass(NewCalneZaRecord.this, NewCalneZaGSH420.class);
					startActivity(intent1);
					finish();
					overridePendingTransition(R.anim.anim_no, R.anim.anim_no);
				}
				else if( macAddress!=null && macAddress.length()>0 ){
		    		// When the server reports a MAC but no band is stored locally, nothing
		    		// changes.
		    		LsDeviceInfo lsDeviceInfo = wristbandDbHelper.getUserWristbandInfo();

		    		// A stored app password other than "0" means the band is used as it is.
		    		// Otherwise a stored band goes through saveHRMSmartWristband again.
		    		if( lsDeviceInfo!=null && passwordForApp!=null && passwordForApp.length()!=0 && !passwordForApp.equals("0") ){
		    			// Restoring directly sets adapter, device_out, label and a clickable link
		    			// button, without starting any connection.
		    			mLeDeviceListAdapter.clear();
						mLeDeviceListAdapter.addDevice(lsDeviceInfo,true);
						mLeDeviceListAdapter.notifyDataSetChanged();
						device_out = lsDeviceInfo;
			    		Display_bt_device.setText( getResources().getString(R.string.GSH_smart_band) );
			    		btnBtLink.setVisibility(View.VISIBLE);
			    		btnBtLink.setClickable(true);
		    		}else if( lsDeviceInfo!=null ){
		    			saveHRMSmartWristband(lsDeviceInfo, false);
		    		}
				}else{
					stopBleDataReceiveService();
					clearDevice();
				}
			}
			else{
	            if( "5".equals(resultCode) ){
	            	clearDevice();
	            }
	    		getHRMSmartWristbandService();
			}
		}
	};

	/**
	 * Second lookup, used when the user-key lookup fails. A success with a MAC re-saves the
	 * locally stored band without a dialog, and a success without a MAC does nothing. Any failure
	 * falls back to the local table through connectPedoFromLocalDB.
	 */
	private final BroadcastReceiver onGetHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");
			if( "0".equals(result) ){
				String macAddress = intent.getStringExtra("MacAddress");
				if( macAddress!=null && macAddress.length()>0 ){
					LsDeviceInfo lsDeviceInfo = wristbandDbHelper.getUserWristbandInfo();
					if( lsDeviceInfo!=null ){
						saveHRMSmartWristband(lsDeviceInfo, false);
					}
				}
	    	}
	    	else{
	    		connectPedoFromLocalDB();
	        }
		}
	};

	/**
	 * Sent by the background service when the band connection changes. The intent is not read; the
	 * manager is asked for the current state of device_out's MAC instead. When connected, the icon
	 * turns steady and the call-reminder and alarm settings are handed to CommonFunction with the
	 * manager.
	 */
	private final BroadcastReceiver onBleDeviceConnectStateChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onBleDeviceConnectStateChange");
			if (device_out != null && device_out.getMacAddress() != null) {
				if (mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					bleSyncCount = 0;
					bleStatusTv.setText(R.string.ble_connected);
					CommonFunction.stopFlick(btnBtLink);
					btnBtLink.setVisibility(View.VISIBLE);
					btnBtLink.setClickable(false);
					btnBtLink.setBackgroundResource(R.drawable.bt_button);

					//Set CallReminder and Alarm Clock
					CommonFunction.setCallReminderAndAlarmClock(NewCalneZaRecord.this, mLsBleManager);

					// Firmware containing T0 also gets step goal, screen mode, wearing style,
					// heart-rate, night mode and the sleep-analysis preference. The message
					// reminder is enabled only when notification access is already granted;
					// otherwise a dialog asks for it, and its result returns to onActivityResult
					// with request code 3.
					if (device_out.getFirmwareVersion().contains("T0")) {
						CommonFunction.setStepGoal(NewCalneZaRecord.this, mLsBleManager);
						CommonFunction.setScreenMode(NewCalneZaRecord.this, mLsBleManager);
						CommonFunction.setWearingStyle(NewCalneZaRecord.this, mLsBleManager);
						CommonFunction.setHeartRateEn(NewCalneZaRecord.this, mLsBleManager);
						CommonFunction.setNightMode(NewCalneZaRecord.this, mLsBleManager);
						// The heart-rate reference for sleep analysis defaults to on;
						// analyzeA5SleepRecord reads the same key when it builds its config.
						boolean sleepAlgorithmEnabled = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this).getBoolean("SlpAnalyzeReferenceHrEn", true);
						CommonFunction.setSlpAnalyzeReferenceHrEn(NewCalneZaRecord.this, sleepAlgorithmEnabled);
						//Message Reminder
						if( commonfun.NotificationListenerIsOpen(NewCalneZaRecord.this) ){
							dbHelper.updateMessageReminderSetting(1);
							CommonFunction.setMessageReminder(NewCalneZaRecord.this, mLsBleManager);
						}else{
							commonfun.openNotificationListenerDialog(NewCalneZaRecord.this, 3);
						}
					}
				} else {
					// Not connected: the counter stops and the icon flickers once a second to show
					// that the band is being looked for.
					bleSyncCount = 0;
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bleStatusTv.setText(R.string.ble_searching);
							btnBtLink.setVisibility(View.VISIBLE);
							btnBtLink.setBackgroundResource(R.drawable.bt_button);
							CommonFunction.startFlick(btnBtLink, 1000);
						}
					});
				}
			}
		}
	};

	/**
	 * Live values from the background service. Each broadcast adds one to the visible counter.
	 * Steps and heart rate are cached in preferences, which the sport and heart-rate pages read
	 * before they fall back to stored records.
	 */
	private final BroadcastReceiver onBlePedoDataReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			bleSyncCount++;
			String str = getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount;
			bleStatusTv.setText(str);

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this);
			if (intent.hasExtra("Steps")) {
				String steps = intent.getStringExtra("Steps");
				// Empty or "0" steps are ignored, and then the exercise time, calories and
				// distance in the same broadcast are ignored too.
				if (steps != null && !steps.equals("") && !steps.equals("0")) {
					//資訊匯入中
					sharedPreferences.edit().putString("Steps_temp", steps.trim()).apply();

					if (intent.hasExtra("ExerciseTime")) {
						String time = intent.getStringExtra("ExerciseTime");
						if (time != null && !time.equals("")) {
							sharedPreferences.edit().putString("ExerciseTime_temp", time.trim()).apply();
						}
					}
					if (intent.hasExtra("Calories")) {
						String calories = intent.getStringExtra("Calories");
						if (calories != null && !calories.equals("")) {
							sharedPreferences.edit().putString("Calories_temp", calories.trim()).apply();
						}
					}
					if (intent.hasExtra("Distance")) {
						String distance = intent.getStringExtra("Distance");
						if (distance != null && !distance.equals("")) {
							sharedPreferences.edit().putString("Distance_temp", distance.trim()).apply();
						}
					}
					Log.d("NewCalneZaRecord", "onBlePedoDataReceiving steps = " + steps);
					setView();
				}
			}
			if (intent.hasExtra("HeartRate")) {
				String hr = intent.getStringExtra("HeartRate");
				// A heart rate of "0", "-1" or empty is treated as no reading, the same values
				// that setHeartRateView skips.
				if (hr != null && !hr.equals("0") && !hr.equals("") && !hr.equals("-1")) {
					//資訊匯入中
					sharedPreferences.edit().putString("HeartRate_temp", hr.trim()).apply();

					if (intent.hasExtra("HeartRateTime")) {
						String hrTime = intent.getStringExtra("HeartRateTime");
						if (hrTime != null && !hrTime.equals("")) {
							sharedPreferences.edit().putString("HeartRateTime_temp", hrTime.trim()).apply();
						}
					}
					Log.d("NewCalneZaRecord", "onBlePedoDataReceiving HR=" + hr);
					setView();
				}
			}
		}
	};

    /**
     * Reply to the five-tap log upload. The tap counter restarts at 0 so five more taps send
     * another log, and a dialog reports the result.
     */
    private final BroadcastReceiver onAddSleepLogService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			uploadSleepLogCount = 0;
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.dismiss();
			}
            String message;
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                message = getString(R.string.bug_upload_success);
            } else {
                message = getString(R.string.bug_upload_failed);
            }
            alertDialog= getAlertMessageDialog(message);
            alertDialog.show();
        }
    };

    /**
     * Reuses one dialog for the whole link and replaces its text and cancel button on each call.
     * The cancel button removes both counters before cancelBTLink, because otherwise a pending
     * tick would call this method again and show the dialog after it was dismissed.
     */
    private void showBTProgressDialog(String msg, String cancel) {
        if (BTprogressDialog == null) {
            BTprogressDialog = new ProgressDialog(this);
        }

        BTprogressDialog.setMessage(msg);
        BTprogressDialog.setCancelable(false);

        BTprogressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                countHandler.removeCallbacks(countRunnable);

                pairCountHandler.removeCallbacks(pairCountRunnable);

                dialog.dismiss();
                cancelBTLink();
            }

        });

        BTprogressDialog.show();
    }

    /**
     * Built once; scans only look for pedometers.
     */
    private List<DeviceType> getDeviceTypes() {

        if (mScanDeviceType == null) {
            mScanDeviceType = new ArrayList<DeviceType>();
            mScanDeviceType.add(DeviceType.PEDOMETER);
        }

        return mScanDeviceType;
    }

    private BroadcastType getBroadcastType() {
        return mBroadcastType;
    }

    @SuppressLint("InlinedApi") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, and its result tells
        // initTitleBar whether the custom title can be set.
        boolean hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.smart_band_manager);

        // Everything after the layout is guarded, so an exception during start-up is reported
        // through sendErrLog instead of closing the activity.
        try {
            try {
                // Loads the native sleep analyzer. A missing library is only logged.
                System.loadLibrary("LSSleepAnalyze");
            } catch (UnsatisfiedLinkError ex) {
                Log.d("NewCalneZaRecord", "Unsatisfied Link error: " + ex.toString());
            }

            initTitleBar(hasCustomTitle);
            initViews();

            // Draws the sport page before any band is known, from stored records and cached
            // values.
            setSportView(userinfo.getUserId());

            registerReceivers();

            // Without BLE the link button is disabled and the delete button hidden, and the band
            // lookup below is skipped; uploadData still runs.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                LeSupport = false;
                Display_bt_device.setText("Not Support");
                btnBtLink.setClickable(false);
                btnBtDel.setVisibility(View.INVISIBLE);
            } else {
                LeSupport = true;
                // The classic manager is shared and initialized only if it is not already. The A2
                // manager is a new instance for this activity.
                mLsBleManager = LsBleManager.getInstance();

                if (!mLsBleManager.hasInitialized()) {
                    mLsBleManager.initialize(getApplicationContext());
                }

                mLsBleManagerA2 = LsBleManagerA2.newInstance();
                mLsBleManagerA2.initialize(getApplicationContext());
                mLeDeviceListAdapter=new LeDeviceListAdapter(this);

                // A locally stored band is shown at once, before any server reply arrives.
                LsDeviceInfo userWristbandInfo = wristbandDbHelper.getUserWristbandInfo();
                if (userWristbandInfo != null) {
                    mLeDeviceListAdapter.addDevice(userWristbandInfo, true);
                    device_out = userWristbandInfo;

                    mLastUpdated = wristbandDbHelper.getUserWristbandLastUpdate();
                    Log.i("NewCalneZaRecord","add device from SQL");
                    updateHeartRateViewAndDeviceName(userWristbandInfo);

                    final String hardware = device_out.getHardwareVersion();
                    // An A5 band whose firmware is not served by the background service gets a
                    // clickable link button. The background-service firmware hides it, because its
                    // data arrives through the service.
                    if(hardware.equals("A5")){
                        if(!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856") && !device_out.getFirmwareVersion().contains("T0")){
                            btnBtLink.setVisibility(View.VISIBLE);
                            btnBtLink.setClickable(true);
                        }else{
                            btnBtLink.setVisibility(View.GONE);
                            btnBtLink.setClickable(false);
                        }
                    }
                }

                final Intent openA2 = getIntent();
                // The OpenA2 extra skips the server lookup and goes straight to pairing through
                // the permission request. Otherwise, online start-up downloads the sport target
                // (until it has succeeded once) and then looks up the band, and offline start-up
                // uses the local table.
                if(openA2.hasExtra("OpenA2")) {
                    requestPermissionNoArgs();
                } else if (commonfun.haveInternet(this, false)) {
                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

                    final boolean finished = pref.getBoolean("sport_target_downloaded", false);

                    if (!finished) {
                        final Intent intent = new Intent();
                        intent.setClass(this, DownLoadSportConfigService.class);
                        startService(intent);
                    } else {
                        getUserDeviceInfo();
                    }
                } else {
                    connectPedoFromLocalDB();
                }
            }

            // Temporary rows left by an earlier sync are flushed and uploaded on every start.
            uploadData();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            commonfun.sendErrLog(e, this, "NewCalneZaRecord onCreate Exception");
        }
    }

    private void initTitleBar(boolean hasCustomTitle) {
        // The custom title layout is set only when the feature request in onCreate succeeded.
        if (hasCustomTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        }

        final TextView textView = (TextView) findViewById(R.id.textView1);
        if (textView != null) {
            textView.setText(R.string.smart_band);
        }

        final Button setButton = (Button) findViewById(R.id.btnSet);
        if (setButton != null) {
            setButton.setVisibility(View.VISIBLE);
            setButton.setText(R.string.strsportset);
        }

        final RelativeLayout shareButton = (RelativeLayout) findViewById(R.id.rl_btnshare);
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
        }

        final RelativeLayout setButtonRelativeLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
        if (setButtonRelativeLayout != null) {
            setButtonRelativeLayout.setVisibility(View.VISIBLE);
        }

        final RelativeLayout titleButtonRelativeLayout = (RelativeLayout) findViewById(R.id.rl_btnTitle);
        titleButtonRelativeLayout.setVisibility(View.GONE);

        final Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setVisibility(View.VISIBLE);
            btnTitle.setText("");
            btnTitle.setBackgroundResource(R.drawable.info);
        }

        final RelativeLayout rlBtnList = (RelativeLayout) findViewById(R.id.rl_btnlist);
        if (rlBtnList != null) {
            rlBtnList.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        initHeaderViews();
        initViewPager();
    }

    /**
     * The sport tab starts selected and the heart-rate tab hidden; haveHeartRateView shows the tab
     * when the band gets the heart-rate page.
     */
    private void initHeaderViews() {
        final LinearLayout tabBar = (LinearLayout) findViewById(R.id.ll_tabbar);
        setTabbar(tabBar);

        btnSport = (Button) findViewById(R.id.sportBtn);
        btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSport.setVisibility(View.VISIBLE);

        btnSleep = (Button) findViewById(R.id.sleepBtn);
        btnSleep.setBackgroundResource(0);
        btnSleep.setVisibility(View.VISIBLE);

        btnHeartRate = (Button) findViewById(R.id.heartRateBtn);
        btnHeartRate.setBackgroundResource(0);
        btnHeartRate.setVisibility(View.GONE);

        btnBtLink = (ImageButton) findViewById(R.id.bt_link);

        Display_bt_device = (TextView) findViewById(R.id.BtTexV);

        // Tapping the device name five times sends the sleep log
        Display_bt_device.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The counter is not reset here. Only the reply in onAddSleepLogService sets it
                // back to 0, so taps after the fifth do nothing until then.
                uploadSleepLogCount++;
                if (uploadSleepLogCount == 5) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "",
                            getString(R.string.processing), false, false);

                    commonfun.sendSleepLog(NewCalneZaRecord.this);
                }
            }
        });


        btnBtDel = (Button) findViewById(R.id.bt_delete);

        bleStatusTv = (TextView) findViewById(R.id.textViewBleStatus);
    }

    /**
     * All three pages are inflated once and reused by every adapter rebuild, but the first adapter
     * holds only the sport and sleep pages.
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager_smart_band);

        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        try {
            viewSport = layoutInflater.inflate(R.layout.new_smart_band_sport, mViewPager, false);
            viewSleep = layoutInflater.inflate(R.layout.new_smart_band_sleep, mViewPager, false);
            viewHeartRate = layoutInflater.inflate(R.layout.new_smart_band_heart_rate, mViewPager, false);
        } catch (Exception ex) {
            Log.i("NewCalneZaRecord", "initViewPager error: " + ex.getMessage());
        }
        final ArrayList<View> viewList = new ArrayList<View>();

        viewList.add(viewSport);
        viewList.add(viewSleep);

        MyViewPagerAdapter adapter = new MyViewPagerAdapter();
        adapter.getView(viewList);
        mViewPager.setAdapter(adapter);
        // Clearing first keeps a single registration. addOnPageChangeListener appends to a list,
        // and a second copy would run onPageSelected twice per swipe.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);

        findSportViews();
        findSleepViews();
        findHeartRateViews();
    }

    private void findSportViews() {
        sportLayoutStep = (LinearLayout) viewSport.findViewById(R.id.layout_step);
        sportDivideStep = viewSport.findViewById(R.id.divide_step);
        sportTargetProgress = (DonutProgress) viewSport.findViewById(R.id.donut_progress);
        sportTodayStepsTv = (TextView) viewSport.findViewById(R.id.textView_sport_today_steps);
        sportDistanceTv = (TextView) viewSport.findViewById(R.id.textView_sport_distance);
        sportCalorieTv = (TextView) viewSport.findViewById(R.id.textView_sport_calorie);
        sportTargetTv = (TextView) viewSport.findViewById(R.id.textView_sport_target);
        sportReachingRateTv = (TextView) viewSport.findViewById(R.id.textView_sport_reaching_rate);
        sportExerciseTimeTv = (TextView) viewSport.findViewById(R.id.textView_sport_exercise_time);
    }

    private void findSleepViews() {
        sleepTargetProgress = (DonutProgress) viewSleep.findViewById(R.id.donut_progress);
        sleepDateTv = (TextView) viewSleep.findViewById(R.id.textView_sleep_date);
        sleepTotalTimeTv = (TextView) viewSleep.findViewById(R.id.textView_sleep_time);
        deepSleepTv = (TextView) viewSleep.findViewById(R.id.textView_deep);
        awakeSleepTv = (TextView) viewSleep.findViewById(R.id.textView_awake);
        lightSleepTv = (TextView) viewSleep.findViewById(R.id.textView_light);
        sleepTimeTv = (TextView) viewSleep.findViewById(R.id.textView_sleep);
        wakeUpTimeTv = (TextView) viewSleep.findViewById(R.id.textView_wake_up);
    }

    private void findHeartRateViews() {
        heartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_heart_rate_value);
        heartRateTimeTv = (TextView) viewHeartRate.findViewById(R.id.textView_heart_rate_time);
        averageHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_average);
        maximumHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_maxmum);
        minimumHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_minimum);
    }

    /**
     * Registers one receiver per reply action, all with CATEGORY_DEFAULT. unregisterReceivers
     * removes the same receivers, so one added here must also be removed there.
     */
    private void registerReceivers() {
        // Upload services supply their own action names, while the other filters use the
        // app-prefixed constants declared above.
        IntentFilter uploadJsonSportRecordFilter = new IntentFilter(
                SportRecordJsonUploadService.ServerName);
        uploadJsonSportRecordFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonSportRecordService, uploadJsonSportRecordFilter);

        IntentFilter uploadJsonSleepRecordFilter = new IntentFilter(
                SleepAnalyzeRecordUploadService.ServiceName);
        uploadJsonSleepRecordFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonSleepRecordService, uploadJsonSleepRecordFilter);

        IntentFilter DownLoadSportConfigServiceFilter = new IntentFilter(DownLoadSportConfigService);
        DownLoadSportConfigServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDownLoadSportConfigService, DownLoadSportConfigServiceFilter);

        IntentFilter GetNewUserKeyServiceFilter = new IntentFilter(GetNewUserKeyService);
        GetNewUserKeyServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetNewUserKeyService, GetNewUserKeyServiceFilter);

        IntentFilter AddUserKeyByUserServiceFilter = new IntentFilter(AddUserKeyByUser_Service);
        AddUserKeyByUserServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddUserKeyByUserService, AddUserKeyByUserServiceFilter);

        IntentFilter AddUserKeyByUserA2ServiceFilter = new IntentFilter(AddUserKeyByUserA2_Service);
        AddUserKeyByUserA2ServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddUserKeyByUserA2Service, AddUserKeyByUserA2ServiceFilter);

        IntentFilter DeleteUserKeyByUserServiceFilter = new IntentFilter(DeleteUserKeyByUser_Service);
        DeleteUserKeyByUserServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteUserKeyByUserService, DeleteUserKeyByUserServiceFilter);

        IntentFilter BlePedoDataReceivedServiceFilter = new IntentFilter(BlePedoDataReceived);
        BlePedoDataReceivedServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBlePedoDataReceived, BlePedoDataReceivedServiceFilter);

        IntentFilter BleDataReceivingServiceFilter = new IntentFilter(BleDataReceiving);
        BleDataReceivingServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleDataReceiving, BleDataReceivingServiceFilter);

        IntentFilter BleStartDataReceiveServiceFilter = new IntentFilter(BleStartDataReceiveService);
        BleStartDataReceiveServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleStartDataReceiveService, BleStartDataReceiveServiceFilter);

        IntentFilter BleDeviceConnectStateChangeServiceFilter = new IntentFilter(BleDeviceConnectStateChange);
        BleDeviceConnectStateChangeServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleDeviceConnectStateChange, BleDeviceConnectStateChangeServiceFilter);

    IntentFilter DeleteHRMSmartWristbandServiceFilter = new IntentFilter(DeleteHRMSmartWristbandService);
        DeleteHRMSmartWristbandServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteHRMSmartWristbandService, DeleteHRMSmartWristbandServiceFilter);

        IntentFilter addHRMSmartWristbandServiceFilter = new IntentFilter(AddHRMSmartWristbandService);
        addHRMSmartWristbandServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddHRMSmartWristbandService, addHRMSmartWristbandServiceFilter);

        IntentFilter updateHRMSmartWristbandServiceFilter = new IntentFilter(UpdateHRMSmartWristbandService);
        updateHRMSmartWristbandServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUpdateHRMSmartWristbandService, updateHRMSmartWristbandServiceFilter);

        IntentFilter getHRMSmartWristbandServiceFilter = new IntentFilter(GetHRMSmartWristbandService);
        getHRMSmartWristbandServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetHRMSmartWristbandService, getHRMSmartWristbandServiceFilter);

        IntentFilter heartRateRecordUploadServiceFilter = new IntentFilter(
                HeartRateRecordUploadService.ServerName);
        heartRateRecordUploadServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonHeartRateRecordService, heartRateRecordUploadServiceFilter);

        final IntentFilter getOriginalSleepRecordsServiceFilter = new IntentFilter(GetOriginalSleepRecordsService);
        getOriginalSleepRecordsServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetOriginalSleepRecordsService, getOriginalSleepRecordsServiceFilter);

        final IntentFilter uploadOriginalSleepRecordsFilter = new IntentFilter(AddOriginalSleepRecordsService.ServerName);
        uploadOriginalSleepRecordsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddOriginalSleepRecordsService, uploadOriginalSleepRecordsFilter);

        final IntentFilter addAppLogFilter = new IntentFilter(AddAppLogService.serviceName);
        addAppLogFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddSleepLogService, addAppLogFilter);
    }

    /**
     * Each receiver is removed in its own try block, so that a failure for one, such as a receiver
     * that was never registered, does not leave the rest registered.
     */
    private void unregisterReceivers()
	{
		try
		{
			unregisterReceiver(onUploadJsonSportRecordService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onUploadJsonSleepRecordService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onDownLoadSportConfigService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onGetNewUserKeyService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddUserKeyByUserService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddUserKeyByUserA2Service);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onDeleteUserKeyByUserService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onBlePedoDataReceived);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onBleDataReceiving);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onBleStartDataReceiveService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onBleDeviceConnectStateChange);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onDeleteHRMSmartWristbandService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddHRMSmartWristbandService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onUpdateHRMSmartWristbandService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onGetHRMSmartWristbandService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onUploadJsonHeartRateRecordService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onGetOriginalSleepRecordsService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddOriginalSleepRecordsService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddSleepLogService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

    /**
     * 依裝置韌體版本更新分頁及顯示的裝置名稱
     */
    private void updateHeartRateViewAndDeviceName(LsDeviceInfo device_out)
    {
        // No band, or an empty MAC, gives the two-page set and the unbound label. A856 and A853
        // get two pages with the plain band label; every other firmware gets the heart-rate page
        // and the heart-rate band label.
        if(device_out == null ||device_out.getMacAddress().length()<=0)
        {
            noHeartRateView();
            Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
            return;
        }

        if(device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("A853"))
        {
            noHeartRateView();
            Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
            return;
        }

        haveHeartRateView();
        Display_bt_device.setText(getResources().getString(R.string.GSH_hrm_smart_band));
    }

    /**
     * 設定不含心率頁面的分頁
     */
    private void noHeartRateView()
    {
        // Rebuilding the adapter returns the pager to page 0, so new_point is reset and the sport
        // page redrawn to match.
        ArrayList<View> mViewList = new ArrayList<>();
        mViewList.add(viewSport);
        mViewList.add(viewSleep);
        MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
        mPagerAdapter.getView(mViewList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);
        btnHeartRate.setVisibility(View.GONE);
        new_point = 0;
        setSportView(userinfo.getUserId());
    }

    /**
     * 設定包含心率頁面的分頁
     */
    private void haveHeartRateView()
    {
        // Same rebuild with the heart-rate page third, which makes position 2 reachable.
        ArrayList<View> mViewList = new ArrayList<>();
        mViewList.add(viewSport);
        mViewList.add(viewSleep);
        mViewList.add(viewHeartRate);
        MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
        mPagerAdapter.getView(mViewList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);
        btnHeartRate.setVisibility(View.VISIBLE);
        new_point = 0;
        setSportView(userinfo.getUserId());
    }

    /**
     * 設定目前顯示畫面
     */
    private void setView()
    {
        // Any new_point outside 0 to 2 falls back to the sport page. An open processing dialog is
        // closed first, since this is also the end step of the upload replies.
        Log.d("NewCalneZaRecord", "setView");
        if(this.progressDialog != null && this.progressDialog.isShowing())
        {
            this.progressDialog.cancel();
        }
        if(new_point==0)
        {
            setSportView(userinfo.getUserId());
        }
        else if(new_point==1)
        {
            setSleepView(userinfo.getUserId());
        }
        else if(new_point==2)
        {
            setHeartRateView(userinfo.getUserId());
        }
        else
        {
            setSportView(userinfo.getUserId());
        }
    }

    /**
     * 設定運動頁面
     * @param userId 使用者編號
     */
    public void setSportView(int userId)
    {
    	// Tabs are restyled first so the selected tab matches the sport page.
    	Log.d("NewCalneZaRecord", "setSportView");

        btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSport.setTextColor(Color.WHITE);
        btnSleep.setBackgroundResource(0);
        btnSleep.setTextColor(0xff93845f);
        btnHeartRate.setBackgroundResource(0);
        btnHeartRate.setTextColor(0xff93845f);
    	/*計算進度圖*/
    	double targetRate;
    	// Firmware containing T0 hides the step block.
    	if(device_out!=null)
		{
			if (device_out.getFirmwareVersion() != null)
			{
				if (device_out.getFirmwareVersion().contains("T0"))
				{
					sportLayoutStep.setVisibility(View.GONE);
					sportDivideStep.setVisibility(View.GONE);
				}
				else
				{
					sportLayoutStep.setVisibility(View.VISIBLE);
					sportDivideStep.setVisibility(View.VISIBLE);
				}
			}
		}
        // All figures are zeroed first so values from an earlier draw are not left on screen.
        sportTargetProgress.setProgress(0);
    	sportTodayStepsTv.setText("0");//目前步數
    	sportDistanceTv.setText("0");//目前里程
    	sportCalorieTv.setText("0");//目前卡路里
    	sportExerciseTimeTv.setText("0");//目前運動時間

    	String temp = getResources().getString(R.string.reaching_rate)+":0%";
		sportReachingRateTv.setText(temp);

        //找出目前目標步數
    	SportConfig[] getSptConfig = dbHelper.getAutoSportConfigData(userId);
    	// Only the first config row's target is used; with no config the target line shows that
    	// nothing is set.
    	if(getSptConfig == null)
		{
			temp =getResources().getString(R.string.target)+ ":" +getResources().getString(R.string.no_setting);
			targetRate = 0;
		}
		else
		{
			//進度圖標题及目標計算
			int target = getSptConfig[0].getTargetFootSteps();
			temp = getResources().getString(R.string.target)+":"+target+getResources().getString(R.string.step_unit);
			targetRate = 0;
		}
		sportTargetTv.setText(temp);
		String steps_temp = "", exerciseTime_temp = "", calories_temp = "", distance_temp = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Date date1 = new Date();
		String datetime_today = sdf.format(date1);
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Cached live values count only when the first ten characters of STEPS_DATE equal today's
		// date in yyyy/MM/dd form. Otherwise the four cached strings stay empty and the stored
		// records are used.
		String SavedDate = mySharedPreferences.getString("STEPS_DATE", "");
		if(SavedDate!=null && !SavedDate.equals(""))
		{
			String date=SavedDate.substring(0, 10);
		   if(date.equals(datetime_today))
		   {
			   steps_temp = mySharedPreferences.getString("Steps_temp", "");
			   exerciseTime_temp = mySharedPreferences.getString("ExerciseTime_temp", "");
			   calories_temp = mySharedPreferences.getString("Calories_temp", "");
			   distance_temp = mySharedPreferences.getString("Distance_temp", "");
		   }
		}
		Log.d("NewCalneZaRecord", "steps = "+steps_temp+", exerciseTime = " + exerciseTime_temp +
				", calories = " + calories_temp + ", distance = " + distance_temp);
		String[] dt = GetDateTimeUtil.getDateTime().split(" ");

		//找出運動總data
    	SportRecord[] getAutoSpt = dbHelper.getAutoSportDataByDate(userId, dt[0].substring(0, 10));
        // Reads today's records, taking the date from the first ten characters of
        // GetDateTimeUtil's date part; the last record returned is read as the latest daily total.
        if(getAutoSpt.length!=0)
        {
        	Log.d("NewCalneZaRecord", "getAutoSpt.length > 0");
			//取當天最後一筆運動資料
			SportRecord temp_record = getAutoSpt[(getAutoSpt.length)-1];
			/*設定文字資訊*/
            //計算達成率
			if(getSptConfig!=null)
			{
				int target = getSptConfig[0].getTargetFootSteps();
				if(target!=0)
				{
					// The reaching rate prefers the cached live steps: 4500 steps against a 6000
					// target gives 75.0. A zero target leaves the rate at 0, and anything above
					// the target is capped at 100.
					if(steps_temp!=null && !steps_temp.equals(""))
					{
						targetRate = (Integer.parseInt(steps_temp)/(double)target)*100;
					}
					else
					{
						targetRate = (temp_record.getfootsteps()/(double)target)*100;
					}
				}
				if(targetRate>100)
					targetRate = 100;
				Log.i("NewCalneZaRecord", "TargetRate = "+targetRate);
			}
			else
			{
				Log.i("NewCalneZaRecord", "No Sport Config Data");
				targetRate = 0;
			}
			sportTargetProgress.setProgress((int) targetRate);
			if(steps_temp!=null && !steps_temp.equals(""))
			{
				sportTodayStepsTv.setText(steps_temp);
			}
			else
			{
				sportTodayStepsTv.setText(String.valueOf(temp_record.getfootsteps()));
			}
			if(distance_temp!=null && !distance_temp.equals(""))
			{
				// Distance is shown rounded to a whole number, so "1234.6" shows as 1235.
				sportDistanceTv.setText(String.format(Locale.US, "%.0f", Float.valueOf(distance_temp)));
			}
			else
			{
				sportDistanceTv.setText(String.format(Locale.US, "%.0f", Float.valueOf(temp_record.getdistance())));
			}
			if(calories_temp!=null && !calories_temp.equals(""))
			{
				sportCalorieTv.setText(calories_temp);
			}
			else
			{
				sportCalorieTv.setText(String.valueOf((int) temp_record.getCalorie()));
			}
			if(exerciseTime_temp!=null && !exerciseTime_temp.equals(""))
			{
				sportExerciseTimeTv.setText(exerciseTime_temp);
			}
			else
			{
				sportExerciseTimeTv.setText(String.valueOf(temp_record.getRunMinutes()));
			}
			temp = getResources().getString(R.string.reaching_rate)+":"+String.format(Locale.US, "%.1f",targetRate)+'%';
			sportReachingRateTv.setText(temp);
        }
        else
        {
    		// Without a record for today only the cached live values are shown, and figures
    		// without a cached value keep the zeros set above.
    		Log.d("NewCalneZaRecord", "getAutoSpt.length = 0");
        	//無運動資料
        	/*計算進度圖*/
			if(getSptConfig!=null)
			{
				int target = getSptConfig[0].getTargetFootSteps();

				if(target!=0)
				{
					if(steps_temp!=null && !steps_temp.equals(""))
					{
						targetRate = (Integer.parseInt(steps_temp)/(double)target)*100;
					}
				}
				if(targetRate>100)
					targetRate = 100;
			}
			else
			{
				targetRate = 0;
			}
			sportTargetProgress.setProgress((int) targetRate);
			if(steps_temp!=null && !steps_temp.equals(""))
			{
				sportTodayStepsTv.setText(steps_temp);
			}
			if(distance_temp!=null && !distance_temp.equals(""))
			{
				sportDistanceTv.setText(String.format(Locale.US, "%.0f", Float.valueOf(distance_temp)));
			}
			if(calories_temp!=null && !calories_temp.equals(""))
			{
				sportCalorieTv.setText(calories_temp);
			}
			if(exerciseTime_temp!=null && !exerciseTime_temp.equals(""))
			{
				sportExerciseTimeTv.setText(exerciseTime_temp);
			}
			temp = getResources().getString(R.string.reaching_rate)+":"+String.format(Locale.US, "%.1f",targetRate)+'%';
			sportReachingRateTv.setText(temp);
        }

        // The header shows how many sport records are still waiting for upload.
        int sport = dbHelper.getNotUploadSportRecordCountByUserId(userinfo.getUserId());
        String temp_title = getResources().getString(R.string.sportRecord)+sport+getResources().getString(R.string.how_many_not_uploaded);
        TextView action_bar_title_tv =  findViewById(R.id.tvHeader);
        action_bar_title_tv.setText(temp_title);
    }

    /**
     * 設定睡眠頁面
     * @param userId 使用者編號
     */
    private void setSleepView(int userId)
    {
    	// Tabs are restyled first so the selected tab matches the sleep page.
    	Log.d("NewCalneZaRecord", "setSleepView");

        btnSport.setBackgroundResource(0);
        btnSport.setTextColor(0xff93845f);
        btnSleep.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSleep.setTextColor(Color.WHITE);
        btnHeartRate.setBackgroundResource(0);
        btnHeartRate.setTextColor(0xff93845f);

		sleepTargetProgress.setProgress(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Date date1 = new Date();
		String datetime_today = sdf.format(date1);
        // Only the first row returned is considered. It is shown only when its end date is today,
        // so a night appears on the day the user wakes.
        SleepRecord getSleep[] = dbHelper.getSleepDataInTimeIntervalByUserId(userId,"","","",true);
        if(getSleep.length!=0)	//若有睡眠資料則顯示
        {
        	SleepRecord temp_record = getSleep[0];
        	String s_date = temp_record.getSleepEndTime().split(" ")[0];
        	if(datetime_today.equals(s_date))	//若此睡眠資料為當天的
        	{
	        	sleepDateTv.setText(s_date);
	        	
	        	//設定睡眠時間資料
	        	String temp = minutes2HourString(temp_record.getLightMinutes()+temp_record.getDeepMinutes());
	        	// Total sleep is light plus deep, with awake minutes shown separately and not
	        	// counted: 250 light and 95 deep minutes read 5h45m.
	        	sleepTotalTimeTv.setText(temp);
	        	temp = minutes2HourString(temp_record.getLightMinutes());
	        	lightSleepTv.setText(temp);
	        	temp = minutes2HourString(temp_record.getDeepMinutes());
	        	deepSleepTv.setText(temp);
	        	temp = minutes2HourString(temp_record.getAwakeMinutes());
	        	awakeSleepTv.setText(temp);
	        	// Start and end keep only hours and minutes from the "date time" strings.
	        	temp = temp_record.getSleepStartTime().split(" ")[1].split(":")[0]+':'+
        			temp_record.getSleepStartTime().split(" ")[1].split(":")[1];
	        	sleepTimeTv.setText(temp);
	        	temp = temp_record.getSleepEndTime().split(" ")[1].split(":")[0]+':'+
        			temp_record.getSleepEndTime().split(" ")[1].split(":")[1];
	        	wakeUpTimeTv.setText(temp);
        	}
        	else	//若此睡眠資料不是當天的，則顯示無資料
        	{
        		sleepDateTv.setText(datetime_today);
            	sleepTotalTimeTv.setText(R.string.data_empty);
            	lightSleepTv.setText("-h-m");
            	deepSleepTv.setText("-h-m");
            	awakeSleepTv.setText("-h-m");
            	sleepTimeTv.setText("--:--");
            	wakeUpTimeTv.setText("--:--");
        	}
        }
        else	//若無睡眠資料則顯示無資料
        {
        	sleepDateTv.setText(datetime_today);
        	sleepTotalTimeTv.setText(R.string.data_empty);
        	lightSleepTv.setText("-h-m");
        	deepSleepTv.setText("-h-m");
        	awakeSleepTv.setText("-h-m");
        	sleepTimeTv.setText("--:--");
        	wakeUpTimeTv.setText("--:--");
        }
		
		String temp_title = getResources().getString(R.string.sleepRecord)+dbHelper.
				getNotUploadSleepRecordCountByUserId(userinfo.getUserId())+getResources().getString(R.string.how_many_not_uploaded);
		TextView action_bar_title_tv =  findViewById(R.id.tvHeader);
		action_bar_title_tv.setText(temp_title);
    }

    /**
     * 设定心率頁面
     * @param userId 使用者編號
     */
    private void setHeartRateView(int userId)
    {
        // Tabs are restyled and the header shows the count of heart-rate records not yet uploaded.
        Log.d("NewCalneZaRecord", "setHeartRateView");

        btnSport.setBackgroundResource(0);
        btnSport.setTextColor(0xff93845f);
        btnSleep.setBackgroundResource(0);
        btnSleep.setTextColor(0xff93845f);
        btnHeartRate.setBackgroundResource(R.drawable.tabswitcher_short);
        btnHeartRate.setTextColor(Color.WHITE);
        String temp_title= getResources().getString(R.string.heart_rate_record)+dbHelper.getNotUploadHeartRateRecordCountByUserId(userinfo.getUserId())+getResources().getString(R.string.how_many_not_uploaded);
		TextView action_bar_title_tv =  findViewById(R.id.tvHeader);
		action_bar_title_tv.setText(temp_title);

        /*找出目前日期資訊*/
        String[] dateTime = GetDateTimeUtil.getDateTime().split(" ");

        /*找出目前資料內容*/
        HeartRateRecord[] theHrRecord = dbHelper.getHeartRateDataInTimeIntervalByUserId(userId, dateTime[0], dateTime[0]);

        /*若有當天資訊則設定顯示資料*/
        if (theHrRecord.length > 0)
        {
            /*進行各種計算取得所需資料*/
            int maxHeartRate = 0;
            int minHeartRate = 0;
            int heartRateSum = 0;
            int heartRateNumber = 0;
            int currentHeartRate = -1;
            int currentHeartIndex = 0;


            // Only today's first record is read. Entries that are empty, 0 or -1 are skipped, and
            // the last valid entry becomes the current reading with its slot index. The average is
            // rounded half up, so readings 70 and 71 show 71.
            String[] hrArray = theHrRecord[0].getHeartRateValueArray().split(",");
            for (int i = 0; i < hrArray.length; i++)
            {
                if (!hrArray[i].equals("") && Integer.parseInt(hrArray[i]) != 0 && Integer.parseInt(hrArray[i]) != -1)
                {
                    currentHeartRate = Integer.parseInt(hrArray[i]);
                    currentHeartIndex = i;
                    heartRateNumber++;
                    heartRateSum += Integer.parseInt(hrArray[i]);

                    // The first valid value seeds both maximum and minimum.
                    if (heartRateNumber == 1)
                    {
                        maxHeartRate = Integer.parseInt(hrArray[i]);
                        minHeartRate = Integer.parseInt(hrArray[i]);
                    }
                    else
                    {
                        if (Integer.parseInt(hrArray[i]) > maxHeartRate)
                        {
                            maxHeartRate = Integer.parseInt(hrArray[i]);
                        }

                        if (Integer.parseInt(hrArray[i]) < minHeartRate)
                        {
                            minHeartRate = Integer.parseInt(hrArray[i]);
                        }

                    }
                }
            }

            /* 開始更新資料顯示 */
            if (currentHeartRate == -1 ) {
                /*若當天資料都是0或-1，設為空資料*/
                averageHeartRateTv.setText("-");
                maximumHeartRateTv.setText("-");
                minimumHeartRateTv.setText("-");
                heartRateTv.setText(R.string.data_empty);
                heartRateTimeTv.setText("");
            } else {
                /*心跳、心跳次數轉換*/
                averageHeartRateTv.setText(String.valueOf(Math.round((float) heartRateSum / heartRateNumber)));
                maximumHeartRateTv.setText(String.valueOf(maxHeartRate));
                minimumHeartRateTv.setText(String.valueOf(minHeartRate));
                heartRateTv.setText(String.valueOf(currentHeartRate));
                // The slot index is passed to CommonFunction.indexToTime as index + 1.
                heartRateTimeTv.setText(CommonFunction.indexToTime(currentHeartIndex + 1));

                // 若暫存中有有效的心率值，就用暫存的資料顯示
                SharedPreferences mySP_heartRate = PreferenceManager.getDefaultSharedPreferences(this);
                String heartrate_temp = mySP_heartRate.getString("HeartRate_temp", "");
                String heartrateTime_temp = mySP_heartRate.getString("HeartRateTime_temp", "");

                // A valid cached live reading replaces the value and time from the record, while
                // maximum, minimum and average still come from the record.
                if (heartrate_temp != null && !heartrate_temp.equals("") && !heartrate_temp.equals("0") && !heartrate_temp.equals("-1")) {
                    heartRateTv.setText(heartrate_temp);
                    heartRateTimeTv.setText(heartrateTime_temp);
                }
            }
        }
        else
        {
            /*若當天無資料則全部填上 '-' ' '*/
            averageHeartRateTv.setText("-");
            maximumHeartRateTv.setText("-");
            minimumHeartRateTv.setText("-");

            // 若暫存中有有效的心率值，就用暫存的資料顯示
            SharedPreferences mySP_heartRate = PreferenceManager.getDefaultSharedPreferences(this);
            String heartrate_temp = mySP_heartRate.getString("HeartRate_temp", "");
            String heartrateTime_temp = mySP_heartRate.getString("HeartRateTime_temp", "");
            
            // With no record for today, the cached reading is the only source for the current
            // value.
            if (heartrate_temp != null && !heartrate_temp.equals("") && !heartrate_temp.equals("0") && !heartrate_temp.equals("-1")) {
                heartRateTv.setText(heartrate_temp);
                heartRateTimeTv.setText(heartrateTime_temp);
            } else {
	            heartRateTv.setText(R.string.data_empty);
	            heartRateTimeTv.setText("");
            }
        }
    }

    /**
     * 取得使用者裝置資訊，無網路時改由本機資料連線
     */
    private void getUserDeviceInfo()
    {
        // Online, the band lookup starts with GetNewUserKeyService, whose reply may chain into
        // GetHRMSmartWristbandService and then to the local table.
        if (commonfun.haveInternet(this, false))
        {
            Intent r_newUserKey = new Intent();
            r_newUserKey.setClass(NewCalneZaRecord.this, GetNewUserKeyService.class);
            startService(r_newUserKey);
        }
        else
        {
            connectPedoFromLocalDB();
        }
    }

	/**
	 * Forgets the band on the phone only. The link button goes back to idle and clickable. The
	 * table row, adapter entry and device_out are cleared, and mLastUpdated returns to the
	 * default. The GSH420_SET preference file is emptied, the cached live values are blanked and
	 * the temporary sleep tables dropped. The server is not contacted and the background service
	 * is not stopped; callers that need that do it first.
	 */
	public void clearDevice() {
		CommonFunction.stopFlick(btnBtLink);
		btnBtLink.setVisibility(View.VISIBLE);
		btnBtLink.setClickable(true);
		btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
		bleStatusTv.setText("");
		wristbandDbHelper.deleteUserWristbandDevice();

		mLeDeviceListAdapter.clear();
		mLeDeviceListAdapter.notifyDataSetChanged();
		Display_bt_device
				.setText(getResources().getString(R.string.not_match_smart_band));
		device_out = null;
		mLastUpdated = "2009-01-01 00:00:00";
		getSharedPreferences("GSH420_SET", MODE_PRIVATE).edit().clear()
				.apply();

		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		sharedPreferencesEditor.putString("Steps_temp", "");
		sharedPreferencesEditor.putString("ExerciseTime_temp", "");
		sharedPreferencesEditor.putString("Calories_temp", "");
		sharedPreferencesEditor.putString("Distance_temp", "");
		sharedPreferencesEditor.putString("HeartRate_temp", "");
		sharedPreferencesEditor.putString("HeartRateTime_temp", "");
		sharedPreferencesEditor.apply();

		dbHelper.deleteA5SleepTempTable();
		dbHelper.deleteSleepResultRecordTempTable();
	}

	/**
	 * Makes deviceInfo the bound band on screen and starts its connection. With a MAC, the adapter
	 * is reduced to this band and device_out is set, and isDialog true adds a confirmation whose
	 * OK button hands GSH420R firmware to NewCalneZaGSH420. Background-service firmware then shows
	 * the live connection or, when not connected, restarts the service through requestPermission.
	 * Other firmware gets the idle manual link button.
	 */
	private void saveHRMSmartWristband(final LsDeviceInfo deviceInfo,
			boolean isDialog) {
		Log.d("NewCalneZaRecord", "saveHRMSmartWristband");
		// Runs before the MAC check, so the label and pages also update for an empty MAC.
		updateHeartRateViewAndDeviceName(deviceInfo);

		if (deviceInfo.getMacAddress().length() > 0) {
			mLeDeviceListAdapter.clear();
			mLeDeviceListAdapter.addDevice(deviceInfo, true);

			mLeDeviceListAdapter.notifyDataSetChanged();

			device_out = deviceInfo;

			if (isDialog) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View alertView = LayoutInflater.from(this).inflate(
						R.layout.smart_band_match_ok_dialog, null);
				TextView TextViewName = (TextView) alertView
						.findViewById(R.id.TextViewName);

				if (deviceInfo.getFirmwareVersion().equals("A882")
						|| deviceInfo.getFirmwareVersion().equals("A883")
						|| deviceInfo.getFirmwareVersion().contains("T0")) {
					TextViewName.setText(R.string.GSH_hrm_smart_band);
				} else if (deviceInfo.getFirmwareVersion().contains("GSH420R")) {
					TextViewName.setText(R.string.smart_band_gsh420);
				} else {
					TextViewName.setText(R.string.GSH_smart_band);
				}

				builder.setView(alertView);
				final AlertDialog dialog = builder.create();
				alertView.findViewById(R.id.tvOk).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (deviceInfo.getFirmwareVersion().contains(
										"GSH420R")) {
									Intent intent = new Intent(
											NewCalneZaRecord.this,
											NewCalneZaGSH420.class);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.anim_no,
											R.anim.anim_no);
								}
							}
						});
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}

		if (deviceInfo.getFirmwareVersion().equals("A883")
				|| deviceInfo.getFirmwareVersion().equals("A856")
				|| deviceInfo.getFirmwareVersion().contains("T0")) {
			btnBtLink.setVisibility(View.GONE);
			btnBtLink.setClickable(false);
			if (mLsBleManager != null) {
				DeviceConnectState deviceConnectState = mLsBleManager
						.checkDeviceConnectState(deviceInfo.getMacAddress());
				Log.d("NewCalneZaRecord", "DeviceConnectState ="
						+ deviceConnectState);
				if (deviceConnectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					bleSyncCount = 0;
					bleStatusTv.setText(R.string.ble_connected);
					btnBtLink.setVisibility(View.VISIBLE);
					btnBtLink.setBackgroundResource(R.drawable.bt_button);
				} else {
					// The service is stopped before the permission request, so the start that
					// follows the permission result begins from a stopped service.
					stopBleDataReceiveService();
					requestPermission(deviceInfo.getMacAddress(),
							deviceInfo.getFirmwareVersion(),
							deviceInfo.getHardwareVersion());
				}
			} else {
				stopBleDataReceiveService();
				requestPermission(deviceInfo.getMacAddress(),
						deviceInfo.getFirmwareVersion(),
						deviceInfo.getHardwareVersion());
			}
		} else {
			bleStatusTv.setText("");
			btnBtLink.setVisibility(View.VISIBLE);
			// GSH420R firmware shows the button, but it cannot be tapped.
			btnBtLink.setClickable(!deviceInfo.getFirmwareVersion().contains(
					"GSH420R"));
			btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
		}
	}

	/**
	 * Sends mLastUpdated in server form, with the space turned back into T and any slashes into
	 * hyphens.
	 */
	private void getHRMSmartWristbandService() {
		Intent it = new Intent();
		it.setClass(this, GetHRMSmartWristbandService.class);
		it.putExtra("LastUpdated",
				mLastUpdated.replace(" ", "T").replace("/", "-"));
		startService(it);
	}

	/**
	 * Fallback path that uses only the stored band. A band missing firmware, MAC or hardware
	 * version is ignored. GSH420R firmware opens NewCalneZaGSH420. Background-service firmware
	 * shows the live state or restarts the service. Other bands wait for the manual link button.
	 */
	private void connectPedoFromLocalDB() {
		final LsDeviceInfo device = wristbandDbHelper.getUserWristbandInfo();
		if (device == null)
			return;

		if (device.getFirmwareVersion() != null
				&& device.getMacAddress() != null
				&& device.getHardwareVersion() != null) {
			if (device.getFirmwareVersion().contains("GSH420R")) {
				Intent intent = new Intent(NewCalneZaRecord.this,
						NewCalneZaGSH420.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.anim_no, R.anim.anim_no);
			}

			if (device.getFirmwareVersion().equals("A883")
					|| device.getFirmwareVersion().equals("A856")
					|| device.getFirmwareVersion().contains("T0")) {
				mLsBleManager = LsBleManager.getInstance();
				if (mLsBleManager != null) {
					DeviceConnectState deviceConnectState = mLsBleManager
							.checkDeviceConnectState(device.getMacAddress());
					Log.d("NewCalneZaRecord", "DeviceConnectState ="
							+ deviceConnectState);
					if (deviceConnectState
							.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
						bleSyncCount = 0;
						bleStatusTv.setText(R.string.ble_connected);
						btnBtLink.setVisibility(View.VISIBLE);
						btnBtLink.setBackgroundResource(R.drawable.bt_button);
					} else {
						stopBleDataReceiveService();
						requestPermission(device.getMacAddress(),
								device.getFirmwareVersion(),
								device.getHardwareVersion());
					}
				}
			}
		}
	}

	/**
	 * The arguments are kept in fields because the result arrives later in onRequestResult with
	 * only an index. isA2CalneZa false makes that result start the background service rather than
	 * btLink.
	 */
	private void requestPermission(String macAddress, String firmVersion,
			String hwVersion) {
		isA2CalneZa = false;
		bt_or_share = true;
		// 2: open permission for bluetooth
		typeMode = 2;
		mMacAddress = macAddress;
		mFirmwareVersion = firmVersion;
		mType = hwVersion;
		startRequest(new String[] { "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.READ_PHONE_STATE",
				"android.permission.READ_CONTACTS",
				"android.permission.RECEIVE_SMS", "android.permission.READ_SMS" });
	}

	@Override
	public void onRequestResult(int index) {
		// 334: permission granted
		if (index == 334) {
			// typeMode says which request this answers: 2 is the Bluetooth or share request, split
			// by bt_or_share, and 1 is the camera request for the QR scanner.
			switch (typeMode) {
			case 2:
				if (bt_or_share) {
					// When needGps reports that location is needed, requestForGps is called and
					// onGpsEnableResult makes the same choice afterwards.
					if (needGps()) {
						requestForGps();
					} else {
						if (isA2CalneZa)
							btLink();
						else
							startBleDataReceiveService(mMacAddress,
									mFirmwareVersion, mType);
					}
				} else {
					goShare();
				}
				break;
			case 1:
				// 去開QRcode
				Intent intent = new Intent();
				intent.setClass(NewCalneZaRecord.this,
						CameraTestActivity.class);
				// Request code 1 matches CAMERA_SCAN_REQUEST; the scan comes back in
				// onActivityResult.
				startActivityForResult(intent, 1);
				break;
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.feature_need_permission),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onGpsEnableResult(int index) {
		// Completes the GPS step with the same choice as onRequestResult and tests the same
		// accepted value.
		if (index == 334) {
			if (isA2CalneZa)
				btLink();
			else
				startBleDataReceiveService(mMacAddress, mFirmwareVersion, mType);
		} else {
			Toast.makeText(this, R.string.need_turn_on_gps, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Does nothing when BLE is not supported. With Bluetooth on, it flickers the icon and starts
	 * the service with MAC, firmware and type. With Bluetooth off, it asks the user to enable it
	 * under request code 0, and onActivityResult then restarts the sequence through
	 * requestPermission.
	 */
	public void startBleDataReceiveService(String macAddress,
			String firmVersion, String hwVersion) {
		Log.d("NewCalneZaRecord", "startBleDataReceiveService()");
		if (this.mLsBleManager.isSupportLowEnergy()) {
			if (this.mLsBleManager.isOpenBluetooth()) {
				Log.d("NewCalneZaRecord", "bluetooth power on");
				bleStatusTv.setText(R.string.ble_searching);
				btnBtLink.setVisibility(View.VISIBLE);
				btnBtLink.setBackgroundResource(R.drawable.bt_button);
				CommonFunction.startFlick(btnBtLink, 1000);
				Intent intent = new Intent(this,
						BleStartDataReceiveServiceClass);
				intent.putExtra("MacAddress", macAddress);
				intent.putExtra("FirmwareVersion", firmVersion);
				intent.putExtra("Type", hwVersion);
				startService(intent);
			} else {
				Log.d("NewCalneZaRecord", "bluetooth power off");
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 0);
			}
		}
	}

	/**
	 * Fetches the shared manager again, so this also works when onCreate never assigned
	 * mLsBleManager. The counter stops first, then the manager's measure device is cleared and its
	 * reception stopped, and finally the Android service is stopped.
	 */
	public void stopBleDataReceiveService() {
		Log.d("NewCalneZaRecord", "stopBleDataReceiveService()");
		bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
		bleStatusTv.setText("");
		mLsBleManager = LsBleManager.getInstance();
		if (mLsBleManager != null) {
			mLsBleManager.setMeasureDevice(null);
			mLsBleManager.stopDataReceiveService();
		}
		stopService(new Intent(this, BleStartDataReceiveServiceClass));
	}

	/**
	 * 135 gives "2h15m" and 45 gives "45m".
	 */
	private String minutes2HourString(int min) {
		int h = min / 60;
		int m = min % 60;
		if (h == 0)
			return m + "m";
		return h + "h" + m + "m";
	}

	/**
	 * Absolute difference in whole minutes between two yyyy/MM/dd HH:mm:ss strings. Each time is
	 * truncated to its minute first, so 23:58:50 and 00:01:10 on the next day give 3. Empty or
	 * unparsable input gives 0.
	 */
	private long dateDiffMinutes(String oldDate, String newDate) {
		DateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss", Locale.US);

		Date ToDate = null;
		Date FromDate = null;

		try {
			if (oldDate.length() != 0 && newDate.length() != 0) {
				FromDate = simpleDateFormat.parse(oldDate);
				ToDate = simpleDateFormat.parse(newDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if ((FromDate != null) && (ToDate != null)) {
			return ((ToDate.getTime() / (1000 * 60)) > (FromDate.getTime() / (1000 * 60))) ? ((ToDate
					.getTime() / (1000 * 60)) - (FromDate.getTime() / (1000 * 60)))
					: ((FromDate.getTime() / (1000 * 60)) - (ToDate.getTime() / (1000 * 60)));
		} else {
			return 0;
		}
	}

	/**
	 * An empty start makes dateDiffMinutes return 0, so such calls store nothing. Database errors
	 * are printed and otherwise ignored.
	 */
	private void saveSleepRecordToDB(String sleepDate, String wakeUpDate,
			long sleepMinutes, long deepMinutes, long awakeMinutes,
			String sleepData) {
		Log.i("NewCalneZaRecord", "saveSleepRecordToDB " + sleepDate + " "
				+ wakeUpDate + " " + sleepMinutes + " " + deepMinutes + " "
				+ sleepData);
		// yyy/mm/dd hh:mm:ss
		// split 睡覺時間是否小於 < 5 min
		if (!sleepDate.equals(wakeUpDate)
				&& dateDiffMinutes(sleepDate, wakeUpDate) >= 5) {
			int userId = userinfo.getUserId();
			try {
				dbHelper.addOrUpdateSleepRecord(userId, sleepDate, wakeUpDate,
						sleepMinutes, deepMinutes, awakeMinutes, sleepData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A failing update is shown as a toast with the exception message.
	 */
	public void updateAutoSportRecord(SportRecord sportRecord) {
		try {
			dbHelper.updateAutoSportRecord(sportRecord);
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The three upload starters share a pattern: start the service, then call
	 * showProcessingDialog. The service's reply closes the dialog and redraws the page.
	 */
	public void uploadJsonSleepRecordService() {
		Intent it = new Intent();
		it.setClass(this, SleepAnalyzeRecordUploadService.class);
		startService(it);
		showProcessingDialog();
	}

	/**
	 * Type and auto-measure flag come from the first record, so at least one record is required;
	 * uploadData checks the length first.
	 */
	public void uploadJsonSportRecordService(SportRecord[] sportRecord) {
		String sportType = sportRecord[0].getSportType();
		String autoMeasure = sportRecord[0].getautomeasure();
		Intent it = new Intent();
		it.setClass(this, SportRecordJsonUploadService.class);
		it.putExtra("SportType", sportType);
		it.putExtra("AutoMeasure", autoMeasure);
		startService(it);
		showProcessingDialog();
	}

	public void uploadJsonHeartRateRecordService() {
		Intent it = new Intent();
		it.setClass(this, HeartRateRecordUploadService.class);
		startService(it);
		showProcessingDialog();
	}

	private void getOriginalSleepRecords() {
		if (commonfun.haveInternet(this, false)) {
			Log.d("NewCalneZaRecord", "getOriginalSleepRecords");
			Intent it = new Intent();
			it.setClass(this, GetOriginalSleepRecordsService.class);
			startService(it);
		}
	}

	/**
	 * Starts the raw sleep upload. Its reply in onAddOriginalSleepRecordsService may start the
	 * delete step.
	 */
	private void addOriginalSleepRecords() {
		Intent it = new Intent();
		it.setClass(this, AddOriginalSleepRecordsService.class);
		startService(it);
	}

	private void deleteOriginalSleepRecords() {
		Intent it = new Intent();
		it.setClass(this, DeleteOriginalSleepRecordsService.class);
		startService(it);
	}

	/**
	 * Runs analyzeA5SleepRecord on a new thread and posts its return value to mAnalyzeHandler on
	 * the main thread. inAnalyzeFlag prevents a second thread while one is still running.
	 */
	private void analyzeSleepThread() {
		if (!inAnalyzeFlag) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = analyzeA5SleepRecord();
					Log.d("NewCalneZaRecord",
							"analyzeSleepThread msg=" + msg.what);
					mAnalyzeHandler.sendMessage(msg);
				}
			});
			thread.start();
		}
	}

	/**
	 * Pads the night with "FF" samples, one per 300 seconds, until the local time after the data
	 * reaches 12:00. The data end is start + length*150 seconds, at two hex digits per 5-minute
	 * sample. Example: data ending at 10:50 gets 14 samples, for 10:50 through 11:55. Data ending
	 * at noon or later, including evening end times, gets none.
	 */
	private String mergeFFtoFull(String mergeStartTimestamp, String sleepData) {
		TimeZone tz_tw = Calendar.getInstance().getTimeZone();
		int sec = 300; // 5分鐘睡眠進來的0xFF, 5*60
		DateFormat gsh_df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US);
		gsh_df.setTimeZone(tz_tw);
		long timeTemp = (Long.parseLong(mergeStartTimestamp) + (sleepData
				.length() * 150));
		long timetemp_ = sec;
		StringBuilder sb = new StringBuilder(sleepData);

		Date date = new Date(timeTemp * 1000);
		String str_date = gsh_df.format(date);
		int hour = Integer.parseInt(str_date.split(" ")[1].split(":")[0]);

		// pad with 0xFF until 12:00
		while (hour < 12) {
			sb.append("FF");
			timeTemp += timetemp_;
			date = new Date(timeTemp * 1000);
			str_date = gsh_df.format(date);
			hour = Integer.parseInt(str_date.split(" ")[1].split(":")[0]);
		}
		return sb.toString();
	}

	/**
	 * Decides whether the next block starts after the window that the current block belongs to.
	 * For a block at 18:00 or later, the limit is 23:59:59 of its day plus 18 hours, which is
	 * 17:59:59 the next day; for earlier blocks it is 17:59:59 of the same day. Example: a block
	 * at 22:00 allows a gap up to 19h59m59s, so a next block 21 hours later returns true. A parse
	 * failure returns false.
	 */
	private boolean checkNextSleepDataDontMerage(A5SleepRecord sRecord,
			A5SleepRecord sNextRecord) {
		long sRecord_UTC = Long.parseLong(sRecord.getSleepUTC());
		long sNextRecord_UTC = Long.parseLong(sNextRecord.getSleepUTC());
		TimeZone tz_tw = Calendar.getInstance().getTimeZone();
		DateFormat gsh_df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US);
		gsh_df.setTimeZone(tz_tw);

		// 是否在同一天
		String date = gsh_df.format(new Date(sRecord_UTC * 1000))
				.split(" ")[0];
		int hour = Integer.parseInt(gsh_df.format(new Date(sRecord_UTC * 1000))
				.split(" ")[1].split(":")[0]);

		Date benchmarkDate = null;
		long benchmarkDate_UTC = 0;
		long diff_UTC = 0;
		boolean parseError = true;
		if (hour >= 18) {
			// 18:00 ~ 23:59 = range[64800~86399]
			try {
				benchmarkDate = gsh_df.parse(date + " 23:59:59");
				parseError = false;
				if (benchmarkDate != null) {
					benchmarkDate_UTC = benchmarkDate.getTime() / 1000 + 64800;
					diff_UTC = benchmarkDate_UTC - sRecord_UTC;
				} else {
					diff_UTC = 0;
					parseError = true;
				}
			} catch (ParseException e) {
				Log.d("NewCalneZaRecord",
						"checkNextSleepDataDontMerge Parse Error");
				diff_UTC = 0;
				benchmarkDate_UTC = 0;
				parseError = true;
			}
		} else {
			// 00:00 ~ 18:00 = range[0~64800]
			try {
				benchmarkDate = gsh_df.parse(date + " 17:59:59");
				parseError = false;
				if (benchmarkDate != null) {
					benchmarkDate_UTC = benchmarkDate.getTime() / 1000;
					diff_UTC = benchmarkDate_UTC - sRecord_UTC;
				} else {
					diff_UTC = 0;
					parseError = true;
				}
			} catch (ParseException e) {
				Log.d("NewCalneZaRecord",
						"checkNextSleepDataDontMerge Parse Error");
				diff_UTC = 0;
				benchmarkDate_UTC = 0;
			}
		}

		boolean result = false;
		if (false == parseError) {
			long diffSubtract_UTC = sNextRecord_UTC - sRecord_UTC;
			if (diffSubtract_UTC > diff_UTC)
				result = true;

			Log.d("NewCalneZaRecord", "sRecord utc = " + sRecord_UTC
					+ " sNextRecord utc = " + sNextRecord_UTC + " 計算後的基準 utc = "
					+ benchmarkDate_UTC + " 相減後的 utc = " + diffSubtract_UTC
					+ " 差異 utc = " + diff_UTC + " result = " + result);
		}
		return result;
	}

	/**
	 * Appends a block to the night being built. The night ends at head + length*150 seconds. A
	 * later block start is padded with one "FF" per full 300-second gap, an exact match is
	 * appended directly, and an earlier start (overlap) is dropped. Example: a night ending at
	 * 02:00 and a block at 02:17 gives 1020/300 = 3 padding samples; the leftover 120 seconds are
	 * dropped.
	 */
	private String mergeSleepRawData(String dbLatestStartSleeptimestamp$, String dbLatestSleepData$, A5SleepRecord oneDaySleepRecord) {
		StringBuilder builder = new StringBuilder(dbLatestSleepData$);
		long timeStamp = Long.parseLong(dbLatestStartSleeptimestamp$) + (dbLatestSleepData$.length() * 150);
		if (Long.parseLong(oneDaySleepRecord.getSleepUTC()) > timeStamp) {
			// 不是連續睡眠, 拼成一個完整 sleepRawData
			int diffTime = (int) (Long.parseLong(oneDaySleepRecord.getSleepUTC()) - timeStamp) / 300;

			for (int j = 0; j < diffTime; j++) {
				builder.append("FF");
			}
			dbLatestSleepData$ = builder.toString()
					+ oneDaySleepRecord.getSleepArray();

			Log.d("NewCalneZaRecord", "sleep data insert " + diffTime
					+ " 0xFF");
		} else if (Long.parseLong(oneDaySleepRecord.getSleepUTC()) < timeStamp) {
			// 重睡眠, 不處理
			Log.d("NewCalneZaRecord",
					"duplicate sleep, do not merge diff="
							+ (int) (timeStamp - Long
									.parseLong(oneDaySleepRecord
											.getSleepUTC())) / 300);
		} else if (Long.parseLong(oneDaySleepRecord.getSleepUTC()) == timeStamp) {
			dbLatestSleepData$ += oneDaySleepRecord.getSleepArray();
			Log.d("NewCalneZaRecord", "sleep data merge ok");
		}
		return dbLatestSleepData$;
	}

	/**
	 * True when the combined night both ends at or after the wake-up hour and is longer than
	 * wakeUpTime hours. With 12, the end must be at 12:00 or later and the string longer than 288
	 * characters, that is more than 144 five-minute samples.
	 */
	private boolean overWakeUpTime(int wakeUpTime, String date, String sleepData) {
		TimeZone tz_tw = Calendar.getInstance().getTimeZone();
		DateFormat gsh_df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US);
		gsh_df.setTimeZone(tz_tw);
		long timeTemp = (Long.parseLong(date) + (sleepData
				.length() * 150));
		int hour = Integer.parseInt(gsh_df.format(new Date(timeTemp * 1000))
				.split(" ")[1].split(":")[0]);

		if ((hour >= wakeUpTime) && (sleepData.length() > (wakeUpTime * 12 * 2))) {
			Log.d("NewCalneZaRecord", "Over WakeUpTime success LastUTC="
					+ timeTemp + " LastHour=" + hour);
			return true;
		}
		Log.d("NewCalneZaRecord", "Over WakeUpTime fail LastUTC=" + timeTemp
				+ " LastHour=" + hour);
		return false;
	}

    /**
     * Cuts a block at the first sample whose local hour reaches wakeuptime and returns the samples
     * before it. Example with 12: a block starting at 11:50 keeps its 11:50 and 11:55 samples,
     * four characters. It applies when the block spans the hour, or ends past it and is at least
     * wakeuptime hours long. Otherwise, or when the block starts at or after the hour, it returns
     * "", which the caller reads as keep the block. If no sample reaches the hour, the whole block
     * is returned.
     */
    private String deleteOverWakeUpTimeSleepRawData(int wakeuptime,String SleepUTC,String SleepArray){
        String result = "";
        int second = 300;
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat S = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
        S.setTimeZone(timezone);
        long curUTC = Long.parseLong(SleepUTC);
        long dataEndUTC = Long.parseLong(SleepUTC) + ((SleepArray.length()/2)*second) ;

        String StrSleepUTCTime  = S.format(new Date(curUTC*1000));
        int StartHour = Integer.parseInt(StrSleepUTCTime.split(" ")[1].split(":")[0]);

        String StrSleepEndUTCTime = S.format(new Date(dataEndUTC*1000));
        int EndHour = Integer.parseInt(StrSleepEndUTCTime.split(" ")[1].split(":")[0]);

        if((StartHour <= wakeuptime && EndHour >= wakeuptime) || ((EndHour >= wakeuptime) && (SleepArray.length() >= wakeuptime*12*2))){
            result = "";
            int i;
            for(i=2;i<=SleepArray.length();i=i+2){
                if(StartHour >= wakeuptime) {
                    StrSleepUTCTime = S.format(new Date(Long.parseLong(SleepUTC) * 1000));
                    StartHour = Integer.valueOf(StrSleepUTCTime.split(" ")[1].split(":")[0]);
                    Log.d("NewCalneZaRecord","searchWakeUpTime Success StartHour:" + StartHour + " EndHour:"+EndHour+" array="+SleepArray+" newArray="+result);
                    return result;
                }else{
                    curUTC = curUTC + 300;
                    StrSleepUTCTime = S.format(new Date(curUTC * 1000));
                    StartHour = Integer.parseInt(StrSleepUTCTime.split(" ")[1].split(":")[0]);
                }
                result = SleepArray.substring(0,i);
            }
        }
        Log.d("NewCalneZaRecord","searchWakeUpTime Fail StartHour:" + Integer.valueOf(S.format(new Date(Long.parseLong(SleepUTC) * 1000)).split(" ")[1].split(":")[0]) + " EndHour:"+EndHour);
        return result;
    }

    /**
     * Finds the first sample at or after nightTime (local hour) and returns a record that starts
     * there with the remaining samples. Example with 18: a block starting at 17:50 yields a start
     * of 18:00 and the array without its first two samples. A block that starts at or after the
     * hour comes back whole. For one that never reaches the hour, or an empty array, the result's
     * UTC is never set, and the caller reads that as no start found.
     */
    private A5SleepRecord searchSleepStartTime(int nightTime,A5SleepRecord record){
        A5SleepRecord result = new A5SleepRecord();
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat S = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
        S.setTimeZone(timezone);
        String sleepArray = record.getSleepArray();
        long curUTC = Long.parseLong(record.getSleepUTC());
        String sStrSleepUTCTime  = S.format(new Date(curUTC*1000));
        int nStartHour = Integer.parseInt(sStrSleepUTCTime.split(" ")[1].split(":")[0]);
        int i;
        for(i=2;i<=record.getSleepArray().length(); i=i+2){
            if(nStartHour >= nightTime) {
                result.setSleepUTC(String.valueOf(curUTC));
                result.setSleepArray(sleepArray);
                break;
            }else{
                curUTC = curUTC + 300;
                sStrSleepUTCTime = S.format(new Date(curUTC * 1000));
                nStartHour = Integer.parseInt(sStrSleepUTCTime.split(" ")[1].split(":")[0]);
            }
            sleepArray = record.getSleepArray().substring(i);
        }
        return result;
    }

    /**
     * True when the block's last sample is at most 600 seconds before now. The last sample lies at
     * start + (length-2)*150, so a 24-character block (12 samples) puts it 3300 seconds after the
     * start.
     */
    private boolean checkLastSleepRawDataIsNow(A5SleepRecord record){
        boolean result;
        long SleepEndUTC = Long.parseLong(record.getSleepUTC());
        if(record.getSleepArray().length()>2){
            SleepEndUTC = SleepEndUTC + ((record.getSleepArray().length()-2)*150);
        }
        long nowUTC = Calendar.getInstance().getTimeInMillis() / 1000;
        if(nowUTC - SleepEndUTC <= 600){
            Log.d("NewCalneZaRecord","Success checkLastSleepRecordIsNow lastSleepUTC:"+SleepEndUTC+" Array:"+record.getSleepArray()+" NowUTC:"+nowUTC);
            result = true;
        }else{
            Log.d("NewCalneZaRecord","Fail checkLastSleepRecordIsNow lastSleepUTC:"+SleepEndUTC+" Array:"+record.getSleepArray()+" NowUTC:"+nowUTC);
            result = false;
        }
        return result;
    }

    /**
     * Groups raw blocks into nights and analyzes them. Nothing happens unless the newest block is
     * within ten minutes of now (return 3). A night opens at the first sample at or after 18:00,
     * and later blocks are trimmed at 12:00 and merged in. The night is analyzed when it passes
     * noon, when the newest data is current, or when the next block belongs to another night. A
     * night that passed noon or was followed by another is closed: its block ids get flag "2" and
     * the result is saved. Returns 1 if any analysis produced results, otherwise 2.
     */
    private int analyzeA5SleepRecord() {
        boolean overWakeup_flag = false;
        boolean nextSleepDataDontMerage_flag = false;
        long headSleepUTC = 0;
        // Collects ids as ",id1,id2", including blocks scanned before a night opened, so those
        // blocks are flagged together with the night when it closes.
        String strSleepId = "";
        int analyzeResultCount = 0;
        boolean noAnalyzeRecordFlag = false;
        boolean noUploadToSocialFitnessFlag = false;
        // 3 is returned when the latest raw data is not recent
        int AnalyzeResult = 3;
        String tempSleepArray = "";
        ArrayList<LSSleepAnalyzeResult> sleepResults = null;
        boolean isLastRawDataNow = false;
        Log.d("NewCalneZaRecord", "analyzeA5SleepRecord");

        int userId = userinfo.getUserId();
        A5SleepRecord[] a5SleepRecord = dbHelper.getA5SleepRecordTemp(userId, 1);
        // Get not analyze
        Log.d("NewCalneZaRecord", "Not Analyzed sleep length=" + a5SleepRecord.length);
        // Checked after the query and set before any analysis; analyzeSleepThread also checks it
        // on the main thread.
        if (inAnalyzeFlag)
            return 2;

        inAnalyzeFlag = true;
        GregorianCalendar nowgc = new GregorianCalendar();
        // Raw offset in whole hours: a +08:00 zone gives 8, which is passed to the analyzer as
        // 28800 seconds.
        int mGMTOffset = (nowgc.getTimeZone().getRawOffset()) / 3600000;
        Log.d("NewCalneZaRecord", "mGMTOffset=" + mGMTOffset);

        TimeZone timezone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat S = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
        S.setTimeZone(timezone);

        // Only the newest block is tested, so a stale newest block skips the whole loop and
        // returns 3.
        if (checkLastSleepRawDataIsNow(a5SleepRecord[a5SleepRecord.length - 1])) {
            for (int i = 0; i < a5SleepRecord.length; i++) {
                A5SleepRecord mA5SleepRecord = a5SleepRecord[i];
                Log.d("NewCalneZaRecord", "SleepId=" + mA5SleepRecord.getSleepId() + " ServerId=" + mA5SleepRecord.getServerId() + " UTC=" + mA5SleepRecord.getSleepUTC()
                        + "(" + S.format(new Date(Long.parseLong(mA5SleepRecord.getSleepUTC()) * 1000)) + ") "
                        + "Array=" + mA5SleepRecord.getSleepArray());

                A5SleepRecord tempSleepRecord = new A5SleepRecord();
                //Search Start sleep time and merge sleepRecord
                if(!noAnalyzeRecordFlag){
                    // 18 is the hour from which a night may start.
                    tempSleepRecord = searchSleepStartTime(18,mA5SleepRecord);
                    strSleepId = strSleepId+","+mA5SleepRecord.getSleepId();
                    if(tempSleepRecord.getSleepUTC() != null) {
                        Log.d("NewCalneZaRecord", "Search StartSleepTime Success strSleepId=" + strSleepId);
                        noAnalyzeRecordFlag = true;
                        nextSleepDataDontMerage_flag = false;
                        // headSleepUTC is the time of the night's first sample, and every later
                        // merge measures from it.
                        headSleepUTC = Long.parseLong(tempSleepRecord.getSleepUTC());
                        tempSleepArray = tempSleepRecord.getSleepArray();
                    }else{
                        Log.d("NewCalneZaRecord", "Search StartSleepTime fail strSleepId=" + strSleepId);
                    }
                }
                if (noAnalyzeRecordFlag) {
                    // Use last data to merge record  : first or middle data
                    if (tempSleepRecord.getSleepUTC() == null) {
                        // Runs only for blocks after the one that opened the night; that block's
                        // samples are already in tempSleepArray. The noon check sees the night
                        // including this block, before trimming.
                        overWakeup_flag = overWakeUpTime(12, String.valueOf(headSleepUTC), tempSleepArray + mA5SleepRecord.getSleepArray());
                        isLastRawDataNow = checkLastSleepRawDataIsNow(mA5SleepRecord);
                        // The block is trimmed at 12:00 when it crosses noon; an empty result
                        // leaves it untouched.
                        String newsleepArray = deleteOverWakeUpTimeSleepRawData(12,mA5SleepRecord.getSleepUTC(),mA5SleepRecord.getSleepArray());
                        if(!mA5SleepRecord.getSleepArray().equals(newsleepArray)) {
                            if(!newsleepArray.equals("")){
                                mA5SleepRecord.setSleepArray(newsleepArray);
                            }
                        }
                        //Merge sleep raw data
                        tempSleepArray = mergeSleepRawData(String.valueOf(headSleepUTC), tempSleepArray, mA5SleepRecord);
                        strSleepId = strSleepId + "," + mA5SleepRecord.getSleepId();
                        Log.d("NewCalneZaRecord", "Merge sleep raw data strSleepId=" + strSleepId);
                        // The last block has no successor, so the flag keeps its previous value
                        // there.
                        if ((i < a5SleepRecord.length - 1))
                            nextSleepDataDontMerage_flag = checkNextSleepDataDontMerage(mA5SleepRecord,
                                    a5SleepRecord[i + 1]);

                        if (nextSleepDataDontMerage_flag) {
                            // When the next block belongs to another night, this night is padded
                            // to noon before it is analyzed.
                            tempSleepArray = mergeFFtoFull(String.valueOf(headSleepUTC), tempSleepArray);
                        }
                    }

                    // Any of the three conditions runs the analyzer on the night built so far.
                    if (overWakeup_flag || isLastRawDataNow || nextSleepDataDontMerage_flag) {
                        LSSleepAnalyzeVersion version = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V1;
                        LSSleepAnalyzeConfig config = null;
                        // Firmware containing T0 uses analyzer version 3 with a config whose
                        // heart-rate reference follows SlpAnalyzeReferenceHrEn (default on), with
                        // setEnableMulti and setEnableNap false. Other bands use version 1 without
                        // a config.
                        if ((device_out != null) && (device_out.getFirmwareVersion() != null) && (device_out.getFirmwareVersion().contains("T0"))) {
                            version = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3;
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this);
                            boolean enableHr = preferences.getBoolean("SlpAnalyzeReferenceHrEn", true);
                            config = new LSSleepAnalyzeConfig();
                            config.setEnableHR(enableHr);
                            config.setEnableMulti(false);
                            config.setEnableNap(false);
                        }
                        Log.d("NewCalneZaRecord", "headSleepUTC="+headSleepUTC+"("+S.format(new Date(headSleepUTC * 1000)) + ")" + " sleepArray=" + tempSleepArray);

                        ArrayList<LSSleepAnalyzeResult> analyzeResults;
                        if (config == null) {
                            // Samples are 300 seconds apart, and the offset is given in seconds.
                            analyzeResults = LSSleepAnalyze.dataAnalysis(tempSleepArray, headSleepUTC, 300, mGMTOffset * 3600, version);
                        } else {
                            analyzeResults = LSSleepAnalyze.dataAnalysis(tempSleepArray, headSleepUTC, 300, mGMTOffset * 3600, config, version);
                        }

                        if (analyzeResults.size() > 0) {
                            for (LSSleepAnalyzeResult result : analyzeResults) {
                                Log.d("NewCalneZaRecord", "SleepAnalyze Analyze Success  SleepTime:" + result.sleepTimeUTC+"("+S.format(new Date(result.sleepTimeUTC * 1000))+") GetupTime:" + result.getupTimeUTC+"("+S.format(new Date(result.getupTimeUTC * 1000))+")");
                            }
                            // analyzeResultCount counts analyzed nights, not result entries.
                            // sleepResults keeps only the latest successful list until it is
                            // saved.
                            analyzeResultCount++;
                            noUploadToSocialFitnessFlag = true;
                            sleepResults = analyzeResults;
                        }else{
                            Log.d("NewCalneZaRecord", "SleepAnalyze Analyze Fail");
                            // A failed analysis after noon sends the raw data and its start UTC to
                            // the app log service.
                            if (overWakeup_flag) {
                                String message = "raw Data：" + tempSleepArray + ",UTC：" + headSleepUTC ;
                                commonfun.callAddAppLogService(NewCalneZaRecord.this,message);
                            }
                        }
                    }

                    // Closing the night: its ids get flag "2", a pending result is saved, and the
                    // night state is reset so the next block can open a new night.
                    if(overWakeup_flag || nextSleepDataDontMerage_flag) {
                        dbHelper.updateOrDeleteA5SleepRecordTemp(strSleepId,"2");   //UploadFlag = 2
                        Log.d("NewCalneZaRecord","UploadFlag = 2 sleepId="+strSleepId);
                        if(noUploadToSocialFitnessFlag){
                            if (sleepResults != null && sleepResults.size() > 0) {
                                saveAnalyzeResultSleepRecord(sleepResults);
                                for (LSSleepAnalyzeResult result : sleepResults) {
                                    Log.d("NewCalneZaRecord", "Save SleepRecord  SleepTime:" + result.sleepTimeUTC+"("+S.format(new Date(result.sleepTimeUTC * 1000))+") GetupTime:" + result.getupTimeUTC+ "("+S.format(new Date(result.getupTimeUTC * 1000))+")");
                                }
                            }
                            noUploadToSocialFitnessFlag = false;
                        }
                        //Reset value
                        noAnalyzeRecordFlag = false;
                        tempSleepArray = "";
                        strSleepId = "";
                        headSleepUTC = 0;
                        overWakeup_flag = false;
                        isLastRawDataNow = false;
                    }
                }
            }
            // A result still pending after the loop, from a night kept open by current data, is
            // saved with the ids collected since the last close.
            if (noUploadToSocialFitnessFlag) {

                dbHelper.updateOrDeleteA5SleepRecordTemp(strSleepId,"2");   //UploadFlag = 2
                Log.d("NewCalneZaRecord","UploadFlag = 2 sleepId="+strSleepId);
                if (sleepResults != null && sleepResults.size() > 0) {
                    saveAnalyzeResultSleepRecord(sleepResults);
                    for (LSSleepAnalyzeResult result : sleepResults) {
                        Log.d("NewCalneZaRecord", "Save SleepRecord  SleepTime:" + result.sleepTimeUTC + "("+S.format(new Date(result.sleepTimeUTC * 1000))+")"+" GetupTime:" + result.getupTimeUTC+"("+S.format(new Date(result.getupTimeUTC * 1000))+")");
                    }
                }
            }

            // 1 when any night produced results, else 2, which mAnalyzeHandler only logs.
            AnalyzeResult = analyzeResultCount > 0 ? 1 : 2;
            Log.d("NewCalneZaRecord", "SleepAnalyze AnalyzeResultCount=" + analyzeResultCount +" strSleepId="+strSleepId);
        }
        return AnalyzeResult;
    }

    /**
     * Turns each analyzer result into one stored night: a JSON list of sleepTime and sleepLevel
     * points plus minute totals for light, deep and awake. The list opens with the sleep start at
     * level "5". Deep phases add one level "0" point at their end. Light and awake phases add a
     * point every 5 minutes after their start, at levels "3" and "5". Phases with any other status
     * are counted as deep.
     */
    private void saveAnalyzeResultSleepRecord(ArrayList<LSSleepAnalyzeResult> sleepResults) {
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat S = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
        S.setTimeZone(timezone);
        for (LSSleepAnalyzeResult result : sleepResults) {
            String strSleepTimeDate = S.format(new Date(result.sleepTimeUTC * 1000));
            String strGetupTimeDate = S.format(new Date(result.getupTimeUTC * 1000));
            Log.d("NewCalneZaRecord", "awakeCount:" + result.awakeCount);
            Log.d("NewCalneZaRecord", "awakeSleepTime:" + result.awakeSleepTime);
            Log.d("NewCalneZaRecord", "deepSleepTime:" + result.deepSleepTime);
            Log.d("NewCalneZaRecord", "getupTimeUTC:" + result.getupTimeUTC+"("+S.format(new Date(result.getupTimeUTC * 1000))+")");
            Log.d("NewCalneZaRecord", "lightSleepTime:" + result.lightSleepTime);
            Log.d("NewCalneZaRecord", "sleepTimeUTC:" + result.sleepTimeUTC+"("+S.format(new Date(result.sleepTimeUTC * 1000))+")");

            JSONArray sleepdatajson = new JSONArray();
            JSONObject sleeptimejson = new JSONObject();
            try {
                sleeptimejson.put("sleepTime",strSleepTimeDate);
                sleeptimejson.put("sleepLevel","5");
                sleepdatajson.put(sleeptimejson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            long L = 0, D = 0, A = 0;
            for (LSSleepStatusData status : result.sleepStatus) {
                Log.d("NewCalneZaRecord", "\n\nduration:" + status.duration);
                Log.d("NewCalneZaRecord", "startTime:" + status.startTime+"("+S.format(new Date(status.startTime * 1000))+")");
                Log.d("NewCalneZaRecord", "endTime:" + status.endTime+"("+S.format(new Date(status.endTime * 1000))+")");
                Log.d("NewCalneZaRecord", "status:" + status.status);
                // Status is matched by enum position, so the order of the status enum decides the
                // mapping.
                if (status.status.ordinal() == 3){   //deep
                    D = D + status.duration;
                    JSONObject dquan = new JSONObject();
                    try {
                        dquan.put("sleepTime",S.format(new Date(status.endTime * 1000)));
                        dquan.put("sleepLevel","0");
                        sleepdatajson.put(dquan);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (status.status.ordinal() == 2){   //light
                    L = L + status.duration;
                    // A light phase from 23:00 lasting 12 minutes adds points at 23:05 and 23:10,
                    // and a phase shorter than 5 minutes adds none.
                    for (int i = 5; i <= status.duration; i = i + 5){
                        JSONObject lquan = new JSONObject();
                        try {
                            lquan.put("sleepTime",S.format(new Date( (status.startTime + i*60) * 1000)));
                            lquan.put("sleepLevel","3");
                            sleepdatajson.put(lquan);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (status.status.ordinal() == 1){   //awake
                    A = A + status.duration;
                    for (int i = 5; i <= status.duration; i = i + 5){
                        JSONObject wquan = new JSONObject();
                        try {
                            wquan.put("sleepTime",S.format(new Date( (status.startTime + i*60) * 1000)));
                            wquan.put("sleepLevel","5");
                            sleepdatajson.put(wquan);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    //Not Data
                    D = D + status.duration;
                    JSONObject dquan = new JSONObject();
                    try {
                        dquan.put("sleepTime",S.format(new Date(status.endTime * 1000)));
                        dquan.put("sleepLevel","0");
                        sleepdatajson.put(dquan);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d("NewCalneZaRecord", strSleepTimeDate + " " + strGetupTimeDate + " L:" + L + " D:" + D + " A:" + A +" "+ sleepdatajson.toString());

            // The light total goes in the sleep-minutes position of saveSleepRecordToDB, with deep
            // and awake after it; durations are minutes, as the 60-second step above shows.
            saveSleepRecordToDB(strSleepTimeDate, strGetupTimeDate, L, D, A, sleepdatajson.toString());
        }
    }

    /**
     * Removes the current band locally before another is bound. A known band with
     * background-service firmware has its service stopped, and any known band runs the two
     * create*TableV17 helpers. With no known band, the row, label and adapter are cleared
     * directly. clearDevice and noHeartRateView then finish the reset; the server is not told.
     */
    public void deleteBleConnect(){
        if(device_out != null && device_out.getFirmwareVersion() != null){
            if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().contains("T0")) {

                stopBleDataReceiveService();
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.createCallReminderTableV17(db);
            dbHelper.createAlarmClockTableV17(db);
        }else{
            wristbandDbHelper.deleteUserWristbandDevice();
            Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
            device_out = null;
            mLeDeviceListAdapter.clear();
        }
        clearDevice();
        noHeartRateView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops the sync watchdog and the pairing counter while the screen is hidden, and closes
        // any processing dialog.
        Log.d("NewCalneZaRecord", "onStop");
        super.onStop();
        countHandler.removeCallbacks(countRunnable);
        pairCountHandler.removeCallbacks(pairCountRunnable);
        if (progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: wake lock, then the sync counter, watchdog and pairing counter, then any
        // pairing in progress, then the band's receive path, the A2 state receiver and finally the
        // service receivers. Background-service firmware keeps its service running while the band
        // is connected and stops it otherwise. Other A5 bands stop the classic manager, and all
        // remaining bands stop the A2 manager.
        Log.d("NewCalneZaRecord", "onDestroy");
        super.onDestroy();
        releaseWakeLock();
        bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
        countHandler.removeCallbacks(countRunnable);
        pairCountHandler.removeCallbacks(pairCountRunnable);
        Log.d("NewCalneZaRecord", "onDestroy() bt_on = false;");
        bt_on = false;

        if (this.LeSupport) {
            if (mLsBleManager != null || mLsBleManagerA2 != null) {
                if (isPairingProcess)
                    mLsBleManagerA2.cancelPairingProcess();
                if ((device_out != null) && (device_out.getFirmwareVersion() != null)) {
                    if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().contains("T0")) {
                        mLsBleManager = LsBleManager.getInstance();
                        if (mLsBleManager != null) {
                            if (!mLsBleManager.hasInitialized()) {
                                mLsBleManager.initialize(this.getApplicationContext());
                                Log.d("NewCalneZaRecord", "mLsBleManager initialize");
                            }
                            LsDeviceInfo deviceInfo = device_out;
                            DeviceConnectState status = mLsBleManager.checkDeviceConnectState(deviceInfo.getMacAddress());
                            Log.d("NewCalneZaRecord", "DeviceConnectState =" + status);
                            if (!status.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                                stopBleDataReceiveService();
                            }
                        }
                    } else {
                        if (device_out.getHardwareVersion().equals("A5")){
                            if (mLsBleManager != null){
                                mLsBleManager.stopSearch();
                                mLsBleManager.deleteMeasureDevice(device_out.getMacAddress());
                                mLsBleManager.stopDataReceiveService();
                            }
                        }
                        else {
                            if (mLsBleManagerA2 != null){
                                mLsBleManagerA2.stopSearch();
                                mLsBleManagerA2.deleteMeasureDevice(device_out.getMacAddress());
                                mLsBleManagerA2.stopDataReceiveService();
                            }
                        }
                    }
                }

                if (mLsBleManagerA2 != null) {
                    try {
                        // An IllegalArgumentException here is caught so that the service receivers
                        // below are still unregistered.
                        mLsBleManagerA2.unregisterBleStateChangeReceiver();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i("NewCalneZaRecord", "Stop Scan BT (onDestroy)");
        }
        unregisterReceivers();
    }
    public void onResume() {
        // Closes any BLE dialog left from before and redraws the current page with data that may
        // have arrived meanwhile.
        Log.d("NewCalneZaRecord", "onResume");
        super.onResume();
        if(BTprogressDialog != null && BTprogressDialog.isShowing()){
            BTprogressDialog.cancel();
        }
        setView();
    }
    public void onPause() {
        // Leaving the screen ends any manual link; when bt_on is set, cancelBTLink may also upload
        // what was collected.
        Log.d("NewCalneZaRecord", "onPause");
        super.onPause();
        cancelBTLink();
        if(BTprogressDialog != null && BTprogressDialog.isShowing()){
            BTprogressDialog.cancel();
        }
    }
    private void releaseWakeLock() {
        // The field is cleared only when a held lock is released; btLink releases an older lock
        // before it creates a new one.
        if ((this.wakeLock != null) && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        // These locals shadow the fields of the same name, so the QR branch leaves the values kept
        // for requestPermission unchanged.
        String mMacAddress, mFirmwareVersion;
        Log.i("NewCalneZaRecord", "get requestCode = " + paramInt1);
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        if (paramInt2 == RESULT_OK) {
            // QR code scan result
            if(paramInt1 == 1) {
                // The scanner returns its text in the MacAddress extra.
                String qr_code_data = paramIntent.getExtras().getString("MacAddress");
                Log.d("NewCalneZaRecord", "qr code data = " + qr_code_data);
                if(commonfun.haveInternet(this,false)) {
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.cancel();
                    }
                    if( qr_code_data!=null && qr_code_data.length()>0 ) {
                        if( qr_code_data.contains(",") && (qr_code_data.split(",").length ==2) ){ // "<mac address>,<firmware version>"
                            mMacAddress = qr_code_data.split(",")[0];
                            mFirmwareVersion = qr_code_data.split(",")[1];
                            // An empty firmware part defaults to A882.
                            if( mFirmwareVersion.equals("") )
                                mFirmwareVersion = "A882";
                            // Only a 12-digit hex MAC is sent on; otherwise nothing happens and no
                            // toast is shown.
                            if (mMacAddress.length() == 12 && CommonFunction.isHexNumber(mMacAddress)) {
                                progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "", getResources().getString(R.string.processing), true, false);
                                Intent intent = new Intent(NewCalneZaRecord.this, AddHRMSmartWristbandService.class);
                                intent.putExtra("MacAddress", mMacAddress);
                                intent.putExtra("FirmwareVersion", mFirmwareVersion);
                                // Type is empty for GSH420R firmware and "A5" otherwise, and it
                                // becomes the hardware version in the reply receiver.
                                intent.putExtra("Type", (mFirmwareVersion.toUpperCase().contains("GSH420R") ? "": "A5"));
                                intent.putExtra("CreateDate", DateUtil.isToday("yyyy-MM-dd'T'HH:mm:ss"));
                                startService(intent);
                            }
                        } else if( qr_code_data.replace(" ","").length() == 16 ) {
                            String deviceSN = qr_code_data.replace(" ","");
                            progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "", getResources().getString(R.string.processing), true, false);
                            Intent intent = new Intent(NewCalneZaRecord.this, AddUserKeyByUserService.class );
                            intent.putExtra("DeviceId", "");
                            intent.putExtra("DeviceSN", deviceSN);
                            intent.putExtra("UserKey", "0");
                            intent.putExtra("PasswordForApp", "0");
                            intent.putExtra("LastUpdated", DateUtil.isToday("yyyy-MM-dd'T'HH:mm:ss"));
                            startService(intent);
                        } else
                            Toast.makeText(NewCalneZaRecord.this, "QR Code Error!", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(NewCalneZaRecord.this, "QR Code Error!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NewCalneZaRecord.this, R.string.network_not_stable, Toast.LENGTH_LONG).show();
                }
            }
            // Bluetooth enable result
            if(paramInt1 == 0){
                Log.d("NewCalneZaRecord","REQUEST_ENABLE_BT result OK");
                // After Bluetooth is enabled, background-service firmware reinitializes the
                // manager and reconnects through the permission step.
                if (this.device_out != null && this.device_out.getFirmwareVersion()!=null &&
                        ( this.device_out.getFirmwareVersion().equals("A883") || this.device_out.getFirmwareVersion().equals("A856") || this.device_out.getFirmwareVersion().contains("T0") )
                ) {
                    mLsBleManager = LsBleManager.getInstance();
                    if (mLsBleManager != null) {
                        Log.d("NewCalneZaRecord", "status = " + mLsBleManager.getLsBleManagerStatus());
                        stopBleDataReceiveService();
                        mLsBleManager.initialize(this);
                        requestPermission(this.device_out.getMacAddress(), this.device_out.getFirmwareVersion(), this.device_out.getHardwareVersion());
                    }
                }
            }
        }
        else if(paramInt2 == RESULT_CANCELED){
            // Notification listener settings result
            if(paramInt1 == 3) {
                // Whatever the settings screen returned, the stored reminder setting follows the
                // current notification access and is handed to setMessageReminder.
                if (commonfun.NotificationListenerIsOpen(NewCalneZaRecord.this))
                    dbHelper.updateMessageReminderSetting(1);
                else
                    dbHelper.updateMessageReminderSetting(0);
                CommonFunction.setMessageReminder(NewCalneZaRecord.this, mLsBleManager);
            }
        }
    }

    /**
     * Restarts this activity, which rebuilds the pages and the band state from scratch.
     */
    public void Back() {
        Intent intent = new Intent();
        intent.setClass(NewCalneZaRecord.this, NewCalneZaRecord.class);
        startActivity(intent);
        finish();
    }// end Back()

    public void Back(String msg) {
        // Shows the message only for a band outside A883 and A856, and replaces any dialog still
        // open; with no band nothing is shown.
        if (this.device_out != null && this.device_out.getFirmwareVersion()!=null && !this.device_out.getFirmwareVersion().equals("A883")
                &&  !this.device_out.getFirmwareVersion().equals("A856")
        ){
            if(alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = getAlertMessageDialog(msg);
            alertDialog.show();
        }
    }// end Back()

    /**
     * The OK button has no listener, so it only closes the dialog.
     */
    private AlertDialog getAlertMessageDialog(String msg) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        //inflate view
        final View dialog_view = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = dialog_view.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        dialog_builder.setView(dialog_view);
        dialog_builder.setPositiveButton(R.string.submit, null);
        return dialog_builder.create();
    }

    public void onBackPressed() {
        // Back returns to the main page class named in ClassNameInfo and closes this screen.
        Intent intent = new Intent();
        intent.setClass(this, ClassNameInfo.MyMainPageClass);
        startActivity(intent);
        finish();
    }

    public void onPageScrollStateChanged(int state) {
        Log.i("NewCalneZaRecord", "onPageScrollStateChanged, point =" + state);
    }

    public void onPageSelected(int position) {
        Log.i("NewCalneZaRecord", "onPageSelected, point =" + position);
        // Only a change of page redraws. The sleep page also starts the analysis when raw blocks
        // with flag 1 exist. new_point is updated after the redraw.
        if (this.new_point != position) {
            if (position == 0) {
                setSportView(userinfo.getUserId());
                mViewPager.setCurrentItem(0);
            } else if (position == 1) {
                setSleepView(userinfo.getUserId());
                mViewPager.setCurrentItem(1);
                if (dbHelper.getA5SleepRecordTemp(userinfo.getUserId(), 1).length > 0) {
                    analyzeSleepThread();
                }
            } else if (position == 2) {
                setHeartRateView(userinfo.getUserId());
                mViewPager.setCurrentItem(2);
            }
        }
        this.new_point = position;
    }

    /**
     * setCurrentItem fires onPageSelected, which redraws a second time only if the position
     * changed.
     */
    public void onClickSport(View view) {
        setSportView(userinfo.getUserId());
        mViewPager.setCurrentItem(0);
    }

    public void onClickSleep(View view) {
        setSleepView(userinfo.getUserId());
        mViewPager.setCurrentItem(1);
    }

    public void onClickHeartRate(View view) {
        setHeartRateView(userinfo.getUserId());
        mViewPager.setCurrentItem(2);
    }

    /**
     * bt_or_share false routes the permission result to goShare instead of the Bluetooth path.
     */
    public void goToShare(View view) {
        bt_or_share = false;
        typeMode = 2;
        startRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    private void goShare() {
        // capture the current screen
        View rootView = getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a new bitmap before it is disabled, because disabling
        // the cache frees the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        // Falls back to internal storage when the external save returns null.
        File file = CommonFunction.saveBmpToExternal(bitmap, "Record.png");
        if (file == null) {
            file = CommonFunction.saveBmpToInternal(this, bitmap, "Record.png");
        }
        Uri uri;
        // From API 23 the file is shared through the FileProvider authority instead of a file URI.
        if (Build.VERSION.SDK_INT < 23)
            uri = Uri.fromFile(file);
        else
            uri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", file);
        String shareText;
        // The share text names the page being shared; it is empty for any other new_point.
        if (new_point == 0)
            shareText = getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_steps_from) + "\n\n";
        else if (new_point == 1)
            shareText = getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_sleep_from) + "\n\n";
        else if (new_point == 2)
            shareText = getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_heart_rate_from) + "\n\n";
        else
            shareText = "";
        CommonFunction.shareCheckResult(this, shareText, "", uri);
    }

    public void goToChartActivity(View view) {
        // The chart follows the current page, and this screen is closed after the chart opens.
        Intent intent = new Intent();
        if (new_point == 0) {
            intent.setClass(this, Smart_band_sport_chart.class);
        } else if (new_point == 1) {
            intent.setClass(this, Smart_band_sleep_chart.class);
        } else if (new_point == 2) {
            intent.setClass(this, Smart_band_heart_rate_chart.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Also serves as the unbind step for A5 and T0 bands. It shows the band's QR code, and Save
     * stores that image in DCIM and then deletes the band on the server; the reply in
     * onDeleteHRMSmartWristbandService clears it locally. Bands in the A883, A856, A853 and T0
     * groups encode "MAC,firmware", which onActivityResult parses back; all others encode the MAC
     * alone.
     */
    private void showQrDialog() {
        if (this.device_out != null && this.device_out.getFirmwareVersion()!=null) {
            try {
                Bitmap bitmap;
                if (!this.device_out.getFirmwareVersion().equals("A883") && !this.device_out.getFirmwareVersion().equals("A856")
                        && !this.device_out.getFirmwareVersion().equals("A853") && !this.device_out.getFirmwareVersion().contains("T0"))
                    bitmap = encodeAsBitmap(this.device_out.getMacAddress());
                else
                    bitmap = encodeAsBitmap(this.device_out.getMacAddress() + "," + this.device_out.getFirmwareVersion());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View dialog_view = LayoutInflater.from(this).inflate(R.layout.image_text_dialog, null);
                ImageView imageView_qr = dialog_view.findViewById(R.id.imageView_qr);
                imageView_qr.setImageBitmap(bitmap);
                TextView tvMessage = dialog_view.findViewById(R.id.tvMessage);
                // The text under the code always names a firmware, A882 when none is stored.
                if (!this.device_out.getFirmwareVersion().equals(""))
                    tvMessage.setText(this.device_out.getMacAddress() + "," + this.device_out.getFirmwareVersion());
                else
                    tvMessage.setText(this.device_out.getMacAddress() + ",A882");
                builder.setView(dialog_view);
                builder.setIcon(R.drawable.bt_icon);
                builder.setMessage(R.string.save_bt_devices_mac_address);
                builder.setTitle(R.string.delete_bt_devices);
                builder.setPositiveButton(R.string.strSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // save the QR code dialog as an image
                        dialog_view.setDrawingCacheEnabled(true);
                        Bitmap qrBitmap = Bitmap.createBitmap(dialog_view.getDrawingCache());
                        dialog_view.setDrawingCacheEnabled(false);
                        String fileName;
                        // The file name prefix depends only on whether the firmware contains T0.
                        if (device_out.getFirmwareVersion().contains("T0"))
                            fileName = "LS405-M2_" + device_out.getMacAddress() + ".png";
                        else
                            fileName = "LS405-B6_" + device_out.getMacAddress() + ".png";
                        CommonFunction.saveBmpToDefaultDCIM(qrBitmap, fileName);
                        if (commonfun.haveInternet(NewCalneZaRecord.this, false)) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "", getResources().getString(R.string.processing), true, false);
                            String lastUpdated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
                            Intent intent = new Intent();
                            intent.setClass(NewCalneZaRecord.this, DeleteHRMSmartWristbandService.class);
                            // The MAC comes from the adapter's first entry, not from device_out.
                            intent.putExtra("MacAddress", mLeDeviceListAdapter.getDevice(0).getMacAddress());
                            intent.putExtra("LastUpdated", lastUpdated);
                            startService(intent);
                        } else {
                            Toast.makeText(NewCalneZaRecord.this, getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.strCancel, null);
                builder.show();
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders a 500 by 500 QR code with dark modules black and the rest white. An unsupported
     * input returns null.
     */
    private Bitmap encodeAsBitmap(String contents) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException e) {
            // unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The row stride 500 matches the size requested from the encoder.
        bitmap.setPixels(pixels, 0, 500, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Sport settings open only while the band reports CONNECTED_SUCCESS.
     */
    public void goToSportSet(View view) {
        if (mLsBleManager != null && device_out != null) {
            if (mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                Intent intent = new Intent();
                intent.setClass(this, SportSet.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.need_connect_pedo_first, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.need_connect_pedo_first, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProcessingDialog() {
        // Background-service firmware only closes an open dialog, so its uploads run without a
        // blocking dialog. Other bands get a fresh non-cancellable processing dialog. With no
        // band, nothing changes.
        Log.d("NewCalneZaRecord", "showProcessingDialog");
        if (this.device_out != null && this.device_out.getFirmwareVersion()!=null) {
            if (this.device_out.getFirmwareVersion().equals("A883") || this.device_out.getFirmwareVersion().equals("A856") || this.device_out.getFirmwareVersion().contains("T0")
            ) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }else{
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
            }
        }
    }
    /**
     * The dialog can only be left through OK, which opens login with the user name and closes this
     * screen.
     */
    private void showPwdErrorDialog() {
        final Intent intent = new Intent();
        intent.putExtra("name", userinfo.getUserName());
        intent.setClass(this, login.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialog_view = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = dialog_view.findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.cert_error));
        builder.setView(dialog_view);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Flushes temporary data first and uploads afterwards. Temporary sleep rows are turned into
     * nights by parserSleepData and deleted, and temporary heart-rate and sport rows are copied
     * into the record tables and deleted. Online, raw sleep blocks with flag 0 are uploaded, or,
     * when there are none, blocks with flag 1 are deleted. Then heart-rate, sport and sleep
     * records follow, each only when its service is not already uploading.
     */
    private void uploadData() {
        Log.d("NewCalneZaRecord", "uploadData");
        SleepRecord [] uploadSlp ;
        HeartRateRecord [] uploadHr;
        SportRecord [] uploadSpt;

        List<Pedometer_Object> pedo_list = dbHelper.getNotUploadSleepRecordTempByUserId(userinfo.getUserId());
        if(pedo_list.size() > 0){
            // parserSleepData returns true whenever it completes, so the temporary sleep rows are
            // deleted after parsing.
            if(parserSleepData(pedo_list))
                dbHelper.deleteSleepRecordTemp(userinfo.getUserId());
        }
        if(dbHelper.getHeartRateRecordTempCountByUserId(userinfo.getUserId())>0){
            dbHelper.copyHeartRateTempToHeartRateRecord(userinfo.getUserId(), true);
            dbHelper.deleteHeartRateRecordTemp(userinfo.getUserId());
        }
        if(dbHelper.getSportRecordTempCountByUserId(userinfo.getUserId())>0){
            dbHelper.copySportRecordTempToSportRecordV2(userinfo.getUserId());
            dbHelper.deleteSportRecordTemp(userinfo.getUserId(), "");
        }
        if(commonfun.haveInternet(this, false)) {
            if(!AddOriginalSleepRecordsService.isUploading) {
                int uploadRawSlp = dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 0);
                Log.d("NewCalneZaRecord", "uploadRawSlp.length=" + uploadRawSlp);
                if (uploadRawSlp > 0)
                    addOriginalSleepRecords();
                else if (!DeleteOriginalSleepRecordsService.isUploading && dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 1) > 0) {
                    deleteOriginalSleepRecords();
                }
            }
            uploadHr = dbHelper.getNotUploadHeartRateRecordByUserId(userinfo.getUserId());
            Log.d("NewCalneZaRecord", "uploadHr.length=" + uploadHr.length);
            if (!HeartRateRecordUploadService.isUploading && uploadHr.length > 0) {
                uploadJsonHeartRateRecordService();
            }
            uploadSpt = dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId(), null, "Y");
            Log.d("NewCalneZaRecord", "uploadSpt.length=" + uploadSpt.length);
            if (!SportRecordJsonUploadService.isUploading && uploadSpt.length > 0){
                uploadJsonSportRecordService(uploadSpt);
            }
            uploadSlp = dbHelper.getNotUploadSleepRecordByUserId(userinfo.getUserId());
            Log.d("NewCalneZaRecord", "uploadSlp.length=" + uploadSlp.length);
            if (!SleepAnalyzeRecordUploadService.isUploading && uploadSlp.length > 0) {
                uploadJsonSleepRecordService();
            }
        }
    }

    /**
     * Turns pedometer sleep rows into nights. Rows are sorted by date. Status 1 opens a night,
     * status 2 continues one (opening it if none is open), and status 3 closes and saves it. Each
     * of these rows adds a JSON point and the minutes since the previous reference row. Rows with
     * other statuses add nothing but mark the state as open. A night still open at the end is
     * saved with its last point as end time.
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
        // Sorted oldest first so that intervals are measured forward in time.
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

            if (pedometer.getSleepStatus() == 3) {
                Log.i("NewCalneZaRecord", "Pedometer Measurement Data : Date - "
                        + pedometer.getDate() + " Sleep Status:"
                        + pedometer.getSleepStatus() + " Intensity Level:"
                        + pedometer.getIntensityLevel());
                long interval = 0;

                // Minutes since the last status 1 or 2 row; a status 3 row does not move that
                // reference.
                interval = dateDiffMinutes(time, pedometer.getDate());
                // Interval rule: up to 5 minutes go wholly to deep, light or awake by intensity
                // (below 3, 3 or 4, 5 and up). Longer gaps count as deep, except that the last 5
                // minutes go to light or awake for intensity 3 and up. Example: 20 minutes at
                // intensity 4 add 15 deep and 5 light.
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
                // largeTime was just set and the JSON text is at least "[]", so this branch is
                // taken only when no night is open; the start then comes from the first point in
                // the list.
                if (smallTime.length() == 0 || largeTime.length() == 0 || sleepDataArray.toString().length() == 0) {
                    if (smallTime.length() == 0) {
                        try {
                            smallTime = sleepDataArray.getJSONObject(0).getString("sleepTime");
                            saveSleepRecordToDB(smallTime, largeTime, lightSleep, deepSleep, awakeSleep, sleepDataArray.toString());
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
                // Status 1 resets the counters and the point list and starts a new night at this
                // row.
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
                // Set for every row that is not status 3, including statuses other than 1 and 2.
                b = true;
            }
        }
        // The caller's list is emptied.
        arrayList.clear();
        // A night left open at the end is saved with its last point as end time. If only other
        // statuses reopened the state after a save, smallTime is empty and saveSleepRecordToDB
        // stores nothing.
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
     * Ends a manual link. It always releases the wake lock, closes the BLE dialog and zeroes the
     * packet count; the rest runs only while bt_on is set, so a second call does nothing more. For
     * bands outside the background-service firmware, the managers in use stop, and the collected
     * data is uploaded behind a processing dialog. With no band, only the A2 search stops.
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
            bt_handler.removeCallbacks(bt_runnable);
            pairCountHandler.removeCallbacks(pairCountRunnable);
            if (LeSupport && (mLsBleManager != null|| mLsBleManagerA2!=null)) {
                if(isPairingProcess)
                    mLsBleManagerA2.cancelPairingProcess();
                if(device_out!=null && device_out.getFirmwareVersion()!=null) {
                    if (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856") && !device_out.getFirmwareVersion().contains("T0")) {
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
     * isA2CalneZa true makes the permission result call btLink instead of starting the background
     * service.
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
     * Toggle behind the manual link button; a second press while linked calls cancelBTLink.
     * Otherwise it takes a wake lock and, if no GPS step is needed and Bluetooth is on, starts one
     * of three flows. With no band it searches in pairing mode. An A5 band outside the
     * background-service firmware receives through the classic manager. A non-A5 band receives in
     * A2 mode under "0405A0" plus its broadcast ID. Bluetooth off asks the user to enable it with
     * request code 0.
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
                    if(wakeLock != null && wakeLock.isHeld())
                        wakeLock.release();
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // The wake-lock flags are passed as a raw number, and the lock times out by
                    // itself if cancelBTLink never releases it.
                    wakeLock = pm.newWakeLock(268435462, "AccelOn");
                    wakeLock.acquire(10*60*1000L /*10 minutes*/);

                }

            });
            if (BTprogressDialog != null && BTprogressDialog.isShowing())
                BTprogressDialog.cancel();

            if(!needGps()) {
                if(mLsBleManager.isSupportLowEnergy() && mLsBleManager.isOpenBluetooth()) {
                    Log.d("NewCalneZaRecord", "btLink() bt_on = true;");
                    Log.d("bella 5097", "btLink()");
                    bt_on = true;
                    discover_device = false;
                    bleStatusTv.setText("");

                    btnBtLink.setBackgroundResource(R.drawable.bt_button);
                    // An empty adapter means no band is bound, so this is a pairing search with
                    // three retries and a timeout at about 32 seconds, shown by the pairing
                    // counter.
                    if(mLeDeviceListAdapter.getCount()==0) {
                        Log.d("bella 5105", "btLink()");
                        showBTProgressDialog(getResources().getString(R.string.search)+"...\n"+getResources().getString(R.string.press_10_seconds), getResources().getString(R.string.strCancel));
                        mBroadcastType = BroadcastType.PAIR;
                        Log.i("NewCalneZaRecord", "only scan pair device");
                        bt_repeater = 0;
                        isPairingProcess =false;
                        mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
                        bt_handler.postDelayed(bt_runnable, 8000);
                        bt_handler.postDelayed(bt_runnable, 8000*2+1);
                        bt_handler.postDelayed(bt_runnable, 8000*3+2);
                        bt_handler.postDelayed(bt_runnable, 8000*4+3);
                        measurementDataWaitCount =0;
                        pairCountHandler.postDelayed(pairCountRunnable, 1000);
                        Log.i("NewCalneZaRecord", "Start Scan BT (initial)");
                    } else if(device_out!=null && device_out.getHardwareVersion()!=null) {
                        // An A5 band with background-service firmware starts nothing here beyond
                        // setting bt_on.
                        if( device_out.getHardwareVersion().equals("A5") ) {
                            if (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856") && !device_out.getFirmwareVersion().contains("T0")) {
                                Log.d("bella 5139", "btLink()");
                                showBTProgressDialog(getResources().getString(R.string.search)+"...\n", getResources().getString(R.string.strCancel));
                                LsDeviceInfo deviceInfo = new LsDeviceInfo();
                                deviceInfo.setProtocolType("A5");
                                // The A5 path is given the MAC in colon-separated form.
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
                                mLsBleManager.setMeasureDevice(mDevices);

                                String userHeight = dbHelper.getUserHeight(userinfo.getUserName());
                                String userWeight= dbHelper.getUserWeight(userinfo.getUserName());

                                com.calrovia.ble.bean.PedometerUserInfo userInfo = new com.calrovia.ble.bean.PedometerUserInfo();
                                // Height divided by 100 and a stride of half that, as in the
                                // pairing dialog.
                                userInfo.setHeight(Float.parseFloat(userHeight)/100);
                                userInfo.setStride(Float.parseFloat(userHeight)/100*0.5f);
                                userInfo.setWeight(Float.parseFloat(userWeight));
                                userInfo.setWeightUnit("Kg");
                                userInfo.setLengthUnit(com.calrovia.ble.bean.constant.LengthUnit.KILOMETER);
                                userInfo.setHourSystem(com.calrovia.ble.bean.constant.HourSystem.HOUR_24);
                                mLsBleManager.setPedometerUserInfo(userInfo);
                                Log.i("NewCalneZaRecord","setPedometerUserInfo before startDataReceiveService");
                                Log.d("NewCalneZaRecord", "startDataReceiveServiceNoScan result="+mLsBleManager.startDataReceiveService(mReceiveDataCallback));
                                // From here countRunnable watches the sync and ends it.
                                countHandler.postDelayed(countRunnable, 1000);
                            }
                        } else {
                            Log.d("bella 5247", "btLink()");
                            showBTProgressDialog(getResources().getString(R.string.search)+"...\n"+getResources().getString(R.string.click_pedometer_button), getResources().getString(R.string.strCancel));
                            mLsBleManager.stopSearch();
                            mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
                            mLsBleManager.stopDataReceiveService();
                            mBroadcastType = BroadcastType.NORMAL;
                            Log.i("NewCalneZaRecord", "only scan normal device");
                            // device_out itself is renamed and switched to protocol A2 before a
                            // copy is added as the measure device.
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
                    // After the user enables Bluetooth, onActivityResult with code 0 handles the
                    // background-service firmware only.
                    Intent intentOpenBluetooth = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
                    startActivityForResult(intentOpenBluetooth, 0);
                }
            }

        }
    }

	public void onCallBTLink(View v) {
        // Needs a bound band; the link itself starts after the permission step, through
        // requestPermissionNoArgs and then btLink.
        Log.d("NewCalneZaRecord", "onCallBTLink()");
        if (mLeDeviceListAdapter.getCount() == 0) {
            Toast.makeText(this, R.string.please_bind_device, Toast.LENGTH_SHORT).show();
        } else
            requestPermissionNoArgs();
    }
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onClickTitleBarButton(View v)
	{
	}

	/**
	 * Offers ways to replace the band: serial-number entry, A2 pairing, or one of four QR options
	 * that all open the camera scanner. The Unbind button removes the current band through
	 * unPairCalneZa.
	 */
	public void onCalldeleteBT(View v)
	{
		Log.d("NewCalneZaRecord", "onCalldeleteBT()");

		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.single_select_with_image_item, null);
		final AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(R.string.strSelect)
				.setView(view)
				.setNegativeButton(R.string.strCancel, null)
				.setPositiveButton(R.string.unbind, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						unPairCalneZa();
					}
				}).setCancelable(false).show();

		RelativeLayout useScad = (RelativeLayout) view.findViewById(R.id.RelativeLayout01);
		RelativeLayout useB = (RelativeLayout) view.findViewById(R.id.RelativeLayout02);
		RelativeLayout useA = (RelativeLayout) view.findViewById(R.id.RelativeLayout03);
		RelativeLayout useA2 = (RelativeLayout) view.findViewById(R.id.RelativeLayout05);
		RelativeLayout useA5 = (RelativeLayout) view.findViewById(R.id.RelativeLayout06);
		final EditText et_sn = (EditText) view.findViewById(R.id.et_sn);
		Button button_sendsn = (Button) view.findViewById(R.id.sendSN);
		button_sendsn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A serial number shorter than 16 characters is rejected and the bound band stays.
				// The dialog stays open so the user can correct it.
				if(et_sn.getText().toString().length()<16)	
					Toast.makeText(NewCalneZaRecord.this, R.string.please_input_correct_SN, Toast.LENGTH_LONG).show();
				else{
					// The current band is removed locally before the serial bind is sent; its
					// server entry is not touched here.
					if (mLeDeviceListAdapter.getCount() != 0) {
						deleteBleConnect();	
						wristbandDbHelper.deleteUserWristbandDevice();				
					}
					ad.dismiss();
					
					String LastUpdated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
					Intent A2_srv = new Intent();
					A2_srv.setClass(NewCalneZaRecord.this, AddUserKeyByUserService.class);				
					A2_srv.putExtra("DeviceId", "");
					A2_srv.putExtra("DeviceSN", et_sn.getText().toString());				
					A2_srv.putExtra("UserKey", "0");
					A2_srv.putExtra("PasswordForApp", "0");			
					A2_srv.putExtra("LastUpdated", LastUpdated);
					startService(A2_srv);
				}
								
			}		
		});	
		
		useScad.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A2 pairing: the current band is removed first, so btLink finds an empty adapter
				// and searches in pairing mode.
				ad.dismiss();
				if (mLeDeviceListAdapter.getCount() != 0) {
					deleteBleConnect();				
				}
				requestPermissionNoArgs();										
			}
		});

		useB.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();
				// typeMode 1 routes the camera permission result to the QR scanner.
				typeMode = 1;
				requestPermission_Camera();
			}
		});

		useA.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();
				typeMode = 1;
				requestPermission_Camera();
			}
		});
		
		useA2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();			
				typeMode = 1;
				requestPermission_Camera();
			}
		});
		
		useA5.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ad.dismiss();		
				typeMode = 1;
				requestPermission_Camera();
			}
		});

	}

	
	/**
	 * Caches a row's name view between getView calls.
	 */
	static class ViewHolder
	{		
		TextView deviceName;		
	}

	/**
	 * List of bound bands behind device_out; other code reads entry 0 as the current band for
	 * server calls.
	 */
	private class LeDeviceListAdapter extends BaseAdapter
	{
		private final ArrayList<LsDeviceInfo> mLeDevices;
		private final LayoutInflater mInflater;
		public LeDeviceListAdapter(Context context)
		{
			mLeDevices = new ArrayList<LsDeviceInfo>();
			mInflater = LayoutInflater.from(context);
			clear();
		}

		/**
		 * With isOpenBluetoothDevice true the band is appended as it is, which restores a known
		 * band. With false, its MAC is compared against every entry. A new band is then also
		 * written to the local table and registered with AddUserKeyByUserA2Service, using the
		 * byte-reversed password and mLastUpdated with T between date and time. A duplicate is
		 * left out.
		 */
		public void addDevice(LsDeviceInfo device , boolean isOpenBluetoothDevice)
		{
			boolean deviceFound = false;	
			
			int count=getCount();
			Log.i("NewCalneZaRecord", "ArrayList device count : " + count);
			if(isOpenBluetoothDevice==false)
			{
				if(count<1)
				{
					Log.i("NewCalneZaRecord", "Add Device Check False 1");
					deviceFound= false;
				}				
				else
				{
					for(int i=0;i<count;i++)
					{
						LsDeviceInfo device_record=getDevice(i);
						String mac_set = device.getMacAddress();
						String mac_get = device_record.getMacAddress();					    
						Log.i("NewCalneZaRecord", "Add Device Check Address : " + i +", " + mac_set +", " + mac_get);
						if(mac_set.equals(mac_get))					
						{
							Log.i("NewCalneZaRecord", "Add Device Check True");
							deviceFound= true;
						}
					}
					if(deviceFound==false)
					{
						Log.i("NewCalneZaRecord", "Add Device Check False 2");
						deviceFound= false;
					}
				}
			}					
			
			if(deviceFound==false)
			{
				mLeDevices.add(device);	
				Log.i("NewCalneZaRecord", "add device to Arraylist : " +device.getDeviceName() + ", " 
								+ device.getMacAddress() + ", "
								+ device.getBroadcastID()   
								);		
				if(isOpenBluetoothDevice==false)
				{
					Log.i("NewCalneZaRecord", "add new device to SQL");
					wristbandDbHelper.insertUserWristbandInfo(mLastUpdated, device);
					Intent A2_srv = new Intent();
					A2_srv.setClass(NewCalneZaRecord.this, AddUserKeyByUserA2Service.class);
					A2_srv.putExtra("DeviceId", device.getDeviceId());
					A2_srv.putExtra("DeviceSN", device.getDeviceSn());
					A2_srv.putExtra("UserKey", device.getBroadcastID());
					A2_srv.putExtra("PasswordForApp", passwordLittleEndian(device.getPassword()));
					A2_srv.putExtra("LastUpdated", mLastUpdated.replace(' ', 'T'));				
					startService(A2_srv);	
				}
			}
			else
			{
				Log.i("NewCalneZaRecord", "device already in device_list");
			}	
			
			// Entry 0 exists at this point, since the band was either added or matched.
			LsDeviceInfo device_record=getDevice(0);
			Log.i("NewCalneZaRecord","Debugxx0 :" + count +", " +device_record.getDeviceName() + ", " 
					+ device_record.getMacAddress() + ", "
					+ device_record.getBroadcastID() + ", " 
					+ device_record.getDeviceId() + ", "
					+ device_record.getDeviceSn() + ", "
					+ device_record.getFirmwareVersion() + ", " 
					+ device_record.getHardwareVersion() + ", "
					+ device_record.getManufactureName() + ", " 
					+ device_record.getModelNumber() + ", "
					+ device_record.getSoftwareVersion() + ", "
					+ device_record.getSystemId() + ", "
					+ device_record.getDeviceType() + ", "
					+ device_record.hashCode());					
			// only when a second device was actually added
			if(count==1 && getCount()>1)
			{
				// Index count is the slot the new band was appended to.
				device_record=getDevice(count);
				Log.i("NewCalneZaRecord","Debugxx1 :" + count +", " +device_record.getDeviceName() + ", " 
						+ device_record.getMacAddress() + ", "
						+ device_record.getBroadcastID() + ", " 
						+ device_record.getDeviceId() + ", "
						+ device_record.getDeviceSn() + ", "
						+ device_record.getFirmwareVersion() + ", " 
						+ device_record.getHardwareVersion() + ", "
						+ device_record.getManufactureName() + ", " 
						+ device_record.getModelNumber() + ", "
						+ device_record.getSoftwareVersion() + ", "
						+ device_record.getSystemId() + ", "
						+ device_record.getDeviceType() + ", "
						+ device_record.hashCode());	
			}
		}

		public LsDeviceInfo getDevice(int position)
		{
			return mLeDevices.get(position);
		}

		public void clear()
		{
			mLeDevices.clear();
		}

		@Override
		public int getCount()
		{
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i)
		{
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		/**
		 * Rows are recycled through ViewHolder; an empty device name shows a placeholder text.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			Log.i("NewCalneZaRecord", "Get View");
			ViewHolder viewHolder;
			if (view == null)
			{
				view = mInflater.inflate(R.layout.new_or_edit_sport_bt, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view.findViewById(R.id.BtTexV);				
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}

			LsDeviceInfo device = mLeDevices.get(i);
			final String deviceName = device.getDeviceName();
			String show_devicename;
			if (deviceName.length() != 0)
				show_devicename = deviceName;
			else
				show_devicename = "No Device Pared";
			
			viewHolder.deviceName.setText(show_devicename);					
			
			Log.i("NewCalneZaRecord","Debug :" + i +", " +device.getDeviceName() + ", " 
					+ device.getMacAddress() + ", "
					+ device.getBroadcastID() + ", " 
					+ device.getDeviceId() + ", "
					+ device.getDeviceSn() + ", "
					+ device.getFirmwareVersion() + ", " 
					+ device.getHardwareVersion() + ", "
					+ device.getManufactureName() + ", " 
					+ device.getModelNumber() + ", "
					+ device.getSoftwareVersion() + ", "
					+ device.getSystemId() + ", "
					+ device.getDeviceType() + ", "
					+ device.hashCode());			

			return view;
		}
	}

	
	private void unPairCalneZa() {

		if (device_out == null || device_out.getHardwareVersion() == null) {
			Toast.makeText(this, R.string.please_bind_device,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(device_out.getHardwareVersion().equals("A5")||device_out.getFirmwareVersion().contains("T0"))
		{
			showQrDialog();
		}
		else
		{		
			new AlertDialog.Builder(this)
				.setTitle(R.string.delete_bt_devices)
				.setIcon(R.drawable.bt_icon)
				.setMessage(R.string.if_delete_bt_devices)
				.setPositiveButton(R.string.submit, new
						DialogInterface.OnClickListener()				
				{
					public void onClick(DialogInterface dialog, int which)
					{						
						mLsBleManager.stopSearch();
						if (commonfun.haveInternet(NewCalneZaRecord.this, false))
						{
							String LastUpdated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
							Intent A2_srv = new Intent();
							A2_srv.setClass(NewCalneZaRecord.this, DeleteUserKeyByUserService.class);
							A2_srv.putExtra("DeviceId", mLeDeviceListAdapter.getDevice(0).getDeviceId() );
							A2_srv.putExtra("LastUpdated", LastUpdated);
							startService(A2_srv);
						} 
						else
							Toast.makeText(NewCalneZaRecord.this, getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.strCancel, new
						DialogInterface.OnClickListener()				
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i("NewCalneZaRecord", "Cancel Delete ");
						mLsBleManager.stopSearch();
					}
				}).setCancelable(false).show();			
		}
	}
	
	
	// Reverses the byte order of an 8-digit hex password
	public String passwordLittleEndian(String input_password) {
		StringBuilder reverse_password = new StringBuilder();
		Log.d("NewCalneZaRecord", "input password length=" + input_password.length());
		// Only an 8-character input is reversed, two characters at a time, so "AABBCCDD" becomes
		// "DDCCBBAA". Any other length returns an empty string.
		if (input_password.length() == 8) {
			for (int i = 6; i >= 0; i = i - 2) {
				reverse_password.append(input_password.substring(i, i + 2));
			}
		}
		Log.d("NewCalneZaRecord", "output password length=" + reverse_password.length());
		return reverse_password.toString();
	}

	
	/**
	 * A value that already contains a colon is returned unchanged. Otherwise characters are
	 * grouped in pairs, so "A1B2C3" becomes "A1:B2:C3", a trailing odd character is dropped, and
	 * an empty input gives "".
	 */
	public String macAddressInsertColon(String mac_org) {
		StringBuilder mac_colon = new StringBuilder();
		if (mac_org.contains(":")) {
			mac_colon = new StringBuilder(mac_org);
		} else {
			if (mac_org.length() > 0) {
				for (int i = 0; i <= mac_org.length() - 2; i = i + 2) {
					if (mac_colon.length() == 0) {
						mac_colon = new StringBuilder(mac_org.substring(i, i+ 2));
					} else {
						mac_colon.append(":");
						mac_colon.append(mac_org.substring(i, i + 2));
					}
				}
				Log.d("NewCalneZaRecord", "macAddressInsertColon=" + mac_org + "=>" + mac_colon);
			}
		}
		return mac_colon.toString();
	}

	
	/**
	 * Each value contributes its low byte as two upper-case hex digits: [5, 255, 300] gives
	 * "05FF2C", since 300 & 0xFF is 44.
	 */
	public String listToHex(List<Integer> longList) {
		StringBuilder hexStr = new StringBuilder();
		for (int j = 0; j < longList.size(); j++) {
			hexStr.append(String.format("%02X", 0xff & longList.get(j)));
		}
		return hexStr.toString();
	}


	/**
	 * The result arrives in onRequestResult, where typeMode must already be 1 for the scanner to
	 * open.
	 */
	public void requestPermission_Camera() {
		String[] requestPermission= new String[1];
		requestPermission[0]=Manifest.permission.CAMERA;
		startRequest(requestPermission);
	}
}
