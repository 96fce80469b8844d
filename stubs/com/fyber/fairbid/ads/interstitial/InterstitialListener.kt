// Stand-in for the FairBid SDK's full-screen ad listeners (outside code): what the app hears of a placement's
// requests and shows.
package com.fyber.fairbid.ads.interstitial

import com.fyber.fairbid.ads.ImpressionData

interface FullscreenAdListener {
    fun onRequestStart(placementId: String, impressionId: String)
    fun onAvailable(placementId: String)
    fun onUnavailable(placementId: String)
    fun onShow(placementId: String, impressionData: ImpressionData?)
    fun onShowFailure(placementId: String, impressionData: ImpressionData?)
    fun onClick(placementId: String)
    fun onHide(placementId: String)
}

interface InterstitialListener : FullscreenAdListener
