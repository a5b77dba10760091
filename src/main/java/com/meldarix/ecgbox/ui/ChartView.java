/*
 * Base view for the trend charts, holding the state its drawing code shares: the selected range
 * and point, one anti-aliased Paint, two Rect buffers, a density-based unit size, and text and
 * line colors read once in the constructor. Helpers map the range to one of three shared date
 * formats and the point to a unit string. doubleTrans prints a double without a trailing .0. The
 * Paint is recoloured and resized through setPaint before each use.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.meldarix.ecgbox.helper.Helper;

import java.text.SimpleDateFormat;

public class ChartView extends android.view.View {

	protected Context mContent = null; 
	/**
	 * One Paint is reused for every draw, and setPaint changes it in place, so each drawing step
	 * must set the color and size it needs instead of relying on the previous step.
	 */
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	protected Rect rect = new Rect();
	
	/**
	 * The view starts with a day range showing the heart rate trend. The setters below only store
	 * the new value and do not invalidate the view.
	 */
	protected HeartRhythmChartActivity.VIEW_RANGE mViewRange = HeartRhythmChartActivity.VIEW_RANGE.DAY;
	protected HeartRhythmChartActivity.VIEW_POINT mViewPoint = HeartRhythmChartActivity.VIEW_POINT.HR_TREND;
	
	protected float m_fBottomHeight= 0.0f;
	/**
	 * Pixel size of one unit, read from the ecg_dp1 dimension; the bottom height and text sizes
	 * are multiples of it.
	 */
	protected float m_fUnitSize = 0.0f;

	protected int m_intTextColorValue;
	protected int m_intTextColorDarkGray;
	protected int m_intTextColorCurrentDate;
	protected int m_intTextColorGray;
	protected int m_intBlockColor;
	protected int m_intDividorLineColor;
	protected int m_intIndicatorLineColor;

	protected boolean redraw = false;
	protected Rect bounds = new Rect();
	
	/**
	 * These static formats are shared by every chart view and chosen through getDateFormat.
	 */
	public static final SimpleDateFormat dayFormat = new SimpleDateFormat("HH:mm"); 
	public static final SimpleDateFormat weeklyFormat = new SimpleDateFormat("MM/dd");
	public static final SimpleDateFormat mothlyFormat = new SimpleDateFormat("dd");
	
	/**
	 * Constructor
	 * @param context
	 */
	public ChartView(Context context) {
		super(context);		
		mContent = context;
		
		m_fUnitSize = getResources().getDimension(Helper.R.getIdByName(mContent, "dimen", "ecg_dp1"));
		// The bottom area is 40 units, so a dimension that resolves to 2.0 px gives 80 px.
		m_fBottomHeight = 40 * m_fUnitSize;

		//文字顏色
		m_intTextColorValue = mContent.getResources().getColor(getColorId("ecg_trend_text_value_color"));
		m_intTextColorDarkGray= mContent.getResources().getColor(getColorId("ecg_trend_text_darkgray"));
		m_intTextColorCurrentDate=mContent.getResources().getColor(getColorId("ecg_trend_text_currentdate"));
		m_intTextColorGray= mContent.getResources().getColor(getColorId("ecg_trend_text_gray"));
		//圖示顏色
		m_intBlockColor = mContent.getResources().getColor(getColorId("ecg_trend_block1"));
		m_intDividorLineColor = mContent.getResources().getColor(getColorId("ecg_trend_line_dividor"));
		m_intIndicatorLineColor= mContent.getResources().getColor(getColorId("ecg_trend_line_indicator"));
	}
	
	/**
	 * 回傳View Range
	 */
	public HeartRhythmChartActivity.VIEW_RANGE getViewRange() {
		return mViewRange;//目前範圍	
	}
	
	/**
	 * 設定View Range
	 * @param range
	 */
	public void setViewRange(HeartRhythmChartActivity.VIEW_RANGE range) {
		mViewRange=range;
	}
	
	public HeartRhythmChartActivity.VIEW_POINT getViewPoint() {
		return mViewPoint;
	}
	
	public void setViewPoint(HeartRhythmChartActivity.VIEW_POINT point) {
		mViewPoint = point;		
	}
	
	/**
	 * 設定繪圖顏色
	 * @param p
	 * @param color
	 */
	protected void setPaint(Paint p, int color) {
		p.setColor(color);
	}
	
	protected void setPaint(Paint p, int color, int size) {
		p.setColor(color);
		// Text size is given in units, so a size of 12 with a 2.0 px unit sets 24 px.
		p.setTextSize(size * m_fUnitSize);		
	}
	
    protected String getStringResource(String strName){
      return  getResources().getString(Helper.R.getStringId(mContent, strName));
    }
    
    protected int getColorId(String strName){
      return  Helper.R.getColorId(mContent, strName);
    }
	
	/**
	 * A whole value prints without a fraction: 72.0 gives "72" because rounding leaves no
	 * difference. 72.5 keeps its digits and gives "72.5".
	 */
	public static String doubleTrans(double d){                   
        if(Math.round(d)-d ==0){                                                  
        	return String.valueOf((long)d);                                              
        }                                                                         
        return ""+d;	                                                  
    }
	
	//根據顯示範圍，決定時間格式
	protected static SimpleDateFormat getDateFormat(HeartRhythmChartActivity.VIEW_RANGE intRange) {
		// Any range other than these three returns null, so callers must check before formatting.
		switch (intRange) {
		case DAY:
			return dayFormat;
		case WEEKLY:
			return weeklyFormat;
		case MOTHLY:
			return mothlyFormat;
		default:
			return (SimpleDateFormat)null;
		}
	}
	
	//根據顯示項目回傳心跳/活力年齡的單位
	protected String getValueUnit(HeartRhythmChartActivity.VIEW_POINT showPointType) {
		// Point types other than the two listed return null.
		switch (showPointType) {
		case HR_TREND:
			return getStringResource("ecg_hr_unit");
		case VITALITY_AGE:
			return getStringResource("ecg_vitality_age_unit");		
		default:
			return null;
		}
	}
	

}
