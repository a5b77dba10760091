// Stand-in for the LS band vendor's native sleep analysis com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze
// (libLSSleepAnalyze.so, not served). A plain Java classification so the callers run: each raw byte is the
// activity of one interval; FF/FE (no data) and values above LIGHT_MAX are awake, up to DEEP_MAX deep, the
// rest light. The night runs from the first to the last non-awake interval; a run of one state is one
// LSSleepStatusData. The config and version change nothing here.
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;

public class LSSleepAnalyze {

    static final int DEEP_MAX = 2, LIGHT_MAX = 20;

    public static ArrayList<LSSleepAnalyzeResult> dataAnalysis(String hex, long utc, int intervalSec, int gmtOffsetSec,
                                                               LSSleepAnalyzeVersion version) {
        return dataAnalysis(hex, utc, intervalSec, gmtOffsetSec, null, version);
    }

    public static ArrayList<LSSleepAnalyzeResult> dataAnalysis(String hex, long utc, int intervalSec, int gmtOffsetSec,
                                                               LSSleepAnalyzeConfig config, LSSleepAnalyzeVersion version) {
        ArrayList<LSSleepAnalyzeResult> results = new ArrayList<>();
        int n = hex == null ? 0 : hex.length() / 2;
        LSSleepStatusData.SleepStatus[] states = new LSSleepStatusData.SleepStatus[n];
        int first = -1, last = -1;
        for (int i = 0; i < n; i++) {
            int v = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            states[i] = v >= 0xFE || v > LIGHT_MAX ? LSSleepStatusData.SleepStatus.AWAKE
                    : v <= DEEP_MAX ? LSSleepStatusData.SleepStatus.DEEP : LSSleepStatusData.SleepStatus.LIGHT;
            if (states[i] != LSSleepStatusData.SleepStatus.AWAKE) {
                if (first < 0) first = i;
                last = i;
            }
        }
        if (first < 0) {
            return results;
        }
        LSSleepAnalyzeResult result = new LSSleepAnalyzeResult();
        result.sleepTimeUTC = utc + (long) first * intervalSec;
        result.getupTimeUTC = utc + (long) (last + 1) * intervalSec;
        for (int i = first; i <= last; ) {
            int j = i;
            while (j <= last && states[j] == states[i]) j++;
            LSSleepStatusData run = new LSSleepStatusData();
            run.status = states[i];
            run.startTime = utc + (long) i * intervalSec;
            run.endTime = utc + (long) j * intervalSec;
            run.duration = (j - i) * intervalSec / 60;
            result.sleepStatus.add(run);
            if (run.status == LSSleepStatusData.SleepStatus.DEEP) result.deepSleepTime += run.duration;
            else if (run.status == LSSleepStatusData.SleepStatus.LIGHT) result.lightSleepTime += run.duration;
            else { result.awakeSleepTime += run.duration; result.awakeCount++; }
            i = j;
        }
        results.add(result);
        return results;
    }
}
