/*
 * Receives the start and end of a drag or tap scroll; each wheel class calls the overload taking
 * its own type.
 */
package com.landaNix.util;

/**
 * Told when the user starts and stops scrolling a wheel.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);

    void onScrollingStarted(WheelView3 wheel);

    void onScrollingFinished(WheelView3 wheel);
}
