/*
 * Keeps one raw TCP connection to a printer. connect stores the host and port, then starts a
 * ConnectThread that opens the socket away from the caller's thread; sendText, writeBytes and
 * readByte then use the resulting streams. The socket and both streams are static, so every
 * instance shares one connection, and a new connect replaces it for all of them. Outcomes reach
 * the Handler as message codes: 0 after the socket opens, 2 when opening fails, 1 after disconnect
 * closes an open socket, and 4 when encoding or writing fails.
 */
package app.entity.view;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;

public class WifiPrinter {
    public String host  = null;
    public int port     = 0;
    public static Socket socket                  = null;
    public static OutputStream outputStream      = null;
    public static InputStream inputStream              = null;
    public ConnectThread connectThread           = null;
    public final Handler handler;

    public WifiPrinter(Handler handler) {
        this.handler = handler;
    }

    public void disconnect(){
        try
        {
            if(outputStream != null)
                outputStream.close();

            if(inputStream != null)
                inputStream.close();

            // Only a non-null socket leads to clearing the fields and sending message 1, so a
            // second disconnect sends nothing.
            if(socket != null) {
                socket.close();
                outputStream = null;
                inputStream = null;
                socket = null;

                int what = 1;
                handler.sendMessage(handler.obtainMessage(what));
            }
        }catch(IOException e)
        {
            Log.d("WIFI-printer", e.toString());
        }
    }

    public class ConnectThread extends Thread {
        @Override
        public void run() {
            try {
                // Name lookup and socket creation block, which is why they run here and not in
                // connect.
                InetAddress serverAddr = InetAddress.getByName(host);
                Socket newSocket = new Socket(serverAddr, port);
                synchronized (WifiPrinter.class) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    socket = newSocket;
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                }
                if(socket != null && outputStream != null && inputStream != null) {
                    int what = 0;
                    handler.sendMessage(handler.obtainMessage(what));
                }
            } catch (IOException e) {
                int what = 2;
                handler.sendMessage(handler.obtainMessage(what));
            }
        }
    }

    public void connect(String ip, int port){
        host = ip;
        this.port = port;
        // Dropping the old reference does not stop a thread that is already running, and its
        // result still lands in the shared static fields.
        if(connectThread != null)
            connectThread = null;

        connectThread = new ConnectThread();
        connectThread.start();
    }

    public int readByte() {
        try {
            return inputStream.read();
        }catch (Exception e){
            Log.d("WIFI-printer", e.toString());
        }
        // -1 covers both end of stream and any failure, including a null inputStream before any
        // connect.
        return -1;
    }

    public void sendText(String input, String charset){
        byte[] bbitmap = null;
        if(input == null)
            return;
        try {
            // An unsupported charset falls back to the platform default, and message 4 is sent
            // only if that fallback also throws.
            bbitmap = input.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            try {
                bbitmap = input.getBytes();
            }catch (Exception ef){
                int what = 4;
                handler.sendMessage(handler.obtainMessage(what));
                Log.d("WIFI-printer", ef.toString());
            }
        }

        // Without an open, writable socket the text is dropped silently, with no message.
        if(socket == null || !socket.isConnected() || socket.isOutputShutdown() || bbitmap == null)
            return;
        try {
            outputStream.write(bbitmap);
            outputStream.flush();
        }catch (Exception e){
            int what = 4;
            handler.sendMessage(handler.obtainMessage(what));
            Log.d("WIFI-printer", e.toString());
        }
   }

    public void writeBytes(byte[] buffer) {
        // A null buffer or a missing stream means nothing is written and no message is posted.
        if(buffer == null || outputStream == null)
            return;
        try {
            if(socket == null || !socket.isConnected() || socket.isOutputShutdown())
                return;

            outputStream.write(buffer);
            outputStream.flush();
        } catch (IOException e) {
            int what = 4;
            handler.sendMessage(handler.obtainMessage(what));
        }catch (Exception e){

        }
    }
}
