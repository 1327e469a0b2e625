/*
 * Handles the result of consuming one purchase token. On success it writes an acknowledgement
 * record on the main thread, syncs, and then shows the notice through PurchaseAckCallback; a
 * failed consume does nothing.
 */
package biz.taldarel.caferestoran;

import android.os.Handler;
import android.os.Looper;

import biz.taldarel.lib.ServerSync;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class PurchaseTokenListener implements ConsumeResponseListener {
    final InAppPurchaseManager manager;

    public PurchaseTokenListener(InAppPurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult,
                 String purchaseToken) {
        if (billingResult.getResponseCode() == 0) {
            // Already on the main thread the record is written directly; otherwise
            // TokenMainThreadPoster posts the work to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                applyPurchaseToken(purchaseToken);
            }
            else {
                new Handler(Looper.getMainLooper()).post(new TokenMainThreadPoster(this, purchaseToken));
            }
        }
    }

    public final void applyPurchaseToken(String purchaseToken) {
        try {
            // A true trySync result skips the record. The reset wipes whatever another step left
            // in the shared table.
            if (ServerSync.trySync(manager.getActivity()))
                return;
            manager.getBillingDialog()
                    .reset(manager.getActivity())
                    .setColumnValue("purchaseToken", purchaseToken);
            manager.getBillingDialog().buildAckRecord();
            InAppPurchaseManager.refreshDataThenOf(manager, new PurchaseAckCallback(this));
        }
        catch (Exception ex) {
            // Failures are reported with the token as context.
            ServerSync.reportException(manager.getActivity(), ex, purchaseToken);
        }
    }
}
