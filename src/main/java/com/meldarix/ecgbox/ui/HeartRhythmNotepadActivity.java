/*
 * Lets the user read and edit the memo of one heart-rhythm record passed in as the "data"
 * parcelable extra. Saving or leaving compares the typed text with the stored memo; a changed memo
 * is written to the local database, and if the device is online and some record still has a memo
 * not uploaded, an upload service is started behind a progress dialog. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, waits for the service's result, shows a
 * success or failure toast and returns to the history screen. Other paths go straight to history,
 * which also finishes this screen.
 */
package com.meldarix.ecgbox.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.AddECGHRRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.ArrayList;

public class HeartRhythmNotepadActivity extends BaseActivity {
	private static final String TAG = "HR_NP_Activity";
	/**
	 * The record being edited; findView, saveActivity and backActivity all read it, so the
	 * launching intent has to supply it.
	 */
	private ECGHRRecordDataEntity data = null;
	
	private TextView tv_record_time = null;
	private EditText et_memo = null;	
	private TextView action_right = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mContext = getApplicationContext();
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.NOTEPAD);
		setupNormalTitleNoAction(this, HeartRhythmHistoryActivity.class, RHelper.getStringId(mContext,ECG_RES.STRING.HR_HISTORY_NOTEPAD_TITLE));
		data = (ECGHRRecordDataEntity) getIntent().getParcelableExtra("data");
		findView();
		// Registered before the user can start an upload from this screen, so the service's reply
		// is not missed.
		IntentFilter intentFilter = new IntentFilter("ADD_ECG_HR_RECORD_SERVICE_FROM_MEMO");
    	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    	registerReceiver(onAddECGHRRecordServiceFromMemo, intentFilter);

	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; leaving the receiver registered would leak this
		// activity.
		unregisterReceiver(onAddECGHRRecordServiceFromMemo);
		super.onDestroy();
	}

	private void findView(){
		// Any failure here, including a missing record, is only logged, which can leave the views
		// partly set up.
		try{
			action_right=(TextView)findViewByName("action_btn_right");
			if(this.action_right!=null){
				this.action_right.setText(getStringId("ecg_heart_rhythm_notepad_save"));
				action_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveActivity();
					}
				});
			}
			ImageView iv_back = (ImageView) findViewById(RHelper.getIdByName(mContext, "id", "action_btn_left"));
			if(iv_back != null) 
				iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					backActivity();
				}
			});
			
			this.tv_record_time = (TextView) findViewByName("tv_record_time");
			if(this.tv_record_time!=null)
				this.tv_record_time.setText(data.getRecordTimeHistory());
			
			this.et_memo=(EditText)findViewByName("et_memo");
			// Only a memo with visible characters is copied in, so a blank memo leaves the field
			// as the layout defines it.
			if( null!=data.getMemo() && ""!=data.getMemo() && !data.getMemo().trim().equals("") ){
				this.et_memo.setText(data.getMemo());
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG,e.toString());
		}
	}
	
	private void saveActivity(){
		try{
			// A null stored memo never equals the typed text, so it counts as changed even when
			// the box is left empty.
			if( !et_memo.getText().toString().equals(data.getMemo()) ) {
				Log.d(TAG,"memo change");
				// Written locally first, so the edit is kept even when the upload is skipped or
				// fails.
				dbHelper().updateECGHRRecordMemo(data.getId(), et_memo.getText().toString(),1);
				// An upload runs only when online and at least one record has a memo not yet
				// uploaded; in every other case the screen goes straight back to history.
				if(Helper.network.haveInternet(this,false)){
					ECGHRRecordDataSource dao = new ECGHRRecordDataSource(getApplicationContext());
					ArrayList<ECGHRRecordDataEntity> notUploadData= dao.getNotUploadECGHRRecordMemo();

					if(notUploadData != null && notUploadData.size() > 0) {
						CallService_AddECGHRRecord();
					} else {
						gotoHistoryActivity();
					}
				} else {
					gotoHistoryActivity();
				}
			} else {
				Log.d(TAG,"memo no change");
				gotoHistoryActivity();
			}
		} catch(Exception e) {
			gotoHistoryActivity();
		}
	}
	
	@Override
	protected final void backActivity() {
		 try{
	        	// Uses the same change test as saveActivity, but a changed memo first asks the
	        	// user whether to save it.
	        	if( ! et_memo.getText().toString().equals(data.getMemo()) ) {
	    			Log.d(TAG,"memo change");
	        		this.runOnUiThread(new Runnable() {					
		    			@Override
						public void run() {
		    				 new AlertDialog.Builder(HeartRhythmNotepadActivity.this).setMessage(getResources().getString(getStringId("ecg_memo_change_confirm")))
		            		.setPositiveButton(RHelper.getStringId(mContext,"ecg_confirm"), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Confirming repeats saveActivity's write and upload choice;
									// cancelling returns to history without writing anything.
									dbHelper().updateECGHRRecordMemo(data.getId(), et_memo.getText().toString(),1);
									if(Helper.network.haveInternet(HeartRhythmNotepadActivity.this,false)){
										ECGHRRecordDataSource dao = new ECGHRRecordDataSource(getApplicationContext());
										ArrayList<ECGHRRecordDataEntity> notUploadData= dao.getNotUploadECGHRRecordMemo();

										if(notUploadData != null && notUploadData.size() > 0) {
											CallService_AddECGHRRecord();
										} else {
											gotoHistoryActivity();
										}
									} else {
										gotoHistoryActivity();
									}

								}
							})
							.setNegativeButton(RHelper.getStringId(mContext,"ecg_cancel"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									gotoHistoryActivity();
								}
							}).create().show();
		    				 
		    			}
	        		});	           		
		        } else {
		        	Log.d(TAG,"memo no change");
		        	gotoHistoryActivity();
		        }
	        } catch(Exception e) {
				gotoHistoryActivity();
			}
	}
	
	private void CallService_AddECGHRRecord() {
		// The dialog stays up until the receiver cancels it; the "fromActivity" extra tells the
		// service which screen started it.
		progressDialog=ProgressDialog.show(this, "", this.getResources().getString(this.getStringId("ecg_processing")), true);
		Intent intent = new Intent();
		intent.setClass(this, AddECGHRRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmNotepadActivity");
		startService(intent);
	}
	
	/**
	 * The new history screen is started and this one finished, so the notepad is not left on the
	 * back stack.
	 */
	private void gotoHistoryActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HeartRhythmHistoryActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * A "result" of "0" shows the success toast and any other value the failure toast; either way
	 * the dialog is closed first and the screen returns to history.
	 */
	BroadcastReceiver onAddECGHRRecordServiceFromMemo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    		if(progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.cancel();
    		}
			if(intent.getExtras().getString("result").equals("0")) {
				Toast.makeText(HeartRhythmNotepadActivity.this, getResources().getString(getStringId("ecg_record_upload_success")), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(HeartRhythmNotepadActivity.this, getResources().getString(getStringId("ecg_record_upload_fail")), Toast.LENGTH_SHORT).show();
			}
			gotoHistoryActivity();
        }
    };

}
