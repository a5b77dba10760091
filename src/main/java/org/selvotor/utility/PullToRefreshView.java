/*
 * Watches drags in onInterceptTouchEvent and takes over a gesture only when it moves down past the
 * touch slop while the scrolling child is at its top. After that, onTouchEvent sizes the header to
 * half the finger's travel. Releasing past headerHeight sets refreshing and calls the listener.
 * While refreshing, the intercept declines, so the child scrolls normally, and the header stays
 * open until onHeaderRefreshComplete resets the flag. downY is set on ACTION_DOWN during
 * interception and is read by both touch methods.
 */
package org.selvotor.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.com.tianruihealth.R;

/**
 * A vertical layout round a scrolling view (its child from the layout) that refreshes when that
 * view is pulled down from its top: a header grows with the pull, and letting go past its full
 * height calls the header refresh listener. The header stays until onHeaderRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    private OnHeaderRefreshListener onHeaderRefreshListener;
    /**
     * Added in the constructor, before any children from the layout, so it is always child 0 and
     * the content view is child 1.
     */
    private final TextView header;
    /**
     * 50dp in pixels, e.g. 150 px at density 3; the halved pull must reach this to start a
     * refresh, and the header grows to at most twice this height.
     */
    private final int headerHeight;
    /**
     * The platform's minimum drag distance before a move counts as a pull, so taps and small
     * jitters still go to the child.
     */
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN; every pull distance is measured from here.
     */
    private float downY;
    /**
     * True from a release past the threshold until onHeaderRefreshComplete; no new pull is taken
     * while it is set.
     */
    private boolean refreshing = false;
    /**
     * Null until onHeaderRefreshCompleteOnLastUpdate runs; once set, showHeader adds it under the
     * hint text.
     */
    private String lastUpdate;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF606060);
        // Height 0 hides the header until a pull; showHeader later changes this same LayoutParams
        // object.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        showHeader(0, R.string.pull_to_refresh);
    }

    /**
     * With no listener set, onInterceptTouchEvent never takes a pull, so the view acts as a plain
     * layout.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        onHeaderRefreshListener = listener;
    }

    /**
     * Switches the pull up at the bottom (load more). Every caller switches it off and none listens
     * for it, so this view has no footer to switch.
     */
    public void setOnfooterRefreshStatus(boolean enabled) {
    }

    /**
     * The listener's owner must call this when the refresh ends; otherwise refreshing stays true
     * and no further pull is ever taken.
     */
    public void onHeaderRefreshComplete() {
        refreshing = false;
        showHeader(0, R.string.pull_to_refresh);
    }

    /**
     * Ends the refresh and shows the time of this update in the header the next time it is pulled.
     */
    public void onHeaderRefreshCompleteOnLastUpdate() {
        // Uses the default locale and time zone. It is set before onHeaderRefreshComplete runs, so
        // the reset header text already carries the new time.
        lastUpdate = getResources().getString(R.string.last_update,
                new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
        onHeaderRefreshComplete();
    }

    private void showHeader(int height, int textId) {
        String text = getResources().getString(textId);
        // The last-update line is left off while refreshing, so only the refreshing text shows
        // then.
        header.setText(lastUpdate != null && textId != R.string.refreshing ? text + "\n" + lastUpdate : text);
        // Changes the params in place; requestLayout is what makes the new height take effect.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    private boolean contentAtTop() {
        // With no content child, any pull counts as being at the top.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        // canScrollVertically(-1) is true while the view can still scroll up, that is, while it is
        // not at its top.
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true sends the rest of the gesture to onTouchEvent and a cancel to the
            // child; e.g. with a slop of 24 px, a move 30 px below downY over a child at its top
            // is taken.
            return !refreshing && onHeaderRefreshListener != null
                    && ev.getY() - downY > touchSlop && contentAtTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return true;
        }
        // Half the finger's travel below downY, never negative; e.g. a 320 px drag gives 160,
        // which with headerHeight 150 shows the release text on a 160 px header.
        int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Capped at twice headerHeight, so the header stops growing on long drags.
                showHeader(Math.min(pull, 2 * headerHeight),
                        pull >= headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // pull is taken from the Y of the up event; a cancel never starts a refresh, even
                // past the threshold.
                if (pull >= headerHeight && ev.getAction() == MotionEvent.ACTION_UP && onHeaderRefreshListener != null) {
                    refreshing = true;
                    // The header stays at full height until onHeaderRefreshComplete collapses it.
                    showHeader(headerHeight, R.string.refreshing);
                    onHeaderRefreshListener.onHeaderRefresh(this);
                } else {
                    showHeader(0, R.string.pull_to_refresh);
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this method.
        return true;
    }
}
