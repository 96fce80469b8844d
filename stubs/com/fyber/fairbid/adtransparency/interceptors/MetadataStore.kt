// Stand-in for the ad SDK's ad-transparency framework (the SDK is not part of this source): the store makes the
// interceptors, lets them watch the app's activities, and asks the network's interceptor for an ad's metadata.
package com.fyber.fairbid.adtransparency.interceptors

import android.app.Application
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.internal.Constants

class MetadataStore(application: Application) {
    interface MetadataCallback {
        fun onSuccess(report: MetadataReport)

        fun onError(error: MissingMetadataException)
    }

    private val interceptors: List<AbstractInterceptor> =
        listOf(GoogleAdActivityInterceptor().also { application.registerActivityLifecycleCallbacks(it) })

    fun getMetadata(network: String, adType: Constants.AdType, instanceId: String, callback: MetadataCallback) {
        val interceptor = interceptors.firstOrNull { it.network == network && it.wasInjected }
        if (interceptor == null) {
            callback.onError(MissingMetadataException.adNotInterceptedException)
        } else {
            interceptor.getMetadataForInstanceInternal(adType, instanceId, callback)
        }
    }
}
