/*
 * Feeds a wheel from a string array. Each row is inflated from the classpicker layout, the entry's
 * text goes into its class_name view, and that text is then enlarged to 28 dip.
 */
package com.landaNix.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tianruihealth.R;

public class ClassAdapter extends AbstractWheelTextAdapter {

	String[] strItem;
	/**
	 * Constructor
	 */
	public ClassAdapter(Context context, String[] strItem) {
		super(context, R.layout.classpicker, 0);
		setItemResource(R.id.class_name);
		this.strItem = strItem;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return strItem[index];
	}

	@Override
	public int getItemsCount() {
		// A null array yields an empty wheel rather than an exception.
		return strItem != null ? strItem.length : 0;
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView textView = (TextView)view.findViewById(R.id.class_name);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		return view;
	}
}
