/*
 * Sets up a month grid. refreshDays reads the month calendar, which is held on day 1, and builds a
 * flat array of day-number strings. Empty strings fill the columns before the 1st and round the
 * length up to whole weeks. getView then draws each cell: it compares the cell's date with today
 * and with lastPickedDate to choose colours, greys out and disables dates after now, and shows an
 * icon for days found in items. While it draws, it records where today and the picked date sit,
 * and the position getters report those values afterwards.
 */
package com.zallaNo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {

	// region 宣告成員變數
	private static final int FIRST_DAY_OF_WEEK = 0;

	private final CommonFunction commonFun = new CommonFunction();

	private final Context mContext;
	/**
	 * This is the caller's own Calendar object, not a copy. refreshDays reads its weekday, so it
	 * must still be on day 1 whenever refreshData runs.
	 */
	private final Calendar month;
	/**
	 * Compared by string equality with the year/month/day strings that getView builds. A null
	 * value or one in another form matches no cell.
	 */
	private String lastPickedDate;
	public String[] days;
	private int textColor = 0xFF898989;
	private int focusColor = Color.BLACK;
	private int todayColor = Color.WHITE;
	private int afterTodayColor = 0xFFCDCACB;
	/**
	 * Both positions are written only when getView draws the matching cell, so until then they
	 * keep 0 or a value from an earlier draw.
	 */
	private int lastFocusedPosition = 0;
	private int todayPosition = 0;
	/**
	 * Consumed by isFirstPick and set back to true by refreshData.
	 */
	private boolean blIsFirstPick = true;

	public CalendarAdapter(Context context, Calendar monthCalendar,
			String selectDate) {
		month = monthCalendar;
		// This also moves the caller's calendar, because the object is shared.
		month.set(Calendar.DAY_OF_MONTH, 1);
		this.mContext = context;

		lastPickedDate = selectDate;

		// Starts empty. setItems may replace it, even with null, and getView allows for that.
		this.items = new ArrayList<String>();
		this.refreshDays();
	}

	@Override
	public int getCount() {
		// One grid cell per array entry, blank padding cells included.
		return days.length;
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

		View v = convertView;
		// Inflate only when there is no recycled view to reuse.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);

			v.setSoundEffectsEnabled(false);
		}

		// day_cell
		TextView dayView = (TextView) v
				.findViewById(R.id.tvCalendarItemDate);
		// A padding cell before the 1st or after the last day.
		if (days[position].equals("")) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setBackgroundResource(R.drawable.item_background_50);
		} else {
			Calendar selectCalendar = Calendar.getInstance();
			// Midnight of the cell's day. Seconds and milliseconds keep their current values,
			// because this set call leaves them alone.
			selectCalendar.set(month.get(Calendar.YEAR),
					month.get(Calendar.MONTH),
					Integer.parseInt(days[position]), 0, 0);

			Calendar today = Calendar.getInstance();
			String selectDate = (month.get(Calendar.YEAR)) + "/"
					+ commonFun.putZeroIn2Digit("" + (month.get(Calendar.MONTH) + 1)) + "/"
					+ commonFun.putZeroIn2Digit(days[position]);
			String todayDate = (today.get(Calendar.YEAR)) + "/" 
					+ commonFun.putZeroIn2Digit("" + (today.get(Calendar.MONTH) + 1)) + "/"
					+ commonFun.putZeroIn2Digit("" + today.get(Calendar.DAY_OF_MONTH));
			// The day numbers are compared without padding, so "7" matches the 7th.
			if (month.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& month.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& days[position].equals("" + today.get(Calendar.DAY_OF_MONTH))) {
				// 設定今天背景及文字顏色
				if (todayDate.equals(lastPickedDate)) {
					v.setBackgroundResource(R.drawable.item_background_today_pressed);
					dayView.setTextColor(focusColor);
				} else {
					v.setBackgroundResource(R.drawable.item_background_today_50);
					dayView.setTextColor(todayColor);
				}
				todayPosition = position;
			} else {
				// 設定平日背景及文字顏色
				if (selectDate.equals(lastPickedDate)) {
					dayView.setTextColor(focusColor);
					v.setBackgroundResource(R.drawable.item_background_pressed);
					lastFocusedPosition = position;
				} else {
					v.setBackgroundResource(R.drawable.item_background_50);
					dayView.setTextColor(textColor);
				}
			}

			// 設定今天之後的日期為無法點選、點選無反應及文字顏色
			if (selectCalendar.after(today)) {
				v.setSoundEffectsEnabled(false);
				dayView.setClickable(false);
				dayView.setFocusable(false);
				dayView.setTextColor(afterTodayColor);
			}
		}

		dayView.setText(days[position]);

		// create date string for comparison

		String date = days[position];

		// Pads a one-digit day, so "5" becomes "05", because items holds two-digit day strings.
		// Blank cells stay empty and never match.
		if (date.length() == 1) {
			date = "0" + date;
		}

		ImageView iw = (ImageView) v.findViewById(R.id.date_icon);

		if (date.length() > 0 && items != null && items.contains(date)) {
			iw.setVisibility(View.VISIBLE);
		} else {
			iw.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	private void refreshDays() {
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = month.get(Calendar.DAY_OF_WEEK);

		// 最後一天是星期幾
		int prefix = getMaximumDayOfWeek(lastDay, firstDay);
		
		int prefixLastDay = 0;
		// A prefix of 7 means the month ends in the last column. Otherwise 7 - prefix trailing
		// blanks are needed, for example 2 when prefix is 5.
		if (prefix != 7) {
			// 在lastDay上多加數字已補成七的倍數
			prefixLastDay = Math.abs(7 - prefix);
		}

		// For the example: 30 + 4 - 1 + 2 = 35 cells, which is five full weeks.
		if (firstDay == 1) {
			days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6) + prefixLastDay];
		} else {
			days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)
					+ prefixLastDay];
		}

		int j = FIRST_DAY_OF_WEEK;

		// Adjust calendar order
		if (firstDay > 1) {
			// This loop leaves j at firstDay, so numbering starts at index firstDay - 1. For a
			// Wednesday start, indices 0 to 2 stay blank and index 3 gets "1". A Sunday start uses
			// j = 1, so numbering begins at index 0.
			for (j = 0; j < (firstDay - FIRST_DAY_OF_WEEK); j++) {
				days[j] = "";
			}
		} else {
			j = 1;
		}

		int dayNumber = 1;

		for (int i = j - 1; i < days.length; i++) {
			if (dayNumber <= lastDay) {
				days[i] = "" + dayNumber;
				dayNumber++;
			} else {
				days[i] = "";
			}
		}

	}

	/**
	 * The new colours apply on the next getView; nothing is redrawn here.
	 */
	public void setTextColor(int text, int focus, int today, int afterToday) {
		textColor = text;
		focusColor = focus;
		todayColor = today;
		afterTodayColor = afterToday;
	}

	private ArrayList<String> items; // 需顯示標記的日期（兩位數的日）

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}
	
	/**
	 * 跟新資料
	 * 
	 * @parameter lastPickedDate 最近點擊日期
	 * @return void 回傳型態
	 */
	public void refreshData(String lastPickedDate) {
		// Rebuilds days from the month's current state but does not notify attached views itself.
		blIsFirstPick = true;
		
		refreshDays();
		refreshLastPickedDate(lastPickedDate);
	}
	
	/**
	 * 跟新點的日期
	 * 
	 * @parameter lastPickedDate 最近點擊日期
	 * @return void 回傳型態
	 */
	private void refreshLastPickedDate(String lastPickedDate) {
		this.lastPickedDate = lastPickedDate;
	}

	public int getLastFocusedPosition() {
		return lastFocusedPosition;
	}

	public int getTodayPosition() {
		return todayPosition;
	}

	/**
	 * 查尋是否第一次點到日期
	 * 
	 * @parameter 無
	 * @return blIsFirstPick 記錄是否第一次點到日期
	 * @return boolean 回傳型態
	 */
	public boolean isFirstPick() {
		// Returns true once after construction or refreshData, then false until the next
		// refreshData.
		boolean blTemp = blIsFirstPick;
		blIsFirstPick = false;
		return blTemp;
	}

	/**
	 * 取得最後一天是星期幾
	 * 
	 * @parameter lastDay 最後一天的日期
	 * @parameter firstDay 第一天是星期幾
	 * @return int 最後一天是星期幾
	 */
	private int getMaximumDayOfWeek(int lastDay, int firstDay) {
		// A value above 7 wraps back: 31%7 + 7 - 1 = 9, and 9 - 7 = 2, so a 31-day month starting
		// on Saturday ends on Monday.
		int dayOfWeek = (Integer.valueOf(lastDay % 7) + firstDay - 1);
		
		if (dayOfWeek > 7) {
			//取絕對值
			dayOfWeek = Math.abs(7 - dayOfWeek);
		}
		
		return dayOfWeek;
	}
	
	// endregion
}
