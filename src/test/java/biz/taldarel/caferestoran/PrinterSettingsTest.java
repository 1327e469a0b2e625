/*
 * Tests the printer form reached from the main menu through Settings, Print settings and Printers.
 * Each test first sets prType on the second cafPrint row, and that value decides how the form
 * behaves. With 2, tapping the empty printer field opens a picker of paired Bluetooth devices.
 * With 3, the tap starts nothing and saving requires the text settings and an IP address. After
 * the save, each test checks the second cafBtPrinters row.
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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import app.entity.view.BluetoothPrinter;
import biz.taldarel.lib.dBTPrintersActivity;
import biz.taldarel.lib.dDetailActivity;
import java.util.Set;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Printer hardware: the printer list of the print settings and its form. */
public class PrinterSettingsTest extends AppTestBase {
    /** Main menu → Settings → Print settings → Printers → the form of the kitchen printer, whose profile has type prType. */
    dDetailActivity openKitchenPrinter(String prType) {
        main m = signInToMainMenu();
        // Row 1 is changed before any screen loads, so the form reads the new prType when it
        // opens.
        backend.rows("cafPrint").get(1).put("prType", prType);
        return openPrinter(openPrintSettings(m), str(R.string.kitchen));
    }

    /** Main menu → Settings → Print settings. */
    static printSettingsMainActivity openPrintSettings(main m) {
        clickItem(m, str(R.string.settings));
        subMainMenuActivity sub = next(m, subMainMenuActivity.class);
        clickItem(sub, str(R.string.print_settings));
        return next(sub, printSettingsMainActivity.class);
    }

    /** Print settings → Printers → the form of the printer named name. */
    static dDetailActivity openPrinter(printSettingsMainActivity pm, String name) {
        click(pm, str(R.string.printers));
        newListActivity list = next(pm, newListActivity.class);
        clickItem(list, name);
        return next(list, dDetailActivity.class);
    }

    @Test
    public void bluetoothPrinterIsPickedFromThePairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Declares the Bluetooth feature, grants the scan and connect permissions, enables the
        // adapter and bonds one named device, so the picker has a device to list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.bluetooth", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("PT-210");
        shadowOf(adapter).setBondedDevices(Set.of(device));
        // Clears a static connection that an earlier test may have left behind.
        BluetoothPrinter.connection = null;
        dDetailActivity form = openKitchenPrinter("2");
        // While no printer is chosen, the field shows the empty-text placeholder, and tapping it
        // opens the picker.
        click(form, str(app.entity.view.StringResources.emptyText));
        dBTPrintersActivity picker = next(form, dBTPrintersActivity.class);
        // Picker rows show the device name, a newline and the address, and this same string is
        // what ends up in btPrinter.
        clickItem(picker, "PT-210\n00:11:22:33:44:55");
        assertTrue(picker.isFinishing());
        // The picker was started for a result, so its result code and intent are handed back to
        // the form against that request's intent before saving.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.onOptionsItemSelected(form.saveMenuItem);
        settle();
        assertTrue(form.isFinishing());
        assertEquals("PT-210\n00:11:22:33:44:55", backend.rows("cafBtPrinters").get(1).get("btPrinter"));
        assertEquals(str(R.string.kitchen), backend.rows("cafBtPrinters").get(1).get("ack"));
    }

    @Test
    public void requiredFieldsFollowThePrintProfileMode() {
        dDetailActivity form = openKitchenPrinter("3"); // set up in English: the profile prints text
        click(form, str(app.entity.view.StringResources.emptyText));
        // With prType 3 the tap starts no picker.
        assertNull(shadowOf(form).getNextStartedActivity());
        // Both number fields are found by the values they currently show, and clearing them leaves
        // required values empty.
        EditText chars = (EditText) findText(form, "32");
        chars.setText("");
        ((EditText) findText(form, "48")).setText("");
        form.onOptionsItemSelected(form.saveMenuItem);
        settle();
        // The save is refused and the form stays open, while the toast names the missing field
        // followed by the profile mode in parentheses.
        assertFalse(form.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(str(R.string.number_of_characters_in_a_line) + " (Text)"));
        chars.setText("40");
        ((EditText) ((android.view.ViewGroup) findText(form, str(R.string.ip_address)).getParent()).getChildAt(1)).setText("192.168.1.50");
        form.onOptionsItemSelected(form.saveMenuItem);
        settle();
        assertTrue(form.isFinishing());
        // An IP address is stored in the same btPrinter column that holds a Bluetooth device.
        assertEquals("192.168.1.50", backend.rows("cafBtPrinters").get(1).get("btPrinter"));
        assertEquals("40", backend.rows("cafBtPrinters").get(1).get("maxChar"));
    }
}
