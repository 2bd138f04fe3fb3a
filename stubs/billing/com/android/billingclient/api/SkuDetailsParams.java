package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's SkuDetailsParams: the products to look up.
 */
public class SkuDetailsParams {

    private List<String> _skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return _skusList;
    }

    public static class Builder {
        private final SkuDetailsParams _params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            _params._skusList = skusList;
            return this;
        }

        /**
         * Ignores the type, which the library stores and requires before build.
         */
        public Builder setType(String skuType) {
            return this;
        }

        public SkuDetailsParams build() {
            return _params;
        }
    }
}
