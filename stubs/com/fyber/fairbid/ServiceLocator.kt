// Stand-in for the FairBid SDK's start and its parts (outside code). Start runs the SDK's start path: the tracking
// ids, the start event (answered at once by the stand-in, as there is no event server), and the init and start of
// the config's one network, the stand-in PlaceholderNetworkAdapter. Requests run through PlacementRequest, shows
// through DisplayManager2, and the app's listeners hear the results on the main thread.
package com.fyber.fairbid

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.fyber.FairBid
import com.fyber.fairbid.ads.NetworkImpressionData
import com.fyber.fairbid.ads.interstitial.FullscreenAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.FairBidTrackingIDsUtils
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.OfferWallTrackingIdUtils
import com.fyber.fairbid.internal.TrackingIdsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.PlaceholderNetworkAdapter
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.mediation.config.MediateEndpointHandler
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

class AdvertisingIdStatus {
    @Volatile
    var isAdvertisingIdDisabled = false
}

class ServiceLocator {
    val executor = ScheduledThreadPoolExecutor(2) { task -> Thread(task, "FairBid").apply { isDaemon = true } }
    val mainThread = Handler(Looper.getMainLooper()).let { handler -> Executor { handler.post(it) } }
    val clock = Utils.ClockHelper()
    val activityProvider = ActivityProvider()
    val user = IUser()
    val advertisingIdStatus = AdvertisingIdStatus()
    val fetchResultFactory = FetchResult.Factory()
    val mediationConfig = MediationConfig()
    val placementsHandler = PlacementsHandler(mediationConfig)
    val adapterPool = AdapterPool()
    val eventSender = QueuingEventSender()
    val closeTracker = FullscreenCloseTracker()
    val trackingIdHolder = TrackingIdHolder(FairBidTrackingIDsUtils(), OfferWallTrackingIdUtils())
    val analyticsReporter = AnalyticsReporter(clock, eventSender, closeTracker) { trackingIdHolder.takeIf { it.isEnabled }?.trackingId }
    val onScreenAdTracker = OnScreenAdTracker()
    val sessionTracker = UserSessionTracker()
    val lifecycle = AdLifecycleEventStream(this)
    internal lateinit var displayManager: DisplayManager2
    lateinit var impressionsStore: ImpressionsStore
    var startTimestamp = -1L
    private val listeners = ConcurrentHashMap<Constants.AdType, FullscreenAdListener>()

    fun start(activity: Activity) {
        activityProvider.updateWithFreshActivity(activity)
        val context = activity.applicationContext
        impressionsStore = ImpressionsStore(context)
        displayManager = DisplayManager2(
            executor, lifecycle, clock, analyticsReporter, PlacementTracker(), mediationConfig, impressionsStore, placementsHandler,
            ExpirationManager(), RequestStarter(this), MediateEndpointHandler(), UnavailabilityFallbackHandler(placementsHandler), onScreenAdTracker
        )
        val startEvent = object : StartEventResponseHandler(eventSender, DebugLogger) {
            override fun setStartTimestamp(timestamp: Long) {
                startTimestamp = timestamp
            }
        }
        startEvent.reportStartEventFailure = { status, message -> Logger.warn("FairBid - the start event failed ($status): $message") }
        val answer = JSONObject().put("init_timestamp", clock.currentTimeMillis).toString()
        startEvent.onSuccess(200, startEvent.process(200, "OK", answer.byteInputStream()))

        val adapter = NetworkAdapter.createAdapterFromKlass(
            PlaceholderNetworkAdapter::class.java, context, activityProvider, executor, executor, LocationProvider(), clock, fetchResultFactory,
            ScreenUtils(), object : FairBidListenerHandler {}, object : IAdImageReporter {}, Utils(), DeviceUtils(), placementsHandler, onScreenAdTracker, user
        ) ?: return
        val consent = PrivacyHandler.GdprConsentInfo(PrivacyHandler.ConsentSource.Publisher, Settings.privacy.gdprConsent.takeIf { it >= 0 }?.let { it == 1 })
        adapter.init(
            AdapterConfiguration(), AdTransparencyConfiguration(), AdapterStore(context), IdUtils(), advertisingIdStatus.isAdvertisingIdDisabled,
            10_000L, consent, Settings.ccpaUsPrivacyString
        )
        adapterPool.add(adapter)
        adapter.start()
    }

    fun setListener(adType: Constants.AdType, listener: FullscreenAdListener?) {
        if (listener == null) listeners.remove(adType) else listeners[adType] = listener
    }

    fun listener(adType: Constants.AdType) = listeners[adType]

    fun request(adType: Constants.AdType, placementId: String) {
        val id = placementId.toIntOrNull()
        if (!FairBid.hasStarted() || id == null) {
            mainThread.execute { listener(adType)?.onUnavailable(placementId) }
            return
        }
        displayManager.mediationManager.startRequest(MediationRequest(adType, id), null, null).addListener({ result, _ ->
            mainThread.execute { if (result?.hasFill() == true) listener(adType)?.onAvailable(placementId) else listener(adType)?.onUnavailable(placementId) }
        }, executor)
    }

    fun isAvailable(adType: Constants.AdType, placementId: String): Boolean {
        val id = placementId.toIntOrNull() ?: return false
        val result = placementsHandler.getAuditResultImmediately(adType, id)?.networkResult() ?: return false
        return DisplayManager2.hasValidFill(result, adType, id)
    }

    fun show(adType: Constants.AdType, placementId: String, activity: Activity?) {
        activity?.let(activityProvider::updateWithFreshActivity)
        val id = placementId.toIntOrNull()
        if (!FairBid.hasStarted() || id == null) {
            mainThread.execute { listener(adType)?.onShowFailure(placementId, null) }
            return
        }
        displayManager.show(adType, id, null)
    }

    fun impressionData(adType: Constants.AdType, placementId: String) =
        placementId.toIntOrNull()?.let { placementsHandler.getAuditResultImmediately(adType, it) }?.networkResult?.let(::NetworkImpressionData)

    companion object {
        @JvmStatic
        var instance = ServiceLocator()
    }
}

// Starts the requests of the app's placements
class RequestStarter(private val locator: ServiceLocator) {
    private val programmaticInfo = object : ResponseHandler() {}

    fun startRequest(request: MediationRequest, handler: RequestHandlers.ActivityRequestHandler?, started: OnRequestStartedListener<Int, Void>?): SettableFuture<PlacementRequestResult> =
        with(locator) {
            val placement = placementsHandler.placementFor(request.placementId, request.adType)
            EventBus.post(16, placement.id)
            sessionTracker.currentSession.requests.getOrPut(request.adType) { AtomicInteger() }.incrementAndGet()
            val placementRequest = PlacementRequest(
                placement, placement.defaultAdUnit, mediationConfig, request, clock, analyticsReporter, adapterPool, impressionsStore, executor,
                closeTracker, IdUtils(), TrackingIdsUtils(), PrivacyHandler(), ScreenUtils(), sessionTracker, fetchResultFactory, ExchangeFallback(),
                OdtHandler(), trackingIdHolder, user
            )
            val onRequestStarted = started ?: OnRequestStartedListener<Int, Void> { id ->
                mainThread.execute { listener(request.adType)?.onRequestStart(id.toString(), request.requestId) }
                null
            }
            val future = placementRequest.requestPlacement(onRequestStarted, request.adType, placementsHandler, programmaticInfo)
            placementsHandler.setAuditResultFuture(request.placementId, request.adType, future)
            future
        }

    fun onFillsInvalidated(fills: Set<Int>, adType: Constants.AdType) = Logger.debug("RequestStarter - $adType fills invalidated: $fills")

    fun startAutoRequest(request: MediationRequest) = startRequest(MediationRequest(request.adType, request.placementId), null, null)

    fun refetchInvalidatedFills(fills: Set<Int>, adType: Constants.AdType) = fills.forEach { startRequest(MediationRequest(adType, it), null, null) }
}
