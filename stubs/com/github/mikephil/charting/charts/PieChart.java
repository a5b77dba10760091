// Stand-in for MPAndroidChart's PieChart: draws its PieData as slices on a Canvas, values inside
// or outside the slices (as percentages when asked); a tap marks a slice, a drag turns the pie.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues = false;
    private boolean mDrawEntryLabels = true;
    private boolean mDrawHole = true;
    private boolean mRotationEnabled = true;
    private float mRotationAngle = 270f;
    private float mCenterX, mCenterY, mRadius;
    private float mTouchAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    @Override
    protected boolean hasValues() {
        return !mData.getDataSet().getEntries().isEmpty();
    }

    @Override
    protected List<Object[]> getLegendItems() {
        List<Object[]> items = new ArrayList<>();
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntries().size(); i++)
            items.add(new Object[]{set.getEntries().get(i).getLabel(), set.getColor(i)});
        return items;
    }

    private float total() {
        float total = 0;
        for (PieEntry e : mData.getDataSet().getEntries())
            total += Math.abs(e.getY());
        return total;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float half = Math.min(content.width(), content.height()) / 2;
        mRadius = outside ? half / (1 + set.getValueLinePart1Length()) - dp(8) : half - dp(set.getSelectionShift());
        mCenterX = content.centerX();
        mCenterY = content.centerY();
        float total = total();
        float angle = mRotationAngle;
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = total == 0 ? 0 : Math.abs(e.getY()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2);
            float shift = mHighlighted.contains(e) ? dp(set.getSelectionShift()) : 0;
            float cx = mCenterX + (float) Math.cos(mid) * shift, cy = mCenterY + (float) Math.sin(mid) * shift;
            RectF oval = new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            if (set.getSliceSpace() > 0 && set.getEntries().size() > 1) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(set.getSliceSpace()));
                mPaint.setColor(Color.WHITE);
                canvas.drawArc(oval, angle, sweep, true, mPaint);
            }
            if (sweep > 0) {
                float value = mUsePercentValues && total != 0 ? Math.abs(e.getY()) / total * 100f : e.getY();
                String text = mData.getValueFormatter() != null ? mData.getValueFormatter().getFormattedValue(value)
                        : String.format(Locale.US, "%.1f", value);
                mTextPaint.setColor(mData.getValueTextColor(set.getValueTextColor()));
                float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
                if (set.isDrawValuesEnabled() && outside) {
                    float r1 = mRadius * set.getValueLinePart1OffsetPercentage() / 100f;
                    float r2 = mRadius * (1 + set.getValueLinePart1Length());
                    float x2 = cx + cos * r2, y2 = cy + sin * r2;
                    float x3 = x2 + (cos >= 0 ? 1 : -1) * mRadius * set.getValueLinePart2Length() * 0.5f;
                    mPaint.setStrokeWidth(dp(1));
                    mPaint.setColor(set.getColor(i));
                    canvas.drawLine(cx + cos * r1, cy + sin * r1, x2, y2, mPaint);
                    canvas.drawLine(x2, y2, x3, y2, mPaint);
                    mTextPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, x3 + (cos >= 0 ? dp(2) : -dp(2)), y2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
                } else if (set.isDrawValuesEnabled()) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, cx + cos * mRadius * 0.7f, cy + sin * mRadius * 0.7f, mTextPaint);
                }
                if (mDrawEntryLabels && e.getLabel() != null) {
                    mTextPaint.setColor(Color.WHITE);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(e.getLabel(), cx + cos * mRadius * 0.7f,
                            cy + sin * mRadius * 0.7f + mTextPaint.getFontSpacing(), mTextPaint);
                }
            }
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            // Only a plain hole is drawn; MPAndroidChart also draws a translucent ring around the
            // hole and any centre text.
            canvas.drawCircle(mCenterX, mCenterY, mRadius * 0.5f, mPaint);
        }
    }

    private float angleOf(float x, float y) {
        return (float) ((Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX)) + 360) % 360);
    }

    /** A tap inside the pie marks the slice under it; a drag turns the pie when rotation is on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mRadius <= 0 || !hasValues())
            return super.onTouchEvent(event);
        float a = angleOf(event.getX(), event.getY());
        // The slice is marked on touch down here; MPAndroidChart marks it only on a completed
        // single tap, so a drag there turns the pie without marking a slice.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchAngle = a;
            float dist = (float) Math.hypot(event.getX() - mCenterX, event.getY() - mCenterY);
            Entry hit = null;
            if (dist <= mRadius) {
                float start = mRotationAngle, total = total();
                for (PieEntry e : mData.getDataSet().getEntries()) {
                    float sweep = total == 0 ? 0 : Math.abs(e.getY()) / total * 360f;
                    if (((a - start) % 360 + 360) % 360 < sweep)
                        hit = e;
                    start += sweep;
                    if (hit != null)
                        break;
                }
            }
            highlightValues(hit == null || mHighlighted.contains(hit) ? null : new Entry[]{hit});
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mRotationEnabled) {
            mRotationAngle = (mRotationAngle + a - mTouchAngle) % 360;
            mTouchAngle = a;
            invalidate();
        }
        return true;
    }
}
