// Stand-in for the LS band SDK's bean com.calrovia.ble.bean.PedometerData (vendor jar, not served):
// one step/sleep reading as the band reports it; date "yyyy-MM-dd HH:mm:ss", utc in seconds.
package com.calrovia.ble.bean;

public class PedometerData {
    private String date;
    private int walkSteps, runSteps, exerciseTime, sleepStatus, intensityLevel;
    private double calories, distance;
    private long utc;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getWalkSteps() { return walkSteps; }
    public void setWalkSteps(int walkSteps) { this.walkSteps = walkSteps; }
    public int getRunSteps() { return runSteps; }
    public void setRunSteps(int runSteps) { this.runSteps = runSteps; }
    public int getExerciseTime() { return exerciseTime; }
    public void setExerciseTime(int exerciseTime) { this.exerciseTime = exerciseTime; }
    public double getCalories() { return calories; }
    public void setCalories(double calories) { this.calories = calories; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public int getSleepStatus() { return sleepStatus; }
    public void setSleepStatus(int sleepStatus) { this.sleepStatus = sleepStatus; }
    public int getIntensityLevel() { return intensityLevel; }
    public void setIntensityLevel(int intensityLevel) { this.intensityLevel = intensityLevel; }
    public long getUtc() { return utc; }
    public void setUtc(long utc) { this.utc = utc; }

    @Override
    public String toString() {
        return "PedometerData [date=" + date + ", walkSteps=" + walkSteps + ", runSteps=" + runSteps + ", utc=" + utc + "]";
    }
}
