// Stand-in for org.ksoap2.transport.HttpTransportSE (kSOAP2, not served): posts the envelope over
// HTTP and parses the answer; call(.., List) returns the response headers.
package org.ksoap2.transport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE extends Transport {
    public HttpTransportSE(String url) {
        super(url);
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers)
            throws IOException, XmlPullParserException {
        byte[] data = createRequestData(envelope);
        requestDump = debug ? new String(data, "UTF-8") : null;
        responseDump = null;
        ServiceConnectionSE connection = (ServiceConnectionSE) getServiceConnection();
        // The headers argument is never applied; kSOAP2 sets each HeaderProperty in headers on the
        // connection.
        connection.setRequestProperty("User-Agent", "kSOAP/2.0");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
        connection.setRequestProperty("Content-Type", "text/xml");
        connection.setRequestMethod("POST");
        OutputStream os = connection.openOutputStream();
        os.write(data);
        os.close();
        InputStream is;
        try {
            is = connection.openInputStream();
        } catch (IOException e) {
            is = connection.getErrorStream();
            if (is == null) {
                connection.disconnect();
                throw e;
            }
        }
        try {
            if (debug) {
                byte[] buf = is.readAllBytes();
                responseDump = new String(buf, "UTF-8");
                is = new java.io.ByteArrayInputStream(buf);
            }
            parseResponse(envelope, is);
        } finally {
            is.close();
        }
        return connection.getResponseProperties();
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException {
        // outputFile is ignored; kSOAP2 buffers the answer in that file before parsing it.
        return call(soapAction, envelope, headers);
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(url);
    }
}
