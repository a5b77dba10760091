// Replacement server (stands in for the app's SOAP server): HeartRate.asmx. A user's heart-rate
// days ("HeartRate": RecordTime yyyy-MM-dd, HR the day's 288 five-minute values, LastUpdated).
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class HeartRate extends Asmx {

    private static Map<String, String> day(Call c) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("RecordTime", c.get("RecordTime", "").replace("/", "-"));
        m.put("HR", c.get("HR", ""));
        m.put("LastUpdated", SP.now());
        return m;
    }

    private void stored(Call c, Store.Row r) {
        c.result(0).put("ServerId", r.id).put("LastUpdated", r.data.get("LastUpdated"));
    }

    /** UserAccount, Password, RecordTime, HR: a new day, or the day already held takes HR. 0, ServerId, LastUpdated; 1 auth. */
    public void AddHeartRateRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Table t = a.table("HeartRate");
        Map<String, String> d = day(c);
        for (Store.Row r : t.rows())
            if (r.data.get("RecordTime").equals(d.get("RecordTime"))) {
                stored(c, t.update(r.id, d));
                return;
            }
        stored(c, t.add(d));
    }

    /** As AddHeartRateRecord for the day ServerId; 3 when there is no such day. */
    public void UpdateHeartRateRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Row r = a.table("HeartRate").update(c.getInt("ServerId", 0), day(c));
        if (r == null)
            c.result(3);
        else
            stored(c, r);
    }

    /** The days the phone lacks or holds in an older state, by its jsonHRandLastUpdated [{HRId, LastUpdated}]. */
    private List<Store.Row> newer(Store.Account a, String held) {
        Map<String, String> phone = new HashMap<>();
        if (held != null && held.trim().startsWith("["))
            for (Map<String, String> o : Sport.objects(held))
                phone.put(o.get("HRId"), o.get("LastUpdated"));
        List<Store.Row> list = new ArrayList<>();
        for (Store.Row r : a.table("HeartRate").rows())
            if (!r.data.get("LastUpdated").equals(phone.get(String.valueOf(r.id))))
                list.add(r);
        return list;
    }

    public void HeartRateRecordCount(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        int n = newer(a, c.get("jsonHRandLastUpdated")).size();
        c.result(0).put("count", n).put("cost", HistoryRecord.cost(n));
    }

    /** jsonHRdata [{ServerId, RecordTime, HR, LastUpdated}] of the days the phone lacks. */
    public void DownloadHeartRateRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonHRdata", "");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : newer(a, c.get("jsonHRandLastUpdated"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ServerId", r.id);
            m.put("RecordTime", r.data.get("RecordTime") + "T00:00:00");
            m.put("HR", r.data.get("HR"));
            m.put("LastUpdated", r.data.get("LastUpdated"));
            list.add(m);
        }
        c.result(0).put("jsonHRdata", json(list));
    }
}
