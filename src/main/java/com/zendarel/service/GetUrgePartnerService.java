/*
 * Loads the user's friend list from the GetFriends SOAP operation and broadcasts it on
 * UrgePartnerListFragment.GetUrgeFriendService. getPartnerInfo sends the credentials from
 * userinfo, parses the replayList XML text with dom4j into UrgePartnerInfo objects, and returns
 * whatever list it has built. onHandleIntent puts that list in the info extra and broadcasts it.
 * Any failure is absorbed inside getPartnerInfo, so the broadcast is always sent.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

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

import tw.com.meldarix.wghserieslibrary.entity.UrgePartnerInfo;
import tw.quarevex.UrgePartnerListFragment;

public class GetUrgePartnerService extends MainService{
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent it_CallBack = new Intent();
        it_CallBack.setAction(UrgePartnerListFragment.GetUrgeFriendService);
        it_CallBack.addCategory(Intent.CATEGORY_DEFAULT);

        // Never null: on failure the list is empty or partial, so the info extra is always
        // present.
        ArrayList<UrgePartnerInfo> info = getPartnerInfo();

        it_CallBack.putParcelableArrayListExtra("info",info);

        sendBroadcast(it_CallBack);
    }

    public ArrayList<UrgePartnerInfo> getPartnerInfo() {
        ArrayList<UrgePartnerInfo> list = new ArrayList<UrgePartnerInfo>();
        try {
            SoapObject rpc = new SoapObject("http://tempuri.org/", "GetFriends");
            PropertyInfo id = new PropertyInfo();
            id.setName("id");
            // Unlike the reply and group services, the argument types are set explicitly as
            // strings.
            id.setType(PropertyInfo.STRING_CLASS);
            id.setValue(userinfo.getUserName());
            rpc.addProperty(id);

            PropertyInfo password = new PropertyInfo();
            password.setName("password");
            password.setType(PropertyInfo.STRING_CLASS);
            password.setValue(userinfo.getUserPwd());
            rpc.addProperty(password);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportGolden ht = new HttpTransportGolden("https://ws.service.example/WebService/Cheering.asmx");
            ht.call("http://tempuri.org/GetFriends", envelope);

            SoapObject soapSSlist = (SoapObject) envelope.bodyIn;
            // No anyType{} check is made here. An empty list prints as anyType{}, which is not
            // XML, so read throws and the empty list is returned.
            String str_list = soapSSlist.getProperty("replayList").toString();
            //用xml 解析
            SAXReader reader = new SAXReader();
            // 不載入外部實體
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            StringReader stringReader = new StringReader(str_list);


            Document document =  reader.read(stringReader);
            Element rootElement = document.getRootElement();
            // Friends are appended one element at a time, so a failure on, say, the third element
            // leaves the first two in the returned list.
            for (Iterator iterator = rootElement.elementIterator("Friends"); iterator.hasNext(); ) {
                UrgePartnerInfo info = new UrgePartnerInfo();

                Element foo = (Element) iterator.next();
                // These nine children are required. A missing one makes element() return null so
                // getText throws, and non-numeric text makes valueOf throw NumberFormatException.
                info.setUserId(Integer.valueOf(foo.element("UserId").getText()));
                info.setUserName(foo.element("Username").getText());
                info.setProfileImgUrl(foo.element("ProfileImgUrl").getText());
                info.setHaveDays(Integer.valueOf(foo.element("haveDays").getText()));
                info.setFirstWeight(Float.valueOf(foo.element("FirstWeight").getText()));
                info.setTargetWeight(Float.valueOf(foo.element("TargetWeight").getText()));
                info.setLastWeight(Float.valueOf(foo.element("LastWeight").getText()));
                info.setReduction(Float.valueOf(foo.element("Reduction").getText()));
                info.setReachedRate(Float.valueOf(foo.element("ReachedRate").getText()));
                // The four step fields are optional and default to 0 when absent, but an element
                // that is present with empty text still throws.
                if (foo.element("todaySteps") != null) {
                    info.setTodaySteps(Integer.valueOf(foo.element("todaySteps").getText()));
                }else {
                    info.setTodaySteps(0);
                }
                if (foo.element("todayStepsReachedRate") != null) {
                    info.setTodayStepsReachedRate(Float.valueOf(foo.element("todayStepsReachedRate").getText()));
                }else {
                    info.setTodayStepsReachedRate(0.0f);
                }
                if (foo.element("weekSteps") != null) {
                    info.setWeekSteps(Integer.valueOf(foo.element("weekSteps").getText()));
                }else {
                    info.setWeekSteps(0);
                }
                if (foo.element("weekStepsReachedRate") != null) {
                    info.setWeekStepsReachedRate(Float.valueOf(foo.element("weekStepsReachedRate").getText()));
                }else {
                    info.setWeekStepsReachedRate(0.0f);
                }
                list.add(info);
            }

        } catch (Exception ex) {
        }
        return list;
    }
}
