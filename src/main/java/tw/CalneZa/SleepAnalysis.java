/*
 * Turns stored hourly raw sleep readings into sleep-stage results. AnalysisSleep takes each
 * pending time range; getRawData joins that range's hourly hex strings into one string, padding
 * missing hours with F characters. ConvertedDecimal then gives one value per five-minute slot,
 * scale flattens spikes, and AnalysisResult labels each slot awake, light or deep before saveDB
 * stores it. getRawData sets StartSleepTimestamp, EndSleepTimestamp and sleepIdArray, which saveDB
 * then reads, so the two must run in that order for each range.
 */
package tw.CalneZa;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.entity.GSH420SleepDataInfo;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class SleepAnalysis {
    private final String TAG = "SleepAnalysis";
    private final DatabaseHelper dbHelper;
    private final UserInfo userinfo;
    /**
     * Epoch seconds of the first and last five-minute slot of the current range; they keep the
     * previous range's values until getRawData overwrites them.
     */
    private long StartSleepTimestamp = 0 ;
    private long EndSleepTimestamp = 0;
    /**
     * Comma-prefixed ids of the raw records merged by the last getRawData, e.g. ",12,13", later
     * passed to updateOrDeleteA5SleepRecordTemp.
     */
    private  StringBuilder sleepIdArray;
    public SleepAnalysis(DatabaseHelper mdbHelper, UserInfo muserinfo){
        this.dbHelper = mdbHelper;
        this.userinfo = muserinfo;

    }
    /**
     * Runs synchronously on the calling thread; the listener may be null, and it is still called
     * when no ranges are found.
     */
    public void AnalysisSleep(OnSleepAnalysisListener mOnSleepAnalysisListener){

        //找出哪幾個時間段的原始資料要做分析
        final ArrayList<GSH420SleepDataInfo> list = dbHelper
                .getSleepResultRecordTime(userinfo.getUserId(), 1);
        Log.d(TAG,"list.size() = "+list.size());
        if (list.size() > 0) {
                for (GSH420SleepDataInfo sleepDataInfo : list) {
                    //取得這段時間的原始資料
                    final String strSleepData = getRawData(
                            sleepDataInfo.getBeginTime(),
                            sleepDataInfo.getEndTime());
                    // Logged only; a one-hour span from first to last slot gives 3600/300 = 12.
                    long count = (EndSleepTimestamp - StartSleepTimestamp) / 300L;
                    Log.d(TAG,"rawData = "+strSleepData);
                    Log.d(TAG,"rawData.length() = "+strSleepData.length()+", count = "+count);
                    Log.d(TAG,"begin = "+sleepDataInfo.getBeginTime()+", end = "+ sleepDataInfo.getEndTime());
                    // An empty raw string skips the range and saveDB is not called for it.
                    if (strSleepData.length() > 0) {

                        //十進制轉換
                        final int[] decimal = ConvertedDecimal(strSleepData);
                        //加權法
                        final int[] sclae = scale(decimal);

                        Log.d(TAG, "decimal: " + Arrays.toString(decimal));
                        Log.d(TAG, "scale: " + Arrays.toString(sclae));
                        //判斷睡眠狀態
                        final int[] result = AnalysisResult(sclae);
                        Log.d(TAG, "result: " + Arrays.toString(result));
                        //寫入資料表
                        saveDB(result, sleepDataInfo.getSleepId());


                }
            }
        }
        if(mOnSleepAnalysisListener!=null){
            mOnSleepAnalysisListener.onAnalysisFinish();
        }
    }

    /**
     * Start and end strings must follow "yyyy/MM/dd HH:mm:ss", since the hour comes from
     * characters 0 to 13 and the minute from 14 to 16.
     */
    private String getRawData(String startTime, String endTime) {
        final StringBuilder builder = new StringBuilder();
        long startTimestamp = 0;
        long endTimestamp =  0;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        // Times are cut to their hour plus ":04:59", so 03:17:00 becomes 03:04:59; these values
        // are compared with each record's getSleepUTC.
        final String startHour = startTime.substring(0, 13) + ":04:59";
        final String endHour = endTime.substring(0, 13) + ":04:59";
        try {
            final Date beginDT = sdf.parse(startHour); // 開始時間
            final Date endDT = sdf.parse(endHour); // 結束時間

            startTimestamp = beginDT.getTime()/1000;
            endTimestamp = endDT.getTime() / 1000;
            Log.d(TAG, "getRawData startTimestamp = "+startTimestamp);
            Log.d(TAG, "getRawData endTimestamp = "+endTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The merge treats each record as one hour of 24 hex characters, two per five-minute slot.
        final ArrayList<GSH420SleepDataInfo> sleepDataInfo = dbHelper.getSleepRawData(String.valueOf(startTimestamp), String.valueOf(endTimestamp));
        //當時的分
        int sMinute = Integer.parseInt(startTime.substring(14, 16));
        // Minutes pick the slot, minute/5, and each slot is two characters wide.
        int eMinute = Integer.parseInt(endTime.substring(14, 16));
        //合併sleepData
        long begin = 0;
        // Reset for every range so saveDB only marks the records merged for this range.
        sleepIdArray = new StringBuilder();
        for (int i = 0; i < sleepDataInfo.size(); i++) {
            Log.d(TAG, "sleepDataInfo[" + i + "] = " + sleepDataInfo.get(i).toString());
            sleepIdArray.append(",").append(sleepDataInfo.get(i).getSleepId());
            if (i == 0) {
                begin = Long.parseLong(sleepDataInfo.get(i).getSleepUTC());

                // For minute 17, 17/5 = 3, so startIndex is 6 and the first three slots are
                // skipped, while StartSleepTimestamp moves 900 seconds past the hour timestamp.
                int startIndex = 2 * (sMinute / 5);

                StartSleepTimestamp = startTimestamp + (5*60*(sMinute / 5));
                // With a single record for the same hour, start 17 and end 42 give substring(6,
                // 18), which keeps slots 3 to 8 inclusive.
                if (sleepDataInfo.size() == 1 && startTimestamp == endTimestamp) {
                    EndSleepTimestamp = endTimestamp + (5*60*(eMinute / 5));
                    builder.append(sleepDataInfo.get(i).getSleepRawData().substring(startIndex, 2 * (eMinute / 5) + 2));
                } else {
                    builder.append(sleepDataInfo.get(i).getSleepRawData().substring(startIndex));
                }
            } else if (i == (sleepDataInfo.size() - 1)) {
                int temp = (eMinute / 5);
                int startIndex = 0;
                int endIndex = 2 * temp;

                Long endUTC = Long.valueOf(sleepDataInfo.get(i).getSleepUTC());
                // Pads the hours missing between the previous record and this last one.
                builder.append(mergeSleepRawData(begin, endUTC,0));
                EndSleepTimestamp = endTimestamp + (5*60*(eMinute / 5));
                // When the last record is the end hour, it is cut after the end slot; end minute
                // 42 gives endIndex 16 and substring(0, 18).
                if (endUTC == endTimestamp) {
                    builder.append(sleepDataInfo.get(i).getSleepRawData().substring(startIndex, endIndex + 2));
                } else {
                    builder.append(sleepDataInfo.get(i).getSleepRawData());
                    String strDiff = mergeSleepRawData(endUTC, Long.valueOf(endTimestamp),1);
                    // The last record is earlier than the end hour, so the padding is trimmed by
                    // the slots after the end slot; one missing hour with endIndex 16 gives num =
                    // 24 - 6 = 18.
                    int num = strDiff.length() - (24 - (endIndex + 2));
                    Log.d(TAG, "num = " + num+",strDiff.length() = "+strDiff.length()+", endIndex = "+endIndex);
                    builder.append(strDiff.substring(0, num));

                }
            } else {
                Long endUTC = Long.valueOf(sleepDataInfo.get(i).getSleepUTC());
                builder.append(mergeSleepRawData(begin, endUTC,0));
                begin = endUTC;
                builder.append(sleepDataInfo.get(i).getSleepRawData());

            }

        }
        Log.d(TAG, "startSleepTimestamp =" + StartSleepTimestamp + "endSleepTimestamp =" + EndSleepTimestamp);
        return builder.toString();
    }
    /**
     * Returns a whole number of 24-character padding hours, or an empty string when the difference
     * is zero or negative.
     */
    private String mergeSleepRawData(Long startTime,Long endTime,int mode){
            final StringBuilder sb= new StringBuilder();
            if(mode==0){
                // Mode 0 pads only the hours strictly between two records, so records 10800
                // seconds apart get 2 hours.
                int diff = (int) ((endTime-startTime)/3600 - 1);
           if(diff>0){
               for (int i = 0; i < diff; i++) {

                       sb.append("FFFFFFFFFFFFFFFFFFFFFFFF");

               }

           }
       }else if(mode==1){
        // Mode 1 pads the full difference, because the end hour itself has no record.
        int diff = (int) ((endTime-startTime)/3600);
        if(diff>0){
            for (int i = 0; i < diff; i++) {

                sb.append("FFFFFFFFFFFFFFFFFFFFFFFF");

            }

        }
           }
           return sb.toString();
    }

    /**
     * The input needs an even length; each two-digit hex pair becomes 0 to 255, so padding "FF"
     * becomes 255.
     */
    private int[] ConvertedDecimal(String str) {
        final int[] data = new int[str.length() / 2];
        int index = 0;
        for (int i = 0; i < str.length(); i += 2) {
            data[index] = Integer.valueOf(str.substring(i, i + 2), 16);
            index++;
        }
        return data;
    }

    /**
     * 加權法
     */
    private int[] scale(int[] data) {
        // Neighbours are read from the untouched copy sample, so a value lowered earlier never
        // affects the next one; the first and last values are never changed.
        final int[] scale = data.clone();
        final int[] sample = data.clone();
        for (int i = 1; i < data.length - 1; i++) {
            final float avg = (sample[i - 1] + sample[i + 1]) / 2f;

            if (sample[i] > avg) {

                // A spike between small neighbours is divided by three, so 1, 9, 2 becomes 3;
                // otherwise it is set to the neighbour mean times 1.1, so 10, 40, 30 gives 22.
                if ((sample[i - 1] + sample[i + 1] ) <= 4) {

                    scale[i] = Math.round(sample[i] / 3f);
                    Log.d(TAG, "加權(/3)：" + scale[i] + " ,data[i] = " + sample[i]);

                } else {


                    //加權前後的資料／2*1.1


                    scale[i] = Math.round(((sample[i - 1] + sample[i + 1]) / 2f) * 1.1f);
                    Log.d(TAG, "加權(plus / 2 * 1.1):" + scale[i] + " ,data[i-1] = " + sample[i - 1] + " ,data[i+1] = " + sample[i + 1]);

                }

            }

        }
        return scale;
    }

    /**
     * Each slot becomes 5 (awake), 1 (light) or 0 (deep).
     */
    private int[] AnalysisResult(int[] sample) {
        final int[] tt = new int[sample.length];

        for (int i = 0; i < tt.length; i++) {

            int result = 0;
            // The activity window looks forward three slots, but near the end it uses two for the
            // second-to-last slot and only itself for the last.
            if (i + 2 <= tt.length - 1) {
                result = sample[i] + sample[i + 1] + sample[i + 2];
            } else {
                if(!(i + 1 == tt.length - 1)){
                    result = sample[i];
                }else{
                    result = sample[i] + sample[i + 1];
                }

            }
            // A forward sum of at least 54, e.g. 20 + 20 + 14, marks the slot awake.
            if (result >= 54) {//清醒
                tt[i] = 5;
            } else {


                // The first five slots lack six values of history, so they default to light; later
                // slots are deep only when the last six values sum below 4.
                if(i < 5){
                    tt[i]=1;
                }else {

                    int ans = sample[i] + sample[i - 1] + sample[i - 2] + sample[i - 3] + sample[i - 4] + sample[i - 5];
                    if (ans >= 4) {//淺睡
                        tt[i] = 1;
                    } else {

                        tt[i] = 0;//深睡

                    }
                }

            }
        }
        return tt;
    }

    /**
     * Labels 1, 0 and 5 map to stored levels 3, 0 and 5; any other label is stored as 0 and not
     * counted.
     */
    private void saveDB(int[] sample, int id) {
        JSONArray array = new JSONArray();

        int L = 0;
        int D = 0;
        int W = 0;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

        for (int i = 0; i < sample.length; i++) {
            int state = 0;
            if (sample[i] == 1) {
                L++;
                state = 3;
            } else if (sample[i] == 0) {
                D++;
                state = 0;
            } else if (sample[i] == 5) {
                W++;
                state = 5;
            }
            JSONObject jsonObject = new JSONObject();
            try {

                // Each entry's time is the slot's epoch seconds, StartSleepTimestamp + i*300,
                // formatted in the device's default time zone.
                jsonObject.put("sleepTime", sdf.format(new Date(1000 * (StartSleepTimestamp+(i*(5*60))))));
                jsonObject.put("sleepLevel", state);

                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The record starts one slot before the first analysed slot and ends at the last slot;
        // minutes are slot counts times five.
        final String startTime = sdf.format(new Date(1000 * (StartSleepTimestamp - (5*60))));
        final String endTime = sdf.format(new Date(1000 * EndSleepTimestamp));
        long count = (EndSleepTimestamp - StartSleepTimestamp) / 300L;
        int totalcount = L + D +W;
        Log.d(TAG, "strStartTime = "+startTime+", strEndTime = "+ endTime
                +", lightCount = "+ L +", deepCount = "+ D +", awakeCount = "+W
                +", totalCount = "+ totalcount +", count = "+ count);
        // Only written when the slots cover exactly the first through last slot, e.g. 03:20 to
        // 04:40 gives count 16 and needs 17 slots; otherwise nothing is written or marked.
        if(count>0&&count==(totalcount-1)){
            dbHelper.addOrUpdateSleepRecord(userinfo.getUserId(),
                    startTime, endTime, L * 5, D * 5, W * 5, array.toString());
            dbHelper.updateSleepResultRecordStatus(id,0);//更新已分析的那筆資料為0
            // Marks every raw record merged for this range with "2".
            dbHelper.updateOrDeleteA5SleepRecordTemp(sleepIdArray.toString(),"2");


        }
    }
}
