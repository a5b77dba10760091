/*
 * Asks a SOAP web service for the record count and a cost figure over a date range. onHandleIntent
 * forwards the credentials, range and caller-supplied strId to uploadData and broadcasts the two
 * numbers with the server flag under GET_ECG_HR_RECORD_COUNT_BY_DATE_SERVICE. No local database is
 * touched.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGHRRecordCountByDateService extends ECGService{

	private static final String TAG="GetCountByDateService";
	public Handler mHandler;
	
	@Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }
	
	@Override
    protected void onHandleIntent(Intent workIntent) {
		String id=workIntent.getStringExtra("id");
		String password=workIntent.getStringExtra("password");
		String startDate=workIntent.getStringExtra("startDate");
		String endDate=workIntent.getStringExtra("endDate");
		String strId=workIntent.getStringExtra("strId");
		Intent localIntent=new Intent();
		localIntent.setAction("GET_ECG_HR_RECORD_COUNT_BY_DATE_SERVICE");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		Result tr=uploadData(id, password,startDate,endDate,strId);
		// The count is sent as an int extra and the cost as a double extra, so receivers must read
		// them with the matching typed getters.
		localIntent.putExtra("jsonECGHRCount", tr.jsonECGHRCount);
		localIntent.putExtra("jsonECGHRCost", tr.jsonECGHRCost);
		localIntent.putExtra("result", tr.result);
		sendBroadcast(localIntent);
	}
	
	public Result uploadData(String id, String password,String startDate,String endDate,String strId)
    {
		Result tr=new Result();
		try
        {		
			SoapObject request =new SoapObject("http://tempuri.org/","GetECGHRRecordCountByDate");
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
            // Both dates must parse with ECGHRRecordDataEntity.FORMAT. They are re-emitted as ISO
            // 8601, the form the service takes.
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
    		androidHttpTransportGolden.call("http://tempuri.org/GetECGHRRecordCountByDate", soapEnvelope);
          	SoapObject result=(SoapObject)soapEnvelope.bodyIn;
          	Log.i(TAG,result.toString());
          	String resultFlag=result.getProperty("GetECGHRRecordCountByDateResult").toString();
          	// The numbers are read only on flag "0". Otherwise the broadcast carries count 0 and
          	// cost 0.0 with the server's flag.
          	if(resultFlag.equals("0"))
          	{
          		// Worked example: reply properties "15" and "2.5" become count 15 and cost 2.5. A
          		// non-numeric value throws, and the result falls back to "1", while any count
          		// already parsed stays in the Result.
          		int ecgHRCount=Integer.parseInt(result.getProperty("jsonECGHRCount").toString());
          		double ecgHRCost=Double.parseDouble(result.getProperty("jsonECGHRCost").toString());
          		tr.jsonECGHRCount=ecgHRCount;
          		tr.jsonECGHRCost=ecgHRCost;
          	}
          	// This assignment is skipped when parsing throws, so a reply with flag "0" but a bad
          	// number is reported as "1".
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
     * These defaults are what the broadcast carries when the call fails or the flag is not "0".
     */
    public class Result
    {
    	public int jsonECGHRCount=0;
    	public double jsonECGHRCost=0;
    	public String result="1";
    }
}
