/*
 * Builds an initiated-checkout event from a product id, price and currency, and logs it through
 * the AppsFlyer SDK against the activity that Util holds.
 */
package com.bradero.ghsdk;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports in-app events to AppsFlyer.
 */
public class AppsFlyer {

    public static void trackInitiatedCheckout(String productId, double price, String currencyCode) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, productId);
        eventValues.put(AFInAppEventParameterName.PRICE, price);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currencyCode);
        // Util.getMainActivity() is null until an activity has been stored with setMainActivity.
        AppsFlyerLib.getInstance().logEvent(Util.getMainActivity(), AFInAppEventType.INITIATED_CHECKOUT, eventValues);
    }
}
