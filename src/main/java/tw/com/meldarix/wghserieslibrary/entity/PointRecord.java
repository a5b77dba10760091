/*
 * Parcelable points entry linking a user, a rule, a type, a points amount and a date string. The
 * constructors choose whether the user is identified by numeric id or by name. The parcel methods
 * copy all six fields in one fixed order.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PointRecord implements Parcelable {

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
    int userId;
    String userName;
    int ruleID;
    int typeID;
    int points;
    String date;


    /**
     * Identifies the user by id, so userName stays null.
     */
    public PointRecord(int userId, int ruleID, int typeID, int points, String date) {
        this.userId=userId;
        this.ruleID=ruleID;
        this.typeID=typeID;
        this.points=points;
        this.date=date;
    }

    /**
     * Identifies the user by name, so userId stays 0.
     */
    public PointRecord(String userName, int ruleID, int typeID, int points, String date) {
        this.userName=userName;
        this.ruleID=ruleID;
        this.typeID=typeID;
        this.points=points;
        this.date=date;
    }

    /**
     * Order must mirror writeToParcel: an int, a string, three ints, then a string; any mismatch
     * reads later fields from the wrong positions.
     */
    protected PointRecord(Parcel in) {
        userId=in.readInt();
        userName=in.readString();
        ruleID=in.readInt();
        typeID=in.readInt();
        points=in.readInt();
        date=in.readString();

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both user fields are written even though each constructor fills only one, so the unset
        // field round-trips as 0 or null. Points is a plain int, so zero or negative amounts pass
        // through unchanged.
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeInt(ruleID);
        dest.writeInt(typeID);
        dest.writeInt(points);
        dest.writeString(date);
    }


    public void setUserId(int userId) {
        this.userId=userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName=userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setRuleID(int ruleID) {
        this.ruleID=ruleID;
    }

    public int getRuleID() {
        return ruleID;
    }

    public void setTypeID(int typeID) {
        this.typeID=typeID;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setPoints(int points) {
        this.points=points;
    }

    public int getPoints() {
        return points;
    }

    public void setDate(String date) {
        this.date=date;
    }

    public String getDate() {
        return date;
    }

}
