package com.dradavex.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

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

	/** A metric event of a type with one entry, key = value. Logged until the metrics front joins here. */
	public static void sendMetricEvent(String type, String key, String value) {
		Log.d("BBBAds", "metric event " + type + ": " + key + " = " + value);
	}
}
