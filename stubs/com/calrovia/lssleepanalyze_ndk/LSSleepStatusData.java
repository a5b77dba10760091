// Stand-in for the LS sleep-analysis library's com.calrovia.lssleepanalyze_ndk.LSSleepStatusData (vendor native library, not served):
// one run of the same sleep state; duration in minutes, startTime/endTime utc seconds.
package com.calrovia.lssleepanalyze_ndk;

public class LSSleepStatusData {

    /** Ordinals as the callers read them: 1 awake, 2 light, 3 deep. */
    public enum SleepStatus { NONE, AWAKE, LIGHT, DEEP }

    public SleepStatus status;
    public int duration;
    public long startTime;
    public long endTime;
}
