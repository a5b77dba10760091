// Replacement server (stands in for the app's SOAP server): BloodSugar.asmx. Blood sugar records
// per user, with the table version that the app's sync reads.
package org.tempuri.server.asmx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class BloodSugar extends Asmx {
    private static final String[] FIELDS = {"consistency", "typeId", "memo", "autoMeasure", "MacAddress", "DeviceType"};

    /** id, password, recordTime, consistency, typeId, memo, autoMeasure, ...: 0 with serverId, or 2 (auth). */
    public void AddRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        Store.Row r = a.table(Records.BS).add(fields(c));
        c.result(0).put("serverId", r.id);
    }

    /** id, password, serverId, recordTime, consistency, ...: 0, 2 (auth) or 3 (no such record). */
    public void UpdateRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        Map<String, String> data = fields(c);
        data.keySet().removeIf(k -> !c.params.containsKey(k) && !k.equals("LastUpdate"));
        c.result(a.table(Records.BS).update(c.getInt("serverId", -1), data) == null ? 3 : 0);
    }

    /** id, password, bSServerId: 0, 2 (auth) or 3 (no such record). */
    public void DeleteRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(a.table(Records.BS).delete(c.getInt("bSServerId", -1)) ? 0 : 3);
    }

    /** id, password: 0 with Version, the version of the user's blood sugar records. */
    public void GetBSRecordVersion(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(0).put("Version", a.table(Records.BS).version);
    }

    private static Map<String, String> fields(Call c) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("recordTime", Records.time(c.get("recordTime")));
        for (String f : FIELDS)
            data.put(f, c.get(f, ""));
        data.put("LastUpdate", Records.now());
        return data;
    }
}
