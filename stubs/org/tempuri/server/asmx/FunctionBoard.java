// Replacement server (stands in for the app's SOAP server): FunctionBoard.asmx, the state of the
// main page's optional buttons. Button "13" is the DNA report: the user's reports (user table
// "DnaReports": product SB or SO, mappingId, url), each with a signed link to DnaReport.
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.DnaReport;
import org.tempuri.server.Store;

public class FunctionBoard extends Asmx {
    /** id, password: 0 with message {"13": "[{dnaurl, mappingId, product, ts, token}...]"}; 1 auth. */
    public void GetButtonListForFunctionBoard(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        List<Map<String, Object>> reports = new ArrayList<>();
        for (Store.Row r : a.table("DnaReports").rows()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("dnaurl", DnaReport.URL);
            m.put("mappingId", r.data.get("mappingId"));
            m.put("product", r.data.get("product"));
            m.put("ts", ts);
            m.put("token", DnaReport.token(store, r.data.get("mappingId"), r.data.get("product"), ts));
            reports.add(m);
        }
        Map<String, Object> buttons = new LinkedHashMap<>();
        buttons.put("13", json(reports));
        c.result(0).put("message", json(buttons));
    }
}
