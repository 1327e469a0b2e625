/*
 * Tests ServerSync's wire format in both directions: what it sends when forms are saved and
 * synced, and how it reads answers into forms, lists, scalars and the cache store. plain and wire
 * map the four separator control characters to and from | ; ^ #. That lets expected bodies and
 * canned answers be written as readable text. sync starts one sync and holds the test until
 * ServerSync's completion callback has run. The first test answers from a local JDK HttpServer
 * with queued texts. The second test runs the sign-up flow through launch and the app's own UI.
 */
package biz.taldarel.lib;

import static org.junit.Assert.*;

import app.entity.view.DataRows;
import app.entity.view.DateRanges;
import app.entity.view.GridMenuView;
import app.entity.view.RecordForm;
import biz.taldarel.caferestoran.AppTestBase;
import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.main;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.Test;

public class ServerSyncTest extends AppTestBase {
    /** Readable form of the wire text: | unit, ; record, ^ group, # file separator; today's time stamps read NOW. */
    static String plain(String s) {
        // Today's date followed by a time becomes NOW, so stamps made while the test runs compare
        // equal; a stamp from another day, such as 01.01.2020 10:00:00, stays as it is.
        return s.replace('\u001f', '|').replace('\u001e', ';').replace('\u001d', '^').replace('\u001c', '#')
                .replaceAll(Pattern.quote(DateRanges.today()) + " \\d\\d:\\d\\d:\\d\\d", "NOW");
    }

    static String wire(String s) {
        // Only reverses the separator mapping, so the literal characters | ; ^ # cannot appear as
        // data in text passed through here.
        return s.replace('|', '\u001f').replace(';', '\u001e').replace('^', '\u001d').replace('#', '\u001c');
    }

    static void sync(main m) {
        // A one-element array, because the lambda may only capture an effectively final variable
        // but has to change the flag.
        boolean[] done = {false};
        new ServerSync().sync(m, () -> done[0] = true);
        waitFor("answer", () -> done[0]);
    }

    @Test
    public void formRequestsGoOutInTheWireFormatAndTheAnswerFillsTheForms() throws Exception {
        main m = launch();
        settle();
        List<String> bodies = new ArrayList<>();
        // Answers are taken in request order: the first sync gets the data answer and the second
        // gets the error; poll gives null once the queue is empty.
        ArrayDeque<String> answers = new ArrayDeque<>(Arrays.asList(
                wire("userProject^uid;rid;pos;ack;oid;clsact;countryCode^7|12|0|Cafe|7|0|TR##cafCategoryList^rid|In;ack|Va^1|Drinks;;2|Food|extra"
                        + "#cafCategories^rid;iUid;iTime;uUid;uTime;ack;drm;sira^1|3|01.01.2020 10:00:00|3|01.01.2020 10:00:00|Drinks|0|2#_scalar^countryCode^TR"),
                wire("error^msg^Name is already used")));
        // Port 0 lets the system choose a free port, which is read back when serverUrl is built.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] a = answers.poll().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(200, a.length);
            ex.getResponseBody().write(a);
            ex.close();
        });
        host.start();
        ServerSync.serverUrl = "http://127.0.0.1:" + host.getAddress().getPort() + "/api/";
        try {
            RecordForm form = ServerSync.findRequest("cafCategories");
            form.reset(m).setColumnValue("ack", "Tea").setColumnValue("sira", "3").save(m);
            sync(m);
            // Before # is the request list (index, module, table); after it come the parameters,
            // each tagged with request index 0. The insert stamps are still the *uid and *usr
            // placeholders because no user is known before the first answer.
            assertEquals("0|gi||cafUrunTurleri;1|cafMenuChanged||;2|dr||cafCategoryList#0|@iUid|*uid|In;0|@iUsr|*usr|Va;0|@iTime|NOW|Da;"
                    + "0|@uUid|*uid|In;0|@uUsr|*usr|Va;0|@uTime|NOW|Da;0|@ack|Tea|Va;0|@drm|0|In;0|@sira|3|In", plain(bodies.get(0)));
            DataRows list = ServerSync.findRequest("cafCategoryList").loadResult();
            // The header names only rid and ack, but the row 2|Food|extra has three cells, so a
            // third column named "2" is added.
            assertEquals(Arrays.asList("rid", "ack", "2"), list.getColumns());
            assertEquals(2, list.getRowCount());
            assertEquals("Food", list.getCell(1, "ack"));
            assertEquals("extra", list.getCell(1, "2"));
            // 12 and 7 are the rid and uid columns of the userProject row, and TR comes from the
            // answer's _scalar table.
            assertEquals("12 7 TR false", ServerSync.getRoleId() + " " + ServerSync.getUserId() + " " + ServerSync.getScalarString("countryCode") + " " + ServerSync.getHasError());

            // editing the loaded row: fresh update stamps (*uid now known), record id last
            form.loadRecord(0);
            form.setColumnValue("ack", "Herbal tea").save(m);
            sync(m);
            // Now gu instead of gi. The insert stamps come from the loaded row (iUid 3, its 2020
            // time, an empty iUsr), uUid is 7 from the first answer, and sira keeps the row's 2.
            assertEquals("0|gu||cafUrunTurleri;1|cafMenuChanged||;2|dr||cafCategoryList#0|@iUid|3|In;0|@iUsr||Va;0|@iTime|01.01.2020 10:00:00|Da;"
                    + "0|@uUid|7|In;0|@uUsr|*usr|Va;0|@uTime|NOW|Da;0|@ack|Herbal tea|Va;0|@drm|0|In;0|@sira|2|In;0|@rid|1|In", plain(bodies.get(1)));
            assertTrue(ServerSync.getHasError());
            assertNotNull(findText(m, "Name is already used"));
            // The error answer carries no list, so the two rows loaded before are kept.
            assertEquals(2, ServerSync.findRequest("cafCategoryList").loadResult().getRowCount());
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void signsUpLogsInAndReadsBackASavedCategoryAndAFailedCheckStopsTheBatch() {
        main m = launch();
        m.registerAccount("new@cafe.test");
        waitFor("setup form", () -> findHint(m, str(R.string.the_restaurant)) != null);
        submitSetup(m, RESTAURANT);
        waitFor("main menu grid", () -> find(m.getRoot(), v -> v instanceof GridMenuView) != null);
        settle();
        RecordForm categories = ServerSync.findRequest("cafCategories"), list = ServerSync.findRequest("cafCategoryList");
        m.saveEntity(categories.newRecord(m).set("ack", "Desserts"), "noMsg");
        settle();
        assertNotNull(list.loadResult().findRow("ack", "Desserts"));

        assertFalse(ServerSync.trySync(m));
        // The failing check is queued ahead of the Soups save in the same batch, so the whole
        // batch fails: Soups is never stored, while Desserts, saved earlier, survives.
        ServerSync.failIfNotFoundText("cafOrderIsOpen", "Order closed").param("@order_rid", "99", "Int");
        categories.newRecord(m).set("ack", "Soups").save(m);
        sync(m);
        assertTrue(ServerSync.getHasError());
        assertNotNull(findText(m, "Order closed"));
        assertFalse(ServerSync.trySync(m));
        // Marks the list for reloading, so the following sync reads it back from the server.
        list.reload();
        sync(m);
        assertNotNull(list.loadResult().findRow("ack", "Desserts"));
        assertNull(list.loadResult().findRow("ack", "Soups"));
    }

    @Test
    public void answersReplaceTablesOfTheSameNameAndDropTheirGroupsAndPrefixesRemoveMarkers() {
        CacheStore store = ServerSync.getDataStore();
        store.parse(wire("cafA^rid;ack^1|x;2|x#kitchenPrint2-01.01.2026^rid^1#kitchenPrint3-01.01.2026^rid^2#cafKitchenLines^rid^3"));
        // The two cafA rows share ack x, so their count is 2.
        assertEquals("2", store.getTable("cafA").groupBy("", new String[]{"ack"}, new String[]{"rid/count"}).getCell(0, "rid"));
        // cafA appears twice in one answer and the later table wins: its first rid is 3 and its
        // three x rows count 3, so the earlier table's grouping is gone too.
        store.parse(wire("cafA^rid;ack^9|y#cafA^rid;ack^3|x;4|x;5|x"));
        assertEquals("3", store.getTable("cafA").getCell(0, "rid"));
        assertEquals("3", store.getTable("cafA").groupBy("", new String[]{"ack"}, new String[]{"rid/count"}).getCell(0, "rid"));
        // Removes by name prefix: both kitchenPrint tables go, and cafKitchenLines, which only
        // contains "Kitchen", stays.
        store.removeTables("kitchenPrint");
        assertEquals("false false true", store.hasTable("kitchenPrint2-01.01.2026") + " " + store.hasTable("kitchenPrint3-01.01.2026") + " " + store.hasTable("cafKitchenLines"));
    }
}
