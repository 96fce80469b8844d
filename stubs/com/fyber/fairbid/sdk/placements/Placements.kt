// Stand-in for the FairBid SDK's placements (outside code): the app's placements and the results of their requests.
// There is no FairBid dashboard here: a placement is made the first time the app requests its id, with one ad unit
// whose one line item is the stand-in network, and no auction URL.
package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.AdUnit
import com.fyber.fairbid.ImpressionsStore
import com.fyber.fairbid.PlacementRequestResult
import com.fyber.fairbid.Waterfall
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ConcurrentHashMap

class Placement(val id: Int, val name: String, val adType: Constants.AdType, val defaultAdUnit: AdUnit) {
    fun isCapped(store: ImpressionsStore) = false

    fun canFallbackToExchange() = false

    fun canFallbackToMediation() = true

    companion object {
        @JvmField
        val DUMMY_PLACEMENT = Placement(-1, "dummy", Constants.AdType.INTERSTITIAL, AdUnit.DUMMY)
    }
}

interface IPlacementsHandler {
    val networkModelsByNetwork: Map<String, List<NetworkModel>>
}

class PlacementsHandler(private val mediationConfig: MediationConfig) : IPlacementsHandler {
    private val results = ConcurrentHashMap<Pair<Int, Constants.AdType>, SettableFuture<PlacementRequestResult>>()

    fun placementFor(id: Int, adType: Constants.AdType): Placement = mediationConfig.placements.getOrPut(id) {
        val lineItem = NetworkModel(Network.PLACEHOLDER.canonicalName, id.toString(), adType, id, Network.PLACEHOLDER.ordinal)
        Placement(id, "placement $id", adType, AdUnit(id, "ad unit $id", "", listOf(lineItem)))
    }

    fun getPlacementForId(id: Int): Placement = mediationConfig.placements[id] ?: Placement.DUMMY_PLACEMENT

    fun setAuditResultFuture(placementId: Int, adType: Constants.AdType, future: SettableFuture<PlacementRequestResult>) {
        results[placementId to adType] = future
    }

    fun getAuditResultFuture(placementId: Int, adType: Constants.AdType) = results[placementId to adType]

    fun getAuditResultImmediately(adType: Constants.AdType, placementId: Int) =
        results[placementId to adType]?.takeIf { it.isDone }?.let { runCatching { it.get() }.getOrNull() }

    fun removeCachedPlacement(placementId: Int, adType: Constants.AdType) {
        results.remove(placementId to adType)
    }

    // Fills are not invalidated by other shows here
    fun removeInvalidatedFills(adType: Constants.AdType): Set<Int> = emptySet()

    override val networkModelsByNetwork: Map<String, List<NetworkModel>>
        get() = mediationConfig.placements.values.flatMap { it.defaultAdUnit.networkModels }.groupBy { it.name }
}

class WaterfallAuditResult(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val winner: NetworkResult?,
    val startTime: Long,
    val endTime: Long,
    val networkResults: List<NetworkResult>,
    val lineItems: List<Waterfall.LineItem>?
) {
    // The best fill of the waterfall's own line items
    val waterfallFill: NetworkResult?
        get() = networkResults.firstOrNull { result -> result.fetchResult.isSuccess && lineItems.orEmpty().any { it.networkModel == result.networkModel } }

    fun hasWaterfallFill() = waterfallFill != null
}
