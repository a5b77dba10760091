/*
 * Builds a four-wheel picker view. The first wheel lists thirteen localized time-of-day, meal and
 * exercise labels, and the other three list digits. onCreate inflates the layout into this view,
 * gives each wheel an adapter over its array and starts all four wheels on index 2. Callers read
 * and set the selection only as wheel indices, and can enable or disable each wheel separately.
 * The wheels are looked up by id on every call rather than kept in fields.
 */
package com.landaNix.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.util.WheelView;

import java.util.Locale;

public class FourItemPicker extends RelativeLayout {
	private Context context;
	private int arrayId_sbp;
	private int arrayId_dbp;
	private int arrayId_pulse;

	/**
	 * Field initializers run after the RelativeLayout constructor returns, so getResources() is
	 * usable here; the label texts come from the resources current at construction time.
	 */
	private String[] strone = new String[] { getResources().getString(R.string.morning_time),
			getResources().getString(R.string.before_breakfast),
			getResources().getString(R.string.after_breakfast),
			getResources().getString(R.string.before_lunch),
			getResources().getString(R.string.after_lunch),
			getResources().getString(R.string.before_dinner),
			getResources().getString(R.string.after_dinner),
			getResources().getString(R.string.before_snack),
			getResources().getString(R.string.after_snack),
			getResources().getString(R.string.before_exercise),
			getResources().getString(R.string.during_exercise),
			getResources().getString(R.string.after_exercise),
			getResources().getString(R.string.before_sleep)
	};
	private String[] strtwo = new String[] { "0", "1", "2", "3", "4", "5" };
	private String[] strthree = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };
	private String[] strfour = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };
	private boolean scrolling = false;

	public FourItemPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		onCreate();
	}

	public FourItemPicker(Context context) {
		super(context);
		this.context = context;
		onCreate();
	}

	/**
	 * All four default arrays are replaced before onCreate because each adapter keeps the array it
	 * is given; reassigning a field after construction would not change what a wheel shows.
	 */
	public FourItemPicker(Context context, String[] strone, String[] strtwo,
			String[] strthree, String[] strfour) {
		super(context);
		this.context = context;
		this.strone = strone;
		this.strtwo = strtwo;
		this.strthree = strthree;
		this.strfour = strfour;
		onCreate();
	}

	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fouritempicker, this, true);
		WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
		wv_one.setVisibleItems(5);
		wv_one.setViewAdapter(new ClassAdapter2(context, strone));

		WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
		wv_two.setVisibleItems(5);
		wv_two.setViewAdapter(new ClassAdapter(context, strtwo));

		WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
		wv_three.setVisibleItems(5);
		wv_three.setViewAdapter(new ClassAdapter(context, strthree));

		WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
		wv_four.setVisibleItems(5);
		wv_four.setViewAdapter(new ClassAdapter(context, strfour));

		// Each wheel starts on index 2, which is the entry "2" on the default digit wheels and the
		// third label on the first wheel.
		wv_one.setCurrentItem(2);
		wv_two.setCurrentItem(2);
		wv_three.setCurrentItem(2);
		wv_four.setCurrentItem(2);
	}

	/**
	 * Returns a position, not text; with the default digit arrays the position equals the digit
	 * shown.
	 */
	public int getONEIdx() {
		WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
		return wv_one.getCurrentItem();
	}

	public int getTWOIdx() {
		WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
		return wv_two.getCurrentItem();
	}

	public int getTHREEIdx() {
		WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
		return wv_three.getCurrentItem();
	}

	public int getFOURIdx() {
		WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
		return wv_four.getCurrentItem();
	}

	/**
	 * Each index is passed straight to its wheel, in order one to four, with no range check here.
	 */
	public void setItem(int one, int two, int three, int four) {
		WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
		wv_one.setCurrentItem(one);

		WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
		wv_two.setCurrentItem(two);

		WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
		wv_three.setCurrentItem(three);

		WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
		wv_four.setCurrentItem(four);
	}

	/**
	 * Each flag is applied to its own wheel, so any mix of locked and movable wheels is possible.
	 */
	public void setItemEnable(boolean one, boolean two, boolean three,
			boolean four) {
		WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
		wv_one.setEnabled(one);

		WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
		wv_two.setEnabled(two);

		WheelView wv_three = (WheelView) findViewById(R.id.wv_three);
		wv_three.setEnabled(three);

		WheelView wv_four = (WheelView) findViewById(R.id.wv_four);
		wv_four.setEnabled(four);
	}

	/**
	 * Adapter for the label wheel; item views come from the shared classpicker layout and their
	 * text comes from this adapter's own array.
	 */
	private class ClassAdapter2 extends AbstractWheelTextAdapter {
		String[] stritem;

		protected ClassAdapter2(Context ctx, String[] str) {
			super(ctx, R.layout.classpicker, 0);
			setItemTextResource(R.id.class_name);
			this.stritem = str;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			TextView cls = (TextView) view.findViewById(R.id.class_name);
			// Thai labels are drawn at 20dip instead of 28dip; the choice depends only on the
			// default locale's language code when the item view is built.
			if(Locale.getDefault().getLanguage().equals("th")){
				cls.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}else{
				cls.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
			}
			return view;
		}

		@Override
		public int getItemsCount() {
			// A null array gives a wheel with zero items instead of failing when the length is
			// read.
			return stritem != null ? stritem.length : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return stritem[index];
		}
	}
	
	/**
	 * Adapter for the digit wheels; it has the same layout and text source as ClassAdapter2 but
	 * always uses 28dip.
	 */
	private class ClassAdapter extends AbstractWheelTextAdapter {
		String[] stritem;

		protected ClassAdapter(Context ctx, String[] str) {
			super(ctx, R.layout.classpicker, 0);
			setItemTextResource(R.id.class_name);
			this.stritem = str;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			TextView cls = (TextView) view.findViewById(R.id.class_name);
			cls.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
			return view;
		}

		@Override
		public int getItemsCount() {
			return stritem != null ? stritem.length : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return stritem[index];
		}
	}
}
