package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.service.AddUserKeyByUserService;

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

import java.util.Map;

import cn.com.tianruihealth.R;

/** The LS band screen: binding a band by typing its serial number. */
@RunWith(RobolectricTestRunner.class)
public class NewCalneZaRecordTest {
    @Rule public final LoggedInServer server = new LoggedInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        BandTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The maker's register of bands on the server.
        server.store().table("Bands").add(Map.of("SN", "GSH4A8830000001A", "Mac", "C01122334455", "FW", "A883"));
    }

    /** Opens the unbind/bind dialog and sends the serial typed in it. */
    private NewCalneZaRecord sendSerial(String serial) {
        NewCalneZaRecord screen = Robolectric.buildActivity(NewCalneZaRecord.class).setup().get();
        screen.onCalldeleteBT(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_sn)).setText(serial);
        dialog.findViewById(R.id.sendSN).performClick();
        return screen;
    }

    /** Runs the started services up to and including the first of the given class. */
    private void runServicesUpTo(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null)
            if (next.getComponent().getClassName().equals(type.getName())) {
                Robolectric.buildIntentService(AddUserKeyByUserService.class, next).create().handleIntent();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    @Test
    public void bindsTheBandOfATypedSerial() {
        sendSerial("GSH4A8830000001A");
        runServicesUpTo(AddUserKeyByUserService.class);

        LsDeviceInfo band = new WristbandDatabaseHelper(app).getUserWristbandInfo();
        assertEquals("C01122334455", band.getMacAddress());
        assertEquals("A883", band.getFirmwareVersion());
        Store.Account amy = server.store().find("amy");
        assertEquals("GSH4A8830000001A", amy.table("UserKeys").rows().get(0).data.get("DeviceSN"));
    }

    @Test
    public void aSerialShorterThan16IsRefusedAndKeepsTheBoundBand() {
        LsDeviceInfo bound = new LsDeviceInfo();
        bound.setMacAddress("C0:AA:BB:CC:DD:EE");
        bound.setBroadcastID("C0:AA:BB:CC:DD:EE");
        bound.setFirmwareVersion("A882");
        bound.setHardwareVersion("A5");
        bound.setDeviceSn("");
        bound.setPassword("C0AABBCCDDEE");
        new WristbandDatabaseHelper(app).insertUserWristbandInfo("2024-01-01 00:00:00", bound);

        sendSerial("GSH4A8830000001");
        assertEquals(app.getString(R.string.please_input_correct_SN), ShadowToast.getTextOfLatestToast());
        assertEquals("C0:AA:BB:CC:DD:EE", new WristbandDatabaseHelper(app).getUserWristbandInfo().getMacAddress());
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null)
            assertNull(AddUserKeyByUserService.class.getName().equals(next.getComponent().getClassName()) ? next : null);
    }
}
