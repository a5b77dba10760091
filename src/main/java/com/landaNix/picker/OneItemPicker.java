/*
 * Builds a single-wheel picker over a fixed array of labels, shown five at a time and starting on
 * index 1. The selection is read and written only as an index. Both fields are final, so the
 * entries cannot be swapped after construction.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.util.WheelView;

public class OneItemPicker extends RelativeLayout {

	private final Context context;
	private final String[] strClass;

	public OneItemPicker(Context context) {
		super(context);
		this.context = context;
		// An empty array gives a wheel with no entries.
		this.strClass = new String[] {};
		onCreate();
	}

	public OneItemPicker(Context context, String[] strClass) {
		super(context);
		this.context = context;
		this.strClass = strClass;
		onCreate();
	}

	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.oneitempicker, this, true);
		final WheelView wv_class = (WheelView) findViewById(R.id.wv_class);
		wv_class.setVisibleItems(5);
		wv_class.setViewAdapter(new ClassAdapter(context));

		wv_class.setCurrentItem(1);
	}

	public int getClassIdx() {
		WheelView wv_class = (WheelView) findViewById(R.id.wv_class);
		return wv_class.getCurrentItem();
	}

	/**
	 * The index is passed to the wheel unchanged, with no range check here.
	 */
	public void setItem(int cls) {
		WheelView wv_cls = (WheelView) findViewById(R.id.wv_class);
		wv_cls.setCurrentItem(cls);
	}

	private class ClassAdapter extends AbstractWheelTextAdapter {
		protected ClassAdapter(Context ctx) {
			super(ctx, R.layout.classpicker, 0);
			setItemTextResource(R.id.class_name);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// A null array yields zero entries instead of failing when the length is read.
			return strClass != null ? strClass.length : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return strClass[index];
		}
	}
}
