/*
 * Static helpers that build a new SimpleDateFormat on every call, with Locale.US, so the digits
 * stay ASCII whatever the device language.
 */
package tw.com.lanritro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the band screens.
 */
public class DateUtil {

    /**
     * The current time in the given pattern, e.g. "yyyy-MM-dd'T'HH:mm:ss".
     */
    public static String isToday(String pattern) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Parses a stored record time "yyyy/MM/dd HH:mm:ss"; null when it does not parse.
     */
    public static Date stringToDate(String date) {
        try {
            // DateFormat.parse reads from the start of the text and ignores anything after a
            // complete match.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            // Only ParseException is caught here, so any other exception reaches the caller.
            e.printStackTrace();
            return null;
        }
    }
}
