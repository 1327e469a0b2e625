/*
 * OK-button handler for the acknowledgement dialog shown without details. A click only dismisses
 * the dialog.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    private final PurchaseAckCallback ackCallback;

    public OkClickListener(PurchaseAckCallback ackCallback) {
        this.ackCallback = ackCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
