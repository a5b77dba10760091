/*
 * Drives one Bluetooth LE session. Initial stores the application context, wraps the screen
 * callback and finds the adapter, and addDevice registers models. A scan filters advertisements by
 * signal strength and model, then connects to the first match. The GATT callbacks route connection
 * changes, service discovery, notifications, reads and writes to the matched model's driver, while
 * status changes go to the manager callback. current is shared by the scan and GATT callbacks and
 * marks a session in progress until close or uninitial clears it.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scans for the registered device models, connects to the first one found and hands its GATT
 * events to that model's driver. The driver's decoded readings reach the screen through the
 * BleManagerCallback built around the screen's callback. One device is handled at a time.
 */
public class BLEManager {
    private static final String TAG = "BLEManager";
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static BLEManager instance;

    private Context context;
    private BluetoothAdapter adapter;
    private BleManagerCallback managerCallback;
    private final List<BleDevice> devices = new ArrayList<>();
    /**
     * Scan signal threshold in dBm; Integer.MIN_VALUE lets every advertisement through.
     */
    private int minRssi = Integer.MIN_VALUE;
    private boolean scanning;
    /**
     * Records which scan API is running, so stopScan stops the same one.
     */
    private boolean scan21;
    private BluetoothGatt gatt;
    /**
     * Model being connected or connected. While it is set, further scan results are ignored, and
     * it chooses the driver for GATT events.
     */
    private BleDevice current;

    public static BLEManager getInstance() {
        if (instance == null)
            instance = new BLEManager();
        return instance;
    }

    /**
     * The measurement screens share getInstance(); the ECG box and thermometer managers keep a
     * manager of their own, so that a screen closing behind them does not release theirs.
     */
    public BLEManager() {
    }

    public void Initial(Context context, BleManagerCallback.bleManagerCallback callback) {
        // The application context is kept so that a long-lived manager does not hold a screen.
        this.context = context.getApplicationContext();
        this.managerCallback = new BleManagerCallback(callback);
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public void uninitial() {
        // Ends the scan and GATT first, then forgets the models and the callback. No statuses are
        // reported until Initial is called again.
        close();
        devices.clear();
        managerCallback = null;
    }

    public void clearAllDevice() {
        devices.clear();
    }

    public void addDevice(BleDevice device) {
        devices.add(device);
    }

    public boolean isSupportBluetooth() {
        // Reads context, so Initial must have been called first.
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothAvailable() {
        return adapter != null && adapter.isEnabled();
    }

    public void scanLeDevice(boolean enable) {
        scanLeDevice(enable, Integer.MIN_VALUE);
    }

    /**
     * Scan through BluetoothAdapter.startLeScan (Android 4.3 and 4.4). Devices weaker than rssi
     * are ignored.
     */
    @SuppressWarnings("deprecation")
    public void scanLeDevice(boolean enable, int rssi) {
        if (adapter == null)
            return;
        if (enable) {
            minRssi = rssi;
            scan21 = false;
            // startLeScan returns false when the scan cannot start, which is reported as BLE_ERROR
            // with code 0.
            scanning = adapter.startLeScan(leScanCallback);
            if (scanning)
                updateStatus(null, BluetoothStatus.BLE_STATUS_SCANNING, 0);
            else
                updateStatus(null, BluetoothStatus.BLE_ERROR, 0);
        } else {
            adapter.stopLeScan(leScanCallback);
            scanning = false;
        }
    }

    public void scanLeDevice21(boolean enable) {
        scanLeDevice21(enable, Integer.MIN_VALUE);
    }

    /**
     * Scan through BluetoothLeScanner (Android 5.0 and later). Devices weaker than rssi are
     * ignored.
     */
    public void scanLeDevice21(boolean enable, int rssi) {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // With no scanner, a start reports BLE_ERROR and a stop does nothing.
        if (scanner == null) {
            if (enable)
                updateStatus(null, BluetoothStatus.BLE_ERROR, 0);
            return;
        }
        if (enable) {
            minRssi = rssi;
            scan21 = true;
            scanner.startScan(scanCallback);
            // startScan returns no result, so scanning is assumed to have started; a later failure
            // arrives through onScanFailed.
            scanning = true;
            updateStatus(null, BluetoothStatus.BLE_STATUS_SCANNING, 0);
        } else {
            scanner.stopScan(scanCallback);
            scanning = false;
        }
    }

    public void disconnectDevice() {
        // Only disconnects. gatt and current stay set, so a new scan matches nothing until close
        // runs.
        if (gatt != null)
            gatt.disconnect();
    }

    /** Stops a scan and drops the connection without reporting a status. */
    public void close() {
        // The scan stops before current is cleared, so no late advertisement can start a new
        // connection while the old one is torn down.
        stopScan();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        current = null;
    }

    private void stopScan() {
        if (!scanning)
            return;
        if (scan21)
            scanLeDevice21(false);
        else
            scanLeDevice(false);
    }

    @SuppressWarnings("deprecation")
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onScanned(device, rssi, scanRecord);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The raw advertising bytes are passed on, so both scan APIs share the same parser.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            onScanned(result.getDevice(), result.getRssi(), record);
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            updateStatus(null, BluetoothStatus.BLE_ERROR, errorCode);
        }
    };

    /**
     * Synchronized with connect so that checking and setting current cannot interleave between two
     * scan results.
     */
    private synchronized void onScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Once current is set, later advertisements are ignored, so only the first matching device
        // is connected even if more arrive before the scan stops.
        if (!scanning || current != null || rssi < minRssi)
            return;
        BleDevice found = match(device, scanRecord);
        if (found == null)
            return;
        current = found;
        if (managerCallback != null)
            managerCallback.doDiscoverDevice(device, rssi, scanRecord);
        // The screen hears of the device before the driver does, and then the connection starts.
        found.getCallback().onDiscoverDevice(device, rssi, scanRecord);
        connect(found, device);
    }

    /** Stops the scan and connects to device, handled by the driver of model. */
    synchronized void connect(BleDevice model, BluetoothDevice device) {
        // Set before connectGatt so that GATT callbacks arriving early already reach this model's
        // driver.
        current = model;
        stopScan();
        updateStatus(device, BluetoothStatus.BLE_STATUS_CONNECTING, 0);
        // autoConnect false makes a direct connection attempt now instead of waiting in the
        // background.
        gatt = device.connectGatt(context, false, gattCallback);
        if (managerCallback != null)
            managerCallback.doReceiveLogMessage("connectGatt：" + device.getAddress() + (gatt != null ? " OK" : " failed"));
        // A null handle clears current, but the scan was already stopped, so a new scan is needed
        // to match again.
        if (gatt == null) {
            current = null;
            updateStatus(device, BluetoothStatus.BLE_ERROR, 0);
        }
    }

    /**
     * A model with a name matches a device advertising that name; when several models share the
     * name, the one whose service is advertised wins. A model without a name matches a device
     * that advertises its service and whose name no model claims.
     */
    private BleDevice match(BluetoothDevice device, byte[] scanRecord) {
        List<UUID> services = new ArrayList<>();
        String name = parseScanRecord(scanRecord, services, device.getName());
        BleDevice byName = null;
        BleDevice byService = null;
        for (BleDevice d : devices) {
            boolean advertised = services.contains(UUID.fromString(d.getServiceUuid()));
            if (d.getName() == null || d.getName().length() == 0) {
                if (advertised && byService == null)
                    byService = d;
            } else if (d.getName().equals(name)) {
                // Example: two models named X with services A and B, and an advertisement listing
                // B. The first model sets byName, and the second replaces it because B is
                // advertised and A is not. With neither service advertised, the first registered
                // model wins.
                if (byName == null || (advertised && !services.contains(UUID.fromString(byName.getServiceUuid()))))
                    byName = d;
            }
        }
        // A named match beats a service-only match, so a nameless model takes a device only when
        // no model names it.
        return byName != null ? byName : byService;
    }

    /**
     * Suffix of the Bluetooth base UUID. A 16-bit UUID fills the first eight hex digits, so 0x1234
     * becomes 00001234 followed by this suffix.
     */
    private static final String BASE_UUID = "-0000-1000-8000-00805f9b34fb";

    /**
     * Reads the advertising structures: service UUID lists (16- and 128-bit) go into services;
     * the local name is returned when the device itself has none.
     */
    static String parseScanRecord(byte[] record, List<UUID> services, String name) {
        int i = 0;
        while (record != null && i < record.length) {
            // Each structure is a length byte, a type byte and len - 1 data bytes; len counts the
            // type byte but not itself.
            int len = record[i] & 0xff;
            // A zero length ends the meaningful data, and a structure that would run past the end
            // of the record stops parsing.
            if (len == 0 || i + len >= record.length)
                break;
            int type = record[i + 1] & 0xff;
            int start = i + 2;
            // end is one past the last data byte: for i 0 and len 3, the data is bytes 2 and 3 and
            // end is 4.
            int end = i + 1 + len;
            if (type == 0x02 || type == 0x03) {
                for (int p = start; p + 2 <= end; p += 2) {
                    // Little-endian: the bytes 0x34 then 0x12 give 0x1234.
                    int uuid16 = (record[p] & 0xff) | ((record[p + 1] & 0xff) << 8);
                    services.add(UUID.fromString(String.format("%08x", uuid16) + BASE_UUID));
                }
            } else if (type == 0x06 || type == 0x07) {
                for (int p = start; p + 16 <= end; p += 16) {
                    long lsb = 0, msb = 0;
                    // 128-bit UUIDs come least significant byte first, so the first eight bytes
                    // build the low half and the next eight the high half.
                    for (int k = 0; k < 8; k++) {
                        lsb |= (record[p + k] & 0xffL) << (8 * k);
                        msb |= (record[p + 8 + k] & 0xffL) << (8 * k);
                    }
                    services.add(new UUID(msb, lsb));
                }
            } else if ((type == 0x08 || type == 0x09) && (name == null || name.length() == 0)) {
                // Taken only when the BluetoothDevice name is empty, and decoded with the platform
                // default charset.
                name = new String(record, start, end - start);
            }
            i = end;
        }
        return name;
    }

    private void updateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
        Log.d(TAG, "status " + status + " " + errorCode);
        if (managerCallback != null)
            managerCallback.doUpdateStatus(device, status, errorCode);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // current is read once, so the whole callback uses one model even if close clears the
            // field meanwhile.
            BleDevice d = current;
            BluetoothDevice device = g.getDevice();
            // A link lost with an error code (e.g. 8, timeout) still ends the driver's session.
            if (newState == BluetoothProfile.STATE_DISCONNECTED && d != null)
                d.getCallback().onDisconnectDevice(device);
            // Any non-success status reports BLE_ERROR with that code, so a disconnect with an
            // error does not also report BLE_STATUS_DISCONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                updateStatus(device, BluetoothStatus.BLE_ERROR, status);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                updateStatus(device, BluetoothStatus.BLE_STATUS_CONNECTED, 0);
                if (d != null)
                    d.getCallback().onConnectDevice(device);
                // The service list arrives in onServicesDiscovered, which hands it to the driver.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                updateStatus(device, BluetoothStatus.BLE_STATUS_DISCONNECTED, 0);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BleDevice d = current;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                updateStatus(g.getDevice(), BluetoothStatus.BLE_ERROR, status);
            } else if (d != null) {
                d.getCallback().onDiscoverCharacteristicsForService(g, g.getDevice(), g.getServices());
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            BleDevice d = current;
            // Readings are dropped after uninitial, since the driver delivers them through
            // managerCallback.
            if (d != null && managerCallback != null)
                d.getCallback().onUpdateValueForCharacteristic(g, g.getDevice(), characteristic, managerCallback);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Successful reads take the notification path; failed reads go nowhere.
            if (status == BluetoothGatt.GATT_SUCCESS)
                onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            BleDevice d = current;
            // The write status is not passed to the driver.
            if (d != null)
                d.getCallback().onReceiveCharacteristicWrite(g, characteristic, g.getDevice());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            BleDevice d = current;
            if (d != null)
                d.getCallback().onReceiveDescriptorWrite(g, descriptor, g.getDevice());
        }
    };
}
