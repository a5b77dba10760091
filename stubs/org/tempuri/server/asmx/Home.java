// Replacement server (stands in for the app's SOAP server): Home.asmx, the "Me" page and the award
// page as HTML made from the user's data (plan, weight records, points, the cheers their group
// messages received), and the news list (store-wide table "news": title, subtitle, newsUrl,
// time, language; an empty language is news for every language).
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Home extends Asmx {
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void row(StringBuilder sb, String name, Object value) {
        sb.append("<tr><td>").append(name).append("</td><td id=\"").append(name.replace(' ', '_')).append("\">")
                .append(esc(String.valueOf(value))).append("</td></tr>");
    }

    /**
     * id, password, language, version: 0 with infoHtml, the user's summary (name, plan period,
     * weight records and the latest weight, points) with links to the awards and the news; 4
     * without a plan; 2 auth.
     */
    public void GetNewHomeInfo_v3(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.put("infoHtml", "").result(2);
            return;
        }
        Map<String, String> plan = Plan.current(a);
        if (plan == null) {
            c.put("infoHtml", "").result(4);
            return;
        }
        List<Store.Row> weights = Records.weights(a);
        StringBuilder sb = new StringBuilder("<html><body><h3>")
                .append(esc(a.fields.getOrDefault("DisplayName", a.username))).append("</h3><table>");
        row(sb, "Plan", plan.getOrDefault("startDate", "") + " ~ " + plan.getOrDefault("endDate", ""));
        row(sb, "Weight records", weights.size());
        row(sb, "Latest weight", weights.isEmpty() ? "--" : weights.get(weights.size() - 1).data.get("weight") + " kg");
        row(sb, "Points", Loyalty.total(a));
        sb.append("</table><p><a href=\"awards\">Awards</a></p><p><a href=\"news\">News</a></p></body></html>");
        c.put("infoHtml", sb.toString()).result(0);
    }

    /**
     * id, password, language, version: 0 with infoHtml, the cheers (Great job, Keep it up, Boo)
     * that the user's group messages received, with the awards link; 2 auth.
     */
    public void GetNewAwardInfo_v2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2).put("infoHtml", "");
            return;
        }
        int[] counts = new int[3];
        for (Store.Row mark : store.table("messageMarks").rows()) {
            Store.Row msg = store.table("groupMessages").get(Integer.parseInt(mark.data.get("messId")));
            int k = Integer.parseInt(mark.data.get("markType")) - 40;
            if (msg != null && a.username.equalsIgnoreCase(msg.data.get("sender")) && k >= 0 && k < 3)
                counts[k]++;
        }
        StringBuilder sb = new StringBuilder("<html><body><h3>Awards</h3><table>");
        row(sb, "Great job", counts[0]);
        row(sb, "Keep it up", counts[1]);
        row(sb, "Boo", counts[2]);
        sb.append("</table><p><a href=\"awards\">How awards are earned</a></p></body></html>");
        c.result(0).put("infoHtml", sb.toString());
    }

    /** id, password, language: 0 with jsonNews [{serverId, time, title, subtitle, newsUrl}], newest first; 5 none; 1 auth. */
    public void GetNewsList(Call c) {
        if (user(c) == null) {
            c.result(1).put("jsonNews", "");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : store.table("news").rows()) {
            String lang = r.data.getOrDefault("language", "");
            if (!lang.isEmpty() && !lang.equalsIgnoreCase(c.get("language", "")))
                continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("serverId", r.id);
            for (String k : new String[] {"time", "title", "subtitle", "newsUrl"})
                m.put(k, r.data.getOrDefault(k, ""));
            list.add(0, m);
        }
        if (list.isEmpty())
            c.result(5).put("jsonNews", "");
        else
            c.result(0).put("jsonNews", json(list));
    }
}
