/*
 * Holds one sleep record: a sleep id, a user id, a server id, an upload flag, a time string and a
 * sleep array kept as one string, all with plain getters and setters and no checks on values. It
 * implements Android's Parcelable so it can be passed between components. writeToParcel writes the
 * fields in a fixed order, and the private Parcel constructor, reached only through CREATOR, reads
 * them back in that same order.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class A5SleepRecord implements Parcelable {

    /**
     * Fields are package-private and start at 0 or null, so the no-argument constructor yields an
     * all-default record.
     */
    int _sleepId;
    int _userId;
    int _serverId;
    int _uploadFlag;
    String _sleepUTC;
    String _sleepArray;

    public A5SleepRecord() {}

    public A5SleepRecord(int _sleepId, int _userId, String _sleepUTC, String _sleepArray,
                        int _serverId, int _uploadFlag) {

        this._sleepId = _sleepId;
        this._userId = _userId;
        this._sleepUTC = _sleepUTC;
        this._sleepArray = _sleepArray;
        this._serverId = _serverId;
        this._uploadFlag = _uploadFlag;
    }

    /**
     * This constructor leaves _sleepId at 0; a caller that needs it must call setSleepId
     * afterwards.
     */
    public A5SleepRecord(int _userId, String _sleepUTC, String _sleepArray,
                         int _serverId, int _uploadFlag) {

        this._userId = _userId;
        this._sleepUTC = _sleepUTC;
        this._sleepArray = _sleepArray;
        this._serverId = _serverId;
        this._uploadFlag = _uploadFlag;
    }

    /**
     * The order is four ints, then two strings. The Parcel constructor reads in exactly this
     * order, so any field added or moved must change in both places at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_sleepId);
        dest.writeInt(_userId);
        dest.writeInt(_serverId);
        dest.writeInt(_uploadFlag);
        dest.writeString(_sleepUTC);
        dest.writeString(_sleepArray);
    }

    /**
     * This constructor is private, so records are rebuilt from a Parcel only through CREATOR.
     */
    private A5SleepRecord(Parcel in) {
        _sleepId = in.readInt();
        _userId = in.readInt();
        _serverId = in.readInt();
        _uploadFlag = in.readInt();
        _sleepUTC = in.readString();
        _sleepArray = in.readString();
    }

    public int getSleepId() { return _sleepId; }

    public void setSleepId(int _sleepId) { this._sleepId = _sleepId; }

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int _strUserId) {
        this._userId = _strUserId;
    }

    public int getServerId() { return _serverId; }

    public void setServerId(int _serverId) { this._serverId = _serverId; }

    public int getUploadFlag() { return _uploadFlag; }

    public void setUploadFlag(int _uploadFlag) { this._uploadFlag = _uploadFlag; }

    public String getSleepUTC() {
        return _sleepUTC;
    }

    public void setSleepUTC(String _sleepUTC) {
        this._sleepUTC = _sleepUTC;
    }

    public String getSleepArray() {
        return _sleepArray;
    }

    public void setSleepArray(String _sleepArray) {
        this._sleepArray = _sleepArray;
    }

    /**
     * String fields are wrapped in single quotes, and a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "A5SleepRecord{" +
                "_sleepId=" + _sleepId +
                ", _userId=" + _userId +
                ", _serverId=" + _serverId +
                ", _uploadFlag=" + _uploadFlag +
                ", _sleepUTC='" + _sleepUTC + "'" +
                ", _sleepArray='" + _sleepArray + "'" +
                '}';
    }

    /**
     * Returning 0 tells the Parcelable contract that the parcel carries no special objects such as
     * file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild records. newArray supplies
     * typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<A5SleepRecord> CREATOR
            = new Parcelable.Creator<A5SleepRecord>() {

        @Override
        public A5SleepRecord createFromParcel(Parcel in) {
            return new A5SleepRecord(in);
        }

        @Override
        public A5SleepRecord[] newArray(int size) {
            return new A5SleepRecord[size];
        }
    };
}
