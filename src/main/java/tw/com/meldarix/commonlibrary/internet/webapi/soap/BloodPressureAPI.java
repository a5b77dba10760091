/*
 * Wraps the blood pressure SOAP service: upload, update, delete and date-range download of
 * readings, plus an alert to emergency contacts. Each method turns a BloodPressureData or plain
 * arguments into a property map, passes ids and passwords through encryptIFNeed, and calls the
 * inherited call with an anonymous listener. That listener reads the result code via getSoapResult
 * and forwards it, with a result map, through runOnUiThread. Outgoing record times are converted
 * from slash-and-space form to T-separated form, and setBloodPressureData turns downloaded JSON
 * back into BloodPressureData objects.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;

public class BloodPressureAPI extends SoapAPI {

    /**
     * Static, so one flag is shared across every instance of this class.
     */
    public static boolean isRecordUploading;

    public BloodPressureAPI(SSLContext sslContext) {
        super(sslContext);
    }

    public void addRecordV4(String id, String password, BloodPressureData BPData, final SoapRequestFinish listener) {

        // Slashes become dashes and the space becomes T. A time with only hours and minutes has
        // one colon, splits into two parts and gets :00 appended, so yyyy/MM/dd HH:mm becomes
        // yyyy-MM-ddTHH:mm:00. A time that already has seconds splits into three parts and is left
        // alone.
        String time = BPData.getDate().replace("/","-").replace(" ","T");
        if (time.split(":").length == 2) {
            time += ":00";
        }

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", encryptIFNeed(id));
        properties.put("password", encryptIFNeed(password));
        properties.put("recordTime", time);
        properties.put("systolic", BPData.getSBP());
        properties.put("diastolic", BPData.getDBP());
        properties.put("pulse", BPData.getPulse());
        // typeID is always sent as 0 here.
        properties.put("typeID", 0);
        properties.put("memo", BPData.getRemark());
        properties.put("irregularPulseDetectionFlag", BPData.getIRPDFlag());
        properties.put("MacAddress", BPData.getMacAddress());
        properties.put("DeviceType", BPData.getDeviceType());
        properties.put("autoMeasure", BPData.getAutoMeasure());

        call("AddRecordV4", properties, new SoapResponseListener() {
            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "AddRecordV4");
                // serverId is read from the response only on result 0; on any other result the map
                // carries -1.
                String newID = result.equals("0") ? soapObject.getProperty("serverId").toString() : "-1";
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("serverId", newID);
                runOnUiThread(listener, "AddRecordV4", result, resultMap);
            }
        });
    }

    public void updateRecordV3(String id, String password, final BloodPressureData record, final SoapRequestFinish listener) {

        String time = record.getDate().replace("/","-").replace(" ","T");
        if (time.split(":").length == 2) {
            time += ":00";
        }

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", encryptIFNeed(id));
        properties.put("password", encryptIFNeed(password));
        // The update is matched by the record's serverId. Unlike addRecordV4, it sends no MAC
        // address, device type or irregular-pulse flag.
        properties.put("serverId", record.getServerId());
        properties.put("recordTime", time);
        properties.put("systolic", record.getSBP());
        properties.put("diastolic", record.getDBP());
        properties.put("pulse", record.getPulse());
        properties.put("typeID", 0);
        properties.put("memo", record.getRemark());
        properties.put("autoMeasure", record.getAutoMeasure());

        call("UpdateRecordV3", properties, new SoapResponseListener(){

            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "UpdateRecordV3");
                HashMap<String, Object> resultMap = new HashMap<>();
                // serverId echoes the local record's value rather than anything from the response,
                // so the caller gets it whatever the result code.
                resultMap.put("serverId", String.valueOf(record.getServerId()));
                runOnUiThread(listener, "UpdateRecordV3", result, resultMap);
            }
        });
    }

    public void sendEmailToEmergentContactPersonByBP(String username, String itemType,
                                                     BloodPressureData record, final SoapRequestFinish listener) {

        String time = record.getDate().replace("/","-").replace(" ","T");
        if (time.split(":").length == 2) {
            time += ":00";
        }

        // The language tag depends on both the language and the country of the default locale.
        // zh-TW and zh-CN map to zh-tw and zh-cn; any other locale, including zh with another
        // country or none, falls back to en-us.
        Locale locale = Locale.getDefault();
        String language = "en-us";
        if ("zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry())) {
            language = "zh-tw";
        } else if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
            language = "zh-cn";
        }

        HashMap<String, Object> properties = new HashMap<>();
        // Only the username goes through encryptIFNeed; the reading values and itemType are sent
        // as they are.
        properties.put("Username", encryptIFNeed(username));
        properties.put("RecordTime", time);
        properties.put("language", language);
        properties.put("itemType", itemType);
        properties.put("Systolic", record.getSBP());
        properties.put("Diastolic", record.getDBP());
        properties.put("Pluse", record.getPulse());

        call("SendEmailToEmergentContactPersonByBP", properties, new SoapResponseListener(){
            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "SendEmailToEmergentContactPersonByBP");
                HashMap<String, Object> resultMap = new HashMap<>();
                runOnUiThread(listener, "SendEmailToEmergentContactPersonByBP", result, resultMap);
            }
        });
    }

    public void getBloodPressureByDate(String account, String password, String startDate, String endDate,
                                       String strId, final SoapRequestFinish listener){
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", encryptIFNeed(account));
        properties.put("password", encryptIFNeed(password));
        properties.put("StartDate", startDate);
        properties.put("EndDate", endDate);
        // startDate, endDate and strId are sent as given, without the time conversion used for
        // uploads.
        properties.put("strId", strId);

        call("GetBloodPressureByDate", properties, new SoapResponseListener(){
            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                List<BloodPressureData> records = new ArrayList<>();
                String result = getSoapResult(soapObject, "GetBloodPressureByDate");

                // On result 0 the jsonBP array is parsed into records; otherwise the listener gets
                // an empty list.
                if(result.equals("0")){
                    String jsonBP = soapObject.getProperty("jsonBP").toString();
                    // account is captured from the enclosing method and set on every parsed record
                    // as its user name.
                    setBloodPressureData(records, account, jsonBP);
                }

                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("records", records);
                runOnUiThread(listener, "GetBloodPressureByDate", result, resultMap);
            }
        });
    }

    public void deleteRecordV2(String id, String password, String bloodPressureId, final SoapRequestFinish listener) {

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", encryptIFNeed(id));
        properties.put("password", encryptIFNeed(password));
        // The server id is sent as a string under bPServerId.
        properties.put("bPServerId", bloodPressureId);

        call("DeleteRecordV2", properties, new SoapResponseListener(){
            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "DeleteRecordV2");
                HashMap<String, Object> resultMap = new HashMap<>();
                runOnUiThread(listener, "DeleteRecordV2", result, resultMap);
            }
        });
    }

    /**
     * Appends one BloodPressureData per JSON object to records, and dashes in RecordTime become
     * slashes. Record id and update flag are set to 0, status to A and lastUpdate to empty. Blank
     * irregularPulseDetectionFlag, AVI and API fall back to 0, and blank autoMeasure to N, so a
     * blank field does not make Integer.parseInt throw. A missing key or a non-numeric value
     * throws and ends the loop, but records added before it stay in the list.
     */
    private void setBloodPressureData(List<BloodPressureData> records, String account, String jsonBP) {
        try{
            JSONArray jsonArray = new JSONArray(jsonBP);

            int size = jsonArray.length();
            for(int i = 0; i < size; i++){
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                BloodPressureData record = new BloodPressureData();

                record.setRecordId(0);
                record.setUserName(account);
                record.setDate(jsonObj.getString("RecordTime").replace("-", "/"));
                record.setSBP(jsonObj.getString("Systolic"));
                record.setDBP(jsonObj.getString("Diastolic"));
                record.setPulse(jsonObj.getString("Pulse"));
                record.setRemark(jsonObj.getString("Memo"));
                record.setServerId(Integer.parseInt(jsonObj.getString("BloodPressureID")));
                record.setUpdateFlag(0);

                String irpdFlag = jsonObj.getString("irregularPulseDetectionFlag");
                irpdFlag = "".equals(irpdFlag) ? "0" : irpdFlag;
                record.setIRPDFlag(Integer.parseInt(irpdFlag));

                record.setStatus("A");
                String autoMeasure = jsonObj.getString("autoMeasure");
                autoMeasure = "".equals(autoMeasure) ? "N" : autoMeasure;
                record.setAutoMeasure(autoMeasure);
                record.setMacAddress(jsonObj.getString("MacAddress"));
                record.setDeviceType(jsonObj.getString("DeviceType"));
                record.setLastUpdate("");

                String AVI = jsonObj.getString("AVI");
                AVI = "".equals(AVI) ? "0" : AVI;
                record.setAVI(Integer.parseInt(AVI));

                String API = jsonObj.getString("API");
                API = "".equals(API) ? "0" : API;
                record.setAPI(Integer.parseInt(API));

                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getWebName() {
        // Service page name reported to SoapAPI through the getWebName override.
        return "BloodPreasure.asmx";
    }
}
