package com.zendarel.utility;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/** baseobject for all Chart types */
public abstract class ChartItem {

    /**
     * The constructor is package-private, so only classes in this package can subclass ChartItem.
     */
    ChartItem(ChartData<?> cd) {
        this.mChartData = cd;
    }

    static final int TYPE_LINECHART = 1;

    ChartData<?> mChartData;

    /** Returns the type of this Adapter-specific item. */
    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);
}
