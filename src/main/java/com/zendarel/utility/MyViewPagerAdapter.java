/*
 * Serves a list of prebuilt views as pages. instantiateItem adds the view at a position to the
 * pager and returns that view as the page key, and destroyItem removes it again.
 */
package com.zendarel.utility;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager made of ready views: getView(list) sets them, in page order.
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> mViews = new ArrayList<>();

    public void getView(List<View> views) {
        // Keeps the caller's list itself. If the pager already shows pages, notifyDataSetChanged
        // must follow this call.
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view itself, so an identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
