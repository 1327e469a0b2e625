// Part of the backend stand-in (see Backend): list queries by dataset name, scalar queries (ds/ats)
// and the checks that abort a batch (dte/dtn), over the project's in-memory tables.
package standin.backend;

import java.util.*;
import java.util.function.BiConsumer;

final class Queries {
    /** Dataset: base table, masItems type, whether drm rows of every state are listed, order, columns ("" = all), derived columns. */
    record Ds(String table, String iType, boolean allDrm, String sort, String cols, BiConsumer<Backend.Batch, Map<String, String>> extra) {}

    static final Map<String, Ds> DS = new HashMap<>();

    static void ds(String name, String table, String iType, boolean allDrm, String sort, String cols, BiConsumer<Backend.Batch, Map<String, String>> extra) {
        DS.put(name, new Ds(table, iType, allDrm, sort, cols, extra));
    }

    static {
        BiConsumer<Backend.Batch, Map<String, String>> none = (b, r) -> {};
        ds("cafSettings", "cafSettings", null, true, "rid", "", none);
        ds("cafPrint", "cafPrint", null, true, "rid", "", none);
        ds("cafPrintList", "cafPrint", null, true, "rid", "rid,drm,ack", none);
        ds("cafBtPrinters", "cafBtPrinters", null, true, "rid", "", (b, r) -> {
            // The device follows its print profile (same rid): type, and bitmap (dataFmt 1) or text.
            Map<String, String> p = row(b, "cafPrint", r.get("rid"));
            if (p != null) { r.put("prType", p.getOrDefault("prType", "")); r.put("bitText", "1".equals(p.get("dataFmt")) ? "1" : "0"); }
        });
        ds("cafUserPos", "cafUserPos", null, false, "", "", none);
        ds("cafUserPosList", "cafUserPos", null, false, "", "rid,ack", none);
        ds("cafUserPosForTheUser", "cafUserPos", null, true, "", "", none);
        ds("masLogs", "masLogs", null, true, "tim", "", none);
        ds("cafCategories", "cafUrunTurleri", null, false, "", "", none);
        ds("cafCategoryList", "cafUrunTurleri", null, false, "", "rid,ack", none);
        ds("cafMenu", "cafUrunler", null, false, "", "", Queries::product);
        ds("cafMenuList", "cafUrunler", null, false, "menu", "", Queries::product);
        ds("cafMenuListSimple", "cafUrunler", null, false, "menu", "rid,ack", (b, r) -> { product(b, r); r.put("ack", r.get("ack") + "\n" + r.get("category")); });
        ds("cafReadyDesc", "cafReadyDesc", null, false, "", "", none);
        ds("cafReadyDescList", "cafReadyDesc", null, false, "", "rid,ack,price,costPrice", none);
        ds("cafFloors", "cafKatlar", null, false, "", "", none);
        ds("cafFloorList", "cafKatlar", null, false, "", "rid,ack", none);
        ds("cafTablesAnd", "cafMasalar", null, false, "", "", Queries::floor);
        ds("cafTableList", "cafMasalar", null, false, "", "rid,kat,ack", Queries::floor);
        ds("cafPaymentTypes", "cafOdemeTurleri", null, false, "", "", none);
        ds("cafPaymentTypeList", "cafOdemeTurleri", null, false, "", "rid,ack,showRecBal", none);
        ds("masCustomers", "masItems", "1", false, "", "", none);
        ds("masCustomerList", "masItems", "1", false, "", "rid,ack,phone1,name,address,email1", (b, r) -> {
            r.put("name", r.getOrDefault("ack", ""));
            r.put("ack", r.get("name") + "\n" + r.getOrDefault("phone1", "") + "  " + r.getOrDefault("address", ""));
        });
        ds("masDeliveryPersons", "masItems", "10", false, "", "", none);
        ds("masDeliveryPersonList", "masItems", "10", false, "", "rid,ack,phone1,name,uid", (b, r) -> r.put("name", r.getOrDefault("ack", "")));
        ds("masSuppliers", "masItems", "4", false, "", "", none);
        ds("masSupplierList", "masItems", "4", false, "", "rid,ack", none);
        ds("cafExpenseTypes", "masItems", "3", false, "", "", none);
        ds("cafExpenseTypesList", "masItems", "3", false, "", "rid,ack", none);
        ds("cafOrders", "cafSiparisler", null, true, "rid", "", none);
        ds("cafOrderDetails", "cafSiparisDetaylari", null, true, "", "", Queries::orderLine);
        ds("cafOrderFcm", "cafSiparisler", null, true, "rid", "ack", (b, r) -> {
            Map<String, String> table = row(b, "cafMasalar", r.get("cafMasalar_rid")), customer = row(b, "masItems", r.get("masItems_rid"));
            r.put("ack", table != null ? table.get("ack") : customer != null ? customer.get("ack") : "");
        });
    }

    static Map<String, String> row(Backend.Batch b, String table, String rid) {
        return rid == null ? null : Backend.find(b.table(table), rid);
    }

    static void product(Backend.Batch b, Map<String, String> r) {
        Map<String, String> c = row(b, "cafUrunTurleri", r.get("cafUrunTurleri_rid"));
        r.put("category", c == null ? "" : c.getOrDefault("ack", ""));
        r.put("categorySira", c == null ? "0" : c.getOrDefault("sira", "0"));
        r.put("cost", r.getOrDefault("costPrice", ""));
        r.put("iad", "");
        r.put("quantity", Backend.fmt(stock(b, r.get("rid"))));
    }

    /** Stock = stored movements minus quantities sold on active orders. */
    static double stock(Backend.Batch b, String productRid) {
        double q = 0;
        for (Map<String, String> m : b.table("cafInventory").rows)
            if (productRid.equals(m.get("cafUrunler_rid")) && "0".equals(m.get("drm")) && m.getOrDefault("cafSiparisDetaylari_rid", "0").matches("0?")) q += Backend.num(m.getOrDefault("quantity", "0"));
        for (Map<String, String> l : b.table("cafSiparisDetaylari").rows)
            if (productRid.equals(l.get("cafUrunler_rid"))) {
                Map<String, String> o = row(b, "cafSiparisler", l.get("cafSiparisler_rid"));
                if (o != null && "0".equals(o.get("drm"))) q -= Backend.num(l.getOrDefault("miktar", "0"));
            }
        return q;
    }

    static void floor(Backend.Batch b, Map<String, String> r) {
        Map<String, String> f = row(b, "cafKatlar", r.get("cafKatlar_rid"));
        r.put("kat", f == null ? "" : f.getOrDefault("ack", ""));
    }

    static void orderLine(Backend.Batch b, Map<String, String> r) {
        Map<String, String> p = row(b, "cafUrunler", r.get("cafUrunler_rid"));
        r.put("urun", p == null ? "" : p.getOrDefault("ack", ""));
        r.put("cafPrint_rid", p == null ? "0" : p.getOrDefault("cafPrint_rid", "0"));
        r.put("noKitchen", p == null ? "0" : p.getOrDefault("noKitchen", "0"));
        String t = r.getOrDefault("iTime", "");
        r.put("zaman", t.length() >= 16 ? t.substring(11, 16) : "");
        r.put("inc", Backend.parseInt(r.getOrDefault("durum", "0")) == 0 ? b.p("icAdd") : b.p("icBlank"));
    }

    static Backend.Out list(Backend backend, Backend.Batch b, String name) {
        if (name.equals("cafOrderTables")) return orderTables(b);
        if (Orders.VIEWS.contains(name)) return Orders.view(b, name);
        if (Sales.KEYS.containsKey(name)) return Sales.report(b, name);
        if (Inventory.NAMES.contains(name)) return Inventory.list(b, name);
        if (Reports.NAMES.contains(name)) return Reports.list(b, name);
        if (name.equals("cafMonthlyUsage") || name.equals("cafCanceledOrdersSummary")) return counts(b, name);
        if (name.equals("cafOrderInApp")) return InApp.used(b);
        Ds ds = DS.get(name);
        if (ds == null) throw new Backend.Fail("~unknown list " + name);
        Backend.Table t = b.table(ds.table);
        boolean drmFilter = false;
        for (String[] prm : b.req.params) drmFilter |= Backend.bare(prm[1]).equals("drm") && !prm[2].equals("");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : t.rows) {
            if (ds.iType != null && !ds.iType.equals(r.get("iType"))) continue;
            if (!ds.allDrm && !drmFilter && !"0".equals(r.get("drm"))) continue;
            if (!matches(b, r)) continue;
            Map<String, String> o = new LinkedHashMap<>(r);
            ds.extra.accept(b, o);
            rows.add(o);
        }
        sort(rows, ds.sort);
        List<String> cols = new ArrayList<>(ds.cols.equals("") ? t.cols : Arrays.asList(ds.cols.split(",")));
        if (ds.cols.equals("")) for (Map<String, String> r : rows) for (String c : r.keySet()) if (!cols.contains(c)) cols.add(c);
        return new Backend.Out(cols, rows);
    }

    static boolean matches(Backend.Batch b, Map<String, String> r) {
        return matches(b, Map.of(), r);
    }

    /** The @ filters of the request: comma lists, ranges on name1/name2, contains on text columns, equality otherwise.
     *  A filter @x.col is checked on the row of alias x (ignored when there is none), @col on the plain row. */
    static boolean matches(Backend.Batch b, Map<String, Map<String, String>> byAlias, Map<String, String> plain) {
        for (String[] prm : b.req.params) {
            if (!prm[1].startsWith("@")) continue;
            String key = Backend.bare(prm[1]), v = b.resolve(prm[2]);
            Map<String, String> r = prm[1].contains(".") ? byAlias.get(prm[1].substring(1, prm[1].indexOf('.'))) : plain;
            if (v.equals("") || r == null) continue;
            String col = column(r, key);
            if (col != null) {
                String have = r.getOrDefault(col, "");
                if (v.contains(",")) {
                    boolean any = false;
                    for (String x : v.split(",")) any |= same(have, x.trim());
                    if (!any) return false;
                } else if (col.matches("ack|notes|notlar|address|phone\\d|email\\d|person|website")) {
                    if (!have.toLowerCase().contains(v.toLowerCase())) return false;
                } else if (!same(have, v)) return false;
            } else if (key.matches(".+[12]") && (col = column(r, key.substring(0, key.length() - 1))) != null) {
                // A date column (an order's tarih is its business day) is compared with the bound's day.
                if (r.getOrDefault(col, "").trim().length() == 10) v = v.trim().substring(0, Math.min(10, v.trim().length()));
                long have = Backend.time(r.getOrDefault(col, "")), bound = Backend.time(v);
                if (bound >= 0 && key.endsWith("2") && v.trim().length() <= 10) bound += Backend.DAY - 1;
                if (bound >= 0 && (key.endsWith("1") ? have < bound : have > bound)) return false;
            }
        }
        return true;
    }

    static String column(Map<String, String> r, String key) {
        for (String c : r.keySet()) if (c.equalsIgnoreCase(key)) return c;
        return null;
    }

    static boolean same(String a, String b) {
        if (a.equals(b)) return true;
        try {
            // An empty cell counts as 0: SQL Server stores an empty int parameter as 0.
            return Double.parseDouble(a.equals("") ? "0" : a) == Double.parseDouble(b);
        } catch (RuntimeException e) {
            return false;
        }
    }

    static void sort(List<Map<String, String>> rows, String sort) {
        Comparator<Map<String, String>> rid = Comparator.comparingInt(r -> Backend.parseInt(r.get("rid")));
        Comparator<Map<String, String>> byName = Comparator.comparingDouble((Map<String, String> r) -> Backend.num(r.getOrDefault("sira", "0")))
                .thenComparing(r -> r.getOrDefault("ack", "").toLowerCase()).thenComparing(rid);
        if (sort.equals("rid")) rows.sort(rid);
        else if (sort.equals("tim")) rows.sort(Comparator.comparingLong((Map<String, String> r) -> Backend.time(r.getOrDefault("tim", ""))).thenComparing(rid).reversed());
        else if (sort.equals("menu")) rows.sort(Comparator.comparingDouble((Map<String, String> r) -> Backend.num(r.get("categorySira")))
                .thenComparing(r -> r.get("category").toLowerCase()).thenComparing(byName));
        else rows.sort(byName);
    }

    /** Table plan: active tables of active floors with their open order (cafMasalar.cafSiparisler_rid). */
    static Backend.Out orderTables(Backend.Batch b) {
        List<Map<String, String>> rows = new ArrayList<>();
        String floorFilter = b.p("cafKatlar_rid"), onlyOpen = b.p("oo"), products = b.p("products");
        for (Map<String, String> t : b.table("cafMasalar").rows) {
            Map<String, String> f = row(b, "cafKatlar", t.get("cafKatlar_rid"));
            if (!"0".equals(t.get("drm")) || f == null || !"0".equals(f.get("drm"))) continue;
            if (!floorFilter.equals("") && !Arrays.asList(floorFilter.split(",")).contains(t.get("cafKatlar_rid"))) continue;
            Map<String, String> o = new LinkedHashMap<>(t);
            o.put("floor", f.getOrDefault("ack", ""));
            o.put("fRid", f.get("rid"));
            o.put("fSira", f.getOrDefault("sira", "0"));
            String orderRid = t.getOrDefault("cafSiparisler_rid", "0");
            Map<String, String> order = orderRid.matches("0?") ? null : row(b, "cafSiparisler", orderRid);
            double amount = 0;
            StringBuilder state = new StringBuilder();
            boolean hasProduct = products.equals("");
            if (order != null)
                for (Map<String, String> l : b.table("cafSiparisDetaylari").rows)
                    if (orderRid.equals(l.get("cafSiparisler_rid"))) {
                        amount += Backend.num(l.getOrDefault("tutar", "0"));
                        Map<String, String> p = row(b, "cafUrunler", l.get("cafUrunler_rid"));
                        if (p != null && !"1".equals(p.get("noKitchen")))
                            state.append(state.length() > 0 ? "\n" : "").append(Backend.parseInt(l.getOrDefault("durum", "0"))).append('#').append(p.getOrDefault("ack", ""));
                        hasProduct |= Arrays.asList(products.split(",")).contains(l.get("cafUrunler_rid"));
                    }
            if ((onlyOpen.equals("1") && order == null) || (!hasProduct)) continue;
            if (order == null) o.put("cafSiparisler_rid", "0");
            Map<String, String> customer = order == null ? null : row(b, "masItems", order.get("masItems_rid"));
            o.put("amount", order == null ? "" : Backend.fmt(amount));
            o.put("customer", customer == null ? "" : customer.getOrDefault("ack", ""));
            o.put("phone1", customer == null ? "" : customer.getOrDefault("phone1", ""));
            o.put("email1", customer == null ? "" : customer.getOrDefault("email1", ""));
            o.put("oTime", order == null ? "" : order.getOrDefault("iTime", ""));
            o.put("status", order == null ? "" : order.getOrDefault("durum", "0"));
            o.put("iUsr", order == null ? "" : order.getOrDefault("iUsr", ""));
            o.put("stateText", state.toString());
            o.put("emptyFull", order == null ? "0" : "1");
            rows.add(o);
        }
        String sort = b.p("sort");
        Comparator<Map<String, String>> bySira = Comparator.comparingDouble((Map<String, String> r) -> Backend.num(r.get("fSira")))
                .thenComparing(r -> r.get("floor").toLowerCase()).thenComparingDouble(r -> Backend.num(r.getOrDefault("sira", "0")))
                .thenComparing(r -> r.getOrDefault("ack", "").toLowerCase());
        Comparator<Map<String, String>> full = Comparator.comparing(r -> r.get("emptyFull"));
        rows.sort(sort.startsWith("emptyFull desc") ? full.reversed().thenComparing(bySira) : sort.startsWith("emptyFull") ? full.thenComparing(bySira) : bySira);
        return new Backend.Out(List.of("rid", "ack", "sira", "floor", "fRid", "cafKatlar_rid", "cafSiparisler_rid", "amount", "customer", "oTime",
                "status", "stateText", "iUsr", "phone1", "email1", "emptyFull", "drm"), rows);
    }

    /** Order lines per month since @date1 (newest first), or the number of canceled orders of the last 60 days and older. */
    static Backend.Out counts(Backend.Batch b, String name) {
        Map<String, Integer> n = new LinkedHashMap<>();
        long from = Backend.time(b.p("date1")), limit = System.currentTimeMillis() - 60 * Backend.DAY;
        Calendar c = Calendar.getInstance();
        for (Map<String, String> o : b.table("cafSiparisler").rows) {
            long t = Backend.time(o.getOrDefault("tarih", ""));
            if (name.equals("cafCanceledOrdersSummary")) {
                if ("1".equals(o.get("drm"))) n.merge(t >= limit ? "orders1" : "orders2", 1, Integer::sum);
                continue;
            }
            if (!"0".equals(o.get("drm")) || t < 0 || t < from) continue;
            c.setTimeInMillis(t);
            String month = c.get(Calendar.YEAR) + " " + (c.get(Calendar.MONTH) + 1);
            for (Map<String, String> l : b.table("cafSiparisDetaylari").rows) if (o.get("rid").equals(l.get("cafSiparisler_rid"))) n.merge(month, 1, Integer::sum);
        }
        if (name.equals("cafCanceledOrdersSummary"))
            return new Backend.Out(List.of("orders1", "orders2"), List.of(Map.of("orders1", "" + n.getOrDefault("orders1", 0), "orders2", "" + n.getOrDefault("orders2", 0))));
        List<Map<String, String>> rows = new ArrayList<>();
        n.forEach((k, v) -> rows.add(Map.of("ack", k, "lines", "" + v)));
        rows.sort(Comparator.comparingInt((Map<String, String> r) -> Backend.parseInt(r.get("ack").split(" ")[0]) * 100 + Backend.parseInt(r.get("ack").split(" ")[1])).reversed());
        return new Backend.Out(List.of("ack", "lines"), rows);
    }

    static String scalar(Backend backend, Backend.Batch b, String q) {
        switch (q) {
            case "cafMenuCount": {
                int n = 0;
                for (Map<String, String> r : b.table("cafUrunler").rows) if ("0".equals(r.get("drm"))) n++;
                return "" + n;
            }
            case "cafOrderGetMaxRid": {
                String last = b.vars.get("lastRid_cafSiparisler");
                if (last != null) return last;
                int max = 0;
                for (Map<String, String> r : b.table("cafSiparisler").rows) max = Math.max(max, Backend.parseInt(r.get("rid")));
                return "" + max;
            }
            case "cafTableGetOrder": {
                Map<String, String> t = row(b, "cafMasalar", b.p("table_rid"));
                return t == null ? "0" : t.getOrDefault("cafSiparisler_rid", "0");
            }
            case "cafSettingsNewInvoiceId": {
                Map<String, String> s = b.table("cafSettings").rows.get(0);
                String id = "" + (Backend.parseInt(s.getOrDefault("lastInvoiceId", "0")) + 1);
                s.put("lastInvoiceId", id);
                return id;
            }
            case "cafDiscountFromTotal": return Reports.discountFromTotal(b);
            default: throw new Backend.Fail("~unknown value " + q);
        }
    }

    /** True when the named check fails (the batch then stops with the request's message). */
    static boolean check(Backend backend, Backend.Batch b, String name, boolean dtn) {
        String orderRid = b.p("order_rid");
        Map<String, String> order = row(b, "cafSiparisler", orderRid);
        switch (name) {
            case "cafTableHasOrder": {
                Map<String, String> t = row(b, "cafMasalar", b.p("table_rid"));
                String held = t == null ? "0" : t.getOrDefault("cafSiparisler_rid", "0");
                return !held.matches("0?") && !held.equals(orderRid);
            }
            case "cafTableCheckOrder": {
                Map<String, String> t = row(b, "cafMasalar", b.p("table_rid"));
                return t == null || !orderRid.equals(t.getOrDefault("cafSiparisler_rid", "0"));
            }
            case "cafOrderIsOpen": return order == null || !"0".equals(order.get("drm"));
            case "cafOrderDetailsIsChanged": {
                double sum = 0;
                for (Map<String, String> l : b.table("cafSiparisDetaylari").rows)
                    if (orderRid.equals(l.get("cafSiparisler_rid"))) sum += Backend.num(l.getOrDefault("tutar", "0"));
                double scale = Math.pow(10, Backend.parseInt(b.p("decLen")));
                return Math.round(sum * scale) != Math.round(Backend.num(b.p("amount")) * scale);
            }
            case "cafOrderCheckDate": return Math.abs(Backend.time(b.p("mTime")) - System.currentTimeMillis()) > Backend.DAY;
            case "cafOrderDetailsCount": {
                for (Map<String, String> l : b.table("cafSiparisDetaylari").rows) if (orderRid.equals(l.get("cafSiparisler_rid"))) return false;
                return true;
            }
            default: throw new Backend.Fail("~unknown check " + name);
        }
    }
}
