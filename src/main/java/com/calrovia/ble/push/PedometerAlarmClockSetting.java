/*
 * Holds an alarm-clock on/off flag and a raw list of alarms, set through setters and read back
 * only through toString.
 */
package com.calrovia.ble.push;

import java.util.List;

@SuppressWarnings({ "rawtypes", "unused" }) public class PedometerAlarmClockSetting {

	private boolean enable;
	private List alarmClocks;

	public void setAlarmClocks(List alarmClocks) {
		this.alarmClocks = alarmClocks;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override public String toString() {
		return "PedometerAlarmClockSetting [enable=" + enable + ", alarmClocks=" + alarmClocks + "]";
	}

}
