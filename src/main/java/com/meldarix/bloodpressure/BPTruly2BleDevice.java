/*
 * Driver that reuses the parent's callback but registers and searches the 0xFFF0 service.
 */
package com.meldarix.bloodpressure;

import com.meldarix.api.BleDevice;

import java.util.UUID;

/**
 * Same measurement as the parent, offered on service 0xFFF0.
 */
public class BPTruly2BleDevice extends BPTrulyBleDevice {
    private static final UUID UUID_TRULY2_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public BleDevice bleDevice = new BleDevice(strName, UUID_TRULY2_SERVICE.toString(), mBleDeviceCallback);

    public BPTruly2BleDevice() {
        // This runs after the parent's field setup; because the callback reads serviceUuid on
        // every discovery, it then looks for the measurement characteristic under 0xFFF0.
        serviceUuid = UUID_TRULY2_SERVICE;
    }
}
