/*
 * Confirms a cancel or delete by calling resetOrder with parent.action + 1 as the new state and an
 * empty cancel reason.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;

public class CancelDialogYesListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.adapter.resetOrder(parent.orderRid, parent.action + 1, parent.tableRid, parent.bundle, "");
    }

    public final CancelDeleteClickListener parent;

    public CancelDialogYesListener(CancelDeleteClickListener parent) {
        this.parent = parent;
    }
}
