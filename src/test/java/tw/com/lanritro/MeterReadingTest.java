/*
 * Runs each meter screen against a FakeMeter, with Bluetooth on and location granted and enabled.
 * It checks that each reading reaches the logged-in user's table in the server store, and for
 * blood pressure also the phone database. Each test calls the screen's Bluetooth handler directly
 * and idles the fake meter for 1500 ms. It then creates a meter with a name, an address and
 * service and characteristic UUIDs, advertises it, and sends notifications on those
 * characteristics. uploaded waits until the named server table holds exactly one row and returns
 * that row.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.meldarix.api.FakeMeter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tempuri.server.Store;

import tw.TR.TR_wgt_add;

/** A reading from each kind of meter is taken by its screen, saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MeterReadingTest {
    /**
     * Tests reach amy's data through this rule, both in its server store and in the phone database
     * as db.
     */
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    @Before
    public void bluetoothAndLocation() {
        // Bluetooth, both location permissions and the GPS provider are all set up before any
        // screen is built.
        FakeMeter.bluetoothOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private Store.Row uploaded(String table) throws InterruptedException {
        Store.Table onServer = server.store().find("amy").table(table);
        // The upload finishes outside the test thread, so this idles until the row count is
        // exactly one and then returns the first row.
        LoggedInServer.idleUntil(() -> onServer.rows().size() == 1);
        return onServer.rows().get(0);
    }

    @Test
    public void bloodPressureMeter() throws Exception {
        NewOrEditBloodPressure screen = Robolectric.buildActivity(NewOrEditBloodPressure.class).setup().get();
        // The scan handler is called directly with a null view instead of clicking a button.
        screen.onCallBTbp(null);
        FakeMeter.idle(1500);
        // The meter offers the standard Blood Pressure service and measurement characteristic,
        // plus a second service with fff3 and fff4 characteristics.
        FakeMeter meter = new FakeMeter("GSH_862B", "00:11:22:33:44:01",
                "00001810-0000-1000-8000-00805f9b34fb", "00002a35-0000-1000-8000-00805f9b34fb")
                .with("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff3-0000-1000-8000-00805f9b34fb", "0000fff4-0000-1000-8000-00805f9b34fb");
        meter.advertise();
        // The fff4 notification is sent before the measurement.
        meter.send("0000fff4-0000-1000-8000-00805f9b34fb", 0xCC, 0x4F, 0x4B);
        // The payload contains 122 and 78, the systolic and diastolic values checked below.
        meter.send("00002a35-0000-1000-8000-00805f9b34fb", 0, 0, 122, 0, 78, 0, 0, 0, 66, 0, 0, 0);

        Store.Row row = uploaded("bloodPressure");
        assertEquals("122", row.data.get("systolic"));
        assertEquals("78", row.data.get("diastolic"));
        // The same reading must also be stored on the phone as one record for amy.
        assertEquals(1, server.db.getBpRecordArrayByUserName("amy", false).length);
    }

    @Test
    public void glucoseMeter() throws Exception {
        NewOrEditBloodglucose2 screen = Robolectric.buildActivity(NewOrEditBloodglucose2.class).setup().get();
        screen.onCallBTglu(null);
        FakeMeter.idle(1500);
        FakeMeter meter = new FakeMeter("GSH-GL", "00:11:22:33:44:02", "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", "0000fff3-0000-1000-8000-00805f9b34fb");
        meter.advertise();
        meter.send("0000fff4-0000-1000-8000-00805f9b34fb", 0xCC, 0x4F, 0x4B);
        // mg/dL: glucose 112, cholesterol 180
        meter.send("0000fff4-0000-1000-8000-00805f9b34fb", 0x00, 0x00, 112, 0x00, 180);

        // Only the glucose value is checked, and it is stored in the row as consistency.
        assertEquals("112", uploaded("bloodSugar").data.get("consistency"));
    }

    @Test
    public void weightScale() throws Exception {
        // amy's height, gender and birthday are filled in on the phone before the scale screen is
        // built.
        server.db.updateUserHeight("amy", "175");
        server.db.updateGenderInUserTable("amy", "1");
        server.db.updateBirthdayInUserTable("amy", "1985/03/01");
        // The TR_wgt_add activity is held through its wgt_add type, whose onCallBT starts the
        // scan.
        wgt_add screen = Robolectric.buildActivity(TR_wgt_add.class).setup().get();
        screen.onCallBT(null);
        FakeMeter.idle(1500);
        FakeMeter meter = new FakeMeter("0202B 00000000", "00:11:22:33:44:03", "000078a2-0000-1000-8000-00805f9b34fb",
                "00008a21-0000-1000-8000-00805f9b34fb", "00008a81-0000-1000-8000-00805f9b34fb");
        meter.advertise();
        // 75.0 kg, 500 ohm
        meter.send("00008a21-0000-1000-8000-00805f9b34fb",
                0x00, 0xEE, 0x02, 0x00, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0x88, 0x13, 0x00, 0xFF);

        // The weight comes back as text, so it is parsed and compared with a 0.01 tolerance rather
        // than as an exact string.
        assertEquals(75.0, Double.parseDouble(uploaded("weight").data.get("weight")), 0.01);
    }
}
