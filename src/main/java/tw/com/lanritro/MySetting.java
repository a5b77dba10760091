/*
 * Hosts the member settings screen as three swipeable pages: profile, weight-loss plan, and
 * measurement reminders with unit choices. The one title-bar button saves whichever page is
 * showing. Each page loads and saves its data by starting a background service and handling the
 * result in a broadcast receiver. These receivers are registered in onCreate before any service
 * starts and unregistered in onDestroy; result "0" fills or confirms, "2" logs the user out, and
 * "4" hands off to plan setup. The plan page derives daily calories from initial weight, BMI
 * category and activity level, and converts meal and fasting windows between HH:mm text and stored
 * datetime strings. The avatar flow chains camera or gallery, crop and upload, and a profile save
 * waits until every pending upload has reported back.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.service.AddMeasureTimesService;
import com.zendarel.service.DeleteTokenService;
import com.zendarel.service.GetMeasureTimesService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetUserInfoEncryptedService;
import com.zendarel.service.GetUserSettingService;
import com.zendarel.service.NewOrUpdateMemberPlanService;
import com.zendarel.service.SetUserSettingService;
import com.zendarel.service.UpdateUserEncryptedV2Service;
import com.zendarel.service.UploadProfileImageToTempService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.google.zxing.WriterException;
import com.meldarix.temperature.utility.BaseActivity;
import com.landaNix.picker.DatePicker;
import com.landaNix.picker.OneItemPicker;
import com.landaNix.picker.TimePicker2;
import com.landaNix.picker.YearPicker;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.selvotor.utility.NameInputFilter;
import org.selvotor.utility.WebViewPopupWindow;

import tw.CalneZa.CalneZa_GSH420R_DataReceive_Service;
import tw.com.meldarix.commonlibrary.activity.RegisterMainActivity;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;
import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/**
 * Registers itself as the ViewPager's page-change listener so that swiping and tab taps both keep
 * the tab styling, the title button label and new_point in step.
 */
public class MySetting extends MainActivity implements ViewPager.OnPageChangeListener {
    /**
     * These keys equal the literals that updateMeasureSelectorUnit passes to
     * dbHelper.getReminderSetting: "1" for glucose and "0" for blood pressure reminder counts.
     */
    public static final String BG_TYPE = "1";
    public static final String BP_TYPE = "0";
    private static final String TAG = MySetting.class.getSimpleName();
    /**
     * NONE equals the platform's RESULT_CANCELED value of 0, so onActivityResult leaves at once
     * when any child activity is cancelled. The four codes that follow identify which step of the
     * avatar flow (capture, gallery pick, crop) or the SMS check is returning.
     */
    private final static int NONE = 0;
    private final static int PHOTOGRAPH = 1;
    private final static int PHOTO_ZOOM = 2;
    private final static int PHOTO_RESULT = 3;
    private final static int SMS_VERIFICATION_RESULT = 4;
    private final static String IMAGE_UNSPECIFIED = "image/*";
    /**
     * These three are static, so they outlive this instance and stay readable by a recreated
     * activity for as long as the process lives. CurrentUri is where the camera writes,
     * mCropImageUri is where the crop writes, and mTempImagePath is the camera file's path that is
     * read for EXIF data.
     */
    private static Uri CurrentUri = null;
    private static Uri mCropImageUri = null;
    private static String mTempImagePath = null;
    /**
     * An empty value means no year has been picked yet, and the year wheel then starts 42 years
     * back. After a valid pick it holds "yyyy/01/01", and being static it carries over to later
     * openings within the same process.
     */
    private static String TargetDate = "";
    private Button btnProfile, btnPlan, btnMeasure;
    private ViewPager mViewPager;
    private View memberSettingView, memberPlanView, measureSettingView;
    private ImageView ivAvatar, ivInfobp, ivInfoKal1, ivInfoKal2;
    private Button btnKalLeft, btnKalCenter, btnKalRight, ivFemale, ivMale;
    private EditText etNickname, etBirDay, etPhone, etPwd, etPwdCfm, etHeight, etInitWeight, etTargetWeight, etInitBodyFat, etTargetBodyFat, etBreakfastStart, etBreakfastEnd, etLunchStart, etLunchEnd, etDinnerStart, etDinnerEnd, etFastStart, etFastEnd;
    private EditText etPhone1, etEmail1, etPhone2, etEmail2, etBp1, etBs1;
    private CheckBox cbBp1, cbBp2, cbBp3, cbBs1, cbBs2, cbBs3;
    /**
     * Holds the page index last reported by the pager (0 profile, 1 plan, 2 measure).
     * onClickTitleBarButton uses it to decide which save runs, and onPageSelected uses it to skip
     * restyling when the page has not changed.
     */
    private int new_point = 0;
    private EditText bpEt, bgEt;
    private ProgressDialog progressDialog;
    private TextView tvAccount, etAge, tvDayNeedKal, etDayReduceKal, tvHealthNeedKal, tvBMIDescription1, tvBMIDescription2;
    private TextView VerificationIconImage;
    private TextView tvSetAvatar;
    protected TextView tvSN, tvPlanStart;
    protected EditText etPlanEnd;
    protected EditText etEmail;
    protected ImageView ivStar_Phone;
    protected ImageView ivStar_Mail;
    /**
     * This is a public static value with a floor of 1200 that setDayKal enforces. The reduction
     * picker and checkMaxReduceCalorie cap the daily reduction at dayNeedKal - 1200, and the shown
     * healthy intake is dayNeedKal minus the reduction.
     */
    public static int dayNeedKal = 1200;
    /**
     * DayExerciseNO is the activity level, with only 60, 70 or 80 matched by the switch
     * statements. ReducingCalorieNO is the daily reduction in steps of 100 from 0 to 500.
     */
    private int DayExerciseNO = 60, ReducingCalorieNO = 0;
    /**
     * -1 means the server has not yet supplied a plan id. In that case updateLocalData also writes
     * an "N" weight record and stores the initial weight rather than the current one as the user's
     * weight.
     */
    private int memberPlanId = -1;
    /**
     * These hold the seconds part of each window's end time as returned by commonfun when the plan
     * is loaded. getPlanData appends them to the HH:mm text to rebuild a full time before
     * subtracting one second.
     */
    private String mBkEndSec = "00", mLunEndSec = "00", mDinEndSec = "00", mForEndSec = "00";
    /**
     * This is the full birthday string, in the server's format or as "yyyy/01/01" after a year
     * pick. The birthday field itself shows only the year.
     */
    private String bDay;
    /**
     * "1" means the phone number is verified. Any other value, including null from the base class,
     * counts as unverified in every check here.
     */
    private String smsVerification;

    /**
     * The colours are ARGB ints: white for the focused tab and activity buttons and a muted tone
     * for the others, plus black and a muted tone for the gender buttons.
     */
    private final int focusColor = 0xffffffff;
    private final int nonFocusColor = 0xff93845f;
    private final int genderNonSelectColor = 0xff827041;
    private final int genderSelectColor = 0xff000000;
    /**
     * Each *_type field holds the currently selected unit. The final ints beside it are the switch
     * labels that setBtnStyle_* compares against, and they are also the values saved to the
     * "MeasureUnit" preferences and sent to SetUserSettingService.
     */
    private int bp_type = 0;
    private final int bp_mmHg = 0;
    private final int bp_kPa = 1;
    private int glu_type = 0;
    private final int glu_mg = 0;
    private final int glu_mmol = 1;
    private int weight_type = 0;
    private final int weight_kg = 0;
    private final int weight_lb = 1;
    private final int weight_st = 2;
    private int height_type = 0;
    private final int height_cm = 0;
    private final int height_feet = 1;
    private int temperature_type = 0;
    private final int temperature_c = 0;
    private final int temperature_f = 1;
    /**
     * This mirrors whether the progress dialog is up. While it is true, onClickTitleBarButton
     * ignores taps, so a save cannot be started twice while one is in flight.
     */
    private boolean isShow = false;
    private boolean isMale = false;
    /**
     * Stays at 18 until the user-info broadcast computes the real age from the birthday. At 18 or
     * more, getBmiMessage uses the adult thresholds, so early BMI text may be classified as adult.
     */
    private int mAge = 18;
    /**
     * Filled by the upload receiver with the returned image URL and sent to the server through
     * getMemberData.
     */
    private String mProfileImgUrl = "";
    /**
     * mPassword is the password that will be saved, chosen by checkDataFormat. mOldPassword is the
     * last confirmed one, sent alongside it and updated after a successful save. mOldPhone is
     * compared with the current phone to decide the verification flag.
     */
    private String mPassword = "";
    private String mOldPassword = "";
    private String mOldPhone = "";
    /**
     * avatarUploadingCount counts uploads started but not yet answered. isUpdateUser marks a
     * profile save that is waiting for that count to reach zero before it is sent.
     */
    private int avatarUploadingCount = 0;
    private boolean isUpdateUser = false;
    /**
     * msg1 to msg4 are the localized BMI category words for under, normal, over and obese. msg_wgt
     * is the latest BMI message for the initial weight, and setDayKal finds the category by
     * calling contains on it.
     */
    private String msg_wgt = "", msg1 = "", msg2 = "", msg3 = "", msg4 = "";
    /**
     * Holds the plan most recently sent for saving, so the success receiver can write the same
     * data into the local database.
     */
    private MemberPlan mUpdateMP;
    /**
     * Set when the bind succeeds and used at logout to close the service.
     */
    private CalneZa_GSH420R_DataReceive_Service gsh420_Service;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws. The
        // returned flag decides whether setTitleBar installs the custom title layout.
        boolean withTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mysetting);
        // Reads the verification flag from the base class's userinfo before the user-info service
        // runs, so the first save decision has a value even if the fetch fails.
        smsVerification = this.userinfo.getMobileVerification();

        Log.d(TAG, "onCreate Verification = " + smsVerification);

        // Any exception in setup is only printed, and the remaining setup steps after it are
        // skipped.
        try {
            msg1 = getResources().getString(R.string.weight_under);
            msg2 = getResources().getString(R.string.weight_good);
            msg3 = getResources().getString(R.string.weight_over);
            msg4 = getResources().getString(R.string.obesity);
            // Runs after setContentView because it looks up title views in the inflated window.
            setTitleBar(withTitle);

            // The order matters: the pager pages are inflated here, and later steps look up fields
            // inside them. The receivers are registered before any service is started, so no
            // result broadcast is missed.
            initialViews_Main();
            initialViews_ViewPager();
            registerReceivers();

            // With no connection, the main page is opened with the "msg" and "item" extras and
            // this activity is finished.
            if (!commonfun.haveInternet(this, false)) {
                Intent intent = new Intent();
                intent.setClass(this, ClassNameInfo.MyMainPageClass);
                intent.putExtra("msg", "true");
                intent.putExtra("item", getResources().getString(R.string.strMemberSetting));
                startActivity(intent);
                finish();
            }

            // The fields bound here are the ones setHints and setEvents attach listeners to, so
            // binding must come first.
            initialViews_MemberSetting();
            setHints();
            setEvents();

            // The plan views must exist before initialPlanInterval writes the default start and
            // end dates into them.
            initialViews_MemberPlan();
            initialPlanInterval();

            initialMeasureView();
            // Fills the two reminder-count fields from the local database before the server result
            // arrives.
            updateMeasureSelectorUnit();

            // Creates the dialog before any service shows it. showProgressDialog tolerates a null
            // dialog but would then still set isShow.
            initialProgressDialog();
            setComponentVisibility();

            // The background looper is created before the user-info request is started. The
            // user-info result leads to setMemberData, which posts the avatar download onto
            // handler_url.
            HandlerThread ht = new HandlerThread("HttpUrl");
            ht.start();
            handler_url = new Handler(ht.getLooper());

            // The three requests run independently. Only the user-info fetch shows the blocking
            // dialog, and its receiver dismisses it.
            getUserInfoService(true);
            getMemberPlanService();
            getMeasureSettingService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Binds only when the service is already running, so opening this screen never starts the
        // service.
        bindGSH420Service();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the bind in onResume. The unbind helper catches the exception thrown when no
        // bind took place.
        unbindGSH420Service();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here also resets isShow, so the title button works again when the user
        // returns.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters every receiver that onCreate registered. Each call is guarded, so one
        // failure does not stop the rest.
        unRegisterReceivers();
    }

    @Override
    public void onBackPressed() {
        // Back navigation always goes to the main page and ends this screen instead of popping the
        // task's back stack.
        Intent intent = new Intent();
        intent.setClass(this, ClassNameInfo.MyMainPageClass);
        startActivity(intent);
        finish();
    }

    /**
     * Installs the custom title layout only when the window feature was granted. Views that are
     * missing are skipped. The save button starts with the profile label, which matches page 0,
     * and the left button is hidden but keeps its space.
     */
    private void setTitleBar(boolean withTitle) {
        if (withTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_main);
        }

        TextView textview = (TextView) findViewById(R.id.textView1);
        if (textview != null) {
            textview.setText(R.string.strMemberSetting);
        }

        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setText(R.string.profile_save);
            btnTitle.setVisibility(Button.VISIBLE);
            btnTitle.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.btn_mysetting_save_selector,null));
        }


        Button btnLeftbtn = (Button) findViewById(R.id.button_left);
        if (btnLeftbtn != null) {
            btnLeftbtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The profile tab starts highlighted by its layout background. The other two tabs have their
     * backgrounds cleared so they start unselected.
     */
    private void initialViews_Main() {
        btnProfile = (Button) findViewById(R.id.bt_profile);
        btnPlan = (Button) findViewById(R.id.bt_plan);
        btnPlan.setBackground(null);
        btnMeasure = (Button) findViewById(R.id.bt_measure);
        btnMeasure.setBackground(null);
    }

    /**
     * The order of the list fixes the page indices used everywhere else: 0 profile, 1 plan, 2
     * measure. Existing listeners are cleared before this activity is added, so callbacks are not
     * delivered twice.
     */
    private void initialViews_ViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        memberSettingView = inflater.inflate(R.layout.my_settings, null);
        memberPlanView = inflater.inflate(R.layout.my_plan, null);
        measureSettingView = inflater.inflate(R.layout.mysetting_measure, null);

        ArrayList<View> list = new ArrayList<>();
        list.add(memberSettingView);
        list.add(memberPlanView);
        list.add(measureSettingView);

        MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter();
        pagerAdapter.getView(list);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // Clearing first ensures this activity is the only page-change listener.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int point) {
        Log.i(TAG, "onPageScrollStateChanged, point = " + point);
    }

    @Override
    public void onPageSelected(int point) {
        Log.i(TAG, "onPageSelected, point = " + point);

        if (new_point != point) {
            switch (point) {
                case 0:
                    setProfileButton();
                    break;
                case 1:
                    setPlanButton();
                    break;
                case 2:
                    setMeasureButton();
                    break;
                default:
                    break;
            }
        }

        this.new_point = point;
    }

    /**
     * A tab tap styles its tab first and then moves the pager. The move fires onPageSelected,
     * which may apply the same styling again, and then updates new_point.
     */
    public void onSwitchProfileContent(View v) {
        setProfileButton();
        mViewPager.setCurrentItem(0);
    }

    public void onSwitchPlanContent(View v) {
        setPlanButton();
        mViewPager.setCurrentItem(1);
    }

    public void onSwitchMeasureContent(View v) {
        setMeasureButton();
        mViewPager.setCurrentItem(2);
    }

    /**
     * Highlights the profile tab with the tab drawable and white text, clears the other two, and
     * relabels the title button as the profile save.
     */
    private void setProfileButton() {
        btnProfile.setBackgroundResource(R.drawable.tabswitcher_short);
        btnProfile.setTextColor(focusColor);
        btnPlan.setBackgroundResource(0);
        btnPlan.setTextColor(nonFocusColor);
        btnMeasure.setBackgroundResource(0);
        btnMeasure.setTextColor(nonFocusColor);

        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setText(R.string.profile_save);
            btnTitle.setVisibility(Button.VISIBLE);
        }
    }

    /**
     * Highlights the plan tab and relabels the title button as the plan save. The other tabs lose
     * their background and get the muted text colour.
     */
    private void setPlanButton() {
        btnProfile.setBackgroundResource(0);
        btnProfile.setTextColor(nonFocusColor);
        btnMeasure.setBackgroundResource(0);
        btnMeasure.setTextColor(nonFocusColor);

        btnPlan.setBackgroundResource(R.drawable.tabswitcher_short);
        btnPlan.setTextColor(focusColor);

        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setText(R.string.plan_save);
            btnTitle.setVisibility(Button.VISIBLE);
        }
    }

    /**
     * Highlights the measure tab and relabels the title button as the measure save.
     */
    private void setMeasureButton() {
        btnProfile.setBackgroundResource(0);
        btnProfile.setTextColor(nonFocusColor);
        btnPlan.setBackgroundResource(0);
        btnPlan.setTextColor(nonFocusColor);

        btnMeasure.setBackgroundResource(R.drawable.tabswitcher_short);
        btnMeasure.setTextColor(focusColor);

        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setText(R.string.measure_save);
            btnTitle.setVisibility(Button.VISIBLE);
        }
    }

    @Override
    protected void onRequestResult(int requestCode) {
        if (requestCode == 0x0000014e) {

            showSetAvatarDialog();
        } else {
            Toast.makeText(this, getResources().getString(R.string.feature_need_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child (result 0) stops here. This prevents a half-finished camera or crop
        // flow from being processed.
        if (resultCode == NONE) {
            return;
        } else if (requestCode == SMS_VERIFICATION_RESULT && resultCode == RESULT_OK) {
            smsVerification = "1";
            dbHelper.updateMobileVerification(userinfo.getUserId(), "1");
            mOldPhone = etPhone.getText().toString();
            UpdateUser();
        }

        // The camera has written to CurrentUri. The image is checked for rotation and then passed
        // to the cropper.
        if (requestCode == PHOTOGRAPH) {
            try {
                ExifInterface exif = new ExifInterface(mTempImagePath);
                String orientation_str = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                // EXIF orientation "6" means the image must be rotated 90 degrees clockwise. Only
                // for the device brand checked here is the photo decoded, rotated and written back
                // as JPEG at quality 100 before cropping.
                if ("6".equals(orientation_str) && "MOTO".equals(Build.BRAND)) {
                    Bitmap toudge = MediaStore.Images.Media.getBitmap(this.getContentResolver(), CurrentUri);
                    int bmpWidth = toudge.getWidth();
                    int bmpHeight = toudge.getHeight();
                    Matrix matrix1 = new Matrix();
                    matrix1.postRotate(90);
                    Bitmap resizeBitmap = null;
                    try {
                        resizeBitmap = Bitmap.createBitmap(toudge, 0, 0, bmpWidth, bmpHeight, matrix1, true);
                        File tempFile = new File(CurrentUri.getPath());
                        FileOutputStream out = new FileOutputStream(tempFile);
                        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Crops the captured photo; the crop result comes back with PHOTO_RESULT.
                startPhotoZoom(CurrentUri);
            } catch (Exception e) {
                e.printStackTrace();
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(e.toString());
                alert.show();
            }
        }

        if (data == null) {
            return;
        }

        // A gallery pick returns the chosen image's Uri in the data, and that image goes to the
        // same cropper.
        if (requestCode == PHOTO_ZOOM) {
            startPhotoZoom(data.getData());
        }

        // The crop result is either read from the returned extras or from mCropImageUri, shown in
        // the avatar view, and uploaded.
        if (requestCode == PHOTO_RESULT) {
            Bitmap bitmap = null;
            try {
                // For the brand checked here, startPhotoZoom asked for the bitmap inline
                // ("return-data"). For other brands it asked for a file at mCropImageUri, so each
                // branch reads where the crop was told to write.
                if (Build.BRAND.equals("MOTO")) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.getParcelable("data");
                    }
                } else {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCropImageUri);
                }

                if (bitmap != null) {
                    if (ivAvatar != null) ivAvatar.setImageBitmap(bitmap);

                    // The upload is a JPEG at quality 50 named "<millis>.jpg".
                    // uploadProfileImageToTempService raises the pending-upload count that a
                    // profile save waits on.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] profileImg = baos.toByteArray();
                    baos.close();
                    uploadProfileImageToTempService(profileImg, System.currentTimeMillis() + ".jpg");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after every crop result, even after an IO error, so files from the camera and
            // crop steps do not pile up. Only the direct children of the two folders are removed.
            deleteFolder(Environment.getExternalStorageDirectory() + "/DCIM/Temp");
            deleteFolder(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickTitleBarButton(View v) {
        // While a request shows the progress dialog, every tap is ignored.
        if (!isShow) {
            if (new_point == 0) {
                Log.i(TAG, "UpdateMemberData");

                // checkDataFormat returns an empty string when the data is valid; otherwise the
                // message it returns is shown.
                String errorMessage = checkDataFormat();
                if (errorMessage.equals("")) {
                    UpdateUser();
                } else {
                    showMessageDialog(errorMessage);
                }
            } else if (new_point == 1) {
                Log.i(TAG, "UpdateMemberPlan");

                // Only a complete plan is built and sent. getPlanData reads every plan field, so
                // it runs only after this check passes.
                String errorMessage = checkDataComplete();
                if (errorMessage.equals("")) {
                    MemberPlan memberPlan = getPlanData();
                    newOrUpdateMemberPlanService(memberPlan);
                } else {
                    showMessageDialog(errorMessage);
                }
            } else if (new_point == 2) {
                // Hides the keyboard first so the toast or progress dialog is not covered.
                hideSoftKeyboard();
                // Both counts must parse as integers of zero or more. For example, "3" and "2" are
                // accepted, "-1" gives a toast, and "1.5" or an empty field also gives the toast,
                // through NumberFormatException or the else branch.
                if (!bpEt.getText().toString().equals("") && !bgEt.getText().toString().equals("")) {
                    try {
                        int bpInt, bgInt;
                        bpInt = Integer.parseInt(bpEt.getText().toString());
                        bgInt = Integer.parseInt(bgEt.getText().toString());
                        if (bpInt < 0 || bgInt < 0) {
                            Toast.makeText(this, R.string.please_input_integer_value, Toast.LENGTH_SHORT).show();
                        } else {
                            addMeasureSettingService();
                        }
                    } catch (NumberFormatException ex) {
                        Toast.makeText(this, R.string.please_input_integer_value, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.please_input_integer_value, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens the debug activity without finishing this one.
     */
    public void onClickLeftBtn(View v) {
        Intent intent = new Intent();
        intent.setClass(this, debug.class);
        startActivity(intent);
    }

    public void onClickLogout(View v) {
        // Before asking for confirmation, copies two database files into the app-private CrashLog
        // folder. They are named appName + "_1_" or "_2_" + a yyyyMMddHHmmss stamp + ".db", so
        // each tap writes a new pair.
        String pathSrc = getFilesDir().getPath() + "/CrashLog/";
        String fileName = ClassNameInfo.appName;
        File dir = new File(pathSrc);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String date = formatter.format(new Date(currentTime));
        CommonFunction.exportDb(getApplicationContext(), "SoHappyDB.db", pathSrc, fileName + "_1_" + date + ".db");
        CommonFunction.exportDb(getApplicationContext(), "iHealthDB.db", pathSrc, fileName + "_2_" + date + ".db");

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        dialog.setView(dialogLayout);

        // The confirmation text is the logout prompt, a new line, then the company-name and
        // app-name strings and a question mark.
        String message = getResources().getString(R.string.logout_confirm) + "\n" + getResources().getText(R.string.company_name) +  getResources().getString(R.string.health_manager) +  "?";
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Confirming only starts the token deletion. The actual logout happens in
                // onDeleteTokenService when that service reports "0".
                if (commonfun.haveInternet(MySetting.this, false)) {
                    Intent intent = new Intent();
                    intent.setClass(MySetting.this, DeleteTokenService.class);
                    startService(intent);
                } else {
                    Toast.makeText(MySetting.this, R.string.not_connet_internet_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton(R.string.strCancel, null);
        dialog.show();
    }

    /**
     * Encodes the account user name into a QR bitmap and shows it with the name below. If encoding
     * fails with WriterException, no dialog appears.
     */
    public void onClickAccountQrCode(View v) {
        Bitmap bmp;

        try {
            bmp = commonfun.encodeAsBitmap(userinfo.getUserName());
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.image_text_dialog, null);
            ImageView ivQr = (ImageView)dialogLayout.findViewById(R.id.imageView_qr);
            ivQr.setImageBitmap(bmp);

            TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
            tvMessage.setText(userinfo.getUserName());
            dialog.setView(dialogLayout);
            dialog.setMessage("");
            dialog.setTitle("");
            dialog.setNegativeButton(R.string.ok, null);
            dialog.show();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a popup anchored on the blood-pressure info icon, with a dimming layer, that loads
     * the bundled bp_01.htm asset. The popup object is not kept after the constructor returns.
     */
    public void onBloodPressureInfo(View v) {
        View alpha = LayoutInflater.from(this).inflate(R.layout.alpha_color, null);
        LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.webviewpopupwindow, null);
        WebViewPopupWindow pw = new WebViewPopupWindow(ivInfobp, layout, alpha, "file:///android_asset/bp_01.htm");
    }

    /**
     * Copies server member data into the profile views and related fields, then starts the avatar
     * download on the background looper. The birthday must be at least four characters long, or
     * substring throws.
     */
    private void setMemberData(MemberData memberdata) {
        dbHelper.getConcernList(memberdata.getAccount(), memberdata);

        tvAccount.setText(memberdata.getAccount());
        etNickname.setText(memberdata.getNickname());
        // The birthday field shows only the first four characters, the year, while bDay keeps the
        // full string for getMemberData and the age calculation.
        etBirDay.setText(memberdata.getBirDay().substring(0, 4));
        bDay = memberdata.getBirDay();
        // Boolean.parseBoolean returns true only for "true" in any case, so any other gender
        // string selects female.
        isMale = Boolean.parseBoolean(memberdata.getGender());
        if (isMale) {
            ivFemale.setBackgroundResource(R.drawable.btn_female_gray);
            ivFemale.setTextColor(genderNonSelectColor);
            ivMale.setBackgroundResource(R.drawable.btn_male_blue);
            ivMale.setTextColor(genderSelectColor);
        } else {
            ivFemale.setBackgroundResource(R.drawable.btn_female_blue);
            ivFemale.setTextColor(genderSelectColor);
            ivMale.setBackgroundResource(R.drawable.btn_male_gray);
            ivMale.setTextColor(genderNonSelectColor);
        }
        etPhone.setText(memberdata.getPhone());
        mOldPhone = memberdata.getPhone();
        etEmail.setText(memberdata.getEmail());
        // Both password fields are filled with the stored password. An untouched form therefore
        // passes the matching check in checkDataFormat, and the same value becomes mPassword and
        // mOldPassword.
        etPwd.setText(userinfo.getUserPwd());
        mPassword = userinfo.getUserPwd();
        mOldPassword = userinfo.getUserPwd();
        etPwdCfm.setText(userinfo.getUserPwd());

        // The local file name is the text after the last slash. For example, "a/b/c.png" gives
        // "c.png", and an empty or null URL gives an empty name, but the download task is still
        // posted.
        String profileImgUrl = memberdata.getProfileImg();
        String picName = "";
        if (profileImgUrl != null && !profileImgUrl.isEmpty()) {
            picName = profileImgUrl.substring(profileImgUrl.lastIndexOf("/") + 1);
        }
        handler_url.post(new runImage(picName, profileImgUrl));

        etEmail1.setText(memberdata.getNoticeMail_1());
        etEmail2.setText(memberdata.getNoticeMail_2());

        etPhone1.setText(memberdata.getNoticePhone_1());
        etPhone2.setText(memberdata.getNoticePhone_2());

        etBp1.setText(memberdata.getBpDay());
        cbBp1.setChecked(memberdata.getBpDayFlag() == 1);
        cbBp2.setChecked(memberdata.getBpHighFlag() == 1);
        cbBp3.setChecked(memberdata.getBpMeassureFlag() == 1);

        etBs1.setText(memberdata.getBsDay());
        cbBs1.setChecked(memberdata.getBsDayFlag() == 1);
        cbBs2.setChecked(memberdata.getBsHighFlag() == 1);
        cbBs3.setChecked(memberdata.getBsMeassureFlag() == 1);
        Log.d(TAG, "setMemberData oldPhone = " + mOldPhone + ", verification = " + smsVerification);
        // The label is set even though initialViews_MemberSetting hides the view, so it is correct
        // if the view is made visible.
        if ("1".equals(smsVerification)) {
            VerificationIconImage.setText(getResources().getString(R.string.verified));
        } else {
            VerificationIconImage.setText(getResources().getString(R.string.unverified));
        }
    }

    /**
     * Builds the record sent to the server from the current view state. The notice flags are
     * always 0 and the agreement is always "true", and the same record is written to the local
     * concern list.
     */
    private MemberData getMemberData() {
        MemberData memberData = new MemberData("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, 0);

        memberData.setAccount(tvAccount.getText().toString());
        memberData.setNickname(etNickname.getText().toString());
        memberData.setBirDay(bDay);
        memberData.setGender(String.valueOf(isMale));
        memberData.setAggrement("true");
        memberData.setPhone(etPhone.getText().toString());
        memberData.setEmail(etEmail.getText().toString());
        memberData.setPassword(etPwd.getText().toString());
        // This is the URL from the last finished upload, or an empty string if none has run in
        // this instance.
        memberData.setProfileImg(mProfileImgUrl);
        memberData.setOldPassword(mOldPassword);
        memberData.setNoticeMail_1(etEmail1.getText().toString());
        memberData.setNoticeMail_2(etEmail2.getText().toString());
        memberData.setNoticeMailFlag_1(0);
        memberData.setNoticeMailFlag_2(0);

        memberData.setNoticePhone_1(etPhone1.getText().toString());
        memberData.setNoticePhone_2(etPhone2.getText().toString());
        memberData.setNoticePhoneFlag_1(0);
        memberData.setNoticePhoneFlag_2(0);

        memberData.setBpDay(etBp1.getText().toString());
        memberData.setBpDayFlag(cbBp1.isChecked() ? 1 : 0);
        memberData.setBpHighFlag(cbBp2.isChecked() ? 1 : 0);
        memberData.setBpMeassureFlag(cbBp3.isChecked() ? 1 : 0);

        memberData.setBsDay(etBs1.getText().toString());
        memberData.setBsDayFlag(cbBs1.isChecked() ? 1 : 0);
        memberData.setBsHighFlag(cbBs2.isChecked() ? 1 : 0);
        memberData.setBsMeassureFlag(cbBs3.isChecked() ? 1 : 0);

        // Inserts first and falls back to an update when the insert reports 0 rows. The local
        // concern list therefore always ends up holding this record.
        if (dbHelper.addConcernList(memberData) == 0) {
            Log.i(TAG, "getMemberData, fault to insert data");
            dbHelper.updateConcernList(memberData);
        }
        return memberData;
    }

    /**
     * Builds the profile error text, where an empty result means valid, and as a side effect picks
     * the password to save. Nickname, phone and email failures set flag, which adds the
     * data_incomplete prefix. Password errors are appended without setting flag, so a
     * password-only error has no prefix.
     */
    private String checkDataFormat() {
        String message = "";
        try {
            boolean flag = true;
            if (etNickname.getText().toString().equals("")) {
                message = message + getResources().getString(R.string.nick_name_limit);
                flag = false;
            }
            String phoneMsg = checkPhoneFormat(etPhone);
            if (!phoneMsg.isEmpty()){
                message = message + phoneMsg;
                flag = false;
            }
            String emailMsg = checkEmailFormat();
            if (!emailMsg.isEmpty()){
                message = message + emailMsg;
                flag = false;
            }
            String pwd = etPwd.getText().toString();
            String cfm_pwd = etPwdCfm.getText().toString();
            // Password rules when both fields are filled: fewer than 7 characters is a format
            // error, different values is a mismatch error, and otherwise the new password is
            // adopted. For example, "abc1234" in both fields passes.
            if (!pwd.equals("") && !cfm_pwd.equals("")) {
                if (pwd.length() < 7) {
                    message = message + getResources().getString(R.string.password_format_error);
                } else if (!pwd.equals(cfm_pwd)) {
                    message = message + getResources().getString(R.string.second_password_format_error);
                } else {
                    mPassword = pwd;
                }
            } else if (!pwd.equals("")) {
                if (pwd.length() < 7) {
                    message = message + getResources().getString(R.string.password_format_error);
                } else {
                    message = message + getResources().getString(R.string.second_password_format_empty);
                }
            } else if (!cfm_pwd.equals("")) {
                message = message + getResources().getString(R.string.second_password_format_empty);
            } else {
                mPassword = mOldPassword;
            }

            if (flag == false) {
                message = getResources().getString(R.string.data_incomplete) + message;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return message;
    }

    /**
     * Returns "*" plus the matching message and a newline: enter_email for an empty field, or
     * please_input_correct_email when CommonFunction rejects the address. It returns an empty
     * string when the address is valid or the field is missing.
     */
    protected String checkEmailFormat() {
        String strError = "";
        if (etEmail != null) {
            String email = etEmail.getText().toString();
            boolean isEmailAddress = CommonFunction.checkEmailAddressFormat(email);
            if (!email.equals("")) {
                if (!isEmailAddress) strError = "*" + getResources().getString(R.string.please_input_correct_email) + "\n";
            } else {
                strError = "*" + getResources().getString(R.string.enter_email) + "\n";
            }
        }
        return strError;
    }

    /**
     * A dialog that can only be closed with a button. Confirm opens registration on its SMS
     * fragment with the current phone number and expects SMS_VERIFICATION_RESULT back. Cancel
     * shows the update_complete message.
     */
    private void showVerificationDialog(String strMsg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        dialog.setView(dialogLayout);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(strMsg);
        dialog.setPositiveButton(getResources().getString(R.string.ecg_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(MySetting.this, RegisterMainActivity.class);
                intent.putExtra("RegisterPhone", etPhone.getText().toString());
                intent.putExtra("Fragment", "SMSVerificationFragment");
                intent.putExtra("AppName", getResources().getString(R.string.app_name));
                startActivityForResult(intent, SMS_VERIFICATION_RESULT);
            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showMessageDialog(getResources().getString(R.string.update_complete));
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Offers camera or gallery as the avatar source. The dialog is shown before its buttons are
     * wired, which works because the listeners attach to views in the inflated layout that the
     * dialog displays.
     */
    private void showSetAvatarDialog() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.meal_addpicturedialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setNegativeButton(R.string.strCancel, null);
        final AlertDialog alert = builder.create();
        TextView tvHeaderMsg = (TextView) dialogLayout.findViewById(R.id.tvHeaderMsg);
        tvHeaderMsg.setText(R.string.add_photo);
        alert.setView(dialogLayout);
        alert.show();

        Button btnSnapShot = (Button) dialogLayout.findViewById(R.id.btnSnapshot);
        btnSnapShot.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Creates a new timestamped file in DCIM/Temp and a Uri for it. The capture intent
                // writes to CurrentUri, and onActivityResult handles it under PHOTOGRAPH.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mTempImagePath = getTempFileString();
                setsFilePath(mTempImagePath);
                File tempFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
                if (!tempFile.exists())
                    tempFile.mkdir();
                // The crop output target is chosen now, before capture, so startPhotoZoom can pass
                // it later.
                mCropImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp", System
                        .currentTimeMillis() + ".jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
                startActivityForResult(intent, PHOTOGRAPH);
                alert.dismiss();
            }
        });

        Button btnAlbum = (Button) dialogLayout.findViewById(R.id.btnAlbum);
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File tempFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp");
                if (!tempFile.exists())
                    tempFile.mkdir();
                mCropImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/CropTemp", System
                        .currentTimeMillis() + ".jpg"));
                // Opens a picker for any openable image; the choice returns under PHOTO_ZOOM and
                // is then cropped.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTO_ZOOM);
                alert.dismiss();
            }
        });
    }

    /**
     * The year wheel spans from 101 years ago. Only a year that makes the age 6 to 99 is accepted,
     * and any other year shows the age_limit message and changes nothing.
     */
    private void showDateTimeDialogWithWheel() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String startYear = String.valueOf(year - 101);
        if (TargetDate.equals("")) {
            TargetDate = String.valueOf(year - 42);
        }
        final YearPicker dt = new YearPicker(this, startYear, TargetDate);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.born_year);
        dialog.setView(dt);
        dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String date = dt.getDate();
                // The age is the current year minus the picked year. For example, picking a year
                // 30 years back gives 30, which is accepted, while a year 3 years back gives 3,
                // which is rejected.
                if (getAgeByYear(date) >= 6 && getAgeByYear(date) <= 99) {
                    etBirDay.setText(date);
                    // Storing "yyyy/01/01" lets getAgeByBirthday parse month and day at fixed
                    // positions. The next opening of the wheel starts from this value.
                    TargetDate = date + "/01/01";
                    bDay = TargetDate;
                } else {
                    showMessageDialog(getResources().getString(R.string.age_limit));
                }
            }
        });
        dialog.setNegativeButton(R.string.strCancel, null);
        dialog.show();
    }

    /**
     * Takes the first four characters as the year and subtracts it from the current year, ignoring
     * month and day. A string shorter than four characters or not numeric throws.
     */
    private int getAgeByYear(String year) {
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year.substring(0, 4));
    }

    /**
     * Shows the seven localized day labels in a wheel and writes the label at the chosen index
     * into editText. The field holds the label text, not a number.
     */
    private void showDateDialogWithWheel(final EditText editText) {
        final String[] days = {getResources().getString(R.string.one_day), getResources().getString(R.string.two_day),
                getResources().getString(R.string.three_day), getResources().getString(R.string.four_day),
                getResources().getString(R.string.five_day), getResources().getString(R.string.six_day),
                getResources().getString(R.string.seven_day)};
        final OneItemPicker dt = new OneItemPicker(this, days);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.day_setting);
        dialog.setView(dt);
        dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                int tempclassidx = dt.getClassIdx();
                editText.setText(days[tempclassidx]);
            }
        });
        dialog.setNegativeButton(R.string.strCancel, null);
        dialog.show();
    }

    /**
     * Turns the birthday and both reminder-day fields into picker triggers. After the first tap,
     * each field gets input type TYPE_NULL, so the soft keyboard does not open for it.
     */
    protected void setHints() {
        if (etBirDay != null) etBirDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateTimeDialogWithWheel();
                etBirDay.setInputType(InputType.TYPE_NULL);
            }
        });

        if (etBp1 != null) etBp1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialogWithWheel(etBp1);
                etBp1.setInputType(InputType.TYPE_NULL);
            }
        });

        if (etBs1 != null) etBs1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialogWithWheel(etBs1);
                etBs1.setInputType(InputType.TYPE_NULL);
            }
        });
    }

    /**
     * Wires the static profile controls: a checked, disabled agreement tick, tappable terms and
     * policy links, the avatar permission request, the gender toggles, and the nickname filters.
     */
    private void setEvents() {
        ImageView ivAgreement = (ImageView) memberSettingView.findViewById(R.id.ivAgreement);
        ivAgreement.setImageResource(R.drawable.checkbox_select);
        ivAgreement.setEnabled(false);

        TextView tvServiceRule = (TextView) memberSettingView.findViewById(R.id.tvServiceRule);
        String msgAgmtHeader = getResources().getString(R.string.agreement_header);
        String msgAgmtTerms = getResources().getString(R.string.agreement_terms);
        String msgAgmtAnd = getResources().getString(R.string.agreement_and);
        String msgAgmtPolicy = getResources().getString(R.string.agreement_policy);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(msgAgmtHeader);
        spannableString.append(msgAgmtTerms);

        ClickableSpan clickableTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(MySetting.this, RegisterTreaty.class);
                intent.putExtra("type", "terms");
                startActivity(intent);
            }
        };
        // Each link covers the text just appended. For example, a 5-character header followed by a
        // 4-character terms text gives the span 5 to 9.
        spannableString.setSpan(clickableTerms, spannableString.length() - msgAgmtTerms.length(), spannableString.length(), 0);

        spannableString.append(msgAgmtAnd);
        spannableString.append(msgAgmtPolicy);

        ClickableSpan clickablePolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(MySetting.this, RegisterTreaty.class);
                intent.putExtra("type", "policy");
                startActivity(intent);
            }
        };
        spannableString.setSpan(clickablePolicy, spannableString.length() - msgAgmtPolicy.length(), spannableString.length(), 0);

        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        tvServiceRule.setMovementMethod(LinkMovementMethod.getInstance());
        tvServiceRule.setText(spannableString, TextView.BufferType.SPANNABLE);

        if (tvSetAvatar != null) tvSetAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] permissions;

                // Asks for storage and camera together. onRequestResult opens the avatar source
                // dialog when the base class reports the expected code.
                permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA };
                startRequest(permissions);
            }
        });

        if (this.ivFemale != null) this.ivFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFemale.setSoundEffectsEnabled(true);
                ivMale.setSoundEffectsEnabled(true);

                // Acts only when male is selected. Tapping the already selected gender changes
                // nothing, so isMale is always in step with the button styles.
                if (isMale) {
                    ivFemale.setBackgroundResource(R.drawable.btn_female_blue);
                    ivFemale.setTextColor(genderSelectColor);
                    ivMale.setBackgroundResource(R.drawable.btn_male_gray);
                    ivMale.setTextColor(genderNonSelectColor);
                    isMale = false;
                }
            }
        });
        if (this.ivMale != null) this.ivMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFemale.setSoundEffectsEnabled(true);
                ivMale.setSoundEffectsEnabled(true);

                if (!isMale) {
                    ivFemale.setBackgroundResource(R.drawable.btn_female_gray);
                    ivFemale.setTextColor(genderNonSelectColor);
                    ivMale.setBackgroundResource(R.drawable.btn_male_blue);
                    ivMale.setTextColor(genderSelectColor);
                    isMale = true;
                }
            }
        });

        // NameInputFilter runs first, then the length filter caps the nickname at 20 characters.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new NameInputFilter();
        filters[1] = new InputFilter.LengthFilter(20);
        etNickname.setFilters(filters);
    }

    /**
     * Binds the profile page views from the inflated pager page, not from the activity layout.
     * Lookups through findViewById on the activity would not find them.
     */
    private void initialViews_MemberSetting() {
        tvAccount = (TextView) memberSettingView.findViewById(R.id.tvAccount);
        tvAccount.setVisibility(TextView.VISIBLE);
        tvSN = (TextView) memberSettingView.findViewById(R.id.tvSN);
        etNickname = (EditText) memberSettingView.findViewById(R.id.etNickname);

        etBirDay = (EditText) memberSettingView.findViewById(R.id.editBirDay);
        etBirDay.setVisibility(EditText.VISIBLE);

        ivStar_Mail = (ImageView) memberSettingView.findViewById(R.id.ivStar_mail);
        etEmail = (EditText) memberSettingView.findViewById(R.id.etEmail);
        ivStar_Phone = (ImageView) memberSettingView.findViewById(R.id.ivStar_phone);
        etPhone = (EditText) memberSettingView.findViewById(R.id.etPhone);
        VerificationIconImage = (TextView) memberSettingView.findViewById(R.id.VerificationIconImage);
        this.ivFemale = (Button) this.memberSettingView.findViewById(R.id.ivFemale);
        this.ivMale = (Button) this.memberSettingView.findViewById(R.id.ivMale);
        ivAvatar = (ImageView) memberSettingView.findViewById(R.id.ivAvatar);
        tvSetAvatar = (TextView) memberSettingView.findViewById(R.id.tvSetAvatar);

        etPwd = (EditText) memberSettingView.findViewById(R.id.etPwd);
        this.etPwdCfm = (EditText) this.memberSettingView.findViewById(R.id.etPwdCfm);

        // Shows the app's version name. A missing package only prints the exception.
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            TextView tvVersion = (TextView) memberSettingView.findViewById(R.id.tvVersion);
            if (tvVersion != null) tvVersion.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ivInfobp = (ImageView) memberSettingView.findViewById(R.id.ivinfobp);
        etPhone1 = (EditText) memberSettingView.findViewById(R.id.etPhone1);
        etEmail1 = (EditText) memberSettingView.findViewById(R.id.etEmail1);
        etPhone2 = (EditText) memberSettingView.findViewById(R.id.etphone2);
        etEmail2 = (EditText) memberSettingView.findViewById(R.id.etEmail2);

        cbBp1 = (CheckBox) memberSettingView.findViewById(R.id.cbBp1);
        etBp1 = (EditText) memberSettingView.findViewById(R.id.etBp1);
        cbBp2 = (CheckBox) memberSettingView.findViewById(R.id.cbBp2);
        cbBp3 = (CheckBox) memberSettingView.findViewById(R.id.cbBp3);

        cbBs1 = (CheckBox) memberSettingView.findViewById(R.id.cbBs1);
        etBs1 = (EditText) memberSettingView.findViewById(R.id.etBs1);

        cbBs2 = (CheckBox) memberSettingView.findViewById(R.id.cbBs2);
        cbBs3 = (CheckBox) memberSettingView.findViewById(R.id.cbBs3);

        // The verification label starts hidden, although setMemberData still updates its text.
        VerificationIconImage.setVisibility(View.GONE);
    }

    /**
     * Hides the phone's required-field star and makes tvSN display its text as a password. This
     * method is protected, so a subclass can change what is shown.
     */
    protected void setComponentVisibility(){
        ivStar_Phone.setVisibility(View.GONE);
        tvSN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Binds the plan page and attaches watchers. Every watcher ends in calculatorWeight, so the
     * BMI texts follow each edit. Each meal-time field opens a picker bounded by its neighbours.
     */
    protected void initialViews_MemberPlan() {
        etAge = (TextView) memberPlanView.findViewById(R.id.etAge);
        etAge.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Age edits re-run the BMI classification. getBmiMessage, however, reads mAge, not
                // this text.
                calculatorWeight();
            }
        });

        etHeight = (EditText) memberPlanView.findViewById(R.id.etHeight);
        etHeight.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String heightStr = etHeight.getText().toString();
                try {
                    if (!heightStr.equals("")) {
                        // A lone "." cannot be parsed, so the field and both BMI texts are cleared
                        // instead. Clearing the field fires this watcher again, this time with an
                        // empty string.
                        if (heightStr.equals(".")) {
                            etHeight.setText("");
                            tvBMIDescription1.setText("");
                            tvBMIDescription2.setText("");
                        } else {
                            // Parsing checks that the text is a number, and a failure is caught
                            // below. The height range itself is checked only at save time.
                            float height = Float.parseFloat(heightStr);
                            calculatorWeight();
                        }
                    } else {
                        tvBMIDescription1.setText("");
                        tvBMIDescription2.setText("");
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.etInitWeight = (EditText) this.memberPlanView.findViewById(R.id.etInitWeight);
        etInitWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String weightStr = etInitWeight.getText().toString();

                try {
                    if (!weightStr.equals("")) {
                        if (weightStr.equals(".")) {
                            etInitWeight.setText("");
                            tvBMIDescription1.setText("");
                        } else {
                            float weight = Float.parseFloat(weightStr);
                            // Initial weights above 200 or at or below 0 are erased; erasing fires
                            // the watcher again with an empty string, which clears the BMI text.
                            if (weight > 200 || weight <= 0) {
                                etInitWeight.setText("");
                                tvBMIDescription1.setText("");
                            } else {
                                calculatorWeight();
                                // Reads the healthy-intake text before setDayKal refreshes it. For
                                // example, 1200 with a reduction of 100 shows 1100, which is below
                                // 1200, so the reduction resets to 0 first.
                                if (Integer.parseInt(tvHealthNeedKal.getText().toString()) < 1200) {
                                    ReducingCalorieNO = 0;
                                    etDayReduceKal.setText(String.valueOf(ReducingCalorieNO));
                                }
                                setDayKal();
                            }
                        }
                    } else {
                        tvBMIDescription1.setText("");
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });
        tvBMIDescription1 = (TextView) this.memberPlanView.findViewById(R.id.tvBMIdescr1);

        this.etTargetWeight = (EditText) this.memberPlanView.findViewById(R.id.etTargetWeight);
        etTargetWeight.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String weightStr = etTargetWeight.getText().toString();

                try {
                    if (!weightStr.equals("")) {
                        if (weightStr.equals(".")) {
                            etTargetWeight.setText("");
                            tvBMIDescription2.setText("");
                        } else {
                            float weight = Float.parseFloat(weightStr);
                            // A target weight must also be above 0 and no more than 200, or it is
                            // erased.
                            if (weight > 200 || weight <= 0) {
                                etTargetWeight.setText("");
                                tvBMIDescription2.setText("");
                            } else {
                                calculatorWeight();
                            }
                        }
                    } else {
                        tvBMIDescription2.setText("");
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

            }
        });
        tvBMIDescription2 = (TextView) this.memberPlanView.findViewById(R.id.tvBMIdescr2);

        this.etInitBodyFat = (EditText) this.memberPlanView.findViewById(R.id.etInitBodyFat);
        etInitBodyFat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String waistlineStr = etInitBodyFat.getText().toString();

                try {
                    if (!waistlineStr.equals("")) {
                        if (waistlineStr.equals(".")) {
                            etInitBodyFat.setText("");
                        } else {
                            float waistline = Float.parseFloat(waistlineStr);
                            // Body fat is a percentage from 0 to 100; values outside that are
                            // erased. getPlanData later divides the value by 100.
                            if (waistline > 100 || waistline < 0) {
                                etInitBodyFat.setText("");
                            } else {
                                calculatorWeight();
                            }
                        }
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

            }
        });

        this.etTargetBodyFat = (EditText) this.memberPlanView.findViewById(R.id.etTargetBodyFat);
        etTargetBodyFat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String waistlineStr = etTargetBodyFat.getText().toString();

                try {
                    if (!waistlineStr.equals("")) {
                        if (waistlineStr.equals(".")) {
                            etTargetBodyFat.setText("");
                        } else {
                            float waistline = Float.parseFloat(waistlineStr);
                            if (waistline > 100 || waistline < 0) {
                                etTargetBodyFat.setText("");
                            } else {
                                calculatorWeight();
                            }
                        }
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

            }
        });

        btnKalLeft = (Button) memberPlanView.findViewById(R.id.bt_left);
        btnKalCenter = (Button) memberPlanView.findViewById(R.id.bt_center);
        btnKalRight = (Button) memberPlanView.findViewById(R.id.bt_right);

        ivInfoKal1 = (ImageView) memberPlanView.findViewById(R.id.ivinfokal1);
        tvDayNeedKal = (TextView) memberPlanView.findViewById(R.id.tvdayneedkal2);
        etDayReduceKal = (TextView) memberPlanView.findViewById(R.id.etdayreducekal1);
        ivInfoKal2 = (ImageView) memberPlanView.findViewById(R.id.ivinfokal2);
        tvHealthNeedKal = (TextView) memberPlanView.findViewById(R.id.tvdayneedkal4);

        this.etBreakfastStart = (EditText) this.memberPlanView.findViewById(R.id.etBreakfastStart);
        // Breakfast start may range from 00:00 up to the current breakfast end. Each picker
        // receives the field's current text as its initial value.
        this.etBreakfastStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String endTime = etBreakfastEnd.getText().toString();
                String startTime = etBreakfastStart.getText().toString();
                showTimeSelectorDialog("00:00", endTime, startTime, etBreakfastStart);
            }
        });
        this.etBreakfastEnd = (EditText) this.memberPlanView.findViewById(R.id.etBreakfastEnd);
        this.etBreakfastEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Meal windows are chained: each end is bounded by its own start and the next
                // meal's start, and each start by the previous end and its own end. The pickers
                // therefore keep the order breakfast, lunch, dinner.
                String startTime = etBreakfastStart.getText().toString();
                String endTime = etLunchStart.getText().toString();
                String nowTime = etBreakfastEnd.getText().toString();
                showTimeSelectorDialog(startTime, endTime, nowTime, etBreakfastEnd);
            }
        });
        this.etLunchStart = (EditText) this.memberPlanView.findViewById(R.id.etLunchStart);
        this.etLunchStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = etBreakfastEnd.getText().toString();
                String endTime = etLunchEnd.getText().toString();
                String nowTime = etLunchStart.getText().toString();
                showTimeSelectorDialog(startTime, endTime, nowTime, etLunchStart);
            }
        });
        this.etLunchEnd = (EditText) this.memberPlanView.findViewById(R.id.etLunchEnd);
        this.etLunchEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = etLunchStart.getText().toString();
                String endTime = etDinnerStart.getText().toString();
                String nowTime = etLunchEnd.getText().toString();
                showTimeSelectorDialog(startTime, endTime, nowTime, etLunchEnd);
            }
        });
        this.etDinnerStart = (EditText) this.memberPlanView.findViewById(R.id.etDinnerStart);
        this.etDinnerStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = etLunchEnd.getText().toString();
                String endTime = etDinnerEnd.getText().toString();
                String nowTime = etDinnerStart.getText().toString();
                showTimeSelectorDialog(startTime, endTime, nowTime, etDinnerStart);
            }
        });
        this.etDinnerEnd = (EditText) this.memberPlanView.findViewById(R.id.etDinnerEnd);
        this.etDinnerEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = etDinnerStart.getText().toString();
                String nowTime = etDinnerEnd.getText().toString();
                // Dinner end may go up to 23:55.
                showTimeSelectorDialog(startTime, "23:55", nowTime, etDinnerEnd);
            }
        });
        this.etFastStart = (EditText) this.memberPlanView.findViewById(R.id.etFastStart);
        this.etFastStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fasting start and end are each free over 00:00 to 23:55. A start later than
                // the end is read as a window that crosses midnight, both in getPlanData and in
                // updateLocalData.
                String nowTime = etFastStart.getText().toString();
                showTimeSelectorDialog("00:00", "23:55", nowTime, etFastStart);
            }
        });
        this.etFastEnd = (EditText) this.memberPlanView.findViewById(R.id.etFastEnd);
        this.etFastEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nowTime = etFastEnd.getText().toString();
                showTimeSelectorDialog("00:00", "23:55", nowTime, etFastEnd);
            }
        });

        tvPlanStart = (TextView) memberPlanView.findViewById(R.id.tvPlanStart);
        etPlanEnd = (EditText) memberPlanView.findViewById(R.id.etPlanEnd);

        // Highlights the button that matches the default level of 60 and computes the first
        // calorie values. A value other than 60, 70 or 80 would select no button.
        switch (DayExerciseNO) {
            case 60:
                onClickleft(btnKalLeft);
                break;
            case 70:
                onClickcenter(btnKalCenter);
                break;
            case 80:
                onClickright(btnKalRight);
                break;
        }
    }

    /**
     * The default plan runs from today to 100 years later, both formatted as yyyy/MM/dd. These
     * values are shown until a server plan replaces them.
     */
    private void initialPlanInterval() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar cal = Calendar.getInstance();

        tvPlanStart.setText(sdf.format(cal.getTime()).substring(0, 10));
        cal.add(Calendar.YEAR, 100);
        etPlanEnd.setText(sdf.format(cal.getTime()).substring(0, 10));
    }

    private void initialMeasureView() {
        bpEt = (EditText) measureSettingView.findViewById(R.id.editText_bp);
        bgEt = (EditText) measureSettingView.findViewById(R.id.editText_bg);
    }

    /**
     * The looper created in onCreate; it runs the avatar downloads off the UI thread.
     */
    private Handler handler_url = null;
    /**
     * Downloads the avatar on the background looper and registers its name in the database if new.
     * The image is saved as a PNG in app-private storage under that name, and only the UI update
     * is posted to the main thread.
     */
    private final class runImage implements Runnable {
        private final String picName;
        private final String profileImgUrl;

        public runImage(String picName, String profileImgUrl) {
            this.picName = picName;
            this.profileImgUrl = profileImgUrl;
        }

        public void run() {
            Log.i(TAG, picName + " " + profileImgUrl);
            if (!dbHelper.CheckPicExist(picName)) {
                dbHelper.InsertPic(picName);
            }

            final Bitmap bitmap = commonfun.getBitmapFromURL(profileImgUrl);
            if (bitmap != null) {
                try {
                    // openFileOutput places the file in the app's private files directory in
                    // MODE_PRIVATE, and an existing file with the same name is replaced.
                    FileOutputStream fos = openFileOutput(picName, MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    if (bitmap != null) ivAvatar.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Selects activity level 80. Day needs are recomputed first, and the current reduction is then
     * clamped to the new maximum.
     */
    public void onClickright(View v) {
        btnKalLeft.setBackgroundResource(0);
        btnKalLeft.setTextColor(nonFocusColor);
        btnKalCenter.setBackgroundResource(0);
        btnKalCenter.setTextColor(nonFocusColor);
        btnKalRight.setBackgroundResource(R.drawable.tabswitcher_short);
        btnKalRight.setTextColor(focusColor);

        DayExerciseNO = 80;
        setDayKal();
        checkMaxReduceCalorie();
    }

    /**
     * Chooses the activity-help page by locale: zh-TW, zh-CN, any English locale, or the zh-TW
     * page for every other locale.
     */
    public void onDayrExercise(View v) {
        View alpha = LayoutInflater.from(this).inflate(R.layout.alpha_color, null);
        LayoutInflater mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.webviewpopupwindow, null);
        if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
            WebViewPopupWindow pw = new WebViewPopupWindow(ivInfoKal1, layout, alpha, "file:///android_asset/kal_01_zh-tw.htm");
        } else {
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                WebViewPopupWindow pw = new WebViewPopupWindow(ivInfoKal1, layout, alpha, "file:///android_asset/kal_01_zh-cn.htm");
            } else {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    WebViewPopupWindow pw = new WebViewPopupWindow(ivInfoKal1, layout, alpha, "file:///android_asset/kal_01_en-us.htm");
                } else {
                    WebViewPopupWindow pw = new WebViewPopupWindow(ivInfoKal1, layout, alpha, "file:///android_asset/kal_01_zh-tw.htm");
                }
            }
        }
    }

    /**
     * Chooses the reduction-help page with the same locale rules and anchors it on the second info
     * icon.
     */
    public void onDayrEduceKal(View v) {
        View alpha = LayoutInflater.from(this).inflate(R.layout.alpha_color, null);
        LayoutInflater mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.webviewpopupwindow, null);
        if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
            WebViewPopupWindow pw = new WebViewPopupWindow(ivInfoKal2, layout, alpha, "file:///android_asset/kal_02_zh-tw.htm");
        } else {
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                WebViewPopupWindow pw = new WebViewPopupWindow(ivInfoKal2, layout, alpha, "file:///android_asset/kal_02_zh-cn.htm");
            } else {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    WebViewPopupWindow pw = new WebViewPopupWindow(ivInfoKal2, layout, alpha, "file:///android_asset/kal_02_en-us.htm");
                } else {
                    WebViewPopupWindow pw = new WebViewPopupWindow(ivInfoKal2, layout, alpha, "file:///android_asset/kal_02_zh-tw.htm");
                }
            }
        }
    }

    /**
     * Selects activity level 60 and recalculates in the same order as the other two buttons.
     */
    public void onClickleft(View v) {
        btnKalLeft.setBackgroundResource(R.drawable.tabswitcher_short);
        btnKalLeft.setTextColor(focusColor);
        btnKalCenter.setBackgroundResource(0);
        btnKalCenter.setTextColor(nonFocusColor);
        btnKalRight.setBackgroundResource(0);
        btnKalRight.setTextColor(nonFocusColor);

        DayExerciseNO = 60;
        setDayKal();
        checkMaxReduceCalorie();
    }

    public void onClickcenter(View v) {
        btnKalLeft.setBackgroundResource(0);
        btnKalLeft.setTextColor(nonFocusColor);
        btnKalCenter.setBackgroundResource(R.drawable.tabswitcher_short);
        btnKalCenter.setTextColor(focusColor);
        btnKalRight.setBackgroundResource(0);
        btnKalRight.setTextColor(nonFocusColor);

        DayExerciseNO = 70;
        setDayKal();
        checkMaxReduceCalorie();
    }

    /**
     * The wheel offers 0 up to the largest multiple of 100 not above dayNeedKal - 1200, capped at
     * 500. For example, 1550 gives a maximum of 350, so 0 to 300 are offered. Each list is a
     * prefix of scoresvalue, so the chosen index maps to the same value, and a maximum under 100
     * offers only "0".
     */
    public void showDayReduceKalWithWheel(View v) {
        String[] scores = null;
        final String[] scoresvalue = {"0", "100", "200", "300", "400", "500"};
        int maxvalue = dayNeedKal - 1200;
        if (maxvalue >= 500) {
            scores = new String[]{"0", "100", "200", "300",
                    "400", "500"};
            final OneItemPicker dt = new OneItemPicker(this, scores);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.calories_reduce);
            dialog.setView(dt);
            dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int tempclassidx = dt.getClassIdx();
                    String str = scoresvalue[tempclassidx];
                    etDayReduceKal.setText(str);
                    // The chosen reduction becomes the model value, and the healthy intake is
                    // recomputed as dayNeedKal minus it.
                    ReducingCalorieNO = Integer.parseInt(str);
                    HealthNeedKal(String.valueOf(dayNeedKal), String
                            .valueOf(ReducingCalorieNO));
                }
            });
            dialog.setNegativeButton(R.string.strCancel, null);
            dialog.show();
        } else {
            if (maxvalue >= 400) {
                scores = new String[]{"0", "100", "200", "300",
                        "400"};
                final OneItemPicker dt = new OneItemPicker(this, scores);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.calories_reduce);
                dialog.setView(dt);
                dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int tempclassidx = dt.getClassIdx();
                        String str = scoresvalue[tempclassidx];
                        etDayReduceKal.setText(str);
                        ReducingCalorieNO = Integer.parseInt(str);
                        HealthNeedKal(String.valueOf(dayNeedKal), String
                                .valueOf(ReducingCalorieNO));
                    }
                });
                dialog.setNegativeButton(R.string.strCancel, null);
                dialog.show();
            } else {
                if (maxvalue >= 300) {
                    scores = new String[]{"0", "100", "200", "300"};
                    final OneItemPicker dt = new OneItemPicker(this, scores);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(R.string.calories_reduce);
                    dialog.setView(dt);
                    dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int tempclassidx = dt.getClassIdx();
                            String str = scoresvalue[tempclassidx];
                            etDayReduceKal.setText(str);
                            ReducingCalorieNO = Integer.parseInt(str);
                            HealthNeedKal(String.valueOf(dayNeedKal), String
                                    .valueOf(ReducingCalorieNO));
                        }
                    });
                    dialog.setNegativeButton(R.string.strCancel, null);
                    dialog.show();
                } else {
                    if (maxvalue >= 200) {
                        scores = new String[]{"0", "100", "200"};
                        final OneItemPicker dt = new OneItemPicker(this, scores);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle(R.string.calories_reduce);
                        dialog.setView(dt);
                        dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int tempclassidx = dt.getClassIdx();
                                String str = scoresvalue[tempclassidx];
                                etDayReduceKal.setText(str);
                                ReducingCalorieNO = Integer.parseInt(str);
                                HealthNeedKal(String.valueOf(dayNeedKal), String
                                        .valueOf(ReducingCalorieNO));
                            }
                        });
                        dialog.setNegativeButton(R.string.strCancel, null);
                        dialog.show();
                    } else {
                        if (maxvalue >= 100) {
                            scores = new String[]{"0", "100"};
                            final OneItemPicker dt = new OneItemPicker(this, scores);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle(R.string.calories_reduce);
                            dialog.setView(dt);
                            dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int tempclassidx = dt.getClassIdx();
                                    String str = scoresvalue[tempclassidx];
                                    etDayReduceKal.setText(str);
                                    ReducingCalorieNO = Integer.parseInt(str);
                                    HealthNeedKal(String.valueOf(dayNeedKal), String
                                            .valueOf(ReducingCalorieNO));
                                }
                            });
                            dialog.setNegativeButton(R.string.strCancel, null);
                            dialog.show();
                        } else {
                            scores = new String[]{"0"};
                            final OneItemPicker dt = new OneItemPicker(this, scores);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle(R.string.calories_reduce);
                            dialog.setView(dt);
                            dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int tempclassidx = dt.getClassIdx();
                                    String str = scoresvalue[tempclassidx];
                                    etDayReduceKal.setText(str);
                                    ReducingCalorieNO = Integer.parseInt(str);
                                    HealthNeedKal(String.valueOf(dayNeedKal), String
                                            .valueOf(ReducingCalorieNO));
                                }
                            });
                            dialog.setNegativeButton(R.string.strCancel, null);
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the year, month and day at fixed positions (0-4, 5-7, 8-10), so any single-character
     * separators work. The age drops by one when this year's birthday has not yet come. For
     * example, a birth day of 20 in the current month with today being the 10th gives year
     * difference - 1. A null or empty string gives 18.
     */
    private int getAgeByBirthday(final String birDay) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (birDay != null && !birDay.equals("")) {
            int yearDob = Integer.parseInt(birDay.substring(0, 4));
            int monthDob = Integer.parseInt(birDay.substring(5, 7));
            int dayDob = Integer.parseInt(birDay.substring(8, 10));
            int age = year - yearDob;
            if (month == monthDob) {
                if (day < dayDob) {
                    age = age - 1;
                }
            } else if (month < monthDob) {
                age = age - 1;
            }
            return age;
        } else {
            return 18;
        }
    }

    /**
     * Loads a server plan into the plan page. Setting the weight and body-fat fields fires their
     * watchers, so BMI text and calories refresh along the way. Any exception is written to the
     * crash log and shown in an alert.
     */
    private void setPlanData(final MemberPlan memberPlan) {
        try {
            memberPlanId = memberPlan.getMemberPlanId();

            float height = Float.parseFloat(memberPlan.getHeight());
            // "#.0" always keeps one decimal: 170 becomes "170.0" and 172.46 becomes "172.5".
            DecimalFormat df = new DecimalFormat("#.0");

            etHeight.setText(df.format(height));
            etInitWeight.setText(String.valueOf(memberPlan.getFtWeight()));
            etTargetWeight.setText(String.valueOf(memberPlan.getTgWeight()));
            // A body fat of exactly 0.0 is taken to mean no value, and the field is left empty.
            if (String.valueOf(memberPlan.getFtBodyFat()).equals("0.0")) {
                etInitBodyFat.setText("");
            } else {
                etInitBodyFat.setText(String.valueOf(memberPlan.getFtBodyFat()));
            }
            if (String.valueOf(memberPlan.getTgBodyFat()).equals("0.0")) {
                etTargetBodyFat.setText("");
            } else {
                etTargetBodyFat.setText(String.valueOf(memberPlan.getTgBodyFat()));
            }
            // Restoring the level also restyles the buttons and recomputes calories. An unmatched
            // level changes only the field.
            DayExerciseNO = memberPlan.getActivity();
            switch (DayExerciseNO) {
                case 60:
                    onClickleft(btnKalLeft);
                    break;
                case 70:
                    onClickcenter(btnKalCenter);
                    break;
                case 80:
                    onClickright(btnKalRight);
                    break;
            }
            setDayKal();
            ReducingCalorieNO = memberPlan.getReducingCalorie();
            etDayReduceKal.setText(String.valueOf(ReducingCalorieNO));
            // The healthy intake is computed from the day-need text just written by setDayKal and
            // the reduction loaded from the plan.
            HealthNeedKal(tvDayNeedKal.getText().toString(), String
                    .valueOf(ReducingCalorieNO));
            // Characters 11-16 of a "yyyy-MM-dd HH:mm:ss" value are HH:mm, and 11-19 are HH:mm:ss.
            // End times go through commonfun.addOneSecond for display, and getPlanData undoes this
            // with subtractOneSecond using the saved seconds.
            etBreakfastStart.setText(memberPlan.getBreakfastST().substring(11, 16));
            etBreakfastEnd.setText(commonfun.addOneSecond("1900-01-01 " + memberPlan.getBreakfastET().substring(11, 19)));
            mBkEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 " + memberPlan.getBreakfastET().substring(11, 19));
            etLunchStart.setText(memberPlan.getLunchST().substring(11, 16));
            etLunchEnd.setText(commonfun.addOneSecond("1900-01-01 " + memberPlan.getLunchET().substring(11, 19)));
            mLunEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 " + memberPlan.getLunchET().substring(11, 19));
            etDinnerStart.setText(memberPlan.getDinnerST().substring(11, 16));
            etDinnerEnd.setText(commonfun.addOneSecond("1900-01-01 " + memberPlan.getDinnerET().substring(11, 19)));
            mDinEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 " + memberPlan.getDinnerET().substring(11, 19));
            etFastStart.setText(memberPlan.getForbiddenST1().substring(11, 16));
            etFastEnd.setText(commonfun.addOneSecond("1900-01-01 " + memberPlan.getForbiddenET2().substring(11, 19)));
            mForEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 " + memberPlan.getForbiddenET2().substring(11, 19));
            // The plan dates are shown as yyyy/MM/dd by taking the first ten characters and
            // replacing dashes with slashes.
            tvPlanStart.setText(memberPlan.getStartDate().substring(0, 10).replace("-", "/"));
            etPlanEnd.setText(memberPlan.getEndDate().substring(0, 10).replace("-", "/"));
        } catch (Exception e) {
            dumpExceptionToSDCard(e);
            e.printStackTrace();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(e.toString() + " : set data (NewOrEditMemberPlan)");
            alert.show();
        }
    }

    /**
     * Builds the plan to send from the plan fields. Times use the fixed date 1900-01-01 with
     * "+0000". Empty weight or body-fat fields keep the constructor's zero.
     */
    private MemberPlan getPlanData() {
        MemberPlan memberPlan = new MemberPlan(0, "", "", -1, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", "");
        memberPlan.setAge(mAge);
        memberPlan.setGender(String.valueOf(isMale));
        memberPlan.setHeight(etHeight.getText().toString());
        memberPlan.setMemberPlanId(memberPlanId);

        // The start is midnight of the start date and the end is 23:59:59 of the end date. For
        // example, start "2020/01/02" becomes "2020-01-02 00:00:00 +0000".
        String planStart = tvPlanStart.getText().toString().replace("/", "-") + " 00:00:00 +0000";
        String planEnd = etPlanEnd.getText().toString().replace("/", "-") + " 23:59:59 +0000";
        memberPlan.setStartDate(planStart);
        memberPlan.setEndDate(planEnd);

        if (!etInitWeight.getText().toString().equals("")) {
            memberPlan.setFtWeight(Float.parseFloat(etInitWeight.getText().toString()));
        }
        if (!etTargetWeight.getText().toString().equals("")) {
            memberPlan.setTgWeight(Float.parseFloat(etTargetWeight.getText().toString()));
        }
        if (!etInitBodyFat.getText().toString().equals("")) {
            // The screen shows body fat as a percentage while the plan stores a fraction. For
            // example, "25" is stored as 0.25.
            memberPlan.setFtBodyFat(Float.parseFloat(etInitBodyFat.getText().toString()) / 100);
        }
        if (!etTargetBodyFat.getText().toString().equals("")) {
            memberPlan.setTgBodyFat(Float.parseFloat(etTargetBodyFat.getText().toString()) / 100);
        }
        memberPlan.setActivity(DayExerciseNO);
        memberPlan.setReducingCalorie(ReducingCalorieNO);
        memberPlan.setBreakfastST("1900-01-01 " + etBreakfastStart.getText().toString() + ":00" + " +0000");
        // The end is rebuilt as HH:mm plus the seconds kept from loading, then one second is
        // subtracted. This reverses the one-second shift applied in setPlanData.
        memberPlan.setBreakfastET(commonfun.subtractOneSecond("1900-01-01 " + etBreakfastEnd.getText().toString() + ":" + mBkEndSec) + " +0000");
        memberPlan.setLunchST("1900-01-01 " + etLunchStart.getText().toString() + ":00" + " +0000");
        memberPlan.setLunchET(commonfun.subtractOneSecond("1900-01-01 " + etLunchEnd.getText().toString() + ":" + mLunEndSec) + " +0000");
        memberPlan.setDinnerST("1900-01-01 " + etDinnerStart.getText().toString() + ":00" + " +0000");
        memberPlan.setDinnerET(commonfun.subtractOneSecond("1900-01-01 " + etDinnerEnd.getText().toString() + ":" + mDinEndSec) + " +0000");
        memberPlan.setForbiddenST1("1900-01-01 " + etFastStart.getText().toString() + ":00" + " +0000");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        Date StartTime = null;
        Date EndTime = null;
        try {
            // Both fasting times are parsed as HH:mm on the same reference day, so their
            // difference orders them within a day. A parse failure leaves a null, the subtraction
            // below throws and is caught, and l stays 0.
            StartTime = sdf.parse(etFastStart.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            EndTime = sdf.parse(etFastEnd.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long l = 0;
        try {
            l = StartTime.getTime() - EndTime.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A start later than the end, for example 21:00 to 06:00, crosses midnight. The window is
        // split into start to 23:59:59 and 00:00:00 to end minus one second. An end of 00:00 is
        // kept at 00:00:00, so no second is subtracted.
        if (l > 0) {
            memberPlan.setForbiddenET1("1900-01-01 23:59:59" + " +0000");
            memberPlan.setForbiddenST2("1900-01-01 00:00:00" + " +0000");
            if (!etFastEnd.getText().toString().equals("00:00")) {
                memberPlan.setForbiddenET2(commonfun.subtractOneSecond("1900-01-01 " + etFastEnd.getText().toString() + ":" + mForEndSec) + " +0000");
            } else {
                memberPlan.setForbiddenET2("1900-01-01 " + "00:00:00" + " +0000");
            }
        } else {
            memberPlan.setForbiddenET1(commonfun.subtractOneSecond("1900-01-01 " + etFastEnd.getText().toString() + ":" + mForEndSec) + " +0000");
            memberPlan.setForbiddenST2("1900-01-01 " + etFastStart.getText().toString() + ":00" + " +0000");
            memberPlan.setForbiddenET2(commonfun.subtractOneSecond("1900-01-01 " + etFastEnd.getText().toString() + ":" + mForEndSec) + " +0000");
        }

        return memberPlan;
    }

    /**
     * The day need comes from the initial weight times a factor chosen by BMI category and
     * activity level, rounded to the nearest 100 and kept at 1200 or more. For example, 70 kg in
     * the normal category at level 60 gives round(70 * 30 / 100) * 100 = 2100. With no weight, the
     * previous value is shown.
     */
    private void setDayKal() {
        if (etInitWeight != null && !etInitWeight.getText().toString().equals("")) {
            String weightStr = etInitWeight.getText().toString();
            if (!weightStr.equals("") && weightStr != null) {
                float weight = Float.parseFloat(weightStr);
                // The category comes from the text calculatorWeight last stored. If msg_wgt
                // contains none of the four words, dayNeedKal keeps its earlier value.
                if (msg_wgt.contains(msg1)) {
                    switch (DayExerciseNO) {
                        case 60:
                            // Math.round on a float returns an int. For example, 65 kg underweight
                            // at level 60 gives 65 * 35 / 100 = 22.75, which rounds to 23, so
                            // 2300.
                            dayNeedKal = Math.round(weight * 35 / 100) * 100;
                            break;
                        case 70:
                            dayNeedKal = Math.round(weight * 40 / 100) * 100;
                            break;
                        case 80:
                            dayNeedKal = Math.round(weight * 45 / 100) * 100;
                            break;
                    }
                } else {
                    if (msg_wgt.contains(msg2)) {
                        switch (DayExerciseNO) {
                            case 60:
                                dayNeedKal = Math.round(weight * 30 / 100) * 100;
                                break;
                            case 70:
                                dayNeedKal = Math.round(weight * 35 / 100) * 100;
                                break;
                            case 80:
                                dayNeedKal = Math.round(weight * 40 / 100) * 100;
                                break;
                        }
                    } else {
                        if (msg_wgt.contains(msg3) || msg_wgt.contains(msg4)) {
                            switch (DayExerciseNO) {
                                case 60:
                                    dayNeedKal = Math.round(weight * 25 / 100) * 100;
                                    break;
                                case 70:
                                    dayNeedKal = Math.round(weight * 30 / 100) * 100;
                                    break;
                                case 80:
                                    dayNeedKal = Math.round(weight * 35 / 100) * 100;
                                    break;
                            }
                        }
                    }
                }
                // For example, 30 kg in the normal category at level 60 gives 900, which is raised
                // to 1200.
                if (dayNeedKal < 1200) {
                    dayNeedKal = 1200;
                }
            }
        }
        tvDayNeedKal.setText(String.valueOf(dayNeedKal));
        HealthNeedKal(String.valueOf(dayNeedKal), String
                .valueOf(ReducingCalorieNO));
    }

    /**
     * Lowers the reduction to the largest step of 100 that both the maximum (dayNeedKal - 1200)
     * and the reduction itself allow. For example, a day need of 1500 allows 300, so a reduction
     * of 500 becomes 300. With a day need of 2000, a reduction of 250 becomes 200.
     */
    private void checkMaxReduceCalorie() {
        int maxvalue = dayNeedKal - 1200;

        if (maxvalue >= 500 && ReducingCalorieNO >= 500) {
            ReducingCalorieNO = 500;
        } else {
            if (maxvalue >= 400 && ReducingCalorieNO >= 400) {
                ReducingCalorieNO = 400;
            } else {
                if (maxvalue >= 300 && ReducingCalorieNO >= 300) {
                    ReducingCalorieNO = 300;
                } else {
                    if (maxvalue >= 200 && ReducingCalorieNO >= 200) {
                        ReducingCalorieNO = 200;
                    } else {
                        if (maxvalue >= 100 && ReducingCalorieNO >= 100) {
                            ReducingCalorieNO = 100;
                        } else {
                            ReducingCalorieNO = 0;
                        }
                    }
                }
            }
        }
        etDayReduceKal.setText(String.valueOf(ReducingCalorieNO));
        HealthNeedKal(String.valueOf(dayNeedKal), String
                .valueOf(ReducingCalorieNO));
    }

    /**
     * Shows the first value minus the second as the healthy intake. For example, "2100" and "300"
     * give 1800. Both strings must parse as integers, or NumberFormatException escapes to the
     * caller.
     */
    private void HealthNeedKal(String keystr1, String keystr2) {
        String Health = String.valueOf(Integer.parseInt(keystr1) - Integer.parseInt(keystr2));
        tvHealthNeedKal.setText(Health);
    }

    /**
     * Classifies the BMI of the initial weight and of the target weight against the current
     * height. Under, over and obese are shown in red and normal in blue. Only the initial weight's
     * message is kept in msg_wgt for setDayKal.
     */
    private void calculatorWeight() {
        String msg;
        if (!etHeight.getText().toString().equals("") && !etInitWeight.getText().toString().equals("")) {
            String heightS = etHeight.getText().toString();
            String weightS = etInitWeight.getText().toString();
            double bmiV = commonfun.getBMI(heightS, weightS);
            msg = getBmiMessage(bmiV, isMale, mAge);
            msg_wgt = msg;
            if (msg.contains(msg3) || msg.contains(msg4) || msg.contains(msg1)) {
                tvBMIDescription1.setTextColor(Color.RED);
            } else {
                tvBMIDescription1.setTextColor(Color.BLUE);
            }
            tvBMIDescription1.setText(msg);
        } else {
            tvBMIDescription1.setText("");
        }

        if (!etHeight.getText().toString().equals("") && !etTargetWeight.getText().toString().equals("")) {
            String heightS = etHeight.getText().toString();
            String weightS = etTargetWeight.getText().toString();
            double bmiV = commonfun.getBMI(heightS, weightS);
            msg = getBmiMessage(bmiV, isMale, mAge);
            if (msg.contains(msg3) || msg.contains(msg4) || msg.contains(msg1)) {
                tvBMIDescription2.setTextColor(Color.RED);
            } else {
                tvBMIDescription2.setTextColor(Color.BLUE);
            }
            tvBMIDescription2.setText(msg);
        } else {
            tvBMIDescription2.setText("");
        }
    }

    /**
     * Builds "<bmi label>:<value>, <category>". For age 18 and over, the bands are under 18.5,
     * 18.5 to under 24, 24 to under 27, and 27 or more. For example, 25.3 falls in the over band.
     */
    private String getBmiMessage(double bmiV, boolean isMale, int age) {
        String message = this.getResources().getString(R.string.bmi_value) + ":" + bmiV + ", ";

        if (age >= 18) {
            if (bmiV < 18.5) {
                message = message + msg1;
            } else if (bmiV >= 18.5 && bmiV < 24) {
                message = message + msg2;
            } else if (bmiV >= 24 && bmiV < 27) {
                message = message + msg3;
            } else if (bmiV >= 27) {
                message = message + msg4;
            }
        } else {
            // Under 18, each age from 2 to 17 has its own four-band table per gender, and each
            // band's lower limit is inclusive. For example, a boy of 10 with BMI 21.0 gets the
            // over category, since 20.3 <= 21.0 < 22.9. Ages outside 2 to 17 add no category.
            if (isMale) {
                switch (age) {
                    case 2:
                        if (bmiV < 15.2) {
                            message = message + msg1;
                        } else if (bmiV >= 15.2 && bmiV < 17.7) {
                            message = message + msg2;
                        } else if (bmiV >= 17.7 && bmiV < 19.0) {
                            message = message + msg3;
                        } else if (bmiV >= 19.0) {
                            message = message + msg4;
                        }
                        break;
                    case 3:
                        if (bmiV < 14.8) {
                            message = message + msg1;
                        } else if (bmiV >= 14.8 && bmiV < 17.7) {
                            message = message + msg2;
                        } else if (bmiV >= 17.7 && bmiV < 19.1) {
                            message = message + msg3;
                        } else if (bmiV >= 19.1) {
                            message = message + msg4;
                        }
                        break;
                    case 4:
                        if (bmiV < 14.4) {
                            message = message + msg1;
                        } else if (bmiV >= 14.4 && bmiV < 17.7) {
                            message = message + msg2;
                        } else if (bmiV >= 17.7 && bmiV < 19.3) {
                            message = message + msg3;
                        } else if (bmiV >= 19.3) {
                            message = message + msg4;
                        }
                        break;
                    case 5:
                        if (bmiV < 14) {
                            message = message + msg1;
                        } else if (bmiV >= 14 && bmiV < 17.7) {
                            message = message + msg2;
                        } else if (bmiV >= 17.7 && bmiV < 19.4) {
                            message = message + msg3;
                        } else if (bmiV >= 19.4) {
                            message = message + msg4;
                        }
                        break;
                    case 6:
                        if (bmiV < 13.9) {
                            message = message + msg1;
                        } else if (bmiV >= 13.9 && bmiV < 17.9) {
                            message = message + msg2;
                        } else if (bmiV >= 17.9 && bmiV < 19.7) {
                            message = message + msg3;
                        } else if (bmiV >= 19.7) {
                            message = message + msg4;
                        }
                        break;
                    case 7:
                        if (bmiV < 14.7) {
                            message = message + msg1;
                        } else if (bmiV >= 14.7 && bmiV < 18.6) {
                            message = message + msg2;
                        } else if (bmiV >= 18.6 && bmiV < 21.2) {
                            message = message + msg3;
                        } else if (bmiV >= 21.2) {
                            message = message + msg4;
                        }
                        break;
                    case 8:
                        if (bmiV < 15) {
                            message = message + msg1;
                        } else if (bmiV >= 15 && bmiV < 19.3) {
                            message = message + msg2;
                        } else if (bmiV >= 19.3 && bmiV < 22.0) {
                            message = message + msg3;
                        } else if (bmiV >= 22.0) {
                            message = message + msg4;
                        }
                        break;
                    case 9:
                        if (bmiV < 15.2) {
                            message = message + msg1;
                        } else if (bmiV >= 15.2 && bmiV < 19.7) {
                            message = message + msg2;
                        } else if (bmiV >= 19.7 && bmiV < 22.5) {
                            message = message + msg3;
                        } else if (bmiV >= 22.5) {
                            message = message + msg4;
                        }
                        break;
                    case 10:
                        if (bmiV < 15.4) {
                            message = message + msg1;
                        } else if (bmiV >= 15.4 && bmiV < 20.3) {
                            message = message + msg2;
                        } else if (bmiV >= 20.3 && bmiV < 22.9) {
                            message = message + msg3;
                        } else if (bmiV >= 22.9) {
                            message = message + msg4;
                        }
                        break;
                    case 11:
                        if (bmiV < 15.8) {
                            message = message + msg1;
                        } else if (bmiV >= 15.8 && bmiV < 21.0) {
                            message = message + msg2;
                        } else if (bmiV >= 21.0 && bmiV < 23.5) {
                            message = message + msg3;
                        } else if (bmiV >= 23.5) {
                            message = message + msg4;
                        }
                        break;
                    case 12:
                        if (bmiV < 16.4) {
                            message = message + msg1;
                        } else if (bmiV >= 16.4 && bmiV < 21.5) {
                            message = message + msg2;
                        } else if (bmiV >= 21.5 && bmiV < 24.2) {
                            message = message + msg3;
                        } else if (bmiV >= 24.2) {
                            message = message + msg4;
                        }
                        break;
                    case 13:
                        if (bmiV < 17.0) {
                            message = message + msg1;
                        } else if (bmiV >= 17.0 && bmiV < 22.2) {
                            message = message + msg2;
                        } else if (bmiV >= 22.2 && bmiV < 24.8) {
                            message = message + msg3;
                        } else if (bmiV >= 24.8) {
                            message = message + msg4;
                        }
                        break;
                    case 14:
                        if (bmiV < 17.6) {
                            message = message + msg1;
                        } else if (bmiV >= 17.6 && bmiV < 22.7) {
                            message = message + msg2;
                        } else if (bmiV >= 22.7 && bmiV < 25.2) {
                            message = message + msg3;
                        } else if (bmiV >= 25.2) {
                            message = message + msg4;
                        }
                        break;
                    case 15:
                        if (bmiV < 18.2) {
                            message = message + msg1;
                        } else if (bmiV >= 18.2 && bmiV < 23.1) {
                            message = message + msg2;
                        } else if (bmiV >= 23.1 && bmiV < 25.5) {
                            message = message + msg3;
                        } else if (bmiV >= 25.5) {
                            message = message + msg4;
                        }
                        break;
                    case 16:
                        if (bmiV < 18.6) {
                            message = message + msg1;
                        } else if (bmiV >= 18.6 && bmiV < 23.4) {
                            message = message + msg2;
                        } else if (bmiV >= 23.4 && bmiV < 25.6) {
                            message = message + msg3;
                        } else if (bmiV >= 25.6) {
                            message = message + msg4;
                        }
                        break;
                    case 17:
                        if (bmiV < 19.0) {
                            message = message + msg1;
                        } else if (bmiV >= 19.0 && bmiV < 23.6) {
                            message = message + msg2;
                        } else if (bmiV >= 23.6 && bmiV < 25.6) {
                            message = message + msg3;
                        } else if (bmiV >= 25.6) {
                            message = message + msg4;
                        }
                        break;
                }
            } else {
                switch (age) {
                    case 2:
                        if (bmiV < 14.9) {
                            message = message + msg1;
                        } else if (bmiV >= 14.9 && bmiV < 17.3) {
                            message = message + msg2;
                        } else if (bmiV >= 17.3 && bmiV < 18.3) {
                            message = message + msg3;
                        } else if (bmiV >= 18.3) {
                            message = message + msg4;
                        }
                        break;
                    case 3:
                        if (bmiV < 14.5) {
                            message = message + msg1;
                        } else if (bmiV >= 14.5 && bmiV < 17.2) {
                            message = message + msg2;
                        } else if (bmiV >= 17.2 && bmiV < 18.5) {
                            message = message + msg3;
                        } else if (bmiV >= 18.5) {
                            message = message + msg4;
                        }
                        break;
                    case 4:
                        if (bmiV < 14.2) {
                            message = message + msg1;
                        } else if (bmiV >= 14.2 && bmiV < 17.1) {
                            message = message + msg2;
                        } else if (bmiV >= 17.1 && bmiV < 18.6) {
                            message = message + msg3;
                        } else if (bmiV >= 18.6) {
                            message = message + msg4;
                        }
                        break;
                    case 5:
                        if (bmiV < 13.9) {
                            message = message + msg1;
                        } else if (bmiV >= 13.9 && bmiV < 17.1) {
                            message = message + msg2;
                        } else if (bmiV >= 17.1 && bmiV < 18.9) {
                            message = message + msg3;
                        } else if (bmiV >= 18.9) {
                            message = message + msg4;
                        }
                        break;
                    case 6:
                        if (bmiV < 13.6) {
                            message = message + msg1;
                        } else if (bmiV >= 13.6 && bmiV < 17.2) {
                            message = message + msg2;
                        } else if (bmiV >= 17.2 && bmiV < 19.1) {
                            message = message + msg3;
                        } else if (bmiV >= 19.1) {
                            message = message + msg4;
                        }
                        break;
                    case 7:
                        if (bmiV < 14.4) {
                            message = message + msg1;
                        } else if (bmiV >= 14.4 && bmiV < 18.0) {
                            message = message + msg2;
                        } else if (bmiV >= 18.0 && bmiV < 20.3) {
                            message = message + msg3;
                        } else if (bmiV >= 20.3) {
                            message = message + msg4;
                        }
                        break;
                    case 8:
                        if (bmiV < 14.6) {
                            message = message + msg1;
                        } else if (bmiV >= 14.6 && bmiV < 18.8) {
                            message = message + msg2;
                        } else if (bmiV >= 18.8 && bmiV < 21.0) {
                            message = message + msg3;
                        } else if (bmiV >= 21.0) {
                            message = message + msg4;
                        }
                        break;
                    case 9:
                        if (bmiV < 14.9) {
                            message = message + msg1;
                        } else if (bmiV >= 14.9 && bmiV < 19.3) {
                            message = message + msg2;
                        } else if (bmiV >= 19.3 && bmiV < 21.6) {
                            message = message + msg3;
                        } else if (bmiV >= 21.6) {
                            message = message + msg4;
                        }
                        break;
                    case 10:
                        if (bmiV < 15.2) {
                            message = message + msg1;
                        } else if (bmiV >= 15.2 && bmiV < 20.1) {
                            message = message + msg2;
                        } else if (bmiV >= 20.1 && bmiV < 22.3) {
                            message = message + msg3;
                        } else if (bmiV >= 22.3) {
                            message = message + msg4;
                        }
                        break;
                    case 11:
                        if (bmiV < 15.8) {
                            message = message + msg1;
                        } else if (bmiV >= 15.8 && bmiV < 20.9) {
                            message = message + msg2;
                        } else if (bmiV >= 20.9 && bmiV < 23.1) {
                            message = message + msg3;
                        } else if (bmiV >= 23.1) {
                            message = message + msg4;
                        }
                        break;
                    case 12:
                        if (bmiV < 16.4) {
                            message = message + msg1;
                        } else if (bmiV >= 16.4 && bmiV < 21.6) {
                            message = message + msg2;
                        } else if (bmiV >= 21.6 && bmiV < 23.9) {
                            message = message + msg3;
                        } else if (bmiV >= 23.9) {
                            message = message + msg4;
                        }
                        break;
                    case 13:
                        if (bmiV < 17.0) {
                            message = message + msg1;
                        } else if (bmiV >= 17.0 && bmiV < 22.2) {
                            message = message + msg2;
                        } else if (bmiV >= 22.2 && bmiV < 24.6) {
                            message = message + msg3;
                        } else if (bmiV >= 24.6) {
                            message = message + msg4;
                        }
                        break;
                    case 14:
                        if (bmiV < 17.6) {
                            message = message + msg1;
                        } else if (bmiV >= 17.6 && bmiV < 22.7) {
                            message = message + msg2;
                        } else if (bmiV >= 22.7 && bmiV < 25.1) {
                            message = message + msg3;
                        } else if (bmiV >= 25.1) {
                            message = message + msg4;
                        }
                        break;
                    case 15:
                        if (bmiV < 18.0) {
                            message = message + msg1;
                        } else if (bmiV >= 18.0 && bmiV < 22.7) {
                            message = message + msg2;
                        } else if (bmiV >= 22.7 && bmiV < 25.3) {
                            message = message + msg3;
                        } else if (bmiV >= 25.3) {
                            message = message + msg4;
                        }
                        break;
                    case 16:
                        if (bmiV < 18.2) {
                            message = message + msg1;
                        } else if (bmiV >= 18.2 && bmiV < 22.7) {
                            message = message + msg2;
                        } else if (bmiV >= 22.7 && bmiV < 25.3) {
                            message = message + msg3;
                        } else if (bmiV >= 25.3) {
                            message = message + msg4;
                        }
                        break;
                    case 17:
                        if (bmiV < 18.3) {
                            message = message + msg1;
                        } else if (bmiV >= 18.3 && bmiV < 22.7) {
                            message = message + msg2;
                        } else if (bmiV >= 22.7 && bmiV < 25.3) {
                            message = message + msg3;
                        } else if (bmiV >= 25.3) {
                            message = message + msg4;
                        }
                        break;
                }
            }
        }
        return message;
    }

    /**
     * Shows a time wheel bounded by startTime and endTime and seeded with nowTime. Confirming
     * writes the wheel's time into eTime, and cancelling leaves the field unchanged.
     */
    private void showTimeSelectorDialog(String startTime, String endTime, String nowTime, final EditText eTime) {
        final TimePicker2 dt = new TimePicker2(this, startTime, endTime, nowTime, 5);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dt);
        dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                eTime.setText(dt.getTime());
            }
        });
        dialog.setNegativeButton(R.string.strCancel, null);
        dialog.show();
    }

    /**
     * Seeds a date wheel with the texts of both views and writes the picked date into eDay on
     * confirm.
     */
    protected void showDateSelectorDialog(final TextView bDay, final EditText eDay) {
        final DatePicker dt = new DatePicker(this, bDay.getText().toString(), eDay.getText().toString());
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dt);
        dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                eDay.setText(dt.getDate());
            }
        });
        dialog.setNegativeButton(R.string.strCancel, null);
        dialog.show();
    }

    /**
     * Returns an empty string when the plan can be saved. Age, height, both weights and a height
     * from 120 to 220 are required. A single filled body-fat field is reported only when nothing
     * else failed. Any failure adds the data_incomplete prefix.
     */
    private String checkDataComplete() {
        String message = "";
        try {
            boolean flag = !etAge.getText().toString().equals("");
            if (!etHeight.getText().toString().equals("")) {
                float height = Float.parseFloat(etHeight.getText().toString());
                // For example, a height of 110 sets the height_range line. The result is then
                // data_incomplete followed by that line.
                if (height > 220f || height < 120f) {
                    message = getResources().getString(R.string.height_range) + "\n";
                    flag = false;
                }
            } else {
                message = "";
                flag = false;
            }
            if (etInitWeight.getText().toString().equals("")) {
                flag = false;
            }
            if (etTargetWeight.getText().toString().equals("")) {
                flag = false;
            }
            String InitBodyFatStr = etInitBodyFat.getText().toString();
            String TargetBodyFatStr = etTargetBodyFat.getText().toString();
            if ((!InitBodyFatStr.equals("") && TargetBodyFatStr.equals("") ||
                    InitBodyFatStr.equals("") && !TargetBodyFatStr.equals("")) && flag && message.equals("")) {
                message = message + getResources().getString(R.string.target_value_error);
            }
            if (TargetBodyFatStr != null && !TargetBodyFatStr.equals("")) {
                float TargetBodyFat = Float.parseFloat(TargetBodyFatStr);
                // A target body fat above 100 replaces any earlier message rather than being added
                // to it.
                if (TargetBodyFat > 100f) {
                    message = getResources().getString(R.string.target_waistline_limit);
                    flag = false;
                }
            }
            if (flag == false) {
                message = getResources().getString(R.string.data_incomplete) + message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Mirrors a saved or loaded plan into the local database: baseline ("B") and target ("T")
     * weight records, plus "N" when the plan has no id. It then updates the user's weight and
     * height and five meal-limit rows. Each step has its own catch, so one failure still lets the
     * others run.
     */
    private void updateLocalData(MemberPlan memberPlan) {
        UserInfo userinfo = dbHelper.getLoginUserInfo();
        try {
            dbHelper.addBasicWeightRecord(userinfo.getUserName(), String.valueOf(memberPlan.getFtWeight()), String.valueOf(memberPlan.getFtBodyFat()), String.valueOf(memberPlan.getFtWaistline()), String.valueOf(memberPlan.getFtButtocks()), "B");
            dbHelper.addBasicWeightRecord(userinfo.getUserName(), String.valueOf(memberPlan.getTgWeight()), String.valueOf(memberPlan.getTgBodyFat()), String.valueOf(memberPlan.getTgWaistline()), String.valueOf(memberPlan.getTgButtocks()), "T");
            if (memberPlanId == -1) {
                dbHelper.addBasicWeightRecord(userinfo.getUserName(), String.valueOf(memberPlan.getFtWeight()), String.valueOf(memberPlan.getFtBodyFat()), String.valueOf(memberPlan.getFtWaistline()), String.valueOf(memberPlan.getFtButtocks()), "N");
            }
        } catch (Exception e) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(e.toString() + " : update wgt (NewOrEditMemberPlan)");
            alert.show();
        }
        try {
            // A new plan stores the initial weight as the user's weight, while an existing plan
            // uses its current weight.
            if (memberPlanId == -1) {
                dbHelper.updateUserWeight(userinfo.getUserName(), String.valueOf(memberPlan.getFtWeight()));
            } else {
                dbHelper.updateUserWeight(userinfo.getUserName(), String.valueOf(memberPlan.getCurWeight()));
            }
            dbHelper.updateUserHeight(userinfo.getUserName(), String.valueOf(memberPlan.getHeight()));
        } catch (Exception e) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(e.toString() + " : update user wgt (NewOrEditMemberPlan)");
            alert.show();
        }
        try {
            MealLimit[] mealLimit = new MealLimit[5];
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            Date StartTime = null;
            Date EndTime = null;
            try {
                StartTime = sdf.parse(memberPlan.getForbiddenST1().substring(11, 16));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                EndTime = sdf.parse(memberPlan.getForbiddenET2().substring(11, 16));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long l = 0;
            try {
                l = StartTime.getTime() - EndTime.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Mirrors getPlanData's split. A window crossing midnight becomes rows 00:00 to end
            // and start to 23:59. Otherwise both fasting rows hold the same range. Types "1", "2"
            // and "3" are breakfast, lunch and dinner.
            if (l > 0) {
                String strTP = "0";
                mealLimit[0] = new MealLimit(strTP, "00:00", memberPlan.getForbiddenET2().substring(11, 16));
                mealLimit[1] = new MealLimit(strTP, memberPlan.getForbiddenST1().substring(11, 16), "23:59");
            } else {
                String strTP = "0";
                mealLimit[0] = new MealLimit(strTP, memberPlan.getForbiddenST1().substring(11, 16), memberPlan.getForbiddenET2().substring(11, 16));
                mealLimit[1] = new MealLimit(strTP, memberPlan.getForbiddenST1().substring(11, 16), memberPlan.getForbiddenET2().substring(11, 16));
            }

            String strTP = "1";
            mealLimit[2] = new MealLimit(strTP, memberPlan.getBreakfastST().substring(11, 16), memberPlan.getBreakfastET().substring(11, 16));
            strTP = "2";
            mealLimit[3] = new MealLimit(strTP, memberPlan.getLunchST().substring(11, 16), memberPlan.getLunchET().substring(11, 16));
            strTP = "3";
            mealLimit[4] = new MealLimit(strTP, memberPlan.getDinnerST().substring(11, 16), memberPlan.getDinnerET().substring(11, 16));
            dbHelper.updateMealLimit(mealLimit);
        } catch (Exception e) {
            dumpExceptionToSDCard(e);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(e.toString() + " : update mt (NewOrEditMemberPlan)");
            alert.show();
        }
    }

    /**
     * Dispatches each unit button by its view id to the style method of its group. The selection
     * is stored in the *_type fields and is only saved with the measure page's save.
     */
    public void onClickSetting(View v) {
        int id = v.getId();
        if (id == R.id.btn_bp_mmHg) {
            setBtnStyle_BP(bp_mmHg);
        } else if (id == R.id.btn_bp_kPa) {
            setBtnStyle_BP(bp_kPa);
        } else if (id == R.id.btn_glu_mgdl) {
            setBtnStyle_GLU(glu_mg);
        } else if (id == R.id.btn_glu_mmol) {
            setBtnStyle_GLU(glu_mmol);
        } else if (id == R.id.btn_wgt_kg) {
            setBtnStyle_Weight(weight_kg);
        } else if (id == R.id.btn_wgt_lb) {
            setBtnStyle_Weight(weight_lb);
        } else if (id == R.id.btn_wgt_st) {
            setBtnStyle_Weight(weight_st);
        } else if (id == R.id.btn_h_cm) {
            setBtnStyle_Height(height_cm);
        } else if (id == R.id.btn_h_feet) {
            setBtnStyle_Height(height_feet);
        } else if (id == R.id.btn_t_c) {
            setBtnStyle_Temperature(temperature_c);
        } else if (id == R.id.btn_t_f) {
            setBtnStyle_Temperature(temperature_f);
        }
    }

    /**
     * Looks the buttons up inside the measure page each time. It records the type even if it
     * matches no case; such a value leaves both buttons as they were.
     */
    private void setBtnStyle_BP(int type) {
        Button btn_bp_mmHg = (Button) measureSettingView.findViewById(R.id.btn_bp_mmHg);
        Button btn_bp_kPa = (Button) measureSettingView.findViewById(R.id.btn_bp_kPa);
        bp_type = type;
        switch (type) {
            case bp_mmHg:
                btn_bp_mmHg.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_bp_mmHg.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                btn_bp_kPa.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_bp_kPa.setTextColor(Color.parseColor("#99A2AE"));
                break;
            case bp_kPa:
                btn_bp_mmHg.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_bp_mmHg.setTextColor(Color.parseColor("#99A2AE"));
                btn_bp_kPa.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_bp_kPa.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                break;
        }
    }

    /**
     * Same pattern for glucose: the selected button gets the select drawable and theme colour, and
     * the other gets the unselected drawable and a grey text.
     */
    private void setBtnStyle_GLU(int type) {
        Button btn_glu_mgdl = (Button) measureSettingView.findViewById(R.id.btn_glu_mgdl);
        Button btn_glu_mmol = (Button) measureSettingView.findViewById(R.id.btn_glu_mmol);
        glu_type = type;
        switch (type) {
            case glu_mg:
                btn_glu_mgdl.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_glu_mgdl.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                btn_glu_mmol.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_glu_mmol.setTextColor(Color.parseColor("#99A2AE"));
                break;
            case glu_mmol:
                btn_glu_mgdl.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_glu_mgdl.setTextColor(Color.parseColor("#99A2AE"));
                btn_glu_mmol.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_glu_mmol.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                break;
        }
    }

    /**
     * Same pattern for the three weight buttons; exactly one of them is highlighted for a known
     * type.
     */
    private void setBtnStyle_Weight(int type) {
        Button btn_wgt_kg = (Button) measureSettingView.findViewById(R.id.btn_wgt_kg);
        Button btn_wgt_lb = (Button) measureSettingView.findViewById(R.id.btn_wgt_lb);
        Button btn_wgt_st = (Button) measureSettingView.findViewById(R.id.btn_wgt_st);
        weight_type = type;
        switch (type) {
            case weight_kg:
                btn_wgt_kg.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_wgt_kg.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                btn_wgt_lb.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_wgt_lb.setTextColor(Color.parseColor("#99A2AE"));
                btn_wgt_st.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_wgt_st.setTextColor(Color.parseColor("#99A2AE"));
                break;
            case weight_lb:
                btn_wgt_kg.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_wgt_kg.setTextColor(Color.parseColor("#99A2AE"));
                btn_wgt_lb.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_wgt_lb.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                btn_wgt_st.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_wgt_st.setTextColor(Color.parseColor("#99A2AE"));
                break;
            case weight_st:
                btn_wgt_kg.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_wgt_kg.setTextColor(Color.parseColor("#99A2AE"));
                btn_wgt_lb.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_wgt_lb.setTextColor(Color.parseColor("#99A2AE"));
                btn_wgt_st.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_wgt_st.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                break;
        }
    }

    private void setBtnStyle_Height(int type) {
        Button btn_h_cm = (Button) measureSettingView.findViewById(R.id.btn_h_cm);
        Button btn_h_feet = (Button) measureSettingView.findViewById(R.id.btn_h_feet);
        height_type = type;
        switch (type) {
            case height_cm:
                btn_h_cm.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_h_cm.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                btn_h_feet.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_h_feet.setTextColor(Color.parseColor("#99A2AE"));
                break;
            case height_feet:
                btn_h_cm.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_h_cm.setTextColor(Color.parseColor("#99A2AE"));
                btn_h_feet.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_h_feet.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                break;
        }
    }

    private void setBtnStyle_Temperature(int type) {
        Button btn_t_c = (Button) measureSettingView.findViewById(R.id.btn_t_c);
        Button btn_t_f = (Button) measureSettingView.findViewById(R.id.btn_t_f);
        temperature_type = type;
        switch (type) {
            case temperature_c:
                btn_t_c.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_t_c.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                btn_t_f.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_t_f.setTextColor(Color.parseColor("#99A2AE"));
                break;
            case temperature_f:
                btn_t_c.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_no_select,null));
                btn_t_c.setTextColor(Color.parseColor("#99A2AE"));
                btn_t_f.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_bg_measure_select,null));
                btn_t_f.setTextColor(getResources().getColor(R.color.theme_title_bg_color));
                break;
        }
    }

    /**
     * Loads the saved reminder counts for blood pressure ("0") and glucose ("1") into the two
     * fields. It is run at start-up and after the server's counts arrive.
     */
    private void updateMeasureSelectorUnit() {
        bpEt.setText(String.valueOf(dbHelper.getReminderSetting("0")));
        bgEt.setText(String.valueOf(dbHelper.getReminderSetting("1")));
    }

    /**
     * Registers one receiver for each service, filtered by that service's ServiceName action and
     * the default category. The services report back through broadcasts with this action.
     */
    private void registerReceivers() {
        IntentFilter filter1;

        filter1 = new IntentFilter(UploadProfileImageToTempService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadProfileImageToTempService, filter1);

        filter1 = new IntentFilter(GetMeasureTimesService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetMeasureTimesService, filter1);

        filter1 = new IntentFilter(AddMeasureTimesService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddMeasureTimesService, filter1);

        filter1 = new IntentFilter(DeleteTokenService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteTokenService, filter1);

        filter1 = new IntentFilter(SetUserSettingService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onSetUserSettingService, filter1);

        filter1 = new IntentFilter(GetUserSettingService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetUserSettingService, filter1);

        filter1 = new IntentFilter(GetMemberPlanService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetMemberPlanService, filter1);

        filter1 = new IntentFilter(NewOrUpdateMemberPlanService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onNewOrUpdateMemberPlanService, filter1);

        filter1 = new IntentFilter(UpdateUserEncryptedV2Service.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUpdateUserEncryptedV2Service, filter1);

        filter1 = new IntentFilter(GetUserInfoEncryptedService.ServiceName);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetUserInfoEncryptedService, filter1);
    }

    /**
     * Each unregister has its own try, because an unregistered receiver throws
     * IllegalArgumentException and that must not stop the others.
     */
    private void unRegisterReceivers() {
        try {
            unregisterReceiver(onUploadProfileImageToTempService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onGetMeasureTimesService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onAddMeasureTimesService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onDeleteTokenService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onSetUserSettingService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onGetUserSettingService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onGetMemberPlanService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onNewOrUpdateMemberPlanService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onUpdateUserEncryptedV2Service);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onGetUserInfoEncryptedService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the encrypted user-info fetch when online. Its receiver dismisses the dialog, so
     * showdialog false is used for quiet refreshes after a save.
     */
    private void getUserInfoService(boolean showdialog) {
        if (commonfun.haveInternet(this, true)) {
            if (showdialog) showProgressDialog();
            Intent intent = new Intent();
            intent.setClass(this, GetUserInfoEncryptedService.class);
            startService(intent);
        }
    }

    /**
     * Result "0" fills the profile and recomputes mAge from the birthday, writing it into the plan
     * page's age field, which triggers a BMI update. "4" goes to plan setup, "2" logs out locally
     * and asks the user to sign in, and anything else shows an error and leaves the screen.
     */
    private BroadcastReceiver onGetUserInfoEncryptedService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                MemberData memberData = intent.getParcelableExtra("data");
                if (memberData == null) {
                    return;
                }

                setMemberData(memberData);
                mAge = getAgeByBirthday(memberData.getBirDay());
                etAge.setText(String.valueOf(mAge));
            } else if ("4".equals(result)) {
                commonfun.goAndSetMemberPlan(MySetting.this, true);
            } else if ("2".equals(result)) {
                dbHelper.logoutUser();
                showUserLogoutDialog();
            } else {
                Toast.makeText(MySetting.this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    };

    private void getMemberPlanService() {
        if (commonfun.haveInternet(this, true)) {
            Intent intent = new Intent();
            intent.setClass(this, GetMemberPlanService.class);
            startService(intent);
        }
    }

    /**
     * On "0", the plan is loaded into the views and written locally, then calories are recomputed
     * with the BMI text now in place. A null plan would make setPlanData's catch show an alert and
     * updateLocalData fail.
     */
    private BroadcastReceiver onGetMemberPlanService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                MemberPlan memberPlan = intent.getParcelableExtra("data");
                setPlanData(memberPlan);
                updateLocalData(memberPlan);
                setDayKal();
            } else if ("4".equals(result)) {
                commonfun.goAndSetMemberPlan(MySetting.this, true);
            } else if ("2".equals(result)) {
                dbHelper.logoutUser();
                showUserLogoutDialog();
            }
        }
    };
    /**
     * Shows the dialog and either sends the profile now or, while an avatar upload is pending,
     * sets isUpdateUser so the upload receiver sends it once the count reaches zero.
     */
    private void UpdateUser() {
        if (commonfun.haveInternet(this, true)) {
            showProgressDialog();
            if (avatarUploadingCount > 0) {
                isUpdateUser = true;
            } else
                UpdateUserEncryptedV2();
        } else {
            Toast.makeText(this, R.string.network_not_stable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the member data with verification "1" only when the phone is unchanged and already
     * verified. A changed phone, or an unverified one, sends "0".
     */
    private void UpdateUserEncryptedV2() {
        if (commonfun.haveInternet(this, true)) {
            String curPhone = etPhone.getText().toString();
            String verification = "1";
            if (mOldPhone.equals(curPhone)) {
                if (!"1".equals(smsVerification)) {
                    verification = "0";
                }
            } else {
                verification = "0";
            }

            Log.d(TAG, "UpdateUserEncryptedV2 Verification = " + smsVerification + ", mVerificated = " + verification);
            Intent intent = new Intent();
            intent.setClass(this, UpdateUserEncryptedV2Service.class);
            intent.putExtra("MemberData", getMemberData());
            intent.putExtra("Verification", verification);
            startService(intent);
        }
    }

    /**
     * On success, the chosen password is stored locally and the user info is reloaded.
     * mOldPassword then becomes the saved one, so the next save compares against it. The profile
     * is fetched again quietly afterwards.
     */
    private BroadcastReceiver onUpdateUserEncryptedV2Service = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                {
                    dbHelper.updateUserPwdByUserId(userinfo.getUserId(), mPassword);
                    userinfo = dbHelper.getLoginUserInfo();
                    mOldPassword = mPassword;
                    // An unverified phone is offered the SMS check; its Cancel shows the same
                    // update_complete message.
                    if ("1".equals(smsVerification))
                        showMessageDialog(getResources().getString(R.string.update_complete));
                    else
                        showVerificationDialog(getResources().getString(R.string.verify_phone_now));
                    getUserInfoService(false);
                }
            } else if ("2".equals(result)) {
                dbHelper.logoutUser();
                showUserLogoutDialog();
            } else {
                showMessageDialog(getResources().getString(R.string.update_fail));
            }
        }
    };

    /**
     * Counts the upload before starting it, so a save started in the meantime waits for it. When
     * offline, nothing is counted and nothing is uploaded.
     */
    private void uploadProfileImageToTempService(byte[] profileImg, String filename) {
        if (commonfun.haveInternet(this, true)) {
            avatarUploadingCount++;
            Intent intent = new Intent();
            intent.setClass(this, UploadProfileImageToTempService.class);
            intent.putExtra("profileimg", profileImg);
            intent.putExtra("filename", filename);
            startService(intent);
        }
    }

    /**
     * A non-empty result is the new image URL. An empty result cancels any waiting save and shows
     * a toast made of a fixed text and the result. Either way the count drops, and the deferred
     * save runs only when a save is still waiting and the count has reached zero.
     */
    private BroadcastReceiver onUploadProfileImageToTempService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String profileImg = intent.getStringExtra("result");
            if (!"".equals(profileImg)) {
                mProfileImgUrl = profileImg;
                Log.i(TAG, "UploadProfileImageToTempService: " + mProfileImgUrl);
            } else {
                if (isUpdateUser) {
                    dismissProgressDialog();
                }
                isUpdateUser = false;
                Toast.makeText(MySetting.this, "2131757424" + profileImg, Toast.LENGTH_SHORT).show();
            }
            avatarUploadingCount--;
            if (isUpdateUser && avatarUploadingCount == 0) {
                isUpdateUser = false;
                UpdateUserEncryptedV2();
            }
        }
    };

    /**
     * Keeps the plan in mUpdateMP so the receiver can store exactly what was sent. The plan
     * travels as a one-element array under "MemberPlan".
     */
    private void newOrUpdateMemberPlanService(MemberPlan memberPlan) {
        if (commonfun.haveInternet(this, true)) {
            showProgressDialog();
            mUpdateMP = memberPlan;
            Intent intent = new Intent();
            intent.setClass(this, NewOrUpdateMemberPlanService.class);
            MemberPlan[] mps = new MemberPlan[1];
            mps[0] = memberPlan;
            intent.putExtra("MemberPlan", mps);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.network_not_stable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only "0" writes the plan locally and confirms; "4" and "2" follow the same handling as the
     * fetch receivers, and other results show an unknown-error toast.
     */
    private BroadcastReceiver onNewOrUpdateMemberPlanService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                updateLocalData(mUpdateMP);
                showMessageDialog(getResources().getString(R.string.update_complete));
            } else if ("4".equals(result)) {
                commonfun.goAndSetMemberPlan(MySetting.this, true);
            } else if ("2".equals(result)) {
                dbHelper.logoutUser();
                showUserLogoutDialog();
            } else {
                Toast.makeText(MySetting.this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void getMeasureSettingService() {
        if (commonfun.haveInternet(this, true)) {
            Intent intent = new Intent();
            intent.setClass(this, GetMeasureTimesService.class);
            startService(intent);
        }
    }

    /**
     * Server reminder counts arriving with "0" refresh the two fields from the database, and then
     * the unit settings are fetched. Other results change nothing.
     */
    private BroadcastReceiver onGetMeasureTimesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                updateMeasureSelectorUnit();
                getUserSettingService();
            }
        }
    };

    /**
     * Started without an internet check; its result arrives at onGetUserSettingService.
     */
    private void getUserSettingService() {
        Intent intent = new Intent(MySetting.this, GetUserSettingService.class);
        startService(intent);
    }

    /**
     * The local variables hide the fields of the same names. The fields still change because each
     * setBtnStyle_* stores its argument. The units come from the "MeasureUnit" preferences,
     * defaulting to mmHg, mmol, kg, cm and Celsius.
     */
    private BroadcastReceiver onGetUserSettingService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                int bp_type, glu_type, weight_type, height_type, temperature_type;
                SharedPreferences settings = getSharedPreferences("MeasureUnit", Context.MODE_PRIVATE);
                bp_type = settings.getInt("bpUnit", bp_mmHg);
                setBtnStyle_BP(bp_type);
                glu_type = settings.getInt("gluUnit", glu_mmol);
                setBtnStyle_GLU(glu_type);
                weight_type = settings.getInt("weightUnit", weight_kg);
                setBtnStyle_Weight(weight_type);
                height_type = settings.getInt("heightUnit", height_cm);
                setBtnStyle_Height(height_type);
                temperature_type = settings.getInt("temperatureUnit", temperature_c);
                setBtnStyle_Temperature(temperature_type);
            } else {
                showMessageDialog(getResources().getString(R.string.update_fail));
            }
        }
    };

    /**
     * The measure save is a two-step chain: reminder counts first, then, on success, the unit
     * choices. The progress dialog stays up through both steps.
     */
    private void addMeasureSettingService() {
        if (commonfun.haveInternet(this, false)) {
            showProgressDialog();
            Intent intent = new Intent();
            intent.setClass(this, AddMeasureTimesService.class);
            intent.putExtra("bpMeasureTimes", bpEt.getText().toString());
            intent.putExtra("bgMeasureTimes", bgEt.getText().toString());
            startService(intent);
        } else {
            Toast.makeText(this, R.string.network_not_stable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success moves on to the units step. Failure ends the chain, dismissing the dialog and
     * showing update_fail.
     */
    private BroadcastReceiver onAddMeasureTimesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                setUnitsSettingService();
            } else {
                dismissProgressDialog();
                showMessageDialog(getResources().getString(R.string.update_fail));
            }
        }
    };

    /**
     * Sends the five selected unit types. They are written to preferences only after the server
     * confirms.
     */
    private void setUnitsSettingService() {
        Intent intent = new Intent(this, SetUserSettingService.class);
        intent.putExtra("bp_type", bp_type);
        intent.putExtra("glu_type", glu_type);
        intent.putExtra("weight_type", weight_type);
        intent.putExtra("height_type", height_type);
        intent.putExtra("temperature_type", temperature_type);
        startService(intent);
    }

    /**
     * On success, saves each unit under the same "MeasureUnit" keys that onGetUserSettingService
     * reads.
     */
    private BroadcastReceiver onSetUserSettingService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                showMessageDialog(getResources().getString(R.string.update_complete));
                SharedPreferences settings = getSharedPreferences("MeasureUnit", Context.MODE_PRIVATE);
                settings.edit().putInt("bpUnit", bp_type).apply();
                settings.edit().putInt("gluUnit", glu_type).apply();
                settings.edit().putInt("weightUnit", weight_type).apply();
                settings.edit().putInt("heightUnit", height_type).apply();
                settings.edit().putInt("temperatureUnit", temperature_type).apply();
            } else {
                showMessageDialog(getResources().getString(R.string.update_fail));
            }
        }
    };

    /**
     * Captures the running service instance from its binder. It is used only at logout to close
     * the service.
     */
    private ServiceConnection _serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gsh420_Service = ((CalneZa_GSH420R_DataReceive_Service.ServiceBinder) service).getService();
        }
    };

    /**
     * On "0", stops BLE data reception, closes the bound service if running, and clears the push
     * id and the login. It then resets preferences and cookies and opens login with the old user
     * name. The user info is read before logoutUser so that the name is still available.
     */
    private BroadcastReceiver onDeleteTokenService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if (result.length() > 0 && result.equals("0")) {
                CommonFunction.stopBleDataReceiveService(MySetting.this, mLsBleManager);
                if (isGSH420ServiceRunning()) {
                    if (gsh420_Service != null) {
                        gsh420_Service.close();
                    }
                }

                UserInfo userInfo = dbHelper.getLoginUserInfo();
                dbHelper.InsertC2DMRegId("");
                dbHelper.logoutUser();

                // Restores the defaults: sleep hours 21 to 9, downloads and row-version flags
                // cleared, battery level -1. The stored cookie values, their expiry and the shop
                // URL are emptied.
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MySetting.this);
                settings.edit().putInt("PREF_SLEEP_START", 21).apply();
                settings.edit().putInt("PREF_SLEEP_END", 9).apply();
                settings.edit().putBoolean("sport_target_downloaded", false).apply();
                settings.edit().putInt("PREF_ECG_BATTERY_LEVEL", -1).apply();
                settings.edit().putInt("PREF_ECG_HISTORY_ROW_VERSION_FLAG", 0).apply();
                settings.edit().putInt(BaseActivity.PREF_TEMPERATURE_ROW_VERSION_FLAG, 0).apply();
                settings.edit().putString("Cookie_ASPXANONYMOUS", "").apply();
                settings.edit().putString("Cookie_DOTNETNUKE", "").apply();
                settings.edit().putLong("Cookie_Expires_Timestamp", 0L).apply();
                settings.edit().putString("ShopUrl", "").apply();
                ClearCookies(MySetting.this);
                Intent intent1 = new Intent();
                intent1.putExtra("name", userInfo.getUserName());
                intent1.setClass(MySetting.this, login.class);
                startActivity(intent1);
                finish();
            } else {
                Toast.makeText(MySetting.this, R.string.network_not_stable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Binds only to an already running service; BIND_AUTO_CREATE still names the flag required for
     * the bind.
     */
    private void bindGSH420Service() {
        if (isGSH420ServiceRunning()) {
            Intent intent_gsh420 = new Intent(this, CalneZa_GSH420R_DataReceive_Service.class);
            bindService(intent_gsh420, _serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinding when no bind took place throws; the exception is caught and printed.
     */
    private void unbindGSH420Service() {
        try {
            unbindService(_serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isGSH420ServiceRunning() {
        return CalneZa_GSH420R_DataReceive_Service.isServiceRunning();
    }

    /**
     * Makes sure DCIM/Temp exists and returns a new path in it named "<millis>.jpg". The file
     * itself is not created here.
     */
    private String getTempFileString() {
        File tempFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Temp");
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        File file = new File(tempFile, System.currentTimeMillis() + ".jpg");
        return file.getPath();
    }

    private void setsFilePath(String filePath) {
        CurrentUri = null;
        if (!filePath.equalsIgnoreCase("")) {
            File mFile = new File(filePath);
            if (Build.VERSION.SDK_INT < 23) {
                CurrentUri = Uri.fromFile(mFile);
            } else {
                CurrentUri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", mFile);
            }
        }
    }

    /**
     * Asks a crop activity for a square 500 x 500 crop of uri, with read permission granted on it.
     * For the brand checked here, the result comes back inline in the intent; for all other brands
     * it is written to mCropImageUri.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);

        if ("MOTO".equals(Build.BRAND)) {
            intent.putExtra("return-data", true);
        } else {
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImageUri);
        }
        startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * Deletes the directory's direct children but not the directory itself. A child that is a
     * non-empty folder stays, because File.delete fails on non-empty directories.
     */
    private void deleteFolder(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String aChildren : children) {
                    File myFile = new File(dir, aChildren);
                    myFile.delete();
                }
            }
        }
    }

    /**
     * An indeterminate, non-cancellable dialog. It is closed only by dismissProgressDialog, from a
     * receiver or from onStop.
     */
    private void initialProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * isShow is set even when the dialog is null, so title-button taps are blocked until
     * dismissProgressDialog runs.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        isShow = true;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        isShow = false;
    }

    /**
     * A message dialog with a single OK button that cannot be dismissed by back or an outside
     * touch.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        dialog.setView(dialogLayout);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        dialog.setPositiveButton(R.string.submit, null);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shown after the server reports "2". The only way out is its button, which opens login with
     * the user name and finishes this screen.
     */
    private void showUserLogoutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        dialog.setView(dialogLayout);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.cert_error));
        dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("name", userinfo.getUserName());
                intent.setClass(MySetting.this, login.class);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Hides the keyboard for the focused view. If nothing has focus, or the service is missing, it
     * does nothing.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (imm == null || v == null)
            return;
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * From API 21 (LOLLIPOP), all and session cookies are removed and flushed to storage. Older
     * versions use the CookieSyncManager calls in sync.
     */
    private void ClearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().removeSessionCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Writes the timestamp, a blank line and the stack trace to
     * CrashLog/MySettingCrash_<yyyyMMddHHmmss>.txt on external storage. It does nothing when that
     * storage is not mounted or the write fails.
     */
    private void dumpExceptionToSDCard(Exception e) {
        String pathSrc = Environment.getExternalStorageDirectory().getPath() + "/CrashLog/";
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String date = formatter.format(new Date(currentTime));

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File dir = new File(pathSrc);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(pathSrc + "MySettingCrash_" + date + ".txt");
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(date);
            pw.println();
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception ec) {
            return;
        }

        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream fin = new FileInputStream(file);
            fin.read(data);
            fin.close();
        } catch (Exception ef) {
            ef.printStackTrace();
        }
    }

    /**
     * Always returns an empty string, so checkDataFormat adds no phone message. A subclass can
     * override this protected method to check the phone field it is given.
     */
    protected String checkPhoneFormat(EditText et) {
        return "";
    }
}
