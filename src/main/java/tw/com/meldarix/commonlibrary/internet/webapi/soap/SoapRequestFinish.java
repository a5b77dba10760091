/*
 * Callback through which API classes pass an action name, a result value and a data map to
 * callers.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import java.util.HashMap;

public interface SoapRequestFinish {
    // 傳回值是解析後Data，原始Data要自己取用
    void onRequestFinish(String actionName, String value, HashMap<String, Object> aData);
}
