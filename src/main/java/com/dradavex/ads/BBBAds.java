/*
 * Keeps the game's activity for the ad code and forwards mediation results to the native engine.
 * Each public reporting method wraps its native sendMsg call in a Runnable and hands it to
 * HydraGame.queueEvent, so callers never invoke native code directly. onCreate must run before
 * getActivity or getContext return anything but null. Metric events and prices pass straight
 * through to BBBMetrics and HydraStore.
 */
package com.dradavex.ads;

import android.app.Activity;
import android.content.Context;

import com.dradavex.hydra.HydraGame;
import com.dradavex.hydrastore.HydraStore;
import com.dradavex.metrics.BBBMetrics;

/**
 * The ads' static hub: holds the game's activity for the ad code, and hands the mediation's
 * results to the engine. Like HydraGame's callbacks, each native handler runs on the game thread.
 */
public class BBBAds {
	/**
	 * Set by onCreate and never cleared here; null until then.
	 */
	protected static Activity mActivity;

	public static void onCreate(Activity activity) {
		mActivity = activity;
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static Context getContext() {
		// Hands out the application context rather than the activity, so holders of it don't keep
		// the activity alive; null before onCreate.
		return mActivity == null ? null : mActivity.getApplicationContext();
	}

	public static void sendMetricEvent(String event) {
		BBBMetrics.sendMetricEvent(event);
	}

	public static void sendMetricEvent(String type, String key, String value) {
		BBBMetrics.sendMetricEvent(type, key, value);
	}

	// The store's price text for a product, "" until the store knows it
	public static String getLocalizedPrice(String skuId) {
		return HydraStore.getInstance().requestPrice(skuId);
	}

	/**
	 * Package-private so BBBDeepLink and BBBNews route their native messages the same way.
	 */
	static void queue(Runnable event) {
		HydraGame.GetInstance().queueEvent(event);
	}

	// ---- to the engine

	// The first session after a consent change or an update: the engine copies its player prefs
	public static void syncPlayerPrefs() {
		queue(() -> sendMsgSyncPlayerPrefs());
	}

	public static void mediationSucceeded() {
		queue(() -> sendMsgMediationSucceeded());
	}

	public static void mediationFailed() {
		queue(() -> sendMsgMediationFailed());
	}

	public static void adDidLoad(final String placement, final String network) {
		// The parameters are final and captured by the lambda, so the values passed at call time
		// are the ones delivered later.
		queue(() -> sendMsgAdDidLoad(placement, network));
	}

	public static void adDidFailLoad(final String placement, final String network, final String errorCode) {
		queue(() -> sendMsgAdDidFailLoad(placement, network, errorCode));
	}

	public static void adDidShow(final String placement, final String network) {
		queue(() -> sendMsgAdDidShow(placement, network));
	}

	public static void adDidFailShow(final String placement, final String network, final String errorCode) {
		queue(() -> sendMsgAdDidFailShow(placement, network, errorCode));
	}

	public static void adWasClicked(final String placement, final String network, final String auctionId) {
		queue(() -> sendMsgAdWasClicked(placement, network, auctionId));
	}

	/**
	 * Here network comes before placement, unlike the other ad callbacks, and sendMsgAdRewarded
	 * takes the same order.
	 */
	public static void adRewarded(final String network, final String placement, final int amount) {
		queue(() -> sendMsgAdRewarded(network, placement, amount));
	}

	public static void adDidDismiss(final String placement, final String network) {
		queue(() -> sendMsgAdDidDismiss(placement, network));
	}

	/**
	 * Implemented in the engine's native library; calling one before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void sendMsgSyncPlayerPrefs();
	public static native void sendMsgMediationSucceeded();
	public static native void sendMsgMediationFailed();
	public static native void sendMsgAdDidLoad(String placement, String network);
	public static native void sendMsgAdDidFailLoad(String placement, String network, String errorCode);
	public static native void sendMsgAdDidShow(String placement, String network);
	public static native void sendMsgAdDidFailShow(String placement, String network, String errorCode);
	public static native void sendMsgAdWasClicked(String placement, String network, String auctionId);
	public static native void sendMsgAdRewarded(String network, String placement, int amount);
	public static native void sendMsgAdDidDismiss(String placement, String network);
}
