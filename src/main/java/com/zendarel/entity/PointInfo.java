/*
 * Holds a point entry for passing between Android components as a Parcelable, in one of two
 * shapes. One shape is a single record: type, rule, time, points, expiry, order number, version
 * column and server id. The other is a summary that carries only a total expiry date and total
 * points. Each constructor fills one shape and leaves the other's fields null, with serverID at 0
 * in the summary shape. writeToParcel writes all ten strings and the int, so either shape survives
 * a round trip.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PointInfo implements Parcelable {
    /**
     * Fields are package-private. Values such as Point and EXPDate are kept as strings, so
     * arithmetic or date comparison needs parsing by the caller.
     */
    String TypeID;
    String RuleID;
    String RecordTime;
    String Point;
    String EXPDate;
    String PurchaseOrderNumber;
    String VersionCol;
    /**
     * No constructor assigns RuleDesc; it is set only through setRuleDesc.
     */
    String RuleDesc;
    String TotalEXPDate;
    String TotalPoints;

    int serverID;

    /**
     * Record shape: RuleDesc, TotalEXPDate and TotalPoints stay null.
     */
    public PointInfo(String typeID, String RuleID, String RecordTime, String Point, String EXPDate, String PurchaseOrderNumber, String VersionCol, int serverID) {
        this.TypeID = typeID;
        this.RuleID = RuleID;
        this.RecordTime = RecordTime;
        this.Point = Point;
        this.EXPDate = EXPDate;
        this.PurchaseOrderNumber = PurchaseOrderNumber;
        this.VersionCol = VersionCol;
        this.serverID = serverID;
    }

    /**
     * Summary shape: only the two totals are set, every other string is null and serverID is 0.
     */
    public PointInfo(String TotalEXPDate, String TotalPoints) {
        this.TotalEXPDate=TotalEXPDate;
        this.TotalPoints=TotalPoints;
    }

    /**
     * Protected, so subclasses can rebuild from a Parcel. It reads ten strings and then one int,
     * matching writeToParcel position by position.
     */
    protected PointInfo(Parcel in){
        TypeID = in.readString() ;
        RuleID = in.readString();
        RecordTime = in.readString();
        Point = in.readString();
        EXPDate = in.readString();
        PurchaseOrderNumber = in.readString() ;
        VersionCol = in.readString();
        RuleDesc = in.readString();
        TotalEXPDate = in.readString();
        TotalPoints = in.readString();
        serverID = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(TypeID);
        parcel.writeString(RuleID);
        parcel.writeString(RecordTime);
        parcel.writeString(Point);
        parcel.writeString(EXPDate);
        parcel.writeString(PurchaseOrderNumber);
        parcel.writeString(VersionCol);
        parcel.writeString(RuleDesc);
        parcel.writeString(TotalEXPDate);
        parcel.writeString(TotalPoints);
        parcel.writeInt(serverID);

    }


    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String typeID) {
        this.TypeID = typeID;
    }

    public String getRuleID() {
        return RuleID;
    }

    public void setRuleID(String ruleID) {
        this.RuleID = ruleID;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String recordTime) {
        this.RecordTime = recordTime;
    }

    public String getPoint() {
        return Point;
    }

    public void setPoint(String point) {
        this.Point = point;
    }

    public String getEXPDate() {
        return EXPDate;
    }

    public void setEXPDate(String EXPDate) {
        this.EXPDate = EXPDate;
    }

    public String getPurchaseOrderNumber() {
        return PurchaseOrderNumber;
    }

    public void setPurchaseOrderNumber(String purchaseOrderNumber) {
        this.PurchaseOrderNumber = purchaseOrderNumber;
    }

    public String getVersionCol() {
        return VersionCol;
    }

    public void setVersionCol(String versionCol) {
        this.VersionCol = versionCol;
    }

    public String getRuleDesc() {
        return RuleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.RuleDesc = ruleDesc;
    }

    public String getTotalEXPDate() {
        return TotalEXPDate;
    }

    public void setTotalEXPDate(String totalEXPDate) {
        TotalEXPDate = totalEXPDate;
    }

    public String getTotalPoints() {
        return TotalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        TotalPoints = totalPoints;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    /**
     * Android reads this field by name to unmarshal; createFromParcel uses the protected
     * constructor.
     */
    public static final Creator<PointInfo> CREATOR = new Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel in) {
            return new PointInfo(in);
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };

}
