/*
 * Tests the blood-glucose entry screen and its list. A hand entry is saved locally, uploaded,
 * warned about and listed with its server id; downloads are checked for a record with no type and
 * for a memo containing quotes. LoggedInServer supplies the account amy and the local database,
 * and idleUntil waits on database state for the background sync.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.landaNix.picker.GLU_FourItemPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;

@RunWith(RobolectricTestRunner.class)
public class NewOrEditBloodglucose2Test {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handEntryIsSavedUploadedAndListed() throws Exception {
        NewOrEditBloodglucose2 screen = Robolectric.buildActivity(NewOrEditBloodglucose2.class).setup().get();
        // 7.8 mmol/L after a meal (the default unit is mmol/L).
        ((GLU_FourItemPicker) screen.findViewById(R.id.DatePicker_glu)).setItem(0, 0, 7, 8);
        NumberPicker period = screen.findViewById(R.id.wv_time);
        // setValue does not notify the listener, so the change from 1 to 2 is delivered by hand.
        period.setValue(2);
        shadowOf(period).getOnValueChangeListener().onValueChange(period, 1, 2);
        TextView word = (TextView) period.getChildAt(1); // the picker's input between its + and -: "After meal" whole
        // The label's text width must fit inside the view minus its padding.
        assertTrue(word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight() >= word.getPaint().measureText(word.getText().toString()));
        screen.findViewById(R.id.btnTitle).performClick();

        Store.Table onServer = server.store().find("amy").table("bloodSugar");
        // Waits until amy has no records left to upload.
        LoggedInServer.idleUntil(() -> server.db.getNotUploadGLURecordCountByUserName("amy") == 0);
        assertEquals(1, onServer.rows().size());
        // The value is sent in mg/dL: 7.8 mmol/L becomes 140.
        assertEquals("140", onServer.rows().get(0).data.get("consistency"));
        // The after-meal period is sent as typeId 15.
        assertEquals("15", onServer.rows().get(0).data.get("typeId"));
        // 140 after a meal gives the too-high warning.
        assertEquals(screen.getString(R.string.GLU_too_high), ((TextView) screen.findViewById(R.id.tx_gluWarningMessage)).getText().toString());

        screen.goToHistoryList(null);
        GLU_list list = Robolectric.buildActivity(GLU_list.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.llallGroupItems);
        // An empty server version means no download has finished yet; the test waits until one
        // has.
        LoggedInServer.idleUntil(() -> !server.db.getGLULastServerVersion().equals(""));
        assertEquals(2, rows.getCount());
        // The list has two rows, and the saved record, now carrying its server id, is at position
        // 1.
        assertEquals(onServer.rows().get(0).id, ((BloodGlucoseData) rows.getItemAtPosition(1)).getServerId());
    }

    @Test
    public void aRecordWithoutATypeDoesNotLoseTheNextOnDownload() throws Exception {
        // The record time is an hour ago; LastUpdate uses the same time with 'T' between date and
        // time.
        String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 3600000));
        Store.Table onServer = server.store().find("amy").table("bloodSugar");
        // A record with an empty typeId, added just before a valid one with the same times.
        onServer.add(Map.of("recordTime", hourAgo, "typeId", "", "consistency", "110", "memo", "", "autoMeasure", "N", "LastUpdate", hourAgo.replace(' ', 'T')));
        Store.Row next = onServer.add(Map.of("recordTime", hourAgo, "typeId", "15", "consistency", "140", "memo", "", "autoMeasure", "N", "LastUpdate", hourAgo.replace(' ', 'T')));

        Robolectric.buildActivity(GLU_list.class).setup();
        LoggedInServer.idleUntil(() -> !server.db.getGLULastServerVersion().equals(""));
        BloodGlucoseData[] kept = server.db.getGluRecordArrayByUserName("amy", false);
        assertNotNull(kept);
        assertEquals(1, kept.length);
        // Only the typed record is kept, and the one after the untyped record is not lost.
        assertEquals(next.id, kept[0].getServerId());
    }

    @Test
    public void aMemoWithAQuoteIsKeptOnDownload() throws Exception {
        String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 3600000));
        server.store().find("amy").table("bloodSugar").add(Map.of("recordTime", hourAgo, "typeId", "15", "consistency", "140", "memo", "after \"cake\"", "autoMeasure", "N", "LastUpdate", hourAgo.replace(' ', 'T')));

        Robolectric.buildActivity(GLU_list.class).setup();
        LoggedInServer.idleUntil(() -> !server.db.getGLULastServerVersion().equals(""));
        // Quotes inside the memo survive the download into the local remark.
        assertEquals("after \"cake\"", server.db.getGluRecordArrayByUserName("amy", false)[0].getRemark());
    }
}
