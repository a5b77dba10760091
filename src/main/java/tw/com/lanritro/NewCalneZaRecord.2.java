package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.PairCallbackA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.bean.HourSystem;
import com.calrovia.bleA2.bean.LengthUnit;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tw.CalneZa.NewCalneZaGSH420;
import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

/**
 * Shows smart band records and manages one band. It pairs through LsBleManagerA2, stores
 * pedometer, heart rate and sleep packets in temp tables, and reacts to server service broadcasts
 * by updating the local wristband row.
 */
public class NewCalneZaRecord  extends MainActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Broadcast action name, prefixed with the app name.
	 */
	public final static String UpdateHRMSmartWristbandService = SoHappyParameter.appName + "_UPDATE_HRM_SMART_WRISTBAND_SERVICE";

	private final WristbandDatabaseHelper wristbandDbHelper = new WristbandDatabaseHelper(this);

	//For Scan BT devices
    private String mDeviceAddress;
    private LeDeviceListAdapter mLeDeviceListAdapter = null;

	private LsBleManagerA2 mLsBleManagerA2;

	private TextView Display_bt_device;
	private ProgressDialog progressDialog;

	private LsDeviceInfo device_out = new LsDeviceInfo();
	/**
	 * Fallback last-update time, used until the server or a pairing supplies one.
	 */
	private String mLastUpdated = "2009-01-01 00:00:00";

	private TextView bleStatusTv;

	public final int fcous_color=0xffffffff;
	public final int nonfcous_color=0xff93845f;

	private ProgressDialog BTprogressDialog;
	private boolean discover_device=false;
	private boolean bt_on=false;
	private int bt_repeater;
	private final Handler bt_handler = new Handler();
	private final Handler countHandler = new Handler();
	private final Handler pairCountHandler = new Handler();
	private final Handler powerHandler = new Handler();
	private int measurementDataWaitCount;
	private int measurement_data_cnt;
	private String message = "";
	private boolean inAnalyzeFlag = false;
	private final Handler bleSyncCountHandler = new Handler();
	private int bleSyncCount = 0;
	private final Class BleStartDataReceiveServiceClass = BleStartDataReceiveHeartRateFixService.class;

	private boolean isPairingProcess;
	private boolean isA2CalneZa = false;

	private boolean bt_or_share = true;
	private final int PAIR_SET = 1;
	private final int BT_SHARE = 2;

	private int uploadSleepLogCount = 0;
	private AlertDialog alertDialog;

	private ImageButton btnBtLink;
	private BroadcastType mBroadcastType;

	private final Handler mAnalyzeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("NewCalneZaRecord", "mAnalyzeHandler msg.what=" + msg.what);
			// The flag is cleared before every message, including unknown ones.
			inAnalyzeFlag = false;
			switch (msg.what) {
				// 0 goes on to fetch original sleep records, 1 refreshes the view, 3 reports
				// incomplete pedometer data, and 2 only logs.
				case 0:
					Log.d("NewCalneZaRecord", "mAnalyzeHandler 0");
					getOriginalSleepRecords();
				break;
				case 1:
					Log.d("NewCalneZaRecord", "mAnalyzeHandler 1");
					setView();
				break;
				case 2:
					Log.d("NewCalneZaRecord", "mAnalyzeHandler 2");
				break;
				case 3:
					Log.d("NewCalneZaRecord", "mAnalyzeHandler 3");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(NewCalneZaRecord.this, R.string.pedo_data_not_complete, Toast.LENGTH_SHORT).show();
						}
					});
				break;
				default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private final BroadcastReceiver onUploadJsonSleepRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			// Result "2" logs the user out and asks for the password again. Any other result
			// closes the dialog and refreshes. The sport receiver follows the same rule.
			if ("2".equals(result)) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				dbHelper.logoutUser();
				showPwdErrorDialog();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				setView();
			}
		}
	};

	private final BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String result = intent.getStringExtra("result");
			Log.d("NewCalneZaRecord", "onUploadJsonSportRecordService result=" + result);

			if ("2".equals(result)) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				dbHelper.logoutUser();
				showPwdErrorDialog();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				setView();
			}
		}
	};

	private final BroadcastReceiver onAddUserKeyByUserService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				String macAddress = intent.getStringExtra("Mac");
				String createDate = intent.getStringExtra("date");
				String firmwareVersion = intent.getStringExtra("FW");

				// A missing firmware version counts as "A882", so it is also tagged "A5".
				if (firmwareVersion == null || firmwareVersion.length() == 0) {
					firmwareVersion = "A882";
				}
				String valA5 = "";
				// valA5 is "A5" for A882, A883, A856 and any "T0" firmware, otherwise empty. It
				// becomes device name, model and hardware version.
				if (firmwareVersion.equals("A882") || firmwareVersion.equals("A883") || firmwareVersion.equals("A856") || firmwareVersion.contains("T0")) {
					valA5 = "A5";
				}

				String fwVersion;
				// Listed firmware is kept as it is; anything else is stored as "A882".
				if (firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.toUpperCase().contains("GSH420R") || firmwareVersion.equals("A883") || firmwareVersion.contains("T0")) {
					fwVersion = firmwareVersion;
				} else {
					fwVersion = "A882";
				}
				LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
	    		lsDeviceInfo.setDeviceId(intent.getStringExtra("Mac"));
	    		// The serial number is kept only for GSH420R firmware.
	    		if (fwVersion.toUpperCase().contains("GSH420R")) {
	    			lsDeviceInfo.setDeviceSn(intent.getStringExtra("SN"));
				} else {
					lsDeviceInfo.setDeviceSn("");
				}

				lsDeviceInfo.setDeviceName(valA5);
				lsDeviceInfo.setMacAddress(intent.getStringExtra("Mac"));
				lsDeviceInfo.setPassword(intent.getStringExtra("Mac"));

				// Server dates in the form "yyyy/MM/ddTHH:mm:ss" become "yyyy-MM-dd HH:mm:ss". A
				// missing date falls back to the initial value of mLastUpdated.
				if (createDate == null || createDate.length() == 0) {
					createDate = "2009-01-01 00:00:00";
				} else {
					createDate = createDate.replace("T", " ").replace("/","-");
				}
				mLastUpdated = createDate;

				lsDeviceInfo.setDeviceType("04");
				lsDeviceInfo.setBroadcastID(intent.getStringExtra("Mac"));
	    		lsDeviceInfo.setModelNumber(valA5);
	    		lsDeviceInfo.setSoftwareVersion("B0");
	    		lsDeviceInfo.setHardwareVersion(valA5);
	    		lsDeviceInfo.setFirmwareVersion(fwVersion);
                lsDeviceInfo.setManufactureName("GSH");
                lsDeviceInfo.setSystemId(null);
	    		// The stored wristband is deleted before the new one is inserted, and only when a
	    		// MAC came back.
	    		if( macAddress!=null && macAddress.length()>0 ){
	    			wristbandDbHelper.deleteUserWristbandDevice();
		    		wristbandDbHelper.insertUserWristbandInfo(mLastUpdated, lsDeviceInfo);
		    		saveHRMSmartWristband(lsDeviceInfo, true);
	    		}else{
	    			Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
	    		}
			}
			else{
				Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
			}
		}
	};

	private final BroadcastReceiver onAddUserKeyByUserA2Service = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				Display_bt_device.setText( getResources().getString(R.string.GSH_smart_band) );
				noHeartRateView();

				AlertDialog.Builder ad1 = new AlertDialog.Builder(NewCalneZaRecord.this);
				View view = LayoutInflater.from(NewCalneZaRecord.this).inflate(R.layout.smart_band_match_ok_dialog, null);
				ad1.setView(view);
				final AlertDialog dialog = ad1.create();
				view.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else{
				// A failed key registration undoes the local pairing and empties the device list.
				wristbandDbHelper.deleteUserWristbandDevice();
				Display_bt_device.setText( getResources().getString(R.string.not_match_smart_band) );
				device_out = null;
				mLeDeviceListAdapter.clear();
				Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
			}
		}
	};

	private final BroadcastReceiver onDeleteUserKeyByUserService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				wristbandDbHelper.deleteUserWristbandDevice();
				Display_bt_device.setText( getResources().getString(R.string.not_match_smart_band) );
				device_out = null;
				mLeDeviceListAdapter.clear();
				Toast.makeText(NewCalneZaRecord.this, "Delete BT Device", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private final BroadcastReceiver onGetOriginalSleepRecordsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onGetOriginalSleepRecordsService receiver");
		}
	};

	private final BroadcastReceiver onAddOriginalSleepRecordsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onAddOriginalSleepRecordsService receiver "+ intent.getStringExtra("result"));
			// Original sleep records are deleted only when no delete upload is running and the
			// user's temp count, queried with 1, is positive.
			if(!DeleteOriginalSleepRecordsService.isUploading){
				if( dbHelper.getA5SleepRecordTempCount(userinfo.getUserId(), 1)>0 ){
					deleteOriginalSleepRecords();
				}
			}
		}
	};

	private final BroadcastReceiver onUploadJsonHeartRateRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String result = intent.getStringExtra("result");
			// Here "6" is handled like "2".
			if( "2".equals(result) || "6".equals(result)){
				if( progressDialog!=null && progressDialog.isShowing() ){
					progressDialog.cancel();
				}
				dbHelper.logoutUser();
				showPwdErrorDialog();
			}else{
				if( progressDialog!=null && progressDialog.isShowing() ){
					progressDialog.cancel();
				}
				setView();
			}
		}
	};

	private final BroadcastReceiver onDeleteHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				// Only A883, A856 and "T0" firmware stops the BLE receive service on removal.
				if (device_out != null && device_out.getFirmwareVersion() != null) {
					if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().contains("T0")) {
						stopBleDataReceiveService();
					}
				}
				// Call reminder and alarm clock tables are created before the device is cleared.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				dbHelper.createCallReminderTableV17(db);
				dbHelper.createAlarmClockTableV17(db);
				clearDevice();
				noHeartRateView();
			}
		}
	};

	private final BroadcastReceiver onAddHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				String firmwareVersion = intent.getStringExtra("FirmwareVersion");

				if (firmwareVersion == null || firmwareVersion.length() == 0) {
					firmwareVersion = "A882";
				}
				String valA5 = "";
				// Unlike the key receiver, valA5 here holds the firmware string itself, or "A882",
				// and is stored as firmware version.
				if (firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.equals("A883") || firmwareVersion.contains("T0") || firmwareVersion.toUpperCase().contains("GSH420R")) {
					valA5 = firmwareVersion;
				} else {
					valA5 = "A882";
				}
				String createDate = intent.getStringExtra("CreateDate");
				if (createDate == null || createDate.length() == 0) {
					createDate = "2009-01-01 00:00:00";
				} else {
					createDate = createDate.replace("T", " ").replace("/","-");
				}
				mLastUpdated = createDate;

				String macAddress = intent.getStringExtra("MacAddress");
				if (macAddress != null && macAddress.length() > 0) {
					LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
					// The MAC is upper-cased in every id field.
					lsDeviceInfo.setDeviceId(macAddress.toUpperCase());
					lsDeviceInfo.setDeviceSn("");
					lsDeviceInfo.setDeviceName(intent.getStringExtra("Type"));
					lsDeviceInfo.setMacAddress(macAddress.toUpperCase());
					lsDeviceInfo.setPassword(macAddress.toUpperCase());
					lsDeviceInfo.setDeviceType("04");
					lsDeviceInfo.setBroadcastID(macAddress.toUpperCase());
					lsDeviceInfo.setModelNumber(intent.getStringExtra("Type"));
					lsDeviceInfo.setSoftwareVersion("B0");
					lsDeviceInfo.setHardwareVersion(intent.getStringExtra("Type"));
					lsDeviceInfo.setFirmwareVersion(valA5);
					lsDeviceInfo.setManufactureName("GSH");
					lsDeviceInfo.setSystemId(null);

					wristbandDbHelper.deleteUserWristbandDevice();
					wristbandDbHelper.insertUserWristbandInfo(mLastUpdated, lsDeviceInfo);

					saveHRMSmartWristband(lsDeviceInfo, true);
				} else {
					Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
				}
			}else{
				// A failed add with a MAC present is retried as an update with the current time.
				// The update receiver turns the "T" form back into "yyyy-MM-dd HH:mm:ss".
				String macAddress = intent.getStringExtra("MacAddress");
				if (macAddress != null && macAddress.length() > 0) {
					progressDialog = ProgressDialog.show(NewCalneZaRecord.this, "", getResources().getString(R.string.processing), true, false );

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
					String createDate = sdf.format(new Date());
					Intent intent1 = new Intent();
					// The class literal names the imported service type; the String field of the
					// same name plays no part in it.
					intent1.setClass(NewCalneZaRecord.this, UpdateHRMSmartWristbandService.class);
					intent1.putExtra("MacAddress", macAddress.toUpperCase());
					intent1.putExtra("FirmwareVersion", intent.getStringExtra("FirmwareVersion"));
					intent1.putExtra("Type", intent.getStringExtra("Type"));
					intent1.putExtra("CreateDate", createDate);
					startService(intent1);
				} else {
					Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private final BroadcastReceiver onUpdateHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");

			if( "0".equals(result) ){
				String firmwareVersion = intent.getStringExtra("FirmwareVersion");

				if (firmwareVersion == null || firmwareVersion.length() == 0) {
					firmwareVersion = "A882";
				}
				String valA5 = "";
				if (firmwareVersion.equals("A856") || firmwareVersion.equals("A853") || firmwareVersion.equals("A883") || firmwareVersion.contains("T0") || firmwareVersion.toUpperCase().contains("GSH420R")) {
					valA5 = firmwareVersion;
				} else {
					valA5 = "A882";
				}
				String createDate = intent.getStringExtra("CreateDate");
				if (createDate == null || createDate.length() == 0) {
					createDate = "2009-01-01 00:00:00";
				} else {
					createDate = createDate.replace("T", " ").replace("/","-");
				}
				mLastUpdated = createDate;

				String macAddress = intent.getStringExtra("MacAddress");
				if (macAddress != null && macAddress.length() > 0) {
					LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
					lsDeviceInfo.setDeviceId(macAddress.toUpperCase());
					lsDeviceInfo.setDeviceSn("");
					lsDeviceInfo.setDeviceName(intent.getStringExtra("Type"));
					lsDeviceInfo.setMacAddress(macAddress.toUpperCase());
					lsDeviceInfo.setPassword(macAddress.toUpperCase());
					lsDeviceInfo.setDeviceType("04");
					lsDeviceInfo.setBroadcastID(macAddress.toUpperCase());
					lsDeviceInfo.setModelNumber(intent.getStringExtra("Type"));
					lsDeviceInfo.setSoftwareVersion("B0");
					lsDeviceInfo.setHardwareVersion(intent.getStringExtra("Type"));
					lsDeviceInfo.setFirmwareVersion(valA5);
					lsDeviceInfo.setManufactureName("GSH");
					lsDeviceInfo.setSystemId(null);

					wristbandDbHelper.deleteUserWristbandDevice();
					wristbandDbHelper.insertUserWristbandInfo(mLastUpdated, lsDeviceInfo);

					saveHRMSmartWristband(lsDeviceInfo, true);
				} else {
					Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
				}
			}else{
				// The server's message is shown when present, otherwise a generic failure.
				String message = intent.getStringExtra("Message");
				if( message!=null && message.length()>0 ){
					Toast.makeText(NewCalneZaRecord.this, message, Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(NewCalneZaRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private final BroadcastReceiver onBleStartDataReceiveService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onBleStartDataReceiveService onReceive()");
			bleSyncCount = 0;
			// Once the receive service starts, the sync ticker stops and the button shows
			// connected and untappable. Then the view refreshes and data is uploaded.
			bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
			bleStatusTv.setText(R.string.ble_connected);
			CommonFunction.stopFlick(btnBtLink);
			btnBtLink.setVisibility(View.VISIBLE);
			btnBtLink.setClickable(false);
			btnBtLink.setBackgroundResource(R.drawable.bt_button);
			setView();
			uploadData();
		}
    };

	private final BroadcastReceiver onBleDataReceiving = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onBleDataReceiving bleSyncCount=" + bleSyncCount );
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each data broadcast restarts the one-second sync ticker from zero delay.
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
					String str = getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount;
					bleStatusTv.setText(str);
					btnBtLink.setVisibility(View.VISIBLE);
					btnBtLink.setBackgroundResource(R.drawable.bt_button);
					CommonFunction.startFlick(btnBtLink, 300);
				}
			});
		}
	};

	/**
	 * Reposts itself every second until removeCallbacks stops it, either when the receive service
	 * starts or when the connection is lost.
	 */
	private final Runnable bleSyncCountRunnable = new Runnable() {
		public void run() {
			bleSyncCount++;
			bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
			Log.d("NewCalneZaRecord", "bleSyncCountRunnable bleSyncCount=" + bleSyncCount );
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String str = getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount;
					bleStatusTv.setText(str);
				}
			});
		}
	};

	private final ReceiveDataCallback mReceiveDataCallback = new ReceiveDataCallback() {
		@Override
		public void onReceivePedometerData(PedometerData data) { 	
			if(data!=null){
				measurementDataWaitCount = 0;
				System.err.println("receive pedometer data:" + data.toString());
				String date = data.getDate();
				measurement_data_cnt++;
				int userId = userinfo.getUserId();
				// The date arrives as "yyyy-MM-dd HH:mm:ss" and is stored as "yyyy/MM/dd
				// HH:mm:ss". A parse failure keeps the fallback in ChgDate.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
				Date convertDate;
				String ChgDate = "2009/01/01 00:00:00";
				try {
					convertDate = sdf1.parse(date);
			        if( convertDate!=null ){
			        	ChgDate = sdf2.format(convertDate);
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.err.println("receive ChgDate:" + ChgDate );

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this);
				// The cached live heart rate is cleared. Steps, time, calories and distance are
				// replaced by this reading, with steps counted as walk plus run and calories
				// rounded.
				sharedPreferences.edit().putString("HeartRate_temp", "").apply();
				sharedPreferences.edit().putString("HeartRateTime_temp", "").apply();
				sharedPreferences.edit().putString("Steps_temp", String.valueOf(data.getWalkSteps()+data.getRunSteps()) ).apply();
				sharedPreferences.edit().putString("ExerciseTime_temp", String.valueOf(data.getExerciseTime())).apply();
				sharedPreferences.edit().putString("Calories_temp", String.valueOf(Math.round(data.getCalories()))).apply();
				sharedPreferences.edit().putString("Distance_temp", String.valueOf(data.getDistance())).apply();

				// Both branches store the same sport record. A nonzero sleep status also adds a
				// sleep record that carries walk steps only.
				if(data.getSleepStatus()==0){
					SportRecord sportData = new SportRecord(userId,
							"420",
							getResources().getString(R.string.smart_band),
		        			null,
							(float)data.getCalories(),
		        			data.getExerciseTime(),
							ChgDate,
							String.valueOf(data.getDistance()),
							data.getWalkSteps()+data.getRunSteps(),
		        			"Y",
		        			null, null, null, null, null, null, null, null,
		        			null, 0,  1);
					dbHelper.addSportRecordTemp(sportData);
				}
				else{
					SportRecord sportData = new SportRecord(userId,
							"420",
							getResources().getString(R.string.smart_band),
		        			null,
							(float)data.getCalories(),
		        			data.getExerciseTime(),
							ChgDate,
							String.valueOf(data.getDistance()),
							data.getWalkSteps()+data.getRunSteps(),
		        			"Y",
		        			null, null, null, null, null, null, null, null,
		        			null, 0,  1);
					dbHelper.addSportRecordTemp(sportData);

					dbHelper.addSleepRecordTemp(userId,
							ChgDate,
							data.getSleepStatus(),
							data.getIntensityLevel(),
							data.getWalkSteps()
							);
				}
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
								+ getResources().getString(R.string.processing) + measurement_data_cnt, getResources().getString(R.string.strCancel));
					}
				});
			}else{
				Log.i( "NewCalneZaRecord", "Pedometer Measurement Data Null" );
			}
		}

		@Override
		public void onDeviceConnectStateChange(DeviceConnectState state, String deviceAddress) {
			System.out.println("onDeviceConnectStateChange "+deviceAddress+" "+state);
			if( state.equals(DeviceConnectState.DISCONNECTED) ){
				message = "";
				// On disconnect the band is removed from the manager's measure devices by its
				// broadcast ID.
				if( device_out!=null && device_out.getBroadcastID()!=null ){
					mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
				}
			}else if( state.equals(DeviceConnectState.CONNECTED_SUCCESS) ) {
				measurementDataWaitCount = 0;
				// Starting at 1 makes the 8-tick timeout apply from connect on.
				measurement_data_cnt = 1;
				message = "";
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showBTProgressDialog(getResources().getString(R.string.pedo_connected) + "..." + measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
								+ getResources().getString(R.string.receive_data) + " " + measurement_data_cnt, getResources().getString(R.string.strCancel));
					}
				});
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onReceivePedometerMeasureData(Object obj, PacketProfile type, String deviceAddress) {
			measurement_data_cnt++;
			measurementDataWaitCount = 0;
			int userId = userinfo.getUserId();

			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			Log.d("Time zone: " , tz.getDisplayName());
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
			sdf1.setTimeZone(tz);

			// Each packet restarts the one-second wait ticker and drops any pending tick from an
			// earlier posting.
			countHandler.removeCallbacks(countRunnable);
			countHandler.postDelayed(countRunnable, 1000);
			
			if(type==PacketProfile.PEDOMETER_DEVIE_INFO && obj instanceof PedometerInfo){ 
				PedometerInfo pedometerInfo = (PedometerInfo)obj;
				System.out.println("MacAddress="+pedometerInfo.getMacAddress());
				System.out.println("ModelNumber="+pedometerInfo.getModelNumber());
				System.out.println("SoftwareVersion="+pedometerInfo.getSoftwareVersion());
			}else if(type==PacketProfile.DAILY_MEASUREMENT_DATA || type==PacketProfile.PER_HOUR_MEASUREMENT_DATA){
				// The cast relies on these packet types carrying a List<PedometerData>; iterating
				// anything else throws ClassCastException.
				List<PedometerData> pedometerDataList = (List<PedometerData>)obj;
				System.out.println("pedometerDataList="+pedometerDataList);
				message = getResources().getString(R.string.pedo_data);

				for (PedometerData pedometerData : pedometerDataList) {
					// Entries with utc 0 are logged and not stored.
					if( pedometerData.getUtc()!=0 ){
						// utc is in seconds. The long multiply keeps the millisecond value from
						// overflowing int.
						Date d1 = new Date(pedometerData.getUtc() * 1000L);
						String ChgDate = sdf1.format(d1);
						Log.d("NewCalneZaRecord", "STEP UTC:" + pedometerData.getUtc()+ " to Local Time:"+ChgDate);
						SportRecord sportData = new SportRecord(userId,
								"420",
								getResources().getString(R.string.smart_band),
			        			null,
								(float)pedometerData.getCalories(),
								pedometerData.getExerciseTime(),
								ChgDate,
								String.valueOf(pedometerData.getDistance()),
								pedometerData.getWalkSteps()+pedometerData.getRunSteps(),
			        			"Y",
			        			null, null, null, null, null, null, null, null,
								null, 0,  1);
						dbHelper.addSportRecordTemp(sportData);
					}
					else{
						Log.d("NewCalneZaRecord", "STEP UTC = 0");	
					}
				}
			} 
			else if(type==PacketProfile.HEART_RATE_DATA && obj instanceof PedometerHeartRateData){ 
				PedometerHeartRateData heartRateData = (PedometerHeartRateData)obj;
				System.out.println("heartRateData="+heartRateData);
				message = getResources().getString(R.string.heart_rate_data);

				long utc = heartRateData.getUtc();
				if (utc != 0) {
					Date dateHR = new Date(utc * 1000L);
					String ChgDateHR = sdf1.format(dateHR);
					Log.d("NewCalneZaRecord", "HR UTC:" + utc+ " to Local Time:"+ChgDateHR);
					// sdf1 gives "yyyy/MM/dd HH:mm:ss", so the second token is the local time and
					// the first is the record's day. For example, a packet stamped 08:47 starts at
					// slot 8*12 + 47/5 = 105.
					String[] dateHRArray = ChgDateHR.split(" ");
					String[] timeHRArray = dateHRArray[1].split(":");
					// one slot per 5 minutes, 288 slots per day
					int startTimeIndex = Integer.parseInt( timeHRArray[0] )*12 + Integer.parseInt( timeHRArray[1] )/5;
					// The day string always holds exactly 288 comma-separated values. Slots before
					// the start slot are "0". Then come readings in list order, then "0" once the
					// list runs out. After this loop heartRateIndex equals 288 - startTimeIndex,
					// whatever the list length.
					List<Integer> listHR = heartRateData.getHeartRates();
					StringBuilder heartRateValueSB = new StringBuilder();
					int listLength = listHR.size();
					int heartRateIndex = 0;
					Log.d("NewCalneZaRecord", "arrayIndex="+startTimeIndex+" listLength="+listLength);
					for (int i=0; i<288; i++) {
						if (i < startTimeIndex) {
							if (heartRateValueSB.length() == 0) {
								heartRateValueSB = new StringBuilder("0");
							} else {
								heartRateValueSB.append(",");
								heartRateValueSB.append("0");							
							}
                        } else {
							if (heartRateValueSB.length() == 0) {
								heartRateValueSB = new StringBuilder(String.valueOf(listHR.get(heartRateIndex)));
							} else {
								if (heartRateIndex < listLength) {
									heartRateValueSB.append(",");
									heartRateValueSB.append(listHR.get(heartRateIndex));
								} else {
									heartRateValueSB.append(",");
									heartRateValueSB.append("0");
								}
							}
							heartRateIndex++;
						}
					}
					Log.d("NewCalneZaRecord", "heartRateValueArray="+heartRateValueSB);

					// fetchedAt is the time the Calendar was created at the start of this
					// callback, in the same device time zone as the record dates.
					Date date = cal.getTime();
					String fetchedAt = sdf1.format(date);
					HeartRateRecord heartRateRecord = new HeartRateRecord(userId, 
                			ChgDateHR.split(" ")[0], 
                			heartRateValueSB.toString(),
                			0, 1, fetchedAt);
					dbHelper.addOrUpdateHeartRateRecordTemp(heartRateRecord);

					// Readings left after slot 287 belong to the next local day. With start slot
					// 105, heartRateIndex is 183 and nextUtc = utc + 183*300 = utc + 54900 s. That
					// is 15 h 15 min later, which lands just after midnight.
					if (heartRateIndex < listLength) {
						long nextUtc = utc + heartRateIndex*300;
						Date dateHR2 = new Date(nextUtc * 1000L);
						String ChgDateHR2 = sdf1.format(dateHR2);
						Log.d("NewCalneZaRecord", "Next HR UTC:" + nextUtc+ " to Local Time:"+ChgDateHR2);

						StringBuilder heartRateValueSBNext = new StringBuilder();
						// The overflow day is filled from slot 0, not from the slot of nextUtc,
						// and padded with "0" to 288 values. Readings beyond that second day are
						// not stored.
						for (int i=0; i<288; i++) {
							if (heartRateValueSBNext.length() == 0) {
								heartRateValueSBNext = new StringBuilder(String.valueOf(listHR.get(heartRateIndex)));
							} else {
								if (heartRateIndex < listLength) {
									heartRateValueSBNext.append(",");
									heartRateValueSBNext.append(listHR.get(heartRateIndex));
								} else {
									heartRateValueSBNext.append(",");
									heartRateValueSBNext.append("0");
								}
							}
							heartRateIndex++;
						}
						Log.d("NewCalneZaRecord", "Next heartRateValueArray="+heartRateValueSBNext);

						Date dateNext = cal.getTime();
						String fetchedAtNext = sdf1.format(dateNext);
						HeartRateRecord heartRateRecordNext = new HeartRateRecord(userId,
								ChgDateHR2.split(" ")[0],
								heartRateValueSBNext.toString(),
								0, 1, fetchedAtNext);
						dbHelper.addOrUpdateHeartRateRecordTemp(heartRateRecordNext);
					}
		        } else {
					Log.d("NewCalneZaRecord", "HR UTC = 0");
                }
			}
			else if(type==PacketProfile.SLEEP_DATA && obj instanceof PedometerSleepData){
				PedometerSleepData pedometerSleepData = (PedometerSleepData)obj;
				System.out.println("sleepInfo="+pedometerSleepData);

				// Sleep data is stored even when utc is 0; the utc string, "0" in that case,
				// becomes the record's time value.
				long utc = pedometerSleepData.getUtc();
				if (utc != 0) {
					Date dateSLEEP = new Date(utc * 1000L);
					String ChgDateSLEEP = sdf1.format(dateSLEEP);
					Log.d("NewCalneZaRecord", "SLEEP UTC:" + utc+ " to Local Time:"+ChgDateSLEEP);
                } else {
					Log.d("NewCalneZaRecord", "SLEEP UTC = 0");
                }

				message = getResources().getString(R.string.sleep_data);
				List<Integer> sleepValue = pedometerSleepData.getSleeps();
				String sleepValueHexString = listToHex(sleepValue);

				A5SleepRecord sleepData = new A5SleepRecord(userId, 
						String.valueOf(utc),
						sleepValueHexString,
            			0, 1);
				dbHelper.addOrUpdateA5SleepRecordTemp(sleepData);
			}
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showBTProgressDialog(getResources().getString(R.string.receive_data) + "..." + measurementDataWaitCount + "\n"
							+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
							+ message + " " + measurement_data_cnt, getResources().getString(R.string.strCancel));
				}
			});
		}
	};

	//配对回调
	private final PairCallbackA2 mPairCallback = new PairCallbackA2() {
		@Override
		public void onPairResults(final com.calrovia.bleA2.bean.LsDeviceInfo lsDeviceInfo, int status) {
			pairCountHandler.removeCallbacks(pairCountRunnable);
			
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	Log.i( "NewCalneZaRecord", "PairCallback onPairResults" );
			    	// Success needs a non-null result, status 0 and a manufacturer name starting
			    	// with "GSH".
			    	if( lsDeviceInfo!=null && status==0 && lsDeviceInfo.getManufactureName().startsWith("GSH") ){
				    	Log.i( "NewCalneZaRecord", "PairCallback Pairing success" );
						// After pairing, a band reporting pairStatus 1 takes "0405A-PEDOMETER",
						// the name the search callback gives pairStatus 0.
						if (lsDeviceInfo.getPairStatus() == 1) {
							lsDeviceInfo.setDeviceName("0405A-PEDOMETER");
						}

				    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				    	Date date = new Date();
				    	mLastUpdated = sdf.format( date );

						// The A2 device info is copied field by field into the LsDeviceInfo used
						// by the list adapter and device_out. Hardware version is filled from the
						// firmware version.
						LsDeviceInfo deviceInfo = new LsDeviceInfo();
						deviceInfo.setBroadcastID(lsDeviceInfo.getBroadcastID());
						deviceInfo.setDeviceId(lsDeviceInfo.getDeviceId());
						deviceInfo.setDeviceName(lsDeviceInfo.getDeviceName());
						deviceInfo.setDeviceSn(lsDeviceInfo.getDeviceSn());
						deviceInfo.setDeviceType(lsDeviceInfo.getDeviceType());
						deviceInfo.setFirmwareVersion(lsDeviceInfo.getFirmwareVersion());
						deviceInfo.setHardwareVersion(lsDeviceInfo.getFirmwareVersion());
						deviceInfo.setMacAddress(lsDeviceInfo.getMacAddress());
						deviceInfo.setManufactureName(lsDeviceInfo.getManufactureName());
						deviceInfo.setModelNumber(lsDeviceInfo.getModelNumber());
						deviceInfo.setPassword(lsDeviceInfo.getPassword());
						deviceInfo.setProtocolType(lsDeviceInfo.getProtocolType());
						deviceInfo.setSoftwareVersion(lsDeviceInfo.getSoftwareVersion());
						deviceInfo.setSystemId(lsDeviceInfo.getSystemId());
						mLeDeviceListAdapter.addDevice(deviceInfo,false);
						mLeDeviceListAdapter.notifyDataSetChanged();
						device_out = deviceInfo;
						// Success leaves the broadcast type NORMAL; failure sets it to PAIR.
						mBroadcastType = BroadcastType.NORMAL;
			    	}
			    	else{
			    		Log.i( "NewCalneZaRecord", "PairCallback Pairing failed, please try again" );
			    		Toast.makeText(NewCalneZaRecord.this, R.string.match_failed, Toast.LENGTH_SHORT).show();
						mBroadcastType = BroadcastType.PAIR;
			    	}
			    	// Both outcomes end the link attempt. bt_on false stops bt_runnable retries,
			    	// and the progress dialog closes.
			    	btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
			    	bt_on = false;

					Log.d("NewCalneZaRecord", "mPairCallback bt_on = false;");
					BTprogressDialog.cancel();
			    }
			});
		}
	};

	//扫描回调
	private final SearchCallbackA2 mSearchCallback = new SearchCallbackA2() {
		@Override
		public void onSearchResults(final com.calrovia.bleA2.bean.LsDeviceInfo lsDeviceInfo) {
			// A null result restarts the search with the same callback.
			if( lsDeviceInfo == null ) {
				isPairingProcess = false;
				mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
			}
			else{
				mLsBleManagerA2.stopSearch();

				// removeCallbacks drops every pending posting of bt_runnable, including all four
				// retry checks.
				bt_handler.removeCallbacks(bt_runnable);

				mDeviceAddress = lsDeviceInfo.getMacAddress();
				String deviceType = lsDeviceInfo.getDeviceType();
				String deviceName = lsDeviceInfo.getDeviceName();
				String broadcastID = lsDeviceInfo.getBroadcastID();
				String modelNumber = lsDeviceInfo.getModelNumber();

				Log.i( "NewCalneZaRecord", "Discover Device : " + deviceType + ", " + mDeviceAddress + ", " + deviceName + ", " + broadcastID + ", " + modelNumber  );

				// Only type "04" devices are handled here. The name follows pairStatus, and only
				// pairStatus 1 opens the pairing dialog.
				if ("04".equals(lsDeviceInfo.getDeviceType())) {
					if( lsDeviceInfo.getPairStatus()==1 ){
						lsDeviceInfo.setDeviceName("1405A-PEDOMETER");
					}
					if( lsDeviceInfo.getPairStatus()==0 ){
						lsDeviceInfo.setDeviceName("0405A-PEDOMETER");
					}
					if( lsDeviceInfo.getPairStatus()==1 ){
						discover_device=true;
						pairCountHandler.removeCallbacks(pairCountRunnable);
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								BTprogressDialog.cancel();
							}
						});
						new AlertDialog.Builder(NewCalneZaRecord.this)
						.setTitle(getResources().getString(R.string.discover_bt_devices))
						.setIcon(R.drawable.bt_icon)
						.setMessage( modelNumber +"("+ lsDeviceInfo.getMacAddress()+")" +"\n"+getResources().getString(R.string.if_connect_press_connectbtn))
						.setPositiveButton(R.string.match, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isPairingProcess = true;

								String height = dbHelper.getUserHeight(userinfo.getUserName());
								String weight = dbHelper.getUserWeight(userinfo.getUserName());

								PedometerUserInfo pedometerUserInfo=new PedometerUserInfo();
								// Height is stored in centimetres and sent in metres; stride is
								// half the height. For example, "170" gives 1.7 m and a stride of
								// 0.85 m. Height and weight must be numeric strings or parseFloat
								// throws.
								float steplength = Float.parseFloat(height) / 100 * (float) 0.5;
								pedometerUserInfo.setHeight(Float.parseFloat(height) / 100);
								pedometerUserInfo.setStride(steplength);
								pedometerUserInfo.setWeight(Float.parseFloat(weight));
								pedometerUserInfo.setWeightUnit("Kg");
								pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
								pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
								// User info is set on the manager before pairingWithDevice is
								// called.
								mLsBleManagerA2.setPedometerUserInfo(pedometerUserInfo);

								Log.i( "NewCalneZaRecord", "setPedometerUserInfo before pairingWithDevice");
								mLsBleManagerA2.pairingWithDevice(lsDeviceInfo, mPairCallback);

								Log.i( "NewCalneZaRecord", "Paring : " + lsDeviceInfo.getDeviceType() + ", " + mDeviceAddress);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showBTProgressDialog(getResources().getString(R.string.match_with_ring) + "\n"
												+ getResources().getString(R.string.processing), getResources().getString(R.string.strCancel));
										measurementDataWaitCount = 0;
										// Starts the one-second pairing ticker; onPairResults
										// removes it.
										pairCountHandler.postDelayed(pairCountRunnable, 1000);
									}
								});
							}
						})
						.setNegativeButton(R.string.no_match, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.i( "NewCalneZaRecord", "Cancel Paring : " + lsDeviceInfo.getDeviceType() + ", " + mDeviceAddress);
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										btnBtLink.setBackgroundResource(R.drawable.bt_button_pressed);
										bt_on = false;
										Log.d("NewCalneZaRecord", "Cancel Paring bt_on = false;");
										BTprogressDialog.cancel();
									}
								});
							}
						})
						.setCancelable(false)
						.show();
					}
				} else {
					// For any other device type, search again and schedule four checks about 8 s
					// apart. Each check counts one retry in bt_repeater, which is reset here.
					bt_repeater = 0;
					isPairingProcess = false;
					mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
					bt_handler.postDelayed(bt_runnable, 8000);
					bt_handler.postDelayed(bt_runnable, 16001);
					bt_handler.postDelayed(bt_runnable, 24002);
					bt_handler.postDelayed(bt_runnable, 32003);
				}
			}
		}

	};

	private final Runnable pairCountRunnable = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					if (isPairingProcess) {
						showBTProgressDialog(getResources().getString(R.string.match_with_ring) + "\n"
								+ getResources().getString(R.string.processing) + "..." + measurementDataWaitCount, getResources().getString(R.string.strCancel));
					} else {
						showBTProgressDialog(getResources().getString(R.string.search) + "..." + measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.press_10_seconds), getResources().getString(R.string.strCancel));
					}
					pairCountHandler.postDelayed(pairCountRunnable, 1000);
				}
			});
		}
	};

	private final Runnable countRunnable = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					// One tick per second. With data received, this fires after more than 8 quiet
					// ticks, about 9 s after the last packet reset the count. With no data, it
					// fires after more than 15 ticks, about 16 s. CONNECTED_SUCCESS sets
					// measurement_data_cnt to 1, so once connected the 8-tick limit applies.
					if ((measurementDataWaitCount > 8 && measurement_data_cnt > 0) ||
							((measurement_data_cnt == 0) && (measurementDataWaitCount > 15))) {
						if (measurement_data_cnt == 0) {
							if (device_out != null && device_out.getHardwareVersion() != null) {
								// "A5" bands just keep waiting: the count restarts and nothing
								// else changes.
								if (device_out.getHardwareVersion().equals("A5")) {
									measurementDataWaitCount = 0;
								} else {
									// Other bands get one retry over the A2 protocol. The band is
									// dropped from the manager, renamed "0405A0" plus its
									// broadcast ID, re-added, and the receive service is restarted
									// with the same callback.
									mLsBleManagerA2.stopSearch();
									mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
									mLsBleManager.stopDataReceiveService();

									device_out.setDeviceName("0405A0" + device_out.getBroadcastID());
									device_out.setProtocolType("A2");

									LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
									lsDeviceInfo.setBroadcastID(device_out.getBroadcastID());
									lsDeviceInfo.setDeviceId(device_out.getDeviceId());
									lsDeviceInfo.setDeviceName(device_out.getDeviceName());
									lsDeviceInfo.setDeviceSn(device_out.getDeviceSn());
									lsDeviceInfo.setDeviceType(device_out.getDeviceType());
									lsDeviceInfo.setFirmwareVersion(device_out.getFirmwareVersion());
									// As in the pair callback, the copy's hardware version takes
									// the firmware version string.
									lsDeviceInfo.setHardwareVersion(device_out.getFirmwareVersion());
									lsDeviceInfo.setMacAddress(device_out.getMacAddress());
									lsDeviceInfo.setManufactureName(device_out.getManufactureName());
									lsDeviceInfo.setModelNumber(device_out.getModelNumber());
									lsDeviceInfo.setPassword(device_out.getPassword());
									lsDeviceInfo.setProtocolType(device_out.getProtocolType());
									lsDeviceInfo.setSoftwareVersion(device_out.getSoftwareVersion());
									lsDeviceInfo.setSystemId(device_out.getSystemId());
									mLsBleManager.addMeasureDevice(lsDeviceInfo);
									boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
									measurementDataWaitCount = 0;

									showBTProgressDialog(getResources().getString(R.string.click_pedometer_button), getResources().getString(R.string.strCancel));

									Log.d("NewCalneZaRecord", "startDataReceiveServiceNoScan result=" + result);
								}
								// The runnable reposts itself only while device_out and its
								// hardware version are set; otherwise ticking stops here.
								countHandler.postDelayed(countRunnable, 1000);
							}
						} else {
							// Data arrived and then went quiet, so the sync is treated as
							// finished.
							cancelBTLink();
						}

					} else {
						if (device_out != null && device_out.getHardwareVersion() != null) {
							if (device_out.getHardwareVersion().equals("A5")) {
								if (measurement_data_cnt == 0) {
									showBTProgressDialog(getResources().getString(R.string.pedo_connecting) + "..." + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.pedo_closing), getResources().getString(R.string.strCancel));
								} else if (message.length() == 0) {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..." + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
											+ getResources().getString(R.string.pedo_record_empty), getResources().getString(R.string.strCancel));
								} else {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..." + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
											+ message + " "
											+ measurement_data_cnt, getResources().getString(R.string.strCancel));
								}
							} else {
								if( measurement_data_cnt == 0 ){
									showBTProgressDialog(getResources().getString(R.string.search) + "..." + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.click_pedometer_button), getResources().getString(R.string.strCancel));
									Log.d("calneza_debug", "");
								}
								else{
									showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone)+ " " + measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.processing) + measurement_data_cnt, getResources().getString(R.string.strCancel));
								}
							}
							// Same rule as above: ticking continues only while device_out has a
							// hardware version.
							countHandler.postDelayed(countRunnable, 1000);
						}
					}
				}
			});
		}
	};
	
	private final Runnable bt_runnable = new Runnable() {
        public void run() {
        	if(discover_device==false){
        		if(bt_on){
					bt_repeater++;
        			// Checks 1 to 3 restart the search after a one-second pause. The fourth gives
        			// up, cancels the link and shows the failure toast. Nothing happens once a
        			// device is discovered or bt_on is false.
        			if(bt_repeater<4){
        				mLsBleManagerA2.stopSearch();
						isPairingProcess = false;
						new Handler().postDelayed(new Runnable(){
							public void run() {
								mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());

								Log.i( "NewCalneZaRecord", "bt_runnable " + bt_repeater );
							}
						},1000);
        			}else{
        				runOnUiThread(new Runnable() {
        					@Override
        					public void run() {
								Log.i( "NewCalneZaRecord", "bt_runnable stop" + bt_repeater );
        						cancelBTLink();
          					  	if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
          					  		BTprogressDialog.cancel();
          					  	}
          						Toast.makeText(NewCalneZaRecord.this, getResources().getString(R.string.operate_failed_try_again_later), Toast.LENGTH_SHORT).show();
	        				}
	        			});
        			}
        		}
        	}
        }

    };

	private final BroadcastReceiver onDownLoadSportConfigService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			if ("0".equals(result)) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this);
				sharedPreferences.edit().putBoolean("sport_target_downloaded", true).apply();
				setView();
			} else {
				Toast.makeText(NewCalneZaRecord.this, getResources().getString(R.string.cannot_connect_to_internet), Toast.LENGTH_SHORT).show();
			}
			// Device info is fetched whatever the config result.
			getUserDeviceInfo();
		}
	};

	private final BroadcastReceiver onGetNewUserKeyService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String resultCode = intent.getStringExtra("result");
			if( "0".equals(resultCode) ){
				String macAddress = intent.getStringExtra("macAddress");
				String passwordForApp = intent.getStringExtra("passwordForApp");
				mLastUpdated = intent.getStringExtra("lastUpdated");

				String firmwareVersion = intent.getStringExtra("FirmwareVersion");
				// GSH420R bands are handled by NewCalneZaGSH420; this activity closes without a
				// transition animation.
				if (firmwareVersion != null && firmwareVersion.length() > 0 && firmwareVersion.toUpperCase().contains("GSH420R")) {
					Intent intent1 = new Intent();
					intent1.setClass(NewCalneZaRecord.this, NewCalneZaGSH420.class);
					startActivity(intent1);
					finish();
					overridePendingTransition(R.anim.anim_no, R.anim.anim_no);
				}
				else if( macAddress!=null && macAddress.length()>0 ){
		    		LsDeviceInfo lsDeviceInfo = wristbandDbHelper.getUserWristbandInfo();

		    		// A stored app password other than "0" means the band is used as it is.
		    		// Otherwise it goes through saveHRMSmartWristband again.
		    		if( passwordForApp!=null && passwordForApp.length()!=0 && !passwordForApp.equals("0") ){
		    			mLeDeviceListAdapter.clear();
						mLeDeviceListAdapter.addDevice(lsDeviceInfo,true);
						mLeDeviceListAdapter.notifyDataSetChanged();
						device_out = lsDeviceInfo;
			    		Display_bt_device.setText( getResources().getString(R.string.GSH_smart_band) );
			    		btnBtLink.setVisibility(View.VISIBLE);
			    		btnBtLink.setClickable(true);
		    		}else{
		    			saveHRMSmartWristband(lsDeviceInfo, false);
		    		}
				}else{
					stopBleDataReceiveService();
					clearDevice();
				}
			}
			else{
	            // "5" clears the local device first; every failure then queries the HRM wristband
	            // service.
	            if( "5".equals(resultCode) ){
	            	clearDevice();
	            }
	    		getHRMSmartWristbandService();
			}
		}
	};

	private final BroadcastReceiver onGetHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");
			if( "0".equals(result) ){
				String macAddress = intent.getStringExtra("MacAddress");
				if( macAddress!=null && macAddress.length()>0 ){
					LsDeviceInfo lsDeviceInfo = wristbandDbHelper.getUserWristbandInfo();
					saveHRMSmartWristband(lsDeviceInfo, false);
				}
	    	}
	    	else{
	    		// On failure the band is loaded from the local database.
	    		connectPedoFromLocalDB();
	        }
		}
	};

	private final BroadcastReceiver onBleDeviceConnectStateChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("NewCalneZaRecord", "onBleDeviceConnectStateChange");
			if (device_out != null && device_out.getMacAddress() != null) {
				// While connected, the button stops flashing and cannot be tapped. Call reminders
				// and alarms are pushed on every connect.
				if (mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					bleSyncCount = 0;
					bleStatusTv.setText(R.string.ble_connected);
					CommonFunction.stopFlick(btnBtLink);
					btnBtLink.setVisibility(View.VISIBLE);
					btnBtLink.setClickable(false);
					btnBtLink.setBackgroundResource(R.drawable.bt_button);

					//Set CallReminder and Alarm Clock
					CommonFunction.setCallReminderAndAlarmClock(NewCalneZaRecord.this, mLsBleManager);

					// T0 firmware also receives step goal, screen, wearing, heart rate, night mode
					// and sleep analysis settings. Sleep analysis defaults to enabled.
					if (device_out.getFirmwareVersion().contains("T0")) {
						CommonFunction.setStepGoal(NewCalneZaRecord.this, mLsBleManager);
						CommonFunction.setScreenMode(NewCalneZaRecord.this, mLsBleManager);
						CommonFunction.setWearingStyle(NewCalneZaRecord.this, mLsBleManager);
						CommonFunction.setHeartRateEn(NewCalneZaRecord.this, mLsBleManager);
						CommonFunction.setNightMode(NewCalneZaRecord.this, mLsBleManager);
						boolean sleepAlgorithmEnabled = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this).getBoolean("SlpAnalyzeReferenceHrEn", true);
						CommonFunction.setSlpAnalyzeReferenceHrEn(NewCalneZaRecord.this, sleepAlgorithmEnabled);
						//Message Reminder
						if( commonfun.NotificationListenerIsOpen(NewCalneZaRecord.this) ){
							dbHelper.updateMessageReminderSetting(1);
							CommonFunction.setMessageReminder(NewCalneZaRecord.this, mLsBleManager);
						}else{
							commonfun.openNotificationListenerDialog(NewCalneZaRecord.this, 3);
						}
					}
				} else {
					bleSyncCount = 0;
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bleStatusTv.setText(R.string.ble_searching);
							btnBtLink.setVisibility(View.VISIBLE);
							btnBtLink.setBackgroundResource(R.drawable.bt_button);
							CommonFunction.startFlick(btnBtLink, 1000);
						}
					});
				}
			}
		}
	};

	private final BroadcastReceiver onBlePedoDataReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each pedometer broadcast counts once in the sync counter shown to the user.
			bleSyncCount++;
			String str = getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount;
			bleStatusTv.setText(str);

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this);
			if (intent.hasExtra("Steps")) {
				String steps = intent.getStringExtra("Steps");
				// Empty or "0" steps are ignored, together with the time, calorie and distance
				// extras of the same broadcast.
				if (steps != null && !steps.equals("") && !steps.equals("0")) {
					//資訊匯入中
					sharedPreferences.edit().putString("Steps_temp", steps.trim()).apply();

					if (intent.hasExtra("ExerciseTime")) {
						String time = intent.getStringExtra("ExerciseTime");
						if (time != null && !time.equals("")) {
							sharedPreferences.edit().putString("ExerciseTime_temp", time.trim()).apply();
						}
					}
					if (intent.hasExtra("Calories")) {
						String calories = intent.getStringExtra("Calories");
						if (calories != null && !calories.equals("")) {
							sharedPreferences.edit().putString("Calories_temp", calories.trim()).apply();
						}
					}
					if (intent.hasExtra("Distance")) {
						String distance = intent.getStringExtra("Distance");
						if (distance != null && !distance.equals("")) {
							sharedPreferences.edit().putString("Distance_temp", distance.trim()).apply();
						}
					}
					Log.d("NewCalneZaRecord", "onBlePedoDataReceiving steps = " + steps);
					setView();
				}
			}
			if (intent.hasExtra("HeartRate")) {
				String hr = intent.getStringExtra("HeartRate");
				// A heart rate of "0", "-1" or empty is ignored, along with its time.
				if (hr != null && !hr.equals("0") && !hr.equals("") && !hr.equals("-1")) {
					//資訊匯入中
					sharedPreferences.edit().putString("HeartRate_temp", hr.trim()).apply();

					if (intent.hasExtra("HeartRateTime")) {
						String hrTime = intent.getStringExtra("HeartRateTime");
						if (hrTime != null && !hrTime.equals("")) {
							sharedPreferences.edit().putString("HeartRateTime_temp", hrTime.trim()).apply();
						}
					}
					Log.d("NewCalneZaRecord", "onBlePedoDataReceiving HR=" + hr);
					setView();
				}
			}
		}
	};

    private final BroadcastReceiver onAddSleepLogService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			// The retry counter is reset whatever the result.
			uploadSleepLogCount = 0;
			if( progressDialog!=null && progressDialog.isShowing() ){
				progressDialog.dismiss();
			}
            String message;
            String result = intent.getStringExtra("result");
            if ("0".equals(result)) {
                message = getString(R.string.bug_upload_success);
            } else {
                message = getString(R.string.bug_upload_failed);
            }
            alertDialog= getAlertMessageDialog(message);
            alertDialog.show();
        }
    };
}
