/*
 * Static helpers for formatting dates, looking up the weekday, parsing slash-separated dates and
 * counting the minutes between two dates.
 */
package tw.org.pribeno.www.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ItriDateTimeUtil {
	public static String ToString(Date v, String pattern){
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(v);
	}
	
	// returns 星期  1 Sunday 星期日  2 Monday 星期一  ...  7 Saturday 星期六
	@SuppressWarnings("deprecation")
	public static int getDayOfWeek(Date v)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 1900 + v.getYear());
		cal.set(Calendar.MONTH, v.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, v.getDate());
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public static Date convertFrom(String dateText) throws ParseException
	{
		Date timeObj = null;
		// Parsing reads "2024/03/05" as March 5 at midnight. Text that does not match the pattern
		// throws ParseException.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		timeObj = dateFormat.parse(dateText);
		
		return timeObj;
	}
	
	@SuppressWarnings("deprecation")
	public static Long diffMinutes(Date v1, Date v2)
	{
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		// Only the dates are copied, both with the 1900-offset year, so the time of day of v1 and
		// v2 is ignored. The result is a whole number of days in minutes: one day apart gives
		// 1440, and it is negative when v2 is earlier.
		c1.set(v1.getYear(), v1.getMonth(), v1.getDate());
		c2.set(v2.getYear(), v2.getMonth(), v2.getDate());
		
		
		long milli1 = c1.getTimeInMillis();
		long milli2 = c2.getTimeInMillis();
		long diff = milli2 - milli1;
		long diffMinutes = diff / (60 * 1000);
		return diffMinutes;
	}
}
