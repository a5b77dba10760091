/*
 * Supplies square grid cells built from image byte arrays. Each cell is a third of the given width
 * minus 5 pixels. Each getView decodes the bytes to that size, overlays a magnifier icon through
 * createWatermarkBitmap and shows the result. Any exception is shown to the user as an alert
 * dialog with the exception text.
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

public class SportImageAdapter extends BaseAdapter {

	/**
	 * Holds only the bitmap from the latest getView call; each call overwrites it.
	 */
	private Bitmap bMap;
	private CommonFunction commonfun = new CommonFunction();
	private List<byte[]> mListBtImgs;
	private Context mContext;
	private int width;

	public SportImageAdapter(Context context, List<byte[]> listBtImgs, int width) {
		this.mContext = context;
		this.mListBtImgs = listBtImgs;
		this.width = width;
	}

	public int getCount() {
		return mListBtImgs.size();
	}

	public Object getItem(int position) {
		return mListBtImgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		if (convertView == null) {

			imageView = new ImageView(mContext);
			// Integer division: a width of 300 gives 300 / 3 - 5 = 95 pixels per side.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(width / 3 - 5, width / 3 - 5);
			imageView.setLayoutParams(param);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(3, 3, 3, 3);
		} else {
			imageView = (ImageView) convertView;
		}
		// Decoding and watermarking run on every call, including for recycled views, since nothing
		// is cached per position.
		try {
			byte[] mData = mListBtImgs.get(position);
			bMap = commonfun.decodeFile(mData, width / 3 - 5);
			Bitmap bMap2 = CommonFunction.drawable2Bitmap(mContext.getResources().getDrawable(R.drawable.magnifier));
			bMap = commonfun.createWatermarkBitmap(bMap, bMap2);
			imageView.setImageBitmap(bMap);
			// 顯示灰色外框
			imageView.setBackgroundResource(R.drawable.imageview_bg_frame);
		} catch (Exception e) {
			// The cell is still returned after a failure; a recycled view keeps whatever bitmap it
			// showed before.
			AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
			dlg.setMessage(e.toString());
			dlg.show();
		}

		return imageView;
	}
}
