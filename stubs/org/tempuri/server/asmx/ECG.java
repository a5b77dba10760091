// Replacement server (stands in for the app's SOAP server): ECG.asmx, the ECG box's heart-rhythm
// records (table ECGHR) and breathing-training records (table ECGBreath) of each user. Times are
// kept as sent (yyyy-MM-ddTHH:mm:ss) and answered as yyyy-MM-dd HH:mm:ss; a row's Status is A
// (added), U (updated) or D (deleted). Answers: 0 ok, 1 wrong user or password, 3 unknown record.
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class ECG extends Asmx {
    private static final String[] HR = {"RecordTime", "Heartbeat", "Pressure", "VitalityAge", "EmoIndex", "MacAddress", "Memo", "AppInfo"};
    private static final String[] BREATH = {"RecordTime", "RecordLevel", "TrainingTime", "AvgHR", "MaxHR", "MinHR", "MacAddress", "Memo", "AppInfo"};

    /** id, password, RecordTime, Heartbeat, Pressure, VitalityAge, EmoIndex, MacAddress, Memo, AppInfo: 0 with ServerId. */
    public void AddECGHRRecord(Call c) {
        add(c, "ECGHR", HR);
    }

    /** The fields of AddECGHRRecord (MacAddress aside) and ECGHRId: 0, or 3 when there is no such record. */
    public void UpdateECGHRRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> data = fields(c, HR);
        data.remove("MacAddress");
        data.put("Status", "U");
        data.put("LastUpdate", now());
        c.result(a.table("ECGHR").update(c.getInt("ECGHRId", -1), data) == null ? 3 : 0);
    }

    /** id, password: 0 with Version, the version of the user's heart-rhythm records. */
    public void GetECGHRRecordVersion(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("Version", "");
            return;
        }
        c.result(0).put("Version", a.table("ECGHR").version);
    }

    /** id, password, Version: 0 with the count and size (KB) of the records changed since that version. */
    public void GetECGHRRecordCountByVersion(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonECGHRCount", 0).put("jsonECGHRCost", 0);
            return;
        }
        List<Store.Row> rows = a.table("ECGHR").since(version(c.get("Version")));
        c.result(0).put("jsonECGHRCount", rows.size()).put("jsonECGHRCost", cost(rows));
    }

    /** id / userAccount, password, Version: 0 with jsonSyncECGHR [{Maxversion, jsonECGHR: the changed records}]. */
    public void SyncECGHRRecord(Call c) {
        sync(c, "ECGHR", "ECGHRId", "jsonSyncECGHR", "jsonECGHR");
    }

    /** id, password, StartDate, EndDate, strId: count and size of the records in range that strId doesn't list. */
    public void GetECGHRRecordCountByDate(Call c) {
        count(c, "ECGHR", "jsonECGHRCount", "jsonECGHRCost");
    }

    /** id, password, StartDate, EndDate, strId: 0 with jsonECGHR, the records in range that strId doesn't list. */
    public void GetECGHRRecordByDate(Call c) {
        byDate(c, "ECGHR", "ECGHRId", "jsonECGHR");
    }

    /** id, password, RecordTime, RecordLevel, TrainingTime, AvgHR, MaxHR, MinHR, MacAddress, Memo, AppInfo: 0 with ServerId. */
    public void AddECGBreathRecord(Call c) {
        add(c, "ECGBreath", BREATH);
    }

    /** id, password, StartDate, EndDate, strId: count and size of the training records in range. */
    public void GetECGBreathRecordCountByDate(Call c) {
        count(c, "ECGBreath", "jsonECGBreathCount", "jsonECGBreathCost");
    }

    /** id, password, StartDate, EndDate, strId: 0 with jsonECGBreath, the training records in range. */
    public void GetECGBreathRecord(Call c) {
        byDate(c, "ECGBreath", "ECGBreathId", "jsonECGBreath");
    }

    private void add(Call c, String table, String[] names) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("ServerId", 0);
            return;
        }
        Map<String, String> data = fields(c, names);
        data.put("Status", "A");
        data.put("LastUpdate", now());
        c.result(0).put("ServerId", a.table(table).add(data).id);
    }

    private void sync(Call c, String table, String idName, String answer, String listName) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put(answer, "");
            return;
        }
        Store.Table t = a.table(table);
        Map<String, Object> batch = new LinkedHashMap<>();
        batch.put("Maxversion", String.valueOf(t.version));
        batch.put(listName, rows(t.since(version(c.get("Version"))), idName));
        c.result(0).put(answer, json(List.of(batch)));
    }

    private void count(Call c, String table, String countName, String costName) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put(countName, 0).put(costName, 0);
            return;
        }
        List<Store.Row> rows = inRange(a.table(table), c);
        c.result(0).put(countName, rows.size()).put(costName, cost(rows));
    }

    private void byDate(Call c, String table, String idName, String answer) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put(answer, "");
            return;
        }
        c.result(0).put(answer, json(rows(inRange(a.table(table), c), idName)));
    }

    static Map<String, String> fields(Call c, String[] names) {
        Map<String, String> data = new LinkedHashMap<>();
        for (String n : names)
            data.put(n, c.get(n, ""));
        return data;
    }

    /** The rows as the app reads them: server id, fields, time as yyyy-MM-dd HH:mm:ss, D for deleted ones. */
    static List<Map<String, String>> rows(List<Store.Row> list, String idName) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Store.Row r : list) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put(idName, String.valueOf(r.id));
            m.putAll(r.data);
            m.put("RecordTime", time(r.data.get("RecordTime")));
            if (r.deleted)
                m.put("Status", "D");
            out.add(m);
        }
        return out;
    }

    /** Live rows whose RecordTime lies in [StartDate, EndDate], less those whose id strId lists. */
    static List<Store.Row> inRange(Store.Table t, Call c) {
        String from = time(c.get("StartDate", "")), to = time(c.get("EndDate", ""));
        List<String> known = Arrays.asList(c.get("strId", "").split(","));
        List<Store.Row> out = new ArrayList<>();
        for (Store.Row r : t.rows()) {
            String when = time(r.data.get("RecordTime"));
            if (when.compareTo(from) >= 0 && when.compareTo(to) <= 0 && !known.contains(String.valueOf(r.id)))
                out.add(r);
        }
        return out;
    }

    static String time(String t) {
        return t == null ? "" : t.replace('T', ' ');
    }

    static int version(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException none) {
            return 0;
        }
    }

    /** Size of the answer in KB, as the app shows it before a download. */
    static double cost(List<Store.Row> rows) {
        return rows.size() * 0.2;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }
}
