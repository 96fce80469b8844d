/*
 * Connects to the Play billing service, caches in-app product details, lists owned purchases,
 * launches purchase flows and consumes purchases. It routes the results through the listener
 * callbacks it implements itself. Each request method either starts an asynchronous client call
 * or, when the client is not ready or the call cannot be scheduled, calls its own callback at once
 * with an error result, so failures and successes take the same path. A callback that sees
 * SERVICE_DISCONNECTED sets a pending flag (plus an id or token where needed) and calls
 * connectBilling. onBillingSetupFinished then replays each flagged request after a successful
 * setup, or drops all pending state on any other failure. Purchases found are handed to
 * queuePurchase and then validateNext from the base class.
 */
package com.dradavex.hydrastore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.zzay;
import com.android.billingclient.api.zzbx;
import com.android.billingclient.api.zzca;
import com.android.billingclient.api.zzcd;
import com.android.billingclient.api.zzm;
import com.android.billingclient.api.zzn;
import com.android.billingclient.api.zzy;
import com.google.android.exoplayer2.util.TimedValueQueue;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.common.base.Joiner;
import com.helpshift.Helpshift$3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The class implements all five listener interfaces, so the same instance is passed as the
 * callback to every client call here and to the client constructor.
 */
public class StoreManager extends BaseManager implements BillingClientStateListener, SkuDetailsResponseListener, PurchasesResponseListener, PurchasesUpdatedListener, ConsumeResponseListener
{
	// placeholder salt
	public final byte[] mSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Final and created once in the constructor, so after destroy ends its connection,
	 * connectBilling reaches the closed-state branch rather than binding again.
	 */
	public final BillingClientImpl mBillingClient;
	/**
	 * Maps the productId read from each details result to those details; findSku, checkInventory,
	 * destroy and onSkuDetailsResponse all synchronize on the map itself before touching it.
	 */
	public final HashMap<String, SkuDetails> mSkuDetails;

	/**
	 * Set at the start of connectBilling and cleared only in onBillingSetupFinished, so a second
	 * connectBilling call does nothing until setup reports back.
	 */
	public volatile boolean mConnecting = false;
	/**
	 * mQuerySkus, mQueryPurchases and mPendingConsume each mark a request that came back
	 * SERVICE_DISCONNECTED and must be replayed after the next successful setup.
	 */
	public volatile boolean mQuerySkus = false;
	public volatile boolean mQueryPurchases = false;
	public volatile boolean mPendingConsume = false;
	/**
	 * Ids last sent for a details query, which are only those not already cached; null when
	 * nothing was sent.
	 */
	public volatile String[] mPendingSkus;
	/**
	 * Token of the consume to replay; on replay it is turned back into a purchase through
	 * findPurchase.
	 */
	public volatile String mPendingPurchaseToken;
	/**
	 * Id of a purchase waiting for its product details; only one may wait, and a second uncached
	 * request aborts both.
	 */
	public volatile String mPendingPurchaseId;
	/** The purchase whose flow was launched last, launched again when the flow found billing disconnected. */
	public volatile String mLaunchedPurchaseId;
	/**
	 * Set when a purchase flow reports SERVICE_DISCONNECTED, so that setup relaunches
	 * mLaunchedPurchaseId.
	 */
	public volatile boolean mPendingLaunch = false;

	// ====================================================================================================================
	// helpers

	public static void printPurchase(com.android.billingclient.api.Purchase p)
	{
		Log.d("GoogleBilling", String.format("\tPurchase:"));
		List<String> product = p.zza();
		for (String s : product)
		{
			Log.d("GoogleBilling", String.format("\t\t\t%s", s));
		}
	}

	public final void connectBilling()
	{
		if (!mConnecting)
		{
			Log.d("GoogleBilling", String.format("\tAttempting BillingClient connection"));
			mConnecting = true;
			// Stays 1 only when a service resolves but has no ServiceInfo, the one failure path
			// that does not assign its own code.
			int errorCode = 1;
			// zza is the client state: 1 connecting, 3 closed
			if (mBillingClient.isReady())
			{
				zzb.zzj("BillingClient", "Service connection is valid. No need to re-initialize.");
				((zzcd) mBillingClient.zzf).zzb(zzbx.zzd(6));
				// Each non-binding branch reports through onBillingSetupFinished at once, which
				// also clears mConnecting.
				onBillingSetupFinished(zzca.zzl);
			}
			else if (mBillingClient.zza == 1)
			{
				zzb.zzk("BillingClient", "Client is already in the process of connecting to billing service.");
				BillingResult error = zzca.zzd;
				((zzcd) mBillingClient.zzf).zza(zzbx.zzb(37, 6, error));
				onBillingSetupFinished(error);
			}
			else if (mBillingClient.zza == 3)
			{
				zzb.zzk("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
				BillingResult error = zzca.zzm;
				((zzcd) mBillingClient.zzf).zza(zzbx.zzb(38, 6, error));
				onBillingSetupFinished(error);
			}
			else
			{
				// bind to the Play Store billing service
				mBillingClient.zza = 1;
				zzb.zzj("BillingClient", "Starting in-app billing setup.");
				// A fresh connection object per attempt, given this as its listener and passed to
				// bindService below.
				mBillingClient.zzh = new zzay(mBillingClient, this);
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				// The intent is restricted to the Play Store package, and the resolved component
				// is checked again for that package before binding.
				intent.setPackage("com.android.vending");
				List<ResolveInfo> services = mBillingClient.zze.getPackageManager().queryIntentServices(intent, 0);
				if (services != null && !services.isEmpty())
				{
					ServiceInfo serviceInfo = services.get(0).serviceInfo;
					if (serviceInfo != null)
					{
						String packageName = serviceInfo.packageName;
						String className = serviceInfo.name;
						if ("com.android.vending".equals(packageName) && className != null)
						{
							ComponentName component = new ComponentName(packageName, className);
							Intent bindIntent = new Intent(intent);
							bindIntent.setComponent(component);
							bindIntent.putExtra("playBillingLibraryVersion", mBillingClient.zzb_2);
							// Flag 1 is Context.BIND_AUTO_CREATE; on success the method returns
							// with mConnecting still true until setup reports.
							if (mBillingClient.zze.bindService(bindIntent, mBillingClient.zzh, 1))
							{
								zzb.zzj("BillingClient", "Service was bonded successfully.");
								return;
							}
							zzb.zzk("BillingClient", "Connection to Billing service is blocked.");
							errorCode = 39;
						}
						else
						{
							zzb.zzk("BillingClient", "The device doesn't have valid Play Store.");
							errorCode = 40;
						}
					}
				}
				else
				{
					errorCode = 41;
				}
				// Every failed bind lands here; the state returns to 0 so a later call can retry,
				// and errorCode tells which check failed: 39 bind refused, 40 wrong package or no
				// class name, 41 nothing resolved.
				mBillingClient.zza = 0;
				zzb.zzj("BillingClient", "Billing service unavailable on device.");
				BillingResult error = zzca.zzc;
				((zzcd) mBillingClient.zzf).zza(zzbx.zzb(errorCode, 6, error));
				onBillingSetupFinished(error);
			}
		}
	}

	/**
	 * Returns null for an id whose details are not cached.
	 */
	public final SkuDetails findSku(String id)
	{
		synchronized (mSkuDetails)
		{
			return mSkuDetails.get(id);
		}
	}

	public final boolean ready()
	{
		if (!mBillingClient.isReady())
		{
			Log.w("GoogleBilling", "\tBilling client not ready");
			return false;
		}
		else
		{
			return true;
		}
	}

	// ====================================================================================================================
	// store interface

	public StoreManager(Context context, Activity activity)
	{
		super(context, activity);
		Log.d("GoogleBilling", "Constructing Google StoreManager");
		mSkuDetails = new HashMap<String, SkuDetails>();
	    if (context == null) {
	        throw new IllegalArgumentException("Please provide a valid Context.");
	    }
		// Connection starts before the constructor returns; a synchronous failure runs
		// onBillingSetupFinished here, while no flags are set yet.
		mBillingClient = new BillingClientImpl(context, this);
		connectBilling();
	}

    @Override
    public void checkInventory(String[] ids)
    {
		// Only ids missing from the cache are queried: for ids {a, b} with a cached, only b is
		// sent.
		Log.d("GoogleBilling", String.format("StoreManager::checkInventory(...)"));
    	// Note: skuList must contain skuIds of type inapp
		ArrayList<String> skus = new ArrayList<String>();
		synchronized (mSkuDetails)
		{
			if (ids != null)
			{
				for (String id : ids)
				{
					if (!mSkuDetails.containsKey(id))
					{
						skus.add(id);
					}
				}
			}
		}

		// A null array or all-cached ids clear mPendingSkus and return with no callback.
		if (skus.isEmpty()) {
			Log.d("GoogleBilling", "\tNo new skus specified");
			mPendingSkus = null;
			return;
		}

		// Saved before the query so that a disconnect reply can replay exactly these ids.
		mPendingSkus = skus.toArray(new String[0]);
		ArrayList<String> skuList = new ArrayList<>(skus);
		SkuDetailsParams params = new SkuDetailsParams();
		params.zza = "inapp";
		params.zzb = skuList;
		if (!mBillingClient.isReady())
		{
			BillingResult error = zzca.zzm;
			((zzcd) mBillingClient.zzf).zza(zzbx.zzb(2, 8, error));
			onSkuDetailsResponse(error, null);
		}
		else
		{
			String skuType = params.zza;
			List<String> skuIds = params.zzb;
			if (TextUtils.isEmpty(skuType))
			{
				zzb.zzk("BillingClient", "Please fix the input params. SKU type can't be empty.");
				BillingResult error = zzca.zzf;
				((zzcd) mBillingClient.zzf).zza(zzbx.zzb(49, 8, error));
				onSkuDetailsResponse(error, null);
			}
			else if (skuIds == null)
			{
				zzb.zzk("BillingClient", "Please fix the input params. The list of SKUs can't be empty.");
				BillingResult error = zzca.zze;
				((zzcd) mBillingClient.zzf).zza(zzbx.zzb(48, 8, error));
				onSkuDetailsResponse(error, null);
			}
			else if (mBillingClient.zzak(new zzy(mBillingClient, skuType, skuIds, this), 30000L,
					new zzm(mBillingClient, this, 16), mBillingClient.zzag()) == null)
			{
				BillingResult error = mBillingClient.zzai();
				((zzcd) mBillingClient.zzf).zza(zzbx.zzb(25, 8, error));
				onSkuDetailsResponse(error, null);
			}
		}
    }

	@Override
	public void checkPurchases()
	{
		Log.d("GoogleBilling", String.format("StoreManager::checkPurchases()"));
		// Same pattern as checkInventory: every error path calls onQueryPurchasesResponse at once
		// with zzai.zzk() as the list.
		if (!mBillingClient.isReady())
		{
			BillingResult error = zzca.zzm;
			((zzcd) mBillingClient.zzf).zza(zzbx.zzb(2, 9, error));
			onQueryPurchasesResponse(error, zzai.zzk());
		}
		else if (TextUtils.isEmpty("inapp"))
		{
			zzb.zzk("BillingClient", "Please provide a valid product type.");
			BillingResult error = zzca.zzg;
			((zzcd) mBillingClient.zzf).zza(zzbx.zzb(50, 9, error));
			onQueryPurchasesResponse(error, zzai.zzk());
		}
		else if (mBillingClient.zzak(new zzn(mBillingClient, "inapp", this, 2), 30000L,
				new zzm(mBillingClient, this, 14), mBillingClient.zzag()) == null)
		{
			BillingResult error = mBillingClient.zzai();
			((zzcd) mBillingClient.zzf).zza(zzbx.zzb(25, 9, error));
			onQueryPurchasesResponse(error, zzai.zzk());
		}
	}

	@Override
	public void destroy()
	{
		Log.d("GoogleBilling", String.format("StoreManager::destroy()"));

		// Pending state and cache are cleared before the connection ends, so nothing is left for
		// onBillingSetupFinished to replay.
		mQuerySkus = false;
		mQueryPurchases = false;
		mPendingConsume = false;
		mPendingSkus = null;
		mPendingPurchaseToken = null;
		mPendingPurchaseId = null;
		mPendingLaunch = false;
		synchronized (mSkuDetails)
		{
			mSkuDetails.clear();
		}
		mBillingClient.endConnection();
	}

    @Override
    public void consumePurchase(Purchase purchase)
    {
		Log.d("GoogleBilling", String.format("StoreManager::consumePurchase(%s)", purchase != null ? purchase.getProductId() : "null"));
		// A null purchase returns with no callback, so nothing reaches onConsumeResponse and no
		// queued purchase is removed.
		if (purchase == null) {
			Log.w("GoogleBilling", "\tNo purchase specified");
			return;
		}

		String token = purchase.getOrderId();

		if (token == null) throw new IllegalArgumentException("Purchase token must be set");

		// The string travels in consumeParams.separator and comes back to onConsumeResponse, which
		// looks the purchase up by it.
		Joiner consumeParams = new Joiner(3);
		consumeParams.separator = token; // hacky

		if (!mBillingClient.isReady())
		{
			BillingResult error = zzca.zzm;
			((zzcd) mBillingClient.zzf).zza(zzbx.zzb(2, 4, error));
			onConsumeResponse(error, consumeParams.separator);
		}
		else if (mBillingClient.zzak(new zzn(mBillingClient, consumeParams, this, 1), 30000L,
				new Helpshift$3(mBillingClient, this, consumeParams, 11), mBillingClient.zzag()) == null)
		{
			BillingResult error = mBillingClient.zzai();
			((zzcd) mBillingClient.zzf).zza(zzbx.zzb(25, 4, error));
			onConsumeResponse(error, consumeParams.separator);
		}
    }

	@Override
	public String requestPrice(String id) {
		SkuDetails detail = findSku(id);
		// Reads only the cache and never starts a query; an uncached id gives an empty string.
		return detail != null ? detail.zzb.optString("price") : "";
	}

	@Override
	public void requestPurchase(String id)
	{
		Log.d("GoogleBilling", String.format("StoreManager::requestPurchase(%s)", id));
		if (id == null || id.isEmpty())
		{
			Log.w("GoogleBilling", "Empty purchase id");
			return;
		}

		// An uncached product defers the purchase once: for "x", mPendingPurchaseId becomes "x"
		// and a query for "x" is sent; when the details arrive, onSkuDetailsResponse calls back
		// here and the flow launches. If the details still lack "x", that second call sees
		// mPendingPurchaseId set, reports purchase_not_found and clears it.
		SkuDetails skuDetails = findSku(id);
		if (skuDetails == null)
		{
			Log.d("GoogleBilling", String.format("\tCouldn't find sku '%s'", id));
			if (mPendingPurchaseId == null) {
				Log.d("GoogleBilling", String.format("\tDelaying purchase attempt for query of sku '%s'", id));
				mPendingPurchaseId = id;
				checkInventory(new String[]{id});
			} else {
				Log.w("GoogleBilling", String.format("\tAborting purchase attempt of '%s' due to outstanding request for '%s'", id, mPendingPurchaseId));
				metricSendEvent("android_billing_error", "purchase_not_found", id);
				mPendingPurchaseId = null;
			}
		}
		else
		{
			// Cleared before launching so a later details response does not start this purchase
			// again.
			mPendingPurchaseId = null;
			ArrayList<SkuDetails> skus = new ArrayList<SkuDetails>();
			skus.add(skuDetails);

			String payload = HydraStore.getInstance().getPayload();
			{	// obfuscate the payload a poor man's way
				try {
					// Each payload byte is XORed with mSalt[i % 13], cycling through the 13 salt
					// bytes, then Base64-encoded without line wraps.
					byte[] payloadData = payload.getBytes();
					for (int i = 0; i < payloadData.length; i++) {
						payloadData[i] ^= mSalt[i % mSalt.length];
					}
					payload = new String(android.util.Base64.encode(payloadData, android.util.Base64.NO_WRAP), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
				}
			}

			BillingFlowParams params = new BillingFlowParams();
			boolean hasDetails = !skus.isEmpty();
			if (hasDetails) {
				if (skus == null) {
					throw null;
				}
			} else {
				throw new IllegalArgumentException("Details of the products must be provided.");
			}
			if (skus.contains((Object)null)) {
				throw new IllegalArgumentException("SKU cannot be null.");
			}
			if (skus.size() > 1) {
				// all SKUs must share a type, Play Pass SKUs excepted
				SkuDetails firstSku = skus.get(0);
				String productType = firstSku.getType();
				int size = skus.size();
				for (int i = 0; i < size; i++) {
					SkuDetails DetailsItem = skus.get(i);
					if (!productType.equals("play_pass_subs") &&
						!DetailsItem.getType().equals("play_pass_subs") &&
						!productType.equals(DetailsItem.getType())) {
						throw new IllegalArgumentException("SKUs should have the same type.");
					}
				}
				// all SKUs must share a package name, Play Pass SKUs excepted
				String packageName = firstSku.zzb.optString("packageName");
				for (int i = 0, skusSize = skus.size(); i < skusSize; i++) {
					SkuDetails skuDetailsItem = skus.get(i);
					if (!productType.equals("play_pass_subs") &&
						!skuDetailsItem.getType().equals("play_pass_subs") &&
						!packageName.equals(skuDetailsItem.zzb.optString("packageName"))) {
						throw new IllegalArgumentException("All SKUs must have the same package name.");
					}
				}
			}
			boolean skuDetailsTokenEmpty;
			params.zza = hasDetails && !skus.get(0).zzb.optString("packageName").isEmpty();
			params.zzb = payload;
			params.zzc = null;
			final boolean oldSkuPurchaseTokenEmpty = !TextUtils.isEmpty((CharSequence)null);
			skuDetailsTokenEmpty = TextUtils.isEmpty(null);
			if (oldSkuPurchaseTokenEmpty | false) {
				if (!oldSkuPurchaseTokenEmpty & false) {
					if (TextUtils.isEmpty(null)) {
						skuDetailsTokenEmpty = false;
					}
					if (skuDetailsTokenEmpty) {
						throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
					}
				}
			}
			TimedValueQueue updateParams = new TimedValueQueue(0);
			updateParams.timestamps = null;
			updateParams.first = 0;
			updateParams.size = 0;
			updateParams.values = null;
			params.zzd = updateParams;
			params.zzf = new ArrayList<SkuDetails>(skus);
			params.zzg = false;
			params.zze = zzai.zzk();

			// Recorded before the launch and not cleared afterwards, so it holds the most recently
			// launched id for the disconnect replay.
			mLaunchedPurchaseId = id;
			// The launch runs on the activity's UI thread; the lambda captures params, which is
			// not reassigned after its declaration.
			mActivity.runOnUiThread(() -> mBillingClient.launchBillingFlow(mActivity, params));
		}
    }

	// ====================================================================================================================
	// BillingClientStateListener

	@Override
	public void onBillingSetupFinished(BillingResult result)
	{
		Log.d("GoogleBilling", String.format("StoreManager::onBillingSetupFinished(%d)", result.zza));
		// Cleared on every outcome so that a later request can start a new connection.
		mConnecting = false;
		int responseCode = result.zza;
		if (responseCode == BillingClient.BillingResponseCode.OK)
		{
			// Replays run in the order details, purchases, consume, launch; each one may set its
			// own flag again if it hits another disconnect.
			if (mQuerySkus)
			{
				// Each flag and its pending value are cleared before its replay so that a replay
				// hitting another disconnect can set them again.
				mQuerySkus = false;
				String[] skus = mPendingSkus;
				mPendingSkus = null;
				// checkInventory sets mPendingSkus again for these ids, and a null array makes it
				// return at once.
				checkInventory(skus);
			}
			if (mQueryPurchases)
			{
				mQueryPurchases = false;
				checkPurchases();
			}
			if (mPendingConsume)
			{
				mPendingConsume = false;
				// If no queued purchase matches the token, consumePurchase gets null and only
				// logs.
				Purchase purchase = findPurchase(mPendingPurchaseToken);
				mPendingPurchaseToken = null;
				consumePurchase(purchase);
			}
			if (mPendingLaunch)
			{
				mPendingLaunch = false;
				// A null mLaunchedPurchaseId is rejected by requestPurchase's empty-id check.
				requestPurchase(mLaunchedPurchaseId);
			}
		}
		else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
		{
			// Reconnects immediately, unless destroy closed the client: a closed client answers
			// SERVICE_DISCONNECTED again, so reconnecting would never end.
			if (mBillingClient.zza != 3)
			{
				connectBilling();
			}
		}
		else
		{
			// Any other setup failure drops every queued replay and the deferred purchase;
			// mLaunchedPurchaseId is kept but will not be relaunched.
			metricSendEvent("android_billing_error", "billing_setup", Integer.toString(responseCode));
			mQuerySkus = false;
			mQueryPurchases = false;
			mPendingConsume = false;
			mPendingSkus = null;
			mPendingPurchaseToken = null;
			mPendingPurchaseId = null;
			mPendingLaunch = false;
		}
	}

	@Override
	public void onBillingServiceDisconnected()
	{
		// Only logs; reconnecting happens when a later request reports SERVICE_DISCONNECTED.
		Log.d("GoogleBilling", "StoreManager::onBillingDisconnected()");
	}

	// ====================================================================================================================
	// SkuDetailsResponseListener

	@Override
	public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailList)
	{
		Log.d("GoogleBilling", String.format("StoreManager::onSkuDetailsResponse(%d)", result.zza));
		int responseCode = result.zza;
		if (responseCode == BillingClient.BillingResponseCode.OK && detailList != null) // good case
		{
			Log.d("GoogleBilling", String.format("\tSuccessfully queried %d sku details", detailList.size()));
			synchronized (mSkuDetails)
			{
				for (SkuDetails skuDetails : detailList)
				{
					// Keyed by the productId in the result, not by the requested id; a duplicate
					// replaces the earlier entry.
					String sku = skuDetails.zzb.optString("productId");
					mSkuDetails.put(sku, skuDetails);
				}
			}
			// Resumes the purchase deferred by requestPurchase, if one is waiting.
			if (mPendingPurchaseId != null)
			{
				requestPurchase(mPendingPurchaseId);
			}
		}
		else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) // service failure case
		{
			// mPendingSkus still holds the ids sent, so setup replays the same query.
			mQuerySkus = true;
			connectBilling();
		}
		else // fail case
		{
			metricSendEvent("android_billing_error", "check_inventory", Integer.toString(responseCode));
			// A failed query drops the deferred purchase and leaves the cache as it was.
			mPendingPurchaseId = null;
		}
	}

	// ====================================================================================================================
	// consume response

    public void onConsumeResponse(BillingResult result, String token)
    {
		Log.d("GoogleBilling", String.format("StoreManager::onConsumeResponse(%d)", result.zza));
		int responseCode = result.zza;
		if (responseCode == BillingClient.BillingResponseCode.OK)
		{
			// Both success and non-disconnect failure remove the purchase and move on to the next,
			// so one failing consume does not hold up the queue.
			removeAndValidateNext(findPurchase(token));
		}
		else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
		{
			mPendingConsume = true;
			// On disconnect the purchase stays queued, and its token is kept so setup can find it
			// again.
			mPendingPurchaseToken = token;
			connectBilling();
		}
		else
		{
			metricSendEvent("android_billing_error", "consume_response", Integer.toString(responseCode));
			removeAndValidateNext(findPurchase(token));
		}
	}

	// ====================================================================================================================
	// PurchasesResponseListener

	@Override
	public void onQueryPurchasesResponse(BillingResult result, List<com.android.billingclient.api.Purchase> purchases)
	{
		Log.d("GoogleBilling", String.format("StoreManager::onQueryPurchasesResponse(%d)", result.zza));
		int responseCode = result.zza;
		if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
		{
			Log.d("GoogleBilling", String.format("\tFound %d existing %s", purchases.size(), purchases.size() == 1 ? "purchase" : "purchases"));
			for (com.android.billingclient.api.Purchase purchase : purchases)
			{
				printPurchase(purchase);
				JSONObject json = purchase.zzc;
				// The token is read from "token", then "purchaseToken", else empty; the last
				// argument is 2 when purchaseState is 4 and 1 otherwise, including when it is
				// absent, since optInt defaults to 1.
				GooglePurchase q = new GooglePurchase((String) purchase.zza().get(0), json.optString("token", json.optString("purchaseToken")), purchase.zza, purchase.zzb, json.optInt("purchaseState", 1) != 4 ? 1 : 2);
				queuePurchase(q);
			}
			// Validation starts once, after every purchase in the reply has been queued.
			validateNext();
		}
		else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
		{
			mQueryPurchases = true;
			connectBilling();
		}
		else
		{
			metricSendEvent("android_billing_error", "purchase_response", Integer.toString(responseCode));
		}
	}

	// ====================================================================================================================
	// PurchasesUpdatedListener

	@Override
	public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases)
	{
		Log.d("GoogleBilling", String.format("StoreManager::onPurchasesUpdated(%d)", result.zza));
		int responseCode = result.zza;
		if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
		{
			Log.d("GoogleBilling", String.format("\tHandling %d %s", purchases.size(), purchases.size() == 1 ? "purchase" : "purchases"));
			for (com.android.billingclient.api.Purchase purchase : purchases)
			{
				printPurchase(purchase);
				JSONObject json = purchase.zzc;
				// Built the same way as in onQueryPurchasesResponse, so purchases found by a query
				// and purchases from a new flow reach the queue in the same form.
				GooglePurchase q = new GooglePurchase((String) purchase.zza().get(0), json.optString("token", json.optString("purchaseToken")), purchase.zza, purchase.zzb, json.optInt("purchaseState", 1) != 4 ? 1 : 2);
				queuePurchase(q);
			}
			validateNext();
		}
		else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
		{
			// The launched purchase is launched again after this reconnect.
			mPendingLaunch = true;
			connectBilling();
		}
		else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED)
		{
			// user cancellations are not reported
			metricSendEvent("android_billing_error", "purchases_updated", Integer.toString(responseCode));
		}
	}
}
