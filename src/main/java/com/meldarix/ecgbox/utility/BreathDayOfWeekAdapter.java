/*
 * Supplies the seven weekday header cells for a calendar grid. Each cell is a plain centered
 * TextView whose label is looked up by resource name, in Sunday-first order.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldarix.ecgbox.helper.RHelper;

public class BreathDayOfWeekAdapter extends BaseAdapter  {

	private Context mContext;
	
	
    public BreathDayOfWeekAdapter(Context c) 
    {
    	this.mContext = c;
    }
    
	@Override
	public int getCount() {

		return 7;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		TextView tv;
		
		//week starts on Sunday
        int[] week_days = new int[7];	        
        // Reading the text, the day7 string goes first and day1 to day6 follow. This matches the
        // existing Sunday-first comment and the month grid, whose column 0 is Calendar.SUNDAY.
        week_days[0] = RHelper.getIdByName(mContext, "string", "ecg_day7_of_week");					
		week_days[1] = RHelper.getIdByName(mContext, "string", "ecg_day1_of_week");
		week_days[2] = RHelper.getIdByName(mContext, "string", "ecg_day2_of_week");
		week_days[3] = RHelper.getIdByName(mContext, "string", "ecg_day3_of_week");
		week_days[4] = RHelper.getIdByName(mContext, "string", "ecg_day4_of_week");
		week_days[5] = RHelper.getIdByName(mContext, "string", "ecg_day5_of_week");
		week_days[6] = RHelper.getIdByName(mContext, "string", "ecg_day6_of_week");
		
		if (v == null) {
			// Text, size, color and padding are set only when a new view is created here.
			tv = new TextView(mContext);
			tv.setText(mContext.getResources().getString(week_days[position]));
			tv.setClickable(false);
			tv.setTextSize(11);
			
			if (Build.VERSION.SDK_INT >= 23) {
				tv.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_general_text_color")));
			}else{
				tv.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext,"ecg_general_text_color")));
			}
			
			
			
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(3, 3, 3, 3);
		} else {
			// A reused view is returned as it is, keeping the label from when it was first built.
			tv = (TextView) v;
		}
		return tv;
	}
}
