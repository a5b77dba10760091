/*
 * Sets up a connected LS band and a logged-in account, then changes the step target and the screen
 * mode on SportSet. It checks that leaving the screen uploads the target through
 * SportConfigUploadService and writes the goal and mode to the band.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.service.SportConfigUploadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class SportSetTest {
    @Rule public final SoapServerRule server = new SoapServerRule();

    @Test
    public void uploadsTheStepTargetAndPushesTheSettingsToTheBand() throws Exception {
        BandTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        Store.Account amy = server.createAccount("amy", "pw1234");
        server.loginUser("amy", "pw1234");
        // The same MAC address is used throughout: stored in the wristband table, added to the
        // manager as a measure device, and then connected.
        LsDeviceInfo band = new LsDeviceInfo();
        band.setMacAddress("C0:FF:EE:00:00:01");
        band.setFirmwareVersion("T012");
        band.setBroadcastID("C0:FF:EE:00:00:01");
        band.setPassword("0A0B0C0D");
        band.setDeviceSn("SN0001");
        new WristbandDatabaseHelper(app).insertUserWristbandInfo("", band);
        LsBleManager manager = LsBleManager.getInstance();
        manager.initialize(app);
        manager.addMeasureDevice(band);
        manager.startDataReceiveService(new ReceiveDataCallback());
        manager.connectDevice("C0:FF:EE:00:00:01");

        // Read before the screen opens, because one click on the screen mode row flips it: a
        // stored 0 is expected on the band as 1, and a stored 1 as 0.
        int screenMode = DatabaseProvider.getInstance(app).getDatabaseHelper().getScreenModeSetting();
        SportSet settings = Robolectric.buildActivity(SportSet.class).setup().get();
        ((EditText) settings.findViewById(R.id.setStepinput)).setText("8000");
        settings.findViewById(R.id.relativeLayout_ScreenMode).performClick();
        // Leaving with back starts the upload service and writes the band settings, and the screen
        // then finishes.
        settings.onBackPressed();
        // Only the first started service is run, built directly as SportConfigUploadService, so
        // back must have started that service first.
        Intent upload = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(SportConfigUploadService.class, upload).create().handleIntent();
        // Idling delivers anything the service posted back to the main thread before the checks
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        // The server keeps the target as text, while the band keeps it as a number.
        assertEquals("8000", amy.table("SportConfig").rows().get(0).data.get("TargetFootSteps"));
        assertEquals(8000, manager.getBandSetting("StepGoal"));
        assertEquals(1 - screenMode, manager.getBandSetting("ScreenMode"));
        assertTrue(settings.isFinishing());
    }
}
