/*
 * Runs a timed deep-breathing session at one of three levels while an ECG box streams heart-rate
 * data, then saves and uploads the session. After the start button, a one-second timer counts down
 * a ten-second signal wait. When that wait ends, it starts a chain of inhale, hold and exhale
 * timers that hand off to each other once per cycle. Alongside them, one timer fails the session
 * after ten consecutive checks with no ECG data, and another samples the shown heart rate every
 * second. Timer tasks run off the UI thread and share the countdown, cycle and heart-rate fields
 * with the ECG listener, so every view change is posted through runOnUiThread. At the end, the
 * record is stored only if a real heart rate was seen, an upload is attempted, and the caller
 * learns through the activity result whether to disconnect and open the heart rate trend.
 */
package com.meldarix.ecgbox.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECGBoxData;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.NetworkHelper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.AddECGBreathRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * For: deep breathing training
 * </p>
 */
public class BreathingTrainingNewActivity extends BaseActivity {
	/**
	 * Static handle to the activity; onCreate sets it only while it is still null, so a later
	 * instance never replaces the first.
	 */
	public static BreathingTrainingNewActivity instant;
	private final static String TAG = "BreathingTrainingNewActivity";
	private RelativeLayout rl_training_ready, rl_training_start, rl_wait, rl_connect_fail, rl_training_fail,
			rl_training_complete;
	private TextView textView_wait_count;
	/**
	 * Counts down from 10 during the wait panel. clearTimer resets it through initTimerValue, so
	 * each new start waits the full ten seconds again.
	 */
	private int signalWaitTime = 10; // 訊號確認等待時間, 以秒為單位
	private ImageView iv_anim_circle;
	private AnimationDrawable animationDrawable;
	private ImageView iv_training_complete;
	private TextView action_title, textView_inhale, textView_hold, textView_aspirate,
			textView_cycle, textView_cycle_min, textView_cycle_sec, textView_breath, textView_breath_second,
			textView_total_cycle, textView_remaining_cycle, textView_heart_rate, textView_training_complete_title;
	/**
	 * Each Timer runs its task on its own background thread. The three phase timers replace one
	 * another; the no-signal and heart-rate timers run for the whole session and are cancelled
	 * separately.
	 */
	private Timer waitSignalReadyTimer, inhaleTimer, holdTimer, aspirateTimer, noSignalTimer, checkHrTimer;
	/**
	 * noSignalStopCount counts consecutive one-second checks without ECG data; noSignalTime is a
	 * two-check grace before the heart rate display is blanked.
	 */
	private int noSignalStopCount = 0, noSignalTime;
	private String hrString = "", macAddress = "";
	private int holdTime, aspirateTime, inhaleTime, cyclesCount;
	private ECGBoxData ecgData = null;
	/**
	 * ecgDataFlag is set by the ECG listener and consumed by noSignalTask each second. hrFlag
	 * records whether any non-placeholder heart rate was sampled. finishFlag makes the listener
	 * drop data once the last cycle ends.
	 */
	private boolean ecgDataFlag = false, hrFlag = false, finishFlag = false;
	private int level = 0;
	private int batteryValue = -1;
	private int trainingTime = 0;
	private int avgHr = 0;
	private int maxHr = 0;
	/**
	 * minHr starts at 300 and maxHr at 0 so that the first positive sample replaces both.
	 */
	private int minHr = 300;
	private int hrCount = 0;

	/**
	 * Wires the layout, reads the level, battery value and MAC address from the launching intent,
	 * then fills the views, sets phase durations and attaches the ECG listeners, in that order,
	 * because initView needs the views from findView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (instant == null) {
			instant = this;
		}
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.BREATHING_TRAINING_LAYOUT.NEW);
		RHelper rhelper = Helper.R;
		setupNormalTitleNoAction(this, HeartRhythmNewActivity.class,
				RHelper.getStringId(getApplicationContext(), ECG_RES.STRING.BT_PRIMARY_TITLE));
		// register receiver
		IntentFilter filter = new IntentFilter("AddECGBreathRecordServiceFromBreathNew");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onAddECGBreathRecordService, filter);
		Intent intent = getIntent();
		// Levels 0, 1 and 2 are the only ones handled. Any other value leaves the durations at
		// zero and the texts unset.
		level = intent.getIntExtra("training_level", 0);
		batteryValue = intent.getIntExtra("battery_value", -1);
		macAddress = intent.getStringExtra("mac_address");
		Log.d(TAG, "onCreate() batteryValue=" + batteryValue);
		findView();
		initView();
		initTimerValue();
		setupECG();
	}

	private void findView() {
		action_title = (TextView) findViewByName("action_title");
		textView_inhale = (TextView) findViewByName("textView_inhale");
		textView_hold = (TextView) findViewByName("textView_hold");
		textView_aspirate = (TextView) findViewByName("textView_aspirate");
		textView_cycle = (TextView) findViewByName("textView_cycle");
		textView_cycle_min = (TextView) findViewByName("textView_cycle_min");
		textView_cycle_sec = (TextView) findViewByName("textView_cycle_sec");
		textView_wait_count = (TextView) findViewByName("textView_wait_count");
		// relative layouts
		rl_wait = (RelativeLayout) findViewByName("rl_wait");
		rl_connect_fail = (RelativeLayout) findViewByName("rl_connect_fail");
		rl_training_fail = (RelativeLayout) findViewByName("rl_training_fail");
		rl_training_ready = (RelativeLayout) findViewByName("rl_training_ready");
		rl_training_start = (RelativeLayout) findViewByName("rl_training_start");
		// for animation circle
		iv_anim_circle = (ImageView) findViewByName("iv_anim_circle");
		textView_breath = (TextView) findViewByName("textView_breath");
		textView_breath_second = (TextView) findViewByName("textView_breath_second");
		textView_total_cycle = (TextView) findViewByName("textView_total_cycle");
		textView_remaining_cycle = (TextView) findViewByName("textView_remaining_cycle");
		textView_heart_rate = (TextView) findViewByName("textView_heart_rate");
		// training complete
		textView_training_complete_title = (TextView) findViewByName("textView_training_complete_title");
		rl_training_complete = (RelativeLayout) findViewByName("rl_training_complete");
		iv_training_complete = (ImageView) findViewByName("iv_training_complete");

	}

	/**
	 * Shows the ready panel with the level's phase lengths, cycle count and total time. The total
	 * is 20 cycles times one cycle, for example level 0 gives (2+1+4)×20 = 140 seconds, and level
	 * 2 gives (4+2+6)×20 = 240. It also resets cyclesCount to 20, so calling it at the end of a
	 * session prepares for a restart.
	 */
	private void initView() {
		clearView();
		rl_training_ready.setVisibility(View.VISIBLE);
		if (level == 0) {
			RHelper rhelper = Helper.R;
			action_title.setText(RHelper.getStringId(getApplicationContext(), ECG_RES.STRING.BT_PRIMARY_TITLE));
			textView_inhale.setText(String.valueOf(2));
			textView_hold.setText(String.valueOf(1));
			textView_aspirate.setText(String.valueOf(4));
			textView_cycle.setText(String.valueOf(20));
			textView_cycle_min.setText(String.valueOf(getMinutes(140)));
			textView_cycle_sec.setText(String.format("%02d", getSeconds(140)));
			// Clears any animation frame left from a previous session; playCircleAnim loads the
			// real animation only when training starts.
			iv_anim_circle.setImageResource(0);
			cyclesCount = 20;
			trainingTime = 140;
			textView_total_cycle.setText(String.valueOf(20));
			textView_training_complete_title
					.setText(getResources().getString(getStringId("ecg_training_complet_primary")));
			iv_training_complete.setImageResource(RHelper.getDrawableId(mContext, "ecg_complete1_pic"));
		} else if (level == 1) {
			RHelper rhelper = Helper.R;
			action_title.setText(RHelper.getStringId(getApplicationContext(), ECG_RES.STRING.BT_INTERMEDIATE_TITLE));
			textView_inhale.setText(String.valueOf(3));
			textView_hold.setText(String.valueOf(2));
			textView_aspirate.setText(String.valueOf(5));
			textView_cycle.setText(String.valueOf(20));
			textView_cycle_min.setText(String.valueOf(getMinutes(200)));
			textView_cycle_sec.setText(String.format("%02d", getSeconds(200)));
			iv_anim_circle.setImageResource(0);
			cyclesCount = 20;
			trainingTime = 200;
			textView_total_cycle.setText(String.valueOf(20));
			textView_training_complete_title
					.setText(getResources().getString(getStringId("ecg_training_complet_intermediate")));
			iv_training_complete.setImageResource(RHelper.getDrawableId(mContext, "ecg_complete2_pic"));
		} else if (level == 2) {
			RHelper rhelper = Helper.R;
			action_title.setText(RHelper.getStringId(getApplicationContext(), ECG_RES.STRING.BT_ADVANCED_TITLE));
			textView_inhale.setText(String.valueOf(4));
			textView_hold.setText(String.valueOf(2));
			textView_aspirate.setText(String.valueOf(6));
			textView_cycle.setText(String.valueOf(20));
			textView_cycle_min.setText(String.valueOf(getMinutes(240)));
			textView_cycle_sec.setText(String.format("%02d", getSeconds(240)));
			iv_anim_circle.setImageResource(0);
			cyclesCount = 20;
			trainingTime = 240;
			textView_total_cycle.setText(String.valueOf(20));
			textView_training_complete_title
					.setText(getResources().getString(getStringId("ecg_training_complet_advanced")));
			iv_training_complete.setImageResource(RHelper.getDrawableId(mContext, "ecg_complete3_pic"));
		}
	}

	/**
	 * The phase tasks decrement these fields in place, so this must run before each new phase.
	 * clearTimer calls it every time a phase timer is stopped.
	 */
	private void initTimerValue() {
		signalWaitTime = 10; // in second
		if (level == 0) { // initial value
			inhaleTime = 2; // inhale time, in second
			holdTime = 1; // time for holding breath, in second
			aspirateTime = 4; // exhale time, in second
		} else if (level == 1) {
			inhaleTime = 3; // inhale time, in second
			holdTime = 2; // time for holding breath, in second
			aspirateTime = 5; // exhale time, in second
		} else if (level == 2) {
			inhaleTime = 4; // inhale time, in second
			holdTime = 2; // time for holding breath, in second
			aspirateTime = 6; // exhale time, in second
		}
	}

	private void clearView() {
		rl_training_ready.setVisibility(View.GONE);
		rl_training_start.setVisibility(View.GONE);
		rl_wait.setVisibility(View.GONE);
		rl_connect_fail.setVisibility(View.GONE);
		rl_training_fail.setVisibility(View.GONE);
		rl_training_complete.setVisibility(View.GONE);
	}

	/**
	 * Cancels only the wait and phase timers, not the no-signal or heart-rate timers. The phase
	 * countdown fields and signalWaitTime then go back to the level's starting values, which the
	 * next phase relies on.
	 */
	private void clearTimer() {
		if (waitSignalReadyTimer != null) {
			waitSignalReadyTimer.cancel();
			waitSignalReadyTimer = null;
		}
		if (inhaleTimer != null) {
			inhaleTimer.cancel();
			inhaleTimer = null;
		}
		if (holdTimer != null) {
			holdTimer.cancel();
			holdTimer = null;
		}
		if (aspirateTimer != null) {
			aspirateTimer.cancel();
			aspirateTimer = null;
		}
		// A task that calls this has already decremented its own field to zero, so without this
		// reset the next inhale would start at zero.
		initTimerValue();
		// reset time value
		runOnUiThread(new Runnable() {
			public void run() {
				textView_wait_count.setText(String.valueOf(signalWaitTime));
			}
		});
	}

	/**
	 * Tells the caller to treat the device as disconnected; goToHrTrend "0" means it should not
	 * open the heart rate trend, unlike the "1" variant below.
	 */
	private void backAndDisconnect() {
		Intent outIntent = new Intent();
		outIntent.putExtra("onBleStatusChange", "onDisconnect");
		outIntent.putExtra("goToHrTrend", "0");
		setResult(RESULT_OK, outIntent);
		finish();
	}

	/**
	 * 
	 * @Description Returns and asks the caller to open the heart rate trend
	 */
	private void backAndDisconnectAndGoToHrTrend() {
		Intent outIntent = new Intent();
		outIntent.putExtra("onBleStatusChange", "onDisconnect");
		outIntent.putExtra("goToHrTrend", "1");
		setResult(RESULT_OK, outIntent);
		finish();
	}

	/**
	 * Stores one session with its level, total seconds, the comma-separated per-second heart rates
	 * and the running average, maximum and minimum.
	 */
	private void saveTrainingDB() {
		ECGBreathRecordDataSource dbHelper = new ECGBreathRecordDataSource(getApplicationContext());
		ECGBreathRecordDataEntity entity = new ECGBreathRecordDataEntity();
		entity.setLevel(level);
		entity.setTrainingTime(trainingTime); // 秒
		entity.setHrDetail(hrString);
		entity.setAvgHr(avgHr);
		entity.setMaxHr(maxHr);
		entity.setMinHr(minHr);
		entity.setMacAddress(macAddress);
		entity.setMemo("");
		entity.setRecordTime(getNowSystemTimeZone());
		// Marked with the default server id and update flag 1, so the record appears among those
		// not yet uploaded when uploadToServer checks.
		entity.setServerId(ECGBreathRecordDataEntity.DEFAULT_SERVER_ID);
		entity.setUpdate(1);
		dbHelper.insertECGBreathRecord(entity);
	}

	/**
	 * Non-positive values are skipped, so the battery value starts at -1 and is saved only after a
	 * real reading from the intent or onBattery.
	 */
	private void saveBatteryValue() {
		Log.d(TAG, "saveBatteryValue batteryValue=" + batteryValue);
		if (batteryValue > 0) {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("PREF_ECG_BATTERY_LEVEL", batteryValue).apply();
		}
	}

	/**
	 * Quietly returns when there is no network. Otherwise it starts the upload service only if
	 * unuploaded breath records exist, optionally showing a progress dialog that the broadcast
	 * receiver dismisses.
	 */
	private void uploadToServer(boolean useProgress) {
		Log.d(TAG, "uploadToServer()");
		if (!NetworkHelper.haveInternet(this, false)) {
			Log.i(TAG, "network was not working right now");
			return;
		}

		// Check for un-upload records
		ECGBreathRecordDataSource dbHelper = new ECGBreathRecordDataSource(getApplicationContext());
		// With nothing pending, no service is started and no dialog is shown, so no broadcast
		// should be expected in that case.
		if (dbHelper.getNotUploadECGBreathRecord().size() > 0) {
			if (useProgress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog = ProgressDialog.show(BreathingTrainingNewActivity.this, "",
								getResources().getString(getStringId("ecg_processing")), true);
					}
				});
			}
			// call service
			Intent intent = new Intent();
			intent.setClass(this, AddECGBreathRecordService.class);
			intent.putExtra("fromActivity", "BreathingTrainingNewActivity");
			startService(intent);
		}
	}

	/**
	 * Keeps the screen on through the timed session without holding a system wake lock; only the
	 * window flag is toggled.
	 */
	private void releaseWakeLock() {
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void startWakeLock() {
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 
	 * <p>
	 * Title: onClickLeftBtn
	 * </p>
	 * <p>
	 * Description: 返回按鈕
	 * </p>
	 * 
	 * @param v
	 */
	public void onClickLeftBtn(View v) {
		finish();
	}

	/**
	 * 
	 * @Description 訓練開始
	 * @param v
	 */
	public void onClickStartBtn(View v) {
		// The screen is kept on as soon as the wait starts, and is released only on cancel, on the
		// trend button or in onDestroy.
		startWakeLock();
		Locale locale = Locale.getDefault();
		// Chinese Taiwan and China locales get 90sp for the breath prompt; every other locale gets
		// 50sp.
		if (locale.getLanguage().equals("zh") && (locale.getCountry().equals("TW") || locale.getCountry().equals("CN"))) {
			textView_breath.setTextSize(80 + 10);
		} else {
			textView_breath.setTextSize(50);
		}
		textView_wait_count.setText(String.valueOf(signalWaitTime));
		rl_wait.setVisibility(View.VISIBLE);
		textView_heart_rate.setText("--");
		waitSignalReadyTimer = new Timer();
		// The first tick comes one second after the click, so the wait panel shows 10 → 9 … → 1
		// before training begins on the tenth tick.
		waitSignalReadyTimer.schedule(new waitingSignalTask(), 1000, 1000);
	}

	/**
	 * 
	 * @Description 返回按鈕
	 * @param v
	 */
	public void onClickBtnCancel(View v) {
		releaseWakeLock();
		backAndDisconnect();
	}

	/**
	 * 
	 * @Description Returns and asks the caller to open the heart rate trend
	 * @param v
	 */
	public void onClickBtnHrTrend(View v) {
		releaseWakeLock();
		backAndDisconnectAndGoToHrTrend();
	}

	/**
	 * Picks the level's animation resource on the UI thread and starts it. The cast assumes that
	 * resource inflates to an AnimationDrawable.
	 */
	private void playCircleAnim() {
		Log.d(TAG, "playCircleAnim()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (level == 0) {
					iv_anim_circle.setImageResource(RHelper.getAnimId(mContext, "ecg_anim_primary_training"));
				} else if (level == 1) {
					iv_anim_circle.setImageResource(RHelper.getAnimId(mContext, "ecg_anim_intermediate_training"));
				} else if (level == 2) {
					iv_anim_circle.setImageResource(RHelper.getAnimId(mContext, "ecg_anim_advanced_training"));
				}
				animationDrawable = (AnimationDrawable) iv_anim_circle.getDrawable();
				if (!animationDrawable.isRunning()) {
					animationDrawable.start();
				}
			}
		});
	}

	/**
	 * Clears the image first, then stops the drawable and rewinds it to frame 0 if it was running,
	 * and drops the reference so a later play starts clean.
	 */
	private void stopCircleAnim() {
		Log.d(TAG, "stopCircleAnim()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iv_anim_circle.setImageResource(0);
				if (animationDrawable != null && animationDrawable.isRunning()) {
					animationDrawable.stop();
					animationDrawable.selectDrawable(0);
					animationDrawable = null;
				}
			}
		});
	}

	/**
	 * Replaces the ECG box's listeners with this activity's listeners. This relies on
	 * ECGBox.instant already existing when the activity is created.
	 */
	private void setupECG() {
		// set on receive listener
		ECGBox.instant.setOnECGBoxReceiveListener(onReceiveECGBox);
		ECGBox.instant.setOnBleStatusChangeListener(onBleStatusChange);
	}

	/**
	 * 
	 * <p>
	 * Title: backActivity
	 * </p>
	 * <p>
	 * Description: Override back key event
	 * </p>
	 */
	@Override
	protected final void backActivity() {
		// During the wait, complete or fail panels, back sends the disconnect result; on the ready
		// or running panels it finishes without a result.
		Log.d(TAG, "backActivity()");
		if (rl_wait.getVisibility() == View.VISIBLE || rl_training_complete.getVisibility() == View.VISIBLE
				|| rl_training_fail.getVisibility() == View.VISIBLE) // wait signal , training complete or training fail
		{
			backAndDisconnect();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		// Stops every timer, including the session timers that clearTimer leaves running, so no
		// task posts to a destroyed activity.
		unregisterReceiver(onAddECGBreathRecordService);
		releaseWakeLock();
		if (noSignalTimer != null) {
			noSignalTimer.cancel();
			noSignalTimer = null;
		}
		if (checkHrTimer != null) {
			checkHrTimer.cancel();
			checkHrTimer = null;
		}
		clearTimer();
	}

	/**
	 * Runs for each ECG sample. It marks that data arrived for noSignalTask and shows the heart
	 * rate, with 0 shown as "--". checkHrTask reads that shown text, so this display is also the
	 * source of the recorded heart rates.
	 */
	ECGBox.onECGBoxReceiveListener onReceiveECGBox = new ECGBox.onECGBoxReceiveListener() {
		@Override
		public void onReceive(final ECGBoxData data, int sampled_data) {
			Log.i(TAG, "onReceiveECGBox " + data.toString() + " ecgDataFlag=" + ecgDataFlag + " noSignalTime="
					+ noSignalTime);
			// After the last cycle, data is ignored so the display and ecgDataFlag stop changing.
			if (finishFlag) {
				return; // training finished, ignore further data
			}
			if (!ecgDataFlag) {
				ecgDataFlag = true; // indicates that ECG data has received.
			}
			ecgData = data;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (textView_heart_rate != null) {
						textView_heart_rate
								.setText(ecgData.getHeartRate() == 0 ? "--" : String.valueOf(ecgData.getHeartRate()));
					}
				}
			});

		}
	};

	/**
	 * On disconnect, every timer and the animation are stopped and only the connect-fail panel is
	 * shown. A battery report replaces the stored value only when it is positive.
	 */
	ECGBox.onBleStatusChangeListener onBleStatusChange = new ECGBox.onBleStatusChangeListener() {
		@Override
		public void onConnect(String device_name, BluetoothDevice device) {
		}

		@Override
		public void onDisconnect() {
			// The phase timers stop here, and the session timers are cancelled just below.
			clearTimer(); // clear all breath timer
			if (noSignalTimer != null) {
				noSignalTimer.cancel();
				noSignalTimer = null;
			}
			if (checkHrTimer != null) {
				checkHrTimer.cancel();
				checkHrTimer = null;
			}
			stopCircleAnim();
			// show message that the device isn't connected.
			runOnUiThread(new Runnable() {
				public void run() {
					clearView();
					rl_connect_fail.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onBattery(int battery) {
			Log.d(TAG, "onBleStatusChange onBattery() " + battery);
			if (battery > 0) {
				batteryValue = battery;
			}
		}

		@Override
		public void onVersion(String version) {
		}
	};

	/**
	 * 
	 * <p>
	 * Title:waitingSignalTask
	 * </p>
	 * <p>
	 * For: count down while waiting for the signal to get ready
	 * </p>
	 * 
	 */
	public class waitingSignalTask extends TimerTask {
		/**
		 * Ticks once per second during the wait. On the tick that reaches zero, it switches to
		 * training and starts all three session timers.
		 */
		@Override
		public void run() {
			signalWaitTime -= 1;
			Log.d(TAG, "signalWaitTime=" + signalWaitTime + " ");
			if (signalWaitTime <= 0) {
				// training still take cycles time
				cyclesCount -= 1;
				finishFlag = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearView();
						textView_remaining_cycle.setText(String.valueOf(cyclesCount));
						textView_breath_second.setText(String.valueOf(inhaleTime));
						textView_breath.setText(getResources().getString(getStringId("ecg_inhale_only")));
						rl_training_start.setVisibility(View.VISIBLE);
						// animation for circle
						stopCircleAnim();
						playCircleAnim();
					}
				});
				// This also cancels this wait timer itself and resets the phase countdowns before
				// the first inhale timer is created.
				clearTimer();
				inhaleTimer = new Timer();
				inhaleTimer.schedule(new inhaleTask(), 1000, 1000);
				noSignalStopCount = 0;
				ecgDataFlag = false;
				// Starting with ecgDataFlag false means the first immediate check counts as silent
				// unless a sample arrives first.
				noSignalTime = 2;
				noSignalTimer = new Timer();
				// Scheduled with no delay, so the check runs right away and then every second.
				noSignalTimer.schedule(new noSignalTask(), 0, 1000);
				// The per-session heart-rate results are cleared here, not in initView, so a
				// restarted session does not add to the previous one.
				hrString = "";
				avgHr = 0;
				maxHr = 0;
				minHr = 300;
				hrCount = 0;
				hrFlag = false;
				checkHrTimer = new Timer();
				// Sampling starts one second in, giving about one value per second of training in
				// hrString.
				checkHrTimer.schedule(new checkHrTask(), 1000, 1000);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_wait_count.setText(String.valueOf(signalWaitTime));
					}
				});
			}
		}
	}

	public class inhaleTask extends TimerTask {
		@Override
		public void run() {
			// With inhaleTime 2, the first tick shows 1 and the second reaches 0, so inhale lasts
			// exactly inhaleTime seconds before hold starts.
			inhaleTime -= 1;
			Log.d(TAG, "inhaleTime=" + inhaleTime + " ");
			if (inhaleTime <= 0) {
				// This cancels the running inhale timer from inside its own task and restores
				// holdTime before holdTask begins decrementing it.
				clearTimer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(holdTime));
						textView_breath.setText(getResources().getString(getStringId("ecg_hold_only")));
					}
				});
				holdTimer = new Timer();
				holdTimer.schedule(new holdTask(), 1000, 1000);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(inhaleTime));
					}
				});
			}
		}
	}

	public class holdTask extends TimerTask {
		@Override
		public void run() {
			holdTime -= 1;
			Log.d(TAG, "holdTime=" + holdTime + " ");
			if (holdTime <= 0) {
				clearTimer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(aspirateTime));
						textView_breath.setText(getResources().getString(getStringId("ecg_aspirate_only")));
					}
				});
				aspirateTimer = new Timer();
				aspirateTimer.schedule(new aspirateTask(), 1000, 1000);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(holdTime));
					}
				});
			}
		}
	}

	public class aspirateTask extends TimerTask {
		@Override
		public void run() {
			// When exhale reaches zero, one cycle is done. clearTimer restores all three
			// durations, so the next inhale starts from the level's full values.
			aspirateTime -= 1;
			Log.d(TAG, "aspirateTime=" + aspirateTime + " ");
			if (aspirateTime <= 0) {
				clearTimer();
				cyclesCount -= 1;
				Log.d(TAG, "cyclesCount=" + cyclesCount + " ");
				// This is reached when a cycle finishes with 0 shown as remaining. cyclesCount
				// then becomes -1.
				if (cyclesCount < 0) // training finished
				{
					finishFlag = true;
					// delete the first ","
					if (hrString != null && hrString.length() > 0) {
						// Each sample was added with a leading comma, so ",0,72,75" becomes
						// "0,72,75".
						hrString = hrString.substring(1, hrString.length());
					}
					Log.d(
							TAG,
							"hrString=" + hrString + " avgHr=" + avgHr + " maxHr=" + maxHr + " minHr=" + minHr);
					if (noSignalTimer != null) {
						noSignalTimer.cancel();
						noSignalTimer = null;
					}
					if (checkHrTimer != null) {
						checkHrTimer.cancel();
						checkHrTimer = null;
					}
					stopCircleAnim();
					// Only a session that sampled a real heart rate is saved. An upload is still
					// attempted either way, which can also send records left from earlier
					// sessions.
					if (hrFlag) {
						saveBatteryValue();
						saveTrainingDB();
					}
					// call upload to server
					uploadToServer(false);
					// clean up and show completed view
					runOnUiThread(new Runnable() {
						// initView resets the ready panel and cyclesCount, then the complete or
						// fail panel is shown on top according to hrFlag.
						@Override
						public void run() {
							initView();
							if (hrFlag) {
								rl_training_complete.setVisibility(View.VISIBLE);
							} else {
								rl_training_fail.setVisibility(View.VISIBLE);
							}
						}
					});
				} else // one cycle finished, going to next cycle training
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							textView_remaining_cycle.setText(String.valueOf(cyclesCount));
							textView_breath_second.setText(String.valueOf(inhaleTime));
							textView_breath.setText(getResources().getString(getStringId("ecg_inhale_only")));
						}
					});
					// clearTimer above already restored inhaleTime, so the displayed value and the
					// new countdown both start from the level's inhale length.
					inhaleTimer = new Timer();
					inhaleTimer.schedule(new inhaleTask(), 1000, 1000);
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView_breath_second.setText(String.valueOf(aspirateTime));
					}
				});
			}
		}
	}

	public class noSignalTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "noSignalTask timer=" + noSignalTime + " ecgDataFlag=" + ecgDataFlag + " noSignalStopCount="
					+ noSignalStopCount);
			// Data has arrived since the last check, so the silence count and the blanking grace
			// restart.
			if (ecgDataFlag) {
				ecgDataFlag = false;
				noSignalStopCount = 0;
				noSignalTime = 2;
			} else // no signal
			{
				// Example: with no data, checks 1 and 2 drop noSignalTime from 2 to 0, check 3
				// blanks the heart rate, and check 10 fails the session.
				noSignalStopCount += 1;
				if (noSignalStopCount >= 10) // if no ECG data received after ten times
				{
					// Failure stops all timers here, then shows the fail panel over a reset ready
					// panel.
					if (noSignalTimer != null) {
						noSignalTimer.cancel();
						noSignalTimer = null;
					}
					if (checkHrTimer != null) {
						checkHrTimer.cancel();
						checkHrTimer = null;
					}
					clearTimer();
					stopCircleAnim();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initView();
							rl_training_fail.setVisibility(View.VISIBLE);
						}
					});
				} else if (noSignalTime <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (textView_heart_rate != null) {
								textView_heart_rate.setText("--");
							}
						}
					});
				} else {
					noSignalTime -= 1;
				}
			}
		}
	}

	public class checkHrTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Samples whatever the display currently shows, which the ECG listener sets
					// and the no-signal check can blank. Placeholders are recorded as 0 and leave
					// the statistics alone.
					String hr = textView_heart_rate.getText().toString();
					// Any other text must parse as an integer, because Integer.valueOf throws on
					// non-numeric text.
					if (hr.equals("--") || hr.equals("") || hr.equals("0")) {
						hrString += ",0";
					} else {
						hrFlag = true;
						hrString += "," + hr;
						if (Integer.valueOf(hr) > 0) {
							hrCount += 1;
							if (Integer.valueOf(hr) > maxHr) {
								maxHr = Integer.valueOf(hr);
							}
							if (Integer.valueOf(hr) < minHr) {
								minHr = Integer.valueOf(hr);
							}
							// The running mean uses integer division. For example, samples 70 then
							// 75 give 0+70/1 = 70, then 70+(75−70)/2 = 72, so fractions are
							// truncated at each step.
							avgHr += ((Integer.valueOf(hr) - avgHr) / hrCount);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns a fresh data source on every call, built on the application context set in onCreate.
	 */
	public ECGBreathRecordDataSource getBreathDBHelper() {
		ECGBreathRecordDataSource dbHelper = new ECGBreathRecordDataSource(mContext);
		return dbHelper;

	}

	BroadcastReceiver onAddECGBreathRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses the dialog that uploadToServer(true) may have shown, whether the upload
			// succeeded or not.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			// A "result" of "0" means success; any other value shows the failure toast. The bundle
			// and its "result" entry must be present, or this line throws.
			if (result.equals("0")) {
				// show message
				Toast.makeText(BreathingTrainingNewActivity.this,
						getResources().getString(getStringId("ecg_record_upload_success")), Toast.LENGTH_SHORT).show();
			} else {
				// show message
				Toast.makeText(BreathingTrainingNewActivity.this,
						getResources().getString(getStringId("ecg_record_upload_fail")), Toast.LENGTH_SHORT).show();
			}
		}
	};

}
