/*
 * Holds one alarm setting: a clock number, an on flag, a vibration time, a weekday string, an
 * hour, a minute and an upload flag. It has plain getters and setters and no range checks. As a
 * Parcelable, it writes its seven fields in a fixed order in writeToParcel, and the private Parcel
 * constructor, used by CREATOR, reads them back in the same order.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmClockRecord implements Parcelable {

    /**
     * The on and uploaded states are ints, not booleans. Nothing limits _clockHour or _clockMinute
     * to a time-of-day range.
     */
    int _clockNumber;
    int _clockIsOpen;
    int _clockShockTime;
    String _clockWeeks;
    int _clockHour;
    int _clockMinute;
    int _clockUploaded;

    public AlarmClockRecord() { }

    public AlarmClockRecord(int clockNumber, int clockIsOpen, int clockShockTime, String clockWeeks,
                            int clockHour, int clockMinute, int clockUploaded) {

        this._clockNumber = clockNumber;
        this._clockIsOpen = clockIsOpen;
        this._clockShockTime = clockShockTime;
        this._clockWeeks = clockWeeks;
        this._clockHour = clockHour;
        this._clockMinute = clockMinute;
        this._clockUploaded = clockUploaded;
    }

    /**
     * The single string, _clockWeeks, sits fourth among the ints. The Parcel constructor must read
     * it at that same position, or every later int shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(_clockNumber);
        dest.writeInt(_clockIsOpen);
        dest.writeInt(_clockShockTime);
        dest.writeString(_clockWeeks);
        dest.writeInt(_clockHour);
        dest.writeInt(_clockMinute);
        dest.writeInt(_clockUploaded);
    }

    /**
     * This constructor is private, so parcelled alarms come back only through CREATOR.
     */
    private AlarmClockRecord(Parcel in) {

        _clockNumber = in.readInt();
        _clockIsOpen = in.readInt();
        _clockShockTime = in.readInt();
        _clockWeeks = in.readString();
        _clockHour = in.readInt();
        _clockMinute = in.readInt();
        _clockUploaded = in.readInt();
    }

    public int getClockNumber() {
        return _clockNumber;
    }

    public void setClockNumber(int _clockNumber) {
        this._clockNumber = _clockNumber;
    }

    public int getClockIsOpen() {
        return _clockIsOpen;
    }

    public void setClockIsOpen(int _clockIsOpen) {
        this._clockIsOpen = _clockIsOpen;
    }

    public int getClockShockTime() {
        return _clockShockTime;
    }

    public void setClockShockTime(int _clockShockTime) {
        this._clockShockTime = _clockShockTime;
    }

    public String getClockWeeks() {
        return _clockWeeks;
    }

    public void setClockWeeks(String _clockWeeks) {
        this._clockWeeks = _clockWeeks;
    }

    public int getClockHour() {
        return _clockHour;
    }

    public void setClockHour(int _clockHour) {
        this._clockHour = _clockHour;
    }

    public int getClockMinute() {
        return _clockMinute;
    }

    public void setClockMinute(int _clockMinute) {
        this._clockMinute = _clockMinute;
    }

    public int getClockUploaded() { return _clockUploaded; }

    public void setClockUploaded(int _clockUploaded) {
        this._clockUploaded = _clockUploaded;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name when it unparcels an AlarmClockRecord or an array
     * of them.
     */
    public static final Parcelable.Creator<AlarmClockRecord> CREATOR
            = new Parcelable.Creator<AlarmClockRecord>() {

        @Override
        public AlarmClockRecord createFromParcel(Parcel in) {
            return new AlarmClockRecord(in);
        }

        @Override
        public AlarmClockRecord[] newArray(int size) {
            return new AlarmClockRecord[size];
        }
    };
}
