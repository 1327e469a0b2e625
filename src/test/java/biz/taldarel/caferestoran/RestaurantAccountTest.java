/*
 * Robolectric tests that drive the restaurant account screens against the test backend. They cover
 * buying order lines through StandInBillingHook, restoring an owned purchase when the menu shows,
 * the low-lines warning and refusing orders once the allowance is used up. Several tests change
 * the "masInApp" backend rows directly, for example setting "consumed", and then open or reopen
 * screens so the app reads the new numbers. The shared helpers open the account screen, buy a
 * product by its list row, search all window roots for text, and save a two-line order.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import app.menu.MenuConfig;
import biz.taldarel.lib.ServerSync;
import com.android.billingclient.api.StandInBillingHook;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

/** Restaurant account (buy, restore + acknowledgement, consumed lines), low-lines warning, the order-line allowance. */
public class RestaurantAccountTest extends OrdersTestBase {
    /**
     * Runs before each test, so a purchase paid or added in one test is not seen by the store in
     * the next.
     */
    @Before
    public void emptyStore() {
        StandInBillingHook.resetStore();
    }

    /**
     * Taps the main-menu tile whose title MenuConfig gives for the "masInApp" key, then returns
     * the account activity that the tap started.
     */
    restaurantAccountActivity openAccount(main m) {
        clickItem(m, MenuConfig.getMenuItemTitle(m, "masInApp"));
        return next(m, restaurantAccountActivity.class);
    }

    /** Buy → the product list (order.500 … order.40000) → taps row. */
    static void buy(restaurantAccountActivity acc, int row) {
        // Buy opens the product list. Only the first root window is searched for its ListView.
        click(acc, str(R.string.buy));
        ListView list = find(roots(acc).get(0), v -> v instanceof ListView);
        // Seven products are expected, and rows are indexed from 0 in list order: row 1 is bought
        // as "order.1000" in the purchase test.
        assertEquals(7, list.getCount());
        assertNotNull(findText(acc, "▪ 40000 order lines"));
        // The child view at the row index is clicked, with the same index passed as both position
        // and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // Lets the billing flow started by the tap run before the caller checks the backend or the
        // store.
        settle();
    }

    /**
     * Unlike findText, this matches a TextView whose text merely contains the given text. Each
     * root from roots(a) is searched in turn, and the first match is returned, or null if no root
     * has one.
     */
    static TextView findContaining(android.app.Activity a, String text) {
        for (android.view.View root : roots(a)) {
            TextView t = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void buyingLinesIsUnpaidUntilTheStorePaysThenSavedVerifiedAndShown() {
        main m = signInToMainMenu();
        restaurantAccountActivity acc = openAccount(m);
        // The signed-in test account starts with 500 lines, shown without a grouping separator.
        assertEquals("500", acc.availableLinesView.getText().toString());
        buy(acc, 1);
        // Tapping a product writes nothing yet: only the account's initial row exists until the
        // store reports payment.
        assertEquals(1, backend.rows("masInApp").size());
        // Payment is delivered through the billing client held by InAppPurchaseManager.instance,
        // and settle lets the app's purchase handling run.
        StandInBillingHook.pay(InAppPurchaseManager.instance.billingClient, acc.getPackageName(), "order.1000");
        settle();
        Map<String, String> bought = backend.rows("masInApp").get(1);
        // The new second row must carry the sku plus verify and isAcknowledged both set to 1. The
        // three values are joined so one assertion checks them all.
        assertEquals("order.1000 1 1", bought.get("sku") + " " + bought.get("verify") + " " + bought.get("isAcknowledged"));
        // After it is saved, the purchase no longer counts as owned in the store.
        assertEquals(0, StandInBillingHook.owned());
        // 500 free + 1000 bought = 1500, now shown with a thousands separator.
        assertEquals("1,500", acc.availableLinesView.getText().toString());
        assertNotNull(OrderListTest.row(acc, "1000 order lines"));
    }

    @Test
    public void anOwnedPurchaseIsRestoredWhenTheMenuShowsAndAcknowledged() {
        main first = signInToMainMenu();
        // The purchase is added as owned after sign-in but before the next launch, so only the
        // restore at launch can pick it up.
        StandInBillingHook.addOwnedPurchase(first.getPackageName(), "order.2500");
        main m = launch();
        String ack = str(R.string.your_purchase_has_been_acknowledged);
        waitFor("acknowledgement", () -> findContaining(m, ack) != null);
        settle();
        assertTrue(findContaining(m, ack).getText().toString().endsWith(RESTAURANT));
        // 500 + 2500 = 3000, stored as a plain scalar. The account screen shows the same value as
        // "3,000".
        assertEquals("3000", ServerSync.getScalarString("masInAppLines"));
        click(m, str(R.string.view_details));
        assertEquals("3,000", next(m, restaurantAccountActivity.class).availableLinesView.getText().toString());
    }

    @Test
    public void fewLinesLeftWarnAtTheFirstMenuOfTheProcess() throws Exception {
        main m = signInToMainMenu();
        // With all 500 lines left, the main menu shows no warning.
        assertNull(findText(m, str(R.string.available_order_lines)));
        // 500 − 350 leaves 150 lines, which is low enough to warn on the next start.
        backend.rows("masInApp").get(0).put("consumed", "350");
        m.finish();
        resetStatics();
        // resetStatics clears static state, so the server URL is pointed back at the backend
        // before launching again.
        ServerSync.serverUrl = backend.url();
        main again = launch();
        waitFor("warning", () -> findText(again, str(R.string.available_order_lines)) != null);
        assertNotNull(findText(again, "150"));
    }

    /**
     * Adds one Tea line and one Cake line, which needs two order lines, then saves through the
     * options menu.
     */
    static void addTeaAndCakeAndSave(orderDetailActivity d) {
        clickItem(d, "Tea");
        clickItem(d, "Cake");
        d.onOptionsItemSelected(d.saveItem);
        settle();
    }

    @Test
    public void ordersAreRefusedOnceTheLinesAreUsedUp() {
        orderTableActivity plan = openTablePlan();
        // 500 − 499 leaves exactly one line.
        backend.rows("masInApp").get(0).put("consumed", "499");
        clickItem(plan, "Table 2");
        orderDetailActivity d = next(plan, orderDetailActivity.class);
        assertNotNull("fewer than 30 lines left", findText(d, str(R.string.available_order_lines)));
        // Dialogs already shown, such as the warning, are dismissed so the item rows can be
        // tapped.
        for (android.app.Dialog x : org.robolectric.shadows.ShadowDialog.getShownDialogs()) x.dismiss();
        addTeaAndCakeAndSave(d);
        // Two lines are needed but only one is left, so the save is refused with the count 1 in
        // the message.
        assertNotNull(findContaining(d, "There are not enough order lines left (1)"));
        assertNotNull(findText(d, str(R.string.available_order_lines)));
        // Saving a second time is refused too. No order row is written and "consumed" stays at
        // 499.
        d.onOptionsItemSelected(d.saveItem);
        settle();
        assertEquals(0, backend.rows("cafSiparisler").size());
        assertEquals("499", backend.rows("masInApp").get(0).get("consumed"));
    }

    @Test
    public void aPurchaseShowsTheOrderLinesThatConsumedItAndTheMonthlyUsage() {
        orderTableActivity plan = openTablePlan();
        clickItem(plan, "Table 2");
        addTeaAndCakeAndSave(next(plan, orderDetailActivity.class));
        // The account activity is built directly rather than from the menu, after the saved order
        // has used two lines.
        restaurantAccountActivity acc = org.robolectric.Robolectric.buildActivity(restaurantAccountActivity.class).setup().get();
        settle();
        // The label "2" plus the document icon is the consumed count of the free purchase. Tapping
        // it opens the lines that used it.
        click(acc, "2 " + biz.taldarel.lib.AppUtils.documentIcon);
        restaurantAccountConsumedActivity used = next(acc, restaurantAccountConsumedActivity.class);
        assertEquals("500 " + str(R.string.order_lines) + " - " + str(R.string.free), used.getTitle().toString());
        assertNotNull(findText(used, "Tea"));
        assertNotNull(findText(used, "Cake"));
        click(acc, str(R.string.buy));
        // After Buy, the monthly-usage link opens a list with one row per month.
        click(acc, str(R.string.your_monthly_usage_can_help_you_make_up_your_mind_tap_to_see));
        newListActivity usage = next(acc, newListActivity.class);
        // The current month is formatted as "yyyy MMMM" in English, and the second child of its
        // row holds that month's count, here the 2 lines just saved.
        TextView month = findText(usage, new java.text.SimpleDateFormat("yyyy MMMM", java.util.Locale.ENGLISH).format(new java.util.Date()));
        assertEquals("2", ((TextView) ((android.view.ViewGroup) month.getParent()).getChildAt(1)).getText().toString());
    }
}
