package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for Play Billing's client (a billing service, not rebuilt here), with the members the
 * store code drives, under the names it uses. The store code binds the Play Store's billing service
 * itself; this client runs the service calls on its billing thread and answers on the main thread.
 *
 * The Play Store side is the small static store below: the products it is given and the purchases
 * the user owns. Both start empty, so it answers unpaid: no purchase is owned, and a purchase flow
 * ends cancelled unless a test's own call (setPurchase) has set a purchase of that product.
 */
public class BillingClientImpl extends BillingClient {
	/**
	 * Play Billing's real client keeps no product or purchase list of its own and asks the Play
	 * Store's billing service on each query. Here every client instance answers from these two
	 * static maps, which are shared across instances and keep their contents until reset.
	 */
	private static final Map<String, String> products = new LinkedHashMap<String, String>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	/** Client state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
	public volatile int zza;
	/** Library version, sent to the billing service on bind. */
	public final String zzb_2 = "stand-in";
	public final Context zze;
	public final zzcd zzf = new zzcd();
	/** The current connection to the billing service. */
	public volatile ServiceConnection zzh;
	private final PurchasesUpdatedListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "billing");
		thread.setDaemon(true);
		return thread;
	});

	public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
		zze = context.getApplicationContext();
		this.listener = listener;
	}

	// ---- the Play Store side

	/** Puts a product on sale at a price. */
	public static synchronized void addProduct(String productId, String price) {
		products.put(productId, json("productId", productId, "type", "inapp", "price", price));
	}

	/**
	 * A test's purchase: the user owns a purchase of the product, in the JSON purchase state given
	 * (0 purchased, 4 pending). Owned-purchase queries list it, and a purchase flow of the product
	 * ends with it, until it is consumed. It carries no signature: there is no signing key here.
	 */
	public static synchronized Purchase setPurchase(String productId, int purchaseState) {
		String token = UUID.randomUUID().toString();
		try {
			Purchase purchase = new Purchase(json("productId", productId, "purchaseToken", token, "purchaseState", purchaseState), "");
			owned.put(token, purchase);
			return purchase;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized boolean owns(String purchaseToken) {
		return owned.containsKey(purchaseToken);
	}

	/** Empties the store: nothing for sale, nothing owned. */
	public static synchronized void reset() {
		products.clear();
		owned.clear();
	}

	static synchronized List<SkuDetails> details(List<String> productIds) {
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		for (String id : productIds) {
			try {
				if (products.containsKey(id)) {
					details.add(new SkuDetails(products.get(id)));
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return details;
	}

	static synchronized List<Purchase> owned() {
		return new ArrayList<Purchase>(owned.values());
	}

	/** Only a purchase that is owned and paid (not pending) can be consumed. */
	static synchronized boolean consume(String purchaseToken) {
		Purchase purchase = owned.get(purchaseToken);
		if (purchase == null || purchase.zzc.optInt("purchaseState") == 4) {
			return false;
		}
		owned.remove(purchaseToken);
		return true;
	}

	private static synchronized Purchase ownedPurchase(String productId) {
		for (Purchase purchase : owned.values()) {
			if (purchase.zza().contains(productId)) {
				return purchase;
			}
		}
		return null;
	}

	private static String json(Object... keysAndValues) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// ---- the client

	public boolean isReady() {
		return zza == 2;
	}

	/**
	 * Runs a service call on the billing thread; if it has not finished after the time-out,
	 * onTimeout runs on the handler. Null once the client is closed.
	 */
	public Future<?> zzak(Callable<?> task, long timeoutMs, final Runnable onTimeout, Handler handler) {
		final Future<?> future;
		try {
			future = executor.submit(task);
		} catch (RejectedExecutionException e) {
			return null;
		}
		handler.postDelayed(() -> {
			if (!future.isDone()) {
				future.cancel(true);
				onTimeout.run();
			}
		}, timeoutMs);
		return future;
	}

	/** The handler that answers arrive on. */
	public Handler zzag() {
		return handler;
	}

	/** The result when a service call could not be started. */
	public BillingResult zzai() {
		return zza == 0 || zza == 3 ? zzca.zzm : zzca.ERROR;
	}

	public void endConnection() {
		zza = 3;
		executor.shutdownNow();
		ServiceConnection connection = zzh;
		zzh = null;
		if (connection != null) {
			try {
				zze.unbindService(connection);
			} catch (IllegalArgumentException e) {
				// the bind had failed: nothing to unbind
			}
		}
	}

	/**
	 * There is no purchase screen here: the flow ends at once, with the product's purchase if the
	 * user owns one (set by a test), else as cancelled by the user.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!isReady()) {
			listener.onPurchasesUpdated(zzca.zzm, null);
			return zzca.zzm;
		}
		final Purchase purchase = ownedPurchase(params.zzf.get(0).zzb.optString("productId"));
		handler.post(() -> {
			if (purchase != null) {
				listener.onPurchasesUpdated(zzca.zzl, Collections.singletonList(purchase));
			} else {
				listener.onPurchasesUpdated(zzca.CANCELED, null);
			}
		});
		return zzca.zzl;
	}
}
