/*
 * Stand-in for Flurry Analytics' FlurryAgentListener (com.flurry.android). The served Flurry package lacks
 * members the BLE test screen calls (onPageView, setLogEvents), so the analytics SDK gets this plain
 * stand-in; only what com.example.golden.MainActivity calls.
 */
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
