/*
 * Drives a test screen for Bluetooth LE health devices. Pressing the main button registers the
 * device types chosen in preferences with a shared BLE manager, scans, and shows what the manager
 * reports through bleCallback. Blood pressure, glucose, weight and temperature readings go into
 * nine value/title text-view pairs, after which the device is disconnected through a timed retry
 * loop. ECG packets are decoded into 16-bit samples, fed to an ECG algorithm and plotted.
 * Connection state lives in bleStatus, which the status callback overwrites and onBleClick reads
 * to choose between start, stop, disconnect and teardown, while a running text log in strLog is
 * shown on screen, saved to storage on tap and sent to Flurry in 250-character pieces.
 */
package com.example.golden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.EcgSampleRate;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.bloodglucose.BG5228BleDevice;
import com.meldarix.bloodpressure.BP822BleDevice;
import com.meldarix.bloodpressure.BPLS802BleDevice;
import com.meldarix.bloodpressure.BPTruly2BleDevice;
import com.meldarix.bloodpressure.BPTrulyBleDevice;
import com.meldarix.ecg.EcgBleDevice;
import com.meldarix.temperature.TPTrulyBleDevice;
import com.meldarix.weightscale.WS0102B00000000BleDevice;
import com.meldarix.weightscale.WS0202B00000000BleDevice;
import com.meldarix.weightscale.WS0202B0001BleDevice;
import com.meldarix.weightscale.WS0202B0003BleDevice;
import com.meldarix.weightscale.WS0202B0004BleDevice;
import com.meldarix.weightscale.WS0202B0005BleDevice;
import com.meldarix.weightscale.WSGBP950BleDevice;
import com.meldarix.weightscale.WSGSH1030001BleDevice;
import com.meldarix.weightscale.WSGSH1030002BleDevice;
import com.hbb20.R;
import com.zendarel.utility.GetDateTimeUtil;
import com.neurosky.AlgoSdk.NskAlgoProfile;
import com.neurosky.AlgoSdk.NskAlgoSdk;
import com.neurosky.AlgoSdk.NskAlgoSignalQuality;
import com.neurosky.AlgoSdk.NskAlgoState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Most state sits in fields shared by the manager callbacks, Handler runnables and click handlers;
 * the view updates made from bleCallback are posted through runOnUiThread.
 */
public class MainActivity extends Activity {
	private XYPlot plot;
	/**
	 * Default visible point count, used only by setupPlot; the ECG plot passes its own range of
	 * 2000, which becomes mCurrentXRange and decides when AddValueToPlot clears the series.
	 */
	private static final int X_RANGE = 50;
	private int mCurrentXRange = X_RANGE;
	private SimpleXYSeries ecgSeries = null;
	private int gcCount = 0;
	/**
	 * False until the first ECG packet after a setup or reset arrives; that packet flips it and
	 * rebuilds the plot and series once, so later packets only append.
	 */
	private boolean blnEcgDraw = false;
	/**
	 * One instance is kept for the activity because onStartMeasureClick must start and stop the
	 * same object that setupBleDevice registered with the manager.
	 */
	private BP822BleDevice bp822BleDevice = new BP822BleDevice();
	private boolean bp822Measuring = false;
	/**
	 * Holds the pending rnbWaitDisconnect run, and the count below tracks how many runs have
	 * happened; initialValue and the error status zero the count and cancel the pending run.
	 */
	private Handler waitDisconnectHandler = new Handler();
	private int intDisconnectCount = 0;

	private TextView tvDate, tvDeviceName, tvMacAddress, tvRssi, tvValue1,
	tvValue2, tvValue3, tvValue4, tvValue5, tvValue6, tvValue7, tvValue8,
	tvValue9, tvValue1Title, tvValue2Title, tvValue3Title, tvValue4Title,
	tvValue5Title, tvValue6Title, tvValue7Title, tvValue8Title, tvValue9Title;
	/**
	 * Static so the click listener and the callbacks share one log view; every write to it sets
	 * the whole of strLog, not only the newest line.
	 */
	private static TextView tvBleLog;

	private EditText etRssiValue, etAge, etHeight;
	private RadioButton rbtnFemale, rbtnMale;
	private Button btnResetEcg, btnMeasure;

	private static final int REQUEST_ENABLE_BT = 1;

	private Button btnBle;
	/**
	 * Starts idle; onUpdateStatus overwrites it with whatever the manager reports, and local code
	 * forces it back to idle after a stop, a disconnect, a scan timeout, a wait timeout or a
	 * DISCONNECTED status.
	 */
	private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
	private Handler mHandler = new Handler();
	private Handler waitHandler = new Handler();
	private ProgressDialog waitProgressDialog;
	private BPTrulyBleDevice bpTrulyBleDevice = null;

	private static String TAG = "MainActivity";
	private static SharedPreferences sharedPreferences;

	/**
	 * Number of rnbReScan runs since the last scan start; the fourth run ends the scan.
	 */
	private int intRepeaterCount = 0;
	private Handler scanHandler = new Handler();
	/**
	 * Minimum RSSI passed to every scan call; stays -80 until startBleScan reads a non-empty
	 * field, and is never allowed above 0.
	 */
	private int intRssiValue = -80;

	/**
	 * Most recently discovered device; onResetClick uses it to restore the name and address after
	 * clearing the screen.
	 */
	private BluetoothDevice bleDevice = null;

	/**
	 * Created by setupEcg only when age and height are both filled in, so it can stay null; each
	 * stop path checks it before stopping and uninitialising.
	 */
	private NskAlgoSdk nskAlgoSdk = null;
	private int activeProfile = -1;
	/**
	 * Position within the current 200-sample chunk sent to the algorithm; see
	 * startEcgfillDataStream.
	 */
	private int intRawDataIndex = 0;
	/**
	 * These hold the latest value for each algorithm index; onResetClick zeroes them, and only
	 * some of them are also shown on screen.
	 */
	private int afib = 0;
	private int heartage = 0;
	private int hr = 0;
	private int hrv = 0;
	private int mood = 0;
	private int r2r = 0;
	private int rdetected = 0;
	private int robust = 0;
	private int resp = 0;
	private int stress = 0;
	private int heartbeat = 0;
	/**
	 * Unsigned first byte of the latest ECG packet; only its top bit is tested. The array below
	 * holds one packet's decoded samples, with room for 36 when a 256 Hz packet is expanded.
	 */
	private int intEcgHead = 0;
	// For 8 bits
	private Integer[] intEcgRawArray = new Integer[36];
	/**
	 * Fixed at 512 Hz 16-bit; it selects the decoding branch in onReceiveEcgMeasurementData and is
	 * also passed to the ECG device, so changing it here changes both together.
	 */
	private EcgSampleRate ecgSampleRate = EcgSampleRate.ECG_512Hz_16bits;
	/**
	 * Last decoded sample of the previous 256 Hz packet, used to interpolate the first output
	 * sample of the next packet.
	 */
	private Integer intEcgPreRaw = 0;

	/**
	 * Keys into the default SharedPreferences; the five device-type flags are written by the
	 * device dialog and read by setupBleDevice.
	 */
	private static String PREF_RSSI = "PREF_RSSI";
	private static String PREF_AGE = "PREF_AGE";
	private static String PREF_HEIGHT = "PREF_HEIGHT";
	private static String PREF_GENDER_MALE = "PREF_GENDER_MALE";
	private static String PREF_WS = "PREF_WS";
	private static String PREF_BP = "PREF_BP";
	private static String PREF_BG = "PREF_BG";
	private static String PREF_TP = "PREF_TP";
	private static String PREF_ECG = "PREF_ECG";

	private static final String FILE_NAME = "Ble";
	private static final String FILE_NAME_SUFFIX = ".txt";
	/**
	 * Computed once when the class loads, from the external storage root; saveLogToSD creates the
	 * folder if it is missing.
	 */
	private static final String PATH = Environment
			.getExternalStorageDirectory().getPath() + "/CrashLog/";

	private static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Besides the on-screen text, this string is the payload that flurryEnd and the scan timeout
	 * cut into 250-character event parameters; clearTextView(true) replaces it with a fresh
	 * header.
	 */
	public static String strLog = "";// 顯示於畫面

	private BLEManager mBLEManager;

	/**
	 * Order matters here: initialView must run before clearTextView because clearTextView writes
	 * into the views it finds, and initialBle registers bleCallback so that later scans can report
	 * back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.com.tianruihealth.R.array.ar_band_language);
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
				getApplicationContext()));
		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.withCaptureUncaughtExceptions(true)
				.withLogLevel(Log.INFO)
				.withContinueSessionMillis(5000) // 5秒沒有後台回到前台，算新的session
				.withPulseEnabled(true).withIncludeBackgroundSessionsInMetrics(false)
				.withListener(flyListener).build(this, FLURRY_API_KEY);

		mHandler = new Handler();
		initialView();

		clearTextView(true);
		initialBle();
	}

	/**
	 * Only logs when Flurry reports that a new session has started.
	 */
	FlurryAgentListener flyListener = new FlurryAgentListener() {

		@Override
		public void onSessionStarted() {
			Log.d(TAG, "onSessionStarted");
		}
	};

	/**
	 * Looks up every view once and keeps it in a field, then restores the last saved RSSI, age,
	 * height and gender; with nothing saved the defaults are -80, 35, 170 and male unchecked.
	 */
	private void initialView() {
		btnMeasure = (Button) findViewById(R.id.CENTER);
		btnMeasure.setVisibility(View.GONE);
		tvDate = (TextView) findViewById(cn.com.tianruihealth.R.id.DatePicker);
		tvDeviceName = (TextView) findViewById(cn.com.tianruihealth.R.id.DatePicker_glu);
		tvMacAddress = (TextView) findViewById(cn.com.tianruihealth.R.id.DateTimePicker);
		tvRssi = (TextView) findViewById(cn.com.tianruihealth.R.id.DateTimePickerVS);
		tvValue1 = (TextView) findViewById(cn.com.tianruihealth.R.id.EXPDate_lin);
		tvValue2 = (TextView) findViewById(cn.com.tianruihealth.R.id.EXPDate_list);
		tvValue3 = (TextView) findViewById(R.id.FARSI);
		tvValue4 = (TextView) findViewById(R.id.FIXED_LINE_OR_MOBILE);
		tvValue5 = (TextView) findViewById(cn.com.tianruihealth.R.id.FUNCTION);
		tvValue6 = (TextView) findViewById(R.id.GERMAN);
		tvValue7 = (TextView) findViewById(R.id.GREEK);
		tvValue8 = (TextView) findViewById(R.id.HEBREW);
		tvValue9 = (TextView) findViewById(cn.com.tianruihealth.R.id.HeartRateEn);
		tvValue1Title = (TextView) findViewById(R.id.ENGLISH);
		tvValue2Title = (TextView) findViewById(cn.com.tianruihealth.R.id.EXPDate_lin2);
		tvValue3Title = (TextView) findViewById(cn.com.tianruihealth.R.id.EXPDate_scroll);
		tvValue4Title = (TextView) findViewById(R.id.FIXED_LINE);
		tvValue5Title = (TextView) findViewById(R.id.FRENCH);
		tvValue6Title = (TextView) findViewById(cn.com.tianruihealth.R.id.FoodSelectListView);
		tvValue7Title = (TextView) findViewById(cn.com.tianruihealth.R.id.GLUremark);
		tvValue8Title = (TextView) findViewById(R.id.GUJARATI);
		tvValue9Title = (TextView) findViewById(R.id.HINDI);
		btnBle = (Button) findViewById(cn.com.tianruihealth.R.id.BPremark);
		etAge = (EditText) findViewById(cn.com.tianruihealth.R.id.ControlButtons);
		etHeight = (EditText) findViewById(R.id.DUTCH);

		rbtnFemale = (RadioButton) findViewById(R.id.CHINESE_TRADITIONAL);
		rbtnMale = (RadioButton) findViewById(cn.com.tianruihealth.R.id.CTRL);
		tvBleLog = (TextView) findViewById(R.id.ARABIC);
		etRssiValue = (EditText) findViewById(cn.com.tianruihealth.R.id.CancelDialog);
		btnResetEcg = (Button) findViewById(cn.com.tianruihealth.R.id.BtTexV);
		plot = (XYPlot) findViewById(R.id.AFRIKAANS);

		btnResetEcg.setVisibility(View.GONE);
		tvBleLog.setMovementMethod(new ScrollingMovementMethod());
		tvBleLog.setMovementMethod(new ScrollingMovementMethod());
		// Tapping the log copies its full text to the clipboard and writes it to a new timestamped
		// file through saveLogToSD; the toast appears even when the save is skipped or fails.
		tvBleLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(null, tvBleLog.getText().toString()));

				saveLogToSD();
				Toast.makeText(MainActivity.this, "Copied to clipboard and Save To SD/CrashLog/BleXXX.txt", Toast.LENGTH_SHORT).show();
			}
		});

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		etRssiValue.setText(sharedPreferences.getString(PREF_RSSI, "-80"));
		etAge.setText(sharedPreferences.getString(PREF_AGE, "35"));
		etHeight.setText(sharedPreferences.getString(PREF_HEIGHT, "170"));
		rbtnMale.setChecked(sharedPreferences.getBoolean(PREF_GENDER_MALE,
				false));

	}

	/**
	 * Resets every value and title to placeholders and hides the ECG plot and reset button. With
	 * true it also rebuilds strLog as a header of app version, current time, brand, model, API
	 * level and GPS state, and shows it.
	 */
	private void clearTextView(boolean blnAddSdkVersion) {
		if (blnAddSdkVersion) {
			// add sdk version
			String pkName = this.getPackageName();
			try {
				String versionName = getPackageManager().getPackageInfo(pkName,
						0).versionName;
				// Assignment, not append, so a new session's log starts here; if the package
				// lookup fails, the old log is kept and the header lines are appended to it.
				strLog = "SDK V" + versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			strLog += "\n" + GetDateTimeUtil.getDateTime();
			// add model
			strLog += "\n" + Build.BRAND + " " + Build.MODEL + " SDK"
					+ Build.VERSION.SDK_INT;
			// add gps status
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider's state is recorded, as one line of the log header.
			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
				strLog += "\n GPS is disable";
			else
				strLog += "\n GPS is Enable";
			tvBleLog.setText(strLog);
		}
		tvDate.setText("Null");
		tvDeviceName.setText("Null");
		tvMacAddress.setText("Null");
		tvRssi.setText("RSSI:");
		tvValue1.setText("Null");
		tvValue2.setText("Null");
		tvValue3.setText("Null");
		tvValue4.setText("Null");
		tvValue5.setText("Null");
		tvValue6.setText("Null");
		tvValue7.setText("Null");
		tvValue8.setText("Null");
		tvValue9.setText("Null");
		tvValue1Title.setText("Value1");
		tvValue2Title.setText("Value2");
		tvValue3Title.setText("Value3");
		tvValue4Title.setText("Value4");
		tvValue5Title.setText("Value5");
		tvValue6Title.setText("Value6");
		tvValue7Title.setText("Value7");
		tvValue8Title.setText("Value8");
		tvValue9Title.setText("Value9");
		btnResetEcg.setVisibility(View.GONE);
		plot.setVisibility(View.GONE);
	}

	/**
	 * Acts only when the shown device name is exactly "GSH-BP822"; each press alternates between
	 * startMeasure and stopMeasure on the shared BP822 object and relabels the button to match.
	 */
	public void onStartMeasureClick(View v) {
		if (tvDeviceName.getText().toString().equals("GSH-BP822")) {
			if (bp822Measuring == false) {
				bp822BleDevice.startMeasure();
				bp822Measuring = true;
				((Button) findViewById(R.id.CENTER)).setText("BP822 Stop");
			} else {
				bp822BleDevice.stopMeasure();
				bp822Measuring = false;
				((Button) findViewById(R.id.CENTER)).setText("BP822 Start");
			}
		}
	}

	/**
	 * Lets the user pick which device families to register. Weight, pressure, glucose and
	 * temperature default to checked and ECG to unchecked; choices are saved only on OK and take
	 * effect the next time setupBleDevice runs, not during a scan already in progress.
	 */
	public void onDeviceClick(View view) {
		AlertDialog.Builder myDialog = new AlertDialog.Builder(MainActivity.this);

		View layout = LayoutInflater.from(MainActivity.this).inflate(cn.com.tianruihealth.R.array.cn_band_language, null);

		final CheckBox cbWeightScale = (CheckBox) layout.findViewById(R.id.INDONESIA);
		final CheckBox cbBloodPressure = (CheckBox) layout.findViewById(R.id.ITALIAN);
		final CheckBox cbBloodGlucose = (CheckBox) layout.findViewById(cn.com.tianruihealth.R.id.ImageView01);
		final CheckBox cbTemperature = (CheckBox) layout.findViewById(cn.com.tianruihealth.R.id.ImageView02);
		final CheckBox cbECG = (CheckBox) layout.findViewById(cn.com.tianruihealth.R.id.ImageView03);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		cbWeightScale.setChecked(sharedPreferences.getBoolean(PREF_WS, true));
		cbBloodPressure.setChecked(sharedPreferences.getBoolean(PREF_BP, true));
		cbBloodGlucose.setChecked(sharedPreferences.getBoolean(PREF_BG, true));
		cbTemperature.setChecked(sharedPreferences.getBoolean(PREF_TP, true));
		cbECG.setChecked(sharedPreferences.getBoolean(PREF_ECG, false));

		myDialog.setView(layout);

		myDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously, so the flags are stored before the dialog closes.
				sharedPreferences.edit()
				.putBoolean(PREF_WS, cbWeightScale.isChecked())
				.putBoolean(PREF_BP, cbBloodPressure.isChecked())
				.putBoolean(PREF_BG, cbBloodGlucose.isChecked())
				.putBoolean(PREF_TP, cbTemperature.isChecked())
				.putBoolean(PREF_ECG, cbECG.isChecked()).commit();
			}
		});

		myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog dialog = myDialog.create();
		dialog.show();
	}

	/**
	 * Restarts ECG analysis without dropping the BLE link. It needs both the manager and an
	 * existing algorithm instance; it stops and uninitialises the algorithm, clears the screen
	 * while keeping the RSSI text and device identity, zeroes the results, then one second later
	 * calls setupEcg and starts the algorithm again.
	 */
	public void onResetClick(View v) {
		if ((mBLEManager != null) && (nskAlgoSdk != null)) {
			nskAlgoSdk.NskAlgoStop();
			unInitialEcgJar(nskAlgoSdk);
			// Read before clearTextView overwrites it with "RSSI:".
			String strRssi = tvRssi.getText().toString();
			clearTextView(false);
			// With this false, the next ECG packet rebuilds an empty plot series.
			blnEcgDraw = false;
			afib = 0;
			heartage = 0;
			hr = 0;
			hrv = 0;
			mood = 0;
			r2r = 0;
			rdetected = 0;
			robust = 0;
			resp = 0;
			stress = 0;
			heartbeat = 0;

			if (bleDevice != null) {
				tvRssi.setText(strRssi);
				tvDeviceName.setText(bleDevice.getName());
				tvMacAddress.setText(bleDevice.getAddress());
			}

			// If age or height is empty at this point, setupEcg creates nothing and the previous
			// instance is the one started again.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setupEcg();
					if (nskAlgoSdk != null)
						nskAlgoSdk.NskAlgoStart(false);
				}
			}, 1000);
		}
	}

	/**
	 * Registers bleCallback with the singleton manager using the application context; if
	 * getInstance returns null, nothing is registered.
	 */
	private void initialBle() {
		Log.d(TAG, "initialBle()");
		mBLEManager = BLEManager.getInstance();
		if (mBLEManager != null) {
			mBLEManager.Initial(getApplicationContext(), bleCallback);
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
		}
	}

	/**
	 * Saves the current form values, then registers a fresh set of device objects for each family
	 * enabled in preferences. It runs on every Start press, so the age, height and gender entered
	 * at that moment are what the scales and the ECG profile receive.
	 */
	private void setupBleDevice() {
		Log.d(TAG, "setupBleDevice()");

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

		// Save preference
		sharedPreferences.edit()
		.putString(PREF_RSSI, etRssiValue.getText().toString())
		.putString(PREF_AGE, etAge.getText().toString())
		.putString(PREF_HEIGHT, etHeight.getText().toString())
		.putBoolean(PREF_GENDER_MALE, rbtnMale.isChecked()).commit();

		if (mBLEManager != null) {
			// Add BLE device

			if (sharedPreferences.getBoolean(PREF_WS, true)) {
				WS0202B00000000BleDevice ws0202b00000000BleDevice = new WS0202B00000000BleDevice();
				// Gender is passed as 0 for male and 1 otherwise. When age or height is empty the
				// fixed profile 1, 35, 170.0 is used; a non-numeric entry makes Integer.valueOf or
				// Double.valueOf throw NumberFormatException.
				if (etAge.getText().toString().length() > 0
						&& etHeight.getText().toString().length() > 0)
					ws0202b00000000BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1,
							Integer.valueOf(etAge.getText().toString()),
							Double.valueOf(etHeight.getText().toString()));
				else
					ws0202b00000000BleDevice.setUserInfo(1, 35, 170.0);
				mBLEManager.addDevice(ws0202b00000000BleDevice.bleDevice);

				WS0202B0001BleDevice ws0202b0001BleDevice = new WS0202B0001BleDevice();
				if (etAge.getText().toString().length() > 0
						&& etHeight.getText().toString().length() > 0)
					ws0202b0001BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1,
							Integer.valueOf(etAge.getText().toString()),
							Double.valueOf(etHeight.getText().toString()));
				else
					ws0202b0001BleDevice.setUserInfo(1, 35, 170.0);
				mBLEManager.addDevice(ws0202b0001BleDevice.bleDevice);

				WS0202B0003BleDevice ws0202b0003BleDevice = new WS0202B0003BleDevice();
				if (etAge.getText().toString().length() > 0
						&& etHeight.getText().toString().length() > 0)
					ws0202b0003BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1,
							Integer.valueOf(etAge.getText().toString()),
							Double.valueOf(etHeight.getText().toString()));
				else
					ws0202b0003BleDevice.setUserInfo(1, 35, 170.0);
				mBLEManager.addDevice(ws0202b0003BleDevice.bleDevice);

				WS0202B0004BleDevice ws0202b0004BleDevice = new WS0202B0004BleDevice();
				if (etAge.getText().toString().length() > 0
						&& etHeight.getText().toString().length() > 0)
					ws0202b0004BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1,
							Integer.valueOf(etAge.getText().toString()),
							Double.valueOf(etHeight.getText().toString()));
				else
					ws0202b0004BleDevice.setUserInfo(1, 35, 170.0);
				mBLEManager.addDevice(ws0202b0004BleDevice.bleDevice);

				WS0202B0005BleDevice ws0202b0005BleDevice = new WS0202B0005BleDevice();
				if (etAge.getText().toString().length() > 0
						&& etHeight.getText().toString().length() > 0)
					ws0202b0005BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1,
							Integer.valueOf(etAge.getText().toString()),
							Double.valueOf(etHeight.getText().toString()));
				else
					ws0202b0005BleDevice.setUserInfo(1, 35, 170.0);
				mBLEManager.addDevice(ws0202b0005BleDevice.bleDevice);

				WSGBP950BleDevice wsgbp950BleDevice = new WSGBP950BleDevice();
				if (etAge.getText().toString().length() > 0
						&& etHeight.getText().toString().length() > 0)
					wsgbp950BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1,
							Integer.valueOf(etAge.getText().toString()),
							Double.valueOf(etHeight.getText().toString()));
				else
					wsgbp950BleDevice.setUserInfo(1, 35, 170.0);
				mBLEManager.addDevice(wsgbp950BleDevice.bleDevice);

				// These three scale types are registered without any call to setUserInfo.
				WS0102B00000000BleDevice ws0102B00000000BleDevice = new WS0102B00000000BleDevice();
				mBLEManager.addDevice(ws0102B00000000BleDevice.bleDevice);

				WSGSH1030001BleDevice wsgsh1030001BleDevice = new WSGSH1030001BleDevice();
				mBLEManager.addDevice(wsgsh1030001BleDevice.bleDevice);

				WSGSH1030002BleDevice wsgsh1030002BleDevice = new WSGSH1030002BleDevice();
				mBLEManager.addDevice(wsgsh1030002BleDevice.bleDevice);
			}

			if (sharedPreferences.getBoolean(PREF_BP, true)) {
				// Reuses the field instance rather than a new one so that the Measure button
				// controls the registered object.
				mBLEManager.addDevice(bp822BleDevice.bleDevice);

				bpTrulyBleDevice = new BPTrulyBleDevice();
				mBLEManager.addDevice(bpTrulyBleDevice.bleDevice);

				BPTruly2BleDevice bpTruly2BleDevice = new BPTruly2BleDevice();
				mBLEManager.addDevice(bpTruly2BleDevice.bleDevice);

				BPLS802BleDevice bpLS802BleDevice = new BPLS802BleDevice();
				mBLEManager.addDevice(bpLS802BleDevice.bleDevice);
			}

			if (sharedPreferences.getBoolean(PREF_BG, true)) {
				BG5228BleDevice bg5228BleDevice = new BG5228BleDevice();
				mBLEManager.addDevice(bg5228BleDevice.bleDevice);
			}

			if (sharedPreferences.getBoolean(PREF_TP, true)) {
				TPTrulyBleDevice tpTrulyBleDevice = new TPTrulyBleDevice();
				mBLEManager.addDevice(tpTrulyBleDevice.bleDevice);
			}

			// ECG is opt-in with a default of false; enabling it also builds and starts the
			// algorithm here, before scanning begins.
			if (sharedPreferences.getBoolean(PREF_ECG, false)) {
				EcgBleDevice ecgBleDevice = new EcgBleDevice();
				mBLEManager.addDevice(ecgBleDevice.bleDevice);
				ecgBleDevice.setSampleRate(ecgSampleRate);

				// Forces the first ECG packet to rebuild the plot.
				blnEcgDraw = false;
				setupEcg();
				if (nskAlgoSdk != null)
					nskAlgoSdk.NskAlgoStart(false);
			}
		}
	}

	/**
	 * Reads the RSSI threshold, starts the LE scan with the call that matches the API level, and
	 * posts four rnbReScan runs at 15, 30, 45 and 60 seconds. When Bluetooth is off it asks the
	 * user to enable it instead, and onActivityResult calls this method again on success.
	 */
	private void startBleScan() {
		Log.i(TAG, "startBleScan");
		if (mBLEManager != null) {
			if (mBLEManager.isSupportBluetooth()) {
				if (mBLEManager.isBluetoothAvailable()) {
					// 設定搜尋的Rssi value
					if (etRssiValue.getText().toString().length() > 0) {
						intRssiValue = Integer.valueOf(etRssiValue.getText()
								.toString());
						// Clamped so a positive entry acts as 0: "5" becomes 0 while "-70" stays
						// -70. An empty field keeps the previous value, and a non-numeric one
						// throws NumberFormatException.
						if (intRssiValue > 0)
							intRssiValue = 0;
					}
					// 開始搜尋
					if (android.os.Build.VERSION.SDK_INT < 21)
						mBLEManager.scanLeDevice(true, intRssiValue);
					else
						mBLEManager.scanLeDevice21(true, intRssiValue);
					// Reset so the rescan runs count from one for this scan; a CONNECTING or
					// CONNECTED status later removes the runs still pending.
					intRepeaterCount = 0;
					// 每15秒重新送出一次Callback直到搜尋結束
					scanHandler.postDelayed(rnbReScan, 15 * 1000);
					scanHandler.postDelayed(rnbReScan, 30 * 1000);
					scanHandler.postDelayed(rnbReScan, 45 * 1000);
					scanHandler.postDelayed(rnbReScan, 60 * 1000);

					btnBle.setText("Scanning...");
				} else {
					// Bluetooth未開啟
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			} else {
				Toast.makeText(MainActivity.this, "Bluetooth Not Support",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Acts as a state machine on bleStatus. From idle it opens a Flurry session with an AppInfo
	 * event, keeps the screen on, resets view and log, registers devices and scans. From any other
	 * state it first flushes the log to Flurry, then stops scanning, disconnects or closes as the
	 * state requires and returns to idle, except while connecting, where it waits five seconds
	 * before forcing a close.
	 */
	public void onBleClick(View v) {
		Log.i(TAG, "onBleClick " + bleStatus);

		// ###############以下是Flurry的處理
		Map<String, String> articleParams = new HashMap<String, String>();

		if (bleStatus == BluetoothStatus.BLE_STATUS_IDLE) {
			FlurryAgent.onPageView();
			FlurryAgent.onStartSession(this.getApplicationContext());
			FlurryAgent.setLogEvents(true);
			// 偵測App資訊與環境
			String version = "";
			PackageManager pm = getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(getPackageName(), 0);
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String infoString = pi.packageName + "_" + version + " "
					+ Build.BRAND + " " + Build.MODEL + " SDK:"
					+ Build.VERSION.SDK_INT;
			articleParams.clear();
			articleParams.put("AppInfo", infoString);
			FlurryAgent.logEvent("onBleClick Start", articleParams, true);
		} else {
			flurryEnd();
		}

		if (bleStatus == BluetoothStatus.BLE_STATUS_IDLE) {
			setScreenOn();
			clearTextView(true);
			setupBleDevice();
			startBleScan();
		} else if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
			if (mBLEManager != null) {
				if (android.os.Build.VERSION.SDK_INT < 21)
					mBLEManager.scanLeDevice(false, intRssiValue);
				else
					mBLEManager.scanLeDevice21(false, intRssiValue);
			}
			// Set locally rather than by waiting for a status callback, so the next press starts a
			// new scan.
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;

			if (nskAlgoSdk != null) {
				nskAlgoSdk.NskAlgoStop();
				unInitialEcgJar(nskAlgoSdk);
			}
			initialValue();
		} else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
			if (mBLEManager != null)
				mBLEManager.disconnectDevice();
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;

			if (nskAlgoSdk != null) {
				nskAlgoSdk.NskAlgoStop();
				unInitialEcgJar(nskAlgoSdk);
			}
			initialValue();
		} else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
			// A connection attempt is not cut at once: pending rescans are dropped, a
			// non-cancelable progress dialog is shown, and waitRunnable closes the manager five
			// seconds later if the status has not returned to idle by then.
			Toast.makeText(MainActivity.this, "Wait!", Toast.LENGTH_SHORT)
			.show();
			scanHandler.removeCallbacks(rnbReScan);
			showCancelWaitDialog();

		} else if (bleStatus == BluetoothStatus.BLE_ERROR) {

			// The error state gets the fullest teardown of scan stop, disconnect and close, so the
			// next press starts against a closed manager.
			if (mBLEManager != null) {
				if (android.os.Build.VERSION.SDK_INT < 21)
					mBLEManager.scanLeDevice(false, intRssiValue);
				else
					mBLEManager.scanLeDevice21(false, intRssiValue);

				mBLEManager.disconnectDevice();
				mBLEManager.close();
			}
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;

			if (nskAlgoSdk != null) {
				nskAlgoSdk.NskAlgoStop();
				unInitialEcgJar(nskAlgoSdk);
			}
			initialValue();
		}

	}

	/**
	 * Shared UI and timer reset used by the stop paths of onBleClick, the disconnect-retry limit
	 * and the DISCONNECTED status: restores the button label, releases the screen flags, hides the
	 * BP822 button, cancels pending rescan and disconnect-retry runs and zeroes the retry count.
	 */
	private void initialValue() {
		btnBle.setText("Start");
		releaseScreenOn();
		btnMeasure.setVisibility(View.GONE);
		scanHandler.removeCallbacks(rnbReScan);

		intDisconnectCount = 0;
		waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
	}

	/**
	 * Shows a blocking dialog on the UI thread and schedules waitRunnable after 5000 ms to dismiss
	 * it and force the connection down.
	 */
	private void showCancelWaitDialog() {
		Log.i(TAG, "showCancelWaitDialog");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				waitProgressDialog = new ProgressDialog(MainActivity.this);
				waitProgressDialog.setTitle("Processing...");
				waitProgressDialog.setCancelable(false);
				// 顯示Progress
				waitProgressDialog.show();
			}
		});

		// A fresh Handler bound to the calling thread's looper, which on the button path is the
		// main thread.
		waitHandler = new Handler();
		waitHandler.postDelayed(waitRunnable, 5000);

	}

	/**
	 * 藍芽設備等待關閉
	 */
	final Runnable rnbWaitDisconnect = new Runnable() {
		// Polls the disconnect once per second after a reading. It is first posted two seconds
		// after a measurement; runs one to nine call disconnectDevice and repost themselves, and
		// the tenth closes the manager and resets to idle, about eleven seconds after the reading.
		// A DISCONNECTED status cancels it through initialValue.
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "rnbWaitDisconnect intDisconnectCount="
							+ intDisconnectCount);
					intDisconnectCount++;
					// 以1000ms重試disconnect直到10秒，如果還連線則直接close
					if (intDisconnectCount < 10) {
						if (mBLEManager != null)
							mBLEManager.disconnectDevice();
						// The handler is recreated before each repost, so waitDisconnectHandler
						// always refers to the one holding the pending run, which is the one
						// removeCallbacks must be called on.
						waitDisconnectHandler = new Handler();
						waitDisconnectHandler.postDelayed(rnbWaitDisconnect,
								1000);
					} else {
						if (mBLEManager != null)
							mBLEManager.close();
						bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
						initialValue();
					}
				}
			});
		}

	};

	/**
	 * 搜尋Runnable
	 */
	Runnable rnbReScan = new Runnable() {

		// Each run bumps the counter. Runs one to three pause the scan and restart it after 2, 4
		// and 6 seconds if the status is still SCANNING; the fourth, at 60 seconds, stops scanning
		// for good, reports failure, releases the screen and sends the log to Flurry before ending
		// the session.
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			intRepeaterCount++;
			if (intRepeaterCount >= 4) {
				// 取消本次的scan
				if (android.os.Build.VERSION.SDK_INT < 21)
					mBLEManager.scanLeDevice(false, intRssiValue);
				else
					mBLEManager.scanLeDevice21(false, intRssiValue);

				bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						btnBle.setText("Start");
						Toast.makeText(MainActivity.this, "Scan Failed!",
								Toast.LENGTH_SHORT).show();
					}
				});

				releaseScreenOn();

				// ###############以下是Flurry的處理
				int intStr2length = 250;
				// Same chunking as flurryEnd: each event carries up to ten parameters, Log1 to
				// Log10, of 250 characters, covering 2500 characters of the log.
				int intStr1length = intStr2length * 10;
				Map<String, String> articleParams = new HashMap<String, String>();

				// 每2500字元送出一次事件，每個參數250字元
				for (int intI1 = 0; intI1 <= strLog.length(); intI1 += intStr1length) {
					articleParams.clear();
					for (int intI = 0; intI < 10; intI++) {
						String str0 = "Log" + String.valueOf(intI + 1);
						int intEnd = ((intI + 1) * intStr2length) + intI1;
						if (strLog.length() <= intEnd) {
							articleParams.put(str0, strLog.substring(
									(intI * intStr2length) + intI1,
									strLog.length()));
							break;
						}
						articleParams.put(str0, strLog.substring(
								(intI * intStr2length) + intI1, intEnd));
					}
					FlurryAgent.logEvent("onBleClick End", articleParams,
							true);
				}
				FlurryAgent.onEndSession(getApplicationContext());
			} else {
				if (android.os.Build.VERSION.SDK_INT < 21) {
					mBLEManager.scanLeDevice(false, intRssiValue);
					// The restart is posted to mHandler, not scanHandler, so removing rnbReScan
					// does not cancel it; the SCANNING check stops it from restarting once a
					// connection or a stop has changed the status.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING)
								mBLEManager.scanLeDevice(true, intRssiValue);
						}
					}, 1000 * 2 * intRepeaterCount);
				} else {
					mBLEManager.scanLeDevice21(false, intRssiValue);
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING)
								mBLEManager.scanLeDevice21(true, intRssiValue);
						}
					}, 1000 * 2 * intRepeaterCount);
				}
			}

		}

	};

	/**
	 * Ends the five-second wait begun by showCancelWaitDialog: dismisses the dialog and, only if
	 * the status is still not idle, closes the manager, stops the ECG algorithm and resets the
	 * button and screen flags. Unlike initialValue it leaves the rescan and disconnect timers
	 * alone.
	 */
	final Runnable waitRunnable = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (waitProgressDialog != null)
						if (waitProgressDialog.isShowing())
							waitProgressDialog.dismiss();

					if (bleStatus != BluetoothStatus.BLE_STATUS_IDLE) {

						if (mBLEManager != null)
							mBLEManager.close();
						bleStatus = BluetoothStatus.BLE_STATUS_IDLE;

						if (nskAlgoSdk != null) {
							nskAlgoSdk.NskAlgoStop();
							unInitialEcgJar(nskAlgoSdk);
						}

						btnBle.setText("Start");
						releaseScreenOn();
					}
				}
			});
		}
	};

	/**
	 * 藍牙Callback series
	 */
	private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {
		/**
		 * 裝置搜尋到的Callback series
		 */
		@Override
		public void onDiscoverDevice(final BluetoothDevice device,
				final int rssi, byte[] scanRecord) {
			// Stored before the UI update so onResetClick can restore this device later. The
			// Measure button is shown only when the discovered name equals "GSH-BP822".
			bleDevice = device;
			Log.i(TAG, "onDiscoverDevice");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tvRssi.setText("RSSI:" + rssi);
					tvDeviceName.setText(device.getName());
					tvMacAddress.setText(device.getAddress());
					if (tvDeviceName.getText().toString().equals("GSH-BP822"))
						btnMeasure.setVisibility(View.VISIBLE);
					else
						btnMeasure.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onUpdateStatus(final BluetoothDevice device,
				final BluetoothStatus status, final int errorCode) {
			Log.i(TAG, "onUpdateStatus status=" + status + " errorCode="
					+ errorCode);
			// Stored on the callback's thread immediately, before the UI runnable runs, so
			// onBleClick sees the new state even before the label changes.
			bleStatus = status;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (device != null) {
						tvDeviceName.setText(device.getName());
						tvMacAddress.setText(device.getAddress());
					} else {
						tvDeviceName.setText("Null");
						tvMacAddress.setText("Null");
					}

					// The scanning label shows how many rescan runs have happened so far.
					if (status == BluetoothStatus.BLE_STATUS_SCANNING) {
						btnBle.setText("Scanning..." + intRepeaterCount);

					} else if (status == BluetoothStatus.BLE_STATUS_CONNECTING) {
						// Once a connection starts, pending rescans are dropped so the scan
						// timeout cannot set the status back to idle during the link.
						scanHandler.removeCallbacks(rnbReScan);
						btnBle.setText("Connecting...");

					} else if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
						scanHandler.removeCallbacks(rnbReScan);
						btnBle.setText("Connected");

					} else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {

						// ###############以下是Flurry的處理
						flurryEnd();

						// A disconnect ends the session: the log goes to Flurry, the algorithm is
						// stopped and uninitialised, the manager closed and the rescan and retry
						// timers reset, so the next Start press begins from idle.
						bleStatus = BluetoothStatus.BLE_STATUS_IDLE;

						if (nskAlgoSdk != null) {
							nskAlgoSdk.NskAlgoStop();
							unInitialEcgJar(nskAlgoSdk);
						}

						if (mBLEManager != null)
							mBLEManager.close();

						initialValue();

					} else if (status == BluetoothStatus.BLE_ERROR) {
						// bleStatus stays BLE_ERROR here, so the next button press takes the error
						// branch of onBleClick; only the timers are cancelled.
						btnBle.setText("Error(" + errorCode + ")");

						intDisconnectCount = 0;
						waitDisconnectHandler
								.removeCallbacks(rnbWaitDisconnect);
						scanHandler.removeCallbacks(rnbReScan);
					}
				}
			});

		}

		/**
		 * 血壓計得到數據的Callback series
		 */
		@Override
		public void onReceiveBloodPressureMeasurementData(
				final BluetoothDevice device, final BloodPressureData data) {
			// Each of the four measurement callbacks follows one pattern: show the values with
			// their titles, ask the manager to disconnect one second later, and start the
			// disconnect-retry loop two seconds later, replacing any retry already pending.
			Log.i(TAG, "onReceiveBloodPressureMeasurementData SBP="
					+ data.getSbp() + " DBP=" + data.getDbp() + " Pulse="
					+ data.getPulse() + " IRR="
					+ data.getIrregularPulseDetection());
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String strTime = GetDateTimeUtil.getDateTime();
					tvDate.setText(strTime);
					tvDeviceName.setText(device.getName());
					tvMacAddress.setText(device.getAddress());
					tvValue1.setText("" + data.getSbp());
					tvValue2.setText("" + data.getDbp());
					tvValue3.setText("" + data.getPulse());
					tvValue4.setText("" + data.getIrregularPulseDetection());
					tvValue1Title.setText("SBP:");
					tvValue2Title.setText("DBP:");
					tvValue3Title.setText("Pulse:");
					tvValue4Title.setText("IRR:");
				}
			});

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mBLEManager.disconnectDevice();
				}
			}, 1000);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// removeCallbacks first keeps only one retry chain alive when readings arrive
					// back to back.
					waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
					waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
				}
			});
		}

		/**
		 * 血糖機得到數據的Callback series
		 */
		@Override
		public void onReceiveBloodGlucoseMeasurementData(
				final BluetoothDevice device, final BloodGlucoseData data) {
			// Shows the Glu and Chol values of one reading, then disconnects on the same schedule
			// as the pressure callback.
			Log.i(TAG, "onReceiveBloodGlucoseMeasurementData Glu="
					+ data.getGlu());
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String strTime = GetDateTimeUtil.getDateTime();
					tvDate.setText(strTime);
					tvDeviceName.setText(device.getName());
					tvMacAddress.setText(device.getAddress());
					tvValue1.setText("" + data.getGlu());
					tvValue2.setText("" + data.getChol());
					tvValue1Title.setText("GLU:");
					tvValue2Title.setText("CHOL:");
				}
			});

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mBLEManager.disconnectDevice();

				}
			}, 1000);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
					waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
				}
			});
		}

		/**
		 * 體重機得到數據的Callback series
		 */
		@Override
		public void onReceiveWeightScaleMeasurementData(
				final BluetoothDevice device, final WeightScaleData data) {
			Log.i(TAG, "onReceiveWeightScaleMeasurementData Weight="
					+ data.getWeight() + " PBF=" + data.getPbf() + " BMI="
					+ data.getBmi() + " Muscle=" + data.getMuscle() + " Bone="
					+ data.getBone() + " Bodywater=" + data.getBodywater()
					+ " Basalmetabolism=" + data.getBasalmetabolism()
					+ " VisceralFatLevel=" + data.getVisceralFatLevel()
					+ " Impedance=" + data.getImpedance());
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String strTime = GetDateTimeUtil.getDateTime();
					tvDate.setText(strTime);
					tvDeviceName.setText(device.getName());
					tvMacAddress.setText(device.getAddress());

					// "%3.1f" sets a minimum width of three with one decimal, so 65.43 shows as
					// "65.4Kg"; String.format uses the default locale, so the decimal separator
					// follows the device settings.
					tvValue1.setText(String.format("%3.1f", data.getWeight())
							+ "Kg");
					tvValue2.setText(String.format("%3.1f", data.getPbf())
							+ "%");
					tvValue3.setText(String.format("%3.1f", data.getBmi()));
					tvValue4.setText(String.format("%3.1f", data.getMuscle())
							+ "Kg");
					tvValue5.setText(String.format("%3.1f", data.getBone())
							+ "Kg");
					tvValue6.setText(String.format("%3.1f", data.getBodywater())
							+ "%");
					tvValue7.setText(String.format("%4.1f",
							data.getBasalmetabolism()) + "KCal");
					tvValue8.setText(String.format("%3.1f",
							data.getVisceralFatLevel()));
					tvValue9.setText(String.format("%4.1f", data.getImpedance())
							+ "Ω");
					tvValue1Title.setText("Weight:");
					tvValue2Title.setText("PBF:");
					tvValue3Title.setText("BMI:");
					tvValue4Title.setText("Muscle:");
					tvValue5Title.setText("Bone:");
					tvValue6Title.setText("Bodywater:");
					tvValue7Title.setText("Basalmetabolism:");
					tvValue8Title.setText("VisceralFatLevel:");
					tvValue9Title.setText("Impedance:");
				}
			});

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mBLEManager != null)
						mBLEManager.disconnectDevice();

				}
			}, 1000);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
					waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
				}
			});
		}

		/**
		 * 測溫槍得到數據的Callback series
		 */
		@Override
		public void onReceiveTemperatureMeasurementData(
				final BluetoothDevice device, final TemperatureData data) {
			// Temperature is shown with one decimal and a "°C" suffix, so 36.54 becomes "36.5°C";
			// location and count are shown as they arrive.
			Log.i(TAG, "onReceiveTemperatureMeasurementData Temperature="
					+ data.getTemperature() + " Location=" + data.getLocation()
					+ " Count=" + data.getCount());
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String strTime = GetDateTimeUtil.getDateTime();
					tvDate.setText(strTime);
					tvDeviceName.setText(device.getName());
					tvMacAddress.setText(device.getAddress());

					tvValue1.setText(String.format("%2.1f",
							data.getTemperature()) + "°C");
					tvValue2.setText("" + data.getLocation());
					tvValue3.setText("" + data.getCount());
					tvValue1Title.setText("Temperature:");
					tvValue2Title.setText("Location:");
					tvValue3Title.setText("Count:");
				}
			});

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mBLEManager.disconnectDevice();

				}
			}, 1000);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
					waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
				}
			});
		}

		/**
		 * Log的Callback series
		 */
		@Override
		public void onReceiveLogMessage(final String log) {
			// Each manager log line is timestamped and appended to strLog and the whole log
			// redisplayed, so the text keeps growing until clearTextView(true) rebuilds it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					strLog += "\n" + GetDateTimeUtil.getTime() + " " + log;
					tvBleLog.setText(strLog);
				}
			});

		}

		// Handles raw ECG packets. The first packet after a setup or reset builds a fresh plot;
		// then, if the first byte has its top bit set, the payload from byte 2 onward is decoded
		// according to ecgSampleRate and each sample is passed to the algorithm one at a time.
		// packetType is not consulted.
		@Override
		public void onReceiveEcgMeasurementData(BluetoothDevice device,
				int packetType, byte[] data) {
			if (blnEcgDraw == false) {
				blnEcgDraw = true;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						btnResetEcg.setVisibility(View.VISIBLE);
						plot.setVisibility(View.VISIBLE);

						// The old series is removed and dropped before a new one is created and
						// attached, so samples from an earlier run are not carried over.
						clearAllSeries();
						ecgSeries = createSeries("ECG");
						removeAllSeriesFromPlot();
						// Fixed vertical range of -8000 to 10000 and a window of 2000 samples for
						// the waveform.
						setupPlotWithXRange(-8000, 10000, 2000, "ECG");
						addSeries(plot, ecgSeries,
								R.attr.actionBarItemBackground);
						plot.redraw();
					}
				});
			}
			if (data != null) {
				// Masked to 0..255 because Java bytes are signed; a header byte of 0x85 gives 133,
				// which passes the 0x80 test below.
				intEcgHead = ((int) data[0]) & 0x000000FF;

				if ((intEcgHead & 0x80) > 0) {
					// 256 Hz 8-bit: 18 one-byte samples at data[2..19] fill the odd slots 1, 3,
					// ..., 35 and each even slot is the average of its neighbours, doubling the
					// packet to 36 samples. Slot 0 averages the previous packet's last sample with
					// slot 1.
					if (ecgSampleRate == EcgSampleRate.ECG_256Hz_8bits) {
						for (int j = 0; j < 36; j++) {
							if (j < 18) {
								// A single byte becomes the high byte of a 16-bit value: 0x40
								// gives 64 * 256 = 16384, and 0x80 gives 32768, which
								// dataTransform turns into -32768.
								intEcgRawArray[(j * 2) + 1] = dataTransform(
										(((int) data[j + 2]) & 0x000000FF) * 256);
								// Saved at j == 17, after slot 0 of this packet has already used
								// the older value, so the next packet interpolates from this one.
								if (j == 17)
									intEcgPreRaw = intEcgRawArray[35];
							}

							if (j == 0)
								intEcgRawArray[0] = (intEcgPreRaw + intEcgRawArray[1]) / 2;
							else if (j % 2 == 0) {
								// Slot j + 1 is always filled by then, since odd slot 2k + 1 is
								// written at step k and k = j / 2 is not larger than j. For j = 4,
								// slot 5 was written at step 2, so slot 4 = (slot 3 + slot 5) / 2.
								intEcgRawArray[j] = (intEcgRawArray[j - 1] + intEcgRawArray[j + 1]) / 2;
							}
							// Converting through a decimal string yields the same short value;
							// after dataTransform and averaging every sample lies within
							// -32768..32767, so parseShort does not throw here.
							short[] signal = new short[] { Short
									.parseShort(Integer
											.toString(intEcgRawArray[j])) };
							startEcgfillDataStream(signal);
						}
					} else if (ecgSampleRate == EcgSampleRate.ECG_256Hz_16bits) {
						// 256 Hz 16-bit: nine byte pairs at data[2..19] go to odd slots 1..17 and
						// are interpolated the same way into 18 samples, with slot 17 carried over
						// to the next packet.
						for (int j = 0; j < 18; j++) {
							if (j < 9) {
								// Each pair is big-endian: bytes 0x12 and 0x34 give 0x12 * 256 +
								// 0x34 = 4660 before sign conversion.
								intEcgRawArray[(j * 2) + 1] = dataTransform(
										((((int) data[(j * 2) + 2]) & 0x000000FF) * 256)
												+ (((int) data[(j * 2) + 3]) & 0x000000FF));
								if (j == 8)
									intEcgPreRaw = intEcgRawArray[17];
							}
							if (j == 0)
								intEcgRawArray[0] = (intEcgPreRaw + intEcgRawArray[1]) / 2;
							else if (j % 2 == 0) {
								intEcgRawArray[j] = (intEcgRawArray[j - 1] + intEcgRawArray[j + 1]) / 2;
							}
							short[] signal = new short[] { Short
									.parseShort(Integer
											.toString(intEcgRawArray[j])) };
							startEcgfillDataStream(signal);
						}
					} else if (ecgSampleRate == EcgSampleRate.ECG_512Hz_8bits) {
						// The 512 Hz modes need no interpolation: 18 one-byte or nine two-byte
						// samples are decoded straight into slots 0 onward and sent in order.
						for (int j = 0; j < 18; j++) {
							intEcgRawArray[j] = dataTransform(((((int) data[j + 2]) & 0x000000FF) * 256));
							short[] signal = new short[] { Short
									.parseShort(Integer
											.toString(intEcgRawArray[j])) };
							startEcgfillDataStream(signal);
						}
					} else if (ecgSampleRate == EcgSampleRate.ECG_512Hz_16bits) {
						for (int j = 0; j < 9; j++) {
							intEcgRawArray[j] = dataTransform(((((int) data[(j * 2) + 2]) & 0x000000FF) * 256)
									+ (((int) data[(j * 2) + 3]) & 0x000000FF));
							short[] signal = new short[] { Short
									.parseShort(Integer
											.toString(intEcgRawArray[j])) };
							startEcgfillDataStream(signal);
						}
					}
				}
			}
		}
	};

	/**
	 * Reinterprets an unsigned 16-bit value in 0..65535 as signed two's complement: 40000 becomes
	 * -25536, 65535 becomes -1, and values below 32768 come back unchanged.
	 */
	private int dataTransform(int data) {
		if (data >= 32768)
			return data - 65536;

		return data;
	}

	/**
	 * Stops scanning, disconnects, closes and uninitialises the BLE manager, then sends the log to
	 * Flurry and ends the Flurry session.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (mBLEManager != null) {
			if (android.os.Build.VERSION.SDK_INT < 21)
				mBLEManager.scanLeDevice(false, intRssiValue);
			else
				mBLEManager.scanLeDevice21(false, intRssiValue);
			mBLEManager.disconnectDevice();
			mBLEManager.close();
			mBLEManager.uninitial();
		}

		// ###############以下是Flurry的處理
		flurryEnd();
	}

	/**
	 * Splits strLog into Flurry events of at most ten parameters, each up to 250 characters. A
	 * 600-character log sends one event with Log1 = characters 0-249, Log2 = 250-499 and Log3 =
	 * 500-599; a 6000-character log sends three events starting at 0, 2500 and 5000. An empty log
	 * still sends one event with an empty Log1.
	 */
	private void flurryEnd() {
		int intStr2length = 250;
		int intStr1length = intStr2length * 10;
		Map<String, String> articleParams = new HashMap<String, String>();

		// 每2500字元送出一次事件，每個參數250字元
		for (int intI1 = 0; intI1 <= strLog.length(); intI1 += intStr1length) {
			articleParams.clear();
			for (int intI = 0; intI < 10; intI++) {
				String str0 = "Log" + String.valueOf(intI + 1);
				int intEnd = ((intI + 1) * intStr2length) + intI1;
				// The last piece is cut at the log's end instead of at a full 250 characters, and
				// the inner loop stops there.
				if (strLog.length() <= intEnd) {
					articleParams.put(str0, strLog.substring(
							(intI * intStr2length) + intI1, strLog.length()));
					break;
				}
				articleParams.put(str0, strLog.substring(
						(intI * intStr2length) + intI1, intEnd));
			}
			FlurryAgent.logEvent("onBleClick End", articleParams, true);
		}

		FlurryAgent.onEndSession(MainActivity.this);
	}

	/**
	 * Request Bluetooth的聯絡，enable完後重新啟動搜尋Series
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Only a successful enable request restarts the scan, half a second later; a refusal
		// leaves the screen as it is.
		Log.i(TAG, "get requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);

		if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == REQUEST_ENABLE_BT)) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startBleScan();
				}
			}, 500);
		}
	}

	/**
	 * Keeps the screen on and lets the activity show over the lock screen while a session runs;
	 * releaseScreenOn clears the same four flags.
	 */
	private void setScreenOn() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	private void releaseScreenOn() {
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/**
	 * Writes the visible log to a new file named Ble_ plus a yyyyMMddHHmmss timestamp under
	 * CrashLog on external storage. Nothing is written if storage is not mounted, and a write
	 * error is only logged, so the caller cannot tell whether the save happened.
	 */
	private void saveLogToSD() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.i(TAG, "sdcard unmounted,skip dump exception");
			return;
		}

		File dir = new File(PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		long current = System.currentTimeMillis();
		String time = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(current));
		File file = new File(PATH + FILE_NAME + "_" + time + FILE_NAME_SUFFIX);

		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.println(tvBleLog.getText().toString());
			pw.close();
		} catch (Exception e) {
			Log.i(TAG, "dump log failed");
		}
	}

	/**
	 * Feeds one sample to the algorithm and marks 200-sample chunks. The counter runs 1 to 199 and
	 * then wraps to 0: at 199 the overall quality is queried before the sample, and at 0 a chunk
	 * size of 200 is sent as stream type 7 ahead of it. After setupEcg resets the counter, the
	 * first chunk marker therefore comes with the 200th sample.
	 */
	private void startEcgfillDataStream(short signal[]) {
		++intRawDataIndex;

		if (intRawDataIndex == 200)
			intRawDataIndex = 0;

		if (intRawDataIndex == 0) {
			short[] packetsPerChunk = new short[] { 200 };
			NskAlgoSdk.NskAlgoDataStream(7, packetsPerChunk, 1);
			NskAlgoSdk.NskAlgoDataStream(6, signal, 1);
		} else if (intRawDataIndex == 199) {
			NskAlgoSdk.NskAlgoQueryOverallQuality(6);
			NskAlgoSdk.NskAlgoDataStream(6, signal, 1);
		} else {
			NskAlgoSdk.NskAlgoDataStream(6, signal, 1);
		}
	}

	/**
	 * Builds a new algorithm instance with its listeners, but only when age and height are both
	 * filled in; otherwise nskAlgoSdk keeps its previous value. The profile uses a date string
	 * computed from the age by GetDateTimeUtil.getBD, the name "test", the height truncated to an
	 * int, weight 60 and gender true when the male button is unchecked.
	 */
	private void setupEcg() {
		String strEcgDataFilesPath = this.getFilesDir().getAbsolutePath();
		if (etAge.getText().toString().length() > 0
				&& etHeight.getText().toString().length() > 0) {
			// Reset so chunk marking restarts with the new instance.
			intRawDataIndex = 0;
			nskAlgoSdk = initialEcgJar(this, strEcgDataFilesPath, GetDateTimeUtil.getBD(Integer.valueOf(etAge.getText().toString())), "test", Double.valueOf(etHeight.getText().toString()).intValue(), 60, !rbtnMale.isChecked(), 30, 30);
			// Per-sample quality is only logged; the overall quality, requested once every 200
			// samples by startEcgfillDataStream, is shown in the ninth value slot.
			nskAlgoSdk.setOnSignalQualityListener(new NskAlgoSdk.OnSignalQualityListener() {

				@Override
				public void onSignalQuality(int level) {
					NskAlgoSignalQuality fLevel = new NskAlgoSignalQuality(level);
					Log.i(TAG, "onSignalQuality fLevel=" + fLevel);
				}

				@Override
				public void onOverallSignalQuality(final int value) {
					Log.i(TAG, "onOverallSignalQuality value=" + value);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvValue9Title.setText("OverallSQ:");
							tvValue9.setText("" + value);
						}
					});
				}
			});
			// State changes are turned into text and appended to strLog, so algorithm starts and
			// stops appear both on screen and in what is sent to Flurry.
			nskAlgoSdk.setOnStateChangeListener(new NskAlgoSdk.OnStateChangeListener() {

				@Override
				public void onStateChange(final int state, final int reason) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String strState = new NskAlgoState(state).toString();
							String strReason = new NskAlgoState(reason)
									.toString();
							Log.i(TAG, "EcgStateChange: state: " + strState
									+ ", reason: " + strReason);
							strLog += "\n" + GetDateTimeUtil.getTime()
									+ " EcgStateChange: state: " + strState
									+ ", reason: " + strReason;
							tvBleLog.setText(strLog);
						}
					});
				}
			});
			nskAlgoSdk.setOnECGAlgoIndexListener(new NskAlgoSdk.OnECGAlgoIndexListener() {

				@Override
				public void onECGAlgoIndex(int algoIndex, final int value) {
					// Waveform values are appended to the ECG series on the UI thread; the other
					// indices update their result fields and, for most, one value/title pair.
					if (algoIndex == 9) { // ECG waveform sample
						plot.getBackgroundPaint().setColor(Color.rgb(0, 0, 0));
						final float fValue = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AddValueToPlot(ecgSeries, fValue);
							}
						});
					} else if (algoIndex == 7) { // AFIB
						afib = value;
					} else if (algoIndex == 6) { // heart age
						heartage = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvValue6Title.setText("HRAGE:");
								tvValue6.setText("" + value);
							}
						});
					} else if (algoIndex == 1) { // HR
						hr = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvValue1Title.setText("HR:");
								tvValue1.setText("" + value);
							}
						});
					} else if (algoIndex == 5) { // HRV
						hrv = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvValue2Title.setText("HRV:");
								tvValue2.setText("" + value);
							}
						});
					} else if (algoIndex == 3) { // mood
						mood = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvValue7Title.setText("MOOD:");
								tvValue7.setText("" + value);
							}
						});
					} else if (algoIndex == 4) { // R2R
						r2r = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvValue3Title.setText("R2R:");
								tvValue3.setText("" + value);
							}
						});
					} else if (algoIndex == 8) { // R detected
						rdetected = value;
					} else if (algoIndex == 2) { // robust
						robust = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvValue5Title.setText("ROBUST:");
								tvValue5.setText("" + value);
							}
						});
					} else if (algoIndex == 12) { // respiration
						resp = value;
					} else if (algoIndex == 10) { // stress
						stress = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvValue8Title.setText("STRESS:");
								tvValue8.setText("" + value);
							}
						});
					} else if (algoIndex == 11) { // heart beat
						heartbeat = value;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvValue4Title.setText("HRBeat:");
								tvValue4.setText("" + value);
							}
						});
					} else if (algoIndex == 13) { // baseline updated
						Log.i(TAG, "NSK_ALGO_ECG_VALUE_TYPE_BASELINE_UPDATED");
					}
				}
			});
		}
	}

	/**
	 * Uninitialises through the static SDK call; the instance serves only as a null guard.
	 */
	private void unInitialEcgJar(NskAlgoSdk object) {
		if (object != null) {
			NskAlgoSdk.NskAlgoUninit();
		}
	}

	/**
	 * Initialises the SDK with the files directory, sets the sampling rate, replaces stored
	 * profiles with one built from the arguments, activates it and loads a saved baseline if one
	 * exists. Failures of init and of the rate call are only logged, and the new instance is
	 * returned either way.
	 */
	private NskAlgoSdk initialEcgJar(Context context, String strPath,
			String strUserBirthDay, String strUserName, int userHeight,
			int userWeight, boolean gender, int minAge, int maxAge) {
		NskAlgoSdk nskAlgoSdk = new NskAlgoSdk();
		// ECG algorithm types bit mask
		int algoTypes = 8323072;
		Log.i(TAG, "Set Algos");
		int ret = NskAlgoSdk
				.NskAlgoInit(
						algoTypes,
						strPath,
						"NeuroSky_Release_To_trialreleasegolden_Use_Only_Nov 22 2016");
		if (ret == 0) {
			Log.i(TAG, "Success to initialize the SDK");
		} else {
			Log.i(TAG, "Failed to initialize the SDK");
		}

		boolean blnR;

		blnR = nskAlgoSdk.setBaudRate(6, 3);
		if (blnR)
			Log.i(TAG, "Success to set the sampling rate 512");
		else
			Log.i(TAG, "Failed to set the sampling rate 512");

		// Delete other old profiles since for this release we only support a
		// single profile.
		NskAlgoProfile[] profiles = NskAlgoSdk.NskAlgoProfiles();
		for (int i = 0; i < profiles.length; i++) {
			NskAlgoSdk.NskAlgoProfileDelete(profiles[0].userId);
		}

		// A new profile is created only when none remain after the deletion above.
		if (NskAlgoSdk.NskAlgoProfiles().length == 0) {
			// Create a new profile with user's data
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Expects yyyy-MM-dd; a ParseException skips profile creation and activation
				// entirely.
				Date date = sdf.parse(strUserBirthDay);
				NskAlgoProfile nskProfile;
				nskProfile = new NskAlgoProfile();
				nskProfile.name = strUserName;
				nskProfile.height = userHeight;
				nskProfile.weight = userWeight;
				nskProfile.gender = gender;
				nskProfile.dob = date;
				if (!NskAlgoSdk.NskAlgoProfileUpdate(nskProfile)) {
					Log.i(TAG, "Failed to setup the profile");
				} else {
					Log.i(TAG, "Success to setup the profile");
				}
				// Profiles are read again so the id assigned by the SDK is the one activated.
				profiles = NskAlgoSdk.NskAlgoProfiles();
				if (profiles.length > 0) {
					activeProfile = profiles[0].userId;
					NskAlgoSdk.NskAlgoProfileActive(activeProfile);

					// The baseline is looked up under the name plus "_baseline", which is
					// "test_baseline" for the name setupEcg passes.
					String baseline = PreferenceManager
							.getDefaultSharedPreferences(context).getString(
									strUserName + "_baseline", "");
					if (!baseline.isEmpty() && baseline != null
							&& !baseline.equals("null")) {
						Log.i(TAG, "SharedPreferences baseline=" + baseline);
						// The stored text is a bracketed, comma-space list: "[12, -3, 7]" loses
						// its brackets and splits into 12, -3 and 7. Each item must fit in a byte;
						// a value outside -128..127 throws NumberFormatException, which the
						// ParseException handler does not catch.
						String[] arrayString = baseline.substring(1,
								baseline.length() - 1).split(", ");
						byte[] baselines = new byte[arrayString.length];
						for (int i = 0; i < arrayString.length; i++) {
							baselines[i] = Byte.parseByte(arrayString[i]);
						}
						if (NskAlgoSdk.NskAlgoProfileSetBaseline(
								activeProfile,
								65536, baselines)) {
							Log.i(TAG,
									"Success in setting the profile baseline");
						} else
							Log.i(TAG, "Failed in setting the profile baseline");
					} else {
						Log.i(TAG, "baseline is empty");
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return nskAlgoSdk;
	}

	/**
	 * Detaches whatever series ecgSeries currently holds; the field itself keeps its value.
	 */
	private void removeAllSeriesFromPlot() {
		if (ecgSeries != null)
			plot.removeSeries(ecgSeries);
	}

	/**
	 * Detaches and drops the old series and hides the plot; setupPlotWithXRange makes it visible
	 * again.
	 */
	private void clearAllSeries() {
		if (ecgSeries != null) {
			plot.removeSeries(ecgSeries);
			ecgSeries = null;
		}
		plot.setVisibility(View.GONE);
	}

	/**
	 * Configures the appearance of the plot.
	 */
	private XYPlot setupPlotWithXRange(Number min, Number max, Number xrange,
			String title) {
		// Stored so AddValueToPlot knows when to restart the window; the ECG call sets it to 2000.
		mCurrentXRange = xrange.intValue();

		plot.setDomainLeftMax(0);
		plot.setDomainRightMin(xrange);
		plot.setDomainRightMax(xrange);

		// Step count for the range axis: a span under 10 gets one step per unit, so 0 to 5 gives
		// 6, while wider spans such as the ECG's -8000 to 10000 get 11.
		if (max.intValue() - min.intValue() < 10) {
			plot.setRangeStepValue(max.intValue() - min.intValue() + 1);
		} else {
			plot.setRangeStepValue(11);
		}
		plot.setRangeBoundaries(min.intValue(), max.intValue(),
				BoundaryMode.FIXED);
		plot.getGraphWidget().getGridBackgroundPaint()
				.setColor(Color.rgb(255, 255, 255));

		plot.setTicksPerDomainLabel(10);
		plot.getGraphWidget().setDomainLabelOrientation(-45);

		plot.setPlotPadding(0, 0, 0, 0);
		plot.setTitle("");
		plot.setVisibility(View.VISIBLE);
		// The legend is removed from the layout each time the plot is configured; the title
		// argument is not used and the plot title is set to empty.
		plot.getLayoutManager().remove(plot.getLegendWidget());

		return plot;
	}

	private XYPlot setupPlot(Number min, Number max, String title) {
		return setupPlotWithXRange(min, max, X_RANGE, title);
	}

	/**
	 * Creates an empty series whose x values are the sample indices, so only y values need to be
	 * appended.
	 */
	private SimpleXYSeries createSeries(String title) {
		SimpleXYSeries newSeries = new SimpleXYSeries(null,
				SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, title);
		newSeries.useImplicitXVals();
		return newSeries;
	}

	/**
	 * The color argument is handed to the formatter's configure together with the application
	 * context; point labels and vertex dots are turned off so only the line is drawn.
	 */
	private SimpleXYSeries addSeries(XYPlot targetPlot,
			SimpleXYSeries dataSeries, int color) {
		LineAndPointFormatter formatter = new LineAndPointFormatter();
		formatter.setPointLabelFormatter(null);
		formatter.configure(getApplicationContext(), color);
		formatter.setVertexPaint(null);
		dataSeries.useImplicitXVals();
		targetPlot.addSeries(dataSeries, formatter);

		return dataSeries;
	}

	/**
	 * Appends one value and redraws. When the series already holds mCurrentXRange points, all of
	 * them are removed first, so with a range of 2000 the trace fills the window, empties at the
	 * 2001st value and starts again from the left.
	 */
	private void AddValueToPlot(SimpleXYSeries fValueSeries, float fNewValue) {
		if (fValueSeries.size() >= mCurrentXRange) {
			for (int i = 0; i < mCurrentXRange; i++) {
				fValueSeries.removeFirst();
			}
		}
		fValueSeries.addLast(null, fNewValue);
		plot.redraw();
		gcCount++;
		if (gcCount >= 20) {
			gcCount = 0;
		}
	}

}
