/*
 * Fetches the user's messages changed since the last local update from a SyncMessageByUser SOAP
 * operation, merges them into the local database and broadcasts the server's result code.
 * onHandleIntent calls syncMessageByUser, which sends judgeLastUpdate's timestamp as the version.
 * On result "0" it flags the message screen for refresh, parses the jsonSync JSON and, for each
 * message, inserts unknown ServerIds, overwrites unread existing ones and leaves read ones
 * untouched. Any exception yields an empty result string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import tw.com.lanritro.ProgramMessageActivity;
import tw.com.meldarix.wghserieslibrary.entity.MessageInfo;

public class SyncMessageByUserService extends MainService {
    private static final String TAG = "SyncMsgByUserService";

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent it = new Intent();
        it.setAction(ProgramMessageActivity.syncMessageByUserService);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast is sent whatever the outcome. Receivers get the server code, or "" when an
        // exception occurred.
        String result = syncMessageByUser();
        it.putExtra("result", result);
        sendBroadcast(it);
    }

    /**
     * 同步會員的訊息
     *
     */
    private String syncMessageByUser() {
        String SyncMessageResult = "";
        try {
            String NAMESPACE = "http://tempuri.org/";
            String SOAP_ACTION = NAMESPACE + "SyncMessageByUser";

            SoapObject sopAddorEdit = new SoapObject(NAMESPACE, "SyncMessageByUser");
            PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setValue(userinfo.getUserName());
            sopAddorEdit.addProperty(pi);

            PropertyInfo pw = new PropertyInfo();
            pw.setName("password");
            pw.setValue(userinfo.getUserPwd());
            sopAddorEdit.addProperty(pw);

            PropertyInfo pv = new PropertyInfo();
            pv.setName("version");
            // The version is the last update timestamp from the database, so the server can limit
            // its reply to newer changes.
            pv.setValue(judgeLastUpdate());
            sopAddorEdit.addProperty(pv);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
            soapEnvelope.bodyOut = sopAddorEdit;
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(sopAddorEdit);

            /** http transport object **/
            HttpTransportSE httpTransport = new HttpTransportSE(
                    "https://service.example/WebService/Message.asmx");
            httpTransport.call(SOAP_ACTION, soapEnvelope);

            SoapObject soap = (SoapObject) soapEnvelope.bodyIn;
            SyncMessageResult = soap.getProperty("SyncMessageByUserResult")
                    .toString();
            Log.d(TAG, "result: " + SyncMessageResult);
            if (SyncMessageResult.equals("0")) {
                // 0表示成功
                getSharedPreferences(ProgramMessageActivity.prefProgramMsgFileName, MODE_PRIVATE).edit()
                        .putBoolean(ProgramMessageActivity.prefProgramMsgNeedRefresh, true).apply();
                String SyncMsg = soap.getProperty("jsonSync").toString();
                JSONObject reminderObject = new JSONObject(SyncMsg);
                // The value is discarded, but a missing MaxVersion key still throws JSONException
                // and turns the result into "".
                reminderObject.getString("MaxVersion");
                JSONArray jsArray = reminderObject.getJSONArray("JsonMessage");
                if (jsArray.length() > 0) {
                    for (int j = 0; j < jsArray.length(); j++) {
                        int serverId = jsArray.getJSONObject(j).getInt(
                                "ServerId");
                        String title = jsArray.getJSONObject(j).getString(
                                "Title");
                        String content = jsArray.getJSONObject(j).getString(
                                "Content");
                        String recordDate = jsArray.getJSONObject(j).getString(
                                "RecordDate");
                        Log.d(TAG, "RecordDate：" + recordDate);
                        int readCount = jsArray.getJSONObject(j).getInt(
                                "ReadCount");
                        String updateStatus = jsArray.getJSONObject(j)
                                .getString("UpdateStatus");
                        long updatetime = System.currentTimeMillis();
                        // 取得當下日期，用來存入資料庫
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:00", Locale.US);// 帶入正確的日期資料、格式
                        // The pattern fixes seconds to 00 and the zone to GMT+8, so a current time
                        // of 10:20:37 in that zone is stored as "… 10:20:00".
                        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        String updateAt = format.format(new Date(updatetime));// 訊息更新的時間，抓現在時間
                        // 先搜尋是否有相同ServerId，
                        boolean needi = dbHelper.selectServerId(serverId);
                        MessageInfo mi = new MessageInfo(serverId, readCount, 0, recordDate, title, content, updateAt, updateStatus);
                        if (needi) {// 表示有此ServerId
                            MessageInfo mi2 = dbHelper.selectIsRead(serverId);// 根據此ServerId找到IsRead的資料，沒有找到會是null，此時略過
                            if (mi2 == null) {
                                continue;
                            }
                            int readstatus = mi2.getIsRead();// 取得已讀狀態
                            // A message marked read (IsRead 1) keeps its local copy. Any other
                            // status is overwritten with the server's title, content, date, counts
                            // and the new update time.
                            if (readstatus != 1) {// 若未讀
                                // 將此則訊息更新
                                dbHelper.updateMsg(mi, serverId);
                            }
                        } else {
                            dbHelper.insertMsg(mi);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "syncMessageByUser error: " + e.toString());
            // Resetting here means a failure partway through the loop reports "", even though
            // messages processed before the failure are already written.
            SyncMessageResult = "";
        }
        return SyncMessageResult;
    }

    /**
     * getLastUpdate must not return null, or equals throws. The value "00" is replaced by a fixed
     * early timestamp in the same "yyyy-MM-dd HH:mm:ss" shape, so the server always receives a
     * parseable time.
     */
    public String judgeLastUpdate() {
        String latestUpdateTime = dbHelper.getLastUpdate();
        if (latestUpdateTime.equals("00")) {
            latestUpdateTime = "2000-01-01 00:00:00";
        }
        return latestUpdateTime;
    }
}
