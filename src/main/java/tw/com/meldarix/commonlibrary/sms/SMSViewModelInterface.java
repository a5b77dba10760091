package tw.com.meldarix.commonlibrary.sms;

import java.util.HashMap;

/**
 * Gets the result map, with messageTrans added when message isn't "OK".
 */
public interface SMSViewModelInterface {
    void SMSVerificationFinish(HashMap<String, String> data);
}
