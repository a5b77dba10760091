/*
 * Pulls breathing-training records for a date range from a SOAP web service and merges them into
 * the local breath table. onHandleIntent reads the credentials and range from the intent, runs
 * uploadData, and broadcasts the outcome with TAG as the action. uploadData first gathers the
 * server ids of local records in the range and sends them along with the range. It then applies
 * each returned row: status "U" or "A" updates or inserts by server id, and "D" deletes by server
 * id. The broadcast "result" is the server's flag, or "1" when any exception occurs.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGBreathRecordService extends ECGService{

	private static final String TAG="GetECGBreathRecordService";
	public Handler mHandler;
	
	@Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }
	
	@Override
    protected void onHandleIntent(Intent workIntent) {
		// Missing extras come back null; a null startDate or endDate makes uploadData throw inside
		// its try, so the broadcast still goes out with result "1".
		String id=workIntent.getStringExtra("id");
		String password=workIntent.getStringExtra("password");
		String startDate=workIntent.getStringExtra("startDate");
		String endDate=workIntent.getStringExtra("endDate");
		// The reply is broadcast rather than returned, so receivers must register for the action
		// TAG with the default category to see it.
		Intent localIntent=new Intent();
		localIntent.setAction(TAG);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This call blocks until the SOAP exchange and all local database writes finish, so the
		// broadcast always reports a completed or failed sync.
		Result tr=uploadData(id, password,startDate,endDate);
		localIntent.putExtra("json", tr.json);
		localIntent.putExtra("result", tr.result);
		sendBroadcast(localIntent);
	}
	
	public Result uploadData(String id, String password,String startDate,String endDate)
    {
		Result tr=new Result();
		try
        {	
			// The local query takes only the first ten characters of each date, while the SOAP
			// request below parses the full strings. A string shorter than ten characters throws
			// here, and the method returns result "1".
			ECGBreathRecordDataSource m_ECGHRRecordDataSource=new ECGBreathRecordDataSource(this.getApplicationContext());
			ArrayList<ECGBreathRecordDataEntity> 
				drList=m_ECGHRRecordDataSource.getECGBreathRecordByDate(startDate.substring(0, 10),endDate.substring(0, 10));
			// comma-separated server ids of the local records in range that already have one
			String strId="";
			// Worked example: local server ids 12, the default id, and 40 give strId "12,40". An
			// empty range gives strId "".
			for(int i=0;i<drList.size();i++)
			{
				if(!(drList.get(i).getServerId()==ECGHRRecordDataEntity.DEFAULT_SERVER_ID))
					if(strId.equals(""))
						strId=String.valueOf(drList.get(i).getServerId())+"";
						else
						strId=String.valueOf(strId)+","+String.valueOf(drList.get(i).getServerId());
			}
    		SoapObject request =new SoapObject("http://tempuri.org/","GetECGBreathRecord");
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
    		// Both bodyOut and setOutputSoapObject point at the same request object. dotNet=true
    		// makes ksoap2 encode the request in the form .NET services expect.
    		SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);soapEnvelope.bodyOut=request;
    		soapEnvelope.dotNet=true;
    		soapEnvelope.setOutputSoapObject(request);
    		// Registers ksoap2's date marshaller on this envelope so that date-typed values can be
    		// serialized and parsed.
    		new MarshalDate().register(soapEnvelope);
    		// pars and FORMAT_ISO8601 are not declared here, so they come from ECGService.
    		ECG_HttpTransportGolden androidHttpTransportGolden = new  ECG_HttpTransportGolden(pars.ECG_HR_URL);
    		androidHttpTransportGolden.debug=false;
    		// The call sends the envelope with this SOAP action and blocks until the reply fills
    		// bodyIn. Network or SOAP faults end up in the catch below.
    		androidHttpTransportGolden.call("http://tempuri.org/GetECGBreathRecord", soapEnvelope);
          	SoapObject result=(SoapObject)soapEnvelope.bodyIn;
          	Log.i(TAG,result.toString());
          	// The status flag is read before it is checked, and the JSON payload is read right
          	// after, so both properties must be present in every reply.
          	String resultFlag=result.getProperty("GetECGBreathRecord"+"Result").toString();
          	String jsonResult=result.getProperty("jsonECGBreath").toString();
          	// Any flag other than "0" leaves the local table untouched, and that flag is still
          	// passed back as the result.
          	if(resultFlag.equals("0"))
          	{
		          	JSONArray json=new JSONArray(jsonResult);	 
		          	for(int i=0;i<json.length();i++)
		            {
		            	if(json.getJSONObject(i)!=null)
		            	{
		            		// Rows with any other status are skipped. A missing "Status" key makes
		            		// getString throw, which aborts the loop; rows already written stay
		            		// written.
		            		if(json.getJSONObject(i).getString("Status").equals("U")||json.getJSONObject(i).getString("Status").equals("A"))
		            		{
				            	ECGBreathRecordDataEntity m_ECGBreathRecordDataEntity=new ECGBreathRecordDataEntity();
				            	// Numeric fields arrive as strings. A non-numeric value throws
				            	// NumberFormatException, caught below.
				            	m_ECGBreathRecordDataEntity.setLevel(Integer.valueOf(json.getJSONObject(i).getString("RecordLevel")));
				            	m_ECGBreathRecordDataEntity.setTrainingTime(Integer.valueOf(json.getJSONObject(i).getString("TrainingTime")));
				            	m_ECGBreathRecordDataEntity.setAvgHr(Integer.valueOf(json.getJSONObject(i).getString("AvgHR")));
				            	m_ECGBreathRecordDataEntity.setMaxHr(Integer.valueOf(json.getJSONObject(i).getString("MaxHR")));
				            	m_ECGBreathRecordDataEntity.setMinHr(Integer.valueOf(json.getJSONObject(i).getString("MinHR")));
				            	// Heart-rate detail is not part of this payload, so it is stored
				            	// as an empty string.
				            	m_ECGBreathRecordDataEntity.setHrDetail("");
				            	m_ECGBreathRecordDataEntity.setMemo(json.getJSONObject(i).getString("Memo"));
				            	m_ECGBreathRecordDataEntity.setMacAddress(json.getJSONObject(i).getString("MacAddress"));
				            	m_ECGBreathRecordDataEntity.setServerId(Integer.parseInt(json.getJSONObject(i).getString("ECGBreathId")));
				            	String recordTime=ECGHRRecordDataEntity.convertDateFromServer(json.getJSONObject(i).getString("RecordTime"));
				            	m_ECGBreathRecordDataEntity.setRecordTime(recordTime);
				            	// The update flag is set to 0 because the row is stored exactly as
				            	// the server has it.
				            	m_ECGBreathRecordDataEntity.setUpdate(0);
				            	// The lookup is by server id, so a record the server sends again
				            	// overwrites the local copy instead of duplicating it. The helper
				            	// comes from the static HeartRhythmNewActivity.instant; if that is
				            	// null, the NullPointerException is caught and the result is "1".
				            	if(HeartRhythmNewActivity.instant.getBreathDBHelper()
				            		    .checkServerExists(m_ECGBreathRecordDataEntity.getServerId()))
					    		{   
				            		Log.d(TAG,"updateECGHRRecord serverId="+m_ECGBreathRecordDataEntity.getServerId()+" "+ recordTime);
					    			HeartRhythmNewActivity.instant.getBreathDBHelper()
					    			.updateECGBreathRecord(m_ECGBreathRecordDataEntity);		
				            	}
				            	else
				            	{
				            		Log.d(TAG,"insertECGHRRecord serverId="+m_ECGBreathRecordDataEntity.getServerId()+" "+recordTime);
				            		HeartRhythmNewActivity.instant.getBreathDBHelper().insertECGBreathRecord(m_ECGBreathRecordDataEntity);
				            	}
		            		}
		            		else if(json.getJSONObject(i).getString("Status").equals("D"))
		            		{
		            			// Only the server id is read for deletes; the other fields of a
		            			// "D" row are ignored.
		            			Log.d(TAG,"deleteECGBreathRecord serverId="+Integer.parseInt(json.getJSONObject(i).getString("ECGBreathId")));
		            			HeartRhythmNewActivity.instant.getBreathDBHelper().
		            			deleteECGBreathRecordByServerId(Integer.parseInt(json.getJSONObject(i).getString("ECGBreathId")));	
		            		}
		            	}
		            }
          	}
          	tr.result=resultFlag;
        }
        catch (Exception e)
        {
        	Log.i(TAG,e.toString());
        	// Any exception turns into "1", including JSON, parse and database errors, so callers
        	// cannot tell the cause apart.
        	tr.result= "1";
        }
		return tr;
    }
    
    /**
     * Holds the values the broadcast sends. result starts at "1", so a run that never reaches an
     * assignment still reports failure.
     */
    public class Result
    {
    	public String json="";
    	public String result="1";
    }
}
