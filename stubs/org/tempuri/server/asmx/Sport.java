// Replacement server (stands in for the app's SOAP server): Sport.asmx, the band's step records
// (user table "Sport", one row per record time, fields as GetSportImageRecordV3 answers them) and
// the step target ("SportConfig", one row).
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Sport extends Asmx {

    /**
     * id, password, sportType, recordData (JSON [{recordTime, footSteps, sportMinutes, distance,
     * calorie}]), memo, autoMeasure: each record is added, or replaces the one of the same time.
     * 0 with storedRecords [{recordTime, serverId}]; 1 auth; 3 unreadable data.
     */
    public void AddRingRecords(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("storedRecords", "");
            return;
        }
        List<Map<String, String>> data;
        try {
            data = objects(c.get("recordData", ""));
        } catch (RuntimeException e) {
            c.result(3).put("storedRecords", "");
            return;
        }
        Store.Table t = a.table("Sport");
        List<Map<String, Object>> stored = new ArrayList<>();
        for (Map<String, String> o : data) {
            String time = o.get("recordTime").replace("-", "/").replace("T", " ");
            Map<String, String> r = new LinkedHashMap<>();
            r.put("Type", c.get("sportType", ""));
            r.put("TypeName", "");
            r.put("Remark", c.get("memo", ""));
            r.put("Calorie", o.getOrDefault("calorie", "0"));
            r.put("RunMinutes", o.getOrDefault("sportMinutes", "0"));
            r.put("RecordTime", time);
            r.put("Distance", o.getOrDefault("distance", "0"));
            r.put("FootSteps", o.getOrDefault("footSteps", "0"));
            r.put("AutoMeasure", c.get("autoMeasure", "Y"));
            Store.Row row = null;
            for (Store.Row old : t.rows())
                if (time.equals(old.data.get("RecordTime")))
                    row = t.update(old.id, r);
            if (row == null)
                row = t.add(r);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("recordTime", time.replace("/", "-").replace(" ", "T"));
            s.put("serverId", row.id);
            stored.add(s);
        }
        c.result(0).put("storedRecords", json(stored));
    }

    /** id, password, targetFootSteps, remindInterval, ...: keeps them as the account's one config. 0; 1 auth. */
    public void UploadAutoSportConfigRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> cfg = new LinkedHashMap<>();
        for (String k : new String[] {"targetFootSteps", "remindInterval", "remindStartTime", "remindEndTime", "remindLED",
                "remindShock", "successiveMeasure"})
            cfg.put(Character.toUpperCase(k.charAt(0)) + k.substring(1), c.get(k, ""));
        Store.Table t = a.table("SportConfig");
        for (Store.Row r : t.rows())
            t.delete(r.id);
        t.add(cfg);
        c.result(0);
    }

    /** The fields AddRecord_L10N and UpdateRecord send, under the names the downloads answer. */
    private static Map<String, String> record(Call c) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("Type", c.get("sportType", ""));
        r.put("TypeName", "");
        r.put("Remark", c.get("memo", ""));
        r.put("Calorie", c.get("calorie", "0"));
        r.put("RunMinutes", c.get("sportMinutes", "0"));
        r.put("RecordTime", c.get("recordTime", "").replace("-", "/").replace("T", " "));
        r.put("Distance", c.get("distance", "0"));
        r.put("FootSteps", c.get("footSteps", "0"));
        r.put("AutoMeasure", c.get("autoMeasure", "N"));
        for (int i = 1; i <= 9; i++)
            if (c.get("img" + i) != null)
                r.put("Img" + i, c.get("img" + i));
        return r;
    }

    /** id, password, sportType, sportMinutes, recordTime, distance, footSteps, calorie, autoMeasure, memo, img1..9: 0 with serverId; 1 auth. */
    public void AddRecord_L10N(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        c.result(0).put("serverId", a.table("Sport").add(record(c)).id);
    }

    /** The same with sportId: 0; 1 auth or no such record. */
    public void UpdateRecord(Call c) {
        Store.Account a = user(c);
        if (a == null || a.table("Sport").update(c.getInt("sportId", -1), record(c)) == null) {
            c.result(1);
            return;
        }
        c.result(0);
    }

    /** id, password, sportRecordId: 0 with url, where the record's first photo is served; 1 auth; 3 no such record. */
    public void GetSportPhotoUrl(Call c) {
        Store.Account a = user(c);
        Store.Row r = a == null ? null : a.table("Sport").get(c.getInt("sportRecordId", -1));
        if (r == null) {
            c.result(a == null ? 1 : 3);
            return;
        }
        c.result(0).put("url", "/WebService/SportPhoto/" + a.userId + "/" + r.id + ".jpg");
    }

    /** Types 2115 to 2141: records of the exercise machines, whose remark is their detail as JSON. */
    static boolean isMachine(String type) {
        try {
            int t = Integer.parseInt(type);
            return t >= 2115 && t <= 2141;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * HTTP GET, sportId, key (the owner's user id and the first two parts of the record time, as the
     * app builds it), autoMeasure: the detail
     * (remark) of that machine record; "" when the key doesn't match.
     */
    public void GetSportRecordDetail(Call c) {
        int id = c.getInt("sportId", -1);
        String key = c.get("key", "");
        for (Store.Account a : store.accounts()) {
            Store.Row r = a.table("Sport").get(id);
            if (r == null)
                continue;
            String[] parts = (r.data.getOrDefault("RecordTime", "") + "/").split("/");
            if (parts.length > 1 && key.equals(a.userId + parts[0] + parts[1])) {
                c.result(r.data.getOrDefault("Remark", ""));
                return;
            }
        }
        c.result("");
    }

    /** A JSON array of flat objects with string or number values, e.g. [{"a":"1","b":2}]. */
    static List<Map<String, String>> objects(String text) {
        List<Map<String, String>> list = new ArrayList<>();
        int[] i = {skip(text, 0)};
        expect(text, i, '[');
        while (text.charAt(i[0]) != ']') {
            expect(text, i, '{');
            Map<String, String> o = new LinkedHashMap<>();
            while (text.charAt(i[0]) != '}') {
                String k = value(text, i);
                expect(text, i, ':');
                o.put(k, value(text, i));
                if (text.charAt(i[0]) == ',') expect(text, i, ',');
            }
            expect(text, i, '}');
            list.add(o);
            if (text.charAt(i[0]) == ',') expect(text, i, ',');
        }
        return list;
    }

    private static int skip(String t, int i) {
        while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        return i;
    }

    private static void expect(String t, int[] i, char ch) {
        if (t.charAt(i[0]) != ch) throw new IllegalArgumentException("expected " + ch + " at " + i[0]);
        i[0] = skip(t, i[0] + 1);
    }

    private static String value(String t, int[] i) {
        StringBuilder sb = new StringBuilder();
        int j = i[0];
        if (t.charAt(j) == '"') {
            for (j++; t.charAt(j) != '"'; j++) {
                if (t.charAt(j) == '\\') j++;
                sb.append(t.charAt(j));
            }
            j++;
        } else {
            while (",}]: ".indexOf(t.charAt(j)) < 0) sb.append(t.charAt(j++));
        }
        i[0] = skip(t, j);
        return sb.toString();
    }
}
