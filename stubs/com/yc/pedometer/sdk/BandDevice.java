// The band's side of the band-SDK stand-in (com.yc.pedometer.*, vendor jar, not served; the band is a device).
// Not an SDK class: a try or test puts a band in range with the data it holds (step days, sleep times,
// raw heart-rate and sleep history blocks); the SDK stand-in's commands are answered from it on the main
// looper, as a band answers over BLE, and what the phone writes to it is kept in settings/messages.
package com.yc.pedometer.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.utils.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BandDevice {

    private static BandDevice inRange;
    private static BandDevice connected;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public final String macAddress;
    public final List<StepOneDayAllInfo> stepDays = new ArrayList<>();
    /** Nights by the "yyyyMMdd" they are filed under. */
    public final Map<String, SleepTimeInfo> sleepTimes = new HashMap<>();
    /** History blocks of 130 hex digits: yyyy MM dd HH (hex) then 12 groups of 5 bytes, one per 5 minutes. */
    public final List<String> heartRateBlocks = new ArrayList<>();
    public final List<String> sleepBlocks = new ArrayList<>();
    public final Set<Integer> supportedFunctions = new HashSet<>();
    public int battery = 80;
    public String version = "GSH420R_V1.0";
    /** What the phone wrote, by setting name. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    /** Texts the phone relayed to the band, as "type:text". */
    public final List<String> messages = new ArrayList<>();

    public BandDevice(String macAddress) {
        this.macAddress = macAddress.toUpperCase();
    }

    public static void putInRange(BandDevice band) {
        inRange = band;
    }

    public static BandDevice getConnected() {
        return connected;
    }

    static boolean connect(Context context, String address) {
        if (inRange == null || !inRange.macAddress.equalsIgnoreCase(address)) {
            return false;
        }
        connected = inRange;
        context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit().putBoolean("ble_connected", true).apply();
        connected.answer(20);
        return true;
    }

    static void disconnect(Context context) {
        if (connected != null) {
            connected = null;
            context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit().putBoolean("ble_connected", false).apply();
            answerState(false, 19);
        }
    }

    /** The band leaves range. */
    public void leave(Context context) {
        if (inRange == this) inRange = null;
        if (connected == this) disconnect(context);
    }

    /** The user presses "find phone" on the band. */
    public void findPhone() {
        answer(62);
    }

    void answer(int state) {
        answerState(true, state);
    }

    private static void answerState(final boolean result, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ICallback cb = BluetoothLeService.callback();
                if (cb != null) cb.OnResult(result, state);
            }
        });
    }

    void answerData(final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ICallback cb = BluetoothLeService.callback();
                if (cb != null) cb.OnDataResult(true, 68, data);
            }
        });
    }

    void sendBattery(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GlobalVariable.READ_BATTERY_ACTION);
                intent.setPackage(context.getPackageName());
                intent.putExtra("get_ble_battery", battery);
                context.sendBroadcast(intent);
            }
        });
    }

    /** A raw command (F6 01/02/03 settings, F6 FA/FB history from a date). */
    void universal(byte[] cmd) {
        String hex = toHex(cmd);
        if (hex.startsWith("F6FA") || hex.startsWith("F6FB")) {
            List<String> blocks = hex.startsWith("F6FA") ? heartRateBlocks : sleepBlocks;
            int from = day(hex.substring(4));
            StringBuilder sb = new StringBuilder();
            for (String block : blocks) {
                if (day(block) >= from) sb.append(block);
            }
            answerData(WriteCommandToBLE.hexString2Bytes(sb.toString()));
        } else {
            settings.put("F6" + hex.substring(2, 4), hex.substring(4));
            answerData(new byte[]{(byte) 0xF6, cmd[1], 0});
        }
    }

    private static int day(String hex) {
        return Integer.parseInt(hex.substring(0, 4), 16) * 10000 + Integer.parseInt(hex.substring(4, 6), 16) * 100
                + Integer.parseInt(hex.substring(6, 8), 16);
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }
}
