// Replacement server (stands in for the app's SOAP server): HistoryRecord.asmx. The weight and
// blood sugar records that Measurement.asmx and BloodSugar.asmx keep, by date or changed since a
// version, in the JSON the app reads; and the reads of the wristband jobs: bound bands, the account's
// band, the band's step records ("Sport", written by Sport.asmx AddRingRecords) and the step target ("SportConfig").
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


    /** userAccount, password, StartDate, EndDate: 0 with jsonWeight, or 2 (auth). */
    public void GetWeightRecordV6(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(0).put("jsonWeight", json(weights(Records.between(a.table(Records.WEIGHT), "measureDate", c.get("StartDate"), c.get("EndDate")))));
    }

    /** userAccount, password, version: 0 with jsonSyncM, the weight records changed since the version. */
    public void SyncMRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        Store.Table t = a.table(Records.WEIGHT);
        c.result(0).put("jsonSyncM", json(Records.sync(t, "jsonWeight", json(weights(t.since(c.getInt("version", 0)))))));
    }

    /** userAccount, password, StartDate, EndDate: 0 with jsonSugar, or 2 (auth). */
    public void GetSugarRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        c.result(0).put("jsonSugar", json(sugars(Records.between(a.table(Records.BS), "recordTime", c.get("StartDate"), c.get("EndDate")))));
    }

    /** userAccount, password, version: 0 with jsonSyncBS, the blood sugar records changed since the version. */
    public void SyncBSRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        Store.Table t = a.table(Records.BS);
        c.result(0).put("jsonSyncBS", json(Records.sync(t, "jsonSugar", json(sugars(t.since(c.getInt("version", 0)))))));
    }

    /** Body fat and water go out as fractions (30.6 % as 0.306), as the app reads them. */
    private static List<Map<String, String>> weights(List<Store.Row> rows) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Store.Row r : rows) {
            Map<String, String> d = r.data, m = new LinkedHashMap<>();
            m.put("CreateDate", d.get("measureDate"));
            m.put("Weight", d.get("weight"));
            m.put("BodyFat", fraction(d.get("bodyFat")));
            m.put("Waistline", d.get("waistline"));
            m.put("Buttocks", d.get("buttocks"));
            m.put("RateOfBone", d.get("RateOfBone"));
            m.put("SoftLeanMass", d.get("SoftLeanMass"));
            m.put("TotalBodyWater", fraction(d.get("TotalBodyWater")));
            m.put("Protein", d.get("Protein"));
            m.put("BMR", d.get("BMR"));
            m.put("Status", Records.status(r));
            m.put("autoMeasure", d.get("autoMeasure"));
            m.put("LastUpdate", d.get("LastUpdate"));
            m.put("VisceralFat", d.get("VisceralFat"));
            m.put("Impedance", d.get("Impedance"));
            m.put("etc", "");
            m.put("MeasurementId", String.valueOf(r.id));
            list.add(m);
        }
        return list;
    }

    /** Record times go out as the app writes them: "yyyy/MM/dd HH:mm:ss". */
    private static List<Map<String, String>> sugars(List<Store.Row> rows) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Store.Row r : rows) {
            Map<String, String> d = r.data, m = new LinkedHashMap<>();
            m.put("AddDate", d.get("LastUpdate"));
            m.put("RecordTime", d.get("recordTime").replace('-', '/'));
            m.put("BSType#", d.get("typeId"));
            m.put("Consistency", d.get("consistency"));
            m.put("Memo", d.get("memo"));
            m.put("BloodSugarID", String.valueOf(r.id));
            m.put("Status", Records.status(r));
            m.put("autoMeasure", d.get("autoMeasure"));
            m.put("LastUpdate", d.get("LastUpdate"));
            m.put("MeasurementId", "0");
            list.add(m);
        }
        return list;
    }

    private static String fraction(String percent) {
        try {
            return String.valueOf(Float.parseFloat(percent) / 100);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
