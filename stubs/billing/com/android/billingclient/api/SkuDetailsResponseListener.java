package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's SkuDetailsResponseListener: the answer to a product query.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
