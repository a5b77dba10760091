/*
 * Backs the result list of one measurement, where each row's HashMap carries a ContentType that
 * selects one of four layouts inside a shared item view: rrSpread, Hr_Age, Result or
 * MeasComposite. getView inflates and caches nineteen child views in a ViewHolder. For each
 * recognised type it then sets the background, fills the texts, and shows exactly one of four
 * content containers while hiding the other three. Result rows also place a marker image along a
 * range bar; its position is computed from IndexValue and applied after layout through a posted
 * Runnable.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.utility.getSixIndexValue;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexResultAdapter extends BaseAdapter {

    /**
     * Caches every child view any row type may need, since a recycled view can be rebound to a
     * different type.
     */
    public class ViewHolder {
        RelativeLayout rl_index_result_item;
        RelativeLayout rl_index_result_content;
        RelativeLayout rl_index_complex_content;
        RelativeLayout rl_index_location;
        LinearLayout ll_index_hr_content;
        LinearLayout ll_index_rrSpread_content;
        ImageView iv_index_icon;
        ImageView iv_index_location;
        TextView tv_index_title;
        TextView tv_index_result;
        TextView tv_index_SDNN;
        TextView tv_index_HF;
        TextView tv_index_LF;
        TextView tv_index_LFHF;
        TextView tv_index_hr;
        TextView tv_index_hrv_age;
        ImageView iv_index_range;
        TextView tv_index_rrSpread;
        TextView tv_index_hrv_age_unit;
    }

    private Context mContext = null;
    private ArrayList<HashMap<String, String>> mList;

    /**
     * Keeps the caller's list by reference; a null list makes getCount return zero.
     */
    public IndexResultAdapter(Context context, ArrayList<HashMap<String, String>> list) {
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
        // Declared final so the Runnable posted in the Result branch can read it.
        final ViewHolder viewHolder;
        // Only a brand-new view is inflated and wired up; a recycled one returns its ViewHolder
        // through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(Helper.R.getIdByName(mContext,"layout", "ecg_index_result_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.rl_index_result_item = (RelativeLayout) convertView.findViewById(getIdByName("rl_ecg_index_result_item"));
            viewHolder.rl_index_result_content = (RelativeLayout) convertView.findViewById(getIdByName("rl_ecg_index_result_content"));
            viewHolder.rl_index_complex_content = (RelativeLayout) convertView.findViewById(getIdByName("rl_ecg_index_complex_content"));
            viewHolder.rl_index_location = (RelativeLayout) convertView.findViewById(getIdByName("rl_ecg_index_location"));
            viewHolder.ll_index_hr_content = (LinearLayout) convertView.findViewById(getIdByName("ll_ecg_index_hr_content"));
            viewHolder.ll_index_rrSpread_content = (LinearLayout) convertView.findViewById(getIdByName("ll_ecg_index_rrSpread_content"));
            viewHolder.iv_index_icon = (ImageView) convertView.findViewById(getIdByName("iv_ecg_index_icon"));
            viewHolder.iv_index_location = (ImageView) convertView.findViewById(getIdByName("iv_ecg_index_location"));
            viewHolder.iv_index_range = (ImageView) convertView.findViewById(getIdByName("iv_ecg_index_range"));
            viewHolder.tv_index_title = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_title"));
            viewHolder.tv_index_result = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_result"));
            viewHolder.tv_index_SDNN = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_SDNN"));
            viewHolder.tv_index_HF = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_HF"));
            viewHolder.tv_index_LF = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_LF"));
            viewHolder.tv_index_LFHF = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_LFHF"));
            viewHolder.tv_index_hr = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_hr"));
            viewHolder.tv_index_hrv_age = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_age"));
            viewHolder.tv_index_hrv_age_unit = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_age_unit"));
            viewHolder.tv_index_rrSpread = (TextView) convertView.findViewById(getIdByName("tv_ecg_index_rrSpread"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> map = mList.get(position);
        // A row without ContentType throws NullPointerException at the first equals; a type
        // matching no branch leaves the recycled view's earlier content and visibilities
        // unchanged.
        String type = map.get("ContentType");

        // Each branch sets all four container visibilities, because a recycled view may still be
        // showing another type's container.
        if (type.equals("rrSpread")) {
            viewHolder.rl_index_result_item.setBackgroundResource(Helper.R.getDrawableId(mContext,"ecg_index_item_bg_rr_spread"));
            viewHolder.tv_index_rrSpread.setText(map.get("rrSpread"));
            viewHolder.rl_index_result_content.setVisibility(View.GONE);
            viewHolder.rl_index_complex_content.setVisibility(View.GONE);
            viewHolder.ll_index_hr_content.setVisibility(View.GONE);
            viewHolder.ll_index_rrSpread_content.setVisibility(View.VISIBLE);
        } else if (type.equals("Hr_Age")) {
            viewHolder.rl_index_result_item.setBackgroundColor(Color.WHITE);
            viewHolder.tv_index_hr.setText(map.get("HeartRate"));
            // HrvAge must parse as an integer. 0 and 9 map to ecg_age_young and 999 to
            // ecg_age_old; -1 has no branch here, so it prints as "-1" with the unit shown.
            int age = Integer.valueOf(map.get("HrvAge"));
            if (age == 0 || age == 9) {
                viewHolder.tv_index_hrv_age.setText(RHelper.getStringId(mContext, "ecg_age_young"));
                viewHolder.tv_index_hrv_age_unit.setVisibility(View.GONE);
            } else if (age == 999) {
                viewHolder.tv_index_hrv_age.setText(RHelper.getStringId(mContext, "ecg_age_old"));
                viewHolder.tv_index_hrv_age_unit.setVisibility(View.GONE);
            } else {
                viewHolder.tv_index_hrv_age.setText(String.valueOf(age));
                viewHolder.tv_index_hrv_age_unit.setVisibility(View.VISIBLE);
            }
            viewHolder.rl_index_result_content.setVisibility(View.GONE);
            viewHolder.rl_index_complex_content.setVisibility(View.GONE);
            viewHolder.ll_index_hr_content.setVisibility(View.VISIBLE);
            viewHolder.ll_index_rrSpread_content.setVisibility(View.GONE);
        } else if (type.equals("Result")) {
            // Alternates by position: positions 0, 1 and 2 get the blue, green and blue
            // backgrounds in turn.
            if (position % 2 == 1) {
                viewHolder.rl_index_result_item.setBackgroundResource(Helper.R.getDrawableId(mContext,"ecg_index_item_bg_green"));
            } else {
                viewHolder.rl_index_result_item.setBackgroundResource(Helper.R.getDrawableId(mContext,"ecg_index_item_bg_blue"));
            }
            // Reset to bar_1 before the switch, because cases 5, 11 and 12 change it to bar_2 and
            // a recycled view would otherwise keep that bar.
            viewHolder.iv_index_range.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_item_range_bar_1"));

            // Both keys must parse as numbers. percent defaults to value / 100, so 40 gives 0.40,
            // and it keeps that value for ids 5, 6, 11 and 12 and for any id outside 1 to 12.
            int indexParamTypeId = Integer.valueOf(map.get("IndexParamTypeId"));
            float value = Float.valueOf(map.get("IndexValue"));
            float percent = value / 100;
            viewHolder.tv_index_result.setText(getSixIndexValue.getSixindexName(mContext,indexParamTypeId, map.get("IndexValue")));
            // Ids 1 to 12 set the title and icon; any other id leaves the recycled view's title
            // and icon as they were.
            switch (indexParamTypeId) {
                case 1:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_mindFitness"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_mind_fitness_icon"));
                    // Both arms equal (50 + value) / 100, which puts a value of zero at the middle
                    // of the bar: -20 gives 0.30, 0 gives 0.50 and 30 gives 0.80.
                    percent = value < 0 ? ((50 - Math.abs(value)) / 100) : (50 + value) / 100;
                    break;
                case 2:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_bodyFitness"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_body_fitness_icon"));
                    percent = value < 0 ? ((50 - Math.abs(value)) / 100) : (50 + value) / 100;
                    break;
                case 3:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_moodStability"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_mood_stability_icon"));
                    percent = value < 0 ? ((50 - Math.abs(value)) / 100) : (50 + value) / 100;
                    break;
                case 4:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_stressTension"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_stress_tension"));
                    percent = value < 0 ? ((50 - Math.abs(value)) / 100) : (50 + value) / 100;
                    break;
                case 5:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_mindFatigue"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_mind_fatigue"));
                    // Mind fatigue uses the second range bar image and keeps the default value /
                    // 100 position.
                    viewHolder.iv_index_range.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_item_range_bar_2"));
                    break;
                case 6:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_bodyFatigue"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_body_fatigue"));
                    break;
                case 7:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_cumulativeStress"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_cumulative_stress_icon"));
                    percent = value < 0 ? ((50 - Math.abs(value)) / 100) : (50 + value) / 100;
                    break;
                case 8:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_longTermStress"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_long_term_stress"));
                    percent = value < 0 ? ((50 - Math.abs(value)) / 100) : (50 + value) / 100;
                    break;
                case 9:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_digestionFunction"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_digestion_function"));
                    percent = value < 0 ? ((50 - Math.abs(value)) / 100) : (50 + value) / 100;
                    break;
                case 10:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_sleepQuality"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_sleep_quality_icon"));
                    percent = value < 0 ? ((50 - Math.abs(value)) / 100) : (50 + value) / 100;
                    break;
                case 11:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_dreamQuality"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_dream_quality"));
                    viewHolder.iv_index_range.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_item_range_bar_2"));
                    break;
                case 12:
                    viewHolder.tv_index_title.setText(RHelper.getStringId(mContext, "ecg_sleepDeepness"));
                    viewHolder.iv_index_icon.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_sleep_deepness_icon"));
                    viewHolder.iv_index_range.setImageResource(Helper.R.getDrawableId(mContext,"ecg_index_item_range_bar_2"));
                    break;

            }
            // The anonymous Runnable needs an effectively final copy, since percent was reassigned
            // in the switch.
            final float percent_final = percent;
            // INVISIBLE rather than GONE keeps the marker measured, so its width is known inside
            // the Runnable, and it hides the marker at a recycled view's old x until it has been
            // moved.
            viewHolder.iv_index_location.setVisibility(View.INVISIBLE);
            // Posting runs the placement later on the UI thread, after the pending layout, so
            // getWidth no longer returns 0 for a newly inflated view.
            convertView.post(new Runnable() {
                @Override
                public void run() {
                    int image_width = viewHolder.iv_index_location.getWidth();
                    int layout_width = viewHolder.rl_index_location.getWidth();
                    // Scales the free track by percent: with a 300-pixel container, a 20-pixel
                    // marker and percent 0.80, x = 280 * 0.80 = 224. Percent 0 puts the marker's
                    // left edge at the start, and 1 puts its right edge at the end.
                    float start_x = (layout_width - image_width) * percent_final;
                    viewHolder.iv_index_location.setX(start_x);
                    viewHolder.iv_index_location.setVisibility(View.VISIBLE);
                }
            });

            // Result rows show only the result container, with its title, icon, result text and
            // range bar.
            viewHolder.rl_index_result_content.setVisibility(View.VISIBLE);
            viewHolder.rl_index_complex_content.setVisibility(View.GONE);
            viewHolder.ll_index_hr_content.setVisibility(View.GONE);
            viewHolder.ll_index_rrSpread_content.setVisibility(View.GONE);
        } else if (type.equals("MeasComposite")) {
            // The four composite values are shown as the raw strings from the map, with no
            // parsing.
            viewHolder.rl_index_result_item.setBackgroundResource(Helper.R.getDrawableId(mContext,"ecg_index_item_bg_complex"));
            viewHolder.tv_index_SDNN.setText(map.get("SDNN"));
            viewHolder.tv_index_HF.setText(map.get("HF"));
            viewHolder.tv_index_LF.setText(map.get("LF"));
            viewHolder.tv_index_LFHF.setText(map.get("LFHF"));

            viewHolder.rl_index_result_content.setVisibility(View.GONE);
            viewHolder.rl_index_complex_content.setVisibility(View.VISIBLE);
            viewHolder.ll_index_hr_content.setVisibility(View.GONE);
            viewHolder.ll_index_rrSpread_content.setVisibility(View.GONE);

        }

        return convertView;
    }

    private int getIdByName(String name) {
        return RHelper.getId(mContext, name);
    }
}
