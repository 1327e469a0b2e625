/*
 * Robolectric tests of the sign-in form in main. They cover e-mail sign-in followed by silent
 * login on restart, a password containing a bar, empty and wrong passwords, signing in with a
 * chosen Google account, creating an account and the password reminder. Labels come from
 * StringResources through a static import, and users are put into the backend before launch.
 * newProcess between launches restarts the app, so only the stored sign-in carries over.
 */
package biz.taldarel.caferestoran;

import static app.entity.view.StringResources.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import app.entity.view.GridMenuView;
import org.junit.Test;

/** E-mail sign-in and auto-login, Google account, create account, password reminder. */
public class SignInTest extends AppTestBase {

    @Test
    public void signedInUserIsLoggedInSilentlyOnNextStart() throws Exception {
        signInToMainMenu();
        // Restarts the app so that the next launch depends on the stored sign-in alone.
        newProcess();
        main m = launch();
        waitFor("main grid", () -> find(m.getRoot(), v -> v instanceof GridMenuView) != null);
        // No e-mail hint means the sign-in form was skipped.
        assertNull(findHint(m, str(emailHint)));
    }

    @Test
    public void passwordWithABarStillLogsInOnNextStart() throws Exception {
        // The bar in the password must survive being stored and read back on restart.
        backend.addUser(EMAIL, "Owner", "se|cret");
        main m = launch();
        signIn(m, EMAIL, "se|cret");
        waitFor("setup form", () -> findHint(m, str(R.string.the_restaurant)) != null);
        newProcess();
        main next = launch();
        // Reaching the restaurant setup form again without the e-mail hint shows that the stored
        // sign-in worked.
        waitFor("setup form", () -> findHint(next, str(R.string.the_restaurant)) != null);
        assertNull(findHint(next, str(emailHint)));
    }

    @Test
    public void wrongOrMissingPasswordKeepsTheForm() {
        backend.addUser(EMAIL, "Owner", PASSWORD);
        main m = launch();
        signIn(m, EMAIL, "");
        // An empty password only shows a toast.
        assertEquals(str(emptyPasswordMessage), toast());
        signIn(m, EMAIL, "wrong");
        waitFor("error dialog", () -> findText(m, "Your e-mail address or password is incorrect.") != null);
        // After the error dialog the password field is still there, so the form stays open.
        assertNotNull(findHint(m, str(passwordHint)));
    }

    @Test
    public void chosenGoogleAccountIsRegisteredAndSignedIn() {
        main m = launch();
        click(m, str(B));
        // The button labelled B starts the account chooser for a result, which is answered with an
        // account name.
        Intent chooser = shadowOf(m).getNextStartedActivityForResult().intent;
        shadowOf(m).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "new.user@gmail.test"));
        waitFor("setup form", () -> findHint(m, str(R.string.the_restaurant)) != null);
    }

    @Test
    public void accountIsCreatedOnceFromTheLoginForm() {
        main m = launch();
        click(m, str(changeDialogTitle));
        type(m, str(keyHint), "Ann");
        type(m, str(userHint), "ann@cafe.test");
        // The trailing space makes the repeated address differ, so submitting shows the mismatch
        // toast.
        type(m, str(repeatUserHint), "ann@cafe.test ");
        click(m, str(changeDialogTitle));
        assertEquals(str(mismatchMessage), toast());
        type(m, str(repeatUserHint), "ann@cafe.test");
        click(m, str(changeDialogTitle));
        click(m, str(yesLabel));
        waitFor("registered toast", () -> str(registeredMessage).equals(toast()));
        // Submitting the same address again after registration gets the user-exists toast.
        click(m, str(changeDialogTitle));
        click(m, str(changeDialogTitle));
        click(m, str(yesLabel));
        waitFor("user exists toast", () -> str(userExistsMessage).equals(toast()));
    }

    @Test
    public void passwordReminderShowsTheServersAnswer() {
        backend.addUser(EMAIL, "Owner", PASSWORD);
        main m = launch();
        click(m, str(changeLabel));
        type(m, str(emailHint), "not-an-address");
        click(m, str(deleteLabel));
        // An address that is not valid is refused with a toast before the confirm step.
        assertEquals(str(invalidEmailMessage), toast());
        type(m, str(emailHint), EMAIL);
        click(m, str(deleteLabel));
        click(m, str(yesLabel));
        waitFor("server answer", () -> "Your password has been sent to your e-mail address.".equals(toast()));
    }
}
