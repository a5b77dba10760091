// Replacement server (stands in for the app's SOAP server): Message.asmx, the program's messages to
// a member: rows of the user's table "Messages" (Title, Content, RecordDate, ReadCount,
// UpdateStatus A new / U read / D deleted, Updated). Updated is the server's clock in the
// app's form (yyyy-MM-dd HH:mm:ss, GMT+8), which the app sends back as the version it holds.
package org.tempuri.server.asmx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Message extends Asmx {
    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date());
    }

    /** id, password, version: 0 with jsonSync {MaxVersion, JsonMessage [messages changed after version]}; 2 auth. */
    public void SyncMessageByUser(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        String version = c.get("version", ""), max = version;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Row r : a.table("Messages").rows()) {
            String updated = r.data.get("Updated");
            if (updated.compareTo(version) <= 0)
                continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ServerId", r.id);
            for (String k : new String[] {"Title", "Content", "RecordDate"})
                m.put(k, r.data.getOrDefault(k, ""));
            m.put("ReadCount", Integer.parseInt(r.data.getOrDefault("ReadCount", "0")));
            m.put("UpdateStatus", r.data.getOrDefault("UpdateStatus", "A"));
            list.add(m);
            if (updated.compareTo(max) > 0)
                max = updated;
        }
        Map<String, Object> sync = new LinkedHashMap<>();
        sync.put("MaxVersion", max);
        sync.put("JsonMessage", list);
        c.result(0).put("jsonSync", json(sync));
    }

    /** Applies the change to each message of serverIdList (JSON array of ids): 0, 2 auth, 3 unreadable list. */
    private void change(Call c, boolean delete) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(2);
            return;
        }
        String list = c.get("serverIdList", "").trim();
        if (!list.startsWith("[") || !list.endsWith("]")) {
            c.result(3);
            return;
        }
        Store.Table t = a.table("Messages");
        for (String id : list.substring(1, list.length() - 1).split(",")) {
            Store.Row r;
            try {
                r = t.get(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (r == null)
                continue;
            Map<String, String> data = new LinkedHashMap<>();
            if (delete)
                data.put("UpdateStatus", "D");
            else {
                data.put("ReadCount", String.valueOf(Integer.parseInt(r.data.getOrDefault("ReadCount", "0")) + 1));
                if (!"D".equals(r.data.get("UpdateStatus")))
                    data.put("UpdateStatus", "U");
            }
            data.put("Updated", now());
            t.update(r.id, data);
        }
        c.result(0);
    }

    /** id, password, platform, serverIdList: marks the messages read. */
    public void SetMessageRead(Call c) {
        change(c, false);
    }

    /** id, password, platform, serverIdList: marks the messages deleted. */
    public void SetMessageDeleted(Call c) {
        change(c, true);
    }
}
