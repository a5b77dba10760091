/*
 * Lists the stored heart rhythm records and keeps them in step with a remote copy through
 * background services whose replies arrive as broadcasts. On create, the list is filled from the
 * local database and four receivers are registered. Then, if online, either a 30-day fetch by date
 * or a version check starts. A successful date fetch sets a flag and chains the version check; a
 * newer remote version leads to a count request, a confirm dialog, then a sync that stores the
 * returned maximum version and reloads the list. Each service call shows the shared progress
 * dialog, and each receiver cancels it first.
 */
package com.meldarix.ecgbox.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRVersionDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.service.GetECGHRRecordByDateService;
import com.meldarix.ecgbox.service.GetECGHRRecordCountByVersionService;
import com.meldarix.ecgbox.service.GetECGHRRecordVersionService;
import com.meldarix.ecgbox.service.SyncECGHRRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class HeartRhythmHistoryActivity extends BaseActivity {
	private static final String TAG = "HR_HistoryActivity";
	
    /**
     * Set from a successful version reply. After that it is only logged or stored as the first
     * baseline.
     */
    String RemoteVersion = "";
    
	// History
	ListView lv_hr_history = null;
	
	/**
	 * Holds the last synced version string, where an empty string means none has been stored yet.
	 */
	ECGHRVersionDataSource ds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.HISTORY);
		setupNormalTitle(HeartRhythmHistoryActivity.this,Helper.R.getStringId(mContext,ECG_RES.STRING.HR_HISTORY_TITLE));
		findView();
		ds = new ECGHRVersionDataSource(mContext);
		// The list is filled from local data before any network call, so it shows records even
		// offline.
		refresh();
		
		// Every receiver is registered before the service calls at the end of onCreate, so a reply
		// cannot arrive before its receiver exists.
		IntentFilter filter = new IntentFilter("GET_ECG_HR_RECORD_VERSION_SERVICE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);  
        registerAppReceiver(onGetECGHRRecordVersionService, filter);  
        
        IntentFilter filter2 = new IntentFilter("GET_ECG_HR_RECORD_COUNT_BY_VERSION_SERVICE");
        filter2.addCategory(Intent.CATEGORY_DEFAULT);  
        registerAppReceiver(onGetECGHRRecordCountByVersionService, filter2);  
        
        IntentFilter filter3 = new IntentFilter("SYNC_ECG_HR_RECORD_SERVICE_FROM_HISTORY");
        filter3.addCategory(Intent.CATEGORY_DEFAULT);  
        registerAppReceiver(onSyncECGHRRecordService, filter3);  
        
        IntentFilter filter4 = new IntentFilter("GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_HISTORY");
        filter4.addCategory(Intent.CATEGORY_DEFAULT);  
        registerAppReceiver(onGetECGHRRecordByDateServiceFromHistory, filter4);
		
        Log.d(TAG,"ds.getLastVersions()=" + ds.getLastVersions());
		// Without a connection nothing is requested and only the local list is shown.
		if(Helper.network.haveInternet(this, false))
		{
			// A full 30-day fetch runs when no version is stored, or when the flag is still 0. The
			// flag becomes 1 only after a successful date fetch, so after that the cheaper version
			// check is used.
			if (ds.getLastVersions().equals(""))
			{
				CallService_GetECGHRRecordByDateService();
			}
			else
			{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				if(sp.getInt("PREF_ECG_HISTORY_ROW_VERSION_FLAG", 0) == 0)
				{
					CallService_GetECGHRRecordByDateService();
				}
				else
				{
					CallService_GetECGHRRecordVersion();
				}
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the same four receivers registered in onCreate; the two lists must stay
		// paired.
		unregisterReceiver(onGetECGHRRecordVersionService);
		unregisterReceiver(onGetECGHRRecordCountByVersionService);
		unregisterReceiver(onSyncECGHRRecordService);
		unregisterReceiver(onGetECGHRRecordByDateServiceFromHistory);
		super.onDestroy();
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 an export flag can be passed, and RECEIVER_NOT_EXPORTED keeps other apps
		// from delivering to these receivers.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * The public View parameter matches the signature used by layout onClick attributes.
	 */
	public void goToNumberMean(View v) {
		Intent intent = new Intent();
		intent.setClass(HeartRhythmHistoryActivity.this, HeartRhythmNumberMeansActivity.class);
		startActivity(intent);
	}
	
	private void findView() {
		try {
			// If the lookup fails, the error is logged and the field stays null, so refresh
			// returns early.
			lv_hr_history = (ListView) findViewByName("lv_hr_history");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Reloads every record from the database and builds a new adapter each time it runs. It is
	 * called on create and after the date fetch and sync replies.
	 */
	private void refresh() {
		HeartRhythmHistoryAdapter adapter;
		ArrayList<ECGHRRecordDataEntity> list;
		
		if(lv_hr_history == null)
			return;
		
		list = new ECGHRRecordDataSource(getApplicationContext()).getAllECGHRRecord();
		
		adapter = new HeartRhythmHistoryAdapter(getApplicationContext(), list);
		
		adapter.setEvent(onEditMemoClick);
		
		adapter.setListItemEvent(onListItemClick);
		
		lv_hr_history.setAdapter(adapter);
	}
	
	/**
	 * Reads the record from the tapped view's tag, opens the notepad with it and closes this
	 * screen. Edit-memo clicks do the same.
	 */
	View.OnClickListener onListItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ECGHRRecordDataEntity dataEntity = (ECGHRRecordDataEntity) v.getTag();
			
			Intent intent = new Intent();
			intent.setClass(HeartRhythmHistoryActivity.this, HeartRhythmNotepadActivity.class);
			intent.putExtra("data", dataEntity);
			startActivity(intent);
			HeartRhythmHistoryActivity.this.finish();
		}
	};
	
	View.OnClickListener onEditMemoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ECGHRRecordDataEntity dataEntity = (ECGHRRecordDataEntity) v.getTag();
			
			Intent intent = new Intent();
			intent.setClass(HeartRhythmHistoryActivity.this, HeartRhythmNotepadActivity.class);
			intent.putExtra("data", dataEntity);
			startActivity(intent);
			
			HeartRhythmHistoryActivity.this.finish();
		}
	};
	
	/**
	 * A result of "0" counts as success, and onApiResponse sees every result. On success the flag
	 * is set to 1 and the version check is chained. The list is reloaded whatever the result.
	 */
	BroadcastReceiver onGetECGHRRecordByDateServiceFromHistory = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.cancel();
			
			String result = intent.getExtras().getString("result");
			onApiResponse(result);
			if (result.equals("0")) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HeartRhythmHistoryActivity.this);
				sp.edit().putInt("PREF_ECG_HISTORY_ROW_VERSION_FLAG", 1).apply();
				
				if(Helper.network.haveInternet(HeartRhythmHistoryActivity.this, false)){
					CallService_GetECGHRRecordVersion();
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};
	
	//取得「版本資訊」服務的執行結果
	BroadcastReceiver onGetECGHRRecordVersionService = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.cancel();

			String result = intent.getExtras().getString("result");
			onApiResponse(result);
			if (result.equals("0")) {
				RemoteVersion = intent.getExtras().getString("version");
				
				if (ds.getLastVersions().equals(""))
				{
					Log.d(TAG,"onGetECGHRRecordVersionService ds.insert rowVersion" + RemoteVersion);
					ds.insert(RemoteVersion);
				}
				else if(ds.checkNeedDownload(RemoteVersion))
				{
					Log.i(TAG,"onGetECGHRRecordVersionService data not same, must be sync");
					if(Helper.network.haveInternet(HeartRhythmHistoryActivity.this, false)){
						CallService_GetECGHRRecordCountByVersionService(ds.getLastVersions());
					}
				}
				else
				{
					Log.i(TAG,"onGetECGHRRecordVersionService RemoteVersion=" + RemoteVersion + " ds.getLastVersions=" + ds.getLastVersions());
				}
				
			}
		}
	};
	
	//BroadcastReceiver for CallService_GetECGHRRecordCountByVersionService
	BroadcastReceiver onGetECGHRRecordCountByVersionService = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.cancel();

			String result = intent.getExtras().getString("result");
			onApiResponse(result);
			
			if (result.equals("0")) {
				final int jsonECGHRCount = intent.getExtras().getInt("jsonECGHRCount");
				// The cost is truncated to int with a floor of 1: 0.4 becomes 0 and is raised to
				// 1, while 3.7 becomes 3.
				final int jsonECGHRCost = (int)intent.getExtras().getDouble("jsonECGHRCost") < 1? 1 : (int)intent.getExtras().getDouble("jsonECGHRCost");
				if (jsonECGHRCount > 0)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(HeartRhythmHistoryActivity.this)
							.setMessage(getResources().getString(getStringId("ecg_heart_rhythm_history_sync_message"),jsonECGHRCount,jsonECGHRCost))
							.setPositiveButton(Helper.R.getStringId(mContext, "ecg_confirm"),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(Helper.network.haveInternet(HeartRhythmHistoryActivity.this, false)){
										CallService_SyncECGHRRecordService(ds.getLastVersions());
									}
								}
							})
							.setNegativeButton(Helper.R.getStringId(mContext, "ecg_cancel"),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create()
							.show();
						}
					});
				}
			}
		}
	};
	
	//BroadcastReceiver for CallService_SyncECGHRRecordService
	BroadcastReceiver onSyncECGHRRecordService = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.cancel();

			String result = intent.getExtras().getString("result");
			onApiResponse(result);
			
			if (result.equals("0")) {
				String maxVersion = intent.getExtras().getString("maxVersion");
				if(!maxVersion.equals(""))
				{
					if (ds.getLastVersions().equals(""))
					{
						Log.d(TAG,"onSyncECGHRRecordService ds.insert rowVersion" + maxVersion);
						ds.insert(maxVersion);
					}
					else
					{
						Log.d(TAG,"onSyncECGHRRecordService ds.update rowVersion" + maxVersion);
						ds.update(maxVersion);
					}
				}
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};
	
	/**
	 * Requests the last 30 days. The end day is formatted before the calendar moves back, so that
	 * step must stay first.
	 */
	private void CallService_GetECGHRRecordByDateService() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		
		Calendar calendar = Calendar.getInstance();
		String endDate = ECGHRRecordDataEntity.FORMAT_DATE.format(calendar.getTime());
		String startDate = "";
		
		calendar.add(Calendar.DATE, -30);
		
		startDate = ECGHRRecordDataEntity.FORMAT_DATE.format(calendar.getTime());
		
		// Adds times so the range runs from the start of the earliest day to the end of today,
		// written as 24:00:00.
		startDate = startDate + " 00:00:00";
		endDate = endDate + " 24:00:00";
		
		Intent intent = new Intent();
		intent.setClass(HeartRhythmHistoryActivity.this, GetECGHRRecordByDateService.class);
		intent.putExtra("fromActivity", "HeartRhythmHistoryActivity");
		intent.putExtra("id", ECGBox.startup.username);
		intent.putExtra("password", ECGBox.startup.password);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate",  endDate);
		intent.putExtra("strId", "");
		startService(intent);
	}
	
	private void CallService_GetECGHRRecordVersion() {
		// Each call replaces the shared progressDialog field, so a receiver cancels only the most
		// recently shown dialog.
		progressDialog = ProgressDialog.show(HeartRhythmHistoryActivity.this, "", getResources().getString(getStringId("ecg_processing")), true);
		
		Intent intent = new Intent();
		intent.setClass(HeartRhythmHistoryActivity.this, GetECGHRRecordVersionService.class);
		intent.putExtra("id", ECGBox.startup.username);
		intent.putExtra("password", ECGBox.startup.password);
		startService(intent);
	}
	
	private void CallService_GetECGHRRecordCountByVersionService(String version) {
		progressDialog = ProgressDialog.show(HeartRhythmHistoryActivity.this, "", getResources().getString(getStringId("ecg_processing")), true);
		
		Intent intent = new Intent();
		intent.setClass(HeartRhythmHistoryActivity.this, GetECGHRRecordCountByVersionService.class);
		intent.putExtra("id", ECGBox.startup.username);
		intent.putExtra("password", ECGBox.startup.password);
		// Sends the locally stored last version, the one checkNeedDownload judged out of date.
		intent.putExtra("version", version);
		startService(intent);
	}
	
	private void CallService_SyncECGHRRecordService(String version) {
		progressDialog = ProgressDialog.show(HeartRhythmHistoryActivity.this, "", getResources().getString(getStringId("ecg_processing")), true);
		
		Intent intent = new Intent();
		intent.setClass(HeartRhythmHistoryActivity.this, SyncECGHRRecordService.class);
		intent.putExtra("fromActivity", "HeartRhythmHistoryActivity");
		intent.putExtra("id", ECGBox.startup.username);
		intent.putExtra("password", ECGBox.startup.password);
		// Syncs from the stored last version. The reply's maxVersion then replaces it.
		intent.putExtra("version", version);
		startService(intent);
	}
}
