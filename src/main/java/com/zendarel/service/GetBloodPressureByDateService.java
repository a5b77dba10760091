/*
 * Downloads the user's blood-pressure records for the last 90 days through GetBloodPressureByDate
 * and upserts them into the local database by server id, then broadcasts the reply code under the
 * action BP_list.DownLoadBPRecordService. getData builds the date window from the current clock,
 * sends it with the account name and password from userinfo, and parses the jsonBP array only when
 * the code is "0". Each record is added with addBloodPressureNew if its server id is not yet
 * stored locally, otherwise it is updated with updateBloodPressureNew. The broadcast "result" is
 * "404" if the call fails before a code is read, otherwise the server's code.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.BP_list;

public class GetBloodPressureByDateService extends MainService {
    private static final String TAG = "GetBpByDateService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent t1 = new Intent();
        t1.setAction(BP_list.DownLoadBPRecordService);
        t1.addCategory(Intent.CATEGORY_DEFAULT);
        t1.putExtra("result", getData());
        sendBroadcast(t1);
    }

    /**
     * Returns the code read from the reply; an exception after that point keeps the code already
     * read, so "0" can be returned even when only some records were saved.
     */
    public String getData(){

        // call web service get
        String result = "404";//預設404 , http資料請求失敗

        // The literal 'T' gives ISO-style timestamps without a zone; Locale.US keeps the digits
        // and separators independent of the device locale.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Calendar mycal = Calendar.getInstance();

        // mycal is reused for the start date, so the end date has to be formatted before the
        // calendar is moved back.
        String dateUntil = sdFormat.format(mycal.getTime());

        // Calendar.add rolls over month and year boundaries, so the start is exactly 90 days
        // before the end at the same time of day.
        mycal.add( Calendar.DAY_OF_MONTH, -90);   //往前推90天
        String dateCompare = sdFormat.format(mycal.getTime());
        try {
            // 準備連線前置作業
            final HttpTransportGolden ht;
            final SoapSerializationEnvelope envelope;

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            final SoapObject rpc = new SoapObject("http://tempuri.org/", "GetBloodPressureByDate");

            PropertyInfo pi = new PropertyInfo();

            pi.setName("id");

            pi.setValue(userinfo.getUserName());

            rpc.addProperty(pi);

            pi = new PropertyInfo();

            pi.setName("password");

            pi.setValue(userinfo.getUserPwd());

            rpc.addProperty(pi);


            //----------------------
            pi = new PropertyInfo();

            pi.setName("StartDate");

            pi.setValue(dateCompare);

            // 將pi物件加入rpc物件中
            rpc.addProperty(pi);
            //--------------------------

            //----------------------
            pi = new PropertyInfo();

            pi.setName("EndDate");

            pi.setValue(dateUntil);

            // 將pi物件加入rpc物件中
            rpc.addProperty(pi);
            //--------------------------

            //----------------------
            pi = new PropertyInfo();

            // strId is always sent as an empty string.
            pi.setName("strId");

            pi.setValue("");

            // 將pi物件加入rpc物件中
            rpc.addProperty(pi);
            //--------------------------

            // 將Soap Object 設定為 Envelope的傳出物件
            envelope.bodyOut = rpc;

            // 設定是否呼叫的開發的Web Service為
            // 如為.Net開發的Web Service，需設定為true
            envelope.dotNet = true;

            envelope.setOutputSoapObject(rpc);

            Marshal datemarshal = new MarshalDate();
            datemarshal.register(envelope);

            // 取得連線物件
            ht = new HttpTransportGolden("https://api.health-records.example/WebService/BloodPreasure.asmx");
            // With debug on, the transport keeps dumps of the request and the response for
            // inspection.
            ht.debug = true;

            // 呼叫WebService中對應的函數
            ht.call("http://tempuri.org/" + "GetBloodPressureByDate", envelope);

            // 從envelope.bodyIn取得回傳值，回傳的資料格式為SoapObject
            final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;


            result = resultsRequestSOAP.getProperty("GetBloodPressureByDate" + "Result").toString();

            Log.d(TAG, "result = " + result);

            if (result.equals("0")) {
                // get bp records
                String jsonBP = resultsRequestSOAP.getProperty("jsonBP").toString();
                // A literal "[]" skips parsing; any other non-JSON text makes the JSONArray
                // constructor throw, and that ends the loop.
                if(!jsonBP.equals("[]")) {

                    BloodPressureData bpData;
                    String strDate;
                    String strsbp;
                    String strdbp;
                    String strpulse;
                    String textRemark;
                    int iRPDFlag;
                    String strMacAddress;
                    String strStatus;
                    String strAutoMeasure;
                    String strLastUpdate;
                    String strDeviceType;
                    int iUpdateFlag = 0;
                    String strUserName = userinfo.getUserName();
                    int serverId;


                    JSONArray jsonArray = new JSONArray(jsonBP);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // 收縮壓、舒張壓、脈搏

                        serverId = Integer.valueOf(jsonArray.getJSONObject(i).getString("BloodPressureID"));
                        strDate = jsonArray.getJSONObject(i).getString("RecordTime");
                        // Every hyphen becomes a slash, so a yyyy-MM-dd date comes out as
                        // yyyy/MM/dd; the time part is left as the server sent it.
                        strDate = strDate.replace("-","/");
                        // Records from this download get an empty last-update value and a fixed
                        // status of "A".
                        strLastUpdate = "";
                        strsbp = jsonArray.getJSONObject(i).getString("Systolic");
                        strdbp = jsonArray.getJSONObject(i).getString("Diastolic");
                        strpulse = jsonArray.getJSONObject(i).getString("Pulse");

                        textRemark = jsonArray.getJSONObject(i).getString("Memo");
                        iRPDFlag = 0;
                        if (!jsonArray.getJSONObject(i).getString("irregularPulseDetectionFlag").equals("")) {
                            iRPDFlag = jsonArray.getJSONObject(i).getInt("irregularPulseDetectionFlag");
                        }
                        strMacAddress = jsonArray.getJSONObject(i).getString("MacAddress");
                        strDeviceType = jsonArray.getJSONObject(i).getString("DeviceType");
                        strStatus = "A";
                        strAutoMeasure = jsonArray.getJSONObject(i).getString("autoMeasure");
                        if (strAutoMeasure.equals("")) strAutoMeasure = "N";
                        // AVI and API default to 0 when the server sends an empty string; other
                        // values are parsed as integers and throw if not numeric.
                        int AVI = 0;
                        if(jsonArray.getJSONObject(i).getString("AVI").equals(""))
                            AVI = 0;
                        else
                            AVI = Integer.valueOf(jsonArray.getJSONObject(i).getString("AVI"));

                        int API = 0;
                        if(jsonArray.getJSONObject(i).getString("API").equals(""))
                            API = 0;
                        else
                            API = Integer.valueOf(jsonArray.getJSONObject(i).getString("API"));

                        bpData = new BloodPressureData(strUserName, strDate, strsbp, strdbp, strpulse,
                                textRemark, serverId, iUpdateFlag, 0, iRPDFlag, strStatus,
                                strAutoMeasure, strMacAddress, strDeviceType, strLastUpdate,AVI,API);

                        boolean new_data = true;
                        // The stored server ids are reloaded for every record, so a record
                        // inserted earlier in this loop is found again if its id repeats in the
                        // reply.
                        ArrayList<Integer> list = dbHelper.getAllBPServerId(userinfo.getUserName());
                        if (list.size() > 0) {
                            for (int j1 = 0; j1 < list.size(); j1++) {
                                // list.get returns an Integer, which is unboxed here, so the
                                // comparison is by value and not by object identity.
                                if (list.get(j1) == serverId) {
                                    new_data = false;
                                }
                            }
                        }
                        // 如果是新資料,則直接add,舊資料則update
                        if (new_data) {
                            dbHelper.addBloodPressureNew(bpData);
                        } else {
                            // Updates are keyed by server id, not by a local row id.
                            dbHelper.updateBloodPressureNew(bpData, serverId);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed; the broadcast still goes out with whatever
            // code was reached.
            e.printStackTrace();
        }

        return result;
    }

}
