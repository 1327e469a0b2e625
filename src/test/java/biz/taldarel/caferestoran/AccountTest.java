/*
 * Drives the account screens of main through Robolectric against the test backend: logout,
 * language choice, restaurant rename, password change and the update prompts. Each test signs in
 * or launches main, clicks through dialogs and started activities by hand, and checks stored
 * files, titles or backend replies; newProcess followed by launch simulates a restart to show what
 * persists.
 */
package biz.taldarel.caferestoran;

import static app.entity.view.StringResources.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import app.entity.view.FileStore;
import app.entity.view.GridMenuView;
import biz.taldarel.lib.dAboutViewActivity;
import biz.taldarel.lib.dChangePassActivity;
import biz.taldarel.lib.dLanguagesActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Log out, language, about / rename restaurant, change password, update prompt. */
public class AccountTest extends AppTestBase {

    @Test
    public void logOutForgetsThePasswordButKeepsTheUser() throws Exception {
        main m = signInToMainMenu();
        m.onOptionsItemSelected(m.resetItem);
        // Idles so the confirmation dialog is shown before its OK button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        clickable(findText(m, str(android.R.string.ok))).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // no clock advance: the app exits 500 ms later
        // Polls the config file for up to about 2 s, until the password is gone.
        for (int i = 0; i < 100 && FileStore.readConfig(m).contains(PASSWORD); i++) Thread.sleep(20);
        // The email stays first, and the field after it is now empty.
        assertTrue(FileStore.readConfig(m).startsWith(EMAIL + "\t\t"));
    }

    @Test
    public void chosenLanguageIsStoredAndStandsAtTheNextStart() throws Exception {
        main m = launch();
        assertEquals("en", m.getLanguage()); // no appLan.txt: the device's language
        m.onOptionsItemSelected(m.languageItem);
        // The language list is started for a result; it is built from that intent, and its result
        // is handed back by hand below.
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        dLanguagesActivity list = Robolectric.buildActivity(dLanguagesActivity.class, pick).setup().get();
        ListView rows = find(list.getWindow().getDecorView(), v -> v instanceof ListView);
        rows.performItemClick(null, 4, 4); // row 0 is the default, row 4 is "de"
        shadowOf(m).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("de", m.getLanguage());
        // Choosing a language makes main start a new main activity.
        assertEquals(main.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        newProcess();
        // After a restart, the menu item title shows the stored choice in capitals.
        assertEquals("DE", launch().languageItem.getTitle());
    }

    @Test
    public void adminRenamesTheRestaurantOnTheAboutScreen() {
        main m = signInToMainMenu();
        m.onOptionsItemSelected(m.aboutItem);
        Activity about = Robolectric.buildActivity(dAboutViewActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // Clicks the first child of the restaurant name's parent; the EditText found next is where
        // the new name goes.
        click(((ViewGroup) findText(about, RESTAURANT).getParent()).getChildAt(0));
        EditText input = find(roots(about).get(0), v -> v instanceof EditText);
        input.setText("Cafe Two");
        click(about, str(confirmText));
        waitFor("new title", () -> "Cafe Two".equals(m.getTitle().toString()));
        // A fresh login request sent straight to the backend must return the new name, so the
        // rename reached the server and not only the title.
        assertTrue(backend.handle("0\u001flogin\u001f\u001f\u001c0\u001feMail\u001f" + EMAIL + "\u001fVarChar\u001e0\u001fpass\u001f" + PASSWORD + "\u001fVarChar\u001e0\u001fpid\u001f38\u001fInt").contains("Cafe Two"));
    }

    @Test
    public void changedPasswordIsUsedForTheNextStart() throws Exception {
        main m = signInToMainMenu();
        m.onOptionsItemSelected(m.aboutItem);
        Activity about = Robolectric.buildActivity(dAboutViewActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        click(about, str(changePassword));
        Activity change = Robolectric.buildActivity(dChangePassActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        type(change, str(oldPasswordHint), PASSWORD);
        type(change, str(newPasswordHint), "newpass9");
        type(change, str(repeatPasswordHint), "newpass9");
        click(change, str(changeButton));
        waitFor("changed", change::isFinishing);
        assertEquals(str(passwordChanged), toast());
        // After a restart, reaching the main grid means the stored new password signed in.
        newProcess();
        main again = launch();
        waitFor("main grid", () -> find(again.getRoot(), v -> v instanceof GridMenuView) != null);
    }

    @Test
    public void newerVersionOffersAnUpdateThatCanBePostponedButOneBelowTheLowestForcesIt() throws Exception {
        // The backend now reports version 99.0, which brings up the optional prompt u0.
        backend.versions.put("38", "99.0");
        backend.addUser(EMAIL, "Owner", PASSWORD);
        main m = launch();
        signIn(m, EMAIL, PASSWORD);
        waitFor("update prompt", () -> findText(m, str(u0)) != null);
        click(m, str(android.R.string.cancel));
        assertNull(findText(m, str(u0)));
        // Raising the lowest accepted version to 2.0 turns the prompt at the next start into the
        // forced r0 one, with no cancel button.
        backend.lowestVersions.put("38", "2.0");
        newProcess();
        main again = launch(); // signs in with the stored account
        waitFor("forced update prompt", () -> findText(again, str(r0)) != null);
        assertNull(find(roots(again).get(0), v -> shows(v, str(android.R.string.cancel))));
        System.setSecurityManager(new SecurityManager() { // OK ends the process: keep the test's JVM
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            click(again, str(android.R.string.ok));
        } finally {
            // Restored in finally so later tests run without this manager.
            System.setSecurityManager(null);
        }
        Intent store = shadowOf(again).getNextStartedActivity();
        // OK opens the store page for this package and finishes the activity.
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=" + again.getPackageName(), store.getAction() + " " + store.getDataString());
        assertTrue(again.isFinishing());
    }
}
