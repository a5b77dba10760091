/*
 * Receives the raw outcome of a SOAP request: HTTP status code, cookie and response object.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import org.ksoap2.serialization.SoapObject;

public interface SoapResponseListener {
    void onResponseResult(
            int HttpStatusCode,
            String cookie,
            SoapObject soapObject);
}
