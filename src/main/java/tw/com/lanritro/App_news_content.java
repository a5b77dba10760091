/*
 * Opens the page named by the "NewsURL" extra in a WebView. JavaScript and zoom controls are on,
 * caching is off, and navigation stays inside the view. Downloads are handed to another app
 * through ACTION_VIEW. The custom title bar is installed only in portrait. TheNewsId is read from
 * "NewsID" unless the "ThenNewsContent" flag is explicitly false.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

public class App_news_content extends MainActivity{

	private WebView wvContorl;
	private WebSettings websetting;
	private static final String googleDocsUrl = "http://docs.google.com/viewer?url=";
	SoHappyParameter par = new SoHappyParameter();
	private String wvUrl = "https://cloud1.vendor.example" + "/" + "WebService" + "/Template/";
	private String TheNewsId = "";
	/**
	 * Orientation at creation; landscape skips installing the title bar layout.
	 */
	int orient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView; the title layout is installed only when this is granted
		// and the screen is not landscape.
		boolean y = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.app_news_content);
		
		orient=this.getResources().getConfiguration().orientation;
		// If Portrait, do something
		if ((y)&&(orient!=Configuration.ORIENTATION_LANDSCAPE)) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		
		TextView tvTitle = (TextView)findViewById(R.id.textView1);
		if(tvTitle != null){
			tvTitle.setText(R.string.strnews);
		}
		Button btnTitle = (Button)findViewById(R.id.btnTitle);
		if(btnTitle != null){
			btnTitle.setVisibility(View.INVISIBLE);
		}
		ImageView imgTitle = (ImageView)findViewById(R.id.imgView_title);
		if(imgTitle != null){
			imgTitle.setVisibility(View.INVISIBLE);
		}		
		// The default of true means a missing flag still reads NewsID; only an explicit false
		// leaves TheNewsId empty.
		if(getIntent().getBooleanExtra("ThenNewsContent", true))
		{
			TheNewsId = getIntent().getStringExtra("NewsID");			
		}
		String strURL = getIntent().getStringExtra("NewsURL");
		Log.d("App_news_content", "NewsURL = "+ strURL);
		
		wvContorl = (WebView)findViewById(R.id.wvnews_content);		
		if(wvContorl != null){
			
			wvContorl.setWebViewClient(new NewsWebViewClient());
			wvContorl.setWebChromeClient(new WebChromeClient());
			// The WebView does not fetch download links itself; it passes the URL and MIME type to
			// any app that handles ACTION_VIEW.
			wvContorl.setDownloadListener(new DownloadListener() {  
                @Override
                public void onDownloadStart(String url, String userAgent,  
                        String contentDisposition, String mimetype,  
                        long contentLength) {  
                	Log.i("App_news_content", "DownloadStart");
        			Intent intent = new Intent(Intent.ACTION_VIEW);  
        			intent.setDataAndType(Uri.parse(url), mimetype);  
        			startActivity(intent);  
                }
            });  

			websetting=wvContorl.getSettings();
			if(websetting != null){
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);
				// onCreate already runs on the UI thread, so runOnUiThread runs this Runnable at
				// once, before the cache and viewport settings below.
				runOnUiThread(new Runnable() {
					
	                    @Override
	                    public void run() {
	                    	int density_now=getResources().getDisplayMetrics().densityDpi;	                    	
	                    	WebSettings.ZoomDensity zoomdensity = ZoomDensity.MEDIUM;
	                    	
	                    	// Screen density picks the default zoom: 120 dpi gives CLOSE, 240
	                    	// gives FAR, and 160 or any unlisted value such as 320 or 480 keeps
	                    	// MEDIUM.
	                    	switch(density_now)
	                    	{
	                    	case 120://120 PPI 
	                    		zoomdensity=ZoomDensity.CLOSE;
	                    		break;
	                    	case 160: //160 PPI 
	                    		zoomdensity=ZoomDensity.MEDIUM;
	                    		break;
	                    	case 240: //240 PPI 
	                    		zoomdensity=ZoomDensity.FAR;
	                    		break;
	                    	}
	                    	wvContorl.getSettings().setDefaultZoom(zoomdensity);
	                    }
	            });
				
				WebSettings webSettings = wvContorl.getSettings();
			    // Pages are always fetched fresh. Wide viewport with overview mode opens a page
			    // zoomed out to fit the screen width.
			    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			    webSettings.setUseWideViewPort(true);
			    webSettings.setLoadWithOverviewMode(true);
			}
			
			Log.d("App_news_content", "NewsURL = "+ strURL);
			// Only reached when the layout has the WebView; otherwise nothing loads.
			wvContorl.loadUrl(strURL);			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	private class NewsWebViewClient extends WebViewClient{
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i("NewsWeb", "URL="+ url);
		view.loadUrl(url);
		return true;

	}
}
}
