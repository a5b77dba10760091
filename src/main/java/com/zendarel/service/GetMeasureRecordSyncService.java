/*
 * Pulls the measurement history the server holds beyond the locally stored version and merges it
 * into the local weight records. getResult sends the account, password and dbHelper's last server
 * version to SyncMRecord. When the code is "0", it parses jsonSyncM as an array of entries, each
 * with a Maxversion and a jsonWeight array of measurement objects. Each measurement becomes a
 * WeightRecord of strings and is added or updated by its MeasurementId; after each entry, its
 * Maxversion is saved as the new local version. onHandleIntent broadcasts the result code and the
 * last version read.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;
import com.zendarel.utility.MainService;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.wgt_refresh_swipe_list;

public class GetMeasureRecordSyncService extends MainService {
    private static final String TAG = "GetMRSyncService";

    /**
     * Holds the Maxversion of the last entry processed. It is set to "" after an exception. It
     * keeps its earlier value, or null, when the code is not "0" or the entry array is empty.
     */
    private String jsonVersion;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent i = new Intent();
        i.setAction(wgt_refresh_swipe_list.GetMRecordSyncService);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // getResult fills jsonVersion, so it must be evaluated before the version extra is added;
        // the order of these lines makes sure of that.
        i.putExtra("result", getResult());
        i.putExtra("version", jsonVersion);
        sendBroadcast(i);
    }

    public String getResult() {
        String result;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "SyncMRecord");

            PropertyInfo propertyWindowNO = new PropertyInfo();
            // This operation takes the user name as userAccount, where the other measurement calls
            // name it id.
            propertyWindowNO.setName("userAccount");
            propertyWindowNO.setValue(userinfo.getUserName());
            request.addProperty(propertyWindowNO);

            PropertyInfo propertyPassword = new PropertyInfo();
            propertyPassword.setName("password");
            propertyPassword.setValue(userinfo.getUserPwd());
            request.addProperty(propertyPassword);

            PropertyInfo propertyVersion = new PropertyInfo();
            propertyVersion.setName("version");
            // The server answers with the records newer than this stored version.
            propertyVersion.setValue(dbHelper.getMeasureLastServerVersion());
            request.addProperty(propertyVersion);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.bodyOut = request;

            ////C# web service
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            Marshal datemarshal = new MarshalDate();
            datemarshal.register(envelope);

            HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/HistoryRecord.asmx");
            ht.debug = false;
            ht.call("http://tempuri.org/" + "SyncMRecord", envelope);

            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            // Get the SyncMRecordResult
            result = resultRequestSOAP.getProperty("SyncMRecord" + "Result").toString();
            // jsonSyncM is read before the code is checked, so a failure to read it turns any
            // reply into "3".
            String jsonResult = resultRequestSOAP.getProperty("jsonSyncM").toString();
            Log.i(TAG, "result = " + result);
            Log.i(TAG, "jsonSyncM = " + jsonResult);
            if (result.equals("0")) {
                // is 0, then get the jsonResult
                WeightRecord[] data = dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName(), true);
                // The data array above holds the user's records as they stood before this sync.
                // Records added below are not in it, so a MeasurementId that appears twice in one
                // reply is added twice rather than updated. This line throws, ending with "3", if
                // jsonSyncM is not array text.
                JSONArray jsonResultArray = new JSONArray(jsonResult);
                // Entries are handled in order, and each saves its version once its records are
                // written. An exception in a later entry therefore returns "3" but leaves the
                // earlier entries' records and version in the database.
                for (int index = 0; index < jsonResultArray.length(); ++index) {
                    // get json version
                    jsonVersion = jsonResultArray.getJSONObject(index).getString("Maxversion");
                    Log.d(TAG, "jsonVersion: " + jsonVersion);

                    // FOR weight
                    // get user name
                    String userName = userinfo.getUserName();
                    // get update flag
                    int updateFlag = 0;
                    // An empty array, given as "[]", is skipped. Any other value that is not an
                    // array or its text makes new JSONArray throw, which ends the sync with "3".
                    if (!jsonResultArray.getJSONObject(index).getString("jsonWeight").equals("[]")) {
                        // weight data
                        JSONArray jsonWeightArray = new JSONArray(jsonResultArray.getJSONObject(index).getString("jsonWeight"));

                        Log.i(TAG, "jsonWeightArray length: " + jsonWeightArray.length());

                        for (int jsonWeightArrayIndex = 0; jsonWeightArrayIndex < jsonWeightArray.length(); ++jsonWeightArrayIndex) {
                            // getString throws for any missing key read below, and Float.valueOf
                            // throws for non-numeric text. Either ends the whole sync with "3".
                            JSONObject jsonWeightObject = jsonWeightArray.getJSONObject(jsonWeightArrayIndex);
                            Log.i(TAG, "jsonWeight: " + jsonWeightObject.toString());
                            // get date time
                            String measureDateTime = jsonWeightObject.getString("CreateDate");
                            // Dashes become slashes, so a value in yyyy-MM-dd HH:mm form is stored
                            // as yyyy/MM/dd HH:mm.
                            measureDateTime = measureDateTime.replace("-", "/");

                            // Get weight
                            String weightStr = jsonWeightObject.getString("Weight");

                            // Get bodyFat
                            String bodyFat = "";
                            if (jsonWeightObject.getString("BodyFat").equals(""))
                                bodyFat = "0";
                            else {
                                // Values above 1 are taken as already in percent and are only
                                // rounded; others are fractions and are scaled by 100. For
                                // example, 0.235 gives "23.5", 23.5 also gives "23.5", and exactly
                                // 1 gives "100.0". Locale.US keeps a dot as the decimal separator.
                                if ((Float.valueOf(jsonWeightObject.getString("BodyFat")) * 100) > 100)
                                    bodyFat = String.format(Locale.US, "%.1f", Float.valueOf(jsonWeightObject.getString("BodyFat")));
                                else
                                    bodyFat = String.format(Locale.US, "%.1f", (Float.valueOf(jsonWeightObject.getString("BodyFat")) * 100));
                            }
                            // Get WaistLine
                            String waistLineStr = jsonWeightObject.getString("Waistline");

                            // Get Butocks
                            String butocksStr = jsonWeightObject.getString("Buttocks");

                            // Get boneRate
                            String boneRate = "";
                            // Empty becomes "0". Other values are only rounded to one decimal,
                            // with no scaling, so 3.14 gives "3.1".
                            if (jsonWeightObject.getString("RateOfBone").equals(""))
                                boneRate = "0";
                            else
                                boneRate = String.format(Locale.US, "%.1f", Float.valueOf(jsonWeightObject.getString("RateOfBone")));

                            // Get muscle
                            String muscle = "";
                            // Follows the same rule as the bone rate: empty becomes "0", otherwise
                            // the value is rounded to one decimal with no scaling.
                            if (jsonWeightObject.getString("SoftLeanMass").equals(""))
                                muscle = "0";
                            else
                                muscle = String.format(Locale.US, "%.1f", Float.valueOf(jsonWeightObject.getString("SoftLeanMass")));

                            // Get TBW
                            String tbwWater = "";
                            // Always scaled by 100, with no range check as body fat has. So 0.552
                            // gives "55.2", while 55.2 would give "5520.0".
                            if (jsonWeightObject.getString("TotalBodyWater").equals(""))
                                tbwWater = "0";
                            else
                                tbwWater = String.format(Locale.US, "%.1f", (Float.valueOf(jsonWeightObject.getString("TotalBodyWater")) * 100));

                            // Get impedance
                            String impedance = "";

                            // Get serverID from jsonWeightObject
                            String serverID = "";
                            // An empty MeasurementId stays "". The check below then matches it
                            // against any existing record whose server ID is also empty.
                            if (jsonWeightObject.getString("MeasurementId").equals(""))
                                serverID = "";
                            else
                                serverID = jsonWeightObject.getString("MeasurementId");

                            // Get bmr
                            String bmr = "";
                            // BMR, like protein, is stored as sent without rounding, and empty
                            // becomes "0".
                            if (jsonWeightObject.getString("BMR").equals(""))
                                bmr = "0";
                            else
                                bmr = jsonWeightObject.getString("BMR");

                            // Get status
                            String status = "";
                            // An empty status defaults to "A". Otherwise the prefix is empty, so
                            // the sent value is stored unchanged.
                            if (jsonWeightObject.getString("Status").equals(""))
                                status = "A";
                            else
                                status = status + jsonWeightObject.getString("Status");

                            // Get autoMeasure
                            String autoMeasure = "";
                            // The key is read as autoMeasure with a lower-case a, and empty
                            // defaults to "N".
                            if (jsonWeightObject.getString("autoMeasure").equals(""))
                                autoMeasure = "N";
                            else
                                autoMeasure = jsonWeightObject.getString("autoMeasure");

                            // Get macAddress
                            String macAddress = "";

                            // Get last update date
                            String lastUpdateDate = "";
                            // Both branches keep the sent text, empty included. The PhysicalAge
                            // read after this uses optString, so that key may be absent; it is
                            // only logged and never stored.
                            if (jsonWeightObject.getString("LastUpdate").equals(""))
                                lastUpdateDate = "";
                            else
                                lastUpdateDate = jsonWeightObject.getString("LastUpdate");

                            // Log physical age
                            if (jsonWeightObject.optString("PhysicalAge").equals(""))
                                Log.i(TAG, "PhysicalAge = no value");
                            else
                                Log.i(TAG, "PhysicalAge = " + jsonWeightObject.optString("PhysicalAge"));

                            // Get visceral fat
                            String visceralFat = "";
                            // Empty becomes "0". Otherwise the value is rounded to one decimal
                            // after the empty prefix, so 7.04 gives "7.0".
                            if (jsonWeightObject.getString("VisceralFat").equals(""))
                                visceralFat = "0";
                            else
                                visceralFat = visceralFat + String.format(Locale.US, "%.1f", Float.valueOf(jsonWeightObject.getString("VisceralFat")));

                            // Get protein
                            String Protein = "";
                            if (jsonWeightObject.getString("Protein").equals(""))
                                Protein = "0";
                            else
                                Protein = jsonWeightObject.getString("Protein");
                            // impedance and macAddress are never read from the reply and stay
                            // empty, and updateFlag is 0, for every synced record.
                            Log.d(TAG, "strDate = " + measureDateTime +
                                    ", strWeight = " + weightStr +
                                    ", strBodyFat = " + bodyFat +
                                    ", strWaistLine = " + waistLineStr +
                                    ", strButtock = " + butocksStr +
                                    ", strBone = " + boneRate +
                                    ", strMuscle = " + muscle +
                                    ", strWater = " + tbwWater +
                                    ", iUpdateFlag = " + updateFlag +
                                    ", strServerID = " + serverID +
                                    ", strImpedance = " + impedance +
                                    ", strBMR = " + bmr +
                                    ", strVisceralFatLevel = " + visceralFat +
                                    ", strStatus = " + status +
                                    ", strAutoMeasure = " + autoMeasure +
                                    ", strMacAddress = " + macAddress +
                                    ", strLastUpdate = " + lastUpdateDate +
                                    ", strProtein = " + Protein);
                            // build the weight record for the local database
                            WeightRecord weightData = new WeightRecord(userName,
                                    measureDateTime,
                                    weightStr,
                                    bodyFat,
                                    waistLineStr,
                                    butocksStr,
                                    boneRate,
                                    muscle,
                                    tbwWater,
                                    updateFlag,
                                    serverID,
                                    impedance,
                                    bmr,
                                    visceralFat,
                                    status,
                                    autoMeasure,
                                    macAddress,
                                    lastUpdateDate,
                                    Protein);

                            // check whether the data is new or not
                            boolean new_data = true;
                            // With no existing records, data is null and every measurement is
                            // added.
                            if (data != null) {
                                for (WeightRecord aData : data) {
                                    // Matching uses the server ID only, and the first match stops
                                    // the scan.
                                    if (serverID.equals(aData.getServerID())) {
                                        new_data = false;
                                        break;
                                    }
                                }
                            }

                            // updateWeightRecord is keyed by the same server ID that matched
                            // above.
                            if (new_data) {
                                // add new weight record
                                dbHelper.addWeightRecord(weightData);
                            } else {
                                // update weight record
                                dbHelper.updateWeightRecord(weightData, serverID);
                            }

                        }   // end of jsonWeightArray
                    }
                    // end of FOR weight
                    // set the version, once the entry's records are saved
                    dbHelper.addOrUpdateMeasureServerVersion(jsonVersion);
                }
            } else if (result.equals("1"))
                Log.i(TAG, "使用者認證失敗"
                );
            else if (result.equals("3"))
                Log.i(TAG, "伺服器發生例外");
        } catch (Exception e) {
            Log.i(TAG, e.toString());
            // Any exception maps to "3", the same code the reply itself can carry. It also clears
            // jsonVersion, so the broadcast carries an empty version.
            result = "3";
            jsonVersion = "";
        }
        return result;
    }
}
