/*
 * A base activity on top of RequestPermissionActivity that holds shared key strings, value bounds
 * and static references. It also offers helpers that resolve layouts, views, strings, drawables
 * and colours by resource name through RHelper, plus helpers that format the current time. Most
 * helpers read mContext, which this class never assigns, so a subclass must set it before calling
 * them. The back key is routed to backActivity, which finishes the activity and can be overridden.
 */
package com.meldarix.temperature.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.RHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends RequestPermissionActivity {

    public static String SERVER_ID = "server_id";
    public static String ID = "id";

    public static String VERSION = "version";

    public static String COUNT = "count";
    public static String COST = "cost";

    public static String START_DATE = "start_date";
    public static String END_DATE = "end_date";
    public static String FROM_ACTIVITY = "from_activity";
    public static String TEMPERATURE_ENTITY = "temperature_entity";
    public static String TEMPERATURE_ENTITY_LIST = "temperature_entity_list";
    public static String RECORD_ID = "record_id";
    public static String PREF_TEMPERATURE_ROW_VERSION_FLAG = "PREF_TEMPERATURE_ROW_VERSION_FLAG";

    public static TemperatureBox mTemperature;

    public static TemperatureStartup mTemperatureStartup;

    private static final String TAG = "BaseActivity";

    public static String PASSWORD = "password";

    protected Context mContext;
    protected ProgressDialog progressDialog;

    public static float MAX_VALUE = 43f;
    public static float MIN_VALUE = 34f;
    /**
     * 是否支援自訂標題列
     */
    protected boolean mCustomTitleSupported;

    /**
     * 建立體溫紀錄資料來源
     */
    protected TemperatureRecordDataSource dbHelper() {
        // Each call builds a new data source instance for the caller to use.
        return new TemperatureRecordDataSource(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the framework's default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void backActivity() {
        finish();
    }

    /**
     * 透過傳遞布局名稱
     * 依名稱取得布局資源
     * 設定布局
     *
     * @param layout
     */
    protected void setContentView(String layout) {
        // Resolves the layout id by its resource name, then uses the normal id-based
        // setContentView.
        int layoutId = RHelper.getIdByName(mContext, "layout", layout);
        setContentView(layoutId);
    }

    /**
     * 設定標頭
     * @param backClass 回退來源 傳class
     * @param intStrid 檔頭置中文字
     */
    protected void setupNormalTitle(Context packageContext,
                                    Class<?> backClass, int intStrid) {
        try {
            ImageView title_icon = ((ImageView) findViewById(RHelper.getIdByName(mContext
                    , "id", "action_btn_left")));
            TextView skin_tab_title_text = ((TextView) findViewById(RHelper.getIdByName(mContext
                    , "id", "action_title")));
            // Back navigation starts backClass from packageContext and finishes this activity.
            title_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(packageContext, backClass);
                    startActivity(intent);
                    finish();
                }
            });
            // A missing title view is skipped. A missing left button makes setOnClickListener
            // throw on null, and the catch below logs it, so the title text is never set.
            if (skin_tab_title_text != null) {
                skin_tab_title_text.setText(intStrid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }


    /**
     * 取得現在時間
     *
     * @return yyyy/MM/dd
     */
    protected static String getNowWithoutHHmm() {
        // Uses the default locale and time zone, with slashes, which is the exact form isToday
        // compares against.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd");
        Date now = new Date();
        String sNow = simpleDateFormat.format(now);

        return sNow;

    }

    /**
     * 取得現在時間
     */
    protected String getNow() {
        return getNow("yyyy/MM/dd HH:mm:ss");
    }


    /**
     * 取得現在時間
     *
     * @param pattern “yyyy/MM/dd HH:mm:ss”
     */
    protected String getNow(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                pattern);
        Date now = new Date();
        String sNow = simpleDateFormat.format(now);
        return sNow;
    }

    protected int getDrawableId(String drawableName) {
        return RHelper.getDrawableId(mContext, drawableName);
    }

    protected int getStringId(String name) {
        return RHelper.getStringId(mContext, name);
    }

    @SuppressWarnings("deprecation")
    protected int getColorByName(String color) {
        int colorId = -1;
        // API 23 and later go through ContextCompat; older versions use the deprecated
        // Resources.getColor. Both resolve the colour id by name first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorId = ContextCompat.getColor(mContext, RHelper.getColorId(mContext, color));
        } else {
            colorId = mContext.getResources().getColor(RHelper.getColorId(mContext, color));
        }
        return colorId;
    }

    protected int getId(String id) {
        return RHelper.getId(mContext, id);
    }

    protected View findViewByName(String resourceName) {
        View view = findViewById(getId(resourceName));
        return view;
    }

    protected int getMinutes(int seconds) {
        // Integer division truncates toward zero: 125 gives 2 and -65 gives -1.
        int minutes = seconds / 60;
        return minutes;
    }

    protected int getSeconds(int seconds) {
        // Returns the remainder: 125 gives 5 and -65 gives -5.
        int leftSeconds = seconds % 60;
        return leftSeconds;
    }

    protected boolean isToday(String Date) {
        String today = getNowWithoutHHmm();
        // Only an exact yyyy/MM/dd string for today matches; other formats, and null, return
        // false.
        if (today.equals(Date)) {
            return true;
        } else {
            return false;
        }
    }

    protected String getNowSystemTimeZone() {
        // Uses dots instead of the slashes used by getNow, so its output will not match isToday.
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        simpleDateFormat2.setTimeZone(cal.getTimeZone());
        String sNow = simpleDateFormat2.format(new Date());
        return sNow;
    }

}
