/*
 * Builds an hour wheel and a minute wheel from one layout and starts them at the current time. The
 * minute wheel steps by iMinInterval, so its index is the minute divided by the interval: with
 * interval 5, minute 37 selects index 7, and getMin reads it back as 35.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.WheelView;

import java.util.Calendar;

public class TimePicker extends RelativeLayout {
	private Context context;
	private int iHourItemCnt;
	private int iMinInterval;

	public TimePicker(Context context) {
		super(context);
		this.context = context;
		iHourItemCnt = 10;
		iMinInterval = 1;
		onCreate();
	}

	public TimePicker(Context context, int ihourcnt, int iMinInterval) {
		super(context);
		this.context = context;
		this.iHourItemCnt = ihourcnt;
		this.iMinInterval = iMinInterval;
		onCreate();
	}
	
	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wheel_timepicker, this, true);

		WheelView hours = (WheelView) findViewById(R.id.hour);
		// Hours run from 0 to iHourItemCnt in steps of 1, so the hour index equals the hour shown.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, iHourItemCnt, 1, "%d"+getResources().getString(R.string.hour));
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(com.hbb20.R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(false);
		
		WheelView mins = (WheelView) findViewById(R.id.mins);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, 0, 59, iMinInterval,  "%d" + getResources().getString(R.string.minute));
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(com.hbb20.R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(false);

		Calendar calendar = Calendar.getInstance();
		// Calendar.HOUR is the 12-hour field, from 0 to 11.
		hours.setCurrentItem(calendar.get(Calendar.HOUR));
		mins.setCurrentItem(calendar.get(Calendar.MINUTE) / iMinInterval);
	}
	
	public int getHour() {
		return ((WheelView)findViewById(R.id.hour)).getCurrentItem();
	}
	
	public int getMin() {
		return ((WheelView)findViewById(R.id.mins)).getCurrentItem() * iMinInterval;
	}
	
	/**
	 * The minute is rounded down to the interval when stored, so 37 with interval 5 becomes index
	 * 7.
	 */
	public void setTime(int hour, int min) {
		((WheelView)findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView)findViewById(R.id.mins)).setCurrentItem(min / iMinInterval);
	}
}
