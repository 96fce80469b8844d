/*
 * Lazily creates a single HydraStore and forwards the game's store calls to the BaseManager that
 * onCreate installs, so onCreate must run before any of them. Purchases reach the engine through
 * validatePurchase, which queues the native call on the game thread. The engine's verdict comes
 * back through purchaseValidated, which finds the purchase by order id and then consumes or drops
 * it.
 */
package com.dradavex.hydrastore;

import android.app.Activity;

import com.dradavex.hydra.HydraGame;

/**
 * The store's singleton and the game's entry to it. MyActivity starts it with a StoreManager and
 * ends it on destroy; the engine makes its store calls here. Each paid purchase that billing gives
 * goes to the engine with its receipt and signature (sendMsgValidatePurchase); the engine checks
 * and grants it, then answers purchaseValidated, and a valid purchase is consumed.
 */
public class HydraStore {
	protected static HydraStore mInstance;

	public BaseManager mManager;
	/** Set by the game; links the purchases to the player. */
	protected String mPayload = "";

	public static HydraStore getInstance() {
		if (mInstance == null) {
			mInstance = new HydraStore();
		}
		return mInstance;
	}

	public static void onCreate(Activity activity) {
		// The same activity serves as both the context and the activity of the manager.
		getInstance().mManager = new StoreManager(activity, activity);
	}

	public static void onDestroy() {
		getInstance().mManager.destroy();
	}

	public String getPayload() {
		return mPayload;
	}

	// ---- the game's calls

	public void setPayload(String payload) {
		mPayload = payload;
	}

	public void checkInventory(String[] ids) {
		mManager.checkInventory(ids);
	}

	public void checkPurchases() {
		mManager.checkPurchases();
	}

	public String requestPrice(String id) {
		return mManager.requestPrice(id);
	}

	public void requestPurchase(String id) {
		mManager.requestPurchase(id);
	}

	/** The engine's answer for a purchase it was sent: a valid one is consumed, an invalid one dropped. */
	public void purchaseValidated(String orderId, boolean valid) {
		// The purchase is looked up in the manager's queue, so the engine's answer must carry the
		// order id it was sent.
		Purchase purchase = mManager.findPurchase(orderId);
		if (valid) {
			// This branch neither removes the purchase nor frees the validation slot; until
			// removeAndValidateNext runs for it, validateNext sends nothing else to the engine.
			mManager.consumePurchase(purchase);
		} else {
			mManager.removeAndValidateNext(purchase);
		}
	}

	// ---- to the engine

	void validatePurchase(final Purchase purchase) {
		// Like HydraGame's callbacks, the native handler runs on the game thread.
		HydraGame.GetInstance().queueEvent(new Runnable() {
			public void run() {
				// The fields are read when the runnable runs on the game thread, not when
				// validatePurchase is called; they are final, so the values are the same either
				// way.
				sendMsgValidatePurchase(purchase.getProductId(), purchase.getOrderId(), purchase.getReceipt(), purchase.getSignature());
			}
		});
	}

	public native void sendMsgValidatePurchase(String productId, String orderId, String receipt, String signature);
}
