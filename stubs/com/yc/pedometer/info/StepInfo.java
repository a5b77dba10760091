// Stand-in for the band SDK's com.yc.pedometer.info.StepInfo (vendor jar, not served): one day's step total.
package com.yc.pedometer.info;

public class StepInfo {
    private final int step;

    public StepInfo(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
