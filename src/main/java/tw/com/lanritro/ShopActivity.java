/*
 * Shows the shop site in a WebView and first logs in through LoginByPortalService when no usable
 * cookie exists. onCreate reads ShopUrl from the default preferences and an optional target URL
 * from the intent. A target outside the shop loads at once; otherwise a stored cookie that is
 * still before its saved expiry loads the page, and a missing or expired cookie starts the login
 * service. The onLoginByPortalService receiver stores the returned cookies with a two-month
 * expiry, sets them on CookieManager, records any failure message and always ends by loading a
 * page. NewsWebChromeClient tracks load progress while initFlag is set, hides the wait view at 100
 * and then shows any pending login failure alert.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.LoginByPortalService;
import com.zendarel.utility.MainActivity;

import java.util.Calendar;
import java.util.Date;

public class ShopActivity extends MainActivity {

	private static String TAG = ShopActivity.class.getSimpleName();

	private RelativeLayout rlWaitView;
	private ProgressBar mProgressBar;
	private WebView wvContorl;
	private WebSettings websetting;
	SoHappyParameter par = new SoHappyParameter();
	/**
	 * Static, so every instance shares the value last read in onCreate; it is the key for cookie
	 * lookups and for setting the login cookies.
	 */
	private static String shopUrl;
	/**
	 * Set by the login receiver when login fails; read when the page finishes loading to decide
	 * whether to show message.
	 */
	private boolean loginFailAlertFlag = false;
	/**
	 * Arms the progress tracking in NewsWebChromeClient for one load; it is set just before a load
	 * starts and cleared when progress reaches 100.
	 */
	private boolean initFlag = false;
	private String message = "";
	/**
	 * True between the first progress report below 100 and the report of 100, so startTimestamp is
	 * taken once per tracked load.
	 */
	private boolean progressFlag = false;
	private Long startTimestamp = 0L;
	private Long endTimestamp = 0L;
	private Long startTimestampLogin = 0L;
	private Long endTimestampLogin = 0L;
	/**
	 * Target page to open instead of shopUrl; null means the shop itself is opened.
	 */
	private String directUrl = null;
	private boolean loginFlag = false;
	private boolean UrlFlag = false;

	public static final String LoginByPortalService = SoHappyParameter.appName + "_LoginByPortalService";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.app_news_content);
		CommonFunction.setFragmentTab(findViewById(R.id.fragment_tab), 2);
		setActionBar(customTitleSupported);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		shopUrl = pref.getString("ShopUrl", "");

		if (getIntent().getStringExtra("shopUrl") != null) {
			directUrl = getIntent().getStringExtra("shopUrl");
		} 
		// The activity extra is checked second, so it overrides any shopUrl extra by replacing
		// directUrl with MyMainPage.shopUrl.
		if (getIntent().getStringExtra("activity") != null) {
			directUrl = MyMainPage.shopUrl;
		}

		rlWaitView = (RelativeLayout) findViewById(R.id.rlWaitView);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		wvContorl = (WebView) findViewById(R.id.wvnews_content);
		if (wvContorl != null) {
			wvContorl.setWebViewClient(new NewsWebViewClient());
			wvContorl.setWebChromeClient(new NewsWebChromeClient());
			websetting = wvContorl.getSettings();
			if (websetting != null) {
				websetting.setBuiltInZoomControls(true);
				websetting.setDisplayZoomControls(false);
				websetting.setJavaScriptEnabled(true);
				websetting.setCacheMode(WebSettings.LOAD_DEFAULT);
				websetting.setUseWideViewPort(true);
				websetting.setLoadWithOverviewMode(true);
				// Zoom density follows screen density: low maps to CLOSE and high to FAR, while
				// medium and every other density keep MEDIUM.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DisplayMetrics metrics = getResources().getDisplayMetrics();
						WebSettings.ZoomDensity myZoomDensity = WebSettings.ZoomDensity.MEDIUM;
						switch (metrics.densityDpi) {
							case DisplayMetrics.DENSITY_LOW:
								myZoomDensity = WebSettings.ZoomDensity.CLOSE;
								break;
							case DisplayMetrics.DENSITY_MEDIUM:
								myZoomDensity = WebSettings.ZoomDensity.MEDIUM;
								break;
							case DisplayMetrics.DENSITY_HIGH:
								myZoomDensity = WebSettings.ZoomDensity.FAR;
								break;
						}
						wvContorl.getSettings().setDefaultZoom(myZoomDensity);
					}
				});
			}
		}
		IntentFilter filter = new IntentFilter(LoginByPortalService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(onLoginByPortalService, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(onLoginByPortalService, filter);
		}
		boolean login = false;
		Log.d(TAG, "dir:" + directUrl + ", shop: " + shopUrl);
		// A target that does not contain shopUrl is treated as outside the shop and loaded without
		// login; a null target or one inside the shop takes the login path.
		if (directUrl != null && !directUrl.contains(shopUrl)) {
			initFlag = true;
			wvContorl.loadUrl(directUrl);
		} else {
			login = true;
		}

		if (login) {
			CookieManager cookieManager = CookieManager.getInstance();
			// Before Lollipop a CookieSyncManager instance must exist before CookieManager is
			// used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.createInstance(this);
			}

			// With no cookie for shopUrl the service must log in; the start time is kept so the
			// receiver can log how long login took.
			if (cookieManager.getCookie(shopUrl) == null) {
				Intent intent = new Intent();
				intent.putExtra("shopUrl", shopUrl);
				intent.setClass(this, LoginByPortalService.class);
				startService(intent);
				startTimestampLogin = new Date().getTime();
			} else {
				Long timestamp = pref.getLong("Cookie_Expires_Timestamp", 0);
				// 比對Cookie是否有逾期
				if (timestamp > System.currentTimeMillis()) {
					initFlag = true;
					if (directUrl != null) {
						wvContorl.loadUrl(directUrl);
					} else {
						wvContorl.loadUrl(shopUrl);
					}
				} else {   // Cookie 逾期，執行登入取新的 Cookie
					Intent intent = new Intent();
					intent.putExtra("shopUrl", shopUrl);
					intent.setClass(this, LoginByPortalService.class);
					startService(intent);
					startTimestampLogin = new Date().getTime();
				}
			}
		}

		// On the login path the wait view stays up until the receiver arms initFlag and the loaded
		// page reaches 100.
		rlWaitView.setVisibility(View.VISIBLE);

	}

	/**
	 * An empty override, so the shop tab does nothing while this page is already open.
	 */
	@Override
	public void goToTabShop(View v) {
	}

	BroadcastReceiver onLoginByPortalService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			endTimestampLogin = new Date().getTime();
			// Elapsed milliseconds are logged as seconds and remainder, e.g. 2345 is logged as 2
			// and 345.
			Long loginTime = endTimestampLogin - startTimestampLogin;
			Log.d(TAG, "登入時間: " + (loginTime / 1000) + "." + (loginTime % 1000) + "秒");
			if (result.length() > 0) {
				Log.d(TAG, "result=" + result);
				// "0" is success, "1" or "2" and "6" choose specific messages, and any other value
				// or an empty result uses the generic shop failure message.
				if (result.equals("0")) {
					loginFailAlertFlag = false;
					loginFlag = true;

					// 記錄登入用的Cookie資訊
					String cookieASPXANONYMOUS = intent.getStringExtra("Cookie_ASPXANONYMOUS");
					String cookieDOTNETNUKE = intent.getStringExtra("Cookie_DOTNETNUKE");
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ShopActivity.this);
					// Both cookie strings are kept in preferences together with their expiry
					// timestamp.
					pref.edit().putString("Cookie_ASPXANONYMOUS", cookieASPXANONYMOUS).apply();
					pref.edit().putString("Cookie_DOTNETNUKE", cookieDOTNETNUKE).apply();

					// 設置Cookie超過兩個月過期
					Calendar c = Calendar.getInstance();
					// Expiry is two calendar months from now, e.g. a login on the 15th expires on
					// the 15th two months later.
					c.add(Calendar.MONTH, 2); // 添加二個月
					pref.edit().putLong("Cookie_Expires_Timestamp", c.getTimeInMillis()).apply(); //紀錄Timestamp

					CookieManager cookieManager = CookieManager.getInstance();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						CookieSyncManager.createInstance(ShopActivity.this);
					}
					cookieManager.setAcceptCookie(true);

					CookieManager cp = CookieManager.getInstance();
					cp.setAcceptCookie(true);
					// Both cookies are attached to shopUrl so the WebView sends them to the shop
					// site.
					cp.setCookie(shopUrl, cookieASPXANONYMOUS);
					cp.setCookie(shopUrl, cookieDOTNETNUKE);

					rlWaitView.setVisibility(View.VISIBLE);

					if (directUrl != null) {
						wvContorl.loadUrl(directUrl);
					} else {
						// With no target, the current page is reloaded so it picks up the new
						// cookies.
						wvContorl.reload();
					}
				} else if (result.equals("1") || result.equals("2")) {
					loginFailAlertFlag = true;
					message = getResources().getString(R.string.login_result_error_code_2);
				} else if (result.equals("6")) {
					loginFailAlertFlag = true;
					message = getResources().getString(R.string.login_result_error_code_6);
				} else {
					loginFailAlertFlag = true;
					message = getResources().getString(R.string.shop_login_fail_message);
				}
			} else {
				loginFailAlertFlag = true;
				message = getResources().getString(R.string.shop_login_fail_message);
			}
			// Runs on success and on failure alike; arming initFlag before loading lets the
			// progress tracking hide the wait view and, after a failure, show the alert once the
			// page is done.
			initFlag = true;
			if(directUrl != null) {
				wvContorl.loadUrl(directUrl);
			} else {
				wvContorl.loadUrl(shopUrl);
			}
		}
	};

	private void setActionBar(boolean customTitleSupported) {
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_main);
		}

		TextView tvTitle = (TextView) findViewById(R.id.textView1);
		if (tvTitle != null) {
			tvTitle.setText(R.string.strShop);
		}

		Button bn = (Button) findViewById(R.id.btnTitle);
		if (bn != null) {
			bn.setVisibility(Button.INVISIBLE);
		}

		Button back = (Button) findViewById(R.id.button_left);
		if (back != null) {
			back.setText(R.string.return_to_home);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(ShopActivity.this, ClassNameInfo.MyMainPageClass);
					startActivity(intent);
					ShopActivity.this.finish();
				}
			});
		}
	}

	private class NewsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads inside this WebView; returning true tells the WebView the app has
			// handled the navigation.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (loginFlag) {
				UrlFlag = true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, "errorCode: " + errorCode + ", description: " + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Removes all cookies and session cookies. From Lollipop the removal is followed by flush to
	 * persist it; older versions do the same through a CookieSyncManager sync.
	 */
	static public void ClearCookies(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().removeSessionCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	private class NewsWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d(TAG, "progress: " + newProgress);
			if (initFlag) {
				// The first report below 100 after arming starts the timer, and the report of 100
				// ends tracking for this load; reports while initFlag is false are only logged.
				if (!progressFlag && newProgress != 100) {
					startTimestamp = new Date().getTime();
					progressFlag = true;
				} else if (progressFlag && newProgress == 100) {
					endTimestamp = new Date().getTime();
					progressFlag = false;
					initFlag = false;
					rlWaitView.setVisibility(View.GONE);
					if (loginFailAlertFlag) {
						showLoginFailAlert();
					}
					Long pageTime = endTimestamp - startTimestamp;
					Log.d(TAG, "網頁加載時間: " + (pageTime / 1000) + "." + (pageTime % 1000) + "秒");
				}
			}
		}
	}

	private void showLoginFailAlert() {
		// The dialog's only button just closes it.
		new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(message)
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
	}


	/**
	 * Back key goes back in the web view history, or returns to the main page
	 * when there is no history left.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// BACK
		if (msg.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (wvContorl.canGoBack())
				wvContorl.goBack();
			else {
				Intent intent = new Intent();
				intent.setClass(ShopActivity.this, ClassNameInfo.MyMainPageClass);
				startActivity(intent);
				ShopActivity.this.finish();
			}

			// Back is consumed in both cases, so the default handling that would finish the
			// activity never runs.
			return true;

		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister failures are ignored, e.g. when the receiver is no longer registered.
		try {
			unregisterReceiver(onLoginByPortalService);
		} catch (Exception e) {
		}
	}
}
