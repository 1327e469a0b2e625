/*
 * Pays the saved Table 2 order in cash with 10 received, then checks the backend: one payment row
 * of the bill amount, an invoice number on the order, and table 2 freed.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Take payment and close the order. */
public class PaymentTest extends OrdersTestBase {
    @Test
    public void cashPaymentClosesOrderAndFreesTable() {
        orderDetailActivity d = openTable(savedOrder(), "Table 2");
        menu(d, d.paymentItem);
        click(d, "Cash");
        field(d, "Received").setText("10");
        click(d, "✔ OK");
        settle();
        assertTrue(d.isFinishing());
        assertEquals("1", order().get("invoiceId"));
        List<Map<String, String>> paid = backend.rows("cafOrderPayments");
        assertEquals(1, paid.size());
        assertEquals("1", paid.get(0).get("cafOdemeTurleri_rid"));
        // The payment is the bill, 9 (Tea 2 × 2.5 + Cake 4), not the 10 received.
        assertEquals(9.0, Double.parseDouble(paid.get(0).get("amount")), 0);
        assertEquals("0", tableOrder(2));
    }
}
