// Stand-in for the band SDK's com.yc.pedometer.sdk.DataProcessing (vendor jar, not served): live step and
// heart-rate listeners; the band side (BandDevice or a test) calls stepChanged/rateChanged.
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.StepOneDayAllInfo;

public class DataProcessing {

    private static DataProcessing instance;
    private StepChangeListener stepListener;
    private RateChangeListener rateListener;

    public static synchronized DataProcessing getInstance(Context context) {
        if (instance == null) {
            instance = new DataProcessing();
        }
        return instance;
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        stepListener = listener;
    }

    public void setOnRateListener(RateChangeListener listener) {
        rateListener = listener;
    }

    public void stepChanged(StepOneDayAllInfo today) {
        if (stepListener != null) stepListener.onStepChange(today);
    }

    public void rateChanged(int rate) {
        if (rateListener != null) rateListener.onRateChange(rate, 0);
    }
}
