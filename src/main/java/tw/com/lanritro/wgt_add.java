package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.weightscale.WS0102B00000000BleDevice;
import com.meldarix.weightscale.WS0202B00000000BleDevice;
import com.meldarix.weightscale.WS0202B0001BleDevice;
import com.meldarix.weightscale.WSGBP950BleDevice;
import com.meldarix.weightscale.WSGSH1030001BleDevice;
import com.meldarix.weightscale.WSGSH1030002BleDevice;
import com.landaNix.picker.DateTimePicker;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.MeasurementAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.IHealthData;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

/**
 * Relies on dbHelper, userinfo and commonfun, and on the permission helpers startRequest,
 * onRequestResult, needGps and requestForGps, all inherited from MainActivity.
 */
public class wgt_add extends MainActivity {
	/** Broadcast action of L10N_WeightRecordUploadService */
	public static final String myService1 = SoHappyParameter.appName + "_WEIGHT_RECORD_UPLOAD_SERVICE";
    /**
     * Preference key for a one-time flag; once it is true, checkScaleInfo no longer opens
     * ManualScaleActivity on entry.
     */
    public static final String PREF_SCALE_LEARNED = "PREF_SCALE_LEARNED";
    private static String TAG = "wgt_add";

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult resumes scanning only
     * for this code together with RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * True for a new record (tab bar and Bluetooth button shown, manual saves marked "A"), false
     * when editing an existing record; it also decides where Back and onBackPressed navigate.
     */
    private boolean NewOrEdit = true;
    public String[] WeightBegin;
    public String[] WeightTarget;
    /**
     * Current record as strings in a fixed order: 0 weight, 1 body fat, 2 waist, 3 buttock, 4
     * water, 5 muscle, 6 bone, 7 BMR, 8 visceral fat level, 9 impedance, 10 protein;
     * refreshRecordView parses it into the float fields.
     */
    public String[] WeightNow;
    /**
     * Float values of the current record; InsertWeightData saves from these, so they must be
     * refreshed by refreshRecordView or by the manual-save parse before it runs.
     */
    public float fweight = 0, fbodyfat = 0, fwaistlint = 0, fbuttock = 0;
    private float fwater = 0, fmuscle = 0, fbone = 0;
    private float fBMR = 0, fvisceralFat = 0, fprotein = 0;
    /**
     * strDate is the shown measurement time without seconds; strOrgDate is the full date of the
     * record being edited and, when set, makes SaveInLocal update instead of insert; strServerID
     * is empty for a record not yet on the server.
     */
    private String strDate, strHeight, strServerID, strOrgDate, strLastUpdate, impedance = "0";
    /**
     * Address of the scale that sent the current reading; empty for manual entries.
     */
    private String MacAddress = "";
    /**
     * LeSupport becomes true once Bluetooth is found usable and gates the cancel calls in the
     * lifecycle methods; blnBtOn is true from the start of a scan session until initialBleStatus
     * resets it, and decides what onClickBtBtn does.
     */
    private boolean LeSupport = false, blnBtOn = false;
    /**
     * Last sampled ruler scroll offset, one field shared by all rulers, which isScrolling compares
     * against to tell whether a ruler is still moving.
     */
    private int position = 0;
    /**
     * Static, so these survive across instances; mAge is passed to the BMI message and is never
     * reassigned in this class, while isMale changes only when the stored gender is "0" or "1".
     */
    private static int mAge = 18;
    private static boolean isMale = true;

    /**
     * Age from the stored birthday, used to pick the body-fat thresholds.
     */
    private int currentAge;

    /**
     * Opaque ARGB colors for a value inside its range (BLUE) and outside it (RED).
     */
    public final int BLUE = 0xFF04AF6D;
    public final int RED = 0xFFFF0000;

    private TextView tx_Weight, tx_wgtbmr, tx_BodyFat, tx_FatMass, tx_wgtbmi, tx_wgtWater, tx_wgtMuscle,
            tx_wgtBone, tx_wgtVfatLevel, tx_wgtProtein, tx_muscleRate, tvDate, tvUnuploadCount;
    protected TextView tx_MetabolismPower;
    public TextView tx_btstatus, tx_bodyFatWarningMessage, tx_wgtWarningMessage;

    /**
     * Holder for the latest scale reading; each received packet replaces it with a fresh all-zero
     * instance before filling it.
     */
    public IHealthData HD = new IHealthData(0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0);
    private BLEManager mBLEManager;
    /**
     * bleStatus is the latest status from BLEManager; preBleStatus is the one before it, which the
     * BLE_ERROR branch uses to tell whether the error came while scanning, connecting or
     * connected.
     */
    private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE, preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
    /**
     * Separate handlers so each pending Runnable can be removed on its own; three of them are
     * replaced with new instances before posting, and removeCallbacks in initialBleStatus only
     * reaches the instance currently held in the field.
     */
    private Handler waitDisconnectHandler = new Handler(), scanHandler = new Handler(), waitConnectedHandler = new Handler(),
            mHandler = new Handler(), waitCancelHandler = new Handler();
    /**
     * Set while a cancel is waiting for the link to settle; if a connection completes in that
     * window, onUpdateStatus closes it instead of starting a transfer.
     */
    private boolean waitCancelFlag = false;
    /**
     * Cleared on each CONNECTED status; the first measurement packet sets it and triggers the
     * save, so later packets from the same connection are not saved again.
     */
    private boolean bleGetNewData;
    /**
     * intScanRepeaterCount counts rnbReScan runs within one scan session; intDisconnectCount
     * counts rnbWaitDisconnect retries.
     */
    private int intScanRepeaterCount = 0, intDisconnectCount = 0;
    private ImageButton mybtBtn;
    /**
     * Tells onRequestResult which flow asked for permission: true for Bluetooth, false for
     * sharing.
     */
    private boolean bt_or_share = true;

    /**
     * Dialog with a cancel button shown while searching for or receiving from the scale; the field
     * holds only the most recently created one.
     */
    private AlertDialog btProgressDialog;
    /**
     * Non-cancelable spinner shown while a Bluetooth cancel waits for rnbWaitCancel.
     */
    private ProgressDialog waitProgressDialog;
    private String bleMsg = "";

    /**
     * Reset only from the OK button of a dialog built by getAlertMessageDialog.
     */
    private boolean isManualSaved = false; // Prevent saving twice when save button clicked quickly.


    /**
     * Shared SOAP API object used for every upload from this screen.
     */
    private final MeasurementAPI measurementAPI = SoapProvider.getInstance().getMeasurementAPI();

    /**
     * Order matters: the custom-title request must come before setContentView, the views must
     * exist before getModifyRecord sets the date label, and the profile and record must be loaded
     * before refreshRecordView reads them. Any exception is printed and sent through
     * commonfun.sendErrLog, leaving the screen partly set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remembered so setTitleText applies the custom title layout only when the feature was
        // granted.
        boolean blnRedraw = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.wgt_add);

        try {
            Intent thisin = getIntent();
            NewOrEdit = thisin.getBooleanExtra("NewOrEdit", true);
            String msg = getIntent().getStringExtra("date");
            String autoMeasure = getIntent().getStringExtra("autoMeasure");
            // Only the exact extra value "Y" turns on auto-measure mode, which locks the rulers
            // and the date label and hides the save button.
            boolean blnAutoMeasure = autoMeasure != null && autoMeasure.equals("Y");

            getUserBodyInfo();
            checkScaleInfo();

            findViewsAndObjectInitialSet(NewOrEdit, blnAutoMeasure);

            // No date extra means a fresh record prefilled from the newest stored one; with a date
            // the matching record is loaded and its full date kept in strOrgDate so the save
            // updates that row.
            if (msg == null) {
                getLastRecord();
                strServerID = "";
                strLastUpdate = "";
            } else {
                getModifyRecord(msg);
                strOrgDate = msg;
                strLastUpdate = getIntent().getStringExtra("LastUpdate");
            }
            refreshRecordView();

            initialBle();
            setTitleText(blnRedraw, NewOrEdit, blnAutoMeasure);
            setNotUploadCount();
        } catch (Exception e) {
            e.printStackTrace();
            commonfun.sendErrLog(e, this, "wgt_add onCreate Exception");
        }
    }

    /**
     * Loads the begin and target weight records, age, height and gender of the current user;
     * height falls back to "170" only when the lookup returns null.
     */
    private void getUserBodyInfo() {
        WeightBegin = dbHelper.getBasicWwightRecord(userinfo.getUserName(), "B");
        WeightTarget = dbHelper.getBasicWwightRecord(userinfo.getUserName(), "T");
        String userBirthday = dbHelper.getBirthdayInUserTable(userinfo.getUserName());
        currentAge = CommonFunction.birthdayToAge(userBirthday);
        strHeight = dbHelper.getUserHeight(userinfo.getUserName());
        if (strHeight == null)
            strHeight = "170";
        String strSex = dbHelper.getGenderInUserTable(userinfo.getUserName());
        // A gender other than "0" or "1" leaves the static isMale as it was.
        if (strSex.equals("0")) {
            isMale = false;
        } else if (strSex.equals("1")) {
            isMale = true;
        }
    }

    /**
     * Opens the scale guide only while the stored flag is false; the flag is written before the
     * activity starts, so the guide is not opened again on later visits.
     */
    private void checkScaleInfo() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isScaleLearned = sharedPref.getBoolean(PREF_SCALE_LEARNED, false);
        if (!isScaleLearned) {
            sharedPref.edit().putBoolean(PREF_SCALE_LEARNED, true).apply();
            Intent intent = new Intent(this, ManualScaleActivity.class);
            startActivity(intent);
        }
    }

    /**
     * blnHeaderVisible receives NewOrEdit, so editing hides the tab bar and makes the Bluetooth
     * button invisible. In auto-measure mode the six editable rulers get scrollTouchDisable so
     * their values only come from the scale; the protein ruler is always locked because its value
     * is computed from weight, water and muscle.
     */
    private void findViewsAndObjectInitialSet(boolean blnHeaderVisible, boolean blnAutoMeasure) {
        tvUnuploadCount = findViewById(R.id.tvHeader);
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout_info);
        // Tapping the info area opens the scale guide again at any time.
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(wgt_add.this, ManualScaleActivity.class);
                startActivity(it);
            }
        });

        RelativeLayout btn_help = findViewById(R.id.relativeLayout_note);
        // Passes the current values to the body-info screen; the weight comes from WeightNow[0],
        // the other values from the float fields.
        btn_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(wgt_add.this, ClassNameInfo.BodyInfoActivityClass);
                it.putExtra("Weight", Float.valueOf(WeightNow[0]));
                it.putExtra("Bmr", fBMR);
                it.putExtra("Fat", fbodyfat);
                it.putExtra("Fwater", fwater);
                it.putExtra("Fmuscle", fmuscle);
                it.putExtra("Fbone", fbone);
                it.putExtra("FvisceralFat", fvisceralFat);
                it.putExtra("Fprotein", fprotein);
                startActivity(it);
            }
        });

        tx_Weight = findViewById(R.id.tx_wgtWeight);
        tx_wgtbmi = findViewById(R.id.tx_wgtbmi);
        tx_wgtbmr = findViewById(R.id.tx_wgtbmr);
        tx_BodyFat = findViewById(R.id.tx_wgtBodyFat);
        tx_FatMass = findViewById(R.id.tx_fatmass);
        tx_MetabolismPower = findViewById(R.id.tx_mp);
        tx_wgtWater = findViewById(R.id.tx_wgtWater);
        tx_wgtMuscle = findViewById(R.id.tx_wgtMuscle);
        tx_muscleRate = findViewById(R.id.tx_muscleRate);
        tx_wgtBone = findViewById(R.id.tx_wgtBone);
        tx_wgtVfatLevel = findViewById(R.id.tx_wgtVfatLevel);
        tx_wgtProtein = findViewById(R.id.tx_wgtProtein);

        tx_wgtWarningMessage = findViewById(R.id.tx_wgtWarningMessage);
        tx_bodyFatWarningMessage = findViewById(R.id.tx_bodyFatWarningMessage);
        tx_btstatus = findViewById(R.id.tx_btstatus);

        LinearLayout ll_tabbar = findViewById(R.id.ll_tabbar);
        setTabbar(ll_tabbar);
        setTabPhoto();
        mybtBtn = findViewById(R.id.bt_wgt);

        if (blnHeaderVisible) {
            ll_tabbar.setVisibility(View.VISIBLE);
            mybtBtn.setVisibility(View.VISIBLE);
        } else {
            ll_tabbar.setVisibility(View.GONE);
            mybtBtn.setVisibility(View.INVISIBLE);
        }

        tvDate = findViewById(R.id.tv_wgtAddHeader);

        if (blnAutoMeasure) {
            tvDate.setEnabled(false);
            findViewById(R.id.hsv_wgtWeightRuler).setOnTouchListener(scrollTouchDisable);
            findViewById(R.id.hsv_wgtBodyFatRuler).setOnTouchListener(scrollTouchDisable);
            findViewById(R.id.hsv_wgtWaterRuler).setOnTouchListener(scrollTouchDisable);
            findViewById(R.id.hsv_wgtMuscleRuler).setOnTouchListener(scrollTouchDisable);
            findViewById(R.id.hsv_wgtBoneRuler).setOnTouchListener(scrollTouchDisable);
            findViewById(R.id.hsv_wgtVfatLevelRuler).setOnTouchListener(scrollTouchDisable);
        } else {
            findViewById(R.id.hsv_wgtWeightRuler).setOnTouchListener(scrollTouch);
            findViewById(R.id.hsv_wgtBodyFatRuler).setOnTouchListener(scrollTouch);
            findViewById(R.id.hsv_wgtWaterRuler).setOnTouchListener(scrollTouch);
            findViewById(R.id.hsv_wgtMuscleRuler).setOnTouchListener(scrollTouch);
            findViewById(R.id.hsv_wgtBoneRuler).setOnTouchListener(scrollTouch);
            findViewById(R.id.hsv_wgtVfatLevelRuler).setOnTouchListener(scrollTouch);
        }

        // The protein ruler never takes touch; the ruler handler moves it with smoothScrollTo
        // whenever weight, water or muscle change.
        findViewById(R.id.hsv_wgtProteinRuler).setOnTouchListener(scrollTouchDisable);

        // Created once here and reused by showWaitProgressDialog; not cancelable, so the user
        // waits until rnbWaitCancel resets the state.
        waitProgressDialog = new ProgressDialog(this);
        waitProgressDialog.setMessage(getResources().getString(R.string.processing));
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Adjusts the custom title bar after the content is set: share shown, settings hidden, list
     * and chart buttons removed when editing, title text by mode, and the save button hidden in
     * auto-measure mode. Each view is null-checked because the title layout is only applied when
     * blnShowTitleBar is true.
     */
    private void setTitleText(boolean blnShowTitleBar, boolean NewOrEdit, boolean autoMeasure) {
        if (blnShowTitleBar)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);

        RelativeLayout rl_share = findViewById(R.id.rl_btnshare);
        if (rl_share != null)
            rl_share.setVisibility(View.VISIBLE);

        RelativeLayout rl_setting = findViewById(R.id.rl_btnSet);
        if (rl_setting != null)
            rl_setting.setVisibility(View.GONE);

        RelativeLayout rlTitleBarNew = findViewById(R.id.rlTitleBarNew);
        if (rlTitleBarNew != null && !NewOrEdit) {
            rlTitleBarNew.removeView(findViewById(R.id.rl_btnlist));
            rlTitleBarNew.removeView(findViewById(R.id.rl_btnchart));
        }

        TextView textView1 = findViewById(R.id.textView1);
        if (textView1 != null) {
            if (NewOrEdit)
                textView1.setText(R.string.wgt_strNewWeightRecord);
            else
                textView1.setText(R.string.wgt_strEditWeightRecord);
        }

        Button btnTitle = findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            if (autoMeasure) {
                btnTitle.setVisibility(View.GONE);
            } else {
                btnTitle.setText(R.string.strSave);
                btnTitle.setVisibility(View.VISIBLE);
            }
        }

        ImageView imgView_title = findViewById(R.id.imgView_title);
        if (imgView_title != null)
            imgView_title.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows how many of the user's weight records are still waiting for upload; called at start,
     * after each save in new-record mode and when the upload chain ends.
     */
    public void setNotUploadCount() {
        int intCount = dbHelper.getNotUploadWeightRecordCountByUserName(userinfo.getUserName());
        Log.d(TAG, "setNotUploadCount: " + intCount);
        String msg = getResources().getString(R.string.weightRecord_) + intCount
                + getResources().getString(R.string.how_many_not_uploaded);
        tvUnuploadCount.setText(msg);
    }

    /**
     * Prefills the screen from the user's newest record but stamps it with the current time, and
     * strOrgDate stays unset, so a save stores a new reading.
     */
    private void getLastRecord() {
        Log.d(TAG, "getLastRecord()");
        WeightRecord wr = dbHelper.getWeightRecordNewest(userinfo.getUserName());

        WeightNow = new String[]{
                wr.getWeight(), wr.getBodyFat(),
                wr.getWaistLine(), wr.getButtock(),
                wr.getWater(), wr.getMuscle(),
                wr.getBone(), wr.getBasalMetabolism(),
                wr.getVisceralFatLevel(), wr.getImpedance(), wr.getProtein()
        };

        strDate = GetDateTimeUtil.getDateTime();
    }

    /**
     * Loads the record stored under date; if it has no weight, only the date is reset to now and
     * shown, and WeightNow is left as it was.
     */
    private void getModifyRecord(String date) {
        Log.d(TAG, "getModifyRecord()");
        WeightRecord wr = dbHelper.getWeightRecordByDate(date, userinfo.getUserName());

        strServerID = wr.getServerID();

        if (wr.getWeight() == null) {
            strDate = GetDateTimeUtil.getDateTime();
            tvDate.setText(strDate);
        } else {
            WeightNow = new String[]{
                    wr.getWeight(), wr.getBodyFat(),
                    wr.getWaistLine(), wr.getButtock(),
                    wr.getWater(), wr.getMuscle(),
                    wr.getBone(), wr.getBasalMetabolism(),
                    wr.getVisceralFatLevel(), wr.getImpedance(), wr.getProtein()
            };

            // Drops the seconds so the label and picker show minutes only; a time ending
            // "08:15:42" splits into three parts and becomes "08:15". InsertWeightData appends the
            // current second again when saving.
            if (date.split(":").length < 3)
                strDate = date;
            else
                strDate = date.split(":")[0] + ":" + date.split(":")[1];
        }
    }

    /**
     * Parses WeightNow into the float fields synchronously, then applies ruler positions, labels
     * and colors after 100 ms. Callers such as checkDeviceAndSaveData rely on the synchronous part
     * being done on return. Fields 7 to 10 may be null or empty and fall back to 0 ("0" for
     * impedance); a protein of "NaN" also becomes 0.
     */
    private void refreshRecordView() {
        Log.d(TAG, "refreshRecordView()");
        tvDate.setText(strDate);

        if (WeightNow[0].isEmpty()) fweight = 0;
        else fweight = Float.valueOf(WeightNow[0]);

        if (WeightNow[1].isEmpty()) fbodyfat = 0;
        else fbodyfat = Float.valueOf(WeightNow[1]);

        if (WeightNow[2].isEmpty()) fwaistlint = 0;
        else fwaistlint = Float.valueOf(WeightNow[2]);

        if (WeightNow[3].isEmpty()) fbuttock = 0;
        else fbuttock = Float.valueOf(WeightNow[3]);

        if (WeightNow[4].isEmpty()) fwater = 0;
        else fwater = Float.valueOf(WeightNow[4]);

        if (WeightNow[5].isEmpty()) fmuscle = 0;
        else fmuscle = Float.valueOf(WeightNow[5]);

        if (WeightNow[6].isEmpty()) fbone = 0;
        else fbone = Float.valueOf(WeightNow[6]);

        if (WeightNow[7] != null && !WeightNow[7].isEmpty()) fBMR = Float.valueOf(WeightNow[7]);
        else fBMR = 0;

        if (WeightNow[8] != null && !WeightNow[8].isEmpty()) fvisceralFat = Float.valueOf(WeightNow[8]);
        else fvisceralFat = 0;

        if (WeightNow[9] != null && !WeightNow[9].isEmpty()) impedance = WeightNow[9];
        else impedance = "0";

        if (WeightNow[10] == null || WeightNow[10].isEmpty() || WeightNow[10].equals("NaN"))
            fprotein = 0;
        else fprotein = Float.valueOf(WeightNow[10]);

        // Everything below runs 100 ms later on this thread's looper; the float fields are already
        // final, so code that runs right after refreshRecordView may read them before the labels
        // change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Pixels per ruler unit, i.e. 50 dp per unit. At densityDpi 480 this is 150 px, so
                // a weight of 65.3 scrolls to 9795 px; GetScrollNum does the reverse.
                final float ten = displayMetrics.densityDpi * 50 / 160f;

                ((HorizontalScrollView) findViewById(R.id.hsv_wgtWeightRuler)).smoothScrollTo((int) (fweight * ten), 0);
                ((HorizontalScrollView) findViewById(R.id.hsv_wgtBodyFatRuler)).smoothScrollTo((int) (fbodyfat * ten), 0);
                ((HorizontalScrollView) findViewById(R.id.hsv_wgtWaterRuler)).smoothScrollTo((int) (fwater * ten), 0);
                ((HorizontalScrollView) findViewById(R.id.hsv_wgtMuscleRuler)).smoothScrollTo((int) (fmuscle * ten), 0);
                ((HorizontalScrollView) findViewById(R.id.hsv_wgtBoneRuler)).smoothScrollTo((int) (fbone * ten), 0);
                ((HorizontalScrollView) findViewById(R.id.hsv_wgtVfatLevelRuler)).smoothScrollTo((int) (fvisceralFat * ten), 0);
                ((HorizontalScrollView) findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo((int) (fprotein * ten), 0);

                // Formatted with US symbols so the text always uses a dot and parses back with
                // Float.parseFloat on a manual save.
                String weight = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(fweight);
                tx_Weight.setText(weight);
                // Height is read again from the database here; BMI text and colors are updated
                // only when it is not "0".
                strHeight = dbHelper.getUserHeight(userinfo.getUserName());

                if (!strHeight.equals("0") && !weight.equals("")) {
                    double bmi = NewOrEditMemberPlan.getBMI(strHeight, weight);
                    String fixedContent = NewOrEditMemberPlan.getBmiMessage(bmi, isMale, mAge, wgt_add.this);

                    // Blue or red depends on whether the BMI message contains the overweight or
                    // the obesity text.
                    if (!fixedContent.contains(getResources().getString(R.string.weight_over))
                            && !fixedContent.contains(getResources().getString(R.string.obesity))) {
                        tx_Weight.setTextColor(BLUE);
                        tx_wgtbmi.setTextColor(BLUE);
                        tx_wgtWarningMessage.setTextColor(BLUE);
                        tx_wgtWarningMessage.setText(R.string.weight_BMI_good);
                    } else {
                        tx_Weight.setTextColor(RED);
                        tx_wgtbmi.setTextColor(RED);
                        tx_wgtWarningMessage.setTextColor(RED);
                        tx_wgtWarningMessage.setText(R.string.weight_BMI_over);
                    }
                    tx_wgtbmi.setText(fixedContent);
                }

                // BMR is shown as a whole number of kilocalories.
                String wgtbmr = "BMR: " + new DecimalFormat("#").format(fBMR) + getResources().getString(R.string.kcal);
                tx_wgtbmr.setText(wgtbmr);

                String bodyfat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(fbodyfat);
                setBodyFatWarningMessageColor(String.valueOf(fbodyfat));
                tx_BodyFat.setText(bodyfat);

                // Fat mass = weight × body fat % / 100, e.g. 70 kg at 20 % gives "14.0" kg.
                String fatMass = getResources().getString(R.string.fat_mass)
                        + "(FM): " + String.format(Locale.US, "%.1f", (fweight * fbodyfat) / 100.0) + getResources().getString(R.string.kilogram);
                tx_FatMass.setText(fatMass);

                setMetabolismPower(fBMR, fweight);

                //-----waterValue-----
                String waterValue = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(fwater);
                tx_wgtWater.setText(waterValue);

                //-----muscleValue-----
                String muscleValue = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(fmuscle);
                tx_wgtMuscle.setText(muscleValue);
                // Muscle rate is muscle weight as a percentage of body weight.
                String muscleRate = getMuscleRate(fmuscle, fweight);
                String muscleRateResult = getResources().getString(R.string.muscle_rate)
                        + "：" + muscleRate + "%";
                tx_muscleRate.setText(muscleRateResult);

                //-----bone value-----
                String boneValue = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(fbone);
                tx_wgtBone.setText(boneValue);

                //-----visceralFat-----
                String visceralFatValue = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(fvisceralFat);
                tx_wgtVfatLevel.setText(visceralFatValue);
                setVFLWarningMsgColor(visceralFatValue);

                //-----proteinValue-----
                String proteinValue = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(fprotein);
                tx_wgtProtein.setText(proteinValue);
                setProteinWarningMsgColor(proteinValue);

            }
        }, 100);
    }

    /**
     * A visceral fat level below 10 is blue, 10 or above red.
     */
    private void setVFLWarningMsgColor(String value) {
        if (Float.parseFloat(value) < 10) {
            tx_wgtVfatLevel.setTextColor(BLUE);
        } else {
            tx_wgtVfatLevel.setTextColor(RED);
        }
    }

    /**
     * Rounds to one decimal, then colors blue for 0 or for a value within 20–30 for men and 15–30
     * for women, both ends inclusive; e.g. 19.96 rounds to 20.0 and counts as in range for a man.
     */
    private void setProteinWarningMsgColor(String proteinString) {
        Float proteinFloat = Float.valueOf(proteinString);
        float protein = (float) (Math.round(proteinFloat * 10.0) / 10.0);
        if (isMale) {
            if (protein == 0) {
                tx_wgtProtein.setTextColor(BLUE);
            } else if (protein >= 20 && protein <= 30) {
                tx_wgtProtein.setTextColor(BLUE);
            } else {
                tx_wgtProtein.setTextColor(RED);
            }
        } else {
            if (protein == 0) {
                tx_wgtProtein.setTextColor(BLUE);
            } else if (protein >= 15 && protein <= 30) {
                tx_wgtProtein.setTextColor(BLUE);
            } else {
                tx_wgtProtein.setTextColor(RED);
            }
        }

    }

    /**
     * Percent with one decimal: 50 kg muscle of 70 kg gives 714.28…, rounded to 714, divided by 10
     * to "71.4". With both values 0 the NaN rounds to 0 and gives "0.0".
     */
    private String getMuscleRate(float muscleValue, float weightValue) {
        return String.valueOf(Math.round(muscleValue / weightValue * 1000) / (float) 10);
    }

    /**
     * Body fat is rounded to one decimal, then compared with an age-dependent limit: under 30, men
     * below 20 and women below 25 are good; from 30, men below 25 and women below 30. A value on
     * the limit, such as 19.96 rounding to 20.0 for a man under 30, counts as over.
     */
    private void setBodyFatWarningMessageColor(String value) {
        float bodyfat = Float.valueOf(value);
        float b = (float) (Math.round(bodyfat * 10.0) / 10.0);
        if (currentAge < 30) {
            if ((isMale && b < 20) || (!isMale && b < 25)) {
                tx_BodyFat.setTextColor(BLUE);
                tx_bodyFatWarningMessage.setTextColor(BLUE);
                tx_bodyFatWarningMessage.setText(getResources().getString(R.string.bodyfat_good));
            } else {
                tx_BodyFat.setTextColor(RED);
                tx_bodyFatWarningMessage.setTextColor(RED);
                tx_bodyFatWarningMessage.setText(getResources().getString(R.string.bodyfat_over));
            }
        } else {
            if ((isMale && b < 25) || (!isMale && b < 30)) {
                tx_BodyFat.setTextColor(BLUE);
                tx_bodyFatWarningMessage.setTextColor(BLUE);
                tx_bodyFatWarningMessage.setText(getResources().getString(R.string.bodyfat_good));
            } else {
                tx_BodyFat.setTextColor(RED);
                tx_bodyFatWarningMessage.setTextColor(RED);
                tx_bodyFatWarningMessage.setText(getResources().getString(R.string.bodyfat_over));
            }
        }
    }

    /**
     * Makes the screen read-only: hides the save button, makes every ruler ignore touch and
     * disables the date label.
     */
    private void setManualDisable(boolean disable) {
        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setVisibility(View.GONE);
        }

        findViewById(R.id.hsv_wgtWeightRuler).setOnTouchListener(scrollTouchDisable);
        findViewById(R.id.hsv_wgtBodyFatRuler).setOnTouchListener(scrollTouchDisable);
        findViewById(R.id.hsv_wgtWaterRuler).setOnTouchListener(scrollTouchDisable);
        findViewById(R.id.hsv_wgtMuscleRuler).setOnTouchListener(scrollTouchDisable);
        findViewById(R.id.hsv_wgtBoneRuler).setOnTouchListener(scrollTouchDisable);
        findViewById(R.id.hsv_wgtVfatLevelRuler).setOnTouchListener(scrollTouchDisable);
        findViewById(R.id.hsv_wgtProteinRuler).setOnTouchListener(scrollTouchDisable);

        if (tvDate != null) {
            tvDate.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen stops a running Bluetooth session.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (LeSupport && blnBtOn)
            cancelBle();
    }

    /**
     * Same guard as onPause; a repeated cancelBle with bleStatus already idle only resets the
     * state again.
     */
    @Override
    protected void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        if (LeSupport && blnBtOn)
            cancelBle();
    }

    /**
     * Unlike onPause and onStop, cancels whenever Bluetooth was found usable, then releases the
     * BLEManager.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        if (LeSupport)
            cancelBle();
        if (mBLEManager != null)
            mBLEManager.uninitial();
    }

    /**
     * Asks for storage permission first; onRequestResult then calls goShare because bt_or_share is
     * false.
     */
    public void goToShare(View view) {
        bt_or_share = false;
        startRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * Only request code 334 continues. For Bluetooth it first checks needGps and may ask to enable
     * location, whose answer comes back through onGpsEnableResult; for sharing it calls goShare.
     * Any other code shows a permission toast.
     */
    @Override
    protected void onRequestResult(int requestCode) {
        if (requestCode == 334) {
            if (bt_or_share) {
                if (!needGps()) {
                    onClickBtBtn();
                } else {
                    requestForGps();
                }
            } else
                goShare();
        } else {
            Toast.makeText(this, getResources().getString(R.string.feature_need_permission),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onGpsEnableResult(int requestCode) {
        if (requestCode == 334) {
            onClickBtBtn();
        } else {
            Toast.makeText(this, R.string.need_turn_on_gps, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Captures the whole scroll view as an image, saves it to external storage or, if that returns
     * null, to internal storage, and shares it with a text message. Below API 23 a plain file URI
     * is used, otherwise a FileProvider content URI.
     */
    public void goShare() {
        final Context context = this;
        ScrollView sv_wgtAdd = findViewById(R.id.sv_wgtAdd);
        Bitmap bitmap = CommonFunction.getViewBitmap(context, sv_wgtAdd);
        File file = CommonFunction.saveBmpToExternal(bitmap, "WeightResult.png");
        if (file == null) {
            file = CommonFunction.saveBmpToInternal(context, bitmap, "WeightResult.png");
        }

        Uri fileUri;
        if (Build.VERSION.SDK_INT < 23) {
            fileUri = Uri.fromFile(file);
        } else {
            fileUri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", file);
        }
        CommonFunction.shareCheckResult(this,
                getString(R.string.from) + getString(com.wang.avi.R.string.app_name) + getString(R.string.str_share_weight_from) + "\n\n",
                getString(R.string.str_share_link), fileUri);
    }

    /**
     * On API 21 and above scanning starts only after the location permission flow in
     * onRequestResult; older versions go straight to onClickBtBtn.
     */
    public void onCallBT(View v) {
        if (Build.VERSION.SDK_INT >= 21) // Android 5.0 (21)
        {
            bt_or_share = true;
            startRequest(new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        } else {
            onClickBtBtn();
        }
    }

    /**
     * A tap during a session cancels it; otherwise the scale list is rebuilt with the current
     * profile data and a new scan session starts.
     */
    public void onClickBtBtn() {
        if (blnBtOn) {
            cancelBle();
        } else {
            setupBleDevice();
            initialBleScan();
        }
    }

    /**
     * Manual save. The guard flag is set before anything else and is cleared only from the OK
     * button of a dialog built by getAlertMessageDialog. A weight label of "0" shows a warning
     * instead of saving.
     */
    public void onClickTitleBarButton(View view) {


        if (isManualSaved) { // Prevent saving twice when save button clicked quickly.
            return;
        }

        isManualSaved = true;

        if (tx_Weight.getText().toString().equals("0")) {
            AlertDialog warningDialog = getAlertMessageDialog(
                    getResources().getString(R.string.input_correct_weight));
            warningDialog.setCancelable(false);
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.show();
        } else {

            // Values come from the labels, which hold the ruler readings formatted with dots; BMR,
            // impedance and device address are cleared because manual entries carry none.
            fweight = Float.parseFloat(tx_Weight.getText().toString());
            fbodyfat = Float.parseFloat(tx_BodyFat.getText().toString());
            fwater = Float.parseFloat(tx_wgtWater.getText().toString());
            fmuscle = Float.parseFloat(tx_wgtMuscle.getText().toString());
            fbone = Float.parseFloat(tx_wgtBone.getText().toString());
            fvisceralFat = Float.parseFloat(tx_wgtVfatLevel.getText().toString());
            fprotein = Float.parseFloat(tx_wgtProtein.getText().toString());
            fBMR = 0;
            impedance = "0";
            MacAddress = "";
            InsertWeightData(false);
        }
    }

    /**
     * Both navigation buttons finish this screen after starting the target screen.
     */
    public void goToHistoryList(View V) {
        Intent it = new Intent();
        it.setClass(wgt_add.this, wgt_refresh_swipe_list.class);
        it.putExtra("NewOrEdit", true);
        startActivity(it);
        finish();
    }

    public void goToChartActivity(View V) {
        Intent it = new Intent();
        it.setClass(wgt_add.this, wgt_chart.class);
        startActivity(it);
        finish();
    }

    public void CheckTime(View v) {
        showDateTimeDialogWithWheel();
    }

    /**
     * On submit the picked value replaces strDate and the label; cancel leaves both unchanged.
     */
    protected void showDateTimeDialogWithWheel() {
        final DateTimePicker dt = new DateTimePicker(this, 365, 5);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    public void onClickWgtBtUserGuide(View v) {
        Intent it = new Intent();
        it.setClass(this, wgtBtUserGuide.class);
        startActivity(it);
    }

    /**
     * Editing returns to the history list in edit mode; a new record returns to the main page.
     */
    @Override
    public void onBackPressed() {
        if (!NewOrEdit) {
            Intent it = new Intent();
            it.setClass(wgt_add.this, wgt_refresh_swipe_list.class);
            it.putExtra("NewOrEdit", false);
            startActivity(it);
            finish();
        } else {
            Intent it = new Intent();
            it.setClass(wgt_add.this, ClassNameInfo.MyMainPageClass);
            startActivity(it);
            finish();
        }
    }


    ///////////////////////////////////////////////
    //BLE

    private void initialBle() {
        // Registers bleCallback with the shared BLEManager and resets both statuses; without a
        // manager the Bluetooth button is disabled.
        Log.d(TAG, "initialBle()");
        mBLEManager = BLEManager.getInstance();
        if (mBLEManager != null) {
            mBLEManager.Initial(getApplicationContext(), bleCallback);
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        } else {
            mybtBtn.setEnabled(false);
        }
    }

    /**
     * Rebuilds the list of supported scales before each scan. Height "0" becomes "170" and a
     * missing birthday a fixed default; gender "0" or missing is sent as female (1), any other
     * value as male (0). The list is cleared first, then six scale types are added.
     */
    private void setupBleDevice() {
        Log.d(TAG, "setupBleDevice()");
        String userHeight = dbHelper.getUserHeight(userinfo.getUserName());
        if (userHeight.equals("0"))
            userHeight = "170";
        String userBirthday = dbHelper.getBirthdayInUserTable(userinfo.getUserName());
        if (userBirthday == null || userBirthday.equals("")) {
            userBirthday = "1980-01-01";
        }
        String userSex = dbHelper.getGenderInUserTable(userinfo.getUserName());
        String userIsFemale = "1";
        if (userSex == null || userSex.equals("")) {
            userIsFemale = "1";
        } else {
            if (userSex.equals("0")) {
                userIsFemale = "1";
            } else userIsFemale = "0";
        }
        Log.i(TAG, "userIsFemale =" + userIsFemale);

        if (mBLEManager != null) {
            mBLEManager.clearAllDevice();

            // The first three types receive sex, age and height; the G-950 type gets the height
            // rounded to a whole number.
            WS0202B00000000BleDevice device0202b = new WS0202B00000000BleDevice();
            device0202b.setUserInfo(Integer.valueOf(userIsFemale),
                    CommonFunction.birthdayToAge(userBirthday),
                    Double.valueOf(userHeight));
            mBLEManager.addDevice(device0202b.bleDevice);

            WS0202B0001BleDevice device0202B0001 = new WS0202B0001BleDevice();
            device0202B0001.setUserInfo(Integer.valueOf(userIsFemale),
                    CommonFunction.birthdayToAge(userBirthday),
                    Double.valueOf(userHeight));
            mBLEManager.addDevice(device0202B0001.bleDevice);

            WSGBP950BleDevice deviceG950 = new WSGBP950BleDevice();
            deviceG950.setUserInfo(Integer.valueOf(userIsFemale),
                    CommonFunction.birthdayToAge(userBirthday),
                    Math.round(Double.valueOf(userHeight)));
            mBLEManager.addDevice(deviceG950.bleDevice);

            // These three types are added without user data.
            WS0102B00000000BleDevice device0102B00000000 = new WS0102B00000000BleDevice();
            mBLEManager.addDevice(device0102B00000000.bleDevice);

            WSGSH1030001BleDevice device1030001 = new WSGSH1030001BleDevice();
            mBLEManager.addDevice(device1030001.bleDevice);

            WSGSH1030002BleDevice device1030002 = new WSGSH1030002BleDevice();
            mBLEManager.addDevice(device1030002.bleDevice);
        }
    }

    /**
     * Starts one scan session. If Bluetooth is off, the system enable prompt is shown and
     * onActivityResult calls back here; if Bluetooth is unsupported or there is no manager, the
     * button is disabled.
     */
    private void initialBleScan() {
        Log.d(TAG, "initialBleScan()");
        if (mBLEManager != null) {
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            if (mBLEManager.isSupportBluetooth()) {
                if (mBLEManager.isBluetoothAvailable()) {
                    mybtBtn.setEnabled(true);
                    LeSupport = true;
                    // The real scan starts 1 s later and only if the session is still on; blnBtOn
                    // is set just below, well before the delay ends.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (blnBtOn) {
                                if (Build.VERSION.SDK_INT < 21) {
                                    mBLEManager.scanLeDevice(true);
                                } else {
                                    mBLEManager.scanLeDevice21(true);
                                }
                            }
                        }
                    }, 1000);
                    bleStatus = BluetoothStatus.BLE_STATUS_SCANNING;
                    blnBtOn = true;
                    mybtBtn.setBackgroundResource(R.drawable.bt_button);
                    setScreenOn();

                    dismissBTProgressDialog();
                    showBTProgressDialog(getResources().getString(R.string.searching_smart_weight_meter));
                    // Schedules four rescan checks. With no device found: stop at 15 s and restart
                    // 2 s later, stop at 30 s and restart after 4 s, stop at 45 s and restart
                    // after 6 s, and at 60 s give up with a toast. Any discovered device removes
                    // all of them.
                    intScanRepeaterCount = 0;
                    scanHandler.postDelayed(rnbReScan, 15000);
                    scanHandler.postDelayed(rnbReScan, 30000);
                    scanHandler.postDelayed(rnbReScan, 45000);
                    scanHandler.postDelayed(rnbReScan, 60000);
                } else {
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
                }
            } else {
                mybtBtn.setEnabled(false);
            }
        } else {
            mybtBtn.setEnabled(false);
        }
    }

    /**
     * After the user turns Bluetooth on, the button is held disabled for 500 ms and then the scan
     * session is started again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Log.d("wgt_add", "onActivityResult REQUEST_ENABLE_BT RESULT_OK");
            LeSupport = true;
            mybtBtn.setEnabled(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mybtBtn.setEnabled(true);
                    initialBleScan();
                }
            }, 500);
        }
    }

    /**
     * Ends the session in a way that fits the current status. Scanning: stop the scan and wait 3 s
     * with the spinner; connecting or disconnecting: wait 5 s; connected, error or disconnected:
     * close now; otherwise just reset. In the waiting cases waitCancelFlag must be set after
     * initialBleStatus, which clears it, and rnbWaitCancel closes and resets when the wait ends.
     */
    private void cancelBle() {
        Log.d(TAG, "cancelBle() bleStatus=" + bleStatus);
        if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
            if (mBLEManager != null) {
                if (Build.VERSION.SDK_INT < 21) {
                    mBLEManager.scanLeDevice(false);
                } else {
                    mBLEManager.scanLeDevice21(false);
                }
            }
            initialBleStatus();
            waitCancelFlag = true;
            showCancelWaitDialog(3000);
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED
                || bleStatus == BluetoothStatus.BLE_ERROR
                || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
            if (mBLEManager != null)
                mBLEManager.close();
            initialBleStatus();
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING
                || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTING) {
            initialBleStatus();
            waitCancelFlag = true;
            showCancelWaitDialog(5000);    //5 sec
        } else {
            initialBleStatus();
        }
    }

    /**
     * Returns everything to idle: clears the disconnect counter, removes all four pending
     * Runnables, resets statuses and flags, closes both dialogs, shows the idle button image and
     * lets the screen sleep again.
     */
    private void initialBleStatus() {
        Log.d(TAG, "initialBleStatus()");
        intDisconnectCount = 0;
        waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
        scanHandler.removeCallbacks(rnbReScan);
        waitCancelHandler.removeCallbacks(rnbWaitCancel);
        waitConnectedHandler.removeCallbacks(rnbWaitConnected);
        bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        blnBtOn = false;
        waitCancelFlag = false;
        dismissWaitProgressDialog();
        dismissBTProgressDialog();
        mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
        releaseScreenOn();
    }

    /**
     * Retry loop started 2 s after the latest measurement packet: runs 1 to 9 each call
     * disconnectDevice and retry after 1 s; run 10 closes the link and resets. An earlier
     * DISCONNECTED status ends it through initialBleStatus.
     */
    Runnable rnbWaitDisconnect = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "rnbWaitDisconnect intDisconnectCount=" + intDisconnectCount);
                    if (++intDisconnectCount < 10) {
                        if (mBLEManager != null)
                            mBLEManager.disconnectDevice();
                        waitDisconnectHandler = new Handler();
                        waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 1000);
                    } else {
                        if (mBLEManager != null)
                            mBLEManager.close();
                        initialBleStatus();
                    }
                }
            });
        }
    };

    /**
     * Rescan check posted at 15, 30, 45 and 60 s. Runs 1 to 3 stop the scan and restart it after
     * count × 2 s if the status is still scanning; run 4 stops and resets with a try-again toast.
     * Does nothing once the session is off.
     */
    Runnable rnbReScan = new Runnable() {
        @Override
        public void run() {
            if (blnBtOn) {
                intScanRepeaterCount++;
                if (intScanRepeaterCount < 4) {
                    if (Build.VERSION.SDK_INT < 21) {
                        mBLEManager.scanLeDevice(false);
                    } else {
                        mBLEManager.scanLeDevice21(false);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
                                if (Build.VERSION.SDK_INT < 21) {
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
                        @Override
                        public void run() {
                            if (mBLEManager != null) {
                                if (Build.VERSION.SDK_INT < 21) {
                                    mBLEManager.scanLeDevice(false);
                                } else {
                                    mBLEManager.scanLeDevice21(false);
                                }
                            }
                            initialBleStatus();
                            Toast.makeText(wgt_add.this, R.string.ble_please_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * End of a cancel wait: closes whatever link remains and resets to idle.
     */
    final Runnable rnbWaitCancel = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mBLEManager != null)
                        mBLEManager.close();
                    initialBleStatus();
                }
            });
        }
    };

    /**
     * Connect timeout, posted 10 s after CONNECTING: if the status is still connecting, closes,
     * resets and starts a new scan session after 500 ms.
     */
    final Runnable rnbWaitConnected = new Runnable() {
        @Override
        public void run() {
            if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                runOnUiThread(new Runnable() {
                    @Override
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
     * Callbacks from BLEManager; every view change and status update they make is posted with
     * runOnUiThread.
     */
    private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {
        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Finding any device cancels every pending rescan check, so the scan is no longer
            // restarted or given up on a timer.
            Log.d(TAG, "onDiscoverDevice " + device.getName() + " " + device.getAddress() + " " + rssi);
            scanHandler.removeCallbacks(rnbReScan);
        }

        @Override
        public void onUpdateStatus(BluetoothDevice device, final BluetoothStatus status, final int errorCode) {
            // bleStatus is updated on the UI thread before handling. CONNECTING arms the 10 s
            // connect timeout; CONNECTED disarms it and either closes (a cancel is pending) or
            // starts waiting for data; DISCONNECTED closes and resets.
            Log.d(TAG, "onUpdateStatus status=" + status + " errorCode=" + errorCode + " preBleStatus=" + preBleStatus);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bleStatus = status;
                    if (status == BluetoothStatus.BLE_STATUS_CONNECTING) {
                        waitConnectedHandler = new Handler();
                        waitConnectedHandler.postDelayed(rnbWaitConnected, 10000);
                    } else if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
                        waitConnectedHandler.removeCallbacks(rnbWaitConnected);
                        if (waitCancelFlag) {
                            if (mBLEManager != null) {
                                mBLEManager.close();
                            }
                            initialBleStatus();
                            return;
                        } else {
                            bleGetNewData = false;
                            dismissBTProgressDialog();
                            showBTProgressDialog(getResources().getString(R.string.smart_weight_meter_data_sending));
                        }
                    } else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
                        if (mBLEManager != null)
                            mBLEManager.close();
                        initialBleStatus();
                    } else if (status == BluetoothStatus.BLE_ERROR) {
                        // An error while scanning or connecting resets and restarts the search
                        // after 500 ms; an error while connected closes, with a toast showing the
                        // error code only if no reading arrived. After any other previous status
                        // the error is only recorded.
                        if (preBleStatus == BluetoothStatus.BLE_STATUS_SCANNING
                                || preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                            if (mBLEManager != null) {
                                if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                                    mBLEManager.close();
                                } else {
                                    if (Build.VERSION.SDK_INT < 21) {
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
                            if (mBLEManager != null)
                                mBLEManager.close();
                            initialBleStatus();
                            if (!bleGetNewData) {
                                String err = getResources().getString(R.string.ble_please_try_again);
                                Toast.makeText(wgt_add.this, err + " (error:" + errorCode
                                        + ")", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Recorded last so the next status can see what came before; the early return
                    // above skips it, but initialBleStatus has already set it to idle.
                    preBleStatus = status;
                }
            });
        }


        @Override
        public void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data) {
            // Handles each measurement packet: copies it into a fresh HD with out-of-range values
            // set to 0 (BMR, muscle and bone not above 0, water outside 0–100), computes protein,
            // saves only the first packet of a connection, and restarts the 2 s disconnect timer
            // on every packet.
            Log.i(TAG, "onReceiveWeightScaleMeasurementData device = " + device.getName()
                    + ", Weight = " + data.getWeight()
                    + ", PBF = " + data.getPbf()
                    + ", BMI= " + data.getBmi()

                    + ", Muscle = " + data.getMuscle()
                    + ", Bone = " + data.getBone()
                    + ", Bodywater = " + data.getBodywater()
                    + ", Basalmetabolism = " + data.getBasalmetabolism()
                    + ", VisceralFatLevel = " + data.getVisceralFatLevel()
                    + ", Impedance = " + data.getImpedance());
            MacAddress = device.getAddress();

            HD = new IHealthData(0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0,
                    0, 0, 0, 0,
                    0, 0, 0, 0,
                    0, 0, 0, 0,
                    0);

            HD.setKWeight((float) data.getWeight());
            if ((float) data.getBasalmetabolism() > 0)
                HD.setBMR((int) data.getBasalmetabolism());
            else HD.setBMR(0);
            HD.setBf((float) data.getPbf());
            if (((float) data.getBodywater() >= 0) && ((float) data.getBodywater() <= 100)) {
                HD.setWater((float) data.getBodywater());
            } else {
                HD.setWater(0);
            }
            if ((float) data.getMuscle() > 0)
                HD.setMuscle((float) data.getMuscle());
            else HD.setMuscle(0);
            if ((float) data.getBone() > 0)
                HD.setBone((float) data.getBone());
            else HD.setBone(0);
            HD.setVisceralFatLevel((float) data.getVisceralFatLevel());

            // Protein % = (muscle − weight × water / 100) / weight × 100, held to 0–97.4. Example:
            // 70 kg, 55 % water, 50 kg muscle gives (50 − 38.5) / 70 × 100 = 16.4. The fprotein
            // field set here is overwritten from WeightNow by refreshRecordView.
            fprotein = ((HD.getMuscle() - (HD.getKWeight() * (HD.getWater() / 100))) / HD.getKWeight()) * 100;
            if (fprotein < 0) fprotein = 0;
            if (fprotein >= 97.4) fprotein = (float) 97.4;
            HD.setProtein(fprotein);

            HD.setImpedance((float) data.getImpedance());
            Log.d(TAG, "onReceiveWeightScaleMeasurementData protein = " + fprotein);
            final String deviceName = device.getName();

            // The flag is set before posting, so later packets skip this branch even if the save
            // has not run yet.
            if (!bleGetNewData) {
                bleGetNewData = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissBTProgressDialog();
                        checkDeviceAndSaveData(deviceName);
                    }
                });
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Remove then post, so the disconnect loop starts 2 s after the latest packet
                    // rather than the first.
                    waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
                    waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
                }
            });
        }

        // Readings other than weight are ignored on this screen.
        @Override
        public void onReceiveBloodPressureMeasurementData(BluetoothDevice device,
                                                          BloodPressureData data) {
        }

        @Override
        public void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData data) {
        }

        @Override
        public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device,
                                                         BloodGlucoseData data) {
        }

        @Override
        public void onReceiveEcgMeasurementData(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

        }

        // Keeps in bleMsg only the latest log message that starts with the connectGatt prefix.
        @Override
        public void onReceiveLogMessage(final String errorMessage) {
            if (errorMessage.startsWith("connectGatt：")) {
                bleMsg = errorMessage;
            }
        }
    };


    /**
     * Builds a new non-cancelable dialog on each call and stores it in btProgressDialog; callers
     * dismiss the previous one first because only the latest is kept. Its button cancels the
     * Bluetooth session.
     */
    private void showBTProgressDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_progreess, null);
        builder.setView(layout);

        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        tvTitle.setText(msg);

        Button btnConfirm =  layout.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cancelBle();
            }
        });

        btProgressDialog = builder.create();
        btProgressDialog.setCancelable(false);
        btProgressDialog.setCanceledOnTouchOutside(false);
        btProgressDialog.show();
    }

    /**
     * Any exception while dismissing is logged and ignored.
     */
    private void dismissBTProgressDialog() {
        try {
            if (btProgressDialog != null && btProgressDialog.isShowing()) {
                btProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d(TAG, "dismissBTProgressDialog error");
        }
    }

    /**
     * Shows the spinner only if it is not already showing.
     */
    private void showWaitProgressDialog() {
        if (waitProgressDialog != null && !waitProgressDialog.isShowing()) {
            waitProgressDialog.show();
        }
    }

    /**
     * Same handling as dismissBTProgressDialog, for the wait spinner.
     */
    private void dismissWaitProgressDialog() {
        try {
            if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
                waitProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d(TAG, "dismissWaitProgressDialog error");
        }
    }

    /**
     * Error dialog for a certificate failure whose only button opens the login screen with the
     * user name and finishes this screen.
     */
    private void showCertErrDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this)
                .inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = layout.findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.cert_error));
        builder.setView(layout);

        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("name", userinfo.getUserName());
                intent.setClass(wgt_add.this, login.class);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The spinner is posted to the UI thread; the timeout handler is replaced with a new instance
     * on each call, and initialBleStatus removes rnbWaitCancel from that instance.
     */
    private void showCancelWaitDialog(int waitMilliSeconds) {
        Log.d(TAG, "showCancelWaitDialog");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitProgressDialog();
            }
        });
        waitCancelHandler = new Handler();
        waitCancelHandler.postDelayed(rnbWaitCancel, waitMilliSeconds);
    }

    /**
     * Message dialog whose OK button clears isManualSaved, which allows the next manual save.
     */
    private AlertDialog getAlertMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this)
                .inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = layout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        builder.setView(layout);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isManualSaved = false;
            }
        });
        return builder.create();
    }

    /**
     * While a Bluetooth session runs the screen stays on and can show over the lock screen;
     * releaseScreenOn clears the same four flags.
     */
    private void setScreenOn() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }

    private void releaseScreenOn() {
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }

    /**
     * Called after every save. New-record mode refreshes the pending count, reloads the newest
     * record, redraws and shows strmsg in a dialog whose OK re-enables manual save; edit mode
     * returns to the list and shows strmsg as a toast.
     */
    public void Back(String strmsg) {
        Log.d(TAG, "Back " + strmsg);
        if (NewOrEdit) {
            setNotUploadCount();
            getLastRecord();
            refreshRecordView();
            if (strmsg.length() > 0) {
                AlertDialog warningDialog = getAlertMessageDialog(strmsg);
                warningDialog.setCancelable(false);
                warningDialog.setCanceledOnTouchOutside(false);
                warningDialog.show();
            }
        } else {
            Intent it = new Intent();
            it.setClass(wgt_add.this, wgt_refresh_swipe_list.class);
            it.putExtra("NewOrEdit", false);
            startActivity(it);
            finish();
            Toast succ = Toast.makeText(wgt_add.this, strmsg, Toast.LENGTH_LONG);
            succ.show();
        }
    }

    /**
     * deviceCSid is the scale's Bluetooth name. Only names containing "0202B" or "G-950" keep
     * impedance (one decimal) and protein; others store "0" for both. refreshRecordView must run
     * before InsertWeightData because it copies WeightNow into the float fields the save reads.
     */
    private void checkDeviceAndSaveData(String deviceCSid) {
        String protein = "0";
        if (deviceCSid != null && (deviceCSid.contains("0202B") || deviceCSid.contains("G-950"))) {
            impedance = String.format(Locale.US, "%.1f", HD.getImpedance());

            protein = String.valueOf(HD.getProtein());
        } else {
            impedance = "0";
        }
        // Shows the received weight and its BMI in a toast; the weight is formatted with one
        // decimal for the BMI call.
        String bleResult = "Weight = " + HD.getKWeight()
                + ", BMI = " + NewOrEditMemberPlan.getBMI(strHeight, String.format(Locale.US, "%3.1f", HD.getKWeight()));
        Toast.makeText(wgt_add.this, bleResult,
                Toast.LENGTH_SHORT).show();

        // Waist and buttock are "0" here; InsertWeightData takes them from WeightTarget in any
        // case.
        WeightNow = new String[]{
                String.valueOf(HD.getKWeight()), String.valueOf(HD.getBf()),
                "0", "0",
                String.valueOf(HD.getWater()), String.valueOf(HD.getMuscle()),
                String.valueOf(HD.getBone()), String.valueOf(HD.getBMR()),
                String.valueOf(HD.getVisceralFatLevel()), impedance, protein
        };
        refreshRecordView();
        InsertWeightData(true);
    }

    /**
     * Saves the float fields as one WeightRecord, then refreshes the screen through Back and, if
     * online, uploads the records not yet sent. Manual saves are marked auto "N" with upload flag
     * "A" when new or "U" when editing; scale saves are "Y" and "A".
     */
    public void InsertWeightData(boolean blnFromBluetooth) {
        Log.i(TAG, "InsertWeightData");
        String strWeight = String.valueOf(fweight);
        String strBodyFat = String.valueOf(fbodyfat);
        // Waist and buttock come from the target record, not from the current values.
        String strWaistLine = WeightTarget[2];
        String strButtock = WeightTarget[3];
        String strWater = String.valueOf(fwater);
        String strMuscle = String.valueOf(fmuscle);
        String strBone = String.valueOf(fbone);
        String strVisceralfat = String.valueOf(fvisceralFat);
        String strProtein = String.valueOf(fprotein);
        // BMR is stored as a whole number, e.g. 1523.7 becomes "1523".
        int ibmr = ((int) (fBMR));
        String strBmr = String.valueOf(ibmr);
        String strImpedanceRef = impedance;
        String sAuto, sUpload;
        if (!blnFromBluetooth) {
            sAuto = "N";
            if (NewOrEdit)
                sUpload = "A";
            else
                sUpload = "U";
        } else {
            sUpload = "A";
            sAuto = "Y";
        }

        Log.d(TAG, "strWeight = " + strWeight
                + ", strBodyFat = " + strBodyFat
                + ", strWater = " + strWater
                + ", strMuscle = " + strMuscle
                + ", strBone = " + strBone
                + ", strBmr = " + strBmr
                + ", strVisceralfat = " + strVisceralfat);

        GetDateTimeUtil dateTimeUtil = new GetDateTimeUtil();

        // The saved date is the shown minute-precision time plus a colon and the current second
        // from GetDateTimeUtil.
        WeightRecord wr = new WeightRecord(
                userinfo.getUserName(),
                strDate + ":" + dateTimeUtil.getSecond(),
                strWeight, strBodyFat, strWaistLine, strButtock, strBone, strMuscle, strWater,
                1, strServerID, strImpedanceRef, strBmr, strVisceralfat, sUpload, sAuto, MacAddress, strLastUpdate, strProtein);

        SaveInLocal(wr);

        Back(getResources().getString(R.string.save_success));

        // The upload starts only after the local save and Back, so the record is already stored
        // when the device is offline or the upload fails.
        if (commonfun.haveInternet(this, false)) {
            WeightRecord[] wrs = dbHelper.getNotUploadWeightRecordByUserName(userinfo.getUserName(), null);
            uploadData(wrs);
        }
        MacAddress = "";
    }

    /**
     * Updates the row stored under strOrgDate when editing, otherwise inserts; then stores the
     * weight on the user profile. A failure shows its message as a toast, and Back still runs
     * afterwards.
     */
    private void SaveInLocal(WeightRecord wr) {
        try {
            if (strOrgDate != null && strOrgDate.length() != 0) {
                dbHelper.updateWeightRecordByDate(wr, strOrgDate);
            } else {
                dbHelper.addWeightRecord(wr);
            }
            dbHelper.updateUserWeight(userinfo.getUserName(), wr.getWeight());
        } catch (Exception e) {
            Toast.makeText(wgt_add.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**********************************************************************************************
     *                                     Upload to Cloud
     **********************************************************************************************/
    private void uploadData(WeightRecord[] wrs) {
        // Starts the chain with total set to the last index; a null or empty array uploads nothing
        // and leaves the uploading flag as it was.
        if (wrs != null && wrs.length != 0) {
            MeasurementAPI.isRecordUploading = true;
            uploadData(measurementAPI, wrs, userinfo.getUserName(), userinfo.getUserPwd(), wrs.length - 1, 0);
        }
    }

    /**
     * Uploads wrs[current] and starts the next only from its callback, so requests go one at a
     * time in array order. Records without a server id are added, others updated. On result "0"
     * with a server id other than "-1", the id and a cleared update flag are written back under
     * the record's date. After the last record the uploading flag is cleared and the pending count
     * refreshed; a failed record does not stop the chain.
     */
    private void uploadData(final MeasurementAPI measurementAPI, final WeightRecord[] wrs, final String account,
                            final String password, final int total, final int current) {
        final WeightRecord record = wrs[current];

        SoapRequestFinish callback = new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String actionName, String resultCode, HashMap<String, Object> result) {
                if ("0".equals(resultCode)) {
                    String serverId = (String) result.get("serverId");
                    if (!"-1".equals(serverId)) {
                        record.setServerID(serverId);
                        record.setUpdateFlag(0);
                        DatabaseHelper dbHelper = DatabaseProvider.getInstance().getDatabaseHelper();
                        dbHelper.updateWeightRecordByDate(record, record.getDate());
                    }
                }

                if (total != current) {
                    uploadData(measurementAPI, wrs, account, password, total, current + 1);
                } else {
                    MeasurementAPI.isRecordUploading = false;
                    setNotUploadCount();
                }
            }
        };

        if (record.getServerID().length() == 0) {
            measurementAPI.addRecordL10NV2(account, password, record, callback);
        } else {
            measurementAPI.updateRecordV4(account, password, record, callback);
        }
    }

    /**
     * On move and on release, samples the ruler 100 ms later through handler; returning false lets
     * the scroll view keep handling the touch normally.
     */
    private View.OnTouchListener scrollTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    handler.sendMessageDelayed(handler.obtainMessage(view.getId()), 100);
                    break;
            }
            return false;
        }
    };

    /**
     * Consumes every touch so the ruler cannot be dragged; code can still move it with
     * smoothScrollTo.
     */
    private View.OnTouchListener scrollTouchDisable = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    };


    /**
     * Turns a ruler's scroll offset into its value and updates the labels that depend on it, keyed
     * by the view id in msg.what. Then, while the offset keeps changing between samples, it posts
     * itself again every 100 ms so a fling is followed until it stops.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            if ((msg.what == R.id.hsv_wgtWeightRuler) ||
                    (msg.what == R.id.hsv_wgtBodyFatRuler) ||
                    (msg.what == R.id.hsv_wgtWaterRuler) ||
                    (msg.what == R.id.hsv_wgtMuscleRuler) ||
                    (msg.what == R.id.hsv_wgtBoneRuler) ||
                    (msg.what == R.id.hsv_wgtVfatLevelRuler) ||
                    (msg.what == R.id.hsv_wgtProteinRuler)) {

                // Holds the value of whichever ruler sent the message, not only weight.
                String weight = findViewById(msg.what).getScrollX() + "";
                weight = GetScrollNum(weight);
                if (msg.what == R.id.hsv_wgtWeightRuler)  //Weight & BMI
                {
                    // Weight changes the BMI text and colors, protein, fat mass and muscle rate,
                    // and moves the protein ruler to the new protein value.
                    if (!strHeight.equals("") || !weight.equals("")) {
                        double strBmi = NewOrEditMemberPlan.getBMI(strHeight, weight);
                        String fixedContent = NewOrEditMemberPlan.getBmiMessage(strBmi, isMale, mAge, wgt_add.this);

                        if (!fixedContent.contains(getResources().getString(R.string.weight_over))
                                && !fixedContent.contains(getResources().getString(R.string.obesity))) {
                            tx_Weight.setTextColor(BLUE);
                            tx_wgtbmi.setTextColor(BLUE);
                            tx_wgtWarningMessage.setTextColor(BLUE);
                            tx_wgtWarningMessage.setText(R.string.weight_BMI_good);
                        } else {
                            tx_Weight.setTextColor(RED);
                            tx_wgtbmi.setTextColor(RED);
                            tx_wgtWarningMessage.setTextColor(RED);
                            tx_wgtWarningMessage.setText(R.string.weight_BMI_over);
                        }
                        tx_Weight.setText(weight);
                        tx_wgtbmi.setText(fixedContent);

                        String proteinValue = getProteinValue();
                        tx_wgtProtein.setText(proteinValue);
                        setProteinWarningMsgColor(proteinValue);

                        String fatMassResult = getResources().getString(R.string.fat_mass)
                                + "(FM): " + getFatMassValue() + getResources().getString(R.string.kilogram);
                        tx_FatMass.setText(fatMassResult);

                        String muscleRate = getMuscleRate(Float.parseFloat(tx_wgtMuscle.getText().toString()),
                                Float.parseFloat(tx_Weight.getText().toString()));
                        String muscleRateResult = getResources().getString(R.string.muscle_rate)
                                + "：" + muscleRate + "%";
                        tx_muscleRate.setText(muscleRateResult);

                        final DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        final float ten = displayMetrics.densityDpi * 50 / 160f;
                        ((HorizontalScrollView) findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo(
                                (int) (Float.valueOf(getProteinValue()) * ten), 0);
                    }

                } else if (msg.what == R.id.hsv_wgtBodyFatRuler) {
                    // Body fat changes its own colors and the fat mass line.
                    String textVal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf(weight));
                    setBodyFatWarningMessageColor(weight);
                    tx_BodyFat.setText(textVal);

                    String fatMassResult = getResources().getString(R.string.fat_mass)
                            + "(FM): " + getFatMassValue() + getResources().getString(R.string.kilogram);
                    tx_FatMass.setText(fatMassResult);

                } else if (msg.what == R.id.hsv_wgtWaterRuler) {
                    // Water and muscle both feed the protein value, so these cases also move the
                    // locked protein ruler.
                    String textVal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf(weight));
                    tx_wgtWater.setText(textVal);

                    String proteinValue = getProteinValue();
                    tx_wgtProtein.setText(proteinValue);
                    setProteinWarningMsgColor(proteinValue);

                    final DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    final float ten = displayMetrics.densityDpi * 50 / 160f;
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo(
                            (int) (Float.valueOf(getProteinValue()) * ten), 0);

                } else if (msg.what == R.id.hsv_wgtMuscleRuler) {
                    String textVal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf(weight));
                    tx_wgtMuscle.setText(textVal);

                    String muscleRate = getMuscleRate(Float.parseFloat(tx_wgtMuscle.getText().toString()),
                            Float.parseFloat(tx_Weight.getText().toString()));
                    String muscleRateResult = getResources().getString(R.string.muscle_rate)
                            + "：" + muscleRate + "%";
                    tx_muscleRate.setText(muscleRateResult);

                    String proteinValue = getProteinValue();
                    tx_wgtProtein.setText(proteinValue);
                    setProteinWarningMsgColor(proteinValue);

                    final DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    final float ten = displayMetrics.densityDpi * 50 / 160f;
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo(
                            (int) (Float.valueOf(getProteinValue()) * ten), 0);

                } else if (msg.what == R.id.hsv_wgtBoneRuler) {
                    String textVal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf(weight));
                    tx_wgtBone.setText(textVal);

                } else if (msg.what == R.id.hsv_wgtVfatLevelRuler) {
                    String textVal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf(weight));
                    tx_wgtVfatLevel.setText(textVal);
                    setVFLWarningMsgColor(textVal);

                } else if (msg.what == R.id.hsv_wgtProteinRuler) {   //蛋白質
                    String textVal = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf(weight));
                    tx_wgtProtein.setText(textVal);
                    setProteinWarningMsgColor(textVal);
                }

                // position is one field for all rulers; sampling continues only while this ruler's
                // offset differs from the last sampled offset of any ruler.
                if (isScrolling(findViewById(msg.what).getScrollX())) {
                    position = findViewById(msg.what).getScrollX();
                    this.sendMessageDelayed(this.obtainMessage(msg.what), 100);
                }
            }
        }
    };

    /**
     * Returns whether the offset differs from the last sample and stores it as the new sample.
     */
    public boolean isScrolling(int position) {
        boolean isScrolling = position != this.position ? true : false;
        this.position = position;
        return isScrolling;
    }

    /**
     * Inverse of the ruler scale: offset × 160 / (densityDpi × 50), to one decimal. At 480 dpi,
     * 9795 px gives "65.3".
     */
    private String GetScrollNum(String scrollX) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final float densityDpi = displayMetrics.densityDpi;
        float value = Float.parseFloat(scrollX);
        value = value * 160 / (densityDpi * 50);
        return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * @return protein value
     */
    private String getProteinValue() {
        // Same protein formula as for scale data, but from the label texts; a weight of 0 or less
        // and results of 0 or below give "0", results of 97.4 or above give "97.4".
        float mFm = Float.parseFloat(tx_wgtMuscle.getText().toString());
        float mWgt = Float.parseFloat(tx_Weight.getText().toString());
        float mWm = Float.parseFloat(tx_wgtWater.getText().toString());
        if (mWgt <= 0) {
            return String.valueOf(0);
        }
        float result = ((mFm - ((mWm / 100) * mWgt)) / mWgt) * 100;
        if (result <= 0) {
            return String.valueOf(0);
        }
        if (result >= 97.4) {
            return String.valueOf(97.4);
        }
        return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(result);
    }

    /**
     * Fat mass from the labels, e.g. 70 and 20 give "14"; formatted with the device's default
     * locale symbols.
     */
    private String getFatMassValue() {
        float mWgt = Float.parseFloat(tx_Weight.getText().toString());
        float mFat = Float.parseFloat(tx_BodyFat.getText().toString());
        return new DecimalFormat("#.#").format(mWgt * mFat / 100.0);
    }


    /**
     * @return true if Bluetooth is turned on
     */
    private boolean isBleAvailable() {
        // A device without a Bluetooth adapter gives false, as does an adapter that is enabled but
        // not yet in STATE_ON.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null
                && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * MP = BMR / weight to one decimal, e.g. 1500 kcal at 70 kg gives 21.4.
     */
    protected void setMetabolismPower(float bmr, float weight) {
        String content = getResources().getString(R.string.metabolism_power)
                + "(MP): " + String.format(Locale.US, "%.1f", (bmr / weight));
        tx_MetabolismPower.setText(content);
    }


    /**
     * Empty here; called once while the views are set up.
     */
    protected void setTabPhoto() {
    }


}
