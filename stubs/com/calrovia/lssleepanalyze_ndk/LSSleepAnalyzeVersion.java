// Stand-in for the LS sleep-analysis library's enum com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion (vendor native library, not served).
package com.calrovia.lssleepanalyze_ndk;

public enum LSSleepAnalyzeVersion {
    LSSleepAnalyzeVersion_V1, LSSleepAnalyzeVersion_V3
}
