/*
 * Holds one activity record and passes it between Android components as a Parcelable: sport type,
 * calories, minutes, distance, steps, up to nine image byte arrays, server sync values and per-day
 * time breakdowns. Callers pick a constructor for the fields they have and fill the rest with
 * setters. writeToParcel flattens all thirty fields, and the private Parcel constructor rebuilds
 * them in the same order. Most getters return fields as they are, but getdistance turns the stored
 * distance string into a parseable number and writes that back into the field. Image getters and
 * setters hand over the array references themselves, so changes to a returned array show up in the
 * record.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SportRecord implements Parcelable {

	/**
	 * Android finds this through its fixed name; it calls the private Parcel constructor.
	 */
	public static final Parcelable.Creator<SportRecord> CREATOR = new Parcelable.Creator<SportRecord>() {

		@Override
		public SportRecord createFromParcel(Parcel source) {
			return new SportRecord(source);
		}

		@Override
		public SportRecord[] newArray(int size) {
			return new SportRecord[size];
		}
	};
	int _sportRecordId;
	int _userId;
	String _sportType;
	String _sportTypeName;
	String _textRemark;
	float _calorie;
	int _runMinutes;
	String _recordTime;
	/**
	 * Kept as text and cleaned lazily by getdistance rather than when set.
	 */
	String _distance;
	int _footsteps;
	String _automeasure;
	/**
	 * The nine image slots are independent and may each be null; nothing here checks their size or
	 * contents.
	 */
	byte[] _btImg1;
	byte[] _btImg2;
	byte[] _btImg3;
	byte[] _btImg4;
	byte[] _btImg5;
	byte[] _btImg6;
	byte[] _btImg7;
	byte[] _btImg8;
	byte[] _btImg9;
	/**
	 * _serverId and _updateFlag are stored and parcelled as given; no logic in this class reads
	 * them.
	 */
	int _serverId;
	int _updateFlag;

	/**
	 * No constructor sets this group or the date and idle fields below. They get values only from
	 * setters or unparcelling, and otherwise stay 0 or null.
	 */
	int _walktime;
	int _runtime;
	int _sleeptime;

	String _lastdata;//修改過後的紀錄

	int _time_year;//存在年的字段
	int _time_month;//存在月的字段
	int _time_day;//存在日的字段
	int _idleTime;//存在閒置時間字段

	/**
	 * Leaves _sportRecordId at 0 for a record that has no local id yet; otherwise it matches the
	 * twenty-two-argument constructor.
	 */
	public SportRecord(int userId,String sportType, String sportTypeName, String textRemark, float calorie, int runMinutes, String recordTime, String distance, int footsteps, String automeasure,
			byte[] btImg1, byte[] btImg2, byte[] btImg3, byte[] btImg4, byte[] btImg5, byte[] btImg6, byte[] btImg7, byte[] btImg8,
			byte[] btImg9, int serverId, int updateFlag) 
	{
		this._userId = userId;
		this._sportType = sportType;
		this._sportTypeName = sportTypeName;
		this._textRemark = textRemark;
		this._calorie = calorie;
		this._runMinutes = runMinutes;
		this._recordTime = recordTime;
		this._distance = distance;
		this._footsteps = footsteps;
		this._automeasure = automeasure;
		this._btImg1 = btImg1;
		this._btImg2 = btImg2;
		this._btImg3 = btImg3;
		this._btImg4 = btImg4;
		this._btImg5 = btImg5;
		this._btImg6 = btImg6;
		this._btImg7 = btImg7;
		this._btImg8 = btImg8;
		this._btImg9 = btImg9;
		this._serverId = serverId;
		this._updateFlag = updateFlag;
	}

	public SportRecord(int sportRecordId, int userId, String sportType, String sportTypeName, String textRemark, float calorie, int runMinutes, String recordTime, String distance, int footsteps, String automeasure,
			byte[] btImg1, byte[] btImg2, byte[] btImg3, byte[] btImg4, byte[] btImg5, byte[] btImg6, byte[] btImg7, byte[] btImg8,
			byte[] btImg9, int serverId, int updateFlag) 
	{
		this._sportRecordId = sportRecordId;
		this._userId = userId;
		this._sportType = sportType;
		this._sportTypeName = sportTypeName;
		this._textRemark = textRemark;
		this._calorie = calorie;
		this._runMinutes = runMinutes;
		this._recordTime = recordTime;
		this._distance = distance;
		this._footsteps = footsteps;
		this._automeasure = automeasure;
		this._btImg1 = btImg1;
		this._btImg2 = btImg2;
		this._btImg3 = btImg3;
		this._btImg4 = btImg4;
		this._btImg5 = btImg5;
		this._btImg6 = btImg6;
		this._btImg7 = btImg7;
		this._btImg8 = btImg8;
		this._btImg9 = btImg9;
		this._serverId = serverId;
		this._updateFlag = updateFlag;
	}
	
	/**
	 * Builds a partial record with only type, remark and auto-measure set; every other field keeps
	 * its default, so getdistance on it returns "0".
	 */
	public SportRecord(String sportType, String textRemark, String automeasure){
		this._sportType = sportType;
		this._textRemark = textRemark;
		this._automeasure = automeasure;
	}
	
	/**
	 * Builds a record holding only type and calories, with all other fields at their defaults.
	 */
	public SportRecord(String sportType, float calorie){
		this._sportType = sportType;
		this._calorie = calorie;
	}

	public SportRecord()
	{

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the contract with the Parcel constructor: ids, strings, the float
	 * calorie, nine byte arrays, then sync values, time breakdowns, last data and date parts.
	 * Reordering either side shifts every following read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_sportRecordId);
		dest.writeInt(_userId);
		dest.writeString(_sportType);
		dest.writeString(_sportTypeName);
		dest.writeString(_textRemark);
		dest.writeFloat(_calorie);
		dest.writeInt(_runMinutes);
		dest.writeString(_recordTime);
		dest.writeString(_distance);
		dest.writeInt(_footsteps);
		dest.writeString(_automeasure);
		dest.writeByteArray(_btImg1);
		dest.writeByteArray(_btImg2);
		dest.writeByteArray(_btImg3);
		dest.writeByteArray(_btImg4);
		dest.writeByteArray(_btImg5);
		dest.writeByteArray(_btImg6);
		dest.writeByteArray(_btImg7);
		dest.writeByteArray(_btImg8);
		dest.writeByteArray(_btImg9);
		dest.writeInt(_serverId);
		dest.writeInt(_updateFlag);
		dest.writeInt(_walktime);
		dest.writeInt(_runtime);
		dest.writeInt(_sleeptime);
		dest.writeString(_lastdata);
		dest.writeInt(_time_year);
		dest.writeInt(_time_month);
		dest.writeInt(_time_day);
		dest.writeInt(_idleTime);
	}

	/**
	 * createByteArray returns a new array for each slot, or null where a null array was written.
	 */
	private SportRecord(Parcel source) {
		_sportRecordId = source.readInt();
		_userId = source.readInt();
		_sportType = source.readString();
		_sportTypeName = source.readString();
		_textRemark = source.readString();
		_calorie = source.readFloat();
		_runMinutes = source.readInt();
		_recordTime = source.readString();
		_distance = source.readString();
		_footsteps = source.readInt();
		_automeasure = source.readString();
		_btImg1 = source.createByteArray();
		_btImg2 = source.createByteArray();
		_btImg3 = source.createByteArray();
		_btImg4 = source.createByteArray();
		_btImg5 = source.createByteArray();
		_btImg6 = source.createByteArray();
		_btImg7 = source.createByteArray();
		_btImg8 = source.createByteArray();
		_btImg9 = source.createByteArray();
		_serverId = source.readInt();
		_updateFlag = source.readInt();
		_walktime = source.readInt();
		_runtime = source.readInt();
		_sleeptime = source.readInt();
		_lastdata = source.readString();
		_time_year = source.readInt();
		_time_month = source.readInt();
		_time_day = source.readInt();
		_idleTime = source.readInt();
	}

	public int getSportRecordId() {
		return _sportRecordId;
	}

	public void setSportRecordId(int sportRecordId) {
		_sportRecordId = sportRecordId;
	}

	public int getUserId() {
		return _userId;
	}

	public void setUserId(int userId) {
		_userId = userId;
	}

	public String getSportType() {
		return _sportType;
	}

	public void setSportType(String sportType) {
		_sportType = sportType;
	}

	public String getSportTypeName() {
		return _sportTypeName;
	}

	public void setSportTypeName(String sportTypeName) {
		_sportTypeName = sportTypeName;
	}	

	public String getTextRemark() {
		return _textRemark;
	}

	public void setTextRemark(String textReamrk) {
		_textRemark = textReamrk;
	}	

	public float getCalorie() {
		return _calorie;
	}

	public void setCalorie(float calorie) {
		_calorie = calorie;
	}

	public int getRunMinutes() {
		return _runMinutes;
	}

	public void setRunMinutes(int runMinutes) {
		_runMinutes = runMinutes;
	}

	public String getRecordTime() {
		return _recordTime;
	}

	public void setRecordTime(String recordTime) {
		_recordTime = recordTime;
	}

	/**
	 * Replaces a null, empty, "NaN" (any case) or unparseable value with "0", stores it, and
	 * returns the result. For example, "abc" fails Float.parseFloat and becomes "0", while "1.5"
	 * is returned unchanged.
	 */
	public String getdistance() {
		if(_distance == null){
			_distance= "0";
		}
		else if(_distance.length()==0){
			_distance= "0";
		}else if("NaN".equalsIgnoreCase(_distance)){
			_distance = "0";
		}
		// The parse result is discarded; the call only tests that the text is a valid float.
		try {
			Float.parseFloat(_distance);
		}catch(NumberFormatException nfe){
			_distance= "0";
		}
		// Because the field itself was rewritten, a later writeToParcel sends the normalised
		// value, not the original one.
		return _distance;
	}

	public void setdistance(String distance) {
		_distance = distance;
	}

	public int getfootsteps() {
		return _footsteps;
	}

	public void setfootsteps(int footsteps) {
		_footsteps = footsteps;
	}

	public String getautomeasure() {
		return _automeasure;
	}

	public void setautomeasure(String automeasure) {
		_automeasure = automeasure;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getBtImg1() {
		return _btImg1;
	}

	public void setBtImg1(byte[] btImg1) {
		_btImg1 = btImg1;
	}

	public byte[] getBtImg2() {
		return _btImg2;
	}

	public void setBtImg2(byte[] btImg2) {
		_btImg2 = btImg2;
	}

	public byte[] getBtImg3() {
		return _btImg3;
	}

	public void setBtImg3(byte[] btImg3) {
		_btImg3 = btImg3;
	}

	public byte[] getBtImg4() {
		return _btImg4;
	}

	public void setBtImg4(byte[] btImg4) {
		_btImg4 = btImg4;
	}

	public byte[] getBtImg5() {
		return _btImg5;
	}

	public void setBtImg5(byte[] btImg5) {
		_btImg5 = btImg5;
	}

	public byte[] getBtImg6() {
		return _btImg6;
	}

	public void setBtImg6(byte[] btImg6) {
		_btImg6 = btImg6;
	}

	public byte[] getBtImg7() {
		return _btImg7;
	}

	public void setBtImg7(byte[] btImg7) {
		_btImg7 = btImg7;
	}

	public byte[] getBtImg8() {
		return _btImg8;
	}

	public void setBtImg8(byte[] btImg8) {
		_btImg8 = btImg8;
	}

	public byte[] getBtImg9() {
		return _btImg9;
	}

	public void setBtImg9(byte[] btImg9) {
		_btImg9 = btImg9;
	}

	public int getServerId() {
		return _serverId;
	}

	public void setServerId(int serverId) {
		_serverId = serverId;
	}

	public int getUpdateFlag() {
		return _updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		_updateFlag = updateFlag;
	}

	public int getWalktime() {
		return _walktime;
	}

	public void setWalktime(int flag) {
		_walktime = flag;
	}
	public int getRuntime() {
		return _runtime;
	}

	public void setRuntime(int flag) {
		_runtime = flag;
	}
	public int getSleeptime() {
		return _sleeptime;
	}

	public void setSleeptime(int flag) {
		_sleeptime = flag;
	}
	/**
	 * Reads _lastdata; the getter and setter names differ from the field name.
	 */
	public String getSportLastdata() {
		return _lastdata;
	}

	public void setSportLastdata(String lastdata){
		_lastdata = lastdata;
	}
	/**
	 * The year, month and day parts are stored apart from the _recordTime string, and nothing
	 * keeps them in step with it.
	 */
	public int getTimeyear() {
		return _time_year;
	}

	public void setTimeyear(int recordTime) {
		_time_year = recordTime;
	}
	public int getTimemonth() {
		return _time_month;
	}

	public void setTimemonth(int recordTime) {

		_time_month = recordTime;
	}
	public int getTimeday() {
		return _time_day;
	}

	public void setTimeday(int recordTime) {
		_time_day = recordTime;
	}
	public int getIdletime() {
		return _idleTime;
	}

	public void setIdletime(int recordTime) {

		_idleTime = recordTime;
	}
}
