/*
 * Draws a horizontally scrollable line chart of temperature values, with one item per value and
 * each item's time label along the bottom. The caller supplies parallel value and time lists
 * through setDataList and setDateList, and sets the vertical scale with setRange and setValueMin.
 * onMeasure sizes the view so six items span one parent width and fixes the indicator position.
 * onDraw walks the items left to right inside the current clip, highlights the item whose offset
 * from the clip's left edge falls at the indicator, and passes that item's value to the
 * onDrawDoneEvent listener. getCurrentItemOffsetPosition reports how far that item lies from the
 * indicator.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TrendScrollChart extends TemperatureChartView {
    /** 標示TAG **/
    String TAG = "TrendScrollChart";
    /** 欲呈現數值的範圍 **/
    float fValueRange = 200F;
    /** Y軸最小值 **/
    float dValueMin = 60f;
    /** 繪圖指示器X軸位置 **/
    float m_fIndicatorX;
    /** 中心線往左右的偏移量 **/
    float m_fItemHalfWidth;
    /** 項目的寬度 **/
    float m_fItemWidth;
    /** 當前項目位置 **/
    float m_fCurrentItemX;
    /** 記錄繪圖時間點的參數 **/
    private List<Calendar> record_time_list ;
    /** 記錄體溫數值參數 **/
    private List<Float> values_list ;
    /** 繪圖完成時使用 **/
    private onDrawDoneEvent mOnDrawDoneEvent = null;
    /**
     * Paint for the dots and connecting segments, in the text colour value, with a stroke width of
     * one unit size.
     */
    Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.LINEAR_TEXT_FLAG);
    /**
     * Paint for the time labels; onDraw switches its colour per item between the highlight colour
     * and dark gray.
     */
    Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.LINEAR_TEXT_FLAG);
    /**
     * Called at the end of every onDraw with the highlighted item's temperature value, not a
     * position, or 0 if no item fell in the indicator window.
     */
    public interface onDrawDoneEvent {
        public void responseValue(float focusDateXPos);
    }

    /**
     * Index j of this list must match index j of the value list; onDraw formats entry j for each
     * drawn item.
     */
    public void setDateList(List<Calendar> record_time_list) {
        this.record_time_list = record_time_list;
    }

    /**
     * Must be set before the first draw, because onDraw reads its size directly.
     */
    public void setDataList(List<Float> values_list) {
        this.values_list = values_list;
    }

    public TrendScrollChart(Context context) {
        super(context);
        paint1.setColor(m_intTextColorValue);
        paint1.setStyle(Paint.Style.FILL);
        paint1.setStrokeWidth(m_fUnitSize);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setTextSize(m_fUnitSize * 13);
        paint2.setStrokeWidth(1);
        // Measures a five-character sample label into the inherited bounds; onDraw uses half its
        // width to centre each time label under its dot.
        paint2.getTextBounds("22:22", 0, 5, bounds);
    }

    /**
     * 設定欲呈現範圍
     *
     * @param fValueRange
     */
    public void setRange(float fValueRange) {
        this.fValueRange = fValueRange;
    }

    /**
     * 設定最小值
     *
     * @param dValueMin
     */
    public void setValueMin(float dValueMin) {
        this.dValueMin = dValueMin;
    }

    public onDrawDoneEvent getOnDrawDoneEvent() {
        return mOnDrawDoneEvent;
    }

    public void setOnDrawDoneEvent(onDrawDoneEvent ondrawDone) {
        this.mOnDrawDoneEvent = ondrawDone;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //寬度
        int intWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        //高度
        int intHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        //項目的寬度與總長
        float fWidth;
        if (values_list != null) {
            //寬度/12為半個項目寬 一個畫面可容納六個項目
            fWidth = (values_list.size() - 1) / 6f;
            fWidth += 1;
            // Example with a 1200 px parent and 13 values: (2 + 1) * 1200 = 3600 px wide, half
            // item 100, item 200 and indicator 700. The last dot sits at 700 + 12 * 200 = 3100.
            fWidth *= intWidth;
            m_fItemHalfWidth = intWidth / 12.0f;
            //項目的寬度
            m_fItemWidth = m_fItemHalfWidth * 2;
            //項目的位置
            m_fIndicatorX = m_fItemHalfWidth * 7;
        } else {
            // With no data the view collapses to zero width and the item width and indicator are
            // reset; the half width keeps its earlier value.
            fWidth = 0;
            m_fItemWidth = 0;
            m_fIndicatorX = 0;
        }

        this.setMeasuredDimension((int) fWidth, intHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //固定邊界
        Rect clipbounds = new Rect();
        //取得目前需要繪圖的界限
        canvas.getClipBounds(clipbounds);
        float height = clipbounds.height();

        /** 曲線可用高度 **/
        float fTotalHeight = (clipbounds.height() - m_fBottomHeight) *  (5F - 1F) / 5F;

        /** 時間文字的繪圖位置 **/
        float fTimeRangeY = clipbounds.bottom - (m_fBottomHeight / 2);
        /** MARK:Y值以時間基準線為0點方向相反 故在扣除時間部分後方可計算水平軸位置
        * 邊界 **/
        float fBottomY = clipbounds.bottom - m_fBottomHeight;

        //時間文字寬度的一半
        float dWidth = bounds.width() / 2;

        float fCurrentText = 0.0f;
        float fTop = 0.0f;
        float item_x = 0.0f;

        // The label format depends on the inherited mViewRange and is set to the device's default
        // time zone.
        SimpleDateFormat format2 = getDateFormat(mViewRange);
        format2.setTimeZone(Calendar.getInstance().getTimeZone());
        int iSize = values_list.size();
        if (iSize > 0) {
            // The cast applies to m_fUnitSize before the multiply, so a unit size of 2.5 gives a
            // radius of 2 * 5 = 10.
            int circaleSize = (int) m_fUnitSize * 5;
            float newWidth = m_fIndicatorX;
            //y的固定範圍
            float fullHIeghtY = fValueRange;
            //可用高度
            float valueTopY = fTotalHeight;
            // Example: value 80, minimum 60, range 200, height 320 and baseline 400 give 400 - 20
            // * 320 / 200 = 368. Values above minimum plus range land above the curve area and are
            // not clamped.
            float floatFirstYposition = fBottomY - (values_list.get(0) - dValueMin) * (valueTopY) / fullHIeghtY;

            // Values below dValueMin would fall under the baseline, so they are pinned to it.
            if (floatFirstYposition > fBottomY) {
                floatFirstYposition = fBottomY;
            }
            newWidth -= dWidth;
            //時間文字的Y位置
            float fTextY = fTimeRangeY - m_fUnitSize;
            // The first dot is drawn without the visibility test that guards its label.
            canvas.drawCircle(m_fIndicatorX, floatFirstYposition, circaleSize, paint1);
            //只有當寬度範圍包含繪圖位置時 該項目才有繪圖意義 否則就不需要繪圖了
            float first_item_x = m_fIndicatorX;
            // An item counts as visible once its right half-edge passes the clip's left edge.
            if (first_item_x + m_fItemHalfWidth > clipbounds.left) {
                // tmp is the item's position relative to the visible left edge. With clip left 0,
                // tmp = 700, which lies in [600, 800), so the first item is highlighted.
                float tmp = first_item_x - clipbounds.left;
                if (tmp >= m_fIndicatorX - m_fItemHalfWidth
                        && tmp < m_fIndicatorX + m_fItemHalfWidth) {
                    paint2.setColor(m_intTextColorCurrentDate);
                    //數值
                    fCurrentText = values_list.get(0);
                    m_fCurrentItemX = m_fIndicatorX;
                } else {
                    //灰色
                    paint2.setColor(m_intTextColorDarkGray);
                }
                String _temp = format2
                        .format(record_time_list
                                .get(0).getTime());
                canvas.drawText(_temp, newWidth, fTextY, paint2);
            }

            // item_x0 and floatFirstYposition carry the previous point, so each segment joins the
            // previous dot to the current one.
            float item_x0 = m_fIndicatorX;
            item_x = m_fIndicatorX + m_fItemWidth;
            int j = 1;
            while (j < iSize) {
                fTop = fBottomY - (values_list.get(j) - dValueMin) * (fTotalHeight) / fullHIeghtY;
                //不可低於底線
                if (fTop > fBottomY) {
                    fTop = fBottomY;
                }
                float currentText = item_x - dWidth;
                // Example: with clip left 400, item 2 at 1100 gives tmp = 700 and becomes the
                // highlighted item.
                if (item_x + m_fItemHalfWidth > clipbounds.left) {
                    canvas.drawLine(item_x0, floatFirstYposition, item_x, fTop, paint1);
                    canvas.drawCircle(item_x, fTop, circaleSize, paint1);
                    float tmp = item_x - clipbounds.left;
                    if (tmp >= m_fIndicatorX - m_fItemHalfWidth
                            && tmp < m_fIndicatorX + m_fItemHalfWidth) {
                        paint2.setColor(m_intTextColorCurrentDate);
                        fCurrentText = values_list.get(j);
                        //目前所在的記錄點
                        m_fCurrentItemX = item_x;
                    } else {
                        //灰色
                        paint2.setColor(m_intTextColorDarkGray);
                    }
                    String _temp = format2
                            .format(record_time_list
                                    .get(j).getTime());
                    canvas.drawText(_temp, currentText, fTextY, paint2);
                }

                j++;
                // The previous point is updated even for skipped items, so the first visible
                // segment still starts from the correct earlier dot.
                floatFirstYposition = fTop;
                item_x0 = item_x;
                item_x = item_x + m_fItemWidth;

                //超出右邊界後不再繪圖
                if (item_x0 - m_fItemHalfWidth > clipbounds.right) {
                    break;
                }
            }
        }
        // fCurrentText stays 0 when no drawn item fell within half an item of the indicator.
        if (mOnDrawDoneEvent != null) {
            mOnDrawDoneEvent.responseValue(fCurrentText);
        }
    }

    /**
     * Offset of the current item's x position from the indicator.
     *
     * @return
     */
    public int getCurrentItemOffsetPosition() {
        // In the clip-left-400 example the highlighted item is at 1100, giving 1100 - 700 = 400.
        // The field keeps its value from earlier draws if no item is highlighted.
        return (int) (m_fCurrentItemX - m_fIndicatorX);
    }
}
