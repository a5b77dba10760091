/*
 * Shows a web page in a WebView, taking the address from the launching intent's "URL" extra, under
 * a custom title bar whose left-arrow image leads back to the main page. onCreate installs the
 * title bar, configures the WebView's zoom, cache and viewport, then loads the page. Setup errors
 * are reported through commonfun.sendErrLog. The back key first steps back through the WebView's
 * history, and only then opens the main page activity and finishes this one.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

public class UrlWebViewActivity extends MainActivity{

	private String TAG = "UrlWebViewActivity";
	private WebView wvContorl;
	private WebSettings websetting;
	SoHappyParameter par = new SoHappyParameter();
	
	private String url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState){

		boolean customTitle = false;
		
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView. A false result means no
		// custom title, so the titlebar layout is skipped below.
		customTitle = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.app_news_content);
		
		//取得url
		try{
			// getExtras returns null when the intent has no extras; the resulting
			// NullPointerException lands in the catch, so no page is loaded.
			Bundle b = this.getIntent().getExtras();
			url = b.getString("URL");
			Log.d(TAG, "url: "+url);
		
			if(customTitle)
				this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

			TextView myTextView = (TextView) this.findViewById(R.id.textView1);
			if( myTextView != null )
				myTextView.setText(R.string.family_rank);

			Button myTButton = (Button) this.findViewById(R.id.btnTitle);
			if( myTButton != null )
				myTButton.setVisibility(View.GONE);
			
			ImageView myImageView = (ImageView) this.findViewById(R.id.imgView_title);
			if( myImageView != null )
			{
				myImageView.setVisibility(View.VISIBLE);
				myImageView.setImageResource(R.drawable.arrow_left);
				myImageView.setOnClickListener( new View.OnClickListener() {
					
						public void onClick(View v)     
						{
							// The arrow goes straight to the main page and ignores the WebView's
							// history.
							onBackPressed();
						}
				});
			}
		           
			wvContorl = (WebView)this.findViewById(R.id.wvnews_content);
		
			if( null != wvContorl )
			{
				// Without this client, clicked links could open outside the app instead of in this
				// view.
				wvContorl.setWebViewClient(new urlWebViewClient());
				wvContorl.setWebChromeClient(new WebChromeClient());
				
				websetting = wvContorl.getSettings();
				
				if(null != websetting)
				{
					websetting.setBuiltInZoomControls(true);
					websetting.setJavaScriptEnabled(true);
					// 依螢幕密度設定預設縮放
					runOnUiThread(new Runnable() {
						public void run() {
							int densityDpi = getResources().getDisplayMetrics().densityDpi;
							ZoomDensity mZoomDensity = ZoomDensity.MEDIUM;
							
							// For example, 240 dpi (DENSITY_HIGH) gives FAR; densities not listed,
							// such as xhdpi, keep MEDIUM.
							switch (densityDpi) {
								case DisplayMetrics.DENSITY_HIGH:
									mZoomDensity = ZoomDensity.FAR;
									break;
								case DisplayMetrics.DENSITY_MEDIUM:
									mZoomDensity = ZoomDensity.MEDIUM;
									break;
								case DisplayMetrics.DENSITY_LOW:
									mZoomDensity = ZoomDensity.CLOSE;
									break;
							}
							wvContorl.getSettings().setDefaultZoom(mZoomDensity);
					     }
						});

					WebSettings viewSettings = wvContorl.getSettings();
					// 快取與縮放顯示設定
					viewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					// Together with overview mode, the page is zoomed out to fit the screen width.
					viewSettings.setUseWideViewPort(true);
					viewSettings.setLoadWithOverviewMode(true);
				}
				wvContorl.loadUrl(url);
			}
		}
		catch (Exception e)
		{
			commonfun.sendErrLog(e, this, "UrlWebViewActivity onCreate Exception");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// After following two links, two back presses go back through the pages before the
				// activity is left.
				if (wvContorl != null && wvContorl.canGoBack()) {
					wvContorl.goBack();
				}
				else {
					Intent intent_main = new Intent();
					intent_main.setClass(UrlWebViewActivity.this, ClassNameInfo.SPNewMainPageClass);
					startActivity(intent_main);
					finish();
					
				}
				// Consuming the key stops super from also running the default back handling.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() { 
	 	Intent intent_main = new Intent();
		{
			intent_main.setClass(this, ClassNameInfo.SPNewMainPageClass);

			startActivity(intent_main);
			finish();
		}
	 }

	/** 頂部title的button點擊事件 */
	public void onClickTitleBarButton(View v) 
	{
	}
	
	// 遊覽WebView
	private class urlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "URL="+url);
			// Loading here and returning true keeps every navigation inside this WebView.
			view.loadUrl(url);
			return true;
		}
	}
}
