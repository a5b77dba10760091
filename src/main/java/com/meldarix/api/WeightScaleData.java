/*
 * Immutable holder for one scale reading; all nine values are set once in the constructor and read
 * back through getters.
 */
package com.meldarix.api;

/**
 * One body-composition reading of a scale, as the scale drivers decode it.
 */
public class WeightScaleData {
    private double pbf;
    private double weight;
    private double bmi;
    private double muscle;
    private double bone;
    private double bodywater;
    private double basalmetabolism;
    private double impedance;
    private double visceralFatLevel;

    /**
     * All parameters are doubles, so two swapped arguments still compile: callers must pass them
     * in exactly the order of the fields above.
     */
    public WeightScaleData(double pbf, double weight, double bmi, double muscle, double bone,
                           double bodywater, double basalmetabolism, double impedance, double visceralFatLevel) {
        this.pbf = pbf;
        this.weight = weight;
        this.bmi = bmi;
        this.muscle = muscle;
        this.bone = bone;
        this.bodywater = bodywater;
        this.basalmetabolism = basalmetabolism;
        this.impedance = impedance;
        this.visceralFatLevel = visceralFatLevel;
    }

    public double getPbf() {
        return pbf;
    }

    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getBone() {
        return bone;
    }

    public double getBodywater() {
        return bodywater;
    }

    public double getBasalmetabolism() {
        return basalmetabolism;
    }

    public double getImpedance() {
        return impedance;
    }

    public double getVisceralFatLevel() {
        return visceralFatLevel;
    }
}
