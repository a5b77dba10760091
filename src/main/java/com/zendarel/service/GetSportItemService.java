/*
 * Downloads the sport item catalogue through the GetSportItems SOAP method and replaces the
 * locally stored items with it. For result code 0, getSportItemInfo passes the itemXML text
 * straight to setSportItemInfo, which clears and refills the table. onHandleIntent then broadcasts
 * the result code. Receivers get only the code and read the items from the database.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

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

import tw.com.lanritro.NewOrEditSportRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportItem;

public class GetSportItemService extends MainService {
    private static final String TAG = "GetSportItemService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent bintent = new Intent();
        bintent.setAction(NewOrEditSportRecord.GetSportItemService);
        bintent.addCategory(Intent.CATEGORY_DEFAULT);

        String result = getSportItemInfo();
        bintent.putExtra("result", result);

        sendBroadcast(bintent);
    }

    //取得運動資料
    public String getSportItemInfo() {
        // Returns the GetSportItemsResult text, or an empty string if the call or parsing throws.
        // Exceptions raised while storing are caught inside setSportItemInfo and do not change the
        // code.
        String result = "";
        try {
            //Create request
            SoapObject request = new SoapObject("http://tempuri.org/", "GetSportItems");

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
            androidHttpTransport.call("http://tempuri.org/GetSportItems", envelope);

            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

            result = resultsRequestSOAP.getProperty("GetSportItems" + "Result").toString();
            Log.d(TAG, "result=" + result);
            if( result.equals("0") ) {
                String classXML = resultsRequestSOAP.getProperty("itemXML").toString();
                setSportItemInfo(classXML);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Replaces the whole table: all items are deleted first, then each SportItems child is
     * inserted with its position, counting from 0, as the last argument.
     */
    public void setSportItemInfo(String itemXML) {
        //更新本機端資料庫的運動項目(重新下載覆蓋)
        try {
            if (!itemXML.equals("")) {
                int i = 0;
                // A parse failure happens before the delete, so malformed XML keeps the old items.
                // A failure on a later child leaves the table holding only the items before it.
                Document document = DocumentHelper.parseText(itemXML);
                Element root = document.getRootElement();
                List<Element> items = root.elements("SportItems");

                //先清空
                dbHelper.deleteSportItem();

                for (Element c : items) {
                    String code = c.element("Code").getText();
                    String name = c.element("Name").getText();
                    // SportGroupID and Factor must be numeric; if parseInt or parseFloat throws,
                    // the loop ends as it does for any other child error.
                    int tSportGroupID = Integer.parseInt(c.element("SportGroupID").getText());
                    float tfactor = Float.parseFloat(c.element("Factor").getText());
                    String imgUrl = c.element("ImgUrl").getText();
                    //keep the three characters before the last "/" and the file name
                    int sIdx = imgUrl.lastIndexOf("/");
                    imgUrl = imgUrl.substring(sIdx - 3, imgUrl.length());

                    SportItem item = new SportItem(code, name, tSportGroupID, tfactor, imgUrl, i++);
                    dbHelper.insertSportItem(item);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
