/*
 * Submits a star rating for one item on behalf of the logged-in user and broadcasts the server's
 * reply. onHandleIntent reads the "serverId" and "ranking" int extras and calls setStarRanking. It
 * broadcasts the result string together with both inputs under action
 * SPSuggestion.SetStarRankingService. setStarRanking sends id, password, serverID and star to the
 * SOAP service and returns the text of SetStarRankingResult.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPSuggestion;

public class SetStarRankingService extends MainService {
    private final static String TAG = "SetStarRankingService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    // 最重要 會在intentservice裡面做真正要背景執行的內容
    public void onHandleIntent(Intent intent) {
        // A missing extra defaults to 0, which setStarRanking treats as nothing to send.
        int serverId = intent.getIntExtra("serverId", 0);
        int ranking = intent.getIntExtra("ranking", 0);
        String result = setStarRanking(serverId, ranking);

        Intent intt = new Intent();
        intt.setAction(SPSuggestion.SetStarRankingService);
        intt.addCategory(Intent.CATEGORY_DEFAULT);
        intt.putExtra("result", result);
        // Echoing both inputs tells the receiver which item and rating the reply belongs to,
        // without keeping its own record.
        intt.putExtra("serverId", serverId);
        intt.putExtra("ranking", ranking);
        sendBroadcast(intt);
    }

    /**
     * Returns "" without contacting the server when either argument is 0, and also "" when the
     * call throws. Otherwise it returns whatever text the server put in the result element.
     */
    public String setStarRanking(int serverId, int ranking) {
        String result = "";

        // Zero is the default for a missing extra, so this stops a request with no item or no
        // rating. Any other value, including a negative one, is sent unchanged.
        if (serverId == 0 || ranking == 0) {
            return result;
        }

        try {
            // 建立WebService的SoapObject物件,namespace請參考WebService的WSDL, methodname=WebMethod
            SoapObject rpc = new SoapObject("http://tempuri.org/", "SetStarRanking");
            // 加入WebService的呼叫參數
            // PropertyInfo:屬性資訊
            // addProperty(info):將欲呼叫WebService的參數加入html的Request

            PropertyInfo jobNoPI = new PropertyInfo();
            jobNoPI.setName("id");
            jobNoPI.setValue(userinfo.getUserName());
            rpc.addProperty(jobNoPI);

            PropertyInfo MeasureDatePI = new PropertyInfo();
            MeasureDatePI.setName("password");
            MeasureDatePI.setValue(userinfo.getUserPwd());
            rpc.addProperty(MeasureDatePI);

            PropertyInfo serverIdPI = new PropertyInfo();
            serverIdPI.setName("serverID");
            serverIdPI.setValue(serverId);
            rpc.addProperty(serverIdPI);

            PropertyInfo ssPI = new PropertyInfo();
            ssPI.setName("star");
            ssPI.setValue(ranking);
            rpc.addProperty(ssPI);

            // 加入WebService的相關屬性
            // SoapSerializationEnvelope.VER11為將送給WebService的訊息(含SoapObject物件)序列化
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 內部呼叫之WebService是否為.NET所建立的(true:.NET)
            envelope.dotNet = true;
            // No MarshalDate is registered here, unlike some of the other services in this
            // document. Every parameter is a string or an int.
            envelope.setOutputSoapObject(rpc);

            // Android呼叫WebService API
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://api.backend-service.example/WebService/SP.asmx");

            // 呼叫WebService的方法,傳入SOAPACTION及SoapSerializationEnvelope物件
            androidHttpTransport.call("http://tempuri.org/" + "SetStarRanking", envelope);

            // 取得WebService所回傳的SoapObject物件
            SoapObject resultsXML = (SoapObject) envelope.bodyIn;

            result = resultsXML.getProperty("SetStarRankingResult").toString();
        } catch (Exception e) {
            // 呼叫webservice發生錯誤
            Log.d(TAG, "setStarRanking error: " + e.toString());
            e.printStackTrace();
        }

        return result;
    }

}
