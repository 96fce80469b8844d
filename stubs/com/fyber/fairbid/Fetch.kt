// Stand-in for the FairBid SDK's adapter-side types around NetworkAdapter (outside code): the fetch state machines
// and their cache, the adapter's start state and store, and the small enums and helpers it calls.
package com.fyber.fairbid

import android.content.Context
import android.content.SharedPreferences
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object AdDisplayFactory {
    @JvmStatic
    fun create(description: String) = AdDisplay()
}

class AdapterDisabledReason

enum class AdapterErrorReason { INTEGRATED_VERSION_BELOW_MINIMUM }

enum class TriStateBoolean(val value: Boolean?) { TRUE(true), FALSE(false), UNDEFINED(null) }

enum class ScreenshotTrigger { CLICK, IMPRESSION }

class AdapterStartState(val executorService: ScheduledExecutorService) {
    val startedFuture: SettableFuture<Boolean> = SettableFuture.create()
    // The start result, or a time-out when the start takes longer than startTimeout
    val timeoutConstrainedFuture: SettableFuture<Boolean> = SettableFuture.create()
    val initialized = AtomicBoolean(false)
    val startRequested = AtomicBoolean(false)
    var startTimeout = 0L

    init {
        FutureUtils.forward(startedFuture, timeoutConstrainedFuture, executorService)
    }

    fun adapterStartedFuture() = startedFuture
}

class AdapterStore(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("fairbid_adapters", Context.MODE_PRIVATE)

    fun setTestModeEnabled(enabled: Boolean) = preferences.edit().putBoolean("test_mode_enabled", enabled).apply()
}

// A fill that is kept past its instance_fill_cache time is no longer fresh
class CacheExpiryLambda(
    private val stateMachine: FetchStateMachine,
    private val adapter: NetworkAdapter,
    private val options: FetchOptions,
    private val duration: Int
) : SettableFuture.Listener<Any> {
    override fun onComplete(result: Any?, error: Throwable?) {
        if (FutureUtils.isTimeout(error) && synchronized(stateMachine) { stateMachine.transitionTo(FetchState.dirty) }) {
            Logger.debug("${adapter.marketingName} - the fill of ${options.networkInstanceId} expired after $duration s")
        }
    }
}

// A cached ad that tells when it has its display
interface DisplayCallbackCachedAd : CachedAd {
    var onDisplay: ((AdDisplay) -> Unit)?
}

object EventStreamBinder {
    @JvmStatic
    fun <T> bind(stream: EventStream<T>, executor: Executor, listener: (T) -> Unit) = stream.addListener(executor, listener)

    @JvmStatic
    fun <T> subscribe(stream: EventStream<T>, executor: Executor, listener: (T) -> Unit) = bind(stream, executor, listener)
}

data class FetchCacheKey(val adType: Constants.AdType, val networkInstanceId: String)

object FetchConstraintsChecker {
    @JvmStatic
    fun isAllowedWhileOnScreen(tracker: OnScreenAdTracker, instanceId: String, adType: Constants.AdType, canonicalName: String, marketingName: String) =
        tracker.onScreenFullscreenPlacementId() == null
}

class FetchHandle(
    val fetchStartTime: Long,
    val isRequestCached: Boolean = false,
    val resultFuture: SettableFuture<FetchResult> = SettableFuture.create()
)

// In declaration order: a machine only moves forward, and failed and shown are final
@Suppress("EnumEntryName")
enum class FetchState { `init`, fetching, ready, dirty, failed, shown }

class FetchStateMachine(val fetchOptions: FetchOptions, val fetchResultFactory: FetchResult.Factory, val fetchStartTime: Long, val cacheExpiration: Int) {
    var state = FetchState.init
        private set
    val fetchFuture: SettableFuture<FetchResult> = SettableFuture.create()
    lateinit var cachedAd: CachedAd

    @Synchronized
    fun currentState() = state

    @Synchronized
    fun transitionTo(next: FetchState): Boolean {
        if (state == FetchState.failed || state == FetchState.shown || next <= state) return false
        state = next
        return true
    }
}

class FetchStateMap(val fetchResultFactory: FetchResult.Factory) {
    val stateMachines: MutableMap<FetchCacheKey, FetchStateMachine> = ConcurrentHashMap()
    val noFillCounters: MutableMap<FetchCacheKey, AtomicInteger> = ConcurrentHashMap()

    companion object {
        @JvmStatic
        fun isOutdated(stateMachine: FetchStateMachine, options: FetchOptions) = stateMachine.fetchOptions.networkModel != options.networkModel

        @JvmStatic
        fun isStale(stateMachine: FetchStateMachine) = false

        // A fetch that has not answered within its no-response cache time
        @JvmStatic
        fun isExpiredAt(stateMachine: FetchStateMachine, time: Long) = stateMachine.cacheExpiration >= 0 &&
            stateMachine.currentState() == FetchState.fetching && time - stateMachine.fetchStartTime > stateMachine.cacheExpiration * 1000L
    }
}

object NetworkModelLookup {
    @JvmStatic
    fun find(options: FetchOptions) = options.networkModel
}
