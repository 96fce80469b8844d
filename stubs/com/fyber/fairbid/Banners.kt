// Stand-in for the FairBid SDK's banner helpers (outside code): the display of a banner view's result (the one
// DisplayManager2 shows), the main-thread task runner, the banner height limit, and the banner's impression.
package com.fyber.fairbid

import android.os.Handler
import android.os.Looper
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.NetworkImpressionData
import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.BannerView
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.Executor

// What a banner view's result is shown through: the running SDK's DisplayManager2, looked up at each show, so a
// banner view can be made before FairBid has started
class DisplayManager internal constructor(private val locator: ServiceLocator) {
    fun display(result: PlacementRequestResult, displayStartTime: Long, options: ShowOptions?, callback: DisplayCallback?) =
        locator.displayManager.showPlacementResult(result, displayStartTime, options, callback)
}

// Runs tasks on the main thread
class TaskExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(task: Runnable) {
        if (Looper.myLooper() == handler.looper) task.run() else handler.post(task)
    }

    fun submit(task: Runnable, onMainThread: Boolean) = execute(task)
}

// A banner is cut to the height of its size: 90 dp for smart banners, 250 dp for MREC
class BannerHeightCalculator(val screenUtils: ScreenUtils) {
    class CropReporter {
        fun reportCroppedHeight(heightDp: Int, request: MediationRequest, result: PlacementRequestResult) =
            Logger.debug("Banner - placement ${request.placementId}: the ad of $heightDp dp was cropped")
    }

    val cropReporter = CropReporter()

    fun calculateHeight(adHeightPx: Int, request: MediationRequest): Int {
        val limitDp = if (request.internalBannerOptions?.bannerSize == BannerSize.MREC) 250 else 90
        return minOf(adHeightPx, screenUtils.dpToPx(limitDp))
    }
}

// Tells the banner view's listener of the banner's impression
class BannerDisplayedListener(private val bannerView: BannerView, private val placementId: String) :
    SettableFuture.Listener<Boolean> {
    override fun onComplete(result: Boolean?, error: Throwable?) {
        if (result == true) bannerView.bannerListener?.onShow(placementId, bannerView.impressionData)
    }
}

object ImpressionDataFactory {
    @JvmStatic
    fun create(result: NetworkResult, pricingValue: Double?, userSessionTracker: UserSessionTracker): ImpressionData =
        NetworkImpressionData(result)
}

// The impression of a banner view that shows no ad
class DefaultImpressionData(placementType: PlacementType, override val netPayout: Double, override val currency: String?,
                            override val impressionId: String?) : ImpressionData {
    constructor(placementType: PlacementType, netPayout: Int, currency: String?, impressionId: String?) :
        this(placementType, netPayout.toDouble(), currency, impressionId)

    override val placementType = Constants.AdType.valueOf(placementType.name)
    override val priceAccuracy: String? = null
    override val countryCode: String? = null
    override val demandSource: String? = null
    override val impressionDepth = 0
    override val creativeId: String? = null
    override val renderingSdk: String? = null
    override val renderingSdkVersion: String? = null
    override val networkInstanceId: String? = null
    override val variantId: String? = null
}
