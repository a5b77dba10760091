// Replacement server (stands in for the app's SOAP server): aNDROIDpndEVICEtOKEN.asmx, the
// androidpn push client's name of each member's phone, kept as the account field
// "AndroidPNDeviceToken".
package org.tempuri.server.asmx;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class AndroidPNDeviceToken extends Asmx {
    /** id, password, token: 0; 1 auth. */
    public void UpdateToken(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        a.fields.put("AndroidPNDeviceToken", c.get("token", ""));
        c.result(0);
    }

    /** id, password, token: forgets the phone's token when it is the one kept (logout): 0; 1 auth. */
    public void DeleteToken(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        if (c.get("token", "").equals(a.fields.get("AndroidPNDeviceToken")))
            a.fields.remove("AndroidPNDeviceToken");
        c.result(0);
    }
}
