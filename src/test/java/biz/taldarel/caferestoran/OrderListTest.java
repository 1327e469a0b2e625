/*
 * Builds products and orders through the app's own sync requests, opens the order list screens by
 * entity name and acts on their rows: cancel, restore, edit, cancel payment, cancel all, the
 * canceled-orders summary with its purge, and the invoice lists. Each step's changes stay in the
 * backend, so later steps depend on earlier ones, and screens are reopened after a change to read
 * their rows fresh. The second test turns on the cancel-reason setting and checks that an empty
 * reason is refused.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.app.AlertDialog;
import biz.taldarel.lib.ServerSync;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Order lists with their row actions, canceled-orders summary, invoice lists. */
public class OrderListTest extends AppTestBase {
    /** Products 1..n (category 1) through the app's own sync requests. */
    static void products(Activity a, String... names) {
        // trySync comes first, then one insert per name is queued and syncWith sends the batch;
        // names get product rids 1, 2, … in the order given, which the order helpers pass as
        // product.
        ServerSync.trySync(a);
        for (String n : names) ServerSync.createGi("", "cafUrunler").addParam("@ack", n, "VarChar").addParam("@cafUrunTurleri_rid", "1", "Int");
        new ServerSync().syncWith(a, () -> {});
        settle();
    }

    /** One order stored with the requests orderDetailActivity sends: date, table, invoice id (0 = unpaid, else paid in full
     *  with payment type 1), one line of product/quantity/price/tax rate. */
    static void order(Activity a, String date, int table, int invoiceId, int product, double qty, double price, double taxRate) {
        // drm defaults to 0; the test passes 1 for the order of 90 days ago, which the summary
        // then counts among canceled ones.
        order(a, date, table, invoiceId, product, qty, price, taxRate, 0);
    }

    static void order(Activity a, String date, int table, int invoiceId, int product, double qty, double price, double taxRate, int drm) {
        ServerSync.trySync(a);
        ServerSync.createGi("", "cafSiparisler").addParam("@tarih", date, "DateTime").addParam("@cafMasalar_rid", "" + table, "Int")
                .addParam("@invoiceId", "" + invoiceId, "Int").addParam("@iUsr", "*usr", "VarChar")
                .addParam("@uUsr", "*usr", "VarChar").addParam("@iTime", "*mTime", "DateTime").addParam("@uTime", "*mTime", "DateTime").addParam("@personCount", "2", "Int").addParam("@drm", "" + drm, "Int");
        // createAts reads the highest order rid into sipRid, so the line and payment rows of the
        // same batch point at the header just inserted through *sVal_sipRid.
        ServerSync.createAts("cafOrderGetMaxRid", "sipRid");
        // Example: quantity 2 at price 10 gives tutar 20 and, at rate 10, tax 20 × 10 / 100 = 2.
        double amount = qty * price;
        ServerSync.createGi("", "cafSiparisDetaylari").addParam("@cafSiparisler_rid", "*sVal_sipRid", "Int").addParam("@cafUrunler_rid", "" + product, "Int")
                .addParam("@miktar", n(qty), "Decimal").addParam("@fiyat", n(price), "Decimal").addParam("@tutar", n(amount), "Decimal")
                .addParam("@taxRate", n(taxRate), "Decimal").addParam("@tax", n(amount * taxRate / 100), "Decimal").addParam("@sira", "1", "Int");
        // Only a nonzero invoice id adds a payment of the full amount with payment type 1, which
        // makes the order paid.
        if (invoiceId > 0) ServerSync.createGi("", "cafOrderPayments").addParam("@cafSiparisler_rid", "*sVal_sipRid", "Int")
                .addParam("@cafOdemeTurleri_rid", "1", "Int").addParam("@amount", n(amount), "Decimal");
        new ServerSync().syncWith(a, () -> {});
        settle();
    }

    /** Opens a list screen the way the menu grid does (entityName extra). */
    static Activity open(Activity from, Class<? extends Activity> c, String entity) {
        Activity a = Robolectric.buildActivity(c, new Intent(from, c).putExtra("entityName", entity)).setup().get();
        settle();
        return a;
    }

    static String n(double d) {
        // BigDecimal keeps the decimal text free of binary noise: 2.0 becomes "2", 0.5 stays
        // "0.5", and 20.0 strips to 2E+1 yet toPlainString writes "20".
        return java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /** The item view of the screen's list (built by its adapter, shown or not) with a text containing text, or null. */
    static View row(Activity a, String text) {
        // Each item view is built anew through getView with no recycled view, so rows not laid out
        // on screen are found too, though the view returned is not the one shown; a screen without
        // an AbsListView gives null.
        AbsListView list = find(a.getWindow().getDecorView(), v -> v instanceof AbsListView);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (any(item, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null) return item;
        }
        return null;
    }

    static View any(View v, ViewTest t) {
        // Depth-first search that tests the view itself before its children and returns the first
        // match.
        if (t.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = any(((ViewGroup) v).getChildAt(i), t);
            if (f != null) return f;
        }
        return null;
    }

    static View icon(View row, int res) {
        // The null-drawable check comes before shadowOf, which needs a drawable to read its
        // resource id.
        return any(row, v -> v instanceof ImageView && v.hasOnClickListeners() && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res);
    }

    static void yes(Activity a) {
        click(a, str(R.string.yes));
        settle();
    }

    @Test
    public void orderListsWithRowActionsCanceledSummaryAndInvoiceLists() {
        main m = signInToMainMenu();
        products(m, "Tea", "Cake");
        // Order 1: table 1, unpaid, Tea 2 × 10. Order 2: table 2, invoice 1, Cake 1 × 5, paid.
        // Order 3: table 3, dated 90 days back, Cake with drm 1.
        order(m, "*date", 1, 0, 1, 2, 10, 10);
        order(m, "*date", 2, 1, 2, 1, 5, 10);
        order(m, app.entity.view.DateRanges.addDays(-90), 3, 0, 2, 1, 10, 10, 1);

        Activity list = open(m, orderListActivity.class, "cafOrderList");
        assertNotNull(row(list, "Tea"));
        Activity closed = open(m, orderListActivity.class, "cafClosedOrders");
        // Tea's order has invoice 0, so only the paid Cake order is closed.
        assertNull("unpaid order is not closed", row(closed, "Tea"));
        assertNotNull(row(closed, "Cake"));

        // Cancel, then restore from the canceled list
        click(icon(row(list, "Tea"), R.drawable.ic_delete_white));
        yes(list);
        // A freshly opened list is needed to see the change; the rows read before were built from
        // the old adapter data.
        assertNull(row(open(m, orderListActivity.class, "cafOrderList"), "Tea"));
        Activity canceled = open(m, orderListActivity.class, "cafCanceledOrders");
        click(icon(row(canceled, "Tea"), R.drawable.ic_undo_white));
        yes(canceled);
        list = open(m, orderListActivity.class, "cafOrderList");
        assertNotNull(row(list, "Tea"));

        // edit unpaid order opens the order screen; cancel payment makes the paid order unpaid
        click(icon(row(list, "Tea"), R.drawable.ic_mode_edit_white));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(orderDetailActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the order rid, 1 for the first order stored.
        assertEquals(1, edit.getIntExtra("cafSiparisler_rid", 0));
        click(icon(row(list, "Cake"), R.drawable.ic_mode_edit_white));
        // For the paid Cake order the edit icon opens a dialog whose unpaid option cancels the
        // payment.
        findText(list, str(R.string.unpaid)).performClick();
        click(list, "✔ " + str(R.string.ok));
        settle();
        assertNull(row(open(m, orderListActivity.class, "cafClosedOrders"), "Cake"));

        // the list-wide delete cancels every listed order
        list = open(m, orderListActivity.class, "cafOrderList");
        ReportsTest.menu(list, str(R.string.delete));
        yes(list);
        assertNull(row(open(m, orderListActivity.class, "cafOrderList"), "Cake"));

        // Two orders canceled today, the one of 90 days ago counts as earlier and is purged
        Activity summary = open(m, canceledOrdersSummaryActivity.class, "cafCanceledOrdersSummary");
        // Counts are matched with two spaces before the word, as the summary writes them: Tea and
        // Cake today, the drm 1 order as earlier.
        assertNotNull(findText(summary, "2  " + str(R.string.orders)));
        assertNotNull(findText(summary, "1  " + str(R.string.orders)));
        click(summary, str(R.string.delete));
        yes(summary);
        assertNull(findText(summary, "1  " + str(R.string.orders)));
        assertNotNull(findText(summary, "0  " + str(R.string.orders)));

        // Invoice lists hold paid orders only; list 3 is titled with the restaurant
        order(m, "*date", 4, 7, 2, 2, 5, 10);
        Activity inv1 = open(m, newListActivity.class, "cafInvoiceList1");
        assertNotNull(row(inv1, "10"));
        assertNull(row(inv1, "Tea"));
        assertNotNull(row(open(m, newListActivity.class, "cafInvoiceList2"), "Cake"));
        Activity inv3 = open(m, newListActivity.class, "cafInvoiceList3");
        assertEquals(RESTAURANT, inv3.getTitle().toString());
    }

    @Test
    public void cancelAsksForAReasonWhenTheSettingSaysSo() {
        main m = signInToMainMenu();
        products(m, "Tea");
        order(m, "*date", 1, 0, 1, 1, 10, 10);
        ServerSync.trySync(m);
        // createGu updates settings row 1 so cancelling asks for a reason; it is sent with
        // syncWith before the list opens.
        ServerSync.createGu("", "cafSettings").addParam("@rid", "1", "Int").addParam("@orderCancelReason", "1", "Int");
        new ServerSync().syncWith(m, () -> {});
        settle();
        Activity list = open(m, orderListActivity.class, "cafOrderList");
        click(icon(row(list, "Tea"), R.drawable.ic_delete_white));
        // The reason input and the Yes button come from the first root, the cancel dialog; Yes is
        // matched by contains since its label holds more than the word.
        android.widget.EditText reason = find(roots(list).get(0), v -> v instanceof android.widget.EditText);
        View yes = find(roots(list).get(0), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(str(R.string.yes)));
        click(yes);
        settle();
        assertNotNull("empty reason is refused", row(open(m, orderListActivity.class, "cafOrderList"), "Tea"));
        reason.setText("Spilled");
        click(yes);
        settle();
        assertNull(row(open(m, orderListActivity.class, "cafOrderList"), "Tea"));
        // The canceled list shows the reason, so the row is found by Spilled.
        assertNotNull(row(open(m, orderListActivity.class, "cafCanceledOrders"), "Spilled"));
    }
}
