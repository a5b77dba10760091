/*
 * Mutable holder for one pedometer reading: a date string plus distance, walk and run step counts,
 * calories, an Examount value, exercise time, sleep status and intensity level. Each field has a
 * plain getter and setter that store or return the value unchanged, with no checks.
 */
package tw.com.meldarix.wghserieslibrary.entity;

/**
 * Fields have package access, so other classes in this package can read or write them directly,
 * bypassing the setters; unset ints and doubles read as 0 and Date as null.
 */
public class Pedometer_Object {
    String Date;
    int Distance;
    int Walksteps;
    int Runsteps;
    double Calories;
    double Examount;
    int ExerciseTime;
    int SleepStatus;
    int IntensityLevel;

    public void setDate(String date) {
        Date = date;
    }

    public String getDate() {
        return Date;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public int getDistance() {
        return Distance;
    }

    public void setWalksteps(int walksteps) {
        Walksteps = walksteps;
    }

    public int getWalksteps() {
        return Walksteps;
    }

    public void setRunsteps(int runsteps) {
        Runsteps = runsteps;
    }

    public int getRunsteps() {
        return Runsteps;
    }

    public void setCalories(double calories) {
        Calories = calories;
    }

    public double getCalories() {
        return Calories;
    }

    public void setExamount(double examount) {
        Examount = examount;
    }

    public double getExamount() {
        return Examount;
    }

    public void setExerciseTime(int ExerciseTime) {
        this.ExerciseTime = ExerciseTime;
    }

    public int getExerciseTime() {
        return ExerciseTime;
    }

    public void setSleepStatus(int SleepStatus) {
        this.SleepStatus = SleepStatus;
    }

    public int getSleepStatus() {
        return SleepStatus;
    }

    public void setIntensityLevel(int IntensityLevel) {
        this.IntensityLevel = IntensityLevel;
    }

    public int getIntensityLevel() {
        return IntensityLevel;
    }
}
