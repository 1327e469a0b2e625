/*
 * Tests the order screen: a personal setting that makes every tap add a new line, switching the
 * menu panel between grid and detail list, the info page of a menu item, and the activity log of a
 * saved order. Icons are located by the drawable resource they were created from, which
 * Robolectric's drawable shadow reports, and order lines are counted by their product text.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Test;

/** Order screen: personal settings, menu panel display and item info, activity log. */
public class OrderScreenTest extends OrdersTestBase {
    static ImageView icon(orderDetailActivity d, int res) {
        return icon(d.getWindow().getDecorView(), res);
    }

    static ImageView icon(View root, int res) {
        // ImageViews without a drawable are skipped before shadowOf is asked for the resource id.
        return find(root, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res);
    }

    static int teaLines(orderDetailActivity d) {
        // Only cells whose trimmed text is exactly Tea count, so a second line for Tea raises the
        // count while a higher quantity on one line does not.
        return findAll(d.lineTable, v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals("Tea"), new ArrayList<>()).size();
    }

    @Test
    public void alwaysNewLineSetting() {
        orderDetailActivity d = openTable(openTablePlan(), "Table 1");
        clickItem(d, "Tea");
        clickItem(d, "Tea");
        // By default the second tap raises the quantity of the existing line instead of adding
        // one.
        assertEquals(1, teaLines(d));
        menu(d, d.settingsItem);
        ((CheckBox) findText(d, str(R.string.always_add_new_line))).setChecked(true);
        click(d, "✔ OK");
        clickItem(d, "Tea");
        assertEquals(2, teaLines(d));
    }

    @Test
    public void menuPanelStyleInfoAndItemPage() {
        orderDetailActivity d = openTable(openTablePlan(), "Table 1");
        // The current style is recorded first, so the test holds whichever style is the default.
        boolean grid = d.menuTable.gridView != null;
        click(icon(d, d.getMenuStyleIconId()));
        assertEquals(!grid, d.menuTable.gridView != null);
        assertEquals(grid, d.menuTable.detailList != null);
        // The per-row info icons stay hidden until the info toggle is tapped.
        assertNull(icon(d, R.drawable.ic_info_black));
        click(icon(d, R.drawable.ic_info_outline_white));
        settle();
        View teaRow = find(d.menuTable, v -> v.getParent() instanceof android.widget.AdapterView && find(v, t -> t instanceof TextView && ((TextView) t).getText().toString().equals("Tea")) != null);
        click(icon(teaRow, R.drawable.ic_info_black));
        infoActivity info = next(d, infoActivity.class);
        assertEquals("Tea", lastIntent.getStringExtra("ack"));
        // Both extras come from the Tea row added in openTablePlan.
        assertEquals("https://tea.example/", lastIntent.getStringExtra("link"));
        assertFalse(info.isFinishing());
    }

    @Test
    public void activityLogOfOrder() {
        orderDetailActivity d = openTable(savedOrder(), "Table 2");
        menu(d, d.activityLogsItem);
        logsActivity logs = next(d, logsActivity.class);
        // The log screen receives the order's rid through the ids extra.
        assertEquals(order().get("rid"), lastIntent.getStringExtra("ids"));
        waitFor("log row", () -> find(logs.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Table 2")) != null);
    }
}
