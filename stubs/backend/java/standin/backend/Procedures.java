// Part of the backend stand-in (see Backend): named operations, sent as `de / "" / <name>` or as module <name>.
package standin.backend;

import java.util.*;

final class Procedures {
    static void run(Backend backend, Backend.Batch b, String name) {
        if (name.equals("'mas','caf'")) return; // the app's table prefixes
        if (b.project == null) throw new Backend.Fail("No project selected.");
        switch (name) {
            case "cafMenuChanged": case "setCafOrder": return;
            case "cafCreateFloorAndTables": {
                Map<String, String> audit = new LinkedHashMap<>();
                for (String k : new String[]{"iUid", "iUsr", "iTime"}) audit.put(k, b.p(k));
                Backend.Table floors = b.table("cafKatlar"), tables = b.table("cafMasalar");
                Map<String, String> floor = new LinkedHashMap<>(audit);
                floor.put("ack", b.p("floor"));
                floor.put("sira", "" + (floors.rows.size() + 1));
                String floorRid = Backend.add(floors, floor).get("rid");
                for (int i = 1; i <= Backend.parseInt(b.p("tableCount")); i++) {
                    Map<String, String> t = new LinkedHashMap<>(audit);
                    t.put("ack", b.p("table") + " " + i);
                    t.put("sira", "" + i);
                    t.put("cafKatlar_rid", floorRid);
                    t.put("cafSiparisler_rid", "0");
                    Backend.add(tables, t);
                }
                return;
            }
            case "cafTablesUpdateNames":
                for (Map<String, String> t : b.table("cafMasalar").rows)
                    if (t.getOrDefault("ack", "").startsWith("Table ")) t.put("ack", b.p("table") + t.get("ack").substring(5));
                return;
            case "cafFloorsUpdateNames": {
                List<Map<String, String>> floors = b.table("cafKatlar").rows;
                if (!floors.isEmpty()) floors.get(floors.size() - 1).put("ack", b.p("floor"));
                return;
            }
            case "cafMenuUpdatePrices": {
                Set<String> ids = ids(b.p("rid"));
                double val = Backend.num(b.p("val")), sign = b.p("as").equals("-") ? -1 : 1;
                boolean percent = b.p("fp").equalsIgnoreCase("P");
                for (Map<String, String> p : b.table("cafUrunler").rows)
                    if (ids.contains(p.get("rid"))) {
                        double price = Backend.num(p.getOrDefault("fiyat", "0"));
                        double next = price + sign * (percent ? price * val / 100 : val);
                        p.put("fiyat", Backend.fmt(Math.max(0, Math.round(next * 100) / 100.0)));
                    }
                return;
            }
            case "cafPaymentTypesUpdateShowRecBal":
                for (Map<String, String> p : b.table("cafOdemeTurleri").rows) p.put("showRecBal", p.get("rid").equals(b.p("rid")) ? "1" : "0");
                return;
            case "cafBtPrintersUpdate": {
                Map<String, String> p = Backend.find(b.table("cafBtPrinters"), b.p("rid"));
                if (p != null) p.put("ack", b.p("ack"));
                // A new type makes the stored address (Bluetooth device or IP) meaningless.
                if (p != null && b.p("pr").equals("1")) p.put("btPrinter", "");
                return;
            }
            case "cafTableUpdateOrder": setTableOrder(b, b.p("table_rid"), b.p("order_rid")); return;
            case "cafTableUpdateOrderForPartial": {
                Map<String, String> t = Backend.find(b.table("cafMasalar"), b.p("table_rid"));
                if (t != null && b.p("order_rid").equals(t.get("cafSiparisler_rid"))) t.put("cafSiparisler_rid", b.p("newOrder_rid").equals("") ? "0" : b.p("newOrder_rid"));
                return;
            }
            case "cafTableResetOrder": {
                Set<String> ids = ids(b.p("order_rid"));
                for (Map<String, String> t : b.table("cafMasalar").rows) if (ids.contains(t.get("cafSiparisler_rid"))) t.put("cafSiparisler_rid", "0");
                return;
            }
            case "cafOrderChangeDrm": {
                Set<String> ids = ids(b.p("rid"));
                for (Map<String, String> o : b.table("cafSiparisler").rows)
                    if (ids.contains(o.get("rid"))) {
                        o.put("drm", b.p("drm"));
                        o.put("uTime", b.resolve("*mTime"));
                    }
                return;
            }
            case "cafOrderDetailsDelete": {
                Set<String> keep = ids(b.p("rid"));
                b.table("cafSiparisDetaylari").rows.removeIf(l -> b.p("order_rid").equals(l.get("cafSiparisler_rid")) && !keep.contains(l.get("rid")));
                return;
            }
            case "cafOrderDetailsUpdateRowSel0":
                for (Map<String, String> l : b.table("cafSiparisDetaylari").rows) if (b.p("order_rid").equals(l.get("cafSiparisler_rid"))) l.put("rowSel", "0");
                return;
            case "cafOrderPaymentsDelete":
                b.table("cafOrderPayments").rows.removeIf(p -> b.p("order_rid").equals(p.get("cafSiparisler_rid")));
                return;
            case "cafInventoryDeleteForOrder":
                b.table("cafInventory").rows.removeIf(p -> b.p("order_rid").equals(p.get("cafSiparisler_rid")));
                return;
            case "cafOrderUpdateStatus": {
                for (String rid : ids(b.p("rid"))) {
                    Map<String, String> o = Backend.find(b.table("cafSiparisler"), rid);
                    if (o == null) continue;
                    int min = 3, max = 0, n = 0;
                    for (Map<String, String> l : b.table("cafSiparisDetaylari").rows)
                        if (rid.equals(l.get("cafSiparisler_rid"))) {
                            int d = Backend.parseInt(l.getOrDefault("durum", "0"));
                            min = Math.min(min, d);
                            max = Math.max(max, d);
                            n++;
                        }
                    o.put("durum", "" + (n == 0 ? 0 : min >= 2 ? min : max >= 1 ? 1 : 0));
                }
                return;
            }
            case "cafKitchenChangeStatus":
                for (Map<String, String> l : b.table("cafSiparisDetaylari").rows)
                    if (ids(b.p("rid")).contains(l.get("rid"))) {
                        l.put("durum", b.p("status"));
                        l.put("kitchenTime", b.p("kitchenTime"));
                    }
                return;
            case "cafOrderChangeTable": {
                Map<String, String> from = Backend.find(b.table("cafMasalar"), b.p("sourceTable_rid")), to = Backend.find(b.table("cafMasalar"), b.p("targetTable_rid"));
                if (from == null || to == null) throw new Backend.Fail("The table was not found.");
                String order = from.getOrDefault("cafSiparisler_rid", "0");
                if (!to.getOrDefault("cafSiparisler_rid", "0").matches("0?")) throw new Backend.Fail("The target table has an open order.");
                to.put("cafSiparisler_rid", order);
                from.put("cafSiparisler_rid", "0");
                Map<String, String> o = Backend.find(b.table("cafSiparisler"), order);
                if (o != null) o.put("cafMasalar_rid", to.get("rid"));
                return;
            }
            case "cafOrderUpdateTable": order(b, "order_rid", "cafMasalar_rid", b.p("table_rid"), "uUid", "uUsr", "uTime", "model"); return;
            case "cafOrderUpdateDeliveryPerson": order(b, "order_rid", "delivery_masItems_rid", b.p("rid"), "uUid", "uUsr", "uTime", "model"); return;
            case "cafOrderUpdateDelivered": order(b, "order_rid", "delivered", b.p("delivered"), "dTime", "dUid", "dUsr"); return;
            case "cafOrderCancelReasonSet": order(b, "rid", "cancelReason", b.p("ack")); return;
            case "cafOrderConvertToCustomer": {
                order(b, "order_rid", "masItems_rid", b.p("customer_rid"), "uUid", "uUsr", "uTime", "model");
                order(b, "order_rid", "cafMasalar_rid", "0");
                return;
            }
            case "cafOrderCancelPayments": {
                b.table("cafOrderPayments").rows.removeIf(p -> b.p("order_rid").equals(p.get("cafSiparisler_rid")));
                order(b, "order_rid", "invoiceId", "0", "uUid", "uUsr", "uTime", "model");
                order(b, "order_rid", "receiving", "0");
                order(b, "order_rid", "balance", "0");
                return;
            }
            case "cafOrderDetailsUpdateForPartial":
                for (Map<String, String> l : b.table("cafSiparisDetaylari").rows)
                    if (b.p("order_rid").equals(l.get("cafSiparisler_rid")) && !"1".equals(l.get("rowSel"))) l.put("cafSiparisler_rid", b.p("newOrder_rid"));
                return;
            case "cafOrderDetailsUpdatePrinted1":
                for (Map<String, String> l : b.table("cafSiparisDetaylari").rows) if (ids(b.p("rid")).contains(l.get("rid"))) l.put("printedForKitchen", "1");
                return;
            case "cafOrderDetailsUpdatePrinted2":
                for (Map<String, String> l : b.table("cafSiparisDetaylari").rows) {
                    Map<String, String> p = Backend.find(b.table("cafUrunler"), l.getOrDefault("cafUrunler_rid", ""));
                    if (b.p("order_rid").equals(l.get("cafSiparisler_rid")) && p != null && b.p("cafPrint_rid").equals(p.get("cafPrint_rid"))
                            && (b.p("all").equals("1") || l.getOrDefault("printedForKitchen", "0").matches("0?"))) l.put("printedForKitchen", "2");
                }
                return;
            case "cafCanceledOrdersSummaryDelete": {
                long limit = System.currentTimeMillis() - 60 * Backend.DAY;
                Set<String> gone = new HashSet<>();
                for (Map<String, String> o : b.table("cafSiparisler").rows)
                    if ("1".equals(o.get("drm")) && Backend.time(o.getOrDefault("tarih", "")) < limit) gone.add(o.get("rid"));
                b.table("cafSiparisler").rows.removeIf(o -> gone.contains(o.get("rid")));
                b.table("cafSiparisDetaylari").rows.removeIf(l -> gone.contains(l.get("cafSiparisler_rid")));
                b.table("cafOrderPayments").rows.removeIf(p -> gone.contains(p.get("cafSiparisler_rid")));
                return;
            }
            default: throw new Backend.Fail("~unknown operation " + name);
        }
    }

    static Set<String> ids(String list) {
        Set<String> ids = new HashSet<>();
        for (String s : list.split(",")) if (!s.trim().equals("")) ids.add(s.trim());
        return ids;
    }

    /** Sets column=value (and the named audit columns from their parameters) on the orders listed in parameter idParam. */
    static void order(Backend.Batch b, String idParam, String column, String value, String... audit) {
        Set<String> ids = ids(b.p(idParam));
        for (Map<String, String> o : b.table("cafSiparisler").rows)
            if (ids.contains(o.get("rid"))) {
                o.put(column, value);
                for (String a : audit) if (!b.p(a).equals("")) o.put(a, b.p(a));
            }
        b.table("cafSiparisler").cols.add(column);
    }

    static void setTableOrder(Backend.Batch b, String tableRid, String orderRid) {
        Map<String, String> t = Backend.find(b.table("cafMasalar"), tableRid);
        if (t == null) throw new Backend.Fail("The table was not found.");
        t.put("cafSiparisler_rid", orderRid);
    }
}
