// Part of the backend stand-in (see Backend): order-line quota and Play purchases of a project
// (inacheckfree/inachecklines/inasave/inalist/inaackn), kept in the project table masInApp; which order
// lines used which purchase is kept in masInAppUse (list cafOrderInApp).
package standin.backend;

import java.util.*;

final class InApp {
    static final int FREE_LINES = 500, FREE_DAYS = 30, PAID_DAYS = 365;

    static void seedFree(Backend backend, Backend.Batch b) {
        long now = System.currentTimeMillis();
        Map<String, String> v = new LinkedHashMap<>();
        v.put("purchaseToken", "free-" + b.project.rid);
        v.put("ack", "Free");
        v.put("quantity", "" + FREE_LINES);
        v.put("consumed", "0");
        v.put("sTime", fmt(now));
        v.put("eTime", fmt(now + FREE_DAYS * Backend.DAY));
        v.put("purchaseState", "1");
        v.put("verify", "1");
        v.put("isAcknowledged", "1");
        v.put("free", "1");
        v.put("iUsr", b.user.usr);
        v.put("iTime", fmt(now));
        Backend.add(b.table("masInApp"), v);
    }

    static String fmt(long t) {
        return new java.text.SimpleDateFormat(Backend.DT, Locale.US).format(new Date(t));
    }

    static int remaining(Map<String, String> r) {
        return Backend.parseInt(r.getOrDefault("quantity", "0")) - Backend.parseInt(r.getOrDefault("consumed", "0"));
    }

    static boolean usable(Map<String, String> r, long now) {
        return "0".equals(r.get("drm")) && "1".equals(r.get("verify")) && Backend.time(r.getOrDefault("eTime", "")) > now && remaining(r) > 0;
    }

    /** "12d", "5h", "40m", or "" when expired. */
    static String timeLeft(long ms) {
        if (ms <= 0) return "";
        return ms >= Backend.DAY ? ms / Backend.DAY + "d" : ms >= 3600000 ? ms / 3600000 + "h" : Math.max(1, ms / 60000) + "m";
    }

    static void scalars(Backend.Batch b) {
        long now = System.currentTimeMillis(), end = 0;
        int lines = 0;
        for (Map<String, String> r : b.table("masInApp").rows)
            if (usable(r, now)) {
                lines += remaining(r);
                end = Math.max(end, Backend.time(r.get("eTime")));
            }
        b.scalars.put("masInAppLines", "" + lines);
        b.scalars.put("masInAppDays", "" + (end > now ? (end - now) / Backend.DAY : 0));
        b.scalars.put("masInAppTimes", timeLeft(end - now));
        b.scalars.put("checkLines", "0");
    }

    /** Takes `lines` order lines from the usable purchases, earliest expiry first; fails when fewer remain. */
    static void checkLines(Backend backend, Backend.Batch b, int lines) {
        long now = System.currentTimeMillis();
        List<Map<String, String>> usable = new ArrayList<>();
        int total = 0;
        for (Map<String, String> r : b.table("masInApp").rows)
            if (usable(r, now)) {
                usable.add(r);
                total += remaining(r);
            }
        if (total < lines) throw new Backend.Fail("There are not enough order lines left (" + total + "). Please buy order lines.");
        usable.sort(Comparator.comparingLong(r -> Backend.time(r.get("eTime"))));
        // The batch inserts the new order lines next, so they get the rids from nextRid on.
        int next = b.table("cafSiparisDetaylari").nextRid;
        for (Map<String, String> r : usable) {
            int take = Math.min(lines, remaining(r));
            r.put("consumed", "" + (Backend.parseInt(r.getOrDefault("consumed", "0")) + take));
            if (take > 0) Backend.add(b.table("masInAppUse"), Map.of("purchaseToken", r.get("purchaseToken"), "fromRid", "" + next, "lines", "" + take));
            next += take;
            lines -= take;
        }
    }

    /** cafOrderInApp: the order lines that consumed lines of @purchaseToken (no order id when the line is gone). */
    static Backend.Out used(Backend.Batch b) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : b.table("masInAppUse").rows)
            if (u.get("purchaseToken").equals(b.p("purchaseToken")))
                for (int i = 0; i < Backend.parseInt(u.get("lines")); i++) {
                    Map<String, String> l = Backend.find(b.table("cafSiparisDetaylari"), "" + (Backend.parseInt(u.get("fromRid")) + i));
                    Map<String, String> o = l == null ? null : Queries.row(b, "cafSiparisler", l.get("cafSiparisler_rid")), p = l == null ? null : Queries.row(b, "cafUrunler", l.get("cafUrunler_rid"));
                    rows.add(Map.of("drm", o == null ? "2" : o.get("drm"), "cafSiparisler_rid", o == null ? "" : o.get("rid"), "ack", p == null ? "" : p.getOrDefault("ack", "")));
                }
        return new Backend.Out(List.of("drm", "cafSiparisler_rid", "ack"), rows);
    }

    static void save(Backend backend, Backend.Batch b) {
        Map<String, String> v = Backend.values(b);
        String token = v.getOrDefault("purchaseToken", "");
        if (token.equals("")) throw new Backend.Fail("~purchaseToken missing");
        v.remove("rid");
        Backend.Table t = b.table("masInApp");
        for (Map<String, String> r : t.rows)
            if (token.equals(r.get("purchaseToken"))) {
                v.remove("verify");
                v.remove("consumed");
                r.putAll(v);
                return;
            }
        String sku = v.getOrDefault("sku", "");
        v.put("quantity", "" + (sku.startsWith("order.") ? Backend.parseInt(sku.substring(6)) : 0));
        v.put("consumed", "0");
        v.put("verify", "0");
        v.put("free", "0");
        v.put("iUsr", b.user.usr);
        v.put("iTime", fmt(System.currentTimeMillis()));
        Backend.add(t, v);
    }

    /** Marks a completed purchase as verified and starts its validity; one purchase counts for one project only. */
    static void acknowledge(Backend backend, Backend.Batch b) {
        String token = b.p("purchaseToken");
        Map<String, String> row = null;
        for (Map<String, String> r : b.table("masInApp").rows) if (token.equals(r.get("purchaseToken"))) row = r;
        if (row == null) throw new Backend.Fail("The purchase was not found.");
        if (!"1".equals(row.get("purchaseState"))) throw new Backend.Fail("The purchase is not completed.");
        for (Backend.Project p : backend.projects.values())
            if (p != b.project && p.tables.containsKey("masInApp"))
                for (Map<String, String> r : p.tables.get("masInApp").rows)
                    if (token.equals(r.get("purchaseToken")) && "1".equals(r.get("verify")))
                        throw new Backend.Fail("This purchase is already used by another restaurant.");
        if (!"1".equals(row.get("verify"))) {
            long now = System.currentTimeMillis();
            row.put("verify", "1");
            row.put("isAcknowledged", "1");
            row.put("sTime", fmt(now));
            row.put("eTime", fmt(now + PAID_DAYS * Backend.DAY));
        }
        b.scalars.put("pdb", "p" + b.project.rid);
        b.scalars.put("restaurant", b.project.ack);
    }

    static Backend.Out list(Backend backend, Backend.Batch b) {
        long now = System.currentTimeMillis();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : b.table("masInApp").rows) {
            Map<String, String> o = new LinkedHashMap<>(r);
            o.put("remaining", "" + remaining(r));
            o.put("remainingTime", timeLeft(Backend.time(r.getOrDefault("eTime", "")) - now));
            o.put("canUse", usable(r, now) ? "1" : "0");
            rows.add(o);
        }
        rows.sort(Comparator.comparingLong((Map<String, String> r) -> Backend.time(r.getOrDefault("iTime", ""))).reversed());
        return new Backend.Out(List.of("rid", "purchaseToken", "ack", "quantity", "consumed", "remaining", "sTime", "eTime", "remainingTime",
                "canUse", "purchaseState", "verify", "orderId", "isAcknowledged", "iUsr", "iTime", "drm", "free", "sku", "price", "currencyCode"), rows);
    }
}
