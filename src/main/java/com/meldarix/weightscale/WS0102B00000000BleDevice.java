/*
 * Registers the inherited callback and weight-scale service UUID under this class's own device
 * name.
 */
package com.meldarix.weightscale;

import com.meldarix.api.BleDevice;

public class WS0102B00000000BleDevice extends WS0202B00000000BleDevice {
	private static String strName = "";
    public BleDevice bleDevice = new BleDevice(
    		WS0102B00000000BleDevice.strName,
    		UUID_WEIGHT_SCALE_SERVICE.toString(),
    		mBleDeviceCallback
    );
}
