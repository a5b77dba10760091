/*
 * Builds a two-level picker. The class wheel lists strClass, and the item wheel lists the row of
 * strItem at the selected class index, so strItem needs a row for every class. The item wheel gets
 * its adapter only in updateCities, which runs whenever the class selection changes outside a drag
 * and once more when a drag ends. The selection is read and set as indices.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.adapters.ArrayWheelAdapter;
import com.landaNix.util.OnWheelChangedListener;
import com.landaNix.util.OnWheelScrollListener;
import com.landaNix.util.WheelView;
import com.landaNix.util.WheelView3;

public class ItemPicker extends RelativeLayout {

	private Context context;
	private String[] strClass;
	private String[][] strItem;

	public ItemPicker(Context context) {
		super(context);
		this.context = context;
		// Empty arrays give a class wheel with no entries.
		this.strClass = new String[] {};
		this.strItem = new String[0][];
		onCreate();
	}

	public ItemPicker(Context context, String[] strClass, String[][] strItem) {
		super(context);
		this.context = context;
		this.strClass = strClass;
		this.strItem = strItem;
		onCreate();
	}

	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.itempicker, this, true);
		final WheelView wv_class = (WheelView) findViewById(R.id.wv_class);
		wv_class.setVisibleItems(5);
		wv_class.setViewAdapter(new ClassAdapter(context));

		final WheelView wv_item = (WheelView) findViewById(R.id.wv_item);
		wv_item.setVisibleItems(5);
		// Changes that arrive during a drag are ignored, so the item wheel is not rebuilt for
		// every class the wheel passes over.
		wv_class.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCities(wv_item, newValue);
				}
			}

			@Override
			public void onChanged(WheelView3 wheel3, int oldValue, int newValue) {
				if (!scrolling) {
					updateCities(wv_item, newValue);
				}
			}
		});
		// The flag is set when a drag starts and cleared when it finishes; the finish handler then
		// rebuilds the item wheel from the class where the wheel stopped.
		wv_class.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(wv_item, wv_class.getCurrentItem());
			}

			@Override
			public void onScrollingStarted(WheelView3 wheel3) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView3 wheel3) {
				scrolling = false;
				updateCities(wv_item, wv_class.getCurrentItem());
			}
		});
		// This is set only after both listeners are attached; until updateCities runs, the item
		// wheel has no adapter.
		wv_class.setCurrentItem(1);
	}

	/**
	 * This flag is already false when onCreate runs, even though it is declared below it, because
	 * all field initializers run before the constructor body.
	 */
	private boolean scrolling = false;

	/**
	 * Builds a fresh adapter with text size 18 on each call and moves to the middle entry: 5 items
	 * give index 2, 4 items also give index 2, and 1 item gives index 0. An index with no row in
	 * strItem throws.
	 */
	private void updateCities(WheelView wv_item, int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, strItem[index]);
		adapter.setTextSize(18);
		wv_item.setViewAdapter(adapter);
		wv_item.setCurrentItem(strItem[index].length / 2);
	}

	public int getClassIdx() {
		WheelView wv_class = (WheelView) findViewById(R.id.wv_class);
		return wv_class.getCurrentItem();
	}

	public int getItemIdx() {
		WheelView wv_item = (WheelView) findViewById(R.id.wv_item);
		return wv_item.getCurrentItem();
	}

	/**
	 * The class is set before the item, so the item position is applied after any rebuild that the
	 * class change triggers, which would otherwise reset it to the middle entry.
	 */
	public void setItem(int cls, int item) {
		WheelView wv_cls = (WheelView) findViewById(R.id.wv_class);
		wv_cls.setCurrentItem(cls);

		WheelView wv_item = (WheelView) findViewById(R.id.wv_item);
		wv_item.setCurrentItem(item);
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
			return strClass != null ? strClass.length : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return strClass[index];
		}
	}
}
