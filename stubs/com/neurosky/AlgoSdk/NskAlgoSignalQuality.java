// Stand-in for the NeuroSky ECG algorithm SDK (com.neurosky.AlgoSdk, a vendor jar no registry
// serves): names a signal-quality level.
package com.neurosky.AlgoSdk;

public class NskAlgoSignalQuality {
    public static final int GOOD = 0, MEDIUM = 1, POOR = 2, NOT_DETECTED = 3;
    private final int level;

    public NskAlgoSignalQuality(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        switch (level) {
            case GOOD: return "GOOD";
            case MEDIUM: return "MEDIUM";
            case POOR: return "POOR";
            case NOT_DETECTED: return "NOT DETECTED";
            default: return "UNKNOWN(" + level + ")";
        }
    }
}
