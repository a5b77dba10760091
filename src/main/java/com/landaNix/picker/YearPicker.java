/*
 * Shows one scrolling column of a hundred consecutive years and reports the selected one as text.
 * The constructor builds the year strings, wraps them in an adapter on a five-row wheel and
 * selects the target year. getDate maps the wheel's current index back into that same array.
 */
package com.landaNix.picker;

import android.content.Context;
import android.widget.RelativeLayout;

import com.landaNix.adapters.ArrayWheelAdapter;
import com.landaNix.util.WheelView;

/**
 * One wheel of years, 100 of them from the start year (as the year wheel of DatePicker).
 * getDate returns the chosen year as "yyyy".
 */
public class YearPicker extends RelativeLayout {
	private final String[] strYear = new String[100];
	private final WheelView wv_year;

	/**
	 * The target comes as "yyyy" or "yyyy/MM/dd"; one outside the years selects the first year.
	 */
	public YearPicker(Context context, String strStartYear, String strTargetDate) {
		super(context);
		// Only the part before the first slash is read, so a full date works as the start too; a
		// non-numeric start throws out of the constructor.
		int startYear = Integer.valueOf(strStartYear.split("/")[0]);
		for (int i = 0; i < strYear.length; i++)
			strYear[i] = String.valueOf(startYear + i);
		wv_year = new WheelView(context);
		wv_year.setVisibleItems(5);
		ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(context, strYear);
		yearAdapter.setTextSize(20);
		wv_year.setViewAdapter(yearAdapter);
		addView(wv_year, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		try {
			// Example: start 1950 and target "1987/06/12" give index 37. A year out of range is
			// ignored by the non-cyclic wheel, which stays on item 0; a non-numeric target throws,
			// and the catch selects 0.
			wv_year.setCurrentItem(Integer.valueOf(strTargetDate.split("/")[0]) - startYear);
		} catch (Exception e) {
			wv_year.setCurrentItem(0);
		}
	}

	public String getDate() {
		// The wheel is not cyclic and holds exactly strYear's items, so its index always falls
		// within the array.
		return strYear[wv_year.getCurrentItem()];
	}
}
