// Stand-in for the FairBid SDK's ad transparency settings (outside code): screenshots and metadata are off, as there is
// no screenshot service here.
package com.fyber.fairbid.sdk.configs.adtransparency

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network

class AdTransparencyConfiguration {
    class Rule {
        val clickEnabled = false
        val impressionEnabled = false
        val clickDelay = 0L
        val impressionDelay = 0L
        val captureSetting: Any? = null
    }

    class Screenshots {
        val clickSetting: Any? = null
        val impressionSetting: Any? = null
        val sharedSetting: Any? = null

        fun ruleFor(network: Network, adType: Constants.AdType) = Rule()
    }

    class Metadata {
        fun forNetworkAndFormat(network: Network, adType: Constants.AdType) = false
    }

    val screenshots = Screenshots()
    val metadata = Metadata()
}
