// Part of the replacement web-service server (stands in for the DNA report site the main page's
// DNA button reaches): GET <URL>/<mappingId>/<product>/<ts>/<token> answers JSON {"s", "url"}:
// s "1" with the report's address when the token is the one FunctionBoard signed and at most a
// day old, "2" when it is older, "0" when it doesn't match any report.
package org.tempuri.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

public final class DnaReport {
    public static final String URL = "https://dna.health.example/WebService/DnaReport";
    private static final String PATH = "/WebService/DnaReport/";

    private DnaReport() {
    }

    /** The signature of a report link: SHA-256 of its parts and the store's secret, in hex. */
    public static String token(Store store, String mappingId, String product, String ts) {
        Store.Table secret = store.table("dnaSecret");
        if (secret.rows().isEmpty())
            secret.add(Map.of("key", UUID.randomUUID().toString()));
        String text = mappingId + "/" + product + "/" + ts + "/" + secret.rows().get(0).data.get("key");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers a report GET; false when the path is not a report link. */
    static boolean serve(HttpExchange ex, Store store) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(PATH))
            return false;
        String[] p = path.substring(PATH.length()).split("/");
        String body = "{\"s\":\"0\"}";
        synchronized (store) {
            if (p.length == 4)
                for (Store.Account a : store.accounts())
                    for (Store.Row r : a.table("DnaReports").rows())
                        if (p[0].equals(r.data.get("mappingId")) && p[1].equals(r.data.get("product"))
                                && p[3].equals(token(store, p[0], p[1], p[2]))) {
                            long age = System.currentTimeMillis() / 1000 - Long.parseLong(p[2]);
                            body = age > 86400 ? "{\"s\":\"2\"}" : "{\"s\":\"1\",\"url\":\"" + r.data.get("url") + "\"}";
                        }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return true;
    }
}
