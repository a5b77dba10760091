// Stand-in for the band SDK's listener com.yc.pedometer.sdk.RateChangeListener (vendor jar, not served): live heart rate.
package com.yc.pedometer.sdk;

public interface RateChangeListener {
    void onRateChange(int rate, int status);
}
