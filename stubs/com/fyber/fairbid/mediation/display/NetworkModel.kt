// Stand-in for the FairBid SDK's line item (outside code): one network instance of an ad unit.
package com.fyber.fairbid.mediation.display

import com.fyber.fairbid.ConfigValues
import com.fyber.fairbid.internal.Constants

class NetworkModel(
    val name: String,
    val instanceId: String,
    val adType: Constants.AdType,
    val adUnitId: Int,
    val networkId: Int,
    val pricingValue: Double = 0.0,
    val networkType: Int = 0,
    val settings: ConfigValues? = null
) {
    fun isProgrammatic() = false

    fun startsOnInit() = true
}
