/*
 * Connects a Bluetooth LE ECG device to a NeuroSky algorithm SDK and hands results to app-supplied
 * listeners. The constructor stores the calling context in a shared ECGBoxStartup, start() fills
 * in the user profile and opens HeartRhythmNewActivity, and setup() builds the BLE service, the
 * SDK instance and the device manager, then registers the SDK callbacks. Raw samples reach
 * OnBleReturnToMain from the BLE service and are streamed into the SDK by startECGDfillData_parse.
 * SDK callbacks update one shared ECGBoxData and forward it, along with signal-quality levels.
 * stop() detaches listeners and tears everything down so setup() can run again.
 */
package com.meldarix.ecgbox;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.meldarix.api.GshBLEDeviceManager;
import com.meldarix.bluetooth.le.BluetoothLeService;
import com.meldarix.ecgbox.database.IHealthSQLiteHelper;
import com.meldarix.ecgbox.service.ECGServiceParamete;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.neurosky.AlgoSdk.NskAlgoSdk;
import com.neurosky.AlgoSdk.NskAlgoSignalQuality;
import com.neurosky.AlgoSdk.NskAlgoState;

import java.util.Arrays;

/**
 * Registered with the BLE service through getMainContent(this) in setup, after which device
 * status, battery, firmware version and raw samples arrive through OnBleReturnToMain.
 */
public class ECGBox implements BluetoothLeService.returnToMain {

	private static final String TAG = "ECGBox";

	public static final String PREF_INDEX_HISTORY_ROW_VERSION_FLAG = "PREF_INDEX_HISTORY_ROW_VERSION_FLAG";
	public static final String PREF_ECG_HISTORY_ROW_VERSION_FLAG = "PREF_ECG_HISTORY_ROW_VERSION_FLAG";
	public static final String PREF_ECG_BATTERY_LEVEL = "PREF_ECG_BATTERY_LEVEL";

	private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Message types and status codes that OnBleReturnToMain compares against the type and data
	 * values the BLE service passes in.
	 */
	private static final int TYPE_BLE = 1;
	private static final int TYPE_INFORMATION_FW_VER = 2;
	private static final int TYPE_INFORMATION_BATTERY = 3;
	private static final int TYPE_BLE_DATA_LOST = 4;
	private static final int TYPE_ECG_RAW_DATA = 5;

	private static final int STATUS_BLE_CONNECT = 1;
	private static final int STATUS_BLE_DISCONNECT = 2;

	private static final int TYPE_ECG_RAW_DATA_PQ = 6; // PQ VALUE
	private static final int TYPE_SAVE_DATA = 7;
	private static final int TYPE_SAVE_DATA_LINE_WRAP = 8;

	/**
	 * Static, so it is shared across all ECGBox instances; both the constructor and setup
	 * overwrite it, and showToast and the baseline save read it.
	 */
	private static Context mContext;
	private static BluetoothLeService mBluetoothLeService;
	private static NskAlgoSdk nskAlgoSdk;
	private GshBLEDeviceManager iBle;
	/**
	 * Holds the first ECGBox constructed; later constructors leave it pointing at that first
	 * object.
	 */
	public static ECGBox instant = null;
	/**
	 * One profile object shared by every instance; the constructor creates it only if it is absent
	 * and afterwards only replaces its context.
	 */
	public static ECGBoxStartup startup = null;
	/**
	 * Set to true by setup and resetECG and cleared by stop; while it is true, setup returns
	 * without doing anything.
	 */
	private boolean ready = false;
	private boolean connected = false;
	private short[] raw_data = new short[1];
	private static int pos = 0;
	/**
	 * Counts incoming samples from 1 up to 199 and then wraps to 0 on the 200th, which sets the
	 * rhythm of the extra SDK calls in startECGDfillData_parse.
	 */
	private int raw_data_index = 0;
	private boolean bWaitQ = false;
	private boolean bSendQ = false;
	private boolean bSendECGThread = false;
	private boolean bSampleRate512Hz = false;
	private boolean bSampleRate16Bit = false;
	private boolean bSaveFile = false;
	private boolean bEcg_connect = false;
	private boolean bInitFirst = false;
	private boolean bBle_open = false;
	private boolean bInited = false;
	private boolean bRunning = false;
	private int activeProfile = -1;
	/**
	 * Created lazily on the first algorithm index and reused afterwards, so listeners always
	 * receive the same object holding the latest value of every index.
	 */
	private ECGBoxData mData = null;
	private onECGBoxReceiveListener mOnECGBoxReceiveListener;
	private onBleStatusChangeListener mOnBleStatusChangeListener;
	private onSignalQualityReceiveListener mOnSignalQualityReceiveListener;
	private onOverallSignalQualityReceiveListener mOnOverallSignalQualityReceiveListener;

	/**
	 * A single static Toast is reused, so a new message replaces the text of the one on screen
	 * instead of queueing behind it.
	 */
	private static Toast toast;

	/**
	 * The context given here becomes both the return activity and the static mContext, replacing
	 * whatever an earlier instance had set.
	 */
	public ECGBox(Context mReturnActivity) {
		if (ECGBox.instant == null)
			ECGBox.instant = this;
		if (ECGBox.startup == null)
			ECGBox.startup = new ECGBoxStartup();
		ECGBox.startup.mReturnActivity = mReturnActivity;
		ECGBox.mContext = mReturnActivity;
	}

	/**
	 * If no class has this name, the stack trace is printed and returnClass keeps its previous
	 * value.
	 */
	public void setReturnClass(String str) {

		try {
			startup.returnClass = Class.forName(str);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void setReturnClass(Class<?> cls) {
		startup.returnClass = cls;
	}

	public Class<?> getReturnClass() {
		return startup.returnClass;
	}

	public Context getReturnActivity() {
		return startup.mReturnActivity;
	}

	public void setReturnActivity(Context act) {
		startup.mReturnActivity = act;
	}

	/**
	 * Joins the context's package name with the simple name of its runtime class, for example
	 * "com.app" plus "MainActivity" gives "com.app.MainActivity".
	 */
	public String getReturnClassName() {
		return startup.mReturnActivity.getPackageName() + "."
				+ startup.mReturnActivity.getClass().getSimpleName();
	}

	public boolean getConnected() {
		return connected;
	}

	public onECGBoxReceiveListener getOnECGBoxReceiveListener() {
		return mOnECGBoxReceiveListener;
	}

	public void setOnECGBoxReceiveListener(
			onECGBoxReceiveListener mOnECGBoxReceiveListener) {
		this.mOnECGBoxReceiveListener = mOnECGBoxReceiveListener;
	}

	public onOverallSignalQualityReceiveListener getOnOverallSignalQualityReceiveListener() {
		return mOnOverallSignalQualityReceiveListener;
	}

	public void setOnOverallSignalQualityReceiveListener(
			onOverallSignalQualityReceiveListener mOnOverallSignalQualityReceiveListener) {
		this.mOnOverallSignalQualityReceiveListener = mOnOverallSignalQualityReceiveListener;
	}

	public onSignalQualityReceiveListener getOnSignalQualityReceiveListener() {
		return mOnSignalQualityReceiveListener;
	}

	public void setOnSignalQualityReceiveListener(
			onSignalQualityReceiveListener mOnSignalQualityReceiveListener) {
		this.mOnSignalQualityReceiveListener = mOnSignalQualityReceiveListener;
	}

	public onBleStatusChangeListener getOnBleStatusChangeListener() {
		return mOnBleStatusChangeListener;
	}

	public void setOnBleStatusChangeListener(
			onBleStatusChangeListener mOnBleStatusChangeListener) {
		this.mOnBleStatusChangeListener = mOnBleStatusChangeListener;
	}

	/**
	 * These checks dereference iBle directly, so they require setup to have run; after stop, iBle
	 * is null.
	 */
	public boolean isSupportBluetooth() {
		return iBle.isSupportBluetooth();
	}

	public boolean isOpenBluetooth() {
		return iBle.isOpenBluetooth();
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isBleReady() {
		return iBle.isSupportBluetooth() && iBle.isOpenBluetooth();
	}

	/**
	 * The profile values must be set before setup or resetECG, because both read Age, username,
	 * Height, Weight and gender from startup to initialise the SDK.
	 */
	public void start(String username, String password, String url, int Height,
			String Age, int Weight, String db_path, boolean Gender,
			String fileProviderAuthority) {
		ECGBox.startup.username = username;
		ECGBox.startup.password = password;
		ECGBox.startup.url = url;
		ECGBox.startup.Height = Height;
		ECGBox.startup.Age = Age;
		ECGBox.startup.Weight = Weight;
		ECGBox.startup.db_path = db_path;
		ECGBox.startup.gender = Gender;
		ECGBox.startup.fileProviderAuthority = fileProviderAuthority;
		// Pushes the URL and database name into static fields of other classes, so every later
		// user of those classes sees this session's values.
		ECGServiceParamete.WSServerURL = ECGBox.startup.url;
		IHealthSQLiteHelper.DB_NAME = ECGBox.startup.db_path;
		Intent mIntent = new Intent();
		mIntent.setClass(ECGBox.startup.mReturnActivity,
				HeartRhythmNewActivity.class);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK on Android.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ECGBox.startup.mReturnActivity.startActivity(mIntent);
	}

	/**
	 * Rebuilds the SDK instance with the stored profile and restarts it, without touching the BLE
	 * connection. It does nothing if setup never created the BLE service, and it expects iBle to
	 * be set.
	 */
	public void resetECG() {
		Log.d("ECGBox", "resetECG()");
		String path = mContext.getFilesDir().getAbsolutePath();
		if (mBluetoothLeService != null) {
			// The device buffer is emptied first so that samples from before the reset are not fed
			// to the new SDK instance.
			iBle.clearECGDataBuffer();
			nskAlgoSdk = BluetoothLeService.InitialECG_JAR(mContext, path,
					ECGBox.startup.Age, ECGBox.startup.username,
					ECGBox.startup.Height, ECGBox.startup.Weight,
					ECGBox.startup.gender);
			// A new SDK instance has no callbacks, so they are registered again before the
			// algorithm starts.
			setECGListener();
			ready = true;
			NskAlgoSdk.NskAlgoStart(false);
		}
	}

	public void setup(Context context) {
		try {
			Log.i(TAG, "setup ECG SDK .... ready=" + ready);
			// Makes setup idempotent: calling it again has no effect until stop or a failed run
			// clears ready.
			if (ready)
				return;
			mContext = context;
			// If the service cannot be built, the SDK is not initialised; setECGListener then
			// registers nothing, but the device manager is still set up.
			mBluetoothLeService = BluetoothLeService.buildECGdataTrigger();
			if (mBluetoothLeService != null) {
				mBluetoothLeService.getMainContent(this);
				Log.i(TAG, "mBluetoothLeService build : ");
				String path = mContext.getFilesDir().getAbsolutePath();
				Log.i(TAG, "path =" + path);
				Log.i(TAG, ECGBox.startup.toString());
				nskAlgoSdk = BluetoothLeService.InitialECG_JAR(mContext, path,
						ECGBox.startup.Age, ECGBox.startup.username,
						ECGBox.startup.Height, ECGBox.startup.Weight,
						ECGBox.startup.gender);

				if (nskAlgoSdk != null) {
					Log.i(TAG, "ECG SDK initial success ");
				} else {
					Log.i(TAG, "Failed to initialize the ECG SDK.");
				}
			}
			iBle = GshBLEDeviceManager.getInstance();
			if (iBle != null) {
				iBle.Initial(mContext);
				iBle.clearECGDataBuffer();
				if (iBle.isSupportBluetooth() && iBle.isOpenBluetooth()) {
					Log.i(TAG, "BLE support and open");
				} else {
					Log.i(TAG,
							"BLE not support or open : "
									+ iBle.isSupportBluetooth() + ", "
									+ iBle.isOpenBluetooth());
				}
				iBle.SetSampleRate(true, true);
			}
			setECGListener();
			Log.i(TAG, "setup ECG SDK [DONE]");
			// This is reached only if nothing above threw an exception, so a failed setup leaves
			// ready false and can be retried.
			ready = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The device connection is requested first, and the algorithm is started only if the SDK was
	 * initialised.
	 */
	public void connectToDevice(BluetoothDevice device) {
		if (iBle != null)
			iBle.ConnectToDevice(device);

		if (nskAlgoSdk != null)
			NskAlgoSdk.NskAlgoStart(false);

	}

	/**
	 * Does nothing until setup has produced both the device manager and the SDK, and does nothing
	 * while a device is connected.
	 */
	public void scan() {
		if (iBle == null)
			return;

		if (nskAlgoSdk == null)
			return;

		if (connected == false) {
			// A return of -1 starts the algorithm; any other result is reported to the status
			// listener as a disconnect.
			if (iBle.scanLeDevice(true) == -1) {

				NskAlgoSdk.NskAlgoStart(false);

			} else {
				if (this.mOnBleStatusChangeListener != null)
					mOnBleStatusChangeListener.onDisconnect();
			}

		}
	}

	/**
	 * Each callback reads the listener fields at the moment it fires, so listeners set after setup
	 * still receive events and listeners cleared by stop do not.
	 */
	private void setECGListener() {
		if (nskAlgoSdk != null) {
			nskAlgoSdk
					.setOnSignalQualityListener(new NskAlgoSdk.OnSignalQualityListener() {

						@Override
						public void onSignalQuality(int level) {
							NskAlgoSignalQuality s = new NskAlgoSignalQuality(
									level);
							Log.i(TAG, "onSignalQuality=" + s.toString());
							if (mOnSignalQualityReceiveListener != null)
								mOnSignalQualityReceiveListener.onReceive(s);
						}

						@Override
						public void onOverallSignalQuality(int level) {
							Log.i(TAG, "onOverallSignalQuality=" + level);
							if (mOnOverallSignalQualityReceiveListener != null) {
								mOnOverallSignalQualityReceiveListener
										.onReceive(level);
								Log.i(TAG, "onOverallSignalQuality onReceive");
							}
						}
					});

			nskAlgoSdk
					.setOnStateChangeListener(new NskAlgoSdk.OnStateChangeListener() {

						@Override
						public void onStateChange(int state, int reason) {
							NskAlgoState a, b;
							a = new NskAlgoState(state);
							b = new NskAlgoState(reason);
							Log.i(TAG, "NskAlgoSdkStateChangeListener: state: "
									+ a.toString() + ", reason: "
									+ b.toString());

							// Only bRunning is derived from the SDK state: it becomes true for
							// states 512 and 768, false for 256, 1024, 1280 and 1536, and state
							// 1024 also resets raw_data and the sample counter.
							if (state == 512 || state == 768) {
								bRunning = true;
							} else if (state == 1024) {
								bRunning = false;
								raw_data = null;
								raw_data_index = 0;
							} else if (state == 1280) {
								bRunning = false;
							} else if (state == 256 || state == 1536) {
								bRunning = false;
							}

						}
					});

			nskAlgoSdk
					.setOnECGHRVFDAlgoIndexListener(new NskAlgoSdk.OnECGHRVFDAlgoIndexListener() {
						@Override
						public void onECGHRVFDAlgoIndexListener(float VLF,
								float LF, float HF, float LFHFRatio) {
						}
					});
			nskAlgoSdk
					.setOnECGHRVTDAlgoIndexListener(new NskAlgoSdk.OnECGHRVTDAlgoIndexListener() {
						@Override
						public void onECGHRVTDAlgoIndexListener(float SDNN,
								float SDSD, float PNN20, float PNN50,
								float RMSSD) {
						}
					});

			nskAlgoSdk
					.setOnECGAlgoIndexListener(new NskAlgoSdk.OnECGAlgoIndexListener() {
						@Override
						public void onECGAlgoIndex(int type, int hr) {
							if (mData == null)
								mData = new ECGBoxData();
							boolean NoticeListener = true;
							// Each index type writes a single field of the shared mData. A type
							// that matches no branch leaves the data unchanged but still notifies
							// the listener; only type 9 is withheld.
							if (type == 9) {
								// not passed on to the listener
								NoticeListener = false;
							} else if (type == 7) {
								mData.setAfib(hr);
							} else if (type == 6) {
								mData.setHeartage(hr);
							} else if (type == 1) {
								mData.setHeartRate(hr);
							} else if (type == 5) {
								mData.setHrv(hr);
							} else if (type == 3) {
								mData.setMood(hr);
							} else if (type == 4) {
								mData.setR2r(hr);
							} else if (type == 8) {
								mData.setRdetected(hr);
							} else if (type == 2) {
								mData.setRobustHeartRate(hr);
							} else if (type == 12) {
								mData.setResp(hr);
							} else if (type == 10) {
								mData.setStress(hr);
							} else if (type == 11) {
								mData.setHeartbeat(hr);
							} else if (type == 13) {
								// Reads the active profile's baseline from the SDK and stores it
								// as a string under the username plus "_baseline", for example
								// "alice_baseline".
								activeProfile = BluetoothLeService.activeProfile;
								SharedPreferences.Editor e = PreferenceManager
										.getDefaultSharedPreferences(mContext)
										.edit();
								String s = Arrays.toString(NskAlgoSdk.NskAlgoProfileGetBaseline(
										activeProfile, 65536));
								e.putString(startup.username + "_baseline", s);
								Log.i(TAG, "saving baseline=" + s);
								// Arrays.toString returns "null" for a null array, so the edit is
								// committed only when the SDK actually returned a baseline.
								if (!s.equals("null")) {
									if (!e.commit())
										Log.i(TAG, "error in saving baseline");
								} else
									Log.i(TAG, "s == null");
							}
							if (NoticeListener && mOnECGBoxReceiveListener != null)
								mOnECGBoxReceiveListener.onReceive(mData, type);
						}
					});
		}
	}

	/**
	 * Resets connected and ready first, so that a later setup runs in full. The listeners are
	 * detached before the SDK is stopped, so callbacks raised during shutdown reach no one.
	 * Exceptions are logged and swallowed.
	 */
	public void stop() {
		Log.d(TAG, "stop()");
		try {
			connected = false;
			ready = false;
			if (mOnECGBoxReceiveListener != null)
				mOnECGBoxReceiveListener = null;
			if (mOnBleStatusChangeListener != null)
				mOnBleStatusChangeListener = null;
			if (mOnSignalQualityReceiveListener != null)
				mOnSignalQualityReceiveListener = null;
			if (mOnOverallSignalQualityReceiveListener != null)
				mOnOverallSignalQualityReceiveListener = null;

            if (nskAlgoSdk != null) {
                NskAlgoSdk.NskAlgoStop();
                nskAlgoSdk = null;
            }

			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
				mBluetoothLeService = null;
			}
			if (iBle != null) {
				iBle.scanLeDevice(false);
				// The device is disconnected and uninitialised only if it reports being connected;
				// in either case the manager reference is dropped.
				if (iBle.isConnected()) {
					Log.i(TAG, "iBle status is connected");
					iBle.disconnect();
					iBle.unInitial();
				} else {
					Log.i(TAG, "iBle not connected");
				}
				iBle = null;
			}
			Log.i(TAG, "shutdown all data");
		} catch (Exception e) {
			Log.e(TAG, "Error =" + e.toString());
		}
	}

	/**
	 * Requires mContext, which the constructor sets. The application context is used so that the
	 * shared Toast does not hold on to an activity.
	 */
	public void showToast(String msg, int duration) {
		if (toast == null)
			toast = Toast.makeText(mContext.getApplicationContext(), msg,
					duration);
		else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}

	/**
	 * Handles one message from the BLE service, choosing the branch by type. For connection
	 * status, data is a status code; for battery and firmware messages, data is the reported
	 * value.
	 */
	@Override
	public void OnBleReturnToMain(int type, int data) {
		// callback message from BLE's service
		String str = String.valueOf(data);
		if (type == TYPE_BLE) {
			if (data == STATUS_BLE_CONNECT) {
				bEcg_connect = true;
				Log.i(TAG, "CONNECTED " + this.iBle.getMacAddress());
				connected = true;
				if (mOnBleStatusChangeListener != null)
					mOnBleStatusChangeListener.onConnect(
							iBle.getMacAddress(), iBle.getDevice());
			} else if (data == STATUS_BLE_DISCONNECT) {
				Log.i(TAG, "BLE set disconnect ");
				bEcg_connect = false;
				connected = false;
				if (this.mOnBleStatusChangeListener != null)
					mOnBleStatusChangeListener.onDisconnect();

			}
		} else if (type == TYPE_INFORMATION_FW_VER) {
			Log.i(TAG, "FW  ver: " + str);
			if (this.mOnBleStatusChangeListener != null)
				mOnBleStatusChangeListener.onVersion(str);
		} else if (type == TYPE_INFORMATION_BATTERY) {
			Log.i(TAG, "Battery: " + str + "%");
			if (this.mOnBleStatusChangeListener != null)
				mOnBleStatusChangeListener.onBattery(data);

		} else if (type == TYPE_BLE_DATA_LOST) {
			// data loss is ignored
		} else if (type == TYPE_ECG_RAW_DATA) {
			// Passes the value through a string into a short; parseShort throws
			// NumberFormatException for anything outside -32768..32767, and nothing here catches
			// it.
			short d = Short.parseShort(Integer.toString(data));
			short[] tempd = { d };
			startECGDfillData_parse(tempd);
		} else if (type == TYPE_ECG_RAW_DATA_PQ) {
			// Sends the same 200 value on stream 7 that the sample loop sends once every 200
			// samples, but on request from the device.
			short[] s = { 200 };
			NskAlgoSdk.NskAlgoDataStream(7, s, 1);
		}
	}

	/**
	 * Feeds one raw sample to the algorithm; every 200 samples a PQ value is
	 * sent and the overall quality is queried once per cycle.
	 */
	private void startECGDfillData_parse(short data[]) {

		// Worked cycle: on the first call the counter goes from 0 to 1 and the sample is simply
		// streamed; on the 199th call overall quality is queried as well; on the 200th call the
		// counter wraps to 0 and the value 200 is sent before the sample. The first extra send
		// therefore happens on sample 200, not on sample 1.
		raw_data_index++;
		if (raw_data_index == 200) {
			raw_data_index = 0;
		}
		if (raw_data_index == 0) {
			short s[] = { 200 };
			NskAlgoSdk.NskAlgoDataStream(7, s, 1);
			NskAlgoSdk.NskAlgoDataStream(6, data, 1);
		} else if (raw_data_index == 199) {
			NskAlgoSdk.NskAlgoQueryOverallQuality(6);
			NskAlgoSdk.NskAlgoDataStream(6, data, 1);
		} else {
			NskAlgoSdk.NskAlgoDataStream(6, data, 1);
		}
	}

	/**
	 * Receives the ECG algorithm results.
	 */
	public static interface onECGBoxReceiveListener {

		/**
		 * Invoked when an algorithm index is received.
		 * 
		 * @param data
		 *            the data
		 * @param return_type
		 *            the index type
		 */
		void onReceive(ECGBoxData data, int return_type);
	}

	/**
	 * Fired from OnBleReturnToMain for connect, disconnect, battery and version messages;
	 * onDisconnect is also fired when scan does not receive -1.
	 */
	public static interface onBleStatusChangeListener {

		/**
		 * Invoked when BLE connected.
		 * 
		 * @param macAddress
		 *            the macAddress
		 * @param device
		 *            the device
		 */
		void onConnect(String macAddress, BluetoothDevice device);

		/**
		 * Invoked when BLE disconnected.
		 */
		void onDisconnect();

		/**
		 * Invoked when get BLE battery level.
		 * 
		 * @param data
		 *            the data
		 */
		void onBattery(int data);

		/**
		 * Invoked when get BLE version.
		 * 
		 * @param data
		 *            the data
		 */
		void onVersion(String data);
	}

	/**
	 * Called from the SDK's per-sample signal-quality callback, with the raw level wrapped in an
	 * NskAlgoSignalQuality.
	 */
	public static interface onSignalQualityReceiveListener {

		/**
		 * Invoked when get the value of Signal Quality
		 * 
		 * @param s
		 *            the level
		 * @see NskAlgoSignalQuality
		 */
		void onReceive(NskAlgoSignalQuality s);
	}

	/**
	 * Called with the raw level from the SDK's overall-quality callback, which follows the query
	 * made on every 199th sample.
	 */
	public static interface onOverallSignalQualityReceiveListener {

		/**
		 * Invoked when get the level of Overall Signal Quality.
		 * 
		 * @param level
		 *            the level
		 */
		void onReceive(int level);
	}
}
