/*
 * Holds one blood glucose record as strings and ints and lets Android pass it between components
 * as a Parcelable. writeToParcel, the Parcel constructor and readFromParcel each handle thirteen
 * values in the same order: five strings, three ints, then five strings. Values are matched only
 * by position, so a field added to one of the three methods must go into all three at the same
 * spot, or every later value lands in the wrong field. The measure period is kept as a numeric
 * string and turned into a label through the NewOrEditBloodglucose2.strPeriod2 table.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.lanritro.NewOrEditBloodglucose2;

public class BloodGlucoseData implements Parcelable {

	String _strUserName;
	String _strDate;
	String _strMeasurePeriod;
	String _strglu;
	String _textRemark;
	/**
	 * Neither written to nor read from the parcel, so a copy rebuilt through CREATOR has null here
	 * even when the sender set it.
	 */
	String _strchol;
	int _serverId;
	int _iUpdateFlag;
	int _recordId;
	String _strStatus;
	String _strAutoMeasure;
	String _strMacAddress;
	String _strDeviceType;
	String _strLastUpdate;

	/**
	 * Leaves every string null and every int 0 until the setters fill them in.
	 */
	public BloodGlucoseData(){

	}

	public BloodGlucoseData(String strUserName, String strDate, String strMeasurePeriod, String strglu, String textRemark,
			int serverid, int iUpdateFlag, int recordId, String strStatus, String strAutoMeasure, String strMacAddress, String strDeviceType, String strLastUpdate){
		_strUserName = strUserName;
		_strDate = strDate;
		_strMeasurePeriod = strMeasurePeriod;
		_strglu = strglu;
		_textRemark = textRemark;
		_serverId = serverid;
		_iUpdateFlag = iUpdateFlag;
		_recordId = recordId;
		_strStatus = strStatus;
		_strAutoMeasure = strAutoMeasure;
		_strMacAddress = strMacAddress;
		_strDeviceType = strDeviceType;
		_strLastUpdate = strLastUpdate;
	}

	/**
	 * Leaves status, auto measure, MAC address, device type and last update null. Parcel
	 * writeString and readString carry null through, so such a record still survives a round trip.
	 */
	public BloodGlucoseData(String strUserName, String strDate, String strMeasurePeriod, String strglu, String textRemark,
			int serverid, int iUpdateFlag, int recordId){
		_strUserName = strUserName;
		_strDate = strDate;
		_strMeasurePeriod = strMeasurePeriod;
		_strglu = strglu;
		_textRemark = textRemark;
		_serverId = serverid;
		_iUpdateFlag = iUpdateFlag;
		_recordId = recordId;
	}

	/**
	 * The reader gets no field names, only positions, so this sequence is the layout that the
	 * Parcel constructor and readFromParcel replay.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(_strUserName);
		out.writeString(_strDate);
		out.writeString(_strMeasurePeriod);
		out.writeString(_strglu);
		out.writeString(_textRemark);
		out.writeInt(_serverId);
		out.writeInt(_iUpdateFlag);
		out.writeInt(_recordId);
		out.writeString(_strStatus);
		out.writeString(_strAutoMeasure);
		out.writeString(_strMacAddress);
		out.writeString(_strDeviceType);
		out.writeString(_strLastUpdate);
	}

	/**
	 * Android looks up this public static field by name to rebuild instances on the receiving
	 * side. createFromParcel hands off to the Parcel constructor.
	 */
	public static final Parcelable.Creator<BloodGlucoseData> CREATOR = new Parcelable.Creator<BloodGlucoseData>() {
		public BloodGlucoseData createFromParcel(Parcel in) {
			return new BloodGlucoseData(in);
		}

		public BloodGlucoseData[] newArray(int size) {
			return new BloodGlucoseData[size];
		}

	};

	public BloodGlucoseData(Parcel in) {
		_strUserName = in.readString();
		_strDate = in.readString();
		_strMeasurePeriod = in.readString();
		_strglu = in.readString();
		_textRemark = in.readString();
		_serverId = in.readInt();
		_iUpdateFlag = in.readInt();
		_recordId = in.readInt();
		_strStatus = in.readString();
		_strAutoMeasure = in.readString();
		_strMacAddress = in.readString();
		_strDeviceType = in.readString();
		_strLastUpdate = in.readString();
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Overwrites this existing instance from a parcel laid out by writeToParcel, so it must read
	 * in exactly the same order as the Parcel constructor.
	 */
	public void readFromParcel(Parcel in) {

		_strUserName = in.readString();
		_strDate = in.readString();
		_strMeasurePeriod = in.readString();
		_strglu = in.readString();
		_textRemark = in.readString();
		_serverId = in.readInt();
		_iUpdateFlag = in.readInt();
		_recordId = in.readInt();
		_strStatus = in.readString();
		_strAutoMeasure = in.readString();
		_strMacAddress = in.readString();
		_strDeviceType = in.readString();
		_strLastUpdate = in.readString();
	}

	/**
	 * The user id accessors read and write _strUserName.
	 */
	public String getUserId(){return _strUserName;}
	public void	setUserId(String strUserName){_strUserName=strUserName;}
	public String getDate(){return _strDate;}
	public void	setDate(String date){_strDate=date;}
	/**
	 * Parses the stored string, so "2" gives 2. Null or non-numeric text throws
	 * NumberFormatException, and getMeasurePeriod inherits this.
	 */
	public int getMeasurePeriodIndex(){return Integer.valueOf(_strMeasurePeriod);}
	public String getMeasurePeriodIndexString(){return _strMeasurePeriod;}
	/**
	 * The index is looked up in NewOrEditBloodglucose2.strPeriod2, so a value outside that array's
	 * bounds throws ArrayIndexOutOfBoundsException.
	 */
	public String getMeasurePeriod(){return NewOrEditBloodglucose2.strPeriod2[getMeasurePeriodIndex()];}
	public void	setMeasurePeriod(String measure_period){_strMeasurePeriod=measure_period;}
	public String getGLU(){return _strglu;}
	public void	setGLU(String glu){_strglu=glu;}
	public String getCHOL(){return _strchol;}
	public void	setCHOL(String chol){_strchol=chol;}
	public String getRemark(){return _textRemark;}
	public void	setRemark(String remark){_textRemark=remark;}
	public int getServerId(){return _serverId;}
	public void	setServerId(int serverid){_serverId=serverid;}
	public int getUpdateFlag(){return _iUpdateFlag;}
	public void	setUpdateFlag(int updateFlag){_iUpdateFlag=updateFlag;}
	public int getRecordId(){return _recordId;}
	public void	setRecordId(int recordId){_recordId=recordId;}
	public String getStatus(){return _strStatus;}
	public void	setStatus(String status){_strStatus=status;}
	public String getAutoMeasure(){return _strAutoMeasure;}
	public void	setAutoMeasure(String autoMeasure){_strAutoMeasure=autoMeasure;}
	public String getMacAddress(){return _strMacAddress;}
	public void	setMacAddress(String macAddress){_strMacAddress=macAddress;}
	public String getDeviceType(){return _strDeviceType;}
	public void	setDeviceType(String deviceType){_strDeviceType=deviceType;}
	public String getLastUpdate(){return _strLastUpdate;}
	public void	setLastUpdate(String lastUpdate){_strLastUpdate=lastUpdate;}
}
