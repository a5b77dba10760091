/*
 * Shows the signed-in user's heart-rate history as a line chart for one day, one week or one
 * month, and keeps the phone's records in step with a server. At creation it starts an upload
 * service if some local records are not yet uploaded, and otherwise a count service. Broadcast
 * receivers then chain upload, count, a confirm dialog, download and a chart refresh, and they
 * force a fresh login on certain result codes. To draw, loadChart computes the date range and
 * reads the matching records into JavaScript-ready strings held in fields. It then loads a bundled
 * HTML page, and the page's load-finished callback passes those strings to its script.
 * resultCalendar is shared state: each load moves it, and the arrow buttons rely on where it is
 * left.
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
import com.zendarel.service.DownLoadHeartRateRecordService;
import com.zendarel.service.HeartRateRecordCountService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.bean.LsDeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.CalneZa.NewCalneZaGSH420;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class Smart_band_heart_rate_chart extends MainActivity {
    private static final String TAG = Smart_band_heart_rate_chart.class.getSimpleName();

    /**
     * Selected period. loadChart and the arrow handlers read it, and only the three mode buttons
     * change it.
     */
    private ActionMode currentMode = ActionMode.DAY_MODE;
    private ProgressBar mProgressBar;
    private TextView dateTv;
    private WebView myWebView;
    private Button btnDay, btnWeek, btnMonth, rightBtn, leftBtn;

    // 圖表參數
    private int maxValue =180, minValue = 60, angle = 0;
    /**
     * Comma-separated x-axis labels, each already wrapped in single quotes so it can go straight
     * into a JavaScript array literal. Every getLinesVales call clears and rebuilds it.
     */
    private final StringBuilder xAxisName = new StringBuilder();
    /**
     * Strings handed to the page script. linesValue holds one number or null per slot, color is a
     * quoted literal for an array, and refreshLine places title, xLabel and yLabel inside single
     * quotes.
     */
    private String title, xLabel, yLabel, linesValue, color;
    /**
     * Cursor date for the shown period. getStartEndDate and getLinesVales advance it while
     * building a chart, so after a week or month load it rests on the first day of the next
     * period. The arrow handlers are written around that position.
     */
    private Calendar resultCalendar;
    private String strStartDate,strEndDate;
    /**
     * A record matches a day only when its getHeartRateDate string equals this format's output.
     * The strings are also split on '/' into year, month and day for labels.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    /**
     * Created while the activity is constructed, so it is bound to the main thread, and
     * refreshLine's posts run there.
     */
    private final Handler handler = new Handler();

    /**
     * Built once in initProgressDialog and shown while a download runs. The download receiver or
     * onStop closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * appInBackground is true between onStop and onResume. needShowingDownloadDialog marks a
     * download prompt that has to wait for onResume. isShowingDownloadDialog blocks a new count
     * request until a download succeeds.
     */
    private boolean appInBackground = false, needShowingDownloadDialog = false, isShowingDownloadDialog = false;
    /**
     * Last count and rounded estimate from the count service, kept so that a deferred prompt can
     * still show them in onResume.
     */
    private int downloadCount=0;
    private double downloadCast=0.000;
    /**
     * Broadcast action built from the app name prefix. onDownLoadJsonHeartRateRecordService
     * listens for it to learn how a download ended.
     */
    public static final String DownLoadJsonHeartRateRecordService = SoHappyParameter.appName + "_DOWN_LOAD_JSON_HEART_RATE_RECORD_SERVICE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title has to be requested before setContentView. The returned flag decides
        // whether initialTitleBar installs the title layout.
        boolean haveTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.smart_band_heart_rate_chart);

        try {
            initialTitleBar(haveTitle);

            btnDay = findViewById(R.id.btnDayMode);
            btnWeek = findViewById(R.id.btnWeekMode);
            btnMonth = findViewById(R.id.btnMonthMode);
            mProgressBar = findViewById(R.id.progressBar);
            dateTv = findViewById(R.id.textView_date);
            myWebView = findViewById(R.id.wvCalneZaChart);

            leftBtn = findViewById(R.id.button_left);
            // Swaps the back-arrow artwork on press and release. Returning false leaves the event
            // unconsumed, so the button's own click handling still runs.
            leftBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){       //按下
                        leftBtn.setBackgroundResource(R.drawable.btn_previous_0);
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP){         //彈起
                        leftBtn.setBackgroundResource(R.drawable.btn_previous);
                    }
                    return false;
                }
            });

            rightBtn = findViewById(R.id.button_right);
            // Same pressed-state artwork swap for the forward arrow, also returning false.
            rightBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){       //按下
                        rightBtn.setBackgroundResource(R.drawable.btn_next_0);
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP){         //彈起
                        rightBtn.setBackgroundResource(R.drawable.btn_next);
                    }
                    return false;
                }
            });

            // Receivers are registered before any service is started, so a quick reply broadcast
            // is not missed. The progress dialog has to exist before a download can show it.
            initProgressDialog();
            registerReceivers();

            // check network and has Upload Heart Rate Record
            if (commonfun.haveInternet(this, false) && !HeartRateRecordUploadService.isUploading) {
                // 有未上傳資料時，先上傳JSON檔，再確認是否下載資料
                if (dbHelper.getNotUploadHeartRateRecordByUserId(userinfo.getUserId()).length != 0) {
                    // When the upload receiver gets result 0 or 5, it moves on to the count check,
                    // so the server is asked for missing records only after pending local ones are
                    // sent.
                    uploadJsonHeartRateRecordService();
                } else {
                    // With nothing pending locally, go straight to asking how many server records
                    // are missing.
                    checkNotDownLoadHeartRateData();
                }
            }

            // Starts from the current moment, which suits day mode, the initial currentMode.
            resultCalendar = Calendar.getInstance();
            loadChart();
        } catch (Exception e) {
            // A failure anywhere in setup is sent through sendErrLog, and the screen stays open
            // with whatever was built.
            commonfun.sendErrLog(e, this, "Smart_band_heart_rate_chart onCreate Exception");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a count arrived while the screen was hidden, the prompt it set aside is shown now.
        appInBackground = false;
        if (needShowingDownloadDialog) {
            showDownLoadDialog(downloadCount, downloadCast);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, count results set needShowingDownloadDialog instead of opening a dialog.
        appInBackground = true;
        // The progress dialog is closed on stop. A download still running reports later through
        // its receiver.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers registered in onCreate are released here.
        unregisterReceivers();
    }

    @Override
    public void onBackPressed(){
        WristbandDatabaseHelper dbHelper = new WristbandDatabaseHelper(this);
        LsDeviceInfo device = dbHelper.getUserWristbandInfo();       //有無記錄綁定過手環
        Intent intent = new Intent();
        // The firmware match ignores case. A bound device whose firmware contains GSH420R returns
        // to NewCalneZaGSH420; anything else, including no bound device, goes to
        // NewCalneZaRecord.
        if (device != null && device.getFirmwareVersion().toUpperCase().contains("GSH420R")) {
            intent.setClass(Smart_band_heart_rate_chart.this, NewCalneZaGSH420.class);
        } else {
            intent.setClass(Smart_band_heart_rate_chart.this, NewCalneZaRecord.class);
        }
        startActivity(intent);
        // finish removes this screen, so backing out of the next screen does not return here.
        finish();
    }

    private void initialTitleBar(boolean haveTitle) {
        // setFeatureInt applies only when the custom title was granted. The view lookups below are
        // null-checked, so a missing title view just leaves that step out.
        if (haveTitle)getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        TextView title = findViewById(R.id.textView1);
        if (title != null) {
            title.setText(R.string.heart_rate);
        }

        Button btnTitle = findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setVisibility(View.INVISIBLE);
        }
        ImageView imgView = findViewById(R.id.imgView_title);
        if (imgView != null) {
            imgView.setVisibility(View.INVISIBLE);
        }
    }

    private void registerReceivers() {
        // Each filter matches one service action plus the default category. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        IntentFilter f = new IntentFilter(HeartRateRecordUploadService.ServerName);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onUploadJsonHeartRateRecordService, f, ContextCompat.RECEIVER_NOT_EXPORTED);

        f = new IntentFilter(HeartRateRecordCountService.ServerName);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onHeartRateRecordCountService, f, ContextCompat.RECEIVER_NOT_EXPORTED);

        f = new IntentFilter(DownLoadJsonHeartRateRecordService);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onDownLoadJsonHeartRateRecordService, f, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterReceivers() {
        // Each unregister is wrapped on its own so one failure does not skip the rest. For
        // example, a receiver is never registered if onCreate threw before registerReceivers.
        try {
            unregisterReceiver(onUploadJsonHeartRateRecordService);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onHeartRateRecordCountService);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            unregisterReceiver(onDownLoadJsonHeartRateRecordService);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // 上傳當前使用者的heart_rate_record資料到Server
    private void uploadJsonHeartRateRecordService() {
        // The reply arrives in onUploadJsonHeartRateRecordService.
        Intent intent = new Intent();
        intent.setClass(Smart_band_heart_rate_chart.this, HeartRateRecordUploadService.class);
        startService(intent);
    }

    // 查詢當前使用者Server未下載的heart_rate_record資料數
    private void checkNotDownLoadHeartRateData() {
        // Blocks a second count request while a round is pending. The flag is cleared only after a
        // successful download, so cancelling the prompt leaves later checks on this screen
        // skipped.
        if (isShowingDownloadDialog) return;
        isShowingDownloadDialog = true;

        Intent intent = new Intent();
        intent.setClass(Smart_band_heart_rate_chart.this, HeartRateRecordCountService.class);
        // The reply arrives in onHeartRateRecordCountService, which decides whether to prompt.
        startService(intent);
    }

    // 下載當前使用者的heart_rate_record資料到手機
    public void downLoadHeartRateRecordService(){
        // The dialog stays up until the download receiver fires or the activity stops.
        showProgressDialog();
        Intent i = new Intent();
        i.setClass(this, DownLoadHeartRateRecordService.class);
        startService(i);
    }


    // 左右箭頭
    public void onClickBtnLast(View view) {
        // Steps back one period from where the last load left resultCalendar. Loading does not
        // move the cursor in day mode, so it goes back one day. A week load leaves the cursor on
        // the next week's first day, so going back two weeks lands on the previous week's first
        // day. A month load leaves it on the 1st of the next month. One day back, then day 1, then
        // one month back gives the 1st of the previous month.
        switch (currentMode) {
            case DAY_MODE:
                resultCalendar.add(Calendar.DATE, -1);
                break;
            case WEEK_MODE:
                resultCalendar.add(Calendar.WEEK_OF_YEAR, -2);
                break;
            case MONTH_MODE:
                resultCalendar.add(Calendar.DATE, -1);
                resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
                resultCalendar.add(Calendar.MONTH, -1);
                break;
        }
        loadChart();
    }

    public void onClickBtnNext(View view) {
        // Only day mode moves the cursor here. In week and month mode the previous load already
        // left it on the first day of the next period, so reloading alone shows the following week
        // or month.
        switch (currentMode) {
            case DAY_MODE:
                resultCalendar.add(Calendar.DATE, 1);
                break;
        }
        loadChart();
    }

    // 日期切換按鈕
    public void onClickBtnDayMode(View view) {
        // Highlights the pressed button, clears the other two, then jumps to the newest period for
        // this mode.
        currentMode = ActionMode.DAY_MODE;
        view.setBackgroundResource(R.drawable.tabswitcher_short);
        btnWeek.setBackground(null);
        btnMonth.setBackground(null);
        ((Button) view).setTextColor(ContextCompat.getColor(this,R.color.switch_btn_select_textcolor));
        btnWeek.setTextColor(ContextCompat.getColor(this,R.color.switch_btn_unselect_textcolor));
        btnMonth.setTextColor(ContextCompat.getColor(this,R.color.switch_btn_unselect_textcolor));

        setNewestChartByMode(currentMode);
    }

    public void onClickBtnWeekMode(View view) {
        // Same highlight swap as day mode. The week then restarts at the current week's first day.
        currentMode = ActionMode.WEEK_MODE;
        view.setBackgroundResource(R.drawable.tabswitcher_short);
        btnDay.setBackground(null);
        btnMonth.setBackground(null);
        ((Button) view).setTextColor(ContextCompat.getColor(this,R.color.switch_btn_select_textcolor));
        btnDay.setTextColor(ContextCompat.getColor(this,R.color.switch_btn_unselect_textcolor));
        btnMonth.setTextColor(ContextCompat.getColor(this,R.color.switch_btn_unselect_textcolor));

        setNewestChartByMode(currentMode);
    }

    public void onClickBtnMonthMode(View view) {
        // Same highlight swap. The month then restarts at day 1 of the current month.
        currentMode = ActionMode.MONTH_MODE;
        view.setBackgroundResource(R.drawable.tabswitcher_short);
        btnDay.setBackground(null);
        btnWeek.setBackground(null);
        ((Button) view).setTextColor(ContextCompat.getColor(this,R.color.switch_btn_select_textcolor));
        btnDay.setTextColor(ContextCompat.getColor(this,R.color.switch_btn_unselect_textcolor));
        btnWeek.setTextColor(ContextCompat.getColor(this,R.color.switch_btn_unselect_textcolor));

        setNewestChartByMode(currentMode);
    }

    // 下載資料提示視窗
    private void showDownLoadDialog(int downloadCount, double downloadCast) {
        // Cleared first so that onResume does not open the same prompt again.
        needShowingDownloadDialog = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_heart_rate_chart.this);
        LayoutInflater inflater = LayoutInflater.from(Smart_band_heart_rate_chart.this);
        View view = inflater.inflate(R.layout.center_titled_on_dialog, null);
        // The estimate is shown as at least 1, so a 0 after rounding reads as 1 second.
        if (downloadCast < 1) downloadCast = 1;

        String str = getResources().getString(R.string.confirm_download_total) + downloadCount + getResources().getString(R.string.how_many_data_spend) + downloadCast + getResources().getString(R.string.second)+"?";
        ((TextView) view.findViewById(R.id.tvTitle)).setText(str);
        ((TextView) view.findViewById(R.id.tvLine2)).setText("");
        // The button label caps the count at 30: a count of 45 reads as 30, and a count of 12
        // reads as 12.
        if (downloadCount > 30) {
            str = getResources().getString(R.string.download_confirm) + "30" + getResources().getString(R.string.download_count);
        } else {
            str = getResources().getString(R.string.download_confirm) + downloadCount + getResources().getString(R.string.download_count);
        }

        builder.setView(view);
        builder.setPositiveButton(str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The network is checked again at tap time, because the prompt may have waited in
                // the background.
                if (commonfun.haveInternet(Smart_band_heart_rate_chart.this, false))
                    downLoadHeartRateRecordService();
                else
                    getAlertMessageDialog(getResources().getString(R.string.network_not_stable_try_again_later)).show();
            }
        });

        // Cancel only closes the prompt. isShowingDownloadDialog stays true, so no new count check
        // starts from this screen.
        builder.setNegativeButton(R.string.strCancel, null);
        AlertDialog dialog = builder.create();
        // Only the two buttons can close the prompt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the dialog without showing it; the caller calls show.
     */
    private AlertDialog getAlertMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_heart_rate_chart.this);
        LayoutInflater inflater = LayoutInflater.from(Smart_band_heart_rate_chart.this);
        View view = inflater.inflate(R.layout.center_text_dialog, null);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);

        builder.setView(view);
        builder.setPositiveButton(R.string.submit, null);
        return builder.create();
    }


    private void initProgressDialog() {
        progressDialog = new ProgressDialog(Smart_band_heart_rate_chart.this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.processing));
        progressDialog.setCancelable(false);
        // Not cancellable by the user, so it closes only through dismissProgressDialog.
        progressDialog.setIndeterminate(true);
    }

    private void showProgressDialog() {
        // The null and isShowing checks make a second call while it is visible do nothing.
        if (progressDialog != null && !progressDialog.isShowing())progressDialog.show();
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()){
                // The catch keeps any failure while closing from escaping onStop or the download
                // receiver.
                progressDialog.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "dismissProgressDialog error");
        }
    }


    // 圖表相關
    private void setNewestChartByMode(ActionMode mode) {
        // Resets resultCalendar to the period that contains today, then loads.
        switch (mode) {
            case DAY_MODE:
                resultCalendar = Calendar.getInstance();
                loadChart();
                break;
            case WEEK_MODE:
                //歸零,切換成本周第一天
                resultCalendar = Calendar.getInstance();
                // Time fields are zeroed so the week starts at midnight. Setting DAY_OF_WEEK to
                // getFirstDayOfWeek then moves back to the locale's first weekday within the
                // current week.
                resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
                resultCalendar.clear(Calendar.MINUTE);
                resultCalendar.clear(Calendar.SECOND);
                resultCalendar.clear(Calendar.MILLISECOND);
                resultCalendar.set(Calendar.DAY_OF_WEEK,resultCalendar.getFirstDayOfWeek());

                loadChart();
                break;
            case MONTH_MODE:
                resultCalendar = Calendar.getInstance();
                // Day 1 of the current month. The time of day is kept, which the yyyy/MM/dd
                // strings ignore.
                resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
                loadChart();
                break;
        }
    }

    private void loadChart() {
        // Order matters. getStartEndDate sets strStartDate and strEndDate and moves the cursor,
        // and getLinesVales relies on both before the fields are handed to the page.
        getStartEndDate(currentMode);
        getLinesVales(currentMode);
        if (linesValue.length() != 0) {
            // drawChart only starts loading the page. The data fields are read later, in
            // onPageFinished.
            drawChart();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Clears the view when there is nothing to plot.
            myWebView.loadUrl("about:blank");
        }
    }

    private void getStartEndDate(ActionMode mode) {
        switch (mode) {
            case DAY_MODE: //起始日期=結束日期
                strStartDate = dateFormat.format(resultCalendar.getTime());
                strEndDate = dateFormat.format(resultCalendar.getTime());
                dateTv.setText(strStartDate);
                break;
            case WEEK_MODE: //起始日期(本周)~結束日期
                strStartDate = dateFormat.format(resultCalendar.getTime());
                // Adding a week and then removing a day gives the period's last day, so a week
                // starting on day 1 ends on day 7. The cursor stays on that last day for
                // getLinesVales.
                resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                resultCalendar.add(Calendar.DATE, -1);
                strEndDate = dateFormat.format(resultCalendar.getTime());
                break;
            case MONTH_MODE: //起始日期(本月)~結束日期
                strStartDate = dateFormat.format(resultCalendar.getTime());
                // Same idea for a month: from the 1st, one month on and one day back gives the
                // last day. A 30-day month ends on day 30, and February follows its real length.
                resultCalendar.add(Calendar.MONTH, 1);
                resultCalendar.add(Calendar.DATE, -1);
                strEndDate = dateFormat.format(resultCalendar.getTime());
                // The label is year-month taken from the start date, plus the localized month
                // suffix. Week mode sets its label in getLinesVales instead.
                String monthNumber= strStartDate.split("/")[0] + "-" + strStartDate.split("/")[1];
                monthNumber = monthNumber + getResources().getString(R.string.month);
                dateTv.setText(monthNumber);
                break;
        }
        Log.d(TAG, "strStartDate=" + strStartDate + " strEndDate=" + strEndDate);
    }

    protected void getLinesVales(ActionMode mode) {
        // Every call starts from defaults: empty title, axis 60 to 180, the fixed line color and
        // no labels. A period without readings therefore still draws a plain frame.
        title = "";
        int average = 0, max = 0, min = 0;
        maxValue = 180; minValue = 60;
        xAxisName.setLength(0);
        color = "'#4291F1'";
        StringBuilder valuesSB = new StringBuilder();
        linesValue = "";
        int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
        // Records for the user between the two date strings. Day mode reads only the first one,
        // while week and month mode match records to each day by date string.
        HeartRateRecord heartRateRecord[] = dbHelper.getHeartRateDataInTimeIntervalByUserId(userId,strStartDate,strEndDate);

        switch (mode) {
            case DAY_MODE:
                angle = 0;
                xLabel = getResources().getString(R.string.hour_label);
                yLabel = getResources().getString(R.string.heart_rate);
                int total = 0, count = 0;
                // 288 slots per day. Every 36th slot gets the label i/12, giving 0, 3, 6 and so on
                // up to 21. The other slots get a blank label, so the label and value lists stay
                // the same length.
                for (int i = 0; i < 48 * 6; i++) {
                    if (i % 36 == 0) {
                        xAxisName.append("'").append(i / 12).append("'").append(",");
                    } else {
                        xAxisName.append("' '").append(",");
                    }

                    // Slot i takes the i-th comma-separated value of the first record. An empty, 0
                    // or -1 value, a slot past the array's end, or no record at all becomes null,
                    // which leaves a gap instead of a zero point.
                    if (heartRateRecord.length > 0) {
                        if (!heartRateRecord[0].getHeartRateValueArray().equals("")) {
                            String[] values = heartRateRecord[0].getHeartRateValueArray().split(",");
                            if (values.length > i) {
                                if (values[i].equals("") || Integer.parseInt(values[i]) == 0 || Integer.parseInt(values[i]) == -1) valuesSB.append("null,");
                                else {
                                    // count, total, max and min cover plotted values only. The
                                    // first plotted value seeds both max and min.
                                    valuesSB.append(values[i]).append(",");
                                    count += 1;
                                    total += Integer.parseInt(values[i]);
                                    if (count == 1) {
                                        max = Integer.parseInt(values[i]);
                                        min = Integer.parseInt(values[i]);
                                    } else {
                                        if (Integer.parseInt(values[i]) > max)
                                            max = Integer.parseInt(values[i]);
                                        if (Integer.parseInt(values[i]) < min)
                                            min = Integer.parseInt(values[i]);
                                    }
                                }
                            } else {
                                valuesSB.append("null,");
                            }
                        } else {
                            valuesSB.append("null,");
                        }
                    } else {
                        valuesSB.append("null,");
                    }
                }

                // Drops the trailing comma left by the loop.
                if (xAxisName.length() > 1) xAxisName.deleteCharAt(xAxisName.length() - 1);
                if (valuesSB.length() > 1) linesValue = valuesSB.substring(0, valuesSB.length() - 1);
                // The title and rescaled bounds are set only when at least one real value was
                // found; otherwise the 60 to 180 defaults stay.
                if (heartRateRecord.length > 0 && total > 0) {
                    // The average is rounded from a float: a total of 250 over a count of 3 is
                    // 83.33, shown as 83.
                    average = Math.round((float) total / count);
                    title = getResources().getString(R.string.heart_rate_average) + "=" + Math.round(average) + ", ";
                    title = title + getResources().getString(R.string.heart_rate_maxmum) + "=" + max + ", ";
                    title = title + getResources().getString(R.string.heart_rate_minimum) + "=" + min;

                    //預留上下限各百分之十
                    minValue = (int) (min * 0.9);
                    // The lower bound is 90 percent of min, truncated. The upper bound is 110
                    // percent of max, trimmed down so its span from minValue is a multiple of 5.
                    // For min 70 and max 120: minValue is 63, 120 times 1.1 truncates to 132, and
                    // (132 - 63) / 5 * 5 = 65, so maxValue is 128.
                    maxValue = minValue + ((int) (max * 1.1) - minValue) / 5 * 5;
                }
                Log.d(TAG, "DAY_MODE linesValue=" + linesValue + "\nxAxisName=" + xAxisName.toString());
                break;
            case WEEK_MODE:
                // Week labels are dates, and -60 is passed to the page as the angle argument.
                angle = -60;
                xLabel = getResources().getString(R.string.date);
                yLabel = getResources().getString(R.string.heart_rate);
                total = 0; count = 0;

                // getStartEndDate left the cursor on the week's last day. One week back and one
                // day forward returns to its first day, which also starts the range label.
                resultCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                resultCalendar.add(Calendar.DATE, 1);
                String dateRange = dateFormat.format(resultCalendar.getTime()) + "~" + strEndDate;
                dateTv.setText(dateRange);

                // Seven days from the week's first day; each day gets an MM/dd label and one
                // value.
                for (int i = 0; i < 7; i++) { //處理一周的資料
                    String checkDate = dateFormat.format(resultCalendar.getTime());
                    Log.d(TAG, "checkDate=" + checkDate);
                    xAxisName.append("'").append(checkDate.split("/")[1]).append("/").append(checkDate.split("/")[2]).append("'").append(",");

                    boolean haveData = false;
                    // The first record whose date string equals the day and whose array is not
                    // empty decides that day. Any later match for the same day is ignored.
                    for (HeartRateRecord record: heartRateRecord) {
                        if (record.getHeartRateDate().equals(checkDate) && !record.getHeartRateValueArray().equals("")) { //有資料
                            int averageStep = 0,countNum = 0;
                            String[] values = record.getHeartRateValueArray().split(",");
                            Log.d(TAG, "value.length=" + values.length);
                            for (String value : values) {
                                // The daily value is the rounded mean of that record's readings,
                                // skipping empty, 0 and -1. For example, readings 70,0,80,-1 give
                                // 150 / 2 = 75.
                                if (!value.equals("") && Integer.parseInt(value) != 0 && Integer.parseInt(value) != -1) {
                                    countNum++;
                                    averageStep = averageStep + Integer.parseInt(value);
                                }
                            }

                            // A matched record with no usable reading plots null but still counts
                            // as found, so no second null is added for that day.
                            if (averageStep > 0) { //有資料數不為0,平均不為0
                                count = count + 1;
                                valuesSB.append(Math.round((float) averageStep / countNum)).append(",");
                                total = total + Math.round((float) averageStep / countNum);
                                if (count == 1) {
                                    max = Math.round((float) averageStep / countNum);
                                    min = Math.round((float) averageStep / countNum);
                                } else {
                                    if (Math.round((float) averageStep / countNum) > max)
                                        max = Math.round((float) averageStep / countNum);
                                    if (Math.round((float) averageStep / countNum) < min)
                                        min = Math.round((float) averageStep / countNum);
                                }
                            } else { //沒有資料數仍為0,平均為0
                                valuesSB.append("null").append(",");
                            }
                            haveData = true;
                            break;
                        }
                    }

                    if (!haveData) valuesSB.append("null").append(",");
                    // After the seventh step the cursor rests on the next week's first day, which
                    // onClickBtnLast and onClickBtnNext depend on.
                    resultCalendar.add(Calendar.DATE, 1);
                }

                if (xAxisName.length() > 1) xAxisName.deleteCharAt(xAxisName.length() - 1);
                if (valuesSB.length() > 1) linesValue = valuesSB.substring(0, valuesSB.length() - 1);
                // Here max and min are the highest and lowest daily means, not single readings,
                // and the bounds are derived from them.
                if (heartRateRecord.length > 0) {
                    average = Math.round((float) total / count);
                    title = getResources().getString(R.string.heart_rate_average) + "=" + Math.round(average) + ", ";
                    title = title + getResources().getString(R.string.heart_rate_maxmum) + "=" + max + ", ";
                    title = title + getResources().getString(R.string.heart_rate_minimum) + "=" + min;

                    //預留上下限各百分之十
                    minValue = (int) (min * 0.9);
                    maxValue = minValue + ((int) (max * 1.1) - minValue) / 5 * 5;
                }
                Log.d(TAG, "WEEK_MODE xAxisName=" + xAxisName.toString() + "\nlinesValue=" + linesValue);
                break;
            case MONTH_MODE:
                angle = 0;
                xLabel = getResources().getString(R.string.date);
                yLabel = getResources().getString(R.string.heart_rate);
                total = 0; count = 0;
                // The day count is read before moving to day 1. The cursor is still on the month's
                // last day, so this is that month's length.
                int dayMax = resultCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                resultCalendar.set(Calendar.DAY_OF_MONTH, 1);

                for (int i = 0; i < dayMax; i++) { //處理一個月的資料
                    String checkDate = dateFormat.format(resultCalendar.getTime());
                    Log.d(TAG, "checkDate=" + checkDate);

                    // Only day 1 and days divisible by 5 are labelled, with the leading zero
                    // stripped: 05 shows as 5 and 10 as 10. All other days stay blank.
                    if (Integer.parseInt(checkDate.split("/")[2]) % 5 == 0) {
                        xAxisName.append("'").append(checkDate.split("/")[2].replaceAll("^0", "")).append("'").append(",");
                    } else if (Integer.parseInt(checkDate.split("/")[2]) == 1) {
                        xAxisName.append("'").append(checkDate.split("/")[2].replaceAll("^0", "")).append("'").append(",");
                    } else {
                        xAxisName.append("' '").append(",");
                    }

                    boolean haveData = false;
                    // Same per-day matching and averaging as in week mode.
                    for (HeartRateRecord record: heartRateRecord) {
                        if (record.getHeartRateDate().equals(checkDate) && !record.getHeartRateValueArray().equals("")) { //有資料
                            int averageStep = 0, countNum = 0;
                            String[] values = record.getHeartRateValueArray().split(",");
                            for (String value : values) {
                                if (!value.equals("") && Integer.parseInt(value) != 0 && Integer.parseInt(value) != -1) {
                                    countNum++;
                                    averageStep = averageStep + Integer.parseInt(value);
                                }
                            }

                            if (averageStep > 0) { //有資料數不為0,平均不為0
                                count = count + 1;
                                valuesSB.append(Math.round((float) averageStep / countNum)).append(",");
                                total = total + Math.round((float) averageStep / countNum);
                                if (count == 1) {
                                    max = Math.round((float) averageStep / countNum);
                                    min = Math.round((float) averageStep / countNum);
                                } else {
                                    if (Math.round((float) averageStep / countNum) > max)
                                        max = Math.round((float) averageStep / countNum);
                                    if (Math.round((float) averageStep / countNum) < min)
                                        min = Math.round((float) averageStep / countNum);
                                }
                            } else { //沒有資料數仍為0,平均為0
                                valuesSB.append("null").append(",");
                            }
                            haveData = true;
                            break;
                        }
                    }

                    if (!haveData) valuesSB.append("null").append(",");
                    // After the last day the cursor rests on the 1st of the next month.
                    resultCalendar.add(Calendar.DATE, 1);
                }

                if (xAxisName.length() > 1) xAxisName.deleteCharAt(xAxisName.length() - 1);
                if (valuesSB.length() > 1) linesValue = valuesSB.substring(0, valuesSB.length() - 1);
                // Title and bounds come from the daily means, as in week mode.
                if (heartRateRecord.length > 0) {
                    average = Math.round((float) total / count);
                    title = getResources().getString(R.string.heart_rate_average) + "=" + Math.round(average) + ", ";
                    title = title + getResources().getString(R.string.heart_rate_maxmum) + "=" + max + ", ";
                    title = title + getResources().getString(R.string.heart_rate_minimum) + "=" + min;

                    //預留上下限各百分之十
                    minValue = (int) (min * 0.9);
                    maxValue = minValue + ((int) (max * 1.1) - minValue) / 5 * 5;
                }
                Log.d(TAG, "MONTH_MODE xAxisName=" + xAxisName.toString() + "\nlinesValue=" + linesValue);
                break;
        }
    }

    private void drawChart() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Exposes this activity to page script under the name Android, and enables the JavaScript
        // that the later gotData and drawLine calls need.
        myWebView.addJavascriptInterface(this, "Android"); // 增加供html使用的java接口
        myWebView.getSettings().setJavaScriptEnabled(true); // 开启webview的JavaScript支持
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置渲染方式
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
        myWebView.setWebChromeClient(new WebChromeClient()); // 设置WebChromeClient
        myWebView.getSettings().setNeedInitialFocus(false); // 不需要初始焦点
        myWebView.setWebViewClient(new MyWebViewClient()); // 页面载入完成后绘制图表
        myWebView.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置网页编码格式
        myWebView.loadUrl("file:///android_asset/heartRateChart.html"); //加载项目assets/heartRateChart.html
    }

    /**
     * Data is sent only after the page finishes loading, so the page's script is in place when
     * gotData and drawLine are called.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            refreshLine();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error shows a short toast and leaves the page as it is.
            Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        private void refreshLine() { //將資料傳給網頁並畫出圖表
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Builds one javascript: URL that calls gotData with the labels, values,
                    // bounds, angle, color, axis names and title, then drawLine. The progress bar
                    // that drawChart showed is hidden once the call is sent.
                    myWebView.loadUrl(String.format("javascript:gotData([%s],[%s],%s,%s,%s,[%s],'%s','%s','%s');drawLine();",
                            xAxisName.toString(), linesValue, minValue, maxValue, angle, color, xLabel, yLabel, title));
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }


    private final BroadcastReceiver onUploadJsonHeartRateRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result 0 or 5 moves on to the download count check. Result 2 or 6 logs the user out,
            // shows a notice and, once it is confirmed, opens login with the user name. Any other
            // code does nothing.
            String result = intent.getExtras().getString("result");
            Log.d(TAG, "onUploadJsonSportRecordService " + result);
            if ("0".equals(result) || "5".equals(result)) {
                checkNotDownLoadHeartRateData();
            } else if ("2".equals(result) || "6".equals(result)){
                // User info is read before logoutUser, so the name can still be passed to the
                // login screen.
                UserInfo userInfo = dbHelper.getLoginUserInfo();
                dbHelper.logoutUser();
                final Intent intent1 = new Intent();
                intent1.putExtra("name", userInfo.getUserName());
                intent1.setClass(Smart_band_heart_rate_chart.this, login.class);
                //驗證碼登入過期
                AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_heart_rate_chart.this);
                LayoutInflater inflater = LayoutInflater.from(Smart_band_heart_rate_chart.this);
                View view = inflater.inflate(R.layout.center_text_dialog, null);
                ((TextView) view.findViewById(R.id.tvMessage)).setText(getString(R.string.cert_error));
                builder.setView(view);
                builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(intent1);
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                // The notice can't be dismissed otherwise, so the only way out is the button that
                // starts login and finishes this screen.
                alert.setCancelable(false);
                alert.show();
            }
        }
    };

    private final BroadcastReceiver onHeartRateRecordCountService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // Only result 0 with both count and cost present is used. A parse failure is caught,
            // and whatever was already assigned stays.
            String result = i.getStringExtra("result");
            if ("0".equals(result)) {
                String count = i.getStringExtra("count");
                String cost = i.getStringExtra("cost");
                if (count != null && cost != null) {
                    try {
                        downloadCount = Integer.parseInt(count);
                        // Cost is rounded to whole seconds, so 2.6 becomes 3.0.
                        downloadCast = Math.round(Double.parseDouble(cost));
                        // A positive count marks a pending prompt. It opens now if the screen is
                        // in front; otherwise onResume opens it.
                        if (downloadCount > 0) needShowingDownloadDialog = true;
                        if (!appInBackground && needShowingDownloadDialog)
                            showDownLoadDialog(downloadCount, downloadCast);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private final BroadcastReceiver onDownLoadJsonHeartRateRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // The progress dialog closes whatever the outcome.
            dismissProgressDialog();
            String result = i.getExtras().getString("result");
            Log.d(TAG, "onDownLoadJsonHeartRateRecordService " + result);

            if ("0".equals(result)) { //Download Success updateChart
                Toast.makeText(Smart_band_heart_rate_chart.this, R.string.finish_download, Toast.LENGTH_SHORT).show();
                // On success the chart jumps to the newest period of the current mode, the count
                // guard is cleared and another count check runs. If the server still has records,
                // this leads to another prompt.
                setNewestChartByMode(currentMode);
                isShowingDownloadDialog = false;
                checkNotDownLoadHeartRateData();
            } else if ("6".equals(result)){
                UserInfo userInfo = dbHelper.getLoginUserInfo();
                dbHelper.logoutUser();
                final Intent intent1 = new Intent();
                intent1.putExtra("name", userInfo.getUserName());
                intent1.setClass(Smart_band_heart_rate_chart.this, login.class);
                //驗證碼登入過期
                AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_heart_rate_chart.this);
                LayoutInflater inflater = LayoutInflater.from(Smart_band_heart_rate_chart.this);
                View view = inflater.inflate(R.layout.center_text_dialog, null);
                ((TextView) view.findViewById(R.id.tvMessage)).setText(getString(R.string.cert_error));
                builder.setView(view);
                builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(intent1);
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                alert.show();
            } else {
                Toast.makeText(Smart_band_heart_rate_chart.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Chart period. Each value selects one branch in the range, data and navigation switches.
     */
    private enum ActionMode {
        DAY_MODE, WEEK_MODE, MONTH_MODE
    }
}
