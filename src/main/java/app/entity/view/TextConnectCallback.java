/*
 * Sends plain text once the connection is up: under the BluetoothConnection.class lock it sets the
 * same-device rule, optionally initializes the printer, prints the text, feeds a line, optionally
 * cuts and beeps, then schedules the disconnect. onStart is posted to the main looper, while
 * onSuccess and onError are called on the current thread. Any exception shows its message,
 * disconnects and reports onError.
 */
package app.entity.view;

import android.os.Handler;
import android.os.Looper;

public class TextConnectCallback implements BluetoothPrinter.ConnectListener {
    public final TextPrintTask task;

    public TextConnectCallback(TextPrintTask task) {
        this.task = task;
    }

    @Override
    public void onConnected() {
        try {
            if (BluetoothPrinter.getConnection() == null) {
                return;
            }
            synchronized (BluetoothConnection.class) {
                BluetoothPrinter.setRequireSameDevice(this.task.requireSameDevice);
                if (this.task.resetFirst) {
                    BluetoothPrinter.getConnection().initPrinter();
                }
                BluetoothPrinter.getConnection().printText(this.task.text, "");
                BluetoothPrinter.getConnection().feedLine();
                if (this.task.cut) {
                    // cutMode 2 feeds and then cuts; any other value only cuts.
                    if (this.task.cutMode == 2) {
                        BluetoothPrinter.getConnection().feedAndCut();
                    } else {
                        BluetoothPrinter.getConnection().cutPaper();
                    }
                }
                if (this.task.beep) {
                    BluetoothPrinter.getConnection().beep();
                }
                if (this.task.progressCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new TextStartRunnable(this));
                }
                // The disconnect delay is half the character count in milliseconds, never below
                // 2000: 1000 characters give 2000 ms, 10000 give 5000.
                int duration = Math.max(this.task.text.length() / 2, 2000);
                // False means no disconnect was requested or a later one is already pending; both
                // are reported as onSuccess at once.
                if (!BluetoothPrinter.rescheduleDisconnect(this.task.requireSameDevice, duration, this.task.progressCallback)) {
                    if (this.task.progressCallback != null) {
                        this.task.progressCallback.onSuccess();
                    }
                }
            }
        } catch (Exception e) {
            BluetoothPrinter.showMessage(this.task.activity, e.getMessage());
            BluetoothPrinter.disconnect();
            if (this.task.progressCallback != null) {
                this.task.progressCallback.onError();
            }
        }
    }

    @Override
    public void onFailed() {
        // Unlike the image path, onError is called directly here, not posted.
        NetPrinter.showDialogSafe(this.task.activity);
        if (this.task.progressCallback != null) {
            this.task.progressCallback.onError();
        }
    }
}
