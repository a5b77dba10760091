/*
 * Holds the profile of one SP entry: id, name, content text, URL, phone, customer id, status, an
 * avatar Bitmap and an open-registration flag. Every value arrives through the single constructor
 * and can be replaced later by its setter; nothing is validated or converted.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.graphics.Bitmap;

public class SPMainInfo {
    private int mSPID;
    private String mSPName;
    private String mContent;
    private String mUrl;
    private String mPhone;
    private int mCustomerID;
    private int mStatus;
    /**
     * Holds the caller's Bitmap reference, not a copy, so any change made to that Bitmap elsewhere
     * is seen through getAvatar.
     */
    private Bitmap mAvatar;
    private boolean mOpenReg;

    /**
     * Argument order matters: SPID, CustomerID and Status are all ints, and the four text values
     * are all Strings, so swapped arguments compile without error and land in the wrong fields.
     */
    public SPMainInfo(int SPID
            , String SPName
            , String Content
            , String Url
            , String Phone
            , int CustomerID
            , int Status
            , Bitmap Avatar
            , boolean OpenReg) {

        mSPID = SPID;
        mSPName = SPName;
        mContent = Content;
        mUrl = Url;
        mPhone = Phone;
        mCustomerID = CustomerID;
        mStatus = Status;
        mAvatar = Avatar;
        mOpenReg = OpenReg;
    }

    public void setSPID(int SPID){
        mSPID = SPID;
    }

    public int getSPID(){
        return mSPID;
    }

    public void setSPName(String SPName){
        mSPName = SPName;
    }

    public String getSPName(){
        return mSPName;
    }

    public void setContent(String Content){
        mContent = Content;
    }

    public String getContent(){
        return mContent;
    }

    public void setUrl(String Url){
        mUrl = Url;
    }

    public String getUrl(){
        return mUrl;
    }

    public void setPhone(String Phone){
        mPhone = Phone;
    }

    public String getPhone(){
        return mPhone;
    }

    public void setCustomerID(int CustomerID){
        mCustomerID = CustomerID;
    }

    public int getCustomerID(){
        return mCustomerID;
    }

    public void setStatus(int Status){
        mStatus = Status;
    }

    public int getStatus(){
        return mStatus;
    }

    public void setAvatar(Bitmap Avatar){
        mAvatar = Avatar;
    }

    public Bitmap getAvatar(){
        return mAvatar;
    }

    public void setOpenReg(boolean OpenReg){
        mOpenReg = OpenReg;
    }

    public boolean getOpenReg(){
        return mOpenReg;
    }

}
