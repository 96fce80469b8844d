// Stand-in for the FairBid SDK's user sessions (outside code): requests and impressions per ad type; one session a
// process here.
package com.fyber.fairbid.sdk.session

import com.fyber.fairbid.internal.Constants
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class UserSessionTracker {
    class Session {
        val requests = ConcurrentHashMap<Constants.AdType, AtomicInteger>()
        val impressions = ConcurrentHashMap<Constants.AdType, AtomicInteger>()

        fun requestsFor(adType: Constants.AdType) = requests[adType]?.get() ?: 0

        fun impressionsFor(adType: Constants.AdType) = impressions[adType]?.get() ?: 0
    }

    val currentSession = Session()

    // One session per process here
    fun getSessionsTotallingAtLeastDuration(seconds: Int): Collection<Session> = listOf(currentSession)
}
