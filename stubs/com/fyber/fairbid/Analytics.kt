// Stand-in for the FairBid SDK's analytics (outside code): events are built as the SDK pieces ask and held back until
// the start event is answered; there is no analytics server here, so a sent event is only logged. Also the close
// times of full-screen ads and the store of past impressions.
package com.fyber.fairbid

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fyber.fairbid.PlacementRequestResult.AuctionOutcome
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.UserInfo
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Supplier

enum class AnalyticsEventType {
    FILL_COOLDOWN, REQUEST_THROTTLED, AUCTION_FAILURE_MARKETPLACE_DISABLED, AD_REQUEST_FILL, AD_REQUEST_NO_FILL, SHOW_ATTEMPT,
    SHOW_FAILURE_NO_FILL, SHOW_FAILURE_CONCURRENT_AD_SHOWN, SHOW_AD_INSTANCE_ATTEMPT, SHOW_AD_FALLBACK_ATTEMPT, BANNER_REFRESH_SUCCESS
}

class AnalyticsEvent(val type: AnalyticsEventType) {
    val id: Int
        get() = type.ordinal
    var adType: Constants.AdType? = null
    var placementId = -1
    val customParams: MutableMap<String, Any?> = HashMap()
    val extraData: MutableMap<String, Any?> = HashMap()
    var trackingData: Any? = null
    var requestData: Any? = null
    var adUnitData: Any? = null
    var instanceData: Any? = null
    var mediationData: Any? = null
    var networkData: Any? = null
    var auctionData: Any? = null

    override fun toString() = "$type($adType $placementId) $customParams $extraData"
}

class PendingEvent(val event: AnalyticsEvent)

enum class Product { OFFERWALL }

// Events wait in pendingEvents until sending is allowed; a released pending event is sent with those queued after it
class QueuingEventSender {
    val pendingEvents: Queue<PendingEvent> = ConcurrentLinkedQueue()
    val canSendEvents = AtomicBoolean(false)

    fun send(event: AnalyticsEvent, flag: Boolean) {
        if (canSendEvents.get()) deliver(event) else pendingEvents.add(PendingEvent(event))
    }

    fun sendEvent(event: AnalyticsEvent, flag: Boolean) = send(event, flag)

    fun sendEvent(event: PendingEvent, flag: Boolean) {
        deliver(event.event)
        val next = pendingEvents.poll()
        if (next != null) sendEvent(next, flag) else canSendEvents.set(true)
    }

    fun schedulePendingEventExecution(product: Product) {
        val next = pendingEvents.poll()
        if (next != null) sendEvent(next, false) else canSendEvents.set(true)
    }

    private fun deliver(event: AnalyticsEvent) = Logger.debug("Analytics - event sent: $event")
}

object DebugLogger {
    @JvmStatic
    var enabled: Boolean
        get() = uk.a
        set(value) {
            uk.a = value
        }

    fun info(message: String) {
        if (enabled) Logger.info(message)
    }

    fun error(message: String) = Logger.error(message)
}

class FullscreenCloseTracker {
    val closeTimestamps: MutableMap<Int, Long> = ConcurrentHashMap()
}

data class MediationData(val requestId: String?, val sessionId: String?, val adType: MediationAdType, val placementId: Int)

enum class MediationAdType {
    BANNER, INTERSTITIAL, REWARDED;

    companion object {
        @JvmStatic
        fun from(adType: Constants.AdType) = valueOf(adType.name)
    }
}

data class AuctionData(val auctionResult: AuctionResult?)

class AnalyticsReporter(
    val clockHelper: Utils.ClockHelper,
    val eventSender: QueuingEventSender,
    val fullscreenAdCloseTimestampTracker: FullscreenCloseTracker,
    val trackingDataProvider: Supplier<Any?>
) {
    class EventFactory {
        fun create(type: AnalyticsEventType) = AnalyticsEvent(type)

        fun createEvent(type: AnalyticsEventType) = create(type)
    }

    val eventFactory = EventFactory()
    val userInfo = UserInfo

    fun withPlacement(event: AnalyticsEvent, adType: Constants.AdType, placementId: Int): AnalyticsEvent {
        event.adType = adType
        event.placementId = placementId
        return event
    }

    fun withAdInfo(event: AnalyticsEvent, adType: Constants.AdType, placementId: Int) = withPlacement(event, adType, placementId)

    fun reportFetchTimeout(request: MediationRequest, model: NetworkModel, elapsedMs: Long, requestInfo: Any?) {
        Logger.debug("Analytics - ${model.name} did not answer request ${request.requestId} in $elapsedMs ms")
    }

    fun reportFallback(model: NetworkModel, adUnit: AdUnit, request: MediationRequest, source: AuctionOutcome) {
        Logger.debug("Analytics - request ${request.requestId} falls back to ${model.name} (${source.name})")
    }

    fun onShowEnd(placementShow: PlacementShow, showDuration: Long, resultAge: Long, errorMessage: String?) {
        Logger.debug("Analytics - show of placement ${placementShow.placementRequestResult.placementId} ended after $showDuration ms ${errorMessage.orEmpty()}")
    }

    // A banner's view shown, hidden or destroyed (the banner view and the banner API name them two ways)
    fun reportBannerShow(request: MediationRequest, show: PlacementShow?) = reportBanner("shown", request)

    fun reportBannerHide(request: MediationRequest, show: PlacementShow?) = reportBanner("hidden", request)

    fun reportBannerDestroy(request: MediationRequest, show: PlacementShow?) = reportBanner("destroyed", request)

    fun reportBannerShown(request: MediationRequest, show: PlacementShow?) = reportBannerShow(request, show)

    fun reportBannerHidden(request: MediationRequest, show: PlacementShow?) = reportBannerHide(request, show)

    fun reportBannerDestroyed(request: MediationRequest, show: PlacementShow?) = reportBannerDestroy(request, show)

    private fun reportBanner(what: String, request: MediationRequest) =
        Logger.debug("Analytics - banner of placement ${request.placementId} $what")

    companion object {
        @JvmStatic
        fun addResultInfo(event: AnalyticsEvent, result: PlacementRequestResult) {
            event.requestData = toRequestData(result.mediationRequest)
            event.adUnitData = AdUnitData(result.adUnit.id)
        }

        @JvmStatic
        fun toRequestData(request: MediationRequest) = mediationData(request)

        @JvmStatic
        fun toInstanceData(model: NetworkModel?) = model?.let(::networkData)

        @JvmStatic
        fun toEcpm(result: NetworkResult?) = result?.cpm

        @JvmStatic
        fun ecpm(result: NetworkResult?) = toEcpm(result)

        @JvmStatic
        fun mediationData(request: MediationRequest) =
            MediationData(request.requestId, request.mediationSessionId, MediationAdType.from(request.adType), request.placementId)

        @JvmStatic
        fun networkData(model: NetworkModel) = "${model.name} ${model.instanceId}"

        @JvmStatic
        fun auctionData(data: AuctionData?) = data

        @JvmStatic
        fun addPlacementShowData(event: AnalyticsEvent, placementShow: PlacementShow): AnalyticsEvent {
            event.extraData["show_start"] = placementShow.showStartTime
            return event
        }

        @JvmStatic
        fun addShowSource(event: AnalyticsEvent, source: PlacementShow.ShowSource, details: AuctionOutcome?) {
            event.extraData["show_source"] = source.name
            event.extraData["fallback"] = details?.isFallback ?: false
        }
    }
}

typealias Analytics = AnalyticsReporter

// The impressions shown, for capping
class ImpressionsStore(context: Context) {
    val databaseHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, "fairbid_impressions.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) =
            db.execSQL("CREATE TABLE past_impressions (placement_id INTEGER, ad_unit_id INTEGER, network_id INTEGER, timestamp INTEGER)")

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
