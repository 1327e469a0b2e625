/*
 * Receives push data messages and refreshes the screen dMainActivity marks for refreshing.
 * onMessageReceived filters messages on the calling thread and hands the rest to a new thread.
 * refreshFromMessage then refreshes at once, delays and merges refreshes on the kitchen screen
 * through the shared main-looper handler, or sets dMainActivity's refresh flag when no screen is
 * registered.
 */
package biz.taldarel.caferestoran;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.menu.NoticeHelper;

import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.dMainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Posts to the main looper; also the lock that guards pendingRefresh.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest delayed kitchen refresh; each new message replaces it, so only the newest one fires.
     */
    public static Runnable pendingRefresh = null;

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // Messages without data are ignored. Also skipped: messages whose "snd" equals this
        // device's saved token, any that arrive while dMainActivity has no instance, and, once a
        // role id is set, those whose "pid" names another role. A missing "pid" passes.
        if(message.getData() != null && message.getData().size() != 0) {
            String snd = message.getData().get("snd");
            if(snd != null && ServerSync.getToken(getApplicationContext()).equals(snd))
                return;
            if (dMainActivity.getInstance() == null)
                return;
            if (!ServerSync.getRoleId().equals("")) {
                String pid = message.getData().get("pid");
                if (pid != null && !ServerSync.getRoleId().equals(pid))
                    return;
            }
            new Thread() {
                public void run() {
                    refreshFromMessage(message);
                }
            }.start();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The saved token is what later "snd" values are compared against.
        ServerSync.saveToken(getApplicationContext(), token);
    }

    public final void refreshFromMessage(RemoteMessage message) {
        BaseActivity activity = dMainActivity.getRefreshActivity();
        try {
            if(activity != null) {
                // Order table and customer screens also receive the message fields as a Bundle
                // through NoticeHelper, then fall to the immediate refresh below.
                if (activity instanceof orderTableActivity || activity instanceof orderCustomerActivity) {
                    Bundle bundle = new Bundle();
                    for (String key : message.getData().keySet()) {
                        bundle.putString(key, message.getData().get(key));
                    }
                    NoticeHelper.setPendingData(bundle);
                }
                if(activity instanceof kitchenActivity) {
                    // Each message cancels the previous pending refresh and schedules a new one
                    // 3000 ms out. A burst with gaps under 3 s therefore yields one refresh, 3 s
                    // after the last message, run on its own thread.
                    synchronized (mainHandler) {
                    Runnable pending = pendingRefresh;
                    if(pending != null) {
                        try {mainHandler.removeCallbacks(pending);} catch (Exception ignored){}
                    }
                        pendingRefresh = new Runnable() {
                            @Override
                            public void run() {
                                new Thread() {
                                    public void run() {
                                        activity.refreshList();
                                    }
                                }.start();
                            }
                        };
                    mainHandler.postDelayed(pendingRefresh, 3000);
                    }
                }
                else
                    activity.refreshList();
                dMainActivity.setRefresh(false);
            }
            else {
                dMainActivity.setRefresh(true);
            }
        }
        catch (Exception ex) {
            // Errors are reported only when there is an activity to report through; otherwise they
            // are dropped.
            if(activity != null) {
                ServerSync.reportException(activity, ex, "getFcmError: \n Main: " + main.class.getName() +
                        "\n RefreshActivity: " + dMainActivity.getRefreshActivity() + "\n isRefresh: " + dMainActivity.isRefresh());
            }
        }
    }
}
