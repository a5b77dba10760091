/*
 * Declares the interface that each device driver implements so the BLE manager can hand it scan
 * results, link changes, discovered services, incoming values and write confirmations for the
 * device it is connected to.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Events BLEManager hands to the driver of the device it is connected to.
 */
public class BleDeviceCallback {

    public interface bleDeviceCallback {
        void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onConnectDevice(BluetoothDevice device);

        void onDisconnectDevice(BluetoothDevice device);

        /**
         * The driver gets the GATT handle here, so this is where it can pick its service and
         * switch on notifications or indications.
         */
        void onDiscoverCharacteristicsForService(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

        /** A notification, an indication or the answer to a read. */
        void onUpdateValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, BleManagerCallback callback);

        void onReceiveCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device);

        void onReceiveDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, BluetoothDevice device);
    }
}
