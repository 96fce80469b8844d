/*
 * Runs one ad request for a placement and delivers a PlacementRequestResult through a
 * SettableFuture. requestPlacement screens the request, requestPlacementInternal may hand back an
 * earlier fill still inside its cooldown, and proceedWithRequest applies session throttling,
 * splits the ad unit's networks into buckets, starts the non-traditional fetches and the
 * traditional waterfall, and begins retrieving programmatic info. When the waterfall's result
 * future completes, onWaterfallComplete merges all network results into an audit and runs or skips
 * the auction. onAuctionResult turns the auction outcome into a winner future, and
 * onFallbackResult builds the final result, falling back to waterfall or exchange fills by
 * configured mode. Each stage is chained by a listener on executorService, and the final result is
 * forwarded into the future created first, whose listener reports fill or no-fill analytics.
 */
package com.fyber.fairbid

import com.fyber.fairbid.PlacementRequestResult.AuctionOutcome
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.AdTypeConfigs
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.TrackingIdsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService

/**
 * Holds every collaborator one placement request needs; the constructor values are passed on to
 * Waterfall, NonTraditionalNetworksRequest, AuctionAgent and AuctionResponseProcessor as the
 * request moves through its stages, and instances keep no mutable state of their own.
 */
class PlacementRequest(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationConfig: MediationConfig,
    val mediationRequest: MediationRequest,
    val clockHelper: Utils.ClockHelper,
    val analyticsReporter: AnalyticsReporter,
    val adapterPool: AdapterPool,
    val impressionsStore: ImpressionsStore,
    val executorService: ScheduledExecutorService,
    val fullscreenAdCloseTimestampTracker: FullscreenCloseTracker,
    val idUtils: IdUtils,
    val trackingIDsUtils: TrackingIdsUtils,
    val privacyHandler: PrivacyHandler,
    val screenUtils: ScreenUtils,
    val userSessionTracker: UserSessionTracker,
    val fetchResultFactory: FetchResult.Factory,
    val exchangeFallback: ExchangeFallback,
    val odtHandler: OdtHandler,
    val analyticsDataHolder: TrackingIdProvider,
    val user: IUser
) {

    /**
     * Returns at once with a future that completes later; the checks below run in order, and the
     * first one that matches logs its reason and ends the request with an empty result, so later
     * checks are not evaluated.
     */
    fun requestPlacement(
        onRequestStarted: OnRequestStartedListener<Int, Void>,
        requestedAdType: Constants.AdType,
        placementsHandler: PlacementsHandler,
        programmaticNetworkInfoRetriever: ResponseHandler
    ): SettableFuture<PlacementRequestResult> {

        // This future is the one the caller holds, and every completion path must finish it for
        // the caller to see a result.
        val future = SettableFuture.create<PlacementRequestResult>()
        // Taken before any check so that early rejections and full requests report their duration
        // from the same starting point.
        val timeStartedAt = clockHelper.currentTimeMillis

        // Registered before any work starts, so rejections set further down are reported to
        // analytics by onAdRequestFinished just like real outcomes.
        future.addListener({ result, throwable ->
            onAdRequestFinished(result, throwable)
        }, executorService)

        val adType = placement.adType

        when {
            // DUMMY_PLACEMENT is the value a missing placement resolves to, so an unknown
            // placement is rejected before its capping or type is looked at.
            placement == Placement.DUMMY_PLACEMENT ->
                Logger.debug("PlacementRequest - The requested placement does not exist")
            // Placement-level capping is checked against the impressions store before the ad
            // unit's own rules.
            placement.isCapped(impressionsStore) ->
                Logger.debug("PlacementRequest - Ad fetch not allowed for placement: \"${placement.name}\" - id: \"${placement.id}\"")
            // A request for one ad type against a placement of another type is rejected rather
            // than served.
            requestedAdType != adType ->
                Logger.debug("PlacementRequest - The placement type \"$adType\" does not match the requested ad type \"$requestedAdType\"")
            // A placement whose ad unit resolved to AdUnit.DUMMY has nothing to request.
            adUnit == AdUnit.DUMMY ->
                Logger.debug("PlacementRequest - There are no ad units configured within the requested placement")
            // The ad unit is blocked if any single one of its capping rules reports it capped for
            // this ad unit id.
            adUnit.cappingRules.any { it.isCapped(adUnit.id, impressionsStore) } ->
                Logger.debug("PlacementRequest - Ad fetch not allowed for ad unit: \"${adUnit.name}\"")
            else ->
                return requestPlacementInternal(
                    onRequestStarted,
                    placementsHandler,
                    programmaticNetworkInfoRetriever,
                    future,
                    timeStartedAt
                )
        }

        // Reached only when one of the checks above matched; the result carries the start and
        // finish times but no network result, so onAdRequestFinished reports it as a no-fill.
        future.set(
            PlacementRequestResultData(
                placement, adUnit, mediationRequest,
                timeStartedAt, clockHelper.currentTimeMillis
            )
        )

        return future
    }

    /**
     * Before a new request starts, an earlier audit result for the same placement and ad type may
     * be reused while its fill cooldown is still valid.
     */
    private fun requestPlacementInternal(
        onRequestStarted: OnRequestStartedListener<Int, Void>,
        placementsHandler: PlacementsHandler,
        programmaticNetworkInfoRetriever: ResponseHandler,
        future: SettableFuture<PlacementRequestResult>,
        timeStartedAt: Long
    ): SettableFuture<PlacementRequestResult> {

        val adType = placement.adType
        val placementId = placement.id

        // Banners, test suite requests and fallback fill replacer requests never reuse earlier
        // fills and always go straight to proceedWithRequest.
        if (adType != Constants.AdType.BANNER
            && !mediationRequest.isTestSuiteRequest
            && !mediationRequest.isFallbackFillReplacer
        ) {
            val placementRequestResultFuture =
                placementsHandler.getAuditResultFuture(placementId, adType)

            if (placementRequestResultFuture != null) {
                // Only an audit future that is already done is read, so this never waits on a
                // request still in flight; a pending future or one that throws is treated as
                // having no earlier result.
                val requestResult = if (placementRequestResultFuture.isDone) {
                    try {
                        placementRequestResultFuture.get()
                    } catch (e: Exception) {
                        Logger.debug("Error getting the result - $e")
                        null
                    }
                } else {
                    null
                }

                // An earlier result without a fill is ignored, and a fresh request is made.
                if (requestResult != null && requestResult.hasFill()) {
                    Logger.debug(
                        String.format(
                            Locale.ENGLISH,
                            "Placement %d for ad type %s has been requested before and has a fill.\n" +
                                    "|Checking for cooldown period...", placementId, adType
                        )
                    )

                    // Validity is judged by the earlier result against the current time; an
                    // expired cooldown falls through to a fresh request.
                    if (requestResult.isCooldownValid(clockHelper.currentTimeMillis)) {
                        Logger.debug("Cooldown period is still valid - returning existing fill.")
                        // Age is the time since the earlier request finished, e.g. finished at
                        // 10000 and now 40000 gives 30000.
                        val age = analyticsReporter.clockHelper.currentTimeMillis - requestResult.timeFinishedAt
                        val event = analyticsReporter.withPlacement(
                            analyticsReporter.eventFactory.create(AnalyticsEventType.FILL_COOLDOWN),
                            requestResult.adType,
                            requestResult.placementId
                        )
                        AnalyticsReporter.addResultInfo(event, requestResult)
                        event.customParams["age"] = age
                        // Reported alongside the age, using 120 when the ad unit configuration has
                        // no fill_cooldown_time; the validity decision itself is made by
                        // isCooldownValid.
                        event.customParams["fill_cooldown_time"] =
                            requestResult.adUnit.configuration.get("fill_cooldown_time", 120).toLong()
                        event.trackingData = analyticsReporter.trackingDataProvider.get()
                        analyticsReporter.eventSender.send(event, false)
                        // Hands back the earlier audit future itself, so the caller receives the
                        // already completed earlier result.
                        return placementRequestResultFuture
                    } else {
                        Logger.debug("Cooldown period has expired - proceeding with the request.")
                        // Removes this placement's stored close timestamp from the tracker before
                        // the fresh request runs.
                        fullscreenAdCloseTimestampTracker.closeTimestamps.remove(placementId)
                    }
                }
            }
        }

        return proceedWithRequest(
            onRequestStarted,
            programmaticNetworkInfoRetriever,
            future, placementId, adType, timeStartedAt
        )
    }

    /**
     * Applies session throttling, then launches the non-traditional, waterfall and programmatic
     * work in parallel and returns the caller's future for onFallbackResult to complete later.
     */
    private fun proceedWithRequest(
        onRequestStarted: OnRequestStartedListener<Int, Void>,
        programmaticNetworkInfoRetriever: ResponseHandler,
        future: SettableFuture<PlacementRequestResult>,
        placementId: Int,
        adType: Constants.AdType,
        timeStartedAt: Long
    ): SettableFuture<PlacementRequestResult> {

        val adTypeConfig = AdTypeConfigs.get(adType, mediationConfig.sdkConfiguration)
        // Throttling only applies when the current session's requests for this ad type reach
        // num_requests; its default of Int.MAX_VALUE keeps it off unless configured.
        val requestCooldownConfig = adTypeConfig.get("request_cooldown", RequestCooldownConfig(null))
        if (userSessionTracker.currentSession.requestsFor(adType) >= requestCooldownConfig.get("num_requests", Int.MAX_VALUE)) {
            // Example: with num_requests 5, duration 3600 and num_impressions 1, the fifth request
            // in a session gathers recent sessions totalling at least that duration, and if they
            // hold no impressions of this ad type the request is throttled; an empty session list
            // never throttles.
            val sessions = userSessionTracker.getSessionsTotallingAtLeastDuration(requestCooldownConfig.get("duration", 3600))
            if (sessions.isNotEmpty()) {
                var impressions = 0
                for (session in sessions) {
                    impressions += session.impressionsFor(adType)
                }
                if (impressions < requestCooldownConfig.get("num_impressions", 1)) {
                    val throttledResult = PlacementRequestResultData(
                        placement, adUnit, mediationRequest,
                        timeStartedAt, clockHelper.currentTimeMillis
                    )
                    // A throttled request completes with an empty result and sends
                    // REQUEST_THROTTLED; onRequestStarted is not called and no network is asked
                    // for an ad.
                    future.set(throttledResult)
                    val event = analyticsReporter.withPlacement(
                        analyticsReporter.eventFactory.create(AnalyticsEventType.REQUEST_THROTTLED),
                        throttledResult.placement.adType,
                        throttledResult.placement.id
                    )
                    event.requestData = AnalyticsReporter.toRequestData(throttledResult.mediationRequest)
                    event.trackingData = analyticsReporter.trackingDataProvider.get()
                    analyticsReporter.eventSender.send(event, false)
                    return future
                }
            }
        }

        // Runs only for requests that passed throttling; the exchange fallback starts here so it
        // can load while the waterfall and auction run.
        onRequestStarted.apply(placementId)
        exchangeFallback.start()

        // Every network model lands in exactly one bucket; the bucket is chosen by whether it is
        // programmatic and by its network type.
        val networksGroupedByType = adUnit.networkModels.groupBy { networkModel ->
            if (networkModel.isProgrammatic()) {
                // A programmatic network counts only when its adapter exists and is a
                // ProgrammaticNetworkAdapter; otherwise it goes to UNSUPPORTED_PROGRAMMATIC, which
                // none of the three requests below is given.
                if (adapterPool.getAdapter(networkModel.name, false) is ProgrammaticNetworkAdapter) {
                    NetworkBucket.PROGRAMMATIC
                } else {
                    Logger.debug(
                        "Programmatic implementation for \"${networkModel.name}\" missing - filtering it from the programmatic bucket..."
                    )
                    NetworkBucket.UNSUPPORTED_PROGRAMMATIC
                }
            } else if (networkModel.networkType == 4) {
                NetworkBucket.NON_TRADITIONAL
            } else {
                NetworkBucket.TRADITIONAL
            }
        }

        // Started now so it runs alongside the waterfall; the future is later handed to the
        // AuctionAgent, and a missing bucket is passed as an empty list.
        val programmaticNetworkInfosFuture = programmaticNetworkInfoRetriever.retrieve(
            networksGroupedByType[NetworkBucket.PROGRAMMATIC] ?: emptyList(),
            mediationRequest,
            3000L
        )

        // The tta configuration value is multiplied by 1000, so the default of 60 gives 60000 for
        // the waterfall.
        val ttaMillis = adUnit.configuration.get("tta", 60) * 1000
        val waterfall = Waterfall(
            placement,
            networksGroupedByType[NetworkBucket.TRADITIONAL] ?: emptyList(),
            adapterPool, ttaMillis, executorService, impressionsStore, clockHelper,
            analyticsReporter, fetchResultFactory, screenUtils, mediationRequest
        )

        val nonTraditionalRequest = NonTraditionalNetworksRequest(
            mediationRequest, placement,
            networksGroupedByType[NetworkBucket.NON_TRADITIONAL] ?: emptyList(),
            adapterPool, impressionsStore, screenUtils, fetchResultFactory,
            analyticsReporter, clockHelper, executorService
        )

        Logger.debug { describeWaterfallNetworks(waterfall, networksGroupedByType) }

        // Started before the waterfall so its fetches overlap it; evaluateWaterfall later reads
        // whatever they have produced.
        nonTraditionalRequest.start()

        // A fast first request skips the traditional waterfall: its result is set at once with no
        // network results, so the audit sees only non-traditional results.
        if (waterfall.mediationRequest.isFastFirstRequest) {
            waterfall.eventReporter.reportWaterfallSkipped(
                waterfall.placement.defaultAdUnit.id,
                waterfall.mediationRequest
            )
            waterfall.resultFuture.set(Waterfall.Result(emptyList(), waterfall.lineItems))
        } else {
            waterfall.eventReporter.reportWaterfallStarted(
                waterfall.placement.defaultAdUnit.id,
                waterfall.mediationRequest
            )
            // 6 is the waterfall audit started event
            if (EventBus.hasReceivers(6)) {
                val eventBusMainThread = EventBus.eventBusMainThread
                val message = eventBusMainThread.obtainMessage(6)
                message.obj = waterfall.placement.id
                eventBusMainThread.sendMessage(message)
            }
            // The waterfall is driven from its first network; an empty waterfall finishes straight
            // away as NO_FILL.
            if (waterfall.networksIterator.hasNext()) {
                waterfall.markStarted()
                waterfall.request(waterfall.networksIterator.next(), false)
            } else {
                waterfall.markFinished()
                waterfall.finish(Waterfall.FinishState.NO_FILL)
            }
        }

        // Everything after the waterfall continues from this listener on executorService,
        // including the fast-first case where the result is already set.
        waterfall.resultFuture.addListener({ waterfallResult, throwable ->
            onWaterfallComplete(
                nonTraditionalRequest, timeStartedAt,
                programmaticNetworkInfosFuture, future, waterfallResult, throwable
            )
        }, executorService)

        // Returned before any network answers; onFallbackResult completes it.
        return future
    }

    /**
     * Merges the waterfall and non-traditional results, then either runs the auction or builds a
     * no-URL outcome, and passes the result on to onAuctionResult.
     */
    private fun onWaterfallComplete(
        nonTraditionalRequest: NonTraditionalNetworksRequest,
        timeStartedAt: Long,
        programmaticNetworkInfosFuture: SettableFuture<List<ProgrammaticNetworkInfo>>,
        future: SettableFuture<PlacementRequestResult>,
        waterfallResult: Waterfall.Result?,
        throwable: Throwable?
    ) {
        val waterfallAuditResult = evaluateWaterfall(
            nonTraditionalRequest,
            waterfallResult,
            timeStartedAt,
            throwable
        )

        // An ad unit with an empty URL skips the auction; the NoUrlAuctionResult becomes a Failed
        // exception in onAuctionResult, so the outcome depends on the fallback modes.
        val auctionResultFuture: SettableFuture<AuctionResult> = if (adUnit.url.isEmpty()) {
            Logger.debug("PlacementRequest - Cannot run auction - returning mediation result right away")
            val finishedAt = clockHelper.currentTimeMillis
            SettableFuture.create<AuctionResult>().apply {
                set(NoUrlAuctionResult(finishedAt, finishedAt))
            }
        } else {
            /* trigger auction */
            val auctionAgent = AuctionAgent(
                mediationRequest, programmaticNetworkInfosFuture, placement, adUnit,
                mediationConfig.exchangeData, adapterPool, executorService, clockHelper,
                idUtils, analyticsReporter, false, false, null,
                SettableFuture.create(), analyticsDataHolder
            )
            Logger.debug(
                "PlacementRequest - AuctionAgent ($auctionAgent)  created for placement - ${placement.name}(id: ${placement.id})"
            )
            // The ad type configuration supplies disable_marketplace, which defaults to false;
            // auction_request_timeout defaults to 5 when the ad unit does not set it.
            val adTypeConfig = AdTypeConfigs.get(placement.adType, mediationConfig.sdkConfiguration)
            val advertisingIdStatus = ServiceLocator.instance.advertisingIdStatus
            // The future returned by runAuction is the value of this branch, and it receives the
            // waterfall audit result so the auction can take the mediation result into account.
            auctionAgent.runAuction(
                adUnit.url,
                adUnit.configuration.get("auction_request_timeout", 5),
                waterfallAuditResult,
                adTypeConfig.get("disable_marketplace", false),
                userSessionTracker,
                trackingIDsUtils,
                privacyHandler,
                advertisingIdStatus.isAdvertisingIdDisabled,
                odtHandler,
                user
            )
        }

        // Success and failure of the auction future both continue in onAuctionResult.
        auctionResultFuture.addListener({ auctionResult, auctionThrowable ->
            onAuctionResult(waterfallAuditResult, timeStartedAt, future, auctionResult, auctionThrowable)
        }, executorService)
    }

    /**
     * Maps each auction outcome type to a future holding the winning NetworkResult, or an
     * AuctionException explaining why there is none.
     */
    private fun onAuctionResult(
        waterfallAuditResult: WaterfallAuditResult,
        timeStartedAt: Long,
        future: SettableFuture<PlacementRequestResult>,
        auctionResult: AuctionResult?,
        throwable: Throwable?
    ) {
        val winnerFuture: SettableFuture<NetworkResult> = when (auctionResult) {
            is MediationWinsAuctionResult -> {
                val resultFuture = SettableFuture.create<NetworkResult>()
                val waterfallWinner = waterfallAuditResult.winner
                if (waterfallWinner != null) {
                    resultFuture.set(waterfallWinner)
                } else {
                    resultFuture.setException(AuctionException.NoMediationFill())
                }
                resultFuture
            }
            is ProgrammaticAuctionResult ->
                AuctionResponseProcessor(
                    placement, adUnit, mediationRequest, adapterPool, screenUtils,
                    fetchResultFactory, analyticsReporter, clockHelper, executorService, false,
                    CallerInfo("AuctionAgent", this, ProgrammaticAuctionCallback(this))
                ).process(auctionResult)
            is MarketplaceAuctionResult -> {
                // A marketplace result is dropped when disable_marketplace is set for this ad
                // type: an AUCTION_FAILURE_MARKETPLACE_DISABLED event is sent and the future fails
                // with MarketplaceDisabled.
                if (AdTypeConfigs.get(placement.adType, mediationConfig.sdkConfiguration)
                        .get("disable_marketplace", false)
                ) {
                    val event = analyticsReporter.withPlacement(
                        analyticsReporter.eventFactory.create(AnalyticsEventType.AUCTION_FAILURE_MARKETPLACE_DISABLED),
                        placement.adType,
                        placement.id
                    )
                    event.requestData = AnalyticsReporter.toRequestData(mediationRequest)
                    event.adUnitData = AdUnitData(adUnit.id)
                    event.trackingData = analyticsReporter.trackingDataProvider.get()
                    analyticsReporter.eventSender.send(event, false)
                    SettableFuture.create<NetworkResult>().apply {
                        setException(AuctionException.MarketplaceDisabled())
                    }
                } else {
                    // Otherwise the marketplace response is processed into a fetched network
                    // result by the same processor type used for programmatic results.
                    AuctionResponseProcessor(
                        placement, adUnit, mediationRequest, adapterPool, screenUtils,
                        fetchResultFactory, analyticsReporter, clockHelper, executorService, false,
                        CallerInfo("AuctionAgent", this, MarketplaceAuctionCallback(this))
                    ).process(auctionResult, null)
                }
            }
            is NoBidAuctionResult -> SettableFuture.create<NetworkResult>().apply {
                // No bid and no URL each become a distinct AuctionException, which later selects
                // the fallback reason.
                setException(AuctionException.NoBid())
            }
            is NoUrlAuctionResult -> SettableFuture.create<NetworkResult>().apply {
                setException(AuctionException.Failed(Exception("No auction run - there was no url")))
            }
            else -> {
                val resultFuture = SettableFuture.create<NetworkResult>()
                // Covers a null auction result or any other type: the auction future's own
                // throwable is reused when present, otherwise a generic Failed exception is made.
                val error: Throwable = if (throwable != null) {
                    Logger.debug(
                        "PlacementRequest - Auction failed - " + (throwable.localizedMessage ?: "Unknown error")
                    )
                    throwable
                } else {
                    AuctionException.Failed(Exception("Unknown error"))
                }
                resultFuture.setException(error)
                resultFuture
            }
        }

        // A failed winner future arrives here as winnerThrowable with a null networkResult.
        winnerFuture.addListener({ networkResult, winnerThrowable ->
            onFallbackResult(
                timeStartedAt, waterfallAuditResult, auctionResult,
                future, networkResult, winnerThrowable
            )
        }, executorService)
    }

    /**
     * Builds the final result: a successful winner is used directly, test suite requests end
     * without fallback, and every other case goes through the configured fallback modes.
     */
    private fun onFallbackResult(
        timeStartedAt: Long,
        waterfallAuditResult: WaterfallAuditResult,
        auctionResult: AuctionResult?,
        future: SettableFuture<PlacementRequestResult>,
        networkResult: NetworkResult?,
        throwable: Throwable?
    ) {
        val finishedAt = clockHelper.currentTimeMillis

        // A fetched, successful winner is tagged Mediation when the auction said mediation wins
        // and Auction for every other outcome.
        val successResult: PlacementRequestResultData? =
            if (networkResult != null && networkResult.fetchResult.isSuccess) {
                val source: AuctionOutcome =
                    if (auctionResult is MediationWinsAuctionResult) AuctionOutcome.Mediation else AuctionOutcome.Auction
                PlacementRequestResultData(
                    placement, adUnit, mediationRequest, timeStartedAt, finishedAt,
                    waterfallAuditResult, auctionResult, exchangeFallback, networkResult, source
                )
            } else if (auctionResult is MediationWinsAuctionResult) {
                // When mediation won but no successful network result arrived, the audit's winner
                // is checked again; if it is also missing, the request falls through to the
                // fallback path.
                val waterfallWinner = waterfallAuditResult.winner
                if (waterfallWinner != null) {
                    PlacementRequestResultData(
                        placement, adUnit, mediationRequest, timeStartedAt, finishedAt,
                        waterfallAuditResult, auctionResult, exchangeFallback, waterfallWinner,
                        AuctionOutcome.Mediation
                    )
                } else {
                    Logger.debug("PlacementRequest - The auction returned a TMN fill but there's none available")
                    null
                }
            } else {
                null
            }

        val resultFuture = SettableFuture.create<PlacementRequestResult>()
        if (successResult != null) {
            resultFuture.set(successResult)
        } else if (mediationRequest.isTestSuiteRequest) {
            // Test suite requests end with no winner and never try the waterfall or exchange
            // fallback.
            resultFuture.set(
                PlacementRequestResultData(
                    placement, adUnit, mediationRequest, timeStartedAt, finishedAt,
                    waterfallAuditResult, auctionResult, exchangeFallback
                )
            )
        } else {
            // A network result that fetched but failed becomes MarketplaceFetchFailed for network
            // type 3 and FetchFailed otherwise, with "Unknown error" as the message when there is
            // none; with no network result, the winner future's throwable is used.
            val failure: Throwable? = if (networkResult != null && !networkResult.fetchResult.isSuccess) {
                val message = networkResult.fetchResult.fetchFailure?.message ?: "Unknown error"
                if (networkResult.networkModel.networkType == 3) {
                    AuctionException.MarketplaceFetchFailed(message)
                } else {
                    AuctionException.FetchFailed(message)
                }
            } else {
                throwable
            }
            // The converted exception supplies the fallbackReason passed to runFallbackCheck.
            val auctionException = AuctionException.from(failure)

            // A fallback fill replacer request gets only NONE, so it does not fall back into the
            // waterfall or exchange.
            val fallbackModes: List<FallbackMode> = if (mediationRequest.isFallbackFillReplacer) {
                listOf(FallbackMode.NONE)
            } else {
                // Banners never use the exchange: they fall back to the waterfall unless the
                // configured mode is NONE, which gives no fallback at all.
                val modes: List<FallbackMode> = if (mediationRequest.adType == Constants.AdType.BANNER) {
                    if (adUnit.configuration.get("fallback_mode_on_request", FallbackMode.WATERFALL) != FallbackMode.NONE) {
                        listOf(FallbackMode.WATERFALL)
                    } else {
                        emptyList()
                    }
                } else {
                    // configured fallback mode, matched by ordinal
                    when (adUnit.configuration.get("fallback_mode_on_request", FallbackMode.WATERFALL).ordinal) {
                        // Both ordinals 0 and 1 try both modes, in opposite orders.
                        0 -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                        1 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                        // Ordinal 3 orders by price: exchange price 1.2 against waterfall winner
                        // pricing 1.0 gives 0.2, so the exchange goes first; equal prices also put
                        // the exchange first, and a missing waterfall winner counts as 0.0.
                        3 -> {
                            val exchangePrice = exchangeFallback.price
                            if (exchangePrice != null) {
                                val waterfallPrice = waterfallAuditResult.winner?.networkModel?.pricingValue ?: 0.0
                                if (exchangePrice.toDouble() - waterfallPrice >= 0.0) {
                                    listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                                } else {
                                    listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                                }
                            } else {
                                // Without an exchange price only the waterfall is tried.
                                listOf(FallbackMode.WATERFALL)
                            }
                        }
                        else -> emptyList()
                    }
                }
                // a waterfall fallback that comes after another mode runs after the exchange
                modes.mapIndexed { index, mode ->
                    if (index > 0 && mode == FallbackMode.WATERFALL) FallbackMode.WATERFALL_AFTER_EXCHANGE else mode
                }
            }

            // Example: [EXCHANGE, WATERFALL] arrives here as [EXCHANGE, WATERFALL_AFTER_EXCHANGE];
            // the first mode is never renamed, and the modes are tried in list order until one
            // yields a fill.
            val fallbackCheck = runFallbackCheck(
                fallbackModes, waterfallAuditResult, exchangeFallback, auctionException.fallbackReason
            )
            // When the exchange was an allowed mode, has not loaded yet and no fallback won, the
            // result records an exchange fill with reason AUCTION as still pending.
            val exchangeNotLoaded = exchangeFallback.state == ExchangeFallback.State.NOT_LOADED
            val pendingExchangeSource =
                if (fallbackModes.contains(FallbackMode.EXCHANGE) && exchangeNotLoaded && fallbackCheck.winner == null) {
                    AuctionOutcome.ExchangeFill(FallbackReason.AUCTION)
                } else {
                    null
                }
            // The finish time comes from the fallback check, so it includes the time spent trying
            // fallbacks.
            resultFuture.set(
                PlacementRequestResultData(
                    placement, adUnit, mediationRequest, timeStartedAt, fallbackCheck.timestamp,
                    waterfallAuditResult, auctionResult, exchangeFallback,
                    fallbackCheck.winner, fallbackCheck.resultSource, pendingExchangeSource
                )
            )
        }

        // Forwarding completes the caller's future, which in turn triggers onAdRequestFinished
        // through the listener added in requestPlacement.
        FutureUtils.forward(resultFuture, future, executorService)
    }

    /**
     * Only a non-null result is reported; a future that failed produces no analytics event here.
     */
    private fun onAdRequestFinished(result: PlacementRequestResult?, throwable: Throwable?) {
        if (result == null) {
            return
        }
        val hasFill = result.hasFill()
        val currentTimeMillis = analyticsReporter.clockHelper.currentTimeMillis
        // Latency is measured from the mediation request's own start time, not from timeStartedAt.
        val latency = currentTimeMillis - result.mediationRequest.timeStartedAt
        val event = analyticsReporter.withPlacement(
            analyticsReporter.eventFactory.create(
                if (hasFill) AnalyticsEventType.AD_REQUEST_FILL else AnalyticsEventType.AD_REQUEST_NO_FILL
            ),
            result.adType,
            result.placementId
        )
        AnalyticsReporter.addResultInfo(event, result)
        if (hasFill) {
            event.instanceData = AnalyticsReporter.toInstanceData(result.winnerInstance)
        }
        event.trackingData = analyticsReporter.trackingDataProvider.get()
        event.customParams["latency"] = latency
        // The raw tta configuration value is reported, 60 when unset, not the millisecond value
        // given to the waterfall.
        event.customParams["tta"] = result.adUnit.configuration.get("tta", 60)
        if (result.adType != Constants.AdType.BANNER) {
            // Only fullscreen ad types report time since the last close; the timestamp is removed
            // so it is reported at most once, e.g. closed at 5000 and reported at 8000 gives 3000,
            // and no stored value gives null.
            val closedAt = analyticsReporter.fullscreenAdCloseTimestampTracker.closeTimestamps.remove(result.placementId)
            // -123 is a marker timestamp that is reported as 0
            event.customParams["time_since_ad_closed"] = when {
                closedAt == null -> null
                closedAt == -123L -> 0L
                else -> currentTimeMillis - closedAt
            }
        }
        event.customParams["fast_first_request"] = result.mediationRequest.isFastFirstRequest
        // A fill reports eCPM and fallback details only when it has a source; a no-fill uses the
        // pending fallback source when there is no source, and reports fallback as false when both
        // are missing.
        if (hasFill) {
            val source = result.source
            if (source != null) {
                event.customParams["ecpm"] = AnalyticsReporter.toEcpm(result.networkResult)
                event.customParams["fallback"] = source.isFallback
                event.customParams["fallback_name"] = source.fallbackName
                event.customParams["fallback_reason"] = source.fallbackReason?.value
            }
        } else {
            val source = result.source ?: result.fallbackSource
            event.customParams["fallback"] = if (source != null) source.isFallback else false
            event.customParams["fallback_name"] = source?.fallbackName
            event.customParams["fallback_reason"] = source?.fallbackReason?.value
        }
        analyticsReporter.eventSender.send(event, false)

        Logger.debug { describePlacementResult(result) }
    }

    /**
     * Builds the audit result from non-traditional and waterfall results; compareAndSet makes sure
     * the non-traditional fetches are collected only once even if this runs more than once for the
     * same request.
     */
    fun evaluateWaterfall(
        nonTraditionalRequest: NonTraditionalNetworksRequest,
        waterfallResult: Waterfall.Result?,
        timeStartedAt: Long,
        throwable: Throwable?
    ): WaterfallAuditResult {
        val currentTimeMillis = clockHelper.currentTimeMillis
        if (nonTraditionalRequest.resultsCollected.compareAndSet(false, true)) {
            val collectedResults = ArrayList<NetworkResult>()
            for ((networkModel, pendingFetch) in nonTraditionalRequest.pendingFetches) {
                val requestAdapterPool = nonTraditionalRequest.adapterPool
                // The adapter lookup is synchronized on the request's pool; a network without a
                // non-traditional adapter yields no result and is left out of the audit.
                val adapter = synchronized(requestAdapterPool) {
                    requestAdapterPool.getAdapter(networkModel.name, true)
                } as NonTraditionalNetworkAdapter?
                val networkResult = if (adapter != null) {
                    val checkedAt = nonTraditionalRequest.clockHelper.currentTimeMillis
                    Logger.debug(
                        "NonTraditionalNetworksRequest - checking fetch result for ${networkModel.name} instance id ${networkModel.instanceId}"
                    )
                    // Timeout is the default, so a fetch still pending at this point counts as
                    // timed out and is reported with the time elapsed since it started; a done
                    // future that throws also keeps the timeout result.
                    var fetchResult: FetchResult = nonTraditionalRequest.fetchResultFactory.timeout
                    val fetchFuture = pendingFetch.future
                    if (fetchFuture.isDone) {
                        try {
                            fetchResult = fetchFuture.get()
                        } catch (e: Exception) {
                            Logger.debug("NonTraditionalNetworksRequest - error when getting the fetch result - $e")
                        }
                    }
                    if (fetchResult.fetchFailure?.errorType == RequestFailure.TIMEOUT) {
                        nonTraditionalRequest.analyticsReporter.reportFetchTimeout(
                            nonTraditionalRequest.mediationRequest,
                            networkModel,
                            checkedAt - pendingFetch.startedAt,
                            pendingFetch.requestInfo
                        )
                    }
                    // A missing cpm or pricing value is treated as 0.0, which sorts that network
                    // last among equally priced results.
                    val cpm = adapter.getCpm(networkModel.adType, networkModel.instanceId) ?: 0.0
                    val pricingValue = adapter.getPricingValue(networkModel.adType, networkModel.instanceId) ?: 0.0
                    // An outcome is reported only when the fetch result maps to one.
                    val fetchOutcome = FetchOutcomes.fromFetchResult(fetchResult)
                    if (fetchOutcome != null) {
                        NonTraditionalNetworksRequest.reportOutcome(networkModel, fetchOutcome, pricingValue)
                    }
                    val requestId = nonTraditionalRequest.mediationRequest.requestId
                    NetworkResult.Builder(fetchResult, networkModel, adapter, requestId)
                        .setPricingValue(pricingValue)
                        .setCpm(cpm)
                        .setExtraInstanceData(mapOf("predicted_ecpm" to cpm, "ecpm_override" to cpm))
                        .setDemandSource(adapter.marketingName)
                        .build()
                } else {
                    null
                }
                if (networkResult != null) {
                    collectedResults.add(networkResult)
                }
            }
            nonTraditionalRequest.networkResults.addAll(collectedResults)
        }

        // Example: A priced 2.0 that failed, B 1.5 filled and C 1.0 filled sort as A, B, C, and B
        // becomes the winner as the highest-priced successful result.
        val allResults = nonTraditionalRequest.networkResults + (waterfallResult?.networkResults ?: emptyList())
        val sortedResults = allResults.sortedByDescending { it.pricingValue }
        val winner = sortedResults.firstOrNull { it.fetchResult.isSuccess }
        val waterfallAuditResult = WaterfallAuditResult(
            placement, adUnit, mediationRequest, winner,
            timeStartedAt, currentTimeMillis, sortedResults, waterfallResult?.lineItems
        )
        // A null waterfall result still produces an audit built from the non-traditional results
        // alone, with null line items, after logging the error.
        if (waterfallResult == null) {
            Logger.error("PlacementRequest - Error while evaluating the networks within the waterfall", throwable)
        }
        Logger.debug { describeWaterfallAudit(waterfallAuditResult) }
        return waterfallAuditResult
    }

    /**
     * Tries the fallback modes in order by recursing on the rest of the list; an empty list ends
     * the search with no winner, no source and the current time.
     */
    fun runFallbackCheck(
        fallbackModes: List<FallbackMode>,
        waterfallAuditResult: WaterfallAuditResult,
        exchangeFallback: ExchangeFallback,
        fallbackReason: FallbackReason
    ): FallbackCheck {
        val mode = fallbackModes.firstOrNull()
            ?: return FallbackCheck(clockHelper.currentTimeMillis, null, null)

        var fallbackResult: FallbackResult? = null
        // fallback mode matched by ordinal: 1 is the exchange, 0 and 2 the waterfall
        when (mode.ordinal) {
            1 -> {
                // The potential-fill state is used only to word the log message when the exchange
                // fallback is not allowed.
                val hasPotentialFill = exchangeFallback.state.hasPotentialFill
                if (placement.canFallbackToExchange()) {
                    // Only a successful exchange fetch counts; anything else leaves the result
                    // empty so the next mode is tried.
                    val exchangeResult = exchangeFallback.getFill(
                        mediationRequest,
                        ExchangeFallbackListener(this, fallbackReason)
                    )
                    if (exchangeResult != null && exchangeResult.fetchResult.isSuccess) {
                        fallbackResult = FallbackResult(exchangeResult, AuctionOutcome.ExchangeFill(fallbackReason))
                    }
                } else {
                    Logger.info(
                        "PlacementRequest - Exchange fallback - 'exchange_fallback' flag is false: " +
                                if (hasPotentialFill) "not using the exchange fallback (potential) fill"
                                else "no exchange fallback fill to be discarded"
                    )
                }
            }
            0, 2 -> {
                // Falls back to the audit's waterfall fill only when the placement allows
                // mediation fallback; otherwise any such fill is discarded and only logged.
                if (placement.canFallbackToMediation()) {
                    val waterfallFill = waterfallAuditResult.waterfallFill
                    if (waterfallFill != null) {
                        val networkModel = waterfallFill.networkModel
                        Logger.info(
                            "PlacementRequest - Waterfall fallback - Falling back to mediation [" +
                                    networkModel.name + " - " + networkModel.instanceId + "]."
                        )
                    } else {
                        Logger.info("PlacementRequest - Waterfall fallback - there is no TMN fill to fall back to")
                    }
                    if (waterfallFill != null) {
                        val exchangeState = exchangeFallback.state
                        // A waterfall fill taken after the exchange while the exchange is still
                        // NOT_LOADED or LOADING is marked as exchange-pending, otherwise it is
                        // tagged with the fallback reason; both are reported before being
                        // returned.
                        val resultSource: AuctionOutcome =
                            if (mode == FallbackMode.WATERFALL_AFTER_EXCHANGE &&
                                (exchangeState == ExchangeFallback.State.NOT_LOADED || exchangeState == ExchangeFallback.State.LOADING)
                            ) {
                                AuctionOutcome.WaterfallFallbackExchangePending()
                            } else {
                                AuctionOutcome.WaterfallFallback(fallbackReason)
                            }
                        analyticsReporter.reportFallback(waterfallFill.networkModel, adUnit, mediationRequest, resultSource)
                        fallbackResult = FallbackResult(waterfallFill, resultSource)
                    }
                } else {
                    Logger.info(
                        "PlacementRequest - Waterfall fallback - 'mediation_fallback' flag is false: " +
                                if (waterfallAuditResult.hasWaterfallFill()) "discarding TMN fill"
                                else "no TMN fill to be discarded"
                    )
                }
            }
        }

        // The timestamp is taken when a fallback succeeds; a failed mode moves on to the next one
        // with that mode dropped.
        return if (fallbackResult != null) {
            FallbackCheck(clockHelper.currentTimeMillis, fallbackResult.winner, fallbackResult.resultSource)
        } else {
            runFallbackCheck(fallbackModes.drop(1), waterfallAuditResult, exchangeFallback, fallbackReason)
        }
    }

    /**
     * Builds the debug text shown at request start: the mediation request, the waterfall line
     * items, the non-traditional and programmatic lists and the auction URL.
     */
    private fun describeWaterfallNetworks(
        waterfall: Waterfall,
        networksGroupedByType: Map<NetworkBucket, List<NetworkModel>>
    ): String {

        val nonTraditionalNetworks = networksGroupedByType[NetworkBucket.NON_TRADITIONAL]
        val programmaticNetworks = networksGroupedByType[NetworkBucket.PROGRAMMATIC]

        val placementLine = "Requested placement - ${placement.name} (id: ${placement.id}) " +
                "with ad type - ${placement.adType}"

        val waterfallLines: List<DebugDescriptions.Node> = if (waterfall.lineItems.isEmpty()) {
            listOf(DebugDescriptions.Node("None", emptyList()))
        } else {
            waterfall.lineItems.map { lineItem ->
                val details = ArrayList<DebugDescriptions.Node>(3)
                details.add(DebugDescriptions.Node("instance id: ${lineItem.networkModel.instanceId}", emptyList()))
                details.add(DebugDescriptions.Node("pricing value: ${lineItem.networkModel.pricingValue}", emptyList()))
                // The fetch result line is shown only for line items that were actually requested,
                // that is successful ones or failures other than NOT_YET_REQUESTED.
                if (lineItem.fetchResult.isSuccess ||
                    lineItem.fetchResult.fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED
                ) {
                    val fetchResultText =
                        if (lineItem.fetchResult.isSuccess) "Fill" else lineItem.fetchResult.fetchFailure.toString()
                    details.add(DebugDescriptions.Node("fetch result: $fetchResultText", emptyList()))
                }
                DebugDescriptions.Node("Network name: ${lineItem.networkModel.name}", details)
            }
        }

        val urlBuilder = StringBuilder("Fyber Marketplace URL:\n\t")
        // A DUMMY ad unit shows "No URL found" instead of a URL.
        if (adUnit != AdUnit.DUMMY) {
            urlBuilder.append(adUnit.url)
        } else {
            urlBuilder.append("No URL found")
        }
        val urlLine = urlBuilder.toString()

        // The "|" margin prefixes in the separators are removed by trimMargin, which strips
        // leading whitespace up to and including the first "|" on each line.
        return " \n" + DebugDescriptions.frame(
            placementLine,
            (DebugDescriptions.describe(waterfall.mediationRequest).render() +
                    "\n            |\n            |" +
                    DebugDescriptions.Node("Waterfall Mediation Networks", waterfallLines).render() +
                    "\n            |" +
                    NetworkListDescriptions.describe("Non traditional Networks", nonTraditionalNetworks, false) +
                    "\n            |" +
                    NetworkListDescriptions.describe("Programmatic Networks", programmaticNetworks, true) +
                    "\n            |\n            |" +
                    urlLine).trimMargin()
        )
    }

    /**
     * Outcome of runFallbackCheck: winner and resultSource are both null when no mode produced a
     * fill, and timestamp becomes the result's finish time.
     */
    class FallbackCheck(val timestamp: Long, val winner: NetworkResult?, val resultSource: AuctionOutcome?)
    /**
     * A successful fallback: both fields are always non-null, unlike FallbackCheck.
     */
    class FallbackResult(val winner: NetworkResult, val resultSource: AuctionOutcome)

    companion object {

        @JvmStatic
        fun describeWaterfallAudit(waterfallAuditResult: WaterfallAuditResult): String {

            val placement = waterfallAuditResult.placement

            val requestedPlacementLine = "Requested placement - ${placement.name} (id: ${placement.id}) " +
                    "with ad type - ${placement.adType}"

            val waterfallResultsLine = waterfallAuditResult.networkResults.takeIf { it.isNotEmpty() }
                ?.let { results ->
                    DebugDescriptions.Node("Waterfall results", results.map { DebugDescriptions.describe(it) }).render()
                }
                ?: DebugDescriptions.Node(
                    "Waterfall results",
                    listOf(DebugDescriptions.Node("None", emptyList()))
                ).render()

            return "\n\n" + DebugDescriptions.frame(
                requestedPlacementLine,
                (DebugDescriptions.describe(waterfallAuditResult.mediationRequest).render() +
                        "\n            |\n            |" +
                        waterfallResultsLine).trimMargin()
            )
        }

        @JvmStatic
        fun describePlacementResult(result: PlacementRequestResult): String {

            val placement = result.placement

            val requestedPlacementLine = "Requested placement - ${placement.name} (id: ${placement.id}) " +
                    "with ad type - ${placement.adType}"

            val networkResult = result.networkResult
            val winnerLines = if (networkResult != null) {
                DebugDescriptions.Node(
                    "Winner",
                    listOf(
                        DebugDescriptions.describe(networkResult),
                        DebugDescriptions.Node("Source - ${result.source?.name}", emptyList())
                    )
                ).render() ?: "No fill for this request"
            } else {
                "No fill for this request"
            }

            val mediationRequest = result.mediationRequest
            val adUnit = result.adUnit
            val urlBuilder = StringBuilder("Fyber Marketplace URL:\n\t")
            if (adUnit != AdUnit.DUMMY) {
                urlBuilder.append(adUnit.url)
            } else {
                urlBuilder.append("No URL found")
            }
            val urlLine = urlBuilder.toString()

            val waterfallTimes = result.waterfallAuditResult?.let {
                DebugDescriptions.describeTimes("Waterfall times", it.startTime, it.endTime)
            }
            val auctionTimes = result.auctionResult?.let {
                DebugDescriptions.describeTimes("Auction request times", it.requestStartedAt, it.requestFinishedAt)
            }
            val fallbackAuctionTimes = result.exchangeFallback?.fallbackAuctionResult?.let {
                DebugDescriptions.describeTimes("Fallback auction request times", it.requestStartedAt, it.requestFinishedAt)
            }
            val fallbackModeNode = DebugDescriptions.Node(
                "Fallback mode",
                listOf(
                    DebugDescriptions.Node(
                        result.adUnit.configuration.get("fallback_mode_on_request", FallbackMode.WATERFALL).name,
                        emptyList()
                    )
                )
            )
            val detailedTimings = DebugDescriptions.Node(
                "Detailed timings",
                listOfNotNull(waterfallTimes, auctionTimes, fallbackAuctionTimes)
            )
            val totalRequestTime = DebugDescriptions.describeTimes(
                "Total Request time",
                result.timeStartedAt,
                result.timeFinishedAt
            )

            return "\n\n" + DebugDescriptions.frame(
                requestedPlacementLine,
                (DebugDescriptions.describe(mediationRequest).render() +
                        "\n            |" + fallbackModeNode.render() +
                        "\n            |" + totalRequestTime.render() +
                        "\n            |" + winnerLines +
                        "\n            |\n            |" + detailedTimings.render() +
                        "\n            |\n            |" + urlLine).trimMargin()
            )
        }
    }
}
