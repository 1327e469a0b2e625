// Part of the backend stand-in (see Backend): inventory lists (stock movements in table cafInventory, products
// with inventory=1 and their remaining stock, the warning list, the products report) and the expense lists
// (table cafExpenses) with their period totals.
package standin.backend;

import java.util.*;

import static standin.backend.Queries.row;

final class Inventory {
    static final Set<String> NAMES = Set.of("cafInventoryAnd", "cafProductList", "cafInventoryWarning", "cafProductReport",
            "cafExpensesAnd", "cafExpensesReport", "cafExpensesDaily", "cafExpensesWeekly", "cafExpensesMonthly", "cafExpensesYearly",
            "cafExpensesMonthlyTax", "cafExpensesYearlyTax");

    static Backend.Out list(Backend.Batch b, String name) {
        switch (name) {
            case "cafInventoryAnd": return movements(b);
            case "cafProductList": case "cafInventoryWarning": return products(b, name.equals("cafInventoryWarning"));
            case "cafProductReport": return productReport(b);
            case "cafExpensesAnd": case "cafExpensesReport": return new Backend.Out(EXPENSE_COLS, expenses(b));
            default: return periods(b, name);
        }
    }

    /** True when date (dd.MM.yyyy...) lies in [@from, @to]; an end without a time is the end of that day. */
    static boolean inRange(Backend.Batch b, String date, String from, String to) {
        long t = Backend.time(date), t1 = Backend.time(b.p(from)), t2 = Backend.time(b.p(to));
        if (t2 >= 0 && b.p(to).trim().length() <= 10) t2 += Backend.DAY - 1;
        return !(t1 >= 0 && t < t1) && !(t2 >= 0 && t > t2);
    }

    static boolean stocked(Map<String, String> p) {
        return p != null && "1".equals(p.get("inventory")) && "0".equals(p.get("drm"));
    }

    /** Manual movements, and with no @cafSiparisDetaylari_rid=0 also one (negative) movement per sold order line. */
    static Backend.Out movements(Backend.Batch b) {
        List<Map<String, String>> rows = new ArrayList<>();
        String drm = b.p("drm").equals("") ? "0" : b.p("drm"), fromOrder = b.p("cafSiparisler_rid"), posNeg = b.p("posNeg");
        for (Map<String, String> m : b.table("cafInventory").rows) {
            Map<String, String> r = new LinkedHashMap<>(m);
            r.put("cafSiparisler_rid", "0");
            rows.add(r);
        }
        if (!b.p("cafSiparisDetaylari_rid").equals("0"))
            for (Map<String, String> l : b.table("cafSiparisDetaylari").rows) {
                Map<String, String> o = row(b, "cafSiparisler", l.get("cafSiparisler_rid"));
                if (o == null || !"0".equals(o.get("drm")) || !stocked(row(b, "cafUrunler", l.get("cafUrunler_rid")))) continue;
                Map<String, String> r = new LinkedHashMap<>();
                r.put("rid", "");
                r.put("cafUrunler_rid", l.get("cafUrunler_rid"));
                r.put("cafSiparisler_rid", o.get("rid"));
                r.put("cafSiparisDetaylari_rid", l.get("rid"));
                r.put("quantity", Backend.fmt(-Backend.num(l.getOrDefault("miktar", "0"))));
                r.put("idate", o.getOrDefault("tarih", ""));
                r.put("notes", "#" + o.get("rid"));
                r.put("drm", "0");
                rows.add(r);
            }
        rows.removeIf(r -> !drm.equals(r.get("drm")) || !inRange(b, r.getOrDefault("idate", ""), "iDate1", "iDate2") || !Queries.matches(b, r)
                || (fromOrder.equals("0") && !r.get("cafSiparisler_rid").equals("0")) || (fromOrder.equals("1") && r.get("cafSiparisler_rid").equals("0"))
                || (posNeg.equals("1") && Backend.num(r.getOrDefault("quantity", "0")) <= 0) || (posNeg.equals("-1") && Backend.num(r.getOrDefault("quantity", "0")) >= 0));
        for (Map<String, String> r : rows) {
            Map<String, String> p = row(b, "cafUrunler", r.get("cafUrunler_rid"));
            r.put("product", p == null ? "" : p.getOrDefault("ack", ""));
        }
        rows.sort(Comparator.comparingLong((Map<String, String> r) -> Backend.time(r.getOrDefault("idate", "")))
                .thenComparingInt(r -> Backend.parseInt(r.get("rid"))).reversed());
        List<String> cols = new ArrayList<>(List.of("rid", "cafUrunler_rid", "cafSiparisler_rid", "product", "quantity", "idate", "notes", "iyear", "imonth", "iweek", "drm"));
        for (String c : b.table("cafInventory").cols) if (!cols.contains(c)) cols.add(c);
        return new Backend.Out(cols, rows);
    }

    /** Active stocked products (name and category) with their remaining stock; the warning list keeps those at or below warningQuantity. */
    static Backend.Out products(Backend.Batch b, boolean warning) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : b.table("cafUrunler").rows) {
            if (!stocked(p)) continue;
            Map<String, String> r = new LinkedHashMap<>(p);
            Queries.product(b, r);
            if (warning && Backend.num(r.get("quantity")) > Backend.num(p.getOrDefault("warningQuantity", "0"))) continue;
            r.put("ack", p.getOrDefault("ack", "") + "\n" + r.get("category"));
            rows.add(r);
        }
        Queries.sort(rows, "menu");
        return new Backend.Out(List.of("rid", "ack", "quantity"), rows);
    }

    /** Per stocked product in [@date1, @date2]: manual incoming and outgoing, sold on active orders; remaining up to @date2. */
    static Backend.Out productReport(Backend.Batch b) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : b.table("cafUrunler").rows) {
            if (!stocked(p)) continue;
            double in = 0, out = 0, sold = 0, remaining = 0;
            for (Map<String, String> m : b.table("cafInventory").rows) {
                if (!p.get("rid").equals(m.get("cafUrunler_rid")) || !"0".equals(m.get("drm"))) continue;
                double q = Backend.num(m.getOrDefault("quantity", "0"));
                if (inRange(b, m.getOrDefault("idate", ""), "", "date2")) remaining += q;
                if (!inRange(b, m.getOrDefault("idate", ""), "date1", "date2")) continue;
                if (q > 0) in += q; else out -= q;
            }
            for (Map<String, String> l : b.table("cafSiparisDetaylari").rows) {
                Map<String, String> o = row(b, "cafSiparisler", l.get("cafSiparisler_rid"));
                if (!p.get("rid").equals(l.get("cafUrunler_rid")) || o == null || !"0".equals(o.get("drm"))) continue;
                double q = Backend.num(l.getOrDefault("miktar", "0"));
                if (inRange(b, o.getOrDefault("tarih", ""), "", "date2")) remaining -= q;
                if (inRange(b, o.getOrDefault("tarih", ""), "date1", "date2")) sold += q;
            }
            rows.add(new HashMap<>(Map.of("cafUrunler_rid", p.get("rid"), "ack", p.getOrDefault("ack", ""), "incoming", Backend.fmt(in),
                    "outgoing", Backend.fmt(out), "sold", Backend.fmt(sold), "remaining", Backend.fmt(remaining), "price", p.getOrDefault("fiyat", "0"))));
        }
        rows.sort(Comparator.comparing(r -> r.get("ack").toLowerCase()));
        return new Backend.Out(List.of("cafUrunler_rid", "ack", "incoming", "outgoing", "sold", "remaining", "price"), rows);
    }

    static final List<String> EXPENSE_COLS = List.of("rid", "idate", "iyear", "imonth", "iweek", "expensesType_masItems_rid", "expensesType", "amount", "tax",
            "cafOdemeTurleri_rid", "paymentType", "supplier_masItems_rid", "supplier", "belgeNo", "notes", "drm", "iUid", "iUsr", "iTime", "uUid", "uUsr", "uTime");

    /** Expense rows in [@date1, @date2] passing the other @ filters (types, suppliers, iYear/iMonth/iWeek, drm), newest first. */
    static List<Map<String, String>> expenses(Backend.Batch b) {
        List<Map<String, String>> rows = new ArrayList<>();
        String drm = b.p("drm").equals("") ? "0" : b.p("drm");
        for (Map<String, String> e : b.table("cafExpenses").rows) {
            if (!drm.equals(e.get("drm")) || !inRange(b, e.getOrDefault("idate", ""), "date1", "date2") || !Queries.matches(b, e)) continue;
            Map<String, String> r = new LinkedHashMap<>(e);
            r.put("expensesType", Orders.v(row(b, "masItems", e.get("expensesType_masItems_rid")), "ack"));
            r.put("supplier", Orders.v(row(b, "masItems", e.get("supplier_masItems_rid")), "ack"));
            r.put("paymentType", Orders.v(row(b, "cafOdemeTurleri", e.get("cafOdemeTurleri_rid")), "ack"));
            rows.add(r);
        }
        rows.sort(Comparator.comparingLong((Map<String, String> r) -> Backend.time(r.getOrDefault("idate", "")))
                .thenComparingInt(r -> Backend.parseInt(r.get("rid"))).reversed());
        return rows;
    }

    /** Expense totals per day, week ("yyyy ww"), month ("yyyy m") or year, newest first, with the keys the detail report filters on. */
    static Backend.Out periods(Backend.Batch b, String name) {
        Map<String, Map<String, String>> groups = new LinkedHashMap<>();
        for (Map<String, String> e : expenses(b)) {
            String day = e.getOrDefault("idate", "");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            String y = "" + Backend.parseInt(e.get("iyear")), m = "" + Backend.parseInt(e.get("imonth")), w = "" + Backend.parseInt(e.get("iweek"));
            String ack = name.contains("Daily") ? day : name.contains("Weekly") ? y + " " + w : name.contains("Monthly") ? y + " " + m : y;
            Map<String, String> g = groups.computeIfAbsent(ack, k -> new HashMap<>(Map.of("ack", k, "amount", "0", "tax", "0", "iYear", y,
                    "iMonth", name.contains("Daily") || name.contains("Monthly") ? m : "", "iWeek", name.contains("Weekly") ? w : "", "iDate", name.contains("Daily") ? k : "")));
            g.put("amount", Backend.fmt(Backend.num(g.get("amount")) + Backend.num(e.getOrDefault("amount", "0"))));
            g.put("tax", Backend.fmt(Backend.num(g.get("tax")) + Backend.num(e.getOrDefault("tax", "0"))));
        }
        return new Backend.Out(List.of("ack", "amount", "tax", "iYear", "iMonth", "iWeek", "iDate"), new ArrayList<>(groups.values()));
    }
}
