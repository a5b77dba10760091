/*
 * Displays one sport record passed in the intent under "spData" across three swipeable pages: a
 * heart-rate line chart, a list of strength, pull and push charts, and a per-sample detail list.
 * The record's text remark is parsed once into jOSummary and detailDataList, and every page setter
 * reads from those two fields. onCreate must locate the views and inflate the pager pages before
 * parsing, and must parse before any setter runs. Tab buttons move the pager, and page changes
 * update the tab highlight. Back navigation, including the title arrow, opens SportCalendar and
 * finishes this screen.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.zendarel.utility.ChartItem;
import com.zendarel.utility.CustomMarkerView;
import com.zendarel.utility.LineChartItem;
import com.zendarel.utility.MyViewPagerAdapter;
import com.zendarel.utility.SportBiofitDetailAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class SportBiofitDetailActivity extends Activity {
    private final String TAG = "SportBiofitDetail";

    Button swHR, swStr, swDetail;
    TextView tvRecordTime, tvHrValue, tvHrNoData;
    private ViewPager mViewPager;
    private ListView strListView, detailListView;
    private LineChart hrChart;

    /**
     * Summary object from the "Sum" key; stays null when no record was passed or parsing failed
     * before that key, and setRecordTime and setHrView then fall into their catch blocks.
     */
    private JSONObject jOSummary;
    /**
     * One map per detail sample, keyed recordTime, heartRate, strength, pull, push, vPull and
     * vPush, all as strings; created before any parsing, so it is empty rather than null when the
     * record is missing or unreadable.
     */
    private List<HashMap<String, String>> detailDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView; its result decides whether
        // setTitleBar installs the custom title layout.
        boolean useTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sport_biofit_detail_atcivity);

        setTitleBar(useTitleBar);

        // Order matters: views and pager pages exist before the data is parsed, and the data is
        // parsed before any setter reads detailDataList or jOSummary.
        findViews();

        setViewPager();

        setListeners();

        detailDataProcess();

        setRecordTime();
        setHrView();
        // The page-change listener fires only on later page changes, so the heart-rate tab is
        // highlighted here for the initial page 0.
        onHRClick();

        setStrView();

        setDetailView();
    }

    private void setTitleBar(boolean isCustomTitle) {
        if (isCustomTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.titlebar);
        }
        // The title views exist only when the custom title layout was applied, hence the null
        // checks.
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        if (textView1 != null) {
            textView1.setText(R.string.strNewSportRecord);// title name
        }

        // right button
        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setVisibility(View.INVISIBLE);
        }

        // left button
        ImageView imgTitle = (ImageView) findViewById(R.id.imgView_title);
        if (imgTitle != null) {
            imgTitle.setVisibility(View.VISIBLE);
            imgTitle.setImageResource(R.drawable.arrow_left);
            imgTitle.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Goes through onBackPressed so the arrow also reopens SportCalendar instead
                    // of only closing.
                    SportBiofitDetailActivity.this.onBackPressed();
                }
            });
        }
    }

    private void findViews() {
        tvRecordTime = findViewById(R.id.sport_recordTime);
        swHR = findViewById(R.id.swHR);
        swStr = findViewById(R.id.swStr);
        swDetail = findViewById(R.id.swDetail);

        mViewPager = findViewById(R.id.vpContent);
    }

    private void setViewPager() {
        MyViewPagerAdapter adpter = new MyViewPagerAdapter();
        LayoutInflater mLi = LayoutInflater.from(this);
        try {
            // Page order 0 heart rate, 1 strength, 2 detail must match the indexes used in
            // findViewPagerViews, setListeners and onPageSelected.
            ArrayList<View> views = new ArrayList<>();
            views.add(mLi.inflate(R.layout.sport_biofit_heartrate_chart, null));
            views.add(mLi.inflate(R.layout.sport_biofit_strength_chart, null));
            views.add(mLi.inflate(R.layout.sport_biofit_detail_listview, null));

            adpter.getView(views);
            mViewPager.setAdapter(adpter);
            mViewPager.addOnPageChangeListener(onPageChangeListener);
            // The chart and list views live inside the inflated pages, not the activity layout, so
            // they are looked up on each page view.
            findViewPagerViews(views);

        } catch (Exception e) {
            Log.d(TAG, "setViewPager error: " + e.toString());
        }
    }

    private void findViewPagerViews(ArrayList<View> views) {
        hrChart = views.get(0).findViewById(R.id.sportHrChart);
        tvHrNoData = views.get(0).findViewById(R.id.tvHrNoData);
        tvHrValue = views.get(0).findViewById(R.id.tvHrValue);
        strListView = views.get(1).findViewById(R.id.sportStrListView);
        detailListView = views.get(2).findViewById(R.id.sportDetailListView);
    }

    private void setListeners() {
        // onclick listener
        swHR.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        swStr.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        swDetail.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Keeps the tab highlight in step with swipes; tab clicks reach the same methods
            // because setCurrentItem triggers this callback when the page changes.
            if (i == 0) {
                onHRClick();
            } else if (i == 1) {
                onStrClick();
            } else if (i == 2) {
                onDetailClick();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Each of the three tab methods gives the selected tab the tabswitcher_short background and
     * the focus color, and clears the other two; background resource 0 removes the drawable.
     */
    public void onHRClick() {
        swHR.setBackgroundResource(R.drawable.tabswitcher_short);
        swStr.setBackgroundResource(0);
        swDetail.setBackgroundResource(0);
        swHR.setTextColor(getResources().getColor(R.color.switch_focus_color));
        swStr.setTextColor(getResources().getColor(R.color.switch_not_focus_color));
        swDetail.setTextColor(getResources().getColor(R.color.switch_not_focus_color));
    }

    public void onStrClick() {
        swHR.setBackgroundResource(0);
        swStr.setBackgroundResource(R.drawable.tabswitcher_short);
        swDetail.setBackgroundResource(0);
        swHR.setTextColor(getResources().getColor(R.color.switch_not_focus_color));
        swStr.setTextColor(getResources().getColor(R.color.switch_focus_color));
        swDetail.setTextColor(getResources().getColor(R.color.switch_not_focus_color));
    }

    public void onDetailClick() {
        swHR.setBackgroundResource(0);
        swStr.setBackgroundResource(0);
        swDetail.setBackgroundResource(R.drawable.tabswitcher_short);
        swHR.setTextColor(getResources().getColor(R.color.switch_not_focus_color));
        swStr.setTextColor(getResources().getColor(R.color.switch_not_focus_color));
        swDetail.setTextColor(getResources().getColor(R.color.switch_focus_color));
    }

    private void detailDataProcess() {
        // Without this extra the list stays empty and jOSummary stays null.
        SportRecord sportRecord = getIntent().getParcelableExtra("spData");
        detailDataList = new ArrayList<>();
        if (sportRecord == null) {
            return;
        }
        try {
            // The text remark is a JSON object holding Sum, TZ (a time zone id) and Dtl (an array
            // of samples).
            JSONObject jOTextRemark = new JSONObject(sportRecord.getTextRemark());
            jOSummary = jOTextRemark.getJSONObject("Sum");
            String timeZoneId = jOTextRemark.getString("TZ");
            SimpleDateFormat detailFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            // TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad TZ value shifts
            // the shown times instead of failing.
            detailFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            JSONArray jArrDetail = jOTextRemark.getJSONArray("Dtl");
            for (int i = 0; i < jArrDetail.length(); i++) {
                JSONObject oneDetail = jArrDetail.getJSONObject(i);
                // TS is a string of epoch milliseconds; only the time of day is kept, so a TS at
                // 09:30:15.250 in the record's zone becomes "09:30:15.250".
                long timeStamp = Long.parseLong(oneDetail.getString("TS"));

                HashMap<String, String> detailData = new HashMap<>();
                detailData.put("recordTime", detailFormat.format(new Timestamp(timeStamp)));
                detailData.put("heartRate", oneDetail.getString("HR"));
                detailData.put("strength", oneDetail.getString("Strength"));
                detailData.put("pull", oneDetail.getString("Pull"));
                detailData.put("push", oneDetail.getString("Push"));
                detailData.put("vPull", oneDetail.getString("vPull"));
                detailData.put("vPush", oneDetail.getString("vPush"));

                Log.d(TAG, "強度：" + oneDetail.getString("Strength"));
                // A map is added only after all seven puts succeed, so every map in the list has
                // every key; a bad sample throws to the catch below and ends parsing, keeping the
                // samples already added.
                detailDataList.add(detailData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRecordTime() {
        try {
            // SDT is shown exactly as stored, with no reformatting.
            String recordTime = jOSummary.getString("SDT");
            tvRecordTime.setText(recordTime);
        } catch (Exception e) {
            Log.d(TAG, "setRecordTime error: " + e.toString());
        }
    }

    private void setHrView() {
        String avgHeartRate = "0", maxHeartRate = "0", minHeartRate = "0";
        try {
            // Each figure averages up to three sources, treating absent keys and "0" as missing;
            // the max and min also go through getAvgHr, so they are averages of the sources'
            // maxima and minima.
            avgHeartRate = getAvgHr(
                    jOSummary.has("WAvgHR") ? jOSummary.getString("WAvgHR") : "0",
                    jOSummary.has("TAvgHR") ? jOSummary.getString("TAvgHR") : "0",
                    jOSummary.has("CAvgHR") ? jOSummary.getString("CAvgHR") : "0");
            maxHeartRate = getAvgHr(
                    jOSummary.has("WMaxHR") ? jOSummary.getString("WMaxHR") : "0",
                    jOSummary.has("TMaxHR") ? jOSummary.getString("TMaxHR") : "0",
                    jOSummary.has("CMaxHR") ? jOSummary.getString("CMaxHR") : "0");
            minHeartRate = getAvgHr(
                    jOSummary.has("WMinHR") ? jOSummary.getString("WMinHR") : "0",
                    jOSummary.has("TMinHR") ? jOSummary.getString("TMinHR") : "0",
                    jOSummary.has("CMinHR") ? jOSummary.getString("CMinHR") : "0");
        } catch (Exception e) {
            Log.d(TAG, "setHrView error: " + e.toString());
            minHeartRate = "0";
            avgHeartRate = "0";
        }

        // An average of "0" means no source had a heart rate, or the summary could not be read; in
        // that case the no-data text replaces the chart.
        if (avgHeartRate.equals("0")) {
            hrChart.setVisibility(View.INVISIBLE);
            tvHrNoData.setVisibility(View.VISIBLE);
        } else {
            String hrStr = getResources().getString(R.string.heart_rate_average) + "=" + avgHeartRate + ", "
                    + getResources().getString(R.string.heart_rate_minimum) + "=" + minHeartRate + ", "
                    + getResources().getString(R.string.heart_rate_maxmum) + "=" + maxHeartRate;

            tvHrValue.setText(hrStr);
            tvHrNoData.setVisibility(View.GONE);
            hrChart.setVisibility(View.VISIBLE);

            hrChart.getDescription().setEnabled(false);
            hrChart.setDrawGridBackground(false);

            XAxis xAxis = hrChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            // Entries start at x = 1, matching this minimum.
            xAxis.setAxisMinimum(1);
            xAxis.setDrawAxisLine(true);

            YAxis rightAxis = hrChart.getAxisRight();
            rightAxis.setEnabled(false);

            ArrayList<Entry> yValues = new ArrayList<>();
            // Samples whose heart rate is "0" are skipped, and x advances only on kept samples, so
            // x counts valid readings, not samples: heart rates 70, 0, 75 give points (1,70) and
            // (2,75). Heart rates must be integer strings.
            int index = 1;
            for (int i = 0; i < detailDataList.size(); i++) {
                String hr = detailDataList.get(i).get("heartRate");
                if (hr != null && !hr.equals("0")) {
                    yValues.add(new Entry(index, Integer.parseInt(hr)));
                    index++;
                }
            }
            LineDataSet set = new LineDataSet(yValues, getResources().getString(R.string.heart_rate));
            set.setLineWidth(2.5f);
            set.setCircleRadius(4.5f);
            set.setHighLightColor(Color.rgb(244, 117, 117));
            set.setDrawValues(false);

            CustomMarkerView mv = new CustomMarkerView(this, R.layout.customer_marker_view);
            mv.setChartView(hrChart);
            hrChart.setMarker(mv);
            hrChart.setData(new LineData(set));
        }
    }

    private void setStrView() {
        ArrayList<ChartItem> list = new ArrayList<>();

        // Three chart rows in order: strength, pull with pull velocity, and push with push
        // velocity; each uses the sample number i + 1 as x.
        list.add(new LineChartItem(getStrLineData(), getApplicationContext()));
        list.add(new LineChartItem(getPullLineData(), getApplicationContext()));
        list.add(new LineChartItem(getPushLineData(), getApplicationContext()));

        ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(), list);
        strListView.setAdapter(cda);
    }

    private LineData getStrLineData() {
        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < detailDataList.size(); i++) {
            // Unlike the heart-rate chart, every sample is plotted here, zeros included, and
            // strength is parsed as a float.
            yValues.add(new Entry(i + 1, Float.parseFloat(detailDataList.get(i).get("strength"))));
        }
        LineDataSet set1 = new LineDataSet(yValues, getResources().getString(R.string.strength));
        set1.setLineWidth(2.5f);
        set1.setCircleRadius(4.5f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawValues(false);
        return new LineData(set1);
    }

    private LineData getPullLineData() {
        ArrayList<Entry> yValues1 = new ArrayList<>();
        for (int i = 0; i < detailDataList.size(); i++) {
            // Forces are parsed as integers and velocities as floats; pull takes VORDIPLOM_COLORS
            // 0 and 1 and push takes 2 and 3, so the four series differ in color.
            yValues1.add(new Entry(i + 1, Integer.parseInt(detailDataList.get(i).get("pull"))));
        }
        LineDataSet set1 = new LineDataSet(yValues1, getResources().getString(R.string.resist_pull));
        set1.setLineWidth(2.5f);
        set1.setCircleRadius(4.5f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawValues(false);
        set1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        set1.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < detailDataList.size(); i++) {
            yValues.add(new Entry(i + 1, Float.parseFloat(detailDataList.get(i).get("vPull"))));
        }
        LineDataSet set2 = new LineDataSet(yValues, getResources().getString(R.string.velocity_pull));
        set2.setLineWidth(2.5f);
        set2.setCircleRadius(4.5f);
        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setDrawValues(false);
        set2.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
        set2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);

        return new LineData(dataSets);
    }

    private LineData getPushLineData() {
        ArrayList<Entry> yValues1 = new ArrayList<>();
        for (int i = 0; i < detailDataList.size(); i++) {
            yValues1.add(new Entry(i + 1, Integer.parseInt(detailDataList.get(i).get("push"))));
        }
        LineDataSet set1 = new LineDataSet(yValues1, getResources().getString(R.string.resist_push));
        set1.setLineWidth(2.5f);
        set1.setCircleRadius(4.5f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
        set1.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);
        set1.setDrawValues(false);

        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < detailDataList.size(); i++) {
            yValues.add(new Entry(i + 1, Float.parseFloat(detailDataList.get(i).get("vPush"))));
        }
        LineDataSet set2 = new LineDataSet(yValues, getResources().getString(R.string.velocity_push));
        set2.setLineWidth(2.5f);
        set2.setCircleRadius(4.5f);
        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setColor(ColorTemplate.VORDIPLOM_COLORS[3]);
        set2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[3]);
        set2.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);

        return new LineData(dataSets);
    }

    private void setDetailView() {
        // The detail list uses the same detailDataList instance that the charts read, one row per
        // sample.
        SportBiofitDetailAdapter adapter = new SportBiofitDetailAdapter(this, detailDataList);
        detailListView.setAdapter(adapter);
        detailListView.setClickable(false);
    }

    /**
     * adapter that supports 3 different item types
     */
    private static class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        /**
         * Resource id 0 is never inflated, because getView is overridden and each ChartItem builds
         * its own view.
         */
        ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            //noinspection ConstantConditions
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            ChartItem ci = getItem(position);
            // A null item falls back to type 0.
            return (ci != null) ? ci.getItemType() : 0;
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every value returned by getItemViewType to be below this count.
            return 3; // we have 3 different item-types
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves by starting SportCalendar with NewOrEdit false and finishing this screen, rather
        // than returning to the previous screen on the back stack.
        Intent intent = new Intent();
        intent.setClass(this, SportCalendar.class);
        intent.putExtra("NewOrEdit", false);
        startActivity(intent);
        this.finish();
    }

    /**
     * 傳入三個不同的值，然後排除0回傳平均值
     */
    public String getAvgHr(String wHr, String tHr, String cHr) {
        // "0" strings are left out of both the sum and the count: ("81", "0", "100") gives 181
        // over 2, and integer division returns "90". A non-numeric string throws
        // NumberFormatException, which setHrView catches.
        int numUsed = 0;
        int hrSum = 0;

        if (!wHr.equals("0")) {
            hrSum += Integer.parseInt(wHr);
            numUsed++;
        }
        if (!tHr.equals("0")) {
            hrSum += Integer.parseInt(tHr);
            numUsed++;
        }
        if (!cHr.equals("0")) {
            hrSum += Integer.parseInt(cHr);
            numUsed++;
        }
        // When all three values are "0" the result is "0", which setHrView treats as no data.
        if (numUsed == 0) {
            return "0";
        } else {
            return String.valueOf(hrSum / numUsed);
        }
    }
}
