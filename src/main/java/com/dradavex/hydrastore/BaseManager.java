/*
 * Holds the state every store back end shares: the context and activity, a FIFO queue of
 * purchases, and the single purchase under validation, all guarded by the mPurchases lock.
 * queuePurchase adds to the queue, validateNext hands the first paid purchase to HydraStore, and
 * removeAndValidateNext, called once the engine answers, frees the slot and starts the next one.
 * At most one purchase is with the engine at any time.
 */
package com.dradavex.hydrastore;

import android.app.Activity;
import android.content.Context;

import com.dradavex.ads.BBBAds;

import java.util.LinkedList;

/**
 * A store back end's common part: the store calls that each back end overrides, and the validation
 * queue. Purchases that the billing answer gives are queued and validated one at a time: the head
 * goes to the engine through HydraStore, the engine's answer consumes or drops it, and the next one
 * follows. Errors go out as metric events.
 */
public abstract class BaseManager {
	protected final Context mContext;
	protected final Activity mActivity;
	/** Purchases waiting for validation, oldest first. */
	protected final LinkedList<Purchase> mPurchases = new LinkedList<Purchase>();
	/** The queued purchase that the engine is validating, or null. */
	protected Purchase mValidating;

	public BaseManager(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	public abstract void checkInventory(String[] ids);

	public abstract void checkPurchases();

	public abstract void destroy();

	public abstract void consumePurchase(Purchase purchase);

	public abstract String requestPrice(String id);

	public abstract void requestPurchase(String id);

	protected void metricSendEvent(String type, String key, String value) {
		BBBAds.sendMetricEvent(type, key, value);
	}

	/** A purchase whose order id is already queued is not queued again. */
	protected void queuePurchase(Purchase purchase) {
		synchronized (mPurchases) {
			// Duplicates are matched by order id, so a purchase that billing reports twice is
			// queued once.
			if (findPurchase(purchase.getOrderId()) == null) {
				mPurchases.add(purchase);
			}
		}
	}

	protected Purchase findPurchase(String orderId) {
		synchronized (mPurchases) {
			for (Purchase purchase : mPurchases) {
				// Every queued purchase needs a non-null order id, since equals is called on it.
				if (purchase.getOrderId().equals(orderId)) {
					return purchase;
				}
			}
			return null;
		}
	}

	/** Sends the head of the queue to the engine, unless one is being validated. */
	protected void validateNext() {
		Purchase next;
		synchronized (mPurchases) {
			// Only one purchase goes to the engine at a time; the next is started by
			// removeAndValidateNext once the current one is answered.
			if (mValidating != null) {
				return;
			}
			// A pending purchase is not paid: it leaves the queue unreported, and comes back through
			// onPurchasesUpdated or checkPurchases once it is paid.
			while (!mPurchases.isEmpty() && mPurchases.getFirst().getPurchaseState() != Purchase.PURCHASED) {
				mPurchases.removeFirst();
			}
			if (mPurchases.isEmpty()) {
				return;
			}
			// The purchase stays at the head of the queue while it is validated, so findPurchase
			// can still find it by order id when the engine answers.
			next = mValidating = mPurchases.getFirst();
		}
		// Called after the lock is released, so the engine call never runs while mPurchases is
		// held.
		HydraStore.getInstance().validatePurchase(next);
	}

	protected void removeAndValidateNext(Purchase purchase) {
		synchronized (mPurchases) {
			// Works for any queued purchase, but only the one under validation frees the
			// validation slot.
			mPurchases.remove(purchase);
			if (purchase == mValidating) {
				mValidating = null;
			}
		}
		validateNext();
	}
}
