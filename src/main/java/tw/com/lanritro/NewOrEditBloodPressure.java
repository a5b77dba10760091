/*
 * Records a blood-pressure reading, either typed in through a three-column picker or received from
 * a Bluetooth Low Energy meter, and edits a stored reading. onCreate picks new or edit mode from
 * the launching intent and fills the screen from the newest or the passed record. A Bluetooth
 * reading moves from the manager callback through BtHandler into InsertBloodPressureData. That
 * method saves locally, alerts the configured contacts, refreshes the screen and uploads pending
 * records one by one. The Bluetooth session is a small state machine held in bleStatus,
 * preBleStatus and blnBtOn, with delayed runnables for rescans, timeouts and disconnects that
 * initialBleStatus always cancels together.
 */
package tw.com.lanritro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.entity.SoHappyParameter;
import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.bloodpressure.BP822BleDevice;
import com.meldarix.bloodpressure.BP885BleDevice;
import com.meldarix.bloodpressure.BPLS802BleDevice;
import com.meldarix.bloodpressure.BPTruly2BleDevice;
import com.meldarix.bloodpressure.BPTrulyBleDevice;
import com.meldarix.bloodpressure.GSH822BLEDevice;
import com.meldarix.bloodpressure.GSH823BLEDevice;
import tw.TR.BP862;
import com.landaNix.picker.DateTimePicker;
import com.landaNix.picker.ThreeItemPicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.BloodPressureAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;

/**
 * Activity screen; dbHelper, userinfo and commonfun come from the base activity and must be ready
 * before onCreate reads them.
 */
public class NewOrEditBloodPressure extends MainActivity {
	/** Broadcast action of SendEmailToEmergentContactPersonByBPService */
	public static final String SendEmailToEmergentContactPersonByBPService = SoHappyParameter.appName + "_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BP_SERVICE";

    /**
     * Log tag shared by every Log call in this activity.
     */
    public static final String TAG = "NewOrEditBloodPressure";
    /**
     * True when creating a new record (default when the extra is missing), false when editing one;
     * it picks insert versus update, the title text and where Back navigates.
     */
    private boolean NewOrEdit = true;
    /**
     * Server-side id of the record being edited; 0 makes the upload path call addRecordV4 instead
     * of updateRecordV3.
     */
    private int ServerId = 0;
    private int recordId = 0;
    /**
     * Holds the latest meter reading written by the Bluetooth callback; InformRelatedParty later
     * replaces it with a record read from the database.
     */
    public BloodPressureData BD = new BloodPressureData();
    public final int BLUE = Color.BLUE;
    public final int RED = Color.RED;
    /**
     * Irregular-pulse flag saved with the record; it is only taken from stored data in edit mode,
     * or from BD after a meter reading.
     */
    private boolean irFlag = false;
    //BT
    private boolean blnBtOn = false;
    private boolean LeSupport = false;
    private static final int REQUEST_ENABLE_BT = 1;
    private AlertDialog btProgressDialog;
    private ProgressDialog waitProgressDialog;
    private BLEManager mBLEManager;
    private ImageButton btnBle;
    /**
     * Current Bluetooth state; the callback overwrites it on every status report and cancelBle
     * branches on it.
     */
    private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
    /**
     * State seen before the current one, needed to tell a normal disconnect after CONNECTED from a
     * failed connect, and to decide how to recover from BLE_ERROR.
     */
    private BluetoothStatus preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
    private Handler waitDisconnectHandler = new Handler();
    private Handler scanHandler = new Handler();
    private Handler waitConnectedHandler = new Handler();
    private Handler mHandler = new Handler();
    private Handler waitCancelHandler = new Handler();
    /**
     * Set while a cancel waits for the link to settle; if CONNECTED arrives meanwhile, the
     * callback closes the link instead of waiting for data.
     */
    private boolean waitCancelFlag = false;
    /**
     * Ensures only the first reading of one connection triggers a save; it is reset to false when
     * CONNECTED is reported.
     */
    private boolean bleGetNewData;
    /**
     * Counts rnbReScan runs in one scan session; the fourth run gives up.
     */
    private int intScanRepeaterCount;
    /**
     * Disconnect attempts made by rnbWaitDisconnect; reset to 0 in initialBleStatus.
     */
    private int intDisconnectCount = 0;
    /**
     * Address of the meter that supplied the reading, saved with the record; reset to "NULL" after
     * each save, so manual entries carry "NULL".
     */
    private String macAddress = "NULL";
    /**
     * Last-update value from the edited record, passed back when the record is saved; empty for
     * new records.
     */
    private String lastUpdate = "";

//WheelView bp
private ThreeItemPicker BpView;
    private TextView tvUnuploadCount;
    private TextView bpReachedRateTv;

//BP status
public TextView tx_bpbtstatus;
    public TextView tx_bpWarningMessage;
    private ProgressDialog progressDialog;
    /**
     * Chooses what a granted permission request continues with: true starts Bluetooth, false takes
     * a screenshot to share.
     */
    private boolean bt_or_share = true;

//DateTime
    private TextView tvDate;
    /**
     * Measurement time shown on screen without seconds; seconds are appended only when the record
     * is built.
     */
    private String strDate;
    private String bleMsg ="";

//BP
    private TextView tvBPRemark;

    /**
     * Blocks a second manual save while one is in progress; cleared when the user confirms the
     * save-result dialog.
     */
    private boolean isManualSaved = false;

    /**
     * SOAP client used for uploads and for the emergency-contact mail request.
     */
    private final BloodPressureAPI bloodPressureAPI = SoapProvider.getInstance().getBloodPressureAPI();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        //Initial title
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature was requested just above, because the platform accepts window
        // features only before content is set.
        setContentView(R.layout.bp_add2);

        try {
            BloodPressureData bpData = new BloodPressureData();
            String autoMeasure = "N";

            Intent intent = getIntent();
            if (intent != null) {
                // Intent extras: NewOrEdit defaults to true, "date" carries the record to edit,
                // and autoMeasure "Y" marks a meter-recorded entry.
                NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
                bpData = getIntent().getParcelableExtra("date");
                autoMeasure = getIntent().getStringExtra("autoMeasure");
            }

            // Default to the current time; loadEditBpData overwrites it once a record is loaded.
            strDate = GetDateTimeUtil.getDateTime();

            // Meter-recorded records are shown read-only so their values cannot be changed by
            // hand.
            boolean boolAutoScan = false;
            if (autoMeasure != null && autoMeasure.equals("Y")) {
                boolAutoScan = true;
            }

            // Views must be bound before initialBle, which may disable btnBle, and before the
            // loaders write into them.
            findViewsAndObjectInitialSet(NewOrEdit, boolAutoScan);

            // Bluetooth is only initialised here; scanning waits for the user to press the
            // Bluetooth button.
            initialBle();

            setTitleText(customTitleSupported, NewOrEdit);

            setNotUploadCount();

            setBpReachedRate();
            //creating new BP record
            if (NewOrEdit) {
                // New mode pre-fills the picker with the user's newest reading so the wheels start
                // near usual values, but resets the date to now.
                bpData = dbHelper.getBPRecordNewest(userinfo.getUserName());

                strDate = GetDateTimeUtil.getDateTime();
                bpData.setDate(strDate);
                loadEditBpData(bpData);
                lastUpdate = "";
            }
            // show old data for editing
            else {
                // For edited records the manual save button is hidden when autoMeasure is "Y" and
                // shown when it is "N"; any other value leaves the layout default.
                if (autoMeasure != null) {
                    Button manualSave = (Button) findViewById(R.id.btnTitle);
                    if (manualSave != null) {
                        if (autoMeasure.equals("Y")) {
                            manualSave.setVisibility(View.GONE);
                        } else if (autoMeasure.equals("N")) {
                            manualSave.setVisibility(View.VISIBLE);
                        }
                    }
                }
                loadEditBpData(bpData);
                // Keeps the stored last-update value so the edit is saved with it.
                lastUpdate = bpData.getLastUpdate();
            }
        } catch (Exception ex) {
            // Any setup failure is sent to the error log instead of crashing the screen.
            commonfun.sendErrLog(ex, this, "NewOrEditBloodPressure onCreate Exception");
        }

    }

    /**
     * Binds the views and builds the two progress dialogs; in edit mode it hides the tab bar and
     * makes the Bluetooth button invisible, and for meter-recorded data it disables the date,
     * picker and remark fields.
     */
    private void findViewsAndObjectInitialSet(boolean newOrEdit, boolean autoMeasure) {

        LinearLayout linearLayoutNote = (LinearLayout) findViewById(R.id.linearLayout_note);
        linearLayoutNote.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(NewOrEditBloodPressure.this, BPInfoActivity.class);
                        startActivity(intent);
                    }
                }
        );
        tvUnuploadCount = (TextView) findViewById(R.id.tvHeader);
        bpReachedRateTv = (TextView) findViewById(R.id.textView_reachedRate);
        btnBle = (ImageButton) findViewById(R.id.bt_bp);

        LinearLayout llTabbar = (LinearLayout) findViewById(R.id.ll_tabbar);
        setTabbar(llTabbar);
        // Editing a stored record has no Bluetooth path, so the button is hidden but keeps its
        // space in the layout.
        if (!newOrEdit) {
            llTabbar.setVisibility(View.GONE);
            btnBle.setVisibility(View.INVISIBLE);
        }

        tvDate = (TextView) findViewById(R.id.tv_bpAddHeader);
        tvDate.setText(strDate);

        tx_bpbtstatus = (TextView) findViewById(R.id.tx_bpbtstatus);
        tx_bpWarningMessage = (TextView) findViewById(R.id.tx_bpWarningMessage);
        BpView = (ThreeItemPicker) findViewById(R.id.DatePicker_bp);
        tvBPRemark = (TextView) findViewById(R.id.BPremark);
        // The parameter is the boolean form of the autoMeasure extra, not the extra itself.
        if (autoMeasure){
            tvDate.setEnabled(false);
            BpView.setItemEnabled(false);
            tvBPRemark.setEnabled(false);
        }

        // Shown while a Bluetooth cancel waits out its delay; it cannot be dismissed by the user,
        // only by initialBleStatus.
        waitProgressDialog = new ProgressDialog(this);
        waitProgressDialog.setMessage(getResources().getString(R.string.processing));
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.setCanceledOnTouchOutside(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Fills the custom title bar: the share button is always shown, settings hidden, and in edit
     * mode the list and chart buttons are removed from the bar.
     */
    private void setTitleText(boolean customTitleSupported, boolean NewOrEdit) {
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        }
        //titleBar
        RelativeLayout rl_btnshare = (RelativeLayout) findViewById(R.id.rl_btnshare);
        if (rl_btnshare != null) {
            rl_btnshare.setVisibility(View.VISIBLE);
        }
        RelativeLayout rl_btnSet = (RelativeLayout) findViewById(R.id.rl_btnSet);
        if (rl_btnSet != null) {
            rl_btnSet.setVisibility(View.GONE);
        }
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlTitleBarNew);
        if (rl != null) {
            // Edit mode removes these views instead of hiding them, so they cannot come back on
            // this screen.
            if (!NewOrEdit) {
                rl.removeView(findViewById(R.id.rl_btnlist));
                rl.removeView(findViewById(R.id.rl_btnchart));
            }
        }
        TextView tv1 = (TextView) findViewById(R.id.textView1);
        if (tv1 != null) {
            if (NewOrEdit) {
                tv1.setText(R.string.strNewBPRecord);
            } else {
                tv1.setText(R.string.strEditBPRecord);
            }
        }
    }

    //Call when Initializing and refresh
    public void setNotUploadCount() {
        // Shows how many of this user's records are still flagged as not uploaded; it is called
        // again after saving and at the end of an upload chain.
        int notUpload = dbHelper.getNotUploadBPRecordCountByUserName(userinfo.getUserName());
        String strCount = getResources().getString(R.string.BPRecord_) + notUpload + getResources().getString(R.string.how_many_not_uploaded);
        tvUnuploadCount.setText(strCount);
    }

    /**
     * Shows this week's share of reached measurements, capped at 100%.
     */
    private void setBpReachedRate() {
        if (Locale.getDefault().getLanguage().equals("th")) {
            bpReachedRateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        //get first day and last day of the week
        Calendar c = Calendar.getInstance();
        // Truncates today to midnight so the week start has no time part.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        // Moves back to the locale's first day of the week; adding one week and subtracting one
        // day then gives the last day, such as Sunday to Saturday.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        String startDate = dateFormat.format(c.getTime());
        c.add(Calendar.WEEK_OF_YEAR, 1);
        c.add(Calendar.DAY_OF_YEAR, -1);
        String endDate = dateFormat.format(c.getTime());

        int measuredTimes = dbHelper.getBpCountByDate(startDate, endDate, userinfo.getUserName());
        // The reminder setting with key "0" gives the target count for the week; a target of 0 or
        // less leaves the rate at 0.
        int measureTimes = dbHelper.getReminderSetting("0");
        Log.d(TAG, "measureTimes: " + measureTimes);
        float reachedRate = 0;
        // Example: 3 readings against a target of 7 give 42.857, shown as "42.9%"; 9 against 7
        // give 128.6, clamped to 100.
        if (measureTimes > 0) {
            reachedRate = measuredTimes * 100f / measureTimes;
            if (reachedRate > 100) {
                reachedRate = 100;
            }
        }
        // Always uses Locale.US so the decimal separator is a dot.
        String strRate = getResources().getString(R.string.week_achieved) + String.format(Locale.US, "%.1f", reachedRate) + "%";
        bpReachedRateTv.setText(strRate);
    }

    /**
     * Enlarges three labels for Thai; it runs on every resume.
     */
    private void setTextSize() {
        if (Locale.getDefault().getLanguage().equals("th")) {
            TextView tvUnit = (TextView) findViewById(R.id.tvUnit);
            tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            TextView tvFoodName = (TextView) findViewById(R.id.tvFoodName);
            tvFoodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            TextView tvCalorie = (TextView) findViewById(R.id.tvCalorie);
            tvCalorie.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
    }

    /**
     * Loads a record into the date, remark and id fields, then the picker; a null record leaves
     * the screen unchanged.
     */
    private void loadEditBpData(BloodPressureData data) {
        if (data == null) {
            return;
        }

        strDate = data.getDate();

        // Drops the seconds part of the stored time, so a value ending "12:30:45" is shown as
        // "12:30"; a value with at most one colon is kept whole.
        if (strDate.split(":").length > 2) {
            strDate = strDate.split(":")[0] + ":" + strDate.split(":")[1];
        }
        tvDate.setText(strDate);

        recordId = data.getRecordId();
        tvBPRemark.setText(data.getRemark());
        ServerId = data.getServerId();
        // Only an edited record keeps its irregular-pulse flag; a new entry starts from false even
        // when pre-filled from a flagged record.
        irFlag = !NewOrEdit && data.getIRPDFlag() == 1;

        loadBpData(data);
    }

    /**
     * Moves the picker wheels to the record's values and updates the warning banner and the
     * AVI/API row.
     */
    private void loadBpData(BloodPressureData data) {

        if (data == null) {
            return;
        }
        // Picker positions are offsets from each array's first value; if the systolic array starts
        // at 60, a systolic value of 120 selects index 60. Values below that first entry give a
        // negative index.
        int sbpIdx = Integer.valueOf(data.getSBP()) - Integer.valueOf(getResources().getStringArray(R.array.threepicker_sbp)[0]);
        int dbpIdx = Integer.valueOf(data.getDBP()) - Integer.valueOf(getResources().getStringArray(R.array.threepicker_dbp)[0]);
        int pulseIdx = Integer.valueOf(data.getPulse()) - Integer.valueOf(getResources().getStringArray(R.array.threepicker_pulse)[0]);
        BpView.setItem(sbpIdx, dbpIdx, pulseIdx);
        setBpWarningMsg(data);

        LinearLayout ll_avi = (LinearLayout)findViewById(R.id.ll_avi);
        // The AVI/API row is hidden only when both values are 0.
        if (data.getAVI() == 0 && data.getAPI()==0) {
            ll_avi.setVisibility(View.GONE);
        } else {
            ll_avi.setVisibility(View.VISIBLE);
            TextView tvAVI = (TextView) findViewById(R.id.tvAVI);
            TextView tvAPI = (TextView) findViewById(R.id.tvAPI);
            tvAVI.setText(String.valueOf(data.getAVI()));
            tvAPI.setText(String.valueOf(data.getAPI()));
        }
    }

    /**
     * Colors the banner red for high or low pressure and blue for normal, and appends the
     * irregular-pulse note when the record's flag is 1.
     */
    private void setBpWarningMsg(BloodPressureData bpData) {

        int sbpCheck = BpOverHighOrLow(bpData);

        if (sbpCheck == 1) {
            tx_bpWarningMessage.setTextColor(RED);
            tx_bpWarningMessage.setText(R.string.BP_too_high);
        } else if (sbpCheck == -1) {
            tx_bpWarningMessage.setTextColor(RED);
            tx_bpWarningMessage.setText(R.string.BP_too_low);
        } else {
            tx_bpWarningMessage.setTextColor(BLUE);
            tx_bpWarningMessage.setText(R.string.BP_normal);
        }
        if (bpData.getIRPDFlag() == 1) {
            String warningMsg = tx_bpWarningMessage.getText().toString() + " " + getResources().getString(R.string.irregular_pulse);
            tx_bpWarningMessage.setText(warningMsg);
        }
    }

    /**
     * Returns 0 for normal, 1 for high and -1 for low. Normal means systolic 90 to 139 and
     * diastolic 60 to 89.
     */
    private int BpOverHighOrLow(BloodPressureData bpData) {
        int sbpCheck = 0;
        int sbp = Integer.valueOf(bpData.getSBP());
        int dbp = Integer.valueOf(bpData.getDBP());

        // Examples: 135/85 gives 0, 145/85 gives 1, and 85/95 gives -1, because any low value
        // counts as low even when the other value is high.
        boolean isNormal = sbp >= 90 && dbp >= 60 && sbp < 140 && dbp < 90;
        if (isNormal) {
            sbpCheck = 0;
        } else {
            boolean isLow = sbp < 90 || dbp < 60;
            sbpCheck = -1;
            if (!isLow) {
                sbpCheck = 1;
            }
        }
        return sbpCheck;
    }

    /**
     * Locks every manual input and hides the manual save button; the bleSave argument is not read.
     */
    private void setManualDisable(boolean bleSave){
        Button manualSave = (Button) findViewById(R.id.btnTitle);
        if (manualSave != null)
            manualSave.setVisibility(View.GONE);

        if (BpView != null)
            BpView.setItemEnabled(false);

        if (tvDate != null)
            tvDate.setEnabled(false);

        if (tvBPRemark != null) {
            tvBPRemark.setHint(null);
            tvBPRemark.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTextSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any running scan or connection so the meter link does not
        // outlive the activity.
        if (LeSupport) {
            if (blnBtOn) {
                cancelBle();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (LeSupport) {
            if (blnBtOn) {
                cancelBle();
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels even when blnBtOn is false, then releases the manager's callback registration.
        if (LeSupport) {
            cancelBle();
        }
        if (mBLEManager != null) {
            mBLEManager.uninitial();
        }
    }

    /**
     * Sharing first needs storage permission; the result arrives in onRequestResult with
     * bt_or_share set to false.
     */
    public void goToShare(View view) {
        bt_or_share = false;
        startRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Continues the action that asked for permission when the request code is 334; any other code
     * only shows a permission toast.
     */
    @Override
    protected void onRequestResult(int requestCode) {
        if (requestCode == 334) {
            if (bt_or_share) {
                // When needGps reports that location is required, the scan waits for
                // onGpsEnableResult.
                if (!needGps()) {
                    onBtStart();
                } else {
                    requestForGps();
                }
            } else {
                goShare();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.feature_need_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onGpsEnableResult(int requestCode) {
        // Starts Bluetooth only when the location request returns code 334; otherwise it asks the
        // user to turn on location.
        if (requestCode == 334){
            onBtStart();
        } else {
            Toast.makeText(this, R.string.need_turn_on_gps, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Captures the whole window as a bitmap, saves it as BPResult.png and hands its URI to the
     * share helper.
     */
    public void goShare() {

        View scrollView = getWindow().getDecorView().getRootView();
        scrollView.setDrawingCacheEnabled(true);
        // A copy is taken because the drawing cache is released when it is disabled on the next
        // line.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getDrawingCache());
        scrollView.setDrawingCacheEnabled(false);


        String fileName = "BPResult.png";
        // Falls back to internal storage when the external save returns null.
        File imageFile = CommonFunction.saveBmpToExternal(bitmap, fileName);
        if (imageFile == null) {
            imageFile = CommonFunction.saveBmpToInternal(this, bitmap, fileName);
        }

        Uri uri;
        // Below API 23 a plain file URI is passed; from API 23 a content URI from the file
        // provider is used.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            uri = Uri.fromFile(imageFile);
        } else {
            uri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", imageFile);
        }
        CommonFunction.shareCheckResult(this, getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_bp_from) + "\n\n", getString(R.string.str_share_link), uri);
    }

    /**
     * The Bluetooth button toggles: a running session is cancelled, otherwise the device list is
     * rebuilt and a scan starts.
     */
    private void onBtStart(){
        if (blnBtOn) {
            cancelBle();
        } else {
            setupBleDevice();
            initialBleScan();
        }
    }

    /**
     * From Lollipop on, scanning needs location permission, so the scan continues in
     * onRequestResult.
     */
    public void onCallBTbp(View v) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bt_or_share = true;
            startRequest(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        } else {
            onBtStart();
        }
    }

    /**
     * Manual save; the flag stops repeated taps from inserting the same record twice.
     */
    public void onClickTitleBarButton(View v) {
        if (isManualSaved){
            return;
        }
        isManualSaved = true;
        InsertBloodPressureData(false);
    }

    /**
     * Opens the record list in new mode and closes this screen.
     */
    public void goToHistoryList(View view) {
        Intent intent = new Intent();
        intent.setClass(this, BP_list.class);
        intent.putExtra("NewOrEdit", true);
        startActivity(intent);
        finish();
    }

    public void goToChartActivity(View v) {
        Intent intent = new Intent();
        intent.setClass(this, BP_chart.class);
        startActivity(intent);
        finish();
    }


    @SuppressLint("NewApi")
    public void CheckTime(View v) {
        showDateTimeDialogWithWheel();
    }

    /**
     * Edits strDate through a date-time wheel dialog; only the confirm button writes the chosen
     * value back to strDate and the date label.
     */
    protected void showDateTimeDialogWithWheel() {
        final DateTimePicker dt = new DateTimePicker(NewOrEditBloodPressure.this,365, 5);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewOrEditBloodPressure.this);
        builder.setTitle(R.string.measure_time);


        dt.setDateTime(strDate);
        builder.setView(dt);

        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                strDate = dt.getDateTime();
                tvDate.setText(strDate);
            }
        });
        builder.setNegativeButton(R.string.strCancel, null);
        builder.show();
    }

    public void onClicBpBtUserGuide(View v) {
        Intent intent = new Intent();
        intent.setClass(this, bpBtUserGuide.class);
        startActivity(intent);
    }

    /**
     * Back goes to the record list when editing and to the main page when creating.
     */
    @Override
    public void onBackPressed() {
        if (!NewOrEdit) {
            Intent intent = new Intent();
            intent.setClass(this, BP_list.class);
            intent.putExtra("NewOrEdit", false);    //換到list
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ClassNameInfo.MyMainPageClass);
            startActivity(intent);
            finish();
        }
    }

    ///////////////////////////// BLE start //////////////////////////////////////////
    private void initialBle() {
        // Registers this activity's callback with the shared Bluetooth manager; without a manager
        // instance the Bluetooth button is disabled.
        Log.d(TAG, "initialBle()");
        mBLEManager = BLEManager.getInstance();
        if (mBLEManager != null) {
            mBLEManager.Initial(getApplicationContext(), bleCallback);
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        } else {
            btnBle.setEnabled(false);
        }
    }

    /**
     * Clears the manager's device list and registers eight meter profiles; the manager reports
     * readings only from devices it knows.
     */
    private void setupBleDevice() {
        Log.d(TAG, "setupBleDevice()");
        if (mBLEManager != null) {
            mBLEManager.clearAllDevice();
            // initial Blood Pressure meter for BP822
            BP822BleDevice bleDevice822 = new BP822BleDevice();
            mBLEManager.addDevice(bleDevice822.bleDevice);
            // initial Blood Pressure meter for BP-TRULY
            BPTrulyBleDevice bleDeviceTruly = new BPTrulyBleDevice();
            mBLEManager.addDevice(bleDeviceTruly.bleDevice);
            // initial Blood Pressure meter for BP-TRULY2
            BPTruly2BleDevice bleDeviceTruly2 = new BPTruly2BleDevice();
            mBLEManager.addDevice(bleDeviceTruly2.bleDevice);
            // initial Blood Pressure meter for LS802
            BPLS802BleDevice bleDeviceLS802 = new BPLS802BleDevice();
            mBLEManager.addDevice(bleDeviceLS802.bleDevice);
            // initial Blood Pressure meter for BP885
            BP885BleDevice bleDevice885 = new BP885BleDevice();
            mBLEManager.addDevice(bleDevice885.bleDevice);
            // initial Blood Pressure meter for GSH-822
            GSH822BLEDevice bleDeviceGSH822 = new GSH822BLEDevice();
            mBLEManager.addDevice(bleDeviceGSH822.bleDevice);
            // initial Blood Pressure meter for GSH-823
            GSH823BLEDevice bleDeviceGSH823 = new GSH823BLEDevice();
            mBLEManager.addDevice(bleDeviceGSH823.bleDevice);
            // initial Blood Pressure meter for GSH_862
            BP862 bleDeviceGSH825= new BP862();
            mBLEManager.addDevice(bleDeviceGSH825.bleDevice);
        }
    }

    /**
     * Starts a scan session. If Bluetooth is off it asks the user to enable it and resumes in
     * onActivityResult, and without Bluetooth support it disables the button.
     */
    private void initialBleScan() {
        Log.d(TAG, "initialBleScan()");
        if (mBLEManager != null) {

            // Each session starts from IDLE so old states cannot steer the callback.
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;


            if (mBLEManager.isSupportBluetooth()) {
                if (mBLEManager.isBluetoothAvailable()) {
                    btnBle.setEnabled(true);
                    LeSupport = true;

                    // The scan starts one second later and only if the session was not cancelled
                    // in between; below Lollipop the older scan call is used.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (blnBtOn) {
                                // api 21 before API
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    mBLEManager.scanLeDevice(true);
                                } else {
                                    mBLEManager.scanLeDevice21(true);
                                }
                            }
                        }
                    }, 1000);
                    // Status and blnBtOn are set before the delayed scan runs, which is what lets
                    // it proceed.
                    bleStatus = BluetoothStatus.BLE_STATUS_SCANNING;
                    blnBtOn = true;
                    btnBle.setBackgroundResource(R.drawable.bt_button);
                    //將畫面保持開啟
                    setScreenOn();
                    if (btProgressDialog != null&&btProgressDialog.isShowing()){
                        btProgressDialog.dismiss();
                    }
                    btProgressDialog = getBtProgressDialog(getResources().getString(R.string.search_BT_meter));
                    btProgressDialog.show();
                    // rnbReScan is queued four times, at 15, 30, 45 and 60 seconds; discovering a
                    // device removes the pending runs.
                    intScanRepeaterCount = 0;
                    scanHandler.postDelayed(rnbReScan, 15000);
                    scanHandler.postDelayed(rnbReScan, 30000);
                    scanHandler.postDelayed(rnbReScan, 45000);
                    scanHandler.postDelayed(rnbReScan, 60000);
                } else {
                    // The result comes back in onActivityResult with REQUEST_ENABLE_BT.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            } else {
                btnBle.setEnabled(false);
            }
        } else {
            btnBle.setEnabled(false);
        }
    }

    /**
     * When the user enables Bluetooth, a scan starts 500 ms later; a refusal does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult REQUEST_ENABLE_BT RESULT_OK");
            LeSupport = true;
            btnBle.setClickable(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnBle.setEnabled(true);
                    initialBleScan();
                }
            }, 500);
        }
    }

    /**
     * Stops the session according to its state. After a scan it waits 3 seconds, while connecting
     * or disconnecting it waits 5 seconds, and otherwise it closes or resets at once.
     */
    private void cancelBle() {
        Log.d(TAG, "cancelBle() bleStatus = " + bleStatus);
        if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
            if (mBLEManager != null) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBLEManager.scanLeDevice(false);
                } else {
                    mBLEManager.scanLeDevice21(false);
                }
            }
            // The reset comes before setting waitCancelFlag and posting the delay, because
            // initialBleStatus clears that flag and removes rnbWaitCancel.
            initialBleStatus();
            // wait 3s
            waitCancelFlag = true;
            // Shows the blocking wait dialog; rnbWaitCancel closes the manager when the delay
            // ends.
            showCancelWaitDialog(3000);
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED || bleStatus == BluetoothStatus.BLE_ERROR ||bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTED ) {
            if (mBLEManager != null) {
                mBLEManager.close();
            }
            initialBleStatus();
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTING) {
            initialBleStatus();
            // wait 5s
            waitCancelFlag = true;
            showCancelWaitDialog(5000);
        } else {
            initialBleStatus();
        }
    }

    /**
     * Called repeatedly after a reading to drop the link: it asks for a disconnect every second,
     * and on the tenth run it closes the manager and resets the state.
     */
    final Runnable rnbWaitDisconnect = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "rnbWaitDisconnect intDisconnectCount = " + intDisconnectCount);
                    // The counter starts at 0, so runs 1 to 9 request a disconnect and run 10
                    // closes.
                    intDisconnectCount++;
                    if (intDisconnectCount < 10) {
                        if (mBLEManager != null) {
                            mBLEManager.disconnectDevice();
                        }
                        waitDisconnectHandler = new Handler();
                        waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 1000);
                    } else {
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        initialBleStatus();
                    }
                }
            });
        }
    };

    /**
     * Retries a scan that has found nothing. Runs 1 to 3 stop the scan and restart it after 2, 4
     * and 6 seconds if still scanning; run 4 stops, resets and asks the user to try again.
     */
    Runnable rnbReScan = new Runnable() {
        public void run() {
            if (blnBtOn) {
                intScanRepeaterCount++;
                if (intScanRepeaterCount < 4) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mBLEManager.scanLeDevice(false);
                    } else {
                        mBLEManager.scanLeDevice21(false);
                    }
                    // The restart delay grows with the count: intScanRepeaterCount times 2000 ms.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    mBLEManager.scanLeDevice(true);
                                } else {
                                    mBLEManager.scanLeDevice21(true);
                                }
                            }
                        }
                    }, intScanRepeaterCount * 1000 * 2);
                    Log.i(TAG, "rnbReScan " + intScanRepeaterCount);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (mBLEManager != null) {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    mBLEManager.scanLeDevice(false);
                                } else {
                                    mBLEManager.scanLeDevice21(false);
                                }
                            }
                            initialBleStatus();
                            Toast.makeText(NewOrEditBloodPressure.this, R.string.ble_please_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Ends a delayed cancel by closing the manager and resetting the state.
     */
    final Runnable rnbWaitCancel = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mBLEManager != null) {
                        mBLEManager.close();
                    }
                    initialBleStatus();
                }
            });
        }
    };

    /**
     * Connection timeout, posted 10 seconds after CONNECTING: a link still connecting is closed
     * and scanning restarts 500 ms later.
     */
    final Runnable rnbWaitConnected = new Runnable() {
        public void run() {
            if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        initialBleStatus();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initialBleScan();
                            }
                        }, 500);
                    }
                });
            }
        }
    };

    /**
     * Returns every piece of session state to idle. It removes all four pending runnables, clears
     * the counters and flags, dismisses both dialogs and releases the screen-on flags.
     */
    private void initialBleStatus() {
        Log.d(TAG, "initialBleStatus()");
        btnBle.setEnabled(true);
        intDisconnectCount = 0;
        waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
        scanHandler.removeCallbacks(rnbReScan);
        waitCancelHandler.removeCallbacks(rnbWaitCancel);
        waitConnectedHandler.removeCallbacks(rnbWaitConnected);
        bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        blnBtOn = false;
        waitCancelFlag = false;
        if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
            waitProgressDialog.dismiss();
        }
        if (btProgressDialog != null && btProgressDialog.isShowing()){
            btProgressDialog.dismiss();
        }
        btnBle.setBackgroundResource(R.drawable.bt_button_pressed);
        //將畫面設定回復原始狀態
        releaseScreenOn();
    }

    /**
     * Builds the non-cancelable Bluetooth progress dialog; its button calls cancelBle, which gives
     * the user the only way out.
     */
    private AlertDialog getBtProgressDialog(String title){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_progreess,null);
        builder.setView(view);
        TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        Button btnConfirm=(Button) view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelBle();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Tells the user of a certificate error and sends them to the login screen with their user
     * name.
     */
    private void showCertErrDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view= LayoutInflater.from(this).inflate(R.layout.center_text_dialog,null);
        TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.cert_error));
        builder.setView(view);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent= new Intent();
                intent.putExtra("name",userinfo.getUserName());
                intent.setClass(NewOrEditBloodPressure.this,login.class);
                startActivity(intent);
                finish();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The dialog is shown on the UI thread; the cancel runnable goes on a fresh handler so later
     * removeCallbacks calls target it.
     */
    private void showCancelWaitDialog(int intWait) {
        Log.d(TAG, "showCancelWaitDialog");
        runOnUiThread(new Runnable() {
            public void run() {
                if (waitProgressDialog != null) {
                    if (!waitProgressDialog.isShowing()) {
                        waitProgressDialog.show();
                    }
                }
            }
        });
        // Replacing the handler means only the latest cancel delay can be removed by
        // initialBleStatus.
        waitCancelHandler = new Handler();
        waitCancelHandler.postDelayed(rnbWaitCancel, intWait);
    }

    /**
     * Builds the dialog that reports a save result; its confirm button re-enables manual saving.
     */
    private AlertDialog getAlertMessageDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        builder.setView(view);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isManualSaved = false;
            }
        });
        return builder.create();
    }

    /**
     * Receives manager events on a background thread; each handler moves to the UI thread before
     * touching state or views.
     */
    private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {
        @Override
        public void onUpdateStatus(final BluetoothDevice bleDevice, final BluetoothStatus status, final int intData) {
            Log.d(TAG, "onUpdateStatus status = " + status + " errorCode = " + intData);
            runOnUiThread(new Runnable() {
                public void run() {
                    // The status is stored even when no session is active, but reactions run only
                    // while blnBtOn is true.
                    bleStatus = status;
                    if (blnBtOn) {
                        // CONNECTING arms the 10-second rnbWaitConnected timeout.
                        if (status == BluetoothStatus.BLE_STATUS_CONNECTING) {
                            waitConnectedHandler = new Handler();
                            waitConnectedHandler.postDelayed(rnbWaitConnected, 10000);
                        } else if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
                            waitConnectedHandler.removeCallbacks(rnbWaitConnected);
                            // A cancel already in progress wins over a connection that has just
                            // finished.
                            if (waitCancelFlag) {
                                if (mBLEManager != null) {
                                    mBLEManager.close();
                                }
                                initialBleStatus();
                                return;
                            } else {
                                bleGetNewData = false;

                                if (btProgressDialog != null&&btProgressDialog.isShowing()){
                                    btProgressDialog.dismiss();
                                }
                                btProgressDialog = getBtProgressDialog(getResources().getString(R.string.receive_bp_data));
                                btProgressDialog.show();
                            }
                        } else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
                            // A disconnect after a successful connection ends the session; a
                            // disconnect straight from connecting counts as a failure and restarts
                            // the scan.
                            if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
                                if (mBLEManager != null) {
                                    mBLEManager.close();
                                }
                                initialBleStatus();
                            } else {
                                if (mBLEManager != null) {
                                    mBLEManager.close(); // add to close all when failure
                                }
                                initialBleStatus();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initialBleScan();
                                    }
                                }, 500);
                            }
                        } else if (status == BluetoothStatus.BLE_ERROR) {
                            // An error during scanning or connecting stops that step and rescans
                            // after 500 ms. An error while connected ends the session only if no
                            // reading has arrived yet.
                            if (preBleStatus == BluetoothStatus.BLE_STATUS_SCANNING || preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                                if (mBLEManager != null) {
                                    if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                                        mBLEManager.close();
                                    } else {
                                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            mBLEManager.scanLeDevice(false);
                                        } else {
                                            mBLEManager.scanLeDevice21(false);
                                        }
                                    }
                                }
                                initialBleStatus();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initialBleScan();
                                    }
                                }, 500);
                            } else if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
                                // Once a reading has arrived, the error is ignored and the
                                // scheduled disconnect closes the link.
                                if (!bleGetNewData) {
                                    StringBuilder builder = new StringBuilder();
                                    String strString = getResources().getString(R.string.ble_please_try_again);
                                    builder.append(strString).append(" (error:").append(intData).append(")");
                                    Toast.makeText(NewOrEditBloodPressure.this, builder.toString(), Toast.LENGTH_SHORT).show();
                                    if (mBLEManager != null) {
                                        mBLEManager.close();
                                    }
                                    initialBleStatus();
                                }
                            }
                        }
                        // Recorded last so the next report can compare against this one; the early
                        // return above skips it, but initialBleStatus has already set both states
                        // to IDLE.
                        preBleStatus = status;
                    }
                }
            });
        }

        public void onDiscoverDevice(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
            Log.d(TAG, "onDiscoverDevice " + bleDevice.getName() + " " + bleDevice.getAddress() + " " + rssi);
            // A device was found, so the pending rescans are removed and a running scan is no
            // longer restarted.
            scanHandler.removeCallbacks(rnbReScan);
        }

        public void onReceiveWeightScaleMeasurementData(final BluetoothDevice bleDevice, final WeightScaleData weightScaleData) {
        }

        // Copies the meter values into BD, triggers the save once per connection, and restarts the
        // 2-second disconnect timer with each reading.
        public void onReceiveBloodPressureMeasurementData(final BluetoothDevice bleDevice, final com.meldarix.api.BloodPressureData bloodPressureData) {

            Log.d(TAG, "onReceiveBloodPressureMeasurementData SBP = " + bloodPressureData.getSbp() + " DBP = " + bloodPressureData.getDbp() + " Pulse = " + bloodPressureData.getPulse() +" IRR="+bloodPressureData.getIrregularPulseDetection());

            // Runs on the manager's thread; BD and macAddress are written here and read later on
            // the UI thread through message 2.
            macAddress = bleDevice.getAddress();
            BD.setSBP(String.valueOf(bloodPressureData.getSbp()));
            BD.setDBP(String.valueOf(bloodPressureData.getDbp()));
            BD.setPulse(String.valueOf(bloodPressureData.getPulse()));
            BD.setIRPDFlag(bloodPressureData.getIrregularPulseDetection());
            // Only the first reading of a connection posts message 2; repeats update BD but are
            // not saved again.
            if (!bleGetNewData) {
                bleGetNewData = true;
                Message msg = new Message();
                msg.what = 2;
                BtHandler.sendMessage(msg);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnBle.setEnabled(false);
                    waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
                    // Each new reading pushes the disconnect back another 2 seconds, so the link
                    // drops 2 seconds after the last one.
                    waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
                }
            });
        }

        public void onReceiveEcgMeasurementData(final BluetoothDevice bleDevice, final int channel, final byte[] available) {
        }

        public void onReceiveBloodGlucoseMeasurementData(final BluetoothDevice bleDevice, final BloodGlucoseData bloodGlucoseData) {
        }

        public void onReceiveTemperatureMeasurementData(final BluetoothDevice bleDevice, final TemperatureData temperatureData) {
        }

        @Override
        public void onReceiveLogMessage(String msg) {
            // Keeps only log lines that start with the "connectGatt：" prefix, which uses a
            // full-width colon.
            if (msg.startsWith("connectGatt："))
            bleMsg = msg;
        }

    };

    /**
     * Created on the main thread with the activity, so messages are handled there; message 2 shows
     * the meter reading and saves it.
     */
    Handler BtHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    Toast.makeText(NewOrEditBloodPressure.this, R.string.connecting_bt, Toast.LENGTH_SHORT).show();
                    tx_bpbtstatus.setText(R.string.connecting_bt);
                    break;
                // The picker is moved to the reading before InsertBloodPressureData, because that
                // method reads its values back from the picker.
                case 2:
                    if (btProgressDialog != null&&btProgressDialog.isShowing()){
                        btProgressDialog.dismiss();
                    }
                    loadBpData(BD);
                    InsertBloodPressureData(true);
                    tx_bpbtstatus.setText("");
                    break;
                case 3:
                    Toast.makeText(NewOrEditBloodPressure.this, R.string.please_connect_BPmeter_first, Toast.LENGTH_LONG).show();
                    tx_bpbtstatus.setText("");
                    break;
                case 4:
                    Toast.makeText(NewOrEditBloodPressure.this, R.string.please_connect_BPmeter_first, Toast.LENGTH_SHORT).show();
                    tx_bpbtstatus.setText("");
                    break;
                case 5:
                    Toast.makeText(NewOrEditBloodPressure.this, R.string.no_bt_devices, Toast.LENGTH_SHORT).show();
                    tx_bpbtstatus.setText("");
                    break;
            }
            return false;
        }
    });

    /**
     * Keeps the screen on and shows the activity over the lock screen while a scan session runs.
     */
    private void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Clears exactly the flags set in setScreenOn.
     */
    private void releaseScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Runs after every save. New mode refreshes the counters and reloads the newest record stamped
     * with the current time, then shows the message in a dialog. Edit mode returns to the list and
     * shows it as a toast.
     */
    public void Back(String message) {

        if (NewOrEdit) {
            //if user measure BP again
            setBpReachedRate();       //get new measuredRate
            setNotUploadCount();

            BloodPressureData bpRecordNewest = dbHelper.getBPRecordNewest(userinfo.getUserName());
            strDate = GetDateTimeUtil.getDateTime();
            bpRecordNewest.setDate(strDate);
            loadEditBpData(bpRecordNewest);

            // An empty message shows no dialog, so isManualSaved stays true until a dialog is
            // confirmed.
            if (message.length() > 0) {
                AlertDialog alertDialog = getAlertMessageDialog(message);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, BP_list.class);
            intent.putExtra("NewOrEdit", false);    //換到list
            startActivity(intent);
            finish();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds and saves a record from the picker; brageflag true means the values came from a
     * meter. It saves locally, notifies contacts, refreshes the screen, then uploads any pending
     * records when online.
     */
    private void InsertBloodPressureData(boolean brageflag) {
        // Converts picker positions back to values by adding each array's first value, the inverse
        // of loadBpData.
        String SBP = String.valueOf(Integer.valueOf(getResources().getStringArray(R.array.threepicker_sbp)[0]) + BpView.getSBPIdx());
        String DBP = String.valueOf(Integer.valueOf(getResources().getStringArray(R.array.threepicker_dbp)[0]) + BpView.getDBPIdx());
        String Pulse = String.valueOf(Integer.valueOf(getResources().getStringArray(R.array.threepicker_pulse)[0]) + BpView.getPulseIdx());
        // "A" marks an added record and "U" an updated one.
        String updateFlag = NewOrEdit ? "A" : "U";
        String autoMeasureFlag = "N";

        // Meter readings overwrite the remark with a fixed text, are marked "Y", and take the
        // irregular-pulse flag from BD.
        if (brageflag) {
            tvBPRemark.setText(getResources().getString(R.string.record_by_pressure_meter));
            autoMeasureFlag = "Y";
            irFlag = BD.getIRPDFlag() == 1;
        }
        String remark = tvBPRemark.getText().toString();
        // Backslashes and double quotes are removed from the remark before it is stored or sent.
        remark = remark.replace("\\", "");
        remark = remark.replace("\"", "");

        final GetDateTimeUtil dateTimeUtil = new GetDateTimeUtil();
        // The stored time is the shown minute-level time plus the current seconds.
        BloodPressureData bpdata = new BloodPressureData(userinfo.getUserName(), strDate + ":" + dateTimeUtil.getSecond(), SBP, DBP, Pulse, remark, ServerId, 1, recordId, irFlag ? 1 : 0, updateFlag, autoMeasureFlag, macAddress, "NP", lastUpdate);

        // The local save comes first, so the contact alert and the refresh in Back read a database
        // that already holds the new record.
        SaveInLocal(bpdata);
        // The emergency contacts set in the settings hear of the newest reading.
        InformRelatedParty();
        // In edit mode this finishes the activity, but the upload and banner steps below still
        // run.
        Back(getResources().getString(R.string.save_success));


        // Uploads every pending record of the user, not just this one.
        if (commonfun.haveInternet(this, false)) {
            BloodPressureData[] data = dbHelper.getNotUploadBPRecordByUserName(userinfo.getUserName(), null);
            uploadData(data);
        }
        // check bp value is it over or not
        // if normal banner show up in blue
        // if abnormal banner show up in red
        macAddress = "NULL";
        // Cleared so the next record does not reuse the last-update value or meter address of this
        // one.
        lastUpdate = "";
        setBpWarningMsg(bpdata);
    }

    /**
     * Inserts in new mode and updates by recordId in edit mode; a database exception is shown as a
     * toast and the flow continues.
     */
    private void SaveInLocal(BloodPressureData bpdata) {
        try {
            if (NewOrEdit)
                dbHelper.addBloodPressure(bpdata);
            else
                dbHelper.updateBpRecord(bpdata, recordId);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a sequential upload of the given records; null or empty input does nothing.
     */
    private void uploadData(final BloodPressureData[] records) {
        if (records == null || records.length == 0) {
            return;
        }
        // The shared flag stays true until the last record's callback clears it.
        BloodPressureAPI.isRecordUploading = true;
        // The chain runs from index 0 to length - 1, for example indexes 0, 1 and 2 for three
        // records.
        uploadData(bloodPressureAPI, records, userinfo.getUserName(), userinfo.getUserPwd(), records.length - 1, 0);
    }

    /**
     * Uploads one record and, from its callback, the next one, so requests never overlap. Records
     * without a server id are added; the others are updated.
     */
    private void uploadData(final BloodPressureAPI bloodPressureAPI, final BloodPressureData[] records, final String account, final String password, final int total, final int current) {
        final BloodPressureData record = records[current];
        SoapRequestFinish o = new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String methodName, String status, HashMap<String, Object> data) {
                if ("0".equals(status)) {
                    String strServerId = (String) data.get("serverId");
                    // A serverId of "-1" leaves the record flagged as not uploaded so a later save
                    // retries it.
                    if (!"-1".equals(strServerId)) {
                        record.setServerId(Integer.parseInt(strServerId));
                        record.setUpdateFlag(0);
                        DatabaseProvider.getInstance().getDatabaseHelper().updateBpRecord(record, record.getRecordId());
                    }
                }
                // The next upload starts after each reply whatever its status, so one failure does
                // not stop the rest.
                if (total != current) {
                    uploadData(bloodPressureAPI, records, account, password, total, current + 1);
                } else {
                    BloodPressureAPI.isRecordUploading = false;
                    setNotUploadCount();
                }
            }
        };
        // A server id of 0 means the server has never stored this record.
        if (record.getServerId() == 0) {
            bloodPressureAPI.addRecordV4(account, password, record, o);
        } else {
            bloodPressureAPI.updateRecordV3(account, password, record, o);
        }
    }

    /**
     * Builds an alert text from the first record returned for the user. If the high-reading flag
     * is set, it requests mail type "2"; otherwise, if the measure flag is set, mail type "1";
     * then it texts it to either contact phone that is non-empty.
     */
    private void InformRelatedParty() {
        BloodPressureData[] bds = dbHelper.getBpRecordArrayByUserName(userinfo.getUserName(), false);

        MemberData member_data = new MemberData("", "", "", "", "", "", "", "", "", "", "", "");
        // Fills member_data in place with the user's alert settings and contact phones.
        dbHelper.getConcernList(userinfo.getUserName(), member_data);

        int sbp_dbp = 0;
        String strMsg = "";
        // BD is replaced by the stored record, so the alert reflects the database, not the raw
        // meter values.
        if (bds != null)
            BD = bds[0];

        sbp_dbp = BpOverHighOrLow(BD);

        if (BD != null) {
            String heading = getResources().getString(R.string.hello_comma);
            String name = BD.getUserName();
            String strNormal = getResources().getString(R.string.BP_normal);
            String strHigh = getResources().getString(R.string.BP_too_high);
            String strLow = getResources().getString(R.string.BP_too_low);
            String strTime = getResources().getString(R.string.at) + BD.getDate();
            String strSBP = getResources().getString(R.string.systolic_BP) + ":" + BD.getSBP();
            String strDBP = getResources().getString(R.string.diastolic_BP) + ":" + BD.getDBP();
            String strPulse = getResources().getString(R.string.heart_beat) + ":" + BD.getPulse();
            String strTail = getResources().getString(R.string.mail_tail) + getResources().getText(R.string.company_name) + getResources().getText(R.string.regards);

            if (sbp_dbp == 1)
                strMsg = heading + name + strTime + getResources().getString(R.string.user_latest_measurement) + strHigh + "\n" + strSBP + "\n" + strDBP + "\n" + strPulse + "\n" + strTail;
            else if (sbp_dbp == -1)
                strMsg = heading + name + strTime + getResources().getString(R.string.user_latest_measurement) + strLow + "\n" + strSBP + "\n" + strDBP + "\n" + strPulse + "\n" + strTail;
            else
                strMsg = heading + name + strTime + getResources().getString(R.string.user_latest_measurement) + strNormal + "\n" + strSBP + "\n" + strDBP + "\n" + strPulse + "\n" + strTail;

            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {

            } else if (Locale.getDefault().getLanguage().equals("zh")) {
                if (Locale.getDefault().getCountry().equals("CN")) {

                }
            }
            //依據設定的事件作動
            if (member_data.getBpHighFlag() == 1) {    //優先使用 有不正常則為此項
                // The high-reading setting takes precedence over the measure setting; both send
                // the same SMS text.
                SendEmailToEmergentContactPerson(userinfo.getUserName(), "2", BD);
                if (member_data.getNoticePhone_1().length() > 0)
                    SendSMSToRelatedParty(member_data.getNoticePhone_1(), strMsg);
                if (member_data.getNoticePhone_2().length() > 0)
                    SendSMSToRelatedParty(member_data.getNoticePhone_2(), strMsg);
            } else if (member_data.getBpMeassureFlag() == 1) {    //量測   無設定不正常只有量測項
                SendEmailToEmergentContactPerson(userinfo.getUserName(), "1", BD);
                if (member_data.getNoticePhone_1().length() > 0)
                    SendSMSToRelatedParty(member_data.getNoticePhone_1(), strMsg);
                if (member_data.getNoticePhone_2().length() > 0)
                    SendSMSToRelatedParty(member_data.getNoticePhone_2(), strMsg);
            }
        } else
            Log.i(TAG, "BD gets nothing");
    }

    /**
     * Asks the server to mail the emergency contacts; MailType is "2" or "1" from
     * InformRelatedParty, and no completion callback is given.
     */
    private void SendEmailToEmergentContactPerson(String userName, String MailType, BloodPressureData bloodPressureData) {
        bloodPressureAPI.sendEmailToEmergentContactPersonByBP(userName, MailType, bloodPressureData, null);
    }

    private void SendMailToRelatedParty(String receiver, String body) {
        if (receiver == null)
            return;

        try {
            GmailSender sender = new GmailSender("sender@mail.example", "PASSWORD_PLACEHOLDER");
            sender.sendMail(getResources().getString(R.string.latest_measure_BP), body, "sender@mail.example", receiver);
        } catch (Exception e) {
            Log.e(TAG, "SendMail: " + e.getMessage(), e);
        }
    }

    /**
     * Sends the alert text to one phone number; a null receiver does nothing, and a send failure
     * is logged and shown as a toast.
     */
    private void SendSMSToRelatedParty(String receiver, String body) {
        if (receiver == null)
            return;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // The first element of calculateLength is the number of SMS parts needed; more than
            // one uses a multipart send.
            if (SmsMessage.calculateLength(body, false)[0] > 1)
                smsManager.sendMultipartTextMessage(receiver, null, smsManager.divideMessage(body), null, null);
            else
                smsManager.sendTextMessage(receiver, null, body, null, null);
        } catch (Exception e) {
            Log.e(TAG, "SendSMS: " + e.getMessage(), e);
            Toast.makeText(getApplicationContext(), R.string.failed_sending_message, Toast.LENGTH_SHORT).show();
        }
    }
    ///////////////////////////// BLE end //////////////////////////////////////////
}
