/*
 * Fills each row of a partner list with an avatar, the partner's name, a day count and a
 * multi-line progress summary. getView keeps a ViewHolder in each row's tag. It loads the avatar
 * from device storage when the database says it was saved. Otherwise it downloads the picture on a
 * background thread, saves it and posts notifyDataSetChanged to the main thread so a later call
 * can read it. The summary is built from the entry's weight change, step counts and BP and BG
 * reached rates; step rates of -1 are left out.
 */
package com.zendarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UrgePartnerInfo;

public class UrgePartnerInfoAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Held as passed in; each item must be an UrgePartnerInfo, because getView casts it outside
	 * any try block.
	 */
	private List<Parcelable> mListUrgePartnerInfo;
	private DatabaseHelper dbHelper;
	private CommonFunction commonfun=new CommonFunction();
	/**
	 * Main-looper handler that download threads use to post redraws.
	 */
	private Handler mHandler=new Handler(Looper.getMainLooper());
	public UrgePartnerInfoAdapter(Context context , List<Parcelable> aListUrgePartnerInfo) {
		mContext = context;
		mListUrgePartnerInfo = aListUrgePartnerInfo;	
		
		// Fetched once; getView uses it to check and record which picture names were saved.
		dbHelper=  DatabaseProvider.getInstance(mContext).getDatabaseHelper();
	}

	@Override
	public int getCount() {
		return mListUrgePartnerInfo.size();
	}

	@Override
	public Object getItem(int position) {

		return mListUrgePartnerInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is made once per inflated row and kept in its tag, so a reused row gets its
		// own holder back; its view fields are still looked up again below on every call.
		ViewHolder viewHolder=null;	
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.urge_partner_layout, null);	
			viewHolder = new ViewHolder();	
			view.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) view.getTag();
		}	
		// The holder keeps this position's entry, replacing any from the row's earlier use.
		viewHolder.entry = (UrgePartnerInfo) mListUrgePartnerInfo.get(position);
		
		viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		// A recycled row must not keep the previous partner's picture.
		viewHolder.ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
		
		/*--get image*/
		try {
			String ProfileImgUrl = viewHolder.entry.getProfileImgUrl();
			Log.d("UrgePartnerInfoAdapter", "Name:"+viewHolder.entry.getUserName()+" ,ProfileImgUrl:"+ProfileImgUrl);
			
			// Defaulting to a marker name sends a null or empty URL down the default-picture path
			// below instead of into a download.
			String filePath="pic_mug_shot";
			// Otherwise the name is the URL's last path segment; a URL ending in /u/7.png gives
			// 7.png.
			if (ProfileImgUrl!=null && !ProfileImgUrl.isEmpty())
				filePath = ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/") + 1, ProfileImgUrl.length());
			
			//default to show pic_mug_shot2
            Bitmap thePicture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_mug_shot2);
			
			Log.d("UrgePartnerInfoAdapter", "picName:"+filePath+" "+ProfileImgUrl);
			
			// Names containing either marker keep the decoded default picture and are never looked
			// up in the database.
			if(!(filePath.contains("pic_mug_shot")||filePath.contains("expert_default_image")))
			{
				// A missing record means download, record and save; a recorded but unreadable file
				// is downloaded and saved again without a new record. Downloads run on a
				// background thread, and the rows are drawn again once the picture is saved.
				final String url=ProfileImgUrl, name=filePath;
				if(!dbHelper.CheckPicExist(filePath))
				{
					Log.d("UrgePartnerInfoAdapter", "pic is not exist");
					new Thread(new Runnable() {
						public void run() {
							Bitmap bm=commonfun.getBitmapFromURL(url);
							if(bm!=null)
							{
								Log.d("UrgePartnerInfoAdapter", "bm != null");
								// In this branch the record is written before the file; the redraw
								// posted next then takes the stored-picture path.
								dbHelper.InsertPic(name);
								commonfun.saveBitmap(mContext, name, bm);
								mHandler.post(new Runnable() {
									public void run() {
										notifyDataSetChanged();
									}
								});
							}
						}
					}).start();
				}
				else
				{
					Log.d("UrgePartnerInfoAdapter", "pic is exist");
					Bitmap bm=commonfun.loadBitmap(mContext, filePath, 80);
					if(bm==null)
					{
						Log.d("UrgePartnerInfoAdapter", "bm == null");
						new Thread(new Runnable() {
							public void run() {
								Bitmap bm=commonfun.getBitmapFromURL(url);
								if(bm!=null)
								{
									commonfun.saveBitmap(mContext, name, bm);
									mHandler.post(new Runnable() {
										public void run() {
											notifyDataSetChanged();
										}
									});
								}
							}
						}).start();
					}
				}
				
				// Every branch ends by reading the picture back from storage; a picture still
				// downloading is not there yet. A null result skips the update below, leaving the
				// default picture set above.
				thePicture=commonfun.loadBitmap(mContext, filePath, 80);
			}
			
			if (thePicture != null){
				viewHolder.ivAvatar.setImageBitmap(thePicture);
			}
		} catch (IOException e) {
			// Only IOException is caught; any other exception thrown in this block leaves getView,
			// and the name and texts below are not set.
			e.printStackTrace();
		}
		
		viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
		viewHolder.tvName.setText(viewHolder.entry.getUserName());
		
		// The day label joins the localized prefix, getHaveDays() and the day word, and is shown
		// in parentheses. With 12 days it reads as the prefix, 12 and the day word inside
		// brackets.
		final String strWdays = mContext.getResources().getString(R.string.weight_control_which) + String.valueOf(viewHolder.entry.getHaveDays()) + mContext.getResources().getString(R.string.day);
		viewHolder.tvLoseWeightDay = (TextView) view.findViewById(R.id.tvLoseWeightDay);		
		viewHolder.tvLoseWeightDay.setText("("+strWdays+")");
		
		viewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
		String strContents;
		// A non-negative reduction reads as a decrease. A negative one uses the increase string
		// with the absolute value, so -1.3 shows as 1.3. Both branches then build the same step
		// and reached-rate lines.
		if (viewHolder.entry.getReduction()>=0){
		 // DecimalFormat #.# keeps at most one decimal and drops a zero one: a reached rate of 0.5
		 // becomes 50.0 and prints as 50.
		 strContents = 	mContext.getResources().getString(R.string.weight_decreased) + 
				        new DecimalFormat("#.#").format(viewHolder.entry.getReduction()) + mContext.getResources().getString(R.string.kilo_percentage) + new DecimalFormat("#.#").format(viewHolder.entry.getReachedRate()*100.0f) + "%" + "\n"
		                + mContext.getResources().getString(R.string.today_steps_count) +  viewHolder.entry.getTodaySteps() +  mContext.getResources().getString(R.string.step) ;
	    // A rate of -1 marks a missing value, so the reached-rate part is left off rather than
	    // printed as -100%.
	    if (viewHolder.entry.getTodayStepsReachedRate() != -1.0f){
			 strContents = strContents + " , " + 
					       mContext.getResources().getString(R.string.reached_rate) + 
					       new DecimalFormat("#.#").format(viewHolder.entry.getTodayStepsReachedRate()*100.0f) + "%";
		}
	    // The weekly steps line follows the same -1 rule for its average rate.
	    strContents = strContents + "\n" + mContext.getResources().getString(R.string.week_steps_count) + viewHolder.entry.getWeekSteps() + mContext.getResources().getString(R.string.step) ;
	    if (viewHolder.entry.getWeekStepsReachedRate() != -1.0f){
			 strContents = strContents + " , " + mContext.getResources().getString(R.string.average_reached_rate) + new DecimalFormat("#.#").format(viewHolder.entry.getWeekStepsReachedRate()*100.0f) + "%";
		}
	    
	    // Rates are turned into percentages and capped at 100: 1.25 becomes 125 and then 100.
	    // String.format with %.1f always prints one decimal, giving 100.0, unlike the #.# values
	    // above.
	    Float bpreachedRate = viewHolder.entry.getBpReachedRate()*100.0f;
	    if(bpreachedRate>100)
	    	bpreachedRate=100f;
	    Float bgreachedRate = viewHolder.entry.getBgReachedRate()*100.0f;
	    if(bgreachedRate>100)
	    	bgreachedRate=100f;
	    // Each capped rate gets its own line, ending with the this-week string.
	    strContents = strContents + "\n" + mContext.getResources().getString(R.string.bp_achieved) + " "+	  
	    		String.format("%.1f", bpreachedRate) + "% " +
	    		mContext.getResources().getString(R.string.this_week);
	    strContents = strContents + "\n" + mContext.getResources().getString(R.string.bg_achieved) + " "+	  
	    		String.format("%.1f", bgreachedRate) + "% " +
	    		mContext.getResources().getString(R.string.this_week);
		}
		else{
			// Same lines as the branch above, but worded for a weight gain.
			strContents = mContext.getResources().getString(R.string.weight_increased) + 
			              new DecimalFormat("#.#").format(Math.abs(viewHolder.entry.getReduction())) + mContext.getResources().getString(R.string.kilo_percentage) + new DecimalFormat("#.#").format(viewHolder.entry.getReachedRate()*100.0f) + "%" + "\n"
			              + mContext.getResources().getString(R.string.today_steps_count) +  viewHolder.entry.getTodaySteps() +  mContext.getResources().getString(R.string.step) ;
		    if (viewHolder.entry.getTodayStepsReachedRate() != -1.0f){
				 strContents = strContents + " , " + 
						       mContext.getResources().getString(R.string.reached_rate) + 
						       new DecimalFormat("#.#").format(viewHolder.entry.getTodayStepsReachedRate()*100.0f) + "%";
			}
		    strContents = strContents + "\n" + mContext.getResources().getString(R.string.week_steps_count) + viewHolder.entry.getWeekSteps() + mContext.getResources().getString(R.string.step) ;
		    if (viewHolder.entry.getWeekStepsReachedRate() != -1.0f){
				 strContents = strContents + " , " + mContext.getResources().getString(R.string.average_reached_rate) + new DecimalFormat("#.#").format(viewHolder.entry.getWeekStepsReachedRate()*100.0f) + "%";
			}
		    
		    // The capping repeats here because this branch builds its own lines.
		    Float bpreachedRate = viewHolder.entry.getBpReachedRate()*100.0f;
		    if(bpreachedRate>100)
		    	bpreachedRate=100f;
		    Float bgreachedRate = viewHolder.entry.getBgReachedRate()*100.0f;
		    if(bgreachedRate>100)
		    	bgreachedRate=100f;
		    strContents = strContents + "\n" + mContext.getResources().getString(R.string.bp_achieved) + " "+	  
		    		String.format("%.1f", bpreachedRate) + "% " +
		    		mContext.getResources().getString(R.string.this_week);
		    
		    strContents = strContents + "\n" + mContext.getResources().getString(R.string.bg_achieved) + " "+	  
		    		String.format("%.1f", bgreachedRate) + "% " +
		    		mContext.getResources().getString(R.string.this_week);
		}
		// All lines, joined by newlines, go into one text view.
		viewHolder.tvContent.setText(strContents);
		return view;
	}
	
	
	/**
	 * Per-row cache of the entry and its views, kept in the row's tag by getView.
	 */
	static class ViewHolder {
		UrgePartnerInfo entry;
		ImageView ivAvatar;	
		TextView tvName;
		TextView tvLoseWeightDay;
		TextView tvContent;
	}
	
}
