// Stand-in for the support SDK's logger: writes to the Android log.
package com.helpshift.log;

import android.util.Log;

public final class HSLogger {
	public static void d(String tag, String message, Throwable error) {
		Log.d(tag, message, error);
	}

	public static void e(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
