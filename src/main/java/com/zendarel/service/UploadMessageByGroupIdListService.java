/*
 * Fetches diet comments for a list of IDs from the GetDietComment SOAP method and stores them in
 * the local database. It then broadcasts the result code on the
 * ViewMealRecord.GetDietCommentService action. callService sends the user's account, password and
 * the strId list. Only when the result code is "0" does it parse the jsonDietComment array. It
 * saves each entry as a comment row and then links it to every meal ID it lists. An exception ends
 * the work and returns whatever the result held at that moment.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.ViewMealRecord;

public class UploadMessageByGroupIdListService extends MainService{
    public Handler mHandler;
    public String strMessgae;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Passed unchanged to the server as the strId parameter.
        String strIdList = intent.getStringExtra("strId");
        Intent intentTmep = new Intent();
        intentTmep.setAction(ViewMealRecord.GetDietCommentService);
        intentTmep.addCategory(Intent.CATEGORY_DEFAULT);
        intentTmep.putExtra("result", callService(strIdList));
        sendBroadcast(intentTmep);
    }

    /**
     * Returns the GetDietCommentResult code as text, or "" if the call fails before that property
     * is read.
     */
    public String callService(String strIdList){
        String result = "";

        try {
            SoapObject request = new SoapObject("http://tempuri.org/","GetDietComment");
            PropertyInfo account = new PropertyInfo();
            account.setName("userAccount");
            account.setValue(userinfo.getUserName());
            request.addProperty(account);

            PropertyInfo pw = new PropertyInfo();
            pw.setName("password");
            pw.setValue(userinfo.getUserPwd());
            request.addProperty(pw);

            PropertyInfo strId = new PropertyInfo();
            strId.setName("strId");
            strId.setValue(strIdList);
            request.addProperty(strId);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            new MarshalDate().register(envelope); // 日期格式要寫才正常

            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.vendor-portal.example/WebService/HistoryRecord.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/"+"GetDietComment", envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            // The result is assigned before the JSON is handled, so a later exception still
            // returns this code with only the earlier rows written.
            result = response.getProperty("GetDietCommentResult").toString();
            String strJSon = response.getProperty("jsonDietComment").toString();
            // Any code other than "0" skips the database writes and is broadcast as-is.
            if(result.equals("0")){
                JSONArray jsons = new JSONArray(strJSon);
                for(int i=0; i< jsons.length(); i++) {
                    String strCommentId = jsons.getJSONObject(i).getString("CommentId");
                    String strCommentDate = jsons.getJSONObject(i).getString("CommentDate");
                    String strDisplayName = jsons.getJSONObject(i).getString("DisplayName");
                    String strComment = jsons.getJSONObject(i).getString("Comment");
                    String strMealId = jsons.getJSONObject(i).getString("DetailDietIdList");

                    // The whole comment, including its raw meal ID list, is saved before the
                    // per-meal links are made.
                    dbHelper.updateCommentData(strCommentId, strCommentDate, strDisplayName, strComment, strMealId);

                    // link each meal in the comma-separated list to this comment
                    String strArray[] = strMealId.split(",");
                    // The list is split on commas without trimming, e.g. "12,15" gives two calls
                    // for "12" and "15", while "12, 15" passes " 15".
                    for(int j=0; j<strArray.length; j++){
                        dbHelper.updateMealCommentID(strArray[j], strCommentId);
                    }
                }
            }


        } catch (Exception e) {
        }
        return result;
    }
}
