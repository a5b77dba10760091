/*
 * Pager adapter that serves fragments from a list supplied through setFragment; the page count is
 * that list's size.
 */
package com.zendarel.utility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPageAdapter extends FragmentPagerAdapter {
	
	private ArrayList<Fragment> all_views = new ArrayList<Fragment>();

	public MyFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return this.all_views.size();
	}

	/**
	 * Replaces the list reference rather than copying it. Before any call the pager has zero
	 * pages.
	 */
	public void setFragment(ArrayList<Fragment> v){
		all_views = v;
	}

	@Override
	public Fragment getItem(int position) {
		return this.all_views.get(position);
	}
}
