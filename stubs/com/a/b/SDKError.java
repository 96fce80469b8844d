// Stand-in for the support SDK's logger under its shrunk name: writes to the Android log.
package com.a.b;

import android.util.Log;

public final class SDKError {
	public static void d(String tag, String message, Throwable error) {
		Log.d(tag, message, error);
	}

	public static void e(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
