// Replacement server (stands in for the shop portal's web service, namespace
// http://www.portal.example/, at <shop url>/ws/auth.asmx): members log in with their app account.
// A login opens a session (store-wide table "portalSessions": username, session) whose cookies
// .ASPXANONYMOUS and .DOTNETNUKE come back as Set-Cookie headers.
package org.tempuri.server.asmx;

import java.util.Map;
import java.util.UUID;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;

public class Auth extends Asmx {
    /** UserName, Password: 0 with the session cookies; 1 no such member; 2 wrong password. */
    public void Login(Call c) {
        if (store.find(c.get("UserName")) == null) {
            c.result(1);
            return;
        }
        if (user(c) == null) {
            c.result(2);
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        store.table("portalSessions").add(Map.of("username", c.get("UserName"), "session", session));
        c.header("Set-Cookie", ".ASPXANONYMOUS=" + UUID.randomUUID() + "; expires=" + "Fri, 01-Jan-2100 00:00:00 GMT; path=/; HttpOnly")
                .header("Set-Cookie", ".DOTNETNUKE=" + session + "; path=/; HttpOnly")
                .result(0);
    }
}
