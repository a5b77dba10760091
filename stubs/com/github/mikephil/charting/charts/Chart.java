// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting, not served by Maven Central):
// the View that holds a chart's data, legend, description and marker, and draws them on a Canvas.
// LineChart and PieChart draw the data itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected MarkerView mMarker;
    protected final List<Entry> mHighlighted = new ArrayList<>();
    protected final float[] mExtraOffsets = new float[4];
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        mHighlighted.clear();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    /** null hides the description. */
    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /** Marks the given entries; null clears the marks. */
    public void highlightValues(Entry[] entries) {
        mHighlighted.clear();
        if (entries != null)
            mHighlighted.addAll(Arrays.asList(entries));
        invalidate();
    }

    /**
     * Returns the live list of marked entries, where MPAndroidChart's getHighlighted returns an
     * array of Highlight objects.
     */
    public List<Entry> getHighlighted() {
        return mHighlighted;
    }

    /** Extra room around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Labels and colours the legend shows. */
    protected abstract List<Object[]> getLegendItems();

    protected abstract boolean hasValues();

    protected abstract void drawChart(Canvas canvas, RectF content);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !hasValues()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        RectF content = new RectF(getPaddingLeft() + dp(mExtraOffsets[0]) + dp(5),
                getPaddingTop() + dp(mExtraOffsets[1]) + dp(5),
                getWidth() - getPaddingRight() - dp(mExtraOffsets[2]) - dp(5),
                getHeight() - getPaddingBottom() - dp(mExtraOffsets[3]) - dp(5));
        if (mLegend.isEnabled())
            drawLegend(canvas, content);
        if (mDescription != null && mDescription.isEnabled() && mDescription.getText().length() > 0) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), content.right, content.bottom, mTextPaint);
            content.bottom -= mTextPaint.getFontSpacing();
        }
        drawChart(canvas, content);
    }

    /** Draws the legend rows at the top or bottom of content and takes their room from it. */
    private void drawLegend(Canvas canvas, RectF content) {
        List<Object[]> items = getLegendItems();
        if (items.isEmpty())
            return;
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float form = dp(mLegend.getFormSize());
        float gap = dp(6);
        float lineHeight = Math.max(form, mTextPaint.getFontSpacing());
        // split into rows
        List<List<Object[]>> rows = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        List<Object[]> row = new ArrayList<>();
        float width = 0;
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        for (Object[] item : items) {
            float w = form + gap / 2 + mTextPaint.measureText(String.valueOf(item[0])) + gap;
            if (!row.isEmpty() && (vertical || width + w > content.width())) {
                rows.add(row);
                widths.add(width);
                row = new ArrayList<>();
                width = 0;
            }
            row.add(item);
            width += w;
        }
        rows.add(row);
        widths.add(width);
        float total = rows.size() * lineHeight;
        boolean top = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float y = top ? content.top : content.bottom - total;
        for (int r = 0; r < rows.size(); r++) {
            float x = content.left;
            if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER)
                x = content.centerX() - widths.get(r) / 2;
            else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT)
                x = content.right - widths.get(r);
            for (Object[] item : rows.get(r)) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor((Integer) item[1]);
                canvas.drawRect(x, y + (lineHeight - form) / 2, x + form, y + (lineHeight + form) / 2, mPaint);
                x += form + gap / 2;
                mTextPaint.setColor(mLegend.getTextColor());
                canvas.drawText(String.valueOf(item[0]), x, y + lineHeight / 2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
                x += mTextPaint.measureText(String.valueOf(item[0])) + gap;
            }
            y += lineHeight;
        }
        if (!mLegend.isDrawInsideEnabled()) {
            if (top)
                content.top += total + gap;
            else
                content.bottom -= total + gap;
        }
    }
}
