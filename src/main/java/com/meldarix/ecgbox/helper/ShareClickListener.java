/*
 * Handles taps on the share dialog by mapping the tapped slot back to the category whose AppInfo
 * recorded that position. It then sends an image/png intent to that package with the category's
 * text extras and a read grant on the image URI. The fifth category instead opens a system
 * chooser. Every tap briefly dims the tapped icon and closes the dialog.
 */
package com.meldarix.ecgbox.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

class ShareClickListener implements View.OnClickListener {
	private final ImageView[] imgIcons;
	private final AppInfo appMms;
	private final Context context;
	private final AppInfo appMail;
	private final AppInfo appTwitter;
	private final AppInfo appFacebook;
	private final AppInfo appLine;
	private final String shareText, shareLink;
	private final Uri shareUri;
	private final Dialog dialog;

	ShareClickListener(ImageView[] imgIcons, AppInfo appMms, String shareText, String shareLink, Uri shareUri, Context context, AppInfo appMail, AppInfo appTwitter, AppInfo appFacebook, AppInfo appLine, Dialog dialog) {
		this.imgIcons = imgIcons;
		this.appMms = appMms;
		this.shareText = shareText;
		this.shareLink = shareLink;
		this.shareUri = shareUri;
		this.context = context;
		this.appMail = appMail;
		this.appTwitter = appTwitter;
		this.appFacebook = appFacebook;
		this.appLine = appLine;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// The tag is the slot index set when the button was filled; unmatched categories keep
		// position -1, so they can never equal a tapped index.
		Integer index = (Integer)v.getTag();

		imgIcons[index].setAlpha(0.5f);
		// show fade animation
		new Handler().postDelayed(new ResetAlphaRunnable(this, imgIcons, index), 100);

		if (index == appMms.position) {
			shareIntent.setPackage(appMms.packageName);
			// Messaging apps get the text in sms_body; text and link are joined with no separator,
			// so "Result " plus "abc" becomes "Result abc".
			shareIntent.putExtra("sms_body", new StringBuilder(String.valueOf(shareText)).append(shareLink).toString());
			shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
			
			// Grants the target package read access to shareUri, in addition to the flag set on
			// the intent.
			context.grantUriPermission(appMms.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			context.startActivity(shareIntent);
		}
		else if (index == appMail.position) {
			shareIntent.setPackage(appMail.packageName);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, new StringBuilder(String.valueOf(shareText)).append(shareLink).toString());
			shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
			
			context.grantUriPermission(appMail.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
	    	context.startActivity(shareIntent);
		}
		else if (index == appTwitter.position) {
			shareIntent.setPackage(appTwitter.packageName);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, new StringBuilder(String.valueOf(shareText)).append(shareLink).toString());
			shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);   			
			
			context.grantUriPermission(appTwitter.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
    		context.startActivity(shareIntent);
		}
		else if (index == appFacebook.position) {
			shareIntent.setPackage(appFacebook.packageName);
			// This target receives only the link, not shareText.
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
			shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);   			
			
			context.grantUriPermission(appFacebook.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
    		context.startActivity(shareIntent);
		}
		else if (index == appLine.position) {
			// A fresh intent with no package, flags or text, so the chooser lets the user pick any
			// app that takes the image.
			Intent shareIntent2 = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent2.setType("image/png");
			shareIntent2.putExtra(Intent.EXTRA_STREAM, shareUri);   			
			
			Intent chooser = Intent.createChooser(shareIntent2, "Share");
    		context.startActivity(chooser);
		}

		// The dialog is dismissed after every tap, including one whose index matches no category.
		dialog.dismiss();			
	}
}
