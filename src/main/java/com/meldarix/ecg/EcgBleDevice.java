/*
 * Drives one BLE ECG device once the connection layer reports its GATT services.
 * mBleDeviceCallback raises connection priority, reads the manufacturer name, then posts timed
 * steps on mHandler: response notifications, a MAC-derived command, the sample-rate command, a
 * battery read and ECG notifications. Incoming values return through the same callback. It passes
 * ECG payloads to the supplied BleManagerCallback, caches the battery level and disconnects
 * devices whose manufacturer name fails the prefix check. setSampleRate only chooses which command
 * array the later step sends. The bleDevice field bundles the name, device information service
 * UUID and callback for the connection layer.
 */
package com.meldarix.ecg;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.EcgSampleRate;

import java.util.List;
import java.util.UUID;

public class EcgBleDevice {
    private static String TAG = "EcgBleDevice";

    private static String deviceName = "GSH_ECG";

    private static final UUID UUID_ECG_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_ECG_WRITE_CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_ECG_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_ECG_RESPONSE_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Battery
    private static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_BATTERY_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_MANUFACTURER_NAME_CHARACTERISTIC = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    // 512Hz, 16bit
    private byte[] sampleRate512Hz16BitCmd = {(byte) 0xFC, (byte) 0xFF, 16};
    // 512Hz, 8bit
    private byte[] sampleRate512Hz8BitCmd = {(byte) 0xFA, (byte) 0xFF, 8};
    // 256Hz, 16bit
    private byte[] sampleRate256Hz16BitCmd = {(byte) 0xF3, (byte) 0x80, 16};
    // 256Hz, 8bit
    private byte[] sampleRate256Hz8BitCmd = {(byte) 0xF1, (byte) 0x80, 8};

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread must have one, and every delayed step of the discovery sequence runs there.
     */
    private Handler mHandler = new Handler();

    private int intBatteryValue = 0;

    /**
     * Points at one of the four command arrays above, not a copy, and defaults to the 512 Hz
     * 16-bit command until setSampleRate picks another.
     */
    private byte[] sampleRate = sampleRate512Hz16BitCmd;

    /**
     * Maps each EcgSampleRate to its command array, and null or any unlisted value falls back to
     * the 512 Hz 16-bit command. The array is read only when the 1500 ms step runs, so a call made
     * after that affects only the next discovery.
     */
    public void setSampleRate(EcgSampleRate sr) {
        if (sr == EcgSampleRate.ECG_256Hz_8bits) {
            sampleRate = sampleRate256Hz8BitCmd;
        } else if (sr == EcgSampleRate.ECG_256Hz_16bits) {
            sampleRate = sampleRate256Hz16BitCmd;
        } else if (sr == EcgSampleRate.ECG_512Hz_8bits) {
            sampleRate = sampleRate512Hz8BitCmd;
        } else if (sr == EcgSampleRate.ECG_512Hz_16bits) {
            sampleRate = sampleRate512Hz16BitCmd;
        } else {
            sampleRate = sampleRate512Hz16BitCmd;
        }
    }

    /**
     * Callback to receive BLE device events.
     */
    public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {

        @Override
        public void onDiscoverDevice(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i(TAG, "onDiscoverDevice " + device.getName() + " RSSI=" + rssi);
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
            Log.i(TAG, "onConnectDevice ");
        }

        @Override
        public void onDisconnectDevice(BluetoothDevice device) {
            Log.i(TAG, "onDisconnectDevice ");
        }

        @Override
        public void onDiscoverCharacteristicsForService(final BluetoothGatt bleGatt, final BluetoothDevice device, final List<BluetoothGattService> gattServices) {
            Log.i(TAG, "onDiscoverCharacteristicsForService ");

            // requestConnectionPriority exists only from API 21, so older releases keep the
            // default link settings. A false result is only logged and the sequence goes on.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean isPriotitySet = bleGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                if (isPriotitySet) {
                    Log.i(TAG, "BLE speed up success.");
                } else {
                    Log.i(TAG, "BLE speed up fail.");
                }
            }

            // Issued at once, so the manufacturer check can end the connection early in the
            // sequence.
            readManufacturerName(bleGatt);

            // Android's GATT client handles one outstanding request at a time, so the steps are
            // spaced 500 ms apart (500, 1000, 1500, 2000, 2500) instead of being issued back to
            // back. Each Runnable reuses the bleGatt and service list captured here.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotify(bleGatt, UUID_ECG_RESPONSE_NOTIFY_CHARACTERISTIC);
                }
            }, 500);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sums the six MAC octets read as hex. For example, 10:20:30:40:50:60 gives
                    // 16+32+48+64+80+96 = 336 = 0x0150, which is sent as CC 01 50. The largest
                    // possible sum, 6 × 255 = 1530, still fits in the two bytes.
                    String mac = device.getAddress();
                    String[] macArry = mac.split(":");
                    int hex_sum = 0;
                    for (int i = 0; i < 6; i += 1) {
                       hex_sum += Integer.parseInt(macArry[i], 16);
                    }

                    // command 0xCC followed by the 16-bit sum of the MAC address bytes
                    byte[] cmd = {( byte) 0xCC, ( byte)((hex_sum & 0xFF00 ) >> 8), ( byte)(hex_sum & 0xFF ) };

                    writeCommand(bleGatt, cmd);
                }
            }, 1000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends whatever array sampleRate points to at this moment, not the one set
                    // when discovery began.
                    writeCommand(bleGatt, sampleRate);
                }
            }, 1500);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the battery level before ECG notifications are enabled at 2500 ms.
                    // This way the first ECG frames normally carry a read level rather than the
                    // initial 0.
                    List<BluetoothGattService> gattSwServices = gattServices;

                    for (BluetoothGattService sw : gattSwServices) {
                        if (UUID_BATTERY_SERVICE.equals(sw.getUuid())) {
                            BluetoothGattCharacteristic cr = sw.getCharacteristic(UUID_BATTERY_CHARACTERISTIC);
                            bleGatt.readCharacteristic(cr);
                            break;
                        }
                    }
                }
            }, 2000);


            // Enabled last, after the device has already received the MAC-derived and sample-rate
            // commands.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotify(bleGatt, UUID_ECG_NOTIFY_CHARACTERISTIC);
                }
            }, 2500);


        }

        @Override
        public void onReceiveCharacteristicWrite(BluetoothGatt bleGatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
            // Every completed write is followed by a read of the same characteristic. The command
            // is therefore read back and arrives in onUpdateValueForCharacteristic under the write
            // UUID, which none of its branches handle.
            bleGatt.readCharacteristic(characteristic);
        }

        @Override
        public void onReceiveDescriptorWrite(BluetoothGatt bleGatt, BluetoothGattDescriptor descriptor, BluetoothDevice device) {
        }

        @Override
        public void onUpdateValueForCharacteristic(BluetoothGatt bleGatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, BleManagerCallback callback) {
            Log.i(TAG, "onUpdateValueForCharacteristic ");

            // Dispatches on the characteristic UUID, and values from any other characteristic are
            // only logged.
            if (UUID_ECG_NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                // receive ECG data
                byte[] value = characteristic.getValue();
                if (value != null) {
                    Log.i(TAG, "ECG_NOTIFY data.length =" + value.length);

                    if (callback != null) {
                        // Forwards the raw notification bytes unparsed, together with the last
                        // cached battery level, which is 0 if no valid reading has arrived yet.
                        callback.doReceiveEcgMeasurementData(device, intBatteryValue ,value);
                    }
                }

            } else if (UUID_BATTERY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                // receive battery data
                if (characteristic.getValue() != null) {
                    // FORMAT_UINT8 yields 0–255 from the first byte. Anything above 100, such as
                    // 150, is replaced by 0 below, so callers only ever see 0–100.
                    intBatteryValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.i(TAG, "BATTERY data=" + intBatteryValue);

                    // invalid
                    if (intBatteryValue < 0 || intBatteryValue > 100) {
                        intBatteryValue = 0;
                    }
                }
            } else if (UUID_MANUFACTURER_NAME_CHARACTERISTIC.equals(characteristic.getUuid())){
                byte[] value = characteristic.getValue();
                if (value != null && value.length > 0) {
                    Log.i(TAG, "MANUFACTURER_NAME_CHARACTERISTIC:" + new String(value));

                    // Decodes the name with the platform default charset. A non-empty name without
                    // the expected prefix ends the connection, while a null or empty value leaves
                    // it open.
                    if (!(new String(value).startsWith("GSH"))) {
                        bleGatt.disconnect();
                    }
                }
            }

        }
    };

    // BLE device definition bound to the callback above
    public BleDevice bleDevice = new BleDevice(deviceName, UUID_DEVICE_INFORMATION_SERVICE.toString(), mBleDeviceCallback);

    // Service Write commands
    private void writeCommand(BluetoothGatt bleGatt, byte[] val) {
        // Finds the write characteristic inside the ECG service and sends val, stopping at the
        // first match. If the ECG service is absent, nothing is written.
        for (BluetoothGattService sw : bleGatt.getServices()) {
            // find ECG service
            if (UUID_ECG_SERVICE.equals(sw.getUuid())) {
                BluetoothGattCharacteristic cr = sw.getCharacteristic(UUID_ECG_WRITE_CHARACTERISTIC);
                cr.setValue(val);

                bleGatt.writeCharacteristic(cr);
                Log.i(TAG, "writeCommand " + val);
                break;
            } else {
                continue;
            }
        }
    }

    // Service setNotify
    private void setNotify(BluetoothGatt bleGatt, UUID notifyUUID) {
        for (BluetoothGattService sw : bleGatt.getServices()) {
            // find ECG service
            if (UUID_ECG_SERVICE.equals(sw.getUuid())) {
                BluetoothGattCharacteristic cr = sw.getCharacteristic(notifyUUID);
                // Enabling notification locally only lets Android deliver updates. Writing
                // ENABLE_NOTIFICATION_VALUE into the client configuration descriptor is what makes
                // the peripheral send them, and that write happens only when the local call
                // succeeds.
                if (bleGatt.setCharacteristicNotification(cr, true)) {
                    Log.i(TAG, "setCharacteristicNotification ");

                    BluetoothGattDescriptor descriptor = cr.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bleGatt.writeDescriptor(descriptor);
                }
                break;
            } else {
                continue;
            }
        }
    }

    // Read manufacturer name
    private void readManufacturerName(BluetoothGatt bleGatt) {
        // Requests the manufacturer name from the device information service. The value arrives
        // later in onUpdateValueForCharacteristic, where the prefix check runs.
        for (BluetoothGattService sw : bleGatt.getServices()) {
            // find device information service
            if (UUID_DEVICE_INFORMATION_SERVICE.equals(sw.getUuid())) {
                BluetoothGattCharacteristic cr = sw.getCharacteristic(UUID_MANUFACTURER_NAME_CHARACTERISTIC);
                bleGatt.readCharacteristic(cr);
                break;
            } else {
                continue;
            }
        }
    }

}
