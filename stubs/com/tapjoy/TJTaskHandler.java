package com.tapjoy;

/**
 * A task's result handler (Tapjoy stand-in).
 */
public interface TJTaskHandler<T> {
	void onComplete(T result);
}
