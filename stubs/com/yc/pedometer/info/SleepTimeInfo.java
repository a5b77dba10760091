// Stand-in for the band SDK's com.yc.pedometer.info.SleepTimeInfo (vendor jar, not served): one night's fall-asleep and wake times,
// each as minutes of the day written as a number.
package com.yc.pedometer.info;

public class SleepTimeInfo {
    private final String beginTime, endTime;

    public SleepTimeInfo(int beginMinute, int endMinute) {
        this.beginTime = String.valueOf(beginMinute);
        this.endTime = String.valueOf(endMinute);
    }

    public String getBeginTime() { return beginTime; }
    public String getEndTime() { return endTime; }
}
