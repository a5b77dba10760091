// Stands in for the web service's real address. The app's URLs name placeholder hosts (and fixed
// IPs in the ECG and thermometer modules); with the system property "ws.server" set to a base
// such as http://127.0.0.1:8080, map() sends each request to that base instead, keeping the path
// and query. Without the property every URL stays as written. The SOAP transports apply it where
// they open their connection (ServiceConnectionSE, SoapUtil); other HTTP clients call map() too.
package org.tempuri;

public final class ServerAddress {
    public static final String KEY = "ws.server";

    private ServerAddress() {
    }

    public static String map(String url) {
        String base = System.getProperty(KEY);
        if (base == null || base.isEmpty() || url == null)
            return url;
        int host = url.indexOf("://");
        if (host < 0)
            return url;
        int rest = host + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0)
            rest++;
        String tail = url.substring(rest);
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + (tail.startsWith("/") ? "" : "/") + tail;
    }
}
