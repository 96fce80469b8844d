package com.google.android.exoplayer2;

/**
 * Stand-in for the media player library's constants that the merged callbacks use: the "unknown" markers.
 */
public final class C {
	public static final long TIME_UNSET = Long.MIN_VALUE + 1;
	public static final int LENGTH_UNSET = -1;
	public static final int PERCENTAGE_UNSET = -1;
}
