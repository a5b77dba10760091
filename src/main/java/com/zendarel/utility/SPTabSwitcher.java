/*
 * Only extends LinearLayout and declares a listener type for tab presses; both constructors pass
 * their arguments straight up, and nothing in this class builds tabs or calls the listener.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tab buttons at the top of a screen with two or three pages (SP style). A tab press is handed on as the pressed view
 * and its index.
 */
public class SPTabSwitcher extends LinearLayout {

    public interface OnItemClickLisener {
        void onItemClickLisener(View view, int index);
    }

    public SPTabSwitcher(Context context) {
        super(context);
    }

    /**
     * Android uses this (Context, AttributeSet) form when it inflates the view from an XML layout.
     */
    public SPTabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
