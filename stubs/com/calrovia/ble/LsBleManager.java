// Stand-in for the LS band SDK's manager com.calrovia.ble.LsBleManager (vendor jar, not served; the band is a device).
// It keeps what the phone side asks for (measured bands, user info, settings, the data callback) and has a
// band side (connectDevice, disconnectDevice, sendPedometerData, sendMeasureData) through which a try or test
// hands the code what a band sends; the code's own parsing, storage and upload do the rest.
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LsBleManager {

    /** Failure code given to OnSettingListener when the band is not connected. */
    public static final int ERROR_NOT_CONNECTED = 1;

    private static LsBleManager instance;

    private Context context;
    private ReceiveDataCallback callback;
    private final Set<String> measureDevices = new LinkedHashSet<>();
    private final Set<String> connected = new LinkedHashSet<>();
    private final Map<String, Object> settings = new HashMap<>();
    private PedometerUserInfo pedometerUserInfo;

    public static synchronized LsBleManager getInstance() {
        if (instance == null) {
            instance = new LsBleManager();
        }
        return instance;
    }

    /** "AA:BB:cc..." and "AABBCC..." name the same band. */
    private static String key(String address) {
        return address == null ? "" : address.replace(":", "").toUpperCase();
    }

    public boolean hasInitialized() {
        return context != null;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isSupportLowEnergy() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isOpenBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public String getLsBleManagerStatus() {
        return callback != null ? "DATA_RECEIVING" : "FREE";
    }

    public DeviceConnectState checkDeviceConnectState(String macAddress) {
        return connected.contains(key(macAddress)) ? DeviceConnectState.CONNECTED_SUCCESS : DeviceConnectState.DISCONNECTED;
    }

    /** The bands to listen for (null = none), by broadcast ID or else MAC address. */
    public void setMeasureDevice(List<LsDeviceInfo> devices) {
        measureDevices.clear();
        connected.clear();
        if (devices != null) {
            for (LsDeviceInfo device : devices) {
                addMeasureDevice(device);
            }
        }
    }

    public void addMeasureDevice(LsDeviceInfo device) {
        measureDevices.add(key(device.getBroadcastID() != null ? device.getBroadcastID() : device.getMacAddress()));
    }

    public void deleteMeasureDevice(String broadcastId) {
        measureDevices.remove(key(broadcastId));
        connected.remove(key(broadcastId));
    }

    /** Starts listening for the measured bands; false before initialize or without any band. */
    public boolean startDataReceiveService(ReceiveDataCallback callback) {
        if (!hasInitialized() || callback == null || measureDevices.isEmpty()) {
            return false;
        }
        this.callback = callback;
        return true;
    }

    public void stopDataReceiveService() {
        callback = null;
        connected.clear();
    }

    public void stopSearch() {
    }

    public void setPedometerUserInfo(PedometerUserInfo info) {
        pedometerUserInfo = info;
    }

    public void updatePedometerUserInfo(String macAddress, PedometerUserInfo info, OnSettingListener listener) {
        if (connected.contains(key(macAddress))) {
            pedometerUserInfo = info;
            listener.onSuccess(macAddress);
        } else {
            listener.onFailure(ERROR_NOT_CONNECTED);
        }
    }

    /** Writes one band setting (step goal, screen mode, reminders ...) to the connected bands; false when none is connected. */
    public boolean pushSetting(String item, Object value) {
        if (connected.isEmpty()) {
            return false;
        }
        settings.put(item, value);
        return true;
    }

    // ---- the band's side ----

    /** What the band holds: the last user info or setting written to it. */
    public Object getBandSetting(String item) {
        return "PedometerUserInfo".equals(item) ? pedometerUserInfo : settings.get(item);
    }

    /** The band comes in range; it connects only when it is a measured band and the receive service runs. */
    public boolean connectDevice(String broadcastId) {
        if (callback == null || !measureDevices.contains(key(broadcastId))) {
            return false;
        }
        connected.add(key(broadcastId));
        callback.onDeviceConnectStateChange(DeviceConnectState.CONNECTED_SUCCESS, broadcastId);
        return true;
    }

    public void disconnectDevice(String broadcastId) {
        if (connected.remove(key(broadcastId)) && callback != null) {
            callback.onDeviceConnectStateChange(DeviceConnectState.DISCONNECTED, broadcastId);
        }
    }

    /** The band sends one packet: obj is a PedometerInfo, a List of PedometerData, a PedometerHeartRateData or a PedometerSleepData. */
    public boolean sendMeasureData(Object obj, PacketProfile profile, String broadcastId) {
        if (callback == null || !connected.contains(key(broadcastId))) {
            return false;
        }
        callback.onReceivePedometerMeasureData(obj, profile, broadcastId);
        return true;
    }

    public boolean sendPedometerData(PedometerData data, String broadcastId) {
        if (callback == null || !connected.contains(key(broadcastId))) {
            return false;
        }
        callback.onReceivePedometerData(data);
        return true;
    }
}
