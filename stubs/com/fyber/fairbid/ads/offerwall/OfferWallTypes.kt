// Stand-in for the offer-wall SDK's public types (outside code): its listener, errors and options.
package com.fyber.fairbid.ads.offerwall

interface OfferWallListener {
    fun onShow(placementId: String?)
    fun onShowError(placementId: String?, error: OfferWallError)
    fun onClose(placementId: String?)
}

enum class OfferWallError { NULL_CONTEXT_REFERENCE }

class ShowOptions @JvmOverloads constructor(val closeOnRedirect: Boolean = false, val customParams: Map<String, String> = emptyMap())

class VirtualCurrencyRequestOptions(val currencyId: String? = null, val toastOnReward: Boolean = true)
