package androidx.concurrent.futures;

/**
 * Stand-in for the future's state as its lock-based helper (com.dradavex.allocator.UnsafeAllocator$4) sets it: the
 * result, the listeners to run and the threads that wait.
 */
public class AbstractResolvableFuture {
	/**
	 * Public fields with no methods: nothing here completes, cancels or wakes waiters as the
	 * AndroidX future does.
	 */
	public volatile Object value;
	public volatile AbstractResolvableFuture$Listener listeners;
	public volatile AbstractResolvableFuture$Waiter waiters;
}
