/*
 * Shows and edits a wristband's sedentary-reminder settings. onCreate binds the views, and init
 * loads stored values from the "GSH420_SET" preferences into them. The listeners and dialogs then
 * change only the two flag fields and the three labels on screen. saveSedentarySetting reads those
 * back, stores them and sends them to GSH420Manager, but only when the intent marked the device as
 * GSH420R and the manager reports a connection. Views must be bound before init and setListener
 * run, because both use them.
 */
package tw.com.lanritro;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.utility.MainActivity;

import java.util.Locale;

import tw.com.lanleto.gsh420r.GSH420Manager;

public class SmartWristbandSedentarySettingActivity extends MainActivity {

	/**
	 * Reminder on/off as 0 or 1. It is used directly as an index into SwitchImageResID and decides
	 * whether ll_group is shown.
	 */
	private int SRFlag;
	/**
	 * Lunch-break option as 0 or 1, indexed into SwitchImageResID in the same way as SRFlag.
	 */
	private int SR_LunchBreakFlag;
	private ImageView iv_SedentaryReminderSwitch;
	private ImageView iv_LunchBreakSwitch;
	private TextView tv_StartTime;
	private TextView tv_EndTime;
	private TextView tv_ReminderInterval;
	private RelativeLayout r1_SedentaryReminder;
	private RelativeLayout rl_StartTime;
	private RelativeLayout rl_EndTime;
	private RelativeLayout rl_ReminderInterval;
	private RelativeLayout rl_LunchBreak;
	private SharedPreferences pref;
	/**
	 * Index 0 is the off image and 1 the on image, so a flag's value picks its own drawable.
	 */
	private final int[] SwitchImageResID = { R.drawable.switch_off,
			R.drawable.switch_on };
	/**
	 * Holds the detail rows, which are hidden while SRFlag is 0.
	 */
	private LinearLayout ll_group;
	/**
	 * Stays false unless the intent says otherwise; when false, Save closes the screen without
	 * storing or sending anything.
	 */
	private boolean isGSH420R=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; the returned flag tells
		// setTitleBar whether to install titlebar_main.
		boolean bar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smart_wristband_sedentary_settings_layout);
		// Order matters: init and setListener use the views bound here, and setTitleBar needs the
		// content view in place.
		setFindViewById();
		init();
		setTitleBar(bar);
		setListener();

	}

	private void setFindViewById() {
		r1_SedentaryReminder = (RelativeLayout) findViewById(R.id.relativeLayout_SedentaryReminder);
		rl_StartTime = (RelativeLayout) findViewById(R.id.rl_StartTime);
		rl_EndTime = (RelativeLayout) findViewById(R.id.rl_EndTime);
		rl_ReminderInterval = (RelativeLayout) findViewById(R.id.rl_ReminderInterval);
		rl_LunchBreak = (RelativeLayout) findViewById(R.id.rl_LunchBreak);
		iv_SedentaryReminderSwitch = (ImageView) findViewById(R.id.imageView_SedentaryReminderSwitch);
		iv_LunchBreakSwitch = (ImageView) findViewById(R.id.iv_LunchBreakSwitch);
		tv_StartTime = (TextView) findViewById(R.id.tv_StartTime);
		tv_EndTime = (TextView) findViewById(R.id.tv_EndTime);
		tv_ReminderInterval = (TextView) findViewById(R.id.tv_ReminderInterval);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
	}

	private void init() {
		// Defaults when nothing is stored yet: reminder off, 08:00 to 16:00, interval "30", lunch
		// break off.
		pref = getSharedPreferences("GSH420_SET", Context.MODE_PRIVATE);
		SRFlag = pref.getInt("SRFlag", 0);
		String startTime = pref.getString("SR_StartTime", "08:00");
		String endTime = pref.getString("SR_EndTime", "16:00");
		String interval = pref.getString("SR_Interval", "30");
		SR_LunchBreakFlag = pref.getInt("SR_LunchBreakFlag", 0);
		iv_SedentaryReminderSwitch.setImageResource(SwitchImageResID[SRFlag]);
		tv_StartTime.setText(startTime);
		tv_EndTime.setText(endTime);
		tv_ReminderInterval.setText(interval);
		iv_LunchBreakSwitch.setImageResource(SwitchImageResID[SR_LunchBreakFlag]);
		if(getIntent().hasExtra("isGSH420R")){
			isGSH420R=getIntent().getBooleanExtra("isGSH420R", false);
		}
		// Visibility follows the stored flag so the detail rows match the switch image from the
		// start.
		if (SRFlag == 0) {
			ll_group.setVisibility(View.GONE);
		} else if (SRFlag == 1) {
			ll_group.setVisibility(View.VISIBLE);
		}
	}

	private void setTitleBar(boolean bar) {
		if (bar) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar_main);
		}
		// These buttons exist only in the custom title layout, so each null check lets the screen
		// work when that title was not installed.
		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			btnTitle.setText(R.string.strSave);
			btnTitle.setVisibility(View.VISIBLE);

			btnTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveSedentarySetting();
				}
			});
		}

		Button btnLeft = (Button) findViewById(R.id.button_left);
		if (btnLeft != null) {
			btnLeft.setText(R.string.strCancel);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel leaves without storing, so any toggles or picked values made on this
					// screen are dropped.
					onBackPressed();
				}
			});
		}

		TextView tv = (TextView) findViewById(R.id.textView1);
		if (tv != null)
			tv.setText(R.string.strSedentaryModify);
	}

	/**
	 * Saves and sends the on-screen state in one step. On a GSH420R without a connection it shows
	 * a toast and keeps the screen open with the edits intact; on other devices it just closes.
	 */
	private void saveSedentarySetting() {
		if(isGSH420R){
			if (GSH420Manager.getInstance(getApplicationContext()).isConnect()) {
				// Each value goes through its own editor, and apply writes it asynchronously.
				pref.edit().putInt("SRFlag", SRFlag).apply();
				pref.edit()
						.putString("SR_StartTime",
								tv_StartTime.getText().toString()).apply();
				pref.edit()
						.putString("SR_EndTime", tv_EndTime.getText().toString())
						.apply();
				pref.edit()
						.putString("SR_Interval",
								tv_ReminderInterval.getText().toString()).apply();
				pref.edit().putInt("SR_LunchBreakFlag", SR_LunchBreakFlag)
						.apply();
				// The labels hold "HH:mm" as written by init or showTimeDialog, so "08:30" splits
				// into hour 8 and minute 30 for the call below.
				String[] startTime = tv_StartTime.getText().toString().split(":");
				String[] endTime = tv_EndTime.getText().toString().split(":");
				// The flags become booleans by comparing with 1; the interval label, for example
				// "45", is parsed to the int 45.
				GSH420Manager.getInstance(getApplicationContext())
						.setSedentaryRemind(
								SRFlag == 1 ? true : false,
								Integer.parseInt(tv_ReminderInterval.getText()
										.toString()),
								Integer.parseInt(startTime[0]),
								Integer.parseInt(startTime[1]),
								Integer.parseInt(endTime[0]),
								Integer.parseInt(endTime[1]),
								SR_LunchBreakFlag == 1 ? true : false);
				// Leaves only after the values were stored and sent.
				onBackPressed();
			}else {
				Toast.makeText(this, getResources().getString(R.string.need_connect_pedo_first), Toast.LENGTH_SHORT).show();
			}
		}else {
			onBackPressed();
		}
	
	}

	private void setListener() {
		// Each tap flips SRFlag between 0 and 1, then shows or hides the detail rows and swaps the
		// switch image to match.
		r1_SedentaryReminder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SRFlag == 0) {
					SRFlag = 1;
					ll_group.setVisibility(View.VISIBLE);
				} else {
					SRFlag = 0;
					ll_group.setVisibility(View.GONE);
				}
				iv_SedentaryReminderSwitch
						.setImageResource(SwitchImageResID[SRFlag]);
			}
		});

		rl_StartTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog(tv_StartTime);
			}
		});

		rl_EndTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog(tv_EndTime);
			}
		});

		rl_ReminderInterval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showIntervalDialog();
			}
		});

		rl_LunchBreak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips only the lunch-break flag and its image; ll_group is not affected.
				if (SR_LunchBreakFlag == 0) {
					SR_LunchBreakFlag = 1;
				} else {
					SR_LunchBreakFlag = 0;
				}
				iv_LunchBreakSwitch
						.setImageResource(SwitchImageResID[SR_LunchBreakFlag]);

			}
		});
	}

	/**
	 * Opens a picker preset to 08:30, not to the label's current time. OK writes the chosen time
	 * into the given label; dismissing the dialog without OK leaves the label unchanged.
	 */
	private void showTimeDialog(final TextView textView) {
		final Dialog dialog = new Dialog(SmartWristbandSedentarySettingActivity.this, R.style.MyDialog);

		dialog.setContentView(R.layout.time_dialog);

		final NumberPicker npHour = (NumberPicker) dialog.findViewById(R.id.npHour);
		final NumberPicker npMin = (NumberPicker) dialog.findViewById(R.id.npMin);
		npHour.setMinValue(0);
		npHour.setMaxValue(23);
		npHour.setValue(8);
		npMin.setMinValue(0);
		npMin.setMaxValue(59);
		npMin.setValue(30);
		Button ok = (Button) dialog.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zero-padded with Locale.US digits, so hour 7 and minute 5 give "07:05", which
				// saveSedentarySetting can later split and parse.
				String btnText = String.format(Locale.US, "%02d", npHour.getValue()) + ":"
						+ String.format(Locale.US, "%02d", npMin.getValue());
				textView.setText(btnText);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void showIntervalDialog() {
		final Dialog dialog = new Dialog(SmartWristbandSedentarySettingActivity.this, R.style.MyDialog);

		dialog.setContentView(R.layout.on_screen_time_dialog);

		final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		// Builds 31 labels from 30 to 180 in steps of 5. s is raised before each store, so i=0
		// gives 30 and i=30 gives 25+5*31=180.
		final String[] strInterval = new String[31];
		int s = 25;
		for (int i = 0; i < 31; i++) {
			s += 5;
			strInterval[i] = String.valueOf(s);
		}
		np.setMinValue(0);
		np.setMaxValue(30);
		np.setDisplayedValues(strInterval);
		// The picker starts at index 0 ("30") each time it opens, whatever the label currently
		// shows.
		np.setValue(0);
		// With wrapping off, the wheel stops at 30 and 180 instead of cycling.
		np.setWrapSelectorWheel(false);
		// Blocking focus on the picker's children stops keyboard entry, so only the listed values
		// can be chosen.
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		Button ok = (Button) dialog.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's value is an index, so it is mapped back through strInterval; index
				// 3 gives "45".
				tv_ReminderInterval.setText(strInterval[np.getValue()]);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// finish closes the activity even if the inherited back handling does not.
		super.onBackPressed();
		finish();
	}
}
