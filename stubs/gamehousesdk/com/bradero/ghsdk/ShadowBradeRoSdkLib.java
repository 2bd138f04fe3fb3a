/* Stand-in for the native game engine gamehousesdk (not rebuilt): a Robolectric shadow of BradeRoSdkLib that records each native call the Java side makes. */
package com.bradero.ghsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BradeRoSdkLib.class)
public class ShadowBradeRoSdkLib {

    /**
     * Each call as its name followed by its arguments, e.g. "AppLifecyclePause[]", in call order.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * The list is static and nothing here clears it, so entries pile up across tests unless the
     * caller empties calls.
     */
    private static void record(String name, Object... args) {
        calls.add(name + Arrays.asList(args));
    }

    /**
     * Robolectric runs these bodies instead of the native methods, so each call here is only
     * recorded and nothing reaches the engine.
     */
    @Implementation
    protected static void InAppPurchaseOnPurchaseStarted(long callback, long callbackData, String productId, double price, String currencyCode) {
        record("InAppPurchaseOnPurchaseStarted", callback, callbackData, productId, price, currencyCode);
    }

    @Implementation
    protected static void InAppPurchaseOnPurchaseSucceeded(long callback, long callbackData, String productId, double price, String currencyCode, String receipt) {
        record("InAppPurchaseOnPurchaseSucceeded", callback, callbackData, productId, price, currencyCode, receipt);
    }

    @Implementation
    protected static void InAppPurchaseOnPurchaseFailed(long callback, long callbackData, String productId, double price, String currencyCode, int errorCode) {
        record("InAppPurchaseOnPurchaseFailed", callback, callbackData, productId, price, currencyCode, errorCode);
    }

    @Implementation
    protected static void InAppPurchaseOnProductRestored(long callback, long callbackData, String productId, double price, String currencyCode, String receipt) {
        record("InAppPurchaseOnProductRestored", callback, callbackData, productId, price, currencyCode, receipt);
    }

    @Implementation
    protected static void InAppPurchaseOnRestoreCompleted(long callback, long callbackData) {
        record("InAppPurchaseOnRestoreCompleted", callback, callbackData);
    }

    @Implementation
    protected static void InAppPurchaseOnRestoreFailed(long callback, long callbackData, int errorCode) {
        record("InAppPurchaseOnRestoreFailed", callback, callbackData, errorCode);
    }

    @Implementation
    protected static void InAppPurchasePurchasedProductCallback(long callback, long cookie, boolean success, int errorCode, String msg) {
        record("InAppPurchasePurchasedProductCallback", callback, cookie, success, errorCode, msg);
    }

    @Implementation
    protected static void AppLifecycleResume() {
        record("AppLifecycleResume");
    }

    @Implementation
    protected static void AppLifecyclePause() {
        record("AppLifecyclePause");
    }

    @Implementation
    protected static void AppLifecycleStop() {
        record("AppLifecycleStop");
    }
}
