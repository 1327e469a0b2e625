/*
 * Tests that printed orders reach a network printer, using a loopback listener on port 9100 that
 * appends every byte it receives to one shared buffer. Before each test, NetPrinter's static state
 * is cleared and the print rows are seeded so the printer address is 127.0.0.1. Each test then
 * drives the order screens and polls the buffer until the expected text arrives. The listener
 * thread writes to the buffer and the test thread reads it, both under the buffer's own lock.
 * Closing the socket after each test ends the accept loop.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.*;

import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Printing orders to a network printer (a listener on 127.0.0.1:9100 keeps what it receives). */
public class OrderPrintTest extends OrdersTestBase {
    /**
     * Bound again for every test and closed after it, so accept throws and the listener thread
     * leaves its loop.
     */
    ServerSocket printer;
    /**
     * Written by the listener thread and read by the test thread, so every access synchronizes on
     * this object.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startPrinter() throws Exception {
        // These static fields would otherwise carry a printer, callback or mode from an earlier
        // test into this one.
        app.entity.view.NetPrinter.printer = null;
        app.entity.view.NetPrinter.callback = null;
        app.entity.view.NetPrinter.strictMode = false;
        printer = new ServerSocket();
        // Set before bind, so each test can bind port 9100 again while the previous test's socket
        // may still be closing.
        printer.setReuseAddress(true);
        printer.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 9100));
        Thread t = new Thread(() -> {
            try {
                // Connections are served one at a time, and each is read to end of stream before
                // the next accept.
                while (true) try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[4096];
                    // read returns -1 at end of stream, which stops the loop.
                    for (int n; (n = in.read(buf)) > 0; ) synchronized (printed) { printed.write(buf, 0, n); }
                }
            } catch (Exception e) { }
        });
        // A daemon thread cannot keep the JVM alive while it is blocked in accept or read.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopPrinter() throws Exception {
        printer.close();
    }

    @Override
    protected void seed() {
        setAll("cafPrint", "prType", "3", "dataFmt", "0");
        setAll("cafBtPrinters", "btPrinter", "127.0.0.1", "prType", "3");
        setAll("cafSettings", "showPrintShare", "1");
    }

    String printed() {
        // ISO-8859-1 maps each byte to one char, so non-text printer bytes cannot break decoding
        // and contains works on the ASCII parts.
        synchronized (printed) { return printed.toString(java.nio.charset.StandardCharsets.ISO_8859_1); }
    }

    @Test
    public void saveAndPrintKitchenTicket() {
        orderTableActivity t = openTablePlan();
        orderDetailActivity d = openTable(t, "Table 1");
        // Kept so returnTo can hand the order screen's result back against the intent that opened
        // it.
        android.content.Intent started = lastIntent;
        clickItem(d, "Tea");
        menu(d, d.saveAndPrintTableItem);
        clickItem(d, str(R.string.print) + " - Kitchen 1");
        settle();
        assertEquals(1, lines().size());
        returnTo(t, d, started);
        waitFor("kitchen ticket", () -> printed().contains("Tea"));
    }

    @Test
    public void eachSavedAndPrintedTicketIsMarkedPrinted() {
        orderTableActivity t = openTablePlan();
        for (String table : new String[] {"Table 1", "Table 2"}) {
            orderDetailActivity d = openTable(t, table);
            android.content.Intent started = lastIntent;
            clickItem(d, "Tea");
            menu(d, d.saveAndPrintTableItem);
            clickItem(d, str(R.string.print) + " - Kitchen 1");
            settle();
            returnTo(t, d, started);
            waitFor(table + "'s line marked printed", () -> lines().stream().allMatch(l -> "1".equals(l.get("printedForKitchen"))));
        }
        assertEquals(2, lines().size());
    }

    @Test
    public void printCustomerBillFromTablePlan() {
        orderTableActivity t = savedOrder();
        menu(t, t.renewItem);
        ImageView print = find(t.gridView, v -> v instanceof ImageView && v.hasOnClickListeners());
        click(print);
        settle();
        clickItem(t, str(R.string.print_for_customer));
        settle();
        // 9 is the bill of the saved order: Tea 2 × 2.5 + Cake 4.
        waitFor("customer bill", () -> printed().contains("Cake") && printed().contains("9"));
    }
}
