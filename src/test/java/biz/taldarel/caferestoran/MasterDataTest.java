/*
 * Adds master data through the same list and detail screens a user taps, then reads the backend
 * rows: categories, ready order descriptions with a price, floors, payment types, tables placed on
 * the selected floor, customers with a report link, and delivery persons tied to a user account
 * made from their detail screen. addNamed wraps the FAB, fill and save cycle, and last reads the
 * newest row, which the checks treat as the one just added.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import app.entity.view.StringResources;
import biz.taldarel.lib.dDetailActivity;
import biz.taldarel.lib.dSelectListActivity;
import biz.taldarel.lib.dUserAccountsActivity;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class MasterDataTest extends MasterDataBase {
    final String NAME = str(app.entity.view.StringResources.nameLabel);

    /** Adds a record named name on the list screen (plus other caption/value pairs) and checks the list shows it. */
    static void addNamed(Activity list, String nameCaption, String name, String... more) throws Exception {
        // Each caption/value pair in more is filled after the name; save hands the result back so
        // the list reloads before the name is looked up.
        dDetailActivity d = add(list);
        fill(d, nameCaption, name);
        fill(d, more);
        save(list, d);
        assertNotNull(name + " listed", findText(list, name));
    }

    static Map<String, String> last(List<Map<String, String>> rows) {
        return rows.get(rows.size() - 1);
    }

    @Test
    public void categoriesReadyDescriptionsFloorsAndPaymentTypes() throws Exception {
        main m = signInToMainMenu();
        Activity menu = open(m, str(R.string.menu));
        addNamed(open(menu, str(R.string.categories)), NAME, "Drinks");
        assertEquals("Drinks", last(stored("cafUrunTurleri")).get("ack"));
        // Description screens label the name input with the description caption; the price "0.5"
        // is stored as typed.
        addNamed(open(menu, str(R.string.ready_order_descriptions)), str(R.string.description), "Extra shot", str(R.string.price), "0.5");
        assertEquals("0.5", last(stored("cafReadyDesc")).get("price"));
        Activity other = open(m, str(R.string.other));
        addNamed(open(other, str(R.string.floors)), NAME, "Terrace");
        assertEquals("Terrace", last(stored("cafKatlar")).get("ack"));

        Activity payments = open(other, str(R.string.payment_types));
        dDetailActivity d = add(payments);
        fill(d, NAME, "Voucher");
        // Tapping the calculate-balance caption turns the option on for the new type, stored as
        // showRecBal 1.
        findText(d, str(R.string.calculate_balance)).performClick();
        save(payments, d);
        // only the new type calculates the balance now (Cash did before)
        assertEquals("Voucher", last(stored("cafOdemeTurleri")).get("ack"));
        assertEquals("1", last(stored("cafOdemeTurleri")).get("showRecBal"));
        assertEquals("0", stored("cafOdemeTurleri").get(0).get("showRecBal"));
    }

    @Test
    public void tablesAreAddedOnTheSelectedFloorAndOpenedFromTheGrid() throws Exception {
        tablesActivity tables = open(open(signInToMainMenu(), str(R.string.other)), str(R.string.tables));
        // The first floor tab is Hall, and it is the selected tab when the FAB is tapped.
        assertEquals("Hall", tables.tabLayout.getTabAt(0).getText().toString());
        click(find(tables.getWindow().getDecorView(), v -> v instanceof com.google.android.material.floatingactionbutton.FloatingActionButton));
        dDetailActivity d = follow(tables);
        fill(d, NAME, "Window");
        save(tables, d);
        Map<String, String> t = last(stored("cafMasalar"));
        assertEquals("Window", t.get("ack"));
        // The new table carries the rid of the first stored floor, the floor of the selected tab.
        assertEquals(stored("cafKatlar").get(0).get("rid"), t.get("cafKatlar_rid"));
        // Reopening the row from the grid loads the stored name back into the name input.
        d = edit(tables, "Window");
        assertEquals("Window", input(d, NAME).getText().toString());
    }

    @Test
    public void customerIsAddedAndItsDetailOpensItsSalesReport() throws Exception {
        Activity list = openList(str(R.string.customers), str(R.string.customers));
        // Captions are the icon, a space and the column title, as the detail screen shows them.
        addNamed(list, NAME, "Ayse Demir", biz.taldarel.lib.AppUtils.phoneIcon + " " + str(R.string.colPhone), "555 0101", biz.taldarel.lib.AppUtils.envelopeIcon + " " + str(R.string.colEmail), "ayse@mail.test");
        Map<String, String> c = last(stored("masItems"));
        // A record saved from the customers list gets iType 1, and the email caption maps to
        // column email1.
        assertEquals("1", c.get("iType"));
        assertEquals("ayse@mail.test", c.get("email1"));
        detailCustomerActivity d = edit(list, "Ayse Demir");
        d.onOptionsItemSelected(d.customerReportItem);
        android.content.Intent report = org.robolectric.Shadows.shadowOf(d).getNextStartedActivity();
        // The report is started with entity cafCustomerReport and filtered to this customer
        // through the a_masItems_rid extra.
        assertEquals("cafCustomerReport", report.getStringExtra("entityName"));
        assertEquals(c.get("rid"), report.getStringExtra("a_masItems_rid"));
    }

    @Test
    public void deliveryPersonIsLinkedToTheUserCreatedForIt() throws Exception {
        Activity list = openList(str(R.string.other), str(R.string.delivery_person));
        masItemsDetailActivity d = add(list);
        fill(d, NAME, "Kemal Aydin", biz.taldarel.lib.AppUtils.phoneIcon + " " + str(R.string.colPhone), "555 0202");
        // The createUser action starts the user accounts screen from the not yet saved
        // delivery-person detail.
        click(d.findActionButton(d.viewBuilder, "createUser"));
        dUserAccountsActivity users = OrdersTestBase.next(d, dUserAccountsActivity.class);
        // The position is already set to delivery person before anything is typed.
        assertNotNull("delivery position", findText(users, str(R.string.delivery_person)));
        UsersTest.input(users, biz.taldarel.lib.AppUtils.envelopeIcon + " " + str(StringResources.emailLabel)).setText("kemal@cafe.test");
        users.onOptionsItemSelected(users.saveMenuItem);
        settle();
        // After saving the account the invite prompt is skipped before its result goes back to the
        // detail.
        click(users, str(StringResources.inviteSkipButton));
        // Robolectric keeps one for-result stack for all activities: each answer goes back with the intent it answers (request 3 here)
        OrdersTestBase.returnTo(d, users, shadowOf(d).getNextStartedActivityForResult().intent);
        // the User field names him; its picker lists the users whose position delivers orders (not the owner)
        View user = find((View) findText(d, str(R.string.colUser)).getParent(), v -> shows(v, "Kemal Aydin"));
        assertNotNull("User field", user);
        click(user);
        dSelectListActivity pick = OrdersTestBase.next(d, dSelectListActivity.class);
        assertNotNull(findText(pick, "Kemal Aydin"));
        assertNull(findText(pick, "Owner"));
        // The picker is closed without a choice and its result handed back before saving.
        pick.finish();
        OrdersTestBase.returnTo(d, pick, shadowOf(d).getNextStartedActivityForResult().intent);
        save(list, d);
        Map<String, String> p = last(stored("masItems"));
        // iType 10 marks a delivery person, and uid 2 links the record to the account created
        // above.
        assertEquals("10", p.get("iType"));
        assertEquals("2", p.get("uid"));
        assertNotNull("Kemal listed", findText(list, "Kemal Aydin"));
    }
}
