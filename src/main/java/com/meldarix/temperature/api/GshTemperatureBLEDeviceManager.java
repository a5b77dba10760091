/*
 * Keeps one process-wide manager that owns a BLEManager and turns its callbacks into the inherited
 * DeviceManagerCallback reports for the thermometer screens. A screen calls Initial first, which
 * registers its TemperatureDeviceCallback and hands bleCallback to the BLEManager. It then calls
 * addScanDeviceType to load the three thermometer drivers, and then scanLeDevice. Discoveries,
 * connection changes and readings come back through bleCallback into doDiscoverDevice,
 * doConnectStatusChange and doReceiveTemperatureMeasurementData. The BLEManager and the registered
 * callback are shared by every screen that uses getInstance.
 */
package com.meldarix.temperature.api;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.WeightScaleData;
import com.meldarix.temperature.BTS301BleDevice;
import com.meldarix.temperature.BTS381BleDevice;
import com.meldarix.temperature.TPTrulyBleDevice;

/**
 * Thermometer side of the BLE layer: scans for the thermometer models, connects through a
 * BLEManager of its own and tells the screen's TemperatureDeviceCallback about the device, the
 * connection and each reading.
 */
public class GshTemperatureBLEDeviceManager extends DeviceManagerCallback {
    private static GshTemperatureBLEDeviceManager instance;

    private final BLEManager bleManager = new BLEManager();

    /**
     * The first call creates the instance and later calls return it, so every screen works on the
     * same BLEManager.
     */
    public static GshTemperatureBLEDeviceManager getInstance() {
        if (instance == null)
            instance = new GshTemperatureBLEDeviceManager();
        return instance;
    }

    /** Call on the UI thread: the drivers made by addScanDeviceType post to its Looper. */
    public void Initial(Activity activity, TemperatureDeviceCallback callback) {
        // The screen's callback is registered before the BLEManager is started, so reports coming
        // from bleCallback have a receiver.
        registerDeviceManagerCallback(callback);
        bleManager.Initial(activity, bleCallback);
    }

    public void unInitial(Context context) {
        bleManager.uninitial();
    }

    /** The device list is rebuilt on each call, so calling it on every resume adds no duplicates. */
    public void addScanDeviceType(Type type) {
        if (type == Type.TEMPERATURE) {
            bleManager.clearAllDevice();
            bleManager.addDevice(new TPTrulyBleDevice().bleDevice);
            bleManager.addDevice(new BTS301BleDevice().bleDevice);
            bleManager.addDevice(new BTS381BleDevice().bleDevice);
        }
    }

    public boolean isSupportBluetooth() {
        return bleManager.isSupportBluetooth();
    }

    public boolean isOpenBluetooth() {
        return bleManager.isBluetoothAvailable();
    }

    public void scanLeDevice(boolean enable) {
        // API levels below 21 (Lollipop) use the older scan call; 21 and up use scanLeDevice21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            bleManager.scanLeDevice(enable);
        else
            bleManager.scanLeDevice21(enable);
    }

    /** Drops the link and stops any scan; the screen has already moved to its idle state. */
    public void disconnectLeDevice(boolean isReboot) {
        bleManager.disconnectDevice();
        bleManager.close();
    }

    /**
     * Built together with the object, so it exists before Initial passes it to the BLEManager.
     * Every BLE event of this manager enters here.
     */
    private final BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {
        @Override
        public void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
            // Only connected, disconnected and error statuses are reported; any other status is
            // ignored. isReboot is always false from here.
            if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
                doConnectStatusChange(true, false);
            } else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED || status == BluetoothStatus.BLE_ERROR) {
                // On a lost or failed link the BLEManager is closed before the screen hears of it,
                // so the next connection starts from a closed manager.
                bleManager.close();
                doConnectStatusChange(false, false);
            }
        }

        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            doDiscoverDevice(device);
        }

        @Override
        public void onReceiveTemperatureMeasurementData(BluetoothDevice device, com.meldarix.api.TemperatureData data) {
            // The library reading is wrapped, together with the sending device, into this
            // package's TemperatureData, which has the same simple name.
            doReceiveTemperatureMeasurementData(new TemperatureData(data, device));
        }

        // Only thermometer drivers are added, so the other measurement kinds and the log messages
        // are left empty.
        @Override
        public void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data) {
        }

        @Override
        public void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data) {
        }

        @Override
        public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data) {
        }

        @Override
        public void onReceiveEcgMeasurementData(BluetoothDevice device, int battery, byte[] data) {
        }

        @Override
        public void onReceiveLogMessage(String msg) {
        }
    };
}
