package com.meldarix.bluetooth.le;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.neurosky.AlgoSdk.NskAlgoProfile;
import com.neurosky.AlgoSdk.NskAlgoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    @Test
    public void algorithmGetsOneProfileWithTheSavedBaseline() {
        Application app = RuntimeEnvironment.getApplication();
        // as ECGBox saves it when the algorithm reports a ready baseline
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("amy_baseline", "[1, -2, 3]").commit();
        String path = app.getFilesDir().getAbsolutePath();
        BluetoothLeService.InitialECG_JAR(app, path, "1980-1-1", "amy", 160, 55, false);
        BluetoothLeService.InitialECG_JAR(app, path, "1980-1-1", "amy", 160, 55, false);

        NskAlgoProfile[] profiles = NskAlgoSdk.NskAlgoProfiles();
        assertEquals(1, profiles.length);
        assertEquals(BluetoothLeService.activeProfile, profiles[0].userId);
        Calendar dob = Calendar.getInstance();
        dob.setTime(profiles[0].dob);
        assertEquals(1980, dob.get(Calendar.YEAR));
        assertArrayEquals(new byte[]{1, -2, 3}, NskAlgoSdk.NskAlgoProfileGetBaseline(BluetoothLeService.activeProfile, 65536));
    }
}
