package biz.taldarel.caferestoran;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import app.entity.view.GridMenuView;
import app.menu.FcmSender;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dMainActivity;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.backend.Backend;

/** Backend stand-in on 127.0.0.1, app statics reset per test, and helpers that drive the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String EMAIL = "owner@cafe.test", PASSWORD = "secret1", RESTAURANT = "Corner Cafe";
    /** Classes whose static state a test leaves behind; restored to their first values before each test. */
    static final Class<?>[] STATEFUL = {ServerSync.class, main.class, BaseActivity.class, dMainActivity.class, AppUtils.class,
            InAppPurchaseManager.class, FcmSender.class, GridMenuView.class, orderDetailActivity.class, orderTableActivity.class,
            kitchenActivity.class, app.menu.ReceiptFormatter.class, biz.taldarel.lib.RegistrationView.class, app.entity.view.NetPrinter.class};
    static Map<Field, Object> initial;
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0);
        com.android.billingclient.api.StandInBillingHook.resetStore(); // the store outlives the process, not the test
        newProcess();
    }

    /** App statics back to their first values (as in a new process; stored files stay, once the background writes have run), pointed at the backend. */
    public void newProcess() throws Exception {
        waitFor("background writes", AppTestBase::tasksDone); // they may queue behind earlier tests' tasks on the app's one background thread
        resetStatics();
        java.util.Arrays.fill(app.menu.PrinterSettings.printerFlags, false); // final array: resetStatics keeps it
        ServerSync.serverUrl = backend.url();
        FcmSender.fcmUrl = backend.fcm.sendUrl();
    }

    @After
    public void stopBackend() {
        if (ServerSync.volleyQueue != null) ServerSync.volleyQueue.stop();
        backend.stop();
    }

    static void resetStatics() throws Exception {
        if (initial == null) {
            initial = new HashMap<>();
            for (Class<?> c : STATEFUL)
                for (Field f : c.getDeclaredFields())
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        initial.put(f, f.get(null));
                    }
        }
        for (Map.Entry<Field, Object> e : initial.entrySet()) e.getKey().set(null, copyOf(e.getValue()));
        ServerSync.dataStore.clear();
        ServerSync.requestQueue.clear();
        ServerSync.pendingKeys.clear();
        ServerSync.pendingItems.clear();
    }

    static Object copyOf(Object v) {
        if (v == null || !v.getClass().isArray()) return v;
        Object c = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
        System.arraycopy(v, 0, c, 0, Array.getLength(v));
        return c;
    }

    /** Runs due main-looper work, advancing the clock 20 ms per round, until cond holds (at most 60 s). */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Idles until no Volley request is in flight, the background executor (answer parsing) is drained and the looper stays empty for 5 rounds. */
    public static void settle() {
        int[] quiet = {0};
        waitFor("sync to finish", () -> (quiet[0] = inFlight() == 0 && tasksDone() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 5);
    }

    /** True once every task queued on the app's single background thread before now has run (their results are posted to the looper). */
    static boolean tasksDone() {
        try {
            app.entity.view.TaskExecutor.getInstance().getExecutor().submit(() -> {}).get(1, java.util.concurrent.TimeUnit.SECONDS);
            return true;
        } catch (java.util.concurrent.TimeoutException e) {
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int inFlight() {
        if (ServerSync.volleyQueue == null) return 0;
        try {
            Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Set<?> s = (Set<?>) f.get(ServerSync.volleyQueue);
            synchronized (s) { return s.size(); }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Root views to search: showing dialogs (newest first), then the activity's window. */
    public static List<View> roots(Activity a) {
        List<View> r = new ArrayList<>();
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--)
            if (ds.get(i).isShowing() && ds.get(i).getWindow() != null) r.add(ds.get(i).getWindow().getDecorView());
        r.add(a.getWindow().getDecorView());
        return r;
    }

    /** The first shown TextView whose text equals text (case-insensitive), or null. */
    public static TextView findText(Activity a, String text) {
        for (View root : roots(a)) {
            TextView t = find(root, v -> shows(v, text));
            if (t != null) return t;
        }
        return null;
    }

    /** A TextView showing text (case-insensitive, trimmed), also after a leading icon such as "✔ OK". */
    static boolean shows(View v, String text) {
        if (!(v instanceof TextView)) return false;
        String t = ((TextView) v).getText().toString().trim();
        return t.equalsIgnoreCase(text) || t.endsWith(" " + text) && !Character.isLetterOrDigit(t.charAt(0)) && t.indexOf(' ') == t.length() - text.length() - 1;
    }

    /** The first shown EditText whose hint equals hint, or null. */
    public static EditText findHint(Activity a, String hint) {
        for (View root : roots(a)) {
            EditText t = find(root, v -> v instanceof EditText && ((EditText) v).getHint() != null && ((EditText) v).getHint().toString().equals(hint));
            if (t != null) return t;
        }
        return null;
    }

    public interface ViewTest { boolean test(View v); }

    /** Depth-first search of shown views under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, ViewTest test) {
        if (!root.isShown()) return null;
        if (test.test(root)) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), test);
                if (t != null) return t;
            }
        return null;
    }

    public static <T extends View> List<T> findAll(View root, ViewTest test, List<T> into) {
        if (!root.isShown()) return into;
        if (test.test(root)) into.add((T) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) findAll(((ViewGroup) root).getChildAt(i), test, into);
        return into;
    }

    /** Waits until a clickable view (or child of one) with this text shows, then clicks it and idles. */
    public static void click(Activity a, String text) {
        View[] hit = {null};
        waitFor("'" + text + "' to show", () -> {
            for (View root : roots(a))
                if ((hit[0] = find(root, v -> shows(v, text) && clickable(v) != null)) != null) return true;
            return false;
        });
        click(hit[0]);
    }

    /** v or its nearest ancestor that has a click listener or is an item of a list/grid, or null. */
    static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    public static void click(View v) {
        View c = clickable(v);
        assertNotNull("nothing clickable at " + v, c);
        if (c.hasOnClickListeners()) c.performClick();
        else {
            AdapterView<?> list = (AdapterView<?>) c.getParent();
            int pos = list.getPositionForView(c);
            list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user's pace: lets the app's 800 ms double-send guard lapse
    }

    public static void type(Activity a, String hint, String text) {
        waitFor("field '" + hint + "'", () -> findHint(a, hint) != null);
        findHint(a, hint).setText(text);
    }

    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static String str(int res) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(res);
    }

    /** Launches the launcher activity and waits until its first screen (sign-in form or auto-login) is up. */
    public main launch() {
        main m = Robolectric.buildActivity(main.class).setup().get();
        waitFor("first screen", () -> m.getRoot().getChildCount() > 0);
        return m;
    }

    /** Signs in on the form with e-mail and password (form must show). */
    public static void signIn(main m, String email, String password) {
        String emailTab = str(app.entity.view.StringResources.A) + "\n" + str(app.entity.view.StringResources.s0);
        if (findText(m, emailTab) != null) click(m, emailTab);
        type(m, str(app.entity.view.StringResources.emailHint), email);
        type(m, str(app.entity.view.StringResources.passwordHint), password);
        click(m, str(app.entity.view.StringResources.submitLabel));
    }

    /** Fills the first-run setup form (name, one floor with 4 tables, one category) and presses OK. */
    public static void submitSetup(main m, String restaurant) {
        type(m, str(R.string.the_restaurant), restaurant);
        String[] floor = m.getResources().getStringArray(R.array.floors)[0].split("/");
        type(m, floor[0], floor[0]);
        type(m, floor[1], "4");
        String category = m.getResources().getStringArray(R.array.arr_categories)[0];
        type(m, category, category);
        click(m, str(R.string.ok));
    }

    // Leaves: account EMAIL/PASSWORD, admin of new project RESTAURANT (floor "Hall" with 4 tables, category "Breakfast", no menu items), defaults seeded, main grid shown, "create menu items" prompt cancelled, no sync running.
    public main signInToMainMenu() {
        backend.addUser(EMAIL, "Owner", PASSWORD);
        main m = launch();
        signIn(m, EMAIL, PASSWORD);
        waitFor("setup form", () -> findHint(m, str(R.string.the_restaurant)) != null);
        submitSetup(m, RESTAURANT);
        waitFor("main menu grid", () -> find(m.getRoot(), v -> v instanceof GridMenuView) != null);
        settle();
        if (findText(m, str(R.string.create_menu_items)) != null) click(m, str(R.string.cancel));
        return m;
    }
}
