package androidx.work.impl.utils.futures;

/**
 * Stand-in for an entry of the future's listener list.
 */
public final class AbstractFuture$Listener {
}
