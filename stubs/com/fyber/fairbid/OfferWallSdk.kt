// Stand-in for the offer-wall SDK's parts behind OfferWall (outside code). There is no offer-wall or config server
// here: the config is the SDK's defaults, and the offer wall is a plain screen over the activity whose Close button
// ends it.
package com.fyber.fairbid

import com.fyber.Fyber
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import com.fyber.requesters.RequestError
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

class Credentials(val appId: String) {
    @Volatile
    var userId: String? = null
    var token: String? = null

    companion object {
        @JvmField
        val NONE_TEST = Credentials("")
    }
}

class ConfigRequest(val baseUrl: String, val credentials: Credentials) {
    var ignoreCdb = false
    var ignoreCache = false
}

object ConfigLoader {
    @JvmStatic
    fun load(configs: Fyber.Configs, executor: ScheduledExecutorService, request: ConfigRequest): SettableFuture<SdkConfig> =
        SettableFuture.create<SdkConfig>().apply { set(SdkConfig(emptyMap())) }
}

object MapUtils {
    @JvmStatic
    fun notNullNorEmpty(map: Map<*, *>?) = !map.isNullOrEmpty()
}

class OneDtId(val id: String)

object OneDtIdStore {
    @JvmStatic
    val oneDtId = OneDtId("")
}

class RequestParams {
    var placementId: String? = null
    val values: MutableMap<String, Any> = HashMap()
    var customData: MutableMap<String, Any>? = null

    fun put(key: String, value: Any) {
        values[key] = value
    }
}

class OfferWallAnalyticsReporter {
    fun reportConsent(consent: OfferWallPrivacyConsent) = Logger.debug("OfferWall - consent $consent")
    fun reportStart() = Logger.debug("OfferWall - started")
    fun reportShow(options: ShowOptions, placementId: String?, hasOneDtId: Boolean) = Logger.debug("OfferWall - show $placementId")
    fun reportCurrencyRequest(options: VirtualCurrencyRequestOptions) = Logger.debug("OfferWall - currency request ${options.currencyId}")
}

class ShowOfferWall(
    val clockHelper: Utils.ClockHelper,
    val offerWallListener: AtomicReference<OfferWallListener>,
    val ofwAnalyticsReporter: OfferWallAnalyticsReporter,
    val applicationContextProvider: ActivityProvider,
    val eventSender: QueuingEventSender
)

class OfferWallEventForwarder(
    private val listener: AtomicReference<OfferWallListener>,
    private val reporter: OfferWallAnalyticsReporter,
    private val showStartMs: Long,
    private val showOptions: ShowOptions
) {
    fun onShow(placementId: String?) = listener.get()?.onShow(placementId)
    fun onShowError(placementId: String?, error: OfferWallError) = listener.get()?.onShowError(placementId, error)
    fun onClose(placementId: String?) = listener.get()?.onClose(placementId)
}

class OfferWallRequestCallback(private val forwarder: OfferWallEventForwarder, private val placementId: String?, val showOfferWall: ShowOfferWall) {
    fun onOfferWallOpened() = forwarder.onShow(placementId)
    fun onOfferWallClosed() = forwarder.onClose(placementId)
    fun onRequestError(error: RequestError) = forwarder.onShowError(placementId, OfferWallError.valueOf(error.name))
}

class VirtualCurrencyCallbackHandler(val listener: AtomicReference<Any?>, val reporter: OfferWallAnalyticsReporter, val requestStartMs: Long)

class VirtualCurrencyRequestCallback(val options: VirtualCurrencyRequestOptions, val handler: VirtualCurrencyCallbackHandler) {
    fun onRequestError(error: RequestError) = Logger.warn("OfferWall - currency request failed: $error")
}
