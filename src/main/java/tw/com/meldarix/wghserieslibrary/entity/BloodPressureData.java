/*
 * Holds one blood pressure reading with its bookkeeping: user id or user name, date, systolic,
 * diastolic and pulse strings, remark, server and record ids, an update flag and an RPD flag. It
 * also holds status, auto-measure, MAC address, device type and last-update strings, plus two int
 * indices, AVI and API. Five field constructors differ in keying, by an int user id or a user
 * name, and in how many trailing fields they fill. As a Parcelable, it writes eighteen fields in
 * writeToParcel and reads them back in the same order in the Parcel constructor used by CREATOR.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BloodPressureData implements Parcelable {

    /**
     * Each field constructor sets either _userId or _strUserName, never both; the other stays 0 or
     * null.
     */
    int _userId;
    String _strUserName;
    String _strDate;
    /**
     * The pressure and pulse values are kept as strings, and this class never parses them.
     */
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
     * _AVI and _API stay 0 whenever a constructor without them is used.
     */
    int _AVI;
    int _API;

    public BloodPressureData() {
    }

    /**
     * The first parameter is the int user id despite its name. _strUserName stays null, and _AVI
     * and _API stay 0.
     */
    public BloodPressureData(int _strUserId, String _strDate, String _strsbp, String _strdbp,
                             String _strpulse, String _textRemark, int _serverId, int _iUpdateFlag,
                             int _recordId, int _iRPDFlag, String _strStatus, String _strAutoMeasure,
                             String _strMacAddress, String _strDeviceType, String _strLastUpdate) {

        this._userId = _strUserId;
        this._strDate = _strDate;
        this._strsbp = _strsbp;
        this._strdbp = _strdbp;
        this._strpulse = _strpulse;
        this._textRemark = _textRemark;
        this._serverId = _serverId;
        this._iUpdateFlag = _iUpdateFlag;
        this._recordId = _recordId;
        this._iRPDFlag = _iRPDFlag;
        this._strStatus = _strStatus;
        this._strAutoMeasure = _strAutoMeasure;
        this._strMacAddress = _strMacAddress;
        this._strDeviceType = _strDeviceType;
        this._strLastUpdate = _strLastUpdate;
    }

    /**
     * This constructor is name-keyed, so _userId stays 0, and _AVI and _API stay 0.
     */
    public BloodPressureData(String _strUserName, String _strDate, String _strsbp, String _strdbp,
                             String _strpulse, String _textRemark, int _serverId, int _iUpdateFlag,
                             int _recordId, int _iRPDFlag, String _strStatus, String _strAutoMeasure,
                             String _strMacAddress, String _strDeviceType, String _strLastUpdate) {

        this._strUserName = _strUserName;
        this._strDate = _strDate;
        this._strsbp = _strsbp;
        this._strdbp = _strdbp;
        this._strpulse = _strpulse;
        this._textRemark = _textRemark;
        this._serverId = _serverId;
        this._iUpdateFlag = _iUpdateFlag;
        this._recordId = _recordId;
        this._iRPDFlag = _iRPDFlag;
        this._strStatus = _strStatus;
        this._strAutoMeasure = _strAutoMeasure;
        this._strMacAddress = _strMacAddress;
        this._strDeviceType = _strDeviceType;
        this._strLastUpdate = _strLastUpdate;
    }

    /**
     * This name-keyed form also fills _AVI and _API; _userId stays 0.
     */
    public BloodPressureData(String _strUserName, String _strDate, String _strsbp, String _strdbp,
                             String _strpulse, String _textRemark, int _serverId, int _iUpdateFlag,
                             int _recordId, int _iRPDFlag, String _strStatus, String _strAutoMeasure,
                             String _strMacAddress, String _strDeviceType, String _strLastUpdate, int _AVI, int _API) {

        this._strUserName = _strUserName;
        this._strDate = _strDate;
        this._strsbp = _strsbp;
        this._strdbp = _strdbp;
        this._strpulse = _strpulse;
        this._textRemark = _textRemark;
        this._serverId = _serverId;
        this._iUpdateFlag = _iUpdateFlag;
        this._recordId = _recordId;
        this._iRPDFlag = _iRPDFlag;
        this._strStatus = _strStatus;
        this._strAutoMeasure = _strAutoMeasure;
        this._strMacAddress = _strMacAddress;
        this._strDeviceType = _strDeviceType;
        this._strLastUpdate = _strLastUpdate;
        this._AVI = _AVI;
        this._API = _API;
    }

    /**
     * This id-keyed form also fills _AVI and _API; _strUserName stays null.
     */
    public BloodPressureData(int _strUserId, String _strDate, String _strsbp, String _strdbp,
                             String _strpulse, String _textRemark, int _serverId, int _iUpdateFlag,
                             int _recordId, int _iRPDFlag, String _strStatus, String _strAutoMeasure,
                             String _strMacAddress, String _strDeviceType, String _strLastUpdate, int _AVI, int _API) {

        this._userId = _strUserId;
        this._strDate = _strDate;
        this._strsbp = _strsbp;
        this._strdbp = _strdbp;
        this._strpulse = _strpulse;
        this._textRemark = _textRemark;
        this._serverId = _serverId;
        this._iUpdateFlag = _iUpdateFlag;
        this._recordId = _recordId;
        this._iRPDFlag = _iRPDFlag;
        this._strStatus = _strStatus;
        this._strAutoMeasure = _strAutoMeasure;
        this._strMacAddress = _strMacAddress;
        this._strDeviceType = _strDeviceType;
        this._strLastUpdate = _strLastUpdate;
        this._AVI = _AVI;
        this._API = _API;
    }

    /**
     * The short name-keyed form leaves _userId at 0, the five status-to-last-update strings null,
     * and _AVI and _API at 0.
     */
    public BloodPressureData(String _strUserName, String _strDate, String _strsbp, String _strdbp,
                             String _strpulse, String _textRemark, int _serverId, int _iUpdateFlag,
                             int _recordId, int _iRPDFlag) {

        this._strUserName = _strUserName;
        this._strDate = _strDate;
        this._strsbp = _strsbp;
        this._strdbp = _strdbp;
        this._strpulse = _strpulse;
        this._textRemark = _textRemark;
        this._serverId = _serverId;
        this._iUpdateFlag = _iUpdateFlag;
        this._recordId = _recordId;
        this._iRPDFlag = _iRPDFlag;
    }

    /**
     * This constructor reads an int, six strings, four ints, five strings, then two ints, eighteen
     * fields in all. The order must match writeToParcel one to one.
     */
    public BloodPressureData(Parcel source) {

        this._userId = source.readInt();
        this._strUserName = source.readString();
        this._strDate = source.readString();
        this._strsbp = source.readString();
        this._strdbp = source.readString();
        this._strpulse = source.readString();
        this._textRemark = source.readString();
        this._serverId = source.readInt();
        this._iUpdateFlag = source.readInt();
        this._recordId = source.readInt();
        this._iRPDFlag = source.readInt();
        this._strStatus = source.readString();
        this._strAutoMeasure = source.readString();
        this._strMacAddress = source.readString();
        this._strDeviceType = source.readString();
        this._strLastUpdate = source.readString();
        this._AVI = source.readInt();
        this._API = source.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the same as the Parcel constructor's read order. A new field has to be
     * appended or inserted at the same spot in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(_userId);
        dest.writeString(_strUserName);
        dest.writeString(_strDate);
        dest.writeString(_strsbp);
        dest.writeString(_strdbp);
        dest.writeString(_strpulse);
        dest.writeString(_textRemark);
        dest.writeInt(_serverId);
        dest.writeInt(_iUpdateFlag);
        dest.writeInt(_recordId);
        dest.writeInt(_iRPDFlag);
        dest.writeString(_strStatus);
        dest.writeString(_strAutoMeasure);
        dest.writeString(_strMacAddress);
        dest.writeString(_strDeviceType);
        dest.writeString(_strLastUpdate);
        dest.writeInt(_AVI);
        dest.writeInt(_API);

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

    public void setUserName(String _strUserName) {
        this._strUserName = _strUserName;
    }

    public String getDate() {
        return _strDate;
    }

    public void setDate(String _strDate) {
        this._strDate = _strDate;
    }

    public String getSBP() {
        return _strsbp;
    }

    public void setSBP(String _strSbp) {
        this._strsbp = _strSbp;
    }

    public String getDBP() {
        return _strdbp;
    }

    public void setDBP(String _strDbp) {
        this._strdbp = _strDbp;
    }

    public String getPulse() {
        return _strpulse;
    }

    public void setPulse(String _strPulse) {
        this._strpulse = _strPulse;
    }

    public String getRemark() {
        return _textRemark;
    }

    public void setRemark(String _strRemark) {
        this._textRemark = _strRemark;
    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int _serverId) {
        this._serverId = _serverId;
    }

    public int getUpdateFlag() {
        return _iUpdateFlag;
    }

    public void setUpdateFlag(int _iUpdateFlag) {
        this._iUpdateFlag = _iUpdateFlag;
    }

    public int getRecordId() {
        return _recordId;
    }

    public void setRecordId(int _recordId) {
        this._recordId = _recordId;
    }

    /**
     * Returns the RPD flag exactly as stored; this class gives the number no meaning.
     */
    public int getIRPDFlag() {
        return _iRPDFlag;
    }

    public void setIRPDFlag(int flag) {
        this._iRPDFlag = flag;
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

    public int getAVI() {
        return _AVI;
    }

    public void setAVI(int _AVI) {
        this._AVI = _AVI;
    }

    public int getAPI() {
        return _API;
    }

    public void setAPI(int _API) {
        this._API = _API;
    }

    /**
     * _userId does not appear in this text; only _strUserName identifies the user.
     */
    @Override
    public String toString() {
        return "BloodPressureData{" +
                "_strUserName='" + _strUserName + '\'' +
                ", _strDate='" + _strDate + '\'' +
                ", _strsbp='" + _strsbp + '\'' +
                ", _strdbp='" + _strdbp + '\'' +
                ", _strpulse='" + _strpulse + '\'' +
                ", _textRemark='" + _textRemark + '\'' +
                ", _serverId=" + _serverId +
                ", _iUpdateFlag=" + _iUpdateFlag +
                ", _recordId=" + _recordId +
                ", _iRPDFlag=" + _iRPDFlag +
                ", _strStatus='" + _strStatus + '\'' +
                ", _strAutoMeasure='" + _strAutoMeasure + '\'' +
                ", _strMacAddress='" + _strMacAddress + '\'' +
                ", _strDeviceType='" + _strDeviceType + '\'' +
                ", _strLastUpdate='" + _strLastUpdate + '\'' +
                ", _AVI=" + _AVI +
                ", _API=" + _API +
                '}';
    }

    /**
     * Android finds this static CREATOR by name. createFromParcel calls the public Parcel
     * constructor.
     */
    public static final Parcelable.Creator<BloodPressureData> CREATOR
            = new Parcelable.Creator<BloodPressureData>() {

        @Override
        public BloodPressureData createFromParcel(Parcel in) {
            return new BloodPressureData(in);
        }

        @Override
        public BloodPressureData[] newArray(int size) {
            return new BloodPressureData[size];
        }
    };
}
