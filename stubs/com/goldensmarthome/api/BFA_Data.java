/*
 * Stand-in for the BFA_Data result type of a scale maker's body-fat library (com.goldensmarthome.api),
 * which no registry serves. Holds what GoldenBFA.GetBFA works out; only the getters the scale driver calls.
 */
package com.goldensmarthome.api;

public class BFA_Data {
    private final double bmi;
    private final double pbf;
    private final double muscleWeight;
    private final double basalMetabolism;
    private final double bone;
    private final double bodyWaterRatio;

    BFA_Data(double bmi, double pbf, double muscleWeight, double basalMetabolism, double bone, double bodyWaterRatio) {
        this.bmi = bmi;
        this.pbf = pbf;
        this.muscleWeight = muscleWeight;
        this.basalMetabolism = basalMetabolism;
        this.bone = bone;
        this.bodyWaterRatio = bodyWaterRatio;
    }

    public double getBMI() {
        return bmi;
    }

    public double getPBF() {
        return pbf;
    }

    public double getMuscleWeight() {
        return muscleWeight;
    }

    public double getBasalMetabolism() {
        return basalMetabolism;
    }

    public double getBone() {
        return bone;
    }

    public double getBodyWaterRatio() {
        return bodyWaterRatio;
    }
}
