/*
 * Covers the temperature history list against the server. One test lists a reading, then edits,
 * saves and deletes it. The other shows that a sync which stops at a reading without a value picks
 * that reading up on the next run. The list is opened from the start screen's history button. Each
 * save or delete queues one server call, which Services.runAll sends before the store is checked.
 */
package com.meldarix.temperature.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.ecgbox.Services;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.database.TemperatureVersionDataSource;
import com.meldarix.temperature.landaNix.picker.TemperatureItemPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class TemperatureListActivityV2Test {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    @Test
    public void readingFromTheServerIsEditedThenDeleted() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        // The reading is stamped now, which puts it inside the list's 90-day window.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        int id = amy.table("TR").add(Map.of("RecordTime", now, "Degrees", "37.2", "MeasureType", "0", "MeasureUnit", "0",
                "autoMeasure", "N", "Memo", "", "Status", "A", "LastUpdate", "")).id;

        TemperatureNewActivityV2 start = TemperatureNewActivityV2Test.start();
        start.findViewById(R.id.btn_temperature_history).performClick();
        Intent toList = shadowOf(start).getNextStartedActivity();
        TemperatureListActivityV2 list = Robolectric.buildActivity(TemperatureListActivityV2.class, toList).setup().get();
        assertEquals(2, Services.runAll()); // the readings of the last 90 days, then the version
        ListView rows = list.findViewById(R.id.listView_temperature_history);
        // Idle so the adapter's rows are laid out before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // The reading sits at position 1, both as a child view here and for the item click below.
        ViewGroup row = (ViewGroup) rows.getChildAt(1);
        assertEquals("37.2°C", ((TextView) row.findViewById(R.id.textView_value)).getText().toString());

        shadowOf(rows).performItemClick(1);
        TemperatureModifyActivityV2 edit = Robolectric.buildActivity(TemperatureModifyActivityV2.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((TemperatureItemPicker) edit.findViewById(R.id.picker_temp)).setItem(0, 0, 7, 8);
        ((EditText) edit.findViewById(R.id.editText_memo)).setText("after the walk");
        TextView save = edit.findViewById(R.id.action_btn_right);
        // Before it is pressed, the right action button must carry the save label.
        assertEquals(edit.getString(R.string.strSave), save.getText().toString());
        save.performClick();
        assertEquals(1, Services.runAll());
        // The update keeps the server id, so the same row gets the new degrees and memo.
        assertEquals("37.8", amy.table("TR").get(id).data.get("Degrees"));
        assertEquals("after the walk", amy.table("TR").get(id).data.get("Memo"));

        // swipe menu's delete button, then the confirmation
        ((ViewGroup) rows.getChildAt(1)).getChildAt(1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed delete sends one call, after which the row is gone from the server.
        assertEquals(1, Services.runAll());
        assertNull(amy.table("TR").get(id));
    }

    @Test
    public void readingsOfAFailedSyncComeWithTheNextOne() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        TemperatureNewActivityV2 start = TemperatureNewActivityV2Test.start();
        // A stored version makes this a follow-up sync, so the list asks for changes instead of
        // the last 90 days.
        new TemperatureVersionDataSource(start).insert("0"); // synced before, when there was nothing
        // This reading has an empty Degrees, the value the first sync stops at.
        int noValue = amy.table("TR").add(Map.of("RecordTime", now, "Degrees", "", "MeasureType", "0", "MeasureUnit", "0",
                "autoMeasure", "N", "Memo", "", "Status", "A", "LastUpdate", "")).id;
        amy.table("TR").add(Map.of("RecordTime", now, "Degrees", "37.2", "MeasureType", "0", "MeasureUnit", "0",
                "autoMeasure", "N", "Memo", "", "Status", "A", "LastUpdate", ""));

        start.findViewById(R.id.btn_temperature_history).performClick();
        Intent toList = shadowOf(start).getNextStartedActivity();
        Robolectric.buildActivity(TemperatureListActivityV2.class, toList).setup();
        assertEquals(1, Services.runAll()); // the sync stops at the reading without a value
        // Giving the reading a value lets the retry get past it.
        amy.table("TR").update(noValue, Map.of("Degrees", "36.9"));
        // A new list built from the same intent runs the sync again.
        Robolectric.buildActivity(TemperatureListActivityV2.class, toList).setup();
        assertEquals(1, Services.runAll());

        // Both readings arrive, so the failed sync left the stored version where the retry could
        // still fetch them.
        assertEquals(2, new TemperatureRecordDataSource(start).getAllTemperatureRecord().size());
    }
}
