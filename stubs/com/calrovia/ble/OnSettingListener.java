// Stand-in for the LS band SDK's setting callback (com.calrovia.ble.OnSettingListener, vendor jar, not served).
package com.calrovia.ble;

public interface OnSettingListener {

    void onSuccess(String macAddress);

    void onFailure(int errorCode);
}
