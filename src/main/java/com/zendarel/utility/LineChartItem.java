/*
 * Draws its chart data as a 200 dp line chart row in a list. getView reuses a LineChart it is
 * passed and styles a chart only when it has to build a new one. It then always binds this item's
 * data, which is held by ChartItem.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

/** One list row holding a line chart of the given data. */
public class LineChartItem extends ChartItem {

    /**
     * The context is not kept; getView receives it again on each call.
     */
    public LineChartItem(ChartData<?> cd, Context c) {
        super(cd);
    }

    @Override
    public int getItemType() {
        return TYPE_LINECHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        LineChart chart;
        // A null view or any other view type is not reused, so a recycled row of a different chart
        // type gets a fresh chart.
        if (convertView instanceof LineChart) {
            chart = (LineChart) convertView;
        } else {
            chart = new LineChart(c);
            // Converts 200 dp to pixels: at density 2.0 this is 400 px.
            int height = (int) (200 * c.getResources().getDisplayMetrics().density);
            chart.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            chart.getDescription().setEnabled(false);
            chart.setDrawGridBackground(false);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setDrawGridLines(false);
            chart.getAxisRight().setEnabled(false);
        }
        // The cast requires the data given to the constructor to be LineData, or it throws
        // ClassCastException here.
        chart.setData((LineData) mChartData);
        return chart;
    }
}
