// Stand-in for the FairBid SDK's ad life-cycle types (outside code): fetch results and failures, fetch options, the
// display of a shown ad with its event streams, and the tracker of the full-screen ad on screen.
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.display.NetworkModel
import java.util.concurrent.Executor

class FetchFailure(val errorType: RequestFailure, val message: String?) {
    override fun toString() = "FetchFailure{$errorType: $message}"

    companion object {
        @JvmField
        val SKIPPED_TMN_CONSTRAINTS = FetchFailure(RequestFailure.CANCELED, "Not requested while an ad of this network is on screen")

        @JvmField
        val ADAPTER_NOT_STARTED = FetchFailure(RequestFailure.INTERNAL, "The adapter has not started")
    }
}

class FetchResult(val fetchFailure: FetchFailure?) {
    val isSuccess: Boolean
        get() = fetchFailure == null

    class Factory {
        val success = FetchResult(null)
        val timeout = FetchResult(FetchFailure(RequestFailure.TIMEOUT, "The fetch timed out"))

        fun getAdapterNotStarted() = FetchResult(FetchFailure.ADAPTER_NOT_STARTED)

        fun getFailedFetchResult(failure: FetchFailure) = FetchResult(failure)
    }
}

// What a network is asked to fetch: the line item's network and instance
class FetchOptions(val networkModel: NetworkModel, val internalBannerOptions: InternalBannerOptions = InternalBannerOptions()) {
    val networkName: String
        get() = networkModel.name
    val networkInstanceId: String
        get() = networkModel.instanceId
    val adType: Constants.AdType
        get() = networkModel.adType
    val isPmnLoad = false
}

// Events of one kind: each listener gets every event, those sent before it was added too
class EventStream<T> {
    val firstEventFuture: SettableFuture<T> = SettableFuture.create()
    private val events = ArrayList<T>()
    private val listeners = ArrayList<Pair<(T) -> Unit, Executor>>()

    fun sendEvent(event: T) {
        val receivers = synchronized(this) {
            events.add(event)
            ArrayList(listeners)
        }
        firstEventFuture.set(event)
        receivers.forEach { (listener, executor) -> executor.execute { listener(event) } }
    }

    fun addListener(executor: Executor, listener: (T) -> Unit) {
        val sent = synchronized(this) {
            listeners.add(listener to executor)
            ArrayList(events)
        }
        sent.forEach { executor.execute { listener(it) } }
    }
}

open class DisplayResult(val isSuccess: Boolean, val error: Error?, val bannerWrapper: BannerWrapper? = null) {
    constructor(error: Error) : this(false, error)

    val wasBannerDestroyed = false
    val fetchFailure: RequestFailure?
        get() = error?.requestFailure
    val errorMessage: String?
        get() = error?.message

    enum class ErrorType { NOT_READY, REQUEST_ERROR, TIMEOUT }

    class Error(val type: ErrorType, val message: String, val requestFailure: RequestFailure)

    companion object {
        @JvmField
        val SUCCESS = DisplayResult(true, null)

        @JvmField
        val NOT_READY = DisplayResult(Error(ErrorType.NOT_READY, "The ad is not ready", RequestFailure.UNAVAILABLE))

        @JvmField
        val CONCURRENT_AD_SHOWN = DisplayResult(Error(ErrorType.NOT_READY, "Another full-screen ad is on screen", RequestFailure.UNAVAILABLE))
    }
}

class FailedDisplayResult(error: Error) : DisplayResult(error)

// A shown banner's view was destroyed (the banner view and the banner API name it two ways)
class DisplayEvent : DisplayResult(true, null)

class BannerDestroyedResult : DisplayResult(true, null)

// One showing of an ad: its display and click events, and whether it was displayed, rewarded and closed
class AdDisplay {
    val displayEventStream = EventStream<DisplayResult>()
    val clickEventStream = EventStream<Boolean>()
    val adDisplayedListener: SettableFuture<Boolean> = SettableFuture.create()
    val rewardListener: SettableFuture<Boolean> = SettableFuture.create()
    val closeListener: SettableFuture<Boolean> = SettableFuture.create()

    fun showResultFuture() = adDisplayedListener

    fun listenForActivities(activities: List<String>, provider: ActivityProvider) {
        Logger.debug("AdDisplay - the ad shows in ${activities.ifEmpty { listOf(provider.foregroundActivity?.javaClass?.name) }}")
    }
}

// The full-screen placement on screen, and what waits for it to close
class OnScreenAdTracker {
    private var onScreen: Pair<Int, String>? = null
    private val afterClose = ArrayList<Runnable>()

    @Synchronized
    fun onScreenFullscreenPlacementId() = onScreen

    @Synchronized
    fun adShown(placementId: Int) {
        onScreen = placementId to "Placement $placementId is on screen"
    }

    fun adClosed() {
        val tasks = synchronized(this) {
            onScreen = null
            ArrayList(afterClose).also { afterClose.clear() }
        }
        tasks.forEach(Runnable::run)
    }

    fun runOnAdOnScreen(task: Runnable) {
        synchronized(this) {
            if (onScreen != null) {
                afterClose.add(task)
                return
            }
        }
        task.run()
    }
}
