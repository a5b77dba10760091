/*
 * Callback that receives an HTTP status code, status message and body text.
 */
package tw.com.meldarix.commonlibrary.internet;

public interface HttpResponseListener {
    void onResponseResult(int code, String message, String data);
}
