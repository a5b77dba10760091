/*
 * Fetches step counts of a group's members for a date range from the GetStepRank SOAP method,
 * caches them in the local database and broadcasts the result code under GetStepRank_Service.
 * onHandleIntent copies the group and date extras into fields before calling callService.
 * callService sends its parameters to the server, but its database updates read those fields, so
 * the fields must be set first. After any call that does not throw, the local last-updated time
 * for the range is refreshed, even when the server code is non-zero.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.entity.StepRank;

public class GetStepRankService extends MainService {
    /**
     * Broadcast action built from the app name; receivers must register for this exact string.
     */
    public static final String GetStepRank_Service = SoHappyParameter.appName + "_GETSTEPRANK_SERVICE";
    public Handler mHandler;
    public String strMessgae;
    String mGroupIdF, mStartDate, mEndDate;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mGroupIdF = intent.getStringExtra("groupIdF");
        mStartDate = intent.getStringExtra("startDate");
        mEndDate = intent.getStringExtra("endDate");
        // Passed through to the server as LastUpdated; a missing extra gives a null value.
        String lastUpdated = intent.getStringExtra("LastUpdated");

        Intent bintent = new Intent();
        bintent.setAction(GetStepRank_Service);
        bintent.addCategory(Intent.CATEGORY_DEFAULT);

        String result = callService(bintent, mGroupIdF, mStartDate, mEndDate, lastUpdated);
        bintent.putExtra("result", result);
        sendBroadcast(bintent);
    }

    /**
     * Returns the GetStepRankResult text, or an empty string when the call throws before the code
     * is read; every exception is swallowed.
     */
    public String callService(Intent intent, String groupIdF, String startDate, String endDate, String lastUpdated) {
        String result = "";
        try {
            //Create request
            SoapObject request = new SoapObject("http://tempuri.org/", "GetStepRank");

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

            //GroupIdF
            propInfo = new PropertyInfo();
            propInfo.setName("groupIdF");
            propInfo.setValue(groupIdF);
            request.addProperty(propInfo);

            //StartDate
            propInfo = new PropertyInfo();
            propInfo.setName("startDate");
            propInfo.setValue(startDate);
            request.addProperty(propInfo);

            //EndDate
            propInfo = new PropertyInfo();
            propInfo.setName("endDate");
            propInfo.setValue(endDate);
            request.addProperty(propInfo);

            //lastUpdated
            propInfo = new PropertyInfo();
            propInfo.setName("LastUpdated");
            propInfo.setValue(lastUpdated);
            request.addProperty(propInfo);

            //Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDate marshal = new MarshalDate();
            marshal.register(envelope);

            //Web method call
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://soap.service.example/WebService/Cheering.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/GetStepRank", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            result = resultsRequestSOAP.getProperty("GetStepRank" + "Result").toString();

            // For code 0 the server also returns jsonRank, a JSON array of objects with Username,
            // Steps and JoinState, and LastUpdate, which is stored alongside the ranks.
            if( result.equals("0") ) {
               ArrayList<StepRank> stepRankList = new ArrayList<StepRank>();
                String tlastUpdated = resultsRequestSOAP.getProperty("LastUpdate").toString();
                String jsonRank = resultsRequestSOAP.getProperty("jsonRank").toString();
                JSONArray jsonRanks = new JSONArray(jsonRank);
                StepRank stepRank;
                for (int i = 0 ; i<jsonRanks.length(); i++) {
                    String username = jsonRanks.getJSONObject(i).getString("Username");
                    // Steps arrives as a string and is parsed; a non-numeric value throws, which
                    // skips both database updates below.
                    int steps = Integer.parseInt(jsonRanks.getJSONObject(i).getString("Steps"));
                    String joinState = jsonRanks.getJSONObject(i).getString("JoinState");
                    stepRank = new StepRank(username, "", steps, joinState);
                    stepRankList.add(stepRank);
                }
                // The list is written only after every entry has parsed, so a bad entry leaves the
                // stored ranks unchanged.
                dbHelper.updateUrgeStepRanks(mGroupIdF, mStartDate, mEndDate, stepRankList, tlastUpdated);
            }

            // Stamps the device's current time as the range's last local refresh, formatted as
            // year/month/day followed by a 24-hour hour and minute. This is reached for any result
            // code that did not throw.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String datetime = simpleDateFormat.format(new Date());
            dbHelper.updateUrgeLastUpdated(mGroupIdF, DatabaseHelper.UrgeDataItem.UrgeStepRank, mStartDate, mEndDate, datetime);
        } catch (Exception ex) {
        }
        return result;
    }
}
