// Stand-in for the band SDK's connection service com.yc.pedometer.sdk.BluetoothLeService (vendor jar, not served):
// holds the callbacks the band's answers go to (see BandDevice).
package com.yc.pedometer.sdk;

import com.yc.pedometer.listener.RateCalibrationListener;
import com.yc.pedometer.listener.TurnWristCalibrationListener;

/**
 * Holds the single ICallback that BandDevice posts its answers to; the calibration listeners are
 * only stored and never called.
 */
public class BluetoothLeService {

    private static final BluetoothLeService instance = new BluetoothLeService();

    private ICallback callback;
    private RateCalibrationListener rateCalibrationListener;
    private TurnWristCalibrationListener turnWristCalibrationListener;

    static BluetoothLeService get() {
        return instance;
    }

    static ICallback callback() {
        return instance.callback;
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    public void setRateCalibrationListener(RateCalibrationListener listener) {
        this.rateCalibrationListener = listener;
    }

    public void setTurnWristCalibrationListener(TurnWristCalibrationListener listener) {
        this.turnWristCalibrationListener = listener;
    }

    public void activeDisconnect() {
        BandDevice.disconnect(BLEServiceOperate.context());
    }
}
