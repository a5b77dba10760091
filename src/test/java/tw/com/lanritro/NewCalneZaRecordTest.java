/*
 * Tests the NewCalneZaRecord band screen for amy in four cases: binding a band from a typed
 * serial, opening with a band the server holds but the phone lacks, unbinding a bound band, and
 * refusing a short serial. setUp calls BandTestSupport.reset, sets the BLE system feature and
 * registers one band's serial, MAC and firmware in the server's Bands table. sendSerial opens the
 * unbind/bind dialog through onCalldeleteBT and sends the typed serial. runServicesUpTo then takes
 * started services off the queue until it finds the wanted one and runs it, so its effects show in
 * WristbandDatabaseHelper and the store.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.service.DeleteHRMSmartWristbandService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

/** The LS band screen: binding a band by typing its serial number, unbinding a band. */
@RunWith(RobolectricTestRunner.class)
public class NewCalneZaRecordTest {
    @Rule public final LoggedInServer server = new LoggedInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        BandTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // BLE is reported as supported before any screen is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The maker's register of bands on the server.
        server.store().table("Bands").add(Map.of("SN", "GSH4A8830000001A", "Mac", "C01122334455", "FW", "A883"));
    }

    /** Opens the unbind/bind dialog and sends the serial typed in it. */
    private NewCalneZaRecord sendSerial(String serial) {
        NewCalneZaRecord screen = Robolectric.buildActivity(NewCalneZaRecord.class).setup().get();
        screen.onCalldeleteBT(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The main looper is idled so the dialog lays out and its heights can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.RelativeLayout01).getHeight() > 0); // the scan row above the serial field can be touched
        ((EditText) dialog.findViewById(R.id.et_sn)).setText(serial);
        dialog.findViewById(R.id.sendSN).performClick();
        return screen;
    }

    /** Runs the started services up to and including the first of the given class. */
    private void runServicesUpTo(Class<? extends IntentService> type) {
        Intent next;
        // Services started before the wanted one are dropped without running. If the queue runs
        // out first, the test fails with the class name.
        while ((next = shadowOf(app).getNextStartedService()) != null)
            if (next.getComponent().getClassName().equals(type.getName())) {
                // The service's handleIntent runs synchronously, then the looper is idled so
                // results posted back to the main thread arrive.
                Robolectric.buildIntentService(type, next).create().handleIntent();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    @Test
    public void bindsTheBandOfATypedSerial() {
        // The full 16-character serial listed in the Bands table is sent.
        sendSerial("GSH4A8830000001A");
        runServicesUpTo(AddUserKeyByUserService.class);

        LsDeviceInfo band = new WristbandDatabaseHelper(app).getUserWristbandInfo();
        // The MAC and firmware stored on the phone come from the server's Bands entry for that
        // serial.
        assertEquals("C01122334455", band.getMacAddress());
        assertEquals("A883", band.getFirmwareVersion());
        Store.Account amy = server.store().find("amy");
        // The binding is also recorded in amy's UserKeys table on the server, under the typed
        // serial.
        assertEquals("GSH4A8830000001A", amy.table("UserKeys").rows().get(0).data.get("DeviceSN"));
    }

    @Test
    public void aBandBoundOnTheServerButNotOnThePhoneOpensTheScreen() throws Exception {
        // as after a reinstall: the server keeps the band and its app password, the phone has no band
        server.store().find("amy").table("UserKeys").add(Map.of("DeviceId", "C01122334455", "DeviceSN", "GSH4A8830000001A",
                "UserKey", "C01122334455", "PasswordForApp", "C01122334455", "LastUpdated", ""));
        // The screen is built while only the server holds the binding, and its started work is
        // run.
        NewCalneZaRecord screen = Robolectric.buildActivity(NewCalneZaRecord.class).setup().get();
        UrgeTestSupport.runServices();

        // The phone stays without a band, and the screen stays open instead of finishing.
        assertNull(new WristbandDatabaseHelper(app).getUserWristbandInfo());
        assertFalse(screen.isFinishing());
    }

    /** Stores an LS A5 band as bound on the phone. */
    private void bindA5Band() {
        // The band is written straight to the phone database, with its password set to the MAC
        // without colons.
        LsDeviceInfo bound = new LsDeviceInfo();
        bound.setMacAddress("C0:AA:BB:CC:DD:EE");
        bound.setBroadcastID("C0:AA:BB:CC:DD:EE");
        bound.setDeviceType("04");
        bound.setFirmwareVersion("A882");
        bound.setHardwareVersion("A5");
        bound.setDeviceSn("");
        bound.setPassword("C0AABBCCDDEE");
        new WristbandDatabaseHelper(app).insertUserWristbandInfo("2024-01-01 00:00:00", bound);
    }

    @Test
    public void unbindingTheBandWithTodaysStepsShowsTheDistanceOfTodaysRecord() {
        bindA5Band();
        // The server also lists the band's MAC in amy's Wristband table, which unbinding must
        // empty.
        server.store().find("amy").table("Wristband").add(Map.of("MacAddress", "C0:AA:BB:CC:DD:EE"));
        // The record is stamped with the current time so it counts as today's.
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        server.db.addSportRecord(new SportRecord(server.db.getUserIdByUserName("amy"), "420", "", null, 85f, 30, now, "1234.6", 4500, "Y",
                null, null, null, null, null, null, null, null, null, 0, 1));
        // the band's last reading of today, which unbinding forgets
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("STEPS_DATE", now).putString("Distance_temp", "1300.2").apply();

        NewCalneZaRecord screen = Robolectric.buildActivity(NewCalneZaRecord.class).setup().get();
        screen.onCalldeleteBT(null);
        // The first dialog confirms the unbind and the second asks to save the QR code first. Each
        // positive click is followed by idling so the next dialog exists when the loop reads it.
        for (int i = 0; i < 2; i++) { // unbind, then save the QR code
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (i == 1) assertTrue(shadowOf(dialog).getMessage().toString().contains("before")); // asks to save it first
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        runServicesUpTo(DeleteHRMSmartWristbandService.class);

        assertNull(new WristbandDatabaseHelper(app).getUserWristbandInfo());
        assertEquals(0, server.store().find("amy").table("Wristband").rows().size());
        assertEquals(app.getString(R.string.not_match_smart_band), ((TextView) screen.findViewById(R.id.BtTexV)).getText().toString());
        // The distance shown is today's record, 1234.6 rounded to 1235, not the band's last
        // reading of 1300.2 that unbinding forgets.
        assertEquals("1235", ((TextView) screen.findViewById(R.id.textView_sport_distance)).getText().toString());
    }

    @Test
    public void aSerialShorterThan16IsRefusedAndKeepsTheBoundBand() {
        bindA5Band();
        // This serial is one character short of the 16 in the Bands table.
        sendSerial("GSH4A8830000001");
        assertEquals(app.getString(R.string.please_input_correct_SN), ShadowToast.getTextOfLatestToast());
        // The refused serial leaves the A5 band that bindA5Band stored in place.
        assertEquals("C0:AA:BB:CC:DD:EE", new WristbandDatabaseHelper(app).getUserWristbandInfo().getMacAddress());
        // Every started service is taken off the queue, and assertNull fails on the first one that
        // is AddUserKeyByUserService.
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null)
            assertNull(AddUserKeyByUserService.class.getName().equals(next.getComponent().getClassName()) ? next : null);
    }
}
