/*
 * Drives sign-in and the first-run setup form, checking its validation toasts, the restaurant
 * title and the stored order time. It also counts the default rows a new restaurant gets in the
 * app's data store.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.entity.view.DataRows;
import app.entity.view.GridMenuView;
import biz.taldarel.lib.ServerSync;
import org.junit.Test;

/** First-run restaurant setup, seeded default records. */
public class FirstRunTest extends AppTestBase {

    @Test
    public void setupChecksItsInputAndCreatesTheRestaurant() {
        backend.addUser(EMAIL, "Owner", PASSWORD);
        main m = launch();
        signIn(m, EMAIL, PASSWORD);
        waitFor("setup form", () -> findHint(m, str(R.string.the_restaurant)) != null);
        // OK with no restaurant name gives the name toast. A floor name typed without a table
        // count then gives a toast that starts with that floor's name.
        click(m, str(R.string.ok));
        assertEquals(str(R.string.please_enter_your_restaurant_name), toast());
        type(m, str(R.string.the_restaurant), RESTAURANT);
        type(m, "Garden", "Garden");
        click(m, str(R.string.ok));
        assertEquals("Garden" + str(R.string.please_enter_the_table_count), toast());
        // Emptying the Garden field again leaves only the first floor for submitSetup to fill, so
        // the form can pass validation.
        type(m, "Garden", "");
        m.orderMinuteEdit.setText("75");
        submitSetup(m, RESTAURANT);
        waitFor("main menu grid", () -> find(m.getRoot(), v -> v instanceof GridMenuView) != null);
        settle();
        assertEquals(RESTAURANT, m.getTitle().toString());
        // The 75 typed into the order-minute field is expected back in cafSettings as orderTime
        // "4:59".
        assertEquals("4:59", ServerSync.getDataStore().getTable("cafSettings").cellValue(0, "orderTime"));
    }

    @Test
    public void newRestaurantGetsItsDefaultRecords() {
        signInToMainMenu();
        assertEquals(3, rows("cafPaymentTypeList"));
        assertEquals(9, rows("cafExpenseTypesList"));
        assertEquals(20, rows("cafBtPrinters"));
        DataRows positions = ServerSync.getDataStore().getTable("cafUserPos");
        assertEquals(17, positions.size());
        boolean delivery = false;
        // The delivery position is found by its localized name, so the check holds in any app
        // language.
        for (int i = 0; i < positions.size(); i++) delivery |= str(R.string.delivery_person).equals(positions.cellValue(i, "ack"));
        assertTrue(delivery);
    }

    static int rows(String list) {
        return ServerSync.getDataStore().getTable(list).size();
    }
}
