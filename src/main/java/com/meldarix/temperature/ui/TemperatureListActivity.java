/*
 * Shows the locally stored temperature records in a list and keeps them in step with a server
 * through a chain of services. onCreate registers four broadcast receivers and then, if the
 * network is up, starts one service based on the stored version and a preference flag. Each call
 * method shows a progress dialog and starts its service; the matching receiver cancels the dialog
 * and may start the next step. On a first run the steps go from the 30-day download to the version
 * check. Otherwise they go from the version check to the record count, then a confirm dialog, then
 * the sync and a list refresh. The receivers are unregistered in onDestroy.
 */
package com.meldarix.temperature.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.database.TemperatureVersionDataSource;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.helper.NetworkHelper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.GetTemperatureRecordByDateService;
import com.meldarix.temperature.service.GetTemperatureRecordCountByVersionService;
import com.meldarix.temperature.service.GetTemperatureRecordVersionService;
import com.meldarix.temperature.service.SyncTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.util.ArrayList;
import java.util.Calendar;

public class TemperatureListActivity extends BaseActivity {
	
	private static final String TAG = "TemperatureListActivity";
	
	private TemperatureRecordDataSource tempDs;
	private TemperatureVersionDataSource versionDs;	
	private ListView lv_temperature;
	/**
	 * Last version reported by the version service; only assigned here.
	 */
	private String remoteVersion = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
        mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("temperature_sdk_list_layout");
        
        // Each filter action equals the FROM_ACTIVITY value that the matching call method puts on
        // its service intent.
        IntentFilter intentFilter = new IntentFilter("GetTemperatureRecordVersionService");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onGetTemperatureRecordVersionService, intentFilter);
        
        intentFilter = new IntentFilter("GetTemperatureRecordCountByVersionService");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onGetTemperatureRecordCountByVersionService, intentFilter);
        
        intentFilter = new IntentFilter("SyncTemperatureRecordServiceFromList");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onSyncTemperatureRecordServiceFromList, intentFilter);
        
        intentFilter = new IntentFilter("GetTemperatureRecordByDateServiceFromList");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onGetTemperatureRecordByDateServiceFromList, intentFilter);
        
		tempDs = new TemperatureRecordDataSource(getApplicationContext());
		versionDs = new TemperatureVersionDataSource(getApplicationContext());
        // findView must run first because initialView sets the adapter on lv_temperature.
        findView();
        initialView();
        
		//check network is open or not
        if (NetworkHelper.haveInternet(TemperatureListActivity.this, false)) {
        	
        	String version = versionDs.getLastVersions();
        	// An empty stored version means no version has been saved yet, so the full 30-day
        	// download runs.
        	if (version.equals("")) {
        		//first time 
        		callServiceGetTemperatureRecordByDateService();
        	}
        	else {
    			//Check is the first time you enter the list screen?
        		SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(this);
        		// The flag reads 0 when it is absent and is set to 1 only after a successful
        		// by-date download. So 0 means that download has not yet succeeded.
        		int getRowVersionFlag = defaultPreference.getInt(PREF_TEMPERATURE_ROW_VERSION_FLAG, 0);
        		if (getRowVersionFlag == 0) {
        			callServiceGetTemperatureRecordByDateService();
        		}
        		else {
        			//It has insert data in database, in order to get the latest data.
        			callServiceGetTemperatureRecordVersionService();
        		}
        	}
        }
        else {
        	// Without a network no service is started and the list shows only local records.
        	Toast.makeText(TemperatureListActivity.this, getResources().getString(RHelper.getStringId(this, "tempsdk_internet_error")), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * From API 33 on, the receivers are registered as not exported, so only broadcasts from this
	 * app reach them; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}
	
	private void findView() {
		lv_temperature = (ListView) findViewByName("listView_temperature_history");
	}
	
	private void initialView() {
		// Reads every record from the database again and replaces the adapter. It runs on create,
		// on each resume and after the sync and by-date results.
		ArrayList<TemperatureRecordDataEntity> list = tempDs.getAllTemperatureRecord();
		TemperatureListAdapter temperatureListAdapter = new TemperatureListAdapter(getApplicationContext(), list);
		temperatureListAdapter.setListItemEvent(onListItemClick);
		lv_temperature.setAdapter(temperatureListAdapter);
	}
	
	@Override
	protected final void backActivity() {	// OVERRIDES BACKACTIVITY
		Log.d(TAG, "backActivity()");

		finish();
	}
	
	public void onClickLeftBtn(View v) {
		finish();
	}
	
	
	OnClickListener onListItemClick = new OnClickListener(){
		public void onClick(View v) {
			// The clicked row's tag must hold a TemperatureRecordDataEntity, which is passed to
			// the modify screen.
			TemperatureRecordDataEntity dtoTemperatureDateTime = (TemperatureRecordDataEntity) v.getTag();
		
			Intent intent = new Intent();
	        intent.setClass(TemperatureListActivity.this, TemperatureModifyActivity.class);
	        intent.putExtra(TEMPERATURE_ENTITY, dtoTemperatureDateTime);
	        startActivity(intent);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");
		// Rebuilding on every resume makes edits made in the modify screen show on return.
		initialView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Unregisters each of the four receivers that onCreate registered.
		unregisterReceiver(onGetTemperatureRecordVersionService);
		unregisterReceiver(onGetTemperatureRecordCountByVersionService);
		unregisterReceiver(onSyncTemperatureRecordServiceFromList);
		unregisterReceiver(onGetTemperatureRecordByDateServiceFromList);
	}
	
	BroadcastReceiver onGetTemperatureRecordVersionService = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the progress dialog shown by the call method that started this service.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			
			// The broadcast must carry extras with a "result" string, or this line and the equals
			// check below throw.
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onGetTemperatureRecordVersionService result=" + result);
			
			//"0" means success
			if (result.equals("0")) {
				remoteVersion = intent.getExtras().getString(VERSION);
				
				Log.d(TAG,"remoteVersion=" + remoteVersion + " DB_version=" + versionDs.getLastVersions());
				
				// With no stored version the remote one is just saved and nothing is synced.
				// Otherwise checkNeedDownload decides whether a sync is needed.
				if (versionDs.getLastVersions().equals("")) {
					Log.d(TAG,"DB version is empty");			
					versionDs.insert(remoteVersion);
				}
				else {
					if (versionDs.checkNeedDownload(remoteVersion)) {
						Log.d(TAG,"need sync.");
						if (NetworkHelper.haveInternet(TemperatureListActivity.this, false)) {
							// Sends the local version, not the remote one, to ask how many records
							// are newer than it.
							callServiceGetTemperatureRecordCountByVersionService(versionDs.getLastVersions());			
						}				
					}
					else {
						Log.d(TAG,"don't need sync.");
					}
				}
			}
		}
	};
	
	BroadcastReceiver onGetTemperatureRecordCountByVersionService = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onGetTemperatureRecordCountByVersionService result=" + result);
			
			//"0" means success
			if (result.equals("0")) {
				final int count = intent.getExtras().getInt(COUNT);
				// Cost is cut to an int with a floor of 1: 0.4 gives 0 and then 1, and 3.7 gives
				// 3.
				final int cost  = ((int) intent.getExtras().getDouble(COST)) >= 1 ? (int) intent.getExtras().getDouble(COST) : 1;
				
				//ShowMessage
				if (count > 0) {
					runOnUiThread(new Runnable(){
						public void run() {
							// The message string is formatted with the count and the cost in that
							// order.
							Builder dialog = new AlertDialog.Builder(TemperatureListActivity.this).setMessage(getResources().getString(getStringId("tempsdk_sync_message"), count, cost));
							dialog.setPositiveButton(RHelper.getStringId(mContext, "tempsdk_submit"), new DialogInterface.OnClickListener()
				        	{@Override public void onClick(DialogInterface dialog, int which) {
								// Network is checked again at the moment of confirming, since time
								// may have passed since the count arrived. Cancel does nothing.
								if (NetworkHelper.haveInternet(TemperatureListActivity.this, false)) {
									callServiceSyncTemperatureRecordServiceFromList(versionDs.getLastVersions());
								}
				        	}});
				        	dialog.setNegativeButton(RHelper.getStringId(mContext, "tempsdk_cancel"), new DialogInterface.OnClickListener(){
				        		public void onClick(DialogInterface dialog, int which){
				        			 
				        		}
				        	});
				        	dialog.create().show();
						}
					});
				}
			}
		}
	};
	
	BroadcastReceiver onSyncTemperatureRecordServiceFromList = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onSyncTemperatureRecordServiceFromList result=" + result);
			
			//"0" means success
			if (result.equals("0")) {
				final String rowVersion = intent.getExtras().getString(VERSION);
				
				// An empty version leaves the stored one as it is. Otherwise it is inserted when
				// none exists and updated when one does.
				if (!rowVersion.equals("")) {

					if (versionDs.getLastVersions().equals("")) {
						Log.d(TAG,"insert rowVersion" + rowVersion);
						versionDs.insert(rowVersion);
					}
					else {
						Log.d(TAG,"update rowVersion" + rowVersion);
						versionDs.update(rowVersion);
					}
				}
				// The list is refreshed only when the sync succeeds.
				runOnUiThread(new Runnable(){
					public void run() {
						initialView();				
					}
				});				
			}
		}
	};
	
	BroadcastReceiver onGetTemperatureRecordByDateServiceFromList = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onGetTemperatureRecordByDateServiceFromList result=" + result);
			
			//"0" means success
			if (result.equals("0")) {
				//initial rowversion flag
				SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(TemperatureListActivity.this);
				Editor editor = defaultPreference.edit();
				// Setting the flag to 1 makes later visits to onCreate take the version-check path
				// instead of the full download.
				editor.putInt(PREF_TEMPERATURE_ROW_VERSION_FLAG, 1).apply();
			
				if (NetworkHelper.haveInternet(TemperatureListActivity.this, false)) {
					// Goes on to the version check so a stored version is in place for later
					// syncs.
					callServiceGetTemperatureRecordVersionService();
				}
			}
			
			// Unlike the sync receiver, this one refreshes the list even when the result is not
			// success.
			runOnUiThread(new Runnable(){
				public void run() {
					initialView();				
				}
			});
		}
	};
	
	private void callServiceGetTemperatureRecordByDateService() {
		Log.d(TAG, "callServiceGetTemperatureRecordByDateService");
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);

		//call service to get temperature records from server
		Calendar cal = Calendar.getInstance();
		// The end date gets " 24:00:00" and the start date, 30 days earlier, gets " 00:00:00". So
		// the window covers today in full and the 30 days before it.
		String strEndDate   = TemperatureRecordDataEntity.FORMAT_DATE.format(cal.getTime());
		//get last 30 days data to insert DB
		cal.add(Calendar.DATE, -30);
			
		String strStartDate = TemperatureRecordDataEntity.FORMAT_DATE.format(cal.getTime());
				
		strStartDate = strStartDate + " 00:00:00";
		strEndDate += " 24:00:00";
		
		Intent intent = new Intent();
		intent.setClass(this, GetTemperatureRecordByDateService.class);
		intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordByDateServiceFromList");
		// Credentials come from TemperatureStartup's static fields; SERVER_ID is sent empty.
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(START_DATE, strStartDate);
		intent.putExtra(END_DATE, strEndDate);
		intent.putExtra(SERVER_ID, "");	
		startService(intent);

	}
	/**
	 * Asks the server for its current record version; the answer arrives in
	 * onGetTemperatureRecordVersionService.
	 */
	private void callServiceGetTemperatureRecordVersionService() {
		Log.d(TAG, "callServiceGetTemperatureRecordVersionService");
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);
					
		Intent intent = new Intent();			
		intent.setClass(this, GetTemperatureRecordVersionService.class);
		intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordVersionService");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		startService(intent);
	}
	
	/**
	 * rowVersion is the locally stored version, so the server counts the records newer than it.
	 */
	private void callServiceGetTemperatureRecordCountByVersionService(String rowVersion) {			
		Log.d(TAG, "callServiceGetTemperatureRecordCountByVersionService version=" + rowVersion);			
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);
		
		Intent intent = new Intent();			
		intent.setClass(this, GetTemperatureRecordCountByVersionService.class);
		intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordCountByVersionService");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(VERSION, rowVersion);
		startService(intent);			
	}
	
	/**
	 * Syncs the records newer than rowVersion; the result comes back to
	 * onSyncTemperatureRecordServiceFromList with the new version.
	 */
	private void callServiceSyncTemperatureRecordServiceFromList(String rowVersion) {
		Log.d(TAG, "callServiceSyncTemperatureRecordServiceFromList version=" + rowVersion);			
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);
		
		Intent intent = new Intent();			
		intent.setClass(this, SyncTemperatureRecordService.class);
		intent.putExtra(FROM_ACTIVITY, "SyncTemperatureRecordServiceFromList");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(VERSION, rowVersion);
		startService(intent);			
	}
	
}
