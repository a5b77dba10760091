/*
 * Checks that SleepAnalysis turns the band's raw hourly records into stored nights with awake,
 * light and deep minutes. Each raw hour is 24 hex characters, read as 12 two-digit slot values. A
 * test stores the hours as A5SleepRecord rows stamped in epoch seconds, registers a sleep window
 * with insertOrUpdateSleepResultRecordTime, runs AnalysisSleep, and reads the resulting
 * SleepRecord back. All rows are keyed by the user id that logIn sets up before every test.
 */
package tw.CalneZa;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.database.FreshDatabase;
import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/** The GSH420R sleep analysis over the raw hours the band sync stores (12 five-minute slots an hour). */
@RunWith(RobolectricTestRunner.class)
public class SleepAnalysisTest {
    /**
     * Each test needs an empty store: analyse returns the first night matching its date, and the
     * nap test reads index 0 of all records.
     */
    @Rule public final FreshDatabase fresh = new FreshDatabase();
    private DatabaseHelper db;
    private UserInfo user;

    @Before
    public void logIn() {
        // The user must be inserted before getLoginUserInfo is called, because every row the tests
        // write uses that user's id.
        db = DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabaseHelper();
        db.insertUser("sam", "pw1234", RuntimeEnvironment.getApplication());
        user = db.getLoginUserInfo();
    }

    /** Stores the night 2024/02/day 22:00 - 00:00 from three raw hours and analyses it. */
    private SleepRecord analyse(int day, String hour22, String hour23, String hour00) {
        // The order matters: the three hours get consecutive stamps of 22:04:59, 23:04:59 and
        // 00:04:59.
        String[] hours = {hour22, hour23, hour00};
        Calendar cal = Calendar.getInstance();
        // clear() zeroes milliseconds and all other fields, so each stamp divides exactly into
        // whole seconds.
        cal.clear();
        cal.set(2024, Calendar.FEBRUARY, day, 22, 4, 59);
        for (String raw : hours) {
            db.addOrUpdateA5SleepRecordTemp(new A5SleepRecord(user.getUserId(), String.valueOf(cal.getTimeInMillis() / 1000), raw, 0, 1));
            // Adding an hour to 23:04:59 rolls the Calendar into the next day, so the third hour
            // falls on day + 1.
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        // The end date is built as day + 1 with no month roll, so day must stay below February's
        // last day; for day 10 it is "2024/02/11 00:00:00".
        String start = String.format("2024/02/%02d 22:00:00", day), end = String.format("2024/02/%02d 00:00:00", day + 1);
        // The last argument is the end's date, e.g. "2024/02/11" for a night that starts on the
        // 10th.
        db.insertOrUpdateSleepResultRecordTime(user.getUserId(), start, end, 1, end.substring(0, 10));
        new SleepAnalysis(db, user).AnalysisSleep(null);
        // Match by date prefix, because the stored start is one second before the window
        // (21:59:59), not the registered 22:00:00.
        for (SleepRecord night : db.getAllSleepRecordByUserId(user.getUserId()))
            if (night.getSleepStartTime().startsWith(start.substring(0, 10)))
                return night;
        throw new AssertionError("no night stored for " + start);
    }

    @Test
    public void knownNightGivesItsDeepLightAndAwakeMinutes() {
        // Awake at first (30s), then quiet with a short stir at 23:30.
        SleepRecord night = analyse(10, "1E1E1E1E0000000000000000", "000000000000060600000000", "000000000000000000000000");
        // The analysed span runs from 21:59:59 to 00:04:59, which is 125 minutes or 25 slots, and
        // 10 + 60 + 55 = 125.
        assertEquals(10, night.getAwakeMinutes());
        assertEquals(60, night.getLightMinutes());
        assertEquals(55, night.getDeepMinutes());
        assertEquals("2024/02/10 21:59:59", night.getSleepStartTime());
        assertEquals("2024/02/11 00:04:59", night.getSleepEndTime());
    }

    @Test
    public void threeSlotSumOf54IsAwakeAnd51IsNot() {
        // Every window of three 18s sums to 54: awake but for the last two slots; three 17s are 51.
        assertEquals(115, analyse(12, "12".repeat(12), "12".repeat(12), "12".repeat(12)).getAwakeMinutes());
        assertEquals(0, analyse(14, "11".repeat(12), "11".repeat(12), "11".repeat(12)).getAwakeMinutes());
    }

    @Test
    public void sixSlotLookBackOf4IsLightAnd3IsDeep() {
        // Smoothed, "020200020200" is 1,1,0,1,1,0 (4 in any six slots) and "020200020000" is 1,1,0,1,0,0 (3).
        String four = "020200020200", three = "020200020000";
        // When every six-slot window holds 4, no slot is deep. When it holds 3, 18 of the 25 slots
        // are deep: 18 × 5 = 90.
        assertEquals(0, analyse(16, four + four, four + four, four + four).getDeepMinutes());
        assertEquals(90, analyse(18, three + three, three + three, three + three).getDeepMinutes());
    }

    @Test
    public void aNapWithinOneHourIsStored() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // A single raw hour stamped 13:04:59 covers the whole nap window of 13:10 to 13:50.
        cal.set(2024, Calendar.FEBRUARY, 20, 13, 4, 59);
        db.addOrUpdateA5SleepRecordTemp(new A5SleepRecord(user.getUserId(), String.valueOf(cal.getTimeInMillis() / 1000), "00".repeat(12), 0, 1));
        db.insertOrUpdateSleepResultRecordTime(user.getUserId(), "2024/02/20 13:10:00", "2024/02/20 13:50:00", 1, "2024/02/20");
        new SleepAnalysis(db, user).AnalysisSleep(null);

        // This is the only record stored, so index 0 is the nap.
        SleepRecord nap = db.getAllSleepRecordByUserId(user.getUserId())[0];
        // The start is the window start minus one second, and the end is the window end plus 4:59.
        // That gives 45 minutes (9 slots), which splits into 25 light and 20 deep.
        assertEquals("2024/02/20 13:09:59", nap.getSleepStartTime());
        assertEquals("2024/02/20 13:54:59", nap.getSleepEndTime());
        assertEquals(25, nap.getLightMinutes());
        assertEquals(20, nap.getDeepMinutes());
    }
}
