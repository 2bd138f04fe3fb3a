/*
 * Runs MainActivity under Robolectric and fills BillingClient with a two-product catalog. It then
 * drives the in-app purchase and web view entry points by reflection, as native code would, and
 * prints each result. The jni helper idles the main looper after every call, so work posted by
 * that call runs before the next one. One example is a billing flow's outcome, which BillingClient
 * posts to the main looper. The web part finds the web view that WebViewController added and feeds
 * two links to its client. Finally it prints every call recorded in ShadowBradeRoSdkLib.calls.
 */
package com.bradero.gca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.bradero.ghosapp.WebViewController;
import com.bradero.ghsdk.ShadowBradeRoSdkLib;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command's example (README): runs the app under Robolectric and plays its hosts' part,
 * Android's, the store's, the game engine's and the web engine's. It prints each call with what it
 * returned, then every native call that the BradeRoSdkLib stand-in recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsExample {

    /** Calls a method as native code does through JNI, then lets the main looper run what it posted. */
    private static void jni(Class<?> type, Object target, String name, Object... args) throws Exception {
        // Methods are matched by name only, so for an overloaded name one of them is taken in
        // whatever order getDeclaredMethods returns.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // Lets private entry points be invoked.
                method.setAccessible(true);
                // target is null for static entry points such as those of InAppPurchase.
                Object result = method.invoke(target, args);
                System.out.println("engine: " + name + Arrays.toString(args) + " -> " + result);
                // Without this, posted work such as a billing flow's outcome would not have run
                // when the next call or print happens.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no declared method has that name.
        throw new NoSuchMethodException(name);
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        Activity activity = controller.get();
        System.out.println("android: started " + activity.getClass().getName() + ", paused and resumed it");

        // Prices are in micros: 1990000 is 1.99 and 990000 is 0.99.
        BillingClient.addProduct("gems", "Gems", "A bag of gems", 1990000, "EUR");
        BillingClient.addProduct("coins", "Coins", "A pile of coins", 990000, "EUR");
        System.out.println("store: offers gems (1.99 EUR) and coins (0.99 EUR)");

        Class<?> iap = Class.forName("com.bradero.ghsdk.InAppPurchase");
        jni(iap, null, "_initializeFromJNI", "public-key");
        jni(iap, null, "_setInAppPurchaseEventHandlerFromJNI", 1L, 2L);
        jni(iap, null, "_isReadyFromJNI");
        jni(iap, null, "_getProductInformationFromJNI", "[\"gems\",\"coins\",\"unknown\"]");
        jni(iap, null, "_getStoreCurrencyFromJNI");
        // payNextFlow was not called, so BillingClient ends this flow unpaid with USER_CANCELED.
        jni(iap, null, "_purchaseProductFromJNI", "gems", 5L, 6L);
        // "unknown" is not in the catalog.
        jni(iap, null, "_purchaseProductFromJNI", "unknown", 7L, 8L);
        jni(iap, null, "_refreshInventoryFromJNI");
        jni(iap, null, "_purchasesChangedFromJNI");
        jni(iap, null, "_resetPurchasesFromJNI");

        WebViewController webViewController = new WebViewController(activity);
        jni(WebViewController.class, webViewController, "navigate", "https://example.com/");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The controller's layout is taken as the last child of the content view, and the web view
        // as that layout's first child.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        System.out.println("web view: loaded " + shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Per WebViewControllerTest, the https link loads in the view. The market link closes the
        // view and starts an ACTION_VIEW activity.
        for (String url : new String[] {"https://example.com/next", "market://details?id=com.bradero.gca"}) {
            boolean handled = client.shouldOverrideUrlLoading(webView, url);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // "shown" checks whether the web view's layout still has a parent; closing detaches
            // it.
            System.out.println("web engine: link " + url + " -> " + handled + "; web view loaded " + shadowOf(webView).getLastLoadedUrl()
                    + ", shown " + (webView.getParent().getParent() != null)
                    + ", started " + (started != null ? started.getAction() + " " + started.getData() : "nothing"));
        }

        ShadowBradeRoSdkLib.calls.forEach(call -> System.out.println("native: " + call));
    }
}
