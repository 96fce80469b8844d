/*
 * Supplies the tracking id and timestamp, letting cachedId and a positive overrideTimestamp take
 * precedence over the values from the two tracking id utilities.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.FairBidTrackingIDsUtils
import com.fyber.fairbid.internal.OfferWallTrackingIdUtils

class TrackingIdHolder(
    private val fairBidTrackingIDsUtils: FairBidTrackingIDsUtils,
    private val offerWallTrackingIdUtils: OfferWallTrackingIdUtils
) : TrackingIdProvider {

    override var cachedId: Long? = null
    /**
     * Settings.privacy.trackingIdEnabled is read only on the first access of isEnabled, so later
     * changes to the setting are not seen.
     */
    private val enabledLazy = lazy { Settings.privacy.trackingIdEnabled }
    override val trackingId: Long
        get() = cachedId ?: fairBidTrackingIDsUtils.trackingId

    override val isEnabled: Boolean
        get() = enabledLazy.value

    override var overrideTimestamp: Long = -1

    override val timestamp: Long
        get() = if (overrideTimestamp <= 0) offerWallTrackingIdUtils.trackingId else overrideTimestamp
}
