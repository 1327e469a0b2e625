/*
 * Robolectric tests of take-away orders, built on the KitchenTestBase fixture. takeAwayOrder("0")
 * stores an order whose rid is held in order and which includes Soup, for customer ann; bob is
 * used as the delivery person. stored(table, rid) returns the backend row, and tests both read it
 * and write to it. Screens are opened by their menu key, and the activities they start are checked
 * through the Robolectric shadows or built from the captured intent.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.dSelectListActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Take-away list, new take-away order, delivery person, move to a table, contact actions, orders to be delivered. */
public class TakeAwayTest extends KitchenTestBase {
    @Test
    public void takeAwayListNewOrderDeliveryPersonAndTable() {
        takeAwayOrder("0");
        orderCustomerActivity list = open(orderCustomerActivity.class, "cafOrderCustomer");
        // The customer is shown as name, phone and address on separate lines, next to the 12.00
        // total.
        assertNotNull(findText(list, "Ann\n555123\nElm St 1"));
        assertNotNull(findText(list, "12.00"));

        click(find(list.getWindow().getDecorView(), v -> v instanceof FloatingActionButton));
        pick(list, dSelectListActivity.class, "Ann");
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(orderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The new order is not started here. Its intent carries order type 2 and the chosen
        // customer's rid, and it is built from that intent further down.
        assertEquals(2, detail.getIntExtra("orderType", 0));
        assertEquals(ann, detail.getStringExtra("customerRid"));

        String prompt = AppUtils.getDeliveryIcon() + " " + str(R.string.delivery_person);
        click(list, prompt);
        pick(list, dSelectListActivity.class, "Bob");
        // Picking Bob stores him as the delivery person and shows his name after the delivery
        // icon.
        assertEquals(bob, stored("cafSiparisler", order).get("delivery_masItems_rid"));
        assertNotNull(findText(list, AppUtils.getDeliveryIcon() + " Bob"));

        String other = addOrder(soup, "1", "0");
        // A second order is linked to the first table row, so Table 1 is occupied.
        backend.rows("cafMasalar").get(0).put("cafSiparisler_rid", other);
        click(icon(list, R.drawable.ic_change_table_white));
        pick(list, orderTableActivity.class, "Table 1");
        // Table 1 is occupied, so the order keeps table "0".
        assertEquals("an occupied table is refused", "0", stored("cafSiparisler", order).get("cafMasalar_rid"));
        click(icon(list, R.drawable.ic_change_table_white));
        pick(list, orderTableActivity.class, "Table 2");
        assertEquals("2", stored("cafSiparisler", order).get("cafMasalar_rid"));
        // A move to a free table links the order and table 2 to each other.
        assertEquals(order, stored("cafMasalar", "2").get("cafSiparisler_rid"));
        // Once on a table, the order leaves the take-away list.
        assertNull("a table order is no take-away order", findText(list, "12.00"));

        orderDetailActivity d = Robolectric.buildActivity(orderDetailActivity.class, detail).setup().get();
        settle();
        assertNull("a new order shows no other order's lines", find(d.lineTable, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Soup")));
        clickRow(d, "Cola");
        d.onOptionsItemSelected(d.saveItem);
        settle();
        // The last row of "cafSiparisler" is the order just saved.
        String added = backend.rows("cafSiparisler").get(backend.rows("cafSiparisler").size() - 1).get("rid");
        assertEquals(ann, stored("cafSiparisler", added).get("masItems_rid"));
        // Exactly one line belongs to the new order: the Cola line.
        assertEquals(1, backend.rows("cafSiparisDetaylari").stream().filter(l -> added.equals(l.get("cafSiparisler_rid"))).count());
    }

    @Test
    public void contactActionsStartDialerSmsWhatsappAndContacts() {
        takeAwayOrder("0");
        orderCustomerActivity list = open(orderCustomerActivity.class, "cafOrderCustomer");
        // Each pair holds a menu label and the Intent action its tap must start.
        String[][] actions = {{str(R.string.menuCall), Intent.ACTION_DIAL}, {"SMS", Intent.ACTION_SENDTO}, {"Whatsapp", Intent.ACTION_VIEW},
                {str(R.string.menuAddContact), Intent.ACTION_INSERT}};
        for (String[] action : actions) {
            click(icon(list, R.drawable.icContact));
            clickRow(list, action[0]);
            Intent i = shadowOf(list).getNextStartedActivity();
            assertEquals(action[0], action[1], i.getAction());
            // The phone number may sit in the data URI or in the extras, so both are joined before
            // the search.
            assertTrue(action[0], (i.getDataString() + i.getExtras()).contains("555123"));
        }
    }

    @Test
    public void ordersToBeDeliveredAreMarkedDelivered() {
        takeAwayOrder("0");
        // Only orders with a delivery person set are listed as to be delivered.
        stored("cafSiparisler", order).put("delivery_masItems_rid", bob);
        newListActivity list = open(newListActivity.class, "cafOrdersToBeDelivered");
        assertNotNull(findText(list, "Soup"));
        click(icon(list, R.drawable.ic_check_circle_white));
        settle();
        assertEquals("1", stored("cafSiparisler", order).get("delivered"));
        // Marking an order delivered records the signed-in user's e-mail in "dUsr".
        assertEquals(EMAIL, stored("cafSiparisler", order).get("dUsr"));
        assertNull("delivered orders leave the list", findText(list, "Soup"));
    }
}
