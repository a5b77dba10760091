/*
 * Runs the app's main dashboard. On creation it builds a custom title bar and asks once for a
 * batch of runtime permissions. It starts background services for the member plan, the shop URL,
 * phone details and, for some accounts, the button list, and it prunes old local records on a
 * worker thread. Service results come back as broadcasts to three receivers, which are registered
 * only between onResume and onPause and update the shop button, an embedded WebView and the report
 * button. Each tile handler bumps the static wvCount and usually finishes this activity, and
 * onDestroy compares wvCount with prewvCount to decide whether the next instance counts as a first
 * load.
 */
package tw.com.lanritro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.com.tianruihealth.R;

import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.C2DMUploadService;
import com.zendarel.service.GetButtonListForFunctionBoardService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetShopUrlService;
import com.zendarel.service.StorePhoneInfoService;
import com.zendarel.utility.MainActivity;
import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECGBoxStartup;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.calrovia.ble.bean.LsDeviceInfo;

import java.util.HashMap;
import java.util.Locale;

import org.androidpn.client.ServiceManager;

import tw.CalneZa.NewCalneZaGSH420;

public class MyMainPage extends MainActivity {
    /**
     * Broadcast action for shop URL results, prefixed with the app name; registerReceiver passes
     * this field, not the service class of the same name, as the action that onGetShopUrlService
     * listens for.
     */
    public static final String GetShopUrlService = SoHappyParameter.appName +"_"+"GetShopUrlService";
    /**
     * Broadcast action that onGetButtonListService listens for, built the same way from the app
     * name.
     */
    public static final String GetButtonListService = SoHappyParameter.appName +"_"+"GetButtonListService";
    /**
     * Static, so the last known shop URL outlives a single instance; onCreate seeds it from the
     * "ShopUrl" preference, the shop URL receiver overwrites it, and both GoShop and loadWebView
     * read it.
     */
    public static String shopUrl = "";
    /**
     * Raw value of key "13" from the last successful button list result; it decides whether the
     * report button shows, and GoDNA forwards whatever is stored here, which is null until a
     * result arrives.
     */
    public String DNA_Report;
    private Button shopBtn;
    /**
     * Kept as the string "false" unless the launching intent supplies another value, and passed
     * unchanged to goAndSetMemberPlan when the member plan receiver gets result 4.
     */
    private String isRegister = "false";
    private static final String TAG = "MyMainPage";

    /**
     * wvCount grows on each navigation tap, and prewvCount holds its value at the last onDestroy;
     * both are static so they survive across recreated instances of this page.
     */
    public static int wvCount = 0;
    public static int prewvCount = 0;
    /**
     * Gates whether a freshly received shop URL is loaded into the WebView; onDestroy sets it
     * false when the page was left through a navigation tap, e.g. wvCount 1 against prewvCount 0,
     * and true otherwise.
     */
    private static  boolean isFirst = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature has to be requested before setContentView adds content to the
        // window; the returned flag tells initTitleBar whether the custom title layout can be
        // installed.
        boolean result = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(ClassNameInfo.mymainpage);
        initTitleBar(result);

        try{
            initViews();
            // Marks the menu tab as the selected tab in the shared tab bar.
            setTabbar((LinearLayout)findViewById(R.id.ll_tabbar));
            ((ImageView)findViewById(R.id.tab_image_menu)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.tabbar_menu_selected, null));

            // If setting up the views or reading this extra throws, the error goes to sendErrLog
            // and onCreate carries on with the defaults.
            if (getIntent().hasExtra("isRegister")){
                isRegister = getIntent().getStringExtra("isRegister");
            }
        }catch(Exception ex){
            commonfun.sendErrLog(ex,this,"MyMainPage onCreate Exception");
        }

        // Initialize permission check
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyMainPage.this);
        // The flag is written before startRequest runs, so the permission batch is asked for only
        // on the first launch, even if the user declines or the app is closed during the dialog.
        if (!sp.getBoolean("initialPermissionCheck", false)) {
            // Set the value of "initialPermissionCheck" to "true" so the request is made only once
            sp.edit().putBoolean("initialPermissionCheck", true).apply();

            String[] permission = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_SMS,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_CALL_LOG
            };

            startRequest(permission);
        }

        // Initialize setting of privacy policy
        if (!sp.getBoolean("initialPrivacyPolicy", false)) {
            // Set the value of "initialPrivacyPolicy" to "true"
            sp.edit().putBoolean("initialPrivacyPolicy", true).apply();
        }

        // The shop button starts hidden and appears only once a non-empty URL is known, either
        // cached here from an earlier run or delivered later by onGetShopUrlService.
        shopBtn = (Button) findViewById(R.id.button11);
        shopBtn.setVisibility(View.GONE);
        if(!sp.getString("ShopUrl", "").equals("")){
            shopUrl = sp.getString("ShopUrl", "");
            if(shopBtn != null){
                shopBtn.setVisibility(View.VISIBLE);
            }
        }

        // The network-bound services start only when a connection is available; an offline launch
        // skips them and relies on cached preferences.
        if(commonfun.haveInternet(this, false)){
            Locale locale = Locale.getDefault(); //Access device language
            // The upload service starts for every locale except language zh with country CN. For
            // example, en_US starts it, and zh_TW also starts it because the country differs; only
            // zh_CN asks for the phone state permission instead.
            if (!locale.getLanguage().equals("zh") || !locale.getCountry().equals("CN")) {
                Intent intent = new Intent();
                intent.setClass(MyMainPage.this, C2DMUploadService.class);
                startService(intent);
            }else{
                startRequest(new String[]{Manifest.permission.READ_PHONE_STATE});
            }

            callMemberPlanService();
            callShopUrlService();

            // Phone details are sent the first time, and afterwards whenever any stored value is
            // empty or no longer matches the device. For example, a stored app version that
            // differs from the installed one after an update triggers a resend.
            if(!sp.getBoolean("IS_PHONE_INFO_UPDATE", false)){
                callStorePhoneInfoService();
            }else{
                String CURRENT_VERSION = CommonFunction.getVersionName(this);
                String CURRENT_APP_VERSION = sp.getString("CURRENT_APP_VERSION", "");
                String PHONE_OS_VERSION = sp.getString("PHONE_OS_VERSION", "");
                String PHONE_BRAND = sp.getString("PHONE_BRAND", "");
                String PHONE_MODEL = sp.getString("PHONE_MODEL", "");
                if(CURRENT_APP_VERSION.equals("") || !CURRENT_APP_VERSION.equals(CURRENT_VERSION)
                        || PHONE_OS_VERSION.equals("") || !PHONE_OS_VERSION.equals(android.os.Build.VERSION.RELEASE)
                        || PHONE_BRAND.equals("") || !PHONE_BRAND.equals(android.os.Build.BRAND)
                        || PHONE_MODEL.equals("") || !PHONE_MODEL.equals(android.os.Build.MODEL)){
                    callStorePhoneInfoService();
                }
            }
        }

        // 刪除過期的資料 --Start--
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The pruning queries run on a separate thread so the database work does not hold
                // up onCreate; nothing waits for them to finish.
                dbHelper.deleteAgedMealRecord();
                dbHelper.deleteAgedCommentData();
                dbHelper.deleteAgedUrgeRecentlyMsgInfo();
                dbHelper.deleteAgedUrgeMessageReplyInfo();
                dbHelper.deleteAgedStepRank();
            }
        }).start();
        // 刪除過期的資料 --End--

        // No stored user: MainActivity has already sent the user to login.
        if (userinfo.getUserName() != null && userinfo.getUserName().length() >= 3 && userinfo.getUserName().startsWith("win")) {
            // Reached only for user names beginning with "win"; callButtonListService checks
            // connectivity again before starting the service.
            callButtonListService();
        }

        //顯示連線不穩的訊息
        if (getIntent().getStringExtra("msg") != null) {
            // The presence of the "msg" extra decides whether the dialog appears, but the text
            // shown after the generic unstable-network line comes from the "item" extra.
            String errorMessage = getIntent().getStringExtra("item");
            showAlertNoNetworkDialog(getResources().getString(R.string.network_not_stable_can_not_get_data) + "\r\n" + errorMessage + "，" + getResources().getString(R.string.please_try_again) + "！");
        }

        // 若有儲存課程，則顯示儲存課程成功的提示訊息
        if (getIntent().getStringExtra("memberplan") != null) {
            showAlertNoNetworkDialog("\r" + getResources().getString(R.string.save_plan_success));
        }

        // Clears the foreground flag in the "prefSPSuggestion" file each time the dashboard is
        // created; GoSPmain writes a different key, prefNeedSync, to the same file.
        getSharedPreferences("prefSPSuggestion", Activity.MODE_PRIVATE).edit().putBoolean("prefIsSPSuggestionInForeground", false).apply();
    }

    /**
     * Empty hook called inside onCreate's try block; anything an override throws is sent to
     * sendErrLog rather than ending onCreate.
     */
    protected void initViews() {}

    @Override
    protected void onResume() {
        super.onResume();
        // The receivers exist only while the page is in the foreground, so a service result
        // broadcast while the page is paused is not delivered here.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    public void onDestroy(){
        super.onDestroy();
        // A change in wvCount since the last destroy means the page was left through a navigation
        // handler, so the new count is stored for the next comparison. Otherwise all counters
        // return to zero and the next instance loads the shop WebView again. For example, wvCount
        // 2 with prewvCount 1 gives isFirst false and prewvCount 2.
        if(wvCount != prewvCount){
            isFirst = false;//非第一次建立
            prewvCount = wvCount;
        }else{
            isFirst = true;
            prewvCount = 0;
            wvCount = 0;
        }
    }

    private void initTitleBar(boolean hasTitle) {
        if (hasTitle) {
            // Installs the title bar layout only when the feature request succeeded; each view
            // looked up below is null-checked, so a view missing from the layout is skipped.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar_main);
        }
        TextView txtTitle = (TextView) findViewById(R.id.textView1);
        if(txtTitle != null){
            txtTitle.setText(R.string.strMainPagetitle);
        }

        Button btnLeft = (Button)findViewById(R.id.button_left);
        Button btnTitle = (Button)findViewById(R.id.btnTitle);

        if (btnTitle != null) {
            btnTitle.setText("");
            btnTitle.setBackgroundResource(R.drawable.btn_qucode_selector);
            // Layout parameter sizes are in pixels, so both title buttons are 70 by 70 pixels
            // whatever the screen density.
            btnTitle.getLayoutParams().width = 70;
            btnTitle.getLayoutParams().height = 70;
        }

        if (btnLeft != null) {
            btnLeft.setText("");
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setBackgroundResource(R.drawable.btn_profile_selector);

            btnLeft.getLayoutParams().width = 70;
            btnLeft.getLayoutParams().height = 70;
        }
    }

    private final BroadcastReceiver onGetMemberPlanService = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // result is a numeric code: 1 and 2 are only logged, 4 sends the user to set a member
            // plan and shows the no-plan toast, and any other number is ignored.
            String result = intent.getStringExtra("result");
            if (result != null && result.length() > 0) {
                switch (Integer.parseInt(result)) {
                    case 1:
                        Log.i(TAG, "MyMainPage BroadcastReceiver Exception!");
                        break;
                    case 2:
                        Log.i(TAG, "帳號密碼錯誤！");
                        break;
                    case 4:
                        commonfun.goAndSetMemberPlan(MyMainPage.this, true, MyMainPage.this.isRegister);
                        Toast.makeText(MyMainPage.this, R.string.no_plan, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
    
    private final BroadcastReceiver onGetShopUrlService = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if (result != null && result.length() > 0) {
                Log.d(TAG, "onGetShopUrlService result = " + result);
                // Only result "0" with a non-empty URL changes anything; the URL is saved to
                // preferences so the next onCreate can show the shop button before the service
                // answers.
                if ("0".equals(result)) {
                    shopUrl = intent.getStringExtra("ShopUrl");
                    if(shopUrl != null && shopUrl.length() > 0)
                    {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyMainPage.this);
                        sp.edit().putString("ShopUrl", shopUrl).apply();

                        if(shopBtn != null){
                            shopBtn.setVisibility(View.VISIBLE);
                        }

                        // The WebView loads only when isFirst is set, that is, when the previous
                        // instance was not left through a navigation tap.
                        if(isFirst)
                        {
                            loadWebView();
                        }
                    }
                }
            }
        }
    };

    private final BroadcastReceiver onGetButtonListService = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The result map holds the status under "result" and the report payload under key
            // "13".
            HashMap<String, Object> listMap = (HashMap<String, Object>) intent.getSerializableExtra("ButtonListResult");
            String result = (String) listMap.get("result");
            if (result.equals("0")) {
                DNA_Report = (String) listMap.get("13");
                // "[]" hides the report button; any other value, including a missing key that
                // yields null, shows it.
                if (!"[]".equals(DNA_Report)) {
                    findViewById(R.id.button13).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.button13).setVisibility(View.GONE);
                }
            } else {
                // Any non-zero status shows the unstable-network toast with the code appended,
                // e.g. "(3)".
                Toast.makeText(MyMainPage.this, getResources().getString(R.string.internet_not_stable_please_try_again) + "(" + result + ")", Toast.LENGTH_SHORT).show();
            }
        }
    };


    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(GetMemberPlanService.ServiceName);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED limits each receiver to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, onGetMemberPlanService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilterGetShopUrl = new IntentFilter(GetShopUrlService);
        intentFilterGetShopUrl.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onGetShopUrlService, intentFilterGetShopUrl, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilterGetButtonList = new IntentFilter(GetButtonListService);
        intentFilterGetButtonList.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onGetButtonListService, intentFilterGetButtonList, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterReceiver() {
        // Each receiver is unregistered in its own try block, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and one failure must not
        // keep the others registered.
        try {
            unregisterReceiver(onGetMemberPlanService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(onGetShopUrlService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(onGetButtonListService);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callStorePhoneInfoService()
    {
        Intent intent = new Intent(MyMainPage.this, StorePhoneInfoService.class);
        // Sends the installed version name along with the request.
        intent.putExtra("appVersion", CommonFunction.getVersionName(this));
        startService(intent);
    }

    private void callMemberPlanService() {
        Intent intent = new Intent();
        intent.setClass(MyMainPage.this, GetMemberPlanService.class);
        startService(intent);
    }

    private void callShopUrlService() {
        Intent intent = new Intent();
        intent.setClass(MyMainPage.this, GetShopUrlService.class);
        startService(intent);
    }

    private void callButtonListService() {
        // The connection is checked here as well because this method is called outside onCreate's
        // connectivity block.
        if (commonfun.haveInternet(this, false)) {
            Intent intent = new Intent();
            intent.setClass(MyMainPage.this, GetButtonListForFunctionBoardService.class);
            startService(intent);
        }
    }

    public void onClickLeftBtn(View view) {
        // Incrementing before finish lets onDestroy see that the page was left by navigation; the
        // tile handlers below follow the same pattern.
        wvCount++;
        Intent intent = new Intent();
        intent.setClass(MyMainPage.this, ClassNameInfo.MySettingClass);
        startActivity(intent);
        finish();
    }

    public void onClickTitleBarButton(final View view) {
        // The current system brightness is captured so the OK button can restore it after the QR
        // code has been shown at full brightness.
        final int curBrightness = getScreenBrightness();
        // 255 maps to a window brightness of 1.0 in setBrightness.
        setBrightness(this, 255);
        final Dialog pauseResumeDialog = new Dialog(MyMainPage.this, R.style.MyDialog);
        pauseResumeDialog.setContentView(R.layout.qr_dialog);
        try {
            // The QR code encodes the user name; if encoding fails, the dialog still opens and
            // shows the name without an image.
            Bitmap bitmap = commonfun.encodeAsBitmap(userinfo.getUserName());
            ImageView imageView = (ImageView) pauseResumeDialog.findViewById(R.id.imageView_qr);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvMessage = (TextView) pauseResumeDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(userinfo.getUserName());

        Button btnOK = (Button) pauseResumeDialog.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here hands the saved reading back to setBrightness, where a reading of 0
                // becomes 0.1 after clamping.
                pauseResumeDialog.cancel();
                setBrightness(MyMainPage.this, curBrightness);
            }
        });
        pauseResumeDialog.show();
    }

    /**
     * 讀取螢幕亮度，讀取失敗時回傳0
     */
    public int getScreenBrightness() {
        // Reads Settings.System.SCREEN_BRIGHTNESS, a value on a 0 to 255 scale.
        int nowBrightnessValue = 0;
        try {
            ContentResolver resolver = getContentResolver();
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 設置亮度
     */
    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Scales the 0 to 255 input down to the 0 to 1 window range and clamps it. For example,
        // 128 gives about 0.502, 20 gives about 0.078 and is raised to 0.1, and anything above 255
        // is capped at 1.
        float tmpInt = brightness * (1 / 255F);
        if (tmpInt < 0.1) {
            tmpInt = 0.1F;
        } else if (tmpInt > 1) {
            tmpInt = 1;
        }
        // This changes brightness for the given activity's window only; the system brightness
        // setting stays as it was.
        lp.screenBrightness = tmpInt;
        activity.getWindow().setAttributes(lp);
    }

    public void GoMeasure(View view) {
        wvCount++;
        Bundle b = new Bundle();
        // NewOrEdit set to true is passed to the target screen; GoSport and GoMeal send the same
        // extra.
        b.putBoolean("NewOrEdit", true);
        Intent intent = new Intent();
        intent.putExtras(b);
        intent.setClass(MyMainPage.this, ClassNameInfo.wgt_addClass);
        startActivity(intent);
        finish();
    }

    public void GoSport(View view) {
        wvCount++;
        Bundle b = new Bundle();
        b.putBoolean("NewOrEdit", true);
        Intent intent = new Intent();
        intent.putExtras(b);
        intent.setClass(MyMainPage.this, ClassNameInfo.NewOrEditSportRecordClass);
        startActivity(intent);
        finish();
    }

    public void GoMeal(View view) {
        wvCount++;
        Bundle b = new Bundle();
        b.putBoolean("NewOrEdit", true);
        Intent intent = new Intent();
        intent.putExtras(b);
        intent.setClass(MyMainPage.this, ClassNameInfo.NewOrEditMealRecordClass);
        startActivity(intent);
        finish();
    }

    public void GoBPmain(View view) {
        wvCount++;
        Intent intent = new Intent();
        intent.setClass(MyMainPage.this, NewOrEditBloodPressure.class);
        startActivity(intent);
        finish();
    }

    public void GoGLUmain(View view) {
        wvCount++;
        Intent intent = new Intent();
        intent.setClass(MyMainPage.this, NewOrEditBloodglucose2.class);
        startActivity(intent);
        finish();
    }

    public void GoCalneZa(View view) {
        wvCount++;

        WristbandDatabaseHelper wristbandDatabaseHelper = new WristbandDatabaseHelper(this);
        // Reads the wristband stored for the current user; null means none is paired.
        LsDeviceInfo pairedWristbandInfo = wristbandDatabaseHelper.getUserWristbandInfo();

        // Firmware versions containing "GSH420R" open NewCalneZaGSH420; no paired band, or any
        // other firmware, opens NewCalneZaRecord.
        Intent intent = new Intent();

        //GSH420手環使用新介面
        if (pairedWristbandInfo != null && pairedWristbandInfo.getFirmwareVersion().contains("GSH420R"))
            intent.setClass(MyMainPage.this, NewCalneZaGSH420.class);
        else
            intent.setClass(MyMainPage.this, NewCalneZaRecord.class);
        startActivity(intent);
        finish();
    }

    public void onClickTemperature(View view) {
        wvCount++;

        // The startup object is kept in a static field of BaseActivity, so it is still held after
        // this activity finishes; it gets this page as its return class before start is called.
        BaseActivity.mTemperatureStartup = new TemperatureStartup(this);
        BaseActivity.mTemperatureStartup.setReturnClass(ClassNameInfo.MyMainPageClass.getName());
        BaseActivity.mTemperatureStartup.setClassNameConfig(ClassNameInfo.tempConfig);
        BaseActivity.mTemperatureStartup.start(userinfo.getUserName(), userinfo.getUserPwd(), "https://api.vendor.example", "WebService", "", "temperatureDB.db", "cn.com.tianruihealth.fileprovider");
        finish();
    }

    public void GoHeartRhythm(View view) {
        wvCount++;
        ECGBox ecgBox = new ECGBox(this);

        //設定身高，初始化170
        float userHeight = 170;
        // Height falls back to 170 when the stored value is "0" or empty; otherwise the stored
        // text is parsed, e.g. "172.5" becomes 172.5 and later rounds to 173.
        if (!dbHelper.getUserHeight(userinfo.getUserName()).equals("0") && !dbHelper.getUserHeight(userinfo.getUserName()).equals(""))
            userHeight = Float.parseFloat(dbHelper.getUserHeight(userinfo.getUserName()));
        else
            userHeight = 170;

        //生日初始化為30歲
        String birthday_year = CommonFunction.ageToBirthday("30").split("/")[0];
        // birthday_year is the part before the first "/" of the birthday that ageToBirthday gives
        // for age 30, and every birthday built here is fixed to January 1 of the chosen year.
        String birthday = birthday_year + "-1-1";
        try {
            // Ages below 16 or above 90 are clamped to the years for 16 and 90, an empty or null
            // birthday uses the age-30 year, and an in-range birthday keeps its own year, e.g.
            // "1985/06/20" becomes "1985-1-1". If anything throws, the age-30 default stays and
            // the error is reported.
            if (dbHelper.getBirthdayInUserTable(userinfo.getUserName()) == null ||
                    dbHelper.getBirthdayInUserTable(userinfo.getUserName()).equals(""))
                birthday = birthday_year + "-1-1";
            else if (CommonFunction.birthdayToAge(dbHelper.getBirthdayInUserTable(userinfo.getUserName())) < 16)
                birthday = CommonFunction.ageToBirthday("16").split("/")[0] + "-1-1";
            else if (CommonFunction.birthdayToAge(dbHelper.getBirthdayInUserTable(userinfo.getUserName())) > 90)
                birthday = CommonFunction.ageToBirthday("90").split("/")[0] + "-1-1";
            else
                birthday = dbHelper.getBirthdayInUserTable(userinfo.getUserName()).split("/")[0] + "-1-1";
        } catch (Exception e) {
            commonfun.sendErrLog(e, MyMainPage.this, "MyMainPage GoHeartRhythm Exception");
        }

        // Weight uses 60 when the stored value is empty or "0", or when the parsed value is zero
        // or negative, e.g. "-5" becomes 60.
        float userWeight = 60.0f;
        if (dbHelper.getUserWeight(userinfo.getUserName()).equals("") || dbHelper.getUserWeight(userinfo.getUserName()).equals("0"))
            userWeight = 60.0f;
        else {
            userWeight = Float.parseFloat(dbHelper.getUserWeight(userinfo.getUserName()));
            userWeight = userWeight <= 0 ? 60.0f : userWeight;
        }

        //性別初始化男
        String genderStr = "1"; //"0"為女　1為男
        // A stored gender of null, empty or "0" yields "1" and so gender true; any other stored
        // value yields "0" and gender false.
        if (dbHelper.getGenderInUserTable(userinfo.getUserName()) == null ||
                dbHelper.getGenderInUserTable(userinfo.getUserName()).equals("") ||
                dbHelper.getGenderInUserTable(userinfo.getUserName()).equals("0"))
            genderStr = "1";
        else
            genderStr = "0";

        boolean gender = genderStr.equals("1") ? true : false; //true為男，false為女
        Log.d(TAG, "UserName: " + userinfo.getUserName() + ", url:https://api.vendor.example, height: " + Math.round(userHeight) + ", birthday: " + birthday + ", gender: " + genderStr + ", weight:" +  Math.round(userWeight));
        // The startup fields are filled in and then passed one by one to ecgBox.start, with height
        // and weight rounded to whole numbers, e.g. a weight of 60.6 becomes 61.
        ECGBoxStartup ecgStartup = ECGBoxStartup.Fake(this);
        ecgStartup.url = "https://api.vendor.example";
        ecgStartup.db_path = "iHealthDB.db";
        ecgStartup.username = userinfo.getUserName();
        ecgStartup.password = userinfo.getUserPwd();
        ecgStartup.Age = birthday;
        ecgStartup.Weight = Math.round(userWeight);
        ecgStartup.Height = Math.round(userHeight);
        ecgStartup.gender = gender;
        ecgStartup.fileProviderAuthority = "cn.com.tianruihealth.fileprovider";

        //set return class
        try {
            // A failure to set the return class is only printed, and the measurement still starts.
            ecgBox.setReturnClass(ClassNameInfo.MyMainPageClass.getName());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        ecgBox.start(ecgStartup.username, ecgStartup.password, ecgStartup.url, ecgStartup.Height, ecgStartup.Age, ecgStartup.Weight, ecgStartup.db_path, ecgStartup.gender, ecgStartup.fileProviderAuthority);
        finish();
    }

    public void GoShop(View view) {
        // Without a connection the user gets a toast and stays here with wvCount unchanged;
        // otherwise shopUrl is passed on, and it is still empty if no URL has been cached or
        // fetched.
        if(commonfun.haveInternet(this, false)){
            wvCount++;
            Bundle bundle = new Bundle();
            bundle.putString("shopUrl", shopUrl);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(MyMainPage.this, ShopActivity.class);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(this, R.string.internet_error_please_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    public void GoUrgemain(View view) {
        wvCount++;
        Intent intent = new Intent();
        intent.setClass(MyMainPage.this, UrgeSettingPage.class);
        startActivity(intent);
        finish();
    }


    public void GoSPmain(View view) {
        wvCount++;
        // Disabling the tapped view stops a second tap from starting the screen twice before
        // finish takes effect.
        view.setEnabled(false);
        getSharedPreferences("prefSPSuggestion", Activity.MODE_PRIVATE).edit().putBoolean("prefNeedSync", true).apply();

        Intent intent = new Intent();
        intent.setClass(MyMainPage.this, ClassNameInfo.SPNewMainPageClass);
        startActivity(intent);
        finish();
    }

    public void GoDNA(View view) {
        if(commonfun.haveInternet(this, false )){
            wvCount++;
            // DNA_Report.class names the activity type, while the extra reads the field of the
            // same name. Unlike the other tile handlers, this one does not call finish, so the
            // dashboard stays underneath.
            Intent intent = new Intent(MyMainPage.this, DNA_Report.class);
            intent.putExtra("result", DNA_Report);
            startActivity(intent);
        }else{
            Toast.makeText(this, R.string.internet_error_please_try_again, Toast.LENGTH_SHORT).show();
        }

    }

    public void GoMeMain(View view) {
        wvCount++;
        Intent intent = new Intent();
        intent.setClass(this, me_main.class);
        startActivity(intent);
        finish();
    }

    public void goToTabMenu(View v){
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the page directly. Confirming
        // starts the home screen, which sends the app to the background while this activity stays
        // in its task; cancel only dismisses the dialog.
        AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
        saveDialog.setTitle(R.string.remind);

        LayoutInflater li = LayoutInflater.from(this);
        View v = li.inflate(R.layout.center_text_dialog, null);
        saveDialog.setView(v);

        TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        // The message joins the exit question, the company name and the manager title, followed by
        // "?".
        tvMessage.setText(getResources().getString(R.string.sure_exit) + this.getResources().getText(R.string.company_name) + getResources().getString(R.string.health_manager) + "?");
        saveDialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });
        saveDialog.setNegativeButton(R.string.strCancel, null);
        saveDialog.show();
    }

    /**
     * Builds a one-button dialog over the shared centered-text layout, and the null listener means
     * OK only dismisses it; onCreate uses it for both the unstable-network text and the plan-saved
     * text.
     */
    private void showAlertNoNetworkDialog(String text) {
        AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
        LayoutInflater li = LayoutInflater.from(this);
        View v = li.inflate(R.layout.center_text_dialog, null);
        TextView tvAlert = (TextView)v.findViewById(R.id.tvMessage);
        tvAlert.setText(text);
        saveDialog.setView(v);
        saveDialog.setPositiveButton(R.string.submit, null);
        AlertDialog alertDialog = saveDialog.create();
        alertDialog.show();
    }

    private void loadWebView() {
        WebView wv = (WebView) findViewById(R.id.mainWebView);
        if(wv != null){
            wv.setWebViewClient(new NewsWebViewClient());
            WebSettings webSettings = wv.getSettings();
            if(webSettings != null){
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                // A wide viewport with overview mode lays the page out at its own width and zooms
                // out to fit the screen; pinch zoom stays available with the on-screen controls
                // hidden.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);

                // Low-density screens get CLOSE, medium MEDIUM and high FAR; every other density,
                // such as xhdpi, keeps the MEDIUM default.
                int density = getResources().getDisplayMetrics().densityDpi;
                WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                switch (density) {
                    case DisplayMetrics.DENSITY_LOW:
                        zoomDensity = WebSettings.ZoomDensity.CLOSE;
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        zoomDensity = WebSettings.ZoomDensity.FAR;
                        break;
                }
                wv.getSettings().setDefaultZoom(zoomDensity);
            }
            // Loads the static shopUrl, which the shop URL receiver sets just before calling this
            // method.
            wv.loadUrl(shopUrl);
        }
    }

    private static class NewsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Loading every link into the same view and returning true keeps navigation inside the
            // embedded WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onRequestResult(int permissionCode) {
        // Code 334 starts the org.androidpn ServiceManager with the app's notification icon; any
        // other code only shows a toast saying the feature needs permission.
        switch (permissionCode) {
            case 334:
                ServiceManager serviceManager = new ServiceManager(MyMainPage.this);
                serviceManager.setNotificationIcon(R.drawable.notification);
                serviceManager.startService();
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.feature_need_permission), Toast.LENGTH_SHORT).show();
        }
    }
}
