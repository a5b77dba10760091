/*
 * Uploads, updates and deletes weight measurements on the Measurement.asmx service, and reads the
 * server's current weight record version. Each method builds a parameter map, sending account and
 * password through encryptIFNeed, and calls one web method. In its listener it reads the result
 * code with getSoapResult and passes it, with a small data map, to the caller's SoapRequestFinish
 * via runOnUiThread. addRecordL10NV2 and updateRecordV4 share the same date conversion and send
 * mostly the same WeightRecord fields; add returns the server's new ID, and update returns the
 * record's existing one.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.ksoap2.serialization.SoapObject;

import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

public class MeasurementAPI extends SoapAPI
{
    // 是否正在上傳紀錄
    public static boolean isRecordUploading = false;

    public MeasurementAPI(SSLContext $sslContext)
    {
        super($sslContext);
    }

    @Override
    protected String getWebName()
    {
        return "Measurement.asmx";
    }

    /**
     * A stored date such as "yyyy/MM/dd HH:mm" becomes "yyyy-MM-ddTHH:mm". With one colon the
     * split yields two parts, so ":ss" from the device clock is appended; for example, second 7
     * gives ":07". The seconds are therefore taken at upload time, not at measurement time.
     */
    public void addRecordL10NV2(String $userName, String $password, WeightRecord $weightRecord, final SoapRequestFinish $listener)
    {
        // 因為測量日期字串含有 / 等特殊字元，需先轉換
        String measureDate = $weightRecord.getDate().replace("/", "-").replace(" ", "T");
        // 伺服器需細緻到"秒"，故如果沒有秒數，則自行加上
        measureDate = (measureDate.split(":").length < 3) ? measureDate + ":" + String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.SECOND)) : measureDate;

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("id", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($password)); //會員密碼
        parameter.put("measureDate", measureDate); //測量時間
        parameter.put("weight", $weightRecord.getWeight()); //體重
        parameter.put("bodyFat", $weightRecord.getBodyFat()); //體脂肪率
        parameter.put("waistline", $weightRecord.getWaistLine()); //腰圍
        parameter.put("buttocks", $weightRecord.getButtock()); //臀圍
        parameter.put("RateOfBone", $weightRecord.getBone()); //骨骼率
        parameter.put("SoftLeanMass", $weightRecord.getMuscle()); //軟組織肌肉
        parameter.put("TotalBodyWater", $weightRecord.getWater()); //含水率
        // Impedance and MAC address come straight from the record; the history parser sets both to
        // empty strings.
        parameter.put("Impedance", $weightRecord.getImpedance()); //阻抗
        // A null BMR or visceral fat is sent as the Integer 0, otherwise as the record's string,
        // so the value's type in the map differs by case.
        parameter.put("BMR", $weightRecord.getBasalMetabolism() == null ? 0 : $weightRecord.getBasalMetabolism()); //基礎代謝
        parameter.put("VisceralFat", $weightRecord.getVisceralFatLevel() == null ? 0 : $weightRecord.getVisceralFatLevel()); //內脂肪
        // PhysicalAge is always sent as 0 and DeviceType as "NP"; place is an empty string.
        parameter.put("PhysicalAge", 0); //體年齡
        parameter.put("MacAddress", $weightRecord.getMacAddress()); //MacAddress
        parameter.put("DeviceType", "NP"); //裝置類型
        parameter.put("autoMeasure", $weightRecord.getAutoMeasure()); //是否自動偵測
        parameter.put("place", ""); //不需傳
        parameter.put("Protein", $weightRecord.getProtein()); //蛋白質

        call("AddRecord_L10NV2", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                String returnCode = getSoapResult($response, "AddRecord_L10NV2");
                // "-1" is delivered as serverId for any code other than "0".
                String serverId = "-1";

                if (returnCode.equals("0"))
                {
                    // On success the new row's ID is read from the serverId property as text.
                    serverId = $response.getProperty("serverId").toString();
                }

                HashMap<String, Object> data = new HashMap<>();
                data.put("serverId", serverId);

                runOnUiThread($listener, "AddRecord_L10NV2", returnCode, data);
            }
        });
    }

    /**
     * Uses the same date conversion as addRecordL10NV2, so a time without seconds gets the current
     * clock second; WeightId selects the row to overwrite.
     */
    public void updateRecordV4(String $userName, String $password, final WeightRecord $weightRecord, final SoapRequestFinish $listener)
    {
        // 因為測量日期字串含有 / 等特殊字元，需先轉換
        String measureDate = $weightRecord.getDate().replace("/", "-").replace(" ", "T");
        // 伺服器需細緻到"秒"，故如果沒有秒數，則自行加上
        measureDate = (measureDate.split(":").length < 3) ? measureDate + ":" + String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.SECOND)) : measureDate;


        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("id", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($password)); //會員密碼
        parameter.put("WeightId", $weightRecord.getServerID()); //伺服器資料ID
        parameter.put("measureDate", measureDate); //測量時間
        parameter.put("autoMeasure", $weightRecord.getAutoMeasure()); //是否自動偵測
        parameter.put("weight", $weightRecord.getWeight()); //體重
        parameter.put("bodyFat", $weightRecord.getBodyFat()); //體脂肪率
        parameter.put("waistline", $weightRecord.getWaistLine()); //腰圍
        parameter.put("buttocks", $weightRecord.getButtock()); //臀圍
        parameter.put("RateOfBone", $weightRecord.getBone()); //骨骼率
        parameter.put("SoftLeanMass", $weightRecord.getMuscle()); //軟組織肌肉
        parameter.put("TotalBodyWater", $weightRecord.getWater()); //含水率
        parameter.put("BMR", $weightRecord.getBasalMetabolism() == null ? 0 : $weightRecord.getBasalMetabolism()); //基礎代謝率
        parameter.put("VisceralFat", $weightRecord.getVisceralFatLevel() == null ? 0 : $weightRecord.getVisceralFatLevel()); //內脂肪率
        // Unlike the add call, no Impedance, MacAddress, DeviceType or place field is sent.
        parameter.put("Protein", $weightRecord.getProtein()); //蛋白質
        parameter.put("PhysicalAge", 0); //體年齡

        call("UpdateRecordV4", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                String returnCode = getSoapResult($response, "UpdateRecordV4");

                HashMap<String, Object> data = new HashMap<>();
                // The returned serverId is the record's own ID, not read from the response, and it
                // is sent whatever the result code.
                data.put("serverId", $weightRecord.getServerID());
                runOnUiThread($listener, "UpdateRecordV4", returnCode, data);
            }
        });
    }

    // 取得目前的版號
    public void getMRecordVersion(String $userName, String $password, final SoapRequestFinish $listener)
    {
        // Only the account and password are sent; on code "0" the reply's Version property is
        // returned under "version", otherwise "-1".
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("id", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($password)); //會員密碼

        call("GetMRecordVersion", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                String returnCode = getSoapResult($response, "GetMRecordVersion");
                String serverVersion = "-1";

                if (returnCode.equals("0"))
                {
                    serverVersion = $response.getProperty("Version").toString();
                }

                HashMap<String, Object> data = new HashMap<>();
                data.put("version", serverVersion);
                runOnUiThread($listener, "GetMRecordVersion", returnCode, data);
            }
        });
    }

    /**
     * Deletes by the server-side ID, which the caller supplies as a string, such as the ID
     * delivered by addRecordL10NV2.
     */
    public void deleteRecordV2(String $userName, String $password, String $serverId, final SoapRequestFinish $listener)
    {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("id", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($password)); //會員密碼
        parameter.put("MServerId", $serverId); //伺服器資料ID

        call("DeleteRecordV2", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                String returnCode = getSoapResult($response, "DeleteRecordV2");

                // No data is returned, only the result code with an empty map.
                runOnUiThread($listener, "DeleteRecordV2", returnCode, new HashMap());
            }
        });
    }
}
