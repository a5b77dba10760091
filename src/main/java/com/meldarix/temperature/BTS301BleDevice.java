/*
 * Declares the GSH_BTS301 variant, reusing the inherited temperature callback and service UUID.
 */
package com.meldarix.temperature;

import com.meldarix.api.BleDevice;

public class BTS301BleDevice extends TPTrulyBleDevice {
    private static String strName = "GSH_BTS301";

    public BleDevice bleDevice = new BleDevice(strName , UUID_TEMPERATURE_SERVICE.toString(), mBleDeviceCallback);

}
