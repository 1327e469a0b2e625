/*
 * Shows orders as a list in which each data row is one order line, and consecutive rows sharing a
 * rid form one order. getView puts a header above an order's first line and a footer of totals and
 * payments after its last line. The header holds the identity, action buttons, creator/updater,
 * table, price mode and optional notes, customer, delivery, ready time and cancel reason. Lines in
 * between reuse plain detail views. Header buttons start restore, cancel, edit, share, print and
 * payment-reset flows. Order state changes go through changeOrderState or cancelOrderPayments.
 * Both queue ServerSync requests, run the sync, and only on success send the prepared notification
 * and refresh the list.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import app.menu.TicketBuilder;
import app.menu.FcmSender;
import app.menu.KitchenReports;
import app.menu.OrderSchemas;

import app.entity.view.DataTableAdapter;
import app.entity.view.RecordForm;

import static biz.taldarel.lib.AppUtils.createActionButtons;
import static biz.taldarel.lib.AppUtils.createHorizontalLayout;
import static biz.taldarel.lib.AppUtils.createTableLayout;
import static biz.taldarel.lib.AppUtils.createTitleView;
import static biz.taldarel.lib.AppUtils.createVerticalLayout;
import static biz.taldarel.lib.AppUtils.defaultDecimals;
import static biz.taldarel.lib.AppUtils.dpToPx;
import static biz.taldarel.lib.AppUtils.formatDecimalString;
import static biz.taldarel.lib.AppUtils.parseInteger;
import static biz.taldarel.lib.AppUtils.setBackgroundRes;
import static biz.taldarel.lib.AppUtils.setRowSpan;
import static biz.taldarel.lib.AppUtils.setWidth;
import static biz.taldarel.lib.AppUtils.spToPx;
import static biz.taldarel.lib.AppUtils.truncate;
import static app.entity.view.ColorTheme.createCheckBox;
import static app.entity.view.ColorTheme.createImageView;
import static app.entity.view.ColorTheme.createTextView;
import static app.entity.view.ColorTheme.setViewWeight;
import static app.entity.view.FormBuilder.createCellParams;

public class adapterOrderList extends DataTableAdapter {
    /**
     * Currency symbol placed before the total in each footer. It stays "" if reading cafPrint
     * throws.
     */
    public String mCurrency = "";
    /**
     * True only when the adapter's context is an orderListActivity; it gates the order-edit and
     * payment-edit buttons, which both cast the context to that activity.
     */
    public Boolean isOrderList = false;

    public adapterOrderList(Context context, RecordForm recordForm) {
        super(context, recordForm);

        // Any exception here, such as a missing cafPrint table, is swallowed and leaves mCurrency
        // at its default.
        try {
            mCurrency = ServerSync.getDataStore().find("cafPrint").cellValue(0, "currencySymbol");
        } catch (Exception e) {
        }

        try {
            isOrderList = getContext() instanceof orderListActivity;
        } catch (Exception e) {
        }
    }

    @Override
    public View getView(final int row, View view, ViewGroup parent) {
        // Both flags are computed before any view work, because a boundary row needs more than the
        // single detail view that recycleRow can refill.
        final boolean isFirst = isGroupStart(row);
        final boolean isLast = isLastRow(row);

        // Only rows at an order boundary need the header/footer rebuilt; others reuse the detail view.
        if ((isFirst || isLast) || view == null) {
            // A recycled container still holds the children of whatever row used it last, so it is
            // emptied before the header, line and footer are rebuilt.
            if (view != null) {
                ((LinearLayout) view).removeAllViews();
            } else {
                view = new LinearLayout(getContext());
                ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
            }

            if (isFirst) {
                if (row > 0) {
                    addFooterRows((LinearLayout) view, row - 1);
                }
                addOrderHeader(row, (LinearLayout) view);
            }

            ((ViewGroup) view).addView(createDetailView(row));

            // The final data row has no following row to draw its footer, so it adds its own below
            // the line.
            if (isLast) {
                addFooterRows((LinearLayout) view, row);
            }

            return view;
        } else {
            // Inner lines of an order get only a detail view.
            return recycleRow(row, view);
        }
    }

    /**
     * True for the last index and beyond; it compares against size - 1, so it does not check
     * bounds.
     */
    public boolean isLastRow(int row) {
        return row >= (getData().getRows().size() - 1);
    }

    /**
     * Groups are found by comparing rid as strings with the previous row, so lines of one order
     * must be consecutive in the data. For rids "5","5","7", groups start at rows 0 and 2.
     */
    public boolean isGroupStart(int row) {
        if (row == 0) {
            return true;
        } else
            return !getData().cellValue(row, "rid").equals(getData().cellValue(row - 1, "rid"));
    }

    /**
     * Pixel sizes are computed once from the adapter's context when the field initializers run,
     * after the superclass constructor.
     */
    public int buttonPadding = dpToPx(getContext(), 7);
    public int edgePadding = dpToPx(getContext(), 10);
    public int textViewWidth = spToPx(getContext(), 60);

    /**
     * A one-row table in which the product text takes the weighted remaining width, and quantity
     * and a fixed-width line amount are right-aligned after it.
     */
    public class detailView extends TableLayout {
        public TextView txtProduct, txtQty, txtLineAmount;

        public detailView(Context ctx) {
            super(ctx);

            TableRow detailRow = new TableRow(ctx);
            detailRow.setGravity(Gravity.CENTER_VERTICAL);
            addView(detailRow);
            txtProduct = createTextView(ctx);
            setViewWeight(txtProduct);
            detailRow.addView(txtProduct);
            txtQty = createTextView(ctx);
            txtQty.setGravity(Gravity.END);
            detailRow.addView(txtQty);
            txtLineAmount = createTextView(ctx);
            setWidth(txtLineAmount, textViewWidth);
            txtLineAmount.setGravity(Gravity.END);
            detailRow.addView(txtLineAmount);
        }

        /**
         * Expects the three-element array from buildDetailValues and returns this, so creation and
         * filling chain in one expression.
         */
        public detailView setData(String[] data) {
            txtProduct.setText(data[0]);
            txtQty.setText(data[1]);
            txtLineAmount.setText(data[2]);

            return this;
        }
    }

    /**
     * Column names read by buildDetailValues. They are public and non-final, so a caller can point
     * the line view at other columns.
     */
    public String productKey = "product";
    public String descriptionKey = "description";
    public String quantityKey = "quantity";
    public String lineAmountKey = "lineAmount";

    /**
     * Adds the description to the product name with " - " when it is one line, or on a new line
     * when it already contains a line break. For example, "Tea" with "no sugar" gives "Tea - no
     * sugar". An empty description adds nothing. The amount is formatted with defaultDecimals.
     */
    public String[] buildDetailValues(int row) {
        String[] result = new String[3];

        StringBuilder productName = new StringBuilder();
        productName.append(getData().cellValue(row, productKey));
        String description = getData().cellValue(row, descriptionKey);
        if (!description.equals("")) {
            if (!description.contains("\n")) {
                productName.append(" - ");
            } else {
                productName.append("\n");
            }

            productName.append(description);
        }

        result[0] = productName.toString();

        result[1] = getData().cellValue(row, quantityKey);

        result[2] = formatDecimalString(getData().cellValue(row, lineAmountKey), defaultDecimals);

        return result;
    }

    public TableLayout createDetailView(int row) {
        return (new detailView(getContext())).setData(buildDetailValues(row));
    }

    /**
     * A view holding exactly one detailView is a plain line view and is refilled in place. Any
     * other view was built for a boundary row and is rebuilt to contain only a detail view.
     * Exceptions during the check are swallowed and lead to the rebuild.
     */
    public LinearLayout recycleRow(int row, View view) {
        LinearLayout result = (LinearLayout) view;
        try {
            if (result.getChildCount() == 1 && result.getChildAt(0) instanceof detailView) {
                ((detailView) result.getChildAt(0)).setData(buildDetailValues(row));
                return result;
            }
        } catch (Exception e) {
        }

        result.removeAllViews();
        result.addView(createDetailView(row));

        return result;
    }

    public void addOrderHeader(final int row, LinearLayout headerView) {
        TableLayout headerTable = createTableLayout(getContext(), true);
        final int rid = parseInteger(getData().cellValue(row, "rid"));
        final Bundle bRow = getData().rowAt(row);
        final int drm = parseInteger(getData().cellValue(row, "drm"));
        String invoice_id = getData().cellValue(row, "invoiceId");
        String stat = getData().cellValue(row, "status");
        // An order counts as paid when invoiceId parses to a number above 0. Paid orders get a
        // dark gray header instead of the status color, and the paid flag also changes which
        // buttons are offered.
        boolean isPaid = parseInteger(invoice_id) > 0;
        if (isPaid) {
            headerTable.setBackgroundColor(Color.DKGRAY);
        } else {
            headerTable.setBackgroundColor(KitchenReports.statusColor(getContext(), stat));
        }
        headerView.addView(headerTable);

        TableRow orderIdRow = new TableRow(getContext());
        orderIdRow.setGravity(Gravity.CENTER_VERTICAL);
        headerTable.addView(orderIdRow);

        orderIdRow.addView(createIdentityView(row));

        // Action buttons share the first header row with the order id and date, which takes the
        // weighted width.
        addActionButtons(row, orderIdRow, rid, drm, isPaid);

        TableRow creatorRow = new TableRow(getContext());
        creatorRow.setGravity(Gravity.CENTER_VERTICAL);
        headerTable.addView(creatorRow);

        String iUsr = getData().cellValue(row, "iUsr");
        String uUsr = getData().cellValue(row, "uUsr");

        TextView textView = createTextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(getContext().getString(R.string.creator) + ":\n" + iUsr + "\n" + getData().cellValue(row, "iTime"));
        setViewWeight(textView);
        textView.setPadding(buttonPadding, 0, buttonPadding, edgePadding);
        creatorRow.addView(textView);

        textView = createTextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(getContext().getString(R.string.last_updated) + ":\n" + uUsr + "\n" + getData().cellValue(row, "uTime") + "\n" + getData().cellValue(row, "model"));
        textView.setPadding(buttonPadding, 0, buttonPadding, edgePadding);
        creatorRow.addView(textView);

        TableRow nameRow = new TableRow(getContext());
        nameRow.setGravity(Gravity.CENTER_VERTICAL);
        headerTable.addView(nameRow);

        StringBuilder orderName = new StringBuilder();
        orderName.append(getData().cellValue(row, "tableName"));
        // The person count is shown only for orders whose table_rid is not "0", that is, orders
        // tied to a table.
        if (!getData().cellValue(row, "table_rid").equals("0")) {
            orderName.append("\n");
            orderName.append(getContext().getString(R.string.person_count));
            orderName.append(": ");
            orderName.append(getData().cellValue(row, "personCount"));
        }

        textView = createTextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(orderName.toString());
        textView.setPadding(buttonPadding, 0, buttonPadding, edgePadding);
        setViewWeight(textView);
        nameRow.addView(textView);

        StringBuilder orderPrice = new StringBuilder();
        // priceType "2" is labeled as excluding tax and any other value as including tax. The same
        // "2" test decides whether the footer shows a tax row.
        orderPrice.append(getData().cellValue(row, "priceType").equals("2") ? getContext().getString(R.string.price_excluding_tax) : getContext().getString(R.string.price_including_tax));

        if (parseInteger(invoice_id) > 0) {
            if (orderPrice.length() > 0) {
                orderPrice.append("\n");
            }
            orderPrice.append(getContext().getString(R.string.invoice_id));
            orderPrice.append(": ");
            orderPrice.append(invoice_id);
        }

        textView = createTextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(orderPrice.toString());
        textView.setPadding(buttonPadding, 0, buttonPadding, edgePadding);

        // The payment-edit pencil appears only for paid, active (drm 0) orders in the order list
        // when main.allowPaymentEdit is set. The price text then moves into an inner table above
        // the pencil, and its padding shifts to the top.
        if (isPaid && main.allowPaymentEdit && drm == 0 && isOrderList) {
            TableLayout changeTable = createTableLayout(getContext(), true);
            changeTable.setLayoutParams(createCellParams());

            TableRow payRow = new TableRow(getContext());
            payRow.setGravity(Gravity.CENTER_VERTICAL);
            changeTable.addView(payRow);

            textView.setPadding(buttonPadding, edgePadding, buttonPadding, 0);
            payRow.addView(textView);

            TableRow bChangeRow = new TableRow(getContext());
            bChangeRow.setGravity(Gravity.CENTER_VERTICAL);
            changeTable.addView(bChangeRow);

            ImageView img = createImageView(getContext(), R.drawable.transparent_presset);
            img.setPadding(buttonPadding, 0, buttonPadding, edgePadding);

            bChangeRow.addView(img);

            final int table_rid = parseInteger(getData().cellValue(row, "table_rid"));
            img.setImageResource(R.drawable.ic_mode_edit_white);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnpaidDialog(rid, table_rid, bRow);
                }
            });

            nameRow.addView(changeTable);
        } else {
            nameRow.addView(textView);
        }

        // The remaining rows are optional. Each helper adds its row only when its column has
        // content, in this fixed order.
        addOrderNotesRow(row, headerTable);

        addCustomerRow(row, headerTable);

        addDeliveryRow(row, headerTable);

        addReadyTimeRow(row, headerTable);

        addCancelReasonRow(row, headerTable);
    }

    /**
     * A null or whitespace-only reason adds no row.
     */
    public void addCancelReasonRow(int row, TableLayout table) {
        String cancelReason = getData().cellValue(row, "cancelReason");
        if (cancelReason != null && !cancelReason.trim().equals("")) {
            addTextRow(table, cancelReason);
        }
    }

    public TextView createIdentityView(int row) {
        TextView result = createTextView(getContext());
        result.setTextColor(Color.WHITE);
        result.setText(getContext().getString(R.string.order_id) + ": "
                + getData().cellValue(row, "rid") + "\n"
                + getContext().getString(R.string.date) + ": " + getData().cellValue(row, "oDate"));
        setViewWeight(result);
        return result;
    }

    /**
     * Offers an "unpaid" checkbox. OK with the box checked calls cancelOrderPayments, while OK
     * unchecked or Cancel only closes the dialog.
     */
    public final void showUnpaidDialog(final int rid, final int table_rid, final Bundle bRow) {
        ScrollView scrollView = new ScrollView(getContext());
        ViewGroup containerView = createVerticalLayout(getContext());
        scrollView.addView(containerView);

        String title = getContext().getString(R.string.order_id) + ": " + rid;
        containerView.addView(createTitleView(getContext(), title));

        final CheckBox cbUnpaid = createCheckBox(getContext());
        cbUnpaid.setText(R.string.unpaid);
        setViewWeight(cbUnpaid);
        containerView.addView(cbUnpaid);

        // The dialog is created before the buttons so that both button listeners can dismiss it.
        AlertDialog alertDialog = (new AlertDialog.Builder(getContext()))
                .setView(scrollView)
                .create();

        containerView.addView(createActionButtons(getContext(), R.string.ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cbUnpaid.isChecked()) {
                            cancelOrderPayments(rid, table_rid, bRow);
                        }

                        alertDialog.dismiss();
                    }
                }, R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                }));

        alertDialog.show();
    }

    /**
     * Returns without doing anything when ServerSync.trySync returns true. Otherwise it queues the
     * requests, runs one sync, and on success sends the order-payment-canceled notification and
     * refreshes.
     */
    public final void cancelOrderPayments(final int rid, int table_rid, final Bundle bRow) {
        if (ServerSync.trySync(getContext())) return;

        // For table orders, a cafTableHasOrder check carrying the the_table_is_not_empty message
        // is queued before sendTbRequest, ahead of the payment cancel.
        if (table_rid > 0) {
            ServerSync.createDtnIndexed("cafTableHasOrder", R.string.the_table_is_not_empty)
                    .addParam("@table_rid", "" + table_rid, "Int")
                    .addParam("@order_rid", "" + rid, "Int");
        }

        ServerSync.sendTbRequest();

        ServerSync.createDeSimple("cafOrderCancelPayments")
                .addParam("@uUid", "*uid", "Int")
                .addParam("@uUsr", "*usr", "VarChar")
                .addParam("@uTime", "*mTime", "DateTime")
                .addParam("@model", "*model", "VarChar")
                .addParam("@order_rid", "" + rid, "Int");

        // After the payments are cancelled, a table order is linked back to its table with
        // cafTableUpdateOrder. Takeaway orders (table_rid 0) skip this step.
        if (table_rid > 0) {
            ServerSync.createDeSimple("cafTableUpdateOrder")
                    .addParam("@table_rid", "" + table_rid, "Int")
                    .addParam("@order_rid", "" + rid, "Int");
        }
        OrderSchemas.sendOrderUpdate(getContext().getApplicationContext(), "order-payment-canceled", "" + rid);
        // The notification is built now from the row bundle but is sent only in onComplete, after
        // a sync without errors.
        final TicketBuilder request =
                buildSyncRequest("order-payment-canceled", bRow, "" + rid, table_rid);

        ServerSync.sendTermCheck();
        FcmSender.loadKeyIfMissing();

        OrderSchemas.buildOrderFcm(getContext())
                .setMultiColumnValue("rid", "" + rid)
                .reload();

        // The entity reload is queued before the sync runs. runSync casts the context to Activity,
        // so this adapter must be built with an Activity context.
        getEntity().reload();

        (new ServerSync()).runSync((Activity) getContext(), new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                // On a sync error, no notification is sent and the list is not refreshed.
                if (!ServerSync.getHasError()) {
                    FcmSender.sendNotification(getContext().getApplicationContext(), request);
                    refresh();
                }
            }
        });
    }


    /**
     * Returns null and adds nothing when customer is null or blank. Otherwise the text is the
     * customer name, then the phone and address on separate lines if they are non-empty.
     */
    public TableRow addCustomerRow(int row, TableLayout table) {
        String customer = getData().cellValue(row, "customer");
        if (customer == null || customer.trim().equals("")) return null;

        String phone = getData().cellValue(row, "phone1");
        String address = getData().cellValue(row, "address");

        StringBuilder info = new StringBuilder();
        info.append(getContext().getString(R.string.customer));
        info.append(": ");
        info.append(customer);

        if (!phone.equals("")) {
            info.append("\n");
            info.append(phone);
        }

        if (!address.equals("")) {
            info.append("\n");
            info.append(address);
        }

        TableRow tableRow = new TableRow(getContext());
        tableRow.setGravity(Gravity.CENTER_VERTICAL);
        table.addView(tableRow);

        TextView textView = createTextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(info.toString());
        textView.setPadding(buttonPadding, 0, buttonPadding, edgePadding);
        setViewWeight(textView);

        // Without a phone, the text fills the row directly. With a phone, createPersonIcon's view
        // is placed before the text in an inner table.
        if (phone.equals("")) {
            tableRow.addView(textView);
        } else {
            TableLayout innerTable = createTableLayout(getContext(), true);
            innerTable.setLayoutParams(createCellParams());
            innerTable.setPadding(buttonPadding, 0, buttonPadding, edgePadding);
            setViewWeight(innerTable);

            TableRow innerRow = new TableRow(getContext());
            innerRow.setGravity(Gravity.CENTER_VERTICAL);
            innerTable.addView(innerRow);

            innerRow.addView(createPersonIcon(customer, phone));

            innerRow.addView(textView);

            tableRow.addView(innerTable);
        }

        return tableRow;
    }

    /**
     * Returns null when delivery is blank. The text is the delivery person, followed by " - phone"
     * when deliveryPhone is set.
     */
    public TableRow addDeliveryRow(int row, TableLayout table) {
        String delivery = getData().cellValue(row, "delivery");
        if (delivery.trim().equals("")) return null;

        StringBuilder sDelivery = new StringBuilder();

        sDelivery.append(getContext().getString(R.string.delivery_person));
        sDelivery.append(": ");
        sDelivery.append(delivery);

        String dPhone = getData().cellValue(row, "deliveryPhone");
        if (!dPhone.equals("")) {
            sDelivery.append(" - ");
            sDelivery.append(dPhone);
        }

        // The delivered time is added only when delivered is exactly "1".
        if (getData().cellValue(row, "delivered").equals("1")) {
            sDelivery.append("\n");
            sDelivery.append(getContext().getString(R.string.delivered_time));
            sDelivery.append(": ");
            sDelivery.append(getData().cellValue(row, "dTime"));
        }

        TableRow result = new TableRow(getContext());
        result.setGravity(Gravity.CENTER_VERTICAL);
        table.addView(result);

        TextView textView = createTextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(sDelivery.toString());
        setViewWeight(textView);
        setRowSpan(textView, 2);
        textView.setPadding(buttonPadding, 0, buttonPadding, edgePadding);
        result.addView(textView);

        return result;
    }

    public void addOrderNotesRow(int row, TableLayout table) {
        String oNotes = getData().cellValue(row, "oNotes");
        // A null or blank note adds no row.
        if (oNotes == null || oNotes.trim().equals("")) return;

        String title = getContext().getString(R.string.order_notes);

        String content = title + ": " + oNotes;

        addTextRow(table, content);
    }

    public void addReadyTimeRow(int row, TableLayout table) {
        String ready = getData().cellValue(row, "timeReady");
        // Values starting with "01.01.1900" are skipped in the same way as null or blank ones, so
        // no ready-time row appears for them.
        if (ready != null && !ready.trim().equals("") && !ready.trim().startsWith("01.01.1900")) {
            String title = getContext().getString(R.string.time_to_be_ready);

            String content = title + ":\n" + ready;

            addTextRow(table, content);
        }
    }

    /**
     * Shared layout for single-text header rows: white text, weighted width, spanning two columns,
     * with bottom padding.
     */
    public final void addTextRow(TableLayout headerTable, String content) {
        TableRow crpRow = new TableRow(getContext());
        crpRow.setGravity(Gravity.CENTER_VERTICAL);
        headerTable.addView(crpRow);

        TextView textView = createTextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(content);
        setViewWeight(textView);
        setRowSpan(textView, 2);
        textView.setPadding(buttonPadding, 0, buttonPadding, edgePadding);
        crpRow.addView(textView);
    }

    /**
     * Returns immediately on an empty pType. Each non-empty line becomes a row with the formatted
     * amount first and the name as its label.
     */
    public void addPaymentTypeRows(int row, TableLayout table) {
        String pTypes = getData().cellValue(row, "pType");
        if (pTypes.equals("")) return;

        // Each line has the form "name:amount".
        String[] paymentTypes = pTypes.split("\n");
        for (String paymentType : paymentTypes) {
            if (!paymentType.equals("")) {
                String[] pt = paymentType.split(":");
                // Lines without a colon are skipped, and any parts after the second are ignored.
                // For example, "Cash:10.5\nCard:4" gives two rows, while "Card:4:1" shows only 4.
                if (pt.length >= 2) {
                    table.addView(buildRow(formatDecimalString(pt[1], defaultDecimals), pt[0], true, false, false, true, false));
                }
            }
        }
    }

    /**
     * The footer order is discount, tax (only for priceType "2"), total, payment types, receiving,
     * then balance, all read from the given row.
     */
    public void addFooterRows(LinearLayout view, int row) {
        TableLayout footerTable = createTableLayout(getContext(), true);
        view.addView(footerTable);

        addDiscountRow(row, footerTable);

        addTaxRow(row, footerTable);

        footerTable.addView(createTotalRow(row));

        addPaymentTypeRows(row, footerTable);

        addCurrencyRow(row, footerTable, "receiving", getContext().getString(R.string.receiving));

        addCurrencyRow(row, footerTable, "balance", getContext().getString(R.string.balancePU));
    }

    public void addDiscountRow(int row, TableLayout table) {
        addLabeledRow(row, table, "discount");
    }

    /**
     * The label is always the discount string, whatever column is passed.
     */
    public void addLabeledRow(int row, TableLayout table, String column) {
        addCurrencyRow(row, table, column, getContext().getString(R.string.discount));
    }

    public void addTaxRow(int row, TableLayout table) {
        if (getData().cellValue(row, "priceType").equals("2")) {
            addCurrencyRow(row, table, "totalTax", getContext().getString(R.string.tax));
        }
    }

    /**
     * The total is mCurrency followed by amount formatted with defaultDecimals. For example, "$"
     * and "12.5" give "$" plus the formatted 12.5.
     */
    public TableRow createTotalRow(int row) {
        return buildRow(mCurrency
                        + formatDecimalString(getData().cellValue(row, "amount"), defaultDecimals), getContext().getString(R.string.total),
                true, true, false, true, false);
    }

    /**
     * Adds image slots for restore, cancel and edit, then whatever addImgActivityLogs adds, then
     * share and print. A slot that does not apply gets ic_blank and no listener.
     */
    public final void addActionButtons(final int row, TableRow headerRow, final int rid, final int drm, final boolean isPaid) {
        LinearLayout actionButtons = createHorizontalLayout(getContext());
        actionButtons.setLayoutParams(createCellParams());
        headerRow.addView(actionButtons);

        final Bundle bRow = getData().rowAt(row);
        final int table_rid = parseInteger(getData().cellValue(row, "table_rid"));

        ImageView button = createImageView(getContext(), 0);
        actionButtons.addView(button);

        // Restore is offered only for orders with drm 1 when ServerSync.getRememberLogin() is
        // true, and it passes isPaid as the invoiced flag.
        if (ServerSync.getRememberLogin() && drm == 1) {
            button.setImageResource(R.drawable.ic_undo_white);
            setBackgroundRes(button, R.drawable.transparent_presset);
            button.setOnClickListener(new RestoreClickListener(this, rid, isPaid, table_rid, bRow));
        } else {
            button.setImageResource(R.drawable.ic_blank);
        }

        button = createImageView(getContext(), 0);
        actionButtons.addView(button);

        // This branch runs only for drm 0, so the listener's action is 0. Confirming then calls
        // resetOrder with state 1, which cancels the order.
        if (ServerSync.getRememberLogin() && drm == 0) {
            button.setImageResource(R.drawable.ic_delete_white);
            setBackgroundRes(button, R.drawable.transparent_presset);
            button.setOnClickListener(new CancelDeleteClickListener(this, drm, rid, table_rid, bRow));
        } else {
            button.setImageResource(R.drawable.ic_blank);
        }

        ImageView imgChange = createImageView(getContext(), 0);
        actionButtons.addView(imgChange);
        detailLogsActivity.addImgActivityLogs("" + rid, actionButtons);

        ImageView imgShare = createImageView(getContext(), 0);
        actionButtons.addView(imgShare);

        ImageView imgPrint = createImageView(getContext(), 0);
        actionButtons.addView(imgPrint);

        // Editing is offered only for unpaid, active orders in the order list. The click loads the
        // row bundle into the base entity's state before opening the detail screen.
        if (!isPaid && ServerSync.getRememberLogin() && drm == 0 && isOrderList) {
            final Bundle lastBundle = getData().rowAt(row);
            imgChange.setImageResource(R.drawable.ic_mode_edit_white);
            setBackgroundRes(imgChange, R.drawable.transparent_presset);

            imgChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderListActivity ol = (orderListActivity) getContext();
                    ol.getBaseEntity().loadState(lastBundle);
                    ol.openOrderDetailForEdit(rid, table_rid + "");
                }
            });
        } else {
            imgChange.setImageResource(R.drawable.ic_blank);
        }

        // Share and print are offered for every order with drm 0, whether paid or not, and differ
        // only in the printMode flag.
        if (drm == 0) {
            imgShare.setImageResource(R.drawable.ic_share_white);
            setBackgroundRes(imgShare, R.drawable.transparent_presset);

            imgPrint.setImageResource(R.drawable.ic_print_white);
            setBackgroundRes(imgPrint, R.drawable.transparent_presset);

            final String tableName = getData().cellValue(row, "tableName");

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTableSelection(rid, tableName, false, isPaid);
                }
            });

            imgPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTableSelection(rid, tableName, true, isPaid);
                }
            });
        } else {
            imgShare.setImageResource(R.drawable.ic_blank);
            imgPrint.setImageResource(R.drawable.ic_blank);
        }
    }

    /**
     * Sets orderTableActivity's static orderRid, kitchenPrintEnabled and ackText, then shows its
     * print menu. On a menu pick, a takeaway type shares only this order's rows, filtered by rid,
     * and any other type calls printOrder.
     */
    public final void openTableSelection(final int rid, final String tableName, boolean printMode, boolean isPaid) {
        orderTableActivity.orderRid = "" + rid;
        orderTableActivity.kitchenPrintEnabled = printMode;
        orderTableActivity.ackText = tableName + " - " + rid;

        orderTableActivity.showPrintMenu((BaseActivity) getContext(), isPaid,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        if (orderTableActivity.isTakeawayType()) {
                            orderTableActivity.shareOrderList((BaseActivity) getContext(), tableName,
                                    getData().filterRowsEqual("rid", "" + rid));
                        } else {
                            orderTableActivity.printOrder((BaseActivity) getContext());
                        }
                    }
                });
    }

    // newDrm "1" cancels the order, any other value deletes it; isUndo restores it.
    public final void changeOrderState(final String strRid, boolean isUndo, final String newDrm,
                                       boolean isPaid, int table_rid, final Bundle bRow, final String cancelReason) {
        // Returns without doing anything when trySync returns true.
        if (ServerSync.trySync(getContext())) return;

        // Restoring an unpaid table order first queues a cafTableHasOrder check, carrying the
        // the_table_is_not_empty message, before sendTbRequest.
        if (isUndo) {
            if (!isPaid && table_rid > 0) {
                ServerSync.createDtnIndexed("cafTableHasOrder", R.string.the_table_is_not_empty)
                        .addParam("@table_rid", "" + table_rid, "Int")
                        .addParam("@order_rid", strRid, "Int");
            }
        }

        // sendTbRequest is called after that check and before the state change, matching the order
        // used in cancelOrderPayments.
        ServerSync.sendTbRequest();

        // Points the existing cafOrders request at this order's id.
        ServerSync.findRequest("cafOrders").setRecordId(strRid);

        // The new drm is "0" for an undo and newDrm otherwise. For example, resetOrder(…, 1, …)
        // sends "1".
        ServerSync.createRequest("cafOrderChangeDrm")
                .addParam("@drm", isUndo ? "0" : newDrm, "Int")
                .addParam("@rid", strRid, "Int");


        if (isUndo) {
            if (!isPaid && table_rid > 0) {
                ServerSync.createDeSimple("cafTableUpdateOrder")
                        .addParam("@table_rid", "" + table_rid, "Int")
                        .addParam("@order_rid", strRid, "Int");
            }

            // An undo clears any saved cancel reason by saving "".
            orderDetailActivity.saveCancelReason(strRid, "");

        } else if (newDrm.equals("1")) {
            ServerSync.createDeSimple("cafTableResetOrder").addParam("@order_rid", strRid, "Int");

            if (!cancelReason.equals("")) {
                orderDetailActivity.saveCancelReason(strRid, cancelReason);
            }
        }

        // For example, an undo gives "order-undo", newDrm "1" gives "order-cancel", and newDrm "2"
        // gives "order-delete".
        String command;
        if (isUndo) {
            command = "order-undo";
        } else {
            if (newDrm.equals("1")) {
                command = "order-cancel";
            } else {
                command = "order-delete";
            }
        }

        OrderSchemas.sendOrderUpdate(getContext().getApplicationContext(), command, strRid);
        // Built now from the row bundle and sent only after a sync without errors.
        final TicketBuilder request = buildSyncRequest(command, bRow, strRid, table_rid);

        ServerSync.sendTermCheck();
        FcmSender.loadKeyIfMissing();

        OrderSchemas.buildOrderFcm(getContext())
                .setMultiColumnValue("rid", strRid)
                .reload();

        // The reload is queued before runSync, which needs the context to be an Activity.
        getEntity().reload();

        (new ServerSync()).runSync((Activity) getContext(), new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                // On error, no notification is sent and no refresh happens.
                if (!ServerSync.getHasError()) {
                    FcmSender.sendNotification(getContext().getApplicationContext(), request);
                    refresh();
                }
            }

        });
    }

    /**
     * Calls changeOrderState with isUndo true, so the empty newDrm is never read and drm becomes
     * 0.
     */
    public final void undoOrder(int rid, boolean isPaid, int table_rid, Bundle bRow) {
        changeOrderState("" + rid, true, "", isPaid, table_rid, bRow, "");
    }

    /**
     * Always passes isPaid false, which matters only for undo. The int drm becomes the newDrm
     * string, so 1 cancels and other values delete.
     */
    public final void resetOrder(int rid, int drm, int table_rid, Bundle bRow, String cancelReason) {
        changeOrderState("" + rid, false, "" + drm, false, table_rid, bRow, cancelReason);
    }

    /**
     * Builds the "ack" header. For table orders it is the floor (at most 20 chars) followed by " -
     * " and the table name (at most 50 chars). An empty floor or a table_rid of 0 leaves just the
     * name. For example, floor "Terrace" and table "T4" give "Terrace - T4".
     */
    public final void addTableAck(TicketBuilder req, Bundle bRow, String strRid, int table_rid) {
        StringBuilder sb = new StringBuilder();
        if (table_rid > 0) {
            String tmpFloor = bRow.getString("floor", "");
            tmpFloor = truncate(tmpFloor, 20);
            if (!tmpFloor.equals("")) {
                sb.append(tmpFloor);
                sb.append(" - ");
            }
        }

        String name = bRow.getString("tableName", "");
        name = truncate(name, 50);
        sb.append(name);

        req.putHeader("ack", sb.toString());
    }

    /**
     * Sets the headers typ (the command) and ids (the order id). Sets the details ent, iUid from
     * the row, and oty ("1" with a table, "2" without). Then adds the ack header and the rows from
     * the loadLogs form.
     */
    public final TicketBuilder buildSyncRequest(String command, Bundle
            bRow, String strRid, int table_rid) {
        TicketBuilder request = new TicketBuilder().addDeviceInfo(getContext())
                .putHeader("typ", command)
                .putHeader("ids", strRid)
                .putDetail("ent", getEntity().getEntityName())
                .putDetail("iUid", bRow.getString("iUid", ""))
                .putDetail("oty", table_rid > 0 ? "1" : "2");
        addTableAck(request, bRow, strRid, table_rid);
        // The form from loadLogs is bound to this context before fillRows reads it, and closed
        // once its rows are copied.
        RecordForm form = request.loadLogs((BaseActivity) getContext());
        form.bindContext(getContext());
        request.fillRows(form);
        form.close();
        return request;
    }
}
