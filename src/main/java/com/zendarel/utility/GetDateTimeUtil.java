/*
 * Date and time helpers built on SimpleDateFormat with the device's default locale and time zone.
 * Most methods format the current moment in one fixed pattern. Two methods turn a past timestamp,
 * in server or JSON format, into a short relative label using string resources. Others compare a
 * date string with today or derive a birth date from an age. A new formatter is created in each
 * call, so no formatter state is shared between threads.
 */
package com.zendarel.utility;

import android.content.Context;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 目前有三種日期格式要進行轉換 與 比較
yyyy/MM/dd HH:mm 主要是用來 位資料庫設定與擷取。

yyyy-MM-dd'T'HH:mm:ss.SSSZ 伺服器回傳的時間格式。

JSON_FORMAT="yyyy-MM-dd HH:mm:ss.SSS"
在JSON中的格式。*/

public class GetDateTimeUtil {
    private CommonFunction commonfun=new CommonFunction();

    /*取得資料庫存的日期格式。*/
    public static String getDateTime() {
        // This pattern uses 24-hour HH, so afternoon times appear as 13 to 23.
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date();
        return dateFormat.format(date);
    }
    /*取得第幾秒。*/
    public String getSecond(){
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /*取得不帶分隔符的年月日時分*/
    public String getDateTimetoScale(){
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyyMMddHHmm");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /*取得不帶分隔符的年月日時分秒*/
    public String getDateTimetoGSHBand(){
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /*取得 yyyy-MM-dd HH:mm:ss 格式的現在時間。*/
    public String getDateTime2() {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }



    public String getToDayWithoutHHmm() {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        return dateFormat.format(date);
    }


    // 穿xml 抓下來的時間格式轉換 然後再抓現在的時間動態生成 現在距離上次連絡為XX
    public String compareCurrentTime(String time, Context mContext) {
        // Z in the pattern accepts only offsets without a colon, such as +0800.
        final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        String messageTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    SERVER_FORMAT);
            // The regex deletes a colon that sits just before the last two characters, so a
            // trailing offset of +08:00 becomes +0800, which Z can parse.
            time = time.replaceAll(":(..)$", "$1");
            Date date = sdf.parse(time);
            Date currentDate = new Date();
            // A zero or negative difference, meaning the time is now or in the future, falls to
            // the "0 minutes" label below.
            long comparser = currentDate.getTime() - date.getTime();
            if (comparser > 0) {
                // At one day or more (86,400,000 ms) the label is an absolute "M/dd H:mm" built
                // from the parsed date in the device's zone. Month is 0-based, hence +1, and
                // minutes are zero-padded while hours are not, for example 3/05 9:07.
                if (((currentDate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000)) > 0) {
                    String day = date.getDate() < 10 ? "0" + date.getDate() : date.getDate() + "";
                    if (date.getMinutes() < 10) {
                        messageTime =
                                (date.getMonth() + 1) + "/" + day + " " + date.getHours() + ":0" + date.getMinutes();
                    } else {
                        messageTime =
                                (date.getMonth() + 1) + "/" + day + " " + date.getHours() + ":" + date.getMinutes();
                    }
                } else {
                    // Integer division truncates. A gap of 150 minutes is 9,000,000 ms, which
                    // gives 2 hours; a gap of 59 minutes gives 0 hours and falls to the minutes
                    // label.
                    if (((currentDate.getTime() - date.getTime()) / (60 * 60 * 1000)) > 0) {
                        messageTime = ((currentDate.getTime() - date.getTime()) / (60 * 60 * 1000))
                                + mContext.getResources().getString(R.string.hours_before);

                    } else {
                        messageTime = ((currentDate.getTime() - date.getTime()) / (60 * 1000))
                                + mContext.getResources().getString(R.string.minutes_before);
                    }

                }
            } else {

                messageTime = "0" + mContext.getResources().getString(R.string.minutes_before);
            }

        } catch (Exception ex) {
            // A parse failure is only printed, and the method returns the empty string.
            System.out.println(ex.getMessage());
        }
        return messageTime;
    }

    // 判斷傳入的 yyyy/MM/dd 日期是否為手機的今天

    public boolean isToday(String db_dsCreateDatetime) {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // The device date is built as year/month/day, with month and day passed through
        // putZeroIn2Digit. The check is an exact string match, so the input must use the same
        // slashes and padding.
        String deviceDate = year + "" + "/" +
                commonfun.putZeroIn2Digit(month + "") + "/" +
                commonfun.putZeroIn2Digit(date + "");
        if (deviceDate.equals(db_dsCreateDatetime)) {
            return true;
        }
        return false;
    }

    // JSON 時間格式轉換 以現在手機日期為基準動態生成 現在距離該時間為XX
    public String compareJsonCurrentTime(String time, Context mContext) {
        final String JSON_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
        String messageTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(JSON_FORMAT);
            // For input that ends in .SSS milliseconds this regex finds no match, because no colon
            // sits just before the last two characters, and the text is parsed unchanged. With no
            // zone in the pattern, the value is read in the device's default time zone.
            time = time.replaceAll(":(..)$", "$1");
            Date date = sdf.parse(time);


            Date currentDate = new Date();
            long comparser = currentDate.getTime() - date.getTime();
            if (comparser > 0) {
                // The buckets match compareCurrentTime: one day or more gives "M/dd H:mm", then
                // whole hours, then whole minutes, and a gap that is not positive gives "0"
                // minutes.
                if (((currentDate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000)) > 0) {
                    String day = date.getDate() < 10 ? "0" + date.getDate() : date.getDate() + "";
                    if (date.getMinutes() < 10) {
                        messageTime =
                                (date.getMonth() + 1) + "/" + day + " " + date.getHours() + ":0" + date.getMinutes();
                    } else {
                        messageTime =
                                (date.getMonth() + 1) + "/" + day + " " + date.getHours() + ":" + date.getMinutes();
                    }
                } else {
                    if (((currentDate.getTime() - date.getTime()) / (60 * 60 * 1000)) > 0) {
                        messageTime = ((currentDate.getTime() - date.getTime()) / (60 * 60 * 1000))
                                + mContext.getResources().getString(R.string.hours_before);

                    } else {

                        messageTime = ((currentDate.getTime() - date.getTime()) / (60 * 1000))
                                + mContext.getResources().getString(R.string.minutes_before);
                    }

                }
            } else {

                messageTime = "0" + mContext.getResources().getString(R.string.minutes_before);
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return messageTime;
    }

    /*取得時分秒，記錄用。*/
    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /*由年齡推出生日 yyyy-MM-dd（今天往前 age 年）。*/
    public static String getBD(int age) {
        Calendar calendar = Calendar.getInstance();
        // Subtracting age years keeps the current month and day, so age 30 gives today's month and
        // day 30 years earlier. Calendar moves a Feb 29 that has no match to Feb 28, and a
        // negative age gives a date in the future.
        calendar.add(Calendar.YEAR, -age);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
