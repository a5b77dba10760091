/*
 * Implements the SDK's BleManagerListener for a BleDeviceManager, turning SDK events into Messages
 * on manager.myResultsHandler with the codes that BleMessageHandler switches on: 3 for pairing, 4
 * for upload finished, 6, 7, 8, 10 and 13 for measurements, and 14 for glucose device info. Raw
 * characteristic bytes are routed by the product id that manager.lsDeviceData returns for the
 * device type, then decoded by MeasurementParser. A weight reading may arrive as a base packet
 * followed by an append packet, so the base result is kept in manager.tempWeightData_A2 between
 * calls. The listener also updates the manager's work status and removes stored user info when the
 * SDK reports a deletion.
 */
package golden.ble.commom;

import android.os.Message;

import ble.sdk.core.api.BleLog;
import ble.sdk.core.api.BleManagerListener;
import ble.sdk.core.api.ConnectionState;
import ble.sdk.core.api.DeleteResult;
import ble.sdk.core.api.ManagerStatus;
import ble.sdk.core.api.PairedState;
import ble.sdk.core.api.UploadResult;
import ble.sdk.core.api.UploadStatus;

import golden.ble.bean.BloodPressureData;
import golden.ble.bean.GattUuids;
import golden.ble.bean.GlucoseDeviceInfo;
import golden.ble.bean.HeightData;
import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.PedometerData;
import golden.ble.bean.WeightData;

import java.util.UUID;

/**
 * Bluetooth low energy callback for the device manager.
 * <p>
 * Handles device info, pairing results, received device data and so on,
 * and forwards them to the results handler.
 * <p>
 */
class LsBleManagerCallback implements BleManagerListener {
    /**
     * Supplies the results handler, the product id lookup and the shared weight state used by the
     * callbacks below.
     */
    final BleDeviceManager manager;

    LsBleManagerCallback(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(ConnectionState connectionState) {
        // do nothing at the moment
    }

    @Override
    public void onDeviceInfo(LSDeviceInfo lsDevice) {
        // Only glucose meters are reported; a null device or any other device type posts nothing.
        if (lsDevice != null && DeviceType.GLUCOSE_METER == lsDevice.getDeviceType()) {
            // The fields are copied one by one into a GlucoseDeviceInfo because BleMessageHandler
            // code 14 accepts only that type and passes it to onGlucoseDeviceInfo.
            GlucoseDeviceInfo lsDevice_ = new GlucoseDeviceInfo();
            lsDevice_.setDeviceAddress(lsDevice.getDeviceAddress());
            lsDevice_.setDeviceId(lsDevice.getDeviceId());
            lsDevice_.setDeviceName(lsDevice.getDeviceName());
            lsDevice_.setDeviceSn(lsDevice.getDeviceSn());
            lsDevice_.setDeviceType(lsDevice.getDeviceType());
            lsDevice_.setFirmwareVersion(lsDevice.getFirmwareVersion());
            lsDevice_.setHardwareVersion(lsDevice.getHardwareVersion());
            lsDevice_.setManufactureName(lsDevice.getManufactureName());
            lsDevice_.setModelNumber(lsDevice.getModelNumber());
            lsDevice_.setSoftwareVersion(lsDevice.getSoftwareVersion());
            Message msg = manager.myResultsHandler.obtainMessage();
            msg.obj = lsDevice_;
            msg.arg1 = 14;
            manager.myResultsHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPairedResult(LSDeviceInfo lsDevice, PairedState pairedState) {
        // The manager is marked FREE before the result is posted, whatever the outcome.
        manager.setLsBleManagerStatus(ManagerStatus.FREE, "onPairedResult...");
        if (lsDevice != null && pairedState == PairedState.PAIR_SUCCESSFULLY) {// 已配对成功
            BleLog.log(LsBleManagerCallback.this, "on paired results with lsDevice("
                    + lsDevice.toString() + ")...pairedState：" + pairedState, 3);
            Message msg = manager.myResultsHandler.obtainMessage();
            msg.obj = lsDevice;
            msg.arg1 = 3;
            msg.arg2 = 0;
            manager.myResultsHandler.sendMessage(msg);

        } else {// 未配对成功
            // Any other state, or a null device, reports failure as arg2 -1 with no device.
            // BleMessageHandler then passes this on as onPairedResults(null, -1).
            Message msg = manager.myResultsHandler.obtainMessage();
            msg.obj = null;
            msg.arg1 = 3;
            msg.arg2 = -1;
            manager.myResultsHandler.sendMessage(msg);
        }
    }

    @Override
    public void onManagerWorkStatusChange(ManagerStatus lsBleManagerStatus) {
        BleLog.log(LsBleManagerCallback.this, "manager work status change with("
                + lsBleManagerStatus + ")...", 3);
        manager.setLsBleManagerStatus(lsBleManagerStatus, "onManagerWorkStatusChange");
    }

    @Override
    public void onDataUploadResult(UploadStatus uploadStatus, UploadResult uploadResult) {
        // Only UPLOAD_SUCCESSFULLY (arg2 0) and UPLOAD_FAILED (arg2 -1) post code 4; any other
        // upload status posts nothing.
        if (uploadStatus == UploadStatus.UPLOAD_SUCCESSFULLY) {// if upload
            // successfully
            BleLog.log(LsBleManagerCallback.this,
                    "Done ! Data upload is complete...", 3);
            Message msg = manager.myResultsHandler.obtainMessage();
            msg.arg1 = 4;
            msg.arg2 = 0;
            manager.myResultsHandler.sendMessage(msg);
        } else if (uploadStatus == UploadStatus.UPLOAD_FAILED) {
            // if upload failed
            BleLog.log(LsBleManagerCallback.this,
                    "Error ! Failed to upload..", 3);
            Message msg = manager.myResultsHandler.obtainMessage();
            msg.arg1 = 4;
            msg.arg2 = -1;
            manager.myResultsHandler.sendMessage(msg);
        }
    }

    @Override
    public void onReceiveData(LSDeviceInfo lsDevice, byte[] data, UUID bluetoothGattUUID) {
        // The product id string for the device type picks the parser. With a null or empty id, or
        // one not matched below, the obtained message is never sent.
        String productId = manager.lsDeviceData.getProductId(lsDevice.getDeviceType());
        Message msg = manager.myResultsHandler.obtainMessage();
        if (productId != null && productId.length() > 0) {
            if (productId.equals("04")) {//parser pedometer data
                PedometerData pedometerData = MeasurementParser
                        .parsePedometer(data);
                pedometerData.setDeviceId(lsDevice.getDeviceId());
                msg.obj = pedometerData;
                msg.arg1 = 7;
                manager.myResultsHandler.sendMessage(msg);

            } else if (productId.equals("03")) {//parser height data
                // The height result is cast back from msg.obj to attach the device id before it is
                // posted under code 10.
                msg.obj = MeasurementParser.parseHeight(data);
                ((HeightData) msg.obj).setDeviceId(lsDevice.getDeviceId());
                msg.arg1 = 10;
                manager.myResultsHandler.sendMessage(msg);

            } else if (productId.equals("01")) {//parser weight data
                // Weight arrives on two characteristics: one carries the base measurement and the
                // other an append packet.
                if (bluetoothGattUUID
                        .equals(GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID))//parser the base weight data
                {

                    manager.tempWeightData_A2 = MeasurementParser
                            .parseWeight(data);

                    // A base reading with flag 0 is complete and is posted at once. With any other
                    // flag, or a null parse, nothing is posted yet, and the stored base is kept
                    // for the append packet.
                    if (manager.tempWeightData_A2 != null
                            && manager.tempWeightData_A2.getFlag() == 0) {
                        BleLog.log(LsBleManagerCallback.this,
                                "Weight(A2) measure data-no fat data", 3);
                        manager.tempWeightData_A2.setDeviceId(lsDevice
                                .getDeviceId());
                        msg.obj = manager.tempWeightData_A2;
                    } else {
                        return;
                    }

                } else if (bluetoothGattUUID
                        .equals(GattUuids.WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID))//parser the append weight data
                {
                    BleLog.log(LsBleManagerCallback.this,
                            "Weight(A2) measure data-no fat data", 3);
                    // The append packet is combined with the base reading stored by an earlier
                    // call, so the base packet of the same measurement must have arrived first.
                    WeightData weightData = MeasurementParser
                            .parseWeightAppend(manager.tempWeightData_A2, data);
                    weightData.setDeviceId(lsDevice.getDeviceId());
                    msg.obj = weightData;
                } else {
                    // Packets from any other characteristic of a weight device are ignored.
                    return;
                }
                msg.arg1 = 6;
                manager.myResultsHandler.sendMessage(msg);

            } else if (productId
                    .equals("08")) {
                BloodPressureData bolldPressureData = MeasurementParser
                        .parseBloodPressure(data);
                bolldPressureData.setDeviceId(lsDevice.getDeviceId());
                msg.obj = bolldPressureData;
                msg.arg1 = 8;
                manager.myResultsHandler.sendMessage(msg);

            } else if (productId
                    .equals("06")) {
                // Glucose readings are posted under code 13 as the parser returns them.
                msg.obj = MeasurementParser.parseGlucose(data);
                msg.arg1 = 13;
                manager.myResultsHandler.sendMessage(msg);

            } else {
                return;
            }
        }
    }

    @Override
    public void onDeleteUserInfoResult(String macAdderss, String deviceSN, String productId,
                  DeleteResult deleteResult) {

        // Stored user info for the device is removed by MAC address and serial number, regardless
        // of deleteResult.
        manager.removeProductUserInfo(macAdderss, deviceSN);
    }

}
