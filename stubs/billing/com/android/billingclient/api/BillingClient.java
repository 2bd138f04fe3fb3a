/*
 * An in-memory store for tests: a static catalog and owned purchases shared by all clients, flows
 * settled on the main looper, and the test hooks addProduct, payNextFlow and reset.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing Library's BillingClient (a billing service, not rebuilt): a store
 * on this device with a catalog filled by the stand-in-only addProduct, and the owned purchases.
 * It answers unpaid: a flow ends USER_CANCELED unless a test called payNextFlow first.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> _catalog = new LinkedHashMap<>();
    private static final List<Purchase> _owned = new ArrayList<>();
    private static boolean _payNextFlow = false;
    private static int _purchaseCount = 0;

    /**
     * Stand-in only: the store offers this product.
     */
    public static void addProduct(String sku, String title, String description, long priceAmountMicros, String priceCurrencyCode) {
        _catalog.put(sku, new SkuDetails(sku, title, description, priceAmountMicros, priceCurrencyCode));
    }

    /**
     * Stand-in only, for tests: the next billing flow is paid.
     */
    public static void payNextFlow() {
        _payNextFlow = true;
    }

    /**
     * Stand-in only, for tests: an empty store.
     */
    public static void reset() {
        _catalog.clear();
        _owned.clear();
        _payNextFlow = false;
        _purchaseCount = 0;
    }

    private final PurchasesUpdatedListener _listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener _listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a missing listener; the Play Billing Library's builder throws when no
         * purchases-updated listener is set.
         */
        public BillingClient build() {
            return new BillingClient(_listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once on the calling thread without connecting. The Play Billing Library
        // binds to the billing service and reports setup later.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> skuDetails = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (_catalog.containsKey(sku)) {
                skuDetails.add(_catalog.get(sku));
            }
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), skuDetails);
    }

    /**
     * The outcome reaches the purchases-updated listener later, on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        if (!_catalog.containsKey(sku)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }

        boolean paid = _payNextFlow;
        _payNextFlow = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Purchase purchase : _owned) {
                if (purchase.getSkus().contains(sku)) {
                    _listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                    return;
                }
            }
            if (!paid) {
                _listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase(sku, "token-" + ++_purchaseCount);
            _owned.add(purchase);
            _listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(_owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = _owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        listener.onConsumeResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
