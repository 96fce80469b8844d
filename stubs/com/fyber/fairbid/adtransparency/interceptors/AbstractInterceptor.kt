// Stand-in for the ad SDK's ad-transparency framework (the SDK is not part of this source): an interceptor captures
// the creative metadata of one network's ads and answers the store's requests for it.
package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.internal.Constants

abstract class AbstractInterceptor {
    abstract val network: String

    abstract val wasInjected: Boolean

    abstract fun getMetadataForInstanceInternal(adType: Constants.AdType, instanceId: String,
                                                callback: MetadataStore.MetadataCallback)

    abstract fun storeMetadataForInstance(adType: Constants.AdType, instanceId: String, metadata: String?)
}
