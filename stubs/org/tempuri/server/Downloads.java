// Part of the replacement web-service server (stands in for the app's SOAP server): files the
// server hands out by plain GET, such as profile photos. Handlers publish a file under a path;
// SoapServer serves it at that path.
package org.tempuri.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Downloads {
    private Downloads() {
    }

    /** Serves the file at path (e.g. /ProfileImages/amy_1.jpg) from base64 data, replacing an older one. */
    public static void publish(Store store, String path, String base64) {
        Store.Table files = store.table("files");
        for (Store.Row r : files.rows())
            if (path.equals(r.data.get("path")))
                files.delete(r.id);
        Map<String, String> file = new LinkedHashMap<>();
        file.put("path", path);
        file.put("data", base64);
        files.add(file);
    }

    /** Answers a GET of a published file; false when there is none at that path. */
    static boolean serve(HttpExchange ex, Store store) throws IOException {
        byte[] bytes = null;
        synchronized (store) {
            for (Store.Row r : store.table("files").rows())
                if (ex.getRequestURI().getPath().equals(r.data.get("path")))
                    bytes = Base64.getMimeDecoder().decode(r.data.get("data"));
        }
        if (bytes == null)
            return false;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return true;
    }
}
