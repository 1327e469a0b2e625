package app.entity.view;

/**
 * Posted on connect failure so that onError reaches the progress callback on the main thread.
 */
public class CompleteRunnable implements Runnable {
    public final ConnectCallback connectCallback;

    public CompleteRunnable(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public void run() {
        if (this.connectCallback.task.progressCallback != null) {
            this.connectCallback.task.progressCallback.onError();
        }
    }
}
