/*
 * Reads blood pressure measurements from a BLE monitor in a fixed sequence. Discovery finds the
 * device's service, stores the gatt and the service, and requests a read of the device's current
 * time. When that value is handled, the time is moved back three minutes and written to the
 * filter-time characteristic. One second later, indications are turned on for the measurement
 * characteristic. Each indicated value of at least 15 bytes becomes a BloodPressureData, which
 * goes to the BleManagerCallback with a log line.
 */
package com.meldarix.bloodpressure;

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
import com.meldarix.api.BloodPressureData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AVE2000 {		
	private static String TAG = "AVE2000";
	private static String strName = "AVE-2000";
	private final static UUID UUID_GSH_AVE2000_SERVICE = UUID.fromString("2E514660-30F4-11E5-9320-0002A5D5C51B"); // AVE-2000 service
	private final static UUID UUID_GSH_AVE2000_DATA_INDICATE_CHARACTERISTIC = UUID.fromString("49A66D80-30F6-11E5-8BA8-0002A5D5C51B");  // measurement data
	private final static UUID UUID_GSH_AVE2000_CURRENT_TIME_CHARACTERISTIC = UUID.fromString("6E817700-30F4-11E5-9EEC-0002A5D5C51B");  // CurrentTime
	private final static UUID UUID_GSH_AVE2000_FILTER_TIME_CHARACTERISTIC = UUID.fromString("CCC9B940-E6A6-11E5-9EFD-0002A5D5C51B");  // FilterTime
	private final static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");  // client characteristic configuration descriptor
	
	/**
	 * Set only when discovery finds the service; writeFilterTime and enableIndicate use both
	 * fields, so handling the current time depends on that step.
	 */
	private BluetoothGattService gattService;
	private BluetoothGatt bleGatt;
	
	 /**
	  * Built with the no-argument constructor, so it posts to the Looper of the thread that
	  * creates this object, and that thread must have one.
	  */
	 private Handler mHandler = new Handler();
	
	private BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {

		@Override
		public void onDiscoverDevice(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.d(TAG, "onDiscoverDevice " + device.getName() + " RSSI=" + rssi);			
		}

		@Override
		public void onConnectDevice(BluetoothDevice device) {
			Log.d(TAG, "onConnectDevice ");
		}

		@Override
		public void onDisconnectDevice(BluetoothDevice device) {
			Log.d(TAG, "onDisconnectDevice ");
		}

		@Override
		public void onDiscoverCharacteristicsForService(BluetoothGatt gatt,
				BluetoothDevice device, List<BluetoothGattService> gatt_slist) {
			
			Log.d(TAG, "onDiscoverCharacteristicsForService ");
			
			for (BluetoothGattService gattService : gatt_slist) {
				
				if (UUID_GSH_AVE2000_SERVICE.equals(gattService.getUuid())) {
					
					// Reading the current time starts the sequence, which continues in the first
					// branch of onUpdateValueForCharacteristic; the loop stops at the first
					// matching service.
					gatt.readCharacteristic(gattService.getCharacteristic(UUID_GSH_AVE2000_CURRENT_TIME_CHARACTERISTIC));
					setBleGatt(gatt);
					setGattService(gattService);
					break;				
				}
			}		
		}

		@Override
		public void onUpdateValueForCharacteristic(BluetoothGatt gatt,
				BluetoothDevice device,
				BluetoothGattCharacteristic characteristic, BleManagerCallback bleManagerCallback) {
			
			Log.d(TAG, "onUpdateValueForCharacteristic ");
			
			// Values from any other characteristic, filter time included, match neither branch and
			// are only logged.
			if (UUID_GSH_AVE2000_CURRENT_TIME_CHARACTERISTIC.equals(characteristic.getUuid())){
				String currentTime;
				int start;
				SimpleDateFormat dateFormat;
				Calendar cal1;
				
				try {
					// Blocks the callback thread for 200 ms before the value is used and the
					// filter-time write goes out; an interrupt is only printed.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				byte[] data = characteristic.getValue();
				Log.d(TAG, "data.length =" + data.length + " raw data=");
	            for (int i = 0; i<data.length; i++){
	            	Log.d(TAG, ","+data[i]);               
	            }

	            // Needs seven bytes: little-endian year in bytes 0-1, then month, day, hour,
	            // minute and second.
	            if (data.length < 7) {
	            	return;
	            }

	            // The fields are joined without zero padding, e.g. 9:5:3; the parse below still
	            // accepts single digits for each delimited numeric field.
	            currentTime = String.valueOf((data[1] << 8) + (data[0] & 0xff)) + "-" + String.valueOf(data[2]) + "-" + String.valueOf(data[3]) + " " +
						      String.valueOf(data[4]) + ":" + String.valueOf(data[5]) + ":" + String.valueOf(data[6]);
	            
	            Log.i(TAG, "currentTime = " + currentTime );
							
				// current time minus 3 mins
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date s1;
				try {
					s1 = dateFormat.parse(currentTime);

					// Subtracts 180000 ms; e.g. 12:01:30 becomes 11:58:30, and the hour, day,
					// month or year roll back as needed.
					long ms1 = s1.getTime() - 1000*60*3;
					s1.setTime(ms1);
					
					cal1 = Calendar.getInstance();				
	
					cal1.setTime(s1);
				
					// Encoded in the layout that was read: year low byte then high byte, and MONTH
					// + 1 because Calendar months count from 0.
					start = cal1.get(Calendar.YEAR);
					byte[] s = new byte[] { (byte) (start & 0xFF), 
	                                	    (byte) ((start >> 8) & 0xFF),
	                                	    (byte) (cal1.get(Calendar.MONTH) + 1),
	                                	    (byte) cal1.get(Calendar.DAY_OF_MONTH),
	                                	    (byte) cal1.get(Calendar.HOUR_OF_DAY),
	                                	    (byte) cal1.get(Calendar.MINUTE),
	                                	    (byte) cal1.get(Calendar.SECOND)};
	            	Log.i(TAG, "data.length =" + s.length + " raw data=");
	            	for (int i = 0; i<s.length; i++){
	                	Log.i(TAG, ","+s[i]);               
	                }

					// The filter-time write is issued at once, while indication setup is posted
					// for one second later, so the write always goes out first.
					writeFilterTime(s);
					
					//setup to get indication from next step
					enableIndicate();		
					
				} catch (ParseException e) {
					// A time string that fails to parse skips both the filter-time write and the
					// indication setup.
					e.printStackTrace();
				}							
			}		
			else if (UUID_GSH_AVE2000_DATA_INDICATE_CHARACTERISTIC.equals(characteristic.getUuid())) {
								
				byte[] data = characteristic.getValue();
				Log.d(TAG, "data.length =" + data.length + " raw data=");
	            for (int i = 0; i<data.length; i++){
	            	Log.d(TAG, ","+data[i]);               
	            }
				
				// Shorter values are dropped; bytes 0 and 1 are not read, and each field below is
				// little-endian.
				if (data.length < 15) {
					return;
				}
				
				// The high byte is not masked, so a high byte of 0x80 or more gives a negative
				// result; e.g. 78 00 gives 120.
				int sys = (data[3] << 8) + (data[2]&0xff);
				int dia = (data[5] << 8) + (data[4]&0xff);
				// Read as an unsigned byte, so raw 0x80 and above stay positive.
				int pul = data[6] & 0xff;
				
				// Integer division drops the tenths, so a raw 103 yields 10.
				int map = ((data[8] << 8) + (data[7]&0xff)) / 10; // 103 = 10.3
				int pr  = ((data[10] << 8) + (data[9]&0xff)) / 10;
				
				// Four-byte little-endian value from bytes 11-14, with byte 14 as the top eight
				// bits.
				int timestamp = (data[14]<<24) + ((data[13]&0xff)<<16) + ((data[12]&0xff)<<8) + (data[11]&0xff);

				BloodPressureData bloodPressureData = new BloodPressureData(sys, dia, pul, map, pr, timestamp, true);
								
				//show raw data
				bleManagerCallback.doReceiveLogMessage("value = "+sys + ", " + dia+ ", " + pul + ", " + map + ", " + pr + ", " + timestamp);
				
				bleManagerCallback.doReceiveBloodPressureMeasurementData(device, bloodPressureData);
				
				
			}		
		}

		@Override
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
			// Each completed write is followed by a read of the same characteristic, so the
			// filter-time write is read back.
			gatt.readCharacteristic(characteristic);
		}

		@Override
		public void onReceiveDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, BluetoothDevice device) {

		}
	};
	
	/**
	 * Pairs this device's name and service UUID string with the callback above.
	 */
	public BleDevice bleDevice = new BleDevice(strName, UUID_GSH_AVE2000_SERVICE.toString(), mBleDeviceCallback);

	private void setBleGatt(BluetoothGatt bleGatt) {
		this.bleGatt = bleGatt;
	}
	
	private void setGattService(BluetoothGattService gattService) {
		this.gattService = gattService;
	}
	
	/**
	 * Waits one second on mHandler, then turns on local indications for the measurement
	 * characteristic. Only if that succeeds does it write the indication value to the
	 * characteristic's client configuration descriptor.
	 */
	private void enableIndicate(){
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	
			    BluetoothGattCharacteristic gattCharacteristic = AVE2000.this.gattService.getCharacteristic(UUID_GSH_AVE2000_DATA_INDICATE_CHARACTERISTIC);
				
    			if (AVE2000.this.bleGatt.setCharacteristicNotification(gattCharacteristic, true)) {
					Log.d(TAG, "set Indication " + "UUID_GSH_AVE2000_DATA_INDICATE_CHARACTERISTIC");
					
					BluetoothGattDescriptor clientConfig = gattCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
					clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

					AVE2000.this.bleGatt.writeDescriptor(clientConfig);
					
				}			
            	
            }
        }, 1000);

	}
	
	/**
	 * Puts the given bytes on the filter-time characteristic of the stored service and writes them
	 * through the stored gatt; discovery must have set both.
	 */
	private void writeFilterTime(byte[] s) {     	
       	Log.d(TAG,"writeFilterTime");       	
       	
		BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID_GSH_AVE2000_FILTER_TIME_CHARACTERISTIC);	  		
		characteristic.setValue(s);		
		bleGatt.writeCharacteristic(characteristic);

		Log.d(TAG,"write BP Filter Time");		
	}
}
