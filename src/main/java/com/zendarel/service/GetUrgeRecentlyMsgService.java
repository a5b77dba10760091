/*
 * Loads the user's recent messages from the GetMessage SOAP operation and broadcasts them on
 * UrgeMainFragment.GetUrgeMessageService. getInfo sends the credentials plus fixed paging
 * arguments, parses the messageList XML text into UrgeRecentlyMsgInfo objects, and rewrites each
 * creation date through GetDateTimeUtil. onHandleIntent always broadcasts the resulting list,
 * which is empty or partial when the call or parsing fails.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.GetDateTimeUtil;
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

import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;
import tw.quarevex.UrgeMainFragment;

public class GetUrgeRecentlyMsgService extends MainService{
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent it_CallBack = new Intent();
        it_CallBack.setAction(UrgeMainFragment.GetUrgeMessageService);
        it_CallBack.addCategory(Intent.CATEGORY_DEFAULT);
        // Never null, so the info extra is present even when nothing could be loaded.
        ArrayList<UrgeRecentlyMsgInfo> info = getInfo();

        it_CallBack.putParcelableArrayListExtra("info",info);

        sendBroadcast(it_CallBack);
    }
    public ArrayList<UrgeRecentlyMsgInfo> getInfo(){
        ArrayList<UrgeRecentlyMsgInfo> list = new ArrayList<UrgeRecentlyMsgInfo>();
        try
        {


            SoapObject rpc = new SoapObject("http://tempuri.org/", "GetMessage");
            PropertyInfo id = new PropertyInfo();
            id.setName("id");
            id.setType(PropertyInfo.STRING_CLASS);
            id.setValue(userinfo.getUserName());
            rpc.addProperty(id);

            PropertyInfo password = new PropertyInfo();
            password.setName("password");
            password.setType(PropertyInfo.STRING_CLASS);
            password.setValue(userinfo.getUserPwd());
            rpc.addProperty(password);

            PropertyInfo messId = new PropertyInfo();
            messId.setName("messId");
            messId.setType(PropertyInfo.INTEGER_CLASS);
            // messId -1, topN 60 and pageIndex 1 are constants, so every call sends the same
            // request arguments.
            messId.setValue(-1);
            rpc.addProperty(messId);

            PropertyInfo topN = new PropertyInfo();
            topN.setName("topN");
            topN.setType(PropertyInfo.INTEGER_CLASS);
            topN.setValue(60);
            rpc.addProperty(topN);

            PropertyInfo pageIndex = new PropertyInfo();
            pageIndex.setName("pageIndex");
            pageIndex.setType(PropertyInfo.INTEGER_CLASS);
            pageIndex.setValue(1);
            rpc.addProperty(pageIndex);






            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportGolden ht = new HttpTransportGolden("https://ws.service.example/WebService/Cheering.asmx");
            ht.call("http://tempuri.org/GetMessage", envelope);

            SoapObject soapSSlist = (SoapObject) envelope.bodyIn;
            String str_list = soapSSlist.getProperty("messageList").toString();
            // anyType{} is ksoap2's text for an empty complex element; in that case parsing is
            // skipped and an empty list is returned.
            if (!str_list.equals("anyType{}")) {
                //用xml 解析
                SAXReader reader = new SAXReader();
                // 不載入外部實體
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                StringReader stringReader = new StringReader(str_list);


                Document document =  reader.read(stringReader);
                Element rootElement = document.getRootElement();
                // Messages are appended as they are parsed, so an exception on one element keeps
                // the earlier ones in the returned list.
                for (Iterator iterator = rootElement.elementIterator("Message"); iterator.hasNext(); ) {
                    UrgeRecentlyMsgInfo info = new UrgeRecentlyMsgInfo();

                    Element foo = (Element) iterator.next();
                    // MessId, SenderName, Message, ProfileImgUrl, CreateDate, Flag, the three
                    // HaveMark and Mark counts, and ReplayCount are required; a missing one
                    // throws.
                    info.setMessId(Integer.valueOf(foo.element("MessId").getText()));
                    info.setSenderName(foo.element("SenderName").getText());
                    // haveDays is optional and becomes 0 when the element is absent.
                    if(foo.element("haveDays") != null){
                        info.setHaveDays(Integer.valueOf(foo.element("haveDays").getText()));
                    }else {
                        info.setHaveDays(0);
                    }
                    info.setMessage(foo.element("Message").getText());
                    info.setProfileImgUrl(foo.element("ProfileImgUrl").getText());
                    info.setCreateDate(foo.element("CreateDate").getText());
                    // This overwrites the raw date stored just above with whatever
                    // compareCurrentTime returns for the same text, using this service as context.
                    // Only this second value reaches the receiver.
                    info.setCreateDate(new GetDateTimeUtil().compareCurrentTime(foo.element("CreateDate").getText(),this));
                    info.setFlag(Integer.valueOf(foo.element("Flag").getText()));
                    // Only the number 1 sets a mark flag. 0 or any other integer gives false, and
                    // non-numeric text throws.
                    if (Integer.valueOf(foo.element("HaveMark1").getText()) == 1) {
                        info.setHaveMark1(true);
                    }else {
                        info.setHaveMark1(false);
                    }
                    if (Integer.valueOf(foo.element("HaveMark2").getText()) == 1) {
                        info.setHaveMark2(true);
                    }else {
                        info.setHaveMark2(false);
                    }
                    if (Integer.valueOf(foo.element("HaveMark3").getText()) == 1) {
                        info.setHaveMark3(true);
                    }else {
                        info.setHaveMark3(false);
                    }
                    info.setMark1Count(Integer.valueOf(foo.element("Mark1Count").getText()));
                    info.setMark2Count(Integer.valueOf(foo.element("Mark2Count").getText()));
                    info.setMark3Count(Integer.valueOf(foo.element("Mark3Count").getText()));
                    // The ReplayCount element is stored through setRelayCount.
                    info.setRelayCount(Integer.valueOf(foo.element("ReplayCount").getText()));
                    list.add(info);
                }
            }
        }catch(Exception e){
        }

        return list;
    }


}
