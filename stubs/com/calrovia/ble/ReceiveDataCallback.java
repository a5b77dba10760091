// Stand-in for the LS band SDK's data callback (com.calrovia.ble.ReceiveDataCallback, vendor jar, not served).
// A class with empty methods: callers override only the ones they need.
package com.calrovia.ble;

import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

public class ReceiveDataCallback {

    public void onReceivePedometerData(PedometerData data) {
    }

    public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
    }

    public void onReceivePedometerMeasureData(Object obj, PacketProfile profile, String broadcastId) {
    }
}
