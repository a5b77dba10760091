/*
 * Blood pressure driver that reuses BP862 unchanged under the advertised name "GSH_822B".
 */
package com.meldarix.bloodpressure;

import com.meldarix.api.BleDevice;

import tw.TR.BP862;

/**
 * Same protocol as BP862 (password on 0xFFF3, readings on 0x2A35); only the advertised name differs.
 */
public class GSH822BLEDevice extends BP862 {
    private static String strName = "GSH_822B";

    public BleDevice bleDevice = new BleDevice(strName, UUID_BP_SERVICE.toString(), mBleDeviceCallback);
}
