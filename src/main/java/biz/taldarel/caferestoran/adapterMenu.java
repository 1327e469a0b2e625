/*
 * Renders menu entries as list items. Each has a colored header with the row's ack text, its
 * formatted price and an optional delete or undo button, followed by a label/value table whose
 * lines depend on miType and on flag columns. addRow builds each line of that table using the
 * shared padding fields. toggleDrm flips a row's drm value through the entity and starts the
 * ServerSync queue. It also removes the row from the shown and default lists at once, without
 * waiting for the queue.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.entity.view.ColorTheme;
import app.entity.view.DataRows;

import app.menu.PrinterSettings;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

public class adapterMenu extends app.entity.view.DataTableAdapter {

    public adapterMenu(Context context, app.entity.view.RecordForm views) {
        super(context, views);
        setVisibleCols();
        // Reads the cafPrintList table from the ServerSync data store once, when the adapter is
        // created.
        printList = ServerSync.getDataStore().getTable("cafPrintList");
    }

    public DataRows printList = null;

    public @Override
    View getView(int position, View convertView,
                 ViewGroup parent) {
        LinearLayout lnrListelement;
        // A recycled container is emptied and rebuilt; orientation was set when it was first
        // created.
        if (convertView != null) {
            lnrListelement = (LinearLayout) convertView;
            lnrListelement.removeAllViews();
        } else {
            lnrListelement = new LinearLayout(getContext());
            lnrListelement.setOrientation(LinearLayout.VERTICAL);
        }
        final Bundle row = getData().getRow(position);
        // A missing row yields an empty container instead of failing later on row lookups.
        if (row == null) {
            return lnrListelement;
        }
        TableLayout tblOrderDetails = new TableLayout(getContext());
        lnrListelement.addView(tblOrderDetails);
        {
            // A non-numeric or empty miType goes through AppUtils.parseInteger, and the type
            // checks below compare the result against 1, 2 and 3.
            final int miType = AppUtils.parseInteger(row.getString("miType", ""));
            TableRow tblrw = new TableRow(getContext());
            tblrw.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            tblOrderDetails.addView(tblrw);
            tblrw.setGravity(Gravity.CENTER_HORIZONTAL);
            {
                TextView lblTime = ColorTheme.createTextView(getContext());
                lblTime.setText(row.getString("ack", ""));
                lblTime.setTextColor(0xffffffff);
                ColorTheme.setViewWeight(lblTime);
                lblTime.setTypeface(null, Typeface.BOLD);
                tblrw.addView(lblTime);
            }
            {
                TextView lblProduct = ColorTheme.createTextView(getContext());
                // Items with miType 3 show no price; others format fiyat through
                // AppUtils.formatDecimalString with -1.
                lblProduct.setText(miType == 3 ? "" : AppUtils.formatDecimalString(row.getString("fiyat", ""), -1));
                lblProduct.setTextColor(0xffffffff);
                lblProduct.setGravity(Gravity.END);
                lblProduct.setTypeface(null, Typeface.BOLD);
                tblrw.addView(lblProduct);
            }
            if (menuActivity.isShowDelete(((BaseActivity) getContext())))
            {
                ImageView imgHeart = ColorTheme.createImageButton(getContext(), R.drawable.transparent_presset);
                imgHeart.setBackgroundResource(R.drawable.transparent_presset);
                // A drm of "0" (the default when absent) shows the delete icon; any other value
                // shows undo.
                imgHeart.setImageResource(row.getString("drm", "0").equals("0") ? R.drawable.ic_delete_white : R.drawable.ic_undo_white);
                tblrw.addView(imgHeart);
                imgHeart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleDrm(row);
                    }
                });
            }
            {
                TableLayout mnstyle = new TableLayout(getContext());
                addRow(mnstyle, row.getString("miTypeAck", ""), getContext().getString(R.string.type));
                addRow(mnstyle, row.getString("category", ""), getContext().getString(R.string.category));
                // Tax rate is listed for miType 1 and 2; cost, stock, kitchen and order flags only
                // for miType 1.
                if (miType == 1 || miType == 2) {
                    addRow(mnstyle, row.getString("taxRate", ""), getContext().getString(R.string.tax_rate));
                }
                if (miType == 1) {
                    String s = row.getString("costPrice", "");
                    // Cost is shown only when it parses to a non-zero number.
                    if (AppUtils.parseNumber(s) != 0) {
                        addRow(mnstyle, s, getContext().getString(R.string.cost));
                    }
                    if (row.getString("inventory", "").equals("1")) {
                        String quantity = row.getString("quantity", "");
                        double numQuantity = AppUtils.parseNumber(quantity);
                        // A quantity of zero or less gets the cross mark; otherwise one at or
                        // below warningQuantity gets the warning icon. Example: quantity 3 with
                        // warning 5 gets the warning icon, while quantity 0 gets the cross mark.
                        if (numQuantity <= 0) {
                            quantity = AppUtils.crossMarkIcon + "  " + quantity;
                        } else if (numQuantity <= AppUtils.parseNumber(row.getString("warningQuantity", ""))) {
                            quantity = AppUtils.warningIcon + "  " + quantity;
                        }
                        addRow(mnstyle, quantity, getContext().getString(R.string.available_quantity));
                        addRow(mnstyle, row.getString("warningQuantity", ""), getContext().getString(R.string.warning_quantity));
                    }
                    if (!row.getString("noKitchen", "").equals("1")) {
                        // Unless noKitchen is "1", shows a check mark with the printer text that
                        // PrinterSettings.getAckText returns for the row's cafPrint_rid.
                        addRow(mnstyle, AppUtils.checkMarkIcon + " " + PrinterSettings.getAckText(getContext(), row.getString("cafPrint_rid", "")), "");
                    }
                    if (row.getString("addNew", "").equals("1")) {
                        addRow(mnstyle, AppUtils.checkMarkIcon + " " + getContext().getString(R.string.always_add_new_line), "");
                    }
                    if (row.getString("editOnAdd", "").equals("1")) {
                        addRow(mnstyle, AppUtils.checkMarkIcon + " " + getContext().getString(R.string.edit_when_add_to_order), "");
                    }
                }
                if (row.getString("showInSummary", "").equals("1")) {
                    addRow(mnstyle, AppUtils.checkMarkIcon + " " + getContext().getString(R.string.show_in_summary_of_the_day), "");
                }
                if (miType == 1) {
                    {
                        final String barcode = row.getString("barcode", "");
                        if (!barcode.equals("")) {
                            addRow(mnstyle, barcode, getContext().getString(R.string.barcode));
                        }
                    }
                    {
                        final String notes = row.getString("notlar", "");
                        if (!notes.equals("")) {
                            addRow(mnstyle, notes, "");
                        }
                    }
                    {
                        // A non-empty link adds an info button that passes the whole row to
                        // orderDetailActivity.showNotesOrInfo.
                        final String link = row.getString("link", "");
                        if (!link.equals("")) {
                            ImageView imgInfo = ColorTheme.createImageButton(getContext(), R.drawable.white_presset);
                            imgInfo.setImageResource(R.drawable.ic_info_black);
                            imgInfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderDetailActivity.showNotesOrInfo(getContext(), row);
                                }
                            });
                            mnstyle.addView(imgInfo);
                        }
                    }
                }
                lnrListelement.addView(mnstyle);
            }
        }
        return lnrListelement;
    }

    /**
     * Pixel paddings converted from 7, 10 and 5 dp once per adapter instance.
     */
    public int paddingX = AppUtils.dpToPx(getContext(), 7)
            , paddingLarge = AppUtils.dpToPx(getContext(), 10)
            , paddingY = AppUtils.dpToPx(getContext(), 5);

    /**
     * With a label, the row holds a label cell and a weighted value cell. With an empty label,
     * only the value cell is added, and it is given a span of 2 through AppUtils.setRowSpan.
     */
    public final void addRow(final TableLayout tblOrderDetails, String notes, String label) {
        TableRow trNotes = new TableRow(getContext());
        tblOrderDetails.addView(trNotes);
        if (!label.equals("")) {
            TextView lblLable = ColorTheme.createTextView(getContext());
            lblLable.setText(label);
            lblLable.setPadding(paddingX, paddingY, paddingX, paddingY);
            trNotes.addView(lblLable);
        }
        TextView lblNotes = ColorTheme.createTextView(getContext());
        lblNotes.setText(notes);
        ColorTheme.setViewWeight(lblNotes);
        lblNotes.setPadding(paddingX, paddingY, paddingX, paddingY);
        if (label.equals("")) {
            AppUtils.setRowSpan(lblNotes, 2);
        }
        trNotes.addView(lblNotes);
    }

    /**
     * When ServerSync.trySync returns true, the method returns without changing anything.
     */
    public final void toggleDrm(final Bundle row) {
        if (ServerSync.trySync(getContext())) {
            return;
        }
        // Passes the flipped drm value ("0" becomes "1", anything else becomes "0") together with
        // the row's rid to the entity's fetchRecord.
        getEntity().fetchRecord(row.getString("drm", "0").equals("0") ? "1" : "0", row.getString("rid", "0"));
        // The queue runs with true as its extra argument and an empty callback, so nothing here
        // reacts to its outcome.
        new ServerSync().runQueue(((Activity) getContext()), true, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
            }
        });
        // Removes this same Bundle instance from the current rows and from the list
        // loadDefaultData returns, then refreshes, so the entry disappears at once.
        getData().getRows().remove(row);
        loadDefaultData().getRows().remove(row);
        refresh();
    }

}
