package biz.taldarel.caferestoran;

import com.android.billingclient.api.BillingResult;

import j1.c_2;

/**
 * Consumes the task's tokens when h() reports code 0. Other codes and a() do nothing.
 */
class ConnectedVerifier implements c_2 {
    private final PurchaseVerifyTask task;
    public ConnectedVerifier(PurchaseVerifyTask task) {
        this.task = task;
    }

    @Override
    public void a() {}

    @Override
    public void b(BillingResult billingResult) {
        if (billingResult.b() == 0) {
            InAppPurchaseManager.consumeAllOf(task.manager, task.purchases);
        }
    }
}
