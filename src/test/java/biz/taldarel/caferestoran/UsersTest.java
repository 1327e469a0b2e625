/*
 * Robolectric tests of the user-management menu: positions and their rights, user accounts with
 * e-mail invites and form checks, and the activity-log detail. openList and openNew reach a list
 * screen and its new-record form, and input finds a form field by its label. relaunch lets a test
 * sign in again as another member. Form results from dSelectListActivity are passed back by hand
 * through the shadows, because the tests drive both activities directly.
 */
package biz.taldarel.caferestoran;

import static biz.taldarel.caferestoran.OrdersTestBase.clickItem;
import static biz.taldarel.caferestoran.OrdersTestBase.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import app.entity.view.StringResources;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.dSelectListActivity;
import biz.taldarel.lib.dUserAccountsActivity;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.view.ViewGroup;
import android.widget.EditText;
import app.entity.view.GridMenuView;
import app.menu.MenuConfig;
import biz.taldarel.lib.dDetailActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** User positions, user accounts, activity logs (Management menu). */
public class UsersTest extends AppTestBase {
    /** Main menu → User management → the list screen titled title. */
    static newListActivity openList(main m, String title) {
        // Goes from the main menu through User management to the list titled title, returning the
        // list activity that opens.
        clickItem(m, str(R.string.user_management));
        subMainMenuActivity sub = next(m, subMainMenuActivity.class);
        clickItem(sub, title);
        return next(sub, newListActivity.class);
    }

    static <T extends Activity> T openNew(Activity list, Class<T> form) {
        // Taps the first floating action button in the list's window.
        click(find(list.getWindow().getDecorView(), v -> v instanceof FloatingActionButton));
        return next(list, form);
    }

    /** The input next to the label text in a form row. */
    static EditText input(Activity a, String label) {
        // Takes the label's parent row and returns its second child. The cast throws if that child
        // is not an EditText.
        return (EditText) ((ViewGroup) findText(a, label).getParent()).getChildAt(1);
    }

    /** Closes the app (stored sign-in and statics cleared) and starts it again on the sign-in form. */
    main relaunch(main m) {
        m.deleteFile("config.txt");
        m.finish();
        // startBackendAgain declares Exception, so it is wrapped here to let tests call relaunch
        // without a throws clause.
        try { startBackendAgain(); } catch (Exception e) { throw new RuntimeException(e); }
        return launch();
    }

    void startBackendAgain() throws Exception {
        // Once statics are cleared, both the server URL and the FCM send URL are pointed back at
        // the backend.
        resetStatics();
        biz.taldarel.lib.ServerSync.serverUrl = backend.url();
        app.menu.FcmSender.fcmUrl = backend.fcm.sendUrl();
    }

    @Test
    public void positionPermissionDecidesWhatTheMenuShowsItsUsers() {
        main m = signInToMainMenu();
        dDetailActivity form = openNew(openList(m, str(R.string.user_positions)), dDetailActivity.class);
        input(form, str(R.string.name)).setText("Barista");
        findText(form, str(R.string.day_end_report)).performClick();
        findText(form, str(R.string.best_profits)).performClick();
        // Ticks three rights for the new position: day-end report, best profits and monthly
        // expenses.
        findText(form, str(R.string.monthly_expenses_tax_report)).performClick();
        form.onOptionsItemSelected(form.saveMenuItem);
        settle();
        // The newest "cafUserPos" row is the position just saved. Its rid is used to make Bea a
        // member.
        Map<String, String> barista = backend.rows("cafUserPos").get(backend.rows("cafUserPos").size() - 1);
        assertEquals("Barista", barista.get("ack"));
        backend.addUser("bea@cafe.test", "Bea", "pw1234");
        backend.addMember("bea@cafe.test", barista.get("rid"));
        main staff = relaunch(m);
        signIn(staff, "bea@cafe.test", "pw1234");
        waitFor("main menu grid", () -> find(staff.getRoot(), v -> v instanceof GridMenuView) != null);
        settle();
        assertNotNull(findText(staff, MenuConfig.getMenuItemTitle(staff, "cafDayEndReport")));
        assertNull(findText(staff, MenuConfig.getMenuItemTitle(staff, "cafOrderTables")));
        // Bea sees the day-end report but neither the order tables nor the settings tile.
        assertNull(findText(staff, str(R.string.settings)));
        // the reports and expenses tiles show for the rights their sub-menus list
        assertNotNull(findText(staff, str(R.string.reports)));
        assertNotNull(findText(staff, str(R.string.expenses)));
    }

    @Test
    public void newUserAccountJoinsTheProjectAndIsInvitedByEmail() {
        main m = signInToMainMenu();
        newListActivity list = openList(m, str(R.string.user_accounts));
        dUserAccountsActivity form = openNew(list, dUserAccountsActivity.class);
        input(form, str(StringResources.nameLabel)).setText("Bea");
        input(form, AppUtils.envelopeIcon + " " + str(StringResources.emailLabel)).setText("bea@cafe.test");
        // The empty-value label marks the unset position field, and tapping it opens the position
        // list.
        click(form, str(StringResources.emptyValue));
        dSelectListActivity pick = next(form, dSelectListActivity.class);
        clickItem(pick, "Accountant");
        // The list's result code and intent are handed to the form as the answer to its pending
        // request.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        form.onOptionsItemSelected(form.saveMenuItem);
        settle();
        click(form, str(StringResources.inviteSendButton));
        // Robolectric stacks plain starts with the for-result ones: the chooser comes off first
        Intent mail = shadowOf(form).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser carries the e-mail intent in EXTRA_INTENT. Its first recipient must be the
        // new account's address.
        assertEquals("bea@cafe.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(form.isFinishing());
        // The form's close is returned to the list, which reloads and then shows Bea.
        OrdersTestBase.returnTo(list, form, shadowOf(list).getNextStartedActivityForResult().intent);
        assertNotNull("Bea listed", findText(list, "Bea"));
        Bundle bea = list.getBaseEntity().loadResult().findRow("usr", "bea@cafe.test");
        assertEquals("Bea", bea.getString("ack"));
        // The stored position is the rid of the "Accountant" row, not its name.
        assertEquals(backend.rows("cafUserPos").stream().filter(r -> r.get("ack").equals("Accountant")).findFirst().get().get("rid"), bea.getString("pos"));
    }

    @Test
    public void activityLogShowsTheChangedLinesOfAnOrder() {
        main m = signInToMainMenu();
        // The "det" JSON holds one entry under "ins", which the detail screen lists under inserted
        // rows as Tea with a check mark.
        backend.addRow("masLogs", "uid", "1", "tim", app.entity.view.DateRanges.currentTime(), "usr", EMAIL, "ack", "Table 1", "typ", "order-new",
                "ids", "7", "det", "{\"ins\":[{\"m\":\"Tea\",\"q\":\"2\",\"p\":\"2.5\",\"a\":\"5\"}]}");
        clickItem(m, str(R.string.user_management));
        subMainMenuActivity sub = next(m, subMainMenuActivity.class);
        clickItem(sub, str(R.string.activity_logs));
        logsActivity logs = next(sub, logsActivity.class);
        clickItem(logs, "Table 1");
        detailLogsActivity detail = next(logs, detailLogsActivity.class);
        assertNotNull(findText(detail, str(R.string.inserted_rows)));
        assertNotNull(findText(detail, AppUtils.checkMarkIcon + " Tea"));
        // The header joins the table name, the new-order label and the user's name on three lines.
        assertNotNull(findText(detail, "Table 1\n" + str(R.string.new_order) + "\nOwner"));
    }

    /** Taps the position field of the account form and picks position from the list. */
    static void pickPosition(dUserAccountsActivity form, String current, String position) {
        // current is the text the position field shows before the tap.
        click(form, current);
        dSelectListActivity pick = next(form, dSelectListActivity.class);
        clickItem(pick, position);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    @Test
    public void accountFormRejectsMissingOrInvalidInputAndKeepsTheLastAdministrator() {
        main m = signInToMainMenu();
        backend.addUser("bea@cafe.test", "Bea", "pw1234");
        backend.addMember("bea@cafe.test", "7");
        newListActivity list = openList(m, str(R.string.user_accounts));
        dUserAccountsActivity form = openNew(list, dUserAccountsActivity.class);
        form.onOptionsItemSelected(form.saveMenuItem);
        // An empty form fails on the name first, before any other check.
        assertEquals(str(StringResources.requiredField) + " : " + str(StringResources.nameLabel), ShadowToast.getTextOfLatestToast());
        input(form, str(StringResources.nameLabel)).setText("Cem");
        // "cem@" fails the e-mail check even though a name and position are set.
        input(form, AppUtils.envelopeIcon + " " + str(StringResources.emailLabel)).setText("cem@");
        pickPosition(form, str(StringResources.emptyValue), "Accountant");
        form.onOptionsItemSelected(form.saveMenuItem);
        assertEquals(str(StringResources.invalidEmail), ShadowToast.getTextOfLatestToast());
        form.finish();
        clickItem(list, "Owner");
        dUserAccountsActivity owner = next(list, dUserAccountsActivity.class);
        // The owner's position shows as position0. Moving the owner to Accountant would leave no
        // administrator.
        pickPosition(owner, str(R.string.position0), "Accountant");
        owner.onOptionsItemSelected(owner.saveMenuItem);
        settle();
        assertNotNull(findText(owner, str(StringResources.lastAdminChangeMessage)));
        assertFalse(owner.isFinishing());
        // The refused save leaves the form open and the owner's stored position at "0".
        assertEquals("0", list.getBaseEntity().loadResult().findRow("usr", EMAIL).getString("pos"));
    }
}
