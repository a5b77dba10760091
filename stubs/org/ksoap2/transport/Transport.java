// Stand-in for org.ksoap2.transport.Transport (kSOAP2, not served): base of the SOAP transports;
// turns an envelope into request bytes and an answer stream back into the envelope's bodyIn.
package org.ksoap2.transport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

public abstract class Transport {
    protected String url;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public Transport(String url) {
        this.url = url;
    }

    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
        return envelope.write().getBytes("UTF-8");
    }

    protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(is, null);
        envelope.parse(p);
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    public abstract List call(String soapAction, SoapEnvelope envelope, List headers)
            throws IOException, XmlPullParserException;

    public abstract List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException;

    public abstract ServiceConnection getServiceConnection() throws IOException;
}
