// Stand-in for the ad SDK's ad-transparency framework (the SDK is not part of this source): the interceptor for
// Google Mobile Ads. When an ad activity resumes it extracts that ad's metadata and stores it for the instance it
// names, or else for the instance asked for last; an ad activity with nothing to read stores none.
package com.fyber.fairbid.adtransparency.interceptors

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.fyber.fairbid.AdActivityMetadataInterceptor
import com.fyber.fairbid.internal.Constants
import com.google.android.gms.ads.AdActivity

internal class GoogleAdActivityInterceptor :
    AdActivityMetadataInterceptor("GoogleAdActivityInterceptor", "GoogleAds"), Application.ActivityLifecycleCallbacks {
    private val requested = LinkedHashMap<String, Constants.AdType>()

    override fun getMetadataForInstanceInternal(adType: Constants.AdType, instanceId: String,
                                                callback: MetadataStore.MetadataCallback) {
        requested[instanceId] = adType
        super.getMetadataForInstanceInternal(adType, instanceId, callback)
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !is AdActivity) return
        val (instanceId, metadata) = extractMetadata(activity, lazy { requested.keys.toList() })
        val id = instanceId ?: requested.keys.lastOrNull() ?: return
        storeMetadataForInstance(requested[id] ?: Constants.AdType.UNKNOWN, id, metadata)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
