/*
 * Parcelable settings for a sedentary reminder: on/off switch, start and end time, sitting
 * interval, vibration count, the weekdays it applies to, and an upload flag. Values go in through
 * the constructors or setters unchanged. The parcel methods copy all seven fields in one order so
 * instances can move between Android components.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SedentaryRecord implements Parcelable {

    public static final Creator<SedentaryRecord> CREATOR = new Creator<SedentaryRecord>() {
        @Override
        public SedentaryRecord createFromParcel(Parcel in) {
            return new SedentaryRecord(in);
        }

        @Override
        public SedentaryRecord[] newArray(int size) {
            return new SedentaryRecord[size];
        }
    };
    int _IsOpen;           //0:關閉 1:啟動
    int _StartTime;        //開始時間
    int _EndTime;          //結束時間
    int _IntervalTime;     //久坐時間
    int _ShockTime;        //震動次數
    /**
     * Weeks are kept as one comma-separated string; this class neither splits nor checks it.
     */
    String _Weeks;              //設定星期 example:1,2,3,4,5,6,7
    int _Uploaded;         //已上傳後台

    /**
     * Leaves every int at 0, so _IsOpen means switched off, and leaves _Weeks null.
     */
    public SedentaryRecord(){
    }

    /**
     * There are no range checks: start time may be later than end time, and the interval or
     * vibration count may be zero or negative.
     */
    public SedentaryRecord(int isOpen, int startTime, int endTime, int intervalTime, int shockTime, String weeks, int uploaded){
        _IsOpen = isOpen;
        _StartTime = startTime;
        _EndTime = endTime;
        _IntervalTime = intervalTime;
        _ShockTime = shockTime;
        _Weeks = weeks;
        _Uploaded = uploaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_IsOpen);
        dest.writeInt(_StartTime);
        dest.writeInt(_EndTime);
        dest.writeInt(_IntervalTime);
        dest.writeInt(_ShockTime);
        dest.writeString(_Weeks);
        dest.writeInt(_Uploaded);

    }

    /**
     * Private, so only CREATOR builds instances from a Parcel. It reads six ints and one string in
     * exactly the order writeToParcel writes them, with _Weeks sixth.
     */
    private SedentaryRecord(Parcel in) {
        _IsOpen = in.readInt();
        _StartTime = in.readInt();
        _EndTime = in.readInt();
        _IntervalTime = in.readInt();
        _ShockTime = in.readInt();
        _Weeks = in.readString();
        _Uploaded = in.readInt();
    }


    public int getIsOpen() {
        return _IsOpen;
    }

    public void setIsOpen(int IsOpen) {
        this._IsOpen = IsOpen;
    }

    public int getStartTime() {
        return _StartTime;
    }

    public void setStartTime(int StartTime) {
        this._StartTime = StartTime;
    }

    public int getEndTime() {
        return _EndTime;
    }

    public void setEndTime(int EndTime) {
        this._EndTime = EndTime;
    }

    public int getIntervalTime() {
        return _IntervalTime;
    }

    public void setIntervalTime(int IntervalTime) {
        this._IntervalTime = IntervalTime;
    }

    public int getShockTime() {
        return _ShockTime;
    }

    public void setShockTime(int ShockTime) {
        this._ShockTime = ShockTime;
    }

    public String getWeeks() {
        return _Weeks;
    }

    public void setWeeks(String Weeks) {
        this._Weeks = Weeks;
    }

    public int getUploaded() {
        return _Uploaded;
    }

    public void setUploaded(int Uploaded) {
        this._Uploaded = Uploaded;
    }
}
