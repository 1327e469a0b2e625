/*
 * Holds one shared Bluetooth printer connection in static state and drives connecting, printing
 * and delayed disconnecting around it. hasBluetoothPermissions and ensureAdapterEnabled gate each
 * connectDevice call and create the BluetoothConnection, which is given handler; connectDevice
 * stores a ConnectListener in callback, and handler fires it and clears it. printHtml and
 * printText start ImagePrintTask or TextPrintTask, whose listeners send the data and then call
 * scheduleDisconnect, which keeps one pending timeoutTask on the main looper. disconnectAfterDelay
 * stops and drops the connection under lock and clears requireSameDevice.
 */
package app.entity.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import biz.taldarel.lib.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BluetoothPrinter {
    /**
     * Listener for the connect in progress; handler clears it after calling onConnected or
     * onFailed, so a later message does not reach the same listener.
     */
    public static ConnectListener callback = null;
    /**
     * Null means the next ensureAdapterEnabled builds a new one; it is set to null when the
     * adapter is off and after disconnectAfterDelay stops it.
     */
    public static BluetoothConnection connection = null;
    /**
     * Bound when the class is first initialized: to that thread's looper if it has one, otherwise
     * to the main looper. It is passed to each new BluetoothConnection.
     */
    public static final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what 1 with arg1 3, the same state value connectDevice checks through getState,
            // fires onConnected; what 6 drops the connection and fires onFailed; other messages
            // are ignored.
            int i = msg.what;
            if (i == 1) {
                if (msg.arg1 == 3 && BluetoothPrinter.getCallback() != null) {
                    BluetoothPrinter.getCallback().onConnected();
                    BluetoothPrinter.setCallback(null);
                    return;
                }
                return;
            }
            if (i == 6) {
                // disconnect only posts a delayed stop, so onFailed runs before the connection is
                // actually dropped.
                BluetoothPrinter.disconnect();
                if (BluetoothPrinter.getCallback() != null) {
                    BluetoothPrinter.getCallback().onFailed();
                    BluetoothPrinter.setCallback(null);
                }
            }
        }
    };
    /**
     * Always the main looper, unlike handler, so the scheduled disconnect runs there whichever
     * thread called scheduleDisconnect.
     */
    public static final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public static Runnable timeoutTask = null;
    /**
     * Absolute time at which the pending timeoutTask is due; the field is final, so it is updated
     * with setTime.
     */
    public static final Date timeoutDeadline = new Date();
    /**
     * Set from a print task's keepOpen when sending starts; while true, a keepOpen print to a
     * different device address is refused with printerInUse.
     */
    public static Boolean requireSameDevice = false;
    /**
     * In the shown code only disconnectAfterDelay takes this lock, around stopping the connection.
     */
    public static ReentrantLock lock = new ReentrantLock();

    public interface ConnectListener {
        void onConnected();

        void onFailed();
    }

    public interface PrintCallback {
        void onError();

        void onSuccess();

        void onStart();
    }

    /**
     * Returns true only when Bluetooth hardware exists, the needed runtime permissions are granted
     * and ensureAdapterEnabled succeeds. Below API 31 no runtime permission is checked here; from
     * 31 on, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are checked, and any missing ones are requested
     * with request code 99 and false is returned, so the caller must try again after the user
     * answers.
     */
    public static boolean hasBluetoothPermissions(Activity activity) {
        if (!activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth") && !activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            AppUtils.showMessage(activity, StringResources.bluetoothNotSupported);
            return false;
        }
        if (Build.VERSION.SDK_INT < 31) {
            return ensureAdapterEnabled(activity);
        }
        List<String> missingPermissions = new ArrayList<>();
        addMissingPermission(activity, missingPermissions, "android.permission.BLUETOOTH_SCAN");
        addMissingPermission(activity, missingPermissions, "android.permission.BLUETOOTH_CONNECT");
        if (missingPermissions.isEmpty()) {
            return ensureAdapterEnabled(activity);
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, (String[]) missingPermissions.toArray(new String[0]), 99);
        return false;
    }

    /**
     * Creates the connection on first use. When the adapter is off it asks the user to turn
     * Bluetooth on with request code 4 and returns false, so the caller must retry after the
     * result.
     */
    public static boolean ensureAdapterEnabled(Activity activity) {
        if (connection == null) {
            connection = new BluetoothConnection(handler, activity);
        }
        if (!connection.isAvailable()) {
            showResourceMessage(activity, StringResources.bluetoothNotSupported);
            return false;
        }
        if (!connection.isEnabled()) {
            // Dropped so the next call builds a new connection instead of reusing this one.
            connection = null;
            activity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 4);
            return false;
        }
        return connection.isEnabled();
    }

    public static void addMissingPermission(Activity activity, List<String> missingPermissions, String permission) {
        // -1 is PackageManager.PERMISSION_DENIED, so only denied permissions are collected.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) == -1) {
            missingPermissions.add(permission);
        }
    }

    public static void connectDevice(Activity activity, String printerName, ConnectListener callback2) {
        // Cleared first so that a failed permission or adapter check leaves no listener from an
        // earlier connect.
        callback = null;
        if (!hasBluetoothPermissions(activity)) {
            return;
        }
        callback = callback2;
        // printerName is matched against the device address. When already in state 3 with that
        // same address, the listener is told at once and no reconnect happens; otherwise a new
        // connect starts and its outcome arrives later through handler.
        if (callback2 != null && connection != null && connection.getState() == 3 && connection.getConnectedDevice() != null && connection.getConnectedDevice().getAddress().equals(printerName)) {
            callback.onConnected();
            return;
        }
        try {
            BluetoothDevice device = connection.findDevice(printerName);
            if (device != null) {
                connection.reset();
                connection.connect(device);
            } else {
                showResourceMessage(activity, StringResources.printerNotFound);
            }
        } catch (Exception e) {
            showResourceMessage(activity, StringResources.printerNotFound);
            if (callback != null) {
                ConnectListener failed = callback;
                callback = null;
                failed.onFailed();
            }
        }
    }

    /**
     * Synchronized on the class. Returns null when the permission or adapter check fails,
     * including while a permission request or enable prompt is still open.
     */
    public static synchronized Set<BluetoothDevice> getPairedDevices(Activity activity) {
        if (hasBluetoothPermissions(activity)) {
            return connection.getBondedDevices();
        }
        return null;
    }

    public static Boolean print(Activity activity, String printerName, String html, int paperSizeMm, boolean cutPaper, int cutType, boolean keepOpen, boolean beep, boolean openCashDrawer, PrintCallback progressCallback) {
        return printHtml(activity, printerName, html, paperSizeMm, cutPaper, cutType, keepOpen, beep, openCashDrawer, progressCallback);
    }

    public static Boolean printHtml(Activity activity, String printerName, String html, int paperSizeMm, boolean cutPaper, int cutType, boolean keepOpen, boolean beep, boolean openCashDrawer, PrintCallback progressCallback) {
        try {
            // Refuses only when keepOpen is set, the same-device rule is on and the connected
            // address differs from printerName; any exception during this check returns false with
            // no message.
            if (keepOpen && requireSameDevice.booleanValue() && connection != null && connection.getConnectedDevice() != null && connection.getConnectedDevice().getAddress() != null && !connection.getConnectedDevice().getAddress().equals(printerName)) {
                showResourceMessage(activity, StringResources.printerInUse);
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // The same activity is passed twice, once for UiTask and once for connecting and messages.
        // true only means the task was started; the print outcome comes through progressCallback.
        new ImagePrintTask(activity, activity, printerName, paperSizeMm, html, keepOpen, openCashDrawer, cutPaper, cutType, beep, progressCallback).execute();
        return true;
    }

    public static boolean printText(Activity activity, String printerName, String text, boolean cutPaper, int cutType, boolean keepOpen, boolean beep, boolean initializePrinter, PrintCallback progressCallback) {
        // Same refusal check as printHtml but without the try, so an exception here reaches the
        // caller.
        if (keepOpen && requireSameDevice.booleanValue() && connection != null && connection.getConnectedDevice() != null && connection.getConnectedDevice().getAddress() != null && !connection.getConnectedDevice().getAddress().equals(printerName)) {
            showResourceMessage(activity, StringResources.printerInUse);
            return false;
        }
        // initializePrinter becomes the task's resetFirst and keepOpen its requireSameDevice.
        new TextPrintTask(activity, activity, printerName, keepOpen, initializePrinter, text, cutPaper, cutType, beep, progressCallback).execute();
        return true;
    }

    /**
     * Returns false without scheduling when disconnect is false, or when a pending task is due no
     * earlier than the new deadline. Example: with a task due at t=5000, a call at t=1000 with
     * delayMillis 3000 gives 4000, which is not later, so the pending task stays; delayMillis 4500
     * gives 5500 and replaces it.
     */
    public static boolean scheduleDisconnect(boolean disconnect, long delayMillis, PrintCallback callback2) {
        if (!disconnect) {
            return false;
        }
        Date deadline = new Date();
        deadline.setTime(deadline.getTime() + delayMillis);
        if (timeoutTask != null && deadline.getTime() <= timeoutDeadline.getTime()) {
            return false;
        }
        // Any pending runnable is replaced, so the disconnect reports to the latest callback.
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                BluetoothPrinter.disconnectAfterDelay(callback2);
            }
        };
        timeoutDeadline.setTime(deadline.getTime());
        timeoutHandler.postDelayed(timeoutTask, delayMillis);
        return true;
    }

    public static ConnectListener getCallback() {
        return callback;
    }

    public static ConnectListener setCallback(ConnectListener callback2) {
        callback = callback2;
        return callback2;
    }

    public static BluetoothConnection getConnection() {
        return connection;
    }

    public static BluetoothConnection setConnection(BluetoothConnection connection2) {
        connection = connection2;
        return connection2;
    }

    public static Boolean setRequireSameDevice(Boolean requireSameDevice2) {
        requireSameDevice = requireSameDevice2;
        return requireSameDevice2;
    }

    /**
     * Same as scheduleDisconnect; the print listeners call it under this name.
     */
    public static boolean rescheduleDisconnect(boolean disconnect, long delayMillis, PrintCallback callback2) {
        return scheduleDisconnect(disconnect, delayMillis, callback2);
    }

    public static void showMessage(Activity activity, String message) {
        displayMessage(activity, message);
    }

    public static void connectWithCallback(Activity activity, String printerName, ConnectListener callback2) {
        connectDevice(activity, printerName, callback2);
    }

    /**
     * Does not stop at once: the stop is posted for 500 ms later, and no progress callback is
     * notified.
     */
    public static void disconnect() {
        disconnectAfterDelay(null);
    }

    /**
     * Runs 500 ms later on the current thread's looper, and a busy lock reposts the attempt for
     * another 500 ms. After every attempt, with or without a connection, the same-device rule is
     * cleared and the progress callback gets onSuccess.
     */
    public static void disconnectAfterDelay(final PrintCallback progressCallback) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BluetoothPrinter.getConnection() != null) {
                        // Lock is busy: try again later
                        if (!BluetoothPrinter.lock.tryLock()) {
                            BluetoothPrinter.disconnectAfterDelay(progressCallback);
                            return;
                        }
                        try {
                            // An exception from stop skips setConnection(null) and is swallowed by
                            // the outer catch.
                            BluetoothPrinter.getConnection().stop();
                            BluetoothPrinter.setConnection(null);
                        } finally {
                            try {
                                // Guarded so unlock runs only while this thread holds the lock;
                                // unlocking without holding it throws
                                // IllegalMonitorStateException.
                                if (BluetoothPrinter.lock.isHeldByCurrentThread()) {
                                    BluetoothPrinter.lock.unlock();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                BluetoothPrinter.setRequireSameDevice(false);
                PrintCallback progressCallback2 = progressCallback;
                if (progressCallback2 != null) {
                    progressCallback2.onSuccess();
                }
            }
        }, 500L);
    }

    public static void showResourceMessage(Activity activity, int messageResId) {
        AppUtils.showToast(activity, activity.getString(messageResId));
    }

    public static void displayMessage(Activity activity, String message) {
        AppUtils.showToast(activity, message);
    }
}
