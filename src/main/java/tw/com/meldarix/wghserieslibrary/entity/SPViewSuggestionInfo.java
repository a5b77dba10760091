/*
 * Carries one suggestion or comment shown for an SP: an avatar image and profile image URL, SP
 * name, transaction and comment dates, comment text and abstract, phone, a numeric comment id, and
 * three flags. All values come in through one twelve-argument constructor. Setters can later
 * replace them, storing the new values unchanged.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.graphics.Bitmap;

public class SPViewSuggestionInfo {
    /**
     * The Bitmap and its URL are stored side by side; nothing here loads the image from the URL or
     * keeps the two in step.
     */
    private Bitmap mAvatar;
    private String mProfileImgUrl;
    private String mSPName;
    private String mTxDate;
    private String mCommentDate;
    private String mComment;
    private String mAbstract;
    private String mPhone;
    private int mCommentId;
    /**
     * The news, Q&A and feed flags are Strings rather than booleans and are returned exactly as
     * passed, so any test of their values happens in the callers.
     */
    private String mIsNews;
    private String mIsQA;
    private String mNeedFeed;

    /**
     * Ten of the twelve parameters are Strings, so a swapped argument still compiles. Dates are
     * kept as text with no parsing.
     */
    public SPViewSuggestionInfo(Bitmap Avatar
            , String ProfileImgUrl
            , String SPName
            , String TxDate
            , String CommentDate
            , String Comment
            , String Abstract
            , String SPPhone
            , int CommentId
            , String isNews
            , String isQA
            , String needFeed){

        mAvatar = Avatar;
        mProfileImgUrl = ProfileImgUrl;
        mSPName = SPName;
        mTxDate = TxDate;
        mCommentDate = CommentDate;
        mComment = Comment;
        mAbstract = Abstract;
        // The SPPhone parameter is the value getPhone later returns.
        mPhone = SPPhone;
        mCommentId = CommentId;
        mIsNews = isNews;
        mIsQA = isQA;
        mNeedFeed = needFeed;
    }

    public void setAvatar(Bitmap Avatar){
        mAvatar = Avatar;
    }

    public Bitmap getAvatar(){
        return mAvatar;
    }

    public void setProfileImgUrl(String ProfileImgUrl) {
        mProfileImgUrl = ProfileImgUrl;
    }

    public String getProfileImgUrl(){
        return mProfileImgUrl;
    }

    public void setSPName(String SPName){
        mSPName = SPName;
    }

    public String getSPName(){
        return mSPName;
    }

    public void setTxDate(String TxDate){
        mTxDate = TxDate;
    }

    public String getTxDate(){
        return mTxDate;
    }

    public void setCommentDate(String CommentDate){
        mCommentDate = CommentDate;
    }

    public String getCommentDate(){
        return mCommentDate;
    }

    public void setComment(String Comment){
        mComment = Comment;
    }

    public String getComment(){
        return mComment;
    }

    public void setAbstract(String Abstract){
        mAbstract = Abstract;
    }

    public String getAbstract(){
        return mAbstract;
    }

    public void setPhone(String Phone){
        mPhone = Phone;
    }

    public String getPhone(){
        return mPhone;
    }

    public void setCommentId(int CommentId){
        mCommentId = CommentId;
    }

    public int getCommentId(){
        return mCommentId;
    }

    public void setIsNews(String isNews){
        mIsNews = isNews;
    }

    public String getIsNews(){
        return mIsNews;
    }

    public void setIsQA(String isQA){
        mIsQA = isQA;
    }

    public String getIsQA(){
        return mIsQA;
    }

    public void setNeedFeed(String needFeed){
        mNeedFeed = needFeed;
    }

    public String getNeedFeed(){
        return mNeedFeed;
    }

}
