/*
 * One shared instance, held in trigger, carries the screen listener set through getMainContent.
 * GshBLEDeviceManager calls sendToMain from Bluetooth threads, and each call reaches that listener
 * or is dropped. close detaches both, so later messages go nowhere until a new instance gets a
 * listener. InitialECG_JAR stands apart from the relay: it sets up the algorithm SDK, keeps a
 * single profile for the user and reloads the stored baseline.
 */
package com.meldarix.bluetooth.le;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.neurosky.AlgoSdk.NskAlgoProfile;
import com.neurosky.AlgoSdk.NskAlgoSdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Relays what GshBLEDeviceManager reads from the ECG box to the screen side (ECGBox) as
 * OnBleReturnToMain(type, data) calls, and sets up the ECG algorithm for the user.
 * Types: 1 link (data 1 connected, 2 disconnected), 3 battery percent, 5 one ECG sample.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    /** Profile of the user the algorithm works for, set by InitialECG_JAR. */
    public static int activeProfile = -1;

    /**
     * The only instance sendToMain delivers through; created by buildECGdataTrigger and cleared by
     * close.
     */
    private static BluetoothLeService trigger;
    private returnToMain main;

    public interface returnToMain {
        void OnBleReturnToMain(int type, int data);
    }

    public static BluetoothLeService buildECGdataTrigger() {
        if (trigger == null)
            trigger = new BluetoothLeService();
        return trigger;
    }

    public void getMainContent(returnToMain main) {
        // Replaces any listener set earlier; only one screen side receives messages at a time.
        this.main = main;
    }

    public void close() {
        main = null;
        // An instance other than the shared one leaves the shared one in place.
        if (trigger == this)
            trigger = null;
    }

    /** Called by GshBLEDeviceManager; dropped while no screen side is listening. */
    public static void sendToMain(int type, int data) {
        // Read once into a local, so the null check and the call use the same instance.
        BluetoothLeService service = trigger;
        if (service != null && service.main != null)
            service.main.OnBleReturnToMain(type, data);
    }

    /**
     * Starts the ECG algorithm with one profile for the user (birthday from the age, height,
     * weight, gender) and restores the baseline saved under user + "_baseline".
     */
    public static NskAlgoSdk InitialECG_JAR(Context context, String path, String age, String user,
                                            int height, int weight, boolean gender) {
        NskAlgoSdk nskAlgoSdk = new NskAlgoSdk();
        // ECG algorithm types bit mask
        if (NskAlgoSdk.NskAlgoInit(8323072, path, "") != 0)
            Log.i(TAG, "Failed to initialize the SDK");
        if (!nskAlgoSdk.setBaudRate(6, 3))
            Log.i(TAG, "Failed to set the sampling rate 512");

        // one profile at a time
        for (NskAlgoProfile profile : NskAlgoSdk.NskAlgoProfiles())
            NskAlgoSdk.NskAlgoProfileDelete(profile.userId);

        NskAlgoProfile profile = new NskAlgoProfile();
        profile.name = user;
        profile.height = height;
        profile.weight = weight;
        profile.gender = gender;
        profile.dob = birthday(age);
        if (!NskAlgoSdk.NskAlgoProfileUpdate(profile))
            Log.i(TAG, "Failed to setup the profile");
        // After all profiles were deleted, the first one listed is the one just added, if the
        // update succeeded.
        NskAlgoProfile[] profiles = NskAlgoSdk.NskAlgoProfiles();
        if (profiles.length > 0) {
            activeProfile = profiles[0].userId;
            NskAlgoSdk.NskAlgoProfileActive(activeProfile);
            // saved by ECGBox as Arrays.toString of the baseline bytes, e.g. "[1, -2, 3]"
            String baseline = PreferenceManager.getDefaultSharedPreferences(context).getString(user + "_baseline", "");
            // An empty value, "[]" or "null" skips the baseline. Example: "[1, -2, 3]" is trimmed
            // to "1, -2, 3" and split into the bytes 1, -2 and 3. A part that is not a byte value
            // makes parseByte throw out of this method.
            if (baseline.length() > 2 && !baseline.equals("null")) {
                String[] parts = baseline.substring(1, baseline.length() - 1).split(", ");
                byte[] bytes = new byte[parts.length];
                for (int i = 0; i < parts.length; i++)
                    bytes[i] = Byte.parseByte(parts[i]);
                if (!NskAlgoSdk.NskAlgoProfileSetBaseline(activeProfile, 65536, bytes))
                    Log.i(TAG, "Failed in setting the profile baseline");
            }
        }
        return nskAlgoSdk;
    }

    /** The "age" given at start is a birthday ("1980-1-1" or "1980/01/01"), or years ("35"); today when neither. */
    private static Date birthday(String age) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Example: "35" gives today minus 35 years. Text that is not a number, or a null age,
            // throws here and falls through to the date parse.
            calendar.add(Calendar.YEAR, -Integer.parseInt(age.trim()));
        } catch (RuntimeException notAnAge) {
            try {
                // "1980/01/01" is turned into "1980-01-01" before parsing; if that fails too, the
                // method logs and returns today's date.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(age.replace('/', '-'));
            } catch (ParseException | RuntimeException e) {
                Log.i(TAG, "no age: " + age);
            }
        }
        return calendar.getTime();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
