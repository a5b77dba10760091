// Stand-in for org.ksoap2.transport.ServiceConnection (kSOAP2, not served): one HTTP exchange.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lacks kSOAP2's getResponseProperties, which only ServiceConnectionSE offers here.
 */
public interface ServiceConnection {
    void setRequestProperty(String key, String value) throws IOException;

    void setRequestMethod(String method) throws IOException;

    void connect() throws IOException;

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();

    void disconnect() throws IOException;
}
