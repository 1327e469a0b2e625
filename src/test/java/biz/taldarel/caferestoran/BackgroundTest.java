/*
 * Both tests sign in through the app's own screens to the main menu and then poll the app's stored
 * files until background work has written them. They check that the push token is also saved under
 * the file name ServerSync gives for the role, and that the device id kept on disk equals the one
 * held in the data store.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.entity.view.FileStore;
import biz.taldarel.lib.ServerSync;
import org.junit.Test;

/** Push registration, diagnostics (device id from the server). */
public class BackgroundTest extends AppTestBase {

    @Test
    public void pushTokenIsStoredForTheRestaurantRole() {
        main m = signInToMainMenu();
        waitFor("token stored for the role", () -> !FileStore.readFile(ServerSync.fcmFileName(), m).equals(""));
        assertEquals(FileStore.readFile("token.txt", m), FileStore.readFile(ServerSync.fcmFileName(), m));
    }

    @Test
    public void deviceIdGivenByTheServerIsKept() {
        main m = signInToMainMenu();
        // readGuid returns an empty string until the id is written, so the wait ends only once a
        // value is stored.
        waitFor("device id stored", () -> !FileStore.readGuid(m).equals(""));
        assertFalse(ServerSync.getScalarString("g").equals(""));
        assertEquals(ServerSync.getScalarString("g"), FileStore.readGuid(m));
    }
}
