/*
 * Activity screen for entering or editing one blood glucose reading, either by hand with a
 * four-digit wheel picker and a meal-period picker, or from a Bluetooth LE glucose meter. onCreate
 * reads the mode and unit, builds the views, prepares the BLE manager and fills the form from the
 * newest stored record or from the record passed in. Manual saves and meter readings both end in
 * InsertBloodGlucoseData, which writes the record locally, refreshes the screen and, when online,
 * uploads the pending records one after another. The BLE side is a state machine driven by status
 * callbacks plus delayed runnables that rescan, time out connections and force disconnects, all
 * reset together by initialBleStatus.
 */
package tw.com.lanritro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.bloodglucose.BG5228BleDevice;
import com.meldarix.bloodglucose.BGM902BleDevice;
import com.landaNix.picker.DateTimePicker;
import com.landaNix.picker.GLU_FourItemPicker;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.BloodSugarAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;

public class NewOrEditBloodglucose2 extends MainActivity {

	/**
	 * Request code for the system enable-Bluetooth screen; onActivityResult matches it to restart
	 * scanning.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/** Broadcast actions of AddBloodGlucoseRecordService and SendEmailToEmergentContactPersonByBSService */
	public static final String AddBloodglucoseRecordService = SoHappyParameter.appName + "_ADD_BLOOD_GLUCOSE_RECORD_SERVICE";
	public static final String SendEmailToEmergentContactPersonByBSService = SoHappyParameter.appName + "_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS_SERVICE";

	private static final String TAG =
			NewOrEditBloodglucose2.class.getSimpleName();

	/**
	 * Address of the meter that sent the last reading; the literal "NULL" is what manual entries
	 * carry, and it is set back after every save.
	 */
	private String macAddress = "NULL";
	/**
	 * Last-update stamp of the record being edited, passed into the saved record; empty in new
	 * mode.
	 */
	private String lastUpdate = "";
	/**
	 * Labels for the three meal periods; they must exist before the period picker is set up, since
	 * the picker shows this array and takes its range from its length.
	 */
	static public String[] strPeriod2;

	private TextView tvUnuploadCount, tvReachedRate, tvGluWarningMessage, tvDate, tvGluRemark;
	private GLU_FourItemPicker gluValuePickerView;
	private NumberPicker wvTime;
	private int UnitType  ;//1="mmol/L", 0="mg/dL"
	/**
	 * true when creating a record, false when editing the one passed in the intent; decides insert
	 * or update, the A or U flag and where Back goes.
	 */
	private boolean NewOrEdit = true;
	private String strDate;

	private AlertDialog btProgressDialog;
	private ProgressDialog waitProgressDialog;

	private BLEManager mBLEManager;
	private ImageButton btnBle;
	/**
	 * Counts forced-disconnect attempts made by rnbWaitDisconnect; reset to zero by
	 * initialBleStatus.
	 */
	private int intDisconnectCount;
	/**
	 * Counts runs of rnbReScan within one scan session; the fourth run ends the session.
	 */
	private int intScanRepeaterCount;
	/**
	 * Holds the latest meter reading, filled by the BLE callback and then shown and saved through
	 * BtHandler.
	 */
	private BloodGlucoseData bleGluData = new BloodGlucoseData();
	/**
	 * Local row id and server id of the loaded record; a server id of 0 makes the upload use
	 * addRecordV2 instead of updateRecordV2.
	 */
	private int recordId = 0, ServerId = 0;
	/**
	 * Stored meal-period index, kept as the period picker value plus 13, so picker positions 0, 1,
	 * 2 map to 13, 14, 15; the start value 14 matches the picker's initial value 1.
	 */
	private int wvTimeIndex = 0;
	public final int BLUE = Color.BLUE, RED = Color.RED;
	/**
	 * Remembers which action asked for permissions, so onRequestResult starts Bluetooth (true) or
	 * shares a screenshot (false).
	 */
	private boolean bt_or_share = true;
	/**
	 * true while a scan session is active; the Bluetooth button cancels when set and starts a scan
	 * when clear.
	 */
	private boolean blnBtOn = false;
	/**
	 * Set after a cancel during scanning, for the three-second wait before the manager is closed.
	 */
	private boolean waitCancelFlag = false;
	/**
	 * Lets only the first reading of a connection reach BtHandler; once data has arrived, a later
	 * BLE error is not reported.
	 */
	private boolean bleGetNewData = false;
	/**
	 * Current and previous BLE status; the callback compares them to decide whether a disconnect
	 * or error ends the session or triggers a rescan.
	 */
	private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
	private BluetoothStatus preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
	private Handler waitDisconnectHandler = new Handler();
	private Handler scanHandler = new Handler();
	private Handler waitConnectHandler = new Handler();
	private Handler mHandler = new Handler();
	private Handler waitCancelHandler = new Handler();
	/**
	 * Blocks a second save from repeated taps; cleared when the save-success dialog is confirmed.
	 */
	private boolean isManualSaved = false;


	private final BloodSugarAPI bloodSugarAPI = SoapProvider.getInstance().getBloodSugarAPI();

	/**
	 * Runs when the glucose wheels stop. In mmol/L a value above 33.3 or below 1.1 is snapped to
	 * that bound: DecimalFormat "00.0" gives "33.3" or "01.1", characters 0, 1 and 3 become the
	 * wheel digits, so the wheels are set to 0,3,3,3 or 0,0,1,1. In mg/dL the decimal wheel is set
	 * back to 0 whenever the fractional part printed by String.valueOf is not "0", e.g. 120.5
	 * leaves 120 on the integer wheels.
	 */
	private GLU_FourItemPicker.OnWheelScrollFinishListener onScrollFinish =
			new GLU_FourItemPicker.OnWheelScrollFinishListener(){

		@Override
		public void onScrollingFinished(float value) {

			if (UnitType == 1){

				DecimalFormat df = new DecimalFormat("00.0");
				String tmpValue;

				if (value > 33.3f){

					tmpValue = df.format(33.3f);
					int it0 = Integer.valueOf((String) tmpValue.subSequence(0, 1));
					int it1 = Integer.valueOf((String) tmpValue.subSequence(1, 2));
					int it2 = Integer.valueOf((String) tmpValue.subSequence(3, 4));

					gluValuePickerView.setItem(0, it0, it1, it2);

				} else if (value < 1.1f){

					tmpValue = df.format(1.1f);
					int it0 = Integer.valueOf((String) tmpValue.subSequence(0, 1));
					int it1 = Integer.valueOf((String) tmpValue.subSequence(1, 2));
					int it2 = Integer.valueOf((String) tmpValue.subSequence(3, 4));

					gluValuePickerView.setItem(0, it0, it1, it2);
				}

			} else if (UnitType == 0){

				if (!String.valueOf(value).split("\\.")[1].equals("0")){
					gluValuePickerView.setFOURIdx(0);
				}
			}

		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; its result is kept so
		// setTitleText installs the custom title only when the feature was granted.
		boolean blnHasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.glu_add2);

		try {

			BloodGlucoseData dbSel = new BloodGlucoseData();
			String autoMeasure = "N";
			if (getIntent() != null) {
				// A missing autoMeasure extra leaves null, which is why later checks test for null
				// before comparing.
				NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
				dbSel = (BloodGlucoseData) getIntent().getParcelableExtra("date");
				autoMeasure = getIntent().getStringExtra("autoMeasure");
			}

			//get unit
			SharedPreferences preferences = getSharedPreferences("MeasureUnit",MODE_PRIVATE);
			// Defaults to 1 (mmol/L) when no unit has been stored.
			UnitType = preferences.getInt("gluUnit",1);

			Log.d("dev0901","unittype ="+UnitType);

			strDate = GetDateTimeUtil.getDateTime();

			// Order matters: period labels before the pickers are set up, and btnBle found before
			// initialBle, which disables it when no BLE manager exists.
			setPeriodStrArray();
			findViewsAndObjectInitialSet(NewOrEdit, autoMeasure != null && autoMeasure.equals("Y"));
			initialBle();
			setTitleText(blnHasCustomTitle, NewOrEdit);
			setNotUploadCount();
			setBgReachedRate(); 

			// New mode starts from the newest stored record so the wheels show the previous value,
			// but stamps it with the current time; the intent's record is not used here.
			if (NewOrEdit){
				//現在更新
				dbSel = dbHelper.getGLRecordNewest(userinfo.getUserName());
				strDate = GetDateTimeUtil.getDateTime();
				Log.d(TAG, "strDate: " + strDate);
				dbSel.setDate(strDate);
				loadEditGluData(dbSel);
				lastUpdate = "";
				
			}else{
				//編輯更新
			    
				if (autoMeasure != null){
					// "Y" hides btnTitle and "N" shows it; any other value leaves it as laid out.
					if (autoMeasure.equals("Y"))
						findViewById(R.id.btnTitle).setVisibility(View.GONE);
					else if (autoMeasure.equals("N"))
						findViewById(R.id.btnTitle).setVisibility(View.VISIBLE);
				}

				// Edit mode shows the record passed under the "date" extra and keeps its
				// last-update stamp for the save.
				loadEditGluData(dbSel);
				lastUpdate = dbSel.getLastUpdate();
			}

		} catch (Exception ex){
			// Setup exceptions are reported through sendErrLog rather than ending the activity, so
			// the screen can open partly filled.
			commonfun.sendErrLog(ex, this, TAG + " onCreate Exception");
		}
	}

	private void setPeriodStrArray(){

		strPeriod2 = new String[]{
				getResources().getString(R.string.stomach_empty), //中文：空腹
				getResources().getString(R.string.before_meal), //中文：飯前
				getResources().getString(R.string.after_meal) }; //中文：飯後
	}

	/**
	 * Finds views and wires listeners. In edit mode the tab bar is hidden and the Bluetooth button
	 * made invisible; with blnAutoCheck the date, wheels, period picker and remark are locked and
	 * the scroll-finish listener is not attached, so no clamping runs.
	 */
	private void findViewsAndObjectInitialSet(boolean NewOrEdit, boolean blnAutoCheck) {

		//血糖量測注意事項整合至此
		LinearLayout linear_GLU_note = (LinearLayout) findViewById(R.id.linearLayout_note);
		linear_GLU_note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewOrEditBloodglucose2.this, GLUInfoActivity.class);
				startActivity(intent);
			}
		});
		tvUnuploadCount = (TextView) findViewById(R.id.tvHeader);
		tvReachedRate = (TextView) findViewById(R.id.textView_reachedRate);

		//bluetooth button
		btnBle = (ImageButton) findViewById(R.id.bt_glu);

		LinearLayout ll_tabbar = (LinearLayout) findViewById(R.id.ll_tabbar);
		setTabbar(ll_tabbar);
		if (!NewOrEdit) {
			ll_tabbar.setVisibility(View.GONE);
			btnBle.setVisibility(View.INVISIBLE);
		}

		// 設定血糖計單位顯示
		TextView tvUnit = (TextView)findViewById(R.id.tvUnit);
		// Units other than 0 and 1 leave the unit label as laid out.
		if (UnitType == 0) {
			tvUnit.setText(R.string.bp_unit_mg);
		} else if (UnitType == 1){
			tvUnit.setText(R.string.bp_unit_mmol);
		}
		 
		//glu
		tvGluWarningMessage = (TextView) findViewById(R.id.tx_gluWarningMessage);

		//date
		tvDate = (TextView) findViewById(R.id.tv_Date);
		tvDate.setText(strDate);
	
		gluValuePickerView = (GLU_FourItemPicker) findViewById(R.id.DatePicker_glu);
		wvTime = (NumberPicker) findViewById(R.id.wv_time);
		tvGluRemark = (TextView) findViewById(R.id.GLUremark);

			// 如果從Device 過來，就不允許使用者自訂內容「餐別、血糖值、備註」
		if (blnAutoCheck) {
			tvDate.setEnabled(false);
			gluValuePickerView.setItemEnable(false, false, false, false);
			wvTime.setEnabled(false);
			tvGluRemark.setEnabled(false);
		} else {
			gluValuePickerView.addScrollFinishListener(onScrollFinish);
		}

		//測量時間設定
		wvTime.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Shows the three period labels as values 0 to 2 without wrapping, starting at value 1
		// (index 14).
		wvTime.setDisplayedValues(strPeriod2);
		wvTime.setMinValue(0);
		wvTime.setMaxValue(strPeriod2.length-1);
		wvTime.setWrapSelectorWheel(false);
		wvTime.setValue(1);
		wvTimeIndex = 14;		
		setDividerColor(wvTime, R.color.divider);
		wvTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps wvTimeIndex in step with the picker, e.g. value 2 stores 15.
				wvTimeIndex = newVal+13;
			}
		});
		
		// Wait dialog shown while a cancelled scan winds down; not cancelable, so it stays until
		// the reset dismisses it.
		waitProgressDialog = new ProgressDialog(this);
		waitProgressDialog.setMessage(getResources().getString(R.string.processing));
		waitProgressDialog.setCancelable(false);
	}

	/** Set NumberPicker Divider Color */
	public void setDividerColor(NumberPicker picker, int color) {
	    // Reflection on the platform picker's private mSelectionDivider field; if the field is
	    // absent nothing changes, and errors setting it are only printed. The color argument is a
	    // color resource id resolved through getColor.
	    java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
	    for (java.lang.reflect.Field pf : pickerFields) {
	        if (pf.getName().equals("mSelectionDivider")) {
		        pf.setAccessible(true);
		        try {
		            pf.set(picker, new ColorDrawable(getResources().getColor(color)));
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
	        }
	    }
	}
	
	

	/**
	 * In edit mode the list and chart buttons are removed from the title bar and the header reads
	 * as an edit.
	 */
	private void setTitleText(boolean blnHasCustomTitle,boolean NewOrEdit) {
		if (blnHasCustomTitle)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);

		RelativeLayout rl_btnShare = (RelativeLayout)findViewById(R.id.rl_btnshare);
		if (rl_btnShare != null) rl_btnShare.setVisibility(View.VISIBLE);

		RelativeLayout rl_btnSet = (RelativeLayout)findViewById(R.id.rl_btnSet);
		if (rl_btnSet != null) rl_btnSet.setVisibility(View.GONE);

		RelativeLayout rl_titleBar = (RelativeLayout)findViewById(R.id.rlTitleBarNew);
		if (rl_titleBar != null)
			if (!NewOrEdit) {
				rl_titleBar.removeView(findViewById(R.id.rl_btnlist));
				rl_titleBar.removeView(findViewById(R.id.rl_btnchart));
			}

		TextView tvHeader = (TextView)findViewById(R.id.textView1);
		if (tvHeader != null) {
			if (NewOrEdit)
				tvHeader.setText(R.string.strNewGLURecord);
			else
				tvHeader.setText(R.string.strEditGLURecord);
		}
	}

	private void setNotUploadCount() {

		// Header text built from the count of this user's records still waiting to upload;
		// refreshed after saves and when an upload chain ends.
		int intNoteCount = dbHelper.getNotUploadGLURecordCountByUserName(userinfo.getUserName());
		String str = getResources().getString(R.string.GLURecord_) + intNoteCount + getResources().getString(R.string.how_many_not_uploaded);
		tvUnuploadCount.setText(str);
	}

	/**
	 * Shows this week's achievement: readings in the current calendar week divided by the reminder
	 * count stored under "1", capped at 100. For example 5 readings against 7 reminders gives 5 *
	 * 100 / 7 = 71.4%, and 10 against 7 shows 100.0%.
	 */
	private void setBgReachedRate() {

		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
    	Calendar cal = Calendar.getInstance(); //當前日期    	
    	cal.set(Calendar.HOUR_OF_DAY, 0); 
    	cal.clear(Calendar.MINUTE); 
    	cal.clear(Calendar.SECOND); 
    	cal.clear(Calendar.MILLISECOND); 
    	
    	//get start of this week in milliseconds 
    	cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek()); 
    	// Time fields are cleared so only the date matters; the week starts on the locale's first
    	// day, and adding a week then subtracting a day lands on its last day, both formatted
    	// yyyy/MM/dd.
    	String startOfWeek = df.format(cal.getTime());
    	
    	//start of the next week 
    	cal.add(Calendar.WEEK_OF_YEAR, 1); 
    	//end of this week
    	cal.add(Calendar.DAY_OF_YEAR, -1); 
    	String endOfWeek = df.format(cal.getTime());

     	int intCount = dbHelper.getBgCountByDate(startOfWeek, endOfWeek, userinfo.getUserName());

		int reminderSettingCount = dbHelper.getReminderSetting("1");
		
		// With a reminder count of 0 this gives an infinite or NaN float, which is never shown
		// because the text then uses 0.0%.
		float rate = intCount * 100.00f / reminderSettingCount;
		if (rate > 100)
			rate = 100.0f;

		String str = getResources().getString(R.string.week_achieved);
		if (reminderSettingCount > 0)
			str += String.format(Locale.US,"%.1f",rate) + "%";
		else
			str += "0.0%";
		
		tvReachedRate.setText(str);
	}

	/**
	 * Fills date, period, remark and ids from a record, then the wheels through loadGLUData. A
	 * date with three colon-separated parts, one carrying seconds, is cut to its first two, since
	 * saving appends fresh seconds.
	 */
	private void loadEditGluData(BloodGlucoseData dbSel) {

		if (dbSel == null) return;//connot load data


		strDate = dbSel.getDate();
		String[] dateSplit = strDate.split(":");

		if (dateSplit.length > 2) {
			strDate = dateSplit[0] + ":" + dateSplit[1];
		}

		tvDate.setText(strDate);
		recordId = dbSel.getRecordId();
		int index = dbSel.getMeasurePeriodIndex();
		// 原資料有可能出現 0-12的資料，需要轉換成13
		if (index < 13) index = 13;
		// Older records may hold period indices 0 to 12; they are treated as 13, so the picker
		// shows the first period and wvTimeIndex stays at 13 or above.
		wvTime.setValue(index - 13);
		wvTimeIndex = index;

		tvGluRemark.setText(dbSel.getRemark());
		ServerId = dbSel.getServerId();

		loadGLUData(dbSel);
	}

	/**
	 * Splits the stored value into wheel digits. In mmol/L it is converted first: "120" becomes
	 * 6.7, split into "6" and "7", giving wheels 0,0,6,7; in mg/dL "120" gives 1,2,0,0. Integer
	 * parts of one to three digits fill the wheels from the right; any other length only logs and
	 * leaves those wheels at 0. Only the first decimal digit is used.
	 */
	private void loadGLUData(BloodGlucoseData dbSel) {

		if (dbSel == null) return;

		String[] gluValue;
		int oneIdx, twoIdx, threeIdx, fourIdx;
		oneIdx = twoIdx = threeIdx = fourIdx = 0;

		if (UnitType == 1 ) {
			gluValue = getUnit_mmol(dbSel.getGLU()).split("\\.");
			Log.d("dev0822", "gluValue[0] = " + gluValue[0]);
		} else {
			gluValue = dbSel.getGLU().split("\\.");
			Log.d("dev0822", "gluValue[0] = " + gluValue[0]);
		}

		//判斷格式（ex.120, 56）
		if (gluValue[0].length() == 3) {
			oneIdx = Integer.valueOf(String.valueOf(gluValue[0].charAt(0)));
			twoIdx = Integer.valueOf(String.valueOf(gluValue[0].charAt(1)));
			threeIdx = Integer.valueOf(String.valueOf(gluValue[0].charAt(2)));
		} else if (gluValue[0].length() == 2) {
			twoIdx = Integer.valueOf(String.valueOf(gluValue[0].charAt(0)));
			threeIdx = Integer.valueOf(String.valueOf(gluValue[0].charAt(1)));
		} else if (gluValue[0].length() == 1) {
			threeIdx = Integer.valueOf(String.valueOf(gluValue[0].charAt(0)));
		} else {
			Log.d(TAG, "GLU 格式不正確");
		}
		
		if( gluValue.length > 1 ){
			fourIdx = Integer.valueOf(String.valueOf(gluValue[1].charAt(0)));			
		}
		// 顯示血糖值
		gluValuePickerView.setItem(oneIdx, twoIdx, threeIdx, fourIdx);

		//warning message
		setGluWarningMsg(dbSel);
	}

	private String getUnit_mmol(String GLUmg) {
		float  fGluToMmol;
		// Divides by 18 and rounds to one decimal: 120 / 18 = 6.666..., times 10 is 66.67, rounded
		// to 67, divided by 10 is 6.7.
		fGluToMmol = (float) (Math.round((Float.parseFloat(GLUmg) / 18) * 10)) / 10F;
		return String.valueOf(fGluToMmol);
	}

	/**
	 * Red high-warning text when gluOverHighOrLow returns 1, blue normal text otherwise.
	 */
	private void setGluWarningMsg(BloodGlucoseData gluData) {

		if (gluOverHighOrLow(gluData) == 1 ) {
			tvGluWarningMessage.setTextColor(RED);
			tvGluWarningMessage.setText(R.string.GLU_too_high);
		} else {
			tvGluWarningMessage.setTextColor(BLUE);
			tvGluWarningMessage.setText(R.string.GLU_normal);
		}
	}

	/**
	 * Returns 1 when the value reaches its period's threshold, else 0. Periods 0, 1, 3, 5, 12, 13
	 * and 14 use 100, periods 2, 4, 6 and 15 use 140, and any other period never warns. For
	 * example 120 at period 14 returns 1, while 120 at period 15 returns 0. A non-numeric GLU
	 * string makes parseFloat throw.
	 */
	private int gluOverHighOrLow(BloodGlucoseData gluData){

		float intGluValue = Float.parseFloat(gluData.getGLU());
		int intMeasurePeriod = gluData.getMeasurePeriodIndex();

		switch (intMeasurePeriod) {
		case 0:
		case 1:
		case 3:
		case 5:		
		case 12:
		case 13:
		case 14:
			if( intGluValue >= 100.0 ){
				return 1;
			}
			break;
		case 2:
		case 4:
		case 6:
		case 15:
			if(intGluValue >= 140.0 ){
				return 1;
			}
			break;
		}
		return 0;
	}

	/**
	 * Locks manual input: hides btnTitle, freezes the wheels, date and remark and clears the
	 * remark hint; the period picker stays enabled only when blnAutoCheck is true.
	 */
	private void setManualDisable(boolean blnAutoCheck) {

		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) btnTitle.setVisibility(View.GONE);

		if (gluValuePickerView != null)
			gluValuePickerView.setItemEnable(false, false, false, false);

		if (tvDate != null) tvDate.setEnabled(false);

		//自動上傳的red,將時段選項開啟
		if (!blnAutoCheck && wvTime != null) wvTime.setEnabled(false);


		if (tvGluRemark != null) {
			tvGluRemark.setHint(null);
			tvGluRemark.setEnabled(false);
		}
	}

	/**
	 * Marks the pending permission request as a share, then asks for storage write access;
	 * onRequestResult carries on.
	 */
	public void goToShare(View v) {
		bt_or_share = false;
		startRequest(new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE });
	}

	@Override
	protected void onRequestResult(int code) {
		// Only result code 334 goes on; any other code shows a toast that the feature needs
		// permission. For Bluetooth, a needed GPS check goes to requestForGps instead of scanning.
		if (code == 334) {

			if (bt_or_share) {
				if (!needGps()) {
					onBtStart();
				}
				else {
					requestForGps();
				}
			}
			else {
				goShare();
			}
		}
		else {
			Toast.makeText(this,
					getResources().getString(R.string.feature_need_permission),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void goShare() {

		// Captures the whole window through the drawing cache, which is on only for the capture.
		View view = getWindow().getDecorView().getRootView();
		view.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);


		// External storage is tried first, with app-internal storage used when that returns null.
		File file = CommonFunction.saveBmpToExternal(bm, "BGResult.png");

		if (null == file)
			file = CommonFunction.saveBmpToInternal(this, bm, "BGResult.png");

		Uri uri;

		// Below API 23 a plain file Uri is shared; from 23 on a content Uri from the FileProvider.
		if (android.os.Build.VERSION.SDK_INT < 23)
			uri = Uri.fromFile(file);
		else
			uri = FileProvider.getUriForFile(this, "cn.com.tianruihealth.fileprovider", file);

		CommonFunction.shareCheckResult(
				this,
				getString(R.string.from)
						+ getString(com.wang.avi.R.string.app_name)
						+ getString(R.string.str_share_glucose_from) + "\n\n",
				getString(R.string.str_share_link), uri);
	}

	/**
	 * Works as a toggle: during a session it cancels, otherwise it registers the two supported
	 * meter types and starts scanning.
	 */
	private void onBtStart() {
		if (blnBtOn) {
			cancelBle();
		}
		else {
			setupBleDevice();
			initialBleScan();
		}
	}


	public void onCallBTglu(View v) {
		// From Lollipop on, location permission is requested first and the scan starts from
		// onRequestResult; older versions start directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bt_or_share = true;
			startRequest(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION });
		}else{
			onBtStart();
		}
	}

	public void onClickTitleBarButton(View v) {
		// Only the first tap saves until the success dialog's button clears isManualSaved.
		if (isManualSaved) {return;}

		isManualSaved = true;
		InsertBloodGlucoseData(false);
	}

	public void goToHistoryList(View v) {
		Intent intent = new Intent(NewOrEditBloodglucose2.this,GLU_list.class);
		intent.putExtra("NewOrEdit",true);
		startActivity(intent);
		finish();
	}

	public void goToChartActivity(View v) {
		Intent intent = new Intent(NewOrEditBloodglucose2.this, GLU_chart3.class);
		startActivity(intent);
		finish();
	}

	public void CheckTime(View v) {
		showDateTimeDialogWithWheel();
	}

	protected void showDateTimeDialogWithWheel() {

		// Dialog preloaded with strDate; only the confirm button writes the picked value back, so
		// Cancel keeps the old time.
		final DateTimePicker dt = new DateTimePicker(this,365,5);
		AlertDialog.Builder dateDialog = new AlertDialog.Builder(this);

		dateDialog.setTitle(R.string.measure_time);
		dt.setDateTime(strDate);
		dateDialog.setView(dt);
		dateDialog.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String str = dt.getDateTime();
				strDate = str;
				tvDate.setText(strDate);
			}
		});

		dateDialog.setNegativeButton(R.string.strCancel,null);
		dateDialog.show();

	}

	@Override
	public void onBackPressed() {
		// Returns to the list in edit mode and to the main page in new mode, finishing this screen
		// either way.
		if (!NewOrEdit) {
			Intent intent = new Intent(NewOrEditBloodglucose2.this,GLU_list.class);
			intent.putExtra("NewOrEdit",false);
			startActivity(intent);
			finish();
		}else {
			Intent intent = new Intent(NewOrEditBloodglucose2.this, ClassNameInfo.MyMainPageClass);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// An active session or pending cancel is stopped (scan halted if scanning) and the manager
		// closed before queued runnables on mHandler and BtHandler are dropped.
		if (blnBtOn || waitCancelFlag) {
			if (mBLEManager != null) {
				if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						mBLEManager.scanLeDevice(false);
					} else {
						mBLEManager.scanLeDevice21(false);
					}
				}
				mBLEManager.close();
			}
			initialBleStatus();
		}
		mHandler.removeCallbacksAndMessages(null);
		BtHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/*****************************藍芽功能*******************************/
	private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {

		// Handled on the UI thread. The status is stored even with no session active, but nothing
		// else happens then. preBleStatus is updated last so each branch can see the state the
		// link came from.
		@Override
		public void onUpdateStatus(final BluetoothDevice bleDevice, final BluetoothStatus status, final int errorCode) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleStatus = status;
					if (!blnBtOn) return;

					if (status == BluetoothStatus.BLE_STATUS_CONNECTING) {
						// 10 second watchdog: rnbWaitConnected closes and rescans if the status is
						// still connecting by then.
						waitConnectHandler = new Handler();
						waitConnectHandler.postDelayed(rnbWaitConnected, 10000);
					} else if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
						waitConnectHandler.removeCallbacks(rnbWaitConnected);

						// A cancel during the wait period closes the link as soon as it connects
						// instead of reading data.
						if (waitCancelFlag) {
							//中斷連結
							if (mBLEManager != null)
								mBLEManager.close();
							initialBleStatus();
							return;
						}

						bleGetNewData = false;
						dismissBTProgressDialog();
						showBTProgressDialog(getResources().getString(R.string.receive_gl_data));

					} else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
						// A disconnect after a connection ends the session; a disconnect from any
						// other state closes and starts a new scan 500 ms later.
						if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
							if (mBLEManager != null)
								mBLEManager.close();
							initialBleStatus();
						} else {
							if (mBLEManager != null)
								mBLEManager.close();
							initialBleStatus();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									initialBleScan();
								}
							}, 500);
						}
					} else if (status == BluetoothStatus.BLE_ERROR) {
						// An error while scanning or connecting stops that step and rescans after
						// 500 ms; an error while connected ends the session with a toast only when
						// no reading has arrived.
						if (preBleStatus == BluetoothStatus.BLE_STATUS_SCANNING || preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
							if (mBLEManager != null) {
								if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
									mBLEManager.close();
								} else {
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
										mBLEManager.scanLeDevice(false);
									} else {
										mBLEManager.scanLeDevice21(false);
									}
								}
							}
							initialBleStatus();

							mHandler.postDelayed(new Runnable() {
								public void run() {
									initialBleScan();
								}
							}, 500);
						} else if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
							if (!bleGetNewData) {
								String msg = getResources().getString(R.string.ble_please_try_again);
								Toast.makeText(NewOrEditBloodglucose2.this, msg + "(error:" + errorCode + ")", Toast.LENGTH_SHORT).show();
								if (mBLEManager != null)
									mBLEManager.close();
								initialBleStatus();
							}
						}
					}

					preBleStatus = status;
				}
			});
		}

		@Override
		public void onDiscoverDevice(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
			// Seeing a device removes every queued rescan, so the 15 to 60 second rescan schedule
			// stops.
			scanHandler.removeCallbacks(rnbReScan);
		}

		@Override
		public void onReceiveWeightScaleMeasurementData(
				BluetoothDevice bleDevice, WeightScaleData data) {
		}

		// Copies the meter's glucose and cholesterol into bleGluData and stamps it with the period
		// picked on screen. Only the first reading of a connection posts message 2 to BtHandler.
		// Each reading restarts a 2 second timer, so rnbWaitDisconnect starts 2 seconds after the
		// last one, with the button disabled meanwhile.
		@Override
		public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice bleDevice, com.meldarix.api.BloodGlucoseData data) {
			bleGluData.setCHOL(String.valueOf(data.getChol()));
			bleGluData.setGLU(String.valueOf(data.getGlu()));
			Log.d("dev0816","機器測量："+ data.getGlu());

			bleGluData.setMeasurePeriod(String.valueOf(wvTimeIndex));
			macAddress = bleDevice.getAddress();

			if (!bleGetNewData) {
				bleGetNewData = true;
				Message msg = new Message();
				msg.what = 2;
				BtHandler.sendMessage(msg);
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnBle.setEnabled(false);
					waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
					waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
				}
			});
		}

		@Override
		public void onReceiveBloodPressureMeasurementData(BluetoothDevice bleDevice, BloodPressureData data) {
		}

		@Override
		public void onReceiveTemperatureMeasurementData(BluetoothDevice bleDevice, TemperatureData data) {
		}

		/**
		 * Receive ECG measurement data.
		 */
		@Override
		public void onReceiveEcgMeasurementData(BluetoothDevice bleDevice, int nipnInc, byte[] rawEcgData) {
		}

		@Override
		public void onReceiveLogMessage(String logMessage) {
		}
	};

	// 藍芽接收資料後的訊息處理
	private Handler BtHandler = new Handler(new Handler.Callback() {
		// Message 2 shows and saves the meter reading; 3 and 4 ask the user to connect the meter
		// first and 5 reports no Bluetooth devices. Returning false lets Handler's own
		// handleMessage run as well.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				dismissBTProgressDialog();
				loadGLUData(bleGluData);
				InsertBloodGlucoseData(true);
				break;
			case 3:
			case 4:
				Toast.makeText(NewOrEditBloodglucose2.this, R.string.please_connect_GLUmeter_first, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(NewOrEditBloodglucose2.this, R.string.no_bt_devices, Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	/**
	 * Gets the shared BLE manager and binds bleCallback with the application context; with no
	 * manager the Bluetooth button is disabled.
	 */
	private void initialBle() {
		mBLEManager = BLEManager.getInstance();
		if (null != mBLEManager) {
			mBLEManager.Initial(getApplicationContext(), bleCallback);
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
		}
		else {
			btnBle.setEnabled(false);
		}
	}

	private void setupBleDevice() {
		if (mBLEManager != null){
			// Earlier registrations are cleared so each meter type is added once per start.
			mBLEManager.clearAllDevice();
			BG5228BleDevice glu = new BG5228BleDevice();
			mBLEManager.addDevice(glu.bleDevice);
			BGM902BleDevice bgm902 = new BGM902BleDevice();
			mBLEManager.addDevice(bgm902.bleDevice);
		}
	}

	/**
	 * Starts a session when Bluetooth is supported and on. The scan begins 1 second later and only
	 * if the session is still active. Four rnbReScan runs are queued at 15, 30, 45 and 60 seconds.
	 * When Bluetooth is off, the system enable screen opens and onActivityResult retries.
	 */
	private void initialBleScan() {
		if (mBLEManager != null) {
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;

			if (mBLEManager.isSupportBluetooth()) {
				if (mBLEManager.isBluetoothAvailable()) {
					btnBle.setEnabled(true);

					// Scan delay 1 seconds
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (blnBtOn) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									mBLEManager.scanLeDevice(true);
								} else {
									mBLEManager.scanLeDevice21(true);
								}
							}
						}
					}, 1000);

					// Status becomes scanning at once, before the delayed start, so cancelBle and
					// onDestroy stop the scan during that second.
					bleStatus = BluetoothStatus.BLE_STATUS_SCANNING;
					blnBtOn = true;
					btnBle.setBackgroundResource(R.drawable.bt_button);

					//檢查螢幕執行
					releaseScreenOn();

					dismissBTProgressDialog();
					showBTProgressDialog(getResources().getString(R.string.search_GLU_meter));

					intScanRepeaterCount = 0;
					scanHandler.postDelayed(rnbReScan, 15000);
					scanHandler.postDelayed(rnbReScan, 30000);
					scanHandler.postDelayed(rnbReScan, 45000);
					scanHandler.postDelayed(rnbReScan, 60000);
				} else {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			} else {
				btnBle.setEnabled(false);
			}
		} else {
			btnBle.setEnabled(false);
		}
	}

	/**
	 * While scanning, stops the scan and resets, then sets waitCancelFlag after the reset, which
	 * clears it, and closes the manager 3 seconds later via rnbWaitCancel. While connected, closes
	 * at once; other statuses do nothing.
	 */
	private void cancelBle() {
		if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
			if (mBLEManager != null)
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					mBLEManager.scanLeDevice(false);
				} else {
					mBLEManager.scanLeDevice21(false);
				}
			initialBleStatus();
			waitCancelFlag = true;
			showCancelWaitDialog(3000);
		} else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
			if (mBLEManager != null)
				mBLEManager.close();
			initialBleStatus();
		}
	}

	/**
	 * Common reset used by the exit paths: clears timers, counters, flags and dialogs, sets both
	 * statuses to idle and shows the idle button.
	 */
	private void initialBleStatus() {

			btnBle.setEnabled(true);
			intDisconnectCount = 0;
			waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
			scanHandler.removeCallbacks(rnbReScan);
			waitCancelHandler.removeCallbacks(rnbWaitCancel);
			waitConnectHandler.removeCallbacks(rnbWaitConnected);
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			blnBtOn = false;
			waitCancelFlag = false;
			dismissWaitProgressDialog();
			dismissBTProgressDialog();
			btnBle.setBackgroundResource(R.drawable.bt_button_pressed);
			releaseScreenOn();

	}

	private void releaseScreenOn() {
		// The four flags are distinct bits, so adding them equals OR-ing them into one mask.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						+ WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						+ WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						+ WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/**
	 * Calls disconnectDevice once a second; the tenth run closes the manager and resets instead. A
	 * disconnect status from a connection resets first, which removes this runnable.
	 */
	Runnable rnbWaitDisconnect = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					intDisconnectCount++;
					if (intDisconnectCount < 10) {
						if (mBLEManager != null)
							mBLEManager.disconnectDevice();
						waitDisconnectHandler = new Handler();
						waitDisconnectHandler.postDelayed(rnbWaitDisconnect,1000);
					} else {
						// 超过次数仍未收到 disconnect 状态，直接关闭
						if (mBLEManager != null)
							mBLEManager.close();
						initialBleStatus();
					}
				}
			});
		}
	};


	/**
	 * Runs 1 to 3 stop the scan and restart it after count times 2 seconds (2, 4, 6 s) if still
	 * scanning; run 4, queued at 60 seconds, stops the scan, resets and asks the user to try
	 * again. Nothing happens once the session is off.
	 */
	Runnable rnbReScan = new Runnable() {
		@Override
		public void run() {
			if (blnBtOn) {
				intScanRepeaterCount++;
				if (intScanRepeaterCount < 4) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						mBLEManager.scanLeDevice(false);
					} else {
						mBLEManager.scanLeDevice21(false);
					}

					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									mBLEManager.scanLeDevice(true);
								} else {
									mBLEManager.scanLeDevice21(true);
								}
							}
						}
					}, (intScanRepeaterCount) * 1000 * 2);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (mBLEManager != null){
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									mBLEManager.scanLeDevice(false);
								} else {
									mBLEManager.scanLeDevice21(false);
								}
							}

							initialBleStatus();
							Toast.makeText(NewOrEditBloodglucose2.this, R.string.ble_please_try_again, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	};

	/**
	 * End of the cancel wait: closes the manager and resets, which also dismisses the wait dialog.
	 */
	Runnable rnbWaitCancel = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mBLEManager != null)
						mBLEManager.close();
					initialBleStatus();
				}
			});
		}
	};

	/**
	 * If still connecting when the 10 second watchdog fires, closes and scans again after 500 ms.
	 */
	Runnable rnbWaitConnected = new Runnable() {
		@Override
		public void run() {
			if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mBLEManager != null)
							mBLEManager.close();
						initialBleStatus();
						mHandler.postDelayed(new Runnable() {
							public void run() {
								initialBleScan();
							}
						}, 500);
					}
				});
			}
		}
	};

	/**
	 * Each call creates a new dialog and only the latest is kept, so callers dismiss the previous
	 * one first; its button cancels the BLE session.
	 */
	private void showBTProgressDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_progreess, null);
		builder.setView(view);

		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		tvTitle.setText(message);

		Button btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelBle();
			}
		});

		btProgressDialog = builder.create();
		btProgressDialog.setCancelable(false);
		btProgressDialog.setCanceledOnTouchOutside(false);
		btProgressDialog.show();
	}

	private void dismissBTProgressDialog() {
		try {
			if (btProgressDialog != null) {
				if (btProgressDialog.isShowing())
					btProgressDialog.dismiss();
			}
		} catch (Exception ex) {
			Log.d(TAG, "dismissBTProgressDialog error");
		}
	}

	/**
	 * Shows the wait dialog on the UI thread and queues rnbWaitCancel after millis on a fresh
	 * handler, which initialBleStatus later clears.
	 */
	private void showCancelWaitDialog(int millis) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showWaitProgressDialog();
			}
		});

		waitCancelHandler = new Handler();
		waitCancelHandler.postDelayed(rnbWaitCancel, millis);
	}

	private void showWaitProgressDialog() {
		if (waitProgressDialog != null) {
			if (!waitProgressDialog.isShowing())
				waitProgressDialog.show();
		}
	}

	private void dismissWaitProgressDialog() {
		try {
			if (waitProgressDialog != null) {
				if (waitProgressDialog.isShowing())
					waitProgressDialog.dismiss();
			}
		} catch (Exception ex) {
			Log.d(TAG, "dismissWaitProgressDialog error");
		}
	}

	/**
	 * Builds and saves one record. From the meter the value comes from bleGluData. By hand, mg/dL
	 * wheels form an integer without leading zeros, e.g. 0,9,5 gives "95" and 0,0,0 gives "0";
	 * mmol/L wheels are multiplied by 18 and rounded, e.g. 006.7 gives 6.7 * 18 = 120.6, saved as
	 * "121", so manual values are stored in mg/dL.
	 */
	private void InsertBloodGlucoseData(boolean blnFromGluMeter){

		// 判斷是否從GLUMeter 匯入資料,則不是0 否則為0
		String gluValue;
		
		if (blnFromGluMeter) {
			gluValue = bleGluData.getGLU();
			tvGluRemark.setText(R.string.record_by_glucose_meter);
		} else {
			if (UnitType == 0) {
				gluValue = ("" + gluValuePickerView.getONEIdx()	+ gluValuePickerView.getTWOIdx()
						+ gluValuePickerView.getTHREEIdx()).replaceFirst("^0+(?!$)", "");
			} else if (UnitType == 1){
				
				String fmmol = ("" + gluValuePickerView.getONEIdx()	+ gluValuePickerView.getTWOIdx()
						+ gluValuePickerView.getTHREEIdx()+"."+gluValuePickerView.getFOURIdx()).replaceFirst("^0+(?!$)", "");
				
				gluValue = String.valueOf( Math.round(  Float.valueOf(fmmol)*18));
			} else {
				gluValue = "0";
			}
		}

	    Log.d("dev0823", "strGLU(883) = " + gluValue );
	    
		// Backslashes and double quotes are removed from the remark before it is stored and sent.
		String txtmessage = tvGluRemark.getText().toString().replace("\\", "");
		txtmessage = txtmessage.replace("\"","");

		// 傳送 date -->測量時間
		String date = strDate +":"+ new GetDateTimeUtil().getSecond();
		String update = "";

		// A marks an added record and U an updated one; the upload flag is Y for meter readings
		// and N for manual ones.
		if (NewOrEdit)
			update = "A";
		else
			update = "U";

		String uploa = "";

		if (blnFromGluMeter)
			uploa = "Y";
		else
			uploa = "N";

		// send measurePeriod index
		BloodGlucoseData newRecord = new BloodGlucoseData(userinfo.getUserName(),
				date, String.valueOf(wvTimeIndex ), gluValue, txtmessage, ServerId, 1, recordId, update, uploa, macAddress, "NP",lastUpdate);

		// Saved before the pending query so the new record is among those uploaded; Back then
		// reloads the form from the newest record.
		SaveInLocal(newRecord);
		Back(getResources().getString(R.string.save_success));
		
		if (commonfun.haveInternet(this, false)){
			BloodGlucoseData[] notUploadRecords = dbHelper.getNotUploadGLURecordByUserName(userinfo.getUserName(), null);
			uploadData(notUploadRecords);
		}
		
		// Cleared so a later manual save does not carry the meter address or the edited record's
		// stamp.
		macAddress = "NULL";
		lastUpdate = "";

		// Re-evaluated from the saved record after Back reloaded the form.
		setGluWarningMsg(newRecord);
	}

	/**
	 * Inserts in new mode, updates the row by recordId in edit mode; database errors are printed
	 * and the caller still reports success.
	 */
	private void SaveInLocal(BloodGlucoseData newRecord) {
		try {
			if (NewOrEdit){
				dbHelper.addBloodGlucose(newRecord);
			}else {
				dbHelper.updateGluRecord(newRecord, recordId);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Null or empty input does nothing; otherwise an upload chain runs from index 0 to the last,
	 * with the static isRecordUploading flag true until the last reply.
	 */
	private void uploadData(BloodGlucoseData[] bloodGlucoseData){
		
		if (bloodGlucoseData == null || bloodGlucoseData.length == 0) return;
		BloodSugarAPI.isRecordUploading	= true;
		
		uploadData(bloodSugarAPI, bloodGlucoseData, userinfo.getUserName(), 
		           userinfo.getUserPwd(), bloodGlucoseData.length - 1, 0);
	}
	
	/**
	 * Sends one record and, in its reply, calls itself for the next index, so one request runs at
	 * a time. For three records maxCount is 2 and calls run with 0, 1 and 2; the reply to 2 clears
	 * the flag and refreshes the pending count. A failed reply still moves on.
	 */
	private void uploadData(final BloodSugarAPI bloodSugarAPI, 
	                        final BloodGlucoseData[] bloodGlucoseData, 
	                        final String account, final String password,
	                        final int maxCount, final int currentCount){
	    
		final BloodGlucoseData record = bloodGlucoseData[currentCount];
		
		SoapRequestFinish response = new SoapRequestFinish(){
            @Override
            public void onRequestFinish(String soapAction, String code, HashMap<String, Object> objects) {
                // On code "0" with a server id other than "-1", the id is stored and the update
                // flag set to 0, so the row stops counting as pending.
                if ("0".equals(code)) {                    
                    String serverIdStr = (String)objects.get("serverId");
                                        
                    if (!("-1".equals(serverIdStr))) {
                        record.setServerId(Integer.parseInt(serverIdStr));
                        record.setUpdateFlag(0);
                        DatabaseProvider.getInstance().getDatabaseHelper().updateGluRecord(record, record.getRecordId());
                    }
                }
                
                if (maxCount != currentCount) {
                    uploadData(bloodSugarAPI, bloodGlucoseData, account, password, maxCount, currentCount+1);
                } else {
                    BloodSugarAPI.isRecordUploading = false;
                    setNotUploadCount();
                }
            }
		};
		
		// Records never uploaded have server id 0 and are added; others are updated.
		if (record.getServerId() == 0){
			bloodSugarAPI.addRecordV2(account, password, record, response);
		}else {
			bloodSugarAPI.updateRecordV2(account, password, record, response);
		}
	
	}
	
		/**
		 * Non-cancelable certificate-error dialog; its button opens the login screen with the user
		 * name and closes this one.
		 */
		private void showCertErrDialog() {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
		    View view = inflater.inflate(R.layout.center_text_dialog, null);
		    
		    TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
		    tvMessage.setText(getString(R.string.cert_error));
		    builder.setView(view);

			builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	Intent intent = new Intent();
					intent.putExtra("name", userinfo.getUserName());
					intent.setClass(NewOrEditBloodglucose2.this, login.class);
					startActivity(intent);
					finish();
	            }
	        });
			
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
	        dialog.show();
		}

		/**
		 * In new mode refreshes rate and pending count, reloads the newest record with the current
		 * time and shows a success dialog when message is non-empty; in edit mode opens the list
		 * with the message and finishes.
		 */
		public void Back(String message) {

			if (NewOrEdit){
				//update page in new record
				
				setBgReachedRate();
				setNotUploadCount();

				BloodGlucoseData dbSel = dbHelper.getGLRecordNewest(userinfo.getUserName());
				strDate = GetDateTimeUtil.getDateTime();
				dbSel.setDate(strDate);
				loadEditGluData(dbSel);
				
				// 顯示提示視窗，增加設定監聽器來取消已儲存的判斷
				if (message.length() > 0) {
					// Not cancelable, so only its button, which clears isManualSaved, closes it
					// and re-allows saving.
					AlertDialog dialogAlert = getAlertMessageDialog(message);
					dialogAlert.setCancelable(false);
					dialogAlert.setCanceledOnTouchOutside(false);
					dialogAlert.show();
				}				
				
			}else {
				Intent intent = new Intent();
				intent.setClass(NewOrEditBloodglucose2.this, GLU_list.class);
				intent.putExtra("NewOrEdit", false);
				intent.putExtra("upload_msg", message);
				startActivity(intent);
				finish();
				Toast.makeText(NewOrEditBloodglucose2.this, message, Toast.LENGTH_SHORT).show();
			}
		}
		
		private AlertDialog getAlertMessageDialog(String message){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    LayoutInflater inflater = LayoutInflater.from(this);
		    View view = inflater.inflate(R.layout.center_text_dialog, null);
		    
		    TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
		    tvMessage.setText(message);
		    builder.setView(view);
	    
	        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	isManualSaved = false;
	            }
	        });
	        
	        return builder.create();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);

			// After Bluetooth is switched on the scan restarts 500 ms later; a refusal does
			// nothing.
			if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
				btnBle.setClickable(true);

				mHandler.postDelayed(new Runnable() {
					public void run() {
						btnBle.setEnabled(true);
						initialBleScan();
					}
				}, 500);
			}
	}
}
