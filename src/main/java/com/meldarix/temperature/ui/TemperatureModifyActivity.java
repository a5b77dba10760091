/*
 * Lets the user edit one stored temperature record passed in the launching intent: the value on a
 * four-wheel picker, the record time through a date-time dialog, and a memo. Saving writes the
 * edited entity to the local database with its update flag set to 1, then starts
 * UpdateTemperatureRecordService with the record id and login credentials. A broadcast receiver
 * registered in onCreate and removed in onDestroy takes the result, shows a toast and closes the
 * screen. The second wheel holds the tens digit minus 3, and initialView, the scroll listener and
 * onClickSvae all keep this mapping. The screen can also be captured as an image and shared.
 */
package com.meldarix.temperature.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.helper.NetworkHelper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.landaNix.picker.DateTimePicker;
import com.meldarix.temperature.landaNix.picker.TemperatureItemPicker;
import com.landaNix.picker.GLU_FourItemPicker.OnWheelScrollFinishListener;

import java.io.File;
import java.text.DecimalFormat;

public class TemperatureModifyActivity extends BaseActivity {

	private static final String TAG = "TemperatureModifyActivity";

	private TemperatureRecordDataEntity entity;
	private TextView textView_record_time;
	private EditText editText_memo;

	/**
	 * These are the parts of dateString. mSecond is only parsed when the dialog opens and is
	 * reused on confirm, because the picker sets no seconds.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mSecond; // 设置一个全局变量接收时间
	/**
	 * The record time being edited, in yyyy/MM/dd HH:mm:ss form. It starts as the entity's time,
	 * is replaced when the dialog is confirmed, and is written back on save.
	 */
	private String dateString;

	private TemperatureItemPicker tempPick;

	/**
	 * When a scroll ends above MAX_VALUE or below MIN_VALUE, the value wheels are reset to that
	 * limit and the location wheel keeps its index. In-range values are left alone.
	 */
	private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {

		@Override
		public void onScrollingFinished(float value) {

			Log.d(TAG, "onScrollingFinished value=" + value);
			int locationValue = tempPick.getONEIdx();
			// The 00.0 pattern forces at least two integer digits, so the tens, ones and tenths
			// digits sit at indexes 0, 1 and 3 of the string.
			DecimalFormat df = new DecimalFormat("00.0");
			int intergerValue; // 十位
			int fractionValue; // 個位
			int decimalValue; // 小數點1位

			if (value > MAX_VALUE) {
				String valueString = df.format(MAX_VALUE);
				intergerValue = Integer.valueOf((String) valueString.subSequence(0, 1)); // 十位
				fractionValue = Integer.valueOf((String) valueString.subSequence(1, 2)); // 個位
				decimalValue = Integer.valueOf((String) valueString.subSequence(3, 4)); // 小數點1位
				// Subtracting 3 turns the tens digit into the second wheel's index, which is the
				// reverse of the +3 in onClickSvae.
				tempPick.setItem(locationValue, intergerValue - 3, fractionValue, decimalValue);
			} else if (value < MIN_VALUE) {
				String valueString = df.format(MIN_VALUE);
				intergerValue = Integer.valueOf((String) valueString.subSequence(0, 1)); // 十位
				fractionValue = Integer.valueOf((String) valueString.subSequence(1, 2)); // 個位
				decimalValue = Integer.valueOf((String) valueString.subSequence(3, 4)); // 小數點1位
				tempPick.setItem(locationValue, intergerValue - 3, fractionValue, decimalValue);
			}
		}
	};

	BroadcastReceiver onUpdateTemperatureRecordService = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			String response = intent.getExtras().getString("result");

			// Any result other than the string 0 is reported as an upload failure, and the screen
			// closes either way.
			if (response.equals("0")) {
				Toast.makeText(TemperatureModifyActivity.this,
					RHelper.getStringId(TemperatureModifyActivity.this, "tempsdk_upload_success"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TemperatureModifyActivity.this,
					RHelper.getStringId(TemperatureModifyActivity.this, "tempsdk_upload_fail"), Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};

	private TemperatureRecordDataSource tempDs;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// application context
		mContext = getApplicationContext();

		// remove title bar
		mCustomTitleSupported = this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// set layout
		setContentView("temperature_sdk_modify_layout");

		// Set up a broadcast receiver to receive results from the service
		IntentFilter statusIntentFilter = new IntentFilter(
			"UpdateTemperatureRecordServiceFromModify");
		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// The filter's action is the same string the upload sends to the service as FROM_ACTIVITY.
		// The receiver stays registered until onDestroy.
		registerReceiver(onUpdateTemperatureRecordService, statusIntentFilter);

		// get the entity from intent
		entity = (TemperatureRecordDataEntity) getIntent().getParcelableExtra(TEMPERATURE_ENTITY);

		tempDs = new TemperatureRecordDataSource(getApplicationContext());

		// find view component
		findView();

		// initialize view
		initialView();

	}

	private void findView() {

		// view component
		textView_record_time = (TextView) findViewByName("textView_record_time");
		editText_memo = (EditText) findViewByName("editText_memo");
		tempPick = (TemperatureItemPicker) findViewByName("picker_temp");

	}

	private void initialView() {

		// A missing entity closes the screen at once, and the scroll listener is never attached.
		if (entity != null) {
			editText_memo.setText(entity.getMemo());
			textView_record_time.setText(entity.getRecordTime().split(":")[0] + ":" + entity.getRecordTime().split(":")[1]);
	        int locationValue = entity.getLocation();
	        DecimalFormat df = new DecimalFormat("00.0");
	        String valueString = df.format(entity.getValue());
	        int intergerValue = Integer.valueOf((String) valueString.subSequence(0, 1)); // 十位
	        int fractionValue = Integer.valueOf((String) valueString.subSequence(1, 2)); // 個位
	        int decimalValue = Integer.valueOf((String) valueString.subSequence(3, 4)); // 小數點1位
			// For 36.5 the formatted string is 36.5: tens 3 becomes wheel index 0, ones 6 and
			// tenths 5, and the stored location index goes to the first wheel.
			tempPick.setItem(locationValue, intergerValue - 3, fractionValue, decimalValue);
			tempPick.addScrollFinishListener(onScrollFinish);

			dateString = entity.getRecordTime();
		} else {
			finish();
		}
	}

	private void callServiceUpdateTemperatureRecord() {

		// This second check closes the screen without uploading. By this point onClickSvae has
		// already written the change to the local database.
		if (!NetworkHelper.haveInternet(TemperatureModifyActivity.this, false)) {
			Toast.makeText(TemperatureModifyActivity.this,
				RHelper.getStringId(TemperatureModifyActivity.this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();

			finish();

			return;
		}

		// show progress dialog
		progressDialog = ProgressDialog.show(
				TemperatureModifyActivity.this,
				"",
				getResources().getString(getStringId("tempsdk_processing")),
				true);

		// start service to upload and query the result
		Intent intent = new Intent();
		intent.setClass(TemperatureModifyActivity.this, UpdateTemperatureRecordService.class);
		// Tells the service which action to reply on, matching the receiver's filter set up in
		// onCreate.
		intent.putExtra(FROM_ACTIVITY, "UpdateTemperatureRecordServiceFromModify");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(RECORD_ID, entity.getId());

		startService(intent);

	}

	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");

		finish();
	}

	public void onClickLeftBtn(View v) {

		finish();
	}

	public void goToShare(View v) {
		// capture the main view, or the whole window if it is missing
		View mainView = getWindow().getDecorView().findViewById(RHelper.getId(this, "relativeLayout_main"));
		// Falls back to the root of the decor view when the layout has no relativeLayout_main.
		if (mainView == null) {
			mainView = getWindow().getDecorView().getRootView();
		}
		// The bitmap is built from the drawing cache while caching is on, and caching is turned
		// off right after.
		mainView.setDrawingCacheEnabled(true);
		Bitmap b = Bitmap.createBitmap(mainView.getDrawingCache());
		mainView.setDrawingCacheEnabled(false);

		// get file uri
		Uri uri = null;
		File bmpFile = Helper.bmp.saveBmpToExternal(b, "TemperatureResult.png");
		// The image is shared through FileProvider, from external storage or, when the external
		// save fails, from internal storage (a file Uri handed to another app throws from API 24
		// on). The authority must match the provider declared in the manifest. If getUriForFile
		// throws for the internal file, uri stays null.
		if (bmpFile == null) {
			bmpFile = Helper.bmp.saveBmpToInternal(TemperatureModifyActivity.this, b, "TemperatureResult.png");
			try {
				uri = FileProvider.getUriForFile(TemperatureModifyActivity.this, "cn.com.tianruihealth.fileprovider", bmpFile);
			} catch (IllegalArgumentException e) {
				Log.d("TAG", "The file can't be shared");
				e.printStackTrace();
			}
		} else {
			uri = FileProvider.getUriForFile(TemperatureModifyActivity.this, "cn.com.tianruihealth.fileprovider", bmpFile);
		}

		// send the file uri
		String contents = getString(getStringId("tempsdk_share_from"))
			+ getString(getStringId("tempsdk_app_name"))
			+ getString(getStringId("tempsdk_add_record_title")) + "\n\n";
		String url = getString(getStringId("tempsdk_str_share_link"));
		// uri can still be null here if getUriForFile threw for the internal file.
		NetworkHelper.shareCheckResult(TemperatureModifyActivity.this, contents, url, uri);
	}

	/**
	 * Without a connection only a toast is shown and nothing is saved. Otherwise the time, memo,
	 * location and value are copied into the entity, which is saved locally and then uploaded.
	 */
	public void onClickSvae(View v) {

		if (!NetworkHelper.haveInternet(TemperatureModifyActivity.this, false)) {
			Toast.makeText(TemperatureModifyActivity.this,
				RHelper.getStringId(TemperatureModifyActivity.this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
		} else {
			// update the database
			entity.setRecordTime(dateString);
			entity.setMemo(editText_memo.getText().toString());

			// assign value
			int data = tempPick.getONEIdx();
			entity.setLocation(data);

			// Rebuilds the value from the digit wheels. Indexes 0, 6 and 5 give tens 0+3, so the
			// string is 36.5 and the float is 36.5.
			String value = String.valueOf(tempPick.getTWOIdx() + 3) + String.valueOf(tempPick.getTHREEIdx()) + "." + String.valueOf(tempPick.getFOURIdx());
			entity.setValue(Float.parseFloat(value));

			entity.setUpdate(1);
			// Written before the upload, so the local row keeps the edit even when the upload
			// reports failure.
			tempDs.updateTemperatureRecordById(entity);

			// upload the change
			callServiceUpdateTemperatureRecord();
		}
	}

	public void onClickTime(View v) {
		showDateTimeDialogWithWheel();
	}

	/**
	 * 日期時間選擇對話框
	 */
	protected void showDateTimeDialogWithWheel() {

		Log.d(TAG, "showDateTimeDialogWithWheel() nowString=" + dateString);

		// initiate date time picker
		final DateTimePicker dt = new DateTimePicker(TemperatureModifyActivity.this, 365, 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(TemperatureModifyActivity.this);
		builder.setTitle(RHelper.getStringId(TemperatureModifyActivity.this, "tempsdk_measure_time"));

		// parse the current record time
		mYear = Integer.valueOf(dateString.split("/")[0]);
		mMonth = Integer.valueOf(dateString.split("/")[1]);
		mDay = Integer.valueOf(dateString.split("/")[2].split(" ")[0]);
		mHour = Integer.valueOf(dateString.split(":")[0].split(" ")[1]);
		mMinute = Integer.valueOf(dateString.split(":")[1]);
		mSecond = Integer.valueOf(dateString.split(":")[2]);

		// The parts go to the picker without zero padding, so a month of 5 is passed as 5.
		dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":" + mMinute);
		builder.setView(dt);
		builder.setPositiveButton(RHelper.getStringId(TemperatureModifyActivity.this, "tempsdk_submit"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {

				String dtString = dt.getDateTime();

				// 设置显示时间
				mYear = Integer.valueOf(dtString.substring(0, 4));
				mMonth = Integer.valueOf(dtString.substring(5, 7));
				mDay = Integer.valueOf(dtString.substring(8, 10));
				mHour = Integer.valueOf(dtString.substring(11, 13));
				mMinute = Integer.valueOf(dtString.substring(14, 16));

				// Seconds come from the mSecond parsed when the dialog opened. The rebuilt string
				// keeps the stored yyyy/MM/dd HH:mm:ss form that onClickSvae saves and the next
				// dialog parses.
				dateString = String.format("%04d", mYear) + "/" + String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + " "
					+ String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":" + String.format("%02d", mSecond);

				// The label drops the seconds, the same way initialView shows the time.
				textView_record_time.setText(dateString.split(":")[0] + ":" + dateString.split(":")[1]);

				Log.d(TAG, "set dateString=" + dateString);

			}
		});
		builder.setNegativeButton(RHelper.getStringId(TemperatureModifyActivity.this, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		Log.i(TAG, "onDestroy");

		// Remove listener
		unregisterReceiver(onUpdateTemperatureRecordService);

	}

}
