/*
 * Declares the Java-to-native bridge: apart from initialize, every method is a native entry point
 * implemented in the shared library loaded here. The static block loads that library when the
 * class is first initialized, so it is in place before any native method of this class can run. If
 * loading fails, System.loadLibrary throws UnsatisfiedLinkError and class initialization fails.
 * The callback and callbackData longs are values native code gave to Java earlier. InAppPurchase
 * passes them back unchanged so the native side can dispatch the event.
 */
package com.bradero.ghsdk;

public class BradeRoSdkLib
{
	static
	{
		initialize();
	}

	/**
	 * Package-visible, so it can be called again; Java ignores repeated loadLibrary calls for an
	 * already-loaded library.
	 */
	static void initialize()
	{
		System.loadLibrary("gamehousesdk");
	}

	/**
	 * Raised by InAppPurchase's default event handler. Prices are in major currency units,
	 * computed from micros divided by 1,000,000.
	 */
	public static native void InAppPurchaseOnPurchaseStarted(long callback, long callbackData, String productId, double price, String currencyCode);
	public static native void InAppPurchaseOnPurchaseSucceeded(long callback, long callbackData, String productId, double price, String currencyCode, String receipt);
	public static native void InAppPurchaseOnPurchaseFailed(long callback, long callbackData, String productId, double price, String currencyCode, int errorCode);
	public static native void InAppPurchaseOnProductRestored(long callback, long callbackData, String productId, double price, String currencyCode, String receipt);
	public static native void InAppPurchaseOnRestoreCompleted(long callback, long callbackData);
	public static native void InAppPurchaseOnRestoreFailed(long callback, long callbackData, int errorCode);
	/**
	 * Answers a single native purchase request. success is true only when errorCode equals the
	 * billing OK response code, and msg is the billing debug message.
	 */
	public static native void InAppPurchasePurchasedProductCallback(long callback, long cookie, boolean success, int errorCode, String msg);

	public static native void RemoteConfigOnFetchedAndActivated(long callback, long callbackData, boolean activated, String fetchStatus);
	public static native void RemoteConfigOnInitialized(long callback, long callbackData, boolean initialized, String status);

	/**
	 * Called by ActivityLifecycleCallbacks, only for the main activity.
	 */
	public static native void AppLifecycleResume();
	public static native void AppLifecyclePause();
	public static native void AppLifecycleStop();

	public static native void ReachabilityUpdateStatus(int status);

	public static native void AdMobOnInitialized(long callback, long callbackData, String errorString);

	public static native void AdMobOnAdClicked(long callback, long callbackData, int adLayering);
	public static native void AdMobOnAdDismissedFSContent(long callback, long callbackData, int adLayering);
	public static native void AdMobOnAdFailedToShowFSContent(long callback, long callbackData, int adLayering);
	public static native void AdMobOnAdImpression(long callback, long callbackData, int adLayering);
	public static native void AdMobOnAdShowedFSContent(long callback, long callbackData, int adLayering);
	public static native void AdMobOnUserEarnedReward(long callback, long callbackData, int adLayering);
	public static native void AdMobOnAdLoaded(long callback, long callbackData, int adLayering);
	/**
	 * errorCode and errorDescription come with the failed load, and adLayering is passed on as
	 * given.
	 */
	public static native void AdMobOnAdFailedToLoad(long callback, long callbackData, int adLayering, int errorCode, String errorDescription);

	public static native void WebViewOnClosed(int webViewId, int closeOrigin, String closeUrl, String closeParameters, long callback, long callbackData);

	public static native void UrlCacheManagerClear();

	public static native void LoggerLog(int level, String tag, String message);
	public static native String LoggerGetLogs(String tag);
	public static native int LoggerGetLogLevel();

	public static native void DevModeEnable();
	public static native void DevModeOnGestureRecognized(long cookie);
}
