/*
 * Holds one heart-rate record and carries it between Android components as a Parcelable. The
 * record has a time string, heart rate, pressure, vitality age, emotion index, device address,
 * memo, server id and update flag. Record times are stored as text in the dotted yyyy.MM.dd
 * HH:mm:ss form. The static helpers convert between that form, the dashed server form and GMT. The
 * shared static formatters serve both the instance getters and convertDateFromServer, and the
 * getters set the zone of FORMAT before parsing. writeToParcel and readFromParcel must keep the
 * same field order, because a Parcel hands values back purely by position.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ECGHRRecordDataEntity implements Parcelable{
	
	int id;
	String record_time;
	int heartbeat;
	int pressure;
	int vitality_age;
	int emo_index;
	String mac_address;
	String memo;
	int server_id;
	int update;
	
	/**
	 * Value the no-argument constructor gives server_id; an instance built from a Parcel takes
	 * whatever server_id was written instead.
	 */
	public static int DEFAULT_SERVER_ID = -1;
	
	/**
	 * Stored record-time form, shared by every instance and static method of the class, so a zone
	 * set on it by one call stays in place for the next.
	 */
	public static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_FOR_LAST = new SimpleDateFormat("yyyy.MM.dd HH:mm");	
	public static SimpleDateFormat FORMAT_BY_MIN = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd");	
	
	public ECGHRRecordDataEntity(){
		server_id = DEFAULT_SERVER_ID;
	}
	
	public ECGHRRecordDataEntity(Parcel in){
		readFromParcel(in);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRecordTime() {
		return record_time;
	}
	/**
	 * Reformats record_time to minute precision with slashes in the date, so 10:15:42 on a dotted
	 * date becomes the same date with slashes and 10:15; a ParseException yields an empty string.
	 */
	public String getRecordTimeHistory()
	{		
		String fromDate = "";
		try {
			TimeZone timeZone = Calendar.getInstance().getTimeZone();
			// Parsing uses the device zone and FORMAT_BY_MIN formats in the default zone, so the
			// wall-clock time passes through without a shift.
			FORMAT.setTimeZone(timeZone);			
			fromDate = FORMAT_BY_MIN.format(FORMAT.parse(record_time));
			
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		return fromDate;
	}
	/**
	 * Same conversion as getRecordTimeHistory but keeps the dotted date, giving yyyy.MM.dd HH:mm.
	 */
	public String getRecordTimeForLast()
	{		
		String fromDate = "";
		try {
			TimeZone timeZone = Calendar.getInstance().getTimeZone();
			FORMAT.setTimeZone(timeZone);			
			fromDate = FORMAT_FOR_LAST.format(FORMAT.parse(record_time));
			
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		return fromDate;
	}
	
	/**
	 * Turns a dashed server time into the stored dotted form without changing the clock value; any
	 * exception, including one from a null argument, is caught and the result is null.
	 */
	public static String convertDateFromServer(String date)
	{		
		String fromDate = null;
		try {
			fromDate = FORMAT.format(FORMAT_SERVER.parse(date));
			
		} catch (Exception e) {			
			e.printStackTrace();			
		}
		return fromDate;
	}
	
	// Converts a GMT time string to the device's time zone
	public static String convertDateToSystemTimeZone(String date)
	{		
		// Fresh formatters are built on each call, so this conversion leaves the shared static
		// ones untouched.
		SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));			
		Date result = null;
		try {
			result = simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Worked example: 12:00:00 read as GMT on a device in GMT+2 is written back as 14:00:00,
		// and the date rolls forward when the shift crosses midnight.
		TimeZone timeZone = Calendar.getInstance().getTimeZone();
		SimpleDateFormat formatDateGMT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		formatDateGMT.setTimeZone(timeZone);
		return formatDateGMT.format(result);
	}
	
	// Converts a time string in the device's time zone to GMT
	public static String convertDateToGMT(String date)
	{		
		// Inverse of convertDateToSystemTimeZone: on a GMT+2 device, 14:00:00 local time becomes
		// 12:00:00 GMT.
		SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("yyyy.MM.dd HH:mm:ss");	
		simpleDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
		Date result = null;
		try {
			result = simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat formatDateGMT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");			
		formatDateGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatDateGMT.format(result);
	}
	
	/**
	 * Same local-to-GMT shift as convertDateToGMT, but the output uses dashes and a literal T
	 * between date and time, so 14:00:00 local on a GMT+2 device comes out ending in T12:00:00.
	 */
	public static String convertDateToServerFormatGMT(String date)
	{		
		SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("yyyy.MM.dd HH:mm:ss");	
		simpleDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
		Date result = null;
		try {
			result = simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat formatDateGMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");			
		formatDateGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatDateGMT.format(result);
	}
	
	public void setRecordTime(String record_time) {
		this.record_time = record_time;
	}
	public int getHeartbeat() {
		return heartbeat;
	}
	public void setHeartbeat(int heartbeat) {
		this.heartbeat = heartbeat;
	}
	public int getPressure() {
		return pressure;
	}
	public void setPressure(int pressure) {
		this.pressure = pressure;
	}
	public int getVitalityAge() {
		return vitality_age;
	}
	public void setVitalityAge(int vitality_age) {
		this.vitality_age = vitality_age;
	}
	public int getEmoIndex() {
		return emo_index;
	}
	public void setEmoIndex(int emo_index) {
		this.emo_index = emo_index;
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
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public int getServer_id() {
		return server_id;
	}
	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}
	
	
	
	public int getUpdate() {
		return update;
	}
	public void setUpdate(int update) {
		this.update = update;
	}
	
	/**
	 * Builds count sample records, all stamped with the current time. Record i gets heartbeat
	 * 10+i, vitality age 20+i, pressure 2+i and emotion index 1+i, so a count of 3 yields
	 * heartbeats 10, 11 and 12. A count of zero or less returns an empty list, and each record
	 * keeps server_id at DEFAULT_SERVER_ID.
	 */
	static public ArrayList<ECGHRRecordDataEntity> FakeListData(int count)
	{
		ArrayList<ECGHRRecordDataEntity> list = new ArrayList<ECGHRRecordDataEntity>();
		
		for(int i=0;i<count;i++)
		{
			ECGHRRecordDataEntity data = new ECGHRRecordDataEntity();			
			data.setRecordTime(FORMAT.format(new Date()));
			data.setHeartbeat(10+i);
			data.setVitalityAge(20+i);
			data.setPressure(2+i);			
			data.setEmoIndex(1+i);
			list.add(data);
		}
		return list;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order here must match the read order in readFromParcel field by field.
		dest.writeInt(id);
		dest.writeString(record_time);
		dest.writeInt(heartbeat);
		dest.writeInt(pressure);
		dest.writeInt(vitality_age);
		dest.writeInt(emo_index);
		dest.writeString(mac_address);
		dest.writeString(memo);
		dest.writeInt(server_id);
		dest.writeInt(update);
	}
	
	/**
	 * Lets Android rebuild instances and arrays from a Parcel, routing each instance through the
	 * Parcel constructor.
	 */
	public static final Creator<ECGHRRecordDataEntity> CREATOR = new Creator<ECGHRRecordDataEntity>() {  
        
        @Override  
        public ECGHRRecordDataEntity[] newArray(int size) {  
            return new ECGHRRecordDataEntity[size];  
        }  
          
        @Override  
        public ECGHRRecordDataEntity createFromParcel(Parcel source) {  
        	return new ECGHRRecordDataEntity(source);  
        }  
    };  
  
    /**
     * Overwrites every field, server_id included, in the same order writeToParcel used.
     */
    public void readFromParcel(Parcel source) {  
        id = source.readInt();  
        record_time  = source.readString();
        heartbeat = source.readInt();
        pressure = source.readInt();
        vitality_age = source.readInt();
        emo_index = source.readInt();
        mac_address = source.readString();
        memo = source.readString();
        server_id = source.readInt();
        update = source.readInt();
       
    }  
}
