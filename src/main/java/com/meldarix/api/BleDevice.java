/*
 * Holds an advertised name, a service UUID string and the driver callback, none of which change
 * after construction. BLEManager matches scan results against the name and service, then sends the
 * connected device's GATT events to the callback.
 */
package com.meldarix.api;

/**
 * A device model that BLEManager looks for: its advertised name, the GATT service it offers and
 * the driver callback that handles it once connected. An empty name matches any device that
 * advertises the service.
 */
public class BleDevice {
    private String name;
    /**
     * Parsed with UUID.fromString for every scanned device, so it must be a complete UUID string.
     */
    private String serviceUuid;
    private BleDeviceCallback.bleDeviceCallback callback;

    public BleDevice(String name, String serviceUuid, BleDeviceCallback.bleDeviceCallback callback) {
        this.name = name;
        this.serviceUuid = serviceUuid;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public BleDeviceCallback.bleDeviceCallback getCallback() {
        return callback;
    }
}
