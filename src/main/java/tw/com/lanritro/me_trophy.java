/*
 * Shows the member's award page in a WebView: cached HTML from the database under ol_MeAwardHtml,
 * or, if there is none, a bundled page chosen by locale. onCreate registers
 * onGetNewAwardInfoService, starts the award service through CallService and then shows the cached
 * copy. When the service's broadcast arrives, the page is read and loaded again. The orient value
 * read in onCreate picks the asset paths and the ORIENTATION extra. Back returns to me_main, and
 * links ending in awards open me_instruction.
 */
package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetNewAwardInfoService;
import com.zendarel.utility.ActivityNoMenu;

import java.util.Locale;

/**
 * commonfun, dbHelper and userinfo are inherited from ActivityNoMenu.
 */
public class me_trophy extends ActivityNoMenu {
	public static final String GetNewAwardInfoService = SoHappyParameter.appName
			+ "_GET_NEWAWARD_INFO";

	int orient;

	private WebView wvComment;
	private WebSettings websetting;

	/**
	 * Result "4" opens the member-plan screen and "2" logs out through commonfun.Logout. The page
	 * is then read from the database again, whatever the result.
	 */
	BroadcastReceiver onGetNewAwardInfoService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int intCount = 0;
			do {
				intCount += 1;

				if (intent.getStringExtra("result") != null) {
					if (intent.getStringExtra("result").equals("4")) {
						// goto high light member plan
						commonfun.goAndSetMemberPlan(me_trophy.this, true);
					}

					else if (intent.getStringExtra("result").equals("2")) {
						commonfun.Logout(me_trophy.this);
					}
				}

			} while (intent.getStringExtra("result") == null
					&& intCount < 1000);
			// Unlike me_main, empty hrefs are not rewritten here. They resolve to the base URL,
			// which AwardWebViewClient swallows without opening anything.
			String strHtml = dbHelper.GetHtmlData(userinfo.getUserName(),
					"ol_MeAwardHtml");
			if (strHtml != null && (strHtml.length() > 0)
					&& (!strHtml.equals("anyType{}"))) {
				if (orient != Configuration.ORIENTATION_LANDSCAPE) {

					String replaceStr = "images/";
					String replaceStrTo = "file:///android_asset/images/";
					strHtml = strHtml.replaceAll(replaceStr, replaceStrTo);

					wvComment.loadDataWithBaseURL(
							"file:///android_asset/", strHtml, "text/html",
							"UTF-8", "");
				} else {

					String replaceStr = "images/";
					String replaceStrTo = "file:///android_asset/me_main_big/images/";
					strHtml = strHtml.replaceAll(replaceStr, replaceStrTo);

					wvComment.loadDataWithBaseURL(
							"file:///android_asset/me_main_big/", strHtml,
							"text/html", "UTF-8", "");
				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isCustomTitle;
		// Must come before setContentView; the result decides whether the custom title can be set.
		isCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.me_awardinfo);
		try {

			final Configuration config = getResources().getConfiguration();
			orient = config.orientation;
			if (isCustomTitle) {

				// Unlike me_main, the plain titlebar layout is used in both orientations.
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.titlebar);
			}

			TextView textView1 = ((TextView) this.findViewById(R.id.textView1));
			if (textView1 != null) {
				textView1.setText(R.string.strMyTrophy);
			}

			Button button_title = ((Button) this.findViewById(R.id.btnTitle));
			if (button_title != null) {
				button_title.setText(R.string.strSave);
				button_title.setVisibility(View.INVISIBLE);
			}

			ImageView imgSave = (ImageView) this.findViewById(R.id.imgView_title);
			if (imgSave != null) {
				imgSave.setVisibility(View.INVISIBLE);
			}

			TextView textView2 = (TextView) this
					.findViewById(R.id.tvUpdateTime);
			commonfun.GetNowTimeTitle(textView2, this);

			wvComment = ((WebView) this.findViewById(R.id.wvMain));
			wvComment.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wvComment.setBackgroundColor(0);
			wvComment.setWebViewClient(new AwardWebViewClient());

			websetting = wvComment.getSettings();
			// if landscape, use default scale
			// if portrait, large and xlarge screens scale to 200%
			if (orient != Configuration.ORIENTATION_LANDSCAPE) {
				if ((((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
						|| ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE))
						&& (null != websetting)) {
					wvComment.setInitialScale(200);
				}
			}
			// for myTrophy register Filter
			IntentFilter filterAwardInfo = new IntentFilter(
					GetNewAwardInfoService);
			filterAwardInfo.addCategory(Intent.CATEGORY_DEFAULT);

			// Registered before CallService so the service's broadcast has a listener. Because the
			// broadcast is delivered on the main thread after onCreate returns, the cached copy
			// loads first and is then replaced.
			registerReceiver(onGetNewAwardInfoService, filterAwardInfo);

			CallService();

			String strHtml = dbHelper.GetHtmlData(userinfo.getUserName(),
					"ol_MeAwardHtml");
			Log.d("me_trophy", "strHtml=" + strHtml);
			if (strHtml != null && (strHtml.length() > 0)
					&& (!strHtml.equals("anyType{}"))) {
				if (orient != Configuration.ORIENTATION_LANDSCAPE) {

					String replaceStr = "images/";
					String replaceStrTo = "file:///android_asset/images/";
					strHtml = strHtml.replaceAll(replaceStr, replaceStrTo);

					wvComment.loadDataWithBaseURL(
							"file:///android_asset/", strHtml, "text/html",
							"UTF-8", "");
				} else {

					String replaceStr = "images/";
					String replaceStrTo = "file:///android_asset/me_main_big/images/";
					strHtml = strHtml.replaceAll(replaceStr, replaceStrTo);

					wvComment.loadDataWithBaseURL(
							"file:///android_asset/me_main_big/", strHtml,
							"text/html", "UTF-8", "");
				}

			} else {
				// Portrait locale fallback differs from me_main: Thai has its own page and unknown
				// locales get the en-us page; landscape always uses one page.
				if (orient != Configuration.ORIENTATION_LANDSCAPE) {
					if (Locale.getDefault().getLanguage().equals("zh")
							&& Locale.getDefault().getCountry().equals("TW")) {
						wvComment
								.loadUrl("file:///android_asset/award_zh-tw.htm");
					} else if (Locale.getDefault().getLanguage().equals("zh")
							&& Locale.getDefault().getCountry().equals("CN")) {
						wvComment
								.loadUrl("file:///android_asset/award_zh-cn.htm");
					} else if (Locale.getDefault().getLanguage().equals("en")) {
						wvComment
								.loadUrl("file:///android_asset/award_en-us.htm");
					} else if (Locale.getDefault().getLanguage().equals("th")) {
						wvComment
								.loadUrl("file:///android_asset/award_th-th.htm");
					} else {
						wvComment
								.loadUrl("file:///android_asset/award_en-us.htm");
					}

				} else {
					wvComment
							.loadUrl("file:///android_asset/me_main_big/award.htm");
				}
			}

		} catch (Exception le) {
			commonfun.sendErrLog(le, this, "me_trophy onCreate Exception");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(onGetNewAwardInfoService);
	}

	private void CallService() {
		// Does nothing when haveInternet returns false, so the screen keeps the cached or bundled
		// page.
		if (commonfun.haveInternet(this, true)) {
			Intent intentTemp = new Intent();
			intentTemp.setClass(this, GetNewAwardInfoService.class);
			if (orient != Configuration.ORIENTATION_LANDSCAPE) {

				intentTemp.putExtra("ORIENTATION", "PORTRAIT");
			} else {

				intentTemp.putExtra("ORIENTATION", "LANDSCAPE");
			}

			startService(intentTemp);
		}
	}

	/**
	 * Extras n1 to n4 fill the tvGood views and n5 to n8 fill the tvBad views, in order.
	 */
	private void SetInfo(Intent intent) {
		SetTextValue(R.id.tvGood1, intent.getStringExtra("n1"));
		SetTextValue(R.id.tvGood2, intent.getStringExtra("n2"));
		SetTextValue(R.id.tvGood3, intent.getStringExtra("n3"));
		SetTextValue(R.id.tvGood4, intent.getStringExtra("n4"));
		SetTextValue(R.id.tvBad1, intent.getStringExtra("n5"));
		SetTextValue(R.id.tvBad2, intent.getStringExtra("n6"));
		SetTextValue(R.id.tvBad3, intent.getStringExtra("n7"));
		SetTextValue(R.id.tvBad4, intent.getStringExtra("n8"));
	}

	private void SetTextValue(int nId, String nValue) {
		((TextView) this.findViewById(nId)).setText(nValue);
	}

	/**
	 * Starts a new me_main and finishes this screen rather than going back through the stack.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.setClass(this, me_main.class);
		startActivity(intent);
		this.finish();
	}

	private class AwardWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (((url.equals("file:///android_asset/awards")) || (url
					.equals("file:///android_asset/me_main_big/awards")))) {
				Intent intent = new Intent();
				intent.setClass(me_trophy.this, me_instruction.class);
				me_trophy.this.startActivity(intent);

			}

			return true;
		}

	}
}
