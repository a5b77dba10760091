// Stand-in for the NeuroSky ECG algorithm SDK (com.neurosky.AlgoSdk, a vendor jar no registry
// serves): names an algorithm state (256..1536) or the reason code sent with it.
package com.neurosky.AlgoSdk;

public class NskAlgoState {
    public static final int INITED = 256, RUNNING = 512, COLLECTING_BASELINE = 768, STOP = 1024,
            PAUSE = 1280, UNINITED = 1536;
    public static final int REASON_BY_USER = 1, REASON_BASELINE_EXPIRED = 2, REASON_NO_BASELINE = 3;
    private final int code;

    public NskAlgoState(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        switch (code) {
            case INITED: return "INITED";
            case RUNNING: return "RUNNING";
            case COLLECTING_BASELINE: return "COLLECTING BASELINE";
            case STOP: return "STOP";
            case PAUSE: return "PAUSE";
            case UNINITED: return "UNINITED";
            case REASON_BY_USER: return "BY USER";
            case REASON_BASELINE_EXPIRED: return "BASELINE EXPIRED";
            case REASON_NO_BASELINE: return "NO BASELINE";
            default: return "CODE(" + code + ")";
        }
    }
}
