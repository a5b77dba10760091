package tw.com.lanritro;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeConfig;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;

public class NewCalneZaRecord extends MainActivity implements ViewPager.OnPageChangeListener {
    private ProgressDialog progressDialog;
    private final WristbandDatabaseHelper wristbandDbHelper = new WristbandDatabaseHelper(this);
    private TextView Display_bt_device;
    private boolean LeSupport = true;
    private LeDeviceListAdapter mLeDeviceListAdapter = null;
    private LsDeviceInfo device_out = new LsDeviceInfo();
    private boolean bt_on;
    private final Handler countHandler;
    private final Handler pairCountHandler;
    private boolean isPairingProcess;
    private boolean inAnalyzeFlag;
    private final Handler bleSyncCountHandler;
    private final Runnable bleSyncCountRunnable;
    private LsBleManagerA2 mLsBleManagerA2;
    private final Runnable pairCountRunnable;
    private final Runnable countRunnable;

    /**
     * Each two characters of SleepArray are one 5-minute (300 s) sample starting at SleepUTC.
     * Returns the prefix of samples that start before the local hour wakeuptime. Returns "" when
     * no sample starts before that hour or when the span does not reach it. The caller treats ""
     * as "keep the array unchanged".
     */
    private String deleteOverWakeUpTimeSleepRawData(int wakeuptime,String SleepUTC,String SleepArray){
        String result = "";
        int second = 300;
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat S = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
        S.setTimeZone(timezone);
        long curUTC = Long.parseLong(SleepUTC);
        // End time is one sample past the last one. Example: 8 characters means 4 samples, so 1200
        // s after SleepUTC.
        long dataEndUTC = Long.parseLong(SleepUTC) + ((SleepArray.length()/2)*second) ;

        String StrSleepUTCTime  = S.format(new Date(curUTC*1000));
        int StartHour = Integer.parseInt(StrSleepUTCTime.split(" ")[1].split(":")[0]);

        String StrSleepEndUTCTime = S.format(new Date(dataEndUTC*1000));
        int EndHour = Integer.parseInt(StrSleepEndUTCTime.split(" ")[1].split(":")[0]);

        // The second test covers spans whose start hour is numerically after wakeuptime, such as
        // starting at 23. wakeuptime*12*2 is the character length of wakeuptime hours of samples:
        // 12 samples per hour, 2 characters each.
        if((StartHour <= wakeuptime && EndHour >= wakeuptime) || ((EndHour >= wakeuptime) && (SleepArray.length() >= wakeuptime*12*2))){
            result = "";
            int i;
            // Walks one sample per step. result is extended after the hour check, so it never
            // includes the sample that reached wakeuptime. Example: wakeup 12, start 11:50, four
            // samples. The third sample starts at 12:00, so the first four characters (11:50 and
            // 11:55) are returned. If no sample reaches the hour, result ends as the whole array.
            for(i=2;i<=SleepArray.length();i=i+2){
                if(StartHour >= wakeuptime) {
                    StrSleepUTCTime = S.format(new Date(Long.parseLong(SleepUTC) * 1000));
                    StartHour = Integer.valueOf(StrSleepUTCTime.split(" ")[1].split(":")[0]);
                    Log.d("NewCalneZaRecord","searchWakeUpTime Success StartHour:" + StartHour + " EndHour:"+EndHour+" array="+SleepArray+" newArray="+result);
                    return result;
                }else{
                    curUTC = curUTC + 300;
                    StrSleepUTCTime = S.format(new Date(curUTC * 1000));
                    StartHour = Integer.parseInt(StrSleepUTCTime.split(" ")[1].split(":")[0]);
                }
                result = SleepArray.substring(0,i);
            }
        }
        Log.d("NewCalneZaRecord","searchWakeUpTime Fail StartHour:" + Integer.valueOf(S.format(new Date(Long.parseLong(SleepUTC) * 1000)).split(" ")[1].split(":")[0]) + " EndHour:"+EndHour);
        return result;
    }

    /**
     * Returns a record whose UTC is the first sample with local hour at or after nightTime, and
     * whose array is trimmed to start at that sample. If no sample qualifies, including an empty
     * array, the returned record's SleepUTC stays null, and the caller tests for that. Only hours
     * nightTime to 23 qualify, so early-morning samples never match.
     */
    private A5SleepRecord searchSleepStartTime(int nightTime,A5SleepRecord record){
        A5SleepRecord result = new A5SleepRecord();
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat S = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
        S.setTimeZone(timezone);
        String sleepArray = record.getSleepArray();
        long curUTC = Long.parseLong(record.getSleepUTC());
        String sStrSleepUTCTime  = S.format(new Date(curUTC*1000));
        int nStartHour = Integer.parseInt(sStrSleepUTCTime.split(" ")[1].split(":")[0]);
        int i;
        for(i=2;i<=record.getSleepArray().length(); i=i+2){
            if(nStartHour >= nightTime) {
                result.setSleepUTC(String.valueOf(curUTC));
                result.setSleepArray(sleepArray);
                break;
            }else{
                curUTC = curUTC + 300;
                sStrSleepUTCTime = S.format(new Date(curUTC * 1000));
                nStartHour = Integer.parseInt(sStrSleepUTCTime.split(" ")[1].split(":")[0]);
            }
            // Drops one leading sample per step so sleepArray stays aligned with curUTC.
            sleepArray = record.getSleepArray().substring(i);
        }
        return result;
    }

    /**
     * (length-2)*150 equals ((length-2)/2)*300, the start time of the last sample. Example: 6
     * characters means 3 samples, so the last one starts 600 s after SleepUTC. Data whose last
     * sample started in the future also counts as now.
     */
    private boolean checkLastSleepRawDataIsNow(A5SleepRecord record){
        boolean result;
        long SleepEndUTC = Long.parseLong(record.getSleepUTC());
        if(record.getSleepArray().length()>2){
            SleepEndUTC = SleepEndUTC + ((record.getSleepArray().length()-2)*150);
        }
        long nowUTC = Calendar.getInstance().getTimeInMillis() / 1000;
        if(nowUTC - SleepEndUTC <= 600){
            Log.d("NewCalneZaRecord","Success checkLastSleepRecordIsNow lastSleepUTC:"+SleepEndUTC+" Array:"+record.getSleepArray()+" NowUTC:"+nowUTC);
            result = true;
        }else{
            Log.d("NewCalneZaRecord","Fail checkLastSleepRecordIsNow lastSleepUTC:"+SleepEndUTC+" Array:"+record.getSleepArray()+" NowUTC:"+nowUTC);
            result = false;
        }
        return result;
    }

    /**
     * Returns 2 when an analysis is already in progress or no group produced results. Returns 1
     * when at least one group produced results, and 3 (see below) when the latest raw data is
     * older than 10 minutes. Records are grouped from the first sample at or after 18:00, merged,
     * and analyzed.
     */
    private int analyzeA5SleepRecord() {
        boolean overWakeup_flag = false;
        boolean nextSleepDataDontMerage_flag = false;
        long headSleepUTC = 0;
        String strSleepId = "";
        int analyzeResultCount = 0;
        boolean noAnalyzeRecordFlag = false;
        boolean noUploadToSocialFitnessFlag = false;
        // 3 is returned when the latest raw data is not recent
        int AnalyzeResult = 3;
        String tempSleepArray = "";
        ArrayList<LSSleepAnalyzeResult> sleepResults = null;
        boolean isLastRawDataNow = false;
        Log.d("NewCalneZaRecord", "analyzeA5SleepRecord");

        int userId = userinfo.getUserId();
        A5SleepRecord[] a5SleepRecord = dbHelper.getA5SleepRecordTemp(userId, 1);
        // Get not analyze
        Log.d("NewCalneZaRecord", "Not Analyzed sleep length=" + a5SleepRecord.length);
        if (inAnalyzeFlag)
            return 2;

        inAnalyzeFlag = true;
        GregorianCalendar nowgc = new GregorianCalendar();
        // Whole hours of the raw offset, without daylight saving. Integer division drops minutes:
        // +5:30 becomes 5, passed on as 18000 s.
        int mGMTOffset = (nowgc.getTimeZone().getRawOffset()) / 3600000;
        Log.d("NewCalneZaRecord", "mGMTOffset=" + mGMTOffset);

        TimeZone timezone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat S = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
        S.setTimeZone(timezone);

        // Reads the last row, so the temp query must return at least one record here.
        if (checkLastSleepRawDataIsNow(a5SleepRecord[a5SleepRecord.length - 1])) {
            for (int i = 0; i < a5SleepRecord.length; i++) {
                A5SleepRecord mA5SleepRecord = a5SleepRecord[i];
                Log.d("NewCalneZaRecord", "SleepId=" + mA5SleepRecord.getSleepId() + " ServerId=" + mA5SleepRecord.getServerId() + " UTC=" + mA5SleepRecord.getSleepUTC()
                        + "(" + S.format(new Date(Long.parseLong(mA5SleepRecord.getSleepUTC()) * 1000)) + ") "
                        + "Array=" + mA5SleepRecord.getSleepArray());

                A5SleepRecord tempSleepRecord = new A5SleepRecord();
                //Search Start sleep time and merge sleepRecord
                if(!noAnalyzeRecordFlag){
                    tempSleepRecord = searchSleepStartTime(18,mA5SleepRecord);
                    // Ids are appended with a leading comma even when the search fails, so records
                    // before the evening start are flagged together with the next closed group.
                    strSleepId = strSleepId+","+mA5SleepRecord.getSleepId();
                    if(tempSleepRecord.getSleepUTC() != null) {
                        Log.d("NewCalneZaRecord", "Search StartSleepTime Success strSleepId=" + strSleepId);
                        noAnalyzeRecordFlag = true;
                        nextSleepDataDontMerage_flag = false;
                        headSleepUTC = Long.parseLong(tempSleepRecord.getSleepUTC());
                        tempSleepArray = tempSleepRecord.getSleepArray();
                    }else{
                        Log.d("NewCalneZaRecord", "Search StartSleepTime fail strSleepId=" + strSleepId);
                    }
                }
                if (noAnalyzeRecordFlag) {
                    // Use last data to merge record  : first or middle data
                    if (tempSleepRecord.getSleepUTC() == null) {
                        // Evaluated on the merged data before this record is trimmed at the wakeup
                        // hour.
                        overWakeup_flag = overWakeUpTime(12, String.valueOf(headSleepUTC), tempSleepArray + mA5SleepRecord.getSleepArray());
                        isLastRawDataNow = checkLastSleepRawDataIsNow(mA5SleepRecord);
                        String newsleepArray = deleteOverWakeUpTimeSleepRawData(12,mA5SleepRecord.getSleepUTC(),mA5SleepRecord.getSleepArray());
                        if(!mA5SleepRecord.getSleepArray().equals(newsleepArray)) {
                            if(!newsleepArray.equals("")){
                                mA5SleepRecord.setSleepArray(newsleepArray);
                            }
                        }
                        //Merge sleep raw data
                        tempSleepArray = mergeSleepRawData(String.valueOf(headSleepUTC), tempSleepArray, mA5SleepRecord);
                        strSleepId = strSleepId + "," + mA5SleepRecord.getSleepId();
                        Log.d("NewCalneZaRecord", "Merge sleep raw data strSleepId=" + strSleepId);
                        // The last record has no successor, so the flag keeps its previous value.
                        if ((i < a5SleepRecord.length - 1))
                            nextSleepDataDontMerage_flag = checkNextSleepDataDontMerage(mA5SleepRecord,
                                    a5SleepRecord[i + 1]);

                        if (nextSleepDataDontMerage_flag) {
                            tempSleepArray = mergeFFtoFull(String.valueOf(headSleepUTC), tempSleepArray);
                        }
                    }

                    // Analysis also runs for a still-open group when its data is recent. A later
                    // analysis of the same group replaces sleepResults, so only the latest one is
                    // saved.
                    if (overWakeup_flag || isLastRawDataNow || nextSleepDataDontMerage_flag) {
                        LSSleepAnalyzeVersion version = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V1;
                        LSSleepAnalyzeConfig config = null;
                        // Firmware containing "T0" uses the V3 analyzer with a config. Heart-rate
                        // reference defaults to on when the preference is unset.
                        if ((device_out != null) && (device_out.getFirmwareVersion() != null) && (device_out.getFirmwareVersion().contains("T0"))) {
                            version = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3;
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NewCalneZaRecord.this);
                            boolean enableHr = preferences.getBoolean("SlpAnalyzeReferenceHrEn", true);
                            config = new LSSleepAnalyzeConfig();
                            config.setEnableHR(enableHr);
                            config.setEnableMulti(false);
                            config.setEnableNap(false);
                        }
                        Log.d("NewCalneZaRecord", "headSleepUTC="+headSleepUTC+"("+S.format(new Date(headSleepUTC * 1000)) + ")" + " sleepArray=" + tempSleepArray);

                        ArrayList<LSSleepAnalyzeResult> analyzeResults;
                        if (config == null) {
                            // 300 is the seconds per sample, and the offset is converted from
                            // hours to seconds.
                            analyzeResults = LSSleepAnalyze.dataAnalysis(tempSleepArray, headSleepUTC, 300, mGMTOffset * 3600, version);
                        } else {
                            analyzeResults = LSSleepAnalyze.dataAnalysis(tempSleepArray, headSleepUTC, 300, mGMTOffset * 3600, config, version);
                        }

                        if (analyzeResults.size() > 0) {
                            for (LSSleepAnalyzeResult result : analyzeResults) {
                                Log.d("NewCalneZaRecord", "SleepAnalyze Analyze Success  SleepTime:" + result.sleepTimeUTC+"("+S.format(new Date(result.sleepTimeUTC * 1000))+") GetupTime:" + result.getupTimeUTC+"("+S.format(new Date(result.getupTimeUTC * 1000))+")");
                            }
                            analyzeResultCount++;
                            noUploadToSocialFitnessFlag = true;
                            sleepResults = analyzeResults;
                        }else{
                            Log.d("NewCalneZaRecord", "SleepAnalyze Analyze Fail");
                            if (overWakeup_flag) {
                                String message = "raw Data：" + tempSleepArray + ",UTC：" + headSleepUTC ;
                                commonfun.callAddAppLogService(NewCalneZaRecord.this,message);
                            }
                        }
                    }

                    // Closing a group flags every id collected since the last close with "2",
                    // saves its results, and clears the group state. nextSleepDataDontMerage_flag
                    // is cleared only when the next group opens.
                    if(overWakeup_flag || nextSleepDataDontMerage_flag) {
                        dbHelper.updateOrDeleteA5SleepRecordTemp(strSleepId,"2");   //UploadFlag = 2
                        Log.d("NewCalneZaRecord","UploadFlag = 2 sleepId="+strSleepId);
                        if(noUploadToSocialFitnessFlag){
                            if (sleepResults != null && sleepResults.size() > 0) {
                                saveAnalyzeResultSleepRecord(sleepResults);
                                for (LSSleepAnalyzeResult result : sleepResults) {
                                    Log.d("NewCalneZaRecord", "Save SleepRecord  SleepTime:" + result.sleepTimeUTC+"("+S.format(new Date(result.sleepTimeUTC * 1000))+") GetupTime:" + result.getupTimeUTC+ "("+S.format(new Date(result.getupTimeUTC * 1000))+")");
                                }
                            }
                            noUploadToSocialFitnessFlag = false;
                        }
                        //Reset value
                        noAnalyzeRecordFlag = false;
                        tempSleepArray = "";
                        strSleepId = "";
                        headSleepUTC = 0;
                        overWakeup_flag = false;
                        isLastRawDataNow = false;
                    }
                }
            }
            // A group still open after the last record is flagged and saved here if it produced
            // results.
            if (noUploadToSocialFitnessFlag) {

                dbHelper.updateOrDeleteA5SleepRecordTemp(strSleepId,"2");   //UploadFlag = 2
                Log.d("NewCalneZaRecord","UploadFlag = 2 sleepId="+strSleepId);
                if (sleepResults != null && sleepResults.size() > 0) {
                    saveAnalyzeResultSleepRecord(sleepResults);
                    for (LSSleepAnalyzeResult result : sleepResults) {
                        Log.d("NewCalneZaRecord", "Save SleepRecord  SleepTime:" + result.sleepTimeUTC + "("+S.format(new Date(result.sleepTimeUTC * 1000))+")"+" GetupTime:" + result.getupTimeUTC+"("+S.format(new Date(result.getupTimeUTC * 1000))+")");
                    }
                }
            }

            AnalyzeResult = analyzeResultCount > 0 ? 1 : 2;
            Log.d("NewCalneZaRecord", "SleepAnalyze AnalyzeResultCount=" + analyzeResultCount +" strSleepId="+strSleepId);
        }
        return AnalyzeResult;
    }

    /**
     * Stores one row per result. The JSON array holds points of sleepTime and sleepLevel: "5" for
     * the opening and awake points, "3" for light, and "0" for deep or other.
     */
    private void saveAnalyzeResultSleepRecord(ArrayList<LSSleepAnalyzeResult> sleepResults) {
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat S = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.US);
        S.setTimeZone(timezone);
        for (LSSleepAnalyzeResult result : sleepResults) {
            String strSleepTimeDate = S.format(new Date(result.sleepTimeUTC * 1000));
            String strGetupTimeDate = S.format(new Date(result.getupTimeUTC * 1000));
            Log.d("NewCalneZaRecord", "awakeCount:" + result.awakeCount);
            Log.d("NewCalneZaRecord", "awakeSleepTime:" + result.awakeSleepTime);
            Log.d("NewCalneZaRecord", "deepSleepTime:" + result.deepSleepTime);
            Log.d("NewCalneZaRecord", "getupTimeUTC:" + result.getupTimeUTC+"("+S.format(new Date(result.getupTimeUTC * 1000))+")");
            Log.d("NewCalneZaRecord", "lightSleepTime:" + result.lightSleepTime);
            Log.d("NewCalneZaRecord", "sleepTimeUTC:" + result.sleepTimeUTC+"("+S.format(new Date(result.sleepTimeUTC * 1000))+")");

            JSONArray sleepdatajson = new JSONArray();
            JSONObject sleeptimejson = new JSONObject();
            try {
                sleeptimejson.put("sleepTime",strSleepTimeDate);
                sleeptimejson.put("sleepLevel","5");
                sleepdatajson.put(sleeptimejson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            long L = 0, D = 0, A = 0;
            for (LSSleepStatusData status : result.sleepStatus) {
                Log.d("NewCalneZaRecord", "\n\nduration:" + status.duration);
                Log.d("NewCalneZaRecord", "startTime:" + status.startTime+"("+S.format(new Date(status.startTime * 1000))+")");
                Log.d("NewCalneZaRecord", "endTime:" + status.endTime+"("+S.format(new Date(status.endTime * 1000))+")");
                Log.d("NewCalneZaRecord", "status:" + status.status);
                // ordinal() follows the enum's declaration order, so reordering that enum changes
                // this mapping. Deep sleep gets a single point at the segment end.
                if (status.status.ordinal() == 3){   //deep
                    D = D + status.duration;
                    JSONObject dquan = new JSONObject();
                    try {
                        dquan.put("sleepTime",S.format(new Date(status.endTime * 1000)));
                        dquan.put("sleepLevel","0");
                        sleepdatajson.put(dquan);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (status.status.ordinal() == 2){   //light
                    L = L + status.duration;
                    // duration is taken as minutes. Points fall every 5 minutes after the start,
                    // and a remainder under 5 minutes gets no point. Example: 12 minutes gives
                    // points at +5 and +10.
                    for (int i = 5; i <= status.duration; i = i + 5){
                        JSONObject lquan = new JSONObject();
                        try {
                            lquan.put("sleepTime",S.format(new Date( (status.startTime + i*60) * 1000)));
                            lquan.put("sleepLevel","3");
                            sleepdatajson.put(lquan);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (status.status.ordinal() == 1){   //awake
                    A = A + status.duration;
                    for (int i = 5; i <= status.duration; i = i + 5){
                        JSONObject wquan = new JSONObject();
                        try {
                            wquan.put("sleepTime",S.format(new Date( (status.startTime + i*60) * 1000)));
                            wquan.put("sleepLevel","5");
                            sleepdatajson.put(wquan);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    //Not Data
                    D = D + status.duration;
                    JSONObject dquan = new JSONObject();
                    try {
                        dquan.put("sleepTime",S.format(new Date(status.endTime * 1000)));
                        dquan.put("sleepLevel","0");
                        sleepdatajson.put(dquan);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d("NewCalneZaRecord", strSleepTimeDate + " " + strGetupTimeDate + " L:" + L + " D:" + D + " A:" + A +" "+ sleepdatajson.toString());

            saveSleepRecordToDB(strSleepTimeDate, strGetupTimeDate, L, D, A, sleepdatajson.toString());
        }
    }

    /**
     * With a known firmware version the binding is kept and only the service and tables are
     * handled. Without one, the stored wristband, label, device and list are cleared. Both paths
     * then clear the device and hide heart rate.
     */
    public void deleteBleConnect(){
        if(device_out != null && device_out.getFirmwareVersion() != null){
            // These firmware families run the data-receive service, which must be stopped before
            // disconnecting.
            if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().contains("T0")) {

                stopBleDataReceiveService();
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.createCallReminderTableV17(db);
            dbHelper.createAlarmClockTableV17(db);
        }else{
            wristbandDbHelper.deleteUserWristbandDevice();
            Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
            device_out = null;
            mLeDeviceListAdapter.clear();
        }
        clearDevice();
        noHeartRateView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("NewCalneZaRecord", "onStop");
        super.onStop();
        // Pending count and pairing callbacks would otherwise run while the activity is not
        // visible. The BLE sync callback is only removed in onDestroy.
        countHandler.removeCallbacks(countRunnable);
        pairCountHandler.removeCallbacks(pairCountRunnable);
        // A dialog left showing on a finished activity leaks its window.
        if (progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("NewCalneZaRecord", "onDestroy");
        super.onDestroy();
        releaseWakeLock();
        bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
        countHandler.removeCallbacks(countRunnable);
        pairCountHandler.removeCallbacks(pairCountRunnable);
        Log.d("NewCalneZaRecord", "onDestroy() bt_on = false;");
        bt_on = false;

        if (this.LeSupport) {
            if (mLsBleManager != null || mLsBleManagerA2 != null) {
                if (isPairingProcess)
                    mLsBleManagerA2.cancelPairingProcess();
                if ((device_out != null) && (device_out.getFirmwareVersion() != null)) {
                    if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().contains("T0")) {
                        // These firmware families use the LsBleManager singleton, which must be
                        // initialized before querying the connection state. The data service is
                        // stopped only when the device is not connected.
                        mLsBleManager = LsBleManager.getInstance();
                        if (mLsBleManager != null) {
                            if (!mLsBleManager.hasInitialized()) {
                                mLsBleManager.initialize(this.getApplicationContext());
                                Log.d("NewCalneZaRecord", "mLsBleManager initialize");
                            }
                            LsDeviceInfo deviceInfo = device_out;
                            DeviceConnectState status = mLsBleManager.checkDeviceConnectState(deviceInfo.getMacAddress());
                            Log.d("NewCalneZaRecord", "DeviceConnectState =" + status);
                            if (!status.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                                stopBleDataReceiveService();
                            }
                        }
                    } else {
                        // Other devices are fully released: hardware "A5" through LsBleManager,
                        // the rest through the A2 manager.
                        if (device_out.getHardwareVersion().equals("A5")){
                            if (mLsBleManager != null){
                                mLsBleManager.stopSearch();
                                mLsBleManager.deleteMeasureDevice(device_out.getMacAddress());
                                mLsBleManager.stopDataReceiveService();
                            }
                        }
                        else {
                            if (mLsBleManagerA2 != null){
                                mLsBleManagerA2.stopSearch();
                                mLsBleManagerA2.deleteMeasureDevice(device_out.getMacAddress());
                                mLsBleManagerA2.stopDataReceiveService();
                            }
                        }
                    }
                }

                if (mLsBleManagerA2 != null) {
                    // An IllegalArgumentException here is logged and ignored, so
                    // unregisterReceivers still runs.
                    try {
                        mLsBleManagerA2.unregisterBleStateChangeReceiver();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i("NewCalneZaRecord", "Stop Scan BT (onDestroy)");
        }
        unregisterReceivers();
    }

}
