// Stand-in for the Play Store behind Google Play Billing: connects, lists the order.* products with
// prices and answers unpaid (no purchases, a launched purchase ends USER_CANCELED). Only tests in this
// package (src/test) can make a purchase paid: they add it to owned or hand it to the listener.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

final class StandInBillingClient extends BillingClient {
    // productId, lines, price in micros (USD)
    static final Object[][] CATALOG = {{"order.500", 500, 1990000L}, {"order.1000", 1000, 3490000L},
            {"order.2500", 2500, 7990000L}, {"order.5000", 5000, 14990000L}, {"order.10000", 10000, 27990000L},
            {"order.20000", 20000, 49990000L}, {"order.40000", 40000, 89990000L}};
    static final List<Purchase> owned = new ArrayList<>();

    final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override public boolean isReady() {
        return ready;
    }

    @Override public void startConnection(BillingClientStateListener l) {
        ready = true;
        post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * A later startConnection connects again, unlike Play Billing, whose client cannot be reused
     * once ended.
     */
    @Override public void endConnection() {
        ready = false;
    }

    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.getProductDetailsParamsList().isEmpty()) return result(BillingResponseCode.DEVELOPER_ERROR);
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList())
            for (Object[] c : CATALOG)
                if (c[0].equals(p.getProductId()) && ProductType.INAPP.equals(p.getProductType()))
                    list.add(new ProductDetails((String) c[0], c[1] + " order lines (POS)",
                            c[1] + " order lines for the restaurant account.", (Long) c[2], "USD"));
        // When not connected, the filled list still goes out with SERVICE_DISCONNECTED, unlike
        // Play Billing, which passes an empty list then.
        post(() -> l.onProductDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), list));
    }

    @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        if (ProductType.INAPP.equals(params.getProductType())) synchronized (owned) { list.addAll(owned); }
        post(() -> l.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), list));
    }

    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean found = false;
        synchronized (owned) {
            for (int i = 0; i < owned.size() && !found; i++)
                if (owned.get(i).getPurchaseToken().equals(params.getPurchaseToken())) found = owned.remove(i) != null;
        }
        int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED : found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> l.onConsumeResponse(result(code), params.getPurchaseToken()));
    }
}
