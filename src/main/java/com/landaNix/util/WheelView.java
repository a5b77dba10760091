/*
 * Renders adapter rows as child views in a vertical column and tracks which index is selected.
 * rebuildItems recreates the children around currentItem whenever the adapter, visible count,
 * cyclic flag or current item changes. onMeasure sizes every row to the tallest one, and onLayout
 * stacks them around the centre, shifted by scrollingOffset. onTouchEvent feeds finger movement
 * into doScroll, which turns each whole item height into a setCurrentItem call.
 */
package com.landaNix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.landaNix.adapters.AbstractWheelTextAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of items. It shows the adapter's rows around the current item, which sits in
 * the middle between two lines. Dragging scrolls it by whole items, a tap on a row above or below
 * the middle one scrolls to that row, and setCurrentItem jumps. Changes of the current item go to
 * the changing listeners; a drag or tap is framed by scrollingStarted / scrollingFinished.
 */
public class WheelView extends ViewGroup {

    /**
     * Used only when no row has a measured height, for example when every row is an empty
     * placeholder.
     */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 36;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * The wheel is visibleItems rows tall. rebuildItems makes visibleItems/2 rows on each side of
     * the current one plus one spare on each side, so 5 gives 7 children.
     */
    private int visibleItems = 5;
    private boolean isCyclic = false;

    /**
     * Tallest measured row, set in onMeasure. It is zero before the first measure, and touches are
     * ignored while it is zero because doScroll divides by it.
     */
    private int itemHeight = 0;
    /** Pixels the rows are moved down from their rest place while the wheel is dragged */
    private int scrollingOffset = 0;
    /**
     * True from the first drag movement or tap scroll until finishScrolling. It keeps
     * scrollingStarted from firing twice and tells ACTION_UP whether the gesture was a tap.
     */
    private boolean isScrollingPerformed = false;
    /**
     * Advanced only by the whole pixels already applied, so fractions of a pixel carry over into
     * the next move.
     */
    private float lastTouchY;
    private final Paint selectorPaint = new Paint();

    protected final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    protected final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored on another.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Example: on a 10-item cyclic wheel, -1 becomes 9 and 12 becomes 2.
            index = wrap(index, count);
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Rows are rebuilt before listeners run, so a listener already sees getCurrentItem
            // equal to newValue.
            rebuildItems();
            notifyChangingListeners(old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        // Java's % keeps the sign, so the added count makes negatives positive: -1 % 10 is -1,
        // then (-1 + 10) % 10 is 9.
        return ((index % count) + count) % count;
    }

    /**
     * Makes the rows from half the visible count above the current item to as many below it,
     * plus one more on each side for the drag.
     */
    private void rebuildItems() {
        // Every row is discarded and made anew with a null convertView, so each change of current
        // item builds fresh views.
        removeAllViews();
        int count = itemsCount();
        int half = visibleItems / 2;
        for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
            int index = isCyclic && count > 0 ? wrap(i, count) : i;
            // Indices outside a non-cyclic wheel get an empty View, because onLayout places
            // children by position and each slot must stay filled.
            View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this) : null;
            if (item == null) {
                item = new View(getContext());
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first pass measures natural heights to find the tallest; the second pass below
            // fixes every row to that height and the wheel's width.
            child.measure(childWidthSpec, unspecified);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        itemHeight = maxHeight > 0 ? maxHeight
                : (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // Exact width is taken as given, AT_MOST is capped by the widest row, and unspecified uses
        // the widest row.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widthMode == MeasureSpec.AT_MOST ? Math.min(maxWidth, widthSize) : maxWidth;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
        // resolveSize keeps an exact or smaller parent height; otherwise the wheel asks for
        // visibleItems rows.
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int half = visibleItems / 2;
        int centerTop = (getHeight() - itemHeight) / 2;
        for (int k = 0; k < getChildCount(); k++) {
            // Child k is row k - half - 1 from the middle. With 5 visible, child 3 is the current
            // item at centerTop and child 0 is three rows above it; scrollingOffset moves all of
            // them together.
            int top = centerTop + (k - half - 1) * itemHeight + scrollingOffset;
            getChildAt(k).layout(0, top, getWidth(), top + itemHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The two lines round the current item: blue while the wheel can be turned, grey if not.
        selectorPaint.setColor(isEnabled() ? 0xFF2F7FD0 : 0xFFB0B0B0);
        // The stroke is given in dp, so the lines look equally thick on every screen density.
        selectorPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, selectorPaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True is returned even when the touch is ignored, so the events stay with the wheel and
        // do not reach the views behind it.
        if (!isEnabled() || itemsCount() == 0 || itemHeight == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the finger is on
                    // the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isScrollingPerformed) {
                    // Example: height 180 and itemHeight 36 put the middle row at 72..108. A tap
                    // at y 150 gives floor(78/36) = 2, so doScroll(-72) selects currentItem + 2.
                    int rows = (int) Math.floor((event.getY() - (getHeight() - itemHeight) / 2f) / itemHeight);
                    if (rows != 0) {
                        startScrolling();
                        doScroll(-rows * itemHeight);
                    }
                }
                // falls through
            case MotionEvent.ACTION_CANCEL:
                // A tap's scroll also ends here, since ACTION_UP falls through.
                if (isScrollingPerformed) {
                    finishScrolling();
                }
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingStarted();
        }
    }

    /**
     * Moves the rows by delta pixels; each whole item passed changes the current item. A wheel
     * that is not cyclic stops at its first and last item.
     */
    private void doScroll(int delta) {
        int count = itemsCount();
        scrollingOffset += delta;
        // Division truncates toward zero, so only whole items change pos. With itemHeight 36, an
        // offset of 80 gives items 2, and the subtraction below leaves 8.
        int items = scrollingOffset / itemHeight;
        int pos = currentItem - items;
        if (isCyclic) {
            pos = wrap(pos, count);
        } else {
            pos = Math.max(0, Math.min(count - 1, pos));
            // After clamping, items is recomputed so that only the rows actually passed are taken
            // out of the offset.
            items = currentItem - pos;
        }
        scrollingOffset -= items * itemHeight;
        // At the first or last item, an offset pointing past the end is dropped, so the rows
        // cannot be dragged beyond the items.
        if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        if (pos != currentItem) {
            // setCurrentItem rebuilds the rows, and the layout that rebuilding requests applies
            // the leftover offset.
            setCurrentItem(pos);
        } else {
            requestLayout();
        }
    }

    /**
     * Settles on the item nearest the middle and tells the scrolling listeners.
     */
    private void finishScrolling() {
        // Example with itemHeight 36: an offset of 20 is past half, so doScroll(16) completes the
        // move to the previous item. An offset of 10 is just reset to 0 below, snapping back.
        if (scrollingOffset > itemHeight / 2) {
            doScroll(itemHeight - scrollingOffset);
        } else if (scrollingOffset < -itemHeight / 2) {
            doScroll(-itemHeight - scrollingOffset);
        }
        scrollingOffset = 0;
        requestLayout();
        isScrollingPerformed = false;
        notifyScrollingFinished();
    }
}
