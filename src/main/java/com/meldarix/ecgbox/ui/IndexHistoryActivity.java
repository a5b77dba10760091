/*
 * Shows a list of stored ECG index records with heart rate and HRV age, and updates three local
 * tables from web-service calls before redrawing the list: index records, composite measurements
 * and index results. onCreate first draws the list from the local database. When online, it then
 * starts a chain of started services. Each service reply comes back as a broadcast, and its
 * receiver stores a version, picks the next call, or ends the chain. The record and result version
 * stores decide between a 90-day fetch by date (store empty) and a version check followed by a
 * sync. The progress dialog shown at the start is cancelled on any failed reply, when a GetorSync
 * step finds no connection, or by refreshListView at the end of the chain.
 */
package com.meldarix.ecgbox.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGIndexRecordDataEntity;
import com.meldarix.ecgbox.database.ECGIndexRecordDataSource;
import com.meldarix.ecgbox.database.ECGIndexRecordVersionDataSource;
import com.meldarix.ecgbox.database.ECGIndexResultDataEntity;
import com.meldarix.ecgbox.database.ECGIndexResultVersionDataSource;
import com.meldarix.ecgbox.database.ECGMeasCompositeIndexDataEntity;
import com.meldarix.ecgbox.database.ECGMeasCompositeIndexDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.GetECGIndexRecordByDateService;
import com.meldarix.ecgbox.service.GetECGIndexRecordVersionService;
import com.meldarix.ecgbox.service.GetECGIndexResultByDateService;
import com.meldarix.ecgbox.service.GetECGIndexResultVersionService;
import com.meldarix.ecgbox.service.GetECGMeasCompositeIndexByDateService;
import com.meldarix.ecgbox.service.SyncECGIndexRecordService;
import com.meldarix.ecgbox.service.SyncECGIndexResultService;
import com.meldarix.ecgbox.service.SyncECGMeasCompositeIndexService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * mContext, mCustomTitleSupported, progressDialog, findViewByName, getStringId, setupNormalTitle
 * and onApiResponse are not declared here and come from the superclass chain.
 */
public class IndexHistoryActivity extends BaseActivity{
	private static final String TAG = "Index_HistoryActivity";
	
	/**
	 * Stays null if findView fails, and refreshListView uses it without a null check once it has
	 * rows to bind.
	 */
	ListView lv_index_history = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The application context is used for resource lookups and data sources that don't need
		// the activity itself.
		mContext = getApplicationContext();
		// Android requires requestWindowFeature before setContentView; calling it after content is
		// added throws an AndroidRuntimeException.
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.INDEX_LAYOUT.HISTORY);
		setupNormalTitle(this, RHelper.getStringId(mContext, ECG_RES.STRING.SI_HISTORY_TITLE));
		
		findView();
		
		// This record-version store decides below whether the first network call is a full fetch
		// by date or a version check.
		ECGIndexRecordVersionDataSource ds = new ECGIndexRecordVersionDataSource(mContext);
				
		// Each receiver fires only for broadcasts whose action equals this exact string, so
		// renaming an action means changing the sender too.
		IntentFilter filter = new IntentFilter("GetECGIndexRecordByDateServiceFromHistory");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetECGIndexRecordByDateService, filter);
		
		IntentFilter filter2 = new IntentFilter("GetECGIndexRecordVersionService");
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetECGIndexRecordVersionService, filter2);
		
		IntentFilter filter3 = new IntentFilter("SyncECGIndexRecordService");
		filter3.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onSyncECGIndexRecordService, filter3);
		
		// MeasComp
		IntentFilter filter4 = new IntentFilter("GetECGMeasCompositeIndexByDateServiceFromHistory");
		filter4.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetECGMeasCompositeIndexByDateService, filter4);
		
		IntentFilter filter5 = new IntentFilter("SyncECGMeasCompositeIndexServiceFromHistory");
		filter5.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onSyncECGMeasCompositeIndexService, filter5);
		
		// IndexResult
		IntentFilter filter6 = new IntentFilter("GetECGIndexResultByDateServiceFromHistory");
		filter6.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetECGIndexResultByDateService, filter6);
		
		IntentFilter filter7 = new IntentFilter("SyncECGIndexResultServiceFromHistory");
		filter7.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onSyncECGIndexResultService, filter7);
		
		IntentFilter filter8 = new IntentFilter("GetECGIndexResultVersionServiceFromHistory");
		filter8.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetECGIndexResultVersionService, filter8);
				
		Log.d(TAG, "ds.getLastVersions()=" + ds.getLastVersions());
		
		// Draws whatever is already in the local database, so the list is filled even offline,
		// before any service reply arrives.
		refreshListView();

		// call ws service
		if (Helper.network.haveInternet(this, false)) {
						
			// This indeterminate dialog stays up across the whole service chain until a receiver
			// or refreshListView cancels it.
			progressDialog = ProgressDialog.show(IndexHistoryActivity.this, "", getResources().getString(getStringId("ecg_processing")),true);
			
			// An empty stored version means records were never synced, so all of the last 90 days
			// are pulled; otherwise the server version is fetched to compare against the stored
			// one.
			if (ds.getLastVersions().equals("")) {
				CallService_GetECGIndexRecordByDate();	
			}
			else {
				CallService_GetECGIndexRecordVersion();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		// These calls must mirror the eight registrations in onCreate, because unregisterReceiver
		// throws IllegalArgumentException for a receiver that was never registered.
		unregisterReceiver(onGetECGIndexRecordByDateService);
		unregisterReceiver(onGetECGIndexRecordVersionService);
		unregisterReceiver(onSyncECGIndexRecordService);
		unregisterReceiver(onGetECGMeasCompositeIndexByDateService);
		unregisterReceiver(onSyncECGMeasCompositeIndexService);
		unregisterReceiver(onGetECGIndexResultByDateService);
		unregisterReceiver(onSyncECGIndexResultService);
		unregisterReceiver(onGetECGIndexResultVersionService);
		
		super.onDestroy();
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void findView() {
		try {

			// If the lookup throws, the error is only logged and lv_index_history keeps its null
			// value.
			lv_index_history = (ListView)findViewByName("lv_index_history");

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
	}
	
	private void refresh(){
		if (lv_index_history == null) {
			return ;
		}
		
		ECGIndexRecordDataSource ds = new ECGIndexRecordDataSource(getApplicationContext());
		ArrayList<ECGIndexRecordDataEntity> lastEntitys = ds.getAllECGIndexRecord(); 
	}


	/*
	 * call ws GetECGIndexRecordVersion
	 */
	private void CallService_GetECGIndexRecordVersion() {
		
		Intent it_service = new Intent();
		it_service.setClass(IndexHistoryActivity.this, GetECGIndexRecordVersionService.class);
		// No fromActivity extra is sent here, and the matching receiver listens on an action
		// without the FromHistory suffix.
		startService(it_service);
	}

	/*
	 * call ws GetECGIndexRecordByDate
	 */
	private void CallService_GetECGIndexRecordByDate() {				
    	
		
		Calendar cal = Calendar.getInstance(); // 目前時間
		String d_startday, d_endday, startday, endday;
		
		d_endday = ECGIndexRecordDataEntity.FORMAT_DATE.format(cal.getTime());// 目前日期
		// Calendar.add moves back 90 whole days and rolls over month and year boundaries, so the
		// range covers 91 calendar dates: the start day, today, and the 89 days between.
		cal.add(Calendar.DAY_OF_MONTH, -90);   //過去90天
		d_startday = ECGIndexRecordDataEntity.FORMAT_DATE.format(cal.getTime());// 過去日期
		startday = d_startday + " 00:00:00";
		// The end bound uses 24:00:00 rather than 23:59:59, so the range runs to the very end of
		// today.
		endday = d_endday + " 24:00:00";	

		Intent it_service = new Intent();
		it_service.setClass(IndexHistoryActivity.this, GetECGIndexRecordByDateService.class);
		
		it_service.putExtra("fromActivity","IndexHistoryActivity");
		it_service.putExtra("startDate", startday);
		it_service.putExtra("endDate", endday);
		it_service.putExtra("strId", "");
		startService(it_service);
	}
	
	/*
	 *  call ws to sync ECGIndexRecord
	 */
	private void CallService_SyncECGIndexRecord(String rowVersion) {				
		
		Intent it_service = new Intent();
		it_service.setClass(IndexHistoryActivity.this, SyncECGIndexRecordService.class);

		// The locally stored version is sent as the starting point; the reply carries a maxVersion
		// that the sync receiver saves.
		it_service.putExtra("version", rowVersion);
		startService(it_service);
	}
	
	/*
	 * Get ECGMeasCompsiteIndex or  Sync ECGMeasCompsiteIndex
	 */
	private void GetorSyncMeasCompositeIndexData() {
	
		if (Helper.network.haveInternet(this, false)) {
			
			// The branch is chosen from the index-result version store, not a
			// composite-measurement store, so both later data sets hang on this one stored
			// version.
			ECGIndexResultVersionDataSource ds = new ECGIndexResultVersionDataSource(this);
			
			if (ds.getLastVersions().equals("")) {
				CallService_GetECGMeasCompositeIndexByDate();	
			}
			else {
				// On this route, the reply receiver either syncs composite measurements (version
				// mismatch), which leads on to GetorSyncIndexResult, or ends the chain with a
				// refresh.
				CallService_GetECGIndexResultVersion();
			}
		}
		else{
			if ((progressDialog != null) && progressDialog.isShowing())
				progressDialog.cancel();
			
			// The chain stops here; the list keeps showing the local data drawn earlier.
			Toast.makeText(this, this.getResources().getString(this.getStringId("ecg_cannot_connect_to_internet")), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/*
	 *  call ws GetECGMeasCompositeIndexByDate
	 */
	private void CallService_GetECGMeasCompositeIndexByDate() {
		
		Calendar cal = Calendar.getInstance(); // 目前時間
		String d_startday, d_endday, startday, endday;
		
		d_endday = ECGMeasCompositeIndexDataEntity.FORMAT_DATE.format(cal.getTime());// 目前日期
		cal.add(Calendar.DAY_OF_MONTH, -90);   //過去90天
		d_startday = ECGMeasCompositeIndexDataEntity.FORMAT_DATE.format(cal.getTime());// 過去日期
		startday = d_startday + " 00:00:00";
		endday = d_endday + " 24:00:00";	

		Intent it_service = new Intent();
		it_service.setClass(IndexHistoryActivity.this, GetECGMeasCompositeIndexByDateService.class);
				
		it_service.putExtra("fromActivity","IndexHistoryActivity");
		it_service.putExtra("startDate", startday);
		it_service.putExtra("endDate", endday);
		it_service.putExtra("strId", "");
		startService(it_service);
	}
	/*
	 *  call ws to sync ECGMeasCompositeIndex
	 */
	private void CallService_SyncECGMeasCompositeIndex(String rowVersion) {				
		
		Intent it_service = new Intent();
		it_service.setClass(IndexHistoryActivity.this, SyncECGMeasCompositeIndexService.class);

		it_service.putExtra("fromActivity","IndexHistoryActivity");
		it_service.putExtra("version", rowVersion);
		startService(it_service);
	}
	
	/*
	 * Get ECGIndexResult by date or sync ECGIndexResult
	 */
	private void GetorSyncIndexResult() {
		
		if (Helper.network.haveInternet(this, false)) {

			ECGIndexResultVersionDataSource ds = new ECGIndexResultVersionDataSource(this);
			
			// After a by-date composite fetch this store is still empty on a first run, so results
			// are fetched by date too; on later runs it is non-empty and a sync is used instead.
			if (ds.getLastVersions().equals("")) {
				CallService_GetECGIndexResultByDate();	
			}
			else {
				// The same stored version that triggered the composite sync is passed here as the
				// result-sync starting point.
				CallService_SyncECGIndexResult(ds.getLastVersions());
			}
		}
		else{
			if ((progressDialog != null) && progressDialog.isShowing())
				progressDialog.cancel();
			
			Toast.makeText(this, this.getResources().getString(this.getStringId("ecg_cannot_connect_to_internet")), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/*
	 *  call ws GetECGIndexResultByDate
	 */
	private void CallService_GetECGIndexResultByDate() {				
    	
		
		Calendar cal = Calendar.getInstance(); // 目前時間
		String d_startday, d_endday, startday, endday;
		
		d_endday = ECGIndexResultDataEntity.FORMAT_DATE.format(cal.getTime());// 目前日期
		cal.add(Calendar.DAY_OF_MONTH, -90);   //過去90天
		d_startday = ECGIndexResultDataEntity.FORMAT_DATE.format(cal.getTime());// 過去日期
		startday = d_startday + " 00:00:00";
		endday = d_endday + " 24:00:00";	

		Intent it_service = new Intent();
		it_service.setClass(IndexHistoryActivity.this, GetECGIndexResultByDateService.class);
				
		it_service.putExtra("fromActivity","IndexHistoryActivity");
		it_service.putExtra("startDate", startday);
		it_service.putExtra("endDate", endday);
		it_service.putExtra("strId", "");
		startService(it_service);
	}
	/*
	 * call ws GetECGIndexResultVersion
	 */
	private void CallService_GetECGIndexResultVersion() {
		
		Intent it_service = new Intent();
		it_service.setClass(IndexHistoryActivity.this, GetECGIndexResultVersionService.class);
		it_service.putExtra("fromActivity","IndexHistoryActivity");
		startService(it_service);
	}
	/*
	 *  call ws to sync ECGIndexResult
	 */
	private void CallService_SyncECGIndexResult(String rowVersion) {				
		
		Intent it_service = new Intent();
		it_service.setClass(IndexHistoryActivity.this, SyncECGIndexResultService.class);

		it_service.putExtra("fromActivity","IndexHistoryActivity");
		it_service.putExtra("version", rowVersion);
		startService(it_service);
	}
	
	/*
	 * Get Records   : GetECGIndexRecordByDate
	 * RecordVersion :	GetECGIndexRecordVersion 
	 * Sync Record   :	SyncECGIndexRecordService
	 */
	BroadcastReceiver onGetECGIndexRecordByDateService =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	
			
			// A result of "0" is treated as success; any other value ends the chain in the else
			// branch.
			String result = intent.getExtras().getString("result");
			
			if (result.equals("0")){
				
				// After the 90-day fetch, the current server version is requested so that a
				// baseline can be stored.
				if (Helper.network.haveInternet(IndexHistoryActivity.this, false))
					CallService_GetECGIndexRecordVersion();
			}
			else {
				
				if ((progressDialog != null) && progressDialog.isShowing())
					progressDialog.cancel();
			}
			
			// onApiResponse receives every result, success or failure, after the branch has run.
			onApiResponse(result);
		}					
	};
	
	BroadcastReceiver onGetECGIndexRecordVersionService =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	

			String result = intent.getExtras().getString("result");
			
			if (result.equals("0")){
				
				String rowVersion =intent.getExtras().getString("version");
				
				ECGIndexRecordVersionDataSource ds = new ECGIndexRecordVersionDataSource(IndexHistoryActivity.this);
				
				// On a first run nothing is stored, so the server version becomes the baseline and
				// the chain skips the record sync.
				if (ds.getLastVersions().equals("")){
					
					Log.d(TAG, "onGetECGIndexRecordVersionService ds.insert rowVersion: " + rowVersion);
					ds.insert(rowVersion);
					
					GetorSyncMeasCompositeIndexData();
				}
				else {
					
					// Example: if stored "5" and server "8", the sync starts from "5" and its
					// receiver saves the returned maxVersion; if both are "8", the chain goes
					// straight on to composite measurements.
					if (!ds.getLastVersions().equals(rowVersion)) {
						
						CallService_SyncECGIndexRecord(ds.getLastVersions());						
					}
					else {
						
						GetorSyncMeasCompositeIndexData();						
					}
				}
			}
			else {
				
				if ((progressDialog != null) && progressDialog.isShowing())
					progressDialog.cancel();
			}
			
			onApiResponse(result);
		}					
	};
	
	BroadcastReceiver onSyncECGIndexRecordService =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	

			String result = intent.getExtras().getString("result");
			
			if (result.equals("0")){
				
				String max_rowVersion = intent.getExtras().getString("maxVersion");
				
				// An empty maxVersion leaves the stored version as it was; otherwise it is
				// inserted on first use and updated after that.
				if (!max_rowVersion.equals(""))
				{
						ECGIndexRecordVersionDataSource ds = new ECGIndexRecordVersionDataSource(IndexHistoryActivity.this);
						
						if (ds.getLastVersions().equals("")){
							
							Log.d(TAG, "onSyncECGIndexRecordService ds.insert rowVersion: " + max_rowVersion);
							ds.insert(max_rowVersion);
						}
						else {
							
							Log.d(TAG, "onSyncECGIndexRecordService ds.update rowVersion: " + max_rowVersion);
							ds.update(max_rowVersion);						
						}
				}				

				// The chain continues to composite measurements whether or not a version was
				// saved.
				GetorSyncMeasCompositeIndexData();
			}
			else {
				
				if ((progressDialog != null) && progressDialog.isShowing())
					progressDialog.cancel();
			}
			
			onApiResponse(result);
		}					
	};
	
	/*
	 * Get MeasComposite: GetECGMeasCompositeIndexByDate
	 * MeasComposite RecordVersion : GetECGIndexResultVersion
	 * Sync MeasComposite : SyncECGMeasCompositeIndex
	 */
	BroadcastReceiver onGetECGMeasCompositeIndexByDateService =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	

			String result = intent.getExtras().getString("result");
			
			if (result.equals("0")){
				
				// A successful composite fetch hands over to the index-result step, which chooses
				// between a fetch by date and a sync.
				GetorSyncIndexResult();
			}
			else {
				
				if ((progressDialog != null) && progressDialog.isShowing())
					progressDialog.cancel();
			}
			
			onApiResponse(result);
		}					
	};
	BroadcastReceiver onSyncECGMeasCompositeIndexService =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	

			String result = intent.getExtras().getString("result");
			
			if (result.equals("0")){
				
				// The chain goes on to the index results whether or not maxVersion is empty.
				GetorSyncIndexResult();
			}
			else {
				
				if ((progressDialog != null) && progressDialog.isShowing())
					progressDialog.cancel();
			}
			
			onApiResponse(result);
		}					
	};
	
	/*
	 * Get Result : GetECGIndexResultByDate
	 * Result RecordVersion : GetECGIndexResultVersion
	 * Sync Result: SyncECGIndexResultService
	 */
	BroadcastReceiver onGetECGIndexResultByDateService =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	

			String result = intent.getExtras().getString("result");
			
			if (result.equals("0")){
				// After the 90-day result fetch, the result version is requested so it can be
				// stored as a baseline.
				CallService_GetECGIndexResultVersion();
			}
			else {
				// On failure the chain ends with a redraw, and refreshListView cancels the dialog.
				refreshListView();
			}
			
			onApiResponse(result);
		}					
	};
	
	BroadcastReceiver onGetECGIndexResultVersionService =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	

			String result = intent.getExtras().getString("result");
			
			if (result.equals("0")){
				
				String rowVersion =intent.getExtras().getString("version");
				
				ECGIndexResultVersionDataSource ds = new ECGIndexResultVersionDataSource(IndexHistoryActivity.this);
				
				// An empty store here means results were just fetched by date, so the server
				// version is saved and the list redrawn without syncing.
				if (ds.getLastVersions().equals("")){
					
					Log.d(TAG, "onGetECGIndexResultVersionService ds.insert rowVersion: " + rowVersion);
					ds.insert(rowVersion);
					
					refreshListView();
				}
				else {
					
					// Example: stored "3", server "6": composite measurements sync from "3", then
					// GetorSyncIndexResult finds "3" stored and syncs results from it, and
					// onSyncECGIndexResultService saves the returned maxVersion and redraws; if
					// both are "6", the list is redrawn at once.
					if (!ds.getLastVersions().equals(rowVersion)) {
						
						CallService_SyncECGMeasCompositeIndex(ds.getLastVersions());						
					}
					else {
						
						refreshListView();						
					}
				}
			}
			else {
				
				if ((progressDialog != null) && progressDialog.isShowing())
					progressDialog.cancel();
			}
			
			onApiResponse(result);			
		}					
	};
	
	BroadcastReceiver onSyncECGIndexResultService =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	

			String result = intent.getExtras().getString("result");
			
			if (result.equals("0")){
				
				String max_rowVersion = intent.getExtras().getString("maxVersion");
				
				// As with records, an empty maxVersion keeps the old stored version; otherwise it
				// is inserted on first use and updated after that.
				if (!max_rowVersion.equals(""))
				{
						ECGIndexResultVersionDataSource ds = new ECGIndexResultVersionDataSource(IndexHistoryActivity.this);
						
						if (ds.getLastVersions().equals("")){
							
							Log.d(TAG, "onSyncECGIndexResultService ds.insert rowVersion: " + max_rowVersion);
							ds.insert(max_rowVersion);
						}
						else {
							
							Log.d(TAG, "onSyncECGIndexResultService ds.update rowVersion: " + max_rowVersion);
							ds.update(max_rowVersion);						
						}
				}				

				
			}
			
			// No dialog cancel is needed in either branch, because refreshListView always runs
			// next and cancels it.
			onApiResponse(result);
			
			refreshListView();			
		}					
	};
	
	private void refreshListView(){
		
		// Each map is one list row, holding the keys indexId, recordTime, memo, HeartRate and
		// HrvAge that the adapter and click handler read.
		ArrayList<HashMap<String, String>> receivedData = new ArrayList<HashMap<String, String>>();
		ArrayList<ECGIndexRecordDataEntity> entityArr ; 
		
		ECGIndexRecordDataSource ds = new ECGIndexRecordDataSource(IndexHistoryActivity.this);
		entityArr = ds.getAllECGIndexRecord();
		
		ECGMeasCompositeIndexDataSource measDS = new ECGMeasCompositeIndexDataSource(IndexHistoryActivity.this);
		ECGMeasCompositeIndexDataEntity measDE;
		if (entityArr != null) {
			
			for (int i=0;i<entityArr.size();i++) {
				
				// Composite measurements are joined to each record by its server id; a record with
				// no match gets null here.
				measDE = measDS.getMeasCompositeIndexDataByIndexID(entityArr.get(i).getServerId());				
				
				HashMap<String, String> dataHashTemp = new HashMap<String, String>();
				
				/*
				 *  ECGIndexRecord
				 */
				dataHashTemp.put("indexId", String.valueOf(entityArr.get(i).getServerId()));
				dataHashTemp.put("recordTime", entityArr.get(i).getRecordTimeHistory());
				dataHashTemp.put("memo", entityArr.get(i).getMemo());
				
				/*
				 * ECGMeasCompositeIndexData
				 */
				if (measDE != null) {

					// Values are rounded to whole numbers for display; for example 72.6 becomes
					// "73" and 72.4 becomes "72".
					dataHashTemp.put("HeartRate", String.valueOf(Math.round(measDE.getHeartRate())));
					dataHashTemp.put("HrvAge", String.valueOf(Math.round(measDE.getHRVAge())));
				}
				else {
					
					// "-1" marks a record with no measurement data, and the click handler checks
					// for it to refuse opening the detail screen.
					dataHashTemp.put("HeartRate", "-1");
					dataHashTemp.put("HrvAge", "-1");
				}		
				
				receivedData.add(dataHashTemp);
			}
		}
		
		/*
		 * bind list
		 */		
		if (receivedData.size() > 0) {
			
			IndexHistoryAdapter adapt = new IndexHistoryAdapter(this, receivedData);
			
			lv_index_history.setAdapter(adapt);
			// The listener is set again on every bind, so each refresh replaces it.
			lv_index_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					// These defaults are used when the clicked item is not a HashMap; a heartRate
					// of "-1" then sends the click to the no-data dialog.
					String indexId = "-1";
					String recordTime = "";
					String memo = "";

					String heartRate = "-1";
					String hrvAge = "-1";
								
					if (parent.getItemAtPosition(position) instanceof HashMap) {
						
						HashMap<String, String> historyData = (HashMap<String, String>)parent.getItemAtPosition(position);
						
						indexId = historyData.get("indexId");
						
						heartRate = historyData.get("HeartRate");
						hrvAge = historyData.get("HrvAge");
						
						recordTime = historyData.get("recordTime");
						memo = historyData.get("memo");
					}
					
					// If either value is missing, a dialog is shown; the detail screen gets only
					// indexId, recordTime and memo, not the rounded values.
					if ((heartRate.equals("-1")) || (hrvAge.equals("-1")))
						showNoDetailDataDialog();
					else{
						Intent intent = new Intent();
						intent.setClass(IndexHistoryActivity.this, IndexDetailRecordActivity.class);
						
						intent.putExtra("indexId", indexId);
						intent.putExtra("recordTime", recordTime);
						intent.putExtra("memo", memo);
						
						startActivity(intent);									
					}
				}				
			});
		}

		// Cancelling here closes the dialog opened in onCreate when a chain ends with a redraw.
		if ((progressDialog != null) && progressDialog.isShowing())
			progressDialog.cancel();
	}
	
	private void showNoDetailDataDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Message and button text are looked up by resource name through RHelper; the null
		// listener means the button only closes the dialog.
		builder.setMessage(RHelper.getStringId(getApplicationContext(), "ecg_no_detail_data"));
		builder.setPositiveButton(RHelper.getStringId(getApplicationContext(), "ecg_submit"), null);
		builder.create().show();
	}
}
