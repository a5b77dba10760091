/*
 * Draws the current-value overlay of a trend chart, using the paint, rects and size fields it
 * inherits from ChartView. It draws a bottom rule and a vertical indicator line at 7/12 of the
 * clip width. Beside the line it draws the current value rounded to two decimals, with a unit
 * string below it. Callers set the public currentVal, which is read on each onDraw.
 */
package com.meldarix.ecgbox.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.meldarix.ecgbox.helper.RHelper;

public class TrendChartCurrent extends ChartView {

	public float currentVal = 0;
	private Context mContext;
	
	public TrendChartCurrent(Context context) {
		super(context);

		mContext = context;
		
		// The divider colour and 1-pixel stroke set here are what the first bottom rule is drawn
		// with.
		paint.setColor(m_intDividorLineColor);
		paint.setStrokeWidth(1);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas c) {
		c.getClipBounds(rect);

		float clipWidth = rect.width();
		float clipHeight = rect.height();

		// Draw Bottom Line
		float rect_mBottomHeight = rect.bottom - m_fBottomHeight;
		c.drawLine(rect.left, rect_mBottomHeight , rect.right, rect_mBottomHeight, paint);

		// Draw Indicator Line
		float rect_indicatorBottom = rect.bottom - m_fBottomHeight;
		// A 1200-pixel clip, for example, puts the indicator at x = 700.
		float rect_indicatorLineX = clipWidth * 7 / 12;
		paint.setColor(m_intIndicatorLineColor);
		paint.setStrokeWidth(2);
		c.drawLine(rect_indicatorLineX, rect.top, rect_indicatorLineX, rect_indicatorBottom, paint);
		
		// Draw value and unit
		paint.setColor(getColorByName("ecg_text_title"));
		paint.setTextSize(16 * m_fUnitSize);
		paint.setColor(getColorByName("ecg_text_title"));
		paint.setTextSize(23 * m_fUnitSize);

		// Rounds to two decimals: 72.456 becomes 7246 here and 72.46 after the division.
		double hr = Math.round(currentVal * 100.0f);
		String str_hr = doubleTrans(hr/100.00);

		paint.getTextBounds(str_hr, 0, str_hr.length(), bounds);
		float fDrawTextX = rect_indicatorLineX + 10 * m_fUnitSize;
		// (clipHeight - m_fBottomHeight) / 3 * 3 is the whole plot height, so this reduces to
		// rect.top plus five heights of the value text.
		float fDrawTextY = rect_indicatorBottom - (clipHeight - m_fBottomHeight)/3 * 3 + bounds.height() * 5;
		c.drawText(str_hr, fDrawTextX, fDrawTextY, paint);

		paint.setColor(Color.rgb(170,170,170));

		paint.setTextSize(14 * m_fUnitSize);
		String str_unit = getValueUnit(mViewPoint);
		paint.getTextBounds(str_unit, 0, str_unit.length(), bounds);
		// The unit baseline sits five unit-text heights plus 2 size units below the value's
		// baseline.
		fDrawTextY += bounds.height() * 5 + 2 * m_fUnitSize;
		c.drawText(str_unit, fDrawTextX, fDrawTextY, paint);
}

	/**
	 * Resolves a colour by resource name, using ContextCompat.getColor on API 23 and later and the
	 * theme-less Resources.getColor before that.
	 */
	private int getColorByName(String name) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(mContext, RHelper.getColorId(mContext,name));
		} else {
			return mContext.getResources().getColor(RHelper.getColorId(mContext,name));
		}
	}
}
