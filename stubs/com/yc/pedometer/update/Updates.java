// Stand-in for the band SDK's firmware updater com.yc.pedometer.update.Updates (vendor jar and the vendor's
// firmware server, neither to be had). The server here holds the firmware a try or test offers
// (setServerFirmware; none at first) and answers a version check on the listener a moment after the call
// has returned, on the main looper, as a network answer arrives; the update answers the handler with
// 100 start, 103 progress, 102 finished, or 101 download failed when there is no firmware.
package com.yc.pedometer.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yc.pedometer.sdk.BandDevice;
import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.utils.GlobalVariable;

public class Updates {

    private static Updates instance;
    private static String serverFirmware;
    private Handler handler;
    private final Handler network = new Handler(Looper.getMainLooper());
    private OnServerCallbackListener serverListener;

    public static synchronized Updates getInstance(Context context) {
        if (instance == null) {
            instance = new Updates();
        }
        return instance;
    }

    public static void setServerFirmware(String version) {
        serverFirmware = version;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void registerBroadcastReceiver() {
    }

    public void setOnServerCallbackListener(OnServerCallbackListener listener) {
        serverListener = listener;
    }

    private static boolean isNewer(String version) {
        return serverFirmware != null && (version == null || !version.contains(serverFirmware));
    }

    /** Asks the server; 2 = newer firmware there, 1 = none. The server's answer (202) reaches the listener later. */
    public int accessServerersionStatus(String version) {
        final OnServerCallbackListener listener = serverListener;
        final String firmware = serverFirmware == null ? "" : serverFirmware;
        if (listener != null) network.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.OnServerCallback(202, firmware);
            }
        }, 300);
        return isNewer(version) ? 2 : 1;
    }

    /** 1 = newer firmware, named in GlobalVariable.bleVersionName; 0 = none. */
    public int getBLEVersionStatus(String version) {
        if (isNewer(version)) {
            GlobalVariable.bleVersionName = serverFirmware;
            return 1;
        }
        return 0;
    }

    public void startUpdateBLE() {
        BandDevice band = BandDevice.getConnected();
        if (handler == null) return;
        if (serverFirmware == null || band == null) {
            handler.sendEmptyMessage(101);
            return;
        }
        handler.sendEmptyMessage(100);
        handler.sendMessage(Message.obtain(handler, 103, 50, 0));
        handler.sendMessage(Message.obtain(handler, 103, 100, 0));
        band.version = serverFirmware;
        handler.sendEmptyMessage(102);
    }
}
