/*
 * Holds one message entry (sender name, text, profile image URL, creation date, a flag, three
 * boolean marks with a count for each, and a relay count) and carries it between Android
 * components as a Parcel. writeToParcel flattens the fields in a fixed sequence, and the Parcel
 * constructor, called through CREATOR, reads them back in that same sequence, so the two methods
 * must change together. The three marks travel as ints with an inverted encoding, while the other
 * fields pass through unchanged. Getters and setters only read or replace a single field, with no
 * checks.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UrgeRecentlyMsgInfo implements Parcelable {

    private int _iMessId = 0;

    private String _strSenderName;

    private int _iHaveDays = 0;

    private String _strMessage;

    private String _strProfileImgUrl;

    private String _strCreateDate;

    private int _iFlag = 0;

    private boolean _blHaveMark1 = false;

    private boolean _blHaveMark2 = false;

    private boolean _blHaveMark3 = false;

    private int _iMark1Count = 0;

    private int _iMark2Count = 0;

    private int _iMark3Count = 0;

    private int _iRelayCount = 0;

    /**
     * Numeric fields start at 0 and the marks at false, so an instance built here and parcelled
     * untouched writes zeros for the ints, 1 for each mark and null for each string.
     */
    public UrgeRecentlyMsgInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so adding, dropping or swapping one read shifts every later value into the wrong
     * field.
     */
    public UrgeRecentlyMsgInfo(Parcel in) {
        _iMessId = in.readInt();
        _strSenderName = in.readString();
        _iHaveDays = in.readInt();
        _strMessage = in.readString();
        _strProfileImgUrl = in.readString();
        _strCreateDate = in.readString();
        _iFlag = in.readInt();
        // Marks are stored inverted: 0 means set, 1 means not set
        _blHaveMark1 = in.readInt() == 0 ? true : false;
        // Only an exact 0 yields true, so any other int read here becomes false, not just 1.
        _blHaveMark2 = in.readInt() == 0 ? true : false;
        _blHaveMark3 = in.readInt() == 0 ? true : false;
        _iMark1Count = in.readInt();
        _iMark2Count = in.readInt();
        _iMark3Count = in.readInt();
        _iRelayCount = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints and strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire layout, and the Parcel constructor must mirror it step for
        // step.
        dest.writeInt(_iMessId);
        dest.writeString(_strSenderName);
        dest.writeInt(_iHaveDays);
        dest.writeString(_strMessage);
        dest.writeString(_strProfileImgUrl);
        dest.writeString(_strCreateDate);
        dest.writeInt(_iFlag);
        // Round trip for a set mark: setHaveMark1(true) writes 0 here, and the reader's == 0 test
        // turns it back into true. A default false writes 1 and reads back false.
        dest.writeInt(_blHaveMark1 == false ? 1 : 0);
        dest.writeInt(_blHaveMark2 == false ? 1 : 0);
        dest.writeInt(_blHaveMark3 == false ? 1 : 0);
        dest.writeInt(_iMark1Count);
        dest.writeInt(_iMark2Count);
        dest.writeInt(_iMark3Count);
        dest.writeInt(_iRelayCount);
    }

    public int getMessId() {
        return _iMessId;
    }
    public void setMessId(int iMessId) {
        _iMessId = iMessId;
    }

    public String getSenderName() {
        return _strSenderName;
    }
    public void setSenderName(String strName) {
        _strSenderName = strName;
    }

    public int getHaveDays() {
        return _iHaveDays;
    }
    public void setHaveDays(int iHaveDays) {
        _iHaveDays = iHaveDays;
    }

    public String getMessage() {
        return _strMessage;
    }
    public void setMessage(String strMesage) {
        _strMessage = strMesage;
    }

    public String getProfileImgUrl() {
        return _strProfileImgUrl;
    }
    public void setProfileImgUrl(String strProfileImgUrl) {
        _strProfileImgUrl = strProfileImgUrl;
    }

    public String getCreateDate() {
        return _strCreateDate;
    }
    public void setCreateDate(String strDate) {
        _strCreateDate = strDate;
    }

    public int getFlag() {
        return _iFlag;
    }
    public void setFlag(int iFlag) {
        _iFlag = iFlag;
    }

    public boolean getHaveMark1() {
        return _blHaveMark1;
    }
    public void setHaveMark1(boolean blMark) {
        _blHaveMark1 = blMark;
    }

    public boolean getHaveMark2() {
        return _blHaveMark2;
    }
    public void setHaveMark2(boolean blMark) {
        _blHaveMark2 = blMark;
    }

    public boolean getHaveMark3() {
        return _blHaveMark3;
    }
    public void setHaveMark3(boolean blMark) {
        _blHaveMark3 = blMark;
    }

    public int getMark1Count() {
        return _iMark1Count;
    }
    public void setMark1Count(int iCount) {
        _iMark1Count = iCount;
    }

    public int getMark2Count() {
        return _iMark2Count;
    }
    public void setMark2Count(int iCount) {
        _iMark2Count = iCount;
    }

    public int getMark3Count() {
        return _iMark3Count;
    }
    public void setMark3Count(int iCount) {
        _iMark3Count = iCount;
    }

    public int getRelayCount() {
        return _iRelayCount;
    }
    public void setRelayCount(int iCount) {
        _iRelayCount = iCount;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<UrgeRecentlyMsgInfo> CREATOR = new Parcelable.Creator<UrgeRecentlyMsgInfo>() {
        public UrgeRecentlyMsgInfo createFromParcel(Parcel in) {
            return new UrgeRecentlyMsgInfo(in);
        }

        public UrgeRecentlyMsgInfo[] newArray(int size) {
            return new UrgeRecentlyMsgInfo[size];
        }
    };
}
