package com.meldarix.api;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Test stand-in for a BLE meter: it advertises its name to the running scan, offers one GATT
 * service when the app connects, and sends the bytes a meter sends as notifications. It works
 * through Robolectric's Bluetooth shadows, so the app's code runs as on a phone.
 */
public class FakeMeter {
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public BluetoothGatt gatt;
    private final List<BluetoothGattService> services = new ArrayList<>();

    public FakeMeter(String name, String address, String serviceUuid, String... characteristicUuids) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        with(serviceUuid, characteristicUuids);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).setGattCallback(new Later(shadowOf(g).getGattCallback()));
            for (BluetoothGattService service : services) {
                shadowOf(g).addDiscoverableService(service);
                for (BluetoothGattCharacteristic c : service.getCharacteristics())
                    shadowOf(g).allowCharacteristicNotification(c);
            }
            // The link comes up a moment after the request, as on a phone.
            new Handler(Looper.getMainLooper()).post(g::connect);
        });
    }

    /** One more GATT service with the given characteristics (each with its configuration descriptor). */
    public FakeMeter with(String serviceUuid, String... characteristicUuids) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : characteristicUuids) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), 0x3e, 0x11);
            c.addDescriptor(new BluetoothGattDescriptor(CCC, 0x11));
            service.addCharacteristic(c);
        }
        services.add(service);
        return this;
    }

    /** Hands each GATT event to the app a moment later, as the Bluetooth stack does. */
    private static class Later extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Later(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            handler.post(() -> app.onCharacteristicChanged(g, c, value));
        }
    }

    /** Bluetooth LE present and switched on. */
    public static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Shows up in the running scan, then lets the app connect and set the meter up. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -50, 0);
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        idle(3000);
    }

    public void send(String characteristicUuid, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            value[i] = (byte) bytes[i];
        BluetoothGattCharacteristic c = null;
        for (BluetoothGattService service : services)
            if (c == null)
                c = service.getCharacteristic(UUID.fromString(characteristicUuid));
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
        idle(3000);
    }

    /** What the app last wrote to the meter. */
    public byte[] lastWritten() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
