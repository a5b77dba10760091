/*
 * Uploads the server ids of locally deleted messages to the message SOAP service and broadcasts
 * the outcome. onHandleIntent calls getMsgDeleted and sends its string under "result" with action
 * ProgramMessageActivity.setMessageDeletedService. getMsgDeleted reads the id list from dbHelper
 * and skips the network when the list is "[]". Otherwise it sends the list with the stored user
 * name, password and platform "Android". When the server replies "0", it marks local rows with
 * upload status "D".
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import tw.com.lanritro.ProgramMessageActivity;

public class SetMessageDeletedService extends MainService {
    private final static String TAG = "SetMessageDelService";

    @Override
    // 最重要 會在intentservice裡面做真正要背景執行的內容
    // 完成下面的事，便會自動的停止這個服務
    protected void onHandleIntent(Intent intent) {
        Intent intt = new Intent();
        intt.setAction(ProgramMessageActivity.setMessageDeletedService);
        intt.addCategory(Intent.CATEGORY_DEFAULT);
        intt.putExtra("result", getMsgDeleted());
        sendBroadcast(intt);
    }

    /**
     * Returns "0" when nothing was pending and also when the server accepts the list. Any other
     * server reply is returned unchanged, and "" is returned when anything in the try block
     * throws.
     */
    private String getMsgDeleted() {
        String result = "";

        try {
            String serverIdList = dbHelper.getMsgDeleteServerId();

            // An empty list means there is nothing to upload, so "0" is answered without a network
            // call and the receiver sees it as success. A null list throws here and ends as "".
            if (serverIdList.equals("[]")) {
                return "0";
            }

            // 建立WebService的SoapObject物件,namespace請參考WebService的WSDL, methodname=WebMethod
            SoapObject rpc = new SoapObject("http://tempuri.org/", "SetMessageDeleted");
            // 加入WebService的呼叫參數
            // PropertyInfo:屬性資訊
            // addProperty(info):將欲呼叫WebService的參數加入html的Request
            PropertyInfo snPI = new PropertyInfo();
            snPI.setName("id");
            snPI.setValue(userinfo.getUserName());
            rpc.addProperty(snPI);

            PropertyInfo pwdPI = new PropertyInfo();
            pwdPI.setName("password");
            pwdPI.setValue(userinfo.getUserPwd());
            rpc.addProperty(pwdPI);

            PropertyInfo platPI = new PropertyInfo();
            platPI.setName("platform");
            platPI.setValue("Android");
            rpc.addProperty(platPI);

            PropertyInfo slistPI = new PropertyInfo();
            slistPI.setName("serverIdList");
            slistPI.setValue(serverIdList);
            rpc.addProperty(slistPI);

            Log.d(TAG, "rpc: " + rpc.getName());

            // 加入WebService的相關屬性
            // SoapSerializationEnvelope.VER11為將送給WebService的訊息(含SoapObject物件)序列化
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 內部呼叫之WebService是否為.NET所建立的(true:.NET)
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            // Android呼叫WebService API
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.backend-service.example/WebService/Message.asmx");

            // 呼叫WebService的方法,傳入SOAPACTION及SoapSerializationEnvelope物件
            androidHttpTransport.call("http://tempuri.org/" + "SetMessageDeleted", envelope);

            // 取得WebService所回傳的SoapObject物件
            SoapObject resultsXML = (SoapObject) envelope.bodyIn;

            result = resultsXML.getProperty("SetMessageDeletedResult").toString();

            // Local status changes only after the server confirms with "0", so after a failed
            // upload the ids are still there for the next call to read.
            if (result.equals("0")) {
                dbHelper.updateUploadStatus("D");
            }

            Log.d(TAG, "result: " + result);
        } catch (Exception e) {
            // 呼叫webservice發生錯誤
            e.printStackTrace();
            Log.d(TAG, "getMsgDeleted error: " + e.toString());
            // Also reached if updateUploadStatus throws after a "0" reply. In that case the
            // broadcast reports "" even though the server accepted the list.
            result = "";
        }

        return result;
    }

}
