/*
 * Shows a day wheel covering iItemCnt days before today plus today, an hour wheel, and a minute
 * wheel stepping by iMinInterval, and converts their positions to and from "yyyy/MM/dd HH:mm"
 * text. onCreate fills the wheels and sets them to the current time, getDateTime reads the
 * positions back, and setDateTime does the reverse. Day positions are offsets from today, so index
 * iItemCnt is today.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期與時間選擇器
 */
public class DateTimePicker extends RelativeLayout {

    private Context context;
    // 今天之前可選的天數，今天位於第iItemCnt個項目
    private int iItemCnt;
    /**
     * Minute step: minute index times this value gives the minute, so it must be positive.
     */
    private int iMinInterval;

    /**
     * Day adapter
     */
    private class DayArrayAdapter extends AbstractWheelTextAdapter {
        /**
         * Today at construction. daysCount copies iItemCnt when this adapter is created, so
         * onCreate must run after the constructor has set it.
         */
        Calendar calendar;

        // Count of days to be shown
        private final int daysCount = iItemCnt ;

        /**
         * Constructor
         */
        protected DayArrayAdapter(Context context, Calendar calendar) {
            super(context, R.layout.datetimepick_day, 0);
            this.calendar = calendar;

            setItemTextResource(R.id.time2_monthday);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // With iItemCnt 7, row 0 is seven days ago and row 7 is offset 0, today. The clone
            // leaves the shared calendar unchanged.
            int day = index - daysCount;
            Calendar newCalendar = (Calendar) calendar.clone();
            newCalendar.add(Calendar.DAY_OF_MONTH, day);

            View view = super.getItem(index, cachedView, parent);

            //星期文字
            TextView weeksTextView = (TextView) view.findViewById(R.id.time2_weekday);
            if( day == 0 )
                weeksTextView.setText("" );
            else
            {
                // Calendar numbers weekdays from Sunday as 1, so Sunday maps to the seventh
                // weekday resource.
                switch(Integer.valueOf(newCalendar.get(Calendar.DAY_OF_WEEK)) ){
                    case 1: weeksTextView.setText(DateTimePicker.this.getResources().getString(R.string.day7_of_week)); break ;//"Sun."
                    case 2: weeksTextView.setText(DateTimePicker.this.getResources().getString(R.string.day1_of_week)); break ;//"Mon."
                    case 3: weeksTextView.setText(DateTimePicker.this.getResources().getString(R.string.day2_of_week)); break ;//"Tue."
                    case 4: weeksTextView.setText(DateTimePicker.this.getResources().getString(R.string.day3_of_week)); break ;//"Wed."
                    case 5: weeksTextView.setText(DateTimePicker.this.getResources().getString(R.string.day4_of_week)); break ;//"Thu."
                    case 6: weeksTextView.setText(DateTimePicker.this.getResources().getString(R.string.day5_of_week)); break ;//"Fri."
                    case 7: weeksTextView.setText(DateTimePicker.this.getResources().getString(R.string.day6_of_week)); break ;//"Sat."
                }
            }

            //月份日期文字，今天顯示為Today
            TextView czcxdayTextView = (TextView) view.findViewById(R.id.time2_monthday);
            if (day == 0) {
                czcxdayTextView.setText("     Today");
                czcxdayTextView.setTextColor(0xFF0000F0);
            } else {
                czcxdayTextView.setText(new SimpleDateFormat("MM/dd").format(newCalendar.getTime()) );
                czcxdayTextView.setTextColor(0xFF111111);
            }

            return view;
        }

        @Override
        public int getItemsCount() {
            // One row per earlier day, plus today.
            return daysCount + 1 ;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Row text is written directly in getItem.
            return "";
        }
    }

    /**
     * Constructor
     * @param context the current context
     */
    public DateTimePicker(Context context) {
        super(context);
        this.context = context;
        // Defaults give two rows, yesterday and today, and one-minute steps.
        this.iItemCnt = 1 ;
        this.iMinInterval = 1 ;
        onCreate();
    }


    /**
     * Constructor
     * @param context the current context
     */
    public DateTimePicker(Context context,int iItemCnt,int iMinInterval) {
        super(context);
        this.context = context;
        this.iItemCnt = iItemCnt ;
        this.iMinInterval = iMinInterval ;

        onCreate();
    }

    /**
     * Creates view
     */
    private void onCreate()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.wheel_datetimepicker, this, true);

        WheelView hours = (WheelView) findViewById(R.id.hour);
        NumericWheelAdapter timeHHAdapter = new NumericWheelAdapter(context, 0, 23, 1, "%02d");
        timeHHAdapter.setItemResource(R.layout.wheel_text_item);
        timeHHAdapter.setItemTextResource(com.hbb20.R.id.text);
        hours.setViewAdapter(timeHHAdapter);
        hours.setCyclic(true);

        WheelView mins = (WheelView) findViewById(R.id.mins);
        // With step 5 this holds (59 - 0) / 5 + 1 = 12 items, 00 to 55.
        NumericWheelAdapter timeMMAdapter = new NumericWheelAdapter(context, 0, 59, iMinInterval, "%02d");
        timeMMAdapter.setItemResource(R.layout.wheel_text_item);
        timeMMAdapter.setItemTextResource(com.hbb20.R.id.text);
        mins.setViewAdapter(timeMMAdapter);
        mins.setCyclic(true);

        Calendar calendar = Calendar.getInstance();
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        // Rounds down to the step: minute 37 with step 5 gives index 7, shown as 35.
        mins.setCurrentItem(calendar.get(Calendar.MINUTE)/iMinInterval);

        WheelView days = (WheelView) findViewById(R.id.day);
//WheelView时间滚动
        DayArrayAdapter adapter = new DayArrayAdapter(context, calendar);
        days.setViewAdapter(adapter);
        days.setCurrentItem(iItemCnt);
    }

    public String getDateTime() {
        WheelView hours = (WheelView) findViewById(R.id.hour);
        WheelView mins = (WheelView) findViewById(R.id.mins);
        WheelView days = (WheelView) findViewById(R.id.day);

        String strHour =addZeroPerfix( String.valueOf(hours.getCurrentItem()) ,2);
        // Index times step restores the minute, e.g. 7 * 5 = 35.
        String strMins =String.valueOf(mins.getCurrentItem()*iMinInterval );
        int calDay = days.getCurrentItem();

        Calendar newCalendar = Calendar.getInstance();
        // Applies the row's offset to the current clock at call time, not to the adapter's
        // calendar.
        newCalendar.add(Calendar.DAY_OF_MONTH, calDay - iItemCnt  );

        String value = new SimpleDateFormat("yyyy/MM/dd").format( newCalendar.getTime() ) ;
        return value + " " + addZeroPerfix(strHour,2) + ":" + addZeroPerfix(strMins,2);
    }

    public void setDateTime(String value) {

		try{
	        WheelView hours = (WheelView)findViewById(R.id.hour);
	        WheelView mins = (WheelView)findViewById(R.id.mins);
	        WheelView days = (WheelView)findViewById(R.id.day);

	        // Parse failures are swallowed by the catch, possibly after the hour and minute wheels
	        // have already moved.
	        String[] strSplit = value.split(" "); //yyyy/MM/dd HH:mm
	        String[] strTime = strSplit[1].split(":");

	        hours.setCurrentItem(Integer.valueOf(strTime[0]) );
	        mins.setCurrentItem( Integer.valueOf(strTime[1]) / iMinInterval );

	        String pathForm = "yyyy/MM/dd";
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pathForm);

	        Date beginDate = simpleDateFormat.parse(strSplit[0]);

	        Calendar calendar = Calendar.getInstance();
	        String strNow = simpleDateFormat.format(calendar.getTime());
	        Date endate = simpleDateFormat.parse(strNow);
	        // 與今天相差的天數
	        float res = Math.round((endate.getTime() - beginDate.getTime())/(1000.0*60*60*24));
	        days.setCurrentItem(iItemCnt-(int)res );

		}catch(Exception e){

        }
    }

    /**
     * Left-pads with zeros to iCnt characters, or cuts to the first iCnt: "7" becomes "07" and
     * "123" becomes "12".
     */
    private String addZeroPerfix(String value, int iCnt )
    {

        if( value.length()>= iCnt )
        {
            return value.substring(0,iCnt );
        }else
        {
            while(value.length() < iCnt)
            {
                value = "0" + value;
            }
            return value;
        }
    }
}
