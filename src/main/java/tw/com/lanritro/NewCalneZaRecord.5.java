package tw.com.lanritro;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.service.GetHRMSmartWristbandService;
import com.zendarel.service.GetOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepAnalyzeRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.MainActivity;
import com.google.android.zbar.CameraTestActivity;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tw.CalneZa.NewCalneZaGSH420;
import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class NewCalneZaRecord extends MainActivity implements
		ViewPager.OnPageChangeListener {
	public static final String GetHRMSmartWristbandService = SoHappyParameter.appName
			+ "_GET_HRM_SMART_WRISTBAND_SERVICE";
	public static final String GetOriginalSleepRecordsService = SoHappyParameter.appName
			+ "_GET_ORIGINAL_SLEEP_RECORDS_SERVICE";

	private final WristbandDatabaseHelper wristbandDbHelper = new WristbandDatabaseHelper(
			this);
	private TextView Display_bt_device;
	private TextView bleStatusTv;
	private ImageButton btnBtLink;
	private LeDeviceListAdapter mLeDeviceListAdapter = null;
	private LsDeviceInfo device_out = new LsDeviceInfo();
	private String mLastUpdated = "2009-01-01 00:00:00";
	private String mMacAddress;
	private String mFirmwareVersion;
	private String mType;
	private int typeMode;
	private String message;
	private boolean inAnalyzeFlag;

	// para of auto sync data command
	private final Handler bleSyncCountHandler;
	private int bleSyncCount;
	private final Class BleStartDataReceiveServiceClass;

	// request permission
	private boolean isA2CalneZa;
	private boolean bt_or_share;
	private final Handler mAnalyzeHandler;
	private final Runnable bleSyncCountRunnable;

	public void clearDevice() {
		CommonFunction.stopFlick(btnBtLink);
		btnBtLink.setVisibility(View.VISIBLE);
		btnBtLink.setClickable(true);
		btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
		bleStatusTv.setText("");
		wristbandDbHelper.deleteUserWristbandDevice();

		mLeDeviceListAdapter.clear();
		mLeDeviceListAdapter.notifyDataSetChanged();
		Display_bt_device
				.setText(getResources().getString(R.string.not_match_smart_band));
		// device_out is null after this; later users of it must not assume a device.
		device_out = null;
		// Resets to the initial timestamp, so the next fetch requests records from that point
		// again.
		mLastUpdated = "2009-01-01 00:00:00";
		getSharedPreferences("GSH420_SET", MODE_PRIVATE).edit().clear()
				.apply();

		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		sharedPreferencesEditor.putString("Steps_temp", "");
		sharedPreferencesEditor.putString("ExerciseTime_temp", "");
		sharedPreferencesEditor.putString("Calories_temp", "");
		sharedPreferencesEditor.putString("Distance_temp", "");
		sharedPreferencesEditor.putString("HeartRate_temp", "");
		sharedPreferencesEditor.putString("HeartRateTime_temp", "");
		sharedPreferencesEditor.apply();

		dbHelper.deleteA5SleepTempTable();
		dbHelper.deleteSleepResultRecordTempTable();
	}

	private void saveHRMSmartWristband(final LsDeviceInfo deviceInfo,
			boolean isDialog) {
		Log.d("NewCalneZaRecord", "saveHRMSmartWristband");
		updateHeartRateViewAndDeviceName(deviceInfo);

		if (deviceInfo.getMacAddress().length() > 0) {
			mLeDeviceListAdapter.clear();
			mLeDeviceListAdapter.addDevice(deviceInfo, true);

			mLeDeviceListAdapter.notifyDataSetChanged();

			device_out = deviceInfo;

			if (isDialog) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View alertView = LayoutInflater.from(this).inflate(
						R.layout.smart_band_match_ok_dialog, null);
				TextView TextViewName = (TextView) alertView
						.findViewById(R.id.TextViewName);

				// Only the dialog label depends on these firmware checks. The BLE branch below
				// uses a different set, which includes A856 but not A882.
				if (deviceInfo.getFirmwareVersion().equals("A882")
						|| deviceInfo.getFirmwareVersion().equals("A883")
						|| deviceInfo.getFirmwareVersion().contains("T0")) {
					TextViewName.setText(R.string.GSH_hrm_smart_band);
				} else if (deviceInfo.getFirmwareVersion().contains("GSH420R")) {
					TextViewName.setText(R.string.smart_band_gsh420);
				} else {
					TextViewName.setText(R.string.GSH_smart_band);
				}

				builder.setView(alertView);
				final AlertDialog dialog = builder.create();
				alertView.findViewById(R.id.tvOk).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (deviceInfo.getFirmwareVersion().contains(
										"GSH420R")) {
									Intent intent = new Intent(
											NewCalneZaRecord.this,
											NewCalneZaGSH420.class);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.anim_no,
											R.anim.anim_no);
								}
							}
						});
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}

		// Firmware A883, A856 or containing "T0" uses the background BLE receive service. Other
		// bands show the link button unlit.
		if (deviceInfo.getFirmwareVersion().equals("A883")
				|| deviceInfo.getFirmwareVersion().equals("A856")
				|| deviceInfo.getFirmwareVersion().contains("T0")) {
			btnBtLink.setVisibility(View.GONE);
			btnBtLink.setClickable(false);
			if (mLsBleManager != null) {
				DeviceConnectState deviceConnectState = mLsBleManager
						.checkDeviceConnectState(deviceInfo.getMacAddress());
				Log.d("NewCalneZaRecord", "DeviceConnectState ="
						+ deviceConnectState);
				// Already connected: the sync counter is reset and the service is not restarted.
				if (deviceConnectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					bleSyncCount = 0;
					bleStatusTv.setText(R.string.ble_connected);
					btnBtLink.setVisibility(View.VISIBLE);
					btnBtLink.setBackgroundResource(R.drawable.bt_button);
				} else {
					stopBleDataReceiveService();
					requestPermission(deviceInfo.getMacAddress(),
							deviceInfo.getFirmwareVersion(),
							deviceInfo.getHardwareVersion());
				}
			} else {
				stopBleDataReceiveService();
				requestPermission(deviceInfo.getMacAddress(),
						deviceInfo.getFirmwareVersion(),
						deviceInfo.getHardwareVersion());
			}
		} else {
			bleStatusTv.setText("");
			btnBtLink.setVisibility(View.VISIBLE);
			// The GSH420R band is handled in its own activity, so the link button here is not
			// clickable for it.
			btnBtLink.setClickable(!deviceInfo.getFirmwareVersion().contains(
					"GSH420R"));
			btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
		}
	}

	private void getHRMSmartWristbandService() {
		Intent it = new Intent();
		it.setClass(this, GetHRMSmartWristbandService.class);
		// Turns "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-ddTHH:mm:ss" for the
		// service.
		it.putExtra("LastUpdated",
				mLastUpdated.replace(" ", "T").replace("/", "-"));
		startService(it);
	}

	private void connectPedoFromLocalDB() {
		final LsDeviceInfo device = wristbandDbHelper.getUserWristbandInfo();
		if (device == null)
			return;

		if (device.getFirmwareVersion() != null
				&& device.getMacAddress() != null
				&& device.getHardwareVersion() != null) {
			// finish() does not return from this method, so the firmware checks below still run
			// for this device.
			if (device.getFirmwareVersion().contains("GSH420R")) {
				Intent intent = new Intent(NewCalneZaRecord.this,
						NewCalneZaGSH420.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.anim_no, R.anim.anim_no);
			}

			if (device.getFirmwareVersion().equals("A883")
					|| device.getFirmwareVersion().equals("A856")
					|| device.getFirmwareVersion().contains("T0")) {
				mLsBleManager = LsBleManager.getInstance();
				if (mLsBleManager != null) {
					DeviceConnectState deviceConnectState = mLsBleManager
							.checkDeviceConnectState(device.getMacAddress());
					Log.d("NewCalneZaRecord", "DeviceConnectState ="
							+ deviceConnectState);
					if (deviceConnectState
							.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
						bleSyncCount = 0;
						bleStatusTv.setText(R.string.ble_connected);
						btnBtLink.setVisibility(View.VISIBLE);
						btnBtLink.setBackgroundResource(R.drawable.bt_button);
					} else {
						stopBleDataReceiveService();
						requestPermission(device.getMacAddress(),
								device.getFirmwareVersion(),
								device.getHardwareVersion());
					}
				}
			}
		}
	}

	/**
	 * The arguments are kept in fields because the permission result arrives later in
	 * onRequestResult, which needs them to start the service.
	 */
	private void requestPermission(String macAddress, String firmVersion,
			String hwVersion) {
		isA2CalneZa = false;
		bt_or_share = true;
		// 2: open permission for bluetooth
		typeMode = 2;
		mMacAddress = macAddress;
		mFirmwareVersion = firmVersion;
		mType = hwVersion;
		// All of these must be granted before the BLE service or link starts.
		startRequest(new String[] { "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.READ_PHONE_STATE",
				"android.permission.READ_CONTACTS",
				"android.permission.RECEIVE_SMS", "android.permission.READ_SMS" });
	}

	@Override
	public void onRequestResult(int index) {
		// 334: permission granted
		if (index == 334) {
			switch (typeMode) {
			case 2:
				// bt_or_share picks between connecting the band and sharing. The location service
				// may need to be enabled first.
				if (bt_or_share) {
					if (needGps()) {
						requestForGps();
					} else {
						if (isA2CalneZa)
							btLink();
						else
							startBleDataReceiveService(mMacAddress,
									mFirmwareVersion, mType);
					}
				} else {
					goShare();
				}
				break;
			case 1:
				// 去開QRcode
				Intent intent = new Intent();
				intent.setClass(NewCalneZaRecord.this,
						CameraTestActivity.class);
				startActivityForResult(intent, 1);
				break;
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.feature_need_permission),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called after the location-enable request; 334 means it was enabled.
	 */
	@Override
	protected void onGpsEnableResult(int index) {
		if (index == 334) {
			if (isA2CalneZa)
				btLink();
			else
				startBleDataReceiveService(mMacAddress, mFirmwareVersion, mType);
		} else {
			Toast.makeText(this, R.string.need_turn_on_gps, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Requires mLsBleManager to be set. Nothing happens on devices without BLE support. If
	 * Bluetooth is off, the user is asked to enable it and the service is not started in this
	 * call.
	 */
	public void startBleDataReceiveService(String macAddress,
			String firmVersion, String hwVersion) {
		Log.d("NewCalneZaRecord", "startBleDataReceiveService()");
		if (this.mLsBleManager.isSupportLowEnergy()) {
			if (this.mLsBleManager.isOpenBluetooth()) {
				Log.d("NewCalneZaRecord", "bluetooth power on");
				bleStatusTv.setText(R.string.ble_searching);
				btnBtLink.setVisibility(View.VISIBLE);
				btnBtLink.setBackgroundResource(R.drawable.bt_button);
				CommonFunction.startFlick(btnBtLink, 1000);
				Intent intent = new Intent(this,
						BleStartDataReceiveServiceClass);
				intent.putExtra("MacAddress", macAddress);
				intent.putExtra("FirmwareVersion", firmVersion);
				intent.putExtra("Type", hwVersion);
				startService(intent);
			} else {
				Log.d("NewCalneZaRecord", "bluetooth power off");
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 0);
			}
		}
	}

	public void stopBleDataReceiveService() {
		Log.d("NewCalneZaRecord", "stopBleDataReceiveService()");
		// Pending sync-count callbacks are removed first, so none fire after the service stops.
		bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
		bleStatusTv.setText("");
		mLsBleManager = LsBleManager.getInstance();
		if (mLsBleManager != null) {
			// Clearing the measure device before stopping keeps the manager from reconnecting to
			// the old band.
			mLsBleManager.setMeasureDevice(null);
			mLsBleManager.stopDataReceiveService();
		}
		stopService(new Intent(this, BleStartDataReceiveServiceClass));
	}

	/**
	 * For example, 125 gives "2h5m", 45 gives "45m" and 120 gives "2h0m".
	 */
	private String minutes2HourString(int min) {
		int h = min / 60;
		int m = min % 60;
		if (h == 0)
			return m + "m";
		return h + "h" + m + "m";
	}

	/**
	 * Returns the absolute difference in whole minutes between two "yyyy/MM/dd HH:mm:ss" strings.
	 * Each time is truncated to the minute before subtracting. Returns 0 if either string is empty
	 * or does not parse.
	 */
	private long dateDiffMinutes(String oldDate, String newDate) {
		DateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss", Locale.US);

		Date ToDate = null;
		Date FromDate = null;

		try {
			if (oldDate.length() != 0 && newDate.length() != 0) {
				FromDate = simpleDateFormat.parse(oldDate);
				ToDate = simpleDateFormat.parse(newDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if ((FromDate != null) && (ToDate != null)) {
			return ((ToDate.getTime() / (1000 * 60)) > (FromDate.getTime() / (1000 * 60))) ? ((ToDate
					.getTime() / (1000 * 60)) - (FromDate.getTime() / (1000 * 60)))
					: ((FromDate.getTime() / (1000 * 60)) - (ToDate.getTime() / (1000 * 60)));
		} else {
			return 0;
		}
	}

	private void saveSleepRecordToDB(String sleepDate, String wakeUpDate,
			long sleepMinutes, long deepMinutes, long awakeMinutes,
			String sleepData) {
		Log.i("NewCalneZaRecord", "saveSleepRecordToDB " + sleepDate + " "
				+ wakeUpDate + " " + sleepMinutes + " " + deepMinutes + " "
				+ sleepData);
		// yyy/mm/dd hh:mm:ss
		// split 睡覺時間是否小於 < 5 min
		if (!sleepDate.equals(wakeUpDate)
				&& dateDiffMinutes(sleepDate, wakeUpDate) >= 5) {
			int userId = userinfo.getUserId();
			try {
				dbHelper.addOrUpdateSleepRecord(userId, sleepDate, wakeUpDate,
						sleepMinutes, deepMinutes, awakeMinutes, sleepData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Errors are shown as a toast and not rethrown.
	 */
	public void updateAutoSportRecord(SportRecord sportRecord) {
		try {
			dbHelper.updateAutoSportRecord(sportRecord);
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void uploadJsonSleepRecordService() {
		Intent it = new Intent();
		it.setClass(this, SleepAnalyzeRecordUploadService.class);
		startService(it);
		showProcessingDialog();
	}

	public void uploadJsonSportRecordService(SportRecord[] sportRecord) {
		// Only the first record supplies SportType and AutoMeasure, so an empty array throws here.
		String sportType = sportRecord[0].getSportType();
		String autoMeasure = sportRecord[0].getautomeasure();
		Intent it = new Intent();
		it.setClass(this, SportRecordJsonUploadService.class);
		it.putExtra("SportType", sportType);
		it.putExtra("AutoMeasure", autoMeasure);
		startService(it);
		showProcessingDialog();
	}

	public void uploadJsonHeartRateRecordService() {
		Intent it = new Intent();
		it.setClass(this, HeartRateRecordUploadService.class);
		startService(it);
		showProcessingDialog();
	}

	private void getOriginalSleepRecords() {
		// Skipped silently when there is no internet connection.
		if (commonfun.haveInternet(this, false)) {
			Log.d("NewCalneZaRecord", "getOriginalSleepRecords");
			Intent it = new Intent();
			it.setClass(this, GetOriginalSleepRecordsService.class);
			startService(it);
		}
	}

	private void addOriginalSleepRecords() {
		Intent it = new Intent();
		it.setClass(this, AddOriginalSleepRecordsService.class);
		startService(it);
	}

	private void deleteOriginalSleepRecords() {
		Intent it = new Intent();
		it.setClass(this, DeleteOriginalSleepRecordsService.class);
		startService(it);
	}

	/**
	 * Analysis runs off the UI thread. Its int result is passed to mAnalyzeHandler as msg.what.
	 * inAnalyzeFlag is only read here.
	 */
	private void analyzeSleepThread() {
		if (!inAnalyzeFlag) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = analyzeA5SleepRecord();
					Log.d("NewCalneZaRecord",
							"analyzeSleepThread msg=" + msg.what);
					mAnalyzeHandler.sendMessage(msg);
				}
			});
			thread.start();
		}
	}

	/**
	 * Each hex pair in sleepData is one 5-minute slot (300 s), so each character is 150 s.
	 * Starting from the end of the data, this appends "FF" slots until the local hour reaches 12.
	 * If the data already ends at or after noon, nothing is added.
	 */
	private String mergeFFtoFull(String mergeStartTimestamp, String sleepData) {
		TimeZone tz_tw = Calendar.getInstance().getTimeZone();
		int sec = 300; // 5分鐘睡眠進來的0xFF, 5*60
		DateFormat gsh_df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US);
		gsh_df.setTimeZone(tz_tw);
		// Computes the end of the data. For example, 24 characters are 12 slots, so this lands
		// 3600 s after the start.
		long timeTemp = (long) (Long.parseLong(mergeStartTimestamp) + (sleepData
				.length() * 150));
		long timetemp_ = sec;
		StringBuilder sb = new StringBuilder(sleepData);

		Date date = new Date(timeTemp * 1000);
		String str_date = gsh_df.format(date);
		int hour = Integer.parseInt(str_date.split(" ")[1].split(":")[0]);

		// pad with 0xFF until 12:00
		while (hour < 12) {
			sb.append("FF");
			timeTemp += timetemp_;
			date = new Date(timeTemp * 1000);
			str_date = gsh_df.format(date);
			hour = Integer.parseInt(str_date.split(" ")[1].split(":")[0]);
		}
		return sb.toString();
	}

	/**
	 * Returns true when the next record starts after the cut-off for this record's sleep window.
	 * The caller then keeps the two records apart instead of merging them. Parse failures return
	 * false.
	 */
	private boolean checkNextSleepDataDontMerage(A5SleepRecord sRecord,
			A5SleepRecord sNextRecord) {
		long sRecord_UTC = Long.parseLong(sRecord.getSleepUTC());
		long sNextRecord_UTC = Long.parseLong(sNextRecord.getSleepUTC());
		TimeZone tz_tw = Calendar.getInstance().getTimeZone();
		DateFormat gsh_df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US);
		gsh_df.setTimeZone(tz_tw);

		// 是否在同一天
		String date = gsh_df.format(new Date(sRecord_UTC * 1000))
				.split(" ")[0];
		int hour = Integer.parseInt(gsh_df.format(new Date(sRecord_UTC * 1000))
				.split(" ")[1].split(":")[0]);

		Date benchmarkDate = null;
		long benchmarkDate_UTC = 0;
		long diff_UTC = 0;
		boolean parseError = true;
		if (hour >= 18) {
			// 18:00 ~ 23:59 = range[64800~86399]
			try {
				benchmarkDate = gsh_df.parse(date + " 23:59:59");
				parseError = false;
				if (benchmarkDate != null) {
					// Adding 64800 s to 23:59:59 gives 17:59:59 the next day. A record at 22:00
					// therefore gets a cut-off about 20 h later.
					benchmarkDate_UTC = (long) (benchmarkDate.getTime() / 1000 + 64800);
					diff_UTC = benchmarkDate_UTC - sRecord_UTC;
				} else {
					diff_UTC = 0;
					parseError = true;
				}
			} catch (ParseException e) {
				Log.d("NewCalneZaRecord",
						"checkNextSleepDataDontMerge Parse Error");
				diff_UTC = 0;
				benchmarkDate_UTC = 0;
				parseError = true;
			}
		} else {
			// 00:00 ~ 18:00 = range[0~64800]
			try {
				// Records before 18:00 are cut off at 17:59:59 the same day.
				benchmarkDate = gsh_df.parse(date + " 17:59:59");
				parseError = false;
				if (benchmarkDate != null) {
					benchmarkDate_UTC = (long) (benchmarkDate.getTime() / 1000);
					diff_UTC = benchmarkDate_UTC - sRecord_UTC;
				} else {
					diff_UTC = 0;
					parseError = true;
				}
			} catch (ParseException e) {
				Log.d("NewCalneZaRecord",
						"checkNextSleepDataDontMerge Parse Error");
				diff_UTC = 0;
				benchmarkDate_UTC = 0;
			}
		}

		boolean result = false;
		if (false == parseError) {
			long diffSubtract_UTC = sNextRecord_UTC - sRecord_UTC;
			if (diffSubtract_UTC > diff_UTC)
				result = true;

			Log.d("NewCalneZaRecord", "sRecord utc = " + sRecord_UTC
					+ " sNextRecord utc = " + sNextRecord_UTC + " 計算後的基準 utc = "
					+ benchmarkDate_UTC + " 相減後的 utc = " + diffSubtract_UTC
					+ " 差異 utc = " + diff_UTC + " result = " + result);
		}
		return result;
	}

	/**
	 * Appends a record to stored sleep data only when the record starts exactly at, or after, the
	 * end of that data. The end is the stored start plus 150 s per character.
	 */
	private String mergeSleepRawData(String dbLatestStartSleeptimestamp$, String dbLatestSleepData$, A5SleepRecord oneDaySleepRecord) {
		StringBuilder builder = new StringBuilder(dbLatestSleepData$);
		long timeStamp = Long.parseLong(dbLatestStartSleeptimestamp$) + (dbLatestSleepData$.length() * 150);
		if (Long.parseLong(oneDaySleepRecord.getSleepUTC()) > timeStamp) {
			// 不是連續睡眠, 拼成一個完整 sleepRawData
			int diffTime = (int) (Long.parseLong(oneDaySleepRecord.getSleepUTC()) - timeStamp) / 300;

			for (int j = 0; j < diffTime; j++) {
				builder.append("FF");
			}
			dbLatestSleepData$ = builder.toString()
					+ oneDaySleepRecord.getSleepArray();

			Log.d("NewCalneZaRecord", "sleep data insert " + diffTime
					+ " 0xFF");
		} else if (Long.parseLong(oneDaySleepRecord.getSleepUTC()) < timeStamp) {
			// 重睡眠, 不處理
			Log.d("NewCalneZaRecord",
					"duplicate sleep, do not merge diff="
							+ (int) (timeStamp - Long
									.parseLong(oneDaySleepRecord
											.getSleepUTC())) / 300);
		} else if (Long.parseLong(oneDaySleepRecord.getSleepUTC()) == timeStamp) {
			dbLatestSleepData$ += oneDaySleepRecord.getSleepArray();
			Log.d("NewCalneZaRecord", "sleep data merge ok");
		}
		return dbLatestSleepData$;
	}

	/**
	 * True only when the data ends at or after wakeUpTime (local hour) and is longer than
	 * wakeUpTime hours. At 12 slots per hour and 2 characters per slot, wakeUpTime 8 needs more
	 * than 192 characters.
	 */
	private boolean overWakeUpTime(int wakeUpTime, String date, String sleepData) {
		TimeZone tz_tw = Calendar.getInstance().getTimeZone();
		DateFormat gsh_df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US);
		gsh_df.setTimeZone(tz_tw);
		long timeTemp = (long) (Long.parseLong(date) + (sleepData
				.length() * 150));
		int hour = Integer.parseInt(gsh_df.format(new Date(timeTemp * 1000))
				.split(" ")[1].split(":")[0]);

		if ((hour >= wakeUpTime) && (sleepData.length() > (wakeUpTime * 12 * 2))) {
			Log.d("NewCalneZaRecord", "Over WakeUpTime success LastUTC="
					+ timeTemp + " LastHour=" + hour);
			return true;
		}
		Log.d("NewCalneZaRecord", "Over WakeUpTime fail LastUTC=" + timeTemp
				+ " LastHour=" + hour);
		return false;
	}

}
