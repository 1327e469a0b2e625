/*
 * Holds one process-wide billing client and drives the purchase of order-line packs; it also reads
 * the line and day allowance stored through ServerSync to decide when to warn. A purchase goes
 * through launchPurchaseWhenReady and launchBillingFlow. The client's update listener or
 * restorePurchases then feeds handlePurchases, which saves a record per purchase through the
 * shared InAppPurchaseTable, syncs via refreshDataThen and hands unacknowledged tokens to
 * PurchaseVerifyTask for consuming. The activity, the shared table and the pending product are
 * instance state set through attachActivity or setActivity; several methods return early while the
 * activity is null. Static helpers check the allowance and build the status dialog without needing
 * the instance.
 */
package biz.taldarel.caferestoran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.entity.view.ApiRequest;
import app.entity.view.UiTask;
import app.entity.view.ColorTheme;
import app.entity.view.DateRanges;
import app.entity.view.FormBuilder;
import app.entity.view.InAppPurchaseTable;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.common.collect.ImmutableList;

public class InAppPurchaseManager {
    /**
     * Singleton holder, read by getInstance and release with double-checked locking; volatile so
     * other threads see a fully built instance. After release clears it, the next getInstance
     * builds a new client.
     */
    public static volatile InAppPurchaseManager instance;
    public final BillingClient billingClient;
    /**
     * Screen used for dialogs, toasts and the billing flow; consumeAll, consumeToken and
     * refreshDataThen return early while it is null.
     */
    public volatile Activity currentActivity = null;
    /**
     * One record table shared by every purchase and acknowledgement step. Each step resets it
     * before filling columns, so a step overwrites whatever the previous one left. Created on the
     * first non-null activity and kept afterwards.
     */
    public volatile InAppPurchaseTable progressDialog = null;
    /**
     * Product of the last launchBillingFlow call; sendPurchaseDetails reads it to add price
     * columns to the next saved purchase and then clears it.
     */
    public volatile ProductDetails pendingProduct = null;

    /**
     * Snapshot filled by loadInAppStatus; hasLines tells whether the line value was present at
     * all, apart from its parsed number.
     */
    public static class InAppStatus {
        public boolean hasLines = false;
        public int lineCount;
        public int dayCount;
        public String timeText;
    }

    public InAppPurchaseManager(Application context) {
        // Purchase updates reach handlePurchases only with response code 0; any other result from
        // the purchase flow is dropped here.
        PurchasesUpdatedListener listener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == 0) {
                handlePurchases(purchases);
            }
        };

        // Built with the Application context given to getInstance. The client is not connected
        // here; each entry point connects on demand when isReady() is false.
        this.billingClient = BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
    }

    //region Public Methods
    public static boolean shouldCheckLines() {
        // Checks stay on unless the "checkLines" scalar is exactly "1"; any other value, an empty
        // one included, keeps them on.
        return !ServerSync.getScalarString("checkLines").equals("1");
    }

    public static void logFreeCheck() {
        ServerSync.enqueue(new ApiRequest("inacheckfree"));
    }

    public static void logCheckLines(int count) {
        // Example: a count of 3 is sent as the string "3", typed "Int", under the parameter
        // "lines".
        ServerSync.enqueue(new ApiRequest("inachecklines").addParam("lines", count + "", "Int"));
    }

    // New order lines of the order being saved; the server fails the save batch when fewer remain.
    private static int orderedLines = 0;

    /**
     * Starts a new order: zeroes the running total and always queues the free-check request,
     * whether or not checks are on.
     */
    public static void reset() {
        orderedLines = 0;
        logFreeCheck();
    }

    /**
     * The total feeds isPurchased. Only the count of this call, not the total, is logged, and only
     * while checks are on.
     */
    public static void addOrderedLines(int count) {
        orderedLines += count;
        if (shouldCheckLines()) {
            logCheckLines(count);
        }
    }

    public static void checkPurchase(BaseActivity activity) {
        // With checks off no dialog is shown.
        if (shouldCheckLines()) {
            maybeShowLowLinesDialog(activity);
        }
    }

    public static boolean isPurchased() {
        InAppStatus status = loadInAppStatus();
        // Example with checks on: 50 lines, 12 ordered and 3 days gives true; 10 lines against 12
        // ordered, or 0 days, gives false. With checks off the result is true whatever the
        // allowance.
        return !shouldCheckLines() || (status.lineCount >= orderedLines && status.dayCount > 0);
    }

    public static void showPurchaseDialog(BaseActivity activity) {
        showLinesInfo(activity);
    }

    public static void maybeShowLinesDialog(BaseActivity activity) {
        InAppStatus status = loadInAppStatus();
        // Warns below 200 lines or below 3 days, so 250 lines with 2 days still shows the dialog.
        if (status.lineCount < 200 || status.dayCount < 3) {
            showLinesDialog(activity, status);
            return;
        }
    }

    public static void maybeShowLowLinesDialog(BaseActivity activity) {
        InAppStatus status = loadInAppStatus();
        // Stricter triggers than maybeShowLinesDialog: fewer than 30 lines or no day left.
        if (status.lineCount < 30 || status.dayCount < 1) {
            showLinesDialog(activity, status);
            return;
        }
    }

    public static void showLinesInfo(BaseActivity activity) {
        InAppStatus status = loadInAppStatus();
        // Always asks for the dialog, but showLinesDialog still shows nothing when no line value
        // is stored.
        showLinesDialog(activity, status);
    }

    public static InAppStatus loadInAppStatus() {
        InAppStatus status = new InAppStatus();
        status.hasLines = !ServerSync.getScalarString("masInAppLines").equals("");
        // "masInAppLines" is read twice, once for presence above and once parsed here. dayCount
        // only drives the thresholds and colouring; timeText is what the dialog displays.
        status.lineCount = AppUtils.parseInteger(ServerSync.getScalarString("masInAppLines"));
        status.dayCount = AppUtils.parseInteger(ServerSync.getScalarString("masInAppDays"));
        status.timeText = ServerSync.getScalarString("masInAppTimes");
        return status;
    }

    public static void showLinesDialog(BaseActivity activity, InAppStatus status) {
        // Without a stored line value no dialog is built.
        if (!status.hasLines) {
            return;
        }

        ScrollView scrollView = new ScrollView(activity);
        // The dialog is created before its content so the click handlers added below can dismiss
        // it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(scrollView)
                .create();

        int smallPadding = AppUtils.dpToPx(activity, 12);

        LinearLayout linesContainer = new LinearLayout(activity);
        linesContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linesContainer);

        TableLayout titleTable = AppUtils.createTableLayout(activity, true);
        linesContainer.addView(titleTable);

        TableRow titleRow = FormBuilder.buildRow(activity, true);
        titleRow.setBackgroundColor(AppUtils.primaryColor);
        titleTable.addView(titleRow);

        TextView titleTextView = ColorTheme.createTextView(activity);
        titleTextView.setText(R.string.warning);
        titleTextView.setTextColor(Color.WHITE);
        ColorTheme.setViewWeight(titleTextView);
        titleRow.addView(titleTextView);

        ImageView helpImageView = ColorTheme.createImageView(activity, R.drawable.transparent_presset);
        helpImageView.setImageResource(R.drawable.ic_help_white);
        helpImageView.setPadding(AppUtils.dpToPx(activity, 7), AppUtils.dpToPx(activity, 5), AppUtils.dpToPx(activity, 7), AppUtils.dpToPx(activity, 5));
        titleRow.addView(helpImageView);
        // Opens the help page in the activity's language, then closes the dialog.
        helpImageView.setOnClickListener(v -> {
            AppUtils.openUrl(activity, "https://vendor.example/help/in-app/?l=" + activity.getLanguage());
            dialog.dismiss();
        });

        ImageView closeImageView = ColorTheme.createImageView(activity, R.drawable.transparent_presset);
        closeImageView.setImageResource(R.drawable.ic_close_white);
        closeImageView.setPadding(AppUtils.dpToPx(activity, 7), AppUtils.dpToPx(activity, 5), AppUtils.dpToPx(activity, 7), AppUtils.dpToPx(activity, 5));
        titleRow.addView(closeImageView);
        closeImageView.setOnClickListener(v -> dialog.dismiss());

        TableLayout statusLinesTable = AppUtils.createTableLayout(activity, true);
        AppUtils.setBackgroundRes(statusLinesTable, R.drawable.border_bottom);
        linesContainer.addView(statusLinesTable);

        TableRow availLineRow = new TableRow(activity);
        availLineRow.setGravity(Gravity.CENTER_VERTICAL);
        statusLinesTable.addView(availLineRow);
        String availText = activity.getString(R.string.available_order_lines);
        availLineRow.addView(adapterRestaurantAccount.newTextView(activity, smallPadding, smallPadding, availText, true, false, true, 0, 0));
        TextView linesTextView = adapterRestaurantAccount.newTextView(activity, smallPadding, smallPadding, status.lineCount + "", true, false, true, 0, 0);
        // Lines turn red below 100, a limit separate from the 30 and 200 dialog triggers.
        if (status.lineCount < 100) {
            linesTextView.setTextColor(Color.RED);
        }
        availLineRow.addView(linesTextView);

        TableRow timeRow = new TableRow(activity);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);
        statusLinesTable.addView(timeRow);
        String timeText = activity.getString(R.string.remaining_time);
        timeRow.addView(adapterRestaurantAccount.newTextView(activity, smallPadding, smallPadding, timeText, true, false, true, 0, 0));
        // The raw time text goes through formatRemainingTime; dayCount is not shown, only used for
        // the colour below.
        TextView timeTextView = adapterRestaurantAccount.newTextView(activity, smallPadding, smallPadding, adapterRestaurantAccount.formatRemainingTime(activity, status.timeText), true, false, true, 0, 0);
        // Days turn red below 3.
        if (status.dayCount < 3) {
            timeTextView.setTextColor(Color.RED);
        }
        timeRow.addView(timeTextView);

        // The entry that opens the account screen appears only for a remembered login.
        if (ServerSync.getRememberLogin()) {
            TextView buyTextView = AppUtils.createTextView(activity);
            buyTextView.setText(R.string.view_details);
            buyTextView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            buyTextView.setGravity(Gravity.CENTER);
            AppUtils.setBackgroundRes(buyTextView, R.drawable.white_presset);
            linesContainer.addView(buyTextView);
            buyTextView.setOnClickListener(v -> {
                openAccountActivity(activity);
                dialog.dismiss();
            });
        }
        dialog.show();
    }

    public static InAppPurchaseManager getInstance(Application context) {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads from both building a client. Later calls ignore their context.
        if (instance == null) {
            synchronized (InAppPurchaseManager.class) {
                if (instance == null) {
                    instance = new InAppPurchaseManager(context);
                }
            }
        }
        return instance;
    }

    public static void attachActivity(Activity activity) {
        // A null activity is ignored, so attaching never clears the activity; setActivity(null) or
        // release does that.
        if(activity != null) {
            getInstance(activity.getApplication()).setActivity(activity);
        }
    }

    public static abstract class ProductsCallback {
        public abstract void onProductsLoaded(List<ProductDetails> products);
    }
    //endregion Public Methods

    //region Activity Injection
    public Activity getActivity() {
        return currentActivity;
    }

    public InAppPurchaseTable getBillingDialog() {
        return progressDialog;
    }

    public InAppPurchaseManager setActivity(Activity activity) {
        // Returns this for chaining. The table is built against the first non-null activity and
        // reused for later ones; passing null only clears its validator and keeps the table.
        this.currentActivity = activity;
        if(progressDialog == null && activity != null) {
            progressDialog = new InAppPurchaseTable(this.currentActivity);
            progressDialog.setSynced(true);
        }
        else if(progressDialog != null && activity == null){
            progressDialog.setValidator(null);
        }
        return this;
    }
    //endregion Activity Injection

    //region Purchasing
    public void launchPurchaseWhenReady(ProductDetails productDetails) {
        // If isReady() is true the flow is launched at once. Otherwise startConnection is called and the launch
        // happens only on code 0; other codes do nothing.
        if (billingClient.isReady()) {
            launchBillingFlow(productDetails);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        launchBillingFlow(productDetails);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    public final void setListRefreshing(final boolean isRefreshing) {
        // Acts only on the account screen. The check is repeated inside the Runnable because
        // currentActivity can change before the posted code runs.
        if(getActivity() instanceof restaurantAccountActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof restaurantAccountActivity)
                        ((restaurantAccountActivity) getActivity()).setRefreshing(isRefreshing);
                }
            });
        }
    }

    //endregion

    public void queryProductsWhenReady(ProductsCallback callback) {
        // Ready clients query at once; otherwise the query waits for a successful connection.
        if (billingClient.isReady()) {
            queryProductDetails(callback);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == 0) {
                        queryProductDetails(callback);
                    } else {
                        // Unlike the purchase path, a failed startConnection result here is shown to the user.
                        showBillingErrorMessage(result.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    public void restorePurchases() {
        // Without a remembered login nothing is queried. The work starts from a UiTask background
        // step. A ready client queries without touching the refresh indicator, while a fresh
        // connection turns it on and a disconnect turns it off.
        if (!ServerSync.getRememberLogin()) {
            return;
        }

        new UiTask(getActivity()) {
            @Override
            public void runInBackground() {
                if (billingClient.isReady()) {
                    queryInAppPurchases();
                } else {
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == 0) {
                                queryInAppPurchases();
                                setListRefreshing(true);
                            }
                        }
                        @Override
                        public void onBillingServiceDisconnected() {
                            setListRefreshing(false);
                        }
                    });
                }
            }
        }.execute();
    }

    public final void queryInAppPurchases() {
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                           List purchases) {
                if (billingResult.getResponseCode() == 0) {
                    handlePurchases(purchases);
                }
            }
        };

        // Asks for owned one-time ("inapp") purchases; a non-zero result is dropped without a
        // message.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), listener);
    }

    public final void handlePurchases(List<com.android.billingclient.api.Purchase> purchaseList) {
        // Shared by the update listener and queryInAppPurchases. Null or empty input returns at
        // once, as does a true trySync result, before any record is saved.
        if (purchaseList == null || purchaseList.size() == 0) {
            return;
        }

        List<String> purchaseTokens = new ArrayList<>();

        if(ServerSync.trySync(getActivity())) {
            return;
        }

        for (com.android.billingclient.api.Purchase purchase : purchaseList) {
            sendPurchaseDetails(purchase);
            // Every purchase is saved as a record, whatever its state. Only tokens of state-1
            // purchases for which isAcknowledged() is false go on to verification.
            getBillingDialog().save(getActivity());
            // purchase state 1: purchased
            if (purchase.getPurchaseState() == 1
                    && !purchase.isAcknowledged()) {
                purchaseTokens.add(purchase.getPurchaseToken());
            }
        }

        // Tokens go to verification only after the sync completes without error; if
        // refreshDataThen returns early or the sync reports an error, the list is never verified.
        refreshDataThen(new BaseActivity.SoundCallback() {
            @Override
            public void call() {
                verifyPurchases(purchaseTokens);
            }
        });
    }

    /**
     * Resets the shared record and fills it from the purchase. Only the first entry of getProducts() is
     * stored as "sku".
     */
    public final void sendPurchaseDetails(com.android.billingclient.api.Purchase purchase) {
        getBillingDialog()
                .reset(getActivity())
                .setColumnValue("orderId", purchase.getOrderId())
                .setColumnValue("packageName", purchase.getPackageName())
                .setColumnValue("purchaseToken", purchase.getPurchaseToken())
                .setColumnValue("purchaseState", purchase.getPurchaseState() + "")
                .setColumnValue("purchaseTime", purchase.getPurchaseTime() + "")
                .setColumnValue("sku", purchase.getProducts().get(0))
                .setColumnValue("isAcknowledged", purchase.isAcknowledged()? "1" : "0")
                .setColumnValue("pType", "1")
        ;

        // Price columns are added only after a flow launched in this instance. Clearing
        // pendingProduct means only the first purchase handled after the launch gets them; later
        // purchases in the same list and restored purchases do not.
        if (pendingProduct != null) {
            String sku = getSkuBaseName();
            getBillingDialog()
                    .setColumnValue("ack", sku)
                    .setColumnValue("priceAmountMicros",
                            pendingProduct.getOneTimePurchaseOfferDetails().getPriceAmountMicros() + "")
                    .setColumnValue("price",
                            pendingProduct.getOneTimePurchaseOfferDetails().getFormattedPrice())
                    .setColumnValue("currencyCode",
                            pendingProduct.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            pendingProduct = null;
        }
    }

    public void verifyPurchases(List<String> tokens) {
        // PurchaseVerifyTask consumes the tokens, connecting first when needed; an empty list
        // consumes nothing.
        new PurchaseVerifyTask(this, getActivity(), tokens).execute();
    }

    public final void consumeAll(List<String> tokens) {
        // Each token is consumed on its own. Results come back one by one to
        // PurchaseTokenListener, which writes one acknowledgement record per token.
        if (getActivity() == null) {
            return;
        }
        for (String token : tokens) {
            consumeToken(token);
        }
    }

    public final void consumeToken(String token) {
        if (getActivity() == null) {
            return;
        }

        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        // A new listener per token, so each result is handled with the token the library reports
        // back.
        PurchaseTokenListener listener = new PurchaseTokenListener(this);
        billingClient.consumeAsync(params, listener);
    }

    public final void refreshDataThen(BaseActivity.SoundCallback callback) {
        // With no activity nothing runs and the callback is never called.
        if (getActivity() == null) {
            return;
        }
        boolean refreshList = false;
        // On the account screen, with a validator set on the shared table, refTime is stamped and
        // the table reloaded before syncing, and the list is refilled after.
        if(getActivity() instanceof restaurantAccountActivity
                && getBillingDialog().getValidator() != null) {
            refreshList = true;
        }
        if(refreshList) {
            getBillingDialog().setMultiColumnValue("refTime", DateRanges.nowDateTime()).reload();
        }
        // Effectively final copy so the anonymous callback can read it.
        boolean finalRefreshList = refreshList;
        new ServerSync().sync(getActivity(), true, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                // A sync error skips both the list refill and the callback.
                if (ServerSync.getHasError()) return;
                if(finalRefreshList && getActivity() != null) {
                    try {
                        ((BaseActivity) getActivity()).fillList(getBillingDialog());
                    } catch (Exception ignored) {}
                }
                if(callback != null)
                    callback.call();
            }
        });
    }

    //region Helper Methods
    public static BillingClient getBillingClient(InAppPurchaseManager $this) {
        return $this.billingClient;
    }

    public static void consumeAllOf(InAppPurchaseManager $this, List<String> purchaseTokens) {
        $this.consumeAll(purchaseTokens);
    }

    public static void openAccountActivity(Activity activity) {
        Intent nextIntent = new Intent(activity, restaurantAccountActivity.class);
        activity.startActivity(nextIntent);
    }

    public static void refreshDataThenOf(InAppPurchaseManager $this, BaseActivity.SoundCallback callback) {
        $this.refreshDataThen(callback);
    }
    //endregion Helper Methods

    public final String getSkuBaseName() {
        // Example: the title "Pack 500 (App)" gives "Pack 500"; a title without "(" comes back
        // unchanged. Needs pendingProduct to be set, as in the guarded block of
        // sendPurchaseDetails.
        return pendingProduct.getTitle().contains("(")
                ? pendingProduct.getTitle().substring(0, pendingProduct.getTitle().indexOf("(")).trim()
                : pendingProduct.getTitle();
    }

    public final void launchBillingFlow(ProductDetails productDetails){
        // Stored before launching so the purchase callback that follows can attach this product's
        // price.
        this.pendingProduct = productDetails;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                )).build();

        int isSent = billingClient.launchBillingFlow(getActivity(), flowParams).getResponseCode();
        // A result of -1 sends the request back through the startConnection-then-launch path.
        if (isSent == -1) {
            launchPurchaseWhenReady(productDetails);
        }
    }

    public final QueryProductDetailsParams.Product buildProductParams(String sku) {
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType("inapp").build();
    }

    public final void queryProductDetails(ProductsCallback callback) {
        try {
            // All seven fixed product ids are requested in one call.
            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(ImmutableList.of(
                            buildProductParams("order.500"),
                            buildProductParams("order.1000"),
                            buildProductParams("order.2500"),
                            buildProductParams("order.5000"),
                            buildProductParams("order.10000"),
                            buildProductParams("order.20000"),
                            buildProductParams("order.40000")
                    )).build();

            billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult,
                               List productDetailsList) {
                    if (billingResult.getResponseCode() == 0) {
                        // A null callback skips both the sort and the delivery, with no message.
                        if (callback != null) {
                            Collections.sort(productDetailsList, new Comparator<ProductDetails>() {
                                @Override
                                public int compare(ProductDetails p1, ProductDetails p2) {
                                    // Compares prices in whole currency units. For example,
                                    // 4,990,000 micros becomes 4 and 9,990,000 becomes 9, so 4 − 9
                                    // = −5 puts the cheaper product first. Prices within the same
                                    // whole unit compare equal and keep their incoming order,
                                    // since Collections.sort is stable.
                                    return (int) ((p1.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000) - (p2.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000));
                                }
                            });
                            callback.onProductsLoaded(productDetailsList);
                        }
                    } else {
                        showBillingErrorMessage(billingResult.getResponseCode());
                    }
                }
            });
        } catch (Exception ex) {
            // Failures while building or queuing the request become a toast with the exception's
            // message.
            AppUtils.showToast(getActivity(), ex.getMessage());
        }
    }

    public final void showBillingErrorMessage(int responseCode) {
        int message = R.string.an_unexpected_error_has_occurred_please_try_again_later;
        // Code 1 returns with no toast; codes 2, -2 and 3 get their own messages; any other code,
        // 0 included, gets the generic one.
        switch (responseCode) {
            case 1:
                return;
            case 2:
                message = R.string.network_connection_is_down;
                break;
            case -2:
                message = R.string.requested_feature_is_not_supported_by_play_store_on_the_current_device;
                break;
            case 3:
                message = R.string.billing_api_version_is_not_supported_for_the_type_requested;
                break;
        }
        final int finalMessage = message;
        try {
            AppUtils.showToastRes(getActivity(), finalMessage);
        } catch (Exception ignored) {}
    }

    /**
     * Clears the static instance whatever object it is called on. setActivity(null) clears the
     * validator first, and endConnection() is called only when isReady() is true.
     */
    public void release() {
        if (instance != null) {
            // Same double-checked locking as getInstance, so two threads cannot both tear down the
            // client.
            synchronized (InAppPurchaseManager.class) {
                if (instance != null) {
                    instance.setActivity(null);
                    if(instance.billingClient.isReady()) {
                        instance.billingClient.endConnection();
                    }
                    instance = null;
                }
            }
        }
    }
}
