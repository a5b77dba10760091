// Stand-in for the band SDK's listener com.yc.pedometer.listener.TurnWristCalibrationListener (vendor jar, not served).
package com.yc.pedometer.listener;

public interface TurnWristCalibrationListener {
    void onTurnWristCalibrationStatus(int status);
}
