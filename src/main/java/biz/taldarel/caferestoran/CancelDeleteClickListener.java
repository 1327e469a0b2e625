/*
 * Handles a tap on an order's cancel/delete button. It reads orderCancelReason from the first
 * cafSettings row. When action is 0 and that value is "1", a reason dialog opens and
 * CancelReasonListener forwards the typed reason. Otherwise a yes/no dialog opens, and its "yes"
 * listener forwards an empty reason. Both paths call adapter.resetOrder with action + 1 as the new
 * state, so action 0 becomes state 1, which is a cancel.
 */
package biz.taldarel.caferestoran;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import biz.taldarel.lib.ServerSync;

import app.entity.view.DataRows;

public class CancelDeleteClickListener implements View.OnClickListener {
    public final adapterOrderList adapter;
    public final int action;
    public final int orderRid;
    public final int tableRid;
    public final Bundle bundle;

    @Override
    public void onClick(View v) {
        DataRows rdSettings = ServerSync.getDataStore().find("cafSettings");
        boolean askReason = false;
        // If the settings are missing or have no rows, askReason stays false and only the plain
        // confirmation is shown.
        if (rdSettings != null && rdSettings.size() > 0) {
            askReason = rdSettings.cellValue(0, "orderCancelReason").equals("1");
        }

        if (action == 0 && askReason) {
            orderDetailActivity.showCancelReasonDialog(adapter.getContext(), new CancelReasonListener(this));
        } else {
            String msg;
            if (action == 0) {
                msg = adapter.getContext().getString(R.string.this_order_will_be_canceled);
            } else {
                msg = adapter.getContext().getString(R.string.this_record_will_be_deleted);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(adapter.getContext());
            dialog.setTitle(action == 0 ? R.string.willBeCancel : R.string.warning)
                    .setMessage(msg)
                    .setPositiveButton(R.string.yes, new CancelDialogYesListener(this))
                    .setNegativeButton(R.string.no, new CancelDialogNoListener(this))
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    public CancelDeleteClickListener(adapterOrderList adapter, int action, int orderRid, int tableRid, Bundle bundle) {
        this.adapter = adapter;
        this.action = action;
        this.orderRid = orderRid;
        this.tableRid = tableRid;
        this.bundle = bundle;
    }
}
