// Stand-in for the FairBid SDK's public full-screen ad API (outside code): interstitial and rewarded ads are requested,
// checked and shown through the SDK pieces (PlacementRequest, DisplayManager2) that ServiceLocator joins.
package com.fyber.fairbid.ads

import android.app.Activity
import com.fyber.fairbid.ServiceLocator
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.NetworkResult

enum class RequestFailure { NO_FILL, SKIPPED_NO_ACTIVITY, CANCELED, TIMEOUT, NOT_YET_REQUESTED, UNAVAILABLE, UNKNOWN, INTERNAL }

// Options of a full-screen show
class ShowOptions

class OfferWallStartOptions(val appId: String, val areTokenApisEnabled: Boolean, val disableOperationalDispatchMechanism: Boolean)

// What is known of a shown or loaded ad
class ImpressionData(result: NetworkResult) {
    val priceAccuracy: String? = null
    val netPayout: Double = result.pricingValue / 1000
    val currency: String? = "USD"
    val countryCode: String? = null
    val demandSource: String? = result.demandSource
    val impressionDepth: Int = 1
    val creativeId: String? = null
    val impressionId: String? = result.requestId
    val renderingSdk: String? = result.networkAdapter?.marketingName
    val renderingSdkVersion: String? = result.networkAdapter?.marketingVersion
    val networkInstanceId: String? = result.networkModel.instanceId
    val placementType: Constants.AdType? = result.networkModel.adType
    val variantId: String? = null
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
