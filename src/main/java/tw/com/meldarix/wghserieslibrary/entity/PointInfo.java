/*
 * Point entry that Android components can pass to each other as a Parcelable. One constructor
 * fills the per-record fields (type, rule, record time, point, expiry, purchase order number,
 * version column, server id), and another fills only the totals pair, leaving the other group
 * null. Writing to and reading from a Parcel both walk all eleven fields in the same fixed order.
 * Every value except serverID is kept as a String.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PointInfo implements Parcelable {

    /**
     * The Android framework uses this to rebuild instances from a Parcel; each call delegates to
     * the protected Parcel constructor.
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

    String TypeID;
    String RuleID;
    String RecordTime;
    String Point;
    String EXPDate;
    String PurchaseOrderNumber;
    /**
     * No constructor sets RuleDesc, so it stays null until setRuleDesc is called, yet it still
     * travels through the parcel.
     */
    String RuleDesc;
    String VersionCol;

    String TotalEXPDate;
    String TotalPoints;

    int serverID;


    /**
     * Leaves RuleDesc, TotalEXPDate and TotalPoints null.
     */
    public PointInfo(String TypeID, String RuleID, String RecordTime, String Point, String EXPDate, String PurchaseOrderNumber, String VersionCol, int serverID) {
        this.TypeID=TypeID;
        this.RuleID=RuleID;
        this.RecordTime=RecordTime;
        this.Point=Point;
        this.EXPDate=EXPDate;
        this.PurchaseOrderNumber=PurchaseOrderNumber;
        this.VersionCol=VersionCol;
        this.serverID=serverID;
    }

    /**
     * Leaves every per-record field null and serverID at 0.
     */
    public PointInfo(String TotalEXPDate, String TotalPoints) {
        this.TotalEXPDate=TotalEXPDate;
        this.TotalPoints=TotalPoints;
    }

    /**
     * Reads must follow writeToParcel exactly: eight strings, then the two total strings, then
     * serverID as an int. Adding or reordering a field on one side without the other makes every
     * later value read from the wrong position.
     */
    protected PointInfo(Parcel in) {
        this.TypeID=in.readString();
        this.RuleID=in.readString();
        this.RecordTime=in.readString();
        this.Point=in.readString();
        this.EXPDate=in.readString();
        this.PurchaseOrderNumber=in.readString();
        this.VersionCol=in.readString();
        this.RuleDesc=in.readString();

        this.TotalEXPDate=in.readString();
        this.TotalPoints=in.readString();
        this.serverID=in.readInt();
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are accepted here, since Parcel.writeString records null and readString
        // returns it, so half-filled instances round-trip.
        dest.writeString(TypeID);
        dest.writeString(RuleID);
        dest.writeString(RecordTime);
        dest.writeString(Point);
        dest.writeString(EXPDate);
        dest.writeString(PurchaseOrderNumber);
        dest.writeString(VersionCol);
        dest.writeString(RuleDesc);

        dest.writeString(TotalEXPDate);
        dest.writeString(TotalPoints);
        dest.writeInt(serverID);
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String TypeID) {
        this.TypeID = TypeID;
    }

    public String getRuleID() {
        return RuleID;
    }

    public void setRuleID(String RuleID) {
        this.RuleID = RuleID;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String RecordTime) {
        this.RecordTime = RecordTime;
    }

    public String getPoint() {
        return Point;
    }

    public void setPoint(String Point) {
        this.Point = Point;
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

    public void setPurchaseOrderNumber(String PurchaseOrderNumber) {
        this.PurchaseOrderNumber = PurchaseOrderNumber;
    }

    public String getVersionCol() {
        return VersionCol;
    }

    public void setVersionCol(String VersionCol) {
        this.VersionCol = VersionCol;
    }

    public String getRuleDesc() {
        return RuleDesc;
    }

    public void setRuleDesc(String RuleDesc) {
        this.RuleDesc = RuleDesc;
    }

    public String getTotalEXPDate() {
        return TotalEXPDate;
    }

    public void setTotalEXPDate(String TotalEXPDate) {
        this.TotalEXPDate = TotalEXPDate;
    }

    public String getTotalPoints() {
        return TotalPoints;
    }

    public void setTotalPoints(String TotalPoints) {
        this.TotalPoints = TotalPoints;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }
}
