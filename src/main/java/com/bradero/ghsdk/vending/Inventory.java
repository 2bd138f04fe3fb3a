package com.bradero.ghsdk.vending;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The product details fetched so far and the owned purchases of the last refresh.
 */
public class Inventory {

    private final Map<String, SkuDetails> _skuDetails = new LinkedHashMap<>();
    private final List<Purchase> _purchases = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(_purchases);
    }

    SkuDetails getSkuDetails(String sku) {
        return _skuDetails.get(sku);
    }

    void addSkuDetails(SkuDetails skuDetails) {
        _skuDetails.put(skuDetails.getSku(), skuDetails);
    }

    void setPurchases(List<Purchase> purchases) {
        _purchases.clear();
        _purchases.addAll(purchases);
    }

    /**
     * The currency of the known product details, "" while none is known.
     */
    String getCurrencyCode() {
        for (SkuDetails skuDetails : _skuDetails.values()) {
            return skuDetails.getPriceCurrencyCode();
        }
        return "";
    }
}
