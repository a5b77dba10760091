// Replacement server (stands in for the app's SOAP server): HistoryRecord.asmx, the reads of the
// wristband jobs: bound bands, the account's band, the band's step records ("Sport", written by
// Sport.asmx AddRingRecords) and the step target ("SportConfig").
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class HistoryRecord extends Asmx {

    /** The server ids in a comma-joined strId. */
    static Set<String> ids(String strId) {
        Set<String> s = new HashSet<>();
        if (strId != null)
            for (String id : strId.split(","))
                if (!id.trim().isEmpty())
                    s.add(id.trim());
        return s;
    }

    /** Seconds a download of that many records is reckoned to take. */
    static String cost(int count) {
        return String.valueOf(count * 0.05);
    }

    /** Bands bound to the account, with the register's MAC, firmware and type. */
    public void GetNewUserKeyByUserV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonCloudKeyData", "");
            return;
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Store.Row r : a.table("UserKeys").rows()) {
            Store.Row band = SP.band(store, r.data.get("DeviceSN"), r.data.get("DeviceId"));
            Map<String, String> k = new LinkedHashMap<>();
            k.put("DeviceId", r.data.get("DeviceId"));
            k.put("DeviceSN", r.data.get("DeviceSN"));
            k.put("UserKey", r.data.get("UserKey"));
            k.put("PasswordForApp", r.data.get("PasswordForApp"));
            k.put("newLastUpdated", r.data.get("LastUpdated"));
            k.put("MacAddress", band != null ? band.data.get("Mac") : r.data.get("DeviceId"));
            k.put("FirmwareVersion", band != null ? band.data.getOrDefault("FW", "") : "");
            k.put("Type", band != null ? band.data.getOrDefault("Type", "") : "");
            list.add(k);
        }
        c.result(0).put("jsonCloudKeyData", json(list));
    }

    /** The account's band (MacAddress, DeviceID, Type, LastUpdated, FirmwareVersion). */
    public void GetWristbandInfoV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonWristbandInfo", "");
            return;
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Store.Row r : a.table("Wristband").rows())
            list.add(r.data);
        c.result(0).put("jsonWristbandInfo", json(list));
    }

    private List<Store.Row> notHeld(Store.Account a, String strId, String autoMeasure) {
        Set<String> held = ids(strId);
        List<Store.Row> list = new ArrayList<>();
        for (Store.Row r : a.table("Sport").rows())
            if (!held.contains(String.valueOf(r.id)) && (autoMeasure == null || autoMeasure.equals(r.data.get("AutoMeasure"))))
                list.add(r);
        return list;
    }

    /** id, password, strId (the band records the phone holds): jsonRingCount and jsonRingCost of the others. */
    public void GetRingRecordCount(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        int n = notHeld(a, c.get("strId"), "Y").size();
        c.result(0).put("jsonRingCount", n).put("jsonRingCost", cost(n));
    }

    /** id, password, strId, AutoMeasure: jsonSportImage, the records the phone lacks. */
    public void GetSportImageRecordV3(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonSportImage", "");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : notHeld(a, c.get("strId"), c.get("AutoMeasure"))) {
            Map<String, Object> m = new LinkedHashMap<>(r.data);
            m.put("ServerId", r.id);
            list.add(m);
        }
        c.result(0).put("jsonSportImage", json(list));
    }

    /** userAccount, password: jsonSportConfig, the step target and reminders last uploaded. */
    public void GetSportConfigRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonSportConfig", "");
            return;
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Store.Row r : a.table("SportConfig").rows())
            list.add(r.data);
        c.result(0).put("jsonSportConfig", json(list));
    }
}
