/*
 * Wraps one java.util.Date and offers formatting, month and weekday lookups, and day or month
 * arithmetic that returns new wrappers rather than changing this one.
 */
package tw.org.pribeno.www.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ItriDateTime {
	/**
	 * Used by every method. The no-argument constructor fills it with the current moment, and
	 * nothing here checks it for null.
	 */
	private Date javaDate;
	public ItriDateTime(java.util.Date d){
		this.javaDate = d;
	}
	
	public ItriDateTime()
	{
		Calendar calendar = Calendar.getInstance();
		javaDate = calendar.getTime();
	}
	
	public java.util.Date getJavaDate() {
		return javaDate;
	}

	public void setJavaDate(Date javaDate) {
		this.javaDate = javaDate;
	}
	
	// format the date with the given pattern
	public String toString(String pattern){
		// A new formatter is built on each call, using the default locale and time zone. An
		// invalid pattern throws IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(javaDate);
	}
	
	@SuppressWarnings("deprecation")
	public int getMonth(){
		// Zero-based: January is 0.
		return javaDate.getMonth();
	}
	
	@SuppressWarnings("deprecation")
	public int getDay(){
		// Date.getDay gives the weekday from 0 for Sunday to 6 for Saturday, one less than
		// getDayOfWeek.
		return javaDate.getDay();
	}
	
	// returns 星期  1 Sunday 星期日  2 Monday 星期一  ...  7 Saturday 星期六
	@SuppressWarnings("deprecation")
	public int getDayOfWeek(){
		Calendar cal = Calendar.getInstance();
		// getYear is offset from 1900, so 1900 is added back. The hour and minute stay at the
		// current time but do not affect the weekday.
		cal.set(Calendar.YEAR, 1900 + javaDate.getYear());
		cal.set(Calendar.MONTH, javaDate.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, javaDate.getDate());
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	
	// returns a new object with the given number of days added
	@SuppressWarnings("deprecation")
	public ItriDateTime addDays(int number){
		Calendar cal = Calendar.getInstance();
		// The year stays in getYear's 1900-offset form and goes back in that same form to the Date
		// constructor, so it passes through unchanged. The result keeps only the date, at
		// midnight.
		cal.set(javaDate.getYear(), javaDate.getMonth(), javaDate.getDate());
		cal.add(Calendar.DAY_OF_MONTH, number);
		Date d = new Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return new ItriDateTime(d);
	}
	
	@SuppressWarnings("deprecation")
	public ItriDateTime addMonths(int number){
		Calendar cal = Calendar.getInstance();
		cal.set(javaDate.getYear(), javaDate.getMonth(), javaDate.getDate());
		cal.add(Calendar.MONTH, number);
		Date d = new Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return new ItriDateTime(d);
	}
}
