/*
 * Mutable holder of one TemperatureRecord row, filled by setters or read back from a Parcel so it
 * can travel between screens inside an Intent. The static formats convert between the server's
 * dash form and the stored slash form, with convertDateFromServer as the bridge. writeToParcel and
 * readFromParcel must keep the same field order, and CREATOR rebuilds an instance through the
 * Parcel constructor.
 */
package com.meldarix.temperature.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One thermometer reading, a row of TemperatureRecord. record_time is text in FORMAT's
 * "yyyy/MM/dd HH:mm:ss" form, so substr(RecordTime,1,10) is FORMAT_DATE's day.
 */
public class TemperatureRecordDataEntity implements Parcelable {
	/**
	 * Every record made with the no-argument constructor starts with this server id. The Parcel
	 * constructor takes the id from the parcel instead.
	 */
	public static int DEFAULT_SERVER_ID = -1;

	/**
	 * The formats are shared static objects using the default locale. FORMAT2 drops the seconds
	 * and FORMAT_SERVER uses dashes.
	 */
	public static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public static SimpleDateFormat FORMAT2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	int id;
	String record_time;
	float value;
	int location;
	int unit;
	String mac_address;
	String device_type;
	String auto;
	String memo;
	int server_id;
	int update;
	String status;
	String last_update;

	public TemperatureRecordDataEntity() {
		server_id = DEFAULT_SERVER_ID;
	}

	public TemperatureRecordDataEntity(Parcel p) {
		readFromParcel(p);
	}

	/**
	 * Reformats server text (yyyy-MM-dd HH:mm:ss) into FORMAT's form. Any failure, null input
	 * included, returns null.
	 */
	public static String convertDateFromServer(String date) {
		// Only the separators change: the parsed Date is written out again with slashes, and the
		// time stays the same.
		try {
			Date record_date = FORMAT_SERVER.parse(date);
			return FORMAT.format(record_date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getRecordTime() { return record_time; }
	public void setRecordTime(String record_time) { this.record_time = record_time; }
	public float getValue() { return value; }
	public void setValue(float value) { this.value = value; }
	public int getLocation() { return location; }
	public void setLocation(int location) { this.location = location; }
	public int getUnit() { return unit; }
	public void setUnit(int unit) { this.unit = unit; }
	public String getMacAddress() { return mac_address; }
	public void setMacAddress(String mac_address) { this.mac_address = mac_address; }
	public String getDeviceType() { return device_type; }
	public void setDeviceType(String device_type) { this.device_type = device_type; }
	public String getAuto() { return auto; }
	public void setAuto(String auto) { this.auto = auto; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public int getServerId() { return server_id; }
	public void setServerId(int server_id) { this.server_id = server_id; }
	public int getUpdate() { return update; }
	public void setUpdate(int update) { this.update = update; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getLastUpdate() { return last_update; }
	public void setLastUpdate(String last_update) { this.last_update = last_update; }

	@Override
	public int describeContents() {
		// 0 says the parcel holds no file descriptors.
		return 0;
	}

	/** Field order must match readFromParcel. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// String fields may be null; writeString and readString carry null through.
		dest.writeInt(id);
		dest.writeString(record_time);
		dest.writeFloat(value);
		dest.writeInt(location);
		dest.writeInt(unit);
		dest.writeString(mac_address);
		dest.writeString(device_type);
		dest.writeString(auto);
		dest.writeString(memo);
		dest.writeInt(server_id);
		dest.writeInt(update);
		dest.writeString(status);
		dest.writeString(last_update);
	}

	public void readFromParcel(Parcel p) {
		// Reads in exactly the order writeToParcel writes; one shifted line would put one field's
		// bytes into another.
		id = p.readInt();
		record_time = p.readString();
		value = p.readFloat();
		location = p.readInt();
		unit = p.readInt();
		mac_address = p.readString();
		device_type = p.readString();
		auto = p.readString();
		memo = p.readString();
		server_id = p.readInt();
		update = p.readInt();
		status = p.readString();
		last_update = p.readString();
	}

	/**
	 * The Parcel framework finds the creator by the field name CREATOR, so it must stay public
	 * static final and keep that name.
	 */
	public static final Parcelable.Creator<TemperatureRecordDataEntity> CREATOR = new Parcelable.Creator<TemperatureRecordDataEntity>() {
		@Override
		public TemperatureRecordDataEntity createFromParcel(Parcel p) {
			return new TemperatureRecordDataEntity(p);
		}
		@Override
		public TemperatureRecordDataEntity[] newArray(int size) {
			// newArray returns an array of nulls for the Parcel code to fill.
			return new TemperatureRecordDataEntity[size];
		}
	};
}
