package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.circleprogress.DonutProgress;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.AddAppLogService;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.service.GetHRMSmartWristbandService;
import com.zendarel.service.GetNewUserKeyService;
import com.zendarel.service.GetOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepAnalyzeRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for a wrist band: a ViewPager with a sport page and a sleep page, band pairing through
 * LsBleManager and LsBleManagerA2, and receivers for the results broadcast by the upload and sync
 * services.
 */
public class NewCalneZaRecord extends MainActivity implements ViewPager.OnPageChangeListener {

    /**
     * Each action is prefixed with SoHappyParameter.appName, and a receiver only matches when the
     * sender's action string is exactly equal, so senders must use these same constants.
     */
    public static final String DownLoadSportConfigService = SoHappyParameter.appName + "_DOWN_LOAD_SPORT_CONFIG_SERVICE";

    public static final String GetNewUserKeyService = SoHappyParameter.appName+"GET_NEW_USER_KEY_SERVICE";
    public static final String AddUserKeyByUser_Service=SoHappyParameter.appName+"_ADD_USERKEY_BY_USER_SERVICE";
    public static final String AddUserKeyByUserA2_Service=SoHappyParameter.appName+"_ADD_USERKEY_BY_USER_A2_SERVICE";
    public static final String DeleteUserKeyByUser_Service=SoHappyParameter.appName+"_DELETE_USERKEY_BY_USER_SERVICE";
    public static final String BlePedoDataReceived= SoHappyParameter.appName+"_BLE_PEDO_DATA_RECEIVED";
    public static final String BleDataReceiving=SoHappyParameter.appName+"_BLE_DATA_RECEIVING";
    public static final String BleStartDataReceiveService = SoHappyParameter.appName+"_BLE_START_DATA_RECEIVE_SERVICE";
    public static final String BleDeviceConnectStateChange = SoHappyParameter.appName+"BLE_DEVICE_CONNECT_STATE_CHANGE";

    public static final String DeleteHRMSmartWristbandService = SoHappyParameter.appName+"_DELETE_HRM_SMART_WRISTBAND_SERVICE";
    public static final String AddHRMSmartWristbandService = SoHappyParameter.appName+"_ADD_HRM_SMART_WRISTBAND_SERVICE";
    public static final String UpdateHRMSmartWristbandService = SoHappyParameter.appName+"_UPDATE_HRM_SMART_WRISTBAND_SERVICE";
    public static final String GetHRMSmartWristbandService = SoHappyParameter.appName+"_GET_HRM_SMART_WRISTBAND_SERVICE";
    public static final String GetOriginalSleepRecordsService = SoHappyParameter.appName+"_GET_ORIGINAL_SLEEP_RECORDS_SERVICE";

    private ViewPager mViewPager;

    private View viewSport, viewSleep, viewHeartRate;
    private LinearLayout sportLayoutStep;
    private View sportDivideStep;
    private DonutProgress sportTargetProgress;
    private TextView sportTodayStepsTv, sportDistanceTv, sportCalorieTv, sportTargetTv, sportReachingRateTv, sportExerciseTimeTv;
    private DonutProgress sleepTargetProgress;
    private TextView sleepDateTv, sleepTotalTimeTv, deepSleepTv, awakeSleepTv, lightSleepTv, sleepTimeTv, wakeUpTimeTv;
    private TextView heartRateTv, heartRateTimeTv, averageHeartRateTv, maximumHeartRateTv, minimumHeartRateTv;
    private Button btnSport, btnSleep, btnHeartRate;
    private TextView Display_bt_device, bleStatusTv;
    private ImageButton btnBtLink;
    private Button btnBtDel;
    private ProgressDialog progressDialog;
    private ProgressDialog BTprogressDialog;
    private final WristbandDatabaseHelper wristbandDbHelper = new WristbandDatabaseHelper(this);
    private List<DeviceType> mScanDeviceType;
    private boolean LeSupport = true;
    private BroadcastType mBroadcastType;
    private LsBleManagerA2 mLsBleManagerA2;
    private LeDeviceListAdapter mLeDeviceListAdapter = null;
    /**
     * Starts as an empty LsDeviceInfo so it is never null, and is replaced by the stored band in
     * onCreate when one exists.
     */
    private LsDeviceInfo device_out = new LsDeviceInfo();
    /**
     * Used as the last-update time ("yyyy-MM-dd HH:mm:ss") when no band is stored; otherwise
     * onCreate overwrites it with the stored value.
     */
    private String mLastUpdated = "2009-01-01 00:00:00";

    /**
     * Taps on the device name; only the tap that makes this exactly 5 sends the sleep log, so
     * later taps do nothing unless it is reset.
     */
    private int uploadSleepLogCount;

    /**
     * Reuses one dialog across calls and updates its message and button each time; the back key
     * cannot dismiss it, so the negative button is the only way out.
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
                // Both timeouts are removed before the link is cancelled; a pending countRunnable
                // or pairCountRunnable would otherwise still run after the user gave up.
                countHandler.removeCallbacks(countRunnable);

                pairCountHandler.removeCallbacks(pairCountRunnable);

                dialog.dismiss();
                cancelBTLink();
            }

        });

        BTprogressDialog.show();
    }

    /**
     * Built once, with only PEDOMETER, and the same list instance is returned on every call, so a
     * caller that edits it changes every later scan.
     */
    private List<DeviceType> getDeviceTypes() {

        if (mScanDeviceType == null) {
            mScanDeviceType = new ArrayList<DeviceType>();
            mScanDeviceType.add(DeviceType.PEDOMETER);
        }

        return mScanDeviceType;
    }

    /**
     * No default is set, so this returns null until mBroadcastType is assigned.
     */
    private BroadcastType getBroadcastType() {
        return mBroadcastType;
    }

    private final Handler countHandler;
    private final Handler pairCountHandler;
    private final BroadcastReceiver onUploadJsonSleepRecordService;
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
    private final Runnable pairCountRunnable;
    private final Runnable countRunnable;

    @SuppressLint("InlinedApi") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws; the result
        // tells initTitleBar whether the custom title can be set.
        boolean hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.smart_band_manager);

        try {
            // A missing native library is only logged so the screen still opens; any native
            // sleep-analysis call would then fail when it runs.
            try {
                System.loadLibrary("LSSleepAnalyze");
            } catch (UnsatisfiedLinkError ex) {
                Log.d("NewCalneZaRecord", "Unsatisfied Link error: " + ex.toString());
            }

            initTitleBar(hasCustomTitle);
            initViews();

            // Needs the sport views, so it must follow initViews.
            setSportView(userinfo.getUserId());

            // Registered before the BLE setup and the service starts below, so a reply that
            // arrives quickly is not missed.
            registerReceivers();

            // Without BLE LE support no manager or list adapter is created, so mLsBleManagerA2 and
            // mLeDeviceListAdapter stay null on such devices.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                LeSupport = false;
                Display_bt_device.setText("Not Support");
                btnBtLink.setClickable(false);
                btnBtDel.setVisibility(View.INVISIBLE);
            } else {
                LeSupport = true;
                mLsBleManager = LsBleManager.getInstance();

                // LsBleManager is a shared singleton; initializing it again would repeat setup
                // already done.
                if (!mLsBleManager.hasInitialized()) {
                    mLsBleManager.initialize(getApplicationContext());
                }

                // Unlike LsBleManager, a fresh A2 manager is created and initialized on every
                // onCreate.
                mLsBleManagerA2 = LsBleManagerA2.newInstance();
                mLsBleManagerA2.initialize(getApplicationContext());
                mLeDeviceListAdapter=new LeDeviceListAdapter(this);

                LsDeviceInfo userWristbandInfo = wristbandDbHelper.getUserWristbandInfo();
                // Null when no band is stored; device_out and mLastUpdated then keep their
                // defaults.
                if (userWristbandInfo != null) {
                    mLeDeviceListAdapter.addDevice(userWristbandInfo, true);
                    device_out = userWristbandInfo;

                    mLastUpdated = wristbandDbHelper.getUserWristbandLastUpdate();
                    Log.i("NewCalneZaRecord","add device from SQL");
                    updateHeartRateViewAndDeviceName(userWristbandInfo);

                    final String hardware = device_out.getHardwareVersion();
                    // For hardware "A5", the link button shows only when the firmware is neither
                    // "A883" nor "A856" and contains no "T0"; for other hardware the button is
                    // left as it is.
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
                // Only the presence of the extra matters, not its value, and it skips the config
                // download and user-device sync below.
                if(openA2.hasExtra("OpenA2")) {
                    requestPermissionNoArgs();
                } else if (commonfun.haveInternet(this, false)) {
                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

                    final boolean finished = pref.getBoolean("sport_target_downloaded", false);

                    // Until "sport_target_downloaded" is true, every online launch starts the
                    // download service instead of getUserDeviceInfo.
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

            // Runs whether or not BLE is supported and whichever branch above was taken.
            uploadData();

            // Hardware acceleration is forced only on API 28 and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            // Any setup failure is reported here instead of crashing, so the screen can stay
            // partly set up, for example with no receivers registered if initViews threw.
            commonfun.sendErrLog(e, this, "NewCalneZaRecord onCreate Exception");
        }
    }

    private void initTitleBar(boolean hasCustomTitle) {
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

        // Unlike the other lookups this one is not null-checked, so the title bar layout must
        // contain rl_btnTitle.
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

    private void initHeaderViews() {
        final LinearLayout tabBar = (LinearLayout) findViewById(R.id.ll_tabbar);
        setTabbar(tabBar);

        btnSport = (Button) findViewById(R.id.sportBtn);
        // The sport tab starts selected; 0 clears the background of the unselected tabs.
        btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSport.setVisibility(View.VISIBLE);

        btnSleep = (Button) findViewById(R.id.sleepBtn);
        btnSleep.setBackgroundResource(0);
        btnSleep.setVisibility(View.VISIBLE);

        btnHeartRate = (Button) findViewById(R.id.heartRateBtn);
        btnHeartRate.setBackgroundResource(0);
        // The heart-rate tab stays hidden, matching the pager, which has no heart-rate page.
        btnHeartRate.setVisibility(View.GONE);

        btnBtLink = (ImageButton) findViewById(R.id.bt_link);

        Display_bt_device = (TextView) findViewById(R.id.BtTexV);

        // Tapping the device name five times sends the sleep log
        Display_bt_device.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager_smart_band);

        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        // If inflation fails the page views stay null, and the find*Views calls below, which need
        // all three, throw into onCreate's catch.
        try {
            viewSport = layoutInflater.inflate(R.layout.new_smart_band_sport, mViewPager, false);
            viewSleep = layoutInflater.inflate(R.layout.new_smart_band_sleep, mViewPager, false);
            viewHeartRate = layoutInflater.inflate(R.layout.new_smart_band_heart_rate, mViewPager, false);
        } catch (Exception ex) {
            Log.i("NewCalneZaRecord", "initViewPager error: " + ex.getMessage());
        }
        final ArrayList<View> viewList = new ArrayList<View>();

        // Page 0 is sport and page 1 is sleep; the heart-rate view is inflated and bound but never
        // added as a page.
        viewList.add(viewSport);
        viewList.add(viewSleep);

        MyViewPagerAdapter adapter = new MyViewPagerAdapter();
        adapter.getView(viewList);
        mViewPager.setAdapter(adapter);
        // Clearing first keeps a second call from registering this activity twice as a page
        // listener.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);

        findSportViews();
        findSleepViews();
        findHeartRateViews();
    }

    private void findSportViews() {
        sportLayoutStep = (LinearLayout) viewSport.findViewById(R.id.layout_step);
        sportDivideStep = viewSport.findViewById(R.id.divide_step);
        // The sleep page uses the same donut_progress id, but each lookup runs on its own inflated
        // view, so the two fields hold different widgets.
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
     * Each filter adds CATEGORY_DEFAULT; a broadcast matches when all of its categories are in the
     * filter, so intents with no category still arrive. Every receiver registered here must later
     * be unregistered with the same instance.
     */
    private void registerReceivers() {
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

}
