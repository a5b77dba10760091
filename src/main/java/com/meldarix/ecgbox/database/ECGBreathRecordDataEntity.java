/*
 * Holds one breathing-training record (device MAC, record time, level, duration, average, maximum
 * and minimum heart rate, a heart-rate detail string, memo, server id and an update value) and
 * carries it between Android components as a Parcelable. Its static helpers convert time strings
 * between the dotted format kept in record_time, the dashed server format and GMT. They use shared
 * SimpleDateFormat instances plus fresh ones built per call. The parcel write and read methods
 * must list the fields in the same order, since a Parcel stores values by position only.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ECGBreathRecordDataEntity
        implements Parcelable
{
    /**
     * Starting value for server_id in the no-arg constructor; it is static but not final, so
     * changing it affects every entity built afterwards.
     */
    public static int DEFAULT_SERVER_ID = -1;
    int id;
    String mac_address;
    String record_time;
    String memo;
    int level;
    int training_time;
    int avg_hr;
    int max_hr;
    int min_hr;
    String hr_detail;
    int server_id;
    int update;
    /**
     * Sets server_id to -1 instead of the int default 0; all other fields keep Java defaults of 0
     * or null.
     */
    public ECGBreathRecordDataEntity()
    {
        server_id = DEFAULT_SERVER_ID;
    }
    /**
     * Rebuilds an entity from a parcel, so server_id comes from the parcel rather than from
     * DEFAULT_SERVER_ID.
     */
    public ECGBreathRecordDataEntity(Parcel p)
    {
        readFromParcel(p);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    /**
     * These formatters are shared by every instance and caller; the record-time getters set
     * FORMAT's time zone to the device's current zone, and every later use of FORMAT, including
     * convertDateFromServer, sees that zone.
     */
    public static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    public static SimpleDateFormat FORMAT_FOR_LAST = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    public static SimpleDateFormat FORMAT_BY_MIN = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd");
    public String getRecordTime() {
        return record_time;
    }
    /**
     * Reparses record_time with FORMAT and writes it with slashes and no seconds, so a value
     * shaped yyyy.MM.dd HH:mm:ss comes back as yyyy/MM/dd HH:mm; on a ParseException the empty
     * string is returned.
     */
    public String getRecordTimeHistory() {
        String str = "";
        try
        {
            TimeZone zonetime = Calendar.getInstance().getTimeZone();
            FORMAT.setTimeZone(zonetime);
            str = FORMAT_BY_MIN.format(FORMAT.parse(this.record_time));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return str;

    }
    /**
     * Follows the same path as getRecordTimeHistory but keeps the dots and drops only the seconds.
     */
    public String getRecordTimeForLast() {
        String str = "";
        try
        {
            TimeZone zonetime = Calendar.getInstance().getTimeZone();
            FORMAT.setTimeZone(zonetime);
            str = FORMAT_FOR_LAST.format(FORMAT.parse(this.record_time));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * Turns the server's dashed yyyy-MM-dd HH:mm:ss text into the dotted format; the clock fields
     * carry over unchanged while both formatters hold the same zone. Any exception is printed and
     * null is returned.
     */
    public static String convertDateFromServer(String date) {
        try
        {
            Date record_date = FORMAT_SERVER.parse(date);
            String str = FORMAT.format(record_date);
            return str;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the dotted string as GMT and rewrites it in the device's current zone; in a GMT+8 zone
     * 00:30:00 becomes 08:30:00, and a GMT hour of 16 or later moves to the next day.
     */
    public static String convertDateToSystemTimeZone(String date) {
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date gmtDate = null;
        try
        {
            gmtDate = gmtFormat.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        outputFormat.setTimeZone(timeZone);
        return outputFormat.format(gmtDate);
    }

    /**
     * Inverse of convertDateToSystemTimeZone: reads the dotted string in the device zone and
     * writes it as GMT, so in a GMT+8 zone 08:30:00 becomes 00:30:00.
     */
    public static String convertDateToGMT(String date) {
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        gmtFormat.setTimeZone(Calendar.getInstance().getTimeZone());

        Date gmtDate = null;
        try
        {
            gmtDate = gmtFormat.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        outputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return outputFormat.format(gmtDate);
    }

    /**
     * Makes the same shift to GMT as convertDateToGMT, but the output uses dashes and a literal T
     * between date and time, with no zone suffix in the text.
     */
    public static String convertDateToServerFormatGMT(String date) {
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        gmtFormat.setTimeZone(Calendar.getInstance().getTimeZone());

        Date gmtDate = null;
        try
        {
            gmtDate = gmtFormat.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        outputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return outputFormat.format(gmtDate);
    }

    public void setRecordTime(String record_time) {
        this.record_time = record_time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTrainingTime() {
        return training_time;
    }

    public void setTrainingTime(int training_time) {
        this.training_time = training_time;
    }

    public int getAvgHr() {
        return avg_hr;
    }

    public void setAvgHr(int avg_hr) {
        this.avg_hr = avg_hr;
    }

    public int getMaxHr() {
        return max_hr;
    }

    public void setMaxHr(int max_hr) {
        this.max_hr = max_hr;
    }

    public int getMinHr() {
        return min_hr;
    }

    public void setMinHr(int min_hr) {
        this.min_hr = min_hr;
    }

    public String getHrDetail() {
        return hr_detail;
    }

    public void setHrDetail(String hr_detail) {
        this.hr_detail = hr_detail;
    }

    public String getMacAddress() {
        return mac_address;
    }

    public void setMacAddress(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) { this.memo = memo;}

    public int getServerId() {
        return server_id;
    }

    public void setServerId(int server_id) {
        this.server_id = server_id;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int _update) {
        update = _update;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve values in a fixed order that readFromParcel mirrors one for one; a new field
     * must go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.record_time);
        dest.writeInt(this.level);
        dest.writeInt(this.training_time);
        dest.writeInt(this.avg_hr);
        dest.writeInt(this.max_hr);
        dest.writeInt(this.min_hr);
        dest.writeString(this.hr_detail);
        dest.writeString(this.mac_address);
        dest.writeString(this.memo);
        dest.writeInt(this.server_id);
        dest.writeInt(this.update);
    }

    /**
     * Reads back in the order writeToParcel used; any mismatch would shift every later value into
     * the wrong field.
     */
    public void readFromParcel(Parcel p) {
        id = p.readInt();
        record_time = p.readString();
        level = p.readInt();
        training_time = p.readInt();
        avg_hr = p.readInt();
        max_hr = p.readInt();
        min_hr = p.readInt();
        hr_detail = p.readString();
        mac_address = p.readString();
        memo = p.readString();
        server_id = p.readInt();
        update = p.readInt();
    }

    /**
     * Android looks up this public static field by name to rebuild entities, and arrays of them,
     * from a parcel.
     */
    public static final Parcelable.Creator<ECGBreathRecordDataEntity> CREATOR = new Parcelable.Creator<ECGBreathRecordDataEntity>() {
        @Override
        public ECGBreathRecordDataEntity createFromParcel(Parcel p) {
            return new ECGBreathRecordDataEntity(p);
        }
        @Override
        public ECGBreathRecordDataEntity[] newArray(int size) {
            return new ECGBreathRecordDataEntity[size];
        }
    };
}
