/*
 * Receives a wheel's old and new item index; each wheel class calls its own overload.
 */
package com.landaNix.util;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);

    void onChanged(WheelView3 wheel, int oldValue, int newValue);
}
