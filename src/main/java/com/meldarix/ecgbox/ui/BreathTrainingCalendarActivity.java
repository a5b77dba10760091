/*
 * Shows a month grid of breath-training days, marks the days that have stored records and lists
 * the records of the picked day. The month lives in `month`, and its first and last days are
 * copied into `startDate` and `endDate`. Both the local data source query and the two server
 * services read that range. Moving between months reloads the record list and marks, then, when
 * online, asks a count service whether the server holds records for the month. A positive count
 * opens a dialog whose confirm starts the download service, whose broadcast rebuilds the list and
 * marks.
 */
package com.meldarix.ecgbox.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.GetECGBreathRecordCountByDateService;
import com.meldarix.ecgbox.service.GetECGBreathRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;
import com.meldarix.ecgbox.utility.BreathCalendarAdapter;
import com.meldarix.ecgbox.utility.BreathDayOfWeekAdapter;
import com.meldarix.ecgbox.utility.BreathRecordAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Receivers are registered in onCreate and unregistered in onDestroy, so the broadcasts from both
 * services only reach a live instance.
 */
public class BreathTrainingCalendarActivity extends BaseActivity {
	private static final String TAG = "BreathTrainingCalendarActivity";

	private BreathCalendarAdapter calAdapter;
	private TextView textView_date;
	private LinearLayout llPrevious;
	private LinearLayout llNext;
	private GridView gvRecord;

	private Handler handler;
	private ArrayList<String> items; // container to store calendar items which
										// needs showing the event marker

	public static String lastPickedDate = getNowWithoutHHmm();
	/**
	 * Index of today's cell, read as the previous focus position when the previous pick was today;
	 * this class only resets it to 0.
	 */
	public static int todayPosition = 0;
	/**
	 * Index within gvDays of the cell highlighted by the last click, used to restore that cell's
	 * colours on the next click in the same month.
	 */
	public static int lastFocusedPosition = 0;

	/**
	 * After each month change its day is left on the month's last day; Calendar.add pins the day
	 * to the target month's length, so adding or subtracting a month never skips one.
	 */
	private Calendar month;
	private Calendar todayCalendar;

	/**
	 * Moved by 30 days per month step, so it drifts from the calendar month over several steps;
	 * the record query reads `startDate` and `endDate` instead.
	 */
	private Date targetDate = new Date();
	private Date startDate;
	private Date endDate;

	private ECGBreathRecordDataEntity data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.BREATHING_TRAINING_LAYOUT.CALENDAR);
		setupNormalTitle(this, RHelper.getStringId(mContext, ECG_RES.STRING.BT_CALENDAR_TITLE));

		IntentFilter filter = new IntentFilter("GetECGBreathRecordCountByDateService");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onGetECGBreathRecordCountByDateService, filter);

		filter = new IntentFilter("GetECGBreathRecordService");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onGetECGBreathRecordService, filter);

		// These statics outlive the activity, so they are reset here to start each visit on today.
		todayPosition = 0;
		month = Calendar.getInstance();
		todayCalendar = Calendar.getInstance();
		lastPickedDate = getNowWithoutHHmm();
		initTitle();
		findView();
		initialView();
		items = new ArrayList<String>();
		handler = new Handler();
		// Posted rather than called, so it runs after onCreate returns and after `startDate` and
		// `endDate` below are set; LoadGrid formats them, and it would throw on null if run now.
		handler.post(calendarUpdater); // generate some calendar items
		month.set(Calendar.DAY_OF_MONTH, month.getActualMinimum(Calendar.DAY_OF_MONTH));
		startDate = month.getTime();
		month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
		endDate = month.getTime();
		// Offline, only local marks are shown and no count request is sent.
		if (Helper.network.haveInternet(this, false)) {
			downloadRecordCount();
		}
	}

	private void findView() {
		llPrevious = (LinearLayout) findViewByName("llPrevious");
		llNext = (LinearLayout) findViewByName("llNext");
		textView_date = (TextView) findViewByName("textView_date");
	}

	private void initialView() {
		textView_date.setText(DateFormat.format("yyyy  MMMM", month));
		// The first month shown is the current one, and later months are never reachable, so the
		// next arrow starts hidden.
		llNext.setVisibility(android.view.View.INVISIBLE);
		llNext.setClickable(false);

		GridView gvDayOfWeek = (GridView) findViewByName("gvDayOfWeek");
		gvDayOfWeek.setAdapter(new BreathDayOfWeekAdapter(this));

		calAdapter = new BreathCalendarAdapter(this, month, lastPickedDate);
		GridView gvDays = (GridView) findViewByName("gvDays");
		gvDays.setAdapter(calAdapter);
		gvDays.setOnItemClickListener(dayItemClickListener);

		gvRecord = (GridView) findViewByName("gvRecord");
		// The record adapter takes the picked day with dots instead of slashes, the pattern the
		// data source query also uses.
		BreathRecordAdapter ra = new BreathRecordAdapter(this, lastPickedDate.replace("/", "."));
		gvRecord.setAdapter(ra);
	}

	// refresh the calendar days
	private void refreshCalendar() {
		// Rebuilds the day cells for the new `month` before the marker runnable is queued, so the
		// marks land on the new cells.
		calAdapter.refreshDays();
		calAdapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items
		textView_date.setText(DateFormat.format("yyyy  MMMM", month));
	}

	private void initTitle() {
		TextView textView_back_to_today = (TextView) findViewById(RHelper.getIdByName(mContext, "id", "action_btn_right"));
		textView_back_to_today.setText(getStringId("ecg_today"));
		textView_back_to_today.setOnClickListener(
				new View.OnClickListener() {
					@Override
					//go back to today
					public void onClick(View v) {
						// Restarts this activity and closes the current one, so onCreate resets
						// the month, pick and positions to today.
						Intent intent = new Intent();
						intent.setClass(BreathTrainingCalendarActivity.this,
								BreathTrainingCalendarActivity.class);
						startActivity(intent);
						finish();
					}

				});
	}	

	// Show the previous month
	public void onClickBtnLast(View view) {
		// Only opens a progress dialog when none is showing; a receiver or the offline branch
		// below closes it.
		if (progressDialog == null || (progressDialog != null) && !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		}
		month.add(Calendar.MONTH, -1);
		// Hides the next arrow again when the step lands on the current month, keeping navigation
		// from going past it.
		if (month.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
				&& month.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
			llNext.setVisibility(android.view.View.INVISIBLE);
			llNext.setClickable(false);
		} else {
			llNext.setVisibility(android.view.View.VISIBLE);
			llNext.setClickable(true);
		}
		todayPosition = 0;

		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(targetDate);
		targetCalendar.add(Calendar.DAY_OF_MONTH, -30);
		targetDate = targetCalendar.getTime();

		// Calendar.MONTH is zero-based, so the index is raised by one and padded; index 2 becomes
		// "03", giving "yyyy/03/01".
		lastPickedDate = month.get(Calendar.YEAR) + "/" + String.format("%02d", month.get(Calendar.MONTH) + 1) + "/"
				+ "01";
		// When the shown month is the current month of the current year, the pick becomes today
		// instead of the 1st.
		if (lastPickedDate.substring(0, 7).equals(getNowWithoutHHmm().substring(0, 7))) {
			lastPickedDate = getNowWithoutHHmm();
		}
		// The list is rebuilt for the new pick at once, before any download, so it shows what is
		// stored locally.
		BreathRecordAdapter ra = new BreathRecordAdapter(this, lastPickedDate.replace("/", "."));
		gvRecord.setAdapter(ra);

		// Queues the marker runnable; it runs after the new `startDate` and `endDate` below are
		// set.
		refreshCalendar();
		month.set(Calendar.DAY_OF_MONTH, month.getActualMinimum(Calendar.DAY_OF_MONTH));
		startDate = month.getTime();
		month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
		endDate = month.getTime();
		// Online, the count receiver closes the progress dialog; offline it is closed here, since
		// no broadcast will come.
		if (Helper.network.haveInternet(this, false)) {
			downloadRecordCount();
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	// Show the next month
	public void onClickBtnNext(View view) {
		if (progressDialog == null || (progressDialog != null) && !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		}
		// Mirrors onClickBtnLast one month forward; reaching the current month hides the next
		// arrow again.
		month.add(Calendar.MONTH, 1);
		if (month.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
				&& month.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
			llNext.setVisibility(android.view.View.INVISIBLE);
			llNext.setClickable(false);
		} else {
			llNext.setVisibility(android.view.View.VISIBLE);
			llNext.setClickable(true);
		}
		todayPosition = 0;

		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(targetDate);
		targetCalendar.add(Calendar.DAY_OF_MONTH, 30);
		targetDate = targetCalendar.getTime();

		// The pick defaults to the 1st of the shown month, or to today when that month is the
		// current one.
		lastPickedDate = month.get(Calendar.YEAR) + "/" + String.format("%02d", month.get(Calendar.MONTH) + 1) + "/"
				+ "01";
		if (lastPickedDate.substring(0, 7).equals(getNowWithoutHHmm().substring(0, 7))) {
			lastPickedDate = getNowWithoutHHmm();
		}
		BreathRecordAdapter ra = new BreathRecordAdapter(this, lastPickedDate.replace("/", "."));
		gvRecord.setAdapter(ra);

		refreshCalendar();
		month.set(Calendar.DAY_OF_MONTH, month.getActualMinimum(Calendar.DAY_OF_MONTH));
		startDate = month.getTime();
		month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
		endDate = month.getTime();
		if (Helper.network.haveInternet(this, false)) {
			downloadRecordCount();
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	AdapterView.OnItemClickListener dayItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			TextView textView_calendar_item_date = (TextView) v
					.findViewById(RHelper.getIdByName(mContext, "id", "tvCalendarItemDate"));
			// Padding cells before the 1st carry empty text and ignore clicks.
			if (textView_calendar_item_date.getText().equals("")) {
				return;
			}

			Log.i(TAG, "click data :" + textView_calendar_item_date.getText());

			Calendar cal = Calendar.getInstance();
			// Hour and minute are zeroed but seconds keep the current values, so today's cell is
			// before now and can be picked, while later days return.
			cal.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH),
					Integer.parseInt(textView_calendar_item_date.getText().toString()), 0, 0);
			if (cal.before(Calendar.getInstance()) == false) {
				return;
			} else {
				int selectedYear = month.get(Calendar.YEAR);
				int selectedMonth = month.get(Calendar.MONTH) + 1;
				String selectedDay = (String) textView_calendar_item_date.getText();
				String selectedDate = selectedYear + "/" + String.format("%02d", selectedMonth) + "/"
						+ String.format("%02d", Integer.parseInt(selectedDay));

				// Clicking the already-picked day does nothing, so its list is not reloaded.
				if (lastPickedDate.equals(selectedDate)) {
				} else {
					BreathRecordAdapter ra = new BreathRecordAdapter(BreathTrainingCalendarActivity.this, selectedDate.replace("/", "."));
					gvRecord.setAdapter(ra);
					if (isToday(selectedDate)) {
						v.setBackgroundColor(getColorByName("ecg_calendar_bg_today"));
						textView_calendar_item_date.setTextColor(getColorByName("ecg_calendar_today_color"));
					} else {
						v.setBackgroundColor(getColorByName("ecg_calendar_bg_select"));
						textView_calendar_item_date.setTextColor(getColorByName("ecg_calendar_focus_color"));
					}
					// Both values are read from the old pick before `lastPickedDate` is
					// overwritten.
					boolean lastSelectdIsToday = isToday(lastPickedDate);
					boolean flag = isChangeMonth(lastPickedDate, selectedDate);

					lastPickedDate = selectedDate;
					if (flag) {
						if (lastSelectdIsToday) {
							// When the old pick was today, the cell to restore is today's cell
							// rather than the last clicked index.
							lastFocusedPosition = todayPosition;
						}
						// Only runs when the old pick is in the shown month; after a month change
						// its cell no longer holds that date, so it is left alone.
						View lastFocusView = parent.getChildAt(lastFocusedPosition);
						TextView textView_calendar_item_date_lastFocusView = (TextView) lastFocusView
								.findViewById(RHelper.getIdByName(mContext, "id", "tvCalendarItemDate"));
						if (lastSelectdIsToday) {
							textView_calendar_item_date_lastFocusView.setTextColor(Color.WHITE);
							lastFocusView.setBackgroundResource(RHelper.getIdByName(mContext, "color", "ecg_calendar_bg_today"));
						} else {
							lastFocusView.setBackgroundResource(RHelper.getIdByName(mContext, "drawable",
									"ecg_monthcalendardatetitle"));
							textView_calendar_item_date_lastFocusView.setTextColor(getColorByName("ecg_calendar_text_color"));
						}
					}
					// Recorded even when no restore happened, so the next click in this month can
					// restore this cell.
					lastFocusedPosition = position;
				}
			}
		}

		// true when both dates lie in the same month, so the previously focused cell is still shown
		public boolean isChangeMonth(String lastSelectedDate, String selectedDate) {
			// Takes the first seven characters of each date, the "yyyy/MM" part of the slash
			// format built above.
			String lastDate = lastSelectedDate.substring(0, 7);
			String date = selectedDate.substring(0, 7);
			if (lastDate.equals(date)) {
				return true;
			} else {
				return false;
			}
		}
	};

	// show event marker
	public Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {
			// Cleared first, so marks from the previous month don't carry into the new one.
			items.clear();
			LoadGrid();
			calAdapter.setItems(items); // mark the days which have records
			calAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Fills `items` with the two-digit day strings of records in `startDate`..`endDate`; on any
	 * exception the list stays as filled so far and no mark is added for the rest.
	 */
	public void LoadGrid() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Calendar c1 = Calendar.getInstance();
			c1.setTime(targetDate);
			c1.set(Calendar.HOUR_OF_DAY, 0);
			c1.set(Calendar.MINUTE, 0);
			c1.set(Calendar.SECOND, 0);
			c1.set(Calendar.DAY_OF_MONTH, 1);
			c1.set(Calendar.DAY_OF_MONTH, c1.getActualMaximum(Calendar.DAY_OF_MONTH));
			ECGBreathRecordDataSource ds = new ECGBreathRecordDataSource(this);
			// The query uses startDate and endDate, not targetDate, and compares whole days.
			List<ECGBreathRecordDataEntity> recordList = ds.getECGBreathRecordByDate(sdf.format(startDate), sdf.format(endDate));
			Iterator it = recordList.iterator();
			while (it.hasNext()) {
				ECGBreathRecordDataEntity dataTmp = (ECGBreathRecordDataEntity) it.next();
				// Keeps the text before the first space, splits it on dots and takes the third
				// piece; a time written as "yyyy.MM.dd HH:mm:ss" yields "dd".
				String item = dataTmp.getRecordTime().split(" ")[0].split("\\.")[2];
				// Several records on one day add one mark only.
				if (items.contains(item) == false) {
					items.add(item); // mark the days which have records
				}
			}
		} catch (Exception e) {

		}
	}

	BroadcastReceiver onGetECGBreathRecordCountByDateService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the dialog opened by a month change, whatever the result.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();

			String result = intent.getExtras().getString("result");
			Log.i(TAG, "onGetECGBreathRecordCountByDateService  back  result= " + result);
			// Only result "0" goes on; any other value just ends with the dialog closed.
			if (result.equals("0")) {
				final int jsonECGHRCount = intent.getExtras().getInt("jsonECGBreathCount");
				final int jsonECGHRCost;
				// The cost is cut to an int and raised to at least 1: 0.4 becomes 0 and then 1,
				// 2.7 becomes 2.
				int cost = (int) intent.getExtras().getDouble("jsonECGBreathCost");
				if (cost < 1) {
					jsonECGHRCost = 1;
				} else {
					jsonECGHRCost = (int) intent.getExtras().getDouble("jsonECGBreathCost");
				}
				// A count of zero shows no dialog, so the user isn't asked to download nothing.
				if (jsonECGHRCount > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(BreathTrainingCalendarActivity.this)
									.setMessage(
											getResources().getString(getStringId("ecg_heart_rhythm_history_sync_message"),
													jsonECGHRCount, jsonECGHRCost))
									.setPositiveButton(
											RHelper.getStringId(mContext, "ecg_confirm"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													// The network is checked again at confirm time,
													// since it may have dropped while the dialog was
													// open.
													if (Helper.network.haveInternet(BreathTrainingCalendarActivity.this, false)) {
														downloadRecord();
													}
												}
											})
									.setNegativeButton(
											RHelper.getStringId(mContext, "ecg_cancel"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
												}
											}).create().show();
						}
					});
				}
			}
		}
	};
	
	private void downloadRecord() {
		// This dialog is closed by onGetECGBreathRecordService, or below if starting the service
		// throws.
		if (progressDialog == null || (progressDialog != null) && !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		}
		try {
			Intent intent = new Intent();
			intent.setClass(BreathTrainingCalendarActivity.this, GetECGBreathRecordService.class);
			intent.putExtra("id", ECGBox.startup.username);
			intent.putExtra("password", ECGBox.startup.password);
			// The range is `startDate`'s day from 00:00:00 through `endDate`'s day with a 24:00:00
			// end, with the account credentials from ECGBox.startup.
			intent.putExtra("startDate", ECGBreathRecordDataEntity.FORMAT_DATE.format(startDate) + " 00:00:00");
			intent.putExtra("endDate", ECGBreathRecordDataEntity.FORMAT_DATE.format(endDate) + " 24:00:00");
			startService(intent);
		} catch (Exception e2) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			Log.e(TAG, e2.toString());
			e2.printStackTrace();
		}
	}

	/**
	 * Shows no dialog of its own; the one opened by a month change is closed by the count
	 * receiver.
	 */
	private void downloadRecordCount() {
		try {
			Intent intent = new Intent();
			intent.setClass(BreathTrainingCalendarActivity.this, GetECGBreathRecordCountByDateService.class);
			intent.putExtra("id", ECGBox.startup.username);
			intent.putExtra("password", ECGBox.startup.password);
			intent.putExtra("startDate", ECGBreathRecordDataEntity.FORMAT_DATE.format(startDate) + " 00:00:00");
			intent.putExtra("endDate", ECGBreathRecordDataEntity.FORMAT_DATE.format(endDate) + " 24:00:00");
			startService(intent);
		} catch (Exception e2) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			Log.e(TAG, e2.toString());
			e2.printStackTrace();
		}
	}

	BroadcastReceiver onGetECGBreathRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the dialog opened by downloadRecord before the result is checked.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();

			String result = intent.getExtras().getString("result");
			Log.i(TAG, "onGetECGBreathRecordService  back  result= " + result);
			if (result.equals("0")) {
				// On success, rebuilds the list for the current pick and reposts the marker
				// runnable, so downloaded records show in both.
				BreathRecordAdapter ra = new BreathRecordAdapter(BreathTrainingCalendarActivity.this, lastPickedDate.replace("/", "."));
				gvRecord.setAdapter(ra);

				refreshCalendar();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both receivers must be unregistered here, paired with onCreate, or the activity stays
		// registered after it is gone.
		unregisterReceiver(onGetECGBreathRecordCountByDateService);
		unregisterReceiver(onGetECGBreathRecordService);
	}
}
