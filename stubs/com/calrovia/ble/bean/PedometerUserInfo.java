// Stand-in for the LS band SDK's bean com.calrovia.ble.bean.PedometerUserInfo (vendor jar, not served):
// the user data the phone writes to the band.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.PedometerTargetState;

public class PedometerUserInfo {
    private float height, stride, weight;
    private String weightUnit, macAddress;
    private LengthUnit lengthUnit;
    private HourSystem hourSystem;
    private int age, weekTargetSteps;
    private boolean enableHeartRateDetect;
    private PedometerTargetState targetState;

    public void setHeight(float height) { this.height = height; }
    public void setStride(float stride) { this.stride = stride; }
    public void setWeight(float weight) { this.weight = weight; }
    public void setWeightUnit(String weightUnit) { this.weightUnit = weightUnit; }
    public void setLengthUnit(LengthUnit lengthUnit) { this.lengthUnit = lengthUnit; }
    public void setHourSystem(HourSystem hourSystem) { this.hourSystem = hourSystem; }
    public void setAge(int age) { this.age = age; }
    public void setEnableHeartRateDetect(boolean enable) { this.enableHeartRateDetect = enable; }
    public void setWeekTargetSteps(int weekTargetSteps) { this.weekTargetSteps = weekTargetSteps; }
    public void setTargetState(PedometerTargetState targetState) { this.targetState = targetState; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    @Override
    public String toString() {
        return "PedometerUserInfo [height=" + height + ", stride=" + stride + ", weight=" + weight + weightUnit + ", age=" + age
                + ", lengthUnit=" + lengthUnit + ", hourSystem=" + hourSystem + ", heartRate=" + enableHeartRateDetect
                + ", weekTargetSteps=" + weekTargetSteps + ", targetState=" + targetState + ", mac=" + macAddress + "]";
    }
}
