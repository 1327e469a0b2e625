/*
 * Base for work that runs on the shared single background thread and then reports on the main
 * thread. execute calls runInBackground on the executor, then posts onSuccess, or handleError if
 * it threw, to the main Handler. Subclasses override only the hooks they need.
 */
package app.entity.view;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

public abstract class UiTask {

    public final Activity activity;

    public UiTask(Activity activity) {
        this.activity = activity;
    }

    public void runInBackground() {
        // Để trống mặc định
    }

    public void onSuccess() {
        // Để trống mặc định
    }

    /**
     * By default the exception is reported with an empty note and its message is shown as a toast;
     * with a null activity nothing happens.
     */
    public void handleError(Exception e) {
        if (activity != null) {
            ServerSync.reportException(activity, e, "");
            AppUtils.showToast(activity, e.getMessage());
        }
    }

    public void execute() {
        ExecutorService executor = TaskExecutor.getInstance().getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runInBackground();
                    TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            handleError(e);
                        }
                    });
                }
            }
        });
    }
}
