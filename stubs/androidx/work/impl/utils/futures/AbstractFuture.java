package androidx.work.impl.utils.futures;

/**
 * Stand-in for the future's state as its lock-based helper (com.dradavex.allocator.UnsafeAllocator$4) sets it: the
 * result, the listeners to run and the threads that wait.
 */
public class AbstractFuture {
	/**
	 * Public fields with no methods: nothing here completes, cancels or wakes waiters as the
	 * AndroidX future does.
	 */
	public volatile Object value;
	public volatile AbstractFuture$Listener listeners;
	public volatile AbstractFuture$Waiter waiters;
}
