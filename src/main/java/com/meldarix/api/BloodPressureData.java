/*
 * Immutable holder for one reading, filled through one of two constructors and read back through
 * getters.
 */
package com.meldarix.api;

/**
 * One blood pressure reading: systolic, diastolic, pulse and the irregular-pulse flag (1 = irregular).
 */
public class BloodPressureData {
    private int sbp;
    private int dbp;
    private int pulse;
    private int irregularPulseDetection;

    public BloodPressureData(int sbp, int dbp, int pulse, int irregularPulseDetection) {
        this.sbp = sbp;
        this.dbp = dbp;
        this.pulse = pulse;
        this.irregularPulseDetection = irregularPulseDetection;
    }

    /**
     * Form used by meters that also send mean arterial pressure, pulse rate and their own time
     * stamp. No screen reads those, so only the three main values are kept.
     */
    public BloodPressureData(int sbp, int dbp, int pulse, int map, int pr, int timestamp, boolean fromMeter) {
        // Delegating with 0 means a reading built through this form never reports an irregular
        // pulse, whatever the meter sent.
        this(sbp, dbp, pulse, 0);
    }

    public int getSbp() {
        return sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public int getPulse() {
        return pulse;
    }

    public int getIrregularPulseDetection() {
        return irregularPulseDetection;
    }
}
