package com.google.android.exoplayer2.util;

/**
 * Stand-in for the media player's consumer: takes one value.
 */
public interface Consumer<T> {
	void accept(T t);
}
