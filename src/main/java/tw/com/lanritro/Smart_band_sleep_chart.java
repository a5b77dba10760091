/*
 * Shows one user's sleep records from the local database as bar charts drawn by a JavaScript page
 * in a WebView, in a day, week or month mode, and keeps those records in step with a server
 * through three started services that answer by broadcast. On create, when online and no upload is
 * running, it either starts the upload service, whose success broadcast leads to the record-count
 * query, or asks for the count directly. A positive count raises a confirm dialog whose OK button
 * starts the download service, and a successful download redraws the newest chart and asks for the
 * count again. Each redraw runs loadChart: getStartEndDate turns resultCalendar into a date range,
 * the per-mode helpers fill string fields holding JavaScript array elements, and drawChart loads
 * the page, whose client then pushes those fields into it. resultCalendar, querySleepDate,
 * chartSleepId and QueryLeft carry the position between loads, so the navigation handlers depend
 * on where the previous load left them.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.tianruihealth.R;

import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.SleepAnalyzeRecordUploadService;
import com.zendarel.service.SleepRecordCountService;
import com.zendarel.service.SleepRecordDownloadService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.bean.LsDeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tw.CalneZa.NewCalneZaGSH420;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;

/**
 * The code uses dbHelper, userinfo and commonfun without declaring them here, so they are
 * inherited fields reached through MainActivity.
 */
public class Smart_band_sleep_chart extends MainActivity {
    private static final String TAG = Smart_band_sleep_chart.class.getSimpleName();

    /** 下載睡眠紀錄 */
    public static final String DownloadJsonSleepRecordService = SoHappyParameter.appName + "_DOWNLOAD_JSON_SLEEP_RECORD_SERVICE";
    /**
     * Both action strings are prefixed with the application name; the download one is the action
     * the download receiver listens for in registerReceivers.
     */
    public static final String UploadJsonSleepRecordService = SoHappyParameter.appName + "_UPLOAD_JSON_SLEEP_RECORD_SERVICE";

    // 圖表動作狀態
    public enum ActionMode {
        /**
         * DAY_MODE charts a single sleep record as a row of bars, one per run of a sleep class;
         * WEEK_MODE and MONTH_MODE chart per-day totals in hours with an average legend.
         */
        DAY_MODE,
        WEEK_MODE,
        MONTH_MODE
    }

    /**
     * The three mode buttons are restyled by the mode handlers; leftBtn and rightBtn only get
     * pressed-image swaps here.
     */
    private Button btnDay, btnWeek, btnMonth, leftBtn, rightBtn;
    private TextView dateTv;

    /**
     * Hosts the asset chart page; it is set to about:blank when a load finds nothing to draw and
     * blanking is called for.
     */
    private WebView myWebView;
    private ProgressBar mProgressBar;

    /**
     * Read by loadChart, the navigation handlers and the page client; it starts in day mode, which
     * is what the first loadChart in onCreate draws.
     */
    private ActionMode actionMode = ActionMode.DAY_MODE;

    /**
     * resultCalendar is the moving cursor for the shown week or month and is advanced as a side
     * effect of every week or month load; datecheckCalendar is only scratch space for computing
     * the day after a given date.
     */
    private Calendar resultCalendar, datecheckCalendar;

    /**
     * linesValue, color and legendLabel hold comma-separated JavaScript array elements for the
     * page. In day mode each bar adds one element to all three; in week and month mode linesValue
     * is a copy of the deep list that only serves as the non-empty test in loadChart, and
     * calAvgSleepTimes sets the other two.
     */
    private String linesValue;
    private String color;
    private String legendLabel;
    /**
     * Per-day hour totals for week and month mode, one comma-separated number per day of the shown
     * period, in day order.
     */
    private final StringBuilder deepValue = new StringBuilder();
    private final StringBuilder lightValue = new StringBuilder();
    private final StringBuilder awakeValue = new StringBuilder();
    /**
     * X-axis labels: [index,"hour"] or [index,"H:mm"] pairs in day mode, ["label"] entries in week
     * and month mode; reset by getLinesValues before every build.
     */
    private final StringBuilder xAxisName = new StringBuilder();

    /**
     * yyyy/MM/dd bounds of the shown week or month, written by getStartEndDate and parsed again by
     * the week and month helpers; day mode leaves them as they were.
     */
    private String strStartDate;
    private String strEndDate;
    /**
     * Axis title chosen just before each push to the page, from the hour label in day mode or the
     * date string otherwise.
     */
    private String xLabel;

    /**
     * Id of the day-mode record on display, or -1 when no record has been found since the last
     * reset; loadChart(false) reads it to decide whether to blank the view.
     */
    private int chartSleepId = -1;

    /** 圖表標籤角度；單位為度 */
    private int angle = 0;

    /**
     * Shared format for every date string passed around here and into the database queries;
     * Locale.US keeps the digits and separators fixed regardless of the device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    /**
     * Created with the activity on the main thread, so runnables posted to it run on that thread
     * and may touch views.
     */
    private final Handler handler = new Handler();

    /** true表詢問資料庫左邊的睡眠紀錄，false反之 */
    private boolean QueryLeft = true;
    /**
     * Start time of the day-mode record on display; it is passed to the database query together
     * with QueryLeft, which picks the side to search. setNewestChartByMode empties it before
     * asking for the newest record.
     */
    private String querySleepDate = "";

    /**
     * The run of one sleep class still being built by mergeSameSleepType in day mode: D, L, A, or
     * empty for none yet, with preLinesValue as its length in chart units.
     */
    private String preSleepType = "";
    private float preLinesValue = 0;

    /**
     * Top of the y axis for week and month mode, only ever raised as each day is totalled; reset
     * to 0 by getLinesValues.
     */
    private float yMax = 0;

    /**
     * True between onStop and onResume; while it is set the count receiver keeps the dialog
     * pending for onResume instead of showing it.
     */
    private boolean appInBackground = false;

    /** 是否需要顯示下載對話框 */
    private boolean needShowingDownloadDialog = false;

    /** true表示正在顯示下載對話框，不再發送查詢需下載筆數的廣播 */
    private boolean isShowingDownloadDialog = false;

    /** 尚未下載回來的筆數 */
    private int downloadCount = 0;

    /** 下載時間 秒*/
    private double downloadCast = 0;

    /**
     * Built once in onCreate, shown while a download runs, and closed by the download broadcast or
     * by onStop.
     */
    private ProgressDialog progressDialog;

    /**
     * Sets up the layout, registers the receivers, starts the first sync step and draws the first
     * day chart; any exception in this block is passed to commonfun.sendErrLog instead of
     * propagating.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView; its return value says
        // whether the custom title layout can be installed afterwards.
        boolean hasTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.smart_band_sleep_chart);

        try {

            //調整動作列
            initialTitleBar(hasTitleBar);

            btnDay = findViewById(R.id.btnSportDayMode);
            btnWeek = findViewById(R.id.btnSportWeekMode);
            btnMonth = findViewById(R.id.btnSportMonthMode);

            mProgressBar = findViewById(R.id.progressBar);
            dateTv = findViewById(R.id.textView_date);
            myWebView = findViewById(R.id.wvCalneZaSportChart);
            leftBtn = findViewById(R.id.button_left);
            // The listener only swaps between the pressed and normal images and returns false, so
            // the touch still reaches the button's normal click handling.
            leftBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        leftBtn.setBackgroundResource(R.drawable.btn_previous_0);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        leftBtn.setBackgroundResource(R.drawable.btn_previous);
                    }

                    return false;
                }
            });
            // Same pressed-image swap for the next button.
            rightBtn = findViewById(R.id.button_right);
            rightBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rightBtn.setBackgroundResource(R.drawable.btn_next_0);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        rightBtn.setBackgroundResource(R.drawable.btn_next);
                    }

                    return false;
                }
            });

            // Built before any receiver is registered, so show and dismiss calls from the
            // broadcasts find it non-null.
            initProgressDialog();

            // 註冊接收廣播事件之廣播接收者
            registerReceivers();

            /*  1.有網路連線且不在上傳中時，檢查本地端有沒有尚未上傳的睡眠資料
                2.若有的話，開啟上傳睡眠資料的 Service，
                  上傳結束後 onUploadJsonSleepRecordService 會啟動 checkNotDownLoadSleepData
                3.若無尚未上傳的睡眠資料，直接查詢網路上有無尚未下載的睡眠資料
                4.若無網路連線，不執行 Service
             */
            if (commonfun.haveInternet(this, false) && !SleepAnalyzeRecordUploadService.isUploading) {
                // Any record at all in this array routes the flow through the upload service
                // first; its length is read directly, so the helper has to return an array, empty
                // when nothing is pending.
                SleepRecord[] notUploadSleepRecord = dbHelper.getNotUploadSleepRecordByUserId(userinfo.getUserId());

                if (notUploadSleepRecord.length != 0) {
                    uploadJsonSleepRecordService();
                } else {
                    checkNotDownLoadSleepData();
                }
            }

            // Both calendars start at the current moment; day mode does not use resultCalendar,
            // but the date text shows today until a record's own time range replaces it.
            resultCalendar = Calendar.getInstance();
            datecheckCalendar = Calendar.getInstance();

            dateTv.setText(dateFormat.format(resultCalendar.getTime()));

            // isClear true makes loadChart blank the view if the newest record yields no bars.
            loadChart(true);

        }catch(Exception e){
            commonfun.sendErrLog(e, this, "Smart_band_sleep_chart onCreate Exception");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the pending check, so a count that arrived while stopped is shown now
        // with the stored count and cost.
        appInBackground = false;

        if (needShowingDownloadDialog) {
            showDownLoadDialog(downloadCount, downloadCast);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The progress dialog is closed on stop and is not reopened on resume, even if the
        // download is still running.
        appInBackground = true;

        dismissProgressDialog();
    }

    public void onDestroy() {
        super.onDestroy();

        // The receivers registered in onCreate stay active until this point, including while the
        // activity is stopped.
        unregisterReceivers();
    }

    @Override
    public void onBackPressed() {
        // 按返回鍵回手錶資訊頁
        WristbandDatabaseHelper wbHelper = new WristbandDatabaseHelper(this);
        LsDeviceInfo lsDeviceInfo = wbHelper.getUserWristbandInfo();
        Intent intent = new Intent();
        // GSH420R firmware goes back to NewCalneZaGSH420; anything else, including no stored
        // device, goes to NewCalneZaRecord.
        if (lsDeviceInfo != null && lsDeviceInfo.getFirmwareVersion().toUpperCase().contains("GSH420R")) {
            intent.setClass(this, NewCalneZaGSH420.class);
        } else {
            intent.setClass(this, NewCalneZaRecord.class);
        }
        startActivity(intent);
        // finish takes this chart screen out of the back stack, so backing out of the target
        // screen does not return here.
        finish();
    }

    /** 調整動作列 */
    private void initialTitleBar(boolean hasTitleBar){

        // setFeatureInt installs the custom title only when the feature request succeeded; each
        // view lookup below is null-checked, so a missing title view is skipped.
        if(hasTitleBar){
            /* 設定自訂的標題 */
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }

        TextView txtView = findViewById(R.id.textView1);

        if(txtView!= null){
            txtView.setText(R.string.smart_band_sleep_chart_title);
        }

        Button btnView = findViewById(R.id.btnTitle);

        if(btnView!= null){
            btnView.setVisibility(View.INVISIBLE);
        }

        ImageView imgView = findViewById(R.id.imgView_title);

        if(imgView!= null){
            imgView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each receiver listens for one action with the default category; the upload and count actions
     * come from constants on the service classes, the download one from this class.
     */
    private void registerReceivers() {
        IntentFilter filter;

        filter = new IntentFilter(SleepAnalyzeRecordUploadService.ServiceName);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonSleepRecordService, filter);

        filter = new IntentFilter(SleepRecordCountService.ServerName);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onSleepRecordCountService, filter);

        filter = new IntentFilter(DownloadJsonSleepRecordService);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDownloadJsonSleepRecordService, filter);
    }

    /**
     * Each unregister has its own try, so one failure, such as a receiver that never got
     * registered because onCreate threw first, does not stop the others from being removed.
     */
    private void unregisterReceivers() {
        try {
            unregisterReceiver(onUploadJsonSleepRecordService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onSleepRecordCountService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onDownloadJsonSleepRecordService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to the upload service's string result: "0" moves on to the download count check, "2"
     * logs the user out and forces the login screen, and any other value is only logged.
     */
    private final BroadcastReceiver onUploadJsonSleepRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");

            Log.d(TAG, "onUploadJsonSleepRecordService " + result);

            if ("0".equals(result)) {
                checkNotDownLoadSleepData();
            } else if ("2".equals(result)) {// 登入憑證錯誤或用戶尚未登入;
                dbHelper.logoutUser();
                // The login intent carries the current user name under "name" and is only started
                // from the dialog button, together with finish.
                final Intent it = new Intent();
                it.putExtra("name", userinfo.getUserName());
                it.setClass(Smart_band_sleep_chart.this, login.class);

                AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_sleep_chart.this);

                LayoutInflater factory = LayoutInflater.from(Smart_band_sleep_chart.this);

                final View textEntryView = factory.inflate(R.layout.center_text_dialog, null);
                TextView tv = textEntryView.findViewById(R.id.tvMessage);
                tv.setText(getString(R.string.cert_error));
                builder.setView(textEntryView);
                builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(it);
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                // Neither back nor an outside touch closes this dialog, so its single button is
                // the only way out of the screen.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    };

    /**
     * Only a "0" result carrying both count and cost extras is used; the cost string is rounded to
     * whole seconds, for example "2.6" becomes 3.0. A parse error is printed and the dialog is
     * skipped.
     */
    private final BroadcastReceiver onSleepRecordCountService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");

            if ("0".equals(result)) {
                String count = intent.getStringExtra("count");
                String cast = intent.getStringExtra("cost");

                if (count != null && cast != null) {
                    try {
                        downloadCount = Integer.parseInt(count);
                        downloadCast = Math.round(Double.parseDouble(cast));

                        // The pending flag is set here and cleared only by showDownLoadDialog; a
                        // zero count leaves it as it was.
                        if (downloadCount > 0) {// 有尚未下載的睡眠資料
                            needShowingDownloadDialog = true;
                        }

                        // While stopped the flag stays set and onResume shows the dialog later
                        // with the same stored values.
                        if (!appInBackground && needShowingDownloadDialog) {
                            showDownLoadDialog(downloadCount, downloadCast);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The progress dialog opened by downLoadSleepRecordService closes on either result; only a
     * true result redraws the chart and re-arms the count query.
     */
    private final BroadcastReceiver onDownloadJsonSleepRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();

            boolean result = intent.getBooleanExtra("result", false);

            Log.d(TAG, "onDownloadJsonSleepRecordService " + result);

            if (result) {
                Toast.makeText(Smart_band_sleep_chart.this, R.string.finish_download, Toast.LENGTH_SHORT).show();

                // 下載結束後，依目前圖表顯示模式，選擇最新資料
                setNewestChartByMode(actionMode);

                // 下載回來後，就可以再發送查詢廣播
                isShowingDownloadDialog = false;

                // Asks the server again after the flag reset above, which the guard in
                // checkNotDownLoadSleepData needs before it will start another count query.
                checkNotDownLoadSleepData();
            } else {
                // On a false result isShowingDownloadDialog stays true, so no further count query
                // starts from this screen until a later download succeeds.
                Toast.makeText(Smart_band_sleep_chart.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** 打開上傳 睡眠分析資料 服務 */
    private void uploadJsonSleepRecordService() {
        // Its outcome comes back through onUploadJsonSleepRecordService.
        Intent intent = new Intent();
        intent.setClass(Smart_band_sleep_chart.this, SleepAnalyzeRecordUploadService.class);
        startService(intent);
    }

    /**
     * The flag keeps a single count query outstanding; it is set before the service starts and is
     * cleared only by a successful download broadcast, so cancelling the confirm dialog also
     * leaves it set.
     */
    private void checkNotDownLoadSleepData() {
        if (isShowingDownloadDialog) {
            return;
        }

        isShowingDownloadDialog = true;

        Intent intent = new Intent();
        intent.setClass(Smart_band_sleep_chart.this, SleepRecordCountService.class);
        startService(intent);
    }

    /** 打開下載 睡眠分析紀錄 服務 */
    private void downLoadSleepRecordService() {
        // The spinner dialog appears before the service starts and is closed by the download
        // receiver or by onStop.
        showProgressDialog();

        Intent intent = new Intent();
        intent.setClass(Smart_band_sleep_chart.this, SleepRecordDownloadService.class);
        startService(intent);
    }

    /**
     * Moves one period back; each mode keeps its position in a different place, so each case
     * prepares it differently before loading.
     */
    public void onClickBtnPrevious(View v) {
        switch (actionMode) {// 判斷目前是哪種模式
            case DAY_MODE:
                // 設定非法值
                chartSleepId = -1;
                QueryLeft = true;
                loadChart(false);
                break;
            case WEEK_MODE:
                // After a week load resultCalendar rests on the next week's first day (first day
                // plus seven), so two weeks back lands on the previous week's first day.
                resultCalendar.add(Calendar.WEEK_OF_YEAR, -2);
                loadChart(true);
                break;
            case MONTH_MODE:
                // After a month load the cursor rests on day 1 of the next month; minus one day
                // gives the last day of the shown month, setting day 1 gives its first day, and
                // minus one month gives day 1 of the month before.
                resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
                resultCalendar.set(Calendar.DATE, 1);
                resultCalendar.add(Calendar.MONTH, -1);
                loadChart(true);
                break;
        }
    }

    public void onClickBtnNext(View v) {
        switch (actionMode) {// 判斷目前是哪種模式
        case DAY_MODE:
            // 設定非法值
            chartSleepId = -1;
            // Same anchor as for previous, but searching to the right of the shown record.
            QueryLeft = false;
            loadChart(false);
            break;
        case WEEK_MODE:
            // 載入圖表後 resultCalendar 已停在下一週的起始日，直接載入即可
            loadChart(true);
            break;
        case MONTH_MODE:
            // After a month load resultCalendar already rests on day 1 of the next month, so
            // loading directly shows that month.
            loadChart(true);
            break;
        }
    }

    /**
     * Each mode button highlights itself, clears the other two and jumps to the newest period of
     * its mode; v has to be a Button because of the cast below.
     */
    public void onClickBtnDayMode(View v) {
        actionMode = ActionMode.DAY_MODE;

        // 改變按鈕顏色
        v.setBackgroundResource(R.drawable.tabswitcher_short);
        btnWeek.setBackground(null);
        btnMonth.setBackground(null);

        Button btn = (Button) v;
        btn.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_select_textcolor));
        btnWeek.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_unselect_textcolor));
        btnMonth.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_unselect_textcolor));

        setNewestChartByMode(actionMode);
    }

    /**
     * Same pattern as the day handler, with the week button selected.
     */
    public void onClickBtnWeekMode(View v) {
        actionMode = ActionMode.WEEK_MODE;

        // 改變按鈕顏色
        v.setBackgroundResource(R.drawable.tabswitcher_short);
        btnDay.setBackground(null);
        btnMonth.setBackground(null);

        Button btn = (Button) v;
        btn.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_select_textcolor));
        btnDay.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_unselect_textcolor));
        btnMonth.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_unselect_textcolor));

        setNewestChartByMode(actionMode);
    }

    /**
     * Same pattern again, with the month button selected.
     */
    public void onClickBtnMonthMode(View v) {
        actionMode = ActionMode.MONTH_MODE;

        // 改變按鈕顏色
        v.setBackgroundResource(R.drawable.tabswitcher_short);
        btnDay.setBackground(null);
        btnWeek.setBackground(null);

        Button btn = (Button) v;
        btn.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_select_textcolor));
        btnDay.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_unselect_textcolor));
        btnWeek.setTextColor(ContextCompat.getColor(Smart_band_sleep_chart.this, R.color.switch_btn_unselect_textcolor));

        setNewestChartByMode(actionMode);
    }

    private void showDownLoadDialog(int count, double cast) {
        // Cleared first so onResume does not show a second copy of a dialog already on screen.
        needShowingDownloadDialog = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_sleep_chart.this);

        LayoutInflater factory = LayoutInflater.from(Smart_band_sleep_chart.this);

        final View textEntryView = factory.inflate(R.layout.center_titled_on_dialog, null);
        TextView tv = textEntryView.findViewById(R.id.tvTitle);

        double c = cast;

        // The shown cost is at least 1 second, so a rounded cost of 0 reads as 1.0.
        if (c < 1) {
            c = 1;
        }

        String message = getResources().getString(R.string.confirm_download_total) + count +
                getResources().getString(R.string.how_many_data_spend) + c + getResources().getString(R.string.second) + "？";
        tv.setText(message);
        String strAccess = getResources().getString(R.string.download_confirm);
        builder.setView(textEntryView);
        builder.setPositiveButton(strAccess, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The network is checked again at tap time; when offline a plain message dialog
                // appears and no download starts.
                if (commonfun.haveInternet(Smart_band_sleep_chart.this, false)) {
                    downLoadSleepRecordService();
                } else {
                    String strNetworkNotstable2 = getResources().getString(R.string.network_not_stable_try_again_later);
                    getAlertMessageDialog(strNetworkNotstable2).show();
                }
            }
        });
        // Cancel only closes the dialog; isShowingDownloadDialog stays true, so no new count query
        // starts afterwards.
        builder.setNegativeButton(R.string.strCancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds but does not show a one-button message dialog; the caller calls show on the result.
     */
    private AlertDialog getAlertMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_sleep_chart.this);

        LayoutInflater factory = LayoutInflater.from(this);

        final View textEntryView = factory.inflate(R.layout.center_text_dialog, null);
        TextView tv = textEntryView.findViewById(R.id.tvMessage);
        tv.setText(message);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.submit, null);
        return builder.create();
    }

    private void initProgressDialog() {
        // 建立ProgressDialog
        progressDialog = new ProgressDialog(Smart_band_sleep_chart.this);
        // 設定ProgressDialog 標題
        progressDialog.setTitle("");
        // 設定ProgressDialog 提示訊息
        progressDialog.setMessage(getResources().getString(R.string.processing));
        // Not cancelable and indeterminate, so it stays up until code closes it.
        progressDialog.setCancelable(false);
        // ProgressDialog 中的圓圈不顯示進度
        progressDialog.setIndeterminate(true);
    }

    private void showProgressDialog() {
        // show is skipped when the dialog is already visible, so repeated calls do not stack
        // windows.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Errors from cancel are printed and logged but not rethrown, so a late call from onStop
        // or a receiver cannot crash the activity.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "dismissProgressDialog error");
        }
    }

    /**
     * @param mode: chart mode
     */
    private void setNewestChartByMode(ActionMode mode) {
        // Resets the cursor for the given mode to the current period and redraws with isClear
        // true.
        switch (mode) {
            case DAY_MODE:
                resultCalendar = Calendar.getInstance();// 取得目前時間
                // Clearing both the anchor and the id makes the day query run with no reference
                // record; the last record it returns becomes the one shown.
                querySleepDate = "";
                chartSleepId = -1;
                loadChart(true);
                break;
            case WEEK_MODE:
                resultCalendar = Calendar.getInstance();// 取得目前時間
                // 設定為當天0點
                resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
                resultCalendar.clear(Calendar.MINUTE);
                resultCalendar.clear(Calendar.SECOND);
                resultCalendar.clear(Calendar.MILLISECOND);
                // 設定為本週的第一天
                resultCalendar.set(Calendar.DAY_OF_WEEK, resultCalendar.getFirstDayOfWeek());
                loadChart(true);
                break;
            case MONTH_MODE:
                resultCalendar = Calendar.getInstance();// 取得目前時間
                // Only the day of month is reset; getStartEndDate derives the month's last day
                // from this point.
                resultCalendar.set(Calendar.DATE, 1);
                loadChart(true);
                break;
        }
    }

    /**
     * @param isClear : force clear chart when there is no data
     */
    private void loadChart(boolean isClear) {
        // Computes the range and chart strings for the current mode, then either loads the chart
        // page or, when there is no data, hides the spinner and possibly blanks the view.
        mProgressBar.setVisibility(View.VISIBLE);
        getStartEndDate(actionMode);
        getLinesValues(actionMode);
        // linesValue is empty when no day record is found or the record yields no bars, or when a
        // week or month query returned null.
        if (linesValue.length() != 0) {
            drawChart();
            try {
                // Sleeps the calling thread for 100 ms after the page load is requested; every
                // caller here runs on the UI thread.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {// 無資料
            mProgressBar.setVisibility(View.INVISIBLE);
            // isClear false comes only from day-mode previous and next. There chartSleepId stays
            // -1 when no record was found, so the old chart and date remain while a toast reports
            // the end; it is not -1 when a record was found but drew nothing, and then the view is
            // blanked.
            if (isClear) {
                myWebView.loadUrl("about:blank");
            } else{
                if (chartSleepId != -1){
                    myWebView.loadUrl("about:blank");
                }
            }
        }
    }

    /**
     * 取得此Mode要查詢睡眠資料的起訖 date
     *
     * @param actionMode : 動作狀態
     */
    private void getStartEndDate(ActionMode actionMode) {
        // Day mode needs no range; week and month modes move resultCalendar forward to the last
        // day of the period as a side effect, for example from a week's first day D to D+6.
        switch (actionMode) {
            case DAY_MODE:
                break;
            case WEEK_MODE:
                strStartDate = dateFormat.format(resultCalendar.getTime());
                resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
                strEndDate = dateFormat.format(resultCalendar.getTime());
                break;
            case MONTH_MODE:
                strStartDate = dateFormat.format(resultCalendar.getTime());
                resultCalendar.add(Calendar.MONTH, 1);
                resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
                strEndDate = dateFormat.format(resultCalendar.getTime());
                // The header becomes yyyy-MM followed by the localized month word, built by
                // splitting the start date string on slashes.
                String date = strStartDate.split("/")[0] + "-" + strStartDate.split("/")[1] + getResources().getString(R.string.month);
                dateTv.setText(date);
                break;
        }
        Log.d(TAG, "strStartDate=" + strStartDate + " strEndDate=" + strEndDate);
    }

    /**
     * 取得SQL睡眠資料，並以此SQL值來產生Chart線條
     *
     * @param actionMode : 動作狀態
     */
    private void getLinesValues(ActionMode actionMode) {
        // Every chart accumulator is reset before the mode helper runs, so nothing from the
        // previous draw leaks into the new strings.
        preSleepType = "";
        preLinesValue = 0;
        xAxisName.setLength(0);
        linesValue = "";
        color = "";

        deepValue.setLength(0);
        lightValue.setLength(0);
        awakeValue.setLength(0);

        legendLabel = "";
        yMax = 0;

        int userId = userinfo.getUserId();

        switch (actionMode) {
            case DAY_MODE:
                getOneDayLineValues(userId);
                break;
            case WEEK_MODE:
                getWeekLineValues(userId);
                break;
            case MONTH_MODE:
                getMonthLineValues(userId);
                break;
        }
    }

    /**
     * Fetches records around querySleepDate, shows the last one in the returned array, and turns
     * its raw samples into a row of bars, one per run of a sleep class.
     */
    private void getOneDayLineValues(int userId) {
        SleepRecord[] sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(userId, "", "", querySleepDate, QueryLeft);

        if (sleepRecord.length != 0) {

            // The last array element is the record shown; its id and start time become the anchor
            // for the next previous or next tap.
            SleepRecord sr = sleepRecord[sleepRecord.length - 1];
            //最新的睡眠紀錄
            chartSleepId = sr.getSleepRecordId();
            //最新睡眠紀錄的起始時間
            querySleepDate = sr.getSleepStartTime();

            Log.d(TAG, "sr.getSleepStartTime()=" + sr.getSleepStartTime() + " sr.getSleepEndTime()=" + sr.getSleepEndTime());

            //設定每種睡眠類型顯示的Label值
            String deepLabel = getResources().getString(R.string.deep_sleep) + ": " + sr.getDeepMinutes() / 60
                    + getResources().getString(R.string.hour) + " " + sr.getDeepMinutes() % 60 + getResources().getString(R.string.minute);
            String lightLabel = getResources().getString(R.string.light_sleep) + ": " + sr.getLightMinutes() / 60
                    + getResources().getString(R.string.hour) + " " + sr.getLightMinutes() % 60 + getResources().getString(R.string.minute);
            String awakeLabel = getResources().getString(R.string.awake_sleep) + ": " + sr.getAwakeMinutes() / 60
                    + getResources().getString(R.string.hour) + " " + sr.getAwakeMinutes() % 60 + getResources().getString(R.string.minute);

            // Both times must be non-empty; otherwise no bars are built, linesValue stays empty
            // and the date text is not updated.
            if (sr.getSleepStartTime().length() != 0
                    && sr.getSleepEndTime().length() != 0) {
                // Times are split as yyyy/MM/dd HH:mm:ss: the start keeps its date, hour and
                // minute, the end keeps MM/dd HH:mm, so a 23:10:00 start and a 06:45:00 end on the
                // next day read as the start date with 23:10, then ~, then the end's MM/dd with
                // 06:45.
                String dateLabel = sr.getSleepStartTime().split(":")[0] + ":" + sr.getSleepStartTime().split(":")[1] + "~"
                        + sr.getSleepEndTime().split("/")[1] + "/" + sr.getSleepEndTime().split(":")[0].split("/")[2] + ":"
                        + sr.getSleepEndTime().split(":")[1];
                dateTv.setText(dateLabel);

                //睡眠總長度(分)
                int totalSleepMinutes = sr.getDeepMinutes() + sr.getLightMinutes() + sr.getAwakeMinutes();
                Log.d(TAG, "chartSleepId=" + chartSleepId + " totalSleepMinutes=" + totalSleepMinutes);

                //睡覺時間超過一小時的繪圖程式
                if (totalSleepMinutes > 60) {
                    angle = 0;
                    //設定X軸坐標點
                    int hourStart = Integer.parseInt(sr.getSleepStartTime().split(" ")[1].split(":")[0]);
                    int hourEnd = Integer.parseInt(sr.getSleepEndTime().split(" ")[1].split(":")[0]);
                    int count = 0;

                    // Labels run from the start hour up to the end hour, wrapping after 23, then
                    // one more hour is added; for example 23:10 to 06:45 gives 23, 0, 1 up to 6,
                    // then 7, at indices 0 to 8. When both hours are equal the loop body never
                    // runs and only two labels result.
                    while (hourStart != hourEnd) {
                        xAxisName.append("[").append(count).append(",\"").append(hourStart).append("\"]").append(",");
                        count++;
                        hourStart++;
                        if (hourStart > 23) {
                            hourStart = 0;
                        }
                    }
                    xAxisName.append("[").append(count).append(",\"").append(hourStart).append("\"]").append(",");
                    count++;
                    hourStart++;
                    if (hourStart > 23) {
                        hourStart = 0;
                    }
                    xAxisName.append("[").append(count).append(",\"").append(hourStart).append("\"]").append(",");
                    // Drops the trailing comma so the string is a plain list of array elements.
                    xAxisName.deleteCharAt(xAxisName.length() - 1);
                    Log.d(TAG, "xAxisName=" + xAxisName.toString());

                    //第一個柱狀圖的長度，圖表不是從整點開始
                    int firstScale = (Integer.parseInt(sr.getSleepStartTime().split(" ")[1].split(":")[1]) + 1) / 5;
                    int lastScale = (Integer.parseInt(sr.getSleepEndTime().split(" ")[1].split(":")[1]) + 1) / 5;
                    Log.d(TAG, "firstScale=" + firstScale + " lastScale=" + lastScale);

                    //第一個柱狀圖設為透明
                    linesValue = linesValue + "[" + (float) (firstScale) / 12 + "],";
                    color = color + "'#FFFDF6',";
                    legendLabel = legendLabel + "'" + "Y" + "',";

                    String sleepRawData = sr.getSleepRawData();
                    try {
                        // Raw data is a JSON array of objects with sleepTime (yyyy/MM/dd HH:mm:ss)
                        // and sleepLevel as a numeric string; each pair of neighbours is one
                        // interval, classed by the later sample's level and measured in
                        // five-minute steps. A JSON error ends the loop but keeps the bars already
                        // added.
                        JSONArray sleepData = (JSONArray) new JSONTokener(sleepRawData).nextValue();
                        for (int i = 1; i < sleepData.length(); i++) {
                            JSONObject previousObject = sleepData.getJSONObject(i - 1);
                            JSONObject thisObject = sleepData.getJSONObject(i);
                            int sleepLevel = Integer.parseInt(thisObject.getString("sleepLevel"));

                            // Only intervals whose two ends are both not earlier than the record
                            // start are counted here, whereas the short-sleep branch tests only
                            // the earlier end.
                            if (checkSleepRawDate(sr.getSleepStartTime(), previousObject.getString("sleepTime")) &&
                                    checkSleepRawDate(sr.getSleepStartTime(), thisObject.getString("sleepTime"))) {
                                mergeSameSleepType(sleepLevel, dateDiffScale(thisObject.getString("sleepTime"), previousObject.getString("sleepTime")), 12, deepLabel, lightLabel, awakeLabel);
                            }
                        }
                        // The run still pending after the last sample is appended here in its
                        // class color; an empty type means no interval was counted.
                        if (!preSleepType.equals("")) {
                            switch (preSleepType) {
                                case "D":
                                    linesValue = linesValue + "[" + preLinesValue + "],";
                                    color = color + "'#0099FF',";
                                    legendLabel = legendLabel + "'" + deepLabel + "',";
                                    break;
                                case "L":
                                   linesValue = linesValue + "[" + preLinesValue + "],";
                                    color = color + "'#33FFFF',";
                                    legendLabel = legendLabel + "'" + lightLabel + "',";
                                    break;
                                case "A":
                                     linesValue = linesValue + "[" + preLinesValue + "],";
                                    color = color + "'#FFCC00',";
                                    legendLabel = legendLabel + "'" + awakeLabel + "',";
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//睡覺時間小於一小時的繪圖程式
                    // Short sleeps tilt the labels by -60 degrees, and each label and bar unit is
                    // one five-minute step.
                    angle = -60;
                    //需要加上起始時間與結束時間;
                    totalSleepMinutes += 10;
                    //設定X軸坐標點
                    int minuteStart = Integer.parseInt(sr.getSleepStartTime().split(" ")[1].split(":")[1]) + 1;
                    int hourStart = Integer.parseInt(sr.getSleepStartTime().split(" ")[1].split(":")[0]);
                    int count = 0;

                    // One label per five minutes while count * 5 stays below the padded total, for
                    // example 30 minutes padded to 40 gives 8 labels. A first minute of 60 rolls
                    // to the next hour at :00, and any step that reaches 60 or more restarts at
                    // :00 of the next hour, so a start at 23:57 gives 23:58 and then 0:00.
                    while ((count * 5) < totalSleepMinutes) {
                        if (minuteStart == 60) {
                            minuteStart = 0;
                            hourStart++;
                            if (hourStart >= 24) {
                                hourStart = 0;
                            }
                        }
                        xAxisName.append("[").append(count).append(",\"").append(hourStart).append(":").
                                append(String.format(Locale.US, "%02d", minuteStart)).append("\"]").append(",");
                        count++;
                        minuteStart += 5;
                        if (minuteStart >= 60) {
                            minuteStart = 0;
                            hourStart++;
                            if (hourStart >= 24) {
                                hourStart = 0;
                            }
                        }
                    }
                    // Removes the trailing comma only when at least one label was added.
                    if (xAxisName.length() > 1) {
                        xAxisName.deleteCharAt(xAxisName.length() - 1);
                    }
                    Log.d(TAG, "xAxisName=" + xAxisName.toString());

                    String sleepRawData = sr.getSleepRawData();
                    try {
                        // Same raw format as the long branch, but with totalScale 1 the bar values
                        // are counts of five-minute steps, for example a 15-minute gap gives 3.
                        JSONArray wristbandData = (JSONArray) new JSONTokener(sleepRawData).nextValue();
                        for (int i = 1; i < wristbandData.length(); i++) {
                            JSONObject previousObject = wristbandData.getJSONObject(i - 1);
                            JSONObject thisObject = wristbandData.getJSONObject(i);
                            int sleepLevel = Integer.parseInt(thisObject.getString("sleepLevel"));

                            if (checkSleepRawDate(sr.getSleepStartTime(), previousObject.getString("sleepTime"))) {
                                mergeSameSleepType(sleepLevel, dateDiffScale(thisObject.getString("sleepTime"), previousObject.getString("sleepTime")), 1, deepLabel, lightLabel, awakeLabel);
                            }
                        }
                        if (!preSleepType.equals("")) {
                            switch (preSleepType) {
                                case "D":
                                    linesValue = linesValue + "[" + preLinesValue + "],";
                                    color = color + "'#0099FF',";
                                    legendLabel = legendLabel + "'" + deepLabel + "',";
                                    break;
                                case "L":
                                    linesValue = linesValue + "[" + preLinesValue + "],";
                                    color = color + "'#33FFFF',";
                                    legendLabel = legendLabel + "'" + lightLabel + "',";
                                    break;
                                case "A":
                                    linesValue = linesValue + "[" + preLinesValue + "],";
                                    color = color + "'#FFCC00',";
                                    legendLabel = legendLabel + "'" + awakeLabel + "',";
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Trailing commas are cut from all three lists; the length test leaves an empty
                // string untouched.
                if (linesValue.length() > 1) {
                    linesValue = linesValue.substring(0, linesValue.length() - 1);
                }
                if (color.length() > 1) {
                    color = color.substring(0, color.length() - 1);
                }
                if (legendLabel.length() > 1) {
                    legendLabel = legendLabel.substring(0, legendLabel.length() - 1);
                }
                Log.d(TAG, "linesValue=" + linesValue);
                Log.d(TAG, "color=" + color);
                Log.d(TAG, "legendLabel=" + legendLabel);
            }
        } else if (QueryLeft) {
            Toast.makeText(this, R.string.the_latest_record, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.the_newest_record, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds seven daily totals for the week between strStartDate and strEndDate, each from its
     * own night query, plus date labels, yMax and the average legend.
     */
    private void getWeekLineValues(int userId) {
        angle = -60;
        String strStart = "";
        String strEnd = "";

        try {
            // Each bound is shifted one day later for the whole-week query; if parsing fails both
            // stay empty strings.
            Date dateStart = dateFormat.parse(strStartDate);
            Date dateEnd = dateFormat.parse(strEndDate);

            if (dateStart != null && dateEnd != null) {
                datecheckCalendar.setTime(dateStart);
                datecheckCalendar.add(Calendar.DAY_OF_YEAR, 1);
                strStart = dateFormat.format(datecheckCalendar.getTime());

                datecheckCalendar.setTime(dateEnd);
                datecheckCalendar.add(Calendar.DAY_OF_YEAR, 1);
                strEnd = dateFormat.format(datecheckCalendar.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 從Sqlite撈出本禮拜有的睡眠紀錄
        // 時間範圍，全域變數strStartDate及strEndDate儲存這禮拜的起始及終止日期，如果只是禮拜天到禮拜六來搜尋，最後一天會搜尋不到，因為搜尋時用的時間點為0點，因此需要加上一天
        SleepRecord[] sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(userId, strStart, strEnd, "", QueryLeft);
        // The whole-week result is only checked for null; the bars come from the per-day queries
        // in the loop below.
        Log.e("sleepChart", "start = " + strStart);
        Log.e("sleepChart", "end = " + strEnd);
        // 查詢結果不為 null 才繼續執行
        if (sleepRecord != null) {
            // 儲存每天的深睡、淺睡、清醒時數
            float[] deep = new float[7];
            // The float arrays hold hours for the bars, while the int arrays keep whole minutes
            // for calAvgSleepTimes.
            float[] light = new float[7];
            float[] awake = new float[7];

            int[] deepMinutes = new int[7];
            int[] lightMinutes = new int[7];
            int[] awakeMinutes = new int[7];

            // 由本週最後一天回到本週起始日
            resultCalendar.add(Calendar.WEEK_OF_YEAR, -1);
            resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
            // The header shows the week's first day, a tilde, then its last day.
            String date = dateFormat.format(resultCalendar.getTime()) + "~" + strEndDate;
            dateTv.setText(date);

            // 儲存每天日期
            String checkDate;
            // 儲存每天日期的隔天日期，為SQL必須加上時標需求
            String strCheck = "";

            // 一個禮拜計算每天的深睡、淺睡、清醒睡眠時間
            for (int i = 0; i < 7; i++) {
                // 設定SQL查詢起始時標(日期加18點)
                checkDate = dateFormat.format(resultCalendar.getTime());

                // strCheck becomes the following day; if parsing fails it keeps the previous
                // iteration's value.
                try {
                    Date date1 = dateFormat.parse(checkDate);

                    if (date1 != null) {
                        datecheckCalendar.setTime(date1);
                        datecheckCalendar.add(Calendar.DAY_OF_YEAR, 1);
                        strCheck = dateFormat.format(datecheckCalendar.getTime());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.d("7天", "strCheck=" + strCheck);
                Log.d(TAG, "checkDate=" + checkDate);

                // The label is MM/dd, taken from the day's date string.
                xAxisName.append("[\"").append(checkDate.split("/")[1]).append("/").append(checkDate.split("/")[2]).append("\"]").append(",");

                // 每天的深睡、淺睡睡眠時間
                deep[i] = 0;
                light[i] = 0;
                awake[i] = 0;

                // The query bounds are that day's date with " 18" appended and the next day's date
                // with " 12" appended.
                SleepRecord[] sleepRecords = dbHelper.getSleepDataInTimeIntervalByUserId(
                        userId,
                        checkDate + " 18",
                        strCheck + " 12",
                        "",
                        QueryLeft);

                String preSleepEndTime = "";
                for (SleepRecord sr : sleepRecords) {
                    // A record whose end time equals that of the record just before it is skipped,
                    // so only consecutive duplicates are dropped; minutes become hours, for
                    // example 90 becomes 1.5.
                    if (preSleepEndTime.equals("") || !preSleepEndTime.equals(sr.getSleepEndTime())) {
                        Log.d(TAG, "preSleepEndTime = " + preSleepEndTime + "sr.getSleepEndTime() = " + sr.getSleepEndTime());
                        deep[i] += (sr.getDeepMinutes() / (float) 60);
                        light[i] += (sr.getLightMinutes() / (float) 60);
                        awake[i] += (sr.getAwakeMinutes() / (float) 60);

                        deepMinutes[i] += sr.getDeepMinutes();
                        lightMinutes[i] += sr.getLightMinutes();
                        awakeMinutes[i] += sr.getAwakeMinutes();
                    }
                    preSleepEndTime = sr.getSleepEndTime();
                }

                // The test uses deep plus light, the stored value adds awake, and values of 1 or
                // more are truncated to whole hours; for example deep 2.5, light 3.0 and awake 0.5
                // test 8.25 and store 9.
                if (yMax < (deep[i] + light[i]) * 1.5) {
                    float astrixValue = (deep[i] + light[i] + awake[i]) * 1.5f;

                    if (astrixValue < 1) {
                        yMax = astrixValue;
                    } else {
                        yMax = (int) astrixValue;
                    }
                }

                //儲存深睡資料
                deepValue.append(deep[i]).append(",");
                //儲存淺睡資料
                lightValue.append(light[i]).append(",");
                //儲存清醒資料
                awakeValue.append(awake[i]).append(",");

                // 一天一天加
                resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            //刪除字串最後一個逗號
            if (xAxisName.length() > 1) {
                xAxisName.deleteCharAt(xAxisName.length() - 1);
            }
            if (deepValue.length() > 1) {
                deepValue.deleteCharAt(deepValue.length() - 1);
            }
            if (lightValue.length() > 1) {
                lightValue.deleteCharAt(lightValue.length() - 1);
            }
            if (awakeValue.length() > 1) {
                awakeValue.deleteCharAt(awakeValue.length() - 1);
            }

            // After the loop the cursor rests on the next week's first day, which onClickBtnNext
            // relies on; linesValue copies the deep list only to mark the data as present.
            linesValue = deepValue.toString();
            Log.d(TAG, "WEEK_MODE xAxisName=" + xAxisName.toString() +
                    "deepValue=" + deepValue.toString() +
                    " lightValue=" + lightValue.toString() +
                    " awakeValue=" + awakeValue.toString());

            // The seven daily minute totals feed the average legend.
            calAvgSleepTimes(7, deepMinutes, lightMinutes, awakeMinutes);
        }
    }

    /**
     * Same pattern as the week version over every day of the shown month, with date labels only on
     * some days and labels kept level.
     */
    private void getMonthLineValues(int userId) {
        angle = 0;
        String strStart = "";
        String strEnd = "";

        try {
            Date dateStart = dateFormat.parse(strStartDate);
            Date dateEnd = dateFormat.parse(strEndDate);

            if (dateStart != null && dateEnd != null) {
                datecheckCalendar.setTime(dateStart);
                datecheckCalendar.add(Calendar.DAY_OF_YEAR, 1);
                strStart = dateFormat.format(datecheckCalendar.getTime());

                datecheckCalendar.setTime(dateEnd);
                datecheckCalendar.add(Calendar.DAY_OF_YEAR, 1);
                strEnd = dateFormat.format(datecheckCalendar.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 從Sqlite撈出本月有的睡眠紀錄
        // 時間範圍，全域變數strStartDate及strEndDate儲存本月的起始及終止日期，搜尋時用的時間點為0點，因此需要加上一天
        SleepRecord[] sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(userId, strStart, strEnd, "", QueryLeft);
        Log.d("30天", "start = " + strStart);
        Log.d("30天", "end = " + strEnd);

        // 查詢結果不為 null 才繼續執行
        if (sleepRecord != null) {
            // 儲存每天的深睡、淺睡、清醒時數
            int m = resultCalendar.getActualMaximum(Calendar.DATE);
            // m is the length of the month the cursor is in, its last day after getStartEndDate,
            // so 28 to 31; every per-day array has that size.
            float[] deep = new float[m];
            float[] light = new float[m];
            float[] awake = new float[m];

            int[] deepMinutes = new int[m];
            int[] lightMinutes = new int[m];
            int[] awakeMinutes = new int[m];

            // Back to day 1 before the loop walks m days forward.
            resultCalendar.set(Calendar.DATE, 1);

            //儲存日期
            String checkDate;
            // 儲存每天日期的隔天日期，為SQL必須加上時標需求
            String strCheck = "";

            for (int i = 0; i < m; i++) {
                //設定SQL查詢起始時標(日期加18點)
                checkDate = dateFormat.format(resultCalendar.getTime());

                try {
                    Date date = dateFormat.parse(checkDate);

                    if (date != null) {
                        datecheckCalendar.setTime(date);
                        datecheckCalendar.add(Calendar.DAY_OF_YEAR, 1);
                        strCheck = dateFormat.format(datecheckCalendar.getTime());
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.d("30天", "startCheck=" + strCheck);
                Log.d("30天", "checkDate=" + checkDate);

                //X軸坐標標籤
                if ((Integer.parseInt(checkDate.split("/")[2]) % 5) != 0) {
                    if (Integer.parseInt(checkDate.split("/")[2]) == 1) {
                        xAxisName.append("[\"").append(checkDate.split("/")[2].replaceAll("^0", "")).append("\"]").append(",");
                    } else {
                        xAxisName.append("[\"\"]").append(",");
                    }
                } else {
                    xAxisName.append("[\"").append(checkDate.split("/")[2].replaceAll("^0", "")).append("\"]").append(",");
                }

                // 每天的深睡、淺睡睡眠時間
                deep[i] = 0;
                light[i] = 0;
                awake[i] = 0;

                // Same night window as in week mode: this day with " 18" and the next day with "
                // 12".
                SleepRecord[] sleepRecords = dbHelper.getSleepDataInTimeIntervalByUserId(
                        userId,
                        checkDate + " 18",
                        strCheck + " 12",
                        "",
                        QueryLeft);

                String preSleepEndTime = "";
                for (SleepRecord sr : sleepRecords) {
                    if (preSleepEndTime.equals("") || !preSleepEndTime.equals(sr.getSleepEndTime())) {
                        Log.e(TAG, "preSleepEndTime = " + preSleepEndTime + "sr.getSleepEndTime() =  " + sr.getSleepEndTime());
                        deep[i] += (sr.getDeepMinutes() / (float) 60);
                        light[i] += (sr.getLightMinutes() / (float) 60);
                        awake[i] += (sr.getAwakeMinutes() / (float) 60);

                        deepMinutes[i] += sr.getDeepMinutes();
                        lightMinutes[i] += sr.getLightMinutes();
                        awakeMinutes[i] += sr.getAwakeMinutes();
                    }
                    preSleepEndTime = sr.getSleepEndTime();
                }

                // Here both the test and the stored value use all three classes, for example 6
                // hours in total gives 9.0 and yMax 9.
                float astrixValue = (deep[i] + light[i] + awake[i]) * 1.5f;
                if (yMax < astrixValue) {
                    if (astrixValue < 1) {
                        yMax = astrixValue;
                    } else {
                        yMax = (int) astrixValue;
                    }
                }

                //儲存深睡資料
                deepValue.append(deep[i]).append(",");
                //儲存淺睡資料
                lightValue.append(light[i]).append(",");
                //儲存清醒資料
                awakeValue.append(awake[i]).append(",");

                // 一天一天加
                resultCalendar.add(Calendar.DAY_OF_YEAR, 1);// yyyy/MM/dd
            }
            //刪除字串最後一個逗號
            if (xAxisName.length() > 1) {
                xAxisName.deleteCharAt(xAxisName.length() - 1);
            }
            if (deepValue.length() > 1) {
                deepValue.deleteCharAt(deepValue.length() - 1);
            }
            if (lightValue.length() > 1) {
                lightValue.deleteCharAt(lightValue.length() - 1);
            }
            if (awakeValue.length() > 1) {
                awakeValue.deleteCharAt(awakeValue.length() - 1);
            }

            // After the loop the cursor rests on day 1 of the next month; linesValue only marks
            // the data as present.
            linesValue = deepValue.toString();
            Log.d(TAG, "MONTH_MODE xAxisName=" + xAxisName.toString() +
                    "deepValue=" + deepValue.toString() + " lightValue=" + lightValue.toString());

            calAvgSleepTimes(m, deepMinutes, lightMinutes, awakeMinutes);
        }
    }

    /** 避免睡眠Raw Data時間比開始時間還前面，此種不計算在資料內 */
    private boolean checkSleepRawDate(String sleepStartTime, String rawDataTime) {
        // Returns true when either string is empty, false when either fails to parse as yyyy/MM/dd
        // HH:mm:ss or the raw time is earlier than the start, and true otherwise, including a raw
        // time equal to the start.
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

        if (sleepStartTime.length() == 0 || rawDataTime.length() == 0) return true;

        Date rawDate;
        Date startDate;

        try {
            startDate = transFormat.parse(sleepStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        try {
            rawDate = transFormat.parse(rawDataTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (startDate != null && rawDate != null) {
            //當 DataTime 比 startTime 更早的時候回傳false;
            if (rawDate.getTime() < startDate.getTime()) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    private long dateDiffScale(String dateTime1, String dateTime2) {
        long milliseconds1, milliseconds2;
        // Both times are cut to whole minutes since the epoch, the absolute difference is taken,
        // and integer division by 5 gives the step count; for example 23:10:00 and 23:27:30 differ
        // by 17 minutes, giving 3. An empty or unparsable input gives 0.
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

        if (dateTime1.length() == 0 || dateTime2.length() == 0) return 0;

        Date d1;
        Date d2;
        try {
            d1 = transFormat.parse(dateTime1);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        try {
            d2 = transFormat.parse(dateTime2);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        if (d1 != null && d2 != null) {
            // The larger minute count goes into milliseconds2, so the argument order does not
            // matter; both variables hold minutes, not milliseconds.
            if ((d2.getTime() / 60000) > (d1.getTime() / 60000)) {
                milliseconds2 = d2.getTime() / 60000;
                milliseconds1 = d1.getTime() / 60000;
            } else {
                milliseconds2 = d1.getTime() / 60000;
                milliseconds1 = d2.getTime() / 60000;
            }
            return (milliseconds2 - milliseconds1) / 5;
        }
        return 0;
    }

    /**
     * Keeps one pending run in preSleepType and preLinesValue and appends a finished run to
     * linesValue, color and legendLabel when the class changes. Levels below 3 are class D, 3 and
     * 4 are L, 5 is A, and higher levels are ignored. scaleCount is the number of five-minute
     * steps since the previous sample, and totalScale turns it into chart units: 12 per hour, or 1
     * per step.
     */
    private void mergeSameSleepType(int sleepType, long scaleCount, int totalScale, String deepLabel, String lightLabel, String awakeLabel) {
        // A D sample starts or extends the D run by the whole gap; coming from L or A, that run is
        // first appended if its length is positive.
        if (sleepType < 3) {
            if (preSleepType.equals("")) {
                preSleepType = "D";
                preLinesValue = (float) scaleCount / totalScale;
            } else if (preSleepType.equals("D")) {
                preLinesValue += (float) scaleCount / totalScale;
            } else {
                if (preSleepType.equals("L")) {
                    if (preLinesValue > 0) {
                        linesValue = linesValue + "[" + preLinesValue + "],";
                        color = color + "'#33FFFF',";
                        legendLabel = legendLabel + "'" + lightLabel + "',";
                    }
                } else {
                    if (preLinesValue > 0) {
                        linesValue = linesValue + "[" + preLinesValue + "],";
                        color = color + "'#FFCC00',";
                        legendLabel = legendLabel + "'" + awakeLabel + "',";
                    }
                }
                preSleepType = "D";
                preLinesValue = (float) scaleCount / totalScale;
            }
        } else if (sleepType < 5) {
            if (preSleepType.equals("")) {//存放第一種資料
                // With totalScale 12 and a 20-minute gap, scaleCount 4 gives t = 3/12 = 0.25, so a
                // 0.25 bar in the deep color is added and L starts at 1/12.
                float t = (float) (scaleCount - 1) / totalScale;
                if (t > 0) {
                    linesValue = linesValue + "[" + t + "],";
                    color = color + "'#0099FF',";
                    legendLabel = legendLabel + "'" + deepLabel + "',";
                }
                preSleepType = "L";
                preLinesValue = (float) 1 / totalScale;
            } else if (preSleepType.equals("D")) {
                preLinesValue += (float) (scaleCount - 1) / totalScale;
                if (preLinesValue > 0) {
                    linesValue = linesValue + "[" + preLinesValue + "],";
                    color = color + "'#0099FF',";
                    legendLabel = legendLabel + "'" + deepLabel + "',";
                }
                preSleepType = "L";
                preLinesValue = (float) 1 / totalScale;
            } else if (preSleepType.equals("A")) {
                preLinesValue += (float) (scaleCount - 1) / totalScale;
                if (preLinesValue > 0) {
                    linesValue = linesValue + "[" + preLinesValue + "],";
                    color = color + "'#FFCC00',";
                    legendLabel = legendLabel + "'" + awakeLabel + "',";
                }
                preSleepType = "L";
                preLinesValue = (float) 1 / totalScale;
            } else {//存放第二種資料
                // L after L: a gap of zero or one step only grows L by one step; a longer gap
                // appends L, adds the rest as a bar in the deep color and restarts L, so a pending
                // 1/12 and a 20-minute gap give [0.083333336],[0.25] and a new 1/12 run.
                float t = (float) (scaleCount - 1) / totalScale;
                if (t > 0) {
                    if (preLinesValue > 0) {
                        linesValue = linesValue + "[" + preLinesValue + "],";
                        color = color + "'#33FFFF',";
                        legendLabel = legendLabel + "'" + lightLabel + "',";
                    }
                    linesValue = linesValue + "[" + t + "],";
                    color = color + "'#0099FF',";
                    legendLabel = legendLabel + "'" + deepLabel + "',";
                    preSleepType = "L";
                    preLinesValue = (float) 1 / totalScale;
                } else {
                    preSleepType = "L";
                    preLinesValue += (float) 1 / totalScale;
                }
            }
        } else if (sleepType == 5) {
            if (preSleepType.equals("")) {//存放第一種資料
                float t = (float) (scaleCount - 1) / totalScale;
                if (t > 0) {
                    linesValue = linesValue + "[" + t + "],";
                    color = color + "'#0099FF',";
                    legendLabel = legendLabel + "'" + deepLabel + "',";
                }
                preSleepType = "A";
                preLinesValue = (float) 1 / totalScale;
            } else if (preSleepType.equals("D")) {
                preLinesValue += (float) (scaleCount - 1) / totalScale;
                if (preLinesValue > 0) {
                    linesValue = linesValue + "[" + preLinesValue + "],";
                    color = color + "'#0099FF',";
                    legendLabel = legendLabel + "'" + deepLabel + "',";
                }
                preSleepType = "A";
                preLinesValue = (float) 1 / totalScale;
            } else if (preSleepType.equals("L")) {
                preLinesValue += (float) (scaleCount - 1) / totalScale;
                if (preLinesValue > 0) {
                    linesValue = linesValue + "[" + preLinesValue + "],";
                    color = color + "'#33FFFF',";
                    legendLabel = legendLabel + "'" + lightLabel + "',";
                }
                preSleepType = "A";
                preLinesValue = (float) 1 / totalScale;
            } else {//存放第二種資料
                float t = (float) (scaleCount - 1) / totalScale;
                if (t > 0) {
                    if (preLinesValue > 0) {
                        linesValue = linesValue + "[" + preLinesValue + "],";
                        color = color + "'#FFCC00',";
                        legendLabel = legendLabel + "'" + awakeLabel + "',";
                    }
                    linesValue = linesValue + "[" + t + "],";
                    color = color + "'#0099FF',";
                    legendLabel = legendLabel + "'" + deepLabel + "',";
                    preSleepType = "A";
                    preLinesValue = (float) 1 / totalScale;
                } else {
                    preSleepType = "A";
                    preLinesValue += (float) 1 / totalScale;
                }
            }
        }
    }

    /**
     * 算出平均 後 寫在 color, lables
     * @param totalScale
     * @param deepTotalTimes
     * @param lightTotalTimes
     * @param awakeTotalTimes
     */
    private void calAvgSleepTimes(int totalScale, int[] deepTotalTimes, int[] lightTotalTimes, int[] awakeTotalTimes) {
        //有睡眠紀錄的天數
        int validSleepDayNumber = 0;
        // Only days with some minutes in any class count toward the divisor; for example deep
        // minutes of 120 and 90 on two days and none on the rest average 105, shown as 1 hour 45
        // minutes. With no such day each division is a float 0/0, giving NaN, which Math.round
        // turns into 0, so the legend reads 0 hours 0 minutes.
        float deepAvgSleepTimes = 0;
        float lightAvgSleepTimes = 0;
        float awakeAvgSleepTimes = 0;

        for (int i = 0; i < totalScale; i++) {
            if (deepTotalTimes[i] != 0 || lightTotalTimes[i] != 0 || awakeTotalTimes[i] != 0) {
                validSleepDayNumber += 1;
                deepAvgSleepTimes += deepTotalTimes[i];
                lightAvgSleepTimes += lightTotalTimes[i];
                awakeAvgSleepTimes += awakeTotalTimes[i];
            }
        }

        deepAvgSleepTimes = deepAvgSleepTimes / validSleepDayNumber;
        int avgDeepMinutes = Math.round(deepAvgSleepTimes);
        lightAvgSleepTimes = lightAvgSleepTimes / validSleepDayNumber;
        int avgLightMinutes = Math.round(lightAvgSleepTimes);
        awakeAvgSleepTimes = awakeAvgSleepTimes / validSleepDayNumber;
        int avgAwakeMinutes = Math.round(awakeAvgSleepTimes);

        // Week and month charts use three fixed colors and three legend entries, in deep, light,
        // awake order, matching the three value lists passed to the page.
        color = "'#0099FF','#33FFFF','#FFCC00'";
        legendLabel = "'" + getResources().getString(R.string.avg_deep_sleep) + ": " + (avgDeepMinutes/ 60) +getResources().getString(R.string.hour) + " " +
                avgDeepMinutes % 60 + getResources().getString(R.string.minute) + "','" +
                getResources().getString(R.string.avg_light_sleep) + ": " + (avgLightMinutes/ 60) +getResources().getString(R.string.hour) + " " +
                avgLightMinutes % 60 + getResources().getString(R.string.minute) + "','" +
                getResources().getString(R.string.avg_awake_sleep) + ": " + (avgAwakeMinutes/ 60) +getResources().getString(R.string.hour) + " " +
                avgAwakeMinutes % 60 + getResources().getString(R.string.minute) + "'";
    }

    /**
     * Configures the WebView on every draw and loads the chart page from assets; the data is not
     * in the URL but is pushed in by MyWebViewClient. addJavascriptInterface exposes this activity
     * to page script under the name Android.
     */
    private void drawChart() {
        myWebView.addJavascriptInterface(this, "Android");
        myWebView.getSettings().setJavaScriptEnabled(true);
        mProgressBar.setVisibility(View.VISIBLE);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.getSettings().setNeedInitialFocus(false);
        MyWebViewClient myWebViewClient = new MyWebViewClient();
        myWebView.setWebViewClient(myWebViewClient);

        myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        myWebView.loadUrl("file:///android_asset/sleepBarChart.html");
    }

    /**
     * Pushes the current chart strings into the page when loading starts and when it finishes, and
     * shows a toast reading error on a load error.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The data is pushed at both page start and page finish; both calls build from the
            // same fields.
            refreshLine();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            refreshLine();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Posted to the main handler, so it reads the fields when the runnable runs, not when the
         * page event fired.
         */
        private void refreshLine() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (actionMode == ActionMode.DAY_MODE) {
                        xLabel = getResources().getString(R.string.hour_label);
                        // Day mode calls gotData with the angle, colors, x labels, bar lengths,
                        // legend and axis title, then drawBar, all in a single javascript: URL.
                        myWebView.loadUrl(String.format(Locale.US, "javascript:gotData(%d, [%s], [%s], [%s], [%s], '%s');drawBar();", angle, color, xAxisName.toString(), linesValue, legendLabel, xLabel));
                    } else {
                        xLabel = getResources().getString(R.string.date);
                        String xLabel2 = getResources().getString(R.string.hour);
                        // Week and month call gotData2 with the angle, the date and hour axis
                        // titles, colors, labels, the three per-day lists, the legend and yMax;
                        // Locale.US keeps a dot in %f, for example 9 becomes 9.000000.
                        myWebView.loadUrl(String.format(Locale.US, "javascript:gotData2(%d, '%s', '%s', [%s], [%s], [%s], [%s], [%s], [%s], %f);drawBar2();", angle, xLabel, xLabel2, color, xAxisName.toString(), deepValue.toString(), lightValue.toString(), awakeValue.toString(), legendLabel, yMax));
                    }
                    // The spinner is hidden after each push, whichever mode was drawn.
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
