/*
 * Holds one user's heart rate entry as a Parcelable so it can be passed between Android
 * components. It has a record id, a user id, a date string, the value array kept as one string, a
 * server id, an upload flag and a last-update string. The Parcel constructor is private, so
 * unparceling goes through CREATOR, which reads the seven fields back in the order writeToParcel
 * wrote them.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartRateRecord implements Parcelable {
    int _heartRateRecordId;
    int _userId;
    String _heartRateDate;
    String _heartRateValueArray;
    int _serverId;
    int _uploadFlag;
    String _lastUpdate;

    /**
     * Leaves every int at 0 and every string at null; callers fill in the record through the
     * setters.
     */
    public HeartRateRecord() {
    }

    public HeartRateRecord(int _heartRateRecordId, int _userId, String _heartRateDate, String _heartRateValueArray, int _serverId, int _uploadFlag, String _lastUpdate) {
        this._heartRateRecordId = _heartRateRecordId;
        this._userId = _userId;
        this._heartRateDate = _heartRateDate;
        this._heartRateValueArray = _heartRateValueArray;
        this._serverId = _serverId;
        this._uploadFlag = _uploadFlag;
        this._lastUpdate = _lastUpdate;
    }
    /**
     * Works like the full constructor but without the record id, which stays 0 until
     * setHeartRateRecordId is called.
     */
    public HeartRateRecord(int _userId, String _heartRateDate, String _heartRateValueArray, int _serverId, int _uploadFlag, String _lastUpdate) {
        this._userId = _userId;
        this._heartRateDate = _heartRateDate;
        this._heartRateValueArray = _heartRateValueArray;
        this._serverId = _serverId;
        this._uploadFlag = _uploadFlag;
        this._lastUpdate = _lastUpdate;
    }
    // 打包
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order is int, int, string, string, int, int, string. The private Parcel
        // constructor reads in this exact sequence, so adding or moving a field means changing
        // both places together.
        dest.writeInt(_heartRateRecordId);
        dest.writeInt(_userId);
        dest.writeString(_heartRateDate);
        dest.writeString(_heartRateValueArray);
        dest.writeInt(_serverId);
        dest.writeInt(_uploadFlag);
        dest.writeString(_lastUpdate);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    private HeartRateRecord(Parcel in) {
        _heartRateRecordId=in.readInt();
        _userId=in.readInt();
        _heartRateDate=in.readString();
        _heartRateValueArray=in.readString();
        _serverId=in.readInt();
        _uploadFlag=in.readInt();
        _lastUpdate=in.readString();
    }

    // 解包
    public static final Creator<HeartRateRecord> CREATOR = new Creator<HeartRateRecord>() {
        @Override
        public HeartRateRecord createFromParcel(Parcel in) {
            return new HeartRateRecord(in);
        }

        @Override
        public HeartRateRecord[] newArray(int size) {
            // The framework uses this to allocate typed arrays; every slot starts as null.
            return new HeartRateRecord[size];
        }
    };
    public int getHeartRateRecordId() {
        return _heartRateRecordId;
    }
    public void setHeartRateRecordId(int _heartRateRecordId) {
        this._heartRateRecordId = _heartRateRecordId;
    }

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int _userId) {
        this._userId = _userId;
    }

    public String getHeartRateDate() {
        return _heartRateDate;
    }

    public void setHeartRateDate(String _heartRateDate) {
        this._heartRateDate = _heartRateDate;
    }

    public String getHeartRateValueArray() {
        return _heartRateValueArray;
    }

    public void setHeartRateValueArray(String _heartRateValueArray) {
        this._heartRateValueArray = _heartRateValueArray;
    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int _serverId) {
        this._serverId = _serverId;
    }

    public int getUploadFlag() {
        return _uploadFlag;
    }

    public void setUploadFlag(int _uploadFlag) {
        this._uploadFlag = _uploadFlag;
    }

    public String getLastUpdate() {
        return _lastUpdate;
    }

    public void setLastUpdate(String _lastUpdate) {
        this._lastUpdate = _lastUpdate;
    }
}
