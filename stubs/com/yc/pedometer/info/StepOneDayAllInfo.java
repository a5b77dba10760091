// Stand-in for the band SDK's com.yc.pedometer.info.StepOneDayAllInfo (vendor jar, not served): one day of steps,
// calendar "yyyyMMdd", distance in km, with its hours.
package com.yc.pedometer.info;

import java.util.ArrayList;

public class StepOneDayAllInfo {
    private final String calendar;
    private final int step;
    private final float distance, calories;
    private final ArrayList<StepOneHourInfo> hours;

    public StepOneDayAllInfo(String calendar, int step, float distance, float calories, ArrayList<StepOneHourInfo> hours) {
        this.calendar = calendar;
        this.step = step;
        this.distance = distance;
        this.calories = calories;
        this.hours = hours;
    }

    public String getCalendar() { return calendar; }
    public int getStep() { return step; }
    public float getDistance() { return distance; }
    public float getCalories() { return calories; }
    public ArrayList<StepOneHourInfo> getStepOneHourArrayInfo() { return hours; }
}
