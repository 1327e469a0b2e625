/*
 * Manages one Bluetooth RFCOMM link to a remote device and reports its progress to a Handler.
 * reset starts an AcceptThread that listens for incoming sockets, and connect starts a
 * ConnectThread that dials a device. Both paths end in connected, which cancels the other threads
 * and hands the socket to a ConnectedThread that reads in a loop and writes on demand. The shared
 * state field moves through 0 (stopped), 1 (listening), 2 (connecting) and 3 (connected), and
 * every change is posted to the handler. Writes, including the printer command helpers, are
 * dropped unless state is 3.
 */
package app.entity.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnection {
    public final BluetoothAdapter adapter;
    public final Handler handler;
    public AcceptThread acceptThread;
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;
    /**
     * Connection phase shared by the caller and all three threads. After construction it is
     * changed only through setState, and the threads read it to decide whether to keep looping or
     * to relisten.
     */
    public int state;
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothConnection(Handler handler, Context context) {
        // getDefaultAdapter returns null on a device without Bluetooth. isAvailable reports
        // that case, and the other adapter calls assume the adapter is non-null.
        this.adapter = BluetoothAdapter.getDefaultAdapter();

        this.state = 0;
        this.handler = handler;
    }

    /**
     * Each command helper fetches a fixed byte sequence from PrinterCommands and passes it
     * to write, so it is silently ignored unless state is 3.
     */
    public synchronized void cutPaper() {
        byte[] cmd = PrinterCommands.cutPaper();
        write(cmd);
    }

    public synchronized void feedAndCut() {
        byte[] cmd = PrinterCommands.feedAndCut();
        write(cmd);
    }

    public synchronized boolean cancelDiscovery() {
        return adapter.cancelDiscovery();
    }

    /**
     * Drops an attempt already in progress only when state is 2, and drops any live link, then
     * dials on a new ConnectThread and reports state 2. A running AcceptThread keeps listening, so
     * whichever side succeeds first reaches connected.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (this.state == 2 && this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        this.connectThread = new ConnectThread(device);
        this.connectThread.start();
        this.setState(2);
    }

    /**
     * Called by ConnectThread or AcceptThread once a socket is open. It cancels every other thread
     * so that only one link exists, then starts the ConnectedThread that owns the socket.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // Cancels a dial still running, for example when AcceptThread accepts a client while state
        // is 2.
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        ConnectedThread thread;
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        // Cancelling the listener closes its server socket, so its blocked accept throws and its
        // loop exits.
        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }
        thread = new ConnectedThread(socket, device);
        this.connectedThread = thread;
        this.connectedThread.start();

        // Message 4 is queued before the state-3 message, so the handler sees the connect notice
        // first.
        Message msg = this.handler.obtainMessage(4);
        this.handler.sendMessage(msg);
        this.setState(3);
    }

    /**
     * Runs on the ConnectThread after a failed dial and reports state 1, then posts message 6.
     */
    public final void connectionFailed() {
        this.setState(1);
        Message msg = this.handler.obtainMessage(6);
        this.handler.sendMessage(msg);
    }

    public synchronized void beep() {
        byte[] cmd = PrinterCommands.beep();
        write(cmd);
    }

    public synchronized Set getBondedDevices() {
        return this.adapter.getBondedDevices();
    }

    public synchronized BluetoothDevice getConnectedDevice() {
        // Returns null when no link is active.
        return this.connectedThread == null ? null : ConnectedThread.getDevice(this.connectedThread);
    }

    public synchronized BluetoothDevice findDevice(String address) {
        return this.adapter.getRemoteDevice(address);
    }

    public synchronized int getState() {
        return this.state;
    }

    public synchronized boolean isAvailable() {
        return this.adapter != null;
    }

    public synchronized boolean isEnabled() {
        return this.adapter.isEnabled();
    }

    public synchronized void openDrawer() {
        byte[] cmd = PrinterCommands.openDrawer();
        write(cmd);
    }

    /**
     * Empty messages are skipped. The text is encoded as UTF-8, falling
     * back to the platform default charset if that throws, and then goes through write.
     */
    public synchronized void printText(String message, String encoding) {
        if (message.length() > 0) {
            byte[] send;
            try {
                send = message.getBytes(kotlin.text.Charsets.UTF_8);
            } catch (Exception e) {
                send = message.getBytes();
            }

            this.write(send);
        }
    }

    /**
     * Every state change is posted as message 1, with the new state in arg1 and -1 in arg2, so the
     * handler can track the phase.
     */
    public final synchronized void setState(int state) {
        this.state = state;
        this.handler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * Returns to listening: it tears down any dial or live link, starts an AcceptThread only if
     * none exists, and reports state 1. ConnectedThread calls this after its link drops, unless
     * state is 0 or that thread has already been replaced.
     */
    public synchronized void reset() {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }


        if (this.acceptThread == null) {
            this.acceptThread = new AcceptThread();
            this.acceptThread.start();
        }

        this.setState(1);
    }

    public synchronized void stop() {
        // State 0 is set before the sockets are closed. A ConnectedThread whose read then fails
        // sees 0 and does not call reset to relisten.
        this.setState(0);

        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

    }

    /**
     * Each chunk goes through write on its own, so if the link drops midway the remaining chunks
     * are dropped.
     */
    public void writeAll(ArrayList<byte[]> data) {
        for (byte[] cmd : data) {
            this.write(cmd);
        }
    }

    public void write(byte[] cmd) {
        // The state check and the hand-off share the lock, so connectedThread cannot be cleared
        // between them. The stream write itself runs on the caller's thread while it holds this
        // lock.
        synchronized (this) {
            // only write while connected
            if (this.state == 3) {
                this.connectedThread.write(cmd);
            }
        }
    }

    public static UUID getSppUuid() {
        return SPP_UUID;
    }

    public void feedLine() {
        byte[] cmd = PrinterCommands.newLine();
        this.write(cmd);
    }

    public void initPrinter() {
        this.write(PrinterCommands.initPrinter());
    }

    /**
     * Only posts message 5; the caller decides whether to relisten.
     */
    public final void notifyConnectionLost() {
        Message msg = this.handler.obtainMessage(5);
        this.handler.sendMessage(msg);
    }

    /**
     * Listens for incoming RFCOMM clients under SPP_UUID with the service name "dBT".
     */
    public class AcceptThread extends Thread {
        public final BluetoothServerSocket serverSocket;

        public AcceptThread() {
            BluetoothServerSocket serverSocket;
            try {
                // If listening cannot start, serverSocket stays null and run returns at once.
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("dBT", BluetoothConnection.getSppUuid());
            } catch (IOException e) {
                Log.e("dBT", "listen() failed", e);
                serverSocket = null;
            }

            this.serverSocket = serverSocket;
        }

        public void cancel() {
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } catch (IOException e) {
                Log.e("dBT", "close() of server failed", e);
            }

        }

        public void run() {
            if (serverSocket == null) {
                return;
            }

            this.setName("AcceptThread");

            // Keeps accepting until a link is up. accept blocks until a client connects, or until
            // cancel closes the server socket, which throws and ends the loop.
            while (state != 3) {
                try {
                    BluetoothSocket runSocket = this.serverSocket.accept();
                    if (runSocket != null) {
                        synchronized (BluetoothConnection.this) {
                            // Decided under the lock. In state 1 or 2 the socket becomes the
                            // active link, even while a ConnectThread is dialing. In state 0 or 3
                            // it is closed as unwanted.
                            switch (state) {
                                case 0:
                                case 3:
                                    try {
                                        runSocket.close();
                                    } catch (IOException e) {
                                        Log.e("dBT", "Could not close unwanted socket", e);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    connected(runSocket, runSocket.getRemoteDevice());
                            }
                        }
                    }
                } catch (Exception e) {
                    // the server socket failed or was closed
                    break;
                }
            }

        }
    }

    public class ConnectThread extends Thread {
        public final BluetoothDevice device;
        public final BluetoothSocket socket;

        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket device2;
            this.device = device;

            try {

                // If creation fails, socket is null, and run's connect then throws a
                // NullPointerException that the catch handles like any failed dial.
                device2 = device.createRfcommSocketToServiceRecord(BluetoothConnection.getSppUuid());
            } catch (IOException e) {
                Log.e("dBT", "create() failed", e);
                device2 = null;
            }

            this.socket = device2;
        }

        public void run() {
            Log.i("dBT", "BEGIN mConnectThread");
            this.setName("ConnectThread");
            // Any ongoing device discovery is cancelled before dialing, because a scan in progress
            // slows a connect.
            adapter.cancelDiscovery();
            try {
                this.socket.connect();
                // connectThread is cleared under the lock before calling connected, so connected
                // does not cancel this thread and close the socket it is handing over.
                synchronized (BluetoothConnection.this) {
                    connectThread = null;
                }


                connected(this.socket, this.device);

            } catch (Exception e) {

                // Any exception from connect closes the socket. Failure is reported only if this
                // thread is still the current dial, not when another thread cancelled it.
                this.cancel();
                synchronized (BluetoothConnection.this) {
                    if (connectThread == this) {
                        connectThread = null;
                        BluetoothConnection.this.connectionFailed();
                    }
                }
            }
        }

        public void cancel() {
            try {
                this.socket.close();
            } catch (Exception e) {
            }
        }
    }

    public class ConnectedThread extends Thread {
        public final BluetoothDevice device;
        public final InputStream inputStream;
        public final OutputStream outputStream;
        public final BluetoothSocket socket;

        /**
         * Owns the socket passed to connected; both streams are taken from it once, here.
         */
        public ConnectedThread(BluetoothSocket socket, BluetoothDevice device) {
            InputStream tmpIn;
            this.socket = socket;
            this.device = device;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
            } catch (IOException e) {
                Log.e("dBT", "Error occurred when creating input stream", e);
                tmpIn = null;
            }

            try {
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("dBT", "Error occurred when creating output stream", e);
            }

            this.inputStream = tmpIn;
            this.outputStream = tmpOut;
        }

        public void cancel() {
            try {
                this.inputStream.close();

            } catch (IOException e) {
                Log.e("dBT", "close() of connect socket failed", e);
            }

            try {
                this.outputStream.close();
            } catch (IOException e) {
                Log.e("dBT", "close() of connect socket failed", e);
            }

            try {
                this.socket.close();
            } catch (IOException e) {
                Log.e("dBT", "close() of connect socket failed", e);
            }

        }

        /**
         * Blocks the caller until the bytes are written, then echoes the same array to the handler
         * as message 3. A failed write is only logged and does not change state.
         */
        public void write(byte[] data) {
            try {
                this.outputStream.write(data);
                handler.obtainMessage(3, -1, -1, data).sendToTarget();
            } catch (IOException e) {
                Log.e("dBT", "Exception during write", e);
            }

        }

        /**
         * Reads until end of stream or an I/O error, and treats both as a lost link. It posts
         * message 5 and, unless state is 0 or this thread has been replaced, calls reset to
         * return to listening.
         */
        public void run() {
            Log.i("dBT", "BEGIN mConnectedThread");

            try {
                while (true) {
                    // A fresh buffer is used for each read because the array itself is posted to
                    // the handler. For example, a 10-byte read posts message 2 with arg1 10 and a
                    // 256-byte array whose first 10 bytes are valid.
                    byte[] buffer = new byte[256];
                    int bytes = this.inputStream.read(buffer);
                    // read returns -1 at end of stream; a count of 0 is also treated as the end.
                    if (bytes <= 0) {
                        break;
                    }

                    handler.obtainMessage(2, bytes, -1, buffer).sendToTarget();
                }
            } catch (IOException e) {
                BluetoothConnection.this.notifyConnectionLost();
                synchronized (BluetoothConnection.this) {
                    if (connectedThread == this && BluetoothConnection.this.state != 0) {
                        BluetoothConnection.this.reset();
                    }
                }

                return;
            }

            Log.e("dBT", "disconnected");
            BluetoothConnection.this.notifyConnectionLost();
            synchronized (BluetoothConnection.this) {
                if (connectedThread == this && BluetoothConnection.this.state != 0) {
                    Log.e("dBT", "disconnected");
                    BluetoothConnection.this.reset();
                }
            }
        }

        public static BluetoothDevice getDevice(ConnectedThread thread) {
            return thread.device;
        }
    }
}
