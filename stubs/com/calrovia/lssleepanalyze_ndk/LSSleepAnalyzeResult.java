// Stand-in for the LS sleep-analysis library's com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult (vendor native library, not served):
// one night, fall-asleep and get-up utc seconds and its runs of states.
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;
import java.util.List;

public class LSSleepAnalyzeResult {
    public long sleepTimeUTC;
    public long getupTimeUTC;
    public List<LSSleepStatusData> sleepStatus = new ArrayList<>();
}
