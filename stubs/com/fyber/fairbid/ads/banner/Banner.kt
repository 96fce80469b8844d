// Stand-in for the FairBid SDK's public banner API (outside code): a banner's options, its listener and its errors.
package com.fyber.fairbid.ads.banner

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions

class BannerOptions {
    enum class RefreshMode { OFF, MANUAL, AUTO }

    var internalOptions = InternalBannerOptions()
        private set

    fun withSize(size: BannerSize) = apply { internalOptions = InternalBannerOptions(size, internalOptions.isAdaptive) }

    fun setAdaptive(adaptive: Boolean) = apply { internalOptions = InternalBannerOptions(internalOptions.bannerSize, adaptive) }
}

// The options a banner view's request keeps, apart from later changes to the app's object
fun copyBannerViewOptions(options: BannerOptions) = BannerOptions().withSize(options.internalOptions.bannerSize)
    .setAdaptive(options.internalOptions.isAdaptive)

class BannerError(val errorMessage: String?, val failure: RequestFailure?) {
    override fun toString() = "BannerError($failure: $errorMessage)"
}

interface BannerListener {
    fun onRequestStart(placementId: String, requestId: String) {}

    fun onLoad(placementId: String)

    fun onError(placementId: String, error: BannerError)

    fun onShow(placementId: String, impressionData: ImpressionData) {}

    fun onClick(placementId: String) {}
}
