/*
 * Loads one banner ad for a numeric placement id through the mediation request starter and shows
 * the ad network's banner view inside this FrameLayout. load checks its inputs, requestBanner
 * builds a MediationRequest, and addLoadListener waits on the resulting future; onLoadSuccess
 * stores the result in placementResult, and tryShowBanner displays it once the view is attached
 * and visible. notifyAdShown asks the display manager to display the result, attachDisplay records
 * currentShow, and attachBanner, posted to the task executor, adds the real banner view at a
 * calculated height. Atomic flags let load, display and destroy each succeed once per instance,
 * and destroy releases the wrapper only after the result future completes.
 */
package com.fyber.fairbid.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import com.fyber.FairBid
import com.fyber.fairbid.Analytics
import com.fyber.fairbid.BannerDisplayedListener
import com.fyber.fairbid.BannerHeightCalculator
import com.fyber.fairbid.DefaultImpressionData
import com.fyber.fairbid.DisplayManager
import com.fyber.fairbid.EventStreamBinder
import com.fyber.fairbid.ImpressionDataFactory
import com.fyber.fairbid.OnRequestStartedListener
import com.fyber.fairbid.PlacementRequestResult
import com.fyber.fairbid.PlacementShow
import com.fyber.fairbid.PlacementTracker
import com.fyber.fairbid.RequestStarter
import com.fyber.fairbid.TaskExecutor
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayEvent
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This class handles displaying a single banner ad on screen
 */
class BannerView : FrameLayout {

    /**
     * Runs the listeners that addLoadListener puts on request futures.
     */
    private val executor: ScheduledThreadPoolExecutor =
        ServiceLocator.executor()
    /**
     * Runs listener callbacks, banner attachment, layout updates and release work posted by this
     * class.
     */
    private val taskExecutor: TaskExecutor =
        ServiceLocator.taskExecutor()
    private val adController: DisplayManager =
        ServiceLocator.displayManager()
    private val mediationEventReporter: Analytics =
        ServiceLocator.analytics()
    private val clock: Utils.ClockHelper =
        ServiceLocator.clock()
    private val requestStarter: RequestStarter =
        ServiceLocator.requestStarter()
    private val userSessionTracker: UserSessionTracker =
        ServiceLocator.userSessionTracker()
    private val placementTracker: PlacementTracker =
        ServiceLocator.placementTracker()
    private val sizeCalculator: BannerHeightCalculator =
        ServiceLocator.heightCalculator()

    /**
     * Receives request start, load, error and click callbacks, all posted through taskExecutor;
     * when null, those callbacks do nothing.
     */
    var bannerListener: BannerListener? = null
    /**
     * Set once by destroy. load, the retry callback, attachDisplay and updateLayoutParams check
     * it.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Set by the first load, which makes every later load fail as a reuse. destroy also sets it
     * when no load ran. releaseBanner checks it before touching the lateinit mediationRequest.
     */
    private val loadStarted = AtomicBoolean(false)
    /**
     * Must parse as an Int before a request is made; load and requestBanner both check this.
     */
    private var placementId: String? = null
    /**
     * Completed only by onLoadSuccess. impressionData and tryShowBanner read it without waiting,
     * and destroy hangs the release on it.
     */
    private val placementResult: SettableFuture<PlacementRequestResult> = SettableFuture.create()
    /**
     * Switched from false to true once, by the first successful tryShowBanner, so display runs at
     * most once. setVisibility reports hide and show events only after that.
     */
    private val displayed = AtomicBoolean(false)
    /**
     * Assigned in requestBanner and replaced by the retry request when an automatic retry starts.
     */
    private lateinit var mediationRequest: MediationRequest
    /**
     * Set by attachDisplay. destroy, setVisibility and releaseBanner read its placementShow and
     * adDisplay.
     */
    private var currentShow: BannerShow? = null

    /**
     * Holds together the three values that the display manager passes to the display callback in
     * notifyAdShown.
     */
    private class BannerShow(
        val displayResult: DisplayResult,
        val placementShow: PlacementShow,
        val adDisplay: AdDisplay,
    )

    /**
     * Provides the impression data information for the current banner ad,
     * or an empty banner impression when no loaded result is available.
     *
     * @return [ImpressionData]
     */
    val impressionData: ImpressionData
        get() = FutureUtils.getOrDefault(placementResult, null)?.networkResult()?.let {
            // getOrDefault returns null while no result is set, and then the fallback below is
            // used: a BANNER impression with 0, null and "0".
            ImpressionDataFactory.create(it, it.pricingValue, userSessionTracker)
        } ?: DefaultImpressionData(PlacementType.BANNER, 0, null, "0")

    private var bannerWrapper: BannerWrapper? = null

    /**
     * Constructor for XML inflation. It loads only when the loadAdOnCreate attribute parses
     * strictly as true, meaning exactly "true" and not "True".
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs == null) return

        // Parse optional placement id and size so it can be loaded as a layout xml
        val loadAdOnCreate = attrs.getAttributeValue(null, "loadAdOnCreate")
        if (loadAdOnCreate.toBooleanStrictOrNull() == true) {
            val attrPlacementId = attrs.getAttributeValue(null, "placementId")
            // A non-numeric id, such as "abc", leaves placementId null, so load reports a
            // configuration error. "1234" is kept.
            if (attrPlacementId.toIntOrNull() != null) {
                placementId = attrPlacementId
            }

            val options = BannerOptions()
            // Matching ignores case, so "mrec" gives MREC. An unknown value falls back to SMART,
            // and a missing attribute leaves the options' own size unchanged.
            val size = attrs.getAttributeValue(null, "size")
                ?.let { sizeValue ->
                    when (sizeValue.uppercase()) {
                        "MREC" -> BannerSize.MREC
                        "SMART" -> BannerSize.SMART
                        else -> {
                            Logger.debug("BannerView - Banner size [$sizeValue] is not recognized, please use 'SMART' or 'MREC'.\n                                          \"|Using the default 'SMART' for this instance".trimMargin())
                            BannerSize.SMART
                        }
                    }
                }

            size?.let { options.withSize(it) }

            // A missing adaptive attribute keeps the value the options already hold.
            options.setAdaptive(attrs.getAttributeBooleanValue(null, "adaptive", options.internalOptions.isAdaptive))

            load(options)
        }
    }

    /**
     * Constructor for code. The id is stored as given and is checked only when load runs.
     */
    constructor(context: Context, placementId: String) : super(context) {
        this.placementId = placementId
    }

    /**
     * The style attribute is ignored; this delegates to the two-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs)

    /**
     * Whether this banner view has been destroyed
     */
    fun isDestroyed(): Boolean {
        return destroyed.get()
    }

    /**
     * Use this, whenever you want to destroy the banner view
     */
    fun destroy() {
        // compareAndSet makes repeated destroy calls no-ops. If a load started, the release is
        // queued on placementResult instead of running right away, so the wrapper is released
        // together with the result. If no load started, marking loadStarted rules out any later
        // request.
        if (destroyed.compareAndSet(false, true)) {
            if (loadStarted.get()) {
                mediationEventReporter.reportBannerDestroyed(mediationRequest, currentShow?.placementShow)
                placementResult.addListener({ _, _ ->
                    Logger.debug("BannerView - destroy - banner view: $this")
                    releaseBanner()
                }, taskExecutor)
                // Marks the placement state for this request's placement id with true.
                placementTracker.updatePlacementState(mediationRequest.placementId, true)
            } else {
                loadStarted.set(true)
            }
        }
    }

    /**
     * Call super and also tries to display the banner on screen
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // tryShowBanner displays only while attached and visible, and only once, so calling it on
        // both attach and detach is harmless.
        tryShowBanner()
    }

    /**
     * Call super and also tries to display the banner on screen
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tryShowBanner()
    }

    override fun setVisibility(visibility: Int) {
        // this.visibility still holds the old value because super runs last. VISIBLE to INVISIBLE
        // or GONE reports hidden, and INVISIBLE or GONE back to VISIBLE reports shown. Setting the
        // same value reports nothing.
        if (displayed.get()) {
            if (this.visibility == VISIBLE && visibility != VISIBLE) {
                when (visibility) {
                    INVISIBLE, GONE -> {
                        mediationEventReporter.reportBannerHidden(mediationRequest, currentShow?.placementShow)
                    }
                }
            } else if (((this.visibility == INVISIBLE) || (this.visibility == GONE)) && (visibility == VISIBLE)) {
                mediationEventReporter.reportBannerShown(mediationRequest, currentShow?.placementShow)
            }
        }

        super.setVisibility(visibility)
    }

    /**
     * Requests a banner ad for the placement ID. Each instance can be loaded only once.
     * @param bannerOptions Initial configuration for banner ad load
     */
    @JvmOverloads
    fun load(bannerOptions: BannerOptions = BannerOptions()) {
        // The checks run in order: SDK started, then placement id, then destroyed, then reuse.
        // Each failure goes to onLoadError and returns without throwing.
        if (!FairBid.assertStarted()) {
            Logger.error("BannerView - FairBid was not started yet. Please call FairBid.start()")
            onLoadError(BannerError("FairBid was not started yet", RequestFailure.INTERNAL))
            return
        }

        placementId?.let {
            if (it.toIntOrNull() == null) {
                Logger.error("BannerView - The placement id [$placementId] is invalid")
                onLoadError(BannerError("The provided placement id it invalid", RequestFailure.INTERNAL))
                return
            }
        } ?: run {
            Logger.error("BannerView - There was no proper placement id to request")
            onLoadError(BannerError("There was no proper placement id to request", RequestFailure.CONFIGURATION_ERROR))
            return
        }

        if (destroyed.get()) {
            Logger.error("BannerView - this BannerView instance has already been destroyed." +
                " Please use a new instance for a new banner load.")
            onLoadError(BannerError("Banner instance already destroyed", RequestFailure.INTERNAL))
            return
        }

        // compareAndSet lets only one of several concurrent load calls go on to request a banner.
        if (!loadStarted.compareAndSet(false, true)) {
            Logger.error("BannerView - this BannerView instance has already been used for loading." +
                " Please use a new instance for a new banner load.")
            onLoadError(BannerError("Reused banner instance for load", RequestFailure.INTERNAL))
            return
        }

        requestBanner(bannerOptions)
    }

    @Synchronized
    private fun tryShowBanner() {
        // Both the UI callbacks and onLoadSuccess call this method, on different threads. With no
        // result yet it does nothing, so an early attach just waits for onLoadSuccess to call it
        // again.
        FutureUtils.getOrDefault(placementResult, null)?.let { result ->
            if (isAttachedToWindow
                && visibility == VISIBLE
                && displayed.compareAndSet(false, true)
            ) {
                notifyAdShown(result)
            }
        }
    }

    private fun requestBanner(options: BannerOptions) {
        // load has already checked that the id parses, so the exception below is reached only
        // through an unchecked path.
        placementId?.toIntOrNull()
            ?.let { inputPlacementId ->
                mediationRequest = MediationRequest(Constants.AdType.BANNER, inputPlacementId, options).apply {
                    setRequestFromAdObject()
                    setInternalBannerOptions(copyBannerViewOptions(options).internalOptions)
                }

                // Reads mediationRequest when the callback fires, so after a retry the reported
                // request id is the retry's id. It returns null to fit the Void type.
                val onRequestStarted = OnRequestStartedListener<Int, Void> { startedPlacementId ->
                    taskExecutor.submit({
                        bannerListener?.onRequestStart(
                            startedPlacementId.toString(),
                            mediationRequest.requestId,
                        )
                    }, true)
                    null
                }

                // The second argument of startRequest is the retry callback. It swaps in the retry
                // request and starts it with null in place of a retry callback. If the view was
                // destroyed, it cancels the retry request instead.
                addLoadListener(
                    requestStarter
                        .startRequest(
                            mediationRequest,
                            { _, retryMediationRequest ->
                                if (!isDestroyed()) {
                                    mediationRequest = retryMediationRequest
                                    addLoadListener(
                                        requestStarter.startRequest(retryMediationRequest, null, onRequestStarted),
                                    )
                                } else {
                                    Logger.debug("BannerView - the banner was already destroyed, not performing the auto-retry.")
                                    retryMediationRequest.setCancelled(true)
                                }
                            },
                            onRequestStarted,
                        ),
                )

            }
            ?: throw IllegalArgumentException("The placement ID should contain only digits.")
    }

    private fun notifyAdShown(result: PlacementRequestResult) {
        // There are three display outcomes. Success with a wrapper whose view is available goes on
        // to attachDisplay. Success without such a view becomes an UNKNOWN error. A failed display
        // reports its own message and failure.
        adController.display(
                result,
                clock.currentTimeMillis,
                null,
            { displayResult, placementShow, adDisplay ->
                if (displayResult.isSuccess) {
                    val bannerWrapper = displayResult.bannerWrapper
                    if ((displayResult.isSuccess) &&
                            (bannerWrapper != null) &&
                            bannerWrapper.isViewAvailable()
                    ) {
                        val bannerShow = BannerShow(displayResult, placementShow, adDisplay)
                        attachDisplay(bannerShow, mediationRequest)
                    } else {
                        onLoadError(
                                BannerError(
                                "Something unexpected happened - The first 'display event' for this banner" +
                                " view ($this) was received but there's no BannerView associated to the load success" +
                                " from ${placementShow.networkModel()?.name ?: "[unknown]"} to be attached on screen",
                                RequestFailure.UNKNOWN,
                            ),
                        )
                    }
                } else {
                    onLoadError(
                            BannerError(
                            displayResult.errorMessage,
                            displayResult.fetchFailure,
                        ),
                    )
                }
            },
        )
    }

    /**
     * The wrapper is stored in the field before the task is posted. The task reads the field
     * again, so a releaseBanner that runs in between clears it and the attach is skipped.
     */
    private fun scheduleAttach(
        bannerWrapper: BannerWrapper?,
        mediationRequest: MediationRequest,
        adDisplay: AdDisplay,
        placementRequestResult: PlacementRequestResult,
    ) {
        if (bannerWrapper != null) {
            this.bannerWrapper = bannerWrapper
            taskExecutor.submit({
                // The wrapper may have been released in the meantime
                this.bannerWrapper?.let {
                    attachBanner(
                        it,
                        mediationRequest,
                        adDisplay,
                        placementRequestResult,
                    )
                } ?: Logger.error("BannerView - The banner doesn't exist anymore")
            }, true)
        } else {
            Logger.error("BannerView - There's an unknown issue with the banner")
        }
    }

    /**
     * Clearing the field first stops a pending scheduleAttach task. Cancelling the request makes a
     * running attachBanner call return early, and the child views are removed last.
     */
    private fun releaseBanner() {
        bannerWrapper?.let {
            bannerWrapper = null
            it.setSizeChangeListener(null)
            destroyWrapper(it, currentShow?.adDisplay)
        }

        if (loadStarted.get()) {
            mediationRequest.setCancelled(true)
        }

        removeAllViews()
    }

    /**
     * On a result, fill leads to onLoadSuccess and no fill to a NO_FILL error. A thrown error
     * becomes an INTERNAL error carrying its message.
     */
    private fun addLoadListener(bannerFuture: SettableFuture<PlacementRequestResult>) {
        bannerFuture.addListener({ result, error ->
            result?.let { placementRequestResult ->
                if (placementRequestResult.hasFill()) {
                    onLoadSuccess(placementRequestResult)
                } else {
                    onLoadError(BannerError("No fill", RequestFailure.NO_FILL))
                }
            }

            error?.let {
                onLoadError(BannerError(it.message, RequestFailure.INTERNAL))
            }
        }, executor)
    }

    /**
     * currentShow is recorded before the destroyed check, so releaseBanner can still find this
     * adDisplay. If the view is already destroyed, the wrapper is destroyed directly and never
     * attached.
     */
    private fun attachDisplay(bannerShow: BannerShow, mediationRequest: MediationRequest) {
        currentShow = bannerShow
        val adDisplay = bannerShow.adDisplay
        val displayResult = bannerShow.displayResult
        val bannerWrapper = displayResult.bannerWrapper
        // The view was destroyed before the banner could be attached: release the banner wrapper instead.
        if (isDestroyed() && (bannerWrapper != null)) {
            taskExecutor.submit({
                BannerView.destroyWrapper(bannerWrapper, adDisplay)
            }, true)
            return
        }

        scheduleAttach(
            bannerWrapper,
            mediationRequest,
            adDisplay,
            bannerShow.placementShow.placementRequestResult,
        )
        // The !! relies on load having checked placementId before any request could lead here.
        bindDisplayListeners(
            adDisplay,
            taskExecutor,
            placementId!!,
        )
    }

    private fun bindDisplayListeners(
        adDisplay: AdDisplay,
        taskExecutor: TaskExecutor,
        placementId: String,
    ) {
        // Clicks arrive on the task executor and reach the listener's onClick. Completion of the
        // displayed future is handed to BannerDisplayedListener.
        EventStreamBinder.subscribe(
            adDisplay.clickEventStream,
            taskExecutor,
            { _ -> bannerClicked(placementId) }
        )

        FutureUtils.addListener(
            adDisplay.adDisplayedListener,
            taskExecutor,
            BannerDisplayedListener(this, placementId)
        )
    }

    /**
     * Stores the result before calling tryShowBanner, because tryShowBanner reads it from the
     * future. The onLoad callback is posted separately.
     */
    fun onLoadSuccess(placementRequestResult: PlacementRequestResult) {
        placementResult.set(placementRequestResult)
        tryShowBanner()
        taskExecutor.submit(
            { bannerListener?.onLoad(placementId.toString()) },
            true,
        )
    }

    /**
     * A missing or non-numeric id is recorded as placement 0. For example, a null id gives
     * updateAdTypePlacementState(BANNER, 0, false).
     */
    private fun onLoadError(error: BannerError) {
        placementTracker.updateAdTypePlacementState(Constants.AdType.BANNER, placementId?.toIntOrNull() ?: 0, false)

        Logger.debug("BannerView - error occurred - failure ${error.failure} with message ${error.errorMessage}")
        taskExecutor.submit({ bannerListener?.onError(placementId.toString(), error) }, true)
    }

    private fun attachBanner(
        bannerWrapper: BannerWrapper,
        mediationRequest: MediationRequest,
        adDisplay: AdDisplay,
        placementRequestResult: PlacementRequestResult,
    ) {
        // Cancellation here comes from releaseBanner or a destroyed retry, and it completes the
        // displayed future with false.
        if (mediationRequest.isCancelled()) {
            adDisplay.adDisplayedListener.set(false)
            return
        }
        val realBannerView = bannerWrapper.getRealBannerView()
        if (realBannerView == null) {
            Logger.error("BannerView - The banner view is null")
            adDisplay.adDisplayedListener.set(false)
            return
        }
        Logger.debug("BannerView - Attaching the banner to the UI hierarchy")

        val viewParent = realBannerView.getParent()
        // An Android view can have only one parent, and addView throws if it already has one, so
        // the banner is first detached from wherever it is.
        if (viewParent != null) {
            Logger.debug("BannerView - The banner view has a parent, let's remove it from there...")
            (viewParent as ViewManager).removeView(realBannerView)
        }
        removeAllViews()

        // The calculator may return a smaller height. For example, original 250 px and calculated
        // 200 px sends a crop report with 250 px converted to dp, and the view is laid out 200 px
        // high.
        val originalHeight = bannerWrapper.getAdHeight()
        val calculatedHeight = sizeCalculator.calculateHeight(
            originalHeight,
            mediationRequest,
        )
        if (calculatedHeight < originalHeight) {
            val heightDp = sizeCalculator.screenUtils.pxToDp(originalHeight)
            sizeCalculator.cropReporter.reportCroppedHeight(
                heightDp,
                mediationRequest,
                placementRequestResult,
            )
        }
        // The width comes from the wrapper, the height is the calculated one, and the view is
        // centred in this layout.
        addView(realBannerView, LayoutParams(bannerWrapper.getAdWidth(), calculatedHeight, Gravity.CENTER))
        // Later size changes from the network are posted to the task executor. updateLayoutParams
        // ignores them after destroy.
        bannerWrapper.setSizeChangeListener { width, height ->
            taskExecutor.submit({
                updateLayoutParams(
                    realBannerView,
                    width,
                    height
                )
            }, true)
        }
        // The displayed future is completed with true before the wrapper is told the banner is
        // attached.
        adDisplay.adDisplayedListener.set(true)
        bannerWrapper.onBannerAttachedToView()
    }

    private fun updateLayoutParams(bannerView: View, width: Int, height: Int) {
        if (!isDestroyed()) {
            bannerView.layoutParams = LayoutParams(width, height, Gravity.CENTER)
        }
    }

    private fun bannerClicked(placementId: String) {
        bannerListener?.onClick(placementId)
    }

    companion object {
        @JvmStatic
        private fun destroyWrapper(bannerWrapper: BannerWrapper, adDisplay: AdDisplay?): Boolean {
            val destroyResult = bannerWrapper.destroyBanner(true)
            adDisplay?.displayEventStream?.sendEvent(DisplayEvent())
            return destroyResult
        }
    }
}
