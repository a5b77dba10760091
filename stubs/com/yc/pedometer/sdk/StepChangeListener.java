// Stand-in for the band SDK's listener com.yc.pedometer.sdk.StepChangeListener (vendor jar, not served): live steps of today.
package com.yc.pedometer.sdk;

import com.yc.pedometer.info.StepOneDayAllInfo;

public interface StepChangeListener {
    void onStepChange(StepOneDayAllInfo info);
}
