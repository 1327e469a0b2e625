/*
 * Lists orders to be delivered as grouped rows on top of adapterOrderList. The first row of each
 * order carries a header: an identity row coloured by status with print and share buttons, then
 * notes, customer and delivery rows, a delivered toggle and a ready-time row. Every row carries a
 * detail view. An order's footer (discount, total, payment types) is drawn at the top of the next
 * order's first row, or after the final row. Toggling delivered queues an update through
 * ServerSync, reloads the data, then syncs, and only when there is no error sends a notification
 * and refreshes the list. Print and share pass the order through orderTableActivity's static
 * fields to its print menu.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.core.content.ContextCompat;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import app.entity.view.ColorTheme;
import app.entity.view.FormBuilder;
import app.entity.view.RecordForm;
import app.menu.FcmSender;
import app.menu.KitchenReports;
import app.menu.OrderSchemas;

public class adapterOrdersToBeDelivered extends adapterOrderList {
    public adapterOrdersToBeDelivered(Context context, RecordForm recordForm) {
        super(context, recordForm);
    }

    @Override
    public void addOrderHeader(int rIndex, LinearLayout linTr) {
        TableLayout customerTable = AppUtils.createTableLayout(getContext(),true);
        final int rid = AppUtils.parseInteger(getData().getString(rIndex, "rid"));
        String status = getData().getString(rIndex, "status");
        // Only the exact value "1" counts as delivered.
        final boolean delivered = getData().getString(rIndex, "delivered").equals("1");
        // A delivered order always uses colorFinish, whatever its status; otherwise
        // KitchenReports.statusColor chooses from the status.
        customerTable.setBackgroundColor(delivered ? ContextCompat.getColor(getContext(), R.color.colorFinish) : KitchenReports.statusColor(getContext(),status));
        linTr.addView(customerTable);
        TableRow tableRow = new TableRow(getContext());
        tableRow.setGravity(Gravity.CENTER_VERTICAL);
        customerTable.addView(tableRow);
        tableRow.addView(createIdentityView(rIndex));

        // The buttons go in the same table row as the identity view, aligned to the end.
        addRowButtons(rIndex, tableRow);
        addOrderNotesRow(rIndex, customerTable);

        ViewGroup customer = addCustomerRow(rIndex, customerTable);
        ViewGroup customerWindow = addDeliveryRow(rIndex, customerTable);
        // The delivery toggle goes in the customer row, or the delivery row if there is
        // none; with neither row there is no toggle and no info rows.
        if (customer==null) customer = customerWindow;
        if (customer !=null) {
            LinearLayout linearLayout = AppUtils.createHorizontalLayout(getContext());
            linearLayout.setLayoutParams(FormBuilder.createCellParams());
            customer.addView(linearLayout);
            ImageView deliveredV = ColorTheme.createIconView(getContext(), R.drawable.transparent_presset);
            linearLayout.addView(deliveredV);
            // The icon shows the action a tap will take: clear to cancel a delivered order, check
            // to mark it delivered.
            deliveredV.setImageResource(delivered ? R.drawable.ic_baseline_clear_white : R.drawable.ic_check_circle_white);
            deliveredV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the opposite of the state captured when the header was built. Until
                    // the list refreshes, repeated taps send the same value.
                    updateDeliveryStatus(""+rid, delivered?0:1);
                }
            });
            addReadyTimeRow(rIndex,customerTable);
        }
    }

    @Override
    public void addFooterRows(LinearLayout linTr, int rIndex) {
        TableLayout tableLayout = AppUtils.createTableLayout(getContext(),true);
        linTr.addView(tableLayout);

        // Footer order: discount row, total row, then payment type rows.
        addLabeledRow(rIndex, tableLayout, "discount");

        tableLayout.addView(createTotalRow(rIndex));
        addPaymentTypeRows(rIndex, tableLayout);
    }

    public final void addRowButtons(int rIndex, TableRow tableRow) {
        LinearLayout linPrinter = AppUtils.createHorizontalLayout(getContext());
        linPrinter.setLayoutParams(FormBuilder.createCellParams());
        linPrinter.setGravity(Gravity.END);
        tableRow.addView(linPrinter);

        ImageView print = ColorTheme.createIconView(getContext(), R.drawable.transparent_presset);
        linPrinter.addView(print);
        ImageView share = ColorTheme.createIconView(getContext(), R.drawable.transparent_presset);
        linPrinter.addView(share);

        // An invoice counts as present when invoiceId parses above 0. The result goes to
        // showPrintMenu as its second argument.
        boolean eInv = AppUtils.parseInteger(getData().getString(rIndex,"invoiceId"))>0;
        String rid = getData().getString(rIndex,"rid");
        // The menu title joins customer and id, e.g. customer "X" and rid "42" give "X - 42".
        final String temp = getData().getString(rIndex,"customer") + " - " + rid;

        print.setImageResource(R.drawable.ic_print_white);
        final boolean inv = eInv;
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTableActivity.orderRid = rid;
                orderTableActivity.kitchenPrintEnabled = true;
                orderTableActivity.ackText = temp;
                // Here the context only has to be a BaseActivity, unlike adapterOrderTable, which
                // casts to orderTableActivity.
                orderTableActivity.showPrintMenu((BaseActivity) getContext(), inv, null);
            }
        });
        share.setImageResource(R.drawable.ic_share_white);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTableActivity.orderRid = rid;
                orderTableActivity.kitchenPrintEnabled = false;
                orderTableActivity.ackText = temp;
                orderTableActivity.showPrintMenu((BaseActivity) getContext(), inv, null);
            }
        });
    }
    public final void updateDeliveryStatus(String rid, int delivered) {
        // When ServerSync.trySync returns true, nothing is queued, sent or reloaded.
        if (ServerSync.trySync(getContext())) return;

        ServerSync.sendTbRequest();
        // The delivered flag goes as VarChar "0" or "1" and the order id as Int; the starred
        // values are passed to ServerSync as written.
        ServerSync.createDeSimple("cafOrderUpdateDelivered")
                .addParam("@dTime", "*mTime", "DateTime").addParam("@dUid", "*uid", "Int")
                .addParam("@dUsr", "*usr", "VarChar").addParam("@delivered", ""+delivered, "VarChar")
                .addParam("@order_rid", ""+rid, "Int");

        // The action name follows the new state and is used both for the order update and for the
        // notification sent after the sync.
        String action=delivered==1?
                "order-order-delivered" : "order-order-delivered-cancel";

        OrderSchemas.sendOrderUpdate(getContext().getApplicationContext(),
                action, rid);

        ServerSync.sendTermCheck();
        FcmSender.loadKeyIfMissing();
        OrderSchemas.buildOrderFcm(getContext()).setMultiColumnValue("rid",rid).reload();
        getEntity().reload();
        final String capturedAction = action;
        // The cast requires this adapter to be used with an Activity context.
        new ServerSync().startSync((Activity) getContext(), new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                // After a failed sync neither the notification nor the refresh happens here; the
                // entity reload above has already run.
                if (ServerSync.getHasError()) return;
                FcmSender.sendOrderNotification(getContext().getApplicationContext(),
                        capturedAction, rid, getEntity().getName());
                adapterOrdersToBeDelivered.this.refresh();
            }
        });
    }

    @Override
    public View getView(int rIndex, View convertView, ViewGroup parent) {
        // Middle rows carry neither header nor footer, so a recycled view for them goes to
        // recycleRow. Group starts and the last row are rebuilt.
        boolean topRow = isGroupStart(rIndex);
        boolean bottomRow = isLastRow(rIndex);

        if (!topRow && !bottomRow && convertView!=null)
            return recycleRow(rIndex, convertView);

        LinearLayout container;
        if (convertView!=null) {
            container = (LinearLayout) convertView;
            container.removeAllViews();
        } else {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
        }

        if (topRow) {
            // The previous order's footer is drawn above the new header. For example, if order A
            // is rows 0–1, order B is rows 2–3 and row 3 is the last row, then row 2 draws A's
            // footer, B's header and its detail, and row 3 draws its detail and B's footer.
            if (rIndex>0) addFooterRows(container, rIndex-1);
            addOrderHeader(rIndex, container);
        }

        container.addView(createDetailView(rIndex));

        if (bottomRow) addFooterRows(container, rIndex);

        return container;
    }



}
