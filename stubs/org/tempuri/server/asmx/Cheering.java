// Replacement server (stands in for the app's SOAP server): Cheering.asmx. Groups are rows of the
// store-wide table "groups" (groupName, Pwd; the row id is the groupIdF); a user's current group
// is the account field "groupIdF".
package org.tempuri.server.asmx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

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

    // ---- Groups, members, messages, replies and marks (the cheering jobs). Groups keep a
    // "CreateDate" and "updated" (server time, yyyy-MM-dd'T'HH:mm:ss, as the app's LastUpdated);
    // memberships are rows of "groupMembers" (groupIdF, username, JoinState A or D, joinDate,
    // updated); messages of "groupMessages" (groupIdF, sender, message, CreateDate, updated),
    // replies of "messageReplies" (messId, sender, message, CreateDate, updated), marks of
    // "messageMarks" (messId, username, markType 40 good / 41 / 42 bad).

    private static final String[] CHEERS = {
            "{\"en-us\":\"Great job!\",\"zh-tw\":\"讚！做得好！\",\"zh-cn\":\"赞！做得好！\"}",
            "{\"en-us\":\"Keep it up!\",\"zh-tw\":\"繼續加油！\",\"zh-cn\":\"继续加油！\"}",
            "{\"en-us\":\"Boo! You can do better!\",\"zh-tw\":\"噓！要再加油喔！\",\"zh-cn\":\"嘘！要再加油哦！\"}"};

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /** Message and reply times as the app's cheer screens read them. */
    private static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    private Store.Row group(String groupIdF) {
        try {
            return store.table("groups").get(Integer.parseInt(groupIdF.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Store.Row membership(String groupIdF, String username) {
        for (Store.Row m : store.table("groupMembers").rows())
            if (m.data.get("groupIdF").equals(groupIdF) && m.data.get("username").equalsIgnoreCase(username))
                return m;
        return null;
    }

    private boolean isMember(String groupIdF, Store.Account a) {
        Store.Row m = membership(groupIdF, a.username);
        return m != null && "A".equals(m.data.get("JoinState"));
    }

    private List<Store.Row> members(String groupIdF) {
        List<Store.Row> list = new ArrayList<>();
        for (Store.Row m : store.table("groupMembers").rows())
            if (m.data.get("groupIdF").equals(groupIdF))
                list.add(m);
        return list;
    }

    /** Puts the user in the group (again) and makes it the current group. */
    private void join(Store.Row g, Store.Account a) {
        String id = String.valueOf(g.id);
        String t = now();
        Store.Row m = membership(id, a.username);
        if (m == null)
            store.table("groupMembers").add(Map.of("groupIdF", id, "username", a.username, "JoinState", "A", "joinDate", t, "updated", t));
        else
            store.table("groupMembers").update(m.id, Map.of("JoinState", "A", "updated", t));
        store.table("groups").update(g.id, Map.of("updated", t));
        a.fields.put("groupIdF", id);
    }

    /** Takes the user out of the group; false when not in it. */
    private boolean leave(String groupIdF, Store.Account a) {
        Store.Row m = membership(groupIdF, a.username);
        if (m == null || !"A".equals(m.data.get("JoinState")))
            return false;
        String t = now();
        store.table("groupMembers").update(m.id, Map.of("JoinState", "D", "updated", t));
        store.table("groups").update(Integer.parseInt(groupIdF), Map.of("updated", t));
        if (groupIdF.equals(a.fields.get("groupIdF")))
            a.fields.remove("groupIdF");
        return true;
    }

    /** id, password, groupName: 0 with groupIdF and pwd (a new 4-digit group password), 3 name taken, 1 auth. */
    public void CreateGroupV2(Call c) {
        Store.Account a = user(c);
        String name = c.get("groupName", "").trim();
        if (a == null) {
            c.result(1);
            return;
        }
        for (Store.Row g : store.table("groups").rows())
            if (g.data.get("groupName").equalsIgnoreCase(name)) {
                c.result(3);
                return;
            }
        String pwd = String.format(Locale.US, "%04d", new Random().nextInt(10000));
        String t = now();
        Store.Row g = store.table("groups").add(Map.of("groupName", name, "Pwd", pwd, "CreateDate", t, "owner", a.username, "updated", t));
        join(g, a);
        c.result(0).put("groupIdF", String.valueOf(g.id)).put("pwd", pwd);
    }

    /** id, password, groupIdF, pwd: 0 with groupName, 3 no such group or wrong password, 1 auth. */
    public void JoinGroupV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Row g = group(c.get("groupIdF", ""));
        if (g == null || !g.data.get("Pwd").equals(c.get("pwd"))) {
            c.result(3);
            return;
        }
        join(g, a);
        c.result(0).put("groupName", g.data.get("groupName"));
    }

    /** id, password: leaves the current group; 0, 3 in no group, 1 auth. */
    public void QuitGroup(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String current = a.fields.get("groupIdF");
        c.result(current != null && leave(current, a) ? 0 : 3);
    }

    /** id, password, groupIdF: leaves that group; 0, 3 not in it, 1 auth. */
    public void QuitGroupByGroupIdV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        c.result(leave(c.get("groupIdF", ""), a) ? 0 : 3);
    }

    /**
     * id, password, LastUpdated: 0 with groupList (GroupList rows of the user's groups changed
     * since then, left ones with JoinState D) and LastUpdate; 1 auth.
     */
    public void GetGroupListV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String since = c.get("LastUpdated", "");
        String last = "";
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store.Row m : store.table("groupMembers").rows()) {
            if (!m.data.get("username").equalsIgnoreCase(a.username))
                continue;
            Store.Row g = group(m.data.get("groupIdF"));
            String changed = max(m.data.get("updated"), g.data.get("updated"));
            last = max(last, changed);
            if (changed.compareTo(since) < 0)
                continue;
            int count = 0;
            for (Store.Row o : members(m.data.get("groupIdF")))
                if ("A".equals(o.data.get("JoinState")))
                    count++;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("GroupIdF", String.valueOf(g.id));
            row.put("GroupName", g.data.get("groupName"));
            row.put("Pwd", g.data.get("Pwd"));
            row.put("CreateDate", g.data.get("CreateDate"));
            row.put("JoinState", m.data.get("JoinState"));
            row.put("MemberCount", String.valueOf(count));
            rows.add(row);
        }
        c.result(0).put("groupList", dataSet("GroupList", rows)).put("LastUpdate", last.isEmpty() ? now() : last);
    }

    private static String max(String x, String y) {
        return x.compareTo(y) >= 0 ? x : y;
    }

    /** Days since the user's plan started (0 without a plan). */
    private static int haveDays(Store.Account a) {
        Map<String, String> plan = a == null ? null : Plan.current(a);
        try {
            Date start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(plan.get("startDate"));
            return (int) Math.max(0, (System.currentTimeMillis() - start.getTime()) / 86400000L);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * id, password, groupIdF, LastUpdated: 0 with friendList (a Friends row per member) and
     * LastUpdate; 3 not a member. LastWeight is the member's latest weight record (the plan's
     * first weight without one), Reduction the kilos lost since the plan's first weight (negative
     * when gained), ReachedRate that share of the way to the target weight (0.25 for a quarter);
     * BPReachedRate and BGReachedRate as weekRate.
     */
    public void GetFriendListByGroupIdV3(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String groupIdF = c.get("groupIdF", "");
        if (!isMember(groupIdF, a)) {
            c.result(3);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store.Row m : members(groupIdF)) {
            Store.Account f = store.find(m.data.get("username"));
            Map<String, String> plan = f == null ? null : Plan.current(f);
            float first = number(plan, "FtWeight"), target = number(plan, "TgWeight");
            List<Store.Row> weights = f == null ? new ArrayList<Store.Row>() : Records.weights(f);
            float last = weights.isEmpty() ? first : number(weights.get(weights.size() - 1).data, "weight");
            float reduction = plan == null ? 0 : first - last;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("Username", m.data.get("username"));
            row.put("haveDays", String.valueOf(haveDays(f)));
            row.put("FirstWeight", String.valueOf(first));
            row.put("TargetWeight", String.valueOf(target));
            row.put("LastWeight", String.valueOf(last));
            row.put("Reduction", String.valueOf(reduction));
            row.put("ReachedRate", String.valueOf(first == target ? 0 : reduction / (first - target)));
            row.put("JoinState", m.data.get("JoinState"));
            row.put("BPReachedRate", weekRate(f, Records.BP, "bpMeasureTimes"));
            row.put("BGReachedRate", weekRate(f, Records.BS, "bgMeasureTimes"));
            rows.add(row);
        }
        c.result(0).put("LastUpdate", now()).put("friendList", dataSet("Friends", rows));
    }

    /**
     * This week's BP or glucose records over the member's measuring count (bpMeasureTimes or
     * bgMeasureTimes, as UPMeasureTimesSET keeps them), as the app works out its own rate
     * (NewOrEditBloodPressure.setBpReachedRate, NewOrEditBloodglucose2.setBgReachedRate: the week
     * from the locale's first day, the count of records over the reminder count); a fraction, which
     * the partners tab shows times 100 and caps at 100%. "-1" (no rate) when no count is set.
     */
    private static String weekRate(Store.Account f, String table, String times) {
        int count = f == null ? 0 : (int) number(f.fields, times);
        if (count <= 0)
            return "-1";
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        String start = day.format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, 6);
        return String.valueOf((float) Records.between(f.table(table), "recordTime", start, day.format(c.getTime()) + " 23:59:59").size() / count);
    }

    private static float number(Map<String, String> map, String key) {
        try {
            return Float.parseFloat(map.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** id, password, groupIdF, LastUpdated: 0 with friendProfileList (FriendsProfile rows) and LastUpdate; 3 not a member. */
    public void GetFriendProfileListByGroupId(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String groupIdF = c.get("groupIdF", "");
        if (!isMember(groupIdF, a)) {
            c.result(3);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store.Row m : members(groupIdF)) {
            Store.Account f = store.find(m.data.get("username"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("Username", m.data.get("username"));
            row.put("DisplayName", f == null ? m.data.get("username") : f.fields.getOrDefault("DisplayName", f.username));
            row.put("ProfileImgUrl", f == null ? "" : f.fields.getOrDefault("ProfileImgUrl", "expert_default_image.png"));
            row.put("JoinState", m.data.get("JoinState"));
            rows.add(row);
        }
        c.result(0).put("LastUpdate", now()).put("friendProfileList", dataSet("FriendsProfile", rows));
    }

    /**
     * id, password, groupIdF, messId, topN, pageIndex, LastUpdated: 0 with messageList (Message
     * rows changed since LastUpdated, newest first, at most topN) and LastUpdate; 3 not a member.
     */
    public void GetMessageListByGroupIdV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String groupIdF = c.get("groupIdF", "");
        if (!isMember(groupIdF, a)) {
            c.result(3);
            return;
        }
        String since = c.get("LastUpdated", "");
        int topN = c.getInt("topN", 60);
        List<Store.Row> messages = store.table("groupMessages").rows();
        Collections.reverse(messages);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store.Row msg : messages) {
            if (rows.size() >= topN)
                break;
            if (!msg.data.get("groupIdF").equals(groupIdF) || msg.data.get("updated").compareTo(since) < 0)
                continue;
            int[] counts = new int[3];
            boolean[] mine = new boolean[3];
            for (Store.Row mark : store.table("messageMarks").rows())
                if (mark.data.get("messId").equals(String.valueOf(msg.id))) {
                    int k = Integer.parseInt(mark.data.get("markType")) - 40;
                    counts[k]++;
                    mine[k] |= mark.data.get("username").equalsIgnoreCase(a.username);
                }
            int replies = 0;
            for (Store.Row r : store.table("messageReplies").rows())
                if (r.data.get("messId").equals(String.valueOf(msg.id)))
                    replies++;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("MessId", String.valueOf(msg.id));
            row.put("SenderName", msg.data.get("sender"));
            row.put("haveDays", String.valueOf(haveDays(store.find(msg.data.get("sender")))));
            row.put("Message", msg.data.get("message"));
            row.put("CreateDate", msg.data.get("CreateDate"));
            row.put("Flag", "0");
            for (int k = 0; k < 3; k++)
                row.put("HaveMark" + (k + 1), mine[k] ? "0" : "1");
            for (int k = 0; k < 3; k++)
                row.put("Mark" + (k + 1) + "Count", String.valueOf(counts[k]));
            row.put("ReplayCount", String.valueOf(replies));
            rows.add(row);
        }
        c.result(0).put("LastUpdate", now()).put("messageList", dataSet("Message", rows));
    }

    /** The message when the user may see it (member of its group), else null. */
    private Store.Row message(Call c, Store.Account a) {
        Store.Row msg = store.table("groupMessages").get(c.getInt("messId", -1));
        return msg != null && isMember(msg.data.get("groupIdF"), a) ? msg : null;
    }

    private void reply(Store.Row msg, Store.Account a, String text) {
        String t = now();
        store.table("messageReplies").add(Map.of("messId", String.valueOf(msg.id), "sender", a.username, "message", text, "CreateDate", stamp(), "updated", t));
        store.table("groupMessages").update(msg.id, Map.of("updated", t));
    }

    /** id, password, messId, LastUpdated: 0 with replayList (MessageReplay rows since then) and LastUpdate; 3 no such message. */
    public void GetMessageReplayV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Row msg = message(c, a);
        if (msg == null) {
            c.result(3);
            return;
        }
        String since = c.get("LastUpdated", "");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store.Row r : store.table("messageReplies").rows())
            if (r.data.get("messId").equals(String.valueOf(msg.id)) && r.data.get("updated").compareTo(since) >= 0) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("SenderName", r.data.get("sender"));
                row.put("Message", r.data.get("message"));
                row.put("CreateDate", r.data.get("CreateDate"));
                rows.add(row);
            }
        c.result(0).put("LastUpdate", now()).put("replayList", dataSet("MessageReplay", rows));
    }

    /** id, password, message, groupIdFList (group ids, comma separated): 0 when posted to one at least, 3 none. */
    public void UploadMESByGroupIdList_L10N(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        int posted = 0;
        String t = now();
        for (String id : c.get("groupIdFList", "").split(",")) {
            id = id.trim();
            if (isMember(id, a)) {
                store.table("groupMessages").add(Map.of("groupIdF", id, "sender", a.username, "message", c.get("message", ""), "CreateDate", stamp(), "updated", t));
                posted++;
            }
        }
        c.result(posted > 0 ? 0 : 3);
    }

    /** id, password, messId, message: 0, 3 no such message. */
    public void UploadMessageReplay_L10N(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Row msg = message(c, a);
        if (msg == null) {
            c.result(3);
            return;
        }
        reply(msg, a, c.get("message", ""));
        c.result(0);
    }

    /**
     * id, password, messId, markType (40 good, 41, 42 bad): counts the user's mark once and posts
     * the cheer as a reply in every language; 0, 3 no such message or mark.
     */
    public void UploadCommand_L10N(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Row msg = message(c, a);
        int type = c.getInt("markType", 0);
        if (msg == null || type < 40 || type > 42) {
            c.result(3);
            return;
        }
        for (Store.Row mark : store.table("messageMarks").rows())
            if (mark.data.get("messId").equals(String.valueOf(msg.id)) && mark.data.get("username").equalsIgnoreCase(a.username)
                    && mark.data.get("markType").equals(String.valueOf(type))) {
                c.result(0);
                return;
            }
        store.table("messageMarks").add(Map.of("messId", String.valueOf(msg.id), "username", a.username, "markType", String.valueOf(type)));
        reply(msg, a, CHEERS[type - 40]);
        c.result(0);
    }

    /**
     * id, password, groupIdF, startDate, endDate, LastUpdated: 0 with LastUpdate and jsonRank
     * [{Username, Steps, JoinState}], each member's band steps (user table "Sport") on the days
     * from startDate to endDate, most first; 3 not in the group; 1 auth.
     */
    public void GetStepRank(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String groupIdF = c.get("groupIdF", "");
        if (!isMember(groupIdF, a)) {
            c.result(3);
            return;
        }
        String start = c.get("startDate", "").replace('/', '-'), end = c.get("endDate", "").replace('/', '-');
        start = start.substring(0, Math.min(10, start.length()));
        end = end.substring(0, Math.min(10, end.length()));
        List<Map<String, Object>> ranks = new ArrayList<>();
        for (Store.Row m : members(groupIdF)) {
            Store.Account f = store.find(m.data.get("username"));
            int steps = 0;
            for (Store.Row r : f == null ? new ArrayList<Store.Row>() : f.table("Sport").rows()) {
                String day = r.data.getOrDefault("RecordTime", "").replace('/', '-');
                day = day.substring(0, Math.min(10, day.length()));
                if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0)
                    steps += (int) number(r.data, "FootSteps");
            }
            Map<String, Object> rank = new LinkedHashMap<>();
            rank.put("Username", m.data.get("username"));
            rank.put("Steps", String.valueOf(steps));
            rank.put("JoinState", m.data.get("JoinState"));
            ranks.add(rank);
        }
        ranks.sort((x, y) -> Integer.parseInt((String) y.get("Steps")) - Integer.parseInt((String) x.get("Steps")));
        c.result(0).put("LastUpdate", now()).put("jsonRank", json(ranks));
    }
}
