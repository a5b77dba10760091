/*
 * Measures six-index data with the fake ECG box from HeartRhythmNewActivityTest, lets the server
 * analyse it, and follows the result into the history and detail screens. The hub opens on the
 * six-index tab, so its own BLE button is used and no tab is clicked. The order is connect, beat,
 * wait for the local record, upload, wait for the server's analysis, then open the history.
 */
package com.meldarix.ecgbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.api.FakeMeter;
import com.meldarix.ecgbox.Services;
import com.meldarix.ecgbox.database.ECGIndexRecordDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.time.Duration;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class IndexHistoryActivityTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    @Test
    public void sixIndexMeasurementIsAnalysedByTheServerAndShownInTheHistory() throws InterruptedException {
        Store.Account amy = server.createAccount("amy", "pw1234");
        HeartRhythmNewActivity hub = HeartRhythmNewActivityTest.start(); // opens on the six-index tab
        FakeMeter box = HeartRhythmNewActivityTest.connectBox(hub, R.id.iv_si_ble);
        // 155 seconds against the heart-rhythm test's 40; waitUntil below only passes once this
        // measurement has saved a record.
        HeartRhythmNewActivityTest.beat(box, 155);
        ECGIndexRecordDataSource records = new ECGIndexRecordDataSource(hub);
        HeartRhythmNewActivityTest.waitUntil(() -> !records.getAllECGIndexRecord().isEmpty());
        Services.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // results are asked for a while after the upload
        // A second runAll fetches the analysis asked for after that delay.
        Services.runAll();

        Store.Row measurement = amy.table("HRVIndex").rows().get(0);
        // The R-R intervals are 500 ms because beat's pulses are 256 samples apart at 512 Hz.
        assertTrue(measurement.data.get("R2r").startsWith("500,500,"));
        ListView results = hub.findViewById(R.id.lv_index_result);
        assertEquals(3 + 6, results.getAdapter().getCount()); // R-R spread, heart rate, six indexes, composite
        // The row at position 2 is checked by the resource its pointer image was made from.
        ImageView pointer = results.getAdapter().getView(2, null, results).findViewById(R.id.iv_ecg_index_location);
        assertEquals(R.drawable.ecg_mark, shadowOf(pointer.getDrawable()).getCreatedFromResId()); // a plain mark, not the BT art
        // The label is compared with English text, so the test relies on the default locale.
        assertEquals("History", ((TextView) ((ViewGroup) hub.findViewById(R.id.ll_history)).getChildAt(0)).getText().toString());

        hub.findViewById(R.id.ll_history).performClick();
        IndexHistoryActivity history = Robolectric.buildActivity(IndexHistoryActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        Services.runAll();
        ListView list = history.findViewById(R.id.lv_index_history);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only history row opens its detail, which must show the same nine rows as
        // the live result.
        shadowOf(list).performItemClick(0);
        IndexDetailRecordActivity detail = Robolectric.buildActivity(IndexDetailRecordActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals(3 + 6, ((ListView) detail.findViewById(R.id.lv_index_detail)).getAdapter().getCount());
    }
}
