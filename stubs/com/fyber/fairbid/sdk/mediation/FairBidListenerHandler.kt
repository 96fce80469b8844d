// Stand-in for the FairBid SDK's internal listener of adapter events (outside code).
package com.fyber.fairbid.sdk.mediation

import android.os.Handler
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter

interface FairBidListenerHandler {
    fun onAdapterTakingTooLongToStart(adapter: NetworkAdapter, startTimeoutMs: Long) =
        Logger.warn("${adapter.marketingName} has not started after $startTimeoutMs ms")
}
