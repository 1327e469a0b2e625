/*
 * Consumes a list of purchase tokens from a UiTask background step, opening the billing connection
 * first when the client is not ready. The manager and token list are kept as fields so
 * ConnectedVerifier can finish the job.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;

import app.entity.view.UiTask;

import java.util.List;

class PurchaseVerifyTask extends UiTask {
    final InAppPurchaseManager manager;
    final List<String> purchases;

    public PurchaseVerifyTask(InAppPurchaseManager manager, Activity context, List<String> purchases) {
        super(context);
        this.manager = manager;
        this.purchases = purchases;
    }

    @Override
    public void runInBackground() {
        // If isReady() is false, consuming is deferred to ConnectedVerifier.
        if (InAppPurchaseManager.getBillingClient(manager).isReady()) {
            InAppPurchaseManager.consumeAllOf(manager, purchases);
        }
        else {
            InAppPurchaseManager.getBillingClient(manager).startConnection(new ConnectedVerifier(this));
        }
    }
}
