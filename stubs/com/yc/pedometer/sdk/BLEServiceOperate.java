// Stand-in for the band SDK's com.yc.pedometer.sdk.BLEServiceOperate (vendor jar, not served): BLE checks and
// connecting to the band in range (see BandDevice).
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class BLEServiceOperate {

    private static BLEServiceOperate instance;
    private final Context context;

    private BLEServiceOperate(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        if (instance == null) {
            instance = new BLEServiceOperate(context);
        }
        return instance;
    }

    static Context context() {
        return instance.context;
    }

    /** The SDK's service is ready at once: status 39 follows on the main looper. */
    public void setServiceStatusCallback(final ServiceStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.OnServiceStatuslt(39);
            }
        });
    }

    public boolean isSupportBle4_0() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothLeService getBleService() {
        return BluetoothLeService.get();
    }

    public void connect(String address) {
        BandDevice.connect(context, address);
    }

    public void disConnect() {
        BandDevice.disconnect(context);
    }
}
