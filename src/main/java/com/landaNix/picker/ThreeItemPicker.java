/*
 * Shows three wheels, for systolic pressure, diastolic pressure and pulse, each filled from its
 * own string array through a ClassAdapter. The arrays come from a constructor, from updateData, or
 * from three array resources named in XML attributes, where each resource holds a {begin, end}
 * pair that setIntegerArray expands. Every path ends in onCreate, which attaches the adapters and
 * moves the wheels to fixed starting indices. Positions are read and written as wheel indices, so
 * the caller maps an index back to a value through the same arrays.
 */
package com.landaNix.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.util.WheelView;

public class ThreeItemPicker extends RelativeLayout {
	private boolean scrolling = false;
	private Context context;
	private String[] strsbp;
	private String[] strdbp;
	private String[] strpulse;
	private int arrayId_sbp;
	private int arrayId_dbp;
	private int arrayId_pulse;
	
	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            上下文。
	 */
	public ThreeItemPicker(Context context) {
		super(context);
		this.context = context;
		this.strsbp = new String[]{};
		this.strdbp = new String[]{};
		this.strpulse = new String[]{};
		onCreate();
	}

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            上下文。
	 * @param attrs
	 *            属性。
	 */
	public ThreeItemPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.customthreepicker);
		//收缩压
		arrayId_sbp = ta.getResourceId(2, 0);
		// The styleable is read by position: index 2 feeds this wheel, 0 the diastolic one and 1
		// the pulse one. A missing attribute gives resource id 0, which leaves the array empty.
		if(arrayId_sbp!= 0){
			this.strsbp = setIntegerArray(getResources().getStringArray(arrayId_sbp));
		}else{
			this.strsbp = new String[]{};
		}
		//舒张压
		arrayId_dbp = ta.getResourceId(0, 0);
		if(arrayId_dbp!= 0){
			this.strdbp = setIntegerArray(getResources().getStringArray(arrayId_dbp));
		}else{
			this.strdbp = new String[]{};
		}
		//脉搏
		arrayId_pulse = ta.getResourceId(1, 0);
		if(arrayId_pulse!= 0){
			this.strpulse = setIntegerArray(getResources().getStringArray(arrayId_pulse));
		}else{
			this.strpulse = new String[]{};
		}
		onCreate();
	}
	
	public ThreeItemPicker(Context context, String[] strsbp, String[] strdbp, String[] strpulse){
		super(context);
		this.context = context;
		this.strsbp = strsbp;
		this.strdbp = strdbp;
		this.strpulse = strpulse;
		onCreate();
	}
	
	// Expands a two-element {begin, end} array into every integer from begin to end.
	private String[] setIntegerArray(String[] arrayId){
		String[] strint = null;
		// An array of any other length is only logged and gives null, which ClassAdapter counts as
		// zero items. For {"60", "63"} the result is {"60", "61", "62", "63"}.
		if(arrayId.length==2){
			int i = 0;
			int begin = Integer.valueOf(arrayId[0]);
			int end = Integer.valueOf(arrayId[1]);
			strint = new String[end-begin+1];
			for (int j = begin; j <= end; j++) {
				if(i<strint.length){
					strint[i] = String.valueOf(j);
					i++;
				}
			}
		}else{
			Log.w("ThreeItemPicker", "arrayId length is not two");
		}
		return strint;
	}
	
	/**
	 * Replaces all three arrays and rebuilds the adapters; onCreate then reapplies its fixed
	 * starting indices, so the current selection is not kept.
	 */
	public void updateData(String[] strsbp, String[] strdbp, String[] strpulse){
		this.strsbp = strsbp;
		this.strdbp = strdbp;
		this.strpulse = strpulse;
		onCreate();
	}
	
	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The layout is inflated only when the systolic wheel is not yet present, so later calls
		// from updateData reuse the same children instead of adding a second copy.
		if (findViewById(R.id.wv_sbp) == null) {
			inflater.inflate(R.layout.threeitempicker, this, true);
		}
		WheelView class_wv_sbp = (WheelView) findViewById(R.id.wv_sbp);
		class_wv_sbp.setVisibleItems(3);
		class_wv_sbp.setViewAdapter(new ClassAdapter(this.context, strsbp));
		
		WheelView class_wv_dbp = (WheelView) findViewById(R.id.wv_dbp);
		class_wv_dbp.setVisibleItems(3);
		class_wv_dbp.setViewAdapter(new ClassAdapter(this.context, strdbp)); 
		
		WheelView class_wv_pulse = (WheelView) findViewById(R.id.wv_pulse);
		class_wv_pulse.setVisibleItems(3);
		class_wv_pulse.setViewAdapter(new ClassAdapter(this.context,  strpulse)); 
		
		// These indices are applied on every call, whatever the array lengths.
		class_wv_sbp.setCurrentItem(70);
		class_wv_dbp.setCurrentItem(60);
		class_wv_pulse.setCurrentItem(50);
	}
	
	/**
	 * 收缩压
	 */
	public int getSBPIdx() {
		// Returns the wheel index, not the number shown: index 5 of an expanded {"60", "200"}
		// range shows 65.
		return ((WheelView)findViewById(R.id.wv_sbp)).getCurrentItem();
	}

	/**
	 * 舒张压
	 */
	public int getDBPIdx() {
		return  ((WheelView)findViewById(R.id.wv_dbp)).getCurrentItem();
	}
	
	/**
	 * 脉搏
	 */
	public int getPulseIdx() {
		return ((WheelView)findViewById(R.id.wv_pulse)).getCurrentItem();
	}
	
	/**
	 * 收缩压、舒张压、脉搏
	 */
	public void setItem(int sbpidx, int dbpidx, int pulseidx) {
		((WheelView) findViewById(R.id.wv_sbp)).setCurrentItem(sbpidx);
		((WheelView) findViewById(R.id.wv_dbp)).setCurrentItem(dbpidx);
		((WheelView) findViewById(R.id.wv_pulse)).setCurrentItem(pulseidx);
	}
	
	public void setItemEnabled(boolean enable){
		((WheelView) findViewById(R.id.wv_sbp)).setEnabled(enable);
		((WheelView) findViewById(R.id.wv_dbp)).setEnabled(enable);
		((WheelView) findViewById(R.id.wv_pulse)).setEnabled(enable);
	}

	private class ClassAdapter extends AbstractWheelTextAdapter {
		String[] stritem;
		protected ClassAdapter(Context context, String[] stritem) {
			super(context, R.layout.classpicker, 0);
			setItemTextResource(R.id.class_name);
			this.stritem = stritem;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tv = (TextView) view.findViewById(R.id.class_name);
			// The text size is set to 28 dip on every row, recycled ones included, replacing
			// whatever the layout sets.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
			return view;
		}

		@Override
		public int getItemsCount() {
			// A null array, as setIntegerArray returns for a malformed resource, shows as an empty
			// wheel instead of throwing.
			return stritem != null ?  stritem.length : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return stritem[index];
		}
	}
}
