/*
 * Uploads a reply to a message through the UploadMessageReplay SOAP call and broadcasts the
 * outcome under UrgeNewMessage.UploadMsgReplyService. onHandleIntent builds the broadcast, runs
 * uploadData on the incoming intent and puts its return value in the result extra. uploadData
 * sends the stored user name and password plus the intent's messId and message extras.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.UrgeNewMessage;

public class UgreUplaodMsgReplayService extends MainService {

    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcast = new Intent();
        broadcast.setAction(UrgeNewMessage.UploadMsgReplyService);
        broadcast.addCategory("android.intent.category.DEFAULT");


        // uploadData runs before sendBroadcast, so the broadcast goes out only once the upload has
        // finished or failed.
        broadcast.putExtra("result", uploadData(intent));
        sendBroadcast(broadcast);

    }



    public String uploadData(Intent intent){


        try {
            String SOAP_ACTION = "http://tempuri.org/UploadMessageReplay";
            SoapObject soapRequest = new SoapObject("http://tempuri.org/",
                    "UploadMessageReplay");
            PropertyInfo User = new PropertyInfo();
            User.setName("id");
            User.setValue(userinfo.getUserName());

            soapRequest.addProperty(User);


            PropertyInfo Pass = new PropertyInfo();
            Pass.setName("password");
            Pass.setValue(userinfo.getUserPwd());

            soapRequest.addProperty(Pass);


            PropertyInfo messId = new PropertyInfo();
            messId.setName("messId");
            // A missing extra gives null, which is placed in the request as it is.
            messId.setValue(intent.getStringExtra("messId"));

            soapRequest.addProperty(messId);

            PropertyInfo message = new PropertyInfo();
            message.setName("message");
            message.setValue(intent.getStringExtra("message"));

            soapRequest.addProperty(message);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = soapRequest;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapRequest);

            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://soap.service.example/WebService/Cheering.asmx");

            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject resultString = (SoapObject) envelope.bodyIn;

            // On success, the result extra holds the server's UploadMessageReplayResult text.
            return resultString.getProperty("UploadMessageReplayResult")
                    .toString();
        } catch (Exception e) {
            // A failure reports the exception's message instead of a server code, so receivers get
            // free text here, or null for an exception that carries no message.
            return e.getMessage();
        }

    }

}
