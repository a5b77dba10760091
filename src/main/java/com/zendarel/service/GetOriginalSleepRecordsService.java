/*
 * Downloads original sleep records from a SOAP web service and saves them into a local temporary
 * table. callService reads the user's stored temp records, joins their server IDs into a
 * comma-separated list, and sends that list with the account credentials. On result "0" it parses
 * the returned JSON array, builds an A5SleepRecord for each element, and adds or updates it in the
 * database. onHandleIntent then broadcasts the result code.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewCalneZaRecord;
import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;

public class GetOriginalSleepRecordsService extends MainService
{
    private static String TAG = "GetOriginalSleepRecordsService";//自訂TAG, debug 用的
    public String strMessgae;
    public Handler mHandler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(NewCalneZaRecord.GetOriginalSleepRecordsService);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("result", callService());
        sendBroadcast(broadcastIntent);
    }

    public String callService()
    {
        String strResult = "";
        String strId = "";

        int userId;
        A5SleepRecord[] a5SleepRecordTempArray;
        try {
            // The user ID is looked up by the stored user name and becomes the owner of every
            // record saved below.
            userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
            a5SleepRecordTempArray = dbHelper
                    .getA5SleepRecordTemp(userId, 2);//Get temp original sleep here
            strId = "";
            // Joins server IDs with commas and no spaces, so IDs 5, 9 and 12 give "5,9,12"; an
            // empty array leaves strId "", which is still sent.
            for (int i = 0 ;
                 i < a5SleepRecordTempArray.length ; i++) {
                if (strId.length() == 0) {
                    strId = strId + a5SleepRecordTempArray[i].getServerId();
                } else {
                    strId = strId + "," + a5SleepRecordTempArray[i]
                            .getServerId();
                }
            }
            Log.d(TAG, "strId=" + strId);
            // 建立SoapObject
            SoapObject request = new SoapObject("http://tempuri.org/",
                    "GetOriginalSleepRecords");

            // 塞入第一個參數
            PropertyInfo paramsUserName = new PropertyInfo();
            paramsUserName.setName("id");
            paramsUserName.setValue(userinfo.getUserName());
            request.addProperty(paramsUserName);

            // 塞入第二個參數
            PropertyInfo paramsPassword = new PropertyInfo();
            paramsPassword.setName("password");
            paramsPassword.setValue(userinfo.getUserPwd());
            request.addProperty(paramsPassword);

            // 暫存紀錄的 ServerId 清單
            PropertyInfo paramsStrId = new PropertyInfo();
            paramsStrId.setName("strId");
            paramsStrId.setValue(strId);
            request.addProperty(paramsStrId);


            // 包裝成完整的SOAP
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDate md = new MarshalDate();
            md.register(envelope);

            HttpTransportGolden androidHttpTransport =
                    new HttpTransportGolden("https://ws.sample-site.example/WebService/Sleep.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/" +
                    "GetOriginalSleepRecords", envelope);

            SoapObject objResult = (SoapObject) envelope.bodyIn;
            // 取得回傳參數
            strResult = objResult
                    .getProperty(
                            "GetOriginalSleepRecords" + "Result")
                    .toString();

            // strResult is already set here, so a later parse or database error still returns "0",
            // with only the records before the failing element saved.
            if (strResult.equals("0")) {
                String strJsonInjuryRecords =
                        objResult.getProperty("jsonOriginalSleep").toString();

                JSONArray jsonArray =
                        new JSONArray(strJsonInjuryRecords);
                for (int i = 0 ;
                     i < jsonArray.length() ;
                     i++) {
                    String serverId =
                            jsonArray.getJSONObject(i)
                                    .getString("ServerId");
                    String strUTC =
                            jsonArray.getJSONObject(i).getString("Utc");

                    //***************************
                    //Debug Log
                    TimeZone tz = Calendar.getInstance().getTimeZone();
                    // This formatter only serves the debug log below, which reads Utc as seconds
                    // and multiplies it by 1000; a non-numeric Utc throws there and ends the loop.
                    SimpleDateFormat sdfTemp = new SimpleDateFormat(
                            "yyyy/MM/dd HH:mm:ss");
                    sdfTemp.setTimeZone(tz);
                    //***************************
                    String sleepArray =
                            jsonArray
                                    .getJSONObject(i)
                                    .getString("OriginalSleepRecord");
                    // A non-numeric ServerId throws here and ends the loop through the catch
                    // below.
                    int id = Integer.valueOf(serverId);
                    A5SleepRecord a5SleepRecord = new
                            A5SleepRecord(
                            userId, strUTC, sleepArray, id, 0);
                    // Debug
                    Log.d(TAG,
                            "OriginalSleepRecord serverId=" +
                                    serverId +
                                    " UTC=" + a5SleepRecord.getSleepUTC() +
                                    "(" + sdfTemp.format(new Date
                                    (Long.parseLong(
                                            a5SleepRecord.getSleepUTC())
                                            * 1000)) +
                                    //時間轉換出來準確的識別時間點
                                    ") ,SleepArray=" + a5SleepRecord
                                    .getSleepArray());
                    // Each record is written as soon as it is parsed, so records already stored
                    // stay in the database if a later element fails.
                    dbHelper
                            .addOrUpdateA5SleepRecordTemp
                                    (a5SleepRecord);//Save pre-processed sleep record
                }
            }
        } catch (Exception e) {
        }

        // Exceptions are swallowed silently, so callers see only the result code, which is "" if
        // the request itself failed.
        return strResult;
    }
}
