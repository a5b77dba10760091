/*
 * Carries one nurse question-and-answer entry and makes it Parcelable so it can be passed between
 * Android components. The entry holds the question and its date, the answer with its date and
 * answering user, the answerer's display name and profile image URL, and ids linking it to
 * ancestor and header entries and comments. Instances come from the no-arg constructor plus
 * setters, from the full constructor, or from CREATOR reading a Parcel. writeToParcel and the
 * private Parcel constructor handle the thirteen fields in one shared order, which both sides must
 * keep.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NurseQAEntity implements Parcelable {
    /**
     * Only the entry id is an int. Every other identifier, including the ancestor and header ids,
     * is a String, so comparisons need equals rather than ==.
     */
    private int nurseQAId;
    private String question;
    private String questionDate;
    private String answer;
    private String quickSearchId;
    private String answerDate;
    private String answerUserId;
    private String displayName;
    private String profileImgUrl;
    private String ancestorNurseQAId;
    private String ancestorCommentId;
    private String headerNurseQAId;
    private String headerCommentId;

    /**
     * Leaves nurseQAId at 0 and every String field null until setters run. writeToParcel accepts
     * those nulls, so an empty entry can still be parceled and restored.
     */
    public NurseQAEntity() {
    }

    /**
     * Assigns all thirteen fields in declaration order, storing each value as given without
     * checks.
     */
    public NurseQAEntity(int nurseQAId, String question, String questionDate, String answer, String quickSearchId, String answerDate, String answerUserId, String displayName, String profileImgUrl, String ancestorNurseQAId, String ancestorCommentId, String headerNurseQAId, String headerCommentId) {
        this.nurseQAId = nurseQAId;
        this.question = question;
        this.questionDate = questionDate;
        this.answer = answer;
        this.quickSearchId = quickSearchId;
        this.answerDate = answerDate;
        this.answerUserId = answerUserId;
        this.displayName = displayName;
        this.profileImgUrl = profileImgUrl;
        this.ancestorNurseQAId = ancestorNurseQAId;
        this.ancestorCommentId = ancestorCommentId;
        this.headerNurseQAId = headerNurseQAId;
        this.headerCommentId = headerCommentId;
    }

    public int getNurseQAId() {
        return nurseQAId;
    }

    public void setNurseQAId(int nurseQAId) {
        this.nurseQAId = nurseQAId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionDate() {
        return questionDate;
    }

    public void setQuestionDate(String questionDate) {
        this.questionDate = questionDate;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuickSearchId() {
        return quickSearchId;
    }

    public void setQuickSearchId(String quickSearchId) {
        this.quickSearchId = quickSearchId;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(String answerDate) {
        this.answerDate = answerDate;
    }

    public String getAnswerUserId() {
        return answerUserId;
    }

    public void setAnswerUserId(String answerUserId) {
        this.answerUserId = answerUserId;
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

    public String getAncestorNurseQAId() {
        return ancestorNurseQAId;
    }

    public void setAncestorNurseQAId(String ancestorNurseQAId) {
        this.ancestorNurseQAId = ancestorNurseQAId;
    }

    public String getAncestorCommentId() {
        return ancestorCommentId;
    }

    public void setAncestorCommentId(String ancestorCommentId) {
        this.ancestorCommentId = ancestorCommentId;
    }

    public String getHeaderNurseQAId() {
        return headerNurseQAId;
    }

    public void setHeaderNurseQAId(String headerNurseQAId) {
        this.headerNurseQAId = headerNurseQAId;
    }

    public String getHeaderCommentId() {
        return headerCommentId;
    }

    public void setHeaderCommentId(String headerCommentId) {
        this.headerCommentId = headerCommentId;
    }

    /**
     * Returns 0 since no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int id first, then the twelve Strings in declaration order. The Parcel
     * constructor reads them in that same sequence, so any change to one side must be made on the
     * other. Otherwise later values land in the wrong fields, for example an answer date ending up
     * in answerUserId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nurseQAId);
        dest.writeString(this.question);
        dest.writeString(this.questionDate);
        dest.writeString(this.answer);
        dest.writeString(this.quickSearchId);
        dest.writeString(this.answerDate);
        dest.writeString(this.answerUserId);
        dest.writeString(this.displayName);
        dest.writeString(this.profileImgUrl);
        dest.writeString(this.ancestorNurseQAId);
        dest.writeString(this.ancestorCommentId);
        dest.writeString(this.headerNurseQAId);
        dest.writeString(this.headerCommentId);
    }

    /**
     * This constructor is private, so code outside the class rebuilds entries through CREATOR.
     * readString returns null for any string written as null, so unset fields stay null after the
     * round trip.
     */
    private NurseQAEntity(Parcel in) {
        this.nurseQAId = in.readInt();
        this.question = in.readString();
        this.questionDate = in.readString();
        this.answer = in.readString();
        this.quickSearchId = in.readString();
        this.answerDate = in.readString();
        this.answerUserId = in.readString();
        this.displayName = in.readString();
        this.profileImgUrl = in.readString();
        this.ancestorNurseQAId = in.readString();
        this.ancestorCommentId = in.readString();
        this.headerNurseQAId = in.readString();
        this.headerCommentId = in.readString();
    }

    /**
     * Android looks up this public static field by name when unparceling. createFromParcel
     * delegates to the private constructor, and newArray returns an array of nulls of the
     * requested length.
     */
    public static final Creator<NurseQAEntity> CREATOR = new Creator<NurseQAEntity>() {
        @Override
        public NurseQAEntity createFromParcel(Parcel source) {
            return new NurseQAEntity(source);
        }

        @Override
        public NurseQAEntity[] newArray(int size) {
            return new NurseQAEntity[size];
        }
    };
}
