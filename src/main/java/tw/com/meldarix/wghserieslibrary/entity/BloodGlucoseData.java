/*
 * Holds one blood glucose reading with its bookkeeping: user id or user name, date, measure
 * period, glucose and cholesterol strings, remark, server and record ids, an update flag, and
 * status, auto-measure, MAC address, device type and last-update strings. Four field constructors
 * exist. Two are keyed by an int user id and two by a user name, and the longer form of each also
 * fills the five trailing strings. As a Parcelable, it writes all fifteen fields in writeToParcel
 * and reads them back in the same order in the Parcel constructor that CREATOR calls.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BloodGlucoseData implements Parcelable {

    /**
     * A record carries both _userId and _strUserName, but each field constructor fills only one of
     * them. The other stays 0 or null.
     */
    int _userId;
    String _strUserName;
    String _strDate;
    /**
     * The measure period is stored as text; getMeasurePeriodIndex turns it into an int on demand.
     */
    String _strMeasurePeriod;
    String _strglu;
    String _strchol;
    String _textRemark;
    int _serverId;
    int _iUpdateFlag;
    int _recordId;
    String _strStatus;
    String _strAutoMeasure;
    String _strMacAddress;
    String _strDeviceType;
    String _strLastUpdate;

    public BloodGlucoseData() {

    }

    /**
     * This constructor is keyed by user id, so _strUserName stays null; _strchol also stays null.
     */
    public BloodGlucoseData(int userId, String strDate, String strMeasurePeriod, String strglu,
                            String textRemark, int serverId, int iUpdateFlag, int recordId,
                            String _strStatus, String _strAutoMeasure, String _strMacAddress
            , String _strDeviceType, String _strLastUpdate) {

        this._userId = userId;
        this._strDate = strDate;
        this._strMeasurePeriod = strMeasurePeriod;
        this._strglu = strglu;
        this._textRemark = textRemark;
        this._serverId = serverId;
        this._iUpdateFlag = iUpdateFlag;
        this._recordId = recordId;
        this._strStatus = _strStatus;
        this._strAutoMeasure = _strAutoMeasure;
        this._strMacAddress = _strMacAddress;
        this._strDeviceType = _strDeviceType;
        this._strLastUpdate = _strLastUpdate;
    }

    /**
     * This constructor is keyed by user name, so _userId stays 0; _strchol also stays null.
     */
    public BloodGlucoseData(String strUserName, String strDate, String strMeasurePeriod, String strglu,
                            String textRemark, int serverId, int iUpdateFlag, int recordId,
                            String _strStatus, String _strAutoMeasure, String _strMacAddress
                            , String _strDeviceType, String _strLastUpdate) {

        this._strUserName = strUserName;
        this._strDate = strDate;
        this._strMeasurePeriod = strMeasurePeriod;
        this._strglu = strglu;
        this._textRemark = textRemark;
        this._serverId = serverId;
        this._iUpdateFlag = iUpdateFlag;
        this._recordId = recordId;
        this._strStatus = _strStatus;
        this._strAutoMeasure = _strAutoMeasure;
        this._strMacAddress = _strMacAddress;
        this._strDeviceType = _strDeviceType;
        this._strLastUpdate = _strLastUpdate;
    }

    /**
     * The short id-keyed form leaves _strStatus, _strAutoMeasure, _strMacAddress, _strDeviceType,
     * _strLastUpdate, _strUserName and _strchol null.
     */
    public BloodGlucoseData(int userId, String strDate, String strMeasurePeriod,
                            String strglu, String textRemark, int serverId,
                            int iUpdateFlag, int recordId) {

        this._userId = userId;
        this._strDate = strDate;
        this._strMeasurePeriod = strMeasurePeriod;
        this._strglu = strglu;
        this._textRemark = textRemark;
        this._serverId = serverId;
        this._iUpdateFlag = iUpdateFlag;
        this._recordId = recordId;
    }

    /**
     * The short name-keyed form leaves _userId at 0 and the five trailing strings and _strchol
     * null.
     */
    public BloodGlucoseData(String strUserName, String strDate, String strMeasurePeriod,
                            String strglu, String textRemark, int serverId,
                            int iUpdateFlag, int recordId) {

        this._strUserName = strUserName;
        this._strDate = strDate;
        this._strMeasurePeriod = strMeasurePeriod;
        this._strglu = strglu;
        this._textRemark = textRemark;
        this._serverId = serverId;
        this._iUpdateFlag = iUpdateFlag;
        this._recordId = recordId;
    }

    /**
     * This constructor reads an int, six strings, three ints, then five strings. That must mirror
     * writeToParcel exactly, or later fields take values meant for their neighbours.
     */
    public BloodGlucoseData(Parcel source) {

        this._userId = source.readInt();
        this._strUserName = source.readString();
        this._strDate = source.readString();
        this._strMeasurePeriod = source.readString();
        this._strglu = source.readString();
        this._strchol = source.readString();
        this._textRemark = source.readString();
        this._serverId = source.readInt();
        this._iUpdateFlag = source.readInt();
        this._recordId = source.readInt();
        this._strStatus = source.readString();
        this._strAutoMeasure = source.readString();
        this._strMacAddress = source.readString();
        this._strDeviceType = source.readString();
        this._strLastUpdate = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both the user id and the user name are written, so whichever one the constructor skipped
     * still travels, as 0 or null, and keeps the positions aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(_userId);
        dest.writeString(_strUserName);
        dest.writeString(_strDate);
        dest.writeString(_strMeasurePeriod);
        dest.writeString(_strglu);
        dest.writeString(_strchol);
        dest.writeString(_textRemark);
        dest.writeInt(_serverId);
        dest.writeInt(_iUpdateFlag);
        dest.writeInt(_recordId);
        dest.writeString(_strStatus);
        dest.writeString(_strAutoMeasure);
        dest.writeString(_strMacAddress);
        dest.writeString(_strDeviceType);
        dest.writeString(_strLastUpdate);
    }

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int _strUserId) {
        this._userId = _strUserId;
    }

    public String getUserName() {
        return _strUserName;
    }

    public void setUserName(String _strUserId) {
        this._strUserName = _strUserId;
    }

    public String getDate() {
        return _strDate;
    }

    public void setDate(String _strDate) {
        this._strDate = _strDate;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the stored period is null, empty or not a
     * plain integer. For example, "3" gives 3, but " 3" throws, because parseInt does not trim
     * spaces.
     */
    public int getMeasurePeriodIndex() {
        return Integer.parseInt(_strMeasurePeriod);
    }

    /**
     * Returns the stored text without parsing it, so this getter does not throw on a null or
     * non-numeric period.
     */
    public String getMeasurePeriodIndexString() {
        return _strMeasurePeriod;
    }

    public void setMeasurePeriod(String _strMeasurePeriod) {
        this._strMeasurePeriod = _strMeasurePeriod;
    }

    public String getGLU() {
        return _strglu;
    }

    public void setGLU(String _strGlu) {
        this._strglu = _strGlu;
    }

    /**
     * Stays null unless setCHOL was called or the value came from a Parcel.
     */
    public String getCHOL() {
        return _strchol;
    }

    /**
     * _strchol is set here or read from a Parcel; no field constructor fills it.
     */
    public void setCHOL(String _strChol) {
        this._strchol = _strChol;
    }

    public String getRemark() {
        return _textRemark;
    }

    public void setRemark(String _strRemark) {
        this._textRemark = _strRemark;
    }

    public int getServerId() { return _serverId; }

    public void setServerId(int _serverId) { this._serverId = _serverId; }

    public int getUpdateFlag() { return _iUpdateFlag; }

    public void setUpdateFlag(int _iUpdateFlag) { this._iUpdateFlag = _iUpdateFlag; }

    public int getRecordId() {
        return _recordId;
    }

    public void setRecordId(int _recordId) {
        this._recordId = _recordId;
    }

    public String getStatus() {
        return _strStatus;
    }

    public void setStatus(String _strStatus) {
        this._strStatus = _strStatus;
    }

    public String getAutoMeasure() {
        return _strAutoMeasure;
    }

    public void setAutoMeasure(String _strAutoMeasure) {
        this._strAutoMeasure = _strAutoMeasure;
    }

    public String getMacAddress() {
        return _strMacAddress;
    }

    public void setMacAddress(String _strMacAddress) {
        this._strMacAddress = _strMacAddress;
    }

    public String getDeviceType() {
        return _strDeviceType;
    }

    public void setDeviceType(String _strDeviceType) {
        this._strDeviceType = _strDeviceType;
    }

    public String getLastUpdate() {
        return _strLastUpdate;
    }

    public void setLastUpdate(String _strLastUpdate) {
        this._strLastUpdate = _strLastUpdate;
    }

    /**
     * Lists all fifteen fields, with strings in single quotes and nulls shown as 'null'.
     */
    @Override
    public String toString() {
        return "BloodGlucoseData{" +
                "_userId=" + _userId +
                ", _strUserName='" + _strUserName + '\'' +
                ", _strDate='" + _strDate + '\'' +
                ", _strMeasurePeriod='" + _strMeasurePeriod + '\'' +
                ", _strglu='" + _strglu + '\'' +
                ", _strchol='" + _strchol + '\'' +
                ", _textRemark='" + _textRemark + '\'' +
                ", _serverId=" + _serverId +
                ", _iUpdateFlag=" + _iUpdateFlag +
                ", _recordId=" + _recordId +
                ", _strStatus='" + _strStatus + '\'' +
                ", _strAutoMeasure='" + _strAutoMeasure + '\'' +
                ", _strMacAddress='" + _strMacAddress + '\'' +
                ", _strDeviceType='" + _strDeviceType + '\'' +
                ", _strLastUpdate='" + _strLastUpdate + '\'' +
                '}';
    }

    /**
     * Android looks up this static CREATOR by name. createFromParcel delegates to the public
     * Parcel constructor.
     */
    public static final Parcelable.Creator<BloodGlucoseData> CREATOR
            = new Parcelable.Creator<BloodGlucoseData>() {

        @Override
        public BloodGlucoseData createFromParcel(Parcel in) {
            return new BloodGlucoseData(in);
        }

        @Override
        public BloodGlucoseData[] newArray(int size) {
            return new BloodGlucoseData[size];
        }
    };
}
