// Stand-in for the FairBid SDK's ad screenshot reporter (outside code); the stand-in's screenshot rules are off.
package com.fyber.fairbid.mediation.analytics

import android.app.Activity
import android.view.View
import com.fyber.fairbid.PlacementShow
import com.fyber.fairbid.ScreenshotTrigger
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.NetworkAdapter

interface IAdImageReporter {
    fun fireFullscreenAdScreenshotCaptureWithDelay(
        activity: Activity, adapter: NetworkAdapter, adType: Constants.AdType, triggerSetting: Any?, sharedSetting: Any?,
        captureSetting: Any?, trigger: ScreenshotTrigger, placementShow: PlacementShow, delay: Long
    ) = Logger.debug("No screenshot service: ${adapter.marketingName} $trigger")

    fun fireFullscreenAdScreenshotCaptureWithDelay(
        activityProvider: ActivityProvider, adapter: NetworkAdapter, adType: Constants.AdType, triggerSetting: Any?, sharedSetting: Any?,
        captureSetting: Any?, trigger: ScreenshotTrigger, placementShow: PlacementShow, delay: Long
    ) = Logger.debug("No screenshot service: ${adapter.marketingName} $trigger")

    fun fireBannerAdScreenshotCaptureWithDelay(
        adapter: NetworkAdapter, adView: View, triggerSetting: Any?, sharedSetting: Any?, captureSetting: Any?,
        trigger: ScreenshotTrigger, placementShow: PlacementShow, delay: Long
    ) = Logger.debug("No screenshot service: ${adapter.marketingName} $trigger")
}
