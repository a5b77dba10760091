/*
 * Same protocol and decoding as the parent class, registered under device name GSH103-0001
 * instead.
 */
package com.meldarix.weightscale;

import com.meldarix.api.BleDevice;

public class WSGSH1030001BleDevice extends WS0202B00000000BleDevice {
    private static String strName = "GSH103-0001";

    public BleDevice bleDevice = new BleDevice(strName, UUID_WEIGHT_SCALE_SERVICE.toString(), mBleDeviceCallback);
}
