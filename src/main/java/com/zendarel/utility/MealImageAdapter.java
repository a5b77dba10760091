/*
 * Shows image byte arrays as a grid of square, watermarked thumbnails, each about a quarter of the
 * given width. When the flag is "N" and fewer than nine images are held, an extra first cell shows
 * a fixed picture and each image moves down one position; otherwise each position maps straight to
 * an image. Decoding or drawing errors are shown to the user in an alert dialog with the exception
 * text.
 */
package com.zendarel.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import java.util.List;

public class MealImageAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<byte[]> mListBtImgs;
	private Bitmap bMap;
	private int width;
	/**
	 * Compared with "N"; any other value takes the plain path of one image per cell.
	 */
	private String LANDSCAPE;
	private CommonFunction commonfun = new CommonFunction();
	
	public MealImageAdapter(Context context, List<byte[]> btImgs, int displayofwidth, String LandScape_Flag){
		mContext = context;
		mListBtImgs = btImgs;
		width = displayofwidth;
		LANDSCAPE = LandScape_Flag;
	}
	@Override
	public int getCount() {
		// For example, 3 images give 4 cells, and 9 or more give no extra cell.
		if(LANDSCAPE.equals("N")){
			if(mListBtImgs.size()<9)
			return mListBtImgs.size()+1;
			else
			return mListBtImgs.size();
		}
		return mListBtImgs.size();
	}

	@Override
	public Object getItem(int position) {
		return mListBtImgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View scellaneousItemsView, ViewGroup parent) {
		ImageView imgshow;
		if(scellaneousItemsView == null){
			imgshow = new ImageView(mContext);
			// Side length is width/4-5, e.g. 175 pixels for a width of 720.
			imgshow.setLayoutParams(new AbsListView.LayoutParams(width/4-5, width/4-5));
			imgshow.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgshow.setPadding(1, 1, 1, 1);
		}else{
			imgshow = (ImageView)scellaneousItemsView;
		}
		
		if(LANDSCAPE.equals("N")){
			// With exactly nine images there is no leading cell, so position indexes the list
			// directly. Otherwise position 0 is the leading cell and position p shows image p-1.
			if(mListBtImgs.size() != 9 && position == 0){
				imgshow.setBackgroundResource(R.drawable.diet_pic);//加上邊框
			}
			else{
				try{
					byte[] picture;
					if(mListBtImgs.size() == 9)
						picture = mListBtImgs.get(position);
					else
						picture = mListBtImgs.get(position-1);	
	
					bMap = commonfun.decodeFile(picture, width/4-5);
	
					// The magnifier drawable is drawn onto the decoded thumbnail by
					// createWatermarkBitmap.
					Bitmap waterMark = CommonFunction.drawable2Bitmap(mContext.getResources().getDrawable(
						R.drawable.magnifier));
	
					bMap=commonfun.createWatermarkBitmap(bMap,waterMark);
					imgshow.setImageBitmap(bMap);
					imgshow.setBackgroundResource(R.drawable.imageview_bg_frame);//加上邊框
				}catch (Exception e) {
					// A dialog is shown for each cell that fails, carrying the exception text.
					AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
					dlg.setMessage(e.toString());
					dlg.show();
				}
				
			}	
		}else{
			try{
				byte[] picture;
				picture = mListBtImgs.get(position);
				bMap = commonfun.decodeFile(picture, width/4-5);

				Bitmap waterMark = CommonFunction.drawable2Bitmap(mContext.getResources().getDrawable(
					R.drawable.magnifier));

				bMap=commonfun.createWatermarkBitmap(bMap,waterMark);
				imgshow.setImageBitmap(bMap);
				imgshow.setBackgroundResource(R.drawable.imageview_bg_frame);//加上邊框
			}catch (Exception e) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setMessage(e.toString());
				dlg.show();
			}
		}
		return imgshow;
	}
}
