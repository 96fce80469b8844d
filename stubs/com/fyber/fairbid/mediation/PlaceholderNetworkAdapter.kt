// Stand-in for an ad network behind FairBid (outside code): it fills every fetch at once with a plain placeholder ad,
// a full-screen view over the activity, or for a banner a small view that the banner view shows. A click on it is a
// click; its Close button ends it, with the reward of a rewarded ad. It keeps what it was told of its user at its last
// fetch.
package com.fyber.fairbid.mediation

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class PlaceholderNetworkAdapter(
    context: Context, activityProvider: ActivityProvider, clockHelper: Utils.ClockHelper, fetchResultFactory: FetchResult.Factory,
    adImageReporter: IAdImageReporter, screenUtils: ScreenUtils, executorService: ScheduledExecutorService, uiThreadExecutorService: ExecutorService,
    locationProvider: LocationProvider, genericUtils: Utils, deviceUtils: DeviceUtils, fairBidListenerHandler: FairBidListenerHandler,
    placementsHandler: IPlacementsHandler, onScreenAdTracker: OnScreenAdTracker, user: IUser
) : NetworkAdapter(
    context, activityProvider, clockHelper, fetchResultFactory, adImageReporter, screenUtils, executorService, uiThreadExecutorService,
    locationProvider, genericUtils, deviceUtils, fairBidListenerHandler, placementsHandler, onScreenAdTracker, user
) {
    override val permissions = emptyList<String>()
    override val activities = emptyList<String>()
    override val areCredentialsAvailable = true
    override val credentialsInfo = emptyList<String>()
    override val iconResource = 0
    override val marketingVersion = "1.0"
    override val minimumSupportedVersion = "1.0"
    override val network = Network.PLACEHOLDER
    override val allAdTypeCapabilities: EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.BANNER, Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED)
    override val isOnBoard = true
    var fetchedForChild: Boolean? = null
        private set
    var fetchedWithoutAdvertisingId: Boolean? = null
        private set
    var gdprConsent = -1
        private set

    override fun onInit() {}

    override fun onStart() {}

    override fun muteAdsOnStart(shouldMute: Boolean) {}

    override fun setGdprConsent(consent: Int) {
        gdprConsent = consent
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        fetchedForChild = user.isChild
        fetchedWithoutAdvertisingId = isAdvertisingIdDisabled
        return SettableFuture.create<DisplayableFetchResult>().apply { set(DisplayableFetchResult(PlaceholderAd(fetchOptions.adType))) }
    }

    private inner class PlaceholderAd(private val adType: Constants.AdType) : CachedAd {
        @Volatile
        private var shown = false
        override val isAvailable
            get() = !shown

        override fun show(): AdDisplay {
            shown = true
            val display = AdDisplay()
            if (adType == Constants.AdType.BANNER) {
                display.displayEventStream.sendEvent(DisplayResult(true, null, PlaceholderBanner(display)))
                return display
            }
            val activity = activityProvider.foregroundActivity
            if (activity == null) {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY)
                return display
            }
            activity.runOnUiThread {
                val ad = FrameLayout(activity)
                ad.tag = "placeholder_ad"
                ad.setBackgroundColor(Color.DKGRAY)
                ad.setOnClickListener { display.clickEventStream.sendEvent(true) }
                val text = TextView(activity)
                text.text = "Ad"
                text.textSize = 48f
                text.setTextColor(Color.WHITE)
                ad.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                val close = Button(activity)
                close.tag = "placeholder_close"
                close.text = "Close"
                close.setOnClickListener {
                    (ad.parent as ViewGroup).removeView(ad)
                    if (adType == Constants.AdType.REWARDED) display.rewardListener.set(true)
                    display.closeListener.set(true)
                }
                ad.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
                activity.addContentView(ad, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                display.displayEventStream.sendEvent(DisplayResult.SUCCESS)
                display.adDisplayedListener.set(true)
            }
            return display
        }
    }

    // A banner of 320 x 50 dp that says "Ad"; the banner view adds it where it shows
    private inner class PlaceholderBanner(private val display: AdDisplay) : BannerWrapper {
        private val density = context.resources.displayMetrics.density
        private var view: View? = null

        override fun getRealBannerView(): View = view ?: TextView(context).also {
            it.tag = "placeholder_banner"
            it.text = "Ad"
            it.gravity = Gravity.CENTER
            it.setBackgroundColor(Color.DKGRAY)
            it.setTextColor(Color.WHITE)
            it.setOnClickListener { display.clickEventStream.sendEvent(true) }
            view = it
        }

        override fun getAdWidth() = (320 * density).toInt()

        override fun getAdHeight() = (50 * density).toInt()

        override fun isViewAvailable() = true

        override fun isUsingFullWidth() = false

        override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {}

        override fun destroyBanner(removeView: Boolean): Boolean {
            view?.let { if (removeView) (it.parent as? ViewGroup)?.removeView(it) }
            view = null
            return true
        }

        override fun onBannerAttachedToView() {}
    }
}
