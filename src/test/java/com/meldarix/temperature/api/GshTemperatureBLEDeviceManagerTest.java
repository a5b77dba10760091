/*
 * Checks that the temperature BLE manager scans, connects and decodes a thermometer reading, with
 * the callback's events collected in arrival order. Initial gets an activity and the callback
 * before the scan, and the device type is added before scanLeDevice so the advertising meter is
 * picked up.
 */
package com.meldarix.temperature.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.meldarix.api.FakeMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GshTemperatureBLEDeviceManagerTest {

    @Test
    public void fahrenheitReadingArrivesInCelsiusWithItsThermometer() {
        FakeMeter.bluetoothOn();
        List<Object> events = new ArrayList<>();
        // getInstance returns a shared manager; the test initialises it with its own activity and
        // callback.
        GshTemperatureBLEDeviceManager manager = GshTemperatureBLEDeviceManager.getInstance();
        manager.Initial(Robolectric.buildActivity(Activity.class).setup().get(), new TemperatureDeviceCallback() {
            public void onDiscoverDevice(BluetoothDevice device) {
                events.add(device.getName());
            }

            public void onConnectStatusChange(boolean isConnect, boolean isReboot) {
                events.add(isConnect);
            }

            public void onReceiveTemperatureMeasurementData(TemperatureData data) {
                events.add(data);
            }
        });
        manager.addScanDeviceType(Type.TEMPERATURE);
        manager.scanLeDevice(true);
        FakeMeter meter = new FakeMeter("GSH BH", "00:11:22:33:44:AA",
                "00001809-0000-1000-8000-00805f9b34fb", "00002a1c-0000-1000-8000-00805f9b34fb");
        meter.advertise();
        // flags bit 0 = Fahrenheit; 98.6 (986 = 0x03DA, exponent -1); count 3 at byte 11, location 2 at byte 12
        meter.send("00002a1c-0000-1000-8000-00805f9b34fb", 0x01, 0xDA, 0x03, 0x00, 0xFF, 0, 0, 0, 0, 0, 0, 3, 2);

        assertEquals("GSH BH", events.get(0));
        // Discovery comes first, then the connection, then the reading; the indexes used here rely
        // on that order.
        assertEquals(true, events.get(1));
        TemperatureData data = (TemperatureData) events.get(2);
        assertEquals(37.0, data.getTemperature(), 0.01);
        assertEquals(2, data.getLocation());
        assertEquals(3, data.getCount());
        // The reading carries the address of the meter it came from.
        assertEquals("00:11:22:33:44:AA", data.getMacAddress());
    }
}
