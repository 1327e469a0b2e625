/*
 * Handles a tap on an order's restore button by asking a yes/no question. The fields keep the
 * order id, invoiced flag, table id and row bundle. RestoreConfirmListener passes them to
 * adapter.undoOrder on "yes", while RestoreCancelListener only closes the dialog.
 */
package biz.taldarel.caferestoran;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

public class RestoreClickListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        String msg = adapter.getContext().getString(R.string.this_order_will_be_restored);
        AlertDialog.Builder dialog = new AlertDialog.Builder(adapter.getContext());
        dialog.setTitle(R.string.question)
                .setMessage(msg)
                .setPositiveButton(R.string.yes, new RestoreConfirmListener(this))
                .setNegativeButton(R.string.no, new RestoreCancelListener(this))
                .setIcon(android.R.drawable.ic_dialog_info).show();
    }

    public final adapterOrderList adapter;
    public final int orderRid;
    /**
     * This is passed to undoOrder as isPaid; when true, the undo skips the table-occupancy check
     * and does not relink the table.
     */
    public final boolean invoiced;
    public final int tableRid;
    public final Bundle bundle;

    public RestoreClickListener(adapterOrderList adapter, int orderRid, boolean invoiced, int tableRid, Bundle bundle) {
        this.adapter = adapter;
        this.orderRid = orderRid;
        this.invoiced = invoiced;
        this.tableRid = tableRid;
        this.bundle = bundle;
    }
}
