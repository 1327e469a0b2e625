/*
 * Button handler that opens the account screen from the manager's current activity, then dismisses
 * the acknowledgement dialog; the stored callback is only the path to that manager.
 */
package biz.taldarel.caferestoran;

import android.content.DialogInterface;

class ViewDetailsClickListener implements DialogInterface.OnClickListener {
    private final PurchaseAckCallback ackCallback;

    public ViewDetailsClickListener(PurchaseAckCallback ackCallback) {
        this.ackCallback = ackCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InAppPurchaseManager.openAccountActivity(ackCallback.listener.manager.getActivity());
        dialog.dismiss();
    }
}
