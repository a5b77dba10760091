/*
 * Stand-in for Flurry Analytics' FlurryAgent (com.flurry.android), an analytics service that is not rebuilt.
 * The served Flurry package lacks members the BLE test screen calls (onPageView, setLogEvents). Sessions
 * and events are only written to the log; a started session is reported to the listener given to the
 * Builder. Only what com.example.golden.MainActivity calls.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static FlurryAgentListener listener;
    private static boolean logEvents;

    private FlurryAgent() {
    }

    public static void onPageView() {
        Log.d(TAG, "page view");
    }

    public static void onStartSession(Context context) {
        Log.d(TAG, "session started");
        if (listener != null)
            listener.onSessionStarted();
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session ended");
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    /**
     * Events only reach logcat, and only after setLogEvents(true); Flurry sends them to its
     * service.
     */
    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (logEvents)
            Log.d(TAG, eventId + " " + parameters);
    }

    public static class Builder {
        private FlurryAgentListener builderListener;

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withPulseEnabled(boolean enabled) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            builderListener = listener;
            return this;
        }

        /**
         * Keeps only the listener; the API key and the other Builder options are ignored, unlike
         * Flurry, which sets up the agent with them.
         */
        public void build(Context context, String apiKey) {
            listener = builderListener;
        }
    }
}
