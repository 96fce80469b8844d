// Stand-in for the ad SDK's test-suite models (the SDK is not part of this source): the placements the test suite
// finds in the SDK's configuration, their ad units and each unit's instances with the status of their last request, and the states the SDK
// posts about a request.
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants

data class Placement2(val name: String, val id: Int, val adType: Constants.AdType, val adUnits: List<AdUnit2>,
                      val isMrec: Boolean) {
    val placementId get() = id
}

data class AdUnit2(val id: Int, val adUnitName: String, val waterfallInstances: List<Instance>,
                   val programmaticInstances: List<Instance>, val nonTraditionalInstances: List<Instance>) {
    val adUnitId get() = id.toString()
}

data class Instance(val instanceId: String, val networkName: String, val status: InstanceStatus? = null,
                    val winningPrice: Double? = null)

enum class InstanceStatus {
    LOADING, LOAD_SUCCESS, LOAD_FAILURE, LOAD_TIMEOUT, UNKNOWN_ERROR, REQUESTING, FILL, NO_FILL, TIMEOUT, SKIPPED,
    CAPPED, ADAPTER_ERROR, UNSUPPORTED_AD_TYPE
}

/** The placements of the running SDK's configuration, by name, each with its ad unit's line items. */
class PlacementRegistry {
    fun findPlacement(name: String?) =
        ServiceLocator.instance.mediationConfig.placements.values.firstOrNull { it.name == name }?.let { placement ->
            val adUnit = placement.defaultAdUnit
            val lineItems = adUnit.networkModels.map { Instance(it.instanceId, it.name) }
            Placement2(placement.name, placement.id, placement.adType,
                       listOf(AdUnit2(adUnit.id, adUnit.name, lineItems, emptyList(), emptyList())), false)
        }

    companion object {
        private val instance = PlacementRegistry()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** A programmatic instance's load. */
class PmnLoadStatus(val networkName: String, val instanceId: String, val state: State) {
    enum class State { LOADING, SUCCESS, FAILURE, TIMEOUT, UNKNOWN_ERROR }
}

enum class AuctionFinishState { FILL, NO_FILL, FAILURE, TIMEOUT }
