/*
 * Uploads a message to a list of groups through the UploadMessageByGroupIdList SOAP call and
 * broadcasts the outcome. onHandleIntent runs uploadData on the incoming intent and sends its
 * return value as the result extra. The action used is UrgeNewMessage.UploadMsgReplyService, the
 * same action UgreUplaodMsgReplayService uses, so a receiver cannot tell the two senders apart by
 * action alone.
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

public class UgreUploadMyMsgService extends MainService
{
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


        broadcast.putExtra("result", uploadData(intent));
        sendBroadcast(broadcast);

    }


    /**
     * Sends the stored user name and password with the message and groupIdFList extras, and
     * returns the server's result text.
     */
    public String uploadData(Intent intent){

        try {
            String SOAP_ACTION = "http://tempuri.org/UploadMessageByGroupIdList";
            SoapObject soapRequest = new SoapObject("http://tempuri.org/", "UploadMessageByGroupIdList");

            PropertyInfo User = new PropertyInfo();
            User.setName("id");
            User.setValue(userinfo.getUserName());

            soapRequest.addProperty(User);

            PropertyInfo Pass = new PropertyInfo();
            Pass.setName("password");
            Pass.setValue(userinfo.getUserPwd());

            soapRequest.addProperty(Pass);

            PropertyInfo message = new PropertyInfo();
            message.setName("message");
            message.setValue(intent.getStringExtra("message"));

            soapRequest.addProperty(message);

            PropertyInfo groupIdFList = new PropertyInfo();
            groupIdFList.setName("groupIdFList");
            // The group list goes out as one string taken straight from the groupIdFList extra;
            // this method neither splits nor checks it.
            groupIdFList.setValue(intent.getStringExtra("groupIdFList"));

            soapRequest.addProperty(groupIdFList);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = soapRequest;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapRequest);

            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://soap.service.example/WebService/Cheering.asmx");

            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapObject resultString = (SoapObject) envelope.bodyIn;


            // The concatenation reads the UploadMessageByGroupIdListResult property.
            return resultString.getProperty("UploadMessageByGroupIdList" + "Result").toString();
        } catch (Exception e) {
            // Every exception reports "", whereas the reply service reports the exception's
            // message.
            return "";
        }
    }


}
