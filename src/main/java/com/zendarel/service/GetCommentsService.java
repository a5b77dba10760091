/*
 * Fetches the comment text for one comment id from the history web service and sends it back to
 * CommentDetailActivity in a broadcast. onHandleIntent builds the reply intent first and passes it
 * into callService. callService fills the "comments" extra directly and returns the server code,
 * which then goes into "result". Credentials come from the inherited userinfo.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.CommentDetailActivity;

public class GetCommentsService extends MainService {

    //宣告 Handler
    public Handler mHandler;
    public String strMessgae;
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        mHandler=new Handler();
    }

    public GetCommentsService() {

        super();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // This is -1 when the caller leaves out commentId, and the value is sent to the server
        // unchanged.
        int commentId=intent.getIntExtra("commentId",-1);

        Intent IT=new Intent();
        IT.setAction(CommentDetailActivity.GetCommentsServiceCode);
        IT.addCategory(Intent.CATEGORY_DEFAULT);

        // callService writes onto IT itself, so it needs the broadcast intent rather than a fresh
        // one.
        String strResult=callService(IT,commentId);

        IT.putExtra("result", strResult); //0為成功
        sendBroadcast(IT);
    }

    /**
     * Returns the text of GetCommentsResult, or an empty string if the request or response
     * handling throws before that value is read.
     */
    public String callService(Intent IT,int commentId)
    {
        String result="";

        try
        {
            String URL = "https://ws.vendor.example/WebService/HistoryRecord.asmx";

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "GetComments";
            final String SOAP_ACTION = "http://tempuri.org/GetComments";

            SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi = new PropertyInfo();

            pi.setName("userAccount");
            pi.setValue(userinfo.getUserName());
            soapObject.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("password");
            pi.setValue(userinfo.getUserPwd());
            soapObject.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("commentId");
            pi.setValue(commentId);
            soapObject.addProperty(pi);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.bodyOut = soapObject;
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapObject);

            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            HttpTransportGolden httpTransport = new HttpTransportGolden(URL);

            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapObject response=(SoapObject) soapEnvelope.bodyIn;

            result=response.getProperty(METHOD_NAME + "Result").toString();

            // Only a "0" code reads the comments property. Any other code stores an empty comments
            // string, so the key is present whenever a code came back. It is absent only when an
            // exception cut the call short.
            if(result.equals("0"))
            {
                IT.putExtra("comments",response.getProperty("comments").toString());
            }
            else
            {
                IT.putExtra("comments","");
            }

        }//end try
        catch (Exception e)
        {

        }//end catch

        return result;
    }//end callService
}//end class
