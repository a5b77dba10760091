/*
 * Adapter that turns temperature records into list rows, showing the record time cut down to hours
 * and minutes, a location label, and the value in Celsius. The value is coloured as fever or
 * normal by a threshold that depends on the record's location. Rows are inflated once and reused
 * through a ViewHolder kept in the view's tag. An optional click listener can be attached to each
 * row's left area, with the row's record stored as that area's tag.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.helper.RHelper;

import java.util.ArrayList;

public class TemperatureListAdapter extends BaseAdapter {

    private ArrayList<TemperatureRecordDataEntity> mList = null;
    private Context mContext = null;

    /**
     * When set, getView attaches it to each row's left area; the clicked view's tag holds that
     * row's record.
     */
    private View.OnClickListener onListItemEvent = null;

    public TemperatureListAdapter(Context context, ArrayList<TemperatureRecordDataEntity> list) {
        mContext = context;
        mList = list;
    }

    public void setListItemEvent(View.OnClickListener itemEvent) {
        onListItemEvent = itemEvent;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mList != null) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position or by the item itself.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // kept in their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(RHelper.getIdByName(mContext, "layout", "temperature_sdk_list_listitem"), null);

            holder = new ViewHolder();

            holder.tv_record_time = (TextView) convertView.findViewById(getIdByName("tv_record_time"));
            holder.tv_location = (TextView) convertView.findViewById(getIdByName("textView_location"));
            holder.tv_value = (TextView) convertView.findViewById(getIdByName("textView_value"));
            holder.lnleft = (LinearLayout) convertView.findViewById(getIdByName("linear_left"));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TemperatureRecordDataEntity temperature_entity = mList.get(position);
        // Keeps the text before the first and second colons; for example "08:15:30" shows as
        // "08:15". The time needs at least one colon.
        holder.tv_record_time.setText(temperature_entity.getRecordTime().split(":")[0] + ":" + temperature_entity.getRecordTime().split(":")[1]);

        //根据量测部位(0或1)使用不同的发烧门槛
        if (temperature_entity.getLocation() == 0) {
            // For example, 37.5 counts as normal at location 0 but as fever at any other location,
            // whose threshold is 37.0.
            if (temperature_entity.getValue() >= 38.0F) {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_fever_color"));
            } else {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_normal_color"));
            }
            holder.tv_location.setText(RHelper.getStringId(mContext, "tempsdk_type0"));
        } else {
            if (temperature_entity.getValue() >= 37.0F) {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_fever_color"));
            } else {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_normal_color"));
            }
            holder.tv_location.setText(RHelper.getStringId(mContext, "tempsdk_type1"));
        }
        // The value is printed with Java's default float formatting followed by the Celsius unit
        // string.
        holder.tv_value.setText(temperature_entity.getValue() + mContext.getResources().getString(RHelper.getStringId(mContext, "tempsdk_unit_c")));

        // The listener is bound only when the left area is clickable, and the record is placed in
        // its tag so the handler knows which row was tapped.
        if (onListItemEvent != null && holder.lnleft.isClickable()) {

            holder.lnleft.setTag(temperature_entity);
            holder.lnleft.setOnClickListener(onListItemEvent);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so reused rows skip the lookups.
     */
    public class ViewHolder {
        TextView tv_record_time;
        TextView tv_location;
        TextView tv_value;
        LinearLayout lnleft;
    }

    private int getIdByName(String idString) {
        return RHelper.getId(mContext, idString);
    }

    /**
     * Uses ContextCompat on API 23 and above and the older Resources.getColor below it.
     */
    private int getColorByName(String colorString) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, colorString));
        } else {
            return mContext.getResources().getColor(RHelper.getColorId(mContext, colorString));
        }
    }
}
