/*
 * Singleton that owns the ECG box's BLEManager and driver. Initial wires them together, and
 * scanLeDevice and ConnectToDevice drive the link. BLE events then come back through bleCallback,
 * which tracks the connection and battery and passes packets to decode. decode keeps the last
 * sample between packets so the 256 Hz modes can interpolate across packet edges. All results
 * leave as BluetoothLeService.sendToMain calls.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.meldarix.bluetooth.le.BluetoothLeService;
import com.meldarix.ecg.EcgBleDevice;

/**
 * ECG box side of the BLE layer: finds and connects the box through a BLEManager of its own,
 * turns its packets into single samples and hands them, with link and battery changes, to
 * BluetoothLeService, which passes them to ECGBox.
 */
public class GshBLEDeviceManager {
    /**
     * Message types and link values sent through sendToMain; they must match the types listed in
     * BluetoothLeService.
     */
    private static final int TYPE_BLE = 1;
    private static final int TYPE_INFORMATION_BATTERY = 3;
    private static final int TYPE_ECG_RAW_DATA = 5;
    private static final int STATUS_BLE_CONNECT = 1;
    private static final int STATUS_BLE_DISCONNECT = 2;
    /** scanLeDevice: the request was carried out */
    private static final int SCAN_OK = -1;
    private static final int SCAN_NOT_SUPPORTED = 1;
    private static final int SCAN_BLUETOOTH_OFF = 2;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GshBLEDeviceManager instance;

    private final BLEManager bleManager = new BLEManager();
    private EcgBleDevice ecgDevice;
    /**
     * Kept here as well as in the driver, so a rate chosen before Initial is applied when the
     * driver is built.
     */
    private EcgSampleRate sampleRate = EcgSampleRate.ECG_512Hz_16bits;
    private BluetoothDevice device;
    private boolean connected;
    /**
     * -1 means no level has been reported on this connection yet.
     */
    private int battery = -1;
    /**
     * Last sample sent; the 256 Hz modes average it with the next one.
     */
    private int previousSample;

    public static GshBLEDeviceManager getInstance() {
        if (instance == null)
            instance = new GshBLEDeviceManager();
        return instance;
    }

    /** Call on the UI thread: the box's driver posts to its Looper. */
    public void Initial(Context context) {
        bleManager.Initial(context, bleCallback);
        ecgDevice = new EcgBleDevice();
        ecgDevice.setSampleRate(sampleRate);
        // The list is cleared before the box's driver is added, so repeated Initial calls register
        // it once.
        bleManager.clearAllDevice();
        bleManager.addDevice(ecgDevice.bleDevice);
    }

    public void unInitial() {
        bleManager.uninitial();
        // Only the flag is reset; no disconnect message goes out through sendToMain here.
        connected = false;
    }

    /**
     * For example, is512Hz false and is16Bit true selects ECG_256Hz_16bits.
     */
    public void SetSampleRate(boolean is512Hz, boolean is16Bit) {
        if (is512Hz)
            sampleRate = is16Bit ? EcgSampleRate.ECG_512Hz_16bits : EcgSampleRate.ECG_512Hz_8bits;
        else
            sampleRate = is16Bit ? EcgSampleRate.ECG_256Hz_16bits : EcgSampleRate.ECG_256Hz_8bits;
        // Before Initial there is no driver yet; Initial applies the stored rate when it builds
        // one.
        if (ecgDevice != null)
            ecgDevice.setSampleRate(sampleRate);
    }

    public void clearECGDataBuffer() {
        // After a reset, the first interpolated sample at 256 Hz is half the first real sample,
        // because it is averaged with 0.
        previousSample = 0;
    }

    public boolean isSupportBluetooth() {
        return bleManager.isSupportBluetooth();
    }

    public boolean isOpenBluetooth() {
        return bleManager.isBluetoothAvailable();
    }

    public boolean isConnected() {
        return connected;
    }

    public String getMacAddress() {
        // The device is not cleared on disconnect, so this keeps returning the last box's address
        // until another box connects.
        return device == null ? "" : device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void ConnectToDevice(BluetoothDevice device) {
        // Does nothing before Initial.
        if (ecgDevice != null)
            bleManager.connect(ecgDevice.bleDevice, device);
    }

    /**
     * Returns -1 when the scan was started or stopped, 1 when the phone has no Bluetooth LE and
     * 2 when Bluetooth is off.
     */
    public int scanLeDevice(boolean enable) {
        if (!bleManager.isSupportBluetooth())
            return SCAN_NOT_SUPPORTED;
        // The Bluetooth-off check applies only to starting a scan, so stopping one always reaches
        // the manager.
        if (enable && !bleManager.isBluetoothAvailable())
            return SCAN_BLUETOOTH_OFF;
        // Below Android 5.0 the older scan entry point is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            bleManager.scanLeDevice(enable);
        else
            bleManager.scanLeDevice21(enable);
        return SCAN_OK;
    }

    public void disconnect() {
        bleManager.disconnectDevice();
    }

    /**
     * A packet starts with a header byte whose top bit is set; the samples follow from byte 2:
     * nine 16-bit (high byte first) or eighteen 8-bit ones, as signed values. At 256 Hz each
     * sample is preceded by the mean of it and the one before, so the algorithm always gets
     * 512 samples a second.
     */
    private void decode(byte[] data) {
        // Packets shorter than 20 bytes or without the header bit are dropped silently; 20 bytes
        // is exactly enough for 9 wide or 18 narrow samples starting at byte 2.
        if (data == null || data.length < 20 || (data[0] & 0x80) == 0)
            return;
        boolean wide = sampleRate == EcgSampleRate.ECG_512Hz_16bits || sampleRate == EcgSampleRate.ECG_256Hz_16bits;
        boolean half = sampleRate == EcgSampleRate.ECG_256Hz_8bits || sampleRate == EcgSampleRate.ECG_256Hz_16bits;
        for (int j = 0; j < (wide ? 9 : 18); j++) {
            // 16-bit example: bytes 0x01 0x2C give 300. 8-bit example: 0x05 becomes 0x0500, which
            // is 1280, and 0xFF becomes (short) 0xFF00, which is -256. Shifting narrow samples
            // keeps them on the same scale as wide ones.
            int sample = wide ? (short) (((data[2 + 2 * j] & 0xff) << 8) | (data[3 + 2 * j] & 0xff))
                    : (short) ((data[2 + j] & 0xff) << 8);
            // Example at 256 Hz: with previous 100 and sample 300, first 200 is sent and then 300.
            // A 16-bit packet therefore yields 18 values and an 8-bit one 36.
            if (half)
                BluetoothLeService.sendToMain(TYPE_ECG_RAW_DATA, (previousSample + sample) / 2);
            BluetoothLeService.sendToMain(TYPE_ECG_RAW_DATA, sample);
            previousSample = sample;
        }
    }

    private final BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {
        @Override
        public void onUpdateStatus(BluetoothDevice bluetoothDevice, BluetoothStatus status, int errorCode) {
            // Resetting battery to -1 makes the first packet on each connection report the level.
            if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
                device = bluetoothDevice;
                connected = true;
                battery = -1;
                BluetoothLeService.sendToMain(TYPE_BLE, STATUS_BLE_CONNECT);
            } else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED || status == BluetoothStatus.BLE_ERROR) {
                // Both a normal disconnect and an error close the manager's connection before the
                // screen side hears of it; other statuses are ignored.
                bleManager.close();
                connected = false;
                BluetoothLeService.sendToMain(TYPE_BLE, STATUS_BLE_DISCONNECT);
            }
        }

        @Override
        public void onReceiveEcgMeasurementData(BluetoothDevice bluetoothDevice, int batteryLevel, byte[] data) {
            // The battery level is forwarded only when it changes, not with every packet.
            if (batteryLevel != battery) {
                battery = batteryLevel;
                BluetoothLeService.sendToMain(TYPE_INFORMATION_BATTERY, batteryLevel);
            }
            decode(data);
        }

        @Override
        public void onDiscoverDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        }

        @Override
        public void onReceiveWeightScaleMeasurementData(BluetoothDevice bluetoothDevice, WeightScaleData data) {
        }

        @Override
        public void onReceiveBloodPressureMeasurementData(BluetoothDevice bluetoothDevice, BloodPressureData data) {
        }

        @Override
        public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice bluetoothDevice, BloodGlucoseData data) {
        }

        @Override
        public void onReceiveTemperatureMeasurementData(BluetoothDevice bluetoothDevice, TemperatureData data) {
        }

        @Override
        public void onReceiveLogMessage(String msg) {
        }
    };
}
