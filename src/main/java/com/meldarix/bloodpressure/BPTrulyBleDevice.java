/*
 * Driver for standard Blood Pressure service meters. On service discovery the callback finds the
 * configured service, switches on indications for the measurement characteristic and writes the
 * client configuration descriptor. Each indication is parsed field by field, as the flags byte
 * directs. The result is rounded to whole mmHg and beats and passed up through BleManagerCallback.
 * Subclasses reuse this callback and change only the advertised name or serviceUuid.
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
import com.meldarix.api.BloodPressureData;

import java.util.List;
import java.util.UUID;

/**
 * Blood pressure meter on the standard Blood Pressure service (0x1810): indications on the
 * measurement characteristic 0x2A35 carry IEEE-11073 SFLOAT values, as the thermometer driver
 * TPTrulyBleDevice reads the standard Health Thermometer service.
 */
public class BPTrulyBleDevice {
    private static String TAG = "BPTrulyBleDevice";
    protected static String strName = "BP-TRULY";

    protected final static UUID UUID_BP_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_BP_MEASUREMENT_CHARACTERISTIC = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** kPa to mmHg */
    private static final double KPA_TO_MMHG = 7.50062;

    /**
     * Read by the callback on every call, so a subclass may point it at another service.
     */
    protected UUID serviceUuid = UUID_BP_SERVICE;

    public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {
        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "onDiscoverDevice " + device.getName() + " RSSI=" + rssi);
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
            Log.d(TAG, "onConnectDevice ");
        }

        @Override
        public void onDisconnectDevice(BluetoothDevice device) {
            Log.d(TAG, "onDisconnectDevice ");
        }

        @Override
        public void onDiscoverCharacteristicsForService(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
            // Only the first service whose UUID matches is used; the loop stops there even if that
            // service lacks the measurement characteristic.
            for (BluetoothGattService service : services) {
                if (!serviceUuid.equals(service.getUuid()))
                    continue;
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_BP_MEASUREMENT_CHARACTERISTIC);
                // Both steps are needed: the local switch lets Android deliver the values, and the
                // descriptor write tells the meter to send indications. If the local switch fails,
                // nothing is written.
                if (characteristic != null && gatt.setCharacteristicNotification(characteristic, true)) {
                    BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(clientConfig);
                }
                break;
            }
        }

        @Override
        public void onUpdateValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, BleManagerCallback callback) {
            // Other characteristics of the meter are ignored.
            if (!UUID_BP_MEASUREMENT_CHARACTERISTIC.equals(characteristic.getUuid()))
                return;
            byte[] data = characteristic.getValue();
            // Flags, then systolic, diastolic and mean pressure (2 bytes each) are always there.
            if (data == null || data.length < 7) {
                Log.d(TAG, "short packet dropped");
                return;
            }
            int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            // Systolic sits at offset 1 and diastolic at offset 3; mean pressure at offset 5 is
            // read past and not kept.
            double sys = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
            double dia = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3);
            // Flag bit 0 means the values are in kPa. Example: 16.0 kPa times 7.50062 gives
            // 120.01, which rounds to 120 mmHg.
            if ((flags & 0x01) != 0) {
                sys = sys * KPA_TO_MMHG;
                dia = dia * KPA_TO_MMHG;
            }
            // Offset 7 is just past the flags byte and the three pressure values.
            int offset = 7;
            // bit 1: time stamp (7 bytes)
            if ((flags & 0x02) != 0)
                offset += 7;
            double pulse = 0;
            // bit 2: pulse rate
            if ((flags & 0x04) != 0) {
                // A missing pulse drops the whole reading, whereas a missing status field below
                // only leaves irregular at 0.
                if (data.length < offset + 2)
                    return;
                pulse = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                offset += 2;
            }
            // bit 3: user id (1 byte)
            if ((flags & 0x08) != 0)
                offset += 1;
            int irregular = 0;
            // bit 4: measurement status; its bit 2 is the irregular pulse
            if ((flags & 0x10) != 0 && data.length >= offset + 2) {
                int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                if ((status & 0x04) != 0)
                    irregular = 1;
            }
            Log.d(TAG, "sys=" + sys + " dia=" + dia + " pulse=" + pulse + " irregular=" + irregular);
            // Math.round gives a long, cast back to int; 119.6 becomes 120. Pulse is 0 when the
            // meter sent none.
            callback.doReceiveBloodPressureMeasurementData(device,
                    new BloodPressureData((int) Math.round(sys), (int) Math.round(dia), (int) Math.round(pulse), irregular));
        }

        @Override
        public void onReceiveCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
        }

        @Override
        public void onReceiveDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, BluetoothDevice device) {
        }
    };

    /**
     * Subclasses declare their own bleDevice field, which hides this one, so each registers its
     * own name or service.
     */
    public BleDevice bleDevice = new BleDevice(strName, UUID_BP_SERVICE.toString(), mBleDeviceCallback);
}
