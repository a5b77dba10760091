/*
 * Holds a member's profile: account, names, birthday, gender, agreement, contact details, area,
 * passwords and profile image. It also holds notification e-mails and phones with on/off flags,
 * blood-pressure and blood-sugar day strings and flags, and a serial number. The short constructor
 * sets only the profile strings. The long one adds the four notice contacts and four measurement
 * flags, and the remaining fields come only from setters or a parcel. The type is Parcelable:
 * writeToParcel and the private Parcel constructor share one fixed field sequence, and CREATOR
 * connects them. Two helpers derive values: a reformatted birthday, and a numeric area code from
 * the static area-name table.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberData implements Parcelable{

    String mAccount;
    String mName;
    String mNickname;
    String mBirDay;
    String mGender;
    String mAggrement;
    String mPhone;
    String mEmail;
    String mArea;
    String mPassword;
    String mProfileImg;
    String mOldPassword;
    /**
     * Neither constructor sets the serial number; it comes from setSearialNumber or from a parcel.
     */
    String mSN;
    String mNoticeEmail1;
    String mNoticeEmail2;
    String mNoticePhone1;
    String mNoticePhone2;
    /**
     * The four notice on/off flags are not constructor arguments in either overload, so they start
     * at 0 and are set through their setters or a parcel.
     */
    int mNoticeEmailflag1;
    int mNoticeEmailflag2;
    int mNoticePhoneflag1;
    int mNoticePhoneflag2;
    String mBpDay;
    int mBpDayflag;
    String mBsDay;
    int mBsDayflag;
    int mBpMeassureFlag;
    int mBpHighFlag;
    int mBsMeassureFlag;
    int mBsHighFlag;
    /**
     * The position of each name defines its code in getAreaID (1400 plus index), so reordering or
     * inserting names changes the code returned for an existing area.
     */
    static final String[] arrAreaTypeName = {
            "台北市","新北市","台中市","台南市","高雄市","其他"
    };

    /**
     * Sets only the profile strings. Notice contacts and the serial number stay null, and every
     * int flag stays 0.
     */
    public MemberData (String account,String name,String nickname,
                       String birDay,String gender,String aggrement,
                       String phone,String email,String area,
                       String password,String profileImg,String oldPassword){
        mAccount = account;
        mName = name;
        mNickname = nickname;
        mBirDay = birDay;
        mGender = gender;
        mAggrement = aggrement;
        mPhone = phone;
        mEmail = email;
        mArea = area;
        mPassword = password;
        mProfileImg = profileImg;
        mOldPassword = oldPassword;
    }

    /**
     * The four trailing ints are taken in the order bpHighFlag, bpMeassureFlag, bsHighFlag,
     * bsMeassureFlag, so callers must keep that order. Swapping two arguments compiles silently
     * because all four are int.
     */
    public MemberData (String account, String name, String nickname,
                       String birDay, String gender, String aggrement,
                       String phone, String email, String area,
                       String password, String profileImg, String oldPassword,
                       String noticeEmail1, String noticeEmail2,String noticePhone1,String noticePhone2
                        ,int bpHighFlag,int bpMeassureFlag,int bsHighFlag,int bsMeassureFlag ){
        mAccount = account;
        mName = name;
        mNickname = nickname;
        mBirDay = birDay;
        mGender = gender;
        mAggrement = aggrement;
        mPhone = phone;
        mEmail = email;
        mArea = area;
        mPassword = password;
        mProfileImg = profileImg;
        mOldPassword = oldPassword;

        mNoticeEmail1 = noticeEmail1;
        mNoticeEmail2 = noticeEmail2;
        mNoticePhone1 = noticePhone1;
        mNoticePhone2 = noticePhone2;
        mBpHighFlag = bpHighFlag;
        mBpMeassureFlag = bpMeassureFlag;
        mBsHighFlag = bsHighFlag;
        mBsMeassureFlag = bsMeassureFlag;
    }

    /**
     * Private, so it is reached only through CREATOR. Reads follow writeToParcel exactly: the
     * serial number comes right after oldPassword, the four measurement flags come before the four
     * notice flags, and each day string is followed by its int flag.
     */
    private MemberData(Parcel in) {
        mAccount = in.readString();
        mName = in.readString();
        mNickname = in.readString();
        mBirDay = in.readString();
        mGender = in.readString();
        mAggrement = in.readString();
        mPhone = in.readString();
        mEmail = in.readString();
        mArea = in.readString();
        mPassword = in.readString();
        mProfileImg = in.readString();
        mOldPassword = in.readString();
        mSN = in.readString();

        mNoticeEmail1 = in.readString();
        mNoticeEmail2 = in.readString();
        mNoticePhone1 = in.readString();
        mNoticePhone2 = in.readString();
        mBpHighFlag = in.readInt();
        mBpMeassureFlag = in.readInt();
        mBsHighFlag = in.readInt();
        mBsMeassureFlag = in.readInt();
        mNoticeEmailflag1 = in.readInt();
        mNoticeEmailflag2 = in.readInt();
        mNoticePhoneflag1 = in.readInt();
        mNoticePhoneflag2 = in.readInt();
        mBpDay = in.readString();
        mBpDayflag = in.readInt();
        mBsDay = in.readString();
        mBsDayflag = in.readInt();
    }

    public String getAccount(){return mAccount;}
    public void setAccount(String account){mAccount = account;}
    public String getName(){return mName;}
    public void setName(String name){mName = name;}
    public String getNickname(){return mNickname;}
    public void setNickname(String nickname){mNickname = nickname;}
    public String getBirDay(){
        return  mBirDay;
    }
    /**
     * Takes characters 0–3, 5–6 and 8–9 of mBirDay and joins them with '-', ignoring whatever is
     * at positions 4 and 7. For example, "1990/05/07" becomes "1990-05-07". mBirDay must be at
     * least 10 characters long; a shorter string throws StringIndexOutOfBoundsException and null
     * throws NullPointerException.
     */
    public String getBirDayforWS(){
        String birdayYear = mBirDay.substring(0,4);
        String birdayForWS = birdayYear+"-";
        String birdayMonth = mBirDay.substring(5,7);
        birdayForWS += birdayMonth+"-";
        String birdayDay = mBirDay.substring(8,10);
        birdayForWS += birdayDay;

        return  birdayForWS;
    }
    public void setBirDay(String birDay){mBirDay = birDay;}
    public String getGender(){return mGender;}
    public void setGender(String gender){mGender = gender;}
    public String getAggrement(){return mAggrement;}
    public void setAggrement(String aggrement){mAggrement = aggrement;}
    public String getPhone(){return mPhone;}
    public void setPhone(String phone){mPhone = phone;}
    public String getEmail(){return mEmail;}
    public void setEmail(String email){mEmail = email;}

    public String getArea(){return mArea;}
    /**
     * Returns the shared static array itself, not a copy, so writing into the result changes what
     * getAreaID matches for every instance.
     */
    public static String[] getAreaArray(){
        return arrAreaTypeName;
    }
    /**
     * Does a linear search for an exact, case-sensitive match of mArea against the table. A match
     * at index i returns 1400 + i, so the third name gives 1402. With no match it falls back to
     * 1400, the same code as the first name. A null mArea throws NullPointerException.
     */
    public int getAreaID(){
        for(int index=0;index<arrAreaTypeName.length;index++){
            if(mArea.equals(arrAreaTypeName[index])){
                return (1400+index);
            }
        }
        return 1400;
    }
    public void setArea(String area){mArea = area;}

    public String getPassword(){return mPassword;}
    public void setPassword(String password){mPassword = password;}
    public String getProfileImg(){return mProfileImg;}
    public void setProfileImg(String profileImg){mProfileImg = profileImg;}
    public String getOldPassword(){return mOldPassword;}
    public void setOldPassword(String oldPassword){mOldPassword = oldPassword;}

    /**
     * Each notice address and its flag are separate fields, so setting an address does not change
     * its flag.
     */
    public String getNoticeMail_1(){return mNoticeEmail1;}
    public int getNoticeMailFlag_1(){return mNoticeEmailflag1;}
    public void setNoticeMail_1(String noticeMail){mNoticeEmail1 = noticeMail;}
    public void setNoticeMailFlag_1(int noticeMailflag){mNoticeEmailflag1 = noticeMailflag;}
    public String getNoticeMail_2(){return mNoticeEmail2;}
    public int getNoticeMailFlag_2(){return mNoticeEmailflag2;}
    public void setNoticeMail_2(String noticeMail){mNoticeEmail2 = noticeMail;}
    public void setNoticeMailFlag_2(int noticeMailflag){mNoticeEmailflag2 = noticeMailflag;}

    public String getNoticePhone_1(){return mNoticePhone1;}
    public int getNoticePhoneFlag_1(){return mNoticePhoneflag1;}
    public void setNoticePhone_1(String noticePhone){mNoticePhone1 = noticePhone;}
    public void setNoticePhoneFlag_1(int noticePhoneflag){mNoticePhoneflag1 = noticePhoneflag;}
    public String getNoticePhone_2(){return mNoticePhone2;}
    public int getNoticePhoneFlag_2(){return mNoticePhoneflag2;}
    public void setNoticePhone_2(String noticePhone){mNoticePhone2 = noticePhone;}
    public void setNoticePhoneFlag_2(int noticePhoneflag){mNoticePhoneflag2 = noticePhoneflag;}

    public String getBpDay(){return mBpDay;}
    public int getBpDayFlag(){return mBpDayflag;}
    public void setBpDay(String bpDay){mBpDay = bpDay;}
    public void setBpDayFlag(int bpDayflag){mBpDayflag = bpDayflag;}
    public int getBpHighFlag(){return mBpHighFlag;}
    public int getBpMeassureFlag(){return mBpMeassureFlag;}
    public void setBpHighFlag(int bpHighFlag){mBpHighFlag = bpHighFlag;}
    public void setBpMeassureFlag(int bpMeassureFlag){mBpMeassureFlag = bpMeassureFlag;}

    public String getBsDay(){return mBsDay;}
    public int getBsDayFlag(){return mBsDayflag;}
    public void setBsDay(String bsDay){mBsDay = bsDay;}
    public void setBsDayFlag(int bsDayflag){mBsDayflag = bsDayflag;}
    public int getBsHighFlag(){return mBsHighFlag;}
    public int getBsMeassureFlag(){return mBsMeassureFlag;}
    public void setBsHighFlag(int bsHighFlag){mBsHighFlag = bsHighFlag;}
    public void setBsMeassureFlag(int bsMeassureFlag){mBsMeassureFlag = bsMeassureFlag;}

    public String getSearialNumber(){return mSN;}
    public void setSearialNumber(String searialNumber){mSN = searialNumber;}

    /**
     * Returns 0 because only strings and ints are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the parcel layout that the Parcel constructor reads back. A new
        // field must be added at the same position in both methods, or every later field will be
        // read into the wrong variable.
        dest.writeString(mAccount);
        dest.writeString(mName);
        dest.writeString(mNickname);
        dest.writeString(mBirDay);
        dest.writeString(mGender);
        dest.writeString(mAggrement);
        dest.writeString(mPhone);
        dest.writeString(mEmail);
        dest.writeString(mArea);
        dest.writeString(mPassword);
        dest.writeString(mProfileImg);
        dest.writeString(mOldPassword);
        dest.writeString(mSN);

        dest.writeString(mNoticeEmail1);
        dest.writeString(mNoticeEmail2);
        dest.writeString(mNoticePhone1);
        dest.writeString(mNoticePhone2);
        dest.writeInt(mBpHighFlag);
        dest.writeInt(mBpMeassureFlag);
        dest.writeInt(mBsHighFlag);
        dest.writeInt(mBsMeassureFlag);
        dest.writeInt(mNoticeEmailflag1);
        dest.writeInt(mNoticeEmailflag2);
        dest.writeInt(mNoticePhoneflag1);
        dest.writeInt(mNoticePhoneflag2);
        // Day strings alternate with their int flags here, and the reader must keep this exact
        // alternation.
        dest.writeString(mBpDay);
        dest.writeInt(mBpDayflag);
        dest.writeString(mBsDay);
        dest.writeInt(mBsDayflag);
    }

    /**
     * Android requires this public static field to be named CREATOR to rebuild MemberData from a
     * Parcel. newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<MemberData> CREATOR = new Parcelable.Creator<MemberData>() {
// 使用這個CREATOR內建元件，直接生成parcelable物件

        @Override
        public MemberData createFromParcel(Parcel source) {
            return new MemberData(source);
        }

        @Override
        public MemberData[] newArray(int size) {
            return new MemberData[size];
        }
    };

}
