/*
 * Adds nothing of its own: the one constructor hands the service URL to ECG_HttpTransportGolden,
 * so every call runs through that class's code.
 */
package org.ksoap2.transport;

import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

/**
 * The app's kSOAP transport: the same one the ECG module names ECG_HttpTransportGolden (retries a
 * reply that does not parse, throws on any other failure).
 */
public class HttpTransportGolden extends ECG_HttpTransportGolden {
    public HttpTransportGolden(String url) {
        super(url);
    }
}
