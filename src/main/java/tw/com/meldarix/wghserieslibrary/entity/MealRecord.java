/*
 * Holds one meal entry: who ate it, the meal type, date and time strings, a food-database string,
 * up to nine images as byte arrays, a memo, server and sync integers, a comment id and a heat
 * value. It implements Parcelable so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must handle the fields in exactly the same sequence, and CREATOR
 * feeds that constructor. The field-list constructor sets every field except the record id and the
 * update date, which stay at 0 and null until their setters run or a parcel supplies them.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MealRecord implements Parcelable {

    /**
     * Android looks up this static field by the name CREATOR when rebuilding a MealRecord from a
     * Parcel. createFromParcel delegates to the Parcel constructor, and newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<MealRecord> CREATOR = new Creator<MealRecord>() {

        @Override
        public MealRecord createFromParcel(Parcel in) {
            return new MealRecord(in);
        }

        @Override
        public MealRecord[] newArray(int size) {
            return new MealRecord[size];
        }
    };

    /**
     * The field-list constructor does not set this, so it stays 0 until setMealRecordId is called
     * or a parcel supplies it.
     */
    int _mealRecordId;
    int _userId;
    String _mealType;
    String _mealDate;
    String _mealTime;
    /**
     * The empty-string default only survives on paths that never assign it; the field-list
     * constructor overwrites it with its foodDatabase argument, which may be null.
     */
    String _foodDataBase="";
    /**
     * These are nine independent image slots and any of them may be null; Parcel writes a null
     * array as a marker and createByteArray returns null for it, so empty slots survive a round
     * trip.
     */
    byte[] _btImg1;
    byte[] _btImg2;
    byte[] _btImg3;
    byte[] _btImg4;
    byte[] _btImg5;
    byte[] _btImg6;
    byte[] _btImg7;
    byte[] _btImg8;
    byte[] _btImg9;
    String _memo;
    int _serverId;
    int _updateFlag;
    int _commentID;
    double _heat;
    /**
     * No constructor argument sets this; it is filled only by setMealUpdateDate or by reading a
     * parcel.
     */
    String _mealUpdateDate;


    /**
     * The arrays are stored as the references passed in, not copied, so a caller that later
     * changes an array also changes this record's image.
     */
    public MealRecord(int userId,String mealType,String mealDate,String mealTime,
                      byte[] btImg1,byte[] btImg2,byte[] btImg3,
                      byte[] btImg4,byte[] btImg5,byte[] btImg6,
                      byte[] btImg7,byte[] btImg8,byte[] btImg9,
                      String memo,int serverId,int updateFlag,
                      String foodDatabase,int commentID,double heat){
        _userId = userId;
        _mealType = mealType;
        _mealDate = mealDate;
        _mealTime = mealTime;
        _btImg1 = btImg1;
        _btImg2 = btImg2;
        _btImg3 = btImg3;
        _btImg4 = btImg4;
        _btImg5 = btImg5;
        _btImg6 = btImg6;
        _btImg7 = btImg7;
        _btImg8 = btImg8;
        _btImg9 = btImg9;
        _memo = memo;
        _serverId = serverId;
        _updateFlag = updateFlag;
        _foodDataBase = foodDatabase;
        _commentID = commentID;
        _heat = heat;
    }


    /**
     * Each read must match the position of the same field in writeToParcel. For example,
     * _mealUpdateDate sits between _updateFlag and _commentID on both sides; moving it on one side
     * only would shift every later value into the wrong field.
     */
    public MealRecord(Parcel in) {
        _mealRecordId = in.readInt();
        _userId = in.readInt();
        _mealType = in.readString();
        _mealDate = in.readString();
        _mealTime = in.readString();
        _foodDataBase = in.readString();
        _btImg1 = in.createByteArray();
        _btImg2 = in.createByteArray();
        _btImg3 = in.createByteArray();
        _btImg4 = in.createByteArray();
        _btImg5 = in.createByteArray();
        _btImg6 = in.createByteArray();
        _btImg7 = in.createByteArray();
        _btImg8 = in.createByteArray();
        _btImg9 = in.createByteArray();
        _memo = in.readString();
        _serverId = in.readInt();
        _updateFlag = in.readInt();
        _mealUpdateDate = in.readString();
        _commentID = in.readInt();
        _heat = in.readDouble();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only primitives, strings and byte arrays, with no
        // file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the parcel layout that the Parcel constructor reads back. Adding
        // a field means inserting it at the same position in both methods.
        dest.writeInt(_mealRecordId);
        dest.writeInt(_userId);
        dest.writeString(_mealType);
        dest.writeString(_mealDate);
        dest.writeString(_mealTime);
        dest.writeString(_foodDataBase);
        dest.writeByteArray(_btImg1);
        dest.writeByteArray(_btImg2);
        dest.writeByteArray(_btImg3);
        dest.writeByteArray(_btImg4);
        dest.writeByteArray(_btImg5);
        dest.writeByteArray(_btImg6);
        dest.writeByteArray(_btImg7);
        dest.writeByteArray(_btImg8);
        dest.writeByteArray(_btImg9);
        dest.writeString(_memo);
        dest.writeInt(_serverId);
        dest.writeInt(_updateFlag);
        dest.writeString(_mealUpdateDate);
        dest.writeInt(_commentID);
        dest.writeDouble(_heat);
    }

    public int getMealRecordId() {
        return _mealRecordId;
    }

    public void setMealRecordId(int mealRecordId) {
        _mealRecordId = mealRecordId;
    }

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int userId) {
        _userId = userId;
    }

    public String getMealType() {
        return _mealType;
    }

    public void setMealType(String mealType) {
        _mealType = mealType;
    }

    public String getMealDate() {
        return _mealDate;
    }

    public void setMealDate(String mealDate) {
        _mealDate = mealDate;
    }

    public String getMealUpdateDate() {
        return _mealUpdateDate;
    }

    public void setMealUpdateDate(String mealUpdateDate) {
        _mealUpdateDate = mealUpdateDate;
    }

    public String getMealTime() {
        return _mealTime;
    }

    public void setMealTime(String mealTime) {
        _mealTime = mealTime;
    }

    public String get_foodDataBase() { return _foodDataBase; }

    public void set_foodDataBase(String _foodDataBase) { this._foodDataBase = _foodDataBase; }

    public byte[] getBtImg1() {
        return _btImg1;
    }

    /**
     * Like the other image setters, this keeps the caller's array reference without copying it.
     */
    public void setBtImg1(byte[] btImg1) {
        _btImg1 = btImg1;
    }

    public byte[] getBtImg2() {
        return _btImg2;
    }

    public void setBtImg2(byte[] btImg2) {
        _btImg2 = btImg2;
    }

    public byte[] getBtImg3() {
        return _btImg3;
    }

    public void setBtImg3(byte[] btImg3) {
        _btImg3 = btImg3;
    }

    public byte[] getBtImg4() {
        return _btImg4;
    }

    public void setBtImg4(byte[] btImg4) {
        _btImg4 = btImg4;
    }

    public byte[] getBtImg5() {
        return _btImg5;
    }

    public void setBtImg5(byte[] btImg5) {
        _btImg5 = btImg5;
    }

    public byte[] getBtImg6() {
        return _btImg6;
    }

    public void setBtImg6(byte[] btImg6) {
        _btImg6 = btImg6;
    }

    public byte[] getBtImg7() {
        return _btImg7;
    }

    public void setBtImg7(byte[] btImg7) {
        _btImg7 = btImg7;
    }

    public byte[] getBtImg8() {
        return _btImg8;
    }

    public void setBtImg8(byte[] btImg8) {
        _btImg8 = btImg8;
    }

    public byte[] getBtImg9() {
        return _btImg9;
    }

    public void setBtImg9(byte[] btImg9) {
        _btImg9 = btImg9;
    }

    public String getMemo() {
        return _memo;
    }

    public void setMemo(String memo) {
        _memo = memo;
    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int serverId) {
        _serverId = serverId;
    }

    public int getUpdateFlag() {
        return _updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        _updateFlag = updateFlag;
    }

    public int getCommentID() {
        return _commentID;
    }

    public void setCommentID(int commentID) {
        _commentID = commentID;
    }

    /**
     * Heat is the only floating-point field and is parceled with writeDouble/readDouble as the
     * final value.
     */
    public double getHeat() {
        return _heat;
    }

    public void setHeat(double heat) {
        _heat = heat;
    }
}
