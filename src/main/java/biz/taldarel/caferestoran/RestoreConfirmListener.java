/*
 * Runs the restore on "yes" by passing the parent's order id, invoiced flag, table id and row
 * bundle to undoOrder, which sets drm back to 0.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;

public class RestoreConfirmListener implements DialogInterface.OnClickListener {
    public final RestoreClickListener parent;

    public RestoreConfirmListener(RestoreClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.adapter.undoOrder(parent.orderRid, parent.invoiced, parent.tableRid, parent.bundle);
    }
}
