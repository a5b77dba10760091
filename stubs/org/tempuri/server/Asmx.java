// Part of the replacement web-service server (stands in for the app's SOAP server): base of the
// handlers. A handler is the class org.tempuri.server.asmx.<Name> for /WebService/<Name>.asmx
// (name matched ignoring case); each public method void <Operation>(Call) answers that operation.
package org.tempuri.server;

import java.util.List;
import java.util.Map;

public abstract class Asmx {
    /** The server's data; set before the first call. */
    protected Store store;

    /**
     * The caller's account: the user name from id / userAccount / UserAccount / Username /
     * username / UserName with the password from password / Password; null when they don't match.
     */
    protected Store.Account user(Call c) {
        String name = c.get("id");
        for (String key : new String[] {"userAccount", "UserAccount", "Username", "username", "UserName"})
            if (name == null)
                name = c.get(key);
        String pwd = c.get("password", c.get("Password"));
        return name == null || pwd == null ? null : store.login(name, pwd);
    }

    /** JSON text of maps, lists, strings, numbers, booleans and null. */
    protected static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        json(sb, v);
        return sb.toString();
    }

    private static void json(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                json(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch == '\n') sb.append("\\n");
                else if (ch == '\r') sb.append("\\r");
                else if (ch == '\t') sb.append("\\t");
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }

    /** A .NET DataSet as XML text: <NewDataSet><rowTag>fields...</rowTag>...</NewDataSet>. */
    protected static String dataSet(String rowTag, List<? extends Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("<NewDataSet>");
        for (Map<String, String> row : rows) {
            sb.append('<').append(rowTag).append('>');
            for (Map.Entry<String, String> e : row.entrySet()) {
                sb.append('<').append(e.getKey()).append('>');
                Call.escape(sb, e.getValue() == null ? "" : e.getValue());
                sb.append("</").append(e.getKey()).append('>');
            }
            sb.append("</").append(rowTag).append('>');
        }
        return sb.append("</NewDataSet>").toString();
    }
}
