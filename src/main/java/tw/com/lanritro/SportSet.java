/*
 * Runs the exercise and wristband settings screen, where the user edits a daily step target, a
 * sleep window and several wristband switches. onCreate fills the form: the step target comes from
 * the first stored sport config, the sleep hours from default shared preferences, and the switch
 * states from the inherited dbHelper. Each switch is written back as soon as it is tapped. The
 * back action checks the sleep window, stores it, builds a SportConfig and, when online, hands it
 * to an upload service. The upload-result receiver then either finishes the screen with a toast
 * or, for matching firmware, pushes the settings to the band over BLE, and the field message
 * carries the upload outcome into that final toast.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.SportConfigUploadService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.constant.DeviceConnectState;

import tw.com.meldarix.wghserieslibrary.entity.SportConfig;

public class SportSet extends MainActivity {
	private static final String TAG = "SportSet";
	/**
	 * Request code passed to openNotificationListenerDialog and matched again in onActivityResult.
	 */
	private static final int REQUEST_FOR_NOTIFICATION_LISTENER = 1;

	private RelativeLayout rl_btnList, searchLayout;
	private SportConfig addSpt;
	/**
	 * Action that the connect-state receiver below is registered for in onCreate.
	 */
	static public final String BleDeviceConnectStateChange= "BLE_DEVICE_CONNECT_STATE_CHANGE";

	/**
	 * Each switch holds 0 or 1 and is used directly as an index into m_intResId, so a stored value
	 * outside that range would throw when its image is set. These defaults are replaced by
	 * readSettingFromDB.
	 */
	private int m_intCallSwitch = 1,
			   m_intScreenModeSwitch = 1,
				m_intMessageReminderSwitch = 1,
				m_intWearingStyleSwitch = 1,
				m_intHeartRateEnSwitch = 1,
				m_intSlpAnalyzeReferenceHrSwitch = 1;

	private ImageView ivCallSwitch, ivScreenModeSwitch, ivMessageReminderSwitch,
						ivWearingStyleSwitch, ivHeartRateEnSwitch, ivSlpAnalyzeReferenceSwitch;
	/**
	 * Outcome text of the upload step, later prefixed to the device-sync result in Back,
	 * syncSettingToDevice and cancelLabel.
	 */
	private String message = "";
	/**
	 * Set in onCreate only for recognised firmware; decides whether leaving the screen also syncs
	 * the settings to the band.
	 */
	private boolean useAlarm = false;
	private ProgressDialog progressDialog;
	/**
	 * Index 0 is the off image and 1 the on image, matching the 0/1 switch values.
	 */
	private final int[] m_intResId = {R.drawable.switch_off, R.drawable.switch_on};
	private EditText etTargetStep, sleepStartET, sleepEndET;
	/**
	 * Stays false until the user presses back, so connect-state broadcasts are ignored while the
	 * form is still being edited.
	 */
	private boolean backFlag = false;

	public static final String UploadConfigRecordService= SoHappyParameter.appName+"_UPLOAD_CONFIG_RECORD_SERVICE";
	//接收上傳結果
	private final BroadcastReceiver onUploadSportConfigService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses the spinner opened by uploadService.
			if(progressDialog != null && progressDialog.isShowing())progressDialog.cancel();
			Bundle bundle = intent.getExtras();
			// On success the user's old configs are deleted before the new one is added. Reversing
			// the order would delete the row just saved.
			if(bundle.getBoolean("result")){
				deleteSportConfig(userinfo.getUserId());
				saveSportConfig(addSpt);
				message = getResources().getString(R.string.exercise_target_upload);
		    }
			else {
				message = getResources().getString(R.string.exercise_target_upload_failed);
		    }
			// message is already set here, so the device-sync toast can append its own result to
			// the upload outcome.
			if(useAlarm) {
				syncSettingToDevice();
			} else {
				Back(message);
			}
		}
	};


	//監控BLE設備連線狀態
	private final BroadcastReceiver onBleDeviceConnectStateChange= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-runs the sync once the back flow has started, for example after the BLE receive
			// service reports a new connection state.
			if(backFlag)
				syncSettingToDevice();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean fullScreen = false;
		// requestWindowFeature must come before setContentView, and its result says whether the
		// custom title may be installed.
		fullScreen = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	      setContentView(R.layout.sport_settings);
	      try {
	          if(fullScreen)getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
	          Button btnSetting = (Button) findViewById(R.id.btnTitle);
	          TextView txtTitle = (TextView) findViewById(R.id.textView1);
				rl_btnList = (RelativeLayout) findViewById(R.id.rl_btnlist);
	          if(btnSetting!=null){
                  btnSetting.setText(R.string.strSave);
                  // The title-bar save button is hidden, so saving happens only through the back
                  // flow.
                  btnSetting.setVisibility(View.INVISIBLE);
	          }
	        if(rl_btnList!=null){
	        	  rl_btnList.setVisibility(View.VISIBLE);
	        	  rl_btnList.setBackgroundResource(R.drawable.arrow_left);
				  Button btnBack =(Button)findViewById(R.id.btn_list);
	        	  btnBack.setVisibility(View.INVISIBLE);
	          }

	          RelativeLayout btnRight = (RelativeLayout)findViewById(R.id.rl_btnchart);
	          if(btnRight!=null)btnRight.setVisibility(View.INVISIBLE);
	          if(txtTitle!=null)txtTitle.setText(R.string.strsportset);


	    	etTargetStep = (EditText)findViewById(R.id.setStepinput);
			// Only the first returned config fills the field. A null or empty result leaves the
			// field empty, which the upload later reads as 0.
			SportConfig[] sptCfg = dbHelper.getAutoSportConfigData(userinfo.getUserId());

	    		if(sptCfg!=null&&sptCfg.length!=0){
	    			etTargetStep.setText(String.valueOf(sptCfg[0].getTargetFootSteps()));
				}
			// Must run before any back press, because saveSleepSetting reads the two fields
			// assigned here.
			initSleepTimeSetting();

			ivCallSwitch = (ImageView) findViewById(R.id.imageView_switch);
			RelativeLayout callLayout = (RelativeLayout) findViewById(R.id.relativeLayout_call);
			callLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Each tap flips between 0 and 1 and is written to the database at once, so
					// the change persists even if the upload later fails.
					if(m_intCallSwitch==0)
						m_intCallSwitch = 1;
					else
						m_intCallSwitch = 0;

					ivCallSwitch.setImageResource(m_intResId[m_intCallSwitch]);
					dbHelper.updateCallReminderSetting(m_intCallSwitch);
				}
			});

			RelativeLayout alarmLayout = (RelativeLayout) findViewById(R.id.relativeLayout_alarm);
			alarmLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(SportSet.this, SmartWristbandAlarmSettingsActivity.class);
					intent.putExtra("isGSH420R", false);
					startActivity(intent);
				}
			});

			ivScreenModeSwitch = (ImageView) findViewById(R.id.imageView_ScreenModeSwitch);
			RelativeLayout screenModeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_ScreenMode);
			screenModeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(m_intScreenModeSwitch==0)
						m_intScreenModeSwitch = 1;
					else
						m_intScreenModeSwitch = 0;

					ivScreenModeSwitch.setImageResource(m_intResId[m_intScreenModeSwitch]);
					dbHelper.updateScreenModeSetting(m_intScreenModeSwitch);
				}
			});

			ivMessageReminderSwitch = (ImageView) findViewById(R.id.imageView_MessageReminderSwitch);
			RelativeLayout messageReminderLayout = (RelativeLayout) findViewById(R.id.relativeLayout_MessageReminder);
			messageReminderLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Turning message reminders on requires notification-listener access. Without
					// it, a dialog is opened and the switch stays off until onActivityResult
					// confirms that access.
					if(m_intMessageReminderSwitch==0) {
						boolean isNLEnabled = commonfun.NotificationListenerIsOpen(getApplicationContext());
						if(isNLEnabled) {
							m_intMessageReminderSwitch = 1;
							ivMessageReminderSwitch.setImageResource(m_intResId[m_intMessageReminderSwitch]);
							dbHelper.updateMessageReminderSetting(m_intMessageReminderSwitch);
						} else {
							commonfun.openNotificationListenerDialog(SportSet.this, REQUEST_FOR_NOTIFICATION_LISTENER);
						}
					}
					else {
						m_intMessageReminderSwitch = 0;
						ivMessageReminderSwitch.setImageResource(m_intResId[m_intMessageReminderSwitch]);
						dbHelper.updateMessageReminderSetting(m_intMessageReminderSwitch);
					}
				}
			});

			ivWearingStyleSwitch = (ImageView) findViewById(R.id.imageView_WearingStyleSwitch);
			RelativeLayout wearingStyleLayout = (RelativeLayout) findViewById(R.id.relativeLayout_WearingStyle);
			wearingStyleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(m_intWearingStyleSwitch==0)
						m_intWearingStyleSwitch = 1;
					else
						m_intWearingStyleSwitch = 0;

					ivWearingStyleSwitch.setImageResource(m_intResId[m_intWearingStyleSwitch]);
					dbHelper.updateWearingStyleSetting(m_intWearingStyleSwitch);
				}
			});

			ivHeartRateEnSwitch = (ImageView) findViewById(R.id.imageView_HeartRateEnSwitch);
			RelativeLayout heartRateEnLayout = (RelativeLayout) findViewById(R.id.relativeLayout_HeartRateEn);
			heartRateEnLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(m_intHeartRateEnSwitch==0)
						m_intHeartRateEnSwitch = 1;
					else
						m_intHeartRateEnSwitch = 0;

					ivHeartRateEnSwitch.setImageResource(m_intResId[m_intHeartRateEnSwitch]);
					dbHelper.updateHeartRateEnSetting(m_intHeartRateEnSwitch);
				}
			});

			ivSlpAnalyzeReferenceSwitch = (ImageView) findViewById(R.id.imageView_SlpAnalyzeReferenceHr);
			RelativeLayout slpAnalyzeReferenceLayout = (RelativeLayout) findViewById(R.id.relativeLayout_SlpAnalyzeReferenceHr);
			slpAnalyzeReferenceLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					boolean isEn;
					// This switch is stored through CommonFunction rather than dbHelper, and
					// readSettingFromDB reads it back from the default preferences key
					// SlpAnalyzeReferenceHrEn.
					if(m_intSlpAnalyzeReferenceHrSwitch==0) {
						isEn = true;
						m_intSlpAnalyzeReferenceHrSwitch = 1;
					} else {
						isEn = false;
						m_intSlpAnalyzeReferenceHrSwitch = 0;
					}

					ivSlpAnalyzeReferenceSwitch.setImageResource(m_intResId[m_intSlpAnalyzeReferenceHrSwitch]);
					CommonFunction.setSlpAnalyzeReferenceHrEn(SportSet.this, isEn);
				}
			});

			//特定韌體版本才顯示手環設定並連線設備
			String fvStr = CommonFunction.getFirmwareVersion(this);
				// The versions A883 and A856 match exactly and show the call and alarm rows. Any
				// version containing T0 also shows the five extra switch rows, and all three cases
				// enable the device sync.
				if(fvStr.equals("A883") || fvStr.equals("A856") || fvStr.contains("T0")){
					useAlarm = true;
					callLayout.setVisibility(View.VISIBLE);
					alarmLayout.setVisibility(View.VISIBLE);

					if (fvStr.contains("T0")) {
						screenModeLayout.setVisibility(View.VISIBLE);
						messageReminderLayout.setVisibility(View.VISIBLE);
						wearingStyleLayout.setVisibility(View.VISIBLE);
						heartRateEnLayout.setVisibility(View.VISIBLE);
						slpAnalyzeReferenceLayout.setVisibility(View.VISIBLE);
					}

				}

			// Must run after every switch ImageView has been looked up, since it sets their
			// images.
			readSettingFromDB();

			//設定連線中畫面
			searchLayout = (RelativeLayout) findViewById(R.id.rl_searching_short);

		  //接收上傳結果
		  IntentFilter in = new IntentFilter(UploadConfigRecordService);
		  in.addCategory(Intent.CATEGORY_DEFAULT);
		  registerReceiver(onUploadSportConfigService,in);

		  IntentFilter filter = new IntentFilter(BleDeviceConnectStateChange);
		  filter.addCategory(Intent.CATEGORY_DEFAULT);
		  registerReceiver(onBleDeviceConnectStateChange, filter);
			} catch (Exception ex) {
				commonfun.sendErrLog(ex, this, "SportSet onCreate Exception");
	      }
	}
	  
	private void initSleepTimeSetting() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sleepStartET = (EditText)findViewById(R.id.editText_sleep_start);
		// Hours default to 21 and 9 when nothing has been saved yet.
		sleepStartET.setText(String.valueOf(sp.getInt("PREF_SLEEP_START", 21)));

		sleepEndET = (EditText)findViewById(R.id.editText_sleep_end);
		sleepEndET.setText(String.valueOf(sp.getInt("PREF_SLEEP_END", 9)));
	}
	
	private void readSettingFromDB() {
		m_intCallSwitch = dbHelper.getCallReminderSetting();
		ivCallSwitch.setImageResource(m_intResId[m_intCallSwitch]);

		m_intScreenModeSwitch = dbHelper.getScreenModeSetting();
		ivScreenModeSwitch.setImageResource(m_intResId[m_intScreenModeSwitch]);

		m_intMessageReminderSwitch = dbHelper.getMessageReminderSetting();
		ivMessageReminderSwitch.setImageResource(m_intResId[m_intMessageReminderSwitch]);

		m_intWearingStyleSwitch = dbHelper.getWearingStyleSetting();
		ivWearingStyleSwitch.setImageResource(m_intResId[m_intWearingStyleSwitch]);

		m_intHeartRateEnSwitch = dbHelper.getHeartRateEnSetting();
		ivHeartRateEnSwitch.setImageResource(m_intResId[m_intHeartRateEnSwitch]);

		// Defaults to on when the preference was never written.
		boolean useSlpAnalyzeReferenceHr = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SlpAnalyzeReferenceHrEn", true);
		m_intSlpAnalyzeReferenceHrSwitch = (useSlpAnalyzeReferenceHr) ? 1 : 0;
		ivSlpAnalyzeReferenceSwitch.setImageResource(m_intResId[m_intSlpAnalyzeReferenceHrSwitch]);
	}
	
	/**
	 * super is not called, so pressing back never closes the screen directly: it closes only
	 * through Back, and on a validation error the toast is shown and the user stays here.
	 */
	public void onBackPressed(){
		backFlag = true;
		// An empty string means the sleep window passed every check and has been stored.
		String result = saveSleepSetting();
		Log.d(TAG, "result="+result);
		if(result.equals("")) {
			uploadSportSet();
		} else {
			Toast.makeText(SportSet.this, result, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The spinner is cancelled here so it is not left attached to a window that is no longer
		// visible.
		if(progressDialog != null && progressDialog.isShowing())progressDialog.cancel();
	}

	public void onDestroy() {
		super.onDestroy();

		try {
			// Each unregister has its own try, so a receiver that was never registered does not
			// stop the other from being removed.
			unregisterReceiver(onUploadSportConfigService);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			unregisterReceiver(onBleDeviceConnectStateChange);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "get resultCode = " + resultCode + " requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The notification-listener settings screen is checked again for real access instead of
		// relying on the result code, and the switch is only ever turned on here.
		if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_FOR_NOTIFICATION_LISTENER) {
			if(commonfun.NotificationListenerIsOpen(getApplicationContext())) {
				m_intMessageReminderSwitch = 1;
				ivMessageReminderSwitch.setImageResource(m_intResId[m_intMessageReminderSwitch]);
				dbHelper.updateMessageReminderSetting(m_intMessageReminderSwitch);
			}
		}
	}

	  /**
	   * The title-bar back arrow runs the same validate, save and upload flow as the system back
	   * key.
	   */
	  public void goToHistoryList(View v) {
		  onBackPressed();
	}  
	  
	public void onClickTitleBarButton(View v) {	 
	}

	//顯示訊息後返回上一頁
	public void Back(String error){
		Toast.makeText(SportSet.this, error, Toast.LENGTH_SHORT).show();
		finish();
	}

	private String saveSleepSetting() {
		// This generic error is returned for an empty field, non-numeric text or an hour above 24.
		String result = getResources().getString(R.string.please_enter_the_correct_time);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int sleepStart, sleepEnd;
		String s1 = sleepStartET.getText().toString();
		String s2 = sleepEndET.getText().toString();
		if(sleepStartET.getText().toString().equals("")
			||sleepEndET.getText().toString().equals("")) {
			return result;
		}
		try {
			sleepStart = Integer.parseInt(s1);
			sleepEnd = Integer.parseInt(s2);
		} catch (NumberFormatException e) {
			return result;
		}
		if(sleepStart>24 || sleepEnd > 24) {
			return result;
		}
		// Equal start and end text is rejected because it gives no usable window.
		if(s1.equals(s2)) {
			return getResources().getString(R.string.please_enter_the_different_time);
		}
		// A window that ends later the same day may span at most 18 hours, so for example 2 to 22
		// (20 hours) is rejected.
		if((sleepEnd>sleepStart) && ((sleepEnd-sleepStart)>18)) {
			return getResources().getString(R.string.the_maximum_range_is_18_hour);
		}
		// An overnight window wraps past midnight: 21 to 9 gives (24-21)+9 = 12 hours and passes,
		// while 5 to 0 gives 19 hours and is rejected.
		if((sleepEnd<sleepStart) && (((24-sleepStart)+sleepEnd)>18)) {
			return getResources().getString(R.string.the_maximum_range_is_18_hour);
		}
		// The preferences are written only after every check has passed, so a rejected entry
		// leaves the earlier values unchanged.
		sp.edit().putInt("PREF_SLEEP_START", sleepStart).apply();
		sp.edit().putInt("PREF_SLEEP_END", sleepEnd).apply();
		return "";
	}

	private void uploadSportSet(){//將輸入完成的運動目標傳送至server
		// An empty step field is taken as a target of 0.
		int stepTarget = 0;
		if(!etTargetStep.getText().toString().equals("")){
			stepTarget=Integer.parseInt(etTargetStep.getText().toString());
		}
    	// addSpt is built before the network check because the upload-result receiver later saves
    	// this same object.
    	addSpt =new SportConfig(userinfo.getUserId(),stepTarget,
                0,"0","0",null,null,null,"0");
		if(commonfun.haveInternet(SportSet.this,false)){
			// Targets above 120000 show a warning and keep the user on the screen, both online and
			// offline.
			if(stepTarget <= 120000){
				uploadService();
			}else{
				new AlertDialog.Builder(SportSet.this).setTitle(R.string.remind)
						.setMessage(getResources().getText(R.string.target_step_warning))
						.setPositiveButton(R.string.submit, null).show();
			}
		}else{
			
			// Offline, nothing is uploaded or saved locally. The message reports that there is no
			// connection, and the flow then syncs to the band or exits.
			if(stepTarget <= 120000){
				message = getResources().getString(R.string.cannot_connect_to_internet);
				if(useAlarm) {
					syncSettingToDevice();
				} else {
					Back(message);
				}
			}else{
				new AlertDialog.Builder(SportSet.this).setTitle(R.string.remind)
						.setMessage(getResources().getText(R.string.target_step_warning))
						.setPositiveButton(R.string.submit, null).show();
			}
		}
	}
	public void uploadService() {
		Intent intent = new Intent();
		intent.setClass(SportSet.this, SportConfigUploadService.class);
		intent.putExtra("sportConfigData", addSpt);
		startService(intent);
		// The indeterminate, non-cancelable spinner blocks input until the result receiver or
		// onStop dismisses it.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
		
	}
	public void saveSportConfig(SportConfig spt){
		try {
			// Database errors are shown as a toast instead of aborting the result handling.
			dbHelper.addSportConfig(spt);
			
		} catch(Exception ex) {  
			Toast.makeText(SportSet.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
	    } 
	}

	public void deleteSportConfig(int UserID) {
		try {
			dbHelper.deleteSportConfigByUserId(UserID);
		} catch(Exception ex) {  			
			Toast.makeText(SportSet.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
	    } 
	}

	private void syncSettingToDevice() {
		String currDevMac = CommonFunction.getMacAddress(this);
		// An empty stored MAC means no band to sync with, so the screen exits with a failure note.
		if(!currDevMac.equals("")) {
			showProcessingDialog();
			//開始進行同步
			mLsBleManager = LsBleManager.getInstance();
			if(mLsBleManager!=null) {
				Log.d(TAG, "syncSetting status1="+mLsBleManager.getLsBleManagerStatus());
				// The SDK must be initialised before checkDeviceConnectState can be queried.
				if (!mLsBleManager.hasInitialized()) {
					//If the SDK is not initialized, initialization must be performed first
					mLsBleManager.initialize(getApplicationContext());
				}
				Log.d(TAG, "syncSetting status2="+mLsBleManager.getLsBleManagerStatus());
				DeviceConnectState deviceConnectState = mLsBleManager.checkDeviceConnectState(currDevMac);
				Log.d(TAG, "DeviceConnectState =" + deviceConnectState);
				//判斷裝置藍牙是否已經連線
				if (deviceConnectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					// All settings are pushed to the band, whichever rows were visible on the
					// screen.
					CommonFunction.setCallReminderAndAlarmClock(this, mLsBleManager);
					CommonFunction.setStepGoal(this, mLsBleManager);

					CommonFunction.setScreenMode(this, mLsBleManager);
					CommonFunction.setMessageReminder(this, mLsBleManager);
					CommonFunction.setWearingStyle(this, mLsBleManager);
					CommonFunction.setHeartRateEn(this, mLsBleManager);

					searchLayout.setVisibility(View.GONE);
					rl_btnList.setVisibility(View.VISIBLE);
					Back(message + "\n" + getResources().getString(R.string.strWBsettingSuccess));
				} else {
					// When the band is not connected but Bluetooth is on, the search overlay stays
					// up and the BLE receive service is started. The screen then ends either
					// through a later connect-state broadcast that re-enters this method, or
					// through cancelLabel.
					if (mLsBleManager.isOpenBluetooth()) {
						commonfun.startBleDataReceiveService(this);
					} else {
						Back(message + "\n" + getResources().getString(R.string.strBluetoothPowerOff));
					}
				}
			}
		} else {
			Back(message+"\n"+getResources().getString(R.string.operate_failed_try_again_later));
		}
	}

	/**
	 * While the overlay is shown the back-arrow area is hidden, so the only way out is the
	 * overlay's cancel.
	 */
	private void showProcessingDialog() {
		searchLayout.setVisibility(View.VISIBLE);
		rl_btnList.setVisibility(View.GONE);
	}

	/**
	 * Cancelling the search hides the overlay, restores the back arrow and exits with the upload
	 * outcome plus a failure note.
	 */
	public void cancelLabel(View view) {
		searchLayout.setVisibility(View.GONE);
		rl_btnList.setVisibility(View.VISIBLE);

		Back(message + "\n" + getResources().getString(R.string.operate_failed_try_again_later));
	}
}
