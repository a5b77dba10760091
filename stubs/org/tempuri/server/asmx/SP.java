// Replacement server (stands in for the app's SOAP server): SP.asmx, the health-program
// providers. Providers are rows of the store-wide table "ServiceProviders" (SPName,
// SPServiceLevel, SPDescription, Phone, CustomerID, ProfileImgUrl, OpenReg; the row id is the
// SPID); a user's service with a provider is a row of the user's table "SPCustomers" (SPID,
// Status 1201 served / 1202 cancelled, feedback). The providers' week comments to a user are rows
// of the user's table "WeekComments" (DisplayName, TxDate, CommentDate, ProfileImgUrl, Comment,
// Abstract, Phone, isNews, isQA, NeedFeed; the row id is the CommentId, answers go in Feed).
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class SP extends Asmx {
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
