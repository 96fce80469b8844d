// Stand-in for the FairBid SDK's programmatic banners (outside code): a placement's banner shown at the bottom of an
// activity (a BannerView2 in a ViewPopupContainer), fetched again while it shows and swapped in at each refresh
// interval of its ad unit's configuration ("refresh_interval" seconds, "refresh_limit"), until it is destroyed.
package com.fyber.fairbid

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class BannerController(private val locator: ServiceLocator) {
    private val banners = ConcurrentHashMap<Int, BannerView2>()
    private val mainThread = MainThreadExecutorService()

    fun show(placementId: Int, activity: Activity) {
        val config = locator.placementsHandler.placementFor(placementId, Constants.AdType.BANNER).defaultAdUnit.configuration
        val request = MediationRequest(Constants.AdType.BANNER, placementId, BannerOptions())
        request.setBannerRefresh(config.get("refresh_interval", 30), config.get("refresh_limit", 0))
        displayBanner(activity, request, locator.displayManager)
    }

    fun displayBanner(activity: Activity, mediationRequest: MediationRequest, displayManager: DisplayManager3) {
        val view = BannerView2(activity, mediationRequest.placementId, mediationRequest, this, locator.executor, mainThread,
                               displayManager, locator.analyticsReporter, locator.activityProvider, BannerHeightCalculator(ScreenUtils()))
        banners.put(mediationRequest.placementId, view)?.let(::destroy)
        view.show(activity, ViewPopupContainer())
    }

    fun destroy(placementId: Int) {
        banners.remove(placementId)?.let(::destroy)
    }

    private fun destroy(view: BannerView2) {
        view.tryCancel()
        view.requestDestroy()
    }

    fun onBannerError(placementId: Int, failure: RequestFailure?) {
        Logger.error("BannerController - the banner of placement $placementId failed: $failure")
        destroy(placementId)
    }
}

// Where a banner view shows
interface PopupContainer {
    fun attach(view: BannerView2, activity: Activity)

    fun detach(view: BannerView2)

    fun show(view: BannerView2)
}

// At the bottom of the activity's content
class ViewPopupContainer : PopupContainer {
    override fun attach(view: BannerView2, activity: Activity) {
        val content = activity.requireViewById<ViewGroup>(android.R.id.content)
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                                       Gravity.BOTTOM))
    }

    override fun detach(view: BannerView2) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    override fun show(view: BannerView2) {
        view.visibility = android.view.View.VISIBLE
    }
}

// Runs tasks on the main thread
class MainThreadExecutorService : AbstractExecutorService() {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }

    override fun shutdown() {}
    override fun shutdownNow() = emptyList<Runnable>()
    override fun isShutdown() = false
    override fun isTerminated() = false
    override fun awaitTermination(timeout: Long, unit: TimeUnit) = false
}

// Refreshes in a row that brought no new banner; the count restarts with each new banner
class RefreshCounter(private val bannerView: BannerView2, private val refreshInterval: Int, private val refreshLimit: Int) {
    private var count = 0

    fun reset() {
        count = 0
    }

    fun next() = refreshLimit == 0 || ++count <= refreshLimit
}

// At each interval the banner fetched since the last one is swapped in, or a new fetch starts
class RefreshTask(
    private val activityState: ActivityProvider.ActivityState,
    private val isManualRefresh: Boolean,
    private val bannerView: BannerView2,
    private val refreshIntervalSec: Int,
    private val counter: RefreshCounter,
    private val refreshLimit: Int,
    private val executor: ScheduledExecutorService
) : Runnable {
    override fun run() {
        val timer = bannerView.refreshTimer ?: return
        if (timer.stopped) return
        val fetched = bannerView.refreshedDisplayBannerResultFuture
        if (activityState.isForeground && fetched.isDone) {
            bannerView.refreshedDisplayBannerResultFuture = SettableFuture.create()
            val state = runCatching { fetched.get() }.getOrNull()
            val request = bannerView.refreshRequest
            if (state != null && state.displayResult.isSuccess && request != null) {
                bannerView.handleDisplayResult(state, request)
            } else {
                BannerView2.onRefreshTick(bannerView, null, null)
            }
        }
        if (counter.next()) timer.schedule(refreshIntervalSec.toLong(), TimeUnit.SECONDS)
    }
}

open class RefreshTimer(private val task: RefreshTask, val refreshCounter: RefreshCounter,
                        private val executor: ScheduledExecutorService) {
    @Volatile
    var stopped = false
    var scheduledFuture: ScheduledFuture<*>? = null

    open fun schedule(delay: Long, unit: TimeUnit) {
        if (!stopped) scheduledFuture = executor.schedule(task, delay, unit)
    }
}

// Refreshes only when the app asks; the app's call is not part of this stand-in
class ManualRefreshTimer(task: RefreshTask, refreshCounter: RefreshCounter, executor: ScheduledExecutorService) :
    RefreshTimer(task, refreshCounter, executor) {
    override fun schedule(delay: Long, unit: TimeUnit) {}
}
