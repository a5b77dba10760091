// Stand-in for the band SDK's constants com.yc.pedometer.utils.GlobalVariable (vendor jar, not served).
package com.yc.pedometer.utils;

public class GlobalVariable {
    /** The SDK's own preferences ("ble_connected", "img_local_version_name"). */
    public static final String SettingSP = "ycpedometer_setting";
    /** Broadcast with the battery level in extra "get_ble_battery". */
    public static final String READ_BATTERY_ACTION = "com.yc.pedometer.READ_BATTERY_ACTION";
    /** Newest firmware name the update server gave, set by Updates.getBLEVersionStatus. */
    public static String bleVersionName = "";
}
