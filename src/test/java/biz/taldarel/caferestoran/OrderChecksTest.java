/*
 * Runs the order refusals on a saved order opened at Table 2 with a Tea line of quantity 2. A zero
 * quantity and a move to the same table change nothing; in payment a discount too large is cut
 * back, and a negative change keeps the payment from being stored.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Checks the order jobs rest on: quantity ≤ 0, same table, discount above the amount, negative change. */
public class OrderChecksTest extends OrdersTestBase {
    @Test
    public void zeroQuantityAndSameTableAreRefused() {
        orderDetailActivity d = openTable(savedOrder(), "Table 2");
        click(lineButtons(d, "Tea").get(0));
        field(d, "Quantity").setText("0");
        click(d, "✔ OK");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(str(R.string.you_must_enter)));
        assertNotNull(findText(d, "✔ OK"));
        click(d, "❌ Cancel");
        menu(d, d.changeTableItem);
        orderTableActivity select = next(d, orderTableActivity.class);
        // The started intent is kept right away, as returnTo needs the very intent the table
        // screen answers.
        Intent started = lastIntent;
        clickItem(select, "Table 2");
        click(select, str(R.string.yes));
        returnTo(d, select, started);
        assertEquals(str(R.string.please_select_a_different_table), ShadowToast.getTextOfLatestToast());
        // The order still belongs to Table 2 and the Tea line keeps quantity 2.
        assertEquals(order().get("rid"), tableOrder(2));
        assertEquals("2", lines().get(0).get("miktar"));
    }

    @Test
    public void paymentClampsDiscountAndRefusesNegativeChange() {
        orderDetailActivity d = openTable(savedOrder(), "Table 2");
        menu(d, d.paymentItem);
        click(d, "Cash");
        field(d, "Discount").setText("50");
        // Discount 50 is cut back to 9 in the field itself; then discount 1 with 5 received leaves
        // a negative change, so nothing is stored.
        assertEquals(9.0, Double.parseDouble(field(d, "Discount").getText().toString()), 0);
        field(d, "Discount").setText("1");
        field(d, "Received").setText("5");
        click(d, "✔ OK");
        settle();
        assertNotNull(findText(d, str(R.string.the_balance_must_be_equal_or_greater_than_zero)));
        assertTrue(backend.rows("cafOrderPayments").isEmpty());
    }
}
