/*
 * Fetches heart-rate records for a date range from a SOAP web service and merges them into the
 * local heart-rate table. onHandleIntent picks the broadcast action from the "fromActivity" extra,
 * runs uploadData with the caller-supplied range and id list, and broadcasts the outcome.
 * uploadData sends the credentials, the range converted to ISO 8601, and strId. On flag "0" it
 * applies each returned row: "U" or "A" updates or inserts by server id, and "D" deletes. Any
 * exception gives result "1".
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGHRRecordByDateService extends ECGService{

	private static final String TAG="GetECGHRRecordByDateService";
	public Handler mHandler;
	
	@Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }
	
	@Override
    protected void onHandleIntent(Intent workIntent) {
		// fromActivity must be non-null. equals is called on it outside any try, so a null value
		// throws before anything is broadcast.
		String fromActivity=workIntent.getStringExtra("fromActivity");
		String id=workIntent.getStringExtra("id");
		String password=workIntent.getStringExtra("password");
		String startDate=workIntent.getStringExtra("startDate");
		String endDate=workIntent.getStringExtra("endDate");
		String strId=workIntent.getStringExtra("strId");
		Intent localIntent=new Intent();
		// Only these two caller names set an action. Any other value broadcasts an intent with no
		// action, which action-filtered receivers never get.
		if(fromActivity.equals("HeartRhythmChartActivity"))
		{
			localIntent.setAction("GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_CHART");
		}
		else if(fromActivity.equals("HeartRhythmHistoryActivity"))
		{
			localIntent.setAction("GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_HISTORY");
		}
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// strId comes straight from the caller, unlike the breath service, which builds it from
		// the local table.
		Result tr=uploadData(id, password,startDate,endDate,strId);
		localIntent.putExtra("json", tr.json);
		localIntent.putExtra("result", tr.result);
		sendBroadcast(localIntent);
	}
	
	public Result uploadData(String id, String password,String startDate,String endDate,String strId)
    {
		Result tr=new Result();
		try
        {		
			SoapObject request =new SoapObject("http://tempuri.org/","GetECGHRRecordByDate");
    		PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setValue(id);
            request.addProperty(pi);
            
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("password");
            pi1.setValue(password);
            request.addProperty(pi1);
            
            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("StartDate");
            // FORMAT.parse throws ParseException when a date does not match the entity's format.
            // The catch turns that into result "1" before any request is sent.
            pi2.setValue(FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(startDate)));
            request.addProperty(pi2);
            
            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("EndDate");
            pi3.setValue(FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(endDate)));
            request.addProperty(pi3);
            
            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("strId");
            pi4.setValue(strId);
            request.addProperty(pi4);
            
            Log.i(TAG,request.getName());
    		SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);soapEnvelope.bodyOut=request;
    		soapEnvelope.dotNet=true;
    		soapEnvelope.setOutputSoapObject(request);
    		new MarshalDate().register(soapEnvelope);
    		ECG_HttpTransportGolden androidHttpTransportGolden = new  ECG_HttpTransportGolden(pars.ECG_HR_URL);
    		androidHttpTransportGolden.debug=false;
    		// The call blocks until the reply arrives. The response properties
    		// "GetECGHRRecordByDateResult" and "jsonECGHR" are read by name, so they must match
    		// the server contract.
    		androidHttpTransportGolden.call("http://tempuri.org/GetECGHRRecordByDate", soapEnvelope);
          	SoapObject result=(SoapObject)soapEnvelope.bodyIn;
          	Log.i(TAG,result.toString());
          	String resultFlag=result.getProperty("GetECGHRRecordByDateResult").toString();
          	String jsonResult=result.getProperty("jsonECGHR").toString();
          	// When the flag is not "0", no local rows change, and the flag itself is returned as
          	// the result.
          	if(resultFlag.equals("0"))
          	{
		          	JSONArray json=new JSONArray(jsonResult);	 
		          	for(int i=0;i<json.length();i++)
		            {
		            	// Each row needs every key read below. A missing key throws partway
		            	// through the array, and rows already applied stay applied.
		            	if(json.getJSONObject(i)!=null)
		            	{
		            		if(json.getJSONObject(i).getString("Status").equals("U")||json.getJSONObject(i).getString("Status").equals("A"))
		            		{
				            	ECGHRRecordDataEntity m_ECGHRRecordDataEntity=new ECGHRRecordDataEntity();
				            	m_ECGHRRecordDataEntity.setHeartbeat(Integer.valueOf(json.getJSONObject(i).getString("Heartbeat")));
				            	m_ECGHRRecordDataEntity.setPressure(Integer.valueOf(json.getJSONObject(i).getString("Pressure")));
				            	m_ECGHRRecordDataEntity.setVitalityAge(Integer.valueOf(json.getJSONObject(i).getString("VitalityAge")));
				            	m_ECGHRRecordDataEntity.setEmoIndex(Integer.valueOf(json.getJSONObject(i).getString("EmoIndex")));
				            	m_ECGHRRecordDataEntity.setMacAddress(json.getJSONObject(i).getString("MacAddress"));
				            	m_ECGHRRecordDataEntity.setMemo(json.getJSONObject(i).getString("Memo"));
				            	// ECGHRId is the server's key for the record. It drives both the
				            	// existence check and the delete path.
				            	m_ECGHRRecordDataEntity.setServer_id(Integer.parseInt(json.getJSONObject(i).getString("ECGHRId")));
				            	String recordTime=ECGHRRecordDataEntity.convertDateFromServer(json.getJSONObject(i).getString("RecordTime"));
				            	m_ECGHRRecordDataEntity.setRecordTime(recordTime);
				            	m_ECGHRRecordDataEntity.setUpdate(0);
				            	// The existence check is by server id, so repeated syncs of the
				            	// same range update rows in place instead of inserting duplicates.
				            	if(HeartRhythmNewActivity.instant.getDBHelper()
				            		    .checkServerExists(m_ECGHRRecordDataEntity.getServer_id()))
					    		{   
				            		Log.d(TAG,"updateECGHRRecord serverId="+m_ECGHRRecordDataEntity.getServer_id()+" "+ recordTime);
					    			HeartRhythmNewActivity.instant.getDBHelper()
					    			.updateECGHRRecord(m_ECGHRRecordDataEntity);		
				            	}
				            	else
				            	{
				            		Log.d(TAG,"insertECGHRRecord serverId="+m_ECGHRRecordDataEntity.getServer_id()+" "+recordTime);
				            		HeartRhythmNewActivity.instant.getDBHelper().insertECGHRRecord(m_ECGHRRecordDataEntity);
				            	}
		            		}
		            		else if(json.getJSONObject(i).getString("Status").equals("D"))
		            		{
		            			Log.d(TAG,"deleteECGHRRecord serverId="+Integer.parseInt(json.getJSONObject(i).getString("ECGHRId")));
		            			HeartRhythmNewActivity.instant.getDBHelper().
		            			deleteECGHRRecordByServerId(Integer.parseInt(json.getJSONObject(i).getString("ECGHRId")));	
		            		}
		            	}
		            }
          	}
          	// This is reached only when nothing threw, so result is the server's flag as it came
          	// back.
          	tr.result=resultFlag;
        }
        catch (Exception e)
        {
        	Log.i(TAG,e.toString());
        	tr.result= "1";
        }
		return tr;
    }
    
    /**
     * The defaults describe a failed run: an empty json string and result "1".
     */
    public class Result
    {
    	public String json="";
    	public String result="1";
    }
}
