// Stand-in for the band SDK's callback com.yc.pedometer.sdk.ServiceStatusCallback (vendor jar, not served); 39 = service ready.
package com.yc.pedometer.sdk;

public interface ServiceStatusCallback {
    void OnServiceStatuslt(int status);
}
