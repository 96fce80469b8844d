package com.google.android.exoplayer2.util;

/**
 * Stand-in for the media player's log: warnings go to Android's log.
 */
public final class Log {
	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}
}
