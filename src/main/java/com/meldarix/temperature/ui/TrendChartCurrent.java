/*
 * Draws the current-reading marker of the trend chart with the paint, rect, bounds and sizing
 * fields of TemperatureChartView. onDraw draws a divider above the bottom band and a vertical
 * indicator at 7/12 of the width. It then writes currentVal with one decimal, and its unit, to the
 * right of the indicator. To change the number shown, set currentVal before a redraw.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.meldarix.temperature.helper.RHelper;

public class TrendChartCurrent extends TemperatureChartView {

	private Context mContext;

	public float currentVal = 0.0f;

	public TrendChartCurrent(Context context) {
		super(context);
		mContext = context;
		paint.setColor(m_intDividorLineColor);
		paint.setStrokeWidth(1);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.getClipBounds(rect);
		float width = rect.width();
		float height = rect.height();
		float bottom = rect.bottom - m_fBottomHeight;
		canvas.drawLine(rect.left, bottom, rect.right, bottom, paint);

		float top = rect.bottom - m_fBottomHeight;
		float left = width * 7 / 12;
		paint.setColor(m_intIndicatorLineColor);
		paint.setStrokeWidth(2);
		canvas.drawLine(left, rect.top, left, top, paint);

		// 畫底下的數值和量測標題
		paint.setColor(getColorByName("tempsdk_trend_text_title"));
		paint.setTextSize(16 * m_fUnitSize);


		paint.setColor(getColorByName("tempsdk_trend_text_title"));
		paint.setTextSize(23 * m_fUnitSize);

		String value = String.format("%2.1f", currentVal);
		paint.getTextBounds(value, 0, value.length(), bounds);
		left = left + 10 * m_fUnitSize;
		// (height - m_fBottomHeight) / 3 * 3 cancels out, so the value baseline lands five text
		// heights below the top of the clip: with a clip top of 0 and text 20 pixels high, at y
		// 100.
		top = top - (height - m_fBottomHeight) / 3 * 3 + bounds.height() * 5;
		canvas.drawText(value, left, top, paint);

		paint.setColor(Color.rgb(170, 170, 170)); // gray
		paint.setTextSize(14 * m_fUnitSize);

		String unit = getValueUnit(mViewPoint);
		paint.getTextBounds(unit, 0, unit.length(), bounds);
		// The unit goes two size units plus five of its own text heights below the value.
		top = top + 2 * m_fUnitSize + bounds.height() * 5;
		canvas.drawText(unit, left, top, paint);
	}

	/**
	 * Resolves a colour resource by name; API 23 and up go through ContextCompat, older releases
	 * through Resources.getColor.
	 */
	private int getColorByName(String resName){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, resName));
		}else {
			return mContext.getResources().getColor(RHelper.getColorId(mContext, resName));
		}
	}
}
