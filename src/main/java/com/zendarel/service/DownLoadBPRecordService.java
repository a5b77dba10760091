/*
 * Downloads the last 90 days of blood pressure records from the server and merges them into the
 * local database. Existing rows are matched by server id. onHandleIntent calls downloadData and
 * broadcasts its result code under the BP_list action. downloadData first reads the user's local
 * records into an array as a snapshot. It then calls GetBloodRecordV4 with the credentials and the
 * date range, and parses the returned JSON array. Each element is built into a BloodPressureData
 * and then either inserted or used to update the local row with the same server id.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.BP_list;

public class DownLoadBPRecordService extends MainService {
    private final static String TAG = "DownLoadBPRecordService";
    public Handler mHandler;
    private String jsonBPRaw;
    private String jsonBP;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent startIntent) {

        Intent statusIntent;

        statusIntent = new Intent();
        statusIntent.setAction(BP_list.DownLoadBPRecordService);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra("result", downloadData());//return result to intent as string.
        sendBroadcast(statusIntent);
    }


    public String downloadData() {
        Log.i("BPRecordDownloadService", "enter BPRecordDownloadService");
        String strResult = "";
        // The local snapshot is read through this separate helper, while inserts and updates below
        // go through the inherited dbHelper.
        DatabaseHelper dh = new DatabaseHelper(this); // for db operation
        BloodPressureData[] data = null;
        int iUpdateFlag;
        int iRPDFlag;
        String strStatus;
        // Fixed device id and CU id values stored on every downloaded record, since the JSON does
        // not carry them.
        String strDevId = "NULL";
        String strCUId = "NP";

        // The pattern has no time zone, so both ends of the range are sent as local wall-clock
        // time.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Calendar cal = Calendar.getInstance();

        // download the records of the last 90 days
        String endDate = date.format(cal.getTime());
        cal.add(Calendar.DATE, -90);
        // cal now holds the current time minus 90 days, so startDate is exactly 90 days before
        // endDate, at the same time of day; Calendar.add rolls the month and year as needed.
        String startDate= date.format(cal.getTime());
        Log.d("DownLoadWeightRecordService", "startDate: " + startDate + ", endDate: " + endDate);

        try
        {
            // If this read throws, data stays null and every downloaded record is inserted as new.
            // Records inserted during the loop are not added to the snapshot, so a server id
            // repeated within one response is inserted twice.
            data = dh.getBpRecordArrayByUserName(userinfo.getUserName(), true);
            if(data!=null){
                Log.i(TAG, data.length+"");
            }
        } catch(Exception ex) {
            Log.i(TAG, ex.toString());
        }

        try{
            SoapObject rpc = new SoapObject("http://tempuri.org/", "GetBloodRecordV4");
            PropertyInfo p1 = new PropertyInfo();
            p1.setName("userAccount");
            p1.setValue(userinfo.getUserName());
            rpc.addProperty(p1);

            PropertyInfo p2 = new PropertyInfo();
            p2.setName("password");
            p2.setValue(userinfo.getUserPwd());
            rpc.addProperty(p2);

            PropertyInfo p3 = new PropertyInfo();
            p3.setName("StartDate");
            p3.setValue(startDate);
            rpc.addProperty(p3);

            PropertyInfo p4 = new PropertyInfo();
            p4.setName("EndDate");
            p4.setValue(endDate);
            rpc.addProperty(p4);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            MarshalDate marshalDate =new MarshalDate();
            marshalDate.register(envelope);

            HttpTransportGolden ht = new HttpTransportGolden("https://cloud.records.example/WebService/HistoryRecord.asmx");
            ht.debug = false;

            ht.call("http://tempuri.org/" + "GetBloodRecordV4", envelope);

            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // A non-numeric result makes Integer.valueOf throw; the catch only logs, so the method
            // returns the initial empty string.
            int result  = Integer.valueOf(resultsRequestSOAP.getProperty("GetBloodRecordV4" + "Result").toString());
            jsonBPRaw   = resultsRequestSOAP.getProperty("jsonBlood").toString();
            // The text is JSON as sent, so an escaped quote or newline in a memo is parsed as such.
            jsonBP 		= jsonBPRaw;
            Log.i(TAG, "result =" + result);
            Log.i(TAG, "jsonBP=" + jsonBP);

            // Only result 0 leads to parsing. Codes 1 and 3 are returned as "1" and "3", and any
            // other value returns "".
            if(result == 0) {
                strResult = "0";

                JSONArray jsonarray = new JSONArray(jsonBP);

                for(int i=0; i< jsonarray.length(); i++) {
                    String timestamp = jsonarray.getJSONObject(i).getString("RecordTime"); // 2013-10-10T13:47:15
                    // A timestamp such as "2013-10-10T13:47" splits on ':' into 2 parts and
                    // becomes "2013-10-10T13:47:00"; one with seconds splits into 3 parts and is
                    // kept.
                    if(timestamp.split(":").length < 3) {
                        timestamp = timestamp + ":00"; // sometimes there are no seconds in the timestamp
                    }
                    String strsbp = jsonarray.getJSONObject(i).getString("Systolic");
                    String strdbp = jsonarray.getJSONObject(i).getString("Diastolic");
                    String strpulse = jsonarray.getJSONObject(i).getString("Pulse");
                    String textRemark = jsonarray.getJSONObject(i).getString("Memo");
                    int serverId				= jsonarray.getJSONObject(i).getInt("BloodPressureID");
                    // Downloaded rows are written with update flag 0, and 0 is also passed as the
                    // ninth constructor argument.
                    iUpdateFlag = 0;
                    // An empty flag is stored as 0. A non-empty, non-numeric flag makes getInt
                    // throw, which stops the loop; rows already written stay, and "0" is still
                    // returned.
                    if(!jsonarray.getJSONObject(i).getString("irregularPulseDetectionFlag").equals(""))
                    {
                        iRPDFlag = jsonarray.getJSONObject(i).getInt("irregularPulseDetectionFlag");
                    }
                    else iRPDFlag = 0;

                    strStatus = jsonarray.getJSONObject(i).getString("Status");
                    // An empty status defaults to "A", and the empty autoMeasure below defaults to
                    // "N".
                    if(strStatus.equals("")) {
                        strStatus += "A";
                    }
                    String strDevice 			= jsonarray.getJSONObject(i).getString("autoMeasure");
                    if(strDevice.equals("")) {
                        strDevice += "N";
                    }
                    String strLastUpdate 		= jsonarray.getJSONObject(i).getString("LastUpdate");

                    BloodPressureData bpData = new BloodPressureData(userinfo.getUserName(), timestamp, strsbp, strdbp, strpulse, textRemark, serverId, iUpdateFlag, 0, iRPDFlag, strStatus, strDevice, strDevId, strCUId, strLastUpdate);

                    // check data with downloading data from server
                    boolean new_data 	= true;
                    int recordId = 0;
                    // A linear scan of the snapshot, where the first row with the same server id
                    // wins; with n downloaded and m local records this costs up to n×m
                    // comparisons.
                    if(data != null) {
                        for(int j=0; j< data.length; j++) {
                            if(serverId == data[j].getServerId() ) {
                                new_data = false;
                                recordId = data[j].getRecordId();
                                break;
                            }
                        }
                    }
                    if(new_data) {
                        dbHelper.addBloodPressure(bpData);
                    } else {
                        // The update targets the local record id found in the scan, so the row
                        // keeps its id while its fields are replaced with the server's values.
                        dbHelper.updateBpRecord(bpData, recordId);
                    }

                }
            } else if(result == 1) {
                Log.i(TAG, "使用者認證失敗");
                strResult 	= "1";
            } else if(result == 3) {
                strResult 	= "3";
                Log.i(TAG, "伺服器發生例外");
            }
        } catch(Exception e) {
            // An exception after result 0 still returns "0", with the records before the failing
            // one already saved; an exception before that point returns "".
            Log.i(TAG, e.toString());

        }

        return strResult;
    }

    /**
     * A Runnable that shows mText as a short toast, using this service as the context; it has to
     * be run on a thread with a Looper, such as through mHandler.
     */
    private class DisplayToast implements Runnable{
        String mText;

        public DisplayToast(String text){
            mText = text;
        }

        @Override
        public void run(){
            Toast.makeText(DownLoadBPRecordService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
}
