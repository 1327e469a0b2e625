package biz.taldarel.caferestoran;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.menu.MenuConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;

/** Signed-in owner with two menu items (Tea 2.5, Cake 4 on kitchen printer 2), helpers to follow the app from screen to screen. */
public abstract class OrdersTestBase extends AppTestBase {
    protected String tea, cake;
    protected static Intent lastIntent;

    /** Main menu → "Table order": the table plan, loaded. */
    public orderTableActivity openTablePlan() {
        main m = signInToMainMenu();
        String cat = backend.rows("cafUrunTurleri").get(0).get("rid");
        tea = backend.addRow("cafUrunler", "ack", "Tea", "fiyat", "2.5", "miType", "1", "cafUrunTurleri_rid", cat, "cafPrint_rid", "2", "incDec", "1", "noKitchen", "0", "notlar", "Green tea", "link", "https://tea.example/");
        cake = backend.addRow("cafUrunler", "ack", "Cake", "fiyat", "4", "miType", "1", "cafUrunTurleri_rid", cat, "cafPrint_rid", "2", "incDec", "1", "noKitchen", "0");
        seed();
        clickItem(m, MenuConfig.getMenuItemTitle(m, "cafOrderTables"));
        return next(m, orderTableActivity.class);
    }

    /** Extra backend rows a test needs before the plan loads. */
    protected void seed() {}

    /** Sets column=value on every row of a backend table. */
    public void setAll(String table, String... kv) {
        for (Map<String, String> r : backend.rows(table)) for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
    }

    /** Taps a table on the plan: its order screen, loaded. */
    public static orderDetailActivity openTable(orderTableActivity t, String table) {
        clickItem(t, table);
        return next(t, orderDetailActivity.class);
    }

    /** Table 2 with Tea ×2 and Cake saved; returns the plan. */
    public orderTableActivity savedOrder() {
        orderTableActivity t = openTablePlan();
        orderDetailActivity d = openTable(t, "Table 2");
        clickItem(d, "Tea");
        clickItem(d, "Tea");
        clickItem(d, "Cake");
        menu(d, d.saveItem);
        return t;
    }

    public Map<String, String> order() {
        return backend.rows("cafSiparisler").get(0);
    }

    public List<Map<String, String>> lines() {
        return backend.rows("cafSiparisDetaylari");
    }

    public String tableOrder(int table) {
        return backend.rows("cafMasalar").get(table - 1).get("cafSiparisler_rid");
    }

    public static void menu(Activity a, MenuItem item) {
        a.onOptionsItemSelected(item);
        settle();
    }

    /** The edit, minus and plus buttons of the order line of product. */
    public static List<ImageView> lineButtons(orderDetailActivity d, String product) {
        ViewTest line = v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(product);
        waitFor("line " + product, () -> find(d.lineTable, line) != null);
        return findAll((View) find(d.lineTable, line).getParent(), v -> v instanceof ImageView, new ArrayList<>());
    }

    /** The input of the form field labelled label in the newest dialog or the activity. */
    public static EditText field(Activity a, String label) {
        for (View root : roots(a)) {
            ViewGroup g = find(root, v -> v instanceof ViewGroup && find(v, t -> t instanceof EditText) != null
                    && find(v, t -> t instanceof TextView && ((TextView) t).getText().toString().equals(label)) != null
                    && findAll(v, t -> t instanceof EditText, new ArrayList<>()).size() == 1 && !(v.getParent() instanceof android.widget.ScrollView));
            if (g != null) return find(g, t -> t instanceof EditText);
        }
        throw new AssertionError("no field " + label);
    }

    /** Clicks the row of an AdapterView (grid/list) that shows text. */
    public static void clickItem(Activity a, String text) {
        View[] row = {null};
        waitFor("'" + text + "' in a list", () -> {
            for (View root : roots(a))
                if ((row[0] = find(root, v -> v.getParent() instanceof AdapterView && find(v, t -> t instanceof TextView && ((TextView) t).getText().toString().equals(text)) != null)) != null) return true;
            return false;
        });
        AdapterView<?> list = (AdapterView<?>) row[0].getParent();
        int pos = list.getPositionForView(row[0]);
        list.performItemClick(row[0], pos, list.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that from launched last and lets it load. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        lastIntent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, lastIntent);
        T a = Robolectric.buildActivity(type, lastIntent).setup().get();
        settle();
        return a;
    }

    /** Hands the result of the finished activity back to its caller. */
    public static void returnTo(Activity caller, Activity finished, Intent started) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }
}
