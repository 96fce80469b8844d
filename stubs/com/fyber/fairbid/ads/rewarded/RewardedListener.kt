// Stand-in for the FairBid SDK's rewarded ad listener (outside code): an interstitial's callbacks and the completion.
package com.fyber.fairbid.ads.rewarded

import com.fyber.fairbid.ads.interstitial.FullscreenAdListener

interface RewardedListener : FullscreenAdListener {
    fun onCompletion(placementId: String, userRewarded: Boolean)
}
