/*
 * Draws the y-axis label strip beside a trend chart. It fills the plot area with the block colour
 * and draws the bottom rule. It then marks four evenly spaced ticks on the right edge, each with a
 * centred text label taken from dS1_rular. The labels default to 60, 80, 100 and 120 from the
 * bottom up, and setLabel can replace them.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TrendChartLabel extends ChartView {

	/**
	 * Read by index 0 to 3 in drawLabel, from the bottom tick to the top tick.
	 */
	List<String> dS1_rular = new ArrayList<String>();
	
	public TrendChartLabel(Context context) {
		super(context);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		
		dS1_rular.clear();
		dS1_rular.add("60");
		dS1_rular.add("80");
		dS1_rular.add("100");
		dS1_rular.add("120");
	}
	
	/**
	 * Replaces the list by reference; it needs at least four entries or drawLabel throws
	 * IndexOutOfBoundsException, and entries past the fourth are not drawn.
	 */
	public void setLabel(List<String> labels) {
		dS1_rular = labels;
	}

	@Override
	public void onDraw(Canvas c) {
		// ChartView's own drawing runs first, so the label strip paints over it.
		super.onDraw(c);
		drawLabel(c, paint, rect, bounds);
	}

	private void drawLabel(Canvas canvas, Paint p, Rect rect, Rect bounds) {
		canvas.getClipBounds(rect);
		float clipWidth = rect.width();
		float clipHeight = rect.height();

		// Draw BlockColor
		float rect_mBottomHeight = rect.bottom - m_fBottomHeight;
		setPaint(p, m_intBlockColor);
		// The block and the bottom rule share the block paint, because the text colour is set only
		// after both are drawn.
		canvas.drawRect(0, 0, rect.right, rect_mBottomHeight, p);

		canvas.drawLine(rect.left, rect_mBottomHeight , rect.right, rect_mBottomHeight, p);

		/************************** Begin Draw Ruler ***************************/
		float delta = (clipHeight - m_fBottomHeight) / 5;

		// x centre of the label text
		float textX = clipWidth / 2 - 2 * m_fUnitSize;
		
		p.setTextSize(16 * m_fUnitSize);
		p.setColor(m_intTextColorGray);

		// The plot height is split into five steps, and ticks sit one to four steps above the
		// bottom rule: a 500-pixel plot gives ticks 100, 200, 300 and 400 pixels up, leaving the
		// top step empty.
		float lineY = rect_mBottomHeight - delta;
		// Each tick is 4 size units long and ends at the right edge.
		canvas.drawLine(rect.right - 4 * m_fUnitSize , lineY, rect.right, lineY, p);
		p.getTextBounds(dS1_rular.get(0), 0, dS1_rular.get(0).length(), bounds);
		float space= bounds.width() / 2;
		// Subtracting half the text width centres the label on textX, and adding half the text
		// height roughly centres it vertically on the tick.
		canvas.drawText(dS1_rular.get(0), textX - space, bounds.height() / 2 + lineY, p);

		lineY -= delta;
		canvas.drawLine(rect.right - 4 * m_fUnitSize , lineY, rect.right, lineY, p);
		p.getTextBounds(dS1_rular.get(1), 0, dS1_rular.get(1).length(), bounds);
		space= bounds.width() / 2;
		canvas.drawText(dS1_rular.get(1), textX - space, bounds.height() / 2 + lineY, p);

		lineY -= delta;
		canvas.drawLine(rect.right - 4 * m_fUnitSize , lineY, rect.right, lineY, p);
		p.getTextBounds(dS1_rular.get(2), 0, dS1_rular.get(2).length(), bounds);
		space= bounds.width() / 2;
		canvas.drawText(dS1_rular.get(2), textX - space, bounds.height() / 2 + lineY, p);

		lineY -= delta;
		canvas.drawLine(rect.right - 4 * m_fUnitSize , lineY, rect.right, lineY, p);
		p.getTextBounds(dS1_rular.get(3), 0, dS1_rular.get(3).length(), bounds);
		space= bounds.width() / 2;
		canvas.drawText(dS1_rular.get(3), textX - space, lineY + bounds.height() / 2, p);
	}
}
