// Stand-in for the LS band SDK's enum com.calrovia.ble.bean.constant.PacketProfile (vendor jar, not served): the values the code uses.
package com.calrovia.ble.bean.constant;

public enum PacketProfile {
    PEDOMETER_DEVIE_INFO, DAILY_MEASUREMENT_DATA, PER_HOUR_MEASUREMENT_DATA, HEART_RATE_DATA, SLEEP_DATA
}
