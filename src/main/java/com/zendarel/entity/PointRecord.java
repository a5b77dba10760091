/*
 * Holds one point record for a user, made of rule and type ids, a point amount and a date string,
 * and lets it travel between Android components as a Parcelable. writeToParcel and the protected
 * Parcel constructor use the same positional order, so changing one without the other shifts
 * values into the wrong fields.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PointRecord implements Parcelable {
    String user;
    int ruleID;
    int typeID;
    int points;
    String date;

    /**
     * Every field is set here, so an instance is complete once constructed; ids and points are
     * ints here, unlike the string fields of PointInfo.
     */
    public PointRecord(String user, int ruleID, int typeID, int points, String date) {
        this.user = user;
        this.ruleID = ruleID;
        this.typeID = typeID;
        this.points = points;
        this.date = date;
    }

    // [user, ruleID, typeID, points, date]
    protected PointRecord(Parcel in){
        user = in.readString() ;
        ruleID = in.readInt();
        typeID = in.readInt();
        points = in.readInt();
        date = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(user);
        out.writeInt(ruleID);
        out.writeInt(typeID);
        out.writeInt(points);
        out.writeString(date);
    }

    /**
     * Android looks up this static field by name; newArray returns an array of nulls.
     */
    public static final Creator<PointRecord> CREATOR = new Creator<PointRecord>() {
        @Override
        public PointRecord createFromParcel(Parcel in) {
            return new PointRecord(in);
        }

        @Override
        public PointRecord[] newArray(int size) {
            return new PointRecord[size];
        }
    };
    public void setUser(String user){
        this.user = user;
    }
    public String getUser(){
        return user;
    }
    public void setRuleID(int ruleID){
        this.ruleID = ruleID;
    }
    public int getRuleID(){
        return ruleID;
    }
    public void setTypeID(int typeID){
        this.typeID = typeID;
    }
    public int getTypeID(){
        return typeID;
    }
    public void setPoints(int points){
        this.points = points;
    }
    public int getPoints(){
        return points;
    }
    public void setDate(String date){
        this.date = date;
    }
    public String getDate(){
        return date;
    }
}
