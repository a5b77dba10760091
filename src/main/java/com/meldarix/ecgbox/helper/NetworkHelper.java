/*
 * Provides static helpers for reading the Wi-Fi hardware address, checking for an active
 * connection, and showing a share dialog for an image. The address lookup caches its formatted
 * result in a static field that later calls reuse. The share dialog asks the package manager which
 * activities accept an image/png send. It fills up to five button slots with the first match for
 * each of five package categories and records each match's slot in an AppInfo. Those records, the
 * icon views and the share data go to one ShareClickListener attached to all five buttons, which
 * maps a tapped slot back to its target.
 */
package com.meldarix.ecgbox.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkHelper {
	
	/**
	 * Cache for the formatted address; it starts empty, so the first call performs the interface
	 * lookup.
	 */
	private static String mMacAddr = "";
	
	public static String getMacAddr() {
		// The lookup runs only while the cache holds one of the two tested literals; once a
		// formatted address has been stored, it is returned without reading the interfaces again.
		if (mMacAddr == "02:00:00:00:00:00" || mMacAddr == "") {
			try {
			    List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			    for (NetworkInterface nif : all) {
			        // Only the interface named wlan0, in any letter case, is read; if none exists,
			        // the cache stays empty.
			        if (!nif.getName().equalsIgnoreCase("wlan0")) {
			        	continue;
			        }
			 
			        byte[] macBytes = nif.getHardwareAddress();
			        if (macBytes == null) {
			        	mMacAddr = "";
			        }
			 
			        // Each byte becomes two upper-case hex digits and a colon, with negative bytes
			        // printed unsigned: bytes 0x00, 0x1A, 0xB3 build 00:1A:B3:, and the trailing
			        // colon is then removed to give 00:1A:B3.
			        StringBuilder res1 = new StringBuilder();
			        for (byte b : macBytes) {
			            res1.append(String.format("%02X:", b));
			        }       
			 
			        if (res1.length() > 0) {
			            res1.deleteCharAt(res1.length() - 1);
			        }
			        mMacAddr = res1.toString();
			    }
			} 
			catch (Exception ex) {
				mMacAddr = "";
			}
		}
		return mMacAddr;
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; allowRoaming
	 * does not change the outcome, because both roaming branches set true.
	 */
	public static boolean haveInternet(Activity activity, boolean allowRoaming) {

	    boolean result = false;

	    ConnectivityManager connManager = 
	        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

	    // getActiveNetworkInfo returns null when there is no default network, and the next test
	    // treats that as offline.
	    NetworkInfo netInfo = connManager.getActiveNetworkInfo();

	    if(netInfo == null || !netInfo.isConnected()){

	        result = false;

	    }
	    else{

	        if(!allowRoaming && netInfo.isRoaming()){
	        	// if share internet connection
	        	// it is roaming but it can access internet as usu.
	        	// set result = true for sharing internet here
	        	result = true;
	        }
	        else {
	        	result = true;
	        }

	    }

	    return result;

	}
	
	/**
	 * Shows a share picker for the given text, link and image URI; if no activity accepts an
	 * image/png send, it returns before attaching listeners or showing the dialog.
	 */
	public static void shareCheckResult(final Context context, String shareText, String shareLink, Uri shareUri) {
		// Create a new Dialog.
		int styleId;
		styleId = Helper.R.getIdByName(context, "style", "common_dialog");
		final Dialog dialog = new Dialog(context, styleId);
		
		// Inflate the content with our layout.
		dialog.setContentView(Helper.R.getIdByName(context, "layout", "ecg_layout_share_selector"));

		// Cancel button.		
		View btnCancel = dialog.findViewById(Helper.R.getIdByName(context, "id", "btn_cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Item views.
		ImageView[] imgIcons = new ImageView[5];
		TextView[] txtNames = new TextView[5];
		final View[] shareButtons = new View[5];
		
		imgIcons[0] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon1"));
		imgIcons[1] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon2"));
		imgIcons[2] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon3"));
		imgIcons[3] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon4"));
		imgIcons[4] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon5"));

		txtNames[0] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name1"));
		txtNames[1] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name2"));
		txtNames[2] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name3"));
		txtNames[3] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name4"));
		txtNames[4] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name5"));

		shareButtons[0] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app1"));
		shareButtons[1] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app2"));
		shareButtons[2] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app3"));
		shareButtons[3] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app4"));
		shareButtons[4] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app5"));
		
		// One record per category; position stays -1 until a slot is assigned, and
		// ShareClickListener compares tapped slots against these positions.
		final AppInfo appMms = new AppInfo();
		final AppInfo appMail = new AppInfo();
		final AppInfo appTwitter = new AppInfo();
		final AppInfo appFacebook = new AppInfo();
		final AppInfo appLine = new AppInfo();
		
		// app to share
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		
		PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		
        if (!resInfos.isEmpty()){
        	// i is the next free slot; since each of the five categories fills at most one slot, i
        	// never exceeds 5 and the five-element arrays are enough.
        	int i = 0;
        	for (ResolveInfo ri : resInfos) {
        		ActivityInfo ai = ri.activityInfo;
        		// Package names are matched by substring in this order, so a package passing
        		// several tests goes to the first one, and a later activity from a category
        		// already found is skipped.
        		if (ai.packageName.contains("mms")) {
        			if (!appMms.isFound) {
            			appMms.isFound = true;
            			appMms.position = i;
            			appMms.packageName = ai.packageName;
            			// Filling a slot makes its button visible, tags it with its index for the
            			// click handler, and shows the app's own icon and label.
            			shareButtons[i].setVisibility(View.VISIBLE);
            			shareButtons[i].setTag(i);
            			imgIcons[i].setImageDrawable(ri.loadIcon(pm));
            			txtNames[i].setText(ri.loadLabel(pm));
            			i++;
        			}
        		}
        		else if (ai.packageName.contains("android.gm")) {					
        			if (!appMail.isFound) {
            			appMail.isFound = true;
            			appMail.position = i;
            			appMail.packageName = ai.packageName;
            			shareButtons[i].setVisibility(View.VISIBLE);
            			shareButtons[i].setTag(i);
            			imgIcons[i].setImageDrawable(ri.loadIcon(pm));
            			txtNames[i].setText(ri.loadLabel(pm));
            			i++;
        			}
				}
        		else if (ai.packageName.contains("twitter")) {
        			if (!appTwitter.isFound) {
            			appTwitter.isFound = true;
            			appTwitter.position = i;
            			appTwitter.packageName = ai.packageName;
            			shareButtons[i].setVisibility(View.VISIBLE);
            			shareButtons[i].setTag(i);
            			imgIcons[i].setImageDrawable(ri.loadIcon(pm));
            			txtNames[i].setText(ri.loadLabel(pm));
            			i++;
        			}
				}
        		else if (ai.packageName.contains("facebook") && !ai.name.contains("messenger")) {
        			if (!appFacebook.isFound) {
            			appFacebook.isFound = true;
            			appFacebook.position = i;
            			appFacebook.packageName = ai.packageName;
            			shareButtons[i].setVisibility(View.VISIBLE);
            			shareButtons[i].setTag(i);
            			imgIcons[i].setImageDrawable(ri.loadIcon(pm));
            			txtNames[i].setText(ri.loadLabel(pm));
            			i++;
        			}
				}
        		else if (ai.packageName.contains("jp.naver.line.android")) {
        			if (!appLine.isFound) {
            			appLine.isFound = true;
            			appLine.position = i;
            			appLine.packageName = ai.packageName;
            			shareButtons[i].setVisibility(View.VISIBLE);
            			shareButtons[i].setTag(i);
            			// Context.getDrawable exists from API 21; older versions go through
            			// Resources.getDrawable.
            			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            				imgIcons[i].setImageDrawable(context.getDrawable(Helper.R.getDrawableId(context, "ecg_icon_share2")));
    					}
    					else {
    						imgIcons[i].setImageDrawable(context.getResources().getDrawable(Helper.R.getDrawableId(context, "ecg_icon_share2")));
    					}
            			txtNames[i].setText(context.getResources().getString(Helper.R.getStringId(context, "ecg_other")));
            			i++;
        			}
				}
        	}
		}
        else {
        	// With no share targets, the dialog has been built but is never shown.
        	return;
        }
        
        // One listener serves all five buttons and tells them apart by each button's slot tag.
        View.OnClickListener shareListener = new ShareClickListener(imgIcons, appMms, shareText, shareLink, shareUri, context, appMail, appTwitter, appFacebook, appLine, dialog);
        shareButtons[0].setOnClickListener(shareListener);
        shareButtons[1].setOnClickListener(shareListener);
        shareButtons[2].setOnClickListener(shareListener);
        shareButtons[3].setOnClickListener(shareListener);
        shareButtons[4].setOnClickListener(shareListener);
		
        // Show the Dialog.
        dialog.show();
	}
}
