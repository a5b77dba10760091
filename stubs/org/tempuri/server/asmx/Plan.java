// Replacement server (stands in for the app's SOAP server): Plan.asmx. The member plan is a row of
// the user's table "MemberPlan", kept under the names UpdateMemberPlan sends; its row id is the
// MemberPlanId.
package org.tempuri.server.asmx;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Plan extends Asmx {
    /** The user's current plan (its fields by the names UpdateMemberPlan sends), or null. */
    static Map<String, String> current(Store.Account a) {
        List<Store.Row> rows = a.table("MemberPlan").rows();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1).data;
    }

    /** Username, Password, memberPlanId, age, gender, ...: stores the plan; 0, or 1 (auth). */
    public void UpdateMemberPlan(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> data = new HashMap<>();
        c.params.forEach((k, v) -> {
            if (!k.equals("Username") && !k.equals("Password"))
                data.put(k, v == null ? "" : v);
        });
        Store.Table t = a.table("MemberPlan");
        if (t.update(c.getInt("memberPlanId", -1), data) == null)
            t.add(data);
        c.result(0);
    }

    /** userAccount, password: 0 with memberPlan (a DataSet of one Table0 row), 4 no plan, 1 auth. */
    public void GetMemberPlan(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        List<Store.Row> rows = a.table("MemberPlan").rows();
        if (rows.isEmpty()) {
            c.result(4);
            return;
        }
        Store.Row plan = rows.get(rows.size() - 1);
        Map<String, String> p = plan.data;
        Map<String, String> row = new LinkedHashMap<>();
        row.put("MemberPlanId", String.valueOf(plan.id));
        row.put("UserId", String.valueOf(a.userId));
        row.put("SerialNo", a.fields.getOrDefault("code", ""));
        String[][] names = {{"Age", "age"}, {"Gender", "gender"}, {"Height", "height"}, {"StartDate", "startDate"},
                {"EndDate", "endDate"}, {"SportCount", "sportCount"}, {"SportOneMin", "sportOneMin"},
                {"Activity", "activity"}, {"ReducingCalorie", "reducingCalorie"},
                {"BreakfristST", "breakfristST"}, {"BreakfristET", "breakfristET"}, {"LunchST", "lunchST"},
                {"LunchET", "lunchET"}, {"DinnerST", "dinnerST"}, {"DinnerET", "dinnerET"},
                {"ForbiddenST", "forbiddenST1"}, {"ForbiddenET", "forbiddenET2"}};
        for (String[] n : names)
            row.put(n[0], p.getOrDefault(n[1], ""));
        for (String k : new String[] {"Weight", "BodyFat", "Waistline", "Buttocks"}) {
            row.put("Ft" + k, p.getOrDefault("Ft" + k, ""));
            row.put("Tg" + k, p.getOrDefault("Tg" + k, ""));
            row.put("Cur" + k, p.getOrDefault("Ft" + k, ""));
        }
        c.result(0).put("memberPlan", dataSet("Table0", List.of(row)));
    }

    /** userAccount, password: 0 with isMale ("true"/"false", as registered); 1 auth. */
    public void GetGender(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        c.result(0).put("isMale", a.fields.getOrDefault("isMale", "true"));
    }
}
