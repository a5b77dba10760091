/*
 * Shows a heart-rate trend line chart for one breathing-training record. onCreate reads the caller
 * and record id from the launching intent and binds views by resource name. loadData then fetches
 * the record from ECGBreathRecordDataSource, fills the average, highest, lowest and date labels,
 * and plots the comma-separated heart-rate detail as chart points. The views stay hidden when the
 * record has no detail. Going back always starts HeartRhythmNewActivity and finishes this screen.
 */
package com.meldarix.ecgbox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.ArrayList;

public class BreathHeartRateTrendActivity extends BaseActivity {
	private final static String TAG = "BreathHeartRateTrendActivity";
	private LineChart chart_line;
	private TextView textView_avg;
	private TextView textView_min;
	private TextView textView_max;
	private TextView textView_date;
	private TextView textView_x_label;
	private TextView textView_y_label;
	/**
	 * Holds the record loaded by loadData; a local LineData variable also named data shadows this
	 * field from the chart-building step onward.
	 */
	private ECGBreathRecordDataEntity data=null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mContext = getApplicationContext();
    	
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.BREATHING_TRAINING_LAYOUT.HR_TREND);
		
		Intent intent = getIntent();
		String from = intent.getStringExtra("fromActivity");
		// -1 means the caller passed no record id, and loadData then loads the latest record
		// instead.
		int recordId = intent.getIntExtra("recordId", -1);
		
		// The title bar with its back target is set up only when the caller identifies itself as
		// HeartRhythmNewActivity.
		if("HeartRhythmNewActivity".equals(from)){
			setupNormalTitle(this,HeartRhythmNewActivity.class,RHelper.getStringId(mContext, ECG_RES.STRING.BT_TREND_TITLE));
		}
		
		// Must run before loadData, which dereferences every field bound here.
		findView();
		loadData(recordId);
	}
	
	private void findView(){
		chart_line = (LineChart)findViewByName("hr_chart");
		textView_date = (TextView)findViewByName("textView_date");
		textView_x_label = (TextView)findViewByName("textView_x_label");
		textView_y_label = (TextView)findViewByName("textView_y_label");
		textView_avg = (TextView)findViewByName("textView_avg");
		textView_max = (TextView)findViewByName("textView_max");
		textView_min = (TextView)findViewByName("textView_min");
	}
	
	private void loadData(int recordId){
		// Everything is hidden first, so a record without heart-rate detail leaves a blank screen
		// instead of an empty chart.
		chart_line.setVisibility(View.INVISIBLE);
		textView_date.setVisibility(View.INVISIBLE);
		textView_x_label.setVisibility(View.INVISIBLE);
		textView_y_label.setVisibility(View.INVISIBLE);
		textView_avg.setVisibility(View.INVISIBLE);
		textView_max.setVisibility(View.INVISIBLE);
		textView_min.setVisibility(View.INVISIBLE);
		
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		if(recordId==-1){
			data = new ECGBreathRecordDataSource(getApplicationContext()).getLastECGBreathRecordById();
		}else{
			data = new ECGBreathRecordDataSource(getApplicationContext()).getECGBreathRecordByRecordId(recordId);
		}
		// An empty or missing detail string returns before the axes, legend or data set are
		// configured.
		if(data.getHrDetail()==null || data.getHrDetail().length()<=0) {
			return;
		}else{
			chart_line.setVisibility(View.VISIBLE);
			textView_date.setVisibility(View.VISIBLE);
			textView_x_label.setVisibility(View.VISIBLE);
			textView_y_label.setVisibility(View.VISIBLE);
			textView_avg.setVisibility(View.VISIBLE);
			textView_max.setVisibility(View.VISIBLE);
			textView_min.setVisibility(View.VISIBLE);

			textView_avg.setText(getResources().getString(getStringId("ecg_average_title"))+":"+data.getAvgHr());
			textView_max.setText(getResources().getString(getStringId("ecg_highest_title"))+":"+data.getMaxHr());
			textView_min.setText(getResources().getString(getStringId("ecg_lowest_title"))+":"+data.getMinHr());
			textView_date.setText(data.getRecordTimeHistory());
			// Each comma-separated piece becomes one point whose x is its index, e.g. "72,75,80"
			// gives (0,72), (1,75), (2,80). Every piece must parse as an integer, or
			// Integer.valueOf throws NumberFormatException.
			String[] arr = data.getHrDetail().split(",");
			for(int i=0;i<arr.length;i++){
				yVals.add(new Entry(i, Integer.valueOf(arr[i])));
			}
		}
		chart_line.getAxisRight().setDrawLabels(false);
		
		YAxis axisLeft = chart_line.getAxisLeft();
		axisLeft.setTextSize(16);
		axisLeft.setTextColor(getColorByName("ecg_general_text_color"));
		axisLeft.setGridColor(getColorByName("ecg_hr_grid_line_color"));
		// Pads the Y range by 5 on each side, e.g. min 62 and max 98 give an axis from 57 to 103;
		// with a minimum of 10 or below, the chart keeps its automatic lower bound.
		if(data.getMinHr()>10){
			axisLeft.setAxisMinimum(data.getMinHr()-5);
		}
		
		axisLeft.setAxisMaximum(data.getMaxHr()+5);
		// axis labels shown as whole numbers
		IAxisValueFormatter formatter = new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis){
				return String.valueOf((int) value);
			}
		};
		axisLeft.setValueFormatter(formatter);
		axisLeft.setDrawGridLines(false);
		
		XAxis xAxis = chart_line.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setTextSize(16);
		xAxis.setTextColor(getColorByName("ecg_general_text_color"));
		// Reusing the formatter shows the X sample indices as whole numbers too.
		xAxis.setValueFormatter(formatter);
		
		Legend legend = chart_line.getLegend();
		legend.setTextSize(16);
		legend.setFormSize(16);
		legend.setTextColor(getColorByName("ecg_general_text_color"));
				
        LineDataSet set = new LineDataSet(yVals,getResources().getString(getStringId("ecg_hr_title")));
        set.setColor(getColorByName("ecg_hr_trend_line_color"));   
        set.setDrawCircles(false);
		set.setValueTextColor(getColorByName("ecg_general_text_color"));
		set.setDrawValues(false);
		
		// From here on, data means this chart data, not the record field.
		LineData data = new LineData(set);
		chart_line.setDescription(null);
		chart_line.setBorderColor(getColorByName("ecg_hr_grid_line_color"));
		chart_line.setDrawBorders(false);
		chart_line.setData(data);         
        // Forces a redraw so the newly set data appears.
        chart_line.invalidate();
	}
	
	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		Intent intent = new Intent();
		intent.setClass(this, HeartRhythmNewActivity.class);
		startActivity(intent);
		finish();
	}
}
