/*
 * Checks the refusals of the master-data screens: repricing with nothing listed, saving a menu
 * item without a name, a price change of empty or zero, and a customer with a malformed email.
 * Each refusal shows a toast, and where a detail screen is involved it stays open.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.dDetailActivity;
import org.junit.Test;

public class MasterDataChecksTest extends MasterDataBase {
    @Test
    public void requiredFieldsEmailAndPriceValueAreChecked() throws Exception {
        main m = signInToMainMenu();
        // Two taps: the main grid tile opens the menu sub-menu, and its tile of the same label
        // opens the item list.
        menuActivity menu = open(open(m, str(R.string.menu)), str(R.string.menu));
        menu.onOptionsItemSelected(menu.replacePricesItem);
        assertEquals(str(R.string.no_data), toast()); // nothing listed to reprice

        dDetailActivity d = add(menu);
        save(menu, d);
        assertEquals(str(app.entity.view.StringResources.requiredField) + " : " + str(app.entity.view.StringResources.nameLabel), toast());
        assertFalse(d.isFinishing());
        // the type can't be cleared
        d.getBaseEntity().findColumn("miType").setValue("");
        assertEquals("1", d.getBaseEntity().getFieldValue("miType"));
        fill(d, str(app.entity.view.StringResources.nameLabel), "Tea");
        // Once Tea is saved the list is no longer empty, so repricing now opens its input dialog
        // instead of the no-data toast.
        save(menu, d);

        // Both an empty entry and zero are refused; Cancel closes the dialog so the next pass
        // opens a fresh one.
        for (String value : new String[]{"", "0"}) {
            menu.onOptionsItemSelected(menu.replacePricesItem);
            ((EditText) find(roots(menu).get(0), v -> v instanceof EditText)).setText(value);
            click(menu, AppUtils.checkMarkIcon + " " + str(R.string.ok));
            assertEquals(str(R.string.please_enter_a_number_value), toast());
            click(menu, AppUtils.crossMarkIcon + " " + str(R.string.cancel));
        }

        Activity customers = open(open(m, str(R.string.customers)), str(R.string.customers));
        d = add(customers);
        fill(d, str(app.entity.view.StringResources.nameLabel), "Can", AppUtils.envelopeIcon + " " + str(R.string.colEmail), "can@");
        save(customers, d);
        assertEquals(str(app.entity.view.StringResources.invalidEmail), toast());
        assertFalse(d.isFinishing());
        // Besides the toast, no customer row named Can reaches the backend.
        assertTrue(stored("masItems").stream().noneMatch(r -> "Can".equals(r.get("ack"))));
    }
}
