/*
 * Adapts the temperature device to a peripheral offering service 0000fff0, keeping the inherited
 * name and callback.
 */
package com.meldarix.temperature;

import com.meldarix.api.BleDevice;

import java.util.UUID;

public class TPTruly2BleDevice extends TPTrulyBleDevice {
    private static final UUID UUID_TRULY2_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public BleDevice bleDevice = new BleDevice(strName , UUID_TRULY2_SERVICE.toString(), mBleDeviceCallback);
    public TPTruly2BleDevice() {
        // Runs after field initialisers, so from here the inherited callback matches discovered
        // services against this UUID.
        UUID_TEMPERATURE_SERVICE = UUID_TRULY2_SERVICE ;
    }
}
