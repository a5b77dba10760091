/*
 * Supplies the seven weekday header cells for a grid. Each cell is a centred TextView labelled
 * from the string resource at its position.
 */
package com.zallaNo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.tianruihealth.R;

public class DayOfWeekAdapter extends BaseAdapter {

	// region 宣告成員變數
	private int[] dayOfWeek = {R.string.day7_of_week, 
							   R.string.day1_of_week,
							   R.string.day2_of_week,
							   R.string.day3_of_week, 
							   R.string.day4_of_week, 
							   R.string.day5_of_week,
							   R.string.day6_of_week };
	private Context mContext;

	public DayOfWeekAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dayOfWeek.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView dayView;
		// A label is built only when there is nothing to recycle; a recycled view is returned with
		// its text as it was. The padding is given in pixels.
		if (convertView == null) { 
			dayView = new TextView(mContext);
			dayView.setText(mContext.getResources().getString(dayOfWeek[position]));
			dayView.setClickable(false);
			dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_day_title));
			dayView.setGravity(Gravity.CENTER);
			dayView.setPadding(3, 0, 3, 0); 
		} else { 
			dayView = (TextView) convertView;
		}

		return dayView;
	}
	// endregion
}
