// Stand-in for the FairBid SDK's public full-screen ad API (outside code): interstitial and rewarded ads are requested,
// checked and shown through the SDK pieces (PlacementRequest, DisplayManager2) that ServiceLocator joins.
package com.fyber.fairbid.ads

import android.app.Activity
import com.fyber.fairbid.ServiceLocator
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.NetworkResult

enum class RequestFailure { NO_FILL, SKIPPED_NO_ACTIVITY, CANCELED, TIMEOUT, NOT_YET_REQUESTED, UNAVAILABLE, UNKNOWN, INTERNAL, CONFIGURATION_ERROR }

enum class PlacementType { BANNER, INTERSTITIAL, REWARDED }

// Options of a full-screen show
class ShowOptions

class OfferWallStartOptions(val appId: String, val areTokenApisEnabled: Boolean, val disableOperationalDispatchMechanism: Boolean)

// What is known of a shown or loaded ad
interface ImpressionData {
    val priceAccuracy: String?
    val netPayout: Double
    val currency: String?
    val countryCode: String?
    val demandSource: String?
    val impressionDepth: Int
    val creativeId: String?
    val impressionId: String?
    val renderingSdk: String?
    val renderingSdkVersion: String?
    val networkInstanceId: String?
    val placementType: Constants.AdType?
    val variantId: String?
}

// The impression of a network's ad
class NetworkImpressionData(result: NetworkResult) : ImpressionData {
    override val priceAccuracy: String? = null
    override val netPayout: Double = result.pricingValue / 1000
    override val currency: String? = "USD"
    override val countryCode: String? = null
    override val demandSource: String? = result.demandSource
    /**
     * In this stub impressionDepth is always 1, while the FairBid SDK reports how many impressions
     * of this placement type have been shown in the current session.
     */
    override val impressionDepth: Int = 1
    override val creativeId: String? = null
    override val impressionId: String? = result.requestId
    override val renderingSdk: String? = result.networkAdapter?.marketingName
    override val renderingSdkVersion: String? = result.networkAdapter?.marketingVersion
    override val networkInstanceId: String? = result.networkModel.instanceId
    override val placementType: Constants.AdType? = result.networkModel.adType
    override val variantId: String? = null
}

object Interstitial {
    @JvmStatic
    fun setInterstitialListener(listener: com.fyber.fairbid.ads.interstitial.InterstitialListener?) =
        ServiceLocator.instance.setListener(Constants.AdType.INTERSTITIAL, listener)

    @JvmStatic
    fun request(placementId: String) = ServiceLocator.instance.request(Constants.AdType.INTERSTITIAL, placementId)

    @JvmStatic
    fun isAvailable(placementId: String) = ServiceLocator.instance.isAvailable(Constants.AdType.INTERSTITIAL, placementId)

    @JvmStatic
    fun show(placementId: String, activity: Activity?) = ServiceLocator.instance.show(Constants.AdType.INTERSTITIAL, placementId, activity)

    @JvmStatic
    fun getImpressionData(placementId: String) = ServiceLocator.instance.impressionData(Constants.AdType.INTERSTITIAL, placementId)
}

object Rewarded {
    @JvmStatic
    fun setRewardedListener(listener: com.fyber.fairbid.ads.rewarded.RewardedListener?) =
        ServiceLocator.instance.setListener(Constants.AdType.REWARDED, listener)

    @JvmStatic
    fun request(placementId: String) = ServiceLocator.instance.request(Constants.AdType.REWARDED, placementId)

    @JvmStatic
    fun isAvailable(placementId: String) = ServiceLocator.instance.isAvailable(Constants.AdType.REWARDED, placementId)

    @JvmStatic
    fun show(placementId: String, activity: Activity?) = ServiceLocator.instance.show(Constants.AdType.REWARDED, placementId, activity)

    @JvmStatic
    fun getImpressionData(placementId: String) = ServiceLocator.instance.impressionData(Constants.AdType.REWARDED, placementId)
}
