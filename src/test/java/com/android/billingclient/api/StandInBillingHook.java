package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Test only: the store's side of a paid purchase, which the billing stand-in never makes itself. */
public final class StandInBillingHook {
    /** The store reports a paid purchase of productId to the app's listener, as a completed purchase flow does. */
    public static void pay(BillingClient client, String packageName, String productId) {
        List<Purchase> list = new ArrayList<>();
        list.add(addOwnedPurchase(packageName, productId));
        ((StandInBillingClient) client).listener.onPurchasesUpdated(StandInBillingClient.result(BillingClient.BillingResponseCode.OK), list);
    }

    /** The account owns an unconsumed purchase of productId (found by queryPurchasesAsync). */
    public static Purchase addOwnedPurchase(String packageName, String productId) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject().put("orderId", "GPA.0000-" + token.substring(0, 8)).put("packageName", packageName)
                    .put("productId", productId).put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token)
                    .put("quantity", 1).put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            synchronized (StandInBillingClient.owned) { StandInBillingClient.owned.add(purchase); }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int owned() { synchronized (StandInBillingClient.owned) { return StandInBillingClient.owned.size(); } }

    /** Forgets the purchases: the store outlives the process, not the test. */
    public static void resetStore() { synchronized (StandInBillingClient.owned) { StandInBillingClient.owned.clear(); } }
}
