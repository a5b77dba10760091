/*
 * Holds one blood pressure record as strings and ints and lets Android pass it between components
 * as a Parcelable. The record has SBP, DBP and pulse strings, ids and flags, device metadata and
 * two extra ints, _AVI and _API. writeToParcel, the Parcel constructor and readFromParcel share
 * one positional layout of seventeen values: six strings, four ints, five strings, then _AVI and
 * _API. Values are matched only by position and type, so any change to the layout has to be made
 * in all three methods at the same spot.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BloodPressureData implements Parcelable {

	String _strUserName;
	String _strDate;
	String _strsbp;
	String _strdbp;
	String _strpulse;
	String _textRemark;
	int _serverId;
	int _iUpdateFlag;
	int _recordId;
	int _iRPDFlag;
	String _strStatus;
	String _strAutoMeasure;
	String _strMacAddress;
	String _strDeviceType;
	String _strLastUpdate;
	/**
	 * _AVI and _API sit last in the parcel, after _strLastUpdate, so the positions of all earlier
	 * values do not depend on them.
	 */
	int _AVI;
	int _API;
	/**
	 * Leaves every string null and every int 0, including _AVI and _API.
	 */
	public BloodPressureData(){

	}

	/**
	 * Leaves _AVI and _API at 0. They are still written to the parcel, so a receiver sees 0 rather
	 * than a missing value.
	 */
	public BloodPressureData(String strUserName, String strDate, String strsbp, String strdbp, String strpulse, String textRemark,
						 int serverid, int iUpdateFlag, int recordId, int iRPDFlag, String strStatus, String strAutoMeasure, String strMacAddress, String strDeviceType, String strLastUpdate){
		_strUserName = strUserName;
		_strDate = strDate;
		_strsbp = strsbp;
		_strdbp = strdbp;
		_strpulse = strpulse;
		_textRemark = textRemark;
		_serverId = serverid;
		_iUpdateFlag = iUpdateFlag;
		_recordId = recordId;
		_iRPDFlag = iRPDFlag;
		_strStatus = strStatus;
		_strAutoMeasure = strAutoMeasure;
		_strMacAddress = strMacAddress;
		_strDeviceType = strDeviceType;
		_strLastUpdate = strLastUpdate;
	}

	/**
	 * Same as the fifteen-argument form plus the two trailing ints. The order in which _API and
	 * _AVI are assigned has no effect.
	 */
	public BloodPressureData(String strUserName, String strDate, String strsbp, String strdbp, String strpulse, String textRemark,
							 int serverid, int iUpdateFlag, int recordId, int iRPDFlag, String strStatus, String strAutoMeasure, String strMacAddress, String strDeviceType, String strLastUpdate,int AVI,int API){
		_strUserName = strUserName;
		_strDate = strDate;
		_strsbp = strsbp;
		_strdbp = strdbp;
		_strpulse = strpulse;
		_textRemark = textRemark;
		_serverId = serverid;
		_iUpdateFlag = iUpdateFlag;
		_recordId = recordId;
		_iRPDFlag = iRPDFlag;
		_strStatus = strStatus;
		_strAutoMeasure = strAutoMeasure;
		_strMacAddress = strMacAddress;
		_strDeviceType = strDeviceType;
		_strLastUpdate = strLastUpdate;
		_API = API;
		_AVI=AVI;
	}

	/**
	 * Writes _AVI before _API, and both readers assume this order. Swapping the order on only one
	 * side silently exchanges the two values.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(_strUserName);
		out.writeString(_strDate);
		out.writeString(_strsbp);
		out.writeString(_strdbp);
		out.writeString(_strpulse);
		out.writeString(_textRemark);
		out.writeInt(_serverId);
		out.writeInt(_iUpdateFlag);
		out.writeInt(_recordId);
		out.writeInt(_iRPDFlag);
		out.writeString(_strStatus);
		out.writeString(_strAutoMeasure);
		out.writeString(_strMacAddress);
		out.writeString(_strDeviceType);
		out.writeString(_strLastUpdate);
		out.writeInt(_AVI);
		out.writeInt(_API);
	}

	/**
	 * Android finds this public static field by name when unparceling. createFromParcel hands off
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<BloodPressureData> CREATOR = new Parcelable.Creator<BloodPressureData>() {
		public BloodPressureData createFromParcel(Parcel in) {
			return new BloodPressureData(in);
		}

		public BloodPressureData[] newArray(int size) {
			return new BloodPressureData[size];
		}

	};

	public BloodPressureData(Parcel in) {
		_strUserName = in.readString();
		_strDate = in.readString();
		_strsbp = in.readString();
		_strdbp = in.readString();
		_strpulse = in.readString();
		_textRemark = in.readString();
		_serverId = in.readInt();
		_iUpdateFlag = in.readInt();
		_recordId = in.readInt();
		_iRPDFlag = in.readInt();
		_strStatus = in.readString();
		_strAutoMeasure = in.readString();
		_strMacAddress = in.readString();
		_strDeviceType = in.readString();
		_strLastUpdate = in.readString();
		_AVI = in.readInt();
		_API = in.readInt();
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Refills this instance in place, and must follow the writeToParcel order exactly, including
	 * the final two ints.
	 */
	public void readFromParcel(Parcel in) {

		_strUserName = in.readString();
		_strDate = in.readString();
		_strsbp = in.readString();
		_strdbp = in.readString();
		_strpulse = in.readString();
		_textRemark = in.readString();
		_serverId = in.readInt();
		_iUpdateFlag = in.readInt();
		_recordId = in.readInt();
		_iRPDFlag = in.readInt();
		_strStatus = in.readString();
		_strAutoMeasure = in.readString();
		_strMacAddress = in.readString();
		_strDeviceType = in.readString();
		_strLastUpdate = in.readString();
		_AVI = in.readInt();
		_API = in.readInt();
	}

	/**
	 * The user id accessors read and write _strUserName.
	 */
	public String getUserId(){return _strUserName;}
	public void	setUserId(String strUserName){_strUserName=strUserName;}
	public String getDate(){return _strDate;}
	public void	setDate(String date){_strDate=date;}
	public String getSBP(){return _strsbp;}
	public void	setSBP(String sbp){_strsbp=sbp;}
	public String getDBP(){return _strdbp;}
	public void	setDBP(String dbp){_strdbp=dbp;}
	public String getPulse(){return _strpulse;}
	public void	setPulse(String pulse){_strpulse=pulse;}
	public String getRemark(){return _textRemark;}
	public void	setRemark(String remark){_textRemark=remark;}
	public int getServerId(){return _serverId;}
	public void	setServerId(int serverid){_serverId=serverid;}
	public int getUpdateFlag(){return _iUpdateFlag;}
	public void	setUpdateFlag(int updateFlag){_iUpdateFlag=updateFlag;}
	public int getRecordId(){return _recordId;}
	public void	setRecordId(int recordId){_recordId=recordId;}
	/**
	 * getIRPDFlag and setIRPDFlag expose _iRPDFlag, which is the fourth int in the parcel, right
	 * after _recordId.
	 */
	public int getIRPDFlag(){return _iRPDFlag;}
	public void	setIRPDFlag(int iRPDFlag){_iRPDFlag=iRPDFlag;}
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
	public int	getAVI(){return _AVI;}
	public void setAVI(int AVI){_AVI=AVI;}
	public int	getAPI(){return _API;}
	public void setAPI(int API){_API=API;}
}
