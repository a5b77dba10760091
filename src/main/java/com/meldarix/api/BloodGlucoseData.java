/*
 * Immutable holder for one meter reading: both values are set once in the constructor and only
 * read back through getters.
 */
package com.meldarix.api;

/**
 * One glucose meter reading in mg/dL: glucose and cholesterol.
 */
public class BloodGlucoseData {
    private int glu;
    private int chol;

    public BloodGlucoseData(int glu, int chol) {
        this.glu = glu;
        this.chol = chol;
    }

    public int getGlu() {
        return glu;
    }

    public int getChol() {
        return chol;
    }
}
