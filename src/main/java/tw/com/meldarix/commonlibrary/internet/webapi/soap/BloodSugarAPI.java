/*
 * Wraps the blood sugar SOAP service: upload, update and delete of glucose readings, a
 * record-version query and an alert to emergency contacts. Each method fills a property map from
 * its arguments or a BloodGlucoseData, with ids, passwords and the username passed through
 * encryptIFNeed, then calls the inherited call. Its anonymous listener reads the result code with
 * getSoapResult and forwards it, with any extra values, through runOnUiThread under the operation
 * name.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.ksoap2.serialization.SoapObject;

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;

public class BloodSugarAPI extends SoapAPI {

    /**
     * Static, so one flag is shared by every instance of this class.
     */
    public static boolean isRecordUploading;

    public BloodSugarAPI(SSLContext sslContext) {
        super(sslContext);
    }

    public void addRecordV2(String id, String password, BloodGlucoseData bsData, final SoapRequestFinish listener) {

        // Slashes become dashes and the space becomes T. Unlike the email method, no :00 is
        // appended, so a time without seconds is sent without them.
        String time = bsData.getDate().replace("/","-").replace(" ","T");

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", encryptIFNeed(id));
        properties.put("password", encryptIFNeed(password));
        properties.put("recordTime", time);
        properties.put("autoMeasure", bsData.getAutoMeasure());
        properties.put("consistency", bsData.getGLU());
        // typeId carries the measure period index, and consistency carries the glucose value.
        properties.put("typeId", bsData.getMeasurePeriodIndex());
        properties.put("memo", bsData.getRemark());
        properties.put("MacAddress", bsData.getMacAddress());
        properties.put("DeviceType", bsData.getDeviceType());

        call("AddRecordV2", properties, new SoapResponseListener() {
            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "AddRecordV2");
                // On result 0 the new serverId comes from the response; otherwise the map carries
                // -1.
                String newID = result.equals("0") ? soapObject.getProperty("serverId").toString() : "-1";
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("serverId", newID);
                runOnUiThread(listener, "AddRecordV2", result, resultMap);
            }
        });

    }

    public void updateRecordV2(String id, String password, final BloodGlucoseData record, final SoapRequestFinish listener) {

        String time = record.getDate().replace("/","-").replace(" ","T");

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", encryptIFNeed(id));
        properties.put("password", encryptIFNeed(password));
        properties.put("recordTime", time);
        properties.put("autoMeasure", record.getAutoMeasure());
        properties.put("consistency", record.getGLU());
        properties.put("typeId", record.getMeasurePeriodIndex());
        properties.put("memo", record.getRemark());
        // The server id selects the record to update; MAC address and device type are not sent on
        // update.
        properties.put("serverId", record.getServerId());

        call("UpdateRecordV2", properties, new SoapResponseListener() {
            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "UpdateRecordV2");
                HashMap<String, Object> resultMap = new HashMap<>();
                // serverId echoes the local record, not the response, whatever the result code.
                resultMap.put("serverId", String.valueOf(record.getServerId()));
                runOnUiThread(listener, "UpdateRecordV2", result, resultMap);
            }
        });

    }


    public void getBSRecordVersion(String id, String password, final SoapRequestFinish listener) {

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", encryptIFNeed(id));
        properties.put("password", encryptIFNeed(password));

        call("GetBSRecordVersion", properties, new SoapResponseListener() {

            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "GetBSRecordVersion");
                // Version is read only on result 0; any other result reports -1.
                String version = result.equals("0") ? soapObject.getProperty("Version").toString() : "-1";
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("version", version);
                runOnUiThread(listener, "GetBSRecordVersion", result, resultMap);
            }
        });
    }

    public void deleteRecordV2(String id, String password, String bloodSugarId, final SoapRequestFinish listener) {

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", encryptIFNeed(id));
        properties.put("password", encryptIFNeed(password));
        // The id string is sent as given under bSServerId.
        properties.put("bSServerId", bloodSugarId);

        call("DeleteRecordV2", properties, new SoapResponseListener(){
            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "DeleteRecordV2");
                HashMap<String, Object> resultMap = new HashMap<>();
                runOnUiThread(listener, "DeleteRecordV2", result, resultMap);
            }
        });
    }

    public void sendEmailToEmergentContactPersonByBS(String username, String itemType,
                                                     String type, BloodGlucoseData record, final SoapRequestFinish listener) {

        String time = record.getDate().replace("/","-").replace(" ","T");
        // Unlike addRecordV2, a time with only hours and minutes here has one colon, splits into
        // two parts and gets :00 appended.
        if (time.split(":").length == 2) {
            time += ":00";
        }

        // zh-TW maps to zh-tw and zh-CN to zh-cn; every other default locale, including zh with a
        // different country, sends en-us.
        Locale locale = Locale.getDefault();
        String language = "en-us";
        if ("zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry())) {
            language = "zh-tw";
        } else if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
            language = "zh-cn";
        }

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Username", encryptIFNeed(username));
        properties.put("RecordTime", time);
        properties.put("language", language);
        properties.put("itemType", itemType);
        // type and itemType are sent unchanged, alongside the glucose value as Consistency.
        properties.put("Type", type);
        properties.put("Consistency", record.getGLU());

        call("SendEmailToEmergentContactPersonByBS", properties, new SoapResponseListener(){
            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "SendEmailToEmergentContactPersonByBS");
                HashMap<String, Object> resultMap = new HashMap<>();
                runOnUiThread(listener, "SendEmailToEmergentContactPersonByBS", result, resultMap);
            }
        });
    }

    @Override
    protected String getWebName() {
        // Service page name reported to SoapAPI through the getWebName override.
        return "BloodSugar.asmx";
    }

}
