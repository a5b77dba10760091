/*
 * Drives BLEManager end to end against simulated meters: each test registers a device driver,
 * starts a scan and lets a FakeMeter advertise, connect and push notification bytes. Everything
 * the manager reports comes back through one callback object, which records connection statuses in
 * call order and collects every measurement object it is handed. Assertions then check the status
 * sequence, the decoded reading and, through FakeMeter.lastWritten, the last bytes the driver
 * wrote back to the meter. setUp must switch the simulated Bluetooth on before the manager is
 * built and given that callback.
 */
package com.meldarix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.meldarix.bloodglucose.BG5228BleDevice;
import com.meldarix.bloodpressure.BPTrulyBleDevice;
import com.meldarix.temperature.TPTruly2BleDevice;
import com.meldarix.temperature.TPTrulyBleDevice;
import com.meldarix.weightscale.WS0202B00000000BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tw.TR.BP862;

@RunWith(RobolectricTestRunner.class)
public class BLEManagerTest {
    /**
     * Every status passed to onUpdateStatus, in call order; tests compare whole lists, so an extra
     * or repeated status fails them.
     */
    private final List<BluetoothStatus> statuses = new ArrayList<>();
    /**
     * Measurement objects from all four onReceive callbacks share this list, so a test casts
     * get(0) to the type its driver should produce, and an empty list means nothing was decoded.
     */
    private final List<Object> readings = new ArrayList<>();
    private BLEManager manager;

    /**
     * The callback BLEManager reports to; discovery, ECG and log events are ignored because no
     * test here checks them.
     */
    private final BleManagerCallback.bleManagerCallback screen = new BleManagerCallback.bleManagerCallback() {
        public void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
            statuses.add(status);
        }

        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }

        public void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data) {
            readings.add(data);
        }

        public void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data) {
            readings.add(data);
        }

        public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data) {
            readings.add(data);
        }

        public void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData data) {
            readings.add(data);
        }

        public void onReceiveEcgMeasurementData(BluetoothDevice device, int battery, byte[] data) {
        }

        public void onReceiveLogMessage(String msg) {
        }
    };

    @Before
    public void setUp() {
        // Runs before the manager is built and Initial is called, so whatever it sets up is in
        // place when the manager first looks at the adapter.
        FakeMeter.bluetoothOn();
        manager = new BLEManager();
        manager.Initial(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The driver is registered and the scan started before the meter advertises, so the
     * advertisement arrives while scanning; the same meter is returned for the test to send data
     * through.
     */
    private FakeMeter connect(BleDevice driver, FakeMeter meter) {
        manager.addDevice(driver);
        manager.scanLeDevice21(true);
        meter.advertise();
        return meter;
    }

    @Test
    public void scaleReadingGoesThroughDriverToScreen() {
        WS0202B00000000BleDevice scale = new WS0202B00000000BleDevice();
        scale.setUserInfo(0, 40, 175);
        FakeMeter meter = connect(scale.bleDevice, new FakeMeter("0202B 00000000", "00:11:22:33:44:55",
                "000078a2-0000-1000-8000-00805f9b34fb", "00008a21-0000-1000-8000-00805f9b34fb", "00008a81-0000-1000-8000-00805f9b34fb"));
        // Exactly these three statuses in this order, with nothing else reported by the time
        // indications are set up.
        assertEquals(List.of(BluetoothStatus.BLE_STATUS_SCANNING, BluetoothStatus.BLE_STATUS_CONNECTING,
                BluetoothStatus.BLE_STATUS_CONNECTED), statuses);
        // after setting up indications the driver asks for data with command 02
        assertArrayEquals(new byte[]{0x02}, meter.lastWritten());

        // 75.0 kg (750 = 0x02EE, exponent FF) and 500 ohm (5000 = 0x1388, exponent FF)
        meter.send("00008a21-0000-1000-8000-00805f9b34fb",
                0x00, 0xEE, 0x02, 0x00, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0x88, 0x13, 0x00, 0xFF);
        // get(0) throws if the packet produced nothing, so this also checks that a reading
        // arrived.
        WeightScaleData data = (WeightScaleData) readings.get(0);
        assertEquals(75.0, data.getWeight(), 0.001);
        assertEquals(500, data.getImpedance(), 0.001);

        manager.disconnectDevice();
        // Only the last status is checked after idling, so statuses reported between the reading
        // and the disconnect do not matter.
        FakeMeter.idle(100);
        assertEquals(BluetoothStatus.BLE_STATUS_DISCONNECTED, statuses.get(statuses.size() - 1));
    }

    @Test
    public void bp862ReadingIsAcknowledgedAndShortPacketDropped() {
        // Besides the standard blood pressure service and its measurement characteristic, the
        // meter has an fff0 service with fff3 and fff4; the password reply is sent on fff4.
        FakeMeter meter = connect(new BP862().bleDevice, new FakeMeter("GSH_862B", "00:11:22:33:44:66",
                "00001810-0000-1000-8000-00805f9b34fb", "00002a35-0000-1000-8000-00805f9b34fb")
                .with("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff3-0000-1000-8000-00805f9b34fb", "0000fff4-0000-1000-8000-00805f9b34fb"));
        // password accepted
        meter.send("0000fff4-0000-1000-8000-00805f9b34fb", 0xCC, 0x4F, 0x4B);
        String measurement = "00002a35-0000-1000-8000-00805f9b34fb";
        // Eleven bytes; the next packet repeats these values with a twelfth byte added and 4
        // instead of 0 in the eleventh.
        meter.send(measurement, 0, 0, 128, 0, 85, 0, 0, 0, 72, 0, 0);
        // The short packet yields no reading at all, not a partial one.
        assertEquals(0, readings.size());
        meter.send(measurement, 0, 0, 128, 0, 85, 0, 0, 0, 72, 0, 4, 0);
        BloodPressureData bp = (BloodPressureData) readings.get(0);
        assertEquals(128, bp.getSbp());
        assertEquals(85, bp.getDbp());
        assertEquals(72, bp.getPulse());
        // The expected flag of 1 goes with the 4 in the eleventh byte, the only value besides the
        // length that differs from the dropped packet.
        assertEquals(1, bp.getIrregularPulseDetection());
        // After a reading the driver writes this four-byte reply, which starts with A0 and carries
        // the same two middle bytes as the meter's password reply.
        assertArrayEquals(new byte[]{(byte) 0xA0, 0x4F, 0x4B, 0x0A}, meter.lastWritten());
    }

    @Test
    public void standardBpMeasurementFlagsAreHonoured() {
        FakeMeter meter = connect(new BPTrulyBleDevice().bleDevice, new FakeMeter("BP-TRULY", "00:11:22:33:44:77",
                "00001810-0000-1000-8000-00805f9b34fb", "00002a35-0000-1000-8000-00805f9b34fb"));
        // kPa, pulse rate and measurement status present: 16.0 / 10.7 kPa (SFLOAT, exponent -1),
        // pulse 66, status bit 2 = irregular pulse
        meter.send("00002a35-0000-1000-8000-00805f9b34fb",
                0x15, 0xA0, 0xF0, 0x6B, 0xF0, 0x00, 0x00, 66, 0x00, 0x04, 0x00);
        // Flags 0x15 set bits 0, 2 and 4; systolic 0xF0A0 has exponent F (-1) and mantissa 0x0A0 =
        // 160, so 16.0 kPa, and 0xF06B gives 107, so 10.7 kPa; the two zero bytes are mean
        // arterial pressure. Since 1 kPa is about 7.5 mmHg, 16.0 gives 120 and 10.7 gives 80.3,
        // reported as 80.
        BloodPressureData bp = (BloodPressureData) readings.get(0);
        assertEquals(120, bp.getSbp());
        assertEquals(80, bp.getDbp());
        assertEquals(66, bp.getPulse());
        assertEquals(1, bp.getIrregularPulseDetection());
    }

    @Test
    public void glucoseInMmolIsConvertedAndPasswordReplyIsNoReading() {
        // The password reply CC 4F 4B below is the same as the one the BP862 meter sends.
        FakeMeter meter = connect(new BG5228BleDevice().bleDevice, new FakeMeter("GSH-GL", "00:11:22:33:44:88",
                "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff4-0000-1000-8000-00805f9b34fb", "0000fff3-0000-1000-8000-00805f9b34fb"));
        meter.send("0000fff4-0000-1000-8000-00805f9b34fb", 0xCC, 0x4F, 0x4B);
        // The password reply comes on the same characteristic as readings, yet must not produce
        // one.
        assertEquals(0, readings.size());
        // unit flag 1 = mmol/L in tenths: 5.5 and 4.0
        meter.send("0000fff4-0000-1000-8000-00805f9b34fb", 0x01, 0x00, 55, 0x00, 40);
        // The expected values are 5.5 × 18 = 99 and 4.0 × 18 = 72, one factor for both fields.
        BloodGlucoseData glu = (BloodGlucoseData) readings.get(0);
        assertEquals(99, glu.getGlu());
        assertEquals(72, glu.getChol());
        // the reading is acknowledged with B0 00 00
        assertArrayEquals(new byte[]{(byte) 0xB0, 0, 0}, meter.lastWritten());
    }

    @Test
    public void unregisteredDeviceIsIgnored() {
        // The driver is registered, but the meter advertises under another name.
        connect(new BG5228BleDevice().bleDevice, new FakeMeter("OTHER", "00:11:22:33:44:99",
                "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff4-0000-1000-8000-00805f9b34fb"));
        // Only the scanning status is allowed, so any connect attempt would add to this list.
        assertEquals(List.of(BluetoothStatus.BLE_STATUS_SCANNING), statuses);
    }

    @Test
    public void truly2ThermometerAdvertisingFff0IsSetUpForIndications() {
        // Both thermometer drivers are registered; whichever ends up connected must enable
        // indications on 2a1c, which is what the last assertion checks.
        manager.addDevice(new TPTrulyBleDevice().bleDevice);
        manager.addDevice(new TPTruly2BleDevice().bleDevice);
        manager.scanLeDevice21(true);
        String service = "0000fff0-0000-1000-8000-00805f9b34fb", temperature = "00002a1c-0000-1000-8000-00805f9b34fb";
        // advertise() is not used here; the scan result is built by hand below so its record holds
        // only the service list.
        FakeMeter meter = new FakeMeter("GSH BH", "00:11:22:33:44:AA", service, temperature);
        // both models carry this name; the advertisement lists the 16-bit service fff0
        ScanResult result = new ScanResult(meter.device, ScanRecord.parseFromBytes(new byte[]{3, 0x03, (byte) 0xF0, (byte) 0xFF}), -50, 0);
        // The result is delivered to every scan callback registered on the shadowed LE scanner.
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        FakeMeter.idle(3000);
        BluetoothGattDescriptor config = meter.gatt.getService(UUID.fromString(service))
                .getCharacteristic(UUID.fromString(temperature)).getDescriptor(FakeMeter.CCC);
        // The client characteristic configuration descriptor must hold the standard
        // enable-indication value, not the notification value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, config.getValue());
    }
}
