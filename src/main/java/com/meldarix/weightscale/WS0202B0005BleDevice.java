/*
 * Same protocol and decoding as the parent class, registered under device name 0202B-0005 instead.
 */
package com.meldarix.weightscale;

import com.meldarix.api.BleDevice;

public class WS0202B0005BleDevice extends WS0202B00000000BleDevice {
    private static String strName = "0202B-0005";

    public BleDevice bleDevice = new BleDevice(strName, UUID_WEIGHT_SCALE_SERVICE.toString(), mBleDeviceCallback);
}
