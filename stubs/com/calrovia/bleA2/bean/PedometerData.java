// Stand-in for the A2 band SDK's bean com.calrovia.bleA2.bean.PedometerData (vendor jar, not served):
// one reading, date "yyyy-MM-dd HH:mm:ss"; read by the SDK source file AnalysisSleep.
package com.calrovia.bleA2.bean;

public class PedometerData {
    private String date;
    private int sleepStatus, intensityLevel;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getSleepStatus() { return sleepStatus; }
    public void setSleepStatus(int sleepStatus) { this.sleepStatus = sleepStatus; }
    public int getIntensityLevel() { return intensityLevel; }
    public void setIntensityLevel(int intensityLevel) { this.intensityLevel = intensityLevel; }
}
