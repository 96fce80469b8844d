// Stand-in for the FairBid SDK's futures (outside code): a future that is completed by hand and runs its listeners on
// the executor each was given, plus the helpers the SDK pieces call.
package com.fyber.fairbid.common.concurrency

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SettableFuture<V> private constructor() : Future<V> {
    fun interface Listener<V> {
        fun onComplete(result: V?, error: Throwable?)
    }

    // Checks or replaces a value as it is set; what it throws fails the future
    fun interface Verifier<V> {
        fun verify(value: V): V
    }

    private val done = CountDownLatch(1)
    private var value: V? = null
    private var error: Throwable? = null
    private val listeners = ArrayList<Pair<Listener<V>, Executor>>()
    private var verifier: Verifier<V>? = null

    fun setVerifier(verifier: Verifier<V>) {
        this.verifier = verifier
    }

    @Suppress("UNCHECKED_CAST")
    fun set(value: V?): Boolean {
        val check = verifier ?: return complete(value, null)
        return try {
            complete(check.verify(value as V), null)
        } catch (e: Exception) {
            complete(null, e)
        }
    }

    fun setException(error: Throwable): Boolean = complete(null, error)

    private fun complete(result: V?, failure: Throwable?): Boolean {
        val waiting: List<Pair<Listener<V>, Executor>>
        synchronized(this) {
            if (isDone) return false
            value = result
            error = failure
            done.countDown()
            waiting = ArrayList(listeners)
            listeners.clear()
        }
        waiting.forEach { (listener, executor) -> executor.execute { listener.onComplete(result, failure) } }
        return true
    }

    fun addListener(listener: Listener<V>, executor: Executor) {
        synchronized(this) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute { listener.onComplete(value, error) }
    }

    fun addListener(executor: Executor, listener: Listener<V>) = addListener(listener, executor)

    override fun isDone() = done.count == 0L

    override fun isCancelled() = false

    override fun cancel(mayInterruptIfRunning: Boolean) = false

    @Suppress("UNCHECKED_CAST")
    override fun get(): V {
        done.await()
        error?.let { throw ExecutionException(it) }
        return value as V
    }

    override fun get(timeout: Long, unit: TimeUnit): V {
        if (!done.await(timeout, unit)) throw TimeoutException()
        return get()
    }

    companion object {
        @JvmStatic
        fun <V> create() = SettableFuture<V>()
    }
}

object FutureUtils {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> forward(from: SettableFuture<T>, to: SettableFuture<T>, executor: Executor) =
        from.addListener({ result, error -> if (error != null) to.setException(error) else to.set(result as T) }, executor)

    // Fails the future itself with a TimeoutException when it is not done in time
    @JvmStatic
    fun <T> withTimeout(future: SettableFuture<T>, executor: ScheduledExecutorService, timeout: Long, unit: TimeUnit): SettableFuture<T> {
        setTimeout(future, executor, timeout, unit)
        return future
    }

    @JvmStatic
    fun <T> setTimeout(future: SettableFuture<T>, executor: ScheduledExecutorService, timeout: Long, unit: TimeUnit) {
        if (!future.isDone) executor.schedule({ future.setException(TimeoutException("Timed out after $timeout $unit")) }, timeout, unit)
    }

    @JvmStatic
    fun <T : D, D> getOrDefault(future: SettableFuture<T>, default: D): D =
        if (future.isDone) runCatching<D> { future.get() }.getOrDefault(default) else default

    @JvmStatic
    fun isTimeout(error: Throwable?) = error is TimeoutException

    @JvmStatic
    fun <T> addListener(future: SettableFuture<T>, executor: Executor, listener: SettableFuture.Listener<T>) =
        future.addListener(listener, executor)
}

fun <T> SettableFuture<T>.withTimeout(executor: ScheduledExecutorService, timeout: Long, unit: TimeUnit) =
    FutureUtils.withTimeout(this, executor, timeout, unit)

fun isTimeoutException(error: Throwable?) = FutureUtils.isTimeout(error)
