/*
 * Fills each row of a list with one urge-message reply: the sender's avatar, name, a time label
 * and the message text. getView reads the row's item and sets a default avatar. It then either
 * shows a picture already saved on the device or starts a background download. The download saves
 * the picture, records its name in the database when it is new, and asks the list to redraw on the
 * main thread, so a later getView finds it. The list and database helper are set once in the
 * constructor and read by every row.
 */
package com.zendarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import java.util.List;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UrgeMessageReplyInfo;

public class UrgeMessageReplyInfoAdapter extends BaseAdapter{

	private CommonFunction commonfun=new CommonFunction();
	
	/**
	 * Held as passed in, not copied; getView casts each item to UrgeMessageReplyInfo, so any other
	 * Parcelable in it fails that row.
	 */
	private List<Parcelable> mListUrgeMessageReplyInfo;
	protected Context mContext;
	private DatabaseHelper dbHelper;
	/**
	 * Bound to the main looper so download threads can post the redraw back to the thread that
	 * owns the list views.
	 */
	private Handler mHandler=new Handler(Looper.getMainLooper());
	
	public UrgeMessageReplyInfoAdapter(Context context , List<Parcelable> aListUrgeMessageReplyInfo) {
		mContext = context;
		mListUrgeMessageReplyInfo = aListUrgeMessageReplyInfo;
		// Looked up once here; every getView uses it to test and record which picture names are
		// stored on the device.
		dbHelper=  DatabaseProvider.getInstance(mContext).getDatabaseHelper();
	}
	@Override
	public int getCount() {
		return mListUrgeMessageReplyInfo.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mListUrgeMessageReplyInfo.get(arg0);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are the positions themselves, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView , ViewGroup parent) {
		View view = convertView;
		try {
			final UrgeMessageReplyInfo entry = (UrgeMessageReplyInfo) mListUrgeMessageReplyInfo.get(position);

			// A row handed back for reuse is kept; only a fresh row is inflated, and its views are
			// found again on each call.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.urge_msgreply_layout, null);
			}			
		    Log.v("position"," loca=other");
			/*--get image
			 * */
			Bitmap pic=null;
			final ImageView ivAvatar=(ImageView)view.findViewById(R.id.ivAvatar);
		    // Reset first so a reused row does not keep another sender's picture while its own is
		    // missing or downloading.
		    ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
			try {
							
				String url=entry.getProfileImgUrl();
			
				// The file name is the URL's last path segment: a URL ending in /img/a1.jpg gives
				// a1.jpg, and with no slash lastIndexOf gives -1, so the whole string is used. A
				// null URL throws here, and the catch below leaves the default picture.
				String picName=url.substring(url.lastIndexOf("/")+1,url.length());
				
				// Names containing either default-picture marker are never downloaded; they show
				// the bundled default instead.
				if(!(picName.contains("pic_mug_shot")||picName.contains("expert_default_image"))){	
				// The database records which pictures were saved locally; an unrecorded one is
				// downloaded on a background thread, saved, recorded, then shown by drawing the
				// rows again, which reads it back.
				if (!dbHelper.CheckPicExist(picName))
				{        
					new Thread(new Runnable() {
						public void run() {
							final Bitmap bm=commonfun.getBitmapFromURL(url);
							if(bm!=null)
							{
								commonfun.saveBitmap(mContext, picName, bm);
								dbHelper.InsertPic(picName);    
								mHandler.post(new Runnable() {
									public void run() {
										// Redrawing calls getView again, which now finds the
										// record and reads the saved file.
										notifyDataSetChanged();
									}
								});
							}
						}
					}).start();
				}
				else
				{
					/***
					 * try to read image by file first
					 * **/
					pic=commonfun.loadBitmap(mContext, picName,80);
					// Recorded but unreadable on disk: download and save again, on a background
					// thread, then draw the rows again. The record already exists, so it is not
					// inserted again.
					if(pic==null)
					{
						new Thread(new Runnable() {
							public void run() {
								final Bitmap bm=commonfun.getBitmapFromURL(url);
								if(bm!=null)
								{
									commonfun.saveBitmap(mContext, picName, bm);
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
						ivAvatar.setImageBitmap(pic);
					}	
					
				}
				}
				else{
					/*
					 * set image to system default image pic_mug_shot2
					 * */
					
					Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_mug_shot2);
					ivAvatar.setImageBitmap(bm);
					
				}
			} catch (Exception e) {
				// Picture failures only print a trace; the row still gets its texts below.
				e.printStackTrace();
			}	
			
			// The sender's name, a space, the localized say string and a full-width colon.
			String strLoseName = entry.getSenderName()+" "+mContext.getResources().getString(R.string.say)+"：";
			TextView tvName = (TextView)view.findViewById(R.id.tvName);
			
			tvName.setText(strLoseName);
			TextView tvMinutesAgo=(TextView)view.findViewById(R.id.tvMinutesAgo);
			setDateTime(entry, tvMinutesAgo);
			
			TextView tvContent=(TextView)view.findViewById(R.id.tvContent);
			setContent(entry, tvContent);
			
		} catch (Exception e) {
			// Any other failure in building the row, such as a failed cast, is shown to the user
			// as a toast with the exception's message.
			Toast.makeText(mContext, e.getMessage(), 2000).show();
		}
		return view;
	}

	protected void setContent(UrgeMessageReplyInfo entry,
			TextView tvContent) {
		
		// The message is wrapped in a font tag so Html.fromHtml renders it in a fixed color; the
		// spannable buffer keeps that styling.
		String strUrgeMsgCnt = "<font color='#4169E1'>"+entry.getMessage()+"</font>";
      	tvContent.setText(Html.fromHtml(strUrgeMsgCnt),TextView.BufferType.SPANNABLE);

		// Lets a long message scroll inside its own text view.
		tvContent.setMovementMethod(new ScrollingMovementMethod());
	}
	protected void setDateTime(UrgeMessageReplyInfo entry,
			TextView tvDateTimeAgo) {
		String datetime = entry.getCreateDate();

		GetDateTimeUtil GDTUtil = new GetDateTimeUtil();
		// The create date string is turned into a label by GetDateTimeUtil, and the label is shown
		// in parentheses.
		String strDateTimeavlue = GDTUtil.compareCurrentTime(datetime, mContext);
		tvDateTimeAgo.setText("("+strDateTimeavlue+")");
	}

}
