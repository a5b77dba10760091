// Stand-in for MPAndroidChart's PieData: the one slice set of a PieChart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet set) {
        super(new ArrayList<>(Collections.singletonList(set)));
    }

    public PieDataSet getDataSet() {
        return mDataSets.get(0);
    }
}
