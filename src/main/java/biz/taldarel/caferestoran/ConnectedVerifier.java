/*
 * Finishes a PurchaseVerifyTask whose billing client was not ready. Once the connection is set up,
 * it consumes the same token list through the manager, just as the task does when the client is
 * ready.
 */
package biz.taldarel.caferestoran;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Consumes the task's tokens when startConnection reports code 0. Other codes and onBillingServiceDisconnected do nothing.
 */
class ConnectedVerifier implements BillingClientStateListener {
    private final PurchaseVerifyTask task;
    public ConnectedVerifier(PurchaseVerifyTask task) {
        this.task = task;
    }

    @Override
    public void onBillingServiceDisconnected() {}

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            InAppPurchaseManager.consumeAllOf(task.manager, task.purchases);
        }
    }
}
