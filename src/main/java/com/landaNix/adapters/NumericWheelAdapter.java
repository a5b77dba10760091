package com.landaNix.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    
    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;
    private int iCnt;
    
    // format
    private String format;

    /**
     * Constructor
     * @param context the current context
     */
    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, 1, null);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format){
    	this(context, minValue, maxValue, 1, format);
    }
    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, int iCnt, String format){
    	super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		// iCnt is the step between consecutive values and must not be zero.
		this.iCnt = iCnt;
		this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the range yields null rather than throwing.
        if (index >= 0 && index < getItemsCount()) {
            // Example: minValue 0, step 5, index 3 gives 15.
            int value = minValue + index*iCnt;
            return format!=null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Integer division drops a partial last step. For 0..59 with step 5 this gives 59/5+1 = 12
        // items, the last being 55. A step of 0 throws ArithmeticException.
        return (maxValue - minValue)/iCnt + 1;
    }
}
