// Part of the replacement web-service server (stands in for the app's SOAP server): what the
// measurement handlers share: record times as the app sends them, rows in date order, and the
// version-based sync answer.
package org.tempuri.server.asmx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.tempuri.server.Store;

final class Records {
    /** Per-user tables: weight, blood pressure and blood sugar records. */
    static final String WEIGHT = "weight", BP = "bloodPressure", BS = "bloodSugar";

    private Records() {
    }

    /** "yyyy-MM-ddTHH:mm[:ss]" or "yyyy/MM/dd HH:mm[:ss]" as "yyyy-MM-dd HH:mm:ss". */
    static String time(String t) {
        if (t == null)
            return "";
        t = t.trim().replace('T', ' ').replace('/', '-');
        return t.split(":").length == 2 ? t + ":00" : t;
    }

    /** The server's clock, as the LastUpdate of a changed row: "yyyy-MM-ddTHH:mm:ss". */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /** Live rows whose time field lies from start to end (both as the app sends them). */
    static List<Store.Row> between(Store.Table table, String field, String start, String end) {
        List<Store.Row> list = new ArrayList<>();
        String from = time(start), to = time(end);
        for (Store.Row r : table.rows()) {
            String t = r.data.get(field);
            if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0)
                list.add(r);
        }
        list.sort((a, b) -> a.data.get(field).compareTo(b.data.get(field)));
        return list;
    }

    /** An account's live weight records, oldest measurement first. */
    static List<Store.Row> weights(Store.Account a) {
        List<Store.Row> list = a.table(WEIGHT).rows();
        list.sort((x, y) -> x.data.get("measureDate").compareTo(y.data.get("measureDate")));
        return list;
    }

    /** Status of a row for the app's sync: A (live) or D (deleted). */
    static String status(Store.Row r) {
        return r.deleted ? "D" : "A";
    }

    /** The sync answer: [{"Maxversion": the table's version, key: JSON text of the changed rows}]. */
    static List<Map<String, String>> sync(Store.Table table, String key, String rowsJson) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("Maxversion", String.valueOf(table.version));
        m.put(key, rowsJson);
        return List.of(m);
    }

    /** A number field as sent, "" for a missing one. */
    static String num(String v) {
        return v == null ? "" : v.trim();
    }
}
