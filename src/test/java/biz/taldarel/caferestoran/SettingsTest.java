/*
 * Robolectric tests that sign in, open the settings sub-menu and check what the order-settings and
 * print-settings forms store in the backend. openSettingsMenu gives each test the sub-menu screen
 * it starts from. Each test edits fields, saves through the options menu, lets the save run with
 * settle, and then reads the "cafSettings", "cafPrint" or "cafBtPrinters" rows.
 */
package biz.taldarel.caferestoran;

import static biz.taldarel.caferestoran.OrdersTestBase.clickItem;
import static biz.taldarel.caferestoran.OrdersTestBase.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import java.util.Map;
import org.junit.Test;

/** Order settings, print profiles. */
public class SettingsTest extends AppTestBase {
    subMainMenuActivity openSettingsMenu() {
        main m = signInToMainMenu();
        clickItem(m, str(R.string.settings));
        return next(m, subMainMenuActivity.class);
    }

    @Test
    public void orderSettingsAreSavedWithMinutesAboveFiftyNineAsFiftyNine() {
        subMainMenuActivity sub = openSettingsMenu();
        clickItem(sub, str(R.string.order_settings));
        settingsActivity s = next(sub, settingsActivity.class);
        // The checkbox is found by its label text and cast. It starts unchecked, so one click
        // turns line discounts on.
        CheckBox lineDiscount = (CheckBox) findText(s, str(R.string.allow_discount_for_order_lines));
        assertFalse(lineDiscount.isChecked());
        lineDiscount.performClick();
        s.orderHourEdit.setText("5");
        // 75 is above 59, so the minutes are stored as 59: hour 5 with 75 minutes becomes "5:59".
        s.orderMinuteEdit.setText("75");
        s.onOptionsItemSelected(s.saveMenuItem);
        settle();
        assertTrue(s.isFinishing());
        Map<String, String> row = backend.rows("cafSettings").get(0);
        assertEquals("1", row.get("allowLineDiscount"));
        // Entering an order time also stores checkOrderTime as 1.
        assertEquals("1", row.get("checkOrderTime"));
        assertEquals("5:59", row.get("orderTime"));
    }

    @Test
    public void renamedPrintProfileNamesItsPrinterAndButton() {
        subMainMenuActivity sub = openSettingsMenu();
        clickItem(sub, str(R.string.print_settings));
        printSettingsMainActivity pm = next(sub, printSettingsMainActivity.class);
        // The default name of the first kitchen profile is the kitchen label followed by " 1".
        String kitchen = str(R.string.kitchen) + " 1";
        click(pm, kitchen);
        printSettingsActivity p = next(pm, printSettingsActivity.class);
        ((EditText) findText(p, kitchen)).setText("Grill");
        p.onOptionsItemSelected(p.saveItem);
        settle();
        assertTrue(p.isFinishing());
        // The new name is written to row 1 of both the print-profile table and the
        // Bluetooth-printer table.
        assertEquals("Grill", backend.rows("cafPrint").get(1).get("ack"));
        assertEquals("Grill", backend.rows("cafBtPrinters").get(1).get("ack"));
        // The result of the profile screen is handed back to the main print screen by hand, and
        // that screen then lists the new name.
        shadowOf(pm).receiveResult(shadowOf(pm).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNotNull(findText(pm, "Grill"));
        // opened again and saved, the profile keeps its name
        click(pm, "Grill");
        p = next(pm, printSettingsActivity.class);
        p.onOptionsItemSelected(p.saveItem);
        settle();
        assertEquals("Grill", backend.rows("cafPrint").get(1).get("ack"));
    }

    @Test
    public void cloudPrintIsOfferedOnlyWhereChosenAndThenWarnedAbout() {
        subMainMenuActivity sub = openSettingsMenu();
        // prType 1 on "cafPrint" row 2 marks cloud print as chosen for the profile shown as Bar.
        backend.rows("cafPrint").get(2).put("prType", "1");
        clickItem(sub, str(R.string.print_settings));
        printSettingsMainActivity pm = next(sub, printSettingsMainActivity.class);
        String warning = str(R.string.this_option_will_be_removed) + "\nCloud print";
        click(pm, str(R.string.kitchen) + " 1");
        printSettingsActivity kitchen = next(pm, printSettingsActivity.class);
        // Where cloud print is not chosen, the option is disabled and the removal warning is
        // absent.
        assertFalse(findText(kitchen, "Cloud print").isEnabled());
        assertNull(findText(kitchen, warning));
        click(pm, str(R.string.bar));
        printSettingsActivity bar = next(pm, printSettingsActivity.class);
        // Where it is chosen, the warning names the option and the option stays enabled.
        assertNotNull(findText(bar, warning));
        assertTrue(findText(bar, "Cloud print").isEnabled());
    }
}
