// Stand-in for the LS band SDK's bean com.calrovia.ble.bean.PedometerHeartRateData (vendor jar, not served):
// heart rates one per 5 minutes from utc (seconds).
package com.calrovia.ble.bean;

import java.util.List;

public class PedometerHeartRateData {
    private long utc;
    private List<Integer> heartRates;

    public long getUtc() { return utc; }
    public void setUtc(long utc) { this.utc = utc; }
    public List<Integer> getHeartRates() { return heartRates; }
    public void setHeartRates(List<Integer> heartRates) { this.heartRates = heartRates; }

    @Override
    public String toString() {
        return "PedometerHeartRateData [utc=" + utc + ", heartRates=" + heartRates + "]";
    }
}
