/*
 * Receives the three reports GshTemperatureBLEDeviceManager passes on: found devices, link changes
 * and each wrapped TemperatureData reading.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothDevice;

/**
 * Implemented by the thermometer screens. Calls come from Bluetooth threads.
 */
public interface TemperatureDeviceCallback {
    void onDiscoverDevice(BluetoothDevice device);

    void onConnectStatusChange(boolean isConnect, boolean isReboot);

    void onReceiveTemperatureMeasurementData(TemperatureData data);
}
