/*
 * Shows how many canceled orders fall into two age groups and lets the user delete the earlier
 * group. onCreate builds both summary rows and calls loadSummary(false). That queues a read of the
 * cafCanceledOrdersSummary entity and runs a server sync whose callback fills the rows via
 * refreshSummaryCounts. The delete button confirms first and then calls loadSummary(true), which
 * also queues a delete request from sendDeleteRequest and sends that ticket as a notification
 * after an error-free sync.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.entity.view.DataRows;
import app.entity.view.RecordForm;
import app.entity.view.TitledRow;

import app.menu.BaseActivity;
import app.menu.FcmSender;
import app.menu.TicketBuilder;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

public class canceledOrdersSummaryActivity extends BaseActivity {
    public final String entityName = "cafCanceledOrdersSummary";
    /**
     * Pixel sizes from 12dp and 8dp, set in onCreate before any summary row is created, because
     * createSummaryRow reads paddingSmall.
     */
    public int marginLarge, paddingSmall;
    public TitledRow recentSummary, earlierSummary;
    /**
     * Set by loadSummary(true) and read in that sync's completion callback; it stays null until a
     * delete has been requested.
     */
    public TicketBuilder deleteResult=null;

    /**
     * Builds a TitledRow with a localized title and a centered, bold, size-18 value view padded by
     * paddingSmall on every side.
     */
    public TitledRow createSummaryRow(int titleResId) {
        TitledRow row = new TitledRow(this);
        row.label.setText(getString(titleResId));
        row.getValueView().setGravity(Gravity.CENTER);
        row.getValueView().setTypeface(null, Typeface.BOLD);
        row.getValueView().setTextSize(18);
        row.getValueView().setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        return row;
    }
    /**
     * Reads the first cached row of the summary entity. orders1 fills the recent row and orders2
     * the earlier one, each defaulting to "0", so orders1 "5" shows 5, two spaces and the orders
     * word. With no rows, the current values stay as they are.
     */
    public final void refreshSummaryCounts() {
        DataRows drData = ServerSync.getDataStore().getRows(entityName);
        if (drData.getRowCount() == 0)
            return;
        Bundle b = drData.getBundle(0);
        String count = b.getString("orders1", "0");
        recentSummary.setValue(count + "  " + getString(R.string.orders));
        count = b.getString("orders2", "0");
        earlierSummary.setValue(count + "  " + getString(R.string.orders));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableHomeButton();
        marginLarge = AppUtils.dpToPx(this, 12);
        paddingSmall = AppUtils.dpToPx(this, 8);

        setTitle(getString(R.string.canceled_orders) + " - " + getString(R.string.summary));

        ViewGroup rootLayout = AppUtils.createVerticalLayout(this);

        TextView txt = AppUtils.createLabelView(this, R.string.the_numbers_below_were_created, 0);
        AppUtils.setMargins(txt, marginLarge, marginLarge, marginLarge, marginLarge);
        rootLayout.addView(txt);

        recentSummary = createSummaryRow(R.string.orders_canceled_in_the_last_60_days);
        rootLayout.addView(recentSummary.container);

        earlierSummary = createSummaryRow(R.string.orders_canceled_on_earlier_dates);
        rootLayout.addView(earlierSummary.container);

        // Only the earlier row is restyled, with a bordered wrap-content value, 3dp side and
        // bottom margins, a 15dp top margin (margin2*5) and centered gravity. It also receives the
        // delete button below.
        AppUtils.setWrapContent(earlierSummary.getValueView());
        AppUtils.setBorder(earlierSummary.getValueView(), Color.WHITE);
        AppUtils.setBorderDefault(earlierSummary.container);
        int margin2=AppUtils.dpToPx(this, 3);
        AppUtils.setMargins(earlierSummary.container, margin2, margin2*5, margin2, margin2);
        earlierSummary.container.setPadding(0, 0, 0, 0);
        earlierSummary.container.setGravity(Gravity.CENTER);

        View view = AppUtils.createTextViewRes(this, R.string.delete, R.drawable.continueview);

        AppUtils.setMargins(view, 0, marginLarge, 0, marginLarge);
        earlierSummary.container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only when the user answers yes; no just closes the dialog.
                new AlertDialog.Builder(canceledOrdersSummaryActivity.this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.this_action_cannot_be_undone_do_you_want_to_continue)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadSummary(true);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        setContentView(rootLayout);
        loadSummary(false);
    }
    public final void loadSummary(final boolean isDelete) {
        // When trySync returns true, nothing is queued and no sync is run.
        if (ServerSync.trySync(this))
            return;
        // For a delete, the delete items and the ticket are queued ahead of the summary read, so
        // they go out in the same runSync.
        if (isDelete){
            ServerSync.sendTbRequest();
            ServerSync.createDeSimple("cafCanceledOrdersSummaryDelete");
            deleteResult=sendDeleteRequest();
            ServerSync.sendTermCheck();
            FcmSender.loadKeyIfMissing();
        }
        ServerSync.createDrSimple(entityName);
        new ServerSync().runSync(this, false, new ServerSync.SyncCallback() {
            public void onComplete() {
                // Counts are refreshed, and the delete notification sent, only when the sync
                // reports no error.
                if (!ServerSync.getHasError()){
                    if (isDelete)
                        FcmSender.sendNotification(getApplicationContext(), deleteResult);
                    refreshSummaryCounts();
                }
            }
        });
    }

    /**
     * Builds a ticket with the order-delete type, a confirmation message and the entity name. It
     * turns the ticket into a RecordForm whose rows are filled from it and prepares the insert
     * request. The builder is returned so it can later be sent as a notification.
     */
    public final TicketBuilder sendDeleteRequest() {
        TicketBuilder mail = new TicketBuilder()
                .addDeviceInfo(this)
                .putHeader("typ", "order-delete")
                .putHeader("ack", getString(R.string.orders_canceled_on_previous_dates_have_been_deleted))
                .putDetail("ent", entityName)
                .putDetail("oty", "1");
        RecordForm entity = mail.loadLogs(this);
        entity.reset(this);
        mail.fillRows(entity);
        entity.fillInsertRequest();
        return mail;
    }

}
