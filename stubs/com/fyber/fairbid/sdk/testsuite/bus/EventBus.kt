// Stand-in for the FairBid SDK's test-suite event bus (outside code): no test-suite screen listens here.
package com.fyber.fairbid.sdk.testsuite.bus

import android.os.Handler
import android.os.Looper

object EventBus {
    @JvmStatic
    fun hasReceivers(eventId: Int) = false

    @JvmStatic
    val eventBusMainThread by lazy { Handler(Looper.getMainLooper()) }
}
