// Replacement server (stands in for the app's SOAP server): Shop.asmx. The shop's address is the
// store-wide table "shop" (its last row's "url"; https://shop.health.example/ until one is set);
// members log in to it with their app account through the portal's auth.asmx (Auth).
package org.tempuri.server.asmx;

import java.util.List;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Shop extends Asmx {
    static String url(Store store) {
        List<Store.Row> rows = store.table("shop").rows();
        return rows.isEmpty() ? "https://shop.health.example/" : rows.get(rows.size() - 1).data.get("url");
    }

    /** id, password: 0 with url, the shop's address; 1 auth. */
    public void GetShopUrl(Call c) {
        if (user(c) == null) {
            c.result(1);
            return;
        }
        c.result(0).put("url", url(store));
    }
}
