/*
 * Holds one pulse-oximeter reading and makes it Parcelable. The reading stores oxygen saturation
 * and heart rate both as ints and as float variants, plus the record time, server id, status, and
 * the device's MAC, version, type and memo. writeToParcel and the protected Parcel constructor
 * move the eleven fields in one shared order. That order differs from the declaration order,
 * because the two floats travel last.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OximeterData implements Parcelable {

    //-- Variable
    int Spo2;
    int HeartRate;
    float Fspo2;
    float FheartRate;
    String RecordTime;
    String ServerID;
    String Status;
    String Mac;
    String Version;
    String DeviceType;
    String Memo;

    //--- Constructor
    public OximeterData() {

    }

    /**
     * Sets only the five given fields. The floats stay 0.0f, and Mac, Version, DeviceType and Memo
     * stay null until their setters run. Status has no setter, so outside this package only this
     * constructor and the Parcel constructor give it a value.
     */
    public OximeterData(int spo2, int heart, String recordTime, String id, String status) {
        Spo2 = spo2;
        HeartRate = heart;
        RecordTime = recordTime;
        ServerID = id;
        Status = status;
    }

    public int getSpo2() {
        return Spo2;
    }

    public void setSpo2(int value) {
        Spo2 = value;
    }

    public int getHeartRate() {
        return HeartRate;
    }

    public void setHeartRate(int rate) {
        HeartRate = rate;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String date) {
        RecordTime = date;
    }

    public String getServerID() {
        return ServerID;
    }

    public void setServerID(String value) {
        ServerID = value;
    }

    public String getStatus() {
        return Status;
    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String ver) {
        Version = ver;
    }

    /**
     * DeviceType and Memo have setters but no getters in this class. Their values still travel
     * through the parcel.
     */
    public void setDeviceType(String type) {
        DeviceType = type;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public void setFspo2(float value) {
        Fspo2 = value;
    }

    public float getFspo2() {
        return Fspo2;
    }

    public void setFheartRate(float rate) {
        FheartRate = rate;
    }

    public float getFheartRate() {
        return FheartRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the two ints, then the seven Strings, then the two floats. The Parcel constructor
     * must read in exactly this order; reading Fspo2 before the Strings, for example, would
     * consume data that belongs to RecordTime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Spo2);
        dest.writeInt(HeartRate);
        dest.writeString(RecordTime);
        dest.writeString(ServerID);
        dest.writeString(Status);
        dest.writeString(Mac);
        dest.writeString(Version);
        dest.writeString(DeviceType);
        dest.writeString(Memo);
        dest.writeFloat(Fspo2);
        dest.writeFloat(FheartRate);
    }

    /**
     * Protected, so subclasses can chain to it, while CREATOR uses it to rebuild instances. It
     * reads the eleven values in the same order writeToParcel wrote them.
     */
    protected OximeterData(Parcel in) {
        Spo2 = in.readInt();
        HeartRate = in.readInt();
        RecordTime = in.readString();
        ServerID = in.readString();
        Status = in.readString();
        Mac = in.readString();
        Version = in.readString();
        DeviceType = in.readString();
        Memo = in.readString();
        Fspo2 = in.readFloat();
        FheartRate = in.readFloat();
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling. newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<OximeterData> CREATOR = new Creator<OximeterData>() {
        @Override
        public OximeterData createFromParcel(Parcel source) {
            return new OximeterData(source);
        }

        @Override
        public OximeterData[] newArray(int size) {
            return new OximeterData[size];
        }
    };

}
