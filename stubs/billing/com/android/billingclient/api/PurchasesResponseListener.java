package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's PurchasesResponseListener: the answer to an owned-purchases query.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
