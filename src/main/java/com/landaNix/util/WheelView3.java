/*
 * Repeats WheelView's three notify methods so that this has the static type WheelView3. Java's
 * overload resolution then calls the listeners' WheelView3 methods instead of the WheelView ones.
 */
package com.landaNix.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel used by the alarm screens. It works as WheelView and tells its listeners through
 * their WheelView3 methods.
 */
public class WheelView3 extends WheelView {

    public WheelView3(Context context) {
        super(context);
    }

    public WheelView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            // The same call in WheelView selects onChanged(WheelView, ...); here it selects the
            // WheelView3 overload.
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    @Override
    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
