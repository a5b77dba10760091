/*
 * Blood pressure driver for meters that advertise as "GSH-BP885".
 */
package com.meldarix.bloodpressure;

import com.meldarix.api.BleDevice;

/**
 * Same protocol as the parent; only the advertised name differs.
 */
public class BP885BleDevice extends BPTrulyBleDevice {
    private static String strName = "GSH-BP885";

    public BleDevice bleDevice = new BleDevice(strName, UUID_BP_SERVICE.toString(), mBleDeviceCallback);
}
