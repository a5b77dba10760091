/*
 * Carries one body measurement result as a Parcelable. It holds a timestamp split into year,
 * month, day, hour and minute, a code, gender, age and a calorie value, the mCHeight/mIHeight and
 * mKWeight/mLWeight pairs, and a set of float and int composition figures plus a status. The
 * public constructor takes everything except mProtein, so mProtein stays 0.0f until setProtein is
 * called. writeToParcel and the private Parcel constructor transfer all 26 fields in one fixed
 * order, and CREATOR rebuilds instances from that stream. Each field also has a plain getter and
 * setter.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IHealthData implements Parcelable {
    int mCode;
    int mGender;
    int mCHeight;
    int mIHeight;
    int mAge;
    int mCal;
    float mKWeight;
    int mLWeight;
    float mBMI;
    int mBMR;
    float mBf;
    float mBm;
    float mBn;
    float mBw;
    int mStatus;
    float mWater;
    float mMuscle;
    float mBone;
    float mImpedance;
    float mVisceralFatLevel;
    /**
     * mProtein has no constructor parameter, so only setProtein or reading from a Parcel sets it.
     */
    float mProtein;
    int mYear;
    int mMonth;
    int mDay;
    int mHour;
    int mMinute;

    /**
     * The parameter order differs from the field declaration order: the five time fields come
     * first, then the measurement fields, and Age and cal are passed under names without the m
     * prefix. With this many adjacent int and float parameters, the compiler catches only type
     * mismatches, so two swapped values of the same type, such as mBm and mBn, pass silently.
     */
    public IHealthData(int mYear,int mMonth,int mDay,int mHour,int mMinute,
                       int mCode, int mGender, int mCHeight, int mIHeight,int Age,int cal, float kWeight,
                       int lWeight, float mBMI, int mBMR, float mBf, float mBm, float mBn, float mBw, int mStatus, float mWater, float mMuscle,
                       float mBone, float mImpedance, float mVisceralFatLevel) {
        this.mYear=mYear;
        this.mMonth=mMonth;
        this.mDay=mDay;
        this.mHour=mHour;
        this.mMinute=mMinute;
        this.mCode = mCode;
        this.mGender = mGender;
        this.mCHeight = mCHeight;
        this.mIHeight = mIHeight;
        this.mAge=Age;
        this.mCal=cal;
        this.mKWeight = kWeight;
        this.mLWeight = lWeight;
        this.mBMI = mBMI;
        this.mBMR = mBMR;
        this.mBf = mBf;
        this.mBm = mBm;
        this.mBn = mBn;
        this.mBw = mBw;
        this.mStatus = mStatus;
        this.mWater = mWater;
        this.mMuscle = mMuscle;
        this.mBone = mBone;
        this.mImpedance = mImpedance;
        this.mVisceralFatLevel = mVisceralFatLevel;
    }
    // 打包
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of types written here is the wire format: five ints for the time, six more
        // ints, then float, int, float, int, four floats, int, and six floats. The Parcel
        // constructor must read the same types in the same order, or later fields receive bytes
        // meant for earlier ones.
        dest.writeInt(mYear);
        dest.writeInt(mMonth);
        dest.writeInt(mDay);
        dest.writeInt(mHour);
        dest.writeInt(mMinute);
        dest.writeInt(mCode);
        dest.writeInt(mGender);
        dest.writeInt(mCHeight);
        dest.writeInt(mIHeight);
        dest.writeInt(mAge);
        dest.writeInt(mCal);
        dest.writeFloat(mKWeight);
        dest.writeInt(mLWeight);
        dest.writeFloat(mBMI);
        dest.writeInt(mBMR);
        dest.writeFloat(mBf);
        dest.writeFloat(mBm);
        dest.writeFloat(mBn);
        dest.writeFloat(mBw);
        dest.writeInt(mStatus);
        dest.writeFloat(mWater);
        dest.writeFloat(mMuscle);
        dest.writeFloat(mBone);
        dest.writeFloat(mImpedance);
        dest.writeFloat(mVisceralFatLevel);
        // mProtein is written last even though the constructor never sets it, so an instance built
        // by the constructor sends 0.0f here.
        dest.writeFloat(mProtein);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * This constructor is private, so a Parcel can be turned back into an instance only through
     * CREATOR.createFromParcel. Each read mirrors the matching write; for example, the twelfth
     * value is read with readFloat into mKWeight because it was written with writeFloat.
     */
    private IHealthData(Parcel in) {
        mYear=in.readInt();
        mMonth=in.readInt();
        mDay=in.readInt();
        mHour=in.readInt();
        mMinute=in.readInt();
        mCode=in.readInt();
        mGender=in.readInt();
        mCHeight=in.readInt();
        mIHeight=in.readInt();
        mAge=in.readInt();
        mCal=in.readInt();
        mKWeight=in.readFloat();
        mLWeight=in.readInt();
        mBMI=in.readFloat();
        mBMR=in.readInt();
        mBf=in.readFloat();
        mBm=in.readFloat();
        mBn=in.readFloat();
        mBw=in.readFloat();
        mStatus=in.readInt();
        mWater=in.readFloat();
        mMuscle=in.readFloat();
        mBone=in.readFloat();
        mImpedance=in.readFloat();
        mVisceralFatLevel=in.readFloat();
        mProtein=in.readFloat();
    }

    // 解包
    public static final Creator<IHealthData> CREATOR = new Creator<IHealthData>() {
        @Override
        public IHealthData createFromParcel(Parcel in) {
            return new IHealthData(in);
        }

        @Override
        public IHealthData[] newArray(int size) {
            // Returns an array of null slots for the framework to fill.
            return new IHealthData[size];
        }
    };
    /**
     * These accessors read and write the fields directly with no range checks, so month, hour or
     * any measurement can be set to any value of its type.
     */
    public int getYear() {
        return mYear;
    }

    public void setYear(int mYear) {
        this.mYear = mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int mDay) {
        this.mDay = mDay;
    }

    public int getHour() {
        return mHour;
    }

    public void setHour(int mHour) {
        this.mHour = mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public void setMinute(int mMinute) {
        this.mMinute = mMinute;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int mGender) {
        this.mGender = mGender;
    }

    public int getCHeight() {
        return mCHeight;
    }

    public void setCHeight(int mCHeight) {
        this.mCHeight = mCHeight;
    }

    public int getIHeight() {
        return mIHeight;
    }

    public void setIHeight(int mIHeight) {
        this.mIHeight = mIHeight;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int mAge) {
        this.mAge = mAge;
    }

    public int getCal() {
        return mCal;
    }

    public void setCal(int mCal) {
        this.mCal = mCal;
    }

    public float getKWeight() {
        return mKWeight;
    }

    public void setKWeight(float mKWeight) {
        this.mKWeight = mKWeight;
    }

    public int getLWeight() {
        return mLWeight;
    }

    public void setLWeight(int mLWeight) {
        this.mLWeight = mLWeight;
    }

    public float getBMI() {
        return mBMI;
    }

    public void setBMI(float mBMI) {
        this.mBMI = mBMI;
    }

    public int getBMR() {
        return mBMR;
    }

    public void setBMR(int mBMR) {
        this.mBMR = mBMR;
    }

    public float getBf() {
        return mBf;
    }

    public void setBf(float mBf) {
        this.mBf = mBf;
    }

    public float getBm() {
        return mBm;
    }

    public void setBm(float mBm) {
        this.mBm = mBm;
    }

    public float getBn() {
        return mBn;
    }

    public void setBn(float mBn) {
        this.mBn = mBn;
    }

    public float getBw() {
        return mBw;
    }

    public void setBw(float mBw) {
        this.mBw = mBw;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public float getWater() {
        return mWater;
    }

    public void setWater(float mWater) {
        this.mWater = mWater;
    }

    public float getMuscle() {
        return mMuscle;
    }

    public void setMuscle(float mMuscle) {
        this.mMuscle = mMuscle;
    }

    public float getBone() {
        return mBone;
    }

    public void setBone(float mBone) {
        this.mBone = mBone;
    }

    public float getImpedance() {
        return mImpedance;
    }

    public void setImpedance(float mImpedance) {
        this.mImpedance = mImpedance;
    }

    public float getVisceralFatLevel() {
        return mVisceralFatLevel;
    }

    public void setVisceralFatLevel(float mVisceralFatLevel) {
        this.mVisceralFatLevel = mVisceralFatLevel;
    }

    public float getProtein() {
        return mProtein;
    }

    public void setProtein(float mProtein) {
        this.mProtein = mProtein;
    }
}
