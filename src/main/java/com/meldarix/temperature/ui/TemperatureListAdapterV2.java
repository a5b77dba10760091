/*
 * Binds temperature records into list rows. Each row shows the record time without seconds, a
 * location label, and the value with a unit suffix, colored by a fever threshold that depends on
 * the location. getView inflates the row layout only when no recycled view is given, caches the
 * child views in a ViewHolder kept as the view's tag, and reuses them afterwards. Layout, view,
 * string, color and drawable ids are all looked up by name through RHelper. The row background is
 * picked from the list size and the row's position, so the first, middle and last rows get
 * different drawables.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.helper.RHelper;

import java.util.ArrayList;

public class TemperatureListAdapterV2 extends BaseAdapter {

    /**
     * The list is held by reference and is not copied. A null list makes getCount return 0 and
     * getItem return null.
     */
    private ArrayList<TemperatureRecordDataEntity> mList = null;
    private Context mContext = null;
    private View.OnClickListener onListItemEvent = null;

    public TemperatureListAdapterV2(Context context, ArrayList<TemperatureRecordDataEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setListItemEvent(View.OnClickListener listener) {
        onListItemEvent = listener;
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mList != null) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available. The child views are looked up
        // once and stored in the tag, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(RHelper.getIdByName(mContext, "layout", "temperature_sdk_list_listitem_v2"), null);
            holder = new ViewHolder();
            holder.tv_record_time = (TextView) convertView.findViewById(getIdByName("tv_record_time"));
            holder.tv_location = (TextView) convertView.findViewById(getIdByName("textView_location"));
            holder.tv_value = (TextView) convertView.findViewById(getIdByName("textView_value"));
            holder.rl_temp_content = (RelativeLayout) convertView.findViewById(getIdByName("rl_temp_content"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TemperatureRecordDataEntity entity = mList.get(position);
        // Keeps the text before the second colon, which drops the seconds: yyyy/MM/dd HH:mm:ss
        // shows as yyyy/MM/dd HH:mm. A time with no colon throws ArrayIndexOutOfBoundsException.
        holder.tv_record_time.setText(entity.getRecordTime().split(":")[0] + ":" + entity.getRecordTime().split(":")[1]);
        // Location 0 switches to the fever color at 38 or above, and any other location at 37 or
        // above. For example, 37.5 shows in the normal color for location 0 and in the fever color
        // otherwise.
        if (entity.getLocation() == 0) {
            if (entity.getValue() >= 38) {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_fever_color"));
            } else {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_normal_color"));
            }
            holder.tv_location.setText(RHelper.getStringId(mContext, "tempsdk_type0"));
        } else {
            if (entity.getValue() >= 37) {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_fever_color"));
            } else {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_normal_color"));
            }
            holder.tv_location.setText(RHelper.getStringId(mContext, "tempsdk_type1"));
        }
        // The float is concatenated with the unit string, so 36.5 shows as 36.5 followed by the
        // unit text.
        holder.tv_value.setText(entity.getValue() + mContext.getResources().getString(RHelper.getStringId(mContext, "tempsdk_unit_c")));

        // set background
        int count = getCount();

        // Uses the size of the whole list, not the number of visible rows, so a row's background
        // depends only on its position in the data.
        setBackground(count, holder.rl_temp_content, position);

        return convertView;
    }

    private int getIdByName(String name){
        return RHelper.getId(mContext, name);
    }

    private int getColorByName(String name){
        // From API 23 the color goes through ContextCompat.getColor; older releases use
        // Resources.getColor(int), which takes no theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, name));
        } else {
            return mContext.getResources().getColor(RHelper.getColorId(mContext, name));
        }
    }

    /**
     * With one row it gets the single background. With two rows, row 0 gets the top and row 1 the
     * bottom. With more, say 4 rows, row 0 is top, rows 1 and 2 are middle and row 3 is bottom. A
     * count of 0 sets nothing.
     */
    private void setBackground(int count, RelativeLayout rl_temp_content, int position){
        if (count == 1) {
            rl_temp_content.setBackgroundResource(RHelper.getDrawableId(mContext, "tempsdk_bg_list"));
        } else if (count == 2) {
            if (position == 0) {
                rl_temp_content.setBackgroundResource(RHelper.getDrawableId(mContext, "tempsdk_bg_list_top"));
            } else {
                rl_temp_content.setBackgroundResource(RHelper.getDrawableId(mContext, "tempsdk_bg_list_down"));
            }
        } else if (count > 2) {
            if (position == 0) {
                rl_temp_content.setBackgroundResource(RHelper.getDrawableId(mContext, "tempsdk_bg_list_top"));
            } else if (position == (count - 1)) {
                rl_temp_content.setBackgroundResource(RHelper.getDrawableId(mContext, "tempsdk_bg_list_down"));
            } else {
                rl_temp_content.setBackgroundResource(RHelper.getDrawableId(mContext, "tempsdk_bg_list_middle"));
            }
        }
    }

    /**
     * Holds a row's child views so recycled rows reuse them without another lookup.
     */
    public class ViewHolder {
        TextView tv_record_time;
        TextView tv_location;
        TextView tv_value;
        RelativeLayout rl_temp_content;
    }

}
