/*
 * List adapter that shows the foods of one meal record, one row per DailyFoodInfoEntity in the
 * list given at construction. Each row shows name, quantity, unit and calories, and has delete
 * controls whose tags carry the row position. A tap on a delete control goes back to the hosting
 * NewOrEditMealRecord activity through deleteDailyFoodInfoItem. Calorie totals come either from
 * the running field updated in getView or from getTotalCAl.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import java.util.ArrayList;

import tw.com.lanritro.NewOrEditMealRecord;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;

public class DailyFoodDateAdapter extends BaseAdapter {
    Context mContext;

    ArrayList<DailyFoodInfoEntity> food_list;

    /**
     * Running sum of getMealCal, added on every getView call. getTotalCAl recomputes it from
     * food_list.
     */
    float total_cal=0;

    public DailyFoodDateAdapter(Context mContext,ArrayList<DailyFoodInfoEntity> food_list) {
        this.mContext = mContext;
        this.food_list=food_list;
    }

    @Override
    public int getCount() {
        return  food_list.size();
    }

    @Override
    public DailyFoodInfoEntity getItem(int position) {
        return food_list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is created on each call, but on a recycled row it is replaced by the one
        // stored in the view's tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.dailyfooddataadapater, null);
            viewHolder.foodName = convertView. findViewById(R.id.tvFoodName);
            viewHolder.Quantity = convertView. findViewById(R.id.tvQuantity);
            viewHolder.units = convertView. findViewById(R.id.tvFoodUnits);

            viewHolder.foodKcal = convertView. findViewById(R.id.tvKcal);

            viewHolder.tvLine = convertView. findViewById(R.id.tvLine);
            viewHolder.deleteView = convertView. findViewById(R.id.imDeleteFood);

            viewHolder.rlDeleteFood = convertView. findViewById(R.id.rlDeleteFood);
            // 把hold設定到convertView
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DailyFoodInfoEntity DailyFoodInfoEntity = getItem(position);
        if(DailyFoodInfoEntity !=null) {
            if (DailyFoodInfoEntity.getMealName()!=null){
                viewHolder.foodName.setText(DailyFoodInfoEntity.getMealName());
            }
            // Whether the quantity is shown depends on getMealUnitValue, while the text shown is
            // getMealQuantity.
            if(DailyFoodInfoEntity.getMealUnitValue()!=0){
                viewHolder.Quantity.setText(String.valueOf(DailyFoodInfoEntity.getMealQuantity()));
            }
            if(DailyFoodInfoEntity.getMealUnit()!=null){
                viewHolder.units.setText(DailyFoodInfoEntity.getMealUnit());
            }

            if(DailyFoodInfoEntity.getMealCal()!=0){
                viewHolder.foodKcal.setText(String.valueOf(DailyFoodInfoEntity.getMealCal()));
            }
            total_cal += DailyFoodInfoEntity.getMealCal();

            // The separator line is hidden only on the last row; in a 3-item list, rows 0 and 1
            // show it and row 2 does not.
            if (position != getCount() - 1) {
                viewHolder.tvLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvLine.setVisibility(View.INVISIBLE);
            }

            // The position is written to the tag on every bind, so a recycled control always
            // reports the row it now shows.
            viewHolder.deleteView.setTag(position);
            viewHolder.deleteView.setOnClickListener(adapterListener);

            viewHolder.rlDeleteFood.setTag(position);
            viewHolder.rlDeleteFood.setOnClickListener(adapterListener);

        }

        return convertView;
    }

    // 刪除按鈕：以 tag 中的位置刪除該筆食物
    View.OnClickListener adapterListener = v -> {
        int id = v.getId();
        if (id == R.id.imDeleteFood || id == R.id.rlDeleteFood) {
            int position = (Integer) v.getTag();
            // The adapter must be created with a NewOrEditMealRecord as its context, or this cast
            // throws ClassCastException on the first delete tap.
            NewOrEditMealRecord mpi = (NewOrEditMealRecord) mContext;
            mpi.deleteDailyFoodInfoItem(position);
        }
    };

    //把元件找出來
    class ViewHolder {
        TextView foodName;
        TextView Quantity;
        TextView units;
        TextView foodKcal;
        TextView tvLine;
        ImageView deleteView;
        RelativeLayout rlDeleteFood;
    }

    /**
     * Returns a fresh sum of getMealCal over food_list.
     */
    public float getTotalCAl(){
        total_cal = 0;
        for (DailyFoodInfoEntity item : food_list) {
            // Null entries are skipped here, matching getView, which binds nothing for them.
            if (item != null) {
                total_cal += item.getMealCal();
            }
        }
        return total_cal;
    }

}
