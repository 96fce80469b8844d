// Stand-in for the ad SDK's test-suite event bus (the SDK is not part of this source): the SDK posts what a request
// does to the main thread, where each receiver registered for the message's id gets it.
package com.fyber.fairbid.sdk.testsuite.bus

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

object EventBus {
    private val receivers = ConcurrentHashMap<Int, MutableSet<Handler.Callback>>()

    val eventBusMainThread: Handler
        get() = Handler(Looper.getMainLooper()) { message ->
            receivers[message.what].orEmpty().forEach { it.handleMessage(message) }
            true
        }

    fun registerReceiver(what: Int, receiver: Handler.Callback) {
        receivers.getOrPut(what) { CopyOnWriteArraySet() }.add(receiver)
    }

    fun unregisterReceiver(what: Int, receiver: Handler.Callback) {
        receivers[what]?.remove(receiver)
    }

    fun hasReceivers(what: Int) = receivers[what].orEmpty().isNotEmpty()

    fun post(what: Int, obj: Any?, arg1: Int = 0) {
        if (hasReceivers(what)) eventBusMainThread.obtainMessage(what, arg1, 0, obj).sendToTarget()
    }
}
