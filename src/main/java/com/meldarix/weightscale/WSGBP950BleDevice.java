/*
 * Drives a Bluetooth LE body-composition scale through a BleDevice wrapper. Once services are
 * discovered, it enables indications on three characteristics one after another and then sends the
 * current time. Incoming packets are decoded by UUID. A user-info packet is checked against the
 * stored profile, and the scale gets either a one-byte command or a profile write. A weight packet
 * sets weight and BMI. An appended packet adds body-composition values, fills in a missing basal
 * metabolism or visceral-fat value from formulas, and reports a WeightScaleData. Measurements and
 * the profile are instance fields shared between packets, so the appended packet's derived values
 * use whatever the last weight packet left behind.
 */
package com.meldarix.weightscale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.WeightScaleData;

import java.util.List;
import java.util.UUID;

public class WSGBP950BleDevice {
    private static String TAG  = WSGBP950BleDevice.class.getSimpleName();
    /**
     * Handed to BleDevice together with the service UUID when the bleDevice field is built.
     */
    private static String strName = "G-950";
    private static final UUID UUID_WEIGHT_SCALE_SERVICE = UUID.fromString("000078f2-0000-1000-8000-00805f9b34fb");
    /**
     * Command characteristic that writeCommand writes every outgoing command to.
     */
    private static final UUID UUID_WEIGHT_SCALE_DOWNLOAD_INF_CHARACTERISTIC = UUID.fromString("00008a81-0000-1000-8000-00805f9b34fb");
    /**
     * Source of the packets starting with 0xc0 that carry the scale's stored profile.
     */
    private static final UUID UUID_WEIGHT_SCALE_UPLOAD_INF_NOTIFY_CHARACTERISTIC = UUID.fromString("00008a82-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_MEASURE_CHARACTERISTIC = UUID.fromString("00008a24-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_APPEND_MEASURE_CHARACTERISTIC = UUID.fromString("00008a22-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_FEATURE_CHARACTERISTIC = UUID.fromString("00008a20-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor that setNotify writes to turn on
     * indications.
     */
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
     * object; on a thread without a Looper the constructor throws.
     */
    private Handler mHandler = new Handler();

    /**
     * Overwritten by each decoded packet, and sent back as the first payload byte of the profile
     * command.
     */
    private int intUserId;
    /**
     * Default profile until setUserInfo(int,int,double) is called; it is used in the match test
     * and in the basal-metabolism and visceral-fat formulas.
     */
    private int intUserAge = 35;
    /**
     * Only zero versus non-zero matters: 0 is sent as scale code 1 and selects the first formula
     * set, any other value is sent as code 2.
     */
    private int intUserGender = 1;
    /**
     * Centimetres, since BMI divides it by 100 to get metres and the profile command sends it in
     * tenths.
     */
    private double dblUserHeight = 170;
    //Data
    private int intBasalMetabolism;
    /**
     * Set from each weight packet and read again by the visceral-fat fallback when the later
     * appended packet arrives.
     */
    private double dblBMI;
    private double dblBodyFatRatio;
    private double dblBone;
    private double dblBodyWaterRatio;
    private double dblImpedance;
    /**
     * Left over from the last weight packet; the appended packet's basal-metabolism formula reads
     * it without decoding any weight of its own.
     */
    private double dblWeight;
    private double dblMuscleMassRatio;
    private double dblVF;
    /**
     * Set true when the scale reports an empty profile; nothing in this class sets it back, so
     * weight-only reporting stays on for the object's lifetime.
     */
    boolean blnWeightOnly;
    //Callback handling the scale's BLE events
    public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord){
            Log.d(TAG,"onDiscoverDevice "+device.getName()+ " RSSI="+rssi);
        }
        public void onConnectDevice(BluetoothDevice device){
            Log.d(TAG,"onConnectDevice ");
        }
        public void onDisconnectDevice(BluetoothDevice device){
            Log.d(TAG,"onDisconnectDevice ");
        }
        // Each setNotify ends in a descriptor write. Android runs one GATT operation at a time, so
        // the writes are spaced 300 ms apart on mHandler rather than being chained from
        // onReceiveDescriptorWrite, which is empty. The time is sent last, at 1000 ms.
        public void onDiscoverCharacteristicsForService(final BluetoothGatt bleGatt,BluetoothDevice device, List<BluetoothGattService> services){
            Log.d(TAG,"onDiscoverCharacteristicsForService " );
            setNotify(bleGatt,UUID_WEIGHT_SCALE_UPLOAD_INF_NOTIFY_CHARACTERISTIC);


            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotify(bleGatt,UUID_WEIGHT_SCALE_MEASURE_CHARACTERISTIC);
                }
            }, 300);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotify(bleGatt,UUID_WEIGHT_SCALE_APPEND_MEASURE_CHARACTERISTIC);
                }
            }, 600);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUTC(bleGatt);
                }
            }, 1000);

        }

        // Dispatches on the characteristic UUID; intUnit is local, so a value decoded in one
        // packet is not carried to the next.
        public void onUpdateValueForCharacteristic(BluetoothGatt bleGatt,BluetoothDevice device, BluetoothGattCharacteristic characteristic,BleManagerCallback mBleCallback){
            Log.d(TAG,"onUpdateValueForCharacteristic "+ characteristic.getUuid());
            int intUnit = 0;
            if(UUID_WEIGHT_SCALE_UPLOAD_INF_NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                final byte[] data = characteristic.getValue();
                if (data != null) {
                    Log.d(TAG, "UUID_WEIGHT_SCALE_UPLOAD_INF_NOTIFY_CHARACTERISTIC data.length =" + data.length + " raw data=");

                    for (int i = 0; i < data.length; i++) {
                        Log.d(TAG, "," + data[i]);
                    }

                    // Only packets whose first byte is 0xc0 are decoded; any other first byte is
                    // logged and ignored.
                    int intFlag= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x0);
                    // Cursor starts after the fixed header of marker byte 0, flag byte 1 and
                    // user-id byte 2. Each optional field below advances it in flag-bit order, so
                    // the tests must keep this order.
                    int intUserIndex=3;
                    if (intFlag == 0xc0) {
                        intUserId=0;

                        int intUserIndexGender=0;
                        int intUserIndexAge=0;
                        double dblValue = 0;

                        intFlag= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x1);
                        intUserId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x2);

                        // Flag bits in order: 0x1 gender, 0x2 age, 0x4 height, 0x8 activity level,
                        // 0x10 unit, 0x20 goal weight.
                        if((intFlag & 0x1)!=0){
                            intUserIndexGender = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                            intUserIndex++;
                        }


                        if((intFlag & 0x2)!=0){
                            intUserIndexAge = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                            intUserIndex++;
                        }

                        if((intFlag & 0x4)!=0){
                            // Twelve-bit height in tenths: the low byte plus the low nibble of the
                            // next byte as bits 8 to 11, then integer-divided by 10. For example,
                            // 0xA4,0xD6 gives 164 + 6*256 = 1700, and 1700/10 = 170.
                            dblValue = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex) + ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)&0xf)<<8))/10;
                            intUserIndex=intUserIndex+2;
                        }

                        int intAthleteActivityLevel=0;
                        if((intFlag & 0x8)!=0){
                            intAthleteActivityLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                            intUserIndex++;
                        }

                        if((intFlag & 0x10)!=0){
                            intUnit = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                            intUserIndex++;
                        }

                        double dblGoalWeight = 0;
                        if((intFlag & 0x20)!=0){
                            // Goal weight takes five bytes in all: a 24-bit little-endian value,
                            // an exponent byte and one more byte, so the cursor ends five past
                            // where it started.
                            double dblGoalValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)
                                    + (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)<<8)
                                    + (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+2)<<16);
                            intUserIndex = intUserIndex + 3;
                            // Exponent byte is stored as 256 minus the power of ten, so 0xFF means
                            // one and 0xFE means two.
                            dblGoalWeight = 256 - characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                            intUserIndex++;
                            dblGoalWeight = dblGoalValue / Math.pow(10, dblGoalWeight);
                            dblGoalWeight = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                            intUserIndex++;
                        }
                        Log.d(TAG, " UserId="+intUserId+
                                " Gender="+intUserIndexGender+
                                " Age="+intUserIndexAge+
                                " Height="+dblValue+
                                " AthleteActivityLevel="+intAthleteActivityLevel+
                                " Unit="+intUnit+
                                " GoalWeight="+dblGoalWeight
                        );
                        //Gender as encoded by the scale
                        int intGender;
                        // Same 0→1, else→2 mapping that the profile command uses, so a profile
                        // written earlier compares equal when the scale reports it back.
                        if(intUserGender==0){
                            intGender=1;
                        }else{
                            intGender=2;
                        }


                        // All three of height, age and gender are zero means the scale holds no
                        // profile. With the defaults (170 cm, age 35, gender 1 → code 2), a packet
                        // reading 170/35/2 takes the match branch and anything else gets the
                        // profile written.
                        if((dblValue==0) && (intUserIndexAge==0) && (intUserIndexGender==0)){
                            Log.d(TAG,"Weight Only");
                            blnWeightOnly=true;
                            setDisconnectCmd(bleGatt);
                        }else if(dblValue==dblUserHeight&&intUserIndexAge==intUserAge&&(intUserIndexGender==intGender)){
                            Log.d(TAG,"User Info all match");
                            setDisconnectCmd(bleGatt);
                        }else{
                            Log.d(TAG,"User Info no match");
                            setUserInfo(bleGatt);
                        }
                    }
                }
            }else if(UUID_WEIGHT_SCALE_MEASURE_CHARACTERISTIC.equals(characteristic.getUuid())){
                final byte[] data = characteristic.getValue();
                if (data != null) {
                    Log.d(TAG, "UUID_WEIGHT_SCALE_MEASURE_CHARACTERISTIC data.length =" + data.length+ " raw data=");
                    for (int i = 0; i < data.length; i++) {
                        Log.d(TAG, "," + data[i]);
                    }
                    int intFlag= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x0);

                    // Bit 0x2 is forced on, so the weight-difference block below is parsed on
                    // every weight packet whatever the scale sets.
                    intFlag|=(1<<1);
                    // Weight is a 24-bit little-endian value in bytes 1 to 3 with byte 4 as the
                    // 256-minus exponent. For example, 0xA4,0x1B,0x00,0xFE gives 7076 / 10^2 =
                    // 70.76.
                    int intValue= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x1)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x2)*256);
                    dblWeight = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x3);
                    dblWeight = dblWeight * Math.pow(2, 16) + intValue;
                    double dblWeightUnit = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x4);
                    dblWeight = dblWeight / Math.pow(10, 256 - dblWeightUnit);

                    // Optional fields start after the five fixed bytes.
                    int intUserIndex= 5;
                    int intUtcTime=0;
                    double dblWeightDiff = 0 ;
                    // Timestamp is 32-bit little-endian; it is only logged.
                    if((intFlag & 0x1) !=0 ){

                        intUtcTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)<<8)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+2)<<16)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+3)<<24);
                        intUserIndex=intUserIndex+4;
                    }
                    // Same value-and-exponent layout as the weight, four bytes in total.
                    if((intFlag & 0x2)!=0 ){
                        intValue= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)*256);
                        intUserIndex=intUserIndex+2;
                        dblWeightDiff = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                        intUserIndex++;
                        dblWeightDiff = dblWeightDiff * Math.pow(2, 16) + intValue;
                        dblWeightUnit = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                        intUserIndex++;
                        dblWeightDiff = dblWeightDiff / Math.pow(10, 256 - dblWeightUnit);
                    }

                    // Reset first so a packet without bit 0x4 leaves 0, which the visceral-fat
                    // fallback reads as no impedance.
                    dblImpedance = 0;
                    if((intFlag & 0x4)!=0 ){
                        intValue= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)*256);
                        intUserIndex=intUserIndex+2;
                        dblImpedance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                        intUserIndex++;
                        dblImpedance = dblImpedance * Math.pow(2, 16) + intValue;
                        double dblImpedanceUnit = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                        intUserIndex++;
                        dblImpedance = dblImpedance / Math.pow(10, 256 - dblImpedanceUnit);
                    }

                    // The user id and the next byte are read only under the same 0x4 bit as the
                    // impedance; otherwise the user id stays 0 and intUnit stays 0.
                    intUserId=0;
                    if((intFlag & 0x4)!=0) {
                        intUserId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                        intUserIndex++;
                    }

                    if((intFlag & 0x4)!=0){
                        intUnit = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                        intUserIndex++;
                    }

                    // Height is converted from centimetres to metres. For example, 70.76 /
                    // (1.7*1.7) ≈ 24.48. A height of 0 yields Infinity rather than an exception.
                    dblBMI =  dblWeight/(dblUserHeight/100 * (dblUserHeight/100));

                    Log.d(TAG,
                            " Weight="+dblWeight+
                                    " BMI="+ dblBMI+
                                    " Utc="+intUtcTime+
                                    " Impedance="+ dblImpedance +
                                    " UserId="+ intUserId +
                                    " WeightDiff="+ dblWeightDiff +
                                    " Status="+ intUnit +
                                    " WeightOnly="+blnWeightOnly);
                    // In weight-only mode the report goes out here with zeros for body
                    // composition. Otherwise reporting waits for the appended packet.
                    if(blnWeightOnly){
                        mBleCallback.doReceiveWeightScaleMeasurementData(device,new WeightScaleData(0,dblWeight,dblBMI,0,0,0,0,0,0));
                    }
                }
            }else if(UUID_WEIGHT_SCALE_APPEND_MEASURE_CHARACTERISTIC.equals(characteristic.getUuid())){
                final byte[] data = characteristic.getValue();
                if (data != null) {
                    Log.d(TAG, "UUID_WEIGHT_SCALE_APPEND_MEASURE_CHARACTERISTIC data.length =" + data.length+ " raw data=");
                    for (int i = 0; i < data.length; i++) {
                        Log.d(TAG, "," + data[i]);
                    }
                    // Layout: flag byte 0, a 32-bit little-endian timestamp in bytes 1 to 4, then
                    // optional fields from byte 5 in flag-bit order.
                    int intFlag= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x0);
                    int intUtcTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x1)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x2)<<8)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x3)<<16)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0x4)<<24);
                    int intUserIndex=5;

                    intUserId=0;
                    if((intFlag & 0x1)!=0){
                        intUserId= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                        intUserIndex++;
                    }

                    intBasalMetabolism=0;
                    if((intFlag & 0x2)!=0){
                        // Basal metabolism is a 16-bit little-endian value; zero or absent
                        // triggers the formula below.
                        intBasalMetabolism= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)<<8);
                        intUserIndex=intUserIndex+2;
                    }

                    dblBodyFatRatio = 0;
                    if((intFlag & 0x4)!=0){

                        // Ratio fields share a two-byte layout. The low byte plus the low nibble
                        // of the second byte form a 12-bit mantissa, and the high nibble of that
                        // same second byte holds 16 minus the power of ten. For example, 0xD2,0xF0
                        // gives 210 / 10^(16-15) = 21.0.
                        dblBodyFatRatio = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)&0xf)*256);
                        intUserIndex++;
                        // The cursor was advanced by one only, so this reads the same second byte
                        // again for its high nibble before the final increment.
                        int intRatioUnit = 16 - (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex) >> 4);
                        dblBodyFatRatio = dblBodyFatRatio / Math.pow(10, intRatioUnit);
                        intUserIndex++;
                    }

                    dblBodyWaterRatio = 0;
                    // Same two-byte mantissa and exponent layout as body fat.
                    if((intFlag & 0x8)!=0){
                        dblBodyWaterRatio= characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)&0xf)*256);
                        intUserIndex++;
                        int intRatioUnit =16-(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)>>4);
                        dblBodyWaterRatio = dblBodyWaterRatio / Math.pow(10,intRatioUnit);
                        intUserIndex++;
                    }

                    dblVF=0;
                    // Same layout; a non-positive result here is replaced by the fallback below.
                    if((intFlag & 0x10)!=0){
                        dblVF=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)&0xf)*256);
                        intUserIndex++;
                        int intRatioUnit = 16-(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)>>4);
                        dblVF = dblVF / Math.pow(10,intRatioUnit);
                        intUserIndex++;
                    }

                    dblMuscleMassRatio =0;
                    if((intFlag & 0x20)!=0){
                        dblMuscleMassRatio=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)&0xf)*256);
                        intUserIndex++;
                        int intRatioUnit = 16-(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)>>4);
                        dblMuscleMassRatio = dblMuscleMassRatio / Math.pow(10,intRatioUnit);
                        intUserIndex++;
                    }

                    dblBone=0;
                    if((intFlag & 0x40)!=0){
                        dblBone=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)+((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex+1)&0xf)*256);
                        intUserIndex++;
                        int intRatioUnit = 16-(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex)>>4);
                        dblBone = dblBone / Math.pow(10,intRatioUnit);
                        intUserIndex++;
                    }

                    // Last optional byte; it lands in intUnit and is logged as Battery.
                    if((intFlag & 0x80)!=0){
                        intUnit = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,intUserIndex);
                    }

                    // The fallback first estimates lean mass from weight and fat ratio, then
                    // applies a linear formula with age. For example, gender 1, 70 kg, 20 % fat
                    // and age 35 give lean 52.314, then 25.669*52.314 - 40.135 + 6.067*70 -
                    // 1.964*35 ≈ 1658.66, rounded to 1659.
                    if(intBasalMetabolism<=0){
                        double dblValue = 0 ;
                        if(intUserGender==0){
                            dblValue = 0.95 * dblWeight - (0.0095 * dblBodyFatRatio *dblWeight) - 0.13;
                        }else{
                            dblValue = 0.914*dblWeight+1.13 - (0.00914 * dblBodyFatRatio * dblWeight);
                        }

                        if(intUserGender==0){
                            dblValue = (30.809 * dblValue) + -72.421 + 1.795*dblWeight - (2.444*intUserAge);
                        }else{
                            dblValue = (25.669 * dblValue) + -40.135 + 6.067 * dblWeight - (1.964*intUserAge);
                        }
                        intBasalMetabolism = (int) Math.round(dblValue);

                    }
                    // The fallback uses BMI and impedance from the last weight packet. For
                    // example, gender 1, BMI 24.48, 500 Ω and age 35 give about 5.49, which
                    // becomes 5.0.
                    if(dblVF<=0){
                        if(dblImpedance<=0){
                            // A zero result then falls to the below-2 branch, so no impedance ends
                            // as 1, not 0.
                            dblVF = 0;
                        }else{
                            if(intUserGender==0){
                                dblVF = 0.758 * dblBMI -(dblBMI * 105.877 / dblImpedance) + (0.150 * intUserAge) - 9.486;
                            }else{
                                dblVF = 0.533 * dblBMI -(dblBMI * 50.883 / dblImpedance) + (0.050 * intUserAge) - 6.819;
                            }
                        }

                        // Values of 2 or more are rounded down to half steps (7.6 → 7.5, 7.3 → 7);
                        // anything below 2, including negatives, becomes 1.
                        if(dblVF>=2){
                            if(dblVF - Math.floor(dblVF) >= 0.5){
                                dblVF =  Math.floor(dblVF) + 0.5;
                            }else{
                                dblVF = Math.floor(dblVF);
                            }
                        }else{
                            dblVF=1;
                        }
                    }

                    Log.d(TAG,"Gender="+ intUserGender+ " Age="+intUserAge+" Height="+dblUserHeight+" Weight="+dblWeight+" R="+dblImpedance+" PBF="+dblBodyFatRatio+" Muscle="+dblMuscleMassRatio+" BMI="+dblBMI+" BasalMetabolism="+intBasalMetabolism+" Bone="+dblBone+" BodyWater="+dblBodyWaterRatio+" dblVF="+dblVF+" Battery="+intUnit+" UTC="+intUtcTime+" userId="+intUserId);
                    // Sent for every appended packet, whether or not weight-only mode is on.
                    mBleCallback.doReceiveWeightScaleMeasurementData(device,new WeightScaleData(dblBodyFatRatio,dblWeight,dblBMI,dblMuscleMassRatio,dblBone,dblBodyWaterRatio,intBasalMetabolism,dblImpedance,dblVF));
                }
            }

        }
        // Each completed write is followed by a read of the same characteristic.
        public void onReceiveCharacteristicWrite(BluetoothGatt bleGamt,BluetoothGattCharacteristic characteristic, BluetoothDevice device){
            bleGamt.readCharacteristic(characteristic);
        }
        public void onReceiveDescriptorWrite(BluetoothGatt bleGatt,BluetoothGattDescriptor descriptor, BluetoothDevice device){

        }
    };
    /**
     * Static fields are reached through this; the callback above is already set when this
     * initialiser runs.
     */
    public BleDevice bleDevice = new BleDevice(this.strName,this.UUID_WEIGHT_SCALE_SERVICE.toString(),mBleDeviceCallback);

    /**
     * Writes to the command characteristic of the first matching service and stops there. If the
     * service is not found, nothing is written.
     */
    private void writeCommand (BluetoothGatt bleGatt, byte[] data) {
        for (BluetoothGattService gattService : bleGatt.getServices()) {
            if (UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid())) {
                BluetoothGattCharacteristic writeChar = gattService.getCharacteristic(UUID_WEIGHT_SCALE_DOWNLOAD_INF_CHARACTERISTIC);
                writeChar.setValue(data);
                bleGatt.writeCharacteristic(writeChar);
                Log.d(TAG,"writeCommand "+data);
                break;
            }
        }
    }

    /**
     * Enables local delivery first, and only if that returns true writes the descriptor. The value
     * written is ENABLE_INDICATION_VALUE, so the scale sends indications rather than
     * notifications.
     */
    private void setNotify (BluetoothGatt bleGatt,UUID uuid){
        //set Notify
        for(BluetoothGattService gattService : bleGatt.getServices()){
            if(UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid())){
                BluetoothGattCharacteristic data = gattService.getCharacteristic(uuid);
                if(bleGatt.setCharacteristicNotification(data, true)) {
                    Log.d(TAG, "setCharacteristicNotification "+uuid.toString());
                    BluetoothGattDescriptor descriptor = data.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    bleGatt.writeDescriptor(descriptor);
                }
                break;
            }
        }

    }

    /**
     * Seconds since the epoch are split into four big-endian bytes by parsing the hex string two
     * digits at a time, right-aligned. For example, 0x12345678 fills bytes 12,34,56,78 and is sent
     * after 0x02 reversed, as 78,56,34,12.
     */
    private void setUTC(BluetoothGatt bleGatt){
        Log.d(TAG,"setUTC");
        int intUTCTime = (int) (System.currentTimeMillis()/1000);
        char[] data = Integer.toHexString(intUTCTime).toCharArray();
        byte[] byteUTCTime = new byte[4];
        byteUTCTime[0] = 0;
        byteUTCTime[1] = 0;
        byteUTCTime[2] = 0;
        byteUTCTime[3] = 0;
        String hex="";
        // Start slot leaves leading zero bytes for short strings. For example, the five digits
        // 1a2b3 start at slot 1, with the lone first digit becoming 0x01, then 0xa2 and 0xb3.
        int i = 4- (data.length+1)/2;

        for(int j=0;j<data.length;j++){
            if(data.length % 2 == 1 && j==0){
                hex = "" + data[j];
            }else{
                // The j++ inside the expression consumes the first digit of the pair, and the
                // loop's own increment skips the second.
                hex = "" + data[j++]+data[j];
            }

            int h = Integer.parseInt(hex,16);
            byteUTCTime[i] = new Integer(h & 0xff).byteValue();
            i++;
        }
        writeCommand(bleGatt,new byte[]{0x02,byteUTCTime[3],byteUTCTime[2],byteUTCTime[1],byteUTCTime[0]});
    }

    /**
     * Sends the profile after 0x51 and 0x07 as user id, gender code, age, then height in tenths
     * split into bytes. For example, 170 cm gives 1700 = 0x06A4, sent as 0xA4 and then 0x06|0xd0 =
     * 0xD6.
     */
    private void setUserInfo(BluetoothGatt bleGatt){
        Log.d(TAG,"setUserInfo");
        String hex="";
        // The cast truncates below a tenth of a centimetre; the same hex-pair parsing as setUTC
        // fills two big-endian bytes.
        char[] data = Integer.toHexString((int) (dblUserHeight*10)).toCharArray();
        byte[] byteHeight = new byte[2];
        byteHeight[0] = 0;
        byteHeight[1] = 0;
        int i = 2- (data.length+1)/2;

        for(int j=0;j<data.length;j++){
            if(data.length % 2 == 1 && j==0){
                hex = "" + data[j];
            }else{
                hex = "" + data[j++]+data[j];
            }

            int h = Integer.parseInt(hex,16);
            byteHeight[i] = new Integer(h & 0xff).byteValue();
            i++;
        }

        int intGender;
        if(intUserGender==0){
            intGender=1;
        }else{
            intGender=2;
        }

        writeCommand(bleGatt,new byte[]{0x51,0x07,(byte) intUserId,(byte) intGender,(byte) intUserAge, byteHeight[1] , (byte)(byteHeight[0]|0xd0)});
    }

    /**
     * One-byte command sent instead of a profile write when the scale's profile is empty or
     * already matches.
     */
    private void setDisconnectCmd(BluetoothGatt bleGatt){
        Log.d(TAG,"setDisconnectCmd");
        writeCommand(bleGatt,new byte[]{0x22});
    }

    /**
     * Only updates fields. The scale receives the new profile the next time a user-info packet
     * fails to match it.
     */
    public void setUserInfo(int intUserGender,int intUserAge,double dblUserHeight){
        this.intUserGender = intUserGender;
        this.intUserAge = intUserAge;
        this.dblUserHeight = dblUserHeight;
    }

}
