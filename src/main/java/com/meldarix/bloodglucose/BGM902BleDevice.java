/*
 * Reuses the parent's callback and service UUID, exposing its own bleDevice field under a
 * different name.
 */
package com.meldarix.bloodglucose;

import com.meldarix.api.BleDevice;

public class BGM902BleDevice extends BG5228BleDevice {
	private static String strName = "GSH_BGM902";

	public BleDevice bleDevice = new BleDevice(strName, UUID_BLOOD_GLUCOSE_SERVICE.toString(), mBleDeviceCallback);
}
