/*
 * Holds one reply message and passes it between components as a Parcelable: sender name, text,
 * profile image URL and creation date, all strings. The setters fill an empty instance,
 * writeToParcel flattens the four strings in order, and CREATOR rebuilds them through the Parcel
 * constructor.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UrgeMessageReplyInfo implements Parcelable {

    public static final Creator<UrgeMessageReplyInfo> CREATOR = new Creator<UrgeMessageReplyInfo>() {

        @Override
        public UrgeMessageReplyInfo createFromParcel(Parcel source) {
            return new UrgeMessageReplyInfo(source);
        }

        @Override
        public UrgeMessageReplyInfo[] newArray(int size) {
            return new UrgeMessageReplyInfo[size];
        }
    };
    private String _strSenderName;
    private String _strMessage;
    private String _strProfileImgUrl;
    private String _strCreateDate;

    /**
     * All four fields start as null until their setters are called.
     */
    public UrgeMessageReplyInfo() {

    }

    /**
     * This constructor is public, so callers can also rebuild an instance directly from a Parcel;
     * it must read the strings in the same order writeToParcel writes them.
     */
    public UrgeMessageReplyInfo(Parcel source) {
        _strSenderName = source.readString();
        _strMessage = source.readString();
        _strProfileImgUrl = source.readString();
        _strCreateDate = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sender, message, image URL, then date.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_strSenderName);
        dest.writeString(_strMessage);
        dest.writeString(_strProfileImgUrl);
        dest.writeString(_strCreateDate);
    }

    public void setSenderName(String senderName) {
        _strSenderName = senderName;
    }

    public String getSenderName() {
        return _strSenderName;
    }

    public void setMessage(String message) {
        _strMessage = message;
    }

    public String getMessage() {
        return _strMessage;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        _strProfileImgUrl = profileImgUrl;
    }

    public String getProfileImgUrl() {
        return _strProfileImgUrl;
    }

    public void setCreateDate(String createDate) {
        _strCreateDate = createDate;
    }

    public String getCreateDate() {
        return _strCreateDate;
    }
}
