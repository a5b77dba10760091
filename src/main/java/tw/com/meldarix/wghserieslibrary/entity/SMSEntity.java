/*
 * Mutable record for one SMS entry: an id, a UTC date-time string, a numeric time, a country
 * calling code, a mobile number and a code. Each is exposed through a getter and setter with no
 * validation or formatting.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class SMSEntity {
	private long ID;
    private String UTCDateTime;
	private long Time;
    private String countryCallingCode;
    private String mobilePhoneNumber;
    private String code;

    public long getID() {
        return ID;
    }

    /**
     * Takes an int, which Java widens to the long field, so getID returns the same numeric value.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUTCDateTime() {
        return UTCDateTime;
    }

    public void setUTCDateTime(String UTCDateTime) {
        this.UTCDateTime = UTCDateTime;
    }

    public long getTime() {
		return Time;
	}

	public void setTime(long time) {
		Time = time;
	}

    public String getCountryCallingCode() {
        return countryCallingCode;
    }

    public void setCountryCallingCode(String countryCallingCode) {
        this.countryCallingCode = countryCallingCode;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
