// Replacement server (stands in for the app's SOAP server): Temperature.asmx, the thermometer
// readings of each user (table TR). Times are kept as sent (yyyy-MM-ddTHH:mm:ss) and answered as
// yyyy-MM-dd HH:mm:ss; a row's Status is A, U or D. Answers: 0 ok, 1 wrong user or password,
// 3 unknown record.
package org.tempuri.server.asmx;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Temperature extends Asmx {
    /** Parameter names as sent, and the names the answers use for them. */
    private static final String[][] FIELDS = {{"recordTime", "RecordTime"}, {"Degrees", "Degrees"}, {"MeasureType", "MeasureType"},
            {"MeasureUnit", "MeasureUnit"}, {"MacAddress", "MacAddress"}, {"DeviceType", "DeviceType"},
            {"autoMeasure", "autoMeasure"}, {"memo", "Memo"}};

    /** id, password, recordTime, Degrees, MeasureType, MeasureUnit, MacAddress, DeviceType, autoMeasure, memo: 0 with serverId. */
    public void AddRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("serverId", 0);
            return;
        }
        Map<String, String> data = fields(c);
        data.put("Status", "A");
        c.result(0).put("serverId", a.table("TR").add(data).id);
    }

    /** serverId and the fields of AddRecordV2 (MacAddress, DeviceType aside): 0, or 3 when there is no such reading. */
    public void UpdateRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> data = fields(c);
        data.remove("MacAddress");
        data.remove("DeviceType");
        data.put("Status", "U");
        c.result(a.table("TR").update(c.getInt("serverId", -1), data) == null ? 3 : 0);
    }

    /** id, password, TServerId: 0, or 3 when there is no such reading. */
    public void DeleteRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Table t = a.table("TR");
        int id = c.getInt("TServerId", -1);
        if (t.get(id) == null) {
            c.result(3);
            return;
        }
        t.update(id, Map.of("Status", "D", "LastUpdate", ECG.now()));
        t.delete(id);
        c.result(0);
    }

    /** id, password: 0 with Version. */
    public void GetTRecordVersion(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("Version", "");
            return;
        }
        c.result(0).put("Version", a.table("TR").version);
    }

    /** id, password, version: 0 with the count and size (KB) of the readings changed since then. */
    public void GetTRecordCountByVersion(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonTCount", 0).put("jsonTCost", 0);
            return;
        }
        List<Store.Row> rows = a.table("TR").since(ECG.version(c.get("version")));
        c.result(0).put("jsonTCount", rows.size()).put("jsonTCost", ECG.cost(rows));
    }

    /** id, password, StartDate, EndDate, strId: count and size of the readings in range that strId doesn't list. */
    public void GetTRecordCountByDate(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonTCount", 0).put("jsonTCost", 0);
            return;
        }
        List<Store.Row> rows = ECG.inRange(a.table("TR"), c);
        c.result(0).put("jsonTCount", rows.size()).put("jsonTCost", ECG.cost(rows));
    }

    /** id, password, StartDate, EndDate, strId: 0 with jsonTR, the readings in range that strId doesn't list. */
    public void GetTRRecordByDate(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonTR", "");
            return;
        }
        c.result(0).put("jsonTR", json(ECG.rows(ECG.inRange(a.table("TR"), c), "TRId")));
    }

    /** userAccount, password, Version: 0 with jsonSyncTR [{Maxversion, jsonTR: the readings changed since}]. */
    public void SyncTRRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonSyncTR", "");
            return;
        }
        Store.Table t = a.table("TR");
        Map<String, Object> batch = new LinkedHashMap<>();
        batch.put("Maxversion", String.valueOf(t.version));
        batch.put("jsonTR", ECG.rows(t.since(ECG.version(c.get("Version"))), "TRId"));
        c.result(0).put("jsonSyncTR", json(List.of(batch)));
    }

    private static Map<String, String> fields(Call c) {
        Map<String, String> data = new LinkedHashMap<>();
        for (String[] f : FIELDS)
            data.put(f[1], c.get(f[0], ""));
        data.put("LastUpdate", ECG.now());
        return data;
    }
}
