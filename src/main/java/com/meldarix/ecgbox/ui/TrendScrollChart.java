/*
 * Draws a horizontally scrolling trend line of values, with a time label under each point, and
 * reports the value that sits under a fixed indicator. onMeasure sizes the view from the value
 * count and sets the item spacing and indicator position that onDraw uses. setDataList and
 * setDateList must supply parallel lists before the view draws. Each draw walks the items from the
 * left, skips those left of the clip bounds, stops past the right edge and passes the highlighted
 * value to the onDrawDoneEvent listener.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TrendScrollChart extends ChartView {
	private List<Float> values_list;
	private List<Calendar> record_time_list;
	float m_fIndicatorX;
	float m_fItemHalfWidth;
	float m_fItemWidth;
	/**
	 * dValueMin sits on the baseline, and dValueMin + fValueRange reaches the top of the plotting
	 * band, which is four fifths of the height above the bottom band.
	 */
	float fValueRange = 200f;
	float dValueMin = 60f;
	float m_fCurrentItemX;


	public interface onDrawDoneEvent {
		void responseValue(float value);
	}

	private onDrawDoneEvent mOnDrawDoneEvent = null;

	Paint paint1 = new Paint(Paint.LINEAR_TEXT_FLAG
			| Paint.ANTI_ALIAS_FLAG);
	Paint paint2 = new Paint(Paint.LINEAR_TEXT_FLAG
			| Paint.ANTI_ALIAS_FLAG);

	public TrendScrollChart(Context context) {
		super(context);
		paint1.setColor(m_intTextColorValue);
		paint1.setStyle(Paint.Style.FILL);
		paint1.setStrokeWidth(m_fUnitSize);


		paint2.setStyle(Paint.Style.FILL);
		paint2.setTextSize(m_fUnitSize * 13);
		paint2.setStrokeWidth(1);

		// Fills the inherited bounds with the size of a five-character time label; onDraw uses
		// half its width to centre each label under its point.
		paint2.getTextBounds("22:22", 0, 5, bounds);
	}

	public void setDateList(List<Calendar> arrDate) {
		record_time_list = arrDate;
	}

	public void setDataList(List<Float> arr) {
		values_list = arr;
	}

	public void setRange(float range) {
		fValueRange = range;
	}

	public void setValueMin(float dMin) {
		dValueMin = dMin;
	}

	public onDrawDoneEvent getOnDrawDoneEvent() {
		return mOnDrawDoneEvent;
	}

	public void setOnDrawDoneEvent(onDrawDoneEvent l) {
		mOnDrawDoneEvent = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		float wSize = 0f;
		if (values_list != null) {
			// six items per screen width, one item per twelfth-pair
			wSize = ((values_list.size() - 1f) / 6f + 1) * width;
			m_fItemHalfWidth = width / 12f;
			m_fItemWidth = m_fItemHalfWidth * 2;
			// The first value is drawn at this x, so with no scroll it is the highlighted item.
			m_fIndicatorX = m_fItemHalfWidth * 7f;

		} else {
			m_fItemWidth = 0;
			m_fIndicatorX = 0;
		}
		setMeasuredDimension((int) wSize, height);

	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect drawingRect = new Rect();
		// Items are located against the clip's left edge, so the highlight follows whatever part
		// of the view is currently visible.
		canvas.getClipBounds(drawingRect);
		float chartHeight = drawingRect.height() - m_fBottomHeight;
		chartHeight = chartHeight * 4 / 5;
		float readableYOffset = drawingRect.bottom - m_fBottomHeight / 2f;
		float mLeftRulerYOffset = drawingRect.bottom - m_fBottomHeight;
		float fTextPadding = (bounds.width() / 2);
		float fText_Offset = m_fUnitSize;

		SimpleDateFormat dateFormat = getDateFormat(mViewRange);
		// Labels are formatted in the device's current default time zone.
		dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());

		// values_list must be set before drawing, and record_time_list needs at least as many
		// entries as the items that get drawn.
		int nCount = values_list.size();
		float pre_value = 0f;
		if (nCount > 0) {
			// The cast applies only to m_fUnitSize, so 2.5 gives a radius of 2 × 5 = 10 px.
			float value_pointer_size = (int) m_fUnitSize * 5;
			float y_unit = chartHeight / fValueRange;
			float pre_x = m_fIndicatorX;
			// Values below dValueMin are clamped to the baseline; values above the range are not
			// clamped and can rise past the band.
			float pre_y = mLeftRulerYOffset - (values_list.get(0) - dValueMin) * y_unit;
			if (pre_y > mLeftRulerYOffset)
				pre_y = mLeftRulerYOffset;
			float tX = pre_x - fTextPadding;
			// Labels sit one unit above the middle of the bottom band.
			float tY = readableYOffset - fText_Offset;

			// The first point's dot is drawn even when it lies left of the visible area.
			canvas.drawCircle(pre_x, pre_y, value_pointer_size, paint1);

			// An item counts as visible while its right half-slot still reaches the clip's left
			// edge.
			if (m_fItemHalfWidth + pre_x > drawingRect.left) {
				// the item under the indicator is highlighted and reported
				if (pre_x - drawingRect.left >= m_fIndicatorX - m_fItemHalfWidth
						&& (pre_x - drawingRect.left) < (m_fIndicatorX + m_fItemHalfWidth)) {
					paint2.setColor(m_intTextColorCurrentDate);
					pre_value = values_list.get(0);
					m_fCurrentItemX = pre_x;
				} else {
					paint2.setColor(m_intTextColorDarkGray);
				}

				canvas.drawText(dateFormat.format(record_time_list.get(0).getTime()), tX, tY, paint2);
			}

			float value_x = pre_x + m_fItemWidth;
			for (int i = 1; i < nCount; i++) {
				float value_y = mLeftRulerYOffset - (values_list.get(i) - dValueMin) * y_unit;
				if (value_y > mLeftRulerYOffset)
					value_y = mLeftRulerYOffset;

				tX = value_x - fTextPadding;
				if (m_fItemHalfWidth + value_x > drawingRect.left) {
					// The segment from the previous point is drawn whenever the current item is
					// visible, so a line coming from an off-screen point still enters from the
					// left.
					canvas.drawLine(pre_x, pre_y, value_x, value_y, paint1);
					canvas.drawCircle(value_x, value_y, value_pointer_size,
							paint1);
					if (value_x - drawingRect.left >= m_fIndicatorX - m_fItemHalfWidth
							&& (value_x - drawingRect.left) < (m_fIndicatorX + m_fItemHalfWidth)) {
						paint2.setColor(m_intTextColorCurrentDate);
						pre_value = values_list.get(i);
						m_fCurrentItemX = value_x;
					} else {
						paint2.setColor(m_intTextColorDarkGray);
					}

					canvas.drawText(dateFormat.format(record_time_list.get(i).getTime()), tX, tY, paint2);
				}
				// stop once the item is past the visible area
				if (value_x - m_fItemHalfWidth > drawingRect.right)
					break;
				pre_x = value_x;
				pre_y = value_y;
				value_x += m_fItemWidth;
			}
		}

		// Called on every draw; it reports 0 when no item fell inside the indicator's slot.
		if (mOnDrawDoneEvent != null) {
			mOnDrawDoneEvent.responseValue(pre_value);
		}

	}

	/**
	 * Returns i × m_fItemWidth for the last highlighted item i; item 3 with 200 px items gives
	 * 600. The value stays from an earlier draw if the latest draw matched no item.
	 */
	public int getCurrentItemOffsetPosition() {
		return (int) (m_fCurrentItemX - m_fIndicatorX);
	}
}
