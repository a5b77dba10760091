/*
 * Carries one nurse question-and-answer entry so it can be passed between Android components as a
 * Parcelable: the question, the answer, who answered and when, and string ids that link it to
 * ancestor and header entries. Instances come from the empty constructor plus setters, from the
 * all-fields constructor, or from CREATOR when a Parcel is read back. writeToParcel and the
 * private Parcel constructor share one positional layout: the int id first, then twelve strings in
 * declaration order.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is written to the parcel, so an object rebuilt through CREATOR has the same values
 * as the one that was written.
 */
public class NurseQAEntity implements Parcelable{
    /**
     * This is the only numeric id; the linking ids below are strings, so comparing them with this
     * one needs a conversion.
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
     * Leaves nurseQAId at 0 and every string null until the setters fill them.
     */
    public NurseQAEntity() {
    }

    /**
     * Arguments are assigned in the order the fields are declared, which is also the order they
     * are parcelled.
     */
    public NurseQAEntity(
            int nurseQAId,
            String question,
            String questionDate,
            String answer,
            String quickSearchId,
            String answerDate,
            String answerUserId,
            String displayName,
            String profileImgUrl,
            String ancestorNurseQAId,
            String ancestorCommentId,
            String headerNurseQAId,
            String headerCommentId) {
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
     * Private, so only CREATOR calls it. It reads the int first and then the strings in the order
     * writeToParcel wrote them, because a Parcel has no field names and a mismatch moves values
     * into the wrong fields.
     */
    private NurseQAEntity (Parcel in){
        nurseQAId = in.readInt() ;
        question = in.readString();
        questionDate = in.readString();
        answer = in.readString();
        quickSearchId = in.readString();
        answerDate = in.readString();
        answerUserId = in.readString();
        displayName = in.readString() ;
        profileImgUrl = in.readString();
        ancestorNurseQAId = in.readString();
        ancestorCommentId = in.readString();
        headerNurseQAId = in.readString();
        headerCommentId = in.readString();
    }

    /**
     * Android finds this static field by name when unmarshalling. createFromParcel delegates to
     * the private constructor, and newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<NurseQAEntity> CREATOR
            = new Parcelable.Creator<NurseQAEntity>() {
        public NurseQAEntity createFromParcel(Parcel in) {
            return new NurseQAEntity(in);
        }

        public NurseQAEntity[] newArray(int size) {
            return new NurseQAEntity[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(nurseQAId);
        parcel.writeString(question);
        parcel.writeString(questionDate);
        parcel.writeString(answer);
        parcel.writeString(quickSearchId);
        parcel.writeString(answerDate);
        parcel.writeString(answerUserId);
        parcel.writeString(displayName);
        parcel.writeString(profileImgUrl);
        parcel.writeString(ancestorNurseQAId);
        parcel.writeString(ancestorCommentId);
        parcel.writeString(headerNurseQAId);
        parcel.writeString(headerCommentId);
    }
}
