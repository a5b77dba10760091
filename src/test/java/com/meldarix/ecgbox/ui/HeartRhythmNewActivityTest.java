/*
 * Holds the shared setup the ECG screen tests use, plus one end-to-end measurement test. start
 * boots the module the way a host main page does and returns the hub. connectBox makes a fake ECG
 * box advertise after the hub's BLE button is pressed. beat feeds the box notification packets,
 * and waitUntil idles the main looper until a condition holds. Tests call these in that order,
 * after creating the server account whose name and password start passes in.
 */
package com.meldarix.ecgbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.meldarix.api.FakeMeter;
import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.Services;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.util.ArrayList;
import java.util.UUID;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class HeartRhythmNewActivityTest {
    /**
     * The notify characteristic the fake box offers in its fff0 service; beat looks it up again by
     * this UUID to push packets.
     */
    static final String ECG_NOTIFY = "0000fff3-0000-1000-8000-00805f9b34fb";

    @Rule
    public final SoapServerRule server = new SoapServerRule();

    /** Starts the module as the main page does and returns the hub. */
    public static HeartRhythmNewActivity start() {
        // the module keeps these for the life of the process; each test is a new process here
        HeartRhythmNewActivity.instant = null;
        ECGBox.instant = null;
        ECGBox.startup = null;
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the GPS provider are set before start, the point where the module first
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A plain Activity is the caller: ECGBox starts the hub from it, and the intent it starts
        // is the one built into the hub below.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ECGBox box = new ECGBox(main);
        box.setReturnClass("tw.TR.TR_MyMainPage");
        box.start("amy", "pw1234", "https://api.vendor.example", 170, "1990-1-1", 60, "iHealthDB.db", true,
                "cn.com.tianruihealth.fileprovider");
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HeartRhythmNewActivity.class, next).setup().get();
    }

    /** The ECG box in reach: connected once the hub's BLE button is pressed. */
    public static FakeMeter connectBox(HeartRhythmNewActivity hub, int bleButton) {
        // Bluetooth is on before the click so the hub's scan can start, and the box advertises
        // only after the click, so a scan that is already running finds it.
        FakeMeter.bluetoothOn();
        hub.findViewById(bleButton).performClick();
        FakeMeter box = new FakeMeter("GSH_ECG", "00:11:22:33:44:EC", "0000180a-0000-1000-8000-00805f9b34fb",
                "00002a29-0000-1000-8000-00805f9b34fb")
                .with("0000fff0-0000-1000-8000-00805f9b34fb", ECG_NOTIFY, "0000fff4-0000-1000-8000-00805f9b34fb",
                        "0000fff5-0000-1000-8000-00805f9b34fb");
        box.advertise();
        return box;
    }

    /** Sends the packets of the given number of seconds of a 120 bpm ECG (512 Hz, 16 bit, 9 samples a packet). */
    public static void beat(FakeMeter box, int seconds) {
        BluetoothGattCharacteristic notify = box.gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString(ECG_NOTIFY));
        // n counts samples at 512 a second and 9 per packet, so 40 seconds is 20480 samples in
        // 2276 packets, the last one running past the end.
        for (int n = 0; n < seconds * 512; n += 9) {
            byte[] packet = new byte[20];
            packet[0] = (byte) 0x80;
            for (int j = 0; j < 9; j++)
                packet[3 + 2 * j] = (byte) ((n + j) % 256 < 8 ? 100 : 0);
            notify.setValue(packet);
            // The GATT callback is called directly, as the stack would call it on a notification.
            shadowOf(box.gatt).getGattCallback().onCharacteristicChanged(box.gatt, notify, packet);
            shadowOf(Looper.getMainLooper()).idle(); // the box's driver reads the characteristic's value
        }
    }

    /** Waits (the measuring timer ticks every second) until the measurement is saved. */
    public static void waitUntil(java.util.function.BooleanSupplier saved) throws InterruptedException {
        // At most 40 rounds of 100 ms, about 4 s of real time. If the condition never holds it
        // returns without failing, and the assertions that follow report the timeout.
        for (int i = 0; i < 40 && !saved.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void heartRhythmIsMeasuredSavedUploadedAndShared() throws InterruptedException {
        Store.Account amy = server.createAccount("amy", "pw1234");
        HeartRhythmNewActivity hub = start();
        hub.findViewById(R.id.btnTabHeartRhythm).performClick();
        FakeMeter box = connectBox(hub, R.id.iv_ble);
        beat(box, 40);

        ECGHRRecordDataSource records = new ECGHRRecordDataSource(hub);
        waitUntil(() -> !records.getAllECGHRRecord().isEmpty());
        // Once the record is saved locally, runAll sends the upload so that the server row exists
        // below.
        Services.runAll();

        Store.Row row = amy.table("ECGHR").rows().get(0);
        // 120 is the pulse rate that beat sends.
        assertEquals("120", row.data.get("Heartbeat"));
        // The advertised address 00:11:22:33:44:EC reaches the server without its colons.
        assertEquals("0011223344EC", row.data.get("MacAddress"));
        ArrayList<ECGHRRecordDataEntity> saved = records.getAllECGHRRecord();
        assertEquals(1, saved.size());
        // After the upload the local record holds the server row's id.
        assertEquals(row.id, saved.get(0).getServer_id());
        assertTrue(hub.findViewById(R.id.ll_upload).getWidth() > 0); // the links share their row, which leaves the results their room
        View hr = hub.findViewById(R.id.tv_HR);
        assertTrue(hr.getLeft() > ((ViewGroup) hr.getParent()).getChildAt(0).getRight()); // "Heart rate 120", not "Heart rate120"

        // goToShare is passed null for its View; the test checks the share dialog and the saved
        // image, which may be in the files dir or in external storage.
        hub.goToShare(null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(new java.io.File(hub.getFilesDir(), "ECG_HeartRateResult.png").exists()
                || new java.io.File(android.os.Environment.getExternalStorageDirectory(), "ECG_HeartRateResult.png").exists());
    }
}
