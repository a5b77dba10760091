// Stand-in for MPAndroidChart's ColorTemplate: a ready palette of soft, distinct colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * These five colours differ from MPAndroidChart's VORDIPLOM palette.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(120, 190, 240), Color.rgb(250, 160, 90), Color.rgb(130, 210, 130),
            Color.rgb(230, 120, 160), Color.rgb(240, 220, 110)
    };
}
