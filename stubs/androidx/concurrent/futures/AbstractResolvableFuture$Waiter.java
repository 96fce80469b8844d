package androidx.concurrent.futures;

/**
 * Stand-in for an entry of the future's list of waiting threads.
 */
public final class AbstractResolvableFuture$Waiter {
	/**
	 * No constructor sets thread here; the AndroidX waiter records the current thread when it is
	 * made.
	 */
	public volatile Thread thread;
	public volatile AbstractResolvableFuture$Waiter next;
}
