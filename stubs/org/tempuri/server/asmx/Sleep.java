// Replacement server (stands in for the app's SOAP server): Sleep.asmx. A user's analysed nights
// ("Sleep": startTime, endTime, minutes per state, sleepRawData) and the bands' raw sleep data
// ("OriginalSleep": Utc, OriginalSleepRecord).
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Sleep extends Asmx {

    private static Map<String, String> night(Call c) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[] {"startTime", "endTime", "deepMinutes", "lightMinutes", "awakeMinutes", "sleepRawData",
                "MacAddress", "DeviceType"})
            m.put(k, c.get(k, ""));
        m.put("startTime", m.get("startTime").replace("T", " "));
        m.put("endTime", m.get("endTime").replace("T", " "));
        return m;
    }

    /** A new night: 0 and serverId; 3 and the serverId of the night with the same start; 1 auth. */
    public void AddSleepRecordsV4(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> n = night(c);
        for (Store.Row r : a.table("Sleep").rows())
            if (r.data.get("startTime").equals(n.get("startTime"))) {
                c.result(3).put("serverId", r.id);
                return;
            }
        c.result(0).put("serverId", a.table("Sleep").add(n).id);
    }

    /** The night serverId takes the values sent: 0; 1 auth; 3 no such night. */
    public void UpdateSleepRecords(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        c.result(a.table("Sleep").update(c.getInt("serverId", 0), night(c)) != null ? 0 : 3);
    }

    private static List<Store.Row> notHeld(Store.Table t, String strId) {
        Set<String> held = HistoryRecord.ids(strId);
        List<Store.Row> list = new ArrayList<>();
        for (Store.Row r : t.rows())
            if (!held.contains(String.valueOf(r.id)))
                list.add(r);
        return list;
    }

    /** id, password, strId (the nights the phone holds): sleepCount and sleepCost of the others. */
    public void GetSleepRecordCount(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        int n = notHeld(a.table("Sleep"), c.get("strId")).size();
        c.result(0).put("sleepCount", n).put("sleepCost", HistoryRecord.cost(n));
    }

    /** id, password, strId: jsonSleep, the nights the phone lacks. */
    public void GetSleepRecordsV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonSleep", "");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : notHeld(a.table("Sleep"), c.get("strId"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("serverid", r.id);
            m.putAll(r.data);
            list.add(m);
        }
        c.result(0).put("jsonSleep", json(list));
    }

    /** id, password, Utc, OriginalSleeps: 0 and serverId; 1 auth. */
    public void AddOriginalSleepRecords(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("Utc", c.get("Utc", ""));
        m.put("OriginalSleepRecord", c.get("OriginalSleeps", ""));
        c.result(0).put("serverId", a.table("OriginalSleep").add(m).id);
    }

    /** id, password, serverId: 0; 1 auth; 3 no such record. */
    public void DeleteOriginalSleepRecords(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        c.result(a.table("OriginalSleep").delete(c.getInt("serverId", 0)) ? 0 : 3);
    }

    /** id, password, strId: jsonOriginalSleep [{ServerId, Utc, OriginalSleepRecord}] the phone lacks. */
    public void GetOriginalSleepRecords(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonOriginalSleep", "");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : notHeld(a.table("OriginalSleep"), c.get("strId"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ServerId", String.valueOf(r.id));
            m.putAll(r.data);
            list.add(m);
        }
        c.result(0).put("jsonOriginalSleep", json(list));
    }
}
