// Replacement server (stands in for the app's SOAP server): BloodPreasure.asmx (the app's
// spelling). Blood pressure records per user; the notices for the emergency contacts go to the
// store-wide table "mail" (this server sends no mail).
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class BloodPreasure extends Asmx {
    private static final String[] FIELDS = {"systolic", "diastolic", "pulse", "typeID", "memo",
            "irregularPulseDetectionFlag", "MacAddress", "DeviceType", "autoMeasure"};

    /** id, password, recordTime, systolic, ...: 0 with serverId, or 2 (auth). */
    public void AddRecordV4(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        Store.Row r = a.table(Records.BP).add(fields(c));
        c.result(0).put("serverId", r.id);
    }

    /** serverId, id, password, recordTime, systolic, ...: 0, 2 (auth) or 3 (no such record). */
    public void UpdateRecordV3(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        Map<String, String> data = fields(c);
        data.keySet().removeIf(k -> !c.params.containsKey(k) && !k.equals("LastUpdate"));
        c.result(a.table(Records.BP).update(c.getInt("serverId", -1), data) == null ? 3 : 0);
    }

    /** id, password, bPServerId: 0, 2 (auth) or 3 (no such record). */
    public void DeleteRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(a.table(Records.BP).delete(c.getInt("bPServerId", -1)) ? 0 : 3);
    }

    /** id, password, StartDate, EndDate, strId: 0 with jsonBP, the records of those days. */
    public void GetBloodPressureByDate(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Store.Row r : Records.between(a.table(Records.BP), "recordTime", c.get("StartDate"), c.get("EndDate"))) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("RecordTime", r.data.get("recordTime"));
            m.put("Systolic", r.data.get("systolic"));
            m.put("Diastolic", r.data.get("diastolic"));
            m.put("Pulse", r.data.get("pulse"));
            m.put("Memo", r.data.get("memo"));
            m.put("BloodPressureID", String.valueOf(r.id));
            m.put("irregularPulseDetectionFlag", r.data.get("irregularPulseDetectionFlag"));
            m.put("autoMeasure", r.data.get("autoMeasure"));
            m.put("MacAddress", r.data.get("MacAddress"));
            m.put("DeviceType", r.data.get("DeviceType"));
            m.put("AVI", "");
            m.put("API", "");
            list.add(m);
        }
        c.result(0).put("jsonBP", json(list));
    }

    /**
     * Username, RecordTime, language, itemType (1 every reading, 2 readings out of range),
     * Systolic, Diastolic, Pluse: puts the notice in the table "mail"; 0, or 2 (no such user).
     */
    public void SendEmailToEmergentContactPersonByBP(Call c) {
        Store.Account a = store.find(c.get("Username"));
        if (a == null) {
            c.result(2);
            return;
        }
        Map<String, String> mail = new LinkedHashMap<>();
        mail.put("user", a.username);
        mail.put("itemType", c.get("itemType"));
        mail.put("language", c.get("language"));
        mail.put("body", Records.time(c.get("RecordTime")) + " " + c.get("Systolic") + "/" + c.get("Diastolic")
                + " mmHg, pulse " + c.get("Pluse"));
        store.table("mail").add(mail);
        c.result(0);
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
