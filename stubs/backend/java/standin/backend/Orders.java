// Part of the backend stand-in (see Backend): order lists built from orders, their lines, payments, tables,
// customers and delivery persons (take-away list, order lists, orders to deliver, kitchen screens).
package standin.backend;

import java.util.*;

import static standin.backend.Queries.row;

final class Orders {
    static final Set<String> VIEWS = Set.of("cafOrderCustomer", "cafOrderList", "cafOrderListAnd", "cafClosedOrders", "cafCanceledOrders",
            "cafOrdersToBeDelivered", "cafKitchen");

    static String v(Map<String, String> r, String col) {
        return r == null ? "" : r.getOrDefault(col, "");
    }

    static Backend.Out view(Backend.Batch b, String name) {
        boolean kitchen = name.equals("cafKitchen"), perOrder = name.equals("cafOrderCustomer"), drmFilter = !b.p("drm").equals("");
        String closed = b.p("closedStatus"), delivery = b.p("deliveryStatus"), sort = b.p("sort"), printer = b.p("cafPrint_rid");
        List<Map<String, String>> orders = new ArrayList<>(b.table("cafSiparisler").rows);
        Comparator<Map<String, String>> rid = Comparator.comparingInt(o -> Backend.parseInt(o.get("rid")));
        if (sort.startsWith("a.uTime desc")) orders.sort(Comparator.comparingLong((Map<String, String> o) -> Backend.time(v(o, "uTime"))).thenComparing(rid).reversed());
        else if (sort.startsWith("a.timeReady")) orders.sort(Comparator.comparingLong((Map<String, String> o) -> Backend.time(v(o, "timeReady"))).thenComparing(rid));
        else if (kitchen && !sort.startsWith("a.rid desc")) orders.sort(rid);
        else orders.sort(Comparator.comparingLong((Map<String, String> o) -> Backend.time(v(o, "tarih"))).thenComparing(rid).reversed());
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : orders) {
            if (!drmFilter && !"0".equals(o.get("drm"))) continue;
            boolean paid = Backend.parseInt(v(o, "invoiceId")) > 0;
            if ((closed.equals("1") && paid) || (closed.equals("2") && !paid)) continue;
            if (perOrder && Backend.parseInt(v(o, "cafMasalar_rid")) != 0) continue;
            if (name.equals("cafOrdersToBeDelivered")) {
                if (Backend.parseInt(v(o, "delivery_masItems_rid")) == 0) continue;
                // Non-admins see only orders of the delivery person linked to their user (masItems.uid).
                if (!b.p("admin").equals("1") && !("" + b.user.uid).equals(v(row(b, "masItems", o.get("delivery_masItems_rid")), "uid"))) continue;
                if ((delivery.equals("1") && !v(o, "delivered").equals("1")) || (delivery.equals("2") && v(o, "delivered").equals("1"))) continue;
            }
            Map<String, String> table = row(b, "cafMasalar", o.get("cafMasalar_rid")), floor = table == null ? null : row(b, "cafKatlar", table.get("cafKatlar_rid"));
            Map<String, String> customer = row(b, "masItems", o.get("masItems_rid")), courier = row(b, "masItems", o.get("delivery_masItems_rid"));
            List<Map<String, String>> payments = new ArrayList<>();
            StringBuilder pType = new StringBuilder();
            for (Map<String, String> p : b.table("cafOrderPayments").rows)
                if (o.get("rid").equals(p.get("cafSiparisler_rid"))) {
                    payments.add(p);
                    pType.append(pType.length() > 0 ? "\n" : "").append(v(row(b, "cafOdemeTurleri", p.get("cafOdemeTurleri_rid")), "ack"))
                            .append(perOrder ? "~" : ":").append(v(p, "amount"));
                }
            String payType = b.p("cafOdemeTurleri_rid");
            if (!payType.equals("") && payments.stream().noneMatch(p -> payType.equals(p.get("cafOdemeTurleri_rid")))) continue;
            List<Map<String, String>> lines = new ArrayList<>();
            double amount = 0, tax = 0;
            StringBuilder state = new StringBuilder();
            for (Map<String, String> l : b.table("cafSiparisDetaylari").rows)
                if (o.get("rid").equals(l.get("cafSiparisler_rid"))) {
                    lines.add(l);
                    amount += Backend.num(v(l, "tutar"));
                    tax += Backend.num(v(l, "tax"));
                    Map<String, String> p = row(b, "cafUrunler", l.get("cafUrunler_rid"));
                    if (p != null && !"1".equals(p.get("noKitchen")))
                        state.append(state.length() > 0 ? "\n" : "").append(Backend.parseInt(v(l, "durum"))).append('#').append(v(p, "ack"));
                }
            lines.sort(Comparator.comparingDouble((Map<String, String> l) -> Backend.num(v(l, "sira"))).thenComparingInt(l -> Backend.parseInt(l.get("rid"))));
            Map<String, String> base = new LinkedHashMap<>();
            base.put("rid", o.get("rid"));
            base.put("cafSiparisler_rid", o.get("rid"));
            base.put("status", v(o, "durum").equals("") ? "0" : v(o, "durum"));
            for (String c : new String[]{"iTime", "uTime", "invoiceId", "drm", "iUsr", "uUsr", "iUid", "oNotes", "model", "receiving", "balance", "personCount",
                    "priceType", "delivered", "dTime", "timeReady", "cancelReason", "specialTaxRate", "discount"}) base.put(c, v(o, c));
            base.put("oDate", v(o, "tarih"));
            base.put("createTime", v(o, "iTime"));
            base.put("lastTime", v(o, "uTime"));
            base.put("amount", Backend.fmt(amount + Backend.num(v(o, "discount")))); // the app stores discounts as negatives
            base.put("Amount", base.get("amount"));
            base.put("tax", Backend.fmt(tax));
            base.put("pType", pType.toString());
            base.put("ptRid", payments.isEmpty() ? "" : v(payments.get(0), "cafOdemeTurleri_rid"));
            base.put("tableName", v(table, "ack"));
            base.put("table_rid", v(o, "cafMasalar_rid"));
            base.put("floor", v(floor, "ack"));
            for (String c : new String[]{"phone1", "address", "extraInf", "email1"}) base.put(c, v(customer, c));
            base.put("customer", v(customer, "ack"));
            base.put("delivery", v(courier, "ack"));
            base.put("deliveryPhone", v(courier, "phone1"));
            base.put("stateText", state.toString());
            if (perOrder) {
                if (Queries.matches(b, Map.of("a", o), o)) out.add(base);
                continue;
            }
            for (Map<String, String> l : lines) {
                Map<String, String> p = row(b, "cafUrunler", l.get("cafUrunler_rid")), category = p == null ? null : row(b, "cafUrunTurleri", p.get("cafUrunTurleri_rid"));
                Map<String, Map<String, String>> alias = new HashMap<>(Map.of("a", o, "c", l));
                if (p != null) alias.put("d", p);
                if (p != null) alias.put("h", p);
                if (table != null) alias.put("f", table);
                if (category != null) alias.put("g", category);
                if (!Queries.matches(b, alias, kitchen ? Map.of() : o)) continue;
                if (kitchen && (p == null || "1".equals(p.get("noKitchen")) || (!printer.equals("") && !printer.equals(v(p, "cafPrint_rid")))
                        || (b.p("rowSel").equals("1") && !v(l, "rowSel").equals("1")) || (b.p("printedForKitchen").equals("1") && !v(l, "printedForKitchen").matches("0?"))))
                    continue;
                Map<String, String> r = new LinkedHashMap<>(base);
                r.put("dRid", l.get("rid"));
                r.put("statusDetail", v(l, "durum").equals("") ? "0" : v(l, "durum"));
                r.put("product", v(p, "ack"));
                r.put("productNotes", v(p, "notlar"));
                r.put("barcode", v(p, "barcode"));
                r.put("miType", v(l, "miType").equals("") ? v(p, "miType") : v(l, "miType"));
                r.put("category", v(category, "ack"));
                r.put("description", v(l, "notlar"));
                r.put("quantity", v(l, "miktar"));
                r.put("price", v(l, "fiyat"));
                r.put("lineAmount", v(l, "tutar"));
                r.put("taxAmount", v(l, "taxTutar"));
                r.put("taxRate", v(l, "taxRate"));
                r.put("cost", v(l, "cost"));
                r.put("discount", v(l, "discount"));
                r.put("printedForKitchen", v(l, "printedForKitchen").equals("") ? "0" : v(l, "printedForKitchen"));
                r.put("iTime", kitchen ? v(l, "iTime") : v(o, "iTime"));
                out.add(r);
            }
        }
        List<String> cols = new ArrayList<>();
        for (Map<String, String> r : out) for (String c : r.keySet()) if (!cols.contains(c)) cols.add(c);
        if (cols.isEmpty()) cols.add("rid");
        return new Backend.Out(cols, out.size() > 10000 ? out.subList(0, 10000) : out);
    }
}
