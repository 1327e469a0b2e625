/*
 * Enters an expense through the expenses form, taking its type from a picker screen whose answer
 * is handed back by the test. It then checks the stored row and the list entry, and checks the
 * daily report's totals and the drill-down from a day row to that day's expenses.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.entity.view.DataRows;
import biz.taldarel.lib.dDetailActivity;
import java.util.Map;
import org.junit.Test;

public class ExpensesTest extends MasterDataBase {
    @Test
    public void expenseIsEnteredAndTotalledInTheDailyReport() throws Exception {
        main m = signInToMainMenu();
        Activity expenses = open(m, str(R.string.expenses));
        Activity list = open(expenses, str(R.string.expenses));
        dDetailActivity d = add(list);
        click(input(d, str(R.string.colExpenseType)));
        Activity picker = follow(d);
        tapRow(picker, "Water");
        // Robolectric does not return the picker's result by itself, so the picker's result code
        // and intent are delivered to the form as the answer to the request it started.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        fill(d, str(R.string.amount), "40", str(R.string.tax), "8");
        save(list, d);
        Map<String, String> e = stored("cafExpenses").get(0);
        assertEquals("40", e.get("amount"));
        assertNotNull("listed with its type", findText(list, "Water"));

        newListActivity daily = open(expenses, str(R.string.daily_Expenses_Report));
        DataRows day = daily.getBaseEntity().loadResult();
        // The report row is keyed by the first ten characters of the expense's stored date, and it
        // sums amount 40 and tax 8 for that day.
        assertEquals(e.get("idate").substring(0, 10) + "|40|8", day.cellValue(0, "ack") + "|" + day.cellValue(0, "amount") + "|" + day.cellValue(0, "tax"));
        // a period row opens the expenses of that day
        tapRow(daily, e.get("idate").substring(0, 10));
        Activity detail = follow(daily);
        assertNotNull(findText(detail, "Water"));
    }
}
