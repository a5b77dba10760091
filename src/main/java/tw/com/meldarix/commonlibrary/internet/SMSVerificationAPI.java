/*
 * Subclasses implement getSMSVerification and share two protected helpers: getVeriCode makes the
 * code to send, and specialUrlEncode percent-encodes values.
 */
package tw.com.meldarix.commonlibrary.internet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Base of the SMS gateways: sends a verification code to a phone and reports the outcome to its
 * listener.
 */
public abstract class SMSVerificationAPI {
    /**
     * A single SecureRandom shared by every instance.
     */
    private static final SecureRandom random = new SecureRandom();

    public abstract void getSMSVerification(String countryCallingCode, String mobilePhoneNumber);

    /** A new six-digit code, e.g. "048213". */
    protected String getVeriCode() {
        // nextInt(1000000) gives 0 to 999999, and %06d pads with leading zeros, so 7 becomes
        // "000007"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    /** Percent-encodes UTF-8 text, spaces as %20, "*" as %2A and "~" kept; null gives "". */
    protected String specialUrlEncode(String value) {
        if (value == null)
            return "";
        try {
            // URLEncoder turns a space into +, leaves * as it is and writes ~ as %7E. A literal +
            // in the input is already %2B, so only spaces are hit by the first replace: e.g. "a
            // b*~" becomes "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not taken in practice.
            throw new IllegalStateException(e);
        }
    }
}
