// Stand-in for the ad SDK's ad-transparency error (the SDK is not part of this source): no metadata for an ad.
package com.fyber.fairbid.adtransparency.common

class MissingMetadataException(message: String) : Exception(message) {
    companion object {
        @JvmField
        val adNotInterceptedException = MissingMetadataException("The ad was not intercepted")
    }
}
