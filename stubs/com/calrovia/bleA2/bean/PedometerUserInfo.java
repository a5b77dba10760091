// Stand-in for the A2 band SDK's bean com.calrovia.bleA2.bean.PedometerUserInfo (vendor jar, not served):
// the user data written to the band when pairing.
package com.calrovia.bleA2.bean;

public class PedometerUserInfo {
    private float height, stride, weight;
    private String weightUnit;
    private LengthUnit lengthUnit;
    private HourSystem hourSystem;

    public void setHeight(float height) { this.height = height; }
    public void setStride(float stride) { this.stride = stride; }
    public void setWeight(float weight) { this.weight = weight; }
    public void setWeightUnit(String weightUnit) { this.weightUnit = weightUnit; }
    public void setLengthUnit(LengthUnit lengthUnit) { this.lengthUnit = lengthUnit; }
    public void setHourSystem(HourSystem hourSystem) { this.hourSystem = hourSystem; }

    @Override
    public String toString() {
        return "PedometerUserInfo [height=" + height + ", stride=" + stride + ", weight=" + weight + weightUnit
                + ", lengthUnit=" + lengthUnit + ", hourSystem=" + hourSystem + "]";
    }
}
