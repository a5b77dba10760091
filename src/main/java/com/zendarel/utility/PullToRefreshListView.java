/*
 * A ListView whose pull-down header is driven entirely from onTouchEvent. A gesture that starts at
 * the top of the list, or reaches it, records downY. Half the finger's downward travel becomes the
 * header's height, capped at twice its full height, and the label changes once that height is
 * reached. Releasing there sets refreshing, and while it is set the touch handling skips the
 * header logic. onRefreshComplete clears it and collapses the header.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.com.tianruihealth.R;

/**
 * A ListView that refreshes when it is pulled down from its top: a header row grows with the
 * pull, and letting go past its full height calls the refresh listener. The header stays until
 * onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private final TextView header;
    /**
     * 50 dp in pixels, used as both the full header height and the release threshold; at density
     * 3.0 it is 150 px.
     */
    private final int headerHeight;
    /**
     * The touch Y where the pull starts; -1 means the gesture has not yet been seen at the top of
     * the list.
     */
    private float downY = -1;
    private boolean refreshing = false;
    /**
     * Null until the first onRefreshCompleteOnLastUpdate. After that, showHeader adds it under
     * every label except the refreshing one.
     */
    private String lastUpdate;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        LinearLayout headerHolder = new LinearLayout(context);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF606060);
        headerHolder.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Added as a non-selectable header with no data, so it sits at list position 0 and cannot
        // be clicked.
        addHeaderView(headerHolder, null, false);
        showHeader(0, R.string.pull_to_refresh);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        // Collapses the header back to zero and lets the next pull begin; the list's contents are
        // left to the caller.
        refreshing = false;
        showHeader(0, R.string.pull_to_refresh);
    }

    /**
     * Ends the refresh and shows the time of this update in the header the next time it is pulled.
     */
    protected void onRefreshCompleteOnLastUpdate() {
        // The string resource must take one format argument; the time is formatted in the device's
        // default locale.
        lastUpdate = getResources().getString(R.string.last_update,
                new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
        onRefreshComplete();
    }

    /**
     * Starts the refresh; false when nobody listens, so the header goes away again.
     */
    protected boolean onPulledToRefresh() {
        if (onRefreshListener == null) {
            return false;
        }
        onRefreshListener.onRefresh();
        return true;
    }

    private void showHeader(int height, int textId) {
        String text = getResources().getString(textId);
        // While refreshing, the last-update line is left out; every other label gets it on a
        // second line.
        header.setText(lastUpdate != null && textId != R.string.refreshing ? text + "\n" + lastUpdate : text);
        header.setVisibility(height > 0 ? VISIBLE : GONE);
        header.getLayoutParams().height = Math.max(height, 1);
        header.requestLayout();
    }

    private boolean isAtTop() {
        // The list is at the top when position 0 is the first visible row and its top is not
        // scrolled above the list padding. An empty list also counts as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a refresh runs, every event goes straight to ListView, so the list scrolls
        // normally and no new pull can start.
        if (!refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press away from the top leaves downY at -1, so a later move can still
                    // start the pull once the list reaches the top.
                    downY = isAtTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0 && isAtTop()) {
                        downY = ev.getY();
                    }
                    // Half the finger travel: a move 120 px below downY gives a 60 px header.
                    // Moving above downY gives a negative pull, which counts as none.
                    int pull = downY < 0 ? 0 : (int) ((ev.getY() - downY) / 2);
                    if (pull > 0) {
                        // The list is sent a cancel only on the move that first opens the header,
                        // so its pressed state and long-press end once.
                        if (header.getVisibility() != VISIBLE) {
                            // Once the header shows, the row under the finger is no longer pressed.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        // At density 2 the header is 100 px. A pull of 60 shows 60 px with the
                        // pull label, 150 shows 150 px with the release label, and 260 is capped
                        // at 200 px.
                        showHeader(Math.min(pull, 2 * headerHeight),
                                pull >= headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
                        // Consuming the move keeps ListView from scrolling while the header is
                        // being pulled.
                        return true;
                    }
                    // A pull of zero or less hides the header and lets the list scroll as usual.
                    showHeader(0, R.string.pull_to_refresh);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Read before anything is reset: the header counts as pulled only while it
                    // shows at full height or more.
                    boolean pulled = header.getVisibility() == VISIBLE && header.getLayoutParams().height >= headerHeight;
                    downY = -1;
                    // Only a real lift starts a refresh. A cancel, such as when a parent takes
                    // over the gesture, just collapses the header.
                    if (pulled && ev.getAction() == MotionEvent.ACTION_UP) {
                        // Set before the listener runs, so touches during the refresh skip the
                        // pull logic; the header stays at full height with the refreshing label.
                        refreshing = true;
                        showHeader(headerHeight, R.string.refreshing);
                        if (!onPulledToRefresh()) {
                            onRefreshComplete();
                        }
                        // The list itself only sees the gesture end, so no row takes it as a tap.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    } else {
                        showHeader(0, R.string.pull_to_refresh);
                    }
                    break;
            }
        }
        // Every event reaches ListView in the end, including while refreshing; on a refresh
        // release it sees the changed action.
        return super.onTouchEvent(ev);
    }
}
