/*
 * Shows one list row per map of sport record readings. Each map supplies strings under fixed keys
 * for record time, heart rate, strength, pull and push resistance, and pull and push velocity. Row
 * views are inflated once and their TextViews cached in a ViewHolder stored as the view's tag, so
 * recycled rows only have their text reset.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import java.util.HashMap;
import java.util.List;

public class SportBiofitDetailAdapter extends BaseAdapter{

	private final String TAG = "SportBiofitDetailAdapter";

	private Context mContext;
	/**
	 * Stored as given, so the caller's list is read directly and must not be null.
	 */
	private List<HashMap<String, String>> list;

	public SportBiofitDetailAdapter(Context context, List<HashMap<String, String>> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder= null;
		View mView = convertView;
		
		// The else branch recovers the holder from the tag, which works only because every view
		// handed back was built and tagged here.
		if(convertView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.sport_biofit_detail_item, null);
			viewHolder= new ViewHolder();
			
			viewHolder.tvRecordTime = (TextView) mView.findViewById(R.id.detailRecordTime);
			viewHolder.tvHeartRate = (TextView) mView.findViewById(R.id.detailHeartRateValue);
			viewHolder.tvStrength = (TextView) mView.findViewById(R.id.detailStrValue);
			viewHolder.tvPull = (TextView) mView.findViewById(R.id.pull_resist_value);
			viewHolder.tvPush = (TextView) mView.findViewById(R.id.push_resist_value);
			viewHolder.tvVPull = (TextView) mView.findViewById(R.id.pull_velocity_value);
			viewHolder.tvVPush = (TextView) mView.findViewById(R.id.push_velocity_value);
			
			mView.setTag(viewHolder);
		}
		else
			viewHolder= (ViewHolder)convertView.getTag();
		
		// Each key is looked up separately, and a key absent from the map gives null for that
		// field.
		HashMap<String, String> data = list.get(position);

		viewHolder.tvRecordTime.setText(data.get("recordTime"));
		viewHolder.tvHeartRate.setText(data.get("heartRate"));
		viewHolder.tvStrength.setText(data.get("strength"));

		viewHolder.tvPull.setText(data.get("pull"));
		viewHolder.tvPush.setText(data.get("push"));
		viewHolder.tvVPull.setText(data.get("vPull"));
		viewHolder.tvVPush.setText(data.get("vPush"));

		return mView;
	}
	
	/**
	 * Static, so a cached holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView tvRecordTime, tvHeartRate, tvStrength,
				tvPull, tvPush, tvVPull, tvVPush;
	}
}
