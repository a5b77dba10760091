// Replacement server (stands in for the app's SOAP server): Authenticate.asmx.
package org.tempuri.server.asmx;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Authenticate extends Asmx {
    /** userAccount, password, customerId: 0 ok, 2 wrong password, 5 no such account. */
    public void LoginByCustomerV3(Call c) {
        c.result(login(c));
    }

    /** userAccount, password: as LoginByCustomerV3. */
    public void LoginV2(Call c) {
        c.result(login(c));
    }

    private String login(Call c) {
        Store.Account a = store.find(c.get("userAccount"));
        if (a == null)
            return "5";
        return a.password.equals(c.get("password")) ? "0" : "2";
    }
}
