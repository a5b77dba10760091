// Stand-in for MPAndroidChart's LineChart: draws its LineData as lines over an x axis and a left
// and right y axis on a Canvas; a touch marks the nearest entry and shows the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mDrawGridBackground = false;
    private boolean mDrawBorders = false;
    private int mBorderColor = Color.BLACK;
    // the last drawn frame, to map touches back to entries
    private RectF mFrame;
    private float mXMin, mXMax, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * Stored but never read here, so this stub has no pinch zoom, unlike MPAndroidChart, where
     * this setting turns on scaling by gesture.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    @Override
    protected boolean hasValues() {
        for (ILineDataSet set : mData.getDataSets())
            if (!set.getEntries().isEmpty())
                return true;
        return false;
    }

    @Override
    protected List<Object[]> getLegendItems() {
        List<Object[]> items = new ArrayList<>();
        for (ILineDataSet set : mData.getDataSets())
            if (set.getLabel() != null && set.getLabel().length() > 0)
                items.add(new Object[]{set.getLabel(), set.getColor()});
        return items;
    }

    private float px(float x) {
        return mFrame.left + (x - mXMin) / (mXMax - mXMin) * mFrame.width();
    }

    private float py(float y) {
        return mFrame.bottom - (y - mYMin) / (mYMax - mYMin) * mFrame.height();
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled())
            return 0;
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0;
        for (int i = 0; i < axis.getLabelCount(); i++)
            w = Math.max(w, mTextPaint.measureText(axis.getFormattedLabel(mYMin + i * (mYMax - mYMin) / (axis.getLabelCount() - 1))));
        return w + dp(5);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets())
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        float space = (yMax - yMin) * 0.1f;
        mXMin = mXAxis.getMinimum(xMin);
        mXMax = mXAxis.getMaximum(xMax);
        // Both y ranges come from the left axis only, so the right axis labels repeat its scale;
        // MPAndroidChart gives each axis its own range from the data sets bound to it.
        mYMin = mAxisLeft.getMinimum(yMin - space);
        mYMax = mAxisLeft.getMaximum(yMax + space);
        if (mXMax <= mXMin)
            mXMax = mXMin + 1;
        if (mYMax <= mYMin) {
            mYMin -= 1;
            mYMax += 1;
        }
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = xLabels ? mTextPaint.getFontSpacing() : 0;
        RectF frame = new RectF(content);
        frame.inset(0, mTextPaint.getFontSpacing() / 2);
        frame.left += labelWidth(mAxisLeft);
        frame.right -= labelWidth(mAxisRight);
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM)
            frame.bottom -= xLabelHeight;
        else
            frame.top += xLabelHeight;
        mFrame = frame;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(frame, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        // y axes: grid, labels, lines
        drawYAxis(canvas, mAxisLeft, frame.left, Paint.Align.RIGHT, -dp(4));
        drawYAxis(canvas, mAxisRight, frame.right, Paint.Align.LEFT, dp(4));
        // x axis
        if (mXAxis.isEnabled()) {
            int count = mXAxis.getLabelCount();
            float step = (mXMax - mXMin) / (count - 1);
            if (!mXAxis.isForceLabelsEnabled())
                step = Math.max(1, Math.round(step));
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            for (float x = mXMin; x <= mXMax + step / 1000; x += step) {
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(mXAxis.getGridColor());
                    canvas.drawLine(px(x), frame.top, px(x), frame.bottom, mPaint);
                }
                if (xLabels)
                    canvas.drawText(mXAxis.getFormattedLabel(x), px(x),
                            bottom ? frame.bottom - mTextPaint.ascent() : frame.top - mTextPaint.descent(), mTextPaint);
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(Color.GRAY);
                float y = bottom ? frame.bottom : frame.top;
                canvas.drawLine(frame.left, y, frame.right, y, mPaint);
            }
        }
        if (mDrawBorders) {
            mPaint.setColor(mBorderColor);
            canvas.drawRect(frame, mPaint);
        }
        // the series
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                if (i == 0)
                    path.moveTo(px(entries.get(i).getX()), py(entries.get(i).getY()));
                else
                    path.lineTo(px(entries.get(i).getX()), py(entries.get(i).getY()));
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setTextSize(dp(mData.getValueTextSize()));
            mTextPaint.setColor(mData.getValueTextColor(set.getValueTextColor()));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                float x = px(e.getX()), y = py(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, dp(Math.min(set.getCircleHoleRadius(), set.getCircleRadius() / 2)), mPaint);
                    }
                }
                if (set.isDrawValuesEnabled())
                    canvas.drawText(formatValue(e.getY()), x, y - dp(set.getCircleRadius() + 3), mTextPaint);
            }
            for (Entry e : mHighlighted) {
                if (!entries.contains(e))
                    continue;
                mPaint.setColor(set.getHighLightColor());
                mPaint.setStrokeWidth(dp(1));
                canvas.drawLine(px(e.getX()), frame.top, px(e.getX()), frame.bottom, mPaint);
                canvas.drawLine(frame.left, py(e.getY()), frame.right, py(e.getY()), mPaint);
                if (mMarker != null) {
                    mMarker.refreshContent(e);
                    mMarker.draw(canvas, px(e.getX()), py(e.getY()));
                }
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, float offset) {
        if (!axis.isEnabled())
            return;
        int count = axis.getLabelCount();
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(align);
        for (int i = 0; i < count; i++) {
            float v = mYMin + i * (mYMax - mYMin) / (count - 1);
            // Grid lines come only from the left axis here; MPAndroidChart also draws the right
            // axis's grid lines when they are enabled.
            if (axis.isDrawGridLinesEnabled() && axis == mAxisLeft) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(mFrame.left, py(v), mFrame.right, py(v), mPaint);
            }
            if (axis.isDrawLabelsEnabled())
                canvas.drawText(axis.getFormattedLabel(v), x + offset, py(v) - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(x, mFrame.top, x, mFrame.bottom, mPaint);
        }
    }

    private static String formatValue(float v) {
        return String.format(Locale.US, "%.1f", v);
    }

    /** A touch or drag marks the entry nearest to it on x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mFrame == null || !hasValues())
            return super.onTouchEvent(event);
        // With drag on, a move only shifts the mark to the nearest entry; MPAndroidChart pans the
        // chart on a drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN || (mDragEnabled && event.getAction() == MotionEvent.ACTION_MOVE)) {
            Entry nearest = null;
            float best = Float.MAX_VALUE;
            for (ILineDataSet set : mData.getDataSets())
                for (Entry e : set.getEntries()) {
                    float d = Math.abs(px(e.getX()) - event.getX()) + Math.abs(py(e.getY()) - event.getY()) / 4;
                    if (d < best) {
                        best = d;
                        nearest = e;
                    }
                }
            highlightValues(nearest == null ? null : new Entry[]{nearest});
            return true;
        }
        return true;
    }
}
