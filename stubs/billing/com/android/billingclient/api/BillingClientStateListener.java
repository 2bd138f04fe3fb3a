package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's BillingClientStateListener: the answer to a connection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
