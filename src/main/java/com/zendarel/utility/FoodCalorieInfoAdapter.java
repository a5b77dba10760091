/*
 * List adapter that shows food calorie entries from a list given at construction. It fills the
 * name, unit and calorie text of each row. Rows alternate backgrounds: even rows use a color in
 * landscape and a drawable in portrait, and odd rows use another drawable.
 */
package com.zendarel.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.FoodCalorie;

public class FoodCalorieInfoAdapter extends BaseAdapter{

	private Context mContext;
	private List<FoodCalorie> mListFoodCalorieInfo;
	
	public FoodCalorieInfoAdapter(Context context, List<FoodCalorie> listFoodCalorieInfo){
		mContext = context;
		mListFoodCalorieInfo = listFoodCalorieInfo;
	}

	@Override
	public int getCount() {
		
		return mListFoodCalorieInfo.size();
	}

	@Override
	public Object getItem(int position) {
	
		return mListFoodCalorieInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({"InflateParams", "SetTextI18n"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FoodCalorie item = mListFoodCalorieInfo.get(position);
        
        // There is no view holder, so each bind looks up its three TextViews with findViewById.
        if (convertView == null) 
        {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.food_calorie_layout, null);
		}
		
		// The background is set on every bind, so recycled views switch correctly between the
		// even-row and odd-row look.
		if (position % 2 == 0)
		{	
			if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.m_co_g));
			} 
			else
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.m_co_b));
		}
        else
        	convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.m_co_w));

		TextView tvMeal = convertView.findViewById(R.id.tvFoodName);
		tvMeal.setText(item.getFoodName());
		
		TextView tvFoodName = convertView.findViewById(R.id.tvUnit);
		// The (int) casts truncate toward zero. A unit count of 1.5 shows as "1" followed by the
		// unit name, and 120.9 calories shows as "120" followed by the calorie unit.
		tvFoodName.setText(String.valueOf((int)item.getUnitCount()) + item.getUnitName());
		
		TextView tvCalorie = convertView.findViewById(R.id.tvCalorie);
		tvCalorie.setText(String.valueOf((int)item.getCalorieValue()) + item.getCalorieUnit());
		
		return convertView;
	}

}
