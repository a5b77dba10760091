/*
 * Only extends LinearLayout and declares a listener type for tab presses; both constructors pass
 * their arguments straight up, and no tabs are built or listener called here.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tab buttons at the top of a two-page screen. A tab press is handed on as the pressed view
 * and its index.
 */
public class TabSwitcher extends LinearLayout {

    public interface OnItemClickLisener {
        void onItemClickLisener(View view, int index);
    }

    public TabSwitcher(Context context) {
        super(context);
    }

    /**
     * Android uses this form when it inflates the view from an XML layout.
     */
    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
