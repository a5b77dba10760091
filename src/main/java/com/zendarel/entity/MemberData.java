/*
 * Holds one member's profile, login and notification settings as plain fields so the record can be
 * passed between Android components as a Parcelable. Callers build it with one of two
 * constructors, adjust it through setters and read it through getters. Two getters derive a value
 * instead of returning a field: a year-only date string and a numeric area code. writeToParcel and
 * the private Parcel constructor must keep the same field order, because a Parcel stores values by
 * position, not by name.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are package-private, so other classes in com.zendarel.entity can read and write them
 * directly, without going through the setters.
 */
public class MemberData implements Parcelable {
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
	 * Neither constructor assigns mSN, yet it is written to the parcel, so it stays null until
	 * setSearialNumber is called.
	 */
	String mSN;
	String mNoticeEmail1;
	String mNoticeEmail2;
	String mNoticePhone1;
	String mNoticePhone2;
	String mBpDay;
	String mBsDay;
	/**
	 * Int flags default to 0 when a constructor leaves them unassigned; the shorter constructor
	 * assigns none of them, and the longer one assigns only the four high and measure flags.
	 */
	int mNoticeEmailflag1;
	int mNoticeEmailflag2;
	int mNoticePhoneflag1;
	int mNoticePhoneflag2;
	int mBpDayflag;
	int mBsDayflag;
	int mBpHighFlag;
	int mBpMeassureFlag;
	int mBsHighFlag;
	int mBsMeassureFlag;
	
	/**
	 * Order matters: getAreaID turns an entry's index into its code, so inserting or reordering
	 * entries shifts the codes of every later entry.
	 */
	static final String[] arrAreaTypeName = {"台北市", "新北市", "台中市", "台南市", "高雄市", "其他"};
	
	/**
	 * Leaves the notice contacts, the day fields, the serial number and every int flag at null or
	 * 0. The autograph argument is stored in mAggrement.
	 */
	public MemberData(
			String account, 
			String name, 
			String nickname,
			String birday,
			String gender,
			String autograph,
			String phone,
			String email,
			String area,
			String password,
			String profileimg,
			String oldpassword) {
		mAccount = account;
		mName = name;
		mNickname = nickname;
		mBirDay= birday;
		mGender = gender;
		mAggrement = autograph;
		mPhone= phone;
		mEmail= email;
		mArea= area;
		mPassword= password;
		mProfileImg = profileimg;
		mOldPassword = oldpassword;
	}
	
	/**
	 * Sets the same fields as the shorter constructor, plus the four notice contacts and four of
	 * the flags; the notice email and phone flags, the day fields and the serial number keep their
	 * defaults.
	 */
	public MemberData(
			String account, 
			String name, 
			String nickname,
			String birday,
			String gender,
			String autograph,
			String phone,
			String email,
			String area,
			String password,
			String profileimg,
			String oldpassword,
			String noticeEmail1,
			String noticeEmail2,
			String noticePhone1,
			String noticePhone2,
			int bpHighFlag,
			int bpMeassureFlag,
			int bsHighFlag,
			int bsMeassureFlag) {
		mAccount = account;
		mName = name;
		mNickname = nickname;
		mBirDay= birday;
		mGender = gender;
		mAggrement = autograph;
		mPhone= phone;
		mEmail= email;
		mArea= area;
		mPassword= password;
		mProfileImg = profileimg;
		mOldPassword = oldpassword;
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
	 * Returns 0 because no field holds a file descriptor, as the Parcelable contract requires.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mAccount);
		out.writeString(mName);
		out.writeString(mNickname);
		out.writeString(mBirDay);
		out.writeString(mGender);
		out.writeString(mAggrement);
		out.writeString(mPhone);
		out.writeString(mEmail);
		out.writeString(mArea);
		out.writeString(mPassword);
		out.writeString(mProfileImg);
		out.writeString(mOldPassword);
		out.writeString(mSN);
		out.writeString(mNoticeEmail1);
		out.writeString(mNoticeEmail2);
		out.writeString(mNoticePhone1);
		out.writeString(mNoticePhone2);
		out.writeInt(mBpHighFlag);
		out.writeInt(mBpMeassureFlag);
		out.writeInt(mBsHighFlag);
		out.writeInt(mBsMeassureFlag);
	}
	
	/**
	 * Android looks up this static field by name to rebuild MemberData objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<MemberData> CREATOR
        = new Parcelable.Creator<MemberData>() {
	    public MemberData createFromParcel(Parcel in) {
	        return new MemberData(in);
	    }
	
	    public MemberData[] newArray(int size) {
	        return new MemberData[size];
	    }
	};

	/**
	 * Private, so only CREATOR uses it. Each read must match the write at the same position in
	 * writeToParcel, or values shift into the wrong fields.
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
	}
	
	
	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String nickname) {
		mNickname = nickname;
	}

	public String getBirDay() {
		return mBirDay;
	}
	
	/**
	 * Keeps only the first four characters of mBirDay and sets month and day to 01, so
	 * "1985/07/23" becomes "1985-01-01". mBirDay must be non-null and at least four characters
	 * long, or substring throws.
	 */
	public String getBirDayforWS() {
		String BirDayWS = "";
		BirDayWS += mBirDay.substring(0, 4);
		BirDayWS += "-";
		BirDayWS += "01";
		BirDayWS += "-";
		BirDayWS += "01";

		return BirDayWS;
	}

	public void setBirDay(String birday) {
		mBirDay = birday;
	}

	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}
	
	public String getAggrement() {
		return mAggrement;
	}

	public void setAggrement(String aggrement) {
		mAggrement = aggrement;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone= phone;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail= email;
	}

	public String getArea() {
		return mArea;
	}
	
	/**
	 * Returns the shared static array itself, so a caller that writes into it changes what
	 * getAreaID matches.
	 */
	public static String[] getAreaArray() {
		return arrAreaTypeName;
	}
	
	/**
	 * Adds the index of the first entry equal to mArea to 1400, so the third entry gives 1402.
	 * When nothing matches, the loop ends without a change and an unknown area yields 1400, the
	 * same code as the first entry. A null mArea throws NullPointerException on equals.
	 */
	public int getAreaID() {
		int AreaID = 1400;
		
		for ( int i = 0; i < arrAreaTypeName.length; i++ ) {
			if(mArea.equals(arrAreaTypeName[i])) {
				AreaID += i;
				break;
			}
		}

		return AreaID;
	}
	public void setArea(String area) {
		mArea= area;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword= password;
	}

	public String getProfileImg() {
		return mProfileImg;
	}

	public void setProfileImg(String profileimg) {
		mProfileImg = profileimg;
	}

	public String getOldPassword() {
		return mOldPassword;
	}

	public void setOldPassword(String oldpassword) {
		mOldPassword = oldpassword;
	}

	public String getNoticeMail_1() {
		return mNoticeEmail1;
	}

	public int getNoticeMailFlag_1() {
		return mNoticeEmailflag1;
	}

	public void setNoticeMail_1(String email) {
		mNoticeEmail1 = email;
	}
	
	public void setNoticeMailFlag_1(int flag) {
		mNoticeEmailflag1 = flag;
	}
	
	public String getNoticeMail_2() {
		return mNoticeEmail2;
	}

	public int getNoticeMailFlag_2() {
		return mNoticeEmailflag2;
	}

	public void setNoticeMail_2(String email) {
		mNoticeEmail2 = email;
	}
	
	public void setNoticeMailFlag_2(int flag) {
		mNoticeEmailflag2 = flag;
	}
	
	public String getNoticePhone_1() {
		return mNoticePhone1;
	}

	public int getNoticePhoneFlag_1() {
		return mNoticePhoneflag1;
	}

	public void setNoticePhone_1(String phone) {
		mNoticePhone1 = phone;
	}
	
	public void setNoticePhoneFlag_1(int flag) {
		mNoticePhoneflag1 = flag;
	}
	
	public String getNoticePhone_2() {
		return mNoticePhone2;
	}

	public int getNoticePhoneFlag_2() {
		return mNoticePhoneflag2;
	}

	public void setNoticePhone_2(String phone) {
		mNoticePhone2 = phone;
	}
	
	public void setNoticePhoneFlag_2(int flag) {
		mNoticePhoneflag2 = flag;
	}
	
	public String getBpDay() {
		return mBpDay;
	}

	public int getBpDayFlag() {
		return mBpDayflag;
	}

	public void setBpDay(String day) {
		mBpDay = day;
	}
	
	public void setBpDayFlag(int flag) {
		mBpDayflag = flag;
	}
	
	public int getBpHighFlag() {
		return mBpHighFlag;
	}
	
	public int getBpMeassureFlag() {
		return mBpMeassureFlag;
	}
	
	public void setBpHighFlag(int flag) {
		mBpHighFlag = flag;
	}
	
	public void setBpMeassureFlag(int flag) {
		mBpMeassureFlag = flag;
	}
	
	public String getBsDay() {
		return mBsDay;
	}

	public int getBsDayFlag() {
		return mBsDayflag;
	}

	public void setBsDay(String day) {
		mBsDay = day;
	}
	
	public void setBsDayFlag(int flag) {
		mBsDayflag = flag;
	}
	
	public int getBsHighFlag() {
		return mBsHighFlag;
	}
	
	public int getBsMeassureFlag() {
		return mBsMeassureFlag;
	}
	
	public void setBsHighFlag(int flag) {
		mBsHighFlag = flag;
	}
	
	public void setBsMeassureFlag(int flag) {
		mBsMeassureFlag = flag;
	}
	
	public String getSearialNumber() {
		return mSN;
	}

	public void setSearialNumber(String sn) {
		mSN = sn;
	}
}
