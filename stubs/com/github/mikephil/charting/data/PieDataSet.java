// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie and how they are drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float mSliceSpace = 0f;
    private float mSelectionShift = 18f;
    private float mLinePart1Offset = 75f;
    private float mLinePart1Length = 0.3f;
    private float mLinePart2Length = 0.4f;
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
    private boolean mDrawIcons = true;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    public void setSliceSpace(float degrees) {
        // The space is stored exactly as given, while MPAndroidChart clamps it to 0..20 dp and
        // converts it to pixels.
        mSliceSpace = degrees;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }

    public void setValueLinePart1OffsetPercentage(float percent) {
        mLinePart1Offset = percent;
    }

    public float getValueLinePart1OffsetPercentage() {
        return mLinePart1Offset;
    }

    public void setValueLinePart1Length(float length) {
        mLinePart1Length = length;
    }

    public float getValueLinePart1Length() {
        return mLinePart1Length;
    }

    public void setValueLinePart2Length(float length) {
        mLinePart2Length = length;
    }

    public float getValueLinePart2Length() {
        return mLinePart2Length;
    }

    public void setYValuePosition(ValuePosition position) {
        mYValuePosition = position;
    }

    public ValuePosition getYValuePosition() {
        return mYValuePosition;
    }
}
