package com.ironsource.sdk.utils;

/**
 * Stand-in for an ad SDK's log: information goes to Android's log.
 */
public final class Logger {
	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}
}
