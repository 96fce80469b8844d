// Stand-in for the FairBid SDK's types beside NetworkAdapter (outside code): adapter errors, a fetch's displayable
// result, the cached ad and the fetch constraints while an ad is on screen.
package com.fyber.fairbid.mediation.abstr

import com.fyber.fairbid.AdapterErrorReason
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure

class AdapterException(val reason: AdapterErrorReason) : Exception(reason.name)

interface CachedAd {
    val isAvailable: Boolean

    fun show(): AdDisplay
}

class DisplayableFetchResult private constructor(private val ad: CachedAd?, val fetchFailure: FetchFailure?) {
    constructor(cachedAd: CachedAd) : this(cachedAd, null)
    constructor(fetchFailure: FetchFailure) : this(null, fetchFailure)

    val isSuccess: Boolean
        get() = ad != null
    val cachedAd: CachedAd
        get() = ad!!
}

enum class FetchConstraintsWhileOnScreen { NONE, FULL_SCREEN_INSTANCE, BANNER_INSTANCE, ALL }
