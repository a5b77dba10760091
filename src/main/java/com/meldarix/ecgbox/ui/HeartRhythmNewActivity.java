/*
 * Runs the ECG measuring screen, which has three tabs picked by nowViewId: 0 for heart rate, 1 for
 * breathing training and 2 for the six-index R-R run, which is the tab shown after create. The
 * Bluetooth button scans through the shared ECGBox.instant. Its listeners move currentMode from
 * READY through CONNECTION and CONNECTED to TRACKING_COUNT_DOWN, while java.util.Timer tasks on
 * background threads count down the connect wait, the signal wait and the measurement. A finished
 * run is written to a local table, and then uploadToServer starts one Add service. The nine
 * broadcast receivers registered in onCreate chain further sync services until the version tables
 * and the dashboard are refreshed. Timer threads, BLE callbacks and the UI thread share the same
 * counter fields, and the view changes made from those threads are posted through runOnUiThread.
 */
package com.meldarix.ecgbox.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECGBoxData;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRVersionDataSource;
import com.meldarix.ecgbox.database.ECGIndexRecordDataEntity;
import com.meldarix.ecgbox.database.ECGIndexRecordDataSource;
import com.meldarix.ecgbox.database.ECGIndexResultDataEntity;
import com.meldarix.ecgbox.database.ECGIndexResultDataSource;
import com.meldarix.ecgbox.database.ECGIndexResultVersionDataSource;
import com.meldarix.ecgbox.database.ECGMeasCompositeIndexDataEntity;
import com.meldarix.ecgbox.database.ECGMeasCompositeIndexDataSource;
import com.meldarix.ecgbox.helper.BmpHelper;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.NetworkHelper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.AddECGBreathRecordService;
import com.meldarix.ecgbox.service.AddECGHRRecordService;
import com.meldarix.ecgbox.service.AddECGIndexRecordService;
import com.meldarix.ecgbox.service.GetECGIndexResultByDateService;
import com.meldarix.ecgbox.service.GetECGIndexResultVersionService;
import com.meldarix.ecgbox.service.GetECGMeasCompositeIndexByDateService;
import com.meldarix.ecgbox.service.SyncECGHRRecordService;
import com.meldarix.ecgbox.service.SyncECGIndexResultService;
import com.meldarix.ecgbox.service.SyncECGMeasCompositeIndexService;
import com.meldarix.ecgbox.utility.BaseActivity;
import com.meldarix.ecgbox.utility.BatteryResource;
import com.meldarix.ecgbox.utility.ecgConfig;
import com.neurosky.AlgoSdk.NskAlgoProfile;
import com.neurosky.AlgoSdk.NskAlgoSignalQuality;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HeartRhythmNewActivity  extends BaseActivity {
	
	/**
	 * Seconds that the connection wait allows, one per WaitingTimerTask tick; resetTimer reloads
	 * waittingTimes from it.
	 */
	static final int ECG_BLE_WAIT_TIME = 10;
	/**
	 * Used in two ways: as the heart-rate tab's countdown in seconds, and in TrackingTimerTask as
	 * the number of beats past preBeatCount that ends the run early.
	 */
	static final int ECG_MEASURE_TIME = 60;
	/**
	 * Countdown that resetTimer loads while the six-index tab is active; that tab actually ends
	 * when the summed R-R total passes 150000, not when this count runs out.
	 */
	static final int ECG_SIX_MEASURE_TIME = 150;
	/**
	 * Seconds shown on the connected panel while the overall signal quality must climb;
	 * WaitingSignalTask cancels the run when the count reaches zero.
	 */
	static final int ECG_SIGNAL_WAIT_TIME = 15;
	/**
	 * Ticks without a data packet that WaitingNoSignalTask counts down; every packet in onReceive
	 * reloads noSignalTimes from this value.
	 */
	static final int ECG_NO_SIGNAL_WAIT_TIME = 2;
	
    /**
     * onBtStart treats CONNECTION and CONNECTED as a run already in progress and cancels it
     * instead of scanning again; the breathing-training buttons only proceed in CONNECTED.
     */
    enum eMode {
        READY, CONNECTION, CONNECTED, TRACKING, TRACKING_COUNT_DOWN
    }
    
    // object =============================================
    private final static String TAG = "HR_NewActivity";
    /**
     * Static handle that is set only by the first instance created; later instances leave it
     * pointing at that first one.
     */
    public static HeartRhythmNewActivity instant = null;
    /**
     * Version store for heart-rate sync; onAddECGHRRecordService reads the last version from it
     * and onSyncECGHRRecordService inserts or updates it.
     */
    ECGHRVersionDataSource ds;
    private ImageView iv_bt_power_rate;
    private TextView tv_bt_power_rate;
	private TextView tv_bt_record_time;
	/**
	 * True when the pending permission request came from the Bluetooth button, false when it came
	 * from share; onRequestResult branches on it to resume the right action.
	 */
	private boolean bt_or_share = true;
	/**
	 * Active tab: 0 heart rate, 1 breathing training, 2 six index. The data listeners, the timers,
	 * resetTimer and the upload label all branch on it.
	 */
	private int nowViewId;
	/**
	 * Heart-rate rows still waiting for upload, filled by updateNotUploadCount; uploadToServer
	 * checks it first.
	 */
	int mNotUploadCount = 0;
	TextView tvUploadCount = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate();");
		// A second instance keeps the handle set by the first.
		if (instant==null){

			instant = this;
		}
		mContext = getApplicationContext();
		// The window feature has to be requested before setContentView, because Android refuses
		// feature requests once content is added.
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.NEW);
		ds = new ECGHRVersionDataSource(mContext);
		// register intent
		
		// for service
		IntentFilter onAddECGHRRecordService_filter = new IntentFilter("ADD_ECG_HR_RECORD_SERVICE_FROM_NEW");
		// Each receiver gets its own action string plus the default category. These nine
		// registrations must stay matched with the nine unregisterReceiver calls in onDestroy.
		onAddECGHRRecordService_filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onAddECGHRRecordService, onAddECGHRRecordService_filter);
		IntentFilter onSyncECGHRRecordService_filter = new IntentFilter("SYNC_ECG_HR_RECORD_SERVICE_FROM_NEW");
		onSyncECGHRRecordService_filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onSyncECGHRRecordService, onSyncECGHRRecordService_filter);
		
		IntentFilter onAddECGBreathRecordService_filter = new IntentFilter("AddECGBreathRecordServiceFromHeartNew");
		onAddECGBreathRecordService_filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onAddECGBreathRecordService, onAddECGBreathRecordService_filter);
		
		// for six indexes service
		IntentFilter onAddECGIndexRecordService = new IntentFilter("AddECGIndexRecordServiceFromNew");
        onAddECGIndexRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.onAddECGIndexRecordService, onAddECGIndexRecordService);
        IntentFilter onGetECGIndexResultByDateService = new IntentFilter("GetECGIndexResultByDateServiceFromNew");
        onGetECGIndexResultByDateService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.onGetECGIndexResultByDateService, onGetECGIndexResultByDateService);
        IntentFilter onSyncECGIndexResultService = new IntentFilter("SyncECGIndexResultServiceFromNew");
        onSyncECGIndexResultService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.onSyncECGIndexResultService, onSyncECGIndexResultService);
        IntentFilter onGetECGIndexResultVersionService = new IntentFilter("GetECGIndexResultVersionServiceFromNew");
        onGetECGIndexResultVersionService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.onGetECGIndexResultVersionService, onGetECGIndexResultVersionService);
        IntentFilter onGetECGMeasCompositeIndexByDateService = new IntentFilter("GetECGMeasCompositeIndexByDateServiceFromNew");
        onGetECGMeasCompositeIndexByDateService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.onGetECGMeasCompositeIndexByDateService, onGetECGMeasCompositeIndexByDateService);
        IntentFilter onSyncECGMeasCompositeIndexService = new IntentFilter("SyncECGMeasCompositeIndexServiceFromNew");
        onSyncECGMeasCompositeIndexService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.onSyncECGMeasCompositeIndexService, onSyncECGMeasCompositeIndexService);
        
		// -1 means no battery level has been reported yet; onBattery only overwrites it with
		// positive levels.
		batteryValue = -1;
		nowViewId = 0;
		// find view =====================
		findView();
		// Runs after findView because it touches lb_rrSpread and tv_rrSpread, and
		// updateNotUploadCount writes into tvUploadCount. The three counts it fills are what
		// uploadToServer checks next, so this order must hold.
		setSixIndexView();
		updateNotUploadCount();
		uploadToServer();
        return;
	}

	/**
	 * Back works in three steps. While any connection or measuring panel is visible, back cancels
	 * the run. When only the no-connection notice is up, back just hides it. Otherwise it opens
	 * ECGBox's return class and finishes.
	 */
	@Override
	protected final void backActivity() {

		Log.d(TAG, "backActivity()");
		if (rl_connection_failure.getVisibility() == View.VISIBLE
				|| rl_connected.getVisibility() == View.VISIBLE
				|| rl_signal_unstable_warning.getVisibility() == View.VISIBLE
				|| rl_measuring.getVisibility() == View.VISIBLE
				|| rl_measuring_poor.getVisibility() == View.VISIBLE) {
			this.userCancel();
			return;
		} else if (rl_bt_no_connection.getVisibility() == View.VISIBLE) {
			rl_bt_no_connection.setVisibility(View.GONE);
			return;
		} else {
			Intent intent = new Intent();
			intent.setClass(HeartRhythmNewActivity.this,ECGBox.instant.getReturnClass());
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Listeners are attached again and the pending counts and the last heart-rate and
		// six-index results are reloaded on each resume, so rows written while another screen was
		// in front show up here.
		setupECG();
		updateNotUploadCount();
		this.refreshLastHrRecord();
		this.refreshLastSixIndexRecord();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		// Cancels all three timers first. If a scan or a measurement was still open, ECGBox is
		// stopped so the device session does not outlive the screen.
		resetTimer();
		if (currentMode != eMode.READY) {
			currentMode = eMode.READY;
			ECGBox.instant.stop();
		}
		// unRegisterReceiver ==========================
		unregisterReceiver(onAddECGHRRecordService);
		unregisterReceiver(onSyncECGHRRecordService);
		unregisterReceiver(onAddECGBreathRecordService);
		unregisterReceiver(onAddECGIndexRecordService);
		unregisterReceiver(onGetECGIndexResultByDateService);
		unregisterReceiver(onSyncECGIndexResultService);
		unregisterReceiver(onGetECGIndexResultVersionService);
		unregisterReceiver(onGetECGMeasCompositeIndexByDateService);
		unregisterReceiver(onSyncECGMeasCompositeIndexService);
		releaseWakeLock();
	}

	private void releaseWakeLock() {

		// Keep-screen-on is a window flag rather than a PowerManager lock; clearing it lets the
		// screen time out again.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	private void startWakeLock() {

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	/**
	 * setup ecg sensor ble connection/state/data receiver
	 */
	private void setupECG() {

		// Four listeners are attached: raw data packets, BLE connect, disconnect and battery
		// events, per-sample quality (logged only), and overall quality, which decides when
		// measuring starts.
		ECGBox.instant.setOnECGBoxReceiveListener(onReceive);
		ECGBox.instant.setOnBleStatusChangeListener(onBleStatusChange);
		ECGBox.instant.setOnSignalQualityReceiveListener(onSignalQualityReceive);
		ECGBox.instant.setOnOverallSignalQualityReceiveListener(onOverallSignalQualityReceiveListener);
		ECGBox.instant.setup(this);
	}
	private void restartECG() {

		// Sets only the data and BLE-status listeners; the two signal-quality listeners stay as
		// they were.
		ECGBox.instant.setOnECGBoxReceiveListener(onReceive);
		ECGBox.instant.setOnBleStatusChangeListener(onBleStatusChange);
		ECGBox.instant.setup(this);
	}

	public ECGBreathRecordDataSource getBreathDBHelper() {

		// Each of these getters builds a new data source on the application context at every call,
		// so callers use it once and do not keep it.
		return new ECGBreathRecordDataSource(mContext);
	}

	public ECGHRRecordDataSource getDBHelper() {

		return new ECGHRRecordDataSource(mContext);
	}

	public ECGIndexRecordDataSource getIndexDBHelper() {

		return new ECGIndexRecordDataSource(mContext);
	}

	public ECGHRVersionDataSource getVerDBHelper() {

		return new ECGHRVersionDataSource(mContext);
	}

	public ECGIndexResultDataSource getIndexResultDBHelper() {

		return new ECGIndexResultDataSource(mContext);
	}

	public ECGMeasCompositeIndexDataSource getMeasCompositeIndexDBHelper() {

		return new ECGMeasCompositeIndexDataSource(mContext);
	}

	
	/**
	 * Counts pending rows in all three local tables, counting a null list as zero, but the label
	 * shows only the count for the active tab. The count is passed as the format argument of that
	 * tab's string.
	 */
	private void updateNotUploadCount(){
		// for heart rate data
		ArrayList<ECGHRRecordDataEntity> resultHr = this.getDBHelper().getNotUploadECGHRRecord();
		if(resultHr == null) mNotUploadCount = 0;
		else mNotUploadCount = resultHr.size();
		
		// for breath data
		ArrayList<ECGBreathRecordDataEntity> resultBreath = this.getBreathDBHelper().getNotUploadECGBreathRecord();
		if(resultBreath == null) mNotUploadBreathCount = 0;
		else mNotUploadBreathCount = resultBreath.size();
		
		// for six indexes measurements
		ArrayList<ECGIndexRecordDataEntity> indexdata = this.getIndexDBHelper().getNotUploadECGIndexRecord();
		if (indexdata == null) mNotUploadSixIndexCount = 0;
		else mNotUploadSixIndexCount = indexdata.size();
		
		if (nowViewId==0){
			tvUploadCount.setText(getResources().getString(getStringId("ecg_hr_upload_count"),mNotUploadCount));
		} else if (nowViewId==1){
			tvUploadCount.setText(getResources().getString(getStringId("ecg_bt_upload_count"),mNotUploadBreathCount));
		} else {
			tvUploadCount.setText(getResources().getString(getStringId("ecg_six_upload_count"),mNotUploadSixIndexCount));
		}
	}
	
	
	private void showBatteryLevelInMeasuring(int level) {
		Log.d(TAG, "showBatteryLevelInMeasuring level="+level);
		// A negative level hides the large battery on the connected panel; the positive path
		// drives battery_big, which wraps the LARGER drawable.
		if (level < 0) {
			tv_power_rate_big.setVisibility(View.INVISIBLE);
			iv_power_rate_big.setVisibility(View.INVISIBLE);
		} else {
			tv_power_rate_big.setVisibility(View.VISIBLE);
			tv_power_rate_big.setText(String.valueOf(level)+"%");
			iv_power_rate_big.setVisibility(View.VISIBLE);
			battery_big.setPercent(level);
		}
	}
	private void hideBatteryLevelInMeasuring() {
		tv_power_rate_big.setVisibility(View.INVISIBLE);
		iv_power_rate_big.setVisibility(View.INVISIBLE);
	}
	private void showBatteryLevel() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The level comes from the preference that saveEcgResult writes. With the default of -1,
		// the three tab battery indicators are hidden together.
		int level = preferences.getInt("PREF_ECG_BATTERY_LEVEL", -1);
		Log.d(TAG, "showBatteryLevel level="+level);
		if (level < 0) {
			tv_power_rate.setVisibility(View.INVISIBLE);
			iv_power_rate.setVisibility(View.INVISIBLE);
			tv_bt_power_rate.setVisibility(View.INVISIBLE);
			iv_bt_power_rate.setVisibility(View.INVISIBLE);
			tv_si_power_rate.setVisibility(View.INVISIBLE);
			iv_si_power_rate.setVisibility(View.INVISIBLE);
		} else {
			tv_power_rate.setVisibility(View.VISIBLE);
			tv_power_rate.setText(String.valueOf(level)+"%");
			iv_power_rate.setVisibility(View.VISIBLE);
			// Only battery.setPercent is called. The breathing and six-index image views were
			// given the same LayerDrawable object in initDateAndBatteryBar, so they show the same
			// drawable.
			battery.setPercent(level);
			tv_bt_power_rate.setVisibility(View.VISIBLE);
			tv_bt_power_rate.setText(String.valueOf(level)+"%");
			iv_bt_power_rate.setVisibility(View.VISIBLE);
			tv_si_power_rate.setVisibility(View.VISIBLE);
			tv_si_power_rate.setText(String.valueOf(level)+"%");
			iv_si_power_rate.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * upload data row to server
	 */
	private void uploadToServer() {
		// Starts at most one upload and gives heart-rate rows priority. Breath rows also get sent
		// after a successful heart-rate sync in onSyncECGHRRecordService. Index rows are only sent
		// from here, when no heart-rate or breath rows were pending at this call.
		NetworkHelper nwhelper = Helper.network;
		if (!nwhelper.haveInternet(this,false)) {
			Log.i(TAG, "network was not working right now");
			return;
		}
		if (mNotUploadCount > 0) {
			CallService_AddECGHRRecord();
		} else if (mNotUploadBreathCount > 0) {
			CallService_AddECGBreathRecord();
		} else if (mNotUploadSixIndexCount > 0) {
			CallService_AddECGIndexRecord();
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		Dialog dialog;
		// Id 0 yields a null dialog, id 2 the login error, and any other id the network error;
		// both buttons only dismiss.
		switch (id) {
			case 0: {
				dialog = null;
				break;
			}
			case 2: {
				dialogBuilder.setMessage(getResources().getString(getStringId("ecg_api_resp_username_passwrod_error")));
				dialogBuilder.setPositiveButton(getResources().getString(getStringId("ecg_confirm")), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialogBuilder.setCancelable(true);
				dialog = dialogBuilder.create();
				break;
			}
		default: {
				dialogBuilder.setMessage(getResources().getString(getStringId("ecg_api_resp_network_error")));
				dialogBuilder.setPositiveButton(getResources().getString(getStringId("ecg_confirm")), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialogBuilder.setCancelable(true);
				dialog = dialogBuilder.create();
				break;
			}

		}
		dialogBuilder = null;
		return dialog;
	}
	
	// Service==============================================================
	private void CallService_AddECGHRRecord() {

		// The progress dialog stays up across the service chain; the receivers cancel it on
		// failure or when the chain ends.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")),true);
		Intent intent = new Intent();
		intent.setClass(this, AddECGHRRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		startService(intent);
	}

	private void CallService_SyncECGHRRecord(String version) {

		// Sends the stored login and the last heart-rate version; onSyncECGHRRecordService handles
		// the reply.
		Intent intent = new Intent();
		intent.setClass(this, SyncECGHRRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		intent.putExtra("id", ECGBox.startup.username);
		intent.putExtra("password", ECGBox.startup.password);
		intent.putExtra("version", version);
		startService(intent);
	}

	private void CallService_AddECGBreathRecord() {

		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		Intent intent = new Intent();
		intent.setClass(this, AddECGBreathRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		startService(intent);
	}

	private void CallService_AddECGIndexRecord() {

		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		Intent intent = new Intent();
		intent.setClass(this, AddECGIndexRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		startService(intent);
	}

	private void CallService_GetECGIndexResult() {

		// Builds a date window from 30 days before today at 00:00:00 to today at "24:00:00", so
		// every record of the current day is inside it. An empty strId is sent along.
		Calendar cal = Calendar.getInstance();
		String toDate = ECGIndexResultDataEntity.FORMAT_DATE.format(cal.getTime());
		cal.add(Calendar.DATE, -30);
		String fromDate = ECGIndexResultDataEntity.FORMAT_DATE.format(cal.getTime());
		String startDate = fromDate + " 00:00:00";
		String endDate = toDate + " 24:00:00";
		Intent intent = new Intent();
		intent.setClass(this, GetECGIndexResultByDateService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("strId", "");
		startService(intent);
	}

	private void CallService_SyncECGIndexResult(String version) {

		// Passes the locally stored index-result version as the point from which the sync
		// continues.
		Intent intent = new Intent();
		intent.setClass(this, SyncECGIndexResultService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		intent.putExtra("version", version);
		startService(intent);
	}

	private void CallService_GetECGIndexResultVersion() {

		// Carries no parameters; onGetECGIndexResultVersionService compares the version that comes
		// back against the local one.
		Intent intent = new Intent();
		intent.setClass(this, GetECGIndexResultVersionService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		startService(intent);
	}

	private void CallService_GetECGMeasCompositeIndex() {

		// Same 30-day window as CallService_GetECGIndexResult, formatted with the composite-index
		// entity's date format.
		Calendar cal = Calendar.getInstance();
		String toDate = ECGMeasCompositeIndexDataEntity.FORMAT_DATE.format(cal.getTime());
		cal.add(Calendar.DATE, -30);
		String fromDate = ECGMeasCompositeIndexDataEntity.FORMAT_DATE.format(cal.getTime());
		String startDate = fromDate + " 00:00:00";
		String endDate = toDate + " 24:00:00";
		Intent intent = new Intent();
		intent.setClass(this, GetECGMeasCompositeIndexByDateService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("strId", "");
		startService(intent);
	}

	private void CallService_SyncECGMeasCompositeIndex(String version) {

		// Continues the composite-index sync from the version passed in;
		// onSyncECGMeasCompositeIndexService stores the maxVersion it gets back.
		Intent intent = new Intent();
		intent.setClass(this, SyncECGMeasCompositeIndexService.class);
		intent.putExtra("fromActivity", "HeartRhythmNewActivity");
		intent.putExtra("version", version);
		startService(intent);
	}

	// Button handle=========================================================
	public void goToHistory(View view){
		// The heart-rate tab opens heart-rate history. Every other tab opens index history, but on
		// the breathing tab the history button is hidden and not clickable.
		if (nowViewId==0){
			Intent intent = new Intent();
			intent.setClass(HeartRhythmNewActivity.this,HeartRhythmHistoryActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(HeartRhythmNewActivity.this, IndexHistoryActivity.class);
			startActivity(intent);
		}
	}
	
	public void goToChart(View view){
		Intent intent = new Intent();
		intent.setClass(HeartRhythmNewActivity.this,HeartRhythmChartActivity.class);
		startActivity(intent);
	}
	
	public void goToUserCancel(View view){
		this.userCancel();
	}
	
	public void goToBle(View v){
		// The flag is set before the permission request, so the shared onRequestResult callback
		// knows to resume the Bluetooth flow.
		bt_or_share = true;
		startRequest(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
	}

	/**
	 * Starts a measurement session. It needs internet, keeps the screen on, sets up ECGBox if
	 * needed, and shows the failure panel when BLE is not ready. Otherwise it begins the scan or,
	 * if a session is already open, cancels it.
	 */
	private void onBtStart(){
		NetworkHelper nwhelper = Helper.network;
		if (!nwhelper.haveInternet(this,false)) {
			Toast.makeText(this, getResources().getString(getStringId("ecg_cannot_connect_to_internet")),Toast.LENGTH_SHORT).show();
		} else {
			// Keep screen on
			startWakeLock();
			if(!ECGBox.instant.isReady()){
				setupECG();
			}
			if(!ECGBox.instant.isBleReady()){
				rl_connection_failure.setVisibility(View.VISIBLE);
			}else{
				// Clears the signal counters and the R-R accumulators so a new run never inherits
				// the previous run's min, max, sum or list.
				resetTimer();
				signalCount = 0;
				preOverallSignalValue = 0;
				measuringFlag = false;

				totalRRMS = 0;
				maxRRInterval = -1;
				minRRInterval = -1;
				R2rList.clear();
				rrFilter = 0;
				// A second press while scanning or connected acts as a stop.
				if(currentMode == eMode.CONNECTION ||
						currentMode == eMode.CONNECTED){
					userCancel();
				}else{
					currentMode = eMode.CONNECTION;
					// Cleared so that saveEcgResult can tell that no data packet arrived during
					// this run.
					ecgData = null;
					setupBluetooth(true);
					iv_ble.setImageResource(RHelper.getDrawableId(mContext,"ecg_bluetooth_icon"));
					iv_bt_ble.setImageResource(RHelper.getDrawableId(mContext,"ecg_bluetooth_icon"));
					// six index tab
					iv_si_ble.setImageResource(RHelper.getDrawableId(mContext,"ecg_bluetooth_icon"));
					// With 500 ms per fade, each Bluetooth icon blinks once per second until
					// stopFlick or userCancel.
					startFlick(iv_ble, 500);
					startFlick(iv_bt_ble, 500);
					// six index tab
					startFlick(iv_si_ble, 500);
					// Ticks each second after one second. onConnect's resetTimer cancels it;
					// otherwise WaitingTimerTask shows the failure panel after ECG_BLE_WAIT_TIME
					// ticks.
					timer_wait_connected = new Timer();
					timer_wait_connected.schedule(new WaitingTimerTask(),1000,1000);
				}
			}
		}
	}

	@Override
	protected void onRequestResult(int code) {
		// Code 334 resumes the pending action, and any other code shows the permission toast.
		// Before Bluetooth starts, GPS is requested when needGps says so, and onGpsEnableResult
		// then calls onBtStart.
		if (code==334){
			if (bt_or_share){
				if (!needGps()){
					onBtStart();
				} else {
					requestForGps();
				}
			} else {
				goShare();
			}
		} else {
			Toast.makeText(this,getResources().getString(getStringId("feature_need_permission")),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onGpsEnableResult(int code) {
		if (code==334){
			onBtStart();
		} else {
			Toast.makeText(this,getResources().getString(getStringId("need_turn_on_gps")),Toast.LENGTH_SHORT).show();
		}
	}

	public void goToShare(View view){
		bt_or_share = false;
		startRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
	}

	private void goShare(){
		// Captures the main layout when it exists; otherwise it falls back to the window's root
		// view.
		View cScreen = getWindow().getDecorView().findViewById(RHelper.getId(this,"relativeLayout_main"));
		if (cScreen==null){
			cScreen = getWindow().getDecorView().getRootView();
		}
		cScreen.setDrawingCacheEnabled(true);
		// The bitmap is copied before the drawing cache is turned off, because turning it off
		// throws the cache away.
		Bitmap bmpScreen = Bitmap.createBitmap(cScreen.getDrawingCache());
		cScreen.setDrawingCacheEnabled(false);
		BmpHelper bmp = Helper.bmp;
		// Tries external storage first and falls back to internal storage when the external save
		// returns null.
		File tmpFile = bmp.saveBmpToExternal(bmpScreen,"ECG_HeartRateResult.png");
		if (tmpFile==null){
			tmpFile = bmp.saveBmpToInternal(this,bmpScreen,"ECG_HeartRateResult.png");
		}
		Uri uri;
		// Below Android M a plain file URI is used. From M on the URI comes from FileProvider with
		// the authority in the startup config.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			uri = Uri.fromFile(tmpFile);
		} else {
			uri = FileProvider.getUriForFile(this,ECGBox.startup.fileProviderAuthority,tmpFile);
		}
		String shareText = getString(getStringId("ecg_share_from")) + getString(getStringId("app_name")) + " " + getString(getStringId("ecg_heart_rhythm_title")) + "\n\n";
		NetworkHelper nwhelper = Helper.network;
		nwhelper.shareCheckResult(this, shareText, getString(getStringId("ecg_str_share_link")), uri);
	}
	
	// Activity Switch=========================================================
	private void gotoMeasuring() {

		Log.d(TAG, "gotoMeasuring()");
		playBeatAnim();
		rl_connected.setVisibility(View.GONE);
		rl_signal_unstable_warning.setVisibility(View.GONE);
		rl_connection_failure.setVisibility(View.GONE);
		rl_measuring_poor.setVisibility(View.GONE);
		rl_measuring.setVisibility(View.VISIBLE);
		// The mode is set before resetTimer. resetTimer cancels the signal-wait timer started in
		// onConnect and reloads trackingTimes, which is 60 on this tab, and that value then goes
		// into pb_timeout.
		currentMode = eMode.TRACKING_COUNT_DOWN;
		resetTimer();
		measuringTitleTv.setText(getResources().getString(getStringId("ecg_measuring_title")));
		tv_timeout.setText("01:00");
		pb_timeout.setProgress(trackingTimes);
		
		timer_tracking = new Timer();
		timer_tracking.schedule(new TrackingTimerTask(), 1000, 1000);
		// The data watchdog starts at once and ticks every second alongside the one-second
		// tracking timer.
		noSignalTimes = ECG_NO_SIGNAL_WAIT_TIME;
		timer_wait_signal_ready = new Timer();
		timer_wait_signal_ready.schedule(new WaitingNoSignalTask(), 0,1000);
	}
	
	private void gotoSixMeasuring() {

		Log.d(TAG, "gotoSixMeasuring");
		playBeatAnim();
		rl_connected.setVisibility(View.GONE);
		rl_signal_unstable_warning.setVisibility(View.GONE);
		rl_connection_failure.setVisibility(View.GONE);
		rl_measuring_poor.setVisibility(View.GONE);
		rl_measuring.setVisibility(View.VISIBLE);
		// On this tab the progress bar shows the part of the R-R goal still missing, starting at
		// 100, instead of time left.
		currentMode = eMode.TRACKING_COUNT_DOWN;
		resetTimer();
		measuringTitleTv.setText(getResources().getString(getStringId("ecg_measuring_title")));
		tv_timeout.setText("100%");
		pb_timeout.setProgress(100);
		// The spread label starts at zero in white; TrackingTimerTask turns it red once the spread
		// exceeds 30 percent.
		tv_rrSpread.setText("0.0%");
		tv_rrSpread.setTextColor(Color.WHITE);

		timer_tracking = new Timer();
		timer_tracking.schedule(new TrackingTimerTask(), 1000, 1000);
		noSignalTimes = ECG_NO_SIGNAL_WAIT_TIME;
		timer_wait_signal_ready = new Timer();
		timer_wait_signal_ready.schedule(new WaitingNoSignalTask(), 0, 1000);
	}
	
	private void gotoMeasuringPoor() {

		Log.d(TAG, "gotoMeasuringPoor()");
		// Drops the run's R-R data and flag the same way onBtStart does, then shows only the
		// poor-signal panel.
		measuringFlag = false;
		resetTimer();
		totalRRMS = 0;
		maxRRInterval = -1;
		minRRInterval = -1;
		R2rList.clear();
		rrFilter = 0;
		rl_connected.setVisibility(View.GONE);
		rl_signal_unstable_warning.setVisibility(View.GONE);
		rl_connection_failure.setVisibility(View.GONE);
		rl_measuring_poor.setVisibility(View.VISIBLE);
		rl_measuring.setVisibility(View.GONE);
	}
	// Widget========================================================-
	private void findView() {
		// One try block covers every init step, so an exception in any step skips the steps after
		// it and only logs. The tab bar is inflated first.
		try {
	        LinearLayout tabbar = (LinearLayout) findViewByName("ll_tabbar");
			setTabbar(tabbar);
	        initDashboard();
	        initToolbar();
	        initConnectedPanel();
	        initConnectionFailurePanel();
	        initSignalUnstablePanel();
	        initMeasuringSignalPoorPanel();
	        initMeasuringPanel();
	        initDateAndBatteryBar();
	        initNoConnectPanel();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	TextView tv_record_time = null;
	TextView tv_power_rate = null;
	ImageView iv_power_rate = null;
	
	ImageView iv_ble = null;
	ImageView iv_bt_ble = null;
	TextView tv_HR = null;
	TextView tv_vitality_age = null;
	TextView tv_ecg_vitality_age_unit = null;
	TextView tv_stress = null;
	ImageView iv_stress_unit = null;
	TextView tv_mood = null;
	ImageView iv_mood_unit = null;
	int mNotUploadBreathCount = 0;
	/**
	 * Any lookup failure is swallowed without logging, which leaves later fields null.
	 */
	private void initDashboard() {
		try {
	        tv_HR = (TextView) findViewByName("tv_HR");
	        tvUploadCount = (TextView) findViewByName("tvUploadCount");
	        tv_vitality_age = (TextView) findViewByName("tv_vitality_age");
	        tv_ecg_vitality_age_unit = (TextView) findViewByName("tv_ecg_vitality_age_unit");
	        tv_stress = (TextView) findViewByName("tv_stress");
	        tv_mood = (TextView) findViewByName("tv_mood");
	        iv_stress_unit = (ImageView) findViewByName("iv_stress_unit");
	        iv_mood_unit = (ImageView) findViewByName("iv_mood_unit");
	        tv_HR_measuring = (TextView) findViewByName("tv_HR_measuring");
		} catch (Exception e) {
		}
	}
	
	private void initDateAndBatteryBar() {
		tv_record_time = (TextView) findViewByName("tv_record_time");
		tv_record_time.setVisibility(View.GONE);
		tv_power_rate = (TextView) findViewByName("tv_power_rate");
		iv_power_rate = (ImageView) findViewByName("iv_power_rate");
		
        // One LayerDrawable is placed in all three battery image views and wrapped by battery, so
        // one setPercent call changes what all three show.
        LayerDrawable rd = (LayerDrawable)getResources().getDrawable(RHelper.getDrawableId(mContext,"ecg_battery"));
        iv_power_rate.setImageDrawable(rd);
        battery = new BatteryResource(mContext, rd, BatteryResource.MODE.NORMAL);
        
        tv_bt_record_time = (TextView) findViewByName("tv_bt_record_time");
		tv_bt_record_time.setVisibility(View.GONE);
		iv_bt_power_rate = (ImageView) findViewByName("iv_bt_power_rate");
		tv_bt_power_rate = (TextView) findViewByName("tv_bt_power_rate");
		iv_bt_power_rate.setImageDrawable(rd);
		
		// six index tab
		tv_si_record_time = (TextView) findViewByName("tv_si_record_time");
		tv_si_record_time.setVisibility(View.GONE);
		iv_si_power_rate = (ImageView) findViewByName("iv_si_power_rate");
		tv_si_power_rate = (TextView) findViewByName("tv_si_power_rate");
		iv_si_power_rate.setImageDrawable(rd);
	}
	
	
	TextView tv_si_record_time = null;
	TextView tv_si_power_rate = null;
	ImageView iv_si_power_rate = null;
	ImageView iv_si_ble = null;
	int mNotUploadSixIndexCount = 0;
	private void initToolbar() {
		iv_ble = (ImageView) findViewByName("iv_ble");
		iv_bt_ble = (ImageView) findViewByName("iv_bt_ble");
		iv_si_ble = (ImageView) findViewByName("iv_si_ble");
	}
	
	final int goalRRMS = 150000;
	
	/**
	 * Running sum of every accepted R-R interval, in the units getR2r returns. It keeps growing
	 * after R2rList stops, and it ends the six-index run once it passes 150000.
	 */
	int totalRRMS = 0;
	TextView lb_rrSpread = null;
	TextView tv_rrSpread = null;
	/**
	 * Accepted R-R intervals in arrival order. They feed the outlier filter in onReceive and are
	 * saved as a comma-separated string by saveEcgResult.
	 */
	List<Integer> R2rList = new ArrayList<Integer>();
	int rrFilter = 0;
	
	RelativeLayout rl_connection_failure = null;
	RelativeLayout rl_connected =  null;
	TextView tv_power_rate_big = null;
	ImageView iv_power_rate_big = null;
	RelativeLayout rl_signal_unstable_warning = null;
	/**
	 * Also keeps the countdown text view used while waiting for signal, and builds battery_big on
	 * the LARGER battery drawable.
	 */
	private void initConnectedPanel() {
		try {
			rl_connected = (RelativeLayout)findViewByName("rl_connected");
			tv_power_rate_big = (TextView)findViewByName("tv_power_rate_big");
			iv_power_rate_big = (ImageView) findViewByName("iv_power_rate_big");
	        LayerDrawable rd = (LayerDrawable)getResources().getDrawable(RHelper.getDrawableId(mContext,"ecg_battery_big"));
	        iv_power_rate_big.setImageDrawable(rd);
	        battery_big = new BatteryResource(mContext, rd, BatteryResource.MODE.LARGER);
	        tv_power_rate_big.setVisibility(View.INVISIBLE);
			iv_power_rate_big.setVisibility(View.INVISIBLE);
			signalWaitCountTv = (TextView) findViewByName("textView_connect_count");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void initConnectionFailurePanel() {
		try {
			rl_connection_failure = (RelativeLayout)findViewByName("rl_connection_failure");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	private void initSignalUnstablePanel() {
		try {
	        rl_signal_unstable_warning = (RelativeLayout)findViewByName("rl_signal_unstable_warning");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	RelativeLayout rl_measuring = null;
	TextView tv_HR_measuring = null;
	ImageView iv_beat = null;
	RelativeLayout rl_measuring_poor = null;
	
	TextView tv_timeout;
	ProgressBar pb_timeout;
	TextView measuringTitleTv;
	TextView signalWaitCountTv;
	private void initMeasuringPanel() {
		try {
	        rl_measuring = (RelativeLayout)findViewByName("rl_measuring");
	        tv_timeout = (TextView) findViewByName("tv_timeout");
	        pb_timeout = (ProgressBar) findViewByName("pb_timeout");
	        lb_rrSpread = (TextView) findViewByName("label_rrSpread");
	        tv_rrSpread = (TextView) findViewByName("tv_rrSpread");
			// The progress maximum depends on the tab at call time: 60 seconds for heart rate,
			// otherwise 100 percent. setHeartRhythmView and setSixIndexView call this again after
			// switching tabs.
			if (nowViewId==0){
				pb_timeout.setMax(ECG_MEASURE_TIME);
				pb_timeout.setProgress(ECG_MEASURE_TIME);
			} else {
				pb_timeout.setMax(100);
				pb_timeout.setProgress(100);
			}
	        measuringTitleTv = (TextView)findViewByName("tv_measuring_label");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	private void initMeasuringSignalPoorPanel() {
		try {
			rl_measuring_poor = (RelativeLayout)findViewByName("rl_measuring_poor");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}

	}
	private RelativeLayout rl_bt_no_connection = null;
	private void initNoConnectPanel() {
		try {
			rl_bt_no_connection = (RelativeLayout)findViewByName("rl_bt_no_connection");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	
	// Animation=============================================================
	private void playBeatAnim(){
		Log.d(TAG, "playBeatAnim()");

		// The view is looked up on each call, and its drawable must be an AnimationDrawable or the
		// cast throws.
		runOnUiThread(new Runnable() {

			public void run() {
				iv_beat = (ImageView)findViewByName("iv_beat");
				AnimationDrawable ad = (AnimationDrawable)iv_beat.getDrawable();
				ad.start();
			}
		});
	}
	// Event=============================================================

	ECGBoxData ecgData = null;
	
	/**
	 * TrackingTimerTask calls this from its timer thread, so all the work is posted to the UI
	 * thread.
	 */
	private void saveEcgResult() {
		Log.d(TAG, "saveEcgResult");
		this.runOnUiThread(new Runnable() {
			public void run() {
				// userCancel comes first and stops the timers and BLE and hides every panel. It
				// does not clear R2rList, ecgData or batteryValue, which the branches below still
				// read.
				userCancel();

				if (ecgData == null) {

					rl_signal_unstable_warning.setVisibility(View.VISIBLE);
				} else if (nowViewId != 0) {
					
					// The measuring panel userCancel just hid is shown again only to display the
					// completion title for two seconds.
					rl_measuring.setVisibility(View.VISIBLE);
					measuringTitleTv.setText(getResources().getString(getStringId("ecg_measuring_complete")));
					new Handler().postDelayed(new Runnable(){
						public void run() {
							rl_measuring.setVisibility(View.INVISIBLE);
						}
					}, 2000);
					
					// Only positive levels are stored, so an unknown -1 never overwrites the last
					// known level.
					if (batteryValue >0) {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HeartRhythmNewActivity.this);
						preferences.edit().putInt("PREF_ECG_BATTERY_LEVEL", batteryValue).apply();
					}
					
					String result = "";
					// List.toString gives "[812, 790, 805]", and stripping brackets and spaces
					// leaves "812,790,805".
					result = R2rList.toString().replace("[","").replace("]","").replace(" ","");
					ECGIndexRecordDataSource IndexData = new ECGIndexRecordDataSource(getApplicationContext());
					ECGIndexRecordDataEntity tmpIndexData =  new ECGIndexRecordDataEntity();
					tmpIndexData.setRecordTime(IndexData.getNowSystemTimeZone());
					tmpIndexData.setType("6");
					tmpIndexData.setR2r(result);
					tmpIndexData.setMacAddress(ecgMacAddress);
					tmpIndexData.setStatus("A");
					tmpIndexData.setMemo("");
					tmpIndexData.setServerId(ECGIndexRecordDataEntity.DEFAULT_SERVER_ID);
					tmpIndexData.setLastUpdate("");
					tmpIndexData.setUpdate(1);
					IndexData.insertECGIndexRecord(tmpIndexData);
					
					Log.d(TAG, "last Size: "+R2rList.size());
					for (int i=0 ; i<R2rList.size() ; i++) {
						Log.d(TAG, "R2rList["+i+"]: "+String.valueOf(R2rList.get(i)));
					}
					Log.d(TAG, result);
					
					// Recounting before uploadToServer makes the new row count toward the choice
					// of which upload starts.
					updateNotUploadCount();
					showBatteryLevel();
					uploadToServer();
					
				} else { //for Heart rate
							
					// All four values must be positive. If any of them is zero or less, the
					// warning panel appears and no heart-rate row is written.
					if (!(ecgData.getHeartage() > 0 && ecgData.getHeartbeat() > 0 && ecgData.getMood() > 0 && ecgData.getStress() > 0) ) {
						rl_signal_unstable_warning.setVisibility(View.VISIBLE);
					} else {
					
						rl_measuring.setVisibility(View.VISIBLE);
						measuringTitleTv.setText(getResources().getString(getStringId("ecg_measuring_complete")));
						ecgData.setMacAddress(ecgMacAddress);
						// The MAC address with colons removed, saved in onConnect, is stamped on
						// the record before the insert.
						getDBHelper().insertECGHRRecord(ecgData);
						
						if (batteryValue >0) {
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HeartRhythmNewActivity.this);
							preferences.edit().putInt("PREF_ECG_BATTERY_LEVEL", batteryValue).apply();
						}
						updateNotUploadCount();
						showBatteryLevel();
						uploadToServer();
						
						new Handler().postDelayed(new Runnable(){
							public void run() {
								rl_measuring.setVisibility(View.INVISIBLE);
							}
						}, 2000);
					}
					
				}
				
				// Only the heart-rate dashboard is reloaded here; the six-index results refresh
				// later, when the sync receivers finish.
				if (nowViewId==0){
					refreshLastHrRecord();
				}
			}
		});
	}
	
	
	private void refreshLastHrRecord() {
		// The first element of the returned list fills the dashboard; an empty or null list resets
		// the fields to "--".
		ArrayList<ECGHRRecordDataEntity> listHrTrend = this.getDBHelper().getLastECGHRRecord();
		
		if (listHrTrend != null && listHrTrend.size() > 0) {
			
			tv_HR.setText(""+ listHrTrend.get(0).getHeartbeat());
			tv_vitality_age.setText(""+ listHrTrend.get(0).getVitalityAge());
			tv_ecg_vitality_age_unit.setTextColor(getColorByName("ecg_blue_title"));
			tv_stress.setText(""+ listHrTrend.get(0).getPressure());

			// Emotion index buckets: 0 to 20 shows 1, 21 to 40 shows 2, 41 to 60 shows 3, 61 to 80
			// shows 4 and above 80 shows 5. For example, 55 shows 3, and a negative index leaves
			// the text unchanged.
			int moodInfo = listHrTrend.get(0).getEmoIndex();
			if (moodInfo >=0 && moodInfo <=20) {
				tv_mood.setText("1");
			}
			if (moodInfo > 20 && moodInfo <=40) {
				tv_mood.setText("2");
			}
			if (moodInfo > 40 && moodInfo <=60) {
				tv_mood.setText("3");
			}
			if (moodInfo > 60 && moodInfo <=80) {
				tv_mood.setText("4");
			}
			if (moodInfo > 80) {
				tv_mood.setText("5");
			}

			// The mood and stress icons are chosen from the raw index values, not the bucket.
			iv_mood_unit.setImageResource(RHelper.getMoodId(mContext,listHrTrend.get(0).getEmoIndex()));
			iv_stress_unit.setImageResource(RHelper.getStressId(mContext,listHrTrend.get(0).getPressure()));
			
				tv_record_time.setVisibility(View.VISIBLE);
				tv_record_time.setText(listHrTrend.get(0).getRecordTimeForLast());
		} else {
			tv_record_time.setText("");
			tv_vitality_age.setText("--");
			tv_stress.setText("--");
			tv_mood.setText("--");
			tv_ecg_vitality_age_unit.setTextColor(getColorByName("ecg_trend_text_gray"));
			// -1 asks RHelper for the icons used when no record exists.
			iv_stress_unit.setImageResource(RHelper.getStressId(mContext,-1));
			iv_mood_unit.setImageResource(RHelper.getMoodId(mContext,-1));
		}
	}
	// State=================================================================
	BluetoothDevice bleDevice = null;
	
	/**
	 * Written from the UI thread and read when buttons are pressed; onDestroy uses it to decide
	 * whether ECGBox must be stopped.
	 */
	eMode currentMode = eMode.READY;
	Timer timer_wait_signal_ready;
	Timer timer_tracking;
	Timer timer_wait_connected;
	/**
	 * Decremented once per second by TrackingTimerTask; resetTimer reloads it.
	 */
	int trackingTimes = 60;
	/**
	 * Decremented by WaitingTimerTask; the failure panel appears when it reaches zero.
	 */
	int waittingTimes = 10;
	/**
	 * Decremented by WaitingSignalTask after each display; resetTimer and the task itself put it
	 * back to ECG_SIGNAL_WAIT_TIME.
	 */
	int signalTimes = 15;
	int noSignalTimes = 2;
	/**
	 * Score from 0 to 3 kept by the overall-quality listener; measuring starts when it reaches 3.
	 */
	int signalCount = 0;
	int preOverallSignalValue = 0;

	int batteryValue = -1;
	private BatteryResource battery = null;
	private BatteryResource battery_big = null;
	
	/**
	 * MAC address with colons removed; it is passed to breathing training and stamped on saved
	 * records.
	 */
	String  ecgMacAddress = "";
	
	/**
	 * Cancels all three timers and reloads their counters. The tracking length depends on
	 * nowViewId at call time, so the tab has to be set before this runs.
	 */
	private void resetTimer(){
		Log.d(TAG, "resetTimer()");
		if(timer_wait_signal_ready != null){
			timer_wait_signal_ready.cancel();
			timer_wait_signal_ready = null;
		}
		signalTimes = ECG_SIGNAL_WAIT_TIME;
		if(timer_tracking != null){
			timer_tracking.cancel();
			timer_tracking = null;
		}
		
		if (nowViewId==2){
			trackingTimes = ECG_SIX_MEASURE_TIME;
		} else {
			trackingTimes = ECG_MEASURE_TIME;
		}
		
		if(timer_wait_connected != null){
			timer_wait_connected.cancel();
			timer_wait_connected = null;
		}
		waittingTimes = ECG_BLE_WAIT_TIME;
	}
	/**
	 * Returns everything to READY. It stops the icon blink, clears the measuring flag and
	 * counters, hides every panel including the no-connection notice, stops ECGBox, then refreshes
	 * counts and battery and lets the screen sleep.
	 */
	private void userCancel(){
		Log.d(TAG, "userCancel()");
		stopFlick(iv_ble);
		stopFlick(iv_bt_ble);
		// six index tab
		stopFlick(iv_si_ble);
			iv_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
			iv_bt_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
			// six index tab
			iv_si_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
		measuringFlag = false;
		resetTimer();
		preBeatCount = 0;
		signalCount = 0;
		preOverallSignalValue = 0;
		rl_measuring.setVisibility(View.GONE);
		rl_connection_failure.setVisibility(View.GONE);
		rl_connected.setVisibility(View.GONE);
		rl_signal_unstable_warning.setVisibility(View.GONE);
		rl_measuring_poor.setVisibility(View.GONE);
		rl_bt_no_connection.setVisibility(View.GONE);
		currentMode = eMode.READY;
		// Passing false here also resets the three icons to the off image and calls
		// ECGBox.instant.stop.
		setupBluetooth(false);
		updateNotUploadCount();
		showBatteryLevel();
		releaseWakeLock();
	}
	
	private void setupBluetooth(Boolean turnOn){
		// true starts a scan; connect events then arrive through onBleStatusChange.
		if(turnOn){
			ECGBox.instant.scan();
		}else{
			iv_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
			iv_bt_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
			// six index tab
			iv_si_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_off_bluetooth_icon"));
			ECGBox.instant.stop();
		}
	}
	
	boolean measuringFlag = false;

	/**
	 * return device profile
	 */
	private NskAlgoProfile getProfileFromView() {
		// Builds a profile from fixed values. A date parse failure only leaves dob unset, while
		// any other exception makes the method return null.
		NskAlgoProfile nskProfile = null;
		try {
			nskProfile = new NskAlgoProfile();
			nskProfile.name = "aaa";
			nskProfile.height = 170;
			nskProfile.weight = 100;
			try {
				nskProfile.dob = new SimpleDateFormat("yyyy-MM-dd").parse("1987-07-02");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			nskProfile.gender = true;
		} catch (Exception e) {
			nskProfile = null;
			e.printStackTrace();
		}
		return nskProfile;
	}

	/**
	 * flick effect
	 * 
	 * @param view
	 *            view that flick
	 * @param FlickTime
	 *            time interval between on and off
	 */
	private static void startFlick(final View view, int FlickTime) {

		if (null == view) {
			return;
		}

		// Fades from fully visible to invisible over FlickTime ms, then reverses, without end; one
		// full blink lasts twice FlickTime.
		final Animation animation = new AlphaAnimation(1, 0); // Change alpha
																// from fully
																// visible to
																// invisible
		animation.setDuration(FlickTime);
		animation.setInterpolator(new LinearInterpolator()); // do not alter
																// animation rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation
														// indefinitely
		animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the
													// end so the button will
													// fade back in
		view.startAnimation(animation);
	}

	/**
	 * stop flick effect
	 * 
	 * @param view
	 *            view that flick
	 */
	private static void stopFlick(final View view) {
		if (null == view) {
			return;
		}
		// Clearing the animation leaves the view fully visible again.
		view.clearAnimation();
	}

	// Class=================================================================
	int preBeatCount = 0;

	ECGBox.onSignalQualityReceiveListener onSignalQualityReceive = new ECGBox.onSignalQualityReceiveListener() {

		@Override
		public void onReceive(NskAlgoSignalQuality signalQuality) {
			Log.i(TAG, "onSignalQualityReceive="+signalQuality.toString());
		}
	};

	/**
	 * Largest and smallest accepted R-R interval of the run; -1 means none yet, and onBtStart and
	 * gotoMeasuringPoor reset both.
	 */
	int maxRRInterval;
	int minRRInterval;

	/**
	 * Keeps a score that rises by one when the overall quality holds or improves and falls by one
	 * when it drops, bounded to 0 to 3. Starting from 0, readings 40, 50, 50 give 1, 2, 3 and
	 * start measuring.
	 */
	ECGBox.onOverallSignalQualityReceiveListener onOverallSignalQualityReceiveListener = new ECGBox.onOverallSignalQualityReceiveListener() {

		@Override
		public void onReceive(final int overallSignalValue) {
			if(nowViewId == 0 ||
					nowViewId == 2){
				Log.i(TAG, "onOverallSignalQualityReceive="+overallSignalValue+" preOverallSignalValue="+preOverallSignalValue);
				// A zero reading leaves the score alone, but it is still saved as the previous
				// value, so the next non-zero reading counts as a rise.
				if (overallSignalValue != 0) {
					if (overallSignalValue >= preOverallSignalValue) {
						if (signalCount < 3) {
							signalCount++;
						}
					} else {
						if (signalCount > 0) {
							signalCount--;
						}
					}
					Log.i(TAG, "signalCount="+signalCount+" measuringFlag="+measuringFlag);
					if (signalCount >= 3) {
						// measuringFlag makes the switch to the measuring screen happen once per
						// run; the beat count at that moment becomes the baseline.
						if (!measuringFlag) {
							measuringFlag = true;
							preBeatCount = ecgData.getHeartbeat();
							runOnUiThread(new Runnable() {
								public void run() {
									if(nowViewId==0){
										gotoMeasuring();
									}else{
										gotoSixMeasuring();
									}

								}
							});
						}
					} else {
						if (signalCount <= 0) {
							runOnUiThread(new Runnable() {
								public void run() {
								}
							});
						}
					}
				}
				// The previous value updates on every reading on tabs 0 and 2, zero included.
				preOverallSignalValue = overallSignalValue;
			}
		}
	};
	ECGBox.onBleStatusChangeListener onBleStatusChange = new ECGBox.onBleStatusChangeListener() {
		@Override
		public void onConnect(final String macAddress, final BluetoothDevice device) {
			Log.d(TAG, "onBleStatusChange onConnect()");
			if(nowViewId == 0 ||
					nowViewId == 2){
				runOnUiThread(new Runnable() {
					public void run() {
						bleDevice = device;
						// The colons are stripped before the address is logged, stored and passed
						// on.
						ecgMacAddress = macAddress.replace(":", "");
						Log.d(TAG, "macAddress="+ecgMacAddress);
						if(currentMode != eMode.CONNECTED){
							Log.d(TAG, "eMode.CONNECTED");
							currentMode = eMode.CONNECTED;
							// Cancels the connection timer started in onBtStart, so the failure
							// panel will not appear after connecting.
							resetTimer();
							rl_measuring_poor.setVisibility(View.GONE);
							signalWaitCountTv.setText(String.valueOf(signalTimes));
							hideBatteryLevelInMeasuring();
							rl_connected.setVisibility(View.VISIBLE);
							timer_wait_signal_ready = new Timer();
							timer_wait_signal_ready.schedule(new WaitingSignalTask(),1000,1000);
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						bleDevice = device;
						ecgMacAddress = macAddress.replace(":", "");
						if(currentMode != eMode.CONNECTED){

							currentMode = eMode.CONNECTED;
							resetTimer();
							stopFlick(iv_ble);
							stopFlick(iv_bt_ble);
							stopFlick(iv_si_ble);
							iv_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_bluetooth_icon"));
							iv_bt_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_bluetooth_icon"));
							// six index tab
							iv_si_ble.setImageResource(RHelper.getDrawableId(mContext, "ecg_bluetooth_icon"));
						}
					}
				});
			}

		}

		@Override
		public void onDisconnect() {
			Log.d(TAG, "onBleStatusChange onDisconnect()");
			runOnUiThread(new Runnable() {
				public void run() {
					if(rl_connection_failure.getVisibility() == View.VISIBLE
							|| rl_connected.getVisibility() == View.VISIBLE
							|| rl_signal_unstable_warning.getVisibility() == View.VISIBLE
							|| rl_measuring.getVisibility() == View.VISIBLE
							|| rl_measuring_poor.getVisibility() == View.VISIBLE){
						Log.d(TAG, "onDisconnect() View.VISIBLE");
						userCancel();
						bleDevice = null;
						rl_signal_unstable_warning.setVisibility(View.VISIBLE);
					}else{
						Log.d(TAG, "onDisconnect() no View.VISIBLE");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								userCancel();
							}
						});
					}
				}
			});
		}

		@Override
		public void onVersion(String version) {
			
		}

		@Override
		public void onBattery(int level) {
			Log.d(TAG, "onBleStatusChange onBattery() "+level);
			if (level > 0) {
				batteryValue = level;
				runOnUiThread(new Runnable() {
					public void run() {
						showBatteryLevelInMeasuring(batteryValue);
					}
				});
			}
		}
	};

	ECGBox.onECGBoxReceiveListener onReceive = new ECGBox.onECGBoxReceiveListener() {
		@Override
		public void onReceive(final ECGBoxData data,int pakType) {
			if (nowViewId == 0 || nowViewId==2) {

				ecgDataFlag = true;
				noSignalTimes = ECG_NO_SIGNAL_WAIT_TIME;
				ecgData = data;

				if (pakType == 4 && measuringFlag &&  nowViewId==2) {


					boolean isAdd =true;
					float diff = 0f;

					// The filter needs more than three stored intervals, so the first four are
					// accepted without a check.
					if (R2rList.size()>3){

						int R1 = R2rList.get(R2rList.size()-3);
						int R2 = R2rList.get(R2rList.size()-2);
						int R3 = R2rList.get(R2rList.size()-1);

						float  avg = (float)(R1 + R2 + R3)/3f;
						// Percentage gap between the last three intervals' mean and the new one.
						// For 800, 820 and 780 the mean is 800: a new 1100 gives -37.5 and is
						// dropped, while 600 gives 25 and is kept.
						diff = (avg - (float)data.getR2r() ) / avg * 100f;

						if (Math.abs(diff) < 35){
							isAdd = true;
						} else {
							isAdd = false;
						}

						if (!isAdd){
							Log.d(TAG,"filter: R1 = "+R1+", R2 = "+R2+", R3 = "+R3);
							Log.d(TAG,"filter: isAdd = "+isAdd+", diff = "+Math.abs(diff)+"%, data = "+data.getR2r());
						}
					}

					if(isAdd) {
						// Min and max track every accepted interval, including ones that come
						// after the list has stopped growing.
						if (maxRRInterval == -1 || maxRRInterval < data.getR2r()) {
							maxRRInterval = data.getR2r();
						}
						if (minRRInterval == -1 || minRRInterval > data.getR2r()) {
							minRRInterval = data.getR2r();
						}

						// Once the sum reaches 150000 the list stops growing, but the sum keeps
						// adding, so the list may hold fewer intervals than the sum covers.
						if (totalRRMS < 150000) {
							R2rList.add(data.getR2r());
						}
						totalRRMS += data.getR2r();
						if (R2rList.size() > 0) {
							// totalRRMS / size is integer division done before the float
							// conversion. For example, 2401 / 3 gives 800, and a max of 900 with a
							// min of 700 then gives a spread of 25 percent.
							float nowAvg = totalRRMS / R2rList.size();
							float spread = ((float) (maxRRInterval - minRRInterval)) / nowAvg * 100f;
							Log.d(TAG,"realtime rrSpread: "+String.format("%3.2f", spread)
									+ "%"
									+ "\t\t, maxRRInterval: " + maxRRInterval
									+ "\t\t, minRRInterval: " + minRRInterval
									+ "\t\t, nowRRInterval: " + data.getR2r()
									+ "\t\t, diff = " + String.format("%3.2f", Math.abs(diff))
									+ "%"
									+ "\t\t, totalRRMS: " + totalRRMS
									+ "\t\t, count: " + R2rList.size());
						}
					}
				}

				Log.i(TAG,data.toString());
				runOnUiThread(new Runnable() {
					public void run() {
						if (tv_HR_measuring != null)
							tv_HR_measuring.setText(ecgData.getHeartRate()==0?"--":new StringBuilder(String.valueOf(ecgData.getHeartRate())).toString());

					}
				});
			}

		}
	};

	/**
	 * Set by every data packet and cleared by WaitingNoSignalTask, which only decrements its
	 * counter on ticks where no packet arrived in between.
	 */
	boolean ecgDataFlag = false;
	/**
	 * Shows the remaining seconds and then decrements them. Counting from 15, the fifteenth tick
	 * drops the count to zero, which cancels the run and shows the unstable-signal warning.
	 */
	public class WaitingSignalTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					signalWaitCountTv.setText(String.valueOf(signalTimes));
				}
			});
			
			signalTimes--;
			Log.d(TAG, "signalTimesConfig="+signalTimes+" ");
			if (signalTimes <= 0) {
				signalTimes = ECG_SIGNAL_WAIT_TIME;
				runOnUiThread(new Runnable() {
					public void run() {
						userCancel();
						rl_signal_unstable_warning.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	
	/**
	 * Decrements noSignalTimes on each tick that saw no packet since the previous tick.
	 */
	public class WaitingNoSignalTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "WaitingNoSignalTask timer="+noSignalTimes+" ecgDataFlag="+ecgDataFlag);
			if (ecgDataFlag) {
				ecgDataFlag = false;
			}else{
				noSignalTimes--;
				if(noSignalTimes <=0){
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			}
		}
	}
	
	/**
	 * Each second it lowers trackingTimes and posts the display update, then checks the end
	 * conditions on the timer thread.
	 */
	public class TrackingTimerTask extends TimerTask {
		@Override
		public void run() {
			trackingTimes--;
			Log.d(TAG, "TrackingTimerTask trackingTimes="+trackingTimes);
			if(ecgData != null){
				Log.d(TAG, "ecgData.getHeartbeat()="+ecgData.getHeartbeat()+" preBeatCount="+preBeatCount);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					if (nowViewId==0) {

						// Formats the remaining seconds as mm:ss; 45 becomes "00:45".
						tv_timeout.setText(new StringBuilder(String.format("%02d", trackingTimes / 60)).append(":").append(String.format("%02d", trackingTimes % 60)).toString());
						pb_timeout.setProgress(trackingTimes);
					} else if(nowViewId==2){
						// Progress is the share of the 150000 R-R goal, capped at 100, and the bar
						// shows what remains. A total of 75000 gives 50, so it shows "50%".
						float progress = (float)totalRRMS / 150000f * 100f;
						if (progress>100){
							progress=100;
						}
						tv_timeout.setText(new StringBuilder(String.format("%02d", 100-Math.round(progress))).append("%").toString());
						pb_timeout.setProgress(100-Math.round(progress));

						if(R2rList.size() > 0) {

							float spread = ((float) (maxRRInterval - minRRInterval)) / ((float) (totalRRMS / R2rList.size())) * 100f;
							tv_rrSpread.setText(new StringBuilder(String.format("%3.1f", spread)).append("%").toString());
							// A spread above 30 percent turns the label red and adds the
							// no-reference note on a second line.
							if (spread > 30) {
								tv_rrSpread.setTextColor(Color.RED);
								tv_rrSpread.setText(tv_rrSpread.getText().toString()+"\n"+getResources().getString(getStringId("ecg_index_no_reference")));
							} else {
								tv_rrSpread.setTextColor(Color.WHITE);
							}
						}
					}

				}
			});
			if(ecgData != null){
				if (nowViewId==0) {
					// The heart-rate run ends once the beat count has grown by ECG_MEASURE_TIME
					// since measuring began, or once the countdown goes below zero. The six-index
					// run ends only when the R-R sum passes 150000.
					if (ecgData.getHeartbeat() >= (preBeatCount + ECG_MEASURE_TIME)) {
						saveEcgResult();
					} else if (trackingTimes < 0) {
						saveEcgResult();
					}
				} else if(nowViewId==2){
					if (totalRRMS>150000){
						saveEcgResult();
					}
				}
			}
		}
	}
	/**
	 * Decrements on the timer thread, but the zero check runs on the UI thread. userCancel's
	 * resetTimer stops the timer before the failure panel is shown.
	 */
	public class WaitingTimerTask extends TimerTask {
		@Override
		public void run() {
			waittingTimes--;
			runOnUiThread(new Runnable() {
				public void run() {
					if(waittingTimes <= 0){
						userCancel();
						rl_connection_failure.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	// Intent===================================
	public void goToTabMe(View view) {
		// The target class name comes from ecgConfig and is loaded by reflection. A missing class
		// is only printed, and this screen stays open.
		try {
			Intent intent = new Intent();
			intent.setClass(this, Class.forName(ecgConfig.me_mainClass));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
	}

	public void goToTabMeasure(View view) {
		// The "NewOrEdit" flag set to true goes along to the target screen, and this screen
		// finishes.
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NewOrEdit", true);
			intent.putExtras(bundle);
			intent.setClass(this, Class.forName(ecgConfig.wgt_addClass));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
	}

	public void goToTabSport(View view) {
		// Same flow as goToTabMeasure, with the sport record class from ecgConfig.
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NewOrEdit", true);
			intent.putExtras(bundle);
			intent.setClass(this, Class.forName(ecgConfig.NewOrEditSportRecordClass));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
	}

	public void goToTabMeal(View view) {
		// Same flow as goToTabMeasure, with the meal record class from ecgConfig.
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NewOrEdit", true);
			intent.putExtras(bundle);
			intent.setClass(this,Class.forName(ecgConfig.NewOrEditMealRecordClass));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
	}

	public void goToTabMenu(View view) {
		// Opens the main page class named in ecgConfig and finishes.
		try {
			Intent intent = new Intent();
			intent.setClass(this, Class.forName(ecgConfig.MyMainPageClass));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabPoints(View view) {
		// The target is a fixed class name loaded by reflection, and this screen finishes.
		try {
			Intent intent = new Intent();
			intent.setClass(this,Class.forName("tw.com.lanritro.PointDetailActivity"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
	}

	public void goToTabShop(View view) {

		// Opens only when there is internet and does not finish this screen. Any exception,
		// including a missing class, is only printed.
		try{
			NetworkHelper nwhelper = Helper.network;
			
			if(nwhelper.haveInternet(this,false)){
				Intent intent = new Intent(this, Class.forName("tw.com.lanritro.ShopActivity"));
				startActivity(intent);
			}else{
				Toast.makeText(this, getResources().getString(getStringId("network_not_stable")),Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// Button event===============================================================
	public void goToNumberMean(View v) {
		
		// Opens the explanation of the dashboard numbers.
		Intent intent = new Intent();
		intent.setClass(this,HeartRhythmNumberMeansActivity.class);
		startActivity(intent);
	}
	public void onClickCalendar(View v){
		// Opens the breathing-training calendar, whose button is only visible on the breathing
		// tab.
		Intent intent = new Intent();
		intent.setClass(this, BreathTrainingCalendarActivity.class);
		startActivity(intent);
	}

	public void onClickHeartRhythm(View v){
		// Cancels any open session before the tab changes, because the listeners and timers branch
		// on nowViewId.
		userCancel();
		setHeartRhythmView();
	}
	
	public void onClickBreathingTraining(View v){
		userCancel();
		setBreathingTrainingView();
	}

	public void onClickSixIndex(View v){
		userCancel();
		setSixIndexView();
	}
	
	private void setHeartRhythmView(){
		Log.d(TAG, "setHeartRhythmView()");
		// Set first, because the calls at the end of this method read it.
		nowViewId = 0;
		Button btnTabHeartRhythm = (Button) this.findViewByName("btnTabHeartRhythm");
		btnTabHeartRhythm.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_tabswitcher_short"));
		btnTabHeartRhythm.setTextColor(getColorByName("ecg_btn_selected_text"));
		Button btnTabSixIndex = (Button) this.findViewByName("btnTabSixIndex");
		btnTabSixIndex.setBackgroundColor(getColorByName("ecg_btn_unselect_bg"));
		btnTabSixIndex.setTextColor(getColorByName("ecg_btn_unselect_text"));
		Button btnTabBreathingTraining = (Button) this.findViewByName("btnTabBreathingTraining");
		btnTabBreathingTraining.setBackgroundColor(getColorByName("ecg_btn_unselect_bg"));
		btnTabBreathingTraining.setTextColor(getColorByName("ecg_btn_unselect_text"));

		setupNormalTitle(this,ECGBox.instant.getReturnClass(),getStringId(ECG_RES.STRING.HR_NEW_TITLE));
		LinearLayout ll_calendar = (LinearLayout) findViewByName("ll_calendar");
		ll_calendar.setVisibility(View.INVISIBLE);
		ll_calendar.setClickable(false);
		LinearLayout ll_history = (LinearLayout)findViewByName("ll_history");
		ll_history.setVisibility(View.VISIBLE);
		ll_history.setClickable(true);
		LinearLayout ll_chart = (LinearLayout)findViewByName("ll_chart");
		ll_chart.setVisibility(View.VISIBLE);
		ll_chart.setClickable(true);
		LinearLayout ll_upload = (LinearLayout)findViewByName("ll_upload");
		ll_upload.setVisibility(View.VISIBLE);
		ll_upload.setClickable(true);
		LinearLayout ll_ecg_box_region_head = (LinearLayout)findViewByName("ll_ecg_box_region_head");
		ll_ecg_box_region_head.setVisibility(View.VISIBLE);
		LinearLayout ll_ecg_box_region = (LinearLayout)findViewByName("ll_ecg_box_region");
		ll_ecg_box_region.setVisibility(View.VISIBLE);
		ScrollView scrollview_hr_main = (ScrollView)findViewByName("scrollView_hr_main");
		scrollview_hr_main.setVisibility(View.VISIBLE);
		ScrollView scrollView_bt_main = (ScrollView)findViewByName("scrollView_bt_main");
		scrollView_bt_main.setVisibility(View.INVISIBLE);
		LinearLayout linearLayout_bt_level_select = (LinearLayout)findViewByName("linearLayout_bt_level_select");
		linearLayout_bt_level_select.setVisibility(View.INVISIBLE);
		LinearLayout linearLayout_bt_level_select_head = (LinearLayout)findViewByName("linearLayout_bt_level_select_head");
		linearLayout_bt_level_select_head.setVisibility(View.INVISIBLE);
		LinearLayout ll_tips = (LinearLayout)findViewByName("ll_tips");
		ll_tips.setVisibility(View.VISIBLE);
		// six index tab
		RelativeLayout relativeView_si_main = (RelativeLayout) findViewByName("relativeView_si_main");
		if(relativeView_si_main != null)
			relativeView_si_main.setVisibility(View.INVISIBLE);
		
		lb_rrSpread.setVisibility(View.INVISIBLE);
		tv_rrSpread.setVisibility(View.INVISIBLE);

		
		updateNotUploadCount();
		refreshLastHrRecord();
		showBatteryLevel();
		// Run again so the progress maximum matches this tab's 60-second countdown.
		initMeasuringPanel();
	}
	
	private void setBreathingTrainingView(){
		Log.d(TAG, "setBreathingTrainingView()");
		// This tab does not call initMeasuringPanel; measuring is handled by
		// BreathingTrainingNewActivity.
		nowViewId = 1;
		Button btnTabHeartRhythm = (Button) this.findViewByName("btnTabHeartRhythm");
		btnTabHeartRhythm.setBackgroundColor(getColorByName("ecg_btn_unselect_bg"));
		btnTabHeartRhythm.setTextColor(getColorByName("ecg_btn_unselect_text"));
		Button btnTabSixIndex = (Button) this.findViewByName("btnTabSixIndex");
		btnTabSixIndex.setBackgroundColor(getColorByName("ecg_btn_unselect_bg"));
		btnTabSixIndex.setTextColor(getColorByName("ecg_btn_unselect_text"));
		Button btnTabBreathingTraining = (Button) this.findViewByName("btnTabBreathingTraining");
		btnTabBreathingTraining.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_tabswitcher_short"));
		btnTabBreathingTraining.setTextColor(getColorByName("ecg_btn_selected_text"));
		
		setupNormalTitle(this,ECGBox.instant.getReturnClass(),getStringId(ECG_RES.STRING.BT_NEW_TITLE));
		LinearLayout ll_calendar = (LinearLayout) findViewByName("ll_calendar");
		ll_calendar.setVisibility(View.VISIBLE);
		ll_calendar.setClickable(true);
		LinearLayout ll_history = (LinearLayout)findViewByName("ll_history");
		ll_history.setVisibility(View.INVISIBLE);
		ll_history.setClickable(false);
		LinearLayout ll_chart = (LinearLayout)findViewByName("ll_chart");
		ll_chart.setVisibility(View.INVISIBLE);
		ll_chart.setClickable(false);
		LinearLayout ll_upload = (LinearLayout)findViewByName("ll_upload");
		ll_upload.setVisibility(View.INVISIBLE);
		ll_upload.setClickable(false);
		LinearLayout ll_ecg_box_region_head = (LinearLayout)findViewByName("ll_ecg_box_region_head");
		ll_ecg_box_region_head.setVisibility(View.INVISIBLE);
		LinearLayout ll_ecg_box_region = (LinearLayout)findViewByName("ll_ecg_box_region");
		ll_ecg_box_region.setVisibility(View.INVISIBLE);
		ScrollView scrollview_hr_main = (ScrollView)findViewByName("scrollView_hr_main");
		scrollview_hr_main.setVisibility(View.INVISIBLE);
		ScrollView scrollView_bt_main = (ScrollView)findViewByName("scrollView_bt_main");
		scrollView_bt_main.setVisibility(View.VISIBLE);
		LinearLayout linearLayout_bt_level_select = (LinearLayout)findViewByName("linearLayout_bt_level_select");
		linearLayout_bt_level_select.setVisibility(View.VISIBLE);
		LinearLayout linearLayout_bt_level_select_head = (LinearLayout)findViewByName("linearLayout_bt_level_select_head");
		linearLayout_bt_level_select_head.setVisibility(View.VISIBLE);
		LinearLayout ll_tips = (LinearLayout)findViewByName("ll_tips");
		ll_tips.setVisibility(View.GONE);
		// six index tab
		RelativeLayout relativeView_si_main = (RelativeLayout) findViewByName("relativeView_si_main");
		if(relativeView_si_main != null)
			relativeView_si_main.setVisibility(View.INVISIBLE);
		updateNotUploadCount();
		refreshLastBreathRecord();
		showBatteryLevel();
	}
	
	private void setSixIndexView(){
		Log.d(TAG, "setSixIndexView");
		// Set first, so initMeasuringPanel at the end switches the progress bar to percent.
		nowViewId = 2;
		Button btnTabHeartRhythm = (Button) this.findViewByName("btnTabHeartRhythm");
		btnTabHeartRhythm.setBackgroundColor(getColorByName("ecg_btn_unselect_bg"));
		btnTabHeartRhythm.setTextColor(getColorByName("ecg_btn_unselect_text"));
		Button btnTabBreathingTraining = (Button) this.findViewByName("btnTabBreathingTraining");
		btnTabBreathingTraining.setBackgroundColor(getColorByName("ecg_btn_unselect_bg"));
		btnTabBreathingTraining.setTextColor(getColorByName("ecg_btn_unselect_text"));
		Button btnTabSixIndex = (Button) this.findViewByName("btnTabSixIndex");
		btnTabSixIndex.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_tabswitcher_short"));
		btnTabSixIndex.setTextColor(getColorByName("ecg_btn_selected_text"));
		
		setupNormalTitle(this,ECGBox.instant.getReturnClass(),getStringId(ECG_RES.STRING.SI_NEW_TITLE));
		LinearLayout ll_calendar = (LinearLayout) findViewByName("ll_calendar");
		ll_calendar.setVisibility(View.INVISIBLE);
		ll_calendar.setClickable(false);
		LinearLayout ll_history = (LinearLayout)findViewByName("ll_history");
		ll_history.setVisibility(View.VISIBLE);
		ll_history.setClickable(true);
		LinearLayout ll_chart = (LinearLayout)findViewByName("ll_chart");
		ll_chart.setVisibility(View.INVISIBLE);
		ll_chart.setClickable(false);
		LinearLayout ll_upload = (LinearLayout)findViewByName("ll_upload");
		ll_upload.setVisibility(View.INVISIBLE);
		ll_upload.setClickable(false);
		LinearLayout ll_ecg_box_region_head = (LinearLayout)findViewByName("ll_ecg_box_region_head");
		ll_ecg_box_region_head.setVisibility(View.INVISIBLE);
		LinearLayout ll_ecg_box_region = (LinearLayout)findViewByName("ll_ecg_box_region");
		ll_ecg_box_region.setVisibility(View.INVISIBLE);
		ScrollView scrollview_hr_main = (ScrollView)findViewByName("scrollView_hr_main");
		scrollview_hr_main.setVisibility(View.INVISIBLE);
		ScrollView scrollView_bt_main = (ScrollView)findViewByName("scrollView_bt_main");
		scrollView_bt_main.setVisibility(View.INVISIBLE);
		LinearLayout linearLayout_bt_level_select = (LinearLayout)findViewByName("linearLayout_bt_level_select");
		linearLayout_bt_level_select.setVisibility(View.INVISIBLE);
		LinearLayout linearLayout_bt_level_select_head = (LinearLayout)findViewByName("linearLayout_bt_level_select_head");
		linearLayout_bt_level_select_head.setVisibility(View.INVISIBLE);
		LinearLayout ll_tips = (LinearLayout)findViewByName("ll_tips");
		ll_tips.setVisibility(View.GONE);
		// six index tab
		RelativeLayout relativeView_si_main = (RelativeLayout) findViewByName("relativeView_si_main");
		if(relativeView_si_main != null)
			relativeView_si_main.setVisibility(View.VISIBLE);
		lb_rrSpread.setVisibility(View.VISIBLE);
		tv_rrSpread.setVisibility(View.VISIBLE);
		updateNotUploadCount();
		refreshLastSixIndexRecord();
		showBatteryLevel();
		initMeasuringPanel();
	}
	private void refreshLastSixIndexRecord() {
		// Builds rows for the newest index record in this order: R-R spread, heart rate with HRV
		// age, the individual index results, then the SDNN, HF, LF and LF/HF values. Each row is a
		// map whose "ContentType" key tells IndexResultAdapter how to draw it.
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
		ECGIndexRecordDataSource IndexData = new ECGIndexRecordDataSource(getApplicationContext());
		ECGIndexRecordDataEntity data = IndexData.getNewestIndexRecordData();
		TextView tv_index_measure = (TextView) findViewByName("tv_index_measure");
		tv_index_measure.setVisibility(View.GONE);
		ListView lv_index_result = (ListView) findViewByName("lv_index_result");
		lv_index_result.setVisibility(View.GONE);

		if (data != null) {
			// The stored server id links the local record to its composite index and result rows.
			int indexid = data.getServerId();
			String date = data.getRecordTimeForLast();
			String type = data.getMemo();
			ECGMeasCompositeIndexDataSource MeasCompositeIndexData = new ECGMeasCompositeIndexDataSource(getApplicationContext());
			ECGMeasCompositeIndexDataEntity measCompositeIndexData = MeasCompositeIndexData.getMeasCompositeIndexDataByIndexID(indexid);
			if (measCompositeIndexData != null) {
				float measCompositeIndex = measCompositeIndexData.getRRSpread();
				Log.d(TAG, "rrSpread: "+measCompositeIndexData.getRRSpread());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ContentType", "rrSpread");
				map.put("rrSpread", String.valueOf(String.format("%3.1f",measCompositeIndex)) + "%");
				resultList.add(map);
			}
			if (measCompositeIndexData != null) {
				int heartRate = Math.round(measCompositeIndexData.getHeartRate());
				int HRVAge = Math.round(measCompositeIndexData.getHRVAge());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ContentType",
						"Hr_Age");
				map.put("HeartRate", String.valueOf(heartRate));
				map.put("HrvAge", String.valueOf(HRVAge));
				resultList.add(map);
			}

			ECGIndexResultDataSource IndexResultData = new ECGIndexResultDataSource(getApplicationContext());
			ArrayList<ECGIndexResultDataEntity> indexResultList = IndexResultData.getIndexResultDataByIndexID(indexid);
			if (indexResultList != null) {
				for (ECGIndexResultDataEntity result : indexResultList) {
					int typeId = result.getIndexParamTypeId();

					boolean hideIndexParaType=false;

					// Unless the record's memo is "HCare", the result types 4, 5, 6, 8, 9 and 11
					// are left out.
					if (!type.equals("HCare")){
						hideIndexParaType = ((typeId == 4) || (typeId== 5 ) || (typeId== 6) || (typeId== 8) || (typeId== 9) || (typeId== 11 ));
					}

					if (!hideIndexParaType){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ContentType", "Result");
						map.put("IndexParamTypeId", String.valueOf(typeId));
						map.put("IndexName", result.getIndexName());
						map.put("IndexValue", String.valueOf(result.getIndexValue()));
						resultList.add(map);
					}

				}
			}
			if (measCompositeIndexData != null) {
				double sdnn = measCompositeIndexData.getSdnn();
				// "#.#" keeps at most one decimal and drops a trailing zero: 12.34 gives "12.3"
				// and 12.0 gives "12".
				String ssdnn = new DecimalFormat("#.#").format(sdnn);
				double HF = measCompositeIndexData.getHF();
				String sHF = new DecimalFormat("#.#").format(HF);
				double LF = measCompositeIndexData.getLF();
				String sLF = new DecimalFormat("#.#").format(LF);
				double LFHF = measCompositeIndexData.getLFHF();
				String sLFHF = new DecimalFormat("#.#").format(LFHF);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ContentType",
						"MeasComposite");
				map.put("SDNN", ssdnn);
				map.put("HF", sHF);
				map.put("LF", sLF);
				map.put("LFHF", sLFHF);
				resultList.add(map);

			}
			tv_si_record_time.setText(date);
			tv_si_record_time.setVisibility(View.VISIBLE);
			// A record with no rows at all shows the analysis-error text; when there is no record,
			// the measure prompt is shown instead.
			if (resultList.size() > 0) {
				IndexResultAdapter adapter = new IndexResultAdapter(this, resultList);
				lv_index_result.setAdapter(adapter);
				lv_index_result.setVisibility(View.VISIBLE);
			} else {
				tv_index_measure.setText(RHelper.getStringId(mContext, "ecg_index_analysis_error"));
				tv_index_measure.setVisibility(View.VISIBLE);
			}
		} else {
			tv_index_measure.setText(RHelper.getStringId(mContext, "ecg_index_measure"));
			tv_index_measure.setVisibility(View.VISIBLE);
		}
	}
	private void refreshLastBreathRecord() {
		ECGBreathRecordDataEntity lastBreathData = new ECGBreathRecordDataSource(getApplicationContext()).getLastECGBreathRecordByDate();
		// The lookup result is used without a null check; the record time is shown only when it is
		// set.
		if (lastBreathData.getRecordTime() != null) {
			tv_bt_record_time.setVisibility(View.VISIBLE);
			tv_bt_record_time.setText(lastBreathData.getRecordTimeForLast());
		} else{
			tv_bt_record_time.setVisibility(View.INVISIBLE);
		}
	}
	public void onClickPrimary(View v){
		// Breathing training needs an open connection. Otherwise the no-connection notice is
		// shown, and back hides it.
		if(currentMode != eMode.CONNECTED){
			rl_bt_no_connection.setVisibility(View.VISIBLE);
		}else{
			Intent intent = new Intent();
		    intent.setClass(this, BreathingTrainingNewActivity.class);
		    // Level 0, with the battery level and address handed over so the training screen can
		    // continue the session; the result comes back with request code 1.
		    intent.putExtra("training_level", 0);
		    intent.putExtra("battery_value", batteryValue);
		    intent.putExtra("mac_address", ecgMacAddress);
		    startActivityForResult(intent, 1);
		}
	}
	public void onClickIntermediate(View v){
		if(currentMode != eMode.CONNECTED){
			rl_bt_no_connection.setVisibility(View.VISIBLE);
		}else{
			Intent intent = new Intent();
		    intent.setClass(this, BreathingTrainingNewActivity.class);
		    // Level 1, same hand-over as onClickPrimary.
		    intent.putExtra("training_level", 1);
		    intent.putExtra("battery_value", batteryValue);
		    intent.putExtra("mac_address", ecgMacAddress);
		    startActivityForResult(intent, 1);
		}
	}
	public void onClickAdvanced(View v){
		if(currentMode != eMode.CONNECTED){
			rl_bt_no_connection.setVisibility(View.VISIBLE);
		}else{
			Intent intent = new Intent();
		    intent.setClass(this, BreathingTrainingNewActivity.class);
		    // Level 2, same hand-over as onClickPrimary.
		    intent.putExtra("training_level", 2);
		    intent.putExtra("battery_value", batteryValue);
		    intent.putExtra("mac_address", ecgMacAddress);
		    startActivityForResult(intent, 1);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 
        // result of the breathing training started with request code 1
        if(requestCode==1 && resultCode==-1)
        {
        	// Runs on request 1 with resultCode -1, which is Activity.RESULT_OK. The battery and
        	// last breath time are refreshed first. A reported disconnect cancels the session here
        	// as well, and "1" in goToHrTrend opens the breath heart-rate trend and finishes.
        	showBatteryLevel();
        	refreshLastBreathRecord();
        	String message=data.getStringExtra("onBleStatusChange");
        	if(message.equals("onDisconnect")){
        		this.userCancel();
        		String goToHr = data.getStringExtra("goToHrTrend");
        		if(goToHr.equals("1")){
        			Intent intent = new Intent();
        			intent.setClass(HeartRhythmNewActivity.this,BreathHeartRateTrendActivity.class);
        			intent.putExtra("fromActivity", "HeartRhythmNewActivity");
        			intent.putExtra("recordId",-1);
        			startActivity(intent);
        			this.finish();
        		}
        	}
        }
    }
	
	BroadcastReceiver onAddECGHRRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			  // Upload chain, step one for heart-rate rows: the dialog closes and the counts are
			  // refreshed before the result is read.
			  if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			  }
			Bundle data = intent.getExtras();
			
			String result = data.getString("result");
			
			updateNotUploadCount();
			if (result.equals("0")) {  // success
				// sync data from Server
				
				if (mNotUploadBreathCount == 0) {
					Toast.makeText(HeartRhythmNewActivity.this, getResources().getString(getStringId("ecg_record_upload_success")),Toast.LENGTH_SHORT).show();
				}
				NetworkHelper nwhelper = Helper.network;
				
				if(nwhelper.haveInternet(HeartRhythmNewActivity.this,false)){
					// Heart-rate sync continues from the last stored version; a failed upload
					// stops the chain here.
					HeartRhythmNewActivity.this.CallService_SyncECGHRRecord(ds
							.getLastVersions());
				}
			} else {
				Toast.makeText(HeartRhythmNewActivity.this,
						getResources().getString(getStringId("ecg_record_upload_fail")), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	BroadcastReceiver onSyncECGHRRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			 }
			// The maxVersion is inserted when no version is stored yet and updated otherwise; an
			// empty maxVersion leaves the store as it was.
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			HeartRhythmNewActivity.this.onApiResponse(result);
			if (result.equals("0")) {
				String rowVersion = data.getString("maxVersion");
				if (!rowVersion.equals("")) {
					if (ds.getLastVersions().equals("")) {
						Log.d(TAG,"onSyncECGHRRecordService ds.insert rowVersion"
								+ rowVersion);
								ds.insert(rowVersion);
					} else {
						Log.d(TAG,
								"onSyncECGHRRecordService ds.update rowVersion"
								+ rowVersion);
						ds.update(rowVersion);
					}
				}
			}

			NetworkHelper nwhelper = Helper.network;
			
			if(nwhelper.haveInternet(HeartRhythmNewActivity.this,false)){
				// Breath rows are uploaded after the heart-rate sync, whether the sync succeeded
				// or not, as long as there is internet.
				if (mNotUploadBreathCount > 0) {
					HeartRhythmNewActivity.this.CallService_AddECGBreathRecord();
				}
			}
		}
	};
	BroadcastReceiver onAddECGBreathRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			  // Last step of the breath chain: it only closes the dialog and reports success or
			  // failure.
			  if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			  }
			  
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			if (result.equals("0")) {
				Toast.makeText(HeartRhythmNewActivity.this, getResources().getString(getStringId("ecg_record_upload_success")),Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(HeartRhythmNewActivity.this, getResources().getString(getStringId("ecg_record_upload_fail")),Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// Six Index Result
	BroadcastReceiver onAddECGIndexRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Index upload result. On success it waits eight seconds, then takes a full date-range
			// pull when no index version is stored, or otherwise checks the server version. The
			// dialog stays open through the chain, and failures close it.
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			Log.d(TAG, "onAddECGIndexRecordService result: "+result);
			updateNotUploadCount();
			if (result.equals("0")) {
				new Handler().postDelayed(new Runnable(){
					public void run() {
						ECGIndexResultVersionDataSource ds = new ECGIndexResultVersionDataSource(HeartRhythmNewActivity.this);
						if(ds.getLastVersions().equals("")) {
							CallService_GetECGIndexResult();
						} else {
							CallService_GetECGIndexResultVersion();
						}
					}
				}, 8000);
			} else {
			  if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			  }
			}
			onApiResponse(result);
		}
	};
	BroadcastReceiver onGetECGIndexResultByDateService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Step two of the full pull: index results done, now composite indexes for the same 30
			// days.
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			if (result.equals("0")) {
				CallService_GetECGMeasCompositeIndex();
			} else {
			  if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			  }
			}
			onApiResponse(result);
		}
	};
	BroadcastReceiver onSyncECGIndexResultService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// After syncing results, composite indexes are pulled in full when no version is
			// stored, or otherwise synced from the stored version.
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			if (result.equals("0")) {
				ECGIndexResultVersionDataSource ds = new ECGIndexResultVersionDataSource(HeartRhythmNewActivity.this);
				if(ds.getLastVersions().equals("")) {
					CallService_GetECGMeasCompositeIndex();
				} else {
					CallService_SyncECGMeasCompositeIndex(ds.getLastVersions());
				}
			} else {
			  if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			  }
			}
			onApiResponse(result);
		}
	};
	BroadcastReceiver onGetECGIndexResultVersionService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing local version is stored and the chain ends with a refresh. A different
			// server version starts a result sync from the local version. An equal version is
			// stored again and the chain ends.
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			if (result.equals("0")) {
				String rowVersion = data.getString("version");
				ECGIndexResultVersionDataSource ds = new ECGIndexResultVersionDataSource(HeartRhythmNewActivity.this);
				if(ds.getLastVersions().equals("")) {
					Log.d(TAG, "onGetECGIndexResultVersionService ds.insert rowVersion: "+rowVersion);
							ds.insert(rowVersion);
					if (progressDialog != null) {
					    if (progressDialog.isShowing()) {
					        progressDialog.cancel();
					    }
					}
					refreshLastSixIndexRecord();
				} else {
					if (!ds.getLastVersions().equals(rowVersion)) {
						CallService_SyncECGIndexResult(ds.getLastVersions());
					} else {
						Log.d(TAG, "onGetECGIndexResultVersionService ds.update rowVersion: "+rowVersion);
						ds.insert(rowVersion);
						if (progressDialog != null) {
						    if (progressDialog.isShowing()) {
						        progressDialog.cancel();
						    }
						}
						refreshLastSixIndexRecord();
					}
				}
			} else {
			  if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			  }
			}
			onApiResponse(result);
		}
	};
	BroadcastReceiver onGetECGMeasCompositeIndexByDateService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Step three of the full pull: composite indexes done, now the server version is
			// fetched so the local store gets one.
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			if (result.equals("0")) {
				CallService_GetECGIndexResultVersion();
			} else {
			  if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			  }
			}
			onApiResponse(result);
		}
	};
	BroadcastReceiver onSyncECGMeasCompositeIndexService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// End of the incremental path: store the returned maxVersion unless it is empty,
			// refresh the six-index results, and always close the dialog.
			Bundle data = intent.getExtras();
			String result = data.getString("result");
			if (result.equals("0")) {
				String rowVersion = data.getString("maxVersion");
				if (!rowVersion.equals("")) {
					ECGIndexResultVersionDataSource ds = new ECGIndexResultVersionDataSource(HeartRhythmNewActivity.this);
					if(ds.getLastVersions().equals("")) {
						Log.d(TAG, "onSyncECGMeasCompositeIndexService ds.insert rowVersion: "+rowVersion);
								ds.insert(rowVersion);
					} else {
						Log.d(TAG, "onSyncECGMeasCompositeIndexService ds.update rowVersion: "+rowVersion);
						ds.update(rowVersion);
					}
				}
				refreshLastSixIndexRecord();
			}
			if (progressDialog != null) {
			    if (progressDialog.isShowing()) {
			        progressDialog.cancel();
			    }
			}
			onApiResponse(result);
		}
	};

	/**
	 * Inflates the tab bar layout named in ecgConfig.tabView by resource name and adds it at full
	 * width and wrapped height.
	 */
	private void setTabbar(LinearLayout tabbar){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resId = this.getResources().getIdentifier(ecgConfig.tabView,
				"layout", this.getPackageName());
		View view = inflater.inflate(resId, null, true);
		tabbar.addView(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}
}
