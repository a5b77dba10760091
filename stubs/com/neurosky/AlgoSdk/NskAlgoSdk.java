// Stand-in for the NeuroSky ECG algorithm SDK (com.neurosky.AlgoSdk, a vendor jar no registry
// serves). A plain R-peak detector over the 512 Hz ECG samples of stream 6 that hands the caller
// the SDK's index callbacks: per beat R detected (8), beat count (11), R-R in ms (4), heart rate
// (1) and robust heart rate (2); every 30 beats HRV as SDNN (5), stress (10), mood (3), heart age
// (6), respiration (12) and the time-domain HRV listener; the baseline (13) once per profile.
// Stress, mood and heart age are simple stand-in scales of SDNN/RMSSD, not the vendor's models.
// NskAlgoQueryOverallQuality answers the overall signal quality: 0 without a recent R-R interval,
// 50 with one, then 100 less the change between the last two in percent. Callbacks run on the
// calling thread, to the listeners of the last NskAlgoSdk created.
package com.neurosky.AlgoSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NskAlgoSdk {
    public interface OnSignalQualityListener {
        void onSignalQuality(int level);
        void onOverallSignalQuality(int level);
    }
    public interface OnStateChangeListener {
        void onStateChange(int state, int reason);
    }
    public interface OnECGAlgoIndexListener {
        void onECGAlgoIndex(int type, int value);
    }
    public interface OnECGHRVFDAlgoIndexListener {
        void onECGHRVFDAlgoIndexListener(float VLF, float LF, float HF, float LFHFRatio);
    }
    public interface OnECGHRVTDAlgoIndexListener {
        void onECGHRVTDAlgoIndexListener(float SDNN, float SDSD, float PNN20, float PNN50, float RMSSD);
    }

    private static final int SAMPLE_RATE = 512;
    private static final int STREAM_ECG = 6;
    private static NskAlgoSdk current;
    private static final List<NskAlgoProfile> profiles = new ArrayList<>();
    private static int nextUserId = 1;
    private static int activeProfile = -1;
    private static boolean running;
    // detector state
    private static long sampleCount;
    private static long lastBeat = -1;
    private static double baseline, envelope, prevDev;
    private static int beats;
    private static final List<Integer> rr = new ArrayList<>();

    private OnSignalQualityListener signalQualityListener;
    private OnStateChangeListener stateChangeListener;
    private OnECGAlgoIndexListener indexListener;
    private OnECGHRVFDAlgoIndexListener fdListener;
    private OnECGHRVTDAlgoIndexListener tdListener;

    public NskAlgoSdk() {
        current = this;
    }

    public void setOnSignalQualityListener(OnSignalQualityListener l) { signalQualityListener = l; }
    public void setOnStateChangeListener(OnStateChangeListener l) { stateChangeListener = l; }
    public void setOnECGAlgoIndexListener(OnECGAlgoIndexListener l) { indexListener = l; }
    public void setOnECGHRVFDAlgoIndexListener(OnECGHRVFDAlgoIndexListener l) { fdListener = l; }
    public void setOnECGHRVTDAlgoIndexListener(OnECGHRVTDAlgoIndexListener l) { tdListener = l; }

    /** Only 512 Hz input is analysed; other rates are refused. */
    public boolean setBaudRate(int stream, int rate) {
        return stream == STREAM_ECG && rate == 3;
    }

    /**
     * algoTypes, dataPath and license are ignored here, and the call always returns 0. The
     * NeuroSky SDK, by contrast, sets up only the algorithms named by the bits of algoTypes,
     * whereas this detector runs on stream 6 whatever the mask holds.
     */
    public static int NskAlgoInit(int algoTypes, String dataPath, String license) {
        running = false;
        reset();
        return 0;
    }

    public static int NskAlgoUninit() {
        running = false;
        state(NskAlgoState.UNINITED, NskAlgoState.REASON_BY_USER);
        return 0;
    }

    public static int NskAlgoStart(boolean bulkMode) {
        if (!running) {
            running = true;
            reset();
            state(NskAlgoState.RUNNING, NskAlgoState.REASON_BY_USER);
        }
        return 0;
    }

    public static int NskAlgoStop() {
        if (running) {
            running = false;
            state(NskAlgoState.STOP, NskAlgoState.REASON_BY_USER);
        }
        return 0;
    }

    public static NskAlgoProfile[] NskAlgoProfiles() {
        return profiles.toArray(new NskAlgoProfile[0]);
    }

    public static boolean NskAlgoProfileUpdate(NskAlgoProfile profile) {
        if (profile == null || profile.dob == null) return false;
        NskAlgoProfile p = find(profile.userId);
        if (p == null) {
            profile.userId = nextUserId++;
            profiles.add(profile);
        } else if (p != profile) {
            profiles.set(profiles.indexOf(p), profile);
        }
        return true;
    }

    public static boolean NskAlgoProfileDelete(int userId) {
        if (activeProfile == userId) activeProfile = -1;
        return profiles.remove(find(userId));
    }

    public static boolean NskAlgoProfileActive(int userId) {
        if (find(userId) == null) return false;
        activeProfile = userId;
        return true;
    }

    public static byte[] NskAlgoProfileGetBaseline(int userId, int algoType) {
        NskAlgoProfile p = find(userId);
        return p == null ? null : p.baseline;
    }

    public static boolean NskAlgoProfileSetBaseline(int userId, int algoType, byte[] baseline) {
        NskAlgoProfile p = find(userId);
        if (p == null || baseline == null) return false;
        p.baseline = baseline.clone();
        return true;
    }

    /** Stream 6 carries ECG samples; stream 7 the packet size marker, which needs no work here. */
    public static int NskAlgoDataStream(int type, short[] data, int count) {
        if (!running || type != STREAM_ECG) return 0;
        for (int i = 0; i < count && i < data.length; i++) {
            sample(data[i]);
        }
        return 0;
    }

    public static int NskAlgoQueryOverallQuality(int type) {
        int quality;
        if (rr.isEmpty() || sampleCount - lastBeat > 3 * SAMPLE_RATE) {
            quality = 0;
        } else if (rr.size() < 2) {
            quality = 50;
        } else {
            int a = rr.get(rr.size() - 1), b = rr.get(rr.size() - 2);
            quality = Math.max(0, 100 - Math.abs(a - b) * 100 / Math.max(a, b));
        }
        NskAlgoSdk sdk = current;
        if (sdk != null && sdk.signalQualityListener != null) {
            sdk.signalQualityListener.onSignalQuality(quality >= 80 ? NskAlgoSignalQuality.GOOD
                    : quality >= 50 ? NskAlgoSignalQuality.MEDIUM
                    : quality > 0 ? NskAlgoSignalQuality.POOR : NskAlgoSignalQuality.NOT_DETECTED);
            sdk.signalQualityListener.onOverallSignalQuality(quality);
        }
        return 0;
    }

    private static NskAlgoProfile find(int userId) {
        for (NskAlgoProfile p : profiles) {
            if (p.userId == userId) return p;
        }
        return null;
    }

    private static void reset() {
        sampleCount = 0;
        lastBeat = -1;
        baseline = 0;
        envelope = 0;
        prevDev = 0;
        beats = 0;
        rr.clear();
    }

    private static void state(int state, int reason) {
        NskAlgoSdk sdk = current;
        if (sdk != null && sdk.stateChangeListener != null) {
            sdk.stateChangeListener.onStateChange(state, reason);
        }
    }

    private static void index(int type, int value) {
        NskAlgoSdk sdk = current;
        if (sdk != null && sdk.indexListener != null) {
            sdk.indexListener.onECGAlgoIndex(type, value);
        }
    }

    /** R peak: the sample rises through half of the decaying peak envelope, 250 ms after the last. */
    private static void sample(short x) {
        sampleCount++;
        baseline = sampleCount == 1 ? x : baseline + (x - baseline) / 64.0;
        double dev = x - baseline;
        envelope = Math.max(envelope * 0.9995, Math.abs(dev));
        boolean rising = dev > envelope / 2 && prevDev <= envelope / 2 && envelope > 0;
        prevDev = dev;
        if (!rising || (lastBeat >= 0 && sampleCount - lastBeat < SAMPLE_RATE / 4)) return;
        if (lastBeat >= 0) {
            beat((int) ((sampleCount - lastBeat) * 1000 / SAMPLE_RATE));
        }
        lastBeat = sampleCount;
    }

    private static void beat(int interval) {
        beats++;
        rr.add(interval);
        List<Integer> recent = rr.subList(Math.max(0, rr.size() - 8), rr.size());
        int mean = 0;
        for (int v : recent) mean += v;
        mean /= recent.size();
        Integer[] sorted = recent.toArray(new Integer[0]);
        Arrays.sort(sorted);
        index(8, 1);
        index(11, beats);
        index(4, interval);
        index(1, 60000 / mean);
        index(2, 60000 / sorted[sorted.length / 2]);
        if (beats % 30 == 0) {
            indexes();
        }
    }

    private static void indexes() {
        double mean = 0;
        for (int v : rr) mean += v;
        mean /= rr.size();
        double var = 0, sq = 0;
        int nn20 = 0, nn50 = 0;
        for (int i = 0; i < rr.size(); i++) {
            var += (rr.get(i) - mean) * (rr.get(i) - mean);
            if (i > 0) {
                int d = Math.abs(rr.get(i) - rr.get(i - 1));
                sq += d * d;
                if (d > 20) nn20++;
                if (d > 50) nn50++;
            }
        }
        float sdnn = (float) Math.sqrt(var / rr.size());
        float rmssd = (float) Math.sqrt(sq / (rr.size() - 1));
        int age = 30;
        NskAlgoProfile p = find(activeProfile);
        if (p != null && p.dob != null) {
            Calendar dob = Calendar.getInstance();
            dob.setTime(p.dob);
            age = Calendar.getInstance().get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        }
        index(5, Math.round(sdnn));
        index(10, clamp(Math.round(100 - sdnn), 1, 99));
        index(3, clamp(Math.round(rmssd * 1.5f), 1, 100));
        index(6, clamp(age + Math.round((50 - sdnn) / 2), 1, 120));
        index(12, (int) Math.round(60000.0 / mean / 4));
        NskAlgoSdk sdk = current;
        if (sdk != null && sdk.tdListener != null) {
            int n = rr.size() - 1;
            sdk.tdListener.onECGHRVTDAlgoIndexListener(sdnn, rmssd, 100f * nn20 / n, 100f * nn50 / n, rmssd);
        }
        if (p != null && p.baseline == null) {
            p.baseline = new byte[]{(byte) clamp(Math.round(sdnn), 0, 127), (byte) clamp((int) mean / 10, 0, 127)};
            index(13, 1);
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
