// Stand-in for the band SDK's com.yc.pedometer.info.HeartRateHeadsetSportModeInfo (vendor jar, not served): only named in callbacks the code leaves empty.
package com.yc.pedometer.info;

public class HeartRateHeadsetSportModeInfo {
}
