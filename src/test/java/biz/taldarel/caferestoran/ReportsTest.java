/*
 * Tests the day-end report with its drill-down and print, the summary of the day with a step back
 * one day, and the sales report lists with their drill-downs. All tests run against one set of
 * sales built by sales(). Helpers read a table row as its non-empty cell texts joined by "|",
 * build whatever activity a screen started last, and tap list items or options-menu items by their
 * text. Every step is followed by settle so pending syncs finish before the next assertion.
 */
package biz.taldarel.caferestoran;

import static biz.taldarel.caferestoran.OrderListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.TableRow;
import android.widget.TextView;
import app.entity.view.DateRanges;
import biz.taldarel.lib.ServerSync;
import org.junit.Test;

/** Day-end report and its print, summary of the day, sales and analysis reports with drill-downs. */
public class ReportsTest extends AppTestBase {
    /** Texts of the shown table row that contains text (cells joined by "|"), or null. */
    static String tableRow(Activity a, String text) {
        // Takes the first TableRow holding a TextView whose text equals text exactly.
        TableRow r = find(a.getWindow().getDecorView(), v -> v instanceof TableRow && any(v, c -> c instanceof TextView && ((TextView) c).getText().toString().equals(text)) != null);
        if (r == null) return null;
        StringBuilder sb = new StringBuilder();
        // Empty cells are skipped and each kept cell is followed by a bar, giving results such as
        // Cash|11| with no gaps for blank columns.
        for (int i = 0; i < r.getChildCount(); i++) if (r.getChildAt(i) instanceof TextView && ((TextView) r.getChildAt(i)).length() > 0) sb.append(((TextView) r.getChildAt(i)).getText()).append('|');
        return sb.toString();
    }

    /** Builds the activity the screen started last (as Android would) and waits for its syncs. */
    static Activity follow(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component, so any started activity type can be
            // followed.
            Activity a = org.robolectric.Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the item of the screen's list that holds text, as the user would. */
    static void clickItem(Activity a, String text) {
        android.widget.AbsListView list = find(a.getWindow().getDecorView(), v -> v instanceof android.widget.AbsListView);
        // Walks the adapter rather than the visible children, building a fresh view for each
        // position, so items outside the visible area are found as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (any(list.getAdapter().getView(i, null, list), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)) != null) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        fail("no list item " + text);
    }

    static void menu(Activity a, String title) {
        // Items are matched by title in the options menu that the shadow recorded for the
        // activity.
        Menu menu = shadowOf(a).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                a.onOptionsItemSelected(menu.getItem(i));
                settle();
                return;
            }
        fail("no menu item " + title);
    }

    /** Yesterday: Cake 4x5 paid cash. Today on the order screen (Tea 6 at 20% tax, Cake 6 at 10%): Cake 2x6 paid cash with
     *  discount 1 given in the payment dialog, Tea 2x6 left unpaid; an expense of 3 paid cash. */
    main sales() {
        main m = signInToMainMenu();
        products(m, "Tea", "Cake");
        order(m, DateRanges.addDays(-1), 1, 1, 2, 4, 5, 10);
        ServerSync.trySync(m);
        // Queued changes for cafUrunler rows 1 and 2 (@fiyat 6, taxRate 20 and 10) and a new cash
        // expense of 3, which syncWith then runs.
        ServerSync.createGu("", "cafUrunler").addParam("@rid", "1", "Int").addParam("@fiyat", "6", "Decimal").addParam("@taxRate", "20", "Decimal").addParam("@miType", "1", "Int");
        ServerSync.createGu("", "cafUrunler").addParam("@rid", "2", "Int").addParam("@fiyat", "6", "Decimal").addParam("@taxRate", "10", "Decimal").addParam("@miType", "1", "Int");
        ServerSync.createGi("", "cafExpenses").addParam("@idate", "*date", "DateTime").addParam("@amount", "3", "Decimal").addParam("@cafOdemeTurleri_rid", "1", "Int");
        new ServerSync().syncWith(m, () -> {});
        settle();
        OrdersTestBase.clickItem(m, app.menu.MenuConfig.getMenuItemTitle(m, "cafOrderTables"));
        orderTableActivity plan = OrdersTestBase.next(m, orderTableActivity.class);
        orderDetailActivity d = OrdersTestBase.openTable(plan, "Table 3");
        OrdersTestBase.clickItem(d, "Tea");
        OrdersTestBase.clickItem(d, "Tea");
        OrdersTestBase.menu(d, d.saveItem);
        d = OrdersTestBase.openTable(plan, "Table 2");
        OrdersTestBase.clickItem(d, "Cake");
        OrdersTestBase.clickItem(d, "Cake");
        OrdersTestBase.menu(d, d.paymentItem);
        click(d, "Cash");
        // The discount is given on Cake 2 × 6 = 12, so 11 is paid.
        OrdersTestBase.field(d, str(R.string.discount)).setText("1");
        click(d, "✔ " + str(R.string.ok));
        settle();
        return m;
    }

    @Test
    public void dayEndWithDrillDownAndPrintThenSummaryOfTheDay() {
        main m = sales();
        Activity dayEnd = open(m, dayEndActivity.class, "cafDayEndReport");
        // The carried-over 20 is yesterday's order.
        assertEquals(str(R.string.before_devir) + "|20|", tableRow(dayEnd, str(R.string.before_devir)));
        assertEquals(str(R.string.expenses) + "|-3|", tableRow(dayEnd, str(R.string.expenses)));
        // 40 = carried over 20 + today's orders 23 (Cake 11 paid + Tea 12 unpaid) − expenses 3.
        assertEquals(str(R.string.day_end) + "|40|", tableRow(dayEnd, str(R.string.day_end)));
        // tapping today's orders row shows its payment types; the cash row's icon opens the list of that day's cash orders
        click(find(dayEnd.getWindow().getDecorView(), v -> v instanceof TableRow && ((TableRow) v).getChildCount() > 1
                && ((TableRow) v).getChildAt(1) instanceof TextView && ((TextView) ((TableRow) v).getChildAt(1)).getText().toString().equals("23")));
        // Cash 11 is Cake 12 less the discount of 1, and the 12 not closed is the unpaid Tea 2 ×
        // 6.
        assertEquals("Cash|11|", tableRow(dayEnd, "Cash"));
        assertEquals(str(R.string.not_closed) + "|12|", tableRow(dayEnd, str(R.string.not_closed)));
        TableRow cash = find(dayEnd.getWindow().getDecorView(), v -> v instanceof TableRow && any(v, c -> c instanceof TextView && ((TextView) c).getText().toString().equals("Cash")) != null);
        click(any(cash, v -> v instanceof android.widget.ImageView && v.hasOnClickListeners()));
        Activity orders = follow(dayEnd);
        assertEquals("amount less discount", str(R.string.total) + "|11.00|", tableRow(orders, str(R.string.total)));
        assertNull("the unpaid order is not listed", row(orders, "Tea"));

        // print: without a printer the printer list opens; with the print framework the report goes to a web view
        menu(dayEnd, str(R.string.print));
        // With no printer suitable for this report, print opens the cafBtPrinters list instead.
        assertEquals("cafBtPrinters", shadowOf(dayEnd).getNextStartedActivity().getStringExtra("entityName"));
        ServerSync.trySync(m);
        // cafPrint row 1 is switched to prType 1 and synced, after which printing loads the report
        // HTML into the activity's web view.
        ServerSync.createGu("", "cafPrint").addParam("@rid", "1", "Int").addParam("@prType", "1", "Int");
        ServerSync.findRequest("cafPrint").reload();
        new ServerSync().syncWith(m, () -> {});
        settle();
        menu(dayEnd, str(R.string.print));
        String html = shadowOf(((dayEndActivity) dayEnd).webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(str(R.string.day_end)) && html.contains("40"));

        // Today, then the previous day by the toolbar arrow
        Activity sum = open(m, dayEndActivity.class, "cafSummaryOfTheDay");
        assertEquals(str(R.string.discount) + "|1|", tableRow(sum, str(R.string.discount)));
        // Tax is taken out of the gross amounts: Tea 12 at 20% gives 12 − 12/1.2 = 2, Cake 11 at
        // 10% gives 11 − 11/1.1 = 1, so the total is 3.
        assertEquals(str(R.string.tax) + "|3|", tableRow(sum, str(R.string.tax)));
        // The previous-day item moves the report back one day, and that day's row is labelled with
        // its date string.
        sum.onOptionsItemSelected(((dayEndActivity) sum).previousDayItem);
        settle();
        assertEquals(DateRanges.addDays(-1) + "|20|", tableRow(sum, DateRanges.addDays(-1)));
        assertEquals(str(R.string.tax) + "|2|", tableRow(sum, str(R.string.tax)));
    }

    @Test
    public void salesReportsAndDrillDowns() {
        main m = sales();
        Activity tax = open(m, newListActivity.class, "cafDailyTaxReport");
        // The cells are the date, the tax 3 and the gross 23 of today.
        assertEquals(DateRanges.today() + "|3|23|", tableRow(tax, DateRanges.today()));
        clickItem(tax, DateRanges.today());
        Activity rates = follow(tax);
        // Tax per rate: 1 from Cake at 10% and 2 from Tea at 20%, matching the summary's 3.
        assertEquals("10|1|", tableRow(rates, "10"));
        assertEquals("20|2|", tableRow(rates, "20"));

        assertEquals("Cash|11|", tableRow(open(m, newListActivity.class, "cafOrderRepPT"), "Cash"));
        Activity discount = open(m, newListActivity.class, "cafMonthlyDiscountReport");
        clickItem(discount, "1");
        Activity detail = follow(discount);
        assertEquals(str(R.string.discount_from_total) + "|1|", tableRow(detail, str(R.string.discount_from_total)));
        Activity daily = open(m, newListActivity.class, "cafOrderDaily");
        clickItem(daily, DateRanges.today());
        // Tea shows quantity 2 and amount 12 even though its order is unpaid.
        assertEquals("Tea|2|12|", tableRow(follow(daily), "Tea"));
        Activity se = open(m, newListActivity.class, "cafDailySalesAndExpensesReport");
        clickItem(se, DateRanges.today());
        Activity cash = follow(se);
        assertNotNull(findText(cash, "Cash"));
        // The balance 8 is the sales 11 less the expense of 3.
        assertNotNull("balance = sales 11 - expenses 3", findText(cash, "8"));
    }
}
