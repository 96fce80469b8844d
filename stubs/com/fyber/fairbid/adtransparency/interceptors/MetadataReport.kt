// Stand-in for the ad SDK's ad-transparency framework (the SDK is not part of this source): captured metadata.
package com.fyber.fairbid.adtransparency.interceptors

class MetadataReport(val creativeId: String?, val metadata: String)
