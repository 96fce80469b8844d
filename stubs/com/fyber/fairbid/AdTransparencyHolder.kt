// Stand-in for the ad SDK's ad-transparency settings (the SDK is not part of this source): metadata is captured
// for the full-screen formats of every network.
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants

class AdTransparencyHolder {
    class Metadata {
        fun forNetworkAndFormat(network: String, adType: Constants.AdType) =
            adType == Constants.AdType.INTERSTITIAL || adType == Constants.AdType.REWARDED
    }

    val metadata = Metadata()

    companion object {
        val instance = AdTransparencyHolder()
    }
}
