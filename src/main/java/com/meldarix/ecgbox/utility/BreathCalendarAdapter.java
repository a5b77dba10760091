/*
 * Lays out one month as a grid of day cells for a calendar view, whose columns start on Sunday.
 * refreshDays fills days with day-number strings and blank padding, getCount reports its length,
 * and getView styles each cell. Styling uses today's date and the static lastPickedDate of
 * BreathTrainingCalendarActivity, and getView writes todayPosition and lastFocusedPosition back
 * there. Days listed in items, as two-digit strings, show a marker icon.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.ui.BreathTrainingCalendarActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class BreathCalendarAdapter extends BaseAdapter {

	private Calendar month;        
	public String[] days;
	private Context mContext;
	private ArrayList<String> items;
	private Calendar selectedDate;
	static final int FIRST_DAY_OF_WEEK = 0; 
	
	public BreathCalendarAdapter(Context c, Calendar monthCalendar,String string) {   //constructor
		
		 // month is the caller's Calendar, not a copy, so moving it to day 1 here and in
		 // refreshDays also changes the caller's object; selectedDate is cloned beforehand and
		 // keeps the original day.
		 month = monthCalendar;
         selectedDate = (Calendar)monthCalendar.clone();
         mContext = c;
         
         month.set(Calendar.DAY_OF_MONTH, 1);//set the starting day of the month as the first day
		 items =new ArrayList<String>();
		 
		 refreshDays();//in this method we store all days values 
		 c.getResources().getConfiguration();
	}

	//used to set items array value
	public void setItems(ArrayList<String> items) {
		// Entries must be zero-padded day strings such as "05" to match getView's check;
		// refreshDays later clears this same list in place.
		this.items=items;
	}
	
	//total number of cells (in our case days)
	public int getCount() {
		return days.length;
	}

	public Object getItem(int position) {
		return null;
	}

	//we do not need item id's
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int pos, View v, ViewGroup parent){
		if(v == null)
		{
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v =  vi.inflate(RHelper.getIdByName(mContext, "layout", "ecg_calendar_item"), null);
		
		v.setSoundEffectsEnabled(false);  
		
		}
	    //get a reference to the textview object
	    TextView dayView = (TextView) v.findViewById(RHelper.getId(mContext,"tvCalendarItemDate"));

	    // An empty string marks padding before the first day or after the last one.
	    if (days[pos].equals(""))  {  
	      dayView.setClickable(false);  
	      dayView.setFocusable(false);  
	      v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_monthcalendardatetitle"));
	    } else  {
		
		//create date string for comparison
		String date = days[pos];
		
		//set special color for selected date and today's date
		String currentDateString = "";
		
		Calendar monthPosCalendar = Calendar.getInstance();
		// Hour and minute are set to 0, but the seconds and milliseconds keep their values from
		// getInstance.
		monthPosCalendar.set(month.get(Calendar.YEAR),month.get(Calendar.MONTH),Integer.parseInt(date),0,0);
		// Built as year/MM/dd, the same form as cDate, so it can be compared with lastPickedDate.
		currentDateString = String.valueOf(month.get(Calendar.YEAR)) + "/" + String.format("%02d", month.get(Calendar.MONTH)+1) + "/"  + String.format("%02d", Integer.parseInt(date));
								
		//today's date
         Calendar dayPerMonth = Calendar.getInstance();
         String cDate = String.valueOf(dayPerMonth.get(Calendar.YEAR)) + "/" + String.format("%02d", dayPerMonth.get(Calendar.MONTH)+1)+ "/"  + String.format("%02d", dayPerMonth.get(Calendar.DAY_OF_MONTH));
				
          // Matches only when the grid's month is the current month and the cell's day is today's
          // day.
          if((month.get(Calendar.YEAR) == dayPerMonth.get(Calendar.YEAR)) && (month.get(Calendar.MONTH) == dayPerMonth.get(Calendar.MONTH)) && (days[pos].equals("" + dayPerMonth.get(Calendar.DAY_OF_MONTH)) ))
          {
        		  // Today's cell always gets the today background; its text gets the focus color
        		  // only when today is also the picked date.
        		  if (cDate.equals(BreathTrainingCalendarActivity.lastPickedDate))
        		  {           		  
							v.setBackgroundColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_calendar_bg_today")));
						
						if (Build.VERSION.SDK_INT >= 23) {
							dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_calendar_focus_color")));
						}else{
							dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext,"ecg_calendar_focus_color")));
						}
        		  }
	              else
	              {
	              				v.setBackgroundColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_calendar_bg_today")));
	              				if (Build.VERSION.SDK_INT >= 23) {
									dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_calendar_today_color")));
								}else{
									dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext,"ecg_calendar_today_color")));
								}
	              			  
	              }	              
	              // Recorded so the activity can find today's cell again.
	              BreathTrainingCalendarActivity.todayPosition = pos;
          } 
          else if(currentDateString.equals(BreathTrainingCalendarActivity.lastPickedDate))
          {
        		  // A picked date other than today gets the focus text color and the select
        		  // background.
        		  if (Build.VERSION.SDK_INT >= 23) {
        			  dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_calendar_focus_color")));
	  		  }else{
	  			  dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext,"ecg_calendar_focus_color")));
	  		  }
        		  
        		  
        		  v.setBackgroundColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_calendar_bg_select")));
        		  // Updated each time the picked cell is drawn.
        		  BreathTrainingCalendarActivity.lastFocusedPosition = pos;
          }
          else
          {
        		 
        	  // All other dates get the default cell background and text color.
        	  v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_monthcalendardatetitle"));
        	  if (Build.VERSION.SDK_INT >= 23) {
        		  dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_calendar_text_color")));
        	  }else{
        		  dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext,"ecg_calendar_text_color")));
        	  }
          }

		//disable dates after today's date
                 if(monthPosCalendar.after(dayPerMonth))
                 {
                	 // Runs after the styling above, so any day after the current moment ends up
                	 // non-clickable in the after-today color, whatever branch it took.
                	 v.setSoundEffectsEnabled(false);  
                     dayView.setClickable(false);
                     dayView.setFocusable(false);
                     if (Build.VERSION.SDK_INT >= 23) {
                    	 dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext,"ecg_calendar_after_today_color")));
    			  }else{
    				  dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext,"ecg_calendar_after_today_color")));
    			  }
                 } 
	
	    }
	    
	    dayView.setText(days[pos]);
	    
		String date = days[pos];
		if(date.length()==1) {
	   	  // A one-digit day such as "7" becomes "07" to match the padded items entries; blank
	   	  // cells stay empty and never show the icon.
	   	  date = "0"+date;
	    }
		ImageView imgView = (ImageView) v.findViewById(RHelper.getId(mContext,"date_icon"));   
		if(date.length()>0 && items!=null && items.contains(date))
		{
			imgView.setVisibility(View.VISIBLE);
		}
		else
		{
			imgView.setVisibility(View.INVISIBLE);
		}
				
		return v;
	}

	public void refreshDays()
	{
		
		// This clears whatever list setItems supplied, so markers must be set again after a
		// refresh.
		items.clear();  

		month.set(Calendar.DAY_OF_MONTH, month.getActualMinimum(Calendar.DAY_OF_MONTH));
		int maximumDayOfMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);//30
		int firstDayOfMonth = month.get(Calendar.DAY_OF_WEEK);//2

        // For a 30-day month starting on Monday (DAY_OF_WEEK 2), this returns 3, leaving 4
        // trailing blank cells.
        int loopCount = getMaximumDayOfMonthOnWeek(maximumDayOfMonth, firstDayOfMonth);

        int remainPerWeekDay = 0;
        if(loopCount != 7)
        	remainPerWeekDay = Math.abs(7-loopCount);

        /**
         * Calendar header string from sunday
         */
        if(firstDayOfMonth == Calendar.SUNDAY)
        {
           // A Sunday start needs no leading blanks; for example, 31 days + 0 + 4 = 35 cells.
           days=new String[maximumDayOfMonth + FIRST_DAY_OF_WEEK + remainPerWeekDay];
        }
        else
        {
           // In the Monday example this is 30 + 2 - 1 + 4 = 35 cells, five full weeks.
           days=new String[maximumDayOfMonth + firstDayOfMonth - 1 + remainPerWeekDay];
        }

        /**
         * Calendar header string from specify week day
         */
        int i = 0;
        if(firstDayOfMonth > 1)
        {
  	       // Blanks indices 0 to firstDayOfMonth-1; the last of these is then overwritten by day 1
  	       // because the fill loop steps back one.
  	       while(i <  firstDayOfMonth+FIRST_DAY_OF_WEEK)
	       {
	          days[i] = "";
	           i++;
	       }
        }
        else
        {
           // With i set to 1, the step back below puts day 1 at index 0.
           i = 1;
        }

        /**
         * "i" is position of array "days[]"
         */
        int calendarDay = 1;
        // In the Monday example i goes from 2 back to 1, so day 1 lands at index 1 (the Monday
        // column), day 30 at index 30, and indices 31 to 34 stay blank.
        for( i -= 1 ; i <days.length; i++)
        {
    	   if (calendarDay <= maximumDayOfMonth)
    	   {
               days[i] = "" + calendarDay;
	           calendarDay++;
    	   } 
    	   else days[i] = "";    	   
         }
	}
	
	private int getMaximumDayOfMonthOnWeek(int maximumOfMonth, int firstDayOfMonth)
	{
		// Takes the days beyond whole weeks plus the leading offset. When that passes 7, it wraps
		// into the next row: 31 days starting on Saturday gives 3 + 6 = 9, which returns 2 and
		// yields a 42-cell grid.
		int overflow = (maximumOfMonth%7 + firstDayOfMonth-1);
		if(overflow > 7)
			return Math.abs(7-overflow);
		
		return overflow;
	}
	
    
}
