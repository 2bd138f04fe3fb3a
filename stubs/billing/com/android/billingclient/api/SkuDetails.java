package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Stand-in for the Play Billing Library's SkuDetails: a product of the stand-in's catalog.
 */
public class SkuDetails {

    private final String _sku;
    private final String _title;
    private final String _description;
    private final long _priceAmountMicros;
    private final String _priceCurrencyCode;

    SkuDetails(String sku, String title, String description, long priceAmountMicros, String priceCurrencyCode) {
        _sku = sku;
        _title = title;
        _description = description;
        _priceAmountMicros = priceAmountMicros;
        _priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return _sku;
    }

    public String getTitle() {
        return _title;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * The price formatted with its currency for the default locale.
     */
    public String getPrice() {
        // Formats the micros with the default locale, e.g. 990000 USD gives $0.99 in en-US; the
        // library returns the store's own string.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(_priceCurrencyCode));
        return format.format(_priceAmountMicros / 1000000.0);
    }

    public long getPriceAmountMicros() {
        return _priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return _priceCurrencyCode;
    }
}
