/*
 * Holds the int result codes that are handed to native code, and the callback interface for
 * purchase events.
 */
package com.bradero.ghsdk;

public class Types {

    /**
     * Result codes returned to native code.
     */
    public enum ResultCode {
        Success(0),
        /**
         * InAppPurchaseTest expects this value from entry points called before billing is ready,
         * and as the errorCode of a failed restore.
         */
        NotInitialized(268435456);

        private final int _value;

        ResultCode(int value) {
            _value = value;
        }

        /**
         * Native code gets this value, not the ordinal; Success is 0.
         */
        public int toInt() {
            return _value;
        }
    }

    /**
     * In-app purchase events; prices are currency units.
     */
    public interface InAppPurchaseEventCallback {
        void onPurchaseStarted(String id, double price, String currencyCode);
        void onPurchaseSucceeded(String id, double price, String currencyCode, String receipt);
        void onPurchaseFailed(String id, double price, String currencyCode, int errorCode);
        void onPurchaseProductRestored(String id, double price, String currencyCode, String receipt);
        void onPurchaseRestoreCompleted();
        void onPurchaseRestoreFailed(int errorCode);
    }
}
