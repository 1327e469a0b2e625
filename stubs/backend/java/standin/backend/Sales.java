// Part of the backend stand-in (see Backend): sales reports, sums of the lines of active orders grouped by
// date, week, month, year, product, device, table, hour or weekday.
package standin.backend;

import java.util.*;
import java.util.function.Function;

import static standin.backend.Queries.row;

final class Sales {
    static final Map<String, String[]> KEYS = new HashMap<>();

    static {
        KEYS.put("cafOrderDaily", new String[]{"idate", "iyear", "imonth", "iweek"});
        KEYS.put("cafOrderWeekly", new String[]{"iyear", "iweek"});
        KEYS.put("cafOrderMonthly", new String[]{"iyear", "imonth"});
        KEYS.put("cafOrderYearly", new String[]{"iyear"});
        KEYS.put("cafOrderRepProduct", new String[]{"category", "product"});
        KEYS.put("cafOrderDevice", new String[]{"model", "uUsr"});
        KEYS.put("cafOrderRepFloorsAndTables", new String[]{"floor", "tableName"});
        KEYS.put("cafHourlySalesReport", new String[]{"ack"});
        KEYS.put("cafDaysOfWeekSalesReport", new String[]{"ack"});
    }

    static Backend.Out report(Backend.Batch b, String name) {
        String[] keys = KEYS.get(name);
        String date1 = b.p("date1"), date2 = b.p("date2");
        Map<List<String>, Map<String, String>> groups = new LinkedHashMap<>();
        Calendar cal = Calendar.getInstance();
        for (Map<String, String> o : b.table("cafSiparisler").rows) {
            long t = Backend.time(o.getOrDefault("tarih", ""));
            if (!"0".equals(o.get("drm")) || t < 0 || (!date1.equals("") && t < Backend.time(date1))
                    || (!date2.equals("") && t > Backend.time(date2) + (date2.trim().length() <= 10 ? Backend.DAY - 1 : 0))) continue;
            cal.setTimeInMillis(t);
            Map<String, String> table = row(b, "cafMasalar", o.get("cafMasalar_rid"));
            for (Map<String, String> l : b.table("cafSiparisDetaylari").rows) {
                if (!o.get("rid").equals(l.get("cafSiparisler_rid"))) continue;
                Map<String, String> p = row(b, "cafUrunler", l.get("cafUrunler_rid")), c = p == null ? null : row(b, "cafUrunTurleri", p.get("cafUrunTurleri_rid"));
                Map<String, Map<String, String>> alias = new HashMap<>(Map.of("a", o, "c", l));
                if (p != null) alias.put("h", p);
                if (!Queries.matches(b, alias, Map.of())) continue;
                Map<String, String> k = new HashMap<>();
                k.put("idate", new java.text.SimpleDateFormat(Backend.D, Locale.US).format(new Date(t)));
                k.put("iyear", "" + cal.get(Calendar.YEAR));
                k.put("imonth", "" + (cal.get(Calendar.MONTH) + 1));
                k.put("iweek", "" + Backend.week(k.get("idate")));
                k.put("category", c == null ? "" : c.getOrDefault("ack", ""));
                k.put("product", p == null ? "" : p.getOrDefault("ack", ""));
                k.put("model", o.getOrDefault("model", ""));
                k.put("uUsr", o.getOrDefault("uUsr", ""));
                k.put("floor", table == null ? "" : Orders.v(row(b, "cafKatlar", table.get("cafKatlar_rid")), "ack"));
                k.put("tableName", table == null ? "" : table.getOrDefault("ack", ""));
                long created = Backend.time(o.getOrDefault("iTime", ""));
                if (created >= 0) cal.setTimeInMillis(created);
                k.put("ack", name.equals("cafHourlySalesReport") ? String.format("%02d:00", cal.get(Calendar.HOUR_OF_DAY)) : "" + (cal.get(Calendar.DAY_OF_WEEK) - 1));
                cal.setTimeInMillis(t);
                List<String> key = new ArrayList<>();
                for (String s : keys) key.add(k.get(s));
                Map<String, String> g = groups.computeIfAbsent(key, x -> {
                    Map<String, String> n = new LinkedHashMap<>();
                    for (String s : keys) n.put(s, k.get(s));
                    return n;
                });
                double q = Backend.num(l.getOrDefault("miktar", "0")), amount = Backend.num(l.getOrDefault("tutar", "0"));
                double cost = Backend.num(l.getOrDefault("cost", "0")) * q;
                add(g, "quantity", q);
                add(g, "amount", amount);
                add(g, "tax", Backend.num(l.getOrDefault("tax", "0")));
                add(g, "cost", cost);
                add(g, "profit", amount - cost);
            }
        }
        List<Map<String, String>> rows = new ArrayList<>(groups.values());
        String sort = b.p("sort");
        Function<String, Comparator<Map<String, String>>> desc = col -> Comparator.comparingDouble((Map<String, String> r) -> Backend.num(r.get(col))).reversed();
        if (sort.startsWith("quantity desc")) rows.sort(desc.apply("quantity").thenComparing(desc.apply("amount")));
        else if (sort.startsWith("profit desc")) rows.sort(desc.apply("profit").thenComparing(desc.apply("amount")));
        else if (sort.startsWith("amount desc")) rows.sort(desc.apply("amount").thenComparing(desc.apply("quantity")));
        else if (keys[0].equals("idate")) rows.sort(Comparator.comparingLong((Map<String, String> r) -> Backend.time(r.get("idate"))).reversed());
        else if (keys[0].equals("iyear")) rows.sort(Comparator.comparingInt((Map<String, String> r) -> Backend.parseInt(r.get("iyear")) * 100
                + Backend.parseInt(r.getOrDefault(keys.length > 1 ? keys[1] : "iyear", "0"))).reversed());
        else rows.sort(Comparator.comparing((Map<String, String> r) -> String.join("\n", r.get(keys[0]), r.get(keys[keys.length - 1])).toLowerCase()));
        List<String> cols = new ArrayList<>(Arrays.asList(keys));
        cols.addAll(List.of("quantity", "amount", "tax", "cost", "profit"));
        return new Backend.Out(cols, rows);
    }

    static void add(Map<String, String> g, String col, double v) {
        g.put(col, Backend.fmt(Math.round((Backend.num(g.getOrDefault(col, "0")) + v) * 100) / 100.0));
    }
}
