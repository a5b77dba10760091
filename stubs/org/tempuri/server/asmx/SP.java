// Replacement server (stands in for the app's SOAP server): SP.asmx, the wristband bindings. The
// store-wide table "Bands" is the maker's register of bands (SN, Mac, FW), which a try or test
// fills; a user's "UserKeys" are the bands bound to the account, "Wristband" the band the account
// uses (MacAddress, DeviceID, Type, FirmwareVersion, LastUpdated).
// Replacement server (stands in for the app's SOAP server): SP.asmx, the health-program
// providers. Providers are rows of the store-wide table "ServiceProviders" (SPName,
// SPServiceLevel, SPDescription, Phone, CustomerID, ProfileImgUrl, OpenReg; the row id is the
// SPID); a user's service with a provider is a row of the user's table "SPCustomers" (SPID,
// Status 1201 served / 1202 cancelled, feedback). The providers' week comments to a user are rows
// of the user's table "WeekComments" (DisplayName, TxDate, CommentDate, ProfileImgUrl, Comment,
// Abstract, Phone, isNews, isQA, NeedFeed; the row id is the CommentId, answers go in Feed).
package org.tempuri.server.asmx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class SP extends Asmx {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The registered band with this serial or MAC; null when the maker has none. */
    static Store.Row band(Store store, String sn, String mac) {
        for (Store.Row r : store.table("Bands").rows())
            if ((sn != null && !sn.isEmpty() && sn.equalsIgnoreCase(r.data.get("SN")))
                    || (mac != null && !mac.isEmpty() && mac.equalsIgnoreCase(r.data.get("Mac"))))
                return r;
        return null;
    }

    private static void removeKey(Store.Account a, String deviceId) {
        for (Store.Row r : a.table("UserKeys").rows())
            if (r.data.get("DeviceId").equalsIgnoreCase(deviceId))
                a.table("UserKeys").delete(r.id);
    }

    private static Map<String, String> key(Call c, String deviceId) {
        Map<String, String> k = new LinkedHashMap<>();
        k.put("DeviceId", deviceId);
        k.put("DeviceSN", c.get("DeviceSN", ""));
        k.put("UserKey", c.get("UserKey", ""));
        k.put("PasswordForApp", c.get("PasswordForApp", "0"));
        k.put("LastUpdated", c.get("LastUpdated", now()));
        return k;
    }

    /** Binds a registered band by serial: 0 with jsonString [{"mac","fw"}]; 1 auth; 2 unknown band. */
    public void AddUserKeyByUser(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonString", "");
            return;
        }
        Store.Row band = band(store, c.get("DeviceSN"), c.get("DeviceId"));
        if (band == null) {
            c.result(2).put("jsonString", "");
            return;
        }
        String mac = band.data.get("Mac");
        removeKey(a, mac);
        a.table("UserKeys").add(key(c, mac));
        Map<String, String> item = new LinkedHashMap<>();
        item.put("mac", mac);
        item.put("fw", band.data.getOrDefault("FW", ""));
        c.result(0).put("jsonString", json(List.of(item)));
    }

    /** Binds a band paired over BLE (its DeviceId and key as the band gave them): 0; 1 auth. */
    public void AddUserKeyByUserA2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String deviceId = c.get("DeviceId", "");
        removeKey(a, deviceId);
        a.table("UserKeys").add(key(c, deviceId));
        c.result(0);
    }

    public void DeleteUserKeyByUser(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        removeKey(a, c.get("DeviceId", ""));
        c.result(0);
    }

    private Map<String, String> wristband(Call c, String lastUpdated) {
        Map<String, String> w = new LinkedHashMap<>();
        w.put("MacAddress", c.get("MacAddress", ""));
        w.put("DeviceID", c.get("DeviceID", ""));
        w.put("Type", c.get("Type", ""));
        w.put("FirmwareVersion", c.get("FirmwareVersion", ""));
        w.put("LastUpdated", lastUpdated == null ? now() : lastUpdated);
        return w;
    }

    /** The account's band: any earlier one is replaced. 0; 1 auth. */
    public void AddWristbandInfoV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Table t = a.table("Wristband");
        for (Store.Row r : t.rows())
            t.delete(r.id);
        t.add(wristband(c, c.get("CreateDate")));
        c.result(0);
    }

    /** Updates the band with this MAC (adds it when the account has none): 0 and Message. */
    public void UpdateWristbandInfoV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("Message", "");
            return;
        }
        Store.Table t = a.table("Wristband");
        Map<String, String> w = wristband(c, c.get("LastUpdated"));
        for (Store.Row r : t.rows())
            if (r.data.get("MacAddress").equalsIgnoreCase(w.get("MacAddress"))) {
                t.update(r.id, w);
                c.result(0).put("Message", "");
                return;
            }
        for (Store.Row r : t.rows())
            t.delete(r.id);
        t.add(w);
        c.result(0).put("Message", "");
    }

    /** Unbinds the band with this MAC, its binding too (none left is fine): 0; 1 auth. */
    public void DeleteWristbandInfo(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Table t = a.table("Wristband");
        for (Store.Row r : t.rows())
            if (r.data.get("MacAddress").equalsIgnoreCase(c.get("MacAddress", "")))
                t.delete(r.id);
        removeKey(a, c.get("MacAddress", ""));
        c.result(0);
    }

    private static final String[] PROVIDER = {"SPName", "SPServiceLevel", "SPDescription", "Phone", "CustomerID", "ProfileImgUrl", "OpenReg"};
    private static final String[] COMMENT = {"DisplayName", "TxDate", "CommentDate", "ProfileImgUrl", "Comment", "Abstract", "Phone", "isNews", "isQA", "NeedFeed"};

    private static Store.Row service(Store.Account a, int spid) {
        for (Store.Row r : a.table("SPCustomers").rows())
            if (r.data.get("SPID").equals(String.valueOf(spid)))
                return r;
        return null;
    }

    /** id, password: 0 with comments (GetWeekComments rows of the user's comments), 1 auth. */
    public void GetWeekComments(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store.Row r : a.table("WeekComments").rows()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String k : COMMENT)
                row.put(k, r.data.getOrDefault(k, k.startsWith("is") || k.equals("NeedFeed") ? "0" : ""));
            row.put("CommentId", String.valueOf(r.id));
            rows.add(row);
        }
        c.result(0).put("comments", rows.isEmpty() ? "" : dataSet("GetWeekComments", rows));
    }

    /** id, password, language: 0 with SPList (GetServiceProviders rows with the user's Status: 1200 none, 1201, 1202). */
    public void GetServiceProviders_v2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store.Row p : store.table("ServiceProviders").rows()) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("SPID", String.valueOf(p.id));
            for (String k : PROVIDER)
                row.put(k, p.data.getOrDefault(k, ""));
            Store.Row s = service(a, p.id);
            row.put("Status", s == null ? "1200" : s.data.get("Status"));
            rows.add(row);
        }
        c.result(0).put("SPList", dataSet("GetServiceProviders", rows));
    }

    /** id, password, CustomerID, SPID: applies for the provider's service; 0, 3 no such provider or closed. */
    public void AddSPCustomer(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        int spid = c.getInt("SPID", -1);
        Store.Row p = store.table("ServiceProviders").get(spid);
        if (p == null || !"true".equalsIgnoreCase(p.data.get("OpenReg")) || !p.data.get("CustomerID").equals(c.get("CustomerID"))) {
            c.result(3);
            return;
        }
        Store.Row s = service(a, spid);
        if (s == null)
            a.table("SPCustomers").add(Map.of("SPID", String.valueOf(spid), "Status", "1201"));
        else
            a.table("SPCustomers").update(s.id, Map.of("Status", "1201"));
        c.result(0);
    }

    /** id, password, CustomerID, SPID, feedback: cancels the service; 0, 3 not served by it. */
    public void RejectSP(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Row s = service(a, c.getInt("SPID", -1));
        if (s == null || !"1201".equals(s.data.get("Status"))) {
            c.result(3);
            return;
        }
        a.table("SPCustomers").update(s.id, Map.of("Status", "1202", "feedback", c.get("feedback", "")));
        c.result(0);
    }

    /** id, password, commentId, feed: keeps the questionnaire's answers on the comment; 0, 3 no such comment. */
    public void SendGratification(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Table t = a.table("WeekComments");
        c.result(t.update(c.getInt("commentId", -1), Map.of("Feed", c.get("feed", ""))) == null ? 3 : 0);
    }
}
