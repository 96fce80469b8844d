package com.google.android.exoplayer2.util;

/**
 * Stand-in under the name the store code gives to Play Billing's subscription-update parameters
 * (ExoPlayer's own class keeps these fields private). The store code sets them empty; nothing
 * reads them.
 */
public final class TimedValueQueue {
	public long[] timestamps;
	public int first;
	public int size;
	public Object[] values;

	public TimedValueQueue(int capacity) {
		timestamps = new long[capacity];
		values = new Object[capacity];
	}
}
