package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's ConsumeParams: the token of the purchase to consume.
 */
public class ConsumeParams {

    private String _purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public static class Builder {
        private final ConsumeParams _params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            _params._purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return _params;
        }
    }
}
