/*
 * Holds one comment record and moves it between Android components as a Parcel. The record has an
 * int id plus nine strings: comment text, abstract, quick-search id, comment date, transaction
 * date, user id, display name, profile image URL and star ranking. It can be filled all at once
 * through the ten-argument constructor or field by field through setters. writeToParcel and the
 * private Parcel constructor, which only CREATOR reaches, write and read the fields in one shared
 * order that also matches the declaration and constructor parameter order.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WeekCommentEntity implements Parcelable {
    /**
     * This is the only numeric field and travels as an int, while starRanking and both dates stay
     * strings with no parsing or range check in this class.
     */
    private int  commentId        ;/**編號**/
    private String  comment         ;/**評論**/
    private String strAbstract         ;/**摘要**/
    private String  quickSearchId   ;/**食物名**/
    private String commentDate      ;/**評論日期**/
    private String txDate           ;/**交易日期**/
    private String spUserId         ;/**使用者id**/
    private String displayName      ;/**使用者名稱**/
    private String profileImgUrl    ;/**使用者頭像網址**/
    private String starRanking      ;/**星星等級**/

    /**
     * Leaves commentId at 0 and every string null.
     */
    public WeekCommentEntity() {
    }

    /**
     * Assigns each parameter to its field with no validation. Because nine parameters are String,
     * passing two in the wrong order (for example, swapping commentDate and txDate) still compiles
     * and silently stores them in each other's fields.
     */
    public WeekCommentEntity(int commentId, String comment, String strAbstract, String quickSearchId, String commentDate, String txDate, String spUserId, String displayName, String profileImgUrl, String starRanking) {
        this.commentId = commentId;
        this.comment = comment;
        this.strAbstract = strAbstract;
        this.quickSearchId = quickSearchId;
        this.commentDate = commentDate;
        this.txDate = txDate;
        this.spUserId = spUserId;
        this.displayName = displayName;
        this.profileImgUrl = profileImgUrl;
        this.starRanking = starRanking;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAbstract() {
        return strAbstract;
    }

    public void setAbstract(String strAbstract) {
        this.strAbstract = strAbstract;
    }

    public String getQuickSearchId() {
        return quickSearchId;
    }

    public void setQuickSearchId(String quickSearchId) {
        this.quickSearchId = quickSearchId;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getTxDate() {
        return txDate;
    }

    public void setTxDate(String txDate) {
        this.txDate = txDate;
    }

    public String getSpUserId() {
        return spUserId;
    }

    public void setSpUserId(String spUserId) {
        this.spUserId = spUserId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public String getStarRanking() {
        return starRanking;
    }

    public void setStarRanking(String starRanking) {
        this.starRanking = starRanking;
    }

    /**
     * This constructor is private, so only CREATOR can build an instance from a Parcel. It reads
     * in the order writeToParcel uses, and any mismatch shifts every later string into the wrong
     * field.
     */
    private WeekCommentEntity(Parcel in) {
        commentId = in.readInt();
        comment = in.readString();
        strAbstract = in.readString();
        quickSearchId = in.readString();
        commentDate =in.readString();
        txDate=in.readString();
        spUserId= in.readString();
        displayName=in.readString();
        profileImgUrl=  in.readString();
        starRanking = in.readString();
    }

    @Override
    public void  writeToParcel(Parcel dest, int flags) {
        // Writes commentId first as an int, followed by nine strings, which is the layout the
        // Parcel constructor expects.
        dest.writeInt(commentId);
        dest.writeString(comment);
        dest.writeString(strAbstract);
        dest.writeString(quickSearchId);
        dest.writeString(commentDate);
        dest.writeString(txDate);
        dest.writeString(spUserId);
        dest.writeString(displayName);
        dest.writeString(profileImgUrl);
        dest.writeString(starRanking);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the fields.
        return 0;
    }

    /**
     * Android locates this public static CREATOR field to unparcel instances. newArray returns an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<WeekCommentEntity> CREATOR = new Parcelable.Creator<WeekCommentEntity>() {
        public WeekCommentEntity createFromParcel(Parcel in) {
            return new WeekCommentEntity(in);
        }

        public WeekCommentEntity[] newArray(int size) {
            return new WeekCommentEntity[size];
        }
    };
}
