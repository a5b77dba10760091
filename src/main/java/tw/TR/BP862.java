/*
 * Connects to a blood pressure monitor over GATT, unlocks it with a password derived from its MAC
 * address, and turns its measurement frames into BloodPressureData. When services are discovered,
 * check_Service_and_Characteristic enables notifications on the measurement, cuff and FFF4 reply
 * characteristics, one descriptor write at a time through m_descriptor_Queue. It also starts a
 * timer that keeps writing the password to FFF3 until a reply arrives.
 * onUpdateValueForCharacteristic dispatches incoming values by UUID: a 12-byte measurement goes to
 * the BleManagerCallback and is acknowledged on FFF3, while 3-byte replies set the static password
 * flag. Discovery sets m_bleGatt and m_Characteristic_CMD_WRITE, which the timer, the queue and
 * the acknowledgement write all rely on.
 */
package tw.TR;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodPressureData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public  class BP862{
    private static String TAG = "bp862";
    /**
     * Device name handed to bleDevice together with the blood pressure service UUID.
     */
    private static String strName = "GSH_862B";
    
    /**
     * Standard Bluetooth SIG blood pressure service in full 128-bit form; discovery subscribes to
     * its 2A35 and 2A36 characteristics, and its string form goes into bleDevice.
     */
    protected final static UUID UUID_BP_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    /**
     * Measurement characteristic; only values exactly 12 bytes long are parsed.
     */
    private static final UUID UUID_BP_INDICATE_CHARACTERISTIC = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");
    /**
     * A 3-byte value CC 4F 4B arriving from this characteristic also sets the password flag,
     * although discovery enables no notification on it.
     */
    private static final UUID UUID_BP_COMMAND_CHARACTERISTIC = UUID.fromString("00002A49-0000-1000-8000-00805f9b34fb");
    /**
     * Cuff characteristic; its 3-byte values are only logged.
     */
    private final static UUID UUID_BP_CUFF_CHARACTERISTIC = UUID.fromString("00002A36-0000-1000-8000-00805f9b34fb");
    /**
     * Client configuration descriptor; ENABLE_NOTIFICATION_VALUE is written to it for each
     * subscribed characteristic.
     */
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_DIS_FIRMWARE_VERSION_CHARACTERISTIC = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    
    /**
     * Vendor command service, holding the FFF3 write and FFF4 reply characteristics.
     */
    protected final static UUID UUID_BP_CMD_SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    /**
     * The password is written here by the timer, and the acknowledgement is written here after
     * each measurement.
     */
    private static final UUID UUID_BP_CMD_WRITE_CHARACTERISTIC = UUID.fromString("0000FFF3-0000-1000-8000-00805f9b34fb");
    /**
     * Replies arrive here as 3 bytes: CC 4F 4B confirms the password and CC 55 AA rejects it.
     */
    private static final UUID UUID_BP_CMD_NOTIFY_CHARACTERISTIC = UUID.fromString("0000FFF4-0000-1000-8000-00805f9b34fb");

    /**
     * Drives the password resend. It is cancelled and set to null on confirmation, on disconnect
     * or on rediscovery, and it is recreated in check_Service_and_Characteristic because a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer_password = new Timer();
    private Timer timer_FWversion = new Timer();
    private Timer timer_Indicate = new Timer();
    private Timer timer_CUFF_Notify = new Timer();
    private Timer timer_CMD_Notify = new Timer();
    
    /**
     * Static, so it is shared by every BP862 instance. Discovery of FFF3 clears it and a CC 4F 4B
     * reply sets it.
     */
    private static boolean b_got_password_reply = false;
    /**
     * Sum of the six MAC address bytes, recomputed each time FFF3 is discovered.
     */
    public static int mac_summary = 0;
    public static String[] mac_string_save = new String[6];
      
    /**
     * Capacity of m_descriptor_Queue; more than eight pending descriptors would index past the
     * array.
     */
    private static int writeDescriptorQueueAmount=8;
    private static int readCharacteristicQueueAmount=8;

    /**
     * Set by check_Service_and_Characteristic. The password timer and onDescriptorWriteQueue write
     * through it, so discovery must run before either of them.
     */
    private BluetoothGatt m_bleGatt;
    private BluetoothGattCharacteristic m_Characteristic_Firmware;
    private BluetoothGattCharacteristic m_Characteristic_CMD;
    /**
     * Captured when FFF3 is discovered, with the password as its value. A measurement later
     * replaces that value with the acknowledgement, and the timer writes whatever value the
     * characteristic currently holds.
     */
    private BluetoothGattCharacteristic m_Characteristic_CMD_WRITE;
    private BluetoothGattCharacteristic m_Characteristic_BP_INDICATE;
    private BluetoothGattCharacteristic m_Characteristic_BP_CUFF;
    /**
     * Every GATT event for the device arrives here. Discovery, value updates and descriptor
     * completions drive the protocol; the other handlers only log or do nothing.
     */
    protected BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {
        @Override
        public void onConnectDevice(BluetoothDevice bluetoothDevice) {
        }
        @Override
        public void onDisconnectDevice(BluetoothDevice bluetoothDevice) {
            // Stops the resend loop so that it no longer writes to a dropped connection. Nulling
            // the field lets the next discovery build a new Timer.
            if(timer_password!=null){
                timer_password.cancel();
                timer_password.purge();
                timer_password=null;
            }        
        }
        
        @Override
        public void onDiscoverDevice(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
        }

        @Override
        public void onDiscoverCharacteristicsForService(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
            check_Service_and_Characteristic(gatt, services);
        }

        @Override
        public void onUpdateValueForCharacteristic(final BluetoothGatt gatt, final BluetoothDevice device, BluetoothGattCharacteristic characteristic, final BleManagerCallback callback) {
            Log.d(TAG, characteristic.getUuid().toString());               
            // Defaults to 0, meaning regular; it becomes 1 only when byte 10 equals 0x04.
            int irregular=0;
            byte[] value = characteristic.getValue();
            // A null value is ignored before any UUID branch is checked.
            if (value==null)return;
            if (UUID_BP_INDICATE_CHARACTERISTIC.equals(characteristic.getUuid())) {
                // Frames of any other length are dropped without a log.
                if (value!=null && value.length == 12) {
                    // Sys
                    int Sys_High = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                    int Sys_Low = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);

                    // Dia
                    int Dia_High = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    int Dia_Low = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);

                    // Pulse
                    int Pulse_High = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                    int Pulse_Low = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);

                    // irregular
                    int irregular_temp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                    
                    int sys, dia;
                    // Each value is two bytes, high byte first. For example, bytes 1–2 of 0x00,
                    // 0x78 give (0<<8)+120 = 120 systolic; diastolic comes from bytes 3–4 and
                    // pulse from bytes 7–8, while bytes 0, 5, 6, 9 and 11 are never read.
                    sys = (Sys_High << 8) + Sys_Low;
                    dia = (Dia_High << 8) + Dia_Low;                
                    int hr = (Pulse_High << 8) + Pulse_Low;
                    
                    // Check regular or irregular, 當個數值 0X04 為 Irregular , 0X00 為 Regular
                    if (irregular_temp == 0x04) {
                        irregular = 1;
                    }
                        
                    final int fsys = sys;
                    final int fdia = dia;
                    final int fhr = hr;
                    final int firregular = irregular;

                    Log.d(TAG, "sys =" + fsys + ",dia =" + fdia + ",HR =" + fhr);
                    // The reading is delivered before the acknowledgement write, so a failure in
                    // that write cannot hold the data back.
                    callback.doReceiveBloodPressureMeasurementData(device, new BloodPressureData(fsys, fdia, fhr, firregular));
                    Log.d(TAG, "callback ReceiveBloodPressureMeasurementData");

                    // Sent after every delivered measurement. It needs m_Characteristic_CMD_WRITE
                    // from discovery; if FFF3 was never found, this line throws a
                    // NullPointerException.
                    m_Characteristic_CMD_WRITE.setValue(new byte[] {(byte)0xA0,0x4F,0x4B,(byte)0x0A});
                    gatt.writeCharacteristic(m_Characteristic_CMD_WRITE);
                }
            }
                
            else if (UUID_BP_CUFF_CHARACTERISTIC.equals(characteristic.getUuid())) {
                if (value!=null && value.length == 3) {
                    // The type byte is read but not used; only the pressure is logged, and it is
                    // never passed to the callback.
                    int CUFF_Type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    int CUFF_High = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                    int CUFF_Low = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    // High byte first: for example, 0x00, 0x96 gives 150 mmHg.
                    int Cuff = (CUFF_High << 8) + CUFF_Low;
                    Log.d(TAG + "_Cuff", "Cuff = " + Cuff + "mmHg");
                }
            }
                
            else if (UUID_BP_COMMAND_CHARACTERISTIC.equals(characteristic.getUuid())) {
                if (value!=null && value.length == 3) {
                    int first = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                    int third = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    
                    // Only this exact triple counts as a reply; any other 3-byte value leaves the
                    // flag as it was.
                    if (first==0xcc && second==0x4f && third== 0x4b)
                        b_got_password_reply = true;                    
                }
            } 
            else if (UUID_BP_CMD_NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                if (value!=null && value.length == 3) {
                    int first = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                    int third = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    
                    // Same confirmation as the 2A49 branch, but this reply characteristic is the
                    // one discovery actually subscribes to.
                    if (first==0xcc && second==0x4f && third== 0x4b){
                        b_got_password_reply = true;
                        Log.d(TAG, "驗證成功!");
                    }    
                    else if (first==0xcc && second==0x55 && third== 0xaa)
                        Log.d(TAG, "驗證錯誤!");                
                }
            }
        }

        @Override
        public void onReceiveCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
            // Write results are only logged; neither the password nor the acknowledgement is
            // checked for success here.
            Log.d(TAG, "ReceiveCharacteristicWrite =" + characteristic.getUuid().toString());
        }

        @Override
        public void onReceiveDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, BluetoothDevice device) {
            // Each completed descriptor write starts the next queued one. Android GATT handles one
            // pending operation per connection, so writes must be chained like this rather than
            // issued together.
            onDescriptorWriteQueue();
        }        
    };
     
     // Resends the password until the device confirms it
     TimerTask task = new TimerTask() {     
         	@Override     
         	public void run() {     
                // Runs on the Timer's own thread. Once a reply has set the flag, the task cancels
                // its own timer; until then, it rewrites the characteristic on every tick.
                if(b_got_password_reply){
                    if(timer_password!=null){
                        timer_password.cancel();
                        timer_password.purge();
                        timer_password=null;
                    }    
                }
                else{ 
                    // writeCharacteristic returns false if the connection is busy; the result is
                    // only logged, and the next tick 3 s later tries again.
                    boolean write=m_bleGatt.writeCharacteristic(m_Characteristic_CMD_WRITE);
                    Log.d(TAG, "write = "+  write);
                }
    
         	} 
        };

      
    /**
     * Built from strName, the blood pressure service UUID and mBleDeviceCallback; the events
     * handled above reach this class through the callback passed here.
     */
    public BleDevice bleDevice = new BleDevice(strName, UUID_BP_SERVICE.toString(), mBleDeviceCallback);

     /**
      * Stores gatt first, then walks the services. It subscribes to FFF4, 2A35 and 2A36, derives
      * and arms the password for FFF3, and ignores every other service and characteristic.
      */
     public void check_Service_and_Characteristic(BluetoothGatt gatt, List<BluetoothGattService> services) {
        m_bleGatt = gatt;
        for (BluetoothGattService service : services) {
            if (UUID_BP_CMD_SERVICE.equals(service.getUuid())) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (UUID_BP_CMD_NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID_BP_CMD_NOTIFY_CHARACTERISTIC);
                        // Enabling notification locally is not enough: the device only starts
                        // sending once the descriptor write below reaches it.
                        if (gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
                            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            m_descriptor_Queue[writeDescriptorQueueIdx++] = descriptor ;
                            // Only this branch starts draining the queue. The blood pressure
                            // descriptors enqueued below are written only by the chain of
                            // completions that this call begins, or by this call itself if that
                            // service was walked first.
                            onDescriptorWriteQueue();
                        }
                    }
                    else if (UUID_BP_CMD_WRITE_CHARACTERISTIC.equals(characteristic.getUuid())) {
                        // Cleared so that each new discovery has to be confirmed again.
                        b_got_password_reply = false;
                        mac_summary = 0;
                        // Android gives addresses as six colon-separated hex pairs, so the loop
                        // below reads exactly six parts.
                        mac_string_save = gatt.getDevice().getAddress().split(":");
                        for (int i = 0; i < 6; i++) {
                            mac_summary = mac_summary + Integer.parseInt(mac_string_save[i], 16);
                        }
                        
                        // Password: 0xCC followed by the sum of the MAC address bytes
                        byte[] buf = new byte[3];
                        buf[0] = (byte)0xCC;
                        // The sum is at most 6×255 = 1530, so two bytes always hold it. For
                        // example, 00:11:22:33:44:55 sums to 0+17+34+51+68+85 = 255, giving CC 00
                        // FF.
                        buf[1] = (byte)((mac_summary & 0xFF00) >> 8);
                        buf[2] = (byte)((mac_summary) & 0xFF);

                        m_bleGatt = gatt;
                        m_Characteristic_CMD_WRITE = characteristic;
                        m_Characteristic_CMD_WRITE.setValue(buf);
                        
                        // Cancels a timer from an earlier discovery, so that two resend loops
                        // never run at once.
                        if (timer_password != null) {
                            timer_password.cancel();
                            timer_password.purge();
                            timer_password = null;
                        }   
                        
                        try{
                            timer_password = new Timer();     
                            // A TimerTask instance can be scheduled only once, so a fresh wrapper
                            // around task lets every discovery schedule again. The first write
                            // happens at 2 s, then one every 3 s: at 5 s, 8 s and so on.
                            timer_password.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    task.run();
                                }
                            }, 2000, 3000);  
                        }
                        catch(java.lang.IllegalStateException e){                        
                            
                        } 
                    }
                }
            } 
            else if (UUID_BP_SERVICE.equals(service.getUuid())) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    Log.d("osk", "BPM charact uuid" + characteristic.getUuid());
                    if (UUID_BP_INDICATE_CHARACTERISTIC.equals(characteristic.getUuid())) {
                        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID_BP_INDICATE_CHARACTERISTIC);
                        // These descriptors are only enqueued here; the FFF4 branch starts the
                        // writes.
                        if (gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
                            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            m_descriptor_Queue[writeDescriptorQueueIdx++] = descriptor ;
                        }
                    }
                    else if (UUID_BP_CUFF_CHARACTERISTIC.equals(characteristic.getUuid())) {
                        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID_BP_CUFF_CHARACTERISTIC);
                        if (gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
                            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            m_descriptor_Queue[writeDescriptorQueueIdx++] = descriptor ;
                        }
                    }
                }
            }
        }
    }
    /**
     * FIFO queue with its head at index 0. writeDescriptorQueueIdx is both the count of pending
     * descriptors and the next free slot.
     */
    private  BluetoothGattDescriptor m_descriptor_Queue[] = new BluetoothGattDescriptor[writeDescriptorQueueAmount];
    private  int writeDescriptorQueueIdx = 0;
    private  BluetoothGattCharacteristic m_readCharacteristic_Queue[] = new BluetoothGattCharacteristic[readCharacteristicQueueAmount];
    private  int ReadCharacteristicQueueIdx = 0;
    /**
     * Pops the head: it returns at once when the queue is empty, otherwise it writes slot 0,
     * decrements the count and shifts every slot left by one. For example, [A,B,C] with a count of
     * 3 writes A and leaves [B,C,null,…] with a count of 2. m_bleGatt must already be set.
     */
    public void onDescriptorWriteQueue(){
        if(writeDescriptorQueueIdx == 0)    return;
        m_bleGatt.writeDescriptor(m_descriptor_Queue[0]);
        writeDescriptorQueueIdx--;
        for(int i = 0 ; i < writeDescriptorQueueAmount ;i++){
            if(i < writeDescriptorQueueAmount - 1 ){
                m_descriptor_Queue[i] = m_descriptor_Queue[i+1];
            }else{
                m_descriptor_Queue[i] = null;
            }
        }
    }
    
    
   
}
