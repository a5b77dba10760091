/*
 * Wraps the BP862 driver and sits between the BLE manager and it. bleDevice registers
 * mBP822Callback rather than the parent's callback, so every event first passes through the
 * wrapper. The wrapper keeps the GATT handle from service discovery until disconnect, and then
 * hands the event to BP862 unchanged. startMeasure and stopMeasure write the fixed command frames
 * through that handle. They work only while a connection with discovered services exists.
 */
package com.meldarix.bloodpressure;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;

import java.util.List;
import java.util.UUID;

import tw.TR.BP862;

/**
 * BP862 protocol plus commands that start and stop a measurement from the phone. They go out
 * on the same 0xFFF3 characteristic as the password, framed like the meter's acknowledgement
 * (A0 'O' 'K' 0A): A1 'S' 'T' 0A starts, A2 'S' 'P' 0A stops.
 */
public class BP822BleDevice extends BP862 {
    private static String TAG = "BP822BleDevice";
    private static String strName = "GSH-BP822";
    private static final UUID UUID_BP_CMD_WRITE_CHARACTERISTIC = UUID.fromString("0000FFF3-0000-1000-8000-00805f9b34fb");
    /**
     * The bytes after the first are 'S' 'T' and 'S' 'P' in ASCII.
     */
    private static final byte[] CMD_START = {(byte) 0xA1, 0x53, 0x54, 0x0A};
    private static final byte[] CMD_STOP = {(byte) 0xA2, 0x53, 0x50, 0x0A};

    /**
     * Set on service discovery and cleared on disconnect; writeCommand uses it as its sign that a
     * connection exists.
     */
    private BluetoothGatt mGatt;

    /**
     * Keeps the connection for the commands and hands every event on to the BP862 callback.
     */
    private BleDeviceCallback.bleDeviceCallback mBP822Callback = new BleDeviceCallback.bleDeviceCallback() {
        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mBleDeviceCallback.onDiscoverDevice(device, rssi, scanRecord);
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
            mBleDeviceCallback.onConnectDevice(device);
        }

        @Override
        public void onDisconnectDevice(BluetoothDevice device) {
            // Cleared before forwarding, so a command issued after the link drops returns early
            // and is not written on a closed connection.
            mGatt = null;
            mBleDeviceCallback.onDisconnectDevice(device);
        }

        @Override
        public void onDiscoverCharacteristicsForService(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
            // Stored before BP862 sees the services, so a command is possible as soon as discovery
            // is reported.
            mGatt = gatt;
            mBleDeviceCallback.onDiscoverCharacteristicsForService(gatt, device, services);
        }

        @Override
        public void onUpdateValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, BleManagerCallback callback) {
            mBleDeviceCallback.onUpdateValueForCharacteristic(gatt, device, characteristic, callback);
        }

        @Override
        public void onReceiveCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
            mBleDeviceCallback.onReceiveCharacteristicWrite(gatt, characteristic, device);
        }

        @Override
        public void onReceiveDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, BluetoothDevice device) {
            mBleDeviceCallback.onReceiveDescriptorWrite(gatt, descriptor, device);
        }
    };

    /**
     * Registered with the wrapping callback; with the parent's callback the handle would never be
     * stored and every command would be dropped.
     */
    public BleDevice bleDevice = new BleDevice(strName, UUID_BP_SERVICE.toString(), mBP822Callback);

    public void startMeasure() {
        writeCommand(CMD_START);
    }

    public void stopMeasure() {
        writeCommand(CMD_STOP);
    }

    /** Does nothing until the meter's services have been discovered. */
    private void writeCommand(byte[] cmd) {
        if (mGatt == null)
            return;
        // A meter without the command service or characteristic drops the command silently, just
        // as when there is no connection.
        BluetoothGattService service = mGatt.getService(UUID_BP_CMD_SERVICE);
        if (service == null)
            return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_BP_CMD_WRITE_CHARACTERISTIC);
        if (characteristic == null)
            return;
        characteristic.setValue(cmd);
        // The boolean from writeCharacteristic is only logged. A false result, as when another
        // GATT operation is still pending, loses the command without a retry.
        Log.d(TAG, "writeCommand " + mGatt.writeCharacteristic(characteristic));
    }
}
