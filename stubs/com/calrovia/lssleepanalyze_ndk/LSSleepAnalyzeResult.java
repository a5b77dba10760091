// Stand-in for the LS sleep-analysis library's com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult (vendor native library, not served):
// one night, fall-asleep and get-up utc seconds, its runs of states, minutes per state and the number of awake runs.
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;
import java.util.List;

public class LSSleepAnalyzeResult {
    public long sleepTimeUTC;
    public long getupTimeUTC;
    public int deepSleepTime, lightSleepTime, awakeSleepTime, awakeCount;
    public List<LSSleepStatusData> sleepStatus = new ArrayList<>();
}
