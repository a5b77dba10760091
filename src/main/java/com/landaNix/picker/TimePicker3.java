/*
 * Shows a single wheel of plain integers from strStTime to strEndTime in steps of iMinInterval and
 * hides the hour wheel of the shared layout. The start, end and target arrive as numeric strings,
 * and getTime turns the selected index back into a number string.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.WheelView3;

public class TimePicker3 extends RelativeLayout {
	private Context context;
	private String strStTime;
	private String strEndTime;
	private String strTargetTime;
	private int iMinInterval; 
	
	public TimePicker3(Context context, String strStTime,String strEndTime, String strTargetTime, int iMinInterval) {
		super(context);
		this.context = context;
		this.strStTime = strStTime;
		this.strEndTime = strEndTime;
		this.iMinInterval = iMinInterval;
		this.strTargetTime = strTargetTime; 
		onCreate();
	}
 
	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wheel_timepicker3, this, true);
		WheelView3 hours = (WheelView3) findViewById(R.id.hour);
		// Only the minute wheel is used; GONE keeps the hour wheel from taking any space.
		hours.setVisibility(View.GONE);
		WheelView3 mins = (WheelView3) findViewById(R.id.mins);  
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, 
				Integer.valueOf(strStTime),
				Integer.valueOf(strEndTime),
				iMinInterval, "%d");
		minAdapter.setItemResource(R.layout.alarm_wheel_text_item);
		minAdapter.setItemTextResource(com.hbb20.R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(false);
		
		if (Integer.valueOf(strTargetTime) >= Integer.valueOf(strStTime)&&Integer.valueOf(strTargetTime)<=Integer.valueOf(strEndTime)) {
			// The index is (target - start) / interval, which matches getTime. For example, start 5,
			// interval 5 and target 15 give index 2, which reads
			// back as 15.
			mins.setCurrentItem((Integer.valueOf(strTargetTime) - Integer.valueOf(strStTime)) / iMinInterval);
		}else{
			// A target outside start to end selects the first item, which shows the start value.
			mins.setCurrentItem(0);
		} 
	}
	 
	public String getTime() {
		WheelView3 min = (WheelView3) findViewById(R.id.mins);
		// Index 3 with start 0 and interval 10 gives "30".
		String str = String.valueOf(min.getCurrentItem()*this.iMinInterval + Integer.valueOf(strStTime));
		return str;
	}
}
