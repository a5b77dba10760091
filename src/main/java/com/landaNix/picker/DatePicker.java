/*
 * Builds a year, month and day wheel picker whose range starts at a slash-separated start date and
 * runs one hundred years forward, never listing months or days before the start. A year change
 * runs updateYear, which rebuilds the month list (trimmed to the start month in the first year)
 * and then calls updateMonth, which rebuilds the day list and trims the start month at the start
 * day. strNowMonth and strNowDay hold the lists currently shown, and getDate reads them at the
 * wheels' positions. While a wheel is being dragged, change events are ignored, and one update
 * runs when scrolling finishes.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.adapters.ArrayWheelAdapter;
import com.landaNix.util.OnWheelChangedListener;
import com.landaNix.util.OnWheelScrollListener;
import com.landaNix.util.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePicker extends RelativeLayout {
	private Context context;
    // Scrolling flag
    private boolean scrolling = false;
	/**
	 * Day labels currently on the day wheel. This is null until the first updateMonth, which
	 * treats null as having no previous selection to keep.
	 */
	private String[] strNowDay;
	private String[] strNowMonth;
	/**
	 * Split on "/" everywhere, with fields 0, 1 and 2 parsed as year, month and day.
	 */
	private String strStartDate;
	private String strTargetDate;

	/**
	 * Day labels must begin with a two-digit day number, because updateMonth and getDate parse
	 * substring(0, 2) of them.
	 */
	private int[] dateR = new int[]{R.string.day1,R.string.day2,R.string.day3,R.string.day4,R.string.day5,R.string.day6,R.string.day7
									,R.string.day8,R.string.day9,R.string.day10,R.string.day11,R.string.day12,R.string.day13,R.string.day14,R.string.day15,R.string.day16
									,R.string.day17,R.string.day18,R.string.day19,R.string.day20,R.string.day21,R.string.day22,R.string.day23,R.string.day24,R.string.day25
									,R.string.day26,R.string.day27,R.string.day28,R.string.day29,R.string.day30,R.string.day31};
	/**
	 * Month labels must begin with a two-digit month number for getDate, and must be distinct,
	 * because months are located by comparing labels.
	 */
	private int[] monthR = new int[]{R.string.month1,R.string.month2,R.string.month3,R.string.month4,R.string.month5,R.string.month6
													,R.string.month7,R.string.month8,R.string.month9,R.string.month10,R.string.month11,R.string.month12};
	private String[] strMonth = new String[12];
	/**
	 * Prefixes of the day labels for 31-, 30-, 29- and 28-day months. updateMonth assigns these
	 * arrays directly rather than copying them.
	 */
	private String[] strDateTo31 = new String[31];
	private String[] strDateTo30 = new String[30];
	private String[] strDateTo29 = new String[29];
	private String[] strDateTo28 = new String[28];
	/**
	 * Holds the start year plus 0 to 99, each followed by a fixed suffix. The first four
	 * characters are parsed back as the year.
	 */
	private String[] strYear = new String[100];

	public DatePicker(Context context) {
		super(context);
		this.context = context;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		strStartDate = sdf.format(Calendar.getInstance().getTime());
		onCreate();
	}

	public DatePicker(Context context, String strStartDate) {
		super(context);
		this.context = context;
		this.strStartDate = strStartDate;
		onCreate();
	}

	public DatePicker(Context context, String strStartDate, String strTargetDate) {
		super(context);
		this.context = context;
		this.strStartDate = strStartDate;
		this.strTargetDate = strTargetDate;
		onCreate();
	}

	private void onCreate(){
		for(int i=0;i<12;i++)
			strMonth[i] = getResources().getString(monthR[i]);
		for(int i=0;i<31;i++)
			strDateTo31[i] = getResources().getString(dateR[i]);
		for(int i=0;i<30;i++)
			strDateTo30[i] = getResources().getString(dateR[i]);
		for(int i=0;i<29;i++)
			strDateTo29[i] = getResources().getString(dateR[i]);
		for(int i=0;i<28;i++)
			strDateTo28[i] = getResources().getString(dateR[i]);
		// Seeds the month list, so the first updateYear can look up the month wheel's current item
		// before any month adapter is set.
		strNowMonth = strMonth;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				        
		inflater.inflate(R.layout.wheel_datepicker, this, true);
		String[] strSplit = strStartDate.split("/");
		for(int i=0;i<100;i++)
			strYear[i] = (Integer.valueOf(strSplit[0])+i)+"\u5e74";
		final WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
		wv_year.setVisibleItems(5);
		wv_year.setViewAdapter(new YearAdapter(context));
		final WheelView wv_month = (WheelView) findViewById(R.id.wv_month);
		wv_month.setVisibleItems(5);
		final WheelView wv_day = (WheelView) findViewById(R.id.wv_day);
		wv_day.setVisibleItems(5);
		wv_year.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateYear(newValue);
				}
			}

			@Override
			public void onChanged(com.landaNix.util.WheelView3 wheel,
								  int oldValue, int newValue) {
			}
		});
		wv_month.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateMonth(newValue);
				}
			}

			@Override
			public void onChanged(com.landaNix.util.WheelView3 wheel, int oldValue, int newValue) {
			}
		});
		// 添加软滚动监听器
		wv_year.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateYear(wv_year.getCurrentItem());// 更新新的天数
			}

			@Override
			public void onScrollingStarted(com.landaNix.util.WheelView3 wheel) {

			}

			@Override
			public void onScrollingFinished(com.landaNix.util.WheelView3 wheel) {

			}
		});
		// 添加软滚动监听器
		wv_month.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateMonth(wv_month.getCurrentItem());// 更新新的天数
			}
			@Override
			public void onScrollingFinished(
					com.landaNix.util.WheelView3 wheel) {
				scrolling = false;
				updateMonth(wv_month.getCurrentItem());// 更新新的天数
			}
			@Override
			public void onScrollingStarted(
					com.landaNix.util.WheelView3 wheel) {
				scrolling = true;
			}
		});
		
		// Each wheel is positioned before its update call, because updateMonth reads the year
		// wheel's position itself.
		if(strTargetDate==null){
			wv_year.setCurrentItem(0);
			updateYear(0);
		}else{
			try{
				int year = Integer.valueOf(strTargetDate.split("/")[0]);
				year = year - Integer.valueOf(strStartDate.split("/")[0]);
				//設定年
				if(year>=0){
					wv_year.setCurrentItem(year);//對應至第幾個Index
					updateYear(year);//更新月份，0=第一年
					// After the first year the lists are complete, so the target month and day map
					// to value minus one: month 03 and day 15 select indexes 2 and 14.
					if(year>0){//有跨年
						wv_month.setCurrentItem(Integer.valueOf(strTargetDate.split("/")[1])-1);//設定目標月份
						updateMonth(wv_month.getCurrentItem());//更新天數
						wv_day.setCurrentItem(Integer.valueOf(strTargetDate.split("/")[2])-1);//設定目標日期
					}else{//第一年
						int month = 0;
						month = Integer.valueOf(strTargetDate.split("/")[1]);
						// In the first year the month list starts at the start month, so the index
						// is the difference: start month 5 and target month 7 give index 2. A
						// target month before the start month keeps the selection that updateYear
						// chose.
						month = month - Integer.valueOf(strStartDate.split("/")[1]);//判斷是否為同個月
						if(month>=0){//目標月份不早於起始月份
							wv_month.setCurrentItem(Integer.valueOf(strTargetDate.split("/")[1])-Integer.valueOf(strStartDate.split("/")[1]));
							updateMonth(wv_month.getCurrentItem());
							if(month>0){//與今天不同個月
								wv_day.setCurrentItem(Integer.valueOf(strTargetDate.split("/")[2])-1);//設定目標日期
							}else{//今天相同個月
								int day = 0;
								day = Integer.valueOf(strTargetDate.split("/")[2]);
								// In the start month the day list starts at the start day, so
								// start day 10 and target day 14 give index 4. An earlier target
								// day keeps the day that updateMonth chose.
								day = day - Integer.valueOf(strStartDate.split("/")[2]);//判斷是否為同天
								if(day>=0)
									wv_day.setCurrentItem(day);//設定目標日期
							}
						}
					}
				}else{
					wv_year.setCurrentItem(0);
					updateYear(0);
				}
			}catch(Exception e){
				wv_year.setCurrentItem(0);
				updateYear(0);
			}
		}
	}

	/**
	 * Rebuilds the month wheel for year index year. In year 0 only months from the start month
	 * onward are listed: start month 5 gives first = 4 and cnt = 8, positions 4 to 11.
	 */
	private void updateYear(int year) {
		WheelView wv_month = (WheelView) findViewById(R.id.wv_month);

		int first,cnt;
		if(year==0){//起始月份
			int month = Integer.valueOf(strStartDate.split("/")[1]);
			first = month-1;//從起始月份開始
			cnt = 12-month+1;//到12月
		}else{//其他所有月份
			first = 0;//從1月
			cnt = 12;//到12月
		}
		int monthIndex = 0;//起始index,改成略過起始月份前面所有月份
		// Read before strNowMonth is replaced, because it names the month to keep.
		String ss = strNowMonth[wv_month.getCurrentItem()];

		strNowMonth = new String[cnt];
		for(int i=0;i<12;i++){
			if(ss.equals(strMonth[i]))
				monthIndex = (cnt!=12) ? ((i<first) ? 0 : i-first) : i;//如果不是12個月就要減first,否則輸出i
			if(i>=first)
				strNowMonth[i-first] = strMonth[i];
		}

		//更新數目，starting at current date
		ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(context, strNowMonth);
		monthAdapter.setTextSize(20);
		wv_month.setViewAdapter(monthAdapter);
		wv_month.setCurrentItem(monthIndex);

		updateMonth(wv_month.getCurrentItem());//天數也更新
	}

	/**
	 * Rebuilds the day wheel for the month at monthIndex in strNowMonth and the year taken from
	 * the year wheel, then tries to keep the previously selected day label.
	 */
	private void updateMonth(int monthIndex) {
		WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
		WheelView wv_day = (WheelView) findViewById(R.id.wv_day);
		// Saved together with the old list before strNowDay is replaced, so the old selection can
		// be found again by its label.
		int daynow =wv_day.getCurrentItem(); //記錄原本的天數
		String[] str = strNowDay;
		int year = wv_year.getCurrentItem();
		//取得年值
		int yearStr = Integer.valueOf(strYear[year].substring(0, 4));
		int monthIndex1=0;//選擇月份的index
		//找月份的index
		for(int i=0;i<12;i++)
			if(strMonth[i].equals(strNowMonth[monthIndex]))monthIndex1 = i;
		// Only the first listed month of year 0, the start month, is trimmed at the start day.
		if(year==0 && monthIndex==0){//起始日期
			String[] arrayStrDay;
			if(monthIndex1==0 || monthIndex1==2 || monthIndex1==4 || monthIndex1==6 || monthIndex1==7 || monthIndex1==9 || monthIndex1==11)//大月
				arrayStrDay = strDateTo31;
			else if(monthIndex1==3 || monthIndex1==5|| monthIndex1==8 || monthIndex1==10)//小月
				arrayStrDay = strDateTo30;
			else if(monthIndex1==1){//2月
				if((yearStr-2012)%4==0)//如果為閏年
					arrayStrDay = strDateTo29;
				else
					arrayStrDay = strDateTo28;
			}else
				arrayStrDay = strDateTo28;

			int day = Integer.valueOf(strStartDate.split("/")[2]);//起始日期
			// Sized as month length minus start day plus one: start day 20 in a 31-day month gives
			// 12 entries, days 20 to 31.
			strNowDay = new String[arrayStrDay.length-day+1];
			int strNowDayIndex = 0;
			for(int i=0;i<arrayStrDay.length;i++){
				if(Integer.valueOf(arrayStrDay[i].substring(0, 2))>=day){
					strNowDay[strNowDayIndex] = arrayStrDay[i];
					strNowDayIndex++;
				}
			}
		}else{//其他日期
			if(monthIndex1==0 || monthIndex1==2 || monthIndex1==4 || monthIndex1==6 || monthIndex1==7 || monthIndex1==9 || monthIndex1==11)//大月
				strNowDay = strDateTo31;
			else if(monthIndex1==3 || monthIndex1==5|| monthIndex1==8 || monthIndex1==10)//小月
				strNowDay = strDateTo30;
			else if(monthIndex1==1){//2月
				if((yearStr-2012)%4==0){//如果為閏年
					strNowDay = strDateTo29;
				}else
					strNowDay = strDateTo28;
			}else
				strNowDay = strDateTo28;
		}
		//更新天數
		//更新数目，starting at current date
		ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(context, strNowDay);
		dayAdapter.setTextSize(20);
		wv_day.setViewAdapter(dayAdapter);
		// No previous list exists on the first call, so the day wheel starts at its first item.
		if(str==null){
			wv_day.setCurrentItem(0);
		}else {
			try{
				String monthSr = str[daynow]; //記錄原本的天數
				int daynow1=0;
				// If the old label is absent, such as day 31 after moving to a 30-day month,
				// daynow1 stays 0. An out-of-range old index also ends at 0 through the catch.
				for(int i=0;i<strNowDay.length;i++){
					if(strNowDay[i].equals(monthSr))daynow1=i;
				}
				wv_day.setCurrentItem(daynow1);
			}catch(Exception e){
				wv_day.setCurrentItem(0);
			}
		}
	}
	
	/**
	 * Returns the selected date
	 */
	public String getDate() {
		WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
		WheelView wv_month = (WheelView) findViewById(R.id.wv_month);
		WheelView wv_day = (WheelView) findViewById(R.id.wv_day);

		// Uses the first four characters of the year label and the first two of the month and day
		// labels. The indexes line up only while strNowMonth and strNowDay match the current
		// adapters.
		return strYear[wv_year.getCurrentItem()].substring(0,4)+"/"+strNowMonth[wv_month.getCurrentItem()].substring(0,2)+"/"+strNowDay[wv_day.getCurrentItem()].substring(0,2);
	}

	/**
	 * Adapter for the year wheel.
	 */

	private class YearAdapter extends AbstractWheelTextAdapter{
		
		protected YearAdapter(Context context) {
			super(context);
			ArrayWheelAdapter<String> stringArrayWheelAdapterYear= new ArrayWheelAdapter<String>(context, strYear);
			final WheelView wv_year  = (WheelView) findViewById(R.id.wv_year);
			stringArrayWheelAdapterYear.setTextSize(20);
			wv_year.setViewAdapter(stringArrayWheelAdapterYear);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
		@Override
		public int getItemsCount() {
			return strYear.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return strYear[index];
		}
		
	}

}
