/*
 * Holds one member's weight-loss plan and lets it travel between Android components as a
 * Parcelable. The plan covers age, gender, height, plan dates, weight and body-measure figures,
 * exercise and calorie numbers, and meal and no-eating time windows. Callers build it with the
 * long public constructor or fill it through setters. writeToParcel flattens every field in one
 * fixed sequence, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same sequence. The current body-fat, waistline and buttocks values, the serial number and
 * the user id are not constructor arguments and must be set afterwards.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields have package access, so other classes in this entity package can read and write them
 * without the accessors. Dates and times are kept as Strings and passed through unparsed, so this
 * class checks no format anywhere.
 */
public class MemberPlan implements Parcelable {

    int mAge;  //-- 年齡
    String mGender;  //-- 性別
    /**
     * Height is a String while the other body measures are floats, so any arithmetic on it
     * requires the caller to parse it first.
     */
    String mHeight;  //-- 身高
    int mMemberPlanId;  //-- ServerID
    String mStartDate;  //-- 開始日期
    String mEndDate;  //-- 結束日期
    float mFtWeight;  //-- 目標體重
    float mTgWeight;  //-- 減重體重
    float mCurWeight;  //-- 當前體重
    float mFtBodyFat;  //-- 目標體脂
    float mTgBodyFat;  //-- 減重體脂
    float mFtWaistline;  //-- 目標腰圍
    float mTgWaistline;  //-- 減重腰圍
    float mFtButtocks;  //-- 目標臀圍
    float mTgButtocks;  //-- 減重臀圍
    int mSportCount;  //-- 運動次數
    int mSportOneMin;  //-- 運動分鐘
    int mActivity;  //-- 活動量
    int mReducingCalorie;  //-- 減少熱量
    String mBreakfastST;  //-- 早餐	開始時間
    String mBreakfastET;  //-- 早餐	結束時間
    String mLunchST;  //-- 午餐	開始時間
    String mLunchET;  //-- 午餐	結束時間
    String mDinnerST;  //-- 晚餐	開始時間
    String mDinnerET;  //-- 晚餐	結束時間
    String mForbiddenST1;  //-- 禁止進食時間1	開始時間
    String mForbiddenET1;  //-- 禁止進食時間1	結束時間
    String mForbiddenST2;  //-- 禁止進食時間2	開始時間
    String mForbiddenET2;  //-- 禁止進食時間2	結束時間
    /**
     * This field and the four below it are not set by the public constructor. A plan built that
     * way holds 0.0f for the three current measures, null for mSerialNo and 0 for mUserId until
     * the setters are called.
     */
    float mCurBodyFat; //-- 當前體脂
    float mCurWaistline;  //-- 當前腰圍
    float mCurButtocks;  //-- 當前臀圍
    String mSerialNo;  //-- 序號
    int mUserId;  //-- 會員編號

    /**
     * Takes 29 values in the same order as the first 29 fields are declared and stores each one
     * unchanged. No range or null checks are made, so a null gender or a negative age is kept
     * exactly as given.
     */
    public MemberPlan(int age, String gender, String height, int memberPlanId, String startDate, String endDate,
                      float ftWeight, float tgWeight, float curWeight, float ftBodyFat, float tgBodyFat,
                      float ftWaistline, float tgWaistline, float ftButtocks, float tgButtocks,
                      int sportCount, int sportOneMin, int activity, int reducingCalorie,
                      String breakfastST, String breakfastET, String lunchST, String lunchET,
                      String dinnerST, String dinnerET, String forbiddenST1, String forbiddenET1,
                      String forbiddenST2, String forbiddenET2) {
        mAge = age;
        mGender = gender;
        mHeight = height;
        mMemberPlanId = memberPlanId;
        mStartDate = startDate;
        mEndDate = endDate;
        mFtWeight = ftWeight;
        mTgWeight = tgWeight;
        mCurWeight = curWeight;
        mFtBodyFat = ftBodyFat;
        mTgBodyFat = tgBodyFat;
        mFtWaistline = ftWaistline;
        mTgWaistline = tgWaistline;
        mFtButtocks = ftButtocks;
        mTgButtocks = tgButtocks;
        mSportCount = sportCount;
        mSportOneMin = sportOneMin;
        mActivity = activity;
        mReducingCalorie = reducingCalorie;
        mBreakfastST = breakfastST;
        mBreakfastET = breakfastET;
        mLunchST = lunchST;
        mLunchET = lunchET;
        mDinnerST = dinnerST;
        mDinnerET = dinnerET;
        mForbiddenST1 = forbiddenST1;
        mForbiddenET1 = forbiddenET1;
        mForbiddenST2 = forbiddenST2;
        mForbiddenET2 = forbiddenET2;
    }

    /**
     * Returns 0 because no field is a file descriptor, the only special content this bitmask
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 34 fields in a fixed order that the private Parcel constructor must mirror
     * exactly. A Parcel stores values without names, so reordering, adding or dropping a write
     * without the matching read shifts every later value. For example, exchanging the mFtWeight
     * and mCurWeight writes would silently exchange those two weights on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAge);
        // writeString accepts null, and readString returns null for it, so string fields that were
        // never set arrive as null after the round trip.
        dest.writeString(mGender);
        dest.writeString(mHeight);
        dest.writeInt(mMemberPlanId);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeFloat(mFtWeight);
        dest.writeFloat(mTgWeight);
        dest.writeFloat(mCurWeight);
        dest.writeFloat(mFtBodyFat);
        dest.writeFloat(mTgBodyFat);
        dest.writeFloat(mFtWaistline);
        dest.writeFloat(mTgWaistline);
        dest.writeFloat(mFtButtocks);
        dest.writeFloat(mTgButtocks);
        dest.writeInt(mSportCount);
        dest.writeInt(mSportOneMin);
        dest.writeInt(mActivity);
        dest.writeInt(mReducingCalorie);
        dest.writeString(mBreakfastST);
        dest.writeString(mBreakfastET);
        dest.writeString(mLunchST);
        dest.writeString(mLunchET);
        dest.writeString(mDinnerST);
        dest.writeString(mDinnerET);
        dest.writeString(mForbiddenST1);
        dest.writeString(mForbiddenET1);
        dest.writeString(mForbiddenST2);
        dest.writeString(mForbiddenET2);
        // These five setter-only fields are written last, after the 29 constructor fields, and the
        // Parcel constructor reads them last as well.
        dest.writeFloat(mCurBodyFat);
        dest.writeFloat(mCurWaistline);
        dest.writeFloat(mCurButtocks);
        dest.writeString(mSerialNo);
        dest.writeInt(mUserId);
    }

    /**
     * Android locates this public static field by the exact name CREATOR to rebuild MemberPlan
     * objects from a Parcel. createFromParcel hands the parcel to the private constructor.
     * newArray returns an array of the given size whose slots are all null.
     */
    public static final Creator<MemberPlan> CREATOR = new Creator<MemberPlan>() {
        @Override
        public MemberPlan createFromParcel(Parcel source) {
            return new MemberPlan(source);
        }

        @Override
        public MemberPlan[] newArray(int size) {
            return new MemberPlan[size];
        }
    };

    /**
     * Reads the 34 values back in exactly the order writeToParcel wrote them, with the matching
     * type for each slot (readInt for writeInt, readFloat for writeFloat, readString for
     * writeString). The parcel must be positioned at the start of a MemberPlan's data, or every
     * field receives misaligned values.
     */
    private MemberPlan(Parcel in) {
        mAge = in.readInt();
        mGender = in.readString();
        mHeight = in.readString();
        mMemberPlanId = in.readInt();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mFtWeight = in.readFloat();
        mTgWeight = in.readFloat();
        mCurWeight = in.readFloat();
        mFtBodyFat = in.readFloat();
        mTgBodyFat = in.readFloat();
        mFtWaistline = in.readFloat();
        mTgWaistline = in.readFloat();
        mFtButtocks = in.readFloat();
        mTgButtocks = in.readFloat();
        mSportCount = in.readInt();
        mSportOneMin = in.readInt();
        mActivity = in.readInt();
        mReducingCalorie = in.readInt();
        mBreakfastST = in.readString();
        mBreakfastET = in.readString();
        mLunchST = in.readString();
        mLunchET = in.readString();
        mDinnerST = in.readString();
        mDinnerET = in.readString();
        mForbiddenST1 = in.readString();
        mForbiddenET1 = in.readString();
        mForbiddenST2 = in.readString();
        mForbiddenET2 = in.readString();
        // These five come last because writeToParcel writes them last. They carry whatever the
        // sender set through setters, or 0 and null if it never did.
        mCurBodyFat = in.readFloat();
        mCurWaistline = in.readFloat();
        mCurButtocks = in.readFloat();
        mSerialNo = in.readString();
        mUserId = in.readInt();
    }

    /**
     * The accessors below only read or assign their matching field, with no validation or
     * conversion.
     */
    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String height) {
        mHeight = height;
    }

    public int getMemberPlanId() {
        return mMemberPlanId;
    }

    public void setMemberPlanId(int memberPlanId) {
        mMemberPlanId = memberPlanId;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public float getFtWeight() {
        return mFtWeight;
    }

    public void setFtWeight(float ftWeight) {
        mFtWeight = ftWeight;
    }

    public float getTgWeight() {
        return mTgWeight;
    }

    public void setTgWeight(float tgWeight) {
        mTgWeight = tgWeight;
    }

    public float getCurWeight() {
        return mCurWeight;
    }

    public void setCurWeight(float curWeight) {
        mCurWeight = curWeight;
    }

    public float getFtBodyFat() {
        return mFtBodyFat;
    }

    public void setFtBodyFat(float ftBodyFat) {
        mFtBodyFat = ftBodyFat;
    }

    public float getTgBodyFat() {
        return mTgBodyFat;
    }

    public void setTgBodyFat(float tgBodyFat) {
        mTgBodyFat = tgBodyFat;
    }

    public float getFtWaistline() {
        return mFtWaistline;
    }

    public void setFtWaistline(float ftWaistline) {
        mFtWaistline = ftWaistline;
    }

    public float getTgWaistline() {
        return mTgWaistline;
    }

    public void setTgWaistline(float tgWaistline) {
        mTgWaistline = tgWaistline;
    }

    public float getFtButtocks() {
        return mFtButtocks;
    }

    public void setFtButtocks(float ftButtocks) {
        mFtButtocks = ftButtocks;
    }

    public float getTgButtocks() {
        return mTgButtocks;
    }

    public void setTgButtocks(float tgButtocks) {
        mTgButtocks = tgButtocks;
    }

    public int getSportCount() {
        return mSportCount;
    }

    public void setSportCount(int sportCount) {
        mSportCount = sportCount;
    }

    public int getSportOneMin() {
        return mSportOneMin;
    }

    public void setSportOneMin(int sportOneMin) {
        mSportOneMin = sportOneMin;
    }

    public int getActivity() {
        return mActivity;
    }

    public void setActivity(int activity) {
        mActivity = activity;
    }

    public int getReducingCalorie() {
        return mReducingCalorie;
    }

    public void setReducingCalorie(int reducingCalorie) {
        mReducingCalorie = reducingCalorie;
    }

    public String getBreakfastST() {
        return mBreakfastST;
    }

    public void setBreakfastST(String breakfastST) {
        mBreakfastST = breakfastST;
    }

    public String getBreakfastET() {
        return mBreakfastET;
    }

    public void setBreakfastET(String breakfastET) {
        mBreakfastET = breakfastET;
    }

    public String getLunchST() {
        return mLunchST;
    }

    public void setLunchST(String lunchST) {
        mLunchST = lunchST;
    }

    public String getLunchET() {
        return mLunchET;
    }

    public void setLunchET(String lunchET) {
        mLunchET = lunchET;
    }

    public String getDinnerST() {
        return mDinnerST;
    }

    public void setDinnerST(String dinnerST) {
        mDinnerST = dinnerST;
    }

    public String getDinnerET() {
        return mDinnerET;
    }

    public void setDinnerET(String dinnerET) {
        mDinnerET = dinnerET;
    }

    public String getForbiddenST1() {
        return mForbiddenST1;
    }

    /**
     * The parameter name omits the 1, but the value goes to mForbiddenST1, the first no-eating
     * window's start time.
     */
    public void setForbiddenST1(String forbiddenST) {
        mForbiddenST1 = forbiddenST;
    }

    public String getForbiddenET1() {
        return mForbiddenET1;
    }

    public void setForbiddenET1(String forbiddenET) {
        mForbiddenET1 = forbiddenET;
    }

    public String getForbiddenST2() {
        return mForbiddenST2;
    }

    public void setForbiddenST2(String forbiddenST2) {
        mForbiddenST2 = forbiddenST2;
    }

    public String getForbiddenET2() {
        return mForbiddenET2;
    }

    public void setForbiddenET2(String forbiddenET2) {
        mForbiddenET2 = forbiddenET2;
    }

    public float getCurBodyFat() {
        return mCurBodyFat;
    }

    public void setCurBodyFat(float curBodyFat) {
        mCurBodyFat = curBodyFat;
    }

    public float getCurWaistline() {
        return mCurWaistline;
    }

    public void setCurWaistline(float curWaistline) {
        mCurWaistline = curWaistline;
    }

    public float getCurButtocks() {
        return mCurButtocks;
    }

    public void setCurButtocks(float curButtocks) {
        mCurButtocks = curButtocks;
    }

    public String getSerialNo() {
        return mSerialNo;
    }

    public void setSerialNo(String serialNo) {
        mSerialNo = serialNo;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    /**
     * Builds a debug string listing every field as name=value in declaration order. String fields
     * are wrapped in single quotes, so a null gender prints as mGender='null'. Numbers print bare,
     * for example mFtWeight=65.0 for a float set to 65.
     */
    @Override
    public String toString() {
        return "MemberPlan{" +
                "mAge=" + mAge +
                ", mGender='" + mGender + '\'' +
                ", mHeight='" + mHeight + '\'' +
                ", mMemberPlanId=" + mMemberPlanId +
                ", mStartDate='" + mStartDate + '\'' +
                ", mEndDate='" + mEndDate + '\'' +
                ", mFtWeight=" + mFtWeight +
                ", mTgWeight=" + mTgWeight +
                ", mCurWeight=" + mCurWeight +
                ", mFtBodyFat=" + mFtBodyFat +
                ", mTgBodyFat=" + mTgBodyFat +
                ", mFtWaistline=" + mFtWaistline +
                ", mTgWaistline=" + mTgWaistline +
                ", mFtButtocks=" + mFtButtocks +
                ", mTgButtocks=" + mTgButtocks +
                ", mSportCount=" + mSportCount +
                ", mSportOneMin=" + mSportOneMin +
                ", mActivity=" + mActivity +
                ", mReducingCalorie=" + mReducingCalorie +
                ", mBreakfastST='" + mBreakfastST + '\'' +
                ", mBreakfastET='" + mBreakfastET + '\'' +
                ", mLunchST='" + mLunchST + '\'' +
                ", mLunchET='" + mLunchET + '\'' +
                ", mDinnerST='" + mDinnerST + '\'' +
                ", mDinnerET='" + mDinnerET + '\'' +
                ", mForbiddenST1='" + mForbiddenST1 + '\'' +
                ", mForbiddenET1='" + mForbiddenET1 + '\'' +
                ", mForbiddenST2='" + mForbiddenST2 + '\'' +
                ", mForbiddenET2='" + mForbiddenET2 + '\'' +
                ", mCurBodyFat=" + mCurBodyFat +
                ", mCurWaistline=" + mCurWaistline +
                ", mCurButtocks=" + mCurButtocks +
                ", mSerialNo='" + mSerialNo + '\'' +
                ", mUserId=" + mUserId +
                '}';
    }
}
