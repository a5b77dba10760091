// Stand-in for the A2 band SDK's manager com.calrovia.bleA2.LsBleManagerA2 (vendor jar, not served; the band is a device).
// Search and pairing answer on the main looper from the bands a try or test puts in range (putBandInRange).
package com.calrovia.bleA2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.bleA2.bean.LsDeviceInfo;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class LsBleManagerA2 {

    /** Pairing result codes given to PairCallbackA2. */
    public static final int PAIR_SUCCESS = 0, PAIR_FAILED = 1;

    private static final List<LsDeviceInfo> bandsInRange = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private SearchCallbackA2 searchCallback;
    private PairCallbackA2 pairCallback;
    private PedometerUserInfo pedometerUserInfo;

    public static LsBleManagerA2 newInstance() {
        return new LsBleManagerA2();
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Reports one band in range; with BroadcastType.PAIR only a band in pairing mode (pairStatus 1). */
    public void searchLsDevice(SearchCallbackA2 callback, List<DeviceType> types, final BroadcastType broadcastType) {
        searchCallback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SearchCallbackA2 cb = searchCallback;
                if (cb == null || context == null) {
                    return;
                }
                for (LsDeviceInfo band : bandsInRange) {
                    if (broadcastType != BroadcastType.PAIR || band.getPairStatus() == 1) {
                        cb.onSearchResults(band);
                        return;
                    }
                }
            }
        });
    }

    public void stopSearch() {
        searchCallback = null;
    }

    public void setPedometerUserInfo(PedometerUserInfo info) {
        pedometerUserInfo = info;
    }

    public void pairingWithDevice(final LsDeviceInfo device, PairCallbackA2 callback) {
        pairCallback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                PairCallbackA2 cb = pairCallback;
                if (cb == null) {
                    return;
                }
                pairCallback = null;
                boolean inRange = bandsInRange.contains(device);
                cb.onPairResults(device, inRange && pedometerUserInfo != null ? PAIR_SUCCESS : PAIR_FAILED);
            }
        });
    }

    public void cancelPairingProcess() {
        pairCallback = null;
    }

    public void deleteMeasureDevice(String macAddress) {
    }

    public void stopDataReceiveService() {
        searchCallback = null;
        pairCallback = null;
    }

    public void unregisterBleStateChangeReceiver() {
    }

    // ---- the band's side ----

    public static void putBandInRange(LsDeviceInfo band) {
        bandsInRange.add(band);
    }

    public static void clearBandsInRange() {
        bandsInRange.clear();
    }
}
