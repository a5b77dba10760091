// Stand-in for the band SDK's helper com.yc.pedometer.utils.CalendarUtils (vendor jar, not served).
package com.yc.pedometer.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    /** Today shifted by the given days, as "yyyyMMdd". */
    public static String getCalendar(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, day);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
    }
}
