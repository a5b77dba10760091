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

    /** Bands bound to the account (by key, with the register's MAC, firmware and type, or by QR code). */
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
        // A band bound by its QR code (AddWristbandInfoV2) has no key; it is listed as well.
        for (Store.Row w : a.table("Wristband").rows()) {
            boolean listed = false;
            for (Map<String, String> k : list)
                listed |= w.data.get("MacAddress").equalsIgnoreCase(k.get("MacAddress"));
            if (listed)
                continue;
            Map<String, String> k = new LinkedHashMap<>();
            k.put("DeviceId", w.data.get("MacAddress"));
            k.put("DeviceSN", "");
            k.put("UserKey", "");
            k.put("PasswordForApp", "0");
            k.put("newLastUpdated", w.data.get("LastUpdated"));
            k.put("MacAddress", w.data.get("MacAddress"));
            k.put("FirmwareVersion", w.data.get("FirmwareVersion"));
            k.put("Type", w.data.get("Type"));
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

    /** userAccount, password, strId (the records the phone holds): 0 with userId and jsonSportImage, the others; 1 auth. */
    public void GetSportImageRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("userId", 0).put("jsonSportImage", "");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : notHeld(a, c.get("strId"), null)) {
            Map<String, Object> m = new LinkedHashMap<>(r.data);
            m.put("ServerId", r.id);
            // a machine record's detail (JSON) comes by Sport.asmx/GetSportRecordDetail instead
            if (Sport.isMachine(r.data.get("Type")))
                m.put("Remark", "");
            list.add(m);
        }
        c.result(0).put("userId", a.userId).put("jsonSportImage", json(list));
    }

    /** userAccount, password, strId: 0 with jsonSportCount and jsonSportCost of the records the phone lacks; 1 auth. */
    public void GetSportRecordCount(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        int n = notHeld(a, c.get("strId"), null).size();
        c.result(0).put("jsonSportCount", n).put("jsonSportCost", cost(n));
    }

    // region meals (Diet.asmx keeps them in the user table "Diet")

    /** The meals the app lacks or holds older: strId (server ids) and strUpdateDate, comma-separated, in step. */
    private static List<Store.Row> dietToSend(Store.Account a, Call c) {
        List<String> ids = Diet.list(c.get("strId", ""));
        List<String> dates = Diet.list(c.get("strUpdateDate", ""));
        List<Store.Row> send = new ArrayList<>();
        for (Store.Row r : a.table("Diet").rows()) {
            int i = ids.indexOf(String.valueOf(r.id));
            String had = i >= 0 && i < dates.size() ? dates.get(i).replace('T', ' ') : null;
            if (had == null || had.compareTo(r.data.getOrDefault("UpdateTime", "")) < 0)
                send.add(r);
        }
        return send;
    }

    /** userAccount, password, strId, strUpdateDate: 0 with jsonMealCount and jsonMealCost (seconds); 1 auth. */
    public void GetDietRecordCount(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonMealCount", 0).put("jsonMealCost", 0);
            return;
        }
        int n = dietToSend(a, c).size();
        c.result(0).put("jsonMealCount", n).put("jsonMealCost", n * 0.5);
    }

    /** userAccount, password, strId, strUpdateDate: 0 with jsonMealImage, the meals to insert or update; 1 auth. */
    public void GetDietImageRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonMealImage", "");
            return;
        }
        List<String> ids = Diet.list(c.get("strId", ""));
        List<Map<String, Object>> meals = new ArrayList<>();
        for (Store.Row r : dietToSend(a, c)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ServerId", r.id);
            m.put("Model", ids.contains(String.valueOf(r.id)) ? "Update" : "Insert");
            for (String k : new String[] {"Type", "Date", "Time", "Remark", "UpdateTime", "CommentId"})
                m.put(k, r.data.getOrDefault(k, ""));
            m.put("FoodDataBase", Diet.foodList(r.data));
            m.put("Heat", Diet.heat(r.data));
            for (int i = 1; i <= 9; i++)
                m.put("Img" + i, r.data.getOrDefault("Img" + i, ""));
            meals.add(m);
        }
        c.result(0).put("jsonMealImage", json(meals));
    }

    private static Map<String, Object> calorie(Store.Row r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DietId", String.valueOf(r.id));
        m.put("Heat", Diet.heat(r.data));
        return m;
    }

    /** userAccount, password, strId (meals without calories): 0 with jsonCalorie [{DietId, Heat}]; 1 auth. */
    public void GetCalorie(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonCalorie", "");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : Diet.list(c.get("strId", ""))) {
            Store.Row r = a.table("Diet").get(Integer.parseInt(id.trim()));
            if (r != null)
                list.add(calorie(r));
        }
        c.result(0).put("jsonCalorie", json(list));
    }

    /** id, password: 0 with Version, the calorie version (that of the meals); 1 auth. */
    public void GetCalorieRecordVersion(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        c.result(0).put("Version", a.table("Diet").version);
    }

    /** userAccount, password, Version: 0 with jsonSyncCalorie [{Maxversion, jsonCalorie}] of the meals changed since; 1 auth. */
    public void SyncCalorieRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonSyncCalorie", "");
            return;
        }
        Store.Table t = a.table("Diet");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : t.since(c.getInt("Version", 0)))
            if (!r.deleted)
                list.add(calorie(r));
        Map<String, Object> sync = new LinkedHashMap<>();
        sync.put("Maxversion", String.valueOf(t.version));
        sync.put("jsonCalorie", list);
        c.result(0).put("jsonSyncCalorie", json(List.of(sync)));
    }

    /** userAccount, password, dietId: 0 with jsonDietCalorieDetail, the meal's portions by group; 1 auth; 3 no such meal. */
    public void GetDietCalorieDetail(Call c) {
        Store.Account a = user(c);
        Store.Row r = a == null ? null : a.table("Diet").get(c.getInt("dietId", -1));
        if (r == null) {
            c.result(a == null ? 1 : 3).put("jsonDietCalorieDetail", "");
            return;
        }
        Map<String, Double> parts = Diet.breakdown(r.data);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DietId", String.valueOf(r.id));
        m.put("UserId", String.valueOf(a.userId));
        for (String k : new String[] {"Heat", "Food", "ProteinLow", "ProteinMid", "ProteinHigh", "Sugar", "Fruits",
                "Vegetables", "Oil", "MilkLow", "MilkFull", "MilkSkim"}) {
            double v = parts.getOrDefault(k, 0.0);
            m.put(k, v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
        }
        m.put("Feedback", r.data.getOrDefault("Feedback", ""));
        c.result(0).put("jsonDietCalorieDetail", json(List.of(m)));
    }

    /**
     * userAccount, password, strId (comment ids the app holds): 0 with jsonDietComment, the other
     * comments on the user's meals (store-wide table "DietComment": UserId, CommentDate,
     * DisplayName, Comment, DetailDietIdList, Content); 1 auth.
     */
    public void GetDietComment(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonDietComment", "");
            return;
        }
        List<String> held = Diet.list(c.get("strId", ""));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : store.table("DietComment").rows()) {
            if (!String.valueOf(a.userId).equals(r.data.get("UserId")) || held.contains(String.valueOf(r.id)))
                continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CommentId", String.valueOf(r.id));
            for (String k : new String[] {"CommentDate", "DisplayName", "Comment", "DetailDietIdList"})
                m.put(k, r.data.getOrDefault(k, ""));
            list.add(m);
        }
        c.result(0).put("jsonDietComment", json(list));
    }

    /**
     * userAccount, password, commentId: 0 with comments, the comment's full text as
     * <Comments><Comment>Content</Comment></Comments> (store-wide table "DietComment"); 3 no such
     * comment on the user's meals; 1 auth.
     */
    public void GetComments(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Row r = store.table("DietComment").get(c.getInt("commentId", -1));
        if (r == null || !String.valueOf(a.userId).equals(r.data.get("UserId"))) {
            c.result(3);
            return;
        }
        String content = r.data.getOrDefault("Content", "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        c.result(0).put("comments", "<Comments><Comment>" + content + "</Comment></Comments>");
    }

    // endregion
}
