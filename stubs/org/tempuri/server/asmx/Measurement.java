// Replacement server (stands in for the app's SOAP server): Measurement.asmx. The user's unit and
// other settings are kept as account fields named as SetUserSettingV4 sends them (SetWeight...);
// weight records are the user's table "weight" (see Records).
package org.tempuri.server.asmx;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Measurement extends Asmx {
    /** id, password, SetBloodPressure, SetGlucose, SetWeight, ...: stores them; 0, or 1 (auth). */
    public void SetUserSettingV4(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        c.params.forEach((k, v) -> {
            if (k.startsWith("Set") && v != null)
                a.fields.put(k, v);
        });
        c.result(0);
    }

    /** id, password: 0 with jsonUserSetData [{"SetBloodPressure":..,...}], empty when never set. */
    public void GetUserSettingV3(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> set = new LinkedHashMap<>();
        a.fields.forEach((k, v) -> {
            if (k.startsWith("Set"))
                set.put(k, v);
        });
        c.result(0).put("jsonUserSetData", set.isEmpty() ? "" : json(List.of(set)));
    }

    /** id, password: the plan's starting weight, bodyFat (fraction), waistline, buttocks. */
    public void GetBeginingData(Call c) {
        body(c, "Ft");
    }

    /** id, password: the plan's target values, as GetBeginingData. */
    public void GetTargetData(Call c) {
        body(c, "Tg");
    }

    private void body(Call c, String prefix) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> plan = Plan.current(a);
        c.result(0);
        for (String k : new String[] {"Weight", "BodyFat", "Waistline", "Buttocks"})
            c.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), plan == null ? "" : plan.getOrDefault(prefix + k, ""));
    }

    private static final String[] WEIGHT_FIELDS = {"weight", "bodyFat", "waistline", "buttocks", "RateOfBone",
            "SoftLeanMass", "TotalBodyWater", "Impedance", "MacAddress", "DeviceType", "BMR", "VisceralFat",
            "PhysicalAge", "autoMeasure", "Protein"};

    /** id, password, measureDate, weight, bodyFat, ...: adds a weight record; 0 with serverId, or 2 (auth). */
    public void AddRecord_L10NV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(0).put("serverId", a.table(Records.WEIGHT).add(weight(c)).id);
    }

    /** id, password, WeightId, measureDate, weight, ...: 0, 2 (auth) or 3 (no such record). */
    public void UpdateRecordV4(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        Map<String, String> data = weight(c);
        data.keySet().removeIf(k -> !c.params.containsKey(k) && !k.equals("LastUpdate"));
        c.result(a.table(Records.WEIGHT).update(c.getInt("WeightId", -1), data) == null ? 3 : 0);
    }

    /** id, password, MServerId: 0, 2 (auth) or 3 (no such record). */
    public void DeleteRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(a.table(Records.WEIGHT).delete(c.getInt("MServerId", -1)) ? 0 : 3);
    }

    /** id, password: 0 with Version, the version of the user's weight records. */
    public void GetMRecordVersion(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(0).put("Version", a.table(Records.WEIGHT).version);
    }

    /**
     * id, password: 0 with measureInfo, the plan summary as an HTML table (day and week of the
     * plan, days with a weight record, then latest weight, body fat, waistline and buttocks each
     * with the change since the plan's start); 4 without a plan, 2 (auth).
     */
    public void GetMeasureInfo(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        Map<String, String> plan = Plan.current(a);
        if (plan == null) {
            c.put("measureInfo", "").result(4);
            return;
        }
        List<Store.Row> rows = Records.weights(a);
        Map<String, String> last = rows.isEmpty() ? new HashMap<>() : rows.get(rows.size() - 1).data;
        Set<String> days = new HashSet<>();
        for (Store.Row r : rows)
            days.add(r.data.get("measureDate").substring(0, 10));
        int day = 1;
        try {
            long start = new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(plan.getOrDefault("startDate", "").replace('-', '/')).getTime();
            day = (int) ((System.currentTimeMillis() - start) / 86400000L) + 1;
        } catch (Exception e) {
            // no start date: the first day
        }
        StringBuilder html = new StringBuilder("<table><tr><td>Plan</td><td>");
        html.append("<td><span>").append(day).append("</span><span>/</span><span>").append((day - 1) / 7 + 1).append("</span></td>");
        html.append("<td></td><td></td><td>Days</td><td><span>").append(days.size()).append("</span></td>");
        String[][] values = {{"weight", "FtWeight"}, {"bodyFat", "FtBodyFat"}, {"waistline", "FtWaistline"}, {"buttocks", "FtButtocks"}};
        for (String[] v : values) {
            float now = number(last.get(v[0])), first = number(plan.get(v[1]));
            html.append("<td>").append(v[0]).append("</td><td><span>").append(now).append("</span><span>")
                    .append(String.format(Locale.US, "%+.1f", now - first)).append("</span></td>");
        }
        c.put("measureInfo", html.append("</tr></table>").toString()).result(0);
    }

    private static float number(String s) {
        try {
            return Float.parseFloat(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> weight(Call c) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("measureDate", Records.time(c.get("measureDate")));
        for (String f : WEIGHT_FIELDS)
            data.put(f, c.get(f, ""));
        data.put("LastUpdate", Records.now());
        return data;
    }
}
