// Stand-in for MPAndroidChart's ChartData: the series of one chart plus the text settings of
// their values.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T> {
    protected List<T> mDataSets;
    protected PercentFormatter mValueFormatter;
    protected float mValueTextSize = 9f;
    protected Integer mValueTextColor;

    public ChartData(List<T> sets) {
        mDataSets = sets == null ? new ArrayList<T>() : sets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        mValueFormatter = formatter;
    }

    public PercentFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        // The colour is kept on the data and read through getValueTextColor, while MPAndroidChart
        // writes it into every data set.
        mValueTextColor = color;
    }

    /** The colour set on the data, else the data set's own. */
    public int getValueTextColor(int setColor) {
        return mValueTextColor != null ? mValueTextColor : setColor;
    }
}
