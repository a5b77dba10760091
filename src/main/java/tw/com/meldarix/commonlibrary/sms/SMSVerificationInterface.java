/*
 * Callback that SMS provider classes invoke with the send result map.
 */
package tw.com.meldarix.commonlibrary.sms;

import java.util.HashMap;

public interface SMSVerificationInterface {
    void SMSVerificationFinish(HashMap<String, String> data);
}
