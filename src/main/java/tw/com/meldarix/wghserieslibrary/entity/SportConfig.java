/*
 * Holds one user's step target and reminder settings and carries them between Android components
 * as a Parcelable. Values enter through one of two constructors or the setters, writeToParcel
 * flattens them, and CREATOR rebuilds them through the private Parcel constructor. The four int
 * fields travel first and the six String fields after them, and the reading order in the Parcel
 * constructor has to match the writing order exactly. Times and reminder switches are kept as
 * plain strings, and nothing here parses or checks them.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SportConfig implements Parcelable {

    /**
     * Android finds this through the public static field named CREATOR, so its name and type must
     * stay as they are; it delegates to the private Parcel constructor.
     */
    public static final Creator<SportConfig> CREATOR = new Creator<SportConfig>() {

        @Override
        public SportConfig createFromParcel(Parcel source) {
            return new SportConfig(source);
        }

        @Override
        public SportConfig[] newArray(int size) {
            return new SportConfig[size];
        }
    };
    /**
     * Zero until it is set through the ten-argument constructor, a setter or unparcelling; the
     * nine-argument constructor leaves it at its default.
     */
    int _sportConfigId;
    int _userId;
    int _targetFootSteps;
    int _remindInterval;
    String _remindStartTime;
    String _remindEndTime;
    String _remindLED;
    String _remindShock;
    String _successiveMeasure;
    String _configTime;

    /**
     * Builds a config that has no id yet, so _sportConfigId stays 0; the other nine fields are
     * copied as given, null strings included.
     */
    public SportConfig(int userId, int targetFootSteps, int remindInterval, String remindStartTime,
                       String remindEndTime, String remindLED, String remindShock,
                       String successiveMeasure, String configTime) {
        _userId = userId;
        _targetFootSteps = targetFootSteps;
        _remindInterval = remindInterval;
        _remindStartTime = remindStartTime;
        _remindEndTime = remindEndTime;
        _remindLED = remindLED;
        _remindShock = remindShock;
        _successiveMeasure = successiveMeasure;
        _configTime = configTime;
    }

    public SportConfig(int sportConfigId, int userId, int targetFootSteps, int remindInterval, String remindStartTime,
                       String remindEndTime, String remindLED, String remindShock,
                       String successiveMeasure, String configTime) {
        _sportConfigId = sportConfigId;
        _userId = userId;
        _targetFootSteps = targetFootSteps;
        _remindInterval = remindInterval;
        _remindStartTime = remindStartTime;
        _remindEndTime = remindEndTime;
        _remindLED = remindLED;
        _remindShock = remindShock;
        _successiveMeasure = successiveMeasure;
        _configTime = configTime;
    }

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in a fixed order: id, user id, target steps and interval as ints, then start time,
     * end time, LED, shock, successive-measure and config time as strings. Any field added here
     * must be read at the same position in the Parcel constructor, or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_sportConfigId);
        dest.writeInt(_userId);
        dest.writeInt(_targetFootSteps);
        dest.writeInt(_remindInterval);
        dest.writeString(_remindStartTime);
        dest.writeString(_remindEndTime);
        dest.writeString(_remindLED);
        dest.writeString(_remindShock);
        dest.writeString(_successiveMeasure);
        dest.writeString(_configTime);
    }

    /**
     * Reads back in the exact order writeToParcel wrote; a null string written there comes back as
     * null.
     */
    private SportConfig(Parcel source) {
        _sportConfigId = source.readInt();
        _userId = source.readInt();
        _targetFootSteps = source.readInt();
        _remindInterval = source.readInt();
        _remindStartTime = source.readString();
        _remindEndTime = source.readString();
        _remindLED = source.readString();
        _remindShock = source.readString();
        _successiveMeasure = source.readString();
        _configTime = source.readString();
    }

    public int getSportConfigId() {
        return _sportConfigId;
    }

    public void setSportConfigId(int sportConfigId) {
        _sportConfigId = sportConfigId;
    }

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int userId) {
        _userId = userId;
    }

    public int getTargetFootSteps() {
        return _targetFootSteps;
    }

    public void setTargetFootSteps(int targetFootSteps) {
        _targetFootSteps = targetFootSteps;
    }

    public int getRemindInterval() {
        return _remindInterval;
    }

    public void setRemindInterval(int remindInterval) {
        _remindInterval = remindInterval;
    }

    public String getRemindStartTime() {
        return _remindStartTime;
    }

    public void setRemindStartTime(String remindStartTime) {
        _remindStartTime = remindStartTime;
    }

    public String getRemindEndTime() {
        return _remindEndTime;
    }

    public void setRemindEndTime(String remindEndTime) {
        _remindEndTime = remindEndTime;
    }

    public String getRemindLED() {
        return _remindLED;
    }

    public void setremindLED(String remindLED) {
        _remindLED = remindLED;
    }

    public String getRemindShock() {
        return _remindShock;
    }

    public void setRemindShock(String remindShock) {
        _remindShock = remindShock;
    }

    public String getSuccessiveMeasure() {
        return _successiveMeasure;
    }

    public void setSuccessiveMeasure(String successiveMeasure) {
        this._successiveMeasure = successiveMeasure;
    }

    public String getConfigTime() {
        return _configTime;
    }

    public void setConfigTime(String configTime) {
        _configTime = configTime;
    }
}
