/*
 * Edits one numbered alarm, whose number comes from the intent extra NUMBER and defaults to 1.
 * onCreate builds the hour and minute wheels, then readSettingFromDB loads the stored record into
 * them. The user can change the weekdays through SmartWristbandWeekEditActivity, and either the
 * shock seconds or, in GSH420R mode, a vibration count kept in the "GSH420_SET" preferences. The
 * fields targetTime and weeks carry dialog and child-activity results until onClickTitleBarButton
 * saves them through dbHelper. In GSH420R mode that save also stores the count and sends the alarm
 * to the device.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.MainActivity;
import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.picker.TimePicker3;
import com.landaNix.util.WheelView3;

import tw.com.meldarix.wghserieslibrary.entity.AlarmClockRecord;
import tw.com.lanleto.gsh420r.GSH420Manager;

public class SmartWristbandAlarmEditActivity extends MainActivity {

	private TextView shockTimeTv;
	private TextView weekTv;
	/**
	 * Shock seconds kept as decimal text; saveSettingToDB runs Integer.parseInt on it, so it must
	 * always hold digits.
	 */
	private String targetTime = "10"; // default
	private int alarmNumber = 1; // default

	/**
	 * Request code for the weekday screen; onActivityResult matches on it.
	 */
	private final int WEEKS_CHOOSE = 0;
	public static String WEEKS = "WEEKS";
	/**
	 * Weekday selection string; "0" is shown as never, any other value is formatted by
	 * CommonFunction.weekString, then passed to the child screen and saved.
	 */
	private String weeks;

	// wheel views showing hour and minute
	private WheelView3 hoursWheel;
	private WheelView3 minutesWheel;

	/**
	 * Set only from the intent extra; it picks which row is visible (shock time or shock count)
	 * and which save path runs.
	 */
	private boolean isGSH420R = false;
	private TextView tvShockCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, and the custom title layout
		// is applied only if the feature was granted.
		boolean enablefeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smart_wristband_alarm_edit_layout);
		if (enablefeature)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar_main);

		setActionBar();
		if (getIntent().hasExtra("isGSH420R")) {
			isGSH420R = getIntent().getBooleanExtra("isGSH420R", false);
		}
		shockTimeTv = (TextView) findViewById(R.id.textView_shock_time);
		weekTv = (TextView) findViewById(R.id.textView_alarm_week);
		tvShockCount = (TextView) findViewById(R.id.tvShockCount);
		RelativeLayout rlShockCount = (RelativeLayout) findViewById(R.id.rlShockCount);
		rlShockCount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showVibrationDialog();
			}
		});
		RelativeLayout shockTimeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_shock_time);
		shockTimeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showTimeDialogWithWheel();
			}
		});
		// week
		RelativeLayout weekLayout = (RelativeLayout) findViewById(R.id.relativeLayout_week);
		weekLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SmartWristbandAlarmEditActivity.this,
						SmartWristbandWeekEditActivity.class);
				intent.putExtra(WEEKS, weeks);
				startActivityForResult(intent, WEEKS_CHOOSE);
			}
		});
		// Read before the GSH420R block because the preference key depends on it, e.g. alarm 2
		// reads "Vibration2", falling back to 10 when absent.
		alarmNumber = getIntent().getIntExtra(
				SmartWristbandAlarmSettingsActivity.NUMBER, 1);
		if (isGSH420R) {
			shockTimeLayout.setVisibility(View.GONE);
			rlShockCount.setVisibility(View.VISIBLE);
			// 從SharePrefence取得震動次數
			SharedPreferences sp = getSharedPreferences(
					"GSH420_SET",
					Activity.MODE_PRIVATE);
			int vibrationTime = sp.getInt(
					"Vibration" + alarmNumber, 10);

			tvShockCount.setText(String.valueOf(vibrationTime));
		} else {
			shockTimeLayout.setVisibility(View.VISIBLE);
			rlShockCount.setVisibility(View.GONE);
		}

		hoursWheel = (WheelView3) findViewById(R.id.hour);
		// The range starts at 0 with step 1, so a wheel's item index equals its value; item 7
		// shows "07", and getCurrentItem() is stored directly as the hour.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23,
				1, "%02d");
		hourAdapter.setItemResource(R.layout.alarm_wheel_text_item);
		hourAdapter.setItemTextResource(com.hbb20.R.id.text);
		hoursWheel.setViewAdapter(hourAdapter);
		hoursWheel.setCyclic(true);

		minutesWheel = (WheelView3) findViewById(R.id.mins);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(this, 0, 59,
				1, "%02d");
		minuteAdapter.setItemResource(R.layout.alarm_wheel_text_item);
		minuteAdapter.setItemTextResource(com.hbb20.R.id.text);
		minutesWheel.setViewAdapter(minuteAdapter);
		minutesWheel.setCyclic(true);

		// Must run after both wheels have adapters, because it calls setCurrentItem on them.
		readSettingFromDB();
	}

	public void setActionBar() {
		Button btnTitle = (Button) findViewById(R.id.btnTitle);

		if (btnTitle != null) {
			btnTitle.setText(R.string.strSave);
			btnTitle.setVisibility(View.VISIBLE);
		}
		Button button = (Button) findViewById(R.id.button_left);

		if (button != null) {
			button.setText(R.string.strCancel);
			button.setVisibility(View.VISIBLE);
		}
		TextView textView = (TextView) findViewById(R.id.textView1);
		if (textView != null)
			textView.setText(R.string.strModifyClock);
	}

	// init value come from DB
	private void readSettingFromDB() {
		// directly read from database
		AlarmClockRecord record = dbHelper.getAlarmClockSetting(alarmNumber);
		// hour and minute
		hoursWheel.setCurrentItem(record.getClockHour());
		minutesWheel.setCurrentItem(record.getClockMinute());

		// Stored shock seconds become the text shown with the seconds suffix and the starting
		// value for the time dialog.
		targetTime = String.valueOf(record.getClockShockTime());
		String show = targetTime
				+ this.getResources().getString(R.string.second);
		shockTimeTv.setText(show);

		// weeks
		weeks = record.getClockWeeks();
		// Same "0" rule as in onActivityResult; weeks must not be null here.
		if (weeks.equals("0")) {
			weekTv.setText(R.string.strNever);
		} else {
			weekTv.setText(CommonFunction.weekString(this, weeks));
		}
	}

	private void saveSettingToDB() {
		// update to database
		AlarmClockRecord record = new AlarmClockRecord(alarmNumber, 1,
				Integer.parseInt(targetTime), weeks,
				hoursWheel.getCurrentItem(), minutesWheel.getCurrentItem(), 0);

		dbHelper.updateAlarmClockSetting(record);
	}

	public void onClickLeftBtn(View v) {
		this.onBackPressed();
	}

	public void onClickTitleBarButton(View v) {

		if (isGSH420R) {
			// In GSH420R mode nothing is saved unless the device is connected; otherwise a toast
			// appears and the screen stays open.
			if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
				saveSettingToDB();
				SharedPreferences sp = getSharedPreferences(
						"GSH420_SET",
						Activity.MODE_PRIVATE);
				// The count is parsed from the label, which only ever holds digits, from
				// preferences or from the picker choices.
				sp.edit()
						.putInt("Vibration"
								+ alarmNumber,
								Integer.parseInt(tvShockCount.getText()
										.toString())).apply();
				GSH420Manager.getInstance(getApplicationContext()).setAlarm(
						alarmNumber, weeks, hoursWheel.getCurrentItem(),
						minutesWheel.getCurrentItem(), true,
						Integer.parseInt(tvShockCount.getText().toString()));
				this.onBackPressed();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.need_connect_pedo_first),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			saveSettingToDB();
			this.onBackPressed();
		}

	}

	private void showTimeDialogWithWheel() {
		// The picker is seeded with the current targetTime; only Confirm copies its value back.
		final TimePicker3 dt = new TimePicker3(SmartWristbandAlarmEditActivity.this, "10","60",
				targetTime, 10);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.Theme_Transparent));
		builder.setTitle("");

		builder.setView(dt);
		final AlertDialog dialog = builder.show();

		final Button btnCancel = (Button) dt.findViewById(R.id.btnCancel);
		Button btnConfirm = (Button) dt.findViewById(R.id.btnConfirm);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel just closes the dialog, leaving targetTime and the label unchanged.
				btnCancel.setAlpha(0.5f);
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				targetTime = dt.getTime();

				String show = targetTime
						+ SmartWristbandAlarmEditActivity.this.getResources()
								.getString(R.string.second);
				shockTimeTv.setText(show);

				dialog.dismiss();

			}
		});

	}

	private void showVibrationDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.on_screen_time_dialog);
		final NumberPicker mNumberPicker = (NumberPicker) dialog
				.findViewById(R.id.numberPicker1);
		// The picker's indexes 0 to 2 map onto these strings; it always opens on index 0 ("5")
		// instead of the current count, and wrapping is off.
		final String[] time = { "5", "10", "15" };
		mNumberPicker.setMinValue(0);
		mNumberPicker.setMaxValue(time.length - 1);
		mNumberPicker.setDisplayedValues(time);
		mNumberPicker.setValue(0);
		mNumberPicker.setWrapSelectorWheel(false);
		mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		Button button = (Button) dialog.findViewById(R.id.btn_ok);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// For example index 2 writes "15" into the label; this is saved only when the
				// title bar button is pressed.
				tvShockCount.setText(time[mNumberPicker.getValue()]);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen at once, so any unsaved edits are dropped.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case WEEKS_CHOOSE:
			// Only RESULT_OK replaces weeks; any other result keeps the previous selection, and
			// the returned extras are expected to hold WEEKS.
			if (resultCode == RESULT_OK) {
				weeks = data.getExtras().getString(WEEKS);
				if (weeks.equals("0")) {
					weekTv.setText(R.string.strNever);
				} else {
					weekTv.setText(CommonFunction.weekString(this, weeks));
				}
			}
			break;

		default:
			break;
		}
	}

}
