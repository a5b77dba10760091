/*
 * Collects the server IDs of the user's automatic sport records from the last 100 days, sends them
 * as a comma-separated list to the history SOAP service, and broadcasts the returned count and
 * cost. onHandleIntent calls getRecordCountService, which sets the count and cost fields only on
 * result code "0", and then reads those fields into the broadcast.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class GetRingRecordCountService extends
        MainService {

    /**
     * Broadcast action, prefixed with SoHappyParameter.appName so receivers can filter for it.
     */
    public static final String ServerName = SoHappyParameter.appName
            + "_GET_RING_RECORD_COUNT_SERVICE";

    @Override
    public void onHandleIntent(Intent intent) {
        Intent mIntent = new Intent();
        mIntent.setAction(ServerName);
        String strResult = getRecordCountService();
        mIntent.putExtra("result", strResult);
        // count and cost are read after getRecordCountService has run. After a failed call they
        // keep any earlier value, which is null at first.
        mIntent.putExtra("count", count);
        mIntent.putExtra("cost", cost);
        sendBroadcast(mIntent);
    }

    private String count, cost;

    /**
     * Returns the service's result code, or an empty string if the call throws before a code is
     * read.
     */
    private String getRecordCountService() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd",
                Locale.US);

        Calendar mCalendar = Calendar.getInstance();
        // The window starts 100 days before now and is formatted as yyyy/MM/dd with Locale.US, so
        // the digits are ASCII whatever the device locale. The end of the window is passed as an
        // empty string.
        mCalendar.add(Calendar.DATE, -100);
        String startTime = formatter.format(mCalendar.getTime());
        SportRecord[] mSportRecords = dbHelper.getAutoSportDataInTimeIntervalByUserId(
                userinfo.getUserId(), startTime, "");

        // Joins server IDs with commas and no trailing comma; for example, IDs 5, 8 and 12 give
        // "5,8,12". With no records the string is empty, and it is still sent as strId.
        StringBuilder strID = new StringBuilder();
        if (mSportRecords.length != 0) {
            for (int i = 0; i < mSportRecords.length; i++) {
                strID.append(mSportRecords[i].getServerId());
                if (i != mSportRecords.length - 1) {
                    strID.append(",");
                }
            }
        }

        String result = "";
        String namespace = "http://tempuri.org/";
        String methodName = "GetRingRecordCount";
        String url = "https://webservice.example/WebService/HistoryRecord.asmx";

        // SoapSerializationEnvelope接連接傳輸的數據包
        SoapSerializationEnvelope envelope = null;
        Object soap;

        try {
            SoapObject rpc = new SoapObject(namespace, methodName);

            // 參數

            PropertyInfo mPropertyID = new PropertyInfo();
            mPropertyID.setName("id");
            mPropertyID.setValue(userinfo.getUserName());
            rpc.addProperty(mPropertyID);

            PropertyInfo mPropertyPassword = new PropertyInfo();
            mPropertyPassword.setName("password");
            mPropertyPassword.setValue(userinfo.getUserPwd());
            rpc.addProperty(mPropertyPassword);

            PropertyInfo mPropertyStrID = new PropertyInfo();
            mPropertyStrID.setName("strId");
            mPropertyStrID.setValue(strID.toString());
            rpc.addProperty(mPropertyStrID);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            new MarshalDate().register(envelope);

            HttpTransportGolden httpTransport = new HttpTransportGolden(url);
            httpTransport.debug = false;


            httpTransport.call(namespace + methodName, envelope);

            SoapObject mSoapObject = (SoapObject) envelope.bodyIn;

            soap = mSoapObject
                    .getProperty("GetRingRecordCountResult");


            result = soap.toString();
            if ("0".equals(result)) {

                // count and cost keep the raw text of jsonRingCount and jsonRingCost; nothing
                // parses that text here.
                soap = mSoapObject
                        .getProperty("jsonRingCount");
                count = soap.toString();

                soap = mSoapObject
                        .getProperty("jsonRingCost");
                cost = soap.toString();

            }
        } catch (Exception e) {
            // Errors are only printed, and result keeps its last assigned value: empty, or the
            // code if it was already read.
            e.printStackTrace();
        }

        return result;
    }


}
