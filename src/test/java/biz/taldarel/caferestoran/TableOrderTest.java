/*
 * Robolectric tests of table service. They start from the table plan, open a table's
 * orderDetailActivity, change lines or the header, and use menu actions to save, finish, move,
 * convert or cancel. Results are read from the backend through order() for the stored order,
 * lines() for its lines and tableOrder(n) for the order rid linked to table n. Tests that start
 * from savedOrder work on an order already at Table 2. lastIntent and returnTo carry screen
 * results back as the app would receive them.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import java.util.List;
import org.junit.Test;

/** Table service: plan, order, lines, header, finish, move, take-away, cancel, edit tables from the plan. */
public class TableOrderTest extends OrdersTestBase {
    @Test
    public void planOpensTableTakesAndSavesOrder() {
        orderTableActivity t = openTablePlan();
        // The plan shows four tables.
        for (int i = 1; i <= 4; i++) assertNotNull(findText(t, "Table " + i));
        orderDetailActivity d = openTable(t, "Table 2");
        clickItem(d, "Tea");
        clickItem(d, "Tea");
        clickItem(d, "Cake");
        // Tea costs 2.5, as the line edit below shows (3 × 2.5 = 7.5). The total 9.00 is therefore
        // 2 × 2.5 for Tea plus 4.00 for Cake.
        assertNotNull(findText(d, "9.00"));
        menu(d, d.saveItem);
        assertTrue(d.isFinishing());
        assertEquals("2", order().get("cafMasalar_rid"));
        assertEquals(9.0, Double.parseDouble(order().get("tutar")), 0);
        // The two Tea taps merge into one line of quantity 2, so two lines are stored.
        assertEquals(2, lines().size());
        assertEquals("2", lines().get(0).get("miktar"));
        // Table 2's row now points at the saved order.
        assertEquals(order().get("rid"), tableOrder(2));
        menu(t, t.renewItem);
        // After renewing, the plan shows the order total on the table's tile.
        assertNotNull(findText(t, "9.00"));
    }

    @Test
    public void editLinesAndHeader() {
        orderDetailActivity d = openTable(openTablePlan(), "Table 2");
        clickItem(d, "Tea");
        clickItem(d, "Cake");
        click(lineButtons(d, "Tea").get(2));
        click(lineButtons(d, "Cake").get(1));
        // The second Cake button removes that line: no text in the line table starts with "Cake".
        assertNull(find(d.lineTable, v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith("Cake")));
        click(lineButtons(d, "Tea").get(0));
        // The first Tea button opens a quantity form. 3 × 2.5 gives the 7.5 checked after saving.
        field(d, "Quantity").setText("3");
        click(d, "✔ OK");
        // Tapping the table title opens the header form for guests and notes.
        click(findText(d, "Table 2"));
        field(d, "Number of guests").setText("4");
        field(d, "Notes").setText("window");
        click(d, "✔ OK");
        menu(d, d.saveItem);
        assertEquals(1, lines().size());
        assertEquals("3", lines().get(0).get("miktar"));
        assertEquals(7.5, Double.parseDouble(lines().get(0).get("tutar")), 0);
        assertEquals("4", order().get("personCount"));
        assertEquals("window", order().get("oNotes"));
    }

    @Test
    public void finishAllLines() {
        orderDetailActivity d = openTable(savedOrder(), "Table 2");
        menu(d, d.finishAllAndSaveItem);
        // Finishing all lines sets "durum" to 3 on each of them.
        for (java.util.Map<String, String> l : lines()) assertEquals("3", l.get("durum"));
    }

    @Test
    public void moveOrderToAnotherTable() {
        orderTableActivity t = savedOrder();
        orderDetailActivity d = openTable(t, "Table 2");
        menu(d, d.changeTableItem);
        Intent started = lastIntent;
        orderTableActivity select = next(d, orderTableActivity.class);
        // The intent is read again after the selection screen starts, so returnTo hands that
        // screen's result back to d.
        started = lastIntent;
        clickItem(select, "Table 3");
        click(select, str(R.string.yes));
        returnTo(d, select, started);
        // Moving clears Table 2 to "0" and links both Table 3 and the order to each other.
        assertEquals("0", tableOrder(2));
        assertEquals(order().get("rid"), tableOrder(3));
        assertEquals("3", order().get("cafMasalar_rid"));
    }

    @Test
    public void convertToTakeAwayOrder() {
        orderTableActivity t = savedOrder();
        // addRow returns the rid of the new customer row, which is later passed back as the
        // picker's result.
        String customer = backend.addRow("masItems", "ack", "Ann", "iType", "1", "phone1", "555");
        orderDetailActivity d = openTable(t, "Table 2");
        menu(d, d.convertToCustomerItem);
        Intent picker = shadowOf(d).getNextStartedActivity();
        shadowOf(d).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("rid", customer));
        settle();
        assertEquals(customer, order().get("masItems_rid"));
        // Converting clears the order's table, frees Table 2 and links the order to the customer.
        assertEquals("0", order().get("cafMasalar_rid"));
        assertEquals("0", tableOrder(2));
    }

    @Test
    public void cancelOrder() {
        orderDetailActivity d = openTable(savedOrder(), "Table 2");
        menu(d, d.cancelOrderItem);
        click(d, str(R.string.yes));
        settle();
        // Cancelling sets "drm" to 1 and frees the table.
        assertEquals("1", order().get("drm"));
        assertEquals("0", tableOrder(2));
    }

    @Test
    public void editTablesFromThePlanShowsItsOwnTiles() {
        orderTableActivity t = savedOrder();
        menu(t, t.renewItem);
        menu(t, t.editTablesItem);
        tablesActivity tables = next(t, tablesActivity.class);
        assertEquals(1, tables.tabLayout.getTabCount());
        assertEquals("Hall", tables.tabLayout.getTabAt(0).getText().toString());
        // The table editor shows a single "Hall" tab, and its tiles carry no order totals.
        assertNull(findText(tables, "9.00"));
        clickItem(tables, "Table 4");
        assertNotNull(findText(next(tables, biz.taldarel.lib.dDetailActivity.class), "Table 4"));
        // back on the plan, which regroups its own tables when an order screen closes
        orderDetailActivity d = openTable(t, "Table 2");
        d.finish();
        // Closing the order screen returns to the plan, which groups its tables again and shows
        // the total once more.
        returnTo(t, d, lastIntent);
        assertNotNull(findText(t, "9.00"));
    }

    @Test
    public void linesOfMixedTaxRatesKeepTheirOwnTax() throws Exception {
        main m = signInToMainMenu();
        // The menu-item list is reached by opening the entry titled R.string.menu twice: first
        // from the main menu, then from the screen that opens.
        android.app.Activity menuList = MasterDataBase.open(MasterDataBase.open(m, str(R.string.menu)), str(R.string.menu));
        for (String[] item : new String[][]{{"Cake", ""}, {"Tea", "20"}, {"Latte", "20"}}) {
            biz.taldarel.lib.dDetailActivity detail = MasterDataBase.add(menuList);
            // Cake gets an empty tax rate, while Tea and Latte get 20, all at price 6.
            MasterDataBase.fill(detail, str(app.entity.view.StringResources.nameLabel), item[0], str(R.string.price), "6", str(R.string.tax_rate), item[1]);
            MasterDataBase.save(menuList, detail);
        }
        clickItem(m, app.menu.MenuConfig.getMenuItemTitle(m, "cafOrderTables"));
        orderDetailActivity d = openTable(next(m, orderTableActivity.class), "Table 2");
        clickItem(d, "Cake");
        clickItem(d, "Tea");
        clickItem(d, "Latte");
        menu(d, d.saveItem);
        // Cake has no tax; Tea and Latte are 6 with 20% included, 1 each
        StringBuilder taxes = new StringBuilder();
        // Parsing each tax as a double makes "1" and "1.00" compare alike. With 20% included, 6 −
        // 6 / 1.2 = 1.
        for (java.util.Map<String, String> l : lines()) taxes.append(Double.parseDouble(l.get("tax"))).append(' ');
        assertEquals("0.0 1.0 1.0 ", taxes.toString());
    }
}
