/*
 * Drives the main menu after sign-in: with no menu items stored, a relaunch shows the prompt to
 * create them and its help button starts a view intent. The order tile starts the table screen,
 * and the help tile starts a sub-menu screen that lists the privacy policy.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;

/** "create menu items" prompt, main menu grid and sub-menus. */
public class MainMenuTest extends AppTestBase {

    @Test
    public void emptyMenuPromptsToCreateItemsAtEachStart() throws Exception {
        signInToMainMenu();
        // Relaunching after newProcess shows that the prompt comes back on a later start, not only
        // right after sign-in.
        newProcess();
        main m = launch();
        waitFor("prompt", () -> findText(m, str(R.string.create_menu_items)) != null);
        click(m, str(R.string.how_can_i_do_it));
        assertEquals(Intent.ACTION_VIEW, shadowOf(m).getNextStartedActivity().getAction());
    }

    @Test
    public void tilesOpenTheirScreensAndSubMenus() {
        main m = signInToMainMenu();
        click(m, str(R.string.order_siparis));
        assertEquals(orderTableActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        click(m, str(R.string.help_center));
        Intent sub = shadowOf(m).getNextStartedActivity();
        assertEquals(subMainMenuActivity.class.getName(), sub.getComponent().getClassName());
        // The started intent only sits in the shadow's queue, so the sub-menu is built from it by
        // hand to look at its tiles.
        Activity help = Robolectric.buildActivity(subMainMenuActivity.class, sub).setup().get();
        assertNotNull(findText(help, str(R.string.privacy_policy)));
    }
}
