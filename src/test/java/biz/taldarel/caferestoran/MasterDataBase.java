package biz.taldarel.caferestoran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import app.entity.view.GridMenuView;
import biz.taldarel.lib.BaseEntityActivity;
import biz.taldarel.lib.dDetailActivity;
import org.robolectric.Robolectric;

/** Navigation through the main grid, list screens and detail screens of the master data. */
public abstract class MasterDataBase extends AppTestBase {
    /** Builds the activity that from started last and lets its first sync finish. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        settle();
        return (T) a;
    }

    static GridMenuView.MenuItemView tile(Activity a, String label) {
        return find(a.getWindow().getDecorView(), v -> v instanceof GridMenuView.MenuItemView && ((GridMenuView.MenuItemView) v).label.getText().toString().trim().equals(label));
    }

    /** Taps the grid tile labelled label and returns the screen it opens. */
    static <T extends Activity> T open(Activity a, String label) throws Exception {
        waitFor("tile " + label, () -> tile(a, label) != null);
        View t = tile(a, label);
        GridView g = (GridView) t.getParent();
        g.performItemClick(t, g.getPositionForView(t), 0);
        return follow(a);
    }

    /** Main grid → sub-menu tile → list screen. */
    <T extends Activity> T openList(String subMenu, String item) throws Exception {
        return open(open(signInToMainMenu(), subMenu), item);
    }

    /** The input on the row labelled caption. */
    static EditText input(Activity a, String caption) {
        waitFor("field " + caption, () -> findText(a, caption) != null);
        return find((ViewGroup) findText(a, caption).getParent(), v -> v instanceof EditText);
    }

    static void fill(Activity a, String... captionValue) {
        for (int i = 0; i < captionValue.length; i += 2) input(a, captionValue[i]).setText(captionValue[i + 1]);
    }

    /** FAB of a list screen → its detail screen for a new record. */
    static <T extends dDetailActivity> T add(Activity list) throws Exception {
        click(((BaseEntityActivity) list).fabButton);
        return follow(list);
    }

    /** Taps the list row showing text → its detail screen. */
    static <T extends dDetailActivity> T edit(Activity list, String text) throws Exception {
        tapRow(list, text);
        return follow(list);
    }

    /** Item click on the list/grid row that shows text. */
    static void tapRow(Activity a, String text) {
        waitFor("row " + text, () -> findText(a, text) != null);
        View v = findText(a, text);
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) v.getParent();
        int pos = av.getPositionForView(v);
        av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Saves a detail screen; when it finishes, hands its result to the list (which reloads). */
    static void save(Activity list, dDetailActivity d) {
        d.onOptionsItemSelected(d.saveMenuItem);
        settle();
        if (d.isFinishing()) {
            shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
            settle();
        }
    }

    /** Stored rows of a table of the (only) project, as the stand-in keeps them. */
    java.util.List<java.util.Map<String, String>> stored(String table) {
        return backend.rows(table);
    }
}
