/*
 * Shows a wristband user's automatically recorded step counts as a bar chart for one day, week or
 * month, drawn by a local HTML page in a WebView. A calendar field marks the shown period.
 * loadChart turns it into start and end date strings, reads the matching records from the
 * database, builds JavaScript array text for labels, values and colours, and loads the chart page.
 * When the page finishes loading, its client pushes that data in through gotData, gotData2 and a
 * draw call. On start the screen also uploads records not yet sent, then asks a service how many
 * records wait on the server and offers a download, with three broadcast receivers carrying each
 * service result back to chain these steps.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.tianruihealth.R;

import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.DownLoadAutoSportRecordService;
import com.zendarel.service.GetRingRecordCountService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.bean.LsDeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.CalneZa.NewCalneZaGSH420;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/**
 * Activity state is shared across callbacks: resultCalendar, currentMode and the chart strings are
 * written by loadChart's helpers and read later on the main thread by refreshLine.
 */
public class Smart_band_sport_chart extends MainActivity {

	private static final String TAG = "Smart_band_sport_chart";
	private Button btnDay;
	private Button btnWeek;
	private Button btnMonth;
	private ProgressBar mProgressBar;
	private Button leftBtn;
	private Button rightBtn;
	private TextView dateTv;
	private WebView myWebView;

	/**
	 * Selects how records are bucketed and how the arrow buttons move the calendar; starts in day
	 * mode to match the first loadChart in onCreate.
	 */
	private ActionMode currentMode = ActionMode.DAY_MODE;
	/**
	 * Comma-separated list of quoted step values such as '0','120','0'; empty when the database
	 * returned no record array, which makes loadChart blank the WebView instead of drawing.
	 */
	private String linesValue;
	/**
	 * Upper bound of the value axis; reset to 30 on each rebuild, raised to 1.2 times larger
	 * values, and rounded up to a hundred in drawChart.
	 */
	private int maxValue = 30;
	/**
	 * Quoted colour entries, one per bar, without brackets; refreshLine wraps this text in [ ]
	 * when calling the page.
	 */
	private final StringBuilder color = new StringBuilder();
	/**
	 * Quoted x-axis labels, one per bar, built the same way as color.
	 */
	private final StringBuilder xAxisName = new StringBuilder();
	/**
	 * Passed as the fourth argument of gotData; -60 in week mode and 0 in day and month modes.
	 */
	private int angle = 0;
	/**
	 * Fixed pattern with Locale.US, so split("/") yields year, month and day at indexes 0, 1 and
	 * 2, and the strings can be compared with the date part of record times.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd", Locale.US);
	/**
	 * Cursor for the shown period. getStartEndDate and getLinesVales move it while building a
	 * chart, so after loadChart in week or month mode it rests at the start of the next period,
	 * which the arrow handlers rely on.
	 */
	private Calendar resultCalendar;
	/**
	 * Inclusive date range in dateFormat form, passed to the record query; both ends are equal in
	 * day mode.
	 */
	private String strStartDate;
	private String strEndDate;

	private String xLabel, yLabel;

	/**
	 * Broadcast action the download-result receiver is registered for.
	 */
	public static final String DownLoadAutoSportRecordServiceString = SoHappyParameter.appName
			+ "_DOWN_LOAD_AUTO_SPORT_RECORD_SERVICE";

	/**
	 * Created with the activity, so the Runnable posted by refreshLine runs on this thread rather
	 * than inside the WebView callback.
	 */
	private final Handler handler = new Handler();

	/**
	 * Daily step goal from the first auto sport config; sent to the page and used to stretch
	 * maxValue in week and month modes. Stays 0 when no config is returned.
	 */
	private int targetFootSteps = 0;

	/** 畫面是否在背景 */
	private boolean appInBackground = false;

	/** 是否需要顯示下載對話框 */
	private boolean needShowingDownloadDialog = false;

	/** 是否已在查詢或顯示未下載的運動紀錄 */
	private boolean isShowingDownloadDialog = false;

	/** 未下載的運動紀錄筆數與預估秒數 */
	private int downloadCount = 0;
	private double downloadCost = 0;

	/**
	 * Built once in onCreate and reused for every download.
	 */
	private ProgressDialog progressDialog;

	public enum ActionMode {
		DAY_MODE, WEEK_MODE, MONTH_MODE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; its result tells initialTitleBar
		// whether the custom title layout may be installed.
		boolean isFeatureOn = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smart_band_sport_chart);
		try {
			initialTitleBar(isFeatureOn);
			btnDay = (Button) findViewById(R.id.btnSportDayMode);
			btnWeek = (Button) findViewById(R.id.btnSportWeekMode);
			btnMonth = (Button) findViewById(R.id.btnSportMonthMode);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
			dateTv = (TextView) findViewById(R.id.textView_date);
			myWebView = (WebView) findViewById(R.id.wvCalneZaSportChart);

			leftBtn = (Button) findViewById(R.id.button_left);
			// Swaps the arrow image on press and release; returning false leaves the event
			// unconsumed so the button's normal click handling still runs.
			leftBtn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						leftBtn.setBackgroundResource(R.drawable.btn_previous_0);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						leftBtn.setBackgroundResource(R.drawable.btn_previous);
					}
					return false;
				}
			});
			rightBtn = (Button) findViewById(R.id.button_right);
			rightBtn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rightBtn.setBackgroundResource(R.drawable.btn_next_0);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						rightBtn.setBackgroundResource(R.drawable.btn_next);
					}
					return false;
				}
			});

			// Receivers are registered before any service is started below, so the results of
			// those services can be received.
			initProgressDialog();
			registerReceivers();

			// Upload runs first; only when nothing is pending does it go straight to the download
			// check, otherwise the upload receiver starts that check after a "0" result.
			if (commonfun.haveInternet(this, false)) {
				if (!SportRecordJsonUploadService.isUploading) {
					SportRecord[] records = dbHelper
							.getNotUploadSportRecordByUserId(
									userinfo.getUserId(), null, "Y");
					if (records.length != 0) {
						uploadJsonSportRecordService(records);
					} else {
						checkNotDownLoadAutoSportData();
					}
				}
			}
			// 由userinfo取得該user的id
			userinfo = dbHelper.getLoginUserInfo();
			// Looks up the user's id by name to read the auto sport config; only the first config
			// entry supplies the goal.
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
			SportConfig[] sportConfigs = dbHelper.getAutoSportConfigData(userid);
			if (sportConfigs != null) {
				targetFootSteps = sportConfigs[0].getTargetFootSteps();
			}

			// Starts at now, so the first chart, in day mode, shows today.
			resultCalendar = Calendar.getInstance();

			loadChart();
		} catch (Exception e) {
			commonfun.sendErrLog(e, this, "Smart_band_sport_chart onCreate Exception");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A count result that arrived while the screen was stopped only set
		// needShowingDownloadDialog; the dialog is shown here once the screen is visible again.
		appInBackground = false;
		if (needShowingDownloadDialog) {
			showDownLoadDialog(downloadCount, downloadCost);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the screen hidden so the count receiver defers its dialog, and closes the progress
		// dialog while stopped.
		appInBackground = true;
		dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}


	@Override
	public void onBackPressed() {
		LsDeviceInfo deviceInfo= new WristbandDatabaseHelper(this).getUserWristbandInfo();
		Intent intent = new Intent();
		// Bands whose firmware contains "GSH420R" (any case) go back to NewCalneZaGSH420, all
		// others to NewCalneZaRecord.
		if (deviceInfo!=null && deviceInfo.getFirmwareVersion().toUpperCase().contains("GSH420R")) {
			intent.setClass(Smart_band_sport_chart.this,NewCalneZaGSH420.class);
		} else {
			intent.setClass(Smart_band_sport_chart.this,NewCalneZaRecord.class);
		}
		startActivity(intent);
		this.finish();
	}

	/*******************************************************************
	 * 初始化titleBar
	 *******************************************************************/
	private void initialTitleBar(boolean isFeatureOn) {
		// The custom title layout is set only when the feature request succeeded; each title view
		// is null-checked before use.
		if (isFeatureOn)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		TextView titlebar_text = (TextView) findViewById(R.id.textView1);
		if (titlebar_text != null) {
			titlebar_text.setText(R.string.smart_band_sport_chart_title);
		}

		Button titlebar_button = (Button) findViewById(R.id.btnTitle);
		if (titlebar_button != null) {
			titlebar_button.setVisibility(View.INVISIBLE);
		}

		ImageView titlebar_imageView = (ImageView) findViewById(R.id.imgView_title);
		if (titlebar_imageView != null) {
			titlebar_imageView.setVisibility(View.INVISIBLE);
		}
	}

	private void registerReceivers() {
		// One filter per service result action, each with the default category, matching the three
		// receivers below.
		IntentFilter filter = new IntentFilter(
				SportRecordJsonUploadService.ServerName);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onUploadJsonSportRecordService, filter);

		IntentFilter filter2 = new IntentFilter(
				GetRingRecordCountService.ServerName);
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onGetRingRecordCountService, filter2);

		IntentFilter filter3 = new IntentFilter(
				DownLoadAutoSportRecordServiceString);
		filter3.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onDownLoadAutoSportRecordService, filter3);
	}

	private void unregisterReceivers() {

		// Each unregister has its own try, so a failure on one still lets the others be removed.
		try {
			unregisterReceiver(onUploadJsonSportRecordService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(onDownLoadAutoSportRecordService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(onGetRingRecordCountService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the upload service's result code: "0" moves on to the download check, "2" logs the
	 * user out and sends them to the login screen through a dialog that can only be closed by its
	 * button; other codes are ignored.
	 */
	private final BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			final Bundle bundle = intent.getExtras();
			String uploadjson = bundle.getString("result");
			Log.d(TAG, "onUploadJsonSportRecordService " + uploadjson);
			if ("0".equals(uploadjson)) {
				checkNotDownLoadAutoSportData();
			} else if ("2".equals(uploadjson)) {
				// User info is read before logout so the user name can be passed on to the login
				// screen.
				final UserInfo user = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();
				final Intent it = new Intent();
				it.putExtra("name", user.getUserName());
				it.setClass(Smart_band_sport_chart.this, login.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Smart_band_sport_chart.this);
				LayoutInflater inflater = LayoutInflater
						.from(Smart_band_sport_chart.this);
				View v = inflater.inflate(R.layout.center_text_dialog, null);
				((TextView) v.findViewById(R.id.tvMessage))
						.setText(getString(R.string.cert_error));
				builder.setView(v);
				builder.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(it);
								Smart_band_sport_chart.this.finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.setCancelable(false);
				alert.show();
			}
		}
	};

	/***************************************************************
	 * 啟動運動紀錄上傳服務
	 **************************************************************/
	private void uploadJsonSportRecordService(SportRecord[] records){
		// Only the first record's sport type and auto-measure flag go into the intent, so records
		// must hold at least one entry, which the caller in onCreate checks.
		final String sportType = records[0].getSportType();
		final String autoMeasure = records[0].getautomeasure();
		final Intent intent = new Intent();
		intent.setClass(Smart_band_sport_chart.this,
				SportRecordJsonUploadService.class);
		intent.putExtra("SportType", sportType);
		intent.putExtra("AutoMeasure", autoMeasure);
		startService(intent);
	}

	private void checkNotDownLoadAutoSportData() {
		// Guard so only one count query and dialog cycle runs at a time; it is cleared only after
		// a successful download in onDownLoadAutoSportRecordService.
		if (isShowingDownloadDialog) {
			return;
		}
		isShowingDownloadDialog = true;

		Intent intent = new Intent();
		intent.setClass(Smart_band_sport_chart.this,
				GetRingRecordCountService.class);
		startService(intent);

	}

	/***************************************************************
	 * 未下載紀錄筆數查詢結果
	 **************************************************************/
	private final BroadcastReceiver onGetRingRecordCountService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only result "0" with both count and cost present is handled; a number that fails to
			// parse is logged and no dialog appears.
			String resultStr = intent.getStringExtra("result");
			if ("0".equals(resultStr)) {
				String count = intent.getStringExtra("count");
				String cost = intent.getStringExtra("cost");
				if (count != null && cost != null) {
					try {
						downloadCount = Integer.parseInt(count);
						// Cost is rounded to whole seconds, e.g. 3.6 becomes 4.0.
						downloadCost = Math.round(Double.parseDouble(cost));
						// A count of zero never sets the flag, so no dialog appears when nothing
						// is waiting.
						if (downloadCount > 0) {
							needShowingDownloadDialog = true;
						}
						// While in the background the flag alone is kept, and onResume shows the
						// dialog later.
						if (!appInBackground) {
							if (needShowingDownloadDialog) {
								showDownLoadDialog(downloadCount, downloadCost);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/***************************************************************
	 * 紀錄下載server傳回結果
	 **************************************************************/
	private final BroadcastReceiver onDownLoadAutoSportRecordService = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// The progress dialog is closed first for both outcomes.
			dismissProgressDialog();
			final Bundle bundle = intent.getExtras();
			boolean flgWSDown = bundle.getBoolean("result");
			Log.d(TAG, "onDownLoadAutoSportRecordService " + flgWSDown);
			if (flgWSDown) {
				Toast.makeText(Smart_band_sport_chart.this,
						R.string.finish_download, Toast.LENGTH_SHORT).show();
				// On success the newest period is redrawn, then the guard is reset and the count
				// is queried again, so downloads repeat, each offered by a new dialog, until the
				// server reports zero.
				setNewestChartByMode(currentMode);
				isShowingDownloadDialog = false;
				checkNotDownLoadAutoSportData();
			} else {
				Toast.makeText(Smart_band_sport_chart.this,
						R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	// 向服务器获取whole day运动纪录
	private void downLoadAutoSportRecordService() {
		// The progress dialog stays up until the download receiver or onStop dismisses it.
		showProgressDialog();
		Intent intent = new Intent();
		intent.setClass(Smart_band_sport_chart.this,
				DownLoadAutoSportRecordService.class);
		startService(intent);
	}

	/**
	 * Moves the calendar to the previous period and redraws. In week mode the calendar rests at
	 * the next week's start after loadChart, so two weeks back lands on the previous week's start:
	 * start S, rest S+7, back to S-7.
	 */
	public void onClickBtnLast(View view) {
		switch (currentMode) {
		case DAY_MODE:
			resultCalendar.add(Calendar.DATE, -1);
			break;

		case WEEK_MODE:
			resultCalendar.add(Calendar.WEEK_OF_YEAR, -2);
			break;

		// The calendar rests on the 1st of the next month; one day back reaches the last day of
		// the shown month, day 1 gives its first day, and one month back gives the previous
		// month's first day.
		case MONTH_MODE:
			resultCalendar.add(Calendar.DATE, -1);
			resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
			resultCalendar.add(Calendar.MONTH, -1);
			break;
		default:
			break;
		}

		loadChart();
	}

	/**
	 * Week and month modes leave the calendar as it is because loadChart already moved it to the
	 * start of the following period; day mode steps one day forward.
	 */
	public void onClickBtnNext(View view) {
		switch (currentMode) {
		case DAY_MODE:
			resultCalendar.add(Calendar.DATE, 1);
			break;
		case WEEK_MODE:

			break;

		case MONTH_MODE:

			break;
		default:
			break;
		}
		loadChart();
	}

	/**
	 * Highlights the pressed tab, clears the other two, and jumps to today.
	 */
	public void onClickBtnDayMode(View view) {
		currentMode = ActionMode.DAY_MODE;
		view.setBackgroundResource(R.drawable.tabswitcher_short);
		btnWeek.setBackground(null);
		btnMonth.setBackground(null);
		((Button) view).setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_select_textcolor));
		btnWeek.setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_unselect_textcolor));
		btnMonth.setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_unselect_textcolor));
		setNewestChartByMode(currentMode);

	}

	/**
	 * Highlights the week tab, clears the others, and jumps to the current week.
	 */
	public void onClickBtnWeekMode(View view) {
		currentMode = ActionMode.WEEK_MODE;
		view.setBackgroundResource(R.drawable.tabswitcher_short);
		btnDay.setBackground(null);
		btnMonth.setBackground(null);
		((Button) view).setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_select_textcolor));
		btnDay.setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_unselect_textcolor));
		btnMonth.setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_unselect_textcolor));
		setNewestChartByMode(currentMode);

	}

	/**
	 * Highlights the month tab, clears the others, and jumps to the current month.
	 */
	public void onClickBtnMonthMode(View view) {
		currentMode = ActionMode.MONTH_MODE;
		view.setBackgroundResource(R.drawable.tabswitcher_short);
		btnDay.setBackground(null);
		btnWeek.setBackground(null);
		((Button) view).setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_select_textcolor));
		btnDay.setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_unselect_textcolor));
		btnWeek.setTextColor(ContextCompat.getColor(this,
				R.color.switch_btn_unselect_textcolor));
		setNewestChartByMode(currentMode);

	}

	private void showDownLoadDialog(int count, double cost) {
		// Clearing the flag first keeps onResume from showing the same dialog again.
		needShowingDownloadDialog = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Smart_band_sport_chart.this);
		LayoutInflater inflater = LayoutInflater
				.from(Smart_band_sport_chart.this);
		View v = inflater.inflate(R.layout.center_titled_on_dialog, null);
		// Estimates under one second are shown as 1.
		if (cost < 1)
			cost = 1;
		String msg = getResources().getString(R.string.confirm_download_total)
				+ count
				+ getResources().getString(R.string.how_many_data_spend) + cost
				+ getResources().getString(R.string.second) + "？";
		((TextView) v.findViewById(R.id.tvTitle)).setText(msg);
		((TextView) v.findViewById(R.id.tvLine2)).setText("");
		String confrim_text = "";
		// The button text names at most 200 records, e.g. a count of 350 reads as 200, while the
		// message above shows the full count.
		if (count > 200) {
			confrim_text = getResources().getString(R.string.download_confirm)
					+ "200"
					+ getResources().getString(R.string.download_count);
		} else {
			confrim_text = getResources().getString(R.string.download_confirm)
					+ count
					+ getResources().getString(R.string.download_count);
		}
		builder.setView(v);
		builder.setPositiveButton(confrim_text,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The network is checked again at tap time; without it only a notice
						// dialog is shown and no download starts.
						if (commonfun.haveInternet(
								Smart_band_sport_chart.this, false)) {
							downLoadAutoSportRecordService();
						} else {
							getAlertMessageDialog(
									getResources()
											.getString(
													R.string.network_not_stable_try_again_later))
									.show();
						}
					}
				});
		builder.setNegativeButton(R.string.strCancel, null);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Builds but does not show a one-button message dialog; the caller calls show().
	 */
	private AlertDialog getAlertMessageDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Smart_band_sport_chart.this);
		LayoutInflater inflater = LayoutInflater
				.from(Smart_band_sport_chart.this);
		View v = inflater.inflate(R.layout.center_text_dialog, null);
		((TextView) v.findViewById(R.id.tvMessage)).setText(msg);
		builder.setView(v);
		builder.setPositiveButton(R.string.submit, null);
		return builder.create();
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources()
				.getString(R.string.processing));
		// Not cancellable and indeterminate, so it stays until dismissProgressDialog runs.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
	}

	private void showProgressDialog() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		// Any exception from cancel is printed and logged, then ignored.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "dismissProgressDialog error");
		}
	}

	/**
	 * 依據模式取得最新的圖表
	 */
	private void setNewestChartByMode(ActionMode mode) {
		// Resets the calendar to the period containing now (today, the first day of this week at
		// midnight, or the 1st of this month) and redraws.
		switch (mode) {
		case DAY_MODE:
			resultCalendar = Calendar.getInstance();
			loadChart();
			break;
		case WEEK_MODE:
			resultCalendar = Calendar.getInstance();
			// Time is zeroed before moving to the locale's first weekday; with Sunday first, a
			// Wednesday becomes the Sunday three days earlier.
			resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
			resultCalendar.clear(Calendar.MINUTE);
			resultCalendar.clear(Calendar.SECOND);
			resultCalendar.clear(Calendar.MILLISECOND);
			resultCalendar.set(Calendar.DAY_OF_WEEK,
					resultCalendar.getFirstDayOfWeek());
			loadChart();
			break;
		case MONTH_MODE:
			resultCalendar = Calendar.getInstance();
			resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
			loadChart();
			break;
		}
	}

	/**
	 * 在圖表中顯示所選擇的資料
	 */
	private void loadChart() {
		// Order matters: the date range must be set before records are read and bucketed.
		getStartEndDate(currentMode);
		getLinesVales(currentMode);
		// Empty only when the database returned no record array; otherwise every slot is filled,
		// even with zeros.
		if (linesValue.length() != 0) {
			drawChart();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// Clears any previous chart when there is nothing to draw.
			myWebView.loadUrl("about:blank");
		}

	}

	/**
	 * 取得開始和結束時間
	 */
	private void getStartEndDate(ActionMode mode) {
		switch (mode) {
		case DAY_MODE:
			// Start and end are the same day, which is also the label.
			strStartDate = dateFormat.format(resultCalendar.getTime());
			strEndDate = dateFormat.format(resultCalendar.getTime());
			dateTv.setText(strStartDate);
			break;
		case WEEK_MODE:
			strStartDate = dateFormat.format(resultCalendar.getTime());
			// The calendar moves to the week's last day, e.g. a start on the 7th gives an end on
			// the 13th, and is left there for getLinesVales.
			resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
			resultCalendar.add(Calendar.DATE, -1);
			strEndDate = dateFormat.format(resultCalendar.getTime());
			break;
		case MONTH_MODE:
			strStartDate = dateFormat.format(resultCalendar.getTime());
			// The calendar ends on the month's last day; the label shows year-month from the start
			// string plus the month suffix.
			resultCalendar.add(Calendar.MONTH, 1);
			resultCalendar.add(Calendar.DATE, -1);
			strEndDate = dateFormat.format(resultCalendar.getTime());
			String monthString = strStartDate.split("/")[0] + "-"
					+ strStartDate.split("/")[1];
			monthString += getResources().getString(R.string.month);
			dateTv.setText(monthString);
			break;
		}
		Log.d(TAG, "strStartDate = " + strStartDate + " strEndDate = "
				+ strEndDate);
	}

	/**
	 * 取得lineValues
	 */
	private void getLinesVales(ActionMode mode) {
		// All chart strings are cleared first so each call rebuilds them from scratch.
		maxValue = 30;
		xAxisName.setLength(0);
		color.setLength(0);
		final StringBuilder lines = new StringBuilder();
		linesValue = "";
		SportRecord[] mRecord = dbHelper.getSportAutoRecordInTimeIntervalByUserId(userinfo.getUserId(),
				strStartDate, strEndDate);

		switch (mode) {
		case DAY_MODE:
			angle = 0;
			xLabel = getResources().getString(R.string.hour_label);
			yLabel = getResources().getString(R.string.steps);
			// One slot per hour 0 to 23, indexed by the hour of the record time, read after the
			// space and before the first colon; a later record for the same hour overwrites an
			// earlier one.
			int[] todaySteps = new int[24];
			int hour = 0;
			int helpStep = 0;
			if (mRecord != null) {
				for (SportRecord record : mRecord) {
					Log.d(TAG,record.getRecordTime() + " " + record.getfootsteps());
					hour = Integer.parseInt(record.getRecordTime().split(" ")[1].split(":")[0]);
					todaySteps[hour] = record.getfootsteps();
				}
				for (int i = 0; i < 24; i++) {
						color.append("'#4291F1'").append(",");
						// Only every third hour is labelled (0, 3, ..., 21); the others get a
						// blank label.
						if (i%3 == 0) {
							xAxisName.append("'").append(i).append("'").append(",");
						} else {
							xAxisName.append("' '").append(",");
						}
						// Hours with no value show 0 and leave helpStep unchanged.
						if (todaySteps[i] == 0) {
							lines.append("'");
							lines.append(todaySteps[i]);
							lines.append("'");
							lines.append(",");
						} else {
							// 紀錄為累計步數，以與上一筆的差值作為該小時步數
							if (todaySteps[i] - helpStep < 0) {
								// A value lower than the last nonzero one is shown as is rather
								// than as a negative difference.
								lines.append("'");
								lines.append(todaySteps[i]);
								lines.append("'");
								lines.append(",");
							} else {
								lines.append("'");
								lines.append(todaySteps[i] - helpStep);
								lines.append("'");
								lines.append(",");
							}
							// Example: hour 8 holds 500 and hour 9 holds 1200, so hour 9 shows 700
							// and maxValue becomes 840 if it was lower.
							if ((int) ((todaySteps[i] - helpStep) * 1.2) > maxValue) {
								maxValue = (int) ((todaySteps[i] - helpStep) * 1.2);
							}
							helpStep = todaySteps[i];
						}
				}
				// Trailing commas are dropped so the strings fit inside JavaScript array brackets.
				if (xAxisName.length() > 1) {
					xAxisName.deleteCharAt(xAxisName.length() - 1);
				}
				if (color.length() > 1) {
					color.deleteCharAt(color.length() - 1);
				}
				if (lines.length() > 1) {
					lines.deleteCharAt(lines.length() - 1);
					linesValue = lines.toString();
				}
				Log.d(TAG, "DAY_MODE linesValue=" + linesValue);
			}
			break;

		case WEEK_MODE:
			angle = -60;
			if (mRecord != null) {
				xLabel = getResources().getString(R.string.date);
				yLabel = getResources().getString(R.string.steps);
				int[] weekSteps = new int[7];
				// getStartEndDate left the calendar on the week's last day; one week back and one
				// day forward returns it to the first day, e.g. the 13th back to the 7th.
				resultCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				resultCalendar.add(Calendar.DATE, 1);
				String startTime, startDate, checkDate;
				startTime = dateFormat.format(resultCalendar.getTime());
				startDate = startTime + "~" + strEndDate;
				// The visible range label for week mode is set here.
				dateTv.setText(startDate);
				for (int i = 0; i < 7; i++) {
					checkDate = dateFormat.format(resultCalendar.getTime());
					Log.d(TAG, "checkDate=" + checkDate);

					xAxisName.append("'").append(checkDate.split("/")[1])
							.append("/").append(checkDate.split("/")[2])
							.append("'").append(",");

					color.append("'#4291F1'").append(",");

					String timeIntervalCheck = dateFormat.format(resultCalendar
							.getTime());

					// Linear search for the first record whose date part equals this day; its
					// steps fill the slot. maxValue becomes 1.2 times any value above it, e.g.
					// 5000 steps give 6000.
					for (SportRecord record : mRecord) {
						weekSteps[i] = 0;
						if (record.getRecordTime().split(" ")[0]
								.equals(timeIntervalCheck)) {
							weekSteps[i] = record.getfootsteps();
							if (record.getfootsteps() > maxValue) {
								maxValue = (int) (record.getfootsteps() * 1.2);
							}
							break;
						}

					}
					lines.append("'");
					lines.append(weekSteps[i]);
					lines.append("'");
					lines.append(",");
					// After the seventh step the calendar rests on the next week's first day,
					// which the arrow handlers rely on.
					resultCalendar.add(Calendar.DATE, 1);
				}
				if (xAxisName.length() > 1) {
					xAxisName.deleteCharAt(xAxisName.length() - 1);
				}
				if (color.length() > 1) {
					color.deleteCharAt(color.length() - 1);
				}
				if (lines.length() > 1) {
					lines.deleteCharAt(lines.length() - 1);
					linesValue = lines.toString();
				}
				Log.d(TAG,
						"WEEK_MODE xAxisName=" + xAxisName.toString() + " color="
								+ color.toString() + " linesValue="
								+ linesValue);
			}
			break;

		case MONTH_MODE:
			angle = 0;
			if (mRecord != null) {
				xLabel = getResources().getString(R.string.date);
				yLabel = getResources().getString(R.string.steps);
				// The day count comes from the calendar, which still sits in the shown month, e.g.
				// 30 for a 30-day month.
				int numberDays = resultCalendar
						.getActualMaximum(Calendar.DATE);
				int monthSteps[] = new int[numberDays];
				String checkDate;
				// Back to the 1st so the loop walks the whole month.
				resultCalendar.set(Calendar.DATE, 1);
				for (int i = 0; i < numberDays; i++) {

					checkDate = dateFormat.format(resultCalendar.getTime());
					Log.d(TAG, "checkDate=" + checkDate);

					color.append("'#4291F1'").append(",");
					// Labels day 1 and every fifth day with the leading zero removed, e.g. 05
					// becomes 5; other days get a blank label.
					if (Integer.parseInt(checkDate.split("/")[2]) % 5 == 0) {
						xAxisName
								.append("'")
								.append(checkDate.split("/")[2].replaceAll("^0",
										""))
								.append("'").append(",");
					} else {
						if (Integer.parseInt(checkDate.split("/")[2]) == 1) {
							xAxisName
									.append("'")
									.append(checkDate.split("/")[2].replaceAll(
											"^0", "")).append("'").append(",");
						} else {
							xAxisName.append("' '").append(",");
						}
					}
					// Same first-match search and maxValue rule as in week mode.
					for (SportRecord record : mRecord) {
						monthSteps[i] = 0;
						if (record.getRecordTime().split(" ")[0]
								.equals(checkDate)) {
							monthSteps[i] = record.getfootsteps();
							if (record.getfootsteps() > maxValue) {
								maxValue = (int) (record.getfootsteps() * 1.2);
							}
							break;
						} 
					}
					lines.append("'");
					lines.append(monthSteps[i]);
					lines.append("'");
					lines.append(",");
					// After the last day the calendar rests on the 1st of the next month.
					resultCalendar.add(Calendar.DATE, 1);
				}
				if (xAxisName.length() > 1) {
					xAxisName.deleteCharAt(xAxisName.length() - 1);
				}
				if (color.length() > 1) {
					color.deleteCharAt(color.length() - 1);
				}
				if (lines.length() > 1) {
					lines.deleteCharAt(lines.length() - 1);
					linesValue = lines.toString();
				}
				Log.d(TAG, "MONTH_MODE xAxisName=" + xAxisName.toString()
						+ " color=" + color.toString() + " linesValue="
						+ linesValue);
			}
			break;
		}
	}

	/**
	 * 顯示圖表
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void drawChart() {
		// Axis maxima of three or more digits are rounded up to a hundred, e.g. 1234 becomes 1300;
		// values up to 99 stay unchanged.
		if (String.valueOf(maxValue).length() > 2) {
			maxValue = (int) Math.ceil(maxValue / 100.0) * 100;
		}
		/** webview **/
		mProgressBar.setVisibility(View.VISIBLE);
		// Exposes this activity to the page's scripts under the name Android.
		myWebView.addJavascriptInterface(this, "Android");
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.getSettings().setNeedInitialFocus(false);
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		// Loading is asynchronous; the data is pushed only once MyWebViewClient sees the page
		// finish.
		myWebView.loadUrl("file:///android_asset/sportBarChart.html");

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Each finished page load pushes the current chart strings into it.
			refreshLine();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error only shows a short toast.
			Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT)
					.show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		private void refreshLine() {
			// Posts one javascript: URL that calls gotData with labels, values, maxValue, angle
			// and colours, then gotData2 with the axis titles and goal, then a draw function; day
			// mode uses drawBarNoTarget.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (currentMode == ActionMode.DAY_MODE) {
						myWebView.loadUrl(String.format(
								"javascript:gotData([%s],[%s],%s,%s,[%s]);"
										+ "gotData2('%s','%s', %s);"
										+ "drawBarNoTarget();", xAxisName
										.toString(), linesValue, maxValue, angle,
								color.toString(), xLabel, yLabel, targetFootSteps));
					} else {
						// Week and month charts show the goal, so the axis grows to 1.2 times a
						// larger goal, e.g. 10000 gives 12000; this happens after drawChart's
						// rounding, so it is not rounded.
						if(targetFootSteps > maxValue){
						 	maxValue = (int) (targetFootSteps *1.2);
						}
						myWebView.loadUrl(String.format(
								"javascript:gotData([%s],[%s],%s,%s,[%s]);"
										+ "gotData2('%s','%s', %s);"
										+ "drawBar();", xAxisName
										.toString(), linesValue, maxValue, angle,
								color.toString(), xLabel, yLabel, targetFootSteps));
					}
					// The spinner shown by drawChart is hidden once the draw call has been sent.
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			});

		}
	}
}
