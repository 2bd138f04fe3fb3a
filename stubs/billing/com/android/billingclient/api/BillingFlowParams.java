package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's BillingFlowParams: the product to buy.
 */
public class BillingFlowParams {

    private SkuDetails _skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return _skuDetails;
    }

    public static class Builder {
        private final BillingFlowParams _params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            _params._skuDetails = skuDetails;
            return this;
        }

        /**
         * Later setters alter it; the library builds a fresh object.
         */
        public BillingFlowParams build() {
            return _params;
        }
    }
}
