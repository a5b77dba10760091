/*
 * Handles a BLE blood glucose meter. After service discovery it turns on notifications for the
 * fff4 characteristic and keeps sending a password built from the MAC address on the fff3
 * characteristic until the meter replies. In another service it schedules one read of the firmware
 * version characteristic. Five-byte notifications become two mg/dL readings, which go to the
 * BleManagerCallback and are acknowledged on the write characteristic. Three-byte notifications
 * stop the password retries. The gatt and write characteristic that discovery stores are shared by
 * the notification handler and both timer tasks, so discovery must run before any of them.
 */
package com.meldarix.bloodglucose;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BG5228BleDevice {
	private static String TAG = "BG5228BleDevice";
	private static String strName = "GSH-GL";
	/**
	 * Protected so subclasses can build their own BleDevice with the same service UUID.
	 */
	protected final static UUID UUID_BLOOD_GLUCOSE_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_BLOOD_GLUCOSE_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_BLOOD_GLUCOSE_WRITE_CHARACTERISTIC = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_DIS_FIRMWARE_VERSION_CHARACTERISTIC = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");	

	/**
	 * Static, so one flag is shared by every instance of this class and its subclasses; it is set
	 * by the CC 4F 4B reply and cleared each time a new password is prepared.
	 */
	private static boolean b_got_password_reply = false;

	/**
	 * The timers made here are cancelled unused when discovery first schedules, because a
	 * cancelled Timer cannot take new tasks and each scheduling makes a fresh one.
	 */
	Timer timer_password = new Timer();
	Timer timer_FWversion = new Timer();

	private BluetoothGatt m_bleGatt;
	private BluetoothGattCharacteristic m_Characteristic_Firmware;
	private BluetoothGattCharacteristic m_Characteristic_Write;

	/**
	 * Static scratch state for the password: the running sum of the six MAC bytes and the split
	 * address text, both rewritten on each discovery.
	 */
	public static int mac_summary = 0x0000;
	public static String[] mac_string_save = new String[6];

	/**
	 * Widens a byte to its unsigned value in 0..255, e.g. (byte) 0xB0 becomes 176 instead of -80.
	 */
	public static int unsignedToBytes(byte b) {
		return b & 0xFF;
	}

	/**
	 * Public so subclasses pass these same handlers to their own BleDevice.
	 */
	public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {

		@Override
		public void onDiscoverDevice(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.d(TAG, "onDiscoverDevice " + device.getName());
		}

		@Override
		public void onConnectDevice(BluetoothDevice device) {
			Log.d(TAG, "onConnectDevice ");
		}

		@Override
		public void onDisconnectDevice(BluetoothDevice device) {
			Log.d(TAG, "onDisconnectDevice ");
		}

		// Setup entry point: the gatt passed here is stored and used by every later write and by
		// the timer tasks.
		@Override
		public void onDiscoverCharacteristicsForService(BluetoothGatt gatt,
				BluetoothDevice device, List<BluetoothGattService> gatt_slist) {
			setCharacteristicNotification(gatt);
		}

		@Override
		public void onUpdateValueForCharacteristic(BluetoothGatt gatt,
				BluetoothDevice device,
				BluetoothGattCharacteristic characteristic, BleManagerCallback bleManagerCallback) {
			BloodGlucoseData bloodGlucoseData;
			
			if (UUID_BLOOD_GLUCOSE_NOTIFY_CHARACTERISTIC
					.equals(characteristic.getUuid())) {
							
				byte[] data = characteristic.getValue();
				int bridge;
				int offset;
				int value1;
				int value2;
				int value1_mg_dl;
				int value2_mg_dl;
				
				// Five bytes carry a measurement: a unit byte, then two big-endian 16-bit readings
				// in bytes 1-2 and 3-4; null values and any length other than five or three are
				// ignored.
				if((data != null) && (data.length == 5)){
					bridge = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);//s[0]:  00 -> mg/dL, otherwise mmol/L
					offset = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 1);//s[1]
					value1 = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 2);//s[2]
					// High byte times 256 plus low byte, e.g. 01 2C gives 256 + 44 = 300.
					value1 = offset * 256 + value1;
					offset = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 3);//s[3]
					value2 = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 4);//s[4]
					value2 = offset * 256 + value2;					
					
					if (bridge == 0) //mg_dl
					{
						value1_mg_dl = value1;
						value2_mg_dl = value2;
					}
					else //mmol/L
					{
						// Any non-zero unit byte scales by 18/10 with integer division, so a raw
						// 55 becomes 990 / 10 = 99.
						value1_mg_dl = value1 * 18 / 10;
						value2_mg_dl = value2 * 18 / 10;
					}
					
					bloodGlucoseData = new BloodGlucoseData(value1_mg_dl, value2_mg_dl);
					
					bleManagerCallback.doReceiveBloodGlucoseMeasurementData(device, bloodGlucoseData);
					
					//acknowledge the complete package with Command: B0 00 00
					byte[] s = new byte[] { (byte) (unsignedToBytes((byte) 0xB0)), 0x00, 0x00 };
					// m_Characteristic_Write is set only when discovery finds fff3 and holds a
					// single value, so this acknowledgement replaces the password bytes stored in
					// it.
					m_Characteristic_Write.setValue(s);
					m_bleGatt.writeCharacteristic(m_Characteristic_Write);

				}
				
				else if((data != null) && (data.length == 3))
				{
					// Three-byte values are only checked for the password reply; any other three
					// bytes leave the flag unchanged.
					bridge = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					offset = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 1);
					value1 = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 2);
					// password accepted reply: CC 4F 4B
					if (bridge == 0xCC)
						if(offset == 0x4F)
							if(value1 == 0x4B)
							{
								b_got_password_reply = true;
							}
				}
			}						
		}

		@Override
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
			// Each completed write is followed by a read of the same characteristic.
			gatt.readCharacteristic(characteristic);
		}

		@Override
		public void onReceiveDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, BluetoothDevice device) {

		}
	};

	/**
	 * Rewrites the write characteristic's current value each period until the reply flag is set,
	 * then stops its own timer. Timer rejects a task that was scheduled before, so each password
	 * round schedules a new task that runs this one.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			// Until the reply arrives, the task resends the write characteristic's current value
			// once per period, with no retry limit.
			if (b_got_password_reply == false)
			{
				m_bleGatt.writeCharacteristic(m_Characteristic_Write);
				return;
			}

			// Once the reply is seen, the task cancels whichever timer timer_password refers to at
			// that moment and clears the field.
			if (timer_password != null) {
				timer_password.cancel();
				timer_password.purge();
				timer_password = null;
			}				
		}
	};

	/**
	 * Stores the gatt, then walks every discovered service. Inside the glucose service it enables
	 * fff4 notifications and starts the password retries on fff3. In any other service it looks
	 * for the firmware version characteristic and schedules its read.
	 */
	private void setCharacteristicNotification(
			BluetoothGatt Gatt) {
		List<BluetoothGattService> gatt_slist = Gatt.getServices();
		byte[] s;
		
		m_bleGatt = Gatt;

		for (BluetoothGattService gattService : gatt_slist) {
			
			if (UUID_BLOOD_GLUCOSE_SERVICE.equals(gattService.getUuid())) {
				for (BluetoothGattCharacteristic gattCharacteristic : gattService
						.getCharacteristics()) {
					
					if (UUID_BLOOD_GLUCOSE_NOTIFY_CHARACTERISTIC
							.equals(gattCharacteristic.getUuid())) {
						
						BluetoothGattCharacteristic gattCharacteristic_temp = gattService.getCharacteristic(UUID_BLOOD_GLUCOSE_NOTIFY_CHARACTERISTIC);
						
						// The client configuration descriptor is written only if the local
						// notification setup succeeded; the peripheral sends notifications only
						// once that descriptor holds the enable value.
						if (Gatt.setCharacteristicNotification(gattCharacteristic_temp, true)) {
												
							BluetoothGattDescriptor clientConfig = gattCharacteristic_temp.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
							clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							Gatt.writeDescriptor(clientConfig);
						}
						
					}
					else if(UUID_BLOOD_GLUCOSE_WRITE_CHARACTERISTIC.equals(gattCharacteristic.getUuid())){
												
						// Cleared before the timer starts, so a reply from an earlier round can't
						// stop the new retries at once.
						b_got_password_reply = false;
						
						mac_summary = 0;

						// password is CC followed by the 16-bit sum of the MAC address bytes
						BluetoothDevice device = Gatt.getDevice();
						mac_string_save = device.getAddress().split(":");
						// Six bytes sum to at most 6 * 255 = 1530, which fits the two password
						// bytes; e.g. six FF bytes give 0x05FA and the password CC 05 FA.
						for (int num = 0; num < 6; num++)
							mac_summary += Integer.parseInt(mac_string_save[num], 16);

						s = new byte[] { (byte) (unsignedToBytes((byte) 0xCC)), (byte)((mac_summary & 0xFF00)>>8), (byte)(mac_summary & 0x00FF) };

						m_bleGatt = Gatt;
						m_Characteristic_Write = gattCharacteristic;
						m_Characteristic_Write.setValue(s);
						
						// Cancelling first stops retries left from an earlier discovery.
						if (timer_password != null) {
							timer_password.cancel();
							timer_password.purge();
							timer_password = null;
						}
						try{
							timer_password = new Timer();
							// The first write comes after 400 ms, then one every 1000 ms until the
							// task sees the reply.
							timer_password.schedule(new TimerTask() {
								public void run() {
									task.run();
								}
							}, 400, 1000);
						}
						catch(IllegalStateException e){
							
						}												
					}
				}
			}
			else{
				for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
					if (UUID_DIS_FIRMWARE_VERSION_CHARACTERISTIC.equals(gattCharacteristic.getUuid())) {
						
						if (timer_FWversion != null) {
							timer_FWversion.cancel();
							timer_FWversion.purge();
							timer_FWversion = null;
						}
						try{
							timer_FWversion = new Timer();
							// The period is 200 ms, but the task cancels its own timer on its
							// first run, so each schedule reads the firmware version once, 100 ms
							// later.
							timer_FWversion.schedule(new TimerTask(){
								public void run() {

									m_bleGatt.readCharacteristic(m_Characteristic_Firmware);

									timer_FWversion.cancel();
									timer_FWversion.purge();
									timer_FWversion = null;

								}							
							}, 100, 200);
						}
						catch(IllegalStateException e)
						{

						}
						// Assigned after scheduling, before the 100 ms delay ends; the read task
						// uses this field, not the loop variable.
						m_Characteristic_Firmware = gattCharacteristic;
					}

				}
			}
		}
	}

	public String getFirmwareVersion(BluetoothGattCharacteristic characteristic)
	{
		// Decodes the raw bytes with the platform default charset, with no trimming of padding or
		// terminators.
		String firmware_version = new String(characteristic.getValue());

		return firmware_version;
	}

	/**
	 * Built from this class's name, service UUID string and callback; a subclass that declares its
	 * own bleDevice field hides this one, though both are constructed.
	 */
	public BleDevice bleDevice = new BleDevice(strName, UUID_BLOOD_GLUCOSE_SERVICE.toString(), mBleDeviceCallback);

}
