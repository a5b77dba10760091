/*
 * Downloads the detailed calorie breakdown for one diet record and stores it in the local
 * database, then reports the server's code to CalorieDetailActivity. onHandleIntent reads the
 * dietId extra, and callService sends it with the user's credentials. Each returned JSON object
 * then goes to dbHelper.updateMealCalorieData. The broadcast carries only the code, so the
 * receiver has to read the detail back from the database.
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

import tw.com.lanritro.CalorieDetailActivity;

public class GetDietCalorieDetailService extends MainService {

    //宣告 Handler
    public Handler mHandler;
    public String strMessgae;
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        mHandler=new Handler();
    }

    public GetDietCalorieDetailService() {

        super();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // This is -1 when the extra is missing, and the value is sent to the server as is.
        int dietId=intent.getIntExtra("dietId",-1);

        Intent IT=new Intent();
        IT.setAction(CalorieDetailActivity.GetDietCalorieDetailServiceCode);
        IT.addCategory(Intent.CATEGORY_DEFAULT);

        String strResult=callService(dietId);

        IT.putExtra("result", strResult); //0為成功
        sendBroadcast(IT);
    }

    /**
     * Returns the text of GetDietCalorieDetailResult. It is empty if the request fails before that
     * value is read, and otherwise it keeps that code even when later parsing throws.
     */
    public String callService(int dietId)
    {
        String result="";

        try
        {
            String URL = "https://ws.vendor.example/WebService/HistoryRecord.asmx";

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "GetDietCalorieDetail";
            final String SOAP_ACTION = "http://tempuri.org/GetDietCalorieDetail";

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
            pi.setName("dietId");
            pi.setValue(dietId);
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
            // This is read before the result check, so a response without jsonDietCalorieDetail
            // throws into the catch whatever the code is, and the code already read is returned.
            String jsonResult=response.getProperty("jsonDietCalorieDetail").toString();

            if(result.equals("0"))
            {
                JSONArray jsonArray = new JSONArray(jsonResult);

                // Each element describes one meal. For example, an array of two objects with
                // DietId "3" and "8" leads to two updateMealCalorieData calls, in that order.
                for(int i=0;i<jsonArray.length();i++)
                {
                    // getString throws JSONException when any of these keys is missing. That ends
                    // the loop, but the meals already written earlier in the array stay updated,
                    // and the method still returns the code.
                    String DietId = jsonArray.getJSONObject(i).getString("DietId");
                    String UserId = jsonArray.getJSONObject(i).getString("UserId");
                    String Heat = jsonArray.getJSONObject(i).getString("Heat");
                    String Food = jsonArray.getJSONObject(i).getString("Food");
                    String ProteinLow = jsonArray.getJSONObject(i).getString("ProteinLow");
                    String ProteinMid = jsonArray.getJSONObject(i).getString("ProteinMid");
                    String ProteinHigh = jsonArray.getJSONObject(i).getString("ProteinHigh");
                    String Sugar = jsonArray.getJSONObject(i).getString("Sugar");
                    String Fruits = jsonArray.getJSONObject(i).getString("Fruits");
                    String Vegetables = jsonArray.getJSONObject(i).getString("Vegetables");
                    String Oil = jsonArray.getJSONObject(i).getString("Oil");
                    String MilkLow = jsonArray.getJSONObject(i).getString("MilkLow");
                    String MilkFull = jsonArray.getJSONObject(i).getString("MilkFull");
                    String MilkSkim = jsonArray.getJSONObject(i).getString("MilkSkim");
                    String Feedback = jsonArray.getJSONObject(i).getString("Feedback");

                    // DietId picks the local row. Heat, Food, the protein, sugar, fruit,
                    // vegetable, oil and milk values and Feedback are passed in the order the
                    // method declares, all as the raw strings from the JSON.
                    dbHelper.updateMealCalorieData(DietId,Heat,Food,ProteinLow,ProteinMid,ProteinHigh,
                            Sugar,Fruits,Vegetables,Oil,MilkLow,MilkFull,MilkSkim,Feedback);


                }//end for
            }//end if

        }//end try
        catch (Exception e)
        {

        }//end catch

        return result;
    }//end callService
}//end class
