/*
 * Holds one process-wide single-thread executor and a Handler on the main looper, so background
 * tasks run one at a time in the order they were submitted and can post results back to the UI
 * thread.
 */
package app.entity.view;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    // Instance duy nhất (singleton)
    public static final TaskExecutor instance = new TaskExecutor();

    // Executor cho background thread
    public ExecutorService executor;

    // Handler để đẩy task về UI thread
    public Handler mainHandler;

    public TaskExecutor() {
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
