/*
 * Calls the task's onStart when run; TextConnectCallback posts it to the main looper only when
 * progressCallback is non-null.
 */
package app.entity.view;

public class TextStartRunnable implements Runnable {
    public final TextConnectCallback textConnectCallback;

    public TextStartRunnable(TextConnectCallback textConnectCallback) {
        this.textConnectCallback = textConnectCallback;
    }

    @Override
    public void run() {
        this.textConnectCallback.task.progressCallback.onStart();
    }
}
