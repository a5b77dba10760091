// Stand-in for the LS sleep-analysis library's com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeConfig (vendor native library, not served).
package com.calrovia.lssleepanalyze_ndk;

public class LSSleepAnalyzeConfig {
    boolean enableHR, enableMulti, enableNap;

    public void setEnableHR(boolean enableHR) { this.enableHR = enableHR; }
    public void setEnableMulti(boolean enableMulti) { this.enableMulti = enableMulti; }
    public void setEnableNap(boolean enableNap) { this.enableNap = enableNap; }
}
