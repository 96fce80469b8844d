package com.google.android.exoplayer2.util;

/**
 * Stand-in for the media player's listener set: only the event that it sends to each listener.
 */
public final class ListenerSet {
	public interface Event<T> {
		void invoke(T listener);
	}
}
