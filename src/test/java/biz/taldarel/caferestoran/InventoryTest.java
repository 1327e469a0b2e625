/*
 * Adds a product with inventory tracking on the backend and enters a stock receipt of 12 through
 * the inventory form, picking the product on a separate screen. It then adds a -9 waste movement
 * on the backend and checks the remaining, warning and products reports. Finally it opens the
 * outgoing movements from the products report and deletes them in one step.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import biz.taldarel.lib.dDetailActivity;
import java.util.Map;
import org.junit.Test;

public class InventoryTest extends MasterDataBase {
    @Test
    public void stockEntriesFeedRemainingWarningAndProductsReport() throws Exception {
        main m = signInToMainMenu();
        // addRow returns the new row's id, which the stored entry must later carry as its product
        // reference.
        String cola = backend.addRow("cafUrunler", "ack", "Cola", "miType", "1", "inventory", "1", "warningQuantity", "5", "fiyat", "2");
        Activity inventory = open(m, str(R.string.inventory));
        Activity list = open(inventory, str(R.string.inventory));
        dDetailActivity d = add(list);
        click(input(d, str(R.string.product)));
        Activity picker = follow(d);
        tapRow(picker, "Cola");
        // The picker's result is delivered by hand, as Robolectric does not return it to the form.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        fill(d, str(R.string.quantity), "12", str(R.string.notes), "delivery");
        save(list, d);
        Map<String, String> entry = stored("cafInventory").get(0);
        assertEquals(cola, entry.get("cafUrunler_rid"));
        assertEquals("12", entry.get("quantity"));
        assertEquals("" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), entry.get("iyear"));
        assertEquals("Cola", findText(list, "Cola").getText().toString());
        // The movement uses the receipt's own date. The sum 12 + (-9) = 3 falls below
        // warningQuantity 5, which is why Cola shows in the warning report.
        backend.addRow("cafInventory", "cafUrunler_rid", cola, "quantity", "-9", "idate", entry.get("idate"), "notes", "waste");

        app.entity.view.DataRows remaining = ((newListActivity) open(inventory, str(R.string.remaining_inventory))).getBaseEntity().loadResult();
        assertEquals(3, Double.parseDouble(remaining.cellValue(0, "quantity")), 0.001);
        app.entity.view.DataRows warning = ((newListActivity) open(inventory, str(R.string.inventory_warning_report))).getBaseEntity().loadResult();
        assertEquals(cola, warning.cellValue(0, "rid"));
        newListActivity report = open(inventory, str(R.string.products_report));
        app.entity.view.DataRows r = report.getBaseEntity().loadResult();
        // 12 came in and 9 went out, with no sales, so remaining is 12 - 9 = 3.
        assertEquals("12|9|0|3", r.cellValue(0, "incoming") + "|" + r.cellValue(0, "outgoing") + "|" + r.cellValue(0, "sold") + "|" + r.cellValue(0, "remaining"));
        // "outgoing" opens the transactions of this product with negative manual entries only
        click(report, biz.taldarel.lib.AppUtils.documentIcon + " " + str(R.string.outgoing));
        newListActivity transactions = follow(report);
        app.entity.view.DataRows tx = transactions.getBaseEntity().loadResult();
        assertEquals(2, tx.size()); // the waste entry and the total row of the one product
        assertEquals("waste", tx.cellValue(0, "notes"));
        // the admin deletes all listed movements at once
        transactions.onOptionsItemSelected(transactions.actionMenuItem);
        click(transactions, str(R.string.yes));
        settle();
        // The waste movement, the second stored inventory row, now has drm "1" after the delete.
        assertEquals("1", stored("cafInventory").get(1).get("drm"));
        assertEquals("0", entry.get("drm"));
    }
}
