/*
 * Shows what the heart-rhythm numbers mean as an image plus a local HTML page from the app's
 * assets, with a title button that closes the screen. The image name and the asset folder are both
 * read from string resources, so each resource configuration can supply its own files.
 */
package com.meldarix.ecgbox.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.utility.BaseActivity;

public class HeartRhythmNumberMeansActivity extends BaseActivity {
	private static final String TAG = "HR_NM_Activity";
	WebView wv_tips=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mContext = getApplicationContext();
		// Window features have to be requested before setContentView.
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.NUMBER_MEANS_ASSET_WEB);
		setupNormalTitle(this, HeartRhythmNewActivity.class, RHelper.getStringId(mContext,ECG_RES.STRING.HR_NUMBER_MEANS_TITLE));
		
		findView();
	}

	private void findView(){
		this.initTitle();
		ImageView iv_tips=(ImageView)findViewByName("iv_tips");
		if(iv_tips!=null)
			iv_tips.setImageResource(getDrawableId(getResources().getString(getStringId("ecg_number_means_drawable_name"))));
		
		wv_tips=(WebView)findViewByName("wv_tips");
		if(wv_tips!=null){
			WebSettings webSet = wv_tips.getSettings();
		    // JavaScript, DOM storage and a database under the app's data directory are enabled
		    // for the page, and the wide viewport with overview mode scales it to the screen
		    // width.
		    webSet.setJavaScriptEnabled(true);
		    webSet.setDomStorageEnabled(true);
		    webSet.setDatabaseEnabled(true);
		    webSet.setDatabasePath("/data/data/"+getPackageName()+"/databases");
		    webSet.setUseWideViewPort(true);
		    webSet.setLoadWithOverviewMode(true);

		    String url=String.format("file:///android_asset/%s/number_mean_w640.html", this.getResources().getString(this.getStringId("ecg_number_means_asset_folder_name")));
			Log.i(TAG,"trying open web in asset : "+url);
			wv_tips.loadUrl(url);
			
		}
		
	}
	
	private void initTitle(){
		// The right title button is relabelled as close and only finishes this screen, returning
		// to whichever screen started it.
		TextView btn_close = (TextView) findViewById(RHelper.getIdByName(mContext, "id", "action_btn_right"));
		btn_close.setText(getStringId("ecg_close"));	
	
		btn_close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
