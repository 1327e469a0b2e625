/*
 * Bridges a connect result for an image print to the main thread: onConnected posts
 * ImageLoadRunnable to render and send, and onFailed shows the dialog and posts CompleteRunnable
 * to report onError.
 */
package app.entity.view;

import android.os.Handler;
import android.os.Looper;

public class ConnectCallback implements BluetoothPrinter.ConnectListener {
    public final ImagePrintTask task;

    public ConnectCallback(ImagePrintTask task) {
        this.task = task;
    }

    @Override
    public void onConnected() {
        new Handler(Looper.getMainLooper()).post(new ImageLoadRunnable(this));
    }

    @Override
    public void onFailed() {
        NetPrinter.showDialogSafe(this.task.activity);
        new Handler(Looper.getMainLooper()).post(new CompleteRunnable(this));
    }
}
