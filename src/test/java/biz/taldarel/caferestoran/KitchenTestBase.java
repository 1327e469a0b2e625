package biz.taldarel.caferestoran;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import app.entity.view.DateRanges;
import app.entity.view.NetPrinter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import org.junit.After;
import org.robolectric.Robolectric;

/** Signed-in owner; Soup goes to kitchen 1 (printer 2), Cola to the bar (printer 3); customer Ann, courier Bob;
 *  one open take-away order of Ann with 2 Soup and 1 Cola. Optional network printer stand-in for kitchen 1. */
public abstract class KitchenTestBase extends AppTestBase {
    protected String soup, cola, ann, bob, order;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    ServerSocket printer;

    public void takeAwayOrder(String printedForKitchen) {
        signInToMainMenu();
        soup = backend.addRow("cafUrunler", "ack", "Soup", "fiyat", "5", "miType", "1", "cafUrunTurleri_rid", "1", "cafPrint_rid", "2", "noKitchen", "0");
        cola = backend.addRow("cafUrunler", "ack", "Cola", "fiyat", "2", "miType", "1", "cafUrunTurleri_rid", "1", "cafPrint_rid", "3", "noKitchen", "0");
        ann = backend.addRow("masItems", "iType", "1", "ack", "Ann", "phone1", "555123", "address", "Elm St 1");
        bob = backend.addRow("masItems", "iType", "10", "ack", "Bob", "phone1", "555999");
        order = addOrder(soup, "2", printedForKitchen);
        backend.addRow("cafSiparisDetaylari", "cafSiparisler_rid", order, "cafUrunler_rid", cola, "miktar", "1", "fiyat", "2", "tutar", "2",
                "durum", "0", "sira", "2", "miType", "1", "printedForKitchen", "0", "iTime", DateRanges.getNow());
    }

    /** A take-away order of Ann with one line; returns its rid. */
    public String addOrder(String product, String quantity, String printedForKitchen) {
        String now = DateRanges.getNow();
        String rid = backend.addRow("cafSiparisler", "tarih", now, "iTime", now, "uTime", now, "masItems_rid", ann, "cafMasalar_rid", "0",
                "invoiceId", "0", "durum", "0", "iUsr", EMAIL);
        backend.addRow("cafSiparisDetaylari", "cafSiparisler_rid", rid, "cafUrunler_rid", product, "miktar", quantity, "fiyat", "5", "tutar", "10",
                "durum", "0", "sira", "1", "miType", "1", "printedForKitchen", printedForKitchen, "iTime", now);
        return rid;
    }

    public Map<String, String> stored(String table, String rid) {
        for (Map<String, String> r : backend.rows(table)) if (r.get("rid").equals(rid)) return r;
        return null;
    }

    /** Opens a screen the way the menu grid does. */
    public static <T extends Activity> T open(Class<T> c, String entity) {
        T a = Robolectric.buildActivity(c, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c).putExtra("entityName", entity)).setup().get();
        settle();
        return a;
    }

    public static ImageView icon(Activity a, int res) {
        return find(a.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners()
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res);
    }

    /** The first shown TextView whose text starts with text. */
    public static TextView textStarting(Activity a, String text) {
        for (View root : roots(a)) {
            TextView t = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
            if (t != null) return t;
        }
        return null;
    }

    /** Runs the picker from started, taps the row starting with text (then Yes if asked) and hands its result back to from. */
    public static <T extends Activity> T pick(Activity from, Class<T> picker, String text) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no picker started", i);
        T p = Robolectric.buildActivity(picker, i).setup().get();
        settle();
        clickRow(p, text);
        if (findText(p, str(R.string.yes)) != null) click(p, str(R.string.yes));
        shadowOf(from).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        settle();
        return p;
    }

    /** Taps the list row (AdapterView item, also in dialogs) whose text starts with text. */
    public static void clickRow(Activity a, String text) {
        View[] hit = {null};
        waitFor("row '" + text + "'", () -> {
            for (View root : roots(a))
                if ((hit[0] = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text) && row(v) != null)) != null) return true;
            return false;
        });
        View v = row(hit[0]);
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        list.performItemClick(v, list.getPositionForView(v), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(View v) {
        while (v != null && !(v.getParent() instanceof AdapterView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** Kitchen 1 prints text to a network printer at 127.0.0.1, stood in by listen. */
    public void networkPrinter(boolean printFromKitchen) throws IOException {
        Map<String, String> profile = backend.rows("cafPrint").get(1);
        profile.put("prType", "3");
        profile.put("dataFmt", "0");
        profile.put("printFromKitchen", printFromKitchen ? "1" : "0");
        backend.rows("cafBtPrinters").get(1).put("btPrinter", "127.0.0.1");
        listen();
    }

    /** The network printer stand-in: a socket on the app's fixed port 9100 that keeps the bytes. */
    public void listen() throws IOException {
        printer = new ServerSocket(9100, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) try (Socket s = printer.accept()) { s.getInputStream().transferTo(printed); }
            } catch (IOException e) { /* closed */ }
        }).start();
    }

    @After
    public void closePrinter() throws IOException {
        if (printer != null) printer.close();
        if (NetPrinter.printer != null) NetPrinter.printer.disconnect();
        NetPrinter.printer = null; // the app keeps its printer connection in a static
        NetPrinter.callback = null; // and a connect still pending when a test ends
    }
}
