package androidx.concurrent.futures;

/**
 * Stand-in for an entry of the future's listener list.
 */
public final class AbstractResolvableFuture$Listener {
}
