/*
 * A base chart view that holds the drawing state a temperature chart needs. The constructor reads
 * a unit size from a dimension resource and loads all seven colors from named color resources, so
 * a view is ready to draw once it is built. The view range and view point fields are plain state
 * that callers set and read. The static helpers format numbers and choose one of three shared date
 * patterns by view range.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.ui.TemperatureChartActivity.VIEW_POINT;
import com.meldarix.temperature.ui.TemperatureChartActivity.VIEW_RANGE;

import java.text.SimpleDateFormat;

public class TemperatureChartView extends View {

	protected Context mContent = null;
	/**
	 * Pixel size of the "ecg_dp1" dimension; the bottom height and every font size passed to
	 * setPaint are multiples of it.
	 */
	protected float m_fUnitSize;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	protected Rect rect = new Rect();

	/**
	 * Defaults used until a caller changes them through the setters below.
	 */
	protected VIEW_RANGE mViewRange = VIEW_RANGE.DAY;
	protected VIEW_POINT mViewPoint = VIEW_POINT.EAR_TREND;
	
	public VIEW_RANGE getViewRange() {
		return mViewRange;
	}
	
	public void setViewRange(VIEW_RANGE mViewRange) {
		this.mViewRange = mViewRange;
	}
	
	public VIEW_POINT getViewPoint() {
		return mViewPoint;
	}
	
	public void setViewPoint(VIEW_POINT mViewPoint) {
		this.mViewPoint = mViewPoint;
	}
	
	/**
	 * Shared static formatters; getDateFormat returns these same instances rather than copies.
	 */
	public static final SimpleDateFormat dayFormat = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat weeklyFormat = new SimpleDateFormat("MM/dd");
    public static final SimpleDateFormat mothlyFormat = new SimpleDateFormat("dd");
     
    protected boolean redraw = false;
    protected Rect bounds = new Rect();

    protected float m_fBottomHeight;

    // colors
    protected int m_intTextColorValue;
    protected int m_intTextColorDarkGray;
    protected int m_intTextColorCurrentDate;
	protected int m_intTextColorGray;
    protected int m_intBlockColor;
    protected int m_intDividorLineColor;
    protected int m_intIndicatorLineColor;
        
	@SuppressWarnings("deprecation")
	public TemperatureChartView(Context context) {
		super(context);
		mContent = context;
		m_fUnitSize = getResources().getDimension(RHelper.getIdByName(mContent, "dimen", "ecg_dp1"));
		// Bottom strip height is forty units: if one unit resolves to 3 px, this is 120 px.
		m_fBottomHeight = 40 * m_fUnitSize;
		
		// init colors
        m_intTextColorValue = mContent.getResources().getColor(getColorId("tempsdk_trend_text_value_color"));
        m_intTextColorDarkGray = mContent.getResources().getColor(getColorId("tempsdk_trend_text_darkgray"));
        m_intTextColorCurrentDate = mContent.getResources().getColor(getColorId("tempsdk_trend_text_currentdate"));
        m_intTextColorGray = mContent.getResources().getColor(getColorId("tempsdk_trend_text_gray"));
        
        m_intBlockColor = mContent.getResources().getColor(getColorId("tempsdk_trend_block1"));
		m_intDividorLineColor = mContent.getResources().getColor(getColorId("tempsdk_trend_line_dividor"));
		m_intIndicatorLineColor = mContent.getResources().getColor(getColorId("tempsdk_trend_line_indicator"));
	}

	protected void setPaint(Paint paint, int color) {
		paint.setColor(color);
	}

	/**
	 * Font size is given in units, not pixels: with fontSize 12 and a unit of 2.0 px the text size
	 * becomes 24 px.
	 */
	protected void setPaint(Paint paint, int color, int fontSize) {
		paint.setColor(color);
		paint.setTextSize(fontSize * m_fUnitSize);
	}
	
	protected String getStringResource(String strResourceId) {
		return getResources().getString(RHelper.getStringId(mContent, strResourceId));
	}
	
	protected int getColorId(String strResourceId) {
		return RHelper.getColorId(mContent, strResourceId);
	}
	
	/**
	 * Returns the same unit string whatever viewPoint is passed.
	 */
	protected String getValueUnit(VIEW_POINT viewPoint) {
		return getStringResource("tempsdk_unit_c");
	}
	
	/**
	 * Drops the fraction only for whole values: 37.0 gives "37" because Math.round(37.0) - 37.0 is
	 * 0, while 36.5 gives "36.5".
	 */
	public static String doubleTrans(double d) {
        if (Math.round(d) - d == 0) {
            return String.valueOf((long) d);
        }
        return "" + d;
    }
	
	/**
	 * Maps each range to its pattern; a constant not listed leaves null, and a null viewRange
	 * throws in the switch.
	 */
	protected static SimpleDateFormat getDateFormat(VIEW_RANGE viewRange) {
		SimpleDateFormat dateFormat = null;
		switch (viewRange) {
		case DAY:
			dateFormat = dayFormat;
			break;
		case WEEKLY:
			dateFormat = weeklyFormat;
			break;
		case MOTHLY:
			dateFormat = mothlyFormat;
			break;
		}
		return dateFormat;
	}
}
