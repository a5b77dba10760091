/*
 * Shows a help page about temperature readings in a WebView, picked from bundled assets by the
 * device locale. onCreate sets the layout, and findView then sets up and loads the page; if the
 * layout has no wv_tips view, nothing is loaded.
 */
package com.meldarix.temperature.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meldarix.temperature.utility.BaseActivity;

import java.util.Locale;

public class TemperatureNumberMeansActivity extends BaseActivity {
	private static final String TAG = "TemperatureNumberMeansActivity";
	
	WebView wv_tips=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("temperature_sdk_number_means_layout");
		findView();
	}
	
    private void findView(){
    	wv_tips = (WebView)findViewByName("wv_tips");
    	
    	if (wv_tips!=null){
	        WebSettings settings = wv_tips.getSettings();
	        // JavaScript and DOM storage are turned on, and the wide viewport with overview mode
	        // fits the page to the screen width.
	        settings.setJavaScriptEnabled(true);
	        settings.setDomStorageEnabled(true);
	        settings.setUseWideViewPort(true);
	        settings.setLoadWithOverviewMode(true);
	        
	        // English is the default page; zh-TW, zh-CN and Thai get their own pages, and every
	        // other locale, English included, keeps the English page.
	        String url="file:///android_asset/temp_colormean/temp_colormean_en.htm";
	        
	    	if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")){
				url="file:///android_asset/temp_colormean/temp_colormean_tw.htm";
	    	}else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")){
				url="file:///android_asset/temp_colormean/temp_colormean_cn.htm";
	    	}else if (Locale.getDefault().getLanguage().equals("en")){
				
	    	}else if (Locale.getDefault().getLanguage().equals("th")){
				url="file:///android_asset/temp_colormean/temp_colormean_th.htm";
	    	}
	    	
			Log.i(TAG,"trying open web in asset : "+url);
	    	wv_tips.loadUrl(url);
    	}
    }
	
    public void onClickClose(View view) {
    	finish();
    }
}
