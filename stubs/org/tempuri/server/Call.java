// Part of the replacement web-service server (stands in for the app's SOAP server): one operation
// call, its parameters as sent and the answer's children in the order they are put.
package org.tempuri.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {
    /** The operation (the Body element's local name). */
    public final String op;
    /** Parameters by local name; null for a nil element. */
    public final Map<String, String> params = new LinkedHashMap<>();
    final StringBuilder out = new StringBuilder();
    /** HTTP headers of the answer (name, value), such as Set-Cookie. */
    final List<String[]> headers = new ArrayList<>();

    Call(String op) {
        this.op = op;
    }

    /** The parameter's text; null when it is missing or nil. */
    public String get(String name) {
        return params.get(name);
    }

    public String get(String name, String otherwise) {
        String v = params.get(name);
        return v == null ? otherwise : v;
    }

    public int getInt(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Adds an HTTP header to the answer. */
    public Call header(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }

    /** Puts <opResult>code</opResult>. */
    public Call result(Object code) {
        return put(op + "Result", code);
    }

    /** Puts a child with the value's text (escaped); "" gives an empty element, null none. */
    public Call put(String name, Object value) {
        if (value == null)
            return this;
        String s = value.toString();
        if (s.isEmpty()) {
            out.append('<').append(name).append(" />");
            return this;
        }
        out.append('<').append(name).append('>');
        escape(out, s);
        out.append("</").append(name).append('>');
        return this;
    }

    static void escape(StringBuilder sb, String s) {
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
