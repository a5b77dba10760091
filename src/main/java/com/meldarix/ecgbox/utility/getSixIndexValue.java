/*
 * Maps a numeric index reading, given as a decimal string, to the id of one of five graded label
 * strings for that index. The index number picks a label family and a threshold scheme, and the
 * value falls into one of five bands; the matching name is passed to RHelper and its id is
 * returned. Indexes 1 to 4 and 7 to 10 use signed bands cut at -30, -10, 10 and 30, while 5, 6, 11
 * and 12 use bands cut at 20, 40, 60 and 80. An index with no case, or a value that no band takes,
 * returns -1.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;

import com.meldarix.ecgbox.helper.RHelper;

public class getSixIndexValue {



    /**
     * Integer.valueOf throws NumberFormatException for null, empty or non-integer text such as
     * "12.5", so callers must pass a whole number. Each band includes its lower cut and excludes
     * its upper one; for example -10 falls in the third band, because -10 < -10 is false.
     */
    public static int getSixindexName(Context activity, int sixindexNum, String value){
        // Stays -1 when no case or band matches, e.g. index 0 or 13.
        int stringID = -1;
        int valueInt = Integer.valueOf(value);
        // Cases 1 to 4 and 7 to 10 share one threshold scheme and differ only in the label family.
        switch (sixindexNum){
            case  1:  // mind fitness
                // Traced: value "-15" fails -15 < -30, passes -15 < -10 and gets mindFitness_2;
                // value "30" falls through to the last branch and gets mindFitness_5.
                if (valueInt < -30) {
                    stringID = RHelper.getStringId(activity, "mindFitness_1");
                }
                else if (valueInt < -10) {
                    stringID = RHelper.getStringId(activity, "mindFitness_2");
                }
                else if (valueInt < 10) {
                    stringID = RHelper.getStringId(activity, "mindFitness_3");
                }
                else if (valueInt < 30) {
                    stringID = RHelper.getStringId(activity, "mindFitness_4");
                }
                else if (valueInt >= 30) {
                    stringID = RHelper.getStringId(activity, "mindFitness_5");
                }
                break;

            case  2:  // body fitness
                // Same bands as mind fitness; e.g. 29 gives bodyFitness_4.
                if (valueInt < -30) {
                    stringID = RHelper.getStringId(activity, "bodyFitness_1");
                }
                else if (valueInt < -10) {
                    stringID = RHelper.getStringId(activity, "bodyFitness_2");
                }
                else if (valueInt < 10) {
                    stringID = RHelper.getStringId(activity, "bodyFitness_3");
                }
                else if (valueInt < 30) {
                    stringID = RHelper.getStringId(activity, "bodyFitness_4");
                }
                else if (valueInt >= 30) {
                    stringID = RHelper.getStringId(activity, "bodyFitness_5");
                }
                break;

            case  3:  // mood stability
                if (valueInt < -30) {
                    stringID = RHelper.getStringId(activity, "moodStability_1");
                }
                else if (valueInt < -10) {
                    stringID = RHelper.getStringId(activity, "moodStability_2");
                }
                else if (valueInt < 10) {
                    stringID = RHelper.getStringId(activity, "moodStability_3");
                }
                else if (valueInt < 30) {
                    stringID = RHelper.getStringId(activity, "moodStability_4");
                }
                else if (valueInt >= 30) {
                    stringID = RHelper.getStringId(activity, "moodStability_5");
                }
                break;

            case  4:  // stress tension
                // Stress tension uses the same cuts; 0 lands in the middle band, stressTension_3.
                if (valueInt < -30) {
                    stringID = RHelper.getStringId(activity, "stressTension_1");
                }
                else if (valueInt < -10) {
                    stringID = RHelper.getStringId(activity, "stressTension_2");
                }
                else if (valueInt < 10) {
                    stringID = RHelper.getStringId(activity, "stressTension_3");
                }
                else if (valueInt < 30) {
                    stringID = RHelper.getStringId(activity, "stressTension_4");
                }
                else if (valueInt >= 30) {
                    stringID = RHelper.getStringId(activity, "stressTension_5");
                }
                break;

            case (5):  // mind fatigue
                // Fatigue bands start from below 20, so any negative value lands in band one as
                // well, e.g. -50 gives mindFatigue_1.
                if (valueInt < 20) {
                    stringID = RHelper.getStringId(activity, "mindFatigue_1");
                }
                else if (valueInt < 40) {
                    stringID = RHelper.getStringId(activity, "mindFatigue_2");
                }
                else if (valueInt < 60) {
                    stringID = RHelper.getStringId(activity, "mindFatigue_3");
                }
                else if (valueInt < 80) {
                    stringID = RHelper.getStringId(activity, "mindFatigue_4");
                }
                else if (valueInt >= 80) {
                    stringID = RHelper.getStringId(activity, "mindFatigue_5");
                }
                break;

            case (6):  // body fatigue
                // Same bands as mind fatigue, e.g. 39 gives bodyFatigue_2 and 40 gives
                // bodyFatigue_3.
                if (valueInt < 20) {
                    stringID = RHelper.getStringId(activity, "bodyFatigue_1");
                }
                else if (valueInt < 40) {
                    stringID = RHelper.getStringId(activity, "bodyFatigue_2");
                }
                else if (valueInt < 60) {
                    stringID = RHelper.getStringId(activity, "bodyFatigue_3");
                }
                else if (valueInt < 80) {
                    stringID = RHelper.getStringId(activity, "bodyFatigue_4");
                }
                else if (valueInt >= 80) {
                    stringID = RHelper.getStringId(activity, "bodyFatigue_5");
                }
                break;

            case (7):  // cumulative stress
                if (valueInt < -30) {
                    stringID = RHelper.getStringId(activity, "cumulativeStress_1");
                }
                else if (valueInt < -10) {
                    stringID = RHelper.getStringId(activity, "cumulativeStress_2");
                }
                else if (valueInt < 10) {
                    stringID = RHelper.getStringId(activity, "cumulativeStress_3");
                }
                else if (valueInt < 30) {
                    stringID = RHelper.getStringId(activity, "cumulativeStress_4");
                }
                else if (valueInt >= 30) {
                    stringID = RHelper.getStringId(activity, "cumulativeStress_5");
                }
                break;

            case (8):  // long term stress
                // Same signed bands as case 1, e.g. 9 gives longTermStress_3 and 10 gives
                // longTermStress_4.
                if (valueInt < -30) {
                    stringID = RHelper.getStringId(activity, "longTermStress_1");
                }
                else if (valueInt < -10) {
                    stringID = RHelper.getStringId(activity, "longTermStress_2");
                }
                else if (valueInt < 10) {
                    stringID = RHelper.getStringId(activity, "longTermStress_3");
                }
                else if (valueInt < 30) {
                    stringID = RHelper.getStringId(activity, "longTermStress_4");
                }
                else if (valueInt >= 30) {
                    stringID = RHelper.getStringId(activity, "longTermStress_5");
                }
                break;

            case (9):  // digestion function
                // A value of -30 is not below -30, so it gets digestionFunction_2, not
                // digestionFunction_1.
                if (valueInt < -30) {
                    stringID = RHelper.getStringId(activity, "digestionFunction_1");
                }
                else if (valueInt < -10) {
                    stringID = RHelper.getStringId(activity, "digestionFunction_2");
                }
                else if (valueInt < 10) {
                    stringID = RHelper.getStringId(activity, "digestionFunction_3");
                }
                else if (valueInt < 30) {
                    stringID = RHelper.getStringId(activity, "digestionFunction_4");
                }
                else if (valueInt >= 30) {
                    stringID = RHelper.getStringId(activity, "digestionFunction_5");
                }
                break;

            case (10):  // sleep quality
                if (valueInt < -30) {
                    stringID = RHelper.getStringId(activity, "sleepQuality_1");
                }
                else if (valueInt < -10) {
                    stringID = RHelper.getStringId(activity, "sleepQuality_2");
                }
                else if (valueInt < 10) {
                    stringID = RHelper.getStringId(activity, "sleepQuality_3");
                }
                else if (valueInt < 30) {
                    stringID = RHelper.getStringId(activity, "sleepQuality_4");
                }
                else if (valueInt >= 30) {
                    stringID = RHelper.getStringId(activity, "sleepQuality_5");
                }
                break;

            case (11):  // dream quality
                // Value 80 is not below 80, so it reaches the last branch and gets dreamQuality_5.
                if (valueInt < 20) {
                    stringID = RHelper.getStringId(activity, "dreamQuality_1");
                }
                else if (valueInt < 40) {
                    stringID = RHelper.getStringId(activity, "dreamQuality_2");
                }
                else if (valueInt < 60) {
                    stringID = RHelper.getStringId(activity, "dreamQuality_3");
                }
                else if (valueInt < 80) {
                    stringID = RHelper.getStringId(activity, "dreamQuality_4");
                }
                else if (valueInt <= 100) {
                    stringID = RHelper.getStringId(activity, "dreamQuality_5");
                }
                break;

            case (12):  // sleep deepness
                if (valueInt < 20) {
                    stringID = RHelper.getStringId(activity, "sleepDeepness_1");
                }
                else if (valueInt < 40) {
                    stringID = RHelper.getStringId(activity, "sleepDeepness_2");
                }
                else if (valueInt < 60) {
                    stringID = RHelper.getStringId(activity, "sleepDeepness_3");
                }
                else if (valueInt < 80) {
                    stringID = RHelper.getStringId(activity, "sleepDeepness_4");
                }
                else if (valueInt <= 100) {
                    stringID = RHelper.getStringId(activity, "sleepDeepness_5");
                }
                break;

        }
        return stringID;
    }
}
