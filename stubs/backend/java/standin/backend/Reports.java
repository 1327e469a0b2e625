// Part of the backend stand-in (see Backend): day end, summary of the day, tax, discount, invoice, payment type,
// customer, user and sales-and-expenses reports, computed from stored orders, lines, payments and expenses.
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.*;

import static standin.backend.Orders.v;
import static standin.backend.Queries.row;

final class Reports {
    static final Set<String> NAMES = Set.of("cafDayEndReport", "cafSummaryOfTheDay", "cafSummaryOfTheDay2", "cafDailyTaxReport", "cafMonthlyTaxReport",
            "cafYearlyTaxReport", "cafTaxRateDetailsReport", "cafDailyDiscountReport", "cafMonthlyDiscountReport", "cafDiscountDetailsReport",
            "cafInvoiceList1", "cafInvoiceList2", "cafInvoiceList3", "cafOrderRepPT", "cafOrderRepUsrPT", "cafOrderRepDelPT", "cafCustomerReport",
            "cafBestCustomers", "cafUsersSalesReport", "cafDailySalesAndExpensesReport", "cafWeeklySalesAndExpensesReport",
            "cafMonthlySalesAndExpensesReport", "cafYearlySalesAndExpensesReport");

    /** One stored order with its lines, payments and the period columns of its date (tarih). */
    static final class O {
        Map<String, String> o;
        List<Map<String, String>> lines = new ArrayList<>(), pays = new ArrayList<>();
        long t;
        String date, year, month, week;
        double amount, tax, paid;
    }

    static List<O> orders(Backend.Batch b, String drm) {
        List<O> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (Map<String, String> o : b.table("cafSiparisler").rows) {
            if (drm != null && !drm.equals(o.get("drm"))) continue;
            O x = new O();
            x.o = o;
            x.t = Backend.time(v(o, "tarih"));
            if (x.t < 0) x.t = Backend.time(v(o, "iTime"));
            c.setTimeInMillis(Math.max(x.t, 0));
            x.date = new SimpleDateFormat(Backend.D, Locale.US).format(c.getTime());
            x.year = "" + c.get(Calendar.YEAR);
            x.month = "" + (c.get(Calendar.MONTH) + 1);
            x.week = "" + Backend.week(x.date);
            for (Map<String, String> l : b.table("cafSiparisDetaylari").rows)
                if (o.get("rid").equals(l.get("cafSiparisler_rid"))) {
                    x.lines.add(l);
                    x.amount += Backend.num(v(l, "tutar"));
                    x.tax += Backend.num(v(l, "tax"));
                }
            x.amount += Backend.num(v(o, "discount")); // stored as a negative, as are line discounts
            for (Map<String, String> p : b.table("cafOrderPayments").rows)
                if (o.get("rid").equals(p.get("cafSiparisler_rid"))) {
                    x.pays.add(p);
                    x.paid += Backend.num(v(p, "amount"));
                }
            list.add(x);
        }
        list.sort(Comparator.comparingLong((O x) -> x.t).reversed());
        return list;
    }

    /** Start of the range (or MIN) and its end; an end without a time is the end of that day. */
    static long from(String d) {
        long t = Backend.time(d);
        return t < 0 ? Long.MIN_VALUE : t;
    }

    static long to(String d) {
        long t = Backend.time(d);
        return t < 0 ? Long.MAX_VALUE : d.trim().length() <= 10 ? t + Backend.DAY - 1 : t;
    }

    static boolean in(O x, Backend.Batch b, String p1, String p2) {
        return x.t >= from(b.p(p1)) && x.t <= to(b.p(p2));
    }

    /** @date, else @year and @month of the drill-downs. */
    static boolean period(O x, Backend.Batch b) {
        if (!b.p("date").equals("")) return x.date.equals(b.p("date").trim().substring(0, Math.min(10, b.p("date").trim().length())));
        return (b.p("year").equals("") || x.year.equals(b.p("year"))) && (b.p("month").equals("") || x.month.equals(b.p("month")));
    }

    static Map<String, String> group(Map<String, Map<String, String>> groups, String... kv) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) key.append(kv[i + 1]).append('\u0001');
        return groups.computeIfAbsent(key.toString(), k -> {
            Map<String, String> n = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) n.put(kv[i], kv[i + 1]);
            return n;
        });
    }

    static void add(Map<String, String> g, String col, double v) {
        Sales.add(g, col, v);
    }

    static Backend.Out out(Map<String, Map<String, String>> groups, String cols) {
        return new Backend.Out(Arrays.asList(cols.split(",")), new ArrayList<>(groups.values()));
    }

    static Backend.Out list(Backend.Batch b, String name) {
        Map<String, Map<String, String>> g = new LinkedHashMap<>();
        if (name.startsWith("cafInvoiceList")) return invoices(b, name);
        if (name.equals("cafDayEndReport") || name.equals("cafSummaryOfTheDay")) return dayEnd(b, g);
        if (name.endsWith("SalesAndExpensesReport")) return salesAndExpenses(b, name, g);
        boolean alias = name.startsWith("cafOrderRep") || name.equals("cafCustomerReport");
        if (name.equals("cafSummaryOfTheDay2"))
            for (String k : "orders,discount,deletedOrders,canceledOrders,records,personCount,tax,miktar".split(",")) group(g, "ack", k).put("tutar", "0");
        for (O x : orders(b, name.equals("cafSummaryOfTheDay2") ? null : "0")) {
            if (alias ? !in(x, b, "tarih1", "tarih2") : name.endsWith("DetailsReport") ? !period(x, b)
                    : name.equals("cafSummaryOfTheDay2") ? x.t < from(b.p("date2").trim().substring(0, Math.min(10, b.p("date2").trim().length()))) || x.t > to(b.p("date2"))
                    : !in(x, b, "date1", "date2")) continue;
            double discount = -Backend.num(v(x.o, "discount"));
            for (Map<String, String> l : x.lines) discount -= Backend.num(v(l, "discount"));
            String pt;
            switch (name) {
                case "cafSummaryOfTheDay2": {
                    String drm = v(x.o, "drm");
                    if (drm.equals("0")) {
                        add(g.get("orders\u0001"), "tutar", 1);
                        add(g.get("discount\u0001"), "tutar", discount);
                        add(g.get("records\u0001"), "tutar", x.lines.size());
                        add(g.get("personCount\u0001"), "tutar", Backend.num(v(x.o, "personCount")));
                        add(g.get("tax\u0001"), "tutar", x.tax);
                        for (Map<String, String> l : x.lines) add(g.get("miktar\u0001"), "tutar", Backend.num(v(l, "miktar")));
                    } else add(g.get((drm.equals("1") ? "canceledOrders" : "deletedOrders") + "\u0001"), "tutar", 1);
                    break;
                }
                case "cafDailyTaxReport": case "cafMonthlyTaxReport": case "cafYearlyTaxReport": {
                    Map<String, String> r = name.startsWith("cafDaily") ? group(g, "tarih", x.date) : name.startsWith("cafMonthly")
                            ? group(g, "ack", x.year + " " + x.month, "iyear", x.year, "imonth", x.month) : group(g, "iyear", x.year);
                    add(r, "quantity", x.tax);
                    add(r, "amount", x.amount);
                    break;
                }
                case "cafTaxRateDetailsReport":
                    for (Map<String, String> l : x.lines) add(group(g, "ack", Backend.fmt(Backend.num(v(l, "taxRate")))), "tax", Backend.num(v(l, "tax")));
                    break;
                case "cafDailyDiscountReport": case "cafMonthlyDiscountReport":
                    if (discount != 0) add(name.startsWith("cafDaily") ? group(g, "tarih", x.date, "iyear", x.year, "imonth", x.month)
                            : group(g, "ack", x.year + " " + x.month, "iyear", x.year, "imonth", x.month), "amount", discount);
                    break;
                case "cafDiscountDetailsReport":
                    for (Map<String, String> l : x.lines)
                        if (Backend.num(v(l, "discount")) != 0) add(group(g, "ack", v(row(b, "cafUrunler", l.get("cafUrunler_rid")), "ack")), "sumDiscount", -Backend.num(v(l, "discount")));
                    break;
                case "cafOrderRepPT": case "cafOrderRepUsrPT": case "cafOrderRepDelPT":
                    for (Map<String, String> p : x.pays) {
                        if (!Queries.matches(b, Map.of("a", x.o, "b", p), Map.of())) continue;
                        Map<String, String> courier = row(b, "masItems", x.o.get("delivery_masItems_rid"));
                        if (name.equals("cafOrderRepDelPT") && courier == null) continue;
                        pt = v(row(b, "cafOdemeTurleri", p.get("cafOdemeTurleri_rid")), "ack");
                        add(name.equals("cafOrderRepPT") ? group(g, "payment_type", pt, "cafOdemeTurleri_rid", v(p, "cafOdemeTurleri_rid"))
                                : name.equals("cafOrderRepUsrPT") ? group(g, "uUsr", v(x.o, "uUsr"), "payment_type", pt)
                                : group(g, "delivery_person", v(courier, "ack"), "payment_type", pt), "amount", Backend.num(v(p, "amount")));
                    }
                    break;
                case "cafCustomerReport": case "cafBestCustomers": {
                    Map<String, String> c = row(b, "masItems", x.o.get("masItems_rid"));
                    if (c == null || !Queries.matches(b, Map.of("a", x.o), Map.of())) continue;
                    Map<String, String> r = name.equals("cafBestCustomers") ? group(g, "customer", v(c, "ack"))
                            : group(g, "masItems_rid", c.get("rid"), "rid", c.get("rid"), "ack", v(c, "ack"), "phone1", v(c, "phone1"), "notClosed", "0", "lastUpdate", "");
                    add(r, "amount", x.amount);
                    if (name.equals("cafBestCustomers")) break;
                    if (Backend.parseInt(v(x.o, "invoiceId")) == 0) add(r, "notClosed", x.amount);
                    String last = v(x.o, "uTime").equals("") ? v(x.o, "iTime") : v(x.o, "uTime");
                    if (Backend.time(last) > Backend.time(r.get("lastUpdate"))) r.put("lastUpdate", last);
                    break;
                }
                case "cafUsersSalesReport":
                    for (Map<String, String> l : x.lines) {
                        Map<String, String> p = row(b, "cafUrunler", l.get("cafUrunler_rid")), c = p == null ? null : row(b, "cafUrunTurleri", p.get("cafUrunTurleri_rid"));
                        Map<String, String> r = group(g, "iUsr", v(x.o, "iUsr"), "kategori", v(c, "ack"), "sira", "" + Backend.parseInt(v(c, "sira")), "urun", v(p, "ack"));
                        add(r, "miktar", Backend.num(v(l, "miktar")));
                        add(r, "tutar", Backend.num(v(l, "tutar")));
                    }
                    break;
            }
        }
        List<Map<String, String>> rows = new ArrayList<>(g.values());
        switch (name) {
            case "cafSummaryOfTheDay2": return new Backend.Out(List.of("ack", "tutar"), rows);
            case "cafDailyTaxReport": return new Backend.Out(List.of("tarih", "quantity", "amount"), rows);
            case "cafMonthlyTaxReport": return new Backend.Out(List.of("ack", "quantity", "amount", "iyear", "imonth"), rows);
            case "cafYearlyTaxReport": return new Backend.Out(List.of("iyear", "quantity", "amount"), rows);
            case "cafTaxRateDetailsReport": rows.sort(Comparator.comparingDouble(r -> Backend.num(r.get("ack")))); return new Backend.Out(List.of("ack", "tax"), rows);
            case "cafDailyDiscountReport": return new Backend.Out(List.of("tarih", "amount", "iyear", "imonth"), rows);
            case "cafMonthlyDiscountReport": return new Backend.Out(List.of("ack", "amount", "iyear", "imonth"), rows);
            case "cafDiscountDetailsReport": return new Backend.Out(List.of("ack", "sumDiscount"), rows);
            case "cafOrderRepPT": return new Backend.Out(List.of("payment_type", "amount", "cafOdemeTurleri_rid"), rows);
            case "cafOrderRepUsrPT": return new Backend.Out(List.of("uUsr", "payment_type", "amount"), rows);
            case "cafOrderRepDelPT": return new Backend.Out(List.of("delivery_person", "payment_type", "amount"), rows);
            case "cafCustomerReport":
                rows.sort(Comparator.comparing(r -> r.get("ack").toLowerCase()));
                return new Backend.Out(List.of("rid", "masItems_rid", "ack", "amount", "notClosed", "lastUpdate", "phone1"), rows);
            case "cafBestCustomers":
                rows.sort(Comparator.comparingDouble((Map<String, String> r) -> Backend.num(r.get("amount"))).reversed());
                return new Backend.Out(List.of("customer", "amount"), rows);
            default:
                rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("iUsr")).thenComparingInt(r -> Backend.parseInt(r.get("sira")))
                        .thenComparing(r -> r.get("kategori")).thenComparing(r -> r.get("urun")));
                return new Backend.Out(List.of("iUsr", "kategori", "sira", "urun", "miktar", "tutar"), rows);
        }
    }

    /** Paid orders from the order-list view: one row per line (list 2) or per order (lists 1 and 3). */
    static Backend.Out invoices(Backend.Batch b, String name) {
        Backend.Out lines = Orders.view(b, name);
        List<Map<String, String>> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, String> r : lines.rows)
            if (Backend.parseInt(v(r, "invoiceId")) > 0 && (name.equals("cafInvoiceList2") || seen.add(r.get("rid")))) rows.add(r);
        rows.sort(Comparator.comparingInt((Map<String, String> r) -> Backend.parseInt(r.get("invoiceId"))));
        return new Backend.Out(lines.cols, rows);
    }

    /** type1 1 = before the day of @date2 (from @date1), 2 = that day up to @date2; type2 1 = orders by payment type
     *  (rid/ack; "" closed without payment, ##NC## the unpaid rest), 2 = expenses (negative) by payment type. */
    static Backend.Out dayEnd(Backend.Batch b, Map<String, Map<String, String>> g) {
        String d2 = b.p("date2").trim();
        long dayStart = from(d2.substring(0, Math.min(10, d2.length()))), start = from(b.p("date1")), end = to(d2);
        for (O x : orders(b, "0")) {
            if (x.t < start || x.t > end) continue;
            String t1 = x.t < dayStart ? "1" : "2";
            for (Map<String, String> p : x.pays) {
                String rid = v(p, "cafOdemeTurleri_rid");
                add(group(g, "type1", t1, "type2", "1", "rid", rid, "ack", v(row(b, "cafOdemeTurleri", rid), "ack")), "tutar", Backend.num(v(p, "amount")));
            }
            boolean paid = Backend.parseInt(v(x.o, "invoiceId")) > 0;
            if (paid && x.pays.isEmpty()) add(group(g, "type1", t1, "type2", "1", "rid", "0", "ack", ""), "tutar", x.amount);
            else if (!paid && Math.abs(x.amount - x.paid) > 0.001) add(group(g, "type1", t1, "type2", "1", "rid", "0", "ack", "##NC##"), "tutar", x.amount - x.paid);
        }
        for (Map<String, String> e : b.table("cafExpenses").rows) {
            long t = Backend.time(v(e, "idate"));
            if (!"0".equals(e.get("drm")) || t < start || t > end) continue;
            String rid = v(e, "cafOdemeTurleri_rid");
            add(group(g, "type1", t < dayStart ? "1" : "2", "type2", "2", "rid", rid, "ack", v(row(b, "cafOdemeTurleri", rid), "ack")), "tutar", -Backend.num(v(e, "amount")));
        }
        List<Map<String, String>> rows = new ArrayList<>(g.values());
        rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("type1") + r.get("type2")));
        return new Backend.Out(List.of("type1", "type2", "rid", "ack", "tutar"), rows);
    }

    /** Per period (day, "yyyy ww", "yyyy m" or year) and payment type: payments, expenses and their balance. */
    static Backend.Out salesAndExpenses(Backend.Batch b, String name, Map<String, Map<String, String>> g) {
        Map<String, Long> when = new HashMap<>();
        long start = from(b.p("date1")), end = to(b.p("date2"));
        Calendar c = Calendar.getInstance();
        List<Object[]> items = new ArrayList<>();
        for (O x : orders(b, "0"))
            for (Map<String, String> p : x.pays) items.add(new Object[]{x.t, p.get("cafOdemeTurleri_rid"), Backend.num(v(p, "amount")), "amount"});
        for (Map<String, String> e : b.table("cafExpenses").rows)
            if ("0".equals(e.get("drm"))) items.add(new Object[]{Backend.time(v(e, "idate")), v(e, "cafOdemeTurleri_rid"), Backend.num(v(e, "amount")), "expenses"});
        for (Object[] i : items) {
            long t = (Long) i[0];
            if (t < 0 || t < start || t > end) continue;
            c.setTimeInMillis(t);
            String date = new SimpleDateFormat(Backend.D, Locale.US).format(c.getTime()), y = "" + c.get(Calendar.YEAR);
            String ack = name.startsWith("cafDaily") ? date : name.startsWith("cafWeekly") ? String.format("%s %02d", y, Backend.week(date))
                    : name.startsWith("cafMonthly") ? y + " " + (c.get(Calendar.MONTH) + 1) : y;
            when.merge(ack, t, Math::max);
            Map<String, String> r = group(g, "ack", ack, "pt", v(row(b, "cafOdemeTurleri", (String) i[1]), "ack"), "amount", "0", "expenses", "0", "balance", "0");
            add(r, (String) i[3], (Double) i[2]);
            add(r, "balance", i[3].equals("amount") ? (Double) i[2] : -(Double) i[2]);
        }
        List<Map<String, String>> rows = new ArrayList<>(g.values());
        rows.sort(Comparator.comparingLong((Map<String, String> r) -> when.get(r.get("ack"))).reversed().thenComparing(r -> r.get("pt")));
        return new Backend.Out(List.of("ack", "pt", "amount", "expenses", "balance"), rows);
    }

    /** Order-level discounts of @date, or of @year/@month (scalar cafDiscountFromTotal). */
    static String discountFromTotal(Backend.Batch b) {
        double d = 0;
        for (O x : orders(b, "0")) if (period(x, b)) d -= Backend.num(v(x.o, "discount"));
        return Backend.fmt(d);
    }
}
