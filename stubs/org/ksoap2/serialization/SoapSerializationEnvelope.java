// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (kSOAP2, not served): writes a
// SoapObject request as the Body element and reads the answer element back as a SoapObject.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    final List<Marshal> marshals = new ArrayList<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        SoapObject o = (SoapObject) bodyOut;
        if (dotNet)
            sb.append('<').append(o.getName()).append(" xmlns=\"").append(o.namespace).append("\">");
        else
            sb.append("<n0:").append(o.getName()).append(" xmlns:n0=\"").append(o.namespace).append("\">");
        for (PropertyInfo p : o.properties) {
            if (p.value == null) {
                sb.append('<').append(p.name).append(" i:nil=\"true\" />");
                continue;
            }
            // No i:type attribute is written; kSOAP2 by default adds one such as i:type="d:string"
            // unless implicitTypes is set.
            sb.append('<').append(p.name).append('>');
            escape(sb, text(p.value));
            sb.append("</").append(p.name).append('>');
        }
        sb.append(dotNet ? "</" : "</n0:").append(o.getName()).append('>');
    }

    private String text(Object value) {
        for (Marshal m : marshals) {
            String s = m.writeInstance(value);
            if (s != null)
                return s;
        }
        return value.toString();
    }

    @Override
    protected Object readBody(XmlPullParser p) throws XmlPullParserException, IOException {
        return read(p, true);
    }

    /**
     * Reads the element the parser stands on: one with child elements becomes a SoapObject of its
     * children, one with text becomes that String, an empty one an empty SoapObject ("anyType{}").
     */
    private Object read(XmlPullParser p, boolean complex) throws XmlPullParserException, IOException {
        SoapObject o = new SoapObject(p.getNamespace(), p.getName());
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        while (true) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) {
                complex = true;
                String name = p.getName();
                o.addProperty(name, read(p, false));
            } else if (ev == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                break;
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        if (nil && !complex)
            return null;
        // A text element gives a String here; kSOAP2 gives a SoapPrimitive, whose toString is the
        // same text.
        return complex || text.length() == 0 ? o : text.toString();
    }
}
