// Stand-in for the FairBid SDK's show machinery around DisplayManager2 (outside code): the showing of a request
// result, the callbacks it ends in, and the life-cycle stream that tells the app's listeners what the shown ad does.
package com.fyber.fairbid

import com.fyber.fairbid.PlacementRequestResult.AuctionOutcome
import com.fyber.fairbid.ads.NetworkImpressionData
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ScheduledExecutorService

fun interface DisplayCallback {
    fun onDisplayResult(result: DisplayResult, placementShow: PlacementShow, adDisplay: AdDisplay)
}

// The banner views name its method onFailure, the display manager onError
fun interface ErrorCallback {
    fun onFailure(throwable: Throwable)

    fun onError(error: Throwable) = onFailure(error)
}

class RequestHandlers {
    // Shows a banner request's result once an activity is there
    fun interface ActivityRequestHandler {
        fun onActivityAvailable(activityProvider: ActivityProvider, mediationRequest: MediationRequest)
    }
}

interface DisplayManager3 {
    fun requestAndShow(request: MediationRequest, onDisplayResultAction: DisplayCallback, onErrorAction: ErrorCallback, autoRequestBannerAction: RequestHandlers.ActivityRequestHandler)

    // A banner's request and display
    fun requestBannerDisplay(request: MediationRequest, displayCallback: DisplayCallback, errorCallback: ErrorCallback,
                             activityRequestHandler: RequestHandlers.ActivityRequestHandler) =
        requestAndShow(request, displayCallback, errorCallback, activityRequestHandler)
}

typealias ActivityRequestCallback = RequestHandlers.ActivityRequestHandler

// Placements whose next request starts by itself after a show; none here
class PlacementTracker {
    fun isAutoRequestEnabled(placementId: Int) = false

    // Whether a placement's banner view is done with (destroyed or failed)
    fun updatePlacementState(placementId: Int, done: Boolean) = Logger.debug("PlacementTracker - placement $placementId done: $done")

    fun updateAdTypePlacementState(adType: Constants.AdType, placementId: Int, done: Boolean) = updatePlacementState(placementId, done)
}

class ExpirationManager {
    class Entry(val expirationListener: SettableFuture<Boolean?>)

    val expirationEntries: MutableMap<AuctionData?, Entry> = HashMap()
}

// A show falls back on no other fill here: the exchange has none, and the waterfall's fills are in the shown result
internal class UnavailabilityFallbackHandler(val placementsHandler: PlacementsHandler) {
    fun startFallback(
        displayStartTime: Long, placement: Placement, adUnit: AdUnit, fallbackModes: List<FallbackMode>, callbacks: FallbackCallbacks,
        onResult: (PlacementRequestResult?) -> Unit
    ) = onResult(null)
}

internal class ShowCallbacks(val displayManager: DisplayManager2)

internal class FallbackCallbacks(val callbacks: ShowCallbacks)

internal class ShowEndLoggerTask(private val displayManager: DisplayManager2, private val request: MediationRequest) : Runnable {
    override fun run() = Logger.debug("DisplayManager - the ad of request ${request.requestId} is closed")
}

internal class FallbackInfo(
    val placementShow: PlacementShow,
    val showTimeout: Int,
    val showAttemptLogger: () -> Unit,
    val fallbackSource: AuctionOutcome?,
    val failureCallback: ShowFailureCallback
)

// One show of a request result
class PlacementShow(
    val placementRequestResult: PlacementRequestResult,
    val showStartTime: Long,
    private val clock: Utils.ClockHelper,
    private val executor: ScheduledExecutorService,
    val options: ShowOptions?
) {
    enum class ShowSource { WINNER, FALLBACK }

    val request
        get() = placementRequestResult
    val networkResult
        get() = placementRequestResult.networkResult
    val auctionData
        get() = placementRequestResult.auctionData()
    val showSource = ShowSource.WINNER
    val fallbackSource
        get() = placementRequestResult.fallbackSource
    val fallbackCandidates
        get() = placementRequestResult.waterfallAuditResult?.networkResults.orEmpty().filter { it.fetchResult.isSuccess && it != networkResult }
    var shownNetwork: NetworkModel? = null
        private set

    fun networkModel() = shownNetwork ?: networkResult?.networkModel

    fun getNetworkModel() = networkModel()

    fun setShownNetwork(networkModel: NetworkModel, showTimeout: Int, display: AdDisplay) {
        shownNetwork = networkModel
    }

    internal fun attachDisplay(
        display: AdDisplay, showTimeout: Int, request: MediationRequest, showSource: ShowSource, showAttemptLogger: () -> Unit,
        showEndLogger: (PlacementShow, DisplayResult) -> Unit, fallbackShowLogger: (NetworkModel, AuctionData, ShowSource) -> Unit,
        failureCallback: ShowFailureCallback
    ) {
        display.displayEventStream.addListener(executor) { result -> if (!result.isSuccess) failureCallback(result) }
        display.closeListener.addListener({ _, _ -> showEndLogger(this, DisplayResult.SUCCESS) }, executor)
    }

    // No other fill is shown in place of the winner here
    internal fun fallback(candidates: List<NetworkResult>, request: MediationRequest, fallbackShowLogger: (NetworkModel, AuctionData, ShowSource) -> Unit, info: FallbackInfo) =
        info.failureCallback(DisplayResult.NOT_READY)
}

internal class ShowResultCallback(
    private val placementId: Int,
    private val adType: Constants.AdType,
    private val displayManager: DisplayManager2,
    private val displayCallback: DisplayCallback?,
    private val request: MediationRequest,
    private val result: PlacementRequestResult,
    private val placementShow: PlacementShow
) {
    operator fun invoke(fallbackSource: AuctionOutcome?, display: AdDisplay, networkResult: NetworkResult) {
        displayManager.adLifecycleStream.shown(placementId, adType, display, networkResult)
        displayManager.awaitFirstEvent(display, display, displayCallback, placementShow)
        displayManager.listenForImpression(display, networkResult, placementId, request, adType, result)
        displayManager.awaitShowResult(displayManager.placementsHandler, request, display, adType, placementId)
    }
}

internal class ShowFailureCallback(
    private val placementId: Int,
    private val adType: Constants.AdType,
    private val displayManager: DisplayManager2,
    private val displayCallback: DisplayCallback?,
    private val request: MediationRequest,
    private val result: PlacementRequestResult,
    private val placementShow: PlacementShow
) {
    operator fun invoke(displayResult: DisplayResult) = displayManager.adLifecycleStream.send(displayResult, request, result, result.placement)
}

// Tells the app's listeners what happens to its full-screen ads, on the main thread
class AdLifecycleEventStream(private val locator: ServiceLocator) {
    fun send(displayResult: DisplayResult, request: MediationRequest, result: PlacementRequestResult?, placement: Placement?) {
        val impressionData = result?.networkResult?.let(::NetworkImpressionData)
        locator.mainThread.execute { locator.listener(request.adType)?.onShowFailure(request.placementId.toString(), impressionData) }
    }

    fun shown(placementId: Int, adType: Constants.AdType, display: AdDisplay, networkResult: NetworkResult) {
        val id = placementId.toString()
        val impressionData = NetworkImpressionData(networkResult)
        if (adType.isFullScreenAd) locator.onScreenAdTracker.adShown(placementId)
        locator.sessionTracker.currentSession.impressions.getOrPut(adType) { java.util.concurrent.atomic.AtomicInteger() }.incrementAndGet()
        display.displayEventStream.addListener(locator.mainThread) { result ->
            if (result.isSuccess) locator.listener(adType)?.onShow(id, impressionData) else locator.listener(adType)?.onShowFailure(id, impressionData)
        }
        display.clickEventStream.addListener(locator.mainThread) { locator.listener(adType)?.onClick(id) }
        display.rewardListener.addListener({ rewarded, _ -> (locator.listener(adType) as? RewardedListener)?.onCompletion(id, rewarded == true) }, locator.mainThread)
        display.closeListener.addListener({ _, _ ->
            locator.closeTracker.closeTimestamps[placementId] = locator.clock.currentTimeMillis
            locator.onScreenAdTracker.adClosed()
            locator.listener(adType)?.onHide(id)
        }, locator.mainThread)
    }
}
