/*
 * Holds one body measurement reading as a Parcelable so Android can pass it between components.
 * The reading has a calendar time to the minute, a code, gender, age, two height and two weight
 * values, BMI, BMR and a group of float body-composition values. writeToParcel and the private
 * Parcel constructor share a positional layout of 26 values that does not follow the field
 * declaration order. The layout mixes writeInt and writeFloat, so each read must use the same type
 * and position as its write. There is no readFromParcel, so CREATOR is the only shown path from a
 * parcel back to an instance.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IHealthData implements Parcelable {

  //Calendar time:
  int mYear;
  int mMonth;
  int mDay;
  int mHour;
  int mMinute;

  /**
   * mCode and mGender follow the five time fields in the parcel. They are plain ints and this
   * class never range-checks them.
   */
  int mCode;
  int mGender;

  int mCHeight;
  int mIHeight;
  int mAge;
  int mCal;
  /**
   * mKWeight is a float while mLWeight is an int, so the two weights go out through writeFloat and
   * writeInt respectively.
   */
  float mKWeight;
  int mLWeight;

  float mBw;
  int mStatus;
  float mBf;
  float mBm;
  float mWater;
  float mMuscle;
  float mBone;
  int mBMR;

  float mImpedance;
    float mVisceralFatLevel;
    float mProtein;
    float mBMI;
    /**
     * Declared last among the fields, yet mBn travels in the parcel between mBm and mBw, so
     * declaration order is no guide to the layout.
     */
    float mBn;


    public int describeContents() {

        return 0;

    }

    /**
     * Written in this order: five time ints, code, gender, two heights, age, cal, the float
     * weight, the int weight, BMI, BMR, then mBf, mBm, mBn, mBw, mStatus, water, muscle, bone,
     * impedance, visceral fat level and protein.
     */
    public void writeToParcel(Parcel out, int _flags) {

        out.writeInt(mYear);
        out.writeInt(mMonth);
        out.writeInt(mDay);
        out.writeInt(mHour);
        out.writeInt(mMinute);

        out.writeInt(mCode);
        out.writeInt(mGender);

        out.writeInt(mCHeight);
        out.writeInt(mIHeight);
        out.writeInt(mAge);
        out.writeInt(mCal);

        out.writeFloat(mKWeight);

        out.writeInt(mLWeight);

        out.writeFloat(mBMI);
        out.writeInt(mBMR);

        out.writeFloat(mBf);
        out.writeFloat(mBm);
        out.writeFloat(mBn);
        out.writeFloat(mBw);
        out.writeInt(mStatus);

        out.writeFloat(mWater);
        out.writeFloat(mMuscle);
        out.writeFloat(mBone);

        out.writeFloat(mImpedance);
        out.writeFloat(mVisceralFatLevel);
        // mProtein is written last even though the public constructor never sets it, so an
        // instance built that way sends 0.0f here.
        out.writeFloat(mProtein);

    }

    /**
     * Android finds this field by name when unparceling. It is the only shown caller of the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<IHealthData> CREATOR = new Parcelable.Creator<IHealthData>() {

        public IHealthData createFromParcel(Parcel in) {

            return new IHealthData(in);

        }

        public IHealthData[] newArray(int size) {

            return new IHealthData[size];
        }

    };

  /**
   * Takes every field except mProtein, which stays 0.0f until setProtein is called. Arguments are
   * positional, so swapping two of the same type, such as bf and bm, still compiles but stores
   * each value in the other field.
   */
  public IHealthData(int year, int month, int day, int hour, int minute, int code,
      int gender, int cheight, int iheight, int age, int cal, float kweight, int lweight,
      float bmi, int bmr, float bf, float bm, float bn, float bw, int status, float water,
      float muscle, float bone, float impedance, float visceralFatLevel) {
    mYear = year;
    mMonth = month;
    mDay = day;
    mHour = hour;
    mMinute = minute;

    mCode = code;
    mGender = gender;

    mCHeight = cheight;
    mIHeight = iheight;
    mAge = age;
    mCal = cal;
    mKWeight = kweight;
    mLWeight = lweight;
    mBMI = bmi;
    mBMR = bmr;
    mBf = bf;
    mBm = bm;
    mBn = bn;
    mBw = bw;
    mStatus = status;
    mWater = water;
    mMuscle = muscle;
    mBone = bone;

    mImpedance = impedance;
    mVisceralFatLevel = visceralFatLevel;
  }





    /**
     * Private, so instances come from a parcel only through CREATOR. Each read here must mirror
     * writeToParcel one for one in both type and position.
     */
    private IHealthData(Parcel in) {

        mYear = in.readInt();
        mMonth = in.readInt();
        mDay = in.readInt();
        mHour = in.readInt();
        mMinute = in.readInt();

        mCode = in.readInt();
        mGender = in.readInt();

        mCHeight = in.readInt();

        mIHeight = in.readInt();

        mAge = in.readInt();
        mCal = in.readInt();

        mKWeight = in.readFloat();
        mLWeight = in.readInt();

        mBMI = in.readFloat();
        mBMR = in.readInt();
        mBf = in.readFloat();
        mBm = in.readFloat();

        mBn = in.readFloat();
        mBw = in.readFloat();
        mStatus = in.readInt();

        mWater = in.readFloat();
        mMuscle = in.readFloat();
        mBone = in.readFloat();

        mImpedance = in.readFloat();
        mVisceralFatLevel = in.readFloat();
        // Read last, matching the final writeFloat. Without this read the other values would still
        // line up, but protein would stay 0.0f.
        mProtein = in.readFloat();

    }





    /**
     * The accessors below store and return values exactly as given, with no range checks or unit
     * conversion.
     */
    public int getYear() {

        return mYear;

    }





    public void setYear(int _year) {

        mYear = _year;

    }





    public int getMonth() {

        return mMonth;

    }





    public void setMonth(int _month) {

        mMonth = _month;

    }





    public int getDay() {

        return mDay;

    }





    public void setDay(int _day) {

        mDay = _day;

    }





    public int getHour() {

        return mHour;

    }





    public void setHour(int _hour) {

        mHour = _hour;

    }





    public int getMinute() {

        return mMinute;

    }





    public void setMinute(int _minute) {

        mMinute = _minute;

    }





    public int getCode() {

        return mCode;

    }





    public void setCode(int _code) {

        mCode = _code;

    }





    public int getGender() {

        return mGender;

    }





    public void setGender(int _gender) {

        mGender = _gender;

    }





    public int getCHeight() {

        return mCHeight;

    }





    public void setCHeight(int _chieght) {

        mCHeight = _chieght;

    }





    public int getIHeight() {

        return mIHeight;

    }





    public void setIHeight(int _iheight) {

        mIHeight = _iheight;

    }





    public int getAge() {

        return mAge;

    }





    public void setAge(int _age) {

        mAge = _age;

    }





    public int getCal() {

        return mCal;

    }





    public void setCal(int _cal) {

        mCal = _cal;

    }





    public float getKWeight() {

        return mKWeight;

    }





    public void setKWeight(float _kweight) {

        mKWeight = _kweight;

    }





    public int getLWeight() {

        return mLWeight;

    }





    public void setLWeight(int _lweight) {

        mLWeight = _lweight;

    }





    public float getBMI() {

        return mBMI;

    }





    public void setBMI(float _bmi) {

        mBMI = _bmi;

    }





    public int getBMR() {

        return mBMR;

    }





    public void setBMR(int _bmr) {

        mBMR = _bmr;

    }





    public float getBf() {

        return mBf;

    }





    public void setBf(float _bf) {

        mBf = _bf;

    }





    public float getBm() {

        return mBm;

    }





    public void setBm(float _bm) {

        mBm = _bm;

    }





    public float getBn() {

        return mBn;

    }





    public void setBn(float _bn) {

        mBn = _bn;

    }





    public float getBw() {

        return mBw;

    }





    public void setBw(float _bw) {

        mBw = _bw;

    }





    public int getStatus() {

        return mStatus;

    }





    public void setStatus(int _status) {

        mStatus = _status;

    }





    public float getWater() {

        return mWater;

    }





    public void setWater(float _water) {

        mWater = _water;

    }





    public float getMuscle() {

        return mMuscle;

    }





    public void setMuscle(float _muscle) {

        mMuscle = _muscle;

    }





    public float getBone() {

        return mBone;

    }





    public void setBone(float _bone) {

        mBone = _bone;

    }





    public float getImpedance() {

        return mImpedance;

    }





    public void setImpedance(float _impedance) {

        mImpedance = _impedance;

    }





    public float getVisceralFatLevel() {

        return mVisceralFatLevel;

    }





    public void setVisceralFatLevel(float _visceralfatlevel) {

        mVisceralFatLevel = _visceralfatlevel;

    }





    public float getProtein() {

        return mProtein;

    }





    /**
     * Apart from the parcel, this setter is the only way to give mProtein a value, because the
     * public constructor has no protein argument.
     */
    public void setProtein(float _protein) {

        mProtein = _protein;

    }
}
