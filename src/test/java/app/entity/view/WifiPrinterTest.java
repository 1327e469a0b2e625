/*
 * Runs WifiPrinter against a local ServerSocket and checks that the bytes it sends arrive
 * unchanged and in order, and that its handler reports codes 0 then 1.
 */
package app.entity.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiPrinterTest {

    @Test
    public void networkPrinterReceivesTheBytesSent() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Records each message's what code; messages only run when the test idles the main looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        };
        // Port 0 lets the system pick a free port, with a backlog of 1, bound to loopback only.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WifiPrinter wifi = new WifiPrinter(handler);
            wifi.connect("127.0.0.1", printer.getLocalPort());
            try (Socket accepted = printer.accept()) {
                // Polls up to 100 times at 20 ms, about 2 s, idling the looper each time, until
                // code 0 has been delivered.
                for (int i = 0; i < 100 && !codes.contains(0); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                wifi.sendText("Table 4\n", "UTF-8");
                wifi.writeBytes(new byte[] {0x1b, 0x40});
                // The read loop below runs until end of stream, which needs the connection closed
                // here.
                wifi.disconnect();
                InputStream in = accepted.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) got.write(b);
                // Delivers any message still queued before codes is checked.
                shadowOf(Looper.getMainLooper()).idle();
                byte[] text = "Table 4\n".getBytes(StandardCharsets.UTF_8);
                byte[] expected = new byte[text.length + 2];
                System.arraycopy(text, 0, expected, 0, text.length);
                expected[text.length] = 0x1b;
                expected[text.length + 1] = 0x40;
                // The expected bytes are the UTF-8 text followed by the two raw bytes, with
                // nothing added between or after.
                assertArrayEquals(expected, got.toByteArray());
                assertEquals(List.of(0, 1), codes);
            }
        }
    }
}
