/*
 * Draws the vertical label column of the temperature trend chart: a filled block above the bottom
 * band, a line along the top of the band, and four tick marks with text labels stacked upward. The
 * labels default to 34, 37, 40 and 43 and can be replaced through setLabel. onDraw runs the base
 * class drawing first and then drawLabel over it.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TrendChartLabel extends TemperatureChartView {

	List<String> dS1_rular = new ArrayList<String>();

	public TrendChartLabel(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		dS1_rular.clear();
		dS1_rular.add("34");
		dS1_rular.add("37");
		dS1_rular.add("40");
		dS1_rular.add("43");
	}

	/**
	 * Stores the given list itself, not a copy; it must hold at least four entries, since
	 * drawLabel reads indices 0 to 3 and a shorter list throws IndexOutOfBoundsException.
	 */
	public void setLabel(List<String> dS1_rular) {
		this.dS1_rular = dS1_rular;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLabel(canvas, paint, rect, bounds);
	}

	private void drawLabel(Canvas canvas, Paint paint, Rect rect, Rect bounds) {

		canvas.getClipBounds(rect);
		float width = rect.width();
		float height = rect.height();
		float bottom = rect.bottom - m_fBottomHeight;

		// Fill the chart area above the bottom band
		setPaint(paint, m_intBlockColor);
		canvas.drawRect(0, 0, rect.right, bottom, paint);

		canvas.drawLine(rect.left, rect.bottom - m_fBottomHeight, rect.right,
				rect.bottom - m_fBottomHeight, paint);

		// The area above the band is cut into fifths, and the four ticks sit one to four fifths
		// above the band: with a clip from 0 to 600 and a band of 100, perBottom is 100 and the
		// labels go at y 400, 300, 200 and 100, the first label lowest.
		float perBottom = (height - m_fBottomHeight) / 5;
		float left = width / 2 - 2 * m_fUnitSize;

		paint.setTextSize(16 * m_fUnitSize);
		paint.setColor(m_intTextColorGray); // gray

		bottom = bottom - perBottom;

		canvas.drawLine(rect.right - 4 * m_fUnitSize, bottom, rect.right, bottom, paint);
		paint.getTextBounds(dS1_rular.get(0), 0, dS1_rular.get(0).length(), bounds);
		// Each label is centred horizontally on left and vertically on its tick by moving its
		// baseline down half the text height.
		canvas.drawText(dS1_rular.get(0), left - bounds.width() / 2, bottom
				+ bounds.height() / 2, paint);

		bottom = bottom - perBottom;

		canvas.drawLine(rect.right - 4 * m_fUnitSize, bottom, rect.right, bottom, paint);
		paint.getTextBounds(dS1_rular.get(1), 0, dS1_rular.get(1).length(), bounds);
		canvas.drawText(dS1_rular.get(1), left - bounds.width() / 2, bottom
				+ bounds.height() / 2, paint);

		bottom = bottom - perBottom;

		canvas.drawLine(rect.right - 4 * m_fUnitSize, bottom, rect.right, bottom, paint);
		paint.getTextBounds(dS1_rular.get(2), 0, dS1_rular.get(2).length(), bounds);
		canvas.drawText(dS1_rular.get(2), left - bounds.width() / 2, bottom
				+ bounds.height() / 2, paint);

		bottom = bottom - perBottom;

		canvas.drawLine(rect.right - 4 * m_fUnitSize, bottom, rect.right, bottom, paint);
		paint.getTextBounds(dS1_rular.get(3), 0, dS1_rular.get(3).length(), bounds);
		canvas.drawText(dS1_rular.get(3), left - bounds.width() / 2, bottom
				+ bounds.height() / 2, paint);
	}
}
