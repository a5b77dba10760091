/*
 * Shows one stored temperature record for editing, saves the change and hands pending records to
 * the upload service. onCreate reads the record from the launching intent, finds the views by
 * resource name and fills them. A missing record closes the screen, and a record marked auto is
 * shown read-only without the save button. The edited time lives in dateString: the date-time
 * dialog rewrites it, and onClickSvae writes it back with the memo and with the value rebuilt from
 * the picker's four wheels. Sharing first asks for storage permission, and only the result
 * callback captures the screen and sends it.
 */
package com.meldarix.temperature.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import com.meldarix.temperature.helper.BmpHelper;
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
import java.util.ArrayList;

public class TemperatureModifyActivityV2 extends BaseActivity {
	private static final String TAG = "TemperatureModifyActivity";

	/**
	 * Record being edited, taken from the intent; onClickSvae changes and stores this same object,
	 * and a null record makes initialView finish the activity.
	 */
	private TemperatureRecordDataEntity entity;
	private TemperatureRecordDataSource tempDs;
	private TemperatureItemPicker tempPick;
	private TextView tv_save;
	private EditText editText_memo;
	private TextView textView_record_time, textView_warningMsg;
	/**
	 * Record time in the form 'YYYY/MM/DD hh:mm:ss'; the time label shows it cut before the
	 * seconds, and showDateTimeDialogWithWheel parses it by splitting on '/', ' ' and ':'.
	 */
	private String dateString;

	private int mYear, mMonth, mDay, mHour, mMinute, mSecond;

	/**
	 * Clamps the wheels after a scroll: a value above MAX_VALUE or below MIN_VALUE is reset to
	 * that bound, and the current location wheel is kept. The bound is split into digits with the
	 * same mapping initialView uses, tens digit minus 3 for the second wheel.
	 */
	private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {
		@Override
		public void onScrollingFinished(float value) {
			Log.d(TAG, "onScrollingFinished value=" + value);
			int FirstIndex = tempPick.getONEIdx();
			DecimalFormat format = new DecimalFormat("00.0");
			if (value > MAX_VALUE) {
				String valueS = format.format(MAX_VALUE);
				int intV = Integer.valueOf((String) valueS.subSequence(0, 1));
				int intV2 = Integer.valueOf((String) valueS.subSequence(1, 2));
				int dec = Integer.valueOf((String) valueS.subSequence(3, 4));
				tempPick.setItem(FirstIndex, intV - 3, intV2, dec);
			} else if (value < MIN_VALUE) {
				String valueS = format.format(MIN_VALUE);
				int intV = Integer.valueOf((String) valueS.subSequence(0, 1));
				int intV2 = Integer.valueOf((String) valueS.subSequence(1, 2));
				int dec = Integer.valueOf((String) valueS.subSequence(3, 4));
				tempPick.setItem(FirstIndex, intV - 3, intV2, dec);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_modify_layout");
		// Expects a parcelable record under TEMPERATURE_ENTITY; without one, initialView finishes
		// the activity and the return below skips the auto check, which would otherwise
		// dereference null.
		entity = (TemperatureRecordDataEntity) getIntent().getParcelableExtra(
				TEMPERATURE_ENTITY);
		tempDs = new TemperatureRecordDataSource(getApplicationContext());
		findView();
		initialView();
		if (entity == null) {
			return;
		}

		// Only the exact string 'Y' marks an auto record; such records are read-only, with the
		// save button hidden and the picker, time and memo disabled.
		String isAuto = entity.getAuto();
		if (isAuto != null && isAuto.equals("Y")) {
			tv_save.setVisibility(View.GONE);
			setManualDisable();
		} else {
			tv_save.setVisibility(View.VISIBLE);
		}
	}

	private void findView() {
		textView_record_time = (TextView) findViewByName("textView_record_time");
		editText_memo = (EditText) findViewByName("editText_memo");
		tempPick = (TemperatureItemPicker) findViewByName("picker_temp");
		tv_save = (TextView) findViewByName("action_btn_right");
		textView_warningMsg = (TextView) findViewByName("tvTemperatureWarningMsg");
	}

	private void initialView() {
		if (entity != null) {
			editText_memo.setText(entity.getMemo());
			// Keeps only hour and minute: splitting 'YYYY/MM/DD hh:mm:ss' on ':' and rejoining the
			// first two pieces drops the seconds.
			textView_record_time.setText(entity.getRecordTime().split(":")[0]
					+ ":" + entity.getRecordTime().split(":")[1]);

			int contentView = entity.getLocation();
			// Splits the stored value into wheel digits: 36.5 formats as '36.5', giving tens 3,
			// units 6 and tenths 5. The tens wheel is indexed from 3, so it is set to 0, and
			// onClickSvae reverses this by adding 3 back.
			DecimalFormat format = new DecimalFormat("00.0");
			String valueS = format.format(entity.getValue());
			int intV = Integer.valueOf((String) valueS.subSequence(0, 1));
			int intV2 = Integer.valueOf((String) valueS.subSequence(1, 2));
			int dec = Integer.valueOf((String) valueS.subSequence(3, 4));

			tempPick.setItem(contentView, intV - 3, intV2, dec);
			tempPick.addScrollFinishListener(onScrollFinish);
			dateString = entity.getRecordTime();
			if (textView_warningMsg != null) {
				Float value = entity.getValue();
				// The fever threshold depends on the location wheel index: 38.0 for index 0 and
				// 37.0 for every other index; text and colour are looked up by resource name.
				if (contentView == 0) {
					if (value >= 38.0f) {
						textView_warningMsg.setText(getResources().getString(
								getStringId("tempsdk_temp_too_high")));
						textView_warningMsg
								.setTextColor(getColorByName("tempsdk_main_fever_color"));
					} else {
						textView_warningMsg.setText(getResources().getString(
								getStringId("tempsdk_temp_normal")));
						textView_warningMsg
								.setTextColor(getColorByName("tempsdk_main_normal_color"));
					}
				} else {
					if (value >= 37.0f) {
						textView_warningMsg.setText(getResources().getString(
								getStringId("tempsdk_temp_too_high")));
						textView_warningMsg
								.setTextColor(getColorByName("tempsdk_main_fever_color"));
					} else {
						textView_warningMsg.setText(getResources().getString(
								getStringId("tempsdk_temp_normal")));
						textView_warningMsg
								.setTextColor(getColorByName("tempsdk_main_normal_color"));
					}
				}
			}
		} else {
			// A missing record leaves nothing to edit, so the screen closes; onCreate then returns
			// before touching the record.
			finish();
		}
	}

	private void callServiceUpdateTemperatureRecord() {
		// While an upload is already running, no second service is started, but the success toast
		// and finish still happen, because onClickSvae has already written the record to the
		// database.
		if (!UpdateTemperatureRecordService.isUploading) {
			TemperatureRecordDataSource db = new TemperatureRecordDataSource(
					getApplicationContext());
			// Sends every record the data source reports as not uploaded, not just the edited one,
			// together with the startup credentials.
			ArrayList<TemperatureRecordDataEntity> UpLoadList = db
					.getNotUploadTemperatureRecord();

			Intent intent = new Intent();
			intent.setClass(this, UpdateTemperatureRecordService.class);
			intent.putExtra(FROM_ACTIVITY,
					"UpdateTemperatureRecordServiceFromModify");
			intent.putExtra(ID, TemperatureStartup.username);
			intent.putExtra(PASSWORD, TemperatureStartup.password);
			intent.putExtra(TEMPERATURE_ENTITY_LIST, UpLoadList);

			startService(intent);
		}
		Toast.makeText(this,
				RHelper.getStringId(this, "tempsdk_save_success"),
				Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		finish();
	}

	public void onClickLeftBtn(View view) {
		finish();
	}

	public void goToShare(View v) {
		// Only requests the permission; sharing starts from onRequestResult.
		startRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
	}

	@Override
	protected void onRequestResult(int requestCode) {
		// Request code 334 leads to sharing; any other code shows the permission-needed toast
		// instead.
		if (requestCode == 334) {
			goShare();
		} else {
			Toast.makeText(this,
					getResources().getString(RHelper.getStringId(this, "feature_need_permission")),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void goShare(){
		View rootView = null;
		// Captures the layout named relativeLayout_main, or the whole window if that id isn't
		// found.
		rootView = getWindow().getDecorView().findViewById(
				RHelper.getId(this, "relativeLayout_main"));
		if (rootView == null)
			rootView = getWindow().getDecorView().getRootView();
		rootView.setDrawingCacheEnabled(true);
		// The cached bitmap is copied before the cache is disabled, because disabling the cache
		// releases its bitmap.
		final Bitmap joinedBitmap = Bitmap.createBitmap(rootView
				.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);
		File file = BmpHelper.saveBmpToExternal(joinedBitmap,
				"TemperatureResult.png");
		// External storage is tried first; a null result falls back to app-internal storage.
		if (file == null) {
			file = BmpHelper.saveBmpToInternal(this, joinedBitmap,
					"TemperatureResult.png");
		}
		Uri imageUri;
		// Below API 23 a plain file URI is used; from 23 on, the file is exposed through the
		// FileProvider authority set on the startup instance.
		if (Build.VERSION.SDK_INT < 23) {
			imageUri = Uri.fromFile(file);
		} else {
			imageUri = FileProvider.getUriForFile(this,
					TemperatureStartup.instant.fileProviderAuthority, file);
		}
		NetworkHelper.shareCheckResult(this,
				getString(getStringId("tempsdk_share_from")) + getString(getStringId("tempsdk_app_name"))
						+ getString(getStringId("tempsdk_add_record_title")) + "\n\n",
				getString(getStringId("tempsdk_str_share_link")), imageUri);
	}

	public void onClickSvae(View v) {
		// Writes the edited time, memo, location and value back into the same record and marks it
		// for update before storing it by id; this database write comes before the service call
		// that queries pending records.
		entity.setRecordTime(dateString);
		entity.setMemo(editText_memo.getText().toString());

		int mWheelFirstIndex = tempPick.getONEIdx();
		entity.setLocation(mWheelFirstIndex);

		// Rebuilds the value from the wheel indices, the reverse of initialView: indices 0, 6 and
		// 5 give '3' + '6' + '.' + '5', which parses to 36.5.
		String value = String.valueOf(tempPick.getTWOIdx() + 3)
				+ String.valueOf(tempPick.getTHREEIdx()) + "."
				+ String.valueOf(tempPick.getFOURIdx());

		entity.setValue(Float.parseFloat(value));
		entity.setUpdate(1);
		entity.setStatus("U");
		tempDs.updateTemperatureRecordById(entity);

		callServiceUpdateTemperatureRecord();
	}

	public void onClickTime(View view) {
		showDateTimeDialogWithWheel();
	}

	protected void showDateTimeDialogWithWheel() {
		Log.d(TAG, "showDateTimeDialogWithWheel() nowString=" + dateString);
		final DateTimePicker dt = new DateTimePicker(this,
				365, 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(RHelper.getStringId(this,
				"tempsdk_measure_time"));

		// Parses dateString by position between separators: split('/')[2] is 'DD hh:mm:ss', whose
		// first word is the day, and split(':')[0] is 'YYYY/MM/DD hh', whose second word is the
		// hour. The picker gets these numbers unpadded.
		mYear = Integer.valueOf(dateString.split("/")[0]);
		mMonth = Integer.valueOf(dateString.split("/")[1]);
		mDay = Integer.valueOf(dateString.split("/")[2].split(" ")[0]);
		mHour = Integer.valueOf(dateString.split(":")[0].split(" ")[1]);
		mMinute = Integer.valueOf(dateString.split(":")[1]);
		dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":"
				+ mMinute);

		builder.setView(dt);
		builder.setPositiveButton(
				RHelper.getStringId(this, "tempsdk_submit"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getDateTime is read at fixed offsets, so it must return a zero-padded
						// 'YYYY?MM?DD?hh?mm' layout; the result is rebuilt with padding and with
						// seconds set to 00.
						String nowString = dt.getDateTime();

						mYear = Integer.valueOf(nowString.substring(0, 4));
						mMonth = Integer.valueOf(nowString.substring(5, 7));
						mDay = Integer.valueOf(nowString.substring(8, 10));
						mHour = Integer.valueOf(nowString.substring(11, 13));
						mMinute = Integer.valueOf(nowString.substring(14, 16));
						dateString = String.format("%04d", mYear) + "/"
								+ String.format("%02d", mMonth) + "/"
								+ String.format("%02d", mDay) + " "
								+ String.format("%02d", mHour) + ":"
								+ String.format("%02d", mMinute) + ":00";

						textView_record_time.setText(dateString.split(":")[0]
								+ ":" + dateString.split(":")[1]);
						Log.d(TAG, "set dateString=" + dateString);
					}
				});
		builder.setNegativeButton(
				RHelper.getStringId(this, "tempsdk_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel leaves dateString and the time label unchanged.
						return;
					}
				});
		builder.show();
	}

	public void onClickNumberMean(View v) {
		Intent intent = new Intent();
		intent.setClass(this, TemperatureNumberMeansActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	/**
	 * Disables the four picker wheels, the time label and the memo field for read-only records.
	 */
	private void setManualDisable() {
		tempPick.setItemEnable(false, false, false, false);
		textView_record_time.setEnabled(false);
		editText_memo.setEnabled(false);
	}
}
