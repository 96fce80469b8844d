/*
 * Provides the shared base for every mediated ad network adapter: it runs a one-time init that
 * applies privacy settings, checks the integrated version and may start the adapter at once, then
 * tracks the start through futures bound by a timeout. Fetches go through FetchStateMachine
 * objects cached in fetchStateMap by ad type and instance id. A fetch either reuses a live machine
 * or creates one and calls the subclass's performNetworkFetch, starting the adapter first if
 * needed; onFetchResult then caches the ad or applies a no-fill cooldown. show and isReady read
 * those cached ads, and showing removes the machine and notifies the availability listeners. init
 * must succeed before start, fetch or show can do anything useful, and display events drive click
 * and impression screenshots.
 */
package com.fyber.fairbid.mediation.abstr

import android.app.Activity
import android.content.Context

import com.fyber.FairBid
import com.fyber.fairbid.AdDisplayFactory
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.AdapterErrorReason
import com.fyber.fairbid.AdapterStartState
import com.fyber.fairbid.AdapterStore
import com.fyber.fairbid.CacheExpiryLambda
import com.fyber.fairbid.DisplayCallbackCachedAd
import com.fyber.fairbid.EventStreamBinder
import com.fyber.fairbid.FetchCacheKey
import com.fyber.fairbid.FetchConstraintsChecker
import com.fyber.fairbid.FetchHandle
import com.fyber.fairbid.FetchState
import com.fyber.fairbid.FetchStateMachine
import com.fyber.fairbid.FetchStateMap
import com.fyber.fairbid.GdprConsentMapper
import com.fyber.fairbid.IdUtils
import com.fyber.fairbid.NetworkModelLookup
import com.fyber.fairbid.PlacementShow
import com.fyber.fairbid.PrivacyHandler
import com.fyber.fairbid.ScreenshotTrigger
import com.fyber.fairbid.TriStateBoolean
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler

import java.util.ArrayList
import java.util.EnumSet
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.min

/**
 * Subclasses must keep this exact constructor: createAdapterFromKlass looks up a constructor with
 * these fifteen parameter types in this order, and it finds none otherwise.
 */
abstract class NetworkAdapter(
    val context: Context,
    val activityProvider: ActivityProvider,
    val clockHelper: Utils.ClockHelper,
    val fetchResultFactory: FetchResult.Factory,
    val adImageReporter: IAdImageReporter,
    val screenUtils: ScreenUtils,
    val executorService: ScheduledExecutorService,
    val uiThreadExecutorService: ExecutorService,
    val locationProvider: LocationProvider,
    val genericUtils: Utils,
    val deviceUtils: DeviceUtils,
    private val fairBidListenerHandler: FairBidListenerHandler,
    val placementsHandler: IPlacementsHandler,
    private val onScreenAdTracker: OnScreenAdTracker,
    val user: IUser
) {

    /**
     * Serializes fetch, so that looking up or creating a state machine and starting it happen as
     * one step. Without it, two concurrent fetches for the same instance could both see init and
     * both call performNetworkFetch.
     */
    private val lock = Any()

    /**
     * Holds the state machines and no-fill counters keyed by FetchCacheKey, which is ad type plus
     * instance id. fetch, show, the cooldown callbacks and fill handling all read and replace
     * entries here.
     */
    private val fetchStateMap = FetchStateMap(fetchResultFactory)
    /**
     * Owns the initialized and startRequested flags, the start timeout and the two start futures
     * that init, start and the readiness checks use.
     */
    private val adapterStartState = AdapterStartState(executorService)
    /**
     * Listeners that wait for an instance to become unavailable, keyed by instance id followed by
     * the ad type name. fireInstanceUnavailable empties a key's list each time it fires.
     */
    private val instanceAvailabilityListeners = ConcurrentHashMap<String, MutableList<AvailabilityListener>>()

    val adapterStarted: SettableFuture<Boolean> = adapterStartState.adapterStartedFuture()

    /**
     * Returns the plain started future once it has completed, and otherwise the copy that start
     * arms with the startTimeout, so callers never wait past the timeout while a finished result
     * is still reported unchanged.
     */
    val timeoutConstrainedAdapterStartedFuture: SettableFuture<Boolean>
        get() =
            if (adapterStartState.startedFuture.isDone) {
                adapterStartState.startedFuture
            } else {
                adapterStartState.timeoutConstrainedFuture
            }

    /**
     * Reads marketingVersion only when the network SDK is on board and, for adapters that wait for
     * init completion, only after the start has finished. In any other case it yields "?".
     * isIntegratedVersionBelowMinimum compares this value.
     */
    val marketingVersionSafely: String
        get() =
            if (isOnBoard && (!shouldWaitForInitCompletion() || adapterStartState.startedFuture.isDone)) marketingVersion else "?"

    /**
     * Set by init. Screenshot handling and isAdTransparencyEnabledFor read this field, so they
     * must only run after a successful init.
     */
    lateinit var adTransparencyConfiguration: AdTransparencyConfiguration
    lateinit var adapterStore: AdapterStore

    abstract val permissions: List<String>
    /**
     * Activity class names the network needs. checkActivities verifies that each one is declared
     * in the manifest, and attachAdDisplayListeners watches them for full-screen ads.
     */
    abstract val activities: List<String>

    /**
     * When true, the subclass's onStart must complete adapterStartState.startedFuture itself. When
     * false, startAdapter sets it to true as soon as onStart returns.
     */
    open val isAdapterStartAsync: Boolean
        get() = false
    abstract val areCredentialsAvailable: Boolean
    abstract val credentialsInfo: List<String>
    abstract val iconResource: Int
    abstract val marketingVersion: String
    abstract val minimumSupportedVersion: String
    abstract val network: Network
    /**
     * Ad types the adapter can fetch. isFetchSupported rejects any other type before it checks the
     * banner size.
     */
    abstract val allAdTypeCapabilities: EnumSet<Constants.AdType>

    /**
     * When false, marketingVersionSafely reads as "?" and marketingVersion is never read.
     */
    abstract val isOnBoard: Boolean

    open val isMRECSupported: Boolean
        get() = false

    open val instanceNameResource: Int
        get() = R.string.fb_ts_network_instance_default

    lateinit var idUtils: IdUtils

    /**
     * Copied from init's argument before earlyOnTheInit and onInit run, so subclasses can already
     * read it in those methods.
     */
    protected var isAdvertisingIdDisabled = false

    /**
     * Runs in init after the fields are stored but before the version check and consent handling,
     * so a subclass can prepare anything those steps need.
     */
    open fun earlyOnTheInit() {
    }

    /**
     * Throwing here makes init mark the adapter uninitialized, fail the started future with the
     * exception and rethrow it.
     */
    @Throws(AdapterException::class)
    abstract fun onInit()

    /**
     * When true, the version check moves from init to a verifier on the started future, and
     * marketingVersionSafely waits until the start has finished.
     */
    open fun shouldWaitForInitCompletion() = false

    abstract fun onStart()

    open fun setTestMode(testEnabled: Boolean) {}
    open val hasTestMode = false

    /**
     * setTestModePersistently stores the second element, cast to Boolean, as the persisted test
     * mode flag. A null value skips the persisting step.
     */
    open val testModeInfo: Pair<*, *>? = null


    /**
     * Called through muteAds only once the started future completes, whatever the start result
     * was.
     */
    abstract fun muteAdsOnStart(shouldMute: Boolean)

    /**
     * Receives the mapped value, which init and onGdprChange log as 0, 1 or -1.
     */
    abstract fun setGdprConsent(consent: Int)

    /**
     * Called with the CCPA string during the adapter init and whenever it changes afterwards.
     *
     * @param ccpaString The CCPA string.
     */
    open fun setCcpaString(ccpaString: String) {
        Logger.debug("Stored CCPA String = $ccpaString - For adapter = $canonicalName")
        // TODO: Implement your SDK behavior
    }

    @Suppress("unused")
    open fun clearCcpaString() {
        // TODO: Implement your SDK behavior
        Logger.debug("Clearing CCPA String for adapter = $canonicalName")
    }

    @Suppress("unused")
    open fun cpraOptOut(value: Boolean) {
        // TODO: Implement your SDK behavior
        Logger.debug("Setting CPRA OPT OUT value `$value` for adapter = $canonicalName")
    }

    /**
     * Called only once the adapter has started. fetchDisplayable forwards the returned future to
     * onFetchResult through the state machine's listener.
     */
    abstract fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult>

    open val adapterDisabledReason: AdapterDisabledReason?
        get() = null

    /**
     * Chooses which ad types isAllowedToRequest checks against the on-screen tracker. The default,
     * NONE, allows every fetch.
     */
    open val fetchConstraintsWhileShowing: FetchConstraintsWhileOnScreen
        get() = FetchConstraintsWhileOnScreen.NONE

    open val interceptor: AbstractInterceptor?
        get() = null

    /**
     * When this returns true and the GDPR consent did not come from the publisher, init skips
     * setGdprConsent and the adapter reads the consent stored in preferences itself.
     */
    open fun consumeTcStringFromPrefs() =
        network.consumeIabTcString

    /**
     * Runs once per instance; a second call only logs and returns. It stores the dependencies,
     * lets the subclass prepare, checks the version, passes the GDPR and CCPA values and then
     * calls onInit. Any exception along the way marks the adapter as not initialized, sets
     * startRequested so that start will not run it, fails the started future and is rethrown. On
     * success it restores a persisted test mode and may start the adapter right away.
     */
    @Throws(AdapterException::class)
    fun init(
        configuration: AdapterConfiguration, adTransparencyConfiguration: AdTransparencyConfiguration,
        adapterStore: AdapterStore, idUtils: IdUtils, isAdvertisingIdDisabled: Boolean, startTimeout: Long,
        gdprConsent: PrivacyHandler.GdprConsentInfo, ccpaString: String?
    ) {
        if (isInitialized) {
            Logger.warn("$marketingName Adapter already initialized, skipping.")
            return
        }
        // Must be stored before start arms the timeout, because start reads this value.
        adapterStartState.startTimeout = startTimeout
        this.adTransparencyConfiguration = adTransparencyConfiguration
        this.configuration = configuration

        this.adapterStore = adapterStore
        this.idUtils = idUtils

        this.isAdvertisingIdDisabled = isAdvertisingIdDisabled

        earlyOnTheInit()

        try {
            // For adapters that do not wait for init completion, the version is compared now. Only
            // TRUE fails here, and UNDEFINED passes. The other adapters are checked later in
            // validateVersionForMute.
            if (!shouldWaitForInitCompletion() && isIntegratedVersionBelowMinimum().value == true) {
                throw AdapterException(AdapterErrorReason.INTEGRATED_VERSION_BELOW_MINIMUM)
            }
            // Consent supplied by the publisher always goes through setGdprConsent, even for
            // adapters that read the preference string themselves.
            if (consumeTcStringFromPrefs() && gdprConsent.source != PrivacyHandler.ConsentSource.Publisher) {
                Logger.debug("$marketingName is consuming GDPR directly from the shared preferences")
            } else {
                val gdprConsentValue = GdprConsentMapper.toConsentValue(gdprConsent.consent)
                Logger.debug(
                    "Stored GDPR Consent Value = ${
                        when (gdprConsentValue) {
                            0 -> "0 (did not consent)"
                            1 -> "1 (did consent)"
                            else -> "-1 (unknown)"
                        }
                    } - For adapter = $canonicalName - Marketing name: $marketingName"
                )
                setGdprConsent(gdprConsentValue)
            }

            // The adapter receives the raw string first. Only the exact values "1YYN" and "1YNN"
            // also set the CPRA opt-out, to true and to false; any other string leaves it
            // untouched.
            if (ccpaString != null) {
                setCcpaString(ccpaString)

                if (ccpaString == "1YYN") {
                    cpraOptOut(true)
                } else if (ccpaString == "1YNN") {
                    cpraOptOut(false)
                }
            } else {
                Logger.debug("NetworkAdapter - The ccpaString was null, not processing it during the adapter init")
            }

            // onInit runs after the privacy values are set, so the subclass can initialize its SDK
            // with them already applied.
            onInit()

            if (shouldWaitForInitCompletion()) {
                // This is the deferred version check. When the start completes, the verifier calls
                // validateVersionForMute with the start result; it throws unless the version
                // compares as not below the minimum, and otherwise passes the result through.
                adapterStartState.startedFuture.setVerifier { started ->
                    validateVersionForMute(this, started)
                }
            }
        } catch (exception: Exception) {
            Logger.error(exception.message)
            adapterStartState.initialized.set(false)
            // With startRequested already true, later start calls skip straight to returning the
            // failed future.
            adapterStartState.startRequested.set(true)
            adapterStartState.startedFuture.setException(exception)
            throw exception
        }

        Logger.debug("$marketingName Adapter has been initialized.")
        // Set only after a successful init. start, isReady, isReadyWithExtraInfo and the privacy
        // change handlers all check this flag.
        adapterStartState.initialized.set(true)

        // Restores the test mode that an earlier session stored through setTestModePersistently.
        if (adapterStore.preferences.getBoolean(
                "test_mode_enabled", false
            )
        ) {
            Logger.debug(
                "Adapter [%s] - test mode has been set as enabled on a previous session, enabling it now." +
                    "$canonicalName - Marketing name: $marketingName"
            )
            setTestMode(true)
        }

        // Starting here is optional. Otherwise the first fetch starts the adapter through
        // fetchDisplayable.
        if (shouldStartOnInit()) {
            Logger.debug("$marketingName Adapter is being started during initialization.")
            start()
        }
    }

    /**
     * Looks up this network's models by canonicalName. A missing or empty list yields false;
     * otherwise the result is true if any model starts on init.
     */
    open fun shouldStartOnInit(): Boolean {
        val networkModelsByNetwork = placementsHandler.networkModelsByNetwork
        val networkModels = networkModelsByNetwork[canonicalName]

        return if (networkModels.isNullOrEmpty()) {
            false
        } else {
            networkModels.any { model ->
                model.startsOnInit()
            }
        }
    }

    val isInitialized: Boolean
        get() = adapterStartState.initialized.get()

    /**
     * Only the first call, guarded by compareAndSet on startRequested, arms the timeout and starts
     * the adapter; every call returns the same started future. An uninitialized adapter gets that
     * future set to false at once. Otherwise onStart runs on executorService, not on the caller's
     * thread.
     */
    fun start(): SettableFuture<Boolean> {
        if (adapterStartState.startRequested.compareAndSet(false, true)) {
            // Arms a timeout of startTimeout milliseconds on timeoutConstrainedFuture.
            // scheduleStartTimeoutCheck then listens for that timeout.
            FutureUtils.withTimeout(
                adapterStartState.timeoutConstrainedFuture,
                adapterStartState.executorService,
                adapterStartState.startTimeout,
                TimeUnit.MILLISECONDS
            )
            if (!adapterStartState.initialized.get()) {
                adapterStartState.startedFuture.set(false)
            } else {
                scheduleStartTimeoutCheck()
                executorService.execute { startAdapter() }
            }
        }
        return adapterStartState.startedFuture
    }

    /**
     * Binds the timeout log to the timeout-bound future unless the start has already finished.
     * logStartTimeout acts only when the error is a timeout, and then it tells the listener
     * handler that the adapter is slow.
     */
    private fun scheduleStartTimeoutCheck() {
        val futureToBindTo = if (adapterStartState.startedFuture.isDone) {
            adapterStartState.startedFuture
        } else {
            adapterStartState.timeoutConstrainedFuture
        }
        futureToBindTo.addListener({ startResult, startError ->
            logStartTimeout(this, startResult, startError)
        }, executorService)
    }

    /**
     * Runs on executorService. A synchronous adapter is reported as started as soon as onStart
     * returns, while an async one must set the future itself.
     */
    private fun startAdapter() {
        onStart()
        if (!isAdapterStartAsync) {
            adapterStartState.startedFuture.set(true)
        }
    }

    /**
     * True only once the started future has completed with true. An exception or a false result
     * reads as not started, through the false default.
     */
    val isAdapterStarted: Boolean
        get() = adapterStartState.startedFuture.isDone &&
            (FutureUtils.getOrDefault(adapterStartState.startedFuture, false))

    /**
     * This is not the same as !isAdapterStarted. A start that is still pending counts as neither
     * started nor failed, so fetch only rejects adapters whose start finished without true.
     */
    fun hasAdapterFailedToStart(): Boolean =
        adapterStartState.startedFuture.isDone &&
            !(FutureUtils.getOrDefault(adapterStartState.startedFuture, false))

    open val canonicalName: String
        get() = network.canonicalName

    open val marketingName: String
        get() = network.marketingName

    /**
     * Reads the state under the machine's monitor. Any state past init means a request for this
     * key already exists, and FetchHandle reports that as cached.
     */
    open fun isRequestCached(fetchStateMachine: FetchStateMachine): Boolean {
        val state: FetchState = synchronized(fetchStateMachine, fetchStateMachine::state)
        return state != FetchState.init
    }

    /**
     * Returns a handle at once. A failed start or an on-screen constraint yields a handle whose
     * future is already set to the matching failure. Otherwise, under the lock, it reuses or
     * creates the state machine for the instance and starts a network request only while that
     * machine is still in init. Repeated fetches therefore share one request and one future.
     */
    fun fetch(fetchOptions: FetchOptions): FetchHandle {
        val fetchStartTime = clockHelper.currentTimeMillis

        if (hasAdapterFailedToStart()) {
            Logger.error("Adapter $marketingName has failed to start and will not be requested for instance ID: ${fetchOptions.networkInstanceId}")
            val fetchResult = FetchHandle(fetchStartTime)
            val result = fetchResultFactory.getAdapterNotStarted()
            fetchResult.resultFuture.set(result)
            return fetchResult
        } else if (!isAllowedToRequest(fetchOptions)) {
            Logger.debug(
                "NetworkAdapter - $marketingName can't request ad because it's currently showing " +
                    "and this network does not support requesting while showing"
            )
            val fetchResult = FetchHandle(fetchStartTime)
            val result = fetchResultFactory.getFailedFetchResult(FetchFailure.SKIPPED_TMN_CONSTRAINTS)
            fetchResult.resultFuture.set(result)
            return fetchResult
        }

        synchronized(lock) {
            val fetchStateMachine = getStateMachine(fetchStateMap, fetchOptions, fetchStartTime)

            // Both values are read before startFetch moves the machine to fetching, so a brand new
            // machine is reported as not cached.
            val isInit = fetchStateMachine.currentState() == FetchState.init
            val isRequestCached = isRequestCached(fetchStateMachine)

            if (isInit) {
                startFetch(fetchStateMachine, fetchOptions)
            }

            return FetchHandle(fetchStartTime, isRequestCached, fetchStateMachine.fetchFuture)
        }
    }

    /**
     * Fails the state machine with the result's failure, or with a generic NO_FILL if there is
     * none, and then picks a cooldown in seconds. SKIPPED_NO_ACTIVITY gets no cooldown and leaves
     * the counter alone. Any other failure bumps the counter for the key and indexes the
     * instance_no_fill_backoff steps. With a positive cooldown the failed machine stays cached, so
     * fetches reuse its result until onCooldownElapsed removes it; otherwise it is removed now.
     */
    fun handleNoFill(
        stateMachine: FetchStateMachine,
        options: FetchOptions,
        adType: Constants.AdType,
        fetchableResult: DisplayableFetchResult?,
        cacheKey: FetchCacheKey
    ) {

        val fetchFailure =
            fetchableResult?.fetchFailure ?: FetchFailure(RequestFailure.NO_FILL, "Unknown error")

        // Only a successful transition sets the future, so a machine that cannot move to failed
        // keeps whatever result it already has.
        if (stateMachine.transitionTo(FetchState.failed)) {
            Logger.debug(stateMachine.fetchOptions.networkName + " - " + stateMachine.fetchOptions.adType + " - setting failure " + fetchFailure)
            stateMachine.fetchFuture.set(stateMachine.fetchResultFactory.getFailedFetchResult(fetchFailure))
        }

        val noFillCooldown = when (fetchFailure.errorType) {
            RequestFailure.SKIPPED_NO_ACTIVITY -> {
                // NO_ACTIVITY is not counted as a no fill
                0
            }
            else -> {
                // The first no fill for a key creates the counter at 0, so it selects the first
                // backoff step. Each later consecutive no fill increments it, and a fill resets it
                // to 0 in onFetchResult.
                val noFillCounter: AtomicInteger? = fetchStateMap.noFillCounters[cacheKey]
                val currentFailCount: Int = if (noFillCounter == null) {
                    // we'll just create a new counter then
                    fetchStateMap.noFillCounters[cacheKey] = AtomicInteger(0)
                    0
                } else {
                    noFillCounter.incrementAndGet()
                }
                Logger.debug(
                    "NetworkAdapter - " + currentFailCount + " consecutive no fills for [" +
                        marketingName + " " + adType + " instance " + options.networkInstanceId + ']'
                )

                val networkModel = NetworkModelLookup.find(options)
                // A missing or empty setting disables backoff with -1, which takes the no-cooldown
                // branch below just as 0 does.
                val noFillBackoffCookbook: IntArray? =
                    networkModel?.settings?.get("instance_no_fill_backoff") as IntArray?

                /*
                * Advance through the configured backoff steps, but stay on the last one once they're exhausted.
                * For example:
                * <i>120|240|480, currentFailCount = 0  -> 120</i>
                * <i>120|240|480, currentFailCount = 1  -> 240</i>
                * <i>120|240|480, currentFailCount = 2  -> 480</i>
                * <i>120|240|480, currentFailCount = 3  -> 480</i>
                * <i>120|240|480, currentFailCount = 4  -> 480</i>
                * <i>111|222,     currentFailCount = 2  -> 222</i>
                * <i>33|555,      currentFailCount = 20 -> 555</i>
                */
                if (noFillBackoffCookbook == null || noFillBackoffCookbook.isEmpty()) {
                    Logger.debug("NetworkAdapter - The instance no fill backoff is disabled for [${options.adType} - ${options.networkInstanceId}]")
                    -1
                } else {
                    noFillBackoffCookbook[min(currentFailCount, noFillBackoffCookbook.lastIndex)]
                }
            }
        }

        // Only positive values start a cooldown: both 0 from SKIPPED_NO_ACTIVITY and -1 from a
        // disabled backoff skip it. Example: with steps 120|240|480, the third consecutive no fill
        // has currentFailCount 2, so the machine is removed after 480 seconds.
        if (noFillCooldown > 0) {
            Logger.debug(
                """NetworkAdapter - setting a cooldown period of $noFillCooldown seconds for [$marketingName $adType instance ${
                    options.networkInstanceId
                }]"""
            )

            executorService.schedule(
                Runnable {
                    onCooldownElapsed(
                        noFillCooldown,
                        this,
                        adType,
                        options,
                        cacheKey,
                        stateMachine
                    )
                },
                noFillCooldown.toLong(),
                TimeUnit.SECONDS
            )
        } else {
            // no cooldown: drop the state machine from the cache if it's still the same one
            val stateMachineFromCache = fetchStateMap.stateMachines[cacheKey]
            // The fetchStartTime comparison keeps a newer machine, stored under the same key by a
            // later fetch, from being removed.
            if (stateMachineFromCache != null &&
                stateMachineFromCache.fetchStartTime == stateMachine.fetchStartTime
            ) {
                Logger.debug("NetworkAdapter - There's not gonna be a cooldown period for this no fill [$marketingName $adType instance ${options.networkInstanceId}]")
                // Removing the entry lets the next fetch for this instance create a fresh machine
                // and request again.
                val machineToCancel = fetchStateMap.stateMachines.remove(cacheKey)
                machineToCancel?.let { sm ->
                    val cancelFailure = FetchFailure(RequestFailure.CANCELED, "The request was canceled")

                    if (sm.transitionTo(FetchState.failed)) {
                        Logger.debug(sm.fetchOptions.networkName + " - " + sm.fetchOptions.adType + " - setting failure " + cancelFailure)
                        sm.fetchFuture.set(sm.fetchResultFactory.getFailedFetchResult(cancelFailure))
                    }
                }
            }
        }
    }

    /**
     * Applies test mode now and, when the adapter exposes testModeInfo, persists its second
     * element so that init re-enables test mode in the next session.
     */
    fun setTestModePersistently(isEnabled: Boolean) {
        setTestMode(isEnabled)
        testModeInfo?.let { info ->
            adapterStore.setTestModeEnabled(info.second as Boolean)
        }
    }

    /**
     * Requests a click screenshot for full-screen ads. It does nothing for a null activity, for
     * TestSuite requests, or when the screenshot rule for this network and ad type has clicks
     * disabled. The capture fires after clickDelay.
     */
    open fun fullscreenAdClickedAction(
        adType: Constants.AdType,
        placementShow: PlacementShow,
        activity: Activity?
    ) {
        if (activity != null) {
            if (placementShow.request.mediationRequest().isTestSuiteRequest) {
                Logger.warn("NetworkAdapter [Snoopy] - unable to take a pic, the request was from the TestSuite")
                return
            }

            val screenshotConfig = adTransparencyConfiguration.screenshots
            val screenshotRule = screenshotConfig.ruleFor(network, adType)
            val clickRule = screenshotRule.clickEnabled
            if (!clickRule) {
                return
            }

            val clickDelay = screenshotRule.clickDelay
            adImageReporter.fireFullscreenAdScreenshotCaptureWithDelay(
                activity,
                this,
                adType,
                screenshotConfig.clickSetting,
                screenshotConfig.sharedSetting,
                screenshotConfig.ruleFor(network, adType).captureSetting,
                ScreenshotTrigger.CLICK,
                placementShow,
                clickDelay
            )
        } else {
            Logger.warn("NetworkAdapter [Snoopy] - unable to take a pic, the activity is null")
        }
    }

    /**
     * Defers muting until the start future completes with either result, and then runs it on
     * executorService.
     */
    fun muteAds(shouldMute: Boolean) {
        adapterStartState.startedFuture.addListener(
            { _, _ ->
                muteAdsOnStart(shouldMute)
            }, executorService
        )
    }

    /**
     * Ignored until the SDK has started and this adapter is initialized. Before that, the consent
     * passed to init is the one that applies.
     */
    open fun onGdprChange(gdprConsent: Boolean) {
        if (FairBid.hasStarted() && isInitialized) {
            val consentValue = GdprConsentMapper.toConsentValue(gdprConsent)
            Logger.debug(
                "Stored GDPR Consent Value = ${
                    when (consentValue) {
                        0 -> "0 (did not consent)"
                        1 -> "1 (did consent)"
                        else -> "-1 (unknown)"
                    }
                } - " +
                    "For adapter = $canonicalName" +
                    " - Marketing name: $marketingName"
            )
            setGdprConsent(consentValue)
        }
    }

    /**
     * Uses the same gate as onGdprChange. Unlike init, it does not derive a CPRA opt-out from the
     * string.
     */
    fun onCcpaChange(ccpaString: String) {
        if (FairBid.hasStarted() && isInitialized) {
            setCcpaString(ccpaString)
        }
    }

    fun onCcpaClear() {
        if (FairBid.hasStarted() && isInitialized) {
            clearCcpaString()
        }
    }

    fun onCpraOptOut(optOut: Boolean) {
        if (FairBid.hasStarted() && isInitialized) {
            Logger.debug("Setting the CPRA consent to $optOut for adapter = $canonicalName")
            cpraOptOut(optOut)
        }
    }

    /**
     * Maps the adapter's constraint to the ad types it covers. FULL_SCREEN_INSTANCE checks only
     * full-screen types and BANNER_INSTANCE checks only banners, while other types pass. ALL
     * checks every request and NONE passes every request. FetchConstraintsChecker does the actual
     * check against the on-screen tracker.
     */
    fun isAllowedToRequest(fetchOptions: FetchOptions): Boolean {
        return when (fetchConstraintsWhileShowing) {
            FetchConstraintsWhileOnScreen.FULL_SCREEN_INSTANCE ->
                if (fetchOptions.adType.isFullScreenAd) {
                    FetchConstraintsChecker.isAllowedWhileOnScreen(
                        onScreenAdTracker,
                        fetchOptions.networkInstanceId,
                        fetchOptions.adType,
                        canonicalName,
                        marketingName
                    )
                } else {
                    true
                }
            FetchConstraintsWhileOnScreen.BANNER_INSTANCE ->
                if (fetchOptions.adType == Constants.AdType.BANNER) {
                    FetchConstraintsChecker.isAllowedWhileOnScreen(
                        onScreenAdTracker,
                        fetchOptions.networkInstanceId,
                        fetchOptions.adType,
                        canonicalName,
                        marketingName
                    )
                } else {
                    true
                }
            FetchConstraintsWhileOnScreen.ALL -> {
                FetchConstraintsChecker.isAllowedWhileOnScreen(
                    onScreenAdTracker,
                    fetchOptions.networkInstanceId,
                    fetchOptions.adType,
                    canonicalName,
                    marketingName
                )
            }
            FetchConstraintsWhileOnScreen.NONE -> {
                true
            }
        }
    }

    /**
     * Returns the cached ad only when the stored machine for this key is in one of wantedStates.
     * The ad is read under the machine's monitor.
     */
    open fun getCachedAd(
        adType: Constants.AdType,
        networkInstanceId: String,
        wantedStates: Collection<FetchState>
    ): CachedAd? {
        return findStateMachine(adType, networkInstanceId, wantedStates)?.let { stateMachine ->
            synchronized(stateMachine) {
                stateMachine.cachedAd
            }
        }
    }

    /**
     * Reuses the cached machine only when every check passes: it is not outdated for these
     * options, not dirty, not stale and not expired at fetchStartTime, and for banners it also has
     * the same size and the same adaptive flag. Any failed check falls through and replaces the
     * entry with a new machine in init state, so the caller requests again.
     */
    open fun getStateMachine(
        fetchStateMap: FetchStateMap,
        fetchOptions: FetchOptions,
        fetchStartTime: Long
    ): FetchStateMachine {
        val cacheKey = FetchCacheKey(
            fetchOptions.adType,
            fetchOptions.networkInstanceId
        )

        fetchStateMap.stateMachines[cacheKey]?.let { stateMachine ->
            if (!FetchStateMap.isOutdated(stateMachine, fetchOptions)) {
                if (synchronized(stateMachine, stateMachine::state) != FetchState.dirty
                    && !FetchStateMap.isStale(
                        stateMachine
                    )
                ) {
                    if (fetchOptions.adType != Constants.AdType.BANNER
                        || fetchOptions.internalBannerOptions.bannerSize == stateMachine.fetchOptions.internalBannerOptions.bannerSize
                    ) {
                        if (!FetchStateMap.isExpiredAt(
                                stateMachine,
                                fetchStartTime
                            )
                        ) {
                            if (!(fetchOptions.adType == Constants.AdType.BANNER &&
                                    fetchOptions.internalBannerOptions.isAdaptive != stateMachine.fetchOptions.internalBannerOptions.isAdaptive)
                            ) {
                                return stateMachine
                            }
                        }
                    }
                }
            }
        }

        // PMN loads get -1. Any other load uses instance_no_response_cache from the network model,
        // which defaults to 120 when the model or the setting is missing.
        val cacheExpiration =
            if (fetchOptions.isPmnLoad) {
                -1
            } else {
                NetworkModelLookup.find(fetchOptions)
                    ?.settings?.get("instance_no_response_cache", 120) ?: 120
            }
        val newStateMachine = FetchStateMachine(
            fetchOptions,
            fetchStateMap.fetchResultFactory,
            fetchStartTime,
            cacheExpiration
        )

        // Overwrites any older machine for the key. Later cooldown and removal callbacks tell the
        // machines apart by fetchStartTime.
        fetchStateMap.stateMachines[cacheKey] = newStateMachine
        return newStateMachine
    }

    /**
     * Called by fetch with the lock held. It moves the machine to fetching first, so concurrent
     * fetches see that it has left init, and then hands the result to onFetchResult on
     * executorService.
     */
    private fun startFetch(fetchStateMachine: FetchStateMachine, options: FetchOptions) {
        val type = options.adType
        Logger.debug("NetworkAdapter - fetch - $type - Network: ${options.networkName} - Instance Id ${options.networkInstanceId}")
        fetchStateMachine.transitionTo(FetchState.fetching)

        fetchDisplayable(options).addListener(
            { fetchResult, failure ->
                onFetchResult(options, this, type, fetchStateMachine, fetchResult, failure)
            }, executorService
        )
    }

    private fun findStateMachine(
        adType: Constants.AdType,
        networkInstanceId: String,
        wantedStates: Collection<FetchState>
    ): FetchStateMachine? {
        val cache = FetchCacheKey(adType, networkInstanceId)

        // A machine in any state outside wantedStates counts as absent.
        val stateMachine: FetchStateMachine? = fetchStateMap.stateMachines[cache]?.takeIf { cachedStateMachine ->
            val fetchState = synchronized(cachedStateMachine, cachedStateMachine::state)
            wantedStates.contains(fetchState)
        }

        return stateMachine
    }

    /**
     * Fetches right away when the adapter has started. Otherwise it calls start, which only starts
     * once, and fetches after the start completes with true. A start that fails or ends with false
     * completes the returned future with ADAPTER_NOT_STARTED instead.
     */
    private fun fetchDisplayable(options: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val displayableFetchResult = SettableFuture.create<DisplayableFetchResult>()
        if (isAdapterStarted) {
            val fetchResult = performNetworkFetch(options)
            FutureUtils.forward(fetchResult, displayableFetchResult, executorService)
        } else {
            start().addListener({ started, error ->
                onAdapterStartedForFetch(
                    this,
                    options,
                    displayableFetchResult,
                    started,
                    error
                )
            }, executorService)
        }
        return displayableFetchResult
    }

    /**
     * Looks for an ad in the ready or dirty state. An available ad is shown; then the instance is
     * marked shown and its listeners are told that it is unavailable. An ad that is no longer
     * available is discarded the same way. Both a missing ad and an unavailable ad return a
     * display that has already sent NOT_READY.
     */
    fun show(
        adType: Constants.AdType,
        networkInstanceId: String,
        placementShow: PlacementShow
    ): AdDisplay {
        Logger.debug("NetworkAdapter - show  \"$adType\" network instance id \"$networkInstanceId\"")
        val ad = getCachedAd(adType, networkInstanceId, listOf(FetchState.ready, FetchState.dirty))
        return if (ad != null) {
            if (ad.isAvailable) {
                Logger.debug("NetworkAdapter - show: ad is ready to be displayed")
                // For DisplayCallbackCachedAd the display only exists once the ad calls onDisplay,
                // so the marking and the listener wiring wait for that callback. The value of
                // ad.show() is what show returns.
                if (ad is DisplayCallbackCachedAd) {
                    ad.onDisplay = { displayer ->
                        markAsShownAndDispatchUnavailability(
                            adType,
                            networkInstanceId
                        )
                        attachAdDisplayListeners(
                            adType,
                            displayer,
                            placementShow
                        )
                    }
                    ad.show()
                } else {
                    val adDisplay = ad.show()
                    markAsShownAndDispatchUnavailability(adType, networkInstanceId)
                    attachAdDisplayListeners(adType, adDisplay, placementShow)
                    adDisplay
                }
            } else {
                markAsShownAndDispatchUnavailability(adType, networkInstanceId)
                Logger.debug("NetworkAdapter - show: ad is not valid anymore")
                AdDisplayFactory.create("newBuilder().build()").apply {
                    displayEventStream.sendEvent(DisplayResult.NOT_READY)
                }
            }
        } else {
            AdDisplayFactory.create("newBuilder().build()").apply {
                displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        }
    }

    /**
     * Removing the entry makes the next fetch for this instance create a new machine, and the
     * removed machine is moved to shown. Availability listeners for the key are fired and then
     * dropped.
     */
    fun markAsShownAndDispatchUnavailability(
        adType: Constants.AdType,
        networkInstanceId: String
    ) {
        val cache = FetchCacheKey(adType, networkInstanceId)

        fetchStateMap.stateMachines.remove(cache)?.transitionTo(FetchState.shown)
        fireInstanceUnavailable(adType, networkInstanceId)
    }

    /**
     * False before init. After init it is true only when a ready or dirty machine holds an ad that
     * reports itself available.
     */
    fun isReady(adType: Constants.AdType, networkInstanceId: String): Boolean {
        if (!isInitialized) return false

        val ad = getCachedAd(adType, networkInstanceId, listOf(FetchState.ready, FetchState.dirty))
        return ad?.isAvailable == true
    }

    /**
     * Runs the same check as isReady but returns the transformer's value for the matching machine.
     * Null means the adapter is not initialized, no machine matches, or the ad is unavailable.
     */
    fun <T> isReadyWithExtraInfo(
        adType: Constants.AdType,
        networkInstanceId: String,
        transformer: (FetchStateMachine) -> T
    ): T? {
        if (!isInitialized) return null

        return findStateMachine(adType, networkInstanceId, listOf(FetchState.ready, FetchState.dirty))?.let { stateMachine ->
            val ad = synchronized(stateMachine) {
                stateMachine.cachedAd
            }
            if (ad.isAvailable) {
                transformer(stateMachine)
            } else {
                null
            }
        }
    }

    /**
     * The key is the instance id followed directly by the ad type name; for example, instance "12"
     * with BANNER gives "12BANNER". fireInstanceUnavailable must build the key the same way.
     */
    fun addInstanceAvailabilityChange(
        instanceId: String,
        adType: Constants.AdType,
        listener: AvailabilityListener
    ) {
        val key = StringBuilder().append(instanceId)
            .append(adType.name).toString()
        var listeners = instanceAvailabilityListeners[key]
        if (listeners == null) {
            listeners = mutableListOf()
            instanceAvailabilityListeners[key] = listeners
        }
        listeners.add(listener)
    }

    /**
     * Each listener fires only once. The list is copied and cleared before the callbacks run, so a
     * listener that registers again during its callback is kept for the next event rather than
     * called now.
     */
    private fun fireInstanceUnavailable(adType: Constants.AdType, instanceId: String) {
        val key = StringBuilder()
            .append(instanceId)
            .append(adType.name)
            .toString()
        val listeners = instanceAvailabilityListeners[key]
        if (!listeners.isNullOrEmpty()) {
            val listenersCopy = ArrayList(listeners)
            listeners.clear()
            listenersCopy.forEach { listener ->
                listener.onInstanceUnavailable(adType, instanceId)
            }
        }
    }

    /**
     * Full-screen displays also watch the adapter's activities. Both branches send each display
     * event to the companion handlers on executorService, and those handlers set up screenshot
     * capture.
     */
    fun attachAdDisplayListeners(adType: Constants.AdType, adDisplay: AdDisplay, placementShow: PlacementShow) {
        if (adType.isFullScreenAd) {
            adDisplay.listenForActivities(activities, activityProvider)
            EventStreamBinder.bind(adDisplay.displayEventStream, executorService) { displayResult: DisplayResult ->
                onFullscreenDisplayResult(adDisplay, this, adType, placementShow, displayResult)
            }
        } else {
            EventStreamBinder.bind(adDisplay.displayEventStream, executorService) { displayResult: DisplayResult ->
                onBannerDisplayResult(this, adDisplay, placementShow, displayResult)
            }
        }
    }

    /**
     * Stops at the first missing activity and returns false. An empty list returns true.
     */
    fun checkActivities(context: Context): Boolean {
        for (activity in activities) {
            if (!Utils.activityExistsInPackage(context, activity)) {
                Logger.warn("Activity $activity is missing from your manifest and is required for $marketingName")
                return false
            }
        }
        return true
    }

    /**
     * Notified once when an instance stops being available after a no fill or a show. Each firing
     * consumes the registrations for that instance and ad type.
     */
    interface AvailabilityListener {

        fun onInstanceUnavailable(type: Constants.AdType, instanceId: String)
    }

    companion object {
        /**
         * Holds one adapter per class. createAdapterFromKlass returns the stored instance for a
         * class and ignores the new arguments; it builds and stores an instance only when none
         * exists yet.
         */
        private val networkAdapterSingletons: HashMap<Class<*>, NetworkAdapter> = hashMapOf()

        /**
         * Builds the adapter by reflection with the fifteen-parameter constructor. If the class
         * lacks that constructor or construction throws, the failure is logged with Logger.trace
         * and null is returned. Nothing is stored in that case, so a later call tries again.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T : NetworkAdapter> createAdapterFromKlass(
            adapterClass: Class<T>,
            context: Context,
            activityProvider: ActivityProvider,
            executorService: ScheduledExecutorService,
            uiThreadExecutorService: ExecutorService,
            locationProvider: LocationProvider,
            clockHelper: Utils.ClockHelper,
            fetchResultFactory: FetchResult.Factory,
            screenUtils: ScreenUtils,
            fairBidListenerHandler: FairBidListenerHandler,
            adImageReporter: IAdImageReporter,
            genericUtils: Utils,
            deviceUtils: DeviceUtils,
            placementsHandler: IPlacementsHandler,
            onScreenAdTracker: OnScreenAdTracker,
            user: IUser
        ): T? {
            val adapterInstance: NetworkAdapter? = networkAdapterSingletons[adapterClass]
                ?: runCatching {
                    adapterClass.getConstructor(
                        Context::class.java,
                        ActivityProvider::class.java,
                        Utils.ClockHelper::class.java,
                        FetchResult.Factory::class.java,
                        IAdImageReporter::class.java,
                        ScreenUtils::class.java,
                        ScheduledExecutorService::class.java,
                        ExecutorService::class.java,
                        LocationProvider::class.java,
                        Utils::class.java,
                        DeviceUtils::class.java,
                        FairBidListenerHandler::class.java,
                        IPlacementsHandler::class.java,
                        OnScreenAdTracker::class.java,
                        IUser::class.java
                    ).newInstance(
                        context,
                        activityProvider,
                        clockHelper,
                        fetchResultFactory,
                        adImageReporter,
                        screenUtils,
                        executorService,
                        uiThreadExecutorService,
                        locationProvider,
                        genericUtils,
                        deviceUtils,
                        fairBidListenerHandler,
                        placementsHandler,
                        onScreenAdTracker,
                        user
                    ).also {
                        networkAdapterSingletons[adapterClass] = it
                    }
                }
                    .onFailure(Logger::trace)
                    .getOrNull()

            return adapterInstance as T?
        }

        /**
         * Runs when the timeout-bound start future completes. It reports only a timeout error,
         * passing the configured timeout in milliseconds to the listener handler.
         */
        private fun logStartTimeout(self: NetworkAdapter, startResult: Boolean?, startError: Throwable?) {
            if (FutureUtils.isTimeout(startError)) {
                val startTimeout: Long = self.adapterStartState.startTimeout
                Logger.warn("Adapter ${self.marketingName} has not started yet after: $startTimeout ms")
                self.fairBidListenerHandler.onAdapterTakingTooLongToStart(self, startTimeout)
            }
        }

        /**
         * Verifier for adapters that wait for init completion; once the start has finished,
         * marketingVersionSafely can read the real version. TRUE and UNDEFINED both throw, and
         * only FALSE lets the start result through unchanged.
         */
        private fun validateVersionForMute(self: NetworkAdapter, started: Boolean): Boolean {
            val state = self.isIntegratedVersionBelowMinimum()

            if (state != TriStateBoolean.FALSE) { // includes UNDEFINED and TRUE
                throw AdapterException(AdapterErrorReason.INTEGRATED_VERSION_BELOW_MINIMUM)
            }

            return started
        }

        /**
         * Called for each display event. It registers an impression screenshot on the displayed
         * future and a click handler on the click stream.
         */
        private fun onFullscreenDisplayResult(adDisplay: AdDisplay, adapter: NetworkAdapter, adType: Constants.AdType, placementShow: PlacementShow, displayResult: DisplayResult) {
            adDisplay.adDisplayedListener.addListener({ adDisplayed, error ->
                fireFullscreenImpressionScreenshot(adapter, adType, placementShow, adDisplayed, error)
            }, adapter.executorService)

            EventStreamBinder.bind(adDisplay.clickEventStream, adapter.executorService) { clickOccurred ->
                onFullscreenClicked(adapter, adType, placementShow, clickOccurred)
            }
        }

        private fun onFullscreenClicked(adapter: NetworkAdapter, adType: Constants.AdType, placementShow: PlacementShow, clickOccurred: Boolean?) {
            adapter.fullscreenAdClickedAction(adType, placementShow, adapter.activityProvider.foregroundActivity)
        }

        /**
         * Only a displayed value of true fires the capture, and only when the rule enables
         * impressions and the request is not from the TestSuite. The capture then waits
         * impressionDelay.
         */
        private fun fireFullscreenImpressionScreenshot(adapter: NetworkAdapter, adType: Constants.AdType, placementShow: PlacementShow, adDisplayed: Boolean?, throwable: Throwable?) {
            if (adDisplayed == true) {
                val screenshotConfig = adapter.adTransparencyConfiguration.screenshots
                val screenshotRule = screenshotConfig.ruleFor(adapter.network, adType)

                if (screenshotRule.impressionEnabled && !placementShow.request.mediationRequest().isTestSuiteRequest) {
                    adapter.adImageReporter.fireFullscreenAdScreenshotCaptureWithDelay(
                        adapter.activityProvider,
                        adapter,
                        adType,
                        screenshotConfig.impressionSetting,
                        screenshotConfig.sharedSetting,
                        screenshotConfig.ruleFor(adapter.network, adType).captureSetting,
                        ScreenshotTrigger.IMPRESSION,
                        placementShow,
                        screenshotRule.impressionDelay
                    )
                }
            }
        }

        /**
         * Skips failed results, results from a banner destroy and results without a wrapper.
         * Otherwise it binds click and impression screenshots to that wrapper's real banner view.
         */
        private fun onBannerDisplayResult(adapter: NetworkAdapter, adDisplay: AdDisplay, placementShow: PlacementShow, displayResult: DisplayResult) {
            if (!displayResult.isSuccess) {
                Logger.debug("NetworkAdapter [Snoopy] - the banner display result is not successful, giving up")
                return
            }
            if (displayResult.wasBannerDestroyed) {
                Logger.debug("NetworkAdapter [Snoopy] - the banner display result is from a banner destroy, giving up")
                return
            }

            val bannerWrapper = displayResult.bannerWrapper
            if (bannerWrapper == null) {
                Logger.debug("NetworkAdapter [Snoopy] - the banner wrapper was null, giving up")
                return
            }

            EventStreamBinder.bind(adDisplay.clickEventStream, adapter.executorService) { clickOccurred ->
                onBannerClicked(adapter, placementShow, bannerWrapper, clickOccurred)
            }

            adDisplay.adDisplayedListener.addListener({ adDisplayed, error ->
                onBannerImpression(adapter, placementShow, bannerWrapper, adDisplayed, error)
            }, adapter.executorService)
        }

        /**
         * Banner clicks always use the BANNER rule. The capture is skipped when clicks are
         * disabled or when the request came from the TestSuite.
         */
        private fun onBannerClicked(adapter: NetworkAdapter, placementShow: PlacementShow, bannerWrapper: BannerWrapper, clickOccurred: Boolean?) {
            Logger.debug("NetworkAdapter [Snoopy] - the banner was clicked")
            val screenshotConfig = adapter.adTransparencyConfiguration.screenshots
            val adType = Constants.AdType.BANNER
            val screenshotRule = screenshotConfig.ruleFor(adapter.network, adType)

            if (screenshotRule.clickEnabled && !placementShow.request.mediationRequest().isTestSuiteRequest) {
                val adView = bannerWrapper.realBannerView

                adapter.adImageReporter.fireBannerAdScreenshotCaptureWithDelay(
                    adapter,
                    adView,
                    screenshotConfig.clickSetting,
                    screenshotConfig.sharedSetting,
                    screenshotConfig.ruleFor(adapter.network, adType).captureSetting,
                    ScreenshotTrigger.CLICK,
                    placementShow,
                    screenshotRule.clickDelay
                )
            }
        }

        /**
         * Mirrors onBannerClicked for impressions: it needs a displayed value of true, uses
         * impressionSetting and waits impressionDelay.
         */
        private fun onBannerImpression(adapter: NetworkAdapter, placementShow: PlacementShow, bannerWrapper: BannerWrapper, adDisplayed: Boolean?, throwable: Throwable?) {
            if (adDisplayed == true) {
                val screenshotConfig = adapter.adTransparencyConfiguration.screenshots
                val adType = Constants.AdType.BANNER
                val screenshotRule = screenshotConfig.ruleFor(adapter.network, adType)

                if (screenshotRule.impressionEnabled && !placementShow.request.mediationRequest().isTestSuiteRequest) {
                    adapter.adImageReporter.fireBannerAdScreenshotCaptureWithDelay(
                        adapter,
                        bannerWrapper.realBannerView,
                        screenshotConfig.impressionSetting,
                        screenshotConfig.sharedSetting,
                        screenshotConfig.ruleFor(adapter.network, adType).captureSetting,
                        ScreenshotTrigger.IMPRESSION,
                        placementShow,
                        screenshotRule.impressionDelay
                    )
                }
            }
        }

        /**
         * Runs on executorService after the cooldown. It removes the machine only if the key still
         * holds the same fetch, matched by fetchStartTime, and leaves a newer fetch's machine
         * alone. The removal lets the next fetch request again.
         */
        private fun onCooldownElapsed(noFillCooldown: Int, adapter: NetworkAdapter, adType: Constants.AdType, options: FetchOptions, cacheKey: FetchCacheKey, stateMachine: FetchStateMachine) {
            Logger.debug(
                """NetworkAdapter - The cooldown period of $noFillCooldown seconds for the no fill of [${
                    adapter.marketingName
                } $adType instance ${options.networkInstanceId}] elapsed, removing it from the cache"""
            )

            val stateMachineFromCache = adapter.fetchStateMap.stateMachines[cacheKey]
            if (stateMachineFromCache != null &&
                stateMachineFromCache.fetchStartTime == stateMachine.fetchStartTime
            ) {
                val machineToCancel = adapter.fetchStateMap.stateMachines.remove(cacheKey)
                machineToCancel?.let { sm ->
                    val cancelFailure = FetchFailure(RequestFailure.CANCELED, "The request was canceled")

                    if (sm.transitionTo(FetchState.failed)) {
                        Logger.debug(sm.fetchOptions.networkName + " - " + sm.fetchOptions.adType + " - setting failure " + cancelFailure)
                        sm.fetchFuture.set(sm.fetchResultFactory.getFailedFetchResult(cancelFailure))
                    }
                }
            } else {
                Logger.debug(
                    "NetworkAdapter - The cooldown period of $noFillCooldown seconds for the no fill of [${
                        adapter.marketingName
                    } $adType instance ${options.networkInstanceId}] elapsed, but the state machine is not the same, not doing anything"
                )
            }
        }

        /**
         * A fill needs a non-null result that reports success. Any other combination, including an
         * exception with no result, is handled as a no fill.
         */
        private fun onFetchResult(options: FetchOptions, adapter: NetworkAdapter, adType: Constants.AdType, stateMachine: FetchStateMachine, fetchResult: DisplayableFetchResult?, error: Throwable?) {
            val cacheKey = FetchCacheKey(options.adType, options.networkInstanceId)

            if (fetchResult != null && fetchResult.isSuccess) {
                Logger.debug("Network: " + adapter.canonicalName + " - Marketing name: " + adapter.marketingName + " returned a fill for " + adType)

                val cachedAd = fetchResult.cachedAd

                // A fill ends the streak of no fills, so the next no fill starts again at the
                // first backoff step.
                val noFillCounter: AtomicInteger? = adapter.fetchStateMap.noFillCounters[cacheKey]
                if (noFillCounter != null && noFillCounter.getAndSet(0) > 0) {
                    Logger.debug("NetworkAdapter - resetting the no fills counter for [" + adapter.marketingName + " " + adType + " instance " + options.networkInstanceId + "]")
                }

                // The ad and the success result are stored only if the machine can still move to
                // ready.
                if (stateMachine.transitionTo(FetchState.ready)) {
                    stateMachine.cachedAd = cachedAd
                    stateMachine.fetchFuture.set(stateMachine.fetchResultFactory.success)
                }

                val networkModel = NetworkModelLookup.find(options)
                // instance_fill_cache defaults to -1, and negative values mean no expiry. A value
                // of 0 or more runs CacheExpiryLambda after that many seconds. removeExpiry is not
                // set anywhere else, so the timeout is what completes it.
                val instanceFillCacheDuration = networkModel?.settings?.get("instance_fill_cache", -1)
                    ?.takeIf { it >= 0 }
                if (instanceFillCacheDuration != null) {
                    Logger.debug(
                        """NetworkAdapter - setting instance fill cache expiration duration [${
                            adapter.marketingName
                        } ${options.adType} instance ${options.networkInstanceId}] to $instanceFillCacheDuration sec"""
                    )

                    val removeExpiry = SettableFuture.create<Any>()
                    FutureUtils.addListener(
                        FutureUtils.withTimeout(removeExpiry, adapter.executorService, instanceFillCacheDuration.toLong(), TimeUnit.SECONDS),
                        adapter.executorService,
                        CacheExpiryLambda(stateMachine, adapter, options, instanceFillCacheDuration)
                    )
                }
            } else {
                Logger.debug("Network " + adapter.canonicalName + " - Marketing name: " + adapter.marketingName + " returned a no fill for " + adType)
                error?.let {
                    Logger.debug("NetworkAdapter - an error occurred for [" + adapter.marketingName + " " + adType + " instance " + options.networkInstanceId + "] - %" + error.message)
                }
                // Fired before handleNoFill changes the machine or the cache.
                adapter.fireInstanceUnavailable(adType, options.networkInstanceId)

                adapter.handleNoFill(
                    stateMachine,
                    options,
                    adType,
                    fetchResult,
                    cacheKey
                )
            }
        }

        /**
         * Continues fetchDisplayable when the adapter had not started yet. Only a start result of
         * true goes on to fetch; false, null or an error resolves the future with
         * ADAPTER_NOT_STARTED.
         */
        private fun onAdapterStartedForFetch(self: NetworkAdapter, options: FetchOptions, displayableFetchResult: SettableFuture<DisplayableFetchResult>, adapterStarted: Boolean?, throwable: Throwable?) {
            if (adapterStarted == true) {
                val fetchResult = self.performNetworkFetch(options)
                FutureUtils.forward(fetchResult, displayableFetchResult, self.executorService)
            } else {
                val errorResult = DisplayableFetchResult(FetchFailure.ADAPTER_NOT_STARTED)
                displayableFetchResult.set(errorResult)
            }
        }
    }

    /**
     * True when there is no configuration yet, when the key is missing, or when its value is
     * empty.
     */
    fun isConfigEmpty(keyName: String): Boolean {
        return configuration?.getValue(keyName).isNullOrEmpty()
    }

    /**
     * Set by init and null until then, which isConfigEmpty treats as empty.
     */
    var configuration: AdapterConfiguration? = null

    // helper method to always know if this adapter can fetch this type of ad
    fun isFetchSupported(fetchOptions: FetchOptions): Boolean {
        // Unsupported types are rejected first. For a banner of MREC size the answer depends on
        // isMRECSupported, and every other banner size passes.
        if (!allAdTypeCapabilities.contains(fetchOptions.adType)) {
            return false
        }

        val internalBannerOptions = fetchOptions.internalBannerOptions
        if (fetchOptions.adType == Constants.AdType.BANNER && internalBannerOptions?.bannerSize == BannerSize.MREC) {
            return isMRECSupported
        }

        return true
    }

    /**
     * Reads the lateinit adTransparencyConfiguration, so it must run only after init.
     */
    fun isAdTransparencyEnabledFor(adType: Constants.AdType): Boolean {
        return adTransparencyConfiguration.metadata.forNetworkAndFormat(network, adType)
    }

    /**
     * Used in init for adapters that do not wait for init completion, and in
     * validateVersionForMute once the start has finished for those that do. Before the version can
     * be read, marketingVersionSafely supplies "?".
     */
    open fun isIntegratedVersionBelowMinimum(): TriStateBoolean {
        // the comparison result is mapped by its position: first -> FALSE, second -> TRUE, third -> UNDEFINED
        return when (Utils.isSemVersionEqualOrGreaterThan(marketingVersionSafely, minimumSupportedVersion).ordinal) {
            0 -> TriStateBoolean.FALSE
            1 -> TriStateBoolean.TRUE
            2 -> TriStateBoolean.UNDEFINED
            else -> throw NoWhenBranchMatchedException()
        }
    }

}
