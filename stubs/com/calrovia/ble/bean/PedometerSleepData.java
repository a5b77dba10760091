// Stand-in for the LS band SDK's bean com.calrovia.ble.bean.PedometerSleepData (vendor jar, not served):
// raw sleep values one per 5 minutes from utc (seconds).
package com.calrovia.ble.bean;

import java.util.List;

public class PedometerSleepData {
    private long utc;
    private List<Integer> sleeps;

    public long getUtc() { return utc; }
    public void setUtc(long utc) { this.utc = utc; }
    public List<Integer> getSleeps() { return sleeps; }
    public void setSleeps(List<Integer> sleeps) { this.sleeps = sleeps; }

    @Override
    public String toString() {
        return "PedometerSleepData [utc=" + utc + ", sleeps=" + sleeps + "]";
    }
}
