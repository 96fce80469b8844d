// Stand-in for the FairBid SDK's settings per ad type (outside code): none is set, so each caller's default holds.
package com.fyber.fairbid.mediation.config

import com.fyber.fairbid.ConfigValues

class SdkConfiguration {
    private val interstitial = ConfigValues()
    private val rewarded = ConfigValues()
    private val banner = ConfigValues()

    fun interstitial() = interstitial
    fun rewarded() = rewarded
    fun banner() = banner
}

class MediateEndpointHandler
