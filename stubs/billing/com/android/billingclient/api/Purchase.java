package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing Library's Purchase: one product bought, with its token.
 */
public class Purchase {

    private final String _sku;
    private final String _purchaseToken;

    Purchase(String sku, String purchaseToken) {
        _sku = sku;
        _purchaseToken = purchaseToken;
    }

    public List<String> getSkus() {
        return Collections.singletonList(_sku);
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase(" + _sku + ", " + _purchaseToken + ")";
    }
}
