/*
 * Drives the weight entry screen through its rulers and checks the derived readings, the upload to
 * the fake server, the history list, the chart screen and locales with a comma decimal mark. Each
 * test opens the screen after setting the user's birthday, because the body fat limit depends on
 * age, while height and gender are set once before each test. setRuler moves a ruler and lifts a
 * finger, then advances the clock so the screen's delayed handling updates the text views. Uploads
 * and downloads run in the background, so the test waits on database state with idleUntil instead
 * of a fixed delay.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.Store;

import java.time.Duration;
import java.util.Locale;

import cn.com.tianruihealth.R;
import tw.TR.TR_wgt_add;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

@RunWith(RobolectricTestRunner.class)
public class wgt_addTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    @Before
    public void profile() {
        // Height 170 cm feeds every BMI the tests check.
        server.db.updateUserHeight("amy", "170");
        server.db.updateGenderInUserTable("amy", "1");
    }

    /** Drags a ruler to the value, as a finger leaves it there. */
    private static void setRuler(wgt_add screen, int rulerId, float value) {
        HorizontalScrollView ruler = screen.findViewById(rulerId);
        // The ruler position is value times 50 density-independent pixels; at densityDpi 160, 68.5
        // gives round(68.5 * 160 * 50 / 160) = 3425 px.
        ruler.scrollTo(Math.round(value * screen.getResources().getDisplayMetrics().densityDpi * 50 / 160f), 0);
        long t = SystemClock.uptimeMillis();
        // Scrolling alone is not read as a choice; the ACTION_UP is what makes the screen take the
        // value under the ruler.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // idleFor advances the clock 500 ms, so tasks the screen posts with a delay after the
        // touch also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(wgt_add screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int color(wgt_add screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The birthday must be written before the activity is built, since the screen reads the
     * profile during setup.
     */
    private wgt_add open(String birthday) {
        server.db.updateBirthdayInUserTable("amy", birthday);
        // TR_wgt_add is built and returned as wgt_add, so the tests exercise the shared screen
        // logic through that subclass.
        wgt_add screen = Robolectric.buildActivity(TR_wgt_add.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen;
    }

    @Test
    public void handEntryIsSavedUploadedAndListed() throws Exception {
        wgt_add screen = open("1990/01/01");
        setRuler(screen, R.id.hsv_wgtWeightRuler, 68.5f);
        setRuler(screen, R.id.hsv_wgtBodyFatRuler, 18.2f);
        assertEquals("68.5", text(screen, R.id.tx_wgtWeight));
        screen.CheckTime(null); // the "Measure time" wheels' dark numbers stand on a light ground
        assertTrue(UrgeTestSupport.whiteGround(R.id.hour));
        screen.findViewById(R.id.btnTitle).performClick();

        Store.Table onServer = server.store().find("amy").table("weight");
        // The server row is only checked once no weight record is left waiting, meaning the
        // background upload has finished.
        LoggedInServer.idleUntil(() -> server.db.getNotUploadWeightRecordCountByUserName("amy") == 0);
        assertEquals(1, onServer.rows().size());
        assertEquals("68.5", onServer.rows().get(0).data.get("weight"));
        assertEquals("18.2", onServer.rows().get(0).data.get("bodyFat"));

        screen.goToHistoryList(null);
        wgt_refresh_swipe_list list = Robolectric.buildActivity(wgt_refresh_swipe_list.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.llallGroupItems);
        // The history list has loaded once a last server version has been stored, so the row count
        // is read only after that.
        LoggedInServer.idleUntil(() -> !server.db.getMeasureLastServerVersion().equals(""));
        assertEquals(2, rows.getCount());
        // Index 1 is the first weight record; the row at index 0 is not a record.
        WeightRecord row = (WeightRecord) rows.getItemAtPosition(1);
        // The local record stores the id the server assigned, proving the uploaded row and the
        // listed row are the same.
        assertEquals(String.valueOf(onServer.rows().get(0).id), row.getServerID());
        assertEquals(68.5f, Float.parseFloat(row.getWeight()), 0.01f);
    }

    @Test
    public void bmiFromHeightAndBodyFatLimitFromAge() {
        wgt_add young = open("2000/06/15");
        setRuler(young, R.id.hsv_wgtWeightRuler, 80f);
        // 80 kg at 170 cm: BMI 27.7, over the limit.
        assertTrue(text(young, R.id.tx_wgtbmi).contains("27.7"));
        assertEquals(young.getString(R.string.weight_BMI_over), text(young, R.id.tx_wgtWarningMessage));
        setRuler(young, R.id.hsv_wgtWeightRuler, 65f);
        assertTrue(text(young, R.id.tx_wgtbmi).contains("22.5"));
        assertEquals(young.getString(R.string.weight_BMI_good), text(young, R.id.tx_wgtWarningMessage));
        // 22 % body fat is over a man's limit under 30 (20 %), and within it from 30 (25 %).
        setRuler(young, R.id.hsv_wgtBodyFatRuler, 22f);
        assertEquals(young.RED, color(young, R.id.tx_wgtBodyFat));

        wgt_add older = open("1980/06/15");
        setRuler(older, R.id.hsv_wgtBodyFatRuler, 22f);
        assertEquals(older.BLUE, color(older, R.id.tx_wgtBodyFat));
    }

    @Test
    public void chartOpensForAUserWithNoTarget() {
        wgt_add screen = open("1990/01/01");
        // Passes if building the chart and giving it window focus throws nothing for a user
        // without a target.
        screen.goToChartActivity(null);
        Robolectric.buildActivity(wgt_chart.class, shadowOf(screen).getNextStartedActivity()).setup()
                .windowFocusChanged(true);
    }

    @Test
    public void rulersWorkWhereTheDecimalMarkIsAComma() {
        Locale before = Locale.getDefault();
        // Germany's decimal mark is a comma, so number parsing or formatting that follows the
        // default locale would break the ruler values; the finally block restores the old default
        // for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            wgt_add screen = open("1990/01/01");
            setRuler(screen, R.id.hsv_wgtWeightRuler, 68.5f);
            setRuler(screen, R.id.hsv_wgtMuscleRuler, 50.3f);
            setRuler(screen, R.id.hsv_wgtBodyFatRuler, 18.2f);
            assertEquals("68.5", text(screen, R.id.tx_wgtWeight));
            assertEquals("50.3", text(screen, R.id.tx_wgtMuscle));
            assertEquals("18.2", text(screen, R.id.tx_wgtBodyFat));
        } finally {
            Locale.setDefault(before);
        }
    }
}
