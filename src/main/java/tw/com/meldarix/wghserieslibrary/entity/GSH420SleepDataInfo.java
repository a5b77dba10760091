/*
 * Stores one sleep record and lets it pass between Android components as a Parcelable. A record is
 * built in one of two shapes: a UTC string with raw data, or a date with begin and end times, each
 * with an optional id. Fields that the chosen constructor does not take stay null, and sleepId
 * stays 0. writeToParcel and the Parcel constructor move all six fields in the same order, and
 * CREATOR rebuilds instances from that stream.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GSH420SleepDataInfo implements Parcelable {
    int sleepId;
    String sleepUTC;
    String sleepRawData;
    /**
     * BeginTime, EndTime and sleepDate have getters but no setters, so after construction they
     * change only through a new instance or through unparceling.
     */
    String BeginTime;
    String EndTime;
    String sleepDate;

    public GSH420SleepDataInfo(String sleepUTC, String sleepRawData) {
        this.sleepUTC = sleepUTC;
        this.sleepRawData = sleepRawData;
    }

    public GSH420SleepDataInfo(int sleepId, String sleepUTC, String sleepRawData) {
        this.sleepId = sleepId;
        this.sleepUTC = sleepUTC;
        this.sleepRawData = sleepRawData;
    }

    public GSH420SleepDataInfo(String sleepDate,
                                   String BeginTime,
                                   String EndTime) {
        this.sleepDate = sleepDate;
        this.BeginTime = BeginTime;
        this.EndTime = EndTime;
    }

    public GSH420SleepDataInfo(int sleepId, String sleepDate,
                                   String BeginTime,
                                   String EndTime) {
        this.sleepId = sleepId;
        this.sleepDate = sleepDate;
        this.BeginTime = BeginTime;
        this.EndTime = EndTime;
    }

    /**
     * The reads must follow the write order in writeToParcel exactly (one int, then five strings);
     * swapping two string reads would silently exchange their values instead of failing.
     */
    protected GSH420SleepDataInfo(Parcel in) {
        sleepId = in.readInt();
        sleepUTC = in.readString();
        sleepRawData = in.readString();
        BeginTime = in.readString();
        EndTime = in.readString();
        sleepDate = in.readString();
    }

    // 打包
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sleepId);
        dest.writeString(sleepUTC);
        dest.writeString(sleepRawData);
        dest.writeString(BeginTime);
        dest.writeString(EndTime);
        dest.writeString(sleepDate);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    // 解包
    public static final Creator<GSH420SleepDataInfo> CREATOR = new Creator<GSH420SleepDataInfo>() {
        @Override
        public GSH420SleepDataInfo createFromParcel(Parcel in) {
            return new GSH420SleepDataInfo(in);
        }

        @Override
        public GSH420SleepDataInfo[] newArray(int size) {
            return new GSH420SleepDataInfo[size];
        }
    };

    public int getSleepId() {
        return sleepId;
    }
    public void setSleepId(int sleepId) {
        this.sleepId = sleepId;
    }
    public String getSleepUTC() {
        return sleepUTC;
    }

    public void setSleepUTC(String sleepUTC) {
        this.sleepUTC = sleepUTC;
    }

    public String getSleepRawData() {
        return sleepRawData;
    }

    public void setSleepRawData(String sleepRawData) {
        this.sleepRawData = sleepRawData;
    }

    public String getBeginTime() {
        return BeginTime;
    }


    public String getEndTime() {
        return EndTime;
    }


    public String getSleepDate() {
        return sleepDate;
    }


    @Override
    public String toString() {
        // Lists every field, including the ones the unused constructor shape leaves null, which
        // print as "null".
        return "SleepDataInfo{" +
                "sleepId=" + sleepId +
                ", sleepUTC='" + sleepUTC + '\'' +
                ", sleepRawData='" + sleepRawData + '\'' +
                ", BeginTime='" + BeginTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", sleepDate='" + sleepDate + '\'' +
                '}';
    }
}
