/*
 * Keeps one pending notice bundle in a static field until an activity can show it.
 * showPendingNotice builds the acknowledgement text from that bundle with TicketBuilder and checks
 * canShowNotice against the current screen and the order type. If both pass, it shows a small
 * popup near the bottom that hides itself after five seconds. Tapping the popup opens
 * detailLogsActivity with a copy of the bundle. setPendingData queues the next notice.
 */
package app.menu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.detailLogsActivity;
import biz.taldarel.caferestoran.main;
import biz.taldarel.caferestoran.orderCustomerActivity;
import biz.taldarel.caferestoran.orderTableActivity;

import biz.taldarel.lib.AppUtils;

import app.entity.view.ColorTheme;

public abstract class NoticeHelper {
    public static Bundle pendingData = null;

    /**
     * Returns false when all eight main flags are cleared and flagLowerC1 is set. Screens that are
     * not one of the two order screens pass. The table order screen passes unless startOrder is
     * "2", and the customer order screen passes unless it is "1". For example, orderTableActivity
     * with startOrder "2" gives false.
     */
    public static boolean canShowNotice(biz.taldarel.lib.BaseActivity activity, String startOrder) {
        if (!main.flagLowerR0 && !main.flagLowerU0 && !main.flagLowerX0 && !main.flagLowerY0
                && !main.flagH0 && !main.flagI0 && !main.flagJ0 && !main.flagK0 && main.flagLowerC1) {
            return false;
        }
        boolean isCustomerOrder = activity instanceof orderCustomerActivity;
        boolean isTableOrder = activity instanceof orderTableActivity;
        return (!isCustomerOrder && !isTableOrder)
                || (!startOrder.equals("2") && isTableOrder)
                || (!startOrder.equals("1") && isCustomerOrder);
    }

    public static void showPendingNotice(biz.taldarel.lib.BaseActivity activity) {
        // A bundle without "ack" is left pending.
        if (pendingData != null && pendingData.containsKey("ack")) {
            TicketBuilder builder = new TicketBuilder().parseBundle(pendingData);
            // Returning here keeps pendingData, so a later call from another screen can still show
            // it.
            if (!canShowNotice(activity, builder.getOrderType()))
                return;
            String text = builder.buildAckText(activity);
            // An empty text shows nothing, but the pending data is still cleared below.
            if (!text.equals(""))
                showNoticePopup(activity, text, (Bundle) pendingData.clone());
            pendingData = null;
        }
    }

    public static void showNoticePopup(final biz.taldarel.lib.BaseActivity activity, String text, final Bundle data) {
        final TableLayout popupTable = AppUtils.createTableLayout(activity, true);
        popupTable.setBackgroundColor(Color.DKGRAY);
        TableRow row = new TableRow(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        popupTable.addView(row);
        TextView message = ColorTheme.createTextView(activity);
        message.setTextColor(Color.WHITE);
        ColorTheme.setViewWeight(message);
        message.setText(text);
        row.addView(message);
        ImageView icon = ColorTheme.createImageView(activity, R.drawable.transparent_presset);
        row.addView(icon);
        icon.setImageResource(R.drawable.ic_info_outline_white);
        // The popup is 140 by 50 sp and not focusable, so the activity keeps its input focus.
        final PopupWindow popup = new PopupWindow(popupTable,
                AppUtils.spToPx(activity, 140),
                AppUtils.spToPx(activity, 50),
                false
        );
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // The tag records whether the popup is currently shown; the runnable below flips it.
        popupTable.setTag(false);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Shows the popup, then runs again after 5 seconds to hide it
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The second run, posted five seconds later, finds the tag true and hides the
                    // popup.
                    if ((boolean) popupTable.getTag()) {
                        popupTable.setTag(false);
                        popup.dismiss();
                        handler.removeCallbacks(this);
                    } else {
                        popupTable.setTag(true);
                        popup.showAtLocation(activity.getContentView(), Gravity.BOTTOM, 10, 10);
                        // Runs the same runnable again after 5000 ms to take the hide branch.
                        handler.postDelayed(this, 5000);
                    }
                } catch (Exception ex) {

                }
            }
        });
        popupTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // The log screen reads the row from a static field, so it is set before the
                // activity starts.
                detailLogsActivity.selectedRow = data;
                activity.startActivity(new Intent(view.getContext(), detailLogsActivity.class));
            }
        });
    }

    public static void setPendingData(Bundle bundle) {
        pendingData = bundle;
    }
}
