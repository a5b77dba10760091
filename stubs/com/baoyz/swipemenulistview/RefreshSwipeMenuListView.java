// Stand-in for com.baoyz.swipemenulistview.RefreshSwipeMenuListView (a pull-to-refresh list with
// swipe menus, beside the swipe-menu list library, not served): only the members the project calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendarel.utility.PullToRefreshListView;

/**
 * A list that refreshes when pulled down (see PullToRefreshListView) and whose rows, swiped to
 * the left, show the menu that the menu creator builds; a tap on a menu button goes to the menu
 * item click listener with the row's position in the adapter.
 */
public class RefreshSwipeMenuListView extends PullToRefreshListView {

    public interface OnHeaderRefreshListener {
        void onReFresh();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenuCreator menuCreator;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private SwipeRow touchedRow;
    private SwipeRow openRow;

    public RefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        onHeaderRefreshListener = listener;
    }

    public void onHeaderRefreshComplete() {
        onRefreshComplete();
    }

    public void onHeaderRefreshCompleteOnLastUpdate() {
        onRefreshCompleteOnLastUpdate();
    }

    @Override
    protected boolean onPulledToRefresh() {
        if (onHeaderRefreshListener == null) {
            return false;
        }
        onHeaderRefreshListener.onReFresh();
        return true;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        openRow = null;
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(position - getFirstVisiblePosition());
                touchedRow = child instanceof SwipeRow && ((SwipeRow) child).menu != null ? (SwipeRow) child : null;
                if (openRow != null && openRow != touchedRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                }
                if (swiping) {
                    touchedRow.scrollTo(dx < 0 ? touchedRow.menuWidth : 0, 0);
                    openRow = dx < 0 ? touchedRow : null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view at the list's width, with the menu buttons to its right. */
    private class SwipeRow extends LinearLayout {
        final SwipeMenu menu;
        int menuWidth;

        SwipeRow(View content, final int position, final SwipeMenu menu) {
            super(RefreshSwipeMenuListView.this.getContext());
            this.menu = menu;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
            if (menu == null) {
                return;
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollTo(0, 0);
                        openRow = null;
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
        }
    }

    /** Hands the rows of the given adapter on, each in a SwipeRow with a fresh menu. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenu menu = null;
            if (menuCreator != null) {
                menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
            }
            return new SwipeRow(adapter.getView(position, null, parent), position, menu);
        }
    }
}
