/*
 * Fetches weight and blood glucose history from the HistoryRecord.asmx service and turns the JSON
 * it returns into WeightRecord and BloodGlucoseData lists. Each public method builds a parameter
 * map, with account and password passed through encryptIFNeed, and calls a named web method. Its
 * listener reads the result code, parses the payload only when that code is "0", and delivers a
 * map with a "records" list, empty on failure, to the caller's SoapRequestFinish via
 * runOnUiThread. The two Sync methods also deliver a "version" string. setWeightRecordData and
 * setBloodSugarData do the per-record conversion and append to a list the caller creates.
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

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

public class HistoryRecordAPI extends SoapAPI
{
    public HistoryRecordAPI(SSLContext $sslContext)
    {
        super($sslContext);
    }

    @Override
    protected String getWebName()
    {
        return "HistoryRecord.asmx";
    }

    /**
     * 取得歷史體重資料
     *
     * @param $userName      使用者帳號
     * @param $usePsw        使用者密碼
     * @param $startDateTime 查詢起始時間
     * @param $endDateTime   查詢結束時間
     * @param $listener      監聽器
     */
    public void getWeightRecordV6(final String $userName, String $usePsw, final String $startDateTime, final String $endDateTime, final SoapRequestFinish $listener)
    {
        // StartDate and EndDate are sent as the caller's strings, with no format check here.
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("userAccount", encryptIFNeed($userName));
        parameter.put("password", encryptIFNeed($usePsw));
        parameter.put("StartDate", $startDateTime);
        parameter.put("EndDate", $endDateTime);

        // The same method name string is passed to call, getSoapResult and runOnUiThread, so all
        // three must stay identical.
        call("GetWeightRecordV6", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                // A fresh list is made on each response, so results never carry over between
                // calls.
                List<WeightRecord> weightRecordList = new ArrayList<>();
                String returnCode = getSoapResult($response, "GetWeightRecordV6");

                // Any code other than "0" leaves the list empty, so the listener still gets a
                // "records" entry, just with no items.
                if (returnCode.equals("0"))
                {
                    // jsonWeight holds a JSON array in text form; a parse error in it yields fewer
                    // or no records instead of an exception here.
                    String weightJson = $response.getProperty("jsonWeight").toString();
                    setWeightRecordData(weightRecordList, $userName, weightJson);
                }

                // The data map always has "records", holding the list even when it is empty.
                HashMap<String, Object> data = new HashMap<>();
                data.put("records", weightRecordList);
                runOnUiThread($listener, "GetWeightRecordV6", returnCode, data);
            }
        });
    }

    // 取得所有體重資料(無時間限制)
    public void syncMRecord(final String $userName, String $password, final String $version, final SoapRequestFinish $listener)
    {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("userAccount", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($password)); //會員密碼
        // The version is the caller's sync version number, sent as is; the reply's Maxversion
        // comes back under "version".
        parameter.put("version", $version); //同步版號

        call("SyncMRecord", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                List<WeightRecord> weightRecordList = new ArrayList<WeightRecord>();
                String returnCode = getSoapResult($response, "SyncMRecord");
                // "-1" is what the listener receives when the code isn't "0", the array is empty,
                // or parsing fails before the first element's Maxversion is read.
                String serverVersion = "-1";

                if (returnCode.equals("0"))
                {
                    String json = $response.getProperty("jsonSyncM").toString();
                    try
                    {
                        // Each array element carries its own Maxversion and jsonWeight. The
                        // version is overwritten per element, so the last element read wins, and
                        // records from all elements accumulate in one list.
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            serverVersion = jsonObject.getString("Maxversion"); //取得server回傳目前最大版號

                            //略過空陣列
                            String weightJson = jsonObject.getString("jsonWeight");
                            // A "[]" payload would add no records anyway, so skipping it only
                            // saves a parse.
                            if (!"[]".equals(weightJson))
                            {
                                setWeightRecordData(weightRecordList, $userName, weightJson);
                            }
                        }
                    }
                    catch (Exception $e)
                    {
                        // A failure here stops the loop but keeps whatever records and version
                        // were gathered from earlier elements.
                        $e.printStackTrace();
                    }
                }

                HashMap<String, Object> data = new HashMap<>();
                data.put("version", serverVersion);
                data.put("records", weightRecordList);
                runOnUiThread($listener, "SyncMRecord", returnCode, data);
            }
        });
    }

    /**
     * 把Json轉換範例:
     * []{
     * "CreateDate":"2016-06-29",
     * "Weight":"57.0",
     * "BodyFat":"30.60",
     * "Waistline":"0.0",
     * "Buttocks":"0.0",
     * "RateOfBone":"1.8",
     * "SoftLeanMass":"39.3",
     * "TotalBodyWater":"0.47",
     * "Protein":"16.8",
     * "BMR":"1137",
     * "Status":"A",
     * "autoMeasure":"N",
     * "LastUpdate":"2016-06-29T16:24:00",
     * "VisceralFat":"5",
     * "Impedance":"",
     * "etc":"",
     * "MeasurementId":"48412003"
     * }
     *
     * @param $list     轉換後的資料存放此List
     * @param $userName 使用者帳號
     * @param $json     原始的Json資料
     */
    private void setWeightRecordData(List<WeightRecord> $list, String $userName, String $json)
    {
        // An exception inside a record skips only that record, and later records are still read.
        // A missing key also throws, because getString requires the key.
        try
        {
            // The outer catch is reached only when the payload itself is not a JSON array; the
            // list is then left as it was.
            JSONArray jsonArray = new JSONArray($json);
            for (int i = 0, leng = jsonArray.length(); i < leng; i++)
            {
                try
                {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WeightRecord record = new WeightRecord();

                record.setUserName($userName);
                // Dashes in CreateDate become slashes, so yyyy-MM-dd is stored as yyyy/MM/dd.
                record.setDate(jsonObject.getString("CreateDate").replace("-", "/"));
                record.setWeight(jsonObject.getString("Weight"));

                String bodyFatStr = jsonObject.getString("BodyFat");
                // For example, "0.306" gives "30.6", and "30.60" also gives "30.6" because 3060 >
                // 100. "1.0" gives "100.0", since exactly 100 is not above 100, and "" gives "0".
                bodyFatStr = "".equals(bodyFatStr) ? "0" :
                        // 判断体脂率格式
                        (Float.parseFloat(bodyFatStr) * 100 > 100) ?
                                // 乘以100后超过100，视为已是百分比，直接使用原值
                                String.format(Locale.US, "%.1f", Float.parseFloat(bodyFatStr)) :
                                // 否则乘以100后格式化
                                String.format(Locale.US, "%.1f", Float.parseFloat(bodyFatStr) * 100);
                record.setBodyFat(bodyFatStr);

                // Waist and buttock values pass through unchanged, including an empty string.
                record.setWaistLine(jsonObject.getString("Waistline"));
                record.setButtock(jsonObject.getString("Buttocks"));

                String boneStr = jsonObject.getString("RateOfBone");
                // Bone, muscle and visceral fat are reformatted to one decimal, and an empty value
                // becomes "0". Non-numeric text throws and skips the record.
                record.setBone("".equals(boneStr) ? "0" : String.format(Locale.US, "%.1f", Float.parseFloat(boneStr)));

                String muscleStr = jsonObject.getString("SoftLeanMass");
                record.setMuscle("".equals(muscleStr) ? "0" : String.format(Locale.US, "%.1f", Float.parseFloat(muscleStr)));

                String waterStr = jsonObject.getString("TotalBodyWater");
                // TotalBodyWater is always treated as a fraction: "0.47" × 100 gives "47.0".
                waterStr = "".equals(waterStr) ? "0" : String.format(Locale.US, "%.1f", Float.parseFloat(waterStr) * 100);
                record.setWater(waterStr);

                // MeasurementId becomes the server ID, which updateRecordV4 sends back as
                // WeightId.
                record.setServerID(jsonObject.getString("MeasurementId"));

                String bmrStr = jsonObject.getString("BMR");
                // BMR and Protein keep the server's text; only an empty value is replaced by "0".
                record.setBasalMetabolism("".equals(bmrStr) ? "0" : bmrStr);

                String statusStr = jsonObject.getString("Status");
                // Empty Status defaults to "A" and empty autoMeasure to "N", the same defaults the
                // blood sugar parser uses.
                record.setStatus("".equals(statusStr) ? "A" : statusStr);

                String autoMeasureStr = jsonObject.getString("autoMeasure");
                record.setAutoMeasure("".equals(autoMeasureStr) ? "N" : autoMeasureStr);

                // LastUpdate is kept in the server's text form, unlike CreateDate, which is
                // reformatted.
                record.setLastUpdate(jsonObject.getString("LastUpdate"));

                String visceralFatLevelStr = jsonObject.getString("VisceralFat");
                record.setVisceralFatLevel("".equals(visceralFatLevelStr) ? "0" : String.format(Locale.US, "%.1f", Float.parseFloat(visceralFatLevelStr)));

                String protein = jsonObject.getString("Protein");
                record.setProtein("".equals(protein) ? "0" : protein);
                // Impedance and MAC address are always cleared to empty strings, whatever the
                // payload holds.
                record.setImpedance("");
                record.setMacAddress("");

                // A record is added only after every field converts, so a partly filled record
                // never reaches the list.
                $list.add(record);
                }
                catch (Exception $e)
                {
                    $e.printStackTrace();
                }
            }
        }
        catch (Exception $e)
        {
            $e.printStackTrace();
        }
    }

    /**
     * Same flow as getWeightRecordV6, for blood glucose: a date range query whose "jsonSugar"
     * payload is parsed by setBloodSugarData.
     */
    public void getSugarRecordV2(final String $userName, String $usePsw, final String $startDateTime, final String $endDateTime, final SoapRequestFinish $listener)
    {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("userAccount", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($usePsw)); //會員密碼
        parameter.put("StartDate", $startDateTime); //資料起始查詢日期
        parameter.put("EndDate", $endDateTime); //資料結束查詢日期

        call("GetSugarRecordV2", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                List<BloodGlucoseData> sugarRecordList = new ArrayList<>();
                String returnCode = getSoapResult($response, "GetSugarRecordV2");

                if (returnCode.equals("0"))
                {
                    // The payload is JSON as sent, so an escaped quote or newline in a memo is parsed as such.
                    String sugarJson = $response.getProperty("jsonSugar").toString();
                    setBloodSugarData(sugarRecordList, $userName, sugarJson);
                }

                HashMap<String, Object> data = new HashMap<>();
                data.put("records", sugarRecordList);
                runOnUiThread($listener, "GetSugarRecordV2", returnCode, data);
            }
        });
    }

    // 取得所有血糖資料(無時間限制)
    public void syncBSRecord(final String $userName, String $password, final String $version, final SoapRequestFinish $listener)
    {
        // Blood glucose counterpart of syncMRecord: same version handling, with jsonSyncBS holding
        // elements of Maxversion and jsonSugar.
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("userAccount", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($password)); //會員密碼
        parameter.put("version", $version); //同步版號

        call("SyncBSRecord", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                // Holds glucose records from every element of the sync reply, in element order.
                List<BloodGlucoseData> sugarRecordList = new ArrayList<>();
                String returnCode = getSoapResult($response, "SyncBSRecord");
                String serverVersion = "-1";

                if (returnCode.equals("0"))
                {
                    String json = $response.getProperty("jsonSyncBS").toString();

                    try
                    {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            serverVersion = jsonObject.getString("Maxversion"); //取得server回傳目前最大版號

                            //略過空陣列
                            String sugarJson = jsonObject.getString("jsonSugar");
                            if (!"[]".equals(sugarJson))
                            {
                                setBloodSugarData(sugarRecordList, $userName, sugarJson);
                            }
                        }
                    }
                    catch (Exception $e)
                    {
                        $e.printStackTrace();
                    }
                }

                HashMap<String, Object> data = new HashMap<>();
                data.put("version", serverVersion);
                data.put("records", sugarRecordList);
                runOnUiThread($listener, "SyncBSRecord", returnCode, data);
            }
        });
    }

    /**
     * 把Json轉換範例:
     * [{
     * "AddDate":"2016-07-08T00:00:00",
     * "RecordTime":"7/8/2016 12:00:00 AM",
     * "BSType#":"7",
     * "Consistency":"33.0",
     * "Memo":"",
     * "BloodSugarID":"3059196",
     * "Status":"A",
     * "autoMeasure":"N",
     * "LastUpdate":"2016-07-08T19:14:00",
     * "MeasurementId":"0"
     * }]
     *
     * @param $list     轉換後的資料存放此List
     * @param $userName 使用者帳號
     * @param $json     原始的Json資料
     */
    private void setBloodSugarData(List<BloodGlucoseData> $list, String $userName, String $json)
    {
        try
        {
            // As with weight records, a bad element is logged and skipped while later elements are
            // still read, and a payload that is not an array adds nothing.
            JSONArray jsonArray = new JSONArray($json);
            for (int i = 0, leng = jsonArray.length(); i < leng; i++)
            {
                try
                {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BloodGlucoseData data = new BloodGlucoseData();

                data.setUserName($userName);

                String dateStr = jsonObject.getString("RecordTime");
                // Splitting on ":" counts the time parts. "12:00:00" gives three and is kept,
                // while a time with only hours and minutes gives two and gets ":00" appended to
                // the end of the string.
                if (dateStr.split(":").length < 3) //因JSON的部分資料，秒沒有出來，所以需加上秒數
                {
                    dateStr = dateStr + ":00";
                }
                data.setDate(dateStr);

                // BSType# is the key as written, including the # sign.
                String typeStr = jsonObject.getString("BSType#");
                // A type above 16 becomes "0". Non-numeric text throws and skips the record.
                typeStr = Integer.parseInt(typeStr) > 16 ? "0" : typeStr; //超過16的類型改為無類型(0)
                data.setMeasurePeriod(typeStr);

                // Consistency and Memo are copied as text without checks.
                data.setGLU(jsonObject.getString("Consistency"));
                data.setRemark(jsonObject.getString("Memo"));
                // BloodSugarID must be integer text, or this record is skipped.
                data.setServerId(Integer.parseInt(jsonObject.getString("BloodSugarID")));

                String statusStr = jsonObject.getString("Status");
                data.setStatus("".equals(statusStr) ? "A" : statusStr);

                String autoStr = jsonObject.getString("autoMeasure");
                data.setAutoMeasure("".equals(autoStr) ? "N" : autoStr);

                data.setLastUpdate(jsonObject.getString("LastUpdate"));
                // MAC address is the literal text "NULL" and device type is "NP", the same device
                // type MeasurementAPI sends on upload.
                data.setMacAddress("NULL");
                data.setDeviceType("NP");

                $list.add(data);
                }
                catch (Exception $e)
                {
                    $e.printStackTrace();
                }
            }
        }
        catch (Exception $e)
        {
            $e.printStackTrace();
        }
    }
}
