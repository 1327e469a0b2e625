/*
 * Close-button handler for the acknowledgement dialog. A click dismisses the dialog and does
 * nothing else, whatever button index is passed.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    private final PurchaseAckCallback ackCallback;

    public DismissClickListener(PurchaseAckCallback ackCallback) {
        this.ackCallback = ackCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
