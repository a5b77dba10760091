/*
 * Shows the signed-in member's personal page in a WebView and keeps it current through background
 * services. onCreate sends the user to login when no user name is stored. Otherwise it starts the
 * member-plan service and registers one ResponseReceiver for both the page and member-plan
 * broadcasts. It then shows cached HTML from the database, or a bundled page chosen by locale, and
 * when online shows a progress dialog and calls CallService. The receiver redraws the page, calls
 * CallGetPointsService, stores a received plan through updateLocalData and closes the dialog. The
 * orient value read in onCreate picks asset paths and the ORIENTATION extra, and the receiver is
 * unregistered in onDestroy.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetPointsService;
import com.zendarel.utility.MainActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;
import tw.com.meldarix.wghserieslibrary.entity.PointRecord;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class me_main extends MainActivity {
	/**
	 * GetMeMainService is the action ResponseReceiver answers to; its page-refresh branch runs
	 * only for broadcasts carrying this action.
	 */
	public static final String GetMeMainService = SoHappyParameter.appName
			+ "_GET_MEMAIN_INFO";
	public static final String GetUrgeCurrentGroupService = SoHappyParameter.appName
			+ "_GET_URGECURRENTGROUP_SERVICE";
	public static final String GetPointsService = SoHappyParameter.appName
			+ "GET_POINTS_SERVICE";

	/**
	 * Shared by the goToTab methods: each call adds bData to this same intent, so extras placed by
	 * an earlier tab switch stay on it for later ones.
	 */
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();

	protected CommonFunction commonfun = new CommonFunction();
	protected SoHappyParameter par = new SoHappyParameter();
	protected UserInfo userinfo;

	private ResponseReceiver receiver;
	private WebView wvComment;
	private WebSettings websetting;
	private ProgressDialog progressDialog;

	private AlertDialog alertDialog;

	/**
	 * Read once in onCreate and only ever compared with ORIENTATION_LANDSCAPE, so portrait and
	 * undefined orientations both take the portrait paths.
	 */
	int orient;

	private TextView showPointsTv;
	private Button pointsBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isCustomTitle;
		// requestWindowFeature must be called before setContentView, and its result decides below
		// whether the custom title layout can be set.
		isCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.me_main_webview);

		try {
			setTabbar((LinearLayout) findViewById(R.id.ll_tabbar));
			ImageView iv = (ImageView) findViewById(R.id.tab_image_me);
			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.tabbar_main_selected));

			final Configuration config = getResources().getConfiguration();
			orient = config.orientation;
			if (isCustomTitle) {
				// In landscape the custom title layout is never applied, so the window keeps its
				// default title.
				if (orient != Configuration.ORIENTATION_LANDSCAPE) {
					getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.titlebar_main);
				}
			}

			userinfo = dbHelper.getLoginUserInfo();
			// A null or empty stored user name counts as not logged in and opens the login screen.
			if (userinfo.getUserName() == null
					|| userinfo.getUserName().length() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, login.class);
				startActivity(intent);
				this.finish();

			} else {

				if (commonfun.haveInternet(this, false)) {
					Intent intent = new Intent();
					intent.setClass(this, GetMemberPlanService.class);
					startService(intent);
				}
			}
			Button button_left = ((Button) this
					.findViewById(R.id.button_left));
			if (button_left != null) {
				button_left.setVisibility(View.INVISIBLE);
			}

			TextView textView1 = ((TextView) this.findViewById(R.id.textView1));
			if (textView1 != null) {
				textView1.setText(R.string.strMe);
			}

			PointRecord lastRecord = dbHelper.selectLastPoints(userinfo
					.getUserName());

			// Both title-bar points views start hidden; tapping the points text goes through
			// onClickTitleBarButton.
			pointsBtn = (Button) findViewById(R.id.btnTitle);
			pointsBtn.setVisibility(View.INVISIBLE);

			showPointsTv = (TextView) findViewById(R.id.tvItem);
			showPointsTv.setVisibility(View.INVISIBLE);
			showPointsTv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onClickTitleBarButton(v);
				}
			});

			// A "msg" extra marks a failed earlier load; the "item" extra names the data that
			// failed and is placed inside the retry message.
			if (getIntent().getStringExtra("msg") != null) {
				String ErrorName = getIntent().getStringExtra("item");
				alertDialog = getAlertNoNetworkDialog(
						"",
						getResources().getString(
								R.string.network_not_stable_can_not_get_data)
								+ "\r\n"
								+ ErrorName
								+ "，"
								+ getResources().getString(R.string.please_try_again)
								+ "！");
				alertDialog.show();
			}

			// Any non-null "memberplan" extra shows the plan-saved confirmation, whatever its
			// value.
			if (getIntent().getStringExtra("memberplan") != null) {
				alertDialog = getAlertNoNetworkDialog(
						"",
						"\r" + getResources().getString(R.string.save_plan_success));
				alertDialog.show();
			}

			TextView textView2 = (TextView) this
					.findViewById(R.id.tvUpdateTime);
			commonfun.GetNowTimeTitle(textView2, this);

			wvComment = ((WebView) this.findViewById(R.id.wvMain));
			wvComment.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// A color of 0 is fully transparent, so the layout's background shows through the
			// page.
			wvComment.setBackgroundColor(0);
			wvComment.setWebViewClient(new MeMainWebViewClient());
			websetting = wvComment.getSettings();
			// if landscape, use default scale
			// if portrait, large and xlarge screens scale to 200%
			if (orient != Configuration.ORIENTATION_LANDSCAPE) {
				// The masked screenLayout size picks the zoom; for example, a large or xlarge
				// screen in portrait starts at 200%, while normal and small screens keep the
				// default scale.
				if ((((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
						|| ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE))
						&& (null != websetting)) {
					wvComment.setInitialScale(200);
				}
			}
			// Returning true for ACTION_MOVE swallows drags so the page does not scroll; down and
			// up events return false, so taps still reach links.
			wvComment.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					}
					return false;
				}
			});

			// One receiver is registered under two filters, and the single unregisterReceiver call
			// in onDestroy removes both registrations.
			IntentFilter filter = new IntentFilter(GetMeMainService);
			IntentFilter filterPlan = new IntentFilter(
					GetMemberPlanService.ServiceName);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filterPlan.addCategory(Intent.CATEGORY_DEFAULT);

			receiver = new ResponseReceiver();
			registerReceiver(receiver, filter);
			registerReceiver(receiver, filterPlan);

			String strHtml = dbHelper.GetHtmlData(userinfo.getUserName(),
					"ol_MeHtml");

			// Null, empty and the text anyType{} are all treated as no cached page, which falls
			// back to the bundled locale pages.
			if (strHtml != null && (strHtml.length() > 0)
					&& (!strHtml.equals("anyType{}"))) {
				String aTag = "href=\"\"";
				String replaceTag = "href='elsewhere'";
				strHtml = strHtml.replaceAll(aTag, replaceTag);
				if (orient != Configuration.ORIENTATION_LANDSCAPE) {
					String replaceStr = "images/";
					String replaceStrTo = "file:///android_asset/images/";
					strHtml = strHtml.replaceAll(replaceStr, replaceStrTo);

					wvComment.loadDataWithBaseURL("file:///android_asset/",
							strHtml, "text/html", "UTF-8", null);

				}

				else {
					String replaceStr2 = "images/";
					String replaceStrTo2 = "file:///android_asset/me_main_big/images/";
					strHtml = strHtml.replaceAll(replaceStr2, replaceStrTo2);

					wvComment.loadDataWithBaseURL(
							"file:///android_asset/me_main_big/", strHtml,
							"text/html", "UTF-8", null);

				}

			} else {

				// Portrait picks a page by locale: zh-TW, zh-CN and any English locale get their
				// own page, and every other locale falls back to the zh-TW page. Landscape uses
				// one page for all locales.
				if (orient != Configuration.ORIENTATION_LANDSCAPE) {
					if (Locale.getDefault().getLanguage().equals("zh")
							&& Locale.getDefault().getCountry().equals("TW")) {
						wvComment
								.loadUrl("file:///android_asset/home_zh-tw.htm");
					} else if (Locale.getDefault().getLanguage().equals("zh")
							&& Locale.getDefault().getCountry().equals("CN")) {
						wvComment
								.loadUrl("file:///android_asset/home_zh-cn.htm");
					} else if (Locale.getDefault().getLanguage().equals("en")) {
						wvComment
								.loadUrl("file:///android_asset/home_en-us.htm");
					} else {
						wvComment
								.loadUrl("file:///android_asset/home_zh-tw.htm");
					}

				} else {
					wvComment
							.loadUrl("file:///android_asset/me_main_big/home.htm");
				}
			}

			if (commonfun.haveInternet(this, false)) {
				// The dialog is indeterminate and cannot be cancelled, so it stays up until
				// ResponseReceiver cancels it when a broadcast arrives.
				progressDialog = ProgressDialog.show(me_main.this, "",
						getResources().getString(R.string.processing), true,
						false);

				CallService();
			}

		} catch (Exception le) {
			commonfun.sendErrLog(le, this, "me_main onCreate Exception");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Starts the page service for the current orientation; when the GetMeMainService broadcast
	 * arrives, the receiver reloads the page from the database.
	 */
	public void CallService() {

		Intent intentTemp = new Intent();
		intentTemp.setClass(this, ClassNameInfo.GetMeMainServiceClass); // set
																		// this
																		// service
																		// class
																		// name
		if (orient != Configuration.ORIENTATION_LANDSCAPE) {

			// Any orientation that is not landscape is sent as PORTRAIT.
			intentTemp.putExtra("ORIENTATION", "PORTRAIT");
		} else {

			intentTemp.putExtra("ORIENTATION", "LANDSCAPE");
		}

		startService(intentTemp);
	}

	/**
	 * Online, this starts the points service with ruleID and typeID of 0. Offline, it shows the
	 * last stored point total, or "--" when the database holds no record for this user.
	 */
	public void CallGetPointsService() {
		if (commonfun.haveInternet(this, false)) {
			// call background service to get info
			Intent intentTemp = new Intent();
			intentTemp.setClass(this, GetPointsService.class);
			intentTemp.putExtra("ruleID", 0);
			intentTemp.putExtra("typeID", 0);
			startService(intentTemp);
		}

		else { // if no internet

			// chk DB
			PointRecord lastRecord = dbHelper.selectLastPoints(userinfo
					.getUserName());

			if (lastRecord == null) {
				showPointsTv.setText("--");
			} else {
				showPointsTv.setText(String.valueOf(lastRecord.getPoints()));
			}
		}
	}

	/**
	 * Opens the trophy page and finishes this activity; me_trophy's back handler starts a new
	 * me_main.
	 */
	public void onClick(View v) {

		Intent intentTemp = new Intent();
		intentTemp.setClass(this, me_trophy.class);
		startActivity(intentTemp);
		this.finish();

	}

	/**
	 * Reads the whole response into memory before decoding it with commonfun.decodeFile; any
	 * IOException from connecting or reading is logged and yields null. It blocks the calling
	 * thread until the download finishes.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			byte[] bytesData = IOUtils.toByteArray(connection.getInputStream());

			Bitmap bmp = commonfun.decodeFile(bytesData, 75);

			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a dialog on the centered-text layout; the positive button's listener is empty, so
	 * pressing it only dismisses the dialog.
	 */
	private AlertDialog getAlertNoNetworkDialog(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.center_text_dialog, null);
		TextView content = (TextView) view.findViewById(R.id.tvMessage);
		content.setText(message);
		builder.setView(view);

		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
		return builder.create();
	}

	/**
	 * Each of the three steps has its own try block, so a failure in one still lets the others
	 * run; the exceptions are swallowed silently.
	 */
	public void updateLocalData(MemberPlan newplan) {
		UserInfo userinfo = dbHelper.getLoginUserInfo();

		try { // basic information

			dbHelper.addBasicWeightRecord(userinfo.getUserName(),
					String.valueOf(newplan.getFtWeight()),
					String.valueOf(newplan.getFtBodyFat()),
					String.valueOf(newplan.getFtWaistline()),
					String.valueOf(newplan.getFtButtocks()), "B");
		} catch (Exception e) {
		}

		try { // user
			dbHelper.updateUserWeight(userinfo.getUserName(),
					String.valueOf(newplan.getCurWeight()));
		} catch (Exception e) {
		}

		try { // meal limit
			String skipST = "00:00";
			// Characters 11 to 16 of each timestamp are the HH:mm part; for example, "YYYY-MM-DD
			// 07:30:00" gives "07:30". A shorter string throws, and then no meal limit at all is
			// updated.
			String skipET = newplan.getForbiddenET2().substring(11, 16);
			String skipST1 = newplan.getForbiddenST1().substring(11, 16);
			String skipET1 = "23:59";
			String bfST = newplan.getBreakfastST().substring(11, 16);
			String bfET = newplan.getBreakfastET().substring(11, 16);
			String lcST = newplan.getLunchST().substring(11, 16);
			String lcET = newplan.getLunchET().substring(11, 16);
			String dinST = newplan.getDinnerST().substring(11, 16);
			String dinET = newplan.getDinnerET().substring(11, 16);

			// Two type-"0" rows cover 00:00 up to ForbiddenET2 and ForbiddenST1 up to 23:59; types
			// "1", "2" and "3" hold the breakfast, lunch and dinner windows.
			MealLimit[] mealLimit = new MealLimit[5];

			mealLimit[0] = new MealLimit("0", skipST, skipET);
			mealLimit[1] = new MealLimit("0", skipST1, skipET1);
			mealLimit[2] = new MealLimit("1", bfST, bfET);
			mealLimit[3] = new MealLimit("2", lcST, lcET);
			mealLimit[4] = new MealLimit("3", dinST, dinET);

			dbHelper.updateMealLimit(mealLimit);
		} catch (Exception e) {
		}

	}

	/**
	 * Runs on the main thread and reads and writes this activity's fields: userinfo, orient,
	 * wvComment and progressDialog.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GetMeMainService)) {

				int intCount = 0;
				do {
					intCount += 1;

					// Acts only when a result is present: "4" opens the member-plan screen and "2"
					// ends the session.
					if (intent.getStringExtra("result") != null) {

						// member plan
						if (intent.getStringExtra("result").equals("4")) {

							// go to highlight member plan
							commonfun.goAndSetMemberPlan(me_main.this, true);

						}

						else if (intent.getStringExtra("result").equals("2")) {

							// The user name is read before logoutUser so it can be passed to login
							// as the "name" extra.
							UserInfo userinfo = dbHelper.getLoginUserInfo();
							dbHelper.logoutUser();

							final Intent intent2 = new Intent();
							intent2.putExtra("name", userinfo.getUserName());
							intent2.setClass(me_main.this, login.class);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									me_main.this);
							LayoutInflater layoutInflater = LayoutInflater
									.from(me_main.this);
							View view = layoutInflater.inflate(
									R.layout.center_text_dialog, null);
							TextView content = (TextView) view
									.findViewById(R.id.tvMessage);
							content.setText(getString(R.string.cert_error));

							builder.setView(view);
							builder.setPositiveButton(R.string.submit,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {

											startActivity(intent2);
											me_main.this.finish();
										}
									});

							// The dialog can be neither cancelled nor closed by an outside touch,
							// so its button is the only way out, and that button goes to login.
							AlertDialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);

							dialog.show();
						}

					}
				} while (intent.getStringExtra("result") == null
						&& intCount < 1000);

				// Redraws the page the same way as onCreate does. It uses the activity's userinfo
				// field, not the local one in the "2" branch.
				String strHtml = dbHelper.GetHtmlData(userinfo.getUserName(),
						"ol_MeHtml");

				if (strHtml != null && (strHtml.length() > 0)
						&& (!strHtml.equals("anyType{}"))) {

					String aTag = "href=\"\"";
					String replaceTag = "href='elsewhere'";
					strHtml = strHtml.replaceAll(aTag, replaceTag);
					if (orient != Configuration.ORIENTATION_LANDSCAPE) {
						String replaceStr = "images/";
						String replaceStrTo = "file:///android_asset/images/";
						strHtml = strHtml.replaceAll(replaceStr, replaceStrTo);

						wvComment.loadDataWithBaseURL(
								"file:///android_asset/", strHtml, "text/html",
								"UTF-8", "");

					}

					else {
						String replaceStr2 = "images/";
						String replaceStrTo2 = "file:///android_asset/me_main_big/images/";
						strHtml = strHtml
								.replaceAll(replaceStr2, replaceStrTo2);

						wvComment.loadDataWithBaseURL(
								"file:///android_asset/me_main_big/", strHtml,
								"text/html", "UTF-8", "");

					}

				}

				// Refreshes the points after every page broadcast, including the cert-error case.
				CallGetPointsService();

			}

			else if (intent.getAction().equals(GetMemberPlanService.ServiceName)) {

				String result = intent.getStringExtra("result");

				// Only result "0" carries a MemberPlan in the "data" extra; any other result
				// leaves local data as it was.
				if (result.equals("0")) {
					MemberPlan newplan = intent
							.getParcelableExtra("data");

					updateLocalData(newplan);
				}

			}

			// Runs for both actions, so whichever broadcast arrives first closes the progress
			// dialog.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
		}
	}

	/**
	 * Back goes to the main page class and finishes this screen instead of returning through the
	 * back stack.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.MyMainPageClass);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Every link is taken over: a URL that contains "awards" opens me_trophy and any other URL
	 * opens NewsActivity. Returning true keeps the WebView from loading either one.
	 */
	private class MeMainWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.i("me_main", "URL=" + url);

			if (url.contains("awards")) {
				Intent intent = new Intent();
				intent.setClass(me_main.this, me_trophy.class);
				me_main.this.startActivity(intent);

				return true;
			} else {
				// any other link opens the news page
				Intent intent = new Intent();
				intent.setClass(me_main.this, NewsActivity.class);
				me_main.this.startActivity(intent);

				return true;
			}
		}

	}

	public void onClickTitleBarButton(View v) {

		if (commonfun.haveInternet(this, false)) {
			startActivity(new Intent(me_main.this, PointDetailActivity.class));
		} else {
			// A duration of 1 is Toast.LENGTH_LONG.
			Toast.makeText(
					me_main.this,
					getResources().getString(R.string.network_not_stable), 1)
					.show();
		}
	}

	/**
	 * Opens the target tab in new-record mode (NewOrEdit true) and finishes this activity.
	 */
	@Override
	public void goToTabMeasure(View v) {

		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(me_main.this, ClassNameInfo.wgt_addClass);
		startActivity(intent);
		me_main.this.finish();
	}

	@Override
	public void goToTabSport(View v) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(me_main.this, ClassNameInfo.NewOrEditSportRecordClass);
		startActivity(intent);
		me_main.this.finish();
	}

	@Override
	public void goToTabMeal(View v) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(me_main.this, ClassNameInfo.NewOrEditMealRecordClass);
		startActivity(intent);
		me_main.this.finish();
	}

	@Override
	public void goToTabMenu(View v) {
		intent.setClass(me_main.this, ClassNameInfo.MyMainPageClass);
		startActivity(intent);
		me_main.this.finish();
	}

	/**
	 * Empty because this screen is already the Me tab.
	 */
	@Override
	public void goToTabMe(View v) {

	}
}
