// Replacement server (stands in for the app's SOAP server): HistoryRecord.asmx. The weight and
// blood sugar records that Measurement.asmx and BloodSugar.asmx keep, by date or changed since a
// version, in the JSON the app reads.
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class HistoryRecord extends Asmx {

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
