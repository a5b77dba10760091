/*
 * Shows a line chart of one user's blood glucose readings over the last 30, 60 or 90 days.
 * onCreate builds the title bar and views, then configures the chart. It queries all three windows
 * once through getData and draws the window chosen by curMode with setChartData. The tab buttons
 * call onClickBtn, which changes curMode, restyles the three tabs and redraws from the cached
 * arrays without querying again. Each reading is plotted at x = 1..n, and only the first and last
 * x labels show a date.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import com.zendarel.utility.ActivityNoMenu;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GLU_chart2 extends ActivityNoMenu
{

    protected Button btn30;
    protected Button btn60;
    protected Button btn90;
    protected TextView titleName;
    protected TextView tv_noData;
    protected LineChart chart;
    /**
     * The pattern fixes the text form of both the start and end dates handed to the glucose query
     * in getData.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Starting in MONTH_Mode makes the first draw in onCreate show the 30-day window and match no
     * tab being restyled yet.
     */
    protected ActionMode curMode = ActionMode.MONTH_Mode;
    /**
     * getData moves this calendar backwards by 90 days in total, so afterwards it no longer holds
     * the current date and getData must not be run a second time.
     */
    private Calendar mCalendar;
    private BloodGlucoseData[] record30;
    private BloodGlucoseData[] record60;
    private BloodGlucoseData[] record90;
    /**
     * The x-axis formatter reads this field each time labels are drawn, so it must stay the same
     * array that was turned into chart entries.
     */
    private BloodGlucoseData[] curRecord;
    private LimitLine yLimitLine;
    private String label;
    public enum ActionMode
    {
        MONTH_Mode, TWO_MONTH_MODE, THREE_MONTH_MODE
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and its result decides whether
        // initialTitleBar installs the custom title layout.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.glu_chart2);
        initialTitleBar(customTitleSupported);
        init();
        // This order is required: setLineChart assigns chart and getData fills the record arrays,
        // and setChartData uses both.
        setLineChart();
        getData();
        setChartData();
    }

    private void init()
    {
        btn30 = (Button)findViewById(R.id.btn30);
        btn60 = (Button)findViewById(R.id.btn60);
        btn90 = (Button)findViewById(R.id.btn90);
        tv_noData = (TextView)findViewById(R.id.tv_noData);
        mCalendar = Calendar.getInstance();
    }

    private void setLineChart()
    {
        chart = (LineChart)findViewById(R.id.wgt_chart);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.getDescription().setEnabled(false);
    }

    /**
     * 設定Title Bar相關設定
     */
    private void initialTitleBar(boolean customTitleSupported)
    {
        // Without the custom title the title views may not exist, which is why each lookup below
        // is null-checked before use.
        if (customTitleSupported)
        {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        titleName = (TextView)findViewById(R.id.textView1);
        if (titleName != null)
        {
            titleName.setText(R.string.bsactivity_webHistoryChart_title);

        }
        Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
        if (myTitleBtn != null)
        {
            myTitleBtn.setVisibility(View.INVISIBLE);
        }
        ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
        if (myTitleImgView != null)
        {
            myTitleImgView.setVisibility(View.INVISIBLE);
        }
    }

    private void setChartData()
    {
        switch (curMode)
        {
            case MONTH_Mode:
                curRecord = record30;
                break;
            case TWO_MONTH_MODE:
                curRecord = record60;
                break;
            case THREE_MONTH_MODE:
                curRecord = record90;
                break;
            default:
                break;
        }
        // Only a null result counts as no data: the message replaces the chart. An empty array
        // passes on and is charted with no entries.
        if (curRecord == null)
        {
            tv_noData.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
            return;
        }
        else
        {
            tv_noData.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
        }
        //Y座標
        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.setTextColor(Color.parseColor("#556633"));
        leftAxis.setTextSize(12F);

        //X座標
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        //X座標只顯示第一個和最後一個
        xAxis.setLabelCount(curRecord.length, true);
        xAxis.setValueFormatter(new IAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                // The float position is truncated, and positions are 1-based. For 12 records,
                // index 1 reads curRecord[0] and index 12 reads curRecord[11], while index 5 gets
                // an empty string.
                int index = (int)value;
                if (index == 1 || index == curRecord.length)
                {
                    // substring(5, 10) keeps characters 5 to 9. If getDate starts with the
                    // yyyy/MM/dd pattern, that is the MM/dd part, and a shorter string would
                    // throw.
                    return curRecord[index - 1].getDate().substring(5, 10);
                }
                else
                {
                    return "";
                }
            }
        });

        // Entries begin at x = 1, which is the 1-based numbering the formatter above relies on.
        ArrayList<Entry> values = setValues(curRecord);
        LineDataSet set1 = new LineDataSet(values, label);
        set1.setColor(Color.GREEN);//折線的顏色
        set1.setDrawValues(true);
        set1.setCircleColor(Color.GREEN);//折點的顏色
        set1.setCircleHoleRadius(5f);
        set1.setDrawCircleHole(true);
        LineData data = new LineData(set1);
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * setBackground needs API 16 (JELLY_BEAN), which is what this annotation declares for the
     * method.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClickBtn(View view)
    {
        // Every branch follows the same pattern. It sets curMode, gives the pressed tab the
        // tabswitcher_short background and selected text color, clears the background of the other
        // two with the unselected color, then redraws.
        switch (view.getId())
        {
            case R.id.btn30:
                curMode = ActionMode.MONTH_Mode;
                btn30.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
                btn30.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
                btn60.setBackground(null);
                btn60.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                btn90.setBackground(null);
                btn90.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                // The redraw only switches between the arrays cached by getData, so pressing a tab
                // never queries the database again.
                setChartData();
                break;
            case R.id.btn60:
                curMode = ActionMode.TWO_MONTH_MODE;
                btn60.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
                btn60.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
                btn30.setBackground(null);
                btn30.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                btn90.setBackground(null);
                btn90.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                setChartData();
                break;
            case R.id.btn90:
                curMode = ActionMode.THREE_MONTH_MODE;
                btn90.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
                btn90.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
                btn60.setBackground(null);
                btn60.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                btn30.setBackground(null);
                btn30.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                setChartData();
                break;
            default:
                break;
        }
    }

    private void getData()
    {
        // The end date is taken from the calendar before it is moved, so all three queries share
        // today as their end.
        String strEndDate = dateFormat.format(mCalendar.getTime());

        // Each step subtracts another 30 days from the same calendar, so the starts are today
        // minus 30, 60 and 90 days. record60 and record90 therefore also contain the readings of
        // the shorter windows.
        mCalendar.add(Calendar.DAY_OF_MONTH, -30);
        String strStartDate = dateFormat.format(mCalendar.getTime());
        record30 = dbHelper.getGLURecordInTimeIntervalByUserName2(userinfo.getUserName(),
                strStartDate, strEndDate);

        mCalendar.add(Calendar.DAY_OF_MONTH, -30);
        strStartDate = dateFormat.format(mCalendar.getTime());
        record60 = dbHelper.getGLURecordInTimeIntervalByUserName2(userinfo.getUserName(),
                strStartDate, strEndDate);

        mCalendar.add(Calendar.DAY_OF_MONTH, -30);
        strStartDate = dateFormat.format(mCalendar.getTime());
        record90 = dbHelper.getGLURecordInTimeIntervalByUserName2(userinfo.getUserName(),
                strStartDate, strEndDate);
    }

    private ArrayList<Entry> setValues(BloodGlucoseData[] records)
    {
        ArrayList<Entry> values = new ArrayList<>();
        // Each record becomes one entry whose x is its array position plus one and whose y is its
        // getGLU value converted to a float, in the order the query returned them.
        for (int i = 0; i < records.length; i++)
        {
            values.add(new Entry(i + 1, Float.valueOf(records[i].getGLU())));
        }
        return values;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() runs first and finishes this screen; NewOrEditBloodglucose2 is then
        // opened with a fade.
        Intent intent = new Intent(this, NewOrEditBloodglucose2.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
    }
}
