/*
 * A plain mutable holder: each field has one getter and one setter that store and return it
 * unchanged, with no checks and no defaults beyond Java's 0 and null.
 */
package tw.com.meldarix.wghserieslibrary.entity;

/**
 * Plain holder for one SMS supplier answer, stored by SMSDao.addResult in table SMSResult and
 * joined to its SMSVerification row by SMSVerificationID.
 */
public class SMSResultEntity {
    /**
     * Stays 0 until setSMSVerificationID is called.
     */
    private long SMSVerificationID;
    private String supplier;
    /**
     * Held as text; nothing here checks its format or that it is UTC.
     */
    private String UTCDateTime;
    private String message;
    /**
     * A String, so a supplier's code keeps any leading zeros or letters.
     */
    private String code;
    private String detail;

    public long getSMSVerificationID() {
        return SMSVerificationID;
    }

    public void setSMSVerificationID(long SMSVerificationID) {
        this.SMSVerificationID = SMSVerificationID;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getUTCDateTime() {
        return UTCDateTime;
    }

    public void setUTCDateTime(String UTCDateTime) {
        this.UTCDateTime = UTCDateTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
