// Stand-in for the band SDK's listener com.yc.pedometer.listener.RateCalibrationListener (vendor jar, not served).
package com.yc.pedometer.listener;

public interface RateCalibrationListener {
    void onRateCalibrationStatus(int status);
}
