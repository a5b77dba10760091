/*
 * Binds each recent message in a list of Parcelable entries to a row that shows the sender, a
 * relative time, scrollable text, counts for two kinds of mark and for replies, and an avatar. For
 * the avatar, getView starts a RunImage thread. That thread downloads and saves the picture when
 * the database helper reports it missing, then posts a message to ImageHandler, which draws the
 * saved bitmap or a default picture. The ImageView tag holds the URL bound last, so a recycled row
 * ignores results meant for an earlier item. Clicking a mark icon starts an upload service, raises
 * the shown counts and updates the matching entries in the shared list. Clicking the reply icon
 * opens a reply page for the message.
 */
package com.zendarel.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;

import java.util.List;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;

/**
 * 近期訊息
 *
 */
public class UrgeRecentlyMsgInfoAdapter extends BaseAdapter {
	/**
	 * Backing list. Every entry is cast to UrgeRecentlyMsgInfo, and the click handlers change
	 * those entries in place so later getView calls show the new counts and icon states.
	 */
	private List<Parcelable> mListUrgeRecentlyMsgInfo;
	protected Context mContext;
	/**
	 * Holder of the row being bound right now. setContent and setDateTime write through it, so
	 * they only hit the right row when called inside getView after it is set.
	 */
	protected UrgeRecentlyMsgViewHolder holder;
	private Activity mActivity;
	private CommonFunction commonfun = new CommonFunction();
	private DatabaseHelper dbHelper;
	/**
	 * Built in the constructor without a Looper argument, so it delivers draw messages on the
	 * thread that created the adapter.
	 */
	private ImageHandler ivHandler;
	/**
	 * Passed unchanged to the reply page as the GroupIdF extra.
	 */
	private String mGroupIdF = "";
	/**
	 * Message code for avatar results; handleMessage draws nothing for any other code.
	 */
	public static final int MEG_DRAW = 9527;



	// 貼圖 Runnable
	private class RunImage implements Runnable{

		private ImageView ivAvatar;
		private String profileImgUrl;


		RunImage(ImageView ivAvatar, String profileImgUrl){
			this.ivAvatar = ivAvatar;
			this.profileImgUrl = profileImgUrl;
		}

		/**
		 * Runs off the calling thread. It downloads only when the file name lacks the
		 * default-image marker and the database reports the picture absent. It always posts
		 * MEG_DRAW, even after a caught failure, so the handler can fall back to the placeholder.
		 */
		public void run(){

			Message msg = new Message();
			msg.what = MEG_DRAW;
			// Stays empty when the URL is null or empty.
			String picName = "";

			try {


				if(profileImgUrl != null && !profileImgUrl.isEmpty()){

					// The file name is the last path segment, so a URL ending in /u12.jpg gives
					// u12.jpg. With no slash, lastIndexOf returns -1 and the whole URL becomes the
					// name.
					picName = profileImgUrl.substring(profileImgUrl.lastIndexOf("/")+1);
				}


				if(!picName.contains("expert_default_image")){
					// 如果沒有圖片就下載
					if(!dbHelper.CheckPicExist(picName)){
						try {
							// 下載
							Bitmap bp = commonfun.getBitmapFromURL(profileImgUrl);

							// A null bitmap is not saved, so the handler later finds no file and
							// shows the placeholder.
							if(bp != null){
								// 存檔
								commonfun.saveBitmap(mContext,picName,bp);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The target view and the URL travel with the message so the handler can check that
			// the view still shows this URL.
			msg.obj = this.ivAvatar;
			Bundle bData = new Bundle();
			bData.putString("picName", picName);
			bData.putString("url", profileImgUrl);
			msg.setData(bData);
			ivHandler.sendMessage(msg);

		}
	}


	/**
	 * 用來更新UI
	 *
	 */
	static class ImageHandler extends Handler {
		private DatabaseHelper dbHelper;
		private CommonFunction commonFunction;
		private Context mContext;


		ImageHandler(Context context, DatabaseHelper dbHelper,CommonFunction commonFunction) {
			mContext = context;
			this.dbHelper = dbHelper;
			this.commonFunction = commonFunction;
		}

		/**
		 * Runs on the handler's thread, where it is allowed to touch the ImageView.
		 */
		public void handleMessage(Message msg) {

			if(msg.what == MEG_DRAW){
				ImageView ivAvatar = (ImageView) msg.obj;
				Object tag = ivAvatar.getTag();
				String url = msg.getData().getString("url");
				// Drops stale results. A recycled ImageView has been retagged with a newer URL,
				// and drawing this result would put the wrong avatar on the row. A null tag
				// matches only a null URL.
				if (tag == null ? url != null : !tag.equals(url)) {
					return;
				}
				// When no name was sent, it defaults to the marker name, which selects the
				// placeholder.
				String picName = msg.getData().getString("picName", "expert_default_image");

				// Default names get the placeholder drawable without reading from disk.
				if(picName.contains("pic_mug_shot") || picName.contains("expert_default_image")){
					ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
				}else{
					Bitmap bp = null;
					try {
						// A load failure is swallowed and bp stays null, so the placeholder below
						// is used.
						bp = commonFunction.loadBitmap(mContext, picName, 70);
					} catch (Exception e) {

					}


					if(bp != null){
						ivAvatar.setImageBitmap(bp);
					}else{
						ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
					}
				}
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The database helper and the handler are created once here and shared by every RunImage
	 * thread this adapter starts.
	 */
	public UrgeRecentlyMsgInfoAdapter(Context paramContext,
									  List<Parcelable> paramList, Activity actvity,String groupId) {
		mContext = paramContext;
		mListUrgeRecentlyMsgInfo = paramList;
		mActivity = actvity;
		dbHelper = DatabaseProvider.getInstance(paramContext).getDatabaseHelper();
		mGroupIdF = groupId;
		ivHandler = new ImageHandler(mContext, dbHelper, commonfun);
	}

	public int getCount() {
		return mListUrgeRecentlyMsgInfo.size();
	}

	public Object getItem(int paramInt) {
		return mListUrgeRecentlyMsgInfo.get(paramInt);
	}

	/**
	 * The row position doubles as the id.
	 */
	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {

		Log.d("UrgeRecently", "getView " + paramInt);

		// Each list entry must be an UrgeRecentlyMsgInfo or this cast throws.
		final UrgeRecentlyMsgInfo urgeRecentlyMsgInfoCell = (UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(paramInt);

		// Inflates and caches the child views only for a new row. Recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			LayoutInflater localLayoutInflater = LayoutInflater
					.from(mContext);
			convertView = localLayoutInflater
					.inflate(R.layout.urge_main_layout, null);

			holder = new UrgeRecentlyMsgViewHolder();
			holder.tvName = ((TextView) convertView.findViewById(R.id.tvName));
			holder.tvContent = ((TextView) convertView
					.findViewById(R.id.tvContent));
			holder.tvGoodCount = ((TextView) convertView
					.findViewById(R.id.tvGoodCount));
			holder.tvBadCount = ((TextView) convertView
					.findViewById(R.id.tvBadCount));
			holder.tvReplyCount = ((TextView) convertView
					.findViewById(R.id.tvReplyCount));
			holder.tvMinutesAgo = ((TextView) convertView
					.findViewById(R.id.tvMinutesAgo));
			holder.tvMsId = (TextView)convertView.findViewById(R.id.tvMsId);
			holder.ivAvatar = ((ImageView) convertView
					.findViewById(R.id.ivAvatar));

			holder.ivGood = ((ImageView) convertView.findViewById(R.id.ivGood));
			holder.ivBad = ((ImageView) convertView.findViewById(R.id.ivBad));
			holder.ivReply = ((ImageView) convertView
					.findViewById(R.id.ivReply));
			holder.rlUrgeMain = (RelativeLayout)convertView.findViewById(R.id.rlUrgeMain);
			convertView.setTag(holder);

		} else {
			holder = (UrgeRecentlyMsgViewHolder) convertView.getTag();
		}

		String profileImgUrl = urgeRecentlyMsgInfoCell.getProfileImgUrl();
		// The tag is set before the thread starts, so the handler always compares against the
		// newest URL for this view.
		holder.ivAvatar.setTag(profileImgUrl);
		// A new thread starts on every bind, including recycled rows. Results that arrive after a
		// rebind are dropped by the tag check in ImageHandler.
		RunImage ri = new RunImage(holder.ivAvatar, profileImgUrl); //有成員遠端影像
		Thread thd = new Thread(ri);
		thd.start();

		// The hidden id text is how the click handlers find the message. They read it from the
		// clicked view's parent and do not capture the bound item.
		holder.tvMsId.setText(String.valueOf(urgeRecentlyMsgInfoCell.getMessId()));
		holder.tvName.setText(urgeRecentlyMsgInfoCell.getSenderName());

		// 顯示日期　＆　時間
		setDateTime(urgeRecentlyMsgInfoCell);

		// 內容
		setContent(urgeRecentlyMsgInfoCell);

		// 內容可捲動
		holder.tvContent.setMovementMethod(new ScrollingMovementMethod());

		// Icon states: with a positive count, the first icon shows while the item can still be
		// marked and the second once it cannot. A zero count always shows the third icon.
		if(urgeRecentlyMsgInfoCell.getMark1Count() > 0){
			// 尚可點選
			if(urgeRecentlyMsgInfoCell.getHaveMark1()){
				holder.ivGood.setImageResource(R.drawable.icon_hand_good);
			}else{
				holder.ivGood.setImageResource(R.drawable.icon_hand_good_g);
			}
		}else{
			// 都是零
			holder.ivGood.setImageResource(R.drawable.icon_hand_good_f);
		}

		// Clickable only while getHaveMark1 is true. The else branch clears any listener that a
		// recycled row still carried.
		if(urgeRecentlyMsgInfoCell.getHaveMark1()){
			holder.ivGood.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 取得所在列
					View vv = (View)v.getParent();
					// 觸發 service
					Intent intent = new Intent();
					// 訊息代號
					TextView tvMsId = (TextView)vv.findViewById(R.id.tvMsId);
					String msId = tvMsId.getText().toString();
					// 要啟動哪一個類別
					intent.setClass(mActivity,ClassNameInfo.UrgeUploadCmdServiceClass);
					intent.putExtra("type", "G");
					intent.putExtra("msid", msId);
					mActivity.startService(intent);

					TextView tvGoodCount = (TextView)vv.findViewById(R.id.tvGoodCount);
					// Counts are parsed from the shown text, so a shown 4 becomes 5 both on screen
					// and in mark1Count. Text that is not a number would throw
					// NumberFormatException.
					int mark1Count = Integer.parseInt(tvGoodCount.getText().toString());
					mark1Count++;
					tvGoodCount.setText(String.valueOf(Integer.parseInt(tvGoodCount.getText().toString()) + 1));
					ImageView ivGood_click = (ImageView)vv.findViewById(R.id.ivGood);
					ivGood_click.setImageResource(R.drawable.icon_hand_good_g);

					// 且回覆要＋1
					TextView tvReplyCount = (TextView)vv.findViewById(R.id.tvReplyCount);
					// A mark also counts as a reply, so the reply count goes up by one and its
					// icon turns active.
					int relayCount = Integer.parseInt(tvReplyCount.getText().toString());
					relayCount++;
					tvReplyCount.setText(String.valueOf(Integer.parseInt(tvReplyCount.getText().toString())+1));
					ImageView ivBad_click = (ImageView)vv.findViewById(R.id.ivReply);
					ivBad_click.setImageResource(R.drawable.icon_message);

					// 必須更新資料連集合
					for (int i = 0; i < mListUrgeRecentlyMsgInfo.size(); i++) {
						String msIdd = String.valueOf(((UrgeRecentlyMsgInfo)mListUrgeRecentlyMsgInfo.get(i)).getMessId());

						if(msId.equals(msIdd)){
							((UrgeRecentlyMsgInfo)mListUrgeRecentlyMsgInfo.get(i)).setMark1Count(mark1Count);
							((UrgeRecentlyMsgInfo)mListUrgeRecentlyMsgInfo.get(i)).setRelayCount(relayCount);
							((UrgeRecentlyMsgInfo)mListUrgeRecentlyMsgInfo.get(i)).setHaveMark1(false);
						}
					}

					// Removing the listener blocks a second click on this view until the row is
					// bound again.
					v.setOnClickListener(null);

				}
			});
		}else{
			// 純粹無法點選
			holder.ivGood.setOnClickListener(null);
		}



		// Same icon rules as the first mark, driven by getMark3Count and getHaveMark3.
		if(urgeRecentlyMsgInfoCell.getMark3Count() > 0){
			// 尚可點選
			if(urgeRecentlyMsgInfoCell.getHaveMark3()){
				holder.ivBad.setImageResource(R.drawable.icon_hand_bad);
			}else{
				holder.ivBad.setImageResource(R.drawable.icon_hand_bad_g);
			}
		}else{
			// 都是零
			holder.ivBad.setImageResource(R.drawable.icon_hand_bad_f);
		}

		// Same flow as the first mark, but it sends type "B" and updates the mark3 count and flag.
		if(urgeRecentlyMsgInfoCell.getHaveMark3()){
			holder.ivBad.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 取得所在列
					View vv = (View)v.getParent();
					// 觸發 service
					Intent intent = new Intent();

					// 訊息代號
					TextView tvMsId = (TextView)vv.findViewById(R.id.tvMsId);
					String msId = tvMsId.getText().toString();

					// 要啟動哪一個類別
					intent.setClass(mActivity,ClassNameInfo.UrgeUploadCmdServiceClass);

					intent.putExtra("type", "B");
					intent.putExtra("msid", msId);
					mActivity.startService(intent);

					TextView tvBadCount = (TextView)vv.findViewById(R.id.tvBadCount);
					int mark3Count = Integer.parseInt(tvBadCount.getText().toString());
					mark3Count++;
					tvBadCount.setText(String.valueOf(Integer.parseInt(tvBadCount.getText().toString()) + 1));
					ImageView ivBad_click = (ImageView)vv.findViewById(R.id.ivBad);
					ivBad_click.setImageResource(R.drawable.icon_hand_bad_g);

					// 且回覆要＋1
					TextView tvReplyCount = (TextView)vv.findViewById(R.id.tvReplyCount);
					int relayCount = Integer.parseInt(tvReplyCount.getText().toString());
					relayCount++;
					tvReplyCount.setText(String.valueOf(Integer.parseInt(tvReplyCount.getText().toString())+1));
					ImageView ivBad_click2 = (ImageView)vv.findViewById(R.id.ivReply);
					ivBad_click2.setImageResource(R.drawable.icon_message);

					// 必須更新資料連集合
					for (int i = 0; i < mListUrgeRecentlyMsgInfo.size(); i++) {
						String msIdd = String.valueOf(((UrgeRecentlyMsgInfo)mListUrgeRecentlyMsgInfo.get(i)).getMessId());

						if(msId.equals(msIdd)){
							((UrgeRecentlyMsgInfo)mListUrgeRecentlyMsgInfo.get(i)).setMark3Count(mark3Count);
							((UrgeRecentlyMsgInfo)mListUrgeRecentlyMsgInfo.get(i)).setRelayCount(relayCount);
							((UrgeRecentlyMsgInfo)mListUrgeRecentlyMsgInfo.get(i)).setHaveMark3(false);
						}
					}

					v.setOnClickListener(null);

				}
			});
		}else{
			// 純粹無法點選
			holder.ivBad.setOnClickListener(null);
		}

		// The reply icon is active only when the count is positive, but it stays clickable either
		// way.
		if(urgeRecentlyMsgInfoCell.getRelayCount() > 0){
			holder.ivReply.setImageResource(R.drawable.icon_message);
		}else{
			holder.ivReply.setImageResource(R.drawable.icon_message_f);
		}

		holder.ivReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					// 取得所在列
					View vv = (View) v.getParent();

					// 訊息代號
					TextView tvMsId = (TextView) vv.findViewById(R.id.tvMsId);
					String msId = tvMsId.getText().toString();

					// 要啟動哪一個類別
					Intent intent = new Intent();

					// 從集合中取出訊息
					for (int i = 0; i < mListUrgeRecentlyMsgInfo.size(); i++) {
						UrgeRecentlyMsgInfo urgeRecentlyMsgInfoCell = (UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i);

						// Ids are compared as integers. If none matches, no msgData extra is added
						// and the page still opens. A parse failure is caught below and nothing is
						// started.
						if (urgeRecentlyMsgInfoCell.getMessId() == Integer.parseInt(msId)) {
							intent.putExtra("msgData",urgeRecentlyMsgInfoCell);
						}
					}

					// 回覆頁面
					intent.setClass(mActivity,ClassNameInfo.UrgeMessageReplyPageClass);

					// 觸發
					intent.putExtra("GroupIdF",mGroupIdF);
					mActivity.startActivity(intent);

				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});

		// Counts are written from the entry, which replaces any text a recycled row showed before.
		holder.tvGoodCount.setText(String
				.valueOf(urgeRecentlyMsgInfoCell.getMark1Count()));

		holder.tvBadCount.setText(String
				.valueOf(urgeRecentlyMsgInfoCell.getMark3Count()));

		holder.tvReplyCount.setText(String
				.valueOf(urgeRecentlyMsgInfoCell.getRelayCount()));

		return convertView;
	}

	protected void setContent(UrgeRecentlyMsgInfo _paramUrgeRecentlyMsgInfo) {
		holder.tvContent.setText(_paramUrgeRecentlyMsgInfo.getMessage());
	}

	/**
	 * The text from compareCurrentTime is shown inside parentheses in the shared holder's
	 * tvMinutesAgo.
	 */
	protected void setDateTime(UrgeRecentlyMsgInfo paramUrgeRecentlyMsgInfo){
		// 顯示日期　＆　時間
		String date = paramUrgeRecentlyMsgInfo.getCreateDate();
		GetDateTimeUtil lastTimeCount = new GetDateTimeUtil();
		String compareCurTime = lastTimeCount.compareCurrentTime(date,mContext);
		holder.tvMinutesAgo.setText("(" + compareCurTime + ")");

	}

	/**
	 * Cached child views of one row, stored in the row's tag. The public fields are the ones
	 * setContent and setDateTime use.
	 */
	public static class UrgeRecentlyMsgViewHolder {
		ImageView ivAvatar;
		public TextView tvContent;
		TextView tvGoodCount;//讚數
		TextView tvBadCount;//噓數
		TextView tvReplyCount;//回覆數
		ImageView ivGood;
		ImageView ivBad;
		ImageView ivReply;
		TextView tvName;
		public TextView tvMinutesAgo;
		TextView tvMsId;
		RelativeLayout rlUrgeMain;
	}
}
