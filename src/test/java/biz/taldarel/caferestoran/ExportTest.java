/*
 * Creates two invoices with order helpers imported from OrderListTest and exports the invoice list
 * as CSV. It reads back the file that the share chooser's stream points at. It then sets an
 * invoice-number filter and checks that the form still holds it on the next visit until Clear
 * empties it. A second test checks that an empty invoice list, and an empty day-end report, each
 * give a "no data" toast and start no activity.
 */
package biz.taldarel.caferestoran;

import static biz.taldarel.caferestoran.OrderListTest.*;
import static biz.taldarel.caferestoran.ReportsTest.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import app.entity.view.StringResources;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Export of a list through the share chooser, list filters kept per form. */
public class ExportTest extends AppTestBase {
    @Test
    public void exportCsvAndFilters() throws Exception {
        main m = signInToMainMenu();
        products(m, "Tea", "Cake");
        order(m, "*date", 1, 5, 1, 2, 10, 10);
        order(m, "*date", 2, 6, 2, 1, 5, 10);
        Activity inv = open(m, newListActivity.class, "cafInvoiceList1");
        menu(inv, str(StringResources.exportMenuTitle) + " (CSV)");
        Intent chooser = shadowOf(inv).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(inv.getPackageName() + ".provider", uri.getAuthority());
        // The shared Uri's last path segment names the file in the external cache directory. The
        // bytes are decoded as UTF-16, and cells are tab-separated, so each expected run of cells
        // is bounded by tabs and cannot match inside a longer number.
        byte[] file = java.nio.file.Files.readAllBytes(new java.io.File(inv.getExternalCacheDir(), uri.getLastPathSegment()).toPath());
        String csv = new String(file, java.nio.charset.StandardCharsets.UTF_16);
        assertTrue(csv, csv.contains(str(R.string.invoice_id) + "\t") && csv.contains("\t5\t20\t2\t") && csv.contains("\t6\t5\t0.50\t"));

        // Invoice no. 6 narrows the list; the value is kept for the next visit of the form; Clear shows all again
        menu(inv, str(StringResources.filterMenuTitle));
        invoiceFilter(inv).setText("6");
        click(inv, str(R.string.ok));
        settle();
        // The row showing "Tax: 2" belongs to the other invoice, so its absence shows the filter
        // on number 6 took effect.
        assertNull(row(inv, "Tax: 2"));
        // Opening the form again builds a new activity, yet it still hides that row and shows the
        // 0.50 one, so the filter value outlives the activity.
        Activity again = open(m, newListActivity.class, "cafInvoiceList1");
        assertNull(row(again, "Tax: 2"));
        assertNotNull(row(again, "Tax: 0.50"));
        menu(again, str(StringResources.filterMenuTitle));
        assertEquals("6", invoiceFilter(again).getText().toString());
        click(again, str(R.string.clear));
        assertEquals("", invoiceFilter(again).getText().toString());
        click(again, str(R.string.ok));
        settle();
        assertNotNull(row(again, "Tax: 2"));
    }

    /**
     * Finds the filter field by its label's text and returns an EditText that any finds under the
     * label's parent, so the label and its field must share one parent.
     */
    static android.widget.EditText invoiceFilter(Activity a) {
        View label = findText(a, str(R.string.invoice_id));
        return (android.widget.EditText) any((View) label.getParent(), v -> v instanceof android.widget.EditText);
    }

    @Test
    public void emptyListGivesNoDataForExportAndPrint() {
        main m = signInToMainMenu();
        Activity inv = open(m, newListActivity.class, "cafInvoiceList1");
        menu(inv, str(StringResources.exportMenuTitle) + " (CSV)");
        assertEquals(str(R.string.no_data), ShadowToast.getTextOfLatestToast());
        // The export stops at the toast, so no chooser intent is queued.
        assertNull(shadowOf(inv).getNextStartedActivity());
        ShadowToast.reset();
        Activity dayEnd = open(m, dayEndActivity.class, "cafDayEndReport");
        menu(dayEnd, str(R.string.print));
        assertEquals(str(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertNull("no printer list opened", shadowOf(dayEnd).getNextStartedActivity());
    }
}
