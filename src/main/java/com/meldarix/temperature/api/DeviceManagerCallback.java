/*
 * Holds one TemperatureDeviceCallback and forwards discovery, connection-status and temperature
 * events to it. Registering again replaces the previous listener, and a listener must be
 * registered before any do method runs.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothDevice;

public class DeviceManagerCallback {

    private TemperatureDeviceCallback mdeviceManagerCallback = null;

    public void registerDeviceManagerCallback(TemperatureDeviceCallback deviceManagerCallback) {
        this.mdeviceManagerCallback = deviceManagerCallback;
    }

    protected void doDiscoverDevice(BluetoothDevice device) {
        mdeviceManagerCallback.onDiscoverDevice(device);
    }

    protected void doConnectStatusChange(boolean isconnect, boolean isReboot) {
        mdeviceManagerCallback.onConnectStatusChange(isconnect, isReboot);
    }

    protected void doReceiveTemperatureMeasurementData(TemperatureData temperautredata) {
        mdeviceManagerCallback.onReceiveTemperatureMeasurementData(temperautredata);
    }

}
