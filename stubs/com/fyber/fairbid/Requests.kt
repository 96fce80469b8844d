// Stand-in for the FairBid SDK's request machinery around PlacementRequest (outside code): request results, the
// waterfall that asks each line item's network in turn, the non-traditional networks, and the auction types. There is
// no auction or exchange server here: the stand-in config gives ad units no auction URL, and the exchange has no fill.
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.TrackingIdsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.io.InputStream
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

interface TrackingIdProvider {
    var cachedId: Long?
    val trackingId: Long
    val isEnabled: Boolean
    var overrideTimestamp: Long
    val timestamp: Long
}

fun interface OnRequestStartedListener<T, R> {
    fun apply(t: T): R?
}

abstract class ResponseHandler {
    protected open fun process(statusCode: Int, statusMessage: String?, inputStream: InputStream): Any? = null

    open fun onSuccess(statusCode: Int, response: Any?) = true

    open fun onError(statusCode: Int, response: Any?, message: String?) {}

    // The programmatic networks' bidding info; no network here bids programmatically
    fun retrieve(networks: List<NetworkModel>, request: MediationRequest, timeoutMs: Long): SettableFuture<List<ProgrammaticNetworkInfo>> =
        SettableFuture.create<List<ProgrammaticNetworkInfo>>().apply { set(emptyList()) }
}

object StreamUtils {
    @JvmStatic
    fun readString(input: InputStream) = input.bufferedReader().use { it.readText() }
}

class IdUtils

class OdtHandler

class PrivacyHandler {
    enum class ConsentSource { Publisher }

    class GdprConsentInfo(val source: ConsentSource, val consent: Boolean?)
}

object GdprConsentMapper {
    @JvmStatic
    fun toConsentValue(consent: Boolean?) = when (consent) {
        true -> 1
        false -> 0
        null -> -1
    }
}

interface PlacementRequestResult {
    val placement: Placement
    val adUnit: AdUnit
    val mediationRequest: MediationRequest
    val timeStartedAt: Long
    val timeFinishedAt: Long
    val waterfallAuditResult: WaterfallAuditResult?
    val auctionResult: AuctionResult?
    val exchangeFallback: ExchangeFallback?
    val networkResult: NetworkResult?
    val source: AuctionOutcome?
    val fallbackSource: AuctionOutcome?
    val adType
        get() = placement.adType
    val placementId
        get() = placement.id
    val winnerInstance
        get() = networkResult?.networkModel

    fun hasFill() = networkResult?.fetchResult?.isSuccess == true

    fun isCooldownValid(nowMs: Long) = nowMs - timeFinishedAt < adUnit.configuration.get("fill_cooldown_time", 120) * 1000L

    // The forms that DisplayManager2 and PlacementShow call
    fun adType() = adType
    fun placement() = placement
    fun request() = mediationRequest
    fun mediationRequest() = mediationRequest
    fun networkResult() = networkResult
    fun timestamp() = timeFinishedAt
    fun auctionData() = AuctionData(auctionResult)
    fun fallbackDetails() = source

    sealed class AuctionOutcome(val name: String, val isFallback: Boolean, val fallbackReason: FallbackReason?) {
        val fallbackName: String?
            get() = if (isFallback) name else null

        object Mediation : AuctionOutcome("mediation", false, null)
        object Auction : AuctionOutcome("auction", false, null)
        class ExchangeFill(reason: FallbackReason) : AuctionOutcome("exchange_fill", true, reason)
        class WaterfallFallback(reason: FallbackReason) : AuctionOutcome("waterfall_fallback", true, reason)
        class WaterfallFallbackExchangePending : AuctionOutcome("waterfall_fallback_exchange_pending", true, null)
    }
}

class PlacementRequestResultData(
    override val placement: Placement,
    override val adUnit: AdUnit,
    override val mediationRequest: MediationRequest,
    override val timeStartedAt: Long,
    override val timeFinishedAt: Long,
    override val waterfallAuditResult: WaterfallAuditResult? = null,
    override val auctionResult: AuctionResult? = null,
    override val exchangeFallback: ExchangeFallback? = null,
    override val networkResult: NetworkResult? = null,
    override val source: PlacementRequestResult.AuctionOutcome? = null,
    override val fallbackSource: PlacementRequestResult.AuctionOutcome? = null
) : PlacementRequestResult

enum class NetworkBucket { PROGRAMMATIC, UNSUPPORTED_PROGRAMMATIC, NON_TRADITIONAL, TRADITIONAL }

// Asks the line items' networks one after the other until one fills, within tta milliseconds
class Waterfall(
    val placement: Placement,
    networks: List<NetworkModel>,
    private val adapterPool: AdapterPool,
    private val ttaMillis: Int,
    private val executor: ScheduledExecutorService,
    impressionsStore: ImpressionsStore,
    private val clock: Utils.ClockHelper,
    analyticsReporter: AnalyticsReporter,
    private val fetchResultFactory: FetchResult.Factory,
    screenUtils: ScreenUtils,
    val mediationRequest: MediationRequest
) {
    class LineItem(val networkModel: NetworkModel, @Volatile var fetchResult: FetchResult)

    class Result(val networkResults: List<NetworkResult>, val lineItems: List<LineItem>)

    enum class FinishState { FILL, NO_FILL, TIMEOUT }

    // A line item's state as the test suite hears it
    class LineItemState(val networkName: String, val instanceId: String, val state: LineItemStatus)

    enum class LineItemStatus { REQUESTING, FILL, NO_FILL, TIMEOUT, SKIPPED, CAPPED, ADAPTER_ERROR, UNSUPPORTED_AD_TYPE }

    class EventReporter {
        fun reportWaterfallStarted(adUnitId: Int, request: MediationRequest) = Logger.debug("Waterfall - started for ad unit $adUnitId")

        fun reportWaterfallSkipped(adUnitId: Int, request: MediationRequest) = Logger.debug("Waterfall - skipped for ad unit $adUnitId")
    }

    val eventReporter = EventReporter()
    val resultFuture: SettableFuture<Result> = SettableFuture.create()
    val lineItems = networks.map { LineItem(it, fetchResultFactory.getFailedFetchResult(FetchFailure(RequestFailure.NOT_YET_REQUESTED, null))) }
    val networksIterator = networks.iterator()
    private val networkResults = ArrayList<NetworkResult>()

    fun markStarted() {
        executor.schedule({ finish(FinishState.TIMEOUT) }, ttaMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    fun markFinished() = Logger.debug("Waterfall - no line items to ask")

    fun request(networkModel: NetworkModel, flag: Boolean) {
        postLineItem(networkModel, LineItemStatus.REQUESTING)
        val adapter = adapterPool.getAdapter(networkModel.name, false)
        if (adapter == null) {
            onFetched(networkModel, null, fetchResultFactory.getFailedFetchResult(FetchFailure(RequestFailure.UNAVAILABLE, "No adapter for ${networkModel.name}")))
            return
        }
        adapter.fetch(FetchOptions(networkModel)).resultFuture.addListener({ result, error ->
            onFetched(networkModel, adapter, result ?: fetchResultFactory.getFailedFetchResult(FetchFailure(RequestFailure.UNKNOWN, error?.message)))
        }, executor)
    }

    private fun onFetched(networkModel: NetworkModel, adapter: NetworkAdapter?, result: FetchResult) {
        lineItems.first { it.networkModel == networkModel }.fetchResult = result
        postLineItem(networkModel, if (result.isSuccess) LineItemStatus.FILL else LineItemStatus.NO_FILL)
        if (adapter != null) {
            synchronized(networkResults) {
                networkResults.add(NetworkResult.Builder(result, networkModel, adapter, mediationRequest.requestId).setPricingValue(networkModel.pricingValue).build())
            }
        }
        when {
            result.isSuccess -> finish(FinishState.FILL)
            networksIterator.hasNext() -> request(networksIterator.next(), false)
            else -> finish(FinishState.NO_FILL)
        }
    }

    // 18 and 17 are the test suite's line item and waterfall finish events
    private fun postLineItem(networkModel: NetworkModel, status: LineItemStatus) =
        EventBus.post(18, LineItemState(networkModel.name, networkModel.instanceId, status))

    fun finish(state: FinishState) {
        if (!resultFuture.isDone) EventBus.post(17, state, placement.id)
        if (resultFuture.set(Result(synchronized(networkResults) { ArrayList(networkResults) }, lineItems))) {
            Logger.debug("Waterfall - finished with $state after ${clock.currentTimeMillis - mediationRequest.timeStartedAt} ms")
        }
    }
}

// Networks (type 4) that are all asked at once; their results are read when the waterfall ends
class NonTraditionalNetworksRequest(
    val mediationRequest: MediationRequest,
    placement: Placement,
    private val networks: List<NetworkModel>,
    val adapterPool: AdapterPool,
    impressionsStore: ImpressionsStore,
    screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    val analyticsReporter: AnalyticsReporter,
    val clockHelper: Utils.ClockHelper,
    executorService: ScheduledExecutorService
) {
    class PendingFetch(val future: SettableFuture<FetchResult>, val startedAt: Long, val requestInfo: Any?)

    // A line item's state as the test suite hears it
    class NonTraditionalLineItemState(val networkName: String, val instanceId: String, val state: Waterfall.LineItemStatus,
                                      val price: Double?)

    val resultsCollected = AtomicBoolean(false)
    val pendingFetches = LinkedHashMap<NetworkModel, PendingFetch>()
    val networkResults: MutableList<NetworkResult> = ArrayList()

    fun start() {
        for (model in networks) {
            val adapter = adapterPool.getAdapter(model.name, false) ?: continue
            pendingFetches[model] = PendingFetch(adapter.fetch(FetchOptions(model)).resultFuture, clockHelper.currentTimeMillis, null)
        }
    }

    companion object {
        @JvmStatic
        fun reportOutcome(model: NetworkModel, outcome: FetchOutcomes.Outcome, pricingValue: Double) =
            Logger.debug("NonTraditionalNetworksRequest - ${model.name}: $outcome at $pricingValue")
    }
}

object FetchOutcomes {
    enum class Outcome { FILL, NO_FILL }

    @JvmStatic
    fun fromFetchResult(result: FetchResult) = if (result.isSuccess) Outcome.FILL else Outcome.NO_FILL
}

abstract class AuctionResult(val requestStartedAt: Long, val requestFinishedAt: Long)
class NoUrlAuctionResult(startedAt: Long, finishedAt: Long) : AuctionResult(startedAt, finishedAt)
class MediationWinsAuctionResult(startedAt: Long, finishedAt: Long) : AuctionResult(startedAt, finishedAt)
class ProgrammaticAuctionResult(startedAt: Long, finishedAt: Long) : AuctionResult(startedAt, finishedAt)
class MarketplaceAuctionResult(startedAt: Long, finishedAt: Long) : AuctionResult(startedAt, finishedAt)
class NoBidAuctionResult(startedAt: Long, finishedAt: Long) : AuctionResult(startedAt, finishedAt)

sealed class AuctionException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    val fallbackReason = FallbackReason.AUCTION

    class NoMediationFill : AuctionException("Mediation won the auction without a fill")
    class MarketplaceDisabled : AuctionException("The marketplace is disabled")
    class NoBid : AuctionException("No bid")
    class Failed(cause: Exception) : AuctionException(cause.message, cause)
    class MarketplaceFetchFailed(message: String) : AuctionException(message)
    class FetchFailed(message: String) : AuctionException(message)

    companion object {
        @JvmStatic
        fun from(error: Throwable?): AuctionException = error as? AuctionException ?: Failed(Exception(error?.message ?: "Unknown error", error))
    }
}

// The auction server's client; there is no auction server here
class AuctionAgent(
    private val mediationRequest: MediationRequest,
    programmaticNetworkInfos: SettableFuture<List<ProgrammaticNetworkInfo>>,
    placement: Placement,
    adUnit: AdUnit,
    exchangeData: Any?,
    adapterPool: AdapterPool,
    executor: ScheduledExecutorService,
    clock: Utils.ClockHelper,
    idUtils: IdUtils,
    analyticsReporter: AnalyticsReporter,
    isFallback: Boolean,
    isExchange: Boolean,
    fallbackData: Any?,
    auctionRequestFuture: SettableFuture<Any?>,
    trackingIdProvider: TrackingIdProvider
) {
    fun runAuction(
        url: String, timeoutSeconds: Int, audit: WaterfallAuditResult, disableMarketplace: Boolean, sessions: UserSessionTracker,
        trackingIds: TrackingIdsUtils, privacy: PrivacyHandler, isAdvertisingIdDisabled: Boolean, odt: OdtHandler, user: IUser
    ): SettableFuture<AuctionResult> = SettableFuture.create<AuctionResult>().apply { setException(Exception("No auction server at $url")) }

    override fun toString() = "AuctionAgent(request ${mediationRequest.requestId})"
}

class AuctionResponseProcessor(vararg collaborators: Any?) {
    fun process(result: ProgrammaticAuctionResult) = failed()

    fun process(result: MarketplaceAuctionResult, extra: Any?) = failed()

    private fun failed() = SettableFuture.create<NetworkResult>().apply { setException(AuctionException.NoBid()) }
}

class CallerInfo(val name: String, val caller: Any, val callback: Any)
class ProgrammaticAuctionCallback(val placementRequest: PlacementRequest)
class MarketplaceAuctionCallback(val placementRequest: PlacementRequest)

// The exchange's fallback fill; there is no exchange here, so it never loads one
class ExchangeFallback {
    enum class State(val hasPotentialFill: Boolean) { NOT_LOADED(false), LOADING(true) }

    val state = State.NOT_LOADED
    val price: Double? = null
    val fallbackAuctionResult: AuctionResult? = null

    fun start() = Logger.debug("ExchangeFallback - no exchange to load from")

    fun getFill(request: MediationRequest, listener: ExchangeFallbackListener): NetworkResult? = null
}

class ExchangeFallbackListener(val placementRequest: PlacementRequest, val reason: FallbackReason)

object DebugDescriptions {
    class Node(val text: String, val children: List<Node>) {
        fun render(): String = render("")

        private fun render(indent: String): String = indent + text + children.joinToString("") { "\n" + it.render("$indent    ") }
    }

    fun frame(title: String, body: String) = "==== $title ====\n$body\n===="

    fun describe(request: MediationRequest) =
        Node("Request ${request.requestId}", listOf(Node("ad type: ${request.adType}", emptyList()), Node("placement: ${request.placementId}", emptyList())))

    fun describe(result: NetworkResult) = Node(
        "${result.networkModel.name} - ${result.networkModel.instanceId}",
        listOf(Node("fetch result: ${result.fetchResult.fetchFailure ?: "Fill"}", emptyList()), Node("pricing value: ${result.pricingValue}", emptyList()))
    )

    fun describeTimes(label: String, start: Long, end: Long) = Node(label, listOf(Node("from $start to $end: ${end - start} ms", emptyList())))
}

object NetworkListDescriptions {
    fun describe(title: String, networks: List<NetworkModel>?, programmatic: Boolean) = DebugDescriptions.Node(
        title, networks.orEmpty().map { DebugDescriptions.Node(it.name + " - " + it.instanceId, emptyList()) }.ifEmpty { listOf(DebugDescriptions.Node("None", emptyList())) }
    ).render()
}

// A network that is asked beside the waterfall and prices its own fills
abstract class NonTraditionalNetworkAdapter(
    context: android.content.Context, activityProvider: com.fyber.fairbid.internal.ActivityProvider, clockHelper: Utils.ClockHelper,
    fetchResultFactory: FetchResult.Factory, adImageReporter: com.fyber.fairbid.mediation.analytics.IAdImageReporter, screenUtils: ScreenUtils,
    executorService: ScheduledExecutorService, uiThreadExecutorService: java.util.concurrent.ExecutorService,
    locationProvider: com.fyber.fairbid.mediation.LocationProvider, genericUtils: Utils, deviceUtils: com.fyber.fairbid.internal.utils.DeviceUtils,
    fairBidListenerHandler: com.fyber.fairbid.sdk.mediation.FairBidListenerHandler, placementsHandler: com.fyber.fairbid.sdk.placements.IPlacementsHandler,
    onScreenAdTracker: com.fyber.fairbid.common.lifecycle.OnScreenAdTracker, user: IUser
) : NetworkAdapter(
    context, activityProvider, clockHelper, fetchResultFactory, adImageReporter, screenUtils, executorService, uiThreadExecutorService,
    locationProvider, genericUtils, deviceUtils, fairBidListenerHandler, placementsHandler, onScreenAdTracker, user
) {
    abstract fun getCpm(adType: com.fyber.fairbid.internal.Constants.AdType, instanceId: String): Double?

    abstract fun getPricingValue(adType: com.fyber.fairbid.internal.Constants.AdType, instanceId: String): Double?
}
