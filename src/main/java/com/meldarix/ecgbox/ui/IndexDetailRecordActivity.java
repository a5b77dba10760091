/*
 * Builds a detail list for one measurement from two database sources, both keyed by the index id
 * passed in the intent. Rows are maps tagged with a "ContentType" value and added in a fixed
 * order: RR spread, then heart rate with HRV age, then each stored index result, then the SDNN,
 * HF, LF and LF/HF composite. IndexResultAdapter renders the rows, and the record time is shown
 * only when at least one row was built.
 */
package com.meldarix.ecgbox.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGIndexResultDataEntity;
import com.meldarix.ecgbox.database.ECGIndexResultDataSource;
import com.meldarix.ecgbox.database.ECGMeasCompositeIndexDataEntity;
import com.meldarix.ecgbox.database.ECGMeasCompositeIndexDataSource;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class IndexDetailRecordActivity extends BaseActivity {
	private static final String TAG = "IndexDetailRecordActivity";
	ListView lv_index_detail=null;
	TextView tv_index_record_time=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.INDEX_LAYOUT.DETAIL);
		setupNormalTitle(this, RHelper.getStringId(mContext,ECG_RES.STRING.SI_HISTORY_TITLE));
		
		findView();
		
		// indexId has to be an integer string, since Integer.valueOf throws otherwise; memo is
		// compared against "HCare" later, so it has to be present.
		String ecgSleepIndexId=getIntent().getStringExtra("indexId");
		String recordTime=getIntent().getStringExtra("recordTime");
		String memo=getIntent().getStringExtra("memo");
		
		setListData(ecgSleepIndexId,recordTime,memo);
	}

	private void findView(){
		// Lookup failures are only logged here; setListData still uses both views afterwards.
		try{
			lv_index_detail=(ListView)findViewByName("lv_index_detail");
			tv_index_record_time=(TextView)findViewByName("tv_index_detail_recordTime");
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,e.toString());
		}
	}
	

	private void setListData(String indexId,String recordTime,String memo){
		// Each map is one row, and its "ContentType" entry tells which kind of row it is.
		ArrayList<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
		IndexResultAdapter adapter;
		
		ECGMeasCompositeIndexDataSource measDao=new ECGMeasCompositeIndexDataSource(getApplicationContext());
		// With no composite record, the RR spread, heart rate and composite rows are all skipped,
		// and only index results can appear.
		ECGMeasCompositeIndexDataEntity measEntity=measDao.getMeasCompositeIndexDataByIndexID(Integer.valueOf(indexId));
		
		if(measEntity!=null){
			float rrSpread_h=measEntity.getRRSpread();
			Log.d(TAG,"rrSpread: "+measEntity.getRRSpread());
			HashMap<String,String> map =new HashMap<String,String>();
			map.put("ContentType", "rrSpread");
			// Uses the default locale with one decimal place, so 12.34 becomes "12.3%", and some
			// locales use a comma as the separator.
			map.put("rrSpread", String.valueOf( String.format("%3.1f", rrSpread_h)) +"%");
			data.add(map);
		}
		
		if(measEntity!=null){
			// Float values are rounded to the nearest whole number, so 72.5 shows as 73.
			int heartRate=Math.round(measEntity.getHeartRate());
			int vitalityAge=Math.round(measEntity.getHRVAge());
			
			HashMap<String,String> map =new HashMap<String,String>();
			map.put("ContentType", "Hr_Age");
			map.put("HeartRate", String.valueOf(heartRate));
			map.put("HrvAge", String.valueOf(vitalityAge));
			data.add(map);
		}
		
		ECGIndexResultDataSource indexResultDataSource = new ECGIndexResultDataSource(getApplicationContext());
    	ArrayList<ECGIndexResultDataEntity> indexResultEntityList=indexResultDataSource.getIndexResultDataByIndexID(Integer.valueOf(indexId));
		if(indexResultEntityList!=null){
			
        	for (ECGIndexResultDataEntity indexResultEntity : indexResultEntityList) {
        		
        		//unless memo is "HCare", these standard HRV parameters are not shown
        		
        		boolean needCheck= !memo.equals("HCare") && 
        				(indexResultEntity.getIndexParamTypeId()==4 ||
        				 indexResultEntity.getIndexParamTypeId()==5 ||
        				 indexResultEntity.getIndexParamTypeId()==6 ||
        				 indexResultEntity.getIndexParamTypeId()==8 || 
        				 indexResultEntity.getIndexParamTypeId()==9 || 
        				 indexResultEntity.getIndexParamTypeId()==11);
        	       
        		if(!needCheck) {

	        		HashMap<String,String> map =new HashMap<String,String>();
					map.put("ContentType", "Result");
					map.put("IndexParamTypeId", String.valueOf(indexResultEntity.getIndexParamTypeId()));
	        		map.put("IndexName", indexResultEntity.getIndexName());
					map.put("IndexValue", String.valueOf(indexResultEntity.getIndexValue()));
					data.add(map);
        		}
			}
		}
		
		if(measEntity!=null){
		 //convert to decimal format
        String strSDNN = new DecimalFormat("#.#").format(measEntity.getSdnn());
        String strHF = new DecimalFormat("#.#").format(measEntity.getHF());
        String strLF = new DecimalFormat("#.#").format(measEntity.getLF());
        String strLFHF = new DecimalFormat("#.#").format(measEntity.getLFHF());
        
		HashMap<String,String> map =new HashMap<String,String>();
		map.put("ContentType", "MeasComposite");
		map.put("SDNN", strSDNN);
		map.put("HF", strHF);
		map.put("LF", strLF);
		map.put("LFHF", strLFHF);
		
		data.add(map);
		}
		
		// With no rows, no adapter is set and the record time stays unset.
		if(data.size()>0){
			adapter=new IndexResultAdapter(this, data);
			lv_index_detail.setAdapter(adapter);
			this.tv_index_record_time.setText(recordTime);
		}
	}
}
