// Replacement server (stands in for the app's SOAP server): Loyalty.asmx, the points program.
// A member's points are rows of the user's table "Points" (TypeID 1 earned / 2 used, RuleID,
// RecordTime yyyy-MM-dd HH:mm:ss, Point, EXPDate yyyy/MM/dd HH:mm:ss, PurchaseOrderNumber); the
// rules are the store-wide table "PointRules" (RuleID, RuleDesc, Code = language, MDt) and the
// rules page per language "PointRuleUrl" (Code, url).
package org.tempuri.server.asmx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Loyalty extends Asmx {
    private static int sum(Store.Account a, String typeId) {
        int sum = 0;
        for (Store.Row r : a.table("Points").rows())
            if (typeId.equals(r.data.get("TypeID")))
                sum += Math.abs(Integer.parseInt(r.data.get("Point")));
        return sum;
    }

    /** The member's balance: points earned less points used. */
    static int total(Store.Account a) {
        return sum(a, "1") - sum(a, "2");
    }

    /** Rows of one type in the date window (yyyy-MM-dd, both days included) changed after version, newest first. */
    private static List<Map<String, Object>> window(Store.Account a, String typeId, String start, String end, int version) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : a.table("Points").rows()) {
            String day = r.data.get("RecordTime").substring(0, 10);
            if (!typeId.equals(r.data.get("TypeID")) || day.compareTo(start) < 0 || day.compareTo(end) > 0 || r.version <= version)
                continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Seq", r.id);
            for (String k : new String[] {"TypeID", "RuleID", "RecordTime", "Point", "EXPDate", "PurchaseOrderNumber"})
                m.put(k, r.data.getOrDefault(k, ""));
            m.put("VersionCol", String.valueOf(r.version));
            list.add(m);
        }
        list.sort((x, y) -> ((String) y.get("RecordTime")).compareTo((String) x.get("RecordTime")));
        return list;
    }

    private static int before(Store.Account a, String typeId, String start) {
        int n = 0;
        for (Store.Row r : a.table("Points").rows())
            if (typeId.equals(r.data.get("TypeID")) && r.data.get("RecordTime").compareTo(start) < 0)
                n++;
        return n;
    }

    /**
     * id, password, startDate, endDate, rowVersion: 0 with the balance (pointTotal), points earned
     * and used (rewardTotal, redeemTotal), the records of the window newer than rowVersion
     * (jsonRewards, jsonRedeems), how many records lie before it (rewardMore, redeemMore) and the
     * points still to expire by date (jsonEXPPoints); 2 auth.
     */
    public void GetPointInfo(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        String start = c.get("startDate", ""), end = c.get("endDate", "");
        int version = c.getInt("rowVersion", 0);
        List<Map<String, Object>> rewards = window(a, "1", start, end, version), redeems = window(a, "2", start, end, version);
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        Map<String, Integer> expiring = new TreeMap<>();
        for (Store.Row r : a.table("Points").rows())
            if ("1".equals(r.data.get("TypeID")) && r.data.getOrDefault("EXPDate", "").compareTo(now) > 0)
                expiring.merge(r.data.get("EXPDate"), Integer.parseInt(r.data.get("Point")), Integer::sum);
        List<Map<String, Object>> exp = new ArrayList<>();
        expiring.forEach((date, points) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("EXPDate", date);
            m.put("Points", String.valueOf(points));
            exp.add(m);
        });
        c.result(0).put("pointTotal", total(a)).put("rewardTotal", sum(a, "1")).put("redeemTotal", sum(a, "2"))
                .put("rewardMore", before(a, "1", start)).put("redeemMore", before(a, "2", start))
                .put("jsonRewards", rewards.isEmpty() ? "" : json(rewards))
                .put("jsonRedeems", redeems.isEmpty() ? "" : json(redeems))
                .put("jsonEXPPoints", exp.isEmpty() ? "" : json(exp));
    }

    /** id, password, lastUpdated: 0 with jsonRecords, the rules changed after lastUpdated [{RuleID, RuleDesc, MDt, Code}]; 2 auth. */
    public void GetRuleInfo(Call c) {
        if (user(c) == null) {
            c.result(2);
            return;
        }
        String since = c.get("lastUpdated", "").replace('T', ' ');
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : store.table("PointRules").rows())
            if (r.data.getOrDefault("MDt", "").replace('T', ' ').compareTo(since) > 0) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : new String[] {"RuleID", "RuleDesc", "MDt", "Code"})
                    m.put(k, r.data.getOrDefault(k, ""));
                list.add(m);
            }
        c.result(0).put("jsonRecords", list.isEmpty() ? "" : json(list));
    }

    /** id, password, language: 0 with url, the rules page in that language (else en-us; empty when none); 2 auth. */
    public void GetRuleURL(Call c) {
        if (user(c) == null) {
            c.result(2);
            return;
        }
        String url = "", english = "";
        for (Store.Row r : store.table("PointRuleUrl").rows()) {
            if (r.data.get("Code").equalsIgnoreCase(c.get("language", "")))
                url = r.data.get("url");
            if (r.data.get("Code").equalsIgnoreCase("en-us"))
                english = r.data.get("url");
        }
        c.result(0).put("url", url.isEmpty() ? english : url);
    }

    /** id, password, RuleId, TypeId: 0 with Points, the member's balance; 2 auth. */
    public void GetPoints(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(0).put("Points", total(a));
    }
}
