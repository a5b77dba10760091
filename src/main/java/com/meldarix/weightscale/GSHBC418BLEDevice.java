/*
 * Drives a Bluetooth LE body-composition scale through one measurement exchange. After service
 * discovery the callback schedules, on a shared Handler, enabling notifications and then a read
 * command. Incoming notification packets of types 1 to 12 are parsed into the float fields, which
 * build up across packets. When packet 12 arrives, bone and visceral-fat values are derived; if
 * the packet-type sum checks out, the results go to the manager callback as a WeightScaleData and
 * the link is dropped, otherwise the read is retried. setUserInfo supplies the age and gender used
 * by the visceral-fat formula.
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

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class GSHBC418BLEDevice {
	
	private static String TAG = "";
	
	private static String strName = "";
	
	public final static UUID UUID_WEIGHT_SCALE_SERVICE = UUID.fromString("");
	
	private final static UUID UUID_BC418_NOTIFY_CHARACTERISTIC = UUID.fromString("");
	private final static UUID UUID_BC418_WRITE_CHARACTERISTIC = UUID.fromString("");
	private final static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("");

	
	/**
	 * Runs the delayed GATT steps; it is created without a Looper argument, so it binds to the
	 * looper of the thread that constructs this object.
	 */
	private Handler mHandler = new Handler();
	/**
	 * User profile defaults used by the visceral-fat formula and the final log message until
	 * setUserInfo replaces them; the height is only logged.
	 */
	private int intAge = 35;
	private int intGender = 1;  //1: male
	private double dblHeight = 170;
	/**
	 * Running sum of the packet type bytes seen in one transfer; types 1 through 12 each arriving
	 * once sum to 1+2+...+12 = 78 (0x4e), which the type-12 handler checks.
	 */
	private int intPacket_counter = 0;
	/**
	 * Measurement values parsed from packets 2 to 5; several are split across two packets, so a
	 * later packet adds to what an earlier one started.
	 */
	private int mBody_type = 0;
	private int mGender =0;
	private float mHeight =0;
	private float mWeight =0;
	private float mBody_fat_percentage =0;
	private float mFat_mass =0;
	private float mFat_free_mass =0;
	private float mBody_water_mass = 0;
	private float mBody_impedance = 0;
	private float mBone =0;
	private float mVF =0;
	private float mAge =0;
	private float mBMI =0;
	private float mBMR =0;
	
	
    public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {

		@Override
		public void onDiscoverDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
			Log.d(TAG, "onDiscoverDevice " + bluetoothDevice.getName() + " RSSI=" + rssi);
		}

		@Override
		public void onConnectDevice(BluetoothDevice bluetoothDevice) {
			Log.d(TAG, "onConnectDevice ");
			// Start each connection with an empty sum so packets from an earlier link are not
			// counted.
			intPacket_counter = 0;
		}

		@Override
		public void onDisconnectDevice(BluetoothDevice bluetoothDevice) {
			Log.d(TAG, "onDisconnectDevice ");
		}
		
		@Override
		public void onDiscoverCharacteristicsForService(final BluetoothGatt bluetoothGatt,
				BluetoothDevice bluetoothDevice,
				List<BluetoothGattService> services) {
			Log.d(TAG, "onDiscoverCharacteristicsForService 2");
			
			// Notifications are enabled at 300 ms and the read command follows at 1600 ms, so the
			// subscription is in place before the scale answers; both run on mHandler, which keeps
			// them in this order.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "run setNotify ");
					setNotify(bluetoothGatt);
				}
			}, 300);
			
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					cmd_read(bluetoothGatt);
				}
			}, 1600);
			
		}
		
		@Override
		public void onUpdateValueForCharacteristic(final BluetoothGatt bluetoothGatt,
				final BluetoothDevice bluetoothDevice,
				BluetoothGattCharacteristic characteristic, final BleManagerCallback callback) {
			Log.d(TAG, "onUpdateValueForCharacteristic ");
			
			byte[] data = characteristic.getValue();
			UUID serviceUuid = characteristic.getUuid();
			// Empty values are dropped before data[0] is read.
			if (data == null || data.length == 0) return;
			if (UUID_BC418_NOTIFY_CHARACTERISTIC.equals(serviceUuid)) {
				String s2 = byte2hex(new byte[] { data[0]});
				Log.d(TAG, "data.length =" + data.length + " raw data=" + s2);
				
				// Each 0xbb frame carries its packet type in data[1]; cases that index further
				// first check the length they need, and a short frame is skipped without counting
				// toward the sum.
				if(data[0] == (byte) 0xbb && data.length >= 2) {
					switch(data[1]) {
					case 0x01:
						intPacket_counter = intPacket_counter + data[1];
						break;
					case 0x02:
						if (data.length < 20) break;
						intPacket_counter = intPacket_counter + data[1];
						
						// Fields are ASCII digits, so subtracting 0x30 ('0') gives each digit's
						// value; height is five digits at 7-11, e.g. 0,0,1,7,0 gives 170, and
						// weight has hundreds, tens and units at 13-15 and a tenth at 17.
						mBody_type = data[3] - 0x30;
						mGender = data[5] - 0x30;
						mHeight = (data[7] - 0x30) * 10000;
						mHeight += (data[8] - 0x30) * 1000;
						mHeight += (data[9] - 0x30) * 100;
						mHeight += (data[10] - 0x30) * 10;
						mHeight += (data[11] - 0x30);

						mWeight =+ (data[13] - 0x30) * 100;
						mWeight += (data[14] - 0x30) * 10;
						mWeight += (data[15] - 0x30);
						mWeight += (data[17] - 0x30) * 0.1;
						// Only the tens digit of body fat fits in this packet; packet 3 adds the
						// units and tenths.
						mBody_fat_percentage = (data[19] - 0x30) * 10;
						break;
					case 0x03:
						if (data.length < 20) break;
						intPacket_counter = intPacket_counter + data[1];
						
						// Completes body fat from packet 2, e.g. tens 2, then units 1 and tenth 5,
						// give 21.5; body water's hundreds and tens start at 18-19 and are
						// finished in packet 4.
						mBody_fat_percentage += (data[2] - 0x30);
						mBody_fat_percentage += (data[4] - 0x30) * 0.1;
						mFat_mass = (data[6] - 0x30) * 100;
						mFat_mass += (data[7] - 0x30) * 10;
						mFat_mass += (data[8] - 0x30);
						mFat_mass += (data[10] - 0x30) * 0.1;
						mFat_free_mass = (data[12] - 0x30) * 100;
						mFat_free_mass += (data[13] - 0x30) * 10;
						mFat_free_mass += (data[14] - 0x30);
						mFat_free_mass += (data[16] - 0x30) * 0.1;
						mBody_water_mass = (data[18] - 0x30) * 100;				
						mBody_water_mass += (data[19] - 0x30) * 10;							
						break;
					case 0x04:
						if (data.length < 20) break;
						intPacket_counter = intPacket_counter + data[1];
						
						mBody_water_mass += (data[2] - 0x30);					
						mBody_water_mass += (data[4] - 0x30) * 0.1;					
						mAge = (data[6] - 0x30) * 10;				
						mAge += (data[7] - 0x30);		
						mBMI = (data[9] - 0x30) * 100;				
						mBMI += (data[10] - 0x30) * 10;				
						mBMI += (data[11] - 0x30);	
						mBMI += (data[13] - 0x30) * 0.1;				
						mBMR = (data[15] - 0x30) * 10000;				
						mBMR += (data[16] - 0x30) * 1000;				
						mBMR += (data[17] - 0x30) * 100;
						mBMR += (data[18] - 0x30) * 10;
						mBMR += (data[19] - 0x30);
						// The five-digit value is scaled by 0.239 and rounded to a whole number,
						// e.g. 06000 gives 1434.
						mBMR = Math.round(mBMR * 0.239);				
						break;
					case 0x05:
						if (data.length < 6) break;
						intPacket_counter = intPacket_counter + data[1];
						
						// Three-digit impedance at 3-5; it divides BMI in the visceral-fat formula
						// at packet 12.
						mBody_impedance = (data[3] - 0x30) * 100;
						mBody_impedance += (data[4] - 0x30) * 10;
						mBody_impedance += (data[5] - 0x30);
						break;
					case 0x06:
						intPacket_counter = intPacket_counter + data[1];
						break;
					case 0x07:
						intPacket_counter = intPacket_counter + data[1];
						break;
					case 0x08:
						intPacket_counter = intPacket_counter + data[1];
						break;
					case 0x09:
						intPacket_counter = intPacket_counter + data[1];
						break;
					case 0x0A:
						intPacket_counter = intPacket_counter + data[1];
						break;
					case 0x0B:
						intPacket_counter = intPacket_counter + data[1];
						break;
					case 0x0C:
						intPacket_counter = intPacket_counter + data[1];
						
						
						// Bone mass is estimated from lean mass using the gender byte parsed from
						// packet 2, where 1 selects the first formula.
						double leanMass;
						if(mGender == 1) {
							leanMass = 0.95 * mWeight - mWeight *(0.0095 * mBody_fat_percentage) - 0.13;
						} else {
							leanMass = 1.13 + 0.914 * mWeight - mWeight * (0.00914 * mBody_fat_percentage);
						}
						if(mGender == 1) {
							mBone = (float) (0.116 + 0.0525*leanMass);
						} else {
							mBone = (float) (-1.22 + 0.0944*leanMass);
						}
						
						double visceralFat;
						// Unlike bone, visceral fat uses the gender and age from setUserInfo
						// rather than the parsed values.
						if(intGender == 1) {
							visceralFat = 0.758 * mBMI - mBMI * 105.877 / mBody_impedance + (0.15 *intAge) - 9.486;
						} else {
							visceralFat = 0.533 * mBMI - mBMI * 50.883 / mBody_impedance + (0.05 * intAge) - 6.819;
						}	
						
						// round down to the nearest half level, minimum 1
						if (visceralFat >= 2) {
							if ((visceralFat - Math.floor(visceralFat)) >= 0.5) {
								mVF = (float) (Math.floor(visceralFat) + 0.5);
							} else {
								mVF = (float)Math.floor(visceralFat);
							}
						} else {
							mVF = (float) 1.0;
						}
						
						Log.d(TAG, "mBody_impedance: " + mBody_impedance +", mBone: " + mBone);	
						Log.d(TAG, "mBody_fat_percentage: " + mBody_fat_percentage +"" + mFat_mass);	
						Log.d(TAG, "mFat_free_mass: " + mFat_free_mass +"" + mVF);	
						Log.d(TAG, "mBody_water_mass: " + mBody_water_mass +", mAge: " + mAge);	
						Log.d(TAG, "" + mBMI +"" + mBMR);	
						Log.d(TAG, "" + mWeight +"" + mHeight);		
						Log.d(TAG, "gender: " + mGender +", mBody_type: " + mBody_type);							
						
						// A sum of 0x4e, as when types 1 to 12 each arrive once, sends the clear
						// command and delivers the results before the link is dropped.
						if(intPacket_counter == 0x4e) {
							//end
							cmd_clear(bluetoothGatt);
							WeightScaleData scaleData = null;
							scaleData = new WeightScaleData(mBody_fat_percentage, mWeight, mBMI, mFat_free_mass, mBone,  mBody_water_mass, mBMR, mBody_impedance, mVF);
							callback.doReceiveLogMessage("Gender=" + intGender + " Age=" + intAge + " Height=" + dblHeight + " Weight=" + mWeight +"" + mBody_fat_percentage + " Muscle=" + mFat_mass + "" + mBMI + " BasalMetabolism=" + mBMR + " Bone=" + mBone + " BodyWater=" + mBody_water_mass +"" + mVF);
							callback.doReceiveWeightScaleMeasurementData(bluetoothDevice, scaleData);
							bluetoothGatt.disconnect();
							Log.d(TAG, "");	
						} else {
							Log.d(TAG, "");	
							// Otherwise the sum restarts and the whole transfer is requested again
							// after one second, and the next round's packets assign the fields
							// anew.
							intPacket_counter = 0;
							
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									cmd_read(bluetoothGatt);
								}
							}, 1000);  
						}
						
						break;
					}
				} else if(data.length >= 3 && data[0] == 0x43 && data[1] == 0x4e && data[2] == 0x34) {
					bluetoothGatt.disconnect();
				}
			}
		}	
		
		@Override
		public void onReceiveDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor,
				BluetoothDevice bluetoothDevice) {
			
		}
		
		@Override
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				BluetoothDevice bluetoothDevice) {
			Log.d(TAG, "onReceiveCharacteristicWrite ");
		}
    };
    
    public BleDevice bleDevice = new BleDevice(
    		GSHBC418BLEDevice.strName,
    		GSHBC418BLEDevice.UUID_WEIGHT_SCALE_SERVICE.toString(),
    		mBleDeviceCallback
    );

    /**
     * Requests a measurement transfer; the replies arrive as notifications handled by
     * onUpdateValueForCharacteristic.
     */
    private void cmd_read(BluetoothGatt gatt) {
    	byte[] cmm = {};
    	writeCommand(gatt, cmm);
    }
    
    /**
     * Sent after a complete transfer, before the results are delivered and the link closed.
     */
    private void cmd_clear(BluetoothGatt gatt) {
    	byte[] cmm = {};
    	writeCommand(gatt, cmm);
    }
    
    /**
     * Looks up the scale service by UUID on each call; if discovery did not return it, nothing is
     * written.
     */
    private void writeCommand(BluetoothGatt gatt, byte[] data) {
		BluetoothGattService weightScaleService = null;
		List<BluetoothGattService> services = gatt.getServices();
		for (BluetoothGattService gattService : services) {
			if(UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid())) {
				weightScaleService = gattService;
				break;
			}
		}
		
		if(weightScaleService != null) {
			BluetoothGattCharacteristic mCharacteristic2 = weightScaleService.getCharacteristic(UUID_BC418_WRITE_CHARACTERISTIC);
			mCharacteristic2.setValue(data);
			gatt.writeCharacteristic(mCharacteristic2);
			Log.d(TAG, "writeCommand " + data[0]);
		}
    }
    
    /**
     * Both steps are needed for Android to deliver notifications: the descriptor write asks the
     * scale to send them and setCharacteristicNotification routes them to this app's callback.
     * Only the first service matching the UUID is handled.
     */
    private void setNotify(BluetoothGatt gatt) {
		BluetoothGattService weightScaleService = null;
		List<BluetoothGattService> services = gatt.getServices();
		Log.d(TAG, "setNotify: 1");
		Iterator<BluetoothGattService> iterator = services.iterator();
		while(iterator.hasNext()) {
			weightScaleService = iterator.next();
			Log.d(TAG, "setNotify: 2" + weightScaleService.getUuid());
			if(UUID_WEIGHT_SCALE_SERVICE.equals(weightScaleService.getUuid())) {
				Log.d(TAG, "setNotify: 2");
				BluetoothGattCharacteristic mCharacteristic1 = weightScaleService.getCharacteristic(UUID_BC418_NOTIFY_CHARACTERISTIC);
				Log.d(TAG, "setCharacteristicNotification ");
				BluetoothGattDescriptor mClientConfig = mCharacteristic1.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
				mClientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(mClientConfig);
				
				gatt.setCharacteristicNotification(mCharacteristic1, true);
				break;
			}
		}
    }
    
    //dblHeight = cm
    public void setUserInfo(int intGender_p, int intAge_p, double dblHeight_p) {
    	// Takes effect at the next type-12 packet, which reads gender and age for the visceral-fat
    	// value.
    	this.intGender = intGender_p;
    	this.intAge =  intAge_p;
    	this.dblHeight = dblHeight_p;
    }
    
	// 將16進制字串轉換為byte陣列

	public  byte[] hexStringToByte(String hex) {
	// Each pair of characters forms one byte, high nibble first, e.g. "1A" becomes 0x1A; an odd
	// final character is ignored.
	int len = (hex.length() / 2);
	byte[] result = new byte[len];
	char[] achar = hex.toCharArray();
	for (int i = 0; i < len; i++) {
		int pos = i * 2;
		result[i] = (byte) (to_Byte(achar[pos]) << 4 | to_Byte(achar[pos + 1]));
	}
		return result;
	}
	
	public  byte to_Byte(char c) {
	// Only uppercase hex digits map to 0-15; indexOf gives -1 for anything else.
	byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}
	
	public static String byte2hex(byte[] b) { // 二進制轉字串
		String hs = "";
		String stmp = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF keeps negative bytes to two digits, e.g. (byte)0xBB gives "bb"
			// rather than "ffffffbb", and single digits get a leading zero.
			stmp = (java.lang.Integer.toHexString(b[i] & 0XFF));
		if (stmp.length() == 1)
			hs = hs + "0" + stmp;
		else
			hs = hs + stmp;
		}
		return hs;
	}
}
