// Stand-in for the ad SDK's analytics events of the test suite (the SDK and its analytics server are not part of
// this source): an event is written to the log when it is submitted.
package com.fyber.fairbid

import android.util.Log
import com.fyber.fairbid.internal.Constants

enum class EventType { TEST_SUITE_PLACEMENT_SCREEN_SHOWN }

class PlacementEventData(val placementName: String?, val adUnitId: Int?, val adType: Int, val placementId: Int,
                         val networkName: String?, val instanceId: String?) {
    var enabled = true

    override fun toString() = "placement $placementId, ad type $adType, enabled $enabled"
}

class Event(val type: EventType) {
    var placementData: PlacementEventData? = null
}

class EventFactory {
    fun createEvent(type: EventType) = Event(type)
}

/** Where events wait to be sent: the stand-in sends nowhere and logs them. */
class EventQueue {
    fun add(key: String, event: Event) {
        Log.i("FairBidEvents", "$key ${event.type}: ${event.placementData}")
    }
}

class TestSuiteAnalytics {
    val eventFactory = EventFactory()
    val eventQueue = EventQueue()
}

object EventSubmitter {
    fun submit(queue: EventQueue, event: Event, key: String, payload: Event, immediately: Boolean) =
        queue.add(key, payload)
}

object AdTypeConverter {
    fun toInt(adType: Constants.AdType) = adType.ordinal
}
