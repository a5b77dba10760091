// Stand-in for MPAndroidChart's PercentFormatter: shows a value as a percentage with one decimal.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {
    public String getFormattedValue(float value) {
        // No digit grouping here, unlike MPAndroidChart's "###,###,##0.0" pattern.
        return String.format(Locale.US, "%.1f %%", value);
    }
}
