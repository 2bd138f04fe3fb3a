/*
 * Drives InAppPurchase through its FromJNI entry points by reflection, against BillingClient's
 * in-memory store. The store holds a two-product EUR catalog and ends flows unpaid unless
 * payNextFlow was called. Events are checked as strings in ShadowBradeRoSdkLib.calls, each naming
 * a native callback with its arguments. The store posts flow outcomes to the main looper, so tests
 * idle before checking what a purchase produced. The start and buyPaid helpers give the ready
 * state and an owned purchase that most tests build on.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.bradero.gca.MainActivity;
import com.bradero.ghsdk.vending.BillingHelper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    /**
     * The same int as ResultCode.NotInitialized.
     */
    private static final int NOT_INITIALIZED = 268435456;

    @Before
    public void setUp() {
        // Cleared before building the activity, so this test's MainActivity becomes the main
        // activity again.
        Util.setMainActivity(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no instance, the entry points report not ready or NOT_INITIALIZED, which several
        // tests check first.
        InAppPurchase._instance = null;
        // The store is static: without a reset, owned purchases and the token counter would carry
        // over. With it, the first paid purchase of each test gets token-1.
        BillingClient.reset();
        BillingClient.addProduct("gems", "Gems", "A bag of gems", 1990000, "EUR");
        BillingClient.addProduct("coins", "Coins", "A pile of coins", 990000, "EUR");
        ShadowBradeRoSdkLib.calls.clear();
    }

    /** Calls a *FromJNI method as native code does. */
    private static Object jni(String name, Object... args) throws Exception {
        // Entry points are static, hence the null target; matching is by name only.
        for (Method method : InAppPurchase.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Initializes billing with native handler 1/2 and drops the events of the start. */
    private static void start() throws Exception {
        // Initializing alone sends nothing; setting the handler queues a replay, and idle delivers
        // it. The calls are then cleared, so tests see only their own events.
        jni("_initializeFromJNI", "key");
        jni("_setInAppPurchaseEventHandlerFromJNI", 1L, 2L);
        idle();
        ShadowBradeRoSdkLib.calls.clear();
    }

    private static void buyPaid(String productId) throws Exception {
        // Makes the next flow paid. true means the flow was launched, and idle then delivers the
        // purchase and what follows it.
        BillingClient.payNextFlow();
        assertEquals(true, jni("_purchaseProductFromJNI", productId, 5L, 6L));
        idle();
    }

    @Test
    public void initializeReplaysOwnedPurchasesWhenReadyAndFailsRestoreWhenNot() throws Exception {
        // No instance exists yet.
        assertEquals(false, jni("_isReadyFromJNI"));
        start();
        buyPaid("gems");
        // The test relies on new InAppPurchase() becoming the instance that the entry points use.
        InAppPurchase._instance = null;
        new InAppPurchase();
        jni("_setInAppPurchaseEventHandlerFromJNI", 1L, 2L);
        ShadowBradeRoSdkLib.calls.clear();

        // The store already owns gems, so initializing again reports ready and replays the
        // purchase as restored, then completed. With the handler already set, this arrives without
        // idling.
        assertEquals(true, jni("_initializeFromJNI", "key"));
        assertEquals(true, jni("_isReadyFromJNI"));
        assertEquals(Arrays.asList("InAppPurchaseOnProductRestored[1, 2, gems, 1.99, EUR, token-1]",
                "InAppPurchaseOnRestoreCompleted[1, 2]"), ShadowBradeRoSdkLib.calls);

        // The overridden helper reports setup as not ready, so the restore fails with
        // NOT_INITIALIZED and _isReadyFromJNI stays false.
        new InAppPurchase() {
            @Override
            protected BillingHelper _createBillingHelper(String base64EncodedPublicKey) {
                return new BillingHelper(base64EncodedPublicKey) {
                    @Override
                    public void initialize(Activity activity, InitializeResponseListener listener) {
                        listener.onInitializeCompleted(false);
                    }
                };
            }
        };
        jni("_setInAppPurchaseEventHandlerFromJNI", 1L, 2L);
        ShadowBradeRoSdkLib.calls.clear();
        jni("_initializeFromJNI", "key");
        assertEquals(false, jni("_isReadyFromJNI"));
        assertEquals(Collections.singletonList("InAppPurchaseOnRestoreFailed[1, 2, " + NOT_INITIALIZED + "]"), ShadowBradeRoSdkLib.calls);
    }

    @Test
    public void eventsReachNativeOnlyOnceHandlerIsSetWhichQueuesReplay() throws Exception {
        // Before the handler is set, initializing sends nothing. Setting the handler still sends
        // nothing until the posted replay runs on idle.
        jni("_initializeFromJNI", "key");
        assertTrue(ShadowBradeRoSdkLib.calls.isEmpty());

        jni("_setInAppPurchaseEventHandlerFromJNI", 1L, 2L);
        assertTrue(ShadowBradeRoSdkLib.calls.isEmpty());
        idle();
        assertEquals(Collections.singletonList("InAppPurchaseOnRestoreCompleted[1, 2]"), ShadowBradeRoSdkLib.calls);
    }

    @Test
    public void productInformationListsKnownProductsAndFailsOnBadInput() throws Exception {
        // Before initialization, product information is a fixed error JSON.
        assertEquals("{\"error\":\"IAP error\"}", jni("_getProductInformationFromJNI", "[\"gems\"]"));
        start();

        // "nope" is unknown and left out; the rest keep the request order. gems shows price 1.99
        // from 1990000 micros, and localizedPrice "€1.99".
        JSONObject information = new JSONObject((String) jni("_getProductInformationFromJNI", "[\"gems\",\"nope\",\"coins\"]"));
        assertEquals("", information.getString("error"));
        JSONArray products = information.getJSONArray("products");
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gems", gems.getString("id"));
        assertEquals("Gems", gems.getString("title"));
        assertEquals("A bag of gems", gems.getString("description"));
        assertEquals("€1.99", gems.getString("localizedPrice"));
        assertEquals(1.99, gems.getDouble("price"), 0);
        assertEquals("EUR", gems.getString("currencyCode"));
        assertEquals("coins", products.getJSONObject(1).getString("id"));

        // Input that is not a JSON array gives the same error.
        assertEquals("{\"error\":\"IAP error\"}", jni("_getProductInformationFromJNI", "gems"));
        // The Java-side call returns one entry for one known product.
        assertEquals(1, InAppPurchase.instance().getProductInformation(Collections.singletonList("coins")).length());
    }

    @Test
    public void purchaseIsRefusedWithoutReadyBillingOrKnownProduct() throws Exception {
        // Refused first without an instance, then with a handler but no initialization; the Java
        // API refuses as well.
        assertEquals(false, jni("_purchaseProductFromJNI", "gems", 5L, 6L));
        new InAppPurchase();
        jni("_setInAppPurchaseEventHandlerFromJNI", 1L, 2L);
        assertEquals(false, jni("_purchaseProductFromJNI", "gems", 5L, 6L));
        assertFalse(InAppPurchase.instance().purchaseProduct("gems", result -> { }));

        InAppPurchase._instance = null;
        start();
        // An unknown product is refused, and nothing reaches native code even after idling.
        assertEquals(false, jni("_purchaseProductFromJNI", "nope", 5L, 6L));
        idle();
        assertTrue(ShadowBradeRoSdkLib.calls.isEmpty());
    }

    @Test
    public void unpaidPurchaseReportsStartThenFailure() throws Exception {
        // The test then expects an AppsFlyer-tagged log entry containing LogEvent, showing that
        // the checkout event was logged when the purchase started.
        AppsFlyerLib.getInstance().setDebugLog(true);
        start();
        assertEquals(true, jni("_purchaseProductFromJNI", "gems", 5L, 6L));
        // The started event is sent during the launch itself, before idling, with the price in
        // currency units.
        assertEquals(Collections.singletonList("InAppPurchaseOnPurchaseStarted[1, 2, gems, 1.99, EUR]"), ShadowBradeRoSdkLib.calls);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.tag.startsWith("AppsFlyer") && item.msg.contains("LogEvent")));

        idle();
        // The unpaid flow ends USER_CANCELED, code 1. The purchased-product callback gets handles
        // 5 and 6, false, 1 and an empty token. The failure event carries no product details,
        // matching the null purchase that BillingHelper passes on.
        assertEquals(Arrays.asList("InAppPurchaseOnPurchaseStarted[1, 2, gems, 1.99, EUR]",
                "InAppPurchasePurchasedProductCallback[5, 6, false, 1, ]",
                "InAppPurchaseOnPurchaseFailed[1, 2, , 0.0, , 1]"), ShadowBradeRoSdkLib.calls);
        // A failed purchase does not set the changed flag.
        assertEquals(false, jni("_purchasesChangedFromJNI"));
    }

    @Test
    public void paidPurchaseSucceedsReplaysAndFlagsChangeUntilReset() throws Exception {
        assertEquals(false, jni("_purchasesChangedFromJNI"));
        start();
        buyPaid("gems");
        // A paid purchase gives started, callback true with code 0, and succeeded with token-1.
        // After that come a replay of the owned purchases and restore completed.
        assertEquals(Arrays.asList("InAppPurchaseOnPurchaseStarted[1, 2, gems, 1.99, EUR]",
                "InAppPurchasePurchasedProductCallback[5, 6, true, 0, ]",
                "InAppPurchaseOnPurchaseSucceeded[1, 2, gems, 1.99, EUR, token-1]",
                "InAppPurchaseOnProductRestored[1, 2, gems, 1.99, EUR, token-1]",
                "InAppPurchaseOnRestoreCompleted[1, 2]"), ShadowBradeRoSdkLib.calls);
        // The flag stays set until _resetPurchasesChangedFromJNI clears it.
        assertEquals(true, jni("_purchasesChangedFromJNI"));
        jni("_resetPurchasesChangedFromJNI");
        assertEquals(false, jni("_purchasesChangedFromJNI"));

        // A one-element array lets the lambda store the result.
        InAppPurchase.IapResult[] finished = new InAppPurchase.IapResult[1];
        BillingClient.payNextFlow();
        assertTrue(InAppPurchase.instance().purchaseProduct("coins", result -> finished[0] = result));
        idle();
        assertTrue(finished[0].success);
        // This test's second paid purchase gets token-2 from the store's counter.
        assertEquals("token-2", finished[0].token);
    }

    @Test
    public void refreshInventoryQueuesReplayOnceInitialized() throws Exception {
        // Both without an instance and with an uninitialized one.
        assertEquals(NOT_INITIALIZED, jni("_refreshInventoryFromJNI"));
        new InAppPurchase();
        assertEquals(NOT_INITIALIZED, jni("_refreshInventoryFromJNI"));

        start();
        buyPaid("gems");
        ShadowBradeRoSdkLib.calls.clear();
        // Returns 0 (Success) at once; the replay arrives only after idling.
        assertEquals(0, jni("_refreshInventoryFromJNI"));
        assertTrue(ShadowBradeRoSdkLib.calls.isEmpty());
        idle();
        assertEquals(Arrays.asList("InAppPurchaseOnProductRestored[1, 2, gems, 1.99, EUR, token-1]",
                "InAppPurchaseOnRestoreCompleted[1, 2]"), ShadowBradeRoSdkLib.calls);
    }

    @Test
    public void resetPurchasesConsumesOwnedSoTheyRestoreNoMoreAndSellAgain() throws Exception {
        assertEquals(NOT_INITIALIZED, jni("_resetPurchasesFromJNI"));
        start();
        buyPaid("gems");
        // Consuming removes gems from the store's owned list. The next refresh then replays only
        // completion, and gems can be bought again; while still owned, the store would answer
        // ITEM_ALREADY_OWNED.
        assertEquals(0, jni("_resetPurchasesFromJNI"));

        ShadowBradeRoSdkLib.calls.clear();
        jni("_refreshInventoryFromJNI");
        idle();
        assertEquals(Collections.singletonList("InAppPurchaseOnRestoreCompleted[1, 2]"), ShadowBradeRoSdkLib.calls);

        buyPaid("gems");
        assertTrue(ShadowBradeRoSdkLib.calls.contains("InAppPurchaseOnPurchaseSucceeded[1, 2, gems, 1.99, EUR, token-2]"));
    }

    @Test
    public void storeCurrencyIsThatOfKnownProducts() throws Exception {
        // The currency stays "" until product information has been fetched, and start alone
        // fetches none.
        assertEquals("", jni("_getStoreCurrencyFromJNI"));
        start();
        assertEquals("", jni("_getStoreCurrencyFromJNI"));
        jni("_getProductInformationFromJNI", "[\"gems\"]");
        // After fetching gems, the currency is that of the cached product.
        assertEquals("EUR", jni("_getStoreCurrencyFromJNI"));
    }
}
