// Replacement server (stands in for the app's SOAP server): Measurement.asmx. The user's unit and
// other settings are kept as account fields named as SetUserSettingV4 sends them (SetWeight...).
package org.tempuri.server.asmx;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
}
