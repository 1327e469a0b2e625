/*
 * Tests the kitchen screen using fixtures from KitchenTestBase: a take-away order with a Soup line
 * shown in the kitchen and a Cola line kept for the bar, and printed, which gathers what reaches
 * the network printer. The tests move lines through their states and check line and order status.
 * They print and share tickets, check that automatic kitchen printing prints each line once and
 * check that display and sound preferences are kept per kitchen.
 */
package biz.taldarel.caferestoran;

import static biz.taldarel.caferestoran.OrdersTestBase.clickItem;
import static biz.taldarel.caferestoran.OrdersTestBase.menu;
import static biz.taldarel.caferestoran.OrdersTestBase.next;
import static biz.taldarel.caferestoran.OrdersTestBase.openTable;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.menu.MenuConfig;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.dDetailActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Kitchen screen, line/order status, ticket print/share, automatic kitchen printing, sound and
 *  display settings, summary. */
public class KitchenTest extends KitchenTestBase {
    @Test
    public void kitchenShowsItsLinesMarksThemAndSumsThem() throws Exception {
        takeAwayOrder("0");
        kitchenActivity kitchen = open(kitchenActivity.class, "cafKitchen1");
        assertNotNull(findText(kitchen, "Soup"));
        assertNull("bar lines stay on the bar screen", findText(kitchen, "Cola"));

        // The summary menu item only starts an activity, so the test builds that activity from the
        // started intent.
        kitchen.onOptionsItemSelected(kitchen.summaryItem);
        kitchenSummaryActivity summary = Robolectric.buildActivity(kitchenSummaryActivity.class, shadowOf(kitchen).getNextStartedActivity()).setup().get();
        waitFor("summary", () -> findText(summary, "Soup") != null);
        assertNotNull(findText(summary, "Breakfast"));

        // Play sets the Soup line's durum to "1", and the order follows. Done sets the line to
        // "2", but the order stays at "1" because the Cola line is not finished.
        click(icon(kitchen, R.drawable.ic_play_circle_filled_black));
        settle();
        assertEquals("1", backend.rows("cafSiparisDetaylari").get(0).get("durum"));
        assertEquals("1", stored("cafSiparisler", order).get("durum"));
        assertNotNull(findText(kitchen, str(R.string.preparing)));

        click(icon(kitchen, R.drawable.ic_done_all_white));
        settle();
        assertEquals("2", backend.rows("cafSiparisDetaylari").get(0).get("durum"));
        assertEquals("the bar's cola is still waiting", "1", stored("cafSiparisler", order).get("durum"));
        waitFor("ready lines to leave the screen", () -> findText(kitchen, "Soup") == null);
    }

    @Test
    public void ticketPrintsToTheNetworkPrinterAndShares() throws Exception {
        takeAwayOrder("0");
        networkPrinter(false);
        kitchenActivity kitchen = open(kitchenActivity.class, "cafKitchen1");
        click(icon(kitchen, R.drawable.ic_print_white));
        // The ticket carries quantity then name, "2 Soup", and the backend line is marked
        // printedForKitchen "1" only after printing.
        waitFor("ticket", () -> printed.toString().contains("2 Soup"));
        waitFor("line marked printed", () -> "1".equals(backend.rows("cafSiparisDetaylari").get(0).get("printedForKitchen")));
        assertFalse(printed.toString("UTF-8").contains("Cola"));

        click(icon(kitchen, R.drawable.ic_share_white));
        // Sharing loads the ticket as HTML into the kitchen WebView, with the quantity in bold.
        assertTrue(shadowOf(kitchen.webView).getLastLoadDataWithBaseURL().data.contains("<B>2</B> Soup"));
    }

    @Test
    public void ticketTappedTwiceBeforeThePrinterAnswersPrintsTwice() throws Exception {
        takeAwayOrder("0");
        networkPrinter(false);
        kitchenActivity kitchen = open(kitchenActivity.class, "cafKitchen1");
        android.widget.ImageView print = icon(kitchen, R.drawable.ic_print_white);
        // performClick is called directly, with no idle between taps, unlike the click helper,
        // which idles a second after each tap.
        print.performClick();
        print.performClick();
        tasksDone(); // both jobs have asked for the printer; its answer to the first still waits on the main looper
        // Splitting with limit -1 keeps trailing empty parts, so three parts mean "2 Soup" appears
        // exactly twice.
        waitFor("both copies", () -> printed.toString().split("2 Soup", -1).length == 3);
    }

    @Test
    public void kitchenDevicePrintsHandedOffOrdersOnce() throws Exception {
        takeAwayOrder("2");
        networkPrinter(true);
        // With networkPrinter(true), opening the kitchen screen prints the ticket with no tap.
        kitchenActivity kitchen = open(kitchenActivity.class, "cafKitchen1");
        waitFor("first ticket", () -> printed.toString().contains("2 Soup"));
        waitFor("first ticket marked printed", () -> "1".equals(backend.rows("cafSiparisDetaylari").get(0).get("printedForKitchen")));

        printed.reset();
        // The new order's line is backend row 2, after the Soup and Cola lines of the first order.
        String second = addOrder(soup, "3", "2");
        // This waits in real time, not looper time, before the list is refreshed.
        Thread.sleep(1100);
        kitchen.refreshList(kitchen.getBaseEntity());
        waitFor("second ticket", () -> printed.toString().contains("3 Soup"));
        waitFor("second ticket marked printed", () -> "1".equals(backend.rows("cafSiparisDetaylari").get(2).get("printedForKitchen")));
        // printed was reset, so any "2 Soup" here would be a reprint of the first line.
        assertFalse("the first ticket is not printed again", printed.toString("UTF-8").contains("2 Soup"));
    }

    @Test
    public void kitchenDevicePrintsOrdersSavedOnTheOrderScreenOnce() throws Exception {
        main m = signInToMainMenu();
        menuActivity items = MasterDataBase.open(MasterDataBase.open(m, str(R.string.menu)), str(R.string.menu));
        detailProductsActivity goulash = MasterDataBase.add(items);
        MasterDataBase.fill(goulash, str(app.entity.view.StringResources.nameLabel), "Goulash", str(R.string.price), "5");
        MasterDataBase.save(items, goulash);
        printSettingsMainActivity pm = PrinterSettingsTest.openPrintSettings(m);
        String kitchen1 = str(R.string.kitchen) + " 1";
        click(pm, kitchen1);
        printSettingsActivity profile = next(pm, printSettingsActivity.class);
        for (String option : new String[] {"Wifi/Network", str(R.string.print_from_kitchen), str(R.string.print_when_saved)}) findText(profile, option).performClick();
        menu(profile, profile.saveItem);
        dDetailActivity form = PrinterSettingsTest.openPrinter(pm, kitchen1);
        MasterDataBase.fill(form, str(R.string.ip_address), "127.0.0.1");
        menu(form, form.saveMenuItem);
        listen();
        kitchenActivity kitchen = open(kitchenActivity.class, "cafKitchen1");
        clickItem(m, MenuConfig.getMenuItemTitle(m, "cafOrderTables"));
        orderDetailActivity d = openTable(next(m, orderTableActivity.class), "Table 1");
        // Four taps on the item are expected to print as one line, "4 Goulash".
        for (int i = 0; i < 4; i++) clickItem(d, "Goulash");
        menu(d, d.saveItem);
        kitchen.refreshList(kitchen.getBaseEntity());
        waitFor("ticket", () -> printed.toString().contains("4 Goulash"));
        waitFor("line marked printed", () -> "1".equals(backend.rows("cafSiparisDetaylari").get(0).get("printedForKitchen")));

        printed.reset();
        Thread.sleep(1100);
        kitchen.refreshList(kitchen.getBaseEntity());
        settle();
        // After the reset, a later refresh adds nothing, so the line saved on the order screen is
        // printed only once.
        assertEquals("the next refresh prints nothing", "", printed.toString());
    }

    @Test
    public void displayAndSoundSettingsAreKeptPerKitchen() {
        takeAwayOrder("0");
        kitchenActivity kitchen = open(kitchenActivity.class, "cafKitchen1");
        kitchen.onOptionsItemSelected(kitchen.settingsItem);
        findText(kitchen, str(R.string.order_id)).performClick();
        click(kitchen, "✔ " + str(R.string.ok));
        settle();
        // Preference keys carry a per-kitchen prefix: kitchen 1 uses "2", and kitchen 2's key
        // therefore starts with "3".
        assertEquals("1", AppUtils.getPrefString(kitchen, "2showOrderId", null));
        assertNotNull(textStarting(kitchen, str(R.string.order_id) + ": " + order));

        kitchen.onOptionsItemSelected(kitchen.soundItem);
        findText(kitchen, str(R.string.vibrate)).performClick();
        // The tapped sound option is saved at once, with no OK button.
        assertEquals("0", AppUtils.getPrefString(kitchen, "2vibrateWithSound", null));
        findText(kitchen, str(R.string.audible_warning_the_kitchen_screen_must_be_on)).performClick();
        assertEquals("0", AppUtils.getPrefString(kitchen, "2kitchenAutoRenew", null));
        assertNull("kitchen 2 has its own settings", AppUtils.getPrefString(kitchen, "3kitchenAutoRenew", null));
    }
}
