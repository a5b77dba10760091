// Replacement server (stands in for the app's SOAP server): Device.asmx. The phones a member uses
// are rows of the user's table "phones" (phoneBrand, phoneModel, osVersion, appVersion, appName),
// one per brand and model.
package org.tempuri.server.asmx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Device extends Asmx {
    /** userAccount, password, phoneBrand, phoneModel, osVersion, appVersion, appName: 0; 1 auth. */
    public void StorePhoneInfo(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> phone = new LinkedHashMap<>();
        for (String k : new String[] {"phoneBrand", "phoneModel", "osVersion", "appVersion", "appName"})
            phone.put(k, c.get(k, ""));
        Store.Table t = a.table("phones");
        for (Store.Row r : t.rows())
            if (phone.get("phoneBrand").equals(r.data.get("phoneBrand")) && phone.get("phoneModel").equals(r.data.get("phoneModel"))) {
                t.update(r.id, phone);
                c.result(0);
                return;
            }
        t.add(phone);
        c.result(0);
    }
}
