// Stand-in for the band SDK's com.yc.pedometer.info.StepOneHourInfo (vendor jar, not served): steps of one hour, time = minutes of day at the hour's end.
package com.yc.pedometer.info;

public class StepOneHourInfo {
    private final int time, step;

    public StepOneHourInfo(int time, int step) {
        this.time = time;
        this.step = step;
    }

    public int getTime() { return time; }
    public int getStep() { return step; }
}
