/*
 * Carries one account's data (an int id, login name and password, display name, profile image URL,
 * a mobile verification code, encrypted name and password, email and phone number) and passes it
 * between Android components as a Parcel. writeToParcel writes the id as an int and the other nine
 * fields as strings. The protected Parcel constructor, reached through CREATOR, reads them back in
 * the same order. The accessors read or replace single fields without checks, and only the mobile
 * verification pair also writes a debug log line.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Fields have no access modifier, so other classes in this package can read and write them
 * directly and bypass the setters and their logging.
 */
public class UserInfo implements Parcelable {

    /**資料庫Id**/
    int _userId = 0;
    //帳號
    String _strUserName;
    //密碼
    String _strUserPwd;
    //顯示名字
    String _strDisplayName;
    //頭像圖片網址
    String _strUserProfileImgUrl;
    //認證碼
    String _mobileVerification;

    /**
     * Kept beside _strUserName and _strUserPwd as separate fields. No code here derives one from
     * the other, so each pair has to be set on its own.
     */
    String _strEncryptUserName;
    String _strEncryptUserPwd;

    // 信箱
    String _strEmail;
    // 手機號碼
    String _strPhoneNumber;

    /**
     * Leaves _userId at 0 and every string null until the setters run.
     */
    public UserInfo() {

    }

    /**
     * Values are positional, so this read sequence must match writeToParcel exactly. A new field
     * needs a read here and a write there at the same position.
     */
    protected UserInfo(Parcel in) {
        _userId = in.readInt();
        _strUserName = in.readString();
        _strUserPwd = in.readString();
        _strDisplayName = in.readString();
        _strUserProfileImgUrl = in.readString();
        _mobileVerification = in.readString();
        _strEncryptUserName = in.readString();
        _strEncryptUserPwd = in.readString();
        _strEmail = in.readString();
        _strPhoneNumber = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only an int and strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_userId);
        dest.writeString(_strUserName);
        dest.writeString(_strUserPwd);
        dest.writeString(_strDisplayName);
        dest.writeString(_strUserProfileImgUrl);
        dest.writeString(_mobileVerification);
        dest.writeString(_strEncryptUserName);
        dest.writeString(_strEncryptUserPwd);
        dest.writeString(_strEmail);
        dest.writeString(_strPhoneNumber);
    }

    /**
     * Android finds this public static CREATOR field by name when unparcelling. newArray returns
     * an array of nulls of the given size.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int iUserId) {
        _userId = iUserId;
    }

    public String getUserName() {
        return _strUserName;
    }

    public void setUserName(String strUserName) {
        _strUserName = strUserName;
    }

    public String getUserPwd() {
        return _strUserPwd;
    }

    public void setUserPwd(String strUserPwd) {
        _strUserPwd = strUserPwd;
    }

    public String getUserDisplayName() {
        return _strDisplayName;
    }

    public void setUserDisplayName(String strDisplayName) {
        _strDisplayName = strDisplayName;
    }

    public String getUserProfileImgUrl() {
        return _strUserProfileImgUrl;
    }

    public void setUserProfileImgUrl(String strUserProfileImgUrl) {
        _strUserProfileImgUrl = strUserProfileImgUrl;
    }

    public String getMobileVerification() {
        // Logs only the fixed word "get" here, or "set" in the setter, under the tag
        // mobileVerification and never the code itself, so the log records each access but not the
        // value.
        Log.d("mobileVerification", "get");
        return _mobileVerification;
    }

    public void setMobileVerification(String mobileVerification) {
        this._mobileVerification = mobileVerification;
        Log.d("mobileVerification", "set");
    }

    public void setEncryptUserName(String strEncryptUserName) {
        _strEncryptUserName = strEncryptUserName;
    }

    public String getEncryptUserName() {
        return _strEncryptUserName;
    }

    public void setEncryptUserPwd(String strEncryptUserPwd) {
        _strEncryptUserPwd = strEncryptUserPwd;
    }

    public String getEncryptUserPwd() {
        return _strEncryptUserPwd;
    }

    public String getEmail() {
        return _strEmail;
    }

    public void setEmail(String strEmail) {
        _strEmail = strEmail;
    }

    public String getPhoneNumber() {
        return _strPhoneNumber;
    }

    public void setPhoneNumber(String strPhoneNumber) {
        _strPhoneNumber = strPhoneNumber;
    }
}
