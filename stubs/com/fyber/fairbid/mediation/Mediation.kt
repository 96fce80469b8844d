// Stand-in for the FairBid SDK's mediation types (outside code): the ad networks, a network's answer to a request,
// the pool of started adapters, and the types the adapters are built with.
package com.fyber.fairbid.mediation

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel

enum class Network(val canonicalName: String, val marketingName: String, val consumeIabTcString: Boolean) {
    PLACEHOLDER("placeholder", "Placeholder", false)
}

class LocationProvider

class NetworkResult private constructor(builder: Builder) {
    val fetchResult = builder.fetchResult
    val networkModel = builder.networkModel
    val networkAdapter: NetworkAdapter? = builder.adapter
    val requestId = builder.requestId
    val pricingValue = builder.pricingValue
    val cpm = builder.cpm
    val extraInstanceData = builder.extraInstanceData
    val demandSource = builder.demandSource ?: builder.adapter.marketingName

    class Builder(val fetchResult: FetchResult, val networkModel: NetworkModel, val adapter: NetworkAdapter, val requestId: String) {
        var pricingValue = 0.0
        var cpm = 0.0
        var extraInstanceData: Map<String, Any?> = emptyMap()
        var demandSource: String? = null

        fun setPricingValue(value: Double) = apply { pricingValue = value }
        fun setCpm(value: Double) = apply { cpm = value }
        fun setExtraInstanceData(data: Map<String, Any?>) = apply { extraInstanceData = data }
        fun setDemandSource(source: String) = apply { demandSource = source }
        fun build() = NetworkResult(this)
    }
}
