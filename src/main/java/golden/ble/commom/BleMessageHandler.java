/*
 * Dispatches result messages from the Bluetooth layer to the application callback held by a
 * BleDeviceManager, on whatever Looper the handler is built with. Producers such as
 * LsBleManagerCallback put an event code in arg1, a status or subtype in arg2 and any payload in
 * obj, then post the message. handleMessage switches on arg1, checks that the payload has the
 * expected type and calls the matching method of manager.deviceManagerCallback. The manager is
 * shared state: its callback, connectors and current test device address are read when the message
 * is handled, not when it is sent.
 */
package golden.ble.commom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import golden.ble.bean.BloodPressureData;
import golden.ble.bean.GlucoseData;
import golden.ble.bean.GlucoseDeviceInfo;
import golden.ble.bean.HeightData;
import golden.ble.bean.KitchenScaleData;
import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.PedometerData;
import golden.ble.bean.WeightData;

public class BleMessageHandler extends Handler {
    /**
     * Read on every message, so a callback set or cleared on the manager affects each message
     * handled after that point.
     */
    final BleDeviceManager manager;

    public BleMessageHandler(BleDeviceManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

        // With no callback registered every message is dropped, including Bluetooth state code 15,
        // so neither the reconnect nor sendBluetoothState runs in that case.
        if (manager.deviceManagerCallback != null) {
            // Codes with no case below, such as 1, 5 or 12, fall through the switch and are
            // ignored.
            switch (msg.arg1) {
                case 2: // discover device
                    // arg2 selects the payload kind: 0 for an LSDeviceInfo, 1 for a
                    // GlucoseDeviceInfo. If arg2 and the object type don't match, nothing is
                    // delivered.
                    if (msg.arg2 == 0 && msg.obj != null && msg.obj instanceof LSDeviceInfo) {
                        manager.deviceManagerCallback
                                .onDiscoverDevice((LSDeviceInfo) msg.obj);
                    } else if (msg.arg2 == 1 && msg.obj != null && msg.obj instanceof GlucoseDeviceInfo) {
                        manager.deviceManagerCallback
                                .onDiscoverBeneCheckDevice((GlucoseDeviceInfo) msg.obj);
                    }
                    break;
                case 3: // pair device
                    // A pairing result is reported even without a device. arg2 carries the
                    // outcome, which LsBleManagerCallback sets to 0 on success and -1 otherwise,
                    // with obj null on failure.
                    if (msg.obj != null && msg.obj instanceof LSDeviceInfo) {
                        manager.deviceManagerCallback.onPairedResults(
                                (LSDeviceInfo) msg.obj, msg.arg2);
                    } else {
                        manager.deviceManagerCallback.onPairedResults(null,
                                msg.arg2);
                    }
                    break;
                case 4: // upload data finished 
                    // arg2 is the upload outcome: LsBleManagerCallback sends 0 for success and -1
                    // for failure.
                    manager.deviceManagerCallback.onReceiveDataFinish(msg.arg2);
                    break;
                case 6: // Weight measure data
                    if (msg.obj != null && msg.obj instanceof WeightData) {
                        manager.deviceManagerCallback
                                .onReceiveWeightMeasurementData((WeightData) msg.obj);
                    }
                    break;

                case 7: // Pedometer measure data

                    if (msg.obj != null && msg.obj instanceof PedometerData) {
                        manager.deviceManagerCallback
                                .onReceivePedometerMeasurementData((PedometerData) msg.obj);
                    }
                    break;
                case 8: // Blood pressure measure data

                    if (msg.obj != null && msg.obj instanceof BloodPressureData) {
                        manager.deviceManagerCallback
                                .onReceiveBloodPressureMeasurementData((BloodPressureData) msg.obj);
                    }

                    break;
                case 9: // Kitchen scale measure data
                    if (msg.obj != null && msg.obj instanceof KitchenScaleData) {
                        manager.deviceManagerCallback
                                .onReceiveKitchenScaleMeasurementData((KitchenScaleData) msg.obj);
                    }

                    break;

                case 10: // Height measure data

                    if (msg.obj != null && msg.obj instanceof HeightData) {
                        manager.deviceManagerCallback
                                .onReceiveHeightMeasurementData((HeightData) msg.obj);
                    }
                    break;

                // Code 11 reaches the same weight callback as code 6; LsBleManagerCallback posts
                // its weight data under code 6.
                case 11: // Weight measure data

                    if (msg.obj != null && msg.obj instanceof WeightData) {
                        manager.deviceManagerCallback
                                .onReceiveWeightMeasurementData((WeightData) msg.obj);
                    }

                    break;
                case 13: // glucose measure data

                    if (msg.obj != null && msg.obj instanceof GlucoseData) {
                        manager.deviceManagerCallback
                                .onReceiveGlucoseMeasurementData((GlucoseData) msg.obj);
                    }

                    break;
                case 14: // glucose device info

                    if (msg.obj != null && msg.obj instanceof GlucoseDeviceInfo) {
                        manager.deviceManagerCallback
                                .onGlucoseDeviceInfo((GlucoseDeviceInfo) msg.obj);
                    }

                    break;

                case 15:// Bluetooth state

                    // When scanning returns to BLUETOOTH_SCAN_NORMAL, the connectors are reset and
                    // connect again to the manager's current test device address. The state itself
                    // is then forwarded with arg2 below.
                    if (msg.obj != null && (BluetoothState) msg.obj == BluetoothState.BLUETOOTH_SCAN_NORMAL) {
                        manager.bleConnectors.reset();
                        manager.bleConnectors
                                .connect(manager.currentTestDeviceAddress);
                    }
                    manager.sendBluetoothState((BluetoothState) msg.obj, msg.arg2);
                    break;
            }
        }

    }


}
