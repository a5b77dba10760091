/*
 * Shows a bundled HTML page that explains blood-pressure colours, choosing the asset from the
 * device locale: zh-TW, zh-CN, en or th, with English when none match. The WebView uses the same
 * zoom, density, cache and viewport setup as the news screen. The title bar has a visible
 * transparent button, and onClickTitleBarButton closes the screen.
 */
package tw.com.lanritro;

import android.graphics.Color;
import android.os.Bundle;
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

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

public class BPInfoActivity extends MainActivity {

	private String TAG = "BPInfoActivity";
	private WebView wvContorl;
	private WebSettings websetting;
	SoHappyParameter par = new SoHappyParameter();
	/**
	 * The English asset is the fallback for any locale the checks in onCreate do not match.
	 */
	private String url = "file:///android_asset/" + "bp_colormean_en.htm";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean y = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.app_news_content);

		// Title
		if (y)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		TextView tvTitle = (TextView) findViewById(R.id.textView1);
		if (tvTitle != null) {
			tvTitle.setText(R.string.data_mean_title);
		}
		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			// Unlike the news screen, the title button stays visible with a transparent background
			// and the notification-off label.
			btnTitle.setVisibility(View.VISIBLE);
			btnTitle.setText(R.string.strNotificationOff);
			btnTitle.setBackgroundColor(Color.TRANSPARENT);
		}
		ImageView imgTitle = (ImageView) findViewById(R.id.imgView_title);
		if (imgTitle != null) {
			imgTitle.setVisibility(View.INVISIBLE);
		}
		// Title

		if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
			url = "file:///android_asset/" + "bp_colormean_tw.htm";
		} else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
			url = "file:///android_asset/" + "bp_colormean_cn.htm";
		} else if (Locale.getDefault().getLanguage().equals("en")) {
			url = "file:///android_asset/" + "bp_colormean_en.htm";
		} else if (Locale.getDefault().getLanguage().equals("th")) {
			url = "file:///android_asset/" + "bp_colormean_th.htm";
		}

		wvContorl = (WebView) findViewById(R.id.wvnews_content);
		if (wvContorl != null) {

			wvContorl.setWebViewClient(new NewsWebViewClient());
			wvContorl.setWebChromeClient(new WebChromeClient());

			websetting = wvContorl.getSettings();
			if (websetting != null) {
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);

				// Runs at once because onCreate is already on the UI thread; it maps 120 dpi to
				// CLOSE, 240 to FAR, and everything else to MEDIUM.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int density_now = getResources().getDisplayMetrics().densityDpi;
						WebSettings.ZoomDensity zoomdensity = ZoomDensity.MEDIUM;

						switch (density_now) {
							case 120:// 120 PPI
								zoomdensity = ZoomDensity.CLOSE;
								break;
							case 160: // 160 PPI
								zoomdensity = ZoomDensity.MEDIUM;
								break;
							case 240: // 240 PPI
								zoomdensity = ZoomDensity.FAR;
								break;
						}

						wvContorl.getSettings().setDefaultZoom(zoomdensity);
					}
				});

				WebSettings webSettings = wvContorl.getSettings();
				// The asset is never served from cache and opens zoomed out to fit the screen
				// width.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
			}

			wvContorl.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the screen by finishing this activity.
	 */
	public void onClickTitleBarButton(View view) {

		this.finish();
	}

	private class NewsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "URL=" + url);
			view.loadUrl(url);
			return true;

		}
	}
}
