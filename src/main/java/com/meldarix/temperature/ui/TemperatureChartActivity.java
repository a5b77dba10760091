/*
 * Shows locally stored temperature readings as a horizontally scrolling line chart for one day,
 * week or month, with average, highest and lowest labels, and can start background services for
 * the same date range. onCreate builds the three chart views, registers two broadcast receivers
 * and wires the controls. updateScreen is the single refresh path: it turns targetDate and
 * m_ViewRange into startDate/endDate, loads records for the chosen measuring point, fills
 * data_list/date_list and the statistics, then redraws. When called with true and the network is
 * up, it first starts the count service; a positive count leads to a confirmation dialog, and
 * confirming starts the fetch service, whose receiver refreshes with updateScreen(false) so no new
 * count request follows.
 */
package com.meldarix.temperature.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.NetworkHelper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.GetTemperatureRecordByDateService;
import com.meldarix.temperature.service.GetTemperatureRecordCountByDateService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 溫度折線圖表
 *
 */
public class TemperatureChartActivity extends BaseActivity {
    private static final String TAG = "TemperatureChartActivity";

    /**
     * Dialog id passed to showDialog by onClickRightBtn and matched in onCreateDialog to build the
     * measuring-point picker.
     */
    public static final int ID_VIEW_POINT_DIALOG = 20; //測量點別
    /**
     * setupData maps EAR_TREND to point 0 and FOREHEAD to point 1 for the data source queries, and
     * the picker's item indexes 0 and 1 select them in the same order.
     */
    public enum VIEW_POINT {EAR_TREND, FOREHEAD}; //測量點型別
    /**
     * MOTHLY is the month value; every switch over VIEW_RANGE in this class handles all three
     * values.
     */
    public enum VIEW_RANGE {DAY, WEEKLY, MOTHLY}; //顯示範圍

    /**
     * Defaults mean the first screen shows today's ear readings.
     */
    private VIEW_POINT  m_ViewPoint = VIEW_POINT.EAR_TREND;
    private VIEW_RANGE m_ViewRange = VIEW_RANGE.DAY ;

    private CheckBox m_btnDay;			//一日(曲線)
    private CheckBox m_btnWeekly;		//一週
    private CheckBox m_btnMonthly;		//一月

    private TextView m_tvAvg;	//平均
    private TextView m_tvMax;	//最大
    private TextView m_tvMin;	//最小

    /**
     * The three statistics are filled by setupData, reset to 0 by clearData and printed by
     * updateRefValue, so a range with no records shows 0.0 for all three.
     */
    private float minValue = 0;
    private float maxValue = 0;
    private float avgValue =0;

    private ViewGroup vChart1;

    private HorizontalScrollView m_HorizontalScrollView;

    private TextView tvDate; //選取資料日期文字元件
    /**
     * Any moment inside the range to show; updateTargetDate derives the range from it, the arrows
     * step it and each range button resets it to now.
     */
    Date targetDate = new Date(); //目標日期
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Used for the date strings sent to the local data source and for the date text shown to the
     * user.
     */
    SimpleDateFormat dateFormatNew = new SimpleDateFormat("yyyy/MM/dd");

    // 弟一層：包含資料與日期
    List<Float> data_list = new ArrayList<Float>();
    /**
     * Kept parallel to data_list: entry i of each list comes from the same record, and setupData
     * always clears and fills both together.
     */
    List<Calendar> date_list = new ArrayList<Calendar>();
    boolean redraw = false;

    private TrendScrollChart m_TrendScrollChart = null; //溫度曲線畫面(底層、背景最長)
    private TrendChartCurrent m_TrendChart2 = null; //溫度曲線畫面(第二層，現在所見區域)
    private TrendChartLabel m_TrendChartLabel = null; //溫度折線圖分割線，圖表左側分割線
    private TemperatureRecordDataSource tempDs; // Database 資料源

    /**
     * Both stay null until updateTargetDate runs, so setupData and both service calls depend on
     * updateScreen having called it first.
     */
    private Date startDate = null;
    private Date endDate = null;

    /**
     * True from the moment a count request is started until its broadcast arrives, so
     * updateScreen(true) does not start a second count request while one is pending.
     */
    private boolean getTemperatureRecordCountByDateServiceFlag = false;



    /**
     * Inside findView, initViewRange already calls updateScreen(true) once, before the chart views
     * are attached below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        //設定頁面UI
        setContentView("temperature_sdk_chart_layout");
        //自訂圖表區域
        m_TrendChart2 = new TrendChartCurrent(this);
        m_TrendChartLabel = new TrendChartLabel(this);
        m_TrendScrollChart = new TrendScrollChart(this);
        // The scroll chart reports a value through this callback, and onCallback forwards it to
        // m_TrendChart2 for display.
        m_TrendScrollChart.setOnDrawDoneEvent(onCallback);

        //建立 Database 資料源
        tempDs = new TemperatureRecordDataSource(this.getApplicationContext());

        // Both action strings equal the FROM_ACTIVITY values that the two call methods put into
        // their service intents.
        IntentFilter filter = new IntentFilter("GetTemperatureRecordCountByDateService");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetTemperatureRecordCountByDateService, filter);

        IntentFilter filter2 = new IntentFilter("GetTemperatureRecordByDateServiceFromChart");
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetTemperatureRecordByDateServiceFromChart, filter2);

        // Must run before updateScreen, because it looks up the text views, buttons and scroll
        // view that the refresh writes to.
        findView();

        //繪圖表區域
        vChart1 = (ViewGroup) findViewByName("chart1");
        vChart1.addView(m_TrendChartLabel);
        ViewGroup vChart2 = (ViewGroup) findViewByName("chart2");
        vChart2.addView(m_TrendChart2);

        //設定一日(曲線)為預設顯示類型
        updateScreen(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are released here, matching the registrations one
        // for one.
        unregisterReceiver(onGetTemperatureRecordCountByDateService);
        unregisterReceiver(onGetTemperatureRecordByDateServiceFromChart);
    }

    /**
     * 取得資料數量
     */
    private void callServiceGetTemperatureRecordCountByDateService() {
        // Sets the pending flag, shows a progress dialog and starts the count service with the
        // stored credentials, the date range and the server ids of local records in that range.
        Log.d(TAG, "callServiceGetTemperatureRecordCountByDateService");
        // 執行 sync service

        getTemperatureRecordCountByDateServiceFlag = true;
        // Cancelled either by the count receiver or by the catch block below.
        progressDialog = ProgressDialog.show(this, "", this.getResources().getString(getStringId("tempsdk_processing")), true);
        try {
            //執行 service
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(this,GetTemperatureRecordCountByDateService.class);
            serviceIntent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordCountByDateService" );
            serviceIntent.putExtra(ID, TemperatureStartup.username);
            serviceIntent.putExtra(PASSWORD, TemperatureStartup.password);

            // Start is sent with 00:00:00 and end with 24:00:00 so the whole end day is covered;
            // in the DAY view both dates are the same day.
            serviceIntent.putExtra(START_DATE, TemperatureRecordDataEntity.FORMAT_DATE.format(startDate) + " 00:00:00");
            serviceIntent.putExtra(END_DATE, TemperatureRecordDataEntity.FORMAT_DATE.format(endDate) + " 24:00:00");

            // Reads the local records in the same range, so the service receives the ids already
            // held on the device.
            ArrayList<TemperatureRecordDataEntity> tempRecord = tempDs.getTemperatureRecordByDate(dateFormatNew.format(startDate), dateFormatNew.format(endDate));
            Log.i(TAG, "get local data count "+tempRecord.size());
            // Joins server ids with commas and skips records whose id is -1; ids 5, -1 and 9 give
            // "5,9", and no usable id leaves an empty string.
            String serverIds = "";
            for(int i = 0 ; i<tempRecord.size() ; i++){
                if(tempRecord.get(i).getServerId()==-1){
                    continue;
                }else{
                    if(serverIds.equals("")){
                        serverIds = serverIds + tempRecord.get(i).getServerId();
                    }else{
                        serverIds = serverIds +","+tempRecord.get(i).getServerId();
                    }
                }
            }

            serviceIntent.putExtra(SERVER_ID, serverIds);
            this.startService(serviceIntent);
        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            Log.e(TAG,e.toString());
            e.printStackTrace();
        }

    }
    /**
     * 取得目標資料
     */
    private void callServiceGetTemperatureRecordByDateServiceFromChart() {
        // Builds the same extras as the count request but starts the fetch service under its own
        // FROM_ACTIVITY value; it neither sets nor clears the pending flag and has no catch block.
        Log.d(TAG, "callServiceGetTemperatureRecordByDateServiceFromChart");

        progressDialog = ProgressDialog.show(this, "",  this.getResources().getString(getStringId("tempsdk_processing")), true);
        //執行 service
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this,GetTemperatureRecordByDateService.class);
        serviceIntent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordByDateServiceFromChart" );
        serviceIntent.putExtra(ID, TemperatureStartup.username);
        serviceIntent.putExtra(PASSWORD, TemperatureStartup.password);
        serviceIntent.putExtra(START_DATE, TemperatureRecordDataEntity.FORMAT_DATE.format(startDate) + " 00:00:00");
        serviceIntent.putExtra(END_DATE, TemperatureRecordDataEntity.FORMAT_DATE.format(endDate) + " 24:00:00");
        ArrayList<TemperatureRecordDataEntity> tempRecord = tempDs.getTemperatureRecordByDate(dateFormatNew.format(startDate), dateFormatNew.format(endDate));
        Log.i(TAG, "get local data count "+tempRecord.size());
        String serverIds = "";
        for(int i = 0 ; i<tempRecord.size() ; i++){
            if(tempRecord.get(i).getServerId()==-1){
                continue;
            }else{
                if(serverIds.equals("")){
                    serverIds = serverIds + tempRecord.get(i).getServerId();
                }else{
                    serverIds = serverIds +","+tempRecord.get(i).getServerId();
                }
            }
        }

        serviceIntent.putExtra(SERVER_ID, serverIds);
        this.startService(serviceIntent);


    }

    /**
     * Handles the count reply: closes the progress dialog, clears the pending flag and acts only
     * when result is "0".
     */
    BroadcastReceiver onGetTemperatureRecordCountByDateService = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            getTemperatureRecordCountByDateServiceFlag = false;
            String result =intent.getExtras().getString("result");
            Log.d(TAG, "onGetTemperatureRecordCountByDateService result="+result);
            if (result.equals("0")){
                int count = intent.getExtras().getInt(COUNT);
                // Cost is truncated to an int and raised to at least 1: 0.4 becomes 1 and 2.7
                // becomes 2.
                int cost = (int) intent.getExtras().getDouble(COST)<1?1:(int) intent.getExtras().getDouble(COST);
                // With a count of zero nothing is shown, so no fetch can start from this reply.
                if(count >0 ) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message is filled with the count and cost; the positive button
                            // starts the fetch only if the network is available, and the negative
                            // button just closes the dialog.
                            new AlertDialog.Builder(TemperatureChartActivity.this)
                                    .setMessage(getResources().getString(getStringId("tempsdk_sync_message"),count,cost))
                                    .setPositiveButton(RHelper.getStringId(
                                            mContext, "tempsdk_submit"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    if(NetworkHelper.haveInternet( TemperatureChartActivity.this, false)) {
                                                        callServiceGetTemperatureRecordByDateServiceFromChart();
                                                    }
                                                }
                                            })
                                    .setNegativeButton(RHelper.getStringId(
                                            mContext, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                }
                                            })
                                    .create()
                                    .show();
                        }
                    });
                }

            }
        }
    };

    /**
     * Handles the fetch reply; on result "0" it refreshes from the local data source with
     * updateScreen(false), so no new count request is made.
     */
    BroadcastReceiver onGetTemperatureRecordByDateServiceFromChart = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            String result =intent.getExtras().getString("result");
            Log.d(TAG, "onGetTemperatureRecordByDateServiceFromChart result="+result);
            if (result.equals("0")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateScreen(false);
                    }
                });

            }
        }
    };


    /**
     * initRefValue and initTargetDate run before initViewRange because updateViewRange refreshes
     * the screen, which writes to the value labels and tvDate; an exception skips the remaining
     * steps and is only logged.
     */
    private void findView() {
        try {
            //初始化 均溫,最高,最低
            initRefValue();
            //初始化所選日期
            initTargetDate();
            //初始化 溫度折線圖元件
            initHorizontalScrollView();
            //初始化 一日,一週,一月
            initViewRange();
            initTitle();
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,e.toString());
        }

    }

    /**
     * Sets the header title to the ear chart title, matching the default measuring point.
     */
    private void initTitle(){
        TextView textTitle = (TextView) this.findViewById(RHelper.getIdByName(mContext,"id",
                "action_title"));
        textTitle.setText(this.getResources().getString(RHelper.getStringId(mContext, "tempsdk_ear_chart_title")));
    }

    private void initRefValue() {
        //初始化  平均，最高，最低 value
        m_tvAvg = (TextView) findViewByName("tvAvg");
        m_tvMax = (TextView) findViewByName("tvMax");
        m_tvMin = (TextView) findViewByName("tvMin");
    }


    //header
    public void onClickRightBtn(View v) {
        //顯示dialog
        showDialog(ID_VIEW_POINT_DIALOG);
    }

    //Dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case (ID_VIEW_POINT_DIALOG): {
                // Item order matches the switch below: index 0 is ear, index 1 is forehead.
                final CharSequence[] items = {this.getResources().getString(getStringId("tempsdk_type0")), this.getResources().getString(getStringId("tempsdk_type1"))};
                builder.setTitle(this.getResources().getString(getStringId("tempsdk_choose")));
                builder.setNegativeButton(this.getResources().getString(getStringId("tempsdk_cancel")) , new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dismissDialog(ID_VIEW_POINT_DIALOG);
                    }
                });
                // Choosing an item switches the measuring point, redraws with updateScreen(false)
                // so no count request is made, then sets the header title to match.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String title = "";
                        switch (item) {
                            case (0): //耳溫
                                title = TemperatureChartActivity.this.getResources().getString(RHelper.getStringId(mContext, "tempsdk_ear_chart_title"));
                                m_ViewPoint = VIEW_POINT.EAR_TREND;
                                updateScreen(false);
                                break;
                            case (1): //額溫
                                title = TemperatureChartActivity.this.getResources().getString(RHelper.getStringId(mContext, "tempsdk_forehead_chart_title"));
                                m_ViewPoint = VIEW_POINT.FOREHEAD;
                                updateScreen(false);
                                break;
                        }
                        TextView textTitle = (TextView) TemperatureChartActivity.this.findViewById(RHelper.getIdByName(mContext,"id",
                                "action_title"));
                        textTitle.setText(title);
                    }
                });
            }
            break;
            default:
                break;
        }
        dlg = builder.create();
        return dlg;
    }

    /**
     * 初始化所選日期 day week month
     */
    private void initTargetDate() {
        // The listener returns false so the touch still reaches the view's own handling; the left
        // area steps back one range and the right area steps forward one.
        findViewByName("llLeft").setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                updateTagerDate(-1);
                return false;
            }
        });
        tvDate = (TextView) findViewByName("tvDate");

        findViewByName("llRight").setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                updateTagerDate(+1);
                return false;
            }
        });
    }
    private void initHorizontalScrollView(){
        //自訂 Scrollview 區域
        m_HorizontalScrollView = (HorizontalScrollView) this.findViewById(RHelper.getId(mContext, "chart_scrollview"));
        // The scroll view is drawn with a software layer.
        m_HorizontalScrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // When a touch ends, setScrollPosition waits for scrolling to stop and then snaps the
        // chart; returning false keeps the scroll view's normal scrolling.
        m_HorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent motionEvent) {
                if( motionEvent.getAction() == MotionEvent.ACTION_UP)
                    setScrollPosition();
                return false;
            }
        });
    }

    /**
     * 修改所選日期
     * @param diff 前移(-1)或後移(+1)
     */
    private void updateTagerDate(int diff) {
        // A step is 1 or 7 days, or one calendar month for the monthly view.
        int am = 0;
        // The step size is multiplied by diff, so WEEKLY with diff -1 gives -7 days.
        switch( m_ViewRange) {
            case DAY:
                am = 1;
                break;
            case WEEKLY:
                am = 7;
                break;
            case MOTHLY:
                am = 30;
                break;
        }
        //依方向調整天數
        am *= diff;
        Calendar c = Calendar.getInstance();
        c.setTime(targetDate);
        // In the monthly view am is not used; Calendar.add on MONTH moves one calendar month and
        // clamps the day, so the 31st of a month plus one month lands on the last day of a shorter
        // month.
        if (m_ViewRange == VIEW_RANGE.MOTHLY)
            c.add(Calendar.MONTH, diff);
        else
            c.add(Calendar.DATE, am);
        targetDate = c.getTime();
        // Every date step also asks for the server count, subject to network and the pending flag.
        updateScreen(true);
    }

    /**
     * 初始化 一日,一週,一月
     */
    private void initViewRange() {
        m_btnDay = (CheckBox) findViewByName("btnDay");
        m_btnWeekly = (CheckBox) findViewByName("btn_weekly");
        m_btnMonthly = (CheckBox) findViewByName("btn_monthly");

        // Each range button resets targetDate to now, so switching range always shows the current
        // day, week or month.
        m_btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ViewRange = VIEW_RANGE.DAY;
                targetDate = new Date();
                updateViewRange();
            }
        });
        m_btnWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ViewRange = VIEW_RANGE.WEEKLY;
                targetDate = new Date();
                updateViewRange();
            }
        });
        m_btnMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ViewRange = VIEW_RANGE.MOTHLY;
                targetDate = new Date();
                updateViewRange();
            }
        });
        // Applies the default DAY selection and triggers the first refresh.
        updateViewRange();
    }

    /**
     * 更新所選取日期與圖表
     */
    private void updateViewRange() {
        int selectedColor = getColorByName("tempsdk_btn_select");
        int unselectedColor = getColorByName("tempsdk_btn_unselect");
        int selectedImg = getDrawableId("tempsdk_btn_30days");
        int unselectedImg = getDrawableId("tempsdk_btn_30days_s");
        //先全部都清空


        m_btnDay.setBackgroundResource(unselectedImg);
        m_btnWeekly.setBackgroundResource(unselectedImg);
        m_btnMonthly.setBackgroundResource(unselectedImg);
        m_btnDay.setTextColor(unselectedColor);
        m_btnWeekly.setTextColor(unselectedColor);
        m_btnMonthly.setTextColor(unselectedColor);
        // All buttons are reset before the switch marks one; the switch covers every VIEW_RANGE
        // value, so exactly one button ends up selected.
        m_btnDay.setChecked(false);
        m_btnWeekly.setChecked(false);
        m_btnMonthly.setChecked(false);
        //再標示所選取選項
        switch( m_ViewRange) {
            case DAY:
                m_btnDay.setTextColor(selectedColor);
                m_btnDay.setChecked(true);
                m_btnDay.setBackgroundResource(selectedImg);
                break;
            case WEEKLY:
                m_btnWeekly.setTextColor(selectedColor);
                m_btnWeekly.setChecked(true);
                m_btnWeekly.setBackgroundResource(selectedImg);
                break;
            case MOTHLY:
                m_btnMonthly.setTextColor(selectedColor);
                m_btnMonthly.setChecked(true);
                m_btnMonthly.setBackgroundResource(selectedImg);
                break;
        }
        // A range change refreshes everything, including the count request.
        updateScreen(true);
    }

    /**
     * Called by setupData before each load, so results of an earlier range never mix with new
     * ones.
     */
    private void clearData(){
        data_list.clear();
        date_list.clear();
        avgValue = 0;
        minValue = 0;
        maxValue = 0;
    }
    /**
     * Order matters: the range must be set before setupData queries it, and setupData fills the
     * lists and statistics that addScrollContent and updateRefValue use; bAll also asks the server
     * for a record count.
     */
    void updateScreen( boolean bAll ) {
        //更新目標日期
        updateTargetDate();
        //更新Data
        setupData();
        //Add Views
        addScrollContent();
        //更新均溫、最高、最低
        updateRefValue();
        if(bAll) {
            if (NetworkHelper.haveInternet( this, false)&&!getTemperatureRecordCountByDateServiceFlag) {
                callServiceGetTemperatureRecordCountByDateService();
            }
        }
    }
    /**
     * Each label is a resource title plus the value with one decimal, such as 36.62 shown as 36.6;
     * String.format here uses the default locale.
     */
    void updateRefValue() {
        m_tvAvg.setText(this.getResources().getString(RHelper.getStringId(mContext, "tempsdk_average_title"))+":"+String.format("%2.1f", avgValue));
        m_tvMax.setText(this.getResources().getString(RHelper.getStringId(mContext, "tempsdk_highest_title"))+":"+String.format("%2.1f", maxValue));
        m_tvMin.setText(this.getResources().getString(RHelper.getStringId(mContext, "tempsdk_lowest_title"))+":"+String.format("%2.1f", minValue));
    }
    /**
     * 更新所選日期資訊
     */
    public void updateTargetDate() { //點選日,週範圍
        // Time of day is cleared so every computed start and end date falls at midnight; in the
        // DAY view the text is just the single date.
        String sDate = "";
        Calendar c = Calendar.getInstance();
        c.setTime(targetDate);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        sDate = dateFormatNew.format(targetDate);
        try {
            switch (m_ViewRange){
                case DAY:
                    startDate = c.getTime();
                    endDate = c.getTime();
                    break;
                case WEEKLY:
                    // With Sunday as the first weekday, a target date on a Wednesday gives the
                    // Sunday before as start and the Saturday after as end, and the text shows
                    // both.
                    c.setFirstDayOfWeek(Calendar.SUNDAY);
                    c.set(Calendar.DAY_OF_WEEK, 1);//當週開頭：星期日
                    startDate = c.getTime();
                    c.set(Calendar.DAY_OF_WEEK, 7);//當周結尾:星期六
                    endDate = c.getTime();
                    sDate = dateFormatNew.format(startDate)+"~"+dateFormatNew.format(endDate);
                    break;
                case MOTHLY:
                    // Start is day 1 and end is the month's actual last day, for example 29 for
                    // February in a leap year.
                    c.set(Calendar.DATE, 1);//當月開頭：1號
                    startDate = c.getTime();
                    c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));//當月結尾：最後一天
                    endDate = c.getTime();
                    // Month text uses the default locale's abbreviated month name.
                    sDate = new SimpleDateFormat("yyyy-MMM").format(startDate);
                    break;
            }
            // Sets the date text; a failure here is logged and the method still logs the date.
            tvDate.setText(sDate);
        }catch (Exception e){
            Log.e(TAG,e.toString());
            e.printStackTrace();
        }
        Log.i(TAG, "Target Date : " + sDate);

    }

    /**********************************
     //Scrollview Interface
     **********************************/
    private void addScrollContent() {
        // With no data the method returns before removing views, so the scroll view keeps the
        // chart view it already held, which setupData has just invalidated with emptied lists.
        if( data_list == null )
            return;
        if( data_list.size() <=0)
            return; //No Data
        if( m_HorizontalScrollView == null)
            return;
        //先清空
        m_HorizontalScrollView.removeAllViews();
        //添加自訂繪圖區域
        m_HorizontalScrollView.addView(m_TrendScrollChart);
        //指定捲軸位置
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with a 100 ms delay so the scroll to the right end runs after the view
                // just added has been laid out.
                m_HorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Samples the scroll offset, checks again 50 ms later and repeats until it stops changing,
     * then snaps to the chart's current item offset; 300 then 340 means still moving, 340 then 340
     * means snap.
     */
    private void setScrollPosition() {
        final int position = m_HorizontalScrollView.getScrollX();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int newPosition = m_HorizontalScrollView.getScrollX();
                if( position == newPosition)
                    m_HorizontalScrollView.scrollTo(m_TrendScrollChart.getCurrentItemOffsetPosition(), 0);
                else
                    setScrollPosition();
            }
        }, 50);
    }


    /**********************************
     //Chart Interface
     **********************************/
    private void setupData(){
        // Starts empty so that a missing query result falls through to the no-data branch.
        List<TemperatureRecordDataEntity> tempRecord = new ArrayList<>();
        int point = 0;
        switch (m_ViewPoint){
            case EAR_TREND:
                point = 0;
                break;
            case FOREHEAD:
                point = 1;
                break;
        }
        switch (m_ViewRange){
            case DAY:
                // The day query uses only startDate; the week and month views both use the weekly
                // query with start and end dates.
                tempRecord = tempDs.getTemperatureRecordByDay(dateFormatNew.format(startDate) ,point);
                break;
            case WEEKLY:
                tempRecord = tempDs.getTemperatureRecordByWeekly(dateFormatNew.format(startDate),dateFormatNew.format(endDate) ,point);
                break;
            case MOTHLY:
                tempRecord = tempDs.getTemperatureRecordByWeekly(dateFormatNew.format(startDate) ,dateFormatNew.format(endDate) ,point);
                break;
        }

        clearData();
        // With no records the lists and statistics stay cleared, the charts are invalidated to
        // redraw empty, and the method returns.
        if(tempRecord == null || tempRecord.size() ==0){
            m_TrendChart2.setViewPoint(m_ViewPoint);
            m_TrendScrollChart.invalidate();
            m_TrendChartLabel.invalidate();
            return;
        }

        if( tempRecord == null || tempRecord.size()<=0)
            return;
        // Sentinel starting values; the loop runs at least once here, so real readings always
        // replace them.
        float max = -1;
        float min = 9999999;
        float total = 0;
        float value = 0.0f;
        // Walks the records from last to first, so the lists hold them in reverse of the data
        // source order.
        for( int i= tempRecord.size()-1 ; i >=0 ; i--){
            value = tempRecord.get(i).getValue();

            Calendar cal = Calendar.getInstance();
            // If the time cannot be parsed, cal keeps the current time from Calendar.getInstance
            // and is still added, so the two lists stay the same length.
            try {
                cal.setTime(TemperatureRecordDataEntity.FORMAT2.parse(tempRecord.get(i).getRecordTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            date_list.add(cal);
            //記錄資料和時間
            String floatString = String.format(Locale.US, "%2.1f", value);
            data_list.add(Float.parseFloat(floatString));
            if( min > value)
                min = value;
            if( max < value)
                max = value;
            total+= value;
        }
        // The average uses the unrounded values; readings 36.0, 37.0 and 38.5 total 111.5 and
        // average about 37.17.
        avgValue = total/tempRecord.size();
        minValue = min;
        maxValue = max;
        m_TrendScrollChart.setViewRange(m_ViewRange);
        m_TrendChart2.setViewPoint(m_ViewPoint);

        m_TrendScrollChart.setDataList(data_list);
        m_TrendScrollChart.setDateList(date_list);

        // 弟二層：繪圖範圍
        List<String> sLabel = new ArrayList<String>();
        sLabel.clear();
        // The axis is fixed regardless of the data: labels 34, 37, 40 and 43 in steps of 3, and
        // the scroll chart gets range 12 and minimum 31.
        sLabel.add(String.valueOf(34));
        sLabel.add(String.valueOf(34 + 3));
        sLabel.add(String.valueOf(34 + 6));
        sLabel.add(String.valueOf(34 + 9));
        m_TrendChartLabel.setLabel(sLabel);
        m_TrendScrollChart.setRange(Float.valueOf("12"));
        m_TrendScrollChart.setValueMin(34 - 3);
        m_TrendChartLabel.invalidate();
        m_TrendScrollChart.invalidate();
    }

    /**
     * Splits on spaces and keeps characters 5 to 9 of the first part; it needs a first part of at
     * least ten characters and a second part, otherwise an index exception is thrown.
     */
    public String[] splitDate( String sDate) {
        String[] aDate = sDate.split( " ");
        if( aDate[0] != null)
            aDate[0] = aDate[0].substring(5, 10);
        if( aDate[1] == null)
            aDate[1] = "";
        return aDate;
    }

    /**
     * Receives each value the scroll chart reports and redraws the current-value chart with it.
     */
    TrendScrollChart.onDrawDoneEvent onCallback = new TrendScrollChart.onDrawDoneEvent() {

        @Override
        public void responseValue(float scoreValue) {
            m_TrendChart2.currentVal = scoreValue;
            m_TrendChart2.invalidate();
        }
    };

    /**********************************
     //protected
     **********************************/
    @Override
    protected final void backActivity() {
        // Back navigation only finishes the activity; the receivers are released in onDestroy.
        Log.d(TAG, "backActivity()");
        this.finish();
    }
    //leftbtn
    public void onClickLeftBtn(View v) {
        // The header's left button also finishes the activity.
        this.finish();
    }

}
