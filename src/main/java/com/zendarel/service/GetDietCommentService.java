/*
 * Fetches the comments attached to the diet records named by strId, stores each comment locally,
 * and links every meal it lists to that comment. onHandleIntent passes the strId extra to
 * callService and broadcasts the returned code to ViewMealRecord with action
 * GetDietCommentService. callService uses the inherited userinfo for credentials and dbHelper for
 * both the comment rows and the meal-to-comment links.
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

public class GetDietCommentService extends MainService {

    //宣告 Handler
    public Handler mHandler;
    public String strMessgae;
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        mHandler=new Handler();
    }

    public GetDietCommentService() {

        super();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // This value is passed through with no empty check, whether the caller sent an empty
        // string or none.
        String strId=intent.getStringExtra("strId");

        Intent IT=new Intent();
        IT.setAction(ViewMealRecord.GetDietCommentService);
        IT.addCategory(Intent.CATEGORY_DEFAULT);

        String strResult=callService(strId);

        IT.putExtra("result", strResult); //0為成功
        sendBroadcast(IT);
    }

    /**
     * Returns the text of GetDietCommentResult. Comments and links stored before any exception
     * stay written, and the code already read is still returned.
     */
    public String callService(String strId)
    {
        String result="";

        try
        {
            String URL = "https://ws.vendor.example/WebService/HistoryRecord.asmx";

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "GetDietComment";
            final String SOAP_ACTION = "http://tempuri.org/GetDietComment";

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
            pi.setName("strId");
            pi.setValue(strId);
            soapObject.addProperty(pi);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.bodyOut = soapObject;
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapObject);

            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            HttpTransportGolden httpTransport = new HttpTransportGolden(URL);

            httpTransport.debug = false; //不開啟日志信息
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapObject response=(SoapObject) soapEnvelope.bodyIn;

            result=response.getProperty(METHOD_NAME + "Result").toString();
            // This is read before the result check, so a response without jsonDietComment throws
            // into the catch and the code already read is returned.
            String jsonResult=response.getProperty("jsonDietComment").toString();

            if(result.equals("0"))
            {
                JSONArray jsonArray = new JSONArray(jsonResult);

                // Each element is one comment. Its row is written first, and then the meals listed
                // in DetailDietIdList are pointed at its CommentId.
                for(int i=0;i<jsonArray.length();i++)
                {
                    String CommentId = jsonArray.getJSONObject(i).getString("CommentId");
                    String CommentDate = jsonArray.getJSONObject(i).getString("CommentDate");
                    String DisplayName = jsonArray.getJSONObject(i).getString("DisplayName");
                    String Comment = jsonArray.getJSONObject(i).getString("Comment");
                    String DetailDietIdList = jsonArray.getJSONObject(i).getString("DetailDietIdList");

                    //更新到本機資料庫
                    dbHelper.updateCommentData(CommentId,CommentDate,DisplayName,Comment,DetailDietIdList);

                    // For example, "12,15" gives ids "12" and "15", so two meals get the comment.
                    // An empty list still splits into one empty id, so one call is made with "".
                    String[] ids = DetailDietIdList.split(",");
                    for(int j=0;j<ids.length;j++)
                    {
                        // Sets the comment id on the local meal row named by ids[j], passing the
                        // id text exactly as split, spaces included.
                        dbHelper.updateMealCommentID(ids[j],CommentId);
                    }
                }//end for
            }//end if

        }//end try
        catch (Exception e)
        {

        }//end catch

        return result;
    }//end callService
}//end class
