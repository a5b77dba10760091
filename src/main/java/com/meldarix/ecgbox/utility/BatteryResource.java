/*
 * Drives a battery gauge drawn as a LayerDrawable whose "clip_pic" layer is a ClipDrawable. init
 * turns the geometry fields into ClipDrawable levels (0 to 10000). setPercent, Increment and
 * Decrement then move clipLevel and pass it to updateClipDrawable, which sets the level and tints
 * the layer. Below the 20-percent mark the tint switches from the mode's fill color to
 * LOW_POWER_COLOR.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;

public class BatteryResource 
{
	public static enum MODE
	{
		NORMAL, LARGER;
	};
	
	private final static String battery_frame = "ecg_battery_frame";//"ecg_battery_frame"
	private final static String on_battery = "on_battery";
	private final static String battery_frame_big = "ecg_battery_frame_big";//"ecg_battery_frame_big"
	private final static String on_battery_big = "on_battery_big";
	private static int LOW_POWER_COLOR = Color.parseColor("#FF5273");
	private LayerDrawable mLayerDrawable;
	private ClipDrawable mClipDrawable;
	/**
	 * Gauge geometry: the full frame length and where a full and an empty fill end; init divides
	 * each by the full length.
	 */
	private int battery_full_length = 55;	
	private int battery_max_position = 45;
	private int battery_min_position = 4;
	private int battery_big_full_length = 82;	
	private int battery_big_max_position = 68;
	private int battery_big_min_position = 4;
	private Context mContext;
	private MODE mMode;
	
	private int maxValue = 0;
	private int minValue = 0;
	/**
	 * Level change for one percent; setPercent, Increment and Decrement all step by it.
	 */
	private int detalValue = 0;
	private int clipLevel = 0;
	private int fillColor = Color.parseColor("#FFFFFF");
	
	/**
	 * The ImageView's drawable must be a LayerDrawable or the cast fails; this form always uses
	 * NORMAL.
	 */
	public BatteryResource(Context context, ImageView battery_img)	
	{
		mContext = context;
		mLayerDrawable = (LayerDrawable)battery_img.getDrawable();
		mMode = MODE.NORMAL;
		init();
	}
	
	public BatteryResource(Context context, ImageView battery_img, MODE mode)
	{
		mContext = context;
		mLayerDrawable = (LayerDrawable)battery_img.getDrawable();
		mMode = mode;
		init();
	}
	
	public BatteryResource(Context context, LayerDrawable layerDrawable, MODE mode)
	{
		mContext = context;
		mLayerDrawable = layerDrawable;
		mMode = mode;
		init();
	}
	
	private void init() {
		int nSystemVersion = android.os.Build.VERSION.SDK_INT;
		// clip levels are scaled to the ClipDrawable range (0..10000)
		switch (mMode) 
		{
		case NORMAL:
			if (nSystemVersion >= 23) {
				fillColor = ContextCompat.getColor(mContext, Helper.R.getColorId(mContext,"ecg_battery_fill_color2"));
			}else{
				fillColor = mContext.getResources().getColor(Helper.R.getColorId(mContext,"ecg_battery_fill_color2"));
			}
			// With the defaults, maxValue = 45/55*10000 = 8181, minValue = 4/55*10000 = 727 and
			// detalValue = 41/55*100 = 74 after truncation.
			maxValue = (int)((float)battery_max_position / (float)battery_full_length * (float)10000);
			minValue = (int)((float)battery_min_position / (float)battery_full_length * (float)10000);
			detalValue = (int)((float)(battery_max_position - battery_min_position) / (float)battery_full_length * (float)100);
			break;
			
		case LARGER:
			if (nSystemVersion >= 23) {
				fillColor = ContextCompat.getColor(mContext, Helper.R.getColorId(mContext,"ecg_battery_fill_color"));
			}else{
				fillColor = mContext.getResources().getColor(Helper.R.getColorId(mContext,"ecg_battery_fill_color"));
			}
			maxValue = (int)((float)battery_max_position / (float)battery_full_length * (float)10000);
			minValue = (int)((float)battery_min_position / (float)battery_full_length * (float)10000);
			detalValue = (int)((float)(battery_max_position - battery_min_position) / (float)battery_full_length * (float)100);
			break;
		}
		// The gauge starts at the full position, and no tint is applied until updateClipDrawable
		// first runs.
		clipLevel = maxValue;
		mClipDrawable = (ClipDrawable)mLayerDrawable.findDrawableByLayerId(Helper.R.getId(mContext,
					"clip_pic"));
		mClipDrawable.setLevel(clipLevel);
	}
	
	private void updateClipDrawable()
	{
		mClipDrawable.setLevel(clipLevel);
		// With the defaults the threshold is 727 + 20*74 = 2207, so setPercent(19) (level 2133)
		// gets LOW_POWER_COLOR and setPercent(20) keeps fillColor.
		if (clipLevel < (minValue+(detalValue*20))) {
			mClipDrawable.setColorFilter(LOW_POWER_COLOR, PorterDuff.Mode.SRC_IN);
		}else{
			mClipDrawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
		}			
	}
	
	public void setPercent(int percent)
	{
		if (mClipDrawable == null)
			return;
		
		// The percent is not clamped: 50 gives 50*74 + 727 = 4427, and 100 gives 8127.
		clipLevel = (percent * detalValue) + minValue;
		updateClipDrawable();
	}
	
	public void Increment()
	{
		// Steps from the current level, including the initial full level, without bounds.
		clipLevel += detalValue;
		updateClipDrawable();
	}
	
	public void Decrement()
	{
		clipLevel -= detalValue;
		updateClipDrawable();
	}
}
