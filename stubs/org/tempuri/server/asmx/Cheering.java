// Replacement server (stands in for the app's SOAP server): Cheering.asmx. Groups are rows of the
// store-wide table "groups" (groupName, Pwd; the row id is the groupIdF); a user's current group
// is the account field "groupIdF".
package org.tempuri.server.asmx;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Cheering extends Asmx {
    /** id, password: 0 with groupName, groupIdF, Pwd (empty when in no group), or 1 (auth). */
    public void GetCurrentGroup(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Row g = null;
        try {
            g = store.table("groups").get(Integer.parseInt(a.fields.get("groupIdF")));
        } catch (NumberFormatException e) {
            // in no group
        }
        c.result(0)
                .put("groupName", g == null ? "" : g.data.get("groupName"))
                .put("groupIdF", g == null ? "" : String.valueOf(g.id))
                .put("Pwd", g == null ? "" : g.data.get("Pwd"));
    }
}
