/*
 * Shows a bundled HTML page in a WebView, choosing the asset file by device locale: zh-TW, zh-CN,
 * English and Thai each have their own file, and any other locale keeps the English default. The
 * title-bar button is shown with a transparent background, and onClickTitleBarButton closes the
 * screen. NewsWebViewClient keeps any link navigation inside the same WebView.
 */
package tw.com.lanritro;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

public class GLUInfoActivity extends MainActivity 
{
	private String TAG="GLUInfoActivity";
	//UI
	private WebView wvContorl;
	private WebSettings websetting;
	SoHappyParameter par = new SoHappyParameter();
	
	/**
	 * English default, used whenever no branch below matches.
	 */
	private String url = "file:///android_asset/glucose_colormean_en.htm";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		boolean isLink=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.app_news_content);
		if(isLink)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		}
		
		TextView tv = (TextView) findViewById(R.id.textView1);
		if(tv!=null) {
			tv.setText(R.string.data_mean_title);					
		}
		
		Button btnRight=(Button)findViewById(R.id.btnTitle);
		if(btnRight!=null)
		{
			btnRight.setVisibility(View.VISIBLE);

			btnRight.setText( R.string.strNotificationOff );
			// Color 0 is fully transparent ARGB, so only the button's text is visible.
			btnRight.setBackgroundColor(0);
		}
		ImageView ivRight=(ImageView)findViewById(R.id.imgView_title);
		if(ivRight!=null)
		{
			ivRight.setVisibility(View.INVISIBLE);
		}

		// Chinese with any other country, such as HK, matches none of these branches and keeps the
		// English page.
		if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
			url = "file:///android_asset/glucose_colormean_tw.htm";
		}
		else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
			url = "file:///android_asset/glucose_colormean_cn.htm";
		}
		else if(Locale.getDefault().getLanguage().equals("en")) {
			url = "file:///android_asset/glucose_colormean_en.htm";
		}
		else if(Locale.getDefault().getLanguage().equals("th")) {
			url = "file:///android_asset/glucose_colormean_th.htm";
		}
		
		wvContorl = (WebView) findViewById(R.id.wvnews_content);
		if(wvContorl!=null)
		{
			wvContorl.setWebViewClient(new NewsWebViewClient());		
			wvContorl.setWebChromeClient(new WebChromeClient());
			websetting = wvContorl.getSettings();
			if(websetting!=null)
			{
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true); 
				// onCreate already runs on the UI thread, so runOnUiThread executes this block
				// immediately.
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	WebSettings.ZoomDensity mDensity=WebSettings.ZoomDensity.MEDIUM;
		    	        DisplayMetrics metrics = getResources().getDisplayMetrics();
		                	   // Densities other than low, medium or high, such as xhdpi, keep the
		                	   // MEDIUM zoom.
		                	   switch(metrics.densityDpi){
		                	    case DisplayMetrics.DENSITY_LOW:
		                	     mDensity = WebSettings.ZoomDensity.CLOSE ;
		                	     break;
		                	    case DisplayMetrics.DENSITY_MEDIUM:
		                	     mDensity = WebSettings.ZoomDensity.MEDIUM;
		                	     break;
		                	    case DisplayMetrics.DENSITY_HIGH:
		                	     mDensity = WebSettings.ZoomDensity.FAR ;
		                	     break;
		                	   }
		                wvContorl.getSettings().setDefaultZoom(mDensity);
		            }
		        });
				WebSettings localWebSettings=wvContorl.getSettings();
				// 2 is WebSettings.LOAD_NO_CACHE, so the page is always read from its source
				// rather than the WebView cache.
				localWebSettings.setCacheMode(2);
				localWebSettings.setUseWideViewPort(true); 
				localWebSettings.setLoadWithOverviewMode(true);
				
			}
			wvContorl.loadUrl(url);

		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		// Delegates unchanged, so Back keeps the default Activity behaviour.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 按下按钮事件
	 * */
	public void onClickTitleBarButton(View v)
    {
		
		// Closes the screen, regardless of which view was clicked.
		finish();
  	
    }

	
	private class NewsWebViewClient extends WebViewClient 
	{
		@Override		
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			Log.i(TAG, "URL="+url);
			// Loading the URL in the same view and returning true keeps every followed link inside
			// this WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;		
		}
	}
}
