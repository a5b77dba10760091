/*
 * Fetches the replies to one message from the GetMessageReplayV2 operation and broadcasts them on
 * the action named by UrgeMessageReplyPage.GetUrgeMessageReplyService. onHandleIntent passes the
 * message id and last-update marker to getListData. getListData sends them with the user's
 * credentials, writes the parsed replies and the new LastUpdate straight into the callback intent,
 * and returns the result code. The callback is broadcast in every case, carrying extras only for
 * the steps that succeeded.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;
import org.xml.sax.InputSource;

import tw.com.lanritro.UrgeMessageReplyPage;
import tw.com.meldarix.wghserieslibrary.entity.UrgeMessageReplyInfo;

public class GetUrgeMsgReplyService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent it_CallBack = new Intent();
        it_CallBack.setAction(UrgeMessageReplyPage.GetUrgeMessageReplyService);
        it_CallBack.addCategory(Intent.CATEGORY_DEFAULT);

        String result = "";
        // Without a msid extra, no call is made and the broadcast has no result extra, so
        // receivers read null rather than an empty string.
        if(intent.getStringExtra("msid") != null){

            String LastUpdate = intent.getStringExtra("LastUpdated");

            result = getListData(it_CallBack,intent.getStringExtra("msid"),LastUpdate);
            it_CallBack.putExtra("result",result);
        }
        sendBroadcast(it_CallBack);
    }

    /**
     * Returns the service's result code as text, or an empty string if the call fails before the
     * code is read. The intent argument is the outgoing callback, not the request.
     */
    public String getListData(Intent intent,String MessId,String LastUpdate) {
        String result ="";
        ArrayList<UrgeMessageReplyInfo> list = new ArrayList<UrgeMessageReplyInfo>();
        try {
            SoapObject rpc = new SoapObject("http://tempuri.org/", "GetMessageReplayV2");
            PropertyInfo id = new PropertyInfo();
            id.setName("id");
            id.setValue(userinfo.getUserName());
            rpc.addProperty(id);

            PropertyInfo password = new PropertyInfo();
            password.setName("password");
            password.setValue(userinfo.getUserPwd());
            rpc.addProperty(password);

            PropertyInfo messId = new PropertyInfo();
            messId.setName("messId");
            messId.setValue(MessId);
            rpc.addProperty(messId);

            PropertyInfo lastUpdated = new PropertyInfo();
            lastUpdated.setName("LastUpdated");
            lastUpdated.setValue(LastUpdate);
            rpc.addProperty(lastUpdated);



            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportGolden ht = new HttpTransportGolden("https://ws.service.example/WebService/Cheering.asmx");
            // debug has to be on before call so that responseDump holds the raw reply logged
            // below.
            ht.debug = true;
            ht.call("http://tempuri.org/GetMessageReplayV2", envelope);

            Log.i("test","responseDump: " + ht.responseDump);
            SoapObject result_xml = (SoapObject) envelope.bodyIn;
            result = result_xml.getProperty("GetMessageReplayV2" + "Result").toString();
            // Only code "0" leads to reading LastUpdate and the reply list; any other code is
            // returned as it is, with no further extras.
            if (result.equals("0")) {
                intent.putExtra("LastUpdate", result_xml.getProperty("LastUpdate").toString());
                String str_list = result_xml.getProperty("replayList").toString();
                //用xml 解析
                if (!str_list.equals("anyType{}")) {
                    SAXReader reader = new SAXReader();
                    // 不載入外部實體
                    reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    StringReader stringReader = new StringReader(str_list);
                    Document document =  reader.read(stringReader);
                    Element rootElement = document.getRootElement();
                    for (Iterator iterator = rootElement.elementIterator("MessageReplay"); iterator.hasNext(); ) {

                        UrgeMessageReplyInfo info = new UrgeMessageReplyInfo();

                        Element foo = (Element) iterator.next();
                        // Each MessageReplay needs SenderName, Message and CreateDate children. If
                        // one is missing, getText throws, and the method returns "0" with
                        // LastUpdate set but no info extra.
                        info.setSenderName(foo.element("SenderName").getText());
                        info.setMessage(foo.element("Message").getText());
                        info.setCreateDate(foo.element("CreateDate").getText());
                        list.add(info);
                    }
                    intent.putParcelableArrayListExtra("info", list);
                }


            }

        } catch (Exception ex) {
        }
        return result;
    }


}
