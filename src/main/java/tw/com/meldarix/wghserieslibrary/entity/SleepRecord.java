/*
 * Parcelable summary of one sleep session for one user: a local record id, start and end times as
 * strings, and the minutes spent in light sleep, deep sleep and awake. It also holds the raw data
 * string, a server id and an update flag. The full constructor and the setters store values
 * unchanged. writeToParcel and the private Parcel constructor copy all ten fields in one fixed
 * order, and toString prints every field.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepRecord implements Parcelable {

    int _sleepRecordId;
    int _userId;
    String _sleepStartTime;
    String _sleepEndTime;
    int _lightMinutes;
    int _deepMinutes;
    int _awakeMinutes;
    /**
     * Kept as an opaque string; nothing here parses or validates it.
     */
    String _sleepRawData;
    int _serverId;
    int _updateFlag;

    /**
     * Leaves the ints at 0 and the three strings null, to be filled through setters.
     */
    public SleepRecord(){
    }

    /**
     * Nothing links the minute counts to the start and end times, so the three minute values need
     * not add up to the span between them.
     */
    public SleepRecord(int mSleepRecordId, int mUserId, String mSleepStartTime, String mSleepEndTime, int mLightMinutes
    , int mDeepMinutes, int mAwakeMinutes, String mSleepRawData, int mServerId, int mUpdateFlag){
        _sleepRecordId = mSleepRecordId;
        _userId = mUserId;
        _sleepStartTime = mSleepStartTime;
        _sleepEndTime = mSleepEndTime;
        _lightMinutes = mLightMinutes;
        _deepMinutes = mDeepMinutes;
        _awakeMinutes = mAwakeMinutes;
        _sleepRawData = mSleepRawData;
        _serverId = mServerId;
        _updateFlag = mUpdateFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the wire order the Parcel constructor reads back: two ints, two strings, three
        // ints, a string, then two ints.
        dest.writeInt(_sleepRecordId);
        dest.writeInt(_userId);
        dest.writeString(_sleepStartTime);
        dest.writeString(_sleepEndTime);
        dest.writeInt(_lightMinutes);
        dest.writeInt(_deepMinutes);
        dest.writeInt(_awakeMinutes);
        dest.writeString(_sleepRawData);
        dest.writeInt(_serverId);
        dest.writeInt(_updateFlag);

    }

    /**
     * Declared after writeToParcel, but it is static, so its position does not matter; each
     * instance it creates comes from the private Parcel constructor.
     */
    public static final Parcelable.Creator<SleepRecord> CREATOR = new Parcelable.Creator<SleepRecord>() {
        public SleepRecord createFromParcel(Parcel in) {
            return new SleepRecord(in);
        }

        public SleepRecord[] newArray(int size) {
            return new SleepRecord[size];
        }
    };

    /**
     * Any field added to writeToParcel must be read here at the same position, or every later
     * value shifts.
     */
    private SleepRecord(Parcel in) {
        _sleepRecordId = in.readInt();
        _userId = in.readInt();
        _sleepStartTime = in.readString();
        _sleepEndTime = in.readString();
        _lightMinutes = in.readInt();
        _deepMinutes = in.readInt();
        _awakeMinutes = in.readInt();
        _sleepRawData = in.readString();
        _serverId = in.readInt();
        _updateFlag = in.readInt();
    }

    public int getSleepRecordId() {
        return _sleepRecordId;
    }

    public void setSleepRecordId(int sleepRecordId) {
        _sleepRecordId = sleepRecordId;
    }

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int userId) {
        this._userId = userId;
    }

    public String getSleepStartTime() {
        return _sleepStartTime;
    }

    public void setSleepStartTime(String sleepStartTime) {
        this._sleepStartTime = sleepStartTime;
    }

    public String getSleepEndTime() {
        return _sleepEndTime;
    }

    public void setSleepEndTime(String sleepEndTime) {
        this._sleepEndTime = sleepEndTime;
    }

    public int getLightMinutes() {
        return _lightMinutes;
    }

    public void setLightMinutes(int lightMinutes) {
        this._lightMinutes = lightMinutes;
    }

    public int getDeepMinutes() {
        return _deepMinutes;
    }

    public void setDeepMinutes(int deepMinutes) {
        this._deepMinutes = deepMinutes;
    }

    public int getAwakeMinutes() {
        return _awakeMinutes;
    }

    public void setAwakeMinutes(int awakeMinutes) {
        this._awakeMinutes = awakeMinutes;
    }

    public String getSleepRawData() {
        return _sleepRawData;
    }

    public void setSleepRawData(String sleepRawData) {
        this._sleepRawData = sleepRawData;
    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int serverId) {
        this._serverId = serverId;
    }

    public int getUpdateFlag() {
        return _updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this._updateFlag = updateFlag;
    }

    @Override
    public String toString() {
        // String fields appear in single quotes, so a null one shows as 'null' and an empty one as
        // ''; ints print as plain numbers, and the raw data string prints in full.
        return "SleepRecord{" +
                "_sleepRecordId=" + _sleepRecordId +
                ", _userId=" + _userId +
                ", _sleepStartTime='" + _sleepStartTime + '\'' +
                ", _sleepEndTime='" + _sleepEndTime + '\'' +
                ", _lightMinutes=" + _lightMinutes +
                ", _deepMinutes=" + _deepMinutes +
                ", _awakeMinutes=" + _awakeMinutes +
                ", _sleepRawData='" + _sleepRawData + '\'' +
                ", _serverId=" + _serverId +
                ", _updateFlag=" + _updateFlag +
                '}';
    }
}
