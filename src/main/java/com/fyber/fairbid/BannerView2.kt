/*
 * Hosts one mediated banner ad for a placement inside a FrameLayout and runs its whole life: show,
 * display, size updates, refresh, errors and destroy. show attaches the view to a popup container
 * and sends one display request. Results go through onDisplayEvent to handleDisplayResult, which
 * may set up a refresh timer, and then to replaceBanner, which swaps the wrapper and posts
 * updateBannerSize to attach the new ad view and destroy the old one. View changes run on
 * mainThreadExecutorService, while impression and refresh listeners run on
 * scheduledExecutorService, and AtomicBooleans keep the one-shot steps from running twice.
 * loadedFuture is completed by the first shown banner or by an error, and destroy and hide
 * requests wait for it.
 */
package com.fyber.fairbid

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.BannerDestroyedResult
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * At most one BannerWrapper is current at a time, held in banner, and every change to the view
 * tree is posted to mainThreadExecutorService.
 */
class BannerView2(
    activity: Activity,
    val placementId: Int,
    var mediationRequest: MediationRequest,
    val controller: BannerController,
    private val scheduledExecutorService: ScheduledExecutorService,
    private val mainThreadExecutorService: ExecutorService,
    private val displayManager: DisplayManager3,
    private val analyticsReporter: Analytics,
    private val activityProvider: ActivityProvider,
    private val bannerHeightCropCalculator: BannerHeightCalculator
) : FrameLayout(activity) {

    /**
     * Set once by destroy. From then on the size getters return WRAP_CONTENT, newly arriving
     * wrappers are destroyed instead of shown, and size changes and refresh ticks are ignored.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Makes requestBanner send at most one initial display request for this view.
     */
    private val showRequested = AtomicBoolean(false)
    /**
     * Decided on the first non-refresh display result. It controls whether impression listeners
     * are registered and whether destroy waits for a pending refresh result.
     */
    private val refreshEnabled = AtomicBoolean(false)
    /**
     * Set by the first show and cleared in onDestroyComplete. replaceContainer refuses to move the
     * view while it is false, and onDestroyComplete detaches only when it flips this flag back.
     */
    private val containerAttached = AtomicBoolean(false)

    /**
     * Cleared by destroy before the wrapper itself is destroyed, so the getters and
     * updateBannerSize no longer see it afterwards.
     */
    private var banner: BannerWrapper? = null
    private var displayState: BannerDisplayState? = null
    /**
     * The copy of mediationRequest built by the latest onRefreshTick. tryCancel and the options
     * setter also apply to it.
     */
    internal var refreshRequest: MediationRequest? = null
    internal var refreshTimer: RefreshTimer? = null
    /**
     * Kept so updateBannerSize can send the destroyed event for the replaced wrapper to that
     * wrapper's own AdDisplay. When it is null, the old wrapper is not destroyed there.
     */
    private var previousDisplayState: BannerDisplayState? = null
    /**
     * Assigned in show or replaceContainer. finishShow and hideOnLoaded read it unconditionally,
     * and a lateinit read before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var popupContainer: PopupContainer

    /**
     * Receives width and height on native size changes and on refresh swaps. destroy clears it.
     */
    var onSizeChangeListener: BannerWrapper.OnSizeChangeListener? = null

    /**
     * Filled by the refresh listeners in onRefreshTick. The refresh task takes its result at the
     * next interval and puts a new future in its place; after destroy, awaitDisplayResult reads it.
     */
    internal var refreshedDisplayBannerResultFuture: SettableFuture<BannerDisplayState> =
        SettableFuture.create()
    /**
     * Completed with null by finishShow after the first display, or by reportError. requestDestroy
     * and reportVisibility queue their work on it.
     */
    val loadedFuture: SettableFuture<Void> = SettableFuture.create()
    /**
     * Set by tryCancel. While it is set, reportError no longer forwards errors to the controller.
     */
    val waitingDestroy = AtomicBoolean(false)

    /**
     * Reading fails fast with IllegalStateException when the current request carries no banner
     * options.
     */
    var internalBannerOptions: InternalBannerOptions
        get() =
            if (mediationRequest.internalBannerOptions != null) {
                mediationRequest.internalBannerOptions!!
            } else {
                throw IllegalStateException(
                    "A banner request should contain banner options"
                )
            }
        /**
         * Only replaceContainer writes this. It updates both the current request and any refresh
         * request so they carry the same options.
         */
        private set(value) {
            mediationRequest.internalBannerOptions = value
            refreshRequest?.internalBannerOptions = value
        }

    // ************************************************************************/ //
    //  show flow
    // ************************************************************************/ //
    fun show(activity: Activity, popupContainer: PopupContainer) {
        // The first call wins. Later calls are ignored even if they pass a different container,
        // until onDestroyComplete resets the flag.
        if (containerAttached.compareAndSet(false, true)) {
            this.popupContainer = popupContainer
            // The fetch starts on the calling thread, while attaching to the container is posted
            // to the main thread.
            requestBanner()
            mainThreadExecutorService.execute {
                showInContainer(popupContainer, this, activity)
            }
        }
    }

    private fun showInContainer(
        currentContainer: PopupContainer,
        bannerView: BannerView2,
        activity: Activity
    ) {
        Logger.debug("BannerView - show - container: §" + currentContainer)

        // Uses the stored container, which show has just set to the same object as
        // currentContainer.
        bannerView.popupContainer.attach(bannerView, activity)
    }

    private fun attachContainer(
        currentContainer: PopupContainer,
        bannerView: BannerView2,
        currentActivity: Activity
    ) {
        // Take the banner view out of the previous container
        currentContainer.detach(bannerView)

        // Add it to the new container and show that one
        bannerView.popupContainer.attach(bannerView, currentActivity)
        bannerView.popupContainer.show(bannerView)

        // Tells the current wrapper it is in a view hierarchy again. Nothing happens if no banner
        // has been received yet.
        bannerView.banner?.onBannerAttachedToView()
    }

    fun requestBanner() {
        // A second call returns here, so the display callbacks below are registered only once.
        if (!showRequested.compareAndSet(false, true)) {
            return
        }

        // Success goes to onDisplayEvent and failure to onFetchError. adDisplayCallbacks shows the
        // banner once a foreground activity is available.
        displayManager.requestBannerDisplay(
            mediationRequest,
            DisplayCallback { displayResult, placementShow, adDisplay ->
                onDisplayEvent(this, displayResult, placementShow, adDisplay)
            },
            ErrorCallback { throwable -> onFetchError(this, throwable) },
            adDisplayCallbacks
        )
    }

    // ************************************************************************/ //
    //  display flow
    // ************************************************************************/ //
    fun makeVisible() {
        // The show is reported only when the view is not already VISIBLE. The change itself
        // happens later on the main thread, so two quick calls can both report.
        if (visibility != View.VISIBLE) {
            analyticsReporter.reportBannerShow(
                mediationRequest,
                displayState?.placementShow
            )

            mainThreadExecutorService.execute {
                makeVisibleNow(this)
            }
        }
    }

    private fun makeVisibleNow(bannerView: BannerView2) {
        bannerView.visibility = View.VISIBLE
    }

    // ************************************************************************/ //
    //  destroy flow
    // ************************************************************************/ //
    fun requestDestroy() {
        // The destroy is reported at once, but teardown waits for loadedFuture, so a view still
        // loading its first banner is torn down only after that load finishes or fails.
        analyticsReporter.reportBannerDestroy(
            mediationRequest,
            displayState?.placementShow
        )

        loadedFuture.addListener(
            { result, error ->
                onDestroyComplete(this@BannerView2, result, error)
            },
            mainThreadExecutorService
        )
    }

    /**
     * The container is shown before loadedFuture completes, so listeners queued by requestDestroy
     * or reportVisibility run against a container that is already shown.
     */
    private fun finishShow(bannerView: BannerView2) {
        bannerView.popupContainer.show(bannerView)
        bannerView.loadedFuture.set(null)
    }

    // ************************************************************************/ //
    //  visibility flow
    // ************************************************************************/ //
    fun reportVisibility(visible: Boolean) {
        if (visible) {
            analyticsReporter.reportBannerHide(
                mediationRequest,
                displayState?.placementShow
            )
        }

        // Whatever the flag, once loadedFuture completes the view is set GONE on the main thread.
        loadedFuture.addListener(
            { _, _ ->
                hideOnLoaded(this@BannerView2)
            },
            mainThreadExecutorService
        )
    }

    private fun hideOnLoaded(bannerView: BannerView2) {
        bannerView.visibility = View.GONE
        // Only a ViewPopupContainer is detached here. Other container types keep the view, which
        // stays hidden.
        if (bannerView.popupContainer is ViewPopupContainer) {
            (bannerView.popupContainer as ViewPopupContainer).detach(bannerView)
        }
    }

    // ************************************************************************/ //
    //  refresh flow
    // ************************************************************************/ //
    fun awaitDisplayResult() {
        // destroy calls this when refresh is on. A refresh fetch still in flight then delivers its
        // state to onRefreshResult, which destroys a successful wrapper.
        refreshedDisplayBannerResultFuture.addListener(
            { result, error ->
                onRefreshResult(this@BannerView2, result, error)
            },
            mainThreadExecutorService
        )
    }

    // ************************************************************************/ //
    //  internal helper
    // ************************************************************************/ //
    fun postLayoutUpdate() {
        // Only the first, non-refresh display result calls this, so it completes loadedFuture
        // exactly for the initial banner.
        mainThreadExecutorService.execute {
            finishShow(this)
        }
    }

    val adHeight: Int
        get() {
            // While a banner with a real view exists, the height comes from the crop calculator.
            // Otherwise it is WRAP_CONTENT (-2).
            if (!destroyed.get()) {
                val currentBanner = banner
                if (currentBanner != null && currentBanner.realBannerView != null) {
                    return bannerHeightCropCalculator.calculateHeight(currentBanner.adHeight, mediationRequest)
                }
            }
            return ViewGroup.LayoutParams.WRAP_CONTENT
        }

    val adWidth: Int
        get() {
            if (!destroyed.get()) {
                val currentBanner = banner
                val width: Int? = if (currentBanner == null) {
                    null
                } else if (currentBanner.isUsingFullWidth) {
                    (context as Activity?)?.window?.decorView?.rootView?.width
                } else {
                    currentBanner.adWidth
                }
                if (width != null) {
                    return width
                }
            }
            return ViewGroup.LayoutParams.WRAP_CONTENT
        }

    fun tryCancel(): Boolean {
        // Only the first call returns true and marks both requests cancelled. Later calls return
        // false and change nothing.
        val cancelled = waitingDestroy.compareAndSet(false, true)

        if (cancelled) {
            mediationRequest.isCancelled = true
            refreshRequest?.run { isCancelled = true }
        }

        return cancelled
    }

    fun destroy() {
        // Runs its body at most once, however many times it is called.
        if (destroyed.compareAndSet(false, true)) {
            onSizeChangeListener = null

            // The field is nulled before the wrapper is destroyed. The destroyed event goes to the
            // AdDisplay of the current display state.
            banner?.also {
                banner = null
                it.setSizeChangeListener(null)
                destroyBannerWrapper(it, displayState?.adDisplay)
            }

            mediationRequest.isCancelled = true

            val timer = refreshTimer
            if (timer != null) {
                // Marks the timer stopped and cancels the next run. cancel(false) lets a task that
                // is already running finish.
                timer.stopped = true
                timer.scheduledFuture?.cancel(false)

                // With refresh on, a fetch may still be pending, so its result is awaited and
                // destroyed.
                if (refreshEnabled.get()) {
                    awaitDisplayResult()
                }
            }

            // INVISIBLE keeps the view's layout space, unlike the GONE used by hideOnLoaded.
            visibility = View.INVISIBLE
        }
    }

    val placementShow: PlacementShow?
        get() = displayState?.placementShow

    fun replaceContainer(
        newInternalOptions: InternalBannerOptions,
        newPopupContainer: PopupContainer
    ): Boolean {
        // takeIf yields null until show has run, so a view that was never shown returns false and
        // changes nothing.
        val activity = (context as Activity?)
            ?.takeIf { containerAttached.get() }

        if (activity != null) {
            // The old container is captured before the field is overwritten, because
            // attachContainer runs later and reads the new container from the field.
            val oldContainer = popupContainer

            internalBannerOptions = newInternalOptions
            popupContainer = newPopupContainer

            mainThreadExecutorService.execute {
                attachContainer(
                    oldContainer,
                    this,
                    activity
                )
            }

            return true
        }

        return false
    }

    fun handleDisplayResult(
        newDisplayState: BannerDisplayState,
        request: MediationRequest
    ) {
        // The outgoing state is kept so updateBannerSize can route the old wrapper's destroyed
        // event to it.
        previousDisplayState = displayState
        displayState = newDisplayState

        val adDisplay = newDisplayState.adDisplay
        val wrapper = newDisplayState.displayResult.bannerWrapper

        // After destroy, the new wrapper is destroyed on the main thread and never shown.
        // displayState has still been updated.
        if (destroyed.get() && wrapper != null) {
            mainThreadExecutorService.execute {
                destroyWrapperAsync(
                    this,
                    wrapper,
                    adDisplay
                )
            }
            return
        }

        // Only the initial request sets up refresh and posts finishShow. Refresh results go
        // straight to replaceBanner.
        if (!request.isRefresh) {
            // Test suite requests never get a refresh timer.
            if (!request.isTestSuiteRequest) {
                // Refresh needs a positive interval and a refresh mode other than OFF
                val hasRefreshInterval = request.bannerRefreshInterval > 0
                val refreshNotOff =
                    request.internalBannerOptions?.refreshMode != BannerOptions.RefreshMode.OFF
                // For example, interval 30 with no options gives enabled, because null is not OFF.
                // Interval 0 gives disabled whatever the mode.
                refreshEnabled.set(hasRefreshInterval && refreshNotOff)

                if (refreshEnabled.get()) {
                    // MANUAL mode passes an interval of 0 to the counter and the task, and the
                    // timer is not started with schedule.
                    val refreshInterval =
                        if (request.internalBannerOptions?.refreshMode == BannerOptions.RefreshMode.MANUAL) {
                            0
                        } else {
                            request.bannerRefreshInterval
                        }
                    val refreshLimit = request.bannerRefreshLimit
                    val activityState = activityProvider.getActivityState()

                    val taskStateHandler = RefreshCounter(this, refreshInterval, refreshLimit)

                    // The mode is read from this view's mediationRequest, not from request.
                    // onDisplayEvent passes that same object, so both agree on that path.
                    val isManualRefresh =
                        mediationRequest.internalBannerOptions?.refreshMode == BannerOptions.RefreshMode.MANUAL

                    val refreshTask = RefreshTask(
                        activityState,
                        isManualRefresh,
                        this,
                        refreshInterval,
                        taskStateHandler,
                        refreshLimit,
                        scheduledExecutorService
                    )

                    if (isManualRefresh) {
                        refreshTimer = ManualRefreshTimer(refreshTask, taskStateHandler, scheduledExecutorService)
                    } else {
                        val timer = RefreshTimer(refreshTask, taskStateHandler, scheduledExecutorService)
                        refreshTimer = timer
                        // The first run happens after refreshInterval seconds; for example, 30
                        // gives a first tick 30 s after this point.
                        timer.schedule(refreshInterval.toLong(), TimeUnit.SECONDS)
                    }
                }
            }

            postLayoutUpdate()
        }

        replaceBanner(wrapper, request, adDisplay, newDisplayState.placementShow)
    }

    /**
     * Handle a new wrapper
     *
     * @param newWrapper A new wrapper that was returned or null if one wasn't created
     * @param request The request that generated this wrapper
     */
    fun replaceBanner(
        newWrapper: BannerWrapper?,
        request: MediationRequest,
        adDisplay: AdDisplay,
        placementShow: PlacementShow
    ) {
        // A null wrapper is only logged. The banner, the request and the timer state stay as they
        // were.
        if (newWrapper == null) {
            Logger.error("BannerView - There's an unknown issue with the banner")
        }
        else {
            // A new banner restarts the refresh cycle: the timer is unstopped and its counter
            // reset.
            refreshTimer?.run {
                stopped = false
                refreshCounter.reset()
            }

            val oldBanner = banner
            banner = newWrapper
            // Later refresh copies, cancellations and size calculations use the request that
            // produced the banner now shown.
            mediationRequest = request

            // The old wrapper is passed along so updateBannerSize can destroy it after the new one
            // is attached.
            mainThreadExecutorService.execute {
                updateBannerSize(this, request, adDisplay, placementShow, oldBanner)
            }

            if (refreshEnabled.get()) {
                // Each new banner adds a listener on its own request, so the next refresh fetch
                // starts when that request's impression store updates.
                registerImpressionListener()
            }
        }
    }

    /**
     * Starts a refresh fetch once the impression store gets updated.
     */
    fun registerImpressionListener() {
        // The listener runs on scheduledExecutorService, and onRefreshTick ignores its result and
        // error.
        mediationRequest.addImpressionStoreUpdatedListener(
            { result, error ->
                onRefreshTick(this, result, error)
            },
            scheduledExecutorService
        )
    }

    fun attachBannerView(
        wrapper: BannerWrapper,
        request: MediationRequest,
        adDisplay: AdDisplay,
        placementRequestResult: PlacementRequestResult,
    ) {
        // For a cancelled request, the ad is reported as not displayed and nothing is attached.
        if (request.isCancelled) {
            adDisplay.adDisplayedListener.set(false)
            return
        }

        val bannerView = wrapper.realBannerView ?: run {
            Logger.error("BannerView - The banner view is null")
            adDisplay.adDisplayedListener.set(false)
            return
        }

        Logger.debug("BannerView - Attaching the banner to the UI hierarchy")

        // An Android view may have only one parent, and addView throws if the child is still
        // attached elsewhere.
        bannerView.parent ?.also {
            Logger.debug("BannerView - The banner view has a parent, let's remove it from there...")
            (it as ViewManager).removeView(bannerView)
        }

        // Remove any ad that is being displayed
        removeAllViews()

        val adHeight = wrapper.adHeight
        // For example, if the ad is 250 px tall and the calculator allows 200 px, the view is laid
        // out at 200 px and the ad's full height is reported in dp.
        val displayHeight = bannerHeightCropCalculator.calculateHeight(adHeight, request)
        // Report when the banner has to be cropped to fit
        if (displayHeight < adHeight) {
            val heightInDp = bannerHeightCropCalculator.screenUtils.pxToDp(adHeight)
            bannerHeightCropCalculator.cropReporter.reportCroppedHeight(heightInDp, request, placementRequestResult)
        }

        addView(
            bannerView,
            FrameLayout.LayoutParams(
                wrapper.adWidth, displayHeight, Gravity.CENTER
            )
        )

        // The wrapper may report size changes from any thread. onViewSizeChanged moves them onto
        // the main thread.
        wrapper.setSizeChangeListener { width: Int, height: Int ->
            onViewSizeChanged(this, bannerView, width, height)
        }

        visibility = VISIBLE

        // Displayed is signalled only after the view is in the hierarchy and visible.
        adDisplay.adDisplayedListener.set(true)
        wrapper.onBannerAttachedToView()
    }

    // ************************************************************************/ //
    //  error flow
    // ************************************************************************/ //
    fun reportError(
        bannerError: BannerError
    ) {
        // An error still completes loadedFuture, so queued destroy and hide work runs.
        loadedFuture.set(null)

        if (!waitingDestroy.get()) {
            Logger.debug(
                "BannerView - error occurred - failure ${bannerError.failure} with message ${bannerError.errorMessage}"
            )
            mainThreadExecutorService.execute {
                controller.onBannerError(placementId, bannerError.failure)
            }
        }
    }

    private fun destroyWrapperAsync(
        bannerView: BannerView2,
        wrapper: BannerWrapper,
        adDisplay: AdDisplay
    ) {
        // Runs on the main thread when a wrapper arrives after destroy.
        destroyBannerWrapper(wrapper, adDisplay)
    }

    // ************************************************************************/ //
    //  refresh listeners
    // ************************************************************************/ //
    class FutureDisplayListener(
        private val future: SettableFuture<BannerDisplayState>
    ) : DisplayCallback {
        /**
         * Only stores the state in the future. Nothing is attached here.
         */
        override fun onDisplayResult(
            displayResult: DisplayResult,
            placementShow: PlacementShow,
            adDisplay: AdDisplay
        ) {
            Logger.debug(
                "BannerView - Banner request finished. Setting its result to be used on the next time interval"
            )
            future.set(
                BannerDisplayState(
                    displayResult = displayResult,
                    placementShow = placementShow,
                    adDisplay = adDisplay
                )
            )
        }
    }

    class FutureErrorListener(
        private val future: SettableFuture<BannerDisplayState>
    ) : ErrorCallback {

        /**
         * Fails the shared future with the fetch's throwable instead of reporting a banner error.
         */
        override fun onFailure(throwable: Throwable) {
            Logger.debug(
                ("BannerView - Banner request finished with an error - ${throwable.message}\n" +
                        "                        |Setting its result to be used on the next time interval")
                    .trimMargin()
            )

            future.setException(throwable)
        }
    }

    /**
     * Immutable bundle of the display result, the placement show and the AdDisplay that belong to
     * one fetch.
     */
    class BannerDisplayState(
        val displayResult: DisplayResult,
        val placementShow: PlacementShow,
        val adDisplay: AdDisplay
    )

    // ************************************************************************/ //
    //  display callbacks
    // ************************************************************************/ //
    private val adDisplayCallbacks =
        ActivityRequestHandler(
            controller,
            displayManager
        )

    /**
     * Shared by the initial request and refresh requests to display the banner once an activity is
     * available.
     */
    class ActivityRequestHandler(
        private val controller: BannerController,
        private val displayManager: DisplayManager3
    ) : ActivityRequestCallback {
        override fun onActivityAvailable(
            activityProvider: ActivityProvider,
            mediationRequest: MediationRequest
        ) {
            // When a foreground activity exists, the banner is displayed in it at once.
            activityProvider.foregroundActivity?.also {
                controller.displayBanner(
                    it,
                    mediationRequest,
                    displayManager
                )
            } ?: run {
                Logger.warn(
                    "The foreground activity was null. Waiting for a new resumed activity to show the banner."
                )

                // Otherwise a one-shot listener waits for a resumed, non-null activity.
                activityProvider.addActivityListener(
                    object : ActivityProvider.ActivityListener {
                        override fun onActivityResumed(activityProvider: ContextReference, activity: Activity?) {
                            activity?.also {
                                // The listener removes itself before displaying, so later resumes
                                // do not display the banner again.
                                activityProvider.activityListeners.remove(this)

                                controller.displayBanner(
                                    activity,
                                    mediationRequest,
                                    displayManager
                                )
                            }
                        }
                    }
                )
            }
        }
    }

    companion object {

        @JvmStatic
        fun destroyBannerWrapper(wrapper: BannerWrapper, adDisplay: AdDisplay?): Boolean {
            val destroyed = wrapper.destroyBanner(true)
            adDisplay?.displayEventStream?.sendEvent(
                BannerDestroyedResult()
            )
            return destroyed
        }

        /**
         * Runs on the main thread after replaceBanner. It attaches the current banner, which may
         * already be newer than the one replaceBanner stored. If a different old wrapper and a
         * previous state exist, it destroys the old wrapper and reapplies the new layout size.
         */
        fun updateBannerSize(
            bannerView: BannerView2,
            request: MediationRequest,
            adDisplay: AdDisplay,
            placementShow: PlacementShow,
            wrapper: BannerWrapper?
        ) {
            // Stays false only when there is no current banner, or when an old wrapper exists
            // without a previous display state. Both cases end with the error log below.
            var handled = false

            val currentBanner = bannerView.banner
            if (currentBanner != null) {
                bannerView.attachBannerView(
                    currentBanner,
                    request,
                    adDisplay,
                    placementShow.placementRequestResult
                )

                // The first banner has no old wrapper, and a same-wrapper update is not destroyed.
                // Both fall to the else branch.
                if (wrapper != null && currentBanner !== wrapper) {
                    val previousState = bannerView.previousDisplayState
                    if (previousState != null) {
                        destroyBannerWrapper(wrapper, previousState.adDisplay)

                        var resized = false
                        val realBannerView = currentBanner.realBannerView
                        if (realBannerView != null) {
                            val width = currentBanner.adWidth
                            val adHeight = currentBanner.adHeight
                            val calculator = bannerView.bannerHeightCropCalculator
                            // This uses bannerView.mediationRequest, which replaceBanner has
                            // already set to request.
                            val height = calculator.calculateHeight(adHeight, bannerView.mediationRequest)
                            if (height < adHeight) {
                                val heightInDp = calculator.screenUtils.pxToDp(adHeight)
                                calculator.cropReporter.reportCroppedHeight(
                                    heightInDp,
                                    bannerView.mediationRequest,
                                    placementShow.placementRequestResult
                                )
                            }

                            Logger.debug("updating Banner LayoutParams with new width: $width and height: $height")
                            realBannerView.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
                            realBannerView.requestLayout()

                            // Resized stays false without a listener, which leads to the error log
                            // below even though the layout params were applied.
                            val listener = bannerView.onSizeChangeListener
                            if (listener != null) {
                                listener.onSizeChange(width, height)
                                resized = true
                            }
                        }

                        if (!resized) {
                            Logger.error("BannerView - The banner doesn't exist anymore")
                        }
                        handled = true
                    }
                } else {
                    Logger.error("BannerView - There's no old banner to destroy")
                    handled = true
                }
            }

            if (!handled) {
                Logger.error("BannerView - The banner doesn't exist anymore")
            }
        }

        /**
         * Any fetch throwable becomes an UNKNOWN failure that carries its message.
         */
        fun onFetchError(bannerView: BannerView2, error: Throwable) {
            bannerView.reportError(
                BannerError(
                    error.message,
                    RequestFailure.UNKNOWN
                )
            )
        }

        fun onViewSizeChanged(bannerView: BannerView2, view: View, width: Int, height: Int) {
            bannerView.mainThreadExecutorService.execute {
                onNativeSizeChange(
                    bannerView,
                    view,
                    width,
                    height
                )
            }
        }

        fun onNativeSizeChange(
            bannerView: BannerView2,
            view: View,
            width: Int,
            height: Int
        ) {
            // Size changes that arrive after destroy are dropped.
            if (!bannerView.destroyed.get()) {
                view.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
                bannerView.onSizeChangeListener?.onSizeChange(width, height)
            }
        }

        /**
         * A success with a wrapper whose view is available is shown. A success without one becomes
         * an UNKNOWN error, and a failure reports the result's own message and failure.
         */
        fun onDisplayEvent(
            bannerView: BannerView2,
            displayResult: DisplayResult,
            placementShow: PlacementShow,
            adDisplay: AdDisplay
        ) {
            if (displayResult.isSuccess) {
                if (displayResult.isSuccess && displayResult.bannerWrapper != null && displayResult.bannerWrapper.isViewAvailable) {
                    bannerView.handleDisplayResult(
                        BannerDisplayState(displayResult, placementShow, adDisplay),
                        bannerView.mediationRequest
                    )
                } else {
                    val networkName = placementShow.getNetworkModel()?.name ?: "[unknown]"

                    val bannerError =
                        BannerError(
                            "Something unexpected happened - The first '" +
                                    "display event' for this banner view ($bannerView) was " +
                                    "received but there's no BannerView associated to the load " +
                                    "success from $networkName to be attached on screen",
                            RequestFailure.UNKNOWN
                        )

                    bannerView.reportError(bannerError)
                }
            } else {
                val message = displayResult.errorMessage
                val failure =
                    displayResult.fetchFailure

                bannerView.reportError(
                    BannerError(
                        message,
                        failure
                    )
                )
            }
        }

        /**
         * Runs on the main thread once loadedFuture completes. The compare-and-set keeps the
         * container from being detached twice.
         */
        fun onDestroyComplete(bannerView: BannerView2, result: Void?, error: Throwable?) {
            if (bannerView.containerAttached.compareAndSet(true, false)) {
                Logger.debug("BannerView - destroy - hide container: " + bannerView.popupContainer)
                bannerView.popupContainer.detach(bannerView)
            }
            Logger.debug("BannerView - destroy - banner view: $bannerView")
            bannerView.destroy()
        }

        /**
         * Copies the current request, marks the copy as a refresh and fetches with it. The outcome
         * lands in the shared future instead of reaching handleDisplayResult directly.
         */
        fun onRefreshTick(bannerView: BannerView2, result: Boolean?, error: Throwable?) {
            Logger.debug("BannerView - About to perform a new banner fetch refresh")

            if (bannerView.destroyed.get()) {
                Logger.debug("BannerView - The banner has already been destroyed, not proceeding with the refresh...")
            } else {
                val refreshMediationRequest =
                    MediationRequest(bannerView.mediationRequest)

                bannerView.refreshRequest = refreshMediationRequest
                refreshMediationRequest.setRefresh()

                bannerView.displayManager.requestBannerDisplay(
                    refreshMediationRequest,
                    FutureDisplayListener(bannerView.refreshedDisplayBannerResultFuture),
                    FutureErrorListener(bannerView.refreshedDisplayBannerResultFuture),
                    bannerView.adDisplayCallbacks
                )
            }
        }

        /**
         * Reached only after destroy. A successful refresh wrapper is destroyed, while failures
         * and null states are ignored.
         */
        fun onRefreshResult(bannerView: BannerView2, refreshedDisplayState: BannerDisplayState?, error: Throwable?) {
            if (refreshedDisplayState != null) {
                val refreshedDisplayResult = refreshedDisplayState.displayResult

                if (refreshedDisplayResult.isSuccess) {
                    Logger.debug(
                        "BannerView - The auction is finished but the banner should not be refreshed -" +
                                " destroying it."
                    )

                    refreshedDisplayResult.bannerWrapper?.run {
                        destroyBannerWrapper(this, refreshedDisplayState.adDisplay)
                    }
                }
            }
        }
    }
}
