/*
 * Drives the offer wall SDK through a single object. Consent changes and user ids given before
 * start are kept in fields and then replayed or applied during start. The _isStarted flag gates
 * show and requestCurrency, which return silently until start has run. start configures Fyber,
 * starts it, then loads the SDK config under a timeout, and the result decides in
 * handleOdtIdResult whether pending offer wall events are scheduled. show and requestCurrency each
 * build a fresh callback chain from the Ecosystems.offerWall components, report to analytics, fill
 * the request parameters and issue a requester against the foreground activity.
 */
package com.fyber.fairbid.ads

import android.app.Activity
import android.util.Log
import com.fyber.Fyber
import com.fyber.fairbid.ConfigLoader
import com.fyber.fairbid.ConfigRequest
import com.fyber.fairbid.Credentials
import com.fyber.fairbid.MapUtils
import com.fyber.fairbid.OdtConfig
import com.fyber.fairbid.OfferWallEventForwarder
import com.fyber.fairbid.OfferWallRequestCallback
import com.fyber.fairbid.OneDtIdStore
import com.fyber.fairbid.Product
import com.fyber.fairbid.RequestParams
import com.fyber.fairbid.SdkConfig
import com.fyber.fairbid.Settings
import com.fyber.fairbid.ShowOfferWall
import com.fyber.fairbid.VirtualCurrencyCallbackHandler
import com.fyber.fairbid.VirtualCurrencyRequestCallback
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.common.concurrency.isTimeoutException
import com.fyber.fairbid.common.concurrency.withTimeout
import com.fyber.fairbid.internal.Ecosystems
import com.fyber.fairbid.internal.VirtualCurrencySettings
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent.CCPA
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent.GDPR
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyStandard
import com.fyber.requesters.OfferWallRequester
import com.fyber.requesters.RequestError
import com.fyber.requesters.VirtualCurrencyRequester
import com.fyber.utils.FyberBaseUrlProvider
import com.fyber.utils.FyberLogger
import okio.nullOrEmpty
import okio.notNullNorEmpty
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object OfferWall {

    /**
     * Set by start and not reset in this object. setConsent and removeConsent branch on it to
     * either apply a value at once or keep it for start.
     */
    internal val _isStarted = AtomicBoolean(false)

    /**
     * Hold the latest GDPR and CCPA consents given before start. A later call overwrites an
     * earlier one, and start replays whatever is held.
     */
    private var gdprConsent: GDPR? = null
    private var ccpaConsent: CCPA? = null
    /**
     * Stored on every setUserId call, null included. start copies it into the credentials only
     * when it is non-empty and this Fyber instance has not started yet.
     */
    private var pendingUserId: String? = null
    private const val TAG = "OfferWall"
    /**
     * Timeout for the config load issued in start. When it expires, handleOdtIdResult still
     * schedules the pending events.
     */
    internal var odtConfigtimeoutInMs = 5000L

    /**
     * Whether [start] has been called for the Offer Wall SDK
     */
    @JvmStatic
    internal val isStarted: Boolean
        get() = _isStarted.get()


    /**
     * The user id of the configured SDK session, or null when no configuration is available.
     */
    @JvmStatic
    val userId: String?
        get() = Fyber.getConfigs()?.userIdProvider?.userId

    @JvmStatic
    fun setUserId(userId:  String?) {
        pendingUserId = userId
        if (userId != null) {
            // The block runs only when Fyber has configs with a user id provider. A NONE_TEST
            // provider marks an unstarted SDK; the resulting IllegalStateException is caught and
            // only logged, which leaves pendingUserId for start to use.
            try {
                Fyber.getConfigs()?.userIdProvider?.run {
                    // When nullOrEmpty accepts the id, an IllegalArgumentException is thrown. Only
                    // IllegalStateException is caught below, so this one reaches the caller.
                    if (nullOrEmpty(userId)){
                       throw IllegalArgumentException("Invalid userId")
                    }
                    if (Fyber.getConfigs().userIdProvider == Credentials.NONE_TEST) {
                        throw IllegalStateException("You need to start the SDK")
                    }
                    this.userId = userId
                }
            }catch (e: IllegalStateException) {
                FyberLogger.w(
                    TAG,
                    "The SDK was not started yet, the provided userID value will " +
                            "be used upon the DT OfferWall SDK start."
                )
            }
        }
    }

    /**
     * Sets the minimum [LogLevel] for the SDK logs. Use [LogLevel.OFF] to disable logging
     */
    @JvmStatic
    fun setLogLevel(level: LogLevel) {
        // OFF maps to null, which disables the logger but leaves the previous logLevel in place.
        // Any other level enables logging at that level.
        val offerWallLevel = when (level) {
            LogLevel.VERBOSE -> FyberLogger.Level.VERBOSE
            LogLevel.DEBUG -> FyberLogger.Level.DEBUG
            LogLevel.INFO -> FyberLogger.Level.INFO
            LogLevel.WARNING -> FyberLogger.Level.WARNING
            LogLevel.ERROR -> FyberLogger.Level.ERROR
            LogLevel.OFF -> null
        }
        offerWallLevel?.let {
            FyberLogger.enabled = true
            FyberLogger.logLevel = it
        } ?: let {
            FyberLogger.enabled = false
        }
    }

    /**
     * Sets user privacy consent for GDPR or CCPA.
     * Before the SDK is started the consent is kept and applied on start.
     */
    @JvmStatic
    fun setConsent(consent: OfferWallPrivacyConsent) {
        // Once the SDK is started, the consent is reported to analytics and applied immediately.
        // Before that, only the latest CCPA and the latest GDPR value are kept, for start to
        // replay.
        if (isStarted) {
            val ecosystem = Ecosystems.offerWall
            ecosystem.ofwAnalyticsReporter.reportConsent(consent)
            if (consent is CCPA) {
                val string = consent.privacyString
                ecosystem.applicationContextProvider.applicationContext
                Settings.ccpaUsPrivacyString = string
                FyberLogger.outputLogInfoMessage("PrivacySettings", "Setting IAB US Privacy String to: $string")
                // A null privacy string removes the iab_us_privacy_string parameter rather than
                // storing null under that key.
                if (string == null) {
                    Settings.parameters.map.remove("iab_us_privacy_string")
                } else {
                    Settings.parameters.map["iab_us_privacy_string"] = string
                }
            } else if (consent is GDPR) {
                // The consent reaches Settings as 1 when given and 0 when refused, while
                // removeConsent passes -1 to clear it.
                val value = if (consent.consentGiven) 1 else 0
                val ctx = ecosystem.applicationContextProvider.applicationContext
                Settings.setGdprConsent(value, ctx)
            }
        } else {
            if (consent is CCPA) {
                ccpaConsent = consent
            } else if (consent is GDPR) {
                gdprConsent = consent
            }
        }
    }

    /**
     * Removes the user consent for the given privacy standard.
     * Clearing the CCPA string is deprecated and performs no action once the SDK is started.
     */
    @JvmStatic
    fun removeConsent(privacyStandard: OfferWallPrivacyStandard) {
        if (isStarted) {
            when (privacyStandard) {
                OfferWallPrivacyStandard.CCPA -> {
                    FyberLogger.w(TAG, "CCPA string clearing is deprecated! No action performed.")
                }
                OfferWallPrivacyStandard.GDPR -> {
                    val ctx = Ecosystems.fairBid.contextProvider.applicationContext
                    FyberLogger.outputLogInfoMessage("PrivacySettings", "Clearing GDPR consent")
                    Settings.setGdprConsent(-1, ctx)
                }
            }
        } else {
            when(privacyStandard) {
                OfferWallPrivacyStandard.CCPA -> {
                    ccpaConsent = null
                    FyberLogger.w(TAG, "CCPA string clearing is deprecated! No action performed.")
                }
                // Before start, a GDPR removal is queued as GDPR(false, true) and handled by
                // start's replay. A CCPA removal only drops any queued CCPA consent.
                OfferWallPrivacyStandard.GDPR -> gdprConsent = GDPR(false, true)
            }
        }
    }

    /**
     * This Method starts the Offer Wall SDK.
     *
     * Once the SDK is started, you are able to present Offer Walls to your users as well as request
     * Virtual Currency balances.
     *
     * The Virtual Currency Callbacks of the listener inside the [VirtualCurrencySettings] parameter will be
     * sent after a request is made to [requestCurrency].
     *
     * The [disableOperationalDispatchMechanism] parameter sets whether DT shall use the Operational Dispatch
     * Mechanism (ODT) for this app. The default value for the parameter is false, which means DT uses ODT.
     */

    @JvmStatic
    fun start(activity: Activity, appId: String, offerWallListener: OfferWallListener){
        start(activity,appId, offerWallListener, false)
    }

    @JvmOverloads
    @JvmStatic
    fun start(
        activity: Activity,
        appId: String,
        offerWallListener: OfferWallListener,
        disableOperationalDispatchMechanism: Boolean,
        virtualCurrencySettings: VirtualCurrencySettings? = null
    ) {

        // A second call returns here without touching the listeners, settings or consents.
        if (isStarted) {
            return
        }

        val ecosystem = Ecosystems.offerWall
        ecosystem.applicationContextProvider.updateWithFreshActivity(activity)

        // Token APIs count as enabled only for a non-null, non-empty token.
        val areTokenApisEnabled = virtualCurrencySettings?.token?.isNotEmpty() ?: false

        ecosystem.offerWallStartOptions.set(
            OfferWallStartOptions(
                appId,
                areTokenApisEnabled,
                disableOperationalDispatchMechanism
            )
        )

        // Flagged before the consents are replayed, so that setConsent and removeConsent take
        // their started branch and apply the values instead of queueing them again.
        _isStarted.compareAndSet(false, true)

        ccpaConsent?.let {
            if(it.clearConsentOnInit) {
                removeConsent(OfferWallPrivacyStandard.CCPA)
            }else{
                setConsent(it)
            }
        }

        gdprConsent?.let {
            if(it.clearConsentOnInit){
                removeConsent(OfferWallPrivacyStandard.GDPR)
            }else {
                setConsent(it)
            }
        }

        ecosystem.offerWallListener.set(offerWallListener)

        virtualCurrencySettings?.let {
            ecosystem.currencyListener.set(it.virtualCurrencyListener)
        }

        try {
            val fyber = Fyber.with(activity, appId)

            virtualCurrencySettings?.let {
                val token = it.token
                // The token, the ODT switch and the pending user id are written only while this
                // Fyber instance has not started, so an already running session keeps its
                // credentials and settings.
                if (!fyber.started.get()) {
                    fyber.settings.credentials.token = token?.trim()
                }
            }

            if (disableOperationalDispatchMechanism && !fyber.started.get()) {
                fyber.settings.odt.enabled = false
            }

            pendingUserId?.let {
                if (!fyber.started.get() && notNullNorEmpty(it)) {
                    fyber.settings.credentials.userId = it
                }
            }

            fyber.start()

            val executor = ecosystem.ecExecutor
            val configs = Fyber.getConfigs()
            val baseUrl = FyberBaseUrlProvider.getBaseUrl("configs")

            // Both ignoreCdb and ignoreCache are set for this request. The loaded config, or the
            // timeout failure after odtConfigtimeoutInMs, is passed to handleOdtIdResult on the
            // same executor.
            val configRequest = ConfigRequest(baseUrl, configs.userIdProvider).also { request ->
                request.ignoreCdb = true
                request.ignoreCache = true
            }
            ConfigLoader.load(configs, executor, configRequest)
                .withTimeout(executor, odtConfigtimeoutInMs, TimeUnit.MILLISECONDS)
                .addListener({ result, throwable -> handleOdtIdResult(result, throwable) }, executor)

            ecosystem.ofwAnalyticsReporter.reportStart()
        } catch (e: IllegalArgumentException) {
            // Only an IllegalArgumentException from this block is handled. Its stack trace is
            // logged as an error, and the start is then not reported to analytics.
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            val stackTrace = writer.buffer.toString()
            Log.e(
                TAG,
                "SDK did not start. You won't be able to show the Offer Wall nor request Virtual Currency: \n                |$stackTrace".trimMargin()
            )
        }
    }

    /**
     * Shows the Offer Wall with the given options and optional placement id.
     *
     * @see OfferWallListener
     */
    @JvmOverloads
    @JvmStatic
    fun show( showOptions: ShowOptions = ShowOptions(), placementId: String? = null) {
        if (!isStarted) {
            return
        }
        val ecosystem = Ecosystems.offerWall
        val showOfferWall = ShowOfferWall(
            ecosystem.clockHelper,
            ecosystem.offerWallListener,
            ecosystem.ofwAnalyticsReporter,
            ecosystem.applicationContextProvider,
            ecosystem.eventSender
        )
        val oneDtId = OneDtIdStore.oneDtId.id
        // The last argument tells analytics whether a one DT id is already known when show is
        // called.
        showOfferWall.ofwAnalyticsReporter.reportShow(showOptions, placementId, oneDtId.length > 0)
        val currentTimeMillis = showOfferWall.clockHelper.currentTimeMillis
        // The forwarder receives the clock reading taken at the show call, together with the
        // listener, the analytics reporter and the options.
        val eventForwarder = OfferWallEventForwarder(
            showOfferWall.offerWallListener,
            showOfferWall.ofwAnalyticsReporter,
            currentTimeMillis,
            showOptions
        )
        val requestCallback = OfferWallRequestCallback(eventForwarder, placementId, showOfferWall)
        val requester = OfferWallRequester(requestCallback)
        val params = requester.requestParams as RequestParams
        if (placementId != null) {
            params.placementId = placementId
        }
        params.put("CLOSE_ON_REDIRECT", showOptions.closeOnRedirect)

        val customParams = showOptions.customParams
        // Custom params are merged into the map stored under CUSTOM_PARAMS_KEY in customData. A
        // missing or empty map is replaced by a new one, and customData itself is created when it
        // is null.
        if (MapUtils.notNullNorEmpty(customParams)) {
            @Suppress("UNCHECKED_CAST")
            var paramsMap = params.customData?.get("CUSTOM_PARAMS_KEY") as MutableMap<String, String>?
            if (paramsMap == null || paramsMap.isEmpty()) {
                paramsMap = HashMap()
                val customData = params.customData ?: HashMap<String, Any>().also { params.customData = it }
                customData["CUSTOM_PARAMS_KEY"] = paramsMap
            }
            paramsMap.putAll(customParams)
        }

        // Written after the custom params, so one_dtid overwrites a caller key of the same name.
        // For example, customParams {a=1} with the id "x" yield {a=1, one_dtid=x}.
        if (oneDtId.length > 0) {
            @Suppress("UNCHECKED_CAST")
            var idParams = params.customData?.get("CUSTOM_PARAMS_KEY") as MutableMap<String, String>?
            if (idParams == null) {
                idParams = HashMap()
                val customData = params.customData ?: HashMap<String, Any>().also { params.customData = it }
                customData["CUSTOM_PARAMS_KEY"] = idParams
            }
            idParams["one_dtid"] = oneDtId
        }

        // The request targets the current foreground activity, not the activity that was passed to
        // start.
        requester.request(showOfferWall.applicationContextProvider.foregroundActivity)
    }

    /**
     * Retrieves the Virtual Currency balance of the current user.
     *
     * Callbacks will be triggered on the virtual currency listener provided on the [start] call.
     */
    @JvmOverloads
    @JvmStatic
    fun requestCurrency(options: VirtualCurrencyRequestOptions = VirtualCurrencyRequestOptions()) {
        if (!isStarted) return

        val ecosystem = Ecosystems.offerWall
        val clockHelper = ecosystem.clockHelper
        val currencyListener = ecosystem.currencyListener
        val analyticsReporter = ecosystem.ofwAnalyticsReporter
        val foregroundActivity = ecosystem.applicationContextProvider.foregroundActivity
        // The time is captured before the request, so the callback handler receives the moment
        // requestCurrency was called. The request is reported to analytics before it is sent.
        val currentTimeMillis = clockHelper.currentTimeMillis
        val callbackHandler = VirtualCurrencyCallbackHandler(currencyListener, analyticsReporter, currentTimeMillis)
        val requestBlock = VirtualCurrencyRequestCallback(options, callbackHandler)
        analyticsReporter.reportCurrencyRequest(options)
        requestVirtualCurrency(options, requestBlock, foregroundActivity)
    }

    private fun requestVirtualCurrency(
        options: VirtualCurrencyRequestOptions,
        requestBlock: VirtualCurrencyRequestCallback,
        foregroundActivity: Activity?
    ) {
        // Without a foreground activity, no request is made and the callback receives
        // NULL_CONTEXT_REFERENCE directly.
        foregroundActivity?.let {
            VirtualCurrencyRequester(requestBlock).also { requester ->
                val params = requester.requestParams as RequestParams
                // CURRENCY_ID is set only when the options name a currency, while
                // NOTIFY_USER_ON_REWARD is always set.
                options.currencyId?.let { currencyId ->
                    params.put("CURRENCY_ID", currencyId)
                }
                params.put("NOTIFY_USER_ON_REWARD", options.toastOnReward)
            }.request(it)
        } ?: requestBlock.onRequestError(RequestError.NULL_CONTEXT_REFERENCE)
    }


    /**
     * Pending offer wall events are scheduled when a config arrives whose one_dt_id entry reports
     * enabled, with true passed as the default for that key. They are also scheduled when the load
     * timed out. A config with the entry disabled, or any other failure, schedules nothing.
     */
    @JvmStatic
    fun handleOdtIdResult(configs: SdkConfig?, throwable: Throwable?) {
        if(configs != null) {
            if (configs.get("one_dt_id", OdtConfig(null)).get("enabled", true)) {
                Ecosystems.offerWall.eventSender.schedulePendingEventExecution(Product.OFFERWALL)
            } else {
                FyberLogger.d(TAG, "Odt Id retrieval is disabled")
            }
        }

        if(isTimeoutException(throwable)){
            Ecosystems.offerWall.eventSender.schedulePendingEventExecution(Product.OFFERWALL)
        }
    }

    /**
     *  Log levels of the SDK; OFF disables SDK logging
     */
    enum class LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR, OFF;

        companion object
    }
}
