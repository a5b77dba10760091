// Replacement server (stands in for the app's SOAP server): SP.asmx, the wristband bindings. The
// store-wide table "Bands" is the maker's register of bands (SN, Mac, FW), which a try or test
// fills; a user's "UserKeys" are the bands bound to the account, "Wristband" the band the account
// uses (MacAddress, DeviceID, Type, FirmwareVersion, LastUpdated).
package org.tempuri.server.asmx;

import java.text.SimpleDateFormat;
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

    /** Unbinds the band with this MAC (none left is fine): 0; 1 auth. */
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
        c.result(0);
    }
}
