/*
 * Fills a ListView of glucose readings from a fixed array, one recycled row per reading. getView
 * reads each record's date, stored period number and mg/dL value, converts the value when the
 * saved unit is mmol/L, and colours it by a limit chosen from the period. It also picks a
 * background by the row's place in the list. The unit is read once in the constructor, so a change
 * of the setting shows only in a new adapter.
 */
package com.zendarel.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;

/**
 * Binds an array of BloodGlucoseData rows: date, meal period and value, in the unit the glucose
 * screen uses (SharedPreferences "MeasureUnit", gluUnit 1 = mmol/L, the default, 0 = mg/dL). A
 * value over the limit of its period is shown in red, as on the glucose screen: 100 mg/dL or more
 * when fasting or before a meal, 140 or more after one.
 */
public class GluListAdapter extends BaseAdapter {

	/**
	 * Colour resource ids, not ARGB values; getView resolves them through getResources().getColor.
	 */
	private int nomalColor;
	private int overColor;
	/**
	 * Held by reference, not copied; getCount and getView index it directly, so it must not be
	 * null.
	 */
	private BloodGlucoseData[] GLURecordArray;
	static class ViewHolder {
		TextView tvDate;
		TextView tvPeriod;
		TextView tvGlu;
		LinearLayout rl_glu_content;
	}
	private String username;
	private Context mContext;
	private int unitType;
	/** Labels of the stored period numbers 0-15: the older picker's 13 periods, then fasting, before and after a meal */
	private int[] periodR = new int[]{R.string.morning_time, R.string.before_breakfast, R.string.after_breakfast,
			R.string.before_lunch, R.string.after_lunch, R.string.before_dinner, R.string.after_dinner,
			R.string.before_snack, R.string.after_snack, R.string.before_exercise, R.string.during_exercise,
			R.string.after_exercise, R.string.before_sleep, R.string.stomach_empty, R.string.before_meal,
			R.string.after_meal};

	public GluListAdapter(Context context, String username, BloodGlucoseData[] GLURecordArray) {
		this.overColor = R.color.red;
		this.nomalColor = R.color.black;
		this.username = username;
		mContext = context;
		this.GLURecordArray = GLURecordArray;
		// Only the value 1 selects mmol/L in getView; any other stored number falls to the mg/dL
		// branch.
		unitType = context.getSharedPreferences("MeasureUnit", Context.MODE_PRIVATE).getInt("gluUnit", 1);
	}

	@Override
	public int getCount() {
		return GLURecordArray.length;
	}

	@Override
	public Object getItem(int position) {
		return GLURecordArray[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The row is inflated and its four views are looked up only once; the holder is kept in
		// the tag, so a recycled row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.glu_rl_content_v2, null);
			holder = new ViewHolder();
			holder.tvDate = convertView.findViewById(R.id.tvDate);
			holder.tvPeriod = convertView.findViewById(R.id.tvPeriod);
			holder.tvGlu = convertView.findViewById(R.id.tvGlu);
			holder.rl_glu_content = convertView.findViewById(R.id.rl_glu_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BloodGlucoseData glucose = GLURecordArray[position];
		holder.tvDate.setText(glucose.getDate());
		int period = glucose.getMeasurePeriodIndex();
		// A negative or out-of-range period number leaves the label empty instead of throwing; for
		// example, 16 gives "".
		holder.tvPeriod.setText(period >= 0 && period < periodR.length ? mContext.getString(periodR[period]) : "");

		// The stored value is text in mg/dL. It is parsed once here and used for both the
		// conversion and the colour test.
		float mg = Float.parseFloat(glucose.getGLU());
		if (unitType == 1) {
			// To get mmol/L the value is divided by 18 and rounded to one decimal. 126 / 18 = 7.0,
			// times 10 is 70, and 70 / 10F shows 7.0. 100 gives 5.555…, and 55.55… rounds to 56,
			// shown as 5.6.
			holder.tvGlu.setText(String.valueOf(Math.round(mg / 18 * 10) / 10F) + " " + mContext.getString(R.string.bp_unit_mmol));
		} else {
			// For mg/dL the stored text is shown as it is, without reformatting.
			holder.tvGlu.setText(glucose.getGLU() + " " + mContext.getString(R.string.bp_unit_mg));
		}
		// Periods 2, 4, 6 and 15 are the after-breakfast, after-lunch, after-dinner and after-meal
		// labels of periodR. After-snack (8) and all the others use the lower limit.
		boolean afterMeal = period == 2 || period == 4 || period == 6 || period == 15;
		// The test always uses mg/dL, whatever unit is shown. 130 after dinner (period 6) stays
		// black, but the same 130 before lunch (period 3) turns red.
		holder.tvGlu.setTextColor(mContext.getResources().getColor(mg >= (afterMeal ? 140 : 100) ? overColor : nomalColor));

		// Background by place: a lone row gets the fully rounded shape. Otherwise the first row
		// gets top, the last gets bottom and the rest get middle. With 3 rows, positions 0, 1 and
		// 2 get top, middle and down.
		int itemCount = getCount();
		if (itemCount == 1) {
			holder.rl_glu_content.setBackgroundResource(R.drawable.bg_list);
		} else if (position == 0) {
			holder.rl_glu_content.setBackgroundResource(R.drawable.bg_list_top);
		} else if (position == itemCount - 1) {
			holder.rl_glu_content.setBackgroundResource(R.drawable.bg_list_down);
		} else {
			holder.rl_glu_content.setBackgroundResource(R.drawable.bg_list_middle);
		}
		return convertView;
	}
}
