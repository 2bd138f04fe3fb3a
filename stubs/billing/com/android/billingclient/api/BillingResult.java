package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's BillingResult: a response code and a debug message.
 */
public class BillingResult {

    private int _responseCode;
    private String _debugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return _responseCode;
    }

    public String getDebugMessage() {
        return _debugMessage;
    }

    public static class Builder {
        private final BillingResult _result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            _result._responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            _result._debugMessage = debugMessage;
            return this;
        }

        /**
         * Later setters alter this same instance; the library's build makes a new one.
         */
        public BillingResult build() {
            return _result;
        }
    }
}
