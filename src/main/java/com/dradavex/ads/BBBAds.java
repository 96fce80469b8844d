package com.dradavex.ads;

import android.app.Activity;
import android.content.Context;

import com.dradavex.metrics.BBBMetrics;

/**
 * The ads' static hub: holds the game's activity for the ad code.
 */
public class BBBAds {
	protected static Activity mActivity;

	public static void onCreate(Activity activity) {
		mActivity = activity;
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static Context getContext() {
		return mActivity == null ? null : mActivity.getApplicationContext();
	}

	public static void sendMetricEvent(String event) {
		BBBMetrics.sendMetricEvent(event);
	}

	public static void sendMetricEvent(String type, String key, String value) {
		BBBMetrics.sendMetricEvent(type, key, value);
	}
}
