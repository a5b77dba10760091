/*
 * Backs a history list in which each row is a HashMap of strings, and turns each row into an item
 * showing a record time, a heart rate and an age value. getView inflates the item layout only when
 * it has no view to recycle, and caches the item's five text views in a ViewHolder stored as the
 * view's tag. It then fills them from the row's recordTime, HeartRate and HrvAge keys. Sentinel
 * values are replaced with string resources, and the unit labels are hidden whenever no number is
 * shown.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexHistoryAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<HashMap<String, String>> mList;

    /**
     * Holds the looked-up text views so a recycled row skips findViewById; it travels with the row
     * view through setTag and getTag.
     */
    public class ViewHolder {
        TextView tv_index_recordTime;
        TextView tv_index_hr;
        TextView tv_index_hr_unit;
        TextView tv_index_hrv_age;
        TextView tv_index_hrv_age_unit;
    }

    /**
     * Keeps the caller's list by reference, so edits to it appear on the next redraw of the list;
     * a null list makes getCount report zero rows.
     */
    public IndexHistoryAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a brand-new view is inflated and wired up; a recycled one brings back its
        // ViewHolder through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(Helper.R.getIdByName(mContext,"layout", "ecg_index_history_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.tv_index_recordTime = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_history_recordTime"));
            viewHolder.tv_index_hr = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_history_hr"));
            viewHolder.tv_index_hr_unit = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_history_hr_unit"));
            viewHolder.tv_index_hrv_age = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_history_age"));
            viewHolder.tv_index_hrv_age_unit = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_age_history_unit"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Unlike getCount, this assumes mList is non-null; a list view only asks for positions
        // below getCount, so a null list yields no getView calls.
        HashMap<String, String> map = mList.get(position);
        viewHolder.tv_index_recordTime.setText(map.get("recordTime"));
        // The string "-1" marks a missing heart rate, which shows the ecg_no_data string and hides
        // the unit; a row without a HeartRate key throws NullPointerException here.
        if(!map.get("HeartRate").equals("-1")){
            viewHolder.tv_index_hr.setText(map.get("HeartRate"));
            viewHolder.tv_index_hr_unit.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tv_index_hr.setText(RHelper.getStringId(mContext, "ecg_no_data"));
            viewHolder.tv_index_hr_unit.setVisibility(View.GONE);
        }

        // HrvAge must parse as an integer, or NumberFormatException is thrown. Both 0 and 9 show
        // the ecg_age_young string, 999 shows ecg_age_old and -1 shows ecg_no_data, each with the
        // unit hidden; any other value, such as 45, prints as a number with the unit visible.
        int age = Integer.valueOf(map.get("HrvAge"));
        if (age == 0 || age == 9) {
            viewHolder.tv_index_hrv_age.setText(RHelper.getStringId(mContext, "ecg_age_young"));
            viewHolder.tv_index_hrv_age_unit.setVisibility(View.GONE);
        } else if (age == 999) {
            viewHolder.tv_index_hrv_age.setText(RHelper.getStringId(mContext, "ecg_age_old"));
            viewHolder.tv_index_hrv_age_unit.setVisibility(View.GONE);
        }else if (age == -1){
            viewHolder.tv_index_hrv_age.setText(RHelper.getStringId(mContext, "ecg_no_data"));
            viewHolder.tv_index_hrv_age_unit.setVisibility(View.GONE);
        } else {
            viewHolder.tv_index_hrv_age.setText(String.valueOf(age));
            viewHolder.tv_index_hrv_age_unit.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private int getIdByName(String name) {
        return RHelper.getId(mContext, name);
    }

}
