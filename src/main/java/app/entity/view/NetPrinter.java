/*
 * Static coordinator for printing to a network printer through one shared WifiSender. printText
 * and printHtml check the strict-mode address, then queue a UiTask whose background step calls
 * connectPrinter with a callback for that job. The shared statusListener resolves that callback
 * exactly once with onConnected or onFailed and then clears it. The connected callback writes data
 * and packet commands while holding a lock on WifiSender.class. In strict mode, startTimeout
 * schedules finishAfterDelay, which disconnects, drops the sender and resets strictMode once the
 * job should be done.
 */
package app.entity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import biz.taldarel.lib.AppUtils;

import java.util.Date;

@SuppressWarnings("ALL")
public abstract class NetPrinter {

    /**
     * Created lazily by ensurePrinter and set to null by finishAfterDelay, so the next job after
     * cleanup builds a fresh sender.
     */
    public static WifiSender printer = null;
    /**
     * The receiver of the pending connect outcome; the listener clears it after one call, so a
     * later state change cannot fire the same job twice.
     */
    public static volatile BluetoothPrinter.ConnectListener callback = null;

    public static WifiSender getPrinter() {
        return printer;
    }
    public static WifiSender setPrinter(WifiSender printer) {
        NetPrinter.printer = printer;
        return printer;
    }
    public static BluetoothPrinter.ConnectListener getCallback() {
        return callback;
    }
    public static BluetoothPrinter.ConnectListener setCallback(BluetoothPrinter.ConnectListener callback) {
        NetPrinter.callback = callback;
        return callback;
    }

    public static final WifiSender.WifiListener statusListener = new WifiSender.WifiListener() {
        @Override
        public void onStateChanged(int state) {
            // state 4 reports a working connection, any other state a failure
            if(state == 4){
                // The callback is cleared after one call, and the connection is left open for the
                // job to use.
                if(getCallback() != null) {
                    getCallback().onConnected();
                    setCallback(null);
                }
            }else{
                // Any other state closes the sender before failure is reported.
                if(getPrinter() != null)
                    getPrinter().disconnect();
                if(getCallback() != null) {
                    getCallback().onFailed();
                    setCallback(null);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            // Only these two codes end the connection and fail the pending job; every other code
            // is ignored.
            if(errorCode == 1005 || errorCode == 1009){
                if(getPrinter() != null)
                    getPrinter().disconnect();
                if(getCallback() != null) {
                    getCallback().onFailed();
                    setCallback(null);
                }
            }
        }
    };

    /**
     * Set from the job's flag when it starts sending and reset by finishAfterDelay; while true,
     * strict jobs for a different address are refused.
     */
    public static Boolean strictMode = false;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Runnable timeoutTask = null;
    /**
     * The due time of the pending timeout; startTimeout only ever moves it later.
     */
    public static final Date lastTimeout = new Date();
    /**
     * Address opened by the error dialog's extra button; when null or empty, that button is not
     * shown.
     */
    public static String storedName = null;

    public static void ensurePrinter() {
        if (printer == null)
            printer = new WifiSender(statusListener);
    }

    public static void connectPrinter(final Activity activity, final String address, final BluetoothPrinter.ConnectListener callback) {
        // A job waits until the previous job's connect has reported and the listener has cleared
        // its callback, so that callback is not overwritten and its job still runs.
        while (NetPrinter.callback != null) SystemClock.sleep(20);
        ensurePrinter();
        NetPrinter.callback = callback;

        // If the sender is already connected to this same address, the callback is cleared and
        // fires at once on this thread. Otherwise the address goes to the sender's sendText, and
        // the outcome is left to statusListener.
        if (NetPrinter.callback != null && printer != null && printer.connected && printer.getLastText().equals(address)) {
            NetPrinter.callback = null;
            callback.onConnected();
        } else {
            try {
                ensurePrinter();
                printer.sendText(address);
            }catch (Exception e){
                showDialogSafe(activity);
            }
        }
    }

    public static void showDialogSafe(final Activity activity) {
        // The dialog is shown directly on the main thread; from any other thread it is posted to
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showDialog(activity);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showDialog(activity);
                }
            });
        }
    }

    public static void showMessage(Activity activity, String message) {
        AppUtils.showToast(activity, message);
    }

    public static void showResource(Activity activity, int resId) {
        AppUtils.showToast(activity, activity.getString(resId));
    }

    public static void showError(Activity activity, String message) {
        AppUtils.showToast(activity, message);
    }

    public static void connectForJob(Activity activity, String address, BluetoothPrinter.ConnectListener callback) {
        connectPrinter(activity, address, callback);
    }

    public static boolean scheduleTimeout(boolean strictMode, long delay, BluetoothPrinter.PrintCallback progress) {
        return startTimeout(strictMode, delay, progress);
    }

    public static void clearCallback() {
        // Passing null runs the cleanup without any onSuccess report.
        finishAfterDelay(null);
    }

    public static void finishAfterDelay(final BluetoothPrinter.PrintCallback progress) {
        // new Handler() binds to the calling thread's looper, so the caller needs one; the cleanup
        // runs 200 ms later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetPrinter.getPrinter() != null) {
                        NetPrinter.getPrinter().disconnect();
                        NetPrinter.setPrinter(null);
                    }
                }catch (Exception e){}
                // strictMode is reset even if disconnecting threw, so later jobs are no longer
                // checked against the address.
                setStrictMode(false);
                if (progress != null) {
                    progress.onSuccess();
                }
            }
        }, 200);
    }

    public static Boolean setStrictMode(Boolean strictMode) {
        NetPrinter.strictMode = strictMode;
        return strictMode;
    }

    public static void showDialogNow(final Activity activity) {
        showDialog(activity);
    }

    public static void showDialog(final Activity activity) {
        // Any exception while building or showing the dialog is swallowed, so callers never see a
        // failure from it.
        try {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog.Builder builder1 = builder
                .setTitle(StringResources.TITLE_ERROR)
                .setMessage(StringResources.MESSAGE_ERROR);
        // With a stored address the dialog offers open-link and cancel; otherwise it has only an
        // OK button.
        if (storedName != null && !storedName.equals(""))
            builder1.setPositiveButton(StringResources.BUTTON_OPEN_LINK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppUtils.openUrl(activity, storedName);
                }
            })
                .setNegativeButton(StringResources.BUTTON_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        else
            builder1.setPositiveButton(StringResources.BUTTON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        AlertDialog dialog = builder1.create();
        dialog.show();

        }catch (Exception e){}
    }

    public static Boolean print(Activity activity, String address, String html, int widthBytes, boolean packetFlag, int packetType, boolean strictMode, boolean sendPacketBFlag, boolean sendPacketEFlag, BluetoothPrinter.PrintCallback progress) {
        return printHtml(activity, address, html, widthBytes, packetFlag, packetType, strictMode, sendPacketBFlag, sendPacketEFlag, progress);
    }

    public static Boolean printHtml(final Activity activity, final String address, final String html, final int widthBytes, final boolean packetFlag, final int packetType, final boolean strictMode, final boolean sendPacketBFlag, final boolean sendPacketEFlag, final BluetoothPrinter.PrintCallback progress) {
        // Refused only when this job and the current state are both strict and the sender's last
        // text differs from address; false means nothing was queued.
        if(strictMode && NetPrinter.strictMode && !printer.getLastText().equals(address)) {
            showResource(activity, StringResources.MSG_STRICT_MODE_MISMATCH);
            return false;
        }

        // activity is passed twice: as the UiTask activity used by handleError, and as
        // hostActivity for dialogs, toasts and rendering.
        new BitmapPrintTask(activity, activity, address, widthBytes, html, strictMode, sendPacketEFlag, packetFlag, packetType, sendPacketBFlag, progress).execute();
        return true;
    }

    /**
     * Queued job for an HTML print; its background step only requests the connection, and the work
     * continues in BitmapPrintCallback when the listener reports.
     */
    private static class BitmapPrintTask extends UiTask {
        private final Activity hostActivity;
        private final String address;
        private final int widthBytes;
        private final String html;
        private final boolean strictMode;
        private final boolean sendPacketEFlag;
        private final boolean packetFlag;
        private final int packetType;
        private final boolean sendPacketBFlag;
        private final BluetoothPrinter.PrintCallback progressCallback;

        private BitmapPrintTask(Activity activity, Activity hostActivity, String address, int widthBytes, String html, boolean strictMode, boolean sendPacketEFlag, boolean packetFlag, int packetType, boolean sendPacketBFlag, BluetoothPrinter.PrintCallback progressCallback) {
            super(activity);
            this.hostActivity = hostActivity;
            this.address = address;
            this.widthBytes = widthBytes;
            this.html = html;
            this.strictMode = strictMode;
            this.sendPacketEFlag = sendPacketEFlag;
            this.packetFlag = packetFlag;
            this.packetType = packetType;
            this.sendPacketBFlag = sendPacketBFlag;
            this.progressCallback = progressCallback;
        }

        @Override
        public void runInBackground() {
            // This returns once the connect is requested, so UiTask runs onSuccess before any
            // printing has happened.
            NetPrinter.connectForJob(hostActivity, address, new BitmapPrintCallback(this));
        }
    }

    private static class BitmapPrintCallback implements BluetoothPrinter.ConnectListener {
        private final BitmapPrintTask task;

        private BitmapPrintCallback(BitmapPrintTask task) {
            this.task = task;
        }

        @Override
        public void onConnected() {
            // Rendering the HTML is moved onto the main looper, whatever thread reports the
            // connection.
            new Handler(Looper.getMainLooper()).post(new BitmapRenderTask(this));
        }

        @Override
        public void onFailed() {
            // On failure the error dialog is shown, the 200 ms cleanup is scheduled, and onError
            // is posted to the main looper.
            NetPrinter.showDialogSafe(task.hostActivity);
            NetPrinter.clearCallback();
            new Handler(Looper.getMainLooper()).post(new FinishRunnable(this));
        }
    }

    private static class BitmapRenderTask implements Runnable {
        private final BitmapPrintCallback callback;

        private BitmapRenderTask(BitmapPrintCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // widthBytes counts bytes of 8 dots each; for example, 48 bytes give a render width of
            // 384 px.
            int widthPx = callback.task.widthBytes * 8;
            HtmlRenderer.renderSafely(callback.task.hostActivity, callback.task.html, widthPx, new BitmapReadyListener(this, widthPx));
        }
    }

    private static class BitmapReadyListener implements HtmlRenderer.RenderCallback {
        private final BitmapRenderTask renderTask;
        private final int targetWidth;

        private BitmapReadyListener(BitmapRenderTask renderTask, int targetWidth) {
            this.renderTask = renderTask;
            this.targetWidth = targetWidth;
        }

        @Override
        public void onRendered(Bitmap bitmap) {
            try {
                // If cleanup has already cleared the sender, the bitmap is dropped and no progress
                // callback fires.
                if (getPrinter() == null) return;
                // The class lock keeps this job's bytes and packets from interleaving with a text
                // job writing through the same sender.
                synchronized (WifiSender.class) {
                    setStrictMode(renderTask.callback.task.strictMode);
                    int rawHeight = bitmap.getHeight();
                    int rawWidth = bitmap.getWidth();
                    // Height is scaled by the same ratio as the width; for example, a 768x2000
                    // bitmap at target 384 gives a height of 1000.
                    int scaledHeight = (int) ((long) rawHeight * targetWidth / rawWidth);
                    Bitmap scaled = HtmlRenderer.scaleToSize(bitmap, targetWidth, scaledHeight);
                    Bitmap mono = HtmlRenderer.toMonochrome(scaled, 128);
                    byte[] data = HtmlRenderer.toEscPosBytes(mono);

                    // The command order is fixed: optional E, the image bytes, a printer reset, F,
                    // then optionally D or A, and optionally B.
                    if (renderTask.callback.task.sendPacketEFlag)
                        getPrinter().sendPacketE();
                    getPrinter().sendBytes(data);
                    getPrinter().sendBytes(PrinterCommands.initPrinter());
                    getPrinter().sendPacketF();

                    if (renderTask.callback.task.packetFlag) {
                        // packetType 2 selects D; any other value selects A.
                        if (renderTask.callback.task.packetType == 2)
                            getPrinter().sendPacketD();
                        else
                            getPrinter().sendPacketA();
                    }
                    if (renderTask.callback.task.sendPacketBFlag)
                        getPrinter().sendPacketB();

                    if (renderTask.callback.task.progressCallback != null)
                        renderTask.callback.task.progressCallback.onStart();

                    // The delay grows with the payload; for example, 9000 image bytes give 3000 ms
                    // before cleanup.
                    int delay = data.length / 3;
                    // scheduleTimeout returns false for a job without strict mode, or when an
                    // equal or later timeout is already pending; in both cases onSuccess follows the
                    // onStart above.
                    if (!NetPrinter.scheduleTimeout(renderTask.callback.task.strictMode, delay, renderTask.callback.task.progressCallback)) {
                        if (renderTask.callback.task.progressCallback != null)
                            renderTask.callback.task.progressCallback.onSuccess();
                    }
                }
            } catch (OutOfMemoryError error) {
                // Only OutOfMemoryError is caught here; it shows a toast and schedules no cleanup.
                NetPrinter.showError(renderTask.callback.task.hostActivity, error.getMessage());
            }
        }

        @Override
        public void onError(String message) {
            // A render failure shows the message and schedules the 200 ms cleanup without
            // notifying progress.
            NetPrinter.showError(renderTask.callback.task.hostActivity, message);
            NetPrinter.clearCallback();
        }
    }

    /**
     * Posted to the main looper after a failed connect, so a bitmap job's onError runs on the
     * main thread.
     */
    private static class FinishRunnable implements Runnable {
        private final BitmapPrintCallback callback;

        private FinishRunnable(BitmapPrintCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback.task.progressCallback != null)
                callback.task.progressCallback.onError();
        }
    }

    public static boolean printText(final Activity activity, final String address, final String text, final boolean packetFlag, final int packetType, final boolean strictMode, final boolean sendPacketBFlag, final boolean sendPacketEFlag,final BluetoothPrinter.PrintCallback progress) {
        // This is the same strict-mode address check as printHtml.
        if(strictMode && NetPrinter.strictMode && !printer.getLastText().equals(address)) {
            showResource(activity, StringResources.MSG_STRICT_MODE_MISMATCH);
            return false;
        }
        new TextPrintTask(activity, activity, address, strictMode, sendPacketEFlag, text, packetFlag, packetType, sendPacketBFlag, progress).execute();
        return true;
    }

    private static class TextPrintTask extends UiTask {
        private final Activity hostActivity;
        private final String address;
        private final boolean strictMode;
        private final boolean sendPacketEFlag;
        private final String text;
        private final boolean packetFlag;
        private final int packetType;
        private final boolean sendPacketBFlag;
        private final BluetoothPrinter.PrintCallback progressCallback;

        private TextPrintTask(Activity activity, Activity hostActivity, String address, boolean strictMode, boolean sendPacketEFlag, String text, boolean packetFlag, int packetType, boolean sendPacketBFlag, BluetoothPrinter.PrintCallback progressCallback) {
            super(activity);
            this.hostActivity = hostActivity;
            this.address = address;
            this.strictMode = strictMode;
            this.sendPacketEFlag = sendPacketEFlag;
            this.text = text;
            this.packetFlag = packetFlag;
            this.packetType = packetType;
            this.sendPacketBFlag = sendPacketBFlag;
            this.progressCallback = progressCallback;
        }

        @Override
        public void runInBackground() {
            NetPrinter.connectForJob(hostActivity, address, new TextPrintCallback(this));
        }
    }

    private static class TextPrintCallback implements BluetoothPrinter.ConnectListener {
        private final TextPrintTask task;

        private TextPrintCallback(TextPrintTask task) {
            this.task = task;
        }

        @Override
        public void onConnected() {
            // This runs on whatever thread invokes the callback; unlike the bitmap path it sends
            // directly, and only onStart is moved to the main looper.
            try {
                if (getPrinter() == null) return;
                synchronized (WifiSender.class) {
                    setStrictMode(task.strictMode);
                    if (task.sendPacketEFlag)
                        getPrinter().sendPacketE();

                    // The text goes to the sender along with the GBK charset name.
                    getPrinter().sendFile(task.text, "GBK");
                    getPrinter().sendPacketF();

                    if (task.packetFlag) {
                        if (task.packetType == 2)
                            getPrinter().sendPacketD();
                        else
                            getPrinter().sendPacketA();
                    }
                    if (task.sendPacketBFlag)
                        getPrinter().sendPacketB();

                    // onStart is posted, so it can run after the timeout below has been scheduled.
                    if (task.progressCallback != null)
                        new Handler(Looper.getMainLooper()).post(new SuccessRunnable(this));

                    // The delay counts characters, not encoded bytes; for example, 600 characters
                    // give 200 ms.
                    int delay = task.text.length() / 3;
                    if (!NetPrinter.scheduleTimeout(task.strictMode, delay, task.progressCallback)) {
                        if (task.progressCallback != null)
                            task.progressCallback.onSuccess();
                    }
                }
            } catch (Exception e) {
                // Any exception while sending shows its message, schedules cleanup and reports
                // onError.
                NetPrinter.showError(task.hostActivity, e.getMessage());
                NetPrinter.clearCallback();
                if (task.progressCallback != null)
                    task.progressCallback.onError();
            }
        }

        @Override
        public void onFailed() {
            // Unlike the bitmap path, onError is called directly on the thread reporting the
            // failure.
            NetPrinter.showDialogSafe(task.hostActivity);
            NetPrinter.clearCallback();
            if (task.progressCallback != null)
                task.progressCallback.onError();
        }
    }

    /**
     * Posted only when progressCallback is non-null, so run does not check it again.
     */
    private static class SuccessRunnable implements Runnable {
        private final TextPrintCallback callback;

        private SuccessRunnable(TextPrintCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.task.progressCallback.onStart();
        }
    }

    /**
     * Returns false without scheduling for a job without strict mode. Otherwise a later due time
     * cancels the pending run and posts a new Runnable for this job, and true is returned.
     */
    public static boolean startTimeout(boolean strictMode, final long msecond, final BluetoothPrinter.PrintCallback  progress) {
        if(!strictMode) return false;
        Date newDate = new Date();
        newDate.setTime(newDate.getTime() + msecond);
        // A pending timeout is kept unless the new one ends later; for example, with 5 s left, a 2
        // s request returns false and a 7 s request replaces it.
        if(timeoutTask != null && newDate.getTime() <= lastTimeout.getTime())
            return false;
        if(timeoutTask != null)
            mainHandler.removeCallbacks(timeoutTask);
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                finishAfterDelay(progress);
            }
        };

        // Records the new due time for the next comparison.
        lastTimeout.setTime(newDate.getTime());
        mainHandler.postDelayed(timeoutTask, msecond);
        return true;
    }

    public static String getStoredName() {
        return storedName;
    }

    public static void configure(String storedName) {
        NetPrinter.storedName = storedName;
    }
}
