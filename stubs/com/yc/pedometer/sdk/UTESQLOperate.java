// Stand-in for the band SDK's store com.yc.pedometer.sdk.UTESQLOperate (vendor jar, not served): what the
// step and sleep syncs brought over from the band, kept in memory.
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps synced step days and sleep nights in memory; each query returns null when nothing matches,
 * and isDeleteAllSQLTable clears both.
 */
public class UTESQLOperate {

    private static UTESQLOperate instance;
    final List<StepOneDayAllInfo> stepDays = new ArrayList<>();
    final Map<String, SleepTimeInfo> sleepTimes = new HashMap<>();

    public static synchronized UTESQLOperate getInstance(Context context) {
        if (instance == null) {
            instance = new UTESQLOperate();
        }
        return instance;
    }

    public StepInfo queryStepInfo(String calendar) {
        for (StepOneDayAllInfo day : stepDays) {
            if (day.getCalendar().equals(calendar)) return new StepInfo(day.getStep());
        }
        return null;
    }

    public List<StepOneDayAllInfo> queryRunWalkAllDay() {
        return new ArrayList<>(stepDays);
    }

    public SleepTimeInfo querySleepInfo(String calendar) {
        return sleepTimes.get(calendar);
    }

    public boolean isDeleteAllSQLTable() {
        stepDays.clear();
        sleepTimes.clear();
        return true;
    }
}
