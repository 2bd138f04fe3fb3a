/*
 * Connects Play Billing purchases to native code through one shared instance wrapping
 * BillingHelper. Native code calls the private static *FromJNI methods. Initialization starts the
 * helper, whose readiness callback sets _ready and refreshes the inventory. Purchases launched by
 * _launchBillingFlow come back asynchronously to _handlePurchase. Results leave along two paths:
 * one-shot listeners tied to a single purchase request, and _eventHandler. By default
 * _eventHandler forwards started, succeeded, failed, restored and restore-finished events to
 * BradeRoSdkLib with the native callback pair stored under _mutex. The default handler drops
 * events that arrive before a pair is registered.
 */
package com.bradero.ghsdk;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bradero.ghsdk.vending.BillingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton around BillingHelper. The static *FromJNI methods are called from native code, and
 * events return through BradeRoSdkLib.
 */
class InAppPurchase
{
	/**
	 * Set by the constructor, so the most recently built object is the shared one. The static JNI
	 * methods read it, and most return a neutral value when it is null.
	 */
	protected static InAppPurchase _instance = null;

	// JNI methods

	private static boolean _initializeFromJNI(String base64EncodedPublicKey)
	{
		// Creates the instance on demand. initialize returns true every time and does nothing once
		// a helper exists.
		return InAppPurchase.instance().initialize(base64EncodedPublicKey);
	}
	
	private static String _getStoreCurrencyFromJNI()
	{
		return _instance != null ? _instance.getStoreCurrency() : "";
	}
	
	/**
	 * Stores the pair under the same lock the default handler checks. If billing is already ready,
	 * a refresh runs at once so the newly registered native side receives restored products. If
	 * not, the readiness callback in initialize refreshes later. With no instance, the
	 * registration is discarded.
	 */
	private static void _setInAppPurchaseEventHandlerFromJNI(long callback, long callbackData)
	{
		if (_instance != null)
		{
			synchronized (_instance._mutex)
			{
				_instance._callback = callback;
				_instance._callbackParam = callbackData;
			}

			if (_instance._isReady())
			{
				_refreshInventoryFromJNI();
			}
		}
	}

	private static boolean _isReadyFromJNI()
	{
		return _instance != null ? _instance._isReady() : false;
	}

	/**
	 * Returns Success as soon as the refresh is posted to the main looper. The real outcome
	 * arrives later as restore events, or as a NotInitialized restore failure.
	 */
	private static int _refreshInventoryFromJNI()
	{
		if (_instance == null)
		{
			return Types.ResultCode.NotInitialized.toInt();
		}

		if (_instance._billingHelper == null)
		{
			return Types.ResultCode.NotInitialized.toInt();
		}

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				_instance._refreshInventory();
			}
		});

		return Types.ResultCode.Success.toInt();
	}

	/**
	 * Takes a JSON array of product ids, e.g. ["a","b"], and returns
	 * {"products":[...],"error":""}. Any exception, including one from a null instance, returns
	 * the fixed error JSON instead.
	 */
	private static String _getProductInformationFromJNI(String jsonData)
	{
		try
		{
			JSONObject productInformation = new JSONObject();
			JSONArray productIds = new JSONArray(jsonData);

			ArrayList<String> productIdList = new ArrayList<>();

			for (int idx = 0; idx < productIds.length(); ++idx)
			{
				productIdList.add(productIds.getString(idx));
			}

			productInformation.put("products", _instance._getProductInformation(productIdList));
			productInformation.put("error", "");

			return productInformation.toString();
		}
		catch (Exception e)
		{
			Logger.error(_tag, e);
			return "{\"error\":\"IAP error\"}";
		}
	}

	/**
	 * The return value only says whether the launch was accepted; the purchase result reaches
	 * native code later. cookie is passed back unchanged.
	 */
	private static boolean _purchaseProductFromJNI(String productId, long callback, long cookie)
	{
		if (_instance == null)
		{
			return false;
		}

		// The native callback is armed before the launch, so the purchase update cannot miss it.
		// If the launch is not OK or throws, the previous listener is put back, this returns false
		// and the callback is never called.
		OnPurchaseProductFromJNIFinishedListener previousListener = _instance._purchaseProductFromJniListener;

		try
		{
			_instance._purchaseProductFromJniListener = new OnPurchaseProductFromJNIFinishedListener()
			{
				@Override
				public void onPurchaseFinished(BillingResult result)
				{
					// Both the success flag and the error code come from the same response code.
					BradeRoSdkLib.InAppPurchasePurchasedProductCallback(
							callback, cookie, result.getResponseCode() == BillingClient.BillingResponseCode.OK, result.getResponseCode(), result.getDebugMessage());
				}
			};

			if (_instance._launchBillingFlow(productId).getResponseCode() != BillingClient.BillingResponseCode.OK)
			{
				_instance._purchaseProductFromJniListener = previousListener;
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			_instance._purchaseProductFromJniListener = previousListener;
			Logger.error(_tag, e);
			return false;
		}
	}

	private static int _resetPurchasesFromJNI()
	{
		if (_instance == null)
		{
			return Types.ResultCode.NotInitialized.toInt();
		}

		_instance.resetPurchases();

		return Types.ResultCode.Success.toInt();
	}

	/**
	 * Set by each successful purchase update. Native code polls it here and clears it with
	 * _resetPurchasesChangedFromJNI.
	 */
	private static boolean _purchasesChangedFromJNI()
	{
		return _instance != null ? _instance._purchasesChanged : false;
	}

	private static void _resetPurchasesChangedFromJNI()
	{
		if (_instance != null)
		{
			_instance._purchasesChanged = false;
		}
	}

	private static final String _tag = "iap";

	/**
	 * Replaces any existing shared instance.
	 */
	public InAppPurchase()
	{
		_instance = this;
	}

	public static InAppPurchase instance()
	{
		if (_instance == null)
		{
			_instance = new InAppPurchase();
		}

		return _instance;
	}

	/**
	 * Written by the BillingHelper readiness callback and read through _isReady. It gates purchase
	 * launches and inventory refreshes.
	 */
	private boolean _ready = false;
	/**
	 * Native callback pair. A _callback of 0 means none is registered, and the default handler
	 * then drops events.
	 */
	private long _callback = 0;
	private long _callbackParam = 0;
	private boolean _purchasesChanged = false;
	private final Object _mutex = new Object();
	/**
	 * Assigned once, by initialize, through _createBillingHelper, which a subclass can override to
	 * supply another helper.
	 */
	protected BillingHelper _billingHelper=null;

	public boolean initialize(String base64EncodedPublicKey)
	{
		if (_billingHelper == null)
		{
			_billingHelper = _createBillingHelper(base64EncodedPublicKey);
			_billingHelper.setPurchaseUpdateListener(new BillingHelper.PurchaseUpdatedListener()
			{
				@Override
				public void onPurchaseUpdated(BillingResult billingResult, Purchase purchase)
				{
					_handlePurchase(billingResult,purchase);
				}
			});

			// The readiness callback refreshes whatever the result. When billing failed to become
			// ready, the refresh reports a restore failure with NotInitialized, so native code
			// still hears back.
			_billingHelper.initialize(Util.getMainActivity(), new BillingHelper.InitializeResponseListener()
			{
				@Override
				public void onInitializeCompleted(boolean isReady)
				{
					_ready=isReady;
					_refreshInventory();
				}
			});
		}
		// Returns true whatever the outcome; readiness is known later through _isReadyFromJNI.
		return true;
	}

	protected BillingHelper _createBillingHelper(String base64EncodedPublicKey)
	{
		return new BillingHelper(base64EncodedPublicKey);
	}

	/**
	 * The Java one-shot listener is served and cleared first, then the native request listener,
	 * then the per-SKU events. A price of 990000 micros becomes 0.99. When SKU details are
	 * missing, the price is 0.0 and the currency is "".
	 */
	void _handlePurchase(BillingResult billingResult, Purchase purchase)
	{
		Logger.info(_tag, "purchase updated (" + billingResult.getDebugMessage() + "): " + (purchase != null ? purchase.toString() : ""));

		if (_purchaseFinishedListener != null)
		{
			IapResult iapResult = new IapResult();
			iapResult.success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
			iapResult.token = purchase != null ? purchase.getPurchaseToken() : "";
			iapResult.errorCode = billingResult.getResponseCode();
			iapResult.message = billingResult.getDebugMessage();

			_purchaseFinishedListener.onPurchaseFinished(iapResult);
			_purchaseFinishedListener = null;
		}

		// The volatile field is read once into a local, so the null check and the call use the
		// same listener.
		OnPurchaseProductFromJNIFinishedListener purchaseFinishedListener = _purchaseProductFromJniListener;

		if (purchaseFinishedListener != null)
		{
			purchaseFinishedListener.onPurchaseFinished(billingResult);

			_purchaseProductFromJniListener = null;
		}

		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
		{
			Logger.info(_tag, "purchase status: succeeded");

			_purchasesChanged = true;

			if (_eventHandler != null && purchase != null)
			{
				for (String sku : purchase.getSkus())
				{
					SkuDetails skuDetails = _billingHelper.getSkuDetailsSync(sku);

					_eventHandler.onPurchaseSucceeded(
							sku,skuDetails != null ? skuDetails.getPriceAmountMicros()/1000000.0 : 0.0,
							skuDetails != null ? skuDetails.getPriceCurrencyCode() : "",
							purchase.getPurchaseToken());
				}
			}

			// After a success, the refresh reports every owned SKU again as restored, then reports
			// completion. Native code therefore also sees a restored event for the product just
			// bought.
			_refreshInventory();
		}
		else
		{
			Logger.error(_tag, "Purchase update error " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());

			Logger.info(_tag, "purchase status: failed (" +
					"code=" + billingResult.getResponseCode() +
					", description=" + billingResult.getDebugMessage() +
					(purchase == null ? ", purchase=null" : "") + ")");

			if (_eventHandler != null)
			{
				if (purchase != null)
				{
					for (String sku : purchase.getSkus())
					{
						SkuDetails skuDetails = _billingHelper.getSkuDetailsSync(sku);

						_eventHandler.onPurchaseFailed(
								sku,skuDetails != null ? skuDetails.getPriceAmountMicros()/1000000.0 : 0.0,
								skuDetails != null ? skuDetails.getPriceCurrencyCode() : "",
								billingResult.getResponseCode());
					}
				}
				else
				{
					// With no purchase object, one failure event is sent with an empty id, 0.0 and
					// an empty currency.
					_eventHandler.onPurchaseFailed("",0.0,"",billingResult.getResponseCode());
				}
			}
		}
	}

	/**
	 * Returns null on any error instead of throwing.
	 */
	public JSONArray getProductInformation(List<String> skus)
	{
		try
		{
			return _getProductInformation(skus);
		}
		catch (Exception e)
		{
			Logger.error(_tag, e);
			return null;
		}
	}

	public interface OnPurchaseFinishedListener
	{
		public void onPurchaseFinished(IapResult result);
	}

	public interface OnPurchaseProductFromJNIFinishedListener
	{
		public void onPurchaseFinished(BillingResult result);
	}

	/**
	 * Holds at most one pending Java listener, and a new purchaseProduct replaces it.
	 */
	private OnPurchaseFinishedListener _purchaseFinishedListener = null;
	private volatile OnPurchaseProductFromJNIFinishedListener _purchaseProductFromJniListener = null;

	void setPurchaseFinishedListener(OnPurchaseFinishedListener listener)
	{
		_purchaseFinishedListener = listener;
	}

	/**
	 * The listener is set before the launch, and the return value reports only whether the launch
	 * was accepted.
	 */
	public boolean purchaseProduct(String productId, OnPurchaseFinishedListener listener)
	{
		try
		{
			setPurchaseFinishedListener(listener);
			return _launchBillingFlow(productId).getResponseCode() == BillingClient.BillingResponseCode.OK;
		}
		catch (Exception e)
		{
			Logger.error(_tag, e);
			return false;
		}
	}

	/**
	 * Requires initialize to have run, since _billingHelper is used directly.
	 */
	public void resetPurchases()
	{
		_billingHelper.resetPurchases();
	}

	public String getStoreCurrency()
	{
		return _billingHelper.getStoreCurrencyCode();
	}
	
	/**
	 * Result for one Java purchase request; token is "" when the update carried no purchase.
	 */
	public static class IapResult
	{
		void copy(IapResult other)
		{
			if (other != null)
			{
				token = other.token;
				success = other.success;
				errorCode = other.errorCode;
				message = other.message;
			}
		}
	
		public String token;
		public boolean success;
		public int errorCode;
		public String message;
	}
	
	/**
	 * While another handler is installed, native code gets none of these events;
	 * restoreInternalInAppPurchaseEventHandler puts the forwarding default back.
	 */
	protected void setInternalInAppPurchaseEventHandler(Types.InAppPurchaseEventCallback eventHandler)
	{
		_eventHandler = eventHandler;
	}
	
	protected void restoreInternalInAppPurchaseEventHandler()
	{
		_eventHandler = _eventHandlerDefault;
	}

	private boolean _isReady()
	{
		synchronized (_mutex)
		{
			return _ready;
		}
	}

	/**
	 * Builds one JSON object per SKU detail returned by the helper, so ids with no details are
	 * omitted. A null list gives an empty array. A price of 1990000 micros is written as 1.99 next
	 * to the localized string.
	 */
	private JSONArray _getProductInformation(List<String> skus) throws Exception
	{
		Logger.info(_tag, "getting product info for: " + Arrays.toString(skus.toArray()));
		
		List<SkuDetails> skuDetails = _billingHelper.getSkuDetailsSync(skus);
		
		JSONArray products = new JSONArray();

		if(skuDetails != null)
		{
			for (SkuDetails skuDetailInfo : skuDetails)
			{
				JSONObject jsonProduct = new JSONObject();
				jsonProduct.put("id", skuDetailInfo.getSku());
				jsonProduct.put("title", skuDetailInfo.getTitle());
				jsonProduct.put("description", skuDetailInfo.getDescription());
				jsonProduct.put("localizedPrice", skuDetailInfo.getPrice());
				jsonProduct.put("price", skuDetailInfo.getPriceAmountMicros()/1000000.0);
				jsonProduct.put("currencyCode", skuDetailInfo.getPriceCurrencyCode());
				
				products.put(jsonProduct);
			}
		}

		Logger.info(_tag, "received product info: " + products.toString());
		
		return products;
	}

	/**
	 * Fails early with SERVICE_DISCONNECTED when not ready, or ITEM_UNAVAILABLE when the product
	 * is unknown, and raises no event in either case. Otherwise the started event fires before the
	 * helper's launch, so it is reported even if the launch then fails.
	 */
	private BillingResult _launchBillingFlow(final String productId)
	{
		Logger.info(_tag, "starting to purchase product: " + productId);

		if (!_isReady())
		{
			Logger.info(_tag, "In App Billing not initialized");

			return BillingResult.newBuilder()
					.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
					.setDebugMessage("In App Billing not initialized")
					.build();
		}

		final SkuDetails product = _billingHelper.getSkuDetailsSync(productId);

		if (product == null)
		{
			Logger.info(_tag, "The product " + productId + " does not exist");

			return BillingResult.newBuilder()
					.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
					.setDebugMessage("The product does not exist")
					.build();
		}

		if (_eventHandler != null)
		{
			_eventHandler.onPurchaseStarted(productId, product.getPriceAmountMicros()/1000000.0,product.getPriceCurrencyCode());
		}

		AppsFlyer.trackInitiatedCheckout(productId, product.getPriceAmountMicros()/1000000.0,product.getPriceCurrencyCode());

		return _billingHelper.launchBillingFlow(Util.getMainActivity(),product);
	}

	/**
	 * Each method returns without calling native code when no callback pair is registered.
	 */
	private final Types.InAppPurchaseEventCallback _eventHandlerDefault = new Types.InAppPurchaseEventCallback()
	{
		@Override
		public void onPurchaseStarted(String id, double price, String currencyCode)
		{
			synchronized (_mutex)
			{
				if (_callback == 0)
				{
					return;
				}
			}

			BradeRoSdkLib.InAppPurchaseOnPurchaseStarted(_callback, _callbackParam, id, price, currencyCode);
		}

		@Override
		public void onPurchaseSucceeded(String id, double price, String currencyCode, String receipt)
		{
			synchronized (_mutex)
			{
				if (_callback == 0)
				{
					return;
				}
			}

			BradeRoSdkLib.InAppPurchaseOnPurchaseSucceeded(_callback, _callbackParam, id, price, currencyCode, receipt);
		}

		@Override
		public void onPurchaseFailed(String id, double price, String currencyCode, int errorCode)
		{
			synchronized (_mutex)
			{
				if (_callback == 0)
				{
					return;
				}
			}

			BradeRoSdkLib.InAppPurchaseOnPurchaseFailed(_callback, _callbackParam, id, price, currencyCode, errorCode);
		}

		@Override
		public void onPurchaseProductRestored(String id, double price, String currencyCode, String receipt)
		{
			synchronized (_mutex)
			{
				if (_callback == 0)
				{
					return;
				}
			}

			BradeRoSdkLib.InAppPurchaseOnProductRestored(_callback, _callbackParam, id, price, currencyCode, receipt);
		}

		@Override
		public void onPurchaseRestoreCompleted()
		{
			synchronized (_mutex)
			{
				if (_callback == 0)
				{
					return;
				}
			}

			BradeRoSdkLib.InAppPurchaseOnRestoreCompleted(_callback, _callbackParam);
		}

		@Override
		public void onPurchaseRestoreFailed(int errorCode)
		{
			synchronized (_mutex)
			{
				if(_callback == 0)
				{
					return;
				}
			}

			BradeRoSdkLib.InAppPurchaseOnRestoreFailed(_callback, _callbackParam, errorCode);
		}
	};

	private Types.InAppPurchaseEventCallback _eventHandler = _eventHandlerDefault;

	/**
	 * When not ready, this reports a restore failure with NotInitialized and stops. Otherwise each
	 * owned SKU is reported as restored, then completion is reported once.
	 */
	private void _refreshInventory()
	{
		Logger.info(_tag, "start to refresh inventory");

		if(!_isReady())
		{
			Logger.error(_tag, "inventory refresh aborted because IAP has not been initialized yet");
			
			if (_eventHandler != null)
			{
				_eventHandler.onPurchaseRestoreFailed(Types.ResultCode.NotInitialized.toInt());
			}
			
			return;
		}

		_billingHelper.refreshInventory(new BillingHelper.RefreshInventoryResponseListener()
		{
			@Override
			public void onRefreshCompleted()
			{
				// A purchase listing several SKUs produces one restored event per SKU, each with
				// that purchase's token. Completion is reported after the loop even when there are
				// no purchases.
				List<Purchase> allPurchases=_billingHelper.getInventory().getAllPurchases();

				for(Purchase purchase:allPurchases)
				{
					for (String sku : purchase.getSkus())
					{
						SkuDetails skuDetails = _billingHelper.getSkuDetailsSync(sku);

						double price = skuDetails != null ? skuDetails.getPriceAmountMicros() / 1000000.0 : 0.0;
						String currencyCode = skuDetails != null ? skuDetails.getPriceCurrencyCode() : "";

						if (_eventHandler != null)
						{
							_eventHandler.onPurchaseProductRestored(sku, price, currencyCode, purchase.getPurchaseToken());
						}

						Logger.debug(_tag, "refreshing inventory: [" + sku + ", " + price + ", " + currencyCode + "]");
					}
				}

				Logger.info(_tag, "refresh inventory finished correctly");

				if (_eventHandler != null)
				{
					_eventHandler.onPurchaseRestoreCompleted();
				}
			}
		});
	}
}
