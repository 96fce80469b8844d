/*
 * Shows a mediated ad for a placement. It takes either a cached result or a fresh auction result,
 * checks that the winning network is still ready, hands the ad to that network's adapter and
 * attaches listeners to the display that comes back. show starts from the cached audit result;
 * when that fill is gone, it runs the configured fallback modes through the fallback handler and
 * reports a NOT_READY error if nothing comes back. requestAndShow starts a new request instead and
 * waits on its future. Both paths end in showPlacementResult, which rejects a second full-screen
 * ad, removes the cached placement, sends analytics and then calls the adapter or falls back to
 * other candidates. The remaining await methods and listenForImpression attach listeners on the
 * shared executor to record impressions, enforce show and close timeouts, refetch invalidated
 * fills and start the next auto request.
 */
package com.fyber.fairbid

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FailedDisplayResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.config.MediateEndpointHandler
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.Date
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Keeps every collaborator a show needs as a read-only property, and passes itself as this to
 * ShowCallbacks, ShowResultCallback, ShowFailureCallback and ShowEndLoggerTask.
 */
internal class DisplayManager2(
    executorService: ScheduledThreadPoolExecutor,
    adLifecycleEventStream: AdLifecycleEventStream,
    clockHelper: Utils.ClockHelper,
    analyticsReporter: Analytics,
    autoRequestController: PlacementTracker,
    mediationConfig: MediationConfig,
    impressionsStore: ImpressionsStore,
    placementsHandler: PlacementsHandler,
    expirationManager: ExpirationManager,
    mediationManager: RequestStarter,
    mediateEndpointHandler: MediateEndpointHandler,
    unavailabilityFallbackHandler: UnavailabilityFallbackHandler,
    onScreenAdTracker: OnScreenAdTracker
) : DisplayManager3 {

    /**
     * Every future listener in this class runs on this executor, and it also drives the timeouts
     * in awaitFirstEventTimeout and awaitShowResult.
     */
    val executor: ScheduledExecutorService = executorService
    val adLifecycleStream: AdLifecycleEventStream = adLifecycleEventStream
    val clock: Utils.ClockHelper = clockHelper

    val analytics: Analytics = analyticsReporter
    val autoRequest: PlacementTracker = autoRequestController
    val mediationConfig: MediationConfig = mediationConfig
    val impressionStore: ImpressionsStore = impressionsStore
    val placementsHandler: PlacementsHandler = placementsHandler
    val expirationManager: ExpirationManager = expirationManager
    val mediationManager: RequestStarter = mediationManager
    val fallbackHandler: UnavailabilityFallbackHandler = unavailabilityFallbackHandler
    val onScreenAdTracker: OnScreenAdTracker = onScreenAdTracker
    /**
     * Declared last, so every other property is already assigned when ShowCallbacks receives this
     * during construction; show wraps it in FallbackCallbacks for each fallback run.
     */
    val callbacks: ShowCallbacks = ShowCallbacks(this)

    /**
     * Shows the ad for adType and placementId using what is already cached, and returns nothing.
     * displayStartTime is read before any lookup or fallback and is passed on to every show path.
     * The outcome reaches callers only through showPlacementResult, or through the lifecycle
     * stream and analytics in the no-fill branch.
     */
    fun show(adType: Constants.AdType, placementId: Int, options: ShowOptions?) {
        val displayStartTime = clock.currentTimeMillis
        val auditResult: PlacementRequestResult? =
            placementsHandler.getAuditResultImmediately(adType, placementId)
        // A cached result is used only when it has a network result whose adapter still reports
        // ready. Otherwise placementResult is null, even though auditResult may be non-null;
        // auditResult is reused below to build the error request.
        val placementResult: PlacementRequestResult? = auditResult?.takeIf {
            val networkResult = it.networkResult()
            networkResult != null && hasValidFill(networkResult, adType, placementId)
        }

        if (placementResult != null) {
            showPlacementResult(placementResult, displayStartTime, options, null)
        } else {
            Logger.debug("DisplayManager - There is no fill available for ($adType, $placementId)")
            // The fallback handler gets these wrapped callbacks rather than the shared ones.
            val fallbackCallbacks = FallbackCallbacks(callbacks)
            // Runs with the fallback outcome, or directly with null when no usable placement
            // exists. A non-null result goes through the normal show path with no display
            // callback.
            val onFallbackResult: (PlacementRequestResult?) -> Unit = { fallbackResult ->
                if (fallbackResult != null) {
                    showPlacementResult(
                        fallbackResult,
                        displayStartTime,
                        options,
                        null
                    )
                } else {
                    // This lookup skips the ad type check made before the fallback. A placement
                    // that exists with a different ad type therefore gets the no-fill message, not
                    // the missing-placement message.
                    val placement = placementsHandler.getPlacementForId(placementId)
                        .takeUnless { it == Placement.DUMMY_PLACEMENT }
                    val message = when (placement == null) {
                        true -> "Placement does not exist"
                        else -> "There's no fill for ths placement"
                    }

                    Logger.error(message)

                    val errorResult = DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.NOT_READY,
                            message,
                            RequestFailure.UNAVAILABLE
                        )
                    )

                    // When there was no cached audit result, a new request is built from adType
                    // and placementId, so the lifecycle event and analytics always have a request
                    // to describe.
                    val request =
                        auditResult?.request() ?: MediationRequest(adType, placementId)

                    // The lifecycle stream gets the NOT_READY error together with the audit result
                    // and placement, either of which may be null here.
                    adLifecycleStream.send(errorResult, request, auditResult, placement)

                    val showAttemptEvent = analytics.withAdInfo(
                        analytics.eventFactory.createEvent(AnalyticsEventType.SHOW_ATTEMPT),
                        request.adType,
                        request.placementId
                    )
                    showAttemptEvent.mediationData = Analytics.mediationData(request)
                    analytics.eventSender.sendEvent(showAttemptEvent, false)

                    // The no-fill event takes its session id from the request but builds
                    // MediationData directly with a null first argument, unlike the show-attempt
                    // event above.
                    val mediationSessionId = request.mediationSessionId
                    val noFillEvent = analytics.withAdInfo(
                        analytics.eventFactory.createEvent(AnalyticsEventType.SHOW_FAILURE_NO_FILL),
                        adType,
                        placementId
                    )
                    noFillEvent.mediationData =
                        MediationData(null, mediationSessionId, MediationAdType.from(adType), placementId)
                    analytics.eventSender.sendEvent(noFillEvent, false)
                }
            }

            // Only a real placement whose ad type matches the one requested can fall back. A dummy
            // placement or a type mismatch goes straight to the error branch with null.
            val placement = fallbackHandler.placementsHandler.getPlacementForId(placementId)
                .takeUnless { it == Placement.DUMMY_PLACEMENT || it.adType != adType }
            if (placement != null) {
                val defaultAdUnit = placement.defaultAdUnit
                // Read from the placement's default ad unit; NONE is used when
                // fallback_mode_on_show is absent.
                val fallbackModeOnShow =
                    defaultAdUnit.configuration.get("fallback_mode_on_show", FallbackMode.NONE)
                // Fallback order for the configured mode, by declaration order of FallbackMode
                val fallbackModes: List<FallbackMode> = when (fallbackModeOnShow.ordinal) {
                    // For example, a mode with ordinal 1 tries exchange before waterfall. Ordinals
                    // 2 and 4 give an empty list, and any ordinal above 4 throws
                    // NoWhenBranchMatchedException.
                    0 -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                    1 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                    2 -> emptyList()
                    3 -> listOf(FallbackMode.PRICE)
                    4 -> emptyList()
                    else -> throw NoWhenBranchMatchedException()
                }
                // The handler receives both the wrapped callbacks and onFallbackResult, so it
                // decides when the result lambda runs.
                fallbackHandler.startFallback(
                    displayStartTime,
                    placement,
                    defaultAdUnit,
                    fallbackModes,
                    fallbackCallbacks,
                    onFallbackResult
                )
            } else {
                // Called directly, so the error event and both analytics events are sent before
                // show returns.
                onFallbackResult(null)
            }
        }
    }

    /**
     * Starts a fresh mediation request and shows its winner once the auction completes. The
     * request starter returns a future straight away, so this method does not block.
     * autoRequestBannerAction is passed through, with null as the third argument.
     */
    override fun requestAndShow(
        mediationRequest: MediationRequest,
        onDisplayResultAction: DisplayCallback,
        onErrorAction: ErrorCallback,
        autoRequestBannerAction: RequestHandlers.ActivityRequestHandler
    ) {
        val displayStartTime = clock.currentTimeMillis

        val resultOrError = mediationManager.startRequest(
            mediationRequest,
            autoRequestBannerAction,
            null
        )

        awaitAuctionResult(
            mediationRequest,
            resultOrError,
            onDisplayResultAction,
            onErrorAction,
            displayStartTime
        )
    }

    /**
     * Error and result are checked separately. A failed future reports to onErrorAction, sends a
     * REQUEST_ERROR to the lifecycle stream and sends a SHOW_ATTEMPT event. A successful future
     * goes to showPlacementResult with the caller's display callback and no show options.
     */
    fun awaitAuctionResult(
        request: MediationRequest,
        future: SettableFuture<PlacementRequestResult>,
        onDisplayResultAction: DisplayCallback,
        onErrorAction: ErrorCallback,
        displayStartTime: Long
    ) {
        future.addListener(
            executor
        ) { result: PlacementRequestResult?, error: Throwable? ->
            if (error != null) {
                Logger.error("DisplayManager - Mediation Failed", error)
                onErrorAction.onError(error)
                // A null exception message is reported as Unknown, with UNKNOWN as the request
                // failure.
                val displayResult = DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.REQUEST_ERROR,
                        error.message ?: "Unknown",
                        RequestFailure.UNKNOWN
                    )
                )
                // No placement request result or placement is known on this path, so both are sent
                // as null.
                adLifecycleStream.send(displayResult, request, null, null)
                val showAttemptEvent = analytics.withAdInfo(
                    analytics.eventFactory.createEvent(AnalyticsEventType.SHOW_ATTEMPT),
                    request.adType,
                    request.placementId
                )
                showAttemptEvent.mediationData = Analytics.mediationData(request)
                analytics.eventSender.sendEvent(showAttemptEvent, false)
            }
            if (result != null) {
                showPlacementResult(result, displayStartTime, null, onDisplayResultAction)
            }
        }
    }

    /**
     * Runs the show for one placement request result in this order: the full-screen concurrency
     * check, bookkeeping and analytics, then either the winning network's adapter show or a
     * fallback to other candidates. displayCallback is null when called from show and set when
     * called from awaitAuctionResult.
     */
    fun showPlacementResult(
        placementRequestResult: PlacementRequestResult,
        displayStartTime: Long,
        options: ShowOptions?,
        displayCallback: DisplayCallback?
    ) {
        val placementId = placementRequestResult.placementId
        val adType = placementRequestResult.adType()
        val placementShow = PlacementShow(placementRequestResult, displayStartTime, clock, executor, options)
        if (adType.isFullScreenAd) {
            val onScreenAdId = onScreenAdTracker.onScreenFullscreenPlacementId()
            // When the tracker reports a full-screen ad already on screen, this attempt is
            // rejected with CONCURRENT_AD_SHOWN. It returns before the cached placement is
            // removed, so the cached fill is left in place.
            if (onScreenAdId != null) {
                val (onScreenPlacementId, message) = onScreenAdId
                // The result timestamp minus displayStartTime; for example, 5_000 minus 2_000
                // gives an age of 3_000.
                val age = placementShow.placementRequestResult.timestamp() - displayStartTime
                val event = analytics.withAdInfo(
                    analytics.eventFactory.createEvent(AnalyticsEventType.SHOW_FAILURE_CONCURRENT_AD_SHOWN),
                    placementShow.placementRequestResult.adType(),
                    placementShow.placementRequestResult.placementId
                )
                val showEvent = Analytics.addPlacementShowData(event, placementShow)
                showEvent.extraData.put("age", age)
                event.extraData.put("concurrent_placement_id", onScreenPlacementId)
                event.extraData.put("error_message", message)
                analytics.eventSender.sendEvent(event, false)
                adLifecycleStream.send(
                    DisplayResult.CONCURRENT_AD_SHOWN,
                    placementRequestResult.request(),
                    placementRequestResult,
                    placementRequestResult.placement()
                )
                return
            }
        }
        // The cached placement is removed only after the concurrency check has passed.
        placementsHandler.removeCachedPlacement(placementId, adType)
        val mediationRequest: MediationRequest = placementRequestResult.request()
        Logger.info("DisplayManager - got placement request result")

        // Banners send no SHOW_ATTEMPT event here.
        if (adType != Constants.AdType.BANNER) {
            val showAttemptEvent = analytics.withAdInfo(
                analytics.eventFactory.createEvent(AnalyticsEventType.SHOW_ATTEMPT),
                adType,
                placementId
            )
            showAttemptEvent.mediationData = Analytics.mediationData(mediationRequest)
            analytics.eventSender.sendEvent(showAttemptEvent, false)
        }

        // Interstitial and rewarded ads read display_timeout from their SDK configuration, with a
        // default of 10. Every other ad type gets -1, which is passed unchanged to PlacementShow
        // and the fallback info.
        val showTimeout: Int = when (adType) {
            Constants.AdType.INTERSTITIAL ->
                mediationConfig.getSdkConfiguration()
                    .interstitial().get("display_timeout", 10).toInt()
            Constants.AdType.REWARDED ->
                mediationConfig.getSdkConfiguration()
                    .rewarded().get("display_timeout", 10).toInt()
            else -> -1
        }

        // Clears the expiration listener of the auction data being shown. Unless the request is a
        // refresh, it also sends SHOW_AD_INSTANCE_ATTEMPT. It runs just before the adapter show
        // and is also passed to attachDisplay and FallbackInfo.
        val showAttemptLogger = {
            // The result is being shown, so it must no longer expire
            val expirable = placementRequestResult.auctionData()
            val expirationEntry = expirationManager.expirationEntries[expirable]
            if (expirationEntry != null) {
                expirationEntry.expirationListener.set(null)
            }
            if (!mediationRequest.isRefresh) {
                val event = analytics.withAdInfo(
                    analytics.eventFactory.createEvent(AnalyticsEventType.SHOW_AD_INSTANCE_ATTEMPT),
                    placementShow.placementRequestResult.adType(),
                    placementShow.placementRequestResult.placementId
                )
                Analytics.addPlacementShowData(event, placementShow)
                Analytics.addShowSource(
                    event,
                    placementShow.showSource,
                    placementShow.placementRequestResult.fallbackDetails()
                )
                event.auctionData = Analytics.auctionData(placementShow.auctionData)
                analytics.eventSender.sendEvent(event, false)
            }
        }

        // Sends SHOW_AD_FALLBACK_ATTEMPT for a network tried as a fallback. This method never
        // calls it; attachDisplay and fallback receive it and supply the network model, auction
        // data and show source.
        val fallbackShowLogger = { networkModel: NetworkModel,
                                   auctionData: AuctionData,
                                   showSource: PlacementShow.ShowSource ->
            val event = analytics.withAdInfo(
                analytics.eventFactory.createEvent(AnalyticsEventType.SHOW_AD_FALLBACK_ATTEMPT),
                placementShow.placementRequestResult.adType(),
                placementShow.placementRequestResult.placementId
            )
            event.mediationData = Analytics.mediationData(placementShow.placementRequestResult.request())
            event.networkData = Analytics.networkData(networkModel)
            Analytics.addShowSource(event, showSource, placementShow.placementRequestResult.fallbackDetails())
            event.extraData.put("ecpm", Analytics.ecpm(placementShow.networkResult))
            event.auctionData = Analytics.auctionData(auctionData)
            analytics.eventSender.sendEvent(event, false)
        }

        // Built before the show starts, but invoked only in the winner branch after attachDisplay;
        // the fallback branch never calls it here.
        val successCallback = ShowResultCallback(
            placementId,
            adType,
            this,
            displayCallback,
            mediationRequest,
            placementRequestResult,
            placementShow
        )

        // Reads the clock once and reports two spans: how long the ad was shown, measured from
        // showStartTime, and how old the result was when the show ended. For example, at 9_000
        // with a show start of 6_000 and a result timestamp of 1_000, it reports 3_000 and 8_000.
        val showEndLogger = { shownPlacement: PlacementShow, displayResult: DisplayResult ->
            val currentTimeMillis = clock.currentTimeMillis
            val showDuration = currentTimeMillis - shownPlacement.showStartTime
            val resultAge = currentTimeMillis - placementRequestResult.timestamp()
            analytics.onShowEnd(shownPlacement, showDuration, resultAge, displayResult.errorMessage)
        }
        // Passed to attachDisplay in the winner branch or to FallbackInfo in the fallback branch,
        // whichever runs.
        val failureCallback = ShowFailureCallback(
            placementId,
            adType,
            this,
            displayCallback,
            mediationRequest,
            placementRequestResult,
            placementShow
        )
        val request = placementShow.placementRequestResult.request()
        // A non-null network result means there is a winner to show. Without one, the code falls
        // back to placementShow.fallbackCandidates unless the request is cancelled, in which case
        // nothing is shown or reported.
        placementShow.placementRequestResult.networkResult()
            .also { result ->
                if (result != null) {
                    Logger.info("PlacementShow - the placement request has a winner")

                    // A winner with no adapter throws IllegalStateException out of
                    // showPlacementResult instead of being shown.
                    val winningAdapter = result.networkAdapter
                        ?: throw IllegalStateException(
                            "PlacementShow - attempting to show an ad on a network that was not started successfully"
                        )

                    // Called before the adapter show, so the expiration listener is already
                    // cleared when the network starts displaying.
                    showAttemptLogger()

                    Logger.info("PlacementShow - Winner - Network: ${winningAdapter.marketingName}")

                    Logger.info("PlacementShow - calling network show on adapter: ${winningAdapter.marketingName}")

                    val networkModel = result.networkModel
                    // The adapter returns the display object that every later listener and
                    // callback is attached to.
                    val display = winningAdapter.show(
                        networkModel.adType,
                        networkModel.instanceId,
                        placementShow
                    )
                    // The network, timeout and display are recorded on placementShow before the
                    // display listeners are attached.
                    placementShow.setShownNetwork(networkModel, showTimeout, display)

                    val showSource = placementShow.showSource
                    placementShow.attachDisplay(
                        display,
                        showTimeout,
                        request,
                        showSource,
                        showAttemptLogger,
                        showEndLogger,
                        fallbackShowLogger,
                        failureCallback
                    )

                    // fallbackSource is read only after attachDisplay has run.
                    successCallback(placementShow.fallbackSource, display, result)
                } else if (!request.isCancelled) {
                    Logger.debug("PlacementShow - The placement request winner cannot be shown, trying to fallback...")
                    // The FallbackInfo carries the same timeout, attempt logger and failure
                    // callback as the winner path, with null as its fourth argument.
                    placementShow.fallback(
                        placementShow.fallbackCandidates,
                        request,
                        fallbackShowLogger,
                        FallbackInfo(
                            placementShow,
                            showTimeout,
                            showAttemptLogger,
                            null,
                            failureCallback
                        )
                    )
                }
            }
    }

    /**
     * Records an impression once the display reports that it was shown. It writes a row to
     * past_impressions, and a banner refresh also sends BANNER_REFRESH_SUCCESS. A false or null
     * shown value, or a failed future, does nothing.
     */
    fun listenForImpression(
        adDisplay: AdDisplay,
        mediationResult: NetworkResult,
        placementId: Int,
        mediationRequest: MediationRequest,
        adType: Constants.AdType,
        winner: PlacementRequestResult
    ) {
        adDisplay.adDisplayedListener.addListener({ shown: Boolean?, _: Throwable? ->
            if (shown == true) {
                val networkModel = mediationResult.networkModel
                // Synchronized on the store so that concurrent listeners do not open and close its
                // database at the same time. The block's value is the row id of the insert.
                val rowId: Long = synchronized(impressionStore) {
                    var database: SQLiteDatabase? = null
                    try {
                        database = impressionStore.databaseHelper.writableDatabase
                        val values = ContentValues()
                        values.put("placement_id", placementId)
                        values.put("ad_unit_id", networkModel.adUnitId)
                        values.put("network_id", networkModel.networkId)
                        // Milliseconds divided by 1000, so 12_345_678 ms is stored as 12_345
                        // seconds.
                        values.put("timestamp", Date().time / 1000L)
                        // insert returns the new row id, or -1 when the row cannot be written.
                        database.insert("past_impressions", null, values)
                    } catch (e: SQLiteException) {
                        Logger.error("SQLiteException when inserting in the database", e)
                        -1L
                    } catch (e: RuntimeException) {
                        Logger.error("RuntimeException when inserting in the database", e)
                        -1L
                    } finally {
                        database?.close()
                    }
                }
                // The request is marked as updated only for a positive row id.
                mediationRequest.setImpressionStoreUpdated(rowId > 0L)
                // Only a banner refresh sends this event. The fallback fields become false, null
                // and null when the winner has no fallback details.
                if (mediationRequest.isRefresh &&
                    Constants.AdType.BANNER == adType
                ) {
                    val event = analytics.withAdInfo(
                        analytics.eventFactory.createEvent(AnalyticsEventType.BANNER_REFRESH_SUCCESS),
                        mediationRequest.adType,
                        mediationRequest.placementId
                    )
                    event.mediationData = Analytics.mediationData(mediationRequest)
                    event.networkData = Analytics.networkData(mediationResult.networkModel)
                    event.auctionData = Analytics.auctionData(winner.auctionData())
                    event.extraData.put("refresh_interval", mediationRequest.bannerRefreshInterval)
                    event.extraData.put("ecpm", Analytics.ecpm(mediationResult))
                    event.extraData.put("user_id", analytics.userInfo.userId)
                    val fallbackDetails = winner.fallbackDetails()
                    event.extraData.put("fallback", fallbackDetails?.isFallback ?: false)
                    event.extraData.put("fallback_name", fallbackDetails?.fallbackName)
                    event.extraData.put("fallback_reason", fallbackDetails?.fallbackReason?.value)
                    analytics.eventSender.sendEvent(event, false)
                }
            }
        }, executor)
    }

    /**
     * Gives the display 5 seconds to emit its first event. If the wrapped future fails with a
     * timeout, a TIMEOUT failure with INTERNAL as its reason is pushed into the same display event
     * stream. A timely event or any other error leaves the stream untouched.
     */
    fun awaitFirstEventTimeout(placementAdDisplay: AdDisplay) {
        FutureUtils.withTimeout(
            placementAdDisplay.displayEventStream
                .firstEventFuture, executor, 5L, TimeUnit.SECONDS
        )
            .addListener(executor) { _: DisplayResult?, e: Throwable? ->
                if (FutureUtils.isTimeout(e)) {
                    placementAdDisplay.displayEventStream.sendEvent(
                        FailedDisplayResult(
                            DisplayResult.Error(
                                DisplayResult.ErrorType.TIMEOUT,
                                "An unknown error occurred - the ad failed to show",
                                RequestFailure.INTERNAL
                            )
                        )
                    )
                }
            }
    }

    /**
     * Starts the 5-second timeout, then forwards the first display result to displayCallback
     * together with the network's own display. Nothing is forwarded when displayCallback is null
     * or the future has no result.
     */
    fun awaitFirstEvent(
        placementAdDisplay: AdDisplay,
        networkAdDisplay: AdDisplay,
        displayCallback: DisplayCallback?,
        placementShow: PlacementShow
    ) {
        awaitFirstEventTimeout(placementAdDisplay)
        placementAdDisplay.displayEventStream
            .firstEventFuture.addListener(executor) { result: DisplayResult?, _: Throwable? ->
                if (result != null && displayCallback != null) {
                    displayCallback.onDisplayResult(result, placementShow, networkAdDisplay)
                }
            }
    }

    /**
     * Reacts once the show result future completes: it arms a close timeout for shown full-screen
     * ads, invalidates fills, schedules their refetch on close and triggers the next auto request.
     * A null or failed result counts as not shown.
     */
    fun awaitShowResult(
        placementsHandler: PlacementsHandler,
        request: MediationRequest,
        placementAdDisplay: AdDisplay,
        adType: Constants.AdType,
        placementId: Int
    ) {
        placementAdDisplay.showResultFuture().addListener(
            executor
        ) { shown: Boolean?, _: Throwable? ->
            val showResult = true == shown
            if (showResult && adType.isFullScreenAd) {
                // close_timeout defaults to 300 for interstitial and rewarded ads; any other
                // full-screen type gets -1.
                val closeTimeout = when (adType) {
                    Constants.AdType.INTERSTITIAL -> {
                        mediationConfig.getSdkConfiguration()
                            .interstitial().get("close_timeout", 300).toInt()
                    }
                    Constants.AdType.REWARDED -> {
                        mediationConfig.getSdkConfiguration()
                            .rewarded().get("close_timeout", 300).toInt()
                    }
                    else -> -1
                }.toLong()
                Logger.debug("DisplayManager - ${adType.placementType} ad was shown, adding a close timeout of $closeTimeout seconds.")

                // Applies the timeout to the close listener future in seconds, so the default of
                // 300 is five minutes.
                FutureUtils.setTimeout(
                    placementAdDisplay.closeListener, executor,
                    closeTimeout, TimeUnit.SECONDS
                )
            }
            // Fills are invalidated for every ad type, even when the show failed, before the
            // banner and test suite return below.
            val invalidatedFills = placementsHandler.removeInvalidatedFills(adType)
            mediationManager.onFillsInvalidated(invalidatedFills, adType)

            // Banners and test suite requests skip invalidated fill handling and auto requests
            if (adType == Constants.AdType.BANNER || request.isTestSuiteRequest) {
                return@addListener
            }
            awaitCloseTimeout(
                placementAdDisplay = placementAdDisplay,
                invalidatedFills = invalidatedFills,
                adType = adType
            )

            if (!autoRequest.isAutoRequestEnabled(placementId)) {
                // We only call the auto request
                // if it is allowed for the placement
                return@addListener
            }

            if (!showResult) {
                // If the show did not happen for some reason,
                // we do the auto request right away
                mediationManager.startAutoRequest(request)
            } else {
                // If the ad has been shown, we wait until the ad is closed
                // according to the onScreenAdTracker.
                onScreenAdTracker.runOnAdOnScreen(ShowEndLoggerTask(this, request))
            }
        }
    }

    /**
     * Refetches the invalidated fills once the close listener completes. The listener ignores both
     * its value and its error, so the refetch runs whether the ad is closed or the close timeout
     * set in awaitShowResult fires.
     */
    fun awaitCloseTimeout(
        placementAdDisplay: AdDisplay,
        invalidatedFills: Set<Int>,
        adType: Constants.AdType
    ) {
        placementAdDisplay.closeListener.addListener(executor) { _: Boolean?, _: Throwable? ->
            mediationManager.refetchInvalidatedFills(invalidatedFills, adType)
        }
    }

    /**
     * True only for a NO_FILL fetch failure on an ad that is not a banner. A banner with NO_FILL,
     * or an interstitial with UNAVAILABLE, both give false.
     */
    fun shouldFallBackOnNoFill(
        result: DisplayResult,
        adType: Constants.AdType
    ) = result.fetchFailure == RequestFailure.NO_FILL && adType != Constants.AdType.BANNER

    /**
     * False only for a banner refresh. A refreshed interstitial or a first banner request both
     * give true.
     */
    fun isNotBannerRefresh(
        request: MediationRequest,
        adType: Constants.AdType
    ) = !request.isRefresh || adType != Constants.AdType.BANNER

    companion object {

        /**
         * A fill is valid only if the network adapter exists and reports ready for the model's
         * instance; a null adapter counts as not valid. The check and its outcome are both logged.
         */
        @JvmStatic
        fun hasValidFill(networkResult: NetworkResult, adType: Constants.AdType, placementId: Int)
                : Boolean {
            Logger.debug(
                "DisplayManager - there is a fill for ($adType, $placementId) from ${
                    networkResult.networkAdapter?.marketingName
                } - checking its current availability"
            )
            val networkValid =
                networkResult.networkAdapter?.isReady(adType, networkResult.networkModel.instanceId)
                    ?: false
            Logger.debug(
                "DisplayManager - the fill for  ($adType, $placementId) from ${
                    networkResult.networkAdapter?.marketingName
                } - is ${if (networkValid) "valid" else "not valid anymore"}"
            )
            return networkValid
        }
    }
}
