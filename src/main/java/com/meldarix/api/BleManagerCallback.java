/*
 * Wraps a screen's listener and forwards each decoded event to it unchanged, so drivers and the
 * BLE manager report through one object. Readings come in through the public do* methods, which
 * drivers in other packages call. Status and discovery come in through package-private ones, which
 * only classes in com.meldarix.api can call.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;

/**
 * Hands what the drivers decode to the screen's bleManagerCallback.
 */
public class BleManagerCallback {

    /**
     * Never checked for null: a null listener makes every do* call throw NullPointerException.
     */
    private bleManagerCallback callback;

    public BleManagerCallback(bleManagerCallback callback) {
        this.callback = callback;
    }

    public void doReceiveLogMessage(String msg) {
        callback.onReceiveLogMessage(msg);
    }

    public void doReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data) {
        callback.onReceiveWeightScaleMeasurementData(device, data);
    }

    public void doReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data) {
        callback.onReceiveBloodPressureMeasurementData(device, data);
    }

    public void doReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data) {
        callback.onReceiveBloodGlucoseMeasurementData(device, data);
    }

    public void doReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData data) {
        callback.onReceiveTemperatureMeasurementData(device, data);
    }

    /**
     * The bytes are the box's raw packet, not yet split into samples; GshBLEDeviceManager.decode
     * does that.
     */
    public void doReceiveEcgMeasurementData(BluetoothDevice device, int battery, byte[] data) {
        callback.onReceiveEcgMeasurementData(device, battery, data);
    }

    /**
     * Package-private, unlike the reading methods above, so link state is reported only from
     * inside this package.
     */
    void doUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
        callback.onUpdateStatus(device, status, errorCode);
    }

    void doDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        callback.onDiscoverDevice(device, rssi, scanRecord);
    }

    /**
     * Implemented by the screens. Calls come from Bluetooth threads, not the UI thread.
     */
    public interface bleManagerCallback {
        void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode);

        void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data);

        void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data);

        void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data);

        void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData data);

        void onReceiveEcgMeasurementData(BluetoothDevice device, int battery, byte[] data);

        void onReceiveLogMessage(String msg);
    }
}
