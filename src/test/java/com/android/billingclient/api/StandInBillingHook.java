package com.android.billingclient.api;

/** Test-only access to the billing stand-in's package-private hooks. */
public final class StandInBillingHook {
    public static void payNextPurchase() { StandInBillingClient.payNextPurchase(); }

    public static Purchase addOwnedPurchase(String packageName, String productId) { return StandInBillingClient.addOwnedPurchase(packageName, productId); }

    public static int owned() { synchronized (StandInBillingClient.owned) { return StandInBillingClient.owned.size(); } }

    public static void resetStore() { StandInBillingClient.resetStore(); }
}
