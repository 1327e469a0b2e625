/*
 * Tests push messages. Saving an order publishes one message through backend.fcm, and the test
 * copies that message's data map and replays it through FirebaseMessaging.deliver with a changed
 * snd and pid. The table plan, the take-away list and the kitchen screen are checked to refresh
 * only for a message from another sender with pid 1. The plan and the list must also show a notice
 * popup. The kitchen must refresh once, after a quiet period following the last message.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dSelectListActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push registration, live notices, push handling: an order saved here goes out through FcmSender to the FCM stand-in,
 *  which hands it back to this device; a different snd makes it a message of another device. */
public class PushTest extends OrdersTestBase {
    /**
     * Set by saveOrder so a test can look at the plan after the save.
     */
    orderTableActivity plan;
    /**
     * Filled from the sent message's data, and deliver overwrites snd and pid before each replay.
     */
    Map<String, String> data = new HashMap<>();

    /** Adds Tea on the order screen, saves, and keeps what the FCM stand-in was sent (and delivered back to this device). */
    JsonObject save(orderDetailActivity d) {
        clickItem(d, "Tea");
        d.onOptionsItemSelected(d.saveItem);
        // Polled, because the send may finish after the save call returns.
        waitFor("push sent", () -> backend.fcm.sent.size() == 1);
        settle();
        JsonObject message = JsonParser.parseString(backend.fcm.sent.get(0)).getAsJsonObject();
        // Every data value is kept as a string so the map can be delivered again unchanged apart
        // from snd and pid.
        message.getAsJsonObject("data").entrySet().forEach(e -> data.put(e.getKey(), e.getValue().getAsString()));
        return message;
    }

    JsonObject saveOrder() {
        plan = openTablePlan();
        clickItem(plan, "Table 2");
        return save(next(plan, orderDetailActivity.class));
    }

    static boolean noticeShows(String start) {
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return notice.isShowing() && find(notice.getContentView(), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) != null;
    }

    boolean deliver(String snd, String pid) throws Exception {
        data.put("snd", snd);
        data.put("pid", pid);
        // Returns true when the message is accepted, which does not mean any screen refreshed.
        return FirebaseMessaging.deliver(ServerSync.getCafKey(), data);
    }

    @Test
    public void anOrderFromAnotherDeviceRefreshesTheTablePlanWithANotice() throws Exception {
        JsonObject message = saveOrder();
        assertEquals("caf-1 order-new Hall - Table 2", message.get("topic").getAsString() + " " + data.get("typ") + " " + data.get("ack"));
        // The sender is this device's own token, which is why the echo of its own save leaves the
        // plan unchanged.
        assertEquals(ServerSync.getToken(plan), data.get("snd"));
        assertNull("own message ignored", findText(plan, "2.50"));
        // pid 99 is accepted by deliver, yet the plan ignores it, and only the pid 1 message below
        // refreshes it.
        assertTrue(deliver("other-device", "99"));
        settle();
        assertNull("other project ignored", findText(plan, "2.50"));
        deliver("other-device", "1");
        waitFor("table plan refreshed", () -> findText(plan, "2.50") != null);
        assertTrue(noticeShows("Hall - Table 2\n" + str(R.string.new_order)));
        // Tapping the notice opens the log screen of that order.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertNotNull(findText(next(plan, detailLogsActivity.class), "Tea"));
    }

    @Test
    public void aTakeAwayOrderFromAnotherDeviceRefreshesTheTakeAwayListWithANotice() throws Exception {
        openTablePlan();
        // The customer row that the picker lists as Ann.
        backend.addRow("masItems", "iType", "1", "ack", "Ann", "phone1", "555123");
        orderCustomerActivity list = KitchenTestBase.open(orderCustomerActivity.class, "cafOrderCustomer");
        click(find(list.getWindow().getDecorView(), v -> v instanceof FloatingActionButton));
        KitchenTestBase.pick(list, dSelectListActivity.class, "Ann");
        // The list starts the order screen itself, so the test builds that screen from the list's
        // started intent.
        save(Robolectric.buildActivity(orderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get());
        assertNull("own message ignored", findText(list, "2.50"));
        deliver("other-device", "1");
        waitFor("take-away list refreshed", () -> findText(list, "2.50") != null);
        assertTrue(noticeShows("Ann\n" + str(R.string.new_order)));
    }

    @Test
    public void theKitchenRefreshesOnce3SecondsAfterTheLastMessage() throws Exception {
        saveOrder();
        Intent i = new Intent(plan, kitchenActivity.class).putExtra("title", "cafKitchen1").putExtra("entityName", "cafKitchen1");
        kitchenActivity kitchen = Robolectric.buildActivity(kitchenActivity.class, i).setup().get();
        settle();
        assertNotNull(findText(kitchen, "1"));
        // The quantity is changed in the backend, so a refresh becomes visible as 3.
        backend.rows("cafSiparisDetaylari").get(0).put("miktar", "3");
        deliver("other-device", "1");
        // The real sleep gives the delivered message time to reach the main looper before its
        // clock is advanced.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        deliver("other-device", "1");
        Thread.sleep(300);
        // 2900 ms after the second message, the total time is 4900 ms since the first one, so a
        // refresh timed from the first message would already have run. The count still showing 1
        // proves that the second message restarted the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("not yet refreshed", findText(kitchen, "1"));
        waitFor("kitchen refreshed", () -> findText(kitchen, "3") != null);
    }
}
