// Replacement server (stands in for the app's SOAP server): Diet.asmx, the meal records (user table
// "Diet", fields as GetDietImageRecordV2 answers them). A meal's calories and their breakdown come
// from its food list ({"eatfoods":[{"fooditemid","amount"}]}) and the foods below, which are the
// foods of the app's FoodDataBase.db (same FoodNo); the table's version is the calorie version.
package org.tempuri.server.asmx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Diet extends Asmx {
    /** FoodNo: kcal of one portion and the calorie-detail group that a portion counts in. */
    static final Map<Integer, Object[]> FOODS = new HashMap<>();

    static {
        Object[][] foods = {{101, 280, "Food"}, {102, 220, "Food"}, {103, 140, "Food"},
                {201, 120, "ProteinLow"}, {202, 110, "ProteinLow"}, {203, 75, "ProteinMid"},
                {301, 25, "Vegetables"}, {302, 25, "Vegetables"}, {303, 40, "Vegetables"},
                {401, 60, "Fruits"}, {402, 90, "Fruits"}, {403, 60, "Fruits"},
                {501, 150, "MilkFull"}, {502, 100, "MilkLow"}, {601, 90, "Oil"}, {602, 45, "Oil"}};
        for (Object[] f : foods)
            FOODS.put((Integer) f[0], new Object[] {f[1], f[2]});
    }

    private static final Pattern EATFOOD = Pattern.compile(
            "\"fooditemid\"\\s*:\\s*\"?(\\d+)\"?\\s*,\\s*\"amount\"\\s*:\\s*\"?([0-9.]+)\"?");

    /** Portions by group of a meal, "Heat" holding its kcal. */
    static Map<String, Double> breakdown(Map<String, String> meal) {
        Map<String, Double> parts = new LinkedHashMap<>();
        parts.put("Heat", 0.0);
        Matcher m = EATFOOD.matcher(meal.getOrDefault("FoodDataBase", ""));
        while (m.find()) {
            Object[] food = FOODS.get(Integer.parseInt(m.group(1)));
            if (food == null)
                continue;
            double amount = Double.parseDouble(m.group(2));
            parts.merge("Heat", amount * (Integer) food[0], Double::sum);
            parts.merge((String) food[1], amount, Double::sum);
        }
        return parts;
    }

    /**
     * The meal's food list as a JSON object ({"eatfoods":[{"fooditemid","amount"}]}), or "" when it
     * has none: the app strips backslashes from the answer, so the list can't travel as JSON text.
     */
    static Object foodList(Map<String, String> meal) {
        String text = meal.getOrDefault("FoodDataBase", "");
        if (text.isEmpty())
            return "";
        List<Map<String, String>> eat = new ArrayList<>();
        Matcher m = EATFOOD.matcher(text);
        while (m.find()) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("fooditemid", m.group(1));
            f.put("amount", m.group(2));
            eat.add(f);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("eatfoods", eat);
        return list;
    }

    /** kcal of a meal as text, e.g. "420". */
    static String heat(Map<String, String> meal) {
        return String.valueOf(Math.round(breakdown(meal).get("Heat")));
    }

    /** The fields that AddRecord and UpdateRecord send, under the names the downloads answer. */
    private static Map<String, String> fields(Call c) {
        Map<String, String> d = new LinkedHashMap<>();
        String time = c.get("mealTime", "");
        int t = time.indexOf('T');
        if (t > 0) {
            d.put("Date", time.substring(0, t).replace('-', '/'));
            d.put("Time", time.substring(t + 1));
        }
        d.put("Type", c.get("mealType", ""));
        d.put("Remark", c.get("memo", ""));
        if (c.get("foodDataBase") != null)
            d.put("FoodDataBase", c.get("foodDataBase"));
        for (int i = 1; i <= 9; i++)
            if (c.get("img" + i) != null)
                d.put("Img" + i, c.get("img" + i));
        return d;
    }

    /** A breakfast, lunch or dinner already kept for that day (other than the given row). */
    private static boolean duplicate(Store.Table t, Map<String, String> d, int except) {
        if (!"1".equals(d.get("Type")) && !"2".equals(d.get("Type")) && !"3".equals(d.get("Type")))
            return false;
        for (Store.Row r : t.rows())
            if (r.id != except && d.get("Type").equals(r.data.get("Type")) && d.get("Date").equals(r.data.get("Date")))
                return true;
        return false;
    }

    /** id, password, mealTime, mealType, img1..9, memo, foodDataBase: 0 with serverId; 1 auth; 3 meal exists. */
    public void AddRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Table t = a.table("Diet");
        Map<String, String> d = fields(c);
        if (duplicate(t, d, -1)) {
            c.result(3);
            return;
        }
        d.put("UpdateTime", "");
        d.put("CommentId", "0");
        c.result(0).put("serverId", t.add(d).id);
    }

    /** id, password, mealTime, UpdateTime, mealType, img1..9, memo, mealId, foodDataBase: 0; 1 auth; 3 no such meal or meal exists. */
    public void UpdateRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Store.Table t = a.table("Diet");
        int id = c.getInt("mealId", -1);
        Map<String, String> d = fields(c);
        if (t.get(id) == null || duplicate(t, d, id)) {
            c.result(3);
            return;
        }
        d.put("UpdateTime", c.get("UpdateTime", "").replace('T', ' '));
        t.update(id, d);
        c.result(0);
    }

    /**
     * id, password: 0 with mealInfo, an HTML table of this week's meals (days since the plan
     * began, beverages and desserts this week, days of the week with all three meals, and the
     * weekly limits of beverages and desserts); 4 no plan; 1 auth.
     */
    public void GetMealInfo(Call c) throws Exception {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> plan = Plan.current(a);
        if (plan == null) {
            c.result(4);
            return;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date start = day.parse(plan.getOrDefault("startDate", day.format(new Date())).replace('-', '/'));
        long days = (System.currentTimeMillis() - start.getTime()) / 86400000L + 1;
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_MONTH, -6);
        String from = day.format(week.getTime());
        int beverages = 0, desserts = 0;
        Map<String, Integer> mainMeals = new HashMap<>();
        for (Store.Row r : a.table("Diet").rows()) {
            String date = r.data.getOrDefault("Date", "");
            if (date.compareTo(from) < 0)
                continue;
            String type = r.data.get("Type");
            if ("4".equals(type))
                beverages++;
            else if ("5".equals(type))
                desserts++;
            else
                mainMeals.merge(date, 1, Integer::sum);
        }
        int fullDays = 0;
        for (int n : mainMeals.values())
            if (n >= 3)
                fullDays++;
        String html = "<table><tr><td>Meals</td><td>This week</td>"
                + "<td>Day <span>" + days + "</span> of the plan, <span>week</span> <span>" + (days + 6) / 7 + "</span></td>"
                + "<td>Beverages</td><td>Desserts</td>"
                + "<td><span>" + beverages + "</span> beverages, <span>" + desserts + "</span> desserts</td>"
                + "<td><span>" + fullDays + "</span> days with three meals</td>"
                + "<td>Beverage limit</td><td><span>3</span> a week</td><td><span>" + (beverages <= 3 ? 1 : 0) + "</span> weeks</td>"
                + "<td>Dessert limit</td><td><span>2</span> a week</td><td><span>" + (desserts <= 2 ? 1 : 0) + "</span> weeks</td>"
                + "</tr></table>";
        c.result(0).put("mealInfo", html);
    }

    /** Splits "1,2" into its parts; "" gives none. */
    static List<String> list(String csv) {
        return csv == null || csv.isEmpty() ? List.of() : List.of(csv.split(","));
    }
}
