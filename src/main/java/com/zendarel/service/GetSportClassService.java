/*
 * Downloads the sport type list for the signed-in user through the GetSportTypes SOAP method,
 * writes it into the local database, then sends a bare broadcast. onHandleIntent runs the fetch
 * and then the store in sequence. The broadcast carries no extras, so receivers must read the
 * stored types from the database. Errors while storing are shown as a toast posted to mHandler.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.login;
import tw.com.meldarix.wghserieslibrary.entity.SportClass;

public class GetSportClassService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String classInfo = getSportClassInfo();
        setSportClassInfo(classInfo);
        Intent bintent = new Intent();
        bintent.setAction(login.GetSportClassService);
        bintent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(bintent);
    }
    /**
     * Returns the typeXml text for result code 0, and an empty string for any other code or any
     * exception; exceptions are swallowed.
     */
    public String getSportClassInfo() {
        //取得運動類型資料
        String classXML = "";
        try {
            //Create request
            SoapObject request = new SoapObject("http://tempuri.org/", "GetSportTypes");

            //User ID
            PropertyInfo propInfo = new PropertyInfo();
            propInfo.setName("id");
            propInfo.setValue(userinfo.getUserName());
            request.addProperty(propInfo);

            //User pwd
            propInfo = new PropertyInfo();
            propInfo.setName("password");
            propInfo.setValue(userinfo.getUserPwd());
            request.addProperty(propInfo);

            //Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDate marshal = new MarshalDate();
            marshal.register(envelope);
            //Web method call
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://soap.service.example/WebService/Sport.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/GetSportTypes", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

            // A non-numeric result code throws and is swallowed like a transport failure, giving
            // an empty string.
            int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportTypesResult").toString());
            if (result == 0) {
                classXML = resultsRequestSOAP.getProperty("typeXml").toString();
            }
        } 
        catch (Exception ex)
        {
        }

        return classXML;
    }

    /**
     * Each SportTypes child of the root becomes one SportClass whose third argument is its
     * position, so the first is 0, the next 1, and so on. Existing rows are not cleared here
     * before inserting.
     */
    public void setSportClassInfo (String classXML) {
        //更新本機端資料庫的運動類型
        try {
            // Empty input, as returned after a failed fetch, leaves the database untouched.
            if (!classXML.equals("")) {
                int i = 0;
                Document document = DocumentHelper.parseText(classXML);
                Element root = document.getRootElement();
                List<Element> classes = root.elements("SportTypes");

                for (Element c : classes) {
                    // A child lacking Code or Name throws here and ends the loop; rows inserted
                    // before it remain.
                    String code = c.element("Code").getText();
                    String name = c.element("Name").getText();
                    SportClass classData = new SportClass(code, name, i++);
                    dbHelper.insertSportClass(classData);
                }
            }
        }
        catch (Exception ex)
        {
            // The toast must be shown from the thread that mHandler is bound to, so the message is
            // posted rather than shown directly.
            mHandler.post(new DisplayToast(ex.toString()));
        }
    }

    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(GetSportClassService.this, mText, 2000).show();
        }
    }
}
