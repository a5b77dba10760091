/*
 * Drives a Bluetooth LE thermometer. The callback object logs discovery and connection events,
 * turns on indications for the temperature measurement characteristic once services are found, and
 * decodes each incoming measurement into a TemperatureData for the manager callback. Subclasses
 * reuse this callback and change the name or the service UUID. Because the callback reads
 * UUID_TEMPERATURE_SERVICE at discovery time, a change made in a subclass constructor still takes
 * effect there.
 */
package com.meldarix.temperature;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.TemperatureData;

import java.util.List;
import java.util.UUID;

public class TPTrulyBleDevice {
    private static String TAG = "TPTrulyBleDevice";
    protected static String strName = "GSH BH";

    private static final UUID UUID_TEMPERATURE_NOTIFY_CHARACTERISTIC = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");

    //Client Characteristic Configuration
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Not final, so subclasses can replace it. The callback reads the current value when services
     * are discovered, whereas each bleDevice field copies its string during field initialisation.
     */
    protected UUID UUID_TEMPERATURE_SERVICE = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");

    public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {
        @Override
        public void onDiscoverDevice(BluetoothDevice bluetoothDevice,int rssi, byte[] arg2) {
            Log.d(TAG, "onDiscoverDevice "+bluetoothDevice.getName() + " RSSI="+rssi);
        }

        @Override
        public void onConnectDevice(BluetoothDevice bluetoothDevice) {
            Log.d(TAG, "onConnectDevice ");
        }

        @Override
        public void onDisconnectDevice(BluetoothDevice bluetoothDevice) {
            Log.d(TAG, "onDisconnectDevice ");
        }

        // Only the first service whose UUID matches is used: the loop breaks after it whether or
        // not notification setup succeeded.
        @Override
        public void onDiscoverCharacteristicsForService(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice,
                                                        List<BluetoothGattService> services) {
            Log.d(TAG, "onDiscoverCharacteristicsForService ");
            for (BluetoothGattService service : services) {
                if (!UUID_TEMPERATURE_SERVICE.equals(service.getUuid())) {
                    continue;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_TEMPERATURE_NOTIFY_CHARACTERISTIC);
                boolean isEnableNotification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
                if (isEnableNotification) {
                    Log.d(TAG, "setCharacteristicNotification ");
                    BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    // setCharacteristicNotification only enables local delivery, so the Client
                    // Characteristic Configuration descriptor must also be written to ask the
                    // peripheral for indications.
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    bluetoothGatt.writeDescriptor(clientConfig);
                }
                break;
            }
        }

        @Override
        public void onUpdateValueForCharacteristic(BluetoothGatt bluetoothGatt, BluetoothDevice bluetoothDevice,
                                                   BluetoothGattCharacteristic mBluetoothGattCharacteristic, BleManagerCallback mBleManagerCallback) {
            Log.d(TAG, "onUpdateValueForCharacteristic ");
            // Updates from any other characteristic are ignored.
            if (UUID_TEMPERATURE_NOTIFY_CHARACTERISTIC.equals(mBluetoothGattCharacteristic.getUuid())) {
                final byte[] data = mBluetoothGattCharacteristic.getValue();
                if (data != null) {
                    Log.d(TAG, "data.length =" + data.length + " raw data=");
                    // Casting a byte to int keeps its sign, so logged bytes above 127 appear
                    // negative.
                    for(int i = 0;i<data.length;i++)
                        Log.d(TAG, "position: "+ i+", "+ (int)data[i]);

                    // Bytes 1 to 3 are the mantissa, least significant first, and byte 4 is the
                    // exponent, all read unsigned.
                    int SH = mBluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                    int SM = mBluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    int SL = mBluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    int SE = mBluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);

                    // Bytes 11 and 12 are optional; getIntValue returns null past the end,
                    // so a shorter packet reports 0 for them.
                    Integer locationValue = mBluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12);
                    Integer countValue = mBluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
                    int location = locationValue != null ? locationValue : 0;
                    int count = countValue != null ? countValue : 0;

                    // 24-bit mantissa; the exponent byte is a negative signed value, so 256 - SE is its magnitude
                    double value = (double) (SM * 256 + SH) + (double) SL * Math.pow(2.0, 16.0);
                    // Example: SH=110, SM=14, SL=0, SE=254 gives 14*256+110=3694, divided by
                    // 10^(256-254)=100, so 36.94.
                    double temperature = value / Math.pow(10.0, (double) (256 - SE));

                    // Bit 0 of the flags byte selects the unit. toBinaryString drops leading
                    // zeros, so its last character is always that bit.
                    String byteflag = Integer.toBinaryString(mBluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                    boolean isC = byteflag.substring(byteflag.length() - 1).equals("0");
                    // A reading under 50 is reported as Celsius whatever the flag says. For
                    // example, 98.6 with bit 0 set stays Fahrenheit, but 37.0 with bit 0 set
                    // becomes Celsius.
                    if(isC || temperature < 50)
                        isC = true;

                    Log.d(TAG, "Received isCelsius:"+isC + "(byte: "+byteflag+") temperautre:"+temperature + " location:"+ location +" count:"+ count);
                    // Passes the decoded reading, tagged with its source device, to the manager
                    // callback supplied with this update.
                    mBleManagerCallback.doReceiveTemperatureMeasurementData(bluetoothDevice, new TemperatureData(isC, temperature, location, count));
                    return;
                }
            }
        }

        @Override
        public void onReceiveCharacteristicWrite(BluetoothGatt bluetoothGatt,
                                                 BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
            // Each completed characteristic write triggers a read of the same characteristic.
            bluetoothGatt.readCharacteristic(characteristic);
        }

        // Descriptor write completion, including the indication setup above, needs no follow-up
        // here.
        @Override
        public void onReceiveDescriptorWrite(BluetoothGatt bluetoothGatt,
                                             BluetoothGattDescriptor descriptor, BluetoothDevice device) {
        }
    };

    /**
     * Built during field initialisation with the base name and the standard Health Thermometer
     * service 00001809. Subclasses declare their own bleDevice field, which hides this one.
     */
    public BleDevice bleDevice = new BleDevice(strName , UUID_TEMPERATURE_SERVICE.toString(), mBleDeviceCallback);

}
