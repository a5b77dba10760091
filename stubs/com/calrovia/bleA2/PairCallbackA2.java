// Stand-in for the A2 band SDK's pairing callback com.calrovia.bleA2.PairCallbackA2 (vendor jar, not served).
// status 0 = paired.
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.LsDeviceInfo;

public interface PairCallbackA2 {

    void onPairResults(LsDeviceInfo lsDeviceInfo, int status);
}
