/*
 * Holds one ECG index record and passes it between Android components as a Parcelable. The record
 * has a type, R2r string, device address, record time, status, memo, server id, last-update string
 * and update flag. Record times are stored as dotted yyyy.MM.dd HH:mm:ss text. The instance
 * getters parse them with this class's shared FORMAT and reformat them to minute precision.
 * convertDateFromServer maps the dashed server form into the stored form. The parcel layout writes
 * id and record_time before type, and readFromParcel reads in that same order, so the two must
 * change together.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ECGIndexRecordDataEntity implements Parcelable {
	String type;
	int id;
	String R2r;
	String mac_address;
	String record_time;
	String status;
	String memo;
	int server_id;
	String last_update;
	int update;

	/**
	 * Value the no-argument constructor gives server_id; instances built from a Parcel take theirs
	 * from the parcel.
	 */
	public static int DEFAULT_SERVER_ID = -1;

	public static SimpleDateFormat FORMAT = new SimpleDateFormat(
			"yyyy.MM.dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_FOR_LAST = new SimpleDateFormat(
			"yyyy.MM.dd HH:mm");

	/**
	 * Same pattern as FORMAT_FOR_LAST, so getRecordTimeHistory and getRecordTimeForLast return
	 * identical text in this class.
	 */
	public static SimpleDateFormat FORMAT_BY_MIN = new SimpleDateFormat(
			"yyyy.MM.dd HH:mm");
	public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat(
			"yyyy.MM.dd");

	public ECGIndexRecordDataEntity() {
		server_id = DEFAULT_SERVER_ID;
	}

	public ECGIndexRecordDataEntity(Parcel in) {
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

	public void setRecordTime(String record_time) {
		this.record_time = record_time;
	}

	/**
	 * Drops the seconds, so 08:30:59 becomes 08:30 with the dotted date kept; a ParseException
	 * yields an empty string. The device zone set on FORMAT stays in effect for later users of
	 * FORMAT.
	 */
	public String getRecordTimeForLast() {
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
	 * Parses with the device zone like getRecordTimeForLast, and the output matches it character
	 * for character because both formatters share one pattern.
	 */
	public String getRecordTimeHistory() {
		String fromDate = "";
		try {
			TimeZone timeZone = Calendar.getInstance().getTimeZone();
			FORMAT.setTimeZone(timeZone);
			fromDate = FORMAT_BY_MIN.format(FORMAT.parse(record_time));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return fromDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getR2r() {
		return R2r;
	}

	public void setR2r(String r2r) {
		R2r = r2r;
	}

	public String getMacAddress() {
		return mac_address;
	}

	public void setMacAddress(String mac_address) {
		this.mac_address = mac_address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getServerId() {
		return server_id;
	}

	public void setServerId(int server_id) {
		this.server_id = server_id;
	}

	public String getLastUpdate() {
		return last_update;
	}

	public void setLastUpdate(String last_update) {
		this.last_update = last_update;
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes defines the parcel layout that readFromParcel consumes by
		// position.
		dest.writeInt(id);
		dest.writeString(record_time);
		dest.writeString(type);
		dest.writeString(R2r);
		dest.writeString(mac_address);
		dest.writeString(status);
		dest.writeString(memo);
		dest.writeInt(server_id);
		dest.writeString(last_update);
		dest.writeInt(update);
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them, so server_id comes from the
	 * parcel rather than DEFAULT_SERVER_ID.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readInt();
		record_time = in.readString();
		type = in.readString();
		R2r = in.readString();
		mac_address = in.readString();
		status = in.readString();
		memo = in.readString();
		server_id = in.readInt();
		last_update = in.readString();
		update = in.readInt();
	}

	public static final Parcelable.Creator<ECGIndexRecordDataEntity> CREATOR = new Parcelable.Creator<ECGIndexRecordDataEntity>() {
		@Override
		public ECGIndexRecordDataEntity createFromParcel(Parcel in) {
			return new ECGIndexRecordDataEntity(in);
		}

		@Override
		public ECGIndexRecordDataEntity[] newArray(int size) {
			return new ECGIndexRecordDataEntity[size];
		}
	};

	/**
	 * Reformats a dashed server time into the dotted stored form, keeping the clock value; any
	 * exception, including one from a null argument, gives null.
	 */
	public static String convertDateFromServer(String date) {
		String fromDate = null;
		try {
			fromDate = FORMAT.format(FORMAT_SERVER.parse(date));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fromDate;
	}

}
