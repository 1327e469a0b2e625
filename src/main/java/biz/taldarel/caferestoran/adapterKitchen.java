/*
 * Renders kitchen order lines as list items and lets staff move a single line, or a whole order,
 * through status values by tapping buttons. getView draws an order header above the first row of
 * each rid, then a detail row for every line. The header holds print, share, title and status
 * views, an optional mark-all-ready button and an optional notes block. Every status button goes
 * through changeStatusLocked, which uses the static kitchenLock to drop taps while a change is
 * running. It then calls sendStatusChange, which queues the server update, reloads order and
 * entity data, runs the ServerSync queue, and on success sends a notification and refreshes the
 * list.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.entity.view.ColorTheme;
import app.entity.view.DataRows;
import app.entity.view.DateRanges;
import app.entity.view.RecordForm;

import app.menu.FcmSender;
import app.menu.KitchenReports;
import app.menu.OrderSchemas;
import app.menu.PrinterSettings;
import app.menu.ReceiptFormatter;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class adapterKitchen extends app.entity.view.DataTableAdapter {

    public adapterKitchen(Context context, RecordForm record) {
        super(context, record);
    }

    /**
     * Static, so one lock is shared by every adapter instance in the process; it is held only for
     * the duration of changeStatusLocked.
     */
    public static final ReentrantLock kitchenLock = new ReentrantLock();

    public @Override
    View getView(final int position, View convertView,
                 ViewGroup parent) {
        LinearLayout lnrListelement;
        // A recycled container is emptied and rebuilt from scratch; its vertical orientation was
        // set when it was first created, so it is not set again here.
        if (convertView != null) {
            lnrListelement = (LinearLayout) convertView;
            lnrListelement.removeAllViews();
        } else {
            lnrListelement = new LinearLayout(getContext());
            lnrListelement.setOrientation(LinearLayout.VERTICAL);
        }
        // Both values are final because the click listeners below capture them and use them when a
        // button is tapped later.
        final String dRid = getData().getValue(position, "dRid");
        final String rid = getData().getValue(position, "rid");
        // The header is drawn only where rid differs from the previous row, so rows of one order
        // must be adjacent in the data. Example: rids 5, 5, 7 give headers at positions 0 and 2
        // only.
        if (position == 0 || !rid.equals(getData().getValue(position - 1, "rid"))) {
            final String status = getData().getValue(position, "status");
            TableLayout tblOrderDetails = AppUtils.createTableLayout(getContext(), true);
            tblOrderDetails.setBackgroundColor(KitchenReports.statusColor(getContext(), status));
            lnrListelement.addView(tblOrderDetails);
            {
                TableRow tblrw = new TableRow(getContext());
                tblrw.setGravity(Gravity.CENTER_VERTICAL);
                tblOrderDetails.addView(tblrw);
                {
                    ImageView imgClose = ColorTheme.createImageButton(getContext(), R.drawable.transparent_presset);
                    tblrw.addView(imgClose);
                    imgClose.setImageResource(R.drawable.ic_print_white);
                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getOrderRows(position) runs at click time and collects every row
                            // sharing this rid; the printer comes from the entity's cafPrint_rid
                            // value.
                            ReceiptFormatter.tryPrintLocked(((BaseActivity) getContext()), getOrderRows(position), false, false, true, getEntity().getMultiColumnValue("cafPrint_rid"), true, null);
                        }

                    });
                    imgClose = ColorTheme.createImageButton(getContext(), R.drawable.transparent_presset);
                    tblrw.addView(imgClose);
                    imgClose.setImageResource(R.drawable.ic_share_white);
                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same call as the print button except that the second argument is
                            // true.
                            ReceiptFormatter.tryPrintLocked(((BaseActivity) getContext()), getOrderRows(position), true, false, true, getEntity().getMultiColumnValue("cafPrint_rid"), true, null);
                        }

                    });
                }
                {
                    TextView lblOrderTitle = ColorTheme.createTextView(getContext());
                    lblOrderTitle.setTextColor(0xffffffff);
                    final String tableName = getData().getValue(position, "tableName");
                    String userName = getData().getValue(position, "iUsr");
                    // When the waiter setting is on, the user name from iUsr goes on a second line
                    // under the table name.
                    lblOrderTitle.setText(kitchenActivity.getShowWaiter(((BaseActivity) getContext())) ? (tableName + "\n" + userName) : tableName);
                    ColorTheme.setViewWeight(lblOrderTitle);
                    tblrw.addView(lblOrderTitle);
                }
                {
                    TextView lblStatus = ColorTheme.createTextView(getContext());
                    lblStatus.setGravity(Gravity.END);
                    lblStatus.setTextColor(0xffffffff);
                    lblStatus.setText(KitchenReports.statusText(getContext(), status));
                    tblrw.addView(lblStatus);
                }
                {
                    // The mark-all-ready button exists only while the order status is "0" or "1".
                    if (status.equals("0") || status.equals("1")) {
                        ImageView imgDone = ColorTheme.createImageButton(getContext(), R.drawable.transparent_presset);
                        tblrw.addView(imgDone);
                        imgDone.setImageResource(R.drawable.ic_done_all_white);
                        imgDone.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Joins the dRid of every row in the order, so one call moves all
                                // lines to "2"; this local shadows the row's own dRid.
                                final String dRid = DataRows.joinColumn(getOrderRows(position), "dRid");
                                changeStatusLocked(dRid, rid, "2"/*ready*/);
                            }

                        });
                    }
                }
                {
                    // Optional sections are added only when their setting is on and their value is
                    // non-empty. The first four are separated by a single newline; notes, customer
                    // and delivery are preceded by a blank line. Example: order id 12 plus notes
                    // "no salt" gives "<order_id>: 12", an empty line, then "<notes>: no salt".
                    StringBuilder notes = new StringBuilder();
                    if (kitchenActivity.getShowOrderId(((BaseActivity) getContext()))) {
                        String orderId = getData().getValue(position, "rid");
                        if (!orderId.equals("")) {
                            notes.append(getContext().getString(R.string.order_id));
                            notes.append(": ");
                            notes.append(orderId);
                        }
                    }
                    if (kitchenActivity.getShowInvoiceId(((BaseActivity) getContext()))) {
                        String invoiceId = getData().getValue(position, "invoiceId");
                        if (!invoiceId.equals("")) {
                            if (notes.length() > 0) {
                                notes.append("\n");
                            }
                            notes.append(getContext().getString(R.string.invoice_id));
                            notes.append(": ");
                            notes.append(invoiceId);
                        }
                    }
                    if (kitchenActivity.getShowPersonCount(((BaseActivity) getContext()))) {
                        String personCount = getData().getValue(position, "personCount");
                        if (!personCount.equals("")) {
                            if (notes.length() > 0) {
                                notes.append("\n");
                            }
                            notes.append(getContext().getString(R.string.person_count));
                            notes.append(": ");
                            notes.append(personCount);
                        }
                    }
                    if (kitchenActivity.getShowTimeReady(((BaseActivity) getContext()))) {
                        String timeReady = getData().getValue(position, "timeReady");
                        if (!timeReady.equals("")) {
                            if (notes.length() > 0) {
                                notes.append("\n");
                            }
                            notes.append(getContext().getString(R.string.time_to_be_ready));
                            // Unlike the other labels, the ready-time label is followed by a line
                            // break rather than a space.
                            notes.append(":\n");
                            notes.append(timeReady);
                        }
                    }
                    if (kitchenActivity.getShowNotes(((BaseActivity) getContext()))) {
                        String oNotes = getData().getValue(position, "oNotes");
                        if (!oNotes.equals("")) {
                            if (notes.length() > 0) {
                                notes.append("\n\n");
                            }
                            notes.append(getContext().getString(R.string.notes));
                            notes.append(": ");
                            notes.append(oNotes);
                        }
                    }
                    if (kitchenActivity.getShowCustomer(((BaseActivity) getContext()))) {
                        String customer = getData().getValue(position, "customer");
                        if (!customer.equals("")) {
                            if (notes.length() > 0) {
                                notes.append("\n\n");
                            }
                            notes.append(getContext().getString(R.string.customer));
                            notes.append(": ");
                            notes.append(customer);
                            // Phone and address are appended only inside the customer block, so
                            // they never show without a customer name.
                            String phone = getData().getValue(position, "phone1");
                            if (!phone.equals("")) {
                                notes.append("\n");
                                notes.append(phone);
                            }
                            String address = getData().getValue(position, "address");
                            if (!address.equals("")) {
                                notes.append("\n");
                                notes.append(address);
                            }
                        }
                    }
                    if (kitchenActivity.getShowDelivery(((BaseActivity) getContext()))) {
                        String delivery = getData().getValue(position, "delivery");
                        if (!delivery.equals("")) {
                            if (notes.length() > 0) {
                                notes.append("\n\n");
                            }
                            notes.append(getContext().getString(R.string.delivery_person));
                            notes.append(": ");
                            notes.append(delivery);
                            String phone = getData().getValue(position, "deliveryPhone");
                            if (!phone.equals("")) {
                                notes.append("\n");
                                notes.append(phone);
                            }
                        }
                    }
                    // The notes row is added only when at least one section produced text.
                    if (notes.length() > 0) {
                        TableRow trNotes = new TableRow(getContext());
                        trNotes.setGravity(Gravity.CENTER_VERTICAL);
                        tblOrderDetails.addView(trNotes);
                        {
                            TextView lblNotes = ColorTheme.createTextView(getContext());
                            // AppUtils.setRowSpan is given 4 so this single label takes that span
                            // inside the header table.
                            AppUtils.setRowSpan(lblNotes, 4);
                            lblNotes.setTextColor(0xffffffff);
                            int pad = AppUtils.dpToPx(getContext(), 10);
                            lblNotes.setPadding(pad, pad, pad, pad);
                            lblNotes.setText(notes.toString());
                            trNotes.addView(lblNotes);
                        }
                    }
                }
            }
        }
        // A detail table is built for every row, header rows included, so the first line of an
        // order sits directly under its header.
        TableLayout tblOrderDetails = AppUtils.createTableLayout(getContext(), true);
        lnrListelement.addView(tblOrderDetails);
        {
            TableRow tblrw = new TableRow(getContext());
            tblrw.setGravity(Gravity.CENTER_VERTICAL);
            tblOrderDetails.addView(tblrw);
            {
                final String miType = getData().getValue(position, "miType");
                // Rows with miType "3" get no time, no quantity and no status buttons, and their
                // text is centered below.
                if (!miType.equals("3")) {
                    TextView lblTime = ColorTheme.createTextView(getContext());
                    lblTime.setText(getData().getValue(position, "iTime"));
                    tblrw.addView(lblTime);
                }
            }
            {
                TextView lblQuantity = ColorTheme.createTextView(getContext());
                String product = getData().getValue(position, "product");
                String description = getData().getValue(position, "description");
                if (description != null && !description.equals("")) {
                    // A multi-line description goes on its own line; otherwise it is joined with "
                    // - ". Example: "Burger" and "no onion" give "Burger - no onion".
                    product = product + (description.contains("\n") ? "\n" : " - ") + description;
                }
                if (kitchenActivity.getShowMenuNotes(((BaseActivity) getContext()))) {
                    String productNotes = getData().getValue(position, "productNotes");
                    if (productNotes != null && !productNotes.equals("")) {
                        product = product + "\n" + productNotes;
                    }
                }
                // The printer icon is appended when the line was printed for the kitchen and
                // getPrinterFlag is false for the entity's printer.
                if (getData().getValue(position, "printedForKitchen").equals("1") && !PrinterSettings.getPrinterFlag(getEntity().getMultiColumnValue("cafPrint_rid")))
                    product = product + " " + AppUtils.printerIcon;
                lblQuantity.setText(product);
                ColorTheme.setViewWeight(lblQuantity);
                if (getData().getValue(position, "miType").equals("3")) {
                    lblQuantity.setGravity(Gravity.CENTER);
                }
                tblrw.addView(lblQuantity);
            }
            if (!getData().getValue(position, "miType").equals("3")) {
                {
                    TextView lblQuantity = ColorTheme.createTextView(getContext());
                    lblQuantity.setGravity(Gravity.END);
                    lblQuantity.setText(getData().getValue(position, "quantity"));
                    tblrw.addView(lblQuantity);
                }
                {
                    // Two buttons follow, driven by statusDetail: the left one steps back a state
                    // and the right one steps forward.
                    final String statusDetail = getData().getValue(position, "statusDetail");
                    {
                        ImageView imgClose = ColorTheme.createImageButton(getContext(), R.drawable.white_presset);
                        tblrw.addView(imgClose);
                        // At "1" the left button pauses back to "0"; at "2" it cancels back to
                        // "1"; any other value shows a blank image with no listener.
                        if (statusDetail.equals("1")) {
                            imgClose.setImageResource(R.drawable.ic_pause_circle_filled_black);
                            imgClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    changeStatusLocked(dRid, rid, "0");
                                }
                            });
                        } else if (statusDetail.equals("2")) {
                            imgClose.setImageResource(R.drawable.ic_cancel_black);
                            imgClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    changeStatusLocked(dRid, rid, "1"/*preparing*/);
                                }
                            });
                        } else {
                            imgClose.setImageResource(R.drawable.ic_blank);
                        }
                    }
                    {
                        ImageView imgDone = ColorTheme.createImageButton(getContext(), R.drawable.white_presset);
                        tblrw.addView(imgDone);
                        // At "0" the right button starts, moving to "1"; at "1" it completes,
                        // moving to "2"; at "2" it only shows a check; other values set no image.
                        if (statusDetail.equals("0")) {
                            imgDone.setImageResource(R.drawable.ic_play_circle_filled_black);
                            imgDone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    changeStatusLocked(dRid, rid, "1"/*preparing*/);
                                }
                            });
                        } else if (statusDetail.equals("1")) {
                            imgDone.setImageResource(R.drawable.ic_check_circle_black);
                            imgDone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    changeStatusLocked(dRid, rid, "2"/*ready*/);
                                }
                            });
                        } else if (statusDetail.equals("2")) {
                            imgDone.setImageResource(R.drawable.ic_check_black);
                        }
                    }
                }
            }
        }
        return lnrListelement;
    }

    /**
     * Returns every row whose rid equals the rid at position. It is used by print, share and
     * mark-all-ready.
     */
    public List<Bundle> getOrderRows(int position) {
        return getData().getRowsWhere("rid", getData().getValue(position, "rid"));
    }

    /**
     * A null or empty dRid is ignored. Any exception from the update is shown as a toast and not
     * rethrown.
     */
    public final void changeStatusLocked(final String dRid, final String rid, final String newStatus) {
        if (dRid == null || dRid.equals("")) return;
        // ignore the click while another status change is running
        if (!kitchenLock.tryLock()) {
            return;
        }
        try {
            sendStatusChange(dRid, rid, newStatus);
        } catch (Exception exception) {
            AppUtils.showToast(getContext(), exception.getMessage());
        }
        try {
            // The lock is released only by the thread that holds it, and an exception from unlock
            // is swallowed.
            if (kitchenLock.isHeldByCurrentThread()) {
                kitchenLock.unlock();
            }
        } catch (Exception e) {
        }
    }

    public final void sendStatusChange(final String dRid, final String rid, final String newStatus) {
        // When ServerSync.trySync returns true, nothing is queued and the method returns at once.
        if (ServerSync.trySync(getContext())) {
            return;
        }
        ServerSync.sendTbRequest();
        ServerSync.createDeSimple("cafKitchenChangeStatus")
                .addParam("@status", newStatus, "Int")
                .addParam("@kitchenTime", newStatus.equals("2") ? "*mTime" : DateRanges.getNow(), "DateTime")
                .addParam("@rid", dRid, "Int");
        // The order, the order-state message, the terminal check, the FCM key and the FCM entity
        // for this rid are all prepared before the queue runs.
        OrderSchemas.refreshOrder(rid);
        OrderSchemas.sendOrderUpdate(getContext().getApplicationContext(), "order-state", rid);
        ServerSync.sendTermCheck();
        FcmSender.loadKeyIfMissing();
        OrderSchemas.buildOrderFcm(getContext()).setMultiColumnValue("rid", rid).reload();
        getEntity().reload();
        // Runs the ServerSync queue. Only when getHasError is false afterwards does it send the
        // order-state notification and refresh the list; on error the list is left as it was.
        new ServerSync().runQueue(((Activity) getContext()), new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                if (!ServerSync.getHasError()) {
                    FcmSender.sendOrderNotification(getContext().getApplicationContext(), "order-state", rid, getEntity().getName());
                    refresh();
                }
            }
        });
    }
}
