package com.google.android.exoplayer2.util;

/**
 * Stand-in for the media player's utilities: a value kept within its bounds.
 */
public final class Util {
	public static long constrainValue(long value, long min, long max) {
		return Math.max(min, Math.min(value, max));
	}
}
