/*
 * Shows stored heart-rate or vitality-age readings as a scrolling trend chart for one day, a
 * Sunday-to-Saturday week or a calendar month, with the average, highest and lowest value. Each
 * change of range, date or view point runs updateScreen, which turns targetDate into StartDate and
 * EndDate, then loads and scales the local records and fills the charts and figures. A refresh may
 * also start a count service for that range. Its broadcast can open a prompt whose confirm starts
 * a record fetch, and the fetch's broadcast redraws without asking again. A flag keeps a second
 * count request from starting while one is awaited.
 */
package com.meldarix.ecgbox.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.helper.NetworkHelper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.GetECGHRRecordByDateService;
import com.meldarix.ecgbox.service.GetECGHRRecordCountByDateService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HeartRhythmChartActivity extends BaseActivity {
	/**
	 * Id of the managed dialog that offers the two view points; onCreateDialog builds it for this
	 * id and a message dialog for any other id.
	 */
	public static final int ID_VIEW_POINT_DIALOG = 20;
	private static final String TAG = "HR_ChartActivity";

	public enum VIEW_POINT {
		HR_TREND, VITALITY_AGE
	}

	/**
	 * WEEKLY spans Sunday to Saturday, and MOTHLY spans the first to the last day of a calendar
	 * month and steps by whole months.
	 */
	public enum VIEW_RANGE {
		DAY, WEEKLY, MOTHLY
	}

	// UI component
	private ViewGroup vChart1;
	private TextView m_tvAvg, m_tvMax, m_tvMin, tvDate;
	private CheckBox m_btnDay, m_btnWeekly, m_btnMonthly;

	private VIEW_POINT m_ViewPoint = VIEW_POINT.HR_TREND;
	private VIEW_RANGE m_ViewRange = VIEW_RANGE.DAY;
	/**
	 * These are the figures shown by updateRefValue. clearData resets them to 0, and that 0 stays
	 * on screen when the period has no records.
	 */
	private int minHR = 0;
	private int maxHR = 0;
	private int avgHR = 0;
	/**
	 * Any instant inside the period to show; the arrows step it and the range buttons reset it to
	 * now.
	 */
	Date targetDate = new Date();
	/**
	 * Format of the date keys passed to the local data source queries; dateFormatNew is used only
	 * for the date label.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	SimpleDateFormat dateFormatNew = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Values and record times kept in matching order, index by index, refilled by setupData and
	 * handed to the scroll chart.
	 */
	List<Float> data_list = new ArrayList<Float>();
	List<Calendar> date_list = new ArrayList<Calendar>();
	boolean redraw = false;

	private HorizontalScrollView m_HorizontalScrollView;
	private TrendScrollChart m_TrendScrollChart = null;
	private TrendChartCurrent m_TrendChart2 = null;
	private TrendChartLabel m_TrendChartLabel = null;

	/**
	 * Bounds of the shown period at local midnight, written only by updateTargetDate. Every query
	 * and service request reads them, so they must be set before setupData runs.
	 */
	private Date StartDate = null;
	private Date EndDate = null;
	/**
	 * True from the start of a count request until its broadcast arrives.
	 */
	private boolean CallingGetECGHRRecordCountByDateService = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.CHART);

		setupMoreTitle(this, RHelper.getStringId(mContext,
				ECG_RES.STRING.HR_HISTORY_TITLE), actionRightClick);

		// The three charts are built before findView because findView ends in updateScreen, which
		// already feeds and redraws them.
		m_TrendChart2 = new TrendChartCurrent(this);
		m_TrendChartLabel = new TrendChartLabel(this);
		m_TrendScrollChart = new TrendScrollChart(this);
		m_TrendScrollChart.setOnDrawDoneEvent(onCallback);

		findView();
		vChart1 = (ViewGroup) findViewByName("chart1");
		vChart1.addView(m_TrendChartLabel);

		ViewGroup vChart2 = (ViewGroup) findViewByName("chart2");
		vChart2.addView(m_TrendChart2);

		// If the refresh at the end of findView already started a count request, the flag keeps
		// this call from starting a second one.
		updateScreen(true);

		// Both broadcasts are matched by action name only, and each receiver is unregistered in
		// onDestroy.
		IntentFilter iFilter = new IntentFilter(
				"GET_ECG_HR_RECORD_COUNT_BY_DATE_SERVICE");
		iFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onGetECGHRRecordCountByDateService, iFilter);

		iFilter = new IntentFilter(
				"GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_CHART");
		iFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onGetECGHRRecordByDateServiceFromChart, iFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(onGetECGHRRecordCountByDateService);
		unregisterReceiver(onGetECGHRRecordByDateServiceFromChart);
		super.onDestroy();
	}

	/**
	 * Handles the count service's answer. The flag is cleared first, so a later refresh may ask
	 * again whatever the result.
	 */
	BroadcastReceiver onGetECGHRRecordCountByDateService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CallingGetECGHRRecordCountByDateService = false;

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// Every result goes to onApiResponse, and only "0" goes on to the sync prompt.
			String result = intent.getExtras().getString("result");
			Log.i(TAG, "onGetECGHRRecordCountByDateService  back  result= "
					+ result);
			onApiResponse(result);
			if (result.equals("0")) {
				int jsonECGHRCount = intent.getExtras().getInt(
						"jsonECGHRCount");
				// The cost arrives as a double and is truncated, so 2.9 becomes 2 and 0.4 becomes
				// 0 before the check below.
				int jsonECGHRCost = (int) intent.getExtras().getDouble(
						"jsonECGHRCost");
				// a cost below 1 is shown as 1
				if (jsonECGHRCost < 1)
					jsonECGHRCost = 1;

				// No prompt is shown when the server reports no records to fetch for the period.
				if (jsonECGHRCount > 0) {
					final int jsonECGHRCost2 = jsonECGHRCost;
					final int jsonECGHRCount2 = jsonECGHRCount;
					runOnUiThread(new Runnable() {
						public void run() {
							// The message resource is formatted with the count first and the cost
							// second.
							new AlertDialog.Builder(
									HeartRhythmChartActivity.this)
									.setMessage(
											getResources()
													.getString(
															getStringId("ecg_heart_rhythm_history_sync_message"),
															jsonECGHRCount2,
															jsonECGHRCost2))
									.setPositiveButton(
											RHelper.getStringId(mContext, "ecg_confirm"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Connectivity is checked again at confirm time;
													// with no connection the tap does nothing.
													if (NetworkHelper
															.haveInternet(
																	HeartRhythmChartActivity.this,
																	false)) {
														CallService_GetECGHRRecordByDateService();
													}
												}
											})
									.setNegativeButton(
											RHelper.getStringId(mContext, "ecg_cancel"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create().show();
						}
					});
				}
			}

		}
	};

	/**
	 * Handles the record fetch. On result "0" the screen is rebuilt from the local data source
	 * with false, so no new count request and no second prompt follows.
	 */
	BroadcastReceiver onGetECGHRRecordByDateServiceFromChart = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result");
			onApiResponse(result);
			if (result.equals("0")) {
				runOnUiThread(new Runnable() {
					public void run() {
						updateScreen(false);
					}
				});
			}

		}
	};

	private View.OnClickListener actionRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(ID_VIEW_POINT_DIALOG);
		}
	};

	/**
	 * Asks the server how many records exist for StartDate..EndDate. The request carries the login
	 * from ECGBox.startup, the range as whole days and the server ids of local records in the
	 * range.
	 */
	private void CallService_GetECGHRRecordCountByDateService() {
		Log.d(TAG, "CallService_GetECGHRRecordCountByDateService()");
		CallingGetECGHRRecordCountByDateService = true;
		// The progress dialog is closed by either receiver or by the catch below.
		progressDialog = ProgressDialog
				.show(this, "", getResources().getString(
						getStringId("ecg_processing")), true);
		try {
			Intent i = new Intent();

			i.setClass(this, GetECGHRRecordCountByDateService.class);
			i.putExtra("id", ECGBox.startup.username);
			i.putExtra("password", ECGBox.startup.password);
			// With the end time 24:00:00, the range includes all of EndDate.
			i.putExtra(
					"startDate",
					ECGHRRecordDataEntity.FORMAT_DATE.format(StartDate)
							+ " 00:00:00");
			i.putExtra("endDate", ECGHRRecordDataEntity.FORMAT_DATE
					.format(EndDate) + " 24:00:00");
			ArrayList<ECGHRRecordDataEntity> list = new ECGHRRecordDataSource(
					this.getApplicationContext()).getECGHRRecordByDate(
					dateFormat.format(StartDate), dateFormat.format(EndDate));
			Log.i(TAG, "get local data count " + list.size());
			String strId = "";
			// Joins the server ids of local records, comma separated: ids 12, 15 and 40 give
			// "12,15,40". Records still holding DEFAULT_SERVER_ID are left out, and an empty
			// string is sent when none has an id.
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getServer_id() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID) {
					if (strId.equals("")) {
						strId = list.get(j).getServer_id() + "";
					} else {
						strId = strId + ","
								+ list.get(j).getServer_id();
					}
				}
			}
			i.putExtra("strId", strId);
			startService(i);
		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Starts the record fetch for the same range and id list, tagged with fromActivity. The
	 * activity listens for its answer on the GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_CHART action.
	 */
	private void CallService_GetECGHRRecordByDateService() {
		progressDialog = ProgressDialog
				.show(this, "", getResources().getString(
						getStringId("ecg_processing")), true);
		try {
			Intent i = new Intent();

			i.setClass(this, GetECGHRRecordByDateService.class);
			i.putExtra("fromActivity", "HeartRhythmChartActivity");
			i.putExtra("id", ECGBox.startup.username);
			i.putExtra("password", ECGBox.startup.password);
			i.putExtra(
					"startDate",
					ECGHRRecordDataEntity.FORMAT_DATE.format(StartDate)
							+ " 00:00:00");
			i.putExtra("endDate", ECGHRRecordDataEntity.FORMAT_DATE
					.format(EndDate) + " 24:00:00");
			// Here the local ids come from getECGHRRecordByWeekly over StartDate..EndDate,
			// whatever the range.
			ArrayList<ECGHRRecordDataEntity> list = new ECGHRRecordDataSource(
					this.getApplicationContext()).getECGHRRecordByWeekly(
					dateFormat.format(StartDate), dateFormat.format(EndDate));
			String strId = "";
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getServer_id() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID) {
					if (strId.equals("")) {
						strId = list.get(j).getServer_id() + "";
					} else {
						strId = strId + "," + list.get(j).getServer_id();
					}
				}
			}
			i.putExtra("strId", strId);
			startService(i);
		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * initViewRange comes last because it ends in updateScreen, which needs the text views, tvDate
	 * and the scroll view set by the steps before. An exception skips the remaining steps and is
	 * only logged.
	 */
	private void findView() {
		try {
			initRefValue();
			initTargetDate();
			initHorizontalScrollView();
			initViewRange();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}

	}

	private void initRefValue() {
		m_tvAvg = (TextView) findViewByName("tvAvg");
		m_tvMax = (TextView) findViewByName("tvMax");
		m_tvMin = (TextView) findViewByName("tvMin");
	}

	/**
	 * The platform builds each managed dialog id once through here and reuses it on later
	 * showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == ID_VIEW_POINT_DIALOG) {
			final CharSequence[] items = {
					getResources().getString(getStringId("ecg_hr_trend")),
					getResources().getString(
							getStringId("ecg_vitality_age_title")) };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					getStringId("ecg_ecg_choose")));
			builder.setNegativeButton(
					getResources().getString(getStringId("ecg_cancel")),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(ID_VIEW_POINT_DIALOG);
						}
					});
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					String title = "";
					// Item 0 is the heart-rate trend and item 1 is vitality age. Either one
					// redraws from local data with false, so no count request is made.
					switch (item) {
					case 0:
						title = getResources().getString(
								RHelper.getStringId(mContext, "ecg_hr_trend"));
						m_ViewPoint = VIEW_POINT.HR_TREND;
						updateScreen(false);
						break;
					case 1:
						title = getResources()
								.getString(
										RHelper.getStringId(mContext,
												"ecg_vitality_age_title"));
						m_ViewPoint = VIEW_POINT.VITALITY_AGE;
						updateScreen(false);
						break;
					}

					((TextView) (HeartRhythmChartActivity.this)
							.findViewById(RHelper.getIdByName(mContext, "id",
									"action_title"))).setText(title);
				}
			});

			AlertDialog alert = builder.create();
			return alert;
		} else {
			// Any other id gives a one-button message: null for 0, a login error for 2 and a
			// network error otherwise.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			switch (id) {
			case 0:
				return null;
			case 2:
				builder.setMessage(getResources().getString(
						getStringId("ecg_api_resp_username_passwrod_error")));
				break;
			default:
				builder.setMessage(getResources().getString(
						getStringId("ecg_api_resp_network_error")));
				break;
			}
			builder.setPositiveButton(
					getResources().getString(getStringId("ecg_confirm")),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setCancelable(true);
			return builder.create();

		}

	}

	private void initTargetDate() {
		findViewByName("btnLeft").setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift moves the date. Returning true keeps the whole touch, so
				// the lift arrives here and the outer layout does not move the date again.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					updateTagerDate(-1);
				}
				return true;
			}
		});
		// Same lift-only stepping as btnLeft, for the llLeft view; the right pair below steps
		// forward in the same way.
		findViewByName("llLeft").setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					updateTagerDate(-1);
				}
				return true;
			}
		});
		tvDate = (TextView) findViewByName("tvDate");
		findViewByName("btnRight").setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					updateTagerDate(1);
				}
				return true;
			}
		});
		findViewByName("llRight").setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					updateTagerDate(1);
				}
				return true;
			}
		});
	}

	private void initHorizontalScrollView() {
		m_HorizontalScrollView = (HorizontalScrollView) findViewById(RHelper.getId(
				mContext, "chart_scrollview"));
		// The scroll view, and so the chart inside it, is drawn through a software layer instead
		// of hardware acceleration.
		m_HorizontalScrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Returning false lets the scroll view still scroll and fling. On finger lift,
		// setScrollPosition starts waiting for the motion to stop.
		m_HorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setScrollPosition();
				}
				return false;
			}
		});

	}

	/**
	 * Moves targetDate one range step, with day +1 or -1, and refreshes with a count request.
	 * Example: -1 in WEEKLY gives -7 days. In MOTHLY it gives -30, divided back to -1, and
	 * Calendar.MONTH moves one month, clamping a missing day to the month's last day.
	 */
	private void updateTagerDate(int day) {
		int dayInterval = 0;
		switch (m_ViewRange) {
		case DAY:
			dayInterval = 1;
			break;
		case WEEKLY:
			dayInterval = 7;
			break;
		case MOTHLY:
			dayInterval = 30;
			break;
		}
		// One arrow step moves 1 or 7 days, or one calendar month in the monthly view.
		day = day * dayInterval;
		Calendar c = Calendar.getInstance();
		c.setTime(targetDate);
		if (m_ViewRange == VIEW_RANGE.MOTHLY)
			c.add(Calendar.MONTH, day / dayInterval);
		else
			c.add(Calendar.DATE, day);
		targetDate = c.getTime();
		updateScreen(true);
	}

	/**
	 * Each range button switches the range, resets targetDate to now and refreshes. The final call
	 * applies the default DAY range and runs the first full refresh.
	 */
	private void initViewRange() {
		m_btnDay = (CheckBox) findViewByName("btnDay");
		m_btnWeekly = (CheckBox) findViewByName("btn_weekly");
		m_btnMonthly = (CheckBox) findViewByName("btn_monthly");

		m_btnDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ViewRange = VIEW_RANGE.DAY;
				targetDate = new Date();
				updateViewRange();
			}
		});

		m_btnWeekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ViewRange = VIEW_RANGE.WEEKLY;
				targetDate = new Date();
				updateViewRange();
			}
		});

		m_btnMonthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ViewRange = VIEW_RANGE.MOTHLY;
				targetDate = new Date();
				updateViewRange();
			}
		});
		updateViewRange();
	}

	/**
	 * Resets all three buttons to the unselected look: ecg_btn_30days_s background,
	 * ecg_btn_unselect text and unchecked. It then gives only the current range's button
	 * ecg_btn_30days, ecg_btn_select and the checked state, and ends with a refresh that may start
	 * a count request.
	 */
	private void updateViewRange() {
		int viewDrawableHighLight = getDrawableId("ecg_btn_30days_s");
		int viewDrawableNormal = getDrawableId("ecg_btn_30days");
		m_btnDay.setBackgroundResource(viewDrawableHighLight);
		m_btnWeekly.setBackgroundResource(viewDrawableHighLight);
		m_btnMonthly.setBackgroundResource(viewDrawableHighLight);
		m_btnDay.setTextColor(getColorByName("ecg_btn_unselect"));
		m_btnWeekly.setTextColor(getColorByName("ecg_btn_unselect"));
		m_btnMonthly.setTextColor(getColorByName("ecg_btn_unselect"));
		m_btnDay.setChecked(false);
		m_btnWeekly.setChecked(false);
		m_btnMonthly.setChecked(false);

		switch (m_ViewRange) {
		case DAY:
			m_btnDay.setTextColor(getColorByName("ecg_btn_select"));
			m_btnDay.setChecked(true);
			m_btnDay.setBackgroundResource(viewDrawableNormal);
			break;
		case WEEKLY:
			m_btnWeekly.setTextColor(getColorByName("ecg_btn_select"));
			m_btnWeekly.setChecked(true);
			m_btnWeekly.setBackgroundResource(viewDrawableNormal);
			break;
		case MOTHLY:
			m_btnMonthly.setTextColor(getColorByName("ecg_btn_select"));
			m_btnMonthly.setChecked(true);
			m_btnMonthly.setBackgroundResource(viewDrawableNormal);
			break;
		}

		updateScreen(true);
	}

	private void clearData() {
		data_list.clear();
		date_list.clear();
		minHR = 0;
		maxHR = 0;
		avgHR = 0;
	}

	/**
	 * Order matters: the title comes first, then StartDate and EndDate, then the data that uses
	 * them, then the scroll content and figures that use the data. Range and date changes pass
	 * true, and other redraws pass false. Even with true, nothing is requested without a
	 * connection or while a count request is pending.
	 */
	void updateScreen(boolean callService) {
		updateTitle();
		updateTargetDate();
		setupData();
		addScrollContent();
		updateRefValue();
		if (callService) {
			if (NetworkHelper.haveInternet(this, false)) {
				if (!CallingGetECGHRRecordCountByDateService) {
					CallService_GetECGHRRecordCountByDateService();
				}
			}
		}
	}

	void updateRefValue() {
		m_tvAvg.setText(getResources().getString(
				RHelper.getStringId(mContext, "ecg_average_title"))
				+ ":" + avgHR);
		m_tvMax.setText(getResources().getString(
				RHelper.getStringId(mContext, "ecg_highest_title"))
				+ ":" + maxHR);
		m_tvMin.setText(getResources().getString(
				RHelper.getStringId(mContext, "ecg_lowest_title"))
				+ ":" + minHR);
	}

	void updateTitle() {
		String s = "";
		switch (m_ViewPoint) {
		case HR_TREND:
			s = getResources().getString(
					RHelper.getStringId(mContext, "ecg_hr_trend"));
			break;
		case VITALITY_AGE:
			s = getResources().getString(
					RHelper.getStringId(mContext, "ecg_vitality_age_title"));
			break;
		}

		TextView action_title = (TextView) (this)
				.findViewById(RHelper.getIdByName(mContext, "id", "action_title"));
		action_title.setText(s);
	}

	/**
	 * Derives StartDate and EndDate from midnight of targetDate's day and writes the period label,
	 * which for DAY is the single date in yyyy/MM/dd.
	 */
	public void updateTargetDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(targetDate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		String displayDate = dateFormatNew.format(targetDate);

		try {
			switch (m_ViewRange) {
			case DAY:
				StartDate = cal.getTime();
				EndDate = cal.getTime();
				break;
			case WEEKLY:
				// The values 1 and 7 are Calendar.SUNDAY and Calendar.SATURDAY. The week is
				// taken to start on Sunday whatever the locale.
				cal.setFirstDayOfWeek(Calendar.SUNDAY);
				// Example: a Wednesday target gives the Sunday three days before and the Saturday
				// three days after, both at midnight, and the label joins them with ~.
				cal.set(Calendar.DAY_OF_WEEK, 1);
				StartDate = cal.getTime();
				cal.set(Calendar.DAY_OF_WEEK, 7);
				EndDate = cal.getTime();
				displayDate = dateFormatNew.format(StartDate) + "~"
						+ dateFormatNew.format(EndDate);
				break;
			case MOTHLY:
				// Running from the first day to getActualMaximum, the end follows the month's
				// length of 28 to 31 days; the label shows the year and short month name.
				cal.set(Calendar.DATE, 1);
				StartDate = cal.getTime();
				cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
				EndDate = cal.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM");
				displayDate = sdf.format(StartDate);
				break;
			}
			tvDate.setText(displayDate);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		Log.i(TAG, "Target Date : " + displayDate);
	}

	/**
	 * This runs only when there is data: the scroll view's content is replaced by the scroll
	 * chart, which is scrolled to its right end 100 ms later. With no data, the previous content
	 * stays in place.
	 */
	private void addScrollContent() {
		if (data_list != null && data_list.size() > 0
				&& m_HorizontalScrollView != null) {
			m_HorizontalScrollView.removeAllViews();
			m_HorizontalScrollView.addView(m_TrendScrollChart);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					m_HorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 100);
		}
	}

	/**
	 * Compares scrollX now with scrollX 50 ms later. If it moved, the method calls itself again,
	 * so checks repeat every 50 ms until two readings match, and then it scrolls to
	 * getCurrentItemOffsetPosition.
	 */
	private void setScrollPosition() {
		final int position = m_HorizontalScrollView.getScrollX();
		Handler mHandler = new Handler();
		// snap to the current item once scrolling has stopped
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int newCheck = m_HorizontalScrollView.getScrollX();
				if (position == newCheck) {
					m_HorizontalScrollView
							.scrollTo(
									m_TrendScrollChart
											.getCurrentItemOffsetPosition(), 0);
				} else {
					setScrollPosition();
				}
			}
		}, 50);

	}

	/**
	 * Loads the records of StartDate..EndDate, turns them into the value and time lists and the
	 * figures, and scales the axis. DAY queries a single date, while WEEKLY and MOTHLY both use
	 * getECGHRRecordByWeekly with the two bounds.
	 */
	private void setupData() {
		ArrayList<ECGHRRecordDataEntity> list = new ArrayList<ECGHRRecordDataEntity>();

		switch (m_ViewRange) {
		case DAY:
			list = new ECGHRRecordDataSource(this.getApplicationContext())
					.getECGHRRecordByDay(dateFormat.format(StartDate));
			break;
		case WEEKLY:
			list = new ECGHRRecordDataSource(this.getApplicationContext())
					.getECGHRRecordByWeekly(dateFormat.format(StartDate),
							dateFormat.format(EndDate));
			break;
		case MOTHLY:
			list = new ECGHRRecordDataSource(this.getApplicationContext())
					.getECGHRRecordByWeekly(dateFormat.format(StartDate),
							dateFormat.format(EndDate));
			break;
		}
		clearData();
		// An empty period leaves the figures at zero and only redraws the charts.
		if (list == null || list.size() == 0) {
			m_TrendChart2.setViewPoint(m_ViewPoint);
			m_TrendChart2.invalidate();
			m_TrendScrollChart.invalidate();
			m_TrendChartLabel.invalidate();
			return;
		}

		if (list != null && list.size() > 0) {
			// These start values are replaced by any real reading on the first pass.
			minHR = 9999999;
			maxHR = -1;

			int sum = 0;
			// Walks the list from last to first, so data_list and date_list hold the records in
			// the reverse of the returned order.
			for (int i = list.size() - 1; i >= 0; i--) {
				int heartrate = 0;
				// The same min, max and average logic serves both view points; only the field that
				// is read changes.
				switch (m_ViewPoint) {
				case HR_TREND:
					heartrate = list.get(i).getHeartbeat();
					break;
				case VITALITY_AGE:
					heartrate = list.get(i).getVitalityAge();
					break;
				}

				Calendar cal = Calendar.getInstance();
				// If the record time does not parse, the entry keeps the current time.
				try {
					cal.setTime(ECGHRRecordDataEntity.FORMAT.parse(list.get(i)
							.getRecordTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				date_list.add(cal);

				data_list
						.add(Float.parseFloat(String.valueOf(heartrate + "")));
				if (minHR > heartrate) {
					minHR = heartrate;
				}
				if (maxHR < heartrate) {
					maxHR = heartrate;
				}
				sum += heartrate;
			}
			// Integer division truncates: readings 70 and 71 give 141 / 2 = 70.
			avgHR = sum / list.size();
			m_TrendScrollChart.setViewRange(m_ViewRange);
			m_TrendChart2.setViewPoint(m_ViewPoint);
			m_TrendScrollChart.setDataList(data_list);
			m_TrendScrollChart.setDateList(date_list);

			// 可以设刻度的起止值 对应到坐标刻度上
			float max = 0;
			float min = 0;
			float range = 0;

			float minValue = 0;
			float maxValue = 0;

			// 此处通过历史数据的最小值 最大值 算出一个合适的上下限制的折线图
			for (int i = 0; i < data_list.size(); ++i) {
				float value = data_list.get(i);
				if (i == 0) {
					minValue = value;
					maxValue = minValue;
				} else {
					if (value < minValue) {
						minValue = value;
					}

					if (value > maxValue) {
						maxValue = value;
					}
				}

			}
			// Worked case with several points, minValue 62 and maxValue 95: max = round(10.5 +
			// 0.5) * 10 = 110, min = round(5.2 - 0.5) * 10 = 50, and range = round(60 / 40 + 0.5)
			// * 10 = 20. A minValue of 10 or less leaves min at 0.
			if (data_list.size() > 1) {
				max = Math.round((maxValue + 10) / 10.0 + 0.5) * 10;
				if (minValue > 10) {
					min = Math.round((minValue - 10) / 10.0 - 0.5) * 10;
				}
				range = Math.round((max - min) / 4 / 10.0 + 0.5) * 10;
			} else {
				max = Math.round(maxValue / 10.0 + 0.5) * 10;
				min = Math.round(max / 4 / 10.0 + 0.5) * 10;
				range = min;
			}
			Log.d(TAG, "max=" + max + " min=" + min + " gap=" + range
					+ " rect.width()=" + m_TrendChartLabel.rect.width());
			// Four labels from min in steps of range, such as 50, 70, 90 and 110 for the case
			// above.
			List<String> labels = new ArrayList<String>();
			labels.clear();
			labels.add(String.valueOf((int) min));
			labels.add(String.valueOf((int) (min + range)));
			labels.add(String.valueOf((int) (min + range * 2)));
			labels.add(String.valueOf((int) (min + range * 3)));

			m_TrendChartLabel.setLabel(labels);
			m_TrendChartLabel.invalidate();
			// The scroll chart gets four steps as its span and one step below min as its lower
			// value, such as 80 and 30 for the case above.
			m_TrendScrollChart.setRange(Float
					.valueOf((String.valueOf(range * 4))));
			m_TrendScrollChart.setValueMin(min - range);
			m_TrendScrollChart.invalidate();

		}
	}

	/**
	 * Returns characters 5 to 9 of the date part and the time part of a "date time" string; for a
	 * yyyy-MM-dd date this keeps MM-dd. The string must contain a space and a date part of at
	 * least 10 characters, or split or substring throws.
	 */
	public String[] splitDate(String tDate) {
		String[] dateArr = tDate.split(" ");
		if (dateArr[0] != null) {
			dateArr[0] = dateArr[0].substring(5, 10);
		}
		if (dateArr[1] == null) {
			dateArr[1] = "";
		}
		return dateArr;
	}

	/**
	 * Receives the value the scroll chart reports after each draw and shows it on the
	 * current-value chart.
	 */
	TrendScrollChart.onDrawDoneEvent onCallback = new TrendScrollChart.onDrawDoneEvent() {
		@Override
		public void responseValue(float value) {
			m_TrendChart2.currentVal = value;
			m_TrendChart2.invalidate();
		}
	};

}
