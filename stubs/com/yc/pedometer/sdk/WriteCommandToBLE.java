// Stand-in for the band SDK's command writer com.yc.pedometer.sdk.WriteCommandToBLE (vendor jar, not served):
// each command goes to the connected band (BandDevice), which answers through ICallback; nothing happens
// while no band is connected.
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.yc.pedometer.info.StepOneDayAllInfo;

import java.util.Locale;

/**
 * Turns each command into a change on the connected BandDevice or an ICallback answer from it;
 * commands sent while no band is connected are dropped, and initBluetoothGatt and
 * queryDeviceFearture do nothing.
 */
public class WriteCommandToBLE {

    private static WriteCommandToBLE instance;
    private final Context context;

    private WriteCommandToBLE(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WriteCommandToBLE getInstance(Context context) {
        if (instance == null) {
            instance = new WriteCommandToBLE(context);
        }
        return instance;
    }

    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static BandDevice band() {
        return BandDevice.getConnected();
    }

    private static void set(String name, String value) {
        if (band() != null) band().settings.put(name, value);
    }

    public void initBluetoothGatt(BluetoothGatt gatt) {
    }

    public void queryDeviceFearture() {
    }

    /** The band checks the pairing password and then takes the phone's time. */
    public void sendToQueryPasswardStatus() {
        if (band() != null) band().answer(6);
    }

    public void syncAllStepData() {
        BandDevice band = band();
        if (band == null) return;
        UTESQLOperate store = UTESQLOperate.getInstance(context);
        for (StepOneDayAllInfo day : band.stepDays) {
            // Removes any stored day with the same calendar before appending, so a re-sync leaves
            // one entry per day; the loop runs backward so that removals skip no index.
            for (int i = store.stepDays.size() - 1; i >= 0; i--) {
                if (store.stepDays.get(i).getCalendar().equals(day.getCalendar())) store.stepDays.remove(i);
            }
            store.stepDays.add(day);
        }
        band.answer(2);
    }

    public void syncAllSleepData() {
        BandDevice band = band();
        if (band == null) return;
        UTESQLOperate.getInstance(context).sleepTimes.putAll(band.sleepTimes);
        band.answer(5);
    }

    public void sync24HourRate() {
        BandDevice band = band();
        if (band == null) return;
        band.answer(81);
        band.answer(82);
    }

    public void universalInterface(byte[] command, int type) {
        if (band() != null) band().universal(command);
    }

    public void syncBandLanguage(int language) {
        set("language", String.valueOf(language));
        if (band() != null) band().answer(78);
    }

    public void open24HourRate(boolean open) {
        set("24HourRate", String.valueOf(open));
    }

    public void sendTextToBle(String text, int type) {
        if (band() != null) band().messages.add(type + ":" + text);
    }

    public void sendToSetAlarmCommand(int id, byte weekDays, int hour, int minute, boolean enable, int vibration) {
        set("alarm" + id, String.format(Locale.US, "%02X %02d:%02d %s %d", weekDays & 0xFF, hour, minute, enable, vibration));
    }

    /** Body data and display settings, kept on the band in the order given. */
    public void sendStepLenAndWeightToBLE(int a, int b, int c, int d, boolean e, boolean f, int g, boolean h, int i,
                                          boolean j, boolean k, int l, int m, boolean n) {
        set("userInfo", a + "," + b + "," + c + "," + d + "," + e + "," + f + "," + g + "," + h + "," + i + "," + j + ","
                + k + "," + l + "," + m + "," + n);
    }

    public void sendSedentaryRemindCommand(int open, int a, int b, int c, int d, int e, boolean f) {
        set("sedentary", open + "," + a + "," + b + "," + c + "," + d + "," + e + "," + f);
    }

    public void sendUnitAndHourFormatToBLE(int unit, int hourFormat) {
        set("hourFormat", unit + "," + hourFormat);
    }

    public void sendDisturbToBle(boolean a, boolean b, boolean open, int fromHour, int fromMinute, int toHour, int toMinute) {
        set("disturb", String.format(Locale.US, "%s %02d:%02d-%02d:%02d", open, fromHour, fromMinute, toHour, toMinute));
    }

    public void sendToReadBLEBattery() {
        if (band() != null) band().sendBattery(context);
    }

    /** The band reports its firmware version into the SDK's preferences, then state 7. */
    public void sendToReadBLEVersion() {
        BandDevice band = band();
        if (band == null) return;
        context.getSharedPreferences(com.yc.pedometer.utils.GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit()
                .putString("img_local_version_name", band.version).apply();
        band.answer(7);
    }
}
