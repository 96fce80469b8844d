package com.mbridge.msdk.foundation.tools;

import android.util.Log;

/**
 * Stand-in for an ad SDK's log (shrunk name): a is information, b is an error, both to Android's log.
 */
public final class af {
	public static void a(String tag, String message) {
		Log.i(tag, message);
	}

	public static void b(String tag, String message) {
		Log.e(tag, message);
	}
}
