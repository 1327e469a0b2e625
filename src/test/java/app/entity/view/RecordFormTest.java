/*
 * Checks under a German locale that values sent to the server and parsed back keep a dot decimal
 * and dd.MM.yyyy dates, whatever the device format.
 */
package app.entity.view;

import static org.junit.Assert.*;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordFormTest {
    @Test
    public void numbersAndDatesGoOutInTheServerFormatWhateverTheLocale() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // usesCommaDecimal is cleared here and again in finally, so this test neither inherits a
        // value nor leaves one behind.
        AppUtils.usesCommaDecimal = null;
        try {
            // Clearing the queue makes get(0) the request that this insert queues.
            ServerSync.clearQueue();
            new RecordForm("cafX").addSingleSelectField(new FieldDef("fiyat").setType("Decimal").setDecimals(2))
                    .addSingleSelectField(new FieldDef("disc").setType("Decimal"))
                    .addSingleSelectField(new FieldDef("tarih").setType("DateTime"))
                    .set("fiyat", "12,345").set("disc", "-").set("tarih", "5-3-2026").insert();
            StringBuilder sent = new StringBuilder();
            for (RequestParam p : ServerSync.getRequests().get(0).params) sent.append(p.getName()).append('=').append(p.getValue()).append(' ');
            // Worked values: 12,345 with two decimals goes out as 12.34, cut rather than rounded;
            // a lone dash goes out as 0; 5-3-2026 is padded to 05.03.2026.
            assertEquals("@fiyat=12.34 @disc=0 @tarih=05.03.2026 ", sent.toString());
            // amounts the order screens send and sum
            assertEquals("12.5 1234.50 3.75", AppUtils.toNumberString(12.5) + " " + AppUtils.formatFixed(1234.5, 2) + " "
                    + new DataRows().setColumns(new String[]{"t"}).addRow(new String[]{"1,5"}).addRow(new String[]{"2.25"}).sumOf("t"));
            // dates the server stores and sends back, day first
            assertEquals("05.03.2026 09:07:00", new DateRanges("05.03.2026 09:07:00").toDateTimeString());
            // 2024 is a leap year, so 29.02.2024 is valid; 29.02.2026 and 31.04.2026 are not.
            assertEquals("true false false", new DateRanges("29.02.2024").isValid() + " " + new DateRanges("29.02.2026").isValid() + " " + new DateRanges("31.04.2026").isValid());
            assertTrue(DateRanges.now().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            Locale.setDefault(saved);
            AppUtils.usesCommaDecimal = null;
            ServerSync.clearQueue();
        }
    }
}
