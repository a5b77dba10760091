/*
 * List adapter that shows blood-pressure records from an array given at construction. Each row
 * shows date, systolic, diastolic and pulse values. Systolic values of 140 or more and diastolic
 * values of 90 or more are drawn in the red color resource. The row background depends on the
 * row's place in the list, so the list looks like one rounded block, and an image is shown for
 * records whose IR flag is 1.
 */
package com.zendarel.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;

public class BpListAdapter extends BaseAdapter {


	/**
	 * Both colors hold color resource ids, not color values; getView resolves them through
	 * getResources().getColor.
	 */
	private int nomalColor;
	private int overColor;
	private DatabaseHelper dbHelper;
	private BloodPressureData[] BPRecordArray;
	static class ViewHolder {
		TextView tvSBP;
		TextView tvDBP;
		TextView tvPulse;
		TextView tvDate;
		ImageView ivIrFlag;
		LinearLayout rl_bp_content;
	}
	private String username;
	private Context mContext;
	private CommonFunction commonfun = new CommonFunction();

	public BpListAdapter(Context context, String username
                        ,BloodPressureData[] BPRecordArray) {
        this.overColor = R.color.red;
        this.nomalColor = R.color.black;

		this.username = username;
        mContext = context;
		dbHelper = DatabaseProvider
				.getInstance(context)
				.getDatabaseHelper();
		this.BPRecordArray = BPRecordArray;
	}

	@Override
	public int getCount() {
		return BPRecordArray.length;
	}

	@Override
	public Object getItem(int position) {
		return BPRecordArray[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({"InflateParams", "SetTextI18n"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A new row inflates the layout once and keeps its views in a ViewHolder tag. Recycled
		// rows reuse those views, so every field below is set again for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bp_rl_content_v2, null);
			holder = new ViewHolder();
			holder.tvDate = convertView.findViewById(R.id.tvDate);
			holder.tvSBP = convertView.findViewById(R.id.tvsbp);
			holder.tvDBP = convertView.findViewById(R.id.tvdbp);
			holder.tvPulse = convertView.findViewById(R.id.tvPulse);
			holder.rl_bp_content = convertView.findViewById(R.id.rl_bp_content);
			holder.ivIrFlag = convertView.findViewById(R.id.imageViewIrFlag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final BloodPressureData BloodPressure = BPRecordArray[position];

		// 設定值
		holder.tvDate.setText(BloodPressure.getDate());
		holder.tvSBP.setText(BloodPressure.getSBP());
		// getSBP must hold a decimal integer string, or parseInt throws. For example "139" stays
		// black and "140" turns red.
		if (Integer.parseInt(BloodPressure.getSBP()) >= 140) {
			holder.tvSBP.setTextColor(mContext.getResources().getColor(overColor));
		} else {
			holder.tvSBP.setTextColor(mContext.getResources().getColor(nomalColor));
		}

		holder.tvDBP.setText(BloodPressure.getDBP());

		// The diastolic threshold is 90: "89" is black and "90" is red.
		if (Integer.parseInt(BloodPressure.getDBP()) >= 90) {
			holder.tvDBP.setTextColor(mContext.getResources().getColor(overColor));
		} else {
			holder.tvDBP.setTextColor(mContext.getResources().getColor(nomalColor));
		}

		holder.tvPulse.setText(BloodPressure.getPulse());
		// --------設定血壓顏色END------------------
		int itemCount = getCount();
		setBackground(itemCount, holder.rl_bp_content, position);

		// 如果為非IR檔mark顯示
		if (BloodPressure.getIRPDFlag() == 1) {
			holder.ivIrFlag.setVisibility(View.VISIBLE);
		} // end if
		else {
			holder.ivIrFlag.setVisibility(View.GONE);
		} // end else

		return convertView;
	}

	/**
	 * Picks a background by item count and position. One item gets bg_list. Two items get top then
	 * down. With more, the first row is top, the last is down, and the rest are middle; for 4
	 * items, positions 0, 1, 2, 3 get top, middle, middle, down. A count of zero sets nothing.
	 */
	private void setBackground(int itemCount, LinearLayout rl, int position) {
		// -----------設定背景顏色--------------

		if (itemCount == 1) {
			rl.setBackgroundResource(R.drawable.bg_list);
		} else if (itemCount == 2) {
			if (position == 0) {
				rl.setBackgroundResource(R.drawable.bg_list_top);
			} else {
				rl.setBackgroundResource(R.drawable.bg_list_down);
			}
		} else if (itemCount > 2) {
			if (position == 0) {
				rl.setBackgroundResource(R.drawable.bg_list_top);
			} else if (position == itemCount - 1) {
				rl.setBackgroundResource(R.drawable.bg_list_down);
			} else {
				rl.setBackgroundResource(R.drawable.bg_list_middle);
			}
		}
	}

}
