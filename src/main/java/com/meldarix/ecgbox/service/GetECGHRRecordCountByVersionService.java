/*
 * Asks a SOAP web service for the record count and a cost figure tied to a version string instead
 * of a date range. onHandleIntent forwards the credentials and the "version" extra to uploadData
 * and broadcasts count, cost and flag under GET_ECG_HR_RECORD_COUNT_BY_VERSION_SERVICE. The
 * request and reply handling match the count-by-date service except for the parameters.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGHRRecordCountByVersionService extends ECGService{

	private static final String TAG="GetCountService";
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
		// The version string is sent as-is with no parsing, so a null extra becomes a null
		// "Version" property, not an exception here.
		String version=workIntent.getStringExtra("version");
		Intent localIntent=new Intent();
		localIntent.setAction("GET_ECG_HR_RECORD_COUNT_BY_VERSION_SERVICE");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		Result tr=uploadData(id, password,version);
		localIntent.putExtra("jsonECGHRCount", tr.jsonECGHRCount);
		localIntent.putExtra("jsonECGHRCost", tr.jsonECGHRCost);
		localIntent.putExtra("result", tr.result);
		sendBroadcast(localIntent);
	}
	
	public Result uploadData(String id, String password,String version)
    {
		Result tr=new Result();
		try
        {		
			SoapObject request =new SoapObject("http://tempuri.org/","GetECGHRRecordCountByVersion");
    		PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setValue(id);
            request.addProperty(pi);
            
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("password");
            pi1.setValue(password);
            request.addProperty(pi1);
            
            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("Version");
            pi2.setValue(version);
            request.addProperty(pi2);
            
            Log.i(TAG,request.getName());
    		SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);soapEnvelope.bodyOut=request;
    		soapEnvelope.dotNet=true;
    		soapEnvelope.setOutputSoapObject(request);
    		new MarshalDate().register(soapEnvelope);
    		ECG_HttpTransportGolden androidHttpTransportGolden = new  ECG_HttpTransportGolden(pars.ECG_HR_URL);
    		androidHttpTransportGolden.debug=false;
    		// This blocks until the reply is in bodyIn. A network or SOAP fault is caught below
    		// and reported as "1".
    		androidHttpTransportGolden.call("http://tempuri.org/GetECGHRRecordCountByVersion", soapEnvelope);
          	SoapObject result=(SoapObject)soapEnvelope.bodyIn;
          	Log.i(TAG,result.toString());
          	String resultFlag=result.getProperty("GetECGHRRecordCountByVersionResult").toString();
          	// Count and cost are taken only when the flag is "0". Any other flag is returned
          	// unchanged, with count 0 and cost 0.0.
          	if(resultFlag.equals("0"))
          	{
          		// Integer.parseInt and Double.parseDouble throw on non-numeric text, which turns
          		// the result into "1" even though the server reported "0".
          		int ecgHRCount=Integer.parseInt(result.getProperty("jsonECGHRCount").toString());
          		double ecgHRCost=Double.parseDouble(result.getProperty("jsonECGHRCost").toString());
          		tr.jsonECGHRCount=ecgHRCount;
          		tr.jsonECGHRCost=ecgHRCost;
          	}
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
     * result starts at "1", so the broadcast reports failure unless the server's flag is reached
     * and assigned.
     */
    public class Result
    {
    	public int jsonECGHRCount=0;
    	public double jsonECGHRCost=0;
    	public String result="1";
    }
}
