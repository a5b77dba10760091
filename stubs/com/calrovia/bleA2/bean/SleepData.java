// Stand-in for the A2 band SDK's bean com.calrovia.bleA2.bean.SleepData (vendor jar, not served):
// one sleep session as the SDK source file AnalysisSleep fills it; sleepStatus holds one intensity digit per 5 minutes.
package com.calrovia.bleA2.bean;

public class SleepData {
    private long startTime, endTime;
    private String sleepStatus = "";
    private int deepSleep, somnolence, wakeUp, timeWakeUp, avgLevel;

    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getSleepStatus() { return sleepStatus; }
    public void setSleepStatus(String sleepStatus) { this.sleepStatus = sleepStatus; }
    public char[] getSleepStatusArray() { return sleepStatus.toCharArray(); }
    public int getDeepSleep() { return deepSleep; }
    public void setDeepSleep(int deepSleep) { this.deepSleep = deepSleep; }
    public int getSomnolence() { return somnolence; }
    public void setSomnolence(int somnolence) { this.somnolence = somnolence; }
    public int getWakeUp() { return wakeUp; }
    public void setWakeUp(int wakeUp) { this.wakeUp = wakeUp; }
    public void setTimeWakeUp(int timeWakeUp) { this.timeWakeUp = timeWakeUp; }
    public void setAvgLevel(int avgLevel) { this.avgLevel = avgLevel; }

    @Override
    public String toString() {
        return "SleepData [start=" + startTime + ", end=" + endTime + ", deep=" + deepSleep + ", light=" + somnolence
                + ", wake=" + wakeUp + ", timesAwake=" + timeWakeUp + ", level=" + avgLevel + "]";
    }
}
