/*
 * Lets the user pick an "HH:mm" time between a start time and an end time, using an hour wheel and
 * a minute wheel whose range depends on the hour. The hour index is an offset from the start hour,
 * and iHourCnt is the index of the last hour. Each hour change makes updateHour rebuild the minute
 * adapter, so the first hour begins at the start minute and the last hour stops at the end minute,
 * both rounded down to the interval. Scroll listeners hold these rebuilds back until a drag ends,
 * and iOldHour lets updateHour carry the chosen minute across the switch.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.OnWheelChangedListener;
import com.landaNix.util.OnWheelScrollListener;
import com.landaNix.util.WheelView;
import com.landaNix.util.WheelView3;

import java.util.Calendar;

public class TimePicker2 extends RelativeLayout {
	private Context context;
	private String strStTime;
	private String strEndTime;
	private String strTargetTime;
	private int iMinInterval;
	/**
	 * Set while the hour wheel is being dragged, so intermediate changes do not rebuild the minute
	 * wheel.
	 */
	private boolean scrolling = false;
	private String strHourStr = getResources().getString(R.string.hour2); 
	private String strMinStr = getResources().getString(R.string.minute2);
	/**
	 * Hour index from the previous updateHour call.
	 */
	private int iOldHour = 0;
	private int iHourCnt = 0;

	public TimePicker2(Context context) {
		super(context);
		this.context = context;
		iMinInterval = 1;
		strStTime = "00:00";
		strEndTime = "23:59";
		onCreate();
	}

	public TimePicker2(Context context, String strStTime, String strEndTime, int iMinInterval) {
		super(context);
		this.context = context;
		this.strStTime = strStTime;
		this.strEndTime = strEndTime;
		this.iMinInterval = iMinInterval;
		onCreate();
	}
	

	public TimePicker2(Context context, String strStTime,String strEndTime, String strTargetTime, int iMinInterval) {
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
		inflater.inflate(R.layout.wheel_timepicker, this, true);
		// For "08:20" to "10:40" this is 2, the index of the last hour.
		iHourCnt = Integer.valueOf(strEndTime.split(":")[0]) - Integer.valueOf(strStTime.split(":")[0]);
		WheelView hours = (WheelView) findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context,
				Integer.valueOf(strStTime.split(":")[0]),
				Integer.valueOf(strEndTime.split(":")[0]), 1, "%d" + strHourStr);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(com.hbb20.R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(false);
		// 添加change事件
		hours.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes fired during a drag are skipped here; onScrollingFinished applies the
				// final one.
				if (!scrolling) {
					updateHour(newValue);
				}
			}

			@Override
			public void onChanged(WheelView3 wheel, int oldValue, int newValue) {
			}
		});

		// 添加onscroll事件
		hours.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateHour(hours.getCurrentItem());

			}

			@Override
			public void onScrollingStarted(WheelView3 wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView3 wheel) { 
				scrolling = false;
				updateHour(hours.getCurrentItem());
			}
		});
		Calendar calendar = Calendar.getInstance(); 
		if (strTargetTime==null) {
			hours.setCurrentItem(0);
			updateHour(0);
		}else{
			// A target whose hour lies in range selects that hour and then a minute; any other
			// target selects the first hour.
			if (Integer.valueOf(strStTime.split(":")[0]) <= Integer.valueOf(strTargetTime.split(":")[0]) && Integer.valueOf(strEndTime.split(":")[0])>= Integer.valueOf(strTargetTime.split(":")[0]) ) {
				int hourstr = Integer.valueOf(strTargetTime.split(":")[0])- Integer.valueOf(strStTime.split(":")[0]);
				hours.setCurrentItem(hourstr);
				updateHour(hourstr);
				WheelView mins = (WheelView) findViewById(R.id.mins);
				int minstr = 0;
				// In the start hour the minute index counts from the start minute, so start
				// "08:20", target "08:45" and interval 10 give (45 - 20) / 10 = 2. In other hours
				// it counts from 0, so "09:45" gives 4.
				if (Integer.valueOf(strStTime.split(":")[0]) == Integer.valueOf(strTargetTime.split(":")[0])) {
					minstr = (Integer.valueOf(strTargetTime.split(":")[1])-Integer.valueOf(strStTime.split(":")[1]))/iMinInterval;
				}else{
					if (Integer.valueOf(strEndTime.split(":")[0]) == Integer.valueOf(strTargetTime.split(":")[0])) {
						if (Integer.valueOf(strEndTime.split(":")[1])>=Integer.valueOf(strTargetTime.split(":")[1])) {
							minstr = Integer.valueOf(strTargetTime.split(":")[1])/iMinInterval;
						}else{
							minstr = Integer.valueOf(strTargetTime.split(":")[1])/iMinInterval;
						} 
					} else {
						minstr = Integer.valueOf(strTargetTime.split(":")[1])/ iMinInterval;
					}
				}
				mins.setCurrentItem(minstr>=0?minstr:0); 
			} else {
				hours.setCurrentItem(0);
				updateHour(0);
			}
		} 
	}
	
	private void updateHour(int index) {
		// Start and end minutes are rounded down to the interval; values outside 0 to 59 fall back
		// to 0 and 59.
		int iStMinIndex = Integer.valueOf(strStTime.split(":")[1])/ iMinInterval;
		int iEndMinIndex = Integer.valueOf(strEndTime.split(":")[1])/ iMinInterval;
		int iCurrStartMin;
		int iCurrEndMin;
		int istratmin = iStMinIndex*iMinInterval;
		int iendmin = iEndMinIndex*iMinInterval;
		if (istratmin > 59 || istratmin < 0) {
			istratmin = 0;
		}
		if (iendmin > 59 || iendmin < 0) {
			iendmin = 59;
		}
		// Only the first hour (index 0) and the last hour (index iHourCnt) get a narrower minute
		// range. With "08:20" to "10:40" and interval 10 they show 20 to 50 and 0 to 40.
		if (index == 0) {
			iCurrStartMin = istratmin;
			iCurrEndMin = 59;
		} else {
			if (index == iHourCnt) {
				iCurrStartMin = 0;
				iCurrEndMin = iendmin;
			} else {  
				iCurrStartMin = 0;
				iCurrEndMin = 59;
			}
		}
		WheelView mins = (WheelView) findViewById(R.id.mins);
		int index_cur = mins.getCurrentItem();
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, iCurrStartMin, iCurrEndMin, iMinInterval,  "%d"+strMinStr); 
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(com.hbb20.R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(false);
		// Leaving the first hour, the old index is offset by the start minute: there, minute 30 is
		// index 1 (20 + 10), which becomes index 3 in a range starting at 0. Leaving the last
		// hour, the index is kept because both ranges start at 0.
		if (this.iOldHour==0 && index==0) {
			mins.setCurrentItem(0); 
		}else{
			if (this.iOldHour==0) { 
				mins.setCurrentItem((istratmin+index_cur*iMinInterval)/iMinInterval); 
			} else {
				if (this.iOldHour==iHourCnt) {
					mins.setCurrentItem((index_cur*iMinInterval)/iMinInterval); 
				}else {
					// Entering the first hour from a middle hour subtracts the start minute:
					// minute 40 becomes index 2 (20 + 2 × 10). Minutes at or before the start
					// select the first item.
					if (index==0) {
						int in = index_cur * iMinInterval - istratmin;
						if (in<=0) {
							mins.setCurrentItem(0);
						}else{
							mins.setCurrentItem(in/iMinInterval);
						}
					} else if (index==iHourCnt) { 
						int in = index_cur*iMinInterval;
						if(in>=iendmin){
							if (iendmin==0) {
								mins.setCurrentItem(iendmin/iMinInterval);
							}else{
								mins.setCurrentItem(iendmin/iMinInterval-1);
							}
						}else{
							mins.setCurrentItem(in/iMinInterval);
						}
					} else {
						mins.setCurrentItem(index_cur); 
					}
				}
			} 
		} 
		// Stored last, so the next call knows which range the current minute index belongs to.
		iOldHour = index; 
	}

	public String getTime() {
		String strminTime ;
		WheelView hours = (WheelView) findViewById(R.id.hour);
		WheelView min = (WheelView) findViewById(R.id.mins);
		String strHour = preZero(
				String.valueOf(hours.getCurrentItem() + Integer.valueOf(strStTime.split(":")[0])));
		// Only the first hour's minute index is offset by the rounded start minute, as updateHour
		// sets it. For "08:20" with interval 10, hour index 0 and minute index 1 give "08:30".
		if (hours.getCurrentItem()==0) {
			int istratmin = Integer.valueOf(strStTime.split(":")[1])/ iMinInterval*iMinInterval;
			if (istratmin <= 59) {
				strminTime = preZero(String.valueOf(istratmin+min.getCurrentItem()*this.iMinInterval));
			}else{
				strminTime = preZero(String.valueOf(min.getCurrentItem()*this.iMinInterval));
			}
		}else{
			strminTime = preZero(String.valueOf(min.getCurrentItem()*this.iMinInterval));
		} 
		return strHour+":"+strminTime; 
	}
	
	 
	private String preZero(String str) {
		// Left-pads to two digits, so "7" becomes "07".
		while (str.length() < 2) {
			str = "0" + str;
		}
		return str;
	} 
}
