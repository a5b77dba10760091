/*
 * Holds a partner's progress summary and passes it between components as a Parcelable: user id,
 * name, profile image URL, days counted, first, target and last weight, reduction, several reached
 * rates, today's and this week's step counts, and a join state. An instance starts empty and is
 * filled by setters, or CREATOR rebuilds it through the Parcel constructor. All sixteen fields are
 * stored exactly as given. Nothing in the class computes the reduction or any rate from the other
 * values, so whoever fills the object must keep them consistent.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UrgePartnerInfo implements Parcelable {

    /**
     * Android finds this through its fixed name; it delegates to the public Parcel constructor.
     */
    public static final Creator<UrgePartnerInfo> CREATOR = new Creator<UrgePartnerInfo>() {

        @Override
        public UrgePartnerInfo createFromParcel(Parcel source) {
            return new UrgePartnerInfo(source);
        }

        @Override
        public UrgePartnerInfo[] newArray(int size) {
            return new UrgePartnerInfo[size];
        }
    };
    private int _iUserId;
    private String _strUserName;
    private String _strProfileImgUrl;
    private int _iHaveDays;
    /**
     * The weight and rate floats are independent fields. For example, setting first weight 80 and
     * last weight 75 leaves _fReduction at whatever was set before.
     */
    private float _fFirstWeight;
    private float _fTargetWeight;
    private float _fLastWeight;
    private float _fReduction;
    private float _fReachedRate; // 至目標達成率
    private int _iTodaySteps;
    private float _fTodayStepsReachedRate;
    private int _iWeekSteps;
    private float _fWeekStepsReachedRate;
    private String _strJoinState;
    private float _fBpReachedRate;
    private float _fBgReachedRate;

    /**
     * Leaves numbers at 0 and strings at null until the setters run.
     */
    public UrgePartnerInfo() {

    }

    /**
     * Reads the sixteen values in the same mixed int, string and float order that writeToParcel
     * uses; a type or position mismatch misreads every later field.
     */
    public UrgePartnerInfo(Parcel source) {
        _iUserId = source.readInt();
        _strUserName = source.readString();
        _strProfileImgUrl = source.readString();
        _iHaveDays = source.readInt();
        _fFirstWeight = source.readFloat();
        _fTargetWeight = source.readFloat();
        _fLastWeight = source.readFloat();
        _fReduction = source.readFloat();
        _fReachedRate = source.readFloat();
        _iTodaySteps = source.readInt();
        _fTodayStepsReachedRate = source.readFloat();
        _iWeekSteps = source.readInt();
        _fWeekStepsReachedRate = source.readFloat();
        _strJoinState = source.readString();
        _fBpReachedRate = source.readFloat();
        _fBgReachedRate = source.readFloat();
    }

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in this order: id, name, image URL, days, the four weight values, reached rate,
     * today's steps and rate, the week's steps and rate, join state, then the Bp and Bg rates.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_iUserId);
        dest.writeString(_strUserName);
        dest.writeString(_strProfileImgUrl);
        dest.writeInt(_iHaveDays);
        dest.writeFloat(_fFirstWeight);
        dest.writeFloat(_fTargetWeight);
        dest.writeFloat(_fLastWeight);
        dest.writeFloat(_fReduction);
        dest.writeFloat(_fReachedRate);
        dest.writeInt(_iTodaySteps);
        dest.writeFloat(_fTodayStepsReachedRate);
        dest.writeInt(_iWeekSteps);
        dest.writeFloat(_fWeekStepsReachedRate);
        dest.writeString(_strJoinState);
        dest.writeFloat(_fBpReachedRate);
        dest.writeFloat(_fBgReachedRate);
    }

    public int getUserId() {
        return _iUserId;
    }

    public void setUserId(int userId) {
        _iUserId = userId;
    }

    public String getUserName() {
        return _strUserName;
    }

    public void setUserName(String userName) {
        _strUserName = userName;
    }

    public String getProfileImgUrl() {
        return _strProfileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        _strProfileImgUrl = profileImgUrl;
    }

    public int getHaveDays() {
        return _iHaveDays;
    }

    public void setHaveDays(int haveDays) {
        _iHaveDays = haveDays;
    }

    public float getFirstWeight() {
        return _fFirstWeight;
    }

    public void setFirstWeight(float firstWeight) {
        _fFirstWeight = firstWeight;
    }

    public float getTargetWeight() {
        return _fTargetWeight;
    }

    public void setTargetWeight(float targetWeight) {
        _fTargetWeight = targetWeight;
    }

    public float getLastWeight() {
        return _fLastWeight;
    }

    public void setLastWeight(float lastWeight) {
        _fLastWeight = lastWeight;
    }

    public float getReduction() {
        return _fReduction;
    }

    public void setReduction(float reduction) {
        _fReduction = reduction;
    }

    /**
     * Returns the stored value without recomputing it from the weights.
     */
    public float getReachedRate() {
        return _fReachedRate;
    }

    public void setReachedRate(float reachedRate) {
        _fReachedRate = reachedRate;
    }

    public int getTodaySteps() {
        return _iTodaySteps;
    }

    public void setTodaySteps(int todaySteps) {
        _iTodaySteps = todaySteps;
    }

    public float getTodayStepsReachedRate() {
        return _fTodayStepsReachedRate;
    }

    public void setTodayStepsReachedRate(float todayStepsReachedRate) {
        _fTodayStepsReachedRate = todayStepsReachedRate;
    }

    public int getWeekSteps() {
        return _iWeekSteps;
    }

    public void setWeekSteps(int weekSteps) {
        _iWeekSteps = weekSteps;
    }

    public float getWeekStepsReachedRate() {
        return _fWeekStepsReachedRate;
    }

    public void setWeekStepsReachedRate(float weekStepsReachedRate) {
        _fWeekStepsReachedRate = weekStepsReachedRate;
    }

    /**
     * The join state is free text here; no value set through the setter is checked.
     */
    public String getJoinState() {
        return _strJoinState;
    }

    public void setJoinState(String joinState) {
        _strJoinState = joinState;
    }

    public float getBpReachedRate() {
        return _fBpReachedRate;
    }

    public void setBpReachedRate(float bpReachedRate) {
        _fBpReachedRate = bpReachedRate;
    }

    public float getBgReachedRate() {
        return _fBgReachedRate;
    }

    public void setBgReachedRate(float bgReachedRate) {
        _fBgReachedRate = bgReachedRate;
    }

}
