// Stand-in for the band SDK's listener com.yc.pedometer.sdk.OnServerCallbackListener (vendor jar, not served): the firmware server's answer, 202 = answered.
package com.yc.pedometer.sdk;

public interface OnServerCallbackListener {
    void OnServerCallback(int status, String description);
}
