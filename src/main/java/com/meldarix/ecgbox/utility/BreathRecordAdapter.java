/*
 * Lists one day's breathing-training records in a ListView. The records for the given date are
 * read once in the constructor, and getView fills each row through a ViewHolder. Each row shows
 * the level label, the total-time text, the record's time and its average, highest and lowest
 * heart rate.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.helper.RHelper;

import java.util.ArrayList;

public class BreathRecordAdapter extends BaseAdapter 
{
	private ArrayList<ECGBreathRecordDataEntity> list;
	private Context mContext;

	public BreathRecordAdapter(Context context, String selectedDate) {
		mContext = context;
		ECGBreathRecordDataSource dataSource = new ECGBreathRecordDataSource(mContext);
		// Runs the database query on the calling thread during construction; the list is not
		// refreshed afterwards.
		list = dataSource.getECGBreathRecordByDay(selectedDate);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return (Object)list.get(position);
	}

	/**
	 * Finds a record's list index from its id by linear scan.
	 */
	public int getRealPosition(int id)
	{
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getId()==id)
				return i;
		}
		// Returns list.size() when no record has the id, so callers must treat that value as "not
		// found".
		return list.size();
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	static class ViewHolder
	{
		TextView textView_level;
		TextView textView_time;
		TextView textView_date;
		TextView textView_hr_value;
		
		int level;
		int recordId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					RHelper.getIdByName(mContext, "layout",
							"ecg_listitem_breathing_training_calendar"), null);

			// A holder is made only for new rows and stored as the tag; recycled rows reuse it.
			holder = new ViewHolder();
			holder.textView_date = (TextView) convertView.findViewById(
					RHelper.getId(mContext, "textView_date"));

			holder.textView_level = (TextView) convertView .findViewById(
					RHelper.getId(mContext, "textView_level"));
			
			holder.textView_time = (TextView) convertView .findViewById(
					RHelper.getId(mContext, "textView_time"));
			holder.textView_hr_value = (TextView) convertView .findViewById(
					RHelper.getId(mContext, "textView_hr_value"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ECGBreathRecordDataEntity ecgRecord = (ECGBreathRecordDataEntity) getItem(position);
		// Levels 0, 1 and 2 choose the primary, intermediate and advanced strings; any other level
		// sets neither text.
		if(ecgRecord.getLevel() == 0){
			holder.textView_level.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_level_primary")));		
			holder.textView_time.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_total_time_primary")));
		}
		else if(ecgRecord.getLevel() == 1){
			holder.textView_level.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_level_intermediate")));
			holder.textView_time.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_total_time_intermediate")));
		}
		else if(ecgRecord.getLevel() == 2){
			holder.textView_level.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_level_advanced")));
			holder.textView_time.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_total_time_advanced")));
		}
		
		// Uses the second space-separated token of the record time, so that value must contain a
		// space or the index throws.
		holder.textView_date.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_time")) + new String(ecgRecord.getRecordTimeHistory().split(" ")[1]));		
		// Builds a line with the heart-rate label followed by "average:avg highest:max
		// lowest:min", using the localized titles.
		holder.textView_hr_value.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_hr_value"))+
				mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_average_title")) + ":"+ String.valueOf(ecgRecord.getAvgHr()) +
				" "+ mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_highest_title")) + ":"+ String.valueOf(ecgRecord.getMaxHr()) +
				" "+ mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_lowest_title")) + ":"+ String.valueOf(ecgRecord.getMinHr()));
		return convertView;
	}
}
