/*
 * Wraps a BillingClient in four steps. initialize builds the client with a listener that fans
 * purchase updates out one by one, then starts the connection and reports readiness.
 * getSkuDetailsSync fills the Inventory cache from the store and blocks until the store answers.
 * refreshInventory replaces the cached owned purchases, and resetPurchases consumes them.
 * initialize must run before any other method that uses _billingClient, because the field is null
 * until then.
 */
package com.bradero.ghsdk.vending;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * In-app products over Play Billing: connects the BillingClient, keeps product details and owned
 * purchases in an Inventory, launches purchase flows and consumes purchases.
 */
public class BillingHelper {

    public interface PurchaseUpdatedListener {
        void onPurchaseUpdated(BillingResult billingResult, Purchase purchase);
    }

    public interface InitializeResponseListener {
        void onInitializeCompleted(boolean isReady);
    }

    public interface RefreshInventoryResponseListener {
        void onRefreshCompleted();
    }

    private final String _base64EncodedPublicKey;
    /**
     * Shared state: getInventory hands out this same object, so callers see later refreshes.
     */
    private final Inventory _inventory = new Inventory();
    /**
     * Null until initialize builds it.
     */
    private BillingClient _billingClient = null;
    /**
     * Must be set before the store reports any update, because the listener in initialize calls it
     * without a null check.
     */
    private PurchaseUpdatedListener _purchaseUpdatedListener = null;

    public BillingHelper(String base64EncodedPublicKey) {
        _base64EncodedPublicKey = base64EncodedPublicKey;
    }

    public void setPurchaseUpdateListener(PurchaseUpdatedListener listener) {
        _purchaseUpdatedListener = listener;
    }

    /**
     * Each updated purchase goes to the purchase update listener on its own, or null when the
     * update holds none. Ready means the billing setup answered OK.
     */
    public void initialize(Activity activity, InitializeResponseListener listener) {
        _billingClient = BillingClient.newBuilder(activity).setListener((billingResult, purchases) -> {
            // An update without purchases, such as the null list of a cancelled flow, still
            // reaches the listener once with a null purchase, so failures get reported.
            if (purchases == null || purchases.isEmpty()) {
                _purchaseUpdatedListener.onPurchaseUpdated(billingResult, null);
                return;
            }
            // Every purchase in one update is passed with the same billingResult.
            for (Purchase purchase : purchases) {
                _purchaseUpdatedListener.onPurchaseUpdated(billingResult, purchase);
            }
        }).enablePendingPurchases().build();

        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK counts as ready; any other setup code gives false.
                listener.onInitializeCompleted(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            // A disconnection is ignored, and nothing reconnects.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Null when the store doesn't know the product.
     */
    public SkuDetails getSkuDetailsSync(String sku) {
        // Queries through the list overload and returns its only entry, or null.
        List<SkuDetails> skuDetails = getSkuDetailsSync(Collections.singletonList(sku));
        return skuDetails.isEmpty() ? null : skuDetails.get(0);
    }

    /**
     * Details not in the inventory yet are queried, waiting for the answer. Unknown products are
     * left out.
     */
    public List<SkuDetails> getSkuDetailsSync(List<String> skus) {
        // Only products not yet cached are queried, so repeated calls for known products don't
        // reach the store.
        List<String> missingSkus = new ArrayList<>();
        for (String sku : skus) {
            if (_inventory.getSkuDetails(sku) == null) {
                missingSkus.add(sku);
            }
        }

        if (!missingSkus.isEmpty()) {
            // The future turns the asynchronous answer into a blocking one: join waits until the
            // response listener completes it.
            CompletableFuture<List<SkuDetails>> answer = new CompletableFuture<>();
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(missingSkus).setType(BillingClient.SkuType.INAPP).build();
            _billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> answer.complete(skuDetailsList));

            // The response code is not checked; a null list just adds nothing to the cache.
            List<SkuDetails> found = answer.join();
            if (found != null) {
                for (SkuDetails skuDetails : found) {
                    _inventory.addSkuDetails(skuDetails);
                }
            }
        }

        // The result keeps the requested order and leaves out unknown products. For example,
        // ["gems","nope","coins"] gives gems, then coins.
        List<SkuDetails> skuDetails = new ArrayList<>();
        for (String sku : skus) {
            if (_inventory.getSkuDetails(sku) != null) {
                skuDetails.add(_inventory.getSkuDetails(sku));
            }
        }
        return skuDetails;
    }

    public BillingResult launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        // Returns the store's immediate answer; the purchase outcome comes later through the
        // purchase update listener.
        return _billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * Queries the owned in-app purchases into the inventory, then calls the listener.
     */
    public void refreshInventory(RefreshInventoryResponseListener listener) {
        _billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            // On any code other than OK, the previously cached purchases stay, but the listener is
            // still called.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                _inventory.setPurchases(purchases);
            }
            listener.onRefreshCompleted();
        });
    }

    public Inventory getInventory() {
        return _inventory;
    }

    /**
     * Consumes every owned purchase of the last refresh, so it can be bought again.
     */
    public void resetPurchases() {
        // getAllPurchases returns a copy and the consume results are ignored. The inventory
        // therefore lists the consumed purchases until the next refresh.
        for (Purchase purchase : _inventory.getAllPurchases()) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            _billingClient.consumeAsync(params, (billingResult, purchaseToken) -> { });
        }
    }

    public String getStoreCurrencyCode() {
        // The currency of the first cached product, or "" before any details have been fetched.
        return _inventory.getCurrencyCode();
    }
}
