/*
 * Array adapter that shows each meal type's name in a one-text-view row of meal_dialog_layout,
 * reusing recycled rows through a ViewHolder tag.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import tw.com.meldarix.wghserieslibrary.entity.MealTypeInfo;

public class MealTypeAdapter extends ArrayAdapter {
	private MealTypeInfo[] mMealType;
	private LayoutInflater mInflater;
	private final static int RESOURCE = R.layout.meal_dialog_layout;

	/**
	 * getCount and getItem read this array directly, not through ArrayAdapter's own storage.
	 */
	public MealTypeAdapter(Context context, MealTypeInfo[] miastorow) {
		super(context, RESOURCE, miastorow);
		mMealType = miastorow;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mMealType.length;
	}

	@Override
	public Object getItem(int position) {
		return mMealType[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {	
			convertView = mInflater.inflate(RESOURCE, null);
			holder = new ViewHolder();
			holder.nameTxVw = (TextView) convertView.findViewById(R.id.miastorow_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast is needed because getItem is declared to return Object.
		final MealTypeInfo ds = (MealTypeInfo) getItem(position);
		// A null entry is logged and shown as an empty row.
		if(ds == null){
			Log.e("Robin-de","Invalid category for position: " +position);
			holder.nameTxVw.setText("");
			return convertView;
		}
		holder.nameTxVw.setText(ds.getMealTypeName());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	static class ViewHolder{
		TextView nameTxVw;
	}
}
