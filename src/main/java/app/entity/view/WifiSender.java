/*
 * Controls a WifiPrinter connection and reports its status to a WifiListener. Status messages
 * arrive on handler, which runs on the creating thread's looper or the main looper; once connected
 * it starts a SendThread. That thread polls readByte every 20 ms and posts the results back to
 * handler. Outgoing bytes and files are queued to sendHandler on its own HandlerThread, so writes
 * run off the caller's thread. Sends made while not connected report 1009 to the listener instead.
 */
package app.entity.view;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class WifiSender {

    public interface WifiListener {
        public void onStateChanged(int state);
        public void onError(int code);
    }

    public WifiPrinter socket;
    public WifiListener listener;
    public String lastText = "";
    public final HandlerThread handlerThread;
    public final Handler sendHandler;
    public String targetText;
    public boolean connected;
    public Handler handler;
    public SendThread sendThread;

    public WifiSender(WifiListener listener) {
        connected = false;
        // A thread without a looper falls back to the main looper.
        this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()) {

            // status messages posted by the printer connection
            @Override
            public void handleMessage(Message message) {
                // The listener is read when each message is handled; with none set, every status
                // is ignored, including the one that starts SendThread.
                WifiListener current = WifiSender.this.listener;
                if (current == null) {
                    return;
                }
                // Code 0 marks the connection up, reports state 4 and starts polling; 2 reports
                // error 1005; 1 and 4 report state 5; other codes do nothing.
                switch (message.what) {
                    case 0:
                        connected = true;
                        current.onStateChanged(4);
                        sendThread = new SendThread();
                        sendThread.start();
                        break;
                    case 2:
                        connected = false;
                        current.onError(1005);
                        break;
                    case 1:
                    case 4:
                        connected = false;
                        current.onStateChanged(5);
                        break;
                }
            }
        };
        this.listener = listener;

        // The printer posts its status to handler, so it reaches the switch above.
        socket = new WifiPrinter(handler);

        handlerThread = new HandlerThread("send_wifi_data");
        handlerThread.start();
        // arg1 picks the action: 0 writes the byte array in obj, and 1 sends the file named in obj
        // using targetText.
        sendHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (socket != null) {
                    if (msg.arg1 == 0) {
                        socket.writeBytes((byte[]) msg.obj);
                    } else if (msg.arg1 == 1) {
                        socket.sendText((String) msg.obj, targetText);
                    }
                }
            }
        };
    }

    /**
     * Stores the address in lastText and connects to port 9100; a running poll thread is stopped
     * first, so only one runs per connection. A non-String argument throws ClassCastException.
     */
    public void sendText(Object object) {
        lastText = (String) object;
        if (socket != null) {
            if (connected && sendThread != null) {
                connected = false;
                sendThread.interrupt();
                sendThread = null;
            }
            socket.connect(lastText, 9100);
        }
    }

    /**
     * Each helper below queues one command from PrinterCommands through sendBytes.
     */
    public synchronized void sendPacketA() {
        sendBytes(PrinterCommands.cutPaper());
    }

    public synchronized void sendPacketB() {
        sendBytes(PrinterCommands.beep());
    }

    public synchronized void sendPacketE() {
        sendBytes(PrinterCommands.openDrawer());
    }

    public synchronized void sendPacketD() {
        sendBytes(PrinterCommands.feedAndCut());
    }

    public void sendPacketF() {
        sendBytes(PrinterCommands.newLine());
    }

    public void disconnect() {
        // Clearing connected first ends the poll loop at its next check; with socket set to null,
        // later sends and sendText calls do nothing.
        connected = false;
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        if (socket != null) {
            socket.disconnect();
        }
        socket = null;
        handlerThread.quitSafely();
    }

    public class SendThread extends Thread {

        @Override
        public void run() {
            // Runs while connected; any exception, including an interrupt during sleep, breaks out
            // of the loop.
            while (connected) {
                try {
                    if (socket == null) {
                        socket = new WifiPrinter(handler);
                    }
                    int status = socket.readByte();
                    // -1 is posted as code 5; any other value is posted as code 100 with the value
                    // in obj.
                    if (status != -1) {
                        Message msg = new Message();
                        msg = handler.obtainMessage(100);
                        msg.obj = status;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg = handler.obtainMessage(5);
                        handler.sendMessage(msg);
                    }
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public void sendBytes(byte[] bytes) {
        if (socket != null) {
            // With a socket but no connection, the listener gets 1009 and nothing is queued; with
            // no socket, nothing happens at all.
            if (!connected) {
                listener.onError(1009);
                return;
            }
            Message msg = new Message();
            msg.arg1 = 0;
            msg.obj = bytes;
            sendHandler.sendMessage(msg);
        }
    }

    public String getLastText() {
        return lastText;
    }

    public void sendFile(String fileName, String mediaType) {
        if (socket != null) {
            if (!connected) {
                listener.onError(1009);
                return;
            }
            // The media type is stored in a field, and the send handler reads it when it processes
            // the message.
            targetText = mediaType;
            Message msg = new Message();
            msg.arg1 = 1;
            msg.obj = fileName;
            sendHandler.sendMessage(msg);
        }
    }
}
