/*
 * Drives a Bluetooth LE scale: after service discovery it schedules enabling indications on the
 * scale's notify characteristic and then writes a one-byte command, and it decodes each
 * notification longer than 16 bytes into weight, impedance and body metrics. Decoding reads fixed
 * byte offsets, then passes every unsigned byte plus the stored height, age and gender to
 * GoldenBFA, and adds a locally computed visceral-fat value. Results go to the BleManagerCallback
 * passed with each update, as a log line and as a WeightScaleData. Every delayed GATT step runs
 * through one Handler, and the public bleDevice field pairs a device name and the service UUID
 * with the single callback object.
 */
package com.meldarix.weightscale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import com.goldensmarthome.api.BFA_Data;
import com.goldensmarthome.api.GoldenBFA;
import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.WeightScaleData;

import java.util.List;
import java.util.UUID;

public class WS0202B00000000BleDevice {

    private static String TAG = WS0202B00000000BleDevice.class.getSimpleName();

    private static String strName = "0202B 00000000";
    public static final UUID UUID_WEIGHT_SCALE_SERVICE = UUID.fromString("000078a2-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_NOTIFY_CHARACTERISTIC = UUID.fromString("00008a21-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_WRITE_CHARACTERISTIC = UUID.fromString("00008a81-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_MANUFACTURER_NAME_CHARACTERISTIC = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * Created with the object, so it posts to the Looper of the thread that constructs this class;
     * that thread must have one.
     */
    private Handler mHandler = new Handler();

    /**
     * Defaults used until setUserInfo is called; they are read when each measurement arrives, so a
     * later call affects only later measurements.
     */
    private int intAge = 35;
    private int intGender = 1;
    private double dblHeight = 170;

    public void setUserInfo(int intGender, int intAge, double dblHeight) {
        this.intGender = intGender;
        this.intAge = intAge;
        this.dblHeight = dblHeight;
    }

    private void writePassword(BluetoothGatt gatt) {
        writeCommand(gatt, new byte[]{0x02});
    }

    private void readManufacturerName(BluetoothGatt gatt) {
        // Only the first Device Information service found is used; if none exists, nothing is
        // read.
        for (BluetoothGattService service : gatt.getServices()) {
            if (UUID_DEVICE_INFORMATION_SERVICE.equals(service.getUuid())) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_MANUFACTURER_NAME_CHARACTERISTIC);
                gatt.readCharacteristic(characteristic);
                break;
            }
        }
    }

    /**
     * Sets the value on the scale service's write characteristic and sends it; the write
     * completion comes back through onReceiveCharacteristicWrite.
     */
    private void writeCommand(BluetoothGatt gatt, byte[] cmd) {
        for (BluetoothGattService service : gatt.getServices()) {
            if (UUID_WEIGHT_SCALE_SERVICE.equals(service.getUuid())) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_WEIGHT_SCALE_WRITE_CHARACTERISTIC);
                characteristic.setValue(cmd);
                gatt.writeCharacteristic(characteristic);
                Log.d(TAG, "writeCommand " + cmd);
                break;
            }
        }
    }

    private void setNotify(BluetoothGatt gatt) {
        for (BluetoothGattService service : gatt.getServices()) {
            if (UUID_WEIGHT_SCALE_SERVICE.equals(service.getUuid())) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_WEIGHT_SCALE_NOTIFY_CHARACTERISTIC);
                // The descriptor is written only when local notification enabling succeeds; on
                // failure, indications stay off and no GATT write is issued.
                if (gatt.setCharacteristicNotification(characteristic, true)) {
                    Log.d(TAG, "setCharacteristicNotification ");
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                            UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
                break;
            }
        }
    }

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
        public void onDiscoverCharacteristicsForService(BluetoothGatt bleGatt, BluetoothDevice device, List<BluetoothGattService> list) {
            Log.d(TAG, "onDiscoverCharacteristicsForService 2");
            // Timing is relative to discovery: the descriptor write at 500 ms, the command at 1000
            // ms, so the two GATT writes do not overlap and indications are on before the scale
            // replies.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotify(bleGatt);
                }
            }, 500);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writePassword(bleGatt);
                }
            }, 1000);
        }

        @Override
        public void onUpdateValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, final BluetoothGattCharacteristic characteristic, BleManagerCallback managerCallback) {
            Log.d(TAG, "onUpdateValueForCharacteristic ");
            if (UUID_WEIGHT_SCALE_NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                byte[] data = characteristic.getValue();
                // Length above 16 guarantees indexes 1 to 16 used below exist.
                if (data != null && data.length > 16) {
                    Log.d(TAG, "data.length =" + data.length + " raw data=");
                    for (int i = 0; i < data.length; i++) {
                        Log.d(TAG, "," + data[i]);
                    }
                    StringBuilder sb = new StringBuilder(data.length);
                    for (byte b : data) {
                        // %X on a Byte prints its unsigned value, so -1 becomes FF; parsing back
                        // yields 0 to 255, and split drops the trailing empty token, keeping
                        // bfa.length equal to data.length.
                        sb.append(String.format("%02X ", b));
                    }
                    String value = sb.toString();
                    String[] bfa = value.split(" ");

                    // three-byte little-endian value scaled by 10^(256 - exponent byte)
                    int weight = Integer.valueOf(bfa[1], 16) + Integer.valueOf(bfa[2], 16) * 256;
                    // Example: bytes 1 to 4 = 0x10, 0x02, 0x00, 0xFF give weight 16 + 2*256 = 528,
                    // factor 256 - 255 = 1, so dblWeight = 52.8.
                    int baseWeight = Integer.valueOf(bfa[3], 16);
                    int weightFactor = 256 - Integer.valueOf(bfa[4], 16);
                    double dblWeight = ((weight + baseWeight * Math.pow(2, 16)) / Math.pow(10, weightFactor));

                    int imp = Integer.valueOf(bfa[13], 16) + Integer.valueOf(bfa[14], 16) * 256;
                    int baseImp = Integer.valueOf(bfa[15], 16);
                    int impFactor = 256 - Integer.valueOf(bfa[16], 16);
                    // Same layout as weight at bytes 13 to 16, but the result is truncated to an
                    // int, so 5123 with factor 1 gives 512.
                    int intImp = (int) ((imp + baseImp * Math.pow(2, 16)) / Math.pow(10, impFactor));

                    GoldenBFA mBFA = GoldenBFA.getInstance();
                    int[] ib_BFA = new int[bfa.length];
                    for (int i = 0; i < bfa.length; i++) {
                        ib_BFA[i] = Integer.valueOf(bfa[i], 16);
                    }

                    // Every metric stays 0.0 when GoldenBFA is unavailable; only BMI is filled
                    // when impedance is not positive.
                    double bmi = 0.0;
                    double pbf = 0.0;
                    double bone = 0.0;
                    double bwr = 0.0;
                    double mw = 0.0;
                    double bm = 0.0;
                    double vf = 0.0;
                    if (mBFA != null) {
                        BFA_Data bfaData = mBFA.GetBFA(ib_BFA, dblHeight, intAge, intGender);
                        bmi = bfaData.getBMI();
                        // Guards the division by intImp in the visceral-fat formula and skips the
                        // impedance-based metrics when the reading is zero.
                        if (intImp > 0) {
                            pbf = bfaData.getPBF();
                            if (pbf < 0)
                                pbf = 0;
                            mw = bfaData.getMuscleWeight();
                            bm = bfaData.getBasalMetabolism();
                            bone = bfaData.getBone();
                            bwr = bfaData.getBodyWaterRatio();
                            // Gender 0 uses one set of coefficients; any other value, including
                            // the default 1, uses the second.
                            if (intGender == 0) {
                                vf = 0.758 * bmi - 105.877 * bmi / intImp + intAge * 0.15 - 9.486;
                            } else {
                                vf = 0.533 * bmi - 50.883 * bmi / intImp + intAge * 0.05 - 6.819;
                            }
                            if (vf >= 2.0) {
                                // round down to the nearest 0.5
                                vf = ((vf - Math.floor(vf) >= 0.5) ? Math.floor(vf) + 0.5 : Math.floor(vf));
                            } else {
                                vf = 1;
                            }
                        }
                    }
                    WeightScaleData weightScale = new WeightScaleData(pbf, dblWeight, bmi, mw, bone, bwr, bm, intImp, vf);
                    managerCallback.doReceiveLogMessage("Gender=" + intGender + " Age=" + intAge + " Height=" + dblHeight + " Weight=" + dblWeight + " R=" + intImp + " PBF=" + pbf + " Muscle=" + mw + " BMI=" + bmi + " BasalMetabolism=" + bm + " Bone=" + bone + " BodyWater=" + bwr + " VF=" + vf);
                    // The log message is sent before the measurement, and both go to the callback
                    // supplied with this update.
                    managerCallback.doReceiveWeightScaleMeasurementData(device, weightScale);
                }
            } else if (UUID_MANUFACTURER_NAME_CHARACTERISTIC.equals(characteristic.getUuid())) {
                byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    Log.i(TAG, "MANUFACTURER_NAME_CHARACTERISTIC:" + new String(data));
                    // A manufacturer name not starting with GSH ends the connection.
                    if (!new String(data).startsWith("GSH")) {
                        gatt.disconnect();
                    }
                }
            }
        }

        @Override
        public void onReceiveDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, BluetoothDevice device) {

        }

        @Override
        public void onReceiveCharacteristicWrite(BluetoothGatt gatt,
                                                 final BluetoothGattCharacteristic characteristic,
                                                 BluetoothDevice device) {
            Log.i(TAG, "onReceiveCharacteristicWrite");
            // Whatever characteristic was written is read back 500 ms after its write completes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.readCharacteristic(characteristic);
                }
            }, 500);
        }

    };


    /**
     * Registers this callback under the name 0202B 00000000 and the scale service UUID.
     */
    public BleDevice bleDevice = new BleDevice(strName, UUID_WEIGHT_SCALE_SERVICE.toString(), mBleDeviceCallback);
}
