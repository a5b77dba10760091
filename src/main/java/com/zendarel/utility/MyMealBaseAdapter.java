/*
 * Lays out the meal history as one flat list that mixes two kinds of row, told apart by a parallel
 * list of types. A date row shows the date, plus that date's comment with a tap to its detail when
 * one is mapped and not marked as continued. A record row shows the meal type, the time coloured
 * by the meal limits, the memo, the first stored photo or a type icon, the calories when known,
 * and an upload marker. All lists and maps are held by reference, so the caller's changes show
 * after notifyDataSetChanged.
 */
package com.zendarel.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import java.util.HashMap;
import java.util.List;

import tw.com.lanritro.CalorieDetailActivity;
import tw.com.lanritro.CommentDetailActivity;
import tw.com.lanritro.ViewMealRecord;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.CommentData;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

/**
 * Rows of the meal history: a date header (checkType -1, the row is the date String, with the
 * nurse's comment of that date) or one MealRecord (type, time checked against the meal limits,
 * memo, first photo, calories that open CalorieDetailActivity, upload state).
 */
public class MyMealBaseAdapter extends BaseAdapter {
	/**
	 * Indexed by the stored meal type minus one: type 1 is breakfast and type 5 is dessert.
	 */
	private final int[] mealR = { R.string.breakfast, R.string.lunch, R.string.dinner, R.string.beverage, R.string.dessert };
	/**
	 * Same order as mealR. Index 0 is also the fallback icon for an unknown type.
	 */
	private final int[] mealIcon = { R.drawable.icon_food1_l, R.drawable.icon_food2_l, R.drawable.icon_food3_l, R.drawable.icon_food4_l, R.drawable.icon_food5_l };
	private Context mContext;
	/**
	 * Mixed rows: a String date wherever checkType holds -1 and a MealRecord everywhere else. Both
	 * lists must have the same length and order.
	 */
	private List<Object> rows;
	private List<Integer> checkType;
	/**
	 * Passed to CommonFunction.isLegalMealType to judge each record's time.
	 */
	private List<MealLimit> limits;
	/**
	 * Comments keyed by id; a date's DateComment names the id to look up here.
	 */
	private HashMap<Integer, CommentData> commentMap;
	/**
	 * Keyed by the exact date text of the header rows; a date with no entry shows no comment.
	 */
	private HashMap<String, ViewMealRecord.DateComment> dateCommentMap;
	private CommonFunction commonfun = new CommonFunction();

	public MyMealBaseAdapter(Context context, List<Object> rows, List<Integer> checkType, List<MealLimit> limits,
			HashMap<Integer, CommentData> commentMap, HashMap<String, ViewMealRecord.DateComment> dateCommentMap) {
		this.mContext = context;
		this.rows = rows;
		this.checkType = checkType;
		this.limits = limits;
		this.commentMap = commentMap;
		this.dateCommentMap = dateCommentMap;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, the ListView recycles date views only into date rows and record
		// views only into record rows. getDateView and getRecordView rely on this when they reuse
		// a view.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any value other than -1 counts as a record row; the number itself is not read.
		return checkType.get(position) == -1 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0)
			return getDateView((String) getItem(position), convertView, parent);
		return getRecordView((MealRecord) getItem(position), convertView, parent);
	}

	private View getDateView(String date, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.meal_allview_date, parent, false);
		((TextView) view.findViewById(R.id.tvDate)).setText(date);
		TextView tvComment = (TextView) view.findViewById(R.id.tvComment);
		ViewMealRecord.DateComment dateComment = dateCommentMap.get(date);
		// A continued date comment, or an id that has no comment, is treated as no comment.
		final CommentData comment = (dateComment == null || dateComment.isContinued) ? null : commentMap.get(dateComment.CommentId);
		if (comment == null) {
			tvComment.setVisibility(View.GONE);
			// A recycled view may still hold another date's listener, so the listener is cleared
			// along with hiding the text.
			tvComment.setOnClickListener(null);
		} else {
			tvComment.setVisibility(View.VISIBLE);
			tvComment.setText(mContext.getString(R.string.meal_history_comment) + " " + comment._DisplayName + ": " + comment._Comment);
			// The listener captures this row's own comment, so a reused view opens the right
			// comment once it is bound again.
			tvComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CommentDetailActivity.class);
					intent.putExtra("ServerId", comment._ServerId);
					intent.putExtra("DisplayName", comment._DisplayName);
					intent.putExtra("CommentDate", comment._CommentDate);
					intent.putExtra("Comment", comment._Comment);
					intent.putExtra("Content", comment._Content);
					mContext.startActivity(intent);
				}
			});
		}
		return view;
	}

	private View getRecordView(final MealRecord record, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.meal_allview_item, parent, false);
		// The type is stored as text. Types 1 to 5 get a label and an icon; any other value shows
		// its raw text and the first icon, so "7" shows "7" with the breakfast icon.
		int type = Integer.parseInt(record.getMealType());
		boolean known = type >= 1 && type <= mealR.length;
		TextView tvType = (TextView) view.findViewById(R.id.tvMealType);
		tvType.setText(known ? mContext.getString(mealR[type - 1]) : record.getMealType());
		TextView tvTime = (TextView) view.findViewById(R.id.tvMealTime);
		tvTime.setText(record.getMealTime());
		// A time outside the meal limits shows in red, as on the record screen.
		int status = commonfun.isLegalMealType(limits, record.getMealDate() + " " + record.getMealTime(), record.getMealType());
		tvTime.setTextColor(status == 0 ? Color.BLACK : Color.RED);
		((TextView) view.findViewById(R.id.tvMemo)).setText(record.getMemo());
		TextView tvUpload = (TextView) view.findViewById(R.id.tvUpload);
		// The upload marker shows while the record has no server id yet (0) or carries an update
		// flag of 1.
		tvUpload.setVisibility(record.getServerId() == 0 || record.getUpdateFlag() == 1 ? View.VISIBLE : View.GONE);

		ImageView ivPic = (ImageView) view.findViewById(R.id.ivMealPic);
		// Only the first entry of the returned array is shown; a null entry falls back to the type
		// icon.
		byte[] pic = DatabaseProvider.getInstance(mContext).getDatabaseHelper()
				.getMealPicturesByMealRecordIdPart1(record.getMealRecordId())[0];
		if (pic != null)
			ivPic.setImageBitmap(BitmapFactory.decodeByteArray(pic, 0, pic.length));
		else
			ivPic.setImageResource(mealIcon[known ? type - 1 : 0]);

		// Calories come from the server (GetCalorie); -1 means none yet. They open the breakdown.
		TextView tvHeat = (TextView) view.findViewById(R.id.tvHeat);
		// Both conditions must hold: the calories are known (not -1) and the record is already on
		// the server, because the breakdown is opened by server id. A heat of 0 still shows as 0
		// kcal.
		if (record.getHeat() >= 0 && record.getServerId() > 0) {
			tvHeat.setVisibility(View.VISIBLE);
			// A fractional value rounds half up; for example, 412.6 shows as 413 kcal.
			tvHeat.setText(String.valueOf(Math.round(record.getHeat())) + " " + mContext.getString(R.string.kcal));
			tvHeat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CalorieDetailActivity.class);
					intent.putExtra("MealId", record.getServerId());
					mContext.startActivity(intent);
				}
			});
		} else {
			tvHeat.setVisibility(View.GONE);
			// Clearing the listener keeps a recycled view from opening another record's breakdown.
			tvHeat.setOnClickListener(null);
		}
		return view;
	}
}
