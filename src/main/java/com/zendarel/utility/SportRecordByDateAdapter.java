/*
 * Builds list rows for the sport records of one user and year-month, queried once in the
 * constructor. Each getView call reuses or inflates a row through a ViewHolder kept in the row's
 * tag. It then sets a background based on the row's position, and an icon from the record's stored
 * picture or a bundled asset. Row text depends on the sport type code: step counts, a duration,
 * or, for a listed set of codes, a fixed name and a summary parsed from the remark JSON. Each row
 * ends with a calorie figure.
 */
package com.zendarel.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import tw.com.lanritro.NewOrEditSportRecord;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class SportRecordByDateAdapter extends BaseAdapter {
	/**
	 * Caches one inflated row's child views so that a recycled row skips repeated findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView tvSportItem;
		TextView tvRunMinutes;
		TextView tvSportRecordId;
		TextView tvCalories;
		TextView tvRemarks;
		ImageView ivSportIcon;
		ImageView ivNextArrow;
		RelativeLayout rlInnerBg;
	}

	private final Context mContext;
	/**
	 * Filled once in the constructor and never reloaded, so count and positions stay fixed for
	 * this adapter's lifetime.
	 */
	private final List<SportRecord> sportRecordList;
	private final DatabaseHelper dbHelper;
	private final CommonFunction commonfun = new CommonFunction();

	public SportRecordByDateAdapter(Context context, String yearMonth, int userId) {
		mContext = context;
		dbHelper = DatabaseProvider.getInstance(context).getDatabaseHelper();
		// The query result is kept as is; an empty list gives a count of 0 and no rows.
		sportRecordList = dbHelper.getSportRecordByDate(userId, yearMonth);
	}

	@Override
	public int getCount() {
		return sportRecordList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return sportRecordList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the row is inflated and its
		// children are looked up once. Otherwise the holder stored in the tag by that earlier
		// inflation is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sportrecord_detail, null);
			holder = new ViewHolder();
			holder.tvSportItem = convertView.findViewById(R.id.tvSportItem);
			holder.tvRunMinutes = convertView.findViewById(R.id.tvRunMinutes);
			holder.tvSportRecordId = convertView.findViewById(R.id.tvSportRecordId);
			holder.tvCalories = convertView.findViewById(R.id.tvCalories);
			holder.rlInnerBg = convertView.findViewById(R.id.rl_inner_bg);
			holder.ivSportIcon = convertView.findViewById(R.id.ivSportIcon);
			holder.tvRemarks = convertView.findViewById(R.id.tvRemarks);
			holder.ivNextArrow = convertView.findViewById(R.id.ivForwardArrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SportRecord SportRecord = (SportRecord) getItem(position);

		// The background depends on both list size and position, so it is set again on every bind,
		// including for recycled rows.
		setBackground(this.getCount(), holder.rlInnerBg, position);

		int sportPicServerId = SportRecord.getServerId();
		int updateFlag = SportRecord.getUpdateFlag();
		String picFilePath;
		// Element 0 of the returned picture array is stored on the record and decides below
		// whether a stored image is tried.
		SportRecord.setBtImg1(dbHelper.getSportPicturesBySportRecordIdPart1(SportRecord.getSportRecordId())[0]);
		// The ordinary asset needs a nonzero server id and an update flag other than 1. For
		// example, server id 0 or update flag 1 picks the not-uploaded asset, which also sends
		// control to the asset-only branch.
		if (sportPicServerId != 0 && updateFlag != 1) {
			//Drawing icon
			picFilePath = "img/sport.png";
		} else {
			//Drawing not-uploaded icon
			picFilePath = "img/not_uploaded.png";
		}
		// load sport picture from assets
		AssetManager localAssetManager = mContext.getAssets();
		// The stored picture is tried only when it exists and the ordinary asset was chosen. If
		// decoding gives a null bitmap, the asset is decoded instead. Any exception is printed and
		// the icon is left as it was.
		if (SportRecord.getBtImg1() != null && !picFilePath.equals("img/not_uploaded.png")) {
			try {
				byte[] byteImage1 = SportRecord.getBtImg1();
				Bitmap bmImg = commonfun.decodeFile(byteImage1, 60);
				if (bmImg != null)
					holder.ivSportIcon.setImageBitmap(bmImg);
				else {
					BufferedInputStream asset = new BufferedInputStream(localAssetManager.open(picFilePath));
					byteImage1 = IOUtils.toByteArray(asset);// Convert InputStream to byte[]
					bmImg = commonfun.decodeFile(byteImage1, 60);
					holder.ivSportIcon.setImageBitmap(bmImg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			try {
				BufferedInputStream asset = new BufferedInputStream(localAssetManager.open(picFilePath));
				byte[] byteImage1 = IOUtils.toByteArray(asset);// Convert InputStream to byte[]
				Bitmap bmImg = commonfun.decodeFile(byteImage1, 60);
				holder.ivSportIcon.setImageBitmap(bmImg);
				asset.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		String strSportItemName = NewOrEditSportRecord.getRealItemName(mContext,
				SportRecord.getSportType());
		holder.tvSportItem.setText(strSportItemName);
		holder.tvRemarks.setText(SportRecord.getTextRemark());
		// Reset to visible on every bind because type 420 hides it, and a recycled row would
		// otherwise keep it hidden.
		holder.ivNextArrow.setVisibility(View.VISIBLE);

		// The type is a string code. Codes not listed take the default branch, which shows only
		// the duration.
		switch (SportRecord.getSportType()) {
		// Type 419 shows footsteps plus the step-unit string in the duration field. For example,
		// 3500 steps gives "3500" followed by that string.
		case "419":
			String strStepTmp = SportRecord.getfootsteps()
					+ mContext.getResources().getString(R.string.step);
			holder.tvRunMinutes.setText(strStepTmp);
			break;
		// With positive run minutes, the duration goes in the minutes field and the steps move
		// into remarks. Otherwise the steps take the minutes field and remarks are cleared.
		case "420":
			holder.ivNextArrow.setVisibility(View.INVISIBLE);
			if (SportRecord.getRunMinutes() > 0) {
				holder.tvRunMinutes
						.setText(commonfun.parseMinutesToHour(mContext, SportRecord.getRunMinutes()));
				strStepTmp = SportRecord.getfootsteps() + mContext.getResources().getString(R.string.step);
				holder.tvRemarks.setText(strStepTmp);
			} else {
				strStepTmp = SportRecord.getfootsteps() + mContext.getResources().getString(R.string.step);
				holder.tvRunMinutes.setText(strStepTmp);
				holder.tvRemarks.setText("");
			}
			break;
		// These codes replace the item name with a fixed string resource per code. They also
		// replace the remark text with a count and heart-rate summary read from it as JSON.
		case "2115":
		case "2116":
		case "2117":
		case "2118":
		case "2119":
		case "2120":
		case "2121":
		case "2122":
		case "2123":
		case "2134":
		case "2135":
		case "2136":
		case "2137":
		case "2138":
		case "2139":
		case "2140":
		case "2141":
			String strSportItemTmp = NewOrEditSportRecord.getRealItemName(mContext,
					SportRecord.getSportType());

			switch (SportRecord.getSportType()) {
			case "2115":
				strSportItemTmp = mContext.getResources().getString(R.string.FE_E_101);
				break;
			case "2116":
				strSportItemTmp = mContext.getResources().getString(R.string.FE_E_103);
				break;
			case "2117":
				strSportItemTmp = mContext.getResources().getString(R.string.FE_CT3_107);
				break;
			case "2118":
				strSportItemTmp = mContext.getResources().getString(R.string.FE_E_117);
				break;
			case "2119":
				strSportItemTmp = mContext.getResources().getString(R.string.FE_E_141);
				break;
			case "2120":
				strSportItemTmp = mContext.getResources().getString(R.string.FE_E_150);
				break;
			case "2121":
				strSportItemTmp = mContext.getResources().getString(R.string.FE_E_161);
				break;
			case "2122":
				strSportItemTmp = mContext.getResources().getString(R.string.FE_E_171);
				break;
			case "2123":
				strSportItemTmp = mContext.getResources().getString(R.string.E180);
				break;
			case "2134":
				strSportItemTmp = mContext.getResources().getString(R.string.TR_101);
				break;
			case "2135":
				strSportItemTmp = mContext.getResources().getString(R.string.TR_103);
				break;
			case "2136":
				strSportItemTmp = mContext.getResources().getString(R.string.TR_107);
				break;
			case "2137":
				strSportItemTmp = mContext.getResources().getString(R.string.TR_117);
				break;
			case "2138":
				strSportItemTmp = mContext.getResources().getString(R.string.TR_141);
				break;
			case "2139":
				strSportItemTmp = mContext.getResources().getString(R.string.TR_150);
				break;
			case "2140":
				strSportItemTmp = mContext.getResources().getString(R.string.TR_161);
				break;
			case "2141":
				strSportItemTmp = mContext.getResources().getString(R.string.TR_175);
				break;
			}
			String strRemarkTmp;
			try {
				// The remark must be JSON holding a "Sum" object; otherwise this throws and the
				// catch clears the remarks. Missing count keys stay 0 and missing heart-rate keys
				// stay "0".
				JSONObject remarkJsonObject = new JSONObject(SportRecord.getTextRemark());
				JSONObject sumJsonObject = remarkJsonObject.getJSONObject("Sum");
				int wCnt = 0, tCnt = 0, cCnt = 0;
				String wHeartRate = "0", tHeartRate = "0", cHeartRate = "0";
				if (sumJsonObject.has("WCNT"))
					wCnt = sumJsonObject.getInt("WCNT");
				if (sumJsonObject.has("TCNT"))
					tCnt = sumJsonObject.getInt("TCNT");
				if (sumJsonObject.has("CCNT"))
					cCnt = sumJsonObject.getInt("CCNT");
				int intCntTotal = getCountTotal(wCnt, tCnt, cCnt);

				if (sumJsonObject.has("WAvgHR"))
					wHeartRate = sumJsonObject.getString("WAvgHR");
				if (sumJsonObject.has("TAvgHR"))
					tHeartRate = sumJsonObject.getString("TAvgHR");
				if (sumJsonObject.has("CAvgHR"))
					cHeartRate = sumJsonObject.getString("CAvgHR");

				// A "0" result means no section had a heart rate, so a no-data string is shown in
				// its place.
				String strHeartRate = getAvgHr(wHeartRate, tHeartRate, cHeartRate);
				if(strHeartRate.equals("0")) strHeartRate = mContext.getString(R.string.no_heartRate_data);
				strRemarkTmp = mContext.getResources().getString(R.string.count) + " : " + intCntTotal
						+ ", "
						+ mContext.getString(R.string.heart_rate_average)
						+ mContext.getString(R.string.heart_rate) + " : " + strHeartRate;
				holder.tvRemarks.setText(strRemarkTmp);
			} catch (Exception e) {
				Log.d("SportRecordAdapter", "JSON parse error: " + e.toString());
				holder.tvRemarks.setText("");
			}

			holder.tvSportItem.setText(strSportItemTmp);
			// The duration is shown for every code in this group, whether or not the JSON parsed.
			holder.tvRunMinutes
					.setText(commonfun.parseMinutesToHour(mContext, SportRecord.getRunMinutes()));
			break;
		default:
			holder.tvRunMinutes
					.setText(commonfun.parseMinutesToHour(mContext, SportRecord.getRunMinutes()));
			break;
		}

		// The record id is written into the row, so code handling the row view can read it back.
		holder.tvSportRecordId.setText(String.valueOf(SportRecord.getSportRecordId()));

		// Formats with the default locale, no fraction digits and the default rounding, so 152.6
		// shows as "153" and 1234 may show as "1,234".
		NumberFormat df = NumberFormat.getInstance();
		df.setMaximumFractionDigits(0); // 將小數位數設定為0
		String strCalories = df.format(SportRecord.getCalorie());
		String calories = "(" + mContext.getResources().getString(R.string.cost) + strCalories + mContext.getResources().getString(R.string.calorie_unit) + ")";
		holder.tvCalories.setText(calories);

		return convertView;
	}

	/**
	 * Picks a drawable from total count and index. With 1 item the single drawable is used. With 2
	 * items index 0 is top and index 1 is bottom. With 3 items indexes 0, 1 and 2 get top, middle
	 * and bottom. A count of 0 or less sets nothing.
	 */
	private void setBackground(int listCount, RelativeLayout layout, int index) {
		// Only 1 item in the list
		if (listCount == 1) {
			layout.setBackgroundResource(R.drawable.bg_list);
		} else if (listCount == 2) {
			// first item of the list
			if (index == 0)
				layout.setBackgroundResource(R.drawable.bg_list_top);
			else
				layout.setBackgroundResource(R.drawable.bg_list_down);
		} else if (listCount > 2) {
			// first item of the list
			if (index == 0)
				layout.setBackgroundResource(R.drawable.bg_list_top);
			else if (index == listCount - 1)
				layout.setBackgroundResource(R.drawable.bg_list_down);
			else
				layout.setBackgroundResource(R.drawable.bg_list_middle);
		}
	}

	/**
	 * Averages only values other than "0", using integer division, so "71", "72", "0" gives 143 /
	 * 2 = 71. Returns "0" when all three are "0". A value that is not an integer string throws
	 * NumberFormatException, which the caller's catch turns into empty remarks.
	 */
	private String getAvgHr(String wAvgHR,String tAvgHR,String cAvgHR) {
		String strHeartRateTmp = "0";
		int sumHr = 0;
		int cnt = 0;
		// The test compares strings, so only the exact text "0" marks a missing section.
		if(!wAvgHR.equals("0")){
			sumHr += Integer.parseInt(wAvgHR);
			cnt++;
		}
		if(!tAvgHR.equals("0")){
			sumHr += Integer.parseInt(tAvgHR);
			cnt++;
		}
		if(!cAvgHR.equals("0")){
			sumHr += Integer.parseInt(cAvgHR);
			cnt++;
		}
		//prevent division by zero
		if(cnt != 0) strHeartRateTmp =  Integer.toString((sumHr / cnt));
		return strHeartRateTmp;
	}

	/**
	 * Adds the three section counts; the caller passes 0 for any section missing from "Sum".
	 */
	private int  getCountTotal(int wCnt,int tCnt,int cCnt) {
		int intTotalCnt;
		intTotalCnt = wCnt + tCnt + cCnt;		
		return intTotalCnt;
	}
}
