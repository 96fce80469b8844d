package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Stand-in for the Tapjoy ad network's SDK, which no open registry serves. There is no ad server:
 * connect succeeds for any non-empty SDK key, and a placement has an ad to show when its name is
 * in content. The SDK's answers come on the main thread; a content request is answered answerMs
 * after it is made. What the game gives it (key, flags, user id, privacy) is kept in its fields.
 */
public final class Tapjoy {
	// The placements that have an ad; the others answer "no content"
	public static final Set<String> content = Collections.synchronizedSet(new HashSet<String>());
	public static volatile long answerMs = 0;
	public static volatile boolean connected = false;
	public static String sdkKey;
	public static Hashtable<String, ?> flags;
	public static String userId;
	public static boolean advertisingIdOptedOut = false;
	public static TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

	static void answer(long delayMs, Runnable answer) {
		new Handler(Looper.getMainLooper()).postDelayed(answer, delayMs);
	}

	public static boolean connect(Context context, final String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
		Tapjoy.sdkKey = sdkKey;
		Tapjoy.flags = flags;
		if (flags.get("TJC_OPTION_USER_ID") != null) {
			userId = (String) flags.get("TJC_OPTION_USER_ID");
		}
		answer(0, () -> {
			connected = sdkKey != null && !sdkKey.isEmpty();
			if (connected) {
				listener.onConnectSuccess();
			} else {
				listener.onConnectFailure();
			}
		});
		return true;
	}

	public static boolean isConnected() {
		return connected;
	}

	public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
		return new TJPlacement(placementName, listener);
	}

	public static void setUserID(String userId, final TJSetUserIDListener listener) {
		Tapjoy.userId = userId;
		answer(0, () -> listener.onSetUserIDSuccess());
	}

	public static TJPrivacyPolicy getPrivacyPolicy() {
		return privacyPolicy;
	}

	public static void optOutAdvertisingID(Context context, boolean optOut) {
		advertisingIdOptedOut = optOut;
	}
}
