// Stand-in for org.ksoap2.SoapEnvelope (kSOAP2, not served): only the members the app calls, plus
// the SOAP 1.1 envelope writing and reading that its transports need.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The answer: the element inside Body (a SoapObject, or a SoapFault). */
    public Object bodyIn;
    /** The request object written into Body. */
    public Object bodyOut;
    /** .NET style: the request's children are written in the operation's namespace. */
    public boolean dotNet;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The whole request document. */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header /><v:Body>");
        writeBody(sb);
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    /**
     * Writes nothing, so a plain SoapEnvelope sends an empty Body; kSOAP2's SoapEnvelope writes
     * bodyOut as a kDOM Node.
     */
    protected void writeBody(StringBuilder sb) {
    }

    /** Reads an answer document; bodyIn becomes the Body's element, or a SoapFault. */
    public void parse(XmlPullParser p) throws XmlPullParserException, IOException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName()))
            skip(p);
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        if (p.nextTag() != XmlPullParser.START_TAG) {
            bodyIn = null;
            return;
        }
        if ("Fault".equals(p.getName()) && ENV.equals(p.getNamespace()))
            bodyIn = readFault(p);
        else
            bodyIn = readBody(p);
    }

    /** Reads the element the parser stands on (START_TAG) up to its END_TAG. */
    protected Object readBody(XmlPullParser p) throws XmlPullParserException, IOException {
        // Skips the element and leaves bodyIn null; kSOAP2's SoapEnvelope keeps the Body's element
        // as a kDOM Node.
        skip(p);
        return null;
    }

    private SoapFault readFault(XmlPullParser p) throws XmlPullParserException, IOException {
        String code = null, string = null;
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String name = p.getName();
            if ("faultcode".equals(name))
                code = p.nextText();
            else if ("faultstring".equals(name))
                string = p.nextText();
            else
                skip(p);
        }
        return new SoapFault(code, string);
    }

    protected static void skip(XmlPullParser p) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG)
                depth++;
            else if (ev == XmlPullParser.END_TAG)
                depth--;
            else if (ev == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("unexpected end of document");
        }
    }

    protected static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '\r') sb.append("&#13;");
            else sb.append(c);
        }
    }
}
